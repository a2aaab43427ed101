/*
 * Uses the same key filter as DialogKeyBlockListener. Search, camera and call key events are
 * consumed by returning true, and any other key returns false and goes through the dialog's normal
 * handling.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogKeyListener implements DialogInterface.OnKeyListener
{
	ExitDialogKeyListener(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH
        	|| keyCode == KeyEvent.KEYCODE_CAMERA
        	|| keyCode == KeyEvent.KEYCODE_CALL)
        {
            return true;
        }
        return false;
	}
	
	final GLLiveActivity activity;
	
}
