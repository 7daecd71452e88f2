/*
 * Runs the online lobby screen of the domino game. It lists rooms from the server, lets the user
 * create a room through a dialog or join one by tapping a row, and hands control to a GameModule
 * or ProfileModule once the server answers. Outgoing requests go through sendDataToServer, which
 * builds a 5-byte header with getSystemBytes and queues it on the ServerDataModel, with a JSON
 * body for some actions. Replies arrive in onReceiveData and are dispatched on the action code in
 * the second header byte. The shared UserModel carries the selected room from a create, join or
 * exit request to the reply that resolves it.
 */
package dranovio.reznic.net.onlinemodules;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.objects.Room;
import dranovio.reznic.net.objects.RoomAdapter;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.StringsFromResource;
import dranovio.reznic.net.utils.Utils;

import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.online.ServerDataModel;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.DateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

/**
 * onStart must run before any reply is handled, since it looks up the buttons, list and adapter
 * that the reply branches touch.
 */
public class RoomModule extends AbstractModule {
	private DominoActivity activity;
	private RoomAdapter roomAdapter = null;
	private ListView listView;
	private Button createRoomBtn, gameTypeDraw, gameTypeMaggins, refreshBtn;
	private TextView onlineStatistics;
	/**
	 * Replaced in both onStart and connected, so requests go to the model passed in most recently.
	 */
	protected ServerDataModel serverModel;
	private UserModel model = UserModel.getInstance();
	private SettingsManager settingsManager = SettingsManager.getInstance();
	private LibGdxLogger log = new LibGdxLogger(getClass(), true);
	/**
	 * Kept as a field so the OK and cancel handlers can close the create-room dialog, and so
	 * onStop can dismiss it if it is still showing.
	 */
	private Dialog dialog;
	/**
	 * Game type of the lobby tab that is currently chosen. It is written into byte 2 of every
	 * ACTION_ROOM_GET_ROOMS header and decides which game type button the create dialog starts on.
	 */
	private byte selectedGameType;

	public RoomModule(DominoActivity a) {
		activity = a;
	}

