/*
 * Immutable record of one popup's arguments plus the queue it belongs to. PopupQueue's worker
 * passes these fields to PopupMessageTask one by one.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

final class QueuedPopup
{
	QueuedPopup(PopupQueue owner, Activity activity, RelativeLayout container, String message, boolean seamless, Bitmap icon, Bitmap header)
	{
		this.owner = owner;
		this.activity = activity;
		this.container = container;
		this.message = message;
		this.seamless = seamless;
		this.icon = icon;
		this.header = header;
	}
	
	final PopupQueue owner;
	final Activity activity;
	final RelativeLayout container;
	final String message;
	final boolean seamless;
	final Bitmap icon;
	final Bitmap header;
}
