/*
 * Checks HTTPS hostnames by passing each hostname and session to the platform's default hostname
 * verifier and returning its answer unchanged.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
	final HTTP http;

	AcceptAllHostnameVerifier(final HTTP http) {
		this.http = http;
	}

	public final boolean verify(final String hostname, final SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
