package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetFirewallPslEventData;
import com.ibm.bbp.net.common.NetFirewallPslEventDetails;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetListeningPort;
import com.ibm.bbp.net.ibmi.NetFirewallServicesIbmi;
import com.ibm.bbp.net.linux.NetFirewallLinuxCombo;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Platform-neutral base for firewall requests. The shared add, remove, start, stop and restart
 * flows live here, and the platform steps are left to subclasses. Result lists and last-message
 * fields belong to the instance, and getPlatform hands out one shared instance.
 */
public abstract class NetFirewallServices {
	
	// Class name for logger
	private static final String CLASS = NetFirewallServices.class.getName(); 
	
	// Logger
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	protected static final boolean SUCCESS = true;
	protected static final boolean FAILURE = false;
	
	/**
	 * Built once when the class loads, from the configured data directory plus "/firewall.conf".
	 */
	private static final String FIREWALL_DESC = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/firewall.conf";

	/**
	 * Filled on the first getPlatform call for Linux or IBMi. On any other OS family it stays
	 * null, so every call tries again and gets null.
	 */
	private static NetFirewallServices firewallServices = null;

	/**
	 * Set by fwDescOpenRead or fwDescOpenWrite and reset to null only after a successful save. The
	 * fwDesc* property methods assume it is non-null.
	 */
	private ConfigPropertiesFile firewallDesc = null;

	/**
	 * These three fields are overwritten, never cleared. After a later failure, a field that the
	 * new path does not set still holds the earlier value.
	 */
	protected String messageId = null;
	protected String messageCause = null;
	protected Object messageArgs[] = null;
	
	/**
	 * LinkedHashSet keeps entries in the order the platform listing added them. The getters return
	 * these live sets, not copies.
	 */
	protected Set<NetFirewallData> firewallList = new LinkedHashSet<NetFirewallData>();		
	protected Set<NetListeningPort> listenPortList = new LinkedHashSet<NetListeningPort>();		
	protected Set<NetFirewallPslEventData> eventList = new LinkedHashSet<NetFirewallPslEventData>();		
	protected NetFirewallPslEventDetails eventDetails = null;
	
	
	/**
	 * Compound command to restart the firewall.
	 */
	public String firewallRestart()
	{
		// Restarting only applies to a running firewall. When it is inactive, null is returned,
		// the same value firewallDoOperation uses for success.
		if (this.isFirewallActive())
			return firewallDoOperation("restart");
		return null;
	}

	/**
	 * Compound command to start the firewall.
	 */
	public String firewallStart()
	{
		return firewallDoOperation("start");
	}

	/**
	 * Compound command to stop the firewall.
	 */
	public String firewallStop()
	{
		return firewallDoOperation("stop");
	}

	/**
	 * Gets the firewall list.
	 *
	 * @return Firewall list.
	 */
	public Set<NetFirewallData> getFirewallList()
	{
		return firewallList;
	}

	/**
	 * Gets the listening port list.
	 *
	 * @return Listening port list.
	 */
	public Set<NetListeningPort> getListenPortList()
	{		
		return listenPortList;
	}
	
	/**
	 * Gets the event log list.
	 *
	 * @return Event log list.
	 */
	public Set<NetFirewallPslEventData> getPslEvents()
	{
		return eventList;
	}
	
	/**
	 * Gets the event details.
	 *
	 * @return Event details.
	 */
	public NetFirewallPslEventDetails getPslEventDetails()
	{
		return eventDetails;
	}
	
	/**
	 * Returns the arguments of the last message issued by this class.
	 *
	 * @return Message argument array.
	 */
	public Object[] getMessageArgs()
	{
		return messageArgs;
	}
	/**
	 * Returns any cause text associated with the last message.
	 *
	 * @return Message cause text.
	 */
	public String getMessageCause()
	{
		return messageCause;
	}

	/**
	 * Returns the ID of the last message issued by this class.
	 *
	 * @return Message ID.
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * Processes a request for adding a firewall entry.
	 *
	 * @param firewallEntry Entry for new firewall definition.
	 */
	public boolean processAdd(NetFirewallData firewallEntry)
	{
		// Validate the definition to be added
		String validationError = firewallEntry.validate();
		// validate() returns null for a valid entry; anything else is the error text that becomes
		// messageCause.
		if (validationError != null)
		{
			messageId = "BBP10203";
			messageCause = validationError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processAdd");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processAdd");

			return NetFirewallServices.FAILURE;
		}

