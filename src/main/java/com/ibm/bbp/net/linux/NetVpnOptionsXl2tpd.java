/*
 * Reads and rewrites the DNS and WINS server lines of an option file, where they appear as ms-dns
 * and ms-wins lines, keeping exactly two slots of each. getContents fills both arrays from the
 * file and pads them with commented placeholder entries. setContents builds the arrays from a
 * given primary address and the host's interfaces instead. updateContents then writes the arrays
 * back, replacing the existing keyword lines in order and inserting any that are missing. Each
 * pass relies on configFile's cursor, so each one resets it before scanning.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Iterator;
import java.util.Set;

public class NetVpnOptionsXl2tpd extends NetVpnIPsecConfSection {

	private static final String CLASS = NetVpnOptionsXl2tpd.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    /**
     * Each array is expected to hold two entries; an option name starting with '#' writes that
     * line commented out.
     */
    StringOption[] dnsList = null;
    StringOption[] winsList = null;
	 
	public NetVpnOptionsXl2tpd(ConfigTextFile configFile) {
		super(configFile);
	}

	public StringOption[] getDnsList() {
		return dnsList;
	}

	public void setDnsList(StringOption[] dnsList) {
		this.dnsList = dnsList;
	}

	public StringOption[] getWinsList() {
		return winsList;
	}

	public void setWinsList(StringOption[] winsList) {
		this.winsList = winsList;
	}

	@Override
	protected boolean getContents() {
		boolean result = true;
		// Read the DNS and WINS entries from the configuration file
		dnsList = new StringOption[2];
		winsList = new StringOption[2];
		int count = 0;

		// Look for ms-dns definitions
		configFile.reset();
		while(configFile.hasNextLine() && (count < 2)) {
			String line = configFile.nextLine();
			if (line.contains("ms-dns")) {
				netLogger.traceFiner(line, CLASS, "getContents");
				// line contains ms-dns <address>
				String[] parts = line.trim().split("\\s+");
				// A keyword with no value still uses up a slot, which gets a placeholder address
				// built from the slot index.
				if (parts.length > 1) {
					StringOption dns = new StringOption(parts[0], parts[1]);
					dnsList[count] = dns;
				} else {
					StringOption dns = new StringOption("#ms-dns", "192.168.1." + count);
					dnsList[count] = dns;
				}
				count++;
			}
		}
		// Pads the unfilled slots so that later writes always find two entries.
		while (count < 2) {
			StringOption dns = new StringOption("#ms-dns", "192.168.1." + count);
			dnsList[count] = dns;
			count++;
		}
		count = 0;
		
		// Look for ms-wins definitions
		configFile.reset();
		while(configFile.hasNextLine() && (count < 2)) {
			String line = configFile.nextLine();
			if (line.contains("ms-wins")) {
				netLogger.traceFiner(line, CLASS, "getContents");
			// line contains ms-wins <address>
				String[] parts = line.trim().split("\\s+");
				if (parts.length > 1) {
					StringOption wins = new StringOption(parts[0], parts[1]);
					winsList[count] = wins;
				} else {
					StringOption dns = new StringOption("#ms-wins", "192.168.1." + (count + 2));
					winsList[count] = dns;
				}
				count++;
			}
		}
		while (count < 2) {
			StringOption dns = new StringOption("#ms-wins", "192.168.1." + (count + 2));
			winsList[count] = dns;
			count++;
		}
		
		return result;
	}

	/**
	 * Only sets the lists; the file changes when updateContents runs. The return value is the
	 * result of the interface scan, yet both lists are set even when that scan fails.
	 */
	boolean setContents(String firstDns) {
		// The given address is the primary DNS entry
	    StringOption ms_dns1 = new StringOption("ms-dns",firstDns );
	    netLogger.traceFiner("DNS entry 1: " + firstDns, CLASS, "setContents");
	    StringOption ms_dns2 = null;

	    // Find a secondary address on the same subnet
	    boolean result = true;
	    NetInterfaceLinux ifconfig = new NetInterfaceLinux();
	    result = ifconfig.processList();
	    
		if (result) {
			Set<NetInterfaceData> interfaces = ifconfig.getInterfaceList();
			
			if (interfaces != null) {
				Iterator<NetInterfaceData> iterator = interfaces.iterator();
				// The first interface whose address differs from firstDns and falls in its subnet,
				// judged by that interface's own mask, becomes the secondary entry, and the loop
				// stops there.
				while (iterator.hasNext()) {
					NetInterfaceData intdata = iterator.next();
					String ipAddress = intdata.getIpAddress();
					String subnetMask = intdata.getSubnetMask();
					// Make sure ip address is not the same as the server address
					if (!ipAddress.equals(firstDns)) {
						// Is the current address in the same subnet as the 
						// server address
						if (NetAddressUtilities.isIpAddressInSameSubnet(firstDns, ipAddress, subnetMask)) {
							// This is a second address on the same subnet, so we can
							// use this address
							ms_dns2 = new StringOption("ms-dns",ipAddress );
							netLogger.traceFiner("DNS entry 2: " + ipAddress, CLASS, "setContents");
							break;
						}
					}
				} // End while
			} // End if interfaces
		}  // End if result
		
		// With no such interface, the second slot is a commented placeholder.
		if (ms_dns2 == null) {
			ms_dns2 = new StringOption("#ms-dns","192.168.1.2" );
		}
		
		StringOption[] dnsset = new StringOption[2];
		dnsset[0] = ms_dns1;
		dnsset[1] = ms_dns2;
		setDnsList(dnsset);

		// WINS entries from this path are always written commented out.
		StringOption[] winsset = new StringOption[2];
		winsset[0] = new StringOption("#ms-wins","192.168.1.3" );
		winsset[1] = new StringOption("#ms-wins", "192.168.1.4");
		setWinsList(winsset);
		
		return result;
	}

	@Override
	protected boolean updateContents() {
		boolean result = true;
		
		// Fails without writing if both lists are null or if either list is shorter than two; a
		// single null list is simply skipped.
		if ((dnsList == null) && (winsList == null)) {
			netLogger.traceFiner("Lists are both empty", CLASS, "updateContents");
			result = false;
		} else {
			if ((dnsList != null) && (dnsList.length < 2)) {
				netLogger.traceFiner("DNS list has less than 2 entries", CLASS, "updateContents");
				result = false;
			} else if ((winsList != null) && (winsList.length < 2)) {
				netLogger.traceFiner("WINS list has less than 2 entries", CLASS, "updateContents");
				result = false;
			} else {				
				if (dnsList != null) {
					int count = 0;
					configFile.reset();
					// The first two keyword lines are overwritten in order with the list entries,
					// whether or not they were commented before.
					while(configFile.hasNextLine() && (count < 2)) {
						String line = configFile.nextLine();
						// Look for ms-dns
						if (line.contains("ms-dns")) {
							StringOption newSo = dnsList[count];
							// Update the line
							line = newSo.getOptionName() + " " + newSo.getValue();
							configFile.replaceCurrentLine(line);
							netLogger.traceFiner("Entry replaced: " + line, CLASS, "updateContents");
							count++;
						}
					}
					// Handle any remaining entries we need to insert
					while (count < 2) {
						// Insert additional values
						StringOption currentSo = dnsList[count];
						// Entries not placed by the scan go after the last line it read, which is
						// the file's last line when fewer than two keyword lines exist.
						String line = currentSo.getOptionName() + " " + currentSo.getValue();
						configFile.insertAfterCurrentLine(line);
						netLogger.traceFiner("Entry inserted: " + line, CLASS, "updateContents");
						count++;
					}
				}
			
				if (winsList != null) {
					int count = 0;
					configFile.reset();
					// The same pass runs for WINS, starting again from the top of the file.
					while(configFile.hasNextLine() && (count < 2)) {
						String line = configFile.nextLine();
						// Look for ms-wins
						if (line.contains("ms-wins")) {
							StringOption newSo = winsList[count];
							// Update the line
							line = newSo.getOptionName() + " " + newSo.getValue();
							configFile.replaceCurrentLine(line);
							netLogger.traceFiner("Entry replaced: " + line, CLASS, "updateContents");
							count++;
						}
					}
					// Handle any remaining entries we need to insert
					while (count < 2) {
						// Insert additional values
						StringOption currentSo = winsList[count];
						String line = currentSo.getOptionName() + " " + currentSo.getValue();
						configFile.insertAfterCurrentLine(line);
						netLogger.traceFiner("Entry inserted: " + line, CLASS, "updateContents");
						count++;
					}
				}
			}
		}
		
		return result;
	}

}
