package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.UserSpace;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetListeningPort;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.os.OSUtilsIBMi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 *
 * Platform-specific implementation for network firewall services
 *
 */
public class NetFirewallServicesIbmi extends NetFirewallServices {

	/**
	 * private class for NetstatListener
	 */
	private class NetstatListener
	{
		NetConstants.Protocol protocol = null;
		String localIp = null;
		int localPort = 0;
		String appName = null;
		
		/**
		 * 
		 * @param protocol
		 * @param localIp
		 * @param localPort
		 */
		NetstatListener(String protocol,
						String localIp,
						int localPort)
		{
			// The protocol text is the "tcp" or "udp" string built in getActiveLocalPortList.
			this.protocol = NetConstants.Protocol.fromString(protocol);
			this.localIp = localIp;
			this.localPort = localPort;
		}
	};
	
	private static final String CLASS =  NetFirewallServicesIbmi.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	// IBM i Service Configuration String Values
	private static final String SET_DENY_INBOUND_SYN      = "ibmbDenyInboundConnect";
	private static final String SET_PERMIT_INBOUND_TCP    = "ibmbPermitInboundTcp";
	private static final String SET_PERMIT_OUTBOUND_ALL   = "ibmbPermitOutbound";
	private static final String SET_PERMIT_DHCP_CLIENT    = "ibmbPermitDhcpClient";
	private static final String SET_PERMIT_DNS_RESPONSE   = "ibmbPermitDnsResponse";
	
	private static final String ACTION_DENY = "DENY";
	private static final String ACTION_PERMIT = "PERMIT";
	
	private static final String DIR_INBOUND = "INBOUND";
	private static final String DIR_OUTBOUND = "OUTBOUND";
	
	private static final String PROTO_TCP = "TCP";
	private static final String PROTO_TCP_SYN = "TCP_STARTING";
	private static final String PROTO_UDP = "UDP";
	private static final String PROTO_ANY = "ANY";
	
	
	// tcp connection states
	private String[] tcpState = 
	{
		"LISTEN",
		"SYN-SENT",
		"SYN-RECEIVED",
		"ESTABLISHED",
		"FIN-WAIT-1",
		"FIN-WAIT-2",
		"CLOSE-WAIT",
		"CLOSING",
		"LAST-ACK",
		"TIME-WAIT",
		"CLOSED"
	};
	
	private String lineName = null;
	
	
	
	/**
	 * constructor for NetFirewallServicesIbmi
	 */
	public NetFirewallServicesIbmi()
	{
		// get the public line name
		NetPlatformServicesIbmi nets = new NetPlatformServicesIbmi();
		// This may be null. Null is the unconfigured state that every method checks.
		lineName = nets.getPublicInterfaceName();
	}
	
	
	
	/**
	 * Add a static interface (i.e. each interface not configured with DHCP)
	 * to the firewall configuration
	 */
	@Override
	public void addStaticInterface(NetInterfaceData sidata)
	{
		// nothing needs to be done
		return;
	}
	
	
	
	/**
	 * Disable the firewall protection for the private network
	 * 
	 * BBP On ibmi - does nothing
	 */
	@Override
	public void disablePrivateNetworkFirewall()
	{
		// nothing needs to be done
		return;
	}
	
	
	
	/**
	 * Enable the firewall protection for the private network
	 * 
	 * BBP On ibmi - does nothing
	 */
	@Override
	public void enablePrivateNetworkFirewall()
	{
		// nothing needs to be done
		return;
	}
	
	
	
	/**
	 * Do firewall operation (start | stop | restart)
	 */
	@Override
	public String firewallDoOperation(String task)
	{
		String errmsg;
		
		// task must be non-null, or this line throws NullPointerException. The comparison is
		// case-sensitive.
		if ((!task.equals("start")) &&
			(!task.equals("stop")) &&
			(!task.equals("restart")))
		{
			// invalid input
			errmsg = "Invalid parameter: "+task;
			return errmsg;
		}
		
		// Validation comes before the line check, so an invalid task is reported even when no line
		// is configured.
		if (lineName == null)
		{
			// nothing to do
			return null;
		}
		
		NetFilterRules nfr = new NetFilterRules(lineName);
		errmsg = null;
		
		try
		{
			// specific task
			if (task.equals("start"))
			{
				nfr.start();
			}
			else if (task.equals("stop"))
			{
				nfr.stop(0);
			}
			else if (task.equals("restart"))
			{
				// restart makes the same call as start.
				nfr.start();
			}
		}
		catch (Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallDoOperation", e);
			errmsg = e.toString();
		}
		
		// null means success or no configured line. Otherwise this holds the invalid-parameter
		// text or the exception text.
		return errmsg;
	}
	
	
	
