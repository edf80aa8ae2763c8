/*
 * Wraps one per-device interface properties file, /etc/sysconfig/network/ifcfg-<device>. Instances
 * come only from openRead or openWrite, which return null after logging if the file cannot be
 * opened. Getters strip the single quotes that the setters wrap around values, and setters add a
 * key when it is missing. Extra addresses are stored as numbered IPADDR_n, NETMASK_n and LABEL_n
 * triples counted from 1. Callers finish with saveFile or unlock, and unlock leaves the instance
 * unusable.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

class NetInterfaceConfigFile
{
            
        private static final String CLASS     = NetInterfaceConfigFile.class.getName();
        private static BBPLogger netLogger    = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        private static final String FILENAME = "/etc/sysconfig/network/ifcfg-";
        /**
         * Set by openRead or openWrite, and set back to null by unlock, after which every accessor
         * fails.
         */
        private ConfigPropertiesFile propertyFile = null;
        /**
         * Full path, used only in log messages.
         */
        private String filename= null;
        /**
         * Device suffix of the path, reused to name the backup copy.
         */
        private String deviceName = null;
           
        
        /*
         * Most of the "set" methods (like setAddressType()) set the property and,
         * if the property doesn't exist in the config file, add it.
        */
        
        
        String getAddressType()
        {
                String addrType = propertyFile.get("BOOTPROTO");
                if(addrType == null)
                {
                        return null;
                }
                
                // Drops the first and last characters, so "'dhcp'" gives "dhcp". An unquoted value
                // is returned as stored.
                if(addrType.charAt(0) == '\'')
                {
                        // Remove single quotes
                        addrType = addrType.substring(1, addrType.length() - 1);
                }            
                
                return addrType;
        }
        
        
        void setAddressType(String value)
        {
                // Use the default if needed
                if(value == null)
                {
                        // A null type is stored as 'none'.
                        value = "none";
                }
                
                try {
                        // set throws when the key is absent, and the handler then logs and adds
                        // it, so the key exists afterwards either way.
                        propertyFile.set("BOOTPROTO", "'" + value + "'");   
                } catch(ConfigPropertyNotFoundException cpnfE)
                {
                        BBPMessage msg = new BBPMessage("BBP10818",(String) null, "BOOTPROTO");
                        netLogger.severe(msg, CLASS, "setAddressType");
                         
                        propertyFile.add("BOOTPROTO","'" + value + "'");                            
                }
        }      
        

	String getModifyNtp()
	{
		// Returned raw with its surrounding double quotes, unlike the other getters, which strip
		// single quotes.
		String ntpModify = propertyFile.get("DHCLIENT_MODIFY_NTP_CONF");
		return(ntpModify);
	}
	
	void setModifyNtp(String ntpModify)
	{
		// A null argument writes nothing, and the existing value is kept.
		if (ntpModify != null)
		{
			try
			{
				propertyFile.set("DHCLIENT_MODIFY_NTP_CONF", "\"" + ntpModify + "\"");
			} 
			catch(ConfigPropertyNotFoundException cpnfE)
			{
				// A missing key is appended at the end without logging, unlike the single-quoted
				// setters.
				propertyFile.addAtEnd("DHCLIENT_MODIFY_NTP_CONF", "\"" + ntpModify + "\"");
			}
		}
	}
        
        
        InetAddress getIpAddr()
        {
                String ipString = getIpString();
                
                // An empty string occurs when setIpAddrMask stored "''" for a null address, and it
                // is reported as no address.
                if(ipString == null || ipString.equals(""))
                {
                        return null;
                }
                
                try
                {
                    InetAddress ip = InetAddress.getByName(ipString);
                    return ip;
                } catch (UnknownHostException uhE)
                {
                        BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename );
                        netLogger.severe(msg, CLASS, "getIpAddr", uhE);
                }
                
                return null;
        }
        
        
        String getIpString()
        {
                String ipString = propertyFile.get("IPADDR");
                
                if(ipString == null)
                {
                        return null;
                }
                
                // The length check lets an empty stored value come back as "" instead of failing
                // on charAt(0).
                if(ipString.length() > 0 && ipString.charAt(0) == '\'')
                {
                        // Remove single quotes
                        ipString = ipString.substring(1, ipString.length() - 1);
                }
    
                return ipString;
        }
        
        
        InetAddress getMaskIpAddr()
        {
                String ipString = getMaskIpString();
                
                if(ipString == null || ipString.equals(""))
                {
                        return null;
                }
                
                try
                {
                    InetAddress maskIp = InetAddress.getByName(ipString);
                    return maskIp;
                } catch (UnknownHostException uhE)
                {
                        BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename );
                        netLogger.severe(msg, CLASS, "getMaskIpAddr", uhE);
                }
                
                return null;
        }
        
        String getAdditionalIpString( int count )
        {
                // count selects the numbered entry, e.g. 2 reads IPADDR_2.
                String ipString = propertyFile.get("IPADDR_"+count );
                
                if(ipString == null)
                {
                        return null;
                }
                
                if(ipString.charAt(0) == '\'')
                {
                        // Remove single quotes
                        ipString = ipString.substring(1, ipString.length() - 1);
                }
    
                return ipString;
        }
        String getAdditionalMaskIpString( int count )
        {
                String maskIpString = propertyFile.get("NETMASK_"+count);
                
                if(maskIpString == null)
                {
                        return null;
                }
                
                if(maskIpString.charAt(0) == '\'')
                {
                        // Remove single quotes
                        maskIpString = maskIpString.substring(1, maskIpString.length() - 1);
                }
    
                return maskIpString;
        }
        
        String getMaskIpString()
        {
                String maskIpString = propertyFile.get("NETMASK");
                
                if(maskIpString == null)
                {
                        return null;
                }
                
                if(maskIpString.length() > 0 && maskIpString.charAt(0) == '\'')
                {
                        // Remove single quotes
                        maskIpString = maskIpString.substring(1, maskIpString.length() - 1);
                }
    
                return maskIpString;
        }
                
        void setIpAddrMask(String ipAddr, String maskIpAddr)
        {
                // Null inputs are stored as "''", which getIpAddr and getMaskIpAddr later read
                // back as null.
                if(ipAddr == null)
                {
                        ipAddr = "";
                }
                
                if(maskIpAddr == null)
                {
                        maskIpAddr = "";
                }
                
                // IPADDR and NETMASK are handled in separate try blocks, so a missing first key
                // does not stop the second from being written.
                try
                {              
                        propertyFile.set("IPADDR","'" + ipAddr + "'");
                } catch(ConfigPropertyNotFoundException cpnfE)
                {
                        BBPMessage msg = new BBPMessage("BBP10818",(String) null, "IPADDR");
                        netLogger.severe(msg, CLASS, "setIpAddrMask");
                         
                        propertyFile.add("IPADDR","'" + ipAddr + "'");           
                }
                
                try
                {
                        propertyFile.set("NETMASK","'" + maskIpAddr + "'");
                } catch(ConfigPropertyNotFoundException cpnfE)
                {
                        BBPMessage msg = new BBPMessage("BBP10818",(String) null, "NETMASK");
                        netLogger.severe(msg, CLASS, "setIpAddrMask");
                         
                        propertyFile.add("NETMASK","'" + maskIpAddr + "'");            
                }
                        
        }

        int getNumAdditionalAddresses()
	{
    		int count = 0;
    		// Counts LABEL_1, LABEL_2 and so on up to the first missing index. With LABEL_1 and
    		// LABEL_3 present the result is 1, and IPADDR_n keys are not consulted.
    		while ( propertyFile.get("LABEL_"+(count+1)) != null )
    		{
    			count++;
    		}
    		return(count);
	}
        
        void addAdditionalIpAddrMask( String ipAddr, String maskIpAddr, int count )
        {
                String key = null;
                
                if (ipAddr==null)
                        ipAddr = "";
                
                if (maskIpAddr==null)
                        maskIpAddr = "";
                        
                // Appends without checking for existing keys. For getNumAdditionalAddresses to
                // count the entry, count must continue the run from 1 without a gap.
                propertyFile.addAtEnd("IPADDR_"+count, "'"+ipAddr+"'");
                propertyFile.addAtEnd("NETMASK_"+count, "'"+maskIpAddr+"'");
                // The label value is the index itself in quotes, e.g. count 2 writes LABEL_2='2'.
                key = "'"+count+"'";
                propertyFile.addAtEnd("LABEL_"+count, key);
                
	}
        
        void delAdditionalIpAddrMask( int index )
        {  
                // Each of the three keys is deleted in its own try block, so one missing key is
                // only a warning and the others are still removed. Deleting a middle index leaves
                // a gap that stops getNumAdditionalAddresses before any later entries.
                try {
                    propertyFile.delete("IPADDR_"+index, true);
                } catch(ConfigPropertyNotFoundException e) {
                    BBPMessage msg = new BBPMessage("BBP10818",(String) null, "IPADDR_"+index);
                    netLogger.warning(msg, CLASS, "delAdditionalIpAddrMask");
                }

                try {        
                	propertyFile.delete("NETMASK_"+index, true);
                } catch(ConfigPropertyNotFoundException e) {
                    BBPMessage msg = new BBPMessage("BBP10818",(String) null, "NETMASK_"+index);
                    netLogger.warning(msg, CLASS, "delAdditionalIpAddrMask");
                }

                try {        
                	propertyFile.delete("LABEL_"+index, true);
                } catch(ConfigPropertyNotFoundException e) {
                    BBPMessage msg = new BBPMessage("BBP10818",(String) null, "LABEL_"+index);
                    netLogger.warning(msg, CLASS, "delAdditionalIpAddrMask");
                }       
        }

        /**
         * Returns false, after logging, when the file could not be written.
         */
        boolean saveFile()
        {
             
                 try
                 {
                        propertyFile.save();                        
                 } catch (ConfigFileException confE)
                 {
                        BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename );
                        netLogger.severe(msg, CLASS, "saveFile",confE);
                        return false;
                 }
                
                return true;
        }
         
        
        void unlock()
        {
                try
                {
                   propertyFile.unlock();                
                } catch (ConfigFileException confE)
                {
                     BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename );
                     netLogger.severe(msg, CLASS, "unlock",confE);
                }
                
                
                // Cleared even when unlock failed, so no instance method may be called afterwards.
                propertyFile = null;
        }
        
        // Create a backup copy of the network configuration file if one does not already exist
        void createBackup()
        {        
                // Produces e.g. "<backup dir>/backup.ifcfg-eth0". An existing backup is kept, and
                // only the first copy is written.
                String fullBackupPath = NetPlatformServicesLinux.getBackupDirectory() + "/backup.ifcfg-" + deviceName;
                
                File f = new File(fullBackupPath);
                if(!f.exists())
                {
                        try
                        {
                                propertyFile.saveAs(fullBackupPath, 0);
                        } catch(ConfigFileException confE)
                        {
                                BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename );
                                netLogger.severe(msg, CLASS, "createBackup",confE);
                        }
                }
        }
         
        static boolean exists(String interfaceName)
        {
            // Checks the same path that configFile builds, without opening or locking it.
            File f = new File(configFile(interfaceName));
            if(!f.exists())
                return false;
            else
                return true;                    
        }
        
            
        static String configFile(String deviceName)
        {
                // "eth0" gives "/etc/sysconfig/network/ifcfg-eth0". The name is appended
                // unchanged.
                return FILENAME + deviceName;
        }
        
        
        static NetInterfaceConfigFile openRead(String device_name)
        {
                ConfigPropertiesFile propertyFile = null;
                String filename           = configFile(device_name);
                
                try
                {
                        // The one-argument form is used for reading, while openWrite uses the
                        // three-argument form whose lock is released by unlock.
                        propertyFile = new ConfigPropertiesFile(filename);
                } catch(ConfigFileException cfE)
                {
                        BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename);
                        netLogger.severe(msg,CLASS,"openRead",cfE);
                        
                        return null;
                }
                
                // Make the new NetInterfaceConfigFile instance
                NetInterfaceConfigFile nt = new NetInterfaceConfigFile();                
                nt.propertyFile = propertyFile;
                nt.deviceName = device_name;
                nt.filename = filename;
                
                // propertyFile, deviceName and filename are all set before return, as later
                // methods rely on all three.
                return nt;
        }
        
        static NetInterfaceConfigFile openWrite(String device_name)
        {
                ConfigPropertiesFile propertyFile = null;
                String filename           = configFile(device_name);
                
                try
                {
                        // Failure to open returns null after logging, so callers must check before
                        // use.
                        propertyFile = new ConfigPropertiesFile(filename, true, 0);
                } catch(ConfigFileException cfE)
                {
                        BBPMessage msg = new BBPMessage("BBP10170",(String) null, filename);
                        netLogger.severe(msg,CLASS,"openWrite",cfE);
                        
                        return null;
                }
                
                // Make the new NetInterfaceConfigFile instance
                NetInterfaceConfigFile nt = new NetInterfaceConfigFile();                
                nt.propertyFile = propertyFile;
                nt.deviceName = device_name;
                nt.filename = filename;
                
                return nt;
        }
 
       
}
