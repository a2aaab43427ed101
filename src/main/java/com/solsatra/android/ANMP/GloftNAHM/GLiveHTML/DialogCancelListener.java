/*
 * On cancel, only the dialog is dismissed and the activity is left as it was.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.DialogInterface;

// a cancelled exit dialog keeps the portal open
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	DialogCancelListener(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		// A dismiss that throws, for example when the window is already gone, is ignored.
		try { dialog.dismiss(); } catch (Exception e) { }
	}
	
	final GLLiveActivity activity;
}
