package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetConfig;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetRegistrationServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Linux implementation of NetConfig that reads and rewrites the system network files and drives
 * the interfaces. The process and test methods report failure by returning false with messageId
 * set, and sometimes messageArgs and messageCause too, so callers read those fields after a false
 * result.
 */
public class NetConfigLinux extends NetConfig {
	private static final long serialVersionUID = 1L;
		
	// define strings used in static functions for RAS BBPMessage objects
	private static final String CLASS = NetConfigLinux.class.getName();
	
	// initialize logger at class level
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	// option codes passed to discoverRouters
	final static int DISC_FIRST = 1;
	final static int DISC_BROADCAST = 2;
	
	/**
	 * True only while processRediscoverPublic runs processGetConfig. It forces public discovery
	 * even though the public interface file then says "none".
	 */
	private boolean rediscoverPublic = false;
	/**
	 * Set only by deployNetworkConfiguration and read by prepareDownloadFixes to decide whether
	 * the hostname changed.
	 */
	private String oldHostname = null;
	
	/*==========================================================================================
	 * Constructor
	 */
	public NetConfigLinux() {
		// only the device names are set up here
		NetPlatformServicesLinux netPlatformServicesLinux = new NetPlatformServicesLinux();
		privateDeviceName = netPlatformServicesLinux.getPrivateInterfaceName();
		publicDeviceName = netPlatformServicesLinux.getPublicInterfaceName();
	}