		// Refresh the firewall list
		if (processList() != NetFirewallServices.SUCCESS)
		{
			// processList refreshes firewallList, so the duplicate check below compares against
			// the current definitions.
			return NetFirewallServices.FAILURE;
		}

		// Reject entries that duplicate an existing definition
		for (NetFirewallData se : this.firewallList)
		{
			// For TCP and UDP, an entry is a duplicate only when network, protocol, starting port
			// and ending port all match. A different range that overlaps is accepted.
			if((firewallEntry.getProtocol() == NetConstants.Protocol.TCP) ||
				(firewallEntry.getProtocol() == NetConstants.Protocol.UDP))
			{
				if ((se.getNetwork() == firewallEntry.getNetwork()) &&
						(se.getProtocol() == firewallEntry.getProtocol()) &&
						(se.getStartingPort() == firewallEntry.getStartingPort()) &&
						(se.getEndingPort() == firewallEntry.getEndingPort()))
				{
					String badPort = "";

					// A single port is reported as e.g. "80" with BBP10205, and a range as e.g.
					// "8000-8010" with BBP10206.
					if (firewallEntry.getStartingPort() == firewallEntry.getEndingPort())
					{
						badPort = firewallEntry.getPortNumber() + "";
						messageId = "BBP10205";
					}
					else
					{
						badPort = firewallEntry.getStartingPort() + "-" + firewallEntry.getEndingPort();
						messageId = "BBP10206";
					}

					messageArgs = new Object[] {badPort};
					BBPMessage msg = new BBPMessage(messageId, null, messageArgs);
					netLogger.warning(msg, CLASS, "processAdd");

					return NetFirewallServices.FAILURE;
				}
			}
			else if(firewallEntry.getProtocol() == NetConstants.Protocol.ESP)
			{
				// Only one ESP entry may exist. Any existing ESP entry rejects a new one, whatever
				// its other fields. Protocols other than TCP, UDP and ESP get no duplicate check.
				if(se.getProtocol() == NetConstants.Protocol.ESP)
				{
					messageId = "BBP10209";
					messageArgs = new Object[] {se.getProtocol().toString()};
					BBPMessage msg = new BBPMessage(messageId, null, messageArgs);
					netLogger.warning(msg, CLASS, "processAdd");

					return NetFirewallServices.FAILURE;	
				}
			}				
		}

		// Invoke platform-specific service method to perform additional actions
		serviceAdd(firewallEntry);

		// Update the firewall description file
		descriptionAdd(firewallEntry);

		// Restart the firewall
		String firewallError = firewallRestart();
		if (firewallError != null)
		{
			messageId = "BBP10200";
			messageCause = firewallError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processAdd");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processAdd");

