/*
 * Posted to the UI thread when TrophyNotifier's run throws. It holds the caught exception and
 * builds an error text from that exception's message.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyErrorRunnable implements Runnable
{
	TrophyErrorRunnable(TrophyNotifier owner, Exception error)
	{
		this.owner = owner;
		this.error = error;
	}

	public final void run()
	{
        new StringBuilder("Error: Unexpected exception occured( ").append(error.getMessage()).append(" )");
	}

	final TrophyNotifier owner;
	final Exception error;
}
