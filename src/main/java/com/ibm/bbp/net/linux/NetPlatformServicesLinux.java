/*
 * Answers network and hardware questions for a Linux host and carries out its DNS, route and
 * maintenance actions. Addresses and masks come from per-interface config files for eth0 (private)
 * and eth1 (public), with autoIP and DHCP client logs as fallbacks for the private side. Machine
 * type and serial number are parsed from dmidecode output. DNS changes all follow the same
 * pattern: build a record, open the zone config for writing, add or remove the record, then save.
 * Routes, prerequisite checks, fix downloads and reboots run as shell commands through
 * CommandRunner, and failures are logged rather than thrown.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetDNSAlias;
import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.server.NetPlatformServices;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Linux implementation of the NetPlatformServices class.
 */
public class NetPlatformServicesLinux extends NetPlatformServices {

	/** Name of the private interface */
	private static final String PRIVATE_IFC_NAME = "eth0";

	/** Name of the public interface */
	private static final String PUBLIC_IFC_NAME = "eth1";
	
	/**
	 * Computed once at class load from the config data path; getBackupDirectory creates the
	 * directory on first use.
	 */
	private static final String BACKUP_DIRECTORY = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net";

	/** Network configuration property that controls whether NetworkManager is used */
    private static final String CFG_NETWORK_MGR = "NETWORKMANAGER";

	/** Class name used for logging */
	private static final String CLASS = NetPlatformServicesLinux.class.getName();

