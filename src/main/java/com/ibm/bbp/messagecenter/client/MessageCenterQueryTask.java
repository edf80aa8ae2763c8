package com.ibm.bbp.messagecenter.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.Query;
import com.ibm.bbp.messagecenter.common.VisualMessage;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the MessageCenterQueryTask object which is used to create a query request
 * to the client message center API and execute the request.
 * <p>
 * This class should be used on the client to query messages on the server.
 * It sends a query request to the server, which queries the server based on the given query.
 * The server returns a list of messages that fit the query.
 * <p>
 * If a new MessageCenterQueryTask object is created without parameters,
 * the server and the user can be set later with the setServer and setUser methods.
 * <p>
 * After the object is created and the setServer and setUser methods called, the user can 
 * call the doQuery method with the query parameters.
 * You pass in the query using a Query object.
 * The method initializes all parameters from the query object, sends them to
 * the server, and waits for a response, which gets
 * stored in a BbpRequestStatus object for later data extraction.
 * <p>
 * To execute the query, use one of methods listed in the following table.
 * 
 * <table border="1" rules="all" cellpadding = "5" width="60%">
 * <tr><th width="40%">Method</th><th>Description</th></tr>
 * <tr><td> <li> {@link #queryMessages(Query query) }.<br> <li> {@link #doQuery(Query query) } <td> Sends the query 
 * to the server and waits for the result.
 * <br> Call the {@link #executeSuccessful() } method to see if the run request completed 
 * without server side data errors and that the returned data is valid.
 * <br> Call the {@link #getVisualMessages() } to get the list of visual messages that should display on client.
 * </table> 
 * <p>
 * Use the executeSuccessful() method to see if the run request resulted
 *  in unsuccessful server response.
 * <p>
 * Once the execution is done, you can access results using the following methods
 * that retrieve data each time they're called.
 * <p>
 * Use the following methods to get status information: 
 * <ul>
 * <li> {@link #executeSuccessful() executeSuccessful()}
 * returns true if the server responded without errors, false if IO or server errors occurred during 
 * the execution indicating the run didn't return valid data.
 * If this routine returns false, the caller can look at the getBBPMessage and 
 * getRequestStatus return values to determine the problem.
 * <li> {@link #getStatusMessage() getStatusMessage()} returns the status 
 * message String value, which contains the message ID, the message text and the cause of the response.
 * <li> {@link #getRequestStatus() getRequestStatus()} returns the status of the request
 * and other data variables stored in a <code>BbpRequestStatus</code> object that is returned for later data extraction.
 * If clients need the raw data, this method provides a means to extract it.
 * <li> {@link #getVisualMessages() getVisualMessages} returns the list of visual messages of type VisualMessage.
 * </ul>
 * <p>
 * @see com.ibm.bbp.messagecenter.common.Query
 * @see com.ibm.bbp.messagecenter.common.VisualMessage
 */
public class MessageCenterQueryTask {
	private final static String CLAS = MessageCenterQueryTask.class.getCanonicalName();

	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter", null);
	
	private BBPMessage resultMessage = null;
	private String messageId = null;
	private String messageText = null;
	private String messageCause = null;
	
	private BbpUser user = null;
	private String server = "localhost";
	
	private BbpRequestStatus reqStatus = null;
	
	private BbpBaseTask clientTask = null;
	/**
	 * Messages parsed from the last query's results; doQuery empties this list and setResult appends to it.
	 */
	protected List<MessageCenterMessage> mcMessages = new ArrayList<MessageCenterMessage>();
	/**
	 * The last query, kept so setResult can filter the results on its message type.
	 */
	protected Query query = null;
	
	/**
	 * Server time from the last result that carried a non-zero value; 0 until then.
	 */
	protected long lastServerTimestamp = 0;
	
	/**
	 * This constructor creates a blank MessageCenterQueryTask object. 
	 * The user can defer setting the params until later.
	 */
	public MessageCenterQueryTask() {
		// create a default empty task.
		clientTask = new BbpBaseTask("messages", "");
	}
	
	/**
	 * This constructor takes the server and the user.
	 * @param server The server address (includes server address and context path).
	 * @param user The user to perform the query.
	 */
	public MessageCenterQueryTask(String server, BbpUser user) {
		clientTask = new BbpBaseTask("messages", "");
		this.server = server;
		this.user = user;
	}
	
	public void reset() {
		clientTask.reset();
	}

	/**
	 * Unlike the post and delete tasks, parse errors are caught here and only logged, and null is
	 * returned so doQuery reports failure; executeSuccessful can still be true after such an error
	 * because messageId was already set.
	 */
	private BbpTaskResponse[] setResult(BbpTaskResponse[] taskResponses) {
		BbpTaskResponse response;
		
		try {
			response = taskResponses[0];
			resultMessage = response.getMainStatus();
			messageId = response.getMessageID();
			messageText = response.getMessageText();
			messageCause = response.getCause();
			
			if(executeSuccessful()) {
				if(clientTask.getAction().equals("query")) 
				{
					// parse out fields
					JSONObject payload = response.getPayload();
					JSONObject result = payload.optJSONObject("comIbmBbpMsgCntrQueryResult");
					if(result != null) {
						// A missing or zero time keeps the previous value, so once set the
						// timestamp never returns to 0.
						long time = result.optLong("comIbmBbpMsgCntrServerTime", 0);
						if(time != 0) lastServerTimestamp = time;
						// The type filter is applied here, on the client, to whatever the server
						// returned.
						JSONArray messages = result.optJSONArray("comIbmBbpMsgCntrMessages");
						if(messages != null) {
							// client side filter on message type:
							if(query.getMessageType() == 10) {
								// query type 10: no filter, take all messages
								for(int i=0; i<messages.length(); i++) {
									mcMessages.add(new MessageCenterMessage(messages.getJSONObject(i)));
								}
							}
							else {
								// user type to filter
								for(int i=0; i<messages.length(); i++) {
									MessageCenterMessage msg = new MessageCenterMessage(messages.getJSONObject(i));
									// Messages whose type differs from the query's type are parsed
									// and then dropped.
									if(query.getMessageType() == msg.getMessageType()) mcMessages.add(msg);
								}
							}
						}
					}
				}
			}
			else {
				logger.severe(response.getMainStatus(), CLAS, 
						"setResult");
			}
		}
		catch(Exception e) {
			// An error while parsing stops at that entry; messages added before it stay in the
			// list.
			logger.severe("msgCntrExp", CLAS,
					"setResult", e);
			return null;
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
	 * Returns a status message associated with the last query run.
	 * The status message includes the message ID, the message text and the cause of the response.
	 * 
	 * @return a status message, 
	 * or null if no status is available.
	 *   
	 */
	public String getStatusMessage() {
		String status;
		
		if(messageId == null) return null;
		
		status = messageId + ": " + messageText;
		if(messageCause != null) status += "  " + messageCause;
		
		return status;
	}
	
	/**
	 * Queries the server for messages based on the query object.
	 * This method sends the request to the server and waits for the result.
	 * 
	 * @param query A query object with the parameters for the query to be sent to server.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean queryMessages(Query query) {
		return doQuery(query);
	}
	
	/**
	 * Queries the server for messages based on the query object.
	 * This method sends the request to the server and waits for the result.
	 * 
	 * @param query A query object with the parameters for the query to be sent to server.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doQuery(Query query) {
		// Stored first so that setResult can read its message type. A null query throws at toJSON,
		// and the method returns false.
		this.query = query;
		mcMessages.clear();

		try {
			clientTask.setAction("query");

			// create the bbp request.
			BbpRequest request = null;
			// There is no server or user guard here; the request is built with whatever values are
			// set.
			request = new BbpRequest(server, clientTask, user);

			JSONObject payload = query.toJSON();
			
			clientTask.setJsonData(payload);
			reqStatus = request.execute();

			if(!reqStatus.completed()) {
				resultMessage = reqStatus.getStatus();
				return false;
			}

			if(setResult(clientTask.getTaskResponses()) == null) return false;
			if(!executeSuccessful()) return false;

			// An empty result list still counts as success.
			if(mcMessages == null) return false;
			
			return true;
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
	 * or the request status if the request didn't complete.
	 * Returns null if nothing was executed.
	 */
	public BBPMessage getBBPMessage() {
		return resultMessage;
	}
	
	/**
	 * Returns the user used for this query request. User could be null if it wasn't set yet.
	 */
	public BbpUser getUser() {
		return user;
	}

	/**
	 * Sets the user used for this query request.
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * Returns the server used for this query request. Server could be null if it has been set to null.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Sets the server used for this query request.
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Returns the server timestamp received with the last query result,
	 * or 0 if no timestamp was received yet.
	 */
	public long getServerTimestamp() {
		return lastServerTimestamp;
	}
	
	/**
	 * Returns the list of visual messages
	 * extracted from the query results.
	 * <p>
	 * The method DOES NOT do a query. 
	 * Use the {@link #queryMessages(Query query) } or {@link #doQuery(Query query) }
	 * methods to get the messages.
	 * 
	 * @return the list of visual messages. 
	 * This method returns null if the client hasn't yet run a query or 
	 * if the server couldn't return valid data for the last query.
	 */
	public List<VisualMessage> getVisualMessages() {
		// Returns null rather than an empty list when the last run failed, so a failure stays
		// distinct from "no messages".
		if(!executeSuccessful()) return null;
		
		ArrayList<VisualMessage> msgs = new ArrayList<VisualMessage>();
		for(MessageCenterMessage msg : mcMessages) {
			// Builds one VisualMessage per parsed message from its JSON form, keeping list order.
			msgs.add(new VisualMessage(msg.toJSON()));
		}
		return msgs;
	}
}