	/*==========================================================================================
	 * Deploy a new network configuration on the cubeOS platform.
	 */
	public boolean deployNetworkConfiguration() {
		// Runs the whole deployment in a fixed order: stop the network, rewrite the config files,
		// restart, wait for the gateways, then set up DNS and DHCP. A failed restart is rolled
		// back to the defaults and returns false, unless noTest is set. Most other file errors are
		// only logged, and the method still returns true.
		clearNextSteps();

		// if there is no public port, clear settings that someone else may have set
		if (!publicPluggedIn) {
			// With no public link, any public values left on this object must not reach the
			// interface, route or firewall setup below.
			publicMask = null;
			publicIpAddr = null;
			publicAddrType = null;
		}

		// Remove common DNS servers from private DNS list
		netLogger.trace("Perform initial processing on DNS list",
				CLASS, "deployNetworkConfiguration");
		// Shared servers are dropped from the private list only when the public side is dhcp.
		// An entry counts as shared only when the public list holds it as a whole entry.
		if (publicPluggedIn && privateDnsList != null && publicDnsList != null && "dhcp".equals(publicAddrType)) {
			String[] dnsArray = privateDnsList.split(",");
			// If every private entry is also a public one, the list stays null, and the step below
			// then leaves only 127.0.0.1.
			privateDnsList = null;
			for (int i=0; i<dnsArray.length; i++) {
				if (!containsDnsEntry(publicDnsList, dnsArray[i])) {
					if (privateDnsList == null) privateDnsList = dnsArray[i];
					else                        privateDnsList = privateDnsList.concat("," + dnsArray[i]);
				}
			}
		}
		
		// always put the local host in the DNS list and then append the private network DNS servers
		String newDnsList = null;
		if (privateDnsList == null)
			newDnsList = "127.0.0.1";
		else if (!containsDnsEntry(privateDnsList, "127.0.0.1"))
			newDnsList = "127.0.0.1," + privateDnsList;
		else
			newDnsList = privateDnsList;

		// append the public network DNS servers if the addr type is static
		if (!(!publicPluggedIn || publicAddrType == null || publicDnsList == null || !publicAddrType.equals("static"))) {
			if (newDnsList == null)
				newDnsList = publicDnsList;
			else {
				String[] publicArray = publicDnsList.split(",");
				for (String publicDns : publicArray) {
					if (!containsDnsEntry(newDnsList, publicDns))
						newDnsList = newDnsList + "," + publicDns;
				}
			}
		}		
		
		// Built before hostName and domainName are lowercased further down, so the resolver search
		// list and the hosts entry use the case as given.
		String fullHostName = hostName + "." + domainName;

		// stop the network
		netLogger.trace("Stopping the network",
				CLASS, "deployNetworkConfiguration");
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
		// The network stays down while the files are rewritten. startNetwork further down is what
		// applies them.
		netServicesLinux.stopNetwork();

		// Obtain an instance of the firewall services
		NetFirewallServices firewallServices = NetFirewallServices.getPlatform();
		
		// update the private interface config file to static
		netLogger.trace("Updating the private interface configuration",
				CLASS, "deployNetworkConfiguration");
		NetInterfaceConfigFile privateNetInterFile = NetInterfaceConfigFile.openWrite(privateDeviceName);
		// The old static address must be read before this file is changed below. Otherwise its
		// firewall entry could not be removed and would stay next to the new one.
		String addrType = privateNetInterFile.getAddressType();
		if (addrType != null && addrType.equals("static")) {
			String ipString = privateNetInterFile.getIpString();
			if (ipString != null) {
				firewallServices.removeStaticInterface(new NetInterfaceData(NetConstants.Network.PRIVATE, ipString, privateNetInterFile.getMaskIpString()));
			}
		}
		// The backup is taken before any setter runs, so it holds the settings as they were before
		// this deployment.
		privateNetInterFile.createBackup();
		// change the address type to static
		privateNetInterFile.setAddressType("static");		
		privateNetInterFile.setIpAddrMask(privateIpAddr, privateMask);
		privateNetInterFile.saveFile();
		// The private interface is always static after deployment, so it is always registered with
		// the firewall.
		firewallServices.addStaticInterface(new NetInterfaceData(NetConstants.Network.PRIVATE, privateIpAddr, privateMask));

		// update public interface config file with new address type.
		if (NetInterfaceConfigFile.exists(publicDeviceName)) {
			netLogger.trace("Updating the public interface configuration",
					CLASS, "deployNetworkConfiguration");
			NetInterfaceConfigFile publicNetInterFile = NetInterfaceConfigFile.openWrite(publicDeviceName);
			addrType = publicNetInterFile.getAddressType();
			if (addrType != null && addrType.equals("static")) {
				String ipString = publicNetInterFile.getIpString();
				if (ipString != null) {
					firewallServices.removeStaticInterface(new NetInterfaceData(NetConstants.Network.PUBLIC, ipString, publicNetInterFile.getMaskIpString()));
				}
			}
			publicNetInterFile.createBackup();
			// set the public nic to public addr type
			publicNetInterFile.setAddressType(publicAddrType);		
			// clear ip string for dhcp assigned ip address
			if (publicAddrType == null || publicAddrType.equals("dhcp")) {
				publicIpAddr = null;
				publicMask = null;
			}
			
			publicNetInterFile.setIpAddrMask(publicIpAddr, publicMask);
			
		    // if public is static, add to interfaces
			if (publicAddrType != null && publicAddrType.equals("static")) {
				firewallServices.addStaticInterface(new NetInterfaceData(NetConstants.Network.PUBLIC, publicIpAddr, publicMask));
			}
			
			// Set DHCLIENT_MODIFY_NTP_CONF to yes only when there is a DHCP server
			// on the public network.
			if (null != publicDhcpServer) {
				publicNetInterFile.setModifyNtp("yes");
			}

			publicNetInterFile.saveFile();

			netLogger.trace("Set /etc/sysconfig/network/dhcp DHCLIENT_MODIFY_NTP_CONF to yes",
					CLASS, "deployNetworkConfiguration");
			
			// Only do this when there is a DHCP server on the public network.
			if (null != publicDhcpServer) {

				NetDHCPConfigFile.dhcpcdCrtbackup();
				NetDHCPConfigFile dhcpChange = new NetDHCPConfigFile();
				// A failed write is logged with the file name, and the deployment goes on.
				try {
					dhcpChange.setDhcpcd("DHCLIENT_MODIFY_NTP_CONF", "yes");
				} catch (ConfigFileException e) {
					String fileName = "/etc/sysconfig/network/dhcp";
					messageId = "BBP10170";
					messageArgs = new Object [] {fileName};
					netLogger.severe( new BBPMessage(messageId, null, messageArgs),
				    		CLASS, "deployNetworkConfiguration", e);
				}
			}
		}
		// get hostname but dont update yet
		oldHostname = NetHostnameFile.getHostname();
		
		// update the hostname and domain name
		netLogger.trace("Updating the hostname and domain name",
				CLASS, "deployNetworkConfiguration");
		
		// only change hostname and domain if both are set
		if (hostName != null && domainName != null) {
			
			hostName = hostName.toLowerCase();
			domainName = domainName.toLowerCase();

			NetHostnameFile.createBackup();
			NetHostnameFile.setHostDomainName(hostName, domainName);

		}
		
		// Set the default route to the new value
		netLogger.trace("Setting the default route",
				CLASS, "deployNetworkConfiguration");
		NetRoutesFile routesFile = NetRoutesFile.openWrite();
		routesFile.createBackup();
		// Stays "" when the public side is dhcp. postNextSteps then gets an empty gateway rather
		// than null.
		String newGatewayIpAddr = "";
		// Same choice as changeDefaultRoute. A dhcp public drops the static gateway route and lets
		// the lease supply one, a static public uses publicGateway, and otherwise privateGateway
		// is used.
		if (publicPluggedIn && publicAddrType != null) {
			if (publicAddrType.equals("dhcp")) {
				routesFile.removeGatewayRoute();
			} else {
				routesFile.setGatewayIpString(publicGateway, publicDeviceName);
				newGatewayIpAddr = publicGateway;
			}
		} else {
			routesFile.setGatewayIpString(privateGateway, privateDeviceName);
			newGatewayIpAddr = privateGateway;
		}
		routesFile.saveFile();
		
		// Save the proxy settings
		netLogger.trace("Updating the proxy settings",
				CLASS, "deployNetworkConfiguration");
		NetProxyFile proxyFile = NetProxyFile.openWrite();
		proxyFile.createBackup();
		proxyFile.setProxyEnabled(proxyEnabled);
		proxyFile.setFtpProxy(ftpProxy);
		proxyFile.setHttpProxy(httpProxy);
		proxyFile.setHttpsProxy(httpsProxy);
		proxyFile.setProxyBypass(proxyBypass);
		proxyFile.saveFile();
		
		// update the /etc/resolv.conf with a complete list of dns servers
		netLogger.trace("Updating the resolver file",
				CLASS, "deployNetworkConfiguration");
		NetResolvConfFile netResolvConfFile = NetResolvConfFile.openWrite();
		netResolvConfFile.createBackup();
		netResolvConfFile.initialize();
		netResolvConfFile.setDnsListIpString(newDnsList);
		// Read back after setting the string, so the network config file and the DNS server get
		// the same list the resolver now holds.
		InetAddress dnsListIpAddr[] = netResolvConfFile.getDnsListIpAddr();
		// Example: host "cube" in domain "example.com" gives the search list "cube.example.com
		// example.com".
		netResolvConfFile.setDomainSearchList(fullHostName + " " + domainName);
		netResolvConfFile.saveFile();
		
		// update the network config file with the dns servers
		netLogger.trace("Updating the network config file",
				CLASS, "deployNetworkConfiguration");
		
		NetConfigFile ncf = NetConfigFile.openWrite();
		ncf.createBackup();
		ncf.setStaticDNSList(dnsListIpAddr);
		ncf.setYesNoProperty("MODIFY_RESOLV_CONF_DYNAMICALLY", NetConfigFile.YesNoType.yes);
		ncf.setYesNoProperty("MODIFY_NAMED_CONF_DYNAMICALLY", NetConfigFile.YesNoType.yes);
		ncf.saveFile();
		
		// make backup copies of each of the new config files, if not already
		NetDNSConfigFile.createBackup();
		NetRemoteAdminFile.createBackup();
		NetNTPConfigFile.createBackup();

		// Rewrite the /etc/hosts file
		netLogger.trace("Updating the /etc/hosts file",
				CLASS, "deployNetworkConfiguration");
		NetHostsFile hostsFile = NetHostsFile.openWrite();
		if (hostsFile != null) {
			hostsFile.createBackup();
			hostsFile.initialize();
			// The local name maps to the private address. If it cannot be resolved, the error is
			// logged and the hosts file is still saved without that entry.
			try {
				hostsFile.addHost(new NetDNSHost(fullHostName, privateIpAddr, privateMask), true);
			} catch (UnknownHostException e) {
				String fileName = "/etc/hosts";
				messageId = "BBP10170";
				messageArgs = new Object [] { fileName };
				netLogger.severe( new BBPMessage(messageId, null, messageArgs),
			    		CLASS, "deployNetworkConfiguration", e);
			}
			hostsFile.saveFile();
		}

		// start the network
		netLogger.trace("Restarting the network with new settings",
				CLASS, "deployNetworkConfiguration");
		// A null result means the network came up. Anything else is the error text.
		String errStr = netServicesLinux.startNetwork();
		if (errStr != null) {
			messageId = "BBP10020";
			messageCause = errStr;
			// With noTest set, a failed restart is only a warning, and messageId and messageCause
			// are cleared so the caller does not see a failure.
			if (!noTest) {
				netLogger.severe( new BBPMessage(messageId, null),
					    		CLASS, "deployNetworkConfiguration");
				netLogger.severe( new BBPMessage("BBP10835", null, messageCause),
			    		CLASS, "deployNetworkConfiguration");
				// attempt to recover by restoring the original network settings
				resetNetworkConfiguration();
				// reapply the direct routes
				NetRegistrationServer server = NetRegistrationServer.getServer();
				// Run after the reset, since resetNetworkConfiguration restores the network
				// defaults and the direct routes are needed again afterwards.
				server.reapplyDirectRoutes();		
			    // re-initialize the firewall
				NetFirewallLinuxCombo linuxFirewall = new NetFirewallLinuxCombo();		    
			    // The registration server's UDP port is allowed only after the firewall is
			    // initialized, so the port stays open once this recovery finishes.
			    linuxFirewall.firewallInitialize();	    
				// re-allow the registration server UDP port
			    linuxFirewall.udpServerAllow(server.getUdpPortNumber());
				return(false);
			} else {
				netLogger.warning( new BBPMessage(messageId, null),
					    		CLASS, "deployNetworkConfiguration");
				netLogger.warning( new BBPMessage("BBP10835", null, messageCause),
			    		CLASS, "deployNetworkConfiguration");
				messageId = null;
				messageCause = null;
			}
		}
		
		// ARP the private gateway.  if not found, wait and ARP again.  try for 12 times.
		if (privateGateway != null) {
			netLogger.trace("Make sure that we can ARP the private gateway: " + privateGateway,
					CLASS, "deployNetworkConfiguration");
			// At most 12 ARP checks with a 2 s wait before each retry, so about 22 s of sleeping
			// in the worst case. If the gateway never answers, deployment still goes on, and
			// interrupts are ignored.
			for (int attempt = 0; attempt < 12; attempt++) {
				if (attempt > 0) {
					netLogger.trace("Unable to reach private gateway.  Wait 2 seconds and try again. Attempt #: " + attempt,
							CLASS, "deployNetworkConfiguration");
					try { Thread.sleep(2000); } catch (InterruptedException e) {} // wait 2 seconds
				}
				if (netServicesLinux.isIpAddressInUse(privateDeviceName, privateGateway)) {
					break;
				}
			}
		}
		
		// ARP the public gateway.  if not found, wait and ARP again. try for 12 times.
		if (publicPluggedIn && publicAddrType != null) {
			if (publicAddrType.equals("static")
					&& publicGateway != null) {
				netLogger.trace("Make sure that we can ARP the public gateway: " + publicGateway,
						CLASS, "deployNetworkConfiguration");
				// Only a static public address with a gateway is checked. A dhcp public has no
				// gateway known here.
				for (int attempt = 0; attempt < 12; attempt++) {
					if (attempt > 0) {
						netLogger.trace("Unable to reach public gateway. Wait 2 seconds and try again. Attempt #: " + attempt,
								CLASS, "deployNetworkConfiguration");
						try { Thread.sleep(2000); } catch (InterruptedException e) {} // wait 2 seconds
					}
					if (netServicesLinux.isIpAddressInUse(publicDeviceName, publicGateway)) {
						break;
					}
				}
			}	
		}

		postNextSteps(newGatewayIpAddr);
		
		// initialize the linux platform services object
		NetPlatformServicesLinux netPlatformServicesLinux = new NetPlatformServicesLinux();
		
		/*******************
		 * The following items should be executed in the order listed below.
		 *******************/
		
		// configure and start the local dns server
		netLogger.trace("Configure and start the local DNS server",
				CLASS, "deployNetworkConfiguration");
		// Must run before the DHCP server setup below, which reads the TSIG key from the DNS
		// config this call writes.
		NetDNSConfigFile.setInitialConfig(hostName, domainName, privateIpAddr, privateMask, dnsListIpAddr, privateDhcpServer, dnsServer, dhcpServer, noTest, serialNumber, userId, password);
		
		String applianceHost;
		// The appliance-specific name gets a DNS entry only for a static public address. A dhcp
		// address is not known at this point.
		if (publicPluggedIn && publicAddrType != null && publicAddrType.equals("static")) {
			applianceHost = new NetAppSpecificHostName(hostName).getName();
			netPlatformServicesLinux.addInterfaceNameToDNS(applianceHost, publicIpAddr,publicMask);
		}
		
		// Restart the public port so that it picks up the settings
		// given by the DHCP server on the public network.
		if (publicPluggedIn && 
			publicAddrType != null && 
			publicAddrType.equals("dhcp")) 
		{   
			// take the public port down
			netServicesLinux.stopInterface(publicDeviceName);
			// bring the public port back up
			netServicesLinux.startInterface(publicDeviceName);
		}
		
		// update the new nameservers
		NetDNSConfigFile.reload();
		
		// Configure the local DHCP server when it is requested, or when it is
		// not requested and no DHCP server was found on the private network.
		// Otherwise turn off the DHCP server at boot.
		if (dhcpServer != null &&
			       (dhcpServer.equalsIgnoreCase("true") ||
		           (dhcpServer.equalsIgnoreCase("false") && privateDhcpServer == null))) {

			netLogger.trace("Configure and start the local DHCP server",
					CLASS, "deployNetworkConfiguration");
			NetDHCPConfigFile.createBackup();
			NetDhcpData dhcpData = new NetDhcpData();
			dhcpData.setDomainName(domainName);
			if (privateGateway != null) {
				dhcpData.setGateway(privateGateway);
				netLogger.trace("Set private gateway:" + privateGateway,
						CLASS, "deployNetworkConfiguration");
			}
			dhcpData.setDNS(newDnsList);
			// set the lease time to 172800 sec.
			dhcpData.setMaxLeaseTime(172800);
			// use the hostname as the dhcp name
			dhcpData.sethostName(hostName);
			dhcpData.setPrivateIp(privateIpAddr);
			dhcpData.setPrivateMask(privateMask);
			// this call opens and locks the DNS config file
			NetDNSConfigFile dnsConfFile = NetDNSConfigFile.openRead();
			String tsigKey = dnsConfFile.getTSIGKey(domainName);
			dnsConfFile.unlock();
			// Dynamic DNS updates are turned on only when a TSIG key exists for the domain.
			if (tsigKey != null) {
				dhcpData.setdynamicDNSupdate(true);
				dhcpData.setTsigkey(tsigKey);
				dhcpData.setReverseZone(hostName, privateIpAddr, privateMask);			
				netLogger.trace("DHCP dynamic update DNS with key:" + tsigKey,
					CLASS, "deployNetworkConfiguration");
			}
			
			try {
				NetDHCPConfigFile.setInitialConfig(dhcpData, userId, password);
				netLogger.trace("DHCP server configured",
						CLASS, "deployNetworkConfiguration");
			} catch (ConfigFileException e) {
				String fileName = "/etc/dhcpd.conf";
				messageId = "BBP10170";
				messageArgs = new Object [] {fileName};
				netLogger.severe( new BBPMessage(messageId, null, messageArgs),
			    		CLASS, "deployNetworkConfiguration", e);
			}
					
		} else { // shut off dhcpd at boot
			try {
				CommandRunner cr = null;
				cr = new CommandRunner(netLogger);
				cr.redirectErrorStream(true);
				String[] cmd = {"chkconfig -d dhcpd"};
				cr.runCommand(cmd[0]);
				ArrayList<String> outputList = cr.getOutputList();
				Iterator it = outputList.iterator(); 
				while (it.hasNext()) {
					netLogger.trace((String) it.next(),
							CLASS, "deployNetworkConfiguration");
				}
				netLogger.trace("Not dhcp server, turn off dhcp at boot",
						CLASS, "deployNetworkConfiguration");

			} catch (Exception e) {
				netLogger.warning( new BBPMessage("BBP10002",
						null), CLASS, "deployNetworkConfiguration", e);
			}
		}
		
		netLogger.info( new BBPMessage("BBP10080",
				null), CLASS, "deployNetworkConfiguration");
		
		return (true);
	}
	
