package com.ibm.bbp.framework.repository;

import com.ibm.bbp.core.common.SystemRole;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.Set;

/**
 * RegionInfo provides a single spot to access most of the information about
 * the region and the cube. Because it is a singleton, the actual information
 * contained in the object must be up to date with the data in the repository.
 * 
 * When the first method is invoked on RegionInfo after the singleton is
 * defined, the information in the repository is read into memory. After that,
 * when a method is invoked, the existing memory version of the data is used,
 * but before that is done, a cache consistency check is evaluated. If it is
 * necessary to recache the data, a new RegionInfo version of the data is read
 * into memory.
 * 
 * The contract with users of the non-memory versions of the data is that when
 * the RegionInfo is recreated, it is recreated with fresh information.
 * 
 * However, old reference values to the elements of RegionInfo might not be
 * current. For example, if:
 * 
 * Cube c; RegionInfo info = RegionInfo.getInstance(); c = info._getPrimaryCube();
 * 
 * If the cube cache is stale, c will be set to the primary cube read from the
 * LDAP repository.
 * 
 * If at a later time the caller calls these two lines again and the cube cache
 * has become stale between the two calls, the cube cache will be updated, and
 * the new c will be from a newly cached RegionInfo instance. But the original
 * value of c returned in the first call to info._getPrimaryCube() will be the
 * older primary cube information.
 * 
 * This easily avoided by not caching the reference values. For example, a
 * series of calls like:
 * 
 * RegionInfo.getPrimaryCube().getUuid(); RegionInfo.getPrimaryCube().getHostname();
 * will be consistent in the first call and the second because these references
 * are evaluated as each code line is evaluated.
 * 
 */

public class RegionInfo {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM " + "(C) COPYRIGHT 2009, 2009 " + "All Rights Reserved. " + "US Government Users restricted Rights -  "
            + "Use, Duplication or Disclosure restricted by GSA ADP " + "Schedule Contract with IBM Corp.";

    /*
     * Instance methods
     */

    public static RegionInfo getInstance() {
        // When no cached instance is available, the caller gets a fresh RegionInfo that is not
        // stored: role UNCONFIGURED, no primary cube, and an empty secondary list.
        RegionInfo result = null;

        result = getCachedInstance();
        if (result == null) {
            result = new RegionInfo();
        }
        return result;
    }

    public ArrayList<Cube> _getAllCubes() {
        ArrayList<Cube> result = new ArrayList<Cube>();
        // The primary cube is listed first whatever its setup state; secondaries appear only when
        // COMPLETE.
        if (_primaryCube != null)
            result.add(_primaryCube);
        for (Cube cube : _secondaryCubes) {
            if (cube.getSetupState() == com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE)
                result.add(cube);
        }
        return result;

    }

    public ArrayList<Cube> _getAllCubesAnyState() {
        ArrayList<Cube> result = new ArrayList<Cube>();
        if (_primaryCube != null)
            result.add(_primaryCube);
        // Unlike _getAllCubes, this includes secondaries in every setup state.
        result.addAll(_secondaryCubes);
        return result;

    }

    public Cube _getLocalCube() {
        String localCubeUUID = CubeRepository.getCubeUUID();
        if (localCubeUUID == null)
            return null;
        if (localCubeUUID.equals(_primaryCubeUuid))
            return _primaryCube;

        for (Cube cube : _secondaryCubes) {
            if (localCubeUUID.equals(cube.getUuid()))
                return cube;
        }
        return null;
    }

    public Cube _getPrimaryCube() {
        return _primaryCube;
    }

    public ArrayList<Cube> _getSecondaryCubes() {
        ArrayList<Cube> result = new ArrayList<Cube>();
        for (Cube cube : _secondaryCubes) {
            if (cube.getSetupState() == com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE)
                result.add(cube);
        }
        return result;
    }

    public ArrayList<Cube> _getSecondaryCubesAnyState() {
        // Returns the instance's own list, not a copy, so a caller that changes it alters the
        // cached snapshot.
        return _secondaryCubes;
    }

    public SystemRole _getSystemRole() {
        return _systemRole;
    }

    public String _getRegionName() {
        return _regionName;
    }

    public String _getRegionId() {
        return _regionId;
    }

    public String _getPrimaryUuid() {
        return _primaryCubeUuid;
    }

    /*
     * Static methods
     */

