package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.common.LinkUtils;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.client.NetAppConfigTask;
import com.ibm.bbp.net.client.NetInterfaceTask;
import com.ibm.bbp.net.client.NetPortRegistryTask;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetApplicationString;
import com.ibm.bbp.net.common.NetConfigData;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetUtil;
import com.ibm.bbp.net.ibmi.NetInterfaceIbmi;
import com.ibm.bbp.net.linux.NetInterfaceLinux;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates network interface functionality
 */
public abstract class NetInterfaceServer
{
   private final static String CLASS = NetInterfaceServer.class.getName();
   private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

   /**
    * REBOOT counts as success, but the change only takes full effect after a restart.
    */
   public enum ChangeRc
   {
      FAILURE, SUCCESS, REBOOT
   };

   /**
    * Boolean aliases used as return values by the process and change methods.
    */
   protected static final boolean SUCCESS = true;
   protected static final boolean FAILURE = false;

   /**
    * Error state of the last failed operation. It is not cleared on success, so it only means
    * something after a FAILURE return.
    */
   protected String messageId = null;
   protected String messageCause = null;
   protected Object[] messageArgs = null;
   /**
    * Hashtable: keys and values may not be null. Every failure this class records uses the same
    * key, so a later failure replaces an earlier one.
    */
   protected Map<String, BBPMessage> messageSubStatusList = new Hashtable<String, BBPMessage>();
   /**
    * Insertion-ordered set, refilled by processList. Most checks in this class read it right after
    * a processList call.
    */
   protected Set<NetInterfaceData> interfaceList = new LinkedHashSet<NetInterfaceData>();
   protected NetInterfaceData address = null;

   /**
    * Creates any network interfaces that not contained in the specified interface configuration string.
    * 
    * @param interfaceConfigString A string indicating what interfaces should exist on the system.
    * @return if successful the success message, cause and args are null else appropriate error message, cause, and args.
    */
   public BBPMessage createInterfaces(String interfaceConfigString)
   {
      // "BBP00001" is the success id used throughout this class. It is returned unchanged when
      // nothing needed to be created.
      BBPMessage returnMessage = new BBPMessage("BBP00001", null);
      try
      {
         NetApplicationString applicationString = NetApplicationString.parseString(interfaceConfigString);

         String uid = SystemAdminCreds.getID();
         Password password = SystemAdminCreds.getPasswordObject();
         Locale locale = Locale.getDefault();
         BbpUser requestingUser = new BbpUser(uid, password, locale);

         // Fills interfaceList so that the existence checks below see the current interfaces. The
         // returned status is not checked.
         processList();
         Set<NetInterfaceData> interfaceList = getInterfaceList();

         // create the public interface if it doesn't exist already
         String ipAddress = applicationString.getPublicHostNameIp();
         if (ipAddress != null)
         {
            // The flag stays true only when no listed interface already has this address. Only
            // then is the interface created.
            boolean doInterfaceExists = true;
            for (NetInterfaceData cInterface : interfaceList)
            {
               if (ipAddress.equals(cInterface.getIpAddress()))
               {
                  doInterfaceExists = false;
                  break;
               }
            }
            if (doInterfaceExists)
            {
               final String mask = applicationString.getPublicHostNameSubnetMask();
               final String hostname = applicationString.getPublicHostName();
               final String deviceName = applicationString.getPublicDeviceName();
               // The public interface is created before the private one. If the public interface
               // fails, the method returns before the private one is tried.
               returnMessage = createInterface(NetConstants.Network.PUBLIC, ipAddress, mask, hostname, deviceName, requestingUser);
               if (!returnMessage.getId().equals("BBP00001"))
               {
                  netLogger.severe(returnMessage, CLASS, "createInterfaces");
                  return returnMessage;
               }
            }
         }

         // create the private interface if it doesn't exist already
         ipAddress = applicationString.getPrivateHostNameIp();
         if (ipAddress != null)
         {
            boolean doInterfaceExists = true;
            for (NetInterfaceData cInterface : interfaceList)
            {
               if (ipAddress.equals(cInterface.getIpAddress()))
               {
                  doInterfaceExists = false;
                  break;
               }
            }
            if (doInterfaceExists)
            {
               final String mask = applicationString.getPrivateHostNameSubnetMask();
               final String hostname = applicationString.getPrivateHostName();
               // No device name is given for the private interface
               final String deviceName = null;
               // The private interface is always created without a device name.
               returnMessage = createInterface(NetConstants.Network.PRIVATE, ipAddress, mask, hostname, deviceName, requestingUser);
               if (!returnMessage.getId().equals("BBP00001"))
               {
                  netLogger.severe(returnMessage, CLASS, "createInterfaces");
                  return returnMessage;
               }
            }
         }
      }
      catch (BBPException ex)
      {
         // Parse, credential and other BBPException failures are returned as a message rather than
         // thrown.
         returnMessage = ex.getBBPMessage();
      }

      return returnMessage;
   }

   /**
    * Get a list of interfaces populated by process
    * 
    * @return The interface list
    */
   public Set<NetInterfaceData> getInterfaceList()
   {
      return interfaceList;
   }

   /**
    * Get an interface object related to address affected by current process
    * 
    * @return The interface object
    */
   public NetInterfaceData getInterfaceObject()
   {
      return address;
   }

   /**
    * If process fails, this call will return the message ARGS parameters
    * 
    * @return An array of message args (can be null)
    */
   public Object[] getMessageArgs()
   {
      return messageArgs;
   }

   /**
    * If an exception occurs during post-change processing, this method will return the list of sub-status messages.
    * 
    * @return The message sub-status list or null.
    */
   public Map<String, BBPMessage> getMessageSubStatusList()
   {
      // Returns null rather than an empty map when no sub-status was collected.
      return messageSubStatusList.isEmpty() ? null : messageSubStatusList;
   }

   /**
    * If process fails, this call will return the message CAUSE parameters
    * 
    * @return A cause string (can be null)
    */
   public String getMessageCause()
   {
      return messageCause;
   }

   /**
    * If process fails, this call will return the message ID parameter
    * 
    * @return A message ID (can be null)
    */
   public String getMessageId()
   {
      return messageId;
   }

   /**
    * Add an interface with the specified configuration.
    * 
    * @param interfaceData A properly scanned and filled out interface definition.
    * @return SUCCESS or FAILURE
    */
   public abstract boolean processAdd(NetInterfaceData interfaceData, BbpUser requestingUser);

   protected abstract boolean testForStrandedRoutes(NetInterfaceData oldInterface, NetInterfaceData newInterface);

   /**
    * Query a specific interface
    * 
    * @param label The interface label
    * @param address The IP address
    * @param mask The subnet mask
    * @return SUCCESS or FAILURE. If successful, there will be only be one interface in interfaceList, otherwise there will be no
    * interfaces.
    */
   public abstract boolean processFind(NetConstants.Network label, String address, String mask);

   /**
    * Change a network interface from the existing configuration to another configuration
    * 
    * @param primary True if modifying the interface that is being used to communicate with the client
    * 
    */
   protected abstract boolean changeInterface(NetInterfaceData oldInterface, NetInterfaceData newInterface, boolean primary);

   protected abstract boolean changeDHCP(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser user);

   protected abstract boolean changeVPN(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser user);

   /**
    * Change the network interface primary IP address from the existing configuration to another configuration
    * 
    * @param oldInterface
    * @param newInterface
    * @return Return SUCCESS, REBOOT, or FAILURE
    */
   public ChangeRc processChange(NetInterfaceData oldInterface, NetInterfaceData newInterface, NetInterfaceData.Keep cleanupDns, BbpUser requestingUser)
   {
      // Order matters: validate, then interface, DHCP, VPN, DNS and port registry, then
      // notifications. The first failing step stops the sequence, and later steps are not run.
      // Steps already applied are not undone.
      netLogger.trace("New interface parameters:\n" + newInterface.toString(), CLASS, "processChange");

      // make sure requested configuration is valid for primary IP change
      if (!processTestChange(newInterface))
         return ChangeRc.FAILURE;

      // change network interface
      if (!changeInterface(oldInterface, newInterface, true))
         return ChangeRc.FAILURE;

      // change the DHCP configuration
      if (!changeDHCP(oldInterface, newInterface, requestingUser))
         return ChangeRc.FAILURE;

      // change the VPN configuration if needed
      if (!changeVPN(oldInterface, newInterface, requestingUser))
         return ChangeRc.FAILURE;

      // change DNS
      if (!changeDNS(oldInterface, newInterface, cleanupDns, true))
         return ChangeRc.FAILURE;

      // update any host names in the port registry
      if (!changePortRegistry(oldInterface, newInterface, requestingUser))
         return ChangeRc.FAILURE;

      // report success and perform any final post-change processing
      return finalChangeProcessing(oldInterface, newInterface, cleanupDns, requestingUser);
   }

