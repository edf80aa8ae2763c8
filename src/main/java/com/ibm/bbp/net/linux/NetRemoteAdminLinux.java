package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.server.NetRemoteAdminServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Locale;

/**
 * Linux implementation that fills vncList from the xinetd VNC file.
 */
public class NetRemoteAdminLinux extends NetRemoteAdminServer {

	/** A constant string for the name of the class. */
	private static final String CLASS = NetRemoteAdminLinux.class.getName();

	/** NetLogger logger. */
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/**
	 * Retrieve VNC settings.
	 * @param locale Locale object
	 * @return true if successful.
	 */
	@Override
	public boolean processGet(Locale locale) {

		BBPMessage msg = new BBPMessage("BBP10120");
		String message = msg.getMessage(locale);

		netLogger.traceFinest(message, CLASS, "processGet");
		if (message != null) {
			setLocalMessage(message);
		} else {
			netLogger.warning("BBP10121", CLASS, "processGet");
		}

		// A null result means the file could not be opened. processGet then returns false and
		// vncList is left unchanged.
		NetRemoteAdminFile adminFile = NetRemoteAdminFile.openRead();

		if (adminFile != null) {
			vncList = adminFile.getVncList();
			return true;
		} else {
			return false;
		}
	}
}
