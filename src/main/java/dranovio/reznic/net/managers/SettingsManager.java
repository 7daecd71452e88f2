/*
 * Persists the game's settings, statistics, signed-in user, trial deadline and the whole board
 * between runs, through the prefs store inherited from SettingsManagerAPI under the name
 * "dominoonline". Most setters write one key and commit at once, and the counters read the stored
 * value, add to it and write it back. saveBoard turns the board into one JSON string and readBoard
 * rebuilds it with the same short keys, so the two must change together. The first instance built
 * becomes the shared one returned by getInstance.
 */
package dranovio.reznic.net.managers;

import android.content.Context;

import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.Utils;

import framework.reznic.net.manager.SettingsManagerAPI;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.reznic.net.StringUtils;

public class SettingsManager extends SettingsManagerAPI {
	public static final String PREFS_BOARD = "dominoPREFS_BOARD";
	public static final String PREFS_SOUND = "dominoPREFS_SOUND";
	public static final String PREFS_USER_NAME = "dominoPREFS_USER_NAME";
	public static final String PREFS_CLICK_TIME = "dominoPREFS_CLICK_TIME";
	public static final String PREFS_MAX_SCORE = "dominoPREFS_MAX_SCORE";	
	public static final String PREFS_RESTORED = "domino.reznic.net.PREFS_RESTORED";
	public static final String PREFS_WINS = "domino.reznic.net.PREFS_WINS";	
	public static final String PREFS_USER = "dominoUSER";
	public static final String PREFS_LOSE = "dominoPREFS_LOSE";	
	public static final String PREFS_AUTO_DRAW = "dominoPREFS_AUTO_DROP";
	public static final String PREFS_SCORE = "dominoPREFS_SCORE";
	public static final String PREFS_HIGH_MOVES = "dominoPREFS_HIGH_MOVES";
	public static final String PREFS_LITE_AVAILABLE_TIME = PREFS_NAME + "PREFS_FULL_VERSION";
	public static final String PREFS_INT_FOR_RATE = PREFS_NAME + "PREFS_INT_FOR_RATE";
	/**
	 * Set only by the first constructor call, so later instances are not shared, and getInstance
	 * returns null until one is built.
	 */
	private static SettingsManager instance;
	
	public SettingsManager(Context context) {
		super(context, "dominoonline", 0);
		if (instance == null) {
			instance = this;
		}
	}
	
	public static SettingsManager getInstance() {
		return instance;
	}
	
	private void setIntForRate(int score) {
		prefs.edit().putInt(PREFS_INT_FOR_RATE, score).commit();		
	}
	/**
	 * Read-modify-write: with nothing stored, the default 1 is read, so the first call stores 2.
	 */
	public void incIntForRate() {
		setIntForRate(getIntForRate() + 1);		
	}
	
	public int getIntForRate() {	
		return prefs.getInt(PREFS_INT_FOR_RATE, 1);
	}
	
	public synchronized void setMaxScore(int score) {
		prefs.edit().putInt(PREFS_MAX_SCORE, score).commit();		
	}
	
	public int getMaxScore() {	
		return prefs.getInt(PREFS_MAX_SCORE, 100);
	}	
	
	public synchronized void setWins(int wins) {
		prefs.edit().putInt(PREFS_WINS, wins).commit();
	}
	
	/**
	 * Adds the given amount rather than one. It is synchronized so two callers cannot both read
	 * the same old total, and the nested setWins call reenters the same lock.
	 */
	public synchronized void incWins(int wins) {
		setWins(getWins() + wins);
	}
	
	public int getWins() {	
		return prefs.getInt(PREFS_WINS, 0);
	}	
	
	public synchronized void setLose(int lose) {
		prefs.edit().putInt(PREFS_LOSE, lose).commit();
	}
	public synchronized void incLose(int lose) {
		setLose(getLose() + lose);
	}
	
	public int getLose() {	
		return prefs.getInt(PREFS_LOSE, 0);
	}
	
	/**
	 * Both the key and the value carry the user type: for type 2 and score 150, the key is
	 * dominoPREFS_SCORE2 and the value is the string 2-150.
	 */
	public void setScore(int userType, long score) {
		prefs.edit().putString(PREFS_SCORE + userType, userType + "-" + score).commit();
	}
	
	public boolean getHighMoves() {	
		return prefs.getBoolean(PREFS_HIGH_MOVES, false);
	}
	
	public synchronized void setHighMoves(boolean b) {
		prefs.edit().putBoolean(PREFS_HIGH_MOVES, b).commit();
	}
	
	public String getUserName() {	
		return prefs.getString(PREFS_USER_NAME, "you");
	}	
	
