/*
 * Linux back end for DNS operations: it edits hosts-file entries, reads and rewrites the
 * resolver's name-server list, and starts, restarts and queries the local DNS server. Each process
 * method reports success through its return value. When it reports a failure, most paths also set
 * the inherited messageId and messageArgs so the caller can show a message. Updating the DNS list
 * writes three things in a fixed order: the resolver file, then the network config file, then the
 * DNS forwarders, followed by a reload. When dynamic DNS is enabled, the public interface is
 * stopped around the first two writes.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.server.NetDnsServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.net.InetAddress;

public class NetDnsLinux extends NetDnsServer
{
	private static final String CLASS = NetDnsLinux.class.getName();

	private static BBPLogger  netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	   
	@Override  
	public boolean processAddLocalHost(String ipAddress, String hostName)
	{
		// Passes a null alias, so only the host entry is added.
		return processAddLocalHost(ipAddress, hostName, null);
	}
	
	@Override
	public boolean processAddLocalHost(String ipAddress, String hostName,
			String hostAlias) {
		boolean stat = false;
		NetDNSHost host = null;
		NetHostsFile hostsFile = null;
		
		host = new NetDNSHost(hostName, ipAddress, 0);
		hostsFile = NetHostsFile.openWrite();
		// If the hosts file cannot be opened for writing, this returns false without setting any
		// message.
		if (hostsFile == null)
			return false;
		stat = hostsFile.addHost(host, true);
		// The alias is added only after the host was added; stat then reflects the alias result.
		if(stat == true && hostAlias != null)
		{
			stat = hostsFile.addAlias(hostAlias, host);
		}
		// The file is saved even when the add failed.
		hostsFile.saveFile();
		
		return stat;
	}

	@Override
	public String[] processGetDnsList() {
		String dnsServers[] = null;
		NetResolvConfFile resolvConf;
		
		resolvConf = NetResolvConfFile.openRead();
		if (resolvConf != null) {	
			dnsServers = resolvConf.getDnsListIpString().split(",");
		}
		
		return dnsServers;
	}
	
	@Override
	public boolean processRemoveLocalHost(String ipAddress,String hostName)
	{
		boolean stat;
		NetDNSHost host = null;
		NetHostsFile hostsFile = null;
		
		host = new NetDNSHost(hostName, ipAddress, 0);
		hostsFile = NetHostsFile.openWrite();
		if (hostsFile == null)
			return false;
		stat = hostsFile.removeHost(host);
		// The file is saved before the result is checked. A failed removal reports BBP10141 with
		// the IP address.
		hostsFile.saveFile();
		
		if(stat == false)
		{
			messageId = "BBP10141";
			messageArgs = new Object[]{ipAddress};
		
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean processUpdateDnsList(String[] _dnsServers) 
	{
		/*
		 * Stop the public interface while the DNS list is updated if dynamic DNS is enabled
		 */
		boolean dynamicDns = isDynamicDns();
		
		// Proceeds when the list has entries or dynamic DNS is on. An empty or null list with
		// dynamic DNS off falls to the else branch, which reports BBP10026 with an empty argument.
		if ((_dnsServers != null && _dnsServers.length != 0) || (dynamicDns == true))
		{
			NetUtilitiesLinux netUtilities = new NetUtilitiesLinux();
			
			//verify the IP address list
			if (_dnsServers != null)
			{
				for (String dns : _dnsServers)
				{
					dns = dns.trim();
					// An entry is rejected if it is non-blank, not loopback and fails the static
					// address check, or if isValidDnsAddress rejects it; the second test also
					// applies to blank and loopback entries. The first bad entry stops the update
					// before any file is touched.
					if ((!dns.equals("") && !dns.equals("127.0.0.1") &&
							!NetAddressUtilities.isIpAddressValidStatic(dns, "255.255.255.0")) ||
							!netUtilities.isValidDnsAddress(dns))
					{
						messageId = "BBP10026";
						messageArgs = new Object[]{dns};
						return false;
					}
				}
			}
			
			String dnsIpList = "127.0.0.1";
			
			if (_dnsServers != null)
			{
				for (String dns : _dnsServers)
				{
					dns = dns.trim();
					if (!dns.equals("") && !dns.equals("127.0.0.1"))
					{
						dnsIpList += "," + dns;
					}
				}
			}
			
			// The interface name is resolved before the interface is stopped, so it can be used
			// again for the restart.
			String publicInterfaceName = new NetPlatformServicesLinux().getPublicInterfaceName();
			
			if(dynamicDns == true)
			{
				netUtilities.stopInterface(publicInterfaceName);
			}
			
			netLogger.trace("Updating the resolver with new DNS list: " + dnsIpList, CLASS, "processUpdateDnsList");
			
			NetResolvConfFile resolvConf = NetResolvConfFile.openWrite();
			resolvConf.setDnsListIpString(dnsIpList);
			// The parsed addresses read back here feed both the network config file and the
			// forwarders, so all three stay consistent.
			InetAddress[] dnsIps = resolvConf.getDnsListIpAddr();		
			resolvConf.saveFile();
			
			
			netLogger.trace("Updating the network config file", CLASS, "processUpdateDnsList");
			
			//Updates the network config file for the interface with new DNS list
		    NetConfigFile configFile = NetConfigFile.openWrite();
			configFile.setStaticDNSList(dnsIps);
			configFile.saveFile();
			
			if(dynamicDns == true)
			{
				// Starts the interface again only after both files are saved.
				netUtilities.startInterface(publicInterfaceName);
			}
			
			//Update the DNS and restart it
		
			netLogger.trace("Updating the DNS and restarting it", CLASS, "processUpdateDnsList");

			NetDNSForwardersFile.setForwarders(dnsIps);
			// Forwarders are written from the same address list, then the DNS configuration is
			// reloaded.
			NetDNSConfigFile.reload();
			
			return true;
			
		}
		else  
		{
			messageId = "BBP10026";
			messageArgs = new Object[]{""};
			
			return false;
		}
	}
	
	@Override
	public String processGetLocalDns()
	{
	     netLogger.trace("processGetZoneEntries", CLASS, "processGetLocalDns");

	     NetDNSServicesLinux netDns = new NetDNSServicesLinux();
	     return netDns.getLocalDns();
	}
	
	@Override
	public String[] processGetZoneEntries()
	{
		netLogger.trace("processGetZoneEntries", CLASS, "processGetZoneEntries");

		NetDNSServicesLinux netDns = new NetDNSServicesLinux();
		String[] result = null;
		try
		{
			// On any exception this logs BBP10400 and returns null; messageArgs is left as it was.
			result = netDns.getZoneEntries();
		}
		catch(Exception e)
		{
			netLogger.severe("BBP10400", CLASS, "processGetZoneEntries", e);
			messageId = "BBP10400";
		}
		
		return result;
	}

	@Override
	public boolean processStartLocalDns()
	{
		boolean result = true;
		CommandRunner runner;
		String command;
		int rc;

		netLogger.trace("processStart", CLASS, "processStart");

		String autoStartDir = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
		
		// try to start the DNS server
		try
		{
			// The named script from the autostart directory is run. A nonzero exit code records
			// BBP10402 with the command and code, but the chkconfig step still runs.
			command = autoStartDir + "/named start";
			runner = new CommandRunner(netLogger);
			rc = runner.runCommand(command);
			if (rc != 0) {
				String args[] = new String[]{command, Integer.toString(rc)};
				messageId = "BBP10402";
				messageArgs = args;
				netLogger.severe(new BBPMessage(messageId, null, args), CLASS, "processStart");
				result = false;
			}
			netLogger.trace("autostart yes", CLASS, "processStart");
			
			// A chkconfig failure only logs a warning and returns false; it leaves messageId as it
			// was, which may still be BBP10402 or an earlier value.
			command = "chkconfig -a named";
			rc = runner.runCommand(command);
			if (rc != 0) {
				String args[] = new String[]{command, Integer.toString(rc)};
				netLogger.warning(new BBPMessage("BBP10803", null, args), CLASS, "processStart");
				result = false;
			}
		}
		catch (IOException e) 
		{
			// Both exception types map to BBP10400 and a false result.
			netLogger.severe("BBP10400", CLASS, "processStart", e);
			messageId = "BBP10400";
			result = false;
		}
		catch (InterruptedException e)
		{
			netLogger.severe("BBP10400", CLASS, "processStart", e);
			messageId = "BBP10400";
			result = false;
		}

		return result;
	}
	
	@Override
	public boolean processRestartLocalDns()
	{
		boolean result = true;
		CommandRunner runner;
		String command;
		int rc;

		netLogger.trace("processRestart", CLASS, "processRestart");

		String autoStartDir = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
		
		// try to restart the DNS server
		try
		{
			// Same sequence as the start path, but the script is given "restart".
			command = autoStartDir + "/named restart";
			runner = new CommandRunner(netLogger);
			rc = runner.runCommand(command);
			if (rc != 0) {
				String args[] = new String[]{command, Integer.toString(rc)};
				messageId = "BBP10402";
				messageArgs = args;
				netLogger.severe(new BBPMessage(messageId, null, args), CLASS, "processRestart");
				result = false;
			}
			netLogger.trace("autostart yes", CLASS, "processRestart");
			
			command = "chkconfig -a named";
			rc = runner.runCommand(command);
			if (rc != 0) {
				String args[] = new String[]{command, Integer.toString(rc)};
				netLogger.warning(new BBPMessage("BBP10803", null, args), CLASS, "processRestart");
				result = false;  
			}
		}
		catch (IOException e) 
		{
			netLogger.severe("BBP10400", CLASS, "processRestart", e);
			messageId = "BBP10400";
			result = false;
		}
		catch (InterruptedException e)
		{
			netLogger.severe("BBP10400", CLASS, "processRestart", e);
			messageId = "BBP10400";
			result = false;
		}

		return result;
	}	

	@Override
	public NetDNS.Status processGetLocalDnsStatus()
	{
         netLogger.trace("Get local DNS server status", CLASS, "processGetLocalDnsStatus");

	     NetDNSServicesLinux netDns = new NetDNSServicesLinux();
		 return netDns.getLocalDnsStatus();
	}

}
