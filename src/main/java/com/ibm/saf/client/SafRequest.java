package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

/**
 * Sends one task to a SAF agent over HTTPS (with Basic authentication) and hands the reply to
 * the task. The agent's certificate is checked against the JVM's trust store
 * (javax.net.ssl.trustStore).
 * <p>
 * The HTTP code of the reply sets the status: 200 means the task ran and the body is its result;
 * a reply whose body starts with an AGF return code means the user was refused (AGF01506,
 * AGF07008) or the request was not valid (AGF01006 no such task, AGF01008 locked out, AGF01011
 * invalid configuration); any other 500 means the task failed, its text in the body; any other
 * code means the agent was not reached.
 */
public class SafRequest
{
	private static final String CLAS = SafRequest.class.getCanonicalName();

	/** the user the request is sent for */
	protected IAdminUser user;

	/** the host name of the agent */
	protected String server;

	/** the port of the agent */
	protected String port;

	/** the task to send */
	protected IRemoteTask task;

	/** the status filled by execute */
	protected IStatus status;

	private int connectionTimeout = 0;

	private int soTimeout = 0;

	private boolean useSoCache = true;

	public SafRequest(String server, String port, IRemoteTask task, IAdminUser user)
	{
		this(server, port, task, user, new SafStatus());
	}

	public SafRequest(String server, String port, IRemoteTask task, IAdminUser user, IStatus status)
	{
		this.server = server;
		this.port = port;
		this.task = task;
		this.user = user;
		this.status = status;
	}

	/**
	 * @param timeout milliseconds to wait for the connection to the agent, 0 for no limit
	 */
	public void setConnectionTimeout(int timeout)
	{
		connectionTimeout = timeout;
	}

	/**
	 * @param timeout milliseconds to wait for the reply once connected, 0 for no limit
	 */
	public void setSoTimeout(int timeout)
	{
		soTimeout = timeout;
	}

	/**
	 * @param useCache false to close the connection to the agent after the reply instead of keeping
	 *        it for a later request
	 */
	public void setUseSoCache(boolean useCache)
	{
		useSoCache = useCache;
	}

	public IAdminUser getUser()
	{
		return user;
	}

	public String getServer()
	{
		return server;
	}

	/**
	 * Sends the task and waits for the reply. The task gets the reply through setResult when the
	 * agent ran it.
	 * 
	 * @return the status of the request
	 */
	public IStatus execute()
	{
		String sUrl = "https://" + server + ":" + port + task.getUri();
		status.setConnected(false);
		status.setValidated(false);
		status.setAuthenticated(false);
		status.setExecuted(false);
		status.setCertificateError(false);
		status.setConnectionException(null);
		status.setHTTPResponse(200);
		if (status instanceof SafStatus)
		{
			((SafStatus) status).setRequestURI(sUrl);
		}

		SafTrustManager trustManager = null;
		try
		{
			trustManager = new SafTrustManager();
			if (connectionTimeout > 0)
			{
				// the HTTP/1.0 connection has no connect timeout of its own
				Socket probe = new Socket();
				try
				{
					probe.connect(new InetSocketAddress(server, Integer.parseInt(port)), connectionTimeout);
				}
				finally
				{
					probe.close();
				}
			}

			Hashtable<String, String> cookies = user.getCookies();
			if (cookies == null)
			{
				cookies = new Hashtable<String, String>();
			}
			final HttpUrlConnection conn = new HttpUrlConnection(user.getID(), user.getPassword(), cookies);
			conn.openConnection(sUrl, trustManager);

			Hashtable<String, String> data = new Hashtable<String, String>(task.getRequestData());
			data.put("encoding", task.getEncoding() == IRemoteTask.ENCODING_XML ? "application/xml" : "application/json");
			if (task.getThreadPool() != null)
			{
				data.put("MYTHREAD", task.getThreadPool());
			}
			if (user.getLocale() != null && !data.containsKey("locale"))
			{
				data.put("locale", user.getLocale().toString());
			}
			conn.postData(data);

			String body = read(conn);
			if (!useSoCache)
			{
				UrlConnection.flushSocketCache();
			}
			int code = conn.getResponseCode();
			status.setHTTPResponse(code);
			if (user.getCookies() != cookies && conn.getCookies() != null)
			{
				user.setCookies(conn.getCookies());
			}
			setStatus(code, body);
		}
		catch (Exception e)
		{
			LogFactory.getLogger().exception(CLAS, "execute", e);
			status.setConnected(false);
			status.setConnectionException(e);
			status.setCertificateError(trustManager != null && trustManager.certificateError());
		}
		return status;
	}

	/**
	 * Reads the reply, within the read timeout when one is set.
	 */
	private String read(final HttpUrlConnection conn) throws Exception
	{
		if (soTimeout <= 0)
		{
			return conn.readData().toString();
		}
		final Object[] outcome = new Object[1];
		Thread reader = new Thread("saf.requestReader")
		{
			public void run()
			{
				try
				{
					outcome[0] = conn.readData().toString();
				}
				catch (Exception e)
				{
					outcome[0] = e;
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		reader.join(soTimeout + (long) connectionTimeout);
		if (reader.isAlive())
		{
			conn.abort();
			throw new SocketTimeoutException("No reply from " + server + ":" + port + " in " + soTimeout + " ms");
		}
		if (outcome[0] instanceof Exception)
		{
			throw (Exception) outcome[0];
		}
		return (String) outcome[0];
	}

	private void setStatus(int code, String body)
	{
		String text = body.trim();
		boolean agfReply = text.startsWith("AGF");
		if (code == 200)
		{
			status.setConnected(true);
			status.setValidated(true);
			status.setAuthenticated(true);
			status.setExecuted(true);
			task.setResult(new SafResult(body));
		}
		else if (agfReply && (text.startsWith("AGF01506") || text.startsWith("AGF07008")))
		{
			status.setConnected(true);
			status.setValidated(true);
			status.setAuthenticated(false);
			status.setAuthenticatedText(text);
		}
		else if (agfReply)
		{
			status.setConnected(true);
			status.setValidated(false);
			status.setValidatedText(text);
		}
		else if (code == 500)
		{
			status.setConnected(true);
			status.setValidated(true);
			status.setAuthenticated(true);
			status.setExecuted(false);
			status.setExecutedText(text);
		}
		else
		{
			status.setConnected(false);
		}
	}
}
