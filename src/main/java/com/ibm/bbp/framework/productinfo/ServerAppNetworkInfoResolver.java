/*
 * Works out the host names and IP addresses through which a product's server application is
 * reached, and stores them in one static ServerAppNetworkInfo shared by all callers.
 * populateNetworkInfo replaces that object and fills it. Each setter asks
 * getAppInterfaceChosenPrivate (for the 1 fields) or getAppInterfaceChosenPublic (for the 2
 * fields). These pick a host name from the server application's network setting and fall back to
 * the machine's primary addresses from NetExternals. Because the state is static, the constructor
 * and getNetInfo both overwrite what an earlier call for any product stored.
 */
package com.ibm.bbp.framework.productinfo;

import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServerAppNetworkInfoResolver {

	/**
	 * Replaced by every populateNetworkInfo call and null until the first constructor or
	 * getNetInfo call.
	 */
	private static ServerAppNetworkInfo netInfo = null;
	
	/**
	 * Selects which NetExternals lookup getIPAddress uses.
	 */
	private enum IPType {
		PRIVATE, PUBLIC
	}
	
    private static BBPLogger logger  = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.productinfo");
    private static final String CLAS = ServerAppNetworkInfoResolver.class.getCanonicalName();
    
	/**
	 * The instance holds nothing itself; the constructor only refills the static netInfo, which is
	 * read through the static getNetInfo, and that call recomputes it again.
	 */
	public ServerAppNetworkInfoResolver(String productId) throws BBPException {
		populateNetworkInfo(productId);
	}
	
    private static void populateNetworkInfo(String productId) {
        // Each setter resolves the host name again on its own, so one population runs six
        // repository lookups and possibly several name lookups.
        netInfo = new ServerAppNetworkInfo();
		setIPAddress1(productId);
		setIPAddress2(productId);
		setFullyQualifiedHostName1(productId);
		setFullyQualifiedHostName2(productId);
		setShortHostName1(productId);
		setShortHostName2(productId);
    }

	private static void setFullyQualifiedHostName1(String productId) {
		String fullyQualifiedHostName1 = null;

		fullyQualifiedHostName1 = getAppInterfaceChosenPrivate(productId);
        logger.traceFiner("FQHN 1 --> " + fullyQualifiedHostName1, CLAS, "setFullyQualifiedHostName1");
		// Unlike the other setters, a null host leaves the field unset; since the object is new,
		// the field stays null.
		if (fullyQualifiedHostName1 != null) {
			netInfo.setFullyQualifiedHostName1(fullyQualifiedHostName1);
		} else {
            logger.trace("FQHN1 not set --> " + fullyQualifiedHostName1, CLAS, "setFullyQualifiedHostName1");
		}
	}

	private static void setFullyQualifiedHostName2(String productId) {
		String fullyQualifiedHostName2 = null;

		fullyQualifiedHostName2 = getAppInterfaceChosenPublic(productId);
        logger.traceFiner("FQHN 2 --> " + fullyQualifiedHostName2, CLAS, "setFullyQualifiedHostName2");
		netInfo.setFullyQualifiedHostName2(fullyQualifiedHostName2);
	}

	private static void setIPAddress1(String productId) {
		String privInt = null;
		InetAddress ipAddress = null;

		privInt = getAppInterfaceChosenPrivate(productId);
        logger.traceFiner("IP Address 1 --> " + privInt, CLAS, "setIPAddress1");
		try {
			// Only a non-empty host name is resolved; a null or empty one, or a failed lookup,
			// falls through to the machine's primary private address.
			if (privInt != null && privInt.length() > 0) {
				ipAddress = InetAddress.getByName(privInt);
			}
		} catch (UnknownHostException e) {
			logger.warning("Could not find IP of host " + privInt + ", e=" + e, CLAS, "setIPAddress1");
            // It's OK to continue, will pick up next best choice up next
        }
		
		if (ipAddress == null) {
			ipAddress = getIPAddress(IPType.PRIVATE);
		}
		
		//  strip a leading "/" from the address
		if (ipAddress != null) {
			String ip = ipAddress.getHostAddress();
			if (ip.charAt(0) == '/') {
				ip = ip.substring(1, ip.length());
			}
			netInfo.setIpAddress1(ip);
		}
	}
	
	private static void setIPAddress2(String productId) {
		String publicInt = null;
		InetAddress ipAddress = null;

		publicInt = getAppInterfaceChosenPublic(productId);
        logger.traceFiner("IP Address 2 --> " + publicInt, CLAS, "setIPAddress2");
		try {
			if (publicInt != null && publicInt.length() > 0) {
				ipAddress = InetAddress.getByName(publicInt);
			}
		} catch (UnknownHostException e) {
			logger.warning("Could not find IP of host " + publicInt + ", e=" + e, CLAS, "setIPAddress1");
            // It's OK to continue, will pick up next best choice up next
        }
		
		// The public side falls back first to the primary public address, then to the primary
		// private one, so IP address 2 can end up equal to IP address 1.
		if (ipAddress == null) {
			ipAddress = getIPAddress(IPType.PUBLIC);
			if (ipAddress == null) {
				ipAddress = getIPAddress(IPType.PRIVATE);
			}
		}
		
		//  strip a leading "/" from the address
		if (ipAddress != null) {
			String ip = ipAddress.getHostAddress();
			if (ip.charAt(0) == '/') {
				ip = ip.substring(1, ip.length());
			}
			netInfo.setIpAddress2(ip);
		}
	}

	private static void setShortHostName1(String productId) {
		String privInt = null;

		privInt = getAppInterfaceChosenPrivate(productId);
        logger.traceFiner("ShortHostName1 --> " + privInt, CLAS, "setShortHostName1");
		if ((privInt != null) && (privInt.indexOf('.') != -1)) {
			privInt = privInt.substring(0, privInt.indexOf('.'));
		}
		netInfo.setShortHostName1(privInt);
	}

	private static void setShortHostName2(String productId) {
		String publicInt = null;

		publicInt = getAppInterfaceChosenPublic(productId);
        logger.traceFiner("ShortHostName2 --> " + publicInt, CLAS, "setShortHostName2");
		if ((publicInt != null) && (publicInt.indexOf('.') != -1)) {
			publicInt = publicInt.substring(0, publicInt.indexOf('.'));
		}
		netInfo.setShortHostName2(publicInt);
	}

	/**
	 * Gets the hostname of the servers public interface
	 */
	private static String getAppInterfaceChosenPublic(String productId) {
		String ifNetworkHostName = null;
		ServerApplication serverApp = getServerApp(productId);

		// BOTH and PUBLIC take the public host name, PRIVATE the private one, LOCAL the local one;
		// any other network value, or no server application, leaves the name null.
		if (serverApp != null) {
			String network = serverApp.getNetwork().toString();

			if (network.equals(ServerApplication.Network.BOTH.toString())
					|| network.equals(ServerApplication.Network.PUBLIC
							.toString())) {
				ifNetworkHostName = serverApp.getPublicHostname();
			} else if (network.equals(ServerApplication.Network.PRIVATE
					.toString())) {
				ifNetworkHostName = serverApp.getPrivateHostname();
			} else if (network.equals(ServerApplication.Network.LOCAL
					.toString())) {
				ifNetworkHostName = serverApp.getLocalHostname();
			}
		}

		// Make sure we don't return hostnames with '.' at the end
		if (ifNetworkHostName != null && ifNetworkHostName.length() > 0
				&& ifNetworkHostName.charAt(ifNetworkHostName.length() - 1) == '.') {
			// Removes a single trailing dot, e.g. "host.example.com." becomes "host.example.com".
			ifNetworkHostName = ifNetworkHostName.substring(0, ifNetworkHostName.length() -1);
		}

		// With no configured name, BOTH tries the primary public address then the private one,
		// PUBLIC tries only the public one, and anything else tries the private one; a found
		// address is turned back into a name with getCanonicalHostName.
		if (ifNetworkHostName == null || ifNetworkHostName.length() <= 0) {
			InetAddress address = null;

			try {
				if (ifNetworkHostName != null && ifNetworkHostName.length() > 0) {
					address = InetAddress.getByName(ifNetworkHostName);
				} else {
                    // Stays empty when there is no server application, which matches no network
                    // value and so selects the private address.
                    String network = "";

                    if (serverApp != null) {
                        network = serverApp.getNetwork().toString();
                    }
                    if (network.equals(ServerApplication.Network.BOTH.toString())) {
                        address = getIPAddress(IPType.PUBLIC);
                        if (address == null) {
                            address = getIPAddress(IPType.PRIVATE);
                        }
                    } else if (network.equals(ServerApplication.Network.PUBLIC.toString())) {
						address = getIPAddress(IPType.PUBLIC);
					} else {
						address = getIPAddress(IPType.PRIVATE);
					}
				}
			} catch (UnknownHostException e) {
				logger.warning("Could not find IP of host " + ifNetworkHostName + ", e=" + e, CLAS, "setIPAddress1");
            }
			if (address != null) {
				ifNetworkHostName = address.getCanonicalHostName();
			}
		}
		return ifNetworkHostName;
	}

	/**
	 * Gets the hostname of the servers private interface
	 */
	private static String getAppInterfaceChosenPrivate(String productId) {
		String ifNetworkHostName = null;
		ServerApplication serverApp = getServerApp(productId);

		if (serverApp != null) {
			String network = serverApp.getNetwork().toString();

			// Mirror of the public chooser: BOTH and PRIVATE take the private host name, PUBLIC
			// the public one, LOCAL the local one.
			if (network.equals(ServerApplication.Network.BOTH.toString())
					|| network.equals(ServerApplication.Network.PRIVATE
							.toString())) {
				ifNetworkHostName = serverApp.getPrivateHostname();
			} else if (network.equals(ServerApplication.Network.PUBLIC
					.toString())) {
				ifNetworkHostName = serverApp.getPublicHostname();
			} else if (network.equals(ServerApplication.Network.LOCAL
					.toString())) {
				ifNetworkHostName = serverApp.getLocalHostname();
			}
		}

		// Make sure we don't return hostnames with '.' at the end
		if (ifNetworkHostName != null && ifNetworkHostName.length() > 0
				&& ifNetworkHostName.charAt(ifNetworkHostName.length() - 1) == '.') {
			ifNetworkHostName = ifNetworkHostName.substring(0, ifNetworkHostName.length() -1);
		}

		if (ifNetworkHostName == null || ifNetworkHostName.length() <= 0) {
			InetAddress address = null;

			try {
				if (ifNetworkHostName != null && ifNetworkHostName.length() > 0) {
					address = InetAddress.getByName(ifNetworkHostName);
				} else {
					// With no configured name, only a PUBLIC server application tries the public
					// address first; every case then falls back to the primary private address if
					// nothing was found.
					if (serverApp != null && serverApp.getNetwork().equals(ServerApplication.Network.PUBLIC)) {
						address = getIPAddress(IPType.PUBLIC);
					}
					if (address == null) {
						address = getIPAddress(IPType.PRIVATE);
					}
				}
			} catch (UnknownHostException e) {
				logger.warning("Could not find IP of host " + ifNetworkHostName + ", e=" + e, CLAS, "setIPAddress1");
			}
			
			if (address != null) {
				ifNetworkHostName = address.getCanonicalHostName();
			}
		}
		return ifNetworkHostName;
	}
	
	/**
	 * PRIVATE maps to NetExternals.getPrimaryIpAddress and PUBLIC to getPrimaryPublicIpAddress;
	 * either may yield null, which the callers check.
	 */
	private static InetAddress getIPAddress(IPType IPAdressType) {
		logger.traceFiner("Getting IP Address type --> " + IPAdressType.toString(), CLAS, "getIPAddress");
		if (IPAdressType.equals(IPType.PRIVATE)) {
			return NetExternals.getPrimaryIpAddress();
		} else if (IPAdressType.equals(IPType.PUBLIC)) {
			return NetExternals.getPrimaryPublicIpAddress();
		} else {
			return null;
		}
	}

	/**
	 * Recomputes the network identifiers of the given product's server
	 * application and returns them.
	 * 
	 * @return The ServerAppNetworkInfo object representing the server
	 *         applications network identifiers.
	 */
	public static ServerAppNetworkInfo getNetInfo(String productId) throws BBPException {
        // Recomputes on every call, repeating all lookups and replacing the shared object before
        // returning it.
        populateNetworkInfo(productId);
		return netInfo;
	}

	/**
	 * Returns the local hostname for the email and ldap products.
	 * 
	 * @return The hostname, or <code>null</code> for any other product
	 */
	public static String retrieveServerName(String productId) {
        String serverName = null;
		
		// Only these two product ids get a name, and both get the machine host name from
		// NetExternals rather than a name from the server application; productId must be non-null
		// because equals is called on it.
		if (productId.equals("com.ibm.bbp.email")) {
			serverName = NetExternals.getHostname();
		} else if(productId.equals("com.ibm.bbp.ldap")) {
			serverName = NetExternals.getHostname();
		} 
        
        return serverName;
	} // retrieveServerName

	private static ServerApplication getServerApp(String productId)
	{
		ServerApplication serverApp = null;

        try {
		    Product prod = Product.findProduct(productId);
		    // A BBPException from the lookup is logged and yields null, which the choosers treat
		    // as having no server application.
		    serverApp = prod.getServerApplication();
        } catch (BBPException e) {
            logger.warning("Could not find the server application for " + productId + ", e=" + e, CLAS, "getServerApp");
        }
		return serverApp;
	}
}