   public boolean processReconfigure(NetInterfaceData oldInterface, NetInterfaceData newInterface, NetInterfaceData.Keep cleanupDns, boolean primary, BbpUser requestingUser)
   {
      // Unlike processChange, this path validates as a reconfiguration (primary=true), which skips
      // domain and stranded-route checks. It also moves static route gateways and does not touch
      // VPN. A REBOOT result is reported as true.
      netLogger.trace("New interface parameters:\n" + newInterface.toString(), CLASS, "processReconfigure");

      // make sure requested configuration is valid for primary IP change
      if (!processTestChange(newInterface, true))
         return false;

      // change network interface
      if (!changeInterface(oldInterface, newInterface, primary))
         return false;

      // change the DHCP configuration
      if (!changeDHCP(oldInterface, newInterface, requestingUser))
         return false;

      // change DNS
      if (!changeDNS(oldInterface, newInterface, cleanupDns, primary))
         return false;

      // update any host names in the port registry
      if (!changePortRegistry(oldInterface, newInterface, requestingUser))
         return false;
      
      // update the routes to if needed
      if (!changeRoutes(oldInterface, newInterface, requestingUser))
         return false;

      // report success and perform any final post-change processing
      return (finalChangeProcessing(oldInterface, newInterface, cleanupDns, requestingUser) == ChangeRc.FAILURE) ? false : true;
   }

   public boolean processRediscover(NetInterfaceData interfaceData)
   {
      // A separate platform instance is used only to read a fresh interface list. The caller's
      // address may be stale.
      NetInterfaceServer platformServices = getPlatform();
      // Make sure we get a fresh list of interfaces, the caller's interfaceData might have changed addresses
      // underneath them.
      platformServices.processList();
      Set<NetInterfaceData> interfaceList = platformServices.getInterfaceList();

      // Validate basic parameters
      boolean foundInterface = false;
      // There is no break here, so if several interfaces share the label, the last one's address,
      // mask and host name win.
      for (NetInterfaceData data : interfaceList)
      {
         if (interfaceData.getLabel().equals(data.getLabel()))
         {
            interfaceData.setIpAddress(data.getIpAddress());
            interfaceData.setSubnetMask(data.getSubnetMask());
            if (data.getHostName() == null)
            {
               // An interface found without a host name is treated as an illegal state rather than
               // returned as FAILURE.
               throw new IllegalStateException("Host name is null for interface: " + interfaceData.getLabel());
            }
            interfaceData.setHostName(data.getHostName());
            foundInterface = true;
         }
      }
      // An unknown label throws IllegalArgumentException.
      if (!foundInterface)
         throw new IllegalArgumentException("Interface " + interfaceData.getLabel() + " not found.");

      // load the discovered network configuration
      NetSnapshotDiscoveredConfig netDiscoveredConfig;
      try
      {
         netDiscoveredConfig = new NetSnapshotDiscoveredConfig();
      }
      catch (BBPException e)
      {
         messageId = e.getBBPMessage().getId();
         if (e.getCause() != null)
            messageCause = e.getCause().getMessage();
         return false;
      }

      NetConfigData configData = netDiscoveredConfig.getConfigData();
      // The target subnet and mask come from the discovered configuration for the interface's
      // network: private uses the private values, and anything else uses the public ones.
      String newSubnet = (interfaceData.getNetwork() == NetConstants.Network.PRIVATE ? configData.getPrivateIpAddr() : configData.getPublicIpAddr());
      String subnetMask = (interfaceData.getNetwork() == NetConstants.Network.PRIVATE ? configData.getPrivateMask() : configData.getPublicMask());

      // Fix the domain of the host name if it differs from the discovered configuration
      if (interfaceData.getHostName() != null)
      {
         // Set the domain name to the new NetConfig domain name
         String newDomainName = configData.getDomainName();

         // The expected domain is the configured domain for the primary private interface. For any
         // other interface it is "<host>.<domain>", for example "sys1.example.com". On a mismatch
         // the short name is kept and the domain is reset from the discovered configuration.
         if (!interfaceData.isPrimaryOnPrivateNetwork())
         {
            // For Public and Secondary Private interface, use the original host name & domain to construct the domain name
            newDomainName = configData.getHostName() + "." + configData.getDomainName();
         }

         // Check to see if the old domain is different from the new domain.
         if (!newDomainName.equals(interfaceData.getDomainName()))
         {
            // Change the domain name of the current interface data, the short name hasn't changed.
            interfaceData.setHostName(interfaceData.getShortHostName(), newDomainName);
         }
      }

      // Use the subnet mask of the discovered configuration
      interfaceData.setSubnetMask(subnetMask);

      // If the NIC is already in the new subnet, nothing needs to be done
      if (NetAddressUtilities.isIpAddressInSameSubnet(interfaceData.getIpAddress(), newSubnet, subnetMask))
      {
         // The existing address is kept when it already lies in the new subnet under the
         // discovered mask.
         netLogger.trace("Secondary interface is correct, nothing to do!" + interfaceData, CLASS, "processRediscover");
      }
      else
      {
         // find a good free IP for the affected NIC
         String allInterfaces = newSubnet; // make sure the new subnet is checked too

         // Reserve the addresses of the discovered interfaces on the same network
         for (NetInterfaceData data : netDiscoveredConfig.getAllInterfaces())
         {
            if (data.getNetwork() == interfaceData.getNetwork())
            {
               allInterfaces += " " + data.getIpAddress();
            }
         }

         // Refreshes this object's own list, so currently configured addresses are reserved as
         // well as discovered ones.
         if (!processList())
         {
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRediscover");
            return false;
         }

         // Also reserve the addresses of the interfaces currently configured, so the address
         // selected will not conflict with an interface that is already configured
         for (NetInterfaceData data : getInterfaceList())
         {
            allInterfaces += " " + data.getIpAddress();
         }

         NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();
         // A free address is searched for only on a device that is plugged in.
         if (!platformUtilities.isDevicePluggedIn(interfaceData.getDeviceName()))
         {
            messageId = "BBP10603";
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRediscover");
            return false;
         }

         String privateIpMask = interfaceData.getSubnetMask();
         // The chosen address is not checked for null before it is stored.
         String deviceIp = platformUtilities.findFreeIpAddress(interfaceData.getDeviceName(), newSubnet, privateIpMask, allInterfaces);

         interfaceData.setIpAddress(deviceIp);
      }

      try
      {
         // Save the interface's information
         netDiscoveredConfig.saveInterface(interfaceData);
      }
      catch (BBPException e)
      {
         // The discovered snapshot is written only when every step above succeeded.
         messageId = e.getBBPMessage().getId();
         if (e.getCause() != null)
            messageCause = e.getCause().getMessage();
         return false;
      }

      netLogger.trace("The next free IP address on " + interfaceData.getDeviceName() + " is " + interfaceData.getIpAddress(), CLASS, "processRediscover");

      return true;
   }

   /**
    * List all the interfaces on the system
    * 
    * @return SUCCESS or FAILURE. If successful, interfaceList will be populated with a list of interface addresses. Otherwise there will
    * be no interfaces.
    */
   public abstract boolean processList();

   /**
    * Remove an existing interface.
    * 
    * @param interfaceData The interface to remove.
    * @return SUCCESS or FAILURE
    */
   public abstract boolean processRemove(NetInterfaceData interfaceData, BbpUser requestingUser);

   /**
    * Restart an interface
    * 
    * @param network The interface network label
    * @return SUCCESS or FAILURE
    */
   public boolean processRestart(NetConstants.Network network)
   {
      // A null network fails without a cause text. An unknown label fails with a cause.
      if (network == null)
      {
         messageId = "BBP10005";
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRestart");
         return FAILURE;
      }

      NetPlatformServices platformServices = NetPlatformServices.getPlatform();
      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();

      String deviceName;
      if (network == NetConstants.Network.PUBLIC)
      {
         deviceName = platformServices.getPublicInterfaceName();
      }
      else
      {
         if (network == NetConstants.Network.PRIVATE)
         {
            deviceName = platformServices.getPrivateInterfaceName();
         }
         else
         {
            messageId = "BBP10005";
            messageCause = "Invalid network parameter passed in: " + network.toString();
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRestart");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRestart");
            return FAILURE;
         }
      }

      // The result of the stop is not checked. Only the start decides success.
      platformUtilities.stopInterface(deviceName);

