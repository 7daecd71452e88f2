/*
 * Connects the domino game screen to the server and also runs local single-player play. onStart
 * sets up the game layout, the chat panel and the GameView responder, then takes the
 * GameController from the view. When the view reports it has loaded, online play waits for users
 * and offline play starts a level at once. Moves and draws go through sendMoveToServer and
 * sendGetDominoToServer. Online, these queue a JSON message on the ServerDataModel; offline, they
 * change the Board directly. Incoming messages reach onReceiveData, which splits off a 5-byte
 * header, switches on its action byte and checks the GameController state before acting.
 */
package dranovio.reznic.net.onlinemodules;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.controllers.GameController.STATE_MOVE;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.managers.BitmapManager;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.objects.Room;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.StringsFromResource;
import dranovio.reznic.net.utils.Utils;
import dranovio.reznic.net.view.GameView;

import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.module.chat.ChatModel;
import framework.reznic.net.module.chat.IChatModelNotifier;
import framework.reznic.net.module.chat.MessageAdapter;
import framework.reznic.net.module.chat.MessageObject;
import framework.reznic.net.online.ServerDataModel;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;
import framework.reznic.net.view.IGameViewResponder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

/**
 * Also receives chat callbacks from ChatModel, from its registration in onStart until onStop
 * removes it.
 */
public class GameModule extends AbstractModule implements IChatModelNotifier {

    public static final int GAME_TYPE_MULTI_PLAYER = 2;
    public static final int GAME_TYPE_SINGLE_PLAYER = 1;
    private GameView gameView;
    private DominoActivity activity;
    /**
     * Shared singleton that holds the online flag, the current user, the selected room and the
     * current move id, which every path below reads or writes.
     */
    private UserModel model = UserModel.getInstance();
    private SettingsManager settingsManager = SettingsManager.getInstance();
    private MessageAdapter chatListAdapter;
    private EditText chatInput;
    private ListView chatListView;
    private InputMethodManager inputManager;
    private LinearLayout chatLayout;
    private Button chatButton;
    /**
     * Loaded from resources in onStart. The chat button label switches between this text and
     * hideText depending on whether the input holds text.
     */
    protected CharSequence sendText;
    private String hideText;
    /**
     * Null until the end of onStart, where it is copied from the view. onLoaded and every message
     * handler dereference it, so onStart must run before any of them.
     */
    private GameController gameController;
    /**
     * Filled by sendMoveToServer just before it calls sendDataToServer with
     * ACTION_GAME_OPPONENT_MOVED. That case sends whatever object was stored last, so the move
     * must be built first.
     */
    private JSONObject moveJSONObject;
    /**
     * Queue for outgoing messages. Both onStart and connected replace it, so after a reconnect all
     * sends go to the new model.
     */
    protected ServerDataModel serverModel;
    private LibGdxLogger log = new LibGdxLogger(getClass(), true);


    /**
     * Stores only the activity. The views, the input manager and the controller stay null until
     * onStart runs.
     */
    public GameModule(final DominoActivity activity) {
        this.activity = activity;
        gameController = null;
        gameView = null;
    }

