// Stand-in for the appliance's request dispatcher of the network manager, which the tree lacks:
// it answers the port registry requests of NetPortRegistryTask with NetPortRegistry.
package taskagent.net;

import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.portregistry.NetPortRegistry;
import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers /ibm/bbp/net/portregistry/. Actions: list (payload {applications: [...]}: the
 * registered applications with their host names) and updateApplications (request data
 * {applications: [{applicationName, privateHostName, publicHostName}]}: their new host names).
 */
public class NetPortRegistryHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/net/portregistry/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject request = NetReplies.requestData(data);
		Locale locale = NetReplies.locale(data);
		try
		{
			if ("list".equals(action))
			{
				JSONObject payload = new JSONObject();
				payload.put("applications", NetReplies.toJSON(NetPortRegistry.getApplications()));
				return NetReplies.reply("NetPortRegistry", true, null, null, null, payload, locale);
			}
			if ("updateApplications".equals(action))
			{
				JSONArray array = request.optJSONArray("applications");
				if (array == null)
				{
					return NetReplies.reply("NetPortRegistry", false, "BBP10002", null,
							"The request names no applications", null, locale);
				}
				ArrayList<NetApplicationData> applications = new ArrayList<NetApplicationData>();
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject json = array.getJSONObject(i);
					applications.add(new NetApplicationData(json.getString("applicationName"), json.optString(
							"privateHostName", null), json.optString("publicHostName", null)));
				}
				NetPortRegistry.updateApplications(applications);
				return NetReplies.reply("NetPortRegistry", true, null, null, null, null, locale);
			}
			return NetReplies.reply("NetPortRegistry", false, "BBP10002", null, "Unknown port registry request: " + action,
					null, locale);
		}
		catch (BBPException e)
		{
			return NetReplies.reply("NetPortRegistry", false, e.getBBPMessage().getId(), e.getBBPMessage().getArgs(), null,
					null, locale);
		}
	}
}
