// Stand-in for the appliance's request dispatcher of the network manager, which the tree lacks:
// it hands the region requests that other systems send to NetRegionServer.handleRequest.
package taskagent.net;

import com.ibm.bbp.net.server.NetRegionServer;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers /ibm/bbp/net/region/: the action is the region request (addPrimary, addSecondary,
 * pingRemote, getAllSecondaries, ...), the request data its fields; the reply carries
 * NetRegionServer.getResponsePayload(action).
 */
public class NetRegionHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/net/region/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject payload = NetReplies.requestData(data);
		Locale locale = NetReplies.locale(data);
		NetRegionServer server = NetRegionServer.getPlatform();
		synchronized (server)
		{
			boolean ok = server.handleRequest(action, payload);
			return NetReplies.reply("NetRegion", ok, server.getMessageId(), server.getMessageArgs(),
					server.getMessageCause(), server.getResponsePayload(action), locale);
		}
	}
}