    @Override
    public GameModule onStart(ServerDataModel dataModel) {
        this.serverModel = dataModel;

        if (activity.bannerManager != null) {
            activity.bannerManager.load();
        }
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.setCurrentView(CURRENT_VIEW.GAME);
        // The layout must be set before the findViewById calls below, or they would find no views.
        activity.setContentView(R.layout.game);
        // From here on, new chat messages are reported to notifyOnChatReceiveMessage. onStop
        // clears the registration.
        ChatModel.getInstance().setNotifier(this);

        chatLayout = activity.findViewById(R.id.chat_layout);
        chatButton = activity.findViewById(R.id.chat_send_btn);
        gameView = activity.findViewById(R.id.gameView);
        chatInput = activity.findViewById(R.id.chat_input_text);
        chatListView = activity.findViewById(R.id.chat_listview);

        // Result codes 1, 2 and 3 lead to the main menu, the rooms or profile, and a new
        // single-player game. Without the full version, each first goes through a banner view, and
        // code 2 also clears the selected room. Any other code does nothing. onReceiveData itself
        // raises code 2 on ACTION_USER_INFO and ACTION_ROOM_EXIT.
        gameView.setResponder(new IGameViewResponder() {

            @Override
            public void onReturn(int resultCode) {
                log.d(resultCode + "");
                switch (resultCode) {
                    case 1: // back to the main menu
                        if (Constants.FULL_VERSION) {
                            activity.showMenu();
                        } else {
                            activity.showBannerView(CURRENT_VIEW.MAIN_MENU);
                        }
                        break;
                    case 2: // back to the rooms or the profile
                        if (Constants.FULL_VERSION) {
                            activity.getManagerNIO().setModule(new RoomModule(activity));
                        } else {
                            model.setSelectedRoom(null);
                            activity.showBannerView(CURRENT_VIEW.PROFILE);
                        }
                        break;
                    case 3: // new single player game
                        if (Constants.FULL_VERSION) {
                            activity.showNewGameSinglePlayer();
                        } else {
                            activity.showBannerView(CURRENT_VIEW.START_NEW_GAME);
                        }
                        break;
                }
            }

            // performed after GameView is created
            @Override
            public void onLoaded() {
                // Relies on gameController, which is set near the end of onStart after this
                // responder is installed. Online, the WAIT_USERS state set here is the state that
                // the start, restore and join handlers in onReceiveData require.
                gameController.setActivity(activity);
                if (model.isOnline()) {
                    gameController.setStateGame(GameController.STATE.WAIT_USERS);
                } else {
                    gameController.initLevel();
                }
            }
        });

        sendText = activity.getString(R.string.send);
        hideText = activity.getString(R.string.hide);
        // The same button either sends or hides, so its label follows the input. Input made only
        // of spaces shows the send label, but the click handler checks isNotBlank and hides the
        // chat for such input.
        chatInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotEmpty(s.toString())) {
                    chatButton.setText(sendText);
                } else {
                    chatButton.setText(hideText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        chatInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // A chat message carries the room id under "rd", so without a selected room nothing is
        // sent and the chat stays open.
        chatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (model.getSelectedRoom() == null) {
                    Utils.logW(getClass(), "model.selectedRoom is NULL");
                    return;
                }
                String text = chatInput.getText().toString();
                if (StringUtils.isNotBlank(text)) {
                    MessageObject messageObject = new MessageObject(text, model.getUser().getName());
                    try {
                        // 5-byte header: message class and action
                        byte[] system = new byte[5];
                        // This header is built by hand rather than through getSystemBytes, so its
                        // first byte differs from game messages. Bytes 2 to 4 stay zero.
                        system[0] = 6;
                        system[1] = 51;
                        JSONObject json = messageObject.toJSON();
                        json.put("rd", model.getSelectedRoom().getId());
                        serverModel.addMessage(system, json.toString());
                        // The input is cleared only after the message is queued. On a
                        // JSONException the typed text is kept.
                        chatInput.setText("");
                    } catch (JSONException e) {
                        Utils.logE(getClass(), e, "chatButton OnClick");
                    }
                } else {
                    hideChat();
                }
            }
        });

        // The adapter wraps ChatModel's message list, so notifyOnChatReceiveMessage only has to
        // signal a change after the model adds a message.
        chatListAdapter = new MessageAdapter(activity, R.layout.message, ChatModel.getInstance().getMessages());

        chatLayout.setBackgroundColor(-1056964609);
        chatListView.setAdapter(chatListAdapter);

        chatListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.no_border_lyout));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The controller comes from the view and gets a reference back to this module. Only after
        // this can onLoaded and the send methods use it.
        gameController = gameView.getGameController();
        gameController.setGameModule(this);
        // Online play hides ads. Offline play loads them only in the non-full version. Each mode
        // logs its own tracking event.
        if (model.isOnline()) {
            activity.hideAds();
            activity.trackEvent("play", "play.multi");
        } else {
            if (!Constants.FULL_VERSION) {
                activity.loadAds();
            }
            activity.trackEvent("play", "play.single");
        }
        return this;
    }

    // implementation of IChatModelNotifier
    @Override
    public void notifyOnChatReceiveMessage() {
        // The adapter is refreshed first. The scroll to the last row (count minus one) is posted
        // 100 ms later, so it runs after the list has processed the change.
        chatListAdapter.notifyDataSetChanged();
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatListAdapter.getCount() - 1);
            }

        }, 100L);
        // While the chat panel is hidden, the chat button on the game canvas switches to the
        // unread bitmap. onChatButtonPressed switches it back.
        if (chatLayout.getVisibility() != View.VISIBLE) {
            gameController.chatBtn.setNormalBitmap(BitmapManager.getInstance().chatBtnUnreadBitmap);
        }
    }

    /**
     * Toggles the chat panel. In both cases it ends by resetting the canvas chat button to its
     * normal bitmap, which clears the unread marker.
     */
    public void onChatButtonPressed() {
        if (chatLayout.getVisibility() == View.VISIBLE) {
            hideChat();
        } else {
            chatButton.setText(activity.getString(R.string.hide));
            chatLayout.setVisibility(View.VISIBLE);
            chatInput.requestFocusFromTouch();
            if (inputManager != null && chatInput != null) {
                // Any unsent draft is dropped each time the panel opens.
                chatInput.setText("");
                inputManager.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                Utils.logW(getClass(), "inputManager or chatInput is null " + chatLayout.getVisibility());
            }
        }
        gameController.chatBtn.setNormalBitmap(BitmapManager.getInstance().chatBtnNormalBitmap);
    }

    /**
     * Hides the panel and asks the keyboard to close with HIDE_NOT_ALWAYS. If either view
     * reference is missing, it only logs a warning.
     */
    public void hideChat() {
        chatLayout.setVisibility(View.GONE);
        if (inputManager != null && chatInput != null) {
            inputManager.hideSoftInputFromWindow(chatInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Utils.logW(getClass(), "inputManager or chatInput is null " + chatLayout.getVisibility());
        }
    }

    /**
     * A null domino means a pass; online it is sent as JSON null under "do", and offline no domino
     * is placed. Online, the board is not changed here. The change arrives with the
     * ACTION_GAME_OPPONENT_MOVED message, whose handler also covers the local player's own id.
     * Offline, this method applies the move and picks the next mover itself.
     */
    public void sendMoveToServer(long playerID, Domino domino, int numPasses) {
        log.d("sendMoveToServer(" + playerID + ", " + domino + ", " + numPasses + ")");
        gameController.playSound(gameController.audioStreamPutDomino);
        try {
            if (model.isOnline()) {
                moveJSONObject = new JSONObject();
                if (domino == null) {
                    moveJSONObject.put("do", JSONObject.NULL);
                } else {
                    moveJSONObject.put("do", domino.getJSON());
                }
                moveJSONObject.put("rd", model.getSelectedRoom().getId());
                moveJSONObject.put("pss", numPasses);
                sendDataToServer(Constants.ACTION_GAME_OPPONENT_MOVED);
                // The local hand is realigned only once it holds seven dominoes or fewer.
                if (gameController.myDominoes.size() <= 7) {
                    gameController.reAlignMyDominoes();
                }
            } else {
                if (domino != null) {
                    // In muggins games, the score for this player is shown right after the domino
                    // is placed.
                    gameController.getBoard().putDominoToBoard(playerID, domino, numPasses);
                    if (gameController.gameType == GameController.GAME_MUGGINS) {
                        gameController.gameDrawer.showMugginsScore(playerID);
                    }
                    if (isMyID(playerID)) {
                        // Only the local player's hand is redrawn from the board after a move.
                        gameController.fillMyDominoes(false);
                        if (gameController.myDominoes.size() <= 7) {
                            gameController.reAlignMyDominoes();
                        }
                    }
                }
                // Offline, each player other than the local one is played by the AI. So if the
                // board names the local user's id as next, the state is MY_MOVE; for any other id,
                // such as an opponent that follows, it is AI_MOVE.
                long nextMoveID = gameController.getBoard().getNextMoveID(playerID);
                Utils.logD(getClass(), "sendMoveToServer[next move: " + nextMoveID + "]");
                if (isMyID(nextMoveID)) {
                    gameController.setStateMove(STATE_MOVE.MY_MOVE, nextMoveID);
                } else {
                    gameController.setStateMove(STATE_MOVE.AI_MOVE, nextMoveID);
                }
            }
        } catch (JSONException e) {
            Utils.logE(getClass(), e, "sendMove");
        }
    }

    /**
     * Online, the draw is only requested; the drawn domino comes back through
     * ACTION_GAME_GET_DOMINO. Offline, one domino is taken from the board's recycle. A null is
     * passed when the recycle is empty, meaning nothing could be drawn.
     */
    public void sendGetDominoToServer(long id) {
        log.d("sendGetDominoToServer(" + id + ")");
        gameController.playSound(gameController.audioStreamDrawDomino);
        if (model.isOnline()) {
            sendDataToServer(Constants.ACTION_GAME_GET_DOMINO);
        } else {
            if (gameController.getBoard().isRecycleEmpty()) {
                gameController.receiveGetDominoToServer(id, null);
            } else {
                gameController.receiveGetDominoToServer(id, gameController.getBoard().getDominoFromRecycle());
            }
        }
    }

    @Override
    public void sendDataToServer(byte action) {
        if (!isOnline()) {
            return;
        }
        JSONObject json;
        byte[] system;
        try {
            switch (action) {
                case ConstantsAPI.ACTION_ROOM_EXIT: // room request, only with a selected room
                    if (model.getSelectedRoom() == null) {
                        Utils.logW(getClass(), "selectedRoom is null");
                        return;
                    }
                    json = new JSONObject();
                    json.put("rd", model.getSelectedRoom().getId());
                    system = getSystemBytes(ConstantsAPI.ACTION_ROOM_EXIT);
                    serverModel.addMessage(system, json.toString());
                    break;
                case Constants.ACTION_GAME_START_NEW_PART:
                    json = new JSONObject();
                    json.put("re", true);
                    // This reads the selected room without a null check, unlike ACTION_ROOM_EXIT.
                    json.put("rd", model.getSelectedRoom().getId());
                    system = getSystemBytes(Constants.ACTION_GAME_START_NEW_PART);
                    serverModel.addMessage(system, json.toString());
                    break;
                case Constants.ACTION_GAME_OPPONENT_MOVED: // move prepared in sendMoveToServer
                    system = getSystemBytes(Constants.ACTION_GAME_OPPONENT_MOVED);
                    serverModel.addMessage(system, moveJSONObject.toString());
                    break;
                // Both actions send the same body, holding only the room id.
                // getSystemBytes(action) keeps each one's own action byte in the header.
                case ConstantsAPI.ACTION_GAME_RESTORE_STATE: // full state, same request as the draw
                case Constants.ACTION_GAME_GET_DOMINO: // draw a domino
                    json = new JSONObject();
                    json.put("rd", model.getSelectedRoom().getId());
                    system = getSystemBytes(action);
                    serverModel.addMessage(system, json.toString());
                    break;
                case ConstantsAPI.ACTION_USER_INFO: // send the current user
                    json = new JSONObject();
                    // The user is taken from SettingsManager here, not from UserModel.
                    json.put("user", settingsManager.getUser().toJSON());
                    system = getSystemBytes(ConstantsAPI.ACTION_USER_INFO);
                    serverModel.addMessage(system, json.toString());
                    break;
            }
        } catch (JSONException e) {
            Utils.logE(getClass(), e, "JSONException");
        } catch (Exception e) {
            Utils.logE(getClass(), e, "Exception");
        }
    }

    @Override
    synchronized public boolean onReceiveData(byte[] result) {
        byte[] system = null;
        try {
            // 5-byte header followed by the JSON body
            byte[] body = new byte[result.length - 5];
            System.arraycopy(result, 5, body, 0, body.length);
            system = new byte[5];
            System.arraycopy(result, 0, system, 0, system.length);
            // The body is decoded with the platform default charset.
            String validString = new String(body);
            log.d(">>GM "+ Utils.getInstance().debugReceiveData(result));
            switch (system[1]) {

                // A game start is accepted only while waiting for users. In any other state it is
                // rejected without changing the state.
                case ConstantsAPI.ACTION_GAME_START:
                    if (gameController.getStateGame() == GameController.STATE.WAIT_USERS) {
                        onGameStart(validString);
                    } else {
                        Utils.logW(getClass(), "ACTION_GAME_START_INFO returned state: " + gameController.getStateGame());
                        return false;
                    }
                    break;
                case ConstantsAPI.ACTION_GAME_RESTORE_STATE:
                    // Restore state rebuilds the whole table from one snapshot and is accepted
                    // only while waiting for players. In any other state after loading the game is
                    // forced back to waiting and the message is rejected; before loading (INIT) it
                    // is only rejected, since loading ends in waiting.
                    if (gameController.getStateGame() == GameController.STATE.WAIT_USERS) {
                        JSONObject json = new JSONObject(validString);
                        JSONArray jsonArray = json.getJSONArray("pl");
                        ArrayList<Player> players = new ArrayList<Player>();
                        int length = jsonArray.length();
                        Player myPlayer = null;
                        // The local player always gets index 0. Opponents are numbered 1, 2, … in
                        // list order, whatever their server index "pi" is. For a list of opponent
                        // A, local player, opponent B, the indexes are A=1, local=0, B=2.
                        int index = 1;
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            User user = new User(obj);
                            int countDomino = obj.getInt("ds");
                            int serverIndex = obj.getInt("pi");
                            int score = obj.getInt("sg");
                            Player player = new Player(user);
                            player.setServerIndex(serverIndex);
                            player.setScore(score);
                            if (isMyID(player.getId())) {
                                player.setIndex(0);
                                myPlayer = player;
                            } else {
                                List<Domino> opponentDominoes = player.getDominoes();
                                for (int j = 0; j < countDomino; j++) {
                                    // Opponents' hands hold only "ds" placeholder dominoes with
                                    // values -1, -1, so only their sizes are known on this side.
                                    opponentDominoes.add(new Domino(-1, -1));
                                }
                                player.setIndex(index);
                                index++;
                            }
                            players.add(player);
                        }
                        JSONArray jsonMydominoes = json.getJSONArray("md");
                        int jsonMydominoesLength = jsonMydominoes.length();
                        for (int i = 0; i < jsonMydominoesLength; i++) {
                            myPlayer.addDomino(Domino.parceJSON(jsonMydominoes.getJSONObject(i)));
                        }
                        // The room is rebuilt from the whole snapshot and stored before initLevel
                        // runs.
                        model.setSelectedRoom(new Room(json));
                        // after receive server action for restore state
                        gameController.initLevel();
                        // The recycle is cleared and refilled with "rs" blank dominoes, so only
                        // its size matches the server.
                        int recycleSize = json.getInt("rs");
                        Board board = gameController.getBoard();
                        CopyOnWriteArrayList<Domino> boardRecycle = board.getRecycle();
                        boardRecycle.clear();
                        for (int i = 0; i < recycleSize; i++) {
                            boardRecycle.add(new Domino());
                        }
                        // Players are added through the controller only after initLevel, followed
                        // by the three board chains "br", "bu" and "bd" in that order.
                        for (Player player : players) {
                            gameController.addPlayer(player);
                        }
                        JSONArray jsonBoard = json.getJSONArray("br");
                        int jsonBoardLength = jsonBoard.length();
                        for (int i = 0; i < jsonBoardLength; i++) {
                            Domino domino = Domino.parceJSON(jsonBoard.getJSONObject(i));
                            board.getBoard().add(domino);
                        }
                        JSONArray jsonBoardUp = json.getJSONArray("bu");
                        int jsonBoardUpLength = jsonBoardUp.length();
                        for (int i = 0; i < jsonBoardUpLength; i++) {
                            Domino domino = Domino.parceJSON(jsonBoardUp.getJSONObject(i));
                            board.getBoardUp().add(domino);
                        }
                        JSONArray jsonBoardDown = json.getJSONArray("bd");
                        int jsonBoardDownLength = jsonBoardDown.length();
                        for (int i = 0; i < jsonBoardDownLength; i++) {
                            Domino domino = Domino.parceJSON(jsonBoardDown.getJSONObject(i));
                            board.getBoardDown().add(domino);
                        }

                        // The first domino and the two open ends are read with json.get, so they
                        // are parsed from whatever value each key holds.
                        Domino boardFirst = Domino.parceJSON(json.get("bf"));
                        Domino boardDominoUp = Domino.parceJSON(json.get("du"));
                        Domino boardDominoDown = Domino.parceJSON(json.get("dd"));

                        int n1 = json.getInt("n1");
                        int n2 = json.getInt("n2");
                        int nUp = json.getInt("nu");
                        int nDown = json.getInt("nd");
                        board.setN1(n1);
                        board.setN2(n2);
                        board.setnDown(nDown);
                        board.setnUp(nUp);
                        board.setFirst(boardFirst);
                        board.setDominoDown(boardDominoDown);
                        board.setDominoUp(boardDominoUp);
                        model.setGameType(model.getSelectedRoom().getGameType());
                        model.setNumAI(players.size());
                        gameController.fillMyDominoes(false);

                        // "wm" is the id of the player to move and "pt" is passed to startTimer.
                        // The game is set to PLAY before the move state, and the move state is
                        // MY_MOVE for the local id and AI_MOVE for any other id.
                        long idNextPlayer = json.getLong("wm");
                        long timerForMove = json.getLong("pt");
                        model.setCurrentMoveId(idNextPlayer);
                        log.d(board.toString());
                        gameController.setStateGame(GameController.STATE.PLAY);
                        gameController.startTimer(timerForMove);
                        if (isMyID(idNextPlayer)) {
                            gameController.setStateMove(STATE_MOVE.MY_MOVE, idNextPlayer);
                        } else {
                            gameController.setStateMove(STATE_MOVE.AI_MOVE, idNextPlayer);
                        }
                    } else {
                        if (gameController.getStateGame() != GameController.STATE.INIT)
                            gameController.setStateGame(GameController.STATE.WAIT_USERS);
                        Utils.logW(getClass(), "ACTION_GAME_RESTORE_STATE returned state: " + gameController.getStateGame());
                        return false;
                    }
                    break;
                case ConstantsAPI.ACTION_GAME_PLAYER_JOIN_ROOM:
                    // Join messages are handled only while waiting for users.
                    if (gameController.getStateGame() == GameController.STATE.WAIT_USERS) {
                        JSONObject json = new JSONObject(validString);
                        JSONArray jsonArray = json.getJSONArray("pl");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Player player = new Player(new User(obj));
                            // A joining player's server index is the number of players already on
                            // the board, and its index is the same value. With two players
                            // present, the newcomer gets 2. The first player to join, index 0,
                            // becomes the current mover.
                            player.setServerIndex(gameController.getBoard().getPlayers().size());
                            player.setIndex(player.getServerIndex());
                            if (player.getServerIndex() == 0) {
                                model.setCurrentMoveId(player.getId());
                            }
                            gameController.getBoard().addPlayer(player);
                        }
                    } else {
                        Utils.logW(getClass(), "ACTION_GAME_PLAYER_JOIN_ROOM returned state: " + gameController.getStateGame());
                        return false;
                    }
                    break;
                case ConstantsAPI.ACTION_GAME_PLAYER_EXIT_ROOM: // remove a player from the board
                    // If no board exists yet, the exit message is accepted and ignored.
                    if (gameController.getBoard() != null) {
                        JSONObject json = new JSONObject(validString);
                        long idPlayer = json.getLong("id");
                        gameController.getBoard().removePlayer(idPlayer);
                    }
                    break;
                case ConstantsAPI.ACTION_ROOM_JOIN: // nothing to do
                    break;
                case ConstantsAPI.ACTION_USER_INFO:
                    // This answers the ACTION_USER_INFO that connected sends. The progress dialog
                    // is closed, and if the game is still waiting for users, the responder's code
                    // 2 leaves to the rooms or the profile.
                    activity.dismissProgressDialog();
                    if (gameController.getStateGame() == GameController.STATE.WAIT_USERS) {
                        if (gameView.getResponder() != null) {
                            gameView.getResponder().onReturn(2);
                        }
                    }
                    break;
                case ConstantsAPI.ACTION_ROOM_EXIT: // opponent left the game
                    // The state is set to OPPONENT_EXIT before leaving, and a long toast tells the
                    // user why.
                    gameController.setStateGame(GameController.STATE.OPPONENT_EXIT);
                    gameView.getResponder().onReturn(2);
                    Toast.makeText(activity, StringsFromResource.ERROR_MESSAGE_OPPONENT_EXIT, Toast.LENGTH_LONG).show();
                    break;
                case Constants.ACTION_FRIEND_CHANGE_STATUS: // connection state of a player changed
                    JSONObject json = new JSONObject(validString);
                    int state = json.getInt("st");
                    long idOpponent = json.getLong("id");
                    // The player is looked up by the id in the message. An unknown id only logs
                    // null. STATUS_USER_ONLINE marks the player as online, and every other value
                    // marks them offline.
                    Player myPlayer = gameController.getBoard().getPlayerByID(idOpponent);
                    if (myPlayer != null) {
                        if (state == Constants.STATUS_USER_ONLINE) {
                            myPlayer.setOnline(true);
                            gameController.showDisconnect(myPlayer.getName() + StringsFromResource.CONNECTED);
                        } else {
                            myPlayer.setOnline(false);
                            gameController.showDisconnect(myPlayer.getName() + StringsFromResource.DISCONNECTED);
                        }
                    }
                    log.d("pl " + myPlayer);
                    break;
                case ConstantsAPI.ACTION_GAME_WHO_MOVE:
                    // Turn changes are applied only in PLAY. When the turn is the local player's
                    // and the message carries "md", the hand is replaced with that list. An empty
                    // list leaves the old hand in place.
                    if (gameController.getStateGame() == GameController.STATE.PLAY) {
                        JSONObject jsonObject = new JSONObject(validString);
                        long idPlayer = jsonObject.getLong("id");
                        if (isMyID(idPlayer)) {
                            if (jsonObject.has("md")) {
                                try {
                                    JSONArray jsonFilledDominoes = jsonObject.getJSONArray("md");
                                    int length = jsonFilledDominoes.length();
                                    Player player = gameController.getBoard().getPlayerByID(idPlayer);

                                    CopyOnWriteArrayList<Domino> dominoes = new CopyOnWriteArrayList<Domino>();
                                    for (int i = 0; i < length; i++) {
                                        Domino domino = Domino.parceJSON(jsonFilledDominoes.getJSONObject(i));
                                        dominoes.add(domino);
                                    }
                                    Utils.logD(getClass(), dominoes.toString());
                                    if (!dominoes.isEmpty() && player != null) {
                                        CopyOnWriteArrayList<Domino> dominoesOld = player.getDominoes();
                                        if (dominoesOld != null) {
                                            dominoesOld.clear();
                                        }
                                    }
                                    for (Domino domino : dominoes) {
                                        player.addDomino(domino);
                                    }
                                    gameController.fillMyDominoes(false);
                                } catch (Exception e) {
                                    Utils.logE(getClass(), e);
                                }
                            }
                            gameController.setStateMove(STATE_MOVE.MY_MOVE, idPlayer);
                        } else {
                            gameController.setStateMove(STATE_MOVE.AI_MOVE, idPlayer);
                        }
                        gameController.startTimer(0);
                    } else {
                        Utils.logW(getClass(), "ACTION_GAME_WHO_MOVE returned state: " + gameController.getStateGame());
                        sendDataToServer(ConstantsAPI.ACTION_GAME_RESTORE_STATE);
                        return true;
                    }
                    break;
                case Constants.ACTION_GAME_OPPONENT_MOVED:
                    if (gameController.getStateGame() == GameController.STATE.PLAY) {
                        JSONObject jsonObject = new JSONObject(validString);
                        Domino domino = Domino.parceJSON(jsonObject.get("do"));
                        int numMove = jsonObject.getInt("pss");
                        long idPlayer = jsonObject.getLong("id");
                        // "sm" is present only when a bonus score must be shown for the mover.
                        if (jsonObject.has("sm")) {
                            int bonusScore = jsonObject.getInt("sm");
                            gameController.gameDrawer.showMugginsScore(idPlayer, bonusScore);
                        }

                        // A null domino is a pass, shown as MY_PASS or AI_PASS. Otherwise the
                        // domino is placed with the "pss" count. For the local player, the hand is
                        // redrawn and set inactive until the next turn message.
                        if (domino == null) {
                            if (isMyID(idPlayer)) {
                                gameController.setStateMove(STATE_MOVE.MY_PASS, idPlayer);
                            } else {
                                gameController.setStateMove(STATE_MOVE.AI_PASS, idPlayer);
                            }
                        } else {
                            gameController.getBoard().putDominoToBoard(idPlayer, domino, numMove);
                            if (isMyID(idPlayer)) {
                                gameController.fillMyDominoes(false);
                                gameController.setInactiveMyDominoes(true);
                            }
                        }
                    } else {
                        Utils.logW(getClass(), "ACTION_GAME_OPPONENT_MOVED returned state: " + gameController.getStateGame());
                        return false;
                    }
                    break;
                case ConstantsAPI.ACTION_ROOM_FULL: // accepted only while waiting for players
                    // No action is taken; the message only counts as handled while waiting for
                    // users.
                    if (gameController.getStateGame() != GameController.STATE.WAIT_USERS) {
                        return false;
                    }
                    break;
                case ConstantsAPI.ACTION_ERROR: // room error; state 7 returns to the profile
                    if (new JSONObject(validString).getInt("st") == Constants.STATUS_ERROR_NOT_LOGINED) {
                        activity.getManagerNIO().setModule(new ProfileModule(activity));
                    }
                    break;
                case ConstantsAPI.ACTION_GAME_GAMEOVER:
                    // A game-over is accepted in GAME_OVER, PLAY or WAIT_USERS. Header byte 2
                    // carries the game-over state, and byte 3 equal to 1 means the whole game
                    // ended; any other value means only a part ended.
                    if (gameController.getStateGame() != GameController.STATE.GAME_OVER && gameController.getStateGame() != GameController.STATE.PLAY
                            && gameController.getStateGame() != GameController.STATE.WAIT_USERS) {
                        Utils.logW(getClass(), "ACTION_GAME_GAMEOVER returned state: " + gameController.getStateGame());
                        return false;
                    }
                    JSONObject jsonObject = new JSONObject(validString);
                    byte stateGameOver = system[2];
                    boolean finish = system[3] == 1;
                    Board board = gameController.getBoard();
                    Board.GameOverState stateGO = board.getStateGameOver();
                    stateGO.isGameOver = finish;
                    stateGO.isPartOver = !finish;
                    stateGO.stateGameOver = stateGameOver;
                    // The winner id "wi" is stored as either the part winner or the game winner,
                    // depending on the finish flag.
                    if (stateGO.isPartOver) {
                        stateGO.winnerPartID = jsonObject.getLong("wi");
                    } else {
                        stateGO.winnerGameID = jsonObject.getLong("wi");
                    }
                    JSONArray jsonScoreBoard = jsonObject.getJSONArray("sc");
                    int length = jsonScoreBoard.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonPlayerScore = jsonScoreBoard.getJSONObject(i);
                        User user = new User(jsonPlayerScore);
                        int gameScore = jsonPlayerScore.getInt("sg");
                        int partScore = jsonPlayerScore.getInt("sp");
                        Player player = gameController.getBoard().getPlayerByID(user.getId());
                        // Known players get their part and game scores updated. An unknown id is
                        // logged and added as a new player with those scores.
                        if (player != null) {
                            player.setMatchScore(partScore);
                            player.setScore(gameScore);
                            log.d("gm player " + player);
                        } else {
                            Utils.logW(getClass(), "no player with id: " + user.getId());
                            player = new Player(user);
                            player.setMatchScore(partScore);
                            player.setScore(gameScore);
                            gameController.getBoard().addPlayer(player);
                        }
                        // A win is written only when the whole game is over and the local user is
                        // the winner. The inner check limits it to the local player's own row, so
                        // it is written once per message.
                        if (stateGO.isGameOver && isMyID(stateGO.winnerGameID)) {
                            if (isMyID(player.getId())) {
                                activity.writeWinGame(true);
                            }
                        }
                    }
                    gameController.setStateGame(GameController.STATE.GAME_OVER);
                    activity.playGame(true);
                    log.d(gameController.getBoard().toString());
                    // stop take move timer
                    gameController.startTimer(0);
                    break;
                case Constants.ACTION_GAME_GET_DOMINO:
                    if (gameController.getStateGame() != GameController.STATE.PLAY) {
                        Utils.logW(getClass(), "ACTION_GAME_GET_DOMINO returned state: " + gameController.getStateGame());
                        return false;
                    }
                    jsonObject = new JSONObject(validString);
                    long idPlayer = jsonObject.getLong("id");
                    Domino domino = Domino.parceJSON(jsonObject.get("do"));
                    // The local player's draw goes to the controller even when the domino is null.
                    // For an opponent, a non-null domino is added to that player's hand.
                    if (isMyID(idPlayer)) {
                        gameController.receiveGetDominoToServer(idPlayer, domino);
                    } else {
                        if (domino != null) {
                            Board board2 = gameController.getBoard();
                            board2.getDominoes(idPlayer).add(domino);
                        }
                    }
                    // stop take move timer
                    gameController.startTimer(0);
                    // One domino is taken from the recycle for every draw message, whoever drew
                    // it. The returned value is discarded, so this only changes the recycle.
                    gameController.getBoard().getDominoFromRecycle();
                    break;
                // These actions are accepted and ignored here. Any other action returns false.
                case ConstantsAPI.ACTION_ROOM_GET_ROOMS:
                case ConstantsAPI.ACTION_ROOM_PLAYER_JOIN_ROOM_REQUEST:
                case Constants.PROFILE_GET_FRIENDS:
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            // Any parse or handler failure, such as a missing JSON key, sends the user to the
            // profile module. The switch is posted to the UI thread.
            Utils.logE(getClass(), e, "gameModule");
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.getManagerNIO().setModule(new ProfileModule(activity));
                }
            });
            return true;
        }
        return true;
    }

    /**
     * Called only while waiting for users. initLevel runs first, so the recycle and players
     * written afterwards are not reset. The local hand is read from "br", and only when the local
     * user appears in "pl". numAI is the player count minus the local player; for three players it
     * is 2.
     */
    private void onGameStart(String validString) throws JSONException {
        gameController.initLevel();
        JSONObject json = new JSONObject(validString);
        int recycleSize = json.getInt("rs");
        CopyOnWriteArrayList<Domino> boardRecycle = gameController.getBoard().getRecycle();
        boardRecycle.clear();
        for (int i = 0; i < recycleSize; i++) {
            boardRecycle.add(new Domino());
        }
        JSONArray jsonArray = json.getJSONArray("pl");
        ArrayList<Player> players = new ArrayList<Player>();
        int length = jsonArray.length();
        Player myPlayer = null;
        int index = 1;
        for (int i = 0; i < length; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            int countDomino = obj.getInt("ds");
            int serverIndex = obj.getInt("pi");
            int score = obj.getInt("sg");
            Player player = new Player(new User(obj));
            player.setServerIndex(serverIndex);
            player.setScore(score);
            if (isMyID(player.getId())) {
                player.setIndex(0);
                myPlayer = player;
            } else {
                List<Domino> opponentDominoes = player.getDominoes();
                for (int j = 0; j < countDomino; j++) {
                    opponentDominoes.add(new Domino(-1, -1));
                }
                player.setIndex(index);
                index++;
            }
            players.add(player);
        }
        if (myPlayer != null) {
            JSONArray jsonMydominoes = json.getJSONArray("br");
            length = jsonMydominoes.length();
            for (int i = 0; i < length; i++) {
                myPlayer.addDomino(Domino.parceJSON(jsonMydominoes.getJSONObject(i)));
            }
        }
        for (Player player : players) {
            gameController.addPlayer(player);
        }
        model.setNumAI(players.size() - 1);
        gameController.fillMyDominoes(false);
        gameController.setStateGame(GameController.STATE.PLAY);
    }

    /**
     * Static, so it can be used without a module. It compares against the user currently held by
     * UserModel.
     */
    public static boolean isMyID(long id) {
        return UserModel.getInstance().getUser().getId() == id;
    }

    @Override
    public void onStop() {
        // Chat messages are dropped when the game screen stops, and this module stops being the
        // notifier.
        ChatModel.getInstance().clear();
        ChatModel.getInstance().setNotifier(null);
    }

    @Override
    public void onRequestStart(byte action) {
    }

    @Override
    public void onRequestFinish(byte action) {
    }

    @Override
    public void onPostExecute(Integer result) {
        log.d("onPostExecute");
        gameController.onDestroy();
    }

    @Override
    public String toString() {
        return "GameModule";
    }

    public GameController getGameController() {
        return gameController;
    }

    @Override
    public void connected(ServerDataModel serverModel) {
        // Called after a connection is made. The new server model replaces the old one and open
        // dialogs are closed. A game in PLAY drops to WAIT_USERS, so the reply to the
        // ACTION_USER_INFO sent next takes the responder's code 2 path. While waiting, a restore
        // snapshot would also be accepted.
        this.serverModel = serverModel;
        activity.dismissProgressDialog();
        activity.dismissAlertDialog();
        if (gameController.getStateGame() == GameController.STATE.PLAY) {
            gameController.setStateGame(GameController.STATE.WAIT_USERS);
        }
        sendDataToServer(ConstantsAPI.ACTION_USER_INFO);
    }

    public GameView getGameView() {
        return gameView;
    }

    @Override
    public boolean isOnline() {
        return model.isOnline();
    }

    // 5-byte header: message class and action
    @Override
    public byte[] getSystemBytes(byte action) {
        // Bytes 2 to 4 stay zero on outgoing messages. onReceiveData reads bytes 2 and 3 of
        // incoming game-over headers.
        byte[] system = new byte[5];
        system[0] = 3;
        system[1] = action;
        return system;
    }
}
