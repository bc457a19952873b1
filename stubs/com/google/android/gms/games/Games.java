// Stand-in for Play Games: the leaderboards keep the best score submitted to each of them.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Games {
	public static class Leaderboards {
		public static final Map<String, Long> best = new HashMap<String, Long>();

		public static void submitScore(Object apiClient, String leaderboardId, long score) {
			Long old = best.get(leaderboardId);
			if (old == null || score > old) {
				best.put(leaderboardId, score);
			}
		}

		public static Intent getAllLeaderboardsIntent(Object apiClient) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}
}
