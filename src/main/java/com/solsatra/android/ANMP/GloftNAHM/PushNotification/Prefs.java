/*
 * Keeps the push preferences' file name in one place, shared with SimplifiedAndroidUtils, and
 * reads the enabled flag from it.
 */
package com.solsatra.android.ANMP.GloftNAHM.PushNotification;

import android.content.Context;

/** Push settings, kept in the "PushNotification" preferences. */
public final class Prefs {
	public static final String NAME = "PushNotification";

	/** Whether pushes are shown; on until the "enabled" flag is stored as false. */
	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean("enabled", true);
	}
}
