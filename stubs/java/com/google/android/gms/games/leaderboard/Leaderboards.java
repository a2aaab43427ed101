package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play Games' Leaderboards API (not on any public registry): keeps each
 * account's best score per leaderboard, which the leaderboard screen it gives shows.
 */
public final class Leaderboards {
	private final Map<GoogleApiClient.Account, Map<String, Long>> mBest = new WeakHashMap<>();

	public Leaderboards() {
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		client.getAccount();
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	/** Extras "leaderboardId" and, once the player has submitted to it, "score" (the best). */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Map<String, Long> best = mBest.get(client.getAccount());
		Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		if (best != null && best.containsKey(leaderboardId))
			intent.putExtra("score", best.get(leaderboardId));
		return intent;
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Map<String, Long> best = mBest.get(client.getAccount());
		if (best == null)
			mBest.put(client.getAccount(), best = new HashMap<>());
		// Always keeps the higher score, unlike Play Games, where a leaderboard can be set to rank
		// lower scores first.
		if (!best.containsKey(leaderboardId) || best.get(leaderboardId) < score)
			best.put(leaderboardId, score);
	}
}
