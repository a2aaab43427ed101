/*
 * Broadcast receiver that may run before the game ever starts. It stores the referrer, makes sure
 * SUtils has a context, then runs Tracking.init and the mode-3 launch request.
 */
package com.solsatra.android.ANMP.GloftNAHM.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Tracking;

/**
 * Receives the store's INSTALL_REFERRER broadcast, keeps the referrer (query form) and sends the
 * referrer tracking request (mode 3).
 */
public class IReferrerReceiver extends BroadcastReceiver {
	private static final String PREFS = "IReferrerReceiver";

	public static String getReferrer(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("referrer", "");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// An intent without the extra leaves any earlier stored referrer in place. getReferrer
		// returns "" if none was ever stored.
		if (referrer != null)
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		// The application context outlives this receiver. A context already set by the game is
		// kept.
		if (SUtils.getContext() == null)
			SUtils.setContext(context.getApplicationContext());
		Tracking.init();
		// The request runs on its own thread, so onReceive returns at once.
		Tracking.onLaunchGame(3);
	}
}
