package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.BbpOwnedEntry;
import com.ibm.bbp.framework.repository.Cube;
import com.ibm.bbp.framework.repository.CubeRepository;
import com.ibm.bbp.framework.repository.Region;
import com.ibm.bbp.framework.repository.RegionInfo;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.security.common.Person;
import com.ibm.bbp.security.vault.SecurityVault;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Domino repository class to provide Domino support for BBP system repository
 * functions.  This class provides access to what must be IBM Domino specific
 * information needed by the system, as well as IBM Domino initialization/setup.
 */
public class DominoRepository {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM " +
            "(C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users " +
            "restricted Rights -  Use, Duplication or Disclosure restricted by " +
            "GSA ADP Schedule Contract with IBM Corp."; 
    
    /** Canonical name of this class */
    private static final String CLAS = DominoRepository.class.getCanonicalName();
    
    /** Repository logger for this class */
    private static BBPLogger _logger = null;
    
    static {
        _logger = BBPLoggerFactory.getLogger(
                "com.ibm.bbp.framework.repository");
    }
    
    /**
     * Environment property key for boolean value indicating if the DirContext
     * is the primary LDAP server for the region.   This value is set true
     * for a DirContext by getNewDirCtxNoInit() when a primary connection
     * is requested.
     */
    private static final String DIRCONTEXT_ENV_IS_PRIMARY_KEY =
        "com.ibm.bbp.framework.repository.DominoRepository.isPrimary";
    
    /** LDAP attribute name for LDAP uidNumber attribute */    
    public static final String UIDNUMBER_ATTR = "uidNumber";
    
    /**
     * Administrators team name.  User added to this team during creation
     * will be made a BBP administrator.
     */
    public static final String ADMIN_TEAM_NAME = "Administrators";
    
    /** The CN value for the container entry for the BBP repository (under region root dn) */
    public static final String REPOSITORY_CN = "BbpRepository";
    
    /** The GID number assigned to all persons by default */
    public static final String DEFAULT_GID_NUMBER = "100";
    
    /** The UID number assigned to adminsys */
    public static final String ADMINSYS_UID_NUMBER = "10000";
    
    /**
     * UID Number assigned to the first person added to the Domino region.
     * Number subsequently assigned will increase sequentially from this
     * starting point.
     */
    private static final String INITIAL_UID_NUMBER = "10001";
    
    /**
     * The DN (CN) given to the person template used to seed new user accts.
     * This entry is used to issue an increasing uid number starting at 10001.
     */
    private static final String _personTemplateName = "personTemplate";
    
    /** The RDN of the person template */
    private static final String _personTemplateRdn = "cn=" + _personTemplateName;
    
    /** Key for region root in properties file */
    private static final String REGION_ROOT_KEY = "regionRoot";
    
    /** Key for host containing the system-wide Domino repository */
    private static final String REGION_HOST_KEY = "regionHost";
    
    /** Key for port where the system-wide Domino repository listens */
    private static final String REGION_PORT_KEY = "regionPort";
    
    /**
     * Key into Domino properties for String containing the dn used by a cube
     * to bind to the Domino repository.
     */
    private static final String CUBE_BIND_DN_KEY = "cubeBindDn";

    /** Key for property containing the uuid of the GA1 cube, the first in a region. */
    private static final String CUBE_UUID_KEY = "cubeUUID";
    
    /** The attribute holding the cube UUID */
    private static final String CUBE_UUID_ATTR = "cn";
    
    /** The IBM Domino root repository host to which cubes connect */
    private static String _regionHost = null;
    
    /** Flag to indicate if region host was set to default value */
    private static boolean _regionHostIsDefault = true;

    /** The LDAP port number where the Domino root repository listens */
    private static String _regionPort = "389";
    
    /** The DN (root entry) of this region */
    private static String _regionRoot = null;
    
    /** The repository entry for the cube repository */
    private static String _repositoryBase = null;
    
    /** The bind DN used by this cube to access the BBP repository. */
    private static String _cubeBindDn = "";
    
    /**
     * There is one PAM user per cube.  This default is replaced by the cube
     * uuid followed by "_pam" once the PAM user DN is built for this cube.
     **/
    private static String _pamBindName = "pam_ldap";

    /** The dn of the user used for PAM LDAP authentication on this cube */
    private static String _pamBindDn = null;
    
    /** The password for the pam bind ID.  It is set when the PAM user is created. */
    private static Password _pamBindPwd = null;
    
    /** The cached serial number of this server */
    private static String _serialNumber = null;
    
    /** Set true after successful ensureRepositoryExists() */
    private static boolean _ensureRepositoryCompleted = false;
    
    /**
     * True if this server is configured - does not indicate that the LDAP server
     * has necessary data setup within to be valid for this cube but only
     * that the configuration information has been set up to apply for this system
     * when the system is started, initialized, and accessed.
     */
    private static boolean _isConfigured = false;
    
    /** The name of the file which is source of Domino configuration data */
    private static String _propertiesFileName = null;
    
    /**
     * Domino settings have been initialized from the Domino properties file.
     * It is set false on reset, and set true once the properties have been
     * saved or read.  See _propFileInitialized
     */
    private static AtomicBoolean _initialized= new AtomicBoolean(false);
    
    /**
     * _propFileInitialized is set true at configuration while the properties are
     * written so that a thread executing init() will not get in and retrieve
     * values from the file before the _initialized flag has been set.  When this
     * flag is false when a reader thread in init() enters the init() method, then
     * it can assume that the file does not exist yet (pristine Domino-based system)
     * or that it already exists and is completely written.
     */
    private static AtomicBoolean _propFileInitialized = new AtomicBoolean(false);
    
    /** Object used for synchronizing access to the cube password. */
    private static Object _cubePwdSynchronizer = new Object();
    
    /**
     * Flag indicating whether the cube's password in the Domino repository
     * must be changed the first time the password is retrieved.
     */
    private static boolean _needCubePwdChange = false;
    
    /**
     * New cube password that the Domino LDAP holds but the credentials vault
     * failed to save, or null.
     */
    private static Password _unsavedCubePwd = null;
    
    /** Relative index for cube password entry in BBP credential vault */
    private static final int CUBE_PWD_INDEX = 1;
    
    /** Relative index for PAM password entry in BBP credential vault */
    private static final int PAM_PWD_INDEX = 2;
    
    /** Indicates the password given to us is not Base64-encoded. */
    private static final boolean PASSWORD_NOT_ENCODED = false;
    
    /** The alphabet used for passwords */
    private static final String PWD_ALPHABET =
        "+_0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    
    /** The characters in the password alphabet */
    private static final char[] PWD_ALPHABET_CHARS = PWD_ALPHABET.toCharArray();
    
    /** Size of the password alphabet */
    private static final int PWD_ALPHABET_SIZE = PWD_ALPHABET_CHARS.length;
    
    /** Tracks if verifyServerIsDomino has been done successfully. */
    private static boolean _verifyHasBeenDone = false;

