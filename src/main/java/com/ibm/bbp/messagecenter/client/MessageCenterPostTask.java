package com.ibm.bbp.messagecenter.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the MessageCenterPostTask object which is used to create a post request
 * to the client message center API and execute the request.
 * <p>
 * This class should be used on the client to post messages on the server.
 * It posts messages to the server and stores the UUIDs the server assigns to them.
 * If a new MessageCenterPostTask object is created without parameters,
 * the server and the user can be set later with the setServer and setUser methods.
 * <p>
 * After the object is created and the setServer and setUser methods called, the user can 
 * call the convenience methods postMessages() or postMessage().
 * The convenience method initializes all parameters from the object, sends them to
 * the server, and waits for a response, which gets
 * stored in a BbpRequestStatus object for later data extraction.
 * <p>
 * To execute the post request, either use
 * {@link #doPost(MessageCenterMessage message)} to send a single message,
 * or {@link #doPost(List messages)} to send a list of messages.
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
 * <li><code>{@link #getStatusMessage() getStatusMessage()}</code> returns the status 
 * message String value, which contains the message ID, the message text and the cause of the response.
 * <li><code>{@link #getRequestStatus() getRequestStatus()}</code> returns the status of the request
 * and other data variables in a <code>BbpRequestStatus</code> object that is returned for later data extraction.
 * If clients need the raw data, this method will provide a means to extract it.
 * </ul>
 */
public class MessageCenterPostTask {
	private final static String CLAS = MessageCenterPostTask.class.getCanonicalName();

	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter", null);
	
	private String messageId = null;
	private String messageText = null;
	private String messageCause = null;
	
	private BbpRequestStatus reqStatus = null;
	
	private BbpBaseTask clientTask = null;
	
	private BBPMessage resultMessage = null;
	
	private BbpUser user = null;
	/**
	 * Default target for the no-argument constructor; the two-argument constructor replaces it,
	 * even with null.
	 */
	private String server = "localhost";
	/**
	 * UUIDs from the last successful post response, in response order; null until one has been
	 * parsed.
	 */
	private List<String> uuids = null;
	
	public MessageCenterPostTask() {
		// create a default empty task
		clientTask = new BbpBaseTask("messages", "");
	}
	
	/**
	 * This constructor takes the server and the user.
	 * @param server The server address (includes server address and context path).
	 * @param user The user to perform the post.
	 */
	public MessageCenterPostTask(String server, BbpUser user) {
		clientTask = new BbpBaseTask("messages", "");
		this.server = server;
		this.user = user;
	}
	
	public void reset() {
		clientTask.reset();
	}

	/**
	 * Copies the status of the first task response into the status fields. After a successful post
	 * it rebuilds uuids from comIbmBbpMsgCntrPostResult.comIbmBbpMsgCntrUuids. A missing result or
	 * array leaves an empty list, not null. An empty response array throws, and the caller's catch
	 * returns false.
	 */
	private BbpTaskResponse[] setResult(BbpTaskResponse[] taskResponses) {
		BbpTaskResponse response;
		
		response = taskResponses[0];
		resultMessage = response.getMainStatus();
		messageId = response.getMessageID();
		messageText = response.getMessageText();
		messageCause = response.getCause();
		
		if(executeSuccessful()) {
			// Parsing is tied to the post action; with any other action, uuids keeps its earlier
			// value.
			if(clientTask.getAction().equals("post")) {
				// parse out fields
				JSONObject payload = response.getPayload();

				uuids = new ArrayList<String>();
				JSONObject result = payload.optJSONObject("comIbmBbpMsgCntrPostResult");
				if(result != null) {
					JSONArray jaIds = result.optJSONArray("comIbmBbpMsgCntrUuids");
					if(jaIds != null) {
						for(int i=0; i<jaIds.length(); i++) {
							uuids.add(jaIds.optString(i));
						}
					}
				}
			}
		}
		else {
			logger.severe(resultMessage, CLAS, "setResult");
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
	 * Returns a status message made of the message ID, the message text and the cause of the last response.
	 * 
	 * @return a status (error) message, 
	 * or null if no status message is available.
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
	 * Executes a post action to post a list of messages on the server.
	 * This method sends the request to the server and waits for the request execution result.
	 * 
	 * @param messages The list of messages to post to the server.
	 */
	public void postMessages(List<MessageCenterMessage> messages) {
		// The boolean from doPost is dropped; check executeSuccessful or the message UUIDs
		// afterwards.
		doPost(messages);
	}
	
	/**
	 * Executes a post action to post a list of messages on the server.
	 * This method sends the request to the server and waits for the request execution result.
	 * 
	 * @param messages The list of messages to post to the server.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doPost(List<MessageCenterMessage> messages) {
		BbpRequest request = null;
		try {
			clientTask.setAction("post");

			// create the bbp request.
			// can't do it when neither server nor user is set.
			if (server == null && user == null) return false;
			
			request = new BbpRequest(server, clientTask, user);
			JSONObject payload = new JSONObject();
			
			for (MessageCenterMessage msg : messages) 
			{
				// A message without an English from field gets the user's ID. A null user throws
				// here, and the catch turns that into false. Messages are changed in place, even
				// if the request later fails.
				if(msg.getFromField(Locale.ENGLISH) == null) msg.setFromField(user.getID(), Locale.ENGLISH);
				msg.setServer(getServer());
				// One message gives a single object under the key; two or more give an array.
				payload.accumulate("comIbmBbpMsgCntrMessages", msg.toJSON());
			}
			
			clientTask.setJsonData(payload);
			reqStatus = request.execute();

			if(reqStatus.completed()) {
				setResult(clientTask.getTaskResponses());
				
				if(executeSuccessful()) {
					// uuids is null only if no successful post response has been parsed yet.
					if(uuids == null) return false;
					// UUIDs are matched to messages by position: the i-th returned UUID goes to
					// the i-th message. If fewer come back, the remaining messages get none; if
					// more come back, get throws and the method returns false.
					for(int i=0; i<uuids.size(); i++) {
						MessageCenterMessage msg = messages.get(i);
						msg.setUUID(uuids.get(i));
					}
					return true;
				}
				return false;
			}
			resultMessage = reqStatus.getStatus();
			return false;
		}
		catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "postMessages", e);
		}
		return false;
	}
	
	/**
	 * Executes a post action to post a message on the server.
	 * This method sends the request to the server and waits for the request execution result.
	 * 
	 * @param message The message to post to the server.
	 */
	public void postMessage(MessageCenterMessage message) {
		doPost(message);
	}
	
	/**
	 * Executes a post action to post a message on the server.
	 * This method sends the request to the server and waits for the request execution result.
	 * 
	 * @param message The message to post to the server.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doPost(MessageCenterMessage message) {
		BbpRequest request = null;
		try {
			clientTask.setAction("post");

			// create the bbp request.
			// can't do it when neither server nor user is set.
			if (server == null && user == null) return false;
			
			// Same defaulting of the from field as in the list form, done before the request is
			// built.
			if(message.getFromField(Locale.ENGLISH) == null) message.setFromField(user.getID(), Locale.ENGLISH);
			request = new BbpRequest(getServer(), clientTask, user);

			message.setServer(getServer());
			
			// A single message is sent as its own JSON object, not wrapped under
			// comIbmBbpMsgCntrMessages as in the list form.
			JSONObject payload = message.toJSON();
			
			clientTask.setJsonData(payload);
			reqStatus = request.execute();

			if(!reqStatus.completed()) {
				resultMessage = reqStatus.getStatus();
				return false;
			}
	
			setResult(clientTask.getTaskResponses());
			if(!executeSuccessful()) return false;
			
			// Only the first returned UUID is used; an empty list counts as failure.
			if(uuids == null || uuids.size()<= 0) return false;
			message.setUUID(uuids.get(0));
			return true;
		}
		catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "postMessage", e);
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
	 * Returns the user used for this post request. User could be null if it wasn't set yet.
	 */
	public BbpUser getUser() {
		return user;
	}

	/**
	 * Sets the user used for this post request.
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * Returns the server used for this post request. Server could be null if it has been set to null.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Sets the server used for this post request.
	 */
	public void setServer(String server) {
		this.server = server;
	}
}
