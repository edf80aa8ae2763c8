// Stand-in for the appliance's message center controller (the server side of /ibm/bbp/messages),
// which the tree lacks. It keeps the posted messages in memory for the life of the agent.
package taskagent.appmsg;

import com.ibm.bbp.messagecenter.common.MessageCenterConstants;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.MessageCenterTaskKeys;
import com.ibm.bbp.messagecenter.common.Query;
import com.ibm.bbp.messagecenter.common.Summary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.IJSONType;
import org.json.JSONArray;
import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers the actions of the message center client tasks:
 * <ul>
 * <li>post: stores one message ({comIbmBbpMsgCntrMessage:..}) or several
 * ({comIbmBbpMsgCntrMessages: one or an array}), gives each a new UUID and the server time, and
 * replies {comIbmBbpMsgCntrPostResult:{comIbmBbpMsgCntrUuids:[..]}} in the order posted.</li>
 * <li>query: the messages the user may see, posted after startRange (and up to endRange when it
 * is set), of the query's type (10 = all), deleted or not as the query's "deleted" flag says,
 * oldest first: {comIbmBbpMsgCntrQueryResult:{dataFormat, comIbmBbpMsgCntrServerTime,
 * comIbmBbpMsgCntrMessages:[..]}}.</li>
 * <li>markDeleted: soft-deletes the listed UUIDs for the requesting user only; an unknown UUID
 * fails the request (BBP38003) and deletes nothing.</li>
 * <li>getSummary: counts of the user's undeleted messages by category.</li>
 * </ul>
 * A message with groups is seen by the members of those groups. Membership comes from the
 * system property taskagent.appmsg.groups ("Administrators=admin,ops;Users=bob"); when it is not
 * set, every signed-in user counts as a member of every group.
 */
public class MessageCenterHandler implements TaskHandler
{
	private static final String GROUPS_PROPERTY = "taskagent.appmsg.groups";

	private static final String RESOURCE = "/ibm/bbp/" + MessageCenterConstants.MESSAGE_CENTER_RESOURCE;

	/** A posted message with what the server keeps beside it. */
	private static final class Stored
	{
		final MessageCenterMessage msg;
		final long posted;
		final String poster;
		final Set<String> deletedBy = new HashSet<String>();

		Stored(MessageCenterMessage msg, long posted, String poster)
		{
			this.msg = msg;
			this.posted = posted;
			this.poster = poster;
		}
	}

