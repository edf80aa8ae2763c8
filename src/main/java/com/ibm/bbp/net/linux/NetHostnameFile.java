/*
 * Keeps the host and domain name in a plain text file whose first line holds "host.domain".
 * getHostname and getDomain both read that line through getHostDomainName and split it at the
 * first dot, with fixed fallbacks when nothing is there. setHostDomainName validates both parts,
 * rewrites the first line, saves, and only then applies the names to the running system through
 * the hostname and domainname commands. createBackup copies the file once into the shared backup
 * directory.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.util.regex.Pattern;

// Reads and writes the config file one line at a time.

class NetHostnameFile
{
        
    /**
     * Returned by getDomain when the file cannot be opened, is empty, or its first line has no
     * dot.
     */
    private static final String DOMAIN_NAME    = "ibmb.bluenet";
    private static final String HOSTNAME_FILE  = "/etc/HOSTNAME";
    
    private static final String CLASS          = NetHostnameFile.class.getName();
    private static BBPLogger netLogger         = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    
    /**
     * One DNS-style label that begins and ends with a letter or digit and has hyphens only inside,
     * so "a" and "web-1" match while "-a" and "a-" do not.
     */
    private static final String  LABEL         = "[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?";
    private static final Pattern HOST_PATTERN  = Pattern.compile(LABEL);
    /**
     * Dot-separated labels: "corp.lan" matches, while "corp." and "corp..lan" do not. With
     * HOST_PATTERN this limits setHostDomainName input to letters, digits, hyphens and dots before
     * it reaches the file or the command lines.
     */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile(LABEL + "(?:\\." + LABEL + ")*");
    
    
    static void createBackup()
    {
        ConfigTextFile hostnameTextFile = null;
        try
        {   
            hostnameTextFile = new ConfigTextFile(HOSTNAME_FILE, true, 0);
        } catch (ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null,HOSTNAME_FILE );
            netLogger.severe(msg, CLASS, "createBackup", confE);
            return;
        }

        
        // Gives "<backup dir>/backup.HOSTNAME", the text after the last slash of the file path.
        String fullBackupPath = NetPlatformServicesLinux.getBackupDirectory() + "/backup." + HOSTNAME_FILE.substring(HOSTNAME_FILE.lastIndexOf('/') + 1);
        
        try
        {
            // Look for pre-existing backup  
            File f = new File(fullBackupPath);
            // An existing backup is never overwritten, so the first copy taken is the one kept.
            if(!f.exists())
                hostnameTextFile.saveAs(fullBackupPath, 0);
        } catch (ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null, HOSTNAME_FILE );
            netLogger.severe(msg, CLASS, "createBackup", confE);
        } finally
        {
            // Runs whether or not saveAs failed, so the file opened with the three-argument form
            // is released on every path past a successful open.
            try
            {
                hostnameTextFile.unlock();
            } catch (Exception unlockE)
            {
                BBPMessage msg =  new BBPMessage("BBP10170", (String)null, HOSTNAME_FILE );
                netLogger.severe(msg, CLASS, "createBackup", unlockE);
            }
        }
    }
    
    
    static String getDomain()
    {
        String  domain;
        String  hostName;
        
        hostName = getHostDomainName();
        if (hostName == null)
        {
        	domain = DOMAIN_NAME;
        }
        else
        {
        	// Splits at the first dot, so "node1.corp.lan" gives "corp.lan", while "node1" falls
        	// back to DOMAIN_NAME.
        	if (hostName.contains("."))
        		domain = hostName.substring(hostName.indexOf('.')+1);
        	else
        		domain = DOMAIN_NAME;
        }
        
       return(domain);
    }
    

    static String getHostDomainName()
    {
        ConfigTextFile hostnameTextFile = null;
        try
        {   
            hostnameTextFile = new ConfigTextFile(HOSTNAME_FILE);
        } catch (ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null,HOSTNAME_FILE );
            netLogger.severe(msg, CLASS, "getHostDomainName", confE);
            return null;
        }
        
        
        String s = null;
        
        // Only the first line is read. An empty file returns null, the same as a failed open, and
        // callers cannot tell the two apart.
        if(hostnameTextFile.hasNextLine())
        {
            s = hostnameTextFile.nextLine();
            
        }
        
        return s;
    }
    
    
    static String getHostname()
    {
        String hostname;
        String hostDomain;
        
        hostname = null;
        hostDomain = getHostDomainName();
        
        // With no stored name the hostname is built from the serial number, e.g. "ABC123" becomes
        // "ibmabc123". With no serial, a fixed name is used.
        if (hostDomain == null)
        {
        	 NetPlatformServicesLinux cmdServices = new NetPlatformServicesLinux();
        	 String serialNumber = cmdServices.getSerialNumberForDisplay();
        	 if (serialNumber == null)
        	 {
        		 hostname = "ibm9999999";
        	 }
        	 else
        	 {
        		 hostname = "ibm" + serialNumber.toLowerCase();
        	 }
         } else if (hostDomain.contains("."))
        {
            // Drop domain from hostname
            hostname = hostDomain.substring(0, hostDomain.indexOf('.'));
        } else
        {
            hostname = hostDomain;
        }
        
        return hostname;
    }
    
    static void setHostDomainName(String host, String domain)
    {
        // Validation comes before the file is opened, so rejected input leaves both the file and
        // the running hostname unchanged.
        if (host == null || domain == null
                || !HOST_PATTERN.matcher(host).matches()
                || !DOMAIN_PATTERN.matcher(domain).matches())
        {
            netLogger.severe(new BBPMessage("BBP10002", (String) null), CLASS, "setHostDomainName");
            return;
        }
        
        ConfigTextFile hostnameTextFile = null;
        try
        {
            hostnameTextFile = new ConfigTextFile(HOSTNAME_FILE, true, 0);
        } catch (ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null,HOSTNAME_FILE );
            netLogger.severe(msg, CLASS, "setHostDomainName", confE);
            return;
        }
        
        
        // Only the first line is replaced and any later lines are kept. An empty file gets the
        // entry as its only line.
        if(hostnameTextFile.hasNextLine())
        {
            hostnameTextFile.nextLine();
            hostnameTextFile.replaceCurrentLine(host + "." + domain);
        }
        else
        {
            hostnameTextFile.addLineAtEnd(host + "." + domain);
        }
        
        // A failed save returns before the commands run, so the running names never differ from
        // what the file would hold.
        try
        {
            hostnameTextFile.save();
        } catch (ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170",(String) null, HOSTNAME_FILE );
            netLogger.severe(msg, CLASS, "setHostDomainName", confE);
            return;
        }
        
        
        // Runs only after a successful save. A command failure is logged, but the file already
        // holds the new name.
        try
        {
            CommandRunner cmdRunner = new CommandRunner(netLogger);
            
            // Reset runtime hostname
            cmdRunner.runCommand("/bin/hostname " + host);
            cmdRunner.runCommand("/bin/domainname " + domain);
        } catch (Exception e)
        {
            netLogger.severe(new BBPMessage("BBP10002", (String) null), CLASS, "setHostDomainName", e);
        }
        
    }
}
