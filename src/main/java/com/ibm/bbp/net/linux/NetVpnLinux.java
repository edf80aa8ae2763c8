package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetDhcpData;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.net.server.NetNetworkStatusServer;
import com.ibm.bbp.net.server.NetRouteServer;
import com.ibm.bbp.net.server.NetVpnServer;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.saf.server.util.FileService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Linux specific content for VPN
 */
public class NetVpnLinux extends NetVpnServer
{
   // Trace class name
   private final static String CLASS = NetVpnLinux.class.getName();

   // Logger
   private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

   // IPSec configuration file
   private final static String IPSEC_CONF = "/etc/ipsec.conf";

   // IPSec secrets file
   private final static String IPSEC_SECRETS = "/etc/ipsec.secrets";

   // XL2TPD configuration file
   private final static String XL2TPD_CONF = "/etc/xl2tpd/xl2tpd.conf";

   // XL2TPD options file
   private final static String XL2TPD_OPTIONS = "/etc/ppp/options.xl2tpd";

   // Comparable address range class
   private class ComparableRange implements Comparable 
   {
      /**
       * Inclusive bounds, as produced by NetAddressUtilities.ipAddressToLong. A single address has
       * start == end.
       */
      private long start, end;

      /**
       * Constructor
       *
       * @param start
       * Starting point
       */
      public ComparableRange(long start)
      {
         this.start = start;
         this.end = start;
      }

      /**
       * Constructor
       *
       * @param start
       * Starting point
       *
       * @param end
       * Ending point
       */
      public ComparableRange(long start, long end)
      {
         this.start = start;
         this.end = end;
      }

      /**
       * Compare this object to another
       *
       * @param comparObj Other object
       * @return Result (-1, 0, or 1)
       */
      public int compareTo(Object comparObj) 
      {
         int result;

         // Orders by start, then by end, so that ranges starting at the same address sort shortest
         // first. The argument must be a ComparableRange, otherwise the cast throws
         // ClassCastException.
         if (this.start < ((ComparableRange)comparObj).getStart())
         {
            result = -1;
         }
         else if (this.start == ((ComparableRange)comparObj).getStart())
         {
            if (this.end < ((ComparableRange)comparObj).getEnd())
            {
               result = -1;
            }
            else if (this.end == ((ComparableRange)comparObj).getEnd())
            {
               result = 0;
            }
            else
            {
               result = 1;
            }
         }
         else
         {
            result = 1;
         }

         return result;
      }

      /**
       * Get the endpoint
       *
       * @return End point
       */
      public long getEnd()
      {
         return this.end;
      }

      /**
       * Set the endpoint
       *
       * @param ep Endpoint
       */
      public void setEnd(long ep)
      {
         this.end = ep;
      }

      /**
       * Get the starting point
       *
       * @return Start point
       */
      public long getStart()
      {
         return this.start;
      }

      /**
       * Set the starting point
       *
       * @param pt Start point
       */
      public void setStart(long pt)
      {
         this.start = pt;
      }
   }

   // Configuration file access
   private ConfigTextFile configFile = null;

   /**
    * Add IPSec VPN connections
    *
    * @param vpnConnList
    * List of VPN connections
    *
    * @return Result (true if success)
    */
   public boolean processAddConnection(NetVpnData[] vpnConnList)
   {
      // Trace
      final String METHOD = "processAddConnection";

      // All four files are locked before anything is changed. Every path past the locking block
      // ends in the finally block, which saves or unlocks each file it holds.
      ConfigTextFile ipsecSecrets = null;
      ConfigTextFile xl2tpdConf = null;
      ConfigTextFile xl2tpdOptions = null;
      boolean success = true;               
      boolean firewallChange = false;
      boolean xl2tpdChanged = false;

      // Lock all affected configuration files
      try
      {
         // Lock files for writing
         this.configFile = new ConfigTextFile(NetVpnLinux.IPSEC_CONF, true, 0);
         ipsecSecrets = new ConfigTextFile(NetVpnLinux.IPSEC_SECRETS, true, 0);
         xl2tpdConf = new ConfigTextFile(NetVpnLinux.XL2TPD_CONF, true, 0);
         xl2tpdOptions = new ConfigTextFile(NetVpnLinux.XL2TPD_OPTIONS, true, 0);
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";

         // Release config files
         this.configFile = null;

         // Set return value to false
         success = false;
         return success;           
      }

      try
      {
         // Create IPSec secrets object
         NetVpnIPsecSecrets ipsecSecretsObj = new NetVpnIPsecSecrets(ipsecSecrets);

         // Create xl2tpd configuration file object
         NetVpnXl2tpConf xl2tpdConfObj = new NetVpnXl2tpConf(xl2tpdConf);

         // Create options.xl2tpd file object
         NetVpnOptionsXl2tpd xl2tpdOptionsObj = new NetVpnOptionsXl2tpd(xl2tpdOptions);

         // Configure CA and server cert
         NetVpnIPsecCertConfig certSetup = new NetVpnIPsecCertConfig();
         // Certificate setup runs once per call, before any connection is added, whatever
         // authentication method the connections use.
         certSetup.configVpnCerts();

         // Add a new VPN connection
         for (NetVpnData conn : vpnConnList)
         {
            // The secret is written only after the ipsec.conf entry was appended. Both changes are
            // held in the locked files until the finally block.
            success = success && addConnection(conn);

            // Add the shared key
            if (success)
            {
               // Add the new secret
               success = ipsecSecretsObj.append(ipsecSecretsObj.new Secret(conn));
               netLogger.traceFiner("Result from appending the secret: " + success, CLASS, METHOD);

               // If using certificates, populate certificate store with new certificates
               if (conn.getAuthby() == NetVpnData.AuthBy.rsasig)
               {
                   // For certificate authentication the /clientCerts/ location is emptied before
                   // the current client certificate file is published there.
                   FileService fs = FileService.getInstance();

                   File uploadedFile = new File(NetVpnIPsecCertConfig.getClientCertPath());
                   fs.removeFile("/clientCerts/");
                   String vpnCertLocation = fs.publishFile("/clientCerts/", uploadedFile, false, 0L, true); 
                   netLogger.traceFiner("Full Certificate URI: " + vpnCertLocation, CLASS, METHOD);
               }
               
               // If successful, update the xl2tpd configuration file
               if (success)
               {
                  // Make the change
                  NetVpnData.Type connType = conn.getType();
                  if (connType == NetVpnData.Type.REMOTEACCESS)
                  {
                     // The flag is set before the writes, so the finally block saves the xl2tpd
                     // files only for remote access. For other types both files are unlocked
                     // unchanged.
                     xl2tpdChanged = true;

                     // Update xl2tpd configuration
                     success = xl2tpdConfObj.setOptionInfo(conn);

                     // Write object contents to xl2tpd.conf
                     if (success)
                     {
                        success = xl2tpdConfObj.updateContents();
                     }
                     if (!success)
                     {
                        // Log error
                        this.messageId = "BBP10452";
                        this.messageArgs = new Object[] {XL2TPD_CONF};
                        netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                     }

                     // Update /etc/ppp/options.xl2tpd
                     if (success)
                     {
                        // The server's private IP goes into options.xl2tpd. A failure is logged
                        // against that file.
                        success = xl2tpdOptionsObj.setContents(conn.getPrivateIp());

                        // Write object contents to /etc/ppp/options.xl2tpd
                        if (success)
                        {
                           success = xl2tpdOptionsObj.updateContents();
                        }
                        if (!success)
                        {
                           // Log error
                           this.messageId = "BBP10452";
                           this.messageArgs = new Object[] {XL2TPD_OPTIONS};
                           netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                        }
                     }
                  }

                  // This only records whether the firewall needs opening, and updateFirewall runs
                  // after the files are saved. A failure of postNextSteps is logged but does not
                  // change the result.
                  try
                  {
                     // Open the firewall
                     if (isPublic(conn))
                     {
                        firewallChange = true;
                        postNextSteps(NetConstants.Network.PUBLIC, conn.getLocalEndpoint());
                     }
                     else
                     {
                        // Create system event on next boot
                        postNextSteps(NetConstants.Network.PRIVATE, conn.getLocalEndpoint());
                     }
                  }
                  catch (BBPException exp)
                  {
                     // Log error
                     netLogger.severe("BBP10451", CLASS, METHOD, exp);
                  }
               }
               else
               {
                  // Log error
                  this.messageId = "BBP10452";
                  this.messageArgs = new Object[] {IPSEC_SECRETS};
                  netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
               }
            }
         }
      }
      catch (Exception exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      finally
      {
         // Update or release configuration file
         try
         {
            if (this.configFile != null)
            {
               // One success flag decides every file. On failure each file is unlocked without
               // writing, and on success each locked file is saved.
               if (!success)
               {
                  // Release file locks
                  this.configFile.unlock();
               }
               else
               {
                  // Save changes
                  this.configFile.save();
               }

               // Release config file
               this.configFile = null;
            }
            
            // Update or release configuration file
            if (ipsecSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  ipsecSecrets.unlock();
               }
               else
               {
                  // Save changes
                  ipsecSecrets.save();
               }
            }
            
            // Update or release configuration file
            if (xl2tpdConf != null)
            {
               // The xl2tpd files are saved only when a remote access connection changed them.
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdConf.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdConf.save();
               }
            }
            
            // Update or release configuration file
            if (xl2tpdOptions != null)
            {
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdOptions.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdOptions.save();
               }
            }
         }
         catch (ConfigFileException exp)
         {
            // Log error
            netLogger.severe("BBP10451", CLASS, METHOD, exp);
            this.messageId = "BBP10451";
            success = false;
         }

