/*
 * Sends launch tracking requests and holds the settings they use. init must run after
 * SUtils.setContext to pick up the version name. Each onLaunchGame starts a new thread, so
 * requests run concurrently with no ordering between them. buildURL packs the game version, device
 * id, device name and firmware into one encrypted data parameter. flags is a bitmask that
 * accumulates until clearFlags.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Launch tracking: each onLaunchGame sends one TrackingRequest on its own thread. The server
 * address is the system property "tracking.url", defaulting to the game's own tracking host.
 */
public final class Tracking {
	public static final ReentrantLock requestLock = new ReentrantLock();
	public static String baseUrl = "https://tracking.example/track";
	public static String prefsFile = "Tracking";
	public static String gameVersion = "";
	public static int connectTimeout = 10000;
	private static volatile int flags = 0;

	public static void init() {
		// Every init call overwrites baseUrl, so a value assigned to the field earlier is lost
		// unless the property is set.
		baseUrl = System.getProperty("tracking.url", "https://tracking.example/track");
		try {
			Context context = SUtils.getContext();
			// If there is no context or the package lookup fails, the exception is swallowed and
			// gameVersion stays "".
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (version != null)
				gameVersion = version;
		} catch (Exception e) {
		}
	}

	public static void onLaunchGame() {
		onLaunchGame(1);
	}

	public static void onLaunchGame(final int mode) {
		// The request starts with an empty first argument and runs off the caller's thread, so
		// this returns at once.
		new Thread(new TrackingRequest("", mode)).start();
	}

	public static void setFlag(final int f) {
		flags |= f;
	}

	public static boolean testFlags(final int f) {
		// True only when every bit of f is set. With flags 0b101, testFlags(0b001) is true but
		// testFlags(0b011) is false, and testFlags(0) is always true.
		return (flags & f) == f;
	}

	public static void clearFlags() {
		flags = 0;
	}

	public static String buildURL(final String base) {
		// The plain query is built first and only its encrypted form is appended after "?data=",
		// so the server receives a single parameter.
		return base + "?data=" + Encrypter.crypt("game_ver=" + gameVersion + "&hdidfv=" + Device.getHDIDFV()
				+ "&device=" + Device.getDeviceName() + "&firmware=" + Build.VERSION.RELEASE);
	}
}
