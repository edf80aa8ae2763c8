// Stand-in for the appliance's next steps controller (the server side of /ibm/bbp/nextsteps),
// which the tree lacks. It keeps the posted steps and each user's state in memory for the life
// of the agent.
package taskagent.appmsg;

import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.nextsteps.common.NextStepsConstants;
import com.ibm.bbp.nextsteps.common.NextStepsTaskKeys;
import com.ibm.bbp.nextsteps.common.Query;
import com.ibm.bbp.nextsteps.common.QueryResult;
import com.ibm.bbp.nextsteps.common.UserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.IJSONType;
import org.json.JSONArray;
import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers the actions of the next steps client tasks:
 * <ul>
 * <li>post: stores one step ({comIbmBbpNextStep:..}) or several ({comIbmBbpNextSteps: one or an
 * array}), each with a new UUID and the time posted; replies
 * {comIbmBbpNextStepPostResult:{comIbmBbpNextStepsUuids:[..]}}.</li>
 * <li>query: the steps of the query's application (com.ibm.bbp.all = every application) or its
 * UUID, active, deleted or all as its filter says, in a QueryResult; the readme and additional
 * setup fields say what is there; the steps themselves only when the query asks for them.</li>
 * <li>delete (soft), remove (for good), deleteAll (soft-deletes every step): an unknown UUID
 * fails the request (BBP39002) and changes nothing.</li>
 * <li>queryUserState / setUserState: the requesting user's state.</li>
 * </ul>
 * A request without the data its action needs is answered BBP39001.
 */
