package com.ibm.bbp.http.server;

import com.ibm.bbp.core.common.DataIds;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetApplicationData;
import com.ibm.bbp.net.common.NetApplicationString;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetPortRegistryData;
import com.ibm.bbp.net.portregistry.NetPortRegistry;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Builds host names and Apache Listen values for the internal and external servers, and registers
 * the internal server's ports in the port registry.
 */
public class HttpHostNameResolver {
	
	private final String CLAS = this.getClass().getCanonicalName();
	private BBPLogger myLogger ;
	
	public HttpHostNameResolver() {
		myLogger  = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.HttpHostNameResolver");
	}
	
	/**
	 * Getting the internal domain name of the host
	 * 
	 * @return Internal domain name
	 * @throws BBPException
	 */
	public String getInternalHttpDomainName() throws BBPException {
		
		// A missing or empty domain is fatal here, while the external lookup below returns ""
		// instead of throwing.
		String domainName = NetExternals.getDomainName();
		if ((domainName == null) || (domainName.equals("")))
			throw new BBPException(new BBPMessage("BBP28001",null));
		return domainName;
	}
	
	
	
	/**
	 * Getting the fully qualified internal host name (hostname.domainname) and appending a ":"
	 * for the Apache listen directive format.
	 * 
	 * @return Fully qualified internal host name
	 * @throws BBPException
	 */
	public String getInternalHttpHostName() throws BBPException {
		
		String hostname = getFullyQualifyIntHostName();
		if ((hostname == null) || (hostname.equals("")))
			throw new BBPException(new BBPMessage("BBP28001",null));
		// The trailing colon lets the caller append the port, e.g. "host.domain:" plus "8080".
		return hostname + ":" ;
	}
	
	
	
	/**
	 * Getting the external host IP address's host name and appending a ":"
	 * for the Apache listen directive format.
	 * 
	 * @return Host IP address's host name to which a ":" is appended
	 */
	public String getExternalHttpHostName() {
		
		InetAddress externalAddress = NetExternals.getPublicIpAddress();
		if (externalAddress == null)
			return "";
		// getHostName falls back to the literal address when reverse lookup fails; the checks
		// below also cover an empty name.
		String hostname = externalAddress.getHostName();
		if ((hostname == null) || (hostname.equals("")))
			hostname = externalAddress.getHostAddress();
		// The result is "" rather than null, so callers can test it with equals("") as
		// buildBackupExtListenDirective does.
		if ((hostname == null) || (hostname.equals("")))
			return "";
		else
			return hostname + ":" ;
	}
	
	
	
