package com.ibm.bbp.framework.productinfo;

import com.ibm.bbp.framework.common.repository.ApplOsGroup;

import java.util.ArrayList;

/**
 * <p>Instances of this class describe a downloadable workstation client
 * of a product.</p>
 */
public class WorkstationClientInfo {

	private String clientID;

	private String productID;

	private String clientType;

	private String filePath;

	private String displayNameID;

	private String displayNameDefault;

	private String description;

	private String descriptionDefault;

	private String launchUrl;

	private String iconName;

	private String iconSize;

	private String iconFilePath;

	private String localIconPath;

	private String version;

	private DownloadableType downloadableType;
	
	/**
	 * Reported by isClientForAdmins; false unless setClientForAdmins is called.
	 */
	private boolean listForAdmins = false;

    /**
     * The four tag lists only grow: each set*Tag call appends, duplicates included, and nothing
     * removes entries.
     */
    private ArrayList<String> osSupport = new ArrayList<String>();
    
    private ArrayList<String> languages = new ArrayList<String>();
    
    private ArrayList<String> browsers  = new ArrayList<String>();
    
    private ArrayList<String> targets  = new ArrayList<String>();

    /**
     * False until setRequired is called.
     */
    private boolean required;
    
    private String imageName;

    /**
     * Stored and returned as the same array reference. Unlike the other setters, setOsGroups is
     * public.
     */
    private ApplOsGroup[] osGroups;

    public enum DownloadableType {CLIENT_APPLICATION, EXTERNAL_SERVER_APPLICATION}

    public enum OsTypes { win_xp, win_vista }
    
    public enum Targets { bbp_x86_context, bbp_ibmi_context }
    
    public enum OsFamilies {Windows, Linux, BSD, AIX, IBMi, Solaris, MacOS, HPUX, Other}

	/**
	 * Only the two ids are set here; every other field stays null or false until a setter runs.
	 * Outside this package only subclasses can create instances.
	 */
	protected WorkstationClientInfo(String productID, String clientID) {
		super();
        this.productID = productID;
        this.clientID = clientID;
	}

    public String getProductId() {
        return productID;
    }

	public String getUniqueId() 
	{
		// Client id first, then product id; for example, client "c1" of product "p1" gives
		// "c1_p1".
		return clientID + "_" + productID;
	}

    /**
     * Is the given client required?
     * @return true if the client is required
     */
    public boolean getRequired() {
        return required;
    }
    
    /**
     * Set whether the given client is required
     * @param isRequired
     */
    protected void setRequired(boolean isRequired) {
        required = isRequired;
    }

	/**
	 * Returns the ID of the workstation client.
	 * 
	 * @return the client ID.
	 */
	public String getClientId() {
		return clientID;
	}

    /**
     * Changing the client id also changes getUniqueId.
     */
    protected void setClientID(String clientId) {
        clientID = clientId;
    }

	/**
     * Returns the workstation client type.
     * 
	 * @return the client type.
	 */
	public String getClientType() {
		return clientType;
	}
	
    protected void setClientType(String type) {
        clientType = type;
    }

	/**
	 * @return the downloadableType
	 */
	public DownloadableType getDownloadableType() {
		return downloadableType;
	}

	/**
	 * @param downloadableType the downloadableType to set
	 */
	protected void setDownloadableType(DownloadableType downloadableType) {
		this.downloadableType = downloadableType;
	}

	/**
     * Returns the key of the display name 
     * 
	 * @return a tag.
	 */
	public String getDisplayNameTag() {
		return displayNameID;
	}

    /**
     * Stores displayNameID, which getDisplayNameTag returns.
     */
    protected void setDisplayNameTag(String tag) {
        displayNameID = tag;
    }

    public String getDisplayNameDefault() {
        return displayNameDefault;
    }

    protected void setDisplayNameDefault(String name) {
        displayNameDefault = name;
    }

	/**
     * Returns the full path name for the download image
     * 
     * @return full path of the download image.
     */
	public String getFilePath() {
		return filePath;
	}

