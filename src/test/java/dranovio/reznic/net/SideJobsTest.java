/*
 * Checks the app's work outside the game rules: the update check and promo banners fetched from a
 * local web server on port 7780, the ad and banner screen, Play Games sign-in with its leaderboard
 * and achievement, sharing, menu links and the feedback mail. Before each test a temporary folder
 * is filled with a version file, a banner list and its image and then served. Tests that need
 * other content overwrite a file with serve before launching, and the web server is stopped after
 * each test. Most checks read the intents the app starts or the lines its services log.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.utils.Constants;
import framework.reznic.net.banner.BannerClickObject;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

public class SideJobsTest extends GameTestBase {
	File www;
	WebServer web;

	@Before
	public void startWebServer() throws Exception {
		www = Files.createTempDirectory("www").toFile();
		// With "1" no update is reported, as the same-version test shows, while "2" opens the
		// update dialog, so this default keeps the other tests free of that dialog.
		serve("version.txt", "1\n");
		// One banner: its market link and an image URL on this same web server.
		serve("banners.json", "{\"gm\":[{\"mu\":\"market://details?id=com.example.othergame\",\"iu\":\"http://127.0.0.1:7780/banner.png\"}]}");
		// The image is copied from a path relative to the working directory, so the tests have to
		// run from the project root.
		Files.copy(new File("stubs/server/www/banner.png").toPath(), new File(www, "banner.png").toPath());
		web = new WebServer(7780, www);
	}

	@After
	public void stopWebServer() {
		if (web != null) {
			web.stop();
		}
	}

	void serve(String name, String text) throws Exception {
		Files.write(new File(www, name).toPath(), text.getBytes());
	}

	/**
	 * idle(5000) runs the main looper far enough for the delayed check to start, the wait covers
	 * the network fetch, and idle(0) then runs whatever the result posted, such as the dialog.
	 */
	void waitForUpdateCheck() {
		idle(5000);
		waitFor("the update check", 10000, () -> activity.checkUpdate.isFinish());
		idle(0);
	}

	@Test
	public void newerVersionOpensUpdateDialogThatOnlyUpdateOrCloseEnds() throws Exception {
		serve("version.txt", "2\n");
		launch(true);
		// No dialog yet after 4 s of looper time, so the check only shows up after that point.
		idle(4000);
		assertNull(dialogTitle());
		waitForUpdateCheck();
		assertEquals("Info", dialogTitle());
		assertTrue(dialogText().contains(app.getString(R.string.alert_message_update_available)));
		// The dialog cannot be cancelled, so only its buttons end it; the negative one leaves the
		// main menu in place.
		assertFalse(shadowOf(latestDialog()).isCancelable());
		clickIn(latestDialog(), R.id.negativeBtn);
		assertNull(dialogTitle());
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());

		// reset and check run the update check again without relaunching; the positive button then
		// opens the app's own store page and finishes the activity.
		activity.checkUpdate.reset();
		activity.checkUpdate.check();
		waitFor("the second check", 10000, () -> dialogTitle() != null);
		clickIn(latestDialog(), R.id.positiveBtn);
		assertEquals("market://details?id=dranovio.reznic.net", nextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sameVersionOrNoServerShowsNothing() throws Exception {
		launch(true);
		waitForUpdateCheck();
		assertFalse(activity.checkUpdate.isUpdate());
		assertNull(dialogTitle());
		web.stop();
		// Cleared so the @After method does not stop it a second time; the failed fetch still has
		// to mark the check finished, given a longer wait for the connection error.
		web = null;
		activity.checkUpdate.reset();
		activity.checkUpdate.check();
		waitFor("the failed check", 15000, () -> activity.checkUpdate.isFinish());
		idle(0);
		assertNull(dialogTitle());
	}

	@Test
	public void bannersLoadShowOnThePauseScreenAndOpenTheirLink() throws Exception {
		launch(true);
		idle(5000);
		// Banners load in the background after launch and are held by a static manager on the
		// activity.
		waitFor("banners", 10000, () -> DominoActivity.bannerManager.isBannerLoaded());
		BannerClickObject banner = DominoActivity.bannerManager.getBanners().get(0);
		assertEquals("market://details?id=com.example.othergame", banner.getBannerObject().url);
		assertNotNull(banner.getBannerObject().bitmap);
		startGameFromMenu(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		// Back opens the pause screen; once it is shown, the banner must have non-empty bounds,
		// and a tap at their centre opens the banner's link.
		back();
		realSleep(300);
		idle(0);
		screenshot("pause-with-banner");
		Rect at = banner.getBounds();
		assertTrue(at.width() > 0);
		tap(gameView, at.exactCenterX(), at.exactCenterY());
		assertEquals("market://details?id=com.example.othergame", nextStartedActivity().getDataString());
	}

	@Test
	public void brokenBannerListLeavesNoBanners() throws Exception {
		// Not valid JSON, so the banner list must fail to load; the real sleep gives the
		// background fetch time to run before the check.
		serve("banners.json", "not a list");
		launch(true);
		idle(5000);
		realSleep(1500);
		idle(0);
		assertFalse(DominoActivity.bannerManager.isBannerLoaded());
	}

	@Test
	public void bannerViewShowsProgressThenContinueBuyAndItsAd() throws Exception {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		LinearLayout adsInGame = activity.findViewById(R.id.adsLinearView);
		assertTrue(adsInGame.getChildAt(0) instanceof AdView);
		// The game screen puts an AdView in its ad row and loads it, and the tracker log holds the
		// single-player play event and the menu screen view.
		assertTrue(logged("AdView", "loadAd"));
		assertTrue(logged("Tracker", "play.single"));
		assertTrue(logged("Tracker", "&cd=menu"));

		back();
		realSleep(300);
		idle(0);
		// In single play the pause screen's menu button leads to the banner view.
		tap(controller().vMenu);
		assertEquals(CURRENT_VIEW.BANNER, view());
		// Continue stays disabled while the progress bar fills and is enabled once it reaches 100,
		// within 5 s here.
		assertFalse(activity.findViewById(R.id.banner_view_continue_button).isEnabled());
		assertTrue(((LinearLayout) activity.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
		waitFor("continue enabled", 5000, () -> activity.findViewById(R.id.banner_view_continue_button).isEnabled());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.banner_view_pb)).getProgress());
		screenshot("banner-view");
		click(R.id.banner_view_continue_button);
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());

		// Shown directly with the main menu passed as the view; its buy button opens the store
		// tagged buy.banner.view and logs that event.
		activity.showBannerView(CURRENT_VIEW.MAIN_MENU);
		idle(0);
		click(R.id.banner_view_buy_button);
		assertTrue(nextStartedActivity().getDataString().contains("utm_medium%3Dbuy.banner.view"));
		assertTrue(logged("Tracker", "buy.banner.view"));
		assertFalse(Constants.FULL_VERSION);
	}

	@Test
	public void playGamesSignInLeaderboardAchievementsAndFacebookShare() throws Exception {
		launch(true);
		assertNull("a player who never signed in sees no error", ShadowAlertDialog.getLatestAlertDialog());

		// With no signed-in account the Play Games button starts Google sign-in; feeding back an
		// OK result with an account name signs the player in, and the same button then opens the
		// top-play leaderboard.
		click(R.id.menu_heyzap_btn);
		Intent signIn = nextStartedActivity();
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
		idle(0);
		assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
		click(R.id.menu_heyzap_btn);
		Intent board = nextStartedActivity();
		assertEquals(app.getString(R.string.leaderboard_top_play), board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

		startGameFromMenu(R.id.gt_block, R.id.ai_n1, R.id.opt_score100);
		playGame();
		assertTrue(logged("AchievementsClient", app.getString(R.string.achievement_first_game) + " = 1"));
		// Starts at -1 so the check fails if the success listener never ran; after one finished
		// game the stored score must be 1.
		AtomicLong played = new AtomicLong(-1);
		Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
				.loadCurrentPlayerLeaderboardScore(app.getString(R.string.leaderboard_top_play), 2, 0)
				.addOnSuccessListener(data -> played.set(data.get().getRawScore()));
		idle(0);
		assertEquals(1, played.get());

		assertEquals(STATE.GAME_OVER, controller().getStateGame());
		// Share on the game-over screen posts the win story with the wall text, as the share
		// dialog's log line shows.
		tap(controller().gameOverShareButton);
		assertTrue(logged("ShareDialog", "exampleapp:win: " + app.getString(R.string.fb_wall_post)));
	}

	@Test
	public void menuLinksShareAdFreeAndFacebookInvite() {
		launch(true);
		click(R.id.menu_share_btn);
		// Share goes through a chooser wrapping a SEND intent whose text links to the app's store
		// page with a referrer.
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=dranovio.reznic.net&referrer="));
		click(R.id.more_games);
		assertEquals("market://search?q=pub:Example+Studio", nextStartedActivity().getDataString());
		click(R.id.menu_twiter_btn);
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
		click(R.id.menu_facebook_btn);
		assertTrue(nextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		click(R.id.adfree_btn);
		assertTrue(nextStartedActivity().getDataString().contains("utm_medium%3Dbuy.menu.adfree"));
		assertFalse(Constants.FULL_VERSION);

		// With activity checking on, starting an intent that no activity handles fails, and the
		// app answers with a toast; checking is turned off again for the remaining clicks.
		shadowOf(app).checkActivities(true);
		click(R.id.more_games);
		assertEquals("No Activity Found", ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);

		click(R.id.multiplayBtn);
		assertEquals(CURRENT_VIEW.PROFILE, view());
		// Add friend on the profile opens an app invite carrying a store link.
		click(R.id.profile_friend_addnew);
		assertTrue(logged("AppInviteDialog", "invite https://play.google.com/store/apps/details?id=com.example.tiles"));
	}

	@Test
	public void feedbackChecksItsFieldsThenMailsWhatWasTyped() {
		launch(true);
		click(R.id.menu_feedback_btn);
		Dialog feedback = ShadowDialog.getLatestDialog();
		EditText email = feedback.findViewById(R.id.fd_email_textedit);
		EditText name = feedback.findViewById(R.id.fd_name_textedit);
		EditText message = feedback.findViewById(R.id.fd_message_textedit);
		// Each press of OK checks one more field: a malformed address puts an error on the e-mail,
		// then an empty message puts one on the message; the e-mail error is cleared by hand
		// before the second press so that its absence afterwards proves the address was accepted.
		email.setText("not-an-address");
		clickIn(feedback, R.id.fd_ok_btn);
		assertNotNull(email.getError());
		email.setText("ann@example.com");
		email.setError(null);
		clickIn(feedback, R.id.fd_ok_btn);
		assertNull(email.getError());
		assertNotNull(message.getError());
		name.setText("Ann");
		message.setText("The tiles are great");
		clickIn(feedback, R.id.fd_ok_btn);
		// With all fields filled, OK opens a chooser around a mail intent whose text carries
		// sender, name and message, and the OK button is left disabled.
		Intent chooser = nextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Dominoes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("From: ann@example.com") && text.contains("Name: Ann")
				&& text.contains("Message: The tiles are great"));
		assertFalse(feedback.findViewById(R.id.fd_ok_btn).isEnabled());
	}
}
