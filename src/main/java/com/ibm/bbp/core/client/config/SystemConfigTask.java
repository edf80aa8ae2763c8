package com.ibm.bbp.core.client.config;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Locale;

/**
 * Client of the system configuration service (resource core/config/ on the task agent).
 */
public class SystemConfigTask extends BbpClientBase {

	/**
	 * @param user the user the requests are sent for; without one (null) the system
	 *            administrator's credentials are used, as the system's own requests are
	 */
	public SystemConfigTask(String server, BbpUser user) {
		super(server, (user != null) ? user : systemUser());
		clientTask = new BbpBaseTask("core/config/", "");
	}

	/** The system administrator as a user, with the password kept in the vault; null when it cannot be read. */
	public static BbpUser systemUser() {
		try {
			return new BbpUser(SystemAdminCreds.getID(), SystemAdminCreds.getPasswordObject(), Locale.getDefault());
		} catch (BBPException e) {
			BBPLoggerFactory.getLogger("com.ibm.bbp.core.config").warning(e.getBBPMessage(),
					SystemConfigTask.class.getName(), "systemUser", e);
			return null;
		}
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
