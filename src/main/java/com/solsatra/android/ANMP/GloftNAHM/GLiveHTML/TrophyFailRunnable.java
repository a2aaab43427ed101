/*
 * Posted to the UI thread when the trophy request returns null or 0; its run does nothing.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class TrophyFailRunnable implements Runnable
{
	TrophyFailRunnable(TrophyNotifier owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		// no follow-up action when the server returns no trophy data
	}

	final TrophyNotifier owner;
}
