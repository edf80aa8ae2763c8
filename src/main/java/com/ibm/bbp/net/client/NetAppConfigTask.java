package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tells the applications of a system about network changes (resource "/ibm/bbp/net/appconfig/"):
 * added, changed and removed addresses, host and domain names, and routes. The server passes each
 * change on to the applications registered for it; the reply's main status sums up their answers
 * and its sub-status holds one message per application.
 */
public class NetAppConfigTask
{
	private final NetTaskRequest request;

	/**
	 * @param server host name or address of the system
	 * @param user user the requests are sent for; null for the system administrator
	 */
	public NetAppConfigTask(String server, BbpUser user)
	{
		this.request = new NetTaskRequest("appconfig", server, user);
	}

	private BbpRequestStatus sendInterfaces(String action, NetInterfaceData oldData, NetInterfaceData newData,
			ArrayList<String> conflictHostNames)
	{
		JSONObject data = new JSONObject();
		if (oldData != null)
		{
			data.put("oldInterface", NetTaskRequest.toJSON(oldData));
		}
		if (newData != null)
		{
			data.put("newInterface", NetTaskRequest.toJSON(newData));
		}
		if (conflictHostNames != null)
		{
			data.put("conflictHostNames", new JSONArray(conflictHostNames));
		}
		return request.send(action, data);
	}

	/**
	 * An address was added.
	 */
	public BbpRequestStatus doAdd(NetInterfaceData newInterface)
	{
		return sendInterfaces("add", null, newInterface, null);
	}

	/**
	 * An address was removed.
	 * 
	 * @param oldInterface the removed address
	 * @param conflictHostNames host names that still resolve to the address
	 */
	public BbpRequestStatus doRemove(NetInterfaceData oldInterface, ArrayList<String> conflictHostNames)
	{
		return sendInterfaces("remove", oldInterface, null, conflictHostNames);
	}

	/**
	 * An address or its subnet mask changed.
	 * 
	 * @param conflictHostNames host names that resolve to the new address
	 */
	public BbpRequestStatus doUpdate(NetInterfaceData oldInterface, NetInterfaceData newInterface,
			ArrayList<String> conflictHostNames)
	{
		return sendInterfaces("update", oldInterface, newInterface, conflictHostNames);
	}

	/**
	 * The host name of an address was added.
	 */
	public BbpRequestStatus doAddHostName(NetInterfaceData newInterface)
	{
		return sendInterfaces("addHostName", null, newInterface, null);
	}

	/**
	 * The host name of an address was removed.
	 */
	public BbpRequestStatus doRemoveHostName(NetInterfaceData oldInterface)
	{
		return sendInterfaces("removeHostName", oldInterface, null, null);
	}

	/**
	 * The host name of an address changed.
	 */
	public BbpRequestStatus doUpdateHostName(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		return sendInterfaces("updateHostName", oldInterface, newInterface, null);
	}

	/**
	 * The domain name of the system changed.
	 */
	public BbpRequestStatus doUpdateDomainName(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		return sendInterfaces("updateDomainName", oldInterface, newInterface, null);
	}

	/**
	 * A route was added.
	 */
	public BbpRequestStatus doAddRoute(NetRouteData route)
	{
		JSONObject data = new JSONObject();
		data.put("route", NetTaskRequest.toJSON(route));
		return request.send("addRoute", data);
	}

	/**
	 * A route was removed.
	 */
	public BbpRequestStatus doRemoveRoute(NetRouteData route)
	{
		JSONObject data = new JSONObject();
		data.put("route", NetTaskRequest.toJSON(route));
		return request.send("removeRoute", data);
	}

	/**
	 * @return true when the last request completed and all applications reported success
	 */
	public boolean executeSuccessful()
	{
		return request.executeSuccessful();
	}

	/**
	 * @return the main status message of the last request
	 */
	public BBPMessage getMessage()
	{
		return request.getMessage();
	}

	/**
	 * @return the messages of the applications, keyed by application, or null when the last
	 *         request got no reply
	 */
	public Map<String, BBPMessage> getMessageSubStatusList()
	{
		return NetTaskRequest.copy(request.getSubStatus());
	}
}
