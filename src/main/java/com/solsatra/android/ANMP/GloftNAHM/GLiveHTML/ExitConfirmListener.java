/*
 * Click handler for a confirmation dialog. The positive button calls
 * GLLiveActivity.showExitDialogFor with false, and the negative button dismisses the dialog,
 * ignoring any exception from dismiss.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	ExitConfirmListener(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
        {
            GLLiveActivity.showExitDialogFor(activity, false);
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
        	try { dialog.dismiss(); } catch (Exception e) { }
        }
	}
	
	final GLLiveActivity activity;
	
}