	// Deploy a public configuration on the cubeOS 
	public boolean processDeployPublic() {
		String newDnsList = null;
		String previousDnsList = null;

		// Instantiate the platform interface for processing platform request actions
		NetPlatformServicesLinux netPlatformServicesLinux = new NetPlatformServicesLinux();
			
		// Obtain an instance of the NetUtilitiesLinux object
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
		
		// determine if the public port is plugged in
		publicPluggedIn = netServicesLinux.isDevicePluggedIn(publicDeviceName);
		
		// Quit if the public port is not plugged in
		if (!publicPluggedIn) {
			messageId = "BBP10051";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processDeployPublic");
			return (false);
		}
		
		// Quit if the public address type is not currently none
	    NetInterfaceConfigFile publicInterfaceConfFile = NetInterfaceConfigFile.openRead(publicDeviceName);
		if (publicInterfaceConfFile == null) {
			String fileName = NetInterfaceConfigFile.configFile(publicDeviceName);
			messageId = "BBP10006";
			messageArgs = new Object [] {fileName};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), 
					CLASS, "processDeployPublic");
			return (false);			
		}    		
		// Only an unconfigured public port may be deployed this way.
		if (!publicInterfaceConfFile.getAddressType().equals("none")) {
			messageId = "BBP10075";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processDeployPublic");
			return (false);
		}

		// Quit if the public address type is not one of the following:
		//     dhcp, static
		if (publicAddrType != null &&
		    (publicAddrType.equals("dhcp") ||
		    publicAddrType.equals("static"))) {
			// continue processing
		} else {
			messageId = "BBP10005";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processDeployPublic");
			return (false);
		}

		// Test the gateway IP address only if the public address type is static
		if (!processTestGatewayIp()) {
			return(false);
		}

		// check the private DNS list for valid IP addresses formatted like
		// 111.111.111.111,123.123.123.123,222.222.222.222
		if (privateDnsList != null && !privateDnsList.equals("")) {
			String[] privateDnsIps = privateDnsList.split(",");
			for (String privateDnsIp : privateDnsIps) {
				if (!NetAddressUtilities.isIpAddressValidStatic(privateDnsIp,"255.255.255.0")) {
					messageId = "BBP10026";
					messageArgs = new Object[] {privateDnsIp};
					return (false);
				}
			}
		}
		// check the public DNS list for valid IP addresses
		if (publicDnsList != null && !publicDnsList.equals("")) {
			String[] publicDnsIps = publicDnsList.split(",");
			for (String publicDnsIp : publicDnsIps) {
				if (!NetAddressUtilities.isIpAddressValidStatic(publicDnsIp,"255.255.255.0")) {
					messageId = "BBP10026";
					messageArgs = new Object[] {publicDnsIp};
					return (false);
				}
			}
		}

		// If there is a current default route, remember it so that
		// it can be switched back if the new configuration is bad.
		NetRouteData privateDefaultRouteData = null;
		NetRouteData publicDefaultRouteData = null;
		NetRouteLinux netRouteLinux = new NetRouteLinux();
		// Only the first default route in the list is remembered, whichever interface it is on. If
		// the list cannot be read, no route is removed or restored.
		if (netRouteLinux.processList()) {
			for (NetRouteData netRouteData:netRouteLinux.getRouteList()) {
				if (netRouteData.isDefaultRoute()) {
					privateDefaultRouteData = netRouteData;
					break;
				}
			}
		}
		
		// Build the user credentials from the current settings
		Locale locale = Locale.getDefault();
		BbpUser currentUser = null;
		currentUser = new BbpUser(userId, password, locale);
		
		// If there is a current default route, remove it
		// so that the public network can be added.
		if (null != privateDefaultRouteData) {
			// The old default route has to go before the public interface and its own default
			// route are added.
			netRouteLinux.processRemove(privateDefaultRouteData, currentUser);
			removeDefaultRoute(privateDefaultRouteData);
		}
		
		// Create interface data object that describes the
		// public network.
		NetInterfaceData publicData = new NetInterfaceData();
		publicData.setPrimaryAddress(true);
		publicData.setNetwork(NetConstants.Network.PUBLIC);
		boolean isDhcp = false;
		if (publicAddrType.equals("dhcp")) {
			isDhcp = true;
		}
		publicData.setDhcpAssigned(isDhcp);
		publicData.setIpAddress(publicIpAddr);
		publicData.setSubnetMask(publicMask);
		publicData.setHostName(hostName);
		
		// Add the public network as a NIC interface
		netLogger.trace("Configuring the public interface",
				CLASS, "processDeployPublic");
		NetInterfaceLinux netInterfaceLinux = new NetInterfaceLinux();
		if (!netInterfaceLinux.processAdd(publicData, currentUser)) {
			messageId = netInterfaceLinux.getMessageId();
			messageArgs= netInterfaceLinux.getMessageArgs();
			messageCause = netInterfaceLinux.getMessageCause();
			// Put back the old default route if it was removed.
			if (privateDefaultRouteData != null) {
				netRouteLinux.processAdd(privateDefaultRouteData, currentUser);
			}
			return(false);
		}
		
		// there is no gateway for a public port on dhcp, so just leave routes alone
		if (!publicData.isDhcpAssigned()) {
			
			// if the public port is set to static, add the new default route
			netLogger.trace("Add the default route to public network",
					CLASS, "processDeployPublic");
			publicDefaultRouteData = new NetRouteData();
			publicDefaultRouteData.setDefaultRoute(publicGateway, NetConstants.Network.PUBLIC);
			
			// Add the public network default route
			if (!netRouteLinux.processAdd(publicDefaultRouteData, currentUser)) {
				messageId = netRouteLinux.getMessageId();
				messageArgs= netRouteLinux.getMessageArgs();
				messageCause = netRouteLinux.getMessageCause();
				// Remove the public interface we just added.
				netInterfaceLinux.processRemove(publicData, currentUser);
				// Put back the old default route if it was removed.
				if (null != privateDefaultRouteData) {
					netRouteLinux.processAdd(privateDefaultRouteData, currentUser);
				}
				return(false);
			}
			
			// Remember current setting of nameserver file so we can put it back if the new
			// configuration fails.
			NetResolvConfFile netResolvConfFile = NetResolvConfFile.openWrite();
			// Captured before the resolver is overwritten, so a failed test can put the old list
			// back.
			previousDnsList = netResolvConfFile.getDnsListIpString();

			// Update the name server
			// These commands must be executed in the order listed
			// Always put the local host in the DNS list and then append the private network DNS servers
			newDnsList = null;
			if (privateDnsList == null)
				newDnsList = "127.0.0.1";
			else if (!containsDnsEntry(privateDnsList, "127.0.0.1"))
				newDnsList = "127.0.0.1," + privateDnsList;
			else
				newDnsList = privateDnsList;
			// add the public DNS list
			if (publicDnsList != null) {
				if (newDnsList == null)
					newDnsList = publicDnsList;
				else {
					String[] publicArray = publicDnsList.split(",");
					for (String publicDns : publicArray) {
						if (!containsDnsEntry(newDnsList, publicDns))
							newDnsList = newDnsList + "," + publicDns;
					}
				}
			}
			netLogger.trace("Updating the resolver with new DNS list: " + newDnsList,
					CLASS, "processDeployPublic");
			netResolvConfFile.setDnsListIpString(newDnsList);
			InetAddress dnsListIpAddr[] = netResolvConfFile.getDnsListIpAddr();
			netResolvConfFile.saveFile();
			netPlatformServicesLinux.addInterfaceNameToDNS(hostName, publicIpAddr, publicMask);
			
			netLogger.trace("Updating the DNS and restarting it",
					CLASS, "processDeployPublic");
			NetDNSForwardersFile.setForwarders(dnsListIpAddr);
			// update the new nameservers
			NetDNSConfigFile.reload();
		}
		
		// ARP the public gateway.  if not found, wait and ARP again. try for 12 times.
		if (publicGateway != null) {
			netLogger.trace("Make sure that we can ARP the public gateway: " + publicGateway,
					CLASS, "processDeployPublic");
			for (int attempt = 0; attempt < 12; attempt++) {
				if (attempt > 0) {
					netLogger.trace("Unable to reach public gateway. Wait 2 seconds and try again. Attempt #: " + attempt,
							CLASS, "processDeployPublic");
					try { Thread.sleep(2000); } catch (InterruptedException e) {} // wait 2 seconds
				}
				if (netServicesLinux.isIpAddressInUse(publicDeviceName, publicGateway)) {
					break;
				}
			}
		}	
			
		// give the DHCP client time to obtain an address
		if (publicData.isDhcpAssigned()) {
			// After the fixed 30 s wait, processTestConfig checks the new setup, whether or not a
			// lease arrived.
			try { Thread.sleep(30000); } catch (InterruptedException e) {} // wait 30 seconds
		}
		
		// test the new configuration and undo the changes if it fails
		if (!processTestConfig()) {
			if (null != publicDefaultRouteData) {
				netLogger.trace("Undo the static default route over the public",
						CLASS, "processDeployPublic");
				netRouteLinux.processRemove(publicDefaultRouteData, currentUser);
			}
			netLogger.trace("Remove the public interface that was added",
					CLASS, "processDeployPublic");
			netInterfaceLinux.processRemove(publicData, currentUser);
			if (privateDefaultRouteData != null) {
				netLogger.trace("Re-add the old default route",
						CLASS, "processDeployPublic");
				netRouteLinux.processAdd(privateDefaultRouteData, currentUser);
			}
	
			if (!publicData.isDhcpAssigned()) {
				netLogger.trace("Undo the Updating the resolver with new DNS list: " + previousDnsList,
						CLASS, "processDeployPublic");
				// go back and change name servers
				NetResolvConfFile resolvConfFile = NetResolvConfFile.openWrite();
				resolvConfFile.setDnsListIpString(previousDnsList);
				InetAddress dnsListIpAddr[] = resolvConfFile.getDnsListIpAddr();
				resolvConfFile.saveFile();
				netLogger.trace("Undo the Updating the DNS and restarting it",
						CLASS, "processDeployPublic");
				NetDNSForwardersFile.setForwarders(dnsListIpAddr);
				// update the new nameservers
				NetDNSConfigFile.reload();
			}
			return(false);
		}
		
		return(true);
	}
	
