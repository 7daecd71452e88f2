// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: logs activation.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

public class AppEventsLogger {
	/**
	 * Only writes a local log line; the SDK reports activation to Facebook.
	 */
	public static void activateApp(Activity activity) {
		Log.i("AppEventsLogger", "activateApp");
	}

	public static void deactivateApp(Activity activity) {
		Log.i("AppEventsLogger", "deactivateApp");
	}
}
