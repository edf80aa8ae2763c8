// Stand-in for the appliance's authentication service (the server side of
// /ibm/bbp/security/authentication/), which the tree lacks: it names the system's default
// credentials, under which the system's own requests from this machine are signed in.
package taskagent.security;

import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers AuthenticationTask (018). Action getDefaultCreds: the payload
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
		String l = data.get("locale");
		BbpTaskResponse resp = new BbpTaskResponse("security/authentication", "1.0",
				(l == null || l.length() == 0) ? Locale.getDefault() : Locale.forLanguageTag(l.replace('_', '-')));
		if (!"getDefaultCreds".equals(data.get("action")))
		{
			resp.setMainStatus(new BBPMessage("BBP45413", null));
			return new JSONArray().put(resp.toJSON()).toString();
		}
		resp.setMainStatus(new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null));
		resp.setPayload(new JSONObject().put("comIbmBbpDefaultCreds", new JSONObject().put("userId", defaultUserId())));
		return new JSONArray().put(resp.toJSON()).toString();
	}
}
