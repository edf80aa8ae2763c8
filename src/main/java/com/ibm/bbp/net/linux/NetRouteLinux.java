package com.ibm.bbp.net.linux;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetRouteServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;


/** Implements the route table commands for Linux.
 */
public class NetRouteLinux extends NetRouteServer {
	// ----------------------------------------------------------------
	// STATIC CONSTANTS
	// ----------------------------------------------------------------

	private static final String CLASS = NetRouteLinux.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	// ----------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------

	/** Add a route table entry. */
	@Override
	public boolean processAdd(NetRouteData data, BbpUser user) {
		// Sanity check -- make sure the data is valid.
		if(!processTest(data))
			return(false);
		
		// Pre-process the data.
		String destination = data.getDestination();
		String subnetmask = data.getSubnetMask();
		String gateway = data.getGateway();
		NetConstants.Network network = data.getNetwork();
		NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
		// Select the public interface with a public route, otherwise use the private interface.
		String device;
		if(network == NetConstants.Network.PUBLIC)
			device = platform.getPublicInterfaceName();
		else
			device = platform.getPrivateInterfaceName();
		
		// Cannot have two conflicting default routes.
		if(data.isDefaultRoute())
		{
			if(!platform.isPublicPluggedIn() || network != NetConstants.Network.PRIVATE)
				; // Can add the private route.
			else
			{
				// Cannot add the private route if the public interface uses DHCP.
				NetInterfaceConfigFile ifcfg = NetInterfaceConfigFile.openRead(platform.getPublicInterfaceName());
				String addressType = null;
				if(ifcfg != null)
					addressType = ifcfg.getAddressType();
				if(addressType == null || !addressType.equals("dhcp"))
					; // Can add the private route.
				else
				{
					messageId = "BBP10562";
					return(false);
				}
			}			
		}
		else
		{
			// Cannot add a duplicate route.
			for(NetRouteData record : routeList)
			{
				if(record.getDestination().equals(data.getDestination()) &&
						record.getSubnetMask().equals(data.getSubnetMask()))
				{
					messageId = "BBP10560";
					return(false);
				}
			}
		}
		
		// Make sure the device is up and plugged in.
		NetUtilitiesLinux nu = new NetUtilitiesLinux();
		if(!nu.isDeviceUp(device))
		{
			messageId = "BBP10603";
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
			return(false);
		}
		if(!nu.isDevicePluggedIn(device))
		{
			if(network == NetConstants.Network.PUBLIC)
				messageId = "BBP10602";
			else
				messageId = "BBP10601";
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
			return(false);
		}
		
		// Add the route.
		String command;
		if(data.isDefaultRoute())
			// Example: route -A inet add default gw 203.0.113.1 dev eth0
			command = "/sbin/route -A inet add default gw " + gateway + " dev " + device;
		else if(subnetmask.equals("255.255.255.255"))
			// Example: route -A inet add -host 203.0.113.13 gw 203.0.113.1 dev eth0
			command = "/sbin/route -A inet add -host " + destination + " gw " + gateway + " dev " + device;
		else
			// Example: route -A inet add -net 203.0.113.0 netmask 255.255.255.0 gw 203.0.113.1 dev eth0
			command = "/sbin/route -A inet add -net " + destination + " netmask " + subnetmask + " gw " + gateway + " dev " + device;
		netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "processAdd");
		String error = null;
		try {
			// Run the command, which may return messages on stdout.
			CommandRunner cr = new CommandRunner(netLogger);
			cr.runCommand(command);
			for(String msg : cr.getOutputList()) {
				netLogger.info(new BBPMessage("BBP10838", null, msg), CLASS, "processAdd");
				error = (error==null ? msg : error + msg);
			}
			for(String msg : cr.getErrorList()) {
				netLogger.info(new BBPMessage("BBP10839", null, msg), CLASS, "processAdd");
				error = (error==null ? msg : error + msg);
			}
			if(error != null)
			{
				messageId = "BBP10561";
				messageCause = error;
				return(false);
			}
		}
		catch(Exception e) {
			messageId = "BBP10561";
			messageCause = e.toString();
			return(false);
		}
		
		// If it is not a dynamic route, write it to the config file.
		if(!data.isDynamic())
		{
			NetRoutesFile rf = NetRoutesFile.openWrite();
			rf.addRoute(destination, subnetmask, gateway, device);
			rf.saveFile();
			
			// Make account of it.
			if(user != null)	
				notifyRouteAddExtensionPoint(data, user);
		}
		
