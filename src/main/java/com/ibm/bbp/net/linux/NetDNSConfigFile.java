/*
 * Manages the name server's main config file (/etc/named.conf) and the zone data files behind it.
 * Static methods back up the files, rebuild the config from its saved install copy, restart the
 * name server and cache daemons, and use dig to check whether a domain already answers NS queries.
 * Instance methods need a handle from openRead or openWrite first, which they check with an
 * assertion. They edit zone blocks in memory and in the zone data files through
 * NetDNSZoneDataFile. Each session ends with save, which writes the file, drops the handle and
 * restarts the daemons, or with unlock, which releases the handle without writing. Zone names
 * carry a trailing dot, which is cut off before the names are written into zone blocks.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetDNS;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.server.NetDNSZoneDataFile;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Instances are only built by openRead and openWrite, which fill configFile; the static methods
 * work without an instance and open their own ConfigTextFile handles.
 */
class NetDNSConfigFile
{
    // ------------------------------------------------------------------------
    // Class Members
    // ------------------------------------------------------------------------
    private static final String NAMED_INSTALL_CONFIG_FILE = "/etc/named.conf.yast2-save";

    /**
     * The live config file: it is read and edited through the instance handle, and
     * setInitialConfig(NetDNS) deletes it and rebuilds it from NAMED_INSTALL_CONFIG_FILE.
     */
    private static final String NAMED_CONFIG_FILE = "/etc/named.conf";

    /**
     * Key file that generateTSIGKey creates when it is absent; setInitialConfig adds an include
     * line for this path to the named file when it builds a dynamic zone.
     */
    private static final String NAMED_TSIG_FILE = "/etc/named.d/tsigkey";

    /**
     * Key name that is written into allow-update clauses and returned by generateTSIGKey.
     */
    private static final String TSIG_KEY = "DHCP_UPDATER";

    // ------------------------------------------------------------------------
    // Class Constants
    // ------------------------------------------------------------------------
    private final static String CLASS = NetDNSConfigFile.class.getName();

    /**
     * Handle used by every instance method; it is null until an open method sets it and null again
     * after save or unlock.
     */
    private ConfigTextFile configFile = null;

    /**
     * Opens the live file without the write arguments. On a ConfigFileException it logs the error
     * and returns null, so callers must check the result before calling any instance method.
     */
    static NetDNSConfigFile openRead()
    {
        ConfigTextFile configFile = null;
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        try
        {
            configFile = new ConfigTextFile( NAMED_CONFIG_FILE );
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, "openRead", e );
            return null;
        }

        NetDNSConfigFile netDns = new NetDNSConfigFile();
        netDns.configFile = configFile;

