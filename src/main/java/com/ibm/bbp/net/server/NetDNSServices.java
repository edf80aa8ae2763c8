package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.net.common.NetConstants.Network;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSExpires;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.common.NetDNSService;
import com.ibm.bbp.net.common.NetDNSZone;
import com.ibm.bbp.net.common.NetDNSZone.ZoneType;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.common.NetInterfaceData.Keep;
import com.ibm.bbp.net.ibmi.NetDNSServicesIbmi;
import com.ibm.bbp.net.linux.NetDNSServicesLinux;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

/**
 * Performs platform independent services for editing DNS files.
 *
 */
public abstract class NetDNSServices {
    
    /**
     * This is the class name passed to every trace and severe call in this file.
     */
    private static final String CLASS = NetDNSServices.class.getName();

	/**
	 * This is a shared static logger. Methods below may also fetch the same logger by name into a
	 * local variable.
	 */
	public static BBPLogger netLogger =
		BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/**
	 * Get the path of the DNS followed by the file name of the DNS query log file. 
	 * 
	 * @return The path of the DNS query and file name of the query log file.
	 */
	public abstract String getDNSQueryLogFileName();

	/**
	 * Get the column number that contains the resource record name in the DNS query log.
	 * 
	 * @return The column number of the query name in the DNS query log.
	 */
	public abstract int getDNSQueryLogFileRRNameColumn() ;
	
	/**
	 * Get the directory that contains the primary zone files 
	 * 
	 * @return The directory that contains the primary zone files.
	 */
	public abstract String getZoneDirectoryMaster();
	
	/**
	 * Determine if any files are currently open
	 * 
	 * @return True if one or more files are open.
	 */
	public abstract boolean isOpen();
	
	/**
	 * Prepare to write to the DNS configuration files.
	 */
	public abstract void openWrite();

	/**
	 * Prepare to read from the DNS configuration files while other processes may have an exclusive write lock.
	 */
	public abstract void openRead();

	/** 
	 * Close the files and flush the buffers.
	 * 
	 * @throws ConfigFileException 
	 * 
	 */
	public abstract void save() throws ConfigFileException;

	/**
	 * Release any lock of the configuration file.
	 * 
	 * Another process will be able to open the file for writing
	 * 
	 */
	public abstract void unlock();

	/**
	 * Reload the configuration. 
	 * 
	 * @return False if there is a failure but not an exception
	 * 
	 */
	public abstract boolean reload();

	/**
	 * Add the zone entries to name server.
	 * 
	 * @param dnsZone This parameter contains the zone entry information that to add to name server
	 * 
	 * @throws ConfigFileException
	 */
	public abstract void addZoneEntries(NetDNSZone dnsZone) throws ConfigFileException;
	
	/**
	 * Remove the zone entries form name server.
	 * 
	 * @param zone This parameter contains the zone entry information that to remove from name server
	 * @throws ConfigFileException 
	 */
	public abstract void removeZoneEntries(NetDNSZone zone) throws ConfigFileException;
	

