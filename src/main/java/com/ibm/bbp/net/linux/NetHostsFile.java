package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.UnknownHostException;

// Reads and writes the config file one line at a time.

class NetHostsFile
{
    static final String COPYRIGHT  = " Licensed Materials - Property of IBM, (C) COPYRIGHT 2007 " +
                                      "All Rights Reserved. US Government Users restricted Rights - " + 
                                      " Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
                                      "Contract with IBM Corp.";
    
    private static final String HOSTS_CONFIG_FILE = "/etc/hosts";
    private static final String LOOPBACK = "127.0.0.1";

    private static final String CLASS     = NetHostsFile.class.getName();

    private ConfigTextFile hostsFile = null;
    private BBPLogger      netLogger = null;   
    
    
//Opens etc/hosts for reading
    static NetHostsFile openRead()
    {
        BBPLogger logger = null;
        ConfigTextFile hosts = null;
        
        logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        
        try
        {
            hosts = new ConfigTextFile(HOSTS_CONFIG_FILE);
        } catch(ConfigFileException confE)
        {
            logger.severe("BBP10140", CLASS, "openRead", confE);
            
            // The failure is only logged, so callers must check for null.
            return null;
        }
        
        // Make the new NetHostsFile instance using the text file
        NetHostsFile nst = new NetHostsFile();
        nst.hostsFile = hosts;       
        nst.netLogger = logger;
        
        return nst;
    }
    
    
    static NetHostsFile openWrite()
    {
        BBPLogger logger = null;
        ConfigTextFile hosts = null;
        
        logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        
        try
        {
            // Opened with (true, 0) like the other write paths. Finish with saveFile or unlock.
            hosts = new ConfigTextFile(HOSTS_CONFIG_FILE, true, 0);
        } catch(ConfigFileException confE)
        {
            logger.severe("BBP10140", CLASS, "openWrite", confE);
            
            return null;
        }
        
        // Make the new NetHostsFile instance using the text file
        NetHostsFile nst = new NetHostsFile();
        nst.hostsFile = hosts;
        nst.netLogger = logger;
        
        return nst;
    }
    
    
    //  Save the configuration file to it's original location
    void saveFile()
    {        
        try
        {
            hostsFile.save();
        }
        catch(ConfigFileException confE)
        {
            netLogger.severe("BBP10140", CLASS, "saveFile", confE);
        }
        
        // The file is dropped even when the save fails, so any further use needs a new openRead or
        // openWrite.
        hostsFile = null;
    }
    
    
    void unlock()
    {
        try
        {
            hostsFile.unlock();
        }
        catch(ConfigFileException confE)
        {
            netLogger.severe("BBP10140", CLASS, "unlock", confE);
        }
        
        // As with saveFile, the instance holds no file after this call.
        hostsFile = null;
    }
   
    // Create a backup copy of the network configuration file if one does not already exist
    void createBackup()
    {
        assert hostsFile != null;
     
        // "/etc/hosts" gives "<backup dir>/backup.hosts".
        String fullBackupPath = NetPlatformServicesLinux.getBackupDirectory() + "/backup." + HOSTS_CONFIG_FILE.substring(HOSTS_CONFIG_FILE.lastIndexOf('/') + 1);
        
        File f = new File(fullBackupPath);
        // Only the first backup is kept, and later calls leave an existing one unchanged.
        if(!f.exists())
        {
            try
            {
                hostsFile.saveAs(fullBackupPath, 0);
            }
            catch(ConfigFileException confE)
            {
                netLogger.severe("BBP10140", CLASS, "createBackup", confE);
            }
            
        }
    }
    

    // Initialize host table
    void initialize() 
    {
        
        assert hostsFile != null;
        
        // Reset config file so that we iterate through all lines on file
        hostsFile.reset();
        
        boolean found = false;
        while (hostsFile.hasNextLine())
        {
        
            String line = hostsFile.nextLine();
            if (!line.contains(LOOPBACK))
            {
                hostsFile.deleteCurrentLine();
            } else
            {
                found = true;
            }
        }

        // if loopback entry not found after searching all lines, then add it
        if (!found)
            hostsFile.addLineAtEnd(LOOPBACK + " localhost loopback");
        
        netLogger.trace("Host table initialized",CLASS,"initialize");
    }
     
