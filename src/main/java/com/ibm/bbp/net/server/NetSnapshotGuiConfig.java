/*
 * Snapshot stored in NetSnapshotGuiConfig.dat; NetSnapshotDiscoveredConfig also writes each of its
 * changes here.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.util.exception.BBPException;

public class NetSnapshotGuiConfig extends NetSnapshotConfig {

	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "NetSnapshotGuiConfig.dat";

	public NetSnapshotGuiConfig() throws BBPException {
		super(FILE_NAME);
	}

}
