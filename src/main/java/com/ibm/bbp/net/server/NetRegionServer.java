/*
 * Keeps the record of which remote systems form this system's region, and carries out the network
 * changes needed to reach them. The region is either one primary or a list of secondaries, each
 * stored as a "uuid ip hostname" line in the platform config file. handleRequest copies fields
 * from a JSON request into the inherited request fields, runs the matching process method, and
 * leaves results in those same fields. getResponsePayload then turns the results into the reply,
 * so both must be called with the same action on the same instance. changeRegion and its helpers
 * test reachability by ARP, then ping, then UDP, and log route changes in undoList so they can be
 * reversed if a later step fails.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.client.NetBlueCubeConfig;
import com.ibm.bbp.net.client.NetRegionTask;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetRegionData;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.saf.server.util.ServerUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends NetRegionData for the shared request and result fields (remoteIpAddr, remoteGateway,
 * num, response, messageId and the rest), which every method here reads and overwrites. A value
 * left by one call stays visible to the next call on the same instance.
 */
public class NetRegionServer extends NetRegionData {
	/**
	 * Config key holding the single primary entry, stored as "uuid ip hostname".
	 */
	private static final String REGION_PRIMARY = "regionPrimary";
	/**
	 * Prefix for secondary keys, which are numbered from 1 with no gaps: regionSecondary_1,
	 * regionSecondary_2 and so on. getNumberSecondaries stops at the first missing number, and
	 * removeNthSecondary keeps the numbers contiguous.
	 */
	private static final String REGION_SECONDARY = "regionSecondary_";
	/**
	 * handleRequest
	 * 
	 * 
	 * @param action
	 * @param jsonObject
	 * @return success/failure
	 */
	public boolean handleRequest(String action, JSONObject jsonObject)
	{
		// Actions are matched case-sensitively. Fields that an action does not read keep their
		// values from earlier requests, because the JSON only overwrites what each branch assigns.
		// optString and optInt return null or 0 when a key is absent, and the process methods
		// treat those as missing input.
		if (action.equals("addPrimary"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			remoteUuid = jsonObject.optString("remoteUuid", null);
			return processAddPrimary();
		}
		else
		if (action.equals("addSecondary"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			remoteUuid = jsonObject.optString("remoteUuid", null);
			return processAddSecondary();
		}
		else		
		if (action.equals("addHostRoute"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteGateway = jsonObject.optString("remoteGateway", null);
			return processAddHostRoute();
		}
		else		
		if (action.equals("addRoute"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteMask = jsonObject.optString("remoteMask", null);
			remoteGateway = jsonObject.optString("remoteGateway", null);
			// A remotePort of 0 means no port was given. processAddRoute then skips the UDP send,
			// and processUdpSend rejects the request.
			remotePort = jsonObject.optInt("remotePort", 0);
			return processAddRoute();
		}
		else				
		if (action.equals("arpRemote"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remotePort = jsonObject.optInt("remotePort", 0);
			// Enum valueOf throws IllegalArgumentException for an unknown name. When "request" is
			// absent, the request field keeps whatever value it already held.
			String reqStr = jsonObject.optString("request", null);
			if (reqStr != null)
				request = Request.valueOf(reqStr);
			return processArpRemote();
		}
		else	
		if (action.equals("changePrimary"))
		{
			remoteUuid = jsonObject.optString("remoteUuid", null);
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			newIpAddress = jsonObject.optString("newIpAddress", null);
			newHostname = jsonObject.optString("newHostname", null);
			return processChangePrimary();
		}
		else		
		if (action.equals("changeSecondary"))
		{
			remoteUuid = jsonObject.optString("remoteUuid", null);
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			newIpAddress = jsonObject.optString("newIpAddress", null);
			newHostname = jsonObject.optString("newHostname", null);
			return processChangeSecondary();
		}
		else		
		if (action.equals("getDhcpGateway"))
		{
			// Reads no JSON. The DHCP-learned gateway goes into the gateway field for
			// getResponsePayload.
			return processGetDhcpGateway();
		}
		else		
		if (action.equals("getHostRoute"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			return processGetHostRoute();
		}
		else	
		if (action.equals("getHostnameFromUuid"))
		{
			remoteUuid = jsonObject.optString("remoteUuid", null);
			// Always reports success. A failed lookup just leaves remoteHostName null, and
			// getResponsePayload then omits it from the reply.
			remoteHostName = getHostnameFromCubeUuid(remoteUuid);
			return true;
		}
		else	
		if (action.equals("getNthSecondary"))
		{
			// num is a 1-based index into the secondaries. A missing "num" becomes 0, which
			// processGetNthSecondary answers with REQUEST_FAILED.
			num = jsonObject.optInt("num", 0);
			return processGetNthSecondary();
		}
		else	
		if (action.equals("getNumSecondaries"))
		{
			num = getNumberSecondaries();
			return true;
		}
		else		
		if (action.equals("getAllSecondaries"))
		{
			return processGetAllSecondaries();
		}
		else	
		if (action.equals("getPrimary")) {
			return processGetPrimary();
		}
		else	
		if (action.equals("getRemoteUdpPort"))
		{
			// Reports this system's own registration UDP port. A remote system reads it during
			// testUdpBetweenSystems so it knows where to send its UDP check.
			num = NetRegistrationServer.getServer().getUdpPortNumber();
			return true;
		}
		else	
		if (action.equals("getUuidFromHostname"))
		{
			remoteHostName = jsonObject.optString("remoteHostName", null);
			remoteUuid = getCubeUuidFromHostname(remoteHostName);
			return true;
		}
		else		
		if (action.equals("pingRemote"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remotePort = jsonObject.optInt("remotePort", 0);
			String reqStr = jsonObject.optString("request", null);
			if (reqStr != null)
				request = Request.valueOf(reqStr);
			return processPingRemote();
		}
		else
		if (action.equals("removeHostRoute"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			return processRemoveHostRoute();
		}
		else
		if (action.equals("removeRoute"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteMask = jsonObject.optString("remoteMask", null);
			remoteGateway = jsonObject.optString("remoteGateway", null);
			return processRemoveRoute();
		}
		else		
		if (action.equals("removePrimary"))
		{
			return processRemovePrimary();
		}
		else		
		if (action.equals("removeSecondary"))
		{
			remoteUuid = jsonObject.optString("remoteUuid", null);
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			// Only the config entry is removed now. The rest of the cleanup is handed to the
			// registration server.
			return processRemoveSecondaryDelayed();
		}
		else	
		if (action.equals("statusRemote"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			return processStatusRemote();
		}
		else
		if (action.equals("udpCheck"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			return processUdpCheck();
		}
		else		
		if (action.equals("udpSend"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remotePort = jsonObject.optInt("remotePort", 0);
			return processUdpSend();
		}
		else		
		if (action.equals("addDns"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			return processAddDns();
		}
		else		
		if (action.equals("changeDns"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			newIpAddress = jsonObject.optString("newIpAddress", null);
			newHostname = jsonObject.optString("newHostname", null);
			return processChangeDns();
		}
		else		
		if (action.equals("removeDns"))
		{
			remoteIpAddr = jsonObject.optString("remoteIpAddr", null);
			remoteHostName = jsonObject.optString("remoteHostName", null);
			return processRemoveDns();
		}
		else
		{
			// Unknown action: log BBP10810 and fail without touching the result fields.
			netLogger.severe("BBP10810", CLASS, "handleRequest");
			return FAILURE;
		}
	}
	
	/**
	 * isPrimaryForRegion
	 * 
	 * 
	 * @return true/false
	 */
	public boolean isPrimaryForRegion()
	{
		// True exactly when no primary entry is recorded. That covers both a system that is a
		// region primary and a system that belongs to no region at all.
		if (getPrimaryIp() == null)
			return true;
		else
			return false;
	}
	
	/**
	 * One reversible route step recorded during an interface change. action is "addHostRoute" or
	 * "removeHostRoute". remoteSystem null means the step ran on this system; otherwise it names
	 * the IP of the remote system that ran it, and undoChangeInterface replays the reverse step
	 * there through a NetRegionTask.
	 */
	private class NetRegionUndo 
	{
		String action;
		String ipAddress;
		String gateway;
		String remoteSystem;
		
		NetRegionUndo(String action, String ipAddress, String gateway, String remoteSystem)
		{
			this.action = action;
			this.ipAddress = ipAddress;
			this.gateway = gateway;
			this.remoteSystem = remoteSystem;
		}
	}
	
	/**
	 * A region member as parsed from, or written to, one config value.
	 */
	protected class RemoteSystem
	{
		String uuid;
		String ipAddr;
		String hostname;
		
		RemoteSystem(String str)
		{
			// Expects at least three space-separated tokens in the order uuid, IP, hostname. Fewer
			// tokens throws ArrayIndexOutOfBoundsException, and extra tokens are ignored, so none
			// of the three parts may contain a space.
			String[] parts = str.split(" ");
			uuid = parts[0];
			ipAddr = parts[1];
			hostname = parts[2];
		}
		
		RemoteSystem(String uuid, String ipAddr, String hostname)
		{
			this.uuid = uuid;
			this.ipAddr = ipAddr;
			this.hostname = hostname;
		}
		
		/**
		 * Produces exactly the format the one-string constructor parses, so a value written
		 * through addPrimary or addSecondary reads back as the same three fields.
		 */
		public String toString()
		{
			return uuid + " " + ipAddr + " " + hostname;
		}
	}
	
	/**
	 * Path of the platform config file that holds both the primary and secondary keys. It is
	 * resolved once, when the class loads.
	 */
	private static final String CONFIG_FILE = NetPlatformServices.getConfigFile();
	private static final String CLASS = NetRegionServer.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	/**
	 * Lazily created shared instance returned by getPlatform. main builds its own instance
	 * instead.
	 */
	private static NetRegionServer staticRegion = null;
	private static final boolean SUCCESS = true;
	private static final boolean FAILURE = false;
	/**
	 * The local address used only in checkStatus and processStatusRemote message arguments.
	 * changeRegionHostname sets it to the old address, changeRegion to the new one, and
	 * verifyRegionConnectivity clears it so the private address is used.
	 */
	private String localIpAddr = null;
	/**
	 * Undo steps in the order they were applied. initializeChangeRegion resets the list, and
	 * changeRegion reverses its entries if it fails.
	 */
	private ArrayList<NetRegionUndo> undoList = new ArrayList<NetRegionUndo>();

	/**
	 * getCubeUuidFromHostname
	 * 
	 * 
	 * @param hostname
	 * @return cube UUID
	 */
	public String getCubeUuidFromHostname(String hostname)
	{
		// Returns a null value if the UUID cannot be found
		if (hostname == null)
			return null;
		
		// Check the local system
		if (hostname.equalsIgnoreCase(NetPlatformServices.getPlatform().getFQDN()))
			return SystemRepository.getCubeUUID();
		
		// Get the primary system
		RemoteSystem primary = getPrimary();
		// Hostnames match case-insensitively, here and in the secondary scan below, and the local
		// FQDN is checked before the primary.
		if (primary != null && primary.hostname.equalsIgnoreCase(hostname))
			return primary.uuid;
		
		// Check the secondary systems
		int numSec = getNumberSecondaries();
		if (numSec == 0)
			return null;
		
		// Secondaries are 1-based, hence i+1. Each getNthSecondary call reopens the config file,
		// so a scan reads the file once per entry.
		for (int i=0; i<numSec; i++)
		{
			RemoteSystem secondary = getNthSecondary(i+1);
			if (secondary != null && secondary.hostname.equalsIgnoreCase(hostname))
				return secondary.uuid;
		}
				
		// No UUID information found
		return null;
	}
	
	/**
	 * getHostnameFromCubeUuid
	 * 
	 * 
	 * @param cubeUuid
	 * @return hostname
	 */
	public String getHostnameFromCubeUuid(String cubeUuid)
	{
		// Returns a null value if the hostname cannot be found
		if (cubeUuid == null)
			return null;
		
		// Check the local system
		if (cubeUuid.equalsIgnoreCase(SystemRepository.getCubeUUID()))
			return NetPlatformServices.getPlatform().getFQDN();
		
		// Get the primary system
		RemoteSystem primary = getPrimary();
		if (primary != null && primary.uuid.equalsIgnoreCase(cubeUuid))
			return primary.hostname;
		
		// Check the secondary systems
		int numSec = getNumberSecondaries();
		if (numSec == 0)
			return null;
		
		for (int i=0; i<numSec; i++)
		{
			RemoteSystem secondary = getNthSecondary(i+1);
			if (secondary != null && secondary.uuid.equalsIgnoreCase(cubeUuid))
				return secondary.hostname;
		}
				
		// No hostname information found
		return null;
	}
	
	/**
	 * getResponsePayload
	 * 
	 * 
	 * @return json object
	 */
	public JSONObject getResponsePayload(String action)
	{
		// Builds the reply from the fields a preceding handleRequest left, so action must match
		// that call. Null values are skipped rather than written as JSON null. Actions without a
		// branch here get only dataFormat and response.
		JSONObject jsonObject = new JSONObject();
		
		try {
			// Every reply carries dataFormat 1 and, when set, the response enum's name.
			jsonObject.put("dataFormat", 1);
			if (response != null)
				putOptString(jsonObject, "response", response.toString());
		

			if (action.equals("getHostRoute"))
				putOptString(jsonObject, "gateway", gateway);
			else					
			if (action.equals("getHostnameFromUuid"))
				putOptString(jsonObject, "remoteHostName", remoteHostName);
			else							
			if (action.equals("getDhcpGateway"))
				putOptString(jsonObject, "gateway", gateway);
			else			
			if (action.equals("getNthSecondary"))
			{
				putOptString(jsonObject, "remoteIpAddr", remoteIpAddr);
				putOptString(jsonObject, "remoteHostName", remoteHostName);
				putOptString(jsonObject, "remoteUuid", remoteUuid);
			}	
			else			
			if (action.equals("getNumSecondaries"))
				jsonObject.put("num", num);
			else								
			if (action.equals("getAllSecondaries"))
			{
				jsonObject.put("num", num);
				// Keys are numbered from 1 to match the config. For num 2 that is remoteIpAddr_1,
				// remoteHostName_1, remoteUuid_1, then the same three with _2. Array slots left
				// null because an entry could not be read are omitted.
				for (int i=0; i<num; i++)
				{
					putOptString(jsonObject, "remoteIpAddr_"+(i+1), ipAddr[i]);
					putOptString(jsonObject, "remoteHostName_"+(i+1), hostName[i]);
					putOptString(jsonObject, "remoteUuid_"+(i+1), uuid[i]);
				}
			}
			else								
			if (action.equals("getPrimary"))
			{
				putOptString(jsonObject, "remoteIpAddr", remoteIpAddr);
				putOptString(jsonObject, "remoteHostName", remoteHostName);
			}	
			else					
			if (action.equals("getRemoteUdpPort"))
					jsonObject.put("num", num);
			else							
			if (action.equals("getUuidFromHostname"))
					putOptString(jsonObject, "remoteUuid", remoteUuid);
								
			return jsonObject;
			
		}
		catch(JSONException e)
		{
			// On a JSON error the reply is null, and the error is recorded in the message fields
			// for the caller.
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getResponsePayload", e);
			messageId = "BBP10002";
			messageCause = "Exception occurred: " + e;
			return null;				
		}
	}
	
	/**
	 * addPrimary
	 * 
	 * 
	 * @param newPrimary
	 */
	private void addPrimary(RemoteSystem newPrimary)
	{
		// Overwrites any existing primary entry with this system. The file is opened for writing
		// with the platform config library.
		String newString = newPrimary.toString();
		ConfigPropertiesFile config = null;
		try {
			config = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
		} catch (ConfigFileException e) {
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "addPrimary", e);
			return;
		}
				
		try { 
			// set fails when the key is absent, so the first primary is appended instead. Both
			// paths leave exactly one regionPrimary value.
			config.set(REGION_PRIMARY, newString);
		} catch (ConfigPropertyNotFoundException e) {
			config.addAtEnd(REGION_PRIMARY, newString);
			
		}
		try { 
			config.save();
		} catch (ConfigFileException e) {
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "addPrimary", e);
		}
	}

	/**
	 * addPrimary
	 * 
	 * 
	 * @param uuid
	 * @param ipAddr
	 * @param hostname
	 */
	private void addPrimary(String uuid, String ipAddr, String hostname)
	{
		addPrimary(new RemoteSystem(uuid, ipAddr, hostname));
	}
	
	/**
	 * addSecondary
	 * 
	 * 
	 * @param newSecondary
	 */
	private void addSecondary(RemoteSystem newSecondary)
	{
		// A null uuid cannot be matched or removed later, so nothing is stored.
		if (newSecondary.uuid == null)
			return;

		removeSecondary(newSecondary.uuid);  // Remove if already there
		
		// After any old entry for this uuid is removed, a null IP leaves the system out of the
		// list altogether.
		if (newSecondary.ipAddr == null)
			return;
		
		String newString = newSecondary.toString();		
		// The count is taken after the removal, so the new entry fills the next free number. For
		// example, with secondaries 1 to 3 where 2 had this uuid, removal leaves 1 and 2, and the
		// new entry becomes regionSecondary_3.
		int num = getNumberSecondaries();
		ConfigPropertiesFile config = null;
		
		try {
			config = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
			config.addAtEnd(REGION_SECONDARY+(num+1) , newString);
			config.save();
		}
		catch(ConfigFileException e)
		{
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "addSecondary", e);
			
			// When the writable open succeeded but adding or saving failed, unlock releases the
			// file so later writers are not blocked. The secondary is then left out.
			try {
				if (config != null)
					config.unlock();
			} catch (ConfigFileException e1) {
				bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
				netLogger.severe(bbpMessage, CLASS, "addSecondary", e1);
			}
		}
		
		return;
	}
	
	/**
	 * addSecondary
	 * 
	 * 
	 * @param uuid
	 * @param ipAddr
	 * @param hostname
	 */
	private void addSecondary(String uuid, String ipAddr, String hostname)
	{
		addSecondary(new RemoteSystem(uuid, ipAddr, hostname));
	}
	
	/**
	 * changeRegionHostname
	 * 
	 * 
	 * @param oldInterface
	 * @param newInterface
	 * @return success/failure
	 */
	private boolean changeRegionHostname(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		// Used when only the hostname changed. Because the IP stays the same, the old IP is passed
		// as both the old and new address, and no connectivity tests are run.
		String primaryIp = getPrimaryIp();
		int    numSec    = getNumberSecondaries();

		String localUuid = SystemRepository.getCubeUUID();
		NetRegionTask task = null;
		BbpUser user = null;
		try {
			String userid = SystemAdminCreds.getID();
			Password passwordObject = SystemAdminCreds.getPasswordObject();
			Locale locale = Locale.getDefault();
			user = new BbpUser(userid, passwordObject, locale);
		} catch (BBPException e) {
			// Continue without a user
		}
		
		// Set so checkStatus messages name this system's address.
		localIpAddr = oldInterface.getIpAddress();		
		String oldHostname = oldInterface.getHostName();
		String newHostname = newInterface.getHostName();
		
		if (primaryIp != null)
		{
			remoteIpAddr = primaryIp;
			task = new NetRegionTask(remoteIpAddr, user);
			// A secondary tells its primary that this secondary's record changed. The first
			// failure stops the method, leaving its details in the message fields.
			if (!checkStatus(task.doChangeSecondary(localUuid, localIpAddr, oldHostname, localIpAddr, newHostname), task))
				return FAILURE;
		}
		else if (numSec > 0)
		{
			for (int i=0; i<numSec; i++)
			{
				remoteIpAddr = getNthSecondaryIpAddr(i+1);
				task = new NetRegionTask(remoteIpAddr, user);
				// A primary tells each secondary in turn. Secondaries before a failing one have
				// already been updated, and nothing is reversed.
				if (!checkStatus(task.doChangePrimary(localUuid, localIpAddr, oldHostname, localIpAddr, newHostname), task))
					return FAILURE;
			}
		}		
		
		return SUCCESS;
	}
	
	/**
	 * checkStatus
	 * 
	 * 
	 * @param requestStatus
	 * @param task
	 * @return success/failure
	 */
	private boolean checkStatus(BbpRequestStatus requestStatus, NetRegionTask task)
	{
		// Two-stage check. First the request must have reached the remote system and completed;
		// then the remote operation itself must report success. Both failures use BBP45509 with
		// args local IP and remote IP, so localIpAddr and remoteIpAddr must be set before calling.
		if (!requestStatus.completed())
		{
			netLogger.warning(requestStatus.getStatus(), CLASS, "checkStatus");
			messageId="BBP45509";
			messageArgs = new Object[2];
			messageArgs[0] = localIpAddr;
			messageArgs[1] = remoteIpAddr;
			messageCause = requestStatus.getStatus().getMessage();
			return FAILURE;	
		}
		
		// The request completed, but the remote side reported failure. Its message text becomes
		// the cause.
		if (!task.executeSuccessful())
		{
			netLogger.warning(task.getMessage(), CLASS, "checkStatus");
			messageId="BBP45509";
			messageArgs = new Object[2];
			messageArgs[0] = localIpAddr;
			messageArgs[1] = remoteIpAddr;
			messageCause =  task.getMessageText();
			return FAILURE;				
		}
		
		return SUCCESS;
	}

	/**
	 * findNthSecondary
	 * 
	 * 
	 * @param uuid
	 * @return index
	 */
	private int findNthSecondary(String uuid)
	{
		// Returns the 1-based number of the first secondary whose entry starts with uuid and a
		// space, or 0 if none matches or the file cannot be read. This prefix match is
		// case-sensitive.
		int index = 0;
		int numSec = getNumberSecondaries();
		
		try {
			ConfigPropertiesFile config = new ConfigPropertiesFile(CONFIG_FILE);
			
			for (int i=0; i<numSec; i++)
			{
				String temp = config.get(REGION_SECONDARY+(i+1));
				// A gap in the numbering before the count is reached is treated as not found.
				if (temp == null)
					return 0;
				else if (temp.startsWith(uuid + " "))
				{
					index = i+1;
					break;
				}
			}
		}
		catch(ConfigFileException e)
		{
			return 0;
		}
		
		return index;
	}
	
	/**
	 * getNthSecondary
	 * 
	 * 
	 * @param index
	 * @return remote system
	 */
	private RemoteSystem getNthSecondary(int index)
	{
		// Reads regionSecondary_index. Returns null for an out-of-range or negative index, a
		// missing key, or an unreadable file.
		String temp = null;
		try {
			ConfigPropertiesFile config = new ConfigPropertiesFile(CONFIG_FILE);
			temp = config.get(REGION_SECONDARY+(index));
		}
		catch(ConfigFileException e)
		{
			// Do nothing, return null
		}
		
		if (temp == null)
			return null;
		else
			return new RemoteSystem(temp);
	}
	
	/**
	 * getNthSecondaryIpAddr
	 * 
	 * 
	 * @param index
	 * @return IP address
	 */
	private String getNthSecondaryIpAddr(int index)
	{
		RemoteSystem remote = getNthSecondary(index);
		if (remote == null)
			return null;
		else
			return remote.ipAddr;
	}
	
	/**
	 * getNumberSecondaries
	 * 
	 * 
	 * @return number of secondaries
	 */
	private int getNumberSecondaries()
	{
		// Counts secondaries by probing keys 1, 2, 3 and so on until one is missing. If the file
		// cannot be opened, the result is 0.
		int numSec = 0;
		ConfigPropertiesFile config = null;
		
		try {
			config = new ConfigPropertiesFile(CONFIG_FILE);
		
			while (true) {
				// Pre-increment probes the next number. With _1 and _2 present, it probes 1, 2,
				// then 3; key 3 is missing, so numSec is decremented back to 2.
				String secondary = config.get(REGION_SECONDARY+(++numSec));
				if (secondary == null)
				{
					--numSec;
					break;
				}
			}
		}
		catch(ConfigFileException e)
		{
			// Do nothing, return what was found
		}
		
		return numSec;
	}
	
	/**
	 * getPrimary
	 * 
	 * 
	 * @return primary system
	 */
	protected RemoteSystem getPrimary()
	{
		// Returns null when no primary is recorded or the file cannot be read. Callers such as
		// isPrimaryForRegion and getPrimaryIp treat both cases as "no primary".
		String primary = null;
		
		try {
			ConfigPropertiesFile config = new ConfigPropertiesFile(CONFIG_FILE);
			primary = config.get(REGION_PRIMARY);
		}
		catch(ConfigFileException e)
		{
			// Do nothing, return null
		}
		
		if (primary == null)
			return null;
		else
			return new RemoteSystem(primary);		
	}
	

	/**
	 * getSecondaryIpAddr
	 * 
	 * 
	 * @param uuid
	 * @return IP address
	 */
	private String getSecondaryIpAddr(String uuid)
	{
		// Resolves a uuid to its current recorded IP in two steps: first its secondary number,
		// then that entry. Returns null if the uuid is absent.
		if (uuid == null)
			return null;
		
		int index = findNthSecondary(uuid);
		if (index == 0)
			return null;
				
		RemoteSystem remote = getNthSecondary(index);
		if (remote == null)
			return null;
		else
			return remote.ipAddr;
	}
	
	/**
	 * processAddHostRoute
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processAddHostRoute()
	{
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// Without a gateway in the request, this system's private address becomes the next hop.
		// That fails if no private address is configured.
		if (remoteGateway == null)
		{
			NetPlatformServices netPlatform = NetPlatformServices.getPlatform(); 
			if (netPlatform.getPrivateIpAddress() == null)
			{	
				messageId = "BBP10005";
				return FAILURE;
			}
			else
			{
				remoteGateway = netPlatform.getPrivateIpAddress().getHostAddress();
			}		
		}
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		NetRouteData route = new NetRouteData();
		route.setNetwork(NetConstants.Network.PRIVATE);
		route.setGateway(remoteGateway);
		// The all-ones mask makes this a route to the single host remoteIpAddr, not to a network.
		route.setSubnetMask("255.255.255.255");
		route.setDestination(remoteIpAddr);	
		netLogger.trace("Attempt to add direct route: " + route, CLASS, "processAddHostRoute");
			
		// Message id BBP10560 from the route server counts as success here as well as a true
		// result. The return value is SUCCESS, and response is REQUEST_SUCCESSFUL.
		if (netRoutes.processAdd(route, null) || netRoutes.getMessageId().equals("BBP10560"))
		{
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
		else
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			return FAILURE;
		}
	}
	
	/**
	 * processAddPrimary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processAddPrimary()
	{
		// Joins this system to the primary at remoteIpAddr. It adds the primary to the local hosts
		// table and the exempt-address list, asks the primary for its secondaries, writes all of
		// them into the region DNS, and then records the primary in config.
		NetDnsServer netDns = NetDnsServer.getPlatform();
		
		if (remoteIpAddr == null || remoteHostName == null || remoteUuid == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		if (!netDns.processAddLocalHost(remoteIpAddr, remoteHostName, remoteUuid))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			return FAILURE;
		}
		ServerUtils.addExemptAddress(remoteIpAddr, remoteHostName);
		
		// Get current list of secondaries and add to DNS
		int numSec = 0;
		// The task carries no user. If the primary cannot be queried, checkStatus records the
		// error, numSec stays 0, and only the primary is added to DNS; the join still continues.
		NetRegionTask task = new NetRegionTask(remoteIpAddr, null);
		if (checkStatus(task.doGetAllSecondaries(), task))
			numSec = task.num;
		
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			dnsServices.addHostToRegion(remoteHostName, remoteIpAddr);
			// task.hostName and task.ipAddr are read only up to task.num, which the primary's
			// getAllSecondaries reply filled.
			for (int i=0; i<numSec; i++)
				dnsServices.addHostToRegion(task.hostName[i], task.ipAddr[i]);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAddPrimary", e);
			return FAILURE;
		}		
		
		// The config entry is written only after DNS has been saved, so a DNS failure leaves no
		// primary recorded.
		addPrimary(remoteUuid, remoteIpAddr, remoteHostName);
		
		// Register secondary system for undo
		NetUndoRegionConfig undoService = new NetUndoRegionConfig(); 
		// Registers the new primary's IP with the undo-region service.
		undoService.registerUndo(remoteIpAddr);
		
		// Return status
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processAddRoute
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processAddRoute()
	{
		// Adds a network route. The destination is the network address derived from remoteIpAddr
		// and remoteMask, so the route covers that whole subnet rather than one host.
		if (remoteIpAddr == null || remoteMask == null || remoteGateway == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		NetRouteData route = new NetRouteData();
		route.setNetwork(NetConstants.Network.PRIVATE);
		route.setGateway(remoteGateway);
		route.setSubnetMask(remoteMask);
		route.setDestination(NetAddressUtilities.calcNetworkAddress(remoteIpAddr, remoteMask));	
		netLogger.trace("Attempt to add route: " + route, CLASS, "processAddRoute");
			
		if (netRoutes.processAdd(route, null) || netRoutes.getMessageId().equals("BBP10560"))
		{
			// With a port given, a successful route is followed by a UDP discovery packet. The
			// result is then whatever processUdpSend returns, and response becomes UDP_SENT.
			if (remotePort > 0)
				return processUdpSend();
			
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
		else
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			return FAILURE;
		}
	}
	
	/**
	 * processAddSecondary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processAddSecondary()
	{
		NetDnsServer netDns = NetDnsServer.getPlatform();
		
		if (remoteIpAddr == null || remoteHostName == null || remoteUuid == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// If this uuid was recorded under a different IP, the old address is fully removed first
		// (routes, hosts entry, region DNS) before the new one is added.
		String oldIpAddr = getSecondaryIpAddr(remoteUuid);
		if ((oldIpAddr != null) && !oldIpAddr.equals(remoteIpAddr))
			processRemoveSecondary(oldIpAddr);
		
		if (!netDns.processAddLocalHost(remoteIpAddr, remoteHostName, remoteUuid))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			return FAILURE;
		}
		ServerUtils.addExemptAddress(remoteIpAddr, remoteHostName);
		
		
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			dnsServices.addHostToRegion(remoteHostName, remoteIpAddr);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAddSecondary", e);
			return FAILURE;
		}
			
		// addSecondary replaces any entry for the uuid. addRegionDNS then pushes the new host to
		// every other secondary, which only works once this entry is in the list.
		addSecondary(remoteUuid, remoteIpAddr, remoteHostName);
		addRegionDNS(remoteIpAddr, remoteHostName);
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processAddDns
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processAddDns()
	{
		// Adds one host to this system's region DNS only. Other systems are not told.
		if ((remoteHostName == null) || (remoteIpAddr == null))
		{
			messageId = "BBP10005";
			return FAILURE;
		}			
		
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			dnsServices.addHostToRegion(remoteHostName, remoteIpAddr);
			dnsServices.save();
		} catch (ConfigFileException e) {
			// After a failed openWrite or save, unlock releases the region DNS so later edits are
			// not blocked. The same pattern appears in every DNS edit below.
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processAddDns", e);
			return FAILURE;
		}
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processChangeDns
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processChangeDns()
	{
		if ((remoteHostName == null) || (remoteIpAddr == null) ||
			(newHostname == null) || (newIpAddress == null))
		{
			messageId = "BBP10005";
			return FAILURE;
		}	
		
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			// Replaces the old hostname and IP pair with the new one in this system's region DNS.
			dnsServices.updateHostInRegion(remoteHostName, remoteIpAddr, newHostname, newIpAddress);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processChangeDns", e);
			return FAILURE;
		}
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processRemoveDns
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processRemoveDns()
	{
		if ((remoteHostName == null) || (remoteIpAddr == null))
		{
			messageId = "BBP10005";
			return FAILURE;
		}
			
		NetDNSServices dnsServices = NetDNSServices.getPlatform();			
		try {
			dnsServices.openWrite();
			// Removes the hostname and IP pair from this system's region DNS.
			dnsServices.removeHostFromRegion(remoteHostName, remoteIpAddr);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRemoveDns", e);
			return FAILURE;
		}
				
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * addRegionDNS
	 * 
	 * 
	 * @param ipAddr
	 * @param hostname
	 */
	private void addRegionDNS(String ipAddr, String hostname)
	{
		// Sends doAddDNS to each other secondary. A failure for one secondary is logged and
		// recorded in the message fields, but the loop goes on to the rest and nothing is
		// returned.
		int numSec = getNumberSecondaries();
		if (numSec > 1)  // The new secondary is already in the list, so only act if there are others
		{
			netLogger.traceFiner("Adding DNS entries to secondaries", CLASS, "addRegionDNS");
			BbpUser user = null;
			try {
				String userid = SystemAdminCreds.getID();
				Password passwordObject = SystemAdminCreds.getPasswordObject();
				Locale locale = Locale.getDefault();
				user = new BbpUser(userid, passwordObject, locale);
			} catch (BBPException e) {
				// Log message and continue
				netLogger.severe(e.getBBPMessage(), CLASS, "addRegionDNS", e);
			}
			
			for (int i=0; i<numSec; i++)
			{
				String secondaryIp = getNthSecondaryIpAddr(i+1);
				// The new secondary itself is skipped, because processAddSecondary already updated
				// it.
				if (secondaryIp.equals(ipAddr))
					continue;					
				NetRegionTask task = new NetRegionTask(secondaryIp, user);
				if (!checkStatus(task.doAddDNS(ipAddr, hostname), task))
					continue;				
			}
		}		
	}
	
	/**
	 * processArpRemote
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processArpRemote()
	{
		NetUtilitiesServer netUtil = NetUtilitiesServer.getPlatform();
		NetPlatformServices netPlatformServices = NetPlatformServices.getPlatform();
		// ARP runs on the private interface. Its name, address and mask must all be configured, or
		// the method fails with BBP10076.
		String privateInterfaceName = netPlatformServices.getPrivateInterfaceName();
		
		// Validate input and state		
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		if (privateInterfaceName == null ||
			netPlatformServices.getPrivateIpAddress() == null ||
			netPlatformServices.getPrivateIpMask() == null)
		{
			messageId = "BBP10076";
			return FAILURE;
		}
		String localGateway = netPlatformServices.getPrivateIpAddress().getHostAddress();
		String localMask = netPlatformServices.getPrivateIpMask().getHostAddress();
				
		InetAddress destinationAddress = null;
		try {			
			destinationAddress = InetAddress.getByName(remoteIpAddr);
		}
		catch(UnknownHostException e)
		{	
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processArpRemote", e);
			return FAILURE;	
		}
		
		if (destinationAddress == null)
		{
			messageId = "BBP10004";
			return FAILURE;
		}
				
		// Perform requested function
		netLogger.trace("ARP for " + remoteIpAddr + " on " + privateInterfaceName, CLASS, "processArpRemote");
		// ARP answered. Unless only an ARP was requested, a remote address outside the local
		// private subnet gets a host route through this system's private address.
		if (netUtil.isIpAddressInUse(privateInterfaceName, remoteIpAddr))
		{
			netLogger.trace("ARP for " + remoteIpAddr + " was successful", CLASS, "processArpRemote");
			// ARP_ONLY_FAIL_MSG and PING_ATTEMPT both take this branch, so they may add the host
			// route. ARP_ONLY never changes routes.
			if ((request != NetRegionData.Request.ARP_ONLY) && 
				!NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, localGateway, localMask))
			{
				remoteGateway = localGateway;
				if (!processAddHostRoute())
					return FAILURE;
			}
			response = Response.ARP_SUCCESSFUL;
			return SUCCESS;
		}		
		else
		{
			// ARP was not successful
			if (request == Request.ARP_ONLY)
			{
				// For ARP_ONLY, an unanswered ARP is a normal result. The caller reads response
				// rather than the return value.
				response = Response.ARP_FAILED;  // Not an error condition
				return SUCCESS;
			}
			else if (request == Request.ARP_ONLY_FAIL_MSG)
			{
				// The message args are the local private address and the unanswered remote
				// address.
				messageId = "BBP10101";
				messageArgs = new Object[2];
				messageArgs[0] = localGateway;
				messageArgs[1] = remoteIpAddr;
				return FAILURE;
			}
			
			// Send a PING
			request = Request.PING_ATTEMPT;
			// Any other request escalates to a ping, and from there to a UDP send. The final
			// response comes from whichever step ran last.
			return processPingRemote();
		}
	}
	
	/**
	 * processChangePrimary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processChangePrimary()
	{
		NetDnsServer netDns = NetDnsServer.getPlatform();
		
		if (remoteUuid == null || remoteIpAddr == null || remoteHostName == null ||
			newIpAddress == null || newHostname ==null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// Remove local host entry
		netLogger.trace("Removing local host table entry for " + remoteIpAddr, CLASS, "processChangePrimary");
		// The primary's old IP is removed from the local hosts table before its new pair is added.
		// If the new add fails, the old entry is already gone.
		if (!netDns.processRemoveLocalHost(remoteIpAddr, null))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processChangePrimary");
			return FAILURE;
		}		
		ServerUtils.removeExemptAddress(remoteHostName);
		
		// Add/Change using new IP address and hostname
		if (!netDns.processAddLocalHost(newIpAddress, newHostname, remoteUuid))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			return FAILURE;
		}		
		ServerUtils.addExemptAddress(newIpAddress, newHostname);
		
		// Change the entry in the region DNS for the local system
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			dnsServices.updateHostInRegion(remoteHostName, remoteIpAddr, newHostname, newIpAddress);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processChangePrimary", e);
			return FAILURE;
		}		
		
		// Rewrites the primary entry under the same uuid with the new address and name.
		addPrimary(remoteUuid, newIpAddress, newHostname);
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;		
	}
	
	/**
	 * processChangeSecondary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processChangeSecondary()
	{
		NetDnsServer netDns = NetDnsServer.getPlatform();		
		
		if (remoteUuid == null || remoteIpAddr == null || remoteHostName == null ||
			newIpAddress == null || newHostname ==null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// Remove local host entry
		netLogger.trace("Removing local host table entry for " + remoteIpAddr, CLASS, "processChangeSecondary");
		// Same order of steps as processChangePrimary, but for a secondary. After the local
		// updates, the config entry is replaced and the change is pushed to the other secondaries.
		if (!netDns.processRemoveLocalHost(remoteIpAddr, null))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processChangeSecondary");
			return FAILURE;
		}		
		ServerUtils.removeExemptAddress(remoteHostName);
		
		// Add/Change using new IP address and hostname
		if (!netDns.processAddLocalHost(newIpAddress, newHostname, remoteUuid))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			return FAILURE;
		}		
		ServerUtils.addExemptAddress(newIpAddress, newHostname);
		
		// Change the entry in the region DNS for the local system
		NetDNSServices dnsServices = NetDNSServices.getPlatform();
		try {
			dnsServices.openWrite();
			dnsServices.updateHostInRegion(remoteHostName, remoteIpAddr, newHostname, newIpAddress);
			dnsServices.save();
		} catch (ConfigFileException e) {
			dnsServices.unlock();
			messageId="BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processChangeSecondary", e);
			return FAILURE;
		}
		
		// addSecondary would also remove the old entry by uuid. The explicit removal here has the
		// same effect.
		removeSecondary(remoteUuid);
		addSecondary(remoteUuid, newIpAddress, newHostname);
		
		// Tells every other secondary to make the same DNS change.
		changeRegionDNS(remoteIpAddr, remoteHostName, newIpAddress, newHostname);
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;		
	}
	
	/**
	 * changeRegionDNS
	 * 
	 * 
	 * @param oldIpAddr
	 * @param oldHostname
	 * @param newIpAddr
	 * @param newHostname
	 */
	private void changeRegionDNS(String oldIpAddr, String oldHostname, String newIpAddr, String newHostname)
	{
		int numSec = getNumberSecondaries();
		// Only acts when there is more than one secondary, because the changed one is already
		// listed and is skipped. Failures for one secondary do not stop the loop.
		if (numSec > 1)
		{
			netLogger.traceFiner("Changing DNS entries on secondaries", CLASS, "changeRegionDNS");
			BbpUser user = null;
			try {
				String userid = SystemAdminCreds.getID();
				Password passwordObject = SystemAdminCreds.getPasswordObject();
				Locale locale = Locale.getDefault();
				user = new BbpUser(userid, passwordObject, locale);
			} catch (BBPException e) {
				// Log message and continue
				netLogger.severe(e.getBBPMessage(), CLASS, "changeRegionDNS", e);
			}
			
			for (int i=0; i<numSec; i++)
			{
				String secondaryIp = getNthSecondaryIpAddr(i+1);
				// The changed secondary is skipped by its new IP, since its entry was already
				// rewritten.
				if (secondaryIp.equals(newIpAddr))
					continue;					
				NetRegionTask task = new NetRegionTask(secondaryIp, user);
				if (!checkStatus(task.doChangeDNS(oldIpAddr, oldHostname, newIpAddr, newHostname), task))
					continue;				
			}
		}		
	}
	
	/**
	 * processGetDhcpGateway
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processGetDhcpGateway()
	{
		NetUtilitiesServer netUtilities = NetUtilitiesServer.getPlatform();
		// This method always returns SUCCESS. A null gateway shows up only as REQUEST_FAILED in
		// response.
		gateway = netUtilities.getDhcpLearnedPrivateGateway();
		if (gateway == null)
			response = Response.REQUEST_FAILED;
		else
			response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processGetHostRoute
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processGetHostRoute()
	{
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		if (!netRoutes.processList())
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processGetHostRoute");
			return FAILURE;
		}
		else
		{
			Set<NetRouteData> netRouteList = netRoutes.getRouteList();
			for (NetRouteData route : netRouteList)
			{
				// Returns the first route whose destination equals remoteIpAddr exactly, whatever
				// its mask. No match gives REQUEST_FAILED with a SUCCESS return.
				if (route.getDestination().equals(remoteIpAddr))
				{
					gateway = route.getGateway();
					response = Response.REQUEST_SUCCESSFUL;
					return SUCCESS;
				}
			}	
			
			gateway = null;
			response = Response.REQUEST_FAILED;
			return SUCCESS;
		}		
	}
	
	/**
	 * processGetNthSecondary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processGetNthSecondary()
	{
		int numSec = getNumberSecondaries();
		
		// num is 1-based. 0 or anything past the count gives REQUEST_FAILED. A negative num passes
		// this check, but getNthSecondary finds no key such as regionSecondary_-1, so it also ends
		// as REQUEST_FAILED.
		if (num == 0 || num > numSec)
		{
			response = Response.REQUEST_FAILED;
			return SUCCESS;
		}
		
		RemoteSystem remote = getNthSecondary(num);
		if (remote == null)
		{
			response = Response.REQUEST_FAILED;
			return SUCCESS;			
		}
		
		remoteUuid = remote.uuid;
		remoteIpAddr = remote.ipAddr;
		remoteHostName = remote.hostname;
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processGetAllSecondaries
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processGetAllSecondaries()
	{
		num = getNumberSecondaries();
		if (num == 0)
		{
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
		else
		{
			// The arrays are sized from the count taken here. getResponsePayload later reads num
			// and these arrays, so both must come from the same call.
			ipAddr = new String[num];
			hostName = new String[num];
			uuid = new String[num];
			
			for (int i=0; i<num; i++)
			{
				RemoteSystem oneRemote = getNthSecondary(i+1);
				if (oneRemote != null)
				{
					uuid[i] = oneRemote.uuid;
					ipAddr[i] = oneRemote.ipAddr;
					hostName[i] = oneRemote.hostname;
				}
			}
			
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}				
	}
	
	/**
	 * processGetPrimary
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processGetPrimary()
	{		
		RemoteSystem primary = getPrimary();
				
		// Having no primary is still a successful request. The three fields are cleared so
		// getResponsePayload omits them.
		if (primary == null)
		{
			remoteUuid = null;
			remoteIpAddr = null;
			remoteHostName = null;
		}
		else
		{
			remoteUuid = primary.uuid;
			remoteIpAddr = primary.ipAddr;
			remoteHostName = primary.hostname;
		}
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processPingRemote
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processPingRemote()
	{
		NetPlatformServices netPlatformServices = NetPlatformServices.getPlatform();
		String privateInterfaceName = netPlatformServices.getPrivateInterfaceName();
		
		// Validate input and state		
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		if (privateInterfaceName == null ||
			netPlatformServices.getPrivateIpAddress() == null ||
			netPlatformServices.getPrivateIpMask() == null)
		{
			messageId = "BBP10076";
			return FAILURE;
		}
		// Used only in the BBP10101 message args if the ping fails.
		String localGateway = netPlatformServices.getPrivateIpAddress().getHostAddress();
			
		InetAddress destinationAddress = null;
		try {			
			destinationAddress = InetAddress.getByName(remoteIpAddr);
		}
		catch(UnknownHostException e)
		{
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processPingRemote", e);
			return FAILURE;
		}
		
		if (destinationAddress == null)
		{
			messageId = "BBP10004";
			return FAILURE;
		}
		
		NetworkInterface localInterface = null;
		try {
			// The ping is sent out of the interface that owns this system's private address.
			localInterface = NetworkInterface.getByInetAddress(netPlatformServices.getPrivateIpAddress());
		}
		catch(SocketException e)
		{
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processPingRemote", e);
			return FAILURE;
		}
		
		if (destinationAddress == null)
		{
			messageId = "BBP10601";
			return FAILURE;
		}
		
		// Perform requested function
		netLogger.trace("Ping for " + remoteIpAddr + " on " + privateInterfaceName, CLASS, "processPingRemote");
		try {
			// InetAddress.isReachable with TTL 0, which means the default, and a 5000 ms timeout.
			if (destinationAddress.isReachable(localInterface, 0, 5000))
			{
				response = Response.PING_SUCCESSFUL;
				return SUCCESS;
			}
		} catch (IOException e) {
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processPingRemote", e);
			return FAILURE;
		}
		
		// Ping unanswered. PING_ONLY reports PING_FAILED as a normal result, and
		// PING_ONLY_FAIL_MSG fails with BBP10101. Any other request, including PING_ATTEMPT from
		// processArpRemote, falls through to a UDP send, which needs remotePort to be set.
		if (request == NetRegionData.Request.PING_ONLY)
		{
			response = Response.PING_FAILED;  // Not an error condition
			return SUCCESS;
		}
		else if (request == NetRegionData.Request.PING_ONLY_FAIL_MSG)
		{
			messageId = "BBP10101";
			messageArgs = new Object[2];
			messageArgs[0] = localGateway;
			messageArgs[1] = remoteIpAddr;
			return FAILURE;
		}
				
		// Send an UDP packet
		return processUdpSend();				
	}
	
	/**
	 * processRemoveHostRoute
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processRemoveHostRoute()
	{
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		if (!netRoutes.processList())
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemoveHostRoute");
			return FAILURE;
		}
		
		// Remove the host route
		NetRouteData existingRoute = null;
		Set<NetRouteData> netRouteList = netRoutes.getRouteList();
		for (NetRouteData route : netRouteList)
		{
			// Removes only the first route whose destination equals remoteIpAddr exactly.
			if (route.getDestination().equals(remoteIpAddr))
			{
				existingRoute = route;
				break;
			}			
		}
		
		// No such route still counts as success, so undo steps and callers can call this without
		// knowing whether a route exists.
		if (existingRoute != null)
		{
			netLogger.trace("Attempt to remove route: " + existingRoute, CLASS, "processRemoveHostRoute");
			if (!netRoutes.processRemove(existingRoute, null))
			{
				messageId = netRoutes.getMessageId();
				messageArgs = netRoutes.getMessageArgs();
				messageCause = netRoutes.getMessageCause();
				return FAILURE;		
			}
		}
						
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processRemovePrimary
	 * 
	 * @return success/failure
	 */
	private boolean processRemovePrimary()
	{
		// Drops the recorded primary and its hosts entry and exempt address. It reports success
		// whether or not a primary was recorded.
		RemoteSystem primary = getPrimary();
		
		if (primary != null)
		{
			remoteIpAddr = primary.ipAddr;
			remoteHostName = primary.hostname;
			
			if (remoteIpAddr != null)
			{
				NetDnsServer netDns = NetDnsServer.getPlatform();
				netDns.processRemoveLocalHost(remoteIpAddr, null);
				removePrimary();
			}
			
			if (remoteHostName != null)
				ServerUtils.removeExemptAddress(remoteHostName);
		}
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processRemoveRoute
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processRemoveRoute()
	{
		if (remoteIpAddr == null || remoteMask == null || remoteGateway == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		NetRouteData route = new NetRouteData();
		route.setNetwork(NetConstants.Network.PRIVATE);
		route.setGateway(remoteGateway);
		route.setSubnetMask(remoteMask);
		route.setDestination(NetAddressUtilities.calcNetworkAddress(remoteIpAddr, remoteMask));	
		netLogger.trace("Attempt to remove route: " + route, CLASS, "processRemoveRoute");
			
		// Message id BBP10570 from the route server counts as success here as well as a true
		// result.
		if (netRoutes.processRemove(route, null) || netRoutes.getMessageId().equals("BBP10570"))
		{
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
		else
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			return FAILURE;
		}
	}
	
	/**
	 * processRemoveSecondaryDelayed
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processRemoveSecondaryDelayed()
	{
		// A null uuid skips the config removal, but the UDP notice is still sent for remoteIpAddr.
		if (remoteUuid != null)
			removeSecondary(remoteUuid);
		
		NetRegistrationServer registrationServer = NetRegistrationServer.getServer();
		// Routes, hosts entries and region DNS are left for the registration server to remove
		// after this UDP notice.
		registrationServer.sendUdpRemoveSecondary(remoteIpAddr);
		
		// The remaining removal is performed by the registration service
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * processStatusRemote
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processStatusRemote()
	{
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// The local address is used only in BBP10100 message args. It falls back to the private
		// address when localIpAddr is null.
		String localIp = localIpAddr;
		if (localIp == null)
		{
			NetPlatformServices netPlatformServices = NetPlatformServices.getPlatform();			
			if (netPlatformServices.getPrivateIpAddress() != null)
				localIp = netPlatformServices.getPrivateIpAddress().getHostAddress();
		}
		
		// Asks the remote system for its status with no user. Both failure stages report BBP10100
		// with args local IP and remote IP.
		NetBlueCubeConfig blueCubeConfig = new NetBlueCubeConfig(remoteIpAddr, null);		
		BbpRequestStatus requestStatus = blueCubeConfig.doGetStatus();
		
		if (!requestStatus.completed())
		{
			netLogger.warning(requestStatus.getStatus(), CLASS, "processStatusRemote");
			messageId="BBP10100";
			messageArgs = new Object[2];
			messageArgs[0] = localIp;
			messageArgs[1] = remoteIpAddr;
			messageCause = requestStatus.getStatus().getMessage();
			return FAILURE;	
		}
		
		if (!blueCubeConfig.executeSuccessful())
		{
			netLogger.warning(blueCubeConfig.getMessage(), CLASS, "processStatusRemote");
			messageId="BBP10100";
			messageArgs = new Object[2];
			messageArgs[0] = localIp;
			messageArgs[1] = remoteIpAddr;
			messageCause = blueCubeConfig.getMessageText();
			return FAILURE;				
		}
		
		response = Response.REQUEST_SUCCESSFUL;
		return SUCCESS;		
	}
	
	/**
	 * processUdpCheck
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processUdpCheck()
	{
		if (remoteIpAddr == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRegistrationServer registrationServer = NetRegistrationServer.getServer();
		InetAddress destinationAddress = null;
		try {			
			destinationAddress = InetAddress.getByName(remoteIpAddr);
		}
		catch(UnknownHostException e)
		{
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processUdpCheck", e);
			return FAILURE;
		}
		
		if (destinationAddress == null)
		{
			messageId = "BBP10004";
			return FAILURE;
		}
		
		// Reports whether the registration server has received a discovery packet from this
		// address. The check itself always returns SUCCESS.
		if (registrationServer.isPathDiscovered(destinationAddress))
			response = Response.UDP_RECEIVED;
		else
			response = Response.UDP_NOT_RECEVIED;
		
		return SUCCESS;	
	}
	
	/**
	 * processUdpSend
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean processUdpSend()
	{
		// remotePort must be nonzero. It comes from the request, from processAddRoute, or from
		// testUdpBetweenSystems.
		if (remoteIpAddr == null || remotePort == 0)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		NetRegistrationServer registrationServer = NetRegistrationServer.getServer();
		InetAddress destinationAddress = null;
		try {			
			destinationAddress = InetAddress.getByName(remoteIpAddr);
		}
		catch(UnknownHostException e)
		{
			messageId = "BBP10002";
			messageCause = e.toString();
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "processUdpSend", e);
			return FAILURE;
		}
		
		if (destinationAddress == null)
		{
			messageId = "BBP10004";
			return FAILURE;
		}
		
		// Sends the discovery packet and returns without waiting. The receiver is checked later
		// with processUdpCheck or the remote udpCheck action.
		registrationServer.sendUdpDiscoverPath(destinationAddress, remotePort);
		
		response = Response.UDP_SENT;
		return SUCCESS;	
	}
		
	/**
	 * putOptString
	 * 
	 * 
	 * @param jsonObject
	 * @param name
	 * @param value
	 * @throws JSONException
	 */
	private void putOptString(JSONObject jsonObject, String name, String value) throws JSONException
	{
		// Skips nulls so the reply never carries a key with no value.
		if (value != null)
			jsonObject.put(name, value);
	}
	
	/**
	 * removeNthSecondary
	 * 
	 * 
	 * @param index
	 */
	private void removeNthSecondary(int index)
	{
		// index is 1-based. An index of 0 or beyond the count does nothing.
		int numSec = getNumberSecondaries();
		if (numSec == 0 || numSec < index)
			return;
		
		// The last entry is read first because it will fill the removed slot. For example, with 3
		// secondaries and index 1, entry 3 is rewritten as regionSecondary_1 and key _3 is
		// deleted, leaving _1 and _2.
		RemoteSystem remote = getNthSecondary(numSec);
		String newString = remote.toString();
		ConfigPropertiesFile config = null;
		
		try {
			config = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
			// Removing the last entry needs no move, only the delete below.
			if (index < numSec)
			{
				// Move the last entry into the removed slot
				config.deleteAll(REGION_SECONDARY+index,true);
				config.addAtEnd(REGION_SECONDARY+index, newString);
			}
			// Deleting the last number keeps the keys contiguous, which getNumberSecondaries
			// relies on.
			config.deleteAll(REGION_SECONDARY+numSec,true);  // Remove last entry
			config.save();
			return;
		}
		catch(ConfigFileException e)
		{
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "removeNthSecondary", e);	
		}
		catch(ConfigPropertyNotFoundException e)
		{
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "removeNthSecondary", e);				
		}
		
		try {
			if (config != null)
				config.unlock();
		} catch (ConfigFileException e) {
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "removeNthSecondary", e);
		}
		
		return;
	}
		
	/**
	 * removeSecondary
	 * 
	 * 
	 * @param uuid
	 */
	private void removeSecondary(String uuid)
	{		
		if (uuid == null)
			return;
		
		// Looks up the secondary's number by uuid and removes it. An unknown uuid is ignored.
		int index = findNthSecondary(uuid);
		if (index == 0)
			return;
			
		removeNthSecondary(index);
	}
	
	/**
	 * testArpBeforeChangeIp
	 * 
	 * 
	 * @param oldInterface
	 * @param newInterface
	 * @return success/failure
	 */
	private boolean testArpBeforeChangeIp(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		/* 
		 *   - Verify connectivity (ARP successful) from the remote system to the old IP address
		 *   - Verify remote IP and new IP are either in the same subnet or a host route to the new IP is added on the remote system
		 *   - Add entry into undo list for routing table if needed
		 */
		
		// Check connectivity to this remote system
		request = Request.ARP_ONLY;
		// Reads remoteIpAddr, which the caller sets to the region member being tested. ARP_ONLY
		// means this call changes no routes.
		if (!processArpRemote())
			return FAILURE;
		
		if (response != Response.ARP_SUCCESSFUL)
		{
			// ARP did not work. Leave system functional and return
			response = Response.ARP_FAILED;
			return SUCCESS;
		}
		
		// Get information needed 
		String oldIp = oldInterface.getIpAddress();
		String newIp = newInterface.getIpAddress();
		String newMask = newInterface.getSubnetMask();
		BbpUser user = null;
		try {
			String userId = SystemAdminCreds.getID();
			Password passwordObject = SystemAdminCreds.getPasswordObject();
			Locale locale = Locale.getDefault();
			user = new BbpUser(userId, passwordObject, locale);
		} catch (BBPException e) {
			// Continue without a user
		}
		
		// ARP on the remote system for the soon to change IP address
		NetRegionTask task = new NetRegionTask(remoteIpAddr, user);
		// Asks the remote system to ARP for this system's current (old) address with port 0. The
		// task's response field holds the remote result.
		if (!checkStatus(task.doArpRemote(oldIp, 0), task))
			return FAILURE;
		
		// Check if ARP failed 
		if (task.response != Response.ARP_SUCCESSFUL)
		{
			// ARP did not work on the remote system and failing here will leave the system functional
			messageId = "BBP10101";
			messageArgs = new Object[2];
			messageArgs[0] = remoteIpAddr;
			messageArgs[1] = oldIp;
			return FAILURE;
		}
		
		// At this point, we have verified that communication is working between the two cube systems
		
		// Check to see if we need to add a host route
		if (!NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, newIp, newMask))
		{						
			// The remote system will reach the new address through a host route with no gateway
			// given, which it resolves on its own side.
			if (!checkStatus(task.doAddHostRoute(newIp, null), task))
				return FAILURE;
						
			// Because addHostRoute was successful, need to remove it if any errors were encountered later
			undoList.add(new NetRegionUndo("addHostRoute", newIp, null, remoteIpAddr));	
		}
		
		response = Response.ARP_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * testArpBetweenSystems
	 * 
	 * 
	 * @param task
	 * @param oldInterface
	 * @param newInterface
	 * @return success/failure
	 */
	private boolean testArpBetweenSystems(NetRegionTask task, NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		/* 
		 *   - Verify connectivity (ARP successful) to the remote system
		 *   - Remove the local host route to the remote system if it is not in the old IP subnet
		 *   - Add a local host route to the remote system if it is not in the new IP subnet
		 *   - Remove the remote host route to the old IP if the remote system is not in the old IP subnet
		 *   - Add entry into undo list for routing table if needed
		 */
		
		// Check connectivity to this remote system
		request = Request.ARP_ONLY;
		// Same local ARP probe as testArpBeforeChangeIp. An unanswered ARP returns SUCCESS with
		// response ARP_FAILED, which makes changeRegion go on to try a ping.
		if (!processArpRemote())
			return FAILURE;
		
		if (response != Response.ARP_SUCCESSFUL)
		{
			// ARP did not work. Leave system functional and return
			response = Response.ARP_FAILED;
			return SUCCESS;
		}
		
		// Get information needed 
		String oldIp = oldInterface.getIpAddress();
		String oldMask = oldInterface.getSubnetMask();
		String newIp = newInterface.getIpAddress();
		// Each route change below is paired with an undo entry. Remote steps carry remoteIpAddr as
		// remoteSystem so the reversal runs there.
		String newMask = newInterface.getSubnetMask();
		
		// Check to see if we need to add a host route
		if (!NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, oldIp, oldMask))
		{
			// Remove the existing host route to this remote system
			processRemoveHostRoute();
			
			// Because removeHost was successful, need to add it back if any errors were encountered later
			undoList.add(new NetRegionUndo("removeHostRoute", remoteIpAddr, oldIp, null));
		}
		// processAddHostRoute reads remoteGateway from the field, so it is set to the new address
		// before the call.
		if (!NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, newIp, newMask))
		{
			// Communication is passing through a host route.  New host route needed along the new network
			remoteGateway = newIp;
			// This local host route goes through the new address. Its undo entry has no
			// remoteSystem, so undoChangeInterface removes it locally.
			if (!processAddHostRoute())
				return FAILURE;
						
			// Because addHostRoute was successful, need to remove it if any errors were encountered later
			undoList.add(new NetRegionUndo("addHostRoute", remoteIpAddr, newIp, null));	
		}
		// If the remote system was outside the old subnet, it was reaching this system through a
		// host route to the old IP. That route is now removed on the remote side, and the removal
		// is recorded so it can be re-added.
		if (!NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, oldIp, oldMask))
		{
			// Remove the remote system's host route to the old IP address
			if (!checkStatus(task.doRemoveHostRoute(oldIp), task))
				return FAILURE;
						
			// Record the change in the undo list
			undoList.add(new NetRegionUndo("removeHostRoute", oldIp, null, remoteIpAddr));
		}
		
		response = Response.ARP_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * testPingBetweenSystems
	 * 
	 * 
	 * @param task
	 * @param newInterface
	 * @return success/failure
	 */
	private boolean testPingBetweenSystems (NetRegionTask task, NetInterfaceData newInterface)
	{
		/* 
		 *   - NOTE: testArpBetweenSystems should be called prior to this function.
		 *   - Perform a ping between the two cube systems
		 *   - If network is same subnet on server calling this function, then skip PING  
		 */	
		
		// Check connectivity to this remote system
		String newIp = newInterface.getIpAddress();
		// On the same subnet the peers reach each other directly, so the ping round-trip is
		// skipped.
		String newMask = newInterface.getSubnetMask();
		
		// If networks are the same subnet, then can pass this check through
		if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, newIp, newMask))
		{
			// Same subnet, no PING needed
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
		
		// Check connectivity to this remote system with a PING
		request = Request.PING_ONLY;
		// PING_ONLY makes an unanswered ping a normal result. response PING_FAILED then sends
		// changeRegion on to the UDP test.
		if (!processPingRemote())
			return FAILURE;
		
		// When this side's ping fails, the remote ping is not attempted.
		if (response != Response.PING_SUCCESSFUL)
		{
			// PING did not work. Leave system functional and return
			response = Response.PING_FAILED;
			return SUCCESS;
		}
		
		// Now do a PING from the remote system back to the new IP
		if (!checkStatus(task.doPingRemote(newIp, 0), task))
			return FAILURE;
		
		// Check if PING failed 
		if (task.response != Response.PING_SUCCESSFUL)
		{
			// PING did not work on the remote system and failing here will leave the system functional
			messageId = "BBP10101";			
			messageArgs = new Object[2];
			messageArgs[0] = remoteIpAddr;
			messageArgs[1] = newIp;
			return FAILURE;
		}
		
		response = Response.PING_SUCCESSFUL;
		return SUCCESS;
	}
	
	/**
	 * testUdpBetweenSystems
	 * 
	 * 
	 * @param task
	 * @param newInterface
	 * @return success/failure
	 */
	private boolean testUdpBetweenSystems(NetRegionTask task, NetInterfaceData newInterface)
	{
		/* 
		 *   - NOTE: testArpBetweenSystems and testPingBetweenSystems should be called prior to this function.
		 *   - Send a UDP from this system to the remote
		 *   - Perform a UDP from the remote system back to this system using the new IP address
		 *   - If UDP from this system to remote was not received or UDP from remote to this system
		 *     was not received, send message of failure
		 *   - If network is same subnet on server calling this function, then skip UDP 
		 *   - No undo definitions are needed
		 */
		
		// Check connectivity to this remote system
		String newIp = newInterface.getIpAddress();
		String newMask = newInterface.getSubnetMask();

			
		// If networks are the same subnet, then can pass this check through		
		if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, newIp, newMask))
		{
			// Same subnet, no UDP check needed
			response = Response.REQUEST_SUCCESSFUL;
			return SUCCESS;
		}
			
		// Get information needed on this system
		NetRegistrationServer regServer = NetRegistrationServer.getServer();		
		// The port the remote system should send its UDP packet back to.
		int thisPortNum = regServer.getUdpPortNumber();

		// Get the port number used for the UDP destination port		
		if (!checkStatus(task.doGetRemoteUdpPortNum(), task))
			return FAILURE;
		// remotePort is set here so that processUdpSend targets the remote system's registration
		// port.
		remotePort = task.num;
		
		// Send a UDP packet to the remote system
		if (!processUdpSend())
			return FAILURE;
		
		// Check whether the remote system received the UDP packet from the new IP address
		if (!checkStatus(task.doUdpCheck(newIp), task))
			return FAILURE;
		
		// The remote system checks whether a packet arrived from the new address. Not receiving it
		// fails with BBP10100.
		if (task.response == Response.UDP_NOT_RECEVIED)
		{
			// UDP packet was not received. Leave system functional and return			
			messageId = "BBP10100";
			messageArgs = new Object[2];
			messageArgs[0] = newIp;
			messageArgs[1] = remoteIpAddr;
			messageCause = "UDP packets sent from " + newIp + " to " + remoteIpAddr + " were not received";
			return FAILURE;
		}
		
		// Now do a UDP from the remote system back to this
		if (!checkStatus(task.doUdpSend(newIp, thisPortNum), task))
			return FAILURE;
		
		// Check if UDP send failed on the remote system 
		if (task.response != Response.UDP_SENT)
		{
			// UDP send did not work on the remote system and failing here will leave the system functional
			messageId = "BBP10100";			
			messageArgs = new Object[2];
			messageArgs[0] = newIp;
			messageArgs[1] = remoteIpAddr;
			messageCause = "Failure occurred sending UDP packets from " + remoteIpAddr + " to " + newIp + ".  Response code=" + task.response.toString();
			return FAILURE;
		}
		
		// Now test to see if the UDP packet came across the network and was received
		if (!processUdpCheck())
			return FAILURE;
		
		// Last leg: confirm locally that the remote system's packet arrived.
		if (response != Response.UDP_RECEIVED)
		{
			// UDP packet was not received. Leave system functional and return			
			messageId = "BBP10100";
			messageArgs = new Object[2];
			messageArgs[0] = newIp;
			messageArgs[1] = remoteIpAddr;
			messageCause = "UDP packets sent from " + remoteIpAddr + " to " + newIp + " were not received";
			return FAILURE;
		}
		
		// All test cases for connectivity were successful and returning success
		return SUCCESS;
	}
	
	/**
	 * undoChangeInterface
	 * 
	 * 
	 */
	private void undoChangeInterface()
	{
		/*
		 * Execute steps in the undo list in reverse order
		 */
		BbpUser user = null;
		try {
			String userId = SystemAdminCreds.getID();
			Password passwordObject = SystemAdminCreds.getPasswordObject();
			Locale locale = Locale.getDefault();
			user = new BbpUser(userId, passwordObject, locale);
		} catch (BBPException e) {
			// Continue without a user
		}
		
		// Steps run newest first, so route changes are reversed in the opposite order to how they
		// were made. Results are ignored so that every step is tried.
		int listSize = undoList.size();
		for (int i=listSize; i>0; i--)
		{       
			NetRegionUndo undoObject = undoList.get(i-1);
			
			// An added host route is undone by removing the host route to the recorded ipAddress,
			// either locally or on the remote system.
			if (undoObject.action.equals("addHostRoute"))
			{
				// For local steps, the request fields are overwritten so the local process methods
				// read the recorded values.
				if (undoObject.remoteSystem == null)
				{
					remoteIpAddr = undoObject.ipAddress;
					processRemoveHostRoute();
				}
				else
				{
					NetRegionTask task = new NetRegionTask(undoObject.remoteSystem, user);
					task.doRemoveHostRoute(undoObject.ipAddress);
				}
			}
			else if (undoObject.action.equals("removeHostRoute"))
			{
				if (undoObject.remoteSystem == null)
				{
					remoteIpAddr = undoObject.ipAddress;
					remoteGateway = undoObject.gateway;
					processAddHostRoute();
				}
				else
				{
					NetRegionTask task = new NetRegionTask(undoObject.remoteSystem, user);
					task.doAddHostRoute(undoObject.ipAddress, undoObject.gateway);
				}
			}
		}
		
	}
	
	/**
	 * verifyRegionConnectivity
	 * 
	 * 
	 * @return success/failure
	 */
	private boolean verifyRegionConnectivity()
	{
		String primaryIp = getPrimaryIp();
		int    numSec    = getNumberSecondaries();

		if (primaryIp == null && numSec == 0)
			return SUCCESS;
		
		// Check connectivity to all systems in the region
		localIpAddr = null;
		// A secondary checks only its primary. A primary checks every secondary and stops at the
		// first one that cannot be reached.
		if (primaryIp != null)
		{
			remoteIpAddr = primaryIp;
			if (!processStatusRemote())
				return FAILURE;
		}
		else if (numSec > 0)
		{
			for (int i=0; i<numSec; i++)
			{
				remoteIpAddr = getNthSecondaryIpAddr(i+1);
				
				if (!processStatusRemote())
					return FAILURE;
			}
		}		
		
		return SUCCESS;
	}
	
	/**
	 * Moves the whole region over to this system's new interface settings. initializeChangeRegion
	 * should run first, since it clears undoList and makes the pre-change checks. Each member is
	 * tested with ARP; if that fails, with ping; if that fails too, with UDP. Only after the tests
	 * pass are the members told about the new address.
	 */
	boolean changeRegion(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		String primaryIp = getPrimaryIp();
		int    numSec    = getNumberSecondaries();

		if (primaryIp == null && numSec == 0)
			return SUCCESS;
		
		// Same IP and mask but a different hostname only needs the name pushed out. If nothing
		// changed at all, the full path below still runs.
		if (oldInterface.getIpAddress().equals(newInterface.getIpAddress()) &&
			oldInterface.getSubnetMask().equals(newInterface.getSubnetMask()) &&
			!(oldInterface.getHostName().equals(newInterface.getHostName())))
		{
			// IP Address and Subnet Mask did not change, only the hostname
			return changeRegionHostname(oldInterface, newInterface);
		}
		
		String localUuid = SystemRepository.getCubeUUID();
		NetRegionTask task = null;
		BbpUser user = null;
		try {
			String userid = SystemAdminCreds.getID();
			Password passwordObject = SystemAdminCreds.getPasswordObject();
			Locale locale = Locale.getDefault();
			user = new BbpUser(userid, passwordObject, locale);
		} catch (BBPException e) {
			// Continue without a user
		}
		
		String oldIp = oldInterface.getIpAddress();
		String oldHostname = oldInterface.getHostName();
		// The new address is used from here on for checkStatus messages.
		localIpAddr = newInterface.getIpAddress();
		String newHostname = newInterface.getHostName();
		
		// The finally block undoes every recorded step, including those from
		// initializeChangeRegion, whenever the list is non-empty. On success the list is replaced
		// with an empty one just before returning, so nothing is undone.
		try {
			if (primaryIp != null)
			{
				remoteIpAddr = primaryIp;
				task = new NetRegionTask(remoteIpAddr, user);
				
				// Test communication between two systems using the new IP address and hostname
				if (!testArpBetweenSystems(task, oldInterface, newInterface))
					return FAILURE;
				// Each test can return SUCCESS yet report failure through response. Only
				// ARP_FAILED moves on to ping, and only PING_FAILED moves on to UDP.
				if (response == Response.ARP_FAILED)
				{
					if (!testPingBetweenSystems(task, newInterface))
						return FAILURE;
					if (response == Response.PING_FAILED)
					{
						if (!testUdpBetweenSystems(task, newInterface))
							return FAILURE;
					}
				}
				
				// A secondary tells its primary its new IP and hostname.
				if (!checkStatus(task.doChangeSecondary(localUuid, oldIp, oldHostname, localIpAddr, newHostname), task))
					return FAILURE;
			}
			else if (numSec > 0)
			{
				// Validate communication with all systems in the registration
				for (int i=0; i<numSec; i++)
				{
					// Every secondary is tested before any is changed, so a failed test leaves
					// every secondary unchanged.
					remoteIpAddr = getNthSecondaryIpAddr(i+1);
					task = new NetRegionTask(remoteIpAddr, user);
					
					// Test communication between two systems using the new IP address and hostname
					if (!testArpBetweenSystems(task, oldInterface, newInterface))
						return FAILURE;
					if (response == Response.ARP_FAILED)
					{
						if (!testPingBetweenSystems(task, newInterface))
							return FAILURE;
						if (response == Response.PING_FAILED)
						{
							if (!testUdpBetweenSystems(task, newInterface))
								return FAILURE;
						}
					}
				}
					
				// Change all systems in the registration
				for (int i=0; i<numSec; i++)
				{
					// Tells each secondary about the primary's new address. A failure here returns
					// and triggers the undo, but secondaries already changed are not reverted.
					remoteIpAddr = getNthSecondaryIpAddr(i+1);
					task = new NetRegionTask(remoteIpAddr, user);
					if (!checkStatus(task.doChangePrimary(localUuid, oldIp, oldHostname, localIpAddr, newHostname), task))
						return FAILURE;				
				}
			}
			
			// Successful, so nothing is to be undone
			undoList = new ArrayList<NetRegionUndo>();
			return SUCCESS;
		}
		finally
		{
			// If anything in the list, undo change
			if (!undoList.isEmpty())
				undoChangeInterface();		
		}
	}
	
	/**
	 * The IP of the recorded primary, or null if this system has no primary.
	 */
	String getPrimaryIp()
	{
		RemoteSystem primary = getPrimary();
		
		if (primary == null)
			return null;
		else
			return primary.ipAddr;
	}

	/**
	 * Must run before changeRegion. It clears undoList, checks that every member answers a status
	 * request, and, only when the IP or mask changes, makes sure the remote systems can still
	 * reach this system.
	 */
	boolean initializeChangeRegion(NetInterfaceData oldInterface, NetInterfaceData newInterface)
	{
		undoList = new ArrayList<NetRegionUndo>();
		String primaryIp = getPrimaryIp();
		int    numSec = getNumberSecondaries();

		if (primaryIp == null && numSec == 0)
			return SUCCESS;
		
		// Check connectivity to all systems in the region
		if (!verifyRegionConnectivity())
			return FAILURE;
		
		// A hostname-only change needs no ARP or route work here.
		if (oldInterface.getIpAddress().equals(newInterface.getIpAddress()) &&
			oldInterface.getSubnetMask().equals(newInterface.getSubnetMask()))
		{
			// IP Address and Subnet Mask of the interface did not change
			return SUCCESS;
		}
		
		if (primaryIp != null)
		{
			remoteIpAddr = primaryIp;
			// testArpBeforeChangeIp may add a host route on the remote system and record it in
			// undoList for changeRegion to reverse.
			if (!testArpBeforeChangeIp(oldInterface, newInterface))
				return FAILURE;
		}
		else if (numSec > 0)
		{
			for (int i=0; i<numSec; i++)
			{
				remoteIpAddr = getNthSecondaryIpAddr(i+1);
				
				if (!testArpBeforeChangeIp(oldInterface, newInterface))
					return FAILURE;
			}
		}

		return SUCCESS;
	}
	
	/**
	 * Removes every trace of the secondary at ipAddress: its config entry, its host route, its
	 * local hosts entry, its region DNS record, its entries on the other secondaries, and its
	 * exempt address. main runs it from the command line.
	 */
	boolean processRemoveSecondary(String ipAddress)
	{
		NetDnsServer netDns = NetDnsServer.getPlatform();
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		
		// Validate that inputs are valid and exist
		if (ipAddress == null)
		{
			messageId = "BBP10005";
			return FAILURE;
		}
		
		// Remove region configuration information for the specified system
		String secondaryHostname = null;
		// The IP match is exact. Only the first matching entry is removed, and its hostname is
		// kept for the DNS steps below.
		int numSec = getNumberSecondaries();
		for (int i=0; i<numSec; i++)
		{
			RemoteSystem remote = getNthSecondary(i+1);
			if (remote != null && remote.ipAddr.equals(ipAddress))
			{
				secondaryHostname = remote.hostname;
				
				// The config entry is removed first, so the removeRegionDNS loop later no longer
				// includes this system.
				removeSecondary(remote.uuid);
				break;
			}
		}				
		
		// Remove route from routes table
		netLogger.trace("Obtaining list of current routes on the system", CLASS, "processRemoveSecondary");
		if (!netRoutes.processList())
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemoveSecondary");
			return FAILURE;
		}
		
		// Remove the host route
		netLogger.trace("Removing host route to " + ipAddress + " if found", CLASS, "processRemoveSecondary");
		Set<NetRouteData> netRouteList = netRoutes.getRouteList();
		// Only the first route whose destination equals ipAddress exactly is removed.
		for (NetRouteData route : netRouteList)
		{
			if (!route.getDestination().equals(ipAddress))
				continue;						
			if (!netRoutes.processRemove(route, null))
			{
				messageId = netRoutes.getMessageId();
				messageArgs = netRoutes.getMessageArgs();
				messageCause = netRoutes.getMessageCause();
				netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemoveSecondary");
				return FAILURE;		
			}
			break;
		}
						
		// Remove any entries in the local hosts table for the specified IP address		
		netLogger.trace("Removing local host table entry for " + ipAddress, CLASS, "processRemoveSecondary");
		// This runs whether or not a config entry was found, so a hosts entry for an unlisted IP
		// is still removed.
		if (!netDns.processRemoveLocalHost(ipAddress, null))
		{
			messageId = netDns.getMessageId();
			messageArgs = netDns.getMessageArgs();
			messageCause = netDns.getMessageCause();
			netLogger.warning(new BBPMessage(messageId, null, messageArgs), CLASS, "processRemoveSecondary");
			return FAILURE;
		}
		
		// The region DNS and the other secondaries are updated only when the address was found in
		// config, because the hostname comes from that entry.
		if (secondaryHostname != null)
		{
			// Remove all entries in the region DNS for the specified IP address
			netLogger.trace("Removing region DNS entries for " + ipAddress, CLASS, "processRemoveSecondary");
			NetDNSServices dnsServices = NetDNSServices.getPlatform();
			try {
				dnsServices.openWrite();
				dnsServices.removeHostFromRegion(secondaryHostname, ipAddress);
				dnsServices.save();
			} catch (ConfigFileException e) {
				dnsServices.unlock();
				messageId="BBP10002";
				messageCause = e.toString();
				netLogger.severe(new BBPMessage(messageId, null), CLASS, "processRemoveSecondary", e);				
				return FAILURE;
			}
			
			// Remove all entries from secondaries for the specified IP address
			removeRegionDNS(ipAddress, secondaryHostname);		
			// Runs only after the region DNS save succeeded.
			ServerUtils.removeExemptAddress(secondaryHostname);
		}
		
		return SUCCESS;
	}
	
	/**
	 * removeRegionDNS
	 * 
	 * 
	 * @param ipAddr
	 * @param hostname
	 */
	private void removeRegionDNS(String ipAddr, String hostname)
	{
		// Unlike addRegionDNS, the check is for more than zero, because the removed secondary is
		// already gone from the list. Each remaining secondary is told, and failures are logged
		// and skipped.
		int numSec = getNumberSecondaries();
		if (numSec > 0)
		{
			netLogger.traceFiner("Removing DNS entries from secondaries", CLASS, "removeRegionDNS");
			BbpUser user = null;
			try {
				String userid = SystemAdminCreds.getID();
				Password passwordObject = SystemAdminCreds.getPasswordObject();
				Locale locale = Locale.getDefault();
				user = new BbpUser(userid, passwordObject, locale);
			} catch (BBPException e) {
				// Log message and continue
				netLogger.severe(e.getBBPMessage(), CLASS, "removeRegionDNS", e);
			}
			
			for (int i=0; i<numSec; i++)
			{
				String secondaryIp = getNthSecondaryIpAddr(i+1);
				if (secondaryIp.equals(ipAddr))
					continue;					
				NetRegionTask task = new NetRegionTask(secondaryIp, user);
				if (!checkStatus(task.doRemoveDNS(ipAddr, hostname), task))
					continue;				
			}
		}	
	}
	
	/**
	 * Deletes the primary key. An already absent key is not an error, and the file is saved either
	 * way.
	 */
	void removePrimary()
	{
		ConfigPropertiesFile config = null;
		try {
			config = new ConfigPropertiesFile(CONFIG_FILE, true, 0);
		} catch (ConfigFileException e) {
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "removePrimary", e);
			return;
		}
		
		try { 
			// Deleting a key that does not exist throws ConfigPropertyNotFoundException, which
			// simply means there was no primary to remove.
			config.deleteAll(REGION_PRIMARY, true);
		} catch (ConfigPropertyNotFoundException e) {
		}
		
		try { 
			config.save();
		} catch (ConfigFileException e) {
			BBPMessage bbpMessage = new BBPMessage("BBP10170", null, CONFIG_FILE);
			netLogger.severe(bbpMessage, CLASS, "removePrimary", e);
		}
	}
	
	/**
	 * Called before a default route is deleted. It applies only when this system is in a region
	 * and the route is a private default route. For each region member no longer covered by
	 * another route, it adds a host route through the old default gateway so the member stays
	 * reachable. The result is SUCCESS unless the route list cannot be read.
	 */
	boolean removeDefaultRoute(NetRouteData existingRoute)
	{		
		String primaryIp = getPrimaryIp();
		int    numSec    = getNumberSecondaries();

		if (primaryIp == null && numSec == 0)
			return SUCCESS;
		
		if (existingRoute.getNetwork() != NetConstants.Network.PRIVATE)
			return SUCCESS;
		
		if (!existingRoute.isDefaultRoute())
			return SUCCESS;
		
		// Set to true once some other route already covers the member. A host route is added only
		// while it stays false.
		boolean needHostRoute;
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		netLogger.trace("Obtaining list of current routes on the system", CLASS, "removeDefaultRoute");
		if (!netRoutes.processList())
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "removeDefaultRoute");
			return FAILURE;
		}
		Set<NetRouteData> netRouteList = netRoutes.getRouteList();
		// processAddHostRoute reads this field as the gateway, so the host routes use the default
		// gateway that is being removed.
		remoteGateway = existingRoute.getGateway();
		
		if (primaryIp != null)
		{
			remoteIpAddr = primaryIp;
			needHostRoute = false;
	
			for (NetRouteData route : netRouteList)
			{
				if (route.getNetwork() != NetConstants.Network.PRIVATE)
					continue;
				if (route.isDefaultRoute())
					continue;
				// The member is covered when its IP falls inside a non-default private route's
				// destination network. The default route itself is skipped above.
				if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, route.getDestination(), route.getSubnetMask()))
				{
					needHostRoute = true;					
					break;
				}
			}
			
			// The result of processAddHostRoute is not checked, so this method still returns
			// SUCCESS if the add fails.
			if (!needHostRoute)
			{
				netLogger.trace("Add host route to " + remoteIpAddr+" using the old default gateway of "+remoteGateway, CLASS, "removeDefaultRoute");
				processAddHostRoute();
			}
			
			return SUCCESS;
		}
		else 
		{
			// A primary checks each secondary against the same route list, which was read once,
			// before any host route was added.
			for (int i=0; i<numSec; i++)
			{
				remoteIpAddr =  getNthSecondaryIpAddr(i+1);
				needHostRoute = false;
		
				for (NetRouteData route : netRouteList)
				{
					if (route.getNetwork() != NetConstants.Network.PRIVATE)
						continue;
					if (route.isDefaultRoute())
						continue;
					if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, route.getDestination(), route.getSubnetMask()))
					{
						needHostRoute = true;					
						break;
					}
				}
				
