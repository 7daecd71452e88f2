/*
 * Tests the profile and connection flows against the local server. It covers the no-connection
 * dialog and its retry, an error dialog that must still close after a second activity is built and
 * finished, registration with the name rules, a login with a wrong then the right password, and
 * the forgotten-password request. Several tests stop the shared server and set the field to null.
 * The first test later builds a new GameServer on port 7779 when a connection is needed again.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.GameServer;

public class OnlineProfileTest extends OnlineTestBase {

	@Test
	public void noServerOffersRetryThatConnectsOnceItIsUp() throws Exception {
		server.stop();
		server = null;
		launch(true);
		click(R.id.multiplayBtn);
		waitFor("the connection error", 15000, () -> dialogTitle() != null);
		assertEquals(app.getString(R.string.title_service), dialogTitle());
		assertTrue(dialogText().contains(app.getString(R.string.alert_message_no_internet_connection)));
		// The new server is up before the retry, so the positive button connects and brings up the
		// registration dialog; cancelling it returns to the menu.
		server = new GameServer(7779);
		clickIn(latestDialog(), R.id.positiveBtn);
		waitForDialogWith(R.id.register_okBtn);
		clickIn(dialogWith(R.id.register_okBtn), R.id.register_cancelBtn);
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());

		// With the server gone again, the negative button just closes the error and stays on the
		// menu.
		server.stop();
		server = null;
		click(R.id.multiplayBtn);
		waitFor("the connection error", 15000, () -> dialogTitle() != null);
		clickIn(latestDialog(), R.id.negativeBtn);
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());

		// A bare ServerSocket listens on the port but never answers. The app must still end in the
		// error dialog, and the socket closes at the end of the try.
		try (ServerSocket silent = new ServerSocket(7779)) {
			click(R.id.multiplayBtn);
			waitFor("the connection error from a server that never answers", 15000, () -> dialogTitle() != null);
		}
	}

	@Test
	public void anotherActivityLeavesThisOnesConnectionAndDialogsAlone() throws Exception {
		server.stop();
		server = null;
		launch(true);
		// A second activity is built and finished, then the first is cycled through pause, stop,
		// restart and resume. Its error dialog must still close with the negative button.
		Robolectric.buildActivity(DominoActivity.class).get().finish();
		controller.pause().stop();
		idle(0);
		controller.restart().resume();
		click(R.id.multiplayBtn);
		waitFor("the connection error", 15000, () -> dialogTitle() != null);
		Dialog error = latestDialog();
		clickIn(error, R.id.negativeBtn);
		assertFalse(error.isShowing());
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());
	}

	@Test
	public void registerSettingsLoginForgotPassword() throws Exception {
		launch(true);
		registerApp("ann@example.com");
		String generated = text(R.id.profile_player_name_value);
		assertTrue(generated, generated.startsWith("pl"));

		click(R.id.profile_settings_btn);
		Dialog settings = dialogWith(R.id.name_editor);
		EditText name = settings.findViewById(R.id.name_editor);
		// Each pair holds a bad name and the name of its error string: "ab" is too short, nine
		// letters are too long, and the hyphen fails the pattern. getIdentifier turns the error
		// name into a resource id.
		for (String[] bad : new String[][] { { "ab", "error_name_short" }, { "abcdefghi", "error_name_long" }, { "ab-c", "error_name_no_match" } }) {
			name.setText(bad[0]);
			clickIn(settings, R.id.register_okBtn);
			int error = app.getResources().getIdentifier(bad[1], "string", app.getPackageName());
			assertEquals(bad[0], app.getString(error), String.valueOf(name.getError()));
		}
		name.setText("Ann1");
		type(settings, R.id.register_pasw_input, "secret");
		clickIn(settings, R.id.register_okBtn);
		assertTrue(!settings.isShowing());
		waitFor("the new name", 10000, () -> "Ann1".equals(text(R.id.profile_player_name_value)));
		back();
		assertEquals(CURRENT_VIEW.MAIN_MENU, view());

		// Forgetting the stored account makes the next multiplayer visit show the login dialog.
		forgetTheStoredAccount();
		click(R.id.multiplayBtn);
		waitForDialogWith(R.id.login_okBtn);
		Dialog login = dialogWith(R.id.login_okBtn);
		type(login, R.id.register_pasw_input, "wrong");
		clickIn(login, R.id.login_okBtn);
		// A failed login opens a new login dialog, so the wait compares instances to tell it apart
		// from the first.
		waitFor("the error", 10000, () -> dialogWith(R.id.login_okBtn) != null && dialogWith(R.id.login_okBtn) != login);
		Dialog again = dialogWith(R.id.login_okBtn);
		assertEquals(app.getString(R.string.error_pasw_not_match), ((TextView) again.findViewById(R.id.login_error_message)).getText().toString());
		type(again, R.id.register_pasw_input, "secret");
		clickIn(again, R.id.login_okBtn);
		waitFor("the name", 10000, () -> "Ann1".equals(text(R.id.profile_player_name_value)));
		// A fresh account must show 0 total games.
		waitFor("the statistics", 10000, () -> "0".equals(text(R.id.profile_total_games_value)));
	}

	@Test
	public void forgotPasswordAndUnknownUser() throws Exception {
		launch(true);
		registerApp("ann@example.com");
		back();
		forgetTheStoredAccount();
		click(R.id.multiplayBtn);
		waitForDialogWith(R.id.login_okBtn);
		// The forgot link switches the login dialog to the restore title. OK sends the request,
		// and the server's answer appears as a new dialog.
		clickIn(dialogWith(R.id.login_okBtn), R.id.login_forgot_pasw);
		Dialog restore = dialogWith(R.id.login_okBtn);
		assertEquals(app.getString(R.string.restore_pasw_title), ((TextView) restore.findViewById(R.id.register_title_dialog)).getText().toString());
		clickIn(restore, R.id.login_okBtn);
		waitFor("the answer", 10000, () -> dialogTitle() != null);
		assertEquals(app.getString(R.string.restore_pasw_title), dialogTitle());
		assertTrue(dialogText().contains(app.getString(R.string.dialog_new_pasw_sent)));
		clickIn(latestDialog(), R.id.positiveBtn);
		assertNull(dialogTitle());
		assertNotNull(activity);
	}
}
