package com.ibm.bbp.framework.repository;

import com.ibm.bbp.coreutil.server.MigrationUtilities;
import com.ibm.bbp.framework.repository.domino.Base64;
import com.ibm.bbp.framework.repository.domino.DominoConnection;
import com.ibm.bbp.framework.repository.domino.DominoCubeRepository;
import com.ibm.bbp.framework.repository.domino.DominoPersonRepository;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.domino.LdapUtils;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.security.common.Person;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import javax.naming.directory.DirContext;

/**
 * Sets up, migrates and starts the LDAP repository.
 */
public class LDAPRepositorySetup {

    /**
     * LDAPRepositorySetup keeps one static field, _adminEmail, which holds state between
     * setupLDAPRepository and getFirstAdminEmail within the same JVM.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property " +
    "of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government " +
    "Users restricted Rights -  Use, Duplication or Disclosure restricted " +
    "by GSA ADP Schedule Contract with IBM Corp.";
    
    private static final String CLASS = LDAPRepositorySetup.class.getCanonicalName();
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
    /**
     * Set only by setupLDAPRepository on a primary system. It stays null on a secondary system, or
     * until setup runs in this JVM, so getFirstAdminEmail can return null.
     */
    private static String _adminEmail = null;

    ///////////////////////////////////////////////////////
    ///////////// PRIVATE STATIC ROUTINES /////////////////
    ///////////////////////////////////////////////////////

    /**
     * Determines whether or not a string is empty (null or a zero-length string).
     *
     * @param value String to be tested
     * @return true if the string is null or is zero-length, otherwise false
     */
    private static boolean isEmpty(String value) {
        return ((value == null) || (value.length() == 0));
    }

    /**
     * Determines whether or not a string is not empty
     * @param value
     * @return true if string is not empty
     */
    private static boolean notEmpty(String value) {
        return ((value != null) && (value.length() > 0));
    }

    /**
     * Expects "{xor}" followed by Base64 text, and XORs each decoded byte with '_' to give one
     * char per byte. Logs a warning and returns null when the prefix is missing or decoding
     * throws, so callers must check for null.
     */
    private static Password decodeXor(String encodedXoredPwd) {
        encodedXoredPwd.trim();
        if (!encodedXoredPwd.startsWith("{xor}")) {
            _logger.warning("not a valid xored string", CLASS, "decodeXor");
            return null;
        }
        
        try {
            // Skips the five characters of the "{xor}" prefix.
            byte[] xoredBytes = Base64.decode(encodedXoredPwd.substring(5));
            char[] decodedXoredChars = new char [xoredBytes.length];

            for (int i = 0; i < xoredBytes.length; i++) {
                decodedXoredChars[i] = (char) (xoredBytes[i] ^ '_');      
            }
      
            String clearStr = new String(decodedXoredChars);
            return new Password(clearStr);
        } catch (Throwable ex) {
            _logger.warning("Exception decoding xored password", CLASS, "decodeXor", ex);
            return null;
        }
    }

