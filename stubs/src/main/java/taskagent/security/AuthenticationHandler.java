// Stand-in for the appliance's authentication service (the server side of
// /ibm/bbp/security/authentication/), which the tree lacks: it names the system's default
// credentials, under which the system's own requests from this machine are signed in.
package taskagent.security;

import com.ibm.bbp.util.os.OSUtils;

import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;
import taskagent.net.NetReplies;

/**
 * Answers AuthenticationTask. Action getDefaultCreds: the payload
 * {comIbmBbpDefaultCreds: {userId}} names the default credentials, the platform's default BBP
 * administrator; the agent signs a request in under that id without a password when it comes
 * from this machine (TaskAgent). Another action is answered BBP45413.
 */
public class AuthenticationHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/security/authentication/";

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	/** @return the user id of the default credentials */
	public static String defaultUserId()
	{
		return OSUtils.getDefaultBBPAdminID();
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		boolean ok = "getDefaultCreds".equals(data.get("action"));
		JSONObject payload = ok ? new JSONObject().put("comIbmBbpDefaultCreds", new JSONObject().put("userId", defaultUserId())) : null;
		return NetReplies.reply("security/authentication", ok, "BBP45413", null, null, payload, NetReplies.locale(data));
	}
}