	@Override
	public RoomModule onStart(final ServerDataModel sdm) {
		// Stored first, because the room request at the end of this method sends through it.
		this.serverModel = sdm;
		activity.setCurrentView(ConstantsAPI.CURRENT_VIEW.ROOM);
		activity.setContentView(R.layout.roomsview);
		// Clears any room left over from an earlier screen, so the create button and a cancelled
		// progress dialog do not send ACTION_ROOM_EXIT for it.
		model.setSelectedRoom(null);

		TextView title = activity.findViewById(R.id.rooms_module_title);
		title.setTypeface(DominoActivity.FONT_GEORGIA);
		title.setText(StringsFromResource.ROOMS_MODULE_TITLE);

		createRoomBtn = activity.findViewById(R.id.rooms_create_btn);
		createRoomBtn.setTypeface(DominoActivity.FONT_GEORGIA);
		createRoomBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.trackEvent("other", "multi.create");

				// If a room is still selected, an exit request for it is queued before the create
				// dialog opens.
				if (model.getSelectedRoom() != null) {
					sendDataToServer(ConstantsAPI.ACTION_ROOM_EXIT);
				}
				showCreateRoomDialog();
			}
		});

		refreshBtn = activity.findViewById(R.id.rooms_refresh_btn);
		refreshBtn.setTypeface(DominoActivity.FONT_GEORGIA);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-requests the list for the current selectedGameType.
				sendDataToServer(ConstantsAPI.ACTION_ROOM_GET_ROOMS);
			}
		});

		gameTypeDraw = activity.findViewById(R.id.rooms_gametype_draw);
		gameTypeDraw.setTypeface(DominoActivity.FONT_GEORGIA);
		gameTypeDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is updated before the request so that the request header carries the
				// new game type.
				selectedGameType = GameController.GAME_DRAW;
				gameTypeDraw.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
				gameTypeMaggins.setBackgroundResource(R.drawable.newgame_menu_r_normal);
				sendDataToServer(ConstantsAPI.ACTION_ROOM_GET_ROOMS);
			}
		});
		gameTypeMaggins = activity.findViewById(R.id.rooms_gametype_maggins);
		gameTypeMaggins.setTypeface(DominoActivity.FONT_GEORGIA);
		gameTypeMaggins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The muggins tab switches only when settings allow it. A positive lite date also
				// shows the buy dialog with the remaining time, but the tab still switches.
				// Otherwise only the buy dialog appears and the tab stays as it was.
				if (settingsManager.canPlayMugginsOnline()) {
					if (settingsManager.getLiteDate() > 0) {
						String message = String.format(StringsFromResource.BUY_FULL_MESSAGE_LITE,
								DateUtils.formatDataDiffs(settingsManager.getLiteDate()));
						activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.BUY_FULL_VERSION, StringsFromResource.TITLE_INFO,
								message);
					}
					gameTypeMaggins.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
					gameTypeDraw.setBackgroundResource(R.drawable.newgame_menu_l_normal);

					selectedGameType = GameController.GAME_MUGGINS;
					sendDataToServer(ConstantsAPI.ACTION_ROOM_GET_ROOMS);
				}else
				{
					activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.BUY_FULL_VERSION, StringsFromResource.TITLE_INFO,
							StringsFromResource.BUY_FULL_MESSAGE_LITE_OVER);
				}
			}
		});

		// The lobby opens on the draw tab, so the first room request below asks for GAME_DRAW
		// rooms.
		selectedGameType = GameController.GAME_DRAW;
		gameTypeDraw.setBackgroundResource(R.drawable.newgame_menu_l_pressed);

		listView = activity.findViewById(R.id.rooms_room_list);
		// The adapter must exist before the request, because the ACTION_ROOM_GET_ROOMS reply
		// clears and refills it.
		setAdapter();
		sendDataToServer(ConstantsAPI.ACTION_ROOM_GET_ROOMS);
		((TextView) activity.findViewById(R.id.rooms_room_name)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) activity.findViewById(R.id.rooms_host_name)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) activity.findViewById(R.id.rooms_player_number)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) activity.findViewById(R.id.rooms_time_out)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) activity.findViewById(R.id.rooms_max_score)).setTypeface(DominoActivity.FONT_GEORGIA);
		onlineStatistics = activity.findViewById(R.id.rooms_online_info);
		onlineStatistics.setTypeface(DominoActivity.FONT_GEORGIA);
		return this;
	}

	@Override
	public void onProgressDialogCancel() {
		// Cancelling the progress dialog while a room is selected asks the server to exit that
		// room.
		if (model.getSelectedRoom() != null) {
			sendDataToServer(ConstantsAPI.ACTION_ROOM_EXIT);
		}
	}

	/**
	 * Builds the create-room dialog from a name field and four button groups: game type, players,
	 * turn time and max score. In each group the disabled button marks the current choice. OK
	 * turns the choices into a Room, stores it as the selected room and sends ACTION_ROOM_CREATE.
	 */
	public void showCreateRoomDialog() {

		View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.create_room_dialog, null);

		final EditText roomName = view.findViewById(R.id.room_name);
		final Button okBtn = view.findViewById(R.id.create_ok_btn);
		okBtn.setTypeface(DominoActivity.FONT_GEORGIA);
		// OK starts disabled, and only the name watcher enables it once the text passes the length
		// and pattern checks.
		okBtn.setEnabled(false);
		Button cancelBtn = view.findViewById(R.id.create_cancel_btn);
		cancelBtn.setTypeface(DominoActivity.FONT_GEORGIA);

		dialog = new Dialog(activity, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		((TextView) dialog.findViewById(R.id.room_name_tv)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) dialog.findViewById(R.id.create_room_game_type_text)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) dialog.findViewById(R.id.players_count_tv)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) dialog.findViewById(R.id.time_out_tv)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) dialog.findViewById(R.id.max_score_tv)).setTypeface(DominoActivity.FONT_GEORGIA);
		((TextView) dialog.findViewById(R.id.create_room_title)).setTypeface(DominoActivity.FONT_GEORGIA);

		// Group order matters, because a button's index picks its label and, for game type, the
		// value sent.
		final ArrayList<Button> gameTypeBtns = new ArrayList<Button>();
		gameTypeBtns.add(dialog.findViewById(R.id.game_type_block_button));
		gameTypeBtns.add(dialog.findViewById(R.id.game_type_muggins_button));

		final ArrayList<Button> totalPlayersBtns = new ArrayList<Button>();
		totalPlayersBtns.add(dialog.findViewById(R.id.player_nr_btn2));
		totalPlayersBtns.add(dialog.findViewById(R.id.player_nr_btn3));
		totalPlayersBtns.add(dialog.findViewById(R.id.player_nr_btn4));

		final ArrayList<Button> timeOutBtns = new ArrayList<Button>();
		timeOutBtns.add(dialog.findViewById(R.id.time_out_button20));
		timeOutBtns.add(dialog.findViewById(R.id.time_out_button30));
		timeOutBtns.add(dialog.findViewById(R.id.time_out_button45));
		timeOutBtns.add(dialog.findViewById(R.id.time_out_button60));

		final ArrayList<Button> maxScoreBtns = new ArrayList<Button>();
		maxScoreBtns.add(dialog.findViewById(R.id.max_score50));
		maxScoreBtns.add(dialog.findViewById(R.id.max_score100));
		maxScoreBtns.add(dialog.findViewById(R.id.max_score150));
		maxScoreBtns.add(dialog.findViewById(R.id.max_score200));
		maxScoreBtns.add(dialog.findViewById(R.id.max_score250));

		if(selectedGameType == GameController.GAME_DRAW)
			gameTypeBtns.get(0).setEnabled(false);
		else
		{
			if (settingsManager.canPlayMugginsOnline()) 
				gameTypeBtns.get(1).setEnabled(false);
			else 
				gameTypeBtns.get(0).setEnabled(false);
		}
		gameTypeBtns.get(0).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
		// The first entry of the player, time and score groups starts as the selected one.
		totalPlayersBtns.get(0).setEnabled(false);
		totalPlayersBtns.get(0).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
		timeOutBtns.get(0).setEnabled(false);
		timeOutBtns.get(0).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
		maxScoreBtns.get(0).setEnabled(false);
		maxScoreBtns.get(0).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);

		// Button i is labelled with entry i of the resource array, so each array needs at least as
		// many entries as its group has buttons, or getItem throws.
		final ArrayAdapter<CharSequence> gameTypeAdapter = ArrayAdapter.createFromResource(activity,
				R.array.game_types, R.layout.spinner_text_view);

		for (int index = 0; index < gameTypeBtns.size(); index++) {
			final Button bt = gameTypeBtns.get(index);
			String name = gameTypeAdapter.getItem(index).toString();
			bt.setText(name);
			bt.setTypeface(DominoActivity.FONT_GEORGIA);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A muggins pick is refused when muggins is not allowed online, and the
					// current selection stays unchanged.
					if (v.getId() == R.id.game_type_muggins_button && !settingsManager.canPlayMugginsOnline()) {
						activity.showAlertDialog(ConstantsAPI.DIALOG_TYPE.BUY_FULL_VERSION, StringsFromResource.TITLE_INFO,
								StringsFromResource.BUY_FULL_MESSAGE_LITE_OVER);
					}else 
					{
						// Works like a radio group: the clicked button is disabled and coloured as
						// selected, and every other button in the group is enabled again.
						for (Button button : gameTypeBtns) {
							if (button.getId() == bt.getId()) {
								button.setEnabled(false);
								button.setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
							} else {
								button.setEnabled(true);
								button.setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
							}
						}
					}
				}
			});

		}

		// The dialog's game type follows the lobby tab. Draw selects the block button at index 0,
		// and otherwise the muggins button at index 1 is selected.
		if(selectedGameType == GameController.GAME_DRAW)
		{
			gameTypeBtns.get(0).setEnabled(false);
			gameTypeBtns.get(0).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
			gameTypeBtns.get(1).setEnabled(true);
			gameTypeBtns.get(1).setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
		}else
		{
			gameTypeBtns.get(1).setEnabled(false);
			gameTypeBtns.get(1).setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
			gameTypeBtns.get(0).setEnabled(true);
			gameTypeBtns.get(0).setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
		}

		// These labels are parsed with Byte.valueOf on OK, so the entries must be integers in byte
		// range.
		final ArrayAdapter<CharSequence> playersAdapter = ArrayAdapter.createFromResource(activity, R.array.room_players,
				R.layout.spinner_text_view);
		for (int index = 0; index < totalPlayersBtns.size(); index++) {
			final Button bt = totalPlayersBtns.get(index);
			String name = playersAdapter.getItem(index).toString();
			bt.setText(name);
			bt.setTypeface(DominoActivity.FONT_GEORGIA);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Button button : totalPlayersBtns) {
						if (button.getId() == bt.getId()) {
							button.setEnabled(false);
							button.setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
						} else {
							button.setEnabled(true);
							button.setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
						}
					}
				}
			});

		}

		// These labels are parsed with Integer.valueOf on OK, so the entries must be plain
		// integers.
		final ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(activity, R.array.room_time,
				R.layout.spinner_text_view);
		for (int index = 0; index < timeOutBtns.size(); index++) {
			final Button bt = timeOutBtns.get(index);
			String name = timeAdapter.getItem(index).toString();
			bt.setText(name);
			bt.setTypeface(DominoActivity.FONT_GEORGIA);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Button button : timeOutBtns) {
						if (button.getId() == bt.getId()) {
							button.setEnabled(false);
							button.setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
						} else {
							button.setEnabled(true);
							button.setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
						}
					}
				}
			});

		}

		// These labels are also parsed with Integer.valueOf on OK.
		final ArrayAdapter<CharSequence> maxscoreAdapter = ArrayAdapter.createFromResource(activity, R.array.room_max_score,
				R.layout.spinner_text_view);
		for (int index = 0; index < maxScoreBtns.size(); index++) {
			final Button bt = maxScoreBtns.get(index);
			String name = maxscoreAdapter.getItem(index).toString();
			bt.setText(name);
			bt.setTypeface(DominoActivity.FONT_GEORGIA);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (Button button : maxScoreBtns) {
						if (button.getId() == bt.getId()) {
							button.setEnabled(false);
							button.setTextColor(DominoActivity.COLOR_SELECTED_TEXT);
						} else {
							button.setEnabled(true);
							button.setTextColor(DominoActivity.COLOR_NOT_SELECTED_TEXT);
						}
					}
				}
			});

		}

		roomName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs only while the length is 2 to 4. It toggles OK by the pattern and leaves
				// error messages to afterTextChanged.
				int count2 = s.length();
				if (count2 >= 2 && count2 <= 4) {
					// The pattern accepts a letter of either case followed by 1 to 5 lowercase
					// letters, digits or underscores. With the length limit of 2 to 4, only 1 to 3
					// characters can follow. "Ab1" passes, "AB1" fails on the uppercase second
					// character, and "1ab" fails on the leading digit.
					if (s.toString().matches("(([a-zA-Z])([a-z0-9_]{1,5}))")) {
						okBtn.setEnabled(true);
						// the field matches!
						roomName.setError(null);
					} else {
						okBtn.setEnabled(false);
						// the field doesnt match
						roomName.setError(null);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				// Length is checked before the pattern, so "a" reports too short and "abcde"
				// reports too long rather than a mismatch.
				if (count < 2 || count > 4) {
					okBtn.setEnabled(false);
					if (count > 4)
						roomName.setError(StringsFromResource.ERROR_MESSAGE_ROOM_NAME_TO_LONG);
					else if (count < 2)
						roomName.setError(StringsFromResource.ERROR_MESSAGE_ROOM_NAME_TO_SHORT);
				} else {
					if (s.toString().matches("(([a-zA-Z])([a-z0-9_]{1,5}))")) {
						okBtn.setEnabled(true);
						// the field matches!
						roomName.setError(null);
					} else if (!s.toString().matches("(([a-zA-Z])([a-z0-9_]{1,5}))")) {
						okBtn.setEnabled(false);
						// the field doesnt match
						roomName.setError(StringsFromResource.ERROR_MESSAGE_ROOM_NAME_NOT_MATCH);
					}
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click repeats the same length and pattern checks, but uses the
				// ERROR_MESSAGE_NAME_* texts.
				String s = roomName.getText().toString();
				int count = s.length();
				if (count < 2 || count > 4) {
					okBtn.setEnabled(false);
					if (count > 4)
						roomName.setError(StringsFromResource.ERROR_MESSAGE_NAME_TO_LONG);
					else if (count < 2)
						roomName.setError(StringsFromResource.ERROR_MESSAGE_NAME_TO_SHORT);
				} else {
					if (s.toString().matches("(([a-zA-Z])([a-z0-9_]{1,5}))")) {
						// The dialog closes before the choices are read and the request is sent.
						dialog.dismiss();

						byte playerNumber = 0;
						int gameType = 0, timeOut = 0, maxscore = 0;

						// the selected option of each group is the disabled button
						for (int a = 0; a < gameTypeBtns.size(); a++) {
							Button button = gameTypeBtns.get(a);
							if (!button.isEnabled()) {
								// gameType is the index plus 2, so the block button gives 2 and
								// the muggins button gives 3. It stays 0 if no button in the group
								// is disabled.
								gameType = a + 2;
								break;
							}
						}

						for (int a = 0; a < totalPlayersBtns.size(); a++) {
							Button button = totalPlayersBtns.get(a);
							if (!button.isEnabled()) {
								// The selected button's label becomes the player count, so a label
								// "3" gives 3.
								playerNumber = Byte.valueOf(button.getText().toString());
								break;
							}
						}

						for (int a = 0; a < timeOutBtns.size(); a++) {
							Button button = timeOutBtns.get(a);
							if (!button.isEnabled()) {
								timeOut = Integer.valueOf(button.getText().toString());
								break;
							}
						}

						for (int a = 0; a < maxScoreBtns.size(); a++) {
							Button button = maxScoreBtns.get(a);
							if (!button.isEnabled()) {
								log.d("sc:" + button.getText());
								maxscore = Integer.valueOf(button.getText().toString());
								break;
							}
						}

						// The id starts as 0 and is replaced by the server's "rd" in the
						// ACTION_ROOM_CREATE reply. Argument order is id, name, players, turn
						// time, max score, game type.
						Room r = new Room(0, s, playerNumber, timeOut, maxscore, gameType);

						// Must be set before sending, because sendDataToServer reads the room from
						// the model.
						model.setSelectedRoom(r);
						sendDataToServer(ConstantsAPI.ACTION_ROOM_CREATE);
						roomName.setError(null);
					} else if (!s.toString().matches("(([a-zA-Z])([a-z0-9_]{1,5}))")) {
						// the field doesnt match
						roomName.setError(StringsFromResource.ERROR_MESSAGE_NAME_NOT_MATCH);
						okBtn.setEnabled(false);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The dialog is shown only while the activity is not finishing, and the keyboard is forced
		// visible for the name field.
		if (!activity.isFinishing()) {
			dialog.show();
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Installs a new empty RoomAdapter, which only the ACTION_ROOM_GET_ROOMS reply fills. Tapping
	 * a row makes that room the selected one and sends ACTION_ROOM_JOIN. The reply is handled in
	 * onReceiveData.
	 */
	public void setAdapter() {
		roomAdapter = null;
		ArrayList<Room> list = new ArrayList<Room>();
		roomAdapter = new RoomAdapter(activity, R.layout.row, list);
		listView.setAdapter(roomAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Room room = (Room) parent.getAdapter().getItem(position);

				// A null item sends nothing.
				if (room != null) {
					activity.trackEvent("other", "multi.join");
					model.setSelectedRoom(room);
					sendDataToServer(ConstantsAPI.ACTION_ROOM_JOIN);
				}
			}
		});

		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Gives the focused row a borderless background drawable.
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.no_border_lyout));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Splits a frame into header and payload and acts on the action code in byte 1, the same
	 * position getSystemBytes writes it to.
	 */
	@Override
	public boolean onReceiveData(byte[] b) {

		// A frame shorter than 5 bytes gives a negative array size. The exception is caught below,
		// and the method returns false.
		try {

			// the first 5 bytes are the header, the rest is the payload
			byte[] data = new byte[b.length - 5];
			System.arraycopy(b, 5, data, 0, data.length);

			byte[] header = new byte[5];
			System.arraycopy(b, 0, header, 0, header.length);
			// The payload is decoded with the platform default charset and parsed as JSON text by
			// most branches.
			String serverData = new String(data);

			log.d(">>RM " + Utils.getInstance().debugReceiveData(b));

			// Returning true marks the frame as handled by this module. ACTION_GAME_RESTORE_STATE
			// and any unknown code return false.
			switch (header[1]) {
			// The answer to ACTION_GET_NAME (no stored user) is left to the profile screen, which
			// asks again.
			case ConstantsAPI.ACTION_ROOM_PLAYER_JOIN_ROOM_REQUEST:
			// A join-room request from the server is handled like the name reply: both switch to
			// the profile screen.
			case ConstantsAPI.ACTION_GET_NAME:
				activity.getManagerNIO().setModule(new ProfileModule(activity));
				return true;
			// These codes are consumed here with no effect on the lobby.
			case ConstantsAPI.ACTION_USER_INFO:
			case ConstantsAPI.ACTION_GAME_PLAYER_EXIT_ROOM:
			case Constants.PROFILE_GET_FRIENDS:
			case Constants.ACTION_FRIEND_CHANGE_STATUS:
			case ConstantsAPI.ACTION_GAME_GAMEOVER:
				return true;
			case ConstantsAPI.ACTION_ERROR: {
				// Closes the pending progress dialog and shows the server text under "er", if
				// present, as a toast.
				activity.dismissProgressDialog();
				JSONObject json = new JSONObject(serverData);
				if (json.has("er")) {
					Toast.makeText(activity,
							json.getString("er"),
							Toast.LENGTH_LONG).show();
				}

				// STATUS_ERROR_NOT_LOGINED clears the online session and sends the user back to the
				// profile screen.
				if (json.has("st") && json.getInt("st") == Constants.STATUS_ERROR_NOT_LOGINED) {
					model.clearOnlineData();
					activity.getManagerNIO().setModule(new ProfileModule(activity));
				}
				return true;
			}
			case ConstantsAPI.ACTION_ROOM_GET_ROOMS: { // get rooms
				// Re-enables the buttons that onPostExecute disabled when the request went out.
				createRoomBtn.setEnabled(true);
				refreshBtn.setEnabled(true);
				JSONObject json = new JSONObject(serverData);
				JSONArray array = json.getJSONArray("ro");

				// The clear runs at once, but each add is posted to the UI thread. Rows therefore
				// appear after this handler returns, in the order of the "ro" array.
				roomAdapter.clear();
				int length = array.length();
				for (int index = 0; index < length; index++) {
					JSONObject object = array.getJSONObject(index);
					final Room room = new Room(object);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							roomAdapter.add(room);
						}
					});
				}

				// For "po" 12 and "pc" 40, the label reads ROOMS_ONLINE_INFO followed by "12/40".
				onlineStatistics.setTextColor(Color.GREEN);
				onlineStatistics.setText(StringsFromResource.ROOMS_ONLINE_INFO
						+ String.valueOf(json.getInt("po") + "/" + String.valueOf(json.getInt("pc"))));
				return true;
			}
			case ConstantsAPI.ACTION_ROOM_CREATE: { // create room response
				JSONObject json = new JSONObject(serverData);
				// On STATUS_OK, the server id "rd" is written into the selected room, the room is
				// listed, the waiting dialog is shown, the online flag is set and GameModule takes
				// over. Any other status clears the selection.
				if (json.getInt("st") == Constants.STATUS_OK) {
					model.getSelectedRoom().setId(json.getInt("rd"));
					roomAdapter.add(model.getSelectedRoom());
					activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
					model.setOnline(true);
					activity.getManagerNIO().setModule(new GameModule(activity));
				} else {
					Utils.logW(getClass(), "ACTION_ROOM_CREATE - model.setSelectedRoom(null)");
					model.setSelectedRoom(null);
				}
				return true;
			}
			case ConstantsAPI.ACTION_ROOM_JOIN: { // join room response
				JSONObject json = new JSONObject(serverData);
				// On STATUS_OK, the room from "rr" replaces the tapped one and GameModule takes
				// over. Otherwise the selection is cleared and an unavailable-room toast is shown.
				if (json.getInt("st") == Constants.STATUS_OK) {
					JSONObject roomObject = json.getJSONObject("rr");
					Room r = new Room(roomObject);
					model.setSelectedRoom(r);
					activity.getManagerNIO().setModule(new GameModule(activity));
				} else {
					Utils.logW(getClass(), "ACTION_ROOM_JOIN - model.setSelectedRoom(null)");
					model.setSelectedRoom(null);
					Toast.makeText(activity, StringsFromResource.ALERT_MESSAGE_ROOM_UNAVAILABLE,
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case ConstantsAPI.ACTION_ROOM_EXIT: { // quit room response
				JSONObject json = new JSONObject(serverData);
				// On STATUS_OK, the room is removed from the list if one is still selected, the
				// selection is cleared and the create button text is reset.
				if (json.getInt("st") == Constants.STATUS_OK) {
					if (model.getSelectedRoom() != null) {
						roomAdapter.remove(model.getSelectedRoom());
						model.setSelectedRoom(null);
					}

					createRoomBtn.setText(StringsFromResource.MENU_CREATE_ROOM_BUTTON);

				}
				return true;
			}
			case Constants.ACTION_LOGIN:
			{
				JSONObject json = new JSONObject(serverData);
				// On STATUS_OK, the user from the reply is stored in the model and saved in
				// settings. Any other status is ignored.
				if(json.getInt("st") == Constants.STATUS_OK)
				{
					User user = new User(json.getJSONObject("user"));
					model.setUser(user);
					settingsManager.saveUser(model.getUser());
				}
				return true;
			}
			case ConstantsAPI.ACTION_GAME_RESTORE_STATE:
			{
				log.d("redirect to GameView");
				// Marks the session online with the draw game type and switches to GameModule.
				model.setOnline(true);
				model.setGameType(GameController.GAME_DRAW);
				
				activity.getManagerNIO().setModule(new GameModule(activity));
				return false;
			}
			default:
				return false;
			}
		} catch (Exception e) {
			// Any exception from parsing or handling is logged, and the frame is reported as
			// unhandled.
			e.printStackTrace();
			Utils.logE(getClass(), e, "RoomMadule.receiveData()");
		}

		return false;
	}

	/**
	 * Chooses the first request after connecting. With no stored user it asks the server for a
	 * name. A user without email or password goes to the profile screen. Otherwise it logs in.
	 */
	public void startReceiveData() {
		log.d("startReceiveData");
		User user = settingsManager.getUser();
		if (user == null) {

			sendDataToServer(ConstantsAPI.ACTION_GET_NAME);
			return;
		}

		// With a blank email or password no login is sent.
		if (StringUtils.isBlank(user.getEmail()) || StringUtils.isBlank(user.getPasw())) {
			activity.getManagerNIO().setModule(new ProfileModule(activity));
			return;
		}

		// The user goes into the model first, because the login body reads model.getUser().
		model.setUser(user);
		sendDataToServer(Constants.ACTION_LOGIN);
	}

	/**
	 * Drops the adapter and list view, closes the progress dialog, and dismisses the create dialog
	 * only while the activity is not finishing.
	 */
	@Override
	public void onStop() {
		log.d("RoomModule.onStop");
		activity.dismissProgressDialog();
		roomAdapter = null;
		listView = null;

		if (dialog != null && dialog.isShowing()) {
			if (!activity.isFinishing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Builds the 5-byte header for the action and queues it, with a JSON body for name, login,
	 * create, join and exit. Any other action sends nothing. Exceptions are logged, and nothing
	 * more is queued for that call.
	 */
	@Override
	public void sendDataToServer(final byte action) {
		try {
			byte[] b = null;
			switch (action) {
			case ConstantsAPI.ACTION_USER_INFO: {
				b = getSystemBytes(action);
				serverModel.addMessage(b);
				break;
			}
			case ConstantsAPI.ACTION_GET_NAME: {
				JSONObject json = new JSONObject();
				// The body carries the device id under "id".
				json.put("id", ConstantsAPI.DEVICE_ID);
				serverModel.addMessage(getSystemBytes(action), json.toString());
				break;
			}
			case Constants.ACTION_LOGIN: {
				JSONObject json = new JSONObject();
				json.put("user", model.getUser().toJSON());
				b = getSystemBytes(action);
				serverModel.addMessage(b, json.toString());
				break;
			}
			case ConstantsAPI.ACTION_ROOM_GET_ROOMS: {
				b = getSystemBytes(action);
				// Byte 2 carries the current tab's game type.
				b[2] = selectedGameType;
				serverModel.addMessage(b);
				break;
			}
			case ConstantsAPI.ACTION_ROOM_CREATE: {
				JSONObject json = new JSONObject();
				json.put("na", model.getSelectedRoom().getName());
				json.put("gt", model.getSelectedRoom().getGameType());
				json.put("ms", model.getSelectedRoom().getMaxScore());

				b = getSystemBytes(action);
				// Room size and turn time travel in header bytes 2 and 3, while name, game type
				// and max score go in the JSON. The byte cast keeps only the low 8 bits, so turn
				// times above 127 would not arrive intact.
				b[2] = model.getSelectedRoom().getRoomSize();
				b[3] = (byte) model.getSelectedRoom().getTurnTime();
				serverModel.addMessage(b, json.toString());
				break;
			}
			case ConstantsAPI.ACTION_ROOM_JOIN: {
				// A join is sent only when a room is selected, and otherwise it is logged and
				// skipped.
				if (model.getSelectedRoom() != null) {

					JSONObject json = new JSONObject();
					json.put("rd", model.getSelectedRoom().getId());
					b = getSystemBytes(action);
					serverModel.addMessage(b, json.toString());
				} else
					Utils.logW(getClass(), "selectedRoom == null");
				break;
			}
			case ConstantsAPI.ACTION_ROOM_EXIT: {
				JSONObject json = new JSONObject();
				// The exit body carries the selected room's id under "rd".
				json.put("rd", model.getSelectedRoom().getId());
				b = getSystemBytes(action);
				serverModel.addMessage(b, json.toString());
				break;
			}

			}
		} catch (Exception e) {
			Utils.logE(getClass(), e, "sendDataToServer(" + action + ")");
		}
	}

	/**
	 * Adopts the new server model, closes open dialogs and starts the login flow through
	 * startReceiveData.
	 */
	@Override
	public void connected(ServerDataModel sdm) {
		this.serverModel = sdm;
		log.d("RM connected");
		activity.dismissProgressDialog();
		activity.dismissAlertDialog();
		startReceiveData();
	}

	@Override
	public boolean isOnline() {
		return model.isOnline();
	}

	/**
	 * Byte 0 is 3 and byte 1 is the action. Bytes 2 to 4 stay zero unless a caller fills them, as
	 * the room list and create requests do.
	 */
	@Override
	public byte[] getSystemBytes(byte action) {

		byte[] b = new byte[5];
		b[0] = 3;
		b[1] = action;
		return b;
	}

	/**
	 * Disables create and refresh until the next ACTION_ROOM_GET_ROOMS reply enables them again.
	 */
	@Override
	public void onPostExecute(Integer result) {
		createRoomBtn.setEnabled(false);
		refreshBtn.setEnabled(false);
	}

	@Override
	public void onRequestStart(byte type) {
		log.d("onRequestStart " + type);
		// Only a refresh (ACTION_ROOM_GET_ROOMS) shows the fetching-rooms dialog. Every other request shows the
		// waiting dialog.
		if (type != ConstantsAPI.ACTION_ROOM_GET_ROOMS) {
			activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.WAITING);
		} else {
			activity.showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.FETCHING_ROOMS);
		}
	}

	/**
	 * Closes whichever progress dialog onRequestStart opened.
	 */
	@Override
	public void onRequestFinish(byte type) {
		log.d("onRequestFinish " + type);
		activity.dismissProgressDialog();
	}

	@Override
	public String toString() {
		return "RoomModule";
	}


}
