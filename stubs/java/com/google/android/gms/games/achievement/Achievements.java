package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play Games' Achievements API (not on any public registry). It keeps each
 * account's achievements (unlocked, revealed, steps) and answers status 0, 3001 for an empty id
 * and 2 when the client is not connected. The achievements screen it gives shows that state.
 */
public final class Achievements {
	public interface UpdateAchievementResult {
		Status getStatus();
	}

	/** Per account: achievement id to state (steps, or UNLOCKED / REVEALED). */
	private final Map<GoogleApiClient.Account, Map<String, Integer>> mStates = new WeakHashMap<>();
	private static final int REVEALED = 0, UNLOCKED = -1;

	public Achievements() {
	}

	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int op, int steps) {
		final int code;
		if (!client.isConnected())
			code = 2;
		else if (id == null || id.isEmpty())
			code = 3001;
		else {
			code = 0;
			Map<String, Integer> state = mStates.get(client.getAccount());
			if (state == null)
				mStates.put(client.getAccount(), state = new TreeMap<>());
			// Here steps can go down and never unlock an achievement, unlike Play Games, where
			// setting steps only raises the count and reaching an incremental achievement's total
			// unlocks it.
			Integer now = state.get(id);
			if (now != null && now == UNLOCKED)
				; // stays unlocked
			else if (op == 'u')
				state.put(id, UNLOCKED);
			else if (op == 's')
				state.put(id, steps);
			else if (op == 'i')
				state.put(id, (now == null ? 0 : now) + steps);
			else if (now == null)
				state.put(id, REVEALED);
		}
		final Status status = new Status(code);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		});
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, 'u', 0);
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int steps) {
		return update(client, id, 's', steps);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int steps) {
		return update(client, id, 'i', steps);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
		return update(client, id, 'r', 0);
	}

	/** getAchievementsIntent: extras "unlocked" (ids) and "steps" (id to steps, 0 = revealed). */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		Map<String, Integer> state = mStates.get(client.getAccount());
		ArrayList<String> unlocked = new ArrayList<>();
		Bundle steps = new Bundle();
		if (state != null)
			for (Map.Entry<String, Integer> e : state.entrySet())
				if (e.getValue() == UNLOCKED)
					unlocked.add(e.getKey());
				else
					steps.putInt(e.getKey(), e.getValue());
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
				.putStringArrayListExtra("unlocked", unlocked).putExtra("steps", steps);
	}
}
