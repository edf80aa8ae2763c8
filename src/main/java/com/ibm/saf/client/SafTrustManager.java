package com.ibm.saf.client;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the agent's certificate against the JVM's trust store (javax.net.ssl.trustStore, else
 * the JVM's own) and remembers whether it was refused, so that the request status can tell a
 * certificate error from other connection failures.
 */
public class SafTrustManager implements X509TrustManager
{
	private final X509TrustManager trust;

	private volatile boolean certificateError = false;

	public SafTrustManager() throws Exception
	{
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// the JDK's default trust store is loaded once: requests started at the same moment wait here
		synchronized (SafTrustManager.class)
		{
			tmf.init((KeyStore) null);
		}
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers())
		{
			if (tm instanceof X509TrustManager)
			{
				found = (X509TrustManager) tm;
				break;
			}
		}
		if (found == null)
		{
			throw new IllegalStateException("No X509 trust manager");
		}
		trust = found;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		trust.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		try
		{
			trust.checkServerTrusted(chain, authType);
		}
		catch (CertificateException e)
		{
			certificateError = true;
			throw e;
		}
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return trust.getAcceptedIssuers();
	}

	/**
	 * @return true when the agent's certificate was refused
	 */
	public boolean certificateError()
	{
		return certificateError;
	}
}