    /**
     * Sets up the information needed to connect to configure the Region
     * repository.
     * 
     * Domino requires specific information to talk to the region, and the
     * current implementation requires that the server is already running.
     * 
     * @param props
     *            a hashtable of user input properties
     */
    public static void setupConfiguration(Hashtable<String, String> props)
        throws BBPException {
        DirContext dc = null;
        String constantMethodName = "setupConfiguration";
        String encodedPwd = props.get("comIbmBbpConfig/adminPassword");
        Password pwd = new Password(encodedPwd, true);
        String orgName = props.get("comIbmBbpConfig/organizationName");

        _logger.trace("Configure repository properties for domain [" + orgName + "].", CLAS,
                constantMethodName);
        
        // Configure values to be saved in the repository property file
        _regionHost = NetExternals.getPrivateIpAddress().getHostAddress();
        _regionPort = "389";
        
        // For an organization name of "Example", the region root is "O=Example", the repository
        // base is "cn=BbpRepository,O=Example" and the admin DN is "CN=<admin id>,O=Example".
        String regionRoot = "O=" + orgName;
        setRegionRoot(regionRoot, "repositorysetup");
        
        // The cube bind DN depends on the region root value
        _cubeBindDn = DominoCubeRepository.getCubeEntryDn(CubeRepository.
                getCubeUUID());
        
        // Create a DirContext using the admin userid and password
        String adminUserId = OSUtils.getDefaultBBPAdminID();
        String adminUserDn = "CN=" + adminUserId + "," + regionRoot;
        
        // An admin bind failure (BBP45716) is held back, not thrown here. The anonymous check can
        // then report a non-Domino server first. Any other connection error ends configuration
        // immediately.
        BBPException be = null;
        try {
            // PASSWORD_NOT_ENCODED is false. Passed as the isPrimary argument, it means this
            // connection is not marked primary and gets no fallback host.
            dc = getNewDirCtxNoInit(_regionHost, adminUserDn, pwd,
                    PASSWORD_NOT_ENCODED);
        }
        catch (BBPException bbpe) {
            // We can handle case where the admindn is wrong, but any other
            // exception we must rethrow...
            if (bbpe.containsErrorId("BBP45716")) {
                be = bbpe;
            }
            else {
                throw bbpe;
            }
        }
        
        try {
            // Fall back to anonymous connect because the admin dn/password no
            // good.  We just want to determine if this is Domino and get an
            // error if it is not.
            if (dc == null) {
                // An anonymous bind only has to read the root DSE, which is all
                // verifyServerIsDomino needs.
                dc = getNewDirCtxNoInit(_regionHost, "" , new Password(""),
                        PASSWORD_NOT_ENCODED);
            }
            
            // Check that the host referenced is indeed a Domino system
            verifyServerIsDomino(dc, true);
            
            // If the login failed earlier, rethrow that exception now that
            // the server has been checked.
            if (be != null) {
                // The server is confirmed as Domino but the admin credentials failed, so the bind
                // error is reported. Nothing has been saved by this point.
                throw be;
            }
        }
        finally {
            if (dc != null) {
                LdapUtils.closeAndReturnNull(dc); dc = null;
            }
        }
        
        // Save the configuration only after a connection to the server
        // has been established.
        saveConfiguration();
    }
    
    /**
     * Saves the configuration settings in memory to the Domino props file. This
     * is done initially because it is required to be able to get the next uid
     * number.
     * 
     * @throws BBPException
     */
    private static void saveConfiguration() throws BBPException {
        String constantMethodName="saveConfiguration";
        Properties properties=null;

        // The file flag is set before writing. An init() that is waiting on this lock will then
        // skip reading a file that this method has just rewritten.
        synchronized (_propFileInitialized) {
            _propFileInitialized.set(true);
            properties = new Properties();
            // setupConfiguration assigns _regionHost directly and does not clear the default flag,
            // so its host is not persisted. On the next init the host defaults to the private IP
            // again. Only a host given through setRegionHost, or one read from the file, is
            // written back.
            if (!_regionHostIsDefault) {
                properties.setProperty(REGION_HOST_KEY, _regionHost);
            }
            properties.setProperty(REGION_PORT_KEY, _regionPort);
            properties.setProperty(REGION_ROOT_KEY, _regionRoot);
            properties.setProperty(CUBE_BIND_DN_KEY, _cubeBindDn);
            try {
                // A fresh Properties object replaces the whole file with these keys only. Any key
                // stored earlier through setDominoProperty, such as cubeUUID, is dropped.
                FileOutputStream fos = new FileOutputStream(getPropertiesFileName());
                properties.storeToXML(fos, null);
                fos.close();
            } catch (Throwable t) {
                
                String repoMsgId = "BBP45798";
                String message = "storeToXML() - " + t.toString();
                BBPMessage bbpMsg = new BBPMessage(repoMsgId, null, message);
                _logger.severe(bbpMsg, CLAS, constantMethodName);
                throw new BBPException(bbpMsg);
            }
            // set initialized to true so we don't reload the file when we call
            // safeinit in several BBP-interface methods of this class
            _initialized.set(true);
        }
    }
    
    /** Marks the configuration complete after successful user interaction */
    public static void markConfigurationComplete() {
        _isConfigured = true;
    }

    /**
     * Reset configuration properties back to default state to support
     * configuration of new system after reset to non-configured state.
     */
    public static void resetConfiguration() {
        _regionHost = null;
        _regionHostIsDefault = true;
        _regionPort = "389";
        _regionRoot = null;
        _repositoryBase = null;
        _cubeBindDn = "";
        _pamBindName = "pam_ldap";
        _pamBindDn = null;
        _pamBindPwd = null;
        _serialNumber = null;
        _propertiesFileName = null;
        _initialized.set(false);
        _propFileInitialized.set(false);
        _ensureRepositoryCompleted = false;
        _needCubePwdChange = false;
        _unsavedCubePwd = null;
        _isConfigured = false; // Must be LAST to reset

        // Attempt to delete the properties file when configuration is reset.
        try {
            // The name is recomputed here because the cached name was cleared above. A missing
            // file only makes delete return false.
            boolean deleted = (new File(getPropertiesFileName())).delete();
            if (deleted) {
                _logger.trace("Deleted Domino Properties file.", CLAS, "resetConfiguration");
            }
        } catch (Throwable t) {
            _logger.trace("Could not delete Domino Properties file - " + t.toString(), CLAS, "resetConfiguration");
        }
    }

    /**
     * Populate the Domino repository with entries to authenticate users from
     * the repository and SSO and define the conditions for user home
     * directories.
     * 
     * @param connector
     *            the repository connection
     * @param props
     *            the user input properties
     * @throws BBPException
     */
    public static void populateRepository(RepositoryConnection connector,
            Hashtable<String, String> props) throws BBPException {

        final String constantMethodName = "populateRepository";
        DirContext dircontext = connector.getDirContext();

        boolean isPrimary = true;
        String sval = null;
        String regionName = null;
        
        _logger.trace("Populating LDAP repository...", CLAS, constantMethodName);

        // This method is called on both the primary and secondary systems.
        // Missing values are logged and defaulted (isPrimary defaults to true).
        
        regionName = props.get("comIbmBbpConfig/regionName");
                    
        if ((regionName == null) || (regionName.length() == 0)) {
            _logger.warning("Region name not found in hashtable, defaulting to TestRegion");
            regionName="TestRegion";
        }
        
        sval = props.get("comIbmBbpConfig/isPrimarySystem");
        if (sval != null) {
            // Only "true", in any letter case, gives true. Any other value makes this a secondary
            // system.
            isPrimary = Boolean.parseBoolean(sval);
        }
        else {
            _logger.warning("isPrimarySystem not found in hashtable, defaulting to true");
            isPrimary = true;
        }
        if (isPrimary) {
            // The repository base is created before the region, template and PAM entries that use
            // the region root and repository base.
            ensureRepositoryExists(dircontext);
        }
                
        // Create the initial region and primary cube entries in the repository
        if (isPrimary) {
            DominoCubeRepository cubeRepository = new DominoCubeRepository(connector);
            
            Region rgn = new Region();
            rgn.setName(regionName);
            rgn.setPrimaryCubeUuid(CubeRepository.getCubeUUID()); // The *primary* cube UUID
            cubeRepository.createRegion(rgn);
        }
        
        // Set up the person template if this is the primary LDAP repository.
        if (isPrimary) {
            createPersonTemplate(dircontext);
        }
        
        // Cube registration and the PAM user run on secondary systems as well. Those systems
        // depend on the primary having already created the repository base, because the PAM user
        // entry is placed under it.
        registerThisCube(dircontext);
        
        // Create the LDAP user used by the cube for PAM LDAP authentication.
        createPamLdapUser(dircontext);
        
        _logger.trace("Done populating basic LDAP repository", CLAS, constantMethodName);
    }

