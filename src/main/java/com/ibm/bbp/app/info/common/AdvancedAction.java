/*
 * Holds one action entry (id, URL, display text, alternate text, popup text and an ActionType) and
 * converts it to and from a JSON object nested under one wrapper key. The JSON constructor checks
 * the stored dataFormat against JSON_DATA_VERSION before it reads any field. toJSON writes the
 * same wrapper and keys, so its output can be passed back to the constructor.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedAction
{
    /**
     * Types are written and parsed by their exact constant names, such as "REPORT", and valueOf is
     * case-sensitive.
     */
    public enum ActionType {MANAGEMENT_URL, ADVANCED, BASIC, REPORT }
    
    private static final String CLAS = AdvancedAction.class.getCanonicalName();
    
    public static final Integer JSON_DATA_VERSION            = 1;
    
    public static final String KEY_OBJECT_NAME                = "comIbmBbpAppInfoAdvancedAction";
    public static final String KEY_VERSION                   = "dataFormat";
    public static final String KEY_ADVANCED_ACTIONS_ID = "actionId";
    public static final String KEY_ADVANCED_ACTIONS_ACTION_URL = "actionUrl";
    public static final String KEY_ADVANCED_ACTIONS_ACTION_TEXT = "actionText";
    public static final String KEY_ADVANCED_ACTIONS_ACTION_TYPE = "actionType";
    public static final String KEY_ADVANCED_ACTIONS_ALT_TEXT = "altText";
    public static final String KEY_ADVANCED_ACTIONS_POPUP_TEXT = "popupText";
    
    /**
     * Set only by the JSON constructor, so it stays null for an entry built by hand.
     */
    private Integer constructedVersion = null;
    
    private String actionId = null;
    private String actionUrl = null;
    private String actionText = null;
    private String altText = null;
    private String popupText = null;
    private ActionType actionType = null;
    
    public AdvancedAction()
    {
    }
    
    /**
     * Throws JSONException when the wrapper key is missing or is not an object, and
     * BBPDataFormatException when dataFormat is above JSON_DATA_VERSION.
     */
    public AdvancedAction( JSONObject json ) throws JSONException, BBPDataFormatException
    {
        this();
        
        JSONObject jsonData = null;
        jsonData = json.getJSONObject(KEY_OBJECT_NAME);
        // optInt returns 0 when dataFormat is absent or not numeric, so input with no version is
        // read as 0 and accepted, while a value of 2 is rejected.
        constructedVersion = jsonData.optInt(KEY_VERSION);
        
        if((constructedVersion != null) && (constructedVersion <=  JSON_DATA_VERSION))
        {
            try      // allow defaults to be used on any errors
            {
                actionId  =  jsonData.optString(KEY_ADVANCED_ACTIONS_ID);
                actionUrl =  jsonData.optString(KEY_ADVANCED_ACTIONS_ACTION_URL);
                actionText = jsonData.optString(KEY_ADVANCED_ACTIONS_ACTION_TEXT);
                altText = jsonData.optString(KEY_ADVANCED_ACTIONS_ALT_TEXT);
                // optString gives an empty string for a missing type, and valueOf rejects it; the
                // exception then skips popupText, so actionType and popupText both stay null while
                // the fields read before it are kept.
                actionType = ActionType.valueOf(jsonData.optString(KEY_ADVANCED_ACTIONS_ACTION_TYPE)); 
                popupText = jsonData.optString(KEY_ADVANCED_ACTIONS_POPUP_TEXT);
            }
            catch( Exception bbpe ) { }             // allow defaults to be used
        }
        else
        {
            // The message parameters are the rejected version, this class name and the highest
            // supported version.
            Object[] parms = {((constructedVersion == null) ? "null" : constructedVersion), CLAS, JSON_DATA_VERSION };
            BBPMessage msg = new BBPMessage("BBP45423", null, parms);
            throw new BBPDataFormatException(msg);
        }
    }
    
    public JSONObject toJSON()
    {
        JSONObject jsonTop = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try
        {
            // The data object is attached before it is filled, and the later puts still show up
            // because the wrapper holds the same reference.
            jsonTop.put(KEY_OBJECT_NAME, jsonData);
            jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
            // With org.json, putting a null value removes the key, so unset text fields are left
            // out of the output.
            jsonData.put(KEY_ADVANCED_ACTIONS_ID, actionId);
            jsonData.put(KEY_ADVANCED_ACTIONS_ACTION_URL, actionUrl);
            jsonData.put(KEY_ADVANCED_ACTIONS_ACTION_TEXT, actionText);
            jsonData.put(KEY_ADVANCED_ACTIONS_ALT_TEXT, altText);
            // When actionType is unset, this call throws NullPointerException, and the catch makes
            // toJSON return null instead of a partial object.
            jsonData.put(KEY_ADVANCED_ACTIONS_ACTION_TYPE, actionType.toString());
            jsonData.put(KEY_ADVANCED_ACTIONS_POPUP_TEXT, popupText);
        }
        catch(Exception e)
        {
            System.out.println("exception in app status toJSON()");
            jsonTop = null;
        }
        return jsonTop;
    }
    
    
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public String getAltText() {
        return altText;
    }

    public String getActionText() {
        return actionText;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getPopupText() {
        return popupText;
    }

    public void setPopupText(String popupText) {
        this.popupText = popupText;
    }

    @Override
    public String toString()
    {
        // Needs toJSON to return an object, so actionType must be set first.
        return this.toJSON().toString();
    }
}
