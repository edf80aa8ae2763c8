// Stand-in for the appliance's request dispatcher of the network manager, which the tree lacks:
// it hands the setup wizard's network requests to NetConfig.handleRequest.
package taskagent.net;

import com.ibm.bbp.framework.common.BbpProgressMonitor;
import com.ibm.bbp.net.server.NetConfig;
import com.ibm.bbp.util.Password;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers /ibm/bbp/net/config/: the action is the NetConfig request (get, status, set, test,
 * reconfigure, reset, ...), the request data its payload; the reply carries
 * NetConfig.getResponsePayload(action). The requests go to the platform's one NetConfig, one at a
 * time, as NetConfig keeps the state of the wizard between them. Each request gets a progress
 * monitor of its own (reconfigure and verifyReconfigure report their steps on it).
 */
public class NetConfigHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/net/config/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject payload = NetReplies.requestData(data);
		Locale locale = NetReplies.locale(data);
		NetConfig config = NetConfig.getPlatform();
		synchronized (config)
		{
			BbpProgressMonitor progress = new BbpProgressMonitor();
			boolean ok = config.handleRequest(action, payload, user, new Password(data.get("password")), locale, progress);
			progress.setState(ok ? BbpProgressMonitor.PROG_STATE_DONE : BbpProgressMonitor.PROG_STATE_ERROR);
			return NetReplies.reply("NetConfig", ok, config.getMessageId(), config.getMessageArgs(),
					config.getMessageCause(), config.getResponsePayload(action), locale);
		}
	}
}
