/*
 * Reads, checks, applies and resets the IBM i network settings held in the fields inherited from
 * NetConfig. It does this through platform helpers for interfaces, routes, the resolver, the host
 * table, the DNS configuration file and the firewall. processGetConfig fills the fields from the
 * live system, and the discover and rediscover methods probe one network at a time. The
 * processTest methods try addresses and gateways with changes that are rolled back, while
 * deployNetworkConfiguration and processDeployPublic write the final setup. Steps that change the
 * system run inside NetUndo checkpoints and report failure by throwing ConfigException, which the
 * deploy and test methods catch and turn into a false result. Error details travel back through
 * the shared messageId, messageArgs and messageCause fields.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetConfig;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetRegistrationServer;
import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The NetConfigIbmi class is the IBM i extension class
 * for the Configuration of the Network.
 * <br/>
 * This class contains variables and methods
 * that are only used on the IBM i platform.
 */
public class NetConfigIbmi extends NetConfig
{
   /** Serialization version */
   private static final long serialVersionUID = 1L;
   
   /** CLASS is used in the logger to identify the class name */
   private static final String CLASS = NetConfigIbmi.class.getName();

   /** This logger is used for net configuration */
   private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

   
   /** Set while processGetConfig runs on behalf of a public rediscovery */
   private boolean rediscover = false;
   
   
   /**
    * Creates a new instance of NetConfigIbmi.
    */
   public NetConfigIbmi()
   {
      super();

      // Device names start from what the platform helper has recorded, which the deploy methods
      // set. processGetConfig, the discover methods or the test methods may replace them before a
      // deployment.
      NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();

      privateDeviceName = platform.getPrivateInterfaceName();
      publicDeviceName = platform.getPublicInterfaceName();
   }


