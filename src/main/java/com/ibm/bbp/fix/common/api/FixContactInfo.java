package com.ibm.bbp.fix.common.api;

import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONObject;

/**
 * The contact information that fix requests carry (who the system belongs to), as the fix
 * management service keeps it.
 */
public class FixContactInfo {

	private static final String CLASS = FixContactInfo.class.getName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.fix");

	private final FixManagementBaseTask task;
	private String country = null;
	private String state = null;
	private String organizationName = null;
	private String eMail = null;

	public FixContactInfo(FixManagementBaseTask task) {
		this.task = task;
	}

	/**
	 * Reads the contact information from the server; the fields stay null when it cannot.
	 * @return true if it was read
	 */
	public boolean loadConfigFromServer() {
		task.reset();
		BbpRequestStatus status = task.execute("getContactInfo");
		if (!status.completed()) {
			logger.warning(status.getStatus(), CLASS, "loadConfigFromServer");
			return false;
		}
		BbpTaskResponse[] responses = task.getTaskResponses();
		if (responses == null || responses.length == 0 || responses[0] == null
				|| responses[0].getPayload() == null) {
			return false;
		}
		JSONObject info = responses[0].getPayload().optJSONObject("comIbmBbpFixContactInfo");
		if (info == null) {
			return false;
		}
		country = info.optString("country", null);
		state = info.optString("state", null);
		organizationName = info.optString("organizationName", null);
		eMail = info.optString("email", null);
		return true;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getEMail() {
		return eMail;
	}
}
