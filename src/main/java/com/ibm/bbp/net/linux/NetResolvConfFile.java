package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Object to represent the Linux resolver file (/etc/resolv.conf).
 */
class NetResolvConfFile {

	/** The full path name of the resolver file (/etc/resolv.conf). */
	private static final String RESOLV_CONF = "/etc/resolv.conf";

	/** A constant string for the name of the class. */
	private static final String CLASS = NetResolvConfFile.class.getName();

	/** NetLogger logger. */
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/** The resolver file. */
	private ConfigTextFile resolvConf = null;

	/** 
	 * createBackup method.
	 * This is called to make a backup of the current resolver file
	 * only if a backup file does not already exist.
	 */
	void createBackup() {
		// Needs a handle from openRead or openWrite. The backup goes to backupDir +
		// "/backup.resolv.conf" and is never overwritten.
		String backupDir = NetPlatformServicesLinux.getBackupDirectory();
		int index = RESOLV_CONF.lastIndexOf('/');
		String fileName = RESOLV_CONF.substring(index + 1);
		String bkupFileName = backupDir + "/backup." + fileName;

		File file = new File(bkupFileName);
		if (file.exists()) {
			return;
		}

		try {
			resolvConf.saveAs(bkupFileName, 0);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "createBackup", e);
		}
	}

	/**
	 * getDnsListIpAddr method.
	 * This should be called to get a reference to the list of nameservers.
	 * 
	 * @return the parsed list of InetAddress's, or null if no nameserver
	 *         entries.
	 */
	InetAddress[] getDnsListIpAddr() {
		InetAddress result[] = null;

		String ipDnsList = getDnsListIpString();

		if (ipDnsList == null) {
			return null;
		}

		// Splits the string built by getDnsListIpString, so the comma is the only separator.
		String[] ipDnsListArray = ipDnsList.split(",");

		result = new InetAddress[ipDnsListArray.length];
		// One entry that cannot be resolved discards the whole list and returns null.
		try {
			for (int i=0; i < ipDnsListArray.length; i++) {
				result[i] = InetAddress.getByName(ipDnsListArray[i]);
			}
		} catch (UnknownHostException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "getDnsListIpAddr", e);
			return null;
		}

		return result;

	}

	/**
	 * getDnsListIpString method.
	 * This should be called to get the comma separated list of network servers.
	 * 
	 * @return the parsed list, or null if no nameserver entries.
	 */
	String getDnsListIpString() {
		String result = "";         // list of nameserver IP addresses
		String token[];         // tokens of the nameserver line from the file
	
		// keep searching until there are no more "nameserver" lines to process.
	    resolvConf.reset();
		while (resolvConf.hasNextMatchedLine("nameserver")) {
			// find the next "nameserver" line; it gets IP address off resulting line
			token = resolvConf.nextMatchedLine("nameserver").trim().split("\\s+");
			if (token.length < 2) {
				continue;
			}
			// subsequent entries just get appended
			if (result.length() > 0 ) {
				result = result + ",";
			}
			result = result + token[1];
		}
	
		// An empty list becomes null, so callers need only one check.
		if (result.length() > 0) {
			return result;
		}
	
		return null;
	}

	/**
	 * getDomainSearchList method.
	 * This should be called to get the full search list string for /etc/resolv.conf.
	 * It should be returned exactly as it appears on the search line, except for the
	 * leading "search " characters.
	 * 
	 * @return the full list, or null if no search list.
	 */
	String getDomainSearchList() {
		// only the first search line will ever be used
	    resolvConf.reset();
		// Only the first line containing "search" is used.
		if (!resolvConf.hasNextMatchedLine("search")) {
			// no search line!
			return null;
		}
	
		// "search a.com b.com" yields "a.com b.com". A line with no blank has indexOf -1, so the
		// whole line is returned.
		String temp = resolvConf.nextMatchedLine("search");
		if (temp == null) {
			return null;
		}
		// strip off everything up to and including the first blank
		return temp.substring(temp.indexOf(" ")+1);
	}

	/**
	 * saveFile method.
	 * This should be called to save the resolver file with changes.
	 */
	void saveFile() {
		try {
			resolvConf.save();
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "saveFile", e);
		}
	}

	/**
	 * setDnsListIpString method.
	 * This should be called to set the list of name servers to a new value.
	 * First all the nameserver lines are either changed or deleted from the file.
	 * Then if there are any left, they are inserted after the current line,
	 * or appended to the end of the file if that is not possible.
	 * 
	 * @param dnsList Nameservers, separated by commas or blanks.
	 */
	void setDnsListIpString(String dnsList) {

		 // New list of nameservers each as separate tokens
		String token[];

		resolvConf.reset();

		// A null or empty list removes every nameserver line and writes none.
		if (dnsList == null || dnsList.length()==0) {
			// no entries, remove all the nameserver lines
			while (resolvConf.hasNextMatchedLine("nameserver")) {
				resolvConf.nextMatchedLine("nameserver");
				resolvConf.deleteCurrentLine();
			}
			return;
		}

		// assume nameservers are separated by blanks; will only be used
		// if dnsList does not contain a comma
		token = dnsList.split("\\s+");

		// A separator at index 0 is not counted. With both commas and blanks, blanks after a comma
		// are dropped: "a, b,c" gives ["a","b","c"]. A list without commas splits on blanks, so
		// "a b" gives ["a","b"].
		if (dnsList.indexOf(",") > 0 && dnsList.indexOf(" ") > 0) {
			// a combination of both commas and blanks: split on comma plus blanks
			token = dnsList.split(",\\s*");
		} else if (dnsList.indexOf(",") > 0) {
			token = dnsList.split(",");
		}

		// index for the number of tokens (name servers) processed
		int serverCount=0;

		while (resolvConf.hasNextMatchedLine("nameserver")) {
			// replace or remove existing lines
			resolvConf.nextMatchedLine("nameserver");
			// Existing lines are reused in order and any surplus is deleted. With three existing
			// lines and two new servers, two are replaced and the third is deleted.
			if (serverCount < token.length) {
				// just replace the name server entry with next one in list
				resolvConf.replaceCurrentLine("nameserver " + token[serverCount++]);
			} else {
				// existing nameserver line with no entry in token list.
				// delete the line from the file.
				resolvConf.deleteCurrentLine();
			}
		}

		// serverCount is zero here if no nameserver lines existed.
		if (serverCount == 0 && resolvConf.hasNextLine())
			resolvConf.nextLine();

		// Any remaining entries are inserted after the current line.
		while (serverCount < token.length) {
			try {
				// Remaining servers go after the current line. If there is no valid current line,
				// the IllegalStateException falls back to appending at the end of the file.
				resolvConf.insertAfterCurrentLine("nameserver " + token[serverCount]);
			} catch (IllegalStateException e) {
				resolvConf.addLineAtEnd("nameserver " + token[serverCount]);
			}
			// serverCount advances on both paths, so each remaining entry is written once, in list
			// order.
			serverCount++;			// process next entry in token list if there is one
		}

	}

	/**
	 * setDomainSearchList method.
	 * This is called to set the domain search list in the resolver file.
	 * This REPLACES the entire search list with the value provided.
	 * 
	 * @param domainList search list
	 */
	void setDomainSearchList(String domainList) {
		// rewind the file; if there are multiple search lines
		// only the first one is replaced.

		String searchLine = "search " + domainList;
		resolvConf.reset();
		// The match text has a trailing blank, unlike getDomainSearchList. Only the first match is
		// replaced.
		if (resolvConf.hasNextMatchedLine("search ")) {
			resolvConf.nextMatchedLine("search ");
			resolvConf.replaceCurrentLine(searchLine);
		} else {
			// cannot find an existing search line, add one at end of file
			resolvConf.addLineAtEnd(searchLine);
		}
	}

	/**
	 * initialize method.
	 * This should be invoked to delete all existing entries in the resolver file.
	 */
	void initialize() {
		// Deletes every line, comments included. The file stays empty only in memory until
		// saveFile.
		resolvConf.reset();
		while (resolvConf.hasNextLine()) {
			resolvConf.nextLine();
			resolvConf.deleteCurrentLine();
		}
		netLogger.trace("Resolver file initialized", CLASS, "initialize");
	}

	/**
	 * unlock method.
	 * This is used to close the file without saving any changes
	 * and release the lock on the file.
	 */
	void unlock() {
		try {
			resolvConf.unlock();
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "unlock", e);
		}
		// Cleared after release, so later calls on this object throw NullPointerException.
		resolvConf = null;
	}

	/**
	 * Open /etc/resolv.conf with read access only.
	 * 
	 * @return new NetResolvConfFile object.
	 */
	static NetResolvConfFile openRead() {

		ConfigTextFile f = null;
		try {
			// Returns null when the file cannot be opened.
			f = new ConfigTextFile(RESOLV_CONF);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "openRead", e);
			return null;
		}

		NetResolvConfFile obj = new NetResolvConfFile();
		obj.resolvConf = f;
		return obj;
	}

	/**
	 * Open /etc/resolv.conf with write access.
	 * 
	 * @return new NetResolvConfFile object.
	 */
	static NetResolvConfFile openWrite() {

		ConfigTextFile f = null;
		try {
			f = new ConfigTextFile(RESOLV_CONF, true, 0);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, RESOLV_CONF);
			netLogger.severe(msg, CLASS, "openWrite", e);
			return null;
		}

		NetResolvConfFile obj = new NetResolvConfFile();
		obj.resolvConf = f;
		return obj;
	}
}
