package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.InetAddress;

/**
 * A management class for the /etc/sysconfig/network/config file.
 * <p>
 * When setting a property in the NetConfigFile, quotes around the value are assumed and written.
 * <p>
 * To read from the config file, you can call openRead. To write  config file, you should call openWrite. 
 * When you have finished you can commit the work by calling saveFile(), or you can release the
 * file without writing any changes by calling unlock(). 
 * 
 */
class NetConfigFile {

	/**
	 * This is a bool type that can have values of yes or no (as defined in the config file we are accessing)
	 *
	 */
	public enum YesNoType{ 
		/**
		 * setYesNoProperty writes these constant names to the file through toString, so renaming
		 * them changes what gets stored.
		 */
		yes,
		no
		};
		
	private static final String CLASS = NetConfigFile.class.getName();
	private static final String CONFIG_FILE = "/etc/sysconfig/network/config";
	
	/**
	 * The file that has been opened for reading
	 */
	private ConfigPropertiesFile propertyFile = null;
	/**
	 * Set only by openRead and openWrite. An instance built with new would throw
	 * NullPointerException on its first log call.
	 */
	BBPLogger netLogger = null;
	
	/**
	 * Static method to allow the /etc/sysconfig/network/config file to be opened
	 * for reading.
	 * 
	 * @return The NetConfigFile for this file that was opened, or null on failure
	 * @see NetConfigFile
	 */
	static NetConfigFile openRead()
	{
		ConfigPropertiesFile propFile = null;
		BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");		
		try
		{
			propFile = new ConfigPropertiesFile(CONFIG_FILE);
		}
		catch(ConfigFileException e)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, CONFIG_FILE);
			logger.severe(message, CLASS, "openRead", e);
			return(null);
		}
		NetConfigFile returnPropertyFile = new NetConfigFile();
		returnPropertyFile.propertyFile = propFile;
		returnPropertyFile.netLogger = logger;
		return(returnPropertyFile);
	}
	
	/**
	 * This method opens the /etc/sysconfig/network/config file for writing.
	 * 
	 * @return The NetConfigFile that has been opened for writing, or null on failure
	 * @see NetConfigFile
	 */
	static NetConfigFile openWrite()

	{
		ConfigPropertiesFile propFile = null;
		BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");		
		try
		{
			// By the class contract, an object from openWrite is to be finished with saveFile or
			// unlock.
			propFile = new ConfigPropertiesFile(CONFIG_FILE,true,0);
		}
		catch(ConfigFileException e)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, CONFIG_FILE);
			logger.severe(message, CLASS, "openWrite", e);
			return(null);
		}
		NetConfigFile returnPropertyFile = new NetConfigFile();
		returnPropertyFile.propertyFile = propFile;
		returnPropertyFile.netLogger = logger;
		return(returnPropertyFile);
	}
	
	/**
	 * This method creates a backup of this file in the backup directory, unless
	 * a backup already exists there.
	 * 
	 * @see NetConfigFile
	 */
	void createBackup()
	{	
		//lets create the file name. First we strip the directory from the configfile
		String path = NetPlatformServicesLinux.getBackupDirectory();
		
		// Keeps the text after the last slash. "/etc/sysconfig/network/config" gives "config", so
		// the backup is backup.config in the backup directory.
		String propName = CONFIG_FILE.substring(CONFIG_FILE.lastIndexOf('/')+1);

		path = path + "/backup." + propName;
		
		File f = new File(path);
		// An existing backup is never overwritten, so it keeps the first copy taken. Later calls
		// do nothing until it is removed.
		if (f.exists() == true)
		{
			//we don't need to save a second copy
			return;
		}
		try
		{
			propertyFile.saveAs(path, 0);
		}
		catch(ConfigFileException e)
		{
			// Failure is only logged, so the caller cannot tell that no backup was written.
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "createBackup", e);
		}
		return;
	}
	/**
	 * This method will save the file out to disk
	 * @see NetConfigFile
	 */
	void saveFile()
	{
		try
		{
			propertyFile.save();
		}
		catch(ConfigFileException e)
		{
			// A failed save is only logged, not thrown, so callers cannot detect it from this
			// method.
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "saveFile", e);
		}
	}
	
	/**
	 * This method will unlock the file which releases the lock on the file. It does not write any 
	 * changes done to the file out to disk. If you want to write the changes call saveFile() before
	 * unlocking.
	 * @see NetConfigFile
	 */
	void unlock()
	{
		try
		{
			propertyFile.unlock();
		}
		catch(ConfigFileException e)
		{
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "unlock", e);
		}
	}
	
	/**
	 * This method will return a yes/no property out of the config file. The value is
	 * yes only if the stored value is "yes" in quotes, otherwise no.
	 * 
	 * @param propName - The name of the property to return
	 * @return The yes/no value for the property
	 * @throws ConfigPropertyNotFoundException - if the property not found in the file
	 * @see NetConfigFile
	 */	
	YesNoType getYesNoProperty(String propName) throws ConfigPropertyNotFoundException
	{
		YesNoType returnValue = null;
		String value = propertyFile.get(propName);
		netLogger.trace("Got Property "+propName+" with value: "+value, CLASS, "getYesNoProperty");
	    
		if (value != null)
		{
			// The match is exact and includes the quotes. An unquoted yes, a quoted "YES" or any
			// other value reads as no.
			if (value.equals("\"yes\""))
			{
				returnValue = YesNoType.yes;
			}
			else
			{
				returnValue = YesNoType.no;
			}
		}
		else
		{
			ConfigPropertyNotFoundException e = new ConfigPropertyNotFoundException();
			// A missing key is logged at warning level and also thrown to the caller.
			netLogger.warning(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "getYesNoProperty", e);
			throw e;
		}
		return(returnValue);
	}
		
	/**
	 * This method will return a String property out of the config file. Quotes
	 * are stripped from the value and only the "contents" are returned.
	 * 
	 * @param propName - The name of the property to return
	 * @return The "value" (without quotes) for the property. This
	 * could be a null if len<=2.
	 * @throws ConfigPropertyNotFoundException - if the property not found in the file
	 * @see NetConfigFile
	 */
	String getStringProperty(String propName) throws ConfigPropertyNotFoundException
	{
		String value = propertyFile.get(propName);
		netLogger.trace("Got Property "+propName+" with value: "+value, CLASS, "getStringProperty");
	    
		String returnValue = null;

		if (value != null)
		{
			//strip the quotes
			if (value.length()>2)
			{
				returnValue = value.substring(1, value.length()-1);
			}
			else
			{
				returnValue = null;
			}
		}
		else
		{
			ConfigPropertyNotFoundException e = new ConfigPropertyNotFoundException();
			netLogger.warning(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "getStringProperty", e);
			throw e;
		}
		return(returnValue);
	}	
	
	/**
	 * This method will return an int property out of the config file, stripping
	 * the quotes around it before converting.
	 * 
	 * @param propName - The name of the property to return
	 * @return The "value" (without quotes) for the property
	 * @throws ConfigPropertyNotFoundException - if the property not found in the file
	 * @throws NumberFormatException - Thrown if the conversion from String to Int failed
	 * @see NetConfigFile
	 */
	int getIntProperty(String propName) throws ConfigPropertyNotFoundException, NumberFormatException
	{
		int returnValue = -1;
		String value = propertyFile.get(propName);
		netLogger.trace("Got Property "+propName+" with value: "+value, CLASS, "getIntProperty");
	    
		if (value != null)
		{	
			//strip the quotes
			returnValue = Integer.parseInt(value.substring(1, value.length()-1));
		}
		else
		{
			ConfigPropertyNotFoundException e = new ConfigPropertyNotFoundException();
			netLogger.warning(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "getIntProperty", e);
			throw e;
		}
		return(returnValue);
	}
	
	/**
	 * Sets the "MODIFY_RESOLV_CONF_STATIC_DNS" with IPs form the list. Then returns
	 * true or false
	 * 
	 * @param servers - The DNS server addresses to write
	 * @return - true if the property was found in the file and updated, false otherwise
	 * @see NetConfigFile
	 */
	boolean setStaticDNSList(InetAddress[] servers)
	{
		boolean returnValue = false;
		
		try{
			//try to extact the octets in the list of address passed int
			String ipList = "";
			
			// A null or empty array writes an empty quoted list, "\"\"", and still returns true.
			if (servers != null){
				
				for (int i=0; i<servers.length;i++){
					//get the ip address for this address
					ipList += servers[i].getHostAddress();
					
					//add the delimiter for all but the last one
					if (i < servers.length-1){
						ipList += ",";
					}
				}
			}			
			
			//lets write the property
			propertyFile.set("MODIFY_RESOLV_CONF_STATIC_DNS", "\""+ipList+"\"");
			netLogger.trace("Added Static DNS List: "+ipList, CLASS, "setStaticDNSList");
			returnValue = true;
		}
		catch(ConfigPropertyNotFoundException e){
			// A ConfigPropertyNotFoundException from set is logged and reported as false. Nothing
			// is thrown to the caller.
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "setStaticDNSList", e);
		}
		return returnValue;
	}
	
	/**
	 * Sets the specified property key to the specified yes/no value, always adding
	 * quotes around the value.
	 * 
	 * @param propName - name if the property to set
	 * @param value - The value to set it to
	 * @return Returns true if successful and false on failure. Failure can be if
	 * 		   propName does not exist in the file
	 * 
	 * @see NetConfigFile
	 */
	boolean setYesNoProperty(String propName, YesNoType value)
	{
		//lets write the property
		boolean returnValue = false;
		
		
		try
		{	
			// A null value is concatenated as "\"null\"", which getYesNoProperty later reads as
			// no.
			propertyFile.set(propName, "\""+value+"\"");
			netLogger.trace("Set Property "+propName+" to: "+value, CLASS, "setYesNoProperty");
			returnValue = true;
		}
		catch(ConfigPropertyNotFoundException e)
		{
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "setYesNoProperty", e);
		}
		return(returnValue);
	}
	
	/**
	 * This method allows any property to be set in the config file. It will not check
	 * the validity of the property and it will always added quotes around the value that
	 * is passed in. 
	 * 
	 * @param propName - name if the property to set
	 * @param value - The value to set it to
	 * @return Returns true if successful and false on failure. Failure can be if
	 * 		   propName does not exist in the file.
	 * @see NetConfigFile
	 */
	boolean setStringProperty(String propName, String value)
	{
		//lets write the property
		boolean returnValue = false;
		
		try
		{	
			// The value is not escaped, so embedded quotes are written as they are and null
			// becomes "\"null\"". An empty string reads back through getStringProperty as null.
			propertyFile.set(propName, "\""+value+"\"");
			netLogger.trace("Set Property "+propName+" to: "+value, CLASS, "setStringProperty");
			returnValue = true;
		}
		catch(ConfigPropertyNotFoundException e)
		{
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "setStringProperty", e);
		}
		return(returnValue);
	}
	
	/**
	 * This method sets a property to the value passed in. It will always add "\"" 
	 * to the string
	 * 
	 * @param propName - name if the property to set
	 * @param value - The value to set it to
	 * @return Returns true if successful and false on failure. Failure can be if
	 * 		   propName does not exist in the file
	 * @see NetConfigFile
	 */
	boolean setIntProperty(String propName, int value)
	{
		//lets write the property
		boolean returnValue = false;
		
		try
		{	
			// Written with quotes so getIntProperty can strip them. 42 is stored as "\"42\"" and
			// -5 as "\"-5\"", and both read back unchanged.
			propertyFile.set(propName, "\""+value+"\"");
			netLogger.trace("Set Property "+propName+"to: "+value, CLASS, "setIntProperty");
			returnValue = true;
		}
		catch(ConfigPropertyNotFoundException e)
		{
			netLogger.severe(new BBPMessage("BBP10170", null, CONFIG_FILE), CLASS, "setIntProperty", e);
		}
		return(returnValue);
	}
	
	
	
}
