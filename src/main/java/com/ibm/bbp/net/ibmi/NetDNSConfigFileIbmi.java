package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.server.NetDNSZoneDataFile;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * This wraps the named.conf of one DNS server instance under NAMED_ROOT_DIRECTORY/<serverName>.
 * serverName is static and shared by all objects and static methods. findServer,
 * findListeningServer, setServerName and the String form of setInitialConfig change it.
 */
class NetDNSConfigFileIbmi {

    /**
     * The existence of this file makes IBMB the chosen server in findServer and
     * findListeningServer, ahead of any other instance.
     */
    private static final String               DEFAULT_NAMED_CONFIG_FILE     = "/QIBM/UserData/OS400/DNS/IBMB/named.conf";

    private static final String               DEFAULT_NAMED_DIRECTORY       = "/QIBM/UserData/OS400/DNS/IBMB/";

    protected static final String             QUERY_LOG_FILE                = "/QIBM/UserData/OS400/DNS/IBMB/named.run";

    private static final String               NAMED_ROOT_DIRECTORY          = "/QIBM/UserData/OS400/DNS/";

    private static final String               DEFAULT_SERVER_NAME           = "IBMB";

    /**
     * This has a leading slash because it is appended directly to NAMED_ROOT_DIRECTORY +
     * serverName.
     */
    private static final String               CONFIG_FILE                   = "/named.conf";

    /**
     * This has no slash because it serves both as a class-path resource name and as a file name
     * joined with "/".
     */
    private static final String               CACHE_FILE                    = "named.ca";

    private static final String               ATTRIBUTES_FILE               = "ATTRIBUTES";
    
    /**
     * setInitialConfig adds an include of this path to named.conf only when
     * createRndcConfiguration reports success.
     */
    private static final String               RNDC_KEY                      = "/QIBM/UserData/OS400/DNS/_DYN/rndc-key._KID";

    // The private class constants
    private static final String               CLASS                         = NetDNSConfigFileIbmi.class.getName();

    // The logger
    private static BBPLogger                  netLogger                     = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    // The private class variables
    // The name of the DNS server instance
    private static String                     serverName                    = null;

    // The instance member variables
    // A text file containing the DNS server configuration
    private ConfigTextFile                    configFile                    = null;

    // The NetDNSNamedOptions object
    private NetDNSNamedOptions                options                       = null;

    // The NetDNSNamedZones object
    private NetDNSNamedZones                  zones                         = null;

    /**
     * The method {@code updateAuthority} finds the DNS server that is
     * configured for the specified domain and resets the ownership and
     * authorities on the files of that server.
     * 
     * @param domain
     *            The String containing the domain
     */

    protected void updateAuthority(String domain) {

        // When no instance matches the domain, no authorities are changed.
        if (findServer(domain) == null) {
            return;
        }

        String path = "/QIBM/UserData/OS400/DNS/" + serverName;
        changeFiles(path);

    }

