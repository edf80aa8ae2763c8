/*
 * Maps an NetAgentRun step name and its argument onto one platform service call, through a chain
 * of name checks, and returns a one-line text the tests compare. Most branches return the call's
 * boolean outcome followed by the service's message id or a value read back from the same service.
 * The argument is split on '/' or ',' per service, so every part must be present.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetRouteData;

import java.util.Arrays;
import java.util.Locale;

/**
 * The platform services of the network manager called as the administrator's tasks call them,
 * for NetAgentRun's "svc:NAME[:ARG]" steps; each returns a one-line outcome.
 */
final class NetServicesRun
{
	/**
	 * Only the static run method is used.
	 */
	private NetServicesRun()
	{
	}

	/**
	 * An unknown name ends in IllegalArgumentException; a missing argument part throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String run(String name, String arg, BbpUser user) throws Exception
	{
		if (name.equals("routeAdd") || name.equals("routeRemove"))
		{
			// ARG: destination/mask/gateway
			String[] r = arg.split("/");
			NetRouteData route = new NetRouteData();
			route.setDestination(r[0]);
			route.setSubnetMask(r[1]);
			route.setGateway(r[2]);
			// Routes from this step always go on the private network.
			route.setNetwork(NetConstants.Network.PRIVATE);
			NetRouteServer routes = NetRouteServer.getPlatform();
			boolean ok = name.equals("routeAdd") ? routes.processAdd(route, user) : routes.processRemove(route, user);
			// A null message id concatenates as "null", so success reads "true null".
			return ok + " " + routes.getMessageId();
		}
		if (name.equals("portAdd") || name.equals("portRemove") || name.equals("ports"))
		{
			// ARG: PRIVATE|PUBLIC/TCP|UDP/port/description
			NetFirewallServices firewall = NetFirewallServices.getPlatform();
			// The list step ignores the argument and appends each entry's text after a space.
			if (name.equals("ports"))
			{
				boolean ok = firewall.processList();
				StringBuilder list = new StringBuilder();
				for (NetFirewallData d : firewall.getFirewallList())
				{
					list.append(' ').append(d);
				}
				return ok + list.toString();
			}
			String[] p = arg.split("/");
			// valueOf needs the exact enum constant names, such as PRIVATE and TCP, or it throws.
			NetFirewallData port = new NetFirewallData(NetConstants.Network.valueOf(p[0]),
					NetConstants.Protocol.valueOf(p[1]));
			// The port number is not range-checked here; a value such as 99999 reaches processAdd
			// as it is.
			port.setPortNumber(Integer.parseInt(p[2]));
			// The description is the optional fourth part.
			if (p.length > 3)
			{
				port.setDescription(p[3]);
			}
			boolean ok = name.equals("portAdd") ? firewall.processAdd(port) : firewall.processRemove(port);
			return ok + " " + firewall.getMessageId();
		}
		if (name.equals("language"))
		{
			NetLanguageServices language = NetLanguageServices.getPlatformLanguageServices();
			// The tag uses hyphens, as in de-DE; the reply reports the language the service then
			// holds.
			boolean ok = language.setDefaultLanguage(Locale.forLanguageTag(arg));
			return ok + " " + language.getDefaultLanguage();
		}
		if (name.equals("vnc"))
		{
			NetRemoteAdminServer vnc = NetRemoteAdminServer.getPlatform();
			boolean ok = vnc.processGet(Locale.US);
			return ok + " " + vnc.getVncList();
		}
		if (name.equals("status"))
		{
			NetNetworkStatusServer status = NetNetworkStatusServer.getPlatformNetworkStatus();
			return status.getStatus() + " " + status.getAppState();
		}
		if (name.equals("ntp"))
		{
			NetNTP ntp = NetNTP.getPlatform();
			// Several NTP servers are given separated by commas; the configured list is printed
			// after the result.
			String result = ntp.processUpdateNtp(arg.split(","));
			return result + " " + Arrays.toString(ntp.getNtpServer());
		}
		if (name.equals("timezone"))
		{
			NetNTP ntp = NetNTP.getPlatform();
			// The time zone ID is not split, so an ID with a slash such as Europe/Berlin stays
			// whole.
			boolean ok = ntp.processUpdateTimezone(arg);
			return ok + " " + ntp.processGetTimezone();
		}
		if (name.equals("dhcp"))
		{
			// ARG: first address of the pool/number of further addresses
			String[] a = arg.split("/");
			NetDHCP dhcp = NetDHCP.getPlatform();
			NetDhcpData data = dhcp.processGetDhcpDefault();
			data.setFirstAddress(a[0]);
			data.setRange(Integer.parseInt(a[1]));
			// The DHCP update runs with the calling user's ID and password.
			boolean ok = dhcp.processAddDhcp(data, user.getID(), user.getPasswordObject());
			return ok + " " + dhcp.getMessageId() + " " + dhcp.processGetStatus();
		}
		if (name.equals("dhcpTest"))
		{
			// ARG: first address of a pool/number of further addresses
			String[] a = arg.split("/");
			NetDHCP dhcp = NetDHCP.getPlatform();
			// This only tests the pool and reports the refusal's message id.
			boolean ok = dhcp.processTestAddressPool(a[0], Integer.parseInt(a[1]));
			return ok + " " + dhcp.getMessageId();
		}
		if (name.equals("vpnList"))
		{
			NetVpnServer vpn = NetVpnServer.getPlatform();
			StringBuilder list = new StringBuilder();
			for (com.ibm.bbp.net.common.NetVpnData d : vpn.processGetVpnList())
			{
				// Each connection prints as name, type and authentication followed by ';'.
				list.append(d.getName()).append(' ').append(d.getType()).append(' ').append(d.getAuthby()).append(' ')
						.append(';');
			}
			return list.toString() + " users=" + vpn.processGetUsers();
		}
		if (name.equals("vpnAdd"))
		{
			// ARG: name/shared key: a remote access connection (L2TP over IPsec) with a shared key
			String[] a = arg.split("/");
			com.ibm.bbp.net.common.NetVpnData conn = new com.ibm.bbp.net.common.NetVpnData();
			conn.setName(a[0]);
			conn.setType(com.ibm.bbp.net.common.NetVpnData.Type.REMOTEACCESS);
			conn.setAuthby(com.ibm.bbp.net.common.NetVpnData.AuthBy.secret);
			conn.setAuto(com.ibm.bbp.net.common.NetVpnData.Auto.add);
			conn.setLocalEndpoint("172.16.1.1");
			conn.setLocalGateway("172.16.2.2");
			conn.setRemoteEndpoint("0.0.0.0");
			conn.setSharedKey(a[1]);
			NetVpnServer vpn = NetVpnServer.getPlatform();
			boolean ok = vpn.processAddConnection(new com.ibm.bbp.net.common.NetVpnData[] { conn });
			return ok + " " + vpn.getMessageId();
		}
		if (name.equals("adminPassword"))
		{
			// the system administrator's password into the vault, as the first setup stores it
			com.ibm.bbp.security.vault.SystemAdminCreds.storePassword(new com.ibm.bbp.util.Password(arg));
			// Prints the administrator ID and whether the value read back equals the argument.
			return com.ibm.bbp.security.vault.SystemAdminCreds.getID() + " "
					+ arg.equals(com.ibm.bbp.security.vault.SystemAdminCreds.getPassword());
		}
		if (name.equals("vpnUser"))
		{
			// ARG: user/action (enroll, remove, ...)
			String[] a = arg.split("/");
			NetVpnServer vpn = NetVpnServer.getPlatform();
			// The action text, such as enroll, goes to the service unchanged.
			boolean ok = vpn.processUserAction(a[0], a[1]);
			return ok + " " + vpn.getMessageId() + " users=" + vpn.processGetUsers();
		}
		throw new IllegalArgumentException("no service step " + name);
	}
}