        return netDns;
    }

    /**
     * Opens the live file with the same (true, 0) arguments that every writer in this class uses.
     * The handle must later be released through save or unlock.
     */
    static NetDNSConfigFile openWrite()
    {
        ConfigTextFile configFile = null;
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        try
        {
            configFile = new ConfigTextFile( NAMED_CONFIG_FILE, true, 0 );
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, "openWrite", e );
            return null;
        }

        NetDNSConfigFile netDns = new NetDNSConfigFile();
        netDns.configFile = configFile;

        return netDns;
    }

    static void createBackup()
    {
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        String platformDir = NetPlatformServicesLinux.getBackupDirectory();

        // Create a backup of the YaST2 saved file
        //
        // Start by checking if a backup already exists.  If it exists, don't create another one
        String fileName =
            NAMED_INSTALL_CONFIG_FILE.substring( NAMED_INSTALL_CONFIG_FILE.lastIndexOf( '/' ) + 1 );

        // For example, the live file "/etc/named.conf" becomes platformDir + "/backup.named.conf";
        // the name is everything after the last slash.
        String backupFileName = platformDir + "/backup." + fileName;

        // Only the install copy's backup is tested, and this early return also skips the live-file
        // backup and the forwarders backup.
        if( new File( backupFileName ).exists() )
        {
            // file alread exists
            return;
        }

        ConfigTextFile configFile = null;

        try
        {
            // open as a write since we really bypassing class
            configFile = new ConfigTextFile( NAMED_INSTALL_CONFIG_FILE, true, 0 );
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, "createBackup", e );
        }

        // configFile stays null if the open above failed, so the copy is skipped and the method
        // moves on to the live file.
        if( configFile != null )
        {
            // make the current file the backup
            saveCopyAndUnlock( configFile, backupFileName, "createBackup" );
        }

        // Create the production named.conf file backup
        try
        {
            configFile = new ConfigTextFile( NAMED_CONFIG_FILE, true, 0 );
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, "createBackup", e );
            // If the constructor throws, the variable would still hold the install-copy handle
            // that was already unlocked above. Resetting it to null stops the check below from
            // saving that handle under the live file's backup name.
            configFile = null;
        }

        fileName = NAMED_CONFIG_FILE.substring( NAMED_CONFIG_FILE.lastIndexOf( '/' ) + 1 );
        backupFileName = platformDir + "/backup." + fileName;

        if( configFile != null )
        {
            saveCopyAndUnlock( configFile, backupFileName, "createBackup" );
        }

        // Call the same to backup the forwarders information
        NetDNSForwardersFile.createBackup();
    }

    /**
     * Saves the open file under copyName and releases it, logging either failure as BBP10400.
     */
    private static void saveCopyAndUnlock( ConfigTextFile configFile, String copyName, String method )
    {
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );
        try
        {
            configFile.saveAs( copyName, 0 );
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, method, e );
        }
        // The unlock is tried even after a failed saveAs, so the file is released either way.
        try
        {
            configFile.unlock();
        }
        catch( ConfigFileException e )
        {
            logger.severe( "BBP10400", CLASS, method, e );
        }
    }

    /**
     * Builds a NetDNS with one or two zones and has setInitialConfig(NetDNS) write them. The
     * optional zone is the host's domain; the required "region" zone is named host.domain. Host
     * and domain are lowercased first, so the zone names and record names use lowercase.
     */
    static void setInitialConfig( String hostName
                                  , String hostDomain
                                  , String hostIPAddr
                                  , String hostMac
                                  , InetAddress[] forwarders
                                  , String email
                                  , boolean haEnabled
                                  , String dynamicUpdatesPolicy
                                  , boolean assumeDomainIsValid
                                  , String hostSerial
                                  , String region
                                  , Password mgtPassword)
    {

        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        logger.trace( "Number of forwarders = " + forwarders.length, CLASS, "setInitialConfig" );

        // Writes forwarders here only when there is more than one; setInitialConfig(NetDNS) writes
        // the full array again in every case.
        if( forwarders.length > 1 )
        {
            NetDNSForwardersFile.setForwarders( forwarders );
        }

        reload();

        NetDNSZone forwardZoneData = null;

        hostName = hostName.toLowerCase();
        hostDomain = hostDomain.toLowerCase();

        // For example, host "Node1" in domain "Example.com" gives the region zone
        // "node1.example.com". The region zone's host record is then "node1.node1.example.com".
        String regionZone = hostName + "." + hostDomain;

        // Check if we can claim this zone territory
        boolean forwardZoneExists = false;

        // With HA enabled, no probe runs and forwardZoneExists stays false, so the domain zone is
        // always built. Without HA, assumeDomainIsValid skips the dig probe and counts the domain
        // as owned elsewhere, so no domain zone is made.
        if( haEnabled != true )
        {
            // Check if the domain already has a forward zone; If yes, we "add" into that
            //
            if( assumeDomainIsValid != true )
            {
                forwardZoneExists = isZoneOwned( hostDomain );
            }
            else
            {
                forwardZoneExists = true;
            }
        }

        int zones = 0;

        if( forwardZoneExists != true )
        {

            // && binds tighter than ||, so a dynamic zone is chosen when the policy is "true" (any
            // case), or when it is "false" and no email is given. Any other policy, including
            // null, gives a plain zone with no key.
            if( ( dynamicUpdatesPolicy != null ) && dynamicUpdatesPolicy.equalsIgnoreCase( "true" )
                || 
                ( dynamicUpdatesPolicy != null ) && dynamicUpdatesPolicy.equalsIgnoreCase( "false" ) && 
                (!( email != null ) ) )
            {
                forwardZoneData = new NetDNSZone();
                forwardZoneData.setZoneName( hostDomain );
                forwardZoneData.setDynamicUpdatesAllowed( true );
                forwardZoneData.setTsigKey( TSIG_KEY );

                // named.conf file needs to have an "include" line for the secrets file
                NetDNSNamedFile namedFile = NetDNSNamedFile.openWrite();
                // The named file is backed up before the include line is added. It is saved even
                // when addIncludeFile logged a ConfigPropertyNotFoundException.
                namedFile.createBackup();
                try
                {
                    namedFile.addIncludeFile( NAMED_TSIG_FILE );
                }
                catch(ConfigPropertyNotFoundException e)
                {
                    logger.severe("BBP10400", CLASS, "setInitialConfig", e);
                }
                namedFile.saveFile();

                zones += 1;
            }
            else
            {
                // create the zone without generating the TSIG key
                forwardZoneData = new NetDNSZone();
                forwardZoneData.setZoneName( hostDomain );

                zones += 1;
            }

            try
            {
                // The domain zone gets a record named after the region zone that points at the
                // host address. An UnknownHostException is logged and leaves the zone without this
                // record.
                forwardZoneData.addHost( new NetDNSHost( regionZone, hostIPAddr, hostMac ) );
            }
            catch( UnknownHostException e )
            {
                logger.severe( "BBP10400", CLASS, "setInitialConfig", e );
            }
        }

        // Create an "Region" Zone where the whole cluster stuff will be based on
        //
        NetDNSZone regionData = new NetDNSZone();

        // This zone is always built, so zones ends at 2 when a domain zone exists and at 1
        // otherwise.
        regionData.setZoneName( regionZone );

        zones += 1;
        try
        {
            regionData.addHost(
                            new NetDNSHost( hostName + "." + regionZone, hostIPAddr, hostMac ) );
        }
        catch( UnknownHostException e )
        {
            logger.severe( "BBP10400", CLASS, "setInitialConfig", e );
        }

        // Create a SRV record
        NetDNSService service = new NetDNSService();
        // Port, priority and weight are all zero; the service data is carried in the TXT entries
        // added below.
        service.setDomainName( regionZone );
        service.setServiceName( "_bbp-region._udp." + regionZone );
        service.setPort( 0 );
        service.setPriority( 0 );
        service.setWeight( 0 );

        // Each dot becomes a backslash and a space. For example, "node1.example.com" yields
        // "node1\ example\ com._bbp-region._udp.node1.example.com".
        String serviceInstanceName = regionZone.replace( ".", "\\ " ) + "._bbp-region._udp."
                        + regionZone;
        service.setServiceInstanceName( serviceInstanceName );

        service.addText( "version", OSUtils.getBbpVersion().toString() );
        service.addText( "ipAddr", hostIPAddr );
        service.addText( "serial", hostSerial );
        // The state entry is always the text "100".
        service.addText( "state", Integer.toString( 100 ) );

        regionData.addService( service );

        // Create the DNS object which will hold all the NEW DNS zones and configuration
        NetDNS netDNS = new NetDNS();

        // Set the forwarders
        netDNS.setForwarders( forwarders );

        // Set the zone data
        NetDNSZone[] zoneData = new NetDNSZone[zones];
        // The array length equals the zone count, so the domain zone takes index 0 and the region
        // zone index 1. With no domain zone, the region zone alone fills index 0.
        if( forwardZoneData != null )
        {
            zoneData[0] = forwardZoneData;
            zoneData[1] = regionData;
        }
        else
        {
            zoneData[0] = regionData;
        }

        netDNS.setZones( zoneData );

        // Now we are ready to create the new NAMED configuration file
        try
        {
            // The next step is posted only after the rebuild returns without an exception, and
            // only when a domain zone was built and an email was given. The strings passed are
            // message keys with their parameters.
            setInitialConfig( netDNS );

            if( forwardZoneExists != true && email != null )
            {
                NetPlatformServicesLinux platform = new NetPlatformServicesLinux();

                String description = "BBP10727";
                String[] params =
                    { hostDomain, email, hostIPAddr };

                platform.postNextStep( "BBP10725", null, description, params, null,
                                NextStep.CATEGORY.COOL_THINGS, region, mgtPassword );
            }
        }
        catch( ConfigFileException e )
        {
            // A ConfigFileException from the rebuild is logged here, so the caller gets no signal
            // of failure.
            logger.severe( "BBP10400", CLASS, "setInitialConfig", e );
        }
    }

    /**
     * Rebuilds the live config from scratch. It deletes the live file, clears all zone data files,
     * copies the install copy over the live path, and reopens that copy for editing. It then adds
     * the forwarders include, a logging section and one block for each new zone and its reverse
     * zones. ConfigFileException goes to the caller.
     */
    static void setInitialConfig(NetDNS config) throws ConfigFileException
    {
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        // Remove the current configuration file
        File namedFile = new File(NAMED_CONFIG_FILE);
        // The old file is deleted first, so the copy below starts from the install copy alone.
        if(namedFile.exists()) namedFile.delete();

        // Clean out the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        // Clears the existing zone data files before the zones are written again.
        dataFile.cleanZones();

        // Restore production named.file
        ConfigTextFile configFile = null;
        configFile = new ConfigTextFile(NAMED_INSTALL_CONFIG_FILE, true, 0);
        // saveAs writes the install copy to the live path and then releases the install copy.
        saveCopyAndUnlock(configFile, NAMED_CONFIG_FILE, "setInitialConfig");

        // Reopens the freshly copied live file for editing.
        configFile = new ConfigTextFile(NAMED_CONFIG_FILE, true, 0);

        // Write the forwarders file and make sure the config file includes it
        NetDNSForwardersFile.setForwarders(config.getForwarders());

        // The include is added right after the first "#forwarders" line, but only when no later
        // line mentions forwarders.conf. Without that marker nothing is added. The searches move
        // onward from the cursor, which is why reset follows.
        if(configFile.hasNextMatchedLine("#forwarders") == true)
        {
            configFile.nextMatchedLine("#forwarders");
            if(configFile.hasNextMatchedLine("forwarders.conf")!=true)
            {
                configFile.insertAfterCurrentLine("\tinclude \"/etc/named.d/forwarders.conf\";");
            }
        }
        // Rewinds the cursor so the logging search starts at the top of the file.
        configFile.reset();

        // add the logging section
        if(configFile.hasNextMatchedLine("logging {") != true)
        {
            // The logging section is added only when no "logging {" line exists. Query logging
            // goes to its own file, rotated over 3 versions of 1M each.
            configFile.addLineAtEnd(" ");
            configFile.addLineAtEnd("logging {");
            configFile.addLineAtEnd("\tcategory default { log_syslog; };");
            configFile.addLineAtEnd("\tchannel log_syslog { syslog; };");
            configFile.addLineAtEnd("\tchannel query_logging {");
            configFile.addLineAtEnd("\t\tfile \"/var/log/named_querylog\"");
            configFile.addLineAtEnd("\t\t\tversions 3 size 1M;");
            configFile.addLineAtEnd("\t\tprint-time yes;");
            configFile.addLineAtEnd("\t};");
            configFile.addLineAtEnd("\tcategory queries { query_logging; };");
            configFile.addLineAtEnd("};");
        }

        // Update the config file with the domains (zones)
        ArrayList<NetDNSZone> zones = config.getZones();
        // A zone whose data file already exists is skipped completely: no data is written and no
        // block is added for it or for its reverse zones.
        for(NetDNSZone z : zones)
        {
            if(!dataFile.zoneExists(z))
            {
                //Now add all of the DNS entries
                dataFile.setZoneDataFile(z, true);
                dataFile.save();
                logger.info(new BBPMessage("BBP10401",
                               null, z.getZoneName()), CLASS,
                               "setInitialConfig");
                //deal with NAMED config file
                configFile.reset();

                // This names needs to be trimmed to get rid of the last "."
                //
                String zoneName = z.getZoneName();
                // Zone names must end with a dot, which is cut off here; for example,
                // "example.com." becomes "example.com".
                String formatedName = zoneName.substring(0, zoneName.length() - 1);

                // The block is added only once per name. A keyed zone gets an allow-update clause
                // and a file under dyn/. Any other zone gets a file under a folder named after its
                // zone type.
                if(configFile.hasNextMatchedLine("zone \"" + formatedName + "\" in {") != true)
                {
                    configFile.addLineAtEnd(" ");
                    configFile.addLineAtEnd("zone \"" + formatedName + "\" in {");
                    configFile.addLineAtEnd("\ttype " + z.getZoneType() + ";");
                    if(z.getTsigKey() != null)
                    {
                        configFile.addLineAtEnd("\tallow-update { key " + z.getTsigKey().trim() + "; };");
                        configFile.addLineAtEnd("\tfile \"dyn/" + formatedName + "\";");
                    }
                    else
                    {
                        configFile.addLineAtEnd("\tfile \"" + z.getZoneType() + "/" + formatedName + "\";");
                    }
                    configFile.addLineAtEnd("\tallow-transfer { none; };");
                    configFile.addLineAtEnd("};");
                }

                // Now add all of the reverse zone entries
                ArrayList<String> reverseZones = dataFile.getReverseZoneNames();
                // Reverse zone names come from dataFile after setZoneDataFile. Each one gets the
                // same kind of block, using the type and key of this forward zone.
                if(reverseZones.size() > 0)
                {
                    for(int i = 0; i < reverseZones.size(); i++)
                    {
                        // Rewinds the cursor before each search, because the previous search moved
                        // it.
                        configFile.reset();

                        zoneName = reverseZones.get(i);
                        formatedName=zoneName.substring(0, zoneName.length() - 1);

                        if(configFile.hasNextMatchedLine("zone \"" + formatedName + "\" in {") != true)
                        {
                            configFile.addLineAtEnd(" ");
                            configFile.addLineAtEnd("zone \"" + formatedName + "\" in {");
                            configFile.addLineAtEnd("\ttype " + z.getZoneType() + ";");
                            if(z.getTsigKey() != null)
                            {
                                configFile.addLineAtEnd("\tallow-update { key " + z.getTsigKey().trim() + "; };");
                                configFile.addLineAtEnd("\tfile \"dyn/" + formatedName + "\";");
                            }
                            else
                            {
                                configFile.addLineAtEnd("\tfile \"" + z.getZoneType() + "/" + formatedName + "\";");
                            }
                            configFile.addLineAtEnd("\tallow-transfer { none; };");
                            configFile.addLineAtEnd("};");
                        }
                     }
                }
            }
        }

        //Update the NAMED config file
        configFile.save();
    }

    /**
     * Restarts the name server and then the name service cache daemon through their scripts in the
     * autostart directory. The second restart runs even when the first returns non-zero. It
     * returns false if either command returns non-zero or throws; an exception during the first
     * command also skips the second.
     */
    static boolean reload()
    {
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        boolean status = true;

        // Restart named and the name service cache daemon
        String ibmbDir = OSUtils.getPath( OSUtils.OSPath.IBMB_AUTOSTART_DIR );
        String command = null;

        try
        {
            command = ibmbDir + "/named restart";

            CommandRunner runner = new CommandRunner( logger );

            int rc = runner.runCommand( command );
            // A non-zero return code is logged as a warning with the command and its code, and the
            // method carries on.
            if( rc != 0 )
            {
                // log non zero return code
                String[] details =
                    { command, Integer.toString( rc ) };
                logger.warning( new BBPMessage( "BBP10803", null, details ), CLASS, "reload" );
                status = false;
            }

            command = ibmbDir + "/nscd restart";
            rc = runner.runCommand( command );
            if( rc != 0 )
            {
                // log non zero return code
                String[] details =
                    { command, Integer.toString( rc ) };
                logger.warning( new BBPMessage( "BBP10803", null, details ), CLASS, "reload" );
                status = false;
            }
        }
        catch( IOException e )
        {
            logger.severe( "BBP10400", CLASS, "reload", e );
            status = false;
        }
        catch( InterruptedException e )
        {
            logger.severe( "BBP10400", CLASS, "reload", e );
            status = false;
        }

        return status;
    }

    // returns true if domain name is already being serviced by another DNS server
    static boolean isZoneOwned(String domain)
    {
        // Tries two dig probes and logs as it goes. The second probe runs only when the first
        // printed nothing. Any exception is logged and the current value of zoneExists is
        // returned, which is false if the exception came before any output.
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        boolean zoneExists = false;

        String binDir = OSUtils.getPath( OSUtils.OSPath.IBMB_BIN_DIR );

        try
        {
            String domainDotOpt = domain.trim();

            CommandRunner runner;

            // A trailing dot is added when missing, so "example.com" becomes "example.com.".
            if(!domainDotOpt.endsWith("."))
                domainDotOpt += ".";

            // The name must be a lone dot, or start with a letter, digit or underscore and contain
            // only those plus dots and hyphens. Spaces and other characters are rejected before
            // the name goes into the command string. The exception is caught below, so an invalid
            // name returns false.
            if(!domainDotOpt.matches("\\.|[A-Za-z0-9_][A-Za-z0-9_.-]*"))
                throw new IllegalArgumentException("Invalid domain name: " + domain);

            runner = new CommandRunner(logger);

            String command = binDir + "/dig " + domainDotOpt + " NS +nofail +short +nssearch +identify";

            runner.runCommand(command);
            logger.trace("Output from command" + command, CLASS, "isZoneOwned");
            for(String line : runner.getOutputList() )
            {
                logger.trace(line, CLASS, "isZoneOwned");
                // Any line of standard output from the +short +nssearch probe marks the zone as
                // owned.
                zoneExists = true;
            }

            ArrayList<String> errorList = runner.getErrorList();
            // Error output is logged as BBP10816 with the command, but it does not change the
            // result.
            if(!errorList.isEmpty())
            {
                logger.severe(new BBPMessage("BBP10816", null, command), CLASS, "isZoneOwned");
                for(String line : errorList)
                    logger.severe(line, CLASS, "isZoneOwned");
            }

            // The second probe asks for plain NS output. Its text is read from the error list, and
            // a line containing "ANSWER SECTION" marks the zone as owned.
            if( zoneExists != true )
            {
                // if an answer section is returned, then we can assume the zone exists
                command = binDir + "/dig " + domainDotOpt + " NS +nofail";
                runner.runCommand(command);
                logger.trace("Output from command" + command, CLASS, "isZoneOwned");

                for(String line : runner.getErrorList() ) // remote error msgs are redirected to std error as well
                {
                    logger.trace(line, CLASS, "isZoneOwned");
                    if(line.contains("ANSWER SECTION"))
                    {
                        zoneExists = true;
                    }
                }

                errorList = runner.getErrorList();
                if(!errorList.isEmpty())
                {
                    logger.severe(new BBPMessage("BBP10816", null, command), CLASS, "isZoneOwned");
                    for(String line : errorList)
                        logger.severe(line, CLASS, "isZoneOwned");
                }
            }
        }
        catch(Exception e)
        {
            logger.severe( "BBP10400", CLASS, "isZoneOwned", e);
        }
        return zoneExists;
    }

    String getTSIGKey(String domain)
    {
        // Needs a handle from openRead or openWrite. It returns the key named in the first
        // allow-update line of the block that begins with `zone "` + domain, or null when there is
        // no such block or line.
        assert configFile != null;

        String key = null;
        boolean currentBlock = false;

        configFile.reset();

        if(configFile.hasNextMatchedLine("zone \"" + domain) == true)
        {
            configFile.nextMatchedLine("zone \"" + domain);
            currentBlock = true;
        }
        else
        {
            currentBlock = false;
        }

        // The scan stops at the block's closing "};" or after the first allow-update line, whether
        // or not that line names a key.
        while(configFile.hasNextLine() && currentBlock == true)
        {
            String nextLine = configFile.nextLine();
            if(nextLine.trim().startsWith("};"))
            {
                // we have come to the end of the zone description
                currentBlock = false;
            }
            else
            {
                // check if this line is concerned with TSIG
                if(nextLine.indexOf("allow-update") != -1)
                {
                    // determine if this line also contains the TSIG key info
                    String[] splitLine = nextLine.split("\\s+");
                    for(int i = 0; i < splitLine.length; i++)
                    {
                        if(splitLine[i].equals("key"))
                        {
                            key = splitLine[i+1];
                            if(key.endsWith(";"))
                                key = key.substring(0, key.length() - 1);
                        }
                    }
                    currentBlock = false;
                }
            }
        }
        return key;
    }

    /**
     * When the key file already exists, the key name is returned without running anything.
     * Otherwise genDDNSkey creates the file and its return code is logged. The key name is
     * returned only on status 0; an exception leaves status at -1, and the result is null.
     */
    static String generateTSIGKey()
    {
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        String key = null;

        // first check if a key already exists
        File f = new File(NAMED_TSIG_FILE);
        if(f.exists() != true)
        {
            int status = -1;

            CommandRunner runner = new CommandRunner( logger );

            String command = "genDDNSkey -f " + NAMED_TSIG_FILE + " --force";

            try
            {
                status = runner.runCommand(command);

                // log the return code
                String[] details = { command, Integer.toString(status) };
                logger.info(new BBPMessage("BBP10803", null, details),
                               CLASS,
                               "generateTSIGKey");
            }
            catch(InterruptedException e)
            {
                logger.severe("BBP10400", CLASS, "generateTSIGKey", e);
            }
            catch(IOException e)
            {
                logger.severe("BBP10400", CLASS, "generateTSIGKey", e);
            }
            if(status == 0) key = TSIG_KEY;
        }
        else
        {
            logger.trace("TSIG Key File Already Exists.", CLASS, "generateTSIGKey");
            key = TSIG_KEY;
        }
        return key;
    }

    void addHostZoneEntries(NetDNSHost host) throws ConfigFileException
    {
        // Wraps the host in a one-host zone named after the host's domain and writes its records
        // to the zone data files. It then adds keyless blocks for that zone and for only the first
        // reverse zone that the data file reports. For example, domain "example.com." gives the
        // block name and file name "example.com".
        assert configFile != null;

        NetDNSZone z = new NetDNSZone();
        String zoneName = host.getHostDomain();
        z.setZoneName(zoneName);
        z.addHost(host);

        // Now add the entries into the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.addZoneEntries(z);

        // We also have to update the zone information in the named config file
        String formatedZoneName=zoneName.substring(0, zoneName.length() - 1);

        addZone(formatedZoneName, z.getZoneType(), formatedZoneName, null);

        // Only the first reverse zone is added
        ArrayList<String> reverseZones = dataFile.getReverseZoneNames();
        if(reverseZones.size() > 0)
        {
            // Format file
            formatedZoneName=reverseZones.get(0);
            formatedZoneName=formatedZoneName.substring(0, formatedZoneName.length() - 1);

            addZone(formatedZoneName, z.getZoneType(), formatedZoneName, null);
        }
    }

    /**
     * Removes the host's records from the zone data files only; the zone blocks in the config file
     * are left in place.
     */
    void removeHostZoneEntries(NetDNSHost host) throws ConfigFileException
    {
        assert configFile != null;

        NetDNSZone z = new NetDNSZone();
        z.setZoneName(host.getHostDomain());
        z.addHost(host);

        // Now remove the entries from the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.removeZoneEntries(z);
    }

    void addHostZoneEntries(NetDNSAlias alias) throws ConfigFileException
    {
        assert configFile != null;

        NetDNSZone z = new NetDNSZone();
        String aliasName = alias.getAliasName();
        String domain = aliasName.substring(aliasName.indexOf('.')+1);
        z.setZoneName(domain);
        z.addAlias(alias);

        // Now add the entries into the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.addZoneEntries(z);

        // We also have to update the zone information in the named config file
        String formatedZoneName=domain.substring(0, domain.length() - 1);

        addZone(formatedZoneName, z.getZoneType(), formatedZoneName, null);
    }

    void removeHostZoneEntries(NetDNSAlias alias) throws ConfigFileException
    {
        assert configFile != null;

        NetDNSZone z = new NetDNSZone();
        String aliasName = alias.getAliasName();
        // Removal takes the domain from the alias name, as used when adding.
        String domain = aliasName.substring(aliasName.indexOf('.')+1);
        z.setZoneName(domain);
        z.addAlias(alias);

        // Now remove the entries from the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.removeZoneEntries(z);
    }

    void addZoneEntries(NetDNSZone z) throws ConfigFileException
    {
        // Works like the host version, but passes the zone's own TSIG key (which may be null). A
        // keyed zone's block and its first reverse zone's block then get allow-update clauses and
        // files under dyn/.
        assert configFile != null;

        String zoneName = z.getZoneName();

        // Add the entries into the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.addZoneEntries(z);

        // We also have to update the zone information in the named config file
        String formatedZoneName=zoneName.substring(0, zoneName.length() - 1);

        addZone(formatedZoneName, z.getZoneType(), formatedZoneName, z.getTsigKey());

        // Only the first reverse zone is added
        ArrayList<String> reverseZones = dataFile.getReverseZoneNames();
        if(reverseZones.size() > 0)
        {
            // Format file
            formatedZoneName=reverseZones.get(0);
            formatedZoneName=formatedZoneName.substring(0, formatedZoneName.length() - 1);

            addZone(formatedZoneName, z.getZoneType(), formatedZoneName, z.getTsigKey());
        }
    }

    void removeZoneEntries(NetDNSZone z) throws ConfigFileException
    {
        // Only the zone data files change; config blocks stay as they are.
        assert configFile != null;

        // Remove the entries from the zone data files
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.setZoneDataFile(z, true);
        dataFile.removeZoneEntries(z);

        // We don't have to update the configuration file, so leave it up to the caller to reload it
    }

    /**
     * Writes the file, clears the handle so the object must be opened again before any further
     * instance call, and then restarts the daemons so the changes take effect.
     */
    void save() throws ConfigFileException
    {
        configFile.save();
        configFile = null;
        reload();
    }

    void unlock()
    {
        // Releases the handle without writing. The handle is cleared even if unlock fails, and
        // that failure is only logged.
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );

        try {
            configFile.unlock();
        } catch (ConfigFileException e) {
            logger.severe("BBP10400", CLASS, "unlock", e);
        }
        configFile = null;
    }

    protected void addZone(String formatedName, NetDNSZone.ZoneType zoneType, String zoneFile, String tsig)
    {
        // Appends a block only when no `zone "<name>" in {` line exists. For example,
        // ("example.com", type, "example.com", null) adds a blank line, the header, "\ttype
        // <type>;", "\tfile \"<type>/example.com\";", "\tallow-transfer { none; };" and "};".
        assert configFile != null;

        configFile.reset();

        if(configFile.hasNextMatchedLine("zone \"" + formatedName + "\" in {") != true)
        {
            configFile.addLineAtEnd(" ");
            configFile.addLineAtEnd("zone \"" + formatedName + "\" in {");
            configFile.addLineAtEnd("\ttype " + zoneType + ";");
            if(tsig != null)
            {
                configFile.addLineAtEnd("\tallow-update { key " + tsig.trim() + "; };");
                configFile.addLineAtEnd("\tfile \"dyn/" + zoneFile + "\";");
            }
            else
            {
                configFile.addLineAtEnd("\tfile \"" + zoneType + "/" + zoneFile + "\";");
            }
            configFile.addLineAtEnd("\tallow-transfer { none; };");
            configFile.addLineAtEnd("};");
        }
    }

    protected void deleteZone(NetDNSZone z) throws ConfigFileException
    {
        // Every line that contains the zone's header, with the trailing period removed, is deleted
        // along with its block. The zone's data file is then removed through NetDNSZoneDataFile.
        assert configFile != null;

        // Loop through the file removing the entries for the zone
        configFile.reset();
        while(configFile.hasNextLine())
        {
            String currentLine = configFile.nextLine();
            String searchName = null;

            searchName = "zone \"" + z.getZoneNameNoPeriod() + "\" in {";

            int index = currentLine.indexOf(searchName);
            if(index >= 0)
            {
                // Brace counting finds the end of the block. The header opens level 1, a line like
                // "\tallow-update { key K; };" holds both braces and leaves the level unchanged,
                // and "};" drops it to 0, which ends the deletion.
                int level = 1;
                configFile.deleteCurrentLine();
                while(configFile.hasNextLine())
                {
                    String nextLine = configFile.nextLine();
                    configFile.deleteCurrentLine();
                    if(nextLine.contains("{")) level += 1;
                    if(nextLine.contains("}")) level -= 1;
                    if(level == 0) break;
                }
                // We need to remove the blank line left behind
                while(configFile.hasNextLine())
                {
                    if(configFile.nextLine().trim().length() == 0) configFile.deleteCurrentLine();
                    else break;
                }
            }
        }

        // Remove the domain file if it exists
        NetDNSZoneDataFile dataFile = NetDNSZoneDataFile.getPlatform();
        dataFile.deleteZone(z);
    }
    
    ArrayList<String> getZoneEntries() throws ConfigFileException
    {
        // Collects every quoted token on lines that start with "zone" and contain "in", without
        // their first and last characters. For example, `zone "example.com" in {` yields
        // "example.com". An exception is logged and the names gathered so far are returned.
        assert configFile != null;

        // Loop through the file collecting the zone names
        configFile.reset();
        
        BBPLogger logger = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );
        String currentLine = null ;
        ArrayList<String> entries = new ArrayList<String>();
        
        try
        {
            if( configFile.hasNextLine())
            {
                currentLine = configFile.nextLine();
            }
            // currentLine stays null once the file runs out, which ends the loop; an empty file
            // returns an empty list.
            while(currentLine != null)
            {
                String trimmedLine = currentLine.trim();
                if(trimmedLine.startsWith("zone") && trimmedLine.contains("in"))
                {
                    //append the domain entry to the array list
                    String [] zoneEntry = trimmedLine.split("\\s+");
                    for(int i =0; zoneEntry != null && i <zoneEntry.length; i++ )
                    {
                        if(zoneEntry[i].startsWith("\""))
                        {
                            entries.add(zoneEntry[i].substring(1,(zoneEntry[i].length()-1)));
                            logger.trace("zone line:"+zoneEntry[i].substring(1,(zoneEntry[i].length()-1)), CLASS, "getZoneEntries");
                        }
                    }
                }
                currentLine = null;
                if( configFile.hasNextLine())
                {
                    currentLine = configFile.nextLine();
                }
            }
        }
        catch(Exception e)
        {
            logger.severe( "BBP10400", CLASS, "getZoneEntries", e );
        }
        
        return entries;
    }
}