	/**
	 * The external host name followed by a ":" to which
	 * a "80" port is appended.
	 * 
	 * @return External host name followed by ":80", or an empty string
	 * if no external host name is available
	 */
	public String buildBackupExtListenDirective() {
		
		String directive = "";
		
		String hostname = getExternalHttpHostName();
		// For example, "myhost:" becomes "myhost:80". Without a public address the result is "".
		if (hostname.equals(""))
			directive = "";
		else
			directive = hostname + "80";
		
		return directive;
	}
	
	
	/**
	 * Returns null, never an empty list, in three cases: the table is null, the "_ports" entry is
	 * missing or empty, or no port name matches either given name.
	 */
	private List<String> getListenDirectives(Hashtable portTable, String httpPrivatePortName,
									         String httpPublicPortName) throws BBPException {

		if (portTable == null)
			return null;
		
		String extApacheKey = DataIds.convertToKeyForm("com.ibm.bbp.apache.external");
		String keyProp = extApacheKey + "_ports";
		
		String portsString = (String)portTable.get(keyProp);
		if ( (portsString == null) || (portsString.equals("")) )
			return null;
		
		NetApplicationString portString = NetApplicationString.parseString(portsString);	
		
		String privateHostName = portString.getPrivateHostName();
		String publicHostName = portString.getPublicHostName();
	
		// Any failures in resolving private and public hostnames to
		// numeric IP addresses is fatal.
		if (OSUtils.isIBMi()) {
			// Only on IBM i are the host names replaced by numeric addresses. Elsewhere they go
			// into the directive as given.
			try {
				privateHostName = InetAddress.getByName(privateHostName).getHostAddress();
			} catch (UnknownHostException e) {
				myLogger.severe("An Apache configuration error occurred. The private host name " +privateHostName+ " cannot be resolved.", CLAS, "getListenDirectives", e);
				throw new BBPException(new BBPMessage("BBP28003",null, e.getMessage()));
			}
			
			try {
				publicHostName = InetAddress.getByName(publicHostName).getHostAddress();
			} catch (UnknownHostException e) {
				myLogger.severe("An Apache configuration error occurred. The public host name " +publicHostName+ " external host name cannot be resolved.", CLAS, "getListenDirectives", e);
				throw new BBPException(new BBPMessage("BBP28003",null, e.getMessage()));
			}
		}
		
		List portDataList = portString.getPortData();
		List<String> listenDirectiveList = new ArrayList<String>();
		for (int i = 0; i < portDataList.size(); i++) {
			
			NetPortRegistryData portData = (NetPortRegistryData)portDataList.get(i);
			
			String portName = portData.getPortName();
			String portVal = Integer.toString(portData.getPortStart());
			
			if (portName.equals(httpPrivatePortName))
				listenDirectiveList.add("private/" + privateHostName + ":" +  portVal);
			else if (portName.equals(httpPublicPortName))
				listenDirectiveList.add("public/" + publicHostName + ":" +  portVal);
		}
		
		if (listenDirectiveList.isEmpty() == false)
			return listenDirectiveList;
		
		return null;
	}
	
	
	public List<String> getExternalHttpListenDirectives(Hashtable portTable) throws BBPException {

		return getListenDirectives(portTable, "com.ibm.bbp.apache.external.httpprivate", 
				"com.ibm.bbp.apache.external.httppublic");
		
	}
	
	
	public List<String> getExternalHttpsListenDirectives(Hashtable portTable) throws BBPException {
		
		return getListenDirectives(portTable, "com.ibm.bbp.apache.external.httpsprivate", 
				"com.ibm.bbp.apache.external.httpspublic");
		
	}
	
	
	/**
	 * Getting the fully qualified internal host name
	 * 
	 * @return Fully qualified internal host name
	 */
	
	public String getFullyQualifyIntHostName() {
		
		// The result is "" when the host name or the domain name is missing.
		String hostname = NetExternals.getHostname();
		String domain = NetExternals.getDomainName();
		if ((hostname == null) || hostname.equals("") || (domain == null) || domain.equals(""))
			return "";
		return hostname + "." + domain;
	}
	
	
	/**
	 * Register the given ports on the private (internal) network, bound to a dummy
	 * interface with the private IP address, in the port registry.
	 * 
	 * @param dynamicHTTPPortList the ports to register
	 * @throws BBPException
	 */
	public void registerPrivatePorts(String[] dynamicHTTPPortList) throws BBPException {
		
		// The ports are registered in one call after all of them are added. A non-numeric entry
		// throws NumberFormatException from the Integer constructor before anything is registered.
		NetApplicationString appString = NetApplicationString.makeString(
				"com.ibm.bbp.apache.internal", NetApplicationData.Network.PRIVATE);
		
		String internalLoopBack = NetExternals.getPrivateIpAddress().getHostAddress();
		
		// The private hostname is used in the port string to be registered.
		appString.setPrivateHostName(getFullyQualifyIntHostName(), internalLoopBack,
									 NetExternals.getPrivateIpMask().getHostAddress());
		
		// Set dummy interface data
		NetInterfaceData intrData = new NetInterfaceData();
		String dummy = "dummy";
		intrData.setLabel(dummy + ":" + internalLoopBack.toString());
		intrData.setIpAddress(internalLoopBack);
		
		Set publicIntDataSet = new HashSet();
		publicIntDataSet.add(intrData);
		
		for(int i=0; i < dynamicHTTPPortList.length; i++) {
			
			NetPortRegistryData portRegData = new NetPortRegistryData(publicIntDataSet);
			String portString = dynamicHTTPPortList[i];
			Integer port = new Integer(portString);
			myLogger.info("Register port " + port, "HttpHostNameResolver","registerPrivatePorts");
			portRegData.setPort(port);
			portRegData.setIp(internalLoopBack);
			portRegData.setNetwork("private");
			// Names are numbered by list position, so the second entry gets "...httpprivate1".
			// Reordering the list changes which name a port gets.
			portRegData.setPortName("com.ibm.bbp.apache.internal.httpprivate" + Integer.toString(i));
			portRegData.setProt("tcp");
			appString.addPort(portRegData);
			
		}
		
		NetPortRegistry.registerPorts(appString.toString());
		
	}

}
