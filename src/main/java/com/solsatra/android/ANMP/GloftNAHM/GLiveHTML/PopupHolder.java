/*
 * WebViewClient for the portal. beginLoad shows a single progress dialog, onPageFinished dismisses
 * it and reveals the web view, and shouldOverrideUrlLoading routes page commands to
 * GLLiveActivity's static helpers. dialog and showing are kept in step so that at most one dialog
 * is open.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

// the portal page's client: loading dialog while a page loads, page commands
final class PopupHolder extends WebViewClient
{
	PopupHolder(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	final void beginLoad()
	{
		// Calling beginLoad twice before the page finishes opens only one dialog.
		if (!showing)
		{
			// Empty title and message. The dialog is indeterminate and can be cancelled by the
			// user.
			dialog = ProgressDialog.show(activity, "", "", true, true);
			showing = true;
		}
	}
	
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		// The dialog may be null if beginLoad never ran, or its window may be gone; either error
		// is ignored.
		try { dialog.dismiss(); } catch (Exception e) { }
		dialog = null;
		showing = false;
		view.setVisibility(View.VISIBLE);
	}
	
	// page commands: vnd.youtube:ID, glive:launch?package=P&target=T, glive:reload, glive:exit;
	// other schemes than the web's own open outside the portal
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.startsWith("vnd.youtube:"))
		{
			GLLiveActivity.openVideoUrlFor(activity, url);
		}
		else if (url.startsWith("glive:launch"))
		{
			Uri command = Uri.parse(url.replaceFirst("glive:", "glive://"));
			String target = command.getQueryParameter("target");
			// A missing target is stored as "". The package may still be null when it is passed
			// on.
			activity.launchTarget = target == null ? "" : target;
			GLLiveActivity.launchPackageFor(activity, command.getQueryParameter("package"));
		}
		else if (url.equals("glive:reload"))
		{
			GLLiveActivity.reloadPageFor(activity);
		}
		else if (url.equals("glive:exit"))
		{
			GLLiveActivity.showExitDialogFor(activity, true);
		}
		else if (Arrays.asList("http", "https", "about", "data", "javascript").contains(String.valueOf(Uri.parse(url).getScheme()).toLowerCase()))
		{
			// Returning false lets the web view load web schemes itself.
			return false;
		}
		else
		{
			GLLiveActivity.openUrlFor(activity, url);
		}
		// Returning true stops the web view from loading any URL handled above.
		return true;
	}
	
	final GLLiveActivity activity;
	Dialog dialog = null;
	boolean showing = false;
}
