package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetRegionData;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONObject;

/**
 * Sends region requests to the region server of another system (resource
 * "/ibm/bbp/net/region/"): route, DNS, ARP, ping and UDP checks and the bookkeeping of the
 * region's primary and secondary systems. Each do method returns the request status; the result
 * of the request is left in the inherited fields response, num and the ipAddr, hostName and uuid
 * lists, and executeSuccessful tells whether the remote system reported success.
 */
public class NetRegionTask extends NetRegionData
{
	private final NetTaskRequest request;

	/**
	 * @param server host name or address of the other system
	 * @param user user the requests are sent for; null for the system administrator
	 */
	public NetRegionTask(String server, BbpUser user)
	{
		this.request = new NetTaskRequest("region", server, user);
	}

	/**
	 * Sends one request and copies the reply's results and message into the inherited fields.
	 */
	private BbpRequestStatus send(String action, JSONObject data)
	{
		response = null;
		num = 0;
		ipAddr = null;
		hostName = null;
		uuid = null;
		gateway = null;
		BbpRequestStatus status = request.send(action, data);
		messageId = request.getMessageId();
		messageCause = request.getMessageCause();
		messageArgs = (request.getMessage() == null) ? null : request.getMessage().getArgs();
		JSONObject payload = request.getPayload();
		String responseText = payload.optString("response", null);
		if (responseText != null)
		{
			try
			{
				response = Response.valueOf(responseText);
			}
			catch (IllegalArgumentException e)
			{
				// a response this system does not know is left out
				response = null;
			}
		}
		num = payload.optInt("num", 0);
		gateway = payload.optString("gateway", null);
		if (action.equals("getAllSecondaries"))
		{
			ipAddr = new String[num];
			hostName = new String[num];
			uuid = new String[num];
			// the payload numbers the systems from 1
			for (int i = 0; i < num; i++)
			{
				ipAddr[i] = payload.optString("remoteIpAddr_" + (i + 1), null);
				hostName[i] = payload.optString("remoteHostName_" + (i + 1), null);
				uuid[i] = payload.optString("remoteUuid_" + (i + 1), null);
			}
		}
		return status;
	}

	private static JSONObject data(String... keysAndValues)
	{
		JSONObject json = new JSONObject();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
		{
			NetTaskRequest.putOpt(json, keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	/**
	 * Adds a system of the region to the other system's DNS.
	 */
	public BbpRequestStatus doAddDNS(String ipAddress, String hostName)
	{
		return send("addDns", data("remoteIpAddr", ipAddress, "remoteHostName", hostName));
	}

	/**
	 * Changes the address and host name of a system of the region in the other system's DNS.
	 */
	public BbpRequestStatus doChangeDNS(String oldIpAddress, String oldHostName, String newIpAddress, String newHostName)
	{
		return send("changeDns", data("remoteIpAddr", oldIpAddress, "remoteHostName", oldHostName, "newIpAddress",
				newIpAddress, "newHostname", newHostName));
	}

	/**
	 * Removes a system of the region from the other system's DNS.
	 */
	public BbpRequestStatus doRemoveDNS(String ipAddress, String hostName)
	{
		return send("removeDns", data("remoteIpAddr", ipAddress, "remoteHostName", hostName));
	}

	/**
	 * Adds a host route to the address on the other system; without a gateway the other system
	 * uses its own private gateway.
	 */
	public BbpRequestStatus doAddHostRoute(String ipAddress, String gateway)
	{
		return send("addHostRoute", data("remoteIpAddr", ipAddress, "remoteGateway", gateway));
	}

	/**
	 * Removes the other system's host route to the address.
	 */
	public BbpRequestStatus doRemoveHostRoute(String ipAddress)
	{
		return send("removeHostRoute", data("remoteIpAddr", ipAddress));
	}

	/**
	 * Has the other system ARP the address; response tells ARP_SUCCESSFUL or ARP_FAILED.
	 */
	public BbpRequestStatus doArpRemote(String ipAddress, int port)
	{
		JSONObject json = data("remoteIpAddr", ipAddress, "request", Request.ARP_ONLY.name());
		json.put("remotePort", port);
		return send("arpRemote", json);
	}

	/**
	 * Has the other system ping the address; response tells PING_SUCCESSFUL or PING_FAILED.
	 */
	public BbpRequestStatus doPingRemote(String ipAddress, int port)
	{
		JSONObject json = data("remoteIpAddr", ipAddress, "request", Request.PING_ONLY.name());
		json.put("remotePort", port);
		return send("pingRemote", json);
	}

	/**
	 * Tells the other system (a secondary) that its primary changed address or host name.
	 */
	public BbpRequestStatus doChangePrimary(String uuid, String oldIpAddress, String oldHostName, String newIpAddress,
			String newHostName)
	{
		return send("changePrimary", data("remoteUuid", uuid, "remoteIpAddr", oldIpAddress, "remoteHostName",
				oldHostName, "newIpAddress", newIpAddress, "newHostname", newHostName));
	}

	/**
	 * Tells the other system (the primary) that one of its secondaries changed address or host
	 * name.
	 */
	public BbpRequestStatus doChangeSecondary(String uuid, String oldIpAddress, String oldHostName, String newIpAddress,
			String newHostName)
	{
		return send("changeSecondary", data("remoteUuid", uuid, "remoteIpAddr", oldIpAddress, "remoteHostName",
				oldHostName, "newIpAddress", newIpAddress, "newHostname", newHostName));
	}

	/**
	 * Gets the secondaries of the other system (the primary) into num, ipAddr, hostName and uuid.
	 */
	public BbpRequestStatus doGetAllSecondaries()
	{
		return send("getAllSecondaries", new JSONObject());
	}

	/**
	 * Gets the UDP port of the other system's registration server into num.
	 */
	public BbpRequestStatus doGetRemoteUdpPortNum()
	{
		return send("getRemoteUdpPort", new JSONObject());
	}

	/**
	 * Removes a secondary from the other system (the primary).
	 */
	public BbpRequestStatus doRemoveSecondary(String uuid, String ipAddress)
	{
		return send("removeSecondary", data("remoteUuid", uuid, "remoteIpAddr", ipAddress));
	}

	/**
	 * Asks the other system whether a UDP path discovery packet from the address arrived;
	 * response tells UDP_RECEIVED or UDP_NOT_RECEVIED.
	 */
	public BbpRequestStatus doUdpCheck(String ipAddress)
	{
		return send("udpCheck", data("remoteIpAddr", ipAddress));
	}

	/**
	 * Has the other system send UDP path discovery packets to the address and port; response
	 * tells UDP_SENT.
	 */
	public BbpRequestStatus doUdpSend(String ipAddress, int port)
	{
		JSONObject json = data("remoteIpAddr", ipAddress);
		json.put("remotePort", port);
		return send("udpSend", json);
	}

	/**
	 * @return true when the last request completed and the other system reported success
	 */
	public boolean executeSuccessful()
	{
		return request.executeSuccessful();
	}

	/**
	 * @return the status message of the last request
	 */
	public BBPMessage getMessage()
	{
		return request.getMessage();
	}

	/**
	 * @return the text of the status message of the last request
	 */
	public String getMessageText()
	{
		return request.getMessageText();
	}
}
