/*
 * WebChromeClient that overrides nothing, so all of its default behaviour stays.
 */
package com.solsatra.glads;

import android.webkit.WebChromeClient;

class AdChromeClient extends WebChromeClient
{
}
