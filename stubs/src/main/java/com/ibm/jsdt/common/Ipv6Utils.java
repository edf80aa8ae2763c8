// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.common;

import java.net.URI;

public class Ipv6Utils
{
	/** The URL parses, has a scheme and a host (bracketed IPv6 literals allowed). */
	public static boolean validateURL(String url)
	{
		try
		{
			URI uri = new URI(url.trim());
			return uri.getScheme() != null && uri.getHost() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
