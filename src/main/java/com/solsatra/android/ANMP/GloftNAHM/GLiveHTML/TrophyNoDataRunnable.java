/*
 * Posted when a trophy reply lacks an icon, a header or non-blank message text; its run does
 * nothing.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyNoDataRunnable implements Runnable
{
	TrophyNoDataRunnable(TrophyNotifier owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		// no follow-up action when there is nothing to show
	}

	final TrophyNotifier owner;
}
