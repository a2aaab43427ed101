/*
 * Every link the ad page tries to load is handed to an ACTION_VIEW activity. Returning true keeps
 * the webview from navigating, and one shared instance serves every ad.
 */
package com.solsatra.glads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of the ad outside the ad.
 */
class GLWebViewClient extends WebViewClient
{
	static final GLWebViewClient defaultClient = new GLWebViewClient();

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