			return NetFirewallServices.FAILURE;
		}

		netLogger.trace("Firewall entry has been added: " + firewallEntry.toString(), CLASS, "processAdd");

		return NetFirewallServices.SUCCESS;
	}
	
	/**
	 * Processes a request to enable/disable IPS. 
	 * @param enable a boolean indicating whether it is a enable or disable request
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processConfigIps(boolean enable);

	/**
	 * Processes a request for getting all listening ports
	 * 
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	
	public abstract boolean processGetListeningPorts();
	
	/**
	 * Processes a request to list firewall contents.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */

	public abstract boolean processList();
	
	/**
	 * Processes a request for getting the most recent PSL events
	 * 
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	
	public abstract boolean processGetPslEvents();
	
	/**
	 * Processes a request for getting more recent PSL events
	 * 
	 * @param mostRecentEvent the most recent event number in current event list
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processGetMoreRecentPslEvents(int mostRecentEvent);
	
	/**
	 * Processes a request for getting less recent PSL events
	 * 
	 * @param leastRecentEvent the least recent event number in current event list
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processGetLessRecentPslEvents(int leastRecentEvent);
	
	/**
	 * Processes a request for getting oldest PSL events
	 * 
	 * @param leastRecentEvent the least recent event number in current event list
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processGetLeastRecentPslEvents(int leastRecentEvent);

	/**
	 * Processes a request for getting total number of events 
	 * 
	 * @return int the total number of events
	 */

	public abstract int getTotalEvents();

	/**
	 * Processes a request for getting most recent event number 
	 * 
	 * @return int most recent event number. Return 0 indicates error
	 */

	public abstract int getMostRecentEvent();

	/**
	 * Processes a request for getting least recent event number 
	 * @return int least recent event number. Return 0 indictates error
	 */

	public abstract int getLeastRecentEvent();
	
	/**
	 * Processes a request for getting PSL event details
	 * 
	 * @param eventNumber the event number
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processGetEventDetails(int eventNumber);
	
	/**
	 * Processes a request for clearing PSL event list
	 * 
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processClearEvents();

	/**
	 * Processes a request for removing a firewall entry.
	 *
	 * @param firewallEntry Entry for firewall definition to be removed.
	 */
	public boolean processRemove(NetFirewallData firewallEntry)
	{
		// Validate the definition to be removed
		String validationError = firewallEntry.validate();
		if (validationError != null)
		{
			messageId = "BBP10203";
			messageCause = validationError;
			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processRemove");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processRemove");

			return NetFirewallServices.FAILURE;
		}

		// Invoke platform-specific service method to perform additional actions
		serviceRemove(firewallEntry);

		// Update the firewall description file
		descriptionRemove(firewallEntry);

		// Restart the firewall
		String firewallError = firewallRestart();
		if (firewallError != null)
		{
			messageId = "BBP10200";
			messageCause = firewallError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processRemove");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processRemove");

			return NetFirewallServices.FAILURE;
		}

		netLogger.trace("Firewall entry has been removed: " + firewallEntry.toString(), CLASS, "processRemove");

		return NetFirewallServices.SUCCESS;
	}

	/**
	 * Processes a request to restart the firewall.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public boolean processRestart()
	{
		// Stop the firewall
		firewallStop();

		// Start the firewall
		String firewallError = firewallStart();
		// Only a start failure is reported; the result of the preceding stop is ignored.
		if (firewallError != null)
		{
			messageId = "BBP10200";
			messageCause = firewallError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processRestart");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processRestart");

			return NetFirewallServices.FAILURE;
		}

		netLogger.trace("Firewall has been restarted", CLASS, "processRestart");

		return NetFirewallServices.SUCCESS;
	}

	/**
	 * Processes a request to start the firewall.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public boolean processStart()
	{
		// Start the firewall
		String firewallError = firewallStart();
		if (firewallError != null)
		{
			messageId = "BBP10201";
			messageCause = firewallError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processStart");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processStart");

			return NetFirewallServices.FAILURE;
		}

		netLogger.trace("Firewall has been started", CLASS, "processStart");

		return NetFirewallServices.SUCCESS;
	}

	/**
	 * Processes a request to stop the firewall.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public boolean processStop()
	{
		// Stop the firewall
		String firewallError = firewallStop();
		if (firewallError != null)
		{
			messageId = "BBP10202";
			messageCause = firewallError;

			BBPMessage msg = new BBPMessage(messageId, null);
			netLogger.severe(msg, CLASS, "processStop");

			msg = new BBPMessage("BBP10835", null, messageCause);
			netLogger.severe(msg, CLASS, "processStop");

			return NetFirewallServices.FAILURE;
		}

		netLogger.trace("Firewall has been stopped", CLASS, "processStop");

		return NetFirewallServices.SUCCESS;
	}

	/**
	 * Adds an entry in the firewall description file.
	 * @param firewallEntry Firewall entry which must contain a non-null description.
	 */
	protected void descriptionAdd(NetFirewallData firewallEntry)
	{
		// Check for input
		if ((firewallEntry == null) || (firewallEntry.getDescription() == null))
		{
			// With no description nothing is written. An empty description still opens and
			// re-saves the file without setting a property.
			return;
		}

		// Open the description file for writing
		fwDescOpenWrite();

		// Determine if the open succeeded
		if (this.firewallDesc == null)
		{
			// fwDescOpenWrite has already logged the open failure.
			return;
		}

		// Set the description property
		if ((firewallEntry.getDescription() != null) && (firewallEntry.getDescription().length() != 0))
		{
			fwDescSetProperty(firewallEntry.getDescriptionProperty(), firewallEntry.getDescription());
		}

		// Save the description file
		fwDescSaveFile();
	}

	/**
	 * Completes the descriptions of firewall items by matching them with the
	 * firewall description file.
	 */
	protected void descriptionLookup()
	{
		// Check for existence of firewall list
		if (this.firewallList == null)
		{
			return;
		}

		// Open the description file for reading
		if (fwDescOpenRead() != NetFirewallServices.SUCCESS)
		{
			return;
		}

		// Walk the firewall list and locate the description for each entry
		for (NetFirewallData se : this.firewallList)
		{
			// A missing property sets the entry's description to null, replacing any earlier
			// value. The read descriptor stays open after the loop.
			String desc = fwDescGetProperty(se.getDescriptionProperty());
			se.setDescription(desc);
		}
	}

	/**
	 * Removes a firewall entry from the firewall description file.
	 *
	 * @param firewallEntry Firewall entry to be removed from the description file.
	 */
	protected void descriptionRemove(NetFirewallData firewallEntry)
	{
		// Check for input
		if (firewallEntry == null)
		{
			return;
		}

		// Open the description file for writing
		fwDescOpenWrite();

		// Determine if the open succeeded
		if (this.firewallDesc == null)
		{
			return;
		}

		// Remove the description property
		fwDescRemoveProperty(firewallEntry.getDescriptionProperty());

		// Save the description file
		fwDescSaveFile();
	}

	/**
	 * Gets a property value from the firewall description file.
	 *
	 * @param key Name of property to be retrieved.
	 * @return Property value (or null if property is not found).
	 */
	protected String fwDescGetProperty(String key)
	{
		// Check for input
		if (key == null)
		{
			return null;
		}

		// Get the property value
		String value = this.firewallDesc.get(key);

		// Determine if a non-null value is returned
		if (value == null)
		{
			return null;
		}

		// Remove quotation marks, if present
		if (value.charAt(0) == '\"')
		{
			// A leading double quote is taken to pair with a trailing one, and both are dropped.
			// This undoes the quoting added in fwDescSetProperty.
			value = value.substring(1, value.length() - 1);
		}

		// Force UTF-8 encoding on the value
		try
		{
			// Reverses fwDescSetProperty. The file holds UTF-8 bytes stored as ISO-8859-1
			// characters, so encoding back to ISO-8859-1 recovers the bytes. For example, "Ã©"
			// becomes bytes C3 A9, which decode as UTF-8 to "é".
			byte[] bytes = value.getBytes("ISO-8859-1");
			value = new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support ISO-8859-1 and UTF-8, so this branch is not
			// expected to run.
			return null;
		}

		// Return the property value
		return value;
	}

	/**
	 * Opens the firewall description file for reading. If successful, the
	 * classwide descriptor 'firewallDesc' is previously set to a non-null
	 * value. If unsuccessful, 'firewallDesc' is set to null.
	 * 
	 * @return
	 *     boolean a boolean indicating whether or not this request
	 *      completed successfully.
	 */
	protected boolean fwDescOpenRead()
	{
		try
		{
			this.firewallDesc = new ConfigPropertiesFile(FIREWALL_DESC);
			return NetFirewallServices.SUCCESS;
		}
		catch (ConfigFileException e)
		{
			this.firewallDesc = null;
			return NetFirewallServices.FAILURE;
		}
	}

	/**
	 *
	 * Opens the firewall description file for writing. If successful, the
	 * classwide descriptor 'firewallDesc' is previously set to a non-null
	 * value. If unsuccessful, 'firewallDesc' is set to null; if the file
	 * doesn't exist, it will be created.
	 */
	protected void fwDescOpenWrite()
	{
		try
		{
			this.firewallDesc = new ConfigPropertiesFile(FIREWALL_DESC, true, 0);
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, FIREWALL_DESC);
			netLogger.severe(msg, CLASS, "openFirewallDescriptionWrite", e);
			this.firewallDesc = null;
		}
	}

	/**
	 * Removes a property from the firewall description file.
	 *
	 * @param key Name of property to be removed.
	 */
	protected void fwDescRemoveProperty(String key)
	{
		// Determine if any input is non-null
		if (key == null)
		{
			return;
		}

		// Delete the property
		try
		{
			// A missing property is ignored, so removing an entry that never had a description is
			// not an error.
			this.firewallDesc.delete(key, true);
		}
		catch (ConfigPropertyNotFoundException e)
		{

		}
	}

	/**
	 * Saves the updated firewall description file to the file system.
	 */
	protected void fwDescSaveFile()
	{
		try
		{
			this.firewallDesc.save();
		}
		catch (ConfigFileException e)
		{
			BBPMessage msg = new BBPMessage("BBP10170", null, FIREWALL_DESC);
			netLogger.severe(msg, CLASS, "saveFirewallDescription", e);
			return;
		}

		// Cleared only after a successful save. If the save fails, firewallDesc stays open with
		// its unsaved changes, which is why writers reopen the file before every change.
		this.firewallDesc = null;
	}

	/**
	 * Sets a property value in the firewall description file.
	 * @param key Name of property to be set.
	 * @param value Value of property to be set.
	 */
	protected void fwDescSetProperty(String key, String value)
	{
		// Determine if any input is non-null
		if ((key == null) || (value == null))
		{
			return;
		}

		// Force textual encoding on the value
		try
		{
			// Each UTF-8 byte becomes one ISO-8859-1 character. For example, "é" (C3 A9) is stored
			// as "Ã©", and fwDescGetProperty reverses this.
			byte[] bytes = value.getBytes("UTF-8");
			value = new String(bytes, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			return;
		}

		// Set the property
		try
		{
			// The value is always stored in double quotes, which fwDescGetProperty strips. set
			// throws when the key is absent, so a new key is appended at the end instead.
			this.firewallDesc.set(key, "\"" + value + "\"");
		}
		catch (ConfigPropertyNotFoundException e)
		{
			this.firewallDesc.addAtEnd(key, "\"" + value + "\"");
		}
	}

	/**
	 * Adds interface to static public list.
	 *
	 * @param net Network interface to be added.
	 */
	public abstract void addStaticInterface(NetInterfaceData net);

	/**
	 * Disables firewall for private network.
	 *
	 */
	public abstract void disablePrivateNetworkFirewall();

	/**
	 * Enables firewall for private network.
	 *
	 */
	public abstract void enablePrivateNetworkFirewall();

	/**
	 * Get platform-specific firewall class based on operating system type.
	 *
	 * @return Platform-specific Java class satisfying NetFirewallServices request.
	 */
	public static NetFirewallServices getPlatform()
	{
		// Return previously-created platform-specific Java class instance if it exists
		if (firewallServices != null)
		{
			return firewallServices;
		}
		
		// Only Linux and IBMi have implementations; other families get null and nothing is cached.
		switch (OSUtils.getOSFamily())
		{
			case Linux:
				return firewallServices = new NetFirewallLinuxCombo();
			case IBMi:
				return firewallServices = new NetFirewallServicesIbmi();
			default:
				break;
		}

		return null;
	}


	/**
	 * Compound command to enable/disable firewall.
	 *
	 * @param startstop Input string to enable or disable the firewall.
	 *
	 * @return null for success; a description of the exception otherwise.
	 */
	public abstract String firewallDoOperation(String startstop);
	
	/**
	 * Initialize the Firewall
	 */
	public abstract void firewallInitialize();
	
	/**
	 * Checks if the firewall is configured.
	 *
	 * @return boolean A true or false value indicating whether the firewall is configured.
	 */
	public abstract boolean isFirewallConfigured();

	/**
	 * Checks if the firewall is active.
	 *
	 * @return boolean A true or false value indicating whether the firewall is active.
	 */
	public abstract boolean isFirewallActive();

	/**
	 * Checks if the Intrusion Prevention System (IPS) is active.
	 *
	 * @return boolean A true or false value indicating whether the IPS is active.
	 * 
	 */
	public abstract boolean isIpsActive();

	/**
	 * Checks if the Intrusion Prevention System (IPS) is supported.
	 *
	 * @return boolean A true or false value indicating whether the IPS is supported.
	 * 
	 */
	public abstract boolean isIpsSupported();

	/**
	 * Refreshes configuration for private network.
	 *
	 */
	public abstract void refreshNetworkFirewall();

	/**
	 * Platform-specific service for add-firewall requests.
	 *
	 * @param firewallEntry Entry for new firewall definition.
	 */
	protected abstract void serviceAdd(NetFirewallData firewallEntry);

	/**
	 * Platform-specific service for remove-firewall requests.
	 *
	 * @param firewallEntry Entry for firewall definition to be removed.
	 */
	protected abstract void serviceRemove(NetFirewallData firewallEntry);

	/**
	 * Removes interface from static public list.
	 *
	 * @param net Network interface to be removed.
	 */
	public abstract void removeStaticInterface(NetInterfaceData net);

	/**
	 * Set public device name.
	 *
	 * @param nic1Name Public device name.
	 */
	public abstract void setPublicDevice(String nic1Name);

	/**
	 * Enables permissions on the given port number.
	 */
	protected abstract void udpServerAllow(int portNumber);

	/**
	 * Denies permissions on the given port number.
	 */
	protected abstract void udpServerDeny(int portNumber);
}