    /*
     * This command sets the ownership and authorities on the files of a DNS
     * server.
     */
    private static boolean changeFiles(String path) {

        int errorNumber = 0;
        AS400 serverAS = null;
        CommandCall cmd = null;
        boolean found = false;
        try {

            // Setup
            serverAS = SafAS400ConnectionPool.getAS400();
            cmd = new CommandCall(serverAS);

            // Run the command
            String command = "QSYS/CHGOWN OBJ('" + path + "') NEWOWN(QSYS) RVKOLDAUT(*YES) "
                    + "SUBTREE(*ALL) SYMLNK(*NO)";
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "changeFiles");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "changeFiles");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "changeFiles");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("CPC221C")) {
                    found = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "changeFiles");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "changeFiles");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "changeFiles", exc);
            errorNumber++;
        }

        found = false;
        try {

            // Run the command
            String command = "QSYS/CHGAUT OBJ('" + path + "') USER(QTCP) DTAAUT(*RWX) OBJAUT(*ALL) "
                    + "SUBTREE(*ALL) SYMLNK(*NO)";
            boolean started = cmd.run(command);
            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "changeFiles");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "changeFiles");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "changeFiles");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("CPC221C")) {
                    found = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "changeFiles");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "changeFiles");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "changeFiles", exc);
            errorNumber++;
        }

        // The return value reflects only the *PUBLIC step. It is true only when message CPC221C
        // appears in that command's output.
        boolean success = false;

        try {

            // Run the command
            String command = "QSYS/CHGAUT OBJ('" + path + "') USER(*PUBLIC) DTAAUT(*RX) OBJAUT(*NONE) "
                    + "SUBTREE(*ALL) SYMLNK(*NO)";
            boolean started = cmd.run(command);
            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "changeFiles");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "changeFiles");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "changeFiles");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("CPC221C")) {
                    success = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "changeFiles");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "changeFiles");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "changeFiles", exc);
            errorNumber++;
        }

        // The connection is returned once, after all three steps. Every step catches Exception, so
        // this line is always reached.
        if (serverAS != null) {
            SafAS400ConnectionPool.returnAS400(serverAS);
        }

        netLogger.trace("success = " + success, CLASS, "changeFiles");
        return success;
    }

    /*
     * The createBackup method creates a backup of the named.conf file and all
     * of the zone files.
     */
    static void createBackup() {

        // This local logger hides the static field of the same name and refers to the same logger
        // name.
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        String backupDirectory = NetPlatformServicesIbmi.getBackupDirectory();

        // Get backup file name and path for named.conf
        String namedName = DEFAULT_NAMED_CONFIG_FILE.substring(DEFAULT_NAMED_CONFIG_FILE.lastIndexOf('/') + 1);
        // Example: namedName is "named.conf", so the backup path is backupDirectory +
        // "/backup.named.conf". restoreServer builds the same name.
        String namedPath = backupDirectory + "/backup." + namedName;

        File namedFile = new File(namedPath);
        // An existing named.conf backup is never overwritten. This early return also skips the
        // zone files, so the whole first backup is kept until restoreServer consumes it.
        if (namedFile.exists()) {
            // Do not overwrite an existing backup
            return;
        }

        ConfigTextFile configFile = null;

        try {
            // The source is the named.conf of the current serverName, not
            // DEFAULT_NAMED_CONFIG_FILE. It is opened with the same arguments as openWrite, and
            // unlock is called after saveAs.
            configFile = new ConfigTextFile(NAMED_ROOT_DIRECTORY + serverName + "/named.conf", true, 0);
        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "createBackup", exception);
            // The file cannot be opened or locked
        }

        if (configFile != null) {
            saveCopyAndUnlock(configFile, namedPath, "/named.conf");
        }

        File directory = new File(NAMED_ROOT_DIRECTORY + serverName);
        // listFiles returns null when the server directory does not exist. The loop below then
        // throws.
        File[] files = directory.listFiles();
        for (File file : files) {

            String zoneFile = file.getName();
            if (zoneFile.endsWith(".db")) {
                // Make a backup copy of the current file with a new name
                String zonePath = backupDirectory + "/backup." + zoneFile;
                File zoneBackup = new File(zonePath);
                if (zoneBackup.exists()) {
                    // Do not overwrite an existing backup
                    continue;
                }

                configFile = null;
                try {
                    configFile = new ConfigTextFile(file.getCanonicalPath(), true, 0);
                } catch (ConfigFileException exception) {
                    netLogger.severe("BBP10400", CLASS, "createBackup", exception);
                    // The file cannot be opened or locked
                } catch (IOException ioe) {
                    netLogger.severe("BBP10400", CLASS, "createBackup", ioe);
                }

                if (configFile != null) {
                    saveCopyAndUnlock(configFile, zonePath, zoneFile);
                }

            }
        }

    }

    /**
     * Saves the open file as copyPath and releases it; either failure is logged as BBP10400.
     */
    private static void saveCopyAndUnlock(ConfigTextFile configFile, String copyPath, String fileName) {
        BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        try {
            configFile.saveAs(copyPath, 0);
            netLogger.trace("File " + fileName + " copied.", CLASS, "createBackup");
        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "createBackup", exception);
            // The file is not saved
        }
        try {
            configFile.unlock();
        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "createBackup", exception);
        }
    }

    /*
     * The method createCache copies the bundled named.ca file into the
     * directory of the default DNS server.
     */

    private static boolean createCache() {

        boolean success = false;

        // Open the input file
        InputStream input = NetDNSConfigFileIbmi.class.getResourceAsStream(CACHE_FILE);

        // Check for errors
        if (input == null) {

            // Print the error message
            netLogger.trace("Cannot open " + CACHE_FILE + " file.", CLASS,
                    "createCache");
            netLogger.severe("BBP10400", CLASS, "createCache");

        } else {

            // Set up the reader
            BufferedReader inputReader = new BufferedReader(
                    new InputStreamReader(input));

            // Open the file
            ConfigTextFile cacheFile = null;
            try {

                // The cache is always written into the IBMB directory, whatever serverName is. The
                // bundled lines are appended in the order of the resource.
                cacheFile = new ConfigTextFile(NAMED_ROOT_DIRECTORY
                        + DEFAULT_SERVER_NAME + "/" + CACHE_FILE, true, 0);
                String nextLine = null;

                // Read all of the lines from the input file
                while ((nextLine = inputReader.readLine()) != null) {

                    // Add the line to the output file
                    cacheFile.addLineAtEnd(nextLine);

                }

                // Close the input file
                inputReader.close();

                // Save the file
                cacheFile.save();
                // True only after the save succeeded. A missing resource or any read or write
                // error leaves false.
                success = true;

            } catch (IOException exception) {
                netLogger.severe(new BBPMessage("BBP10400"), CLASS,
                        "createCache", exception);
                // The file was not saved correctly
            } catch (ConfigFileException exception) {
                netLogger.severe(new BBPMessage("BBP10400"), CLASS,
                        "createCache", exception);
                // The cache file informations was not saved correctly
            }

        }

        netLogger.traceFiner("success = " + success, CLASS, "createCache");
        return success;

    }

    private static boolean createRndcConfiguration() {

        boolean success = false;
        File keyFile = new File(RNDC_KEY);
        // An existing key file counts as success, and CRTRNDCCFG is not run again.
        if (keyFile.exists()) {

            success = true;

        } else {

            AS400 serverAS = null;
            CommandCall cmd = null;
            try {

                // Set up
                serverAS = SafAS400ConnectionPool.getAS400();
                cmd = new CommandCall(serverAS);

                // Run the command
                String command = "QSYS/CRTRNDCCFG AUTOCFG(*YES) "
                        + "KEYFILE(*DFT)";
                boolean started = cmd.run(command);

                // Check for errors
                if (started) {
                    netLogger.traceFiner("Command run was successful", CLASS,
                            "createRndcConfiguration");
                } else {
                    netLogger.warning(new BBPMessage("BBP10816", null, command),
                            CLASS, "createRndcConfiguration");
                }

                // Show the messages
                netLogger.traceFiner("Output from command " + command, CLASS,
                        "createRndcConfiguration");
                AS400Message[] messageList = cmd.getMessageList();
                for (int i = 0; i < messageList.length; i++) {

                    String messageID = messageList[i].getID();
                    // Every message other than CPC221B sets success back to false, so the last
                    // message decides. The key-file check below overrides that result when the
                    // file now exists.
                    if (messageID != null && messageID.equals("CPC221B")) {
                        success = true;
                        netLogger.traceFiner(messageID + " "
                                + messageList[i].getText(), CLASS,
                                "createRndcConfiguration");
                    } else {
                        success = false;
                        String[] messageParms = new String[2];
                        messageParms[0] = command;
                        messageParms[1] = messageID;
                        netLogger.warning(new BBPMessage("BBP10803", null,
                                messageParms), CLASS,
                                "createRndcConfiguration");
                    }

                }

                // Check for the existence of the file
                if (keyFile.exists()) {
                    success = true;
                }

            } catch (Exception exc) {

                // An exception occurred
                netLogger.severe("BBP10002", CLASS, "createRndcConfiguration",
                        exc);

            } finally {

                if (serverAS != null) {
                    SafAS400ConnectionPool.returnAS400(serverAS);
                }

            }

        }

        netLogger.trace("success = " + success, CLASS, "createRndcConfiguration");
        return success;

    }

    /*
     * The method findListeningServer finds the name of the DNS server
     * instance that is configured to listen to the specified IP address.
     */

    public static String findListeningServer(String ipAddress) {

        // Well, is it configured as the default server?
        String server = null;
        File location = new File(DEFAULT_NAMED_CONFIG_FILE);
        // Whenever the default named.conf exists, IBMB is returned without checking its listen-on
        // addresses.
        if (location.exists()) {

            server = DEFAULT_SERVER_NAME;
            serverName = server;

        } else {

            // Search all of the configurations for the value
            File directory = new File(NAMED_ROOT_DIRECTORY);
            // The same as in createBackup: listFiles is null when the root directory is missing,
            // and the loop then throws. Only subdirectories holding a named.conf are examined.
            // They are taken in listFiles order, which has no guaranteed order, so the first match
            // wins.
            File[] files = directory.listFiles();
            for (File file : files) {

                if (file.isDirectory()) {

                    File configFile = new File(file.getPath()
                            + CONFIG_FILE);
                    if (configFile.exists()) {

                        try {

                            // Open the file
                            ConfigTextFile config = new ConfigTextFile(
                                    configFile.getPath());

                            // Check whether this configuration has the IP
                            // address
                            NetDNSNamedOptions tempOptions = new NetDNSNamedOptions(
                                    config);
                            if (tempOptions.getContents()) {

                                // Check the IP Address
                                NetDNSNamedSection.AddressMatchListMulti listenOn = tempOptions.getListenOn();
                                ArrayList<NetDNSNamedSection.Address> addresses = listenOn
                                        .getAddresses();
                                // An empty listen-on list matches any requested address.
                                if (addresses.isEmpty()) {

                                    // Assign the server
                                    server = file.getName();
                                    serverName = server;
                                    break;

                                } else {

                                    for (NetDNSNamedSection.Address address : addresses) {
                                        if (address.getAddress().equals(ipAddress)
                                                || address.getAddress().equals(
                                                        "127.0.0.1")
                                                || address.getAddress().equals(
                                                        "any")
                                                || address.getAddress().equals(
                                                        "localhost")
                                                || address.getAddress().equals(
                                                        "localnets")) {

                                            // Assign the server
                                            server = file.getName();
                                            serverName = server;
                                            // This break leaves only the address loop. The check
                                            // of server below ends the directory loop.
                                            break;

                                        }
                                    }

                                }

                            }

                        } catch (ConfigFileException exception) {

                            // Print an error message
                            netLogger.severe("BBP10400", CLASS,
                                    "findListeningServer", exception);

                        }

                        // Check for discontinuing the loop
                        if (server != null) {
                            break;
                        }
                    }

                }

            }

        }

        netLogger.traceFiner("serverName = " + server, CLASS,
                "findListeningServer");
        return server;

    }

    /*
     * The method findServer finds the name of the DNS server instance that is
     * configured for the specified domain.
     */

    private static String findServer(String domain) {

        // Well, is it configured as the default server?
        String server = DEFAULT_SERVER_NAME;
        File location = new File(DEFAULT_NAMED_CONFIG_FILE);
        // Whenever the default named.conf exists, IBMB is returned without checking that it serves
        // the domain.
        if (location.exists())

        {
            serverName = server;
        }

        // Found it as the default server instance
        else

        {
            // Search all of the configurations for the domain
            server = null;
            File directory = new File(NAMED_ROOT_DIRECTORY);
            File[] files = directory.listFiles();
            for (File file : files) {

                if (file.isDirectory()) {

                    File configFile = new File(file.getPath()
                            + CONFIG_FILE);
                    if (configFile.exists()) {

                        try {

                            // Open the file
                            ConfigTextFile config = new ConfigTextFile(
                                    configFile.getPath());

                            // Check whether this configuration has the domain
                            NetDNSNamedZones tempZones = new NetDNSNamedZones(
                                    config);
                            if (tempZones.getContents()) {

                                // Check the domain
                                ArrayList<NetDNSNamedZones.NetDNSNamedZone> zoneEntries = tempZones
                                        .getZoneEntries();
                                for (NetDNSNamedZones.NetDNSNamedZone zone : zoneEntries) {
                                    // The comparison is exact and case-sensitive. A null domain
                                    // throws here once a zone is found.
                                    if (domain.equals(zone
                                            .getNameWithoutQuotes())) {

                                        // Assign the server
                                        server = file.getName();
                                        serverName = server;
                                        break;

                                    }
                                }

                            }

                        } catch (ConfigFileException exception) {

                            // Print an error message
                            netLogger.severe("BBP10400", CLASS, "findServer",
                                    exception);

                        }

                        // Check for discontinuing the loop
                        if (server != null) {
                            break;
                        }
                    }

                }

            }

        }

        netLogger.traceFiner("serverName = " + server, CLASS, "findServer");
        return server;

    }

    /*
     * The method isZoneOwned checks with dig whether name servers answer for
     * the zone.
     */

    static boolean isZoneOwned(String zoneName) {

        boolean result = false;

        String digDirectory = "/usr/bin";

        try {

            // Build the command
            String zoneFQDN = zoneName.trim();
            // Example: "example.com" becomes "example.com.", so dig does not apply its search list
            // to the name.
            if (!zoneFQDN.endsWith(".")) {
                zoneFQDN = zoneFQDN + ".";
            }
            // This string is only for the log. The process runs from idArgs, so a zone name with
            // spaces stays one argument.
            String idCommand = digDirectory + "/dig " + zoneFQDN
                    + " NS +nofail +short +nssearch +identify";
            // Pass the arguments separately so the zone name stays one argument
            String[] idArgs = { digDirectory + "/dig", zoneFQDN, "NS",
                    "+nofail", "+short", "+nssearch", "+identify" };

            // Run dig to query the name servers of the zone
            Process process = Runtime.getRuntime().exec(idArgs);
            BufferedReader inputBuf = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;

            netLogger.trace("Output from command" + idCommand, CLASS,
                    "isZoneOwned");
            // In the first query any output line counts as the zone being served. stdout is read
            // to its end before stderr is read.
            while ((line = inputBuf.readLine()) != null) {

                netLogger.trace(line, CLASS, "isZoneOwned");

                // Yes, it must have been run successfully
                result = true;

            }

            // Check for any error messages
            BufferedReader errorBuf = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()));
            String nextLine = null;
            if ((nextLine = errorBuf.readLine()) != null) {

                // Generate a message
                netLogger.severe(
                        new BBPMessage("BBP10816", null, idCommand),
                        CLASS, "isZoneOwned");

                // Show the messages
                netLogger.severe(nextLine, CLASS, "isZoneOwned");
                while ((nextLine = errorBuf.readLine()) != null) {
                    netLogger.severe(nextLine, CLASS, "isZoneOwned");
                }

            }
            inputBuf.close();
            errorBuf.close();

            // The plain NS query runs only when the first one printed nothing. Here only a line
            // containing "ANSWER SECTION" counts.
            if (!result) {
                // Fall back to a plain NS query
                idCommand = digDirectory + "/dig " + zoneFQDN + " NS +nofail";
                idArgs = new String[] { digDirectory + "/dig", zoneFQDN, "NS",
                        "+nofail" };

                // Run dig to query the name servers of the zone
                Process process2 = Runtime.getRuntime().exec(idArgs);
                BufferedReader inputBuf2 = new BufferedReader(
                        new InputStreamReader(process2.getInputStream()));
                String line2 = null;

                netLogger.trace("Output from command" + idCommand, CLASS,
                        "isZoneOwned");
                while ((line2 = inputBuf2.readLine()) != null) {

                    netLogger.trace(line2, CLASS, "isZoneOwned");

                    // An answer section means the zone is served
                    if (line2.contains("ANSWER SECTION"))
                    result = true;

                }

                // Check for any error messages
                BufferedReader errorBuf2 = new BufferedReader(
                        new InputStreamReader(process2.getErrorStream()));
                String nextLine2 = null;
                if ((nextLine2 = errorBuf2.readLine()) != null) {

                    // Generate a message
                    netLogger.severe(
                            new BBPMessage("BBP10816", null, idCommand),
                            CLASS, "isZoneOwned");

                    // Show the messages
                    netLogger.severe(nextLine2, CLASS, "isZoneOwned");
                    while ((nextLine2 = errorBuf2.readLine()) != null) {
                        netLogger.severe(nextLine2, CLASS, "isZoneOwned");
                    }

                }
                inputBuf2.close();
                errorBuf2.close();
            }

        } catch (Exception exc) {

            // An exception occurred
            netLogger.severe("BBP10400", CLASS, "isZoneOwned", exc);

        }

        // Return the result
        return result;
    }

    /*
     * The method openRead opens the DNS configuration file of the specified BBP
     * server for read-only access.
     */

    static NetDNSConfigFileIbmi openRead() {

        // Open the file
        ConfigTextFile config = null;
        // serverName is resolved lazily from this host's FQDN. An unresolved server gives null
        // here, and callers must handle it. Once set, serverName is reused by every later open,
        // with no new lookup.
        if (serverName == null && findServer(new NetPlatformServicesIbmi().getFQDN()) == null) {
            netLogger.severe("BBP10400", CLASS, "openRead");
            return null;
        }

        String filePath = NAMED_ROOT_DIRECTORY + serverName + CONFIG_FILE;
        try {

            // Open the file
            config = new ConfigTextFile(filePath);

        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "openRead", exception);
            return null;

        }

        // Create the object
        NetDNSConfigFileIbmi fileObject = new NetDNSConfigFileIbmi();
        fileObject.configFile = config;
        return fileObject;

    }

    /*
     * The method openWrite opens the DNS configuration file of the specified
     * BBP server for read-write access.
     */

    static NetDNSConfigFileIbmi openWrite() {

        // Open the file
        ConfigTextFile config = null;
        if (serverName == null && findServer(new NetPlatformServicesIbmi().getFQDN()) == null) {
            netLogger.severe("BBP10400", CLASS, "openWrite");
            return null;
        }

        String filePath = NAMED_ROOT_DIRECTORY + serverName + CONFIG_FILE;
        try {

            // Open the file
            config = new ConfigTextFile(filePath, true, 0);

        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "openWrite", exception);
            return null;

        }

        // Create the object
        NetDNSConfigFileIbmi fileObject = new NetDNSConfigFileIbmi();
        fileObject.configFile = config;
        return fileObject;
    }

    /*
     * The method reload stops and restarts the DNS server so that it reads
     * its configuration file again, then refreshes the TCP/IP domain settings.
     */
    static boolean reload() {

        // Set up error message logging
        int errorNumber = 0;
        AS400 serverAS = null;
        CommandCall cmd = null;
        boolean found = false;
        try {

            // Setup
            serverAS = SafAS400ConnectionPool.getAS400();
            cmd = new CommandCall(serverAS);

            // Run the command
            String command = "QSYS/ENDTCPSVR SERVER(*DNS) " + "DNSSVR(" + serverName + ")";
            // ENDTCPSVR and STRTCPSVR are issued on the same connection, 15000 ms apart. The start
            // runs whatever the end command reported.
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "reload");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "reload");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "reload");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("TCP1A17")) {
                    found = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "reload");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "reload");
                }

            }

            // Wait fifteen seconds
            Thread.sleep(15 * 1000);

            // Run the command
            command = "QSYS/STRTCPSVR SERVER(*DNS) " + "DNSSVR(" + serverName + ")";
            started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "reload");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "reload");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "reload");
            messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("TCP1A0F")) {
                    found = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "reload");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "reload");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "reload", exc);
            errorNumber++;

        }

        // Refresh the TCP/IP domain settings
        boolean success = false;
        try {
            // Every parameter is *SAME, so nothing changes. The command is issued only to refresh
            // the TCP/IP domain settings.
            String command = "QSYS/CHGTCPDMN HOSTNAME(*SAME) "
                    + "DMNNAME(*SAME) DMNSCHLIST(*SAME) HOSTSCHPTY(*SAME) "
                    + "INTNETADR(*SAME *SAME *SAME) PORT(*SAME) PROTOCOL(*SAME) "
                    + "INLDMNSVR(*SAME) " + "DMNSVRRTY(*SAME *SAME)";
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "reload");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "reload");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "reload");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("TCP261C")) {
                    // The result of reload is true only when TCP261C appears for the refresh. The
                    // outcomes of the end and start commands do not affect it.
                    success = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "reload");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "reload");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "reload", exc);
            errorNumber++;
        }

        if (serverAS != null) SafAS400ConnectionPool.returnAS400(serverAS);

        netLogger.trace("success = " + success, CLASS, "reload");
        return success;

    }

    /*
     * This command is used to set the auto start state of the DNS server.
     */
    private static boolean setAutoStart() {

        // Set up error message logging
        AS400 serverAS = null;

        boolean success = false;
        try {

            // Set up
            serverAS = SafAS400ConnectionPool.getAS400();
            CommandCall cmd = new CommandCall(serverAS);

            // Run the command
            String command = "QSYS/CHGDNSA DNSSVR(" + serverName
                    + ") AUTOSTART(*YES)" + " DBGLVL(*SAME)";
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "setAutoStart");
                // A started command sets success, but the message loop overrides it. Any message
                // other than DNS0057 sets false, so the last message decides. With no messages,
                // the result of run() stands.
                success = true;
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "setAutoStart");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "setAutoStart");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                if (messageID != null && messageID.equals("DNS0057")) {
                    success = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "setAutoStart");
                } else {
                    success = false;
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "setAutoStart");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "setAutoStart", exc);
        } finally {

            if (serverAS != null) SafAS400ConnectionPool.returnAS400(serverAS);
        }

        netLogger.trace("success = " + success, CLASS, "setAutoStart");
        return success;

    }

    /*
     * The method setInitialConfig sets the initial host and domain
     * configuration for the DNS server.
     */

    static void setInitialConfig(NetDNS config) throws ConfigFileException {

        NetDNSZoneDataFileIbmi zoneDataFile = new NetDNSZoneDataFileIbmi();
        zoneDataFile.setServerName(serverName);

        // An existing zone directory has its zones cleaned before rebuilding, and a missing one is
        // created. The undo record is registered before any file is written.
        File directory = new File(zoneDataFile.getZoneDirectory());
        if (!directory.exists()) {

            directory.mkdir();

        } else {

            zoneDataFile.cleanZones();

        }

        // Save this for Undo DNS
        NetUndoDNS undoDNS = new NetUndoDNS();
        undoDNS.registerUndoCreate(serverName);

        // Add the ATTRIBUTES file
        String filePath = NAMED_ROOT_DIRECTORY + serverName + "/"
                + ATTRIBUTES_FILE;
        // The ATTRIBUTES template in the DNS root directory is copied into the new instance's
        // directory.
        ConfigTextFile attributes = new ConfigTextFile(NAMED_ROOT_DIRECTORY
                + ATTRIBUTES_FILE);
        attributes.saveAs(filePath, 0);

        // Set up the appropriate attributes for the configuration
        ConfigTextFile namedFile = new ConfigTextFile(
                DEFAULT_NAMED_CONFIG_FILE, true, 0);
        NetDNSNamedControls controls = new NetDNSNamedControls(namedFile);
        NetDNSNamedLogging logging = new NetDNSNamedLogging(namedFile);
        NetDNSNamedOptions options = new NetDNSNamedOptions(namedFile);
        NetDNSNamedZones zones = new NetDNSNamedZones(namedFile);

        if (createRndcConfiguration()) {

            String include = "include " + "\"" + RNDC_KEY + "\";";
            namedFile.addLineAtEnd(include);

        }

        // Add the controls to the configuration file
        controls.add();

        // Add the logging
        logging.add();

        // Add the loopback zone to the configuration
        NetDNSZone loopbackZone = new NetDNSZone();
        loopbackZone.setZoneName("localhost.");
        // The loopback zone is added to the caller's configuration, so it is written together with
        // the caller's zones.
        NetDNSHost loopbackHost = new NetDNSHost("localhost.", "127.0.0.1", 24);
        loopbackZone.addHost(loopbackHost);
        config.addZone(loopbackZone);
        ArrayList<NetDNSZone> zoneArray = config.getZones();

        // Get the host address
        String address = zoneArray.get(0).getHosts().get(0)
                .getHostAddress();

        // Set up the list-on option
        NetDNSNamedSection.AddressMatchListMulti listOn = options.getListenOn();
        // The new instance listens on loopback and on the host address only.
        listOn.addOptionEntry("127.0.0.1");
        listOn.addOptionEntry(address);
        options.setListenOn(listOn);

        // Set up the forwarders option
        InetAddress[] allForwarders = config.getForwarders();
        NetDNSNamedSection.AddressMatchListMulti forwarders = options.getForwarders();
        for (InetAddress nextForwarder : allForwarders) {
            forwarders.addOptionEntry(nextForwarder.getHostAddress());
        }
        options.setForwarders(forwarders);

        // Add the options to the configuration file
        options.add();

        // Add the zones to the configuration file
        zones.add();

        // Add each new zone to the configuration file
        for (NetDNSZone zone : zoneArray) {

            // Zones already present are skipped, so their data files and named.conf entries stay
            // as they are.
            if (!zoneDataFile.zoneExists(zone)) {

                // Write the zone file
                zoneDataFile.setZoneDataFile(zone, true);
                zoneDataFile.save();

                // Generate a message
                netLogger.info(
                        new BBPMessage("BBP10401", null, zone.getZoneName()),
                        CLASS, "setInitialConfig");

                // Set up the appropriate zone
                NetDNSNamedZones.NetDNSNamedZone namedZone = zones.new NetDNSNamedZone(zone);
                zones.addZone(namedZone);

                // Check for reverse lookup domains
                ArrayList<String> reverseDomains = zoneDataFile.getReverseZoneNames();
                if (reverseDomains.size() > 0) {

                    // This zone is set up for reverse domain lookup so include
                    // this
                    for (int index = 0; index < reverseDomains.size(); ++index) {

                        // Change the name
                        String fullReverse = reverseDomains.get(index);
                        // The trailing dot is dropped. Example: "1.168.192.in-addr.arpa." becomes
                        // zone "1.168.192.in-addr.arpa" with file "1.168.192.in-addr.arpa.db".
                        String reverse = fullReverse.substring(0,
                                fullReverse.length() - 1);

                        // Create the zone
                        NetDNSNamedZones.NetDNSNamedZone reverseLookup = zones.new NetDNSNamedZone(
                                reverse);

                        // Change the file name
                        String reverseFileName = reverse + ".db";
                        reverseLookup.setFileName(reverseFileName);

                        // Add the zone
                        zones.addZone(reverseLookup);

                    }

                }

            }

        }

        // Update the zones configuration
        zones.updateContents();

        // Save any changes to the zones array
        zones.clean();

        // Save the configuration file
        namedFile.save();

        // The cache file and named.conf are written before changeFiles, so its SUBTREE(*ALL)
        // change covers them. Autostart and start come last, after the files are in place.
        createCache();

        // Set up the permissions on all of the files
        String directoryName = NAMED_ROOT_DIRECTORY + serverName;
        changeFiles(directoryName);

        // Set the auto start state of the DNS server instance
        setAutoStart();

        // Start the server
        start();

        // Log the initial config file was created
        netLogger.traceFiner("NAMED initial configuration created", CLASS,
                "setInitialConfig");

    }

    static void setInitialConfig(String server,
            String domain,
            String address,
            String bbpPort,
            String bbpSize,
            InetAddress[] dnsServers) {

        // Build the name
        String properServer = server.toLowerCase();
        String properDomain = domain.toLowerCase();
        String completeName = properServer + "." + properDomain;

        // Set up a BBPServer host
        NetDNSZone dnsZone = new NetDNSZone();
        dnsZone.setZoneName(completeName);
        try {
            NetDNSHost dnsHost = new NetDNSHost(properServer + "."
                    + completeName, address, bbpPort);
            dnsZone.addHost(dnsHost);
        } catch (UnknownHostException exception) {
            // On this error the zone has no host. The first-host lookup in setInitialConfig or
            // updateInitialConfig then throws.
            netLogger.severe("BBP10400", CLASS, "setInitialConfig", exception);
        }

        // Set up a BBPRegion service
        NetDNSService dnsService = new NetDNSService();
        dnsService.setDomainName(completeName);
        dnsService.setServiceName("_bbp-region._udp." + completeName);
        dnsService.setPort(0);
        dnsService.setPriority(0);
        dnsService.setWeight(0);
        // Each dot becomes a backslash and a space. Example: "srv1.example.com" gives "srv1\
        // example\ com._bbp-region._udp.srv1.example.com".
        String serviceInstanceName = completeName.replace(".", "\\ ")
                + "._bbp-region._udp." + completeName;
        dnsService.setServiceInstanceName(serviceInstanceName);
        dnsService.addText("version", OSUtils.getBbpVersion().toString());
        dnsService.addText("ipAddr", address);
        dnsService.addText("serial", bbpSize);
        dnsService.addText("state", Integer.toString(100));

        // Add this service to the domain
        dnsZone.addService(dnsService);

        // Set up the initial configuration
        NetDNS initialConfig = new NetDNS();
        initialConfig.setForwarders(dnsServers);

        // Send it for installation
        NetDNSZone[] temp = new NetDNSZone[1];
        temp[0] = dnsZone;
        initialConfig.setZones(temp);

        // findListeningServer sets serverName as a side effect, and updateInitialConfig then works
        // on that instance. When no instance listens on the address, a new IBMB instance is built
        // instead.
        if (findListeningServer(address) != null) {
            try {
            updateInitialConfig(initialConfig);
            } catch (ConfigFileException e) {
                netLogger.severe("BBP10400", CLASS, "setInitialConfig", e);
            }
        } else {
            try {
            // serverName must be IBMB before this call. setInitialConfig writes named.conf at
            // DEFAULT_NAMED_CONFIG_FILE but builds every other path from serverName, so the two
            // must agree.
            serverName = "IBMB";
            setInitialConfig(initialConfig);
            } catch (ConfigFileException e) {
                netLogger.severe("BBP10400", CLASS, "setInitialConfig", e);
            }
        }
    }

    /*
     * This command actually starts a DNS server.
     */
    static boolean start() {

        // Set up error message logging
        AS400 serverAS = null;

        boolean success = false;
        try {

            // Set up
            serverAS = SafAS400ConnectionPool.getAS400();
            CommandCall cmd = new CommandCall(serverAS);

            // Run the command
            String command = "QSYS/STRTCPSVR SERVER(*DNS) RESTART(*NONE) DNSSVR(" + serverName + " *NONE)";
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "start");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "start");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "start");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                // Success needs TCP1A0F among the messages. Other messages are logged and do not
                // reset a success that was already found.
                if (messageID != null && messageID.equals("TCP1A0F")) {
                    success = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "start");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "start");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "start", exc);
        } finally {

            if (serverAS != null) SafAS400ConnectionPool.returnAS400(serverAS);
        }

        netLogger.trace("success = " + success, CLASS, "start");
        return success;

    }

    /*
     * This command actually stops a DNS server.
     */
    static boolean stop() {

        // Set up error message logging
        AS400 serverAS = null;

        boolean success = false;
        try {

            // Set up
            serverAS = SafAS400ConnectionPool.getAS400();
            CommandCall cmd = new CommandCall(serverAS);

            // Run the command
            String command = "QSYS/ENDTCPSVR SERVER(*DNS) DNSSVR("
                    + serverName + ") INSTANCE(*DFT)";
            // The end command names INSTANCE(*DFT), unlike the end command in reload.
            boolean started = cmd.run(command);

            // Check for errors
            if (started) {
                netLogger.traceFiner("Command run was successful", CLASS,
                        "stop");
            } else {
                netLogger.warning(new BBPMessage("BBP10816", null, command),
                        CLASS, "stop");
            }

            // Show the messages
            netLogger.traceFiner("Output from command " + command, CLASS,
                    "stop");
            AS400Message[] messageList = cmd.getMessageList();
            for (int i = 0; i < messageList.length; i++) {

                String messageID = messageList[i].getID();
                // Success needs TCP1A17 among the messages. Other messages are only logged.
                if (messageID != null && messageID.equals("TCP1A17")) {
                    success = true;
                    netLogger.traceFiner(messageID + " "
                            + messageList[i].getText(), CLASS, "stop");
                } else {
                    String[] messageParms = new String[2];
                    messageParms[0] = command;
                    messageParms[1] = messageID;
                    netLogger.warning(new BBPMessage("BBP10803", null,
                            messageParms), CLASS, "stop");
                }

            }

        } catch (Exception exc) {
            netLogger.severe("BBP10002", CLASS, "stop", exc);
        } finally {

            if (serverAS != null) SafAS400ConnectionPool.returnAS400(serverAS);
        }

        netLogger.trace("success = " + success, CLASS, "stop");
        return success;

    }

    /*
     * The method updateInitialConfig adds the domain configuration to an
     * existing DNS server.
     */

    static void updateInitialConfig(NetDNS config) throws ConfigFileException {

        NetDNSZoneDataFileIbmi zoneDataFile = new NetDNSZoneDataFileIbmi();
        zoneDataFile.setServerName(serverName);

        // Save this for Undo DNS
        createBackup();

        // Save this for Undo DNS
        NetUndoDNS undoDNS = new NetUndoDNS();
        undoDNS.registerUndoUpdate(serverName);

        String filePath = NAMED_ROOT_DIRECTORY + serverName + CONFIG_FILE;

        // Open the configuration file
        ConfigTextFile namedFile = new ConfigTextFile(
                filePath, true, 0);
        NetDNSNamedOptions options = new NetDNSNamedOptions(namedFile);
        // The boolean results of getContents are ignored. An unreadable section is treated as
        // empty.
        options.getContents();
        NetDNSNamedZones zones = new NetDNSNamedZones(namedFile);
        zones.getContents();

        // Get the host address
        ArrayList<NetDNSZone> zoneArray = config.getZones();
        String address = zoneArray.get(0).getHosts().get(0)
                .getHostAddress();

        // Check for the listen-on contents
        boolean options4Changed = false;
        if (options != null) {

            // Set up the list-on option
            NetDNSNamedSection.AddressMatchListMulti listOn = options.getListenOn();
            ArrayList<NetDNSNamedSection.Address> addresses = listOn.getAddresses();
            boolean add127 = true;
            boolean addHost = true;
            if (!addresses.isEmpty()) {
                for (NetDNSNamedSection.Address next : addresses) {
                    if (next.getAddress().equals("any")) {
                        add127 = false;
                        addHost = false;
                        break;
                    } else if (next.getAddress().equals("127.0.0.1")) {
                        add127 = false;
                    } else if (next.getAddress().equals(address)
                            || next.getAddress().equals("localhost")
                            || next.getAddress().equals("localnets")) {
                        addHost = false;
                    }
                }
            } else {
                add127 = false;
                addHost = false;
            }

            // Add the 127.0.0.1 and host addresses if needed
            boolean listenChanged = false;
            if (add127) {
                listOn.addOptionEntry("127.0.0.1");
                listenChanged = true;
            }
            if (addHost) {
                listOn.addOptionEntry(address);
                listenChanged = true;
            }

            if (listenChanged) {
                options.setListenOn(listOn);
                options4Changed = true;
            }

        }

        boolean forwarders = false;
        if (options != null) {

            // Set up the forwarders option
            InetAddress[] allForwarders = config.getForwarders();

            NetDNSNamedSection.AddressMatchListMulti optionForwarders = options.getForwarders();
            ArrayList<NetDNSNamedSection.Address> addresses = optionForwarders.getAddresses();
            // When the list is empty, all forwarders are added. Otherwise only the ones whose text
            // form is not already listed are added. Existing forwarders are never removed here.
            if (addresses.isEmpty()) {
                for (InetAddress nextForwarder : allForwarders) {
                    optionForwarders.addOptionEntry(nextForwarder.getHostAddress());
                }
                forwarders = true;
            } else {
                for (InetAddress nextAddress : allForwarders) {
                    boolean found = false;
                    for (NetDNSNamedSection.Address nextForwarder : addresses) {
                        if (nextAddress.getHostAddress().equals(nextForwarder.getAddress())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        optionForwarders.addOptionEntry(nextAddress.getHostAddress());
                        forwarders = true;
                    }
                }
            }

            if (forwarders) {
                options.setForwarders(optionForwarders);
                options4Changed = true;
            }

        }

        // The options section is rewritten only when listen-on or forwarders changed.
        if (options4Changed) {

            // Write the options file
            options.updateContents();

        }

        // Add each new zone to the configuration file
        boolean zones4Changed = false;
        for (NetDNSZone zone : zoneArray) {

            if (!zoneDataFile.zoneExists(zone)) {

                // Write the zone file
                zoneDataFile.setZoneDataFile(zone, true);
                zoneDataFile.save();
                zones4Changed = true;

                // Generate a message
                netLogger.info(new BBPMessage("BBP10401", null, zone.getZoneName()), CLASS,
                        "updateInitialConfig");

                // Set up the appropriate zone
                NetDNSNamedZones.NetDNSNamedZone namedZone = zones.new NetDNSNamedZone(zone);
                zones.addZone(namedZone);

                // Check for reverse lookup domains
                ArrayList<String> reverseDomains = zoneDataFile.getReverseZoneNames();
                if (reverseDomains.size() > 0) {

                    // This zone is set up for reverse domain lookup so include
                    // this
                    for (int index = 0; index < reverseDomains.size(); ++index) {

                        // Change the name
                        String fullReverse = reverseDomains.get(index);
                        String reverse = fullReverse.substring(0, fullReverse.length() - 1);

                        // Create the zone
                        NetDNSNamedZones.NetDNSNamedZone reverseLookup = zones.new NetDNSNamedZone(reverse);

                        // Change the file name
                        String reverseFileName = reverse + ".db";
                        reverseLookup.setFileName(reverseFileName);

                        // Add the zone
                        zones.addZone(reverseLookup);

                    }

                }

            }

        }

        if (zones4Changed) {

            // Update the zones configuration
            zones.updateContents();

            // Save any changes to the zones array
            zones.clean();

        }

        // Save the configuration file
        namedFile.save();

        // Only reset permissions when zones were added
        if (zones4Changed) {

            // Set up the permissions on any changed/new files
            String directoryName = NAMED_ROOT_DIRECTORY + serverName;
            // Authorities are reset only when zones were added. Autostart and start run in every
            // case.
            changeFiles(directoryName);

        }

        // Set the auto start state of the DNS server instance
        // Start the server
        setAutoStart();

        start();

        // Log the initial config file was created
        netLogger.traceFiner("NAMED initial configuration added to server "
                + serverName, CLASS, "updateInitialConfig");

    }

    /*
     * The method addHostZoneEntries adds host entries to the DNS configuration.
     * It parses the canonical name for the zone name; the host name will
     * already have the zone name removed. Both methods will format the host
     * name appropriately.
     */

    void addHostZoneEntries(NetDNSAlias newAlias) throws ConfigFileException {

        // assert is checked only when assertions are enabled. Without them a null configFile fails
        // later, in addZone.
        assert !(configFile == null);

        // Create the zone
        NetDNSZone zone = new NetDNSZone();

        // Set the name
        String canonical = newAlias.getCanonicalName();
        String zoneName = canonical.substring(canonical.indexOf('.') + 1);
        zone.setZoneName(zoneName);

        // Add this host
        zone.addAlias(newAlias);

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.addZoneEntries(zone);

        // Add the zone to the named file
        String trimmedName = zoneName.substring(0, zoneName.length() - 1);
        String filePath = trimmedName + ".db";
        addZone(trimmedName, zone.getZoneType(), filePath);

    }

    void addHostZoneEntries(NetDNSHost newHost) throws ConfigFileException {

        assert !(configFile == null);

        // Create the zone
        NetDNSZone zone = new NetDNSZone();

        // Set the name
        String zoneName = newHost.getHostDomain();
        zone.setZoneName(zoneName);

        // Add this host
        zone.addHost(newHost);

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.addZoneEntries(zone);

        // Add the zone to the named file
        String trimmedName = zoneName.substring(0, zoneName.length() - 1);
        String filePath = trimmedName + ".db";
        addZone(trimmedName, zone.getZoneType(), filePath);

        // Check for reverse lookup domains
        ArrayList<String> reverseDomains = zoneFile.getReverseZoneNames();
        if (reverseDomains.size() > 0) {
            // Only the first reverse zone name is registered in named.conf here.
            String reverseName = reverseDomains.get(0);
            String newName = reverseName.substring(0, reverseName.length() - 1);

            // Add the reverse lookup zone
            addZone(newName, zone.getZoneType(), newName + ".db");
        }
    }

    /*
     * The method addZone adds a zone element to the configuration file. If the
     * zone already exists, nothing is added. The zone is added to the
     * NetDNSNamedZones object, which updates the configuration file object.
     */

    void addZone(String name, NetDNSZone.ZoneType type, String filename) {

        assert !(configFile == null);

        // Open the zones file if needed
        if (zones == null) {
            // The zones section is parsed once per object and then reused by later addZone calls.
            zones = new NetDNSNamedZones(configFile);
            zones.getContents();
        }

        // Check whether this zone is present
        boolean present = false;
        ArrayList<NetDNSNamedZones.NetDNSNamedZone> zoneList = zones.getZoneEntries();
        for (NetDNSNamedZones.NetDNSNamedZone zone : zoneList) {
            if (name.equals(zone.getNameWithoutQuotes())) {
                present = true;
            }
        }

        // Not present so add it
        if (!present) {

            // Set up the appropriate zone
            NetDNSNamedZones.NetDNSNamedZone namedZone = zones.new NetDNSNamedZone(
                    name);
            namedZone.setType(type);
            namedZone.setFileName(filename);
            zones.addZone(namedZone);

            // Update this configuration
            zones.updateContents();

        }

    }

    /*
     * Delete a zone element from the configuration file by removing its lines,
     * including the blank lines that follow it, and then delete the zone data.
     */

    protected void deleteZone(NetDNSZone zone) throws ConfigFileException {

        assert !(configFile == null);

        configFile.reset();
        while (configFile.hasNextLine()) {

            String line = configFile.nextLine();
            // The search text must match exactly: zone, a space, the name in double quotes without
            // its trailing dot, then ` in {`. An entry written with other spacing, with "IN" or
            // without "in" is not found, and nothing is removed from named.conf for it.
            if (line.indexOf("zone \"" + zone.getZoneNameNoPeriod()
                    + "\" in {") >= 0) {

                // We've found the zone entry to delete
                int curlyBraceDepth = 1;
                configFile.deleteCurrentLine();
                while (configFile.hasNextLine()) {

                    line = configFile.nextLine();

                    configFile.deleteCurrentLine();
                    if (line.contains("{")) {
                        curlyBraceDepth++;
                    }

                    if (line.contains("}")) {
                        curlyBraceDepth--;
                    }

                    if (curlyBraceDepth == 0)
                        break;
                }

                // The blank lines after the block are deleted. The first non-blank line is read
                // here but kept. The outer search then goes on after that line, so that line
                // itself is never tested as the start of a zone.
                while (configFile.hasNextLine()) {

                    line = configFile.nextLine();

                    if (line.trim().length() == 0) {
                        configFile.deleteCurrentLine();

                    } else {
                        break;
                    }
                }
            }

        } // end while
        // The zone data is deleted through the platform object even when no matching entry was
        // found in named.conf.
        NetDNSZoneDataFile.getPlatform().deleteZone(zone);

    }

    /*
     * The method addZoneEntries adds zone entries to the DNS configuration,
     * including the reverse lookup zone if there is one.
     */

    void addZoneEntries(NetDNSZone zone) throws ConfigFileException {

        assert !(configFile == null);

        // Set the name
        String zoneName = zone.getZoneName();

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.addZoneEntries(zone);

        // Add the zone to the named file
        String trimmedName = zoneName.substring(0, zoneName.length() - 1);
        String filePath = trimmedName + ".db";
        addZone(trimmedName, zone.getZoneType(), filePath);

        // Check for reverse lookup domains
        ArrayList<String> reverseDomains = zoneFile.getReverseZoneNames();
        if (reverseDomains.size() > 0) {
            String reverseName = reverseDomains.get(0);
            String newName = reverseName.substring(0, reverseName.length() - 1);

            // Add the reverse lookup zone
            addZone(newName, zone.getZoneType(), newName + ".db");
        }

    }

    /*
     * The method removeHostZoneEntries removes host entries from the DNS
     * configuration. It parses the canonical name for the zone name; the host
     * name will already have the zone name removed. Both methods will format
     * the host name appropriately.
     */

    void removeHostZoneEntries(NetDNSAlias newAlias) throws ConfigFileException {

        assert !(configFile == null);

        // Create the zone
        NetDNSZone zone = new NetDNSZone();

        // Set the name
        String canonical = newAlias.getCanonicalName();
        String zoneName = canonical.substring(canonical.indexOf('.') + 1);
        zone.setZoneName(zoneName);

        // Add this host
        zone.addAlias(newAlias);

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.removeZoneEntries(zone);

    }

    void removeHostZoneEntries(NetDNSHost newHost) throws ConfigFileException {

        assert !(configFile == null);

        // Create the zone
        NetDNSZone zone = new NetDNSZone();

        // Set the name
        String zoneName = newHost.getHostDomain();
        zone.setZoneName(zoneName);

        // Add this host
        zone.addHost(newHost);

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.removeZoneEntries(zone);

    }

    /*
     * The method removeZoneEntries removes zone entries from the DNS
     * configuration.
     */

    void removeZoneEntries(NetDNSZone zone) throws ConfigFileException {

        assert !(configFile == null);

        // Generate the file
        NetDNSZoneDataFileIbmi zoneFile = new NetDNSZoneDataFileIbmi();
        zoneFile.setServerName(serverName);
        zoneFile.setZoneDataFile(zone, true);
        zoneFile.removeZoneEntries(zone);

    }

    /*
     * This command is used to remove a DNS server.
     */
    static boolean removeServer() {

        // Set up error message logging
        int errorNumber = 0;

        // Stop the server
        stop();

        // Check whether the server directory exists
        File serverFolder = new File(NAMED_ROOT_DIRECTORY + serverName);
        boolean success = false;
        // A missing directory counts as removed. Otherwise success reflects the final directory
        // delete, which needs every file delete to have succeeded first.
        if (!serverFolder.exists()) {

            // It does not, so this is fine
            success = true;

        } else {

            // Delete contents of that directory
            File list[] = serverFolder.listFiles();
            for (File file : list) {

                // Need to remove read-only protection from zone files
                String zoneFile = file.getName();
                // Zone files have their read-only attribute cleared so the delete can succeed.
                if (zoneFile.endsWith(".db")) {
                        try {
                            NetDNSZoneDataFileIbmi.setReadOnlyAttribute(file.getCanonicalPath(), false);
                        } catch (IOException e) {
                            netLogger.severe("Unable to retrieve path", CLASS,
                                    "removeServer", e);
                        }
                }
                // success is overwritten for each file. A failure is counted in errorNumber, which
                // is not returned.
                success = file.delete();
                netLogger.trace("File " + file.getName() + " deleted: " + success, CLASS,
                        "removeServer");
                if (!success) {
                    errorNumber++;
                }

            }

            // Delete the empty directory
            success = serverFolder.delete();
            netLogger.trace("Directory " + serverFolder.getName() + " deleted: " + success, CLASS,
                    "removeServer");
            if (!success) {
                errorNumber++;
            }

        }

        netLogger.trace("success = " + success, CLASS, "removeServer");
        return success;

    }

    /*
     * This command is used to restore a DNS server.
     */
    static boolean restoreServer() {

        // Set up error message logging
        int errorNumber = 0;
        boolean success = false;

        // Stop the server
        stop();

        // Check whether the server directory exists
        File serverFolder = new File(NAMED_ROOT_DIRECTORY + serverName);
        // With no directory there is nothing to restore and the result is false. The server is
        // still started below.
        if (!serverFolder.exists()) {

            // There is nothing to restore
            success = false;

        } else {
            String backupDirectory = NetPlatformServicesIbmi.getBackupDirectory();

            // Replace the backup file containing the configuration information
            String namedName = DEFAULT_NAMED_CONFIG_FILE.substring(DEFAULT_NAMED_CONFIG_FILE.lastIndexOf('/') + 1);
            String namedPath = backupDirectory + "/backup." + namedName;
            File namedFile = new File(namedPath);
            if (namedFile.exists()) {
                // Rename the current file
                File current = new File(NAMED_ROOT_DIRECTORY + serverName + CONFIG_FILE);
                // The current named.conf is kept as named.conf.bak, and an older .bak is deleted
                // first. renameTo moves the backup, so the next createBackup writes a fresh one.
                File currentBackup = new File(NAMED_ROOT_DIRECTORY + serverName + CONFIG_FILE + ".bak");
                if (currentBackup.exists()) {
                    currentBackup.delete();
                }
                if (current.exists()) {
                    boolean renamed = current.renameTo(currentBackup);
                    netLogger.trace("File " + current.getName() + " renamed: " + renamed, CLASS, "restoreServer");
                }
                // Rename the backup
                success = namedFile.renameTo(current);
                netLogger.trace("File " + namedFile.getName() + " restored: " + success, CLASS, "restoreServer");
                if (!success) {
                    errorNumber++;
                }
            }

            // Restore the zone files of that directory
            File list[] = serverFolder.listFiles();
            for (File file : list) {

                String zoneFile = file.getName();
                if (zoneFile.endsWith(".db")) {

                    // Remove write protection flag if needed
                    try {
                        NetDNSZoneDataFileIbmi.setReadOnlyAttribute(file.getCanonicalPath(), false);
                    } catch (IOException e) {
                        netLogger.severe("Unable to retrieve path", CLASS, "restoreServer", e);
                     }

                    // Check for existence of the appropriate zone file
                    String zonePath = backupDirectory + "/backup." + zoneFile;
                    File backup = new File(zonePath);
                    // A zone with a backup is swapped: the current file becomes <name>.bak and the
                    // backup takes its place.
                    if (backup.exists()) {
                        try {
                            // Create a file with a new name before restore
                            File current = new File(file.getCanonicalPath() + ".bak");
                            if (current.exists()) current.delete();
                            boolean renamed = file.renameTo(current);
                            netLogger.trace("File " + file.getName() + " renamed: " + renamed, CLASS, "restoreServer");
                        } catch (IOException e) {
                            netLogger.severe("BBP10400", CLASS, "restoreServer", e);
                        }

                        // Restore the file
                        success = backup.renameTo(file);
                        netLogger.trace("File " + backup.getName() + " restored: " + success, CLASS, "restoreServer");
                        if (!success) {
                            errorNumber++;
                        }
                        
                    } else {

                        // Create a file with a new name
                        try {
                            // A zone file with no backup is only renamed to .bak, so that zone's
                            // data is no longer under its .db name.
                            File current = new File(file.getCanonicalPath() + ".bak");
                            if (current.exists()) current.delete();
                            success = file.renameTo(current);
                            netLogger.trace("File " + file.getName() + " renamed: " + success, CLASS, "restoreServer");
                            if (!success) {
                                errorNumber++;
                            }
                        } catch (IOException e) {
                            netLogger.severe("BBP10400", CLASS, "restoreServer", e);
                        }
                    }

                }

            }

            // Reset the protections
            String directoryName = NAMED_ROOT_DIRECTORY + serverName;
            // Ownership and authorities are reset on the restored files before the restart.
            changeFiles(directoryName);

        }

        // Start the server
        start();
        netLogger.trace("success = " + success, CLASS, "restoreServer");
        return success;

    }

    /*
     * The method save commits any changes to the DNS configuration back to the
     * named.conf file and restarts the DNS server.
     */

    void save() throws ConfigFileException {

        configFile.save();
        // After save the object has no file. Further calls on it fail their asserts or throw. The
        // server is then restarted with the new configuration.
        configFile = null;

        // Update the configuration
        reload();

    }

    /*
     * The method unlock unlocks the DNS configuration file without saving it.
     */

    void unlock() {

        try {
            configFile.unlock();
        } catch (ConfigFileException exception) {
            netLogger.severe("BBP10400", CLASS, "unlock", exception);
        }
        // configFile is cleared even when unlock failed.
        configFile = null;

    }

    /*
     * The method updateListOn changes the IP address of the server.
     */
    void updateListOn(String oldAddress, String newAddress) {

        assert !(configFile == null);

        // Get the needed file
        if (options == null) {
            options = new NetDNSNamedOptions(configFile);
            options.getContents();
        }

        NetDNSNamedSection.AddressMatchListMulti listenOn = options.getListenOn();
        ArrayList<NetDNSNamedSection.Address> addresses = listenOn.getAddresses();
        if (!addresses.isEmpty()) {
            for (NetDNSNamedSection.Address singleAddress : addresses) {
                // Only the first entry equal to oldAddress is replaced. An empty list, or no
                // match, leaves the options unchanged.
                if (singleAddress.getAddress().equals(oldAddress)) {
                    singleAddress.setAddress(newAddress);
                    listenOn.setAddresses(addresses);
                    options.updateContents();
                    String message = "listen-on replaced " + oldAddress
                            + " with " + newAddress;
                    netLogger.trace(message, CLASS, "updateListenOn");
                    break;
                }
            }
        }
    }

    /*
     * The method updateForwarders changes the forwarders address of the server.
     */
    void updateForwarders(String[] forwards) {

        assert !(configFile == null);

        // Get the needed file
        if (options == null) {
            options = new NetDNSNamedOptions(configFile);
            options.getContents();
        }

        NetDNSNamedSection.AddressMatchListMulti forwarders = options.getForwarders();
        // Make a list of the required forwards
        ArrayList<NetDNSNamedSection.Address> newForwards = new ArrayList<NetDNSNamedSection.Address>();
        for (String forward : forwards) {
            if (!forward.equals("127.0.0.1")) {
                NetDNSNamedSection.Address info = options.new Address();
                info.setAddress(forward);
                newForwards.add(info);
            }
        }
        if (!newForwards.isEmpty()) {
            forwarders.setAddresses(newForwards);
            options.updateContents();
            String message = "forwarders replaced";
            netLogger.trace(message, CLASS, "updateForwarders");
        }

    }

    /**
     * @return the serverName
     */
    static String getServerName() {
        return serverName;
    }

    /**
     * @param serverName the serverName to set
     */
    static void setServerName(String serverName) {
        NetDNSConfigFileIbmi.serverName = serverName;
    }

}
