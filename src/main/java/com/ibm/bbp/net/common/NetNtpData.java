package com.ibm.bbp.net.common;

/**
 * Data of the NTP (time) service.
 */
public class NetNtpData
{
	/**
	 * State of the local NTP server.
	 */
	public enum Status
	{
		ACTIVE, INACTIVE, ERROR, UNKNOWN
	}

	private NetNtpData()
	{
	}
}
