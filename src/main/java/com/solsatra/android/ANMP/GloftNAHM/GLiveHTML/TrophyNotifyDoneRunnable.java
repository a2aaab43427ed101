/*
 * Posted to the UI thread after TrophyNotifier queues a popup; its run does nothing.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyNotifyDoneRunnable implements Runnable
{
	TrophyNotifyDoneRunnable(TrophyNotifier owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
        // no follow-up action once the popup is queued
	}

	final TrophyNotifier owner;
}
