package com.ibm.bbp.coreutil.server.region;

/**
 * One cube (appliance) of a region, as the region's repository holds it.
 */
public interface Cube
{
	/**
	 * How far the setup of a cube has gone.
	 */
	public enum CubeSetupState
	{
		UNDEFINED, STARTED, COMPLETE
	}

	/**
	 * @return the cube's UUID
	 */
	public String getUuid();

	/**
	 * @return the cube's host name, or null when not known
	 */
	public String getHostname();

	/**
	 * @return the cube's IPv4 address, or null when not known
	 */
	public String getIPv4Address();

	/**
	 * @return how far the cube's setup has gone
	 */
	public CubeSetupState getSetupState();
}
