// Stand-in for Google Play Games' com.google.android.gms.games.AchievementsClient: increments are
// added up in memory.
package com.google.android.gms.games;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
	private final Map<String, Integer> steps = new HashMap<>();

	public void increment(String id, int numSteps) {
		Log.i("AchievementsClient", id + " = " + steps.merge(id, numSteps, Integer::sum));
	}
}
