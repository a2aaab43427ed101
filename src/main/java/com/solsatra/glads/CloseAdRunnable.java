/*
 * Runnable that sends the finish event first, then closes the ad by either route.
 */
package com.solsatra.glads;

/**
 * Sends the finish event and closes the ad: its own activity is finished (its views go in
 * onDestroy), otherwise the views are destroyed here.
 */
class CloseAdRunnable implements Runnable
{
	@Override
	public void run()
	{
		GLAdFullScreen.sendFinishEvent();

		// If there is no owner activity, this falls back to destroying the views directly, even
		// when the ad normally uses its own activity.
		if (GLAdFullScreen.usesOwnActivity && GLAdFullScreen.ownerActivity != null)
		{
			GLAdFullScreen.ownerActivity.finish();
		} else
		{
			GLAdFullScreen.destroyFullScreenAd();
		}
	}
}
