/*
 * Represents the state of an application or one of its parts, with an optional resource ID, detail
 * text and detail message, and converts it to and from JSON under its own wrapper key. The JSON
 * constructor checks the data format and maps unrecognised state names to UNKNOWN. fromJSON turns
 * a missing wrapper into null, so a containing object can treat the status as optional. The
 * rollUpAppState overloads reduce several statuses to one combined state: the list and array
 * versions pull out the states and hand them to the AppState[] version, which holds the combining
 * rules.
 */
package com.ibm.bbp.app.actions.common;

import com.ibm.bbp.framework.common.BbpFrameworkUtil;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActionsStatus {

	private static final String CLAS = AppActionsStatus.class.getCanonicalName();

	public static final int JSON_DATA_FORMAT = 1;

	/** object name for top level */
	public final static String KEY_OBJECT_NAME = "comIbmBbpAppActionStatus";
	
    // strings for sub object
    public final static String KEY_DATA_FORMAT = "dataFormat";
    public final static String KEY_STATE = "state";
    public final static String KEY_RESOURCE_ID = "resourceId";
    public final static String KEY_DETAIL_TEXT = "detailText";
	
	
    /**
     * Only RUNNING, PARTIALLYRUNNING, STARTING, STOPPING, STOPPED, UNKNOWN and RETRIEVINGSTATUS
     * take part in rolling up several states; any other value makes that roll-up UNKNOWN.
     */
    public enum AppState {
    	RUNNING,
    	PARTIALLYRUNNING,
    	STARTING,
    	STOPPING,
    	STOPPED,
    	@Deprecated WARNING,
    	@Deprecated WARNINGRUNNING,
    	@Deprecated ERROR,
    	@Deprecated ERRORSTOPPED,
    	UNINSTALLING,
    	UNKNOWN,
    	RETRIEVINGSTATUS,
    	UPDATING
    };
    
    /**
     * An Integer rather than an int, so it stays null for objects not built from JSON.
     */
    private Integer constructedVersion;
    
    private AppState state = AppState.UNKNOWN;
    private String resourceId = null;
    private String detailText = null;
    private BBPMessage detailMessage = null;
    
   
    // constructors
    public AppActionsStatus() {
    	
    }
    
    public AppActionsStatus(AppState newState) {
    	this();
    	this.state = newState;
    }
    
    public AppActionsStatus(JSONObject root) throws JSONException, BBPDataFormatException {
     	this();
     	JSONObject jsonData = null;
    	jsonData = root.getJSONObject(KEY_OBJECT_NAME);
		
		// validate json data format
		constructedVersion = jsonData.optInt(KEY_DATA_FORMAT);
		// Same rule as in AppActionsResponse: a missing or zero dataFormat is rejected, and so is
		// any value above 1.
		if ((constructedVersion == 0) || (constructedVersion > JSON_DATA_FORMAT)) {
			Object[] parms = {(constructedVersion == 0)?"null":constructedVersion, CLAS, JSON_DATA_FORMAT};
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
	
		String stateString = jsonData.optString(KEY_STATE);
		// A missing state arrives as an empty string, which valueOf also rejects, so missing and
		// unknown names both become UNKNOWN and are only traced.
		try {
			this.state = AppState.valueOf(stateString);
		} catch (IllegalArgumentException e) {
			this.state = AppState.UNKNOWN;
			
			BBPLogger logger = BBPLoggerFactory.getLogger(AppActionsConstants.APP_ACTION_LOGGER_NAME);
			logger.trace("Unknown app state="+stateString+" from JSON", CLAS, "AppActionsStatus");			
		}
		
	    this.resourceId = jsonData.optString(KEY_RESOURCE_ID);    
	    this.detailText = jsonData.optString(KEY_DETAIL_TEXT);
	    
	    this.detailMessage = BbpFrameworkUtil.messageFromJson(jsonData);
	    
     }   
    
    /**
     * Only JSONException, such as a missing wrapper key, becomes a null result; a bad data format
     * still throws BBPDataFormatException.
     */
    public static AppActionsStatus fromJSON(JSONObject root) throws BBPDataFormatException {
    	
    	AppActionsStatus appStatus = null;
    	try {
    		appStatus = new AppActionsStatus(root);
    	} catch (JSONException e) {	
    	}
    	
    	return appStatus;
    	
    }
    
    // Object to JSON
    public JSONObject toJSON(Locale locale) {

    	JSONObject jsonTop = new JSONObject();
    	JSONObject jsonData = new JSONObject();
    	
    	try { 		
	    	jsonTop.put(KEY_OBJECT_NAME, jsonData);
	    	
	     	jsonData.put(KEY_DATA_FORMAT, JSON_DATA_FORMAT);
	     	
	     	// A null state is replaced in the object itself, so later getState calls return
	     	// UNKNOWN as well.
	     	if (this.state == null) {
	     		this.state = AppState.UNKNOWN;
	     	}
	     	jsonData.put(KEY_STATE, this.state.toString());
	     	
	     	if (this.resourceId != null) {
	    		jsonData.put(KEY_RESOURCE_ID, this.resourceId);
	    	}
	     	
	     	// The detail message's keys are merged at the same level as the state fields, which is
	     	// where the constructor reads the message back.
	     	if (this.detailMessage != null) {
	     		JSONObject detailJson = BbpFrameworkUtil.messageToJson(this.detailMessage, locale);
	     		if (detailJson != null) {
	     			jsonData.merge(detailJson);
	     		}
	     	}
 
    	} catch (Exception e) {
    		// On any failure the caller gets null rather than a partial object.
    		BBPLogger logger = BBPLoggerFactory.getLogger(AppActionsConstants.APP_ACTION_LOGGER_NAME);
			logger.trace("toJSON error, caught exception="+e.toString(), CLAS, "toJSON");	
			jsonTop = null;
    	}
                
    	return jsonTop;
    	
    }     
    
	public BBPMessage getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(BBPMessage detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public AppState getState() {
		return state;
	}

	public void setState(AppState state) {
		this.state = state;
	}
	
   public String toString() {
	   return "state: "+state + " resourceId: "+resourceId + " detailText: "+detailText;
	   
   }

   /**
    * This method rolls up a list of States and returns whatever is the resultant status.  
    * ie   RUNNING and RUNNING will roll up to RUNNING
    *      STOPPED and STOPPED will roll up to STOPPED
    *      RUNNING and STOPPED will roll up to PARTIALLYRUNNING
    *      etc...
    * 
    */
   public static AppState rollUpAppState(List<AppActionsStatus> statusList) {
   	
   	// A null or empty list has no roll-up and yields null.
   	if ((statusList == null) || (statusList.size() == 0)) {
   		return null;
   	}

   	// A single status is returned unchanged, including a null state and states that would turn a
   	// multi-state roll-up into UNKNOWN.
   	if (statusList.size() == 1) {
   		return statusList.get(0).getState();
   	}
   	
   	AppState[] appStateList = new AppState[statusList.size()];
   	for (int i=0; i < statusList.size(); i++) {
   		appStateList[i] = statusList.get(i).getState();
   	}
   	
   	return rollUpAppState(appStateList);
   }

   /**
    * This method rolls up a list of States and returns whatever is the resultant status.  
    * ie   RUNNING and RUNNING will roll up to RUNNING
    *      STOPPED and STOPPED will roll up to STOPPED
    *      RUNNING and STOPPED will roll up to PARTIALLYRUNNING
    *      etc...
    * 
    */
   public static AppState rollUpAppState(AppActionsStatus[] statusList) {
   	
   	if ((statusList == null) || (statusList.length == 0)) {
   		return null;
   	}

   	if (statusList.length == 1) {
   		return statusList[0].getState();
   	}
   	
   	AppState[] appStateList = new AppState[statusList.length];
   	for (int i=0; i < statusList.length; i++) {
   		appStateList[i] = statusList[i].getState();
   	}
   	
   	return rollUpAppState(appStateList);
   }
   
   /**
    * This method rolls up a list of States and returns whatever is the resultant status.  
    * ie   RUNNING and RUNNING will roll up to RUNNING
    *      STOPPED and STOPPED will roll up to STOPPED
    *      RUNNING and STOPPED will roll up to PARTIALLYRUNNING
    *      etc...
    * 
    */
   public static AppState rollUpAppState(AppState[] stateList) {
   	
   	if ((stateList == null) || (stateList.length == 0)) {
   		return null;
   	}
   	
   	if (stateList.length == 1) {
   		return stateList[0];
   	}
   	
   	// Each flag records whether that state appears at least once, so duplicates do not change the
   	// result.
   	boolean unknown = false;
   	boolean retrieving = false;
   	boolean partial = false;
   	boolean starting = false;
   	boolean stopping = false;
   	boolean running = false;
   	boolean stopped = false;

   	for (AppState appState : stateList) {

   		// A null entry in the array makes this switch throw NullPointerException.
   		switch (appState) {
   		case RUNNING:
   			running = true;
   			break;   			
   		case PARTIALLYRUNNING:
   			partial = true;
   			break;
   		case STARTING:
   			starting = true;
   			break;
   		case STOPPING:
   			stopping = true;
   			break;
   		case STOPPED:
   			stopped = true;
   			break;
   		case UNKNOWN:
   			unknown = true;
   			break;
   		case RETRIEVINGSTATUS:
   			retrieving = true;
   			break;   			
   		// Any other state, such as UPDATING or UNINSTALLING, ends the scan at once with UNKNOWN,
   		// whatever the remaining states are.
   		default:
   			return AppState.UNKNOWN;
   		}
   	}
   	
   	// Precedence: UNKNOWN beats RETRIEVINGSTATUS, which beats PARTIALLYRUNNING, which beats any
   	// mixture of the remaining states.
   	if (unknown) {
   		return AppState.UNKNOWN;
   	} else if (retrieving) {
   		return AppState.RETRIEVINGSTATUS;
   	} else if (partial) {
   		return AppState.PARTIALLYRUNNING;
   	} else {
       	// Opposite states mix to partial: RUNNING with STOPPED, or STARTING with STOPPING, gives
       	// PARTIALLYRUNNING, while STARTING with RUNNING gives STARTING and RUNNING with RUNNING
       	// gives RUNNING.
       	if (((stopped == true) && (running == true)) 
           ||((starting == true) && (stopping == true))) {
       		return AppState.PARTIALLYRUNNING;
       	} else if (starting) {
       		return AppState.STARTING;
       	} else if (stopping) {
       		return AppState.STOPPING;
       	} else if (running == true) {
       		return AppState.RUNNING;
       	} else if (stopped == true) {
       		return AppState.STOPPED;
           } else {
           	return null;
           }
   	}
   }
}