public class NextStepsHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/" + NextStepsConstants.NEXT_STEPS_RESOURCE;

	private final Map<String, NextStep> steps = new LinkedHashMap<String, NextStep>();

	private final Map<String, UserState> userStates = new HashMap<String, UserState>();

	private long lastTime = 0;

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public synchronized String handle(String task, Map<String, String> data, String user) throws Exception
	{
		Locale locale = AppMsgReplies.locale(data);
		String action = (data == null) ? null : data.get("action");
		JSONObject reqData = AppMsgReplies.requestData(data);
		if (user == null || user.length() == 0)
		{
			return error(NextStepsConstants.NS_MSG_NOUSER, null, locale);
		}
		if (NextStepsTaskKeys.ACTION_POST.equals(action))
		{
			return post(reqData, locale);
		}
		if (NextStepsTaskKeys.ACTION_QUERY.equals(action))
		{
			return query(reqData, locale);
		}
		if (NextStepsTaskKeys.ACTION_DELETE.equals(action) || NextStepsTaskKeys.ACTION_REMOVE.equals(action))
		{
			return delete(reqData, NextStepsTaskKeys.ACTION_DELETE.equals(action), locale);
		}
		if (NextStepsTaskKeys.ACTION_DELETE_ALL.equals(action))
		{
			for (NextStep step : steps.values())
			{
				step.setSoftDeleted(true);
			}
			return ok(null, locale);
		}
		if (NextStepsTaskKeys.ACTION_QUERY_USER_STATE.equals(action))
		{
			UserState state = userStates.get(user);
			if (state == null)
			{
				state = new UserState(user);
			}
			return ok(state.toJSON(), locale);
		}
		if (NextStepsTaskKeys.ACTION_SET_USER_STATE.equals(action))
		{
			if (reqData == null || reqData.optJSONObject(NextStepsTaskKeys.OBJ_USER_STATE) == null)
			{
				return error(NextStepsConstants.NS_MSG_NO_REQ_DATA, null, locale);
			}
			UserState state = new UserState(new JSONObject(reqData.toString()));
			state.setUserId(user);
			userStates.put(user, state);
			return ok(null, locale);
		}
		return error(NextStepsConstants.NS_MSG_EXCEPTION, new Object[] { action }, locale);
	}

	private String post(JSONObject reqData, Locale locale)
	{
		List<JSONObject> posted = new ArrayList<JSONObject>();
		if (reqData != null)
		{
			if (reqData.optJSONObject(NextStepsTaskKeys.OBJ_STEP) != null)
			{
				posted.add(reqData);
			}
			for (IJSONType item : AppMsgReplies.items(reqData, NextStepsTaskKeys.OBJ_STEPS))
			{
				if (!(item instanceof JSONObject) || ((JSONObject) item).optJSONObject(NextStepsTaskKeys.OBJ_STEP) == null)
				{
					return error(NextStepsConstants.NS_MSG_NO_REQ_DATA, null, locale);
				}
				posted.add((JSONObject) item);
			}
		}
		if (posted.isEmpty())
		{
			return error(NextStepsConstants.NS_MSG_NO_REQ_DATA, null, locale);
		}
		JSONArray uuids = new JSONArray();
		for (JSONObject jo : posted)
		{
			NextStep step = new NextStep(new JSONObject(jo.toString()));
			String uuid = UUID.randomUUID().toString();
			step.setUuid(uuid);
			step.setDatePosted(serverTime());
			step.setSoftDeleted(false);
			steps.put(uuid, step);
			uuids.put(uuid);
		}
		JSONObject result = new JSONObject();
		result.put(NextStepsTaskKeys.OBJ_UUIDS, uuids);
		JSONObject payload = new JSONObject();
		payload.put(NextStepsTaskKeys.OBJ_POST_RESULT, result);
		return ok(payload, locale);
	}

	private String query(JSONObject reqData, Locale locale) throws Exception
	{
		if (reqData == null || reqData.optJSONObject(NextStepsTaskKeys.OBJ_QUERY) == null)
		{
			return error(NextStepsConstants.NS_MSG_NO_REQ_DATA, null, locale);
		}
		Query q = new Query(reqData);
		String appId = q.getAppId();
		String uuid = q.getUuid();
		String filter = q.getFilter();

		QueryResult result = new QueryResult(appId);
		List<NextStep> found = new ArrayList<NextStep>();
		for (NextStep step : steps.values())
		{
			if (uuid != null && !uuid.equals(step.getUuid()))
			{
				continue;
			}
			if (appId != null && !appId.equals(NextStepsConstants.NS_ALL_NEXT_STEPS) && !appId.equals(step.getAppId()))
			{
				continue;
			}
			if (Query.FILTER_ACTIVE_STEPS.equals(filter) && step.getSoftDeleted())
			{
				continue;
			}
			if (Query.FILTER_DELETED_STEPS.equals(filter) && !step.getSoftDeleted())
			{
				continue;
			}
			found.add(step);
			if (step.getSoftDeleted() || step.getFiles() == null)
			{
				continue;
			}
			if (step.getCategoryAsEnum() == NextStep.CATEGORY.README)
			{
				result.setReadmeAvailable(true);
				result.setReadmeUuid(step.getUuid());
				result.setReadmeTitle(step.getTitle(locale));
				result.setReadmeUri(step.getUri(locale));
			}
			else if (!result.getAddSetupStepsAvailable())
			{
				result.setAddSetupStepsAvailable(true);
				result.setAddSetupTitle(step.getTitle(locale));
				result.setAddSetupUri(step.getUri(locale));
			}
		}
		if (q.getIncludeExtended())
		{
			result.addNextSteps(found);
		}
		return ok(result.toJSON(), locale);
	}

	private String delete(JSONObject reqData, boolean soft, Locale locale)
	{
		JSONObject del = (reqData == null) ? null : reqData.optJSONObject(NextStepsTaskKeys.OBJ_DELETE);
		List<String> uuids = new ArrayList<String>();
		uuids.addAll(AppMsgReplies.strings(del, NextStepsTaskKeys.OBJ_UUIDS));
		uuids.addAll(AppMsgReplies.strings(del, NextStepsTaskKeys.OBJ_UUID));
		if (uuids.isEmpty())
		{
			return error(NextStepsConstants.NS_MSG_NO_REQ_DATA, null, locale);
		}
		for (String uuid : uuids)
		{
			if (!steps.containsKey(uuid))
			{
				return error(NextStepsConstants.NS_MSG_EXCEPTION, new Object[] { uuid }, locale);
			}
		}
		for (String uuid : uuids)
		{
			if (soft)
			{
				steps.get(uuid).setSoftDeleted(true);
			}
			else
			{
				steps.remove(uuid);
			}
		}
		return ok(null, locale);
	}

	/** The current time, always later than the time given before. */
	private long serverTime()
	{
		long now = System.currentTimeMillis();
		if (now <= lastTime)
		{
			now = lastTime + 1;
		}
		lastTime = now;
		return now;
	}

	private static String ok(JSONObject payload, Locale locale)
	{
		return AppMsgReplies.reply(NextStepsTaskKeys.CONTROLLER_OBJECT_ID, NextStepsTaskKeys.CONTROLLER_VERSION,
			AppMsgReplies.SUCCESS, null, payload, locale);
	}

	private static String error(String msgId, Object[] args, Locale locale)
	{
		return AppMsgReplies.reply(NextStepsTaskKeys.CONTROLLER_OBJECT_ID, NextStepsTaskKeys.CONTROLLER_VERSION,
			msgId, args, null, locale);
	}
}
