package com.solsatra.android.ANMP.GloftNAHM;

import android.view.ViewGroup;
import android.widget.ImageView;

final class ShowLogoRunnable implements Runnable {
	@Override
	public final void run() {
		// Reuses the existing logo view. A new one is made only after HideLogoRunnable nulled it.
		if (GL2JNIActivity.glLogoView == null) {
			GL2JNIActivity.glLogoView = new ImageView(GL2JNIActivity.activity);
			GL2JNIActivity.glLogoView.setBackgroundResource(2130837607);
		}

		// Full-screen overlay added above the current content.
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Added once: a second show while the view is up leaves it in place.
		if (GL2JNIActivity.glLogoView.getParent() == null) {
			GL2JNIActivity.activity.addContentView(GL2JNIActivity.glLogoView, params);
		}
	}
}
