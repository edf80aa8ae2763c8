/*
 * Handles route table requests on IBM i. processList rebuilds routeList from what NetRoutes
 * reports, processAdd checks a route and adds it through NetRoutes, and processRemove reloads the
 * list, requires a matching static route and then removes it. Extension points are notified only
 * when a user is given, and each failure sets the message fields and returns FAILURE.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetRouteServer;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.LinkedHashSet;

/**
 * Implements the route table requests for IBM i on top of NetRoutes (the route list API and the
 * ADDTCPRTE/RMVTCPRTE commands). Message fields are those of the failing step.
 */
public class NetRouteIbmi extends NetRouteServer {

	private static final String CLASS = NetRouteIbmi.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/** Fill the route list with the routes the system reports. */
	@Override
	public boolean processList() {
		NetRoutes routes = new NetRoutes();
		NetRouteData[] list = routes.getRouteList();
		if (list == null) {
			messageId = "BBP10002";
			messageCause = "The route list could not be read";
			return FAILURE;
		}
		// A new set is built on each call, so routes gone from the system drop out, and insertion
		// order keeps the system's order.
		routeList = new LinkedHashSet<NetRouteData>();
		for (NetRouteData route : list) {
			if (route != null) {
				routeList.add(route);
			}
		}
		return SUCCESS;
	}

	/** Add a route table entry after the common checks. */
	@Override
	public boolean processAdd(NetRouteData route, BbpUser user) {
		if (!processTest(route)) {
			return FAILURE;
		}
		// Default routes skip this check; any other route is refused when routeList already holds
		// its destination and mask, whatever the gateway.
		if (!route.isDefaultRoute()) {
			for (NetRouteData record : routeList) {
				if (record.getDestination().equals(route.getDestination())
						&& record.getSubnetMask().equals(route.getSubnetMask())) {
					messageId = "BBP10560";
					return FAILURE;
				}
			}
		}
		NetRoutes routes = new NetRoutes();
		if (!routes.add(route)) {
			messageId = routes.getMessageId();
			messageArgs = routes.getMessageArgs();
			messageCause = routes.getMessageCause();
			return FAILURE;
		}
		// Dynamic routes are added without notifying the extension point.
		if (user != null && !route.isDynamic()) {
			notifyRouteAddExtensionPoint(route, user);
		}
		netLogger.trace("Route added: " + route, CLASS, "processAdd");
		return SUCCESS;
	}

	/** Remove a static route table entry. */
	@Override
	public boolean processRemove(NetRouteData route, BbpUser user) {
		String invalid = route.validate();
		if (invalid != null) {
			messageId = "BBP10550";
			messageCause = invalid;
			return FAILURE;
		}
		// Reloads routeList so the match below is made against the current table.
		if (!processList()) {
			return FAILURE;
		}
		NetRouteData found = null;
		for (NetRouteData record : routeList) {
			// A match needs the same network and an equal non-null gateway, plus either both
			// default routes or the same destination and mask.
			if (record.getNetwork() == route.getNetwork() && record.getGateway() != null
					&& record.getGateway().equals(route.getGateway())
					&& (route.isDefaultRoute() ? record.isDefaultRoute()
							: record.getDestination().equals(route.getDestination())
									&& record.getSubnetMask().equals(route.getSubnetMask()))) {
				found = record;
				break;
			}
		}
		if (found == null) {
			messageId = "BBP10570";
			return FAILURE;
		}
		if (found.isDynamic()) {
			messageId = "BBP10572";
			return FAILURE;
		}
		if (user != null && !removeRouteOk(route)) {
			return FAILURE;
		}
		NetRoutes routes = new NetRoutes();
		// The message id is always BBP10571 here, while the arguments and cause come from
		// NetRoutes.
		if (!routes.remove(route)) {
			messageId = "BBP10571";
			messageArgs = routes.getMessageArgs();
			messageCause = routes.getMessageCause();
			return FAILURE;
		}
		if (user != null) {
			notifyRouteRemoveExtensionPoint(route, user);
		}
		netLogger.trace("Route removed: " + route, CLASS, "processRemove");
		return SUCCESS;
	}
}
