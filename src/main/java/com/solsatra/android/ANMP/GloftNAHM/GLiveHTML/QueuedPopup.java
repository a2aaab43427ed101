package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

final class QueuedPopup
{
	QueuedPopup(PopupQueue q1, Activity a1, RelativeLayout l1, String s1, boolean b1, Bitmap i1, Bitmap h1)
	{
		owner = q1;
		activity = a1;
		layout = l1;
		message = s1;
		seamless = b1;
		icon = i1;
		header = h1;
	}
	
	final PopupQueue owner;
	final Activity activity;
	final RelativeLayout layout;
	final String message;
	final boolean seamless;
	final Bitmap icon;
	final Bitmap header;
}
