/*
 * Shows the text as a short toast, first cancelling the previous one held in GL2JNILib.toast so
 * that toasts replace each other rather than queue.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.widget.Toast;

final class ToastShower implements Runnable {
	final String text;

	ToastShower(String text) {
		this.text = text;
	}

	@Override
	public final void run() {
		if (GL2JNILib.toast != null) {
			GL2JNILib.toast.cancel();
		}

		GL2JNILib.toast = Toast.makeText(GL2JNIActivity.activity, text, Toast.LENGTH_SHORT);
		GL2JNILib.toast.show();
	}
}
