/*
 * Checks the main menu through a launched activity. The tests cover the splash giving way to the
 * menu, the sound toggle surviving a relaunch, the help page, how often the rate prompt appears,
 * the back key on each screen, and reading the device id with and without the phone-state
 * permission. launch(false) leaves the splash in place, while launch(true) is followed directly by
 * menu clicks.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.WebView;

import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

	@Test
	public void startShowsSplashThenMenu() throws Exception {
		launch(false);
		assertEquals(CURRENT_VIEW.SPLASH, view());
		screenshot("splash");
		waitFor("menu", 10000, () -> view() == CURRENT_VIEW.MAIN_MENU);
		assertEquals("New game", text(R.id.playBtn));
		assertEquals("Multiplayer", text(R.id.multiplayTV));
		Bitmap menu = screenshot("menu");
		// getPixel returns ARGB, and 0 is fully transparent black, so any drawn background gives a
		// nonzero value.
		assertTrue("menu background drawn", menu.getPixel(5, 5) != 0);
	}

	@Test
	public void soundButtonFlipsAndPersists() {
		launch(true);
		assertEquals("Sound: on", text(R.id.soundSettingsBtn));
		click(R.id.soundSettingsBtn);
		assertEquals("Sound: off", text(R.id.soundSettingsBtn));
		assertFalse(settings().getSound());
		// Relaunching reads the sound setting back from storage, so "off" must survive the
		// restart.
		back();
		launch(true);
		assertEquals("Sound: off", text(R.id.soundSettingsBtn));
	}

	@Test
	public void howToPlayShowsHelpPageAndBackReturns() {
		launch(true);
		click(R.id.howtoBtn);
		assertEquals(CURRENT_VIEW.HOWTO, view());
		WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		back();
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());
	}

	@Test
	public void rateDialogOnEverySeventhMenuVisitUntilRated() {
		launch(true);
		// The launch counts as visit 1, and each play-and-back round trip is one more visit. The
		// assertion runs before each click, so visits 1 to 6 show no dialog and the seventh return
		// shows it.
		for (int visit = 1; visit < 7; visit++) {
			assertNull("visit " + visit, dialogTitle());
			click(R.id.playBtn);
			back();
		}
		assertEquals("Info", dialogTitle());
		// Declining does not stop the prompt: visits 8 to 13 stay quiet and visit 14 asks again.
		clickIn(latestDialog(), R.id.negativeBtn);
		for (int visit = 8; visit < 14; visit++) {
			click(R.id.playBtn);
			back();
			assertNull("visit " + visit, dialogTitle());
		}
		click(R.id.playBtn);
		back();
		assertEquals("Info", dialogTitle());
		// Accepting stores the rated flag and opens the store page. After that the prompt never
		// returns, which visits 15 to 21 check.
		clickIn(latestDialog(), R.id.positiveBtn);
		assertTrue(settings().isRated());
		assertEquals("market://details?id=dranovio.reznic.net", nextStartedActivity().getDataString());
		for (int visit = 15; visit < 22; visit++) {
			click(R.id.playBtn);
			back();
			assertNull(dialogTitle());
		}
	}

	@Test
	public void backKeyOnEachScreen() {
		launch(true);
		click(R.id.playBtn);
		assertEquals(CURRENT_VIEW.START_NEW_GAME, view());
		back();
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());
		// The banner is opened with MAIN_MENU as its argument, and idle(0) runs the pending tasks.
		// Back from the menu then lands on the banner, and back from a fresh menu finishes the
		// activity.
		activity.showBannerView(CURRENT_VIEW.MAIN_MENU);
		idle(0);
		back();
		assertEquals(CURRENT_VIEW.BANNER, view());
		activity.showMenu();
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceIdReadWhenPermissionGranted() {
		launch(true);
		assertEquals("a1b2c3d4e5f60718", ConstantsAPI.DEVICE_ID);
	}

	@Test
	public void deviceIdDeniedShowsToastAndGrantedLaterReadsIt() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		launch(true);
		assertNull(ConstantsAPI.DEVICE_ID);
		String[] permissions = { Manifest.permission.READ_PHONE_STATE };
		// The activity asks for the permission with request code 500. The test answers that code
		// by hand, first with a denial that must show the toast, then with a grant that must fill
		// DEVICE_ID.
		assertEquals(500, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(500, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(app.getString(R.string.error_permission_grand), ShadowToast.getTextOfLatestToast());
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity.onRequestPermissionsResult(500, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertNotNull(ConstantsAPI.DEVICE_ID);
	}
}
