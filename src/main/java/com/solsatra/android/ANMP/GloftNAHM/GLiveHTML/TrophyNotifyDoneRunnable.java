package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyNotifyDoneRunnable implements Runnable
{
	TrophyNotifyDoneRunnable(TrophyNotifier t1)
	{
		owner = t1;
	}

	public final void run()
	{
        // no follow-up action once the popup is queued
	}

	final TrophyNotifier owner;
}
