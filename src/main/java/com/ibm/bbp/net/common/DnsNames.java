package com.ibm.bbp.net.common;

/**
 * Helpers for absolute DNS names (names ending with the root dot), shared by the DNS record
 * classes of this package.
 */
final class DnsNames
{
	private DnsNames()
	{
	}

	/**
	 * @return the name with a trailing dot added when it has none; null stays null
	 */
	static String absolute(String name)
	{
		if (name == null)
		{
			return null;
		}
		String trimmed = name.trim();
		return trimmed.endsWith(".") ? trimmed : trimmed + ".";
	}

	/**
	 * @return the first label of the name (the part before the first dot), or null
	 */
	static String firstLabel(String name)
	{
		if (name == null)
		{
			return null;
		}
		int dot = name.indexOf('.');
		return (dot < 0) ? name : name.substring(0, dot);
	}

	/**
	 * @return the part after the first dot (with its trailing dot), or null when there is none
	 */
	static String parent(String name)
	{
		if (name == null)
		{
			return null;
		}
		int dot = name.indexOf('.');
		return (dot < 0 || dot == name.length() - 1) ? null : name.substring(dot + 1);
	}
}