				if (!needHostRoute)
				{
					netLogger.trace("Add host route to " + remoteIpAddr+" using the old default gateway of "+remoteGateway, CLASS, "removeDefaultRoute");
					processAddHostRoute();
				}				
			}
			
			return SUCCESS;
		}		
	}
	
	/**
	 * Decides whether a route may be deleted without cutting off a region member. Non-private
	 * routes, and systems in no region, always pass. Default routes are passed to
	 * removeDefaultRoute, which adds host routes instead of refusing.
	 */
	boolean removeRouteOk(NetRouteData existingRoute)
	{
		String primaryIp = getPrimaryIp();
		int    numSec    = getNumberSecondaries();

		if (primaryIp == null && numSec == 0)
			return SUCCESS;
		
		if (existingRoute.getNetwork() != NetConstants.Network.PRIVATE)
			return SUCCESS;
		
		// A private default route is never refused here; the result is removeDefaultRoute's.
		if (existingRoute.isDefaultRoute())
			return removeDefaultRoute(existingRoute);
		
		NetRouteServer netRoutes = NetRouteServer.getPlatform();
		netLogger.trace("Obtaining list of current routes on the system", CLASS, "removeRouteOk");
		if (!netRoutes.processList())
		{
			messageId = netRoutes.getMessageId();
			messageArgs = netRoutes.getMessageArgs();
			messageCause = netRoutes.getMessageCause();
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "removeRouteOk");
			return FAILURE;
		}
		Set<NetRouteData> netRouteList = netRoutes.getRouteList();
		
		if (primaryIp != null)
		{
			remoteIpAddr = primaryIp;
			
			// Make sure that the route to be removed is not required
			if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, existingRoute.getDestination(), existingRoute.getSubnetMask()))
			{
				// The route covers the primary, so an alternative is needed: any other private
				// route that is either a default route through the same gateway or another route
				// whose network contains the primary.
				netLogger.trace("Route to be removed: "+existingRoute, CLASS, "removeRouteOk");
	
				for (NetRouteData route : netRouteList)
				{
					netLogger.trace("Route from list: "+route, CLASS, "removeRouteOk");
					if (route.getNetwork() != NetConstants.Network.PRIVATE)
						continue;
					
					// A route counts as the one being removed only when its destination, mask and
					// gateway all match. Any other private route is considered as an alternative.
					if (!existingRoute.getDestination().equals(route.getDestination()) ||
						!existingRoute.getSubnetMask().equals(route.getSubnetMask()) ||
						!existingRoute.getGateway().equals(route.getGateway()))
					{
						if (route.isDefaultRoute() && route.getGateway().equals(existingRoute.getGateway()))
						{
							// There is an alternative to this route being removed
							netLogger.trace("Alternative route found: "+route, CLASS, "removeRouteOk");
							return SUCCESS;	
						}
						else if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, route.getDestination(), route.getSubnetMask()))
						{
							// There is an alternative to this route being removed
							netLogger.trace("Alternative route found: "+route, CLASS, "removeRouteOk");
							return SUCCESS;
						}
					}
				}
							  
				// If no route can be found to the remote system, then not safe to remove this route
				netLogger.trace("Route is required for region", CLASS, "removeRouteOk");
				// No alternative found: fail with BBP10573 and the member's IP.
				messageId = "BBP10573";
				messageArgs = new Object[1];
				messageArgs[0] = remoteIpAddr;
				return FAILURE;		
			}		
			
			return SUCCESS;
		}
		else 
		{
			// For secondaries, the first one the route covers that has no alternative fails the
			// check, and later secondaries are not examined.
			for (int i=0; i<numSec; i++)
			{
				remoteIpAddr = getNthSecondaryIpAddr(i+1);
				
				// Make sure that the route to be removed is not required
				if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, existingRoute.getDestination(), existingRoute.getSubnetMask()))
				{
		
					netLogger.trace("Route to be removed: "+existingRoute, CLASS, "removeRouteOk");
					
					for (NetRouteData route : netRouteList)
					{
						netLogger.trace("Route from list: "+route, CLASS, "removeRouteOk");
						if (route.getNetwork() != NetConstants.Network.PRIVATE)
							continue;
						
						if (!existingRoute.getDestination().equals(route.getDestination()) ||
							!existingRoute.getSubnetMask().equals(route.getSubnetMask()) ||
							!existingRoute.getGateway().equals(route.getGateway()))
						{
							if (route.isDefaultRoute() && route.getGateway().equals(existingRoute.getGateway()))
							{
								// There is an alternative to this route being removed
								netLogger.trace("Alternative route found: "+route, CLASS, "removeRouteOk");
								return SUCCESS;
							}
							else if (NetAddressUtilities.isIpAddressInSameSubnet(remoteIpAddr, route.getDestination(), route.getSubnetMask()))
							{
								// There is an alternative to this route being removed
								netLogger.trace("Alternative route found: "+route, CLASS, "removeRouteOk");
								return SUCCESS;
							}
						}
					}
								  
					// If no route can be found to the remote system, then not safe to remove this route
					netLogger.trace("Route is required for region", CLASS, "removeRouteOk");
					messageId = "BBP10573";
					messageArgs = new Object[1];
					messageArgs[0] = remoteIpAddr;
					return FAILURE;		
				}
			}
			
			return SUCCESS;
		}		
	}
	
	
	// Static methods 
	public static NetRegionServer getPlatform() {
		// Lazily creates the shared instance on first call. Later calls return that same instance,
		// with its request fields as the last call left them.
		if(staticRegion == null)
			staticRegion = new NetRegionServer();
		
		return staticRegion;
	}
	
	/**
	 * Command-line entry point. Only "removeSecondary <IP>" is supported, and the action name is
	 * matched case-insensitively. A failure prints the message built from the id and args and, if
	 * present, the cause.
	 */
	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			usage();
			return;
		}

		// Create an instance of this service
		NetRegionServer netRegion = new NetRegionServer();
		
		// Works on a new instance, not the getPlatform one, so no request fields are shared with a
		// running server.
		String action = args[0];
		netLogger.trace("Requested action: " + action, CLASS, "main");		
		
	    if (action.equalsIgnoreCase("removeSecondary"))
	    {
	    	if (args.length != 2)
	    	{
	    		usage();
	    		return;
	    	}
	    	
	    	// Success prints nothing. Only a failure writes output.
	    	if (!netRegion.processRemoveSecondary(args[1]))
	    	{
	    		BBPMessage msg = new BBPMessage(netRegion.getMessageId(), null, netRegion.getMessageArgs());
	    		System.out.println(msg.toString());
	    		if (netRegion.getMessageCause() != null)
	    			System.out.println(netRegion.getMessageCause());
	    	}
	    }
	    else 
	    {
	    	usage();
	    }
	}
	
	/**
	 * Prints the supported command line to standard output.
	 */
	private static void usage()
	{
		System.out.println("\nUsage: "+NetRegionServer.class.getName()+" [removeSecondary]\n\n");
	    System.out.println("  removeSecondary  <IP address> - Remove the configuration settings for secondary system.");
	}
}
