package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.net.common.NetConstants.Protocol;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetFirewallPslEventData;
import com.ibm.bbp.net.common.NetFirewallPslEventDetails;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides firewall support for Proventia Server.
 */
public class NetFirewallProventia extends NetFirewallServicesLinux {
	/**
	 * DENY never adds a drop rule; every DENY path below deletes the matching ALLOW rules instead.
	 */
	private enum Action {
		ALLOW,
		DENY
	}

	private enum Direction {
		INBOUND,
		OUTBOUND
	}

	private class ProventiaBpRule {
		String protocol = null;
		String sourceIp = null;
		String sourcePort = null;
		String destIp = null;
		String destPort = null;
		String direction = null;
		String ruleName = null;
		ProventiaBpRule(String line) {
			// The raw bypass line must have at least 8 colon separated fields; the field at index
			// 6 is not kept.
			String[] elements = line.split(":");
			protocol = elements[0].trim();
			sourceIp = elements[1].trim();
			sourcePort = elements[2].trim();
			destIp = elements[3].trim();
			destPort = elements[4].trim();
			direction = elements[5].trim();
			ruleName = elements[7].trim();
		}
		public String toString() {
			return String.format("%s, %s, %s, %s, %s, %s, %s", ruleName, direction, protocol, destIp, destPort, sourceIp, sourcePort);
		}
	}

	private class ProventiaFwRule {
		String action = null;
		Protocol protocol = null;
		String sourceIp = null;
		String sourcePort = null;
		String destIp = null;
		String destPort = null;
		String ruleName = null;
		ProventiaFwRule(String line) {
			// The raw firewall line must have at least 8 colon separated fields; the field at
			// index 0 is not kept. Rules are later matched on ruleName, action, the addresses and
			// destPort.
			String[] elements = line.split(":");
			action = elements[1].trim();
			protocol = Protocol.fromString(elements[2].trim());
			sourceIp = elements[3].trim();
			sourcePort = elements[4].trim();
			destIp = elements[5].trim();
			destPort = elements[6].trim();
			ruleName = elements[7].trim();
			return;
		}
		public String toString() {
			return String.format("%s, %s, %s, %s, %s, %s, %s", ruleName, action, protocol, sourceIp, sourcePort, destIp, destPort);
		}
	}
	private class PslEvent {
		  private String eventNumber = null;
		  private String eventName = null;
		  private String sourceIp = null;
		  private String destIp = null;
		  private String eventDate = null;
		  private String eventPriority = null;
		  private String issueId = null;
		  private String eventNameSpec = null;
		  private String virusName = null;
		  private String sourcePort = null;
		  private String destPort = null;
		  private String protocol = null;
		  private String actionTaken = null;
		  
		public PslEvent(String line) {
			// Each line must split into at least 13 fields on "!,!". String.split drops trailing
			// empty fields, so a line whose last fields are empty throws
			// ArrayIndexOutOfBoundsException.
			String[] elements = line.split("!,!");
			eventNumber = elements[0];
			eventName = elements[1];
			sourceIp = elements[2];
			destIp = elements[3];
			eventDate = elements[4];
			eventPriority = elements[5];
			issueId = elements[6];
			eventNameSpec = elements[7];
			virusName = elements[8];
			sourcePort = elements[9];
			destPort = elements[10];
			protocol = elements[11];
			actionTaken = elements[12];
			// The protocol is translated before the ports because the service lookups below are
			// keyed by it. After this step it holds the upper-case protocol name, or the raw text
			// when the number is unknown or not numeric.
			if (protocol != null && protocol != ""){
				try {
					String protocolName = protocolTable.getProtocolName(Integer.parseInt(protocol));
					if (protocolName != null) {
						protocol = protocolName.toUpperCase();
					}
				}
				catch (NumberFormatException exception) { }			
			}
			// A port like "443(Port#...)" keeps only the text before the first '('. It becomes
			// "443(" + service name + ")", or just "443" when no service is known. If that text is
			// not a number, the field is left as received.
			if (sourcePort != null && sourcePort.contains("(Port#")){
				String pNum = sourcePort.substring(0, sourcePort.indexOf('('));		
				try {
					String serviceName = serviceTable.getServiceName(protocol, Integer.parseInt(pNum));
					if (serviceName != null) {
						sourcePort = pNum + "(" + serviceName + ")";
					}
					else{
						sourcePort = pNum;
					}
				}
				catch (NumberFormatException exception) { }			
			}
			
			if (destPort != null && destPort.contains("(Port#")){
				String pNum = destPort.substring(0, destPort.indexOf('('));		
				try {
					String serviceName = serviceTable.getServiceName(protocol, Integer.parseInt(pNum));
					if (serviceName != null) {
						destPort = pNum + "(" + serviceName + ")";
					}
					else{
						destPort = pNum;
					}
				}
				catch (NumberFormatException exception) { }
			}
		}	     		  
	}
 
	
	static private final String CLASS = NetFirewallProventia.class.getName();
	static private BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	// Location of policy files
	static private final String PSL_BP_SUBDIR = "/opt/ISS/issSensors/proventia_server_1/policies/cml/ProventiaServer/policy/ByPass";
	static private final String PSL_FW_SUBDIR = "/opt/ISS/issSensors/proventia_server_1/policies/cml/ProventiaServer/policy/Protection";
	// Location of psl command utility
	static private final String PSL_CLI = "/opt/ISS/issSensors/proventia_server_1/pslbbp";
	// Location of psl xml file
	static private final String PSL_XML = "/opt/ISS/issSensors/proventia_server_1/policies/cml/ProventiaServer/policy/Protection/Protection1_0.xml";
	// Location of psl event utility
	static private final String PSL_EVENT_COMMAND = "/opt/ISS/issasApache";
	// List of current Proventia bypass rules
	private ArrayList<ProventiaBpRule> bpRuleList = null;
	// List of current Proventia firewall rules
	private ArrayList<ProventiaFwRule> fwRuleList = null;
	// List of current Proventia PSL events
	private ArrayList<PslEvent> pslEventList = null;
	// Table of services
	private static NetServicesFile serviceTable = NetServicesFile.getObject();
	// Table of protocols
	private static NetProtocolFile protocolTable = NetProtocolFile.getObject();
	/**
	 * These three are replaced from the header line of each event listing.
	 */
	private int totalEvents = 0;
	private int mostRecentEvent = 0;
	private int leastRecentEvent = 0;

