package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetNetworkStatusCommon;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Set;

/**
 * This class provides the means to manage the Network Interfaces
 * for Linux platforms by working with the interface configuration
 * files
 */
public class NetInterfaceLinux extends NetInterfaceServer {

    /**
     * The class name of the object reported in log messages
     */
    final static private String CLASS = NetInterfaceLinux.class.getName();

    /**
     * The root of the netLogger tree.
     */
    private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    /**
     * Implements the addition of an network address.
     *
     * @param dataAdd
     *   The network interface data
     * @param user
     *   The user performing the add
     * @return
     *   true if successful else false
     */
    @Override
    public boolean processAdd(
        NetInterfaceData dataAdd,
        BbpUser user )
    {
      //
      // Verify that we can do this add.
      //
      if ( processTest( dataAdd ) == false )
      {
        return( false );
      }

      //
      // Allocate working variables
      //
      String ipAdd = dataAdd.getIpAddress();
      String maskAdd = dataAdd.getSubnetMask();
      Network networkAdd = dataAdd.getNetwork();
      String deviceName;
      String additionalIpString;
      int numAdditionalAddresses;
      NetInterfaceConfigFile interfaceConfigFile;

      //
      // Allocate helper objects
      //
      NetPlatformServicesLinux platServ = new NetPlatformServicesLinux();
      NetUtilitiesLinux util = new NetUtilitiesLinux();
      NetFirewallServices firewallServices = NetFirewallServices.getPlatform();

      //
      // Determine which device to use
      //
      if ( networkAdd == Network.PUBLIC )
      {
        deviceName = platServ.getPublicInterfaceName();
      }
      else if ( networkAdd == Network.PRIVATE )
      {
        deviceName = platServ.getPrivateInterfaceName();
      }
      else
      {
        // Any network other than PUBLIC or PRIVATE, null included, maps to the loopback device.
        deviceName = "lo";
      }

      //
      // Verify that the device is active
      //
      if ( util.isDeviceUp( deviceName ) == false )
      {
        // Every failure leaves messageId, and messageArgs or messageCause where set, in the
        // inherited fields as well as logging them. A returned cause is logged separately as
        // BBP10835.
        messageId = "BBP10603";
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
        return( false );
      }

      //
      // Verify that the device is plugged in
      //
      if ( util.isDevicePluggedIn(deviceName) == false )
      {
        // An unplugged device gives BBP10602 for the public network and BBP10601 for any other
        // network, loopback included.
        if ( networkAdd == Network.PUBLIC )
        {
          messageId = "BBP10602";
        }
        else
        {
          messageId = "BBP10601";
        }
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
        return( false );
      }

      //
      // See if DHCP is requested
      //
      if ( dataAdd.isDhcpAssigned() )
      {
        //
        // DHCP is an available option. See if a DHCP server is running on
        // this interface.
        //
        if ( NetDhcpClientLogFile.findDhcpServer( deviceName ) == null )
        {
          messageId = "BBP10021";
          netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
          return( false );
        }

        //
        // Some kind of DHCP server is available. Verify that the interface
        // configuration file appears acceptable.
        //
        interfaceConfigFile = NetInterfaceConfigFile.openRead( deviceName );
        if ( interfaceConfigFile == null )
        {
          String fileName = NetInterfaceConfigFile.configFile( deviceName );
          messageId = "BBP10006";
          messageArgs = new Object[1];
          messageArgs[0] = fileName;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
          return( false );
        }

        //
        // See if the interface currently has no address assigned
        //
        if ( interfaceConfigFile.getAddressType().equals("none") == true )
        {
          //
          // Enable DHCP in the ifcfg file
          //
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          // Type none means there is nothing to preserve, so DHCP is enabled directly. Every
          // failure after the save returns the file to none.
          interfaceConfigFile.setAddressType("dhcp");
          if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
          {
            return( false );
          }

          //
          // Let the OS try to enable the interface as DHCP
          //
          String returnCode = util.startInterface(deviceName);
          if ( returnCode != null )
          {
            //
            // Set the interface back to no IP address as the default
            //
            util.stopInterface(deviceName);
            interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
            interfaceConfigFile.setAddressType("none");
            interfaceConfigFile.saveFile();
            // This restart runs under the restored none configuration. Its return code is ignored;
            // the startup failure of the DHCP attempt is what gets reported.
            util.startInterface(deviceName);

            //
            // Issue the failure message
            //
            messageId = "BBP10352";
            messageCause = returnCode;
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
            return( false );
          }

          //
          // Verify that the DHCP client obtained an address and a gateway
          //
          NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openRead(deviceName);
          // The DHCP client log must exist and name a gateway. A missing log gives BBP10353 and a
          // log without a gateway gives BBP10354; either one triggers the rollback below. The
          // static-to-DHCP branch further down checks only that the log exists.
          if ( dhcpFile != null )
          {
            if ( dhcpFile.getGatewayIpString() == null )
            {
              messageId = "BBP10354";
            }
          }
          else
          {
            messageId = "BBP10353";
          }

          //
          // Back off the DHCP configuration on failure
          //
          if ( messageId != null )
          {
            util.stopInterface(deviceName);
            interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
            interfaceConfigFile.setAddressType("none");
            interfaceConfigFile.saveFile();
            util.startInterface(deviceName);
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
            return( false );
          }

          //
          // Check for any subnet collisions with the private network
          //
          String newIpAddress = dhcpFile.getIpString();
          // A lease inside the subnet of any private-network address is rejected, and the
          // interface is reset to none. This uses interfaceList as it stands; this method does not
          // refresh it.
          for ( NetInterfaceData temp : interfaceList )
          {
            if ( temp.getNetwork() == Network.PRIVATE )
            {
              if ( NetAddressUtilities.isIpAddressInSameSubnet(newIpAddress, temp.getIpAddress(), temp.getSubnetMask()) )
              {
                util.stopInterface(deviceName);
                interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
                interfaceConfigFile.setAddressType("none");
                interfaceConfigFile.saveFile();
                util.startInterface(deviceName);
                messageId = "BBP10355";
                messageArgs = new Object[2];
                messageArgs[0] = newIpAddress;
                messageArgs[1] = temp.getIpAddress();
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
                return( false );
              }
            }
          }

          //
          // Add is complete
          //
          netLogger.trace("DHCP has been enabled on "+ deviceName, CLASS, "processAdd");
          return( true );
        }

        //
        // DHCP has already been enabled on this interface
        //
        if ( interfaceConfigFile.getAddressType().equals("dhcp") == true )
        {
          // A DHCP request on an interface already in DHCP mode is rejected without any change.
          messageId = "BBP10351";
          netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
          return( false );
        }

        //
        // A static address is defined on the interface. Keep it as an
        // additional address and enable DHCP for the primary address
        //
        numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
        // Any address type other than none or dhcp reaches this point and is handled as a static
        // primary. Its address and mask are captured before the file is rewritten so the rollbacks
        // can restore them.
        String staticIpString = interfaceConfigFile.getIpString();
        String staticMaskString = interfaceConfigFile.getMaskIpString();
        // The device is stopped before its configuration file is rewritten and started again after
        // the save.
        util.stopInterface(deviceName);
        interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
        // The current static primary is appended after the existing additional addresses, at
        // count+1, so it stays configured while DHCP takes the primary slot. For example, with 2
        // additional addresses it becomes entry 3. Every rollback below deletes that same index.
        interfaceConfigFile.addAdditionalIpAddrMask( staticIpString, staticMaskString, numAdditionalAddresses+1 );
        interfaceConfigFile.setAddressType("dhcp");
        // DHCP supplies the primary address, so the static primary address and mask are emptied.
        interfaceConfigFile.setIpAddrMask("","");
        if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
        {
          util.startInterface(deviceName);
          return( false );
        }

        //
        // Let the OS try to enable the interface as DHCP
        //
        String returnCode = util.startInterface(deviceName);
        if ( returnCode != null )
        {
          //
          // Restore the static configuration
          //
          util.stopInterface(deviceName);
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          interfaceConfigFile.setAddressType("static");
          interfaceConfigFile.setIpAddrMask(staticIpString,staticMaskString);
          interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses+1);
          interfaceConfigFile.saveFile();
          util.startInterface(deviceName);

          //
          // Issue the failure message
          //
          messageId = "BBP10352";
          messageCause = returnCode;
          netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
          netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
          return( false );
        }

        //
        // Verify that the DHCP client obtained an address
        //
        NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openRead(deviceName);
        if ( dhcpFile == null )
        {
          util.stopInterface(deviceName);
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          interfaceConfigFile.setAddressType("static");
          interfaceConfigFile.setIpAddrMask(staticIpString,staticMaskString);
          interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses+1);
          interfaceConfigFile.saveFile();
          util.startInterface(deviceName);
          messageId = "BBP10353";
          netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
          return( false );
        }

