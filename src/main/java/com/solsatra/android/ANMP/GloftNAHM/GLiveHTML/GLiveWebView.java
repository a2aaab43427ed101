/*
 * Portal web view type; the constructor passes only the context on.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;

final class GLiveWebView extends GLiveWebViewBase
{
	GLiveWebView(Context context, GLLiveActivity activity)
	{
		super(context);
	}
}
