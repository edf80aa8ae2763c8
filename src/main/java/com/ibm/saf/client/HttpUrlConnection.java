package com.ibm.saf.client;

import com.ibm.jsse.IBMJSSEProvider;
import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;
import com.ibm.saf.server.util.ISecretInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

import java.util.Base64;

@SuppressWarnings({"unchecked"})
public class HttpUrlConnection
{
	static final String CLAS = HttpUrlConnection.class.getCanonicalName();

	private UrlConnection conn;
	private String sUser;
	private String sPassword;
	private Hashtable<String, String> hashCookies;

	private static ISecretInfoManager secretInfoManager = null;

	/*
	 * A single SSL provider instance is created here and shared by all
	 * connections.
	 */
	static Provider provider = null;

	static 
	{
		AccessController.doPrivileged(new PrivilegedAction<Object>()
		{
			public Object run()
			{
				try
				{
					provider = new IBMJSSEProvider();
					Security.addProvider(provider);

					System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");

					// On OS/400 use the IBM HTTPS handler package
					String os = System.getProperty("os.name").toLowerCase();

					if(os.indexOf("os/400") != -1)
					{
						System.setProperty("java.protocol.handler.pkgs", "com.ibm.net.ssl.www2.protocol");
					}
				}
				catch (Exception e)
				{
					LogFactory.getLogger().exception(CLAS, "doPrivileged", e);
				}
				
				return null;
			}
		});
	}

	public static void setSecretInfoManager(ISecretInfoManager manager)
	{
		secretInfoManager = manager;
	}

	public HttpUrlConnection(String sUser, String sPassword, Hashtable<String, String> hashCookies)
	{
		conn = null;
		this.sUser = null;
		this.sPassword = null;
		this.hashCookies = null;
		this.sUser = sUser;
		this.sPassword = sPassword;
		this.hashCookies = hashCookies;
	}

	public HttpUrlConnection(String sUser, String sPassword)
	{
		conn = null;
		this.sUser = null;
		this.sPassword = null;
		hashCookies = null;
		this.sUser = sUser;
		this.sPassword = sPassword;
	}

	public Hashtable getCookies()
	{
		return hashCookies;
	}

	public void setCookies(Hashtable<String, String> hash)
	{
		hashCookies = hash;
	}

	/**
	 * 
	 * This method simply obtains the response data from the connection.
	 * 
	 * @return - a StringBuffer containing the response data
	 * @throws Exception
	 */
	public StringBuffer readData() throws Exception
	{
		// Passing true drops an IllegalStateException or IllegalAccessError from setting the
		// Cookie header without logging it, since postData may already have set it.
		addCookiesToHeader(true);

		InputStream in = conn.getInputStream();

		StringBuffer sb = new StringBuffer();

		try
		{
		int iConLen = -1;
		// Only a header keyed exactly "content-length" is found. Without it the body is read line
		// by line. A non-numeric value throws NumberFormatException.
		List connKeyList = (List) conn.getHeaderFields().get("content-length");

		if ((connKeyList != null) && (connKeyList.size() > 0))
		{
			String contentLen = (String) connKeyList.get(0);
			iConLen = new Integer(contentLen).intValue();
		}

		// No content length given: read line by line until the stream ends.
		if (iConLen == -1)
		{		
			LineNumberReader line = new LineNumberReader(new InputStreamReader(in, "UTF-8"));
			String sLine = null;
			
			while ((sLine = line.readLine()) != null)
			{
				if (LogFactory.getLogger().isFineEnabled())
				{
					LogFactory.getLogger().log(500, 100, CLAS, "readData", ClientResources.get().getString("commonReadLine", new String[]{sLine}));
				}

				// Every line, including the last, gets "\r\n", whatever line ending the body used.
				sb.append(sLine+"\r\n");
			}
		}
		else
		{
			int MAX = conn.getIdealReadSize();
			byte[] data = new byte[MAX];
			int total = 0;
			int len = -1;
			int next = iConLen;
			// Each read is capped at the ideal size. With a length of 10000 and a size of 4096,
			// reads ask for 4096, 4096, then 1808.
			if (next > MAX)
				next = MAX;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			while (total < iConLen)
			{
				len = in.read(data, 0, next);

				if (len != -1)
				{
					bytes.write(data, 0, len);
					total += len;

					next = iConLen - total;
					if (next > MAX)
						next = MAX;
				}
				else
				{
					// An early end of stream returns fewer bytes than the declared length, without
					// error.
					break;
				}
			}
			sb.append(new String(bytes.toByteArray(), "UTF-8"));
		}

		/*
		 * We have to go through all the headers and grab the cookies and store
		 * them so we can send them back when we do another post.
		 */
		int iCount = 0;
		String sHeader = null;

		while ((sHeader = conn.getHeaderField(iCount++)) != null)
		{
			String sKey = conn.getHeaderFieldKey(iCount - 1);

			if (LogFactory.getLogger().isFineEnabled())
				LogFactory.getLogger().log(500, 100, CLAS, "readData", ClientResources.get().getString("commonKeyValue", new String[]{sKey, sHeader}));

			// Keys can be null, so they are checked before comparing.
			if ((sKey != null) && sKey.equalsIgnoreCase("set-cookie"))
			{
				StringTokenizer st = new StringTokenizer(sHeader, ";");

				while (st.hasMoreTokens())
				{
					String entry = st.nextToken();
					int index = entry.indexOf("=");

					// Tokens with no '=', or with '=' as the last character, carry no value and
					// are skipped.
					if (index == -1)
						continue;
					// We must have a = sign somewhere BUT CAN NOT be last.
					else if ((index + 1) == entry.length())
						continue;

					String sHKey = entry.substring(0, index);
					String sHVal = entry.substring(index + 1);

					if (sHKey.equalsIgnoreCase("path") || sHKey.equalsIgnoreCase("expires"))
						continue;

					if (LogFactory.getLogger().isFineEnabled())
						LogFactory.getLogger().log(500, 100, CLAS, "readData", ClientResources.get().getString("commonAddCookie", new String[]{sHKey, sHVal}));

					// A later cookie with the same key replaces the earlier one. If no
					// cookie table was given, one is created here.
					if (hashCookies == null)
						hashCookies = new Hashtable<String, String>();
					hashCookies.put(sHKey, sHVal);
				}
			}
		}

		}
		finally
		{
		// The connection is closed here, so openConnection must run again before the next request.
		conn.disconnect();
		}

		if (LogFactory.getLogger().isFineEnabled())
			LogFactory.getLogger().log(500, 100, CLAS, "readData", ClientResources.get().getString("commonStringBuffer", new String[]{sb.toString()}));

		return sb;
	}

