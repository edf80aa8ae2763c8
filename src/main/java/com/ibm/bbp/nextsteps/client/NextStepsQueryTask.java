package com.ibm.bbp.nextsteps.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpClientBase;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.nextsteps.common.Query;
import com.ibm.bbp.nextsteps.common.QueryResult;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to query next steps. It uses the BbpBaseTask class to create,
 * execute and handle the response for the request. Given a user object with
 * the proper credentials, the methods will connect to the server specified,
 * and perform the action on the data.
 */
public class NextStepsQueryTask extends BbpClientBase {
    
	private static final String CLAS = NextStepsQueryTask.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger(
			"com.ibm.bbp.nextsteps", null);
	
	private BBPMessage resultMessage = null;
	private String messageId = null;

	private BbpUser user = null;
	private String server = "localhost";
	private BbpBaseTask clientTask = null;
    
	/**
	 * Kept from the last doQuery call, even when that call failed.
	 */
	protected Query query = null;
	/**
	 * Replaced only when a successful query response carries a payload, so it can still hold an
	 * earlier result.
	 */
	protected QueryResult queryResult = null;

	
	public NextStepsQueryTask(String server, BbpUser user) {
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

			if (this.executeSuccessful()) {
				// If the action was a query, retrieve results and populate object
				if (clientTask.getAction().equals(
						"query")) {
					JSONObject payload = response.getPayload();
					if (payload != null) {
						queryResult = new QueryResult(payload);
					}
				}
			} else {
				logger.severe(response.getMainStatus(), CLAS, "setResult");
			}
		} catch (BBPDataFormatException bdfe) {
			// A data format error replaces resultMessage and is written into the first response's
			// main status, so the stored responses report it too. messageId is cleared so the
			// call does not report success.
			logger.severe(bdfe.getBBPMessage(), CLAS, "setResult", bdfe);
			resultMessage = bdfe.getBBPMessage();
			messageId = null;
			try {
				taskResponses[0].setMainStatus(resultMessage);
			} catch (JSONException e) {
				logger.severe("JSONException setting up main status", CLAS, "setResult", e);
			}			
		}catch (Exception e) {
			logger.severe("Exception setting next steps results", CLAS, "setResult", e);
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
	 * Performs the query based on the input parameters requested
	 * @param query the Query object to run
	 * @return success of the operation
	 */
	public boolean doQuery (Query query){
		this.query = query;
		try {
			clientTask.setAction("query");
			BbpRequest request = new BbpRequest(server, clientTask, user);

			JSONObject payload = query.toJSON();
			clientTask.setJsonData(payload);

			requestStatus = request.execute();
			if (requestStatus.completed()){
				setResult(clientTask.getTaskResponses());
				// Success also needs queryResult to be set.
				if (executeSuccessful() && queryResult != null) {
					// the request was successful 
					return true;
				}
			} else {
				this.resultMessage = requestStatus.getStatus();					
				return false;
			}			
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "queryMessages", e);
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
	 * Retrieves the query results from the microservice
	 * @return The QueryResult
	 */
	public QueryResult getQueryResult(){
		return queryResult;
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

		
}
