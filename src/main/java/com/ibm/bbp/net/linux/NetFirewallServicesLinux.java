package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetListeningPort;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.util.Set;

/**
 * NetFirewallServicesLinux is an abstract class to provide common methods for various firewall implementations
 * for Linux.
 *
 */
public abstract class NetFirewallServicesLinux extends NetFirewallServices
{
	private static final String CLASS = NetFirewallServicesLinux.class.getName();

	private static BBPLogger  netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/**
	 * Determines if exceptions are to be added to the firewall. In other words it returns if the
	 * firewall has been configured or not. This is used to decide whether we should always add
	 * firewall entries to the firewall when a service is added, or only do so when the firewall
	 * is configured.
	 * It is always True here.
	 */
	@Override
	public boolean isFirewallConfigured() {
		return true;
	}

	/**
	 * Get a list of ports that are listening, but are not known to be in the firewall.
	 * This list will be used when reviewing the TCP/UDP ports available to the public interface.
	 * This information is in listenPortList.
	 */
	@Override
	public boolean processGetListeningPorts() {
		String netstatOutput[] = null;
		CommandRunner runner;
		String command;
		// The list is rebuilt on each call. After a failure it may still hold entries added before
		// the error.
		listenPortList.clear();
		String errorList = null;
		String progN = "";
		
		String protocol = null;
		NetConstants.Protocol protNetC;
		
		try {
			NetInterfaceServer netInt = NetInterfaceServer.getPlatform();
			netInt.processList();
			Set<NetInterfaceData> tempStaticIntList = netInt.getInterfaceList();
			
			// Refreshes firewallList, which the matching below relies on.
			processList();		// make sure we have uptodate information on our list of ports in the firewall

			command = "/bin/netstat -ltunp";
			runner = new CommandRunner(netLogger);
			// The return code is not checked. Anything on stderr is collected after the loop and
			// fails the call.
			runner.runCommand(command);

			int localPort = -1;
			for (String outputRecord: runner.getOutputList()) {
				// Header lines and anything else not starting with tcp or udp are skipped.
				if (outputRecord.startsWith("tcp")) {
					protocol = "tcp";
					protNetC = NetConstants.Protocol.TCP;
				} else if (outputRecord.startsWith("udp")) {
					protocol = "udp";
					protNetC = NetConstants.Protocol.UDP;
				} else {
					continue;
				}
				
				netstatOutput = outputRecord.split("\\s+");
				String localAddress = netstatOutput[3].substring(0, netstatOutput[3].lastIndexOf(':'));
				String portNumber = netstatOutput[3].substring(netstatOutput[3].lastIndexOf(':') + 1); // get the local port number
				localPort = Integer.parseInt(portNumber);
				
				// get the program name from the "PID/Program name" column
				String[] programField;
				// UDP lines have no State column, so PID/Program is column 5 instead of 6. An
				// entry of "-" splits to one part, leaving progN as "-".
				if(protocol.equals("tcp"))
				{
					programField = netstatOutput[6].split("/");
				} else {
					programField = netstatOutput[5].split("/");
				}
				progN = "-";
				if (programField.length > 1)
				{
					progN = programField[1];
				}

				// based on local address, we break into three sets: loopback, callable and mistake
				// if address is for a callable address (like an interface or all clients), we make moves to verify it is in the firewall, otherwise we do not touch it
				// if address is loopback, we don't care about it (unreachable by an external entity)
				// possible address values:
				//	0.0.0.0 (all clients)
				//	127.0.0.1 (loopback address)
				//	<callable address> (any address that is active on an interface)
				//	<mistake> (any address that is not active on an interface)

				// if the address is the loopback address, we don't care about it, so skip it
				if (localAddress.equals("127.0.0.1") || localAddress.equals("::1")) {					
					continue;
					
				} else if (localAddress.equals("0.0.0.0")) {
					// wildcard means good
					// nothing to do yet, because this system should have all ports in the firewall and if it does not, we will catch that later
					
				} else {
					// we have a callable IP address
					// if the address is for a private interface, we don't care about it...it is not externally callable...skip it
					boolean foundCall = false;
					// Only addresses of non-public interfaces are skipped. Public interface
					// addresses and addresses on no interface still go through the firewall check.
					for (NetInterfaceData intEntry : tempStaticIntList) { 
						if (intEntry.getNetwork() != NetConstants.Network.PUBLIC) {
							if (localAddress.equals(intEntry.getIpAddress())) {
								foundCall = true;
								break;
							}
						}
					}
					if (foundCall)
						continue;	// only private interface address will skip check against our list of assignments

					// any other address has to be verified as an open port in the firewall
					
				}
				
				// see if it is in our list of assignments
				boolean found = false;
				for (NetFirewallData nFD : firewallList)
				{
					// Only public single-port entries count, so a port covered only by a public
					// range is still reported.
					if (nFD.getNetwork() == NetConstants.Network.PUBLIC && nFD.isPortRange() == false) {
						if ((nFD.getPortNumber() == localPort) && (nFD.getProtocol() == protNetC) ) {
							found = true;
							break;
						}
					}
				}
				
				// until we are sure, check to see if we have already noted this one in out list
				if(found == false) {
					// Deduplicated by port and protocol. A port listening on several addresses is
					// listed once, with the first process name seen.
					for (NetListeningPort lPT : listenPortList) {
						if(lPT.getPortNumber() == localPort && lPT.getProtocol() == protNetC) {
							found = true;
							break;
						}
					}
				}
					
				if (!found)
				{
					// if not found, we have a short list of ports listening, but are not in the firewall
					NetListeningPort portEntry = new NetListeningPort();
					portEntry.setProtocol(protNetC); 
					portEntry.setPortNumber(localPort);
					portEntry.setProcessName(progN);
					listenPortList.add(portEntry);
				}

			}
			
			for (String errorRecord: runner.getErrorList()) {
				netLogger.warning(new BBPMessage("BBP10839", null, errorRecord), CLASS, "processGetListeningPorts");	
				// Error lines are joined with no separator. Any of them makes the call return
				// false even though listenPortList was filled.
				if (errorList == null) {
					errorList = errorRecord;
				} else {
					errorList = errorList + errorRecord;
				}
			}
		} catch (Exception e) {
			messageId = "BBP10207";
			messageCause = e.toString();
			BBPMessage message = new BBPMessage(messageId, null);
			netLogger.severe(message, CLASS, "processGetListeningPorts", e);
			return false;
		}		

		if (errorList != null) {
			messageId = "BBP10207";
			messageCause = errorList;
			BBPMessage message = new BBPMessage(messageId, null);
			netLogger.severe(message, CLASS, "processGetListeningPorts");
			message =  new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(message, CLASS, "processGetListeningPorts");
			return false;
		} else {
			// for now, just trace the list to show we got them
			netLogger.trace("List of listening ports have been obtained", CLASS, "processGetListeningPorts");
			return true;
		}
	}

	/**
	 * refreshes the network firewall stat (i.e. up/down), if possible.
	 * Implementation in this class does nothing. 
	 */
	@Override
	public void refreshNetworkFirewall() {
		// does nothing for linux
	}

	/**
	 * sets the public interface device names for firewalls to allow forwarding.
	 * Does nothing here.
	 */
	@Override
	public void setPublicDevice(String newDevice) {
		// does nothing for linux
	}
}