    /**
     *  Add the BBP cube entry that will be used to represent this server.
     * 
     * @param dircontext dircontext
     * @throws BBPException on failure
     */
    private static void registerThisCube(DirContext dircontext) throws BBPException {
        // Add cube entry for this cube
        final String constantMethodName = "registerThisCube";
        String hostname = NetExternals.getHostname() + "."
                + NetExternals.getDomainName();
        String ipv4Address = 
                NetExternals.getPrivateIpAddress().getHostAddress();
        String cubeUuid = CubeRepository.getCubeUUID();
        String sn = DominoRepository.getSerialNumberForThisCube();
        
        try {
            DominoCubeRepository cubeRepository = new DominoCubeRepository(dircontext,
                    "repositorysetup");
            //Create the new cube object based on cubeUUID
            Cube cube = new Cube(cubeUuid);
            
            // Set serial number
            cube.setSerialNumber(sn);
            // Set Hostname
            cube.setHostname(hostname);
            // Set IP
            cube.setIPv4Address(ipv4Address);
            // Set bbp version info
            cube.setBBPVersion(OSUtils.getBbpVersion());
            //Set Setup state
            cube.setSetupState(com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.STARTED);
            //Set defaultBbpAdminId
            cube.setDefaultBBPAdminId(OSUtils.getDefaultBBPAdminID());
            //Set defaultOSAdmin ID
            cube.setDefaultOSAdminId(OSUtils.getDefaultOSAdminID());
            //Set OS Architecture
            cube.setOsArchitecture(OSUtils.getOSArchitecture());
            //Set OS Family
            cube.setOsFamily(OSUtils.getOSFamily());
            //Set OS Type
            cube.setOsType(OSUtils.getOSType());
            // Add cube to repository
            cubeRepository.createCube(cube);
            
            // Add this cube to the team of admins
            DominoPersonRepository.addDnToAdminTeam(dircontext, _cubeBindDn);
            
            // Generate a password for this cube's LDAP user
            Password cubePassword = generatePassword();
            
            // Set the password in the Domino LDAP
            cubeRepository.setCubePassword(_cubeBindDn, cubePassword); //throws on failure
            
            // Save the password in the BBP credentials vault
            saveCubePasswordInVault(cubePassword);
            
            // The password was just set in LDAP and stored in the vault, so any change pending
            // from startup is dropped.
            _needCubePwdChange = false;
            _unsavedCubePwd = null;
            
            _logger.trace("Cube registered in LDAP repository - successful.", CLAS, constantMethodName);
        }
        catch (BBPException e) {
            _logger.severe("Exception while registering cube: " + e.toString(),
                    CLAS, constantMethodName);
            throw e;
        }
        catch (Throwable t) {
            // Any failure other than a BBPException is wrapped as BBP45798 with the original as
            // its cause.
            final String msgid = "BBP45798";
            _logger.severe("Unhandled exception while registering cube.",
                    CLAS, constantMethodName, t);
            BBPMessage bbpmsg = new BBPMessage(msgid, null, t.toString());
            throw new BBPException(bbpmsg, t);
        }
    }
    
    /**
     * Complete the collection of settings for the administrator user account
     * which could not get added during administrator user profile creation.
     * 
     * @param repoConn the repository connection
     * @param adminPid the person ID of the region administrator
     * @throws BBPException
     */
    public static void completeRootAdministrator (
            RepositoryConnection repoConn, String adminPid)
        throws BBPException {
        
        final String constantMethodName = "completeRootAdministrator";
        Person person = null;
        _logger.trace("Add additional settings to administrator userId '" +
                adminPid + "'.", CLAS, constantMethodName);
        
        // Passing false for isNew lets completePerson add the person to the
        // administrators team.
        person = new Person(adminPid);
        DirContext dircontext = repoConn.getDirContext();
        DominoPersonRepository.completePerson(dircontext, person, false);
        _logger.trace("Successful.", CLAS, constantMethodName);

    }

    /**
     * Startup for Domino repository to do configuration initialization and
     * setting up configuration settings so that Domino-specific data is
     * in place so that other activities can take place.  Minimally this method
     * gets props files loaded into memory, among other things.
     */
    public static void startup() {
        RepositoryFactory.setLoaded();
        // setLoaded runs whether or not the repository is configured. An unconfigured system gets
        // no pending password change.
        if (!isRepositoryConfigured()) {
            return;
        }
        
        // Flag a need to change our cube password so that it is changed on
        // the first retrieval of the password.
        _needCubePwdChange = true;
    }
    
