package com.ibm.bbp.net.common;

/**
 * Constants of the discovery protocol: the version of the DNS-SD (mDNS) records the system
 * announces, and the request codes of the UDP messages the registration server answers.
 */
public class NetDiscoveryConstants
{
	/** Format version of the data in the announced TXT records */
	public static final String NET_DNSSD_VERSION = "1";

	/** Names of the UDP request codes, indexed by code */
	private static final String[] REQUEST_NAMES = {
		null,
		"NET_MSG_ADD_ROUTE", // 1: add a direct route to the sender
		"NET_MSG_REMOVE_ROUTE", // 2: remove the direct route to the sender
		"NET_MSG_CONFIG_NETWORK", // 3: configure the network
		"NET_MSG_RESET_NETWORK", // 4: reset the network configuration
		"NET_MSG_DOWNLOAD_FIXES", // 5: download fixes
		"NET_MSG_STATE_ACK", // 6: stop announcing the setup state
		"NET_MSG_STATE_ANNOUNCE", // 7: announce the setup state
		"NET_MSG_STATE_STOP", // 8: stop the state announcements
		"NET_MSG_DISCOVER_PATH", // 9: discover the path to the sender
		"NET_MSG_REMOVE_SECONDARY", // 10: remove this system from its region
		"NET_MSG_DOWNLOAD_REBOOT" // 11: reboot to apply downloaded fixes
	};

	private NetDiscoveryConstants()
	{
	}

	/**
	 * @param reqCode a UDP request code
	 * @return its name, e.g. "NET_MSG_ADD_ROUTE" for 1, or "NET_MSG_UNKNOWN(n)" for an unknown
	 *         code
	 */
	public static String reqCodeToString(int reqCode)
	{
		if (reqCode > 0 && reqCode < REQUEST_NAMES.length)
		{
			return REQUEST_NAMES[reqCode];
		}
		return "NET_MSG_UNKNOWN(" + reqCode + ")";
	}
}
