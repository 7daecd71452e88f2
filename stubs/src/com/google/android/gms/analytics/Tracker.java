// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: send() logs each hit
// (android.util.Log, tag "Tracker") with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * These three settings are ignored in this stub.
	 */
	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<>(hit);
		all.put("&cd", screenName);
		Log.i("Tracker", trackingId + " " + all);
	}
}