		// Done!
		netLogger.trace("Route successfully added.", CLASS, "processAdd");
		netLogger.trace("Route: " + destination + "/" + subnetmask + " via " + gateway + 
				" over " + device, CLASS, "processAdd");
		return(true);
	}

	/** Call "route -n" and fill the route list with all current routes. */
	@Override
	public boolean processList() {
		// From the configuration file, get the current routes.
		// This helps determine whether each route is dynamic or not.
		NetRoutesFile rf = NetRoutesFile.openRead();
		if(rf != null)
			routeList = rf.getRouteList();
		
		// Get the private and public interface names.
		NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
		String privateDevice = platform.getPrivateInterfaceName();
		String publicDevice = platform.getPublicInterfaceName();

		// Run "route -n", which returns ALL routes (dynamic or static).
		try {
			CommandRunner cr = new CommandRunner(netLogger);
			cr.runCommand("/sbin/route -n");
			for(String line : cr.getOutputList())
			{
				// If the line does not start with a number, skip it.
				char ch = line.charAt(0);
				if(ch < '0' || ch > '9')
					continue;
				
				// The sample output looks like the following.
				// 203.0.113.0     203.0.113.52    255.255.255.0   UG    0      0        0 eno1
				// 0.0.0.0         203.0.113.1     0.0.0.0         UG    0      0        0 eno1
				// 0.0.0.0         203.0.113.129   0.0.0.0         UG    0      0        0 eno2
				String words[] = line.split("\\s+");
				String destination = words[0];
				String gateway = words[1];
				String netmask = words[2];
				if(destination.equals("0.0.0.0"))
				{
					destination = "default";
					netmask = "-";
				}
				if(gateway.equals("0.0.0.0"))
					gateway = null;
				
				// See if we already know about this route.
				boolean exists = false;
				for(NetRouteData rec : routeList)
				{
					if(rec.getDestination().equals(destination) &&
							rec.getSubnetMask().equals(netmask))
					{
						exists = true;
						break;
					}
				}
				if(!exists)
				{
					// We haven't seen this route yet, so add it to the list.
					NetRouteData rec = new NetRouteData();
					rec.setDestination(destination);
					rec.setGateway(gateway);
					rec.setSubnetMask(netmask);
					rec.setDynamic(true);
					// Mark the route by the interface it uses; routes over
					// neither interface are local.
					if(line.contains(privateDevice))
						rec.setNetwork(NetConstants.Network.PRIVATE);
					else if(line.contains(publicDevice))
						rec.setNetwork(NetConstants.Network.PUBLIC);
					else
						rec.setNetwork(NetConstants.Network.LOCAL);
					routeList.add(rec);
				}
			}
		}
		catch(Exception e) {
			netLogger.severe("BBP10002", CLASS, "processList", e);
			messageId = "BBP10002";
			return(false);
		}
		return(true);
	}

	/** Remove a route table entry. */
	@Override
	public boolean processRemove(NetRouteData data, BbpUser user) {
		// Sanity check -- make sure the data is valid.
		String temp = data.validate();
		if(temp != null)
		{
			messageId = "BBP10550";
			messageCause = temp;
			return(false);
		}
		
		// Obtain a list of all the routes, so we know whether the desired route
		// is unique or not.
		if(!processList())
			return(false);
		
		// Pre-process the data.
		String destination = data.getDestination();
		String subnetmask = data.getSubnetMask();
		String gateway = data.getGateway();
		NetConstants.Network network = data.getNetwork();
		NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
		// Select the public interface with a public route, otherwise use the private interface.
		String device;
		if(network == NetConstants.Network.PUBLIC)
			device = platform.getPublicInterfaceName();
		else
			device = platform.getPrivateInterfaceName();
		
		// Is this a dynamic route?  If so, don't allow the user to remove it.
		// If the route is not found, fail.
		boolean found = false;
		for(NetRouteData record : routeList)
		{
			if(data.isDefaultRoute() && record.isDefaultRoute() &&
					gateway.equals(record.getGateway()) &&
					record.getNetwork() == network)
			{
				found = true;
				if(record.isDynamic())
				{
					messageId = "BBP10572";
					return(false);
				}
				break;
			}
			
			if(record.equals(data))
			{
				found = true;
				if(record.isDynamic())
				{
					messageId = "BBP10572";
					return(false);
				}
				break;
			}
		}
		if(!found)
		{
			messageId = "BBP10570";
			return(false);
		}

		// If an extension point was provided, ask it how to proceed.
		if(user != null && !removeRouteOk(data))
			return(false);
			
		// Remove the route IF the interface is still up.
		NetUtilitiesLinux nu = new NetUtilitiesLinux();
		if(nu.isDeviceUp(device))
		{
			String command;
			if(data.isDefaultRoute())
				// Example: route -A inet del default gw 203.0.113.1 dev eth0
				command = "/sbin/route -A inet del default gw " + gateway + " dev " + device;
			else if(subnetmask.equals("255.255.255.255"))
				// Example: route del -host <IP> 
				command = "/sbin/route -A inet del -host " + destination;
			else
				// Example: route del -net 203.0.113.0 netmask <NET_MASK> 
				command = "/sbin/route -A inet del -net " + destination + " netmask " + subnetmask;
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "processRemove");
			try {
				// Run the command, which may return messages on stdout.
				CommandRunner cr = new CommandRunner(netLogger);
				cr.runCommand(command);
				
				for(String line : cr.getOutputList())
					netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "processRemove");
				for(String line : cr.getErrorList())
					netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "processRemove");
				// The output is only logged; errors from the command are ignored.
			}
			catch(Exception e) {
				messageId = "BBP10571";
				messageCause = e.toString();
				return(false);
			}
		}
		
		// Remove the route.
		NetRoutesFile rf = NetRoutesFile.openWrite();
		rf.removeRoute(destination, subnetmask, gateway, device);
		rf.saveFile();
		
		// Make account of it.
		if(user != null)	
			notifyRouteRemoveExtensionPoint(data, user);
		netLogger.trace("Route successfully removed.", CLASS, "processRemove");
		netLogger.trace("Route: " + destination + "/" + subnetmask + " via " + gateway + 
				" over " + device, CLASS, "processRemove");
		return(true);
	}

}
