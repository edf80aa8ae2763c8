/*
 * Describes one local listening socket by port number, protocol and the name of the process that
 * owns it, for display through toString.
 */
package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetConstants.Protocol;

import java.io.Serializable;

/**
 * A port a local process listens on.
 */
public class NetListeningPort implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set; the setter takes any int without a range check.
	 */
	private int portNumber = 0;
	private Protocol protocol = null;
	private String processName = null;

	public int getPortNumber()
	{
		return portNumber;
	}

	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	public Protocol getProtocol()
	{
		return protocol;
	}

	public void setProtocol(Protocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * @param processName name of the listening process
	 */
	public void setProcessName(String processName)
	{
		this.processName = processName;
	}

	@Override
	public String toString()
	{
		// Prints protocol and port joined by a slash, then a space and the process name when one
		// is set. An unset object prints "null/0".
		return protocol + "/" + portNumber + ((processName != null) ? " " + processName : "");
	}
}
