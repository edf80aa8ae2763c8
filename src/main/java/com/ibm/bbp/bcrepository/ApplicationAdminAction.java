package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * This encapsulates the information relevant for a CtgE Application
 * Administration Action (Apps Admin Action).
 */
public abstract class ApplicationAdminAction extends AbstractBcRepositoryObject {
    /**
     * Licensing text only.
     */
    @SuppressWarnings("nls")
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /** enumerated type for the two flavors of Admin Actions. */
    public static enum UrlType {	

	/** This administration action directs to an internal Page. */
	INTERNAL, 

	/** This administration action directs to an external Page. */
	EXTERNAL
    }
    
    /** enumerated type for the two kinds of Admin Actions. */
    public static enum ActionType {
	/**
	 * Nothing in this class gives BASIC a meaning. It is the default for _actionType.
	 */
	BASIC,

	ADVANCED
    }
	

    /** Should this Application Administration Action be directed to
     * an internal Application Administration Page or an external
     * Page?*/
    protected UrlType _urlType = UrlType.INTERNAL;
    
    /** Resource ID for the Description of an Administration Action */
    protected String _descriptionId = null;
    
    /** Resource ID for the Alt Text of an Administration Action */
    protected String _altTextId = null;

    /** Given either the URL for an external Application Administration
     * Page.  This is null if this page should use the internal
     * pages.
     */
    protected String _externalUrl = null;

    /**
     * The schema, host, port name, component and path fields are stored and printed as they are.
     * Nothing in this class combines or checks them.
     */
    protected String _schema = null;
    
    protected String _host = null;
    
    protected String _portName = null;
    
    protected String _componentId = null;
    
    /** Given the path for an external Application Administration Page,
     * usually with variables in it.
     */
    protected String _path = null;
    
    protected ActionType _actionType = ActionType.BASIC;
    
    protected String _actionId = null;
    
    protected String _popupMsgId = null;
     
    /**
     * Package-private with no setter here. It is read through getParent.
     */
    ServerApplication _parent;
    
    /***********************
     * CONSTRUCTORS
     ***********************/

    /**
     * Constructor taking the repository key of this action.
     */
    protected ApplicationAdminAction(int key) 
    {
    	// The key is handed to the base repository object. Fields keep their declared defaults,
    	// including INTERNAL and BASIC.
    	super(key);
    }

    /**
     * Create a new ApplicationAdminAction.
     *
     *
     *
     * @return the new ApplicationAdminAction
     * @throws BBPException  
     */
    public static ApplicationAdminAction 
    create(	ServerApplication parentApp, String displayName, String actionId)
    throws BBPException
    {
	// Construction is delegated to ApplicationAdminActionImpl, which supplies the concrete
	// subclass.
	return ApplicationAdminActionImpl.create(parentApp, 
						 displayName,
						 actionId);
    }
    
    /**
     * Create a new ApplicationAdminAction.
     *
     *
     *
     * @return the new ApplicationAdminAction
     * @throws BBPException  
     */
    public static ApplicationAdminAction 
    create(
	ServerApplication parentApp,
	String displayName,
	String actionId,
	String componentId,
	String descriptionId,
	String altTextId,
	String popupMsgId)
    throws BBPException
    {
	return ApplicationAdminActionImpl.create(parentApp,
						 displayName,
						 actionId,
						 componentId,
						 descriptionId,
						 altTextId,
						 popupMsgId);
    }
    
    /***********************
     * DELETION METHODS
     ***********************/

    /**
     * Mark this object as deleted.  The deletions in the database
     * will be done when we do the update, as part of the unit of
     * work.
     */
    public void delete() {
	// Nothing is written to the database now. The object is only marked DELETED until the unit of
	// work is updated.
	setObjectState(RepositoryObjectState.DELETED);
    }


    /***********************
     * ACCESSOR METHODS
     ***********************/
    
    /**
     * Get the unique action ID of this admin action within its
     * Application.
     * 
     * @return String actionId.
     */
    public String getActionId() {
        return _actionId;
    }

    /**
     * Set an action Id for this admin action.
     */
    public void setActionId(String actionId) {
	
        // Unlike most setters here, this one does not set the object state to MODIFIED.
        _actionId = actionId;
    }

    /**
     * Get the type of this admin action.
     * @return ActionType with the action type.
     */    
    public ActionType getActionType() {
        return _actionType;
    }
    
    /**
     * Set the type of this admin action.
     * @param actionType {@link ActionType}
     */
    public void setActionType(ActionType actionType) {
        // This setter also leaves the object state unchanged.
        _actionType = actionType;
    }
    
