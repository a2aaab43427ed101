/*
 * Shares static state among activity callbacks to keep the system bars hidden.
 * makeActivityImmersive records whether the device supports immersive mode and posts a
 * UiVisibilityApplier. registerListener attaches a UiVisibilityListener to the decor view. A
 * volume key stores one applier, which launchPostponedEvent later runs once, and
 * unRegisterListener detaches the listener and drops any pending applier.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;

/**
 * Keeps the system bars hidden: applies the immersive (or low-profile) flags and hides the bars
 * again 3 s after they reappear. A volume key, which shows system UI, postpones one more apply.
 */
public final class LowProfileListener {
	static boolean immersiveMode = false;
	private static Runnable postponedEvent = null;

	public static void makeActivityImmersive(final Activity a) {
		// Immersive flags exist from API 19. This is set before the applier is posted, so the
		// applier sees the value for this device.
		immersiveMode = Build.VERSION.SDK_INT >= 19;
		a.runOnUiThread(new UiVisibilityApplier(a));
	}

	public static void registerListener(final Activity a) {
		a.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(a));
	}

	public static void unRegisterListener(final Activity a) {
		a.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
		postponedEvent = null;
	}

	public static void onKeyDown(final Activity a, final int keyCode) {
		// Only volume keys postpone. A second press replaces the stored applier rather than
		// queueing another, so at most one is ever waiting.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			postponedEvent = new UiVisibilityApplier(a);
	}

	public static void launchPostponedEvent(final Activity a) {
		// The event is taken and cleared before it runs, so it runs at most once, even if running
		// it stores a new postponed event.
		final Runnable event = postponedEvent;
		postponedEvent = null;
		if (event != null)
			event.run();
	}
}
