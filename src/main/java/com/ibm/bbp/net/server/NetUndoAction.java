/*
 * Base class for one persisted undo step. Each subclass supplies a Type, which NetUndo uses both
 * to order its list and as the only test of equality, and implements undo() and a detail string.
 * Construction records the creation time and copies NetUndo's current check-point name;
 * endCheckPoint later adds a suffix to that name so the action stops matching the check point.
 * main registers a fixed set of file restores and deletes, service stops, starts and restarts, and
 * shell commands for the Linux network setup.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.linux.NetUndoRunCommandLinux;
import com.ibm.bbp.net.linux.NetUndoService;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class NetUndoAction implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not serialized with the action; the static block sets it when the class
	 * loads.
	 */
	private static BBPLogger logger_ = null;
	protected BBPLogger getLogger() { return logger_; }
	private int checkPoint_ = 0;
	private String checkPointString_ = null;
	static
	{
		logger_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	}
	
	/**
	 * Declaration order is undo order. For example, the NTP file restores (ordinals 0 to 2) are
	 * undone before the ntp service stop (3) and delete (4). Serialized enum values are stored by
	 * name, so inserting a constant keeps stored lists readable but shifts the ordinals that all
	 * later comparisons use.
	 */
	public enum Type { 
		XUNDO_NTP_CONF_FILE,
		XUNDO_NTP_FILE,
		XUNDO_CLOCK_FILE,
		XUNDO_STOP_NTP_SERVICE, 
		XUNDO_DELETE_NTP_SERVICE,

		XUNDO_DHCP_FILE,
		XUNDO_STOP_DHCPD_SERVICE,
		XUNDO_DELETE_DHCPD_SERVICE,
		XUNDO_DHCP_CONF_FILE,
		XUNDO_DHCPD_CONF_FILE,
		XUNDO_DHCPD_FILE,
		XUNDO_SYSLOG_NG_CONFIG_IN_FILE,
		XUNDO_DHCPD_LEASES_FILE,

		XUNDO_STOP_NETWORK_SERVICE,	
		XUNDO_NETWORK_CONF_FILE,
		XUNDO_HOSTS_FILE,
		XUNDO_HOSTNAME_FILE,
		XUNDO_HOSTNAME_COMMAND,
		XUNDO_DOMAINNAME_COMMAND,

		XUNDO_SUSEFIREWALL2_FILE, 
		XUNDO_PROTECTION1_0_XML_FILE,
		XUNDO_RESTART_PROVENTIASERVER_SERVICE,
		XUNDO_RESOLV_CONF_FILE,

		XUNDO_IFCFG_ETH0_FILE, 
		XUNDO_IFCFG_ETH1_FILE, 
		XUNDO_ROUTES_FILE,
		XUNDO_CONFIG_FILE,
		XUNDO_PROXY_FILE,
		XUNDO_LANGUAGE_FILE,
		XUNDO_NAMED_CONF_FILE,
		XUNDO_FORWARDERS_CONF_FILE,
		XUNDO_DELETE_MASTER_FILES,
		XUNDO_DELETE_SLAVE_FILES,	
		XUNDO_DELETE_DYN_FILES,
		XUNDO_DELETE_BACKUP_FILES,
		
		XUNDO_START_NETWORK_SERVICE,
		XUNDO_RESTART_NAMED_SERVICE,
		XUNDO_RESTART_SAF,	

		XUNDO_PORT_REGISTRY,
		
		IUNDO_RESOLVER,
		IUNDO_HOST_TABLE,
		IUNDO_ROUTE,
		IUNDO_DNS,
		IUNDO_PORT_REGISTRY,
		IUNDO_FIREWALL,
		IUNDO_INTERFACE_OP,
		IUNDO_NETWORK_CONF_FILE,
		IUNDO_REGION_CONFIG,

		TUNDO_TEST1,
		TUNDO_TEST2,
		TUNDO_TEST3,
		TUNDO_TEST4
	};

	/**
	 * Creation time in milliseconds, shown only by toString.
	 */
	private long time_ = 0;

	/**
	 * The check point is captured here, so an action belongs to a check point only if it is
	 * constructed after startCheckPoint and before that check point ends.
	 */
	public NetUndoAction()
	{
		time_ = System.currentTimeMillis();
		checkPointString_ = NetUndo.getCheckPoint();
	}

	protected String getCheckPoint()
	{
		return checkPointString_;
	}

	/**
	 * For example, "cp1" becomes "cp1-COMMITTED", which no longer equals NetUndo's check point, so
	 * undoCheckPoint skips this action.
	 */
	protected void endCheckPoint()
	{
		checkPointString_ = checkPointString_ + "-COMMITTED";
	}

	public abstract Type getType();
	public abstract boolean undo() throws BBPException;
	protected abstract String toString_();

	/**
	 * Only the Type is compared, so two actions that restore different files under the same Type
	 * are equal.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof NetUndoAction)) return false;
		NetUndoAction action = (NetUndoAction) obj;
		return action.getType() == this.getType();
	}
	
	/**
	 * Formats the creation time with a 12-hour clock and an AM/PM marker in the default time zone,
	 * followed by the check point, the Type and the subclass details.
	 */
	public String toString()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( time_ );
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy hh:mm:ss a");
		return String.format("%s check point=%s, %s %s", 
			sdf.format(date), checkPointString_, getType().toString(), toString_());
	}
	
	/**
	 * Registration order here does not matter, because NetUndo inserts each entry according to its
	 * Type ordinal.
	 */
	public static void main(String[] args)
	{
		String dir = OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR);
		String backupLoc = NetUndoFile.backupDirectory();
		
		// ntp
		new NetUndoFile().registerRestore(Type.XUNDO_NTP_CONF_FILE, "/etc/ntp.conf");
		new NetUndoFile().registerRestore(Type.XUNDO_NTP_FILE, "/etc/sysconfig/ntp");
		new NetUndoFile().registerRestore(Type.XUNDO_CLOCK_FILE, "/etc/sysconfig/clock");
		new NetUndoService().registerStop(Type.XUNDO_STOP_NTP_SERVICE, "ntp");
		new NetUndoService().registerDelete(Type.XUNDO_DELETE_NTP_SERVICE, "ntp");
		
		// dhcp
		new NetUndoFile().registerRestore(Type.XUNDO_DHCP_FILE, "/etc/sysconfig/network/dhcp");
		new NetUndoService().registerStop(Type.XUNDO_STOP_DHCPD_SERVICE, "dhcpd");
		new NetUndoService().registerDelete(Type.XUNDO_DELETE_DHCPD_SERVICE, "dhcpd");
		new NetUndoFile().registerRestore(Type.XUNDO_DHCPD_CONF_FILE, "/etc/dhcpd.conf");
		new NetUndoFile().registerRestore(Type.XUNDO_DHCPD_FILE, "/etc/sysconfig/dhcpd");
		new NetUndoFile().registerRestore(Type.XUNDO_SYSLOG_NG_CONFIG_IN_FILE, "/etc/syslog-ng/syslog-ng.conf.in");
		new NetUndoFile().registerDelete(Type.XUNDO_DHCPD_LEASES_FILE, "/var/lib/dhcp/db/dhcpd.leases");
		
		// networking
		new NetUndoService().registerStop(Type.XUNDO_STOP_NETWORK_SERVICE, "network");
		new NetUndoFile().registerDelete(Type.XUNDO_NETWORK_CONF_FILE, dir + "/network.conf");
		new NetUndoFile().registerRestore(Type.XUNDO_HOSTS_FILE, "/etc/hosts");
		new NetUndoFile().registerRestore(Type.XUNDO_HOSTNAME_FILE, "/etc/HOSTNAME"); 
		
		// this command resets the hostname based on the contents of the 
		// /etc/HOSTNAME file.
		new NetUndoRunCommandLinux().register(
				Type.XUNDO_HOSTNAME_COMMAND,
				"cat /etc/HOSTNAME | cut -f1  -d. | while read -r HOST ; do /bin/hostname $HOST ; done");
		
		// this command resets the domainname based on the contents of the 
		// /etc/HOSTNAME file.
		new NetUndoRunCommandLinux().register(
				Type.XUNDO_DOMAINNAME_COMMAND,
				"cat /etc/HOSTNAME | cut -f2- -d. | while read -r DOMAIN ; do /bin/domainname $DOMAIN ; done");
		
		// firewall
		new NetUndoFile().registerRestore(Type.XUNDO_SUSEFIREWALL2_FILE, "/etc/sysconfig/SuSEfirewall2");
		new NetUndoFile().registerRestore(Type.XUNDO_PROTECTION1_0_XML_FILE,
			"/opt/ISS/issSensors/proventia_server_1/policies/cml/ProventiaServer/policy/Protection/Protection1_0.xml");
		new NetUndoService().registerRestartIfActive(Type.XUNDO_RESTART_PROVENTIASERVER_SERVICE, "network");
		
		// configure
		new NetUndoFile().registerRestore(Type.XUNDO_RESOLV_CONF_FILE, "/etc/resolv.conf");
		new NetUndoFile().registerRestore(Type.XUNDO_IFCFG_ETH0_FILE, "/etc/sysconfig/network/ifcfg-eth0");
		new NetUndoFile().registerRestore(Type.XUNDO_IFCFG_ETH1_FILE, "/etc/sysconfig/network/ifcfg-eth1");
		new NetUndoFile().registerRestore(Type.XUNDO_ROUTES_FILE, "/etc/sysconfig/network/routes");
		new NetUndoFile().registerRestore(Type.XUNDO_PROXY_FILE, "/etc/sysconfig/proxy");
		new NetUndoFile().registerRestore(Type.XUNDO_LANGUAGE_FILE, "/etc/sysconfig/language");
		
		// DNS
		new NetUndoFile().registerRestore(Type.XUNDO_NAMED_CONF_FILE, "/etc/named.conf");
		new NetUndoFile().registerRestore(Type.XUNDO_FORWARDERS_CONF_FILE, "/etc/named.d/forwarders.conf");
		// As a full-string match, the regular expression accepts any name that contains at least
		// one dot; the backup pattern below accepts names that begin with "backup.".
		new NetUndoFile().registerDelete(Type.XUNDO_DELETE_MASTER_FILES, "/var/lib/named/master/", ".*[.]{1}+.*");
		new NetUndoFile().registerDelete(Type.XUNDO_DELETE_SLAVE_FILES, "/var/lib/named/slave/", ".*[.]{1}+.*");
		new NetUndoFile().registerDelete(Type.XUNDO_DELETE_DYN_FILES, "/var/lib/named/dyn/", ".*[.]{1}+.*");
		new NetUndoFile().registerDelete(Type.XUNDO_DELETE_BACKUP_FILES, backupLoc + "/", "backup[.]{1}+.*");
		
		// other
		new NetUndoService().registerStart(Type.XUNDO_START_NETWORK_SERVICE, "network");
		new NetUndoService().registerRestartIfActive(Type.XUNDO_RESTART_NAMED_SERVICE, "named");
	}
}
