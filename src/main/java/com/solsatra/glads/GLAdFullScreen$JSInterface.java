/*
 * Connects the ad page's JavaScript to the full screen ad. The page reports tracking data, says
 * whether it handles back presses and asks for video playback. The static back-key hook tears down
 * the video views and calls the page callback that playVideo stored. All shared state lives in
 * GLAdFullScreen's static fields, so playVideo must run before handleBackKey can call back into
 * the page.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

/**
 * JavaScript interface exposed to the ad page as "Android".
 * <br /><br />
 * All the methods annotated with JavascriptInterface are accessible from
 * within the JavaScript context.
 */

class GLAdFullScreen$JSInterface
{
	/**
	 * The Activity that playVideo casts this to, so the playback runnable can be posted to its UI
	 * thread.
	 */
	Context context;
	ViewGroup container;
	
	// JavaScript function called when the video is left with the back key
	private static String callbackName = null;

	GLAdFullScreen$JSInterface(Context c, ViewGroup v)
	{
		context = c;
		container = v;
	}
	
	/**
	 * Back key press hook when videos are showing
	 */
	public static void handleBackKey()
	{
		// Nothing happens unless a video is showing. Clearing the flag first lets a later
		// playVideo start a new video. The video views are removed before the page is notified
		// through the callback name.
		if (GLAdFullScreen.videoAdShowing)
		{
			GLAdFullScreen.videoAdShowing = false;
			GLAdFullScreen.videoView.stopPlayback();
			GLAdFullScreen.videoView = null;

			GLAdFullScreen.videoLayout.removeAllViews();
			GLAdFullScreen.adFrame.removeView(GLAdFullScreen.videoLayout);
			GLAdFullScreen.videoLayout = null;

			GLAdFullScreen.webView.loadUrl("javascript:" + callbackName + "()");
		}
	}
	
	@JavascriptInterface
	public void trackEvent(String json)
	{
		GLAdFullScreen.handleTrackEvent(json);
	}

	@JavascriptInterface
	public void checkBackPressed(String handlesBackStr)
	{
		// Only the exact string "true" turns page back handling on; null or any other value turns
		// it off.
		if (handlesBackStr != null && handlesBackStr.equals("true"))
		{
			GLAdFullScreen.pageHandlesBack = true;
		} else
		{
			GLAdFullScreen.pageHandlesBack = false;
		}
	}
	
	/**
	 * Starts the video playback on the UI thread unless a video is already showing.
	 *
	 * @param videoUrl URL of the video
	 * @param clickUrl passed on to the playback runnable
	 * @param callbackFunction JavaScript function called when the video is left with the back key
	 * @param imageUrl URL of the loading image
	 */
	@JavascriptInterface
	public void playVideo(String videoUrl, String clickUrl, String callbackFunction, String imageUrl)
	{
		if (!GLAdFullScreen.videoAdShowing)
		{
			// Stored before the runnable is posted, so the back-key hook can find the callback
			// once the video is up.
			callbackName = callbackFunction;
			Bitmap bitmapLoadingImage = GLAdFullScreen.fetchImage(imageUrl);
			((Activity) context).runOnUiThread(new PlayVideoRunnable(this, videoUrl, callbackFunction, clickUrl, bitmapLoadingImage));
		}
	}
}
