package com.ibm.bbp.nextsteps.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.nextsteps.common.UserState;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to perform operations on the next steps user states. It uses
 * the BbpBaseTask class to create, execute and handle the response for the
 * request. Given a user object with the proper credentials, the methods will
 * connect to the server specified, and perform the action on the data.
 */
public class NextStepsUserStateTask extends BbpClientBase {
    
	private static final String CLAS = NextStepsUserStateTask.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger(
			"com.ibm.bbp.nextsteps", null);
	
	private BBPMessage resultMessage = null;
	private String messageId = null;

	private BbpUser user = null;
	private String server = "localhost";
	private BbpBaseTask clientTask = null;
    
	/**
	 * Set by doUpdate before it sends, and by a successful queryUserState response that has a
	 * payload.
	 */
	private UserState state = null;

	
	public NextStepsUserStateTask(String server, BbpUser user) {
		clientTask = new BbpBaseTask(
				"nextsteps",
				"");
		this.server = server;
		this.user = user;
	}

	@Override
	public void reset () {
		clientTask.reset();
		// Clears the task first, then the inherited client state.
		super.reset();
	}

	/**
	 * Sets the returned result values into java objects
	 * @param taskResponses The microservice response
	 * @return taskResponses The microservice response
	 */
	private BbpTaskResponse [] setResult(BbpTaskResponse [] taskResponses){
		try {
			// Stores the responses in the inherited field before anything below can throw.
			this.taskResponses = taskResponses;
			BbpTaskResponse response = taskResponses[0];
			this.resultMessage = response.getMainStatus();
			this.messageId = response.getMessageID();

			// Only the queryUserState action builds a new UserState; a setUserState response
			// leaves state as it was sent.
			if (this.executeSuccessful()) {
				// If the action was to query the user state, retrieve results and populate object
				if (clientTask.getAction().equals(
						"queryUserState")) {
					JSONObject payload = response.getPayload();
					if (payload != null) {
						state = new UserState(payload);
					}
				}
			} else {
				logger.severe(response.getMainStatus(), CLAS, "setResult");
			}
		} catch (BBPDataFormatException bdfe) {
			// A data format error replaces resultMessage and is written into the first response's
			// main status, so the stored responses report it too. messageId is cleared, so
			// executeSuccessful reports failure.
			logger.severe(bdfe.getBBPMessage(), CLAS, "setResult", bdfe);
			resultMessage = bdfe.getBBPMessage();
			messageId = null;
			try {
				taskResponses[0].setMainStatus(resultMessage);
			} catch (JSONException e) {
				logger.severe("JSONException setting up main status", CLAS, "setResult", e);
			}			
		}catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "setResult", e);
		}
		return taskResponses;
	}

	/**
	 * Retrieves the BbpRequestStatus object conatining the status of the completed request
	 * @return The request status
	 */
	public BbpRequestStatus getRequestStatus() {
		return this.requestStatus;
	}

		
	/**
	 * Queries the user state from the microservice
	 * @return UserState The user's state value
	 */
	public UserState doQuery () {
		try {
			clientTask.setAction("queryUserState");
			state = null;
			BbpRequest request = new BbpRequest(server, clientTask, user);

			requestStatus = request.execute();
			// Null comes back for an incomplete request, a failed response and a thrown exception
			// alike; getBBPMessage holds the message where one was set.
			if (!requestStatus.completed()) {
				this.resultMessage = requestStatus.getStatus();					
				return null;
			}

			setResult(clientTask.getTaskResponses());
			if (executeSuccessful()) {
				// the request was successful 
				return state;
			}
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "doQuery", e);
		}
		return null;
	}
	
	/**
	 * Updates the user state on the microservice
	 * @param state The user state to update
	 * @return success of the operation
	 */
	public boolean doUpdate (UserState state) {
		try {
			// Stored before the request, so getUserState returns it even when the update fails or
			// throws.
			this.state = state;
			clientTask.setAction("setUserState");
			BbpRequest request = new BbpRequest(server, clientTask, user);
			// A null state throws here and the method returns false.
			JSONObject payload = state.toJSON();
			clientTask.setJsonData(payload);

			requestStatus = request.execute();
			if (!requestStatus.completed()) {
				this.resultMessage = requestStatus.getStatus();					
				return false;
			}

			setResult(clientTask.getTaskResponses());
			if (executeSuccessful()) {
				// the request was successful 
				return true;
			}
		} catch (Exception e) {
			logger.severe("nxtStepExp", CLAS, "doQuery", e);
		}
		return false;
	}
	
	/**
	 * Returns if the task completed successfully or not
	 * @return boolean if the execute was successful or not
	 */
	public boolean executeSuccessful() {
		// We need to determine if the status is successful
		if (requestStatus != null && ! requestStatus.completed()) {
			return false;
		}
		// Success needs message id BBP00001 on a completed request; with no request sent yet, only
		// messageId decides.
		if (this.messageId != null && this.messageId.equals("BBP00001")) {
			return true;
		}
		return false;
	}
    
	/**
	 * Retrieves the BBPMessage object containing the messageId, parameter data, and exception 
	 * generated by the server if the execute is unsuccessful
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
	 * @param user the user to set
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
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Return the queried state value
	 * @return UserState The user's state
	 */
	public UserState getUserState () {
		return state;
	}	
}
