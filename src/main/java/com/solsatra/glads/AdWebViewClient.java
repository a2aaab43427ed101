/*
 * Connects the ad web view to GLAds' state and GLAdFullScreen's events, and leaves link handling
 * to the GLWebViewClient it wraps.
 */
package com.solsatra.glads;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the ad once its page is loaded and records clicks on its links.
 */
class AdWebViewClient extends WebViewClient
{
	private final GLWebViewClient delegate;

	AdWebViewClient(GLWebViewClient delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Only a page that finishes while the state is 0 reveals the view and moves the state to
		// 1. Later loads leave the state alone.
		if (GLAds.adState == 0)
		{
			view.setVisibility(View.VISIBLE);
			GLAds.adState = 1;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Every link navigation is counted as a click before the delegate decides how to handle
		// it.
		GLAdFullScreen.sendClickEvent();
		return delegate.shouldOverrideUrlLoading(view, url);
	}
}
