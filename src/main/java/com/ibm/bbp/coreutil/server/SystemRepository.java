package com.ibm.bbp.coreutil.server;

import com.ibm.bbp.bcrepository.SystemSettings;
import com.ibm.bbp.coreutil.server.region.Cube;
import com.ibm.bbp.framework.repository.CubeRepository;
import com.ibm.bbp.framework.repository.RegionInfo;
import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;

/**
 * The system's own data about this cube and its region, for components that do not work with the
 * repositories directly. Each call is answered by the repository that keeps the value.
 */
public class SystemRepository
{
	/**
	 * @return this cube's UUID, or null when none is configured yet
	 */
	public static String getCubeUUID()
	{
		return CubeRepository.getCubeUUID();
	}

	/**
	 * @return this cube's UUID; when none is configured a new one is generated and stored, so
	 *         later calls return the same value
	 */
	public static String generateCubeUUID()
	{
		return CubeRepository.generateCubeUUID();
	}

	/**
	 * @return the descriptive name given to this cube, or null when none is set
	 * @throws BBPException when the name cannot be read
	 */
	public static String getCubeDescriptiveName() throws BBPException
	{
		return SystemSettings.getCubeDescriptiveName();
	}

	/**
	 * @return the cubes of this cube's region whose setup is complete; empty when the region is
	 *         not known
	 */
	public static ArrayList<Cube> getAllCubes()
	{
		return new ArrayList<Cube>(RegionInfo.getAllCubes());
	}
}
