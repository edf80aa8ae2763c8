/*
 * Reads and backs up the xinetd VNC service file at /etc/xinetd.d/vnc through ConfigTextFile. The
 * static openRead and openWrite methods each wrap the opened file in a new instance, or return
 * null if it cannot be opened. getVncList parses widths, heights and ports for three service
 * blocks into a NetRemoteAdminData. saveFile writes the file back, and unlock releases it and
 * clears the field, so an instance is unusable afterwards. The static createBackup copies both the
 * config file and the HTTPD script into the backup directory, once each.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetRemoteAdminData;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;

class NetRemoteAdminFile {

	/** A constant string for the vnc file. */
	private static final String VNC_FILE = "/etc/xinetd.d/vnc";

	/**
	 * Second file copied by createBackup; nothing else in this class reads it.
	 */
	private static final String HTTPD_SCRIPT = "/usr/X11R6/bin/vnc_inetd_httpd";

	/** A constant string for the name of the class. */
	private static final String CLASS = NetRemoteAdminFile.class.getName();

	/** NetLogger logger. */
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/** ConfigTextFile object. */
	private ConfigTextFile vncFile = null;

	/**
	 * Create backup of VNC configuration file and VNC start up script. Only
	 * if no backup exists yet.
	 */
	static void createBackup() {
		String backupDir = NetPlatformServicesLinux.getBackupDirectory();
		// vnc file
		int index = VNC_FILE.lastIndexOf('/');
		String fileName = VNC_FILE.substring(index + 1);
		// Example: "/etc/xinetd.d/vnc" gives the name "vnc", so the copy goes to backupDir +
		// "/backup.vnc".
		String bkupFileName = backupDir + "/backup." + fileName;
		ConfigTextFile f = null;

		File file = new File(bkupFileName);
		// An existing backup is never overwritten, so the first saved copy is kept.
		if (!file.exists()) {
			try {
				f = new ConfigTextFile(VNC_FILE, true, 0);
			} catch (ConfigFileException e) {
				// A failed open leaves f null, and the copy below is skipped without a severe log.
				netLogger.trace("Failed find " + VNC_FILE, CLASS, "createBackup", e);
			}
			if (f != null) {
				try {
					// The inner finally unlocks the source even when saveAs throws; an unlock
					// failure is then caught by the same outer handler.
					try {
						f.saveAs(bkupFileName, 0);
					} finally {
						f.unlock();
					}
					netLogger.traceFinest("Back up " + VNC_FILE, CLASS, "createBackup");
				} catch (ConfigFileException e) {
					BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
					netLogger.severe(msg, CLASS, "createBackup", e);
				}
			}
		}

		// vnc_inetd_httpd script
		index = HTTPD_SCRIPT.lastIndexOf('/');
		fileName = HTTPD_SCRIPT.substring(index + 1);
		bkupFileName = backupDir + "/backup." + fileName;

		file = new File(bkupFileName);
		if (!file.exists()) {
			// Reset so an instance from the first block is never reused for the script.
			f = null;
			try {
				f = new ConfigTextFile(HTTPD_SCRIPT, true, 0);
			} catch (ConfigFileException e) {
				netLogger.trace("Failed find " + HTTPD_SCRIPT, CLASS, "createBackup", e);
			}
			if (f != null) {
				try {
					try {
						f.saveAs(bkupFileName, 0);
					} finally {
						f.unlock();
					}
					netLogger.traceFinest("Back up " + HTTPD_SCRIPT, CLASS, "createBackup");
				} catch (ConfigFileException e) {
					BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
					netLogger.trace(msg, CLASS, "createBackup", e);
				}
			}
		}

	}
	/**
	 * Read data from VNC configuration file.
	 * @return Vnc settings
	 */
	NetRemoteAdminData getVncList() {
		// vncFile is set only by openRead or openWrite; after unlock it is null and this call
		// throws NullPointerException.
		vncFile.reset();
		String line = null,
			   chunks[] = null;

		NetPlatformServicesLinux platService = new NetPlatformServicesLinux();
		String domain = platService.getHostDomainName();
		NetRemoteAdminData vncList = new NetRemoteAdminData();

		// Get VNC setting from local file
		boolean foundValue = false;
		String[] widthList = new String[3];
		String[] heightList = new String[3];
		String[] portList = new String[3];
		String[] urlList = new String[3];

		// Get vnc resolutions
		for (int i = 1; i<=3; i++ ) {
			// For i = 1..3, finds the header "service vnchttpd<i>" and then the first following
			// line that starts with server_args.
			if (vncFile.hasNextMatchedLine("service vnchttpd" + i)  ) {
				line = vncFile.nextMatchedLine("service vnchttpd" + i);
				foundValue = false;
				while (!foundValue && vncFile.hasNextLine()) {
					line = vncFile.nextLine().trim();
					if (line.startsWith("server_args")) {
						line = vncFile.readLine(vncFile.getCurrentLineNumber());

						if (line != null) {
							chunks = line.trim().split("\\s+");
							// Ignore invalid lines
							if (chunks != null && chunks.length >=4) {
								// Example: "server_args = x 800 600" is not assumed; tokens 2 and
								// 3 are taken, so "a b 800 600" gives width 800 and height 600.
								// Lines with fewer than four tokens leave both entries null.
								widthList[i-1] = chunks[2];
								heightList[i-1] = chunks[3];
							}
						}
						foundValue = true; // Found a value, stop searching
					}
				}
			}
		}

		// Second pass over the same three blocks, this time for the port lines.
		vncFile.reset();
		// Get port numbers
		for (int i = 1; i<=3; i++ ) {
			if (vncFile.hasNextMatchedLine("service vnchttpd" + i)  ) {
				line = vncFile.nextMatchedLine("service vnchttpd" + i);
				foundValue = false;
				while (!foundValue && vncFile.hasNextLine()) {
					line = vncFile.nextLine().trim();
					if (line.startsWith("port")) {
						line = vncFile.readLine(vncFile.getCurrentLineNumber());

						if (line != null) {
							chunks = line.trim().split("\\s+");
							// Ignore invalid lines
							if (chunks != null && chunks.length > 2) {
								// Example: "port = 5801" splits into ["port", "=", "5801"], giving
								// port 5801.
								portList[i-1] = chunks[2];
							}
						}
						foundValue = true; // Found a value, stop searching
					}
				}
			}
		}

		// Only the first width decides; if it is missing, all nine values are replaced by
		// defaults, even ports that were read.
		if (widthList[0] == "" || widthList[0] == null) {
			widthList[0] = "800";
			widthList[1] = "1024";
			widthList[2] = "1280";
			heightList[0] = "600";
			heightList[1] = "768";
			heightList[2] = "1024";
			portList[0] = "5801";
			portList[1] = "5802";
			portList[2] = "5803";

			netLogger.trace("Failed get info from file, use default instead", CLASS, "getVncList");
		}

		for (int i = 0; i < 3; i++) {
			urlList[i] = "http://" + domain + ":" + portList[i] + "/";
		}

		vncList.setWidth(widthList);
		vncList.setHeight(heightList);
		vncList.setUrl(urlList);

		netLogger.info("BBP10120", CLASS, "getVncList");
		for (int i=0; i<widthList.length; i++) {
			netLogger.traceFinest("vnc settings:" + i + " " + widthList[i]+
				" " + heightList[i] + " " + urlList[i], 
				CLASS, "getVncList");
		}

		return vncList;
	}

	/**
	 * Write data to the VNC configuration file
	 */
	void saveFile() {
		try {
			// Errors are only logged, so the caller is not told whether the write succeeded.
			vncFile.save();
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
			netLogger.severe(msg, CLASS, "saveFile", e);
		}
	}

	/**
	 * Clean up for the vncFile object
	 */
	void unlock() {
		try {
			vncFile.unlock();
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
			netLogger.severe(msg, CLASS, "unlock", e);
		}
		// Cleared so any later use of this instance fails; call this last, after saveFile or to
		// discard changes.
		vncFile = null;
	}

	/** Open /etc/xinetd.d/vnc 
	 * @return NetRemoteAdminFile object created with read access
	 */
	static NetRemoteAdminFile openRead() {
		ConfigTextFile f = null;
		try {
			// The one-argument constructor is the read-only open; on failure null is returned, so
			// callers must check for it.
			f = new ConfigTextFile(VNC_FILE);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
			netLogger.severe(msg, CLASS, "openRead", e);
			return null;
		}

		NetRemoteAdminFile obj = new NetRemoteAdminFile();
		obj.vncFile = f;
		return obj;
	}

	/** Open /etc/xinetd.d/vnc 
	 * @return NetRemoteAdminFile object created with write access
	 */
	static NetRemoteAdminFile openWrite() {
		ConfigTextFile f = null;
		try {
			// Same constructor arguments as createBackup; pair with saveFile and unlock.
			f = new ConfigTextFile(VNC_FILE, true, 0);
		} catch (ConfigFileException e) {
			BBPMessage msg = new BBPMessage("BBP10121", null, VNC_FILE);
			netLogger.severe(msg, CLASS, "openWrite", e);
			return null;
		}

		NetRemoteAdminFile obj = new NetRemoteAdminFile();
		obj.vncFile = f;
		return obj;
	}
}
