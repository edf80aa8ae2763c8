package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * This class is responsible for managing the cube's UUID, a
 * unique identifier for the cube.
 * 
 * The cube's UUID is stored locally in a properties file under IBMB_CONFIG_DATA_DIR.
 * If this file is not found, then the old location of the cubeUUID in DominoRepository.properties
 * is checked.  Otherwise a new UUID is generated if requested, or null is returned.
 */
class CubeUuid {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	

    private final static String CLASS = CubeUuid.class.getCanonicalName();
	
	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
	
	private static final String PROPERTIES_FILE = "bbpCubeUuid.properties"; 
	private static final String CUBE_UUID_KEY = "cubeUUID";
	private static volatile String _cubeUUID = null;
	private static Object _uuidSynchronizer = new Object();

    /**
     * Returns the full path of the bbpCubeUuid.properties file.
     * @return the bbpCubeUuid.properties file path.
     */
    private static String getPath() {
        StringBuilder sb = new StringBuilder();
        // E.g. the config data dir followed by "/bbpCubeUuid.properties".
        sb.append(OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR));
        sb.append('/');
        sb.append(PROPERTIES_FILE);
        return sb.toString();
    }

	/**
	 * @return the cube's UUID.
	 */
	static String getCubeUUID(boolean genIfMissing) {

		// Once a UUID is cached, it is returned without taking the lock. The second check inside
		// the lock keeps concurrent first callers from each loading or generating one.
		if (_cubeUUID != null)
			return _cubeUUID;

		synchronized (_uuidSynchronizer) {
			if (_cubeUUID != null)
				return _cubeUUID;
			
			final String METHOD = "getCubeUUID";

			// Read from bbpCubeUuid.properties.
			Properties props = new Properties();
			FileInputStream fis = null;
			try {
				// A missing or unreadable file is not an error. It only leads to the
				// DominoRepository.properties lookup below.
				fis = new FileInputStream(getPath());
				props.load(fis);
				fis.close();
			} catch (Throwable t) {
				if (_logger.isTraceEnabled())
					_logger.trace("Could not load "+PROPERTIES_FILE+". "+t.toString(), CLASS, METHOD);
			} finally {
				if (fis != null)
					try { fis.close(); } catch (Throwable t) { }
			}

			// A value found here stays cached for the life of the process, until resetCubeUUID
			// clears it.
			_cubeUUID = props.getProperty(CUBE_UUID_KEY);
			if (_cubeUUID != null) {
				if (_logger.isTraceEnabled())
					_logger.traceFiner("Got UUID "+_cubeUUID+" from "+PROPERTIES_FILE+" file.", CLASS, METHOD);
				return _cubeUUID;
			}
	
			// Not found in the properties file cache.
			// Check DominoRepository.properties, then write the UUID to the cache.
			_cubeUUID = DominoRepository.getGa1CubeUUID();
			// With genIfMissing false, nothing is cached or written, so a later call with true can
			// still generate a UUID.
			if (_cubeUUID == null) {
				// Generate a new one.
				if (genIfMissing) {
					_cubeUUID = UUID.randomUUID().toString();
					if (_logger.isTraceEnabled())
						_logger.trace("Generated new "+_cubeUUID, CLASS, METHOD);
				}
				else {
					// don't generate a new UUID
					return null;
				}
			}
			else {
				if (_logger.isTraceEnabled())
					_logger.trace("Got GA 1 UUID "+_cubeUUID+" from DominoRepository.properties.", CLASS, METHOD);
			}
			// Both a legacy value and a newly generated one are written to bbpCubeUuid.properties,
			// so later starts read it from there first.
			props.setProperty(CUBE_UUID_KEY, _cubeUUID);
	
			// Write to bbpCubeUuid.properties
			FileOutputStream fos = null;
			// A failed write is only logged. The UUID is still cached and returned for this
			// process, but a generated one would not survive a restart.
			try {
				fos = new FileOutputStream(getPath());
				props.store(fos, null);
				if (_logger.isTraceEnabled())
					_logger.trace("New UUID stored in "+PROPERTIES_FILE+".", CLASS, METHOD);
			} catch (Throwable t) {
	            String msgNum ="BBP45798";
	            String d = "Properties.store() - "+t.toString();
				_logger.severe(msgNum,d, CLASS, METHOD);
			} finally {
				if (fos != null)
					try { fos.close(); } catch (Throwable t) { }
			}
			return _cubeUUID;
		}
	}


	
	/**
	 * Forces the next getCubeUUID() to reload the UUID
	 * from the bbpCubeUuid.properties or domino repository.
	 * The bbpCubeUuid.properties file is also removed.
	 */
	static void resetCubeUUID() {
		synchronized (_uuidSynchronizer) {
			// Clears the cache and deletes the file. The next call falls back to
			// DominoRepository.properties, or generates a new UUID if asked to. A failed delete is
			// only traced.
			_cubeUUID = null;
			try {
				File uuidProps = new File(getPath());
				boolean success = uuidProps.delete();
				if (success)
					_logger.trace("Deleted bbpCubeUUID.properties.", CLASS, "resetCubeUUID");
			} catch (Throwable t) {
				_logger.trace("Could not delete bbpCubeUUID.properties file - "+t.toString(), CLASS, "resetCubeUUID");
			}
			_cubeUUID = null;
		}
	}

	
}
