/*
 * Thread that destroys the full-screen ad's views, skipping once when the ad finished early.
 */
package com.solsatra.glads;

/**
 * Destroys the ad views once the ad activity is gone, unless it finished without an ad.
 */
class CleanupAdThread extends Thread
{
	private final GLAdFullScreen activity;

	CleanupAdThread(GLAdFullScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (GLAdFullScreen.finishedEarly)
		{
			// The flag is reset, so the next run cleans up as usual.
			GLAdFullScreen.finishedEarly = false;
			return;
		}

		GLAdFullScreen.destroyFullScreenAd();
	}
}
