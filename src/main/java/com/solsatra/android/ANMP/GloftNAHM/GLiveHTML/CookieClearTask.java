/*
 * Runnable that writes the cookie store to disk on whatever thread runs it, then posts the portal
 * activity's finish to the UI thread.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.webkit.CookieManager;

// writes the cleared cookies out, then closes the portal
final class CookieClearTask implements Runnable
{
	CookieClearTask(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		// Flushing happens before finish is posted, so the cleared cookies are on disk before the
		// portal closes.
		CookieManager.getInstance().flush();
		activity.runOnUiThread(activity::finish);
	}
	
	final GLLiveActivity activity;
}
