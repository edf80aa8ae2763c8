/*
 * Carries the outcome of an application action for one resource and converts it to and from JSON.
 * The JSON constructor unwraps the object under KEY_OBJECT_NAME and rejects data formats it does
 * not know. It then fills the resource ID, change ID, install state, a roll-up message and status,
 * and two lists of per-component messages and statuses. toJSON writes the same layout back, so its
 * output can be read again by the constructor. The static list helpers apply the two directions to
 * whole arrays of responses.
 */
package com.ibm.bbp.app.actions.common;

import com.ibm.bbp.app.info.common.AppInfo;
import com.ibm.bbp.framework.common.BbpFrameworkUtil;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActionsResponse {

	/**
	 * Canonical class name, passed as a parameter of the data-format error message.
	 */
	private static final String CLAS = AppActionsResponse.class.getCanonicalName();

	public static final int JSON_DATA_FORMAT = 1;

	/** object name for a list of responses */
	public static final String KEY_OBJECT_LIST_NAME = "comIbmBbpAppActionsResponses";
	
	/** object name for top level */
	public static final String KEY_OBJECT_NAME = "comIbmBbpAppActionsResponse";
	
    // strings for sub data
    public final static String KEY_DATA_FORMAT = "dataFormat";
    public final static String KEY_RESOURCE_ID = "resourceId";
    public final static String KEY_CHANGE_ID = "changeId";
    public final static String KEY_INSTALL_STATE = "installState";
    public final static String KEY_APP_MESSAGE_LIST = "appMessageList";
    public final static String KEY_APP_STATUS_LIST = "appStatusList";
	
	
    private String resourceId;
    
    // default change ID used when none is known
    public static final String UNKNOWN_CHANGE_ID = "unknown";
    /**
     * Starts as the non-empty default; the JSON constructor and setChangeId keep it from becoming
     * null.
     */
    private String changeId = UNKNOWN_CHANGE_ID;
    
    private AppInfo.InstallState installState = AppInfo.InstallState.UNDEFINED;
    
    private BBPMessage rollUpMessage;    
    /**
     * Starts as an empty status whose state is UNKNOWN, so toJSON can always call
     * rollUpStatus.toJSON; setting it to null makes toJSON return null.
     */
    private AppActionsStatus rollUpStatus = new AppActionsStatus();  
    private List<BBPMessage> appMessageList = new ArrayList<BBPMessage>(5);
    private List<AppActionsStatus> appStatusList = new ArrayList<AppActionsStatus>(5);  

    // utility 
	private int constructedVersion;
    
    // constructors
    public AppActionsResponse() {
    	
    }
    
    // Object from JSON
    public AppActionsResponse(JSONObject root) throws JSONException, BBPDataFormatException {
     	JSONObject jsonData = null;
    	// getJSONObject throws JSONException when the wrapper key is missing, so an unwrapped
    	// object is rejected.
    	jsonData = root.getJSONObject(KEY_OBJECT_NAME);
		
		// validate json data format
		constructedVersion = jsonData.optInt(KEY_DATA_FORMAT);
		// optInt yields 0 for a missing or non-numeric dataFormat, so absent formats are rejected
		// along with newer ones; for example 1 passes, while 0 and 2 both throw
		// BBPDataFormatException.
		if ((constructedVersion == 0) || (constructedVersion > JSON_DATA_FORMAT)) {
			Object[] parms = {(constructedVersion == 0)?"null":constructedVersion, CLAS, JSON_DATA_FORMAT};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
		
		// optString returns an empty string for an absent key, so a response read from JSON has an
		// empty resource ID rather than null.
		this.resourceId = jsonData.optString(KEY_RESOURCE_ID);    
	   
	    this.changeId = jsonData.optString(KEY_CHANGE_ID);
	    if ((this.changeId == null) ||
	    	(this.changeId.length() == 0)) {
	    	// if something weird like a null change ID, change to non-empty default change ID
	    	this.changeId = UNKNOWN_CHANGE_ID;
	    }
	    
	    // An empty string keeps the UNDEFINED default; a name that matches no constant makes
	    // valueOf throw IllegalArgumentException, which is not caught here.
	    String installStateString = jsonData.optString(KEY_INSTALL_STATE);
	    if (installStateString.length() > 0) {
	    	installState = AppInfo.InstallState.valueOf(installStateString);
	    }
	    
	    BBPMessage newRollUpMessage = BbpFrameworkUtil.messageFromJson(jsonData);
	    if (newRollUpMessage != null) {
	    	this.rollUpMessage = newRollUpMessage;
	    }
	    
	    // fromJSON returns null when no nested status wrapper is present, which leaves the default
	    // roll-up status in place; the status sits under its own key inside this object, matching
	    // what toJSON merges in.
	    AppActionsStatus newAppStatus = AppActionsStatus.fromJSON(jsonData);
	    if (newAppStatus != null) {
	    	this.rollUpStatus = newAppStatus;
	    }
	    
	    JSONArray ja = jsonData.optJSONArray(KEY_APP_MESSAGE_LIST);
	    if (ja != null) {
		    int arraySize = ja.length();
			for (int i=0; i < arraySize; i++) {	
				this.appMessageList.add(BbpFrameworkUtil.messageFromJson(ja.getJSONObject(i)));
			}
	    }
	    
	    ja = jsonData.optJSONArray(KEY_APP_STATUS_LIST);
	    if (ja != null) {
		    int arraySize = ja.length();
			for (int i=0; i < arraySize; i++) {	
				// Each array entry must hold the wrapped status object; a malformed entry throws
				// and ends construction.
				this.appStatusList.add(new AppActionsStatus(ja.getJSONObject(i)));
			}
	    }
		
     }   
    
    // Object to JSON
    public JSONObject toJSON(Locale locale) {

     	// The data object goes into the wrapper before it is filled; it is the same object, so
     	// later puts still show up in the result.
     	JSONObject jsonTop = new JSONObject();
    	JSONObject jsonData = new JSONObject();
    	try {
	    	jsonTop.put(KEY_OBJECT_NAME, jsonData);
	    	
	    	jsonData.put(KEY_DATA_FORMAT, JSON_DATA_FORMAT);
	     	if (this.resourceId != null) {
	    		jsonData.put(KEY_RESOURCE_ID, this.resourceId);
	    	}
	     	
	     	// changeId is always written, so a reader falls back to UNKNOWN_CHANGE_ID only when
	     	// the value is empty.
	     	jsonData.put(KEY_CHANGE_ID, this.changeId);   	
		    if (installState != null) {
		    	jsonData.put(KEY_INSTALL_STATE, installState.toString());
		    }
	     	
	     	jsonData.merge(BbpFrameworkUtil.messageToJson(this.rollUpMessage, locale));
	     	// Puts the status wrapper key at the same level as the other fields, which is where
	     	// the constructor looks for it.
	     	jsonData.merge(this.rollUpStatus.toJSON(locale));
	    	
    	
	     	JSONArray jsonMessageList = new JSONArray();
	     	if (this.appMessageList != null) {
		     	for (BBPMessage msg : this.appMessageList) {  
		     		jsonMessageList.put(BbpFrameworkUtil.messageToJson(msg, locale));
		     	}
	     	}
	     	// Both lists are written even when empty, so a reader always finds an array.
	     	jsonData.put(KEY_APP_MESSAGE_LIST, jsonMessageList);
	     	
	     	
	     	JSONArray jsonStatusList = new JSONArray();
	     	if (this.appStatusList != null) {
		     	for (AppActionsStatus appStatus : this.appStatusList) {
		     		jsonStatusList.put(appStatus.toJSON(locale));
		     	}
	     	}
	    	jsonData.put(KEY_APP_STATUS_LIST, jsonStatusList);

	            	
    	} catch (Exception e) {
    		System.out.println("exception in AppActionResponse toJSON()");
    		e.printStackTrace();
    		jsonTop = null;
    	}
                
    	return jsonTop;
    	
    }     
 
    // List of objects to JSON
    public static JSONArray responseListToJSON(List<AppActionsResponse> appActionsResponses, Locale locale) {
    	
    	JSONArray responseList = new JSONArray();
    	
    	// A null list throws NullPointerException; each element is converted with the same locale.
    	for (AppActionsResponse resp : appActionsResponses) {
    		responseList.put(resp.toJSON(locale));	
    	}
    	
    	return responseList;
     	
    }     

    // List of objects from JSON
    public static AppActionsResponse[] responseListFromJSON(JSONArray responseList) 
    	throws JSONException, BBPDataFormatException {
    	
       	int listSize = responseList.length();	
    	AppActionsResponse[] appActionsResponses = new AppActionsResponse[listSize];
    	
    	// One bad element throws, and no array is returned.
    	for (int i=0; i < listSize; i++) {
    		appActionsResponses[i] = new AppActionsResponse(responseList.getJSONObject(i));
    	}
    	
    	return appActionsResponses;
     	
    } 
    
    
	public List<BBPMessage> getAppMessageList() {
		return appMessageList;
	}
	public void setAppMessageList(List<BBPMessage> appMessageList) {
		this.appMessageList = appMessageList;
	}
	public List<AppActionsStatus> getAppStatusList() {
		return appStatusList;
	}
	public void setAppStatusList(List<AppActionsStatus> appStatusList) {
		this.appStatusList = appStatusList;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getChangeId() {
		return changeId;
	}
	
	/**
	 * Only null is rejected; an empty string is stored as given, whereas the JSON constructor
	 * replaces an empty value with the default.
	 */
	public void setChangeId(String changeId) {
		if (changeId == null) {
			throw new NullPointerException();
		} else {
			this.changeId = changeId;
		}
	}
	
	public BBPMessage getRollUpMessage() {
		return rollUpMessage;
	}
	public void setRollUpMessage(BBPMessage rollUpMessage) {
		this.rollUpMessage = rollUpMessage;
	}
	public AppActionsStatus getRollUpStatus() {
		return rollUpStatus;
	}
	public void setRollUpStatus(AppActionsStatus rollUpStatus) {
		this.rollUpStatus = rollUpStatus;
	}
	public AppInfo.InstallState getInstallState() {
		return installState;
	}
	public void setInstallState(AppInfo.InstallState installState) {
		this.installState = installState;
	}
	
}
