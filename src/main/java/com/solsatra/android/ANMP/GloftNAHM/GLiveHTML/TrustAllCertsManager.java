/*
 * X509 trust manager that hands every client and server check to the platform's default
 * X509TrustManager, looked up again on each check. A chain is therefore accepted only when the
 * default trust store accepts it.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertsManager implements X509TrustManager
{
	TrustAllCertsManager() { }
			
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		platformTrustManager().checkClientTrusted(chain, authType);
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		platformTrustManager().checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}

	// Delegates certificate checks to the system's default trust store
	private static X509TrustManager platformTrustManager() throws CertificateException
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the system default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			// A failed lookup and a factory with no X509TrustManager both end in a
			// CertificateException, so the check fails instead of returning normally.
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
