/*
 * Carries the description of one client application and converts it to and from a two-level JSON
 * form. A wrapper object named by KEY_OBJECT_NAME holds every field, and the version number sits
 * beside that wrapper. The JSON constructor reads the version and rejects formats newer than
 * JSON_DATA_VERSION. It then fills the fields, the three string lists and the OS groups from the
 * wrapper, and toJSON writes the same keys back. The setters and getters read and write the fields
 * directly with no checks, so an object can also be built with the no-argument constructor and
 * setters before toJSON is called.
 */
package com.ibm.bbp.app.info.common;

import com.ibm.bbp.framework.common.AutoJSON;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClientAppInfo:
 * Class that encapsulates data about the various client applications that are 
 * deployed along with the remote components of an application.  Client applications
 * include eclipse plugins, desktop application, etc. The information contained in 
 * an instance of this class includes the name, icon and text to display on a web site 
 * to accompany that icon. It also contains vrm's, languages, operating systems and browsers 
 * for which the client application is valid. Other information contained includes the java
 * application id, whether the client is to be automatically installed, the url to launch
 * to download the client, icon url and path, and the percentage icon size.
 * 
 *  
 */

public class ClientAppInfo {
    /**
     * Stored in JSON as the constant's name and parsed back with valueOf, so renaming a constant
     * makes previously written data unreadable.
     */
    public static enum DownloadableType {
        CLIENT_APPLICATION,
        EXTERNAL_SERVER_APPLICATION;
    };

	/**
	 * Canonical class name, passed as a parameter of the BBP45423 message when the version check
	 * fails.
	 */
	public final static String CLAS = ClientAppInfo.class.getCanonicalName();

	/**
	 * Highest data format the JSON constructor accepts, and the value toJSON always writes.
	 */
	public static final Integer JSON_DATA_VERSION = Integer.valueOf(1);
	/**
	 * Name of the wrapper object that holds all fields in the JSON form.
	 */
	public static final String KEY_OBJECT_NAME = "comIbmBbpAppInfoClientAppInfo";
	public static final String KEY_VERSION = "dataFormat";
	public static final String KEY_RESOURCE_ID = "resourceId";
	public static final String KEY_REQUIRED = "required";
	public static final String KEY_ISADMINCLIENT = "isAdminClient";
	public static final String KEY_CLIENT_NAME = "clientName";
	public static final String KEY_CLIENT_NAME_DEFAULT = "clientNameDefault";
	public static final String KEY_CLIENT_VRM = "clientVRM";
	public static final String KEY_CLIENT_APP_ID = "clientAppId";
	public static final String KEY_CLIENT_TYPE = "clientType";
    public static final String KEY_DOWNLOADABLE_TYPE = "downloadableType";
	public static final String KEY_CLIENT_DESCRIPTION = "productDescription";
	public static final String KEY_LAUNCH_URL = "launchUrl";
	public static final String KEY_ICON_URL = "iconURL";
	public static final String KEY_ICON_NAME = "iconName";
	public static final String KEY_ICON_SIZE = "iconSize";
	public static final String KEY_LOCAL_ICON_PATH = "localIconPath";
	public static final String KEY_IMAGE_NAME = "imageName";
	public static final String KEY_FILE_PATH = "filePath";
	public static final String KEY_PRODUCT_ID = "productId";
	public static final String KEY_UNIQUE_ID = "uniqueId";
	public static final String KEY_LANGUAGES_SUPPORTED = "languagesSupported";
	public static final String KEY_OSES_SUPPORTED = "osesSupported";
	public static final String KEY_BROWSERS_SUPPORTED = "browsersSupported";
    public static final String KEY_OS_GROUPS = "osGroups";

