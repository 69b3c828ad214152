/* Stand-in for Play Games services: the api and scope, the leaderboard and achievement screens as intents, and the
 * posted scores, steps and unlocks kept in PlayServicesStandIn. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Posts nothing to Play Games: scores, steps and unlocks stay in PlayServicesStandIn, and every
 * client argument is ignored, so no connection is checked.
 */
public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

	private Games() {
	}

	public static final class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			PlayServicesStandIn.scores.put(leaderboardId, score);
		}
	}

	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}

		public static void setSteps(GoogleApiClient client, String achievementId, int steps) {
			PlayServicesStandIn.achievementSteps.put(achievementId, steps);
		}

		public static void unlock(GoogleApiClient client, String achievementId) {
			PlayServicesStandIn.unlockedAchievements.add(achievementId);
		}
	}
}
