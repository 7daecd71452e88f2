/*
 * Stores app settings in one SharedPreferences file: typed custom values, a restore state, sound,
 * rated and last-click values, and Facebook token data. Each write is committed at once. The
 * constructor sets the static file name that the static Facebook methods open, so those methods
 * use the default name until an instance has been built.
 */
package framework.reznic.net.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import framework.reznic.net.utils.ConstantsAPI;

public class SettingsManagerAPI {
    /**
     * Static and reassigned by each constructor, so the last SettingsManagerAPI built decides
     * which file the static methods open.
     */
    public static String PREFS_NAME = "exampleprefs";
    /**
     * Key names are fixed when the class loads, using the first PREFS_NAME value; passing another
     * name later changes the file, not these keys.
     */
    private static final String PREFS_RESTORED = PREFS_NAME + "PREFS_RESTORED";
    private static final String PREFS_RATED = PREFS_NAME + "PREFS_RATED";
    private static final String PREFS_SOUND = PREFS_NAME + "PREFS_SOUND";
    private static final String PREFS_CLICK_TIME = PREFS_NAME + "PREFS_CLICK_TIME";
    private static final String PREFS_FB_ACCES_TOKEN = PREFS_NAME + "FB_ACCES_TOKEN";
    private static final String PREFS_FB_ACCES_EXPIRES = PREFS_NAME + "FB_ACCES_EXPIRES";
    protected SharedPreferences prefs;

    /**
     * The stored int for each state is its inValue, written by setRestoredState and mapped back by
     * getInstance.
     */
    public enum RestoreState {
        NONE(0), MENU(1), GAME_VIEW(2), GAME_VIEW_ONLINE(3), BANNER_VIEW(4);

        private final int inValue;

        private RestoreState(int value) {
            inValue = value;
        }

        public int getValue() {
            return inValue;
        }

        /**
         * Any unknown value, such as 7 or -1, maps to NONE, so a corrupt or missing entry restores
         * nothing.
         */
        public static RestoreState getInstance(int value) {
            switch (value) {
                case 1:
                    return MENU;
                case 2:
                    return GAME_VIEW;
                case 3:
                    return GAME_VIEW_ONLINE;
                case 4:
                    return BANNER_VIEW;
                case 0:
                default:
                    return NONE;
            }
        }
    }


    public SettingsManagerAPI(Context context, String name, int mode) {
        PREFS_NAME = name;
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, mode);
        }
    }

    /**
     * commit writes to storage synchronously before returning, and its success result is ignored.
     */
    public synchronized void saveCustom(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public synchronized String readCustom(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void saveCustom(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Missing int and long keys read as 0, and missing string keys read as null.
     */
    public synchronized int readCustomInt(String key) {
        return prefs.getInt(key, 0);
    }

    public synchronized void saveCustom(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public synchronized long readCustomLong(String key) {
        return prefs.getLong(key, 0);
    }

    public synchronized void setRestoredState(RestoreState state) {
        prefs.edit().putInt(PREFS_RESTORED, state.getValue()).commit();
    }

    public RestoreState getRestoredState() {
        return RestoreState.getInstance(prefs.getInt(PREFS_RESTORED, RestoreState.NONE.getValue()));
    }

    /**
     * Sound defaults to on, and rated defaults to off, when never saved.
     */
    public boolean getSound() {
        return prefs.getBoolean(PREFS_SOUND, true);
    }

    public synchronized void setSound(boolean is_sound) {
        prefs.edit().putBoolean(PREFS_SOUND, is_sound).commit();
    }

    public boolean isRated() {
        return prefs.getBoolean(PREFS_RATED, false);
    }

    public synchronized void setRated(boolean isRated) {
        prefs.edit().putBoolean(PREFS_RATED, isRated).commit();
    }

    /**
     * Stores the time from which canShowAds measures its one-minute wait.
     */
    public void saveClickTime(long time) {
        prefs.edit().putLong(PREFS_CLICK_TIME, time).commit();
    }

    public boolean canShowAds() {
        // With no saved click time, the default is now, so ads stay blocked for the first minute.
        // Otherwise ads are allowed a minute after the last saved click; a click at t=0 permits
        // ads from t=60000.
        long lastShowAdsTime = prefs.getLong(PREFS_CLICK_TIME, System.currentTimeMillis());

        return System.currentTimeMillis() - lastShowAdsTime >= ConstantsAPI.MINUTE;
    }

    /**
     * These static helpers open the file named by the current PREFS_NAME in private mode 0; the
     * expiry getter returns 0 when nothing was stored.
     */
    public static void setFacebookAccesToken(Activity activity, String token) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);

        prefs.edit().putString(PREFS_FB_ACCES_TOKEN, token).commit();
    }

    public static String getFacebookAccesToken(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getString(PREFS_FB_ACCES_TOKEN, null);
    }

    public static void setFacebookAccesExpires(Activity activity, long token) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);

        prefs.edit().putLong(PREFS_FB_ACCES_EXPIRES, token).commit();
    }

    public static long getFacebookAccesExpires(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);

        return prefs.getLong(PREFS_FB_ACCES_EXPIRES, 0);
    }
}
