package com.ibm.bbp.net.common;

import com.ibm.bbp.net.common.NetApplicationData.Network;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The network settings of an application as one string, as stored with the application's
 * configuration and given to the port registry. The string is a list of "key=value;" entries,
 * every key starting with the application name:
 * 
 * <pre>
 * app.private.hostname=host/address/mask;       host name on the private network
 * app.public.hostname=host/address/mask[/device]; host name on the public network
 * app.network=private;                          a network the application serves
 * app.http.portname=private/address/tcp/8080;   a port (or range "8080-8090")
 * </pre>
 */
public class NetApplicationString
{
	private static final String PRIVATE_HOSTNAME = ".private.hostname";
	private static final String PUBLIC_HOSTNAME = ".public.hostname";
	private static final String NETWORK = ".network";
	private static final String PORTNAME = ".portname";

	private String applicationName = null;
	private final List<Network> networks = new ArrayList<Network>();
	private String[] privateHost = null;
	private String[] publicHost = null;
	private final List<NetPortRegistryData> ports = new ArrayList<NetPortRegistryData>();

	private NetApplicationString()
	{
	}

	/**
	 * Starts the string of an application serving one network.
	 * 
	 * @param applicationName the application name, the start of every key
	 * @param network the network the application serves
	 */
	public static NetApplicationString makeString(String applicationName, Network network)
	{
		NetApplicationString string = new NetApplicationString();
		string.applicationName = applicationName;
		string.networks.add(network);
		return string;
	}

	/**
	 * Reads an application string.
	 * 
	 * @param text the string
	 * @return its settings
	 * @throws BBPException (BBP10962) when an entry is not of the form the class describes
	 */
	public static NetApplicationString parseString(String text) throws BBPException
	{
		if (text == null)
		{
			throw invalid(text, null);
		}
		NetApplicationString string = new NetApplicationString();
		for (String entry : text.split(";"))
		{
			entry = entry.trim();
			if (entry.length() == 0)
			{
				continue;
			}
			int equals = entry.indexOf('=');
			if (equals <= 0)
			{
				throw invalid(text, entry);
			}
			String key = entry.substring(0, equals).trim();
			String value = entry.substring(equals + 1).trim();
			String[] fields = value.split("/", -1);
			if (key.endsWith(PRIVATE_HOSTNAME) || key.endsWith(PUBLIC_HOSTNAME))
			{
				if (fields.length < 3 || fields.length > 4 || fields[0].length() == 0)
				{
					throw invalid(text, entry);
				}
				boolean isPrivate = key.endsWith(PRIVATE_HOSTNAME);
				string.setApplicationName(text, entry,
						key.substring(0, key.length() - (isPrivate ? PRIVATE_HOSTNAME : PUBLIC_HOSTNAME).length()));
				if (isPrivate)
				{
					string.privateHost = fields;
				}
				else
				{
					string.publicHost = fields;
				}
			}
			else if (key.endsWith(NETWORK))
			{
				Network network = Network.fromString(value);
				if (network == null)
				{
					throw invalid(text, entry);
				}
				string.setApplicationName(text, entry, key.substring(0, key.length() - NETWORK.length()));
				if (!string.networks.contains(network))
				{
					string.networks.add(network);
				}
			}
			else if (key.endsWith(PORTNAME))
			{
				string.ports.add(parsePort(text, entry, key.substring(0, key.length() - PORTNAME.length()), fields));
			}
			else
			{
				throw invalid(text, entry);
			}
		}
		return string;
	}

	private void setApplicationName(String text, String entry, String name) throws BBPException
	{
		if (name.length() == 0 || (applicationName != null && !applicationName.equals(name)))
		{
			throw invalid(text, entry);
		}
		applicationName = name;
	}

	private static NetPortRegistryData parsePort(String text, String entry, String portName, String[] fields)
			throws BBPException
	{
		if (fields.length != 4 || Network.fromString(fields[0]) == null)
		{
			throw invalid(text, entry);
		}
		NetPortRegistryData port = new NetPortRegistryData(new HashSet<NetInterfaceData>());
		port.setPortName(portName);
		port.setNetwork(fields[0].trim().toLowerCase());
		port.setIp(fields[1].trim());
		port.setProt(fields[2].trim().toLowerCase());
		String[] range = fields[3].trim().split("-", -1);
		try
		{
			int start = Integer.parseInt(range[0].trim());
			int end = (range.length == 2) ? Integer.parseInt(range[1].trim()) : start;
			if (range.length > 2 || start < 1 || end < start || end > 65535)
			{
				throw invalid(text, entry);
			}
			port.setPortRange(start, end);
		}
		catch (NumberFormatException e)
		{
			throw invalid(text, entry);
		}
		return port;
	}

	private static BBPException invalid(String text, String entry)
	{
		return new BBPException(new BBPMessage("BBP10962", NetInterfaceData.BUNDLE, new Object[] { entry, text }));
	}

	/**
	 * @return the application name
	 */
	public String getApplicationName()
	{
		return applicationName;
	}

	/**
	 * Sets the host name of the application on the private network.
	 */
	public void setPrivateHostName(String hostName, String ipAddress, String subnetMask)
	{
		privateHost = new String[] { hostName, ipAddress, subnetMask };
	}

	public String getPrivateHostName()
	{
		return field(privateHost, 0);
	}

	public String getPrivateHostNameIp()
	{
		return field(privateHost, 1);
	}

	public String getPrivateHostNameSubnetMask()
	{
		return field(privateHost, 2);
	}

	/**
	 * Sets the host name of the application on the public network; a device named before stays.
	 */
	public void setPublicHostName(String hostName, String ipAddress, String subnetMask)
	{
		String device = field(publicHost, 3);
		publicHost = (device == null) ? new String[] { hostName, ipAddress, subnetMask }
				: new String[] { hostName, ipAddress, subnetMask, device };
	}

	public String getPublicHostName()
	{
		return field(publicHost, 0);
	}

	public String getPublicHostNameIp()
	{
		return field(publicHost, 1);
	}

	public String getPublicHostNameSubnetMask()
	{
		return field(publicHost, 2);
	}

	/**
	 * @return the device of the public host name, or null when the string names none
	 */
	public String getPublicDeviceName()
	{
		return field(publicHost, 3);
	}

	private static String field(String[] fields, int index)
	{
		if (fields == null || index >= fields.length || fields[index] == null || fields[index].length() == 0)
		{
			return null;
		}
		return fields[index];
	}

	/**
	 * Adds a port; its name must start with the application name.
	 */
	public void addPort(NetPortRegistryData port)
	{
		ports.add(port);
	}

	/**
	 * @return the ports (NetPortRegistryData), in the order of the string
	 */
	public List<NetPortRegistryData> getPortData()
	{
		return ports;
	}

	/**
	 * @return the application string
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		if (privateHost != null)
		{
			text.append(applicationName).append(PRIVATE_HOSTNAME).append('=').append(join(privateHost)).append(';');
		}
		if (publicHost != null)
		{
			text.append(applicationName).append(PUBLIC_HOSTNAME).append('=').append(join(publicHost)).append(';');
		}
		for (Network network : networks)
		{
			text.append(applicationName).append(NETWORK).append('=').append(network).append(';');
		}
		for (NetPortRegistryData port : ports)
		{
			text.append(port.getPortName()).append(PORTNAME).append('=').append(port.toValue()).append(';');
		}
		return text.toString();
	}

	private static String join(String[] fields)
	{
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
			{
				value.append('/');
			}
			if (fields[i] != null)
			{
				value.append(fields[i]);
			}
		}
		return value.toString();
	}
}
