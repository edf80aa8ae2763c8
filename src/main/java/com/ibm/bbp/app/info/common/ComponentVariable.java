/*
 * Describes one variable that a component takes, with its value, default, help text and flags, and
 * converts it to and from JSON inside a wrapper named by KEY_OBJECT_NAME. Unlike ClientAppInfo,
 * the version is written and read inside the wrapper. The JSON constructor rejects versions above
 * JSON_DATA_VERSION and then reads every field. toJSON writes only the non-null strings plus all
 * three flags, and toString prints that JSON indented.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Class to hold a component variable information. A Component Variable is a single property that can
 *         be passed to a component. An example of a Component Variable could be things like login, password,
 *         server, root dir, port#, etc
 * 
 */
public class ComponentVariable {

	/**
	 * Stored in JSON as the constant name and parsed back with valueOf.
	 */
	public static enum DISPLAY_TYPE { URL, NETWORKHOST, NETWORKPORT };
	
	private final static String CLAS = ComponentVariable.class.getCanonicalName();
	/**
	 * One logger shared by all instances, used only when toJSON fails.
	 */
	private static BBPLogger bbpLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.app.info");

	public static final Integer JSON_DATA_VERSION = Integer.valueOf(1);
	public static final String KEY_OBJECT_NAME = "comIbmBbpUserManagementVariable";
	public static final String KEY_VERSION = "dataFormat";
	public static final String KEY_PRODUCT_ID = "productId";
	public static final String KEY_VARIABLE_ID = "variableId";
	public static final String KEY_DISPLAY_NAME = "displayName";
	public static final String KEY_HELP_TEXT = "helpText";
	public static final String KEY_DEFAULT_VALUE = "defaultValue";
	public static final String KEY_VALUE = "value";
	public static final String KEY_DISPLAY_TYPE = "displayType";
	public static final String KEY_IS_REQUIRED = "required";
	public static final String KEY_IS_MODIFIABLE = "modifiable";
	public static final String KEY_IS_READ_ONLY = "readonly";
	public static final String KEY_COMPONENT_ID = "componentId";
	
	private Integer constructedVersion = null;
	private String productId;
	private String id;
	private String displayName;
	private String helpText;
	private String defaultValue;
	private String value;
	private DISPLAY_TYPE displayType;
	/**
	 * All three flags default to false when absent from the JSON, and toJSON always writes them.
	 */
	private boolean required;
	private boolean readonly; // true = component variable cannot be set by user
	private String componentId; 
	private boolean modifiable;

	
	public ComponentVariable() {
		super();
	}


	public ComponentVariable(final JSONObject obj) throws JSONException, BBPDataFormatException {

		this();

		JSONObject jsonData = null;
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
		
		// A missing version reads as 0 through optInt and is accepted. A version of 2 or more
		// throws BBPDataFormatException with message BBP45423.
		constructedVersion = jsonData.optInt(KEY_VERSION);
		if (constructedVersion == null || constructedVersion > JSON_DATA_VERSION) {
			Object[] parms =  { (constructedVersion == null) ? "null" : constructedVersion, CLAS, JSON_DATA_VERSION };
			BBPMessage msg = new BBPMessage("BBP45423", null,parms);
			throw new BBPDataFormatException(msg);
		}
		
		// Missing keys read as empty strings. A variable that toJSON wrote without helpText, for
		// example, comes back with helpText empty, not null.
		productId = jsonData.optString(KEY_PRODUCT_ID);
		componentId = jsonData.optString(KEY_COMPONENT_ID);
		id = jsonData.optString(KEY_VARIABLE_ID);
		displayName = jsonData.optString(KEY_DISPLAY_NAME);
		helpText = jsonData.optString(KEY_HELP_TEXT);
		defaultValue = jsonData.optString(KEY_DEFAULT_VALUE);
		value = jsonData.optString(KEY_VALUE);
		required = jsonData.optBoolean(KEY_IS_REQUIRED);
		readonly = jsonData.optBoolean(KEY_IS_READ_ONLY);
		modifiable = jsonData.optBoolean(KEY_IS_MODIFIABLE);
		// The display type is parsed only when present and non-null; an unknown name makes valueOf
		// throw IllegalArgumentException.
		if (!jsonData.isNull(KEY_DISPLAY_TYPE)) {
			displayType = DISPLAY_TYPE.valueOf(jsonData.optString(KEY_DISPLAY_TYPE));
		}
	}

	public JSONObject toJSON() {

		JSONObject jsonTop = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonTop.put(KEY_OBJECT_NAME, jsonData);
			jsonData.put(KEY_VERSION, JSON_DATA_VERSION);
			// Null strings are skipped so the JSON has no key for them, which the constructor then
			// reads back as empty strings.
			if (productId != null) {
				jsonData.put(KEY_PRODUCT_ID, productId);
			}
			if (componentId != null) {
				jsonData.put(KEY_COMPONENT_ID, componentId);
			}
			if (id != null) {
				jsonData.put(KEY_VARIABLE_ID, id);
			}
			if (displayName != null) {
				jsonData.put(KEY_DISPLAY_NAME, displayName);
			}
			if (defaultValue != null) {
				jsonData.put(KEY_DEFAULT_VALUE, defaultValue);
			}
			if (value != null) {
				jsonData.put(KEY_VALUE, value);
			}
			if (helpText != null) {
				jsonData.put(KEY_HELP_TEXT, helpText);
			}			
			if (displayType != null) {
			    jsonData.put(KEY_DISPLAY_TYPE, displayType.toString());
			}

			// The flags are primitives, so they are written every time.
			jsonData.put(KEY_IS_REQUIRED, required);
			jsonData.put(KEY_IS_MODIFIABLE, modifiable);
			jsonData.put(KEY_IS_READ_ONLY, readonly);
		} catch (Exception e) {
		    // Only a log entry is made. Unlike ClientAppInfo.toJSON, the possibly partial object
		    // is still returned.
		    bbpLogger.severe("Caught Exception", CLAS, "toJSON");
		}
		return jsonTop;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(final String helpText) {
		this.helpText = helpText;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(final String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public DISPLAY_TYPE getDisplayType() {
		return displayType;
	}

	public void setDisplayType(final DISPLAY_TYPE displayType) {
		this.displayType = displayType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(final String productId) {
		this.productId = productId;
	}
	
	public boolean isModifiable() {
	    return modifiable;
	}
	
	public void setModifiable(boolean modifiable) {
	    this.modifiable = modifiable;
	}	
	
	@Override
	public String toString() {
		try {
			// Indents by three spaces; if rendering throws, toString returns null instead.
			return toJSON().toString(3);
		} catch (Exception e) {
		}
		return null;
	}


	public boolean isReadonly() {
		return readonly;
	}


	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}


	public String getComponentId() {
		return componentId;
	}


	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}


}
