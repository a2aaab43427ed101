package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Google Play Games' entry class (not on any public registry): its APIs and the
 * placement of its popups.
 */
public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();

	private Games() {
	}

	/** Records the gravity on the client; the client must be connected. */
	public static void setGravityForPopups(GoogleApiClient client, int gravity) {
		client.getAccount();
		client.popupGravity = gravity;
	}

	public static final class GamesOptions {
		final boolean mShowConnectingPopup;

		GamesOptions(boolean showConnectingPopup) {
			mShowConnectingPopup = showConnectingPopup;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private boolean mShowConnectingPopup = true;

			public Builder setShowConnectingPopup(boolean show) {
				mShowConnectingPopup = show;
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions(mShowConnectingPopup);
			}
		}
	}
}
