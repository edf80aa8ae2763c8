/*
 * Wraps a task response as a nested JSON object. A header under comIbmBbpTaskResponseHeader
 * carries the data format, controller object ID and version, an optional server ID and cause, a
 * main status object and a map of keyed sub statuses; an optional payload sits under
 * comIbmBbpTaskResponseData. One constructor builds a fresh response, another wraps a received
 * JSONObject and checks its data format. The mainStatus and subStatus fields hold the same
 * JSONObjects placed in the header, so setters write straight into the tree that toJSON returns,
 * and status messages are stored as ID, localized text and IPD URL and read back as new BBPMessage
 * objects.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BbpTaskResponse {
	
	public static enum correlatorIdSuffix {
		_pdAlert, _pdRegister, _nextSteps, _notifySmartMarket, _licKey, _userEnroll, _userEnrollMain;
	}

	public static final String KEY_RESP_HEADER = "comIbmBbpTaskResponseHeader";
	/**
	 * Highest header data format this class accepts; the wrapping constructor rejects 0 and
	 * anything larger.
	 */
	public static final int TASK_RESPONSE_DATA_FORMAT = 1;
	public static final String KEY_RESP_HEADER_DATA_FORMAT = "dataFormat";
	public static final String KEY_RESP_HEADER_SERVER_ID = "serverID";
	public static final String KEY_RESP_HEADER_CONTROLLER_OBJECT_ID = "contObjID";
	public static final String KEY_RESP_HEADER_CONTROLLER_OBJECT_VERSION = "contObjVer";
	public static final String KEY_RESP_HEADER_MAIN_STATUS = "mainStatus";
	public static final String KEY_RESP_HEADER_SUB_STATUS = "subStatus";
	public static final String KEY_RESP_HEADER_CAUSE = "cause";
	public static final String KEY_STATUS_MESSAGE_ID = "msgID";
	public static final String KEY_STATUS_MESSAGE_TEXT = "msgText";
	public static final String KEY_STATUS_MESSAGE_IPD_URL = "msgIpdURL";
	public static final String KEY_STATUS_MESSAGE_LOCALE = "msgLocale";
	public static final String KEY_RESP_DATA = "comIbmBbpTaskResponseData";

	/**
	 * The wrapped data object
	 */
	private JSONObject taskResponse = null;
	
	private JSONObject taskResponseHeader = null; 

	private JSONObject mainStatus = null;
	
	private JSONObject subStatus = null;


	/**
	 * Localizes message text in setMainStatus and addSubStatus; it stays null with the deprecated
	 * constructor and the wrapping constructor until setLocale is called.
	 */
	private Locale locale = null;
	
	private BbpTaskResponse() {}
