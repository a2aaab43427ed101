package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's registrar (not served by any registry): only the
 * "registered on the app server" flag it keeps in its own preferences, false until set.
 */
public final class GCMRegistrar {

	public static boolean isRegisteredOnServer(Context context) {
		// Ignores expiry, unlike the GCM library, which also counts the flag as expired once its
		// lifespan passes.
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getBoolean("onServer", false);
	}
}
