/*
 * Opens the stored URL with an ACTION_VIEW intent started from the shared activity.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Intent;
import android.net.Uri;

final class UrlOpener implements Runnable {
	final String url;

	UrlOpener(String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		GL2JNIActivity.activity.startActivity(i);
	}
}