	/**
	 * Service to: Update DNS information
	 * 
	 * @throws ConfigFileException (BBPMessage includes DNS/DHCP status information)
	 * @throws UnknownHostException for zone.addHost
	 */
	public void changeInterfaceInDNS(NetInterfaceData oldNetData, NetInterfaceData newNetData, Keep priority) throws UnknownHostException, ConfigFileException {

		// This is set to true only as the last step of the try block. If any step throws, the
		// finally block skips save() and the exception propagates to the caller.
		boolean shouldDelete = false;
    	try {
    		
    		// Configure files for writing
    		openWrite();

	    	// If IP address or host name changed, update hosts.  
	    	if ((! newNetData.getIpAddress().equals(oldNetData.getIpAddress())) ||
	    		(! newNetData.getHostName().equals(oldNetData.getHostName()))) {

        		netLogger.trace("Changing hosts table entry from " + oldNetData.getIpAddress() + "/" + oldNetData.getHostName() +
        				" to " + newNetData.getIpAddress() + "/" + newNetData.getHostName(), CLASS, "changeIntefaceInDNS");

	    		// When the primary private interface changes its short name, a second hosts line
	    		// is added instead of editing the old one. The old short name is then attached as
	    		// an alias unless a keep-domain priority applies.
	    		if (oldNetData.isPrimaryOnPrivateNetwork() && (! oldNetData.getShortHostName().equals(newNetData.getShortHostName()))){
	    			NetDNSHost thisHost = new NetDNSHost(newNetData.getHostName(),newNetData.getIpAddress(),newNetData.getSubnetMask());
	    			
	    			// add a line for the full host name
	    			addHostsEntry(thisHost, true);
	    			
	    			// The alias is skipped for both keep-domain priorities. Every other Keep value
	    			// gets it.
	    			if (priority != Keep.KEEP_OLD_HOST_NAME_AND_DOMAIN_NAME && 
	    					priority != Keep.KEEP_OLD_DOMAIN_NAME ) {
	    			
	    				// Add a new alias
	    				addHostsAlias(oldNetData.getShortHostName(),thisHost);
	    			}
	    			
	        	} else {
	        		// only one entry for old and new - just update it
	        		updateHostsEntry(oldNetData, newNetData);
	        	} 
	    	} 

    		// Change the IP address, subnet mask, and/or short host name
	    	netLogger.trace("Changing IP address, subnet mask and/or short host name for interface "
	    			+ oldNetData.getLabel(), CLASS, "changeIntefaceInDNS");

	    	// Update the IP address, subnet mask, and/or the short host name
	    	updateDNSRecords(oldNetData, newNetData);

	    	// Keep the old host name, if needed
	    	if (! oldNetData.getShortHostName().equals(newNetData.getShortHostName())) {

	    		netLogger.trace("Checking if we need to keep the old host name "+ oldNetData.getHostName(), CLASS, "changeIntefaceInDNS");

	    		keepHostNameIfRequired(oldNetData, newNetData, priority);

	    		// Keep the old host name (cannot tell which interface is in the DNS zone files)
	    		if (oldNetData.isPrimaryOnPrivateNetwork()) {
	    			// This is a clone, so oldNetData itself is not changed. The name is the short
	    			// name, a dot and getHostName(). For example, "a" and "b.c" give "a.b.c".
	    			NetInterfaceData oldServer = (NetInterfaceData) oldNetData.clone();
	    			oldServer.setHostName(oldNetData.getShortHostName() + "." + oldNetData.getHostName());
	    			
	    			// This is also cloned from oldNetData, so both copies keep the old IP address
	    			// and mask and differ only in host name.
	    			NetInterfaceData newServer = (NetInterfaceData) oldNetData.clone();
	    			newServer.setHostName(newNetData.getShortHostName() + "." + newNetData.getHostName());
	    			
	    			keepHostNameIfRequired(oldServer, newServer, priority);
	    		}
	    	}

	    	// Change the domain name and host name, if needed
	    	if (oldNetData.isPrimaryOnPrivateNetwork() && (! oldNetData.getHostName().equals(newNetData.getHostName()))) {
	    		

	    		netLogger.trace("Changing the primary host name to "+ newNetData.getHostName(), CLASS, "changeIntefaceInDNS");

	    		// Change host names and domains in /etc/hosts
	    		setHostDomainName(newNetData.getShortHostName(), newNetData.getDomainName());

	    		netLogger.trace("Updating domain name for pubic and secondary interfaces in hosts table", CLASS, "changeIntefaceInDNS");

	    		// Update the host name of the other public and private interfaces in the hosts table
	    		NetInterfaceServer interfaceServer = NetInterfaceServer.getPlatform();
	    		// processList() fills the list that getInterfaceList() returns, so it must run
	    		// first.
	    		interfaceServer.processList();
	    		
	    		for (NetInterfaceData interfaceData : interfaceServer.getInterfaceList()) {
	    			
	    			// The primary interface is skipped here because setHostDomainName already
	    			// handled it. DHCP-assigned interfaces and networks other than PUBLIC and
	    			// PRIVATE are left alone.
	    			if (! interfaceData.isPrimaryOnPrivateNetwork() 
	    					&& (interfaceData.getNetwork() == Network.PUBLIC || interfaceData.getNetwork() == Network.PRIVATE) 
	    					&& ! interfaceData.isDhcpAssigned()) {
	    				
	    				// An interface without a host name is logged and skipped, and the loop
	    				// carries on with the rest.
	    				if (interfaceData.getHostName() == null) {
	    					// this is unexpected
	    					BBPMessage message = new BBPMessage("BBP10002", null); //$NON-NLS-2$
	    					netLogger.severe(message + "\n" + interfaceData, CLASS, "changeIntefaceInDNS");
	    				} else {
	    				
		    				// Create a new interface entry with an updated host name for this entry
		    			    NetInterfaceData newHost = (NetInterfaceData) interfaceData.clone();

		    			    // Change the short and long host name without changing the IP address
		    			    newHost.setHostName(interfaceData.getShortHostName(), newNetData.getHostName());
		    			    
		    			    // update ONLY the host name without changing anything else.
		    			    updateHostsEntry(interfaceData, newHost);
		    			}
	    			}
	    		}

	    		// Change the zone and entries for the new domain
	    		netLogger.trace("Renaming domain name from " + oldNetData.getHostName() + " to " + newNetData.getHostName(), CLASS, "changeIntefaceInDNS");
	    		// The zone is renamed first. Only afterwards can keepDomainNameIfRequired make the
	    		// old name an alias of the new one.
	    		renameDomainName(oldNetData, newNetData);

	    		// Keep the old domain name, if needed
	    		netLogger.trace("Checking if we need to keep the old domain name "+ oldNetData.getHostName(), CLASS, "changeIntefaceInDNS");
	    		keepDomainNameIfRequired(oldNetData, newNetData, priority);
	    		
	    		// update the primary domain name
	    		updateAuthority(newNetData.getHostName());
	    	}
	    	
	    	// This is reached only when every step above returned normally.
	    	shouldDelete = true;
    	} finally {
    		// Nothing is saved after a failure, so partly applied changes are not written out.
    		if (shouldDelete) {

		    	// Save files only when all changes succeeded
		    	save();
    		}
    	}
	}

