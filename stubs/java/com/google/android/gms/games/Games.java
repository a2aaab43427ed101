package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Google Play Games' entry class (not on any public registry): its APIs and the
 * placement of its popups.
 */
public final class Games {
	public static final Achievements h = new Achievements();
	public static final Players o = new Players();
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

			/** setShowConnectingPopup */
			public Builder a(boolean show) {
				mShowConnectingPopup = show;
				return this;
			}

			/** build */
			public GamesOptions a() {
				return new GamesOptions(mShowConnectingPopup);
			}
		}
	}
}