	/**
	 * Set only by the JSON constructor for its version check; toJSON never writes it, and it has
	 * no getter.
	 */
	private Integer constructedVersion = null;
	private String resourceId = null;
	// Whether the clientApp is to be automatically installed when the offering is installed
	private boolean required = false;
	/**
	 * Defaults to false, also when the JSON lacks the key.
	 */
	private boolean isAdminClient = false;
	// The name of the client application put in the display message
	private String clientName = null;
	private String clientNameDefault = null;
	// Version, release and modification
	private String clientVRM = null;
	// The applicationId in the plugin or .desktop
	private String clientAppId = null;
	// F5, FE, ETC...
	private String clientType = null;
	/**
	 * Stays null unless it is set or present in the JSON; while it is null, toJSON writes no key
	 * for it.
	 */
	private DownloadableType downloadableType = null;
	// A short description of what this client app does
	private String clientDescription = null;
	// The launch URL used as view content in the front end
	private String launchUrl = null;
    private String iconName = null;
	private String iconURL = null;
    private String iconSize = null;
	private String localIconPath = null;	
	private String imageName = null;
	private String filePath = null;
	private String productId = null;
	private String uniqueId = null;
	/**
	 * These lists are null after the no-argument constructor until they are set, and toJSON skips
	 * a null list; the JSON constructor always creates them, possibly empty.
	 */
	private LinkedList<String> languages = null;
	private LinkedList<String> OSes = null;
	private LinkedList<String> browsers = null;
    /**
     * Converted to and from JSON element by element through AutoJSON.
     */
    private OsGroup[] osGroups = null;


	public ClientAppInfo() {
		super();
	}