	/**
	 * do not ever call outside of this class
	 * 
	 * @param bIngoreExp true to skip logging of exceptions
	 */
	private void addCookiesToHeader(boolean bIngoreExp)
	{
		try
		{
			if (hashCookies != null)
			{
				String sCookies = "";
				Enumeration myEnum = hashCookies.keys();

				while (myEnum.hasMoreElements())
				{
					String sKey = (String) myEnum.nextElement();
					String sValue = hashCookies.get(sKey);
					sCookies += sKey + "=" + sValue + "; ";
				}

				// Replace every '+' with "%20".
				StringTokenizer st = new StringTokenizer(sCookies, "+");
				// StringTokenizer merges runs of '+' and drops leading and trailing ones. So
				// "k=a+b; " becomes "k=a%20b; ", and "a++b" becomes "a%20b".
				sCookies = "";

				while (st.hasMoreTokens())
				{
					sCookies += st.nextToken();
					if (st.hasMoreTokens()) sCookies += "%20";
				}

				if (!SharedUtils.trimUtil(sCookies).equals(""))
				{
					if (LogFactory.getLogger().isFineEnabled())
					{
						LogFactory.getLogger().log(500, 100, CLAS, "addCookiesToHeader", ClientResources.get().getString("commonSettingCookies", new String[]{sCookies}));
					}
					
					conn.setRequestProperty("Cookie", sCookies);
				}
			}
		}
		catch (IllegalAccessError e)
		{
			if (!bIngoreExp)
				LogFactory.getLogger().exception(CLAS, "addCookiesToHeader", e);
		}
		catch (IllegalStateException esp)
		{
			if (!bIngoreExp)
				LogFactory.getLogger().exception(CLAS, "addCookiesToHeader", esp);
		}
	}

	/**
	 * Note - JSON Object ONLY
	 * 
	 * @param data
	 * @throws Exception
	 */
	public void postData(JSONObject data) throws Exception
	{
		// The file content is sent as a request header instead of in the body.
		if ((data.optJSONObject("comIbmSafRequestHeader") != null)
				&& (data.optJSONObject("comIbmSafRequestHeader").optString("file-content", null) != null))
		{
			conn.setRequestProperty("file-content", data.optJSONObject("comIbmSafRequestHeader").optString("file-content"));
			// This removes the entry from the caller's JSON object, so it is not sent again in the
			// body.
			data.optJSONObject("comIbmSafRequestHeader").remove("file-content");
		}

		// The whole JSON text is URL-encoded as one value with no key. The encoded text is ASCII,
		// so ISO-8859-1 bytes match its characters, and Content-Length counts bytes.
		byte bData[] = URLEncoder.encode(data.toString(), "UTF-8").getBytes("8859_1");

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", bData.length + "");

		// Method, headers and cookies are set before getOutputStream, because headers must precede
		// the body.
		addCookiesToHeader(false);

		conn.setDoOutput(true);

		OutputStream os = conn.getOutputStream();
		os.write(bData, 0, bData.length);
		os.flush();
	}

