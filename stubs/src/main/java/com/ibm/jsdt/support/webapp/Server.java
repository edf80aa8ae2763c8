// Stand-in for the com.ibm.jsdt.support.webapp class Server of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.support.webapp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named ports of an application server profile with their default numbers. The ports that
 * serve applications to users (the default host's HTTP and HTTPS ports) listen on every
 * interface; the others are for administration and server-to-server traffic.
 */
public class Server
{
	private static final Map<String, Integer> DEFAULT_PORTS = new LinkedHashMap<String, Integer>();
	static
	{
		DEFAULT_PORTS.put("WC_defaulthost", 9080); //$NON-NLS-1$
		DEFAULT_PORTS.put("WC_defaulthost_secure", 9443); //$NON-NLS-1$
		DEFAULT_PORTS.put("WC_adminhost", 9060); //$NON-NLS-1$
		DEFAULT_PORTS.put("WC_adminhost_secure", 9043); //$NON-NLS-1$
		DEFAULT_PORTS.put("BOOTSTRAP_ADDRESS", 2809); //$NON-NLS-1$
		DEFAULT_PORTS.put("SOAP_CONNECTOR_ADDRESS", 8880); //$NON-NLS-1$
		DEFAULT_PORTS.put("ORB_LISTENER_ADDRESS", 9100); //$NON-NLS-1$
		DEFAULT_PORTS.put("SAS_SSL_SERVERAUTH_LISTENER_ADDRESS", 9401); //$NON-NLS-1$
		DEFAULT_PORTS.put("CSIV2_SSL_SERVERAUTH_LISTENER_ADDRESS", 9403); //$NON-NLS-1$
		DEFAULT_PORTS.put("CSIV2_SSL_MUTUALAUTH_LISTENER_ADDRESS", 9402); //$NON-NLS-1$
		DEFAULT_PORTS.put("DCS_UNICAST_ADDRESS", 9353); //$NON-NLS-1$
		DEFAULT_PORTS.put("SIB_ENDPOINT_ADDRESS", 7276); //$NON-NLS-1$
		DEFAULT_PORTS.put("SIB_ENDPOINT_SECURE_ADDRESS", 7286); //$NON-NLS-1$
		DEFAULT_PORTS.put("SIB_MQ_ENDPOINT_ADDRESS", 5558); //$NON-NLS-1$
		DEFAULT_PORTS.put("SIB_MQ_ENDPOINT_SECURE_ADDRESS", 5578); //$NON-NLS-1$
	}

	/** The port names, in order. */
	public static final String[] PORTS = DEFAULT_PORTS.keySet().toArray(new String[0]);

	/** The default number of the named port, or 0 for an unknown name. */
	public static int getDefaultPort(String port)
	{
		Integer number = DEFAULT_PORTS.get(port);
		return number == null ? 0 : number.intValue();
	}

	/** Whether the named port listens on every interface. */
	public static boolean isBoundToAll(String port)
	{
		return "WC_defaulthost".equals(port) || "WC_defaulthost_secure".equals(port); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