	/**
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public ClientAppInfo(final JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		// The three lists are created up front so they are non-null even when the JSON has no
		// array for them.
		languages = new LinkedList<String>();
		OSes = new LinkedList<String>();
		browsers = new LinkedList<String>();
        JSONArray supportedLanguagesJSONArray = null;
        JSONArray supportedOSesJSONArray = null;
        JSONArray supportedBrowsersJSONArray = null;
        JSONObject jsonData = null;

		// getJSONObject throws JSONException when the wrapper object is absent. Every field below
		// except the version is read from inside it.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);

		// The version beside the wrapper wins when present; otherwise the one inside the wrapper
		// is used. optInt returns 0 for a missing or non-numeric value, which passes the check
		// below.
		constructedVersion = obj.contains(KEY_VERSION) ? obj.optInt(KEY_VERSION) : jsonData.optInt(KEY_VERSION);
		// Only formats above JSON_DATA_VERSION are rejected. A value of 2 throws
		// BBPDataFormatException with message BBP45423 and parameters {2, CLAS, 1}, while 0 or 1
		// continue.
		if (constructedVersion == null || constructedVersion > JSON_DATA_VERSION) {
			final Object[] parms = { (constructedVersion == null) ? "null" : constructedVersion, CLAS, JSON_DATA_VERSION };
			final BBPMessage msg = new BBPMessage("BBP45423", null,parms);
			throw new BBPDataFormatException(msg);
		}		
		// optString yields an empty string, not null, for a missing key, so string fields that
		// toJSON left out as null come back as empty strings.
		resourceId = jsonData.optString(KEY_RESOURCE_ID);
		required = jsonData.optBoolean(KEY_REQUIRED, false);
		isAdminClient = jsonData.optBoolean(KEY_ISADMINCLIENT, false);
		clientName = jsonData.optString(KEY_CLIENT_NAME);
		clientNameDefault = jsonData.optString(KEY_CLIENT_NAME_DEFAULT);
		clientVRM = jsonData.optString(KEY_CLIENT_VRM);
		clientAppId = jsonData.optString(KEY_CLIENT_APP_ID);
		clientType = jsonData.optString(KEY_CLIENT_TYPE);
        // toJSON omits the type when it is not set
        if (!jsonData.isNull(KEY_DOWNLOADABLE_TYPE)) {
            // valueOf throws IllegalArgumentException for a name that matches no constant, such as
            // a lowercase spelling.
            downloadableType = DownloadableType.valueOf(jsonData.optString(KEY_DOWNLOADABLE_TYPE));
        }
		clientDescription = jsonData.optString(KEY_CLIENT_DESCRIPTION);
		launchUrl = jsonData.optString(KEY_LAUNCH_URL);
        iconName = jsonData.optString(KEY_ICON_NAME);
		iconURL = jsonData.optString(KEY_ICON_URL);
		localIconPath = jsonData.optString(KEY_LOCAL_ICON_PATH);
		iconSize = jsonData.optString(KEY_ICON_SIZE);
		imageName = jsonData.optString(KEY_IMAGE_NAME);
		filePath = jsonData.optString(KEY_FILE_PATH);
		productId = jsonData.optString(KEY_PRODUCT_ID);
		uniqueId = jsonData.optString(KEY_UNIQUE_ID);

		// Each element is read with optString, so a non-string element is stored as its string
		// form rather than rejected.
		supportedLanguagesJSONArray = jsonData.optJSONArray(KEY_LANGUAGES_SUPPORTED);
		if (supportedLanguagesJSONArray != null) {
			for (int i = 0; i < supportedLanguagesJSONArray.length(); i++) {
				languages.add(supportedLanguagesJSONArray.optString(i));
			}
		}

		supportedOSesJSONArray = jsonData.optJSONArray(KEY_OSES_SUPPORTED);
		if (supportedOSesJSONArray != null) {
			for (int i = 0; i < supportedOSesJSONArray.length(); i++) {
				OSes.add(supportedOSesJSONArray.optString(i));
			}
		}

		supportedBrowsersJSONArray = jsonData.optJSONArray(KEY_BROWSERS_SUPPORTED);
		if (supportedBrowsersJSONArray != null) {
			for (int i = 0; i < supportedBrowsersJSONArray.length(); i++) {
				browsers.add(supportedBrowsersJSONArray.optString(i));
			}
		}

		try {
            // A BBPDataFormatException from AutoJSON is rethrown as an unchecked
            // IllegalArgumentException, so it does not reach callers as this constructor's
            // declared BBPDataFormatException.
            osGroups = (OsGroup[]) AutoJSON.fromJSONArray(OsGroup.class, jsonData.optJSONArray(KEY_OS_GROUPS));
        } catch (BBPDataFormatException e) {
            throw new IllegalArgumentException(e);
        }
	}

	/**
	 * Builds the form the JSON constructor reads. If any put or conversion fails it returns null
	 * instead of throwing, so callers must check the result.
	 */
	public JSONObject toJSON() {

		JSONObject jsonTop = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonTop.put(KEY_OBJECT_NAME, jsonData);
			// The version goes beside the wrapper, where the JSON constructor reads it first.
			jsonTop.put(KEY_VERSION, JSON_DATA_VERSION);

			// With org.json, put with a null value removes the key, so null string fields are left
			// out rather than written as null.
			jsonData.put(KEY_RESOURCE_ID, resourceId);
			jsonData.put(KEY_REQUIRED, required);
			jsonData.put(KEY_ISADMINCLIENT, isAdminClient);
			jsonData.put(KEY_CLIENT_NAME, clientName);
			jsonData.put(KEY_CLIENT_NAME_DEFAULT, clientNameDefault);
			jsonData.put(KEY_CLIENT_VRM, clientVRM);
			jsonData.put(KEY_CLIENT_APP_ID, clientAppId);
			jsonData.put(KEY_CLIENT_TYPE, clientType);
            // Leaving the key out lets the constructor's isNull check skip it on the way back in.
            if (downloadableType != null) {
		        jsonData.put(KEY_DOWNLOADABLE_TYPE, downloadableType.toString());
            }
			jsonData.put(KEY_CLIENT_DESCRIPTION, clientDescription);
			jsonData.put(KEY_LAUNCH_URL, launchUrl);
            jsonData.put(KEY_ICON_NAME, iconName);
			jsonData.put(KEY_ICON_URL, iconURL);			
            jsonData.put(KEY_ICON_SIZE, iconSize);
			jsonData.put(KEY_LOCAL_ICON_PATH, localIconPath);			
			jsonData.put(KEY_IMAGE_NAME, imageName);
			jsonData.put(KEY_FILE_PATH, filePath);
			jsonData.put(KEY_PRODUCT_ID, productId);
			jsonData.put(KEY_UNIQUE_ID, uniqueId);

			// append keeps the entries in an array, even a single one. An empty list writes no key.
			if (languages != null) {
				for (String language : languages) {
					jsonData.append(KEY_LANGUAGES_SUPPORTED, language);
				}
			}
			if (OSes != null) {
				for (String os : OSes) {
					jsonData.append(KEY_OSES_SUPPORTED, os);
				}
			}
			if (browsers != null) {
				for (String browser : browsers) {
					jsonData.append(KEY_BROWSERS_SUPPORTED, browser);
				}
			}
            if (osGroups != null) {
                for (OsGroup osGroup : osGroups) {
                    // Each group is converted by AutoJSON and appended, so osGroups is written as
                    // an array of objects.
                    jsonData.append(KEY_OS_GROUPS, AutoJSON.toJSON(osGroup));
                }
            }
		} catch (Exception e) {
			System.out.println("exception in ClientAppInfo toJSON()");
			// The partly filled object is discarded and the caller gets null.
			jsonTop = null;
		}
		return jsonTop;
	}

	public void setResourceId(final String resourceId) {
		this.resourceId = resourceId;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

    public void setIsAdminClient(final boolean isAdminClient) {
        this.isAdminClient = isAdminClient;
    }

	public void setClientName(final String clientName) {
		this.clientName = clientName;
	}

	public void setClientNameDefault(final String clientNameDefault) {
		this.clientNameDefault = clientNameDefault;
	}

	public void setClientVRM(final String clientVRM) {
		this.clientVRM = clientVRM;
	}

	public void setClientAppId(final String clientAppId) {
		this.clientAppId = clientAppId;
	}

	public void setClientType(final String clientType) {
		this.clientType = clientType;
	}

	public void setDownloadableType(final DownloadableType downloadableType) {
        this.downloadableType = downloadableType;
    }

	public void setClientDescription(final String clientDescription) {
		this.clientDescription = clientDescription;
	}

	public void setLaunchUrl(final String launchUrl) {
		this.launchUrl = launchUrl;
	}

    public void setIconName(final String iconName) {
		this.iconName = iconName;
	}

	public void setIconURL(final String iconURL) {
		this.iconURL = iconURL;
	}

    public void setIconSize(final String iconSize) {
		this.iconSize = iconSize;
	}

	public void setLocalIconPath(final String localIconPath) {
        this.localIconPath = localIconPath;
    }

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	public void setProductId(final String productId) {
		this.productId = productId;
	}

	public void setUniqueId(final String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Stores the caller's list itself without copying, and null is allowed; toJSON then writes no
	 * languages key.
	 */
	public void setLanguages(final LinkedList<String> languages) {
		this.languages = languages;
	}

	public void setOSes(final LinkedList<String> OSes) {
		this.OSes = OSes;
	}

	public void setBrowsers(final LinkedList<String> browsers) {
		this.browsers = browsers;
	}

	public String getResourceId() {
		return resourceId;
	}

	public boolean getRequired() {
		return required;
	}

    public boolean isAdminClient() {
        return isAdminClient;
    }

	public String getClientName() {
		return clientName;
	}

	public String getClientNameDefault() {
		return clientNameDefault;
	}

	public String getClientVRM() {
		return clientVRM;
	}

	public String getClientAppId() {
		return clientAppId;
	}

	public String getClientType() {
		return clientType;
	}

	public DownloadableType getDownloadableType() {
        return downloadableType;
    }

	public String getClientDescription() {
		return clientDescription;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

    public String getIconName() {
		return iconName;
	}

	public String getIconURL() {
		return iconURL;
	}

    public String getIconSize() {
		return iconSize;
	}

	public String getLocalIconPath(){
		return localIconPath;
	}
	
	public String getImageName() {
		return imageName;
	}

	/**
	 * Returns the filePath field as stored; no path is joined or resolved here.
	 */
	public String getFullFilePath() {
		return filePath;
	}

	public String getProductId() {
		return productId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Returns the list itself, so changes a caller makes to it change this object and the next
	 * toJSON output.
	 */
	public LinkedList<String> getSupportedLanguageTags() {
		return languages;
	}

	public LinkedList<String> getSupportedOSTags() {
		return OSes;
	}

	public LinkedList<String> getSupportedBrowserTags() {
		return browsers;
	}
	
	/**
	 * Returns the array itself, not a copy.
	 */
	public OsGroup[] getOsGroups() {
        return osGroups;
    }

    public void setOsGroups(OsGroup[] osGroups) {
        this.osGroups = osGroups;
    }
}