	public void setUserName(String name) {
		prefs.edit().putString(PREFS_USER_NAME, name).commit();
	}
	
	public boolean getAutoDraw() {	
		return prefs.getBoolean(PREFS_AUTO_DRAW, false);
	}
	
	public void setAutoDraw(boolean b) {
		prefs.edit().putBoolean(PREFS_AUTO_DRAW, b).commit();
	}
	
	/**
	 * Builds a two-field user object with keys id and na, with the values put as given.
	 */
	public JSONObject getJSONFromUser(String id, String name) throws JSONException {
	JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("na", name);
		
		return jsonObject;
	}
		
	/**
	 * Writes the board lists as arrays, the five single dominoes only when they are non-null, and
	 * the four counters and the game type as plain values. Any exception, such as a failing domino
	 * serialization, is logged and marks the restore state NONE instead of GAME_VIEW, and nothing
	 * is written because the string is stored only after the whole JSON is built.
	 */
	public synchronized void saveBoard(Board board) {
			
		Utils.logI(getClass(), "--write board--\n" + board.toString());
			
		try {
			JSONObject jsonObject;
			JSONArray boardJSON = new JSONArray();
			JSONArray playersJSON = new JSONArray();
			JSONArray dBoardUp = new JSONArray();				
			JSONArray dBoardDown = new JSONArray();		
			JSONArray dRecycle = new JSONArray();			

			for (Domino domino : board.getBoard()) {
				jsonObject = domino.getJSON();
				boardJSON.put(jsonObject);
			}
			for (Map.Entry<Integer, Player> entry : board.getPlayers().entrySet()) {
				jsonObject = entry.getValue().getJSONObject();
				playersJSON.put(jsonObject);
			}
			for (Domino domino : board.getBoardUp()) {
				jsonObject = domino.getJSON();
				dBoardUp.put(jsonObject);
			}
			for (Domino domino : board.getBoardDown()) {
				jsonObject = domino.getJSON();
				dBoardDown.put(jsonObject);
			}
			for (Domino domino : board.getRecycle()) {
				jsonObject = domino.getJSON();
				dRecycle.put(jsonObject);
			}			

			JSONObject json = new JSONObject();  
			json.put("br", boardJSON);     		
			json.put("pl", playersJSON);
			json.put("boardUP", dBoardUp);
			json.put("boardDOWN", dBoardDown);
			json.put("recycle", dRecycle);
			if (board.getFirst() != null) {				
				json.put("first", board.getFirst().getJSON());
			}		
			if (board.getDominoN1() != null) {
				json.put("dn1", board.getDominoN1().getJSON());
			}		
			if (board.getDominoN2() != null) {				
				json.put("dn2", board.getDominoN2().getJSON());
			}
			if (board.getDominoUp() != null) {				
				json.put("dnup", board.getDominoUp().getJSON());
			}
			if (board.getDominoDown() != null) {				
				json.put("dndown", board.getDominoDown().getJSON());
			}			
			
			json.put("nn1", board.getN1());
			json.put("nn2", board.getN2());
			json.put("nndown", board.getnDown());
			json.put("nnup", board.getnUp());
			json.put("gt", board.getGameType());
				
			prefs.edit().putString(PREFS_BOARD, json.toString()).commit();	      
			setRestoredState(RestoreState.GAME_VIEW);
		} catch (Exception e) {
			Utils.logE(getClass(), e);
			setRestoredState(RestoreState.NONE);
		}		
	}
		