	/**
	 * Add the firewall rules for a static interface.  Outbound TCP and UDP rules
	 * are always added; for the private network the inbound rules, the bypass rule
	 * and the subnet rule are added as well.  The firewall is then restarted.
	 *
	 * @param data is a tuple describing the interface
	 */
	public void addStaticInterface(NetInterfaceData data) {

		Network network = data.getNetwork();
		String address = data.getIpAddress();
		String netmask = data.getSubnetMask();
		netLogger.trace("Adding static interface " + address + " to the " + network + " network", CLASS, "addStaticInterface");
		updateIpAddrRules(Action.ALLOW, Direction.OUTBOUND, address);
		if (network == Network.PRIVATE) {

			// If the network is private, update all inbound IP address rules.
			updateIpAddrRules(Action.ALLOW, Direction.INBOUND, address);
			// If the bypass is active, then we need to update the bypass rules.
			if (isBypassActive()) {
				// A bypass rule is added only while bypass is active, so the new private address
				// is bypassed like the existing one.
				updateBypass("add -r Allow_" + address + " -p IP -direction BOTH -da " + address);
			}

			// Allow UDP traffic from the subnet of the interface.
			updateIpSubnetRules(Action.ALLOW, network, address, netmask);
		}

		// The rule changes take effect through this restart.
		firewallRestart();

		return;
	}

	/**
	 * Nothing is done for Proventia.
	 */
	public void disablePrivateNetworkFirewall() {
	}

	/**
	 * Nothing is done for Proventia.
	 */
	public void enablePrivateNetworkFirewall() {
	}

