package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;

/**
 * Reapplies the system UI flags: low-profile when immersive mode is off, the full immersive flag
 * set otherwise.
 */
final class UiVisibilityApplier implements Runnable {
	final Activity activity;

	UiVisibilityApplier(final Activity activity) {
		this.activity = activity;
	}
	public final void run() {
		if(!LowProfileListener.immersiveMode) {
	        // Clearing to 0 first makes the change to 1 register as a new visibility change.
	        this.activity.getWindow().getDecorView().setSystemUiVisibility(0);
	        this.activity.getWindow().getDecorView().setSystemUiVisibility(1);
		} else {
			this.activity.getWindow().getDecorView().setSystemUiVisibility(5894);
		}
    }
}
