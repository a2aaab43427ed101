package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.view.View;
import android.widget.Toast;

import com.solsatra.android.ANMP.GloftNAHM.R;

final class ToastShower implements Runnable {
	final ToastRunnable source;

	ToastShower(final ToastRunnable source) {
		this.source = source;
	}

	public final void run() {
		try {
		    if (SUtils.toast == null) {
		    	SUtils.toast = Toast.makeText(SUtils.getContext(), R.string.EnableMobileDataMessage, this.source.duration);
		    }

		    SUtils.toast.setText(R.string.EnableMobileDataMessage);
		    SUtils.toast.setDuration(this.source.duration);

		    View v = SUtils.toast.getView();

		    // Shows the toast only when its view is absent or not on screen, so repeated calls
		    // don't stack; any exception is ignored.
		    if (v == null || !v.isShown()) {	
		    	SUtils.toast.show();
		    }
		} catch (Exception e) {}
	}
}
