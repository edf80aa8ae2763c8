/*
 * Snapshot kept in NetSnapshotDiscoveredConfig.dat whose every change is also applied to the GUI
 * snapshot. Each override saves to its own file first, then loads a fresh NetSnapshotGuiConfig
 * from that snapshot's file and repeats the same change there. If the first write throws, the GUI
 * file is left as it was. Because the GUI snapshot is reloaded each time, whatever its file
 * already holds is kept apart from the one change applied.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetConfigData;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.exception.BBPException;

public class NetSnapshotDiscoveredConfig extends NetSnapshotConfig {

	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "NetSnapshotDiscoveredConfig.dat";

	public NetSnapshotDiscoveredConfig() throws BBPException {
		super(FILE_NAME);
	}

	@Override
	public void savePrimaryConfigData(NetConfigData config)
			throws BBPException {
		super.savePrimaryConfigData(config);
		// Duplicate data into NetSnapshotGuiConfig
		NetSnapshotGuiConfig ngc = new NetSnapshotGuiConfig();
		ngc.savePrimaryConfigData(config);
	}

	@Override
	public void clearAllInterfaces() throws BBPException {
		super.clearAllInterfaces();
		// Duplicate data into NetSnapshotGuiConfig
		NetSnapshotGuiConfig ngc = new NetSnapshotGuiConfig();
		ngc.clearAllInterfaces();
	}

	@Override
	public void saveInterface(NetInterfaceData nid)
			throws BBPException {
		super.saveInterface(nid);
		// Duplicate data into NetSnapshotGuiConfig
		NetSnapshotGuiConfig ngc = new NetSnapshotGuiConfig();
		ngc.saveInterface(nid);
	}
}
