/*
 * Shows one popup over the container, then blocks its own thread for 3 s before removing it.
 * Because both view changes are posted to the UI thread in order, the add always runs before the
 * removal. The method must run off the UI thread, where runOnUiThread would run the add inline and
 * the sleep would freeze the screen.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

// shows a popup (images and message) on top of the container for a while; blocks its thread meanwhile
final class PopupMessageTask implements Runnable
{
	PopupMessageTask(Activity activity, Bitmap icon, Bitmap header, boolean seamless, String message, RelativeLayout container)
	{
		this.activity = activity;
		this.icon = icon;
		this.header = header;
		this.message = message;
		this.container = container;
	}
	
	public final void run()
	{
		// A one-element array lets the first lambda store the view it builds, and the removal
		// lambda read the same view later.
		final LinearLayout[] popup = new LinearLayout[1];
		activity.runOnUiThread(() -> {
			popup[0] = new LinearLayout(activity);
			popup[0].setOrientation(LinearLayout.VERTICAL);
			popup[0].setGravity(Gravity.CENTER_HORIZONTAL);
			// ARGB black with alpha 0xCC of 0xFF, so about 80 percent opaque.
			popup[0].setBackgroundColor(0xCC000000);
			// The header is placed above the icon. Null bitmaps are skipped, so a text-only popup
			// is allowed.
			for (Bitmap bmp : new Bitmap[] {header, icon})
			{
				if (bmp != null)
				{
					ImageView view = new ImageView(activity);
					view.setImageBitmap(bmp);
					popup[0].addView(view);
				}
			}
			TextView text = new TextView(activity);
			text.setTextColor(Color.WHITE);
			text.setText(message);
			popup[0].addView(text);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With only a horizontal rule, the popup sits centred at the top of the container.
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			container.addView(popup[0], params);
		});
		// An interrupt ends the wait early, and the popup is removed right away.
		try { Thread.sleep(3000); } catch (Exception e) { }
		activity.runOnUiThread(() -> container.removeView(popup[0]));
	}
	
	final Activity activity;
	final Bitmap icon;
	final Bitmap header;
	final String message;
	final RelativeLayout container;
}
