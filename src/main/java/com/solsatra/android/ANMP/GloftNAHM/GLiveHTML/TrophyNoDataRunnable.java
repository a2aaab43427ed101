package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyNoDataRunnable implements Runnable
{
	TrophyNoDataRunnable(TrophyNotifier t1)
	{
		owner = t1;
	}

	public final void run()
	{
		// no follow-up action when there is nothing to show
	}

	final TrophyNotifier owner;
}
