package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;
import android.view.View;

final class UiVisibilityApplier implements Runnable {
	final Activity activity;

	UiVisibilityApplier(final Activity activity) {
		this.activity = activity;
	}
	public final void run() {
		if(!LowProfileListener.immersiveMode) {
	        // The second call replaces the first, leaving only LOW_PROFILE. Unlike
	        // DelayedUiVisibilityRunnable, this class fires no postponed event.
	        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else {
			this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
    }
}
