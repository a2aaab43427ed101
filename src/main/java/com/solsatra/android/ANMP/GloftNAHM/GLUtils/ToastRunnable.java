package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

/**
 * Reposts the toast onto the UI thread with the given duration.
 */
final class ToastRunnable implements Runnable {
	final int duration;

	ToastRunnable(final int duration) {
		this.duration = duration;
	}

	public final void run() {
		SUtils.runOnUiThread(new ToastShower(this));
	}
}