   /**
    * Sets all the properties of the network configuration.
    * The network configuration will be deployed using the properties of this object.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean deployNetworkConfiguration()
   {
      try
      {
         // All changes still registered with NetUndo are undone before the new checkpoint opens,
         // so the deployment starts from the state before those changes. A failing undo is only
         // logged as a warning and the deployment goes on.
         try { netLogger.trace("Undo all previous changes",CLASS,"deployNetworkConfiguration"); NetUndo.undoAll(); } catch (BBPException bbpe) { netLogger.warning(new BBPMessage("BBP10002",null),CLASS,"deployNetworkConfiguration",bbpe); }
         // Changes from here on belong to this checkpoint. The catch block rolls it back and the
         // finally block closes it on every path.
         NetUndo.startCheckPoint("deployNetworkConfiguration");
         clearNextSteps();

         // A null address type means the public network is not configured, so the device name is
         // cleared. Every later public step tests publicDeviceName for null, so this one
         // assignment switches them all off.
         if (publicAddrType == null) publicDeviceName = null;
         // The private interface is always deployed with a static address, even when discovery
         // found it on DHCP.
         privateAddrType = "static";

         netLogger.trace("Parameters: "+super.toString(),CLASS,"deployNetworkConfiguration");


         // determineDnsList is inherited. Its comma separated result feeds both the DNS server
         // list and the resolver below.
         String dnsList = determineDnsList();

         
         //  Update private interface configuration
         netLogger.trace("Updating the private interface configuration",CLASS,"deployNetworkConfiguration");

         NetInterfaces netInterfaces = new NetInterfaces();

         // The private interface is described as the primary static address of the private
         // network. createInterfaceIfRequired then decides whether to add, replace or change it,
         // or to leave an identical entry alone.
         NetInterfaceData privateInterface = new NetInterfaceData();

         privateInterface.setDeviceName(privateDeviceName);
         privateInterface.setDhcpAssigned(false);
         privateInterface.setIpAddress(privateIpAddr);
         privateInterface.setNetwork(NetConstants.Network.PRIVATE);
         privateInterface.setPrimaryAddress(true);
         privateInterface.setSubnetMask(privateMask);

         createInterfaceIfRequired(netInterfaces,privateInterface);
         

         //  Update public interface configuration
         netLogger.trace("Updating the public interface configuration",CLASS,"deployNetworkConfiguration");
         // The public interface is configured only when the cable is detected, an address type was
         // chosen and a device name is known. For DHCP the address is the special value *IP4DHCP
         // rather than a real address.
         if (publicPluggedIn && publicAddrType != null && publicDeviceName != null) 
         {
            NetInterfaceData interfaceObject = new NetInterfaceData();

            interfaceObject.setDeviceName(publicDeviceName);
            interfaceObject.setDhcpAssigned(publicAddrType.equals("dhcp"));
            interfaceObject.setIpAddress(publicAddrType.equals("dhcp") ? "*IP4DHCP" : publicIpAddr);
            interfaceObject.setNetwork(NetConstants.Network.PUBLIC);
            interfaceObject.setPrimaryAddress(true);
            interfaceObject.setSubnetMask(publicMask);

            createInterfaceIfRequired(netInterfaces,interfaceObject);
         }

         
         //  Store device names and IP addresses in NetPlatformServicesIbmi.
         netLogger.trace("privateDeviceName = "+privateDeviceName+
                         " publicDeviceName = "+publicDeviceName,CLASS,"deployNetworkConfiguration");
         // The chosen names and addresses are recorded with the platform helper. The constructor
         // reads the names back, and processDeployPublic uses the recorded public name to refuse a
         // second public deployment.
         NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
         platform.setPrivateInterfaceName(privateDeviceName);
         platform.setPrivateIpAddress(privateIpAddr);

         if (publicDeviceName != null) 
         {
            platform.setPublicInterfaceName(publicDeviceName);
            // publicAddrType cannot be null here, because publicDeviceName was cleared at the
            // start whenever the type was null.
            platform.setPublicIpAddress(publicAddrType.equals("dhcp") ? "*IP4DHCP" : publicIpAddr);
         }


         //  Update local host table
         String hostNamePlusDomain = hostName+"."+domainName;
         netLogger.trace("Updating the local host table",CLASS,"deployNetworkConfiguration");
         NetHostTable hostTable = new NetHostTable();
         try 
         {
            // The fully qualified host name is entered for the private address and mask. A false
            // result from addHost becomes a ConfigException carrying the host table's message id,
            // arguments and cause.
            NetDNSHost host = new NetDNSHost(hostNamePlusDomain,privateIpAddr,privateMask);
            
            if (!hostTable.addHost(host,true)) throw new ConfigException(hostTable.getMessageId(),hostTable.getMessageArgs(),hostTable.getMessageCause());
            
         } catch (UnknownHostException uhe) 
         {
            // Failing to build the host entry is reported with the host table file name as message
            // argument. The bare ConfigException then relies on messageId and messageArgs already
            // set on the fields.
            String fn = "/QIBM/UserData/OS400/TCPIP/QTOCHOSTS";
            messageId = "BBP10170";
            messageArgs = new Object[] {fn};
            netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"deployNetworkConfiguration",uhe);
            throw new ConfigException();
         }


         //  Set default route
         netLogger.trace("Setting the default route",CLASS,"deployNetworkConfiguration");
         NetRoutes netRoutes = new NetRoutes();

         String defaultRoute = null;
         NetConstants.Network defaultRouteNetwork = NetConstants.Network.PRIVATE;

         // With public networking in use, the default route leaves the private network: any
         // default route on the private subnet is removed, and a new one is set only for a static
         // public setup, through publicGateway. For public DHCP defaultRoute stays null and no
         // route is added. Without public networking the private gateway becomes the default
         // route.
         if (publicDeviceName != null && publicAddrType != null)
         {
            //  Remove the default route assigned to the private interface
            netLogger.trace("Remove the default route from private network if it exists",CLASS,"deployNetworkConfiguration");
            NetRouteData privateRoute = netRoutes.getDefaultStaticRoute(privateIpAddr,privateMask);
            if (privateRoute != null)
            {
               if (!netRoutes.remove(privateRoute)) throw new ConfigException(netRoutes.getMessageId(),netRoutes.getMessageArgs(),netRoutes.getMessageCause());
            }
            
            if ("static".equals(publicAddrType))
            {
               defaultRouteNetwork = NetConstants.Network.PUBLIC;
               defaultRoute = publicGateway;
            }
         }
         else
         {
            defaultRoute = privateGateway;
         }

         if (defaultRoute != null && netRoutes.getStaticRoute("default",defaultRoute) == null)
         {
            NetRouteData routeData = new NetRouteData();
            routeData.setDefaultRoute(defaultRoute,defaultRouteNetwork);

            if (!netRoutes.add(routeData)) throw new ConfigException(netRoutes.getMessageId(),netRoutes.getMessageArgs(),netRoutes.getMessageCause());
         }


         //  Start the private interface
         if (!netInterfaces.start(privateIpAddr,privateDeviceName,NetConstants.Network.PRIVATE)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());


         //  Start the public interface
         if (publicDeviceName != null) startPublicInterface(netInterfaces);
         
         
         //  Configure and start the DNS server
         netLogger.trace("Configure and start the local DNS server",CLASS,"deployNetworkConfiguration");
         String[] listDns = dnsList.split(",");
         InetAddress[] dnsServerList = new InetAddress[listDns.length-1];
         int i = 0;
         for (String dnsServerAddr : listDns)
         {
            if (!dnsServerAddr.equals("127.0.0.1"))
            {
               try 
               { 
                  // For a numeric address InetAddress.getByName only parses the text. A failure
                  // aborts the deployment with the same host table message as above.
                  dnsServerList[i] = InetAddress.getByName(dnsServerAddr); 
                  i++;
               } catch (UnknownHostException uhe) 
               {
                 String fn = "/QIBM/UserData/OS400/TCPIP/QTOCHOSTS";
                  messageId = "BBP10170";
                  messageArgs = new Object[] {fn};
                  netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"deployNetworkConfiguration",uhe);
                  throw new ConfigException();
               }
            }
         }
         // The initial DNS configuration is written from the host identity, the private address
         // and mask, the serial number and the outside server list.
         NetDNSConfigFileIbmi.setInitialConfig(hostName,domainName,privateIpAddr,privateMask,serialNumber,dnsServerList);

         // A static public address also gets its own DNS entry, under the name
         // NetAppSpecificHostName builds from hostName.
         if (publicPluggedIn && "static".equals(publicAddrType))
         {
            platform.addInterfaceNameToDNS((new NetAppSpecificHostName(hostName)).getName(),publicIpAddr,publicMask);
         }
         
         
         //  Update resolver setup
         netLogger.trace("Updating the resolver configuration",CLASS,"deployNetworkConfiguration");
         NetResolver resolverObject = new NetResolver();
         // The resolver settings are read first and written back whole. Only when the read
         // succeeds are the host, domain, DNS list and search list replaced; a failed read or
         // write aborts the deployment.
         if (resolverObject.getDomainInfo())
         {
            resolverObject.setHostName(hostName);
            resolverObject.setDomainName(domainName);
            resolverObject.setDnsList(dnsList);

             // The search list is split on whitespace, and both the full host name and the bare
             // domain are appended when missing, compared without case. Example: search list
             // "corp.example", host app, domain corp.example gives "corp.example
             // app.corp.example".
             String domainSearchList = resolverObject.getDomainSearchList();
             String[] sla = domainSearchList.split("\\s");
             boolean found = false;
             for (String sl : sla)
             {
                if (sl.equalsIgnoreCase(hostNamePlusDomain))
                {
                   found = true;
                   break;
                }
             }
             if (!found) domainSearchList = domainSearchList+" "+hostNamePlusDomain;

             found = false;
             for (String sl : sla)
             {
                if (sl.equalsIgnoreCase(domainName))
                {
                   found = true;
                   break;
                }
             }
             if (!found) domainSearchList = domainSearchList+" "+domainName;

            resolverObject.setDomainSearchList(domainSearchList);
            resolverObject.setSearchOrder(1);

            if (!resolverObject.setDomainInfo()) throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());

           
            //  Remove DHCP interface if it exists
            NetInterfaceData dhcp;

            // With static addresses in place, any DHCP interface left on the private line is ended
            // and removed. The same happens on the public line for a static public setup, and a
            // failure to end or remove aborts the deployment.
            dhcp = netInterfaces.getDhcpInterface(privateDeviceName);
            if (dhcp != null) removeInterface(dhcp,netInterfaces);
           
            if ("static".equals(publicAddrType))
            {
               dhcp = netInterfaces.getDhcpInterface(publicDeviceName);
               if (dhcp != null) removeInterface(dhcp,netInterfaces);
            }
            

            // postNextSteps is inherited and receives the chosen default gateway, which is null
            // for a public DHCP setup.
            postNextSteps(defaultRoute);


            netLogger.info(new BBPMessage("BBP10080",null),CLASS,"deployNetworkConfiguration");
            
            return true;
         }
         else throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());
      }
      catch (ConfigException ce)
      {
         // On failure the checkpoint is rolled back and the whole network is reset to defaults.
         // Errors from the rollback are ignored so that the reset always runs.
         try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }

         resetNetworkConfiguration();

         netLogger.info("Unsuccessful!",CLASS,"deployNetworkConfiguration");
         
         return false;
      }
      finally
      {
         try { NetUndo.endCheckPoint(); } catch (BBPException bbpe) { }
      }
   }
   
   
   /**
    * Make the public interface work by deploying the public settings and
    * updating some of the private settings.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processDeployPublic()
   {
      netLogger.trace("Parameters: "+super.toString(),CLASS,"processDeployPublic");
      netLogger.trace("Entering...",CLASS,"processDeployPublic");

      NetPlatformServicesIbmi platform;

      try
      {
         // Public deployment runs in its own checkpoint. The catch block also clears the public
         // name and address recorded with the platform helper before rolling back.
         NetUndo.startCheckPoint("processDeployPublic");
      
         //  Is the public interface plugged in?
         platform = new NetPlatformServicesIbmi();
         // The plug state is refreshed from the hardware instead of taken from the field.
         publicPluggedIn = platform.isPublicPluggedIn();
         if (!publicPluggedIn)
         {
            messageId = "BBP10051";
            netLogger.severe(new BBPMessage(messageId,null),CLASS,"processDeployPublic");
            throw new ConfigException();
         }
   
         //  Is the public interface available?
         if (platform.getPublicInterfaceName() != null)
         {
            // A public interface name already recorded with the platform, which both deploy
            // methods set, stops the call with its own message.
            messageId = "BBP10075";
            netLogger.severe(new BBPMessage(messageId,null),CLASS,"processDeployPublic");
            throw new ConfigException();
         }
   
         //  Validate all the input
         if (publicAddrType == null || (!publicAddrType.equals("dhcp") && !publicAddrType.equals("static")))
         {
            // Only "dhcp" and "static" pass; any other value, null included, fails before any
            // system change.
            messageId = "BBP10005";
            netLogger.trace("publicAddrType is invalid: "+publicAddrType,CLASS,"processDeployPublic");
            netLogger.severe(new BBPMessage(messageId,null),CLASS,"processDeployPublic");
            throw new ConfigException();
         }
   
         // processTestGatewayIp and isDnsListValid set messageId themselves on failure, so the
         // bare ConfigException only unwinds to the rollback. The gateway test passes at once for
         // a DHCP setup.
         if (!processTestGatewayIp()) throw new ConfigException();
   
         if (!isDnsListValid(publicDnsList)) throw new ConfigException();
         if (!isDnsListValid(privateDnsList)) throw new ConfigException();
   
   
         //  Update the private and public DNS list
         String dnsList = determineDnsList();
         
   
         NetInterfaces netInterfaces;
         NetRoutes routes;

         //  Remove the default route assigned to the private interface
         netLogger.trace("Remove the default route from private network if it exists",CLASS,"processDeployPublic");
         routes = new NetRoutes();

         // The live private address and mask replace the fields, so the private default route is
         // looked up with what the system really uses.
         privateIpAddr = platform.getPrivateIpAddress().getHostAddress();
         privateMask = platform.getPrivateIpMask().getHostAddress();
         // A default route found on the private subnet is removed and then passed to the inherited
         // removeDefaultRoute.
         NetRouteData privateRoute = routes.getDefaultStaticRoute(privateIpAddr,privateMask);
         if (privateRoute != null)
         {
            if (!routes.remove(privateRoute)) throw new ConfigException(routes.getMessageId(),routes.getMessageArgs(),routes.getMessageCause());

            removeDefaultRoute(privateRoute);
         }


         //  Configure the public interface
         netInterfaces = new NetInterfaces();
   
         NetInterfaceData interfaceObject = new NetInterfaceData();

         interfaceObject.setDeviceName(publicDeviceName);
         interfaceObject.setDhcpAssigned(publicAddrType.equals("dhcp"));
         interfaceObject.setIpAddress(publicAddrType.equals("dhcp") ? "*IP4DHCP" : publicIpAddr);
         interfaceObject.setNetwork(NetConstants.Network.PUBLIC);
         interfaceObject.setPrimaryAddress(true);
         interfaceObject.setSubnetMask(publicMask);

         createInterfaceIfRequired(netInterfaces,interfaceObject);
         
         // The public name and address are recorded right after the interface is created. If a
         // later step fails, the catch block clears them so the availability check at the top
         // passes on a retry.
         platform.setPublicInterfaceName(publicDeviceName);
         platform.setPublicIpAddress(publicAddrType.equals("dhcp") ? "*IP4DHCP" : publicIpAddr);
         
         //  Start the public interface
         startPublicInterface(netInterfaces);
   
   
         //  If public address is not DHCP, then add route and change resolver
         if (!publicAddrType.equals("dhcp"))
         {
            //  Set default route
            netLogger.trace("Add the default route to public network",CLASS,"processDeployPublic");
            // Only a static setup gets a default route through publicGateway, the resolver DNS
            // list and DNS forwarders. A DHCP setup ends after the interface is started.
            NetRouteData publicRoute = new NetRouteData();
            publicRoute.setDefaultRoute(publicGateway,NetConstants.Network.PUBLIC);
            if (!routes.add(publicRoute)) throw new ConfigException(routes.getMessageId(),routes.getMessageArgs(),routes.getMessageCause());
   
   
            //  Update resolver setup
            netLogger.trace("Updating the resolver with new DNS list: "+dnsList,CLASS,"processDeployPublic");
            netLogger.trace("Updating the resolver configuration",CLASS,"processDeployPublic");
            NetResolver resolverObject = new NetResolver();
            if (resolverObject.getDomainInfo())
            {
               resolverObject.setDnsList(dnsList);
               resolverObject.setSearchOrder(1);
   
               if (!resolverObject.setDomainInfo()) throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());
            }
            else throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());
   
   
            //  Update the DNS and restart it
            netLogger.trace("Updating the DNS and restarting it",CLASS,"processDeployPublic");
   
            if ("static".equals(publicAddrType))
            {
               try
               {
                  // The public address is added to the DNS under hostName only when NetDig returns
                  // null for it, so an existing entry is not added twice. A BBPException has its
                  // message id, arguments and cause text copied into the shared fields before
                  // failing.
                  if (NetDig.resolveIpAddress(publicIpAddr) == null) platform.addInterfaceNameToDNS(hostName,publicIpAddr,publicMask);
               }
               catch (BBPException bbpe)
               {
                  messageId = bbpe.getBBPMessage().getId();
                  messageArgs = bbpe.getBBPMessage().getArgs();
                  if (bbpe.getCause() != null) messageCause = bbpe.getCause().getMessage();
                  
                  throw new ConfigException();
               }
            }
   
            netLogger.trace("Updating the DNS forwarders and restarting it",CLASS,"processDeployPublic");
            // Each comma separated DNS entry becomes a forwarder. A save failure is reported with
            // the exception text as messageCause.
            String[] listDns = dnsList.split(",");
            NetDNSConfigFileIbmi dnsObject = NetDNSConfigFileIbmi.openWrite();
            dnsObject.updateForwarders(listDns);
            try
            {
               dnsObject.save();
            }
            catch (ConfigFileException cfe)
            {
               netLogger.severe(new BBPMessage("BBP10002",null),CLASS,"processDeployPublic",cfe);
               messageId = "BBP10002";
               messageCause = cfe.getMessage();
               throw new ConfigException();
            }
         }
   
         return true;
      }
      catch (ConfigException ce)
      {
         try
         {
            // Clearing the recorded public name lets a later call pass the availability check. Any
            // BBPException in this block is ignored and still leads to a false result.
            platform = new NetPlatformServicesIbmi();
            platform.setPublicIpAddress(null);
            platform.setPublicInterfaceName(null);
            NetUndo.undoCheckPoint();
         } catch (BBPException bbpe) { }
         
         return false;
      }
      finally
      {
         try
         {
            NetUndo.endCheckPoint();
         } catch (BBPException bbpe) { }
      }
   }
   
   
   /**
    * Change the default route of the network.
    * 
    * @return The gateway used as the default route, or <code>null</code>.
    */
   @Override
   protected String changeDefaultRoute() throws ConfigException
   {
      netLogger.trace("Setting the default route",CLASS,"changeDefaultRoute");
      // Applies the same default route rule as deployNetworkConfiguration, without a checkpoint of
      // its own, and returns the chosen gateway. For a public DHCP setup nothing is added and null
      // is returned.
      NetRoutes netRoutes = new NetRoutes();

      String previousDefaultRoute = null;
      NetConstants.Network defaultRouteNetwork = NetConstants.Network.PRIVATE;

      if (publicDeviceName != null && publicAddrType != null)
      {
         //  Remove the default route assigned to the private interface
         netLogger.trace("Remove the default route from private network if it exists",CLASS,"changeDefaultRoute");
         NetRouteData privateRoute = netRoutes.getDefaultStaticRoute(privateIpAddr,privateMask);
         if (privateRoute != null)
         {
            if (!netRoutes.remove(privateRoute)) throw new ConfigException(netRoutes.getMessageId(),netRoutes.getMessageArgs(),netRoutes.getMessageCause());
         }
         
         if ("static".equals(publicAddrType))
         {
            defaultRouteNetwork = NetConstants.Network.PUBLIC;
            previousDefaultRoute = publicGateway;
         }
      }
      else
      {
         previousDefaultRoute = privateGateway;
      }

      if (previousDefaultRoute != null && netRoutes.getStaticRoute("default",previousDefaultRoute) == null)
      {
         NetRouteData routeData = new NetRouteData();
         routeData.setDefaultRoute(previousDefaultRoute,defaultRouteNetwork);

         if (!netRoutes.add(routeData)) throw new ConfigException(netRoutes.getMessageId(),netRoutes.getMessageArgs(),netRoutes.getMessageCause());
      }

      return previousDefaultRoute;
   }


