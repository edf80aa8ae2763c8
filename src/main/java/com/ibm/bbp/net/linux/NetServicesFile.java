package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.TreeMap;

/** The NetServicesFile object provides lookups in the "services" file. */
public class NetServicesFile {
	// ----------------------------------------------------------------
	// STATIC CONSTANTS
	// ----------------------------------------------------------------

	private static final String SERVICES_FILE = "/etc/services";
	private static final String CLASS = NetServicesFile.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	private static NetServicesFile staticTable = null;

	// ----------------------------------------------------------------
	// MEMBER VARIABLES
	// ----------------------------------------------------------------

	// Maps from port number to service name and from service name to port number, per protocol.
	private TreeMap<Integer,String> tcpServiceNames = new TreeMap<Integer,String>();
	private TreeMap<String,Integer> tcpServicePorts = new TreeMap<String,Integer>();
	private TreeMap<Integer,String> udpServiceNames = new TreeMap<Integer,String>();
	private TreeMap<String,Integer> udpServicePorts = new TreeMap<String,Integer>();

	// ----------------------------------------------------------------
	// MEMBER METHODS
	// ----------------------------------------------------------------

	/** Private constructor, since this object loads the entire services file into memory.
	 * Use the getObject() static method instead.
	 */
	private NetServicesFile() {
		ConfigTextFile sf = null;
		
		try {
			sf = new ConfigTextFile(SERVICES_FILE);
		} catch(ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, SERVICES_FILE);
			netLogger.severe(msg, CLASS, "constructor", e);
			return;
		}
		
		// The file is formatted like the following.
		//      tcpmux          1/tcp
		//      echo            7/tcp
		while(sf.hasNextLine())
		{
			String line = sf.nextLine();
			if(line.startsWith("#"))
				continue;
			if(line.contains("/tcp"))
			{
				String parts = line.substring(0, line.indexOf("/tcp"));
				if(parts.contains("/")) // skip entries with another slash
					continue;
				String words[] = parts.trim().split("\\s+");
				if(words.length < 2) // skip ones with no port number
					continue;
				String service = words[0];
				Integer port;
				try {
					port = Integer.parseInt(words[1]);
				} catch(NumberFormatException e) {
					continue; // skip ones with a non-numeric port
				}
				tcpServiceNames.put(port, service);
				tcpServicePorts.put(service, port);
			}
			else if(line.contains("/udp"))
			{
				String parts = line.substring(0, line.indexOf("/udp"));
				if(parts.contains("/")) // skip entries with another slash
					continue;
				String words[] = parts.trim().split("\\s+");
				if(words.length < 2) // skip ones with no port number
					continue;
				String service = words[0];
				Integer port;
				try {
					port = Integer.parseInt(words[1]);
				} catch(NumberFormatException e) {
					continue; // skip ones with a non-numeric port
				}
				udpServiceNames.put(port, service);
				udpServicePorts.put(service, port);
			}
		}
	}
	
	/** Return the port number for a given service name, or -1 if not found. */
	int getPortNumber(NetConstants.Protocol protocol, String service) {
		if(protocol == NetConstants.Protocol.TCP)
		{
			Integer portnum = tcpServicePorts.get(service);
			if(portnum == null)
				return(-1);
			return(portnum);
		}
		if(protocol == NetConstants.Protocol.UDP)
		{
			Integer portnum = udpServicePorts.get(service);
			if(portnum == null)
				return(-1);
			return(portnum);
		}
		
		// Invalid protocol.
		return(-1);
	}
	int getPortNumber(String protocol, String service) {
		return(getPortNumber(NetConstants.Protocol.fromString(protocol), service));
	}
	
	/** Return the service name for a given port number, or null if not found. */
	String getServiceName(NetConstants.Protocol protocol, int port) {
		if(protocol == NetConstants.Protocol.TCP)
		{
			return(tcpServiceNames.get(port));
		}
		if(protocol == NetConstants.Protocol.UDP)
		{
			return(udpServiceNames.get(port));
		}
		
		// Invalid protocol.
		return(null);
	}
	String getServiceName(String protocol, int port) {
		return(getServiceName(NetConstants.Protocol.fromString(protocol), port));
	}
	
	// ----------------------------------------------------------------
	// STATIC METHODS
	// ----------------------------------------------------------------

	/** Get an object representing the contents of the cached file.
	 * @return The object.
	 */
	static NetServicesFile getObject()
	{
		if(staticTable == null)
			staticTable = new NetServicesFile();
		return(staticTable);
	}

}
