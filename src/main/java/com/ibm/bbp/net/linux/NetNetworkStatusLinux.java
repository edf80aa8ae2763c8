package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetNetworkStatusCommon;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetNetworkStatusServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * NetNetworkStatusLinux contains the network status for this machine. It is the
 * Linux specific implementation.
 */
public class NetNetworkStatusLinux extends NetNetworkStatusServer {

	private final static String CLASS = NetNetworkStatusLinux.class.getName();

	public NetNetworkStatusLinux() {
		final BBPLogger netLogger = BBPLoggerFactory
				.getLogger("com.ibm.bbp.net");
		netLogger.traceFinest("Get network status", CLASS, "ctor");

		// Save the time as a start. We'll use it a bit for determining status
		long currentTime = System.currentTimeMillis();

		// The DHCP, VPN and Internet checks all take the single currentTime captured above, so
		// their interval tests use the same instant.
		getInterfaceStatus(netLogger);
		getFirewallStatus(netLogger);
		getGatewayStatus(netLogger);
		getDNSStatus(netLogger);
		getDHCPStatus(netLogger, currentTime);
		getVPNStatus(netLogger, currentTime);
		getInternetStatus(netLogger, currentTime);

		// NTP is run as a service and it can be down for whatever reason. We'll
		// collect status to find out if it was configured
		// or if it was run manually.
		getNTPStatus(netLogger);
		netLogger.trace("getNTPStatus", CLASS,
				"ctor");
	}

	private void getDNSStatus(BBPLogger netLogger) {
		netLogger.traceFinest("Get DNS status", CLASS, "getDNSStatus");

		// Get the DNS list
		String dnsList = NetResolvConfFile.openRead().getDnsListIpString();
		// With no DNS list, no servers are added.
		if (dnsList == null)
			return; // NOSONAR
		String[] dnslist = dnsList.split(",");
		if (dnslist.length == 0)
			return; // NOSONAR

		// Some functions we'll use for checking DNS status
		NetUtilitiesLinux utils = new NetUtilitiesLinux();
		for (int i = 0; i < dnslist.length; i++) {
			boolean valid = utils.isValidDnsAddress(dnslist[i]);

			// The status won't appear unless the trace is configured
			String message = "DNS server " + dnslist[i] + " status: "
					+ (valid ? "OK" : "Error");
			netLogger.traceFiner(message, CLASS, "getDNSStatus");
			// Every listed server is added, valid or not, so callers also see failing entries.
			addDNSServer(new NetNetworkStatusCommon.DNSServer(dnslist[i], valid));
		}
	}

	private void getGatewayStatus(BBPLogger netLogger) {
		netLogger.traceFinest("Get Gateway status", CLASS, "getGatewayStatus");

		// Search the routing table for the first default route.
		String gateway = null;
		String gatewayIface = null;
		NetRouteLinux nrl = new NetRouteLinux();
		if (nrl.processList()) {
			// Only the first default route counts. Its network type picks the interface: PRIVATE
			// maps to the private interface name, and any other type maps to the public one.
			for (NetRouteData route : nrl.getRouteList()) {
				if (route.isDefaultRoute()) {
					gateway = route.getGateway(); // get the gateway
					// Determine the gateway interface from the
					// gateway type
					NetConstants.Network gtype = route.getNetwork();
					NetPlatformServicesLinux nps = new NetPlatformServicesLinux();
					if (gtype.equals(NetConstants.Network.PRIVATE))
						gatewayIface = nps.getPrivateInterfaceName();
					else
						gatewayIface = nps.getPublicInterfaceName();
					break; // NOSONAR
				}
			}
		} else {
			// When the routing table cannot be read, no gateway is set at all.
			netLogger.warning("BBP10821", CLASS,
					"getGatewayStatus");
			return;
		}

		// If gateway isn't defined, log this and return
		if (gateway == null) {
			netLogger.warning("BBP10819", CLASS,
					"getGatewayStatus");
			return;
		}

		// We need the interface name
		if (gatewayIface == null) {
			netLogger.warning("BBP10819", CLASS,
					"getGatewayStatus");
			return;
		}

		// If we got this far we're ok
		NetUtilitiesLinux netUtils = new NetUtilitiesLinux();
		// The gateway is OK only if its address is in use as seen from the chosen interface.
		boolean valid = netUtils.isIpAddressInUse(gatewayIface, gateway);
		String message = "Gateway " + gateway + " status: "
				+ (valid ? "OK" : "Error");
		netLogger.traceFiner(message, CLASS, "getGatewayStatus");
		setGateway(new NetNetworkStatusCommon.Gateway(gateway, valid));
	}

