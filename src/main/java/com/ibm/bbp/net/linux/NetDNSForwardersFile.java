/*
 * Reads and rewrites the named forwarders include file, whose useful content is a single
 * "forwarders { ip; ip; };" line. Each public method opens the file itself through ConfigTextFile,
 * so the methods share only the fixed path and header lines. createBackup copies the file once
 * into the platform backup directory. setForwarders builds the forwarders line from the given
 * addresses, replaces the existing line or appends one, and then saves. getForwarders opens the
 * file read-only and parses that same line back into addresses. Failures to open, parse or save
 * are logged under BBP10400 rather than thrown.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

class NetDNSForwardersFile
{
//------------------------------------------------------------------------------
// Static Values
//------------------------------------------------------------------------------
   static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   
//------------------------------------------------------------------------------
// Static Configuration Parameters
//------------------------------------------------------------------------------
   private static final String FORWARDERS_CONFIG_FILE =
                               "/etc/named.d/forwarders.conf";
   /**
    * Header lines passed to addLineAtEnd only when setForwarders finds the file has no lines, so
    * an existing file keeps its own header.
    */
   private static final String[] comments = {
          "# Copyright (c) 2001-2004 SuSE Linux AG, Nuernberg, Germany.",
          "# All rights reserved.",
          "# Forwarders file for PPPD updates (only)",
          "#",
          "# /etc/named.d/forwarders.conf " };

   private static final String CLASS = NetDNSForwardersFile.class.getName();

//------------------------------------------------------------------------------
// Public Methods
//------------------------------------------------------------------------------
   public static void createBackup()
   {
      BBPLogger net_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
      
      //create backup of DNS forwarders file
      String backupDir = NetPlatformServicesLinux.getBackupDirectory();
      // The backup takes the last path segment of the config path, giving
      // <backupDir>/backup.forwarders.conf.
      int i = FORWARDERS_CONFIG_FILE.lastIndexOf('/');
      String filename = FORWARDERS_CONFIG_FILE.substring(i + 1);
      String backupPath = backupDir + '/' + "backup." + filename;

      File f = new File(backupPath);
      // An existing backup is never overwritten, so the first copy taken is the one kept.
      if (f.exists())
         return;

      //open and lock DNS forwarders config file
      ConfigTextFile nameFile = null;
      try
      {
         nameFile = new ConfigTextFile(FORWARDERS_CONFIG_FILE, true, 0);
      }
      catch (ConfigFileException e)
      {
         net_logger.severe("BBP10400", CLASS, "createBackup", e);
         return;
      }

      try
      {
         try
         {
            // unlock sits in the finally block, so the lock taken by the open is released even
            // when saveAs fails; an unlock failure is then caught and logged by the outer handler.
            nameFile.saveAs(backupPath, 0);
         }
         finally
         {
            nameFile.unlock();
         }
      }
      catch (ConfigFileException e)
      {
         net_logger.severe("BBP10400", CLASS, "createBackup", e);
      }
   }

   public static void setForwarders(InetAddress[] addresses)
   {
      BBPLogger net_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

      //set contents of DNS forwarders config file
      ConfigTextFile dnsFF = null;
      try
      {
         dnsFF = new ConfigTextFile(FORWARDERS_CONFIG_FILE, true, 0);
      }
      catch (ConfigFileException e)
      {
         net_logger.severe("BBP10400", CLASS, "setForwarders", e);
         return;
      }

      // construct forwarders line
      StringBuffer newForwardersLine = new StringBuffer();
      newForwardersLine.append("forwarders { ");
      
      if (addresses != null)
         for (int i = 0; i < addresses.length; i++)
         {
            String ip = addresses[i].getHostAddress();
            // The test is textual, so any address whose text begins with 127.0.0 is dropped.
            if(!ip.startsWith("127.0.0"))    //DNS is local so don't add it as a forwarder
               newForwardersLine.append(ip + "; ");
         }
      newForwardersLine.append("};");
      
      // Nothing has been read yet, so hasNextLine tells whether the file has any line at all.
      if(dnsFF.hasNextLine()) //file has content: write over the forwarders line
      {
         try
         {
            // If no line matches, nextMatchedLine throws NoSuchElementException, and the catch
            // below turns that into an append.
            dnsFF.nextMatchedLine("forwarders {");
            dnsFF.replaceCurrentLine(newForwardersLine.toString());
         }
         catch (NoSuchElementException e)  //no forwarders line: add one at the end
         {
            dnsFF.addLineAtEnd(newForwardersLine.toString());
         }
      }
      else  //empty file: add comments and forwarders line
      {
         dnsFF.addLineAtEnd(" ", comments);                 //add comments
         dnsFF.addLineAtEnd(newForwardersLine.toString());  //add new forwarders line
      }

      try
      {
         dnsFF.save();
      }
      catch (ConfigFileException e)
      {
         net_logger.severe("BBP10400", CLASS, "setForwarders", e);
      }
   }

