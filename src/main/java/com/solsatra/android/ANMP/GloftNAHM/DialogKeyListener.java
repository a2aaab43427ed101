/*
 * Handles keys on the shared alert dialog: releasing the back key dismisses it and resets
 * dialogState to -1.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
	final AlertDialogRunnable owner;

	DialogKeyListener(AlertDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// Every key except a back release is reported as consumed; the back release returns false
		// after dismissing.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			GL2JNIActivity.alertDialog.dismiss();
			GL2JNIActivity.dialogState = -1;
			handled = false;
		}

		return handled;
	}
}
