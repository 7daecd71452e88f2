// Stand-in for Google Play Games' com.google.android.gms.games.Games: one set of in-memory clients
// per signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Clients are keyed by account object, and GoogleSignInAccount has no equals, so each new sign-in
 * starts with empty scores.
 */
public final class Games {
	private static final Map<GoogleSignInAccount, LeaderboardsClient> LEADERBOARDS = new HashMap<>();
	private static final Map<GoogleSignInAccount, AchievementsClient> ACHIEVEMENTS = new HashMap<>();

	private Games() {
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return ACHIEVEMENTS.computeIfAbsent(account, a -> new AchievementsClient());
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return LEADERBOARDS.computeIfAbsent(account, a -> new LeaderboardsClient());
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
		return new EventsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient();
	}
}