    public static SystemRole getSystemRole() {
        // The static accessors fall back to defaults when no instance can be had: UNCONFIGURED,
        // null, or an empty list.
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return SystemRole.UNCONFIGURED;
        return cachedInstance._systemRole;
    }

    public static String getRegionName() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return null;
        return cachedInstance._regionName;
    }

    public static String getRegionId() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return null;
        return cachedInstance._regionId;
    }

    public static ArrayList<Cube> getAllCubes() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return new ArrayList<Cube>();
        return cachedInstance._getAllCubes();
    }

    public static ArrayList<Cube> getAllCubesAnyState() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return new ArrayList<Cube>();
        return cachedInstance._getAllCubesAnyState();
    }

    public static Cube getLocalCube() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return null;
        return cachedInstance._getLocalCube();
    }

    public static Cube getPrimaryCube() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return null;
        return cachedInstance._getPrimaryCube();
    }

    public static ArrayList<Cube> getSecondaryCubes() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return new ArrayList<Cube>();
        return cachedInstance._getSecondaryCubes();
    }

    public static ArrayList<Cube> getSecondaryCubesAnyState() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return new ArrayList<Cube>();
        return cachedInstance._getSecondaryCubesAnyState();
    }

    public static String getPrimaryUuid() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null)
            return null;
        return cachedInstance._primaryCubeUuid;
    }

    public static String getPrimaryHostname() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null || cachedInstance._primaryCube == null)
            return null;
        return cachedInstance._primaryCube.getHostname();
    }

    public static String getPrimaryIP() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null || cachedInstance._primaryCube == null)
            return null;
        return cachedInstance._primaryCube.getIPv4Address();
    }

    public static String getPrimarySerialNumber() {
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null || cachedInstance._primaryCube == null)
            return null;
        return cachedInstance._primaryCube.getSerialNumber();
    }

    public static ArrayList<String> getSecondaryHostnameList() {
        ArrayList<String> results = new ArrayList<String>();
        RegionInfo cachedInstance = getCachedInstance();
        if (cachedInstance == null || cachedInstance._secondaryCubes == null)
            return results;

        for (Cube cube : cachedInstance._secondaryCubes) {
            if (cube.getSetupState() == com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE)
                results.add(cube.getHostname());
        }
        return results;
    }

    public static String mapCubeUUIDToHostname(String uuid) {
        // Only the primary and COMPLETE secondaries are searched, and the first match wins. uuid
        // must not be null, since equals is called on it.
        for (Cube cube : getAllCubes()) {
            if (uuid.equals(cube.getUuid()))
                return cube.getHostname();
        }
        return null;
    }

    public static String mapHostnameToCubeUUID(String hostname) {
        for (Cube cube : getAllCubes()) {
            if (hostname.equals(cube.getHostname()))
                return cube.getUuid();
        }
        return null;
    }

    //
    // To reset means that the singleton will be recreated on the next request
    //
    public static void reset() {
        // Forces a reread on the next access even if the consistency level has not changed.
        _instance = null;
    }

    //
    // ////////////// Private variables and methods
    //

    private static final String CLASS = RegionInfo.class.getCanonicalName();
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

    private static RegionInfo _instance = null;
    private static LdapRepositoryCache _cache = RepositoryFactory.getNewRepositoryCache();
    /**
     * Returns the singleton and rebuilds it from the repository when there is none yet or the
     * cache consistency level has moved. Returns null when the repository is not configured or the
     * first read fails.
     */
    private static RegionInfo getCachedInstance() {
        String consistencyLevel = null;
        boolean recache = true;

        // The level is read before the repository data, so a change that lands during
        // readRegionInfo leaves the stored level behind and forces another reread on the next
        // call.
        consistencyLevel = _cache.getCurrentLevel();

        // With no instance, recache stays true, so the first call always tries to read.
        if (_instance != null)
            recache = !_cache.isCurrent(consistencyLevel);
        if (recache) {
            if (RepositoryFactory.isPersonRepositoryConfigured()) {
                try {
                    // _instance and the level are replaced only after a full successful read. On
                    // failure the previous instance, possibly null, is kept and the level is left
                    // unchanged, so the next call retries.
                    _instance = readRegionInfo();
                    _cache.setCacheLevel(consistencyLevel);

                } catch (Throwable t) {
                    // Failures are logged at info level and not rethrown; callers see only the old
                    // instance or null.
                    _logger.info("Failed to update RegionInfo cache. " + t.toString(), CLASS, "getCachedInstance");
                }
            } else {
                if (_logger.isTraceEnabled())
                    _logger.trace("Cache not updated because repository is not configured", CLASS, "getCachedInstance");
            }
        }
        return _instance;
    }

    // These instance variables define the output of this class. The
    // output is the state of the region as defined by LDAP repository data and
    // the local cube UUID from CubeRepository.getCubeUUID()
    private SystemRole _systemRole = null;
    private Cube _primaryCube = null;
    private ArrayList<Cube> _secondaryCubes = null;
    private String _regionName = null;
    private String _regionId = null;
    private String _primaryCubeUuid = null;

    /**
     * These defaults describe an unconfigured cube. readRegionInfo relies on the empty, non-null
     * secondary list, and on UNCONFIGURED remaining when the local cube is not found.
     */
    private RegionInfo() {
        _systemRole = SystemRole.UNCONFIGURED;
        _primaryCube = null;
        _secondaryCubes = new ArrayList<Cube>();
        _regionName = null;
        _regionId = null;
        _primaryCubeUuid = null;
    }

    private static RegionInfo readRegionInfo() throws Throwable {
        _logger.trace("Reading fresh region and cube info from CubeRepository...", CLASS, "readRegionInfo");
        RegionInfo result = new RegionInfo();
        RepositoryConnection connection = null;

        try
        {
            CubeRepository cubeRepo = null;
            Region region = null;
            Set<Cube> _cubes = null;
            Cube _cube = null;
            String uuid = CubeRepository.getCubeUUID();

            connection = RepositoryFactory.getSystemConnection(CLASS);
            cubeRepo = RepositoryFactory.getCubeRepository(connection);

            // We need both the Region and the cube information. They will both be
            // read into the RegionInfo object.
            region = cubeRepo.getRegion();
            // A missing region or an empty cube set aborts the read, and getCachedInstance then
            // keeps its previous instance.
            if (region == null)
                throw new IllegalStateException("No Region returned by cube repository.");
            _cubes = cubeRepo.listCubes();
            if ((_cubes == null) || (_cubes.size() == 0))
                throw new IllegalStateException("No Cubes returned by cube repository.");

            // Do the identification and copying
            result._regionName = region.getName();
            result._regionId = region.getRegionId();
            result._primaryCubeUuid = region.getPrimaryCubeUuid();

            // A null or empty primary UUID becomes "UNKNOWN" so the equals calls below never run
            // on null. If no cube carries that ID, _primaryCube stays null and every cube becomes
            // a secondary.
            if ((result._primaryCubeUuid == null) || (result._primaryCubeUuid.length() == 0))
                result._primaryCubeUuid = "UNKNOWN";

            for (Cube cube : _cubes) {
                // Sort out which is the local cube and which is the primary
                // cube and fill secondary cubes w/ the rest
                if (uuid != null && uuid.equals(cube.getUuid()))
                    _cube = cube;
                // The local cube is tracked separately and also lands in the primary or secondary
                // slot.
                if (result._primaryCubeUuid.equals(cube.getUuid())) {
                    result._primaryCube = cube;
                } else {
                    result._secondaryCubes.add(cube);
                }
            }

            // The current cube is primary or secondary based on its UUID.
            // Otherwise the current cube is unconfigured.
            if (result._primaryCubeUuid.equals(uuid)) {
                result._systemRole = SystemRole.PRIMARY;
            } else if (_cube != null) {
                result._systemRole = SystemRole.SECONDARY;
            } else {
                // The role stays UNCONFIGURED from the constructor; this is logged but not thrown.
                _logger.severe("Local cube not found in cube repository.", CLASS, "readRegionInfo");
            }
        } catch (Throwable t) {
            // BBPExceptions are logged without a stack trace and others with one; both are
            // rethrown.
            if (t instanceof BBPException)
                _logger.severe("Cannot read region information: " + t.toString(), CLASS, "readRegionInfo");
            else
                _logger.severe("Cannot read region information: " + t.toString(), CLASS, "readRegionInfo", t);
            throw t;
        } finally {
            // The connection is closed on success and on failure alike.
            if (connection != null) {
                connection.close();
            }
        }
        _logger.trace("Completed reading fresh region and cube info from CubeRepository.", CLASS, "readRegionInfo");
        return result;

    }
}
