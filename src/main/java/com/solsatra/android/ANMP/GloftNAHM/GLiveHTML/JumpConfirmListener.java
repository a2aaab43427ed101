/*
 * Click handler for a confirmation dialog. The positive button posts JumpToGameRunnable to the
 * current activity's UI thread, and the negative button dismisses the dialog.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.DialogInterface;

final class JumpConfirmListener implements DialogInterface.OnClickListener
{
	JumpConfirmListener(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            GLLiveActivity.currentActivity.runOnUiThread(new JumpToGameRunnable(this));
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
        	try { dialog.dismiss(); } catch (Exception e) { }
        }
        // Cleared on every click, whichever button was pressed.
        activity.launchTarget = "";
	}

	final GLLiveActivity activity;

}
