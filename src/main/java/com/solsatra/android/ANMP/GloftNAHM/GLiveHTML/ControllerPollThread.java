/*
 * Background loop that runs while GLLiveActivity.running stays true. Every five seconds it looks
 * up a joystick input device, stores the result in the activity, and posts a
 * ControllerVisibilityRunnable to the UI thread to act on it.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.view.InputDevice;

// Controller checker
// frequency: 5 seconds
final class ControllerPollThread extends Thread
{
	ControllerPollThread(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		while (GLLiveActivity.running)
		{
			activity.gameController = GLLiveActivity.findBySource(InputDevice.SOURCE_JOYSTICK);
			activity.runOnUiThread(new ControllerVisibilityRunnable(this));
            try { Thread.sleep(5000); } catch (Exception e) { }
		}
	}
	
	final GLLiveActivity activity;
	
}