	/**
	 * Initialize the firewall configuration
	 */
	@Override
	public void firewallInitialize()
	{
		netLogger.trace("Initialize the firewall configuration", CLASS, "firewallInitialize");
		
		String tmpname = null;
		
		if (fwDescOpenRead())
		{
			// configuration found - get current public line name
			tmpname = fwDescGetProperty("PUBLIC_DEVICE_NAME");
		}
		
		if (lineName == null)
		{
			// line not yet configured
			netLogger.trace("Public interface is not configured", CLASS, "firewallInitialize");
			if (tmpname == null)
			{
				// nothing to do
				return;
			}
			
			// reset firewall
			lineName = tmpname;
			// firewallUndo clears lineName and removes PUBLIC_DEVICE_NAME again, so this path
			// leaves the class unconfigured.
			firewallUndo();
			return;
		}
		
		// name of configured public line has changed
		if ((tmpname != null) && (!tmpname.equals(lineName)))
		{
			netLogger.trace("Public line name has changed. Old name: " + tmpname + ",  New name: " + lineName, CLASS, "firewallInitialize");
			String savename = lineName;
			// firewallUndo works on lineName, so the old name is swapped in for the undo. Undo
			// also sets lineName to null, which is why savename restores it afterwards.
			lineName = tmpname;
			
			// undo the old values for this line
			firewallUndo();
			
			// reconfigure for the new line
			lineName = savename;
			// Clearing tmpname sends the new line through the first-time setup below.
			tmpname = null;
		}
		
		if (tmpname == null)
		{
			netLogger.trace("Save public line name: " + lineName, CLASS, "firewallInitialize");
			// first time configuration for this public line name
			
			// save the public line name
			fwDescOpenWrite();
			fwDescSetProperty("PUBLIC_DEVICE_NAME", lineName);
			fwDescSaveFile();
			
			// get any existing customer rules on this line
			netLogger.trace("Save off any existing customer rules on this line", CLASS, "firewallInitialize");
			NetFilterRules nfr = new NetFilterRules(lineName);
			// This must run before removeAll so the existing customer rules can later be restored
			// by BBPend in firewallUndo.
			nfr.BBPstart();
			
			// if firewall rules are active, stop filtering
			try
			{
				if (nfr.isActive())
				{
					nfr.stop(0);
				}
			}
			catch (Exception e)
			{
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallInitialize", e);
			}
			
			// remove the old BBP rule file and recreate it with our defaults
			netLogger.trace("Clear out BBP rule file and initialize", CLASS, "firewallInitialize");
			nfr.removeAll();
			
			// TCP unestablished (*TCP_STARTING) - DENY INBOUND
			// All TCP - PERMIT INBOUND
			// ALL - PERMIT OUTBOUND
			// UDP src_port=53 (DNS response) - PERMIT INBOUND
			// UDP client_port=67,68 (DHCP answer) - PERMIT INBOUND
			nfr.addRule(ACTION_DENY, DIR_INBOUND, PROTO_TCP_SYN, null, 0, null, 0, SET_DENY_INBOUND_SYN);
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_TCP, null, 0, null, 0, SET_PERMIT_INBOUND_TCP);
			nfr.addRule(ACTION_PERMIT, DIR_OUTBOUND, PROTO_ANY, null, 0, null, 0, SET_PERMIT_OUTBOUND_ALL);
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 53, null, 0, SET_PERMIT_DNS_RESPONSE);
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 0, null, 67, SET_PERMIT_DHCP_CLIENT);
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 0, null, 68, SET_PERMIT_DHCP_CLIENT);
			
			// the undo routine undoes the filter rules
			NetUndoFirewallIbmi uff = new NetUndoFirewallIbmi();
			uff.registerUndo(lineName);
			
			// restart with the new rule file
			firewallRestart();
			
			return;
		}
		
		
		// We have checked for the "saved-off" public line name being defined
		// and compared it with the name being used in this BBP configuration
		// to determine whether the firewall needs to be reset. Now add any
		// of our default sets that are missing from the configuration.
		NetFilterRules nfr = new NetFilterRules(lineName);
		boolean fDenySyn = false;
		boolean fPermInbound = false;
		boolean fPermOutbound = false;
		boolean fPermDhcp = false;
		boolean fPermDns = false;
		boolean fUpdated = false;
		
		// If retrieve throws, every flag stays false and all five default sets are added again.
		try
		{
			// check for the configuration sets
			Vector v = nfr.retrieve().getFilterSets();
			Enumeration enumv = v.elements();
			
			while (enumv.hasMoreElements())
			{
				NetFilterSet nfs = (NetFilterSet) enumv.nextElement();
				// look for the "deny SYN" filter
				if (SET_DENY_INBOUND_SYN.equals(nfs.getSetName()))
				{
					fDenySyn = true;
				}
				if (SET_PERMIT_INBOUND_TCP.equals(nfs.getSetName()))
				{
					fPermInbound = true;
				}
				if (SET_PERMIT_OUTBOUND_ALL.equals(nfs.getSetName()))
				{
					fPermOutbound = true;
				}
				if (SET_PERMIT_DHCP_CLIENT.equals(nfs.getSetName()))
				{
					fPermDhcp = true;
				}
				if (SET_PERMIT_DNS_RESPONSE.equals(nfs.getSetName()))
				{
					fPermDns = true;
				}
			}
		}
		catch (Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallInitialize", e);
		}
		
		if (!fDenySyn)
		{
			// the "deny SYN" filter was missing
			netLogger.trace("Add ibmbDenyInboundConnect to the firewall configuration", CLASS, "firewallInitialize");
			nfr.addRule(ACTION_DENY, DIR_INBOUND, PROTO_TCP_SYN, null, 0, null, 0, SET_DENY_INBOUND_SYN);
			fUpdated = true;
		}
		
		if (!fPermInbound)
		{
			// the "permit TCP inbound" filter was missing
			netLogger.trace("Add ibmbPermitInboundTcp to the firewall configuration", CLASS, "firewallInitialize");
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_TCP, null, 0, null, 0, SET_PERMIT_INBOUND_TCP);
			fUpdated = true;
		}
		
		if (!fPermOutbound)
		{
			// the "permit outbound" filter was missing
			netLogger.trace("Add ibmbPermitOutbound to the firewall configuration", CLASS, "firewallInitialize");
			nfr.addRule(ACTION_PERMIT, DIR_OUTBOUND, PROTO_ANY, null, 0, null, 0, SET_PERMIT_OUTBOUND_ALL);
			fUpdated = true;
		}
		
		if (!fPermDhcp)
		{
			// DHCP client UDP client_port=67,68 (DHCP answer) - PERMIT INBOUND was missing
			netLogger.trace("Add ibmbPermitDhcpClient to the firewall configuration", CLASS, "firewallInitialize");
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 0, null, 67, SET_PERMIT_DHCP_CLIENT);
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 0, null, 68, SET_PERMIT_DHCP_CLIENT);
			fUpdated = true;
		}
		
		if (!fPermDns)
		{
			// DNS UDP src_port=53 (DNS answer) - PERMIT INBOUND was missing
			netLogger.trace("Add ibmbPermitDnsResponse to the firewall configuration", CLASS, "firewallInitialize");
			nfr.addRule(ACTION_PERMIT, DIR_INBOUND, PROTO_UDP, null, 53, null, 0, SET_PERMIT_DNS_RESPONSE);
			fUpdated = true;
		}
		
		if (fUpdated)
		{
			// a new rule was added. restart the firewall
			firewallRestart();
		}
	}
	
	
	
	/**
	 * Is the firewall active?
	 */
	@Override
	public boolean isFirewallActive()
	{
		if (lineName == null)
		{
			// not configured
			return false;
		}
		
		NetFilterRules nfr = new NetFilterRules(lineName);
		try
		{
			return nfr.isActive();
		}
		catch (Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "isFirewallActive", e);
		}
		// Errors while querying are reported as inactive.
		return false;
	}
	
	
	
	/**
	 * Is the firewall configured for this network
	 */
	@Override
	public boolean isFirewallConfigured()
	{
		// are we using this system?
		if (lineName == null)
		{
			// nothing is configured
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Is IPS active?
	 * 
	 * BBP On ibmi - not supported
	 */
	@Override
	public boolean isIpsActive()
	{
		return false;
	}
	
	
	
	/**
	 * Is IPS supported?
	 * 
	 * BBP On ibmi - not supported
	 */
	@Override
	public boolean isIpsSupported()
	{
		return false;
	}
	
	
	
	/**
	 * Configure the IPS feature
	 */
	@Override
	public boolean processConfigIps(boolean startFlag)
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get the PS Events
	 */
	@Override
	public boolean processGetPslEvents()
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get the More Recent PS Events
	 */
	@Override
	public boolean processGetMoreRecentPslEvents(int pslCount)
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get the Less Recent PS Events
	 */
	@Override
	public boolean processGetLessRecentPslEvents(int psloffset)
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get the Least Recent PS Events
	 */
	@Override
	public boolean processGetLeastRecentPslEvents(int pslCount)
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get the Total PS Events
	 */
	@Override
	public int getTotalEvents()
	{
		// this is AIX specific
		return 0;
	}
	
	
	
	/**
	 * Get the Most Recent Event
	 */
	@Override
	public int getMostRecentEvent()
	{
		// this is AIX specific
		return 0;
	}
	
	
	
	/**
	 * Get the Least Recent Event
	 */
	@Override
	public int getLeastRecentEvent()
	{
		// this is AIX specific
		return 0;
	}
	
	
	
	/**
	 * Get the Event Details
	 */
	@Override
	public boolean processGetEventDetails(int numberOfEvents)
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Clear the events
	 */
	@Override
	public boolean processClearEvents()
	{
		// this is AIX specific
		messageId = "BBP10009";
		return false;
	}
	
	
	
	/**
	 * Get listening ports
	 * 
	 * BBP On ibmi - Get a list of listening ports NOT configured in the firewall
	 * 
	 * IBM i: Get the unprotected listening ports (think netstat *CNN here!)
	 *        and insure the port isn't in the current configuration from the
	 *        processList() call.
	 */
	@Override
	public boolean processGetListeningPorts()
	{
		// The list is cleared first, so it comes back empty rather than stale when no line is
		// configured.
		listenPortList.clear();
		
		if (lineName == null)
		{
			// firewall is not configured
			return true;
		}
		
		// get the list of interfaces from NetInterfaceServer
		NetInterfaceServer nis = NetInterfaceServer.getPlatform();
		nis.processList();
		Set infaceList = nis.getInterfaceList();
		
		// refresh our list of firewall ports
		processList();
		
		// generate a list of unprotected listening ports
		ArrayList<NetstatListener> portlist = getActiveLocalPortList();
		// processList above refills firewallList. If it fails, that list may be empty or partial,
		// and listeners it would have covered are reported as unprotected.
		for (NetstatListener anport : portlist)
		{
			// IBM i allows servers to listen on all interfaces. Check for that.
			if (!anport.localIp.equals("0.0.0.0"))
			{
				// not listening on all interfaces. It had better be listening
				// on an interface we recognize.
				boolean fFound = false;
				Iterator it = infaceList.iterator();
				while (it.hasNext())
				{
					NetInterfaceData nid = (NetInterfaceData) it.next();
					// Only PUBLIC interfaces count. A listener bound to any other specific address
					// is skipped.
					if (nid.getNetwork() == NetConstants.Network.PUBLIC)
					{
						if (anport.localIp.equals(nid.getIpAddress()))
						{
							// this interface is one we know about
							fFound = true;
							break;
						}
					}
				}
				if (!fFound)
				{
					// not one of ours. Must be for another interface like
					// the internal one.
					continue;
				}
			}
			
			// is this entry protected?
			boolean fFound = false;
			Iterator it = firewallList.iterator();
			while (it.hasNext())
			{
				NetFirewallData nfd = (NetFirewallData) it.next();
				// Only single-port entries count as protection, so a listener on a port inside an
				// opened range is still reported. The protocol must also match, so TCP 53 does not
				// cover UDP 53.
				if ((nfd.getNetwork() == NetConstants.Network.PUBLIC) &&
					(!nfd.isPortRange()) &&
					(nfd.getPortNumber() == anport.localPort) &&
					(nfd.getProtocol() == anport.protocol))
				{
					fFound = true;
					break;
				}
			}
			
			if (!fFound)
			{
				// see if already in the list
				fFound = false;
				it = listenPortList.iterator();
				while (it.hasNext())
				{
					NetListeningPort nlp = (NetListeningPort) it.next();
					if ((nlp.getPortNumber() == anport.localPort) &&
						(nlp.getProtocol() == anport.protocol))
					{
						fFound = true;
						break;
					}
				}
				if (fFound)
				{
					continue;
				}
				
				// found a listening port that is NOT protected
				NetListeningPort nlp = new NetListeningPort();
				nlp.setProtocol(anport.protocol);
				nlp.setPortNumber(anport.localPort);
				listenPortList.add(nlp);
				continue;
			}
		}
		netLogger.trace("List of listening ports have been obtained", CLASS, "processGetListeningPorts");
		return true;
	}
	
	
	
	/**
	 * Get the list of ports open on the firewall
	 * 
	 * BBP On ibmi - Get the list of configured firewall ports (ONLY TCP and UDP for now)
	 * 
	 * IBM i is configured based on the *USER application filters. All of those
	 * are defined as DST_PORT between values. I get the protocol and the two
	 * values and add a NetFirewallData object to the list.
	 * 
	 * Get the list of application filters that will protect us.
	 * Make sure we only list them once. If they were not configured through
	 * the adapter they could be listed twice each with different masks. The
	 * adapter code does not put yn ports on any masks.
	 * 
	 * Port range sets (set names containing "_") are accepted as well.
	 */
	@Override
	public boolean processList()
	{
		firewallList.clear();
		
		if (lineName == null)
		{
			// nothing to do - firewall is not configured
			return true;
		}
		
		// get the current configuration
		NetFilterRules nfr = new NetFilterRules(lineName);
		String tag = null;
		
		try
		{
			Vector v = nfr.retrieve().getFilterSets();
			Enumeration enumv = v.elements();
			while (enumv.hasMoreElements())
			{
				NetFilterSet nfs = (NetFilterSet) enumv.nextElement();
				netLogger.trace("Filter: " + nfs, CLASS, "processList");
				
				// range values have a single port on DstPort
				String port = nfs.getDstPort().getPort();
				// Sets with a wildcard destination port are not treated as application filters.
				if (port.equals("*"))
				{
					continue;
				}
				
				// search for the DstProtocol
				NetConstants.Protocol nproto = NetConstants.Protocol.fromString(nfs.getProtocol());
				// Any protocol other than TCP gets the Udp tag, so a non-TCP set is only accepted
				// if its name starts with ibmbAppUdp.
				if (nproto == NetConstants.Protocol.TCP)
				{
					tag = "Tcp";
				}
				else
				{
					tag = "Udp";
				}
				
				String setname = nfs.getSetName();
				if (setname == null)
				{
					// not part of our configuration
					continue;
				}
				
				// setName must start with ibmbAppTcp if the protocol is TCP and "ibmbAppUdp" if the protocol is UDP
				String startpat = "ibmbApp" + tag;
				if (!setname.startsWith(startpat))
				{
					// not part of our configuration
					continue;
				}
				
				// This is part of our configuration.
				NetFirewallData nfd = null;
				// For example, "ibmbAppTcp8000_8010" splits into "8000" and "8010". A non-numeric
				// piece throws NumberFormatException, which the catch below turns into a false
				// return with firewallList partly filled.
				if (setname.contains("_"))
				{
					// part of a range
					String pieces[] = setname.substring(startpat.length()).split("_");
					int from = Integer.parseInt(pieces[0]);
					int to = Integer.parseInt(pieces[1]);
					
					// see if this one is in the list already?
					boolean fFound = false;
					Iterator it = firewallList.iterator();
					while (it.hasNext())
					{
						NetFirewallData data = (NetFirewallData) it.next();
						if ((data.getProtocol() == nproto) &&
								(data.isPortRange()) &&
								(data.getStartingPort() == from) &&
								(data.getEndingPort() == to))
						{
							// already in the list
							fFound = true;
							break;
						}
					}
					
					if (fFound)
					{
						continue;
					}	// this range is already in the list
					
					nfd = new NetFirewallData(NetConstants.Network.PUBLIC, nproto);
					nfd.setPortRange(from, to);
				}
				else
				{
					// no range present.
					nfd = new NetFirewallData(NetConstants.Network.PUBLIC, nproto);
					// The single port number comes from the destination port, not from the set
					// name. Only ranges are deduplicated here.
					nfd.setPortNumber(Integer.parseInt(port));
				}
				
				netLogger.trace("Firewall entry: " + nfd.toString(), CLASS, "processList");
				firewallList.add(nfd);
			}
		}
		catch (Exception e)
		{
			// command failed
			messageId = "BBP10208";
			// On failure, messageId and messageCause carry the error to the caller, and
			// descriptionLookup is not run.
			messageCause = e.toString();
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "processList", e);
			return false;
		}
		
		descriptionLookup();
		netLogger.trace("The list of ports open on the firewall has been retrieved", CLASS, "processList");
		return true;
	}
	
	
	
	/**
	 * Refresh the firewall for the private network
	 * 
	 * BBP On ibmi - does nothing
	 */
	@Override
	public void refreshNetworkFirewall()
	{
		// nothing needs to be done
		return;
	}
	
	
	
	/**
	 * Remove a static interface (i.e. each interface not configured with DHCP)
	 * to the firewall configuration
	 */
	@Override
	public void removeStaticInterface(NetInterfaceData sidata)
	{
		// nothing needs to be done
		return;
	}
	
	
	
	/**
	 * Set the public device name
	 */
	@Override
	public void setPublicDevice(String deviceName)
	{
		// set the public device name used by this BBP installation
		lineName = deviceName;
		// This is kept in memory only; firewallInitialize is what writes the name to the
		// configuration file.
		return;
	}
	
	
	/**
	 * Get list of active local network ports (TCP listeners and UDP ports)
	 * 
	 * @return - ArrayList of NetstatListener objects for the active ports
	 */
	private ArrayList<NetstatListener> getActiveLocalPortList()
	{
		NetstatListener nwsObj;
		ArrayList<NetstatListener> nwsList = new ArrayList<NetstatListener>();
		
		OSUtilsIBMi osutil = (OSUtilsIBMi) OSUtils.getPlatform();
		AS400 as400ptr = null;
		String usrSpcPath = null;
		
		// get the product library
		String lib = osutil.getProductLibrary(true);
		
		// define the userspace name (useful for debugging)
		String usrSpcName = new String("NETSTATCNN");
		usrSpcPath = "/QSYS.LIB/" + lib.trim() + ".LIB/" + usrSpcName.trim() + ".USRSPC";
		
		// connect to our operating system
		try
		{
			as400ptr = SafAS400ConnectionPool.getAS400();
			
			// create the user space, replacing one if it exists
			UserSpace usrSpc = new UserSpace(as400ptr, usrSpcPath);
			usrSpc.setMustUseProgramCall(true);
			// The space is created with 1024 bytes and the replace flag set, so a space left by an
			// earlier call is replaced instead of making create fail.
			usrSpc.create(1024, true, " ", (byte) 0, "BBP QtocLstNetCnn (netstat *CNN) output", "*USE");
			
			// close the userspace object
			usrSpc.close();
			
			// list network connections with QtocLstNetCnn( user space, list format,
			// selection criteria, length of selection criteria, selection format, error code)

			ProgramParameter parm[] = new ProgramParameter[6];
			
			// user space name (including library name!)
			parm[0] = new ProgramParameter( new AS400Text(20).toBytes("NETSTATCNN"+lib) );
			// The 20-byte qualified name is the 10-character object name followed by the library.
			// "NETSTATCNN" must therefore stay exactly 10 characters and match usrSpcName, and
			// AS400Text pads the library to fill the last 10.
			parm[0].setParameterType( ProgramParameter.PASS_BY_REFERENCE);
		
			// list format name
			parm[1] = new ProgramParameter( new AS400Text(8).toBytes("NCNN0100") );
			parm[1].setParameterType( ProgramParameter.PASS_BY_REFERENCE);
			
			// selection criteria
			AS400DataType[] selectionTypes = {
				new AS400Text(10),
				new AS400Text(10),
				new AS400ByteArray(12),
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Bin4(),	// output
				new AS400Bin4()		// output
			};
			byte[] tmpbuf = {0,0,0,0,0,0,0,0,0,0,0,0};
			Integer itmp = new Integer(0);
			Object[] selectionInfo = {
				"*ALL",			// type of IP address to return
				"*ALL",			// type of protocol to return
				tmpbuf,			// reserved
				itmp,
				itmp,
				itmp,
				itmp,
				itmp,
				itmp,
				itmp,			// output
				itmp			// output
			};
			
			AS400Structure selectionData = new AS400Structure(selectionTypes);
			// The selection structure is 10 + 10 + 12 + 8 * 4 = 64 bytes. parm[3] passes this same
			// length, so both follow any change to the fields.
			byte[] selectionBuffer = selectionData.toBytes(selectionInfo);
			parm[2] = new ProgramParameter( selectionBuffer, selectionBuffer.length);
			parm[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			
			// length of above structure
			parm[3] = new ProgramParameter( new AS400Bin4().toBytes(selectionBuffer.length) );
			parm[3].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
		
			// filter format name (8 char string NCLQ0100)
			parm[4] = new ProgramParameter( new AS400Text(8).toBytes("NCLQ0100") );
			parm[4].setParameterType( ProgramParameter.PASS_BY_REFERENCE);
		
			// return information about the error (returned by reference)
			// type of format required
			// input value = 0
			AS400DataType[] returnTypes = {
				new AS400Bin4(),
				new AS400Bin4(),
				new AS400Text(7),
				new AS400ByteArray(1)
			};
			byte[] temparr = {0};
			Object[] errinput = {
				new Integer(0),		// format required
				new Integer(0),		// output: information status id on return
				"",					// output: information status message on return
				temparr				// reserved
			};
			
			// response structure - input for the error structure size
			AS400Structure errinfomgmt = new AS400Structure(returnTypes);
			// The error structure is 4 + 4 + 7 + 1 = 16 bytes, with its first field passed as 0.
			byte[] errOutputBuffer = errinfomgmt.toBytes(errinput);
			parm[5] = new ProgramParameter (errOutputBuffer, errOutputBuffer.length);
			parm[5].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			
			// create program call
			ServiceProgramCall spc = new ServiceProgramCall(as400ptr);
			spc.setProgram("/QSYS.LIB/QTOCNETSTS.SRVPGM", parm);
			
			// issue command call
			spc.setProcedureName("QtocLstNetCnn");
			spc.setReturnValueFormat(ServiceProgramCall.NO_RETURN_VALUE);
			spc.setThreadSafe(true);
			// On failure only the returned messages are logged, and the method returns an empty
			// list.
			boolean success = spc.run();
			
			// gather messages if QtocLstNetCnn() had an error
			if (!success)
			{
				for (AS400Message msg : spc.getMessageList())
				{
					netLogger.severe(msg.getText(), CLASS, "getActiveLocalPortList");
				}
			}
			else
			{
				netLogger.traceFiner("QtocLstNetCnn complete", CLASS, "getActiveLocalPortList");
	
				// did the program delete the user space?
				if (!usrSpc.exists())
				{
					// user space was not created
					throw new Exception("User space " + usrSpcPath + " doesn't exist!!!");
				}
				
				// get the offsets, etc.
				int hdr_offset = readInt(usrSpc, 116);
				// The list start, entry count and entry size come from fixed positions 124, 132
				// and 136 of the user space. hdr_offset (116) is only logged.
				int list_offset = readInt(usrSpc, 124);
				int entry_count = readInt(usrSpc, 132);
				int entry_size = readInt(usrSpc, 136);
				
				netLogger.traceFiner("User space " + usrSpcPath + " size=" + usrSpc.getLength() +
						" hdr_offset=" + hdr_offset +
						" list_offset=" + list_offset +
						" entry_count=" + entry_count +
						" entry_size=" + entry_size, CLASS, "getActiveLocalPortList");
				
				int tmplen = 0;
				
				// read the list entries one at a time
				int ndx = 0;
				// Entry i starts at list_offset + i * entry_size. For example, list_offset 256 and
				// entry_size 100 put the third entry (i = 2) at 456.
				int offset = list_offset;
				while (true)
				{
					if (ndx >= entry_count)
					{
						// done!
						break;
					}
					
					// connection list entry
					byte lep_entry[] = new byte[entry_size];
					// Each entry is read as remote IP text and pad (0–15), remote IP binary (16),
					// local IP text and pad (20–35), local IP binary (36), remote port (40), local
					// port (44), state index (48), 24 skipped bytes, protocol indicator (76), then
					// 14 trailing bytes. The last readInt needs at least 80 bytes, so a smaller
					// entry_size throws EOFException.
					tmplen = usrSpc.read( lep_entry, offset );
					
						// was the entry read completely
						if (tmplen < entry_size)
						{
							// read failed
							throw new Exception("User space " + usrSpcPath +
									" read truncated: expected=" + entry_size +
									" actual=" + tmplen);
						}
						
						// open an input stream for the byte array and skip down to the fields
						DataInputStream ndis = new DataInputStream( new ByteArrayInputStream( lep_entry) );
					
						// skip over remote IP in text
						ndis.skip(15);
						// skip one pad byte
						ndis.skip(1);
						// read remote IP in binary
						String remoteIp = ntoa(ndis.readInt());
					
						// skip over local IP in text
						ndis.skip(15);
						// skip one pad byte
						ndis.skip(1);
						// read local IP in binary
						String localIp = ntoa(ndis.readInt());
					
						// read remote port
						int remotePort = ndis.readInt();
					
						// read local port
						int localPort = ndis.readInt();
					
						// read the TCP state index
						int tcpStateIndex = ndis.readInt();
						// skip fields up to the protocol indicator
						ndis.skip(4 + 8);
						ndis.skip(8 + 4);
				
						// read the protocol indicator
						int aprotocol = ndis.readInt();
						// skip the trailing fields
						ndis.skip(2);
						ndis.skip(10);
						ndis.skip(2);
				
						// protocol indicator values for TCP and UDP
						String protocolText = "???";
						String stateString = "???";
						// Only these two indicator values are recognised. They are compared as raw
						// 32-bit integers read big-endian from the entry.
						if (aprotocol == 0x5CE3C3D7)
						{
							protocolText = "tcp";
							// tcpStateIndex is used directly as an array index. A value outside
							// 0..10 throws, which ends the whole scan in the outer catch and keeps
							// only the entries gathered before it. Index 0 must stay "LISTEN" for
							// the check below.
							stateString = tcpState[tcpStateIndex];
						}
						else if (aprotocol == 0x5CE4C4D7)
						{
							protocolText = "udp";
							stateString = "UDP";
						}
						
						// if we are looking for listening servers, we are only interested in
						// TCP LISTEN state.. Otherwise, the port will always be in our list!
						if ((aprotocol != 0x5CE3C3D7) && (aprotocol != 0x5CE4C4D7))
						{
							// Every skipping branch advances both ndx and offset itself. Without
							// ndx the loop never ends; without offset the same entry is read
							// again.
							ndx+=1;
							offset+=entry_size;
							continue;	// neither tcp or udp
						}
						else if ((aprotocol == 0x5CE3C3D7) && (!stateString.equals("LISTEN")))
						{
							ndx+=1;
							offset+=entry_size;
							continue;	// tcp and not LISTEN state
						}
						
						netLogger.trace("remote=" + remoteIp + ":" + remotePort +
								" local=" + localIp + ":" + localPort +
								" state= " + stateString + " protocol=" + protocolText, CLASS, "getActiveLocalPortList");
						
						nwsObj = new NetstatListener(protocolText, localIp, localPort);
						nwsList.add(nwsObj);
						
					// step to the next record
					ndx+=1;
					offset+=entry_size;
					continue;
				}
			}
			
		}
		catch (Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getActiveLocalPortList", e);
		}
		finally
		{
			try
			{
				if (as400ptr != null)
				{
					// The connection goes back to the pool on every path, including read and parse
					// errors.
					SafAS400ConnectionPool.returnAS400(as400ptr);
				}
			}
			catch (Exception e)
			{
				// this should never happen
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getActiveLocalPortList", e);
			}
		}
		
		netLogger.trace("Exiting", CLASS, "getActiveLocalPortList");
		// The result is never null. It may be empty, or partial if parsing stopped early.
		return nwsList;
	}
	
	
	
	/**
	 * Convert a 32-bit integer into a string DDD.DDD.DDD.DDD
	 */
	private String ntoa(int addr) throws UnknownHostException
	{
		// breakout and properly sign each octet
		byte[] bytes = new byte[]
		{
			(byte) ((addr >> 24) & 0xff),
			(byte) ((addr >> 16) & 0xff),
			(byte) ((addr >> 8) & 0xff),
			(byte) (addr & 0xff)
		};
		
		// use getByAddress to get a numeric hostname
		InetAddress a = InetAddress.getByAddress(bytes);
		return a.getHostAddress();
	}
	
	
	
	/**
	 * read an integer (big-endian format) from the user space (C format)
	 */
	private int readInt(UserSpace usrSpc, int offset) throws Exception
	{
		byte[] fourBuf = new byte[4];
		if (usrSpc.read(fourBuf, offset) != 4)
		{
			// could not read
			throw new Exception("Error reading user space "+usrSpc.getPath());
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(fourBuf));
		// Read big-endian, so bytes 00 00 01 2C give 300. A short read throws before this point.
		int rval = dis.readInt();
		return rval;
	}
	
	
	/**
	 * handle work required when we add a filter
	 * 
	 * @param rp
	 */
	@Override
	protected void serviceAdd(NetFirewallData rp)
	{
		if (lineName == null)
		{
			// nothing to do
			return;
		}
		
		// build the application set name
		String tag = "ibmbApp";
		if (rp.getProtocol() == NetConstants.Protocol.TCP)
		{
			tag += "Tcp";
		}
		else
		{
			tag += "Udp";
		}
		String appname;
		if (rp.isPortRange())
		{
			// The name must keep the format processList parses. TCP 8000–8010 becomes
			// "ibmbAppTcp8000_8010", and UDP 161 becomes "ibmbAppUdp161". Any non-TCP protocol is
			// named Udp.
			appname = tag + rp.getStartingPort() + "_" + rp.getEndingPort();
		}
		else
		{
			appname = tag + rp.getPortNumber();
		}
		
		NetFilterRules nfr = new NetFilterRules(lineName);
		nfr.addApplication(rp.getProtocol().toString(), rp.getStartingPort(), rp.getEndingPort(), appname);
	}
	
	
	/**
	 * handle work required when we remove a filter
	 * 
	 * @param rp
	 */
	@Override
	protected void serviceRemove(NetFirewallData rp)
	{
		if (lineName == null)
		{
			// nothing to do
			return;
		}
		
		// build the application set name
		String tag = "ibmbApp";
		if (rp.getProtocol() == NetConstants.Protocol.TCP)
		{
			tag += "Tcp";
		}
		else
		{
			tag += "Udp";
		}
		String appname;
		if (rp.isPortRange())
		{
			appname = tag + rp.getStartingPort() + "_" + rp.getEndingPort();
		}
		else
		{
			appname = tag + rp.getPortNumber();
		}

		NetFilterRules nfr = new NetFilterRules(lineName);
		// The set is removed by a name built exactly as in serviceAdd. A changed naming scheme
		// would leave existing sets unremovable.
		nfr.removeSet(appname);
	}
	
	
	
	/**
	 * Allow UDP data on the firewall for port x
	 * 
	 * NOT SUPPORTED ON IBM i
	 */
	@Override
	protected void udpServerAllow(int port)
	{
		// not supported
		return;
	}
	
	
	
	/**
	 * Deny UDP data on the firewall for port x
	 * 
	 * NOT SUPPORTED ON IBM i
	 */
	@Override
	protected void udpServerDeny(int port)
	{
		// not supported
		return;
	}
	
	
	
	/**
	 * undo the firewall filters and make the line available for reconfiguration
	 */
	void firewallUndo()
	{
		if (lineName == null)
		{
			// nothing is configured
			return;
		}
		netLogger.trace("Undo firewall configuration on line "+lineName, CLASS, "firewallUndo");
		
		NetFilterRules nfr = new NetFilterRules(lineName);
		
		// if firewall rules are active, stop filtering
		try
		{
			if (nfr.isActive())
			{
				// Filtering is stopped before the rule file is removed. A stop failure is only
				// logged, and the undo continues.
				nfr.stop(0);
			}
		}
		catch (Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "firewallUndo", e);
		}
		
		// remove it so it can be properly initialized
		netLogger.trace("Remove old BBP rule file", CLASS, "firewallUndo");
		nfr.removeAll();
		
		// restore the "saved-off" rules
		netLogger.trace("Restore any saved off customer rules", CLASS, "firewallUndo");
		// This restores the rules saved by BBPstart in firewallInitialize.
		nfr.BBPend();
		
		// clear the name from firewall.conf
		netLogger.trace("Clear public line name from firewall.conf", CLASS, "firewallUndo");
		// lineName is cleared before the property is removed. After undo every method treats the
		// firewall as unconfigured, so callers that swap lineName in for an undo must restore it
		// themselves.
		lineName = null;
		fwDescOpenWrite();
		fwDescRemoveProperty("PUBLIC_DEVICE_NAME");
		fwDescSaveFile();
		
		return;
	}
}
