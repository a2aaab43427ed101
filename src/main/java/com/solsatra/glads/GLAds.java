/*
 * Public entry point the game calls for full screen ads. It keeps the parent view, the server URLs
 * and the ad state, which it shares with GLAdFullScreen and the runnables. Showing, the back key,
 * pause and resume pass straight to GLAdFullScreen. setParentView must come first, because
 * getParentView feeds Utils.getContext and the posts made by the ad threads. Tracking events
 * become GET requests, each sent on its own thread.
 */
package com.solsatra.glads;

import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Entry point of the full screen ads for the game: parent view, ad state, back key, pause/resume
 * and the tracking events.
 */
public class GLAds
{
	// 2 = no ad, 0 = opening, 1 = visible
	static int adState = 2;
	static boolean backToastEnabled = true;

	private static ViewGroup parentView = null;
	private static String trackingUrl = "https://ads.example/track";
	private static String baseUrl = "https://ads.example/";

	/**
	 * Reads the ad server settings (system properties glads.trackingUrl and glads.baseUrl).
	 */
	public static void initGLAds()
	{
		// A missing property keeps the default the field starts with, so skipping initGLAds
		// changes nothing.
		trackingUrl = System.getProperty("glads.trackingUrl", "https://ads.example/track");
		baseUrl = System.getProperty("glads.baseUrl", "https://ads.example/");
	}

	/**
	 * Shows a full screen ad with the given HTML content.
	 */
	public static void showFullScreenAd(String content, String testMode, boolean actualAdOpportunity)
	{
		GLAdFullScreen.show(content, testMode, actualAdOpportunity);
	}

	public static void setParentView(ViewGroup v)
	{
		parentView = v;
	}

	static ViewGroup getParentView()
	{
		return parentView;
	}

	static String getGLAdsBaseURL()
	{
		return baseUrl;
	}

	static String getBackToastText()
	{
		return "Please wait, the ad is closing";
	}

	public static boolean isInFullScreenAd()
	{
		return GLAdFullScreen.isInFullScreenAd();
	}

	public static void handleBackKey()
	{
		GLAdFullScreen.handleBackKey();
	}

	public static void pause()
	{
		GLAdFullScreen.pause();
	}

	public static void resume()
	{
		GLAdFullScreen.resume();
	}

	static void cancelFullScreenAd(boolean a, boolean b)
	{
		// When no ad is open this returns at once, so a second cancel does nothing; otherwise the
		// state drops to no ad and backPressedOnce is set before the close.
		if (adState == 2)
		{
			return;
		}

		adState = 2;
		GLAdFullScreen.backPressedOnce = true;
		GLAdFullScreen.closeFullScreenAd();
	}

	/**
	 * Sends the event to the tracking server on a background thread.
	 */
	static void trackEvent(TrackingEvent te)
	{
		// The numbers go in as they are; only h and i are URL encoded, and a null value is sent as
		// empty.
		final String url = trackingUrl + "?a=" + te.a + "&b=" + te.b + "&c=" + te.c + "&d=" + te.d + "&e=" + te.e
				+ "&f=" + te.f + "&g=" + te.g + "&h=" + enc(te.h) + "&i=" + enc(te.i);

		new Thread()
		{
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					// Reading the response code makes the request actually go out; the answer
					// itself is dropped.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {}
			}
		}.start();
	}

	private static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e)
		{
			return "";
		}
	}
}