    /**
     * Sets the value returned by getFilePath.
     */
    protected void setFullImageName(String filename) {
        filePath = filename;
    }

    /**
     * Returns the description tag for the client
     * 
     * @return description tag.
     */
    public String getDescriptionTag() {
        return description;
    }

    /**
     * The field named description holds the tag that getDescriptionTag returns.
     */
    protected void setDescriptionTag(String tag) {
        description = tag;
    }

    /**
     * Returns the description default for the client
     * 
     * @return description default.
     */
    public String getDescriptionDefault() {
        return descriptionDefault;
    }

    protected void setDescriptionDefault(String defaultValue) {
        descriptionDefault = defaultValue;
    }

    /**
     * Returns the launch URL of the client.
     * 
     * @return launch URL of the client.
     */
    public String getLaunchUrl() {
        return (launchUrl);
    }
    
    protected void setLaunchUrl(String locatedLaunchUrl) {
        launchUrl = locatedLaunchUrl;
    }
    
	/**
	 * Returns the full path name of the rich client icon.
	 * 
	 * @return the full path name of the full icon file
	 */
	public String getIconFilePath() {
		return iconFilePath;
	}

    /**
     * Sets the full path name of the rich client icon.
     * 
     * @param filePath the full path name of the full icon file
     */
	protected void setIconFilePath(String filePath) {
		this.iconFilePath = filePath;
	}

	/**
	 * Returns the name of the rich client icon.
	 * 
	 * @return the icon name
	 */
	public String getIconName() {
		return iconName;
	}

	protected void setIconName(String iconName) {
        this.iconName = iconName;
    }
    
    /**
     * Returns the size of the icon
     * 
     * @return icon size
     */
    public String getIconSize() {
        return iconSize;
    }
    
    protected void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }

	/**
	 * Returns the local file path of the rich client icon.
	 * 
	 * @return the local file name
	 */
	public String getLocalIconPath() {
		return localIconPath;
	}

	protected void setLocalIconPath(String localIconPath) {
		this.localIconPath = localIconPath;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	protected void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns a list of strings representing the operating systems  
	 * that are supported by the workstation client.
	 *
	 * @return a list.
	 */
	public String[] getOsTags() {
		// Returns a new array on each call, empty when no tags were added; changing it does not
		// touch the stored list.
		return (osSupport.toArray(new String[osSupport.size()]));
	}
	
	/**
	 * Appends one tag rather than replacing the list.
	 */
	protected void setOsTag(String tag) {
	    osSupport.add(tag);
	}

    /**
     * Returns a list of strings representing the browsers  
     * that are supported by the workstation client.
     *
     * @return a list.
     */
    public String[] getBrowserTags() {
        return (browsers.toArray(new String[browsers.size()]));
    }
    
    protected void setBrowserTag(String tag) {
        browsers.add(tag);
    }

    /**
     * Returns a list of strings representing the system types  
     * that are supported by the workstation client.
     *
     * @return a list.
     */
    public String[] getTargetTags() {
        return (targets.toArray(new String[targets.size()]));
    }
    
    protected void setTargetTag(String tag) {
        targets.add(tag);
    }

	/**
	 * Returns a list of strings representing the languages  
	 * that are supported by the workstation client.
	 *
	 * @return a list.
	 */
	public String[] getLanguageTags() {
	    return (languages.toArray(new String[languages.size()]));
	}
	
    protected void setLanguageTag(String tag) {
        languages.add(tag);
    }

    /**
     * Returns the download image name for the client
     * 
     * @return name of image
     */
    public String getImageName() {
        return imageName;
    }

    protected void setImageName(String img) {
        imageName = img;
    }
    
    public boolean isClientForAdmins() {
        return listForAdmins;
    }
    
    protected void setClientForAdmins(boolean isAdminClient) {
        listForAdmins = isAdminClient;
    }

    public ApplOsGroup[] getOsGroups() {
        return osGroups;
    }
    
    public void setOsGroups(ApplOsGroup[] osGroups) {
        this.osGroups = osGroups;
    }
}
