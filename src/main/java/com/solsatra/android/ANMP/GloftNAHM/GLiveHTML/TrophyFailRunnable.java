package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyFailRunnable implements Runnable
{
	TrophyFailRunnable(TrophyNotifier t1)
	{
		owner = t1;
	}

	public final void run()
	{
		// no follow-up action when the server returns no trophy data
	}

	final TrophyNotifier owner;
}
