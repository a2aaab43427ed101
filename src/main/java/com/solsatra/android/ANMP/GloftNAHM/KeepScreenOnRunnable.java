/*
 * Sets the shared GL view's keep-screen-on flag to the stored value; nothing happens when no view
 * exists.
 */
package com.solsatra.android.ANMP.GloftNAHM;

final class KeepScreenOnRunnable implements Runnable {
	final boolean keepScreenOn;

	KeepScreenOnRunnable(boolean doKeepScreenOn) {
		this.keepScreenOn = doKeepScreenOn;
	}

	@Override
	public final void run() {
		if (GL2JNIActivity.activity.glView != null) {
			GL2JNIActivity.activity.glView.setKeepScreenOn(keepScreenOn);
		}
	}
}
