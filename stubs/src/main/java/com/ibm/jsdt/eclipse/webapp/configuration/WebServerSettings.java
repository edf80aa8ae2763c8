// Stand-in for the web server settings of a web application configuration
// (com.ibm.jsdt.eclipse.webapp.configuration), written from the calls of this tree.
package com.ibm.jsdt.eclipse.webapp.configuration;

import com.ibm.jsdt.eclipse.webapp.args.ArgumentValue;

import java.util.Properties;

public class WebServerSettings {

	private final ArgumentValue required;
	private final ArgumentValue port;
	private final ArgumentValue sslPort;

	WebServerSettings(Properties properties) {
		required = new ArgumentValue(properties, "webServer.required."); //$NON-NLS-1$
		port = new ArgumentValue(properties, "webServer.port."); //$NON-NLS-1$
		sslPort = new ArgumentValue(properties, "webServer.sslPort."); //$NON-NLS-1$
	}

	void store(Properties properties) {
		required.store(properties, "webServer.required."); //$NON-NLS-1$
		port.store(properties, "webServer.port."); //$NON-NLS-1$
		sslPort.store(properties, "webServer.sslPort."); //$NON-NLS-1$
	}

	/** "true" when the application has its own web server. */
	public ArgumentValue getRequired() {
		return required;
	}

	public ArgumentValue getPort() {
		return port;
	}

	public ArgumentValue getSSLPort() {
		return sslPort;
	}
}