        //
        // Check for any subnet collisions with the private network
        //
        String newIpAddress = dhcpFile.getIpString();
        for ( NetInterfaceData temp : interfaceList )
        {
          if ( temp.getNetwork() == Network.PRIVATE )
          {
            if ( NetAddressUtilities.isIpAddressInSameSubnet(newIpAddress, temp.getIpAddress(), temp.getSubnetMask()) )
            {
              util.stopInterface(deviceName);
              interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
              interfaceConfigFile.setAddressType("static");
              interfaceConfigFile.setIpAddrMask(staticIpString,staticMaskString);
              interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses+1);
              interfaceConfigFile.saveFile();
              util.startInterface(deviceName);
              messageId = "BBP10355";
              messageArgs = new Object[2];
              messageArgs[0] = newIpAddress;
              messageArgs[1] = temp.getIpAddress();
              netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
              return( false );
            }
          }
        }

        //
        // Add is complete
        //
        netLogger.trace("DHCP has been enabled on "+ deviceName, CLASS, "processAdd");
        return( true );
      }

      //
      // DHCP is not requested. Perform a static IP address add. Read
      // the interface configuration file to determine if there are
      // already active additional static IP addresses defined
      //
      interfaceConfigFile = NetInterfaceConfigFile.openRead( deviceName );
      if ( interfaceConfigFile == null )
      {
        String fileName = NetInterfaceConfigFile.configFile( deviceName );
        messageId = "BBP10006";
        messageArgs = new Object[1];
        messageArgs[0] = fileName;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
        return( false );
      }

      //
      // See if the device currently has no address assigned
      //
      if ( interfaceConfigFile.getAddressType().equals("none") == true )
      {
        //
        // The device has no address. Make this address the
        // static primary address of the device.
        //
        interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
        // A device with no address takes the new one as its static primary rather than as an
        // alias, so no additional index is used.
        interfaceConfigFile.setAddressType("static");
        interfaceConfigFile.setIpAddrMask(ipAdd,maskAdd);
        if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
        {
          return( false );
        }
        String returnCode = util.startInterface(deviceName);
        if ( returnCode != null )
        {
          //
          // A failure occurred. Set the interface back to
          // no IP address as the default
          //
          util.stopInterface(deviceName);
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          interfaceConfigFile.setAddressType("none");
          // The rollback clears the address as well as the type, so no partial static entry stays
          // in the file.
          interfaceConfigFile.setIpAddrMask("","");
          interfaceConfigFile.saveFile();
          util.startInterface(deviceName);

          //
          // Issue the failure message
          //
          messageId = "BBP10614";
          messageArgs = new Object[1];
          messageArgs[0] = ipAdd;
          messageCause = returnCode;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
          netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
          return( false );
        }

        //
        // The address has been added to the interface.
        // Now add it to the Naming Service
        //
        if ( dataAdd.getHostName() != null )
        {
          platServ.addInterfaceNameToDNS( dataAdd.getHostName(), ipAdd, maskAdd );
        }

        //
        // Add the rule to the firewall
        //
        firewallServices.addStaticInterface(dataAdd);

        //
        // Let any extension user's know about the added interface
        //
        notifyIPAddExtensionPoint( dataAdd, user );

        netLogger.trace("The IP address "+ ipAdd +" has been added to "+ deviceName, CLASS, "processAdd");
        return( true );
      }

      //
      // The device already has an address. Add this one as an
      // additional address.
      //
      numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
      // The address is brought up live under label count+1 before the file is touched, so a
      // failure here leaves the configuration file unchanged. For example, with 2 additional
      // addresses the new one becomes dev:3.
      additionalIpString = util.dynamicAddIpAddress( deviceName, ipAdd, maskAdd, numAdditionalAddresses+1 );
      if ( additionalIpString != null )
      {
        messageId = "BBP10614";
        messageArgs = new Object[1];
        messageArgs[0] = ipAdd;
        messageCause = additionalIpString;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
        netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
        return( false );
      }

      //
      // The address has been manually added to the interface. Now add it to
      // the Naming Service
      //
      if ( dataAdd.getHostName() != null )
      {
        // DNS registration happens only after the live add succeeded, and only when a host name
        // was given.
        platServ.addInterfaceNameToDNS( dataAdd.getHostName(), ipAdd, maskAdd );
      }

      //
      // Add the additional IP string to the configuration file. This
      // ensures future activations adds the address back in
      //
      interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
      // The same index as the live alias is used, so the file and the kernel labels agree and the
      // address is restored on the next activation.
      interfaceConfigFile.addAdditionalIpAddrMask( ipAdd, maskAdd, numAdditionalAddresses+1 );
      if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
      {
        return( false );
      }

      //
      // Add the rule to the firewall
      //
      firewallServices.addStaticInterface(dataAdd);

      //
      // Let any extension user's know about the added interface
      //
      notifyIPAddExtensionPoint( dataAdd, user );

      netLogger.trace("The IP address "+ ipAdd +" has been added to "+ deviceName, CLASS, "processAdd");
      return( true );
    }

    /**
     * Change a NIC's characteristic
     *
     * @param dataChange
     *   The current NIC data
     * @param newChange
     *   The new data
     * @param keepOldAddress
     *   Keep old IP address
     * @return
     *   true if successful else false
     */
    @Override
    protected boolean changeInterface(
        NetInterfaceData dataChange,
        NetInterfaceData newChange,
        boolean keepOldAddress )
    {

      // Only a change of IP or mask does anything. An identical request still needs the device up
      // and a successful processList, then returns true. A primary address is rewritten in the
      // file with the device restarted; an additional address is swapped live under its own label.
      netLogger.trace("Changing interface",
          CLASS,
          "changeInterface");

      //
      // Allocate common variables
      //
      NetUtilitiesLinux util = new NetUtilitiesLinux();
      String deviceName = dataChange.getDeviceName();

      //
      // Verify that the device is active
      //
      if ( util.isDeviceUp( deviceName ) == false )
      {
        messageId = "BBP10603";
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "changeInterface");
        return( false );
      }

      //
      // Read the list of interfaces
      //
      if ( processList() == false )
      {
        return false;
      }

      //
      // Only act when the IP address or subnet mask has changed
      //
      if ( newChange.getIpAddress().equals(dataChange.getIpAddress()) == false ||
           newChange.getSubnetMask().equals(dataChange.getSubnetMask()) == false )
      {
        //
        // The interface has changed. Update the ifcfg file
        //
        netLogger.trace("Updating ifcfg file for "+ dataChange.getLabel(),
            CLASS,
            "changeInterface");

        //
        // Make the changes to the configuration file
        //
        NetInterfaceConfigFile interfaceConfigFile;
        if ( dataChange.isPrimaryAddress() == true )
        {
          //
          // Stop the interface to allow update of the configuration file
          //
          util.stopInterface(deviceName);

          //
          // Change the primary device information
          //
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          interfaceConfigFile.setIpAddrMask(newChange.getIpAddress(), newChange.getSubnetMask());

          //
          // When updating the private IP address, optionally keep
          // the old IP address active.
          //
          int numAdditionalAddresses = 0;
          // The old address is kept only on the private network, and only when the IP changes, not
          // just the mask. Otherwise numAdditionalAddresses stays 0, and the rollbacks use that 0
          // to skip deleting anything.
          if ( (keepOldAddress == true) &&
               (dataChange.getNetwork() == Network.PRIVATE) &&
               (newChange.getIpAddress().equals(dataChange.getIpAddress()) == false) )
          {
            //
            // Keep the old dataChange primary IP address
            //
            numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses()+1;
            // The old address is appended at count+1. For example, with 2 existing additional
            // addresses it is stored as entry 3, which is the index deleted on rollback.
            interfaceConfigFile.addAdditionalIpAddrMask(dataChange.getIpAddress(),
                                                        dataChange.getSubnetMask(),
                                                        numAdditionalAddresses );
          }

          //
          // Complete the changes to the configuration file
          //
          if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
          {
            util.startInterface(deviceName);
            return( false );
          }

          //
          // Let the OS try to enable the interface
          //
          String returnCode = util.startInterface(deviceName);
          if ( returnCode != null )
          {
            //
            // The new configuration options are not viable. Restore
            // the interface back to the way it was before
            //
            util.stopInterface(deviceName);
            interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
            interfaceConfigFile.setIpAddrMask(dataChange.getIpAddress(), dataChange.getSubnetMask());
            if ( numAdditionalAddresses > 0 )
            {
              interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses);
            }
            interfaceConfigFile.saveFile();
            util.startInterface(deviceName);

            //
            // Issue the failure message
            //
            messageId = "BBP10653";
            messageArgs = new Object[1];
            messageArgs[0] = newChange.getIpAddress();
            messageCause = returnCode;
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeInterface");
            return( false );
          }

          //
          // Now add the new firewall rules. The underlying interface change was
          // successful
          //
          changeFirewall(dataChange, newChange, keepOldAddress);

          //
          // If the private IP address changed, update the region as well
          //
          if ( (dataChange.getNetwork() == Network.PRIVATE) &&
               (dataChange.getIpAddress().equals(newChange.getIpAddress()) == false) )
          {
            // changeFirewall runs only after the restart succeeded, so the start-failure rollback
            // above has no firewall step. A region failure here must undo the firewall change as
            // well.
            if ( changeRegion(dataChange, newChange) == false )
            {
              //
              // Unable to change the region based upon the new IP
              // address. back off all of the IP address changes
              //
              util.stopInterface(deviceName);
              // The firewall is reversed by swapping old and new data with keepOldAddress false,
              // after the file is restored and the device restarted.
              interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
              interfaceConfigFile.setIpAddrMask(dataChange.getIpAddress(), dataChange.getSubnetMask());
              if ( numAdditionalAddresses > 0 )
              {
                interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses);
              }
              interfaceConfigFile.saveFile();
              util.startInterface(deviceName);

              //
              // Remove the added firewall rules
              //
              changeFirewall(newChange, dataChange, false);

              //
              // Once back to normal, return
              //
              return (false);
            }
          }
        }

        else
        {
          //
          // Take the additional IP address down and then
          // bring the new one up. First, remove the additional
          // address
          //
          String tempIpString;
          String label = dataChange.getLabel();
          // The label must have the form device:number, as processList builds for additional
          // addresses. For example, dev:2 gives 2. Without a colon the whole label is passed to
          // Integer.decode, which throws NumberFormatException.
          int labelNum = Integer.decode(label.substring(label.indexOf(":")+1));

          // An inactive address is not in the kernel, so only the add runs. The add always reuses
          // the same label.
          if ( dataChange.isActive() == true )
          {
            tempIpString = util.dynamicRemoveIpAddress( deviceName,
                                                        dataChange.getIpAddress(),
                                                        dataChange.getSubnetMask(), labelNum );
            if ( tempIpString != null )
            {
              messageId = "BBP10632";
              messageArgs = new Object[1];
              messageArgs[0] = dataChange.getIpAddress();
              messageCause = tempIpString;
              netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
              netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeInterface");
              return( false );
            }
          }

          //
          // Now add the new address
          //
          tempIpString = util.dynamicAddIpAddress( deviceName,
                                                   newChange.getIpAddress(),
                                                   newChange.getSubnetMask(),
                                                   labelNum );
          if ( tempIpString != null )
          {
            //
            // Issue the failure message
            //
            messageId = "BBP10614";
            messageArgs = new Object[1];
            messageArgs[0] = newChange.getIpAddress();
            messageCause = tempIpString;
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeInterface");
            return( false );
          }

          //
          // The address has now changed. Update the configuration file
          //
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          // Deleting and re-adding under labelNum keeps the numbering unchanged. The file is
          // updated only after the live swap succeeded.
          interfaceConfigFile.delAdditionalIpAddrMask(labelNum);
          interfaceConfigFile.addAdditionalIpAddrMask( newChange.getIpAddress(),
                                                       newChange.getSubnetMask(), labelNum );
          if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
          {
            return( false );
          }

          //
          // Now add the new firewall rules
          //
          changeFirewall(dataChange, newChange, keepOldAddress);
        }
      }

      //
      // Everything is completed successfully
      //
      return( true );
    }

    /**
     * Change the DHCP server configuration
     *
     * @param data
     *   The current NIC data
     * @param newData
     *   The new data
     * @param user
     *   The user performing the change
     * @return
     *   true if successful else false
     */
    @Override
    protected boolean changeDHCP(
        NetInterfaceData data,
        NetInterfaceData newData,
        BbpUser user )
    {

      //
      // Perform the change
      //
      if ( (data.isPrimaryAddress() == true) &&
           (data.getNetwork() == Network.PRIVATE) &&
           (NetNetworkStatusLinux.getDHCPStatus(netLogger) != NetNetworkStatusCommon.DHCPServer.Status.UNCONFIGURED) )
      {
        //
        // The DHCP server IP is being updated
        //
        netLogger.trace("Updating DHCP server",
            CLASS,
            "changeDHCP");
        // The DHCP server configuration is touched only for the private primary address, and only
        // when the server status is anything but UNCONFIGURED. Every other case returns true
        // without a change.
        NetDHCPConfigFile dhcpFile = new NetDHCPConfigFile();

        //
        // Update the DHCP Server's primary IP address
        //
        if ( newData.getIpAddress().equals(data.getIpAddress()) == false )
        {
          // The new address is passed first and the old one second. The subnet below is rewritten
          // on every pass through here, even when IP and mask are unchanged.
          dhcpFile.changePrimaryPrivateIpAddress(newData.getIpAddress(), data.getIpAddress());
        }

        //
        // Change the DHCP server's configuration for the subnet
        //
        dhcpFile.changeSubnet(newData.getIpAddress(), newData.getSubnetMask(),
                              data.getIpAddress(), data.getSubnetMask(), user);

        //
        // Change the domain name if necessary
        //
        if ( data.getDomainName().equals(newData.getDomainName()) == false )
        {
          try
          {
            // Only the domain-name update can fail here. Its failure returns false while the
            // address and subnet changes above stay in place.
            dhcpFile.changeDomainName(newData.getDomainName());
          }
          catch (ConfigFileException cfe)
          {
            messageId = "BBP10002";
            messageCause = cfe.getMessage();
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "changeDHCP", cfe);
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeDHCP");
            return( false );
          }
        }
      }

      //
      // The DHCP server was successfully updated
      //
      return( true );
    }

    /**
     * Change the VPN configuration
     *
     * @param data
     *   The current NIC data
     * @param newData
     *   The new data
     * @param user
     *   The user performing the change
     * @return
     *   true if successful else false
     */
    @Override
    protected boolean changeVPN(
      NetInterfaceData data,
      NetInterfaceData newData,
      BbpUser user )
    {
      //
      // Perform the change and return the completion status
      //
      NetVpnLinux vpn = new NetVpnLinux();
      // The VPN result is returned directly; this method sets no message fields.
      return( vpn.processChangeIp(data, newData, user) );
    }

    /**
     * Test if the NIC change will remove the ability to have routing.
     * <p>
     * Without the aid of an IP interface, the network address will
     * not be able to be managed.
     *
     * @param dataChange
     *   The interface data class
     * @param newChange
     *   The new interface change class
     * @return
     *   true if successful else false
     */
    @Override
    protected boolean testForStrandedRoutes(
        NetInterfaceData dataChange,
        NetInterfaceData newChange )
    {
      //
      // Allocate common variables
      //
      boolean sameSubnet = false;
      // Returns false when a static route would lose the address it depends on. With a new IP, no
      // static route may use the old IP as its gateway. Unless the new address stays in the old
      // subnet, every static route whose gateway lies in the old subnet must be covered by another
      // static address on the same network. Dynamic routes are ignored throughout.
      NetRouteLinux routes;
      Set<NetRouteData> dataList;

      //
      // Gather the latest routing information
      //
      routes = new NetRouteLinux();
      if ( routes.processList() == false )
      {
        // The route object's message fields are copied into this object; nothing is logged here.
        messageId = routes.getMessageId();
        messageCause = routes.getMessageCause();
        messageArgs = routes.getMessageArgs();
        return( false );
      }

      //
      // View the latest routing data
      //
      dataList = routes.getRouteList();

      //
      // Check for the test of the same subnet
      //
      if ( newChange.getIpAddress().equals(dataChange.getIpAddress()) == false )
      {
        //
        // IP Addresses have changed. First, check for uses of the
        // old address. If there are any, do not allow the change
        //
        for ( NetRouteData temp : dataList )
        {
          if ( temp.isDynamic() == true )
          {
            //
            // Don't consider dynamic routes
            //
            continue;
          }

          String gateway = temp.getGateway();
          if ( gateway != null )
          {
            //
            // This route is static. It has been defined by the
            // administrator
            //
            if ( gateway.equals(dataChange.getIpAddress()) == true )
            {
              messageId = "BBP10633";
              messageArgs = new Object[1];
              messageArgs[0] = dataChange.getIpAddress();
              netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "testForStrandedRoutes");
              return( false );
            }
          }
        }

        //
        // Determine if the new IP address is in the same subnet as the
        // old one
        //
        if ( newChange.getSubnetMask().equals(dataChange.getSubnetMask()) == true )
        {
          if ( NetAddressUtilities.isIpAddressInSameSubnet(newChange.getIpAddress(),
                                                           dataChange.getIpAddress(),
                                                           dataChange.getSubnetMask()) == true )
          {
            //
            // The new IP address is in the same subnet as the original
            // IP address
            //
            sameSubnet = true;
          }
        }
      }

      else
      {
        //
        // IP Addresses have not changed
        //
        if ( newChange.getSubnetMask().equals(dataChange.getSubnetMask()) == true )
        {
          //
          // The subnet mask is also the same.
          //
          sameSubnet = true;
        }
      }

      //
      // If the subnet has changed, ensure that no static routes will be
      // removed
      //
      if ( sameSubnet == false )
      {
        //
        // Look for static routes that reference the gateway address
        // of the interface being changed
        //
        for ( NetRouteData temp : dataList )
        {
          //
          // Filter for static routes
          //
          if ( temp.isDynamic() == true )
          {
            //
            // Don't consider dynamic routes
            //
            continue;
          }

          //
          // This is a static route. See if it uses the interface being changed
          // as a gateway
          //
          String gateway = temp.getGateway();
          if ( NetAddressUtilities.isIpAddressInSameSubnet(gateway,
                                                           dataChange.getIpAddress(),
                                                           dataChange.getSubnetMask()) == true )
          {
            //
            // Need to ensure that another IP address is able to handle
            // the same subnet as this address. Search for another address
            // that can be a gateway for the system
            //
            boolean sameSubnetAddressFound = false;
            for ( NetInterfaceData temp2 : interfaceList )
            {
              //
              // Test for addresses within the same network
              //
              if ( temp2.getNetwork() == dataChange.getNetwork() )
              {
                //
                // Skip over DHCP assigned devices. Don't include the old
                // IP address in the search and ensure that the gateway
                // is in the same subnet as another interface IP address
                //
                if ( (temp2.isDhcpAssigned() == false) &&
                     (temp2.getIpAddress().equals(dataChange.getIpAddress()) == false) &&
                     (NetAddressUtilities.isIpAddressInSameSubnet(gateway,
                                                                  temp2.getIpAddress(),
                                                                  temp2.getSubnetMask()) == true) )
                {
                  sameSubnetAddressFound = true;
                }
              }
            }

            //
            // See if a gateway can still route this static interface
            // when the requested interface is changed
            //
            if ( sameSubnetAddressFound == false )
            {
              // Both kinds of stranded route report the same BBP10633 message.
              messageId = "BBP10633";
              messageArgs = new Object[1];
              messageArgs[0] = dataChange.getIpAddress();
              netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "testForStrandedRoutes");
              return( false );
            }
          }
        }
      }

      //
      // No static route depends on this interface. OK to let it proceed
      //
      return( true );
    }

  /**
   * Implements the find function. This finds the next available address.
   *
   * @param network
   *   The requested network
   * @param requestedIpAddress
   *   Comma or space separated IP addresses to exclude from the search
   * @param newName
   *   The requested hostname
   * @return
   *   true if successful else false
   */
  @Override
  public boolean processFind(
        Network network,
        String requestedIpAddress,
        String newName )
  {
    // Sets the inherited address field. It also returns true when there is no candidate, leaving
    // address unassigned. The public device must be up and the private one plugged in; loopback
    // has no device check.
    if ( network == null )
    {
      messageId = "BBP10005";
      netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
      return( false );
    }

    //
    // Perform exclusion processing. Get the requested
    // excluded IP addresses as a string for simple searching
    // testing.
    //
    String excludedAddresses;
    if ( requestedIpAddress == null )
    {
      excludedAddresses = "";
    }
    else if ( requestedIpAddress.contains(",") == true )
    {
      excludedAddresses = requestedIpAddress.replaceAll(",", " ") + " ";
    }
    else
    {
      excludedAddresses = requestedIpAddress + " ";
    }

    //
    // Allocate common variables
    //
    String existingIpAddress;
    String maskIpAddress;
    String nextIpAddress;
    String deviceName = null;
    String appHostName;
    int labelNum;
    NetPlatformServicesLinux platServ = new NetPlatformServicesLinux();
    NetUtilitiesLinux util = new NetUtilitiesLinux();
    NetInterfaceConfigFile interfaceConfigFile;

    //
    // Determine if this is a public or private network address. Also
    // determine if this is a viable request at this point in time.
    //
    if ( network == Network.PUBLIC )
    {
      //
      // The administrator is looking for addresses available on the
      // public interface
      //
      deviceName = platServ.getPublicInterfaceName();

      //
      // Verify that the device is active
      //
      if ( util.isDeviceUp( deviceName ) == false )
      {
        messageId = "BBP10603";
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
        return( false );
      }
    }
    else if ( network == Network.PRIVATE )
    {
      //
      // The administrator is looking for an address on a network
      // connected to their private interface
      //
      deviceName = platServ.getPrivateInterfaceName();

      //
      // Verify that the device is plugged in
      //
      if ( util.isDevicePluggedIn(deviceName) == false )
      {
        messageId = "BBP10601";
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
        return( false );
      }
    }

    //
    // Otherwise find a loopback address. Use a device name of 'lo'
    // for this processing
    //
    else
    {
      deviceName = "lo";
    }

    //
    // Read the configuration files for the requested device's current
    // configurations
    //
    if ( processList() == false )
    {
      return( false );
    }

    //
    // Create the requested application hostname. For loopback, use
    // 'localhost' as the base of the application's new hostname
    //
    String hostName = NetHostnameFile.getHostname();
    // Loopback names are built from localhost instead of the system host name.
    if ( network == Network.LOCAL )
    {
      hostName = "localhost";
    }
    appHostName = new NetAppSpecificHostName(hostName).getName();

    //
    // Determine the next IP address available on this device. If this
    // is for the loopback network of addresses, take a shortcut
    // to find the next one
    //
    if ( network == Network.LOCAL )
    {
      long maxIpAddressLong = 0;

      //
      // Scan all currently assigned loopback addresses and
      // select the highest one defined. Once this is found, return the
      // next IP address
      //
      for ( NetInterfaceData temp : interfaceList )
      {
        if ( temp.getNetwork() != network )
        {
          //
          // This is not IP address that is valid for this search.
          // Skip it and go to the next one
          //
          continue;
        }
        long newIpAddressLong = NetAddressUtilities.ipAddressToLong(temp.getIpAddress());
        if ( newIpAddressLong > maxIpAddressLong )
        {
          maxIpAddressLong = newIpAddressLong;
        }
      }

      //
      // Read the additional IP address count from the configuration file.
      // The index of the added loopback address will be this value + 1
      //
      interfaceConfigFile = NetInterfaceConfigFile.openRead( deviceName );
      if ( interfaceConfigFile == null )
      {
        String fileName = NetInterfaceConfigFile.configFile( deviceName );
        messageId = "BBP10006";
        messageArgs = new Object[1];
        messageArgs[0] = fileName;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processFind");
        return( false );
      }
      // The next label index is the current additional count plus one. For example, 2 additional
      // loopback addresses give lo:3.
      labelNum = interfaceConfigFile.getNumAdditionalAddresses() + 1;

      //
      // Create a local interface data class with this information
      //
      address = new NetInterfaceData();
      address.setIpAddress(NetAddressUtilities.longToIpAddress(maxIpAddressLong+1));
      // Loopback candidates always get the mask 255.0.0.0.
      address.setSubnetMask("255.0.0.0");
      address.setNetwork(network);
      address.setHostName(appHostName);
      address.setLabel(deviceName+ ":" + labelNum);

      //
      // View the results in the trace
      //
      netLogger.trace("The next available loopback address is "+ address.getIpAddress(),
          CLASS,
          "processFind");

      //
      // The next available loopback address has been created and defined
      //
      return( true );
    }

    //
    // Not a request to find an address on the local subnet, find the
    // next address available for this device/network. First, use the
    // current list of addresses to determine existing addresses
    //
    NetInterfaceData tempDataFind = null;
    // Picks the search base: the numerically highest static address on the network. DHCP entries
    // are used only when no static one exists, and then the last DHCP entry listed wins. Every
    // listed address on the network is also added to the exclusions.
    for ( NetInterfaceData temp : interfaceList )
    {
      //
      // Filter by network
      //
      if ( temp.getNetwork() != network )
      {
        //
        // Skip this address and go to the next one
        //
        continue;
      }

      //
      // Add any real address to the exclusion list
      //
      if ( temp.getIpAddress() != null )
      {
        excludedAddresses += temp.getIpAddress()+" ";
      }

      //
      // See if this is the first interface found
      //
      if ( tempDataFind == null )
      {
        tempDataFind = temp;
        continue;
      }

      //
      // Prefer any later entry over a DHCP assigned one
      //
      if ( tempDataFind.isDhcpAssigned() == true )
      {
        tempDataFind = temp;
        continue;
      }

      //
      // A static address has already been found. Don't replace it
      // with a DHCP address
      //
      if ( temp.isDhcpAssigned() == true )
      {
        continue;
      }

      //
      // Both are static addresses. Use the numerically higher one
      // as the starting point for the search
      //
      if ( NetAddressUtilities.ipAddressToLong(tempDataFind.getIpAddress()) <
           NetAddressUtilities.ipAddressToLong(temp.getIpAddress()) )
      {
        tempDataFind = temp;
      }
    }

    //
    // Perform different processing, depending if there are
    // addresses active or not
    //
    if ( tempDataFind == null )
    {
      //
      // No address is known for this network. See if a DHCP server
      // is available on the device
      //
      NetDhcpClientLogFile dhcpFile;
      dhcpFile = NetDhcpClientLogFile.findDhcpServer(deviceName);
      if ( dhcpFile == null )
      {
        netLogger.trace("There is no active DHCP server on "+ deviceName,
            CLASS,
            "processFind");
        // No address and no DHCP server returns true with address unassigned, so the caller sees
        // success without a candidate.
        return( true );
      }

      //
      // Use the DHCP server assigned IP address to query the next
      // available address
      //
      existingIpAddress = dhcpFile.getIpString();
      maskIpAddress = dhcpFile.getMaskIpString();
      // A lease without an address or mask also returns true without assigning address.
      if ( existingIpAddress != null &&
           maskIpAddress != null )
      {
        nextIpAddress = util.findFreeIpAddress( deviceName,
                                                existingIpAddress,
                                                maskIpAddress, excludedAddresses );

        //
        // Create an interface class with the next IP address available
        //
        address = new NetInterfaceData();
        address.setIpAddress(nextIpAddress);
        address.setSubnetMask(maskIpAddress);
        address.setNetwork(network);
        address.setHostName(appHostName);
        // This candidate gets the bare device name as its label, unlike the device:n labels given
        // in the other branches.
        address.setLabel(deviceName);

        //
        // View the next available IP in the trace
        //
        netLogger.trace("The next free IP address on "+ deviceName +
                   " is "+ nextIpAddress,
            CLASS,
            "processFind");
      }

      //
      // A safe state was reached
      //
      return( true );
    }
    else
    {
      //
      // Perform the search using this address
      //
      existingIpAddress = tempDataFind.getIpAddress();
      maskIpAddress = tempDataFind.getSubnetMask();
      // A DHCP base uses findFreeIpAddress and a static base uses findClosestFreeIpAddress; both
      // receive the exclusion list.
      if ( tempDataFind.isDhcpAssigned() == true )
      {
        //
        // The address found is a DHCP address
        //
        nextIpAddress = util.findFreeIpAddress(deviceName,
                                               existingIpAddress, maskIpAddress, excludedAddresses);
      }
      else
      {
        //
        // This is a static IP address. Look for the closest free address
        //
        nextIpAddress = util.findClosestFreeIpAddress(deviceName,
                                                      existingIpAddress, maskIpAddress, excludedAddresses);
      }

      //
      // Identify the next numerically available label from the
      // additional IP address count
      //
      interfaceConfigFile = NetInterfaceConfigFile.openRead( deviceName );
      if ( interfaceConfigFile == null )
      {
        String fileName = NetInterfaceConfigFile.configFile( deviceName );
        messageId = "BBP10006";
        messageArgs = new Object[1];
        messageArgs[0] = fileName;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processFind");
        return( false );
      }
      labelNum = interfaceConfigFile.getNumAdditionalAddresses() + 1;

      //
      // Create a local interface data class with this information
      //
      address = new NetInterfaceData();
      address.setIpAddress(nextIpAddress);
      address.setSubnetMask(maskIpAddress);
      address.setNetwork(network);
      address.setHostName(appHostName);
      address.setLabel(deviceName+ ":" + labelNum);

      //
      // View the results in the trace file
      //
      netLogger.trace("The next free IP address on "+ deviceName +
                 " is "+ nextIpAddress,
          CLASS,
          "processFind");
      return( true );
    }
  }

    /**
     * Retrieve the list of known interfaces for master/primary
     * and private/public interfaces as well as the loopback.
     *
     * @return
     *   true if successful else false
     */
    @Override
    public boolean processList()
    {
      //
      // Allocate common variables and required objects.
      //
      NetInterfaceConfigFile interfaceConfigFile;
      // Rebuilds interfaceList from the configuration files on each call. It lists the private and
      // public primaries with their labels 1..count, then loopback, marks live addresses active
      // and fills in host names. Missing private or public files are skipped, but a missing
      // loopback file fails the whole call.
      String fileName;
      NetInterfaceData tempDataList;
      NetPlatformServicesLinux platServ = new NetPlatformServicesLinux();
      String privateDeviceName = platServ.getPrivateInterfaceName();
      String publicDeviceName = platServ.getPublicInterfaceName();
      String localDeviceName = "lo";
      NetUtilitiesLinux util = new NetUtilitiesLinux();

      //
      // Reset the list at each call of this method to ensure
      // that future changes are included in the next processing call.
      //
      interfaceList.clear();

      //
      // Read the private device configuration file
      //
      if ( NetInterfaceConfigFile.exists(privateDeviceName) == true )
      {
        //
        // The master configuration file exists. Read it
        //
        interfaceConfigFile = NetInterfaceConfigFile.openRead( privateDeviceName );
        if ( interfaceConfigFile == null )
        {
          fileName = NetInterfaceConfigFile.configFile( privateDeviceName );
          messageId = "BBP10006";
          messageArgs = new Object[1];
          messageArgs[0] = fileName;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processList");
          return( false );
        }

        //
        // Add the information to the structure
        //
        tempDataList = new NetInterfaceData();
        tempDataList.setNetwork(Network.PRIVATE);
        tempDataList.setPrimaryAddress(true);
        tempDataList.setLabel(privateDeviceName);
        tempDataList.setDeviceName(privateDeviceName);

        //
        // See how the interface is defined so that the address can be
        // added. If the interface is using static IP addresses, identify
        // them
        //
        if ( interfaceConfigFile.getAddressType().equals("static") )
        {
          //
          // Static IP addresses are being used. Set them in the data class
          //
          tempDataList.setIpAddress( interfaceConfigFile.getIpString() );
          tempDataList.setSubnetMask( interfaceConfigFile.getMaskIpString() );
        }

        else
        {
          //
          // The private ethernet device may be using AutoIP or DHCP.
          // Evaluate the device for the AutoIP condition as well as the
          // DHCP condition
          //
          if ( interfaceConfigFile.getAddressType().equals("dhcp+autoip") )
          {
            //
            // Determine the AutoIP status of the interface
            //
            NetAutoIpLogFile autoipFile = NetAutoIpLogFile.openRead(privateDeviceName);
            // For dhcp+autoip, a defended AutoIP address is preferred over the DHCP lease, but
            // only when the status is DEFENDING and the address is local. It is flagged
            // DHCP-assigned, like a lease.
            if ( autoipFile != null )
            {
              //
              // The AutoIP file is available. Use it to determine
              // the existing state of the interface.
              //
              if ( autoipFile.getStatus().equals("DEFENDING") )
              {
                //
                // The AutoIP IP address is the currently defended IP address
                // Ensure it is a local address
                //
                if ( NetAddressUtilities.isIpAddressLocal(autoipFile.getIpString()) )
                {
                  tempDataList.setIpAddress(autoipFile.getIpString());
                  tempDataList.setSubnetMask(autoipFile.getMaskIpString());
                  tempDataList.setDhcpAssigned(true);
                }
              }
            }
          }

          //
          // An AutoIP defended address was not found.
          //
          if ( (interfaceConfigFile.getAddressType().contains("dhcp")) &&
               (tempDataList.getIpAddress() == null) )
          {
            //
            // DHCP addresses are being used. Retrieve the address that the DHCP
            // server assigned to this device from the DHCP client's log file
            //
            NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openRead(privateDeviceName);
            // Reached for any type containing dhcp when no AutoIP address was taken. A missing
            // client log leaves the primary without an address.
            if ( dhcpFile != null )
            {
              //
              // The DHCP file is available. Use it to determine
              // private IP address assigned by the DHCP server.
              //
              tempDataList.setIpAddress(dhcpFile.getIpString());
              tempDataList.setSubnetMask(dhcpFile.getMaskIpString());
              tempDataList.setDhcpAssigned(true);
            }
          }
        }

        //
        // Add the device to the list if it has an address
        //
        if ( tempDataList.getIpAddress() != null )
        {
          // A primary without an address is left out, but its additional addresses below are still
          // listed.
          interfaceList.add(tempDataList);
        }

        //
        // Retrieve the additional addresses and add them to their
        // location in the list
        //
        int numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
        for ( int i=0; i<numAdditionalAddresses; i++ )
        {
          //
          // Add this information to the structure
          //
          tempDataList = new NetInterfaceData();
          tempDataList.setNetwork(Network.PRIVATE);
          // Labels are 1-based to match the file index. For example, with 2 additional addresses
          // the entries are dev:1 and dev:2.
          tempDataList.setLabel(privateDeviceName+ ":"+ (i+1));
          tempDataList.setDeviceName(privateDeviceName);
          tempDataList.setIpAddress( interfaceConfigFile.getAdditionalIpString(i+1) );
          tempDataList.setSubnetMask( interfaceConfigFile.getAdditionalMaskIpString(i+1) );
          interfaceList.add(tempDataList);
        }
      }

      //
      // Read the public device configuration file
      //
      if ( NetInterfaceConfigFile.exists(publicDeviceName) == true )
      {
        //
        // The master configuration file exists. Read it
        //
        interfaceConfigFile = NetInterfaceConfigFile.openRead( publicDeviceName );
        if ( interfaceConfigFile == null )
        {
          fileName = NetInterfaceConfigFile.configFile( publicDeviceName );
          messageId = "BBP10006";
          messageArgs = new Object[1];
          messageArgs[0] = fileName;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processList");
          return( false );
        }

        //
        // See if the Public NIC has an address configured
        //
        if ( interfaceConfigFile.getAddressType().equals("none") == false )
        {
          //
          // The Public NIC is configured. Add the information to the structure
          //
          tempDataList = new NetInterfaceData();
          // Unlike the private device, a public file with type none contributes nothing, its
          // additional addresses included.
          tempDataList.setNetwork(Network.PUBLIC);
          tempDataList.setLabel(publicDeviceName);
          tempDataList.setDeviceName(publicDeviceName);
          tempDataList.setPrimaryAddress(true);

          //
          // See how the public interface is defined so that the address
          // can be added
          //
          if ( interfaceConfigFile.getAddressType().equals("static") )
          {
            //
            // Retrieve the IP address from the interface configuration file
            //
            tempDataList.setIpAddress( interfaceConfigFile.getIpString() );
            tempDataList.setSubnetMask( interfaceConfigFile.getMaskIpString() );
          }
          else if ( interfaceConfigFile.getAddressType().equals("dhcp") )
          {
            //
            // Determine the IP address from the DHCP client log file
            //
            NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openReadNoValidate(publicDeviceName);
            // The public lease is read without validation, and only for type dhcp exactly;
            // dhcp+autoip is not handled on this device.
            if ( dhcpFile != null )
            {
              //
              // The DHCP log file is available. Use it to determine
              // the public IP address assigned by the DHCP server.
              //
              tempDataList.setIpAddress(dhcpFile.getIpString());
              tempDataList.setSubnetMask(dhcpFile.getMaskIpString());
              tempDataList.setDhcpAssigned(true);
            }
          }

          //
          // Add the device to the list if it has an address
          //
          if ( tempDataList.getIpAddress() != null )
          {
            interfaceList.add(tempDataList);
          }

          //
          // Retrieve the additional addresses and add them to their
          // location in the list
          //
          int numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
          for ( int i=0; i<numAdditionalAddresses; i++ )
          {
            //
            // Add this information to the structure
            //
            tempDataList = new NetInterfaceData();
            tempDataList.setNetwork(Network.PUBLIC);
            tempDataList.setLabel(publicDeviceName+ ":"+ (i+1));
            tempDataList.setDeviceName(publicDeviceName);
            tempDataList.setIpAddress( interfaceConfigFile.getAdditionalIpString(i+1) );
            tempDataList.setSubnetMask( interfaceConfigFile.getAdditionalMaskIpString(i+1) );
            interfaceList.add(tempDataList);
          }
        }
      }

      //
      // Read the loopback device configuration file
      //
      interfaceConfigFile = NetInterfaceConfigFile.openRead( localDeviceName );
      // The loopback file is required, and its primary is listed even with a null address.
      if ( interfaceConfigFile == null )
      {
        fileName = NetInterfaceConfigFile.configFile( localDeviceName );
        messageId = "BBP10006";
        messageArgs = new Object[1];
        messageArgs[0] = fileName;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processList");
        return( false );
      }

      //
      // Add the loopback primary address to the structure
      //
      tempDataList = new NetInterfaceData();
      tempDataList.setNetwork(Network.LOCAL);
      tempDataList.setLabel(localDeviceName);
      tempDataList.setDeviceName(localDeviceName);
      tempDataList.setPrimaryAddress(true);

      //
      // Configure the local interface primary IP address and mask
      //
      tempDataList.setIpAddress( interfaceConfigFile.getIpString() );
      tempDataList.setSubnetMask( interfaceConfigFile.getMaskIpString() );
      interfaceList.add(tempDataList);

      //
      // Retrieve any additional addresses and add them to their
      // location in the list
      //
      int numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
      for ( int i=0; i<numAdditionalAddresses; i++ )
      {
        //
        // Add this information to the structure
        //
        tempDataList = new NetInterfaceData();
        tempDataList.setNetwork(Network.LOCAL);
        tempDataList.setLabel(localDeviceName+ ":"+ (i+1));
        tempDataList.setDeviceName(localDeviceName);
        tempDataList.setIpAddress( interfaceConfigFile.getAdditionalIpString(i+1) );
        tempDataList.setSubnetMask( interfaceConfigFile.getAdditionalMaskIpString(i+1) );
        interfaceList.add(tempDataList);
      }

      //
      // See which interfaces have actually been started on this
      // operating system. Retrieve a list of active interfaces
      //
      Enumeration<NetworkInterface> nicList;
      nicList = null;
      try
      {
        nicList = NetworkInterface.getNetworkInterfaces();
      }
      catch (SocketException se)
      {
        // The failure is logged, and the list is still returned with no entry marked active.
        netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "processList", se);
      }
      if ( nicList != null )
      {
        //
        // The NIC information was successfully returned. Scan
        // each of the fields looking for an IP address match
        //
        while ( nicList.hasMoreElements() )
        {
          NetworkInterface nic = nicList.nextElement();
          Enumeration<InetAddress> nicAddressList = nic.getInetAddresses();
          if ( nicAddressList != null )
          {
            while ( nicAddressList.hasMoreElements() )
            {
              InetAddress nicAddress = nicAddressList.nextElement();
              String nicAddressStr = nicAddress.getHostAddress();

              //
              // View this address in the list to see if it matches
              //
              for ( NetInterfaceData temp : interfaceList )
              {
                if ( temp.getIpAddress() != null )
                {
                  // Matching uses the exact getHostAddress text. The break marks only the first
                  // listed entry with that address.
                  if ( temp.getIpAddress().equals(nicAddressStr) == true )
                  {
                    //
                    // We found the NIC. It is up and running
                    //
                    temp.setActive(true);
                    break;
                  }
                }
              }
            }
          }
        }
      }

      //
      // Associate a host name to each of the interfaces by reverse IP lookup
      //
      for ( NetInterfaceData temp : interfaceList )
      {
        //
        // See if the address is the Master/Primary interface
        //
        if ( (temp.isPrimaryAddress() == true) &&
             (temp.getNetwork() == Network.PRIVATE) )
        {
          //
          // The primary private address uses the host domain name
          //
          String hostDomainName = NetHostnameFile.getHostDomainName();
          // The private primary always takes the host domain name, without a lookup.
          temp.setHostName(hostDomainName);
        }
        else
        {
          String ipAddress = temp.getIpAddress();
          if ( ipAddress != null )
          {
            try
            {
              String hostName = util.getHostName(ipAddress);
              temp.setHostName(hostName);
            }
            catch (UnknownHostException uhe)
            {
              //
              // No Naming Service entry exists
              //
            }
          }
          // DHCP entries without a naming-service name get hostname-dhcp.domain. For example, host
          // node1 and domain lan give node1-dhcp.lan. Static entries without a name keep a null
          // host name.
          if ( (temp.getHostName() == null) && (temp.isDhcpAssigned() == true) )
          {
            //
            // The interface is not in the Naming Service.
            // Generate a hostname based upon the appliance's hostname and
            // DHCP
            //
            String hostName = NetExternals.getHostname();
            hostName += "-dhcp."+ NetHostnameFile.getHostDomainName();
            temp.setHostName(hostName);
          }
        }
      }

      //
      // The entire list of requested interface information has been
      // identified
      //
      return( true );
    }

    /**
     * Implements the remove function to delete the API selected
     * network address
     *
     * @param dataRemove
     *   The NIC data that is being removed from the interface
     * @param user
     *   The user performing the operation
     * @return
     *   true if successful else false
     */
    @Override
    public boolean processRemove(
        NetInterfaceData dataRemove,
        BbpUser user )
    {
      //
      // Verify the passed in IP address
      //
      String errMsg = dataRemove.validate();
      // The checks run in this order: validation, match in a fresh interfaceList, primary
      // protection, then static route dependencies. The configuration file then decides among four
      // cases: the only address, a DHCP primary with aliases, a static primary with aliases, or an
      // alias.
      if ( errMsg != null )
      {
        messageId = "BBP10600";
        messageCause = errMsg;
        netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRemove");
        netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRemove");
        return( false );
      }

      //
      // Get the combination of IP Address/Netmask to remove
      //
      String ipRemove = dataRemove.getIpAddress();
      String maskRemove = dataRemove.getSubnetMask();
      Network networkRemove = dataRemove.getNetwork();

      //
      // Allocate common variables
      //
      NetInterfaceConfigFile interfaceConfigFile;
      String deviceName;
      String additionalIpString;
      String additionalMaskString;
      int numAdditionalAddresses;
      NetPlatformServicesLinux platServ = new NetPlatformServicesLinux();
      NetUtilitiesLinux util = new NetUtilitiesLinux();
      NetFirewallServices firewallServices = NetFirewallServices.getPlatform();

      //
      // Determine which device to use
      //
      if ( networkRemove == Network.PUBLIC )
      {
        deviceName =  platServ.getPublicInterfaceName();
      }
      else if ( networkRemove == Network.PRIVATE )
      {
        deviceName = platServ.getPrivateInterfaceName();
      }
      else
      {
        deviceName = "lo";
      }

      //
      // Obtain the latest list of interfaces
      //
      if ( processList() == false )
      {
        return( false );
      }

      //
      // See if the device is active and whether the requested address
      // is known
      //
      boolean deviceIsActive = util.isDeviceUp(deviceName);
      boolean foundMatch = false;
      for ( NetInterfaceData temp : interfaceList )
      {
        //
        // Depending upon the configuration (DHCP or static), determine
        // if the entry matches the request
        //
        if ( dataRemove.isDhcpAssigned() == true )
        {
          // A DHCP request matches the first DHCP entry on the same network whatever IP was given,
          // and ipRemove is replaced with the leased address.
          if ( temp.isDhcpAssigned() == true )
          {
            if ( networkRemove == temp.getNetwork() )
            {
              //
              // A DHCP assigned address is active for the requested device and
              // network type
              //
              foundMatch = true;
              ipRemove = temp.getIpAddress();
              dataRemove.setPrimaryAddress( temp.isPrimaryAddress() );
              dataRemove.setHostName( temp.getHostName() );
              break;
            }
          }
        }
        else
        {
          //
          // Request is for a static IP address removal
          //
          if ((ipRemove.equals(temp.getIpAddress()) == true)  &&
              (maskRemove.equals(temp.getSubnetMask()) == true) &&
              (networkRemove == temp.getNetwork()) )
          {
            //
            // The static IP address is defined on the requested device. Have the
            // configuration options fit the requested option
            //
            foundMatch = true;
            // A static match needs IP, mask and network all equal. The listed entry's primary
            // flag, host name and active state replace the caller's values.
            dataRemove.setPrimaryAddress( temp.isPrimaryAddress() );
            dataRemove.setHostName( temp.getHostName() );
            dataRemove.setActive( temp.isActive() );
            break;
          }
        }
      }

      //
      // The requested address is not known for the device
      //
      if ( foundMatch == false )
      {
        if ( dataRemove.isDhcpAssigned() == true )
        {
          messageId = "BBP10360";
        }
        else
        {
          messageId = "BBP10630";
          messageArgs = new Object[1];
          messageArgs[0] = ipRemove;
        }
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
        return( false );
      }

      //
      // The primary address of the private and loopback interfaces may
      // not be removed
      //
      if ( dataRemove.isPrimaryAddress() == true )
      {
        // Public primary addresses may be removed; private and loopback primaries may not.
        if ( (networkRemove == Network.LOCAL) ||
             (networkRemove == Network.PRIVATE) )
        {
          messageId = "BBP10631";
          messageArgs = new Object[1];
          messageArgs[0] = ipRemove;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
          return( false );
        }
      }

      //
      // Verify that the address is not required by a static route
      //
      NetRouteLinux routes = new NetRouteLinux();
      if ( routes.processList() == false )
      {
        messageId = routes.getMessageId();
        messageCause = routes.getMessageCause();
        messageArgs = routes.getMessageArgs();
        return( false );
      }
      Set<NetRouteData> dataList = routes.getRouteList();
      for ( NetRouteData temp : dataList )
      {
        //
        // Filter for static routes
        //
        if ( temp.isDynamic() == true )
        {
          //
          // Don't consider dynamic routes
          //
          continue;
        }

        //
        // This is a static route. See if it uses the address being removed
        // as a gateway
        //
        String gateway = temp.getGateway();
        if ( gateway != null )
        {
          if ( gateway.equals(ipRemove) == true )
          {
            messageId = "BBP10633";
            messageArgs = new Object[1];
            messageArgs[0] = ipRemove;
            netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
            return( false );
          }
        }
        // Uses the same rule as testForStrandedRoutes: a static route whose gateway lies in the
        // removed address's subnet needs another static address on the same network that covers
        // it.
        if ( NetAddressUtilities.isIpAddressInSameSubnet(gateway,
                                                         ipRemove,
                                                         maskRemove) == true )
        {
          //
          // Need to ensure that another IP address is able to handle
          // the same subnet as this address. Search for another address
          // that can be a gateway for the system
          //
          boolean sameSubnetAddressFound = false;
          for ( NetInterfaceData temp2 : interfaceList )
          {
            //
            // Test for addresses within the same network
            //
            if ( temp2.getNetwork() == networkRemove )
            {
              //
              // Skip over DHCP assigned devices. Don't include the old
              // IP address in the search and ensure that the gateway
              // is in the same subnet as another interface IP address
              //
              if ( (temp2.isDhcpAssigned() == false) &&
                   (temp2.getIpAddress().equals(ipRemove) == false) &&
                   (NetAddressUtilities.isIpAddressInSameSubnet(gateway,
                                                                temp2.getIpAddress(),
                                                                temp2.getSubnetMask()) == true) )
              {
                sameSubnetAddressFound = true;
              }
            }
          }

          //
          // See if a gateway can still route this static interface
          // when the requested interface is removed
          //
          if ( sameSubnetAddressFound == false )
          {
            messageId = "BBP10633";
            messageArgs = new Object[1];
            messageArgs[0] = ipRemove;
            netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
            return( false );
          }
        }
      }

      //
      // Read the current interface information from the configuration file
      //
      interfaceConfigFile = NetInterfaceConfigFile.openRead( deviceName );
      if ( interfaceConfigFile == null )
      {
        String fileName = NetInterfaceConfigFile.configFile( deviceName );
        messageId = "BBP10006";
        messageArgs = new Object[1];
        messageArgs[0] = fileName;
        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
        return( false );
      }

      //
      // How many additional addresses are available?
      //
      numAdditionalAddresses = interfaceConfigFile.getNumAdditionalAddresses();
      // A count of 0 means the removed address is the device's only address, and the device is
      // left with type none.
      if ( numAdditionalAddresses == 0 )
      {
        //
        // The only address defined in the configuration file is
        // being removed. Notify extensions of a static address removal
        //
        if ( dataRemove.isDhcpAssigned() == false )
        {
          // Extensions are told before the address goes away, and only for static addresses.
          notifyIPRemoveExtensionPoint( dataRemove, user );
        }

        //
        // Stop the device if it is up
        //
        if ( deviceIsActive == true )
        {
          util.stopInterface(deviceName);
        }

        //
        // Configure the interface with no address
        //
        interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
        interfaceConfigFile.setAddressType("none");
        interfaceConfigFile.setIpAddrMask("","");
        // After this save the device is started whether or not it was up before.
        if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
        {
          util.startInterface(deviceName);
          return( false );
        }

        //
        // The NIC has been updated. Inform the OS
        //
        util.startInterface(deviceName);

        //
        // For a static public address, remove the default route defined
        // in the routes file
        //
        if ( (networkRemove == Network.PUBLIC) && (dataRemove.isDhcpAssigned() == false) )
        {
          NetRoutesFile routesFile = NetRoutesFile.openRead();
          if ( routesFile != null )
          {
            //
            // Remove the default route. It no longer has the NIC to
            // service it
            //
            NetRouteLinux routeRemove = new NetRouteLinux();
            NetRouteData routeRemoveData = new NetRouteData();
            // The default route through the routes-file gateway is removed, since no public
            // address remains to reach it. Its result does not affect this method's return.
            routeRemoveData.setDefaultRoute(routesFile.getGatewayIpString(), Network.PUBLIC);
            routeRemove.processRemove(routeRemoveData, user);
          }
        }

        //
        // Remove the name of a static address from the Naming Service
        //
        if ( dataRemove.isDhcpAssigned() == false )
        {
          if ( dataRemove.getHostName() != null )
          {
            platServ.removeInterfaceNameFromDNS( dataRemove.getHostName(), ipRemove, maskRemove );
          }
        }

        //
        // Remove the rule in the firewall config file
        //
        if ( dataRemove.isDhcpAssigned() == false )
        {
          firewallServices.removeStaticInterface(dataRemove);
        }

        //
        // Let the administrator know of the removal
        //
        netLogger.trace("The primary interface on "+ deviceName +
                          " has been removed",
            CLASS,
            "processRemove");

        return( true );
      }

      //
      // Obtain the last address in the additional IP address list
      //
      additionalIpString = interfaceConfigFile.getAdditionalIpString(numAdditionalAddresses);
      // The last additional entry is the one promoted when a primary is removed, so labels
      // 1..count-1 stay unchanged.
      additionalMaskString = interfaceConfigFile.getAdditionalMaskIpString(numAdditionalAddresses);

      //
      // Now see how the address change will alter the functionality of the
      // interface.
      //
      if ( dataRemove.isDhcpAssigned() == true )
      {
        //
        // The interface is being changed from DHCP to static.
        // Stop the device if it is up
        //
        if ( deviceIsActive == true )
        {
          util.stopInterface(deviceName);
        }

        //
        // Make the last additional address the static primary address
        //
        interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
        // Removing the DHCP primary makes the interface static, with the last alias as its
        // primary.
        interfaceConfigFile.setAddressType("static");
        interfaceConfigFile.setIpAddrMask(additionalIpString,additionalMaskString);
        interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses);
        if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
        {
          if ( deviceIsActive == true )
          {
            util.startInterface(deviceName);
          }
          return( false );
        }

        //
        // Now that the interface has been changed, update the system
        //
        String returnCode = null;
        // The device is restarted only if it was up. A device that was down stays down, and the
        // change counts as success.
        if ( deviceIsActive == true )
        {
          returnCode = util.startInterface(deviceName);
        }
        if ( returnCode != null )
        {
          //
          // Ensure that the interface is no longer active
          //
          util.stopInterface(deviceName);

          //
          // A configuration issue has occurred. Revert the configuration
          // file back to the original configuration
          //
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          interfaceConfigFile.setAddressType("dhcp");
          interfaceConfigFile.setIpAddrMask("","");
          // The rollback puts the promoted address back at its original index and restores dhcp
          // with an empty primary.
          interfaceConfigFile.addAdditionalIpAddrMask(additionalIpString, additionalMaskString, numAdditionalAddresses);
          interfaceConfigFile.saveFile();

          //
          // Inform the operating system of the configuration changes
          //
          util.startInterface(deviceName);

          //
          // The removal of the address failed
          //
          messageId = "BBP10632";
          messageArgs = new Object[1];
          messageArgs[0] = ipRemove;
          messageCause = returnCode;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
          netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRemove");
          return( false );
        }

        //
        // The interface has been switched to a static configuration from
        // a DHCP configuration
        //
        netLogger.trace("The DHCP interface on "+ deviceName +" has been disabled",
            CLASS,
            "processRemove");
        return( true );
      }

      //
      // A static address is defined as the primary address
      //
      if ( dataRemove.isPrimaryAddress() == true )
      {
        //
        // Allow other applications to access the IP address being
        // removed prior to actual removal
        //
        notifyIPRemoveExtensionPoint( dataRemove, user );

        //
        // Stop the device if it is up
        //
        if ( deviceIsActive == true )
        {
          util.stopInterface(deviceName);
        }

        //
        // Tell the configuration file that the primary address is now
        // the last additional address that had been defined
        //
        interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
        // The address type stays as it is; only the primary address and mask change.
        interfaceConfigFile.setIpAddrMask(additionalIpString,additionalMaskString);
        interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses);
        if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
        {
          if ( deviceIsActive == true )
          {
            util.startInterface(deviceName);
          }
          return( false );
        }

        //
        // Now that the interface has been changed, update the system
        //
        String returnCode = null;
        if ( deviceIsActive == true )
        {
          returnCode = util.startInterface(deviceName);
        }
        if ( returnCode != null )
        {
          //
          // Ensure that the interface is no longer active
          //
          util.stopInterface(deviceName);

          //
          // A configuration issue has occurred. Revert the configuration
          // file back to the original configuration
          //
          interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
          // The rollback restores the removed address as primary and re-adds the promoted one at
          // its original index.
          interfaceConfigFile.setIpAddrMask(ipRemove,maskRemove);
          interfaceConfigFile.addAdditionalIpAddrMask(additionalIpString, additionalMaskString, numAdditionalAddresses);
          interfaceConfigFile.saveFile();

          //
          // Inform the operating system of the configuration changes
          //
          util.startInterface(deviceName);

          //
          // The removal of the address failed
          //
          messageId = "BBP10632";
          messageArgs = new Object[1];
          messageArgs[0] = ipRemove;
          messageCause = returnCode;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
          netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRemove");
          return( false );
        }

        //
        // The entry has been removed. Remove the name from the Naming Service
        //
        if ( dataRemove.getHostName() != null )
        {
          platServ.removeInterfaceNameFromDNS( dataRemove.getHostName(), ipRemove, maskRemove );
        }

        //
        // Remove the firewall rule
        //
        firewallServices.removeStaticInterface(dataRemove);

        //
        // Let the administrator know of the removal
        //
        netLogger.trace("The static IP address "+ ipRemove +" has been deleted",
            CLASS,
            "processRemove");
        return( true );
      }

      //
      // An additional address is being removed. Find its label number
      //
      int labelNum = 1;
      if ( numAdditionalAddresses > 1 )
      {
        // The search compares labels only up to count-1. If none of them matches, the loop stops
        // at the count, and the last label is taken as the match without comparing it. The earlier
        // match and the primary check mean the address is one of the additional entries. For
        // example, count 3 with the address at label 2 gives labelNum 2; a single additional
        // address leaves labelNum at 1.
        while ( labelNum < numAdditionalAddresses &&
                ipRemove.equals(interfaceConfigFile.getAdditionalIpString(labelNum)) == false )
        {
          labelNum++;
        }
      }

      //
      // Now remove the label from the kernel
      //
      if ( dataRemove.isActive() == true )
      {
        // Only an active alias is removed from the kernel. A failure returns before the file or
        // extensions are touched. Extensions are notified after the removal here, unlike the
        // primary cases.
        String returnCode;
        returnCode = util.dynamicRemoveIpAddress(deviceName,ipRemove,maskRemove,labelNum);
        if ( returnCode != null )
        {
          //
          // The removal of the address failed
          //
          messageId = "BBP10632";
          messageArgs = new Object[1];
          messageArgs[0] = ipRemove;
          messageCause = returnCode;
          netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
          netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRemove");
          return( false );
        }
      }

      //
      // Allow other applications to access the IP address being
      // removed once the address has been removed from the system
      //
      notifyIPRemoveExtensionPoint( dataRemove, user );

      //
      // Perform the following steps for this mutual exclusion
      //
      // 1) Remove the config file entry for this label
      // 2) Save the last entry as the entry for this label
      // 3) Remove the last entry
      //
      interfaceConfigFile = NetInterfaceConfigFile.openWrite( deviceName );
      // Labels must stay contiguous from 1 to the count, because processList reads entries
      // 1..count and new addresses take count+1. The vacated label is filled with the last entry,
      // then the last entry is deleted. For example, with 3 additional addresses and label 1
      // removed, entry 3 moves to label 1 and label 3 is deleted, leaving labels 1 and 2. When the
      // last label itself is removed, only the deletion runs.
      if ( labelNum < numAdditionalAddresses )
      {
        interfaceConfigFile.delAdditionalIpAddrMask(labelNum);
        interfaceConfigFile.addAdditionalIpAddrMask( additionalIpString, additionalMaskString, labelNum );
      }
      interfaceConfigFile.delAdditionalIpAddrMask(numAdditionalAddresses);
      if ( saveConfigFile( interfaceConfigFile, deviceName ) == false )
      {
        return( false );
      }

      //
      // If the label was removed and this was not the last label, remove
      // the last label from the kernel and add it back in under the
      // removed label
      //
      if ( labelNum < numAdditionalAddresses )
      {
        // The kernel alias must follow the renumbering in the file. The last address is taken off
        // its old label and brought back under the vacated one. Neither return code affects the
        // result.
        util.dynamicRemoveIpAddress(deviceName,additionalIpString,additionalMaskString,numAdditionalAddresses);
        util.dynamicAddIpAddress(deviceName,additionalIpString,additionalMaskString,labelNum);
      }

      //
      // The static IP address has been removed from the interface. Remove
      // the hostname in the naming service
      //
      if ( dataRemove.getHostName() != null )
      {
        platServ.removeInterfaceNameFromDNS( dataRemove.getHostName(), ipRemove, maskRemove );
      }

      //
      // Remove the firewall rule
      //
      firewallServices.removeStaticInterface(dataRemove);

      //
      // Let the administrator know of the removal
      //
      netLogger.trace("The static IP address "+ ipRemove +" has been deleted",
          CLASS,
          "processRemove");

      //
      // Success. The requested interface is removed
      //
      return( true );
    }

    /**
     * Saves the interface file of deviceName. When it cannot be written, BBP10170 with the file's
     * name becomes the message and false is returned.
     */
    private boolean saveConfigFile( NetInterfaceConfigFile interfaceConfigFile, String deviceName )
    {
      if ( interfaceConfigFile.saveFile() == false )
      {
        messageId = "BBP10170";
        messageArgs = new Object[1];
        messageArgs[0] = NetInterfaceConfigFile.configFile( deviceName );
        return( false );
      }
      return( true );
    }
}
