package com.ibm.bbp.security.common;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Checks a web ID and its password with the web ID sign-in service.
 *
 * The service is named by the system property com.ibm.bbp.security.webId.url. The check is an
 * HTTP GET of that address with the web ID and password as Basic credentials: status 200 means
 * the credentials are good, 401 or 403 that they are not; anything else is an error.
 */
public class WebIdUtils
{
	private static final String CLAS = WebIdUtils.class.getCanonicalName();

	/** System property naming the address of the web ID sign-in service. */
	public static final String WEBID_URL_PROPERTY = "com.ibm.bbp.security.webId.url";

	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");

	/**
	 * @param webId the web ID
	 * @param password its password
	 * @return true when the sign-in service accepts the credentials
	 * @throws BBPException when no service is set or it cannot be asked
	 */
	public static boolean authenticate(String webId, Password password) throws BBPException
	{
		String address = System.getProperty(WEBID_URL_PROPERTY);
		if (address == null || address.length() == 0)
		{
			throw new BBPException("No web ID sign-in service is set (" + WEBID_URL_PROPERTY + ")");
		}
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
			String creds = webId + ":" + password.getPassword();
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(creds.getBytes(StandardCharsets.UTF_8)));
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			int rc = con.getResponseCode();
			con.disconnect();
			_logger.trace("Web ID sign-in service answered " + rc, CLAS, "authenticate");
			if (rc == HttpURLConnection.HTTP_OK)
			{
				return true;
			}
			if (rc == HttpURLConnection.HTTP_UNAUTHORIZED || rc == HttpURLConnection.HTTP_FORBIDDEN)
			{
				return false;
			}
			throw new BBPException("Web ID sign-in service answered " + rc);
		}
		catch (IOException e)
		{
			throw new BBPException("Unable to reach the web ID sign-in service", e);
		}
	}
}
