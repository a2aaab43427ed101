package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for Google Play Games' Player: a profile's name and icon. */
public final class Player {
	private final String mName;
	private final Uri mIcon;

	Player(String name, Uri icon) {
		mName = name;
		mIcon = icon;
	}

	public String getDisplayName() {
		return mName;
	}

	public boolean hasIconImage() {
		return mIcon != null;
	}

	public Uri getIconImageUri() {
		return mIcon;
	}
}
