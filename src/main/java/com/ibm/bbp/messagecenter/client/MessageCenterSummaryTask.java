package com.ibm.bbp.messagecenter.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.messagecenter.common.Summary;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the MessageCenterSummaryTask object which is used create a summary request
 * of the client message center API and execute the request.
 * <p>
 * This class should be used to get the latest summary information of the messages for the user.
 * It sends a request to the server and returns the result.
 * If a new MessageCenterSummaryTask object is created without parameters,
 * the server and the user can be set later with the setServer and setUser methods.
 * <p>
 * After the object is created and the setServer and setUser methods called, the user can 
 * call the doGetSummary.
 * <p>
 * {@link #doGetSummary() doGetSummary} sends a request to the server to
 * get a summary of current messages for the user.
 * <p>
 * Use the executeSuccessful() method to see if the run request resulted
 *  in unsuccessful server response.
 * <p>
 * Once the execution is done, you can access results using the following methods
 * that retrieve data each time they're called.
 * <p>
 * Use the following methods to get status information: 
 * <ul>
 * <li>{@link #executeSuccessful() executeSuccessful()}returns true if the server responded 
 * without errors, false if IO or server errors occurred during the execution 
 * indicating the run didn't return valid data.
 * If this routine returns false, the caller can look at the getBBPMessage and 
 * getRequestStatus return values to determine the problem.
 * <li><code>{@link #getRequestStatus() getRequestStatus()}</code> returns the status of the request
 * and other data variables in a <code>BbpRequestStatus</code> object that is returned for later data extraction.
 * If clients need the raw data, this method will provide a means to extract it.
 * <li><code>{@link #getSummary() getSummary()}</code> returns the summary message sent from the server.
 * </ul>
 */
public class MessageCenterSummaryTask {
	private final static String CLAS = MessageCenterSummaryTask.class.getCanonicalName();

	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter", null);
	
	private BBPMessage resultMessage = null;
	/**
	 * Only the message ID is kept; this task has no text or cause fields and no getStatusMessage.
	 */
	private String messageId = null;
	
	private BbpUser user = null;
	/**
	 * Default target for the no-argument constructor; the two-argument constructor replaces it,
	 * even with null.
	 */
	private String server = "localhost";
	
	private BbpRequestStatus reqStatus = null;
	
	private BbpBaseTask clientTask = null;
	protected Summary summary = null;
	
	public MessageCenterSummaryTask() {
		// create a default empty task
		clientTask = new BbpBaseTask("messages", "");
	}
	
	/**
	 * This constructor takes the server and the user.
	 * @param server The server address (including server address and context path).
	 * @param user The user to get the summary for.
	 */
	public MessageCenterSummaryTask(String server, BbpUser user) {
		// empty task object
		clientTask = new BbpBaseTask("messages", "");
		this.server = server;
		this.user = user;
	}
	
	/**
	 * Returns the summary object.
	 * 
	 * @return the summary message. 
	 * This method returns null if the client hasn't yet run doGetSummary or 
	 * if the server couldn't return a valid summary.
	 */
	public Summary getSummary() {
		return summary;
	}

	/**
	 * Reads only the first task response. After a successful getSummary it builds the Summary from
	 * the payload. A null payload leaves summary unchanged.
	 */
	private BbpTaskResponse[] setResult(BbpTaskResponse[] taskResponses) {
		BbpTaskResponse response;
		
		try {
			response = taskResponses[0];
			resultMessage = response.getMainStatus();
			messageId = response.getMessageID();
			
			if(executeSuccessful()) 
			{
				if(clientTask.getAction().equals("getSummary")) 
				{
					// parse out fields
					JSONObject payload = response.getPayload();

					if(payload != null) summary = new Summary(payload);
				}
			}
			else {
				logger.severe(response.getMainStatus(), CLAS, 
						"setResult");
			}
		}
		catch(BBPDataFormatException bdfe) {
			// Thrown when the payload cannot be turned into a Summary. The format error replaces
			// the server status both here and in the first task response, so getBBPMessage and the
			// response report it. messageId keeps the server's ID, so executeSuccessful can still
			// be true.
			logger.severe(bdfe.getBBPMessage(), CLAS,
					"setResult", bdfe);
			resultMessage = bdfe.getBBPMessage();
			// Writing the status back can fail with JSONException. That failure is only logged,
			// and resultMessage keeps the format error.
			try { taskResponses[0].setMainStatus(resultMessage); }
			catch(JSONException jsone) {
				logger.severe("JSONException setting up main status", CLAS,
						"setResult", jsone);
			}
		}
		catch(Exception e) {
			logger.severe("msgCntrExp", CLAS,
					"setResult", e);
		}
		
		return taskResponses;
	}

	/**
	 * Returns the BbpRequestStatus object. This object includes all the client-server communication data.
	 */
	public BbpRequestStatus getRequestStatus() {
		return reqStatus;
	}
	
	/**
	 * Queries the server to get a summary.
	 * This method sends the request to the server and waits for the result.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doGetSummary() {
		try {
			// Only the action is set; no JSON data is attached to this request.
			clientTask.setAction("getSummary");
			summary = null;

			// create the bbp request.
			BbpRequest request = null;
			// There is no server or user guard here; the request is built with whatever values are
			// set.
			request = new BbpRequest(server, clientTask, user);

			reqStatus = request.execute();

			if(!reqStatus.completed()) {
				resultMessage = reqStatus.getStatus();
				return false;
			}

			setResult(clientTask.getTaskResponses());
			if(!executeSuccessful()) return false;

			// Success also requires a Summary object; a true result from executeSuccessful is not
			// enough on its own.
			if(summary != null) return true;
		}
		catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "queryMessages", e);
		}
		return false;
	}
	
	/**
	 * When a server call completes, this method returns whether the server side execution was successful or not.
	 * @return true if executed successfully, false if failed, or the run hasn't started or finished yet.
	 * 
	 */
	public boolean executeSuccessful() {
		// The completed check comes first, so a messageId from an earlier response cannot report
		// success for a request that did not complete. Only BBP00001 counts as success.
		if(reqStatus != null) if(!reqStatus.completed()) return false;
		if(messageId != null) if(messageId.equals("BBP00001")) return true;
		return false;
	}
	
	
	/**
	 * Returns the BBPMessage of the last request: the main status of the server response,
	 * the data format error found in the response, or the request status if the request didn't complete.
	 * Returns null if nothing was executed.
	 */
	public BBPMessage getBBPMessage() {
		return resultMessage;
	}
	
	/**
	 * Returns the user used for this summary request. User could be null if it wasn't set yet.
	 */
	public BbpUser getUser() {
		return user;
	}

	/**
	 * Sets the user used for this summary request.
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * Returns the server used for this summary request. Server could be null if it has been set to null.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Sets the server used for this summary request.
	 */
	public void setServer(String server) {
		this.server = server;
	}
}
