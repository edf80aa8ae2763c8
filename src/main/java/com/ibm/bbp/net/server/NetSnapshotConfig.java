/*
 * Keeps a snapshot of network settings and persists it by Java serialization to a file in the net
 * folder of the config data directory. The snapshot is a NetConfigData holding the primary private
 * and public addresses, plus a set of NetInterfaceData. Each subclass chooses the file name, and
 * the constructor loads whatever that file holds. savePrimaryConfigData, clearAllInterfaces and
 * saveInterface each update memory and then rewrite the whole file. Primary settings live in both
 * the NetConfigData and the primary interface entries, and savePrimaryConfigData and saveInterface
 * copy values across to keep them in step.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetConfigData;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class NetSnapshotConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CLASS = NetSnapshotConfig.class.getName();
		private static BBPLogger netLogger = BBPLoggerFactory
		.getLogger("com.ibm.bbp.net");

	/**
	 * Directory shared by every snapshot file, computed once when the class loads.
	 */
	private static final String NET_DIR = OSUtils
			.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR)
			+ "/net";

	private String _filePath = null;
	private NetConfigData _config = new NetConfigData();
	private HashSet<NetInterfaceData> _interfaces = new HashSet<NetInterfaceData>();

	private String compare(String a, String b, String name) {
		if (a == b) {
			return "";
		}
		if (a != null && !a.equals(b)) {
			return (" " + name + ":" + a + "!=" + b);
		}
		return "";
	}

	/**
	 * Collects every difference instead of stopping at the first, so all mismatches are logged at
	 * info in one line; the objects are equal only when nothing was collected. The argument is
	 * cast directly, so it must be a NetSnapshotConfig.
	 */
	@Override
	public boolean equals(Object obj) {
		NetSnapshotConfig nbc2 = (NetSnapshotConfig) obj;
		if (this == nbc2) {
			return true;
		}
		String result = "";
		NetConfigData nbd1 = _config;
		NetConfigData nbd2 = nbc2._config;
		result += compare(nbd1.getPrivateDeviceName(), nbd2
				.getPrivateDeviceName(), "privateDeviceName");
		result += compare(nbd1.getPrivateIpAddr(), nbd2.getPrivateIpAddr(),
				"privateIpAddr");
		result += compare(nbd1.getPrivateMask(), nbd2.getPrivateMask(),
				"privateMask");
		result += compare(nbd1.getPrivateGateway(), nbd2.getPrivateGateway(),
				"privateGateway");
		result += compare(nbd1.getPrivateDnsList(), nbd2.getPrivateDnsList(),
				"privateDnsList");
		result += compare(nbd1.getPublicDeviceName(), nbd2.getPublicDeviceName(),
				"publicDeviceName");
		result += compare(nbd1.getPublicIpAddr(), nbd2.getPublicIpAddr(),
				"publicIpAddr");
		result += compare(nbd1.getPublicMask(), nbd2.getPublicMask(),
				"publicMask");
		result += compare(nbd1.getPublicGateway(), nbd2.getPublicGateway(),
				"publicGateway");
		result += compare(nbd1.getPublicDnsList(), nbd2.getPublicDnsList(),
				"publicDnsList");
		result += compare(nbd1.getHostName(), nbd2.getHostName(), "hostName");
		result += compare(nbd1.getDomainName(), nbd2.getDomainName(),
				"domainName");
		// Interfaces are paired by label; one with no same-label entry in the other set is never
		// compared, so extra or missing interfaces don't make the snapshots unequal.
		Iterator<NetInterfaceData> iter1 = _interfaces.iterator();
		while (iter1.hasNext()) {
			NetInterfaceData nid1 = iter1.next();
			Iterator<NetInterfaceData> iter2 = nbc2._interfaces.iterator();
			while (iter2.hasNext()) {
				NetInterfaceData nid2 = iter2.next();
				if (nid1.getLabel().equals(nid2.getLabel())) {
					result += compare(nid1.getIpAddress(), nid2.getIpAddress(),
							nid1.getLabel() + ":ipAddress");
					result += compare(nid1.getSubnetMask(), nid2
							.getSubnetMask(), nid1.getLabel() + ":subnetMask");
					result += compare(nid1.getHostName(), nid2.getHostName(),
							nid1.getLabel() + ":hostName");
				}
			}
		}

		if (!result.equals("")) {
			netLogger.info(result, CLASS, "equals");
		}
		return result.equals("");
	}

	/**
	 * _filePath must be set first because deserialize reads it. A missing file or an incompatible
	 * stored class yields empty data; any other read error throws BBPException.
	 */
	protected NetSnapshotConfig(String filename) throws BBPException {
		_filePath = NET_DIR + "/" + filename;
		NetSnapshotConfig nc = deserialize();
		if (nc != null) {
			_config = nc._config;
			_interfaces = nc._interfaces;
		} else {
			_config = new NetConfigData();
			_interfaces = new HashSet<NetInterfaceData>();
		}
	}

	/**
	 * Replaces the config object itself, then mirrors its primary addresses into the matching
	 * primary interface entry if one exists; no entry is created. The private entry also gets host
	 * name, a dot and domain name, so "srv" and "lab" give "srv.lab". The file is rewritten
	 * afterwards.
	 */
	public void savePrimaryConfigData(NetConfigData config) throws BBPException {
		_config = config;
		if (_config.getPrivateIpAddr() != null) {
			NetInterfaceData primary = getPrimaryInterface(NetConstants.Network.PRIVATE);
			if (primary != null) {
				primary.setDeviceName(_config.getPrivateDeviceName());
				primary.setIpAddress(_config.getPrivateIpAddr());
				primary.setSubnetMask(_config.getPrivateMask());
				primary.setHostName(_config.getHostName() + "."
						+ _config.getDomainName());
			}
		}
		if (_config.getPublicIpAddr() != null) {
			NetInterfaceData primary = getPrimaryInterface(NetConstants.Network.PUBLIC);
			if (primary != null) {
				primary.setDeviceName(_config.getPublicDeviceName());
				primary.setIpAddress(_config.getPublicIpAddr());
				primary.setSubnetMask(_config.getPublicMask());
			}
		}
		serialize();
	}

	public void clearAllInterfaces() throws BBPException {
		_interfaces.clear();
		serialize();
	}

	/**
	 * A primary interface first updates the config fields for its network, and any network other
	 * than PRIVATE is treated as public. Any stored entry with the same label is removed before
	 * the add, so a label appears at most once and the new object replaces the old one even if the
	 * two aren't equal. The file is rewritten on each call.
	 */
	public void saveInterface(NetInterfaceData nid) throws BBPException {
		if (nid.isPrimaryAddress()) {
			if (nid.getNetwork() == NetConstants.Network.PRIVATE) {
				_config.setPrivateDeviceName(nid.getDeviceName());
				_config.setPrivateIpAddr(nid.getIpAddress());
				_config.setPrivateMask(nid.getSubnetMask());
				_config.setHostName(nid.getShortHostName());
				_config.setDomainName(nid.getDomainName());
			} else { // Network.PUBLIC
				_config.setPublicDeviceName(nid.getDeviceName());
				_config.setPublicIpAddr(nid.getIpAddress());
				_config.setPublicMask(nid.getSubnetMask());
			}
		}
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.getLabel().equals(nid.getLabel())) {
				iter.remove();
			}
		}
		_interfaces.add(nid);
		serialize();
	}

	public NetConfigData getConfigData() {
		return _config;
	}

	/**
	 * Returns the internal set; changes made through it reach the file only when a save method
	 * next runs.
	 */
	public Set<NetInterfaceData> getAllInterfaces() {
		return _interfaces;
	}

	/**
	 * Builds a new set on each call by filtering on network, so each count method below also makes
	 * a full pass.
	 */
	public Set<NetInterfaceData> getPrivateInterfaces() {
		Set<NetInterfaceData> result = new HashSet<NetInterfaceData>();
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.getNetwork() == NetConstants.Network.PRIVATE) {
				result.add(tempnid);
			}
		}
		return result;
	}

	public int getPrivateInterfaceCount() {
		return getPrivateInterfaces().size();
	}

	public Set<NetInterfaceData> getPublicInterfaces() {
		Set<NetInterfaceData> result = new HashSet<NetInterfaceData>();
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.getNetwork() == NetConstants.Network.PUBLIC) {
				result.add(tempnid);
			}
		}
		return result;
	}

	public int getPublicInterfaceCount() {
		return getPublicInterfaces().size();
	}

	/**
	 * Returns the first primary entry for the network, or null. Because HashSet order is
	 * unspecified, which entry comes back is not fixed when a network has several primary entries.
	 */
	public NetInterfaceData getPrimaryInterface(NetConstants.Network network) {
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.isPrimaryAddress()) {
				if (tempnid.getNetwork() == network) {
					return tempnid;
				}
			}
		}
		return null;
	}

	/**
	 * Calls equals on each stored address, so every entry needs a non-null IP address; returns the
	 * first match or null.
	 */
	public NetInterfaceData getInterfaceByIpAddress(String ipAddr) {
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.getIpAddress().equals(ipAddr)) {
				return tempnid;
			}
		}
		return null;
	}

	public NetInterfaceData getInterfaceByLabel(String label) {
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData tempnid = iter.next();
			if (tempnid.getLabel().equals(label)) {
				return tempnid;
			}
		}
		return null;
	}

	/**
	 * Writes the whole object, file path included, over the file. The config's four message fields
	 * are cleared first, on the live object too, so status text is not stored with the snapshot.
	 * Write failures are logged and rethrown as BBPException, and the stream is closed again in
	 * finally with close errors ignored.
	 */
	private void serialize() throws BBPException {
		BBPMessage msg = null;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(_filePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			_config.setMessage(null);
			_config.setMessageArgs(null);
			_config.setMessageCause(null);
			_config.setMessageId(null);
			oos.writeObject(this);
			oos.close();

		} catch (IOException e) {
			msg = new BBPMessage("BBP10001", null);
			netLogger.severe(msg, CLASS, "serialize", e);
			throw new BBPException(msg, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * A missing file returns null, meaning start empty. An InvalidClassException, such as a stored
	 * serialVersionUID that differs from the class, is logged as a warning and also returns null,
	 * so the next save overwrites the old file. Any other failure, including a stored object of
	 * another class, is logged and rethrown as BBPException.
	 */
	private NetSnapshotConfig deserialize() throws BBPException {
		BBPMessage msg = null;
		NetSnapshotConfig nc = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(_filePath);
			ObjectInputStream ois = new ObjectInputStream(fis);
			nc = (NetSnapshotConfig) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			return null;
		} catch (InvalidClassException e) {
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS,
					"deserialize", e);
			return null;
		} catch (Exception e) {
			msg = new BBPMessage("BBP10001", null);
			netLogger.severe(msg, CLASS, "deserialize", e);
			throw new BBPException(msg, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
				}
			}
		}
		return nc;
	}

	/**
	 * Prints to standard output: the title, the config's own display, then one line per interface.
	 */
	public void display(String title) {
		System.out.println(title);
		_config.displayConfiguration();
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData nid = iter.next();
			System.out.println(nid.toString());
		}
	}

	@Override
	public String toString() {
		String result = getClass().getName() + ":\n" + "\t"
				+ _config.toString();
		Iterator<NetInterfaceData> iter = _interfaces.iterator();
		while (iter.hasNext()) {
			NetInterfaceData nid = iter.next();
			result += "\n" + "\t" + "\t" + nid.toString();
		}
		return result;
	}

	/**
	 * Loads and prints the backup, discovered and GUI snapshots; constructing each one only reads
	 * its file and never writes it.
	 */
	public static void main(String[] args) throws BBPException {
		NetSnapshotBackupConfig nbc = new NetSnapshotBackupConfig();
		nbc.display("\nBackup configuration:\n");

		NetSnapshotDiscoveredConfig ndc = new NetSnapshotDiscoveredConfig();
		ndc.display("\nDiscovered configuration:\n");

		NetSnapshotGuiConfig ngc = new NetSnapshotGuiConfig();
		ngc.display("\nGUI configuration:\n");

	}
}
