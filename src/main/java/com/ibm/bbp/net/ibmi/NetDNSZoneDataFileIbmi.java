package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.server.NetDNSZoneDataFile;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;

/**
 * @see com.ibm.bbp.net.server.NetDNSZoneDataFile
 */
public class NetDNSZoneDataFileIbmi extends NetDNSZoneDataFile {
    static final String COPYRIGHT =
          " Licensed Materials - Property of IBM, (C) COPYRIGHT 2007" +
          " All Rights Reserved." +
          " US Government Users restricted Rights -" +
          "  Use, Duplication or Disclosure restricted by GSA ADP Schedule" +
          " Contract with IBM Corp.";

    private static final String CLASS = NetDNSZoneDataFileIbmi.class.getName();

    /** Platform-specific logger objects */
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /** Directory containing zone data files */
    private static final String ZONE_DIRECTORY = "/QIBM/UserData/OS400/DNS/";

    /** Directory containing master copy of zone data files */
    private static final String ZONE_DIRECTORY_MASTER = ZONE_DIRECTORY;

    /** Directory containing slave copy of zone data files */
    private static final String ZONE_DIRECTORY_SLAVE = ZONE_DIRECTORY;

    /** Directory containing dynamically created zone data files */
    private static final String ZONE_DIRECTORY_DYNAMIC = ZONE_DIRECTORY;

    /** Suffix of each zone file name */
    private static final String ZONE_SUFFIX = ".db";

    private String serverName;