	/**
	 * Adds to the given board rather than replacing it, so anything already in its players or main
	 * domino list stays and the saved entries are appended. The keys pl, br and gt are required
	 * and throw when absent. The other keys are optional and leave the board's current values
	 * alone when missing. A missing saved string throws NullPointerException, which callers see
	 * like any other parse failure.
	 */
	public synchronized void readBoard(Board board) throws Exception	{
		String data = prefs.getString(PREFS_BOARD, null);
		if (data == null) {
			Utils.logW(getClass(), "readBoard", "data == null");
			throw new NullPointerException("data is null");
		}
		JSONObject json = new JSONObject(data);

		JSONArray playersJSON = json.getJSONArray("pl");
		int len = playersJSON.length();
		Player player;
		JSONObject jsonObject;
		for (int i = 0; i < len; i++) {
			jsonObject = playersJSON.getJSONObject(i);
			player = new Player(jsonObject);
			board.addPlayer(player);
		}

		JSONArray boardJSON = json.getJSONArray("br");
		Domino domino;
		len = boardJSON.length();

		for (int i = 0; i < len; i++) {
			jsonObject = boardJSON.getJSONObject(i);
			domino = Domino.parceJSON(jsonObject);
			board.getBoard().add(domino);
		}	 
		
		// The side lists are built as fresh CopyOnWriteArrayList objects and handed over whole,
		// unlike the main list, which is filled in place.
		if (json.has("boardUP")) {			
			JSONArray data2 = json.getJSONArray("boardUP");
			CopyOnWriteArrayList<Domino> boardUp = new CopyOnWriteArrayList<Domino>();
			len = data2.length();

			for (int i = 0; i < len; i++) {
				boardUp.add(Domino.parceJSON(data2.getJSONObject(i)));
			}
			board.setBoardUp(boardUp);
		}
		if (json.has("boardDOWN")) {
			JSONArray data2 = json.getJSONArray("boardDOWN");
			CopyOnWriteArrayList<Domino> boardDown = new CopyOnWriteArrayList<Domino>();
			len = data2.length();

			for (int i = 0; i < len; i++) {
				boardDown.add(Domino.parceJSON(data2.getJSONObject(i)));
			}
			board.setBoardDown(boardDown);
		}
		if (json.has("recycle")) {
			JSONArray data2 = json.getJSONArray("recycle");
			CopyOnWriteArrayList<Domino> recycle = new CopyOnWriteArrayList<Domino>();
			len = data2.length();

			for (int i = 0; i < len; i++) {
				recycle.add(Domino.parceJSON(data2.getJSONObject(i)));
			}
			board.setRecycle(recycle);
		}

		if (json.has("first")) {
			board.setFirst(Domino.parceJSON(json.getJSONObject("first")));
		}	

		if (json.has("dn1")) {
			board.setDominoN1(Domino.parceJSON(json.getJSONObject("dn1")));
		}
		if (json.has("dn2")) {
			board.setDominoN2(Domino.parceJSON(json.getJSONObject("dn2")));
		}
		if (json.has("dnup")) {
			board.setDominoUp(Domino.parceJSON(json.getJSONObject("dnup")));
		}
		if (json.has("dndown")) {
			board.setDominoDown(Domino.parceJSON(json.getJSONObject("dndown")));
		}

		if (json.has("nn1")) {
			board.setN1(json.getInt("nn1"));
		}
		if (json.has("nn2")) {
			board.setN2(json.getInt("nn2"));
		}
		if (json.has("nndown")) {
			board.setnDown(json.getInt("nndown"));
		}
		if (json.has("nnup")) {
			board.setnUp(json.getInt("nnup"));
		}
		board.setGameType(json.getInt("gt"));		
	}
	/**
	 * Returns the milliseconds left in the trial: the stored deadline minus now. This is negative
	 * once the deadline has passed, and -1 in the full version. With no deadline stored, the
	 * default 0 gives roughly minus the current epoch time.
	 */
	public long getLiteDate() {
		if (Constants.FULL_VERSION) {
			return -1;
		}
		
		long date = prefs.getLong(PREFS_LITE_AVAILABLE_TIME, 0);		
		
		long retVal = date - System.currentTimeMillis();		
		Utils.logI(getClass(), "getLiteDate == " + retVal);
		return retVal;
	}
	
	/**
	 * Sets the deadline only once, so later calls never extend the trial; 11 days is
	 * 1000*60*60*24*11 = 950,400,000 ms from now.
	 */
	public synchronized void setLiteDate() {
		if (!prefs.contains(PREFS_LITE_AVAILABLE_TIME)) {
			prefs.edit().putLong(PREFS_LITE_AVAILABLE_TIME, System.currentTimeMillis() + (/*11 days*/1000L * 60 * 60 * 24 * 11)).commit();
		}
	}	
	
	public void saveUser(User user) {
		if (user != null) {
			prefs.edit().putString(PREFS_USER, user.toJsonString()).commit();
		}
	}
	
	/**
	 * Returns null when nothing is stored. It also returns null when the stored user has no email,
	 * and in that case deletes the stored entry so the check is not repeated.
	 */
	public User getUser() {
		String str = prefs.getString(PREFS_USER, "");
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		User user = new User(str);
		if (StringUtils.isEmpty(user.getEmail())) {
			prefs.edit().remove(PREFS_USER).commit();
			return null;
		}
		return user;
	}

	/**
	 * The full version always allows it. Otherwise it is the same test as getLiteDate being above
	 * zero, so it is false when no deadline was ever stored.
	 */
	public boolean canPlayMugginsOnline() {
		if (Constants.FULL_VERSION) {
			return true;
		}
		long start = prefs.getLong(PREFS_LITE_AVAILABLE_TIME, 0);
		return start - System.currentTimeMillis() > 0;
	}
}