      // A null result means the start succeeded. Any other value is kept as the error cause.
      String results = platformUtilities.startInterface(deviceName);
      if (results != null)
      {
         messageId = "BBP10020";
         messageCause = results;
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRestart");
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRestart");
         return FAILURE;
      }
      netLogger.trace(deviceName + " has been restarted", CLASS, "processRestart");
      return SUCCESS;
   }

   /**
    * Start an interface
    * 
    * @param network The interface network label
    * @return SUCCESS or FAILURE
    */
   public boolean processStart(NetConstants.Network network)
   {
      if (network == null)
      {
         messageId = "BBP10005";
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processStart");
         return FAILURE;
      }

      NetPlatformServices platformServices = NetPlatformServices.getPlatform();
      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();

      String deviceName;
      if (network == NetConstants.Network.PUBLIC)
      {
         deviceName = platformServices.getPublicInterfaceName();
      }
      else
      {
         if (network == NetConstants.Network.PRIVATE)
         {
            deviceName = platformServices.getPrivateInterfaceName();
         }
         else
         {
            messageId = "BBP10005";
            messageCause = "Invalid network parameter passed in: " + network.toString();
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processStart");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processStart");
            return FAILURE;
         }
      }

      // A null result means the start succeeded. Any other value is kept as the error cause.
      String results = platformUtilities.startInterface(deviceName);
      if (results != null)
      {
         messageId = "BBP10020";
         messageCause = results;
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processStart");
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processStart");
         return FAILURE;
      }
      netLogger.trace(deviceName + " has been started", CLASS, "processStart");
      return SUCCESS;
   }

   /**
    * Stop an interface
    * 
    * @param network The interface network label
    * @return SUCCESS or FAILURE
    */
   public boolean processStop(NetConstants.Network network)
   {
      if (network == null)
      {
         messageId = "BBP10005";
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processStop");
         return FAILURE;
      }

      NetPlatformServices platformServices = NetPlatformServices.getPlatform();
      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();

      // Only the public network can be stopped here. Every other label fails with BBP10005.
      if (network == NetConstants.Network.PUBLIC)
      {
         String deviceName = platformServices.getPublicInterfaceName();
         platformUtilities.stopInterface(deviceName);
         netLogger.trace(deviceName + " has been stopped", CLASS, "processStop");
      }
      else
      {
         messageId = "BBP10005";
         messageCause = "Invalid network parameter passed in: " + network.toString();
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processStop");
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processStop");
         return FAILURE;
      }

      return SUCCESS;
   }

   /**
    * Test a given interface configuration for errors
    * 
    * @param interfaceData Interface definition to be tested
    * @return SUCCESS or FAILURE
    */
   public boolean processTest(NetInterfaceData interfaceData)
   {
      // Field validation runs first. Nothing else is checked if it fails.
      String errorText = interfaceData.validate();
      if (errorText != null)
      {
         messageId = "BBP10600";
         messageCause = errorText;
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTest");
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processTest");
         return FAILURE;
      }

      String deviceIp = interfaceData.getIpAddress();
      String mask = interfaceData.getSubnetMask();
      NetConstants.Network network = interfaceData.getNetwork();

      NetPlatformServices platformServices = NetPlatformServices.getPlatform();
      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();

      // identify a valid device name to check for an address conflict.
      String deviceName;
      // The public device comes from the platform, falling back to the interface's own device
      // name. The private device must be plugged in. Any other network is checked on "lo".
      if (network == NetConstants.Network.PUBLIC)
      {
         deviceName = platformServices.getPublicInterfaceName();
         if (deviceName == null)
         {
            deviceName = interfaceData.getDeviceName();
         }
      }
      else
      {
         if (network == NetConstants.Network.PRIVATE)
         {
            deviceName = platformServices.getPrivateInterfaceName();
            if (!platformUtilities.isDevicePluggedIn(deviceName))
            {
               messageId = "BBP10601";
               netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTest");
               return FAILURE;
            }
         }
         else
         {
            deviceName = "lo";
         }
      }

      // interfaceList must be current before the duplicate and subnet checks.
      if (!processList())
      {
         return FAILURE;
      }

      // verify that there is no primary conflict
      if (interfaceData.isDhcpAssigned())
      {
         // Only one DHCP-assigned interface is allowed per network.
         for (NetInterfaceData i : interfaceList)
         {
            if (network == i.getNetwork() && i.isDhcpAssigned())
            {
               messageId = "BBP10351";
               netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTest");
               return FAILURE;
            }
         }
         // DHCP is only accepted on the public network.
         if (network == NetConstants.Network.LOCAL || network == NetConstants.Network.PRIVATE)
         {
            messageId = "BBP10350";
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTest");
            return FAILURE;
         }
      }
      // verify that there is no existing interface with the same address
      else
      {
         for (NetInterfaceData i : interfaceList)
         {
            // An exact address match with any listed interface fails, whatever its network.
            if (deviceIp.equals(i.getIpAddress()))
            {
               messageId = "BBP10611";
               messageArgs = new Object[1];
               messageArgs[0] = deviceIp;
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTest");
               return FAILURE;
            }
         }

         // verify that there is no interface in the same subnet but on a different network
         if (!validateSubnet(deviceIp, mask, network, deviceName))
            return FAILURE;

         // test for valid mask, valid address, and address is not in use by another adapter
         if (network != NetConstants.Network.LOCAL)
         {
            // Mask and address format checks and the in-use probe are skipped for the local
            // network.
            if (!NetAddressUtilities.isSubnetMaskValid(mask))
            {
               messageId = "BBP10008";
               netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTest");
               return FAILURE;
            }

            if (!NetAddressUtilities.isIpAddressValidStatic(deviceIp, mask))
            {
               messageId = "BBP10007";
               messageArgs = new Object[1];
               messageArgs[0] = deviceIp;
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTest");
               return FAILURE;
            }

            // The in-use probe runs on the device chosen above, and the message id depends on
            // whether the network is public.
            if (platformUtilities.isIpAddressInUse(deviceName, deviceIp))
            {
               if (network == NetConstants.Network.PUBLIC)
               {
                  messageId = "BBP10613";
               }
               else
               {
                  messageId = "BBP10612";
               }
               messageArgs = new Object[1];
               messageArgs[0] = deviceIp;
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTest");
               return FAILURE;
            }
         }

         // Host name checks run last, and only for static addresses.
         if (!testHostName(interfaceData))
            return FAILURE;
      }

      return SUCCESS;
   }

   /**
    * Track down all the application and notify them of the IP change.
    *
    * @param oldInterface Original IP address and subnet mask
    * @param newInterface Requested IP address, mask, host name, and DNS domain
    * @param cleanupDns Whether dns cleanup is needed at the end of the process
    * @return new Change RC value
    */
   protected ChangeRc finalChangeProcessing(NetInterfaceData oldInterface, NetInterfaceData newInterface, NetInterfaceData.Keep cleanupDns, BbpUser requestingUser)
   {
      // If the IP address or subnet mask has changed, check each application for possible alert
      ChangeRc rc = ChangeRc.SUCCESS;
      ArrayList<NetApplicationData> affectedAppList = null;
      // Applications are notified, and alerts posted, only when the address or the mask changed.
      if (!oldInterface.getIpAddress().equals(newInterface.getIpAddress()) || !oldInterface.getSubnetMask().equals(newInterface.getSubnetMask()))
      {
         notifyIPChangeExtensionPoint(oldInterface, newInterface, requestingUser);

         // get a list of all the affected applications
         try
         {
            // If the affected list cannot be read, the change fails even though notifications have
            // already been sent.
            affectedAppList = getAffectedAppList(oldInterface, requestingUser);
         }
         catch (BBPException e)
         {
            return ChangeRc.FAILURE;
         }

         // report all modified interfaces and applications
         postChangeAlerts(oldInterface, newInterface, requestingUser, affectedAppList);
      }

      // create an application task
      NetAppConfigTask appTask = new NetAppConfigTask("localhost", requestingUser);

      BbpRequestStatus requestStatus = null;
      // A reboot is required when the IP address or the host name of the
      // primary private interface changes
      if ((!newInterface.getIpAddress().equals(oldInterface.getIpAddress())
            || !newInterface.getHostName().equals(oldInterface.getHostName()))
            && newInterface.isPrimaryAddress() && newInterface.getNetwork().equals(NetConstants.Network.PRIVATE))
      {
         // REBOOT is only recorded here. The steps below still run and can still return FAILURE.
         rc = ChangeRc.REBOOT;
      }
      
      // If there wasn't a change to IP address or subnet mask and the old interface was
      // primary private, but the host name changed, change the region.
      if (oldInterface.isPrimaryOnPrivateNetwork()
         && oldInterface.getIpAddress().equals(newInterface.getIpAddress())
         && oldInterface.getSubnetMask().equals(newInterface.getSubnetMask()))
      {
         // The region is changed here only when the primary private interface kept its address and
         // mask and only its host name changed.
         if (!oldInterface.getHostName().equals(newInterface.getHostName()))
         {
            if (!changeRegion(oldInterface, newInterface))
            {
               // An error occured changing the region
               return ChangeRc.FAILURE;
            }
         }
      }
      
      // If the domain name of the primary private interface is different,
      // update the domain name on the apps
      if (newInterface.isPrimaryOnPrivateNetwork() && !newInterface.getDomainName().equals(oldInterface.getDomainName()))
      {
         try
         {
            // Failures from the application updates below do not change rc. They are logged and
            // collected in messageSubStatusList.
            requestStatus = appTask.doUpdateDomainName(oldInterface, newInterface);
            checkStatus(requestStatus, appTask, "finalChangeProcessing");
         }
         catch (Exception e)
         {
            // Any exception is reduced to a generic BBP10002 sub-status under the single class
            // key.
            BBPMessage message = new BBPMessage("BBP10002", null);
            netLogger.severe(message, CLASS, "finalChangeProcessing", e);
            messageSubStatusList.put("com.ibm.bbp.net.server.NetInterfaceServer", message);
         }
      }

      // If the host name has changed, tell all applications
      if (!newInterface.getHostName().equals(oldInterface.getHostName()))
      {
         try
         {
            requestStatus = appTask.doUpdateHostName(oldInterface, newInterface);
            checkStatus(requestStatus, appTask, "finalChangeProcessing");
         }
         catch (Exception e)
         {
            BBPMessage message = new BBPMessage("BBP10002", null);
            netLogger.severe(message, CLASS, "finalChangeProcessing", e);
            messageSubStatusList.put("com.ibm.bbp.net.server.NetInterfaceServer", message);
         }
      }

      // Reached even when some application updates failed. Check getMessageSubStatusList for those
      // failures.
      netLogger.trace("Completed change rc=" + rc + "\n" + oldInterface + "->" + newInterface, CLASS, "finalChangeProcessing");

      return rc;
   }

   /**
    * Replaces the old interface with the new interface in the firewall configuration.
    *
    * @param oldInterface
    * @param newInterface
    */
   protected void changeFirewall(NetInterfaceData oldInterface, NetInterfaceData newInterface, boolean primary)
   {
      // Now fix the firewall
      netLogger.trace("Updating firewall, if necessary", CLASS, "changeFirewall");

      NetFirewallServices platformFirewall = NetFirewallServices.getPlatform();

      // The firewall is stopped while its interfaces are edited. It is started again only if it
      // was active before.
      boolean restartNeeded = platformFirewall.isFirewallActive();
      if (restartNeeded)
         platformFirewall.firewallStop();

      // When a primary change is applied to the primary private interface, the old firewall entry
      // is left in place. In every other case the old entry is removed before the new one is
      // added.
      if (!primary || !oldInterface.isPrimaryAddress() || oldInterface.getNetwork() != NetConstants.Network.PRIVATE)
         platformFirewall.removeStaticInterface(oldInterface);
      platformFirewall.addStaticInterface(newInterface);

      if (restartNeeded)
         platformFirewall.firewallStart();
   }

   /**
    * Updates DNS for the interface change.
    *
    * @param oldInterface
    * @param newInterface
    * @param cleanupDns
    * @return SUCCESS or FAILURE
    */
   protected boolean changeDNS(NetInterfaceData oldInterface, NetInterfaceData newInterface, NetInterfaceData.Keep cleanupDns, boolean primary)
   {
      try
      {
         // changeInterfaceInDNS runs for every change. The old-address entry below is added only
         // for a primary change of the primary private interface.
         NetDNSServices platformDNS = NetDNSServices.getPlatform();
         platformDNS.changeInterfaceInDNS(oldInterface, newInterface, cleanupDns);
         // After a primary private address change, a name built from the system host name is added
         // to DNS for the old address and mask.
         if (primary && oldInterface.isPrimaryOnPrivateNetwork() && !oldInterface.getIpAddress().equals(newInterface.getIpAddress()))
         {
            // Use the current system host name for the old address
            NetAppSpecificHostName hostName = new NetAppSpecificHostName(NetExternals.getHostname());

            // Add a name with just the host name
            NetPlatformServices.getPlatform().addInterfaceNameToDNS(hostName.getName(), oldInterface.getIpAddress(),
                  oldInterface.getSubnetMask());
         }
      }
      catch (UnknownHostException e)
      {
         // Both exception types are recorded the same way: BBP10002 plus the exception text as
         // cause.
         messageId = "BBP10002";
         messageCause = e.getMessage();
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "changeDNS", e);
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeDNS");
         return FAILURE;
      }
      catch (ConfigFileException e)
      {
         messageId = "BBP10002";
         messageCause = e.getMessage();
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "changeDNS", e);
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeDNS");
         return FAILURE;
      }
      return SUCCESS;
   }

   /**
    * Updates the host names of the registered applications.
    *
    * @param oldInterface
    * @param newInterface
    * @return SUCCESS or FAILURE
    */
   protected boolean changePortRegistry(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser requestingUser)
   {
      // If the host names are the same, there is nothing to do
      if (oldInterface.getHostName().equals(newInterface.getHostName()))
         return SUCCESS;

      try
      {
         // Reached only when the host name differs, so changeUrls below depends only on whether
         // the old interface is primary.
         netLogger.trace("Updating port registry...", CLASS, "changePortRegistry");
         NetPortRegistryTask task = new NetPortRegistryTask("127.0.0.1", requestingUser);
         task.doList();
         ArrayList<NetApplicationData> appList = task.doGetApplications();
         if (!appList.isEmpty())
         {
            boolean changeUrls = false;
            // For a primary interface, applications with no host name on this network are updated
            // too.
            if (oldInterface.isPrimaryAddress() && !oldInterface.getHostName().equals(newInterface.getHostName()))
            {
               changeUrls = true;
            }

            // For each registered server
            for (Iterator<NetApplicationData> i = appList.iterator(); i.hasNext();)
            {
               // Every registered application is checked. Those left unchanged are removed from
               // the list, so only modified entries are sent.
               boolean addApp = false;
               NetApplicationData appData = i.next();
               netLogger.trace("Checking " + appData + " for old host name " + oldInterface.getHostName(), CLASS, "changePortRegistry");

               // If the old host name matches the application's private host
               // name
               // Change the application's private host name
               if (NetUtil.equalsHostName(appData.getPrivateHostName(), oldInterface.getHostName()))
               {
                  netLogger.trace("Changing " + appData.getApplicationName() + " private host name from " + appData.getPrivateHostName() + " to "
                        + newInterface.getHostName(), CLASS, "changePortRegistry");
                  appData.setPrivateHostName(newInterface.getHostName());
                  addApp = true;
               }

               // If the old host name matches the application's public host
               // name
               // Change the application's public host name
               if (NetUtil.equalsHostName(appData.getPublicHostName(), oldInterface.getHostName()))
               {
                  netLogger.trace("Changing " + appData.getApplicationName() + " public host name from " + appData.getPublicHostName() + " to "
                        + newInterface.getHostName(), CLASS, "changePortRegistry");
                  appData.setPublicHostName(newInterface.getHostName());
                  addApp = true;
               }

               // If the primary host name changed, also update applications
               // without a host name on this network
               if (changeUrls && ((oldInterface.getNetwork() == NetConstants.Network.PRIVATE && (appData.getPrivateHostName() == null || appData
                     .getPrivateHostName().equals("")))
                     || (oldInterface.getNetwork() == NetConstants.Network.PUBLIC && (appData.getPublicHostName() == null || appData.getPublicHostName().equals("")))))
               {
                  // The app is updated for its empty host name on the changed network, even though
                  // none of its names matched the old host name.
                  addApp = true;
               }

               // If we decided not to change this application, remove it from
               // the list
               if (!addApp)
                  i.remove();
            }

            // The pruned list is sent even when every entry was removed.
            task.doUpdateApplications(appList);
         }
      }
      catch (BBPException e)
      {
         // Registry failures are only logged. messageId is not set.
         netLogger.severe(e.getBBPMessage(), CLASS, "changePortRegistry", e);
         return FAILURE;
      }
      return SUCCESS;
   }

   /**
    * Update all routes that are associated with the old interface to point to
    * the new interface.  Removes static routes first then adds routes back using
    * the old route data object.
    * 
    * @param oldInterface
    * @param newInterface
    * @param requestingUser 
    * @return Boolean true if successful or false if error
    */
   protected boolean changeRoutes(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser requestingUser)
   {
      // If IP address didn't change, return
      if (oldInterface.getIpAddress().equals(newInterface.getIpAddress()))
         return SUCCESS;
      
      // A route list failure copies the route server's error state into this object.
      NetRouteServer routeServer = NetRouteServer.getPlatform();
      if ( !routeServer.processList() )
      {
         messageId = routeServer.messageId;
         messageArgs = routeServer.messageArgs;
         messageCause = routeServer.messageCause;
         return FAILURE;
      }
      
      // Each pass takes the first static (non-dynamic) route whose gateway is the old address,
      // removes it and adds it back with the new gateway. The loop ends only when a scan of the
      // route list finds no such route. The route list is read once, before the loop.
      do
      {
         NetRouteData foundRouteData = null;
         for (NetRouteData routeData : routeServer.getRouteList())
         {
            if ( oldInterface.getIpAddress().equals(routeData.getGateway()) && !routeData.isDynamic() )
            {
               // Repeats the gateway match from the enclosing condition.
               if (routeData.getGateway().equals(oldInterface.getIpAddress()))
               {
                  foundRouteData = routeData;
                  break;
               }
            }
         }
         
         // If we didn't find an old route that matched the old interface
         // return success
         if (foundRouteData == null)
            return SUCCESS;

         // The route is removed before it is re-added. If the add fails, the route is left
         // removed.
         netLogger.trace("Changing gateway for route: " + foundRouteData.toString(), CLASS, "changeRoutes");
         
         // Remove from the system and database
         if (!routeServer.processRemove(foundRouteData, requestingUser))
         {
            messageId = routeServer.messageId;
            messageArgs = routeServer.messageArgs;
            messageCause = routeServer.messageCause;
            return FAILURE;
         }
         
         // Add the route back with the new gateway
         foundRouteData.setGateway(newInterface.getIpAddress());
         // The same route object is reused with only its gateway replaced.
         if (!routeServer.processAdd(foundRouteData, requestingUser))
         {
            messageId = routeServer.messageId;
            messageArgs = routeServer.messageArgs;
            messageCause = routeServer.messageCause;
            return FAILURE;
         }
      } while ( true );
   }

   /**
    * Gets the applications associated with the given interface.
    *
    * @param oldInterface
    * @return The list of affected applications
    */
   protected ArrayList<NetApplicationData> getAffectedAppList(NetInterfaceData oldInterface, BbpUser requestingUser) throws BBPException
   {
      // get a list of all the affected applications
      ArrayList<NetApplicationData> appList = null;
      BbpRequestStatus requestStatus;
      NetInterfaceTask task = new NetInterfaceTask("127.0.0.1", requestingUser);
      requestStatus = task.doGetAssociatedApplications(oldInterface);
      // There are two failure levels: the request itself, then the task. Both set messageId and
      // throw.
      if (!requestStatus.completed())
      {
         messageId = requestStatus.getStatus().getId();
         netLogger.severe(requestStatus.getStatus(), CLASS, "getAffectedAppList");
         throw new BBPException(requestStatus.getStatus());
      }
      if (!task.executeSuccessful())
      {
         messageId = task.getMessageId();
         messageCause = task.getMessageCause();
         netLogger.severe(task.getMessage() + " " + task.getMessageCause(), CLASS, "getAffectedAppList");
         throw new BBPException(task.getMessage());
      }
      // The returned list is new, so changes to it do not affect the task's list.
      appList = new ArrayList<NetApplicationData>();
      appList.addAll(task.getAssociatedApplications());
      return appList;
   }

   /**
    * Test a given interface configuration for errors
    *
    * @param interfaceData Interface definition to be tested
    * @return SUCCESS or FAILURE
    */
   public boolean processTestChange(NetInterfaceData interfaceData)
   {
      // Public entry point: validates as a normal change (primary=false), so domain and
      // stranded-route checks apply.
      return processTestChange(interfaceData, false);
   }

   /**
    * Test a given interface configuration for errors. Call the normal processTestChange but write the
    * guiConfig snapshot file with the given interfaceData.
    * @param interfaceData Interface definition to be tested
    * @return SUCCESS or FAILURE
    */
   public boolean processTestChangeNetworkWizard(NetInterfaceData interfaceData)
   {
      // The GUI snapshot is saved even when the test fails. A save failure overrides rc.
      boolean rc = processTestChange(interfaceData, true);
      
      // Save the guiConfig snapshot
      try
      {
         // The save uses the interface data as the test left it.
         new NetSnapshotGuiConfig().saveInterface(interfaceData);
      }
      catch (BBPException e)
      {
         messageId = e.getBBPMessage().getId();
         if (e.getCause() != null)
            messageCause = e.getCause().getMessage();
         return FAILURE;
      }

      return rc;
   }

   private boolean processTestChange(NetInterfaceData newInterfaceData, boolean primary)
   {
      NetInterfaceData oldInterfaceData = null;

      // interfaceList must be refreshed to find the current settings by label.
      if (!processList())
         return FAILURE;

      // The interface is matched by label, not by address.
      for (NetInterfaceData interfaceData : interfaceList)
      {
         if (newInterfaceData.getLabel().equals(interfaceData.getLabel()))
         {
            oldInterfaceData = interfaceData;
            break;
         }
      }

      // check to make sure interface address originally existed
      if (oldInterfaceData == null)
      {
         // A label that is not currently listed cannot be changed.
         messageId = "BBP10650";
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
         return FAILURE;
      }

      netLogger.trace("Current interface parameters:\n" + oldInterfaceData.toString(), CLASS, "processTestChange");

      // You cannot change a dynamic(DHCP) interface
      if (oldInterfaceData.isDhcpAssigned())
      {
         messageId = "BBP10361";
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
         return FAILURE;
      }

      // If the old interface isn't populated enough to process, return failure
      if (oldInterfaceData.getHostName() == null)
      {
         // An interface without a host name cannot be changed. The message carries its address.
         messageId = "BBP10651";
         messageArgs = new Object[1];
         messageArgs[0] = oldInterfaceData.getIpAddress();
         netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestChange");
         return FAILURE;
      }
      
      // This reads as (primary private) || primary. A reconfigure, or a change of the primary
      // private interface, skips every domain check below.
      if (oldInterfaceData.isPrimaryAddress() && oldInterfaceData.getNetwork() == NetConstants.Network.PRIVATE || primary)
      {
         // primary private interfaces and reconfigurations skip the domain name checks
      }
      else
      {
         // verify that the old and new have the same domain name fields
         if (!oldInterfaceData.getDomainName().equals(newInterfaceData.getDomainName()))
         {
            // A normal change must keep the same domain field.
            messageId = "BBP10655";
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processTestChange");
            return FAILURE;
         }
   
         // The expected domain is the system host name followed by its domain name
         String correctDomain = NetExternals.getHostname() + "." + NetExternals.getDomainName();
   
         // verify that the old host name exists in the database with the correct prefix
         if (!oldInterfaceData.getDomainName().equals(correctDomain))
         {
            // The old domain must equal "<system host>.<system domain>", for example
            // "sys1.example.com".
            messageId = "BBP10600";
            messageCause = "Domain name for host name " + oldInterfaceData.getHostName() + " is invalid, expected " + correctDomain;
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processTestChange");
            return FAILURE;
         }
   
         // verify that the new host name has the correct prefix
         if (!newInterfaceData.getDomainName().equals(correctDomain))
         {
            // The new domain must match the same expected value.
            messageId = "BBP10600";
            messageCause = "Domain name for host name " + newInterfaceData.getHostName() + " is invalid, expected " + correctDomain;
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processTestChange");
            return FAILURE;
         }
      }

      // Field validation of the new data runs after the domain checks.
      String errorText = newInterfaceData.validate();
      if (errorText != null)
      {
         messageId = "BBP10600";
         messageCause = errorText;
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
         netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processTestChange");
         return FAILURE;
      }

      // Only validate the new IP address if it changed, otherwise skip it, it's valid
      if (!newInterfaceData.getIpAddress().equals(oldInterfaceData.getIpAddress()))
      {
         // Make sure the new IP prefix is valid
         String tempHostName = newInterfaceData.getHostName();
         // The host name is cleared so that processTest skips testHostName. Duplicate names are
         // checked further down against the old address instead.
         newInterfaceData.setHostName(null);
         if (!processTest(newInterfaceData))
         {
            newInterfaceData.setHostName(tempHostName);
            return FAILURE;
         }
         newInterfaceData.setHostName(tempHostName);
      }
      // Only validate the subnet if the IP didn't change and the subnet did change,
      // otherwise, we validated the subnet above
      else if (!newInterfaceData.getSubnetMask().equals(oldInterfaceData.getSubnetMask())
            && !validateSubnet(newInterfaceData.getIpAddress(), newInterfaceData.getSubnetMask(), newInterfaceData.getNetwork(), newInterfaceData
                  .getDeviceName()))
      {
         // Reached only when the address is unchanged but the mask changed. When the address
         // changed, processTest has already run validateSubnet.
         return FAILURE;
      }

      // If the old host name and new host name are the same, then we don't need to check for duplicate names
      if ( !NetAddressUtilities.shortHostNameEquals(oldInterfaceData.getHostName(), newInterfaceData.getHostName()) )
      {
         // Works on a clone so that newInterfaceData keeps its requested address. At this point
         // DNS has not been changed yet, so the name is compared against the old address.
         NetInterfaceData tmpData = (NetInterfaceData)newInterfaceData.clone();
         // Check for duplicate host names using the old IP address
         if (!tmpData.getIpAddress().equals(oldInterfaceData.getIpAddress()))
         {
            tmpData.setIpAddress(oldInterfaceData.getIpAddress());
         }
         // The duplicate check is skipped when the short host names are equal.
         if (!testHostName(tmpData))
         {
            return FAILURE;
         }
      }

      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();
      // The message id depends on the old interface's network: BBP10602 for public, BBP10601
      // otherwise.
      if (!platformUtilities.isDevicePluggedIn(newInterfaceData.getDeviceName()))
      {
         if (oldInterfaceData.getNetwork() == NetConstants.Network.PUBLIC)
         {
            messageId = "BBP10602";
         }
         else
         {
            messageId = "BBP10601";
         }
         netLogger.severe(new BBPMessage(messageId, null), CLASS, "processTestChange");
         return FAILURE;
      }

      // if we are changing the primary private interface, initialize the region change

      if (oldInterfaceData.isPrimaryAddress() && oldInterfaceData.getNetwork() == NetConstants.Network.PRIVATE)
      {
         // The region change is prepared here and completed later in finalChangeProcessing.
         if (!initializeChangeRegion(oldInterfaceData, newInterfaceData))
            return FAILURE;
      }
      else if (!primary)
      {
         // Determine if the network modifications will strand any static routes on the system.
         if ( !oldInterfaceData.getIpAddress().equals(newInterfaceData.getIpAddress()) 
              || !oldInterfaceData.getSubnetMask().equals(newInterfaceData.getSubnetMask()) )
         {
            // Stranded-route testing applies only to non-primary changes that alter the address or
            // mask.
            if (!testForStrandedRoutes(oldInterfaceData, newInterfaceData))
               return FAILURE;
         }
      }
      
      return SUCCESS;
   }

   public boolean testHostName(NetInterfaceData interfaceData)
   {
      NetPlatformServices platformServices = NetPlatformServices.getPlatform();
      NetUtilitiesServer platformUtilities = NetUtilitiesServer.getPlatform();

      if (interfaceData.getHostName() != null)
      {
         // A null host name skips every check and counts as success.
         netLogger.trace("Verity that host name doesn't exist...", CLASS, "testHostName");
         
         // Figure out what domain name we must use to look up the host name in DNS
         String hostName = interfaceData.getHostName();
         // A short name (no dot) is expanded to a fully qualified name with a trailing dot. For
         // example, "app1" with host "sys1" and domain "example.com" becomes
         // "app1.sys1.example.com.".
         if (!hostName.contains("."))
         {
             hostName = hostName + "." + platformServices.getHostname() + "." + platformServices.getDomainName() + ".";
         }
         if (platformUtilities.isHostnameInUse(hostName))
         {
            // If the given host name is already in DNS, then check if its IP address
            // matches the given IP address.
            netLogger.trace("Host name " + interfaceData.getHostName() + " already exists in DNS", CLASS, "testHostName");
            String ipAddress = null;
            try
            {
               // The name is resolved to compare with this interface's address.
               ipAddress = platformUtilities.resolveHostname(hostName);
               netLogger.trace("Existing IP address for host name " + interfaceData.getHostName() + " is " + ipAddress, CLASS, "testHostName");
            }
            catch (UnknownHostException e)
            {
               // An unresolved name is treated as a mismatching address
            }
            // A name already in DNS is accepted only when it resolves to this interface's own
            // address. If the lookup fails, ipAddress stays null and the name counts as a
            // conflict.
            if (!interfaceData.getIpAddress().equals(ipAddress))
            {
               messageId = "BBP10610";
               messageArgs = new Object[]
               {
                  interfaceData.getShortHostName()
               };
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "testHostName");
   
               return FAILURE;
            }
         }

         // If we are a non-primary system, the host name can't be the same as the primary hostname
         NetRegionServer regionServer = NetRegionServer.getPlatform();
         // On a system that is not primary for its region, the short name may not equal the
         // primary system's host name.
         if (!regionServer.isPrimaryForRegion())
         {
            NetRegionServer.RemoteSystem primary = regionServer.getPrimary();
            // A null primary (none known) skips this comparison.
            if (primary != null && NetUtil.equalsHostName(interfaceData.getShortHostName(), primary.hostname))
            {
               messageId = "BBP10659";
               messageArgs = new Object[]
               {
                  interfaceData.getShortHostName()
               };
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "testHostName");

               return FAILURE;
            }
         }

      }
      return SUCCESS;
   }

   /**
    * Verify the network is unique
    * 
    * @param deviceIp IP address of the interface to be tested
    * @param mask Subnet mask of the interface to be tested
    * @param network Network label of the interface to be tested
    * @param nicBeingModified The name of the nic being modified
    * @return SUCCESS or FAILURE
    */
   protected boolean validateSubnet(String deviceIp, String mask, NetConstants.Network network, String nicBeingModified)
   {
      // Only interfaces that have an address and sit on a different network are compared. A clash
      // within the same network is not reported here.
      for (NetInterfaceData interfaceData : interfaceList)
      {
         // verify that there is no interface in the same subnet but on a different network.
         if (interfaceData.getIpAddress() != null && network != interfaceData.getNetwork())
         {
            // If the nic being tested is the same nic as the nicBeingModified, we want to allow modifying the IP address value to an IP
            // address in the same subnet as another nic on the system.
            boolean overrideCheck = false;
            // Interfaces on the NIC being modified are exempt. This lets a NIC take an address
            // inside the subnet of another of its own addresses.
            if (nicBeingModified != null && nicBeingModified.equals(interfaceData.getDeviceName()))
            {
               overrideCheck = true;
            }
            
            // The address is tested against the other interface's own mask. A conflict therefore
            // depends on that interface's subnet, not on the mask being requested.
            if (!overrideCheck && NetAddressUtilities.isIpAddressInSameSubnet(deviceIp, interfaceData.getIpAddress(), interfaceData.getSubnetMask()))
            {
               // The message id reflects the network of the interface that already holds the
               // subnet.
               if (interfaceData.getNetwork() == NetConstants.Network.PRIVATE)
               {
                  messageId = "BBP10615";
               }
               else if (interfaceData.getNetwork() == NetConstants.Network.PUBLIC)
               {
                  messageId = "BBP10616";
               }
               else
               {
                  messageId = "BBP10617";
               }
               // Args: [0] is the requested address, [1] the conflicting address.
               messageArgs = new Object[2];
               messageArgs[0] = deviceIp;
               messageArgs[1] = interfaceData.getIpAddress();
               netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "validateSubnet");
               return FAILURE;
            }
         }
      }

      return SUCCESS;
   }

   /**
    * Create a new interface
    * 
    * @param network
    * @param ipAddress
    * @param subnetMask
    * @param hostName
    * @param deviceName
    * @return if successful the success message, cause and args are null else appropriate error message, cause, and args.
    */
   private BBPMessage createInterface(NetConstants.Network network, String ipAddress, String subnetMask, String hostName, String deviceName, BbpUser requestingUser)
   {
      // Construct interface
      NetInterfaceData interfaceData = new NetInterfaceData();
      // Each setter returns a message, and anything other than "BBP00001" stops construction and
      // is returned.
      BBPMessage returnMessage = interfaceData.setIpAddress(ipAddress);
      if (!returnMessage.getId().equals("BBP00001"))
         return returnMessage;

      // A name that does not start with the system host name is replaced with one built from the
      // system host name.
      final String hostname = NetPlatformServices.getPlatform().getHostname();
      String fullHostName = hostName;
      if (!fullHostName.startsWith(hostname))
      {
         final NetAppSpecificHostName appSpecificHostName = new NetAppSpecificHostName(hostname);
         fullHostName = appSpecificHostName.getName();
      }

      returnMessage = interfaceData.setHostName(fullHostName);
      if (!returnMessage.getId().equals("BBP00001"))
         return returnMessage;

      returnMessage = interfaceData.setSubnetMask(subnetMask);
      if (!returnMessage.getId().equals("BBP00001"))
         return returnMessage;

      returnMessage = interfaceData.setNetwork(network);
      if (!returnMessage.getId().equals("BBP00001"))
         return returnMessage;
      // The device name is set without a check, and null is allowed.
      interfaceData.setDeviceName(deviceName);

      // add the interface to our system
      if (!processAdd(interfaceData, requestingUser))
      {
         // On failure the returned message is built from the error state left by processAdd.
         returnMessage = new BBPMessage(getMessageId(), null, getMessageArgs());
      }

      return returnMessage;
   }

   /**
    * If there are any potential issues with the change, post them to the message center so that the user will see them in the dashboard.
    * 
    * @param oldInterface The old interface configuration
    * @param newInterface The new interface configuration
    */
   protected void postChangeAlerts(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser requestingUser, ArrayList<NetApplicationData> appList)
   {
      NetPlatformServices platformServices = NetPlatformServices.getPlatform();

      // If there are any URLs affected, add an alert
      if (appList != null && !appList.isEmpty())
      {
         // Generate a list of all the affected servers
         String rowText = "<tr><td> %s </td></tr>";
         String serverList = "";
         for (NetApplicationData appData : appList)
         {
            // Builds one HTML table row per application, for example "<tr><td> App1
            // </td></tr><tr><td> App2 </td></tr>".
            serverList += String.format(rowText, appData.getApplicationName());
         }

         // Generate the links and post the alert
         String hostName = NetExternals.getHostname() + "." + NetExternals.getDomainName();
         String[] links = new String[1];
         String[] linkTitles = new String[1];
         MessageCenterMessage.TARGET[] targets = new MessageCenterMessage.TARGET[1];
         targets[0] = MessageCenterMessage.TARGET.DASHBOARD;
         String[] args = new String[4];

         if (oldInterface.getNetwork() == NetConstants.Network.PRIVATE)
         {
            links[0] = LinkUtils.generateDashboardTaskURI(hostName, null, "com.ibm.bbp.gui.net.changePrivateNetworkSettings");
            linkTitles[0] = "BBP10790";
            args[0] = new BBPMessage("BBP10795", null).getMessage();
         }
         else
         {
            links[0] = LinkUtils.generateDashboardTaskURI(hostName, null, "com.ibm.bbp.gui.net.changePublicNetworkSettings");
            linkTitles[0] = "BBP10791";
            args[0] = new BBPMessage("BBP10796", null).getMessage();
         }
         args[1] = oldInterface.getIpAddress();
         args[2] = newInterface.getIpAddress();
         args[3] = serverList;

         platformServices.postMessageCenterMessage("BBP10752", null,
               "BBP10753", args, links, linkTitles, targets, MessageCenterMessage.MSG_CAT.WARNING,
               requestingUser.getID(), requestingUser.getPasswordObject());
      }

      // If there are any static routes whose gateway is in none of the interface subnets, add an alert
      if (processList())
      {
         NetRouteServer netRouteServer = NetRouteServer.getPlatform();
         if (netRouteServer.processList())
         {
            Set<NetRouteData> routeList = netRouteServer.getRouteList();
            ArrayList<NetRouteData> invalidRouteList = new ArrayList<NetRouteData>();
            for (NetRouteData routeData : routeList)
            {
               if (!routeData.isDynamic())
               {
                  String gateway = routeData.getGateway();
                  if (gateway != null && !gateway.equals("0.0.0.0"))
                  {
                     // Find a matching interface
                     boolean match = false;
                     for (NetInterfaceData interfaceData : interfaceList)
                     {
                        if (interfaceData.getIpAddress() != null)
                        {
                           if (NetAddressUtilities.isIpAddressInSameSubnet(gateway, interfaceData.getIpAddress(), interfaceData.getSubnetMask()))
                           {
                              match = true;
                              break;
                           }
                        }
                     }
                     // If there isn't a match then this is an orphaned route
                     if (!match)
                     {
                        // Add the route to the list
                        invalidRouteList.add(routeData);
                     }
                  }
               }
            }

            if (!invalidRouteList.isEmpty())
            {
               // Generate a list of all the affected routes
               String rowText = "<tr><td> %s </td><td> %s </td></tr>";
               String routeList2 = "";
               for (NetRouteData routeData : invalidRouteList)
               {
                  routeList2 += String.format(rowText, routeData.getDestination(), routeData.getGateway());
               }

               String hostName = NetExternals.getHostname() + "." + NetExternals.getDomainName();
               String[] links = new String[1];
               String[] linkTitles = new String[1];
               MessageCenterMessage.TARGET[] targets = new MessageCenterMessage.TARGET[1];
               targets[0] = MessageCenterMessage.TARGET.DASHBOARD;

               String[] args = new String[4];

               if (oldInterface.getNetwork() == NetConstants.Network.PRIVATE)
               {
                  links[0] = LinkUtils.generateDashboardTaskURI(hostName, null, "com.ibm.bbp.gui.net.changePrivateNetworkSettings");
                  linkTitles[0] = "BBP10790";
                  args[0] = new BBPMessage("BBP10795", null).getMessage();
               }
               else
               {
                  links[0] = LinkUtils.generateDashboardTaskURI(hostName, null, "com.ibm.bbp.gui.net.changePublicNetworkSettings");
                  linkTitles[0] = "BBP10791";
                  args[0] = new BBPMessage("BBP10796", null).getMessage();
               }
               args[1] = oldInterface.getIpAddress();
               args[2] = newInterface.getIpAddress();
               args[3] = routeList2;

               platformServices.postMessageCenterMessage("BBP10750", null,
                     "BBP10751", args, links, linkTitles, targets, MessageCenterMessage.MSG_CAT.WARNING, requestingUser.getID(),
                     requestingUser.getPasswordObject());
            }
         }
      }

      // If we changed a primary interface, add notice for accessing the system on the new address
      if (oldInterface.isPrimaryAddress() && oldInterface.getNetwork() == NetConstants.Network.PRIVATE)
      {
         String localhostname = NetExternals.getHostname() + "." + NetExternals.getDomainName();
         String[] args = new String[4];
         args[0] = oldInterface.getIpAddress();
         args[1] = newInterface.getIpAddress();
         args[2] = LinkUtils.generateDashboardTaskURI(localhostname, null, "com.ibm.bbp.gui.net.changePrivateNetworkSettings");
         // Args: old address, new address, a dashboard task link, and a dashboard address on the
         // new IP (port 1180).
         args[3] = "http://" + newInterface.getIpAddress() + ":1180/dashboard/deploy";

         platformServices.postNextStep("BBP10734", args, "BBP10736",
               args, null, null, requestingUser.getID(), requestingUser.getPasswordObject());
      }
   }

   /*
    * Posts an error alert with the collected sub-status messages for the given action.
    */
   public void postSecondaryErrorAlert(String action, NetInterfaceData secondaryInterface, BbpUser requestingUser)
   {
      NetPlatformServices platformServices = NetPlatformServices.getPlatform();

      // Generate the links and post the alert
      String messageList = "";
      // Hashtable iteration order is unspecified, so the message order can vary between runs.
      for (String cKey : messageSubStatusList.keySet())
      {
         messageList += "<p>" + messageSubStatusList.get(cKey) + "</p>";
      }

      String[] args = new String[2];
      args[0] = secondaryInterface.getIpAddress();
      args[1] = messageList;

      // Only "add", "remove" and "change" post an alert. Any other action posts nothing.
      if (action.equals("add"))
      {
         // An error has occurred during add of the secondary interface
         platformServices.postMessageCenterMessage("BBP10762", null,
               "BBP10763", args, null, null, null, MessageCenterMessage.MSG_CAT.ERROR, requestingUser.getID(),
               requestingUser.getPasswordObject());
      }
      else if (action.equals("remove"))
      {
         // An error has occurred during remove of the secondary interface
         platformServices.postMessageCenterMessage("BBP10764", null,
               "BBP10765", args, null, null, null, MessageCenterMessage.MSG_CAT.ERROR, requestingUser.getID(),
               requestingUser.getPasswordObject());
      }
      else if (action.equals("change"))
      {
         // An error has occurred during change of the secondary interface
         platformServices.postMessageCenterMessage("BBP10766", null,
               "BBP10767", args, null, null, null, MessageCenterMessage.MSG_CAT.ERROR, requestingUser.getID(),
               requestingUser.getPasswordObject());
      }
   }

   /*
    * Logs request and task errors and collects the returned sub-status messages
    */
   private void checkStatus(BbpRequestStatus requestStatus, NetAppConfigTask task, String methodName)
   {
      // Report any top level errors
      if (!requestStatus.completed())
      {
         netLogger.severe(requestStatus.getStatus(), CLASS, methodName);
      }

      // Report any errors reported by the zero or more applications notified
      if (!task.executeSuccessful())
      {
         netLogger.severe(task.getMessage(), CLASS, methodName);
         BBPMessage message = task.getMessage();
         if (message != null)
         {
            // Keeps the task's message id and args as this object's error state. A null message
            // leaves them untouched.
            messageId = message.getId();
            messageArgs = message.getArgs();
         }
      }

      if (task.getMessageSubStatusList() != null)
      {
         // Merges the task's sub-status entries. Entries with equal keys replace earlier ones.
         messageSubStatusList.putAll(task.getMessageSubStatusList());
      }
   }

   /**
    * Notifies all the registered applications that the IP address was added.
    *
    * @param dataObject Contains the IP Address and the Host Name
    */
   protected void notifyIPAddExtensionPoint(NetInterfaceData dataObject, BbpUser requestingUser)
   {
      netLogger.trace("Notify applications of add...", CLASS, "notifyIPAddExtensionPoint");

      NetAppConfigTask task = new NetAppConfigTask("localhost", requestingUser);
      BbpRequestStatus requestStatus = null;
      // Is the given host name a short name?
      if (!dataObject.getHostName().contains("."))
      {
         // The data object is changed in place. A short name gets the domain "<system
         // host>.<system domain>", for example "sys1.example.com".
         String fullHostName = NetExternals.getHostname() + "." + NetExternals.getDomainName();
         dataObject.setHostName(dataObject.getShortHostName(), fullHostName);
      }
      try
      {
         requestStatus = task.doAdd(dataObject);
         checkStatus(requestStatus, task, "notifyIPAddExtensionPoint");

         requestStatus = task.doAddHostName(dataObject);
         checkStatus(requestStatus, task, "notifyIPAddExtensionPoint");
      }
      catch (Exception e)
      {
         BBPMessage message = new BBPMessage("BBP10002", null);
         netLogger.severe(message, CLASS, "notifyIPAddExtensionPoint", e);
         messageSubStatusList.put("com.ibm.bbp.net.server.NetInterfaceServer", message);
      }
   }

   /**
    * Notifies all the registered applications that the IP address was removed.
    *
    * @param oldInterface Old interface configuration
    */
   protected void notifyIPRemoveExtensionPoint(NetInterfaceData oldInterface, BbpUser requestingUser)
   {
      netLogger.trace("Notify applications of remove...", CLASS, "notifyIPRemoveExtensionPoint");

      NetAppConfigTask task = new NetAppConfigTask("localhost", requestingUser);
      BbpRequestStatus requestStatus = null;
      /* If an existing IP value is not being changed, the hostName may be sent as null */
      ArrayList<String> oldIpConflictHostName = new ArrayList<String>();

      String oldHostName = oldInterface.getHostName();
      if ((oldHostName != null) && (!oldHostName.equals("")))
      {
         // The primary private interface keeps its full host name. For others the leading label is
         // dropped to get the domain.
         if (!oldInterface.isPrimaryAddress() || oldInterface.getNetwork() != NetConstants.Network.PRIVATE)
         {
            // Drops everything up to the first dot to get the domain part. For example,
            // "app1.sys1.example.com" becomes "sys1.example.com". A name with no dot is kept
            // whole, because indexOf returns -1 and the substring starts at 0.
            oldHostName = oldHostName.substring(oldHostName.indexOf('.') + 1);
         }
         oldIpConflictHostName.addAll(NetDNSZoneDataFile.getAllHostNamesForIpAddress(oldHostName, oldInterface.getIpAddress(),
               oldInterface.getSubnetMask()));
      }
      try
      {
         // If the first notification throws, the host name removal below is not attempted.
         requestStatus = task.doRemove(oldInterface, oldIpConflictHostName);
         checkStatus(requestStatus, task, "notifyIPRemoveExtensionPoint");

         requestStatus = task.doRemoveHostName(oldInterface);
         checkStatus(requestStatus, task, "notifyIPRemoveExtensionPoint");
      }
      catch (Exception e)
      {
         BBPMessage message = new BBPMessage("BBP10002", null);
         netLogger.severe(message, CLASS, "notifyIPRemoveExtensionPoint", e);
         messageSubStatusList.put("com.ibm.bbp.net.server.NetInterfaceServer", message);
      }
   }

   /**
    * Notifies all the registered applications that the IP address changes.
    *
    * @param oldInterface Old interface configuration
    * @param newInterface New interface configuration
    */
   protected void notifyIPChangeExtensionPoint(NetInterfaceData oldInterface, NetInterfaceData newInterface, BbpUser requestingUser)
   {
      netLogger.trace("Notify applications of update...", CLASS, "notifyIPChangeExtensionPoint");

      NetAppConfigTask task = new NetAppConfigTask("localhost", requestingUser);
      BbpRequestStatus requestStatus = null;

      /*
       * If an existing IP value is not being changed, the hostName may be sent as null
       */
      ArrayList<String> oldIpConflictHostName = new ArrayList<String>();

      // Need to build a list of potential conflicts for this IP address
      String oldHostName = newInterface.getHostName();
      if ((oldHostName != null) && (!oldHostName.equals("")))
      {
         // This works from the new interface's host name and address, despite the variable name.
         // For the primary private interface the full host name is also listed and used as given.
         // For any other interface, the part before the first dot is dropped to leave the domain.
         if (oldInterface.isPrimaryAddress() && oldInterface.getNetwork() == NetConstants.Network.PRIVATE)
         {
            oldIpConflictHostName.add(newInterface.getHostName());
         }
         else
         {
            // otherwise remove the host name and prefix to create a domain
            oldHostName = oldHostName.substring(oldHostName.indexOf('.') + 1);
         }

         oldIpConflictHostName.addAll(NetDNSZoneDataFile.getAllHostNamesForIpAddress(oldHostName, newInterface.getIpAddress(), newInterface
               .getSubnetMask()));
      }

      try
      {
         requestStatus = task.doUpdate(oldInterface, newInterface, oldIpConflictHostName);
         checkStatus(requestStatus, task, "notifyIPChangeExtensionPoint");
      }
      catch (Exception e)
      {
         BBPMessage message = new BBPMessage("BBP10002", null);
         netLogger.severe(message, CLASS, "notifyIPChangeExtensionPoint", e);
         messageSubStatusList.put("com.ibm.bbp.net.server.NetInterfaceServer", message);
      }
   }

   /**
    * Get the region class and change the region using the given NetInterfaceData objects. Return a true or false if it was able to change the
    * region using the platforms versions of the new interfaces.
    *
    * @param oldInterface
    * @param newInterface
    * @return boolean true if successful, false means there was an error
    */
   protected boolean changeRegion(NetInterfaceData oldInterface, NetInterfaceData newInterface)
   {
      // Get a region platform object and pass the interfaces to it
      NetRegionServer netRegion = NetRegionServer.getPlatform();
      // Copies the region server's error state into this object on failure.
      if (!netRegion.changeRegion(oldInterface, newInterface))
      {
         messageId = netRegion.getMessageId();
         messageArgs = netRegion.getMessageArgs();
         messageCause = netRegion.getMessageCause();
         return FAILURE;
      }
      return SUCCESS;
   }

   /**
    * Get the region class and initialize the change region using the given NetInterfaceData objects. Return a true or false if it was able to initialize the
    * new region using the platforms versions of the new interfaces.
    *
    * @param oldInterface
    * @param newInterface
    * @return boolean true if successful, false means there was an error
    */
   protected boolean initializeChangeRegion(NetInterfaceData oldInterface, NetInterfaceData newInterface)
   {
      // Get a region platform object and pass the interfaces to it
      NetRegionServer netRegion = NetRegionServer.getPlatform();
      // Copies the region server's error state into this object on failure.
      if (!netRegion.initializeChangeRegion(oldInterface, newInterface))
      {
         messageId = netRegion.getMessageId();
         messageArgs = netRegion.getMessageArgs();
         messageCause = netRegion.getMessageCause();
         return FAILURE;
      }
      return SUCCESS;
   }

   public static NetInterfaceServer getPlatform()
   {
      // A new instance is returned on every call, so its error state and interface list are not
      // shared.
      switch (OSUtils.getOSFamily())
      {
         case Linux:
            return new NetInterfaceLinux();

         case IBMi:
            return new NetInterfaceIbmi();

         default:
            // Operating system families other than Linux and IBM i get null.
            return null;
      }
   }
}
