/*
 * Manages the SuSEfirewall2 sysconfig file as a firewall plug-in. It opens the file into the
 * shared processFile field, reads and rewrites the space-separated service lists that the
 * getAllowedServices and setAllowedServices pair maps to per network and protocol, and then saves
 * and restarts the firewall or releases the file unchanged. Every write-mode open in this class is
 * followed, on each branch that passes the open, by either firewallSave or firewallUnlock, and
 * both clear processFile once they succeed. The intrusion-prevention and event operations are
 * stubs that report no support.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class implements a firewall plug-in using SUSE's native
 * firewall configuration.
 */
public class NetFirewallSuSEfirewall2 extends NetFirewallServicesLinux
{
   private static final String SUSE_FIREWALL        = "/etc/sysconfig/SuSEfirewall2";
   /**
    * Only the existence of this file matters: firewallInitialize uses it to choose between adding
    * the remote-access ports and forcing a fixed set of service lists.
    */
   private static final String SSH_VNC_FILE         = "/etc/opt/ibm/bbp/remoteAccessAllowed";
   private static final String CLASS                = NetFirewallSuSEfirewall2.class.getName();
   private static BBPLogger    netLogger            = BBPLoggerFactory.getLogger( "com.ibm.bbp.net" );
   /**
    * Shared lookup between service names and port numbers, used both to turn list tokens into
    * ports and to turn ports back into names.
    */
   private static NetServicesFile serviceTable      = NetServicesFile.getObject();
   /**
    * Configuration file currently open for this instance; null when nothing is open, and shared by
    * every helper below, so each public operation must open it before calling them.
    */
   private ConfigPropertiesFile processFile         = null;
    
   /*
    * (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#addStaticInterface()
    */
   @Override
   public void addStaticInterface( NetInterfaceData data )
   {
   }
   
