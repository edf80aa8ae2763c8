// Stand-in for the appliance's request dispatcher of the network manager (the server side that
// hands the tasks of the setup wizard and of other region systems to NetConfig and
// NetRegionServer), which the tree lacks: request parsing and reply building for its handlers.
package taskagent.net;

import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the request data a BbpBaseTask sends and writes the one task response the client parses.
 */
public final class NetReplies
{
	private NetReplies()
	{
	}

	/** The comIbmBbpTaskRequestData object of the request (empty when it carries none). */
	static JSONObject requestData(Map<String, String> data)
	{
		String text = (data == null) ? null : data.get("comIbmSafRequestData");
		if (text == null || text.length() == 0)
		{
			return new JSONObject();
		}
		JSONObject reqData = new JSONObject(text).optJSONObject("comIbmBbpTaskRequestData");
		return reqData == null ? new JSONObject() : reqData;
	}

	/** The locale the request names ("locale" field), else the agent's default. */
	public static Locale locale(Map<String, String> data)
	{
		String l = (data == null) ? null : data.get("locale");
		return (l == null || l.length() == 0) ? Locale.getDefault() : Locale.forLanguageTag(l.replace('_', '-'));
	}

	/**
	 * The reply: main status BBP00001 when the request succeeded, else the message the server
	 * object left (its id, arguments and cause), with the server object's payload.
	 */
	public static String reply(String objectId, boolean ok, String msgId, Object[] args, String cause, JSONObject payload,
			Locale locale)
	{
		return reply(objectId, ok, msgId, args, cause, payload, null, locale);
	}

	/**
	 * The reply as above, with one sub-status message per key (e.g. per application).
	 */
	static String reply(String objectId, boolean ok, String msgId, Object[] args, String cause, JSONObject payload,
			Map<String, BBPMessage> subStatus, Locale locale)
	{
		BbpTaskResponse resp = new BbpTaskResponse(objectId, "1.0", locale);
		if (ok)
		{
			resp.setMainStatus(new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null));
		}
		else
		{
			resp.setMainStatus(new BBPMessage(msgId == null ? "BBP10002" : msgId, null, args));
			if (cause != null)
			{
				resp.setCause(cause);
			}
		}
		if (subStatus != null)
		{
			for (Map.Entry<String, BBPMessage> e : subStatus.entrySet())
			{
				resp.addSubStatus(e.getValue(), e.getKey());
			}
		}
		if (payload != null)
		{
			resp.setPayload(payload);
		}
		return new JSONArray().put(resp.toJSON()).toString();
	}

	/** An interface sent by the client tasks (label, deviceName, ipAddress, subnetMask, hostName, network, ...); null when absent. */
	static NetInterfaceData toInterface(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		NetInterfaceData data = new NetInterfaceData();
		data.setLabel(json.optString("label", null));
		data.setDeviceName(json.optString("deviceName", null));
		data.setIpAddress(json.optString("ipAddress", null));
		data.setSubnetMask(json.optString("subnetMask", null));
		String hostName = json.optString("hostName", null);
		if (hostName != null)
		{
			data.setHostName(hostName);
		}
		String network = json.optString("network", null);
		data.setNetwork(network == null ? null : NetConstants.Network.valueOf(network));
		data.setPrimaryAddress(json.optBoolean("primaryAddress", false));
		data.setDhcpAssigned(json.optBoolean("dhcpAssigned", false));
		return data;
	}

	/** A route sent by the client tasks (destination, subnetMask, gateway, network, defaultRoute); null when absent. */
	static NetRouteData toRoute(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		NetRouteData route = new NetRouteData();
		String network = json.optString("network", null);
		if (json.optBoolean("defaultRoute", false))
		{
			route.setDefaultRoute(json.optString("gateway", null), network == null ? null : NetConstants.Network.valueOf(network));
		}
		else
		{
			route.setDestination(json.optString("destination", null));
			route.setSubnetMask(json.optString("subnetMask", null));
			route.setGateway(json.optString("gateway", null));
			route.setNetwork(network == null ? null : NetConstants.Network.valueOf(network));
		}
		return route;
	}

	/** Applications as the client tasks read them: [{applicationName, privateHostName, publicHostName}]. */
	static JSONArray toJSON(List<NetApplicationData> applications)
	{
		JSONArray array = new JSONArray();
		for (NetApplicationData app : applications)
		{
			JSONObject json = new JSONObject();
			json.put("applicationName", app.getApplicationName());
			if (app.getPrivateHostName() != null)
			{
				json.put("privateHostName", app.getPrivateHostName());
			}
			if (app.getPublicHostName() != null)
			{
				json.put("publicHostName", app.getPublicHostName());
			}
			array.put(json);
		}
		return array;
	}
}
