package com.ibm.bbp.net.common;

/**
 * Host name helpers.
 */
public class NetUtil
{
	private NetUtil()
	{
	}

	/**
	 * Compares two host names as DNS does: ignoring case and a trailing root dot, so
	 * "Host.Example.com." equals "host.example.com". Surrounding blanks are ignored.
	 * 
	 * @return true when both names are null or name the same host
	 */
	public static boolean equalsHostName(String hostName1, String hostName2)
	{
		if (hostName1 == null || hostName2 == null)
		{
			return hostName1 == hostName2;
		}
		return stripRootDot(hostName1).equalsIgnoreCase(stripRootDot(hostName2));
	}

	/**
	 * @return the part of a host name before the first dot
	 */
	static String shortName(String hostName)
	{
		int dot = hostName.indexOf('.');
		return (dot < 0) ? hostName : hostName.substring(0, dot);
	}

	private static String stripRootDot(String hostName)
	{
		String name = hostName.trim();
		if (name.endsWith("."))
		{
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}
}