	/**
	 * Update the domain name for this domain in the zone files and in the search list
	 * 
	 * @param oldInterface old interface data
	 * @param newInterface new interface data
	 * @throws UnknownHostException 
	 * 
	 * @throws ConfigFileException 
	 */
	private void renameDomainName(NetInterfaceData oldInterface, NetInterfaceData newInterface) 
	throws UnknownHostException, ConfigFileException {
		
		// Change the zone and entries for the new domain
		renameZone(oldInterface.getHostName(), oldInterface.getSubnetMask(), newInterface.getHostName(), newInterface.getSubnetMask());

		// Change host names and domains in the search list
		changeSearchListEntry(oldInterface.getHostName(),newInterface.getHostName());	        
		
		// Move domain name entries from the old domain 
		if (! oldInterface.getDomainName().equals(newInterface.getDomainName())) {

			// If there is an old zone, update it
	    	NetDNSZoneDataFile dnsZoneDataFile = NetDNSZoneDataFile.getPlatform();
	    	// A null from zoneExists means there is no zone for the old domain. In that case only
	    	// the search list below is changed.
	    	if (dnsZoneDataFile.zoneExists(oldInterface.getDomainName()) != null) {
	
	    		// If another DNS server owns the new domain, the old zone is deleted rather than
	    		// renamed into a zone this server does not own.
	    		if (isZoneOwned(newInterface.getDomainName())) {
		    		// Do not update the old domain, the new domain is owned
	    			netLogger.trace("New domain " + newInterface.getDomainName() + " is owned by another DNS server", CLASS, "renameDomainName");
	    			
	        		// Remove this entire file
		    		NetDNSZone oldZone = new NetDNSZone();
		    		oldZone.setZoneName(oldInterface.getDomainName());
		    		
		    		deleteZone(oldZone);
	    		} else {
		    		// Change the zone and entries for the new domain
		    		renameZone(oldInterface.getDomainName(),oldInterface.getSubnetMask(), newInterface.getDomainName(), newInterface.getSubnetMask());
	    		}
	    	}

			// Change host names and domains in the search list
			changeSearchListEntry(oldInterface.getDomainName(),newInterface.getDomainName());	        
	
		}
	}
	
