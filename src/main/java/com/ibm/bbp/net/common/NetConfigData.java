package com.ibm.bbp.net.common;

import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.io.Serializable;

/**
 * The network settings of the system as the setup wizard sees them: host and domain name, the
 * private and public interface settings, proxies, and the result of the last request (message
 * fields). NetConfig extends it and the setup snapshots store it.
 */
public class NetConfigData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * How an interface gets its address.
	 */
	public enum AddressType
	{
		DHCP, STATIC
	}
	/** system host name (short) */
	protected String hostName = null;

	/** DNS domain of the system */
	protected String domainName = null;

	protected String serialNumber = null;

	protected String uuid = null;

	/** comma separated list of network devices */
	protected String deviceList = null;

	protected OSUtils.OSFamily osFamily = null;

	protected OSUtils.OSType osType = null;

	/** descriptive name of this server */
	protected String profileName = null;

	/** internal state of the setup process */
	protected int setupState = 0;

	/** reconfigure counter */
	protected int odometer = 0;

	protected int udpServerPort = 0;

	/** "dhcp", "static" ... */
	protected String privateAddrType = null;

	protected String privateDeviceName = null;

	protected String privateIpAddr = null;

	protected String privateMask = null;

	protected String privateGateway = null;

	/** comma separated DNS server addresses */
	protected String privateDnsList = null;

	protected String privateDhcpServer = null;

	protected String privateSmtpServer = null;

	protected boolean privatePluggedIn = false;

	/** "dhcp", "static" ... */
	protected String publicAddrType = null;

	protected String publicDeviceName = null;

	protected String publicIpAddr = null;

	protected String publicMask = null;

	protected String publicGateway = null;

	/** comma separated DNS server addresses */
	protected String publicDnsList = null;

	protected String publicDhcpServer = null;

	protected String publicSmtpServer = null;

	protected boolean publicPluggedIn = false;

	protected boolean proxyEnabled = false;

	protected String ftpProxy = null;

	protected String httpProxy = null;

	protected String httpsProxy = null;

	protected String proxyBypass = null;

	/** address of the setup client */
	protected String clientIpAddr = null;

	protected String clientMask = null;

	protected String clientGateway = null;

	/** skip the connectivity tests */
	protected boolean noTest = false;

	/** "true"/"false": run the DHCP server */
	protected String dhcpServer = null;

	/** run the DNS server */
	protected boolean dnsServer = false;

	protected boolean allowVncSsh = false;

	protected boolean keepCurrentIpAddr = false;

	protected boolean unlockAfterReset = false;

	protected BBPMessage message = null;

	protected String messageId = null;

	protected Object[] messageArgs = null;

	protected String messageCause = null;

	public NetConfigData()
	{
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public String getPrivateDeviceName()
	{
		return privateDeviceName;
	}

	public void setPrivateDeviceName(String privateDeviceName)
	{
		this.privateDeviceName = privateDeviceName;
	}

	public String getPrivateIpAddr()
	{
		return privateIpAddr;
	}

	public void setPrivateIpAddr(String privateIpAddr)
	{
		this.privateIpAddr = privateIpAddr;
	}

	public String getPrivateMask()
	{
		return privateMask;
	}

	public void setPrivateMask(String privateMask)
	{
		this.privateMask = privateMask;
	}

	public String getPrivateGateway()
	{
		return privateGateway;
	}

	public void setPrivateGateway(String privateGateway)
	{
		this.privateGateway = privateGateway;
	}

	public String getPrivateDnsList()
	{
		return privateDnsList;
	}

	public void setPrivateDnsList(String privateDnsList)
	{
		this.privateDnsList = privateDnsList;
	}

	public String getPublicDeviceName()
	{
		return publicDeviceName;
	}

	public void setPublicDeviceName(String publicDeviceName)
	{
		this.publicDeviceName = publicDeviceName;
	}

	public String getPublicIpAddr()
	{
		return publicIpAddr;
	}

	public void setPublicIpAddr(String publicIpAddr)
	{
		this.publicIpAddr = publicIpAddr;
	}

	public String getPublicMask()
	{
		return publicMask;
	}

	public void setPublicMask(String publicMask)
	{
		this.publicMask = publicMask;
	}

	public String getPublicGateway()
	{
		return publicGateway;
	}

	public void setPublicGateway(String publicGateway)
	{
		this.publicGateway = publicGateway;
	}

	public String getPublicDnsList()
	{
		return publicDnsList;
	}

	public void setPublicDnsList(String publicDnsList)
	{
		this.publicDnsList = publicDnsList;
	}

	public boolean getPublicPluggedIn()
	{
		return publicPluggedIn;
	}

	public boolean getKeepCurrentIpAddr()
	{
		return keepCurrentIpAddr;
	}

	public void setKeepCurrentIpAddr(boolean keepCurrentIpAddr)
	{
		this.keepCurrentIpAddr = keepCurrentIpAddr;
	}

	public BBPMessage getMessage()
	{
		return message;
	}

	public void setMessage(BBPMessage message)
	{
		this.message = message;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public Object[] getMessageArgs()
	{
		return messageArgs;
	}

	public void setMessageArgs(Object[] messageArgs)
	{
		this.messageArgs = messageArgs;
	}

	public String getMessageCause()
	{
		return messageCause;
	}

	public void setMessageCause(String messageCause)
	{
		this.messageCause = messageCause;
	}

	/**
	 * @return the address type of the private interface, or null when it is not DHCP or static
	 */
	public AddressType getPrivateAddrType()
	{
		return toAddressType(privateAddrType);
	}

	/**
	 * @return the address type of the public interface, or null when it is not DHCP or static
	 */
	public AddressType getPublicAddrType()
	{
		return toAddressType(publicAddrType);
	}

	/**
	 * "dhcp" and "dhcp+autoip" are DHCP, "static" is STATIC (ignoring case).
	 */
	private static AddressType toAddressType(String addrType)
	{
		if (addrType == null)
		{
			return null;
		}
		if (addrType.equalsIgnoreCase("static"))
		{
			return AddressType.STATIC;
		}
		if (addrType.toLowerCase().startsWith("dhcp"))
		{
			return AddressType.DHCP;
		}
		return null;
	}

	/**
	 * Sets the system's one default gateway. It goes where the routes file takes it from: to the
	 * public gateway when the public interface is plugged in and configured (there is then no
	 * private gateway), otherwise to the private gateway. So when the private and then the public
	 * gateway are set, the public one wins.
	 */
	public void setGatewayIpAddr(String gateway)
	{
		if (publicPluggedIn && publicAddrType != null)
		{
			publicGateway = gateway;
			privateGateway = null;
		}
		else
		{
			privateGateway = gateway;
		}
	}

	public boolean isUnlockAfterReset()
	{
		return unlockAfterReset;
	}

	/**
	 * Prints the settings to standard output.
	 */
	public void displayConfiguration()
	{
		System.out.println(toString());
	}

	/**
	 * @return the settings, one "name: value" line each
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		line(text, "hostName", hostName);
		line(text, "domainName", domainName);
		line(text, "serialNumber", serialNumber);
		line(text, "uuid", uuid);
		line(text, "deviceList", deviceList);
		line(text, "osFamily", osFamily);
		line(text, "osType", osType);
		line(text, "profileName", profileName);
		line(text, "setupState", setupState);
		line(text, "odometer", odometer);
		line(text, "udpServerPort", udpServerPort);
		line(text, "privateAddrType", privateAddrType);
		line(text, "privateDeviceName", privateDeviceName);
		line(text, "privateIpAddr", privateIpAddr);
		line(text, "privateMask", privateMask);
		line(text, "privateGateway", privateGateway);
		line(text, "privateDnsList", privateDnsList);
		line(text, "privateDhcpServer", privateDhcpServer);
		line(text, "privateSmtpServer", privateSmtpServer);
		line(text, "privatePluggedIn", privatePluggedIn);
		line(text, "publicAddrType", publicAddrType);
		line(text, "publicDeviceName", publicDeviceName);
		line(text, "publicIpAddr", publicIpAddr);
		line(text, "publicMask", publicMask);
		line(text, "publicGateway", publicGateway);
		line(text, "publicDnsList", publicDnsList);
		line(text, "publicDhcpServer", publicDhcpServer);
		line(text, "publicSmtpServer", publicSmtpServer);
		line(text, "publicPluggedIn", publicPluggedIn);
		line(text, "proxyEnabled", proxyEnabled);
		line(text, "ftpProxy", ftpProxy);
		line(text, "httpProxy", httpProxy);
		line(text, "httpsProxy", httpsProxy);
		line(text, "proxyBypass", proxyBypass);
		line(text, "clientIpAddr", clientIpAddr);
		line(text, "clientMask", clientMask);
		line(text, "clientGateway", clientGateway);
		line(text, "noTest", noTest);
		line(text, "dhcpServer", dhcpServer);
		line(text, "dnsServer", dnsServer);
		line(text, "allowVncSsh", allowVncSsh);
		line(text, "keepCurrentIpAddr", keepCurrentIpAddr);
		line(text, "unlockAfterReset", unlockAfterReset);
		line(text, "messageId", messageId);
		line(text, "messageCause", messageCause);
		line(text, "messageArgs", (messageArgs == null) ? null : java.util.Arrays.asList(messageArgs));
		return text.toString();
	}

	private static void line(StringBuilder text, String name, Object value)
	{
		text.append(name).append(": ").append(value).append('\n');
	}
}