    // For the specified interface, add an entry for the host
    boolean addHost(NetDNSHost host, boolean replace )
    {

        assert hostsFile != null;
        
        //Reset config file so that we iterate through all lines on file
        hostsFile.reset();
        
        boolean addedline = false;
        String hostName = host.getHostName();
        // The last character of getHostName() is dropped, so the name must not be empty. The line
        // has the form "<address><TAB><name less its last char> <short name>".
        String newLine = host.getHostAddress() + "\t" + hostName.substring(0,hostName.length()-1) + " " + host.getHostShortName();

        // Each matched line is checked again, so only a line whose first field equals the address
        // is treated as this host's entry.
        while(hostsFile.hasNextMatchedLine(host.getHostAddress()))
        {	
        	String searchResult = hostsFile.nextMatchedLine(host.getHostAddress());
        	String ary[] = searchResult.split("\\s+", 2); //stop after first whitespace

        	if ( ary[0].equals(host.getHostAddress()) ) 
        	{
        		if (replace)
        		{
        			hostsFile.replaceCurrentLine( newLine );
        			addedline = true;
        		}
        		else
        			return false;  // already in file
        		break; 
        	}
        }

        // Without an exact first-field match the entry is appended. Only an existing entry kept
        // without replace returns false.
        if (!addedline) 
        {
        	hostsFile.addLineAtEnd(newLine);
        	addedline= true;
        }

        if (addedline)
        {
        	netLogger.trace("Entry added to host table: " + newLine, CLASS, "addHost");
        }
        	
        return addedline;
    }
    
    // For the specified interface and host, add alias entry for the host
    boolean addAlias(String alias, NetDNSHost host )
    {

        assert hostsFile != null;
                             
        // Reset config file so that we iterate through all lines on file
        hostsFile.reset();
        
        // The alias is appended to every line whose first field is the address. The method returns
        // false when no such line exists.
        boolean addedline = false;
        while(hostsFile.hasNextMatchedLine(host.getHostAddress()))
        {         
            String searchResult = hostsFile.nextMatchedLine(host.getHostAddress());
            // The split has no limit, so every name on the line is compared with the alias,
            // exactly and case-sensitively.
            String ary[] = searchResult.split("\\s+");

            if( ary[0].equals(host.getHostAddress()) ) 
            {
            	boolean match = false;
            	for ( int i=1; i < ary.length; i++ ) {
            		if ( ary[i].equals(alias) )
            		{
                		match = true;
                		break;
                	}
            	}

            	if ( match )
            	{
            		netLogger.trace("Alias entry already defined in host table: " + searchResult, CLASS, "addAlias");
            		// Returns false at the first line that already holds the alias, even if
            		// earlier lines for the same address were already extended.
            		return (false);
            	}
            	
            	String newLine = searchResult + " " + alias;
                hostsFile.replaceCurrentLine( newLine );
                addedline = true;
                netLogger.trace("Alias entry added to host table: " + newLine, CLASS, "addAlias");
            }
        }

        return (addedline);
    }
    
    
    
    // For the specified interface, remove an entry for the host
    boolean removeHost(NetDNSHost host)
    {

        assert hostsFile != null;
        
        // The cursor is reset because earlier calls may have left it part way through the file.
        hostsFile.reset();
        
        boolean deletedline = false;
        while(hostsFile.hasNextMatchedLine(host.getHostAddress()))
        {
            String searchResult = hostsFile.nextMatchedLine(host.getHostAddress());
            String ary[] = searchResult.split("\\s+", 2); //stop after first whitespace

            // Every exact line is deleted, so duplicate entries for the address all go.
            if ( ary[0].equals(host.getHostAddress()) )
            {
            	hostsFile.deleteCurrentLine();
            	deletedline = true; 
            }
        }
        
        if (deletedline)
        	netLogger.trace("Entry removed from host table: " + host.getHostAddress(), CLASS, "removeHost");
        	
        return deletedline;
    }
    
    // For the specified interface, update the entry for the host
    static void updateHost(NetInterfaceData oldData, NetInterfaceData newData )
    {

        NetDNSHost oldHost = null;
        NetDNSHost newHost = null;
        try
        {
            oldHost = new NetDNSHost(oldData.getHostName(), oldData.getIpAddress(), oldData.getSubnetMask());
            newHost = new NetDNSHost(newData.getHostName(), newData.getIpAddress(), newData.getSubnetMask());
        }
        catch(UnknownHostException e) {
        	BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
            logger.severe("BBP10140", CLASS, "updateHost", e);
            return;
        }

        NetHostsFile nh = openWrite();	
        if (nh == null)
            return;
        nh.createBackup();
        // The backup is taken before either change. Removing before adding means an unchanged
        // address still ends with one line, now at the end of the file.
        nh.removeHost(oldHost);
        nh.addHost(newHost, true);
        nh.saveFile();
        
    }
    
    // For the specified ip address search hosts file for corresponding host 
    String getHost(String ipAddress )
    {

        //Reset config file so that we iterate through all lines on file
        hostsFile.reset();
        
        String line = null;
        String ipAddr = ipAddress.toLowerCase();
        
        // Every matched line is read and the last one wins. The whole line is returned, not only
        // the name, and null when nothing matches. The address is lowercased before matching, and
        // the first field is not compared here.
        while(hostsFile.hasNextMatchedLine(ipAddr))
        {   
            line = hostsFile.nextMatchedLine(ipAddr);
        }

        return line;

    }

}