	private void getInterfaceStatus(BBPLogger netLogger) {
		netLogger.traceFinest("Get interface status", CLASS,
				"getInterfaceStatus");
		try {
			String cmd = "/sbin/ip -o link show";
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			cmdRunner.runCommand(cmd);
			NetPlatformServicesLinux nps = new NetPlatformServicesLinux();

			// Example output line:
			//
			// 2: eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500 qdisc pfifo_fast qlen 1000
			// link/ether 02:00:00:00:00:01 brd ff:ff:ff:ff:ff:ff
			//
			// or
			//
			// 1: lo: <LOOPBACK,UP,LOWER_UP> mtu 16436 qdisc noqueue
			// link/loopback 00:00:00:00:00:00 brd 00:00:00:00:00:00
			for (String line : cmdRunner.getOutputList()) {
				netLogger.traceFiner(line, CLASS, "getInterfaceStatus");

				// split the string into three parts
				String[] words = line.split(":", 3);
				
				// A line with fewer than two colons throws here. The catch below then stops the
				// whole scan, so no later interface is added.
				String device = words[1].trim();
				
				// Filter out unwanted devices
				if (device.equals("lo"))
					continue;

				// match to public or private
				NetConstants.Network type = null;
				if (device.equals(nps.getPrivateInterfaceName()))
					type = NetConstants.Network.PRIVATE;
				else if (device.equals(nps.getPublicInterfaceName()))
					type = NetConstants.Network.PUBLIC;
				else
					// if not public or private get the next one
					continue;

				// Check the flags in the rest of the line
				words = words[2].split(">", 2); 
				
				NetNetworkStatusCommon.Interface.Status status = NetNetworkStatusCommon.Interface.Status.DOWN;
				// contains("UP") also matches LOWER_UP. An UP interface whose config file has
				// address type "none" is reported UNCONFIGURED. Without a config file, the flag
				// alone decides.
				if (words[0].contains("UP") && !words[0].contains("NO-CARRIER")) {
					status = NetNetworkStatusCommon.Interface.Status.UP;
					// Just because the interface is up doesn't mean it's ready to use yet.
					NetInterfaceConfigFile netInterfaceHandle = NetInterfaceConfigFile
							.openRead(device);
					if (netInterfaceHandle != null) // We should really have a
													// config file
						if (netInterfaceHandle.getAddressType().equals("none"))
							status = NetNetworkStatusCommon.Interface.Status.UNCONFIGURED;
				}
				else {
					// check if it's down because it's unconfigured
					NetInterfaceConfigFile netInterfaceHandle = NetInterfaceConfigFile
							.openRead(device);
					// A down interface is UNCONFIGURED when its address type is "none" and
					// UNPLUGGED when the carrier is missing. It stays DOWN otherwise, or when
					// there is no config file.
					if (netInterfaceHandle != null) { // We should really have a
														// config file
						if (netInterfaceHandle.getAddressType().equals("none"))
							status = NetNetworkStatusCommon.Interface.Status.UNCONFIGURED;
						else if (words[0].contains("NO-CARRIER"))
							status = NetNetworkStatusCommon.Interface.Status.UNPLUGGED; // assume it's down due
														// to lack of a carrier
													
					}
				}

				// Create the interface
				NetNetworkStatusCommon.Interface iface = new NetNetworkStatusCommon.Interface(device, status, type);
				netLogger.traceFiner("Interface " + device + ": " + status, CLASS, "getInterfaceStatus");
		        NetworkInterface nwif = NetworkInterface.getByName(device);
		        // An interface unknown to NetworkInterface is still added, just with no addresses.
		        if (nwif != null) {
					// see if the interface has an ip address. Some interfaces may not have an IP
					Enumeration<InetAddress> addrs = nwif.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						// only IPv4 addresses are recorded
						if (addr instanceof Inet4Address ) 
							iface.addAddress(addr.getHostAddress());
						}
		        }
				addInterface(iface);
			}
		} catch (Exception e) {
			netLogger.warning("BBP10002", CLASS,
					"getInterfaceStatus", e);
		}
	}

	private void getFirewallStatus(BBPLogger netLogger) {

		netLogger.traceFinest("Get firewall status", CLASS, "getFirewallStatus");

		// Instantiate the firewall for this platform
		NetFirewallServices firewall = NetFirewallServices.getPlatform();

		// Each flag is only ever set to true here. A false answer leaves the existing value
		// untouched.
		if (firewall.isFirewallConfigured())
			setFirewallConfigured(true);
		if (firewall.isFirewallActive())
			setFirewallActive(true);
	}

	private void getDHCPStatus(BBPLogger netLogger, long currentTime) {
		netLogger.traceFinest("Get DHCP server status", CLASS, "getDHCPStatus");

		NetNetworkStatusCommon.DHCPServer.Status status = NetNetworkStatusCommon.DHCPServer.Status.DOWN;
		
		// Check whether we're not configured and then only search for configuration every 10 min.
		// otherwise run a command to check status
		
		// see if we have an old status to deal with
		long elapsed = currentTime - lastDHCPCheck; 
		netLogger.traceFiner("currentTime" + currentTime + " lastDHCPCheck" 
				+ lastDHCPCheck, CLASS, "getDHCPStatus");
		// While the last result was UNCONFIGURED, the config is re-read only after
		// NET_UNCONFIGURED_CHECK_INTERVAL has passed since lastDHCPCheck. Any other previous
		// status is re-checked on every call. Each re-check updates both dhcpStatus and
		// lastDHCPCheck.
		if ( dhcpStatus.equals(NetNetworkStatusCommon.DHCPServer.Status.UNCONFIGURED) ) { 
			if (  elapsed < NetConstants.NET_UNCONFIGURED_CHECK_INTERVAL ) {
				status = dhcpStatus;
			} else {
				status = getDHCPStatus(netLogger);
				netLogger.traceFiner("NET_UNCONFIGURED_CHECK_INTERVAL" 
						+ NetConstants.NET_UNCONFIGURED_CHECK_INTERVAL
						+ " status" + status.toString(), CLASS, 
						"getDHCPStatus");
				dhcpStatus = status;
				lastDHCPCheck = currentTime;
			}
		} else {
			status = getDHCPStatus(netLogger);
			netLogger.traceFiner("NET_UNCONFIGURED_CHECK_INTERVAL" 
					+ NetConstants.NET_UNCONFIGURED_CHECK_INTERVAL
					+ " status" + status.toString(), CLASS, 
					"getDHCPStatus");
			dhcpStatus = status;
			lastDHCPCheck = currentTime;
		}
		setDHCPServer(new NetNetworkStatusCommon.DHCPServer(status));
	}

	/**
	 * getDHCPStatus returns the DHCP server status as a one-time lookup,
	 * based on the DHCP configuration file.
	 *   
	 * This function will return the status of UNCONFIGURED if the DHCP server has 
	 * never been configured for this host.
	 * 
	 * @param netLogger for tracing
	 * @return Status status of the DHCP server.
	 */
	public static NetNetworkStatusCommon.DHCPServer.Status getDHCPStatus(BBPLogger netLogger) {
		NetNetworkStatusCommon.DHCPServer.Status dhcpStatus = NetNetworkStatusCommon.DHCPServer.Status.DOWN;
		CommandRunner command = new CommandRunner(netLogger);
		try {
			NetDHCPConfigFile dhcpConfig = new NetDHCPConfigFile();
			// Active takes precedence over configured. An IOException or interrupt anywhere below
			// leaves the result DOWN.
			if (dhcpConfig.isActive()) {
				// Running as the server
				dhcpStatus = NetNetworkStatusCommon.DHCPServer.Status.UP;
				netLogger.traceFiner("DHCP is active", CLASS, "getDHCPStatus");
			} else if (dhcpConfig.isConfigured()) { // else if we have a config
													// file...
				// Check to see that it's configured correctly
				if (dhcpConfig.isEnabled()) {
					// Enabled but not active, check the dhcpd service
					dhcpStatus = NetNetworkStatusCommon.DHCPServer.Status.DOWN;
					String dhcpdScript = OSUtils
							.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR)
							+ "/dhcpd status";
					// The dhcpd status return code is only logged. The result stays DOWN whatever
					// it is.
					int rc = command.runCommand(dhcpdScript);
					netLogger.warning(new BBPMessage("BBP10822", null, rc),
							CLASS, "getDHCPStatus");
				} else {
					// The DHCP config file is there but DHCP isn't enabled
					netLogger.traceFiner(
							"DHCP is configured but not enabled", CLASS,
							"getDHCPStatus");
				}
			} else { // We don't have any configuration for the DHCP server yet
				dhcpStatus = NetNetworkStatusCommon.DHCPServer.Status.UNCONFIGURED;
				netLogger.traceFiner("DHCP is not configured", CLASS,
						"getDHCPStatus");
			}
		} catch (IOException e) {
			netLogger.warning("BBP10002", CLASS,
					"getDHCPStatus", e);
		} catch (InterruptedException e) {
			netLogger.warning("BBP10002", CLASS,
					"getDHCPStatus", e);
		}
		return dhcpStatus;
	}

	private void getVPNStatus(BBPLogger netLogger, long currentTime) {
		netLogger.traceFinest("Get VPN server status", CLASS, "getVPNStatus");

		NetVpnData.Status status = NetVpnData.Status.UNKNOWN;

		// Check whether we're not configured and then only search for
		// configuration every 10 min.
		// otherwise run a command to check status

		// see if we have an old status to deal with
		long elapsed = currentTime - lastVPNCheck;
		// This uses the same throttling as DHCP: an UNCONFIGURED VPN is re-examined only after
		// NET_UNCONFIGURED_CHECK_INTERVAL. A null VPN list means no VPN is configured.
		if (vpnStatus == NetVpnData.Status.UNCONFIGURED) {
			if (elapsed < NetConstants.NET_UNCONFIGURED_CHECK_INTERVAL)
				status = vpnStatus;
			else {
				NetVpnLinux vpn = new NetVpnLinux();
				if (vpn.processGetVpnList() != null) {
					status = vpn.processGetVpnServerStatus();
				} else {
					status = NetVpnData.Status.UNCONFIGURED;
				}
				vpnStatus = status;
				lastVPNCheck = currentTime;
			}
		} else {
			// Even if we were running in the last check we want to check
			// again whether the VPN server is configured
			NetVpnLinux vpn = new NetVpnLinux();
			if (vpn.processGetVpnList() != null) {
				status = vpn.processGetVpnServerStatus();
			} else
				status = NetVpnData.Status.UNCONFIGURED;
			vpnStatus = status;
			lastVPNCheck = currentTime;
		}
		setVpnServer(new NetNetworkStatusCommon.VPNServer(status));
	}

	private void getNTPStatus(BBPLogger netLogger) {
		netLogger.traceFinest("Get NTP server status", CLASS, "getNTPStatus");

		NetNetworkStatusCommon.NTPServer.Status status = findNTPStatus(netLogger);
		setNTPServer(new NetNetworkStatusCommon.NTPServer(status));
	}
	
	/**
	 * findNTPStatus returns the NTP server status as a one-time lookup.
	 * It runs the ntp status script and, if NTP isn't running, checks
	 * whether it is configured.
	 * 
	 * @param netLogger for tracing
	 * @return Status status of the NTP server
	 */
	public static NetNetworkStatusCommon.NTPServer.Status findNTPStatus(BBPLogger netLogger)  {
		NetNetworkStatusCommon.NTPServer.Status ntpStatus = NetNetworkStatusCommon.NTPServer.Status.DOWN;
		CommandRunner command = new CommandRunner(netLogger);
		netLogger.trace("getNTPStatus", CLASS, "getNTPStatus");
		try {
			String ntpdScript = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR)
					+ "/ntp status";
			int rc = command.runCommand(ntpdScript);
			// A zero return from the ntp status script is the only way to get UP.
			if (rc == 0) // is it running?
				ntpStatus = NetNetworkStatusCommon.NTPServer.Status.UP;
			else {
				// Check to see if NTP was configured
				// and only complain if it is configured but not
				// running.
				String cmd = "/sbin/chkconfig ntp";
				command.runCommand(cmd);
				String status = command.getOutput();
				if (status != null) {
					netLogger.traceFiner(status, CLASS, "getNTPStatus");
					// chkconfig output containing "off" means NTP is not set to start, so it is
					// reported as UNCONFIGURED. Otherwise NTP should be running: a warning with
					// the ntp script's return code is logged and the result stays DOWN.
					if (status.contains("off")) {
						ntpStatus = NetNetworkStatusCommon.NTPServer.Status.UNCONFIGURED;
					} else {
						netLogger.warning(new BBPMessage("BBP10841", null, rc), CLASS,
								"getNTPStatus");
					}

				}
				ArrayList<String> errors = command.getErrorList();
				if (!errors.isEmpty()) {
					netLogger.warning(new BBPMessage("BBP10816", null, cmd),
							CLASS, "getNTPStatus");
					for (String msg : errors) {
						netLogger.warning(msg, CLASS, "getNTPStatus");
					}
				}

			}
		} catch (IOException e) {
			netLogger.warning("BBP10002", CLASS,
					"getNTPStatus", e);
		} catch (InterruptedException e) {
			netLogger.warning("BBP10002", CLASS,
					"getNTPStatus", e);
		}
		return ntpStatus;
	}
	
	/**
	 * maskAddress takes two addresses and masks them together with a logical AND
	 * to determine if the two addresses are in the same subnet given a mask.
	 * Addresses of different types are returned unchanged.
	 * 
	 * @param addr the address to mask
	 * @param mask the subnet mask
	 * @return InetAddress of the combined address
	 */
	static InetAddress maskAddress(InetAddress addr, InetAddress mask) {
		// Only addresses of the same type can be masked
		if (!addr.getClass().equals(mask.getClass()))
			return addr;
		// Convert the address to bytes - it's legal to do this to an IPv6 Inetaddress as well
        byte addrBytes[] = addr.getAddress();
        byte maskBytes[] = mask.getAddress();
        // Bitwise compare network prefix with subnet mask
        for (int i = 0; i < addrBytes.length; i++)
        	addrBytes[i] &= maskBytes[i];
        try {
			// The classes matched above, so both arrays have the same length and getByAddress
			// receives a 4- or 16-byte address.
			return InetAddress.getByAddress(addrBytes);
		} catch (IOException e) {
			// illegal address, return the original
			return addr; 
		}
	}

}
