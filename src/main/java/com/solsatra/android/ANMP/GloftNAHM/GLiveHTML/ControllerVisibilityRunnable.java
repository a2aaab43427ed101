/*
 * Runs on the UI thread after each controller poll and reads the gameController that
 * ControllerPollThread just stored. When a controller is present, it tells the page to use an
 * external controller and shows the cursor layer. Otherwise it tells the page not to and hides the
 * cursor layer.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.view.View;

final class ControllerVisibilityRunnable implements Runnable
{
	ControllerVisibilityRunnable(ControllerPollThread owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		// A null controller means the last lookup for a joystick source returned nothing.
		if (owner.activity.gameController != null)
        {
            if (owner.activity.webView != null)
            {
            	// Each step sits in its own try, so if the script call fails the cursor layer
            	// update still runs.
            	try
            	{
            		owner.activity.webView.loadUrl("javascript:useExternalController(true)");
            	}
            	catch (Exception e) { }
            }
            if (owner.activity.cursorLayout != null)
            {
            	try
            	{
            		owner.activity.cursorLayout.setVisibility(View.VISIBLE);
            	}
            	catch (Exception e) { }
            }
        }
        else
        {
            if (owner.activity.webView != null)
            {
            	try
            	{
            		owner.activity.webView.loadUrl("javascript:useExternalController(false)");
            	}
            	catch (Exception e) { }
            }
            if (owner.activity.cursorLayout != null)
            {
            	try
            	{
            		owner.activity.cursorLayout.setVisibility(View.GONE);
            	}
            	catch (Exception e) { }
            }
        }
	}
	
	final ControllerPollThread owner;
}
