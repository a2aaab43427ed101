/*
 * Forwards a click on the alert dialog's negative button to OnAlertDialogCancel on the shared
 * activity, ignoring the dialog and button passed in.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	final AlertDialogRunnable owner;

	NegativeClickListener(AlertDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		GL2JNIActivity.activity.OnAlertDialogCancel();
	}
}
