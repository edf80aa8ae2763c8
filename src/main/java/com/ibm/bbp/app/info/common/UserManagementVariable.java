package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserManagementVariable (MVC Model)
 * 
 * 
 */
public class UserManagementVariable
{
	// JSON data and object string constants
	private static final  String CLAS = UserManagementVariable.class.getCanonicalName();
	private static BBPLogger bbpLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.app.info");
	public static final Integer JSON_DATA_VERSION = 1; // Current version for JSON data
	public static final String KEY_OBJECT_NAME = "comIbmBbpUserManagementVariable";
	public static final String KEY_VERSION = "dataFormat";
	public static final String KEY_PRODUCT_ID = "productId";
 	public static final String KEY_VARIABLE_ID = "variableId";
 	public static final String KEY_DISPLAY_NAME = "displayName";
 	public static final String KEY_HELP_TEXT = "helpText";
 	public static final String KEY_DEFAULT_VALUE = "defaultValue";
	public static final String KEY_DISPLAY_TYPE = "displayType";
	public static final String KEY_USER_MANAGEMENT_ACTION = "userManagementAction";
 	public static final String KEY_IS_REQUIRED = "required";
	public static final String KEY_READ_ONLY = "readOnly";
 	public static final String KEY_MIN_INPUT_LENGTH = "minimumInputLength";
 	public static final String KEY_MAX_INPUT_LENGTH = "maximumInputLength";
 	
 	public static final String KEY_VALID_INPUT = "validInput";
 	public static final String KEY_INVALID_INPUT = "invalidInput";
 	
 	/**
 	 * Constant names are written to JSON by toString() and read back with valueOf, so renaming a
 	 * constant stops earlier data from loading.
 	 */
 	public enum DISPLAY_TYPE
 	{
 		TEXT, //a single line of text 
 		HIDDEN, //don't display this at all
 		BOOLEAN, // a yes/no choice
 		DROPDOWN, //a dropdown list from which exactly one item should be chosen
 		NUMERIC, // a single line of numeric text
 		FILEPATH // a single file name text entry
 	}
	
	// Non-static object data
	private String productId;
	/**
	 * Stored under KEY_VARIABLE_ID ("variableId"), not under "id".
	 */
	private String id;
	private String displayName;
  	private String helpText;
  	private String defaultValue;
  	private UserManagementVariable.DISPLAY_TYPE displayType;
  	private AppInfoConstants.UserManagementActions userManagementAction;
  	private boolean required;
  	/**
  	 * Stored under KEY_READ_ONLY ("readOnly").
  	 */
  	private boolean readonly;
  	private int minimumInputLength;
  	private int maximumInputLength;
  	private UserManagementInput validInput;
  	private UserManagementInput invalidInput;
  	
  	private Integer constructedVersion = null;
 	
    /**
     * Default no arg constructor.
     */
    public UserManagementVariable()
    {
		
	}
        
	/**
	 * JSON Constructor.
	 * 
	 * @param obj provides the JSON data
	 * @throws JSONException the jSON exception
	 * @throws BBPDataFormatException if the data format version is not supported
	 */
	public UserManagementVariable(JSONObject obj) throws JSONException, BBPDataFormatException
	{			
		this(); // call default constructor
		
		JSONObject jsonData = null;
		// Throws JSONException when obj has no object under KEY_OBJECT_NAME.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
			
		//Current format starts at version 1.0
		constructedVersion = jsonData.optInt(KEY_VERSION);
			
		//Check if this data is of the wrong type
     	if((constructedVersion == null) || (constructedVersion > JSON_DATA_VERSION))
     	{
	       	// Reached only when dataFormat exceeds JSON_DATA_VERSION, because optInt gives 0 for a
	       	// missing or non-numeric value. The parameters are the version read, this class name
	       	// and the supported version.
	       	Object[] parms = new Object[3];
	       	parms[0] = (constructedVersion == null) ? "null" : constructedVersion;
	        parms[1] = CLAS;
	        parms[2] = JSON_DATA_VERSION;
	    	BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}
					
		//Get values that do not have to be filled in
		productId = jsonData.optString(KEY_PRODUCT_ID);
		// These reads give "", false and 0 for missing keys. For example, a variable with no
		// length keys gets a minimumInputLength and maximumInputLength of 0.
		id = jsonData.optString(KEY_VARIABLE_ID);
		displayName = jsonData.optString(KEY_DISPLAY_NAME);
    	helpText = jsonData.optString(KEY_HELP_TEXT);
    	defaultValue = jsonData.optString(KEY_DEFAULT_VALUE);
    	required = jsonData.optBoolean(KEY_IS_REQUIRED);
    	readonly = jsonData.optBoolean(KEY_READ_ONLY);
    	minimumInputLength = jsonData.optInt(KEY_MIN_INPUT_LENGTH);
    	maximumInputLength = jsonData.optInt(KEY_MAX_INPUT_LENGTH);
    	
    	// isNull is true for a missing key or a JSON null, and leaves displayType null. Any other
    	// text must match a constant name exactly, case included, or valueOf throws
    	// IllegalArgumentException out of this constructor.
    	if(!jsonData.isNull(KEY_DISPLAY_TYPE))
    		displayType = UserManagementVariable.DISPLAY_TYPE.valueOf(jsonData.optString(KEY_DISPLAY_TYPE));
    	
    	// The same rule as displayType applies, checked against the UserManagementActions names.
    	if(!jsonData.isNull(KEY_USER_MANAGEMENT_ACTION))
    		userManagementAction = AppInfoConstants.UserManagementActions.valueOf(jsonData.optString(KEY_USER_MANAGEMENT_ACTION));
    		
		//Get values that are not supposed to be empty
    	if(!jsonData.isNull(KEY_VALID_INPUT))
    		validInput = new UserManagementInput(jsonData.getJSONObject(KEY_VALID_INPUT));
    	
    	// For both inputs, a present value that is not a JSON object makes getJSONObject throw
    	// JSONException. A nested input with a newer dataFormat fails the whole variable with
    	// BBPDataFormatException.
    	if(!jsonData.isNull(KEY_INVALID_INPUT))
    		invalidInput = new UserManagementInput(jsonData.getJSONObject(KEY_INVALID_INPUT));
	}
	
