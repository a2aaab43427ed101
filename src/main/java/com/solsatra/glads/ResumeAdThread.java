/*
 * Although it runs as a thread, it only posts the work to the parent view, so the video and the
 * webview resume on the UI thread, each only if it still exists.
 */
package com.solsatra.glads;

/**
 * Resumes the video and the webview of the visible ad on the UI thread.
 */
class ResumeAdThread extends Thread
{
	@Override
	public void run()
	{
		GLAds.getParentView().post(new Runnable()
		{
			public void run()
			{
				if (GLAdFullScreen.videoAdShowing && GLAdFullScreen.videoView != null)
				{
					GLAdFullScreen.videoView.resume();
				}

				if (GLAdFullScreen.webView != null)
				{
					GLAdFullScreen.webView.onResume();
				}
			}
		});
	}
}
