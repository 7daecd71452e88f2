// Stand-in for Google Play Games' com.google.android.gms.games.LeaderboardsClient: keeps the best
// submitted score per leaderboard in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	private final Map<String, Long> best = new HashMap<>();

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
	}

	public void submitScore(String leaderboardId, long score) {
		// Keeps the highest; the library follows each leaderboard's sort order.
		best.merge(leaderboardId, score, Math::max);
	}

	/**
	 * Span and collection are ignored, unlike the library.
	 */
	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
			int collection) {
		Long score = best.get(leaderboardId);
		return Task.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
	}
}
