/*
 * Configures the Linux time service by editing /etc/ntp.conf and /etc/sysconfig/clock,
 * hard-linking zone data onto /etc/localtime, and running shell commands to stop, start, restart
 * and query ntp. Static fields carry state between calls and instances: the chosen time zone,
 * whether this machine acts as its own time server or needs a DHCP entry, and the zone ids the JVM
 * does not know. configNTP runs the full setup in a fixed order: pick servers from DHCP leases,
 * delete the old ntp.conf, write the clock file, append the ntp.conf lines, link the zone, sync
 * the time and start ntp. The process* overrides handle later single changes and queries, and
 * processGetTimezone only remaps unknown ids after processGetAllTimezone has filled that list.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetNtpData;
import com.ibm.bbp.net.server.NetNTP;
import com.ibm.bbp.nextsteps.common.LinkUtils;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Configures the ntp service through its configuration files: /etc/ntp.conf, /etc/sysconfig/ntp,
 * /etc/sysconfig/clock and /etc/localtime.
 */
public class NetNTPConfigFile extends NetNTP {

	/**
	 * Passed as the source class name in every log call below.
	 */
	private static final String CLASS = NetNTPConfigFile.class.getName();

	private static final String NTP_CONFIG_FILE = "/etc/ntp.conf";

	private static final String NTP_SYSCONFIG_FILE = "/etc/sysconfig/ntp";

	private static final String NTP_TIMEZONE_PROPERTY = "TIMEZONE";

	private static final String NTP_DTIMEZONE_PROPERTY = "DEFAULT_TIMEZONE";

	private static final String NTP_HWCLOCK_PROPERTY = "HWCLOCK";

	private static final String NTP_LOCALTIME = "/etc/localtime";

	private static final String NTP_SYSCONFIG_CLOCK = "/etc/sysconfig/clock";

	private static final String NTP_DRIFT_FILE = "/var/lib/ntp/drift/ntp.drift";

	private static final String NTP_LOG_FILE = "/var/log/ntp";

	/**
	 * Handle on /etc/ntp.conf, set by openRead or openWrite and replaced by getNtpServer; unlock
	 * sets it to null, so addNtpConfig and direct configFile use must come before unlock.
	 */
	ConfigTextFile configFile = null;

	/**
	 * Shared by all instances. addTimeZone sets it, or clears it to null for a rejected id, and
	 * processUpdateTimezone sets it; deployTimeZone and reload both return false while it is null.
	 */
	private static String timezone = null;

	/**
	 * configNTP sets this to true when DHCP supplies no server list, and nothing in this class
	 * sets it back to false, so it stays true for later calls too.
	 */
	private static boolean ntpserver = false;

	/**
	 * Set to true when no DHCP lease is found for the private interface; together with ntpserver
	 * it makes addNtpConfig register this machine as the time server in the DHCP configuration.
	 */
	private static boolean dhcpserver = false;

	/**
	 * zone.tab ids that TimeZone.getAvailableIDs does not contain. processGetAllTimezone appends
	 * to it on every call, so repeated calls store repeats; processGetTimezone reads it to remap
	 * ids.
	 */
	private static ArrayList<String> unmatchingid = new ArrayList<String>();

	NetNtpData.Status status = NetNtpData.Status.UNKNOWN;

	/**
	 * Returns null after logging if ntp.conf cannot be opened, so every caller must check for null
	 * before using the instance.
	 */
	static NetNTPConfigFile openRead() {
		ConfigTextFile configFile = null;
		// Try to open the config file
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		try {
			configFile = new ConfigTextFile(NTP_CONFIG_FILE);
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "openRead", e);
			return null;
		}