   /**
    * Disable private firewall
    */
   @Override
   public void disablePrivateNetworkFirewall()
   {
      // If the file cannot be opened the method returns at once; the failure has already been
      // logged by the open helper.
      if( !firewallOpenWrite() )
         return;
      // Changes are made only when FW_PROTECT_FROM_INT currently reads "yes"; otherwise the file
      // is released without a restart.
      if( isPrivateNetworkFirewallActive() )
      {
         // Set the property to 'no' to trust the private network
         setPropertyValue( "FW_PROTECT_FROM_INT", "no" );

         // Remove mdns from the public UDP services
         String services = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
         // For example, a public UDP list of "mdns 5000" becomes "5000", and a list without mdns
         // is returned unchanged.
         services = removeServiceFromList( "mdns", services );
         setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, services );

         // The save must come before the restart so the restarted firewall reads the new settings.
         firewallSave();
         firewallRestart();
      }
      else
         firewallUnlock();
   }
   
   /**
    * Enable private firewall
    */
   @Override
   public void enablePrivateNetworkFirewall()
   {
      if( !firewallOpenWrite() )
         return;
      // Already enabled means no write and no restart, only releasing the open file.
      if( isPrivateNetworkFirewallActive() )
         firewallUnlock();
      else
      {
         // Set the property to enable the private network
         setPropertyValue( "FW_PROTECT_FROM_INT", "yes" );
         firewallSave();
         firewallRestart();
      }
   }

   /**
    * This method is called to perform a firewall operation such
    * as a start, stop, restart.
    * @param operation   This parameter must be: start, stop, or restart
    * @return A message indicating success or failure
    */
   @Override
   public String firewallDoOperation( String operation )
   {
      String path   = "/sbin/SuSEfirewall2";
      String output = null;
  
      if( operation.equals("start") || operation.equals("stop") || operation.equals("restart") )
      {
         // A restart runs the program with no argument, so the command for "restart" is the path
         // followed by a trailing space, while start and stop append the word.
         String command = path+" ";
         if( !operation.equals("restart") )
            command += operation;
         netLogger.info( new BBPMessage( "BBP10837", null, command ), CLASS, "firewallDoOperation" );
         
         CommandRunner done;
         done = null;
         try 
         {
            done = new CommandRunner( netLogger );
            done.runCommand( command );

            ArrayList<String> okay = done.getOutputList();
            Iterator<String> it = okay.iterator();
            while( it.hasNext() )
            {
               String item = it.next();
               netLogger.info( new BBPMessage( "BBP10838", null, item ), CLASS, "firewallDoOperation" );
               
               // Standard output lines are joined with no separator, so the lines "a" and "b" give
               // "ab"; the result stays null when the command prints nothing.
               if( output == null )
                  output = item;
               else
               {
                  output = output + item;
               }
            }
            
            // Handle the error list too
            okay = done.getErrorList();
            it = okay.iterator();
            while( it.hasNext() )
            {
               String item = it.next();
               netLogger.info( new BBPMessage( "BBP10839", null, item ), CLASS, "firewallDoOperation" );
               if( output == null )
                  output = item;
               else
               {
                  output = output + item;
               }
            }
         }
         catch( Exception e )
         {
            netLogger.severe( new BBPMessage( "BBP10002", null ), CLASS, "firewallDoOperation", e );
            // On failure the caller gets the exception text in place of command output.
            output = e.toString();
         }
      }
      else
         output = "Invalid parameter: " + operation;
      
      return output;
   }
   
   /**
    * This method initializes the firewall configuration and makes a
    * backup copy of the configuration file if none exists yet.
    */
   @Override
   public void firewallInitialize()
   {
      netLogger.trace( "Initialize the SuSE firewall configuration", CLASS, "firewallInitialize" );
      File sshFile = new File( SSH_VNC_FILE );
      // When the remote-access marker file exists, only the three private TCP entries are ensured;
      // the other lists are left untouched.
      if( sshFile.exists() )
      {
         if( !firewallOpenWrite() )
            return;
         String services;
         String updatedServices;
   
         boolean changed;
         changed = false;
   
         // Make sure SSH is allowed for the private network (trusted)
         services = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP );
         updatedServices = services;
         updatedServices = addServiceToList( "ssh", updatedServices );
         updatedServices = addServiceToList( "5801", updatedServices );
         updatedServices = addServiceToList( "5901", updatedServices );
         // Comparing the before and after strings avoids a save and restart when all three entries
         // were already listed.
         if( !services.equals( updatedServices ) )
         {
            netLogger.trace( "Update private TCP services: <"+services+"> to <"+updatedServices+">", CLASS, "firewallInitialize" );
            setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP, updatedServices );
            changed = true;
         }
   
         if( changed )
         {
            firewallSave();
            firewallRestart();
         }
         else
            firewallUnlock();
      }
      else
      {
         // Counts how many of the four lists were rewritten; any nonzero count leads to one save
         // and one restart.
         int doupdate = 0;
         if( !firewallOpenWrite() )
            return;
         String services;
         String updatedServices;
   
         // Make sure the private network TCP services list only port 7044
         services = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP );
         // Exact string comparison, so a list such as "7044 ssh" is replaced by "7044", dropping
         // the extra entry.
         updatedServices = "7044";
         if( !services.equals(updatedServices) )
         {
            netLogger.trace( "Update private TCP services: <"+services+"> to <"+updatedServices+">", CLASS, "firewallInitialize" );
            setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP, updatedServices );
            doupdate++;
         } 
         
         // Make sure the public network services list none of these
         services = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.TCP );
         updatedServices = "";
         if( !services.equals(updatedServices) )
         {
            netLogger.trace( "Update public TCP services: <"+services+"> to <"+updatedServices+">", CLASS, "firewallInitialize" );
            setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.TCP, updatedServices );
            doupdate++;
         }
   
         // Make sure the private network services list these
         services = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP );
         updatedServices = "mdns";
         if( !services.equals(updatedServices) )
         {
            netLogger.trace( "Update private UDP services: <"+services+"> to <"+updatedServices+">", CLASS, "firewallInitialize" );
            setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP, updatedServices );
            doupdate++;
         }
   
         // Make sure the public network services list these
         services = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
         updatedServices = "mdns";
   
         // If the installation is complete, don't allow the zero-conf list
         if( NetPlatformServicesLinux.getPlatform().getSetupState() == 100 )
            updatedServices = "";
         
         // The target for public UDP depends on the setup state read just above: "mdns" while
         // setup is under way, empty once it equals 100.
         if( !services.equals(updatedServices) )
         {
            netLogger.trace( "Update public UDP services: <"+services+"> to <"+updatedServices+">", CLASS, "firewallInitialize" );
            setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, updatedServices );
            doupdate++;
         }
         
         if( doupdate > 0 )
         {
            firewallSave();
            firewallRestart();
         }
         else
            firewallUnlock();
      }
   
      File file;
      // The backup name keeps only the part after the last slash, so
      // "/etc/sysconfig/SuSEfirewall2" becomes "<backup dir>/backup.SuSEfirewall2".
      String backpath = NetPlatformServicesLinux.getBackupDirectory();
      String filename = SUSE_FIREWALL;
      filename = filename.substring(filename.lastIndexOf('/')+1);
      filename = backpath+"/backup."+filename;
      file = new File( filename );
      // The copy is made only once; an existing backup is never overwritten. This step is skipped
      // when either branch above returned early because the file could not be opened.
      if( !file.exists() )
      {
         CommandRunner done;
         String command;
         try 
         {
            done = new CommandRunner( netLogger );
            command = "/bin/cp " + SUSE_FIREWALL + " " + filename;
            netLogger.info( new BBPMessage( "BBP10837", null, command ), CLASS, "firewallInitialize" );
            done.runCommand( command );
 
            ArrayList<String> okay = done.getOutputList();
            for( String item : okay )
            {
               netLogger.info( new BBPMessage( "BBP10838", null, item ), CLASS, "firewallInitialize" );
            }
            
            // Handle the error list too
            okay = done.getErrorList();
            for( String item : okay )
            {
               netLogger.info( new BBPMessage( "BBP10839", null, item ), CLASS, "firewallInitialize" );
            }
         }
         catch( Exception e )
         {
            // A failed copy is logged and not rethrown, so initialization still completes.
            netLogger.severe( new BBPMessage( "BBP10002", null ), CLASS, "firewallInitialize", e );
         }
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#isFirewallActive()
    */
   @Override
   public boolean isFirewallActive()
   {
      try 
      {
         CommandRunner done = new CommandRunner( netLogger );
         // The init script's exit status decides the answer: 0 means active, and any other code or
         // exception means not active.
         String command = "/etc/init.d/SuSEfirewall2_init status";
         int rc = done.runCommand( command );
         if( rc == 0 )
            return true;
         else
         {
            netLogger.trace( "SuSEfirewall2 is not active.  " + command + " returned: " + rc, CLASS, "isFirewallActive" );
         }
      } 
      catch( IOException e ) 
      {
         netLogger.warning( "BBP10002", CLASS, "isFirewallActive", e );
      } 
      catch( InterruptedException e ) 
      {
         netLogger.warning( "BBP10002", CLASS, "isFirewallActive", e );
      }
      return false;
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#isIpsActive()
    */
   @Override
   public boolean isIpsActive()
   {
      return false;
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#isIpsSupported()
    */
   @Override
   public boolean isIpsSupported()
   {
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processConfigIps()
    */
   @Override
   public boolean processConfigIps( boolean correlator ) 
   {
      // Each unsupported operation records message BBP10009 in the inherited messageId and reports
      // failure.
      messageId = "BBP10009";
      return false;
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processGetPslEvents()
    */
   @Override
   public boolean processGetPslEvents() 
   {
      messageId = "BBP10009";
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processGetEventDetails(int)
    */
   @Override
   public boolean processGetEventDetails( int count ) 
   {
      messageId = "BBP10009";
      return false;
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processGetMoreRecentPslEvents(int)
    */
   @Override
   public boolean processGetMoreRecentPslEvents( int count ) 
   {
      messageId = "BBP10009";
      return false;
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processGetLessRecentPslEvents(int)
    */
   @Override
   public boolean processGetLessRecentPslEvents( int count ) 
   {
      messageId = "BBP10009";
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processGetLeastRecentPslEvents(int)
    */
   @Override
   public boolean processGetLeastRecentPslEvents( int count ) 
   {
      messageId = "BBP10009";
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#processClearEvents()
    */
   @Override
   public boolean processClearEvents() 
   {
      messageId = "BBP10009";
      return false;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#getTotalEvents()
    */
   @Override
   public int getTotalEvents() 
   {
      // With no intrusion-prevention support there are never events, so the event counters are all
      // 0.
      return 0;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#getMostRecentEvent()
    */
   @Override
   public int getMostRecentEvent() 
   {
      return 0;
   }
   
   /* (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#getLeastRecentEvent()
    */
   @Override
   public int getLeastRecentEvent() 
   {
      return 0;
   }
   
   /**
    * This method is called to retrieve and cache a list of 
    * configured firewall rules.
    * @return True for success, otherwise false.
    */
   @Override
   public boolean processList()
   {
      // The cached list is rebuilt from scratch, so entries from an earlier call never linger.
      firewallList.clear();
      
      // Only the public TCP and UDP lists are read, so private-network and ESP entries never
      // appear in the cached list.
      firewallOpenRead();
      String services = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.TCP );
      if( services != null )
      {
         // Splits on single whitespace characters; each token may be a service name, a port number
         // or a port range, and serviceResolve handles each form.
         String[] list = services.split("\\s");
         for( int i = 0; i < list.length; i++ )
         {
            NetFirewallData data;
            data  = serviceResolve( NetConstants.Network.PUBLIC, NetConstants.Protocol.TCP, list[i] );
            // Tokens that do not resolve to a positive port are skipped after serviceResolve logs
            // them, so one bad entry does not stop the listing.
            if( data != null )
               firewallList.add( data );
         }
      }
      
      services = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
      if( services != null )
      {
         String[] list = services.split("\\s");
         for( int i = 0; i < list.length; i++ )
         {
            NetFirewallData data;
            data  = serviceResolve( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, list[i] );
            if( data != null )
               firewallList.add( data );
         }
      }
      
      // Runs after all entries are collected so descriptions are attached to the complete list.
      descriptionLookup();
      netLogger.trace( "The list of open SuSE ports has been retrieved", CLASS, "processList" );
      // Returns true even when the file could not be opened or a list is missing.
      return true;
   }
   
   /*
    * (non-Javadoc)
    * @see com.ibm.bbp.net.linux.NetFirewallServicesLinux#removeStaticInterface()
    */
   @Override
   public void removeStaticInterface( NetInterfaceData data )
   {
   }
   
   //------------------------------------------------------------------------------------------
   private String addServiceToList( String item, String list )
   {
      // Appends item to a space-separated list unless a token already equals it; for example
      // ("ssh", "7044 mdns") gives "7044 mdns ssh", ("ssh", "") gives "ssh", and ("mdns", "7044
      // mdns") returns the input unchanged.
      String updated;
      if( list.length() > 0 )
      {
         String[] mylist = list.split("\\s");
         for( int i = 0; i < mylist.length; i++ )
         {
            if( mylist[i].equals( item ) )
               return list;
         }
         updated = list + " " + item;
      }
      else
         updated = item; 
      return updated;
   }
   
   /**
    * Open the firewall configuration file for reading.
    * @return  True if successful, else False.
    */
   private boolean firewallOpenRead()
   {
      try 
      {
         // Read-mode open: there is no matching save or unlock, so processFile is left pointing at
         // this object.
         processFile = new ConfigPropertiesFile( SUSE_FIREWALL );
         return true;
      } 
      catch (ConfigFileException e) 
      {
         BBPMessage msg = new BBPMessage( "BBP10170", null, SUSE_FIREWALL );
         netLogger.severe( msg, CLASS, "firewallOpenRead", e );
      }
      return false;
   }

   /**
    * Open the firewall configuration file for writing.
    * @return  True if successful, else False.
    */
   private boolean firewallOpenWrite()
   {
      try {
         // Write-mode open; the caller must end with firewallSave or firewallUnlock.
         processFile = new ConfigPropertiesFile( SUSE_FIREWALL, true, 0 );
         return true;
      } 
      catch (ConfigFileException e) 
      {
         BBPMessage msg = new BBPMessage( "BBP10170", null, SUSE_FIREWALL );
         netLogger.severe( msg, CLASS, "firewallOpenWrite", e );
      }
      return false;
   }
   
   /**
    * Save the changes to the firewall file
    */
   private void firewallSave()
   {
      try 
      {
         processFile.save();
      } 
      catch( ConfigFileException e ) 
      {
         BBPMessage msg = new BBPMessage( "BBP10170", null, SUSE_FIREWALL );
         netLogger.severe( msg, CLASS, "firewallSave", e );
         return;
      }
      // processFile is cleared only after a successful save; on failure the method returns before
      // this line and the field stays set.
      processFile = null;
   }

   /**
    * Unlock the firewall configuration file
    */
   private void firewallUnlock()
   {
      // Safe to call when nothing is open, for example after a save already cleared the field.
      if( processFile == null )
         return;
   
      try 
      {
         processFile.unlock();
      } 
      catch( ConfigFileException e ) 
      {
         BBPMessage msg = new BBPMessage( "BBP10170", null, SUSE_FIREWALL );
         netLogger.severe( msg, CLASS, "firewallUnlock", e );
      }
      processFile = null;
   }
   
   /**
    * Maps a network and protocol to one of six sysconfig keys (INT for private, EXT for public, IP
    * for ESP) and returns its unquoted value; any other combination, or a missing key, yields
    * null.
    */
   private String getAllowedServices( NetConstants.Network network, NetConstants.Protocol proto )
   {
      if( network == NetConstants.Network.PRIVATE )
      {
         if( proto == NetConstants.Protocol.TCP )
            return getPropertyValue( "FW_SERVICES_INT_TCP" );
         if( proto == NetConstants.Protocol.UDP )
            return getPropertyValue( "FW_SERVICES_INT_UDP" );
         if( proto == NetConstants.Protocol.ESP )
            return getPropertyValue( "FW_SERVICES_INT_IP" );
      }
      
      if( network == NetConstants.Network.PUBLIC )
      {
         if( proto == NetConstants.Protocol.TCP )
            return getPropertyValue( "FW_SERVICES_EXT_TCP" );
         if( proto == NetConstants.Protocol.UDP )
            return getPropertyValue( "FW_SERVICES_EXT_UDP" );
         if( proto == NetConstants.Protocol.ESP )
            return getPropertyValue( "FW_SERVICES_EXT_IP" );
      }
   
      return null;
   }
   
   /**
    * Get a property value with the specified key
    * @param key  The property key in the property file
    * @return     The property value or null if no match
    */
   private String getPropertyValue( String key )
   {
      String value = processFile.get( key );
      if( value == null )
         return value;
      
      // Strips the first and last characters when the value starts with a quote, so a stored
      // "\"ssh 22\"" reads back as "ssh 22"; a lone quote character is left as is.
      if( value.length() > 1 && value.charAt(0) == '"' )
         value = value.substring( 1, value.length()-1 );
      return value;
   }
   
   /**
    * Reports true only when a file is open and FW_PROTECT_FROM_INT reads exactly "yes"; a closed
    * file or a missing key both count as inactive.
    */
   private boolean isPrivateNetworkFirewallActive()
   {
      if( processFile == null )
         return false;
   
      String value = getPropertyValue( "FW_PROTECT_FROM_INT" );
      if( value == null )
         return false;
      
      return value.equals("yes");
   }
   
   private String removeServiceFromList( String item, String list )
   {
      // The quick contains test is a substring match, so "mdns" also passes for "mdnsx"; the token
      // loop then keeps "mdnsx" because only exact tokens are dropped.
      if( list.contains( item ) )
      {
         String updated = "";
         String[] mylist = list.split("\\s");
         for( int i = 0; i < mylist.length; i++ )
         {
            if( !mylist[i].equals(item) )
            {
               // Rebuilds the list with single spaces, so removing "b" from "a  b c" gives "a c".
               if( updated.length() > 0 )
                  updated = updated + " " + mylist[i];
               else
                  updated = mylist[i];
            }
         }
         return updated;
      }
      else
         return list;
   }

   // Convert a service name, port number or port range into firewall data
   private NetFirewallData serviceResolve( NetConstants.Network network, NetConstants.Protocol proto, String portnum )
   {
      // Turns one list token into firewall data: all non-digits such as "ssh" is looked up by
      // name, "22" is parsed directly, "6000-6010" and "6000:6010" become ranges, and any other
      // mix falls back to a name lookup.
      NetFirewallData data = new NetFirewallData( network, proto );
      if( portnum.matches("\\D+") )
         data.setPortNumber( serviceTable.getPortNumber( proto, portnum ) );
      else if( portnum.matches("\\d+") )
         data.setPortNumber( Integer.parseInt( portnum ) );
      else if( portnum.matches("\\d+[-]\\d+") )
      {
         String[] range = portnum.split("-");
         data.setPortRange( Integer.parseInt( range[0] ), Integer.parseInt( range[1] ) );
      }
      else if( portnum.matches("\\d+[:]\\d+") )
      {
         String[] range = portnum.split(":");
         data.setPortRange( Integer.parseInt( range[0] ), Integer.parseInt( range[1] ) );
      }
      else
         data.setPortNumber( serviceTable.getPortNumber( proto, portnum ) );
      
      // A name lookup that fails is expected to leave the port at zero or below, in which case the
      // token is logged and null is returned.
      if( data.getPortNumber() <= 0 )
      {
         netLogger.severe( new BBPMessage( "BBP10810", null ), CLASS, "serviceResolve" );
         return null;
      }
      return data;
   }
    
   /**
    * Write counterpart of getAllowedServices using the same six keys; any other network and
    * protocol combination writes nothing.
    */
   private void setAllowedServices( NetConstants.Network network, NetConstants.Protocol proto, String value )
   {
      if( network == NetConstants.Network.PRIVATE )
      {
         if( proto == NetConstants.Protocol.TCP )
            setPropertyValue( "FW_SERVICES_INT_TCP", value );
         if( proto == NetConstants.Protocol.UDP )
            setPropertyValue( "FW_SERVICES_INT_UDP", value );
         if( proto == NetConstants.Protocol.ESP )
            setPropertyValue( "FW_SERVICES_INT_IP", value );
      }
      
      if( network == NetConstants.Network.PUBLIC )
      {
         if( proto == NetConstants.Protocol.TCP )
            setPropertyValue( "FW_SERVICES_EXT_TCP", value );
         if( proto == NetConstants.Protocol.UDP )
            setPropertyValue( "FW_SERVICES_EXT_UDP", value );
         if( proto == NetConstants.Protocol.ESP )
            setPropertyValue( "FW_SERVICES_EXT_IP", value );
      }
   }

   /**
    * Set a property with the specified key and value
    * @param key      The property to be created or updated
    * @param value    The new property value
    */
   private void setPropertyValue( String key, String value )
   {
      try 
      {
         // Values are always stored in double quotes, matching the quote stripping in
         // getPropertyValue, so a value round-trips unchanged.
         value = "\"" + value + "\"";
         processFile.set( key, value );
      } 
      catch (ConfigPropertyNotFoundException e) {
         BBPMessage msg = new BBPMessage( "BBP10170", null, SUSE_FIREWALL );
         netLogger.severe( msg, CLASS, "setPropertyValue", e );
      }
   }
   
   //------------------------------------------------------------------------------------------

   /**
    * This method is called to open a new firewall port
    * @param data  The firewall port protocol and port number
    */
   @Override
   protected void serviceAdd( NetFirewallData data )
   {
      if( !firewallOpenWrite() )
         return;
   
      String portnum = null;
      if( (data.getProtocol() == NetConstants.Protocol.TCP) || (data.getProtocol() == NetConstants.Protocol.UDP) )
      {
         // Ranges are written in colon form, for example ports 6000 to 6010 become "6000:6010".
         if( data.isPortRange() )
            portnum = data.getStartingPort()+":"+data.getEndingPort();
         else
         {
            // A single port is written by its service name when the table knows one, else as a
            // number.
            portnum = serviceTable.getServiceName( data.getProtocol(), data.getPortNumber() );
            if( portnum == null )
               portnum =  ""+data.getPortNumber();
         }
      }
      else if( data.getProtocol() == NetConstants.Protocol.ESP )
      {
         // An ESP entry also sets FW_IPSEC_TRUST to "int", and the "esp" token goes into the IP
         // list chosen by getAllowedServices.
         setPropertyValue( "FW_IPSEC_TRUST", "int" );
         portnum = "esp";
      }
   
      String value = getAllowedServices( data.getNetwork(), data.getProtocol() );
      value = addServiceToList( portnum, value );
      setAllowedServices( data.getNetwork(), data.getProtocol(), value );
      // The file is saved but the firewall is not restarted here.
      firewallSave();
   }

   /**
    * This method is called to remove a firewall port
    * @param data  The firewall port protocol and port number
    */
   @Override
   protected void serviceRemove( NetFirewallData data )
   {
      if( !firewallOpenWrite() )
         return;
  
      String portnum = null;
      if( (data.getProtocol() == NetConstants.Protocol.TCP) || (data.getProtocol() == NetConstants.Protocol.UDP) )
      {
         if( data.isPortRange() )
            portnum = data.getStartingPort()+":"+data.getEndingPort();
         else
            portnum = ""+data.getPortNumber();
      }
      else if( data.getProtocol() == NetConstants.Protocol.ESP )
      {
         setPropertyValue( "FW_IPSEC_TRUST", "no" );
         portnum = "esp";
      }
   
      String value = getAllowedServices( data.getNetwork(), data.getProtocol() );
      value = removeServiceFromList( portnum, value );
      // The numeric form was removed above; because serviceAdd may have stored the service name
      // instead, that name is removed too, so both spellings of the same port are cleared.
      if( (data.getProtocol() == NetConstants.Protocol.TCP) || (data.getProtocol() == NetConstants.Protocol.UDP) )
      {
         if( data.isPortRange() == false )
         {
            portnum = serviceTable.getServiceName( data.getProtocol(), data.getPortNumber() );
            if( portnum != null )
               value = removeServiceFromList( portnum, value );
         }
      }
      setAllowedServices( data.getNetwork(), data.getProtocol(), value );
      firewallSave();
   }

   /**
    * This method causes the firewall to allow the specified UDP port
    * @param port  The UDP port number to be allowed
    */
   @Override
   protected void udpServerAllow( int port )
   {
        netLogger.trace( "Allow UDP server port "+port+" through SUSE firewall", CLASS, "udpServerAllow" );
      if( !firewallOpenWrite() )
         return;
   
      String portnum = ""+port;
      fwDescOpenWrite();
      // The description store remembers the last allowed UDP server port under UDP_SERVER, so the
      // old port can be closed before the new one is opened.
      String descport = fwDescGetProperty("UDP_SERVER");
      // For example, if 5000 was recorded and 6000 is requested, "mdns 5000" becomes "mdns" here
      // and later "mdns 6000".
      if( descport != null )
      {
         String value = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP );
         value = removeServiceFromList( descport, value );
         setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP, value );

         value = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
         value = removeServiceFromList( descport, value );
         setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, value );
      }   
      
      // The new port is recorded as a plain number, so a later removal by number matches the token
      // added below.
      fwDescSetProperty( "UDP_SERVER", portnum );
      fwDescSaveFile();
      
      // The port is opened on both the private and the public UDP lists.
      String value = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP );
      value = addServiceToList( portnum, value );
      setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP, value );

      value = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
      value = addServiceToList( portnum, value );
      setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, value );

      firewallSave();
      firewallRestart();
   }
   
   /**
    * This method causes the firewall to disallow the specified UDP port
    * @param port  The UDP port number to be disallowed
    */
   @Override
   protected void udpServerDeny( int port )
   {
        netLogger.trace( "Deny UDP server port "+port+" through SUSE firewall", CLASS, "udpServerDeny" );
      if( !firewallOpenWrite() )
         return;
   
      String portnum = ""+port;
      fwDescOpenWrite();
      // The record is dropped before the lists change, so a later udpServerAllow finds no previous
      // port to remove.
      fwDescRemoveProperty("UDP_SERVER");
      fwDescSaveFile();
      
      String value = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP );
      value = removeServiceFromList( portnum, value );
      setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.UDP, value );

      value = getAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP );
      value = removeServiceFromList( portnum, value );
      setAllowedServices( NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP, value );

      firewallSave();
      firewallRestart();
   }
   
   /**
    * Adds ssh, 5801 and 5901 to the private TCP list when any are missing, saving and restarting
    * only when the list actually changed, and otherwise releasing the file.
    */
   void allowRemoteAccess()
   {
      if( !firewallOpenWrite() )
         return;
      String services;
      String updatedServices;

      boolean changed;
      changed = false;

      // Make sure SSH is allowed for the private network (trusted)
      services = getAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP );
      updatedServices = services;
      updatedServices = addServiceToList( "ssh", updatedServices );
      updatedServices = addServiceToList( "5801", updatedServices );
      updatedServices = addServiceToList( "5901", updatedServices );
      if( !services.equals( updatedServices ) )
      {
         netLogger.trace( "Update private TCP services: <"+services+"> to <"+updatedServices+">", CLASS, "allowRemoteAccess" );
         setAllowedServices( NetConstants.Network.PRIVATE, NetConstants.Protocol.TCP, updatedServices );
         changed = true;
      }

      if( changed )
      {
         firewallSave();
         firewallRestart();
      }
      else
         firewallUnlock();
   }
}
