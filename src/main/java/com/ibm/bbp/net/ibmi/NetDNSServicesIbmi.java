package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetDNSServices;

/**
 * This provides access to all DNS related functions on the local IBM i system
 */
public class NetDNSServicesIbmi
	extends NetDNSServices
{
	/**
	 * A null value means no file is open. save and unlock reset it to null, so calling either of
	 * them, or any zone method, before openRead or openWrite throws NullPointerException.
	 */
	private NetDNSConfigFileIbmi configFile=null;
	private final static int  QUERY_LOG_FILE_RR_NAME_COLUMN = 8;
	
	@Override
	public String getDNSQueryLogFileName()
	{
		return "/QIBM/UserData/OS400/DNS/IBMB/named.run";
	}

	@Override
	public int getDNSQueryLogFileRRNameColumn()
	{
		return  NetDNSServicesIbmi.QUERY_LOG_FILE_RR_NAME_COLUMN;
	}

	@Override
	public String getZoneDirectoryMaster()
	{
		// A new instance is created on each call. Nothing is cached.
		return new NetDNSZoneDataFileIbmi().getZoneDirectoryMaster();
	}

	/**
	 * Returns true if the configuration file is currently open
	 * @return true if open
	 */
	@Override
	public boolean isOpen()
	{
		return configFile != null; 
	}
	/**
	 * Opens the configuration file for write access
	 */
	@Override
	public void openWrite()
	{
		configFile = NetDNSConfigFileIbmi.openWrite();
	}
	
	/**
	 * Opens the configuration file for read access
	 */
	@Override
	public void openRead()
	{
		configFile = NetDNSConfigFileIbmi.openRead();
	}
	
	/**
	 * Writes the config file and closes the file.
	 * @throws ConfigFileException 
	 */
	@Override
	public void save() throws ConfigFileException
	{
		// configFile is cleared only after save returns. If save throws, the file still counts as
		// open.
		configFile.save();
		configFile = null;
	}

	/**
	 * Unlocks the config file. This will free up the lock on the config file,
	 * but will not change anything in it.
	 */
	@Override
	public void unlock()
	{
		configFile.unlock();
		configFile = null;
	}

	/**
	 * Reloads the DNS configuration
	 */
	@Override
	public boolean reload()
	{
		return NetDNSConfigFileIbmi.reload();
	}
	
	/**
	 * Adds zone entries to the config file
	 * @param zone  A zone object that contains zone data from which to determine zone entries that need to be created.
	 */
	@Override
	public void addZoneEntries(NetDNSZone zone) throws ConfigFileException
	{
		configFile.addZoneEntries(zone);
	}

	/**
	 * This function removes DNS Zone entries from the DNS configuration file
	 * @param zone  A zone object that contains zone data from which to determine zone entries that need to be removed.
	 */
	@Override
	public void removeZoneEntries(NetDNSZone zone) throws ConfigFileException
	{
		configFile.removeZoneEntries(zone);
	}

	/**
	 * This function checks if a zone is owned
	 * @param zoneName
	 * @return true if the zone is owned
	 */
	@Override
	public boolean isZoneOwned(String zoneName)
	{
		return NetDNSConfigFileIbmi.isZoneOwned(zoneName);
	}

	/**
	 * This function adds a new zone to the named configuration file
	 * @param zoneName
	 * @param zoneType
	 * @param fileName
	 */
	@Override
	public void addZone(String zoneName, NetDNSZone.ZoneType zoneType, String fileName, String forwarders) //forwarders not used
	{
		// The forwarders argument is ignored.
		configFile.addZone(zoneName, zoneType, fileName);
	}

	/**
	 * This function will delete a zone
	 * @param zone
	 */
	@Override
	public void deleteZone(NetDNSZone zone) throws ConfigFileException
	{
		configFile.deleteZone(zone);
	}

	/**
	 * This function adds/updates zone information to the configuration file.
	 *
	 * @param zoneName
	 */
	@Override
	public void updateAuthority(String zoneName)
	{
		// This works on its own NetDNSConfigFileIbmi instance, not on the file opened by openRead
		// or openWrite. Its changes are therefore not part of that file's save.
		new NetDNSConfigFileIbmi().updateAuthority(zoneName);
	}

	@Override
	public void setHostDomainName(String hostName, String domainName)
	{
		// setDomainInfo writes the host name and domain name set just before it.
		NetResolver resolver = new NetResolver();
		resolver.setHostName(hostName);
		resolver.setDomainName(domainName);
		resolver.setDomainInfo();
	}

	/**
	 * Add entry into hosts file.
	 * @param host - hostname, ip address, domain name
	 * @param saveChanges - should changes be saved to file system?
	 */
	@Override
	public boolean addHostsEntry(NetDNSHost host, boolean saveChanges)
	{
		return new NetHostTable().addHost(host, saveChanges);
	}

	/**
	 * Update entry into hosts file.
	 * @param oldHost - hostname, ip address
	 * @param newHost - hostname, ip address
	 */
	@Override
	public void updateHostsEntry(NetInterfaceData oldHost,NetInterfaceData newHost)
	{
		// The old entry is removed, and then the new one is added with saving enabled. The result
		// of the removal is not checked, so the new entry is added even if the old one was not
		// found.
		NetDNSHost host = new NetDNSHost(oldHost.getHostName(), oldHost.getIpAddress(), 0);
		NetHostTable conf = new NetHostTable();
		conf.removeHost(host);
		host = new NetDNSHost(newHost.getHostName(), newHost.getIpAddress(), 0);
		conf.addHost(host, true);
	}

	/**
	 * Add alias entry into hosts file.
	 * @param alias - alias name for ip address, hostname and IP address(deprecated)
	 * @param host - hostname, fully qualified dname?, ip address
	 * @return boolean - always false, adding aliases is not implemented
	 */
	@Override
	public boolean addHostsAlias(String alias, NetDNSHost host)
	{
		return false;
	}

	/**
	 * Change a search list entry in the resolver information file for the configured domain name.
	 * @param oldEntry - search name to be replaced.
	 * @param newEntry - search name replacing name.
	 */
	@Override
	public void changeSearchListEntry(String oldEntry, String newEntry)
	{
		NetResolver resolver = new NetResolver();
		// If the current resolver information cannot be read, nothing is changed.
		if(resolver.getDomainInfo())
		{
			String searchList = resolver.getDomainSearchList();
			String[] entries = searchList.split("\\s+"); //split on any number of spaces
			searchList = "";
			for(String entry:entries)
			{
				// Matching ignores case. Both the old entry and any existing copy of the new entry
				// are dropped, so the new entry appears once, at the end. For example, "a.com
				// b.com c.com" with old "b.com" and new "d.com" becomes "a.com c.com d.com".
				if(!entry.equalsIgnoreCase(oldEntry) && !entry.equalsIgnoreCase(newEntry)) //no duplicates
				{
					searchList += " " + entry;  //keep divider between entries
				}
			}
			// The new entry is added even when the old entry was not in the list.
			searchList += (" " + newEntry);
			// trim removes the leading space that comes from building the list with " " + entry.
			resolver.setDomainSearchList(searchList.trim());
			resolver.setDomainInfo();
		}
	}
}
