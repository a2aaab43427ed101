/*
 * Shuts the app down: calls release on the shared GL view and clears it, sends the task to the
 * back, finishes the given activity, then kills its own process.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.os.Process;

final class ActivityResumeRunnable implements Runnable {
	final GL2JNIActivity activity;
	ActivityResumeRunnable(final GL2JNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (GL2JNIActivity.activity.glView != null) {
			GL2JNIActivity.activity.glView.release();
			GL2JNIActivity.activity.glView = null;
		}

		activity.moveTaskToBack(true);
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