    /** Returns name of file where Domino properties are stored */
    private static String getPropertiesFileName() {
        if (_propertiesFileName == null) {
            if (OSUtils.isWindows()) {
                // On Windows, the name is relative to the current working directory. The name is
                // cached until resetConfiguration clears it.
                _propertiesFileName = "DominoRepository.properties";
            }
            else {
                _propertiesFileName = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR)
                    + "/com.ibm.bbp.framework.repository.DominoRepository.properties";
            }
        }
        return _propertiesFileName;
    }

    /** Retrieves serial number of this LDAP server */
    public static String getSerialNumberForThisCube() {
        final String constantMethodName = "getSerialNumberForThisCube";
        // A failed lookup leaves the cache null, so the next call tries again. Callers can receive
        // null.
        if (_serialNumber == null) {
            
            try {
                _serialNumber = NetExternals.getSerialNumberForDisplay();
            }
            catch (Throwable t) {
                final String msgId = "BBP45798";
                String exmsg = t.toString();
                _logger.severe(msgId, exmsg, CLAS, constantMethodName);
            }
        }
        return _serialNumber;
    }
    
    /** Returns string containing the UUID of the 1st cube in the region */
    public static String getGa1CubeUUID() {
        return getDominoProperty(CUBE_UUID_KEY);
    }
    
    /** Gets the property from the DominoRepository.properties xml file */
    public static String getDominoProperty(String key) {
        String constantMethodName = "getDominoProperty";
        FileInputStream fis = null;

        Properties props = new Properties();
        try {
            fis = new FileInputStream(getPropertiesFileName());
            props.loadFromXML(fis);
            fis.close();
        } catch (Throwable t) {

            // This exception is treated as non-error because this situation can
            // legitimately prevail when the Domino config has not yet been
            // entered.
            _logger.trace("Could not load DominoProperties. " + t.toString(), CLAS, constantMethodName);
        }

        // The file is read on every call without the properties lock. A missing or unreadable file
        // yields null for any key.
        return props.getProperty(key);
    }

    /**
     * Sets a property to be written into the DominoRepository.properties file.
     * If the value is null, the property is removed.
     */
    public static void setDominoProperty(String key, String value) {
        String constantMethodName = "setDominoProperty";
        FileInputStream fis = null;
        
        // _propFileInitialized is used as the synchronizer for the properties file.
        synchronized (_propFileInitialized) {

            Properties props = new Properties();
            try {
                fis = new FileInputStream(getPropertiesFileName());
                props.loadFromXML(fis);
                fis.close();
            } catch (Throwable t) {

                // This exception is treated as non-error because this situation can
                // legitimately prevail when the Domino config has not yet been
                // entered.
                _logger.trace("Could not load DominoProperties. " + t.toString(), CLAS, constantMethodName);
            }
            
            // The read, change and write happen under one lock, so concurrent setters do not lose
            // each other's keys. A failed write is only logged.
            if (value != null) {
                props.setProperty(key, value);
            }
            else {
                props.remove(key);
            }
        
            try {
                FileOutputStream fos = new FileOutputStream(getPropertiesFileName());
                props.storeToXML(fos, null);
                fos.close();
            } catch (Throwable t) {
                
                String repoMsgId = "BBP45798";
                String message = "storeToXML() - " + t.toString();
                _logger.severe(repoMsgId, message, CLAS, constantMethodName);
            }
        }
    }

    /**
     * Method to be called by infrastructure using this repository interface to
     * determine if it needs to provide configuration parameters before this
     * provider can be invoked to perform repositories operations on the system
     * being controlled by the infrastructure.
     * 
     * @return true if this provider has been configured with repository
     *         configuration parameters
     */
    public static boolean isRepositoryConfigured() {
        // Once true, the flag is not re-checked until resetConfiguration. A failed init leaves it
        // false without throwing.
        if (!_isConfigured) {
            safeinit();
        }
        return _isConfigured;
    }
    
    /**
     * Determines if the DirContext was marked as a connection to the primary
     * LDAP server of the region.
     * 
     * @return true if the DirContext is marked as primary
     */
    public static boolean isPrimaryDirContext(DirContext dc) {
        boolean isPrimary = false;
        if (dc != null) {
            try {
                // Contexts not created through getNewDirCtxNoInit have no such entry and count as
                // non-primary.
                Boolean bIsPrimary = (Boolean) dc.getEnvironment().get(DIRCONTEXT_ENV_IS_PRIMARY_KEY);
                if (bIsPrimary != null) {
                    isPrimary = bIsPrimary.booleanValue();
                }
            } catch (NamingException e) {
                _logger.severe("Exception getting isPrimary from DirContext",
                        CLAS, "isPrimaryDirContext", e);
            }
        }

        return isPrimary;
    }

    /**
     * Creates the person template used to seed new user accounts.
     */
    private static void createPersonTemplate(DirContext dc) throws BBPException {
        String constantMethodName="createPersonTemplate";
        _logger.trace("Entering " + constantMethodName, CLAS, constantMethodName);
        
        // Get region root to make sure it is initialized
        init();
        String personTemplateDn = _personTemplateRdn + "," + getRegionRoot();
        Attributes attrs = null;
        Attribute attr = null;
        
        // Set up mandatory attributes for adding a user
        attrs = new BasicAttributes();
        attr = new BasicAttribute("objectclass");
        attr.add("top");
        attr.add("person");
        attr.add("organizationalPerson");
        attr.add("inetOrgPerson");
        attrs.put(attr);
        attrs.put("cn", DominoRepository._personTemplateName);
        attrs.put("sn", DominoRepository._personTemplateName);
        // The person template keeps the uid counter in its uid attribute, not in uidNumber.
        attrs.put("uid", INITIAL_UID_NUMBER);
        DirContext newSubdc = null;
        try {
            // The region root must already be loaded by init(). Otherwise the DN would be built
            // from a null root.
            newSubdc = dc.createSubcontext(personTemplateDn, attrs);
            LdapUtils.closeAndReturnNull(newSubdc);
            _logger.trace("Successful - " + personTemplateDn,
                    CLAS, constantMethodName);
        } catch (NameAlreadyBoundException nabe) {
            // The person template already exists; it must not be overwritten
            // because it holds the last uid number issued.
            final String msgId = "BBP45799";
            _logger.warning(msgId,
                    "PersonTemplate already exists.  Leaving existing template in place.",
                    CLAS, "createPersonTemplate");
        } catch (NamingException e) {
            final String thCreateFailMsg = "BBP45705";
            String exmsg = e.toString();
            _logger.severe(thCreateFailMsg, exmsg, CLAS, "createPersonTemplate");
            BBPMessage bbpmsg = new BBPMessage(thCreateFailMsg, null, exmsg);
            throw new BBPException(bbpmsg);
        }
    }
    
    /** Generates a random password using the password alphabet */
    private static Password generatePassword() {
        
        Password cubePassword = null;
        
        // Password length for cube password is 32 chars
        final int _cubePasswordLength = 32;
        char[] pwd = new char[_cubePasswordLength];
        byte[] rndBytes = new byte[pwd.length];
        int index = 0;
        SecureRandom srand = new SecureRandom();
        srand.nextBytes(rndBytes);
        for (int j=0 ; j < pwd.length; j++) {
            // Get an index into the pwd alphabet chars
            index = Math.abs(rndBytes[j] % PWD_ALPHABET_SIZE);
            pwd[j] = PWD_ALPHABET_CHARS[index];
        }
        cubePassword = new Password(new String(pwd), false);
        return cubePassword;
    }
    
    /**
     * Creates the LDAP user entry for this cube to use for authenticating
     * to the LDAP via PAM LDAP authentication.
     * <p>
     * The entry is named after the cube UUID followed by "_pam" and is placed
     * under the repository base.  It has the objectclasses top, person and
     * ibm-bbpOwnedEntry, and carries the cube UUID of this cube.
     * <p>
     * Once created, the PAM DN is available via getPamUserDn, and for a
     * different cube via getPamUserDnForCube.
     * 
     * @param dc primary-focused DirContext to add user to
     * @throws BBPException on non-configuration-related operation failure
     */
    public static void createPamLdapUser(DirContext dc)
        throws BBPException {
        String constantMethodName="createPamLdapUser";
        _logger.trace("Entering " + constantMethodName, CLAS, constantMethodName);
        
        // Make sure the PAM bind name and DN are initialized
        String pamLdapUserDn = getPamUserDn();
        Attributes attrs = null;
        Attribute attr = null;
        
        // Set up mandatory attributes for adding a user
        attrs = new BasicAttributes();
        attr = new BasicAttribute("objectclass");
        attr.add("top");
        attr.add("person");
        attr.add("ibm-bbpOwnedEntry");
        attrs.put(attr);
        // getPamUserDn above has already replaced the default "pam_ldap" with "<cube uuid>_pam".
        // Calling it after this line would leave cn and sn as "pam_ldap".
        attrs.put("cn", _pamBindName);
        attrs.put("sn", _pamBindName);
        attrs.put(BbpOwnedEntry.makeCubeUuidAttr(CubeRepository.getCubeUUID()));
        
        // Generate a password for this cube's LDAP user
        Password cubePassword = generatePassword();
        attrs.put("userpassword", cubePassword.getPassword());
        
        DirContext newSubdc = null;
        try {
            newSubdc = dc.createSubcontext(pamLdapUserDn, attrs);
            LdapUtils.closeAndReturnNull(newSubdc);
            _logger.trace("Successful - " + pamLdapUserDn,
                    CLAS, constantMethodName);
            
            // Set the password for the pam bind user in memory so the value
            // is available when requested without requiring a credential vault
            // retrieval.
            _pamBindPwd = cubePassword;
            // The in-memory and vault copies are set only after the entry exists in LDAP.
            savePamPasswordInVault(_pamBindPwd);
        } catch (NamingException e) {
            final String thCreateFailMsg = "BBP45705";
            String exmsg = e.toString();
            _logger.severe(thCreateFailMsg, exmsg, CLAS, constantMethodName);
            BBPMessage bbpmsg = new BBPMessage(thCreateFailMsg, null, exmsg);
            throw new BBPException(bbpmsg);
        }
    }
    
    /** Returns DN of cube entry for this cube */
    public static String getCubeDn() {
        // Make sure the cube dn is filled in from the repository properties file
        // before we return the value or we will return the hardcoded default...
        safeinit();
        // Before configuration, or when the file has no bind DN, this is the empty string.
        return _cubeBindDn;
    }

    /** Returns DN of PAM LDAP user for this cube */
    public static String getPamUserDn() {
        // The name and DN are cached after the first successful build. A null DN from
        // getPamUserDnForCube is rebuilt on the next call.
        if (_pamBindDn == null) {
            // Construct the name, if we even get called..
            String uuid = CubeRepository.getCubeUUID();
            _pamBindName = getPamBindNameForCube(uuid);
            _pamBindDn = getPamUserDnForCube(uuid);
        }
        return _pamBindDn;
    }
    
    /** Returns the PAM LDAP user CN (relative DN) for the given cube UUID */
    private static String getPamBindNameForCube (String cubeUuid) {
        return cubeUuid + "_pam";
    }
    
    /** Returns DN of PAM LDAP user for the given cube UUID */
    public static String getPamUserDnForCube(String cubeUuid) {
        final String constantMethodName = "getPamUserDnForCube";
        String pamDn = null;
        try {
            // For cube UUID "u1" and region root "O=Example", this gives
            // "cn=u1_pam,cn=BbpRepository,O=Example". On failure, null is returned after logging.
            pamDn = "cn=" + getPamBindNameForCube(cubeUuid) + "," + getRepositoryBase();
        }
        catch (Throwable t) {
            final String msgId = "BBP45798";
            String exmsg = t.toString();
            _logger.severe(msgId, exmsg, CLAS, constantMethodName, t);
        }
        return pamDn;
    }
    
    /** Returns password of PAM LDAP user for this cube */
    public static Password getPamUserPassword() {
        // This is set only by createPamLdapUser in this process and is null after a restart or
        // reset. getPamPasswordFromVault reads the stored copy.
        return _pamBindPwd;
    }

    /** Returns a DirContext for this cube to access the LDAP repository */
    /*package*/ static DirContext getNewCubeCtx() throws BBPException {
        return getNewCubeCtx(false);
    }
    
    /** Returns a DirContext for this cube to access the LDAP repository */
    /*package*/ static DirContext getNewCubeCtx(boolean isPrimary) throws BBPException {
        return getNewCubeCtx(null, isPrimary);
    }
    
    /** Returns a Remote DirContext for this cube to access the LDAP repository */
    /*package*/ static DirContext getNewCubeCtx(String remoteHost) throws BBPException {
        return getNewCubeCtx(remoteHost, false);
    }
    
    /** Returns a DirContext for this cube to access the LDAP repository */
    private static DirContext getNewCubeCtx(String remoteHost, boolean isPrimary) throws BBPException {
        
        String constantMethodName = "getNewCubeCtx";
        
        init();
        // Do not make this work for blank cube password once setup is
        // complete. This effectively prevents anonymous connection.
        Password cubePwd = getCubePassword();
        // Before setup reaches state 100, a connection is attempted even with a blank password or
        // empty bind DN. Once setup is at 100, both must be present or BBP45799 is thrown below.
        if (((cubePwd != null) && !cubePwd.isBlank() && !LdapUtils.isEmpty(_cubeBindDn))
                || (NetExternals.getSetupState() != 100)) {
            DirContext dc = null;
            try {
                // Connect using the cube bind principal and pwd
                dc = getNewDirCtxNoInit(remoteHost, _cubeBindDn, getCubePassword(),
                        isPrimary);
                return dc;
            }
            catch (BBPException bbpe) {
                if (!bbpe.containsErrorId("BBP45716")) {
                    throw bbpe;
                }
                // A failed cube bind is turned into a more specific error. A non-Domino server
                // raises BBP45727 from verifyServerIsDomino. Otherwise BBP45729 is thrown,
                // including when the root DSE search itself fails. This path never returns a
                // context.
                try {
                    // Connect with anonymous (blank) credentials to see if the server is Domino
                    dc = getNewDirCtxNoInit(remoteHost, "", new Password(""), isPrimary);
                    verifyServerIsDomino(dc, true);
                    BBPMessage bbpmsg = new BBPMessage("BBP45729", null);
                    throw new BBPException(bbpmsg);
                }
                finally {
                    if (dc != null) {
                        LdapUtils.closeAndReturnNull(dc); dc = null;
                    }
                }
            }
        }
        final String constMsgId = "BBP45799";
        String constSeverityMsg = "System connection using anonymous connection after setup complete.";
        if ((cubePwd == null) || cubePwd.isBlank()) {
            constSeverityMsg += " _cubeBindDn=" + _cubeBindDn;
        }
        if (LdapUtils.isEmpty(_cubeBindDn)) {
            constSeverityMsg += " pwd=" + cubePwd;
        }
        BBPMessage bbpmsg = new BBPMessage(constMsgId, null, constSeverityMsg);
        _logger.severe(bbpmsg, CLAS, constantMethodName);
        throw new BBPException(bbpmsg);
    }
    
    /**
     * Returns a DirContext for connecting to the LDAP repository using the
     * specified credentials. Normally, this method is not used except where an
     * appropriate credential is needed such as the administrator's ID, password.
     */
    /*package*/ static DirContext getNewDirCtx(String bindDn, Password bindPwd) throws BBPException {
        init();
        return getNewDirCtxNoInit(null, bindDn, bindPwd, PASSWORD_NOT_ENCODED);
    }
    
    /**
     * Returns a DirContext for connecting to the LDAP repository using the
     * specified credentials. It also indicates, if primary is true, that the
     * DirContext represents a connection to the primary LDAP for the region.
     * Normally, this method is not used except where an appropriate credential
     * is needed such as the administrator's ID, password.
     */
    /*package*/ static DirContext getNewDirCtx(String bindDn, Password bindPwd, boolean isPrimary) throws BBPException {
        init();
        return getNewDirCtxNoInit(null, bindDn, bindPwd, isPrimary);
    }
    
    /**
     * Returns a DirContext for connecting to the LDAP repository using the
     * specified credentials. Normally, this method is not used except where an
     * appropriate credential is needed such as the administrator's ID, password.
     */
    /*package*/ static DirContext getNewDirCtx(String remoteHost, String bindDn, Password bindPwd) throws BBPException {
        init();
        return getNewDirCtxNoInit(remoteHost, bindDn, bindPwd, PASSWORD_NOT_ENCODED);
    }
    
    /**
     * Returns a DirContext for connecting to the LDAP repository using the
     * specified credentials. If isPrimary is true and no host is given, the
     * primary LDAP of the region is used, falling back to the local LDAP
     * server on communication failure.
     */
    private static DirContext getNewDirCtxNoInit(String remoteHost, String bindDn, Password bindPwd,
            boolean isPrimary)
        throws BBPException {
        
        final String constantMethodName = "getNewDirCtxNoInit";
        Properties props = new Properties();
        boolean useFallbackHost = false;
        
        if (isPrimary && (remoteHost == null)) {
            // If remote host is null we try to get the primary IP using the RegionInfo call
            remoteHost = RegionInfo.getPrimaryIP();
            // The local LDAP is a fallback only when the primary is some other host. A primary
            // that is this host, or an unknown primary, gets no second try.
            if ((remoteHost != null) && (!remoteHost.equals(_regionHost))) {
                useFallbackHost = true;
            }
            else {
                useFallbackHost = false;
            }
        }
        
        // If primary not given or primary is local system, then use local
        if (remoteHost == null) {
            remoteHost = DominoRepository._regionHost;
        }
        
        final String initialContextFactoryKey = Context.INITIAL_CONTEXT_FACTORY;
        final String initialContextFactoryValue = "com.sun.jndi.ldap.LdapCtxFactory";
        final String providerUrlKey = Context.PROVIDER_URL;
        String providerUrlValue="ldap://" + remoteHost + ":" + DominoRepository._regionPort;
        final String principalKey = Context.SECURITY_PRINCIPAL;
        final String credentialsKey = Context.SECURITY_CREDENTIALS;
        String priPassword = null;
        // With no Password object, the credentials entry is null. This is distinct from the
        // empty-string password used for anonymous binds.
        if (bindPwd != null) {
            priPassword = bindPwd.getPassword();
        }

        props.put(initialContextFactoryKey, initialContextFactoryValue);
        props.put(providerUrlKey, providerUrlValue);
        props.put(principalKey, bindDn);
        props.put(credentialsKey, priPassword);

        _logger.trace("Connect to url=" + providerUrlValue + " using dn=" + bindDn, CLAS, constantMethodName);
        DirContext dc = null;
        try {
            dc = new InitialDirContext(props);
            _logger.trace("Connected successfully.", CLAS, constantMethodName);
            
            if (isPrimary) {
                // This environment entry is the only source isPrimaryDirContext reads. Contexts
                // created with isPrimary false, including the local fallback, report false.
                dc.addToEnvironment(DIRCONTEXT_ENV_IS_PRIMARY_KEY, Boolean.TRUE);
            }
        } catch (NamingException e) {
            if (e instanceof CommunicationException) {
                // Error handling for server not available
                String exmsg = e.toString();
                _logger.warning(exmsg, CLAS, constantMethodName);
                if (useFallbackHost) {
                    // Try a second time using local LDAP, if failover context
                    _logger.trace("Failed to connect to primary LDAP, retrying local LDAP server.", CLAS, constantMethodName);
                    // The retry passes false for isPrimary, so the recursion stops after one
                    // retry. The local context it returns is not marked as primary.
                    dc = getNewDirCtxNoInit(DominoRepository._regionHost, bindDn, bindPwd, PASSWORD_NOT_ENCODED);
                }
                else {
                    BBPMessage bbpmsg = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger,
                            CLAS, constantMethodName, e);
                    throw new BBPException(bbpmsg);
                }
            }
            else if (e instanceof AuthenticationException) {
                // Error handling for bind failure
                String exmsg = e.toString();
                _logger.warning(exmsg, CLAS, constantMethodName);
                _logger.warning("BBP45716", CLAS, constantMethodName);
                BBPMessage bbpmsg = new BBPMessage("BBP45716", null);
                throw new BBPException(bbpmsg);
            }
            else {
                final String repoLdapGenericErrId = "BBP45705";
                String exmsg = e.toString();
                _logger.severe(repoLdapGenericErrId, exmsg, CLAS, constantMethodName, e);
                BBPMessage bbpmsg = new BBPMessage(repoLdapGenericErrId, null, exmsg);
                throw new BBPException(bbpmsg);
            }
        }
        return dc;
    }

    /**
     * Gets and increments the uid number to be assigned to a user
     * when creating new profiles in Domino.
     * 
     * @param dc
     *            DirContext to use for the operation
     * @return the next uid number
     * @throws BBPException
     */
    /*package*/ static String getNextUidNumber(DirContext dc)
        throws BBPException {
        
        final String constantMethodName = "getNextUidNumber";

        boolean success = false;
        int retries = 0;
        
        // Encapsulate this in retry handling in case of failure e.g. another
        // cube trying to increment the uid number at the same time
        while (retries < 3 && !success) {
            // Removing the old value in the same modify makes the update fail
            // if another process already changed the uid number attr.
            try {
                // We will work with only this one attribute
                String[] attrNames = {"uid"};
                String personTemplateDn = _personTemplateRdn + "," + getRegionRoot();                
                // The last uid number issued is kept on the personTemplate entry
                Attributes attrs = dc.getAttributes(personTemplateDn, attrNames);
                String currentUid = (String) attrs.get("uid").get();
                // The person template's uid attribute holds the last number issued, and the next
                // number is one higher. For example, a stored "10005" gives "10006", and "10006"
                // is written back. The template is seeded with "10001", so the first call returns
                // "10002". A non-numeric stored value makes parseInt throw, and that counts as a
                // failed attempt.
                String nextUidNum = String.valueOf(Integer.parseInt(currentUid) + 1);

                Attribute updateTemplate = null;
                // Update the personTemplate to hold the last uidnumber issued               
                ModificationItem[] mods = new ModificationItem[2];
                updateTemplate = new BasicAttribute("uid", currentUid);
                mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, updateTemplate);
                updateTemplate = new BasicAttribute("uid", nextUidNum);
                mods[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, updateTemplate);
                // The remove and the add go in one modify request. If another cube has already
                // replaced the old value, the remove of that value fails, the whole request fails
                // with it, and the loop reads the value again. The template is not changed in that
                // case.
                dc.modifyAttributes(personTemplateDn, mods);
                success = true; // Modify completed OK
                _logger.trace("Returning new uid number " + nextUidNum, CLAS, constantMethodName);
                return nextUidNum;
            } catch (Throwable t) {
                // Unable to increment uid number, possibly because it was
                // changed by another agent.
                final String singleUseRepErrMsgId = "BBP45798";
                String exmsg = t.toString();
                _logger.severe(singleUseRepErrMsgId, exmsg, CLAS, constantMethodName, t);
                retries++;
                // We do not throw from here; after repeated failures an
                // exception is thrown below.
            }
        }
        
        _logger.trace("No uidNumber issued after " + retries +
                " failures.", CLAS, constantMethodName);
        // This is reached only after three failed attempts. No uid number is issued and the
        // template is not touched; callers get an exception.
        BBPMessage uidbbpmsg = new BBPMessage("BBP45798", null,
                "Unable to obtain next uid number after " + retries + " attempts.");
        throw new BBPException(uidbbpmsg);
    }
    
    /** Return private IP of root LDAP server */
    /*package*/ static String getRegionHost() {
        safeinit();
        // An unconfigured system reports no region host until setup state reaches 80. After that,
        // the private IP is stored and kept.
        if ((_regionHost == null) && (NetExternals.getSetupState() >= 80)) {
            // Setup has advanced far enough that the private IP can be used
            _regionHost = NetExternals.getPrivateIpAddress().getHostAddress();
        }
        return _regionHost;
    }

    /** Sets LDAP host for root repository */
    /*package*/ static void setRegionHost(String regionHost) {
        _regionHost = regionHost;
        _regionHostIsDefault = false;
    }

    /** Return LDAP port for root LDAP server */
    /*package*/ static int getRegionPort() {
        safeinit();
        try {
            return Integer.parseInt(DominoRepository._regionPort);
        } catch (Throwable t) {
            // A port that is missing or not numeric falls back to the standard LDAP port.
            return 389;
        }
    }
    
    /** Returns the SSL port for the Domino repository */
    /*package*/ static int getRegionSslPort() {
        // The SSL port is fixed at 636 and is not read from the properties file.
        final int dominoLdapSslPort = 636;
        return dominoLdapSslPort;
    }

    /** Sets LDAP port for the root repository */
    /*package*/ static void setRegionPort(int regionPort) {
        DominoRepository._regionPort = String.valueOf(regionPort);
    }
    
    /** Return region root */
    public static String getRegionRoot() {
        safeinit();
        return _regionRoot;
    }

    /** Sets LDAP region root on successful configuration or from local repository */
    /*package*/ static void setRegionRoot(String regionRoot, String source) {
        _regionRoot = regionRoot;
        
        _logger.trace("Set regionRoot to " + _regionRoot + ", source = " + source, CLAS, "setRegionRoot");
        // At this point, set up the repositoryBase as well
        _repositoryBase = "cn=" + DominoRepository.REPOSITORY_CN + "," + _regionRoot;
        _logger.trace("Set repositoryBase to " + _repositoryBase, CLAS, "setRegionRoot");
    }

    /** Return region path for this cube: only initialized after configuration */
    public static String getRepositoryBase() throws BBPException {
        init();
        return DominoRepository._repositoryBase;
    }
    
    /**
     * Creates the repository base container entry if it does not exist yet.
     * @throws BBPException on failure to create the entry
     */
    public static void ensureRepositoryExists(DirContext dc)
        throws BBPException {
        
        if (_ensureRepositoryCompleted) {
            return;
        }
        final String sourceMethodName = "ensureRepositoryExists";
        _logger.trace("Entering " + sourceMethodName, CLAS, sourceMethodName);
        final String userObjectClass = "top";

        DirContext newdc = null;
        Attributes parentAttrs = null;
        Attribute attr = null;
        parentAttrs = new BasicAttributes();
        attr = new BasicAttribute("objectclass");
        attr.add(userObjectClass);

        // A container entry in Domino must have a special objectclass value...
        final String domCont = "dominoContainer";
        attr.add(domCont);
        parentAttrs.put(attr);
        parentAttrs.put("cn", DominoRepository.REPOSITORY_CN);
        
        // Attempt to create the repository entry.  If it already exists, we
        // can just go on to the next step...
        try {
            // _repositoryBase is used without calling init(), so setRegionRoot must already have
            // run, either from setupConfiguration or from init().
            newdc = dc.createSubcontext(DominoRepository._repositoryBase, parentAttrs);
            _logger.trace(DominoRepository._repositoryBase + " created.", CLAS, sourceMethodName);
            LdapUtils.closeAndReturnNull(newdc); newdc = null;
        } catch (NameAlreadyBoundException nabe) {
            _logger.trace("Repository base already exists - okay.", CLAS, sourceMethodName);
        } catch (NamingException e) {
            final String thCreateFailMsg = "BBP45705";
            String exmsg = "createSubcontext(" + DominoRepository._repositoryBase + ") - " +
                e.toString();
            _logger.severe(thCreateFailMsg, exmsg, CLAS, sourceMethodName);
            BBPMessage bbpmsg = new BBPMessage(thCreateFailMsg, null, exmsg);
            throw new BBPException(bbpmsg);
        }
        
        // The flag is set only on creation or when the entry already exists. A failure leaves it
        // false so the next call tries again.
        _ensureRepositoryCompleted = true;
    }
    
    /**
     * Checks the root DSE of the LDAP server to determine whether it is an
     * IBM Domino server.
     * 
     * @return true if the server is Domino, false otherwise
     * @throws BBPException if the server is not Domino and throwOnFailure is true
     */
    public static boolean verifyServerIsDomino (DirContext dc, boolean throwOnFailure) throws BBPException {
        
        // Once verification has succeeded it is not repeated.
        if (_verifyHasBeenDone) { return true; }
        
        // A successful check is cached for the life of the class, and resetConfiguration does not
        // clear it. Later calls return true for any context without searching.
        final String constantMethodName = "verifyServerIsDomino";
        
        SearchControls sc = null;
        final String searchFilter = "(objectclass=*)";
        final String[] attrsToReturn = {"objectclass", "vendorname"};

        // Search the root DSE only (object scope), returning names and values
        sc = new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, attrsToReturn, false, false);
        String vendorName = null;
        boolean isDomino = false;
        NamingEnumeration ne = null;
        try {
            ne = dc.search("", searchFilter, sc);
        }
        catch (NamingException e) {
            String exmsg = "verifyServerIsDomino - root DSE search - " + e.toString();
            BBPMessage bbpmsg = new BBPMessage("BBP45705", null, exmsg);
            _logger.warning(bbpmsg, CLAS, constantMethodName);
            // A failed root DSE search returns false even when throwOnFailure is true. Callers
            // that need an exception must check the result.
            return false;
        }
            
        try {
            if (ne.hasMore()) {
                // OpenLDAP does not have a vendorname attr, so it is detected
                // through its root DSE objectclass instead.
                SearchResult sr = (SearchResult) ne.next();  
                Attributes attribs = sr.getAttributes();
                Attribute vNameAttr = attribs.get("vendorname");
                if (vNameAttr != null) {
                    vendorName = (String) vNameAttr.get();
                }
                
                // Check if vendor was not found but is still OpenLDAP style...
                if (vendorName == null) {
                    // The objectclass attribute is consulted only when no vendorname attribute was
                    // returned.
                    vNameAttr = attribs.get("objectclass");
                }
                if ((vNameAttr != null) && vNameAttr.contains("OpenLDAProotDSE")) {
                    vendorName = "OpenLDAP";
                }
                
                if (vendorName == null) {
                    vendorName = "UNKNOWN";
                }
                
                // Only this exact vendor string counts as Domino. "OpenLDAP", "UNKNOWN" and an
                // empty root DSE result all fail the check.
                if ("IBM Lotus Software".equals(vendorName)) {
                    isDomino = true;
                }
                else {
                    isDomino = false;
                }
            }
        } catch (Throwable t) {
            final String singleUseRepErrMsgId = "BBP45798";
            String exmsg = "verifyServerIsDomino() - parsing attributes - " + t.toString();
            BBPMessage exbbpmsg = new BBPMessage(singleUseRepErrMsgId, null, exmsg);
            _logger.warning(exbbpmsg, CLAS, constantMethodName);
            // An attribute parsing failure also returns false regardless of throwOnFailure.
            return false;
        }
        finally {
            if (ne != null) {
                LdapUtils.closeAndReturnNull(ne);
            }
        }
            
        // An empty search result also arrives here, with vendorName still null in the message.
        if (!isDomino) {
            // Report the host, port and vendor we actually reached
            final String repoMsgId = "BBP45727";
            String[] subst = {_regionHost, _regionPort, vendorName};
            BBPMessage bbpmsg = new BBPMessage(repoMsgId, null, subst);
            _logger.warning(bbpmsg, CLAS, constantMethodName);
            if (throwOnFailure) {
                // throwOnFailure only affects a completed check that found a non-Domino vendor.
                throw new BBPException(bbpmsg);
            }
        }
        else {
            _verifyHasBeenDone = true;
        }
        
        return isDomino;
    }
    
    /** Initializes this class to retrieve info from the Domino props file */
    private static void safeinit() {
        try {
            init();
        }
        catch (Throwable t) {
            // We intentionally eat the exception here; defaults stay in place.
        }
    }

    /**
     * Initializes settings in this class from the Domino properties file.
     */
    private static void init() throws BBPException {
        final String constantMethodName = "init";

        // Return if already initialized
        if (_initialized.get())
        { return; }
        
        
        // This is the same lock that saveConfiguration and setDominoProperty hold, so init never
        // reads the file while it is being written. The flag is set before the read, which means
        // the file is tried at most once between resets. If that one read finds no file, later
        // init() calls do nothing and keep the defaults until resetConfiguration clears both flags
        // or saveConfiguration marks the class initialized.
        synchronized (_propFileInitialized) {
            /*
             *  _propFileInitialized will only go back to false upon calls to
             *  resetConfiguration(), and _initialized will have been set false
             *  before _propFileInitialized was set from true to false.
             */
            
            if (! (_propFileInitialized.get())) {
                // _propFileInitialized is the initialization flag for reading
                // from DominoRepository.properties
                _propFileInitialized.set(true);

                Properties getproperties = new Properties();
                try {
                    getproperties.loadFromXML(new FileInputStream(getPropertiesFileName()));

                    _logger.trace("Getting saved settings from DominoRepository.properties file.", CLAS, constantMethodName);

                    // Default the region host to the private IP unless the
                    // properties file provides one.
                    _regionHost = NetExternals.getPrivateIpAddress().getHostAddress();
                    String tempHost = getproperties.getProperty(REGION_HOST_KEY);
                    if (tempHost != null) {
                        _regionHost = tempHost;
                        _regionHostIsDefault = false;
                    }
                    _regionPort = getproperties.getProperty(REGION_PORT_KEY,
                            DominoRepository._regionPort);
                    
                    // Only set the region root if it has not been set yet
                    if (LdapUtils.isEmpty(_regionRoot))
                    {
                        setRegionRoot(getproperties.getProperty(REGION_ROOT_KEY,
                                DominoRepository._regionRoot), "propertyFile");
                    }
                    // If the file has no cubeBindDn key, the current in-memory value is kept. Once
                    // reset, that value is the empty string.
                    _cubeBindDn = getproperties.getProperty(CUBE_BIND_DN_KEY, _cubeBindDn);
                    
                    _logger.trace("Retrieved _cubeBindDn=" + _cubeBindDn, CLAS, constantMethodName);

                    // Succeeded in reading the file!
                    _isConfigured = true;
                    _initialized.set(true);
                    
                    return;
                } catch (Throwable t) {
                    
                    // If FNF, log that we are using coded defaults...
                    if (t instanceof IOException) {
                        // A missing file is not the only cause of an IOException here. loadFromXML
                        // reports a malformed file as InvalidPropertiesFormatException, which is
                        // an IOException, so a broken file also falls back to the unconfigured
                        // defaults without a severe log.
                        _logger.trace("Using default (unconfigured) repository settings.", CLAS, constantMethodName);
                        return;
                    }
                    final String singleUseRepErrMsgId = "BBP45798";
                    String exmsg = "Error reading DominoRepository.properties - " + t.toString();
                    _logger.severe(singleUseRepErrMsgId, exmsg, CLAS, constantMethodName, t);
                } 
            }
        }
    }
    
    /**
     * Retrieves the password for the Domino LDAP that will be used for binding
     * from this cube.  An empty password is returned when no cube bind DN is
     * configured.
     * <p>
     * If a password change is pending, a new password is generated, set in
     * the Domino LDAP and saved in the credentials vault.
     * @throws BBPException 
     */
    private static Password getCubePassword() throws BBPException {
        final String constantMethodName = "getCubePassword";
        
        // Return empty string password if we are using anonymous connect
        Password cubePassword = null;        
        if (LdapUtils.isEmpty(_cubeBindDn)) {
            // Without a cube bind DN, the connection is anonymous and the vault is not consulted.
            return new Password();
        }
        
        // The lock makes the vault read and the pending password change happen once. Without it,
        // two threads could each generate a different password.
        synchronized (_cubePwdSynchronizer) {
            // The Domino LDAP holds a password that the vault failed to save: it is used, and
            // saved again until the vault takes it.
            if (_unsavedCubePwd != null) {
                cubePassword = _unsavedCubePwd;
                try {
                    saveCubePasswordInVault(cubePassword);
                    _unsavedCubePwd = null;
                }
                catch (BBPException be) {
                    // Logged by saveCubePasswordInVault.
                }
                return cubePassword;
            }
            BBPException firstbe = null;
            try {
                cubePassword = getCubePasswordFromVault();
            }
            catch (BBPException be) {
                // If we don't have to change the password, then we can just throw
                // immediately and handle the exception up the calltree...
                if (_needCubePwdChange == false) {
                    // With no change pending, a vault failure goes straight to the caller.
                    throw be;
                }
                // Keep the first exception; it is rethrown if the password
                // change fails as well.
                firstbe = be; 
            }
            if (_needCubePwdChange) {
                // The flag is cleared before the attempt, so a failed change is not retried on
                // later retrievals.
                _needCubePwdChange = false;
                try {
                    cubePassword = generateAndSaveCubePassword();
                }
                catch (Throwable t) {
                    // If this failed and we had an earlier failure, then
                    // we need to rethrow that one.
                    _logger.severe("Caught exception changing system connection password:" + t.toString(),
                            null, CLAS, constantMethodName);
                    // If the vault read succeeded but the change failed, the old vault password is
                    // returned and the failure is only logged. If both failed, the vault error is
                    // thrown.
                    if (firstbe != null) {
                        throw firstbe;
                    }
                }
            }
        }
        
        return cubePassword;
    }
    
    /**
     * Retrieves the password for the Domino LDAP that will be used for binding
     * from this cube.  
     * @throws BBPException if there is error retrieving from Credentials vault
     */
    private static Password getCubePasswordFromVault() throws BBPException {
        final String constantMethodName = "getCubePasswordFromVault";

        SecurityVault secv = new SecurityVault();
        BBPMessage bbpmsg = null;
        try {
            String appId = CLAS;
            secv.vaultRegisterAppId(appId);
            Password cubePassword = secv.getPassword(appId, CUBE_PWD_INDEX);
            // A blank stored password is treated the same as a missing one.
            if (null == cubePassword || cubePassword.isBlank()) {
                bbpmsg = new BBPMessage("BBP45799", null,
                        "Null system credentials returned by SecurityVault.");
                _logger.severe(bbpmsg, CLAS, constantMethodName);
                throw new BBPException(bbpmsg);
            }
            return cubePassword;
        }
        catch(BBPException be) {
            _logger.severe(be.getBBPMessage(), CLAS, constantMethodName);
            _logger.severe("Previous error occurred trying to retrieve " +
                    "system credentials from credentials vault.");
            throw be;
        }
        catch(Throwable t) {
            final String msgId = "BBP45798";
            String message = t.toString();
            bbpmsg = new BBPMessage(msgId, null, message);
            _logger.severe(bbpmsg, CLAS, constantMethodName, t);
            _logger.severe("Previous error occurred trying to retrieve " +
                    "system credentials from credentials vault.");
            throw new BBPException(bbpmsg);
        }
    }

    /**
     * Generates a new cube password, sets it on the cube entry in the Domino
     * LDAP through ServerWrapper and saves it in the credentials vault.
     * @return generated cube password that was stored into the Domino LDAP and,
     *  when possible, in the credentials vault on this cube.
     * @throws BBPException on failure to set the password in the Domino LDAP
     */
    private static Password generateAndSaveCubePassword() throws BBPException {
        
        final String constantMethodName = "generateAndSaveCubePassword";
        
        // Generate a new 32-char password and save to repositories
        Password cubePassword = generatePassword();
        
        // The cube entry is located by its cn, which holds the cube UUID, as CUBE_UUID_ATTR also
        // records.
        String repParamName = "cn";  // Need to match Domino preset for cube entry values
        String repParamValue = CubeRepository.getCubeUUID();
        _logger.trace("Calling ServerWrapper.changePassword to set httppassword for " + 
                "ibm-bbpcube" + " " +
                repParamName + "=" + repParamValue, CLAS, constantMethodName);
        BBPMessage bbpmsg = CollabExternals.swChangePassword("ibm-bbpCube",
                repParamName, repParamValue, cubePassword);
        _logger.trace("ServerWrapper response=" + bbpmsg, CLAS, constantMethodName);
        // BBP00001 is the only response treated as success. The vault is updated only after it, so
        // a failed change leaves the vault password as it was.
        if (!bbpmsg.getId().equals("BBP00001")) {
            _logger.severe(bbpmsg, CLAS, constantMethodName);
            final String errid = "BBP45799";
            String subst = "Error returned by ServerWrapper.changePassword: " +
                bbpmsg.toString();
            _logger.severe(errid, subst, CLAS, constantMethodName);
            throw new BBPException(bbpmsg);
        }
        else {
            try {
                saveCubePasswordInVault(cubePassword);
            }
            catch (BBPException be) {
                // LDAP already holds the new password, so it is returned and kept
                // for getCubePassword until the vault takes it.
                _unsavedCubePwd = cubePassword;
            }
        }
        return cubePassword;
    }
    
    /**
     * Saves the cube password in the BBP credentials vault under the
     * cube password index.
     * @throws BBPException 
     */
    private static void saveCubePasswordInVault(Password password) throws BBPException {
        
        final String constantMethodName = "saveCubePasswordInVault";
        BBPMessage bbpmsg = null;
        
        SecurityVault secv = new SecurityVault();
        try {
            secv.vaultRegisterAppId(CLAS);
            _logger.trace("SecurityVault appid registered successfully",
                    CLAS, constantMethodName);
            
            // Save value to the vault
            secv.updatePassword(CLAS, CUBE_PWD_INDEX, password);
            _logger.trace("System credentials stored in SecurityVault",
                    CLAS, constantMethodName);
            return;
        }
        catch(BBPException be) {
            _logger.severe(be.getBBPMessage(), CLAS, constantMethodName);
            _logger.severe("Previous error occurred while updating " +
                    "system credentials in SecurityVault.",
                    CLAS, constantMethodName);
            throw be;
        }
        catch(Throwable t) {
            final String msgId = "BBP45798";
            String message = "Exception while updating system connection " +
                "password in SecurityVault. " + t.toString();
            bbpmsg = new BBPMessage(msgId, null, message);
            _logger.severe(bbpmsg, CLAS, constantMethodName, t);
            throw new BBPException(bbpmsg);
        }
    }
    
    /**
     * Saves the PAM LDAP user password in the BBP credentials vault under the
     * PAM password index.
     */
    public static void savePamPasswordInVault(Password password) throws BBPException {
        
        final String constantMethodName = "savePamPasswordInVault";
        BBPMessage bbpmsg = null;
        
        SecurityVault secv = new SecurityVault();
        try {
            secv.vaultRegisterAppId(CLAS);
            _logger.trace("SecurityVault appid registered successfully",
                    CLAS, constantMethodName);
            
            // Save value to the vault
            secv.updatePassword(CLAS, PAM_PWD_INDEX, password);
            _logger.trace("PAM credentials stored in SecurityVault",
                    CLAS, constantMethodName);
            return;
        }
        catch(BBPException be) {
            _logger.severe(be.getBBPMessage(), CLAS, constantMethodName);
            _logger.severe("Previous error occurred while updating " +
                    "PAM credentials in SecurityVault.",
                    CLAS, constantMethodName);
            throw be;
        }
        catch(Throwable t) {
            final String msgId = "BBP45798";
            String message = "Exception while storing PAM connection " +
                "password in SecurityVault. " + t.toString();
            bbpmsg = new BBPMessage(msgId, null, message);
            _logger.severe(bbpmsg, CLAS, constantMethodName, t);
            throw new BBPException(bbpmsg);
        }
    }
    
    /**
     * Returns the password of the PAM LDAP user stored in the credentials
     * vault on this system.
     * @throws BBPException 
     */
    public static Password getPamPasswordFromVault() throws BBPException {
        final String constantMethodName = "getPamPasswordFromVault";

        SecurityVault secv = new SecurityVault();
        BBPMessage bbpmsg = null;
        try {
            String appId = CLAS;
            secv.vaultRegisterAppId(appId);
            Password pamPassword = secv.getPassword(appId, PAM_PWD_INDEX);
            if (null == pamPassword || pamPassword.isBlank()) {
                bbpmsg = new BBPMessage("BBP45799", null,
                        "Null PAM credentials returned by SecurityVault.");
                _logger.severe(bbpmsg, CLAS, constantMethodName);
                throw new BBPException(bbpmsg);
            }
            return pamPassword;
        }
        catch(BBPException be) {
            _logger.severe(be.getBBPMessage(), CLAS, constantMethodName);
            _logger.severe("Previous error occurred trying to retrieve " +
                    "PAM credentials from credentials vault.");
            throw be;
        }
        catch(Throwable t) {
            final String msgId = "BBP45798";
            String message = t.toString();
            bbpmsg = new BBPMessage(msgId, null, message);
            _logger.severe(bbpmsg, CLAS, constantMethodName, t);
            _logger.severe("Previous error occurred trying to retrieve " +
                    "PAM credentials from credentials vault.");
            throw new BBPException(bbpmsg);
        }
    }
}
