package com.ibm.bbp.net.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One port (or port range) of an application in the port registry: its name, the network and
 * address it is opened on, the protocol and the port numbers. In an application string it is
 * written as "&lt;name&gt;.portname=&lt;network&gt;/&lt;address&gt;/&lt;protocol&gt;/&lt;port&gt;", the port
 * being "80" or a range "8000-8010".
 */
public class NetPortRegistryData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Set<NetInterfaceData> interfaces;
	private String portName = null;
	private String network = null;
	private String ip = null;
	private String prot = null;
	private int portStart = 0;
	private int portEnd = 0;

	/**
	 * @param interfaces the interfaces the port is opened on
	 */
	public NetPortRegistryData(Set<NetInterfaceData> interfaces)
	{
		this.interfaces = (interfaces == null) ? new HashSet<NetInterfaceData>() : interfaces;
	}

	/**
	 * @return the port name, e.g. "com.ibm.bbp.apache.external.httpprivate"
	 */
	public String getPortName()
	{
		return portName;
	}

	public void setPortName(String portName)
	{
		this.portName = portName;
	}

	/**
	 * @param network "private", "public" or "local"
	 */
	public void setNetwork(String network)
	{
		this.network = network;
	}

	public String getNetwork()
	{
		return network;
	}

	/**
	 * @param ip the address the port is opened on
	 */
	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getIp()
	{
		return ip;
	}

	/**
	 * @param prot "tcp" or "udp"
	 */
	public void setProt(String prot)
	{
		this.prot = prot;
	}

	public String getProt()
	{
		return prot;
	}

	/**
	 * Sets a single port.
	 */
	public void setPort(Integer port)
	{
		portStart = port.intValue();
		portEnd = port.intValue();
	}

	public void setPortRange(int start, int end)
	{
		portStart = start;
		portEnd = end;
	}

	/**
	 * @return the port, or the first port of a range
	 */
	public int getPortStart()
	{
		return portStart;
	}

	public int getPortEnd()
	{
		return portEnd;
	}

	/**
	 * @return the value of the port in an application string, e.g. "private/172.16.1.1/tcp/80"
	 */
	String toValue()
	{
		return network + "/" + ip + "/" + prot + "/" + portStart + ((portEnd != portStart) ? "-" + portEnd : "");
	}

	@Override
	public String toString()
	{
		return portName + "=" + toValue();
	}
}
