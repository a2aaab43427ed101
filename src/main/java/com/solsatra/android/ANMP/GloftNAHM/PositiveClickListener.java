/*
 * Forwards a click on the alert dialog's positive button to OnAlertDialogOK on the shared
 * activity, ignoring the dialog and button passed in.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final AlertDialogRunnable owner;

	PositiveClickListener(AlertDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		GL2JNIActivity.activity.OnAlertDialogOK();
	}
}
