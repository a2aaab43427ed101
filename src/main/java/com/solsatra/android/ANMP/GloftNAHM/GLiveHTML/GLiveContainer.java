/*
 * RelativeLayout used as the portal's root; the constructor passes only the context to
 * RelativeLayout.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.Context;
import android.widget.RelativeLayout;

// root view of the portal: holds the web view, the cursor layer, the keyboard and the popups
final class GLiveContainer extends RelativeLayout
{
	GLiveContainer(Context context, GLLiveActivity activity)
	{
		super(context);
	}
}