	/**
	 * Do a Proventia firewall start, stop or restart.  After a start or restart,
	 * wait until the firewall is active, for at most about ten seconds.
	 *
	 * @param operation is the operation to perform
	 * @return an error message or <b>null</b>
	 */
	public String firewallDoOperation(String operation) {

		String result = null;

		// Process the start, stop or restart operation

		if (operation.equals("start") || operation.equals("stop") || operation.equals("restart")) {
			boolean active = isFirewallActive();
			if (active && operation.equals("start")) {
				result = "Firewall is already active";
			}
			else if (!active && operation.equals("stop")) {
				result = "Firewall is already stopped";
			}
			else {
				String command = "/etc/init.d/proventiaserver " + operation;
				netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "firewallDoOperation");
				try {
					CommandRunner cmdRunner = new CommandRunner(netLogger);
					cmdRunner.runCommand(command);
					for (String line : cmdRunner.getOutputList()) {
						netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "firewallDoOperation");
					}
					// Error output marks the operation as failed, with the lines joined and no
					// separator. A null result means success.
					for (String line : cmdRunner.getErrorList()) {
						netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "firewallDoOperation");
						if (result == null) {
							result = line;
						}
						else {
							result += line;
						}
					}
				}
				catch (Exception exception) {
					netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallDoOperation", exception);
					result = exception.toString();
				}
				if (operation.equals("start") || operation.equals("restart")) {
					// Waits at most 20 x 500 ms, about ten seconds, for the status check to report
					// active. The result is the same whether or not it became active in time, and
					// the wait also runs after the command threw.
					for (int i=0; i<20; i++) {
						if (isFirewallActive()) {
							netLogger.trace("Proventia has been started", CLASS, "firewallDoOperation");
							break;
						}
						try {
							Thread.sleep(500);
						}
						catch (InterruptedException exception) { };
					}
				}
			}
		}
		else {
			result = "Invalid parameter: " + operation;
		}

		return result;
	}

	/**
	 * Make sure the base firewall rules are in place, back up the firewall
	 * configuration file once and add the rules for the current interfaces.
	 * The firewall is stopped while rules are changed and started again
	 * afterwards if it was active before.
	 */
	public void firewallInitialize() {

		netLogger.trace("Initialize the Proventia firewall configuration", CLASS, "firewallInitialize");

		// Get the current status of the firewall.  Since this method might restart the firewall
		// if the firewall rules have to be corrected, record the active state in variable.

		boolean wasActive = isFirewallActive();
		boolean isActive = wasActive;
		boolean recollectRules = false;

		// Make sure that the default DROP rules and the DHCP and MDNS allow rules are in place.
		// If there is no DROP rule, delete all rules and start with a clean slate.

		getCurrentFwRules();
		boolean haveTcpDeny = false;
		boolean haveAllowDhcpUdp = false;
		boolean haveAllowMdnsUdp = false;
		if (fwRuleList != null) {
			for (ProventiaFwRule rule : fwRuleList) {
				// Any DROP rule counts as the base deny rule, whatever its name or protocol.
				if (rule.action.equalsIgnoreCase("DROP")) {
					haveTcpDeny = true;
				}
				if (rule.ruleName.equals("AllowDhcp")) {
					haveAllowDhcpUdp = true;
				}
				if (rule.ruleName.equals("AllowMdns")) {
					haveAllowMdnsUdp = true;
				}
			}
		}
		// Rules are only changed with the firewall stopped. isActive records whether this method
		// has stopped it, so it is stopped at most once. It is started at the end only if it was
		// running on entry.
		if ( !haveTcpDeny || !haveAllowDhcpUdp || !haveAllowMdnsUdp ) {
			if (isActive) {
				firewallStop();
			}
			isActive = false;
		}
		// Without a DROP rule, all bypass and firewall rules are deleted and the two default DROP
		// rules are added. The DHCP and MDNS flags are then cleared so those rules are added again
		// after the wipe.
		if (!haveTcpDeny) {
			updateBypass("del ");
			updateFirewall("del ");
			updateFirewall("add -r DenyTcp -a DROP -p TCP");
			updateFirewall("add -r DenyUdp -a DROP -p UDP");
			recollectRules = true;
			haveAllowMdnsUdp = false;
			haveAllowDhcpUdp = false;
		}

		if (!haveAllowDhcpUdp) {
			updateFirewall("add -r AllowDhcp -a ALLOW -p UDP -dp 67-68 -sp 67-68" );
		}

		if (!haveAllowMdnsUdp) {
			updateFirewall("add -r AllowMdns -a ALLOW -p UDP -dp 5353  -sp 5353  -da 224.0.0.251" );
		}

		// Back up the firewall configuration file PSL_XML, unless a backup already exists.
		// Errors are only logged.

		String backupDirectory = NetPlatformServicesLinux.getBackupDirectory();
		String xmlFile = PSL_XML.substring(PSL_XML.lastIndexOf('/') + 1);
		String backedupXmlFile = backupDirectory + "/backup." + xmlFile;
		File xmlRuleFile = new File(backedupXmlFile);
		// The backup is made only once, and an existing backup is never overwritten. For PSL_XML
		// the target is the backup directory plus "/backup.Protection1_0.xml".
		if (!xmlRuleFile.exists()) {
			try {
				String command = "/bin/cp " + PSL_XML + " " + backedupXmlFile;
				netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "firewallInitialize");
				CommandRunner cmdRunner = new CommandRunner(netLogger);
				cmdRunner.runCommand(command);
				for (String line : cmdRunner.getOutputList()) {
					netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "firewallInitialize");
				}
				for (String line : cmdRunner.getErrorList()) {
					netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "firewallInitialize");
				}
			}
			catch (Exception exception) {
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallInitialize", exception);
			}
		}

		// Compare the list of current interfaces to the ALLOW rules in the firewall.  The rules are
		// downloaded again only if they were rebuilt above.

		netLogger.trace("Synchronizing IP addresses on private and public adapters", CLASS, "firewallInitialize");
		// Reading the rules again is needed only after the wipe above. Otherwise the list from the
		// start still holds every rule with a source address, since the DHCP and MDNS rules added
		// since then have none.
		if (recollectRules) {
			getCurrentFwRules();
		}
		NetInterfaceServer interfaces = NetInterfaceServer.getPlatform();
		Set<NetInterfaceData> list = null;
		if (interfaces.processList()) {
			list = interfaces.getInterfaceList();
		}
		if (list != null) {
			for(NetInterfaceData data : list) {
				if ( data.getNetwork() == Network.PUBLIC || data.getNetwork() == Network.PRIVATE) {
					String address = data.getIpAddress();
					boolean ipExist = false;
					for (ProventiaFwRule rule : fwRuleList) {
						// An interface counts as covered when any rule has its address as source
						// address, which the outbound ALLOW rules set.
						if (rule.sourceIp.equals(address)) {
							ipExist = true;
							break;
						}
					}
					if (!ipExist) {
						if (isActive) {
							firewallStop();
						}
						isActive = false;
						if ( !data.isDhcpAssigned() ) {
							updateIpAddrRules(Action.ALLOW, Direction.OUTBOUND, address);
							if (data.getNetwork() == Network.PRIVATE) {
								updateIpAddrRules(Action.ALLOW, Direction.INBOUND, address);
								if (isBypassActive()) {
									updateBypass("add -r Allow_" + address + " -p IP -direction BOTH -da " + address);
								}
							}
						}
						else {
							String deviceName = data.getDeviceName();
							updateFirewall("del -r AllowTcpOut_" + deviceName);
							updateFirewall("del -r AllowUdpOut_" + deviceName);
							updateFirewall("add -r AllowTcpOut_" + deviceName + " -a ALLOW -p TCP -sa " + address);
							updateFirewall("add -r AllowUdpOut_" + deviceName + " -a ALLOW -p UDP -sa " + address);
						}
					}
				}
			}
		}

		if (wasActive && !isActive) {
			firewallStart();
		}
	}

	/**
	 * Get the current state of the bypass feature.
	 *
	 * @return true if the firewall is in bypass mode
	 */
	public boolean isBypassActive() {
		// Each call runs the bypass list command.
		return ! isIpsActive();
	}

	/**
	 * Get whether the firewall is active.
	 *
	 * @return true if the Proventia firewall is active
	 */
	public boolean isFirewallActive() {

		// Get the output from the command to verify the status of the Proventia firewall.
		// If there is any problem conducting the status operation, then ignore any error
		// messages returned and just assume that the Proventia firewall is not active.

		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			String command = "/etc/init.d/proventiaserver status";
			int rc = cmdRunner.runCommand(command);
			// Only a zero return code from the status script counts as active. A non-zero code, an
			// I/O failure or an interrupt is reported as not active.
			if (rc == 0) {
				return true;
			}
			netLogger.trace("Proventia is not active.  " + command + " returned: " + rc, CLASS, "isFirewallActive");
		}
		catch (IOException exception) {
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "isFirewallActive", exception);
		}
		catch (InterruptedException exception) {
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "isFirewallActive", exception);
		}

		return false;
	}

	/**
	 * If there exists a bypass rule that matches the internal IP address,
	 * then return false.  Otherwise, return true.
	 *
	 * @return true if the IPS is active, i.e. there is not bypass rule for the private IP address
	 */
	public boolean isIpsActive() {

		// Get all the current bypass rules.

		getCurrentBpRules();
		// getCurrentBpRules always assigns a new list, so a failed listing gives an empty list and
		// IPS is reported active.
		if (bpRuleList == null) {
			return true;
		}

		// Look for an appropriate bypass rule that matches the internal address

		String internal = new NetPlatformServicesLinux().getPrivateIpAddress().getHostAddress();
		for (ProventiaBpRule rule : bpRuleList) {
			// Only the private interface address is checked; bypass rules for other addresses do
			// not count.
			if (rule.destIp.equals(internal)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Proventia does have an IPS feature, which can be enabled or disabled.
	 *
	 * @return true
	 */
	public boolean isIpsSupported() {
		return true;
	}

	/**
	 * Update all the bypass rules and then restart the firewall.
	 * 
	 * @param enableIps if false, bypass rules are added for the private addresses
	 * @return always true
	 */
	public boolean processConfigIps(boolean enableIps) {

		if (enableIps) {
			// All bypass rules are deleted in both cases, so calling this again leaves no
			// duplicate or stale address rules behind.
			updateBypass("del ");
		}
		else {
			// Add the internal address bypass rule, after deleting all existing ones.

			updateBypass("del ");
			NetInterfaceServer interfaces = NetInterfaceServer.getPlatform();
			Set<NetInterfaceData> list = null;
			if (interfaces.processList()) {
				list = interfaces.getInterfaceList();
			}
			if (list != null) {
				for(NetInterfaceData data : list) {
					// Only private interfaces with a non-null address get a bypass rule; the rule
					// name and the destination both use that address.
					if ( data.getNetwork() == Network.PRIVATE) {
						String address = data.getIpAddress();
						if (address != null) {
							updateBypass("add -r Allow_" + address + " -p IP -direction BOTH -da " + address);
						}
					}
				}
			}
		}

		firewallRestart();

		return true;
	}

	/**
	 * Issue queries to retrieve the list of PSL events and build the list of events.
	 * @return true, or false if there are any errors
	 */
	public boolean processGetPslEvents() {
		// Clear any previous list
		eventList.clear();
		// Get the current list of PSL events
		String errorMessage = getPslEvents(0);
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processGetPslList");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processGetPslList");
			return false;
		}

		// Build the event structure
		buildEventList(pslEventList);

		netLogger.trace("The list of of PSL events has been retrieved", CLASS, "processGetPslList");
		
		return true;
	}
	/**
	 * Issue queries to retrieve the list of PSL events and build the list of events.
	 * @return true, or false if there are any errors
	 */
	public boolean processGetMoreRecentPslEvents(int mostRecentEvent) {
		// Clear any previous list
		eventList.clear();
		netLogger.info("Most recent event to start at is " + mostRecentEvent, CLASS, "processGetMoreRecentPslList");

		// Get the current list of PSL events
		String errorMessage = getPslEvents(mostRecentEvent + 50);
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processGetMoreRecentPslList");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processGetMoreRecentPslList");
			return false;
		}

		// Build the event structure
		buildEventList(pslEventList);

		netLogger.trace("The list of of PSL events has been retrieved", CLASS, "processGetMoreRecentPslList");
		
		return true;
	}
	/**
	 * Issue queries to retrieve the list of PSL events and build the list of events.
	 * @return true, or false if there are any errors
	 */
	public boolean processGetLessRecentPslEvents(int leastRecentEvent) {
		// Clear any previous list
		eventList.clear();
		netLogger.info("Least recent event to start at is " + leastRecentEvent, CLASS, "processGetLessRecentPslEvents");

		// Get the current list of PSL events
		String errorMessage = getPslEvents(leastRecentEvent);
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processGetLessRecentPslEvents");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processGetLessRecentPslEvents");
			return false;
		}

		// Build the event structure
		buildEventList(pslEventList);

		netLogger.trace("The list of of PSL events has been retrieved", CLASS, "processGetLessRecentPslEvents");
		
		return true;
	}
	/**
	 * Issue queries to retrieve the list of PSL events and build the list of events.
	 * @return true, or false if there are any errors
	 */
	public boolean processGetLeastRecentPslEvents(int show) {
		// Clear any previous list
		eventList.clear();
		netLogger.info("Least recent event to start at is " + show, CLASS, "processGetLeastRecentPslEvents");

		// Get the current list of PSL events
		String errorMessage = getleastRecentPslEventsAvailable();
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processGetLeastRecentPslEvents");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processGetLeastRecentPslEvents");
			return false;
		}

		// Build the event structure
		buildEventList(pslEventList , show);
		// This replaces the most recent event number read from the header line with the requested
		// count.
		this.mostRecentEvent = show;
		netLogger.trace("The list of of PSL events has been retrieved", CLASS, "processGetLeastRecentPslEvents");
		
		return true;
	}
	private boolean buildEventList(ArrayList<PslEvent> pslEventList) {
		
		//build the list
		Iterator<PslEvent> iterator = pslEventList.iterator();
		while(iterator.hasNext()) {
			PslEvent event = iterator.next();
			eventList.add(buildEntry(event));
		}
		return true;
		
	}
	private boolean buildEventList(ArrayList<PslEvent> pslEventList , int n) {
		
	    String methodName = "buildEventList";
		//build the list
		Iterator<PslEvent> iterator = pslEventList.iterator();
		while(iterator.hasNext()) {
			PslEvent event = iterator.next();
			netLogger.fine("EventNumver is " + event.eventNumber + " int value is " + Integer.parseInt(event.eventNumber) +
					" n is " + n);
			// Only events numbered up to n past the least recent one are kept. With a least recent
			// event of 1000 from the header line and n of 50, events numbered up to 1050 pass. An
			// event number that is not an integer throws NumberFormatException out of this method.
			if (Integer.parseInt(event.eventNumber) <= n + leastRecentEvent){
				eventList.add(buildEntry(event));
			}
		}
		return true;
		
	}
	private NetFirewallPslEventData buildEntry(PslEvent event) {
		 
		NetFirewallPslEventData newEvent = new NetFirewallPslEventData();
		newEvent.setEventNumber(event.eventNumber);
		newEvent.setEventName(event.eventName);
		newEvent.setSourceIp(event.sourceIp);
		newEvent.setDestIp(event.destIp);
		newEvent.setEventDate(event.eventDate);
		newEvent.setEventPriority(event.eventPriority);
		newEvent.setIssueId(event.issueId);
		newEvent.setEventNameSpec(event.eventNameSpec);
		newEvent.setVirusName(event.virusName);
		newEvent.setSourcePort(event.sourcePort);
		newEvent.setDestPort(event.destPort);
		newEvent.setProtocol(event.protocol);
		newEvent.setActionTaken(event.actionTaken);
		return newEvent;
	}
	/**
	 * Issue queries to retrieve the details for the the specified event
	 * @return true, or false if there are any errors
	 * @param event is the number of the event to be returned.  This is a required
	 *        parameter.
	 */
	public boolean processGetEventDetails(int event) {
		netLogger.info("Event to retrieve is " + event, CLASS, "processGetEventDetails");
		// Get the event details
		String errorMessage = getPslEventDetails(event);
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processGetEventDetails");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processGetEventDetails");
			return false;
		}


		netLogger.trace("The event details have been retrieved", CLASS, "processGetEventDetails");
		
		return true;
	}
	/**
	 * Clears all event logs in Proventia
	 * @return boolean
	 */
	public boolean processClearEvents() {
		boolean firewallActive = isFirewallActive();
		netLogger.info("In processClearEvents", CLASS, "processClearEvents");
		
		// The firewall is stopped while the queue files are moved and started again only if it was
		// running. The method returns true even when the moves fail.
		if (firewallActive) {
			firewallStop();
		}
			
		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			// Both queue files are moved to .bak names rather than deleted, so each clear replaces
			// the previous .bak.
			String eventQueue = "/opt/ISS/issSensors/proventia_server_1/rsPostSensorEventQueue.ADF";
			String eventQueueIndex = "/opt/ISS/issSensors/proventia_server_1/issasApache/SensorEventQueue.index";
			
			// Move the queue files aside

			String command = "mv " + eventQueue + " " + eventQueue + ".bak";
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "processClearEvents");
			cmdRunner.runCommand(command);

			String command1 = "mv " + eventQueueIndex + " " + eventQueueIndex + ".bak";
			netLogger.info(new BBPMessage("BBP10837", null, command1), CLASS, "processClearEvents");
			cmdRunner.runCommand(command1);

			// Handle any errors
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "processClearEvents");
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "processClearEvents", exception);
			if (firewallActive) {
				firewallStart();
			}
		}
		if (firewallActive) {
			firewallStart();
		}
		
		netLogger.info("The event log has been cleared", CLASS, "processClearEvents");
		
		return true;
	}
	/**
	 * Get the total number of PSL events in Proventia.
	 * @return int
	 */
	public int getTotalEvents() {
		return totalEvents;
	}
	/**
	 * Get the most recent number of PSL events in Proventia.
	 * @return int
	 */
	public int getMostRecentEvent() {
		return mostRecentEvent;
	}
	/**
	 * Get the least recent number of PSL events in Proventia.
	 * @return int
	 */
	public int getLeastRecentEvent() {
		return leastRecentEvent;
	}

	/**
	 * List the open ports of the Proventia firewall rules as NetFirewall tuples.
	 *
	 * @return true, unless there is a serious error
	 */
	public boolean processList() {

		// Clear any previous list of firewall data and then download the firewall rules from the firewall.

		firewallList.clear();
		String errorMessage = getCurrentFwRules();
		if (errorMessage != null) {
			messageId = "BBP10208";
			messageCause = errorMessage;
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processList");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processList");
			return false;
		}

		// Extract all the port rules from the Proventia firewall rules

		for (ProventiaFwRule rule : fwRuleList) {
			// Rules with destination port ANY are address rules, and DHCP and MDNS are base rules,
			// so neither is listed as an open port. Every listed port is on the PUBLIC network.
			if (rule.destPort.equals("ANY") || rule.ruleName.equals("AllowDhcp") || rule.ruleName.equals("AllowMdns")) {
				continue;
			}
			NetFirewallData data = new NetFirewallData(Network.PUBLIC, rule.protocol);
			// A range such as "1000-2000" becomes setPortRange(1000, 2000); "n/a" leaves the port
			// unset.
			if (rule.destPort.contains("-")) {
				String[] ports = rule.destPort.split("-");
				data.setPortRange(Integer.parseInt(ports[0]), Integer.parseInt(ports[1]));
			}
			else {
				if (!rule.destPort.equals("n/a")) {
					data.setPortNumber(Integer.parseInt(rule.destPort));
				}
			}
			firewallList.add(data);
		}

		// Look up the descriptions of the specific Proventia services and then return.

		descriptionLookup();
		netLogger.trace("The list of open Proventia ports has been retrieved", CLASS, "processList");
		
		return true;
	}

	/**
	 * Remove the firewall rules for a static interface.  Outbound TCP and UDP rules
	 * are always removed; for the private network the inbound rules, the bypass rule
	 * and the subnet rule are removed as well.  The firewall is then restarted.
	 *
	 * @param data is a tuple describing the interface
	 */
	public void removeStaticInterface(NetInterfaceData data) {

		Network network = data.getNetwork();
		String address = data.getIpAddress();
		String netmask = data.getSubnetMask();
		netLogger.trace("Removing static interface " + address + " to the " + network + " network", CLASS, "removeStaticInterface");
		// DENY deletes the same rule groups that addStaticInterface adds for this address.
		updateIpAddrRules(Action.DENY, Direction.OUTBOUND, address);
		if (network == Network.PRIVATE) {
			updateIpAddrRules(Action.DENY, Direction.INBOUND, address);
			if (isBypassActive()) {
				updateBypass("del -r Allow_" + address);
			}
			updateIpSubnetRules(Action.DENY, network, address, netmask);
		}

		firewallRestart();

		return;
	}

	/**
	 * Get the current list of bypass rules.
	 *
	 * @return an error message or null
	 */
	private String getCurrentBpRules() {

		bpRuleList = new ArrayList<ProventiaBpRule>();
		String result = null;

		// Handle the bypass list command;

		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			cmdRunner.runCommand(PSL_CLI + " bp list -raw", PSL_BP_SUBDIR);
			for (String line : cmdRunner.getOutputList()) {
				// The header line and lines without a colon are skipped. A malformed rule line
				// throws; the list then keeps the rules parsed so far, and the exception text is
				// returned.
				if (line.startsWith("Proto") || !line.contains(":")) {
					continue;
				}
				ProventiaBpRule newRule = new ProventiaBpRule(line);
				bpRuleList.add(newRule);
			}
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getCurrentBpRules");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getCurrentBpRules", exception);
			result = exception.toString();
		}

		return result;
	}

	/**
	 * Get the current list of firewall rules.
	 *
	 * @return an error message or null
	 */
	private String getCurrentFwRules() {

		// The list is replaced before the command runs, so after a failure it is empty or partial
		// but never null.
		fwRuleList = new ArrayList<ProventiaFwRule>();
		String result = null;

		// Handle the firewall list command;

		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			cmdRunner.runCommand(PSL_CLI + " fw list -raw", PSL_FW_SUBDIR);
			for (String line : cmdRunner.getOutputList()) {
				if (line.startsWith("RuleID") || !line.contains(":")) {
					continue;
				}
				ProventiaFwRule newRule = new ProventiaFwRule(line);
				fwRuleList.add(newRule);
			}
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getCurrentFwRules");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getCurrentFwRules", exception);
			result = exception.toString();
		}

		return result;
	}


	/**
	 * Get the current list of PSL events.
	 * @param startNumber is event number in logfiles to begin retrieving from. 
	 * A value of 0 indicates to return the most recent available events.
	 * @return an error message or null
	 */
	
	private String getPslEvents(int startNumber) {

		pslEventList = new ArrayList<PslEvent>();
		String result = null;
		
		// Handle the event list command;

		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			String command = "";
			// Only a start of 0 adds "-re"; any other start is passed without it.
			if (startNumber == 0) {
				command = PSL_EVENT_COMMAND + " -a ges -parm -st " + startNumber + " -re";
			}
			else {
				command = PSL_EVENT_COMMAND + " -a ges -parm -st " + startNumber;
			}
			// Make sure the event utility is available
			if ( !new File(PSL_EVENT_COMMAND).exists() ) {
				BBPMessage message = new BBPMessage("BBP10852", null);
				netLogger.warning(message, CLASS, "getCurrentPslEvents");
				return message.getMessage();
			}
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getCurrentPslEvents");
			cmdRunner.runCommand(command);
			netLogger.info("Return code from command is " + cmdRunner.getReturnCode());
			boolean firstLine = true;
			for (String line : cmdRunner.getOutputList()) {
				if (line.startsWith("OK")) {
					continue;
				}
				// The first line after any "OK" lines is the header and must hold three integers.
				// A malformed header throws, and the method returns the exception text.
				if (firstLine) {
					handleFirstPslLine(line);
					firstLine = false;
				}
				else {
					if ( !line.contains(":")) {
						continue;
					}
					PslEvent newRule = new PslEvent(line);
					pslEventList.add(newRule);
				}
			}
			
			// Error output is reported only when no event was parsed, so error lines that come
			// with events are neither logged nor returned.
			if (pslEventList.size() == 0) {
				for (String line : cmdRunner.getErrorList()) {
					netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getCurrentPslEvents");
					if (result == null) {
						result = line;
					}
					else {
						result += line;
					}
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getCurrentPslEvents", exception);
			result = exception.toString();
		}

		return result;
	}

/**
 * Get the least recent PSL event that is available on Proventia
* @return an error message or null
*/
private String getleastRecentPslEventsAvailable() {

	pslEventList = new ArrayList<PslEvent>();
	String result = null;
	
	// Handle the event list command;

	try {
		CommandRunner cmdRunner = new CommandRunner(netLogger);
		String command = "";
			if ( !new File(PSL_EVENT_COMMAND).exists() ) {
				BBPMessage message = new BBPMessage("BBP10852", null);
				netLogger.warning(message, CLASS, "getCurrentPslEvents");
				return message.getMessage();
			}
			// Two queries run on one runner, and the output list is read once, after both have
			// run.
			command = PSL_EVENT_COMMAND + " -a ges -parm -st 0" + " -re";
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getCurrentPslEvents");
			cmdRunner.runCommand(command);
			
			command = PSL_EVENT_COMMAND + " -a ges -parm -st 50" + " -re";
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getCurrentPslEvents");
			cmdRunner.runCommand(command);

			boolean firstLine = true;

			for (String line : cmdRunner.getOutputList()) {
				if (line.startsWith("OK")) {
					continue;
				}
				if (firstLine) {
					handleFirstPslLine(line);
					firstLine = false;
				}
				else {
					if ( !line.contains(":")) {
						continue;
					}
					PslEvent newRule = new PslEvent(line);
					pslEventList.add(newRule);
				}
			}
		if (pslEventList.size() == 0) {
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getCurrentPslEvents");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
		}
	}


	// If there are any errors thrown, handle them 

	catch (IOException exception) {
		result = exception.toString();
		// A missing utility reported by the shell is logged by message id alone; any other I/O
		// failure is returned without being logged.
		if ( result.indexOf("/opt/ISS/issasApache: not found") > -1) {
			netLogger.severe(new BBPMessage("BBP10852"), CLASS, "getCurrentPslEvents");
		}
	}
	catch (Exception exception) {
		netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getCurrentPslEvents", exception);
		result = exception.toString();
	}

	return result;
}

	/**
	 * Get the  details for the the specified event
	 * @param event is the number of the event to be returned.  This is a required
	 *        parameter.
	 * @return an error message or null
	 */
	
	private String getPslEventDetails(int event) {

		eventDetails = new NetFirewallPslEventDetails();
		String result = null;
		
		// Handle the event details command;

		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			// Make sure the event utility is available
			if ( !new File(PSL_EVENT_COMMAND).exists() ) {
				BBPMessage message = new BBPMessage("BBP10852", null);
				netLogger.warning(message, CLASS, "getPslEventsDetails");
				return message.getMessage();
			}
			String command = PSL_EVENT_COMMAND + " -a ged -parm -rn " + event ;
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getPslEventsDetails");
			cmdRunner.runCommand(command , PSL_FW_SUBDIR);
			int counter = 1;
			boolean more = true;
			// Output lines are read by position. Line 1 is the header, and lines 2 to 10 are pairs
			// whose value is the second "!,!" field. Later lines are ignored. A pair line without
			// a second field throws, and the method returns the exception text.
			for (String line : cmdRunner.getOutputList()) {	
				String[] elements = line.split("!,!");
				switch (counter) {
					case 1:
							more = handleFirstPslDetailsLine(eventDetails ,line);
							break;
					case 2:
							eventDetails.setSensorGuid(elements[1]);
							break;
					case 3:
							eventDetails.setHostName(elements[1]);
							break;
					case 4:
							eventDetails.setDirection(elements[1]);
							break;
					case 5:
							eventDetails.setActionTaken(elements[1]);
							break;
					case 6:
							eventDetails.setSourcePort(elements[1]);
							break;
					case 7:
							eventDetails.setSourcePortName(elements[1]);
							break;
					case 8:
							eventDetails.setDestPort(elements[1]);
							break;
					case 9:
							eventDetails.setDestPortName(elements[1]);
							break;
					case 10:
							eventDetails.setProtocolId(elements[1]);
							break;
				}
				counter += 1;
				if (!more) {
					break;
				}
			}
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getPslEventsDetails");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
			// If the first line could not be parsed, the output is the error message
			if ( !more && (result == null) ) {
				for (String line : cmdRunner.getOutputList()) {
					netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getPslEventsDetails");
					if (result == null) {
						result = line;
					}
					else {
						result += line;
					}
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getPslEventsDetails", exception);
			result = exception.toString();
		}

		return result;
	}
	private void handleFirstPslLine(String line) {
		// The first line holds the total, most recent and least recent event numbers
		String elements[] = line.split("!,!");
		// The header holds the total, most recent and least recent event numbers as integers. They
		// replace the previous values on every listing.
		totalEvents= new Integer(elements[0]).intValue();
		mostRecentEvent = new Integer(elements[1]).intValue();
		leastRecentEvent = new Integer(elements[2]).intValue();
		return; 
	}
	private boolean handleFirstPslDetailsLine(NetFirewallPslEventDetails eventDetails , String line) {
		// The first line holds the event name, date, alert id, source and destination IPs,
		// event class and priority
		String elements[] = line.split("!,!");
		// With fewer than seven fields the line is not taken as event details, and false stops the
		// parsing after this line.
		if (elements.length < 7) return false;
		eventDetails.setEventName(elements[0]);
		eventDetails.setEventDate(elements[1]);
		eventDetails.setAlertId(elements[2]);
		eventDetails.setSourceIp(elements[3]);
		eventDetails.setDestIp(elements[4]);
		eventDetails.setEventClass(elements[5]);
		eventDetails.setEventPriority(elements[6]);
		return true; 
	}
	/**
	 * Make an update to the bypass rules with the CLI utility pslbbp.
	 * 
	 * @return an error message or null
	 */
	private String updateBypass(String update) {

		// Make an update to the bypass rules
		// Handle any errors

		String result = null;
		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			// The command runs in the bypass policy directory; "del " with no rule name is used
			// elsewhere to clear all bypass rules. Error lines are joined with no separator; null
			// means there was no error output.
			String command = new String(PSL_CLI + " bp " + update);
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "updateBypass");
			cmdRunner.runCommand(command, PSL_BP_SUBDIR);
			for (String line : cmdRunner.getOutputList()) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "updateBypass");
			}
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "updateBypass");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "updateBypass", exception);
			result = exception.toString();
		}

		return result;
	}

	/**
	 * Make an update to the firewall rules with the CLI utility pslbbp.
	 *
	 * @return an error message or null
	 */
	private String updateFirewall(String update) {

		// Make an update to the firewall
		// Handle any errors

		String result = null;
		try {
			CommandRunner cmdRunner = new CommandRunner(netLogger);
			// The command runs in the protection policy directory; "del " with no rule name is
			// used elsewhere to clear all firewall rules. Error lines are joined with no
			// separator; null means there was no error output.
			String command = new String(PSL_CLI + " fw " + update);
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "updateFirewall");
			cmdRunner.runCommand(command, PSL_FW_SUBDIR);
			for (String line : cmdRunner.getOutputList()) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "updateFirewall");
			}
			for (String line : cmdRunner.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "updateFirewall");
				if (result == null) {
					result = line;
				}
				else {
					result += line;
				}
			}
		}

		// If there are any errors thrown, handle them 

		catch (Exception exception) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "updateFirewall", exception);
			result = exception.toString();
		}

		return result;
	}

	/**
	 * Add or delete the TCP and UDP rules for an IP address.  Inbound rules
	 * match the destination address, outbound rules the source address.
	 *
	 * @param action is allow or deny
	 * @param direction is INBOUND or OUTBOUND
	 * @param address the client address
	 */
	private void updateIpAddrRules(Action action, Direction direction, String address) {

		netLogger.trace(action + " operation is being done on " + direction + " rules for " + address,  CLASS, "updateIpAddrRules");
		// Add or delete the TCP and UDP rules for the direction of data flow.

		if(action ==Action.ALLOW) {
			switch (direction) {
			case INBOUND:
				// Inbound rules match the destination address and outbound rules the source
				// address. The address is part of the rule name, so the DENY branch deletes by
				// name alone.
				updateFirewall("add -r AllowTcpIn_"  + address + " -a ALLOW -p TCP -da " + address);
				updateFirewall("add -r AllowUdpIn_"  + address + " -a ALLOW -p UDP -da " + address);
				break;
			case OUTBOUND:
				updateFirewall("add -r AllowTcpOut_" + address + " -a ALLOW -p TCP -sa " + address);
				updateFirewall("add -r AllowUdpOut_" + address + " -a ALLOW -p UDP -sa " + address);
				break;
			}
		}
		else {
			switch (direction) {
			case INBOUND:
				// Remove incoming TCP and UDP IP addr rule when deleting an an inbound rule
				updateFirewall("del -r AllowTcpIn_"  + address); 
				updateFirewall("del -r AllowUdpIn_"  + address);
				break;
			case OUTBOUND:
				// Remove outgoing TCP and UDP IP addr rule when deleting an an outbound rule
				updateFirewall("del -r AllowTcpOut_" + address); 
				updateFirewall("del -r AllowUdpOut_" + address); 
				break;
			}
		}

		return;
	}

	/**
	 * Update IP subnet rules.  On the private network, allow UDP traffic from
	 * the whole subnet of the address, unless another interface on the same
	 * network is already in that subnet.
	 *
	 * @param action is allow or deny
	 * @param network is PUBLIC or PRIVATE
	 * @param address the client address
	 * @param netmask the subnet mask of the address
	 */
	private void updateIpSubnetRules(Action action, Network network, String address, String netmask) {

		netLogger.trace(action + " operation is being done on rules for " + address, CLASS, "updateIpSubnetRules");
		if (network == Network.PRIVATE) {

			//Iterate through each interface object and make sure no other one is in the same subnet.

			NetInterfaceServer interfaces = NetInterfaceServer.getPlatform();
			Set<NetInterfaceData> list = null;
			if (interfaces.processList()) {
				list = interfaces.getInterfaceList();
			}
			if (list == null) {
				return;
			}
			// If another interface on the same network already lies in this subnet, nothing is
			// changed. On ALLOW the shared subnet rule is already there, and on DENY it has to
			// stay for that interface. The test uses the other interface's own mask.
			for(NetInterfaceData data : list) {
				if ( data.getNetwork() != network || data.getIpAddress().equals(address) ) {
					continue;
				}
				if ( NetAddressUtilities.isIpAddressInSameSubnet(address, data.getIpAddress(), data.getSubnetMask()) ){
					return;
				}
			}

			// Adjust the firewall for the subnet represented by the address and netmask.

			String networkAddress = NetAddressUtilities.calcNetworkAddress(address, netmask);
			String broadcastAddress = NetAddressUtilities.calcBroadcastAddress(address, netmask);
			if (action == Action.ALLOW) {
				updateFirewall("add -r AllowSubnet_" + broadcastAddress + " -a ALLOW -p UDP -sa " + networkAddress + "-" + broadcastAddress);
			}
			else {
				updateFirewall("del -r AllowSubnet_" + broadcastAddress);
			}
		}

		return;
	}

	/**
	 * Add or delete an inbound rule for a port.
	 *
	 * @param action is allow or deny
	 * @param protocol is the protocol, which must be either TCP, UDP or ESP
	 * @param port is the protocol port number or port range
	 */

	private void updatePortRules(Action action, Protocol protocol, String port) {

		netLogger.trace(action + " operation is being done on " + protocol + " port number " + port,  CLASS, "updatePortRules");
		if (protocol == Protocol.TCP || protocol == Protocol.UDP) {
			String protocolString = (protocol == Protocol.TCP) ? "Tcp" : "Udp";
			if (action == Action.ALLOW) {
				// Rule names carry the port, as in AllowTcpIn_8080 or AllowUdpIn_1000-2000, so
				// deleting with the same port string removes the rule added for it.
				updateFirewall("add -r Allow"+protocolString +"In_" + port + " -a ALLOW -p " + protocol + " -dp " + port);
			} else {
				updateFirewall("del -r Allow"+protocolString +"In_" + port);
			}
			
		} else if (protocol == Protocol.ESP) {
			String protocolString = "Esp";
			if (action == Action.ALLOW) {
				updateFirewall("add -r Allow"+protocolString +"In" + " -a ALLOW -p " + protocol );
			} else {
				updateFirewall("del -r Allow"+protocolString +"In");
			}
			
		}

		return;

	}

	/**
	 * Add the rule for a specific service.
	 *
	 * @param data is the service, with a port number or a port range for TCP or UDP
	 */

	protected void serviceAdd(NetFirewallData data) {
		String port =null;

		// The port string is built only for TCP and UDP. For other protocols it stays null, which
		// updatePortRules never uses.
		if (data.getProtocol() == Protocol.TCP || data.getProtocol() == Protocol.UDP){
				if (data.isPortRange()){
					port = data.getStartingPort() + "-" + data.getEndingPort() ;
				}else{
					port = "" + data.getPortNumber();
				}
		}

		updatePortRules(Action.ALLOW, data.getProtocol(), port);

		return;
	}

	/**
	 * Remove the rule for a specific service.
	 *
	 * @param data is the service, with a port number or a port range for TCP or UDP
	 */

	protected void serviceRemove(NetFirewallData data) {
		String port = null;

		if (data.getProtocol() == Protocol.TCP || data.getProtocol() == Protocol.UDP){
				if (data.isPortRange()){
					port = data.getStartingPort() + "-" + data.getEndingPort() ;
				}else{
					port = "" + data.getPortNumber();
				}
		}

		updatePortRules(Action.DENY, data.getProtocol(), port);
		return;
	}

	/**
	 * Allow a UDP port on the server.  Nothing is done for Proventia.
	 *
	 * @param port is the incoming port to allow to this server
	 */
	protected void udpServerAllow(int port) {
		return;
	}

	/**
	 * Deny a UDP port to specific server addresses.  Nothing is done for Proventia.
	 * 
	 * @param port is the incoming UDP port to protect in this server
	 */
	protected void udpServerDeny(int port) {
		return;
	}

	void updatePrivateNetwork(Action action) {
		String inf = new NetPlatformServicesLinux().getPrivateInterfaceName();
		
		NetInterfaceConfigFile configFile = NetInterfaceConfigFile.openRead(inf);
		if (configFile == null) {
			String name = NetInterfaceConfigFile.configFile(inf);
			netLogger.severe(new BBPMessage("BBP10006", null, name), CLASS, "updatePrivateNetwork");
			return;
		}
		
		String type = configFile.getAddressType();
		// Only a private interface with a static address in its configuration file is handled;
		// anything else is logged and skipped.
		if ( type == null || !type.equals("static") ) {
			netLogger.severe(new BBPMessage("BBP10832", null), CLASS, "updatePrivateNetwork");
			return;
		}
			
		String ip = configFile.getIpString();
		if (ip == null) {
			netLogger.severe(new BBPMessage("BBP10832", null), CLASS, "updatePrivateNetwork");
			return;
		}
		
		getCurrentFwRules();
		boolean ruleExist = false;
		for (ProventiaFwRule rule : fwRuleList) {
			// This matches the inbound rule from updateIpAddrRules, which sets only a destination
			// address and leaves ports and source as ANY.
			if (rule.destIp.equals(ip)
			   && rule.destPort.equals("ANY")
			   && rule.sourceIp.equals("ANY")
			   && rule.sourcePort.equals("ANY")
			   ) {
				ruleExist = true;
				break;
			}
		}
		
		// Nothing is done when the rules already match the requested action, so the firewall is
		// restarted only on a change.
		if (ruleExist && (action == Action.ALLOW)) {
			return;
		}
		if (!ruleExist && (action == Action.DENY)) {
			return;
		}

		updateIpAddrRules(action, Direction.INBOUND, ip);
		firewallRestart();
		
		return;
	}
	
}
