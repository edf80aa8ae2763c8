package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Interface requests to the network service of a system (resource "/ibm/bbp/net/interface/").
 */
public class NetInterfaceTask
{
	private final NetTaskRequest request;
	private ArrayList<NetApplicationData> associatedApplications = new ArrayList<NetApplicationData>();

	/**
	 * @param server host name or address of the system
	 * @param user user the requests are sent for; null for the system administrator
	 */
	public NetInterfaceTask(String server, BbpUser user)
	{
		this.request = new NetTaskRequest("interface", server, user);
	}

	/**
	 * Asks for the applications reached at the interface's address (by host name or port).
	 * getAssociatedApplications then returns them.
	 */
	public BbpRequestStatus doGetAssociatedApplications(NetInterfaceData interfaceData)
	{
		JSONObject data = new JSONObject();
		data.put("interface", NetTaskRequest.toJSON(interfaceData));
		BbpRequestStatus status = request.send("getAssociatedApplications", data);
		associatedApplications = NetTaskRequest.toApplications(request.getPayload().optJSONArray("applications"));
		return status;
	}

	/**
	 * @return the applications of the last request (empty when it failed)
	 */
	public ArrayList<NetApplicationData> getAssociatedApplications()
	{
		return associatedApplications;
	}

	public boolean executeSuccessful()
	{
		return request.executeSuccessful();
	}

	public BBPMessage getMessage()
	{
		return request.getMessage();
	}

	public String getMessageId()
	{
		return request.getMessageId();
	}

	public String getMessageCause()
	{
		return request.getMessageCause();
	}
}
