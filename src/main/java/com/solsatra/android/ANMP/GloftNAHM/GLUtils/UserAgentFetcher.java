package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.webkit.WebView;

/**
 * Reads the default WebView user agent; any failure stores a fixed fallback string instead.
 */
final class UserAgentFetcher implements Runnable {

    @Override
    public final void run() {

        try {
            // A WebView is created on the calling thread, so this must run on the UI thread.
            Device.webView = new WebView(SUtils.getContext());
            Device.userAgent = Device.webView.getSettings().getUserAgentString();
            Device.webView = null;
        } catch(Exception e) {
            Device.userAgent = "GL_EMU_001";
        }
    }
}
