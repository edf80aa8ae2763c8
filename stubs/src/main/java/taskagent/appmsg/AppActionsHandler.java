// Stand-in for the appliance's app actions controller (the server side of
// /ibm/bbp/appaction/<resourceId>), which the tree lacks. It starts, stops and asks the state of
// the services behind a resource through the tree's LinuxServices, that is through the
// init scripts in /etc/init.d.
package taskagent.appmsg;

import com.ibm.bbp.app.actions.common.AppActionsConstants;
import com.ibm.bbp.app.actions.common.AppActionsResponse;
import com.ibm.bbp.app.actions.common.AppActionsStatus;
import com.ibm.bbp.app.actions.common.AppActionsTaskKeys;
import com.ibm.bbp.app.actions.common.LinuxServices;
import com.ibm.bbp.app.info.common.AppInfo;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers AppActionsTask: the action (start, stop, restart, getStatus) is run on every
 * service of the resource named by the last path segment ("*" = every resource). The reply holds
 * {comIbmBbpAppActionsResponses:[AppActionsResponse...]}, one per resource, with each service's
 * state and the rolled-up state; the main status is BBP00001, or the first failure (BBP45461 start,
 * BBP45462 stop, BBP45463 restart, BBP45460/BBP45464 status).
 * <p>
 * The services of each resource come from the system property taskagent.appactions
 * ("fileserver=smb,haldaemon;print=cups"); when it is not set, each of the services the tree names
 * (smb, cups, haldaemon) is a resource of its own name. It is read when the agent starts (each
 * resource gets its own path); a request for any other resource is answered BBP45451.
 */
public class AppActionsHandler implements TaskHandler
{
	private static final String RESOURCES_PROPERTY = "taskagent.appactions";

	private static final String PREFIX = "/ibm/bbp/" + AppActionsTaskKeys.APP_ACTIONS_URI_PATTERN + "/";

	/**
	 * The path of each resource (the agent hands a request to the longest registered path it
	 * starts with), the wildcard, and the bare prefix for resources that are not there.
	 */
	public String[] tasks()
	{
		List<String> paths = new ArrayList<String>();
		for (String id : resources().keySet())
		{
			paths.add(PREFIX + id);
		}
		paths.add(PREFIX + AppActionsConstants.APP_ACTION_WILDCARD);
		paths.add(PREFIX);
		return paths.toArray(new String[0]);
	}

	public synchronized String handle(String task, Map<String, String> data, String user) throws Exception
	{
		Locale locale = AppMsgReplies.locale(data);
		String action = (data == null) ? null : data.get("action");
		String resourceId = (task != null && task.startsWith(PREFIX)) ? task.substring(PREFIX.length()) : "";

		AppActionsConstants.AppActions act;
		try
		{
			act = AppActionsConstants.AppActions.valueOf(action);
		}
		catch (Exception e)
		{
			return reply(new BBPMessage(AppActionsConstants.APP_ACTION_MSG_NOT_SUPPORTED, null, new Object[] { action }), null, locale);
		}
		Map<String, List<String>> resources = resources();
		List<String> ids = new ArrayList<String>();
		if (resourceId.equals(AppActionsConstants.APP_ACTION_WILDCARD))
		{
			ids.addAll(resources.keySet());
		}
		else if (resources.containsKey(resourceId))
		{
			ids.add(resourceId);
		}
		else
		{
			return reply(new BBPMessage(AppActionsConstants.APP_ACTION_MSG_RESOURCE_NOT_FOUND, null, new Object[] { resourceId }), null, locale);
		}

		BBPMessage mainStatus = new BBPMessage(AppMsgReplies.SUCCESS, null);
		List<AppActionsResponse> responses = new ArrayList<AppActionsResponse>();
		for (String id : ids)
		{
			AppActionsResponse resp = run(act, id, resources.get(id));
			responses.add(resp);
			if (mainStatus.isBbpSuccess() && !resp.getRollUpMessage().isBbpSuccess())
			{
				mainStatus = resp.getRollUpMessage();
			}
		}
		JSONObject payload = new JSONObject();
		payload.put(AppActionsResponse.KEY_OBJECT_LIST_NAME, AppActionsResponse.responseListToJSON(responses, locale));
		return reply(mainStatus, payload, locale);
	}

	/** Runs the action on each service of one resource. */
	private AppActionsResponse run(AppActionsConstants.AppActions act, String resourceId, List<String> services)
	{
		List<AppActionsStatus> statusList = new ArrayList<AppActionsStatus>();
		List<BBPMessage> messages = new ArrayList<BBPMessage>();
		for (String service : services)
		{
			LinuxServices ls = new LinuxServices(service);
			BBPMessage msg;
			try
			{
				switch (act)
				{
					case start:
						msg = ls.start();
						break;
					case stop:
						msg = ls.stop();
						break;
					case restart:
						msg = ls.restart();
						break;
					default:
						msg = ls.status();
				}
			}
			catch (BBPException e)
			{
				String id = (act == AppActionsConstants.AppActions.start) ? AppActionsConstants.APP_ACTION_MSG_START_ERROR
					: (act == AppActionsConstants.AppActions.stop) ? AppActionsConstants.APP_ACTION_MSG_STOP_ERROR
					: AppActionsConstants.APP_ACTION_MSG_RESTART_ERROR;
				msg = new BBPMessage(id, null, new Object[] { service });
			}
			AppActionsStatus status = ls.getAppActionsStatus();
			status.setResourceId(service);
			if (!msg.isBbpSuccess())
			{
				status.setDetailMessage(msg);
				messages.add(msg);
			}
			statusList.add(status);
		}

		AppActionsResponse resp = new AppActionsResponse();
		resp.setResourceId(resourceId);
		resp.setInstallState(AppInfo.InstallState.INSTALLED);
		AppActionsStatus rollUp = new AppActionsStatus(AppActionsStatus.rollUpAppState(statusList));
		rollUp.setResourceId(resourceId);
		resp.setRollUpStatus(rollUp);
		resp.setAppStatusList(statusList);
		resp.setAppMessageList(messages);
		resp.setRollUpMessage(messages.isEmpty() ? new BBPMessage(AppMsgReplies.SUCCESS, null) : messages.get(0));
		return resp;
	}

	/** Resource id to its services, from the property or the services the tree names. */
	private static Map<String, List<String>> resources()
	{
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		String prop = System.getProperty(RESOURCES_PROPERTY);
		if (prop == null)
		{
			for (String s : new String[] { AppActionsConstants.FILESERVER_SERVICE, AppActionsConstants.PRINT_SERVICE,
				AppActionsConstants.HAL_SERVICE })
			{
				map.put(s, Arrays.asList(s));
			}
			return map;
		}
		for (String entry : prop.split(";"))
		{
			int eq = entry.indexOf('=');
			if (eq <= 0)
			{
				continue;
			}
			List<String> services = new ArrayList<String>();
			for (String s : entry.substring(eq + 1).split(","))
			{
				if (s.trim().length() > 0)
				{
					services.add(s.trim());
				}
			}
			map.put(entry.substring(0, eq).trim(), services);
		}
		return map;
	}

	private static String reply(BBPMessage status, JSONObject payload, Locale locale)
	{
		return AppMsgReplies.reply(AppActionsTaskKeys.APP_ACTIONS_OBJECT_ID, AppActionsTaskKeys.APP_ACTIONS_VERSION, status,
			payload, locale);
	}
}
