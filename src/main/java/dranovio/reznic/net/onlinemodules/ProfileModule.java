/*
 * Runs the online profile screen: it shows the player's stats and friends, two game-setting
 * toggles, and the sign-in and registration dialogs. onStart binds the layout and wires the
 * buttons, then starts the sign-in handshake if the network manager is already connected;
 * otherwise connected() starts it later. Each request goes out through sendDataToServer as a
 * five-byte header from getSystemBytes, plus a JSON body where the action needs one, queued on the
 * ServerDataModel. Replies come back through onReceiveData, which dispatches on header byte 1.
 * Replies chain: a good login asks for user info, and good user info asks for friends. All dialogs
 * share the one dialog field, and a Timer from onStart polls friends until onStop cancels it.
 */
package dranovio.reznic.net.onlinemodules;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.adapters.FriendsAdapter;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.objects.Event;
import dranovio.reznic.net.objects.Room;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.StringsFromResource;
import dranovio.reznic.net.utils.Utils;

import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.online.ServerDataModel;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.DigestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

import static dranovio.reznic.net.DominoActivity.COLOR_TOOGLE_TEXT;
import static dranovio.reznic.net.DominoActivity.FONT_GEORGIA;

public class ProfileModule extends AbstractModule {

    /**
     * The Android account picker's result comes back to the activity tagged with this request
     * code, so the value must stay in step with the activity's result handling.
     */
    public static final int REQUEST_CODE_EMAIL = 1124;
    private DominoActivity activity;
    /**
     * Shared singletons. settingsManager holds the saved user and the two toggle settings; model
     * holds the session user, stats, friends and the targets of pending requests that
     * sendDataToServer reads.
     */
    private SettingsManager settingsManager = SettingsManager.getInstance();
    private UserModel model = UserModel.getInstance();
    private LibGdxLogger log = new LibGdxLogger(getClass(), true);
    private FriendsAdapter friendsAdapter;
    /**
     * Set in onStart and replaced in connected(). Every outgoing message goes through it, so
     * sendDataToServer cannot be used before one of those two has run.
     */
    protected ServerDataModel serverModel;
    /**
     * Created anew on each onStart and cancelled in onStop. onStop therefore expects onStart to
     * have run first.
     */
    private Timer timer;
    private TextView profileStatistics;
    private TextView profilePlayerName;
    private TextView profilePlayerNameValue;
    private TextView profileTotalGames;
    private TextView profileTotalGamesValue;
    private TextView profileWins;
    private TextView profileWinsValue;
    private TextView profileLoses;
    private TextView profileLosesValue;
    private ListView friendsList;
    private Button addFbFriend;
    private View addFriendSendMail;
    private Button searchBtn;
    /**
     * Holds whichever modal dialog is current. Every show method dismisses the old one before it
     * builds a new one here, so at most one dialog is tracked at a time.
     */
    private Dialog dialog;
    private Button play;
    private Button back;
    private TextView autoDrawText;
    private TextView highLightMovesText;


    /**
     * Only stores the activity. Views, listeners and the server model are set up in onStart.
     */
    public ProfileModule(DominoActivity activity) {
        this.activity = activity;
    }

