package com.ibm.bbp.net.client;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Requests to the port registry of a system (resource "/ibm/bbp/net/portregistry/"): list the
 * registered applications with their host names, and change those host names.
 */
public class NetPortRegistryTask
{
	private final NetTaskRequest request;
	private ArrayList<NetApplicationData> applications = null;

	/**
	 * @param server host name or address of the system
	 * @param user user the requests are sent for; null for the system administrator
	 */
	public NetPortRegistryTask(String server, BbpUser user)
	{
		this.request = new NetTaskRequest("portregistry", server, user);
	}

	/**
	 * Reads the registered applications; doGetApplications then returns them.
	 * 
	 * @throws BBPException when the request fails
	 */
	public void doList() throws BBPException
	{
		applications = null;
		request.send("list", new JSONObject());
		checkSuccess();
		applications = NetTaskRequest.toApplications(request.getPayload().optJSONArray("applications"));
	}

	/**
	 * @return the applications read by the last doList
	 * @throws BBPException when no list was read
	 */
	public ArrayList<NetApplicationData> doGetApplications() throws BBPException
	{
		if (applications == null)
		{
			checkSuccess();
			throw new BBPException(new BBPMessage("BBP10002", null));
		}
		return applications;
	}

	/**
	 * Changes the host names of the given applications in the registry.
	 * 
	 * @throws BBPException when the request fails
	 */
	public void doUpdateApplications(ArrayList<NetApplicationData> changedApplications) throws BBPException
	{
		JSONObject data = new JSONObject();
		data.put("applications", NetTaskRequest.toJSON(changedApplications));
		request.send("updateApplications", data);
		checkSuccess();
	}

	private void checkSuccess() throws BBPException
	{
		if (!request.executeSuccessful())
		{
			BBPMessage message = request.getMessage();
			throw new BBPException((message == null) ? new BBPMessage("BBP10002", null) : message);
		}
	}
}
