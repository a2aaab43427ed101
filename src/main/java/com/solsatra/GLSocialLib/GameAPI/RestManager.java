/*
 * Each call starts a fresh thread and shares nothing with other calls except the activity used to
 * get back to the UI thread. That thread sends a POST with no body, carrying a bearer token. The
 * outcome is reported to native code through the bridge.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends authorised requests to a Games REST endpoint given by the caller. Each call runs on its
 * own thread, so one RestManager serves many calls, and reports on the UI thread: complete for a
 * 2xx answer, otherwise did-not-complete with the reason.
 */
public class RestManager
{
	private final Activity mActivity;

	public RestManager(Activity activity)
	{
		mActivity = activity;
	}

	/** POSTs to url with "Authorization: Bearer token" (the management endpoints take POST). */
	public void getRest(final String url, final String token)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call stays off the UI thread; only the native report is posted back
				// to it.
				final String error = post(url, token);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (error == null)
							GameAPIAndroidGLSocialLib.nativeGameAPIComplete();
						else
							GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(error);
					}
				});
			}
		}, "RestManager").start();
	}

	/** null on success, else what went wrong */
	private static String post(String url, String token)
	{
		HttpURLConnection c = null;
		try {
			ConsoleAndroidGLSocialLib.Log_Debug("RestManager: POST " + url);
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setRequestProperty("Authorization", "Bearer " + token);
			c.setDoOutput(true);
			// Opening and closing the output stream sends the POST with an empty body.
			c.getOutputStream().close();
			int code = c.getResponseCode();
			// code / 100 == 2 accepts 200 to 299: 204 gives null, while 401 gives an error naming
			// the status and its reason phrase.
			return code / 100 == 2 ? null : "RestManager: HTTP " + code + " " + c.getResponseMessage();
		} catch (Exception e) {
			// Any failure, such as a bad URL or no network, becomes an error string instead of
			// escaping the thread.
			return "RestManager: " + e.toString();
		} finally {
			// disconnect runs on every path, so the connection is always released.
			if (c != null)
				c.disconnect();
		}
	}
}
