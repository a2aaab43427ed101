package com.solsatra.android.ANMP.GloftNAHM.GLUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	final HTTP http;

	TrustAllManager(final HTTP http) {
		this.http = http;
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		
	}

	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// A default manager is looked up again on every check, and its CertificateException
		// propagates to reject the chain.
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	// The platform's trust manager, backed by the system certificate store
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			// Init with a null KeyStore selects the system's default certificates. A factory
			// failure is wrapped as a CertificateException, and a factory with no X509 manager
			// also throws one.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}
}
