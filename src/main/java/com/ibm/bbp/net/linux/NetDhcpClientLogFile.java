package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
* Reads the DHCP client log file /var/lib/dhcpcd/dhcpcd-<interface>.info.
* This file contains information pertaining to the DHCP server settings:
* DHCP server, default gateway, dns servers, domain, netmask, NTP servers
* and host address.
*/
class NetDhcpClientLogFile
{

	private static final String    CLASS           = NetDhcpClientLogFile.class.getName();
	/**
	 * One logger shared by all instances and static methods.
	 */
	private static BBPLogger netLogger        = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
//------------------------------------------------------------------------------
// Configuration File Parameters 
//------------------------------------------------------------------------------
   private ConfigPropertiesFile propertyFile = null;
	private String filename = null;
	
	String getDhcpServerIpString()
	{
	   String dhcpServer   = "DHCPSID";
      return propertyFile.get(dhcpServer);
	}
	
	String getDnsListIpString()
	{
	   String dns_ips   = "DNS";
      return propertyFile.get(dns_ips);
	}
	
	String getDomainName()
	{
	   String domain   = "DOMAIN";
	   String dns_name = propertyFile.get(domain);
	   
	   if (dns_name == null)
	   	return null;
	   	
	   // Strips surrounding single quotes. For example, "'example.com'" becomes "example.com".
	   // Only the first character is checked, and the last one is dropped unconditionally.
	   if (!dns_name.isEmpty() && dns_name.charAt(0) == '\'')
	   	dns_name = dns_name.substring(1, dns_name.length()-1);
	   	
		return dns_name;
	}
	
	String getGatewayIpString()
	{
	   String gway_ip_str = "GATEWAY";
      return propertyFile.get(gway_ip_str);
	}
	
   /**
    * Returns null when IPADDR is absent or cannot be resolved. An unresolvable value is also
    * logged.
    */
   InetAddress getIpAddr()
   {
		String ipAddrStr = getIpString();
		InetAddress pubIp = null;
		
		if(ipAddrStr==null)
			return pubIp;

		try{
			pubIp = InetAddress.getByName(ipAddrStr);
		}catch(UnknownHostException e)
		{
			BBPMessage bbpmsg = new BBPMessage("BBP10170",null,filename);
			netLogger.severe(bbpmsg, CLASS, "getIpAddr",e);
		}
		return pubIp;
   }

   String getIpString()
	{
	   String IP_Str = "IPADDR";
      return propertyFile.get(IP_Str);
	}
	
	InetAddress getMaskIpAddr()
   {
		String maskStr = getMaskIpString();
		InetAddress maskIp = null;
		
		if (maskStr == null)
			return maskIp;

		try{
			maskIp = InetAddress.getByName(maskStr);
		}catch(UnknownHostException e)
		{
			BBPMessage bbpmsg = new BBPMessage("BBP10170",null,filename);
			netLogger.severe(bbpmsg, CLASS, "getMaskIpAddr", e);
		}
      
		return maskIp;
   }

   String getMaskIpString()
	{
	   String mask_ip_str = "NETMASK";
      return propertyFile.get(mask_ip_str);
	}
	
	String getNtpListString()
	{
	   String ntp_list = "NTPSERVERS";
      return propertyFile.get(ntp_list);
	}
	/**
	 * Opens /var/lib/dhcpcd/dhcpcd-<interface>.info, or the .info.test file when test is true.
	 * Returns null if the file cannot be opened, has no IPADDR, or, with checkIpAddr, the address
	 * is not local.
	 */
	private static NetDhcpClientLogFile openLogFile(String interfaceName, boolean test, boolean checkIpAddr )
	{
		ConfigPropertiesFile f = null;
	
		String filename = "/var/lib/dhcpcd/dhcpcd-" + interfaceName + ".info";
		
		if(test==true)
		   filename = filename + ".test";

		try
		{
			f = new ConfigPropertiesFile(filename);
		} catch (ConfigFileException e)
		{
			// Log this error only for a non-public interface
			if(!interfaceName.equals(NetPlatformServicesLinux.getPlatform().getPublicInterfaceName()))
			{
				BBPMessage bbpmsg = new BBPMessage("BBP10170",null,filename);
				netLogger.info(bbpmsg, CLASS, "openRead");
			}
			// A missing file for the public interface returns null without logging.
			return null;
		}
		
		NetDhcpClientLogFile results = new NetDhcpClientLogFile();
		results.propertyFile = f;
		results.filename = filename;
		
		//No instance without an IP address; optionally it must also be local:
		String ipAdd = results.getIpString();
		if( ipAdd==null )
			return null;
		else if( checkIpAddr==true && !NetAddressUtilities.isIpAddressLocal( ipAdd ) )
			return null;

		return results;
	}
	
	/**
	 * Asks DHCP servers for DHCP Configuration Information
	 * 
	 * @param interfaceName
	 * @return NetDhcpClientLogFile if the log file is successfully created
	 *         and names a DHCP server, otherwise null 
	 */
	static NetDhcpClientLogFile findDhcpServer(String interfaceName)
	{
	   // Store the log for findDhcpServer to grab from
	   String tempLogFile = "/var/lib/dhcpcd/dhcpcd-" + interfaceName + ".info.test";
   
   	// Just in case, delete if exists
   	File dhcpReq = new File(tempLogFile);
   	// Removes an earlier test result so it cannot be read as output of this run.
   	if (dhcpReq.exists())
   		dhcpReq.delete();
   	
   	// Install directory holding the DHCP test script
	   String scriptPath = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
	   BufferedWriter bw = null;
   	netLogger.trace("Looking for a DHCP server on network: " + interfaceName, CLASS, "findDhcpServer");
      try
      {      
         // Execute a terminal command for scripts sitting on the host machine
         CommandRunner phLogs = new CommandRunner(netLogger);
         // The script's standard output is written line by line to the .test file, which is then
         // read back as a properties file.
         phLogs.runCommand(scriptPath + "/lib/net/dhcpcd-test2 "
               + interfaceName);
         
         // Write the script output to the temporary log file
         ArrayList<String> DHCPSaysList = phLogs.getOutputList();
         bw = new BufferedWriter(new FileWriter(tempLogFile));
         for (String line : DHCPSaysList)
         {
            bw.write(line);
            bw.newLine();
         }
      }
      catch (Exception ex)
      {
         netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "findDhcpServer", ex);
      } 
      finally
      {
      	if (bw!=null)
            try
            {
               bw.close();
            }
            catch (IOException ex)
            {
               netLogger.warning("BBP10002", CLASS, "findDhcpServer", ex);
            }
      }
      
      // if created, open the config file utlizing temp file
   	NetDhcpClientLogFile dhcpClientLog = openLogFile(interfaceName, true, false);
   	// Null if the test file could not be read or has no IPADDR. The address need not be local
   	// here.
   	if (dhcpClientLog == null)
   		return null;
   		
   	// Verify that a DHCP server IP address was reported
   	if (dhcpClientLog.getDhcpServerIpString() == null)
   		return null;
   		
   	// Reached only when DHCPSID is present, meaning a DHCP server answered.
   	return dhcpClientLog;
	}
	
	/**
	 * Rejects a log file whose IPADDR is not a local address.
	 */
	static NetDhcpClientLogFile openRead(String interfaceName)
	{
		return openLogFile(interfaceName, false, true);
	}
	
	/**
	 * Same file as openRead, but IPADDR is not checked for being local.
	 */
	static NetDhcpClientLogFile openReadNoValidate(String interfaceName)
	{
		return openLogFile(interfaceName, false, false);
	}
}
