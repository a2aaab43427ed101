package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyErrorRunnable implements Runnable
{
	TrophyErrorRunnable(TrophyNotifier t1, Exception e1)
	{
		owner = t1;
		error = e1;
	}

	public final void run()
	{
        new StringBuilder("Error: Unexpected exception occured( ").append(error.getMessage()).append(" )");
	}

	final TrophyNotifier owner;
	final Exception error;
}
