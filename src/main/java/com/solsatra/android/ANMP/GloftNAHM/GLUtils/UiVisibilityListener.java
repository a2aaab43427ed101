package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final Activity activity;

	UiVisibilityListener(final Activity activity) {
		this.activity = activity;
	}
	public final void onSystemUiVisibilityChange(final int visibility) {
		if(visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            Runnable r = new DelayedUiVisibilityRunnable(this);
            // new Handler() binds to the looper of the calling thread.
            new Handler().postDelayed(r, 3000L);
        }
    }
}
