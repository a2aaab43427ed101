/*
 * Static facade over one private SharedPreferences file. init must run first, because every
 * accessor uses the stored context. Writes use commit, so they are on disk when the call returns.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Context;

/** Values shared between the game and its portal, kept in the "DataSharing" preferences. */
public final class DataSharing {
	private static final String PREFS = "DataSharing";
	private static Context context;

	public static void init(final Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static String getSharedValue(final String key) {
		// A missing key reads as the empty string, the same as a stored empty value.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setSharedValue(final String key, final String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void deleteSharedValue(final String key) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static void doNativeInit() {
		nativeInit();
	}

	private static native void nativeInit();
}
