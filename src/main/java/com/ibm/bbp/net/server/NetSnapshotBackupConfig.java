/*
 * Snapshot stored in its own file, NetSnapshotBackupConfig.dat, with all behavior inherited from
 * NetSnapshotConfig.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.util.exception.BBPException;

public class NetSnapshotBackupConfig extends NetSnapshotConfig {

	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = "NetSnapshotBackupConfig.dat";

	public NetSnapshotBackupConfig() throws BBPException {
		super(FILE_NAME);
	}
}
