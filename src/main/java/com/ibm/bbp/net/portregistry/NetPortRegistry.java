package com.ibm.bbp.net.portregistry;

import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetApplicationString;
import com.ibm.bbp.net.common.NetPortRegistryData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The port registry of the system: for each application its application string (see
 * NetApplicationString), that is its host names and the ports it uses. A port may be registered
 * by one application only; the registry refuses ports that overlap a port of another application
 * on the same address and protocol. The registry is kept in the file portRegistry.properties of
 * the network configuration directory, one entry per application.
 */
public class NetPortRegistry
{
	private static final String CLASS = NetPortRegistry.class.getName();
	private static final BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	private static final String BUNDLE = "com.ibm.bbp.messages.net.netPortRegistryMessages";
	private static final String REGISTRY_FILE = "portRegistry.properties";

	/** Addresses that stand for every address of the system */
	private static final String[] ANY_ADDRESS = { "*", "0.0.0.0", "" };

	private NetPortRegistry()
	{
	}

	/**
	 * Registers (or registers again) the ports and host names of an application.
	 * 
	 * @param applicationString the application string
	 * @throws BBPException when the string is not valid (BBP10962), a port is taken by another
	 *             application (BBP10970) or the registry cannot be read or written (BBP10971)
	 */
	public static synchronized void registerPorts(String applicationString) throws BBPException
	{
		NetApplicationString application = NetApplicationString.parseString(applicationString);
		String name = application.getApplicationName();
		if (name == null)
		{
			throw new BBPException(new BBPMessage("BBP10962", "com.ibm.bbp.messages.net.netCommonMessages", new Object[] {
					applicationString, applicationString }));
		}
		Properties registry = load();
		for (String other : registry.stringPropertyNames())
		{
			if (other.equals(name))
			{
				continue;
			}
			NetApplicationString otherApplication = NetApplicationString.parseString(registry.getProperty(other));
			for (NetPortRegistryData port : application.getPortData())
			{
				for (NetPortRegistryData taken : otherApplication.getPortData())
				{
					if (conflicts(port, taken))
					{
						throw new BBPException(new BBPMessage("BBP10970", BUNDLE, new Object[] { port.getPortName(),
								range(port), port.getProt(), other }));
					}
				}
			}
		}
		registry.setProperty(name, application.toString());
		save(registry);
		netLogger.info("Registered ports of " + name + ": " + application, CLASS, "registerPorts");
	}

	/**
	 * @return the registered applications and their host names, ordered by name
	 * @throws BBPException when the registry cannot be read
	 */
	public static synchronized ArrayList<NetApplicationData> getApplications() throws BBPException
	{
		ArrayList<NetApplicationData> applications = new ArrayList<NetApplicationData>();
		Properties registry = load();
		for (String name : new TreeSet<String>(registry.stringPropertyNames()))
		{
			NetApplicationString application = NetApplicationString.parseString(registry.getProperty(name));
			applications.add(new NetApplicationData(name, application.getPrivateHostName(), application
					.getPublicHostName()));
		}
		return applications;
	}

	/**
	 * The applications reached at an address: those whose private or public host name has the
	 * address, or that have a port on it.
	 * 
	 * @param ipAddress the address
	 * @return the applications, ordered by name
	 * @throws BBPException when the registry cannot be read
	 */
	public static synchronized ArrayList<NetApplicationData> getAssociatedApplications(String ipAddress)
			throws BBPException
	{
		ArrayList<NetApplicationData> applications = new ArrayList<NetApplicationData>();
		Properties registry = load();
		for (String name : new TreeSet<String>(registry.stringPropertyNames()))
		{
			NetApplicationString application = NetApplicationString.parseString(registry.getProperty(name));
			boolean associated = ipAddress.equals(application.getPrivateHostNameIp())
					|| ipAddress.equals(application.getPublicHostNameIp());
			for (NetPortRegistryData port : application.getPortData())
			{
				associated = associated || ipAddress.equals(port.getIp());
			}
			if (associated)
			{
				applications.add(new NetApplicationData(name, application.getPrivateHostName(), application
						.getPublicHostName()));
			}
		}
		return applications;
	}

	/**
	 * Changes the host names of registered applications to those of the given list. An
	 * application not in the registry is skipped; a null host name leaves that name alone.
	 * 
	 * @param applications applications with their new host names
	 * @throws BBPException when the registry cannot be read or written
	 */
	public static synchronized void updateApplications(List<NetApplicationData> applications) throws BBPException
	{
		Properties registry = load();
		for (NetApplicationData data : applications)
		{
			String stored = registry.getProperty(data.getApplicationName());
			if (stored == null)
			{
				netLogger.warning("Application " + data.getApplicationName() + " is not in the port registry", CLASS,
						"updateApplications");
				continue;
			}
			NetApplicationString application = NetApplicationString.parseString(stored);
			if (data.getPrivateHostName() != null)
			{
				application.setPrivateHostName(data.getPrivateHostName(), application.getPrivateHostNameIp(), application
						.getPrivateHostNameSubnetMask());
			}
			if (data.getPublicHostName() != null)
			{
				application.setPublicHostName(data.getPublicHostName(), application.getPublicHostNameIp(), application
						.getPublicHostNameSubnetMask());
			}
			registry.setProperty(data.getApplicationName(), application.toString());
		}
		save(registry);
	}

	private static boolean conflicts(NetPortRegistryData port, NetPortRegistryData taken)
	{
		if (port.getProt() == null || !port.getProt().equalsIgnoreCase(taken.getProt()))
		{
			return false;
		}
		if (port.getPortStart() > taken.getPortEnd() || taken.getPortStart() > port.getPortEnd())
		{
			return false;
		}
		return isAnyAddress(port.getIp()) || isAnyAddress(taken.getIp()) || port.getIp().equals(taken.getIp());
	}

	private static boolean isAnyAddress(String ip)
	{
		if (ip == null)
		{
			return true;
		}
		for (String any : ANY_ADDRESS)
		{
			if (ip.trim().equals(any))
			{
				return true;
			}
		}
		return false;
	}

	private static String range(NetPortRegistryData port)
	{
		return (port.getPortStart() == port.getPortEnd()) ? Integer.toString(port.getPortStart()) : port.getPortStart()
				+ "-" + port.getPortEnd();
	}

	private static File registryFile()
	{
		return new File(OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net", REGISTRY_FILE);
	}

	private static Properties load() throws BBPException
	{
		Properties registry = new Properties();
		File file = registryFile();
		if (!file.exists())
		{
			return registry;
		}
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				registry.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			BBPMessage msg = new BBPMessage("BBP10971", BUNDLE, file.getPath());
			netLogger.severe(msg, CLASS, "load", e);
			throw new BBPException(msg, e);
		}
		return registry;
	}

	private static void save(Properties registry) throws BBPException
	{
		File file = registryFile();
		try
		{
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try
			{
				registry.store(out, "Port registry: application name = application string");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			BBPMessage msg = new BBPMessage("BBP10971", BUNDLE, file.getPath());
			netLogger.severe(msg, CLASS, "save", e);
			throw new BBPException(msg, e);
		}
	}
}
