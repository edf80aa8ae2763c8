// Stand-in for the vendor JSSE provider of its own JVM (not to be had): a security provider
// whose "SSL" SSLContext hands every call on to the JVM's default TLS implementation.
package com.ibm.jsse;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Registers only SSLContext services, named SSL and TLS, and each one runs on the JVM's own TLS
 * context; the vendor provider also supplies key and trust manager factories, which this stub
 * lacks.
 */
public class IBMJSSEProvider extends Provider
{
	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider()
	{
		this("IBMJSSE");
	}

	protected IBMJSSEProvider(String name)
	{
		super(name, "1.0", "SSL context over the default JSSE");
		for (String alg : new String[] {"SSL", "TLS"})
		{
			putService(new Service(this, "SSLContext", alg, DelegatingContext.class.getName(), null, null)
			{
				public Object newInstance(Object param) throws NoSuchAlgorithmException
				{
					return new DelegatingContext();
				}
			});
		}
	}

	/**
	 * An SSLContextSpi over SSLContext.getInstance("TLS") of the JVM.
	 */
	public static class DelegatingContext extends SSLContextSpi
	{
		private final SSLContext context;

		public DelegatingContext() throws NoSuchAlgorithmException
		{
			context = SSLContext.getInstance("TLS");
		}

		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException
		{
			context.init(km, tm, random);
		}

		protected SSLSocketFactory engineGetSocketFactory()
		{
			return context.getSocketFactory();
		}

		protected SSLServerSocketFactory engineGetServerSocketFactory()
		{
			return context.getServerSocketFactory();
		}

		protected SSLEngine engineCreateSSLEngine()
		{
			return context.createSSLEngine();
		}

		protected SSLEngine engineCreateSSLEngine(String host, int port)
		{
			return context.createSSLEngine(host, port);
		}

		protected SSLSessionContext engineGetServerSessionContext()
		{
			return context.getServerSessionContext();
		}

		protected SSLSessionContext engineGetClientSessionContext()
		{
			return context.getClientSessionContext();
		}
	}
}
