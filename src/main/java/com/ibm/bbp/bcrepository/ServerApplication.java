package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ServerApplicationCommon;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Repository object describing an installed server application. <br>
 */
public abstract class ServerApplication extends AbstractBcRepositoryObject
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2009 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or Disclosure restricted " +
        "by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * InstallState
     * Represents the application's install state.
     */
    public enum InstallState
    {
        /** Initial state for a new ServerApplication */
        UNDEFINED,
        /** ServerApplication install is registered. */
        REGISTERED,
        /** ServerApplication install is pending initialization. */
        INSTALLED,
        /** ServerApplication is installed and initialized for use. */
        CONFIGURED { public boolean inDeployedStates() { return true;  }},
        /** ServerApplication is installed, initialized and ready to use */
        READY { public boolean inDeployedStates() { return true;  }},
        /** ServerApplication install is in error state. */
        ERROR,
        /** ServerApplication is preparing for uninstall */
        UNINSTALL_PREP,
        /** ServerApplication should be manually uninstalled */
        UNINSTALL_MANUAL,
        /** ServerApplication's uninstall has finished */
        UNINSTALL_FINISH,
        /** ServerApplication is being updated */
        UPDATE_INSTALLING { public boolean inDeployedStates() { return true;  }}
        /**
         * The semicolon ends the constant list so the shared method can follow. CONFIGURED, READY
         * and UPDATE_INSTALLING have bodies, which makes each an anonymous subclass of
         * InstallState, so use getDeclaringClass() rather than getClass() to get the enum type.
         */
        ;

        /**
         * This default covers every state without its own body, so only CONFIGURED, READY and
         * UPDATE_INSTALLING count as deployed. A state added later counts as not deployed unless
         * it overrides this method too.
         */
        public boolean inDeployedStates()
        {
            return false;
        }
    };

    /**
     * Network
     * Represents a network where the application is deployed
     */
    public enum Network
    {
        /** The NetworkProperty is undefined */
        UNDEFINED,
        LOCAL,
        PRIVATE,
        PUBLIC,
        BOTH
    };
    /**
     * The field initializer and setNetwork(null) both use this value, so a new object and one
     * given a null network both report UNDEFINED.
     */
    protected static final Network DEFAULT_NETWORK = Network.UNDEFINED;

    /** The application identifier (ie: GH01)*/
    protected String _id  = null;
    /** control center icon */
    protected String _controlCenterIcon = null;
    /** control center icon size */
    protected String _controlCenterIconSize = null;
    /** Name ID */
    protected String _nameId = null;
    /** Description ID */
    protected String _descriptionId = null;
    /** Gather file mask */
    protected String _gatherFileMask = null;
    /** Hostname prefix */
    protected String _hostnamePrefix = null;
    /** Icon size */
    protected String _iconSize = null;
    /** Icon URI */
    protected String _iconUri = null;
    /** ISC page ID */
    protected String _iscPageId = null;
    /** Must gather script */
    protected String _mustGatherScript = null;
    /** Install state of the application */
    protected InstallState _state = InstallState.UNDEFINED;
    /** Network where application is deployed */
    protected Network _network = DEFAULT_NETWORK;

    /** Optional list of Components */
    protected ArrayList<ApplicationComponent> _components;
    /** Optional list of admin actions */
    protected ArrayList<ApplicationAdminAction> _adminActions;
    /** List of symptom catalog filenames(including path) */
    protected ArrayList<String> _symptomCatalogs;
    /** Flag indicating if the symptom catalog list was modified */
    protected boolean _symptomCatalogsModified = false;

    /** TCP/IP hostname for the public interface */
    protected String _publicHostname = null;
    /** TCP/IP hostname for the private interface */
    protected String _privateHostname = null;
    /** TCP/IP hostname for the local interface */
    protected String _localHostname = null;
    /** IBMi minimum VRM */
    protected String _ibmiMinVrm = null;

    /**
     * Null until an entry is added; getIbmIRequisiteProducts() then returns null rather than an
     * empty array.
     */
    protected ArrayList<IbmIRequisiteProduct> _ibmiRequisiteProducts;

    /**
     * Null until an entry is added; getIbmIRequisiteFixes() then returns null rather than an empty
     * array.
     */
    protected ArrayList<IbmIRequisiteFix> _ibmiRequisiteFixes;

    /** variable XML for user management */
    protected String _userManagementVariablesXml = null;
    /** list of user management actions */
    protected ArrayList<UserManagementAction> _userManagementActions = null;

    /** indicates whether the application supports multiple user enrollments */
    protected boolean _allowMultipleEnrollment = true;

    /** flag indicating whether the application should be shutdown during backup */
    protected boolean _stopApplicationForBackup = true;

    /** indicate whether we should enroll users during install */
    protected ServerApplicationCommon.UserEnrollmentInstallBehavior _enrollUsersDuringInstall =
        ServerApplicationCommon.UserEnrollmentInstallBehavior.CALCULATE;

    /** select this application for enrollment */
    protected boolean _selectForEnrollment = false;

    /** list of network actions */
    protected ArrayList<NetworkAction> _networkActions = null;

    /** Parent product */
    Product _parent;

    /** protected Constructor, only usable by subclass */
    protected ServerApplication(int id)
    {
        // Only the numeric id goes to the base object; the application id string _id is not set
        // here and stays null.
        super(id);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Factory
    //
    //////////////////////////////////////////////////////////////////////////////

    // create an application
    public static ServerApplication createApplication(Product parent,
                                                      String id,
                                                      String nameId,
                                                      String descriptionId,
                                                      String hostname,
                                                      String icon)
    {
        // Construction is left to ServerApplicationImpl; this method passes the arguments on
        // unchanged.
        return ServerApplicationImpl.createApplication(parent,
                                                       id,
                                                       nameId,
                                                       descriptionId,
                                                       hostname,
                                                       icon);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Getters and Setters
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Returns application Id (ie: GH01)
     * @return the id of the application
     */
    public String getApplicationId()
    {
        // Null until _id is assigned elsewhere, since the constructor does not set it.
        return this._id;
    }

    /**
     * Indicates whether the application supports multiple user enrollments
     * @return true if multiple user enrollments are supported, otherwise false
     */
    public boolean getAllowMultipleEnrollment()
    {
        return this._allowMultipleEnrollment;
    }

    /**
     * Sets whether the application supports multiple user enrollments
     * @param allowMultipleEnrollment if multiple user enrollments should be supported
     */
    public void setAllowMultipleEnrollment(boolean allowMultipleEnrollment)
    {
        this._allowMultipleEnrollment = allowMultipleEnrollment;
        // Every setter in this class marks the object MODIFIED so the change is persisted, even
        // when the new value equals the old one.
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns control center icon.
     * @return control center icon
     */
    public String getControlCenterIcon()
    {
        return this._controlCenterIcon;
    }

    /**
     * Sets control center icon
     * @param controlCenterIcon control center icon
     */
    public void setControlCenterIcon(String controlCenterIcon)
    {
        this._controlCenterIcon = controlCenterIcon;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns control center icon size.
     * @return control center icon size
     */
    public String getControlCenterIconSize()
    {
        return this._controlCenterIconSize;
    }

    /**
     * Sets control center icon size
     * @param controlCenterIconSize
     */
    public void setControlCenterIconSize(String controlCenterIconSize)
    {
        this._controlCenterIconSize = controlCenterIconSize;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }


    /**
     * Sets control center icon and size
     * @param controlCenterIcon, controlCenterIconSize
     */
    public void setControlCenterIcon(String controlCenterIcon, String controlCenterIconSize)
    {
        // Sets the icon and its size with a single MODIFIED mark; the one-value setters can still
        // change either alone.
        this._controlCenterIcon = controlCenterIcon;
        this._controlCenterIconSize = controlCenterIconSize;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns description ID
     * @return description ID
     */
    public String getDescriptionId()
    {
        return this._descriptionId;
    }

    /**
     * Sets description ID
     * @param descriptionId
     */
    public void setDescriptionId(String descriptionId)
    {
        this._descriptionId = descriptionId;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns Action taken to enroll users during install
     * @return UserEnrollmentInstallBehavior
     */
    public ServerApplicationCommon.UserEnrollmentInstallBehavior getEnrollUsersDuringInstall()
    {
        return this._enrollUsersDuringInstall;
    }

    /**
     * Sets Action taken to enroll users during install
     * @param enrollUsersDuringInstall UserEnrollmentInstallBehavior
     */
    public void setEnrollUsersDuringInstall(ServerApplicationCommon.UserEnrollmentInstallBehavior enrollUsersDuringInstall)
    {
        this._enrollUsersDuringInstall = enrollUsersDuringInstall;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Gather file mask name
     * @return gather file mask name
     */
    public String getGatherFileMask()
    {
        return this._gatherFileMask;
    }

    /**
     * Set gather file mask name
     * @param gatherFileMask
     */
    public void setGatherFileMask(String gatherFileMask)
    {
        this._gatherFileMask = gatherFileMask;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get hostname prefix
     * @return hostname prefix
     */
    public String getHostnamePrefix()
    {
        return this._hostnamePrefix;
    }

    /**
     * Set hostname prefix
     * @param hostnamePrefix
     */
    public void setHostnamePrefix(String hostnamePrefix)
    {
        this._hostnamePrefix = hostnamePrefix;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns IBMi minimum VRM
     * @return IBMi minimum VRM
     */
    public String getIbmIMinVrm()
    {
        return this._ibmiMinVrm;
    }

    /**
     * Sets IBMi minimum VRM
     * @param ibimMinVrm
     */
    public void setIbmIMinVrm(String ibimMinVrm)
    {
        this._ibmiMinVrm = ibimMinVrm;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns Icon size
     * @return Icon size
     */
    public String getIconSize()
    {
        return this._iconSize;
    }

    /**
     * Sets icon size
     * @param iconSize
     */
    public void setIconSize(String iconSize)
    {
        this._iconSize = iconSize;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns icon URI.
     * @return icon URI
     */
    public String getIconUri()
    {
        return this._iconUri;
    }

    /**
     * Sets icon URI.
     * @param iconUri
     */
    public void setIconUri(String iconUri)
    {
        this._iconUri = iconUri;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Sets icon URI and size.
     * @param iconUri, iconSize
     */
    public void setIconUri(String iconUri, String iconSize)
    {
        // Same pairing as setControlCenterIcon(String, String), here for the icon URI and its
        // size.
        this._iconUri = iconUri;
        this._iconSize = iconSize;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Gets internationalized name friendly name
     * @return internationalized name friendly name
     */
    public String getNameId()
    {
        return this._nameId;
    }

    /**
     * Sets internationalized name friendly name
     * @param nameId
     */
    public void setNameId(String nameId)
    {
        this._nameId = nameId;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

     /**
     * Returns network where application is deployed
     * @return network
     */
    public Network getNetwork()
    {
        // Never null when set through setNetwork(), and starts as DEFAULT_NETWORK.
        return this._network;
    }

    /**
     * Sets Network where application is deployed
     * @param network
     */
    public void setNetwork(Network network)
    {
        // A null network is stored as DEFAULT_NETWORK, so this setter never leaves _network null.
        if (network == null)
        {
            this._network = DEFAULT_NETWORK;
        }
        else
        {
            this._network = network;
        }
        // The object is marked modified on both branches, the null case included.
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns public hostname
     * @return public hostname
     */
    public String getPublicHostname()
    {
        return this._publicHostname;
    }

    /**
     * Sets public hostname
     * @param publicHostname
     */
    public void setPublicHostname(String publicHostname)
    {
        this._publicHostname = publicHostname;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns private hostname
     * @return private hostname
     */
    public String getPrivateHostname()
    {
        return this._privateHostname;
    }

    /**
     * Sets private hostname
     * @param privateHostname
     */
    public void setPrivateHostname(String privateHostname)
    {
        this._privateHostname = privateHostname;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns local hostname
     * @return local hostname
     */
    public String getLocalHostname()
    {
        return this._localHostname;
    }

    /**
     * Sets local hostname
     * @param localHostname
     */
    public void setLocalHostname(String localHostname)
    {
        this._localHostname = localHostname;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Gets ISC Page Id.
     *
     * @return Global unique page identifier.
     */
    public String getIscPageId()
    {
        return this._iscPageId;
    }

    /**
     * Sets ISC Page Id.
     * @param id The globally unique id representing the ISC page.
     */
     public void setIscPageId(String id)
    {
        this._iscPageId = id;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Gets must gather script for this application.
     * @return The must gather script for this application
     */
    public String getMustGatherScript()
    {
        return this._mustGatherScript;
    }

    /**
     * Sets must gather script for this application.
     * @param mig The must gather script for this application.
     */
     public void setMustGatherScript(String mig)
    {
        this._mustGatherScript = mig;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns indication of whether this application should be pre-selected for user enrollment.
     */
    public boolean getSelectForEnrollment()
    {
        return this._selectForEnrollment;
    }

    /**
     * Sets indication of whether this application should be pre-selected for user enrollment.
     * @param selectForEnrollment
     */
    public void setSelectForEnrollment(boolean selectForEnrollment)
    {
        this._selectForEnrollment = selectForEnrollment;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Indicates whether the application should be shutdown during backup processing
     * 
     * @return true if the application should be stopped for backup
     */
    public boolean getStopApplicationForBackup()
    {
        return this._stopApplicationForBackup;
    }

    /**
     * Sets whether the application should be shutdown during backup processing
     * 
     * @param stopApplicationForBackup
     */
    public void setStopApplicationForBackup(boolean stopApplicationForBackup)
    {
        this._stopApplicationForBackup = stopApplicationForBackup;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the XML definition of any user management variables (to
     * override the product level definitions)
     * @return user mgmt variables xml
     */
    public String getUserManagementVariablesXml()
    {
        return this._userManagementVariablesXml;
    }

    /**
     * Sets the XML definition of any user management variables (to
     * override the product level definitions)
     * @param userMgmtVariablesXml
     */
    public void setUserManagementVariablesXml(String userMgmtVariablesXml)
    {
        this._userManagementVariablesXml = userMgmtVariablesXml;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Getters and Setters for relationships (non-delete)
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Returns parent object. There is no setParent() as we control
     * the parent/child relationship.
     *
     * @return this parent (if set) or null
     */
    public Product getParent()
    {
        // _parent has package access and no setter, so only code in this package assigns it; null
        // until then.
        return this._parent;
    }

    /**
     * Returns install state of the application.
     *
     * @return InstallState
     */
    public InstallState getState()
    {
        return this._state;
    }

    /**
     * Sets state of the application.
     * @param state InstallState
     */
    public void setState(InstallState state)
    {
        // Any state is accepted, null included; no order of transitions is checked here.
        this._state = state;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the full paths to the symptom catalogs.
     * @return the symptom catalog full paths
     */
    public String[] getSymptomCatalogs()
    {
        String[] retVal = null;

        // A missing list and an empty list both give null, never an empty array, so callers must
        // check for null.
        if ((this._symptomCatalogs != null) && (this._symptomCatalogs.size() != 0))
        {
            // The array is a copy; changing its entries does not change the stored list.
            retVal = new String[this._symptomCatalogs.size()];

            this._symptomCatalogs.toArray(retVal);
        }
        return retVal;
    }

    /**
     * Sets the full paths to the symptom catalogs.
     * @param catalogs the symptom catalog full path location(s)
     */
    public void setSymptomCatalogs(String[] catalogs)
    {
        // create the array list if needed
        if (this._symptomCatalogs == null)
        {
            // Created on first use, so a new object keeps the list null until a catalog is set or
            // added.
            this._symptomCatalogs = new ArrayList<String>();
        }

        // start from scratch
        this._symptomCatalogs.clear();

        // replace the list entries
        for (String catalog : catalogs)
        {
            // catalogs must not be null, since the loop would throw after the list was already
            // cleared. Null entries and duplicates are copied as given. An empty array leaves the
            // list empty, and getSymptomCatalogs() then returns null.
            this._symptomCatalogs.add(catalog);
        }

        // set this shared object to modified so any changes are persisted
        this.setObjectState(RepositoryObjectState.MODIFIED);
        // This flag records a catalog change apart from the object state; nothing in this class
        // sets it back to false.
        this._symptomCatalogsModified = true;
    }

    /**
     * Adds a symptom catalog path to this _symptomCatalogs list.
     *
     * @param path The symptom catalog path
     */
    public void addSymptomCatalogPath(String path)
    {
        // create the array list if needed
        if (this._symptomCatalogs == null)
        {
            this._symptomCatalogs = new ArrayList<String>();
        }
        // Duplicates and null are appended as given, and the list keeps insertion order.
        this._symptomCatalogs.add(path);

        // set this shared object to modified so any changes are persisted
        this.setObjectState(RepositoryObjectState.MODIFIED);
        this._symptomCatalogsModified = true;
    }

    /**
     * Clears the symptom catalog list for this server application.
     */
    public void clearSymptomCatalogs()
    {
        // NULL list so no need to clear it
        if ((this._symptomCatalogs == null) || (this._symptomCatalogs.size() == 0))
        {
            // With nothing to clear, the catalog modified flag is left unchanged.
            return;
        }

        // remove the items from the list
        this._symptomCatalogs.clear();

        // mark modified
        this._symptomCatalogsModified = true;
    }

    /**
     * Removes a symptom catalog path from this _symptomCatalogs list.
     *
     * @param path The symptom catalog path
     *
     * @return true if the path was removed, otherwise false
     */
    public boolean removeSymptomCatalogPath(String path)
    {
        // NULL list so no need to remove it
        if ((this._symptomCatalogs == null) || (this._symptomCatalogs.size() == 0))
        {
            // A missing or empty list reports false without touching any state.
            return false;
        }

        // remove the item from the list
        if (this._symptomCatalogs.remove(path))
        {
            // set this shared object to modified so any changes are persisted
            this.setObjectState(RepositoryObjectState.MODIFIED);
            // ArrayList.remove(Object) drops only the first entry equal to path, so a duplicate
            // stays in the list until a further call.
            this._symptomCatalogsModified = true;

            // notify the caller the path was removed from the list
            return true;
        }

        // notify the caller the path was not removed from the list
        return false;
    }

    /**
     * Returns if this application uses public network interface.
     * @return true if uses public interface, otherwise false
     */
    public boolean getUsesPublicInterface()
    {
        // Derived only from whether a hostname is set, not from _network; an empty string still
        // counts as using the interface.
        return (this._publicHostname != null);
    }

    /**
     * Returns if this application uses private network interface.
     * @return true if uses private interface, otherwise false
     */
    public boolean getUsesPrivateInterface()
    {
        // Same rule as getUsesPublicInterface(): any non-null private hostname means the interface
        // is used.
        return (this._privateHostname != null);
    }

    /**
     * Returns if this application uses local-only network interface.
     * @return true if uses local-only interface, otherwise false
     */
    public boolean getUsesLocalInterface()
    {
        // Same rule again: any non-null local hostname means the local interface is used.
        return (this._localHostname != null);
    }

    /**
     * Returns the application's Component objects. If
     * there are no components the NULL is returned.
     *
     * @return components or NULL
     */
    public ApplicationComponent[] getComponents()
    {
        // NULL value
        if (this._components == null)
        {
            // Unlike getNetworkActions(), a list that was never created gives null, while an
            // existing empty list gives a zero-length array.
            return null;
        }

        // create and populate array
        ApplicationComponent[] retVal = new ApplicationComponent[this._components.size()];

        // Returns a new array; callers cannot change the component list through it.
        this._components.toArray(retVal);

        return retVal;
    }

    /**
     * Returns application component matching given id. If no component
     * is found then return null.
     * @param id
     * @return ApplicationComponent
     */
    public ApplicationComponent getComponent(String id)
    {
        // NULL value
        if (this._components == null)
        {
            return null;
        }

        // scan components
        for (ApplicationComponent component : this._components)
        {
            // The first component in list order with an equal id is returned; later ones with the
            // same id are never reached.
            if (component.getId().equals(id))
            {
                return component;
            }
        }

        return null;
    }

    /**
     * Returns application admin actions. If no actions are found returns null.
     * @return array of ApplicationAdminAction
     */
    public ApplicationAdminAction[] getAdminActions()
    {
        // NULL value
        if (this._adminActions == null)
        {
            // Null only when the list was never created; an empty list gives a zero-length array.
            return null;
        }

        // create and populate array
        ApplicationAdminAction[] retVal = new ApplicationAdminAction[this._adminActions.size()];

        this._adminActions.toArray(retVal);

        return retVal;
    }

   /**
     * Responds with the collection of requisite products.
     *
     * @return mandatory and optional IBM i requisite products
     */
    public IbmIRequisiteProduct[] getIbmIRequisiteProducts()
    {
        // NULL value
        if (this._ibmiRequisiteProducts == null)
        {
            return null;
        }

        // create and populate array
        IbmIRequisiteProduct[] retVal = new IbmIRequisiteProduct[this._ibmiRequisiteProducts.size()];

        this._ibmiRequisiteProducts.toArray(retVal);

        return retVal;
    }

    /**
     * Responds with the collection of requisite fix objects.
     *
     * @return mandatory and optional fix requirements
     */
    public IbmIRequisiteFix[] getIbmIRequisiteFixes()
    {
        // NULL value
        if (this._ibmiRequisiteFixes == null)
        {
            return null;
        }

        // create and populate array
        IbmIRequisiteFix[] retVal = new IbmIRequisiteFix[this._ibmiRequisiteFixes.size()];

        this._ibmiRequisiteFixes.toArray(retVal);

        return retVal;
    }

    /**
     * Responds with the collection of network actions
     *
     * @return all network actions
     */
    public NetworkAction[] getNetworkActions()
    {
        // NULL value
        if (this._networkActions == null)
        {
            // Never null: a missing list gives a zero-length array, unlike the component and admin
            // action getters.
            return new NetworkAction[0];
        }

        // create and populate array
        NetworkAction[] retVal = new NetworkAction[this._networkActions.size()];

        this._networkActions.toArray(retVal);

        return retVal;
    }

    /**
     * Responds with the collection of user management actions
     *
     * @return all user management actions
     */
    public UserManagementAction[] getUserManagementActions()
    {
        // NULL value
        if (this._userManagementActions == null)
        {
            // Also never null when the list is missing, matching getNetworkActions().
            return new UserManagementAction[0];
        }

        // create and populate array
        UserManagementAction[] retVal = new UserManagementAction[this._userManagementActions.size()];

        this._userManagementActions.toArray(retVal);

        return retVal;
    }

    /**
     * Returns whether or not the application has components of the specified type.
     *
     * @param type
     * @return true if application has components of the specified type false otherwise
     */
    public boolean hasComponentsOfType(ApplicationComponent.ComponentType type)
    {
        if (this._components == null)
        {
            return false;
        }

        // scan components
        for (ApplicationComponent component : this._components)
        {
            // Enum values compare by identity, so a null type matches components whose type is
            // null.
            if (type == component.getType())
            {
                return true;
            }
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Object methods
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Marks this instance as deleted
     */
    public void delete()
    {
        // Only the object state changes here; no field or child list is cleared.
        this.setObjectState(RepositoryObjectState.DELETED);
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Creation methods for children
    //
    //////////////////////////////////////////////////////////////////////////////

    // create/link a Component as a child of this server application
    abstract void bindApplicationComponent(ApplicationComponent component) throws BBPException;

    // create/link an admin action as a child of this server application
    abstract void bindApplicationAdminAction(ApplicationAdminAction action) throws BBPException;

    // create/link an ibmi prerequisite product as a child of this server application
    abstract void bindIbmIRequisiteProduct(IbmIRequisiteProduct req) throws BBPException;

    // create/link an ibmi prerequisite fix as a child of this server application
    abstract void bindIbmIRequisiteFix(IbmIRequisiteFix req) throws BBPException;

    // create/link an network action as a child of this server application
    abstract void bindNetworkAction(NetworkAction action) throws BBPException;

    // create/link an user management action as a child of this server application
    abstract void bindUserManagementAction(UserManagementAction action) throws BBPException;

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Utility methods
    //
    //////////////////////////////////////////////////////////////////////////////

    public void print(PrintStream stream, String indent)
    {
        stream.println(indent + "---ServerApplication---");
        // The local copy grows by two spaces so fields and children print one level deeper; the
        // caller's indent string is unchanged.
        indent += "  ";
        stream.println(indent + "repositorykey=<" + this.getRepositoryResourceId() + ">");
        stream.println(indent + "id=<" + this.getApplicationId() + ">");
        stream.println(indent + "nameid=<" + this.getNameId() + ">");
        stream.println(indent + "descriptionid=<" + this.getDescriptionId() + ">");
        stream.println(indent + "hostnameprefix=<" + this.getHostnamePrefix() + ">");
        stream.println(indent + "controlcentericon=<" + this.getControlCenterIcon() + ">");
        stream.println(indent + "iconsize=<" + this.getIconSize() + ">");
        stream.println(indent + "iconuri=<" + this.getIconUri() + ">");
        stream.println(indent + "iscpageid=<" + this.getIscPageId() + ">");
        stream.println(indent + "state=<" + this.getState() + ">");
        stream.println(indent + "network=<" + this.getNetwork() + ">");
        stream.println(indent + "publichostname=<" + this.getPublicHostname() + ">");
        stream.println(indent + "privatehostname=<" + this.getPrivateHostname() + ">");
        stream.println(indent + "localhostname=<" + this.getLocalHostname() + ">");
        stream.println(indent + "gatherfilemask=<" + this.getGatherFileMask() + ">");
        stream.println(indent + "mustgatherscript=<" + this.getMustGatherScript() + ">");
        stream.println(indent + "ibmiminvrm=<" + this.getIbmIMinVrm() + ">");
        stream.println(indent + "usermanagementvariablesxml=<" + this.getUserManagementVariablesXml() + ">");
        stream.println(indent + "allowmultipleenrollment=<" + this.getAllowMultipleEnrollment() + ">");
        stream.println(indent + "enrollusersduringinstall=<" + this.getEnrollUsersDuringInstall() + ">");
        stream.println(indent + "selectforenrollment=<" + this.getSelectForEnrollment() + ">");
        stream.println(indent + "stopApplicationForBackup=<" + this.getStopApplicationForBackup() + ">");
        

        // output symptom catalogs
        print(stream, indent, "symptomCatalogs", this.getSymptomCatalogs());

        // output admin actions
        ApplicationAdminAction[] adminAction = this.getAdminActions();

        // Null and empty lists print the same <null> line, so the output does not tell them apart;
        // the sections below follow the same rule.
        if ((adminAction == null) || (adminAction.length == 0))
        {
            stream.println(indent + "applicationadminactions=<null>");
        }
        else
        {
            for (ApplicationAdminAction action : adminAction)
            {
                action.print(stream, indent);
            }
        }

        // output components under this application
        ApplicationComponent[] components = this.getComponents();

        if ((components == null) || (components.length == 0))
        {
            stream.println(indent + "applicationcomponents=<null>");
        }
        else
        {
            for (ApplicationComponent component : components)
            {
                component.print(stream, indent);
            }
        }

        // output IBMi prerequisite products
        IbmIRequisiteProduct[] ibmiReqProducts = this.getIbmIRequisiteProducts();

        if ((ibmiReqProducts == null) || (ibmiReqProducts.length == 0))
        {
            stream.println(indent + "ibmirequisiteproducts=<null>");
        }
        else
        {
            for (IbmIRequisiteProduct product : ibmiReqProducts)
            {
                product.print(stream, indent);
            }
        }

        // output ibmi prerequisite fixes
        IbmIRequisiteFix[] ibmiReqFixes = this.getIbmIRequisiteFixes();

        if ((ibmiReqFixes == null) || (ibmiReqFixes.length == 0))
        {
            stream.println(indent + "ibmirequisitefixes = <null>");
        }
        else
        {
            for (IbmIRequisiteFix fix : ibmiReqFixes)
            {
                fix.print(stream, indent);
            }
        }

        // output network actions
        NetworkAction[] networkAction = this.getNetworkActions();

        if ((networkAction == null) || (networkAction.length == 0))
        {
            stream.println(indent + "networkactions = <null>");
        }
        else
        {
            for (NetworkAction action : networkAction)
            {
                action.print(stream, indent);
            }
        }

        // output user management actions
        UserManagementAction[] umAction = this.getUserManagementActions();

        if ((umAction == null) || (umAction.length == 0))
        {
            stream.println(indent + "usermanagementactions = <null>");
        }
        else
        {
            for (UserManagementAction action : umAction)
            {
                action.print(stream, indent);
            }
        }
    }
}
