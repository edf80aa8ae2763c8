package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ProductCommon;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Repository information for a Product.
 */

public abstract class Product extends AbstractBcRepositoryObject {

    ////////////////////////////////////////////////////////////////////////////
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp " +
        "(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
        "US Government Users restricted Rights -  " +
        "Use, Duplication or Disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Corp.";
    ////////////////////////////////////////////////////////////////////////////

    /**
     * The length we will truncate nameInCptFile to.
     */
    public static final int NAME_IN_CPT_FILE_UTF8_LENGTH = 256;

    /**
     * State of the product.
     */
    public enum ProductState {
        /**
         * The product record is being added.
         */
        NEW,

        /**
         * The product is available.
         */
        AVAILABLE,

        /**
         * The product has been downloaded.
         */
        DOWNLOADED,

        /**
         * The product has been imported.
         */
        IMPORTED,

        /**
         * The product is in an error state.
         */
        ERROR,
        
        /**
         * The product has been unregistered.
         */
        UNREGISTERED,
    }

    /**
     * Type of application.  Applications fall into these categories.
     */
    public enum ApplicationType {

        /**
         * A business application.
         */
        APPLICATION,

        /**
         * A core application.
         */
        CORE_APPLICATION,

        /**
         * A visible service.
         */
        SERVICE,

        /**
         * An advanced service.
         */
        ADVANCED_SERVICE,

        /**
         * A hidden service.
         */
        HIDDEN_SERVICE,
        
        /**
         * A system service.
         */
        SYSTEM_SERVICE,

        /**
         * A hidden application.
         */
        HIDDEN_APPLICATION,
    }
    
    /**
     * LicenseScript is the pathtype, path, and CommonGroup id for
     * displaying the license script.
     */
    public class LicenseScript {
        /**
         * LicenseScript is an inner (non-static) class, so every instance is tied to an enclosing
         * Product and can only be created through one. A null script is represented by a null
         * _licenseScript in the product, never by an instance left at UNDEFINED.
         */
        RepositoryCommon.PathType _pathType = RepositoryCommon.PathType.UNDEFINED;
        String _path = null;
        String _componentId = null;
        
        /**
         * Creates a license script.
         * 
         * @param pathType The type of the path. 
         * @param path This can be an object, file, or script.
         * @param componentId The CommonGroup component id.
         */
        public LicenseScript(RepositoryCommon.PathType pathType, String path, String componentId) {
            super();
            _pathType = pathType;
            _path = path;
            _componentId = componentId;
        }
        
        /**
         * Copy constructor.
         * 
         * @param ls copy the object
         */
        public LicenseScript(LicenseScript ls) {
            super();
            // ls must not be null. Only the three references are copied, so the copy and the
            // source share the same path and component id strings.
            _pathType = ls._pathType;
            _path = ls._path;
            _componentId = ls._componentId;
        }

        /**
         * Gets the type of script pointed to by the path attribute.
         * @return type of script named by the path attribute.
         */
        public RepositoryCommon.PathType getPathType() {
            return _pathType;
        }

        /**
         * Gets the path attribute.
         * @return a string that points to a data rule, file name, or script command line.
         */
        public String getPath() {
            return _path;
        }

        /**
         * Gets the id of the component associated with the 
         * path attribute.
         * @return the id of the component.
         */
        public String getComponentId() {
            return _componentId;
        }
            
        @Override
        public String toString() {
            return "LicenseScript(" + _pathType + ", " + _path + ", " + _componentId + ")";
        }    
    }

    /**
     * Get the default deployment model.
     * @return default deployment model.
     */
    protected static ProductCommon.DeploymentModel defaultDeploymentModel() {
        // The _deploymentModel field initializer calls this, so every product starts as
        // SoftwareOnPremise until setDeploymentModel is called.
        return ProductCommon.DeploymentModel.SoftwareOnPremise;
    }
    
