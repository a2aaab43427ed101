/*
 * Chrome client installed on the WebView built by WebViewSetupRunnable; it returns true for every
 * console message, so the WebView treats each one as handled.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleFilterChromeClient extends WebChromeClient
{
	ConsoleFilterChromeClient(WebViewSetupRunnable owner)
	{
		this.owner = owner;
	}
	
	// all console messages are swallowed
	@Override
	public final boolean onConsoleMessage(ConsoleMessage cm)
	{
		if (cm.message().contains("insecure content"))
		{
			return true;
		}
		return true;
	}
	
	final WebViewSetupRunnable owner;
}