   /**
    * Change the DNS list for the private and public networks.
    * 
    * @param privateNetworkAddress The comma separated DNS list.
    */
   @Override
   protected void changeDnsList(String privateNetworkAddress) throws ConfigException
   {
      //  Update resolver setup
      netLogger.trace("Updating the resolver with new DNS list: "+privateNetworkAddress,CLASS,"changeDnsList");
      netLogger.trace("Updating the resolver configuration",CLASS,"changeDnsList");
      // The comma separated list goes to the resolver first and then, split on commas, becomes the
      // DNS forwarders. A resolver read or write failure throws before the DNS file is touched.
      NetResolver resolverObject = new NetResolver();
      if (resolverObject.getDomainInfo())
      {
         resolverObject.setDnsList(privateNetworkAddress);
         resolverObject.setSearchOrder(1);

         if (!resolverObject.setDomainInfo()) throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());
      }
      else throw new ConfigException(resolverObject.getMessageId(),resolverObject.getMessageArgs(),resolverObject.getMessageCause());


      //  Update the DNS and restart it
      netLogger.trace("Updating the DNS and restarting it",CLASS,"changeDnsList");
      netLogger.trace("Updating the DNS and restarting it",CLASS,"changeDnsList");
      String[] listDns = privateNetworkAddress.split(",");
      NetDNSConfigFileIbmi dnsObject = NetDNSConfigFileIbmi.openWrite();
      dnsObject.updateForwarders(listDns);
      try
      {
         dnsObject.save();
      }
      catch (ConfigFileException cfe)
      {
         netLogger.severe(new BBPMessage("BBP10002",null),CLASS,"changeDnsList",cfe);
         // Here the message id and cause travel inside the exception instead of through the shared
         // fields.
         throw new ConfigException("BBP10002",null,cfe.getMessage());
      }
   }
   
   
   /**
    * Prepare to download the necessary security fixes.
    * Nothing is needed on this platform.
    */
   @Override
   protected void prepareDownloadFixes()
   {
   }
   
   
   /**
    * Makes sure the DNS server addresses are valid IP addresses.
    * 
    * @param dnsList The comma separated DNS list.
    * @return <code>true</code> if list is valid static IP addresses,
    *         <code>false</code> otherwise.
    */
   private boolean isDnsListValid(String dnsList)
   {
      // Null or empty lists pass. Otherwise each comma separated entry must be a valid static
      // address against a fixed mask of 255.255.255.0. The first entry that fails is stored in
      // messageArgs and ends the check with false.
      if (dnsList != null && !dnsList.equals(""))
      {
         String[] listDns = dnsList.split(",");
         for (String dnsServerAddr : listDns)
         {
            if (!NetAddressUtilities.isIpAddressValidStatic(dnsServerAddr,"255.255.255.0"))
            {
               messageId = "BBP10026";
               messageArgs = new Object[] {dnsServerAddr};
               return false;
            }
         }
      }

      return true;
   }
   
   
   /**
    * Create the network interface if it does not already exist
    * or it needs to change.
    * 
    * @param netInterfaces The network interfaces object.
    * @param netInterfaceData The data of the network interface.
    */
   private void createInterfaceIfRequired(NetInterfaces netInterfaces, NetInterfaceData netInterfaceData)
   throws ConfigException
   {
      // DHCP interfaces are matched by device: one is added only when the device has no DHCP
      // interface yet, and its address is forced to *IP4DHCP. Static interfaces are matched by
      // address.
      if (netInterfaceData.isDhcpAssigned()) 
      {
         netInterfaceData.setIpAddress("*IP4DHCP");
         if (netInterfaces.getDhcpInterface(netInterfaceData.getDeviceName()) == null && !netInterfaces.add(netInterfaceData))
            throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
      } 
      else
      {
         // The existing entry for the address decides what happens. None means add; a DHCP entry
         // with that address is ended, removed and replaced. A static entry with another mask is
         // ended and changed in place, and one with the same mask is left alone.
         NetInterfaceData oldNetInterfaceData = netInterfaces.getInterface(netInterfaceData.getIpAddress());
         if (oldNetInterfaceData == null)
         {
            if (!netInterfaces.add(netInterfaceData)) 
               throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
         } 
         else if (oldNetInterfaceData.isDhcpAssigned()) 
         {
            netInterfaces.end(oldNetInterfaceData);
            netInterfaces.remove(oldNetInterfaceData);
            if (!netInterfaces.add(netInterfaceData)) 
               throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
         }
         else if (!netInterfaceData.getSubnetMask().equals(oldNetInterfaceData.getSubnetMask())) 
         {
            // The interface is ended through the new data, which shares its address with the old
            // entry.
            netInterfaces.end(netInterfaceData);
            if (!netInterfaces.change(netInterfaceData))
               throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
         }
      }
   }
   
   
   /**
    * Start the public interface
    * 
    * @param netInterfaces The network interface object.
    */
   private void startPublicInterface(NetInterfaces netInterfaces)
   throws ConfigException
   {	   
      // The firewall is bound to the public device and started before the interface comes up. A
      // static setup starts the interface at publicIpAddr, and any other type starts the *IP4DHCP
      // interface on the device, so publicAddrType must not be null.
      NetFirewallServices firewall = NetFirewallServices.getPlatform();
      firewall.setPublicDevice(publicDeviceName);
      firewall.firewallInitialize();
      firewall.firewallStart();
	   
      if (publicAddrType.equals("static"))
      {
         if (!netInterfaces.start(publicIpAddr,publicDeviceName,NetConstants.Network.PUBLIC)) 
            throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
      }
      else
      {
         if (!netInterfaces.start("*IP4DHCP",publicDeviceName,NetConstants.Network.PUBLIC)) 
            throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
      }
   }
   
   
   /**
    * End and remove an interface.
    * 
    * @param oldNetInterfaceData The old network interface data.
    * @param netInterfaces The network interfaces object.
    */
   private void removeInterface(NetInterfaceData oldNetInterfaceData, NetInterfaces netInterfaces)
   throws ConfigException
   {
      // Ending must succeed before removal is tried. Either failure throws with the details held
      // by netInterfaces.
      if (!netInterfaces.end(oldNetInterfaceData)) 
         throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
      if (!netInterfaces.remove(oldNetInterfaceData)) 
         throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
   }
   


   /**
    * Gets all the properties of the network configuration
    * from the various OS objects.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processGetConfig()
   {
      // Rebuilds the fields from the live system in this order: identity and registration data,
      // resolver settings, private and public interfaces, gateways and the line list, then
      // settings from a primary when one applies. Its only return is true, and missing data simply
      // leaves fields null.
      netLogger.trace("privateIpAddr received = "+privateIpAddr,CLASS,"processGetConfig");
      
      //  Initialize the fields
      privateAddrType = "static";
      privateMask = null;
      privateDhcpServer = null;

      publicAddrType = null;
      publicIpAddr = null;
      publicMask = null;
      publicGateway = null;
      publicDnsList = null;
      publicDhcpServer = null;

      
      //  Get cube information
      NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();

      serialNumber = platform.getSerialNumberForDisplay();

      // A cube UUID is generated when the repository returns none.
      uuid = SystemRepository.getCubeUUID();
      if (uuid == null) uuid = SystemRepository.generateCubeUUID();

      privatePluggedIn = platform.isPrivatePluggedIn();
      publicPluggedIn = platform.isPublicPluggedIn();

      NetRegistrationServer registrationServer = NetRegistrationServer.getServer();
      odometer = registrationServer.getOdometer();
      udpServerPort = registrationServer.getUdpPortNumber();

      setupState = registrationServer.getSetupState();
      
      //  Get all the domain info
      NetResolver resolverData = new NetResolver();
      if (resolverData.getDomainInfo())
      {
         hostName = resolverData.getHostName();
         domainName = resolverData.getDomainName();
         
         String[] dnsList = resolverData.getDnsList();
         if (dnsList != null)
         {
            privateDnsList = null;
            for (int i=0; i<dnsList.length; i++)
            {
               if (!dnsList[i].equals("127.0.0.1"))
               {
                  if (privateDnsList == null) privateDnsList = dnsList[i];
                  else privateDnsList = privateDnsList.concat(","+dnsList[i]);
               }
            }
         }
      } 
      else
      {
         hostName = platform.getHostname();
         domainName = platform.getDomainName();      
      }
      String hostNamePlusDomain = hostName+"."+domainName;
      // ipAddr keeps the incoming private address for the public discovery below, before
      // privateIpAddr is replaced.
      String ipAddr = privateIpAddr;



      //  Get all the interface info
      NetInterfaces netInterfaces = new NetInterfaces();
      // Interface details are gathered only when the interface list can be read.
      if (netInterfaces.getInterfaceList() != null)
      {
         // Get private IP address and interface name
         InetAddress privateIpAddress = platform.getPrivateIpAddress();
         
         // The platform's recorded private address is used first. Otherwise a non-loopback
         // incoming address is handed to the mDNS responder as a tentative interface.
         if (privateIpAddress != null) privateIpAddr = privateIpAddress.getHostAddress();
         else if (!privateIpAddr.equals("127.0.0.1"))
         {
            registrationServer.getMDNSResponder().setTentativeInterface(privateIpAddr);
         }
         
         //  If we do not have a valid IP address yet for the private interface
         //  we will use the cube host name
         if (privateIpAddr.equals("127.0.0.1")) 
         {
            // With only the loopback address known, the fully qualified host name is resolved. If
            // that fails, a private network search runs inside a checkpoint that is rolled back at
            // once, and any interface it finds supplies type, address, mask and device.
            try
            {
               InetAddress privateIpAddress2 = InetAddress.getByName(hostNamePlusDomain);
               privateIpAddr = privateIpAddress2.getHostAddress();
            }
            catch (UnknownHostException uhe)
            {
               //  Try to get the private data from the network interface info
               NetConstants.Network network = NetConstants.Network.PRIVATE;
               NetUndo.startCheckPoint("processGetConfig");
               NetInterfaceIbmi netInterfaceObject = new NetInterfaceIbmi();
               netInterfaceObject.processFind(network,null,null);
               NetInterfaceData interfaceObject = netInterfaceObject.getInterfaceObject();
               if (interfaceObject != null)
               {
                  privateAddrType = interfaceObject.isDhcpAssigned()?"dhcp":"static";
                  privateIpAddr = interfaceObject.getIpAddress();
                  privateMask = interfaceObject.getSubnetMask();
                  privateDeviceName = interfaceObject.getDeviceName();
               }
               else netLogger.warning(new BBPMessage("BBP10004",null),CLASS,"processGetConfig");
               try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
            }
         }
      
         //  See if we need more interface info
         NetInterfaceData interfaceObject = netInterfaces.getInterface(privateIpAddr);
         // An interface holding the private address supplies mask and device. A DHCP interface
         // triggers a search for a free address on that device and subnet; when one is found the
         // private setup switches to that static address, otherwise it stays dhcp.
         if (interfaceObject != null)
         {
            privateMask = interfaceObject.getSubnetMask();
            privateDeviceName = interfaceObject.getDeviceName();
            
            if (interfaceObject.isDhcpAssigned())
            {
               privateAddrType = "dhcp";
               
               //  Search for an unused static IP address in that range
               NetUtilitiesIbmi netUtilities = new NetUtilitiesIbmi();
               String freeIpAddress = netUtilities.findFreeIpAddress(privateDeviceName,privateIpAddr,privateMask,privateIpAddr);
               if (freeIpAddress != null)
               {
                  privateIpAddr = freeIpAddress;
                  privateAddrType = "static";
               }
            }
         }
      }
      netLogger.trace("privateIpAddr = "+privateIpAddr+" privateMask = "+privateMask,CLASS,"processGetConfig");


      //  Get public network configuration if public IP address exists
      String publicIpAddr = platform.getPublicIpAddressValue();
      if (publicIpAddr != null)
      {
         this.publicIpAddr = publicIpAddr;
         publicDeviceName = platform.getPublicInterfaceName();

         if (this.publicIpAddr.equals("*IP4DHCP"))
         {
            NetInterfaceData interfaceObject = netInterfaces.getDhcpInterface(publicDeviceName);
            if (interfaceObject != null)
            {
               this.publicIpAddr = interfaceObject.getIpAddress();
               publicMask = interfaceObject.getSubnetMask();
               publicAddrType = "dhcp";
            }
         }
         else
         {
            //  See if we have any other IP address info
            NetInterfaceData interfaceObject = netInterfaces.getInterface(this.publicIpAddr);
            if (interfaceObject != null)
            {
               publicMask = interfaceObject.getSubnetMask();
               publicAddrType = "static";
            }
         }
      }

      
      //  Is the public interface plugged in but does not have any address assigned yet?
      if (publicPluggedIn && this.publicIpAddr == null && 
          (rediscover || (setupState == 20 && clientIpAddr != null)))
      {
         //  Run public discovery
         NetConstants.Network network = NetConstants.Network.PUBLIC;
         // Public discovery runs only when the cable is in, no public address was found, and
         // either a rediscovery is running or setupState is 20 with a client address known. The
         // search starts from the incoming private address and its changes are rolled back. A
         // gateway is looked up when both address and mask were found.
         NetUndo.startCheckPoint("processGetConfig");
         NetInterfaceIbmi netInterfaceObject = new NetInterfaceIbmi();
         netInterfaceObject.processFind(network,ipAddr,null);
         NetInterfaceData interfaceObject = netInterfaceObject.getInterfaceObject();
         if (interfaceObject != null)
         {
            publicAddrType = interfaceObject.isDhcpAssigned()?"dhcp":"static";
            this.publicIpAddr = interfaceObject.getIpAddress();
            publicMask = interfaceObject.getSubnetMask();
            publicDeviceName = interfaceObject.getDeviceName();
            
            if (this.publicIpAddr != null && publicMask != null)
            {
               NetRoutes netRoutes = new NetRoutes();
               publicGateway = netRoutes.findDefaultGateway(this.publicIpAddr,publicMask);
            }
         }
         try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
      }

      
      //  Find the default gateways
      NetRoutes netRoutes = new NetRoutes();
      // The private gateway is always recomputed from the final private address and mask. The
      // public one is recomputed only when discovery above did not already find it.
      privateGateway = netRoutes.findDefaultGateway(privateIpAddr,privateMask);

      if (this.publicIpAddr != null && publicMask != null && publicGateway == null)
      {
         publicGateway = netRoutes.findDefaultGateway(this.publicIpAddr,publicMask);
      }

      netLogger.trace("publicIpAddr = "+this.publicIpAddr+" publicMask = "+publicMask,CLASS,"processGetConfig");
      netLogger.trace("privateGateway = "+privateGateway+
                      " publicGateway = "+publicGateway,CLASS,"processGetConfig");
      
      // deviceList becomes the comma separated line names, leaving out the private device during a
      // rediscovery. Example: lines ETH0 and ETH1 with private device ETH0 give "ETH1" on
      // rediscovery and "ETH0,ETH1" otherwise. With more than one line, publicDhcpServer, cleared
      // at the start, becomes *DISCOVER.
      ArrayList<String> lines = NetLineDescriptions.getLineList();
      if (lines != null)
      {
         deviceList = null;
         
         for (String device : lines)
         {
            //  If this is a rediscovery then do not add the private device to the device list
            if (!rediscover || !device.equals(privateDeviceName))
            {
               if (deviceList == null) deviceList = device;
               else deviceList = deviceList.concat(","+device);
            }
         }

         if (lines.size() > 1)
         {
            if (publicDhcpServer == null) 
               publicDhcpServer = "*DISCOVER";
         }
      }

      //  Avoid an invalid domain name
      domainName = NetAddressUtilities.createValidDomainName(domainName);

      //  Take settings from a primary if we must 
      if (primaryIpAddr != null && (setupState == 20) && (NetInterfaces.isIpAddressInUse(privateDeviceName,primaryIpAddr)))
      {
         // Primary settings are used only when a primary address is set, setupState is 20 and that
         // address answers on the private device. Each non-null primary value overrides the
         // private one. With a primary mask, the private address moves to the closest free address
         // near the primary, when one exists.
         netLogger.trace("Settings from the primary will be used",CLASS,"processGetConfig");
         
         if (primaryDomain != null) domainName = primaryDomain;
         if (primaryMask != null) 
         {
            privateMask = primaryMask;

            NetUtilitiesIbmi netUtilities = new NetUtilitiesIbmi();
            String freeIpAddress = netUtilities.findClosestFreeIpAddress(privateDeviceName,primaryIpAddr,primaryMask,primaryIpAddr);

            if (freeIpAddress != null) 
            {
               privateIpAddr = freeIpAddress;
               netLogger.trace("New privateIpAddr = "+privateIpAddr,CLASS,"processGetConfig");
            }
         }
         if (primaryGateway != null) privateGateway = primaryGateway;
         if (primaryDnsList != null) privateDnsList = primaryDnsList;
         if (primaryDhcpServer != null) privateDhcpServer = primaryDhcpServer;
      }
      

      //  If the private DNS list contains the cube, then remove it from the private DNS list.
      if (privateDnsList != null && privateDnsList.contains("127.0.0.1"))
      {
         String[] dns = privateDnsList.split(",");
         privateDnsList = null;
         for (String dnsServer : dns)
         {
            if (!dnsServer.equals("127.0.0.1"))
            {
               if (privateDnsList == null) privateDnsList = dnsServer;
               else privateDnsList = privateDnsList+","+dnsServer;
            }
         }
      }

      return true;
   }
   

   /**
    * Specify the private network discovery setting.
    * 
    * @param privateIpAddress The private IP address to use to discover the private network.
    */
   @Override
   public void discoverPrivate(String privateIpAddress)
   {
      // Searches the private network from the given address inside a checkpoint that is rolled
      // back right after. Any interface found is copied into the private fields. The gateway
      // lookup then runs on whatever address and mask the fields hold, whether or not something
      // was found.
      NetConstants.Network network = NetConstants.Network.PRIVATE;
      
      NetUndo.startCheckPoint("discoverPrivate");
      
      NetInterfaceIbmi netInterfaceObject = new NetInterfaceIbmi();

      netInterfaceObject.processFind(network,privateIpAddress,null);

      // Move info to interface object
      NetInterfaceData interfaceObject = netInterfaceObject.getInterfaceObject();
      if (interfaceObject != null)
      {
         privateAddrType = interfaceObject.isDhcpAssigned()?"dhcp":"static";
         privateIpAddr = interfaceObject.getIpAddress();
         privateMask = interfaceObject.getSubnetMask();
         privateDeviceName = interfaceObject.getDeviceName();
      }
      else netLogger.warning(new BBPMessage("BBP10004",null),CLASS,"discoverPrivate");

      try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }

      NetRoutes netRoutes = new NetRoutes();
      privateGateway = netRoutes.findDefaultGateway(privateIpAddr,privateMask);
   }
   
   
   /**
    * Specify the public network discovery setting.
    * 
    * @param privateIpAddress The private IP address to use to discover the public network.
    */
   @Override
   public void discoverPublic(String privateIpAddress)
   {
      // Works like discoverPrivate but fills the public fields. When nothing is found, the gateway
      // lookup still runs with the earlier public address and mask.
      NetConstants.Network network = NetConstants.Network.PUBLIC;
      
      NetUndo.startCheckPoint("discoverPublic");
      
      NetInterfaceIbmi netInterfaceObject = new NetInterfaceIbmi();

      netInterfaceObject.processFind(network,privateIpAddress,null);

      // Move info to interface object
      NetInterfaceData interfaceObject = netInterfaceObject.getInterfaceObject();
      if (interfaceObject != null)
      {
         publicAddrType = interfaceObject.isDhcpAssigned()?"dhcp":"static";
         publicIpAddr = interfaceObject.getIpAddress();
         publicMask = interfaceObject.getSubnetMask();
         publicDeviceName = interfaceObject.getDeviceName();
      }
      else netLogger.warning(new BBPMessage("BBP10004",null),CLASS,"discoverPublic");

      try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
      
      NetRoutes netRoutes = new NetRoutes();
      publicGateway = netRoutes.findDefaultGateway(publicIpAddr,publicMask);
   }
   
   
   /**
    * Rediscover the public network configuration while the
    * public interface is plugged in but not yet assigned.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processRediscoverPublic()
   {
	   // Refuses when the public cable is out or a public interface name is already recorded. It
	   // reports this through messageId and false rather than an exception.
	   netLogger.trace("Entering...",CLASS,"processRediscoverPublic");

	   //  Is the public interface plugged in?
	   NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
	   publicPluggedIn = platform.isPublicPluggedIn();
	   if (!publicPluggedIn)
	   {
		   messageId = "BBP10051";
		   netLogger.severe(new BBPMessage(messageId,null),CLASS,"processRediscoverPublic");
		   return false;
	   }

	   //  Is the public interface available?
	   if (platform.getPublicInterfaceName() != null)
	   {
		   messageId = "BBP10075";
		   netLogger.severe(new BBPMessage(messageId,null),CLASS,"processRediscoverPublic");
		   return false;
	   }
	   
	   //  Rediscover alters processGetConfig a bit
	   rediscover = true;
	   // processGetConfig reads the flag to force public discovery and to leave the private device
	   // out of deviceList, and the flag is cleared right after. hostName is then replaced by the
	   // name NetAppSpecificHostName builds from it.
	   boolean retcode = processGetConfig();
	   rediscover = false;
	   
	   //  Update host name since it was just rediscovered
	   hostName = (new NetAppSpecificHostName(hostName)).getName();

	   return retcode;
   }
   
   
   /**
    * Test the gateway address.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processTestGatewayIp()
   {

      // Tests the gateway of the network that will carry the default route: the public one when it
      // is plugged in with a type set, otherwise the private one. A public DHCP setup passes at
      // once.
      String defaultRoute;
      String configDeviceName;

      netLogger.trace("Parameters: "+super.toString(),CLASS,"processTestGatewayIp");

      // noTest skips every check, the plug state included.
      if (noTest) return true;

      //  Is the private interface plugged in?
      NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
      privatePluggedIn = platform.isPrivatePluggedIn();
      publicPluggedIn = platform.isPublicPluggedIn();

      // The private cable must be in even when it is the public gateway that is tested.
      if (!privatePluggedIn)
      {
         messageId = "BBP10050";
         netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestGatewayIp");
         return false;
      }
      
      NetConstants.Network network;
      String configIpAddr;
      String configMask;
      if (publicPluggedIn && publicAddrType != null)
      {
         if (publicAddrType.equals("dhcp")) return true;
         else
         {
            defaultRoute = publicGateway;
            configDeviceName = publicDeviceName;
            network = NetConstants.Network.PUBLIC;
            configIpAddr = publicIpAddr;
            configMask = publicMask;
         }
      }
      else
      {
         defaultRoute = privateGateway;
         configDeviceName = privateDeviceName;
         network = NetConstants.Network.PRIVATE;
         configIpAddr = privateIpAddr;
         configMask = privateMask;
      }

      if (defaultRoute == null)
      {
         messageId = "BBP10003";
         netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestGatewayIp");
         return false;
      }
      if (!NetAddressUtilities.isIpAddressInSameSubnet(defaultRoute,configIpAddr,configMask))
      {
         if (network == NetConstants.Network.PUBLIC) messageId = "BBP10057";
         else messageId = "BBP10056";
         messageArgs = new Object[] {defaultRoute,configIpAddr};
         netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestGatewayIp");
         return false;
      }


      //  Make sure the default route does not have a collision with an active interface
      NetInterfaces netInterfaces;

      try
      {
         // The configured address is brought up for the test, either by adding and starting a
         // temporary interface or by starting an inactive one. The finally block rolls all of this
         // back, so the test leaves the interfaces as it found them.
         NetUndo.startCheckPoint("processTestGatewayIp");
         
         netInterfaces = new NetInterfaces();

         NetInterfaceData oldNetInterfaceData = netInterfaces.getInterface(configIpAddr);
         if (oldNetInterfaceData == null)
         {
            netLogger.trace("Adding the temporary IP address: "+configIpAddr,CLASS,"processTestGatewayIp");

            NetInterfaceData newNetInterfaceData = new NetInterfaceData();
            newNetInterfaceData.setNetwork(network);
            newNetInterfaceData.setDeviceName(configDeviceName);
            newNetInterfaceData.setIpAddress(configIpAddr);
            newNetInterfaceData.setSubnetMask(configMask);

            // The temporary interface carries only network, device, address and mask, with no DHCP
            // or primary flag set.
            if (!netInterfaces.add(newNetInterfaceData)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
            if (!netInterfaces.start(newNetInterfaceData)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
         }
         else if (!oldNetInterfaceData.isActive())
         {
            // Registering the undo before the start lets the rollback end an interface that was
            // inactive before the test.
            new NetUndoInterface().registerUndoStart(oldNetInterfaceData);
            if (!netInterfaces.start(oldNetInterfaceData)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
         }
         
         // The ARP probe runs only on devices that support it. A silent gateway does not throw; it
         // only sets messageId, which turns the result into false after the rollback.
         if (NetLineDescriptions.doesDeviceSupportArp(configDeviceName))
         {
            //  ARP for the specified gateway
            netLogger.trace("ARPing for specified gateway IP address: "+defaultRoute,CLASS,"processTestGatewayIp");

            if (!NetInterfaces.isIpAddressInUse(configDeviceName,defaultRoute))
            {
               if (network == NetConstants.Network.PUBLIC) messageId = "BBP10053";
               else messageId = "BBP10052";
               messageArgs = new Object[] {defaultRoute};
               netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestGatewayIp");
            }
         }
      }
      catch (ConfigException ce)
      {
         return false;
      }
      finally
      {
         try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
      }

      if (messageId != null) return false;

      return true;
   }


   /**
    * Test the private IP address and start the interface.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processTestPrivateIp()
   {
      netLogger.trace("Parameters: "+super.toString(),CLASS,"processTestPrivateIp");


      //  Is the private interface plugged in?
      NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
      privatePluggedIn = platform.isPrivatePluggedIn();


      //  Validate IP address
      if (privateIpAddr == null)
      {
         messageId = "BBP10003";
         netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestPrivateIp");
         return false;
      }
      
      // The address checks run before the noTest shortcut, so a missing or invalid address fails
      // even without live tests.
      if (!NetAddressUtilities.isIpAddressValidStatic(privateIpAddr,privateMask))
      {
         messageId = "BBP10007";
         messageArgs = new Object[] {privateIpAddr};
         netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestPrivateIp");
         return false;
      }

      if (noTest) return true;


      //  Validate whether the address exists and whether we can use the interface
      if (!privatePluggedIn)
      {
         messageId = "BBP10050";
         netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestPrivateIp");
         return false;
      }

      
      NetInterfaces netInterfaces = new NetInterfaces();

      // An address already configured on this system takes its device from the existing interface.
      // An inactive interface is started as a check, and the rollback in finally ends it again.
      NetInterfaceData interfaceObject = netInterfaces.getInterface(privateIpAddr);
      if (interfaceObject != null)
      {
         netLogger.trace("Address already exists on this system: "+privateIpAddr,CLASS,"processTestPrivateIp");
         
         privateDeviceName = interfaceObject.getDeviceName();

         if (!interfaceObject.isActive())
         {
            try
            {
               NetUndo.startCheckPoint("processTestPrivateIp");
               new NetUndoInterface().registerUndoStart(interfaceObject);
               if (!netInterfaces.start(interfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
            }
            catch (ConfigException ce)
            {
               return false;
            }
            finally
            {
               try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
            }
         }
      }
      else
      {
         //  This is a new address, just ARP for it
         netLogger.trace("ARPing for the specified IP address: "+privateIpAddr,CLASS,"processTestPrivateIp");
         // An answer to the ARP means another host already holds the address.
         if (NetInterfaces.isIpAddressInUse(privateDeviceName,privateIpAddr))
         {
            messageId = "BBP10054";
            messageArgs = new Object[] {privateIpAddr};
            netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestPrivateIp");
            return false;
         }
      }

      return true;
   }


   /**
    * Test the public IP address and start the interface.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean processTestPublicIp()
   {
      netLogger.trace("Parameters: "+super.toString(),CLASS,"processTestPublicIp");

      NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
      // A null address type means no public network and passes. DHCP and static setups are tested
      // differently below.
      publicPluggedIn = platform.isPublicPluggedIn();


      //  If we have an IP address then validate it
      if (publicAddrType == null) return true;


      //  If we are getting a DHCP address then make sure a DHCP server is present
      if (publicAddrType.equals("dhcp"))
      {
         try
         {
            netLogger.trace("Verify there is a DHCP server on public network: "+publicDeviceName,CLASS,"processTestPublicIp");

            NetUndo.startCheckPoint("processTestPublicIp");
            
            NetInterfaces netInterfaces = new NetInterfaces();

            NetInterfaceData interfaceObject = netInterfaces.getDhcpInterface(publicDeviceName);
            if (interfaceObject == null)
            {
               NetInterfaceData newInterfaceObject = null;

               newInterfaceObject = new NetInterfaceData();
               newInterfaceObject.setDeviceName(publicDeviceName);
               newInterfaceObject.setDhcpAssigned(true);
               newInterfaceObject.setIpAddress("*IP4DHCP");
               newInterfaceObject.setNetwork(NetConstants.Network.PUBLIC);

               if (!netInterfaces.add(newInterfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
               if (!netInterfaces.start(newInterfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
            }
            else
            {
               if (!interfaceObject.isActive())
               {
                  new NetUndoInterface().registerUndoStart(interfaceObject);
                  if (!netInterfaces.start(interfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
               }
               else
               {
                  if (interfaceObject.getIpAddress().equals("0.0.0.0"))
                  {
                     messageId = "BBP10021";
                     throw new ConfigException();
                  }
               }
            }
         }
         catch (ConfigException ce)
         {
            return false;
         }
         finally
         {
            try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
         }
      }
      else
      {
         //  We have a static address
         if (publicIpAddr == null)
         {
            messageId = "BBP10003";
            netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestPublicIp");
            return false;
         }
         
         if (!NetAddressUtilities.isIpAddressValidStatic(publicIpAddr,publicMask))
         {
            messageId = "BBP10007";
            messageArgs = new Object[] {publicIpAddr};
            netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestPublicIp");
            return false;
         }
         
         if (privateIpAddr != null && privateMask != null)
         {
            if  (NetAddressUtilities.isIpAddressInSameSubnet(publicIpAddr,privateIpAddr,privateMask))
            {
               messageId = "BBP10022";
               messageArgs = new Object[] {publicIpAddr,privateIpAddr};
               netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestPublicIp");
               return false;
            }
         }
         
         // noTest skips only the live checks; the format and subnet checks above still apply.
         if (noTest) return true;


         //  Validate whether the address exists and whether we can use the interface
         if (!publicPluggedIn)
         {
            messageId = "BBP10051";
            netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestPublicIp");
            return false;
         }

         
         NetInterfaces netInterfaces = new NetInterfaces();
         NetInterfaceData interfaceObject = netInterfaces.getInterface(publicIpAddr);
         try
         {
            NetUndo.startCheckPoint("processTestPublicIp");

            // An existing address takes its device from the system and fails when that device is
            // the private one. An inactive interface is started for the test.
            if (interfaceObject != null)
            {
               netLogger.trace("Address already exists on this system: "+publicIpAddr,CLASS,"processTestPublicIp");

               publicDeviceName = interfaceObject.getDeviceName();
               if (publicDeviceName.equals(privateDeviceName))
               {
                  messageId = "BBP10054";
                  messageArgs = new Object[] {publicIpAddr};
                  netLogger.severe(new BBPMessage(messageId,null),CLASS,"processTestPublicIp");
                  return false;
               }

               if (!interfaceObject.isActive())
               {
                  new NetUndoInterface().registerUndoStart(interfaceObject);
                  if (!netInterfaces.start(interfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
               }
            }
            else
            {
               netLogger.trace("Address does not already exist: "+publicIpAddr,CLASS,"processTestPublicIp");
   
               //  This is a new address, check if there are public interfaces
               boolean foundInterface = false;
               // For a new address, a temporary interface is brought up on the public line before
               // the ARP probe, but only when no active interface already runs there. Device names
               // are compared without case.
               for (NetInterfaceData myInterface : netInterfaces.getInterfaceList())
               {
                  if (myInterface.getDeviceName().equalsIgnoreCase(publicDeviceName))
                  {
                     if (myInterface.isActive()) foundInterface = true;
                  }
               }
               if (!foundInterface)
               {
                  netLogger.trace("No interfaces exist on public line: "+publicDeviceName,CLASS,"processTestPublicIp");
   
                  //  Create and start interface object for public device info
                  NetInterfaceData newInterfaceObject = null;
   
                  newInterfaceObject = new NetInterfaceData();
                  newInterfaceObject.setNetwork(NetConstants.Network.PUBLIC);
                  newInterfaceObject.setDeviceName(publicDeviceName);
                  newInterfaceObject.setIpAddress(publicIpAddr);
                  newInterfaceObject.setSubnetMask(publicMask);
   
                  if (!netInterfaces.add(newInterfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
                  if (!netInterfaces.start(newInterfaceObject)) throw new ConfigException(netInterfaces.getMessageId(),netInterfaces.getMessageArgs(),netInterfaces.getMessageCause());
               }
   
               netLogger.trace("ARPing for the specified IP address: "+publicIpAddr,CLASS,"processTestPublicIp");
               // An ARP answer means another host already holds the address.
               if (NetInterfaces.isIpAddressInUse(publicDeviceName,publicIpAddr))
               {
                  messageId = "BBP10055";
                  messageArgs = new Object[] {publicIpAddr};
                  netLogger.severe(new BBPMessage(messageId,null,messageArgs),CLASS,"processTestPublicIp");
                  return false;
               }
            }
         }
         catch (ConfigException ce)
         {
            return false;
         }
         finally
         {
            try { NetUndo.undoCheckPoint(); } catch (BBPException bbpe) { }
         }
         
      }

      return true;
   }


   /**
    * Reset all the NET software, so that the cube
    * has nothing but defaults in the network area.
    * 
    * @return <code>true</code> if successful,
    *         <code>false</code> otherwise.
    */
   @Override
   public boolean resetNetworkConfiguration()
   {
      // Undoes all registered changes, then runs the restoreNetworkDefaults script from the
      // install directory with the nosaf argument, logging its output and error lines at trace
      // level. A BBPException from the undo and any exception from the command are ignored or only
      // logged, and the only return is true.
      netLogger.trace("Running network undo...",CLASS,"resetNetworkConfiguration");
      
      //  Undo everything we have done
      try { NetUndo.undoAll(); } catch (BBPException ignored) { }
      
      
      //  Reset the network back to the original defaults
      netLogger.trace("Reset the network back to the original defaults",CLASS,"resetNetworkConfiguration");

      // The command is a single string: the install path, the script path under it and the
      // argument.
      String command = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
      command = command+"/lib/net/restoreNetworkDefaults nosaf"; 

      CommandRunner commandRunner;

      try 
      {
         netLogger.info(new BBPMessage("BBP10837",null,command),CLASS,"resetNetworkConfiguration");
         
         commandRunner = new CommandRunner(netLogger);
         // CommandRunner runs the command and keeps its standard output and error as lists of
         // lines, which are read after it returns.
         commandRunner.runCommand(command);
         
         ArrayList<String> outputList = commandRunner.getOutputList();
         for (String outputData : outputList)
         {
            netLogger.trace("stdout: "+outputData,CLASS,"resetNetworkConfiguration");
         }
         
         ArrayList<String> errorList = commandRunner.getErrorList();
         for (String errorData : errorList)
         {
            netLogger.trace("stderr: "+errorData,CLASS,"resetNetworkConfiguration");
         }
      } 
      catch (Exception ex) 
      {
         netLogger.severe(new BBPMessage("BBP10002",null),CLASS,"resetNetworkConfiguration",ex);
      }
      
      return true;
   }

}
