/*
 * Static holder for the Context that the other helpers read. Every preference method and init call
 * through context, so setContext must come first. Each preference call opens the named private
 * SharedPreferences file and writes synchronously with commit. The injected IGP and serial key are
 * loaded lazily by the first getter that finds them null.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Holds the context the game runs in and the preference helpers built on it. The context is only
 * stored by setContext, so it may be called before the activity is attached.
 */
public final class SUtils {
	/**
	 * Null until setContext is called.
	 */
	private static Context context;
	/**
	 * Null means not loaded yet. After init it is never null.
	 */
	private static String injectedIGP;
	private static String injectedSerialKey;
	static Toast toast;

	public static Context getContext() {
		return context;
	}

	public static void setContext(final Context c) {
		context = c;
	}

	/** Reads the injected IGP code and serial key from the application meta-data, "" when absent. */
	public static void init() {
		// Both are set to "" before the lookup, so a failure leaves "" rather than null, and the
		// getters then never retry init.
		injectedIGP = "";
		injectedSerialKey = "";
		try {
			// With no context this throws NullPointerException, which the catch swallows. For
			// example, calling getInjectedIGP before setContext returns "" from then on, unless
			// init is called again.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				injectedIGP = meta.getString("injected_igp", "");
				injectedSerialKey = meta.getString("injected_serial_key", "");
			}
		} catch (Exception e) {
		}
	}

	public static String getInjectedIGP() {
		// The first call of either getter loads both values at once.
		if (injectedIGP == null)
			init();
		return injectedIGP;
	}

	public static String getInjectedSerialKey() {
		if (injectedSerialKey == null)
			init();
		return injectedSerialKey;
	}

	/**
	 * Same value as getInjectedSerialKey.
	 */
	public static String GetSerialKey() {
		return getInjectedSerialKey();
	}

	private static SharedPreferences prefs(final String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static String getPreferenceString(final String key, final String prefsName) {
		// An absent key yields "".
		return getPreferenceString(key, "", prefsName);
	}

	public static String getPreferenceString(final String key, final String def, final String prefsName) {
		return prefs(prefsName).getString(key, def);
	}

	public static boolean getPreferenceBoolean(final String key, final boolean def, final String prefsName) {
		return prefs(prefsName).getBoolean(key, def);
	}

	public static void setPreference(final String key, final boolean value, final String prefsName) {
		// commit writes to storage before returning, blocking the caller. Its success flag is
		// dropped.
		prefs(prefsName).edit().putBoolean(key, value).commit();
	}

	public static void setPreference(final String key, final String value, final String prefsName) {
		prefs(prefsName).edit().putString(key, value).commit();
	}

	public static void removePreference(final String key, final String prefsName) {
		prefs(prefsName).edit().remove(key).commit();
	}

	public static void runOnUiThread(final Runnable r) {
		// The runnable is always posted, even from the main thread, so it runs later and never
		// inline. It needs no activity, only the main looper.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Implemented in the native library, not in Java.
	 */
	public static native void nativeSendKeyboardData(String text);
}
