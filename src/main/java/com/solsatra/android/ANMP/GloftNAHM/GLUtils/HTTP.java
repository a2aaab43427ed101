/*
 * Opens a connection for a URL only after checking the active network through the context held by
 * SUtils. With no network it shows a long toast and throws UnknownHostException before any
 * connection object exists. For https URLs the connection is given a socket factory from a TLS
 * context and a hostname verifier before it is returned.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Opens the game's HTTP connections. Without a connected network it shows the "enable mobile data"
 * toast and throws UnknownHostException; https connections get the game's trust manager and
 * hostname verifier.
 */
public final class HTTP {
	public HttpURLConnection open(final String url) throws IOException {
		// Needs SUtils.setContext to have run first. getActiveNetworkInfo returns null when there
		// is no network, so null is treated as offline, the same as a network that exists but is
		// not connected.
		NetworkInfo info = ((ConnectivityManager) SUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if ((info == null) || !info.isConnected()) {
			// The toast runnable is run directly on the calling thread, not posted.
			new ToastRunnable(Toast.LENGTH_LONG).run();
			throw new UnknownHostException(url);
		}
		// openConnection does not connect yet; the caller sets up and starts the request on the
		// returned object.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				// Any failure while building the TLS context is rethrown as IOException, so
				// callers only have to handle the one type that open already declares.
				throw new IOException(e);
			}
			((HttpsURLConnection) connection).setHostnameVerifier(new AcceptAllHostnameVerifier(this));
		}
		return connection;
	}
}
