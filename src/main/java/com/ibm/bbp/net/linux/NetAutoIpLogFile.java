package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The NetAutoIpLogFile class is used to get information out of the auto IP logfiles. This class
 * is a purely support class, and will not allow the user to "set" properties. To get an object
 * of this type call the openRead method.
 * 
 */
class NetAutoIpLogFile {
	
	private static final String CLASS = NetAutoIpLogFile.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	/**
	 * The file that has been opened for reading
	 */
	private ConfigPropertiesFile propertyFile = null;
	private String filename = null;
	
	/**
	 * Returns the IP address assigned by the Auto IP protocol.
	 * @return The IP address (assigned by AutoIP)
	 */
	InetAddress getIpAddr()
	{
		InetAddress returnValue = null;
		String ipString = getIpString();
		
		if (ipString == null)
		{
			return(returnValue);
		}
		
		try
		{
			// A value that is not an IP literal is looked up as a host name. If that fails, the
			// error is logged and null is returned.
			returnValue = InetAddress.getByName(ipString);
		}
		catch(UnknownHostException e)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, filename);
			netLogger.severe(message, CLASS, "getIpAddr", e);
		}
		return(returnValue);
	}
	/**
	 * Returns the IP address assigned by the Auto IP protocol.
	 * @return The IP address (assigned by AutoIP)
	 */
	String getIpString()
	{
		// propertyFile is set only by openRead, so an instance built with new would throw
		// NullPointerException here.
		return(propertyFile.get("IPADDR"));
	}
	
	/**
	 * Returns the Mask address assigned by the Auto IP protocol.
	 * @return The Mask IP address (assigned by AutoIP)
	 */
	InetAddress getMaskIpAddr()
	{
		InetAddress returnValue = null;
		String maskIpString = getMaskIpString();
		
		if (maskIpString == null)
		{
			return(returnValue);
		}
		
		try
		{
			returnValue = InetAddress.getByName(maskIpString);
		}
		catch(UnknownHostException e)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, filename);
			netLogger.severe(message, CLASS, "getMaskIpAddr", e);
		}
		return(returnValue);
	}
	/**
	 * Returns the Mask IP address assigned by the Auto IP protocol.
	 * @return The Mask IP address (assigned by AutoIP)
	 */
	String getMaskIpString()
	{
		
		//We assume here that autoip on linux only generates /16 netmasks.

		String maskString = "255.255.0.0";
		
		return(maskString);
	}
	/**
	 * Returns the status of auto ip. This is the same as the status line in the autoip log file (assigned by AutoIP)
	 */
	String getStatus()
	{
		return(propertyFile.get("STATUS"));
	}
	
	/**
	 * This method opens an autoip file for read
	 * @param adapterName - The name of the adapter to open up the log file for.
	 * @return - The NetAutoIpLogFile object
	 */
	static NetAutoIpLogFile	openRead(String adapterName)
	{
		NetAutoIpLogFile returnValue = null;
		ConfigPropertiesFile propFile = null;
		// The adapter name goes into the path unchanged, so "eth0" reads
		// /var/lib/autoip/autoip-eth0.info.
		String filename = "/var/lib/autoip/autoip-"+adapterName+".info";
		
		try
		{
			propFile = new ConfigPropertiesFile(filename);
		}
		catch(ConfigFileException e)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, filename);
			// A missing or unreadable log is logged only at info level, and the caller gets null.
			netLogger.info(message, CLASS, "openRead");
			return(returnValue);
		}
		
		returnValue = new NetAutoIpLogFile();
		returnValue.propertyFile = propFile;
		returnValue.filename = filename;

		//And now we verify that this IP is local.
		String ipaddr = returnValue.getIpString();
		// An object is returned only when IPADDR is present and local when the file is opened.
		// Otherwise the caller gets null, as if the file were missing.
		if (ipaddr == null || NetAddressUtilities.isIpAddressLocal(ipaddr) == false)
		{
			returnValue = null;
		}
		return(returnValue);
	}


}
