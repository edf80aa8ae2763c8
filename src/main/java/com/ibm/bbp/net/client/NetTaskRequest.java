package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the requests of one network client task to the task agent of a system and keeps the
 * result of the last one: the request status, the main status message of the reply (id, text,
 * cause), its sub-status messages and its payload. A request is a BbpBaseTask on the resource
 * "/ibm/bbp/net/&lt;resource&gt;/" whose action names the request; its request data are the fields
 * of the request.
 */
class NetTaskRequest
{
	private static final String CLASS = NetTaskRequest.class.getName();
	private static final BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	private final BbpBaseTask clientTask;
	private final String server;
	private final BbpUser user;

	private BbpRequestStatus requestStatus = null;
	private BBPMessage message = null;
	private String messageId = null;
	private String messageText = null;
	private String messageCause = null;
	private Map<String, BBPMessage> subStatus = null;
	private JSONObject payload = null;

	/**
	 * @param resource the resource below "/ibm/bbp/net/", e.g. "region"
	 * @param server host name or address of the system
	 * @param user the user the requests are sent for; without one (null) the system
	 *            administrator's credentials are used, as between the systems of a region
	 */
	NetTaskRequest(String resource, String server, BbpUser user)
	{
		this.clientTask = new BbpBaseTask("net/" + resource + "/", "");
		this.server = server;
		this.user = (user != null) ? user : systemUser();
	}

	private static BbpUser systemUser()
	{
		try
		{
			return new BbpUser(SystemAdminCreds.getID(), SystemAdminCreds.getPasswordObject(), Locale.getDefault());
		}
		catch (BBPException e)
		{
			netLogger.warning(e.getBBPMessage(), CLASS, "systemUser", e);
			return null;
		}
	}

	/**
	 * Sends one request and waits for its reply.
	 * 
	 * @param action the request
	 * @param data its fields
	 * @return the status of the request
	 */
	BbpRequestStatus send(String action, JSONObject data)
	{
		message = null;
		messageId = null;
		messageText = null;
		messageCause = null;
		subStatus = null;
		payload = null;

		clientTask.reset();
		clientTask.setAction(action);
		clientTask.setJsonData(data);
		BbpRequest request = new BbpRequest(server, clientTask, user);
		requestStatus = request.execute();
		if (!requestStatus.completed())
		{
			message = requestStatus.getStatus();
			messageId = message.getId();
			messageText = message.getMessage();
			netLogger.warning(message, CLASS, action);
			return requestStatus;
		}
		BbpTaskResponse[] responses = clientTask.getTaskResponses();
		if (responses == null || responses.length == 0 || responses[0] == null)
		{
			message = new BBPMessage("BBP10002", null);
			messageId = message.getId();
			messageCause = "No response to request " + action + " from " + server;
			return requestStatus;
		}
		BbpTaskResponse response = responses[0];
		message = response.getMainStatus();
		messageId = response.getMessageID();
		messageText = response.getMessageText();
		messageCause = response.getCause();
		subStatus = response.getSubStatusMap();
		payload = response.getPayload();
		return requestStatus;
	}

	/**
	 * @return true when the last request completed and its reply reports success (BBP00001)
	 */
	boolean executeSuccessful()
	{
		return requestStatus != null && requestStatus.completed() && BBPMessage.BBP_SUCCESS_ID.equals(messageId);
	}

	BBPMessage getMessage()
	{
		return message;
	}

	String getMessageId()
	{
		return messageId;
	}

	String getMessageText()
	{
		return messageText;
	}

	String getMessageCause()
	{
		return messageCause;
	}

	Map<String, BBPMessage> getSubStatus()
	{
		return subStatus;
	}

	/**
	 * @return the payload of the last reply; an empty object when there is none
	 */
	JSONObject getPayload()
	{
		return (payload == null) ? new JSONObject() : payload;
	}

	/** Puts a value unless it is null. */
	static void putOpt(JSONObject json, String key, Object value)
	{
		if (value != null)
		{
			json.put(key, value);
		}
	}

	/** The fields of an interface as request data. */
	static JSONObject toJSON(NetInterfaceData data)
	{
		JSONObject json = new JSONObject();
		if (data == null)
		{
			return json;
		}
		putOpt(json, "label", data.getLabel());
		putOpt(json, "deviceName", data.getDeviceName());
		putOpt(json, "ipAddress", data.getIpAddress());
		putOpt(json, "subnetMask", data.getSubnetMask());
		putOpt(json, "hostName", data.getHostName());
		putOpt(json, "network", (data.getNetwork() == null) ? null : data.getNetwork().name());
		json.put("primaryAddress", data.isPrimaryAddress());
		json.put("dhcpAssigned", data.isDhcpAssigned());
		return json;
	}

	/** The fields of a route as request data. */
	static JSONObject toJSON(NetRouteData data)
	{
		JSONObject json = new JSONObject();
		putOpt(json, "destination", data.getDestination());
		putOpt(json, "subnetMask", data.getSubnetMask());
		putOpt(json, "gateway", data.getGateway());
		putOpt(json, "network", (data.getNetwork() == null) ? null : data.getNetwork().name());
		json.put("defaultRoute", data.isDefaultRoute());
		return json;
	}

	/** Applications as request or reply data: [{applicationName, privateHostName, publicHostName}]. */
	static JSONArray toJSON(List<NetApplicationData> applications)
	{
		JSONArray array = new JSONArray();
		for (NetApplicationData app : applications)
		{
			JSONObject json = new JSONObject();
			putOpt(json, "applicationName", app.getApplicationName());
			putOpt(json, "privateHostName", app.getPrivateHostName());
			putOpt(json, "publicHostName", app.getPublicHostName());
			array.put(json);
		}
		return array;
	}

	/** Reads the list written by toJSON(List); null gives an empty list. */
	static ArrayList<NetApplicationData> toApplications(JSONArray array)
	{
		ArrayList<NetApplicationData> applications = new ArrayList<NetApplicationData>();
		if (array == null)
		{
			return applications;
		}
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject json = array.optJSONObject(i);
			if (json != null)
			{
				applications.add(new NetApplicationData(json.optString("applicationName", null), json.optString(
						"privateHostName", null), json.optString("publicHostName", null)));
			}
		}
		return applications;
	}

	/** A copy of a sub-status map; null gives null. */
	static Map<String, BBPMessage> copy(Map<String, BBPMessage> map)
	{
		return (map == null) ? null : new HashMap<String, BBPMessage>(map);
	}
}
