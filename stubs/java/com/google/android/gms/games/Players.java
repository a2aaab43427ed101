package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games' Players API: the signed-in account's Games profile. Its player
 * id is the account id with a "g" in front, as Games ids differ from Google+ ids.
 */
public final class Players {
	Players() {
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		return "g" + client.getAccount().id;
	}

	/** getCurrentPlayer: null while not connected. */
	public Player getCurrentPlayer(GoogleApiClient client) {
		if (!client.isConnected())
			return null;
		GoogleApiClient.Account account = client.getAccount();
		return new Player(account.name, account.avatarUrl == null ? null : Uri.parse(account.avatarUrl));
	}
}