    /**
     * Get the default entitlement type.
     * @return default entitlement type.
     */
    protected static ProductCommon.EntitlementType defaultEntitlementType() {
        // The _entitlementType field initializer calls this, so a product reports Unknown until an
        // entitlement type is set.
        return ProductCommon.EntitlementType.Unknown;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Protected fields and types
    ////////////////////////////////////////////////////////////////////////////

    // True once the product is marked read-only; setters then ignore changes
    protected boolean _ignoreChanges = false;

    // Application Type 
    protected ApplicationType _applicationType = ApplicationType.APPLICATION;
    
    // Base VRLI
    protected String _baseVrli = null;
        
    // Current VRLI
    //   The getter returns the base VRLI when this is NULL.
    protected String _currentVrli = null;
    
    // Description ID.
    protected String _descriptionId = null;
    
    // How the product will be deployed
    protected ProductCommon.DeploymentModel _deploymentModel = defaultDeploymentModel();
    
    // The checksum of the download.
    protected String _downloadChecksum = null;
    
    // Size of download file in bytes.
    protected long _downloadSize = 0;
    
    // URL location of the product package.
    protected String _downloadUrl = null;
    
    // The entitlement record number for licensing.
    protected String _entitlementRecordNumber = null;

    // The entitlement type for licensing.
    protected ProductCommon.EntitlementType _entitlementType = defaultEntitlementType();

    // BBP package version of the product, formerly known as fix level.
    protected String _fixLevel = null;
    
    // Interim Vrli is TRUE if the _interimVrli field has changed
    protected boolean _interimVrliModified = false;
    
    // ISV Contract Number
    protected String _isvContractNumber = null;
    
    // ISV part number for this product
    protected String _isvPartNumber = null;
    
    // License key applied to this product.
    protected String _licenseKey = null;
    
    // True if the license key is required for this product.
    protected boolean _licenseKeyRequired = false;
    
    // License script
    protected LicenseScript _licenseScript = null;
    
    // License URL applied to this product.
    protected String _licenseURL = null;
    
    // Maintenance start date.
    protected String _maintenanceStart = null;
    
    // Maintenance end date.
    protected String _maintenanceEnd = null;

    // The name in the .cpt file 
    protected String _nameInCptFile = null;
    
    // Product Name Id.
    protected String _productNameId = null;

    // Latest refresh id for production.
    protected String _productionRefreshID = null;

    // Required product pids
    protected ArrayList<String> _requiredProductPids = new ArrayList<String>();
    
    // Required Product Pids Modified is TRUE if the _requiredProductPids
    // field has changed
    protected boolean _requiredProductPidsModified = false;
    
    // The retain PID of the product.
    protected String _retainPid = null;
    
    // Current state of this product
    protected ProductState _state = ProductState.AVAILABLE;

    // Tookit UUID 
    protected String _toolkitUUId = null;

    // Version of the Toolkit used to package this product.
    protected String _toolkitVersion = null;
    
    // Tracking PID of the product.
    protected String _trackingPID = null;
    
    // Tracking part number for the product.
    protected String _trackingPartNumber = null;
    
    // Is Uninstallable flag.  This is true if the product is uninstallable.
    protected boolean _uninstallable = true;

    // Verify refresh id (pre-production).
    protected String _verifyRefreshID = null;

    // VRM of the product.
    protected String _vrm = null;
    
    // List of interim VRLI applied to this product.
    protected ArrayList<String> _interimVrli = new ArrayList<String>();

    // List of the Server Applications for this Product.
    protected ArrayList<ServerApplication> _serverApplications = null;

    // List of the Client Applications for this Product.
    protected ArrayList<ClientApplication> _clientApplications = null;

    
    ////////////////////////////////////////////////////////////////////////////
    // Protected methods
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Creates a product with the given repository resource id.
     * @param repositoryResourceId repository resource id.
     */
    protected Product(int repositoryResourceId) {
        // All other fields keep their declared defaults: state AVAILABLE, application type
        // APPLICATION, uninstallable true, and empty interim VRLI and required pid lists.
        super(repositoryResourceId);
    }

    /**
     * Default constructor.
     */
    protected Product() {
    }

    /**
     * Creates a product from a repository resource id and toolkit uuid.
     * @param repositoryResourceId repository resource id.
     * @param toolkitUUId uniquely identifies a rspm file
     */
    protected Product(int repositoryResourceId, String toolkitUUId) {
        super(repositoryResourceId);
        // Within this class, a constructor is the only place _toolkitUUId is assigned. No setter
        // exists, so the uuid cannot change after construction.
        _toolkitUUId = toolkitUUId;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////
    
    /** 
     * Creates a new object of this type.
     * @param toolkitUUId uniquely identifies a rspm file
     * @return new object of this type
     * @throws BBPException when there is an error
     */
    public static Product create(String toolkitUUId) throws BBPException {
        // Construction is delegated to ProductImpl, so callers always get the concrete subclass.
        // Product itself is abstract.
        return ProductImpl.createImpl(toolkitUUId);
    }
    
   /**
     * Creates a new object of this type.
     * @param toolkitUUId uniquely identifies a rspm file
     * @param version fixpak
     * @param pass password
     * @return new object of this type
     * @throws BBPException when there is an error
     */
    public static Product create(String toolkitUUId, String version, Password pass) throws BBPException {
        return ProductImpl.createImpl(toolkitUUId, version, pass);
    }

    /**
     * Find an object by the given toolkit uuid.
     * @param toolkitUUId id of the product
     * @return object if found, $null if not found
     * @throws BBPException when there is an error
     */
    public static Product findProduct(String toolkitUUId) throws BBPException {
        return ProductImpl.findProduct(toolkitUUId);
    }
    
    /**
     * Find an object by the retain pid.
     * @param retainPid the product identification name
     * @return object if found, $null if not found
     * @throws BBPException when there is an error
     */
    public static Product findProductByRetainPid(String retainPid) throws BBPException {
        return ProductImpl.findProductByRetainPid(retainPid);
    }
        
    /**
     * Use this method with an already saved product to get the 
     * list of dependent products.  This is used to manage dependencies.
     * @param toolkitUUId uniquely identifies a rspm file
     * @return list of dependent product pids
     * @throws BBPException when dependents cannot be found
     */
    static public String[] listDependentProductPids(String toolkitUUId) throws BBPException {
        return ProductImpl.listDependentProductPidsImpl(toolkitUUId);
    }
        
    /**
     * Use this method with an already saved product to get the 
     * list of dependent products.  This is used to manage dependencies.
     * @param toolkitUUId uniquely identifies a rspm file
     * @return list of dependent product toolkit uuids
     * @throws BBPException when dependents cannot be generated
     */
    static public String[] listDependentProductToolkitUUIds(String toolkitUUId) throws BBPException {
        return ProductImpl.listDependentProductToolkitUUIdsImpl(toolkitUUId);
    }

    /**
     * Use this method with an already saved product to get the 
     * list of dependent products.  This is used to manage dependencies.
     * @param product the product
     * @return list of dependent product toolkit uuids
     * @throws BBPException when dependents cannot be generated
     */
    static public String[] listDependentProductToolkitUUIds(Product product) throws BBPException {
        return ProductImpl.listDependentProductToolkitUUIdsImpl(product);
    }
    
    /**
     * Lists the known Products in the repository that are not hidden.
     * @return array of Products
     * @throws BBPException if an error occurred
     */
    static public Product[] listProducts() throws BBPException {
        return ProductImpl.listProducts();
    }
    
    /**
     * Lists all of the known Products in the repository, including
     * hidden ones.
     * @return array of Products
     * @throws BBPException if an error occurred
     */
    static public Product[] listProductsIncludingHidden() throws BBPException {
        return ProductImpl.listProductsIncludingHidden();
    }
    
    /**
     * Lists the known Products in the repository that are in the given
     * state.
     * @param state The state to filter on.
     * @return array of Products
     * @throws BBPException if an error occurred
     */
    static public Product[] listProductsInState(ProductState state) throws BBPException {
        return ProductImpl.listProductsInState(state);
    }
        
    /**
     * Lists the known Products in the repository that are in the given
     * state, including hidden ones.
     * @param state The state to filter on.
     * @return array of Products
     * @throws BBPException if an error occurred
     */
    static public Product[] listProductsInStateIncludingHidden(ProductState state) throws BBPException {
        return ProductImpl.listProductsInStateIncludingHidden(state);
    }
        
    /**
     * Get the list of toolkit uuids that are required by this product.
     * @param toolkitUUId uniquely identifies a rspm file
     * @return list of required product toolkit uuids
     * @throws BBPException when required products cannot be found
     */
    static public String[] listRequiredProductToolkitUUIds(String toolkitUUId) throws BBPException {
        return ProductImpl.listRequiredProductToolkitUUIdsImpl(toolkitUUId);
    }

    /**
     * Find the toolkituuids of each of the products in the repository
     * with a component of the given type.
     * @param componentType component type from ApplicationComponent
     * @return toolkituuids of products with components of the given type
     * @throws BBPException if an error occurred
     */
    static public String[] listToolkituuidsByComponentType(ApplicationComponent.ComponentType componentType) throws BBPException {
        // This delegates to ApplicationComponent rather than ProductImpl, because the lookup is
        // driven by component type.
        return ApplicationComponent.listProductsByComponentType(componentType);
    }

    /**
     * Clear the update installing state of products.
     * @throws BBPException when there is an error
     * @return the number of products changed
     */
    static public int clearUpdateInstallingState() throws BBPException {
        return ProductImpl.clearUpdateInstallingStateImpl();
    }
    
    /**
     * Get the application type.
     * @return application type
     */
    public ApplicationType getApplicationType() {
        return _applicationType;
    }
    
    /**
     * Set the application type.
     * @param applicationType application type
     */
    public void setApplicationType(ApplicationType applicationType) {
        // Every guarded setter returns early here once markReadonly has run. It then neither
        // changes the field nor marks the object MODIFIED.
        if (_ignoreChanges) return;
        _applicationType = applicationType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the bbpPackageVersion formerly known as "fixlevel".
     * @return fix level
     */
    public String getFixLevel() {
        // This is an alias for getBbpPackageVersion. Both read the same _fixLevel field.
        return getBbpPackageVersion();
    }
    
    /**
     * Get the bbpPackageVersion formerly known as "fixlevel".
     * @return fix level
     */
    public String getBbpPackageVersion() {
        return _fixLevel;
    }
    
    /**
     * Set the bbpPackageVersion formerly known as "fixlevel".
     * @param fixLevel fix level
     */
    public void setFixLevel(String fixLevel) {
        if (_ignoreChanges) return;
        // The call goes through setBbpPackageVersion, so the field assignment and the MODIFIED
        // marking happen in one place for both names.
        this.setBbpPackageVersion(fixLevel);
    }
    
    /**
     * Set the bbpPackageVersion formerly known as "fixlevel".
     * @param bbpPackageVersion fix level
     */
    public void setBbpPackageVersion(String bbpPackageVersion) {
        if (_ignoreChanges) return;
        _fixLevel = bbpPackageVersion;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the state of the product.
     * @return product state as defined by ProductState
     */
    public ProductState getState() {
        return _state;
    }
    
    /**
     * Set the state of the product.
     * @param state product state as defined by ProductState 
     */
    public void setState(ProductState state) {
        if (_ignoreChanges) return;
        _state = state;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the base VRLI.
     * @return vrli
     */
    public String getBaseVrli() {
        return _baseVrli;
    }
    
    /**
     * Set the base VRLI.
     * @param vrli vrli
     */
    public void setBaseVrli(String vrli) {
        if (_ignoreChanges) return;
        _baseVrli = vrli;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the current VRLI, or the base VRLI if no current VRLI is set.
     * @return vrli
     */
    public String getCurrentVrli() {
        // A null current VRLI falls back to the base VRLI. A product with no interim updates
        // therefore reports its base level. If both are null, the result is null.
        if (_currentVrli != null) return _currentVrli;
        return _baseVrli;
    }
    
    /**
     * Set the current VRLI.
     * @param vrli vrli
     */
    public void setCurrentVrli(String vrli) {
        if (_ignoreChanges) return;
        // Setting null here does not clear the value getCurrentVrli reports. It switches that
        // getter back to returning the base VRLI.
        _currentVrli = vrli;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the deployment model.
     * @return the deployment model, how the product will be deployed
     */
    public ProductCommon.DeploymentModel getDeploymentModel() {
        return _deploymentModel;
    }
    
    /**
     * Set the deployment model.
     * @param deploymentModel the deployment model, how the product will be deployed
     */
    public void setDeploymentModel(ProductCommon.DeploymentModel deploymentModel) {
        if (_ignoreChanges) return;
        _deploymentModel = deploymentModel;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the download checksum.
     * @return the checksum
     */
    public String getDownloadChecksum() {
        return _downloadChecksum;
    }
    
    /**
     * Get the description content id.
     * @return description content id
     */
    public String getDescriptionId() {
        return _descriptionId;
    }

    /**
     * Set the description content id.
     * @param descriptionId description content id string
     */
    public void setDescriptionId(String descriptionId) {
        if (_ignoreChanges) return;
        _descriptionId = descriptionId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Set the download checksum.
     * @param downloadChecksum checksum
     */
    public void setDownloadChecksum(String downloadChecksum) {
        if (_ignoreChanges) return;
        // Unlike most setters, this one does not mark the object MODIFIED. It is still ignored
        // once the product is read-only.
        _downloadChecksum = downloadChecksum;
    }
    
    /**
     * Get the download file size in bytes.
     * @return size of download file in bytes
     */
    public long getDownloadSize() {
        return _downloadSize;
    }
    
    /**
     * Set the download file size in bytes.
     * @param downloadSize size of download file in bytes
     */
    public void setDownloadSize(long downloadSize) {
        if (_ignoreChanges) return;
        // This setter does not mark the object MODIFIED. Like the other setters, it is ignored
        // when read-only.
        _downloadSize = downloadSize;
    }
    
    /**
     * Get the the URL from which to download.
     * @return URL for downloading
     */
    public String getDownloadUrl() {
        return _downloadUrl;
    }
    
    /**
     * Set the the URL from which to download.
     * @param downloadUrl URL for downloading
     */
    public void setDownloadUrl(String downloadUrl) {
        if (_ignoreChanges) return;
        // This setter does not mark the object MODIFIED. Like the other setters, it is ignored
        // when read-only.
        _downloadUrl = downloadUrl;
    }
    
    /**
     * Get the product entitlement record number.
     * @return entitlement record number
     */
    public String getEntitlementRecordNumber() {
        return _entitlementRecordNumber;
    }
    
    /**
     * Set the product entitlement record number.
     * @param entitlementRecordNumber entitlement record number
     */
    public void setEntitlementRecordNumber(String entitlementRecordNumber) {
        if (_ignoreChanges) return;
        _entitlementRecordNumber = entitlementRecordNumber;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the product entitlement type.
     * @return entitlement type
     */
    public ProductCommon.EntitlementType getEntitlementType() {
        return _entitlementType;
    }
    
    /**
     * Set the product entitlement type.
     * @param entitlementType entitlement type
     */
    public void setEntitlementType(ProductCommon.EntitlementType entitlementType) {
        if (_ignoreChanges) return;
        _entitlementType = entitlementType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the list of interim fixes for this product.
     * @return array list of interim fixes
     */
    public String[] getInterimVrli() {
        // This returns a new array sized to the list. Changes the caller makes to it never reach
        // _interimVrli.
        return _interimVrli.toArray(new String[_interimVrli.size()]);
    }
    
    /**
     * Add an interim fix to the list of interim fixes.
     * If the interim fix is already in the list of interim fixes, this
     * call is ignored.
     * @param vrli interim fix name
     */
    public void addInterimVrli(final String vrli) {
        if (_ignoreChanges) return;
        // Null and empty names are ignored without marking the object modified.
        if (vrli == null || vrli.length() == 0) return;
	// A VRLI that is already present is a no-op, so the list never holds duplicates and keeps
	// first-insertion order. The lookup is a linear scan of the list.
	if (_interimVrli.contains(vrli)) return;
        _interimVrli.add(vrli);
        // The separate flag records that the interim list changed, in addition to the general
        // MODIFIED object state.
        _interimVrliModified = true;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Clear the list of installed interim fixes.
     */
    public void clearInterimVrli() {
        if (_ignoreChanges) return;
        // The list is marked modified even if it was already empty.
        _interimVrli.clear();
        _interimVrliModified = true;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the ISV contract number.
     * @return ISV contract number
     */
    public String getIsvContractNumber() {
        return _isvContractNumber;
    }

    /**
     * Set the ISV contract number.
     * @param isvContractNumber ISV contract number
     */
    public void setIsvContractNumber(String isvContractNumber) {
        if (_ignoreChanges) return;
        _isvContractNumber = isvContractNumber;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    
    /**
     * Get the ISV part number.
     * @return part number
     */
    public String getIsvPartNumber() {
        return _isvPartNumber;
    }
    
    /**
     * Set the ISV part number.
     * @param isvPartNumber part number
     */
    public void setIsvPartNumber(String isvPartNumber) {
        if (_ignoreChanges) return;
        _isvPartNumber = isvPartNumber;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the product's license key.
     * @return license key
     * @throws BBPException upon error
     */
    public abstract String getLicenseKey() throws BBPException;
        
    /**
     * Set the product's license key.
     * @param licenseKey product license key 
     * @param pass password
     */
    public abstract void setLicenseKey(String licenseKey, Password pass);
            
    /**
     * True if the license key is required.
     * @return true if the license key is required
     */
    public boolean isLicenceKeyRequired() {
        return _licenseKeyRequired;
    }
    
    /**
     * True if the license key is required.
     * @param licenseKeyRequired true if the license key is required
     */
    public void setLicenceKeyRequired(boolean licenseKeyRequired) {
        // The "Licence" spelling in these method names differs from the _licenseKeyRequired field.
        // Callers must use the method names as spelled.
        if (_ignoreChanges) return;
        _licenseKeyRequired = licenseKeyRequired;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the URL where the license can be obtained.
     * @return the license URL
     */
    public String getLicenseURL() {
        return _licenseURL;
    }
    
    /**
     * Set the URL where the license can be obtained.
     * @param licenseURL the license URL
     */
    public void setLicenseURL(String licenseURL) {
        if (_ignoreChanges) return;
        _licenseURL = licenseURL;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the LicenseScript object.
     * @return the LicenseScript object
     */
    public LicenseScript getLicenseScript() {
        // This returns the held instance, not a copy. It is null when no license script is set.
        return _licenseScript;
    }
    
    /**
     * Set the LicenseScript object. The license script is cleared
     * if pathType is UNDEFINED or path is null.
     * 
     * @param pathType The type of the path. 
     * @param path This can be an object, file, or script.
     * @param componentId The CommonGroup component id.
     */
    public void setLicenseScript(RepositoryCommon.PathType pathType, String path, String componentId) {
        if (_ignoreChanges) return;
        
        // UNDEFINED or a null path clears the script, but the object is still marked MODIFIED. A
        // null componentId alone does not clear it.
        if (pathType == RepositoryCommon.PathType.UNDEFINED || path == null) {
            _licenseScript = null;
        } else {
            _licenseScript = new LicenseScript(pathType, path, componentId);
        }
        
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Set the LicenseScript object.
     * @param licenseScript The LicenseScript to use
     */
    public void setLicenseScript(LicenseScript licenseScript) {
        if (_ignoreChanges) return;
        // A copy is stored, so later changes to the caller's LicenseScript fields do not affect
        // this product. The argument must not be null.
        _licenseScript = new LicenseScript(licenseScript);
        setObjectState(RepositoryObjectState.MODIFIED);
    }
               
    /**
     * Get the date and time when maintenance ends.
     * @return maintenance end time, or $null if not defined
     * @throws BBPException on error
     */
    public abstract String getMaintenanceEnd() throws BBPException;
        
    /**
     * Get the date and time when maintenance begins.
     * @return maintenance start time, or $null if not defined
     * @throws BBPException on error
     */
    public abstract String getMaintenanceStart() throws BBPException;
                    
    /**
     * Set the maintenance date and time.
     * @param start start date and time
     * @param end end date and time
     * @param pass password
     */
    public abstract void setMaintenanceDates(String start, String end, Password pass);
    
    /**
     * Get the name in the .cpt file.
     * @return name in .cpt file
     */
    public String getNameInCptFile() {
        return _nameInCptFile;
    }
    
    /**
     * Set the name in the .cpt file.
     * @param nameInCptFile name in the .cpt file (truncated to 256)
     */
    public void setNameInCptFile(String nameInCptFile) {
        if (_ignoreChanges) return;
        // The value is truncated to NAME_IN_CPT_FILE_UTF8_LENGTH (256) before it is stored.
        // getNameInCptFile may therefore return less than was passed in.
        _nameInCptFile = RepositoryUtils.truncateString(nameInCptFile, NAME_IN_CPT_FILE_UTF8_LENGTH);
        setObjectState(RepositoryObjectState.MODIFIED);
    }
     
    /**
     * Get the product name id.
     * @return product name id string
     */
    public String getProductNameId() {
        return _productNameId;
    }

    /**
     * Set the product name id.
     * @param productNameId product name id string
     */
    public void setProductNameId(String productNameId) {
        if (_ignoreChanges) return;
        _productNameId = productNameId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the latest production refresh id.
     * @return production refresh id
     */
    public String getProductionRefreshID() {
        return _productionRefreshID;
    }

    /**
     * Set the production refresh id.
     * This does not mark the product as modified.
     * @param refreshId production refresh id
     */
    public void setProductionRefreshID(String refreshId) {
        // This setter is not guarded by _ignoreChanges, so it still takes effect on a read-only
        // product. It also never marks the object MODIFIED.
        _productionRefreshID = refreshId;
    }
    
    /**
     * Get the list of product pids for products that are required by this
     * product.
     * @return list of the product pids of required products
     */
    public String[] getRequiredProductPids() {
        // This returns a new array. Callers cannot change the stored list through it.
        return _requiredProductPids.toArray(new String[_requiredProductPids.size()]);
    }
    
    /**
     * Set the list of product pids for products that are required by this
     * product.
     * @param requiredProductPids list of the product pids of required products
     */
    public void setRequiredProductPids(String[] requiredProductPids) {
        if (_ignoreChanges) return;
        // The old list is replaced, not merged. requiredProductPids must not be null. Its elements
        // are added as given, including nulls and duplicates.
        _requiredProductPids.clear();
        for (String rpp : requiredProductPids) {
            _requiredProductPids.add(rpp);
        }
        // The flag is set even when the new array matches the old contents.
        _requiredProductPidsModified = true;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the retain pid.
     * @return retain pid
     */
    public String getRetainPid() {
        return _retainPid;
    }

    /**
     * Set the retain pid.
     * @param retainPid retain pid
     */
    public void setRetainPid(String retainPid) {
        if (_ignoreChanges) return;
        _retainPid = retainPid;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the toolkit version.
     * @return toolkit version
     */
    public String getToolkitVersion() {
        return _toolkitVersion;
    }
    
    /**
     * Set the toolkit version.
     * @param toolkitVersion toolkit version
     */
    public void setToolkitVersion(String toolkitVersion) {
        if (_ignoreChanges) return;
        _toolkitVersion = toolkitVersion;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get tracking PID of the product.
     * @return tracking pid of the product
     */
    public String getTrackingPID() {
        return _trackingPID;
    }

    /**
     * Set tracking PID of the product.
     * @param trackingPID tracking pid of the product
     */
    public void setTrackingPID(String trackingPID) {
        if (_ignoreChanges) return;
        _trackingPID = trackingPID;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get part number for the product.
     * @return part number of the product
     */
    public String getTrackingPartNumber() {
        return _trackingPartNumber;
    }

    /**
     * Set part number for the product.
     * @param trackingPartNumber part number of the product
     */
    public void setTrackingPartNumber(String trackingPartNumber) {
        if (_ignoreChanges) return;
        _trackingPartNumber = trackingPartNumber;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get uninstallable flag.  This is true if the product is able to be
     * uninstalled.
     * @return uninstallable flag.
     */
    public boolean isUninstallable() {
        return _uninstallable;
    }
    
    /**
     * Set uninstallable flag.  This value defaults to true.
     * @param uninstallable true if the product is uninstallable
     */
    public void setIsUninstallable(boolean uninstallable) {
        if (_ignoreChanges) return;
        _uninstallable = uninstallable;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the latest verify refresh id.
     * @return verify refresh id
     */
    public String getVerifyRefreshID() {
        return _verifyRefreshID;
    }
    
    /**
     * Set the latest verify refresh id.
     * @param verifyRefreshID verify refresh id
     */
    public void setVerifyRefreshID(String verifyRefreshID) {
        if (_ignoreChanges) return;
        _verifyRefreshID = verifyRefreshID;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    /**
     * Get the VRM.
     * @return VRM
     */
    public String getVrm() {
        return _vrm;
    }
    
    /**
     * Set the VRM.
     * @param vrm VRM
     */
    public void setVrm(String vrm) {
        if (_ignoreChanges) return;
        _vrm = vrm;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns true if the product is current with the repository.
     * @return true if the product is current with the repository
     */
    public abstract boolean isCurrentWithRepository();
    
    /**
     *  Get the change id.
     *  @return the change id
     */
    public abstract String getChangeId();

    /**
     * Get server application instance(s) for this product.
     * @return entire list of applications, or null if none
     */
    public ServerApplication[] getServerApplications() {
        // null means no server application list exists. An existing but empty list yields a
        // zero-length array instead, so callers must handle both.
        if (_serverApplications == null) return null;
        ServerApplication[] apps = new ServerApplication[_serverApplications.size()];
        return _serverApplications.toArray(apps);
    }

    /**
     * Get the first server application.
     * @return serverApplication or null if not found
     */
    public ServerApplication getServerApplication() {
        if (_serverApplications == null) return null;
        // "First" means index 0 in binding order.
        if (_serverApplications.size() == 0) return null;
        return _serverApplications.get(0);
    }

    /**
     * Get server application instance defined by applicationId.
     * @param applicationId application id
     * @return serverApplication or null if not found
     */
    public ServerApplication getServerApplication(String applicationId) {
        // With no list, every id lookup returns null. Otherwise the first match in list order
        // wins.
        if (_serverApplications == null) return null;
        for (ServerApplication serverApplication : _serverApplications) {
            if (serverApplication.getApplicationId().equals(applicationId)) {
                return serverApplication;
            }
        }
        return null;
    }
        
    /**
     * Get client application instance(s) for this product.
     * @return entire list of applications, or null if none
     */
    public ClientApplication[] getClientApplications() {
        // Like getServerApplications, this returns null when no list exists and a zero-length
        // array when the list is empty.
        if (_clientApplications == null) return null;
        ClientApplication[] apps = new ClientApplication[_clientApplications.size()];
        return _clientApplications.toArray(apps);
    }

    /**
     * Get client application instance defined by applicationId.
     * @param applicationId application id
     * @return clientApplication or null if not found
     */
    public ClientApplication getClientApplication(String applicationId) {
        // With no list, every id lookup returns null. Otherwise the first match in list order
        // wins.
        if (_clientApplications == null) return null;
        for (ClientApplication clientApplication : _clientApplications) {
            if (clientApplication.getApplicationId().equals(applicationId)) {
                return clientApplication;
            }
        }
        return null;
    }
        
    /**
     * Get the toolkit uuid.
     * @return toolkit uuid
    */
    public String getToolkitUUId() {
        return _toolkitUUId;
    }

    /**
     * Mark the product data object for deletion.
     */
    public void delete() {
        // A read-only product cannot be marked DELETED. Only the object state changes here, and
        // the fields are left intact.
        if (_ignoreChanges) return;
        setObjectState(RepositoryObjectState.DELETED);
    }
    
    /**
     * Puts the product into a read-only state.  After this call the
     * setters ignore changes.
     */
    public void markReadonly() {
        // In this class, nothing clears _ignoreChanges, so read-only is one-way. Guarded setters
        // and delete become no-ops. setProductionRefreshID is not guarded and still applies.
        _ignoreChanges = true;
    }

    /**
     * True, if the per product signature is valid.
     * @return true if the per product signature matches
     */
    public abstract boolean isValidSignature();
    
    public abstract void commitChanges() throws BBPException;
    
    /**
     * Bind the server application to this product.
     * @param serverApplication server application
     */
    abstract void bindServerApplication(ServerApplication serverApplication);
    
    /**
     * Bind the client application to this product.
     * @param clientApplication client application
     */
    abstract void bindClientApplication(ClientApplication clientApplication);
    
    void print(PrintStream out, String indent) {
        // The default print includes server and client application details.
        print(out, indent, true);
    }
    
    void print(PrintStream out, String indent, boolean includeApplications) {
        Object unused = null;
        out.println(indent + "---Product---");
        // The indent is increased for every field line and for nested application output, so
        // applications appear one level below their product.
        indent += "  ";
        out.println(indent + "repositorykey=<" + this.getRepositoryResourceId() + ">");

        out.println(indent + "toolkituuid=<" + this.getToolkitUUId() + ">");
        out.println(indent + "applicationtype=<" + this.getApplicationType() + ">");
        out.println(indent + "bbppackageversion=<" + this.getBbpPackageVersion() + ">");
        out.println(indent + "deploymentModel=<" + this.getDeploymentModel() + ">");
        out.println(indent + "descriptionid=<" + this.getDescriptionId() + ">");

        out.println(indent + "downloadchecksum=<" + this.getDownloadChecksum() + ">");
        out.println(indent + "downloadsize=<" + this.getDownloadSize() + ">");
        out.println(indent + "downloadurl=<" + this.getDownloadUrl() + ">");

        out.println(indent + "entitlementRecordNumber=<" + this.getEntitlementRecordNumber() + ">");
        out.println(indent + "entitlementType=<" + this.getEntitlementType() + ">");
        out.println(indent + "isvContractNumber=<" + this.getIsvContractNumber() + ">");
        out.println(indent + "isvpartnumber=<" + this.getIsvPartNumber() + ">");

        // The license key itself is never printed, only whether one is present.
        String licensekey = null;
        try {
            // Each getter that can throw is wrapped on its own. A failure prints the exception
            // text in that field's place and the rest of the dump still prints.
            licensekey = this.getLicenseKey();
            // Only the presence of a license key is shown. The key value itself never reaches the
            // output stream.
            if (licensekey != null) licensekey = "***has license key***";
        } catch (BBPException e) {
            licensekey = e.toString();
        }
        out.println(indent + "licensekey=<" + licensekey + ">");
        
        out.println(indent + "licensescript=<" + this.getLicenseScript() + ">");
        
        String maintenanceStart = null;
        try {
            // The maintenance start is read here but printed after the license URL and
            // key-required lines. Keep the fetch and the println paired if the output order is
            // rearranged.
            maintenanceStart = this.getMaintenanceStart();
        } catch (BBPException e) {
            maintenanceStart = e.toString();
        }
        out.println(indent + "licenseURL=<" + this.getLicenseURL() + ">");
        out.println(indent + "licenceKeyRequired=<" + this.isLicenceKeyRequired() + ">");

        out.println(indent + "maintenanceStart=<" + maintenanceStart + ">");
        String maintenanceEnd = null;
        try {
            maintenanceEnd = this.getMaintenanceEnd();
        } catch (BBPException e) {
            maintenanceEnd = e.toString();
        }
        out.println(indent + "maintenanceEnd=<" + maintenanceEnd + ">");
        out.println(indent + "nameInCptFile=<" + this.getNameInCptFile() + ">");
        out.println(indent + "productNameId=<" + this.getProductNameId() + ">");
        out.println(indent + "productionRefreshID=<" + this.getProductionRefreshID() + ">");
        out.println(indent + "verifyRefreshID=<" + this.getVerifyRefreshID() + ">");
        out.println(indent + "retainpid=<" + this.getRetainPid() + ">");
        out.println(indent + "state=<" + this.getState() + ">");
        out.println(indent + "toolkitversion=<" + this.getToolkitVersion() + ">");
        out.println(indent + "trackingPartNumber=<" + this.getTrackingPartNumber() + ">");
        out.println(indent + "trackingPID=<" + this.getTrackingPID() + ">");
        out.println(indent + "uninstallable=<" + this.isUninstallable() + ">");
        out.println(indent + "vrm=<" + this.getVrm() + ">");
        out.println(indent + "basevrli=<" + this.getBaseVrli() + ">");
        out.println(indent + "currentvrli=<" + this.getCurrentVrli() + ">");
        print(out, indent, "interimvrli", this.getInterimVrli());
        // isValidSignature declares no checked exception, so it is not wrapped. An unchecked
        // exception from it ends the dump at this point.
        out.println(indent + "isValidSignature=<" + this.isValidSignature() + ">");
        print(out, indent, "requiredproductpids", this.getRequiredProductPids());
        
        // When includeApplications is false, application lines are skipped entirely, including the
        // "<null>" markers.
        if (includeApplications) {
            ServerApplication[] serverApplications = this.getServerApplications();
            if (serverApplications == null) {
                out.println(indent + "serverapplications=<null>");
            } else {
                for (ServerApplication serverApplication : serverApplications) {
                    serverApplication.print(out, indent);
                }
            }
            ClientApplication[] clientApplications = this.getClientApplications();
            if (clientApplications == null) {
                out.println(indent + "clientapplications=<null>");
            } else {
                for (ClientApplication clientApplication : clientApplications) {
                    clientApplication.print(out, indent);
                }
            }
        }
    }
    
    private static void usage() {
        System.out.println("bcrepo.sh --product - Prints repository product information.");
        System.out.println();
        System.out.println("Usage:");
        System.out.println();
        System.out.println("bcrepo.sh --product --list");
        System.out.println("  Lists all product toolkituuids");
        System.out.println();
        System.out.println("bcrepo.sh --product --dependents toolkituuid");
        System.out.println("  Lists all products that require this product");
        System.out.println();
        System.out.println("bcrepo.sh --product --listtype componenttype");
        System.out.println("  Lists all product toolkituuids with component of given type");
        System.out.println();
        System.out.println("bcrepo.sh --product --print all [--productonly]");
        System.out.println("  Prints all products with application and component details");
        System.out.println("  --productonly to omit application and component details");
        System.out.println();
        System.out.println("bcrepo.sh --product --print toolkituuid [--productonly]");
        System.out.println("  Prints the specified product with application and component details");
        System.out.println("  --productonly to omit application and component details");
        System.out.println();
        // The process exits with status 1 here, so usage() never returns to its caller.
        System.exit(1);
    }
    
    public static void main(String[] argv) {
        // argv holds only the options after the script's own --product selector. "--list" must be
        // the sole argument, and hidden products are included.
        if (argv.length == 1 && argv[0].equals("--list")) {
            try {
                Product[] products = listProductsIncludingHidden();
                if (products == null) {
                    System.out.println("Product list is NULL!!!");
                } else {
                    for (Product product : products) {
                        System.out.println(product.getToolkitUUId() + " " + product.getState() + " " + product.getApplicationType());
                    }
                }                    
            } catch (Exception e) {
                // In every branch, exceptions are printed and main then returns normally instead
                // of exiting with a failure status.
                e.printStackTrace();
            }
        } else if (argv.length >= 2 && argv[0].equals("--print") && argv[1].equals("all")) {
            boolean printApplications = true;
            // Only the third argument is checked for --productonly. Any further arguments are
            // ignored.
            if (argv.length > 2 && argv[2].equals("--productonly")) {
                printApplications = false;
            }
            System.out.println("*** Repository product list ***");
            try {
                Product[] products = listProductsIncludingHidden();
                if (products == null) {
                    System.out.println("Product list is NULL!!!");
                } else {
                    for (Product product : products) {
                        System.out.println("======================================================");
                        product.print(System.out, "", printApplications);
                    }
                    // The closing separator is printed only when at least one product was printed,
                    // so an empty repository shows just the start and end banners.
                    if (products.length > 0) {
                        System.out.println("======================================================");
                    }
                }                    
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("*** End product list ***");
        } else if (argv.length >= 2 && argv[0].equals("--print") && !argv[1].equals("all")) {
            boolean printApplications = true;
            if (argv.length > 2 && argv[2].equals("--productonly")) {
                printApplications = false;
            }
            try {
                Product product = findProduct(argv[1]);
                // findProduct returns null for an unknown uuid. That case is reported as not found
                // rather than treated as an error.
                if (product == null) {
                    System.out.println("Product with toolkitUUId <" + argv[1] + "> was not found.");
                } else {
                    product.print(System.out, "", printApplications);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (argv.length >= 1 && argv[0].equals("--listtype")) {
            ApplicationComponent.ComponentType componentType = null;
            if (argv.length >= 2) {
                try {
                    // An unrecognized name leaves componentType null. The code then falls through
                    // to listing the valid types and exiting.
                    componentType = ApplicationComponent.ComponentType.valueOfIgnoreCase(argv[1]);
                } catch (Exception e) {
                    System.out.println("Component type not valid: " + argv[1]);
                }
            } else {
                System.out.println("--listtype requires component type.");
            }
            // A missing or invalid type prints every ComponentType value and then exits with
            // status 1. The lookup below therefore always receives a non-null type.
            if (componentType == null) {
                System.out.print("Component types include: ");
                for (ApplicationComponent.ComponentType ct : ApplicationComponent.ComponentType.values()) {
                    System.out.print(ct + " ");
                }
                System.out.println();
                System.exit(1);
            }
            try {
                String toolkituuids[] = listToolkituuidsByComponentType(componentType);
                // A null result and an empty result are reported the same way.
                if (toolkituuids == null || toolkituuids.length == 0) {
                    System.out.println("No matching Products found.");
                } else {
                    for (String toolkituuid : toolkituuids) {
                        System.out.println(toolkituuid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (argv.length >= 1 && argv[0].equals("--dependents")) {
            String toolkitUUId = null;
            if (argv.length >= 2) {
                toolkitUUId = argv[1];
            } else {
                System.out.println("--dependents requires toolkituuid.");
                // The process exits here, so the lookup below never runs with a null uuid.
                System.exit(1);
            }
            try {
                String toolkituuids[] = listDependentProductToolkitUUIds(toolkitUUId);
                // A null result and an empty result are reported the same way.
                if (toolkituuids == null || toolkituuids.length == 0) {
                    System.out.println("No dependent products found.");
                } else {
                    System.out.println("Dependent product toolkituuids: ");
                    for (String dep : toolkituuids) {
                        System.out.println(" " + dep);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Unrecognized or incomplete arguments print the usage text, and usage() exits the
            // process with status 1.
            usage();
            System.exit(1);
        }
    }
}