         // Services are touched only after all files are saved, so the restart reads the new
         // configuration. The restart result becomes the method's result, while the autostart and
         // firewall results are only traced.
         if (success)
         {
            // Set IPSec autostart on
            boolean result = setAutoStart("ipsec", true);
            netLogger.traceFiner("Result from autostart ipsec: " + result, CLASS, METHOD);

            // Set xl2tpd autostart on if necessary
            if (xl2tpdChanged)
            {
               result = setAutoStart("xl2tpd", true);
               netLogger.traceFiner("Result from autostart xl2tpd: " + result, CLASS, METHOD);
            }

            // Update firewall
            if (firewallChange)
            {
               result = updateFirewall(true);
               netLogger.traceFiner("Result from opening the firewall: " + result, CLASS, METHOD);
            }

            // Start (restart) IPSec and XL2TPD servers
            success = processRestart(null);

            // Reset SystemStatus advisories
            NetNetworkStatusServer.setLastVPNCheck(0L);
         }
      }

      netLogger.traceFiner("Final result from add operation: " + success, CLASS, METHOD);

      return success;
   }

   /**
    * Append a VPN connection to the IPSec configuration, renaming it while the name is already in use
    *
    * @param conn VPN connection
    *
    * @return Result (true if success)
    */
   private boolean addConnection(NetVpnData conn)
   {
      // Trace
      final String METHOD = "addConnection";

      boolean success;

      // Works on this.configFile, so it must run only while processAddConnection holds the
      // ipsec.conf lock in that field.
      try
      {
         // Create an IPSec configuration file object
         NetVpnIPsecConfConns connObj = new NetVpnIPsecConfConns(this.configFile);

         // Get the current IPSec contents
         success = connObj.getContents();
         if (success)
         {
            // Get the current list of connections
            ArrayList<NetVpnIPsecConfConns.NetVpnConn> connList = connObj.getConns();

            // Append a suffix to the name until no existing connection uses it
            String name = conn.getName();
            // Suffixes accumulate instead of replacing each other. With "vpn" and "vpn1" already
            // defined, "vpn" becomes "vpn1". The rescan hits that name too, so the result is
            // "vpn12". The scan restarts after every rename because the new name can match an
            // entry that was already passed.
            int suffix = 1;
            boolean unique = false;
            while (!unique)
            {
               unique = true;
               for (NetVpnIPsecConfConns.NetVpnConn current : connList)
               {
                  if (name.equals(current.getName()))
                  {
                     name = name + suffix;
                     suffix++;
                     unique = false;
                     break;
                  }
               }
            }

            // Add the connection
            success = connObj.append(connObj.new NetVpnConn(name, conn));
            netLogger.traceFiner("Result from appending the connection: " + success, CLASS, METHOD);

            if (success)
            {
               // Get the config setup section
               NetVpnIPsecConfSetup setupObj = new NetVpnIPsecConfSetup(this.configFile);
               success = setupObj.getContents();
               netLogger.traceFiner("Result from getting config setup: " + success, CLASS, METHOD);

               // Enable NAT traversal for the private network if not yet defined
               if (success && (setupObj.getNatTraversal() == null))
               {
                  // Runs only when NAT traversal is not yet set, so an existing setup section
                  // keeps its values.
                  NetPlatformServicesLinux netAccess = new NetPlatformServicesLinux();
                  InetAddress privateIp = netAccess.getPrivateIpAddress();
                  InetAddress privateIpMask = netAccess.getPrivateIpMask();
                  String stringIp = privateIp.getHostAddress();
                  String stringMask = privateIpMask.getHostAddress();
                  long networkAddress = NetAddressUtilities.ipAddressToLong(stringIp)
                        & NetAddressUtilities.ipAddressToLong(stringMask);
                  NetVpnIPsecConfSection.Address virtualPrivate = connObj.new Address(NetAddressUtilities.longToIpAddress(networkAddress));
                  virtualPrivate.setPrefixLength(NetAddressUtilities.subnetToPrefixLength(stringMask));
                  setupObj.setNatTraversal(NetVpnIPsecConfSection.YesNo.yes);
                  setupObj.setPlutoWait(NetVpnIPsecConfSection.YesNo.yes);
                  setupObj.setVirtualPrivate(virtualPrivate);
                  success = setupObj.updateContents();
                  netLogger.traceFiner("Result from updating the config setup section: " + success, CLASS, METHOD);
               }
            }
         }

         if (!success)
         {
            // Log error
            this.messageId = "BBP10452";
            this.messageArgs = new Object[] {IPSEC_CONF};
            netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         }
      }
      catch (UnknownHostException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         success = false;
      }

      return success;
   }

   /**
    * Modify an existing VPN connection
    *
    * @param conn VPN connection
    * @param currentLeft Current Left IP (null if the secret is unchanged)
    *
    * @return Result (true if success)
    */
   private boolean changeConnection(NetVpnData conn, String currentLeft)
   {
      // Trace
      final String METHOD = "changeConnection";

      // Locks ipsec.secrets only when currentLeft is set, meaning the local endpoint moved. The
      // stored secret is then re-keyed from the old left address to the new connection data. The
      // PPP secrets files are locked later, and only when the client pool changes.
      ConfigTextFile ipsecSecrets = null;
      ConfigTextFile clientPapFile = null;
      ConfigTextFile clientChapFile = null;
      ConfigTextFile xl2tpdConf = null; 
      ConfigTextFile xl2tpdOptions = null;
      boolean success = true;               
      boolean firewallChange = false;
      boolean xl2tpdChanged = false;

      // Lock all affected configuration files
      try
      {
         // Lock files for writing
         this.configFile = new ConfigTextFile(NetVpnLinux.IPSEC_CONF, true, 0);
         if (currentLeft != null)
         {
            ipsecSecrets = new ConfigTextFile(NetVpnLinux.IPSEC_SECRETS, true, 0);
         }
         xl2tpdConf = new ConfigTextFile(NetVpnLinux.XL2TPD_CONF, true, 0);
         xl2tpdOptions = new ConfigTextFile(NetVpnLinux.XL2TPD_OPTIONS, true, 0);
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";

         // Release config files
         this.configFile = null;

         // Set return value to false
         success = false;
         return success;           
      }

      try
      {
         // Create an IPSec configuration file object
         NetVpnIPsecConfConns connObj = new NetVpnIPsecConfConns(this.configFile);

         // Create xl2tpd configuration file object
         NetVpnXl2tpConf xl2tpdConfObj = new NetVpnXl2tpConf(xl2tpdConf);

         // Create options.xl2tpd file object
         NetVpnOptionsXl2tpd xl2tpdOptionsObj = new NetVpnOptionsXl2tpd(xl2tpdOptions);

         // Get the current IPSec contents
         success = connObj.getContents();
         if (success)
         {
            // Get the current list of connections
            ArrayList<NetVpnIPsecConfConns.NetVpnConn> connList = connObj.getConns();

            // Replace the connection identified by "name"
            String name = conn.getName();
            boolean found = false;
            for (NetVpnIPsecConfConns.NetVpnConn current : connList)
            {
               if (name.equals(current.getName()))
               {
                  // Only the first connection with this name is replaced. The loop ends after it.
                  found = true;

                  // Modify the connection
                  success = connObj.update(current, connObj.new NetVpnConn(name, conn));
                  netLogger.traceFiner("Result from updating the connection: " + success, CLASS, METHOD);

                  if (success)
                  {
                     // Modify secret
                     if (currentLeft != null)
                     {
                        // The secret to replace is found by the old left address and the right
                        // address of the stored connection, which does not change here.
                        NetVpnIPsecSecrets ipsecSecretsObj = new NetVpnIPsecSecrets(ipsecSecrets);                 

                        // Get the secret
                        NetVpnIPsecSecrets.Secret tmpSecret = ipsecSecretsObj.new Secret();

                        // Update left
                        String leftEndpoint = currentLeft;
                        netLogger.traceFiner("Left value: " + leftEndpoint, CLASS, METHOD);
                        tmpSecret.setLeft(leftEndpoint);

                        // Right remains unchanged
                        String rightEndpoint = current.getRight().getAddress().getAddress().getAddress();
                        netLogger.traceFiner("Right value: " + rightEndpoint, CLASS, METHOD);
                        tmpSecret.setRight(rightEndpoint);

                        // Modify the secret
                        success = ipsecSecretsObj.update(tmpSecret, ipsecSecretsObj.new Secret(conn));
                        netLogger.traceFiner("Result from updating the secret: " + success, CLASS, METHOD);
                     }

                     // Update the xl2tpd configuration
                     if (success)
                     {
                        // Make the change
                        NetVpnData.Type connType = conn.getType();
                        if (connType == NetVpnData.Type.REMOTEACCESS)
                        {
                           xl2tpdChanged = true;

                           // Get the xl2tpd configuration
                           success = xl2tpdConfObj.getContents();
                           // The current range must be read before setOptionInfo overwrites it,
                           // because it is compared with the new range below.
                           if (success)
                           {
                              // Get the current IP Range
                              NetVpnXl2tpConf.AddressRangeOption currentIpRange = xl2tpdConfObj.getIpRange();

                              // Update xl2tpd configuration
                              success = xl2tpdConfObj.setOptionInfo(conn);

                              // Write object contents to xl2tpd.conf
                              if (success)
                              {
                                 success = xl2tpdConfObj.updateContents();

                                 // A range read with one address or none gave no client a block to rewrite
                                 if (success && (currentIpRange.getEndAddress() != null))
                                 {
                                    // Determine that the start or end address has changed
                                    // and update pap and chap files if necessary
                                    String oldStartAddress = currentIpRange.getStartAddress().getAddress();
                                    String oldEndAddress = currentIpRange.getEndAddress().getAddress();
                                    NetVpnXl2tpConf.AddressRangeOption newIpRange = xl2tpdConfObj.getIpRange();
                                    String newStartAddress = newIpRange.getStartAddress().getAddress();
                                    String newEndAddress = newIpRange.getEndAddress().getAddress();

                                    // PPP secrets store the client pool as a CIDR block, as
                                    // processUserAction writes it. When either end of the pool
                                    // changes, the block in pap-secrets and chap-secrets is
                                    // rewritten from old to new. Both files are saved or released
                                    // by the finally block together with the others.
                                    if ((!oldStartAddress.equals(newStartAddress)) ||
                                        (!oldEndAddress.equals(newEndAddress)))
                                    {
                                       // Compare CIDR blocks
                                       String oldBlock = NetAddressUtilities.getCIDRBlock(oldStartAddress, oldEndAddress);
                                       String newBlock = NetAddressUtilities.getCIDRBlock(newStartAddress, newEndAddress);
                                       // Update the Client files with the new address range
                                       // /etc/ppp/pap-secrets
                                       clientPapFile = new ConfigTextFile("/etc/ppp/pap-secrets", true, 0);                                  
                                       NetVpnPppSecrets papMgr = new NetVpnPppSecrets(clientPapFile);
                                       papMgr.updateAddresses(oldBlock, newBlock);
                                       // /etc/ppp/chap-secrets
                                       clientChapFile = new ConfigTextFile("/etc/ppp/chap-secrets", true, 0);
                                       NetVpnPppSecrets chapMgr = new NetVpnPppSecrets(clientChapFile);
                                       chapMgr.updateAddresses(oldBlock, newBlock);
                                    }
                                 }
                              }
                           }
                           if (!success)
                           {
                              // Log error
                              this.messageId = "BBP10452";
                              this.messageArgs = new Object[] {XL2TPD_CONF};
                              netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                           }

                           // Update /etc/ppp/options.xl2tpd
                           if (success)
                           {
                              success = xl2tpdOptionsObj.getContents();
                              if (success)
                              {
                                 success = xl2tpdOptionsObj.setContents(conn.getPrivateIp());

                                 // Write object contents to /etc/ppp/options.xl2tpd
                                 if (success)
                                 {
                                    success = xl2tpdOptionsObj.updateContents();
                                 }
                              }
                              if (!success)
                              {
                                 // Log error
                                 this.messageId = "BBP10452";
                                 this.messageArgs = new Object[] {XL2TPD_OPTIONS};
                                 netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                              }
                           }
                        }

                        // Open or close the firewall as necessary
                        if (isPublic(conn))
                        {
                           firewallChange = true;
                        }
                     }
                     else
                     {
                        // Log error
                        this.messageId = "BBP10452";
                        this.messageArgs = new Object[] {IPSEC_SECRETS};
                        netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                     }
                  }
                  else
                  {
                     // Log error
                     this.messageId = "BBP10452";
                     this.messageArgs = new Object[] {IPSEC_CONF};
                     netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                  }
                  break;
               }
            }
            // An unknown name fails the call, so the finally block saves nothing and only releases
            // the locks.
            if (!found)
            {
               netLogger.traceFiner("Error finding matching connection for " + name, CLASS, METHOD);
               netLogger.severe("BBP10453", CLASS, METHOD);
               this.messageId = "BBP10453";
               success = false;
            }
         }
      }
      catch (Exception exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      finally
      {
         // Update or release configuration file
         try
         {
            if (this.configFile != null)
            {
               if (!success)
               {
                  // Release file locks
                  this.configFile.unlock();
               }
               else
               {
                  // Save changes
                  this.configFile.save();
               }

               // Release config files
               this.configFile = null;
            }

            // Update or release configuration file
            if (ipsecSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  ipsecSecrets.unlock();
               }
               else
               {
                  // Save changes
                  ipsecSecrets.save();
               }
            }

            // Update or release configuration file
            if (clientPapFile != null)
            {
               if (!success)
               {
                  // Release file locks
                  clientPapFile.unlock();
               }
               else
               {
                  // Save changes
                  clientPapFile.save();
               }
            }

            // Update or release configuration file
            if (clientChapFile != null)
            {
               if (!success)
               {
                  // Release file locks
                  clientChapFile.unlock();
               }
               else
               {
                  // Save changes
                  clientChapFile.save();
               }
            }

            // Update or release configuration file
            if (xl2tpdConf != null)
            {
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdConf.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdConf.save();
               }
            }

            // Update or release configuration file
            if (xl2tpdOptions != null)
            {
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdOptions.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdOptions.save();
               }
            }
         }
         catch (ConfigFileException exp)
         {
            // Log error
            netLogger.severe("BBP10451", CLASS, METHOD, exp);
            this.messageId = "BBP10451";
            success = false;
         }

         // Start (restart) IPSec and L2TPD servers
         if (success)
         {
            // Update firewall
            if (firewallChange)
            {
               boolean result = updateFirewall(true);
               netLogger.traceFiner("Result from opening the firewall: " + result, CLASS, METHOD);
            }

            // Restart servers
            success = processRestart(null);
            netLogger.traceFiner("Result from restarting the servers: " + success, CLASS, METHOD);
         }
      }

      netLogger.traceFiner("Final result from update operation: " + success, CLASS, METHOD);

      return success;
   }

   /**
    * Change the list of VPN connections
    *
    * @param vpnList List of VPN connections
    * @return Result (true if success)
    */
   public boolean processChangeConnection(NetVpnData[] vpnList)
   {
      // Trace
      final String METHOD = "processChangeConnection";

      // Batch form of changeConnection. Every named connection must already exist in ipsec.conf.
      // All locked files are saved or released together, according to the single success flag in
      // the finally block.
      ConfigTextFile ipsecSecrets = null;
      ConfigTextFile papSecrets = null;
      ConfigTextFile chapSecrets = null;
      ConfigTextFile xl2tpdConf = null; 
      ConfigTextFile xl2tpdOptions = null;
      boolean success = true; 
      boolean firewallChange = false;
      boolean xl2tpdChanged = false;

      // Lock all affected configuration files
      try
      {
         // Lock files for writing
         this.configFile = new ConfigTextFile(NetVpnLinux.IPSEC_CONF, true, 0);
         ipsecSecrets = new ConfigTextFile(NetVpnLinux.IPSEC_SECRETS, true, 0);
         xl2tpdConf = new ConfigTextFile(NetVpnLinux.XL2TPD_CONF, true, 0);
         xl2tpdOptions = new ConfigTextFile(NetVpnLinux.XL2TPD_OPTIONS, true, 0);
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";

         // Release config files
         this.configFile = null;

         // Set return value to false
         success = false;
         return success;           
      }

      try
      {
         // Create an IPSec configuration file object
         NetVpnIPsecConfConns connObj = new NetVpnIPsecConfConns(this.configFile);

         // Create IPSec secrets object
         NetVpnIPsecSecrets ipsecSecretsObj = new NetVpnIPsecSecrets(ipsecSecrets);

         // Create xl2tpd configuration file object
         NetVpnXl2tpConf xl2tpdConfObj = new NetVpnXl2tpConf(xl2tpdConf);

         // Create options.xl2tpd file object
         NetVpnOptionsXl2tpd xl2tpdOptionsObj = new NetVpnOptionsXl2tpd(xl2tpdOptions);

         // Get the current IPSec contents
         success = connObj.getContents();
         if (success)
         {
            // Get the connection list
            ArrayList<NetVpnIPsecConfConns.NetVpnConn> connList = connObj.getConns();

            // Replace the connection identified by "name"
            for (NetVpnData netConn : vpnList)
            {
               String name = netConn.getName();
               boolean found = false;
               for (NetVpnIPsecConfConns.NetVpnConn conn : connList)
               {
                  if (name.equals(conn.getName()))
                  {
                     found = true;

                     // Modify the connection
                     success = connObj.update(conn, connObj.new NetVpnConn(name, netConn));
                     netLogger.traceFiner("Result from updating the connection: " + success, CLASS, METHOD);

                     if (success)
                     {
                        // Modify secret
                        NetVpnIPsecSecrets.Secret tmpSecret = ipsecSecretsObj.new Secret();

                        // Update left
                        String currentLeft = conn.getLeft().getAddress().getAddress().getAddress();
                        // Secrets are looked up by concrete addresses, which processGetVpnList
                        // also matches against resolved endpoints. A left value such as
                        // %defaultRoute is therefore resolved before the lookup.
                        if (currentLeft.contains("%"))
                        {
                           // Calculate left
                           String leftEndPoint = resolveLeftOrRight(currentLeft);
                           netLogger.traceFiner("Left replaced with: " + leftEndPoint, CLASS, METHOD);
                           tmpSecret.setLeft(leftEndPoint);
                        }
                        else
                        {
                           // Set Left IP address
                           tmpSecret.setLeft(currentLeft);
                        }

                        // Right remains unchanged
                        String rightEndpoint = conn.getRight().getAddress().getAddress().getAddress();
                        netLogger.traceFiner("Right value: " + rightEndpoint, CLASS, METHOD);
                        tmpSecret.setRight(rightEndpoint);

                        // Modify the secret
                        success = ipsecSecretsObj.update(tmpSecret, ipsecSecretsObj.new Secret(netConn));
                        netLogger.traceFiner("Result from updating the secret: " + success, CLASS, METHOD);

                        // If using certificates, remove the old certificate and put in the new one
                        if (netConn.getAuthby() == NetVpnData.AuthBy.rsasig)
                        {
                            // For certificate authentication the /clientCerts/ location is emptied
                            // and republished with the current client certificate file.
                            FileService fs = FileService.getInstance();

                            File uploadedFile = new File(NetVpnIPsecCertConfig.getClientCertPath());
                            fs.removeFile("/clientCerts/");
                            String vpnCertLocation = fs.publishFile("/clientCerts/", uploadedFile, false, 0L, true); 
                            netLogger.traceFiner("Full Certificate URI: " + vpnCertLocation, CLASS, METHOD);
                        }

                        // Update the xl2tpd configuration
                        if (success)
                        {
                           // Make the change
                           NetVpnData.Type connType = netConn.getType();
                           if (connType == NetVpnData.Type.REMOTEACCESS)
                           {
                              xl2tpdChanged = true;

                              // Get the xl2tpd configuration
                              success = xl2tpdConfObj.getContents();
                              // The old pool is captured before setOptionInfo replaces it, so that
                              // a changed range can be carried into the PPP secrets files.
                              if (success)
                              {
                                 // Get the current IP Range
                                 NetVpnXl2tpConf.AddressRangeOption currentIpRange = xl2tpdConfObj.getIpRange();

                                 // Update xl2tpd configuration
                                 success = xl2tpdConfObj.setOptionInfo(netConn);

                                 // Write object contents to xl2tpd.conf
                                 if (success)
                                 {
                                    success = xl2tpdConfObj.updateContents();

                                    // A range read with one address or none gave no client a block to rewrite
                                    if (success && (currentIpRange.getEndAddress() != null))
                                    {
                                       // Determine that the start or end address has changed
                                       // and update pap and chap files if necessary
                                       String oldStartAddress = currentIpRange.getStartAddress().getAddress();
                                       String oldEndAddress = currentIpRange.getEndAddress().getAddress();
                                       NetVpnXl2tpConf.AddressRangeOption newIpRange = xl2tpdConfObj.getIpRange();
                                       String newStartAddress = newIpRange.getStartAddress().getAddress();
                                       String newEndAddress = newIpRange.getEndAddress().getAddress();

                                       if ((!oldStartAddress.equals(newStartAddress)) ||
                                           (!oldEndAddress.equals(newEndAddress)))
                                       {
                                          // Compare CIDR blocks
                                          String oldBlock = NetAddressUtilities.getCIDRBlock(oldStartAddress, oldEndAddress);
                                          String newBlock = NetAddressUtilities.getCIDRBlock(newStartAddress, newEndAddress);
                                          // Update the Client files with the new address range
                                          // /etc/ppp/pap-secrets
                                          papSecrets = new ConfigTextFile("/etc/ppp/pap-secrets", true, 0);                                  
                                          NetVpnPppSecrets papMgr = new NetVpnPppSecrets(papSecrets);
                                          papMgr.updateAddresses(oldBlock, newBlock);
                                          // /etc/ppp/chap-secrets
                                          chapSecrets = new ConfigTextFile("/etc/ppp/chap-secrets", true, 0);
                                          NetVpnPppSecrets chapMgr = new NetVpnPppSecrets(chapSecrets);
                                          chapMgr.updateAddresses(oldBlock, newBlock);
                                       }
                                    }
                                 }
                              }

                              if (!success)
                              {
                                 // Log error
                                 this.messageId = "BBP10452";
                                 this.messageArgs = new Object[] {XL2TPD_CONF};
                                 netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                              }

                              // Update /etc/ppp/options.xl2tpd
                              if (success)
                              {
                                 success = xl2tpdOptionsObj.getContents();
                                 if (success)
                                 {
                                    success = xl2tpdOptionsObj.setContents(netConn.getPrivateIp());

                                    // Write object contents to /etc/ppp/options.xl2tpd
                                    if (success)
                                    {
                                       success = xl2tpdOptionsObj.updateContents();
                                    }
                                 }
                                 if (!success)
                                 {
                                    // Log error
                                    this.messageId = "BBP10452";
                                    this.messageArgs = new Object[] {XL2TPD_OPTIONS};
                                    netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                                 }
                              }
                           }

                           // Open or close the firewall as necessary
                           if (isPublic(netConn))
                           {
                              firewallChange = true;
                           }
                        }
                        else
                        {
                           // Log error
                           this.messageId = "BBP10452";
                           this.messageArgs = new Object[] {IPSEC_SECRETS};
                           netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                        }
                     }
                     else
                     {
                        // Log error
                        this.messageId = "BBP10452";
                        this.messageArgs = new Object[] {IPSEC_CONF};
                        netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                     }
                     break;
                  }
               }
               if (!found)
               {
                  netLogger.traceFiner("Error finding matching connection for " + name, CLASS, METHOD);
                  netLogger.severe("BBP10453", CLASS, METHOD);
                  this.messageId = "BBP10453";
                  success = false;
               }
               if (!success)
               {
                  break;
               }
            }
         }
      }
      catch (Exception exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      finally
      {
         // Update or release configuration file
         try
         {
            if (this.configFile != null)
            {
               if (!success)
               {
                  // Release file locks
                  this.configFile.unlock();
               }
               else
               {
                  // Save changes
                  this.configFile.save();
               }

               // Release config files
               this.configFile = null;
            }

            // Update or release configuration file
            if (ipsecSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  ipsecSecrets.unlock();
               }
               else
               {
                  // Save changes
                  ipsecSecrets.save();
               }
            }

            // Update or release configuration file
            if (papSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  papSecrets.unlock();
               }
               else
               {
                  // Save changes
                  papSecrets.save();
               }
            }

            // Update or release configuration file
            if (chapSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  chapSecrets.unlock();
               }
               else
               {
                  // Save changes
                  chapSecrets.save();
               }
            }

            // Update or release configuration file
            if (xl2tpdConf != null)
            {
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdConf.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdConf.save();
               }
            }

            // Update or release configuration file
            if (xl2tpdOptions != null)
            {
               if (!xl2tpdChanged || !success)
               {
                  // Release file locks
                  xl2tpdOptions.unlock();
               }
               else
               {
                  // Save changes
                  xl2tpdOptions.save();
               }
            }
         }
         catch (ConfigFileException exp)
         {
            // Log error
            netLogger.severe("BBP10451", CLASS, METHOD, exp);
            this.messageId = "BBP10451";
            success = false;
         }

         // Start (restart) IPSec and L2TPD servers
         if (success)
         {
            // Update firewall
            if (firewallChange)
            {
               boolean result = updateFirewall(true);
               netLogger.traceFiner("Result from opening the firewall: " + result, CLASS, METHOD);
            }

            // Restart servers
            success = processRestart(null);
            netLogger.traceFiner("Result from restarting the servers: " + success, CLASS, METHOD);
         }
      }

      netLogger.traceFiner("Final result from update operation: " + success, CLASS, METHOD);

      return success;
   }             

   /**
    * Update the VPN connections after an interface IP change
    *
    * @param oldConn Previous interface data
    * @param newConn New interface data
    * @param user User
    * @return Result (true if success)
    */
   public boolean processChangeIp(NetInterfaceData oldConn, NetInterfaceData newConn, BbpUser user)
   {
      // Applies an interface address change to every stored VPN connection. It moves the local
      // endpoint, the remote access server private IP and the client pool as needed, and writes
      // each changed connection through changeConnection. The result is true when no VPN is
      // defined or no connection needs a change.
      boolean success = true;

      // Get current VPN definitions
      NetVpnData[] confList = processGetVpnList();
      if (confList != null)
      {
         // Cache changed IP information
         String oldIp = oldConn.getIpAddress();
         String newIp = newConn.getIpAddress();
         String oldMask = oldConn.getSubnetMask();
         String newMask = newConn.getSubnetMask();

         // Modify each configuration entry
         for (NetVpnData conn : confList)
         {
            // Check if a change is required
            boolean changeNeeded = false;
            boolean sendLocalChange = false;
            boolean sendPrivateChange = false;
            String newLocalEndpoint = null;
            String oldLocalEndpoint = null;
            // Only connections whose local endpoint equals the old address follow it. Otherwise
            // oldLocalEndpoint stays null, and changeConnection then leaves ipsec.secrets
            // untouched.
            if (conn.getLocalEndpoint().equals(oldIp) &&
                !oldIp.equals(newIp))
            {
               // Update current entry
               conn.setLocalEndpoint(newIp);
               newLocalEndpoint = newIp;
               netLogger.traceFiner("New Local Endpoint: " + newLocalEndpoint, CLASS, "processChangeIp");
               sendLocalChange = true;
               changeNeeded = true;
               oldLocalEndpoint = oldIp;
            }

            // Handle Private IP redefinition
            if (conn.getType() == NetVpnData.Type.REMOTEACCESS)
            {
                String privateIp = conn.getPrivateIp();
                // Three cases for remote access. First, the server private IP was the changed
                // address and the address moved. Second, it was that address but the address
                // stayed the same, so only the mask changed. Third, it is another address that lay
                // in the old subnet.
                if (privateIp.equals(oldIp))
                {
                   if (!oldIp.equals(newIp))
                   {
                      // Redefine private IP
                      conn.setPrivateIp(newIp);

                      // If the subnet has changed, redefine the entire pool
                      if (!NetAddressUtilities.isIpAddressInSameSubnet(newIp, oldIp, oldMask))
                      {
                         // The new address is tested against the old subnet using the old mask. If
                         // it falls outside, the whole pool is rebuilt from the new address and
                         // mask.
                         String[] endPoints = new String[2];
                         // Pool sizes follow end = start + maxConn. If the stored maxConn does not
                         // fit the free gap, it is clamped to the resolver's size and end.
                         // Example: a gap of .132..254 (max 122) with maxConn 200 gives maxConn
                         // 122 and end .254. Otherwise the end is recomputed from the new start,
                         // so start .132 with maxConn 10 gives .142.
                         long max = resolvePrivatePool(newIp, newMask, endPoints);
                         conn.setPrivateIpStart(endPoints[0]);
                         // Ensure default DHCP pool does not exceed assignable range
                         if (conn.getMaxConn() >= max)
                         {
                            conn.setMaxConn(max);
                            conn.setPrivateIpEnd(endPoints[1]);
                         }
                         else
                         {
                            // else keep max connections and derive the end point from the new start
                            conn.setPrivateIpEnd(NetAddressUtilities.longToIpAddress(NetAddressUtilities.ipAddressToLong(endPoints[0]) + (conn.getMaxConn())));
                         }

                         // Send private IP pool change alert
                         sendPrivateChange = true;
                      }
                      else
                      {
                         // If the new IP falls inside the current client pool, redefine the pool
                         long oldStart = NetAddressUtilities.ipAddressToLong(conn.getPrivateIpStart());
                         long oldEnd = NetAddressUtilities.ipAddressToLong(conn.getPrivateIpEnd());
                         long newIpLong = NetAddressUtilities.ipAddressToLong(newIp);

                         // Within the same subnet the existing pool is kept unless the server's
                         // new address falls inside it. Both bounds are inclusive.
                         if ((oldStart <= newIpLong) && (newIpLong <= oldEnd))
                         {
                            String[] endPoints = new String[2];
                            long max = resolvePrivatePool(newIp, newMask, endPoints);
                            conn.setPrivateIpStart(endPoints[0]);
                            // Ensure default DHCP pool does not exceed assignable range
                            if (conn.getMaxConn() >= max)
                            {
                               conn.setMaxConn(max);
                               conn.setPrivateIpEnd(endPoints[1]);
                            }
                            else
                            {
                               // else keep max connections and derive the end point from the new start
                               conn.setPrivateIpEnd(NetAddressUtilities.longToIpAddress(NetAddressUtilities.ipAddressToLong(endPoints[0]) + (conn.getMaxConn())));
                            }

                            // Send private IP pool change alert
                            sendPrivateChange = true;
                         }
                      }
                      netLogger.traceFiner("New Virtual Server IP: " + newIp, CLASS, "processChangeIp");
                      netLogger.traceFiner("New Virtual Client Pool: " + conn.getPrivateIpStart() + "-" + conn.getPrivateIpEnd(), CLASS, "processChangeIp");
                
                      changeNeeded = true;
                   }
                   else
                   {
                      // IP unchanged, check if the pool is still valid with the new mask
                      if ((!NetAddressUtilities.isIpAddressInSameSubnet(conn.getPrivateIpStart(), newIp, newMask)) ||
                          (!NetAddressUtilities.isIpAddressInSameSubnet(conn.getPrivateIpEnd(), newIp, newMask)))
                      {
                         // Otherwise, redefine the entire pool
                         String[] endPoints = new String[2];
                         // Reached only when the address stayed the same. A mask change can push
                         // either pool end out of the subnet, and then the pool is rebuilt.
                         long max = resolvePrivatePool(newIp, newMask, endPoints);
                         conn.setPrivateIpStart(endPoints[0]);
                         // Ensure default DHCP pool does not exceed assignable range
                         if (conn.getMaxConn() >= max)
                         {
                            conn.setMaxConn(max);
                            conn.setPrivateIpEnd(endPoints[1]);
                         }
                         else
                         {
                            // else keep max connections and derive the end point from the new start
                            conn.setPrivateIpEnd(NetAddressUtilities.longToIpAddress(NetAddressUtilities.ipAddressToLong(endPoints[0])  + (conn.getMaxConn())));
                         }

                         // Send private IP pool change alert
                         netLogger.traceFiner("New Virtual Client Pool: " + conn.getPrivateIpStart() + "-" + conn.getPrivateIpEnd(), CLASS, "processChangeIp");
                         sendPrivateChange = true;
                         changeNeeded = true;
                      }
                   }
                }
                else  // privateIp is NOT the old local endpoint
                {
                   // Check if the old private IP was in the subnet of the old endpoint and the
                   // endpoint address or mask has changed
                   if (NetAddressUtilities.isIpAddressInSameSubnet(conn.getPrivateIp(), oldIp, oldMask) && (!oldIp.equals(newIp) || !oldMask.equals(newMask)))
                   {
                      // Get the value of the private IP
                      NetInterfaceData privateInterface = resolvePrivateIp(conn.getLocalEndpoint());
                      // The local endpoint was already updated above, so resolvePrivateIp excludes
                      // the new endpoint when it picks the private adapter.
                      conn.setPrivateIp(privateInterface.getIpAddress());

                      // Redefine the entire pool
                      String[] endPoints = new String[2];
                      long max = resolvePrivatePool(privateInterface, endPoints);
                      conn.setPrivateIpStart(endPoints[0]);
                      // Ensure default DHCP pool does not exceed assignable range
                      if (conn.getMaxConn() >= max)
                      {
                         conn.setMaxConn(max);
                         conn.setPrivateIpEnd(endPoints[1]);
                      }
                      else
                      {
                         // else keep max connections and derive the end point from the new start
                         conn.setPrivateIpEnd(NetAddressUtilities.longToIpAddress(NetAddressUtilities.ipAddressToLong(endPoints[0])  + (conn.getMaxConn())));
                      }

                      // Send private IP pool change alert
                      netLogger.traceFiner("New Virtual Server IP: " + newIp, CLASS, "processChangeIp");
                      netLogger.traceFiner("New Virtual Client Pool: " + conn.getPrivateIpStart() + "-" + conn.getPrivateIpEnd(), CLASS, "processChangeIp");
                      sendPrivateChange = true;
                      changeNeeded = true;
                   }
                }
            }

            if (changeNeeded)
            {
               // Alerts are posted only after the changed connection was written successfully. A
               // failure to post does not change the result.
               boolean connChanged = changeConnection(conn, oldLocalEndpoint);
               success = success && connChanged;
               if (connChanged)
               {
                  if (sendLocalChange)
                  {
                     try
                     {
                        postUpdateNextSteps(newConn.getNetwork(), newLocalEndpoint, user);
                     }
                     catch(BBPException exp)
                     {
                        // Error already logged
                     }
                  }

                  if (sendPrivateChange == true)
                  {
                     // Create private IP changed alert
                     try
                     {
                        postUpdateNextSteps(user);
                     }
                     catch(BBPException exp)
                     {
                        // Error already logged
                     }
                  }
               }
            }
         }        
      }

      return success;
   }

   /**
    * Remove an existing connection
    * Remove the secret for the existing VPN connection
    *
    * @param vpnList
    * List of VPN connections
    *
    * @return Result
    */
   public boolean processRemoveConnection(NetVpnData[] vpnList)
   {
      // Trace
      final String METHOD = "processRemoveConnection";

      // Each listed connection must exist. Its ipsec.conf entry and its secret are removed, and
      // both files are saved only if the final success flag is true.
      ConfigTextFile ipsecSecrets = null;
      boolean success = true;               
      boolean removeXl2tpd = false;
      NetVpnIPsecConfConns connObj = null;

      // Lock all affected configuration files
      try
      {
         // Lock files for writing
         this.configFile = new ConfigTextFile(NetVpnLinux.IPSEC_CONF, true, 0);
         ipsecSecrets = new ConfigTextFile(NetVpnLinux.IPSEC_SECRETS, true, 0);
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";

         // Release config files
         this.configFile = null;

         // Set return value to false
         success = false;
         return success;           
      }

      try
      {
         // Create IPSec configuration file object reference
         connObj = new NetVpnIPsecConfConns(this.configFile);

         // Create IPSec secrets object
         NetVpnIPsecSecrets ipsecSecretsObj = new NetVpnIPsecSecrets(ipsecSecrets);

         // Remove all connections or secrets on the list
         for (NetVpnData removeConn : vpnList)
         {
            // Get the current contents
            success = connObj.getContents();
            // Contents are read again for each listed connection.
            if (success)
            {
               // Get the connection list
               ArrayList<NetVpnIPsecConfConns.NetVpnConn> connList = connObj.getConns();
               String name = removeConn.getName();
               boolean found = false;
               for (NetVpnIPsecConfConns.NetVpnConn conn : connList)
               {
                  if (name.equals(conn.getName()))
                  {
                     // Found the connection
                     found = true;

                     // Remove the connection and save the change
                     success = connObj.remove(conn);
                     netLogger.traceFiner("Result from removing the connection: " + success, CLASS, METHOD);
                     if (success)
                     {
                        // Remove the secret
                        success = ipsecSecretsObj.remove(ipsecSecretsObj.new Secret(removeConn));
                        netLogger.traceFiner("Result from removing the secret: " + success, CLASS, METHOD);

                        if (success)
                        {
                           // Check if xl2tpd needs to be turned off
                           NetVpnData.Type connType = removeConn.getType();
                           // Removing any remote access connection turns xl2tpd autostart off.
                           if (connType == NetVpnData.Type.REMOTEACCESS)
                           {
                              removeXl2tpd = true;
                           }                     
                        }
                        else
                        {
                           // Log error
                           this.messageId = "BBP10452";
                           this.messageArgs = new Object[] {IPSEC_SECRETS};
                           netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                        }
                     }
                     else
                     {
                        // Log error
                        this.messageId = "BBP10452";
                        this.messageArgs = new Object[] {IPSEC_CONF};
                        netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
                     }

                     break;
                  }
               }
               if (!found)
               {
                  netLogger.traceFiner("Error finding matching connection for " + name, CLASS, METHOD);
                  netLogger.severe("BBP10453", CLASS, METHOD);
                  this.messageId = "BBP10453";
                  success = false;
               }
            }
            else
            {
               // Log error
               this.messageId = "BBP10452";
               this.messageArgs = new Object[] {IPSEC_CONF};
               netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
               success = false;
            }
            if (!success)
            {
               break;
            }
         }
      }
      catch (Exception exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      finally
      {
         // Update or release configuration file
         try
         {
            if (this.configFile != null)
            {
               if (!success)
               {
                  // Release file locks
                  this.configFile.unlock();
               }
               else
               {
                  // Save changes
                  this.configFile.save();
               }

               // Release config files
               this.configFile = null;
            }
            
            // Update or release configuration file
            if (ipsecSecrets != null)
            {
               if (!success)
               {
                  // Release file locks
                  ipsecSecrets.unlock();
               }
               else
               {
                  // Save changes
                  ipsecSecrets.save();
               }
            }
         }
         catch (ConfigFileException exp)
         {
            // Log error
            netLogger.severe("BBP10451", CLASS, METHOD, exp);
            this.messageId = "BBP10451";
            success = false;
         }

         if (success)
         {
            // Turn off xl2tpd if necessary
            if (removeXl2tpd)
            {
               success = setAutoStart("xl2tpd", false);
               netLogger.traceFiner("Result from turning autostart off xl2tpd: " + success, CLASS, METHOD);
            }
            
            // Stop everything if no connection is left, otherwise restart
            if (connObj != null)
            {
               // connObj keeps its file reference after this.configFile is cleared, so the saved
               // ipsec.conf is reread here to count what is left. With no connection left, IPSec
               // autostart, the firewall entries and both servers are shut down. Otherwise the
               // servers restart with the remaining connections.
               success = connObj.getContents();
               if (success)
               {
                  if (connObj.getConns().size() == 0)
                  {
                     boolean result = setAutoStart("ipsec", false);
                     netLogger.traceFiner("Result from autostart off ipsec: " + result, CLASS, METHOD);

                     result = updateFirewall(false);
                     netLogger.traceFiner("Result from removing firewall entries: " + result, CLASS, METHOD);

                     success = processStop(null);
                     netLogger.traceFiner("Result from stopping the servers: " + success, CLASS, METHOD);
                  }
                  else
                  {
                     // Restart servers
                     success = processRestart(null);
                     netLogger.traceFiner("Result from restarting the servers: " + success, CLASS, METHOD);
                  }
               }
            }
         }
      }

      netLogger.traceFiner("Final result from remove operation: " + success, CLASS, METHOD);

      return success;
   }

   /**
    * Start the VPN server
    *
    * @param conn
    * List of VPN connections (null starts all connections)
    *
    * @return Status
    */
   public boolean processStart(NetVpnData[] conn)
   {
      // Trace
      final String METHOD = "processStart";

      boolean success = true;
      String cmdStr;

      String ibmbBinPath = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);

      try
      {
         // A non-null list counts as "all connections" only when its length equals the number of
         // configured connections. Any other non-null list runs no command and returns true.
         if (conn != null)
         {
            // Get the list of current configurations to determine if they've all been created
            NetVpnData[] currentConfigs = processGetVpnList();

            // If both have the same number of configurations, handle all connections
            if ((currentConfigs != null) && (conn.length == currentConfigs.length))
            {
               conn = null;
            }
         }

         // Start the servers
         if (conn == null)
         {
            CommandRunner cmd = new CommandRunner(netLogger);

            // Start IPSec
            cmdStr = ibmbBinPath + "/ipsec start";
            // Both servers are started even if the IPSec command fails. Any nonzero exit code
            // makes the result false and is logged as a warning.
            int rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }

            // Start L2TPD
            cmdStr = ibmbBinPath + "/xl2tpd start";
            rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }
         }
      }
      catch (IOException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }
      catch (InterruptedException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }

      return success;
   }

   /**
    * Stop the VPN server
    *
    * @param conn
    * List of VPN connections (null stops all connections)
    *
    * @return Status
    */
   public boolean processStop(NetVpnData[] conn)
   {
      // Trace
      final String METHOD = "processStop";

      boolean success = true;
      String cmdStr;
      String ibmbBinPath = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);

      try
      {
         // Same rule as processStart: only a list as long as the configured set, or null, stops
         // the servers. A shorter list runs no command and returns true.
         if (conn != null)
         {
            // Get the list of current configurations to determine if they've all been created
            NetVpnData[] currentConfigs = processGetVpnList();

            // If both have the same number of configurations, handle all connections
            if ((currentConfigs != null) && (conn.length == currentConfigs.length))
            {
               conn = null;
            }
         }

         // Stop the servers
         if (conn == null)
         {
            CommandRunner cmd = new CommandRunner(netLogger);

            // Stop IPSec
            cmdStr = ibmbBinPath + "/ipsec stop";
            int rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }

            // Stop L2TPD
            cmdStr = ibmbBinPath + "/xl2tpd stop";
            rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }
         }
      }
      catch (IOException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }
      catch (InterruptedException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }

      return success;
   }

   /**
    * Restart the VPN server
    *
    * @param conn
    * List of VPN connections (null restarts all connections)
    *
    * @return Status
    */
   public boolean processRestart(NetVpnData[] conn)
   {
      // Trace
      final String METHOD = "processRestart";

      boolean success = true;
      String cmdStr;
      String ibmbBinPath = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);

      try
      {
         // Same rule as processStart: only a list as long as the configured set, or null, restarts
         // the servers. A shorter list runs no command and returns true.
         if (conn != null)
         {
            // Get the list of current configurations to determine if they've all been created
            NetVpnData[] currentConfigs = processGetVpnList();

            // If both have the same number of configurations, handle all connections
            if ((currentConfigs != null) && (conn.length == currentConfigs.length))
            {
               conn = null;
            }
         }

         // Restart the servers
         if (conn == null)
         {
            CommandRunner cmd = new CommandRunner(netLogger);

            // Restart IPSec
            cmdStr = ibmbBinPath + "/ipsec restart";
            int rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }

            // Restart L2TPD
            cmdStr = ibmbBinPath + "/xl2tpd restart";
            rc = cmd.runCommand(cmdStr);
            if (rc != 0)
            {
               // Log warning
               Object[] msgArgs = {cmdStr, Integer.toString(rc)};
               BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
               netLogger.warning(msg, CLASS, METHOD);
               success = false;
            }
         }
      }
      catch (IOException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }
      catch (InterruptedException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         success = false;
      }

      return success;
   }

   /**
    * Get the VPN server status
    *
    * @return Status
    */
   public NetVpnData.Status processGetVpnServerStatus()
   {
      // Trace
      final String METHOD = "processGetVpnServerStatus";

      // Get current status
      NetVpnData.Status status = NetVpnData.Status.UNKNOWN;

      String cmdStr;
      String ibmbBinPath = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
      NetVpnData.Status ipsecStatus;
      NetVpnData.Status xl2tpdStatus;

      try
      {
         // Get IPSec status
         cmdStr = ibmbBinPath + "/ipsec status";
         CommandRunner cmd = new CommandRunner(netLogger);
         int rc = cmd.runCommand(cmdStr);
         Object[] msgArgs = {cmdStr, Integer.toString(rc)};
         BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
         netLogger.traceFiner(msg, CLASS, METHOD);
         // Exit code 0 means running and 3 means stopped, following the LSB init script status
         // convention. Any other code is treated as ERROR.
         switch (rc)
         {
            case 0:
               // Running
               ipsecStatus = NetVpnData.Status.ACTIVE;
               break;

            case 3:
               // Stopped
               ipsecStatus = NetVpnData.Status.INACTIVE;
               break;

            default:
               // Unknown state
               ipsecStatus = NetVpnData.Status.ERROR;
               break;
         }

         // Get xl2tpd status
         cmdStr = ibmbBinPath + "/xl2tpd status";
         rc = cmd.runCommand(cmdStr);
         Object[] msgArgs2 = {cmdStr, Integer.toString(rc)};
         BBPMessage msg2 = new BBPMessage("BBP10803", null, msgArgs2);
         netLogger.traceFiner(msg2, CLASS, METHOD);
         // Combined outcome: ACTIVE only when both servers run, INACTIVE only when both are
         // stopped, and ERROR for every mix or unknown code. When xl2tpd runs or stops while IPSec
         // reports ERROR, its own state still differs from ERROR, so the combined result below is
         // ERROR.
         switch (rc)
         {
            case 0:
               // Running
               if ((ipsecStatus == NetVpnData.Status.ACTIVE) ||
                   (ipsecStatus != NetVpnData.Status.INACTIVE))
               {
                  xl2tpdStatus = NetVpnData.Status.ACTIVE;
               }
               else
               {
                  xl2tpdStatus = NetVpnData.Status.ERROR;
               }
               break;

            case 3:
               // Stopped
               if ((ipsecStatus == NetVpnData.Status.INACTIVE) ||
                   (ipsecStatus != NetVpnData.Status.ACTIVE))
               {
                  xl2tpdStatus = NetVpnData.Status.INACTIVE;
               }
               else
               {
                  xl2tpdStatus = NetVpnData.Status.ERROR;
               }
               break;

            default:
               // Unknown state
               xl2tpdStatus = NetVpnData.Status.ERROR;
               break;
         }

         // Generate the combined status
         if (ipsecStatus == xl2tpdStatus)
         {
            status = ipsecStatus;
         }
         else
         {
            status = NetVpnData.Status.ERROR;
         }
      }
      catch (IOException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         status = NetVpnData.Status.ERROR;
      }
      catch (InterruptedException exp)
      {
         // Log error
         netLogger.severe("BBP10450", CLASS, METHOD, exp);
         this.messageId = "BBP10450";
         status = NetVpnData.Status.ERROR;
      }

      return status;
   }

   /**
    * Generate an IPSec key
    *
    * @return Key
    */
   public String processGenerateKey()
   {
      // Trace
      final String METHOD = "processGenerateKey";

      String key = null;
      // On failure the returned string is the text of message BBP10462 rather than a key, so the
      // result is not null in either case.
      try
      {
         // Generate a new key
         key = NetVpnIPsecCertConfig.generateRandomSharedKey(16);
      }
      catch (BBPException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         key = new BBPMessage("BBP10462").getMessage();
      }

      return key;
   }

   /**
    * Get the VPN default configuration
    *
    * @param types List of types to get (null or empty for remote access only)
    *
    * @return VPN default configuration
    */
   public NetVpnData[] processGetVpnDefaultConfig(final NetVpnData[] types)
   {
      // Trace
      final String METHOD = "processGetVpnDefaultConfig";

      // Null or empty input yields one remote access default. Otherwise there is one default per
      // element, and only getType() of each element is used.
      NetVpnData[] vpnList = null;

      // Check if only remote access is defined
      if ((types == null) ||
          (types.length == 0))
      {
         netLogger.traceFiner("Get default remote access config", CLASS, METHOD);

         // Define default remote access configuration
         vpnList = new NetVpnData[1];

         // Assign default
         vpnList[0] = getVpnDefaultConfig(NetVpnData.Type.REMOTEACCESS);
      }
      else
      {
         netLogger.traceFiner("Get default for number of types: " + types.length, CLASS, METHOD);

         // List the connection types
         vpnList = new NetVpnData[types.length];

         // Generate the default configuration for this specific connection type
         for (int i = 0; i < types.length; i++)
         {
            vpnList[i] = getVpnDefaultConfig(types[i].getType());
         }
      }

      return vpnList;
   }

   /**
    * Get the VPN configuration
    *
    * @return List of VPN data
    */
   public NetVpnData[] processGetVpnList()
   {
      // Trace
      final String METHOD = "processGetVpnList";

      // Returns null when ipsec.conf holds no connection or a file cannot be read. Callers must
      // treat null as "no list".
      NetVpnData[] outConfigs = null;

      // Get the contents of the ipsec.conf file
      try
      {
         // Opened without the write lock and stored in this.configFile, replacing whatever that
         // field held. It must not run while an add, change or remove keeps its lock in that
         // field.
         this.configFile = new ConfigTextFile(NetVpnLinux.IPSEC_CONF);
      }
      catch (ConfigFileException exp)
      {
         // Log severe error
         this.messageId = "BBP10452";
         this.messageArgs = new Object[] {IPSEC_CONF};
         BBPMessage msg = new BBPMessage(this.messageId, null, this.messageArgs);
         netLogger.severe(msg, CLASS, METHOD, exp);   
         return null;
      }

      // Create the object
      NetVpnIPsecConfConns connObj = new NetVpnIPsecConfConns(this.configFile);
      boolean getContents = connObj.getContents();
      if (getContents)
      {
         // Get connection list
         ArrayList<NetVpnIPsecConfConns.NetVpnConn> connList = connObj.getConns();
         int numConfigs = connList.size();
         
         // Server status is queried once and then applied to every connection.
         if (numConfigs > 0)
         {
            // Get the status of the servers
            NetVpnData.Status status = processGetVpnServerStatus();
            
            // Get the contents of the ipsec.secrets file
            ConfigTextFile secrets = null;
            try
            {
               secrets = new ConfigTextFile(NetVpnLinux.IPSEC_SECRETS);
            }
            catch (ConfigFileException exp)
            {
               // Log severe error
               this.messageId = "BBP10452";
               this.messageArgs = new Object[] {IPSEC_SECRETS};
               BBPMessage msg = new BBPMessage(this.messageId, null, this.messageArgs);
               netLogger.severe(msg, CLASS, METHOD, exp);
               return null;
            }

            // Get the file details
            NetVpnIPsecSecrets secretsObj = new NetVpnIPsecSecrets(secrets);
            if (secretsObj.getContents())
            {
               ArrayList<NetVpnIPsecSecrets.Secret> secretsList = secretsObj.getSecrets();

               // Define the desired connections
               outConfigs = new NetVpnData[numConfigs];

               // Cycle through the configuration file for the desired connection
               int index = 0;
               for (NetVpnIPsecConfConns.NetVpnConn conn : connList)
               {
                  // Define the connection
                  NetVpnData outConfig = new NetVpnData();

                  // Set the name
                  NetVpnData.Type connType = NetVpnData.Type.HOSTTOHOST;
                  // Type detection order: HOSTTOHOST by default, REMOTEACCESS when the left
                  // protoport is UDP, and GATEWAYTOGATEWAY when the left side has a subnet. A
                  // right subnet, when present, is checked last and overrides both: a value
                  // containing "%" means REMOTEACCESS, anything else GATEWAYTOGATEWAY.
                  String connName = conn.getName();
                  String secretKey = null;
                  outConfig.setName(connName);

                  // Check if connection is set to auto (setup on startup)
                  if (conn.getAuto() != null)
                  {
                     // Obtain the Auto setting
                     NetVpnData.Auto auto = conn.getAuto().getAuto();

                     // Set the Auto parameter
                     outConfig.setAuto(auto);
                  }

                  // If a local (left) connection is defined, associate it with the local IP address
                  NetVpnIPsecConfConns.Side left = conn.getLeft();
                  if (left != null)
                  {
                     // Obtain the left configuration
                     if (left.getAddress() != null)
                     {
                        String localIp = left.getAddress().getAddress().getAddress();
                        // Magic words such as %defaultRoute are reported as the resolved address.
                        if (localIp.contains("%"))
                        {
                           // Calculate left
                           localIp = resolveLeftOrRight(localIp);
                        }

                        // Set the local IP
                        outConfig.setLocalEndpoint(localIp);
                        
                        // For %defaultRoute the local gateway comes from the default route. An
                        // explicit nexthop below overrides it.
                        if (left.getAddress().getAddress().getAddress().equalsIgnoreCase("%defaultRoute"))
                        {
                           outConfig.setLocalGateway(resolveNextHop("%defaultRoute"));
                        }
                     }

                     // Get Nexthop IP address
                     if (left.getNextHop() != null)
                     {
                        String gwIp = left.getNextHop().getAddress().getAddress();
                        if (gwIp.contains("%"))
                        {
                           // Calculate next hop
                           gwIp = resolveNextHop(gwIp);
                        }

                        // Set the default gateway IP
                        outConfig.setLocalGateway(gwIp);
                     }

                     if (left.getProtoPort() != null)
                     {
                        // Check if connection is remote access (protocol 17 is UDP)
                        if (left.getProtoPort().getValue().startsWith("17/"))
                        {
                           // Remote access
                           connType = NetVpnData.Type.REMOTEACCESS;
                        }
                     }

                     // Check if a subnetwork address is defined (gateway-to-gateway)
                     if (left.getSubnet() != null)
                     {
                        // Gateway-to-Gateway
                        connType = NetVpnData.Type.GATEWAYTOGATEWAY;
                     }
                  }

                  // If a remote (right) connection is defined, associate it with the remote IP address
                  NetVpnIPsecConfConns.Side right = conn.getRight();
                  if (right != null)
                  {
                     // Obtain the right configuration
                     if (right.getAddress() != null)
                     {
                        // Set the remote IP
                        outConfig.setRemoteEndpoint(right.getAddress().getAddress().getAddress());
                     }

                     // Check if a subnetwork address is defined (gateway-to-gateway)
                     if (right.getSubnet() != null)
                     {
                        if (right.getSubnet().getAddress().getAddress().contains("%"))
                        {
                           // Remote access
                           connType = NetVpnData.Type.REMOTEACCESS;
                        }
                        else
                        {
                           // Gateway-to-Gateway
                           connType = NetVpnData.Type.GATEWAYTOGATEWAY;
                        }
                     }
                  }

                  // Get Authentication method 
                  if (conn.getAuthby() != null)
                  {
                     NetVpnData.AuthBy authMethod = conn.getAuthby().getAuthBy();
                     outConfig.setAuthby(authMethod);
                     if (authMethod == NetVpnData.AuthBy.secret)
                     {
                        String localIp = outConfig.getLocalEndpoint();
                        String remoteIp = outConfig.getRemoteEndpoint();
 
                        // Change remoteIp to %any if 0.0.0.0
                        if (remoteIp.equals("0.0.0.0"))
                        {
                           remoteIp = "%any";
                        }

                        // Cycle through the secrets list and return the secrets key match
                        for (NetVpnIPsecSecrets.Secret secret : secretsList)
                        {
                           // Check for secret
                           String networkId = secret.getSharedKey();
                           // The first secret with a shared key whose left and right both match is
                           // used. Entries without a shared key are skipped.
                           if (networkId != null)
                           {
                              // Check if an IP match
                              if ((secret.getLeft().equals(localIp)) &&
                                  (secret.getRight().equals(remoteIp)))
                              {
                                 secretKey = secret.getSharedKey();
                                 outConfig.setSharedKey(secretKey);
                                 break;
                              }
                           }
                        }
                     }
                  }

                  // Set the connection type
                  outConfig.setType(connType);

                  // Obtain xl2tpd data if required
                  if (connType == NetVpnData.Type.REMOTEACCESS)
                  {
                      // Get the xl2tpd configuration details
                      ConfigTextFile xl2tpdConfig = null;
                      try
                      {
                         xl2tpdConfig = new ConfigTextFile(NetVpnLinux.XL2TPD_CONF);
                      }
                      catch (ConfigFileException exp)
                      {
                         // Log severe error
                         this.messageId = "BBP10452";
                         this.messageArgs = new Object[] {XL2TPD_CONF};
                         BBPMessage msg = new BBPMessage(this.messageId, null, this.messageArgs);
                         netLogger.severe(msg, CLASS, METHOD, exp);
                         return null;
                      }

                     // Get the details 
                     NetVpnXl2tpConf xl2tpdObj = new NetVpnXl2tpConf(xl2tpdConfig);
                     getContents = xl2tpdObj.getContents();
                     if (getContents)
                     {
                        // Get the server private IP address
                        NetVpnIPsecConfSection.AddressOption privateIpObj = xl2tpdObj.getLocalIp();
                        if (privateIpObj != null)
                        {
                           NetVpnIPsecConfSection.Address privateIpAddr = privateIpObj.getAddress();
                           if (privateIpAddr != null)
                           {
                              String privateIp = privateIpAddr.getAddress();
                              outConfig.setPrivateIp(privateIp);
                           }
                        }
                        
                        // Get the starting client address
                        NetVpnXl2tpConf.AddressRangeOption privateRangeObj = xl2tpdObj.getIpRange();
                        if (privateRangeObj != null)
                        {
                           long numMaxConn = 0;
                           long startRange = 0;
                           long endRange = 0;
                           
                           NetVpnIPsecConfSection.Address privateStartAddr = privateRangeObj.getStartAddress();
                           if (privateStartAddr != null)
                           {
                              String privateStart = privateStartAddr.getAddress();                           
                              outConfig.setPrivateIpStart(privateStart);    
                              startRange = NetAddressUtilities.ipAddressToLong(privateStart);
                           }
                           
                           NetVpnIPsecConfSection.Address privateEndAddr = privateRangeObj.getEndAddress();
                           if (privateEndAddr != null)
                           {
                              String privateEnd = privateEndAddr.getAddress();                           
                              outConfig.setPrivateIpEnd(privateEnd);
                              endRange = NetAddressUtilities.ipAddressToLong(privateEnd);
                           }
                           
                           // Calculate the max connections, if defined
                           if ((startRange > 0) &&
                               (endRange > 0))
                           {
                              // Runs only when both addresses were read, since zero marks a
                              // missing one. maxConn = end - start, so .100 to .120 gives 20, one
                              // less than the 21 addresses in the pool.
                              numMaxConn = endRange - startRange;
                              outConfig.setMaxConn(numMaxConn);
                           }
                        }
                     }  
                  }

                  // Set server status in the connection
                  getConnectionStatus(outConfig, status);

                  // Save the connection
                  outConfigs[index] = outConfig;

                  // Get next instance
                  index++;
               }
            }
            else
            {
               // Log severe error
               this.messageId = "BBP10452";
               this.messageArgs = new Object[] {IPSEC_SECRETS};
               BBPMessage msg = new BBPMessage(this.messageId, null, this.messageArgs);
               netLogger.severe(msg, CLASS, METHOD);
               return null;
            }
         }
      }

      return outConfigs;
   }   

   /**
    * Set the connection status based on the server status
    *
    * @param data Connection data
    * @param status Server status
    */
   private void getConnectionStatus(NetVpnData data, NetVpnData.Status status)
   {
      // Trace
      final String METHOD = "getConnectionStatus";

      // Get the server status
      if (status == NetVpnData.Status.INACTIVE)
      {
         // Set the specific server status
         data.setStatus(NetVpnData.ConnectionStatus.DISCONNECTED);
      }
      else if (status == NetVpnData.Status.ACTIVE)
      {
         // Check if the specific connection is established
         NetVpnData.ConnectionStatus connStatus = NetVpnData.ConnectionStatus.CONNECTED;
         // Only an ACTIVE server is queried per connection. INACTIVE maps every connection to
         // DISCONNECTED, and any other status maps to UNKNOWN.
         String connName = data.getName();
         CommandRunner cmd = new CommandRunner(netLogger);
         String ipsecPath = "/usr/sbin/ipsec";
         String ipsecCmd = ipsecPath + " auto --status";
         boolean found = false;

         // A failing command is only logged, and the connection then keeps the CONNECTED default.
         try
         {
            // Run IPSEC status check
            cmd.runCommand(ipsecCmd);
            netLogger.traceFinest("Output from command" + ipsecCmd, CLASS, METHOD);

            // Go through the list to see if name matches
            for (String nextLine : cmd.getOutputList())
            {
               netLogger.traceFinest(nextLine, CLASS, METHOD);
               // This is a substring test on each output line. A name contained in another
               // connection's name, such as "vpn" within "vpn1", also counts as found.
               if (nextLine.contains(connName))
               {
                  found = true;
                  netLogger.traceFiner("Found: " + nextLine, CLASS, METHOD);
                  break;
               }
            }

            // Check if IPSec connection is not established, show as disconnected
            if (found == false)
            {
               connStatus = NetVpnData.ConnectionStatus.DISCONNECTED;
            }
         }
         catch (IOException exp)
         {
            // Log severe error
            netLogger.severe("BBP10450", CLASS, METHOD, exp);
         }
         catch (InterruptedException exp)
         {
            // Log severe error
            netLogger.severe("BBP10450", CLASS, METHOD, exp);
         }

         // Set the specific server status
         data.setStatus(connStatus);
      }
      else
      {
         // Set the specific server status
         data.setStatus(NetVpnData.ConnectionStatus.UNKNOWN);
      }
   }

   /**
    * Resolve a left or right value to an IP address
    *
    * @param ip IP or magic word (%any, %defaultRoute)
    * @return Default IP
    */
   private String resolveLeftOrRight(String ip)
   {
      // Strip out spaces
      ip = ip.trim();
      // Matching of magic words ignores case. Unrecognised input is returned trimmed but otherwise
      // unchanged. %defaultRoute is also returned unchanged when there is no default route or no
      // candidate address.
      String replacement = ip;

      if (ip.equalsIgnoreCase("%any"))
      {
         replacement = "0.0.0.0";
      }
      else if (ip.equalsIgnoreCase("%defaultRoute"))
      {
         // Scan the routing table for the default route
         NetRouteServer netRouteObj = NetRouteServer.getPlatform();
         if (netRouteObj.processList())
         {
            Set<NetRouteData> routeList = netRouteObj.getRouteList();
            if (routeList != null)
            {
               // Only the first default route is used, and the loop ends after it whether or not
               // an address was found.
               for (NetRouteData route : routeList)
               {
                  // Find the first default route and return the associated host IP address
                  if (route.isDefaultRoute())
                  {
                     // Get the network associated with the route
                     NetConstants.Network routeNetwork = route.getNetwork();

                     // Get the default IP addresses
                     NetPlatformServicesLinux netAccess = new NetPlatformServicesLinux();

                     // Check if the interface list has to be searched, and whether only DHCP adapters qualify
                     boolean searchInterfaces = false;
                     boolean requireDhcp = false;
                     // Public route: the default public address is used when the gateway lies in
                     // its subnet. If that address exists but the gateway lies outside, adapters
                     // are searched for a subnet that holds the gateway. Private routes apply the
                     // same test to the default private address.
                     if (routeNetwork == NetConstants.Network.PUBLIC)
                     {
                        InetAddress publicIp = netAccess.getPublicIpAddress();
                        // Without a default public address the first DHCP-assigned public adapter
                        // is taken. If there is none, the result stays the magic word itself.
                        if (publicIp == null)
                        {
                           // No default public address, look for a DHCP assigned public adapter
                           searchInterfaces = true;
                           requireDhcp = true;
                        }
                        else
                        {
                           replacement = publicIp.getHostAddress();
                           InetAddress publicIpMask = netAccess.getPublicIpMask();
                           if (publicIpMask != null)
                           {
                              String stringMask = publicIpMask.getHostAddress();
                              if (!NetAddressUtilities.isIpAddressInSameSubnet(route.getGateway(), replacement, stringMask))
                              {
                                 searchInterfaces = true;
                              }
                           }
                        }
                     }
                     else
                     {
                        replacement = netAccess.getPrivateIpAddress().getHostAddress();
                        String stringMask = netAccess.getPrivateIpMask().getHostAddress();
                        if (!NetAddressUtilities.isIpAddressInSameSubnet(route.getGateway(), replacement, stringMask))
                        {
                           searchInterfaces = true;
                        }
                     }

                     // Check the interface list if no address was found matching the gateway
                     if (searchInterfaces)
                     {
                        NetInterfaceServer netIntObj = NetInterfaceServer.getPlatform();
                        boolean result = netIntObj.processList();

                        if (result)
                        {
                           // List all adapters
                           Set<NetInterfaceData> netLan = netIntObj.getInterfaceList();
                           if (netLan != null)
                           {
                              NetConstants.Network searchingFor = NetConstants.Network.PRIVATE;
                              if (routeNetwork == NetConstants.Network.PUBLIC)
                              {
                                 searchingFor = NetConstants.Network.PUBLIC;
                              }

                              for (NetInterfaceData ifaceData : netLan)
                              {
                                 // Filter for matching network
                                 if (ifaceData.getNetwork() == searchingFor)
                                 {
                                    boolean matches;
                                    if (requireDhcp)
                                    {
                                       matches = ifaceData.isDhcpAssigned();
                                    }
                                    else
                                    {
                                       // Determine whether the route's network is the same
                                       matches = NetAddressUtilities.isIpAddressInSameSubnet(route.getGateway(), ifaceData.getIpAddress(), ifaceData.getSubnetMask());
                                    }

                                    if (matches)
                                    {
                                       // Found matching adapter, return
                                       replacement = ifaceData.getIpAddress();
                                       break;
                                    }
                                 }
                              }
                           }
                        }
                     }
                     break;
                  }
               }
            }
         }
      }           

      return replacement;
   }

   /**
    * Resolve a next hop value to an IP address
    *
    * @param ip IP or magic word (%any, %defaultRoute)
    * @return Default IP
    */
   private String resolveNextHop(String ip)
   {
      // Compare new IP address against magic words
      ip = ip.trim();
      String replacement = ip;

      if (ip.equalsIgnoreCase("%any"))
      {
         replacement = "0.0.0.0";
      }
      else if (ip.equalsIgnoreCase("%defaultRoute"))
      {
         // Scan the routing table for the default route
         NetRouteServer netRouteObj = NetRouteServer.getPlatform();
         if (netRouteObj.processList())
         {
            Set<NetRouteData> routeList = netRouteObj.getRouteList();
            if (routeList != null)
            {
               for (NetRouteData route : routeList)
               {
                  // Return the default route
                  if (route.isDefaultRoute())
                  {
                     replacement = route.getGateway();
                     break;
                  }
               }
            }
         }
      }     

      return replacement;
   }

   /**
    * Obtain the interface data for the private IP address
    *
    * @param publicIp Local endpoint IP address that must not be used
    * @return Interface data (null if not found)
    */
   private NetInterfaceData resolvePrivateIp(String publicIp)
   {
      // Preference order: first the platform's default private address, if it differs from the
      // given endpoint; then the first private adapter with another address; then whatever
      // processFind returns for the private network. May return null.
      NetInterfaceData privateIface = null;

      // Get the default IP addresses, provided the ip differs from the local endpoint
      NetPlatformServicesLinux netAccess = new NetPlatformServicesLinux();
      boolean foundPrivateFromDefault = false;
      InetAddress privateIp = netAccess.getPrivateIpAddress();
      String stringIp = null;
      if (privateIp != null)
      {
         stringIp = privateIp.getHostAddress();
         if (!stringIp.equals(publicIp))
         {
            foundPrivateFromDefault = true;
         }
      }

      // Check if the private localIp was retrieved from the default settings
      if (foundPrivateFromDefault)
      {
         // Create an interface data object
         privateIface = new NetInterfaceData();
         privateIface.setDeviceName(netAccess.getPrivateInterfaceName());
         privateIface.setNetwork(NetConstants.Network.PRIVATE);
         privateIface.setIpAddress(stringIp);
         privateIface.setPrimaryAddress(true);
         privateIface.setSubnetMask(netAccess.getPrivateIpMask().getHostAddress());
         // An address type beginning with "dhcp" marks the interface as DHCP-assigned.
         privateIface.setDhcpAssigned(netAccess.getPrivateIpAddressType().startsWith("dhcp"));
      }
      else
      {
         // Check the interface list
         NetInterfaceLinux netIntObj = new NetInterfaceLinux();
         boolean result = netIntObj.processList();

         if (result)
         {
            // List all adapters
            Set<NetInterfaceData> netLan = netIntObj.getInterfaceList();

            // Find a private adapter whose IP differs from the local endpoint
            for (NetInterfaceData ifaceData : netLan)
            {
               // Set the private IP address if a private adapter is found
               if (ifaceData.getNetwork() == NetConstants.Network.PRIVATE)
               {
                  // Filter the IP
                  if (!ifaceData.getIpAddress().equals(publicIp))
                  {
                     privateIface = ifaceData;
                     break;
                  }
               }
            }
         }

         if (privateIface == null)
         {
            // Didn't find matching address at default, so just find the private adapter
            result = netIntObj.processFind(NetConstants.Network.PRIVATE, null, null);

            if (result)
            {
               // Get the data
               privateIface = netIntObj.getInterfaceObject();
            }  
         }
      }

      return privateIface;
   }

   /**
    * Resolve the private pool for the VPN connection, suggested from a default interface
    *
    * @param iface Interface data
    * @param endPoints String array to hold the endpoints of the range
    * @return Max connections
    */
   private long resolvePrivatePool(NetInterfaceData iface, String[] endPoints)
   {
      // iface must be non-null, because its address and mask are read directly.
      return resolvePrivatePool(iface.getIpAddress(), iface.getSubnetMask(), endPoints);
   }

   /**
    * Resolve the private pool for the VPN connection, suggested from a default interface
    *
    * @param privateIp IP address
    * @param subnetMask Subnet mask
    * @param endPoints String array to hold the endpoints of the range
    * @return Max connections
    */
   private long resolvePrivatePool(String privateIp, String subnetMask, String[] endPoints)
   {
      // Get a list of addresses that are already in use, including subnet and broadcast addresses
      ArrayList<ComparableRange> addressList = getInUseAddresses(privateIp, subnetMask);

      // Add the private address into the list, since it is skipped when gathering the in-use addresses
      long ipAddrLong = NetAddressUtilities.ipAddressToLong(privateIp);
      ComparableRange thisRange = new ComparableRange(ipAddrLong);
      addressList.add(thisRange);

      Collections.sort(addressList);

      // Use this data to find the largest gap of addresses that aren't used
      long max = 0;
      // Every other entry lies in the same subnet as the network address, and the network address
      // has the lowest value. After sorting it is therefore first and serves as the starting
      // anchor.
      long lastEnd = addressList.get(0).getStart(); // first element will be the subnet address  
      long bestStart = lastEnd;
      long bestEnd = 0;
      for (ComparableRange addr : addressList)
      {
         // Skip addresses that start at the same point. If the End value is better, that will be captured by the next iteration
         // and set as the start point.
         if (addr.getStart() > lastEnd)
         {
            // Address pool found - check if it's the new best pool
            long possibleMax = addr.getStart() - lastEnd;
            // An entry that starts at or before lastEnd touches or overlaps space already covered
            // and opens no gap. A gap is the distance from the end of the covered stretch to the
            // start of the next entry.
            if (possibleMax >= max)
            {
               // declare a new best pool range
               bestStart = lastEnd;
               bestEnd = addr.getStart();
               max = possibleMax;
            }

            // Try to get further along the list and set as new anchor point
            lastEnd = addr.getEnd();
         }
         else if (addr.getEnd() > lastEnd)
         {
            // An overlapping entry that reaches further moves the anchor forward. This is how a
            // DHCP range that also covers later single addresses is skipped over as one block.
            lastEnd = addr.getEnd();
         }
      }

      // Increment bestStart and decrement bestEnd to suit IP Address Range bounds
      bestStart++;
      // Both ends of the gap are themselves in use, so the pool is moved inward by one at each
      // end. In the example, 10..255 becomes 11..254.
      bestEnd--;
     
      // For a large range, start the pool halfway through it
      if ((bestEnd - bestStart) > 20)
      {
         // With more than 20 free addresses the pool begins at the midpoint, which leaves the
         // lower half of the gap unused. In the example, 254 - 11 = 243, so the start moves up by
         // 121 to .132.
         bestStart += (bestEnd - bestStart) / 2;
      }

      // Set the optimal client pool bounds
      endPoints[0] = NetAddressUtilities.longToIpAddress(bestStart);
      endPoints[1] = NetAddressUtilities.longToIpAddress(bestEnd);

      // The result is end minus start, which is 122 for .132 to .254. That is one less than the
      // number of addresses in the pool, matching the rule used elsewhere that end = start +
      // maxConn.
      return bestEnd - bestStart;
   }

   /**
    * Check if defining the specified start IP address + max number of connections will conflict
    *  with other resources
    *
    * @param startIp IP address
    * @param subnet Subnet mask
    * @param maxConn Maximum connections
    *
    * @return Flag (true if conflict)
    */
   private boolean isConflictingAddress(String startIp, String subnet, long maxConn)
   {
      // True when the inclusive range start..start + maxConn touches or overlaps any address or
      // range in use in the subnet.
      boolean conflict = false;         

      // Get a sorted list of addresses that are already in use, including subnet and broadcast addresses
      ArrayList<ComparableRange> addressList = getInUseAddresses(startIp, subnet);

      Collections.sort(addressList);

      // Get the revised start and end IP address
      long revisedStartIp = NetAddressUtilities.ipAddressToLong(startIp);
      long revisedEndIp = revisedStartIp + maxConn;
      // The requested range is inclusive at both ends: start..start + maxConn. For example, start
      // .100 with maxConn 20 covers .100 to .120. A conflict is any shared endpoint, a used range
      // starting inside the request, or a request starting inside a used range. Example: a DHCP
      // pool of .110 to .150 starts inside .100..120 and conflicts.
      for (ComparableRange addr : addressList)
      {
         // Meeting any in-use entry at either end is a conflict. This includes the network and
         // broadcast addresses, which are always in the list.
         if ((revisedStartIp == addr.getStart()) ||
             (revisedEndIp == addr.getStart()) ||
             (revisedStartIp == addr.getEnd()) ||
             (revisedEndIp == addr.getEnd()))
         {
            // Conflict
            conflict = true;
            break;
         }
         else if ((revisedStartIp < addr.getStart()) &&
                  (revisedEndIp > addr.getStart()))
         {
            // Conflict--a used range starts inside the requested range
            conflict = true;
            break;
         }
         else if ((revisedStartIp > addr.getStart()) &&
                  (revisedStartIp < addr.getEnd()))
         {
            // Conflict--start IP is in between a used range
            conflict = true;
            break;
         }
      }

      return conflict;
   }

   /**
    * Get list of used address ranges
    *
    * @param ipAddress Address
    * @param subnet Mask
    * @return Comparable address range list
    */
   private ArrayList<ComparableRange> getInUseAddresses(String ipAddress, String subnet)
   {
      // Get the network and broadcast addresses
      long ipAddrLong = NetAddressUtilities.ipAddressToLong(ipAddress);
      long maskLong = NetAddressUtilities.ipAddressToLong(subnet);
      long networkAddress = ipAddrLong & maskLong;
      long broadcastAddress = (ipAddrLong | ((0xFFFFFFFFL) ^ maskLong));

      long subnetBottom = networkAddress;
      long subnetTop = broadcastAddress;

      // Add the network address
      ArrayList<ComparableRange> addressList = new ArrayList<ComparableRange>();
      // The network address goes in first and the broadcast address last. Every caller's list is
      // therefore bounded by both ends of the subnet, and a pool touching either end counts as in
      // use.
      ComparableRange thisRange = new ComparableRange(subnetBottom);
      addressList.add(thisRange);

      // Gather list of adapter IPs in use in the same subnet
      NetInterfaceLinux netInt = new NetInterfaceLinux();
      if (netInt.processList())
      {
         Set<NetInterfaceData> netIntList = netInt.getInterfaceList();
         if (netIntList != null)
         {
            // Examine the IP address field for each adapter
            for (NetInterfaceData netIntData : netIntList)
            {                  
               // Compare if in subnet with the given address
               String iterIp = netIntData.getIpAddress();
               // Adapters in the same subnet are each added as a single address. The given address
               // itself is left out: resolvePrivatePool adds it back, while isConflictingAddress
               // does not.
               if (!iterIp.equals(ipAddress) && NetAddressUtilities.isIpAddressInSameSubnet(iterIp, ipAddress, subnet))
               {
                  // An active address has been found in the subnet
                  long possibleIp = NetAddressUtilities.ipAddressToLong(iterIp);

                  // Redefine the range
                  thisRange  = new ComparableRange(possibleIp);
                  
                  // Add the address
                  addressList.add(thisRange);
               }
            }
         }
      }

      // Gather the route gateways in the same subnet
      NetRouteServer netRouteObj = NetRouteServer.getPlatform();
      if (netRouteObj.processList())
      {
         // List the routing table
         Set<NetRouteData> routeList = netRouteObj.getRouteList();

         if (routeList != null)
         {
            // Get destination gateway
            for (NetRouteData netRouteEntry : routeList)
            {
               // Routes without a gateway, and routes that use the given address as their gateway,
               // are not counted as occupied. Only gateways inside the subnet are added.
               String gateway = netRouteEntry.getGateway();

               // Skip entries without a gateway or using the given address as the gateway
               if ((gateway != null) && !gateway.equals(ipAddress) &&
                   NetAddressUtilities.isIpAddressInSameSubnet(gateway, ipAddress, subnet))
               {
                  // An address has been found in the subnet
                  long possibleIp = NetAddressUtilities.ipAddressToLong(gateway);

                  // Redefine the range
                  thisRange  = new ComparableRange(possibleIp);
                  
                  // Add the address
                  addressList.add(thisRange);
               }
            }
         }
      }

      // Read in the existing DHCP file in order to obtain a list of addresses currently in use
      NetDHCPConfigFile dhcpRead = NetDHCPConfigFile.openRead();

      if (dhcpRead != null)
      {
         // Obtain the existing contents
         NetDhcpData currentDhcpData = new NetDhcpData();
         dhcpRead.getValues(currentDhcpData);

         // Get the existing DHCP dataset
         if (currentDhcpData.getEnabled())
         {
            // DHCP pools count only when the DHCP service is enabled. Each pool is a [start, end]
            // pair that is added as one inclusive range.
            String[][] currentAddressPool = currentDhcpData.getAddressPool();
            int arrayLen = currentAddressPool.length;

            for (int i = 0; i < arrayLen; i++)
            {
               // Check if in the same subnet
               String dhcpStart = currentAddressPool[i][0];
               // Only the pool's start address is tested for subnet membership. The end is taken
               // as stored.
               if (NetAddressUtilities.isIpAddressInSameSubnet(dhcpStart, ipAddress, subnet))
               {
                  // Get the long values
                  long dhcpStartLong = NetAddressUtilities.ipAddressToLong(dhcpStart);
                  long dhcpEndLong = NetAddressUtilities.ipAddressToLong(currentAddressPool[i][1]);
                  thisRange = new ComparableRange(dhcpStartLong, dhcpEndLong);
                  
                  // Add to the list
                  addressList.add(thisRange);
               }
            }
         }
      }

      // Add the broadcast address
      thisRange = new ComparableRange(subnetTop);
      // Entries are appended in discovery order (interfaces, routes, DHCP), so callers must sort
      // the list before scanning it.
      addressList.add(thisRange);
      
      return addressList;
   }
  
   /**
    * Obtain the default VPN configuration
    *
    * @param type VPN connection type
    *
    * @return VPN configuration
    */
   private NetVpnData getVpnDefaultConfig(NetVpnData.Type type)
   {
      // Define default remote access configuration
      NetVpnData defVpnConfig = new NetVpnData();

      // Set type
      defVpnConfig.setType(type);

      // Only remote access gets full defaults. Other types carry just their type.
      if (type == NetVpnData.Type.REMOTEACCESS)
      {
         // Set a default name for the connection
         defVpnConfig.setName(NetVpnData.Type.REMOTEACCESS.toString());

         // Set the authentication for remote access to shared secret
         defVpnConfig.setAuthby(NetVpnData.AuthBy.secret);

         // Set the default VPN shared key
         defVpnConfig.setSharedKey(processGenerateKey());

         // Set the status
         defVpnConfig.setStatus(NetVpnData.ConnectionStatus.UNCONFIGURED);

         // Set Add to load on startup
         defVpnConfig.setAuto(NetVpnData.Auto.add);

         // Set IP address of Endpoints
         defVpnConfig.setRemoteEndpoint("0.0.0.0");
         // The local endpoint is resolved first, because resolvePrivateIp excludes it when it
         // chooses the private adapter.
         defVpnConfig.setLocalEndpoint(resolveLeftOrRight("%defaultRoute"));

         // Set the default gateway IP
         defVpnConfig.setLocalGateway(resolveNextHop("%defaultRoute"));

         // Obtain the private interface data from the default settings
         // or from the interface list if not available
         NetInterfaceData privateIface = resolvePrivateIp(defVpnConfig.getLocalEndpoint());

         // Set the private IP address
         defVpnConfig.setPrivateIp(privateIface.getIpAddress());
         String[] endPoints = new String[2];
         // The pool and maxConn come from the largest free gap. For the /24 example that is .132
         // to .254 with maxConn 122.
         long max = resolvePrivatePool(privateIface, endPoints);
         defVpnConfig.setPrivateIpStart(endPoints[0]);
         defVpnConfig.setMaxConn(max);
         defVpnConfig.setPrivateIpEnd(endPoints[1]);           
      }

      return defVpnConfig;
   }

   /**
    * Set the autostart value for one server
    *
    * @param server Server name
    * @param value Value (true to add, false to remove)
    * @return Status
    */
   private boolean setAutoStart(String server, boolean value)
   {
      // Trace
      final String METHOD = "setAutoStart";

      boolean success = true;

      try
      {
         // Turn autostart on if necessary
         String cmdStr;
         // "-a" adds the server and "-d" removes it. A nonzero exit code is logged as a warning
         // and returns false.
         String addRem = " -a ";
         if (!value)
         {
            addRem = " -d ";
         }
         cmdStr = "/sbin/chkconfig" + addRem + server;
         CommandRunner cmd = new CommandRunner(netLogger);
         int rc = cmd.runCommand(cmdStr);
         if (rc != 0)
         {
            // Log warning
            Object[] msgArgs = {cmdStr, Integer.toString(rc)};
            BBPMessage msg = new BBPMessage("BBP10803", null, msgArgs);
            netLogger.warning(msg, CLASS, METHOD);
            success = false;
         }
      }
      catch (IOException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      catch (InterruptedException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }

      return success;
   }

   /**
    * Turn the auto start value on (true) or off (false)
    *
    * @param value Value
    * @return Result
    */
   public boolean setAutoStart(boolean value)
   {
      // Trace
      final String METHOD = "setAutoStart";

      // Turn on autostart
      boolean success = setAutoStart("ipsec", value);
      netLogger.traceFiner("Result from autostart ipsec " + value + " = " + success, CLASS, METHOD);

      // Set xl2tpd autostart
      boolean xl2success = setAutoStart("xl2tpd", value);
      netLogger.traceFiner("Result from autostart xl2tpd " + value + " = " + xl2success, CLASS, METHOD);

      // Only the xl2tpd result is returned. The IPSec result is only traced.
      return xl2success;
   }

   /**
    * Determine if a connection is public
    *
    * @param conn Connection data
    *
    * @return Flag to indicate if the connection is public (true) or private (false)
    */
   private boolean isPublic(NetVpnData conn)
   {
      // An endpoint that matches no adapter, or an interface list that cannot be read, counts as
      // private, so no firewall change follows for it.
      boolean public_conn = false;

      // Obtain interface list
      NetInterfaceLinux netInt = new NetInterfaceLinux();
      boolean result = netInt.processList();

      if (result)
      {
         // Get the interface list
         Set<NetInterfaceData> netConnList = netInt.getInterfaceList();
         if (netConnList != null)
         {
            for (NetInterfaceData netConn : netConnList)
            {
               // Check if connection was found
               if (conn.getLocalEndpoint().equals(netConn.getIpAddress()))
               {
                  // Found endpoint, check if public or private
                  if (netConn.getNetwork() == NetConstants.Network.PUBLIC)
                  {
                     public_conn = true;
                  }
                  break;
               }
            }
         }
      }

      return public_conn;
   }

   /**
    * Update the firewall to support IPSec VPN
    *
    * @param status Status (true for enabled, false for disabled)
    * @return Result
    */
   private boolean updateFirewall(boolean status)
   {
      // Trace
      final String METHOD = "updateFirewall";

      // Three public entries are handled in order: UDP 500 (IKE), UDP 4500 (IKE with NAT
      // traversal) and ESP. Each step runs only if the previous one succeeded, and the same
      // failure codes are tolerated for removal as for adding.
      boolean success = true;

      /* 
         UDP 500
         UDP 4500
         50 ESP (Encapsulating Security Payload protocol number 50)
      */

      // Access the firewall
      NetFirewallLinuxCombo fw = new NetFirewallLinuxCombo();

      // Update UDP 500
      NetFirewallData fwData = new NetFirewallData(NetConstants.Network.PUBLIC, NetConstants.Protocol.UDP);

      // Set the port
      fwData.setPortNumber(500);

      // Add a description
      fwData.setDescription("VPN");

      // Add or remove VPN
      boolean result;
      if (status)
      {
         result = fw.processAdd(fwData);
      }
      else
      {
         result = fw.processRemove(fwData);
      }
      
      // Set success if the firewall entry was added
      netLogger.traceFiner("UDP Port 500 Updated: " + result, CLASS, METHOD);
      // A failure reporting BBP10205 still counts as success, so an add that finds the entry
      // already there does not fail the VPN setup.
      if (result == false)
      {
         // Check if failed on an "entry already defined"
         if (fw.getMessageId().equals("BBP10205"))
         {
            success = true;
         }
         else
         {
            success = false;
         }
      }

      // Update UDP 4500
      if (success)
      {
         // Set the port
         fwData.setPortNumber(4500);
         
         // Add or remove VPN
         if (status)
         {
            result = fw.processAdd(fwData);
         }
         else
         {
            result = fw.processRemove(fwData);
         }

         // The entry is valid if the result is true
         netLogger.traceFiner("UDP Port 4500 Updated: " + result, CLASS, METHOD);
         if (result == false)
         {
            // Check if failed on an "entry already defined"
            if (fw.getMessageId().equals("BBP10205"))
            {
               success = true;
            }
            else
            {
               success = false;
            }
         }
      }

      // Update ESP
      if (success)
      {
         // Define protocol
         fwData = new NetFirewallData(NetConstants.Network.PUBLIC, NetConstants.Protocol.ESP);

         // Add a description
         fwData.setDescription("VPN");

         // Add or remove VPN
         if (status)
         {
            result = fw.processAdd(fwData);
         }
         else
         {
            result = fw.processRemove(fwData);
         }

         // Set success if the firewall entry was added
         netLogger.traceFiner("ESP Updated: " + result, CLASS, METHOD);
         // ESP is tolerated on a different code, BBP10209.
         if (result == false)
         {
            // Check if failed on an "entry already defined"
            if (fw.getMessageId().equals("BBP10209"))
            {
               success = true;
            }
            else
            {
               success = false;
            }
         }
      }

      return success;
   }

   /**
    * Add or modify a User
    *
    * @param user
    * Name of the new user
    *
    * @param action Action to occur
    * getClientConfig - check if a user client exists
    * enroll - Add a user
    * unenroll - Remove a user
    *
    * @return Success (true)
    */
   public boolean processUserAction(String user, String action)
   {      
      // Trace
      final String METHOD = "processUserAction";

      ConfigTextFile papSecretsConfig = null;
      boolean success = true;
      boolean changed = false;

      // A null user fails before any file is opened.
      if (user == null)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD);
         this.messageId = "BBP10451";

         // Set return value to false
         success = false;
         return success;           
      }

      // Lock all affected configuration files
      try
      {
         // Lock files for writing
         if (action.equals("getClientConfig"))
         {
            // Only "getClientConfig", with exact case, opens pap-secrets read-only. Every other
            // action takes the write lock, including unknown actions, which change nothing and
            // only release the lock.
            papSecretsConfig = new ConfigTextFile("/etc/ppp/pap-secrets");
         }
         else
         {
            papSecretsConfig = new ConfigTextFile("/etc/ppp/pap-secrets", true, 0);
         }
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";

         // Set return value to false
         success = false;
         return success;           
      }

      try
      {
         // Get the current contents
         NetVpnPppSecrets papSecrets = new NetVpnPppSecrets(papSecretsConfig);

         // If getting the config, just check if the user is defined
         if (action.equals("getClientConfig"))
         {
            // Find the user
            NetVpnPppSecrets.PppSecret userInfo = papSecrets.find(user);

            if (userInfo != null)
            {
               // User found
               success = true;
            }
            else
            {
               // Assume false
               success = false;
            }
         }
         // Add and remove clients has to update XL2TPD route range
         else
         {
            // Get user data
            NetVpnPppSecrets.PppSecret userInfo = papSecrets.new PppSecret();
            userInfo.setClient(user);

            // Get the connection list
            NetVpnData[] vpnData = processGetVpnList();

            // Cycle through for pre-shared key
            NetVpnData.AuthBy authMethod = null;
            String preSharedKey = null;
            // The first remote access connection decides the authentication method and the
            // pre-shared key.
            for (NetVpnData conn : ((vpnData != null) ? vpnData : new NetVpnData[0]))
            {
               if (conn.getType() == NetVpnData.Type.REMOTEACCESS)
               {
                  // Get the Authentication Method
                  authMethod = conn.getAuthby();
                  if (authMethod == NetVpnData.AuthBy.secret)
                  {
                     // Get the pre-shared Key
                     preSharedKey = conn.getSharedKey();
                  }
                  break;
               }
            }

            if (action.equalsIgnoreCase("enroll"))
            {
               // Lock files for reading
               ConfigTextFile xl2tpdConfig = new ConfigTextFile(NetVpnLinux.XL2TPD_CONF);

               // Get the xl2tpd configuration
               NetVpnXl2tpConf xl2tpdObj = new NetVpnXl2tpConf(xl2tpdConfig);
               success = xl2tpdObj.getContents();
               if (success)
               {
                  // Update PAP file on client
                  NetVpnXl2tpConf.AddressRangeOption addrRange =  xl2tpdObj.getIpRange();
                  String startAddress = addrRange.getStartAddress().getAddress();
                  String endAddress = addrRange.getEndAddress().getAddress();

                  // Render into a CIDR block
                  String ipAddresses = NetAddressUtilities.getCIDRBlock(startAddress, endAddress);
                  // The user is allowed the whole client pool, stored as the CIDR block of the
                  // xl2tpd range.
                  userInfo.setIpAddresses(ipAddresses);

                  // Add to pap-secrets
                  success = papSecrets.add(userInfo);

                  if (success)
                  {
                     changed = true;

                     // A certificate is created only for certificate authentication. If creation
                     // fails, success turns false, so pap-secrets is unlocked without the new
                     // user.
                     if ((authMethod != null) &&
                         (authMethod == NetVpnData.AuthBy.rsasig))
                     {
                        // Create the certificate
                        NetVpnIPsecCertConfig certSetup = new NetVpnIPsecCertConfig();
                        try
                        {
                           certSetup.createClientCert(user);
                        }
                        catch (BBPException exp)
                        {
                           // Set error strings and finish
                           success = false;
                           this.messageId = exp.getBBPMessage().getId();
                        }
                     }
                  }
               }
            }
            else if (action.equalsIgnoreCase("unenroll") ||
                     action.equalsIgnoreCase("unenrollapps_in_removeuser"))
            {
               // Removal from pap-secrets and certificate revocation are independent. A revocation
               // failure is only logged, and a user missing from pap-secrets does not fail the
               // action.
               if (papSecrets.remove(userInfo))
               {
                  changed = true;
               }
               NetVpnIPsecCertConfig certSetup = new NetVpnIPsecCertConfig();
               try
               {
                  certSetup.revokeClientCert(user);

                  // Post an update alert for the pre-shared key
                  if (preSharedKey != null)
                  {
                     postUpdateAlert(preSharedKey);
                  }
               }
               catch (BBPException exp)
               {
                  // Log error
                  netLogger.severe("BBP10451", CLASS, METHOD, exp);
               }
            }
         }
      }
      catch (Exception exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         success = false;
      }
      finally
      {
         // Update or release configuration file
         try
         {
            if (papSecretsConfig != null)
            {
               // pap-secrets is saved only when an entry was actually added or removed.
               if (!success ||
                   !changed)
               {
                  // Release file locks
                  papSecretsConfig.unlock();
               }
               else
               {
                  // Save changes
                  papSecretsConfig.save();
               }
            }
         }
         catch (ConfigFileException exp)
         {
            // Log error
            netLogger.severe("BBP10451", CLASS, METHOD, exp);
            this.messageId = "BBP10451";
            success = false;
         }
      }

      netLogger.traceFiner("Action " + action + " result = " + success, CLASS, METHOD);

      return success;
   }

   /**
    * Test the validity of the local configuration against the internal network
    *
    * @param conn
    * VPN connection
    *
    * @return Result
    */
   public boolean processTestLocalConfig(NetVpnData[] conn)
   {
      // Trace
      final String METHOD = "processTestLocalConfig";

      // Only the first element is checked. After all checks pass, a remote access element whose
      // private IP equals the local endpoint gets a private adapter address instead, and the
      // caller sees that change.
      boolean success = true;

      if ((conn == null) ||
          (conn.length < 1))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid connection", CLASS, METHOD);
         netLogger.severe("BBP10005", CLASS, METHOD);
         this.messageId = "BBP10005";
         success = false;
         return success;
      }

      // Access networking
      NetVpnData veryOriginalVpnData = conn[0];

      // Validate endpoint
      String localIp = veryOriginalVpnData.getLocalEndpoint();
      if (!NetAddressUtilities.isIpAddressValid(localIp))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid Local IP", CLASS, METHOD);
         netLogger.severe("BBP10004", CLASS, METHOD);
         this.messageId = "BBP10004";
         success = false;
         return success;
      }

      // Validate the local gateway
      String localGateway = veryOriginalVpnData.getLocalGateway();
      if (!NetAddressUtilities.isIpAddressValid(localGateway))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid Gateway IP", CLASS, METHOD);
         netLogger.severe("BBP10551", CLASS, METHOD);
         this.messageId = "BBP10551";
         success = false;
         return success;
      }

      // Validate access to the gateway
      boolean gatewayInSubnet = false;
      NetConstants.Network adapterNetwork = null;
      String subnet = null;
      String network = null;
      // The adapter holding exactly the local IP supplies the mask, device name and network for
      // the gateway checks.
      NetInterfaceLinux netIntObj = new NetInterfaceLinux();
      boolean result = netIntObj.processList();
      if (result)
      {
         Set<NetInterfaceData> netIntList = netIntObj.getInterfaceList();
         if (netIntList != null)
         {
            for (NetInterfaceData ifaceData : netIntList)
            {
               // Find the adapter holding the local IP
               if (localIp.equals(ifaceData.getIpAddress()))
               {
                  adapterNetwork = ifaceData.getNetwork();
                  subnet = ifaceData.getSubnetMask();
                  network = ifaceData.getDeviceName();
                  break;
               }
            }
         }
      }
      else
      {
         // Log info/severe error
         netLogger.traceFiner("Error retrieving list of IP addresses", CLASS, METHOD);
         netLogger.severe("BBP10451", CLASS, METHOD);
         this.messageId = "BBP10451";
         success = false;
         return success;
      }

      // Check if result was instantiated (true if a network was found)
      if (adapterNetwork == null)
      {
         // Log info/severe error
         netLogger.traceFiner("Error finding network", CLASS, METHOD);
         netLogger.severe("BBP10451", CLASS, METHOD);
         this.messageId = "BBP10451";
         success = false;
         return success;
      }
      
      // Check subnet for the gatewayIp
      gatewayInSubnet = NetAddressUtilities.isIpAddressValidStatic(localGateway, subnet);
      if (!gatewayInSubnet)
      {
         // Log info/severe error
         this.messageId = "BBP10551";
         this.messageArgs = new Object[] {localGateway};
         netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         success = false;
         return success;
      }

      // Check if in the same subnet
      boolean verified = NetAddressUtilities.isIpAddressInSameSubnet(localGateway, localIp, subnet);
      if (verified == false)
      {
         // Network flag
         netLogger.traceFiner("Gateway not in local subnet", CLASS, METHOD);

         // Set the appropriate error string
         if (adapterNetwork == NetConstants.Network.PRIVATE)
         {
            // Log info/severe error
            this.messageId = "BBP10056";
         }
         else
         {
            // Log info/severe error
            this.messageId = "BBP10057";
         }
         this.messageArgs = new Object[] {localGateway, localIp};
         netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         success = false;
         return success;
      }

      // Check access to gateway
      verified = false;
      NetUtilitiesLinux netUtilityObj = new NetUtilitiesLinux();
      // Reachability of the gateway is tested on the device that holds the local IP.
      verified = netUtilityObj.isIpAddressInUse(network, localGateway);
      if (verified == false)
      {
         // Network flag
         netLogger.traceFiner("Gateway not reachable", CLASS, METHOD);

         // Set the appropriate error string
         if (adapterNetwork == NetConstants.Network.PRIVATE)
         {
            this.messageId = "BBP10052";
         }
         else
         {
            this.messageId = "BBP10053";
         }
         this.messageArgs = new Object[] {localGateway};
         netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         success = false;
         return success;
      }

      // Check if the Private IP had to be patched
      if ((veryOriginalVpnData.getType() == NetVpnData.Type.REMOTEACCESS) &&
          (localIp.equals(veryOriginalVpnData.getPrivateIp())))
      {
         // Reset the private IP to a private adapter address
         veryOriginalVpnData.setPrivateIp(resolvePrivateIp(localIp).getIpAddress());
         netLogger.traceFiner("Private IP updated", CLASS, METHOD);
      }

      return success;
   }

   /**
    * Test the validity of the remote access configuration against the internal network
    *
    * @param conn
    * VPN connection
    *
    * @return Result
    */
   public boolean processTestRemoteAccessConfig(NetVpnData[] conn)
   {
      // Trace
      final String METHOD = "processTestRemoteAccessConfig";

      // Only the first element is checked, and it must be REMOTEACCESS. On success its
      // privateIpEnd is set to start + maxConn.
      boolean success = true;

      if ((conn == null) ||
          (conn.length < 1))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid connection", CLASS, METHOD);
         netLogger.severe("BBP10005", CLASS, METHOD);
         this.messageId = "BBP10005";
         success = false;
         return success;
      }

      NetVpnData remoteAccessUnsorted = conn[0];
      if (remoteAccessUnsorted.getType() != NetVpnData.Type.REMOTEACCESS)
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid connection type for check", CLASS, METHOD);
         netLogger.severe("BBP10005", CLASS, METHOD);
         this.messageId = "BBP10005";
         success = false;
         return success;
      }

      // Validate the server private IP
      String localIp = remoteAccessUnsorted.getPrivateIp();
      if (!NetAddressUtilities.isIpAddressValid(localIp))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid Server Private IP", CLASS, METHOD);
         netLogger.severe("BBP10004", CLASS, METHOD);
         this.messageId = "BBP10004";
         success = false;
         return success;
      }

      // Validate the start address
      String startAddress = remoteAccessUnsorted.getPrivateIpStart();
      if (!NetAddressUtilities.isIpAddressValid(startAddress))
      {
         // Log info/severe error
         netLogger.traceFiner("Invalid Client Private IP Start", CLASS, METHOD);
         netLogger.severe("BBP10004", CLASS, METHOD);
         this.messageId = "BBP10004";
         success = false;
         return success;
      }
      
      // Check if server private ip and local endpoint are identical
      if (localIp.equals(remoteAccessUnsorted.getLocalEndpoint()))
      {
         // Signal error
         netLogger.traceFiner("Local IP and Private IP cannot be the same", CLASS, METHOD);
         this.messageId = "BBP10454";
         this.messageArgs = new Object[] {localIp};
         BBPMessage msg = new BBPMessage(this.messageId, null, this.messageArgs);
         netLogger.severe(msg, CLASS, METHOD);
         success = false;
         return success;
      }

      // Get a list of network attach points including IP address and subnet mask
      String netMask = null;
      NetConstants.Network netPlace = null;
      NetInterfaceLinux netIntObj = new NetInterfaceLinux();
      boolean result  = netIntObj.processList();
      if (result)
      {
         // List all adapters
         Set<NetInterfaceData> netIntList = netIntObj.getInterfaceList();
         if (netIntList != null)
         {
            // The first adapter whose subnet holds the server private IP supplies the mask and the
            // network kind.
            for (NetInterfaceData ifaceData : netIntList)
            {
               // Determine whether the adapter's network is the same
               if (NetAddressUtilities.isIpAddressInSameSubnet(localIp, ifaceData.getIpAddress(), ifaceData.getSubnetMask()))
               {
                  netPlace = ifaceData.getNetwork();
                  netMask = ifaceData.getSubnetMask();
                  break;
               }
            }
         }
      }
      else
      {
         // Log info/severe error
         netLogger.traceFiner("Error retrieving list of IP addresses", CLASS, METHOD);
         netLogger.severe("BBP10451", CLASS, METHOD);
         this.messageId = "BBP10451";
         success = false;
         return success;
      }
      
      // Check if result was instantiated (true if a network was found)
      if (netPlace == null)
      {
          // Resolve subnet
          if (localIp.startsWith("10."))
          {
             netMask = "255.0.0.0";
          }
          else if (localIp.startsWith("172."))
          {
             netMask = "255.240.0.0";
          }
          else if (localIp.startsWith("192.168"))
          {
             netMask = "255.255.0.0";
          }
          else
          {
             netMask = "255.0.0.0";
          }
      }
 
      // Check if the network is private
      if ((netPlace != null) && (netPlace == NetConstants.Network.PUBLIC))
      {
         // Log info/severe error
         netLogger.severe("BBP10459", CLASS, METHOD);
         this.messageId = "BBP10459";
         success = false;
         return success;
      }

      // Verify the server IP address fits in the private subnet
      boolean verified = NetAddressUtilities.isIpAddressValidStatic(localIp, netMask);
      if (verified == false)
      {
         // Log info/severe error
         this.messageId = "BBP10007";
         this.messageArgs = new Object[] {localIp};
         netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         success = false;
         return success;
      }

      // Validate the client private ip start address
      verified = NetAddressUtilities.isIpAddressValidStatic(startAddress, netMask);
      if (!verified)
      {
         // Log info/severe error
         this.messageId = "BBP10007";
         this.messageArgs = new Object[] {startAddress};
         netLogger.severe(new BBPMessage(this.messageId, null, this.messageArgs), CLASS, METHOD);
         success = false;
         return success;
      }

      // Verify the client IP address fits in the subnet
      verified = NetAddressUtilities.isIpAddressInSameSubnet(startAddress, localIp, netMask);
      if (verified == false)
      {
         // Log info/severe error
         netLogger.severe("BBP10455", CLASS, METHOD);
         this.messageId = "BBP10455";
         success = false;
         return success;
      }

      // Confirm that a valid number of connections has been specified
      if (remoteAccessUnsorted.getMaxConn() <= 0)
      {
         // Signal the error
         netLogger.severe("BBP10461", CLASS, METHOD);
         this.messageId = "BBP10461";
         success = false;
         return success;                     
      }

      // Check that the client range does not pass the end of the subnet
      String subnetBroadcast = NetAddressUtilities.lastIpAddrInSubnet(localIp, netMask);
      long subnetTop = NetAddressUtilities.ipAddressToLong(subnetBroadcast);
      long startAddressLong = NetAddressUtilities.ipAddressToLong(startAddress);
      // The pool end, start + maxConn, must not pass the subnet's last address. The error reports
      // the room left, which is the last address minus the start.
      if ((startAddressLong + remoteAccessUnsorted.getMaxConn()) > subnetTop)
      {
         // Log info/severe error
         long topAddr = (subnetTop - startAddressLong);
         netLogger.traceFiner("Maximum connections is past the end of the subnet", CLASS, METHOD);
         Object[] msgs = {startAddress, Long.toString(topAddr)};
         netLogger.severe(new BBPMessage("BBP10456", null, msgs), CLASS, METHOD);
         this.messageId = "BBP10456";
         Object[] msgIds = {msgs[0], msgs[1]};
         this.messageArgs = msgIds;
         success = false;
         return success;
      }

      // Check if the server private IP lies inside the client address pool (conflict)
      long privateIpLong = NetAddressUtilities.ipAddressToLong(localIp);
      // The pool is inclusive, so a server IP at either end also conflicts.
      long endAddressLong = startAddressLong + remoteAccessUnsorted.getMaxConn();
      if ((startAddressLong <= privateIpLong) && (privateIpLong <= endAddressLong))
      {
         // Assigned service IP is in the client pool
         // Log info/severe error
         netLogger.severe("BBP10457", CLASS, METHOD);
         this.messageId = "BBP10457";
         success = false;
         return success; 
      }

      // Check if any other services conflict with the specified range
      boolean conflict = isConflictingAddress(startAddress, netMask, remoteAccessUnsorted.getMaxConn());
      if (conflict)
      {
         // Log info/severe error
         netLogger.severe("BBP10458", CLASS, METHOD);
         this.messageId = "BBP10458";
         success = false;
         return success;                     
      }

      // Update the data to be processed
      String endAddress = NetAddressUtilities.longToIpAddress(endAddressLong);
      remoteAccessUnsorted.setPrivateIpEnd(endAddress);
      netLogger.traceFiner("Private IP End Updated", CLASS, METHOD);

      return success;
   }

   /**
    * Obtain all users on the system
    *
    * @return List of users (null if an error occurs)
    */
   public ArrayList<String> processGetUsers()
   {
      // Trace
      final String METHOD = "processGetUsers";

      // Returns null, not an empty list, when pap-secrets cannot be read or holds no entries.
      ArrayList<String> vpnUsers = null;

      // Get the contents of the pap-secrets file
      ConfigTextFile papSecretsConfig = null;
      try
      {
         papSecretsConfig = new ConfigTextFile("/etc/ppp/pap-secrets");
      }
      catch (ConfigFileException exp)
      {
         // Log error
         netLogger.severe("BBP10451", CLASS, METHOD, exp);
         this.messageId = "BBP10451";
         return vpnUsers;           
      }

      // Read and parse the pap secrets file
      NetVpnPppSecrets papSecrets = new NetVpnPppSecrets(papSecretsConfig);
      if (papSecrets.getContents())
      {
         ArrayList<NetVpnPppSecrets.PppSecret> userList = papSecrets.getSecrets();
         if (!userList.isEmpty())
         {
            // Generate a string list
            vpnUsers = new ArrayList<String>();
            for (NetVpnPppSecrets.PppSecret secret : userList)
            {
               vpnUsers.add(secret.getClient());
            }
         }
      }

      return vpnUsers;
   }
}
