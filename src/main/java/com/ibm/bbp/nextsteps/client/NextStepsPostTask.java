package com.ibm.bbp.nextsteps.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class used to post next steps data. It uses the BbpBaseTask class to
 * create, execute and handle the response for the request. Given a user
 * object with the proper credentials, the methods will connect to the server
 * specified, and perform the action on the data.
 */
public class NextStepsPostTask extends BbpClientBase {

	private static final String CLAS = NextStepsPostTask.class
			.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger(
			"com.ibm.bbp.nextsteps", null);

	private String messageId = null;
	private BbpBaseTask clientTask = null;
	private BBPMessage resultMessage = null;
	private BbpUser user = null;
	private String server = "localhost";
	/**
	 * Replaced with a new list on each successful post response and left as it was after a failed
	 * one.
	 */
	private List<String> uuids = null;

	/**
	 * Each doPost call sets the action and payload on this one shared task before sending, so
	 * calls on one instance must not overlap.
	 */
	public NextStepsPostTask(String server, BbpUser user) {
		clientTask = new BbpBaseTask("nextsteps",
				"");
		this.server = server;
		this.user = user;
	}

	@Override
	public void reset() {
		clientTask.reset();
	}

	/**
	 * Sets the returned result values into java objects
	 * 
	 * @param taskResponses
	 *            The microservice response
	 * @return taskResponses The microservice response
	 */
	private BbpTaskResponse[] setResult(BbpTaskResponse[] taskResponses) {
		// Only the first response is read; an empty array throws and the caller's catch returns
		// false.
		BbpTaskResponse response = taskResponses[0];
		this.resultMessage = response.getMainStatus();
		this.messageId = response.getMessageID();

		if (this.executeSuccessful()) {
			// If the action was to post data, retrieve the uuids and return them
			if (clientTask.getAction().equals(
					"post")) {
				JSONObject payload = response.getPayload();
				uuids = new ArrayList<String>();

				// A missing result object or id array leaves uuids empty rather than failing.
				JSONObject result = payload
						.optJSONObject("comIbmBbpNextStepPostResult");
				if (result != null) {
					JSONArray jaIds = result
							.optJSONArray("comIbmBbpNextStepsUuids");
					if (jaIds != null) {
						for (int i = 0; i < jaIds.length(); i++) {
							uuids.add(jaIds.optString(i));
						}
					}
				}
			} else {
				return taskResponses;
			}
		} else {
			logger.severe(this.resultMessage, CLAS, "setResult");
		}
		return taskResponses;
	}

	/**
	 * Retrieves the BbpRequestStatus object conatining the status of the
	 * completed request
	 * 
	 * @return The request status
	 */
	public BbpRequestStatus getRequestStatus() {
		return this.requestStatus;
	}

	/**
	 * Posts the next steps
	 * 
	 * @param steps
	 *            the NextStep object list to save
	 * @return success of the operation
	 */
	public boolean doPost(List<NextStep> steps) {
		try {
			clientTask.setAction("post");

			BbpRequest request = null;
			// Returns false only when both server and user are null.
			if (this.server == null && this.user == null) {
				return false;
			}
			request = new BbpRequest(server, clientTask, user);

			JSONObject payload = new JSONObject();
			// accumulate makes comIbmBbpNextSteps a single object for one step and an array for
			// two or more; an empty list sends an empty payload.
			for (NextStep step : steps) {
				payload.accumulate("comIbmBbpNextSteps",
						step.toJSON());
			}
			clientTask.setJsonData(payload);

			requestStatus = request.execute();
			if (requestStatus.completed()) {
				setResult(clientTask.getTaskResponses());
				// Returned uuids are matched to steps by position, so the response must list them
				// in the order sent. More uuids than steps throws, and the method returns false.
				if (executeSuccessful() && uuids != null) {
					// set the returned uuids back in the NextSteps
					for (int i = 0; i < uuids.size(); i++) {
						steps.get(i).setUuid(uuids.get(i));
					}
					return true;
				}
				return executeSuccessful();
			} else {
				this.resultMessage = requestStatus.getStatus();
				return false;
			}
		} catch (Exception e) {
			logger.severe("nxtStepsExp", CLAS, "doPost", e);
		}
		return false;
	}

	/**
	 * Posts a next step
	 * 
	 * @param step
	 *            the NextStep object to save
	 * @return success of the operation
	 */
	public boolean doPost(NextStep step) {
		try {
			clientTask.setAction("post");

			BbpRequest request = null;
			if (this.server == null && this.user == null) {
				return false;
			}
			request = new BbpRequest(getServer(), clientTask, user);

			// The single form sends the step's JSON as the whole payload instead of under
			// comIbmBbpNextSteps.
			JSONObject payload = step.toJSON();
			clientTask.setJsonData(payload);

			requestStatus = request.execute();

			if (requestStatus.completed()) {
				setResult(clientTask.getTaskResponses());
				// Only the first returned uuid is used; an empty list leaves the step's uuid
				// unchanged.
				if (executeSuccessful() && uuids != null && uuids.size() > 0) {
					// set the returned uuid back in the NextStep
					step.setUuid(uuids.get(0));
					return true;
				}
				return executeSuccessful();
			} else {
				this.resultMessage = requestStatus.getStatus();
			}
		} catch (Exception e) {
			logger.severe("nxtStepsExp", CLAS, "doPost", e);
		}
		return false;
	}

	/**
	 * Returns if the task completed successfully or not
	 * 
	 * @return boolean if the execute was successful or not
	 */
	public boolean executeSuccessful() {
		// We need to determine if the status is successful
		if (requestStatus != null && !requestStatus.completed()) {
			return false;
		}
		// Success needs message id BBP00001 on a completed request; before any request only
		// messageId decides.
		if (this.messageId != null
				&& this.messageId.equals("BBP00001")) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the BBPMessage object containing the messageId, parameter data,
	 * and exception generated by the server if the execute is unsuccessful
	 * 
	 * @return The BBPMessage
	 */
	public BBPMessage getBBPMessage() {
		return this.resultMessage;
	}

	

	/**
	 * @return the user
	 */
	public BbpUser getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

}