    /**
     * Copies an existing LDAP bind password into the credentials vault during migration. Only
     * Linux and IBM i are handled, and on any other OS this does nothing. Every failure is logged,
     * never thrown, so migration continues without a saved password.
     */
    private static void getAndSavePamPassword() {
        boolean foundPwd = false;
        
        if (OSUtils.isLinux()) {
            String pwdData = "/etc/ldap.conf";
            // look for pam_password
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(pwdData);
                br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Only the first line starting with "bindpw" is used. A bare "bindpw" line of
                    // six characters makes substring(7) throw, and the outer catch logs it as
                    // severe.
                    if (line.startsWith("bindpw")) {
                        //trim off the "bindpw " at the beginning of the string
                        String cleartext = line.substring(7).trim();
                        foundPwd = true;
                        
                        DominoRepository.savePamPasswordInVault(new Password(cleartext));
                        break;
                    }
                }
                if (!foundPwd) {
                    _logger.severe("Could not find bindpw in " + pwdData, CLASS, "getAndSavePamPassword");
                }
            } catch (Throwable ex) {
                _logger.severe("Exception getting bindpw from " + pwdData, CLASS, "getAndSavePamPassword", ex);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Throwable ex) {/* ignore */}
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (Throwable ex) {/* ignore */}
            }
        } else if (OSUtils.isIBMi()) {
            // OSUtils.resolve expands the $(...) variable before the file is opened.
            String pwdData = "$(IBMB_LWI_COREINSTANCE_DIR)/lwi/conf/overrides/ibmbldap.properties";
            // look for the LDAP admin password
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(OSUtils.resolve(pwdData));
                br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("com.ibm.lwi.LDAPAdminPassword")) {
                        // If the line has no "{xor}", indexOf returns -1 and substring throws,
                        // which the outer catch logs. Otherwise the value runs from the prefix to
                        // the end of the line.
                        String encodedXoredPwd = line.substring(line.indexOf("{xor}"));
                        Password decodedPwd = decodeXor(encodedXoredPwd);
                        if (decodedPwd != null) {
                            foundPwd = true;
                            DominoRepository.savePamPasswordInVault(decodedPwd);
                        }
                        // Breaks on the first matching line even when decoding failed, so a later
                        // line with the same key is never tried.
                        break;
                    }
                }
                if (!foundPwd) {
                    _logger.severe("Could not find LDAPAdminPassword in ibmbldap.properties", CLASS, "getAndSavePamPassword");
                }
            } catch (Throwable ex) {
                _logger.severe("Exception getting LDAPAdminPassword from ibmbldap.properties", CLASS, "getAndSavePamPassword", ex);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Throwable ex) {/* ignore */}
                try {
                    if (fr != null) {
                        fr.close();
                    }
                } catch (Throwable ex) {/* ignore */}
            }
        }

    }

    /////////////////////////////////////////////////////
    ////////////// PUBLIC STATIC ROUTINES ///////////////
    /////////////////////////////////////////////////////

    public static void migrateLDAPRepository(Hashtable<String, String> configProps) {

        // This method never throws. Any failure is logged as BBP45728 together with the step that
        // was running, and is reported through MigrationUtilities.sendMigrationFailedError.
        // RegionInfo is reset afterwards in every case. configProps is not read.
        RepositoryConnection con = null;
        String messageKey = "com.ibm.bbp.ldap";
        String messageKeyComment = "\"LDAPRepositorySetup.migrateLDAPRepository - ";
        // Updated before each stage, so the failure message names the stage that was in progress.
        String step = null;
        String errMsg = "Failure during migration of LDAP Repository.";
        
        try {
            _logger.info("Begin migration of LDAP Repository",
                         CLASS,
                         "migrateLDAPRepository");
            
            // Establish a system connection to LDAP
            step = "Connect to repository";
            con = RepositoryFactory.getSystemConnection("migrateLDAPRepository");
            DirContext ctx = con.getDirContext();
            
            Region region = null;
            
            String regionDn = DominoCubeRepository.getRegionEntryDn();
            // The absence of the region entry is what marks an unmigrated repository. Region
            // registration, owned-entry migration and the PAM password copy run only in this
            // branch, while cube info is updated on every run.
            if (!LdapUtils.ldapEntryExists(ctx, regionDn)) {
                // No region entry yet: register the Region in LDAP.
                step = "Register region";
                String cubeUuid = CubeRepository.getCubeUUID();
                CubeRepository cubeRepo = RepositoryFactory.getCubeRepository(con);
                region = new Region();
                region.setPrimaryCubeUuid(cubeUuid);
                cubeRepo.createRegion(region);
                
                // Migrate entry and attributes to new bbpOwnedEntry objectClass
                String entryDn;
                step = "Migrate cube to owned entry";
                entryDn = DominoRepository.getCubeDn();
                // The cube entry and the PAM account entry both get this cube's UUID as owner.
                BbpOwnedEntry.migrateToOwnedEntry(con.getDirContext(), entryDn, cubeUuid);
                step = "Migrate PAM account to owned entry";
                entryDn = DominoRepository.getPamUserDn();
                BbpOwnedEntry.migrateToOwnedEntry(con.getDirContext(), entryDn, cubeUuid);
                
                // get the old pam password and save it in the credentials vault
                step = "Get old PAM password to save in credentials vault";
                // Failures here are logged inside the call and do not fail the migration.
                getAndSavePamPassword();
            }
            
            // Get current cube information (level, timestamp) and save it into LDAP.
            step = "update cube info";
            CubeRepository.updateCubeInfo(con);
     
            _logger.info("Success - migration of LDAP Repository.",
                         CLASS,
                         "migrateLDAPRepository");
        } catch(BBPException ex) {
            // A BBPException contributes its own message, while other throwables are logged with
            // their stack trace.
            String extraInfo = ex.getBBPMessage().toString();
            
            String msgDetail = "Step=" + step + ", message=" + extraInfo;
            BBPMessage bbpMsg = new BBPMessage("BBP45728", null, msgDetail);
            _logger.severe(bbpMsg,
            CLASS,
            "migrateLDAPRepository");
            MigrationUtilities.sendMigrationFailedError(messageKey,messageKeyComment + msgDetail + "\"");
        } catch(Throwable ex) {
            String msgDetail = "Step=" + step + ", exception=" + ex;
            BBPMessage bbpMsg = new BBPMessage("BBP45728", null, msgDetail);
            _logger.severe(bbpMsg,
            CLASS,
            "migrateLDAPRepository",
            ex);
            MigrationUtilities.sendMigrationFailedError(messageKey,messageKeyComment + msgDetail + "\"");
        } finally {
            // Closed on both the success and failure paths, before RegionInfo is reset.
            if (con != null) {
                con.close();
            }
            con = null;
        }
        
        // Reset RegionInfo.
        RegionInfo.reset();
    } 

    /**
     * Set up LDAP repository
     * 
     * @param configProps
     * @throws BBPException
     */
    public static void setupLDAPRepository(Hashtable<String, String> configProps)
            throws BBPException {

        // Failures while saving SMTP settings are held in exceptionToThrow, so setup still runs
        // replication, completion marking and verification. Only the first such failure is kept,
        // and it is thrown after the connection is closed. Any other exception propagates at once,
        // with the connection closed in finally.
        DominoConnection con = null;
        BBPException exceptionToThrow = null;
        
        try {
            // Generate the cube UUID for this system.
            CubeRepository.generateCubeUUID();
            
            // Reset RegionInfo.
            RegionInfo.reset();

            // Get user-entered information
            
            String adminId = configProps.get("comIbmBbpConfig/adminId");
            String adminPw = configProps.get("comIbmBbpConfig/adminPassword");
            Password pw = new Password(adminPw, true);
            String orgName = configProps.get("comIbmBbpConfig/organizationName");
            Boolean.parseBoolean(adminPw);
            
            // determine from passed in state if primary system or not
            boolean isPrimary;
            // A missing isPrimarySystem entry means primary. Any value other than "true"
            // (case-insensitive) means secondary.
            String primarySetupState = configProps.get("comIbmBbpConfig/isPrimarySystem");
            if (primarySetupState != null) {
                isPrimary = Boolean.parseBoolean(primarySetupState);
            } else {
                _logger.warning("isPrimarySystem not found in hashtable, defaulting to true");
                isPrimary = true;
            }
            
            // connect to LDAP
            
            DominoRepository.resetConfiguration();
            DominoRepository.setupConfiguration(configProps);
            
            // Both stay null on a primary system, so the connection below is made with a null
            // address there.
            String primaryIPAddr = null;
            String primaryHostName = null;
            if (!isPrimary) {
                // connect to the primary system
                primaryIPAddr = configProps.get("comIbmBbpConfig/primaryIpAddress");
                // this is used to target which system to pull the replicated config from
                primaryHostName = configProps.get("comIbmBbpConfig/primaryHostName");
            }
            
            String defAdminID = OSUtils.getDefaultBBPAdminID();

            // For example, an admin id "a" and organization "Org" give "CN=a,O=Org". A missing
            // organization name produces "O=null".
            String userDn = "CN=" + defAdminID + ",O=" + orgName;
            
            // set bypassSetupCheck flag in the DominoConnection object before calling connect()
            // which will bypass the check to see if the cube is fully setup. the repository isn't
            // yet considered "fully setup" until populateRepository is complete!
            con = new DominoConnection(primaryIPAddr, userDn, pw);
            con.bypassSetupCheck();
            con.connect();
            
            DominoRepository.populateRepository(con, configProps);
            _logger.trace("Basic repository setup - successful.",
                          CLASS,
                          "setupLDAPRepository");
            
            if (isPrimary) {
                // convert the default admin from an LDAP admin to a BBP admin
                DominoRepository.completeRootAdministrator(con,defAdminID);                
                _logger.trace(defAdminID + " converted to BBP user - successful",
                    CLASS,
                    "setupLDAPRepository");
            }
            
            // Create initial administrator
            if (isPrimary) {
                // Only done on the primary system.
                Person admin = new Person(adminId);
                admin.setFirstName(configProps.get("comIbmBbpConfig/adminFirstName"));
                admin.setMiddleName(configProps.get("comIbmBbpConfig/adminMiddleName"));
                admin.setLastName(configProps.get("comIbmBbpConfig/adminLastName"));
                admin.setPassword(pw);
                admin.setIsAdmin("true");
                _adminEmail = adminId + "@"+com.ibm.bbp.net.NetExternals.getHostname()+"."+com.ibm.bbp.net.NetExternals.getDomainName();
                admin.setEmail(_adminEmail);
                
                new DominoPersonRepository(con).createPerson(admin,false);
                _logger.trace("Created initial administrator " + adminId + " - successful",
                        CLASS,
                        "setupLDAPRepository");
            }
            
            // Setup SMTP configuration
            if (isPrimary) {
                try {
                    String server = configProps.get("comIbmBbpConfig/smtpServerName");
                    // server is still passed to setSmtpHost below even when it is empty.
                    if (isEmpty(server)) {
                        _logger.trace("Optional SMTP server name is not set",
                                      CLASS,
                                      "setupLDAPRepository");
                    }
                    int port;
                    String portString = configProps.get("comIbmBbpConfig/smtpServerPort");
                    // An empty or missing port falls back to 25. A non-numeric value makes
                    // Integer.valueOf throw NumberFormatException, which the generic catch turns
                    // into message BBP45798.
                    if (isEmpty(portString)) {
                        port = 25;
                        _logger.trace("Optional SMTP server port is not set",
                                      CLASS,
                                      "setupLDAPRepository");
                    } else {
                        port = Integer.valueOf(portString);
                    }
                    
                    String smtpUser = configProps.get("comIbmBbpConfig/smtpUserId");
                    String smtpUserPwdStr = configProps.get("comIbmBbpConfig/smtpPassword");
                    Password smtpPwd = new Password(smtpUserPwdStr,true); 
                    
                    // save the smtp data to the repository config doc
                    RepositoryFactory.getSmtpConfigurationRepository(con);
                    SmtpConfigurationRepository smtpRepo = 
                        RepositoryFactory.getSmtpConfigurationRepository(con);
                    smtpRepo.setSmtpHost(server);
                    smtpRepo.setSmtpPort(port);
                    // User and password are set only when present, while host, port and
                    // setConfiguration always run.
                    if (notEmpty(smtpUser)) {
                        smtpRepo.setSmtpUser(smtpUser);
                    } else {
                        _logger.trace("Optional SMTP user not set",
                                      CLASS,
                                      "setupLDAPRepository");
                    }
                    if (!(smtpPwd.isBlank())) {
                        smtpRepo.setSmtpPassword(smtpPwd);
                    } else {
                        _logger.trace("Optional SMTP password not set",
                                      CLASS,
                                      "setupLDAPRepository");
                    }
                    smtpRepo.setConfiguration();
                    _logger.trace("SMTP configuration saved in repository - successful",
                                  CLASS,
                                  "setupLDAPRepository");
                } catch (BBPException ex) {
                    _logger.severe("Exception while storing SMTP configuration. " +
                                   ex.toString(),
                                   CLASS,
                                   "setupLDAPRepository");
                    // Only the first failure is kept for rethrowing.
                    if (exceptionToThrow == null) {
                        exceptionToThrow = ex;
                    }
                } catch (Exception ex) {
                    String msgId = "BBP45798";
                    _logger.severe("Unhandled exception while storing SMTP configuration.", CLASS, "setupLDAPRepository", ex);
                    BBPMessage msg = new BBPMessage(msgId, null, ex.toString());
                    if (exceptionToThrow == null) {
                        exceptionToThrow = new BBPException(msg, ex);
                    }
                }
            }
            
            // on a secondary system, replicate from the primary system
            if (!isPrimary) {
                // Runs on a secondary system only. primaryHostName comes straight from configProps
                // and is null if it was not supplied.
                ReplicationManager.replicateNow(primaryHostName);
            }

            // configuration/setup should be complete
            DominoRepository.markConfigurationComplete();

            // close current connection, then create a new connection 
            // that verifies everything is okay before we continue
            con.close();
            // Cleared before the verify connection is created, so finally closes only a connection
            // that is still open.
            con = null;
            // A fresh system connection, without bypassSetupCheck, checks that the repository now
            // counts as set up. A failure here throws out of the method.
            con = new DominoConnection(RepositoryConnection.ConnectionType.SYSTEM,"LDAPRepositorySetup-verify");
            con.connect();
            con.close();
            con = null;
        } finally {
            if (con != null) {
                con.close();
            }
        }

        // Reached only when everything outside the SMTP block succeeded.
        if (exceptionToThrow != null) {
            _logger.severe("Failing overall LDAP repository setup with initial exception.",
                           CLASS,
                           "setupLDAPRepository");
            throw exceptionToThrow;
        }
    }
    
    /**
     * Get the uidNumber for the adminsys entry
     * (hard-coded to 10000)
     * @return adminsys uidNumber attribute
     */
    public static String getAdminsysUidNumber() {
        return "10000";
    }
    
    /**
     * Get the email address of the first admin created when the repository was setup
     */
    public static String getFirstAdminEmail() {
        return _adminEmail;
    }
        
    /**
     * Returns the DN for the pamUser
     * @return DN for pamUser
     */
    public static String getPamUserDn() {
        return DominoRepository.getPamUserDn();
    }
    
    /**
     * Returns the Password object for the pamUser
     * @return Password object for pamUser
     */
    public static Password getPamUserPasswordObject() {
        return DominoRepository.getPamUserPassword();
    }
    
    /**
     * Resets the LDAP repository configuration and the RegionInfo.
    */
    public static void resetLDAPRepository() {
        // Remove configuration data from LDAP repository, if any.
        try {
            // Failures are logged, and RegionInfo is still reset afterwards.
            DominoRepository.resetConfiguration();
        } catch (Exception ex) {
            _logger.severe(
                    "Exception from DominoRepository.resetConfiguration. " + ex.toString(),
                    CLASS, "resetLDAPRepository");
        }
        // reset the RegionInfo
        RegionInfo.reset();
    }

    /**
     * Starts the LDAP repository and the cube resynch thread.
   */
    public static void startLDAPRepository() {
        // Startup and the resynch thread are attempted independently. Failures in either are only
        // logged, so this method never throws.
        try {
            // configure the repository
            DominoRepository.startup();
        } catch (Throwable ex) {
            _logger.severe("Exception from DominoRepository.startup. " + ex.toString(), CLASS, "startLDAPRepository");
        }
        // Update cube info in LDAP in a thread.
        try {
            LdapCubeResynchThread.startThread();
        } catch (Throwable ex) {
            _logger.severe("Exception from LdapCubeResynchThread. " + ex.toString(), CLASS, "startLDAPRepository");
        }
    }

    /**
     * Marks this cube COMPLETE in the repository and starts replication of the change. Exceptions
     * propagate to the caller, and the connection is closed in every case.
     */
    public static void setupComplete() throws BBPException {
        
        RepositoryConnection con = null;
        try {
            // Set up connection to cube repository.
            con = RepositoryFactory.getSystemConnection("LDAPRepositorySetupComplete");
            CubeRepository cubeRepo = RepositoryFactory
                    .getCubeRepository(con);
            
            // Update this cube document to indicate that it is now fully setup
            String cubeUuid = CubeRepository.getCubeUUID();
            // Only the UUID and setup state are set on this Cube before changeCube.
            Cube cube = new Cube(cubeUuid);
            cube.setSetupState(com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE);
            cubeRepo.changeCube(cube);
            
            // Replicate changes to cube document across LDAP instances.
            RepositoryFactory.replicateAsynchronous();
        } finally {
            if (con != null) {
                con.close();
            }
            con = null;
        }

    }
}
