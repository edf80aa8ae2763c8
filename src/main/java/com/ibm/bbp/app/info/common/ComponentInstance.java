/*
 * Holds the install state of one component and converts it to and from JSON inside a wrapper
 * object named by KEY_OBJECT_NAME. The JSON constructor checks the format version found inside the
 * wrapper, then reads the id and the state. toJSON writes only the id and the state, with no
 * version.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a component JSON object
 * 
 * Example of component JSON object:
 * <pre>
 * <code>
 *  {
 *      productId: 45939.res.2c95ed6652e9e4650152edced11a0197,
 *      componentState: UNATTEMPTED | INPROGRESS | INSTALLED | FAILED,
 *  }
 *    
 * </code>
 *    
 * </pre>
 * 
 * 
 */
public class ComponentInstance {

	  /**
	   * States travel in JSON as the constant names; any other string fails valueOf in the JSON
	   * constructor.
	   */
	  public static enum ComponentState { UNATTEMPTED, INPROGRESS, INSTALLED, FAILED }
	
	// "INSTALLED", "FAILED", "INPROGESS", "UNATTEMPTED"
	private  ComponentState componentState;
	private  String componentId;
	
	public final static String CLAS = ComponentInstance.class.getCanonicalName();
	public static final Integer JSON_DATA_VERSION = Integer.valueOf(1);
	public static final String KEY_OBJECT_NAME = "comIbmBbpProductInstance";
	public static final String KEY_VERSION = "dataFormat";
	/**
	 * The component id is stored under the JSON key productId.
	 */
	public static final String KEY_COMPONENT_ID = "productId";
	public static final String KEY_COMPONENT_STATE = "componentState";
	private Integer constructedVersion = null;
	

	
	public ComponentInstance() {
		super();
	}

	/**
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException 
	 */
	public ComponentInstance(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		JSONObject jsonData = null;
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
		
		// toJSON writes no version, so its output is read with optInt's default of 0, which passes
		// the check below.
		constructedVersion = jsonData.optInt(KEY_VERSION);
		if (constructedVersion == null || constructedVersion > JSON_DATA_VERSION) {
			Object[] parms =  { (constructedVersion == null) ? "null" : constructedVersion, CLAS, JSON_DATA_VERSION };
			BBPMessage msg = new BBPMessage("BBP45423", null,parms);
			throw new BBPDataFormatException(msg);
		}		
	    componentId = jsonData.optString(KEY_COMPONENT_ID);
	    // A missing state key gives an empty string, and valueOf then throws
	    // IllegalArgumentException, so the state must be present.
	    componentState = ComponentState.valueOf(jsonData.optString(KEY_COMPONENT_STATE));

	}

	public JSONObject toJSON() {

		JSONObject jsonTop = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonTop.put(KEY_OBJECT_NAME, jsonData);
	        jsonData.put(KEY_COMPONENT_ID, componentId);
		    // A null state throws here; the catch then makes toJSON return null.
		    jsonData.put(KEY_COMPONENT_STATE, componentState.toString());
		} catch (Exception e) {
			System.out.println("exception in AppInfo toJSON()");
			jsonTop = null;
		}
		return jsonTop;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public ComponentState getComponentState() {
		return componentState;
	}

	public void setComponentState(ComponentState componentState) {
		this.componentState = componentState;
	}
	
	
}