	/**
	 * Update the zone name for this domain
	 * 
	 * @param oldZoneName		The original zone name for this domain
	 * @param oldSubnetMask		The subnet mask of the original zone
	 * @param newZoneName		The new zone name for this domain
	 * @param newSubnetMask		The subnet mask of the new zone
	 * @throws ConfigFileException 
	 * @throws UnknownHostException
	 */
	void renameZone(String oldZoneName, String oldSubnetMask,String newZoneName, String newSubnetMask) 
	throws ConfigFileException, UnknownHostException {
		
		// The trace shows the names as passed in, before they are trimmed and lower-cased.
		netLogger.trace("Rename zone " + oldZoneName + " to " + newZoneName, CLASS, "renameZone");

		// Normalize the zone names
		oldZoneName = oldZoneName.trim().toLowerCase();
		// Names are trimmed and lower-cased so that " Example.COM " and "example.com" name the
		// same zone.
		newZoneName = newZoneName.trim().toLowerCase();
		
		// Describe the old and new zones
    	NetDNSZoneDataFile dnsZoneDataFile = NetDNSZoneDataFile.getPlatform();
		NetDNSZone oldZone = new NetDNSZone();
		oldZone.setZoneName(oldZoneName);
		NetDNSZone newZone = new NetDNSZone();
		newZone.setZoneName(newZoneName);

		
		// When the data file can rename the zone itself, hosts are only re-added so the reverse
		// zone is regenerated. Otherwise every record is moved by hand and the old zone is
		// deleted.
		if (dnsZoneDataFile.renameZone(oldZone, newZone)) {
			
			// If the domain is renamed, re-add the hosts to generate a proper reverse zone file

			// For each A record, find the old zone file and update the reverse lookup zone file
			for (NetDNSHost oldHost : NetDNSZoneDataFile.getHosts(newZoneName, newSubnetMask)) {

				// Add this line to the reverse lookup zone file
				// In this special case, we will not change the A record name for efficiency
		    	netLogger.trace("Re-adding A records to forward zone to update reverse zone file: " + oldHost.getHostName() 
		    			+ "/" + oldHost.getHostAddress(), CLASS, "renameZone");

		    	// Hosts are read under newZoneName here because the file has already been renamed.
		    	newZone.addHost(oldHost);
			}

		} else {

			// For each A record, find the old zone file and place it in the new zone
			for (NetDNSHost oldHost : NetDNSZoneDataFile.getHosts(oldZoneName, oldSubnetMask)) {
	
				// Change the host name to replace the old zone name with the new zone name
				oldHost.setHost(oldHost.getHostShortName() + "." + newZoneName,oldHost.getHostAddress());
				// The moved record takes the new subnet mask so its reverse entry follows the new
				// zone.
				oldHost.setPrefixLength(newSubnetMask);
		    	netLogger.trace("Moving A record: " + oldHost.getHostName() + "->" + oldHost.getHostAddress(), CLASS, "renameZone");
	
				// Add this line to the new zone
			    newZone.addHost(oldHost);
			}
	
			// For each CNAME record in the old zone, copy it to the new zone
			for (NetDNSAlias oldAlias : NetDNSZoneDataFile.getAliases(oldZoneName)) {
	
				// Change the host name and canonical name to replace the old zone name with the new zone name
				oldAlias.setAliasName(oldAlias.getAliasShortName() + "." + newZoneName);
				// Both the alias and its canonical name keep their short part and take the new
				// zone name as suffix.
				oldAlias.setCanonicalName(oldAlias.getCanonicalShortName() + "." + newZoneName);
		    	netLogger.trace("Moving CNAME record: " + oldAlias.getAliasName() + "->" + oldAlias.getCanonicalName(), CLASS, "renameZone");
	
				// Add this line to the new zone
			    newZone.addAlias(oldAlias);
			}
			
			
			// Delete the old zone
			deleteZone(oldZone);
		}
		
		// Add the new zone
		addZoneEntries(newZone);
	}
	