	// Logger used for this entire package
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	
	//**********************************************************************************************
	// Abstract methods to be implemented by the Platformer Service class.
	//**********************************************************************************************
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public boolean addApplicationToDNS(String name, String ip, String ttl) {
		boolean success = false;
		String hostName;
		// Read once per call and used twice: to qualify a bare name and to rebuild the alias
		// target.
		String domainname = NetHostnameFile.getHostDomainName();
		
		try {
			// Any dot marks the name as already qualified, so "app.example.org" stays as it is,
			// while "app" with domain "lab.local" becomes "app.lab.local".
			if (name.contains(".")) {
				hostName = name;
			} else {
				hostName = name + "." + domainname;
			}
			
			//   Determine the IP addresses so that we have a reverse lookup entry.
			InetAddress address = InetAddress.getByName(ip);
			// A reverse lookup of the IP gives the host that the alias will point at.
			String canonicalHostName = address.getCanonicalHostName();
			// With no reverse-lookup name, the address text comes back and no alias target exists.
			if (canonicalHostName.equals(address.getHostAddress())) {
				throw new UnknownHostException(ip);
			}
			String canonName;
			// Only the first label of the reverse-lookup name is kept, and the local domain is
			// appended; "node7.other.net" becomes "node7.lab.local", and a bare "node7" also
			// becomes "node7.lab.local".
			int pos = canonicalHostName.indexOf('.');
			if (pos >= 0) {
				canonName = canonicalHostName.substring(0, pos) + "." + domainname;
			} else {
				canonName = canonicalHostName + "." + domainname;
			}
			
			NetDNSAlias rrAlias = new NetDNSAlias(hostName, canonName);
			
			// The alias persists only through save(), and success is set only after save returns.
			NetDNSConfigFile dnsConfigFile = NetDNSConfigFile.openWrite();

			dnsConfigFile.addHostZoneEntries(rrAlias);
			
			dnsConfigFile.save();
			success = true;
		} catch (UnknownHostException e) {
			// Either failure leaves success false; the caller sees only the boolean, and the
			// exception goes to the log.
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"addApplicationToDNS", e);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null,
					"/etc/named.conf");
			netLogger.severe(msg, CLASS, "addApplicationToDNS", e);
		}
		
		return success;
	}
	
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public String[] getDnsList() {
		 // The resolver file keeps its servers as one comma-separated string, so the split yields
		 // one element per server; an absent list gives an empty array rather than null.
		 NetResolvConfFile rcFile = NetResolvConfFile.openRead();
		 String dnsList = rcFile.getDnsListIpString();
		 if (dnsList == null) {
			 return new String[0];
		 }
		 return dnsList.split(",");
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public String getDomainName() {
		return NetHostnameFile.getDomain();
	}

	/**
	 * Not an override; this is the same hostname-file lookup the DNS methods here use to qualify
	 * names.
	 */
	public String getHostDomainName() {
		return NetHostnameFile.getHostDomainName();
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public String getHostname() {
		return NetHostnameFile.getHostname();
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public String getMachineTypeModel() {
	    
	    String mtm = null;
	    
        // Type 1 selects the DMI system information block, and -q suppresses extra header text.
        String dmiCommand = "/usr/sbin/dmidecode -q -t 1";
        try {
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(dmiCommand);
            ArrayList<String> stdout = runner.getOutputList();
            // The loop does not stop at a match, so if several "Product Name" lines appear, the
            // last one determines the result.
            for (String line : stdout) {
                if (line.trim().startsWith("Product Name")) {
                    int pos = line.indexOf(":");
                    // Skips the colon and the space after it; the line "\tProduct Name: Server
                    // -[ABC1234]-" gives the product "Server -[ABC1234]-".
                    String product = line.substring(pos+2);
                    netLogger.traceFiner("Product: " + product, CLASS, "getMachineTypeModel");
                    // The text between the first "[" and the first "]" is the type-model, so the
                    // example gives "ABC1234"; without brackets the whole trimmed value is used.
                    if (product.contains("[") && product.contains("]")) {
                        int start = product.indexOf("[");
                        int end = product.indexOf("]");
                        mtm = product.substring(start+1, end);
                    } else {
                        mtm = product.trim();
                    }
                } 
                
            }
        } catch (Exception e) {
            // On any failure the result stays null, unless a product line had already been parsed.
            netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
                    "getMachineTypeModel", e);
        }
	    
        netLogger.traceFiner("Machine Type Model: " + mtm, CLASS, "getMachineTypeModel");
        
        return mtm;
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public int getPartitionId() {
		// Always 0 on this platform.
		return 0;
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
    @Override
    public String getPrivateInterfaceName() {
        return PRIVATE_IFC_NAME;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public InetAddress getPrivateIpAddress() {

	    // Null when the private interface config cannot be read; no runtime source is consulted in
	    // that case.
	    NetInterfaceConfigFile nicFile = NetInterfaceConfigFile.openRead(PRIVATE_IFC_NAME);
	    if (nicFile == null) {
	        return null;
	    } else {
	        // First check the configured ip address
	        if (nicFile.getAddressType().equals("static")) {
	            return nicFile.getIpAddr();
	        }
	    }
	    

        /* Now check if autoIP
         * If the interface is to be controlled by autoIP, but a DHCP address is still on
         * the interface, then return the DHCP info.
         */
        NetAutoIpLogFile autoIpFile = NetAutoIpLogFile.openRead(PRIVATE_IFC_NAME);
        if (autoIpFile != null) {
            // An autoIP address is used only when its log reports DEFENDING and
            // NetAddressUtilities judges the address local; otherwise the DHCP client log decides.
            if (autoIpFile.getStatus().equals("DEFENDING")) {
                String autoIpString = autoIpFile.getIpString();
                if (NetAddressUtilities.isIpAddressLocal(autoIpString)) {
                    return autoIpFile.getIpAddr();
                }
            }
        }

        // Last source; null when no DHCP log exists either.
        NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openRead(PRIVATE_IFC_NAME);
        if (dhcpFile != null) {
            return dhcpFile.getIpAddr();
        }

	    return null;
	}
	
	@Override
	public String getPrivateIpAddressType() {
	    String type = null;
	    
        // Returns the raw address type text from the config, such as "static", or null when the
        // file cannot be read.
        NetInterfaceConfigFile nicFile = NetInterfaceConfigFile.openRead(PRIVATE_IFC_NAME);
        if (nicFile == null) {
            return null;
        } else {
            type = nicFile.getAddressType();
        }
        
	    return type;
	}

	/* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public InetAddress getPrivateIpMask() {
        // The mask is taken from the same source order as getPrivateIpAddress, so the address and
        // the mask come from the same file.
        NetInterfaceConfigFile nicFile = NetInterfaceConfigFile.openRead(PRIVATE_IFC_NAME);
        if (nicFile == null) {
            return null;
        } else {
            // First check the configured ip address
            if (nicFile.getAddressType().equals("static")) {
                return nicFile.getMaskIpAddr();
            }
        }

        /* Now check if autoIP
         * If the interface is to be controlled by autoIP, but a DHCP address is still on
         * the interface, then return the DHCP info.
         */
        NetAutoIpLogFile autoIpFile = NetAutoIpLogFile.openRead(PRIVATE_IFC_NAME);
        if (autoIpFile != null) {
            if (autoIpFile.getStatus().equals("DEFENDING")) {
                String autoIpString = autoIpFile.getIpString();
                if (NetAddressUtilities.isIpAddressLocal(autoIpString)) {
                    return autoIpFile.getMaskIpAddr();
                }
            }
        }

        NetDhcpClientLogFile dhcpFile = NetDhcpClientLogFile.openRead(PRIVATE_IFC_NAME);
        if (dhcpFile != null) {
            return dhcpFile.getMaskIpAddr();
        }

        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
    @Override
    public String getPublicInterfaceName() {
        return PUBLIC_IFC_NAME;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public InetAddress getPublicIpAddress() {

		// The existence check lets a host without eth1 config return null before anything is
		// opened.
		if (!NetInterfaceConfigFile.exists(PUBLIC_IFC_NAME)) {
			return null;
		}
		
		// Create the config file object
        NetInterfaceConfigFile conf = NetInterfaceConfigFile.openRead(PUBLIC_IFC_NAME);
        if (conf == null) {
        	return null;
        }
        
        // The public side reports only static addresses; any other type returns null.
        if (conf.getAddressType().equals("static")) {
        	return conf.getIpAddr();
        } 
        
		return null;
	}

	/* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public InetAddress getPublicIpMask() {
		// Create the config file object
        NetInterfaceConfigFile conf = NetInterfaceConfigFile.openRead(PUBLIC_IFC_NAME);
        if (conf == null) {
        	return null;
        }
        
        if (conf.getAddressType().equals("static")) {
        	return conf.getMaskIpAddr();
        } 
        
		return null;
	}

	/* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public String getSerialNumberOnly() {
        // Parses the same dmidecode output as getMachineTypeModel, but returns at the first
        // "Serial Number" line.
        String dmiCommand = "/usr/sbin/dmidecode -q -t 1";
        try {
            CommandRunner runner = new CommandRunner(netLogger);
            runner.runCommand(dmiCommand);
            ArrayList<String> stdout = runner.getOutputList();
            for (String line : stdout) {
                if (line.trim().startsWith("Serial Number")) {
                    int pos = line.indexOf(":");
                    String serialNumber = line.substring(pos+2);
                    // Spaces are removed and then only the last 12 characters are kept: "AB 12345
                    // 6789XYZ" becomes "AB123456789XYZ", which has 14 characters, so the result is
                    // "123456789XYZ".
                    if (serialNumber.contains(" ")) {
                        serialNumber = serialNumber.replace(" ", "");
                    }
                    if (serialNumber.length() > 12) {
                        serialNumber = serialNumber.substring(serialNumber.length() - 12);
                    }
                    return serialNumber;
                }
            }
        } catch (Exception e) {
            netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
                    "getSerialNumber", e);
        }
        return null;
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public boolean isPrivatePluggedIn() {
		
		// A fresh helper is created on each call; no link state is cached here.
		NetUtilitiesLinux utilities = new NetUtilitiesLinux();
		return utilities.isDevicePluggedIn(PRIVATE_IFC_NAME);
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public boolean isPublicPluggedIn() {

		NetUtilitiesLinux utilities = new NetUtilitiesLinux();
		return utilities.isDevicePluggedIn(PUBLIC_IFC_NAME);
	}
	
	/* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public boolean reloadDNS() {
		return NetDNSConfigFile.reload();
	}
	
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	public boolean removeApplicationFromDNS(String name, String ip, String ttl) {
		boolean success = false;
		String hostName;
		// Builds the same alias as addApplicationToDNS, so the record removed matches the one
		// added; the name-building steps in the two methods must stay alike.
		String domainname = NetHostnameFile.getHostDomainName();
		
		try {
			if (name.contains(".")) {
				hostName = name;
			} else {
				hostName = name + "." + domainname;
			}
			
			//   Determine the IP addresses so that we have a reverse lookup entry.
			InetAddress address = InetAddress.getByName(ip);
			String canonicalHostName = address.getCanonicalHostName();
			String canonName;
			int pos = canonicalHostName.indexOf('.');
			if (pos >= 0) {
				canonName = canonicalHostName.substring(0, pos) + "." + domainname;
			} else {
				canonName = canonicalHostName + "." + domainname;
			}
			
			NetDNSAlias rrAlias = new NetDNSAlias(hostName, canonName);
			
			NetDNSConfigFile dnsConfigFile = NetDNSConfigFile.openWrite();

			dnsConfigFile.removeHostZoneEntries(rrAlias);
			
			dnsConfigFile.save();
			success = true;
		} catch (UnknownHostException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"removeApplicationFromDNS", e);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null,
					"/etc/named.conf");
			netLogger.severe(msg, CLASS, "removeApplicationFromDNS", e);
		}
		
		return success;
	}
	
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	protected boolean addDirectRoute(InetAddress destAddress, InetAddress interfaceAddress) {

		String cmd = "/sbin/route -A inet add -host " + destAddress.getHostAddress()
		        + " dev " + PRIVATE_IFC_NAME;

		try {
			netLogger.info(new BBPMessage("BBP10837", null, cmd), CLASS,
					"addDirectRoute");
			CommandRunner runner = new CommandRunner(netLogger);
			// The method returns false only when an exception escapes the runner.
			runner.runCommand(cmd);
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"addDirectRoute", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Not an override; the name is used as given, with no domain appended and a TTL of 0.
	 */
	protected boolean addHostToDNS(String name, String ip) {
		boolean success = false;
		
		try {
			
			NetDNSHost rrHost = new NetDNSHost(name,ip, 0);
			
			NetDNSConfigFile dnsConfigFile = NetDNSConfigFile.openWrite();

			dnsConfigFile.addHostZoneEntries(rrHost);
			
			dnsConfigFile.save();
			success = true;
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null,
					"/etc/named.conf");
			netLogger.severe(msg, CLASS, "addHostToDNS", e);
		}
		
		return success;
	}
	
    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	protected boolean addInterfaceNameToDNS(String interfaceName,
			String interfaceIP, String interfaceTTL) {
		
		
		boolean success = false;
		NetDNSHost rrHost = null;
		
		try {

			// A bare interface name is qualified with the host domain, as in addApplicationToDNS.
			if (!interfaceName.contains(".")) {
				rrHost = new NetDNSHost(interfaceName + "."  + NetHostnameFile.getHostDomainName(), interfaceIP, interfaceTTL);
			} else {
				rrHost = new NetDNSHost(interfaceName, interfaceIP, interfaceTTL);
			}
			
			// The zone config is saved first and the hosts file is updated after it.
			NetDNSConfigFile dnsConfigFile = NetDNSConfigFile.openWrite();

			dnsConfigFile.addHostZoneEntries(rrHost);
			
			dnsConfigFile.save();
			success = true;
			
			NetHostsFile netHostsObj = NetHostsFile.openWrite();
			// If the hosts file cannot be opened, the method returns false even though the zone
			// change has already been saved.
			if (netHostsObj == null)
				return false;
			
			// This overwrites the success flag from the zone save, so the return value reflects
			// the hosts-file update.
			success = netHostsObj.addHost(rrHost, true);
			
			netHostsObj.saveFile();
			
		} catch (UnknownHostException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"addInterfaceNameToDNS", e);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null,
					"/etc/named.conf");
			netLogger.severe(msg, CLASS, "addInterfaceNameToDNS", e);
		}
		
		return success;
	}
	
	@Override
	protected boolean isNativeMDNSSupported() {
		// Always false on this platform.
		return false;
	}
	
	@Override
	protected void performPlatformPrereqChecking() {
		// Check if we need to turn off NetworkManager
        NetConfigFile conf = NetConfigFile.openRead();
        // Defaults to "no" when the NETWORKMANAGER property is absent, so nothing is changed in
        // that case.
        NetConfigFile.YesNoType mgr = NetConfigFile.YesNoType.no;
        try {
        	mgr = conf.getYesNoProperty(CFG_NETWORK_MGR);
        } catch (ConfigPropertyNotFoundException e) {
			// Property not found, use the default value.
		}
        // When the property is "yes", the network is stopped, the property is rewritten to "no"
        // and saved, and only then is the network started again.
        if (mgr == NetConfigFile.YesNoType.yes) {
            NetUtilitiesLinux utilLinux = new NetUtilitiesLinux();
            utilLinux.stopNetwork();
            conf = NetConfigFile.openWrite();
            conf.setYesNoProperty(CFG_NETWORK_MGR, NetConfigFile.YesNoType.no);
            conf.saveFile();
            utilLinux.startNetwork();
        }
        
        String safInstallDir = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
        // The prerequisite script is optional and runs only if the file exists; its stdout and
        // stderr are traced line by line with a prefix.
        String cmd = safInstallDir + "/lib/net/performPrereq";
                
        // See if the prereq command file exists
        File prereqFile = new File(cmd);
        if (prereqFile.exists()) {
        	netLogger.info(new BBPMessage("BBP10837", null, cmd), CLASS,
        	"performPlatformPrereqChecking");
        	try {
        		CommandRunner runner = new CommandRunner(netLogger);
        		runner.runCommand(cmd);
        		ArrayList<String> stdout = runner.getOutputList();
        		for (String line : stdout) {
        			line = "stdout: " + line;
        			netLogger.trace(line, CLASS, "performPlatformPrereqChecking");
        		}
        		ArrayList<String> stderr = runner.getErrorList();
        		for (String line : stderr) {
        			line = "stderr: " + line;
        			netLogger.trace(line, CLASS, "performPlatformPrereqChecking");
        		}
        	} catch (Exception e) {
        		// A failure is logged and not rethrown, so prerequisite checking never stops the
        		// caller.
        		netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
        		"performPlatformPrereqChecking", e);
        	}
        }
	}
	
	/**
	 * Generate the TSIG key needed for secure Dynamic Updates
	 */
	@Override
	protected void genTSIGkey() {
		// Key generation is delegated to NetDNSConfigFile; only a trace line records it here.
		String key = NetDNSConfigFile.generateTSIGKey();
		netLogger.trace("TSIG Key Created", CLASS, "genTSIGkey");
	}

	@Override
	protected void downloadFixes(boolean rebootToApplyFixes) {
		netLogger.trace("Obtaining critical fixes", CLASS, "downloadFixes");
		try {
		    String fixesDir = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR);
		    String cmd = fixesDir + "/lib/net/downloadInstallFixes";
		    // With the reboot flag set, the script receives a "restart" argument, for example
		    // ".../lib/net/downloadInstallFixes restart".
		    if (rebootToApplyFixes) {
		        cmd += " " + "restart";
		    }
			netLogger.info(new BBPMessage("BBP10837", null, cmd), CLASS,
			"downloadFixes");
			CommandRunner runner = new CommandRunner(netLogger);
			runner.runCommand(cmd);
			ArrayList<String> stdout = runner.getOutputList();
			for (String line : stdout) {
				line = "stdout: " + line;
				netLogger.trace(line, CLASS, "downloadFixes");
			}
			ArrayList<String> stderr = runner.getErrorList();
			for (String line : stderr) {
				line = "stderr: " + line;
				netLogger.trace(line, CLASS, "downloadFixes");
			}
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
			"downloadFixes", e);
		}
		netLogger.trace("Finished with critical fixes", CLASS, "downloadFixes");
	}

	@Override
	protected void rebootApplyFixes() {
		try {
		    // Gives a 5-second grace period before restarting and broadcasts the quoted message.
		    String cmd = "/sbin/shutdown -t 5 -r now 'Rebooting the system to apply critical fixes'";
			netLogger.info(new BBPMessage("BBP10837", null, cmd), CLASS,
			"rebootToApplyFixes");
			CommandRunner runner = new CommandRunner(netLogger);
			runner.runCommand(cmd);
			ArrayList<String> stdout = runner.getOutputList();
			for (String line : stdout) {
				line = "stdout: " + line;
				netLogger.trace(line, CLASS, "rebootToApplyFixes");
			}
			ArrayList<String> stderr = runner.getErrorList();
			for (String line : stderr) {
				line = "stderr: " + line;
				netLogger.trace(line, CLASS, "rebootToApplyFixes");
			}
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
			"rebootToApplyFixes", e);
		}
	}

    /* (non-Javadoc)
     * @see com.ibm.bbp.net.server.NetPlatformServices
     */
	@Override
	protected boolean removeDirectRoute(InetAddress destAddress, InetAddress interfaceAddress) {
		// Mirrors addDirectRoute with "del", so it must name the same host and interface for the
		// removal to match.
		String cmd = "/sbin/route -A inet del -host " + destAddress.getHostAddress()
		        + " dev " + PRIVATE_IFC_NAME;

		try {
			netLogger.info(new BBPMessage("BBP10837", null, cmd), CLASS,
					"removeDirectRoute");
			CommandRunner runner = new CommandRunner(netLogger);
			runner.runCommand(cmd);
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"removeDirectRoute", e);
			return false;
		}
		return true;
	}

	@Override
	protected void setHostDomainName(String hostname, String domainName) {
		// Both values are lowercased before they are stored, so "Node1" and "Lab.Local" are saved
		// as "node1" and "lab.local".
		NetHostnameFile.setHostDomainName(hostname.toLowerCase(), domainName.toLowerCase());
	}

	protected boolean removeInterfaceNameFromDNS(String interfaceName,
			String interfaceIP, String interfaceTTL) {
		// Mirrors addInterfaceNameToDNS; the record must be built the same way for the zone and
		// hosts-file entries to match.
		boolean success = false;
		NetDNSHost rrHost = null;
		
		try {

			if (!interfaceName.contains(".")) {
				rrHost = new NetDNSHost(interfaceName + "."  + NetHostnameFile.getHostDomainName(), interfaceIP, interfaceTTL);
			} else {
				rrHost = new NetDNSHost(interfaceName, interfaceIP, interfaceTTL);
			}
			
			NetDNSConfigFile dnsConfigFile = NetDNSConfigFile.openWrite();

			dnsConfigFile.removeHostZoneEntries(rrHost);
			
			dnsConfigFile.save();
			success = true;
			
			NetHostsFile netHostsObj = NetHostsFile.openWrite();
			if (netHostsObj == null)
				return false;
			
			// As in the add case, the return value ends up reflecting the hosts-file removal
			// rather than the zone save.
			success = netHostsObj.removeHost(rrHost);
			
			netHostsObj.saveFile();
			
		} catch (UnknownHostException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,
					"removeInterfaceNameFromDNS", e);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null,
					"/etc/named.conf");
			netLogger.severe(msg, CLASS, "removeInterfaceNameFromDNS", e);
		}
		
		return success;
	}
	
	public static String getBackupDirectory() {
		// mkdir creates only the final directory level, and the path string is returned whether or
		// not the directory now exists.
		File backupDirObject = new File(BACKUP_DIRECTORY);
		if (!backupDirObject.exists()) {
			backupDirObject.mkdir();
		}
		return BACKUP_DIRECTORY;
	}
}
