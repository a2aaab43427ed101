/*
 * Tears down the full screen ad on the UI thread: first the video, then the webview, then the
 * frame. Each shared static in GLAdFullScreen is set back to null so later checks see no ad, and
 * the ad state is set last so a new ad may open.
 */
package com.solsatra.glads;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stops the video, destroys the webview and the ad frame and resets the state for the next ad.
 */
class DestroyAdRunnable implements Runnable
{
	@Override
	public void run()
	{
		if (GLAdFullScreen.videoAdShowing)
		{
			GLAdFullScreen.videoAdShowing = false;
			GLAdFullScreen.videoView.stopPlayback();
			GLAdFullScreen.videoView = null;
			GLAdFullScreen.videoLayout = null;
		}

		if (GLAdFullScreen.webView != null)
		{
			GLAdFullScreen.webView.setVisibility(View.GONE);
			if (GLAdFullScreen.adFrame != null)
			{
				GLAdFullScreen.adFrame.removeView(GLAdFullScreen.webView);
			}
			GLAdFullScreen.webView.destroy();
			GLAdFullScreen.webView = null;
		}

		if (GLAdFullScreen.adFrame != null)
		{
			GLAdFullScreen.adFrame.removeAllViews();
			if (GLAdFullScreen.adFrame.getParent() != null)
			{
				((ViewGroup) GLAdFullScreen.adFrame.getParent()).removeView(GLAdFullScreen.adFrame);
			}
			GLAdFullScreen.adFrame = null;
		}

		GLAdFullScreen.setupDone = false;
		GLAdFullScreen.pageHandlesBack = false;
		// 2 means no ad, so a later cancelFullScreenAd returns at once.
		GLAds.adState = 2;
	}
}