	/**
	 * Service to add DNS-SD hosts in the zone file
	 * 
	 * @param hostName
	 *            The new host name
	 * @param ipAddress
	 *            The new IP address (IPv4 or IPv6)
	 * 
	 * @throws ConfigFileException
	 */
	void addHostToRegion(String hostName, String ipAddress)
			throws ConfigFileException {

		netLogger.trace("Adding " + hostName + " with IP address " + ipAddress, CLASS, "addHostToRegion");
		
		// Strip the trailing root dot
		if (hostName.endsWith(".")) {
			// A trailing root dot is dropped, so "h.example.com." becomes "h.example.com". The
			// escaped instance name below then does not end in an escaped dot.
			hostName = hostName.substring(0, hostName.length() - 1);
		}

		NetPlatformServices platformServices = NetPlatformServices.getPlatform();
		String serverDomainName = platformServices.getFQDN();

		NetDNSZone oldZone = new NetDNSZone();
		oldZone.setZoneName(serverDomainName);

		NetDNSService oldRegion = new NetDNSService();
		oldRegion.setDomainName(hostName);
		// The service is registered under "_bbp-region._udp." followed by this server's FQDN.
		oldRegion.setServiceName("_bbp-region._udp." + serverDomainName);
		oldRegion.setPort(0);
		oldRegion.setPriority(0);
		oldRegion.setWeight(0);
		// Each dot in the host name becomes a backslash and a space. For example,
		// "node1.example.com" gives "node1\ example\ com._bbp-region._udp." followed by the FQDN.
		oldRegion.setServiceInstanceName(hostName.replace(".", "\\ ")
				+ "._bbp-region._udp." + serverDomainName);

		oldRegion.addText("version", OSUtils.getBbpVersion().toString());
		oldRegion.addText("ipAddr", ipAddress);
		oldRegion.addText("state", Integer.toString(100));
		// The serial text entry is added only when the host being registered uses this server's
		// private IP address.
		if (platformServices.getPrivateIpAddress().getHostAddress().equals(ipAddress))
			oldRegion.addText("serial", platformServices.getSerialNumberForDisplay());

		oldZone.addService(oldRegion);
		
		addZoneEntries(oldZone);
	}

	/**
	 * Service to change DNS-SD hosts in the zone file
	 * 
	 * @param oldHostName
	 *            The name of the old host
	 * @param oldIpAddress
	 *            The original IP address
	 * @param newHostName
	 *            The new host name
	 * @param newIpAddress
	 *            The new IP address (IPv4 or IPv6)
	 * 
	 * @throws ConfigFileException
	 */
	void updateHostInRegion(String oldHostName, String oldIpAddress, String newHostName, String newIpAddress)
			throws ConfigFileException {

		netLogger.traceFiner("Updating " + oldHostName + " with original IP address " + oldIpAddress, CLASS, "updateHostInRegion");
		
		// An update is a removal under the old name and address, followed by a fresh add with the
		// new ones.
		removeHostFromRegion(oldHostName, oldIpAddress);
		addHostToRegion(newHostName,newIpAddress);	
	}

	/**
	 * Service to remove DNS-SD hosts in the forward zone file
	 * 
	 * @param hostName
	 *            The host name to remove
	 * @param ipAddress
	 *            The IP address of the host
	 * @throws ConfigFileException
	 */
	void removeHostFromRegion(String hostName, String ipAddress)
			throws ConfigFileException {
		netLogger.trace("Removing " + hostName + " with IP address " + ipAddress, CLASS, "removeHostFromRegion");

		// Strip the trailing root dot
		if (hostName.endsWith(".")) {
			hostName = hostName.substring(0, hostName.length() - 1);
		}

		NetPlatformServices platformServices = NetPlatformServices.getPlatform();
		String serverDomainName = platformServices.getFQDN();

		NetDNSZone oldZone = new NetDNSZone();
		oldZone.setZoneName(serverDomainName);

		// This is built with the same name, service and instance fields as addHostToRegion so the
		// removal matches the added entry. No text entries are set here.
		NetDNSService oldRegion = new NetDNSService();
		oldRegion.setDomainName(hostName);
		oldRegion.setServiceName("_bbp-region._udp." + serverDomainName);
		oldRegion.setPort(0);
		oldRegion.setPriority(0);
		oldRegion.setWeight(0);
		oldRegion.setServiceInstanceName(hostName.replace(".", "\\ ")
				+ "._bbp-region._udp." + serverDomainName);

		oldZone.addService(oldRegion);
		removeZoneEntries(oldZone);
	}
	
