/*
 * Hides the shared logo view if present, then drops it so that a later show builds a new one.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.view.View;

final class HideLogoRunnable implements Runnable {
	@Override
	public final void run() {
		if (GL2JNIActivity.glLogoView != null) {
			GL2JNIActivity.glLogoView.setVisibility(View.GONE);
		}

		GL2JNIActivity.glLogoView = null;
	}
}
