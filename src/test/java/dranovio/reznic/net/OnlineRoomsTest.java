/*
 * Drives the rooms screen of online play against a local game server, with extra players speaking
 * the game protocol directly through ProtocolClient. Those players create rooms with protocol
 * action 2 and read the room list with action 1, while the app is registered, sent to the rooms
 * screen and clicked through. Each test then checks the app's list, dialogs and views against what
 * the server reports. The server listens on port 7779, which the reconnect test reuses when it
 * starts a fresh server.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.objects.Room;
import dranovio.reznic.net.utils.Constants;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.GameServer;

public class OnlineRoomsTest extends OnlineTestBase {

	ListView rooms() {
		return activity.findViewById(R.id.rooms_room_list);
	}

	/**
	 * Sends action 2 with the seat count as p2, a 30 s turn time as p3, and a body holding the
	 * name, game type and a score limit of 100; expect(2) then requires status 0 and skips any
	 * other packet on the way.
	 */
	void createRoom(ProtocolClient owner, String name, int gameType, int seats) throws Exception {
		owner.send(3, 2, seats, 30, new JSONObject().put("na", name).put("gt", gameType).put("ms", 100));
		assertEquals(0, owner.expect(2).body.getInt("st"));
	}

	/**
	 * Sends action 1 with the game type as p2; the server answers under "ro" with only the rooms
	 * of that type whose game has not started.
	 */
	JSONArray roomsSeenBy(ProtocolClient player, int gameType) throws Exception {
		player.send(3, 1, gameType, 0, new JSONObject());
		return player.expect(1).body.getJSONArray("ro");
	}

	void openRooms() {
		launch(true);
		registerApp("ann@example.com");
		click(R.id.profile_play_btn);
		assertEquals(CURRENT_VIEW.ROOM, view());
	}

	@Test
	public void listByGameTypeRefreshAndJoin() throws Exception {
		try (ProtocolClient bob = otherPlayer("Bob2", "bob@example.com");
				ProtocolClient carl = otherPlayer("Carl3", "carl@example.com")) {
			// Room "bob1" is game type 2 with two seats and "mug" is type 3 with three, so each
			// game-type filter shows exactly one of them.
			createRoom(bob, "bob1", 2, 2);
			createRoom(carl, "mug", 3, 3);
			openRooms();
			// The list first holds only the type-2 room, so the rooms screen opens on draw games.
			waitFor("the draw rooms", 10000, () -> rooms().getAdapter().getCount() == 1);
			assertEquals("bob1", ((Room) rooms().getAdapter().getItem(0)).getName());
			assertTrue(text(R.id.rooms_online_info).startsWith(app.getString(R.string.rooms_online_info)));

			// Leaving this block closes that player's socket; on disconnect the server drops a
			// player from a room that has not started and deletes a room left with no seats.
			try (ProtocolClient dan = otherPlayer("Dan4", "dan@example.com")) {
				createRoom(dan, "dan", 2, 2);
				// Refresh has to pick up a room created after the list was first loaded, giving
				// two draw rooms.
				click(R.id.rooms_refresh_btn);
				waitFor("the refreshed list", 10000, () -> rooms().getAdapter().getCount() == 2);
			}

			// Choosing muggins first shows an info dialog about the free period; the list is
			// checked only after that dialog is dismissed.
			click(R.id.rooms_gametype_maggins);
			assertEquals(app.getString(R.string.title_info), dialogTitle());
			assertTrue(dialogText().contains("Muggins online is free for"));
			clickIn(latestDialog(), R.id.negativeBtn);
			waitFor("the muggins rooms", 10000, () -> rooms().getAdapter().getCount() == 1
					&& "mug".equals(((Room) rooms().getAdapter().getItem(0)).getName()));

			click(R.id.rooms_gametype_draw);
			// Dan has gone, and his room with him
			waitFor("the draw rooms", 10000, () -> rooms().getAdapter().getCount() == 1
					&& "bob1".equals(((Room) rooms().getAdapter().getItem(0)).getName()));
			// Joining fills the two-seat room, so the server deals at once and sends action 20 to
			// both seats; the last assertion confirms the other player received it.
			rooms().performItemClick(null, 0, 0);
			waitFor("the game screen", 10000, () -> view() == CURRENT_VIEW.GAME);
			gameView = createSurface();
			waitFor("the deal", 10000, () -> controller().getStateGame() == STATE.PLAY);
			assertEquals(20, bob.expect(20).action);
		}
	}

	@Test
	public void createRoomChecksTheNameThenQuitLeavesIt() throws Exception {
		try (ProtocolClient bob = otherPlayer("Bob2", "bob@example.com")) {
			openRooms();
			click(R.id.rooms_create_btn);
			Dialog create = dialogWith(R.id.create_ok_btn);
			EditText name = create.findViewById(R.id.room_name);
			Button ok = create.findViewById(R.id.create_ok_btn);
			// Each pair is a rejected name and the name of the string resource expected as its
			// error: one character is too short, five characters too long, and a hyphen fails the
			// pattern, while "ab1" below passes.
			String[][] bad = { { "a", "error_room_name_short" }, { "abcde", "error_room_name_long" }, { "a-b", "error_room_name_no_match" } };
			for (String[] attempt : bad) {
				name.setText(attempt[0]);
				// getIdentifier turns the resource name into its id, so the expected error text
				// comes from the app's own strings.
				int error = app.getResources().getIdentifier(attempt[1], "string", app.getPackageName());
				assertEquals(attempt[0], app.getString(error), String.valueOf(name.getError()));
				assertFalse(ok.isEnabled());
			}
			name.setText("ab1");
			assertTrue(ok.isEnabled());
			// Three seats, 45 s turns and a 150 score limit, read back below from the server's
			// room record as nm, tm and ms.
			clickIn(create, R.id.player_nr_btn3);
			clickIn(create, R.id.time_out_button45);
			clickIn(create, R.id.max_score150);
			clickIn(create, R.id.create_ok_btn);
			waitFor("the game screen", 10000, () -> view() == CURRENT_VIEW.GAME);
			// The room is listed under game type 2, the default, and with only its creator seated
			// in three seats it stays unstarted, so the game waits for players.
			JSONObject room = roomsSeenBy(bob, 2).getJSONObject(0);
			assertEquals("ab1", room.getString("na"));
			assertEquals(3, room.getInt("nm"));
			assertEquals(45, room.getInt("tm"));
			assertEquals(150, room.getInt("ms"));

			gameView = createSurface();
			waitFor("waiting for players", 10000, () -> controller().getStateGame() == STATE.WAIT_USERS);
			back();
			realSleep(300);
			idle(0);
			// In online play the menu button asks to confirm leaving instead of going straight to
			// the banner view.
			tap(controller().vMenu);
			assertEquals(STATE.EXIT_GAME_DIALOG, controller().getStateGame());
			tap(controller().exitGameYesBtn);
			assertEquals(CURRENT_VIEW.BANNER, view());
			// Once the app leaves, the server deletes the emptied room and the type-2 list comes
			// back empty; the lambda wraps the checked exception because the wait condition cannot
			// throw one.
			waitFor("the room to go", 10000, () -> {
				try {
					return roomsSeenBy(bob, 2).length() == 0;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		}
	}

	@Test
	public void connectingAgainWithNoStoredAccountAsksForOne() throws Exception {
		openRooms();
		// The phone forgets its account; stopping the server then makes the app show its
		// lost-connection dialog.
		forgetTheStoredAccount();
		server.stop();
		waitFor("the lost connection", 15000, () -> dialogTitle() != null);
		// A fresh server on the same port takes the reconnect, and with no stored account the app
		// has to ask for registration.
		server = new GameServer(7779);
		clickIn(latestDialog(), R.id.positiveBtn);
		waitForDialogWith(R.id.register_okBtn);
	}

	@Test
	public void mugginsAfterTheTrialOffersOnlyTheFullVersion() throws Exception {
		launch(true);
		// Setting the trial end one second in the past, before registering, makes muggins online
		// already unavailable.
		app.getSharedPreferences("dominoonline", Context.MODE_PRIVATE).edit()
				.putLong(SettingsManager.PREFS_LITE_AVAILABLE_TIME, System.currentTimeMillis() - 1000).commit();
		registerApp("ann@example.com");
		click(R.id.profile_play_btn);
		click(R.id.rooms_gametype_maggins);
		assertTrue(dialogText().contains(app.getString(R.string.message_lite_over)));
		clickIn(latestDialog(), R.id.positiveBtn);
		// The positive button opens the store link with the buy dialog named as campaign medium.
		assertTrue(nextStartedActivity().getDataString().contains("utm_medium%3Dbuy.buy.dialog"));
		assertFalse(Constants.FULL_VERSION);
		assertFalse(settings().canPlayMugginsOnline());
	}
}