	/**
	 * If an old domain is to be kept, create the zone entry for this
	 * 
	 * @param oldInterface, the original interface entry
	 * @param newInterface, the new interface entry
	 * @param saveOldHosts, what names to preserve
	 * @throws ConfigFileException
	 * @throws UnknownHostException
	 */
	private void keepDomainNameIfRequired(NetInterfaceData oldInterface, NetInterfaceData newInterface, Keep saveOldHosts) 
	throws ConfigFileException, UnknownHostException {
		
		// Only the two keep-domain priorities create alias zones. Every other value leaves the old
		// names unaliased.
		if (saveOldHosts == Keep.KEEP_OLD_DOMAIN_NAME ||
				saveOldHosts == Keep.KEEP_OLD_HOST_NAME_AND_DOMAIN_NAME) {

			// Create an alias zone for the old domain
    		netLogger.trace("Creating domain alias " + oldInterface.getHostName() +" zone", CLASS, "keepDomainNameIfRequired");
			// The old host name is always aliased first. The old domain name is aliased only when
			// it differs from the new one and no other server owns it.
			createAliasZone(oldInterface.getHostName(),newInterface.getHostName(), newInterface.getSubnetMask());

			// Create the new alias zone entry for old domain if the old domain is not owned by another DNS server
			if (! oldInterface.getDomainName().equals(newInterface.getDomainName())) {

				// If the old domain name is owned by another DNS server, do not create an alias
				if (isZoneOwned(oldInterface.getDomainName())) {

					// An owned zone gets no alias, so no local copy can compete with the owning
					// server.
					netLogger.trace("Do not create alias zone "+ oldInterface.getDomainName() + ", since it is owned by another DNS server ", 
							CLASS, "keepDomainNameIfRequired");

				} else {
	    			
	    			createAliasZone(oldInterface.getDomainName(), newInterface.getDomainName(), newInterface.getSubnetMask());
				}
			}
		}
	}
	
	/**
	 * The alias is written to the zone data file first. It is then registered as a master zone,
	 * using the alias name as its zone directory and no master zone.
	 */
	void createAliasZone(String aliasName, String targetName, String targetPrefixLength) 
	throws ConfigFileException, UnknownHostException {

		BBPLoggerFactory.getLogger("com.ibm.bbp.net").trace("Create alias zone "+aliasName+" from " + targetName, CLASS, "createAliasZone");
		
		// Create an alias zone pointing to the target zone
		NetDNSZoneDataFile dnsZoneDataFile = NetDNSZoneDataFile.getPlatform();
		dnsZoneDataFile.createAliasZone(aliasName,targetName);
		addZone(aliasName,ZoneType.master,aliasName,null);
	}

	/**
	 * If old host names are to be kept, add an alias for the old host name, otherwise remove it
	 * 
	 * @param oldInterface, the original interface entry
	 * @param newInterface, the new interface entry
	 * @param saveOldHosts, what names to preserve
	 * @throws ConfigFileException
	 */
	private void keepHostNameIfRequired(NetInterfaceData oldInterface, NetInterfaceData newInterface, Keep saveOldHosts) 
	throws ConfigFileException {
		
		// Create an alias record pointing from the old host name to the new host name
		NetDNSAlias alias = new NetDNSAlias(oldInterface.getHostName(), newInterface.getShortHostName() + "." + oldInterface.getDomainName());
		
		// Create an expires entry
		NetDNSExpires expires = new NetDNSExpires();
		// The expires record names the alias by short name and domain. It is added or removed
		// together with the alias.
		expires.setExpiringRRName(alias.getAliasShortName(), alias.getAliasDomain());
		
		// The zone is built the same way for add and remove, so a removal targets exactly what an
		// add would write.
		NetDNSZone zone = new NetDNSZone();
		zone.setZoneName(oldInterface.getDomainName());
		zone.addAlias(alias);
		zone.addExpiresRecords(expires);
		
		// Keep the alias only if the old host name is to be kept
		if (saveOldHosts == Keep.KEEP_OLD_HOST_NAME || 
				saveOldHosts == Keep.KEEP_OLD_HOST_NAME_AND_DOMAIN_NAME) {
			
			addZoneEntries(zone);
		} else {
			
			removeZoneEntries(zone);
		}
	}
	
