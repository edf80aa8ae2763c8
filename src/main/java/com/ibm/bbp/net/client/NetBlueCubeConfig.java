package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONObject;

/**
 * Asks the network configuration service of a system (resource "/ibm/bbp/net/config/") for its
 * setup status; used to check that another system of the region answers.
 */
public class NetBlueCubeConfig
{
	private final NetTaskRequest request;

	/**
	 * @param server host name or address of the system
	 * @param user user the request is sent for; null for the system administrator
	 */
	public NetBlueCubeConfig(String server, BbpUser user)
	{
		this.request = new NetTaskRequest("config", server, user);
	}

	/**
	 * Requests the status (host, domain, serial number, setup state) of the system.
	 */
	public BbpRequestStatus doGetStatus()
	{
		return request.send("status", new JSONObject());
	}

	public boolean executeSuccessful()
	{
		return request.executeSuccessful();
	}

	public BBPMessage getMessage()
	{
		return request.getMessage();
	}

	public String getMessageText()
	{
		return request.getMessageText();
	}
}
