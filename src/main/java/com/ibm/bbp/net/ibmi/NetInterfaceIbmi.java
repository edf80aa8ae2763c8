/*
 * Adds, changes, removes and lists IP interfaces on IBM i, and proposes a free address for a new
 * one on a private, public or local network. Each operation first maps the network to a line name:
 * the platform's private or public interface name, or *LOOPBACK for local. It then refreshes the
 * inherited interfaceList through processList and hands the interface work to NetInterfaces and
 * the route work to NetRouteIbmi. processAdd and processRemove also keep DNS host entries and the
 * network.conf public interface settings in step. changeInterface relies on the static flags
 * checkActiveIp and isChangeIp and on the instance fields updateroute and needaddback to pass
 * state into the processRemove and processAdd calls it makes, so the order of those calls matters.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetAppSpecificHostName;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetInterfaceServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * interfaceList, address, messageId, messageArgs and messageCause are not declared here; they come
 * from NetInterfaceServer, and the methods below leave their failure details and found address in
 * those fields.
 */
public class NetInterfaceIbmi
        extends NetInterfaceServer
{
    
    /** The class name. */
    private static final String                    CLASS = NetInterfaceIbmi.class.getName();
    
    /** The logger instance. */
    private static BBPLogger                       netLogger = BBPLoggerFactory
                                                                     .getLogger("com.ibm.bbp.net");
    
    /**
     * Each instance has its own platform services object, and the two interface-name fields below
     * read from it once, when the instance is built.
     */
    protected NetPlatformServicesIbmi              platform = new NetPlatformServicesIbmi();
    
    /**
     * Read only at construction and never refreshed, so a private interface name recorded later is
     * not seen by this instance.
     */
    protected String                               privateInterface = platform.getPrivateInterfaceName();
    /**
     * May be null when no public interface is recorded; processAdd then falls back to the caller's
     * device name, re-reads this field after a successful add, and changeInterface and
     * processRemove use whatever value it holds.
     */
    protected String                               publicInterface = platform.getPublicInterfaceName();
    
    /**
     * Static, so it is shared by every instance. changeInterface sets it to true, runs its own
     * active-IP check, then sets it to false so the processAdd it calls skips hasActiveIp and
     * processTest. changeInterface sets it back to true before it returns.
     */
    protected static boolean                       checkActiveIp = true;
    /**
     * Shared by all instances; changeInterface sets it to true when the new address stays in the
     * old subnet with the same mask. While it is true, processRemove records uncovered routes
     * through needaddback instead of refusing the removal, and processAdd re-adds those routes.
     */
    protected static boolean                       isChangeIp = false;
    /**
     * processRemove resets this to false on entry and sets it to true only during an IP change,
     * when a static route in the removed subnet has no other interface on the same network to
     * cover it.
     */
    protected static boolean                       needaddback = false;
    /**
     * Holds the static routes whose gateway lies in the subnet of the interface being removed;
     * processRemove replaces the list on each call, removes the routes only when needaddback is
     * set, and processAdd adds them back.
     */
    protected ArrayList<NetRouteData>              updateroute = new ArrayList<NetRouteData>();
    
    /**
     * Line name used for the LOCAL network; it is assigned directly and never checked against the
     * line descriptions.
     */
    public static final String                     LOOPBACK = "*LOOPBACK";
    
    /**
     * Creates and starts an interface on the line that belongs to its network, with a DNS entry
     * for static addresses. If the start fails, it undoes the work with processRemove. It returns
     * true only when NetInterfaces.add and start both succeed; the later network.conf updates and
     * route re-adds do not change that result.
     */
    @Override
    public boolean processAdd(NetInterfaceData dataIn, BbpUser user)
    {
        String lineName = null;
        NetInterfaces interfaces;
        NetInterfaceData data = dataIn;
        NetConstants.Network network = data.getNetwork();
        
        // The private line name is used as recorded; only the public branch has a fallback for a
        // missing name.
        if (network == NetConstants.Network.PRIVATE)
        {
            lineName = privateInterface;
        }
        else if (network == NetConstants.Network.PUBLIC)
        {
            lineName = publicInterface;
            // With no public interface recorded yet, the caller must supply the line through the
            // device name, and after a successful add that line becomes the recorded public
            // interface.
            if (lineName == null)
            {
                // Not configured yet.
                lineName = data.getDeviceName();
                if (lineName == null)
                {
                    // BBP10005 is also the message processFind uses for a missing network or an
                    // unknown line description.
                    messageId = "BBP10005";
                    netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
                    netLogger.trace("ERROR: Line name (deviceName) is required!", CLASS, "processAdd");
                    return false;
                }
            }
        }
        else if (network == NetConstants.Network.LOCAL)
        {
            lineName = LOOPBACK;
        }
        else
        {
            // Any value other than PRIVATE, PUBLIC or LOCAL reaches this branch, including a null
            // network.
            netLogger.trace("Network type OTHER not supported on add.", CLASS, "processAdd");
            return false;
        }
        
        // data is the caller's own object, so the chosen line name replaces the device name the
        // caller passed in.
        data.setDeviceName(lineName);
        
        if (data.isDhcpAssigned())
        {
            netLogger.trace("DHCP interface will be added ", CLASS, "processAdd");
        }
        else
        {
            netLogger.trace("Interface want to add " + data, CLASS, "processAdd");
        }
        
        /*
         * Verify that data network has an active IP
         */
        if (checkActiveIp && !hasActiveIp(network))
        {
            // hasActiveIp also refreshes interfaceList through processList, so the list is current
            // for the checks that follow.
            messageId = "BBP10603";
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAdd");
            return false;
        }
        
        /*
         * Verify that data IP and subnet is correct
         */
        if (checkActiveIp && !processTest(data))
        {
            // processTest reports its own failure; nothing has been created yet, so there is
            // nothing to undo.
            return false;
        }
        
        /*
         * Add host to DNS.
         */
        if (!data.isDhcpAssigned() && data.getHostName() != null)
        {
            // The DNS entry is written before the interface exists. A DNS failure is only traced
            // and the add goes on; if NetInterfaces.add later fails, the else branch removes the
            // entry with the same host, IP and mask.
            netLogger.trace("Try to add host to DNS first:" + data.getHostName(), CLASS, "processAdd");
            if (!platform.addInterfaceNameToDNS(data.getHostName(), data.getIpAddress(), data.getSubnetMask()))
            {
                netLogger.trace("error add host to DNS:" + data.getHostName(), CLASS, "processAdd");
            }
        }
        
        // A new NetInterfaces is used for each call, and its message fields describe only this
        // call's add and start.
        interfaces = new NetInterfaces();
        
        if (interfaces.add(data))
        {
            // The interface is defined but would not start, so its messages are copied to the
            // inherited fields before processRemove tries to take the definition away again.
            if (!interfaces.start(data))
            {
                messageId = interfaces.getMessageId();
                messageArgs = interfaces.getMessageArgs();
                messageCause = interfaces.getMessageCause();
                
                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
                netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
                
                if (data.isDhcpAssigned())
                {
                    netLogger.trace("Failed to start so try to clean up dhcp interface at line:" + data.getDeviceName(), CLASS, "processAdd");
                }
                else
                {
                    netLogger.trace("Failed to start so try to clean up interface:" + data, CLASS, "processAdd");
                }               
                
                // processRemove clears updateroute and needaddback on entry. They are saved and
                // restored around it so that routes collected by an earlier processRemove during
                // changeInterface are still there for any later re-add.
                ArrayList<NetRouteData> keptRoutes = updateroute;
                boolean keptAddBack = needaddback;
                // A null user means processRemove sends no remove notification. processRemove can
                // refuse, for example for a primary local or private address or a route that uses
                // this IP as gateway; that is only traced, and its message fields may replace
                // those copied from start.
                boolean removed = processRemove(data, null);
                updateroute = keptRoutes;
                needaddback = keptAddBack;
                if (!removed)
                {
                    if (data.isDhcpAssigned())
                    {
                        netLogger.trace("Failed to remove dhcp interface at line:" + data.getDeviceName(), CLASS, "processAdd");
                    }
                    else
                    {
                        netLogger.trace("Failed to remove interface:" + data, CLASS, "processAdd");
                    }   
                }
                
                // The add fails even when the cleanup succeeded.
                return false;
            }
            
            /*
             * Call extension point to notify other components of the added interface.
             */
            if (!data.isDhcpAssigned() && user != null)
                notifyIPAddExtensionPoint(data, user);
            
            // re-read the public interface name, it may have changed meanwhile
            publicInterface = platform.getPublicInterfaceName();
            
            // no public interface recorded in network.conf yet, or the recorded one is DHCP
            if (network == NetConstants.Network.PUBLIC && (publicInterface == null || "*IP4DHCP".equals(platform.getPublicIpAddressValue())))
            {
                // Reached for a public add when network.conf has no public interface or records
                // *IP4DHCP as the public address, so a static public address added after a DHCP
                // primary takes over as the recorded public IP.
                netLogger.trace("Set network.conf publicInterfaceName = " + lineName + " primaryPublicIpAddress = " + data.getIpAddress(), CLASS, "processAdd");
                
                platform.setPublicInterfaceName(lineName);
                platform.setPublicIpAddress(data.getIpAddress());
            }
            
            if (isChangeIp && updateroute != null && needaddback)
            {
                NetRouteIbmi netRouteIbmi = new NetRouteIbmi();
                for (NetRouteData x : updateroute)
                {
                    // A route that cannot be re-added is only warned about; the interface add
                    // still counts as a success.
                    if (!netRouteIbmi.processAdd(x, user))
                    {
                        messageId = "BBP10561";
                        messageArgs = new Object[] { x };
                        netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
                    }
                }
            }
            return true;
        }
        else
        {
            // The interface was never defined, so only the DNS entry written earlier needs to be
            // undone.
            messageId = "BBP10614";
            messageArgs = new Object[] { data };
            messageCause = interfaces.getMessageCause();
            
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processAdd");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processAdd");
            
            // undo add host to DNS
            if (!data.isDhcpAssigned() && data.getHostName() != null)
            {
                netLogger.trace("undo add host to DNS:" + data.getHostName(), CLASS, "processAdd");
                // Same host, IP and mask as the DNS add, so the entry created by this call is the
                // one removed.
                if (!platform.removeInterfaceNameFromDNS(data.getHostName(), data.getIpAddress(), data.getSubnetMask()))
                {
                    netLogger.trace("error remove host from DNS:" + data.getHostName(), CLASS, "processAdd");
                }
            }
            return false;
        }
    }
    
    /*
    * Change interface
    */
    @Override
    protected boolean changeInterface(NetInterfaceData dataOld, NetInterfaceData dataNew, boolean isPublic)
    {
        // Moves an interface from dataOld to dataNew. If the IP and mask are unchanged it does
        // nothing and returns true. If only the mask changed, it ends, changes and restarts the
        // interface in place. If the IP changed, it either adds a new primary private interface
        // next to the old one or removes the old interface and adds the new one. Each failure path
        // tries to put the old state back before returning false.
        netLogger.trace("Changing interface", CLASS, "changeInterface");
        // The flags are static and shared, so they are reset on entry in case another call or
        // instance left them set.
        checkActiveIp = true;
        isChangeIp = false;
        
        String lineName = null;
        NetConstants.Network network = dataNew.getNetwork();
        
        if (network == NetConstants.Network.PRIVATE)
        {
            lineName = privateInterface;
        }
        else if (network == NetConstants.Network.PUBLIC)
        {
            // The recorded public name is used as it is, with no fallback to dataNew's device
            // name.
            lineName = publicInterface;
        }
        else if (network == NetConstants.Network.LOCAL)
        {
            lineName = LOOPBACK;
        }
        else
        {
            netLogger.trace("Network type OTHER not supported on remove.", CLASS, "changeInterface");
            return false;
        }
        
        // Only dataNew is given the line name; dataOld keeps whatever device name it already had.
        dataNew.setDeviceName(lineName);
        netLogger.trace("New interface parameters:\n" + dataNew.toString(), CLASS, "changeInterface");
        
        /*
         * Verify that data network has an active IP
         */
        if (checkActiveIp && !hasActiveIp(network))
        {
            // Nothing has been changed yet, so the change can be refused without any rollback.
            messageId = "BBP10603";
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "changeInterface");
            return false;
        }
        
        // From here on, every return path sets checkActiveIp back to true before leaving, so the
        // flag stays false only while this method is running.
        checkActiveIp = false;
        
        String ip = dataNew.getIpAddress();
        
        NetInterfaces interfaces = new NetInterfaces();
        // Refreshes interfaceList before the change; a false result restores the flag before
        // returning.
        if (!processList())
        {
            checkActiveIp = true;
            return false;
        }
        /*
         * Check to see if the netmask changed or the IP alone changed.
         */
        String oldIp = dataOld.getIpAddress();
        // If both the IP and the mask match, neither branch runs, and the method falls through to
        // the flag reset and returns true without touching the interface.
        if (!oldIp.equals(ip) || !dataOld.getSubnetMask().equals(dataNew.getSubnetMask()))
        {
            if (oldIp.equals(ip))
            {
                // The in-place path never calls processAdd, so the active-IP checks are switched
                // back on at once.
                checkActiveIp = true;
                /*
                 * The netmask has changed: end the interface, change it and start it again.
                 */
                if (!interfaces.end(dataOld))
                {
                    // The old interface could not be ended and stays as it was; the inherited
                    // fields take the failure details from NetInterfaces.
                    netLogger.trace("error ending interface" + dataOld, CLASS, "changeInterface");
                    messageId = interfaces.getMessageId();
                    messageArgs = interfaces.getMessageArgs();
                    messageCause = interfaces.getMessageCause();
                    return false;
                }
                
                if (!interfaces.change(dataNew))
                {
                    // The old interface has already been ended, so it is restarted with its old
                    // definition. This path does not set messageId; the message text only goes to
                    // the trace.
                    netLogger.trace("BBP10652", CLASS, "changeInterface");
                    if (!interfaces.start(dataOld))
                    {
                        netLogger.trace("BBP10653" + dataOld.getIpAddress(), CLASS, "changeInterface");
                    }
                    
                    return false;
                }
                
                /*
                 * Start the new interface
                 */
                if (!interfaces.start(dataNew))
                {
                    // The new mask would not start. The definition is changed back to dataOld, and
                    // the old interface is restarted only if that change back succeeds.
                    netLogger.trace("BBP10653" + dataNew.getIpAddress(), CLASS, "changeInterface");
                    if (interfaces.change(dataOld))
                    {
                        if (!interfaces.start(dataOld))
                        {
                            netLogger.trace("BBP10653" + dataOld.getIpAddress(), CLASS, "changeInterface");
                        }
                    }
                    return false;
                }
                
            }
            else
            {
                // The address itself changes, so the interface is replaced instead of being
                // altered in place.
                netLogger.trace("New IP is different than old IP ", CLASS, "changeInterface");
                /*
                 * The IP Address has changed, use the add/remove process
                 */
                if (isPublic && dataOld.isPrimaryAddress() && dataOld.getNetwork() == NetConstants.Network.PRIVATE)
                {
                    // For a primary private address changed with isPublic true, the old interface
                    // is not removed: the new one is added beside it and marked primary, and the
                    // recorded private IP moves to the new address first and is set back to oldIp
                    // on each failure below.
                    netLogger.trace("Add new primary private interface for change", CLASS, "changeInterface");                   
                    dataNew.setPrimaryAddress(true);
                    checkActiveIp = true;
                    // The private IP in the platform settings is updated before the add, which is
                    // why each failure branch below restores oldIp.
                    platform.setPrivateIpAddress(ip);
                    if (!interfaces.add(dataNew))
                    {
                        messageId = "BBP10614";
                        messageArgs = new Object[] { dataNew };
                        messageCause = interfaces.getMessageCause();
                        netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
                        platform.setPrivateIpAddress(oldIp);
                        return false;
                    }
                    else
                    {
                        // A DHCP dataNew is only added here; it is not started, and the region is
                        // not changed.
                        if (!dataNew.isDhcpAssigned())
                        {
                            if (!interfaces.start(dataNew))
                            {
                                messageId = interfaces.getMessageId();
                                messageArgs = interfaces.getMessageArgs();
                                messageCause = interfaces.getMessageCause();
                                
                                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
                                netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeInterface");                                     
                                platform.setPrivateIpAddress(oldIp);
                                return false;
                            }
                            
                            // change the region when IP address changes
                            if (!changeRegion(dataOld, dataNew))
                            {
                                // Logs the messageId and messageArgs held at this point, then
                                // undoes the new interface and the private IP change.
                                netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "changeInterface");
                                if (messageCause != null)
                                    netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "changeInterface");
                                
                                platform.setPrivateIpAddress(oldIp);
                                // The results of the end and remove calls are not checked, and the
                                // method returns false either way.
                                interfaces.end(dataNew);
                                interfaces.remove(dataNew);
                                return false;
                            }
                        }
                    }  
                }
                else
                {
                    // Every other IP change is done as processRemove of the old interface followed
                    // by processAdd of the new one.
                    netLogger.trace("old interface is not primary private, remove it", CLASS, "changeInterface");
                    /*
                     * Check if the new address is in the same subnet
                     */
                    if(dataNew.getSubnetMask().equals(dataOld.getSubnetMask()) && 
                            NetAddressUtilities.isIpAddressInSameSubnet(dataNew.getIpAddress(), 
                                    dataOld.getIpAddress(), dataOld.getSubnetMask()))
                    {
                        isChangeIp = true;
                    }
                    /*
                     *  Delete the old interface.
                     */
                    if (!processRemove(dataOld, null))
                    {
                        netLogger.trace("failed remove old interface" + dataOld, CLASS, "changeInterface");
                        checkActiveIp = true;
                        isChangeIp = false;
                        if (!interfaces.start(dataOld))
                        {
                            netLogger.trace("failed restart old interface" + dataOld, CLASS, "changeInterface");
                        }                     
                        return false;
                    }
                    
                    // The primary flag moves to the new address so that processAdd and the
                    // platform update below treat it as primary.
                    if (dataOld.isPrimaryAddress())
                        dataNew.setPrimaryAddress(true);
                    
                    /*
                     * Add the new interface
                     */
                    netLogger.trace("Add new interface for change", CLASS, "changeInterface");
                    
                    // checkActiveIp is false, so processAdd skips hasActiveIp and processTest. If
                    // dataOld is then re-added while isChangeIp, needaddback and updateroute are
                    // still set, that processAdd also adds the saved routes back.
                    if (!processAdd(dataNew, null))
                    {
                        netLogger.trace("failed add new interface" + dataNew, CLASS, "changeInterface");
                        if (!processAdd(dataOld, null))
                        {
                            netLogger.trace("failed add old interface back" + dataOld, CLASS, "changeInterface");
                        }
                        checkActiveIp = true;
                        isChangeIp = false;
                        return false;
                    }
                    else
                    {
                        // The platform keeps a primary IP for each network, so the entry for the
                        // old network is updated to the new address.
                        if (dataOld.isPrimaryAddress())
                        {
                            /*
                             * Set the primary address
                             */
                            if (dataOld.getNetwork() == NetConstants.Network.PRIVATE)
                            {
                                platform.setPrivateIpAddress(ip);
                            }
                            else if (dataOld.getNetwork() == NetConstants.Network.PUBLIC)
                            {
                                platform.setPublicIpAddress(ip);
                            }
                        }
                    }
                }
            }
        }
        
        // This is the success path, and it leaves both shared flags at their default values.
        checkActiveIp = true;
        isChangeIp = false;
        return true;
    }
    
    /*
    * Change DHCP interface
    */
    @Override
    protected boolean changeDHCP(NetInterfaceData dataOld, NetInterfaceData dataNew, BbpUser user)
    {
        // Every DHCP change is accepted and reported as successful without any interface work.
        return true;
    }
    
    /*
    * Change VPN interface
    */
    @Override
    protected boolean changeVPN(NetInterfaceData dataOld, NetInterfaceData dataNew, BbpUser user)
    {
        // Every VPN change is accepted and reported as successful without any interface work.
        return true;
    }
    
    /**
     * checks to see if the bbp will strand any routes if the interface being changed 
     * to the requested ip and mask (newInterface)
     *
     * @return true if routes will not be stranded.
     */
    @Override
    protected boolean testForStrandedRoutes(NetInterfaceData oldInterface, NetInterfaceData newInterface)
    {
        // Checks static routes that are not default routes, using interfaceList as it currently
        // stands, since processList is not called here. It returns false at the first route that
        // either uses the old IP as its gateway or, when the mask changes, has its gateway in the
        // old subnet with no other interface to cover it. routesOK is never changed, so every
        // other case returns true.
        boolean routesOK = true;
        
        String oip = oldInterface.getIpAddress();
        
        NetRouteIbmi rIbmi = new NetRouteIbmi();
        
        if (!rIbmi.processList())
            return false;
        
        // The loop runs over a copy of the route list from NetRouteIbmi, not over the list itself.
        ArrayList<NetRouteData> rList = new ArrayList<>(rIbmi.getRouteList());
        
        /*
         * When changing the subnet be sure that the old interface isn't the gateway of a static route
         */
        Iterator<NetRouteData> iter = rList.iterator();
        while (iter.hasNext())
        {
            NetRouteData rd = iter.next();
            if (!rd.isDynamic() && !rd.isDefaultRoute())
            {
                String ipr = rd.getGateway();
                if (ipr != null && ipr.equals(oip))
                {
                    messageId = "BBP10633";
                    messageArgs = new Object[] { oip };
                    netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "testForStrandedRoutes");
                    return false;
                }
                
                /*
                 * If the subnet is being changed but the new subnet is covering
                 * an existing route, then there should be another interface that
                 * would cover that route.
                 */
                if (NetAddressUtilities.isIpAddressInSameSubnet(ipr, oip, oldInterface.getSubnetMask())
                        && !newInterface.getSubnetMask().equals(oldInterface.getSubnetMask()))
                {
                    Iterator<NetInterfaceData> iter1 = interfaceList.iterator();
                    
                    boolean foundSecondIfc = false;
                    
                    // The search stops at the first interface that covers the gateway.
                    while (iter1.hasNext() && !foundSecondIfc)
                    {
                        NetInterfaceData nidt = iter1.next();
                        // does the interface exist?
                        if (nidt.getNetwork() == oldInterface.getNetwork()
                                && !nidt.isDhcpAssigned()
                                && !nidt.getIpAddress().equals(oip)
                                && NetAddressUtilities.isIpAddressInSameSubnet(ipr, nidt.getIpAddress(), nidt
                                        .getSubnetMask()))
                        {
                            foundSecondIfc = true;
                        }
                    }
                    
                    // No other interface on the same network covers the gateway, so the new mask
                    // would strand the route.
                    if (!foundSecondIfc)
                    {
                        netLogger.trace("foundSecondIfc" + foundSecondIfc, CLASS, "testForStrandedRoutes");
                        messageId = "BBP10633";
                        messageArgs = new Object[] { oip };
                        netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "testForStrandedRoutes");
                        return false;
                    }
                }
            }
        }
        
        return routesOK;
    }
    
    @Override
    public boolean processList()
    {
        // Copies the current NetInterfaces list into interfaceList. A null or empty result leaves
        // the earlier contents in place, and the method returns true in every case.
        netLogger.traceFinest("", CLASS, "processList");
        NetInterfaces interfaces = new NetInterfaces();
        
        NetInterfaceData[] interfaceArray = interfaces.getInterfaceList();
        if (interfaceArray != null && interfaceArray.length > 0)
        {
            netLogger.traceFiner("Number of entries to return: " + interfaceArray.length, CLASS, "processList");
            // The list is cleared only when new entries exist, which means an empty platform list
            // never empties interfaceList.
            interfaceList.clear();
            for (NetInterfaceData interfaceData : interfaceArray)
            {
                interfaceList.add(interfaceData);
            }
        }
        else
        {
            netLogger.trace("No entries to return", CLASS, "processList");
        }
        return true;
    }
    
    @Override
    public boolean processRemove(NetInterfaceData dataIn, BbpUser _user)
    {
        // Ends and removes the interface that matches data on its network. It first validates the
        // data, finds the interface in interfaceList, refuses a primary local or private address
        // and checks static routes. After a successful removal it updates DNS and, if the primary
        // public interface was removed, picks another. It returns true only when
        // NetInterfaces.remove succeeds.
        netLogger.traceFinest("", CLASS, "processRemove");
        NetInterfaceData data = dataIn;
        String lineName = null;
        NetInterfaces interfaces;
        
        String ip = data.getIpAddress();
        String mask = data.getSubnetMask();
        NetConstants.Network network = data.getNetwork();
        
        // These are reset on each call; processAdd saves and restores them around its own call so
        // that its caller's route list survives.
        needaddback = false;
        updateroute = new ArrayList<NetRouteData>();
        
        if (network == NetConstants.Network.PRIVATE)
        {
            lineName = privateInterface;
        }
        else if (network == NetConstants.Network.PUBLIC)
        {
            // May be null when no public interface is recorded, and that null then becomes the
            // device name used for the removal.
            lineName = publicInterface;
        }
        else if (network == NetConstants.Network.LOCAL)
        {
            lineName = LOOPBACK;
        }
        else
        {
            netLogger.trace("Network type OTHER not supported on remove.", CLASS, "processRemove");
            return false;
        }
        
        // The caller's object is changed to carry the line name that end and remove will use.
        data.setDeviceName(lineName);
        
        // validate returns null for valid data, and any other value becomes messageCause.
        String msg = data.validate();
        if (msg != null)
        {
            netLogger.trace("Address validate failed", CLASS, "processRemove");
            messageId = "BBP10600";
            messageCause = msg;
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRemove");
            netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "processRemove");
            return false;
        }
        
        interfaces = new NetInterfaces();
        // Refreshes interfaceList so the lookup and route coverage checks below see the current
        // interfaces.
        if (!processList())
            return false;
        
        // find the existing interface and take over its primary flag
        boolean found = false;
        // A DHCP request matches the first DHCP interface on the same network and takes that
        // interface's IP. A static request must match IP, mask and network exactly. In both cases
        // the existing interface's primary flag is copied into data, and that flag drives the
        // primary checks below.
        Iterator<NetInterfaceData> iter = interfaceList.iterator();
        while (iter.hasNext())
        {
            NetInterfaceData nidExisting = iter.next();
            // found is reset for each entry and is true after a break, so it stays false both when
            // no entry matches and when the list is empty.
            found = false;
            if (data.isDhcpAssigned())
            {
                if (nidExisting.isDhcpAssigned() && 
                    network == nidExisting.getNetwork())
                {
                    found = true;
                    ip = nidExisting.getIpAddress();
                    data.setPrimaryAddress(nidExisting.isPrimaryAddress());
                    
                    break;
                }
            }
            else
            {
                if (ip.equals(nidExisting.getIpAddress()) &&
                    mask.equals(nidExisting.getSubnetMask()) &&
                    network == nidExisting.getNetwork())
                {
                    found = true;
                    data.setPrimaryAddress(nidExisting.isPrimaryAddress());
                    break;
                }
            }
        }
        if (!found)
        {
            if (data.isDhcpAssigned())
                messageId = "BBP10360";
            else
            {
                messageId = "BBP10630";
                messageArgs = new Object[] { ip };
            }
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
            return false;
        }
        
        /*
        * Make sure we don't remove the primary local or private IP address interface
        */
        if (data.isPrimaryAddress() && 
            (network == NetConstants.Network.LOCAL || network == NetConstants.Network.PRIVATE))
        {
            // Primary local and primary private addresses are never removed here; a primary public
            // address may be removed and is replaced further down.
            messageId = "BBP10631";
            messageArgs = new Object[] { ip };
            netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
            return false;
        }
        
        // check the static routes before removing an interface that is not DHCP assigned
        if (!data.isDhcpAssigned())
        {
            
            // Route checks apply only to static interfaces; a DHCP interface goes straight to
            // ending and removal.
            NetRouteIbmi routes = new NetRouteIbmi();
            if (!routes.processList())
            {
                messageId = routes.getMessageId();
                messageCause = routes.getMessageCause();
                messageArgs = routes.getMessageArgs();
                netLogger.severe(new BBPMessage(messageId, null, messageCause), CLASS, "processRemove");
                return false;
            }
            
            ArrayList<NetRouteData> lstroutes = new ArrayList<>(routes.getRouteList());
            
            /*
             * See if any static routes are specified with the gateway address of the interface
             * being removed.
             */
            NetRouteData plist[] = lstroutes.toArray(new NetRouteData[0]);
            // Dynamic routes are skipped, but default routes are checked here, which
            // testForStrandedRoutes does not do.
            for (int sl = 0; sl < plist.length; sl++)
            {
                NetRouteData rd = plist[sl];
                if (rd.isDynamic()) // skip no static routes
                    continue;
                
                String ipr = rd.getGateway();
                // A static route whose gateway is this exact address blocks the removal, even
                // during an IP change.
                if (ipr != null && ipr.equals(ip))
                {
                    netLogger.trace("Found static route" + rd.toString(), CLASS, "processRemove");
                    messageId = "BBP10633";
                    messageArgs = new Object[] { ip };
                    netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
                    return false;
                }
                
                /*
                 * If the subnet is being removed do all static routes on that subnet
                 * get covered by another IP interface.
                 */
                netLogger.traceFinest("Checking route: " + ipr, CLASS, "processRemove");
                if (NetAddressUtilities.isIpAddressInSameSubnet(ipr, ip, mask))
                {
                    boolean foundSecondIfc = false;
                    // Every route in the subnet is collected, covered or not. When needaddback
                    // ends up true, all collected routes are removed and later re-added, including
                    // the covered ones.
                    updateroute.add(rd);
                    Iterator<NetInterfaceData> iter1 = interfaceList.iterator();
                    
                    // The loop does not stop at the first match, so the trace shows every
                    // interface that covers the gateway.
                    while (iter1.hasNext())
                    {
                        NetInterfaceData nidt = iter1.next();
                        // does the interface exist?
                        if (nidt.getNetwork() == network
                                && !nidt.isDhcpAssigned()
                                && !nidt.getIpAddress().equals(ip)
                                && NetAddressUtilities.isIpAddressInSameSubnet(ipr, nidt.getIpAddress(), nidt
                                        .getSubnetMask()))
                        {
                            netLogger.trace("Second interface found: " + nidt, CLASS, "processRemove");
                            foundSecondIfc = true;
                        }
                    }
                    
                    if (!foundSecondIfc)
                    {
                        // During a same-subnet IP change, an uncovered route is marked for
                        // re-adding instead of blocking the removal.
                        if(isChangeIp)
                        {
                            needaddback = true;
                        }
                        else
                        {
                            messageId = "BBP10633";
                            messageArgs = new Object[] { ip };
                            netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
                            return false;
                            
                        }
                    }                  
                }
            }
        }
        
        /*
        * Remove the interface
        */
        if (interfaces.end(data))
        {
            // The interface is ended before its routes and its definition are removed, so if a
            // later step fails, the interface is left ended.
            netLogger.trace("End interface and remove host name", CLASS, "processRemove");
            
            /*
       * Call extension point to notify other components of the removed interface.
       */
            if (!data.isDhcpAssigned() && _user != null)
                notifyIPRemoveExtensionPoint(data, _user);           
            
            // A route that cannot be removed ends the call with false: the interface stays ended
            // but defined, and routes already removed stay removed.
            if (updateroute!=null && needaddback)
            {
                NetRouteIbmi netRouteIbmi = new NetRouteIbmi();
                for (NetRouteData x:updateroute)
                {                   
                    if (!netRouteIbmi.processRemove(x, _user))
                    {
                        messageId = "BBP10571";
                        messageArgs = new Object[] { x };
                        netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
                        return false;
                    }
                }
                
            }
            
            // The DNS entry and the network.conf public settings change only after the definition
            // has been removed.
            if (interfaces.remove(data))
            {
                /*
                 * Delete host from DNS.
                 */
                if (!data.isDhcpAssigned() && data.getHostName() != null)
                {
                    // DNS is removed only for static interfaces, so ip here is still the caller's
                    // address, never one taken from a DHCP match.
                    if (!platform.removeInterfaceNameFromDNS(data.getHostName(), ip, mask))
                    {
                        netLogger.trace("error remove host from DNS :" + data.getHostName(), CLASS, "processRemove");
                    }
                }
                
                // the primary public interface was removed, pick a new one
                if (data.isPrimaryAddress() && data.getNetwork() == NetConstants.Network.PUBLIC)
                {
                    /*
                     * Find at least one interface left on this network
                     */
                    netLogger.trace("clean up network.conf for primary public" + data, CLASS, "processRemove");
                    
                    // The public settings are cleared first. interfaceList still holds the list
                    // from before the removal, so the removed interface is skipped by its IP in
                    // the loop below.
                    platform.setPublicInterfaceName(null);
                    platform.setPublicIpAddress(null);
                   
                    // give preference to dynamic address
                    boolean set = false;
                    // Holds the first active static public interface, which is used only if no
                    // active DHCP interface is found.
                    NetInterfaceData _data = null;
                    
                    iter = interfaceList.iterator();
                    while (iter.hasNext())
                    {
                        NetInterfaceData nidExisting = iter.next();
                        if (network == nidExisting.getNetwork())
                        {
                            // Only active interfaces on the same network whose IP differs from the
                            // removed one can become primary.
                            if (nidExisting.isActive() && !nidExisting.getIpAddress().equals(ip))
                            {
                                if (!nidExisting.isDhcpAssigned())
                                {
                                    if (_data == null)
                                        _data = nidExisting;

                                    netLogger.trace("Found static primary public" + nidExisting, CLASS, "processRemove");
                                    continue;
                                }
                                   
                                netLogger.trace("Set dhcp primary public" + nidExisting, CLASS, "processRemove");
                                // The first active DHCP interface found wins, and it is recorded
                                // with the address value *IP4DHCP rather than a concrete IP.
                                nidExisting.setPrimaryAddress(true);
                                // found a dynamic address it's primary now
                                platform.setPublicInterfaceName(lineName);   
                                platform.setPublicIpAddress("*IP4DHCP");                                                    
                                set = true;
                                break;
                            }
                        }
                    }
                    
                    // With no DHCP candidate, the first active static public interface becomes
                    // primary, recorded with its own IP.
                    if (!set && _data != null)
                    {
                        netLogger.trace("Set static primary public" + _data, CLASS, "processRemove");
                        _data.setPrimaryAddress(true);
                        // found a static address it's primary now
                        platform.setPublicInterfaceName(lineName);
                        platform.setPublicIpAddress(_data.getIpAddress());
                    }                  
                    
                    // When no replacement was recorded, the firewall is stopped, its public device
                    // is cleared and it is initialized again.
                    if (platform.getPublicInterfaceName() == null)
                    {
                        NetFirewallServices pFW = NetFirewallServices.getPlatform();
                        pFW.firewallStop();
                        pFW.setPublicDevice(null);
                        pFW.firewallInitialize();
                    }
                }
                return true;
            }
            else
            {
                // restore the routes and the DNS entry
                messageId = interfaces.getMessageId();
                messageArgs = interfaces.getMessageArgs();
                messageCause = interfaces.getMessageCause();
                if (updateroute!=null && needaddback)
                {
                    NetRouteIbmi netRouteIbmi = new NetRouteIbmi();
                    for (NetRouteData x:updateroute)
                    {                   
                        if (!netRouteIbmi.processAdd(x, _user))
                        {
                            messageId = "BBP10561";
                            messageArgs = new Object[] { x };
                            netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemove");
                            return false;
                        }
                    }
                    
                }
                
                /*
                 * Re-add host to DNS.
                 */
                if (!data.isDhcpAssigned() && data.getHostName() != null)
                {
                    if (!platform.addInterfaceNameToDNS(data.getHostName(), ip, mask))
                    {
                        netLogger.trace("error remove host from DNS :" + data.getHostName(), CLASS, "processRemove");
                    }
                }
            }
        }
        else
        {
            // Ending the interface failed before any route or DNS change, so only the reset
            // updateroute and needaddback values differ from before the call.
            netLogger.trace("error ending interface", CLASS, "processRemove");
        }
        return false;
    }
    
    @Override
    public boolean processFind(NetConstants.Network network, String ip0, String lineName0)
    {
        // Proposes an address for a new interface on the given network and stores it in the
        // inherited address field. ip0 lists addresses to avoid, separated by commas or spaces,
        // and lineName0 names an optional line description. For a local network it proposes the
        // address after the highest loopback address. For other networks it picks a line, chooses
        // a base interface on it and derives a free IP. It returns true even when no IP could be
        // found, in which case address is not set.
        netLogger.traceFinest("", CLASS, "processFind");
        String excludeIp = "";
        String lineName = lineName0;
        
        if (network == null)
        {
            messageId = "BBP10005";
            netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
            return false;
        }
        
        if (ip0 == null)
        {
            excludeIp = "";
        }
        else
        {
            String ip = ip0;
            if (ip.contains(","))
                ip = ip.replaceAll(",", " ");
            excludeIp = ip + " ";
            
        }
        
        // A line name that the caller supplies must exist in the line descriptions, even if a
        // recorded public or private name replaces it below.
        if (lineName0 != null)
        {
            if (!NetLineDescriptions.getLineList().contains(lineName0))
            {
                messageId = "BBP10005";
                netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
                netLogger.trace("ERROR: Line description " + lineName0 + " doesn't exist.", CLASS, "processFind");
                return false;
            }
        }
        
        // A new platform services object is used here, not the instance field, and this local
        // variable hides the field.
        NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
        if (network == NetConstants.Network.PUBLIC)
        {
            // A recorded public interface name takes priority over the line the caller named.
            String pName = platform.getPublicInterfaceName();
            if (pName != null)
                lineName = pName;
            
            // The public port must be plugged in before any address is proposed for it.
            if (!platform.isPublicPluggedIn())
            {
                messageId = "BBP10602";
                netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
                return false;
            }        
        }
        else if (network == NetConstants.Network.PRIVATE)
        {            
            String pName = platform.getPrivateInterfaceName();
            if (pName != null)
                lineName = pName;

            if (!platform.isPrivatePluggedIn())
            {
                messageId = "BBP10601";
                netLogger.severe(new BBPMessage(messageId, null), CLASS, "processFind");
                return false;
            }
        }
        else
        {
            // Every network other than PUBLIC or PRIVATE uses the loopback line, but only LOCAL
            // takes the loopback shortcut below.
            lineName = LOOPBACK;        
        }
        
        if (!processList())
            return false;
        
        /*
         * set the hostname
         */
        String hostName = platform.getHostname();
        // Loopback addresses use "localhost" as the base for the generated host name.
        if (network == NetConstants.Network.LOCAL)
        {
            hostName = "localhost";
        }
        NetAppSpecificHostName appHostName = new NetAppSpecificHostName(hostName);
        /*
         * For loopback all we need is the highest address + 1
         * since there is no device information specified for loopback
         */
        if (network == NetConstants.Network.LOCAL)
        {
            long highestAddr = 0x00000000;
            Iterator<NetInterfaceData> iter = interfaceList.iterator();
            
            while (iter.hasNext())
            {
                address = iter.next();
                if (address.getNetwork() != network)
                {
                    continue;
                }
                long addr = NetAddressUtilities.ipAddressToLong(address.getIpAddress());
                if (addr > highestAddr)
                {
                    highestAddr = addr;
                }
            }
            address = new NetInterfaceData();
            address.setIpAddress(NetAddressUtilities.longToIpAddress(highestAddr + 1));
            address.setSubnetMask("255.0.0.0");
            address.setNetwork(network);
            address.setHostName(appHostName.getName());
            address.setLabel("IBM_" + address.getDeviceName() + "_" + address.getIpAddress());
            
            netLogger.trace("The next available loopback address is " + address.getIpAddress(), CLASS, "processFind");
            
            return true;
        }
        
        // Becomes the existing interface on the chosen line whose address and mask serve as the
        // base for the proposal.
        NetInterfaceData nidClose = null;
        
        NetRoutes routes = new NetRoutes();
        
        /* Find line name if it is not given  */
        if (lineName == null)
        {
            // No line is known yet, so interfaces on the OTHER network are scanned. A device that
            // carries an excluded IP is skipped. A static interface replaces any earlier choice
            // and ends the scan if it has a default gateway. A DHCP interface is used only while
            // nothing has been chosen yet.
            String deviceName = null;
            
            /* First, find line name associated with an existing IP address on OTHER network */
            Iterator<NetInterfaceData> iter = interfaceList.iterator();
            while (iter.hasNext())
            {
                NetInterfaceData nid = iter.next();
                
                if (nid.getNetwork() != NetConstants.Network.OTHER)
                {
                    continue;
                }
                
                deviceName = nid.getDeviceName();
                
                String[] exs = excludeIp.split(" ");
                
                for (int i = 0; i < exs.length; i++)
                {
                    for (NetInterfaceData eif : interfaceList)
                    {
                        if (exs[i].equals(eif.getIpAddress()))
                        {
                            // The device is dropped when any excluded address is assigned to it.
                            if (deviceName.equals(eif.getDeviceName()))
                            {
                                deviceName = null;
                            }
                            break;
                        }
                    }
                    
                    if (deviceName == null)
                    {
                        break;
                    }
                }
                
                if (deviceName == null)
                {
                    continue;
                }
                if (nid.isDhcpAssigned())
                {
                    if (lineName == null)
                    {
                        lineName = deviceName;
                    }
                }
                else
                {
                    lineName = deviceName;
                    
                    /* Check to see if gateway */
                    
                    if (routes.findDefaultGateway(nid.getIpAddress(), nid.getSubnetMask()) != null)
                    {
                        break;
                    }
                }
            }
            // With no usable OTHER interface, the first line description that no interface uses is
            // chosen, and lineName stays null if every line is in use.
            if (lineName == null)
            {
                /* Find any free line description on the system */
                netLogger.trace("No acceptable existing device found.", CLASS, "processFind");
                
                ArrayList<String> lineList = NetLineDescriptions.getLineList();
                Iterator<String> lineIter = lineList.iterator();
                
                while (lineIter.hasNext())
                {
                    deviceName = lineIter.next();
                    
                    Iterator<NetInterfaceData> ifcIter = interfaceList.iterator();
                    while (ifcIter.hasNext())
                    {
                        NetInterfaceData nid = ifcIter.next();
                        if (nid.getDeviceName().equals(deviceName))
                        {
                            deviceName = null;
                            break;
                        }
                    }
                    if (deviceName != null)
                    {
                        lineName = deviceName;
                        break;
                    }
                }
            }
            
            netLogger.trace("Selected line name " + lineName, CLASS, "processFind");
        }
        
        /* One more try */
        Iterator<NetInterfaceData> iter = interfaceList.iterator();
        while (iter.hasNext())
        {
            NetInterfaceData nid = iter.next();
            
            if (nid.getIpAddress() != null)
            {
                excludeIp += nid.getIpAddress() + " ";
            }
            
            // When lineName is null, equalsIgnoreCase never matches, so no base interface is
            // chosen here.
            if ((nid.getDeviceName()).equalsIgnoreCase(lineName))
            {
                if (nidClose == null)
                {
                    nidClose = nid;
                }
                else if (nidClose.isDhcpAssigned())
                {
                    nidClose = nid;
                }
                else if (!nid.isDhcpAssigned())
                {
                    if ((NetAddressUtilities.ipAddressToLong(nidClose.getIpAddress()) < (NetAddressUtilities
                            .ipAddressToLong(nid.getIpAddress())))
                            &&
                            ((routes.findDefaultGateway(nid.getIpAddress(), nid.getSubnetMask()) != null) || (routes
                            .findDefaultGateway(nidClose.getIpAddress(), nidClose.getSubnetMask()) == null)))
                    {
                        nidClose = nid;
                    }
                }
            }
        }
        
        /* If still nothing found */
        if (nidClose == null || nidClose.isDhcpAssigned())
        {
            /* make sure the line description exists & get add it to the interface list */
            NetInterfaces interfaces = new NetInterfaces();
            
            // With no static base interface, the DHCP interface on the line is used instead, and
            // it is created if needed.
            if (nidClose == null)
            {
                nidClose = interfaces.getDhcpInterface(lineName);
            }
            
            /* compose the dhcp interface for the line description */
            if (nidClose == null)
            {
                nidClose = new NetInterfaceData();
                nidClose.setDeviceName(lineName);
                nidClose.setDhcpAssigned(true);
                nidClose.setIpAddress("0.0.0.0");
                nidClose.setNetwork(NetConstants.Network.OTHER);
                
                /* add the dhcp interface */
                interfaces.add(nidClose);
            }
            else if (!nidClose.isActive())
            {
                // An existing inactive DHCP interface is registered with NetUndoInterface before
                // it is started below.
                new NetUndoInterface().registerUndoStart(nidClose);
            }
            
            /* start the dhcp interface */
            if (!nidClose.isActive())
            {
                // After a successful start the DHCP interface is read again to get its assigned
                // IP. If the start fails, nidClose is kept unchanged.
                if (interfaces.start(nidClose))
                {
                    // just started, refresh the ip
                    nidClose = interfaces.getDhcpInterface(lineName);
                    netLogger.trace("DHCP assigned IP address is  " + nidClose.getIpAddress(), CLASS, "processFind");
                }
            }
            
            /* Did we get an ip */
            if (nidClose.getIpAddress().equals("0.0.0.0"))
            {
                netLogger.trace("Did't find any ip address on " + lineName, CLASS, "processFind");
                return true;
            }
        }
        
        /* Check to see if the found IP is on OTHER network. Then use it. */
        if (nidClose.getNetwork() == NetConstants.Network.OTHER)
        {
            // address is the same object as the list entry, so the setters below change that entry
            // as well.
            address = nidClose;
            String hn = address.getHostName();
            if (hn == null)
            {
                address.setHostName(appHostName.getName());
            }
            
            // try to grab the next free address so that if for example 192.168.1.1 is assigned by dhcp
            // we take a look if 192.168.1.2 or so is also available. if so we return 192.168.1.2 to
            // the user instead of 192.168.1.1
            if (address.isDhcpAssigned())
            {
                // If findFreeIpAddress returns no address, the DHCP address itself is proposed and
                // stays marked as DHCP.
                NetUtilitiesIbmi utilities = new NetUtilitiesIbmi();
                String freeIP = utilities.findFreeIpAddress(lineName, address.getIpAddress(), address.getSubnetMask(), excludeIp); 
                if(freeIP != null)
                {
                    address.setIpAddress(freeIP);
                    address.setDhcpAssigned(false);
                    address.setHostName(appHostName.getName());
                }
            }
            
            // address keeps its OTHER network and device name from the existing interface; only
            // its host name and possibly its IP change.
            netLogger.trace("Selected existing IP address " + address.getIpAddress() + " on device " +
                    address.getDeviceName() + " since the " + network + " network is not configured yet", 
                    CLASS, "processFind");
        }
        else
        {
            /* Generate a free IP address for the selected line */
            String subnet = nidClose.getIpAddress();
            String mask = nidClose.getSubnetMask();
            
            NetUtilitiesIbmi utilities = new NetUtilitiesIbmi();
            String freeIP = utilities.findClosestFreeIpAddress(lineName, subnet, mask, excludeIp);
            
            address = new NetInterfaceData();
            
            address.setIpAddress(freeIP);
            address.setSubnetMask(mask);
            address.setNetwork(network);
            address.setHostName(appHostName.getName());
            address.setDeviceName(lineName);
            address.setLabel("IBM_" + address.getDeviceName() + "_" + address.getIpAddress());
            
            netLogger.trace("The next free IP address on " + lineName + " is " + freeIP, CLASS, "processFind");
        }
        
        return true;
    }
    
    /**
     * Refreshes interfaceList and reports whether any interface on the given network is active;
     * processAdd and changeInterface require this before they make changes.
     */
    public boolean hasActiveIp(NetConstants.Network network)
    {
        /*
         * Check if the network has an active IP address.
         */
        if (!processList())
            return false;
        
        boolean found = false;
        
        Iterator<NetInterfaceData> iter = interfaceList.iterator();
        while (iter.hasNext())
        {
            NetInterfaceData nid = iter.next();
            // The first active interface on the network is enough, and the loop stops there.
            if (network == nid.getNetwork() && nid.isActive())
            {
                found = true;
                netLogger.trace("Found active ifc" + nid, CLASS, "hasActiveIp");
                break;
            }
        }
        netLogger.trace("Found active ifc:" + found, CLASS, "hasActiveIp");
        return found;
    }
}