	private final Map<String, Stored> messages = new LinkedHashMap<String, Stored>();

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
			return error(MessageCenterConstants.MC_MSG_NOUSER, null, locale);
		}
		if (MessageCenterTaskKeys.ACTION_POST.equals(action))
		{
			return post(reqData, user, locale);
		}
		if (MessageCenterTaskKeys.ACTION_QUERY.equals(action))
		{
			return query(reqData, user, locale);
		}
		if (MessageCenterTaskKeys.ACTION_DELETE.equals(action))
		{
			return markDeleted(reqData, user, locale);
		}
		if (MessageCenterTaskKeys.ACTION_GET_SUMMARY.equals(action))
		{
			return summary(user, locale);
		}
		return error(MessageCenterConstants.MC_MSG_UNKNOWN_ACTION, new Object[] { action }, locale);
	}

	private String post(JSONObject reqData, String user, Locale locale)
	{
		List<JSONObject> posted = new ArrayList<JSONObject>();
		if (reqData != null)
		{
			if (reqData.optJSONObject(MessageCenterTaskKeys.OBJ_MSG) != null)
			{
				posted.add(reqData);
			}
			for (IJSONType item : AppMsgReplies.items(reqData, MessageCenterTaskKeys.OBJ_MSGS))
			{
				if (!(item instanceof JSONObject) || ((JSONObject) item).optJSONObject(MessageCenterTaskKeys.OBJ_MSG) == null)
				{
					return error(MessageCenterConstants.MC_MSG_NO_REQ_DATA, null, locale);
				}
				posted.add((JSONObject) item);
			}
		}
		if (posted.isEmpty())
		{
			return error(MessageCenterConstants.MC_MSG_NO_REQ_DATA, null, locale);
		}
		JSONArray uuids = new JSONArray();
		for (JSONObject jo : posted)
		{
			MessageCenterMessage msg = new MessageCenterMessage(new JSONObject(jo.toString()));
			String uuid = UUID.randomUUID().toString();
			msg.setUUID(uuid);
			messages.put(uuid, new Stored(msg, serverTime(), user));
			uuids.put(uuid);
		}
		JSONObject result = new JSONObject();
		result.put(MessageCenterTaskKeys.OBJ_UUIDS, uuids);
		JSONObject payload = new JSONObject();
		payload.put(MessageCenterTaskKeys.OBJ_POST_RESULT, result);
		return ok(payload, locale);
	}

	private String query(JSONObject reqData, String user, Locale locale)
	{
		if (reqData == null || reqData.optJSONObject(MessageCenterTaskKeys.OBJ_QUERY) == null)
		{
			return error(MessageCenterConstants.MC_MSG_NO_REQ_DATA, null, locale);
		}
		Query q = new Query(reqData);
		long start = q.getStartTime();
		long end = q.getEndTime();
		int type = q.getMessageType();
		boolean deleted = q.getDeleted();
		long now = serverTime();

		JSONArray found = new JSONArray();
		for (Stored s : messages.values())
		{
			if (!visible(s, user))
			{
				continue;
			}
			if (s.posted <= start || (end > 0 && s.posted > end))
			{
				continue;
			}
			if (type != MessageCenterTaskKeys.ALL_MSGS && type != s.msg.getMessageType())
			{
				continue;
			}
			if (s.deletedBy.contains(user) != deleted)
			{
				continue;
			}
			found.put(s.msg.toJSON());
		}
		JSONObject result = new JSONObject();
		result.put("dataFormat", 1);
		result.put(MessageCenterTaskKeys.OBJ_SERVERTIME, now);
		result.put(MessageCenterTaskKeys.OBJ_MSGS, found);
		JSONObject payload = new JSONObject();
		payload.put(MessageCenterTaskKeys.OBJ_QUERY_RESULT, result);
		return ok(payload, locale);
	}

	private String markDeleted(JSONObject reqData, String user, Locale locale)
	{
		JSONObject del = (reqData == null) ? null : reqData.optJSONObject(MessageCenterTaskKeys.OBJ_DELETE);
		List<String> uuids = new ArrayList<String>();
		uuids.addAll(AppMsgReplies.strings(del, MessageCenterTaskKeys.OBJ_UUIDS));
		uuids.addAll(AppMsgReplies.strings(del, MessageCenterTaskKeys.OBJ_UUID));
		if (uuids.isEmpty())
		{
			return error(MessageCenterConstants.MC_MSG_NO_REQ_DATA, null, locale);
		}
		for (String uuid : uuids)
		{
			Stored s = messages.get(uuid);
			if (s == null || !visible(s, user))
			{
				return error(MessageCenterConstants.MC_MSG_INVALID_UUID, new Object[] { uuid }, locale);
			}
		}
		for (String uuid : uuids)
		{
			messages.get(uuid).deletedBy.add(user);
		}
		return ok(null, locale);
	}

	private String summary(String user, Locale locale)
	{
		int errors = 0;
		int warnings = 0;
		int infos = 0;
		for (Stored s : messages.values())
		{
			if (!visible(s, user) || s.deletedBy.contains(user))
			{
				continue;
			}
			MessageCenterMessage.MSG_CAT cat = s.msg.getMsgCategory();
			if (cat == MessageCenterMessage.MSG_CAT.INFO)
			{
				infos++;
			}
			else if (cat == MessageCenterMessage.MSG_CAT.WARNING)
			{
				warnings++;
			}
			else
			{
				errors++;
			}
		}
		Summary summary = new Summary();
		summary.setNumberErrorMessages(errors);
		summary.setNumberWarningMessages(warnings);
		summary.setNumberInformationalMessages(infos);
		return ok(summary.toJSON(), locale);
	}

	/** The poster sees a message; others when it has no groups or they are in one of them. */
	private boolean visible(Stored s, String user)
	{
		if (user.equals(s.poster))
		{
			return true;
		}
		List<String> groups = s.msg.getGroups();
		if (groups.isEmpty())
		{
			return true;
		}
		Map<String, Set<String>> members = groupMembers();
		if (members == null)
		{
			return true;
		}
		for (String g : groups)
		{
			Set<String> m = members.get(g);
			if (m != null && m.contains(user))
			{
				return true;
			}
		}
		return false;
	}

	/** The membership the groups property names, or null when the property is not set. */
	private static Map<String, Set<String>> groupMembers()
	{
		String prop = System.getProperty(GROUPS_PROPERTY);
		if (prop == null)
		{
			return null;
		}
		Map<String, Set<String>> members = new HashMap<String, Set<String>>();
		for (String group : prop.split(";"))
		{
			int eq = group.indexOf('=');
			if (eq <= 0)
			{
				continue;
			}
			Set<String> users = new HashSet<String>();
			for (String u : group.substring(eq + 1).split(","))
			{
				if (u.trim().length() > 0)
				{
					users.add(u.trim());
				}
			}
			members.put(group.substring(0, eq).trim(), users);
		}
		return members;
	}

	/** The current time, always later than the time given before, so range queries never miss. */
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
		return AppMsgReplies.reply(MessageCenterTaskKeys.CONTROLLER_OBJECT_ID, MessageCenterTaskKeys.CONTROLLER_VERSION,
			AppMsgReplies.SUCCESS, null, payload, locale);
	}

	private static String error(String msgId, Object[] args, Locale locale)
	{
		return AppMsgReplies.reply(MessageCenterTaskKeys.CONTROLLER_OBJECT_ID, MessageCenterTaskKeys.CONTROLLER_VERSION,
			msgId, args, null, locale);
	}
}
