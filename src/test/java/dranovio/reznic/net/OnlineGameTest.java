/*
 * Plays online two-player games between the app and a second protocol client, bob, against the
 * local server. startOnlineGame has bob open a room, registers the app, runs an optional profile
 * step, joins the room from the list and waits for the deal. bobPlays answers bob's queued packets
 * with a fixed script, and playPartOnline alternates it with the app's turns from GameTestBase.
 * The fields bob, bobId, roomId, lastHand and bob's counters are shared by these helpers and each
 * test. Every test closes bob in finally, so the connection closes even when an assertion fails.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.managers.UserModel;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;
import framework.reznic.net.utils.DigestUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OnlineGameTest extends OnlineTestBase {
	ProtocolClient bob;
	long bobId;
	int roomId;
	/**
	 * bobTurns restarts with each new hand; bobDraws and bobPasses add up over the whole test.
	 */
	int bobTurns, bobDraws, bobPasses;

	void startOnlineGame() throws Exception {
		// The defaults are game type 3, 30-second turns and no profile step.
		startOnlineGame(3, 30, () -> {});
	}

	/** Bob opens a two-seat room (rules, turn seconds), the app joins it from the room list and the deal comes. */
	void startOnlineGame(int gameType, int turnSeconds, Runnable inTheProfile) throws Exception {
		bob = otherPlayer("Bob2", "bob@example.com");
		// The room name "bob1" is the one that getSelectedRoom must report after the app comes
		// back to the game.
		bob.send(3, 2, 2, turnSeconds, new JSONObject().put("na", "bob1").put("gt", gameType).put("ms", 100));
		roomId = bob.expect(2).body.getInt("rd");
		launch(true);
		registerApp("ann@example.com");
		// The profile step runs after registration and before the rooms screen, so its changes are
		// in place when the game starts.
		inTheProfile.run();
		click(R.id.profile_play_btn);
		// Type 3 uses the rooms_gametype_maggins button and dismisses the dialog it opens. Any
		// other type uses the draw button.
		if (gameType == 3) {
			click(R.id.rooms_gametype_maggins);
			clickIn(latestDialog(), R.id.negativeBtn);
		} else {
			click(R.id.rooms_gametype_draw);
		}
		ListView rooms = activity.findViewById(R.id.rooms_room_list);
		waitFor("Bob's room", 10000, () -> rooms.getAdapter().getCount() == 1);
		rooms.performItemClick(null, 0, 0);
		waitFor("the game screen", 10000, () -> view() == CURRENT_VIEW.GAME);
		gameView = createSurface();
		waitFor("the deal", 10000, () -> controller().getStateGame() == STATE.PLAY);
		// The deal packet bob receives becomes the first lastHand. The first entry of its pl array
		// is taken as bob's id.
		lastHand = bob.expect(20).body;
		bobId = lastHand.getJSONArray("pl").getJSONObject(0).getLong("uid");
	}

	/** Bob's side: the first tile of his hand on his first turn, then a draw and passes. */
	void bobPlays() throws Exception {
		// Drains every packet already queued for bob without waiting; poll returns null once the
		// queue is empty.
		for (ProtocolClient.Packet packet; (packet = bob.poll()) != null;) {
			if (packet.action == 20) {
				bobTurns = 0;
			}
			// Only action-23 packets that carry bob's id count as his turns.
			if (packet.action == 23 && packet.body.getLong("id") == bobId) {
				bobTurns++;
				// The script runs as follows. On turn 1 with an empty table, bob lays the first
				// tile of br. On turn 2 he sends 32, counted as a draw, then a 31 with a null
				// tile, counted as a pass. On turn 3 and later he sends only the null 31. If the
				// table is not empty on turn 1, he passes without drawing.
				if (bobTurns == 1 && controller().getBoard().getBoard().isEmpty()) {
					Object tile = lastHand.getJSONArray("br").get(0);
					bob.send(31, new JSONObject().put("do", tile).put("rd", roomId).put("pss", 0));
				} else {
					if (bobTurns == 2) {
						bob.send(32, new JSONObject().put("rd", roomId));
						bobDraws++;
					}
					bob.send(31, new JSONObject().put("do", JSONObject.NULL).put("rd", roomId).put("pss", 0));
					bobPasses++;
				}
			}
			// The hand is stored after the turn handling. An action-20 packet is never also action
			// 23, so the order does not change the result.
			if (packet.action == 20) {
				lastHand = packet.body;
			}
		}
	}

	JSONObject lastHand;

	/** The app's side, as its user plays, while Bob plays his. */
	void playPartOnline() throws Exception {
		// Each step drains bob's packets, takes one app turn, then gives 60 ms real time and 100
		// ms idle. There are at most 300 steps, and the loop stops early at GAME_OVER.
		for (int step = 0; step < 300 && controller().getStateGame() != STATE.GAME_OVER; step++) {
			bobPlays();
			takeMyTurn(controller());
			realSleep(60);
			idle(100);
		}
	}

	@Test
	public void twoPlayerGameTurnsPartOverContinueAndTheOpponentLeaving() throws Exception {
		startOnlineGame();
		try {
			assertEquals(7, controller().myDominoes.size());
			playPartOnline();
			waitFor("part over", 10000, () -> controller().getStateGame() == STATE.GAME_OVER);
			realSleep(250);
			screenshot("online-part-over");
			assertTrue("moves by the app", myMoves > 0);
			assertTrue("Bob moved, drew and passed", bobTurns > 0 && bobDraws > 0 && bobPasses > 0);
			Board.GameOverState over = controller().getBoard().getStateGameOver();
			assertTrue(over.isPartOver || over.isGameOver);
			Player me = controller().getBoard().getPlayerByID(UserModel.getInstance().getUser().getId());
			assertTrue(me.getScore() >= 0);

			// After a part only, continue leaves the app in WAIT_USERS until bob sends 30 with re
			// true for the room.
			if (over.isPartOver) {
				tap(controller().gameOverContinueBtn);
				assertEquals(STATE.WAIT_USERS, controller().getStateGame());
				bob.send(30, new JSONObject().put("re", true).put("rd", roomId));
				waitFor("the next deal", 10000, () -> controller().getStateGame() == STATE.PLAY);
			}

			// Packet 4 for the room takes the app out to the banner with the opponent-exit toast.
			bob.send(4, new JSONObject().put("rd", roomId));
			waitFor("the opponent gone", 10000, () -> view() == CURRENT_VIEW.BANNER);
			assertEquals(app.getString(R.string.error_message_opponent_exit), ShadowToast.getTextOfLatestToast());
		} finally {
			bob.close();
		}
	}

	@Test
	public void theOpponentsMoveDuringTheExitDialogIsLaidOnceAfterNo() throws Exception {
		startOnlineGame();
		try {
			// Back and then the menu tap open the exit dialog. Bob's one scripted turn then lays a
			// tile while the dialog is open.
			back();
			realSleep(300);
			idle(0);
			tap(controller().vMenu);
			bobPlays();
			assertEquals(1, bobTurns);
			// The log line shows that the move arrived and was held back because the dialog was
			// open.
			waitFor("Bob's move held back", 10000, () -> logged("GameModule", "ACTION_GAME_OPPONENT_MOVED returned state: EXIT_GAME_DIALOG"));
			realSleep(500);
			idle(500);
			assertEquals(STATE.EXIT_GAME_DIALOG, controller().getStateGame());
			tap(controller().exitGameNoBtn);
			Board board = controller().getBoard();
			// After No, the tile must be laid exactly once. The extra wait and the second size
			// check would catch it being laid again, and the turn must then pass to the app.
			waitFor("Bob's tile", 10000, () -> board.getBoard().size() == 1 && controller().getStateGame() == STATE.PLAY);
			realSleep(500);
			idle(500);
			assertEquals(1, board.getBoard().size());
			assertEquals(UserModel.getInstance().getUser().getId(), UserModel.getInstance().getCurrentMoveId());
		} finally {
			bob.close();
		}
	}

	@Test
	public void aDrawGameTurnThatRunsOutIsPassedByTheServer() throws Exception {
		// Draw rules with 1-second turns: the app never acts, so its turn runs out and the server
		// passes for it.
		startOnlineGame(2, 1, () -> {});
		try {
			long me = UserModel.getInstance().getUser().getId();
			waitFor("the app's pass", 10000, () -> logged("GameController", "to: MY_PASS id:" + me));
			ProtocolClient.Packet pass;
			// Skips the action-31 packets for other ids until the one for the app. That packet
			// must have a null tile, the next turn must go to bob, and the table must still be
			// empty.
			while ((pass = bob.expect(31)).body.getLong("id") != me) {
			}
			assertTrue(pass.body.isNull("do"));
			assertEquals(bobId, bob.expect(23).body.getLong("id"));
			assertTrue(controller().getBoard().getBoard().isEmpty());
		} finally {
			bob.close();
		}
	}

	@Test
	public void chatBothWaysConnectionNoticesAndServerMessage() throws Exception {
		startOnlineGame();
		try {
			realSleep(300);
			idle(0);
			// The chat button is drawn on the surface, so it is tapped through its bounds rather
			// than clicked as a view.
			Rect chat = controller().chatBtn.getBounds();
			tap(gameView, chat.exactCenterX(), chat.exactCenterY());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_layout).getVisibility());
			((EditText) activity.findViewById(R.id.chat_input_text)).setText("hi Bob :)");
			click(R.id.chat_send_btn);
			JSONObject line = bob.expect(52).body;
			assertEquals("hi Bob :)", line.getString("mg"));
			assertEquals(UserModel.getInstance().getUser().getName(), line.getString("na"));
			// Row 1 is bob's line, after the app's own line in row 0. The emoticon stays in the
			// text and is covered by a single ImageSpan.
			bob.send(6, 51, 0, 0, new JSONObject().put("na", "Bob2").put("da", 0).put("mg", "hello ;)").put("rd", roomId));
			ListView messages = activity.findViewById(R.id.chat_listview);
			waitFor("Bob's message", 10000, () -> messages.getAdapter().getCount() == 2);
			View row = messages.getAdapter().getView(1, null, messages);
			CharSequence text = ((TextView) row.findViewById(R.id.message_text)).getText();
			assertEquals("hello ;)", text.toString());
			assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);

			Player bobSeat = controller().getBoard().getPlayerByID(bobId);
			// Closing bob's socket must mark his seat offline. A new client that logs in with the
			// same email and the MD5 of "pw" must bring it back online.
			bob.close();
			waitFor("Bob offline", 10000, () -> !bobSeat.isOnline());
			bob = new ProtocolClient();
			JSONObject user = new JSONObject().put("uemail", "bob@example.com").put("upasw", DigestUtils.md5Hex("pw"));
			bob.send(58, new JSONObject().put("user", user));
			waitFor("Bob back", 10000, () -> bobSeat.isOnline());

			// The broadcast text contains HTML, and the dialog must show it without the tags.
			server.broadcastMessage("News", "<b>Tonight</b> a tournament");
			waitFor("the server message", 10000, () -> "News".equals(dialogTitle()));
			assertTrue(dialogText().contains("Tonight a tournament"));
			clickIn(latestDialog(), R.id.negativeBtn);
		} finally {
			bob.close();
		}
	}

	@Test
	public void aNewNameAndPasswordThenAGameThatDealsAndTheNextVisitLogsIn() throws Exception {
		// Renames the user and sets a password before joining, so the board must show the new
		// name.
		startOnlineGame(3, 30, () -> {
			click(R.id.profile_settings_btn);
			Dialog settings = dialogWith(R.id.name_editor);
			type(settings, R.id.name_editor, "Ann1");
			type(settings, R.id.register_pasw_input, "secret");
			clickIn(settings, R.id.register_okBtn);
			waitFor("the new name", 10000, () -> "Ann1".equals(text(R.id.profile_player_name_value)));
		});
		try {
			assertEquals("Ann1", controller().getBoard().getPlayerByID(UserModel.getInstance().getUser().getId()).getName());
			bob.send(4, new JSONObject().put("rd", roomId));
			waitFor("the opponent gone", 10000, () -> view() == CURRENT_VIEW.BANNER);
			// Clearing the log ensures the GET_FRIENDS check sees only the new run. No login
			// dialog then means the stored new password logged in.
			closeApp();
			ShadowLog.clear();
			launch(true);
			click(R.id.multiplayBtn);
			waitFor("logged in with the new password", 10000, () -> logged("ProfileModule", "GET_FRIENDS"));
			assertNull(dialogWith(R.id.login_okBtn));
		} finally {
			bob.close();
		}
	}

	@Test
	public void comingBackToTheOnlineGameRestoresItFromTheServer() throws Exception {
		startOnlineGame();
		try {
			// Gives bob up to 20 rounds to lay his first tile, so that there is a table to compare
			// after the restart.
			for (int i = 0; i < 20 && controller().getBoard().getBoard().isEmpty(); i++) {
				bobPlays();
				realSleep(50);
				idle(100);
			}
			assertFalse(controller().getBoard().getBoard().isEmpty());
			String hand = controller().getBoard().getMy().toString();
			String table = controller().getBoard().getBoard().toString();
			// Stops and restarts the activity. Hand, table and room name must come back equal from
			// the server.
			this.controller.pause().stop();
			idle(0);
			this.controller.restart().resume();
			waitFor("the game screen again", 10000, () -> view() == CURRENT_VIEW.GAME);
			realSleep(200);
			idle(200); // a slow phone creates the surface a few frames later
			gameView = createSurface();
			waitFor("the restored game", 10000, () -> controller().getStateGame() == STATE.PLAY);
			assertEquals(hand, controller().getBoard().getMy().toString());
			assertEquals(table, controller().getBoard().getBoard().toString());
			assertEquals("bob1", UserModel.getInstance().getSelectedRoom().getName());
		} finally {
			bob.close();
		}
	}
}
