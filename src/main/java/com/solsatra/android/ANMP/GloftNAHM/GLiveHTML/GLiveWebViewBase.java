/*
 * WebView subclass that adds nothing to WebView's behaviour.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.webkit.WebView;

public class GLiveWebViewBase extends WebView
{
	public GLiveWebViewBase(Context context)
	{
		super(context);
	}
}