	/**
	 * Replace/update the old interface with this one
	 * 
	 * @param oldInterface, the original interface entry
	 * @param newInterface, the new interface entry
	 * @throws ConfigFileException
	 * @throws UnknownHostException
	 */
	void updateDNSRecords(NetInterfaceData oldInterface, NetInterfaceData newInterface) throws UnknownHostException, ConfigFileException {

		// The primary private address alone gets the extra zone update and the region entry update
		// below.
		boolean addO = false;
		
    	if (newInterface.isPrimaryAddress() && (newInterface.getNetwork() == Network.PRIVATE)){
    		addO = true;	
    	}
    	
		// Has the short host name been changed, replace the "A" records with updated information for the new host name
		if (! oldInterface.getShortHostName().equals(newInterface.getShortHostName())) {

			updateShortHostNameForZone(oldInterface.getDomainName(), oldInterface, newInterface);
			
			if (addO) {
				// The copies take their host name from the short name and getHostName(). The
				// second update then uses the copy's getDomainName(), and the originals are left
				// unchanged.
				NetInterfaceData olO = (NetInterfaceData) oldInterface.clone();
				olO.setHostName(oldInterface.getShortHostName(), oldInterface.getHostName());

				NetInterfaceData newO = (NetInterfaceData) newInterface.clone();
				newO.setHostName(newInterface.getShortHostName(), newInterface.getHostName());
				updateShortHostNameForZone(olO.getDomainName(), olO, newO);
			}
		}

		// Has the IP address or subnet mask changed?
		if (! oldInterface.getIpAddress().equals(newInterface.getIpAddress()) ||
				! oldInterface.getSubnetMask().equals(newInterface.getSubnetMask())) {

			// Update the zone for this interface
			updateIpAddressesForZone(oldInterface.getDomainName(), oldInterface, newInterface);		

			if (addO) {
				// getHostName() is passed here as the zone name, so the primary's second zone gets
				// the same address change.
				updateIpAddressesForZone(oldInterface.getHostName(), oldInterface, newInterface);	
			}
		}
		
		if (addO) {
			// Use same service to update the Region entry in DNS
			updateHostInRegion(oldInterface.getHostName(), oldInterface.getIpAddress(), newInterface.getHostName(), newInterface.getIpAddress());	
		}
	}	
	
	/**
	 * Find all hosts with the same IP address as this entry
	 * The method will update all old hosts with the new IP address
	 * This will only alter the host entries within the specified domain name
	 *  
	 * @param domain, the domain to search
	 * @param oldInterface, the original interface entry
	 * @param newInterface, the new interface entry
	 * @throws UnknownHostException, IP address is not in a valid format
	 * @throws ConfigFileException, something else went wrong with the configuration
	 */
	private void updateIpAddressesForZone(String domain, NetInterfaceData oldInterface, NetInterfaceData newInterface) throws UnknownHostException, ConfigFileException { 

		BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");		
    	NetDNSZoneDataFile dnsZoneDataFile = NetDNSZoneDataFile.getPlatform();
    	// A null from zoneExists means there is no zone for this domain, and the method returns
    	// without changes.
    	if (dnsZoneDataFile.zoneExists(domain) == null) {

    		netLogger.trace("Zone file does exist for domain " + domain + " so there is nothing to do!", CLASS, "updateIpAddressesForZone");
    		return;
    	} 

    	NetDNSZone oldZone = new NetDNSZone();
    	oldZone.setZoneName(domain);
    	
		Iterator<String> iterator = null;
		List<String> ipAddressesFound = null;
		
		// Update the all old A records that match the old IP address with the new IP address
		if (! oldInterface.getIpAddress().equals(newInterface.getIpAddress())) {

			// Every host in the zone that uses the old address gets a record with the new address.
			// All of them are written by the single addZoneEntries call after the loop.
			for (String host : NetDNSZoneDataFile.getAllHostNamesForIpAddress(domain, oldInterface.getIpAddress(), oldInterface.getSubnetMask())){

				NetDNSHost oldHost = new NetDNSHost(host, oldInterface.getIpAddress(), oldInterface.getSubnetMask());
				NetDNSHost newHost = new NetDNSHost(host, newInterface.getIpAddress(), newInterface.getSubnetMask());;

				netLogger.trace("Updating DNS host name " + oldHost.getHostName() + " in zone " + oldHost.getHostDomain(), CLASS, "updateIpAddressesForZone");
				oldZone.addHost(newHost);
			}

			addZoneEntries(oldZone);	
		}		
	}
	
