/*
 * Manages network routes on the host: getPlatform picks a Linux or IBM i subclass, which supplies
 * listing, adding and removing, while this base class validates a candidate route and notifies
 * applications of changes. processTest checks the route's own fields first. It then checks the
 * gateway and destination against the interface list from NetInterfaceServer and against the
 * current routes, which it reads from routeList after calling processList. A failing check returns
 * false and records a message id, cause or arguments in shared fields, which callers read through
 * the getters afterwards.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.client.NetAppConfigTask;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.ibmi.NetRouteIbmi;
import com.ibm.bbp.net.linux.NetRouteLinux;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class NetRouteServer {

	private static final String CLASS = NetRouteServer.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory
			.getLogger("com.ibm.bbp.net");

	/**
	 * Routes gathered for this server; a LinkedHashSet keeps them in insertion order and drops any
	 * entry equal to one already present.
	 */
	protected Set<NetRouteData> routeList;
	protected static final boolean SUCCESS = true;
	protected static final boolean FAILURE = false;
	/**
	 * Set by whichever check fails; callers read these through the getters after a false result.
	 */
	protected String messageId;
	protected String messageCause;
	protected Object[] messageArgs;

	/**
	 * Message fields start null and the route set starts empty.
	 */
	protected NetRouteServer() {
		messageId = null;
		messageCause = null;
		messageArgs = null;
		routeList = new LinkedHashSet<NetRouteData>();
	}

	public abstract boolean processList();

	public abstract boolean processAdd(NetRouteData route, BbpUser user);

	public abstract boolean processRemove(NetRouteData route, BbpUser user);

	/**
	 * Returns true only when every check passes; the first failing check returns false at once, so
	 * later checks never run. The order is: route fields, gateway against interfaces, a duplicate
	 * default route, then destination overlap with the other network.
	 */
	public boolean processTest(NetRouteData route) {

		// validate route data
		
		if (route.getNetwork() == null) {
			// A route with no network can't be matched against interfaces, so it is rejected
			// before anything else.
			messageId = "BBP10550";
			messageCause = "Network is not set";
			return FAILURE;
		}
		
		// The gateway is checked for every route, default or not.
		if (!NetAddressUtilities.isIpAddressValidStatic(route.getGateway(), 
				"255.255.255.0")) {
			messageId = "BBP10551";
			messageArgs = new Object[]{ route.getGateway() };
			return FAILURE;						
		}
		
		// Destination and mask matter only for non-default routes; a default route goes straight
		// to the gateway checks.
		if (route.isDefaultRoute() == false) {
			if (!NetAddressUtilities.isIpAddressValid(route.getDestination())) {
				messageId = "BBP10552";
				messageArgs = new Object[]{ route.getDestination() };
				return FAILURE;
			}
	
			if (!NetAddressUtilities.isSubnetMaskValid(route.getSubnetMask())) {
				messageId = "BBP10008";
				return FAILURE;
			}
			
			// An all-ones mask marks a host route, so the destination address itself is checked;
			// otherwise the first address of the destination subnet, from firstIpAddrInSubnet, is
			// checked instead.
			if (route.getSubnetMask().equals("255.255.255.255")) {
				
				// this is a host route
				
				if (!NetAddressUtilities.isIpAddressValidStatic(
						route.getDestination(), "255.255.255.0")) {
					messageId = "BBP10554";
					messageArgs = new Object[]{ route.getDestination() };
					return FAILURE;						
				}
				
			} else {
				
				// this is not a host route
				
				if (!NetAddressUtilities.isIpAddressValidStatic(
						NetAddressUtilities.firstIpAddrInSubnet(
							route.getDestination(), route.getSubnetMask()), 
							"255.255.255.0")) {
					messageId = "BBP10552";
					messageArgs = new Object[]{ route.getDestination() };
					return FAILURE;												
				}
			}
			
			// Rejects the route when the prefix length that subnetToPrefixLength computes from the
			// destination is larger than the one computed from the mask.
			if (NetAddressUtilities.subnetToPrefixLength(route.getDestination()) >
					NetAddressUtilities.subnetToPrefixLength(route.getSubnetMask())) {
				messageId = "BBP10553";
				messageArgs = new Object[]{ route.getDestination(), route.getSubnetMask() };
				return FAILURE;
			}
		}
		
		// validate gateway

		NetInterfaceServer interfaceServer = NetInterfaceServer.getPlatform();
		// The interface list feeds both the gateway checks and the overlap check further down; if
		// listing fails, that server's message data is copied so the caller sees its reason.
		if (!interfaceServer.processList()) {
			messageId = interfaceServer.getMessageId();
			messageCause = interfaceServer.getMessageCause();
			messageArgs = interfaceServer.getMessageArgs();
			return FAILURE;		
		}
		Set<NetInterfaceData> interfaceList = interfaceServer.getInterfaceList();
		boolean isGatewayOnSubnet = false;
		boolean isGatewayAlreadyInUse = false;
		// One pass sets two flags: whether the gateway lies in the subnet of any interface, on
		// either network, and whether it equals the address of an interface on the route's own
		// network.
		for (NetInterfaceData netInterface : interfaceList) {
			if (NetAddressUtilities.isIpAddressInSameSubnet(
					route.getGateway(),
					netInterface.getIpAddress(), netInterface.getSubnetMask())) {
				isGatewayOnSubnet = true;
			}
			if (netInterface.getNetwork() == route.getNetwork()) {
				if (netInterface.getIpAddress().equals(route.getGateway())) {
					isGatewayAlreadyInUse = true;
				}				
			}
		}

		// A gateway outside every local subnet can't be reached, so the route is rejected.
		if (!isGatewayOnSubnet) {
			messageId = "BBP10564";
			messageArgs = new Object[]{ route.getGateway() };
			return FAILURE;
		}

		NetPlatformServices netPlatformServices = NetPlatformServices.getPlatform();
		NetUtilitiesServer netUtilities = NetUtilitiesServer.getPlatform();
		String interfaceName = null;
		// Any network other than PUBLIC uses the private interface name.
		if (route.getNetwork() == NetConstants.Network.PUBLIC) {
			interfaceName = netPlatformServices.getPublicInterfaceName();
		} else {
			interfaceName = netPlatformServices.getPrivateInterfaceName();
		}
		// When the gateway is not one of this host's own addresses on the route's network, the
		// platform utilities are asked whether it is in use on that interface; if not, the same
		// message as an off-subnet gateway is returned. A null interface name skips this probe.
		if (!isGatewayAlreadyInUse	&& interfaceName != null
				&& !netUtilities.isIpAddressInUse(interfaceName, route.getGateway())) {
			messageId = "BBP10564";
			messageArgs = new Object[]{ route.getGateway() };
			return FAILURE;
		}

		// validate that we don't already have this route

		if (!processList()) {
			// Existing routes are listed only after the field and gateway checks pass; this method
			// sets no message fields of its own on this failure.
			return FAILURE;
		}
		
		// Only one default route is allowed: any default route already in routeList rejects
		// another.
		if (route.isDefaultRoute()) {
			for (NetRouteData thisRoute : routeList) {
				if (thisRoute.isDefaultRoute()) {
					messageId = "BBP10563";
					return FAILURE;
				}
			}
		
		} else {
			
			// validate that the destination route is not on the private or public subnet

			for (NetInterfaceData netInterface : interfaceList) {
				if (route.getNetwork() == netInterface.getNetwork()) {
					continue;
				}
				if (NetAddressUtilities.isIpAddressInSameSubnet(netInterface.getIpAddress(), 
						route.getDestination(), route.getSubnetMask())) {
					messageId = "BBP10565";
					messageArgs = new Object[]{ 
							route.getDestination(), route.getSubnetMask(), netInterface.getIpAddress()
						};
					return FAILURE;
				}
			}
		}

		
		return SUCCESS;
	}

	/**
	 * Asks applications, through a NetAppConfigTask aimed at localhost as the given user, to apply
	 * the added route. An exception from doAddRoute is caught and logged as severe, leaving status
	 * null. A returned status that did not complete has its own message logged. Nothing is
	 * reported back to the caller.
	 */
	protected void notifyRouteAddExtensionPoint(NetRouteData route, BbpUser bbpUser) {
		netLogger.trace("Notify applications of add...", CLASS, "notifyRouteAddExtensionPoint"); //$NON-NLS-1$
		NetAppConfigTask task = new NetAppConfigTask("localhost", bbpUser);
		BbpRequestStatus status = null;
		try {
			status = task.doAddRoute(route);
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null),
					CLASS, "notifyRouteAddExtensionPoint", e); //$NON-NLS-1$
		}
		if (status != null && status.completed() == false) {
			BBPMessage msg = status.getStatus();
			netLogger.severe(msg, CLASS, "notifyRouteAddExtensionPoint"); //$NON-NLS-1$
		}
	}

	/**
	 * Works like notifyRouteAddExtensionPoint, but calls doRemoveRoute and logs under this
	 * method's name.
	 */
	protected void notifyRouteRemoveExtensionPoint(NetRouteData route, BbpUser bbpUser) {
		netLogger.trace("Notify applications of remove...", CLASS, "notifyRouteRemoveExtensionPoint"); //$NON-NLS-1$
		NetAppConfigTask task = new NetAppConfigTask("localhost", bbpUser);
		BbpRequestStatus status = null;
		try {
			status = task.doRemoveRoute(route);
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null),
					CLASS, "notifyRouteRemoveExtensionPoint", e); //$NON-NLS-1$
		}
		if (status != null && status.completed() == false) {
			BBPMessage msg = status.getStatus();
			netLogger.severe(msg, CLASS, "notifyRouteRemoveExtensionPoint"); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Removal is allowed only when NetRegionServer's check passes; on refusal its message id,
	 * arguments and cause are copied here for the caller.
	 */
	protected boolean removeRouteOk(NetRouteData route) {
		
		netLogger.trace("Verify that it is ok to remove this route", CLASS, "removeRouteOk");
		
		NetRegionServer server = NetRegionServer.getPlatform();
		if (!server.removeRouteOk(route)) {
			messageId = server.getMessageId();
			messageArgs = server.getMessageArgs();
			messageCause = server.getMessageCause();
			return FAILURE;
		}
		
		return SUCCESS;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<NetRouteData> getRouteList() {
		return routeList;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageCause() {
		return messageCause;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}
		
	
	// Factory

	public static NetRouteServer getPlatform() {
		// A new instance is built on every call, unlike NetShellCommand.getPlatform, which caches;
		// the result is null for any OS family other than Linux and IBM i.
		NetRouteServer result = null;

		switch (OSUtils.getOSFamily()) {
		case Linux:
			result = new NetRouteLinux();
			break;
		case IBMi:
			result = new NetRouteIbmi();
			break;
		default:
			break;
		}

		return result;
	}	
	
}
