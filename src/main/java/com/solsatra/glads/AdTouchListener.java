/*
 * Asks for focus on press or release, and only when the view does not already have it.
 */
package com.solsatra.glads;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the webview the focus when touched; the touch itself goes on to the page.
 */
class AdTouchListener implements View.OnTouchListener
{
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus())
		{
			v.requestFocus();
		}
		// Returning false leaves the touch unconsumed, so the view still handles it.
		return false;
	}
}
