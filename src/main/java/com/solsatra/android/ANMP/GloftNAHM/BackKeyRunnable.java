/*
 * Passes a back-key press to GLAds.handleBackKey when run.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import com.solsatra.glads.GLAds;

final class BackKeyRunnable implements Runnable {
	@Override
	public final void run() {
		GLAds.handleBackKey();
	}
}
