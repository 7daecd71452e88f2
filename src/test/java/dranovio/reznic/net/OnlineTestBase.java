package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import dranovio.reznic.net.managers.SettingsManager;
import framework.reznic.net.manager.SettingsManagerAPI;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;
import framework.reznic.net.utils.DigestUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import standin.GameServer;

/** Online play against the stand-in game server on loopback, started and stopped by each test. */
public abstract class OnlineTestBase extends GameTestBase {
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		// A new server per test starts with no accounts, rooms or friends. Port 7779 is the one
		// ProtocolClient connects to.
		server = new GameServer(7779);
	}

	@After
	public void stopServer() throws Exception {
		// The app's connection is stopped before the server closes, and only when a test created a
		// controller and its activity is still alive.
		if (controller != null && !activity.isDestroyed()) {
			activity.getManagerNIO().onStop();
		}
		if (server != null) {
			server.stop();
		}
	}

	protected void waitForDialogWith(int id) {
		waitFor("dialog with " + app.getResources().getResourceEntryName(id), 10000, () -> dialogWith(id) != null);
	}

	/** As after a reinstall: the server knows the device's account, the phone holds none. */
	protected void forgetTheStoredAccount() {
		// Only the stored user entry is removed; the other settings stay.
		app.getSharedPreferences(SettingsManagerAPI.PREFS_NAME, 0).edit().remove(SettingsManager.PREFS_USER).commit();
	}

	protected void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** From the menu: Multiplayer, then register the unknown device with an e-mail. */
	protected void registerApp(String email) {
		click(R.id.multiplayBtn);
		waitForDialogWith(R.id.register_okBtn);
		Dialog register = dialogWith(R.id.register_okBtn);
		type(register, R.id.register_email_input, email);
		clickIn(register, R.id.register_okBtn);
		// A player name shows only once the server has answered the registration.
		waitFor("the profile", 10000, () -> view() == CURRENT_VIEW.PROFILE && !text(R.id.profile_player_name_value).isEmpty());
	}

	/** Registers a second player through its own connection and logs it in. */
	protected ProtocolClient otherPlayer(String name, String email) throws Exception {
		ProtocolClient other = new ProtocolClient();
		// Action 57 registers the player and logs it in on this connection. The password goes as
		// the md5 of "pw". The device id includes the name, so two helpers never share a device.
		other.send(57, new JSONObject().put("na", name).put("em", email).put("ps", DigestUtils.md5Hex("pw")).put("id", "device-" + name));
		assertEquals(0, other.expect(57).body.getInt("st"));
		return other;
	}
}
