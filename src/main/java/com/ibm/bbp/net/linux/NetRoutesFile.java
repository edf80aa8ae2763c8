package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** The NetRoutesFile object provides methods to read and update the "routes" file. */
class NetRoutesFile {
	// ----------------------------------------------------------------
	// STATIC CONSTANTS
	// ----------------------------------------------------------------

	private static final String ROUTES_FILE = "/etc/sysconfig/network/routes";
	private static final String CLASS = NetRoutesFile.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	// ----------------------------------------------------------------
	// MEMBER VARIABLES
	// ----------------------------------------------------------------

	private ConfigTextFile rf_ = null;

	// ----------------------------------------------------------------
	// MEMBER METHODS
	// ----------------------------------------------------------------

	/** Add a single route to the open file.
	 * If duplicate routes are added, this method will not notice this
	 * and add a duplicate route.
	 * @param destination The IP address for the destination network or 'default'.
	 * @param netmask The netmask.
	 * @param gateway The gateway IP address or '-'.
	 * @param device The device name or '-'. 
	 */
	void addRoute(String destination, String netmask, String gateway, String device) {
		rf_.addLineAtEnd(destination + " " + gateway + " " + netmask + " " + device);
	}
	
	/** Create a backup copy of the current file, unless a backup already exists.
	 */
	void createBackup() {
		String backupDir = NetPlatformServicesLinux.getBackupDirectory();
		int posn = ROUTES_FILE.lastIndexOf('/');
		String filename = ROUTES_FILE.substring(posn+1);
		
		String backupFile = backupDir + "/backup." + filename;
		if(new File(backupFile).exists())
			return;
		try {
			rf_.saveAs(backupFile, 0);
		}
		catch(ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, ROUTES_FILE);
			netLogger.severe(msg, CLASS, "createBackup", e);
		}
	}
	
	/** Return the IP address of the gateway, if one is specified in the routes file.
	 * @return The IP address or null. 
	 */
	String getGatewayIpString() {
		rf_.reset();
		if(!rf_.hasNextMatchedLine("default"))
			return(null);
		String line = rf_.nextMatchedLine("default");
		if(line == null)
			return(null);
		String words[] = line.split("\\s+");

		// The line format looks like this.
		// default 203.0.113.1 - eno1 
		return(words[1]);
	}
	
	/** Return the IP address and device of the gateway, if one is specified in the routes file.
	 * @return The IP address and device name (or null), or null if there is no gateway. 
	 */
	String[] getGatewayIpStringAndDevice() {
		rf_.reset();
		if(!rf_.hasNextMatchedLine("default"))
			return(null);
		String line = rf_.nextMatchedLine("default");
		if(line == null)
			return(null);
		String words[] = line.split("\\s+");

		// The line format looks like this.
		// default 203.0.113.1 - eno1 
		String parts[] = new String[2];
		parts[0] = words[1];
		if(words.length>3 && !words[3].equals("-"))
			parts[1] = words[3];
		return(parts);
	}

	/** Obtain a list of all routes. */
	Set<NetRouteData> getRouteList() {
		rf_.reset();
		
		// Get the private and public interface names.
		NetPlatformServicesLinux platform = new NetPlatformServicesLinux();
		String privateDevice = platform.getPrivateInterfaceName();
		String publicDevice = platform.getPublicInterfaceName();
		
		Set<NetRouteData> returnedSet = new LinkedHashSet<NetRouteData>();
		while(rf_.hasNextLine())
		{
			String line = rf_.nextLine().trim();
			
			// Each line has the form: destination gateway netmask device
			// 203.0.113.0 203.0.113.51 255.255.255.0 eno1
			
			// Split each line into words.
			String words[] = line.split("\\s+");
			if(words.length != 4)
			{
				// A valid line contains exactly 4 words; anything else is
				// reported and skipped.
				BBPMessage msg = new BBPMessage("BBP10836", null, ROUTES_FILE);
				netLogger.severe(msg, CLASS, "getRouteList");
				netLogger.severe(line, CLASS, "getRouteList");
				continue;
			}
			
			// Convert the words to an internal data object.
			NetRouteData record = new NetRouteData();
			record.setDestination(words[0]);
			record.setGateway(words[1]);
			record.setSubnetMask(words[2]);
			if(words[3].equals(publicDevice))
				record.setNetwork(NetConstants.Network.PUBLIC);
			else if(words[3].equals(privateDevice) || words[3].equals("-"))
				record.setNetwork(NetConstants.Network.PRIVATE);
			else
			{
				// Unknown device name.
				BBPMessage msg = new BBPMessage("BBP10836", null, ROUTES_FILE);
				netLogger.severe(msg, CLASS, "getRouteList");
				netLogger.severe(line, CLASS, "getRouteList");
				continue;
			}
			
			String errmsg = record.validate();
			if(errmsg != null)
			{
				BBPMessage msg = new BBPMessage("BBP10836", null, ROUTES_FILE);
				netLogger.severe(msg, CLASS, "getRouteList");
				netLogger.severe(line, CLASS, "getRouteList");
				netLogger.severe(errmsg, CLASS, "getRouteList");
				continue;
			}
			
			// Add the record to the set (which we do by reference, not copy).
			returnedSet.add(record);
		}

		return(returnedSet);
	}
	
	/** Remove the gateway route, if one is specified in the routes file. */
	void removeGatewayRoute() {
		rf_.reset();
		if(rf_.hasNextMatchedLine("default"))
		{
			rf_.nextMatchedLine("default");
			rf_.deleteCurrentLine();
		}
	}
	
	/** Remove a single given route from the open file.  This method is idempotent.
	 * If route to be removed is not in the list, the file will not be modified.
	 * @param destination The IP address for the destination network or 'default'.
	 * @param netmask The netmask.
	 * @param gateway The gateway IP address or '-'.
	 * @param device The device name or '-'. 
	 */
	void removeRoute(String destination, String netmask, String gateway, String device) {
		String desired = destination + " " + gateway + " " + netmask + " " + device;
		rf_.reset();
		if(rf_.hasNextMatchedLine(desired))
		{
			rf_.nextMatchedLine(desired);
			rf_.deleteCurrentLine();
		}
	}

	/** Save the file. */
	void saveFile() {
		try {
			rf_.save();
		}
		catch(ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, ROUTES_FILE);
			netLogger.severe(msg, CLASS, "saveFile", e);
		}
	}
	
	/** Set the gateway IP, replacing the default route in the routes file or adding one.
	 * @param gateway The IP address to set.
	 * @param device The device name to set, or null to not set one.
	 */
	void setGatewayIpString(String gateway, String device) {
		rf_.reset();
		if(device == null)
			device = "-";
		String desired = "default " + gateway + " - " + device;
		if(rf_.hasNextMatchedLine("default"))
		{
			rf_.nextMatchedLine("default");
			rf_.replaceCurrentLine(desired);
		}
		else
		{
			rf_.addLineAtEnd(desired);
		}
	}

	/** Unlock and close the file. */
	void unlock() {
		try {
			rf_.unlock();
		}
		catch(ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, ROUTES_FILE);
			netLogger.severe(msg, CLASS, "unlock", e);
		}
		rf_ = null;
	}
	
	// ----------------------------------------------------------------
	// STATIC METHODS
	// ----------------------------------------------------------------

	/** Create a new object for reading the file.
	 * @return The newly opened file object, or null if unable to open the file.
	 */
	static NetRoutesFile openRead() {
		NetRoutesFile object;  
		ConfigTextFile file = null;
		
		try {
			file = new ConfigTextFile(ROUTES_FILE);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, ROUTES_FILE);
			netLogger.severe(msg, CLASS, "openRead", e);
			return(null);
		}
		
		object = new NetRoutesFile();
		object.rf_ = file;
		return(object);
	}
	
	/** Create a new object for writing to the file.
	 * @return The newly opened file object, or null if unable to open the file.
	 */
	static NetRoutesFile openWrite() {
		NetRoutesFile object;
		ConfigTextFile file = null;
		
		try {
			file = new ConfigTextFile(ROUTES_FILE, true, 0);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, ROUTES_FILE);
			netLogger.severe(msg, CLASS, "openWrite", e);
			return(null);
		}
		
		object = new NetRoutesFile();
		object.rf_ = file;
		return(object);
	}

}
