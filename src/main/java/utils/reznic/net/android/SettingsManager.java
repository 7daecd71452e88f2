/*
 * Keeps a few app-wide values in one SharedPreferences file: the screen to restore, whether the
 * app was rated, the sound setting and the time of the last ad click. Each setter writes and
 * commits at once, and each getter reads with a fixed default.
 */
package utils.reznic.net.android;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SettingsManager {
	protected static String PREFS_NAME = "reznicfrefs";
	/**
	 * The keys are built from the initial PREFS_NAME when the class loads, so a name passed to the
	 * constructor changes the file that is opened but not the keys.
	 */
	public static final String PREFS_RESTORED = PREFS_NAME+"PREFS_RESTORED";
	public static final String PREFS_RATED = PREFS_NAME+"PREFS_RATED";
	public static final String PREFS_SOUND = PREFS_NAME+"PREFS_SOUND";
	public static final String PREFS_CLICK_TIME = PREFS_NAME+"PREFS_CLICK_TIME";
	

	protected SharedPreferences prefs;

	public static enum RestoreState {
		NONE(0), MENU(1), GAME_VIEW(2), GAME_VIEW_ONLINE(3), BANNER_VIEW(4), HELP(5);
		
		private final int inValue;
		
		RestoreState(int idx) {
			this.inValue = idx;
		}
		
		public int getValue() {
			return inValue;
		}
		
		/**
		 * Maps a stored int back to its constant; any value outside 1 to 5, such as 0 or 7, gives
		 * NONE.
		 */
		public static RestoreState getInstance(int state) {
			switch (state) {
			case 1:
				return MENU;
			case 2:
				return GAME_VIEW;
			case 3:
				return GAME_VIEW_ONLINE;
			case 4:
				return BANNER_VIEW;
			case 5:
				return HELP;
			}
			return NONE;
		}
	}

	public SettingsManager(Context context, String prefsName, int mode) {
		PREFS_NAME = prefsName;
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, mode);
		}
	}

	public synchronized void setRestoredState(RestoreState state) {
		prefs.edit().putInt(PREFS_RESTORED, state.getValue()).commit();
	}

	public RestoreState getRestoredState() {
		return RestoreState.getInstance(prefs.getInt(PREFS_RESTORED, 0));
	}

	public boolean getSound() {
		return prefs.getBoolean(PREFS_SOUND, true);
	}

	public synchronized void setSound(boolean val) {
		prefs.edit().putBoolean(PREFS_SOUND, val).commit();
	}

	public boolean isRated() {
		return prefs.getBoolean(PREFS_RATED, false);
	}

	public synchronized void setRated(boolean val) {
		prefs.edit().putBoolean(PREFS_RATED, val).commit();
	}

	public void saveClickTime(long time) {
		prefs.edit().putLong(PREFS_CLICK_TIME, time).commit();
	}
	
	public boolean canShowAds() {
		// With no saved click the default is the current time, so the difference is about 0 and
		// this returns false; after saving time T, it returns true from T + 60000 ms on.
		long lastClick = prefs.getLong(PREFS_CLICK_TIME, System.currentTimeMillis());
		return System.currentTimeMillis() - lastClick >= 1 * 60 * 1000;
	}
}