//-----------------------------------------------------------------------------
// Simply returns the forwarders from forwarders.conf from etc/named.d.
// not including final ";" if applicable and null if none
//-----------------------------------------------------------------------------
   public static InetAddress[] getForwarders()
   {
      // Null stays the result when the open fails, the file is empty, no forwarders line exists,
      // the line is too short, or no token parses.
      InetAddress[] forwarders = null;
      ArrayList<InetAddress> list = null;
      
      BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
      
      ConfigTextFile forwardersFile = null;
      try
      {
         //open DNS forwarders config file read-only
         forwardersFile = new ConfigTextFile(FORWARDERS_CONFIG_FILE, false, 0);
      }
      catch (ConfigFileException e)
      { 
         logger.severe("BBP10400", CLASS, "getForwarders", e);
         return forwarders;
      }
      
      if (forwardersFile.hasNextLine()) //check if the file has any content
      {
         try
         {
            String forwarderLine = forwardersFile.nextMatchedLine("forwarders {");
            String[] forwardersWithIllegalToken = forwarderLine.split("\\s+");
            // A line with no address, such as "forwarders { };", splits into only three tokens.
            if(forwardersWithIllegalToken.length < 4) //search for and reject the odd forwarders line case: forwarders{};
            {
               logger.trace("Invalid Forwarders Found", CLASS, "getForwarders");
               return forwarders;
            }
            
            list = new ArrayList<InetAddress>();
            //have valid forwarders string at this point --> "forwarder" "{" "ip1;" (optional) ip2; (dividing whitespace) ...
            for (int index = 2; index < forwardersWithIllegalToken.length; index++)
            {
               char ch = forwardersWithIllegalToken[index].charAt(0);
               // Only tokens whose first character is 1 to 9 are treated as addresses.
               if (ch > '0' && ch <= '9')
               {
                  if (forwardersWithIllegalToken[index].endsWith(";")) //strip out final ';' that is not supposed to exist
                  {
                     String temp = new String(forwardersWithIllegalToken[index].substring(0, forwardersWithIllegalToken[index].length() - 1));
                     try
                     {
                        // A token that cannot be resolved is logged and skipped, so the remaining
                        // addresses are still returned.
                        list.add(InetAddress.getByName(temp));
                     }
                     catch (UnknownHostException e)
                     {
                        logger.severe("BBP10400", CLASS, "getForwarders", e);
                     }
                  } 
                  else
                  {
                     try
                     {
                        list.add(InetAddress.getByName(forwardersWithIllegalToken[index]));
                     }
                     catch (UnknownHostException e)
                     {
                        logger.severe("BBP10400", CLASS, "getForwarders", e);
                     }
                  }
               }
            }
            
            if (list.size() > 0)
            {
               forwarders = new InetAddress[list.size()];
               // The array is sized to the list, so toArray fills it and returns it.
               return list.toArray(forwarders);
            }

         }catch (NoSuchElementException e)
         {
            // A file with content but no forwarders line is logged here and falls through to the
            // null result.
            logger.severe("BBP10400", CLASS, "getForwarders", e);
         }
      }
      
      logger.trace("No Forwarders Found", CLASS, "getForwarders");
      return forwarders;
   }
   
}