	/**
	 * Replace the host entry for the old short host name with the new short host name
	 * This will only alter the host entries within the specified domain name
	 *  
	 * @param domain, the domain to search
	 * @param oldInterface, the original interface entry
	 * @param newInterface, the new interface entry
	 * @throws UnknownHostException, IP address is not in a valid format
	 * @throws ConfigFileException, something else went wrong with the configuration
	 */
	private void updateShortHostNameForZone(String domain, NetInterfaceData oldInterface, NetInterfaceData newInterface) throws UnknownHostException, ConfigFileException {

		BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    	NetDNSZoneDataFile dnsZoneDataFile = NetDNSZoneDataFile.getPlatform();
    	if (dnsZoneDataFile.zoneExists(domain) == null) {

    		netLogger.trace("Zone file does exist for domain " + domain + " so there is nothing to do!", CLASS, "updateShortHostNameForZone");
    		return;
    	} 

    	NetDNSZone oldZone = new NetDNSZone();
    	oldZone.setZoneName(domain);
    	
		NetDNSHost oldHost = null;
		NetDNSHost newHost = null;
		
		// Replace the A record of the old short host name with one for the new short host name
		if (! oldInterface.getShortHostName().equals(newInterface.getShortHostName())) {

			try {
				oldHost = new NetDNSHost(oldInterface.getShortHostName() + "." + oldInterface.getDomainName(), oldInterface.getIpAddress(), oldInterface.getSubnetMask());
				// Both records use the old interface's domain, so only the short-name part changes
				// and the change stays within this zone.
				newHost = new NetDNSHost(newInterface.getShortHostName() + "." + oldInterface.getDomainName(), newInterface.getIpAddress(), newInterface.getSubnetMask());;

			} catch (UnknownHostException e) {
				// this should never happen because it is already in the hosts list
				netLogger.severe("BBP10400", CLASS, "updateShortHostNameForZone", e);
			}
			
			// Just change the host name. There is no difference between the old and new entry
			oldZone.addHost(oldHost);
			// The removal runs while the zone object holds only the old record. The new record is
			// attached afterwards.
			removeZoneEntries(oldZone);
			oldZone.addHost(newHost);
			addZoneEntries(oldZone);
		}
	}	

	public abstract void addZone(String domain, ZoneType type, String zoneDir, String masterZone);

	public abstract void deleteZone(NetDNSZone zone) throws ConfigFileException;

	/**
	 * @param newDomain
	 */
	public abstract void updateAuthority(String newDomain);

    /**
     * Service to update all DNS lines of the "domain" configuration file 
     *     
	 * @param SHORT		The short host name
	 * @param newDomain	The new domain name
     */
    public abstract void setHostDomainName(String SHORT, String newDomain);

    /**
     * Add a name service host to the "hosts" configuration file
     * 
     * @param host		the host to be added
     * @param preventRemoval
     * @return boolean
     */
    public abstract boolean addHostsEntry(NetDNSHost host, boolean preventRemoval);
    
    /**
     * Update a name service hosts from the "hosts" configuration file for a particular interface
     * 
     * @param oldInterface		the old interface object to be modified
     * @param newInterface		the new interface object to modify
     */
    public abstract void updateHostsEntry(NetInterfaceData oldInterface, NetInterfaceData newInterface);
    
    /**
     * Add an name service hosts alias "hosts" configuration file to point to a particular interface
     * 
     * @param alias		this is not a full host name - must be searchable in the name service search order
     * @param host		the host to be aliased
     * 
     * @return boolean
     */
    public abstract boolean addHostsAlias(String alias, NetDNSHost host);
    
	public abstract void changeSearchListEntry(String oldDomain, String newDomain);
    
    /**
     * A true result means another DNS server owns the domain. Callers then delete or skip local
     * zones for that domain.
     */
    public abstract boolean isZoneOwned(String domain);
    
    /**
     * 
     * @return the implementation of the DNS services for the current platform.
     */
    public static NetDNSServices getPlatform() {
		// The instance is created on the first call and cached. An unknown OS family leaves it
		// null, so every later call tries again and returns null.
		if (dnsServices == null) {
			switch (OSUtils.getOSFamily()) {

				case IBMi:
					dnsServices = new NetDNSServicesIbmi();
					break;

				case Linux:
					dnsServices = new NetDNSServicesLinux();
					break;

				default:
					break;
				}
		}
		return dnsServices;
	}
	private static NetDNSServices dnsServices;
}
