package com.ibm.bbp.fix.common.api;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;

/**
 * The task of the fix management service (resource fix/management/ on the task agent), bound
 * to the server and user it is sent to and as.
 */
public class FixManagementBaseTask extends BbpBaseTask {

	private final String server;
	private final BbpUser user;

	public FixManagementBaseTask(String server, BbpUser user) {
		super("fix/management/", "");
		this.server = server;
		this.user = user;
	}

	/**
	 * Sends the given action with the JSON data put on this task.
	 * @return the status of the request
	 */
	public BbpRequestStatus execute(String action) {
		setAction(action);
		return new BbpRequest(server, this, user).execute();
	}
}