    /**
     * Class constructor.
     */
    public NetDNSZoneDataFileIbmi() {
      // The server name stays null until the DNS configuration has been read, so it is asked for a
      // second time after openRead().
      String tempString = NetDNSConfigFileIbmi.getServerName();
      if (tempString == null) {
          /*
           * Force NetDNSConfigFileIbmi to pull in the current config
           * information, then ask again for the server name.
           */
          NetDNSConfigFileIbmi.openRead();
          tempString = NetDNSConfigFileIbmi.getServerName();
      }
      // This also sets the four zone directory fields, so a new instance has usable paths without
      // another call.
      setServerName(tempString);
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getZoneDirectory()
     */
    @Override
    protected String getZoneDirectory() {
        // Each server has its own subdirectory. For example, server name "S1" gives
        // "/QIBM/UserData/OS400/DNS/S1/". The master, slave and dynamic getters use the same base,
        // so all four return the same path.
        return(ZONE_DIRECTORY + serverName + "/");
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getZoneDirectoryMaster()
     */
    @Override
    protected String getZoneDirectoryMaster() {
        return(ZONE_DIRECTORY_MASTER + serverName + "/");
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getZoneDirectorySlave()
     */
    @Override
    protected String getZoneDirectorySlave() {
        return(ZONE_DIRECTORY_SLAVE + serverName + "/");
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getZoneDirectoryDynamic()
     */
    @Override
    protected String getZoneDirectoryDynamic() {
        return(ZONE_DIRECTORY_DYNAMIC + serverName + "/");
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getZoneFileSuffix()
     */
    @Override
    protected String getZoneFileSuffix() {
        return(ZONE_SUFFIX);
    }

    /**
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#getTTLShorthandSupported()
     */
    @Override
    protected boolean getTTLShorthandSupported() {
        return false;
    }

    /**
     * Get the name of the DNS server configuration.
     * 
     * @return the server name of the DNS server configuration.
     */
    public String getServerName() {
        return this.serverName;
    }

    /**
     * Set the name of the DNS server configuration to use in fetching
     * configuration data and resource records.  Additionally, this method
     * forces the various variables containing the location of the
     * server-specific data files to be initialized to their directories.
     * 
     * @param theServerName the name of the server configuration file to use.
     */
    public void setServerName(String theServerName) {
        // This must be assigned before the getters below run, because each getter appends
        // serverName to its path.
        this.serverName = theServerName;
        zoneDirectory = getZoneDirectory();
        zoneDirectoryMaster = getZoneDirectoryMaster();
        zoneDirectorySlave = getZoneDirectorySlave();
        zoneDirectoryDynamic = getZoneDirectoryDynamic();
    }

    /**
     * Static implementation of method to get all of the host names that have an
     * address record for the input IP address value.
     * 
     * @param zoneName the name of the zone to examine for the list of host
     *   name values
     * @param dnsName the name of the DNS server to use in checking for host
     *   names
     * @param ipAddress the IPv4 or IPv6 address to use as the key against which
     *   the host names are matched.
     * @param dummy an additional value that is only traced.
     * @return the list of fully-qualified host names in the indicated zone
     *   which are associated with the key address
     */
    public static ArrayList<String> getAllHostNamesForIpAddress(
            String zoneName, String dnsName, String ipAddress, String dummy) {
        netLogger.trace( zoneName + "/" + ipAddress + "/" + dummy, CLASS,
                "getAllHostNamesForIpAddress");
        ArrayList<String> result = new ArrayList<String>();
        //Create an object representing the zone.
        NetDNSZone zd = new NetDNSZone();
        zd.setZoneName(zoneName);
        try {
            // The constructor fills in the configured server name, which setServerName(dnsName)
            // replaces right away.
            NetDNSZoneDataFileIbmi zdfi = new NetDNSZoneDataFileIbmi();
            //Point the data file to the zone data and load the file for reading.
            zdfi.setServerName(dnsName);
            zdfi.setZoneDataFile(zd, false);
            ConfigTextFile ctf = zdfi.zoneDataFile;
            // Split tokens never hold whitespace, so the address is trimmed to allow the exact
            // comparison with parts[3].
            ipAddress = ipAddress.trim();
            //Check each line that matches the IP address input value.
            while (ctf.hasNextMatchedLine(ipAddress)) {
                // A matched line is only a candidate. The token test below also requires an A or
                // AAAA type and a value equal to the address. For example, "1234:1234:1234::1%13"
                // does not match "1234:1234:1234::1".
                String line = ctf.nextMatchedLine(ipAddress).trim();
                netLogger.trace("Found line with IP address:\n" + line, CLASS,
                        "getAllHostNamesForIpAddress");
                //Lines in the file are in the form where this method is
                //interested:
                //hostname class recordType value
                //
                /*...
                host1.bbp. IN AAAA 1234:1234:1234::1
                host1.bbp. IN AAAA 1234:1234:1234::1%13
                host1.bbp. IN A 11.11.11.11

                host2.bbp. IN AAAA 1234:1234:1234:1234:5678:90ab:cdef:0
                host2.bbp. IN A 22.22.22.22
                host2.bbp. IN A 111.111.111.111
                ...*/ 
                String[] parts = line.split("\\s+");
                //Make sure the line has exactly a host name, class, record type
                //and value.  Note that host names end with a ".".
                if (parts.length == 4  &&
                        (parts[2].equals("A") || parts[2].equals("AAAA")) &&
                        parts[3].equals(ipAddress)) {
                    String host = parts[0].trim();
                    //Trim the trailing "." and add it to the result.
                    result.add(host.substring(0, host.length() - 1));
                }
            }
            //Release the zone.  No other changes are being done in this object.
            ctf.unlock();
          } catch (ConfigFileException ex) {
            //There is no zone file to examine.
            netLogger.trace("No zone config file exists for " + zoneName, CLASS,
                    "getAllHostNamesForIpAddress", ex);
        }
        // The list is empty, never null, when the zone file is missing or no line matches.
        netLogger.trace("Return: " + result, CLASS,
                "getAllHostNamesForIpAddress");
        return(result);
    }

    /**
     * Set the read-only attribute for a file
     * 
     * @param theFileToLock the name of the file to change
     * @param theLockSetting when true, the file is read-only and when false,
     *   the file is read-write.
     */
    static void setReadOnlyAttribute(String theFileToLock,
            boolean theLockSetting) {
            AS400 system = null;
            netLogger.traceFiner("Setting *READONLY for " + theFileToLock +
                    " to " + theLockSetting, CLASS, "setReadOnlyAttribute");
            try {
                // Every connection taken from the pool has to be given back, which the finally
                // block does.
                system = SafAS400ConnectionPool.getAS400();
                CommandCall inputCommand = new CommandCall(system);
                String newSetting = "*NO";
                if (theLockSetting) {
                    newSetting = "*YES";
                }
                //Apostrophes are doubled inside a CL quoted string.
                String quotedFile = String.valueOf(theFileToLock).replace("'", "''");
                // The path goes inside a CL quoted string. For example, /d/a'b.db becomes
                // OBJ('/d/a''b.db').
                String command = "QSYS/CHGATR OBJ('" + quotedFile +
                        "') ATR(*READONLY) VALUE(" + newSetting + ")";
                // A false result is only logged as a warning. Callers are not told, and they go on
                // as though the attribute changed.
                boolean errorFree = inputCommand.run(command);
                if (errorFree) {
                    netLogger.traceFiner("Command run was successful",
                            CLASS, "setReadOnlyAttribute");
                } else {
                    netLogger.warning(new BBPMessage("BBP10816",
                            (String)null, command), CLASS,
                            "setReadOnlyAttribute");
                }
                netLogger.traceFiner("Output from command " + command,
                        CLASS, "setReadOnlyAttribute");
                // Messages are traced on success and on failure alike, and those without an ID are
                // skipped.
                AS400Message[] messageList = inputCommand.getMessageList();
                for (AS400Message message : messageList) {
                    String id = message.getID();
                    if (id != null) {
                        netLogger.traceFiner(id + " " + message.getText(),
                                CLASS, "setReadOnlyAttribute");
                    }
                }
            } catch (Exception e) {
                // Every exception ends here and is only logged, so this method never throws.
                netLogger.severe("BBP10002", CLASS, "setReadOnlyAttribute", e);
            } finally {
                if (system != null) {
                    SafAS400ConnectionPool.returnAS400(system);
                }
            }
        }

    /**
     * Open a zone data file and get its contents.  When the file is opened
     * for update, its read-only attribute is cleared first.
     * 
     * @see com.ibm.bbp.net.server.NetDNSZoneDataFile#open(java.lang.String,
     *   boolean)
     * @param zoneFileName the fully qualified file name to open
     * @param forUpdate true to open the file for update and false to open
     *   the file for reading
     * @return the configuration file object containing the zone data file
     *   contents.
     * @throws ConfigFileException if a problem occurs getting the data file
     *   contents
     */
    @Override
    protected ConfigTextFile open(String zoneFileName, boolean forUpdate)
        throws ConfigFileException{

        // The read-only attribute is cleared before ConfigTextFile opens the file for update, so
        // later writes to it are not refused.
        if (forUpdate) {
            setReadOnlyAttribute(zoneFileName, false);
        }
        return new ConfigTextFile(zoneFileName, forUpdate, 0);
    }

    /**
     * Saves changes to an individual zone data file and then makes the
     * file read-only again.
     * 
     * @param ztf the zone data file to update.
     * @throws ConfigFileException if a problem is encountered while trying to
     *   save the zone file.
     */
    @Override
    protected void save(ConfigTextFile ztf) throws ConfigFileException {
        // A null file is ignored without error.
        if (ztf != null) {
            // The file has to be written before it is made read-only again, or the save would hit
            // the read-only attribute.
            ztf.save();
            //Now get the properties file name for the file and make the file
            //read-only
            String propertiesFileName = ztf.getPropertiesFileName();
            netLogger.traceFiner("Saving changes for file " +
                   propertiesFileName, CLASS, "save");
            // The attribute is set on the name reported by the ConfigTextFile, not on a name kept
            // by this class.
            setReadOnlyAttribute(propertiesFileName, true);
        }
    }
}
