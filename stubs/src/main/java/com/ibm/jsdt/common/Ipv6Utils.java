// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.common;

import java.net.URI;

public class Ipv6Utils
{
	/**
	 * The URL parses, has a scheme and a host (bracketed IPv6 literals allowed).
	 * @return null for a URL with a scheme and a host, else the reason it is refused
	 */
	public static String validateURL(String url)
	{
		try
		{
			URI uri = new URI(url.trim());
			if (uri.getScheme() != null && uri.getHost() != null)
			{
				return null;
			}
			return "The URL needs a scheme and a host name, for example http://host.example.com/.";
		}
		catch (Exception e)
		{
			return "The URL is not valid: " + e.getMessage();
		}
	}
}
