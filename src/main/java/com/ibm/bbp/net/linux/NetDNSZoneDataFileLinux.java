/*
 * Supplies the Linux paths and file access for the shared zone data logic. Zone files sit under
 * /var/lib/named/ in master, slave and dynamic subdirectories, carry no file name suffix, and are
 * opened and saved as ConfigTextFile objects.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.server.NetDNSZoneDataFile;

public class NetDNSZoneDataFileLinux extends NetDNSZoneDataFile
{
//------------------------------------------------------------------------------
// Static Values
//------------------------------------------------------------------------------
   static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   
//------------------------------------------------------------------------------
// Static Configuration Parameters
//------------------------------------------------------------------------------
   private static final String ZONE_DIRECTORY = 
                               "/var/lib/named/";
   
   /**
    * Like the other zone directories, this path ends in a slash, so a file name can be appended
    * directly.
    */
   private static final String ZONE_DIRECTORY_MASTER = 
                               "/var/lib/named/master/";
   
   private static final String ZONE_DIRECTORY_SLAVE = 
                               "/var/lib/named/slave/";
   
   private static final String ZONE_DIRECTORY_DYNAMIC = 
                               "/var/lib/named/dyn/";

//------------------------------------------------------------------------------
// Protected DNS Zone Specific Constants
//------------------------------------------------------------------------------
   @Override
   protected String getZoneDirectory() 
   {
      return ZONE_DIRECTORY;
   }
   
   @Override
   protected String getZoneDirectoryMaster() 
   {
      return ZONE_DIRECTORY_MASTER;
   }
   
   @Override
   protected String getZoneDirectorySlave() 
   {
      return ZONE_DIRECTORY_SLAVE;
   }
   
   @Override
   protected String getZoneDirectoryDynamic() 
   {
      return ZONE_DIRECTORY_DYNAMIC;
   }
   
   //none for Linux
   @Override
   protected String getZoneFileSuffix() 
   {
      // An empty suffix means the zone file name is used without any added extension.
      return "";
   }

//------------------------------------------------------------------------------
// Protected Methods
//------------------------------------------------------------------------------
   @Override
   protected ConfigTextFile open(String filename, 
                                               boolean create)
                                               throws ConfigFileException
   {
      // The create flag is passed straight through to ConfigTextFile, using the same trailing 0 as
      // the other opens in this package.
      return new ConfigTextFile(filename, create, 0);
   }

   @Override
   protected void save(ConfigTextFile configFile)
                                               throws ConfigFileException
   {
      // A null file is ignored, so saving when nothing was opened does nothing and raises no
      // error.
      if (configFile != null)
         configFile.save();
   }
}
