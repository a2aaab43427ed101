/*
 * Background loop that checks the activity's hat and stick values every 30 ms while
 * GLLiveActivity.running holds. It posts a CursorMoveRunnable to the UI thread when a hat axis is
 * exactly plus or minus 1 or any stick axis reaches 0.3 in magnitude.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

// Dpad/HAT watcher
// frequency: 30ms
final class SensorPollThread extends Thread
{
	SensorPollThread(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		while (GLLiveActivity.running)
		{
			if (Math.abs(activity.hatX) == 1 || Math.abs(activity.hatY) == 1
				|| Math.abs(activity.leftStickX) >= 0.3
				|| Math.abs(activity.leftStickY) >= 0.3
				|| Math.abs(activity.rightStickX) >= 0.3
				|| Math.abs(activity.rightStickY) >= 0.3)
			{
				activity.runOnUiThread(new CursorMoveRunnable(this));
			}
            try { Thread.sleep(30); } catch (Exception e) { }
		}
	}

	final GLLiveActivity activity;
	
}
