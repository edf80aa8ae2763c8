package com.ibm.bbp.net.common;

import java.io.Serializable;

/**
 * One VPN connection (an IPsec connection, with an L2TP address pool for remote access): its
 * name and type, the endpoints, the authentication, and for remote access the private address
 * of the server and the pool of client addresses.
 */
public class NetVpnData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kinds of VPN connection.
	 */
	public enum Type
	{
		REMOTEACCESS, GATEWAYTOGATEWAY, HOSTTOHOST
	}

	/**
	 * State of the VPN server.
	 */
	public enum Status
	{
		ACTIVE, INACTIVE, ERROR, UNKNOWN, UNCONFIGURED, UNSUPPORTED
	}

	/**
	 * State of one connection.
	 */
	public enum ConnectionStatus
	{
		CONNECTED, DISCONNECTED, UNCONFIGURED, UNKNOWN
	}

	/**
	 * IPsec authentication, spelt as in ipsec.conf ("authby=").
	 */
	public enum AuthBy
	{
		rsasig, secret;

		/**
		 * @return the value for an ipsec.conf option value (case ignored), or null when unknown
		 */
		public static AuthBy fromString(String value)
		{
			if (value == null)
			{
				return null;
			}
			for (AuthBy a : values())
			{
				if (a.name().equalsIgnoreCase(value.trim()))
				{
					return a;
				}
			}
			return null;
		}
	}

	/**
	 * What IPsec does with the connection at start, spelt as in ipsec.conf ("auto=").
	 */
	public enum Auto
	{
		add, ignore, route, start;

		/**
		 * @return the value for an ipsec.conf option value (case ignored), or null when unknown
		 */
		public static Auto fromString(String value)
		{
			if (value == null)
			{
				return null;
			}
			for (Auto a : values())
			{
				if (a.name().equalsIgnoreCase(value.trim()))
				{
					return a;
				}
			}
			return null;
		}
	}

	private String name = null;
	private Type type = null;
	private ConnectionStatus status = null;
	private AuthBy authby = null;
	private Auto auto = null;
	private String sharedKey = null;
	private String localEndpoint = null;
	private String localGateway = null;
	private String remoteEndpoint = null;
	private String privateIp = null;
	private String privateIpStart = null;
	private String privateIpEnd = null;
	private long maxConn = 0;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public void setStatus(ConnectionStatus status)
	{
		this.status = status;
	}

	public AuthBy getAuthby()
	{
		return authby;
	}

	public void setAuthby(AuthBy authby)
	{
		this.authby = authby;
	}

	public Auto getAuto()
	{
		return auto;
	}

	public void setAuto(Auto auto)
	{
		this.auto = auto;
	}

	public String getSharedKey()
	{
		return sharedKey;
	}

	public void setSharedKey(String sharedKey)
	{
		this.sharedKey = sharedKey;
	}

	/**
	 * @return the local address the connection ends at
	 */
	public String getLocalEndpoint()
	{
		return localEndpoint;
	}

	public void setLocalEndpoint(String localEndpoint)
	{
		this.localEndpoint = localEndpoint;
	}

	public String getLocalGateway()
	{
		return localGateway;
	}

	public void setLocalGateway(String localGateway)
	{
		this.localGateway = localGateway;
	}

	/**
	 * @return the remote address, "0.0.0.0" for any
	 */
	public String getRemoteEndpoint()
	{
		return remoteEndpoint;
	}

	public void setRemoteEndpoint(String remoteEndpoint)
	{
		this.remoteEndpoint = remoteEndpoint;
	}

	/**
	 * @return the server's address inside the VPN (remote access)
	 */
	public String getPrivateIp()
	{
		return privateIp;
	}

	public void setPrivateIp(String privateIp)
	{
		this.privateIp = privateIp;
	}

	/**
	 * @return the first client address of the pool (remote access)
	 */
	public String getPrivateIpStart()
	{
		return privateIpStart;
	}

	public void setPrivateIpStart(String privateIpStart)
	{
		this.privateIpStart = privateIpStart;
	}

	/**
	 * @return the last client address of the pool (remote access)
	 */
	public String getPrivateIpEnd()
	{
		return privateIpEnd;
	}

	public void setPrivateIpEnd(String privateIpEnd)
	{
		this.privateIpEnd = privateIpEnd;
	}

	/**
	 * @return the largest number of clients at once (the size of the client pool)
	 */
	public long getMaxConn()
	{
		return maxConn;
	}

	public void setMaxConn(long maxConn)
	{
		this.maxConn = maxConn;
	}

	@Override
	public String toString()
	{
		return "name=" + name + " type=" + type + " status=" + status + " authby=" + authby + " auto=" + auto
				+ " local=" + localEndpoint + " gateway=" + localGateway + " remote=" + remoteEndpoint + " privateIp="
				+ privateIp + " pool=" + privateIpStart + "-" + privateIpEnd + " maxConn=" + maxConn;
	}
}
