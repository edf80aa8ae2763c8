/*
 * Collects a snapshot of the system's network state when the object is constructed, running a
 * fixed series of probes whose results are stored through setters and adders inherited from
 * NetNetworkStatusServer. Interface, gateway, DNS and firewall data come from platform helpers
 * such as NetInterfaces, NetRoutes, NetResolver and NetFirewallServices. DHCP and NTP are always
 * reported as unconfigured and VPN as unsupported. Only the interface probe catches exceptions,
 * logging a warning instead of throwing. The static maskAddress helper stands apart from the
 * probes.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetNetworkStatusCommon;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.server.NetFirewallServices;
import com.ibm.bbp.net.server.NetNetworkStatusServer;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.IOException;
import java.net.InetAddress;

public class NetNetworkStatusIbmi extends NetNetworkStatusServer 
{
    private static final String CLASS = NetNetworkStatusIbmi.class.getName();
    
	public NetNetworkStatusIbmi() 
	{
        BBPLogger logger=BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        logger.traceFinest("Get network status",CLASS,"ctor");

		// Captured once, before any probe runs, so every probe that takes startTime shares the
		// same reference time.
		long startTime = System.currentTimeMillis();
		
		getInterfaceStatus(logger);
		getFirewallStatus(logger);
		getGatewayStatus(logger);
		getDNSStatus(logger);
        getDHCPStatus(logger,startTime);
        getNTPStatus(logger);
        getVPNStatus(logger,startTime);
        getInternetStatus(logger,startTime);
	}

	
	/**
	 * Adds one DNSServer per configured entry, in list order, each with the result of
	 * resolver.isValidDnsAddress; a null or empty list records nothing and logs nothing further.
	 */
	private void getDNSStatus(BBPLogger logger) 
	{
        logger.traceFinest("Get DNS status", CLASS, "getDNSStatus");
		
        NetResolver resolver = new NetResolver();
		String[]    list     = resolver.getDnsList();

		if (list == null || list.length == 0) {
			return;
		}

		for (int i=0; i < list.length; i++) {
			boolean status = resolver.isValidDnsAddress(list[i]);
			logger.traceFiner("DNS server " + list[i] + " status: " +
			        (status?"OK":"Error"), CLASS, "getDNSStatus");
			addDNSServer(new NetNetworkStatusCommon.DNSServer(list[i], status));
		}
	}
		
	
	/**
	 * Chooses one gateway from the default routes. A public route always replaces any earlier
	 * choice, so the last public default route wins. A private route is taken only while nothing
	 * has been chosen yet, so the first private one counts and only when no public one follows.
	 * Default routes on any other network are logged and skipped.
	 */
	private void getGatewayStatus(BBPLogger logger) 
	{
        logger.traceFinest("Get Gateway status", CLASS, "getGatewayStatus");

		String  gateway = null;

		NetRoutes                  routes      = new NetRoutes();
		NetRouteData[]             routeList   = routes.getRouteList();
		
		if (routeList != null) {
		    
		        String  gatewayIf = null;
		        NetPlatformServicesIbmi platformServices = new NetPlatformServicesIbmi();
		        String  publicIf  = platformServices.getPublicInterfaceName();
		        String  privateIf = platformServices.getPrivateInterfaceName();
		    
    			for (int i=0; i < routeList.length; i++) {
    				if (routeList[i].isDefaultRoute()) {
    				    
    				    NetConstants.Network network = routeList[i].getNetwork();
    				    
    				    if (network == NetConstants.Network.PUBLIC) {
        					gateway = routeList[i].getGateway();
		        			gatewayIf = publicIf;
    				    }
    				    else if (network == NetConstants.Network.PRIVATE) {
	        					if (gateway == null) { // Use private gateway only if no public gateway
	        						gatewayIf = privateIf;
	        						gateway = routeList[i].getGateway();
	        					}
    				    }
    				    else {
    				        logger.traceFiner("Skipping default route " + routeList[i].getGateway(), CLASS, "getGatewayStatus");
    				    }
					}
				}
		
    			// Both a missing gateway and a missing interface name (the platform returned no
    			// name for the chosen network) log BBP10819 and leave the gateway unset.
    			if (gateway == null) { 
    			    logger.warning("BBP10819", CLASS, "getGatewayStatus");
    			}
    			else if (gatewayIf == null) { 
                    logger.warning("BBP10819", CLASS, "getGatewayStatus");
    			}
    			else {
	        
		            // The gateway is reported OK without a check unless the line supports ARP, in
		            // which case the result comes from whether the gateway address answers on that
		            // interface.
		            boolean status = true;
		            
		            if (NetLineDescriptions.doesDeviceSupportArp(gatewayIf)) {
		                status = NetInterfaces.isIpAddressInUse(gatewayIf, gateway);
		            }

		            logger.traceFiner("Gateway " + gateway + " status: " +
		                    (status?"OK":"Error"), CLASS, "getGatewayStatus");
		            setGateway(new NetNetworkStatusCommon.Gateway(gateway, status));
    			}
		}
		else {
		    // A null route list records no gateway at all.
		    logger.warning("BBP10821", CLASS, "getGatewayStatus");
		}
	}


	/**
	 * Folds the per-address entries into at most one private and one public Interface. The first
	 * entry of each network supplies the device name, every entry adds its address, and any single
	 * inactive entry marks the whole interface DOWN. For example, two public entries with the
	 * second inactive give one public interface holding both addresses, status DOWN.
	 */
	private void getInterfaceStatus(BBPLogger logger) 
	{
	       logger.traceFinest("Get interface status", CLASS, "getInterfaceStatus");

	       try {

	           NetInterfaces  interfaceVerb  = new NetInterfaces();
		      NetInterfaceData[]    netIf    = interfaceVerb.getInterfaceList();
		    
	    	    if (netIf != null && netIf.length > 0) {
	    	    
	    	        NetNetworkStatusCommon.Interface privateIf = null;
	    	        NetNetworkStatusCommon.Interface publicIf = null;
	    	        
	    	        for (int i=0; i < netIf.length; i++) {

	    	            NetConstants.Network network = netIf[i].getNetwork();
	    	            
	    	            if (network == NetConstants.Network.PRIVATE) {
	    	                
	    	                if (privateIf == null) {
	    	                    privateIf = new NetNetworkStatusCommon.Interface(netIf[i].getDeviceName(), NetNetworkStatusCommon.Interface.Status.UP, network);
	    	                    logger.traceFiner("Private Interface " + netIf[i].getDeviceName(), CLASS, "getInterfaceStatus");
	    	                }
	    	                
	    	                String address = netIf[i].getIpAddress();
	    	                privateIf.addAddress(address);
	    	                
	    	                if (!netIf[i].isActive()) {
	    	                    privateIf.setStatus(NetNetworkStatusCommon.Interface.Status.DOWN);
	    	                }
	    	            
	                        logger.traceFiner("IP Address " + address + " active: " + netIf[i].isActive(), CLASS, "getInterfaceStatus");
	    	            }
	    	            else if (network == NetConstants.Network.PUBLIC) {
	                        if (publicIf == null) {
	                            publicIf = new NetNetworkStatusCommon.Interface(netIf[i].getDeviceName(), NetNetworkStatusCommon.Interface.Status.UP, network);
                                logger.traceFiner("Public Interface " + netIf[i].getDeviceName(), CLASS, "getInterfaceStatus");
	                        }
	                        
	                        String address = netIf[i].getIpAddress();
	                        publicIf.addAddress(address);
	                        
	                        if (!netIf[i].isActive()) {
	                            publicIf.setStatus(NetNetworkStatusCommon.Interface.Status.DOWN);
	                        }
	                    
	                        logger.traceFiner("IP Address " + address + " active: " + netIf[i].isActive(), CLASS, "getInterfaceStatus");
	    	            }    	            
	    	        }
	    	        
	                // Interfaces are added only after the loop, so an exception thrown while
	                // reading entries records none of them.
	                if (privateIf != null) {
	                    addInterface(privateIf);
	                }
	                
	                if (publicIf != null) {
	                    addInterface(publicIf);
	                }
	                else if (NetPlatformServicesIbmi.getPlatform().isPublicPluggedIn()) {
	                    addInterface(new NetNetworkStatusCommon.Interface("UNCONFIGURED", NetNetworkStatusCommon.Interface.Status.UNCONFIGURED, NetConstants.Network.PUBLIC));
	                }
	    	    
	    	    }
		    }
	       catch (Exception e) {
	            // Any exception is logged as BBP10002 rather than thrown, so construction goes on
	            // with the remaining probes.
	            logger.warning("BBP10002", CLASS, "getInterfaceStatus",e);
	        }
		}


	private void getFirewallStatus(BBPLogger logger) 
	{
        logger.traceFinest("Get firewall status", CLASS, "getFirewallStatus");

    	NetFirewallServices fw = NetFirewallServices.getPlatform();
		
		// The flags are only ever set to true; a false answer makes no call.
		if (fw.isFirewallConfigured()) {
			setFirewallConfigured(true);
		}

		if (fw.isFirewallActive()) {
			setFirewallActive(true);
		}
	}

	private void getDHCPStatus(BBPLogger logger,long startTime) 
    {
        logger.traceFinest("Get DHCP server status", CLASS, "getDHCPStatus");
	    
        // DHCP is always recorded as UNCONFIGURED here, without querying anything.
        NetNetworkStatusCommon.DHCPServer.Status status = NetNetworkStatusCommon.DHCPServer.Status.UNCONFIGURED;
        
        setDHCPServer(new NetNetworkStatusCommon.DHCPServer(status));
    }

    private void getNTPStatus(BBPLogger logger) 
    {
        logger.traceFiner("Get NTP server status", CLASS, "getNTPStatus");
        
        // NTP is likewise always recorded as UNCONFIGURED.
        NetNetworkStatusCommon.NTPServer.Status status = NetNetworkStatusCommon.NTPServer.Status.UNCONFIGURED;
        
        setNTPServer(new NetNetworkStatusCommon.NTPServer(status));
    }

    private void getVPNStatus(BBPLogger logger,long startTime)
    {
        logger.traceFinest("Get VPN server status", CLASS, "getVPNStatus");

         // VPN is always recorded as UNSUPPORTED.
         NetVpnData.Status status = NetVpnData.Status.UNSUPPORTED;
   
       setVpnServer(new NetNetworkStatusCommon.VPNServer(status));
   }
    




    static InetAddress maskAddress(InetAddress addr, InetAddress mask) 
	{
		if (!addr.getClass().equals(mask.getClass())) {
			return addr;
		}
		
		byte[] maskBytes = mask.getAddress();
		byte[] orig      = addr.getAddress();
		for (int i=0; i<orig.length; ++i) {
			orig[i] &= maskBytes[i];
		}
		
		try {
			return InetAddress.getByAddress(orig);
		}
		catch (IOException e) {
			// getByAddress fails only on an illegal array length; in that case the unmasked
			// address is returned.
			return addr;
		}
	}


}