/**
	 * This constructor will create a new TaskResponse wrapper
	 * @throws JSONException 
	 */
	public BbpTaskResponse(String controllerObjectId, String controllerObjectVersion, Locale userLocale) throws JSONException {
		this.locale = userLocale;
		
		taskResponse = new JSONObject();
		taskResponseHeader = new JSONObject();
		mainStatus = new JSONObject();
		subStatus = new JSONObject();
		// The header starts with data format 1 and empty status objects, so a new response carries
		// both status entries even if no status is ever set.
		taskResponseHeader.put(KEY_RESP_HEADER_DATA_FORMAT, TASK_RESPONSE_DATA_FORMAT);
		taskResponseHeader.put(KEY_RESP_HEADER_CONTROLLER_OBJECT_ID, controllerObjectId);
		taskResponseHeader.put(KEY_RESP_HEADER_CONTROLLER_OBJECT_VERSION, controllerObjectVersion);
		taskResponseHeader.put(KEY_RESP_HEADER_MAIN_STATUS, mainStatus);
		taskResponseHeader.put(KEY_RESP_HEADER_SUB_STATUS, subStatus);
		taskResponse.put(KEY_RESP_HEADER, taskResponseHeader);
	}

	@Deprecated
	public BbpTaskResponse(String controllerObjectId, String controllerObjectVersion) throws JSONException {
		this(controllerObjectId, controllerObjectVersion, null);
	}
	
	
	/**
	 * This constructor will wrap a JSONObject and return an object class wrapper
	 * @throws JSONException 
	 */
	public BbpTaskResponse(JSONObject newTaskResponse) throws JSONException {
		taskResponse = newTaskResponse;
		// getJSONObject throws JSONException when the header is missing, so an object without one
		// cannot be wrapped.
		taskResponseHeader = taskResponse.getJSONObject(KEY_RESP_HEADER);
		
		// optInt returns 0 when dataFormat is absent or not a number, which is why 0 is treated as
		// unreadable alongside formats newer than 1.
		int constructedVersion = taskResponseHeader.optInt(KEY_RESP_HEADER_DATA_FORMAT);
		if ((constructedVersion == 0) || (constructedVersion > TASK_RESPONSE_DATA_FORMAT)) {
			// problem
			Object[] parms = {(constructedVersion == 0) ? "null" : constructedVersion, CLAS, TASK_RESPONSE_DATA_FORMAT};
			BBPMessage msg = new BBPMessage(FrameworkConstants.FC_MSG_UNSUPPORTED_DATA_FORMAT, null, parms);
			mainStatus = new JSONObject();
			taskResponseHeader.put(KEY_RESP_HEADER_MAIN_STATUS, mainStatus);
			setMainStatus(msg);
			// The incoming cause and sub statuses are removed so the header keeps only the
			// unsupported-format main status.
			taskResponseHeader.remove(KEY_RESP_HEADER_CAUSE);
			taskResponseHeader.remove(KEY_RESP_HEADER_SUB_STATUS);
			subStatus = new JSONObject();
		}
		else {
			// A supported response must already have a main status object, or getJSONObject
			// throws; a missing sub status object is created and attached instead.
			mainStatus = taskResponseHeader.getJSONObject(KEY_RESP_HEADER_MAIN_STATUS);
			subStatus = taskResponseHeader.optJSONObject(KEY_RESP_HEADER_SUB_STATUS);
			if (subStatus == null) {
				subStatus = new JSONObject();
				taskResponseHeader.put(KEY_RESP_HEADER_SUB_STATUS, subStatus);
			}
		}
	}

	public static BbpTaskResponse findTaskResponse(BbpTaskResponse[] taskResponses, String objectID) {
		for (BbpTaskResponse resp : taskResponses) {
			// Returns the first response whose object ID equals objectID, or null if none match;
			// every response must carry an object ID, because equals is called on it.
			if (resp.getObjectID().equals(objectID)) {
				return resp;
			}
		}
		return null;
	}
	
	/**
	 * Sets the server id.  Null can be specified to remove the server id entry
	 * @param id
	 * @throws JSONException 
	 */
	public void setServerID(String id) throws JSONException {
		if (id == null) {
			taskResponseHeader.remove(KEY_RESP_HEADER_SERVER_ID);
		}
		else {			
			taskResponseHeader.put(KEY_RESP_HEADER_SERVER_ID, id);
		}
	}

	public String getServerID() {
		// optString with a null default returns null rather than an empty string when the entry is
		// absent; the other plain getters work the same way.
		return taskResponseHeader.optString(KEY_RESP_HEADER_SERVER_ID, null);
	}
	public void setObjectID(String string) throws JSONException {
		taskResponseHeader.put(KEY_RESP_HEADER_CONTROLLER_OBJECT_ID, string);
	}
	
	public String getObjectID() {
		return taskResponseHeader.optString(KEY_RESP_HEADER_CONTROLLER_OBJECT_ID, null);
	}

	public void setObjectVersion(String string) throws JSONException {
		taskResponseHeader.put(KEY_RESP_HEADER_CONTROLLER_OBJECT_VERSION, string);
	}
	
	public String getObjectVersion() {
		return taskResponseHeader.optString(KEY_RESP_HEADER_CONTROLLER_OBJECT_VERSION, null);
	}

	/**
	 * Sets the cause field.  Null is ignored and leaves any existing cause entry unchanged
	 * @param string
	 * @throws JSONException 
	 */
	public void setCause(String string) throws JSONException {
		if (string != null) {
			taskResponseHeader.put(KEY_RESP_HEADER_CAUSE, string);
		}
	}

	public String getCause() {
		return taskResponseHeader.optString(KEY_RESP_HEADER_CAUSE, null);
	}

	
	public final void setMainStatus(BBPMessage message) throws JSONException {
		// Overwrites the three fields in place; text is localized with the locale current at this
		// call, so a later setLocale does not change text already stored.
		mainStatus.put(KEY_STATUS_MESSAGE_ID, message.getId());
		mainStatus.put(KEY_STATUS_MESSAGE_TEXT, message.getMessage(locale));
		mainStatus.put(KEY_STATUS_MESSAGE_IPD_URL, message.getIpdURL());
	}

	public final void addSubStatus(BBPMessage message, String key) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put(KEY_STATUS_MESSAGE_ID, message.getId());
		jo.put(KEY_STATUS_MESSAGE_TEXT, message.getMessage(locale));
		jo.put(KEY_STATUS_MESSAGE_IPD_URL, message.getIpdURL());
		// Adding again under the same key replaces the earlier entry.
		subStatus.put(key, jo);
	}

	public final BBPMessage getMainStatus() {
		// Missing fields come back as empty strings because optString defaults to "", unlike
		// getMessageID and getMessageText, which return null.
		BBPMessage message = new BBPMessage(mainStatus.optString(KEY_STATUS_MESSAGE_ID), null);
		message.setMessage(mainStatus.optString(KEY_STATUS_MESSAGE_TEXT));
		message.setIpdURL(mainStatus.optString(KEY_STATUS_MESSAGE_IPD_URL));
		return message;
	}

	public final BBPMessage getSubStatus(String key) {
		BBPMessage message;
		JSONObject messageObj = subStatus.optJSONObject(key);
		// Null is returned when nothing is stored under key or the value there is not a JSON
		// object.
		if (messageObj == null) {
			message = null;
		}
		else {
			message = new BBPMessage(messageObj.optString(KEY_STATUS_MESSAGE_ID), null);
			message.setMessage(messageObj.optString(KEY_STATUS_MESSAGE_TEXT));
			message.setIpdURL(messageObj.optString(KEY_STATUS_MESSAGE_IPD_URL));
		}
		return message;
	}

	public final Map<String, BBPMessage> getSubStatusMap() {
		Map<String, BBPMessage> m = new HashMap<String, BBPMessage>();
		BBPMessage msg = null;
		JSONObject jo = null;
		for (Iterator<String> itr = subStatus.keys(); itr.hasNext();) {
			String joKey = itr.next();
			// Every value must be an object as written by addSubStatus; optJSONObject returns null
			// for any other value, and the next line would then throw NullPointerException.
			jo = subStatus.optJSONObject(joKey);
			msg = new BBPMessage(jo.optString(KEY_STATUS_MESSAGE_ID), null);
			msg.setMessage(jo.optString(KEY_STATUS_MESSAGE_TEXT));
			msg.setIpdURL(jo.optString(KEY_STATUS_MESSAGE_IPD_URL));
			m.put(joKey, msg);
		}
		return m;
	}

	/**
	 * The locale argument is ignored; only the ID and text are written into the main status.
	 */
	@Deprecated
	final public void setStatus(String messageID, String messageText,
			String messageLocale) throws JSONException {
		setMessageID(messageID);
		setMessageText(messageText);
		// no longer storing messageLocale
	}
	
	public void setMessageID(String string) throws JSONException {
		mainStatus.put(KEY_STATUS_MESSAGE_ID, string);
	}
	
	public String getMessageID() {
		return mainStatus.optString(KEY_STATUS_MESSAGE_ID, null);
	}
	
	@Deprecated
	public String getMessageLocal() {
		// we no longer store the locale, but we return empty string instead of null
		// to avoid null pointer exceptions
		return "";
	}
	
	public void setMessageText(String string) throws JSONException {
		mainStatus.put(KEY_STATUS_MESSAGE_TEXT, string);
	}

	public String getMessageText() {
		return mainStatus.optString(KEY_STATUS_MESSAGE_TEXT, null);
	}
	
	public void setPayload(JSONObject payload) throws JSONException {
		taskResponse.put(KEY_RESP_DATA, payload);
	}
	
	public JSONObject getPayload() {
		return taskResponse.optJSONObject(KEY_RESP_DATA);
	}
	
	/**
	 * This method will return this object as a JSONObject
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSON() {		
		// Returns the wrapped object itself, not a copy, so later setter calls keep changing what
		// the caller holds.
		return taskResponse;
	}
	
	/**
	 * This method will return this object as a String
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}
	
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	
	/**
	 * Canonical class name passed as a parameter of the unsupported-format message in the wrapping
	 * constructor.
	 */
	private static final String CLAS = BbpTaskResponse.class.getCanonicalName();
}
