/*
 * Asks the shared GL view for input focus when it exists.
 */
package com.solsatra.android.ANMP.GloftNAHM;

final class FocusRequestRunnable implements Runnable {
	@Override
	public final void run() {
		if (GL2JNIActivity.activity.glView != null) {
			GL2JNIActivity.activity.glView.requestFocus();
		}
	}
}