    @Override
    public ProfileModule onStart(ServerDataModel serverModel) {
        log.d("onStart ");
        this.serverModel = serverModel;
        activity.setCurrentView(ConstantsAPI.CURRENT_VIEW.PROFILE);
        activity.setContentView(R.layout.profile_view);
        activity.getManagerNIO().clearReceivedData();

        TextView friendText = activity.findViewById(R.id.prof_friends_text);
        friendText.setTypeface(FONT_GEORGIA);

        profileStatistics = activity.findViewById(R.id.profile_statistics);
        profileStatistics.setTypeface(FONT_GEORGIA);
        // Label views get fixed text here. The matching *Value views stay empty until the model's
        // user and stats fill them below or in onReceiveData.
        profileStatistics.setText(StringsFromResource.PROFILE_STATISTICS);

        profilePlayerName = activity.findViewById(R.id.profile_player_name);
        profilePlayerName.setTypeface(FONT_GEORGIA);
        profilePlayerName.setText(StringsFromResource.PROFILE_PLAYER_NAME);

        profilePlayerNameValue = activity.findViewById(R.id.profile_player_name_value);
        profilePlayerNameValue.setTypeface(FONT_GEORGIA);

        profileTotalGames = activity.findViewById(R.id.profile_total_games);
        profileTotalGames.setTypeface(FONT_GEORGIA);
        profileTotalGames.setText(StringsFromResource.PROFILE_TOTAL_GAMES);

        profileTotalGamesValue = activity.findViewById(R.id.profile_total_games_value);
        profileTotalGamesValue.setTypeface(FONT_GEORGIA);

        profileWins = activity.findViewById(R.id.profile_wins);
        profileWins.setTypeface(FONT_GEORGIA);
        profileWins.setText(StringsFromResource.PROFILE_WINS);

        profileWinsValue = activity.findViewById(R.id.profile_wins_value);
        profileWinsValue.setTypeface(FONT_GEORGIA);

        profileLoses = activity.findViewById(R.id.profile_loses);
        profileLoses.setTypeface(FONT_GEORGIA);
        profileLoses.setText(StringsFromResource.PROFILE_LOSES);

        profileLosesValue = activity.findViewById(R.id.profile_loses_value);
        profileLosesValue.setTypeface(FONT_GEORGIA);

        profilePlayerName = activity.findViewById(R.id.profile_player_name);
        profileStatistics.setTypeface(FONT_GEORGIA);

        Button settings = activity.findViewById(R.id.profile_settings_btn);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });

        play = activity.findViewById(R.id.profile_play_btn);
        play.setTypeface(FONT_GEORGIA);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands network handling to a new RoomModule, which from then on receives the
                // server's replies.
                activity.getManagerNIO().setModule(new RoomModule(activity));
            }
        });

        back = activity.findViewById(R.id.profile_back_btn);
        back.setTypeface(FONT_GEORGIA);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a synthetic back-key press through the activity, so this button takes the
                // same path as the hardware back key.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        autoDrawText = activity.findViewById(R.id.profile_auto_draw_text);
        autoDrawText.setTypeface(FONT_GEORGIA);

        highLightMovesText = activity.findViewById(R.id.profile_moves_text);
        highLightMovesText.setTypeface(FONT_GEORGIA);

        final Button movesOn = activity.findViewById(R.id.profile_moves_on);
        movesOn.setTypeface(FONT_GEORGIA);
        final Button movesOff = activity.findViewById(R.id.profile_moves_off);
        movesOff.setTypeface(FONT_GEORGIA);

        // Paints the two-part toggle from the stored setting. The selected half gets the pressed
        // drawable and the On or Off label; the other half gets the normal drawable and two
        // spaces, so it looks blank.
        if (settingsManager.getHighMoves()) {
            movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
            movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
            movesOn.setTextColor(COLOR_TOOGLE_TEXT);
            movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
            movesOff.setText("  ");
        } else {
            movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
            movesOn.setText("  ");
            movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
            movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
            movesOff.setTextColor(COLOR_TOOGLE_TEXT);
        }

        // The handler flips the stored value whichever half is tapped. For example, with
        // highlighting on, tapping "On" itself turns it off, and the views are repainted to match
        // the new value.
        movesOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager.getHighMoves()) {
                    settingsManager.setHighMoves(false);
                    movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
                    movesOn.setText("  ");
                    movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
                    movesOff.setTextColor(COLOR_TOOGLE_TEXT);
                    movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
                } else {
                    settingsManager.setHighMoves(true);
                    movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
                    movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
                    movesOn.setTextColor(COLOR_TOOGLE_TEXT);
                    movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
                    movesOff.setText("  ");
                }
            }
        });

        // Same flip logic as movesOn, so both halves behave as a single switch.
        movesOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager.getHighMoves()) {
                    settingsManager.setHighMoves(false);
                    movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
                    movesOn.setText("  ");
                    movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
                    movesOff.setTextColor(COLOR_TOOGLE_TEXT);
                    movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
                } else {
                    settingsManager.setHighMoves(true);
                    movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
                    movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
                    movesOn.setTextColor(COLOR_TOOGLE_TEXT);
                    movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
                    movesOff.setText("  ");
                }
            }
        });


        final Button autoDrawOn = activity.findViewById(R.id.profile_auto_draw_on);
        autoDrawOn.setTypeface(FONT_GEORGIA);
        final Button autoDrawOff = activity.findViewById(R.id.profile_auto_draw_off);
        autoDrawOff.setTypeface(FONT_GEORGIA);

        // Same two-part painting as the highlight toggle, driven by the auto-draw setting.
        if (settingsManager.getAutoDraw()) {
            autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
            autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
            autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
            autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
            autoDrawOff.setText("  ");
        } else {
            autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
            autoDrawOn.setText("  ");
            autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
            autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
            autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
        }

        // Any tap on either half flips auto-draw and repaints both halves, as with the highlight
        // toggle.
        autoDrawOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager.getAutoDraw()) {
                    settingsManager.setAutoDraw(false);
                    autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
                    autoDrawOn.setText("  ");
                    autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
                    autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
                    autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
                } else {
                    settingsManager.setAutoDraw(true);
                    autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
                    autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
                    autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
                    autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
                    autoDrawOff.setText("  ");
                }
            }
        });

        // Mirror of autoDrawOn's handler; tapping the Off half while the setting is off turns it
        // on.
        autoDrawOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager.getAutoDraw()) {
                    settingsManager.setAutoDraw(false);
                    autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
                    autoDrawOn.setText("  ");
                    autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
                    autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
                    autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
                } else {
                    settingsManager.setAutoDraw(true);
                    autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
                    autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
                    autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
                    autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
                    autoDrawOff.setText("  ");
                }
            }
        });


        friendsList = activity.findViewById(R.id.profile_friends_listview);
        // The adapter starts over the model's current friends list. The PROFILE_GET_FRIENDS reply
        // later clears and refills it.
        friendsAdapter = new FriendsAdapter(activity, 0, model.getFriends());
        friendsList.setAdapter(friendsAdapter);
        friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                // Stores the tapped friend as the join target before sending. Both the request
                // body and the error messages in the ACTION_ROOM_JOIN_FRIEND reply read
                // model.getJoinPlayFriend().
                User user = friendsAdapter.getItem(i);
                model.setJoinPlayFriend(user);
                sendDataToServer(Constants.ACTION_ROOM_JOIN_FRIEND);
            }
        });

        addFbFriend = activity.findViewById(R.id.profile_friend_addnew);
        addFbFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session user, the invite text starts with an empty name instead of
                // throwing.
                String playerName = (model.getUser() != null) ? model.getUser().getName() : "";
                activity.fbManager.showInviteDialog(playerName + StringsFromResource.INVITATION_TEXT + StringsFromResource.APP_NAME);
            }
        });
        addFriendSendMail = activity.findViewById(R.id.profile_friend_invit_sendmail);
        addFriendSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.INTIVATION_EMAIL, StringsFromResource.SEND_INVITATION, "");
            }
        });

        searchBtn = activity.findViewById(R.id.profile_friend_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears results from an earlier search so the dialog opens empty; the
                // PROFILE_FIND_USER reply fills the list again and reopens the dialog.
                model.getFindUsersList().clear();
                activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.SEARCH_FRIEND, StringsFromResource.SEARCH, "");
            }
        });


        // Starts the handshake only when a connection already exists. If it does not, connected()
        // calls startReceiveData once the link is up.
        if (activity.getManagerNIO().isConnected()) {
            log.d("manager isConnected");
            startReceiveData();
        }

        // Copies the saved user into the session. Cached stats are shown only when that user has
        // an email, that is, once an account exists.
        if (settingsManager.getUser() != null) {
            model.setUser(settingsManager.getUser());
            if (StringUtils.isNotEmpty(model.getUser().getEmail())) {
                profilePlayerNameValue.setText(model.getUser().getName());
                profileLosesValue.setText(String.valueOf(model.getLoses()));
                profileTotalGamesValue.setText(String.valueOf(model.getTotalGames()));
                profileWinsValue.setText(String.valueOf(model.getWins()));
            }
        }

        // TimerTask runs on the Timer's own thread, so the friends refresh is posted to the UI
        // thread to keep sends and UI work together. The first run is after 30000 ms, then every
        // 30000 ms.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update user`s friends
                        updateFriends();
                    }
                });

            }
        };
        timer.schedule(timerTask, 30000, 30000);

        return this;
    }

    /**
     * Polls only for a signed-in user. Users built locally before sign-in use id -1, so nothing is
     * sent until a server-issued user with a positive id is in the model.
     */
    private void updateFriends() {
        if (model.getUser() != null && model.getUser().getId() > 0) {
            sendDataToServer(Constants.PROFILE_GET_FRIENDS);
        }
    }

    @Override
    public void sendDataToServer(byte action) {
        Utils.logI(getClass(), "sendToServer: " + Utils.getInstance().getActionType(action));
        try {
            JSONObject object = new JSONObject();
            switch (action) {
                // These two actions carry no body, only the header.
                case Constants.PROFILE_GET_FRIENDS:
                case ConstantsAPI.ACTION_USER_INFO:
                    serverModel.addMessage(getSystemBytes(action));
                    break;
                case ConstantsAPI.ACTION_GET_NAME: {
                    JSONObject result = new JSONObject();
                    // Sends the device id so the server can return a name and, if one is linked,
                    // an email; the ACTION_GET_NAME reply branch handles both outcomes.
                    result.put("id", ConstantsAPI.DEVICE_ID);
                    serverModel.addMessage(getSystemBytes(action), result.toString());
                    break;
                }
                case Constants.ACTION_PROFILE_CHANGE_DATA: {
                    object.put("na", model.getUser().getName());
                    // showSettingsDialog sets pasw to null when the password field is blank, so
                    // the "ps" key is left out and only the name is sent.
                    if (model.getUser().getPasw() != null)
                        object.put("ps", model.getUser().getPasw());

                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }
                case Constants.PROFILE_FIND_USER: {
                    object.put("na", model.getFindUserName());
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }
                case Constants.PROFILE_ADD_FRIEND: {
                    object.put("id", model.getUserToInvite().getId());
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }
                case Constants.PROFILE_APPROVE_FRIEND: {
                    // "st" is 0 to approve and 1 to reject, the same encoding sendJoinGameApprove
                    // uses.
                    object.put("evid", model.getEvent().getId());
                    if (model.getEvent().isApprove()) {
                        object.put("st", 0);
                    } else {
                        object.put("st", 1);
                    }
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }
                case Constants.ACTION_REGISTER: {
                    User user = model.getUser();
                    object.put("na", user.getName());
                    object.put("em", user.getEmail());
                    object.put("ps", user.getPasw());
                    object.put("id", ConstantsAPI.DEVICE_ID);
                    // The "regm" flag is added only for mock registration. showRegisterDialog
                    // always sends that kind, with an empty nickname and the digest of an empty
                    // password.
                    if (user.isMockRegister())
                        object.put("regm", true);
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }
                case Constants.ACTION_LOGIN:
                    object.put("user", model.getUser().toJSON());
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                case Constants.ACTION_ROOM_JOIN_FRIEND: {
                    object.put("user", model.getJoinPlayFriend().toJSON());
                    // Fixed "gt" and "ms" values go in the body. This is the only request that
                    // also writes header bytes 2 and 3; every other request leaves them at 0 from
                    // getSystemBytes.
                    object.put("gt", 2);
                    object.put("ms", 100);
                    byte[] bytes = getSystemBytes(action);
                    bytes[2] = 2;
                    bytes[3] = 20;
                    serverModel.addMessage(bytes, object.toString());
                    break;
                }
                case Constants.ACTION_RESTORE_PASSWORD: {
                    object.put("em", model.getUser().getEmail());
                    serverModel.addMessage(getSystemBytes(action), object.toString());
                    break;
                }

                default:
                    break;
            }
        } catch (JSONException e) {
            // On failure the action byte is logged and the handshake is restarted from the saved
            // user.
            Utils.logE(getClass(), e, "sendDataToServer(" + action + ")");
            startReceiveData();
        }
    }

    @Override
    public boolean onReceiveData(byte[] data) {
        activity.dismissProgressDialog();
        byte[] body = new byte[data.length - 5];
        System.arraycopy(data, 5, body, 0, body.length);
        byte[] head = new byte[5];
        System.arraycopy(data, 0, head, 0, head.length);
        // Decodes the body with the platform's default charset.
        String message = new String(body);
        log.d("<<PM ", Utils.getInstance().debugReceiveData(data));
        try {
            byte actionValue = head[1];
            switch (actionValue) {
                case ConstantsAPI.ACTION_ERROR: {
                    activity.dismissProgressDialog();
                    JSONObject response = new JSONObject(message);
                    if (response.has("er")) {
                        Toast.makeText(activity, response.getString("er"), Toast.LENGTH_LONG).show();
                    }
                    if (response.has("st")) {
                        // A not-logged-in status rebuilds this screen with a fresh ProfileModule,
                        // whose onStart runs the handshake again.
                        if (response.getInt("st") == Constants.STATUS_ERROR_NOT_LOGINED) {

                            activity.getManagerNIO().setModule(new ProfileModule(activity));
                        }
                    }
                    return true;
                }

                // OK with an email saves a user with id -1 and no password, then shows the login
                // dialog with the email filled in; the break inside the if skips the register
                // dialog. OK without an email, or STATUS_ERROR, opens registration.
                case ConstantsAPI.ACTION_GET_NAME: {
                    JSONObject response = new JSONObject(message);
                    switch (response.getInt("st")) {
                        case Constants.STATUS_OK: {
                            String name = response.getString("na");
                            settingsManager.setUserName(name);
                            if (response.has("em")) {
                                String email = response.getString("em");
                                User user = new User(-1);
                                user.setEmail(email);
                                user.setName(name);
                                settingsManager.saveUser(user);
                                showLoginDialog(null);
                                break;
                            }
                            showRegisterDialog(null);
                            break;
                        }
                        case Constants.STATUS_ERROR:
                            showRegisterDialog(null);
                            break;
                        default:
                            break;
                    }
                    return true;
                }

                case ConstantsAPI.ACTION_USER_INFO: {
                    JSONObject response = new JSONObject(message);
                    // When the server reports a newer app version, the update alert has been
                    // shown, and the reply is left unprocessed and returned as not handled.
                    if (checkAPKVersion(response)) return false;
                    switch (response.getInt("st")) {
                        case Constants.STATUS_OK: {
                            // Stats come from "tp", "ws" and "ls", and the labels are refreshed
                            // from the model. A successful load then asks for the friends list,
                            // which completes the login chain.
                            model.setTotalGames(response.getInt("tp"));
                            model.setWins(response.getInt("ws"));
                            model.setLoses(response.getInt("ls"));
                            profilePlayerNameValue.setText(model.getUser().getName());
                            profileLosesValue.setText(String.valueOf(model.getLoses()));
                            profileTotalGamesValue.setText(String.valueOf(model.getTotalGames()));
                            profileWinsValue.setText(String.valueOf(model.getWins()));
                            // Only a player signed in to Play Games has a leaderboards client.
                            if (activity.mLeaderboardsClient != null) {
                                activity.mLeaderboardsClient.submitScore(activity.getString(R.string.leaderboard_top_play_online), model.getTotalGames());
                            }
                            sendDataToServer(Constants.PROFILE_GET_FRIENDS);
                            break;
                        }
                        case Constants.STATUS_ERROR: {
                            showLoginDialog(StringsFromResource.ERROR_PASW_NOT_MATCH);
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
                case Constants.PROFILE_GET_FRIENDS: {
                    JSONObject jObject = new JSONObject(message);
                    if (checkAPKVersion(jObject)) return false;
                    // With no "pl" key, friends stay as they were. With an empty array, the
                    // model's friends are cleared and the list is hidden; with entries, the list
                    // is rebuilt and shown.
                    if (jObject.has("pl")) {
                        JSONArray jsonArray = jObject.getJSONArray("pl");
                        int aSize = jsonArray.length();
                        model.getFriends().clear();
                        if (aSize > 0) {
                            ArrayList<User> array = new ArrayList<User>();
                            for (int i = 0; i < aSize; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                User user = new User(object.toString());

                                array.add(user);
                            }
                            friendsList.setVisibility(View.VISIBLE);

                            // The model gets the new list, the adapter is emptied and refilled
                            // from the same array, and it is reattached so the view redraws from
                            // position 0.
                            model.setFriends(array);
                            friendsAdapter.clear();
                            for (User user : array) {
                                friendsAdapter.add(user);
                            }
                            friendsAdapter.notifyDataSetChanged();
                            friendsList.setAdapter(friendsAdapter);
                        } else {
                            friendsList.setVisibility(View.GONE);
                        }

                    }

                    return true;
                }
                case Constants.PROFILE_FIND_USER: {
                    JSONObject jObject = new JSONObject(message);
                    // Each result becomes a user with only an id and a name, with showIcon set.
                    // Reopening the search dialog lets it read the new results from
                    // model.getFindUsersList(); an empty result shows the same dialog with the
                    // not-found message.
                    if (jObject.has("pl")) {
                        JSONArray jsonArray = jObject.getJSONArray("pl");
                        int aSize = jsonArray.length();

                        if (aSize > 0) {
                            List<User> array = new ArrayList<User>();
                            for (int i = 0; i < aSize; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String name = object.getString("na");
                                long id = object.getLong("id");
                                User user = new User(id);
                                user.setName(name);
                                user.setShowIcon(true);
                                array.add(user);

                            }
                            model.setFindUsersList(array);
                            activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.SEARCH_FRIEND, StringsFromResource.SEARCH, "");

                        } else {
                            activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.SEARCH_FRIEND, StringsFromResource.SEARCH, StringsFromResource.USER_NOT_FOUND);
                        }
                    }

                    return true;
                }
                case Constants.PROFILE_ADD_FRIEND: {

                    dismissDialog();
                    JSONObject object = new JSONObject(message);
                    // Only an OK status confirms the invitation with a toast. Any other status
                    // just closes the dialog.
                    if (object.getInt("st") == Constants.STATUS_OK) {
                        dismissDialog();
                        Toast.makeText(activity, R.string.invitation_sended, Toast.LENGTH_LONG).show();
                    }

                    return true;
                }

                case Constants.PROFILE_APPROVE_FRIEND: {
                    JSONObject object = new JSONObject(message);
                    // A friend request pushed by the server is stored as the model's event. When
                    // the approve dialog answers, PROFILE_APPROVE_FRIEND reads the event id from
                    // there.
                    User user = new User(object.getString("user"));
                    long eventId = object.getLong("evid");
                    Event event = new Event();
                    event.setId(eventId);
                    event.setUser(user);
                    model.setEvent(event);
                    activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.APPROVE_FRIEND, StringsFromResource.FRIEND_APPROVE, "");
                    return true;
                }

                case Constants.ACTION_REGISTER: {
                    JSONObject obj = new JSONObject(message);
                    // OK saves the returned user and restarts the handshake, which logs in once
                    // that user has both email and password. An existing email sends the player to
                    // login, and a taken name back to registration, each with its message.
                    if (checkAPKVersion(obj)) return false;
                    int status = obj.getInt("st");
                    switch (status) {
                        case Constants.STATUS_OK: {
                            User user = new User(obj.getString("user"));
                            settingsManager.saveUser(user);
                            model.setUser(user);
                            dismissDialog();
                            startReceiveData();
                            break;
                        }
                        case Constants.STATUS_ERROR: {
                            int errorType = obj.getInt("ert");
                            switch (errorType) {
                                case Constants.ERROR_EMAIL_EXIST: {
                                    showLoginDialog(StringsFromResource.ERROR_EMAIL_EXIST);
                                    activity.dismissProgressDialog();
                                    return true;
                                }
                                case Constants.ERROR_NAME_EXIST: {
                                    showRegisterDialog(StringsFromResource.ERROR_MESSAGE_NAME_IS_ALREADY_IN_USE);
                                    activity.dismissProgressDialog();
                                    return true;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    activity.dismissProgressDialog();
                    return true;
                }

                case Constants.ACTION_LOGIN:
                // Login and profile edits share one reply format. On OK the returned user replaces
                // the saved and session user, the labels show the model's current stats, and
                // ACTION_USER_INFO is requested to refresh those stats.
                case Constants.ACTION_PROFILE_CHANGE_DATA: {
                    JSONObject object = new JSONObject(message);
                    if (checkAPKVersion(object)) return false;
                    int status = object.getInt("st");
                    switch (status) {
                        case Constants.STATUS_OK: {
                            User user = new User(object.getJSONObject("user"));
                            settingsManager.saveUser(user);
                            model.setUser(user);
                            model.setLastLoginTime(System.currentTimeMillis());
                            profilePlayerNameValue.setText(model.getUser().getName());
                            profileLosesValue.setText(String.valueOf(model.getLoses()));
                            profileTotalGamesValue.setText(String.valueOf(model.getTotalGames()));
                            profileWinsValue.setText(String.valueOf(model.getWins()));

                            // Closes the login or settings dialog only on success, so on error
                            // statuses the form can be replaced by a dialog that shows the error.
                            dismissDialog();
                            sendDataToServer(ConstantsAPI.ACTION_USER_INFO);
                            break;
                        }
                        case Constants.STATUS_ERROR_NO_EMAIL:
                            showRegisterDialog(null);
                            break;
                        case Constants.STATUS_ERROR_NO_USER:
                            Toast.makeText(activity, StringsFromResource.ERROR_NO_USER, Toast.LENGTH_LONG).show();
                            showRegisterDialog(null);
                            break;
                        case Constants.STATUS_ERROR_PASW_NOT_MATCH:
                            showLoginDialog(StringsFromResource.ERROR_PASW_NOT_MATCH);
                            break;
                        default:

                            break;
                    }
                    return true;
                }

                // Acknowledged with no action on this screen.
                case ConstantsAPI.ACTION_GAME_PLAYER_EXIT_ROOM:
                    return true;

                case ConstantsAPI.ACTION_ROOM_JOIN: {
                    // The server has put the player in a room; network handling moves to
                    // RoomModule, and false is returned because this module no longer owns the
                    // flow.
                    activity.getManagerNIO().setModule(new RoomModule(activity));
                    return false;
                }

                case ConstantsAPI.ACTION_GAME_RESTORE_STATE: {
                    Utils.logI(getClass(), "redirect to GameView ");
                    // An unfinished online game exists, so the model is switched to online draw
                    // mode before GameModule takes over.
                    model.setOnline(true);
                    model.setGameType(GameController.GAME_DRAW);
                    activity.getManagerNIO().setModule(new GameModule(activity));
                    return false;
                }
                case ConstantsAPI.ACTION_ROOM_PLAYER_JOIN_ROOM_REQUEST: {
                    JSONObject response = new JSONObject(message);
                    User user = new User(response.getString("user"));
                    // Stores the requested room id so sendJoinGameApprove can send it back as "rd"
                    // if the player accepts.
                    int room = response.getInt("rd");
                    Room r = new Room();
                    r.setId(room);
                    model.setSelectedRoom(r);
                    showRequestGame(user.getName() + StringsFromResource.JOIN_FRIEND_GAME);
                    return true;
                }
                case Constants.ACTION_FRIEND_CHANGE_STATUS: {
                    JSONObject response = new JSONObject(message);
                    int status = response.getInt("st");
                    long userId = response.getLong("id");
                    // Only the offline status is acted on: the friend with the matching id is
                    // removed from the adapter. Other statuses leave the list as it is.
                    if (status == Constants.STATUS_USER_OFFLINE) {
                        for (User user : friendsAdapter.getUsers()) {
                            if (user.getId() == userId) {
                                friendsAdapter.remove(user);
                                friendsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }
                case Constants.ACTION_ROOM_JOIN_FRIEND: {
                    JSONObject obj = new JSONObject(message);
                    int status = obj.getInt("st");
                    switch (status) {
                        // Both refusal statuses show the friend's name with the reason and then
                        // refresh friends so their status is current. Other statuses are ignored
                        // here.
                        case Constants.STATUS_ERROR_USER_PLAY:
                            activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.ERROR, StringsFromResource.ERROR_JOIN, model.getJoinPlayFriend().getName() + StringsFromResource.PLAY);
                            // update friends list
                            sendDataToServer(Constants.PROFILE_GET_FRIENDS);
                            break;
                        case Constants.STATUS_ERROR_USER_OFFLINE:
                            activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.ERROR, StringsFromResource.ERROR_JOIN, model.getJoinPlayFriend().getName() + StringsFromResource.OFFLINE);
                            // update friends list
                            sendDataToServer(Constants.PROFILE_GET_FRIENDS);
                            break;
                        default:
                            break;
                    }
                    return true;
                }

                case Constants.ACTION_RESTORE_PASSWORD: {
                    JSONObject obj = new JSONObject(message);
                    // Either way an alert reports the outcome, which is why onRequestStart shows
                    // no progress dialog for this action.
                    if (obj.getInt("st") == Constants.STATUS_OK) {
                        activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.ERROR, StringsFromResource.RESTORE_PASW, StringsFromResource.DIALOG_NEW_PASW_SENT);
                    } else {
                        activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.ERROR, StringsFromResource.RESTORE_PASW, StringsFromResource.USER_NOT_FOUND);
                    }
                    return true;
                }


                default:
                    break;
            }
        } catch (JSONException e) {
            // Parse and other exceptions are only logged, and the frame is reported as not handled
            // by the return below.
            Utils.logE(getClass(), e, "JSONException");
        } catch (Exception e) {
            Utils.logE(getClass(), e, "Exception");
        }

        return false;
    }

    private void sendRegisterData(final String email, final String nickName, final String password, final boolean isMock) {

        User user = new User(-1);
        user.setEmail(email);
        user.setName(nickName);
        user.setPasw(DigestUtils.md5Hex(password));
        user.setMockRegister(isMock);
        model.setUser(user);
        activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
        sendDataToServer(Constants.ACTION_REGISTER);

    }

    private void showRequestGame(String text) {
        // Asks the player to accept or refuse a friend's join request. Either button sends the
        // answer and closes the dialog, and the dialog cannot be cancelled, so the server always
        // gets a reply.
        dismissDialog();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_dialog_layout, null);

        TextView title = view.findViewById(R.id.title);
        title.setTypeface(FONT_GEORGIA);
        title.setText("Join Game");
        LinearLayout center_layout = view.findViewById(R.id.center_layout);
        center_layout.setOrientation(LinearLayout.VERTICAL);
        // The center area is set to vertical, full width and wrap-content height so the added
        // message text sits under the title.
        center_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button okBtn = view.findViewById(R.id.positiveBtn);
        Button cancelBtn = view.findViewById(R.id.negativeBtn);

        okBtn.setText(R.string.alert_button_ok);
        cancelBtn.setText(R.string.alert_button_cancel);

        TextView dialogText = new TextView(activity);
        dialogText.setText(text);
        dialogText.setTypeface(FONT_GEORGIA);
        center_layout.addView(dialogText);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendJoinGameApprove(false);
                dismissDialog();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendJoinGameApprove(true);
                dismissDialog();
            }
        });
        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A dialog is shown only while the activity is not finishing, because Android cannot
        // attach a window to a finishing activity.
        if (!activity.isFinishing())
            dialog.show();
    }

    protected void sendJoinGameApprove(boolean approve) {
        // Accepting sends the stored room id with "st" 0; refusing sends only "st" 1. Any
        // exception, such as a missing selected room, is logged and no message goes out.
        try {
            JSONObject result = new JSONObject();
            if (approve) {
                result.put("rd", model.getSelectedRoom().getId());
                result.put("st", 0);
            } else {
                result.put("st", 1);
            }
            serverModel.addMessage(getSystemBytes(ConstantsAPI.ACTION_ROOM_PLAYER_JOIN_ROOM_REQUEST), result.toString());
        } catch (Exception e) {
            log.e(e, "showRequestGame");
        }
    }


    private void getLoginDialog() {
        // With no saved user, or a saved user with an empty email, the Google account picker
        // opens, limited to "com.google" accounts, and its result returns under
        // REQUEST_CODE_EMAIL. Otherwise the login dialog opens directly. If no picker activity
        // exists, the stack trace is printed and nothing is shown.
        User user = settingsManager.getUser();
        boolean showDialog = user == null || !StringUtils.isNotEmpty(user.getEmail());
        if (showDialog) {
            try {
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                activity.startActivityForResult(intent, REQUEST_CODE_EMAIL);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            showLoginDialog();
        }

    }

    /**
     * Same as showLoginDialog(null): a login form with no error message.
     */
    public void showLoginDialog() {
        showLoginDialog(null);
    }

    public void showLoginDialog(String text) {
        // The email is filled in from the saved user first and the session user second. The error
        // line is shown only for non-blank text. The dialog stays open after OK until a successful
        // login dismisses it or an error reply replaces it with a new dialog.
        dismissDialog();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_login, null);
        final EditText registerEmail = view.findViewById(R.id.register_email_input);
        final EditText registerPaswEmail = view.findViewById(R.id.register_pasw_input);

        User user = settingsManager.getUser();
        if (user != null) {
            registerEmail.setText(user.getEmail());
        } else if (model.getUser() != null) {
            registerEmail.setText(model.getUser().getEmail());
        }
        if (StringUtils.isNotBlank(text)) {
            TextView errMsg = view.findViewById(R.id.login_error_message);
            errMsg.setVisibility(View.VISIBLE);
            errMsg.setText(text);
        }
        Button okBtn = view.findViewById(R.id.login_okBtn);
        okBtn.setTypeface(FONT_GEORGIA);
        Button cancelBtn = view.findViewById(R.id.login_cancelBtn);
        cancelBtn.setTypeface(FONT_GEORGIA);
        TextView title = view.findViewById(R.id.register_title_dialog);
        title.setTypeface(FONT_GEORGIA);
        Button registerBtn = view.findViewById(R.id.login_register_btn);

        TextView forgot = view.findViewById(R.id.login_forgot_pasw);

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Switches to registration; showRegisterDialog dismisses this dialog first.
        registerBtn.setOnClickListener(v -> showRegisterDialog(null));

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestorePaswDialog();
            }
        });
        registerEmail.requestFocus();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int error = 0;
                String email = registerEmail.getText().toString().trim();
                // A bad email marks that field. The password check runs only when error is still
                // 0, so only one field shows an error at a time. For example, a bad email with an
                // empty password flags only the email.
                if (!StringUtils.isValidEmail(email)) {
                    registerEmail.requestFocus();
                    registerEmail.setError(StringsFromResource.ERROR_MESSAGE_INVALID_EMAIL);
                    log.d("email not valid");
                    error = 1;
                }
                String pasw = registerPaswEmail.getText().toString().trim();

                if (StringUtils.isEmpty(pasw) && error == 0) {
                    registerPaswEmail.requestFocus();
                    registerPaswEmail.setError(StringsFromResource.ERROR_MESSAGE_IS_EMPTY);
                    log.d("pasw is empty");
                    error = 1;
                }

                log.d("error: " + (error != 0));
                if (error == 0) {
                    // A login user holds only the email and the hashed password, with id -1. The
                    // server's OK reply replaces it with the full account.
                    User user = new User(-1);
                    user.setEmail(email);
                    user.setPasw(DigestUtils.md5Hex(pasw));
                    model.setUser(user);
                    activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
                    sendDataToServer(Constants.ACTION_LOGIN);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                activity.showMenu();
            }
        });

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    protected void showRestorePaswDialog() {
        // Reuses the login layout and hides the password field and label, the register button and
        // the forgot link, leaving an email-only form.
        dismissDialog();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_login, null);
        final EditText registerEmail = view.findViewById(R.id.register_email_input);
        final EditText registerPaswEmail = view.findViewById(R.id.register_pasw_input);
        registerPaswEmail.setVisibility(View.GONE);
        Button registerBtn = view.findViewById(R.id.login_register_btn);
        registerBtn.setVisibility(View.GONE);
        TextView forgot = view.findViewById(R.id.login_forgot_pasw);
        forgot.setVisibility(View.GONE);
        TextView pasw_txt = view.findViewById(R.id.login_pasw_textview);
        pasw_txt.setVisibility(View.GONE);
        Button okBtn = view.findViewById(R.id.login_okBtn);
        okBtn.setTypeface(FONT_GEORGIA);
        Button cancelBtn = view.findViewById(R.id.login_cancelBtn);
        cancelBtn.setTypeface(FONT_GEORGIA);
        cancelBtn.setText(R.string.alert_button_cancel);
        TextView title = view.findViewById(R.id.register_title_dialog);
        title.setTypeface(FONT_GEORGIA);
        title.setText(R.string.restore_pasw_title);

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        User user = settingsManager.getUser();
        if (user != null) {
            registerEmail.setText(user.getEmail());
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int error = 0;
                String email = registerEmail.getText().toString().trim();
                if (!StringUtils.isValidEmail(email)) {
                    registerEmail.requestFocus();
                    registerEmail.setError(StringsFromResource.ERROR_MESSAGE_INVALID_EMAIL);
                    log.d("email not valid");
                    error = 1;
                }

                log.d("error: " + (error != 0));
                if (error == 0) {
                    // Replaces the session user with one that holds only the email, because the
                    // ACTION_RESTORE_PASSWORD case reads it from model.getUser().
                    User user = new User(-1);
                    user.setEmail(email);
                    model.setUser(user);
                    activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
                    sendDataToServer(Constants.ACTION_RESTORE_PASSWORD);
                    dismissDialog();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Cancelling goes back to the login form, not the menu.
                showLoginDialog(null);
            }
        });

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    private void showSettingsDialog() {
        // Edits the name and, optionally, the password. The ID and email come from the current
        // session user, so OK needs model.getUser() to be set.
        dismissDialog();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_settings, null);

        final EditText registerPaswEmail = view.findViewById(R.id.register_pasw_input);
        final EditText editName = view.findViewById(R.id.name_editor);
        Button okBtn = view.findViewById(R.id.register_okBtn);
        okBtn.setTypeface(FONT_GEORGIA);
        Button cancelBtn = view.findViewById(R.id.register_cancelBtn);
        cancelBtn.setTypeface(FONT_GEORGIA);
        TextView title = view.findViewById(R.id.register_title_dialog);
        title.setTypeface(FONT_GEORGIA);

        TextView registerName = view.findViewById(R.id.register_name);
        registerName.setTypeface(FONT_GEORGIA);

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        User user = model.getUser();
        if (user != null && StringUtils.isNotEmpty(user.getName())) {
            editName.setText(user.getName());
        }
        editName.requestFocus();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int error = 0;
                String name = editName.getText().toString();

                // The checks run in order so each gives its own message. For example, "abcdefghi"
                // (9 characters) is too long, "ab" is too short, and "ab_cd" passes both length
                // checks but fails the letters-and-digits pattern, which must match the whole
                // string.
                if (name.length() > 8) {
                    editName.requestFocus();
                    editName.setError(StringsFromResource.ERROR_MESSAGE_NAME_TO_LONG);
                    error = 1;
                } else if (name.length() < 3) {
                    editName.requestFocus();
                    editName.setError(StringsFromResource.ERROR_MESSAGE_NAME_TO_SHORT);
                    error = 1;
                } else if (!name.matches("(^[a-zA-Z0-9]{3,8})")) {
                    editName.requestFocus();
                    editName.setError(StringsFromResource.ERROR_MESSAGE_NAME_NOT_MATCH);
                    error = 1;
                }

                String pasw = registerPaswEmail.getText().toString().trim();

                if (error == 0) {
                    User user = new User(model.getUser().getId());
                    user.setEmail(model.getUser().getEmail());
                    user.setName(name);
                    // A blank password field becomes null, so ACTION_PROFILE_CHANGE_DATA leaves
                    // out "ps" and sends only the new name.
                    if (StringUtils.isNotBlank(pasw)) {
                        user.setPasw(DigestUtils.md5Hex(pasw));
                    } else {
                        user.setPasw(null);
                    }
                    model.setUser(user);
                    dismissDialog();
                    activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
                    sendDataToServer(Constants.ACTION_PROFILE_CHANGE_DATA);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    private void showRegisterDialog(String errorText) {
        // Registration asks only for an email. OK calls sendRegisterData with an empty nickname
        // and password and the mock flag set; the login button switches to the login form.
        dismissDialog();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_register, null);

        final EditText registerEmail = view.findViewById(R.id.register_email_input);
        Button okBtn = view.findViewById(R.id.register_okBtn);
        okBtn.setTypeface(FONT_GEORGIA);
        Button cancelBtn = view.findViewById(R.id.register_cancelBtn);
        cancelBtn.setTypeface(FONT_GEORGIA);
        Button login = view.findViewById(R.id.register_login_btn);
        login.setTypeface(FONT_GEORGIA);
        TextView title = view.findViewById(R.id.register_title_dialog);
        title.setTypeface(FONT_GEORGIA);

        dialog = new Dialog(activity, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        okBtn.setOnClickListener(clickedView -> {
            int error = 0;
            String email = registerEmail.getText().toString().trim();
            if (!StringUtils.isValidEmail(email)) {
                registerEmail.requestFocus();
                registerEmail.setError(StringsFromResource.ERROR_MESSAGE_INVALID_EMAIL);
                error = 1;
            }

            if (error == 0) {
                // Sends only after the email passes validation. The dialog stays up until the
                // reply's OK branch dismisses it.
                sendRegisterData(email, "", "", true);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                activity.showMenu();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showLoginDialog(null);
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }


    private void dismissDialog() {
        // Does nothing when no dialog has been built yet, when it is already hidden, or when the
        // activity is finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        dismissDialog();
        timer.cancel();
    }

    @Override
    public void connected(ServerDataModel networkModel) {
        log.d("connected");
        this.serverModel = networkModel;
        Utils.logI(getClass(), "PM connected");
        activity.dismissProgressDialog();
        activity.dismissAlertDialog();
        startReceiveData();
    }

    public void startReceiveData() {
        // No saved user asks the server for a name by device id. A saved user without an email or
        // password gets the login form, for example one saved by the ACTION_GET_NAME reply, which
        // has an email but no password. A complete saved user logs in straight away.
        log.d("startReceiveData");
        User user = settingsManager.getUser();
        if (user == null) {
            sendDataToServer(ConstantsAPI.ACTION_GET_NAME);
        } else {
            if (StringUtils.isBlank(user.getEmail()) || StringUtils.isBlank(user.getPasw())) {
                showLoginDialog(null);
            } else {
                model.setUser(user);
                log.d(user.toString());
                sendDataToServer(Constants.ACTION_LOGIN);
            }
        }
    }

    @Override
    public boolean isOnline() {
        return model.isOnline();
    }

    @Override
    public byte[] getSystemBytes(byte type) {
        byte bytes[] = new byte[5];
        bytes[0] = 3;
        bytes[1] = type;
        return bytes;
    }

    @Override
    public void onPostExecute(Integer result) {
        activity.dismissProgressDialog();
    }

    @Override
    public void onRequestStart(byte action) {
        if (action != Constants.PROFILE_GET_FRIENDS &&
                action != Constants.ACTION_RESTORE_PASSWORD) {
            activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
        }
    }

    @Override
    public void onRequestFinish(byte action) {
        activity.dismissProgressDialog();
    }

    /**
     * Returns true only when the reply has "av" and it is greater than the installed version; for
     * example, "av" 42 with 40 installed shows the update alert and returns true. Callers then
     * stop handling the reply. A missing or unreadable "av" returns false.
     */
    public boolean checkAPKVersion(JSONObject response) {
        if (response.has("av")) {
            try {
                int serverVersion = response.getInt("av");
                if (serverVersion > activity.getAPKVersion()) {
                    activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.UPDATE, StringsFromResource.TITLE_INFO, StringsFromResource.ALERT_MESSAGE_UPDATE_AVAILABLE);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return false;
    }

    @Override
    public String toString() {
        return "ProfileModule";
    }
}
