// Stand-in for the appliance's request dispatcher of the network manager, which the tree lacks:
// it answers the interface requests of NetInterfaceTask from the port registry.
package taskagent.net;

import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.portregistry.NetPortRegistry;
import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers /ibm/bbp/net/interface/. Action getAssociatedApplications, request data {interface:
 * {ipAddress, ...}}: the reply's payload lists the applications of the port registry reached at
 * the interface's address ({applications: [{applicationName, privateHostName, publicHostName}]}).
 */
public class NetInterfaceHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/net/interface/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject request = NetReplies.requestData(data);
		Locale locale = NetReplies.locale(data);
		if (!"getAssociatedApplications".equals(action))
		{
			return NetReplies.reply("NetInterface", false, "BBP10002", null, "Unknown interface request: " + action, null,
					locale);
		}
		NetInterfaceData iface = NetReplies.toInterface(request.optJSONObject("interface"));
		if (iface == null || iface.getIpAddress() == null)
		{
			return NetReplies.reply("NetInterface", false, "BBP10002", null, "The request names no interface address",
					null, locale);
		}
		try
		{
			ArrayList<NetApplicationData> applications = NetPortRegistry.getAssociatedApplications(iface.getIpAddress());
			JSONObject payload = new JSONObject();
			payload.put("applications", NetReplies.toJSON(applications));
			return NetReplies.reply("NetInterface", true, null, null, null, payload, locale);
		}
		catch (BBPException e)
		{
			return NetReplies.reply("NetInterface", false, e.getBBPMessage().getId(), e.getBBPMessage().getArgs(), null,
					null, locale);
		}
	}
}
