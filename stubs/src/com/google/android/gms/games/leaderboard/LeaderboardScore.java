// Stand-in for Google Play Games' com.google.android.gms.games.leaderboard.LeaderboardScore.
package com.google.android.gms.games.leaderboard;

/**
 * The library declares this as an interface.
 */
public class LeaderboardScore {
	private final long rawScore;

	public LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}
}