	/**
	 * This will send the data to the servlet engine for processing.
	 * 
	 * @param hashData
	 * @throws Exception
	 */
	public void postData(Hashtable hashData) throws Exception
	{
		// The file content is sent as a request header instead of in the body.
		if (hashData.get("file-content") != null)
		{
			conn.setRequestProperty("file-content", (String) hashData.get("file-content"));
			// This removes the entry from the caller's table.
			hashData.remove("file-content");
		}

		StringBuffer sbPost = new StringBuffer();
		Enumeration myEnum = hashData.keys();

		while (myEnum.hasMoreElements())
		{
			String sKey = (String) myEnum.nextElement();
			String sValue = (String) hashData.get(sKey);
			sbPost.append(URLEncoder.encode(sKey, "UTF-8")).append("=").append(URLEncoder.encode(sValue, "UTF-8"));

			// A separator is added only between pairs, never after the last one.
			if (myEnum.hasMoreElements())
				sbPost.append("&");

			if (LogFactory.getLogger().isFineEnabled())
			{
				/**
				 * Values of secret keys are not logged.
				 */
				if (secretInfoManager != null)
				{
					if (!secretInfoManager.isKeySecret(sKey))
					{
						LogFactory.getLogger().log(500, 100, CLAS, "postData", ClientResources.get().getString("commonKeyValue", new String[]{sKey, sValue}));
					}
				}
			}
		}

		byte[] data = sbPost.toString().getBytes("8859_1");

		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length + "");

		addCookiesToHeader(false);

		conn.setDoOutput(true);

		OutputStream os = conn.getOutputStream();
		os.write(data, 0, data.length);
		os.flush();
	}

	/**
	 * @param sURL
	 * @param trustManager
	 * @throws Exception
	 */
	public void openConnection(String sURL, TrustManager trustManager) throws Exception
	{
		URL url = new URL(sURL);

		// This local variable shadows the field. The field is replaced only after setup succeeds,
		// so a failure keeps the previous connection.
		UrlConnection conn = new UrlConnection(url);

		if (conn.isSecure())
		{
			TrustManager[] tm = new TrustManager[1];
			tm[0] = trustManager;

			// This uses the provider registered at class load. If that registration failed,
			// provider is null and getInstance throws.
			SSLContext sslContext = SSLContext.getInstance("SSL", provider);

			String os = System.getProperty("os.name").toLowerCase();

			// On OS/400 use the IBMJSSE2 provider
			if (os.indexOf("os/400") != -1)
			{
				sslContext = SSLContext.getInstance("SSL", new IBMJSSEProvider2());
			}

			// No key managers are given, so no client certificate is offered. Only the supplied
			// trust manager checks the server.
			sslContext.init(null, tm, new SecureRandom());

			conn.setSSLSocketFactory(sslContext.getSocketFactory());
		}

		/*
		 * Here we need to store the user name and password. According to http
		 * 1.1 this is encoded as BASE64
		 */
		String authString = sUser + ":" + sPassword;
		// The bytes use the platform default charset. A null user or password is sent as the text
		// "null".
		String auth = "Basic " + Base64.getEncoder().encodeToString(authString.getBytes());
		// BASE64Encoder wraps its output into lines, and a header value must be a single line.
		auth = auth.replaceAll("\r\n", "");
		auth = auth.replaceAll("\n", "");
		conn.setRequestProperty("Authorization", auth);

		conn.setRequestProperty("Content-Language", "en-US");
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0; SimpleAgentClient)");

		this.conn = conn;
	}

	public int getResponseCode()
	{
		// 503 is returned when there is no connection or the call throws.
		int iResponseCode = 503;

		try
		{
			if (conn != null)
			{
				iResponseCode = conn.getResponseCode();
			}
		}
		catch (Exception e)
		{
			// Nothing to do...
		}

		return iResponseCode;
	}

	/**
	 * Closes the socket of the connection, which ends a read still waiting on it.
	 */
	void abort()
	{
		Socket socket = (conn == null) ? null : conn.socket;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (Exception e)
		{
			// Nothing to do...
		}
	}

	public void destroy()
	{
		sUser = null;
		sPassword = null;
		// The connection itself is not released here.
		hashCookies = null;
	}
}
