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

	/** getDisplayName */
	public String b() {
		return mName;
	}

	/** hasIconImage */
	public boolean c() {
		return mIcon != null;
	}

	/** getIconImageUri */
	public Uri d() {
		return mIcon;
	}
}