		NetNTPConfigFile ntpc = new NetNTPConfigFile();
		ntpc.configFile = configFile;
		return ntpc;
	}

	/**
	 * Same as openRead but uses the (true, 0) constructor form that the other writing paths also
	 * use; the handle is released through unlock.
	 */
	static NetNTPConfigFile openWrite() {
		ConfigTextFile configFile = null;
		// Try to open the config file
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		try {
			configFile = new ConfigTextFile(NTP_CONFIG_FILE, true, 0);
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "openWrite", e);
			return null;
		}

		NetNTPConfigFile ntpc = new NetNTPConfigFile();
		ntpc.configFile = configFile;
		return ntpc;
	}

	/**
	 * create a backup if it doesn't exists for restore. If one exists, leave it alone.
	 * 
	 * /etc/ntp.conf --- /etc/sysconfig/ntp --- /etc/localtime -- /etc/sysconfig/clock ---
	 **/
	static void createBackup() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		String backups = NetPlatformServicesLinux.getBackupDirectory();

		// Backs up each of the four files independently, so a failure on one only logs and moves
		// on to the next.
		for (String originalFileToBackup : new String[] { NTP_CONFIG_FILE, NTP_SYSCONFIG_FILE,
				NTP_LOCALTIME, NTP_SYSCONFIG_CLOCK }) {
			// The backup name is the last path segment with a "backup." prefix, e.g.
			// /etc/sysconfig/clock gives backups + "/backup.clock", and /etc/ntp.conf and
			// /etc/sysconfig/ntp give backup.ntp.conf and backup.ntp, so the names do not collide.
			String backupFileName = originalFileToBackup.substring(originalFileToBackup.lastIndexOf('/') + 1);
			// An existing backup is never overwritten, so the first saved copy is kept across
			// repeated runs.
			if (new File(backups + "/" + "backup." + backupFileName).exists()) {
				continue;
			}
			ConfigTextFile originalBaseFile;
			try {
				originalBaseFile = new ConfigTextFile(originalFileToBackup, true, 0);
			} catch (ConfigFileException e) {
				log.severe("BBP10500", CLASS, "createBackup", e);
				continue;
			}
			try {
				originalBaseFile.saveAs(backups + "/" + "backup." + backupFileName, 0);
			} catch (ConfigFileException e) {
				log.severe("BBP10500", CLASS, "createBackup", e);
			}
			// Runs even when saveAs failed, so the handle opened above is always released.
			try {
				originalBaseFile.unlock();
			} catch (ConfigFileException e) {
				log.severe("BBP10500", CLASS, "createBackup", e);
			}
		}
	}

	/**
	 * Checks the time zone against the JVM's known ids and writes it to /etc/sysconfig/clock.
	 */
	boolean addTimeZone(String timeZone) throws ConfigFileException {
		boolean returnCode = true;
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		// TimeZone.getTimeZone falls back to "GMT" for ids it does not know, so comparing the
		// returned id case-insensitively rejects unknown names: "Mars/Base" yields "GMT" and is
		// refused, while "europe/berlin" yields "Europe/Berlin" and is accepted.
		String installedTimeZone = TimeZone.getTimeZone(timeZone).getID();

		if (timeZone.compareToIgnoreCase(installedTimeZone) != 0) {
			log.severe("BBP10501", CLASS, "addTimeZone");
			// Clearing the shared zone makes the later deployTimeZone and reload calls return
			// false.
			timezone = null;
			return false;
		}

		timezone = timeZone;

		if (timezone != null) {
			ConfigPropertiesFile sysconfig = null;
			try {
				sysconfig = new ConfigPropertiesFile(NTP_SYSCONFIG_CLOCK, true, 0);
			} catch (ConfigFileException e) {
				log.severe("BBP10500", CLASS, "addTimeZone", e);
				return false;
			}

			// Each key is changed in place if present or appended otherwise, with the value
			// wrapped in double quotes, e.g. TIMEZONE="Europe/Berlin"; HWCLOCK is always set to
			// "-u" so the hardware clock is read as UTC.
			String zoneline = sysconfig.get(NTP_TIMEZONE_PROPERTY);

			try {
				if (zoneline != null) {
					sysconfig.set(NTP_TIMEZONE_PROPERTY, "\"" + timeZone + "\"");
				} else {
					sysconfig.addAtEnd(NTP_TIMEZONE_PROPERTY, "\"" + timeZone + "\"");
				}
				log.traceFinest("Set TIMEZONE " + timezone + " to" + NTP_SYSCONFIG_CLOCK, CLASS, "addTimeZone");

				zoneline = sysconfig.get(NTP_DTIMEZONE_PROPERTY);
				if (zoneline != null) {
					sysconfig.set(NTP_DTIMEZONE_PROPERTY, "\"" + timeZone + "\"");
				} else {
					sysconfig.addAtEnd(NTP_DTIMEZONE_PROPERTY, "\"" + timeZone + "\"");
				}
				log.traceFinest("Set DEFAULT_TIMEZONE " + timezone + " to" + NTP_SYSCONFIG_CLOCK, CLASS, "addTimeZone");

				zoneline = sysconfig.get(NTP_HWCLOCK_PROPERTY);
				if (zoneline != null) {
					sysconfig.set(NTP_HWCLOCK_PROPERTY, "\"-u\"");
				} else {
					sysconfig.addAtEnd(NTP_HWCLOCK_PROPERTY, "\"-u\"");
				}
				log.traceFinest("Set HWCLOCK to -u to " + NTP_SYSCONFIG_CLOCK, CLASS, "addTimeZone");

				// All three keys are written in a single save; an exception from any set, addAtEnd
				// or save makes the method return false.
				sysconfig.save();
				returnCode = true;
			} catch (Exception e) {
				log.severe("BBP10501", CLASS, "addTimeZone", e);
				returnCode = false;
			}
		}

		return returnCode;
	}

	/**
	 * Update the ntp config /etc/ntp.conf
	 */
	void addNtpConfig() throws ConfigFileException {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		// Lines are appended in this order: external server lines, the local clock fallback with
		// its stratum, then the drift and log file paths. The method adds only to what the handle
		// already holds.
		String[] timeServer = getNtpTimeServer();
		configFile.addLineAtEnd("## Outside source of synchronized time");
		configFile.addLineAtEnd("## Default use random pool server, see http://www.pool.ntp.org for more information.");
		// add the configured time servers
		if (timeServer != null) {
			for (int i = 0; i < timeServer.length; i++) {
				configFile.addLineAtEnd("server" + " " + timeServer[i]);
			}
		}

		configFile.addLineAtEnd("## Undisciplined Local Clock. This is a fake driver intended for backup");
		configFile.addLineAtEnd("## and when no outside source of synchronized time is avaliable.");
		configFile.addLineAtEnd("server 127.127.1.0");
		configFile.addLineAtEnd("fudge 127.127.1.0 stratum 10");
		configFile.addLineAtEnd("driftfile" + " " + NTP_DRIFT_FILE);
		configFile.addLineAtEnd("logfile" + " " + NTP_LOG_FILE);
		log.traceFinest("Updated ntp config " + NTP_CONFIG_FILE, CLASS, "addNtpConfig");
		// The private address is recorded only after the server lines are written, so it never
		// appears as a server line in this machine's own ntp.conf.
		if (ntpserver) {
			NetPlatformServicesLinux pser = new NetPlatformServicesLinux();
			setNtpTimeServer(pser.getPrivateIpAddress().getHostAddress());
			log.trace("Itself is NTP Server ", CLASS, "addNtpConfig");
		}
		configFile.save();
		// add ntp server to dhcp server config file when current machine is ntpserver
		if (ntpserver && dhcpserver) {
			NetDHCPConfigFile dhcpc = NetDHCPConfigFile.openWrite();
			// If the DHCP configuration cannot be opened, the method returns quietly, but ntp.conf
			// has already been saved.
			if (dhcpc == null)
				return;
			dhcpc.addNTPServer(null);
			dhcpc.save();
			log.traceFinest("Add itself to DHCP config file as ntp server ", CLASS, "addNtpConfig");
		}
	}

	@Override
	public String[] getNtpServer() {
		// Opens a fresh read handle and replaces whatever handle this instance held, so call this
		// only when the earlier handle is no longer needed.
		ConfigTextFile configFile = null;
		String line = null;
		String[] serverArray = null;
		// Try to open the config file
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		try {
			configFile = new ConfigTextFile(NTP_CONFIG_FILE);
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "getNtpServer", e);
			return null;
		}

		this.configFile = configFile;

		String servers = null;
		boolean returncode = true;
		int i = -1;
		this.configFile.reset();
		while (returncode) {
			line = null;
			try {
				// The scan ends at the first null or empty result, or at any exception; a bare
				// "server" line with no second field throws on the index and ends the scan with
				// the servers found so far. If none are found the method returns null.
				line = this.configFile.nextMatchedLine("server");
				if (line != null && line.equals("") == false) {
					i++;
					String server = line.split("\\s+")[1].trim();
					if (server.compareToIgnoreCase("127.127.1.0") != 0) {
						if (i == 0) {
							servers = server;
						}
						if (i > 0) {
							servers = servers + "," + server;
						}
					} else {
						i--;
					}
				} else {
					returncode = false;
				}

			} catch (Exception e) {
				returncode = false;
			}
		}
		if (servers != null) {
			serverArray = servers.split(",");
		}
		log.traceFinest("Accquired ntp servers ", CLASS, "getNtpServer");
		return serverArray;
	}

	/**
	 * Releases the ntp.conf handle and drops it, logging a failure; afterwards the instance must
	 * be reopened before it can be used.
	 */
	void unlock() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		try {
			configFile.unlock();
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "unlock", e);
		}
		configFile = null;

	}

	@Override
	public void configNTP() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		NetDhcpClientLogFile pdhcpFile = null;
		NetDhcpClientLogFile idhcpFile = null;
		String ntpList = null;
		Boolean returnCode = true;

		NetPlatformServicesLinux pser = new NetPlatformServicesLinux();

		// The private interface lease is checked first, and the public one is used only when the
		// private one yields no list.
		if (pser != null && pser.isPrivatePluggedIn()) {
			pdhcpFile = NetDhcpClientLogFile.findDhcpServer(pser.getPrivateInterfaceName());
		}

		if (pser != null && pser.isPublicPluggedIn()) {
			idhcpFile = NetDhcpClientLogFile.findDhcpServer(pser.getPublicInterfaceName());
		}

		if (pdhcpFile != null) {
			ntpList = pdhcpFile.getNtpListString();
		}
		else {
			// Also set when the private interface is unplugged, because pdhcpFile then stays null.
			dhcpserver = true;
		}
		
		if (ntpList == null && idhcpFile != null) {
			ntpList = idhcpFile.getNtpListString();
		}

		// With no NTP servers from DHCP, this machine becomes the time server. In either case the
		// old ntp.conf is deleted so that the lines addNtpConfig appends do not follow an earlier
		// file's server lines.
		// Make sure there is no old ntp.conf there
		File fileEntry = new File("/etc/ntp.conf");
		if (fileEntry.exists()) {
			fileEntry.delete();
		}
		if (ntpList == null) {
			// Set itself to NTP Server
			ntpserver = true;
		} else {
			setNtpTimeServer(ntpList);
		}

		// Opened only after the old file is deleted; if this fails the method returns, but the
		// static flags set above have already changed.
		NetNTPConfigFile ntpc = NetNTPConfigFile.openWrite();
		if (ntpc == null) {
			return;
		}

		try {
			// When no zone is supplied the method logs and carries on, and the static zone keeps
			// whatever an earlier call left in it.
			if (getTimeZone() != null) {
				returnCode = ntpc.addTimeZone(getTimeZone());
				if (returnCode == false) {
					log.trace("Failed adding timezone:" + getTimeZone(), CLASS, "configNTP");
				}
			} else {
				log.severe("BBP10501", CLASS, "configNTP");
			}

			// ntp.conf has to be saved before deployTimeZone, because deployTimeZone reads the
			// server list back from the file.
			ntpc.addNtpConfig();
			returnCode = deployTimeZone();
			if (returnCode == false) {
				log.trace("Failed deploy time zone settings", CLASS, "configNTP");
			}
			
			// Sync the hardware clock and start ntp
			returnCode = reload();
			if (returnCode) {
				log.trace("BBP10504", CLASS, "configNTP");

				// post next step after the ntp and time zone restart
				NetPlatformServicesLinux pa = new NetPlatformServicesLinux();
				// The parameters are the zone, the servers joined with "; " (for example "a; b;
				// "), and a dashboard link titled host.domain.
				String title = NetExternals.getHostname() + "." + NetExternals.getDomainName();
				String[] paras = new String[3];
				paras[0] = timezone;
				paras[1] = "";
				// Re-reads ntp.conf on this instance and replaces its handle; the file written by
				// ntpc holds the servers shown here.
				String[] ntps = getNtpServer();
				if (ntps != null) {
					for (int i = 0; i < ntps.length; i++) {
						paras[1] += ntps[i] + "; ";
					}
				}
				paras[2] = LinkUtils.generateDashboardTaskURI(title, null, "com.ibm.bbp.gui.net.5d0fc9d812");
				Boolean posted = false;
				// The next step is posted only when both a user id and a password are available;
				// otherwise the method only traces.
				if (getUserid() != null && getPassword() != null) {
					posted = pa.postNextStep("BBP10703", null, "BBP10705", paras, null, null, getUserid(),
							getPassword());

					log.traceFinest("Next step time message posted " + posted, CLASS, "configNTP");

				} else {
					log.trace("Missing userid or password for next step", CLASS, "configNTP");
				}
			} else {
				log.trace("BBP10503", CLASS, "configNTP");
			}

		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "configNTP", e);
		}
	}

	static boolean deployTimeZone() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		// A separate instance is created only to read the saved server list back from ntp.conf.
		NetNTPConfigFile ntpc = new NetNTPConfigFile();
		String[] servers = ntpc.getNtpServer();
		String serverNames = "";
		log.trace("timezone" + timezone, CLASS, "deployTimeZone");

		// Without a zone, nothing runs and the method returns false.
		if (timezone != null) {
			int rc = 0;

			// set up localtime to /usr/share/zoneinfo/<timezone>
			try {
				CommandRunner cmdRunner = new CommandRunner(log);
				// The hard link replaces /etc/localtime because of -f; for "Europe/Berlin" the
				// command is ln -f /usr/share/zoneinfo/Europe/Berlin /etc/localtime.
				rc = cmdRunner.runCommand("ln -f " + "/usr/share/zoneinfo/" + timezone + " " + NTP_LOCALTIME);
				log.trace("ln -f " + "/usr/share/zoneinfo/" + timezone + " " + NTP_LOCALTIME + " rc="
						+ cmdRunner.getReturnCode(), CLASS, "deployTimeZone");
				ArrayList<String> output = cmdRunner.getOutputList();
				for (String logLine : output) {
					log.trace(logLine, CLASS, "deployTimeZone");
				}

				String err = cmdRunner.getError();
				if (rc != 0 && err != "") {
					log.trace("Error running ln -f:" + err, CLASS, "deployTimeZone");
					log.trace(err, CLASS, "deployTimeZone");
					// Only a failure here, or an exception, skips the ntpdate and clock-file steps
					// below.
					returnCode = false;
					log.severe("BBP10502", CLASS, "deployTimeZone");
				}
			} catch (Exception e) {
				log.severe("BBP10502", CLASS, "deployTimeZone", e);
				log.trace("Hard link to timezone data failed", CLASS, "deployTimeZone");
				// messageId is inherited state that callers read to report the failure.
				messageId = "BBP10502";
				returnCode = false;
			}

			if (returnCode) {
				String ibmbcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
				String ibmdcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_SBIN_DIR);
				int order = -1;

				//
				// issue ntpdate server names
				//
				try {
					// Servers are walked from last to first, so ["a","b"] becomes "b a "; names
					// that fail isValidServerName are left out, and with none left ntpdate runs
					// with no server argument.
					int num = (servers == null ? 0 : servers.length);
					for (; num > 0; num--) {
						if (isValidServerName(servers[num - 1])) {
							serverNames += servers[num - 1] + " ";
						}
					}

					// stop ntp service
					CommandRunner cmdRunner = new CommandRunner(log);
					// ntp is stopped before the one-off ntpdate sync and is not started again
					// here; configNTP and processUpdateTimezone call reload next, which starts it.
					rc = cmdRunner.runCommand(ibmbcmd + "/" + "ntp" + " stop");
					log.trace("Run " + ibmbcmd + "/" + "ntp" + " stop rc=" + cmdRunner.getReturnCode(), CLASS, "deployTimeZone");

					// synchronize the system time

					order = -1;

					rc = cmdRunner.runCommand(ibmdcmd + "/" + "ntpdate " + serverNames);
					log.trace("Run " + ibmdcmd + "/" + "ntpdate " + serverNames + " rc=" + cmdRunner.getReturnCode(), CLASS, "deployTimeZone");

					ArrayList<String> output = cmdRunner.getOutputList();
					for (String logLine : output) {
						log.trace(logLine, CLASS, "deployTimeZone");
					}

					String err = cmdRunner.getError();
					// An ntpdate failure is only logged and does not change returnCode, so the
					// clock file is still updated.
					if (rc != 0 && err != "") {
						log.trace("Error running ntpdate:", CLASS, "deployTimeZone");
						log.trace(err, CLASS, "deployTimeZone");
						log.severe("BBP10507", CLASS, "deployTimeZone");
					} else {
						log.info("BBP10505", CLASS, "deployTimeZone");
					}

				} catch (Exception e) {
					log.severe("BBP10507", CLASS, "deployTimeZone", e);
					// An exception in the sync step also leaves returnCode unchanged.
					messageId = "BBP10507";
					log.trace("Failed on initial synchronize the system time", CLASS, "deployTimeZone");
				}

			}

			// Update the /etc/sysconfig/clock
			if (returnCode) {
				ConfigPropertiesFile sysconfig = null;
				try {
					// Same key updates as addTimeZone, using the shared zone; if the file cannot
					// be opened the method returns false before updating the JVM default.
					sysconfig = new ConfigPropertiesFile(NTP_SYSCONFIG_CLOCK, true, 0);
				} catch (ConfigFileException e) {
					log.severe("BBP10500", CLASS, "deployTimeZone", e);
					return false;
				}

				String zoneline = sysconfig.get(NTP_TIMEZONE_PROPERTY);

				try {
					if (zoneline != null) {
						sysconfig.set(NTP_TIMEZONE_PROPERTY, "\"" + timezone + "\"");
					} else {
						sysconfig.addAtEnd(NTP_TIMEZONE_PROPERTY, "\"" + timezone + "\"");
					}
					log.traceFinest("Set TIMEZONE " + timezone + " to" + NTP_SYSCONFIG_CLOCK, CLASS, "deployTimeZone");

					zoneline = sysconfig.get(NTP_DTIMEZONE_PROPERTY);
					if (zoneline != null) {
						sysconfig.set(NTP_DTIMEZONE_PROPERTY, "\"" + timezone + "\"");
					} else {
						sysconfig.addAtEnd(NTP_DTIMEZONE_PROPERTY, "\"" + timezone + "\"");
					}
					log.traceFinest("Set DEFAULT_TIMEZONE " + timezone + " to" + NTP_SYSCONFIG_CLOCK, CLASS, "deployTimeZone");

					zoneline = sysconfig.get(NTP_HWCLOCK_PROPERTY);
					if (zoneline != null) {
						sysconfig.set(NTP_HWCLOCK_PROPERTY, "\"-u\"");
					} else {
						sysconfig.addAtEnd(NTP_HWCLOCK_PROPERTY, "\"-u\"");
					}
					log.traceFinest("Set HWCLOCK to -u to " + NTP_SYSCONFIG_CLOCK, CLASS, "deployTimeZone");

					sysconfig.save();
					returnCode = true;
				} catch (Exception e) {
					log.severe("BBP10501", CLASS, "deployTimeZone", e);
					returnCode = false;
				}

				// Keep the JVM default time zone in step with the system setting
				TimeZone.setDefault(TimeZone.getTimeZone(timezone));
				log.traceFiner("Set JVM time zone to " + timezone, CLASS, "deployTimeZone");
			}
		}
		else {
			// Error
			returnCode = false;
		}
		return returnCode;
	}

	private static boolean isValidServerName(String server) {
		// The trimmed name must start with a letter, digit, '.', ':' or '_' and may continue with
		// those characters plus '-'. "ntp1.local" passes, while "-x" and "a b" fail, which keeps
		// other characters out of the ntpdate command line built from these names.
		return server != null && server.trim().matches("[A-Za-z0-9.:_][A-Za-z0-9.:_-]*");
	}

	static boolean reload() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int i = -1;

		// Requires the shared zone and returns false without running anything when it is null.
		if (timezone != null) {
			int rc = 0;
			// sync hardware clock, enable autostart and start ntp service
			try {
				CommandRunner cmdRunner = new CommandRunner(log);

				// The hardware clock is set from system time in UTC; a failure here is only
				// logged.
				rc = cmdRunner.runCommand("/sbin/hwclock --systohc --utc");
				log.trace("Run /sbin/hwclock --systohc --utc rc=" + cmdRunner.getReturnCode(), CLASS, "reload");
				ArrayList<String> output = cmdRunner.getOutputList();
				for (String logLine : output) {
					log.trace(logLine, CLASS, "reload");
				}

				String err = cmdRunner.getError();
				if (rc != 0 && err != "") {
					log.trace("Error on /sbin/hwclock --systohc --utc:", CLASS, "reload");
					log.trace(err, CLASS, "reload");
					log.severe("BBP10506", CLASS, "reload");
				} else {
					log.traceFinest("The system hardware clock is synchronized.", CLASS, "reload");
				}

				// The autostart result is logged but not checked.
				rc = cmdRunner.runCommand("chkconfig -a ntp");
				log.trace("Run chkconfig -a ntp rc=" + cmdRunner.getReturnCode(), CLASS, "reload");
				output = cmdRunner.getOutputList();
				for (String logLine : output) {
					log.trace(logLine, CLASS, "reload");
				}

				i = -1;
				String ibmbcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
				// Only a failed ntp start, or an exception, makes reload return false.
				rc = cmdRunner.runCommand(ibmbcmd + "/" + "ntp" + " start");
				output = cmdRunner.getOutputList();
				for (String logLine : output) {
					log.trace(logLine, CLASS, "reload");
				}

				err = cmdRunner.getError();
				if (rc != 0 && err != "") {
					log.trace("Error on " + ibmbcmd + "/" + "ntp" + " start:", CLASS, "reload");
					log.trace(err, CLASS, "reload");
					returnCode = false;
					log.severe("BBP10503", CLASS, "reload");
				} else {
					log.info("BBP10504", CLASS, "reload");
				}

			} catch (Exception e) {
				log.severe("BBP10503", CLASS, "reload", e);
				returnCode = false;
				log.trace("NTP service was not start correctly", CLASS, "reload");
			}
		}
		else {
			// Error
			returnCode = false;
		}
		return returnCode;
	}

	/**
	 * A non-zero exit from hwclock is only logged; the method returns false only when an exception
	 * is thrown.
	 */
	static boolean syncHardwareClock() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int i = -1;

		int rc = 0;
		// copy the system time to the hardware clock
		try {
			CommandRunner cmdRunner = new CommandRunner(log);

			rc = cmdRunner.runCommand("/sbin/hwclock --systohc --utc");
			log.trace("Run /sbin/hwclock --systohc --utc rc=" + cmdRunner.getReturnCode(), CLASS, "syncHardwareClock");
			ArrayList<String> output = cmdRunner.getOutputList();
			for (String logLine : output) {
				log.trace(logLine, CLASS, "syncHardwareClock");
			}

			String err = cmdRunner.getError();
			if (rc != 0 && err != "") {
				log.trace("Error on /sbin/hwclock --systohc --utc:", CLASS, "syncHardwareClock");
				log.trace(err, CLASS, "syncHardwareClock");
				log.severe("BBP10506", CLASS, "syncHardwareClock");
			} else {
				log.traceFinest("The system hardware clock is synchronized.", CLASS, "syncHardwareClock");
			}

		} catch (Exception e) {
			log.severe("BBP10503", CLASS, "syncHardwareClock", e);
			returnCode = false;
			log.trace("NTP service was not start correctly", CLASS, "syncHardwareClock");
		}
		return returnCode;
	}

	/**
	 * The chkconfig exit code is not checked, so the method returns false only when an exception
	 * is thrown.
	 */
	static boolean autoStartOn() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int rc = 0;
		// enable ntp autostart
		try {
			CommandRunner cmdRunner = new CommandRunner(log);

			rc = cmdRunner.runCommand("chkconfig -a ntp");
			log.trace("Run chkconfig -a ntp rc=" + cmdRunner.getReturnCode(), CLASS, "autoStartOn");
			ArrayList<String> output = cmdRunner.getOutputList();
			for (String logLine : output) {
				log.trace(logLine, CLASS, "autoStartOn");
			}
		} catch (Exception e) {
			returnCode = false;
			log.trace("NTP autostart was not set correctly", CLASS, "autoStartOn");
		}
		return returnCode;
	}

	@Override
	public String processGetTimezone() {
		// This local variable hides the static zone, so the result comes from the file on disk
		// rather than from memory.
		String timezone = null;
		ConfigPropertiesFile sysconfig = null;
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		// read timezone info from clock /etc/sysconfig/clock.
		// timezone = "US/Central" if TIMEZONE="US/Central"
		try {
			sysconfig = new ConfigPropertiesFile(NTP_SYSCONFIG_CLOCK);
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "processGetTimezone", e);
			messageId = "BBP10500";
			return null;
		}

		timezone = sysconfig.get(NTP_TIMEZONE_PROPERTY);
		log.trace("get current timezone:" + timezone, CLASS, "processGetTimezone");
		// Strips the first and last characters, which are the quotes written by addTimeZone:
		// "\"Europe/Berlin\"" becomes "Europe/Berlin". A value of length one is kept as it is.
		if (timezone != null && timezone.length() >= 2) {
			timezone = timezone.substring(1, timezone.length() - 1);
		}
		// Only ids that processGetAllTimezone recorded as unknown are remapped. A recorded id that
		// is not one of the four listed is returned unchanged, though the conversion is still
		// traced.
		if (unmatchingid != null) {
			for (String id : unmatchingid) {
				if (id.equalsIgnoreCase(timezone)) {
					if (id.equalsIgnoreCase("Asia/Beijing")) {
						timezone = "Asia/Shanghai";
					} else if (id.equalsIgnoreCase("Asia/Kolkata")) {
						timezone = "Asia/Calcutta";
					} else if (id.equalsIgnoreCase("Asia/Ho_Chi_Minh")) {
						timezone = "Etc/GMT-7";
					} else if (id.equalsIgnoreCase("America/Argentina/San_Luis")) {
						timezone = "Etc/GMT+4";
					}
					log.trace("Convert to timezone:" + timezone, CLASS, "processGetTimezone");
					break;
				}
			}
		}
		return timezone;
	}

	@Override
	public String processUpdateNtp(String[] servers) {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		// A null list returns null and changes nothing.
		if (servers == null)
			return null;

		// Check for incorrect network addresses.
		for (String server : servers) {
			// Reassigning the loop variable does not change the array, so the untrimmed names are
			// written to the file later.
			server = server.trim();
			String[] tokens = server.split("\\.");
			if ((!server.equals("") && !isValidServerName(server))
					|| (tokens != null && tokens.length == 4 && tokens[tokens.length - 1].equals("255"))) {
				messageId = "BBP10007";
				messageArgs = new Object[] { server };
				log.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "processUpdateNtp");
				return NetNtpData.Status.ERROR.toString();
			}
		}

		NetNTPConfigFile configFile = NetNTPConfigFile.openWrite();
		if (configFile == null)
			return null;

		log.trace("processUpdateNtp", CLASS, "processUpdateNtp");
		// Clean up the original ntp servers and rewrite all
		if (servers != null) {
			String line = null;
			configFile.configFile.reset();
			// Deletes every server line except the local clock line; lines with only one field are
			// kept. The loop checks again before each line and ends when no further match exists.
			boolean returncode = configFile.configFile.hasNextMatchedLine("server");
			while (returncode) {
				line = null;
				if (configFile.configFile.hasNextMatchedLine("server")) {
					line = configFile.configFile.nextMatchedLine("server");
					log.trace("serverline" + line, CLASS, "processUpdateNtp");
					if (line != null && line.equals("") == false) {
						String[] temp = line.split("\\s+");
						if (temp != null && temp.length > 1) {
							String server = line.split("\\s+")[1].trim();
							log.trace("aserver" + server, CLASS, "processUpdateNtp");
							if (server.compareToIgnoreCase("127.127.1.0") != 0) {
								configFile.configFile.deleteCurrentLine();
							}
						}
					}
				} else {
					returncode = false;
				}
			}
		}

		// New server lines are appended at the end of the file, after the local clock line that
		// was kept.
		for (String server : servers) {
			if (!server.equals("")) {
				configFile.configFile.addLineAtEnd("server" + " " + server);
			}
		}

		try {
			configFile.configFile.save();
			// The restart result is ignored; the returned value is the process status, and the
			// same status is returned when the save fails.
			processRestart();
			return processGetStatus();
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "processUpdateNtp", e);
			messageId = "BBP10500";
			return processGetStatus();
		}
	}

	@Override
	public boolean processUpdateTimezone(String timeZone) {
		boolean returnCode = true;
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		log.trace("processUpdateTimezone", CLASS, "processUpdateTimezone");
		// Applies the same known-id check as addTimeZone and also rejects null; deployTimeZone
		// then writes the clock file itself.
		if (timeZone == null || timeZone.compareToIgnoreCase(TimeZone.getTimeZone(timeZone).getID()) != 0) {
			log.severe("BBP10501", CLASS, "processUpdateTimezone");
			return false;
		}
		timezone = timeZone;
		returnCode = deployTimeZone();
		if (returnCode) {
			// A failed restart is only traced; the method still returns true once the deploy step
			// has succeeded.
			returnCode = reload();
			if (returnCode == false) {
				log.trace("Failed restart NTP server", CLASS, "processUpdateTimezone");
			}

		} else {
			log.trace("Failed deploy time zone timeZone", CLASS, "processUpdateTimezone");
			return false;
		}

		return true;
	}

	// Start server. Return success or failure.
	@Override
	public boolean processStart() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int i = -1;
		try {
			// Failures in the hardware clock sync and the autostart step are only traced; the
			// result depends only on the ntp start command.
			boolean returnCodet = syncHardwareClock();
			if (returnCodet == false) {
				log.trace("Sync hardware clock failed", CLASS, "processStart");
			}
			
			returnCodet = autoStartOn();
			if (returnCodet == false) {
				log.trace("Autostart not been updated", CLASS, "processStart");
			}
			
			CommandRunner cmdRunner = new CommandRunner(log);
			i = -1;
			String ibmbcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
			int rc = cmdRunner.runCommand(ibmbcmd + "/" + "ntp" + " start");
			ArrayList<String> output = cmdRunner.getOutputList();
			for (String logLine : output) {
				log.trace(logLine, CLASS, "processStart");
			}

			String err = cmdRunner.getError();
			if (rc != 0 && err != "") {
				log.trace("Error on " + ibmbcmd + "/" + "ntp" + " start:", CLASS, "processStart");
				log.trace(err, CLASS, "processStart");
				messageId = "BBP10503";
				returnCode = false;
				log.severe("BBP10503", CLASS, "processStart");
			} else {
				log.info("BBP10504", CLASS, "processStart");
			}

		} catch (Exception e) {
			log.severe("BBP10503", CLASS, "processStart", e);
			messageId = "BBP10503";
			returnCode = false;
			log.trace("NTP service was not start correctly", CLASS, "processStart");
		}

		return returnCode;
	}

	// Stop server. Return success or failure.
	@Override
	public boolean processStop() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int i = -1;
		try {
			CommandRunner cmdRunner = new CommandRunner(log);
			String ibmbcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
			// Only a failed stop command, or an exception, returns false and sets messageId.
			int rc = cmdRunner.runCommand(ibmbcmd + "/" + "ntp" + " stop");
			ArrayList<String> output = cmdRunner.getOutputList();
			for (String logLine : output) {
				log.trace(logLine, CLASS, "processStop");
			}

			String err = cmdRunner.getError();
			if (rc != 0 && err != "") {
				log.trace("Error on " + ibmbcmd + "/" + "ntp" + " stop:", CLASS, "processStop");
				log.trace(err, CLASS, "processStop");
				messageId = "BBP10503";
				returnCode = false;
				log.severe("BBP10503", CLASS, "processStop");
			}
		} catch (Exception e) {
			log.severe("BBP10503", CLASS, "processStop", e);
			messageId = "BBP10503";
			returnCode = false;
			log.trace("NTP service was not stop correctly", CLASS, "processStop");
		}

		return returnCode;
	}

	// Restart server. Return success or failure.
	@Override
	public boolean processRestart() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		boolean returnCode = true;
		int i = -1;
		try {
			CommandRunner cmdRunner = new CommandRunner(log);
			String ibmbcmd = OSUtils.getPath(OSUtils.OSPath.IBMB_AUTOSTART_DIR);
			// Gives the same result as processStart but issues restart, without the hardware clock
			// and autostart steps.
			int rc = cmdRunner.runCommand(ibmbcmd + "/" + "ntp" + " restart");

			ArrayList<String> output = cmdRunner.getOutputList();
			for (String logLine : output) {
				log.trace(logLine, CLASS, "processRestart");
			}

			String err = cmdRunner.getError();
			if (rc != 0 && err != "") {
				log.trace("Error on " + ibmbcmd + "/" + "ntp" + " restart:", CLASS, "processRestart");
				log.trace(err, CLASS, "processRestart");
				messageId = "BBP10503";
				returnCode = false;
				log.severe("BBP10503", CLASS, "processRestart");
			} else {
				log.info("BBP10504", CLASS, "processRestart");
			}
		} catch (Exception e) {
			log.severe("BBP10503", CLASS, "processRestart", e);
			messageId = "BBP10503";
			returnCode = false;
			log.trace("NTP service was not restart correctly", CLASS, "processRestart");
		}
		return returnCode;
	}

	// Get current status of the server.
	@Override
	public String processGetStatus() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		NetNtpData.Status status = NetNtpData.Status.UNKNOWN;
		int i = -1;
		try {
			CommandRunner cmdRunner = new CommandRunner(log);
			// pgrep matches the pattern against process names, so any running process whose name
			// contains "ntp" counts as active.
			int rc = cmdRunner.runCommand("pgrep ntp");
			ArrayList<String> output = cmdRunner.getOutputList();
			// Any output line means ACTIVE and none means INACTIVE; a non-zero exit with error
			// text overrides either result with ERROR, and an exception leaves UNKNOWN.
			if (output.isEmpty()) {
				status = NetNtpData.Status.INACTIVE;
				log.trace("NTP server is not running", CLASS, "processGetStatus");
			} else {
				status = NetNtpData.Status.ACTIVE;
				log.trace("NTP server is running", CLASS, "processGetStatus");
			}
						
			String err = cmdRunner.getError();
			if (rc != 0 && err.equals("") == false) {
				log.trace("Error on pgrep named or ntp server is not running" + ":" + err, CLASS, "processGetStatus");
				status = NetNtpData.Status.ERROR;
			}
			
		} catch (Exception e) {
			log.severe("BBP10500", CLASS, "processGetStatus", e);
			messageId = "BBP10500";
		}
		return status.toString();
	}

	/**
	 * Read zone.tab from /usr/share/zoneinfo/ and compare with TimeZone.getAvailableIDs(). Ids not known to TimeZone are
	 * recorded in unmatchingid; the Etc/GMT offsets and Etc aliases are appended to the result.
	 */
	@Override
	public ArrayList<String> processGetAllTimezone() {
		BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		String[] availableIds = TimeZone.getAvailableIDs();
		String zonePath = "/usr/share/zoneinfo/zone.tab";
		String line = null;
		ArrayList<String> zones = new ArrayList<String>();
		int counti = 0;
		int countj = 0;
		int countNotFound = 0;
		ArrayList<String> loadedZones = new ArrayList<String>();

		// read the zone.tab file from /usr/share/zoneinfo
		try {
			ConfigTextFile configFile = new ConfigTextFile(zonePath);
			configFile.reset();
			while (configFile.hasNextLine()) {
				line = configFile.nextLine();
				if (line.startsWith("#") == false) {
					// Takes the third whitespace-separated field of each non-comment line. A line
					// with fewer than three fields throws ArrayIndexOutOfBoundsException, which is
					// not caught here.
					String ntime = line.split("\\s+")[2];
					zones.add(ntime);
				}
			}
		} catch (ConfigFileException e) {
			log.severe("BBP10500", CLASS, "processGetAllTimezone", e);
			messageId = "BBP10500";
			return null;
		}
		// keep the zone.tab ids that TimeZone knows
		for (String timezone : zones) {
			counti++;
			boolean hasTimezone = false;
			for (String ntimezone : availableIds) {
				if (timezone.equalsIgnoreCase(ntimezone)) {
					loadedZones.add(ntimezone);
					countj++;
					log.trace("common id " + countj + " " + ntimezone, CLASS, "processGetAllTimezone");
					hasTimezone = true;
					break;
				}
			}

			if (hasTimezone == false) {
				countNotFound++;
				unmatchingid.add(timezone);
				log.trace("not found id " + timezone, CLASS, "processGetAllTimezone");
			}
		}

		// Add Etc against GMT
		int maxNegativeGmt = 12;
		String etcfull = "Etc/";
		String gmtfull = "Etc/GMT";
		// Thirteen passes add Etc/GMT+0 to +12 and Etc/GMT-0 to -12, 26 entries in all. The fixed
		// extras follow and are not checked for duplicates against the zone.tab ids; counti counts
		// passes, not entries, and is used only for tracing.
		for (int i = 0; i <= maxNegativeGmt; i++) {
			loadedZones.add(gmtfull + "+" + i);
			loadedZones.add(gmtfull + "-" + i);
			counti++;
		}

		loadedZones.add(gmtfull);
		loadedZones.add(gmtfull + "0");
		loadedZones.add(gmtfull + "-13");
		loadedZones.add(gmtfull + "-14");

		loadedZones.add(etcfull + "UCT");
		loadedZones.add(etcfull + "Greenwich");
		loadedZones.add(etcfull + "Universal");
		loadedZones.add(etcfull + "Zulu");

		counti += 8;
		log.trace("zonetabcount" + counti, CLASS, "processGetAllTimezone");
		log.trace("notfoundcount" + countNotFound, CLASS, "processGetAllTimezone");

		return loadedZones;
	}
}
