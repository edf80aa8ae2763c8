package com.ibm.bbp.core.client.config;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;

/**
 * Client of the system configuration service (resource core/config/ on the task agent).
 */
public class SystemConfigTask extends BbpClientBase {

	public SystemConfigTask(String server, BbpUser user) {
		super(server, user);
		clientTask = new BbpBaseTask("core/config/", "");
	}

	/**
	 * Asks the server to put the system configuration back to its original settings.
	 * @return the status of the request
	 */
	public BbpRequestStatus doReset() {
		clientTask.reset();
		clientTask.setAction("reset");
		request = new BbpRequest(server, clientTask, user);
		requestStatus = request.execute();
		taskResponses = requestStatus.completed() ? clientTask.getTaskResponses() : null;
		return requestStatus;
	}
}
