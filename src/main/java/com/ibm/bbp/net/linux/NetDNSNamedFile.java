package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.util.Arrays;

/**
 * Wraps the /etc/sysconfig/named properties file. Instances come only from openRead() or
 * openWrite(), which fill propertyFile and netLogger.
 */
class NetDNSNamedFile
{
//------------------------------------------------------------------------------
// Static Configuration Parameters
//------------------------------------------------------------------------------
   private static final String CLASS = NetDNSNamedFile.class.getName();
   private static final String CONFIG_FILE = "/etc/sysconfig/named";
   
   private static final String INCLUDE_FILE_PROPERTY = "NAMED_CONF_INCLUDE_FILES";
   
//------------------------------------------------------------------------------
// Instance Variables
//------------------------------------------------------------------------------
   private ConfigPropertiesFile propertyFile = null;
   BBPLogger netLogger = null;

//------------------------------------------------------------------------------
// Static Open Methods
//------------------------------------------------------------------------------
   static NetDNSNamedFile openRead() 
   {
      ConfigPropertiesFile f = null;
      BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
      try
      {
         f =
            new ConfigPropertiesFile(CONFIG_FILE);
      }
      catch (ConfigFileException e)
      {
         logger.severe("BBP10400", CLASS, "openRead", e); 
         return null;
      }
      
      NetDNSNamedFile openedFile = new NetDNSNamedFile();
      openedFile.propertyFile = f;
      openedFile.netLogger = logger;
      return openedFile;
   }
   
   /**
    * Same as openRead, but opens through the three-argument ConfigPropertiesFile constructor used
    * for writable files. unlock() releases that file without saving.
    */
   static NetDNSNamedFile openWrite() 
   {
      ConfigPropertiesFile f = null;
      BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
      try
      {
         f =
            new ConfigPropertiesFile(CONFIG_FILE, true, 0);
      }
      catch (ConfigFileException e)
      {
         logger.severe("BBP10400", CLASS, "openWrite", e);
         return null;
      }
      
      NetDNSNamedFile openedFile = new NetDNSNamedFile();
      openedFile.propertyFile = f;
      openedFile.netLogger = logger;
      return openedFile;
   }
//------------------------------------------------------------------------------
// Instance Methods
//------------------------------------------------------------------------------
   void createBackup()
   {
      //create backup of DNS config file
      String backupDir = NetPlatformServicesLinux.getBackupDirectory();
      int i = CONFIG_FILE.lastIndexOf('/');
      String filename = CONFIG_FILE.substring(i + 1);
      String backupPath = backupDir + '/' + "backup." + filename;

      File f = new File(backupPath);
      // An existing backup is kept, so only the first copy is ever saved.
      if (f.exists())
         return;

      //save a copy of the DNS config file
      try
      {
         propertyFile.saveAs(backupPath, 0);
      }
      catch (ConfigFileException e)
      {
         netLogger.severe("BBP10400", CLASS, "createBackup", e);
      }
   }
   

   void saveFile()
   {
      try
      {
         propertyFile.save();
      }
      catch (ConfigFileException e)
      {
         netLogger.severe("BBP10400", CLASS, "saveFile", e);
      }
   }

   void unlock()
   {
      try
      {
         propertyFile.unlock();
      }
      catch (ConfigFileException e)
      {
         netLogger.severe("BBP10400", CLASS, "unlock", e);
      }
   }
   
   /**
    * Appends includeFileName to the quoted, space-separated NAMED_CONF_INCLUDE_FILES value. The
    * property is created if it is missing.
    */
   void addIncludeFile(String includeFileName) throws ConfigPropertyNotFoundException
   {
      String file = propertyFile.get(INCLUDE_FILE_PROPERTY);
      if (file == null)
      {
         // Ensure this property was not accidently deleted from the file
         netLogger.warning(new BBPMessage("BBP10818",
               null, INCLUDE_FILE_PROPERTY), CLASS, "addIncludeFile");
         // Add new property if needed
         propertyFile.addAtEnd(INCLUDE_FILE_PROPERTY, "\"" + includeFileName +
                               "\"");
      } else
      {
         // The check below matches whole listed names, so a value already listing the name is left
         // unchanged.
         netLogger.trace("Current Includes: " + file, CLASS, "addIncludeFile");
         //Property exists, but we do not want to mess with it if include is already added
         if(Arrays.asList(file.replace("\"", " ").trim().split("\\s+")).contains(includeFileName)) return;
         
         //Add new include to last spot in existing property
         //gets rid of ending quote if property is "" to avoid something like: ""subnet1", "subnet2""
         if(file.equals("\"\""))
            propertyFile.set(INCLUDE_FILE_PROPERTY, "\"" + includeFileName + "\"");
         else
         {
            // Drops the closing quote, appends the name, then re-adds the quote. For example,
            // "\"a\"" plus b gives "\"a b\"".
            file = file.substring(0,file.length()-1) + " " + includeFileName + "\"";
            propertyFile.set(INCLUDE_FILE_PROPERTY,file);
         }
      }
   }
}
