/*
 * Reads and writes proxy settings in /etc/sysconfig/proxy through a ConfigPropertiesFile.
 * Instances come only from openRead or openWrite. Getters strip the surrounding quotes and turn
 * empty values into null, and setters wrap values back in quotes. Changes stay in the loaded copy
 * until saveFile writes them. Each failure is logged and turned into a null, false or plain return
 * instead of an exception.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;

/**
 * This class is used to manipulate the proxy settings kept in
 * /etc/sysconfig/proxy.
 */

class NetProxyFile
{
	private static final String CLASS =
		NetProxyFile.class.getName();
	private static final String PROXY_FILE = "/etc/sysconfig/proxy";
	private static BBPLogger 
		netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	/**
	 * Stays null until openRead or openWrite assigns it, and unlock sets it back to null, so no
	 * method may be called on the instance after unlock.
	 */
	private ConfigPropertiesFile propertyFile = null;

	private String getPropertyValue(String theName)
	{
		String retVal = propertyFile.get(theName);
		if (retVal == null)
		{
			return null;
		}
		if (retVal.length() > 0 && retVal.charAt(0) == '\"')
		{
			// strip quotes
			retVal = retVal.substring(1, retVal.length() - 1);
		}
		if (retVal.length() == 0)
		{
			return null;
		}
		return retVal;
	}

	/**
	 * Null is stored as an empty quoted value, which getPropertyValue reads back as null. If the
	 * key cannot be set, the failure is logged and the call returns with nothing changed.
	 */
	private void setPropertyValue(String theName, String theValue)
	{
		if (theValue == null)
		{
			theValue = "";
		}
		try
		{
			propertyFile.set(theName, '\"' + theValue + '\"');
		}
		catch (ConfigPropertyNotFoundException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "setPropertyValue", e);
			return;
		}
	}

	void createBackup()
	{
		/**
		 * Create a backup copy of the network proxy configuration
		 * file if such a copy does not already exist; do nothing
		 * if it does exist.
		 */
		
		String backupDir    = NetPlatformServicesLinux.getBackupDirectory();
		String backupFileNm = backupDir + "/backup.proxy";
		File   backupFile   = new File(backupFileNm);
		
		// Once a backup exists, later calls return here and never replace it.
		if (backupFile.exists())
		{
			// Don't overwrite an existing backup.
			return;
		}

		//Make a copy.
		try
		{
			propertyFile.saveAs(backupFileNm, 0);
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "createBackup", e);
			return;
		}
	}

	String getFtpProxy()
	{
		// returns a URL, for example: http://proxy.example:123/
		return getPropertyValue("FTP_PROXY");
	}

	String getHttpProxy()
	{
		// returns a URL, for example: http://proxy.example:123/
		return getPropertyValue("HTTP_PROXY");
	}

	String getHttpsProxy()
	{
		// returns a URL, for example: http://proxy.example:123/
		return getPropertyValue("HTTPS_PROXY");
	}

	String getProxyBypass()
	{
		return getPropertyValue("NO_PROXY");
	}

	/**
	 * Only "yes", in any letter case, counts as enabled. A missing or empty value, or any other
	 * value such as "no", gives false.
	 */
	boolean getProxyEnabled()
	{
		// returns true if PROXY_ENABLED is set to "yes"
		String value = getPropertyValue("PROXY_ENABLED");
		if (value == null)
		{
			return false;
		}
		return value.equalsIgnoreCase("yes");
	}
	
	/**
	 * Returns false after logging when writing fails, so callers can tell a saved change from a
	 * lost one.
	 */
	boolean saveFile()
	{
		try
		{
			propertyFile.save();
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "saveFile", e);
			return false;
		}
		return true;
	}

	void setFtpProxy(String newValue)
	{
		setPropertyValue("FTP_PROXY", newValue);
	}

	void setHttpProxy(String newValue)
	{
		setPropertyValue("HTTP_PROXY", newValue);
	}

	void setHttpsProxy(String newValue)
	{
		setPropertyValue("HTTPS_PROXY", newValue);
	}

	void setProxyBypass(String newValue)
	{
		setPropertyValue("NO_PROXY", newValue);
	}
	
	void setProxyEnabled(boolean newValue)
	{
		if (newValue)
		{
			setPropertyValue("PROXY_ENABLED", "yes");
		}
		else
		{
			setPropertyValue("PROXY_ENABLED", "no");
		}
	}
	
	void unlock()
	{
		try
		{
			propertyFile.unlock();
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "unlock", e);
		}
		propertyFile = null;
	}

	public static void main(String[] args)
	{
		//test code
		NetProxyFile pf = openRead();
		System.out.println("Proxy configuration: ");
		System.out.println("\tProxy enabled: " + pf.getProxyEnabled());
		System.out.println("\tHTTP proxy   : " + pf.getHttpProxy());
		System.out.println("\tHTTPS proxy  : " + pf.getHttpsProxy());
		System.out.println("\tFTP proxy    : " + pf.getFtpProxy());
		System.out.println("\tProxy bypass : " + pf.getProxyBypass());
	}

	/**
	 * Returns null after logging when the file cannot be loaded, so callers must check for null
	 * before use.
	 */
	static NetProxyFile openRead()
	{
		ConfigPropertiesFile pfile = null;
		try
		{
			pfile = new ConfigPropertiesFile(PROXY_FILE);
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "openRead", e);
			return null;
		}
		NetProxyFile result = new NetProxyFile();
		result.propertyFile = pfile;
		return result;
	}

	/**
	 * Loads the file through the three-argument ConfigPropertiesFile constructor and returns null
	 * after logging on failure. Setters change only the loaded copy, so saveFile must run before
	 * unlock for those changes to reach the file.
	 */
	static NetProxyFile openWrite()
	{
		ConfigPropertiesFile pfile = null;
		try
		{
			pfile = new ConfigPropertiesFile(PROXY_FILE, true, 0);
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, PROXY_FILE);
			netLogger.severe(msg, CLASS, "openWrite", e);
			return null;
		}
		NetProxyFile result = new NetProxyFile();
		result.propertyFile = pfile;
		return result;
	}
}
