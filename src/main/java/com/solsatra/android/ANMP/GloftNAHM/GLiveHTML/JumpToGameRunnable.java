/*
 * Runs on the UI thread and, if a WebView exists, calls the page's jumpToGame function with the
 * activity's launchTarget inserted unchanged into the script text.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

final class JumpToGameRunnable implements Runnable
{
	JumpToGameRunnable(JumpConfirmListener owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
        if (owner.activity.webView != null)
        {
            owner.activity.webView.loadUrl("javascript:jumpToGame(" + owner.activity.launchTarget + ")");
        }
	}

	final JumpConfirmListener owner;
}
