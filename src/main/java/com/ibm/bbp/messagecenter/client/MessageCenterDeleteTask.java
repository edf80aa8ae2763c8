package com.ibm.bbp.messagecenter.client;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * This is the MessageCenterDeleteTask object which is used create a delete request
 * for the client message center API and execute the request.
 * <p>
 * This class should be used on the client to mark messages as deleted. 
 * It sends a delete request to the server and returns the result.
 * If a new MessageCenterDeleteTask object is created without parameters,
 * the server and the user can be set later with the setServer and setUser methods.
 * <p>
 * After the object is created and the setServer and setUser methods called, the user can 
 * call the doDelete() methods.
 * The method initializes all parameters from the object, sends them to
 * the server, and waits for a response, which gets
 * stored in a BbpRequestStatus object for later data extraction.
 * <p>
 * To execute the delete request, either use
 * {@link #doDelete(String uuid)} to delete single message,
 * or {@link #doDelete(List uuids)} to delete a list of messages.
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
public class MessageCenterDeleteTask {
	/**
	 * Class name passed to the logger as the source class of each entry.
	 */
	private final static String CLAS = MessageCenterDeleteTask.class.getCanonicalName();
	
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter", null);
	
	private BBPMessage resultMessage = null;
	
	private String messageId = null;
	private String messageText = null;
	private String messageCause = null;
	
	private BbpRequestStatus reqStatus = null;
	
	private BbpBaseTask clientTask = null;
	
	private BbpUser user = null;
	/**
	 * Default target for the no-argument constructor; the two-argument constructor replaces it,
	 * even with null.
	 */
	private String server = "localhost";
	
	public MessageCenterDeleteTask() {
		// empty task object
		clientTask = new BbpBaseTask("messages", "");
	}
	
	/**
	 * This constructor takes the server and the user.
	 * @param server The server address (both server address and context path).
	 * @param user The user to perform the delete.
	 */
	public MessageCenterDeleteTask(String server, BbpUser user) {
		clientTask = new BbpBaseTask("messages", "");
		this.server = server;
		this.user = user;
	}
	
	/**
	 * Delegates to the underlying task only; reqStatus, resultMessage and the message fields keep
	 * their last values.
	 */
	public void reset() {
		clientTask.reset();
	}

	/**
	 * Copies the status of the first task response into the fields that executeSuccessful and
	 * getStatusMessage read. Only index 0 is used; an empty array throws, and the catch in
	 * doDelete turns that into false.
	 */
	private BbpTaskResponse[] setResult(BbpTaskResponse[] taskResponses) {
		BbpTaskResponse response;
		
		response = taskResponses[0];
		resultMessage = response.getMainStatus();
		messageId = response.getMessageID();
		messageText = response.getMessageText();
		messageCause = response.getCause();
		
		// Must follow the assignment of messageId, because executeSuccessful decides on it.
		if(!executeSuccessful()) {
			logger.severe(response.getMainStatus(), CLAS, 
					"setResult");
		}
		
		return taskResponses;
	}

	/**
	 * Returns the BbpRequestStatus object. 
	 * This object includes all the client-server communication data.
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
		
		// messageId is set only from a response, so null means no response has been read yet.
		if(messageId == null) return null;
		
		// For example, ID "X1", text "Done" and cause "c" give "X1: Done  c", with two spaces
		// before the cause.
		status = messageId + ": " + messageText;
		if(messageCause != null) status += "  " + messageCause;
		
		return status;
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
	 * Executes a delete action on the server.
	 * This method sends the request to the server and waits for the result.
	 * 
	 * @param uuids A list of message UUIDs to be deleted.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doDelete(List<String> uuids) {
		BbpRequest request = null;
		try {
			// The action is set before the guard, so it changes even when the method returns
			// early.
			clientTask.setAction("markDeleted");

			// create the bbp request.
			// can't do it when neither server nor user is set.
			if (server == null && user == null) return false;
			
			// The guard above stops only when both server and user are null; with either one set,
			// the request is still built.
			request = new BbpRequest(server, clientTask, user);
			JSONObject payload = new JSONObject();
			JSONObject toDelete = new JSONObject();
			
			toDelete.put("dataFormat", 1);
			
			// accumulate stores one UUID as a plain value and turns the key into an array from the
			// second UUID on, so one UUID sends "a" and two send ["a","b"]. An empty list sends no
			// UUID key; a null list throws and the method returns false.
			for (String uuid : uuids) 
				toDelete.accumulate("comIbmBbpMsgCntrUuids", uuid);
			
			payload.accumulate("comIbmBbpMsgCntrDelete", toDelete);
			
			clientTask.setJsonData(payload);
			// Blocks until the request ends. completed() separates a request that never got an
			// answer from a server answer that may still report failure.
			reqStatus = request.execute();

			// Task responses are read only after a completed request; otherwise the request status
			// becomes the result message.
			if(reqStatus.completed()) {
				setResult(clientTask.getTaskResponses());
				
				if(executeSuccessful()) {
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
	 * Executes a delete action on the server.
	 * This method sends the request to the server and waits for the result.
	 * 
	 * @param uuid A message UUID to be deleted.
	 * 
	 * @return true if the request was successful.
	 */
	public boolean doDelete(String uuid) {
		BbpRequest request = null;
		
		try {
			clientTask.setAction("markDeleted");

			// create the bbp request.
			// can't do it when neither server nor user is set.
			if (server == null && user == null) return false;
			
			request = new BbpRequest(getServer(), clientTask, user);
			JSONObject payload = new JSONObject();
			JSONObject toDelete = new JSONObject();
			
			toDelete.put("dataFormat", 1);
			// The single form uses the key comIbmBbpMsgCntrUuid, singular, unlike the list form.
			// On the empty object, accumulate stores the UUID as a plain value.
			toDelete.accumulate("comIbmBbpMsgCntrUuid", uuid);
			
			payload.accumulate("comIbmBbpMsgCntrDelete", toDelete);
			
			clientTask.setJsonData(payload);
			reqStatus = request.execute();
	
			if(!reqStatus.completed()) {
				resultMessage = reqStatus.getStatus();
				return false;
			}

			setResult(clientTask.getTaskResponses());
			
			if(!executeSuccessful()) return false;
			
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
		// The completed check comes first, so a messageId left from an earlier response cannot
		// report success for a request that did not complete. Before any request, reqStatus and
		// messageId are both null and the result is false.
		if(reqStatus != null) if(!reqStatus.completed()) return false;
		// Only the ID BBP00001 counts as success; any other ID, or none, is a failure.
		if(messageId != null) if(messageId.equals("BBP00001")) return true;
		return false;
	}
	
	/**
	 * Returns the user used for this delete request. User could be null if it wasn't set yet.
	 */
	public BbpUser getUser() {
		return user;
	}

	/**
	 * Sets the user used for this delete request.
	 */
	public void setUser(BbpUser user) {
		this.user = user;
	}

	/**
	 * Returns the server used for this delete request. Server could be null if it has been set to null.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Sets the server used for this delete request.
	 */
	public void setServer(String server) {
		this.server = server;
	}
}
