// Stand-in for the appliance's request dispatcher of the network manager, which the tree lacks:
// it passes the network changes that NetAppConfigTask reports on to the applications of the
// port registry (the applications' own handlers are not in the tree).
package taskagent.net;

import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetUtil;
import com.ibm.bbp.net.portregistry.NetPortRegistry;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers /ibm/bbp/net/appconfig/, the network manager's notice to the applications. Actions
 * with request data {oldInterface, newInterface, conflictHostNames}: add, remove, update,
 * addHostName, removeHostName, updateHostName, updateDomainName; with {route}: addRoute,
 * removeRoute. The applications told are those of the port registry that the change touches:
 * those reached at the old or new address or known by the old or new host name, those in the
 * old domain for a domain change, and every application for a route. The reply has one
 * sub-status message per application told (keyed by its name); its main status is success
 * when every application took the change.
 */
public class NetAppConfigHandler implements TaskHandler
{
	private static final String CLASS = NetAppConfigHandler.class.getName();
	private static final BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	private static final String RESOURCE = "/ibm/bbp/net/appconfig/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject request = NetReplies.requestData(data);
		Locale locale = NetReplies.locale(data);
		NetInterfaceData oldInterface = NetReplies.toInterface(request.optJSONObject("oldInterface"));
		NetInterfaceData newInterface = NetReplies.toInterface(request.optJSONObject("newInterface"));
		NetRouteData route = NetReplies.toRoute(request.optJSONObject("route"));
		List<NetApplicationData> told;
		String change;
		try
		{
			if ("addRoute".equals(action) || "removeRoute".equals(action))
			{
				if (route == null)
				{
					return NetReplies.reply("NetAppConfig", false, "BBP10002", null, "The request names no route", null,
							locale);
				}
				told = NetPortRegistry.getApplications();
				change = action + " " + route;
			}
			else if ("add".equals(action) || "addHostName".equals(action))
			{
				if (newInterface == null)
				{
					return missingInterface(action, locale);
				}
				told = affected(null, newInterface, false);
				change = action + " " + newInterface.getIpAddress() + " " + newInterface.getHostName();
			}
			else if ("remove".equals(action) || "removeHostName".equals(action))
			{
				if (oldInterface == null)
				{
					return missingInterface(action, locale);
				}
				told = affected(oldInterface, null, false);
				change = action + " " + oldInterface.getIpAddress() + " " + oldInterface.getHostName();
			}
			else if ("update".equals(action) || "updateHostName".equals(action) || "updateDomainName".equals(action))
			{
				if (oldInterface == null || newInterface == null)
				{
					return missingInterface(action, locale);
				}
				told = affected(oldInterface, newInterface, "updateDomainName".equals(action));
				change = action + " " + oldInterface.getIpAddress() + " " + oldInterface.getHostName() + " -> "
						+ newInterface.getIpAddress() + " " + newInterface.getHostName();
			}
			else
			{
				return NetReplies.reply("NetAppConfig", false, "BBP10002", null, "Unknown application configuration request: "
						+ action, null, locale);
			}
		}
		catch (BBPException e)
		{
			return NetReplies.reply("NetAppConfig", false, e.getBBPMessage().getId(), e.getBBPMessage().getArgs(), null,
					null, locale);
		}
		Map<String, BBPMessage> subStatus = new LinkedHashMap<String, BBPMessage>();
		for (NetApplicationData app : told)
		{
			netLogger.info("Told application " + app.getApplicationName() + " of " + change, CLASS, "handle");
			subStatus.put(app.getApplicationName(), new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null));
		}
		return NetReplies.reply("NetAppConfig", true, null, null, null, null, subStatus, locale);
	}

	private static String missingInterface(String action, Locale locale)
	{
		return NetReplies.reply("NetAppConfig", false, "BBP10002", null, "The request " + action
				+ " names no interface", null, locale);
	}

	/**
	 * The applications a change of an address touches: reached at the old or new address,
	 * known by the old or new host name, or (domainChange) with a host name in the old domain.
	 */
	private static List<NetApplicationData> affected(NetInterfaceData oldInterface, NetInterfaceData newInterface,
			boolean domainChange) throws BBPException
	{
		List<NetApplicationData> result = new ArrayList<NetApplicationData>();
		List<String> names = new ArrayList<String>();
		for (NetInterfaceData iface : new NetInterfaceData[] { oldInterface, newInterface })
		{
			if (iface != null && iface.getIpAddress() != null)
			{
				for (NetApplicationData app : NetPortRegistry.getAssociatedApplications(iface.getIpAddress()))
				{
					if (!names.contains(app.getApplicationName()))
					{
						names.add(app.getApplicationName());
					}
				}
			}
		}
		String oldDomain = null;
		if (domainChange && oldInterface != null && oldInterface.getHostName() != null
				&& oldInterface.getHostName().indexOf('.') > 0)
		{
			oldDomain = oldInterface.getHostName().substring(oldInterface.getHostName().indexOf('.') + 1);
		}
		for (NetApplicationData app : NetPortRegistry.getApplications())
		{
			boolean touched = names.contains(app.getApplicationName());
			for (NetInterfaceData iface : new NetInterfaceData[] { oldInterface, newInterface })
			{
				if (iface != null && iface.getHostName() != null)
				{
					touched = touched || NetUtil.equalsHostName(app.getPrivateHostName(), iface.getHostName())
							|| NetUtil.equalsHostName(app.getPublicHostName(), iface.getHostName());
				}
			}
			if (oldDomain != null)
			{
				touched = touched || inDomain(app.getPrivateHostName(), oldDomain) || inDomain(app.getPublicHostName(), oldDomain);
			}
			if (touched)
			{
				result.add(app);
			}
		}
		return result;
	}

	private static boolean inDomain(String hostName, String domain)
	{
		return hostName != null && hostName.toLowerCase().endsWith("." + domain.toLowerCase());
	}
}
