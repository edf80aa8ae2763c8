package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * A mail exchanger (MX) record: preference and mail server name.
 */
public class NetDNSMailExchanger implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int priority = 10;
	private String mailServerName = null;

	public int getPriority()
	{
		return priority;
	}

	public String getMailServerName()
	{
		return mailServerName;
	}
}
