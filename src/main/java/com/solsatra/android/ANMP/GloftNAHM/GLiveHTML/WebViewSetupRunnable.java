/*
 * Builds a fresh WebView for GLLiveActivity, lays a hidden virtual cursor layer over it, and
 * starts loading GLLiveActivity.currentUrl. Any previous WebView is removed and destroyed first,
 * so only one is attached. The new view gets popupHolder as its WebViewClient, the GLIVE
 * JavaScript interface and a ConsoleFilterChromeClient, and it starts invisible.
 * popupHolder.beginLoad is called after loadUrl.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.graphics.Color;
import android.os.Build;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class WebViewSetupRunnable implements Runnable
{
	WebViewSetupRunnable(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
		if (activity.webView != null)
        {
            try
            {
            	// A failed removal is ignored, so destroy and the reset to null still run.
            	activity.container.removeView(activity.webView);
            }
            catch (Exception e) { }
            activity.webView.destroy();
            activity.webView = null;
            System.gc();
        }
        
        activity.webView = new GLiveWebView(activity, activity);
        activity.webView.setVerticalScrollBarEnabled(false);
        activity.webView.setHorizontalScrollBarEnabled(false);
        activity.webView.setFocusable(true);
        activity.webView.setWebViewClient(activity.popupHolder);
        activity.webView.addJavascriptInterface(new GLLiveActivity$GLiveJavascriptInterface(activity), "GLIVE");
        activity.webView.setWebChromeClient(new ConsoleFilterChromeClient(this));
        activity.webView.setBackgroundResource(2130837610);
        activity.webView.setVisibility(View.INVISIBLE);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setSavePassword(false);
        // Caching is turned off here and the cache is cleared below, so each load fetches the page
        // again.
        activity.webView.getSettings().setAppCacheEnabled(false);
        activity.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	// The mixed-content setting is applied only from Lollipop on.
        	activity.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	activity.webView.getSettings().setUseWideViewPort(true);
            activity.webView.getSettings().setLoadWithOverviewMode(true);
        }
        
        activity.webView.clearCache(true);

        // The WebView fills the container. It is added before the cursor layer, so the cursor
        // layer is drawn on top.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        activity.container.addView(activity.webView, layout);
        
        // prepare virtual mouse cursor
        activity.cursorLayout = new AbsoluteLayout(activity);
        activity.cursorLayout.setBackgroundColor(Color.TRANSPARENT);
        // The cursor layer is 100 pixels larger than the screen in each dimension, which leaves
        // room for the cursor past the right and bottom edges.
        activity.container.addView(activity.cursorLayout, GLLiveActivity.screenWidth + 100, GLLiveActivity.screenHeight + 100);
        activity.cursorView = new ImageView(activity);
        activity.cursorView.setImageResource(2130837611);
        // The cursor's top-left corner starts at the screen centre, for example at (640, 360) on a
        // 1280 by 720 screen.
        AbsoluteLayout.LayoutParams cursorLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, GLLiveActivity.screenWidth/2, GLLiveActivity.screenHeight/2);
        activity.cursorLayout.addView(activity.cursorView, cursorLayoutParams);
        activity.cursorLayout.setVisibility(View.GONE);
        
        // The layer is shown at once if a joystick is already found; after that,
        // ControllerPollThread keeps it updated.
        activity.gameController = GLLiveActivity.findBySource(InputDevice.SOURCE_JOYSTICK);
        if (activity.gameController != null)
        {
            activity.cursorLayout.setVisibility(View.VISIBLE);
        }
        
        activity.webView.loadUrl(GLLiveActivity.currentUrl);
        activity.popupHolder.beginLoad();
	}
	
	final GLLiveActivity activity;
	
}
