/*
 * Builds and shows a two-button alert dialog with the stored message and labels. The builder, the
 * dialog and the alert type go into GL2JNIActivity's static fields, so the click and key listeners
 * can reach them.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.app.AlertDialog;

final class AlertDialogRunnable implements Runnable {
	final String message;
	final String positiveText;
	final String negativeText;
	final int alertType;

	AlertDialogRunnable(final String message, final String positiveText,
			final String negativeText, final int alertType) {
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.alertType = alertType;
	}

	@Override
	public final void run() {
		GL2JNIActivity.alertDialogBuilder = new AlertDialog.Builder(GL2JNIActivity.activity);
		GL2JNIActivity.alertDialogBuilder.setMessage(message);

		GL2JNIActivity.alertDialogBuilder.setPositiveButton(positiveText,
				new PositiveClickListener(this));

		GL2JNIActivity.alertDialogBuilder.setNegativeButton(negativeText,
				new NegativeClickListener(this));

		// dialogState is set before show, so it holds alertType while the dialog is up; the
		// back-key listener resets it to -1.
		GL2JNIActivity.dialogState = alertType;

		GL2JNIActivity.alertDialog = GL2JNIActivity.alertDialogBuilder.create();

		GL2JNIActivity.alertDialog.setOnKeyListener(new DialogKeyListener(this));

		GL2JNIActivity.alertDialog.show();
	}

}
