package com.ibm.bbp.security.client.authentication;

import com.ibm.bbp.core.client.config.SystemConfigTask;
import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.common.BbpTaskResponse;

import org.json.JSONObject;

/**
 * Client of the authentication service (resource security/authentication/ on the task agent).
 * It needs no user: it is sent from the system itself, signed in as the system administrator.
 */
public class AuthenticationTask extends BbpClientBase {

	private BbpTaskResponse taskResponse = null;
	private String defaultUserId = null;

	public AuthenticationTask(String server) {
		super(server, SystemConfigTask.systemUser());
		clientTask = new BbpBaseTask("security/authentication/", "");
	}

	/**
	 * Asks for the default credentials of the system (the administrator the system was set up
	 * with).
	 * @return the status of the request; on success getDefaultUserId gives the user id
	 */
	public BbpRequestStatus doGetDefaultCreds() {
		taskResponse = null;
		defaultUserId = null;
		clientTask.reset();
		clientTask.setAction("getDefaultCreds");
		request = new BbpRequest(server, clientTask, user);
		requestStatus = request.execute();
		if (requestStatus.completed()) {
			taskResponses = clientTask.getTaskResponses();
			if (taskResponses != null && taskResponses.length > 0 && taskResponses[0] != null) {
				taskResponse = taskResponses[0];
				JSONObject payload = taskResponse.getPayload();
				if (payload != null) {
					JSONObject creds = payload.optJSONObject("comIbmBbpDefaultCreds");
					if (creds != null) {
						defaultUserId = creds.optString("userId", null);
					}
				}
			}
		}
		return requestStatus;
	}

	/** @return the response of the last request, null when none came back */
	public BbpTaskResponse getTaskResponse() {
		return taskResponse;
	}

	public String getDefaultUserId() {
		return defaultUserId;
	}
}
