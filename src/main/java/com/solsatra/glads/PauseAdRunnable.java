/*
 * Pauses the ad webview if one exists; with no ad it does nothing.
 */
package com.solsatra.glads;

class PauseAdRunnable implements Runnable
{
	@Override
	public void run()
	{
		if (GLAdFullScreen.webView != null)
		{
			GLAdFullScreen.webView.onPause();
		}
	}
}
