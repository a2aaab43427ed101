/*
 * Static context holder, null until setContext is called, read by other classes in this package.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Context;

/** Holds the context the game's info requests run in. */
public final class SendInfo {
	static Context context;

	public static void setContext(final Context c) {
		context = c;
	}
}
