package com.ibm.saf.server.util;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Locations of the agent's files and the list of peer addresses the agent trusts.
 * The agent's home directory is the system property com.ibm.saf.home (default: the working
 * directory). Its document root, where published files, symptom catalogs and scripts live, is
 * com.ibm.saf.docRoot or else home/docRoot; its native libraries are in
 * com.ibm.saf.nativeLibPath or else home/lib.
 */
public class ServerUtils
{
	private static final Map<String, String> exemptAddresses = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	private static String home()
	{
		return System.getProperty("com.ibm.saf.home", System.getProperty("user.dir"));
	}

	private static String dir(String path)
	{
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * @return the document root of the agent, ending with a separator
	 */
	public static String getDocRoot()
	{
		String root = System.getProperty("com.ibm.saf.docRoot");
		return dir(root != null ? root : new File(home(), "docRoot").getPath());
	}

	/**
	 * @return the directory of the agent's native libraries, ending with a separator
	 */
	public static String getNativeLibPath()
	{
		String lib = System.getProperty("com.ibm.saf.nativeLibPath");
		return dir(lib != null ? lib : new File(home(), "lib").getPath());
	}

	/**
	 * Adds a peer system (address and host name) to the addresses the agent trusts; a second
	 * call for the same host name replaces its address.
	 */
	public static void addExemptAddress(String ipAddress, String hostName)
	{
		exemptAddresses.put(hostName != null ? hostName : ipAddress, ipAddress);
	}

	/**
	 * Removes a peer system, by host name, from the addresses the agent trusts.
	 */
	public static void removeExemptAddress(String hostName)
	{
		if (hostName != null)
		{
			exemptAddresses.remove(hostName);
		}
	}
}
