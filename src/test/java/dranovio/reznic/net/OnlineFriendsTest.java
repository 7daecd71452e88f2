/*
 * Tests the friend features against the local server, with a second protocol client, bob, standing
 * in for the other user. befriendBob is the shared setup. It registers the app, searches for bob,
 * sends the invitation, answers it as bob, and reopens the multiplayer screen until the friend
 * list holds one entry. Each test then drives one exchange over that friendship and closes bob
 * through try-with-resources. The mail invitation test needs no second client.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.managers.UserModel;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OnlineFriendsTest extends OnlineTestBase {

	ListView friendsList() {
		return activity.findViewById(R.id.profile_friends_listview);
	}

	long myId() {
		return UserModel.getInstance().getUser().getId();
	}

	/** Bob and the app become friends: the app finds and invites Bob, Bob approves. */
	ProtocolClient befriendBob() throws Exception {
		ProtocolClient bob = otherPlayer("Bob2", "bob@example.com");
		launch(true);
		registerApp("ann@example.com");
		click(R.id.profile_friend_search);
		assertEquals(app.getString(R.string.search), dialogTitle());
		// The search dialog's text field is the first child of center_layout. The results list is
		// the fourth child (index 3).
		EditText name = (EditText) ((ViewGroup) latestDialog().findViewById(R.id.center_layout)).getChildAt(0);
		name.setText("bob");
		clickIn(latestDialog(), R.id.positiveBtn);
		// Both conditions are needed: the found list must be filled and the results dialog must be
		// showing before its list is read.
		waitFor("the users found", 10000, () -> !UserModel.getInstance().getFindUsersList().isEmpty() && dialogTitle() != null);
		ListView found = (ListView) ((ViewGroup) latestDialog().findViewById(R.id.center_layout)).getChildAt(3);
		assertEquals("Bob2", UserModel.getInstance().getFindUsersList().get(0).getName());
		found.performItemClick(null, 0, 0);
		waitFor("the invitation", 10000, () -> app.getString(R.string.invitation_sended).equals(ShadowToast.getTextOfLatestToast()));
		// expect(56) waits for the packet with that action. Echoing its evid in the reply ties
		// bob's answer to this request.
		ProtocolClient.Packet request = bob.expect(56);
		assertEquals(UserModel.getInstance().getUser().getName(), request.body.getJSONObject("user").getString("uname"));
		bob.send(56, new JSONObject().put("evid", request.body.getLong("evid")).put("st", 0));
		// The real sleep gives the reply time to arrive before the app leaves the screen.
		realSleep(200);
		back();
		click(R.id.multiplayBtn);
		// Leaving and reopening multiplayer reloads the friends, which must now hold exactly bob.
		waitFor("the friend list", 10000, () -> friendsList().getAdapter().getCount() == 1);
		return bob;
	}

	@Test
	public void searchInviteApproveAndTheFriendListShowsIt() throws Exception {
		try (ProtocolClient bob = befriendBob()) {
			assertEquals("Bob2", ((dranovio.reznic.net.objects.User) friendsList().getAdapter().getItem(0)).getName());
			// Packet 55 carries the app's own id, so the app treats it as a friend request
			// addressed to it.
			bob.send(55, new JSONObject().put("id", myId()));
			waitFor("the friend request", 10000, () -> app.getString(R.string.friend_request).equals(dialogTitle()));
			assertTrue(dialogText(), dialogText().contains("Bob2 wants to be your friend."));
			clickIn(latestDialog(), R.id.positiveBtn);
			// The positive answer goes back to bob under the same action number.
			assertEquals(55, bob.expect(55).action);
		}
	}

	@Test
	public void joinAFriendsGameWhenTheFriendAccepts() throws Exception {
		try (ProtocolClient bob = befriendBob()) {
			friendsList().performItemClick(null, 0, 0);
			// Tapping the friend sends bob an invitation packet. Bob echoes its rd in his reply,
			// which starts the shared game.
			ProtocolClient.Packet invite = bob.expect(7);
			assertEquals(UserModel.getInstance().getUser().getName(), invite.body.getJSONObject("user").getString("uname"));
			bob.send(7, new JSONObject().put("rd", invite.body.getInt("rd")).put("st", 0));
			waitFor("the game screen", 10000, () -> view() == CURRENT_VIEW.GAME);
			gameView = createSurface();
			waitFor("the deal", 10000, () -> controller().getStateGame() == STATE.PLAY);
			assertEquals(7, controller().myDominoes.size());
			// Bob also receives the action-20 packet once the deal is on.
			assertEquals(20, bob.expect(20).action);
		}
	}

	@Test
	public void answerAFriendsJoinRequest() throws Exception {
		try (ProtocolClient bob = befriendBob()) {
			JSONObject me = new JSONObject().put("uid", myId());
			// This send names the app's uid as the user. The app shows it as a "Join Game" dialog,
			// and accepting seats two players.
			bob.send(3, 59, 2, 20, new JSONObject().put("user", me).put("gt", 2).put("ms", 100));
			waitFor("the join request", 10000, () -> "Join Game".equals(dialogTitle()));
			clickIn(latestDialog(), R.id.positiveBtn);
			waitFor("the game screen", 10000, () -> view() == CURRENT_VIEW.GAME);
			gameView = createSurface();
			waitFor("the deal", 10000, () -> controller().getStateGame() == STATE.PLAY);
			assertEquals(2, controller().getBoard().getPlayers().size());
		}
	}

	@Test
	public void inviteByEmailChecksTheAddressAndSendsAMail() throws Exception {
		launch(true);
		registerApp("ann@example.com");
		click(R.id.profile_friend_invit_sendmail);
		assertEquals(app.getString(R.string.send_invitation), dialogTitle());
		// The email field is the second child of center_layout. "nobody" is rejected with a field
		// error and no mail is started.
		EditText email = (EditText) ((ViewGroup) latestDialog().findViewById(R.id.center_layout)).getChildAt(1);
		email.setText("nobody");
		clickIn(latestDialog(), R.id.positiveBtn);
		assertNotNull(email.getError());
		email.setText("carl@example.com");
		clickIn(latestDialog(), R.id.positiveBtn);
		// The started activity holds the mail intent in EXTRA_INTENT, the way a chooser does.
		Intent mail = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "carl@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The resource text is trimmed so that surrounding whitespace does not break the contains
		// check.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(app.getString(R.string.invitation_text).trim()));
	}
}
