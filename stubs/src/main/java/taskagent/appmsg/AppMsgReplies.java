// Stand-in for the appliance's server side of the message center, next steps and app actions
// controllers, which the tree lacks: request parsing and reply building shared by the handlers.
package taskagent.appmsg;

import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.IJSONType;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the request data a BbpBaseTask sends and writes the task response the client parses:
 * a JSON array holding one BbpTaskResponse ({comIbmBbpTaskResponseHeader:{mainStatus...},
 * comIbmBbpTaskResponseData:payload}).
 */
final class AppMsgReplies
{
	static final String SUCCESS = BBPMessage.BBP_SUCCESS_ID;

	private AppMsgReplies()
	{
	}

	/**
	 * The comIbmBbpTaskRequestData object of the request, or null when the request carries none.
	 */
	static JSONObject requestData(Map<String, String> data)
	{
		String text = (data == null) ? null : data.get("comIbmSafRequestData");
		if (text == null || text.length() == 0)
		{
			return null;
		}
		JSONObject top = new JSONObject(text);
		JSONObject reqData = top.optJSONObject("comIbmBbpTaskRequestData");
		if (reqData == null || reqData.length() == 0)
		{
			return null;
		}
		return reqData;
	}

	/** The locale of the request when it names one ("locale" field), else the agent's default. */
	static Locale locale(Map<String, String> data)
	{
		String l = (data == null) ? null : data.get("locale");
		if (l == null || l.length() == 0)
		{
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(l.replace('_', '-'));
	}

	/**
	 * One task response with the given main status and payload (payload may be null).
	 */
	static String reply(String objectId, String version, BBPMessage status, JSONObject payload, Locale locale)
	{
		BbpTaskResponse resp = new BbpTaskResponse(objectId, version, locale);
		resp.setMainStatus(status);
		if (payload != null)
		{
			resp.setPayload(payload);
		}
		return new JSONArray().put(resp.toJSON()).toString();
	}

	static String reply(String objectId, String version, String msgId, Object[] args, JSONObject payload, Locale locale)
	{
		return reply(objectId, version, new BBPMessage(msgId, null, args), payload, locale);
	}

	/**
	 * The values under key: an array gives its items, a single value gives one item (the client
	 * code writes one item with accumulate as a plain value), absent gives none.
	 */
	static List<IJSONType> items(JSONObject jo, String key)
	{
		List<IJSONType> list = new ArrayList<IJSONType>();
		if (jo == null)
		{
			return list;
		}
		IJSONType v = jo.opt(key);
		if (v instanceof JSONArray)
		{
			JSONArray ja = (JSONArray) v;
			for (int i = 0; i < ja.length(); i++)
			{
				list.add(ja.opt(i));
			}
		}
		else if (v != null && v != JSONObject.NULL)
		{
			list.add(v);
		}
		return list;
	}

	/** The string values under key (see items). */
	static List<String> strings(JSONObject jo, String key)
	{
		List<String> list = new ArrayList<String>();
		for (IJSONType v : items(jo, key))
		{
			list.add(v.toString());
		}
		return list;
	}
}