    /**
     * To JSON.
     * 
     * @return the JSONObject
     */
    public JSONObject toJSON()
    {
    	// String and object fields are left out when null. The two flags and two lengths are
    	// always written, so values such as false and 0 appear explicitly.
    	JSONObject jsonTop = new JSONObject();
    	JSONObject jsonData = new JSONObject();
		try
		{
	    	jsonTop.put(KEY_OBJECT_NAME,jsonData);
	    	
        	jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
       	
    		// After JSON construction, strings whose keys were missing are "" rather than null, so
    		// they are written back as empty strings.
    		if(productId != null)
    			jsonData.put(KEY_PRODUCT_ID, productId);
    		if(id != null)
    			jsonData.put(KEY_VARIABLE_ID, id);
    		if(displayName != null)
    			jsonData.put(KEY_DISPLAY_NAME, displayName);
    		if(defaultValue != null)
    			jsonData.put(KEY_DEFAULT_VALUE, defaultValue);
    		if(helpText != null)
		        jsonData.put(KEY_HELP_TEXT, helpText);
			// Written as the constant name, which is what valueOf in the JSON constructor expects.
			if(displayType != null)
		        jsonData.put(KEY_DISPLAY_TYPE, displayType.toString());
			if(userManagementAction != null)
		        jsonData.put(KEY_USER_MANAGEMENT_ACTION, userManagementAction.toString());
			
		    jsonData.put(KEY_IS_REQUIRED, required);
			jsonData.put(KEY_READ_ONLY, readonly);
	       	jsonData.put(KEY_MIN_INPUT_LENGTH, minimumInputLength);
        	jsonData.put(KEY_MAX_INPUT_LENGTH, maximumInputLength);
        	
        	if(validInput != null)
        		jsonData.put(KEY_VALID_INPUT, validInput.toJSON());
        	
        	if(invalidInput != null)
        		jsonData.put(KEY_INVALID_INPUT, invalidInput.toJSON());
		}
		catch (Exception e)
		{
			// Logs the failure and returns jsonTop holding only the fields added before it.
			bbpLogger.severe("Caught Exception", CLAS, "toJSON");
		}
        return jsonTop;
    }
    
	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * @param variableId the id to set
	 */
	public void setId(String variableId)
	{
		this.id = variableId;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setDisplayName(String name)
	{
		this.displayName = name;
	}
	
	/**
	 * @return the helpText
	 */
	public String getHelpText()
	{
		return helpText;
	}
	
	/**
	 * @param help the helpText to set
	 */
	public void setHelpText(String help)
	{
		this.helpText = help;
	}
	
	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}
	
	/**
	 * @param defValue the default value to set
	 */
	public void setDefaultValue(String defValue)
	{
		this.defaultValue = defValue;
	}
	
	/**
	 * @return the displayType
	 */
	public UserManagementVariable.DISPLAY_TYPE getDisplayType()
	{
		return displayType;
	}
	
	/**
	 * @param disp the displayType to set
	 */
	public void setDisplayType(UserManagementVariable.DISPLAY_TYPE disp)
	{
		this.displayType = disp;
	}
	
	/**
	 * @return required
	 */
	public boolean isRequired()
	{
		return required;
	}
	
	/**
	 * @param newRequired the "required" flag to set
	 */
	public void setRequired(boolean newRequired)
	{
		this.required = newRequired;
	}
	
	/**
	 * @return the minimum input length for this variable
	 */
	public int getMinimumInputLength()
	{
		return minimumInputLength;
	}
	
	/**
	 * @param min the minimumInputLength to set
	 */
	public void setMinimumInputLength(int min)
	{
		this.minimumInputLength = min;
	}
	
	/**
	 * @return the maximum input length for this variable
	 */
	public int getMaximumInputLength()
	{
		return maximumInputLength;
	}
	
	/**
	 * @param max the maximumInputLength to set
	 */
	public void setMaximumInputLength(int max)
	{
		this.maximumInputLength = max;
	}
    			
	/**
	 * @return the valid inputs
	 */
	public UserManagementInput getValidInput()
	{
		return validInput;
	}
	
	/**
	 * @param valid the valid inputs
	 */
	public void setValidInput(UserManagementInput valid)
	{
		this.validInput = valid;
	}
	
	/**
	 * @return the invalid inputs
	 */
	public UserManagementInput getInvalidInput()
	{
		return invalidInput;
	}
	
	/**
	 * @param invalid the invalid inputs
	 */
	public void setInvalidInput(UserManagementInput invalid)
	{
		this.invalidInput = invalid;
	}

	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
    /**
	 * @return the readonly
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * @return the userManagementAction
	 */
	public AppInfoConstants.UserManagementActions getUserManagementAction() {
		return userManagementAction;
	}

	/**
	 * @param userManagementAction the userManagementAction to set
	 */
	public void setUserManagementAction(AppInfoConstants.UserManagementActions userManagementAction) {
		this.userManagementAction = userManagementAction;
	}
    
    
    /**
     * to string override.
     * 
     * @return the string
     */
    @Override
    public String toString()
    {
    	String str = null;
    	try {
			// Indents nested levels by 3 spaces. Returns null if serialization fails.
			str = this.toJSON().toString(3);
		} catch (Exception e) {
			str = null;
		}
    	return str;
    }


}
