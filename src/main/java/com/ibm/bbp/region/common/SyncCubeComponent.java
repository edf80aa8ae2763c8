package com.ibm.bbp.region.common;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * A part of the cube that keeps its local data in step with the region. The
 * cube synchronization calls doSync of each such component in turn; the
 * component reports what it changed to the SyncCubeInfo it is given.
 */
public abstract class SyncCubeComponent
{
	/**
	 * Logger of the region synchronization.
	 */
	protected BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.region");

	/**
	 * Brings this component's local data in step with the region.
	 *
	 * @param syncInfo how the sync was started, and where changes are reported
	 * @throws BBPException when the sync of this component fails
	 */
	public abstract void doSync(SyncCubeInfo syncInfo) throws BBPException;
}