    /**
     * Get the component ID for this action.
     * @return String componentId
     */
    public String getComponentId() {
        return _componentId;
    }
    
    /**
     * Set the component ID for this action.
     *
     * @param componentId String componentId
     */
    public void setComponentId(String componentId) {
	// The state is set to MODIFIED before the field changes, and this happens even when the new
	// value equals the old one.
	setObjectState(RepositoryObjectState.MODIFIED);
        _componentId = componentId;
    }

    /**
     * Get the ID of the resource for the given Admin Action's
     * Description.
     * 
     * @return String descriptionId.
     */
    public String getDescriptionId() {
        return _descriptionId;
    }

    /**
     * Set the ID of the resource for the given Admin Action's
     * Description.
     *
     * @param descriptionId String descriptionId.
     */
    public void setDescriptionId(String descriptionId) {
	setObjectState(RepositoryObjectState.MODIFIED);
        _descriptionId = descriptionId;
    }

    /**
     * Get the ID of the resource for the given Admin Action's
     * Alt Text.
     * 
     * @return String altTextId.
     */
    public String getAltTextId() {
        return _altTextId;
    }

    /**
     * Set the ID of the resource for the given Admin Action's Alt
     * Text.
     *
     * @param altTextId String altTextId.
     */
    public void setAltTextId(String altTextId) {
	setObjectState(RepositoryObjectState.MODIFIED);
        _altTextId = altTextId;
    }
    
    /**
     * Get the static external Url of a external page
     * @return The URL
     */
    public String getExternalUrl() {
	return _externalUrl;
    }
    
    /**
     * Set the static external Url of a external page
     * @param externalUrl  The static external URL
     */
    public void setExternalUrl(String externalUrl) {
	setObjectState(RepositoryObjectState.MODIFIED);
	_externalUrl = externalUrl;
    }
    
    public String getHost() {
        return _host;
    }

    public void setHost(String host) {
	setObjectState(RepositoryObjectState.MODIFIED);
        this._host = host;
    }
    
    /**
     * @return the path
     */
    public String getPath() {
        return _path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
	setObjectState(RepositoryObjectState.MODIFIED);
        this._path = path;
    }

 

    /**
     * Get the ID of the resource for the given Admin Action's popup
     * message.
     * 
     * @return String popupMsgId.
     */
    public String getPopupMsgId() {
        return _popupMsgId;
    }

    /**
     * Set the Resource Id of the admin action's popup message,
     * displayed when the user selects the page.
     *
     * @param popupMsgId String popupMsgId.
     */
    public void setPopupMsgId(String popupMsgId) {
	setObjectState(RepositoryObjectState.MODIFIED);
        _popupMsgId = popupMsgId;
    }
    
    public String getPortName() {
        return _portName;
    }

    public void setPortName(String portName) {
	setObjectState(RepositoryObjectState.MODIFIED);
        _portName = portName;
    }

  /**
     * @return the schema
     */
    public String getSchema() {
        return _schema;
    }

    /**
     * @param schema the schema to set
     */
    public void setSchema(String schema) {
	setObjectState(RepositoryObjectState.MODIFIED);
        _schema = schema;
    }

    public ServerApplication getParent() {
        return _parent;
    }

    /**
     * Get the type of URL directed to by this AdminAction
     * @see UrlType
     */
    public UrlType getUrlType() {
	// There is no setter in this class, so the value stays INTERNAL unless a subclass assigns
	// _urlType.
	return _urlType;
    }
    
    /***********************
     * UTILITIES   
     ***********************/
    protected void print(PrintStream os, String indent) {
	os.println(indent + "---ApplicationAdminAction---");
	indent += "  ";
	
	// Every value is read through its getter, so a subclass that overrides a getter changes what
	// is printed.
	os.println(indent + "repositorykey=<" + getRepositoryResourceId() + ">");
	os.println(indent + "urlType=<" + getUrlType() + ">");
	os.println(indent + "descriptionId=<" + getDescriptionId() + ">");
	os.println(indent + "altTextId=<" + getAltTextId() + ">");
	
	os.println(indent + "externalUrl=<" + getExternalUrl() + ">");
	
	os.println(indent + "schema=<" + getSchema() + ">");
	os.println(indent + "host=<" + getHost() + ">");
	os.println(indent + "portName=<" + getPortName() + ">");
	os.println(indent + "componentId=<" + getComponentId() + ">");
	os.println(indent + "path=<" + getPath() + ">");
	os.println(indent + "actionType=<" + getActionType() + ">");
	os.println(indent + "actionId=<" + getActionId() + ">");
	os.println(indent + "popupMsgId=<" + getPopupMsgId() + ">");
    }
}