// changeDefaultRoute
// Set the default route to the new value
protected String changeDefaultRoute() {
	netLogger.trace("Setting the default route",
			CLASS, "changeDefaultRoute");
	// Returns the gateway now in the routes file, or "" when the public side is dhcp and the
	// gateway route was removed.
	NetRoutesFile routesFile = NetRoutesFile.openWrite();
	routesFile.createBackup();
	String newGatewayIpAddr = "";
	if (publicPluggedIn && publicAddrType != null) {
		if (publicAddrType.equals("dhcp")) {
			routesFile.removeGatewayRoute();
		} else {
			routesFile.setGatewayIpString(publicGateway, publicDeviceName);
			newGatewayIpAddr = publicGateway;
		}
	} else {
		routesFile.setGatewayIpString(privateGateway, privateDeviceName);
		newGatewayIpAddr = privateGateway;
	}
	routesFile.saveFile();
	
	return newGatewayIpAddr;
	
}


// changeDnsList
// Update the name servers and reload DNS
protected void changeDnsList(String newDnsList) {
	netLogger.trace("Updating the resolver with new DNS list: " + newDnsList,
			CLASS, "changeDnsList");
	// The forwarders are taken from the list as the resolver file holds it after
	// setDnsListIpString.
	NetResolvConfFile netResolvConfFile = NetResolvConfFile.openWrite();
	netResolvConfFile.getDnsListIpString();
	netResolvConfFile.setDnsListIpString(newDnsList);
	InetAddress dnsListIpAddr[] = netResolvConfFile.getDnsListIpAddr();
	netResolvConfFile.saveFile();
	
	netLogger.trace("Updating the DNS and restarting it",
			CLASS, "changeDnsList");
	NetDNSForwardersFile.setForwarders(dnsListIpAddr);
	// update the new nameservers
	NetDNSConfigFile.reload();
}
	
	
	// prepareDownloadFixes
	// Prepare for downloading critical fixes
	// Restart LWI if the hostname was changed
	protected void prepareDownloadFixes() {
		
		
		// oldHostname is null until deployNetworkConfiguration has run, so in that case any
		// hostname read here counts as changed and LWI is restarted.
		String newHost = NetHostnameFile.getHostname();
		if (newHost.equals(oldHostname)) {
			netLogger.trace("Hostname was not changed by SCW.  No need to restart LWI",
					CLASS, "prepareDownloadFixes");			
		} else {
			netLogger.trace("Restart LWI prior to obtaining critical fixes",
					CLASS, "prepareDownloadFixes");
			try {
				String autoStartDir = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
				String command = autoStartDir + "/lwi" + " " + "restart";
				netLogger.info( new BBPMessage("BBP10837",
						null, command), CLASS, "prepareDownloadFixes");
				CommandRunner cr = new CommandRunner(netLogger);
				ArrayList<String> outputList;
				cr.runCommand(command);
				outputList = cr.getOutputList();
				for (String outputString : outputList) {
					netLogger.trace("stdout: " + outputString,
							CLASS, "prepareDownloadFixes");
				}								
				outputList = cr.getErrorList();
				for (String errorString : outputList) {
					netLogger.trace("stderr: " + errorString,
							CLASS, "prepareDownloadFixes");
				}								
			} catch (Exception e) {
				netLogger.severe( new BBPMessage("BBP10002",
						null), CLASS, "prepareDownloadFixes", e);
			}
			netLogger.trace("Finished restarting LWI",
					CLASS, "prepareDownloadFixes");
			
		}
	}
	
	/**
	 * Get current network configuration
	 * @return true if no failures occurred
	 */
	public boolean processGetConfig() {
		// These fields are reset so nothing from an earlier call survives. privateGateway,
		// privateDnsList, domainName and the proxy fields are not reset; they keep their old
		// values unless overwritten below.
		privateAddrType = null;
		privateIpAddr = null;
		privateMask = null;
		privateDhcpServer = null;
		publicAddrType = null;
		publicIpAddr = null;
		publicMask = null;
		publicGateway = null;
		publicDnsList = null;
		publicDhcpServer = null;
		
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
		privatePluggedIn = netServicesLinux.isDevicePluggedIn(privateDeviceName);
		publicPluggedIn = netServicesLinux.isDevicePluggedIn(publicDeviceName);
		
		NetPlatformServicesLinux netPlatformServicesLinux = new NetPlatformServicesLinux();
		serialNumber = netPlatformServicesLinux.getSerialNumberForDisplay();
		
		// Obtain uuid from system file. Create if necessary
		uuid = SystemRepository.getCubeUUID();
		if (uuid == null) {
			uuid = SystemRepository.generateCubeUUID();
		}
		
		// Get odometer and current setup state from registration server
		NetRegistrationServer server = NetRegistrationServer.getServer();
		odometer = server.getOdometer();
		udpServerPort = server.getUdpPortNumber();
		setupState = server.getSetupState();
		
		// hostname
		hostName = NetHostnameFile.getHostname();
		
		// Quit if the private port is not plugged in
		if (!privatePluggedIn) {
			messageId = "BBP10050";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processGetConfig");
			return (false);
		}

		// read private address type from the corresponding interface config file
	    NetInterfaceConfigFile privateInterfaceConfFile = NetInterfaceConfigFile.openRead(privateDeviceName);
		if (privateInterfaceConfFile == null) {
			String fileName = NetInterfaceConfigFile.configFile(privateDeviceName);
			messageId = "BBP10006";
			messageArgs = new Object [] {fileName};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), 
					CLASS, "processGetConfig");
			return (false);			
		}

		// BOOTPROT is static
		boolean discoverPrivateRequired = false;
		if (privateInterfaceConfFile.getAddressType().equals("static")) {
			netLogger.trace("Private interface is configured as static",
					CLASS, "processGetConfig");

			// initialize the domain name from the config file
			domainName = NetHostnameFile.getDomain();
			
			privateAddrType = "static";
			privateIpAddr = privateInterfaceConfFile.getIpString();
			privateMask = privateInterfaceConfFile.getMaskIpString();
			
			// is the public port configured as static or dhcp (not checked when rediscovering the public)
			boolean haveStaticOrDhcpPublic = false;
			// In rediscovery the public file says "none", so this check is skipped and the private
			// gateway comes from the routes file.
			if (publicPluggedIn && !rediscoverPublic) {
				NetInterfaceConfigFile publicInterfaceConfFileCheck = NetInterfaceConfigFile.openRead(publicDeviceName);
				if (publicInterfaceConfFileCheck!=null 
						&& (publicInterfaceConfFileCheck.getAddressType().equals("static") 
								|| publicInterfaceConfFileCheck.getAddressType().equals("dhcp"))) {
					haveStaticOrDhcpPublic = true;
				}
			}
			
			// no private gateway when the public port is configured
			if (haveStaticOrDhcpPublic) {
				this.privateGateway = null;
			} else {
				NetRoutesFile routesFile = NetRoutesFile.openRead();
				if (routesFile != null) 
					privateGateway = routesFile.getGatewayIpString();
			}
			NetResolvConfFile resolvConfFile = NetResolvConfFile.openRead();
			if (resolvConfFile != null) 
				privateDnsList = resolvConfFile.getDnsListIpString();
			NetDhcpClientLogFile dhcpClientLog = NetDhcpClientLogFile.findDhcpServer(privateDeviceName);
			if (dhcpClientLog != null) 
				privateDhcpServer = dhcpClientLog.getDhcpServerIpString();
		}
		
		// BOOTPROT is dhcp
		else if (privateInterfaceConfFile.getAddressType().equals("dhcp")) {
			netLogger.trace("Private interface is configured as dhcp",
					CLASS, "processGetConfig");
			discoverPrivateRequired = true;
		}
		
		// BOOTPROT is dhcp+autoip
		else if (privateInterfaceConfFile.getAddressType().equals("dhcp+autoip")) {
			netLogger.trace("Private interface is configured as dhcp+autoip",
					CLASS, "processGetConfig");
			// found a DHCP server?
			NetAutoIpLogFile netAutoIpLogFile = NetAutoIpLogFile.openRead(privateDeviceName);
			// An autoip log in the DEFENDING state with a local address is taken to mean that no
			// DHCP server answered on the private network.
			if (netAutoIpLogFile != null && netAutoIpLogFile.getStatus().equals("DEFENDING") &&
					NetAddressUtilities.isIpAddressLocal(netAutoIpLogFile.getIpString())) {
				netLogger.trace("No DHCP server found on private network",
						CLASS, "processGetConfig");
				
				// See if we have a previous IP address
				if (clientIpAddr != null && !clientIpAddr.startsWith("169.254.") && clientMask != null) {
					privateIpAddr = netServicesLinux.findFreeIpAddress(privateDeviceName, clientIpAddr, clientMask, null);
				}
				if (privateIpAddr != null) {
					privateMask = clientMask;
				} else {
				
					// use the default address and mask
					privateIpAddr = "172.16.1.1";
					privateMask = "255.255.0.0";
					privateGateway = null;
					
					// test for the existance of a router on the private network and save the address if there is one
					InetAddress[] routers = discoverRouters(privateDeviceName, 5, DISC_FIRST);
					if (routers != null) {
						// discoverRouters returns null when nothing is found, so a non-null result
						// is assumed to hold at least one router.
						privateGateway = routers[0].getHostAddress();
						
						privateMask = "255.255.255.0";
						
						// test ip's to make sure default is okay
						privateIpAddr = netServicesLinux.findFreeIpAddress(privateDeviceName, privateGateway, privateMask, null);
					}
				}
				
				privateAddrType = "static";

				// default the domain name from the config file
				if (domainName == null)
					domainName = NetHostnameFile.getDomain();
								
				// Private address is static
			}
			
			// Private address is dhcp
			else {
				discoverPrivateRequired = true;
			}
		}
		
		// check the dhcp server log if needed
		if (discoverPrivateRequired) {
			discoverPrivate(null);
		}
		
		// Make sure there are no invalid characters in the domain name
		domainName = NetAddressUtilities.createValidDomainName(domainName);
		
		// BOOTPROT for public port
		if (publicPluggedIn) {
			netLogger.trace("Public adapter is plugged in",
					CLASS, "processGetConfig");
			
		    NetInterfaceConfigFile publicInterfaceConfFile = NetInterfaceConfigFile.openRead(publicDeviceName);
			if (publicInterfaceConfFile == null) {
				String fileName = NetInterfaceConfigFile.configFile(publicDeviceName);
				messageId = "BBP10006";
				messageArgs = new Object [] {fileName};
				netLogger.severe(new BBPMessage(messageId, null, messageArgs), 
						CLASS, "processGetConfig");
				return (false);			
			}

			// Public address is static
			if (publicInterfaceConfFile.getAddressType().equals("static")) {
				netLogger.trace("Public adapter is configured as static",
						CLASS, "processGetConfig");
				
				publicAddrType = "static";
				publicIpAddr = publicInterfaceConfFile.getIpString();
				publicMask = publicInterfaceConfFile.getMaskIpString();
				
				// If there is a gateway, check for a public dhcp server
				NetDhcpClientLogFile dhcpClientLog = NetDhcpClientLogFile.findDhcpServer(publicDeviceName);
				if (dhcpClientLog != null && dhcpClientLog.getGatewayIpString() != null) {
					publicDhcpServer = dhcpClientLog.getDhcpServerIpString();
				}
				
				NetRoutesFile routesFile = NetRoutesFile.openRead();
				if (routesFile != null) 
					publicGateway = routesFile.getGatewayIpString();
			}
			
			// Public address is dhcp, or the public is being rediscovered
			else if (publicInterfaceConfFile.getAddressType().equals("dhcp") ||
					 rediscoverPublic) 
			{

				netLogger.trace("Public adapter is configured as dhcp",
						CLASS, "processGetConfig");
				discoverPublic(null);
				
			}
			else if (publicInterfaceConfFile.getAddressType().equals("none")) {
				netLogger.trace("Public adapter is configured as none",
						CLASS, "processGetConfig");
			} else {
				// Quit since the address type is invalid
				String fileName = "/etc/sysconfig/network/ifcfg-" + publicDeviceName;
				messageId = "BBP10006";
				messageArgs = new Object [] {fileName};
				messageCause = "Address type: " + publicInterfaceConfFile.getAddressType();
				netLogger.severe( new BBPMessage(messageId, null, messageArgs),
			    		CLASS, "processGetConfig");
				netLogger.severe( new BBPMessage("BBP10835", null, messageCause),
			    		CLASS, "processGetConfig");
				return(false);
			}
		} 
		
		// quit if the public and private gateways are the same
		if (publicGateway != null && privateGateway != null) {
			if (publicGateway.equals(privateGateway)) {
				if (rediscoverPublic) {
					messageId = "BBP10024";
				} else {
					messageId = "BBP10023";
				}
				netLogger.severe( new BBPMessage(messageId, null),
			    		CLASS, "processGetConfig");
				return(false);
			}
		}
		// Get the proxy settings from the proxy file.
		netLogger.trace("Retrieving proxy settings",
				CLASS, "processGetConfig");
		
		NetProxyFile proxyFile = NetProxyFile.openRead();
		proxyEnabled = proxyFile.getProxyEnabled();
		if (proxyFile.getFtpProxy() != null)
			ftpProxy = proxyFile.getFtpProxy();
		if (proxyFile.getHttpProxy() != null)
			httpProxy = proxyFile.getHttpProxy();
		if (proxyFile.getHttpsProxy() != null)
			httpsProxy = proxyFile.getHttpsProxy();
		if (proxyFile.getProxyBypass() != null)
			proxyBypass = proxyFile.getProxyBypass();
		
		// Remove common DNS servers from private DNS list
		if (privateDnsList != null && publicDnsList != null) {
			String[] dnsArray = privateDnsList.split(",");
			privateDnsList = null;
			for (int i=0; i<dnsArray.length; i++) {
				if (!containsDnsEntry(publicDnsList, dnsArray[i])) {
					if (privateDnsList == null) privateDnsList = dnsArray[i];
					else                        privateDnsList = privateDnsList.concat("," + dnsArray[i]);
				}
			}
		}
		if (publicPluggedIn) deviceList = privateDeviceName + "," + publicDeviceName;
		else                 deviceList = privateDeviceName;
		
		// If we can VNC / SSH the cube, then update the SuSE firewall settings so that VNC / SSH
		// from the private network is allowed.
		if (allowVncSsh && setupState == 20) {
			netLogger.trace("Update SuSE firewall to all VNC / SSH on private network",
					CLASS, "processGetConfig");		
			NetFirewallSuSEfirewall2 suseFirewall2 = new NetFirewallSuSEfirewall2();
			suseFirewall2.allowRemoteAccess();
		}
		
		// See if the data passed in for this host must be overridden with data from the primary
		if (primaryIpAddr != null && setupState == 20 &&
            netServicesLinux.isIpAddressInUse(privateDeviceName, primaryIpAddr)) {
			netLogger.trace("Settings from the primary will be used", CLASS, "processGetConfig");

			if (primaryDomain != null) {
				domainName = primaryDomain;
			}			
			if (primaryMask != null) {
				privateMask = primaryMask;
				// find the free ip address closest to the primary IP
				String newPrivateIpAddr = netServicesLinux.findClosestFreeIpAddress(privateDeviceName, primaryIpAddr, primaryMask, primaryIpAddr);
				if (newPrivateIpAddr != null) {
					privateIpAddr = newPrivateIpAddr;
					netLogger.trace("New privateIpAddr = " + privateIpAddr, CLASS, "processGetConfig");
				}
			}
			if (primaryGateway != null) {
				privateGateway = primaryGateway;
			}
			if (primaryDnsList != null) {
				privateDnsList = primaryDnsList;
			}			
			if (primaryDhcpServer != null) {
				privateDhcpServer = primaryDhcpServer;
			}			
		}	
		 
		// If there is a loopback address in the DNS lists, remove it.
		if (privateDnsList != null && privateDnsList.contains("127.0.0.1")) {
			String[] dnsArray = privateDnsList.split(",");
			privateDnsList = null;
			for (String dnsString : dnsArray) {
				if (!dnsString.equals("127.0.0.1")) {
					if (privateDnsList == null) {
						privateDnsList = dnsString;
					} else {
						privateDnsList = privateDnsList + "," + dnsString;
					}
				}
			}
		}
		if (publicDnsList != null && publicDnsList.contains("127.0.0.1")) {
			String[] dnsArray = publicDnsList.split(",");
			publicDnsList = null;
			for (String dnsString : dnsArray) {
				if (!dnsString.equals("127.0.0.1")) {
					if (publicDnsList == null) {
						publicDnsList = dnsString;
					} else {
						publicDnsList = publicDnsList + "," + dnsString;
					}
				}
			}
		}
		
		return(true);
	} 

	// Look for a DHCP server on the private network and fill in the private settings
	// Failure of this function is not failure of the command since absense of a dhcp  server can be expected.
	public void discoverPrivate(String excludeIp) {
		
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
		
		NetDhcpClientLogFile dhcpClientLog = NetDhcpClientLogFile.findDhcpServer(privateDeviceName);
		if (dhcpClientLog != null) {
			// Yes there is a dhcp server on the ethernet segment
			domainName = dhcpClientLog.getDomainName();
			// An empty or missing domain from the DHCP lease falls back to the hostname file.
			if (domainName == null || domainName.equals(""))
				domainName = NetHostnameFile.getDomain();
			privateAddrType = "dhcp";
			privateIpAddr   = dhcpClientLog.getIpString();
			privateMask     = dhcpClientLog.getMaskIpString();
			privateGateway  = dhcpClientLog.getGatewayIpString();
			privateDhcpServer= dhcpClientLog.getDhcpServerIpString();
			privateDnsList  = dhcpClientLog.getDnsListIpString();
			
			String newIpAddr = netServicesLinux.findFreeIpAddress(privateDeviceName, privateIpAddr, privateMask, excludeIp);
			// If the leased address is already in use, the type becomes static and the free
			// address returned here is used instead.
			if (!newIpAddr.equals(privateIpAddr)) {
				privateAddrType = "static";
				privateIpAddr = newIpAddr;
			}
			
			// if dhcp server did not set a default gateway, scan for one
			// no need to set address type or mask
			if (privateGateway == null) {
				InetAddress[] routers = discoverRouters(privateDeviceName, 5, DISC_FIRST);
				if (routers != null) {
					privateGateway = routers[0].getHostAddress();
				}
			}
			
		} else {
			netLogger.trace("No DHCP server found on private network",
					CLASS, "discoverPrivate");
			
			// See if we have a previous IP address
			if (clientIpAddr != null && !clientIpAddr.startsWith("169.254.") && clientMask != null) {
				privateIpAddr = netServicesLinux.findFreeIpAddress(privateDeviceName, clientIpAddr, clientMask, excludeIp);
			}
			if (privateIpAddr != null) {
				privateMask = clientMask;
			} else {
			
				// use the default address and mask
				privateIpAddr = "172.16.1.1";
				privateMask = "255.255.0.0";
				privateGateway = null;
				
				// test for the existance of a router on the private network and save the address if there is one
				InetAddress[] routers = discoverRouters(privateDeviceName, 5, DISC_FIRST);
				if (routers != null) {
					privateGateway = routers[0].getHostAddress();
					
					privateMask = "255.255.255.0";
					
					// test ip's to make sure default is okay
					privateIpAddr = netServicesLinux.findFreeIpAddress(privateDeviceName, privateGateway, privateMask, null);
				}
			}
			
			privateAddrType = "static";

			// default the domain name from the config file
			if (domainName == null) domainName = NetHostnameFile.getDomain();
		}
	}
	
	// Look for a DHCP server on the public network and fill in the public settings
	// Failure of this function is not failure of the command since absense of a dhcp  server can be expected.
	public void discoverPublic(String excludeIp) {
		
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
		
		// check the dhcp server log
		NetDhcpClientLogFile dhcpClientLog = NetDhcpClientLogFile.findDhcpServer(publicDeviceName);
		if (dhcpClientLog != null) {
			// found one so set the public address to dhcp
			publicAddrType   = "dhcp";
			publicIpAddr     = dhcpClientLog.getIpString();
			publicMask       = dhcpClientLog.getMaskIpString();
			publicGateway    = dhcpClientLog.getGatewayIpString();
			publicDnsList    = dhcpClientLog.getDnsListIpString();
			publicDhcpServer = dhcpClientLog.getDhcpServerIpString();
			
			// no gateway from the dhcp server, so use a free static address
			if (publicGateway == null) {
				publicDhcpServer = null;
				publicAddrType = "static";
				publicIpAddr = netServicesLinux.findFreeIpAddress(publicDeviceName, publicIpAddr, publicMask, excludeIp);
			}
			
		} else {
			netLogger.trace("No DHCP server found on the public network",
					CLASS, "discoverPublic");
			
			// No dhcp server, so set the address type to static
			publicAddrType = "static";
			// test for the existance of a router on the public network and save the address if there is one
			InetAddress[] routers = discoverRouters(publicDeviceName, 5, DISC_FIRST);
			if (routers != null) {
				publicGateway = routers[0].getHostAddress();
				
				publicMask = "255.255.255.0";
				
				// test ip's to make sure default is okay
				publicIpAddr = netServicesLinux.findFreeIpAddress(publicDeviceName, publicGateway, publicMask, excludeIp);
			}
		}
	}

	/**
	 * Rediscover the public network
	 * 
	 * @return true if the rediscover completes successfully, false otherwise
	 */
	public boolean processRediscoverPublic() {
		// determine if the public port is plugged in
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();		
		publicPluggedIn = netServicesLinux.isDevicePluggedIn(publicDeviceName);
		
		// Quit if the public port is not plugged in
		if (!publicPluggedIn) {
			messageId = "BBP10051";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processRediscoverPublic");
			return (false);
		}
		
		// Quit if the public address type is not currently none
	    NetInterfaceConfigFile publicInterfaceConfFile = NetInterfaceConfigFile.openRead(publicDeviceName);
		if (publicInterfaceConfFile == null) {
			String fileName = NetInterfaceConfigFile.configFile(publicDeviceName);
			messageId = "BBP10006";
			messageArgs = new Object [] {fileName};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), 
					CLASS, "processRediscoverPublic");
			return (false);			
		}    		
		if (!publicInterfaceConfFile.getAddressType().equals("none")) {
			messageId = "BBP10075";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processRediscoverPublic");
			return (false);
		}
		
		rediscoverPublic = true;		
		boolean status = processGetConfig();
		rediscoverPublic = false;
		// The hostname is replaced with the appliance-specific form after the config has been
		// read.
		hostName = new NetAppSpecificHostName(hostName).getName();
		
		return(status);
		
	}

	/**
	 * Checks that the gateway for the active network is in the host's subnet and answers ARP. A
	 * dhcp public or noTest skips the check. The public network is used when it is plugged in and
	 * has a type, otherwise the private network.
	 */
	public boolean processTestGatewayIp() {
		// do not actually test when noTest is set
		if (noTest) return(true);

		// determine if the ports are plugged in
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();		
		privatePluggedIn = netServicesLinux.isDevicePluggedIn(privateDeviceName);
		publicPluggedIn = netServicesLinux.isDevicePluggedIn(publicDeviceName);
			
		if (!privatePluggedIn) {
			messageId = "BBP10050";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestGatewayIp");
			return (false);
		}
		
		// Do not go any farther here if using a dynamic address
		// type on the public network
	    String routerIp = null;
	    String hostIp = null;
		String hostMask = null;
	    String hostDeviceName = null;
		if (publicPluggedIn && publicAddrType != null) {
		    if (publicAddrType.equals("dhcp")) {
		    	return (true);
		    }
		    routerIp = publicGateway;
		    hostDeviceName = publicDeviceName;
		} else {
		    routerIp = privateGateway;
		    hostDeviceName = privateDeviceName;
		}
		
		if (routerIp == null) {
			messageId = "BBP10003";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestGatewayIp");
			return (false);
		}

		if (publicPluggedIn && publicIpAddr != null) {
			// public gateway ip addr requires public ip
			if (!NetAddressUtilities.isIpAddressInSameSubnet(routerIp, publicIpAddr, publicMask)) {
				messageId = "BBP10057";
				messageArgs = new Object [] { routerIp, publicIpAddr };
				netLogger.severe(new BBPMessage(messageId, null, messageArgs),
						CLASS, "processTestGatewayIp");
				return (false);
			}
			// When isIpAddressLocal is false for the host address, that address is added to the
			// device for the ARP test and removed again afterwards.
			if (!NetAddressUtilities.isIpAddressLocal(publicIpAddr)) {
				hostIp = publicIpAddr;
				hostMask = publicMask;
			}

		} else {
			// If the public port is not plugged, then the private
			// ip address is required to be in the same subnet
			if (!NetAddressUtilities.isIpAddressInSameSubnet(routerIp, privateIpAddr, privateMask)) {
				messageId = "BBP10056";
				messageArgs = new Object [] { routerIp, privateIpAddr };
				netLogger.severe(new BBPMessage(messageId, null, messageArgs),
						CLASS, "processTestGatewayIp");
				return (false);
			}
			if (!NetAddressUtilities.isIpAddressLocal(privateIpAddr)) {
				hostIp = privateIpAddr;
				hostMask = privateMask;
			}
		}

		// add the ip address to the device and then remove it later
		if (hostIp != null && hostMask != null) {
			netLogger.trace("Adding the temporary IP address: " + hostIp,
					CLASS, "processTestGatewayIp");
			// The temporary address is removed below on both outcomes of the ARP test.
			netServicesLinux.dynamicAddIpAddress(hostDeviceName, hostIp, hostMask, 1);
		}
		
		// make sure the ip address given for the gateway is valid on the network		
		netLogger.trace("ARPing for specified gateway IP address: " + routerIp,
				CLASS, "processTestGatewayIp");
		// A missing gateway sets messageId but does not return yet, so the temporary address is
		// still removed first.
		if (!netServicesLinux.isIpAddressInUse(hostDeviceName, routerIp)) {
			if (publicPluggedIn) {
				messageId = "BBP10053";
			} else {
				messageId = "BBP10052";
			}
			messageArgs = new Object [] { routerIp };
			netLogger.severe(new BBPMessage(messageId, null, messageArgs),
					CLASS, "processTestGatewayIp");
		}
		
		// remove the temporary ip address from the device
		if (hostIp != null && hostMask != null) {
			netLogger.trace("Removing the temporary IP address: " + hostIp,
					CLASS, "processTestGatewayIp");
			netServicesLinux.dynamicRemoveIpAddress(hostDeviceName, hostIp, hostMask, 1);
		}
		
		// The result depends on messageId, so it must be null on entry. Only the ARP failure above
		// sets it without returning.
		if (messageId != null) return(false);
		
		return(true);
	}

	// Test the configuration of the private port with the new settings
	public boolean processTestPrivateIp() {
		
	    NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();
	    
	    privatePluggedIn = netServicesLinux.isDevicePluggedIn(privateDeviceName);
	    
		if (privateIpAddr == null) {
			messageId = "BBP10003";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestPrivateIp");
			return (false);
		} else if (!NetAddressUtilities.isIpAddressValidStatic(privateIpAddr,privateMask)) {
			messageId = "BBP10007";
			messageArgs = new Object[] {privateIpAddr};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs),
					CLASS, "processTestPrivateIp");
			return (false);
		}
		
		// do not actually test the port when noTest is set
		if (noTest) return(true);
		
		if (!privatePluggedIn) {
			messageId = "BBP10050";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestPrivateIp");
			return (false);
		}
		
		// make sure the ip address given is not used by another device
		netLogger.trace("ARPing for the specified IP address: " + privateIpAddr,
				CLASS, "processTestPrivateIp");
		// An answer to ARP means another device already holds the requested address.
		if (netServicesLinux.isIpAddressInUse(privateDeviceName, privateIpAddr)) {
			messageId = "BBP10054";
			messageArgs = new Object [] { privateIpAddr };
			netLogger.severe(new BBPMessage(messageId, null, messageArgs),
					CLASS, "processTestPrivateIp");
			return (false);
		}
		
		return(true);
	}
	
	public boolean processTestPublicIp() {
		// determine if the public port is plugged in
		NetUtilitiesLinux netServicesLinux = new NetUtilitiesLinux();		
		publicPluggedIn = netServicesLinux.isDevicePluggedIn(publicDeviceName);
			
		// Do not go any farther if using a dynamic address
		// type on the public network
	    if (publicAddrType != null && publicAddrType.equals("dhcp")) {
	    	return (true);
	    }
		
		if (publicIpAddr == null) {
			messageId = "BBP10003";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestPublicIp");
			return (false);
		} else if (!NetAddressUtilities.isIpAddressValidStatic(publicIpAddr,publicMask)) {
			messageId = "BBP10007";
			messageArgs = new Object[] {publicIpAddr};
			netLogger.severe(new BBPMessage(messageId, null, messageArgs),
					CLASS, "processTestPublicIp");
			return (false);
		}
		
		if (privateIpAddr != null && privateMask != null) {
			// Do not allow the private and public ip addresses
			// to be on the same subnet.
			if (NetAddressUtilities.isIpAddressInSameSubnet(publicIpAddr,privateIpAddr,privateMask)) {
				messageId = "BBP10022";
				messageArgs = new Object[] {publicIpAddr, privateIpAddr};
				netLogger.severe(new BBPMessage(messageId, null, messageArgs),
						CLASS, "processTestPublicIp");
				return (false);
			}
		}

		// do not actually test the public port when noTest is set
		if (noTest) return(true);

		if (!publicPluggedIn) {
			messageId = "BBP10051";
			netLogger.severe(new BBPMessage(messageId, null),
					CLASS, "processTestPublicIp");
			return (false);
		}
		
		// make sure the ip address given for the public is not used
		// by another device.		
		netLogger.trace("ARPing for the specified IP address: " + publicIpAddr,
				CLASS, "processTestPublicIp");
		if (netServicesLinux.isIpAddressInUse(publicDeviceName, publicIpAddr)) {
			messageId = "BBP10055";
			messageArgs = new Object[] { publicIpAddr };
			netLogger.severe(new BBPMessage(messageId, null, messageArgs),
					CLASS, "processTestPublicIp");
			return (false);
		}
		
		return (true);
	}
	
	/**
	 * Reset the network configuration back to its original values.
	 * It is called when some action has failed and the cube
	 * configuration must be put back to the way it was prior
	 * to NetConfig starting.
	 * 
	 * @return true
	 */
	public boolean resetNetworkConfiguration() {
		
		netLogger.trace("Reset the network back to the original defaults",
				CLASS, "resetNetworkConfiguration");
	    String installDir = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
	    CommandRunner cr = null;  
	    ArrayList<String> outputList;
	    String cmdStr = null;
	    try {
			cr = new CommandRunner(netLogger);
			cmdStr = installDir + "/lib/net/" + "restoreNetworkDefaults nosaf";
			cr.runCommand(cmdStr);
			outputList = cr.getOutputList();
			for (String outputString : outputList) {
				// A leading or embedded "[1A..done" fragment is cut out of each output line before
				// logging; only the first embedded one is removed.
				if (outputString.startsWith("[1A..done")) {
					outputString = outputString.substring("[1A..done".length());
				}
				if (outputString.contains("[1A..done")) {
					outputString = outputString.substring(0, outputString.indexOf("[1A..done")) +
					               outputString.substring(outputString.indexOf("[1A..done") + "[1A..done".length());
				}
				netLogger.info( new BBPMessage("BBP10838",
						null, outputString), CLASS, "resetNetworkConfiguration");
			}								
			outputList = cr.getErrorList();
			for (String errorString : outputList) {
				// Error lines that are exactly "[1Awaiting" are not logged.
				if (errorString.equals("[1Awaiting")) continue;
				netLogger.info( new BBPMessage("BBP10839",
						null, errorString), CLASS, "resetNetworkConfiguration");
			}								
		} catch (Exception e) {
			netLogger.severe( new BBPMessage("BBP10002",
					null), CLASS, "resetNetworkConfiguration", e);
		}

		return(true);
	}

	private native InetAddress[] discoverRoutersImpl(String deviceName, int routerTest, int optionCode) throws IOException;
	
	/**
	 * Get current routers that exist on the network
	 * In the event of failure, a null array is returned.
	 * 
	 * @return an array of IP Addresses for discovered routers, or null if none found
	 */
	InetAddress[] discoverRouters(String deviceName, int routerTest, int optionCode) {
		InetAddress[] routers = null;

		try {
			routers = discoverRoutersImpl(deviceName, routerTest, optionCode);
		} catch (IOException e) {
			netLogger.severe( new BBPMessage("BBP10002",
					null), CLASS, "discoverRouters", e);
			netLogger.severe( new BBPMessage("BBP10835", null, e.getMessage()),
					CLASS, "discoverRouters");
		}
		
		return(routers);
	}	
}
