package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Builds URLs for the internal ("Int") and external ("Ext") Apache servers from the first Listen
 * value in their configuration files. Every getter throws BBPException when that value cannot be
 * found.
 */
public class HttpUrlResolver {
	private String protocol = "http://";
	private String protocolSSL = "https://";

	private final String CLAS = this.getClass()
			.getCanonicalName();

	private BBPLogger myLogger = null;

	public HttpUrlResolver() {
		myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.HttpUrlResolver");
	}

	/*
	 * This method is used to return the default URL for the internal apache
	 * server. On the IBM(R) PC Server
	 * Listen http://127.0.0.1:80
	 * For IBMi, the Listen directive is converted to the host name form.
	 */
	public String getDefaultUrl() throws BBPException {
		String url = null;
		String hostName = null;
		hostName = getDirectiveValue("Int", protocol, "Listen");
		if (OSUtils.isIBMi()) {
			hostName = convertListenDirective(hostName);
		}
		
		url = protocol + hostName;
		
		myLogger.trace("url: " + url, CLAS, "getInternalDefaultUrl");
		return url;
	}

	/*
	 * This method is used to return the secure URL for
	 * the internal apache server.
	 * On the IBM PC server, it will be in the format
	 * https://<hostname>
	 * For IBMi, the Listen directive is converted to the host name form.
	 */
	public String getSecureDefaultUrl() throws BBPException {
		String url = null;
		String hostName = null;
		hostName = getDirectiveValue("Int", protocolSSL, "Listen");
		if (OSUtils.isIBMi()) {
			hostName = convertListenDirective(hostName);
		}
		url = protocolSSL + hostName;

		myLogger.trace("url: " + url, CLAS,
				"getInternalSecureDefaultUrl");
		return url;
	}

	/*
	 * This method is used to return the secure URL for
	 * the external apache server.
	 * On the IBM PC Server, it will be in the format
	 * https://<hostname>
	 * For IBMi, the Listen directive is converted to the host name form.
	 */
	public String getExternalSecureDefaultUrl() throws BBPException {
		String url = null;
		String hostName = null;
		hostName = getDirectiveValue("Ext", protocolSSL, "Listen");
		if (OSUtils.isIBMi()) {
			hostName = convertListenDirective(hostName);
		}

		url = protocolSSL + hostName;

		myLogger.trace("url: " + url, CLAS,
				"getExternalSecureDefaultUrl");

		return url;

	}

	/*
	 * This method is used to return the default URL for
	 * the external apache server.
	 * On the IBM PC server, it will be in the format
	 * http://<hostname>
	 * For IBMi, the Listen directive is converted to the host name form.
	 */
	public String getExternalDefaultUrl() throws BBPException {
		String url = null;
		String hostName = null;
		hostName = getDirectiveValue("Ext", protocol, "Listen");
		if (OSUtils.isIBMi()) {
			hostName = convertListenDirective(hostName);
		}

		url = protocol + hostName;

		myLogger.trace("url: " + url, CLAS,
				"getExternalDefaultUrl");

		return url;
	}

	/**
	 * The path suffixes below are appended to getDefaultUrl, so they use the plain http scheme
	 * and the internal server's host; only getWikiAdminUrl builds an https URL of its own.
	 */
	public String getWikiUrl() throws BBPException {
		String url = null;
		url = getDefaultUrl();
		url += "/wiki";
		myLogger.trace("url: " + url, CLAS, "getWikiUrl");
		return url;
	}

	public String getEclipseUpdateUrl() throws BBPException {
		String url = null;
		url = getDefaultUrl();
		url += "/eclipse/updates";
		myLogger.trace("url: " + url, CLAS,
				"getEclipseUpdateUrl");
		return url;
	}

	public String getBlueDesktopInstallUrl() throws BBPException {
		String url = null;
		url = getDefaultUrl();
		url += "/install/bluedesktop";
		myLogger.trace("url: " + url, CLAS,
				"getBlueDesktopInstallUrl");
		return url;
	}

	public String getPrintUrl() throws BBPException {
		String url = null;
		url = getDefaultUrl();
		url += "/print";
		myLogger.trace("url: " + url, CLAS, "getPrintUrl");
		return url;
	}

	public String getWikiAdminUrl() throws BBPException {
		String curUrl = null;
		String hostName = getDirectiveValue("Int", protocolSSL, "Listen");
		if (OSUtils.isIBMi()) {
			hostName = convertListenDirective(hostName);
		}	
		
		curUrl = protocolSSL + hostName;
		String url = curUrl + "/wiki" + "/?do=login";
		myLogger.trace("url: " + url, CLAS, "getWikiAdminUrl");
		return url;
	}

	/**
	 * For the SSL protocol the lookup goes one file further: the first Include value of the BBP
	 * config file names the file whose directive is read. Only the first value of either directive
	 * is used, and an empty result throws BBP28011 with the directive and server id.
	 */
	private String getDirectiveValue(String httpID,
			String protocol, String directive) throws BBPException {
		String configFile = null;
		// find the configuration file first. This maybe virutal host file
		HttpPathResolver resolver = new HttpPathResolver();
		configFile = resolver.getHttpBBPConfigFile(httpID);

		if (protocol.equals(protocolSSL)) {
			// If check for ssl setting,
			// we need to get the configuration file from the Include directive
			HttpConfigEditor configEditor = HttpConfigEditorFactory
					.createApache(configFile, "Include");
			ArrayList values = configEditor.getDirectiveValue();
			if (values.isEmpty()) {
				Object[] args = {directive, httpID};
				throw new BBPException(new BBPMessage("BBP28011", null, args));
			}
			configFile = (String)values.get(0);

		}
		HttpConfigEditor configEditor = HttpConfigEditorFactory
				.createApache(configFile, directive);
		ArrayList values = configEditor.getDirectiveValue();
		if (values.isEmpty()){
			Object[] args = {directive, httpID};
			throw new BBPException(new BBPMessage("BBP28011", null, args));
		}
		
		String value = (String)values.get(0);
		// now remove the port number in string
		if (protocol.equals(protocolSSL)) {
			value = value.replaceFirst(":443$", "");
		} else {
			value = value.replaceFirst(":80$", "");
		}
		return value;

	}
	
	/*
	 * This method will covert the Listen directive to the FQDN name if the
	 * host name is an IP address.
	 * The attribute is param is expected to be in the format: <hostname>:<port number>.
	* The method returns a String in the format <hostname or fqdn>:<port number>
	 * In the case of an exception, BBP28024 is thrown.
	 */
	String convertListenDirective(String param) throws BBPException {
		String[] values = param.split(":");
		String ipAddress = null;
		try {
			InetAddress addr = InetAddress.getByName(ipAddress = values[0]);
			String returnVal = addr.getHostName();
			if (values.length > 1){
				returnVal = returnVal + ":" + values[1];
			}
			return returnVal;
		} catch (UnknownHostException e) {
			myLogger.severe("An unexpected exception occurred while converting the Listen directive.", CLAS, "convertListenDirective", e);	
			throw new BBPException(new BBPMessage("BBP28024",null,null));
		}
	}
	
}
