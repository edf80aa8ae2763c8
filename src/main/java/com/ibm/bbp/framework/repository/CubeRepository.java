package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.domino.LdapUtils;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.BBPVersion;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Iterator;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Interface to be implemented by classes that support the operations
 * required to work with Cubes on the LDAP repository.
 */
public abstract class CubeRepository {

	private final static String CLASS = CubeRepository.class.getCanonicalName();

	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

	/**
	 * Can only be created by subclasses.
	 */
	protected CubeRepository() { }

	/**
	 * Adds a cube to the repository.
	 */
	public abstract void createCube(Cube cube) throws BBPException;

	/**
	 * Modifies/changes a cube in the repository.
	 */
	public abstract void changeCube(Cube cube) throws BBPException;

	/**
	 * Deletes a cube from the repository.
	 */
	public abstract void deleteCube(String cubeUuid) throws BBPException;

	/**
	 * @return the Cube associated with the specified serial number.
	 */
	public abstract Cube getCubeBySerial(String serialNumber) throws BBPException;

	/**
	 * @return the Cube associated with the specified UUID.
	 */
	public abstract Cube getCubeByUuid(String uuid) throws BBPException;

	/**
	 * @return the current Cube.
	 */
	public abstract Cube getThisCube() throws BBPException;

	/**
	 * @return a Set containing the Cubes currently registered in the repository.
	 */
	public abstract Set<Cube> listCubes() throws BBPException;


	//
	// Regions
	//
	
	/**
	 * Creates a region in the repository on this cube.
	 */
	public abstract void createRegion(Region region) throws BBPException;

	/**
	 * Deletes the region from the repository.
	 */
	public abstract void deleteRegion() throws BBPException;

	/**
	 * @return the region defined in the repository.
	 */
	public abstract Region getRegion() throws BBPException;

	/**
	 * Updates region information in the repository.
	 */
	public abstract void updateRegion(Region region) throws BBPException;


	//
	// Public Static Operations
	//
	
	/**
	 * @return the cube's UUID or null if not configured.
	 */
	public static String getCubeUUID() {
		// Never creates a UUID, so this returns null when neither bbpCubeUuid.properties nor
		// DominoRepository.properties holds one.
		return CubeUuid.getCubeUUID(false);
	}

	/**
	 * @return the cube's UUID after generating and storing a new UUID to be reused
	 * in the future, if no UUID is configured already.
	 */
	public static String generateCubeUUID() {
		// If none is stored, creates a random UUID and writes it to bbpCubeUuid.properties, so
		// later calls and later starts get the same value.
		return CubeUuid.getCubeUUID(true);
	}


	/**
	 * Workhorse method for removing the specified cube and any LDAP
	 * objects are related to it: objectclass ibm-bbpPrimaryRepositoryEntry,
	 * ibm-bbpSecondaryRepositoryEntry and all ibm-bbpOwnedEntry (projects,
	 * users, pamagents).
	 * Uses the system RepositoryConnection.
	 */
	public static void deleteCubeAndRelatedObjects(String cubeUuid) throws BBPException {
		deleteCubeAndRelatedObjects(cubeUuid,RepositoryFactory.getSystemConnection("deleteCubeAndRelatedObjects"));
	}


	/*
	 * Removes the specified cube and any LDAP objects are related to it:
	 * objectclass ibm-bbpPrimaryRepositoryEntry, ibm-bbpSecondaryRepositoryEntry
	 * and all ibm-bbpOwnedEntry (projects, users, pamagents).
	 */
	private static void deleteCubeAndRelatedObjects(String cubeUuid, RepositoryConnection connection) throws BBPException {
		final String METHOD = "deleteCubeAndRelatedObjects";
		BBPMessage bbpMessage;
		
		/*
		 * Delete the LDAP cube entry.  It has objectclass ibm-bbpPrimaryRepositoryEntry
		 * or ibm-bbpSecondaryRepositoryEntry
		 */
		CubeRepository repository = RepositoryFactory.getCubeRepository(connection);
		// The cube entry is deleted first. If deleteCube throws, the PAM account and the owned
		// entries are left untouched.
		repository.deleteCube(cubeUuid);
		println("Deleted Cube entry from LDAP.");

		/*
		 * Delete the PAM user account.
		 */
		try {
			// A missing PAM entry (NameNotFoundException) counts as nothing to delete and cleanup
			// goes on. Any other naming error aborts before owned entries are searched.
			String pamUserDn = DominoRepository.getPamUserDnForCube(cubeUuid);
			connection.getDirContext().destroySubcontext(pamUserDn);
			_logger.trace("deleteRegion successful.", CLASS, METHOD);
			println("Deleted PAM account from LDAP.");
		}
		catch (NamingException re) {
			// CommunicationException is tested first so that LDAP connection failures get the
			// connection error message rather than the generic BBP45705 one.
			if (re instanceof CommunicationException) {
				_logger.severe(re.toString(), CLASS, METHOD);
				bbpMessage = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger, CLASS, METHOD, re);
				println("Error connecting to LDAP while deleting PAM account.");
				throw new BBPException(bbpMessage);
			}
			else if (!(re instanceof NameNotFoundException)) {
				// Something other than missing entry.
				String d = "deletePamAccount - "+re.toString();
				bbpMessage = new BBPMessage("BBP45705", null, d);
				_logger.warning(bbpMessage, CLASS, METHOD);
				println("Error deleting PAM account: "+re.toString());
				throw new BBPException(bbpMessage);
			}
			else {
				_logger.trace("No PAM account to delete for cube uuid "+cubeUuid, CLASS, METHOD);
				println("No PAM account to delete for cube uuid "+cubeUuid);
			}
		}

		/*
		 *  Find and delete any owned objects.
		 *  ie objectclass ibm-bbpOwnedEntry: ibm-bbpcubeuuid = <cubeUuid>
		 *  These are Projects, TPDUsers and PAMAgents.
		 */
		NamingEnumeration<SearchResult> ne = null;
		SearchControls sc;
		String entrydn = null;
		// "1.1" is the LDAP marker for "return no attributes". Only each result's DN is needed to
		// delete it.
		String[] attrs = { "1.1" };
		// The cube uuid is passed as a filter argument so that it gets escaped.
		String search = "(&(objectclass=ibm-bbpOwnedEntry)(ibm-bbpcubeuuid={0}))";
		try {
			// ONELEVEL_SCOPE matches only direct children of the repository base. Count and time
			// limits of 0 mean no limit.
			sc = new SearchControls(SearchControls.ONELEVEL_SCOPE, 
					0, 0, attrs, false, false);
			ne = connection.getDirContext().search(DominoRepository.getRepositoryBase(),
					search, new Object[] { cubeUuid }, sc);
		}
		catch (NamingException re) {
			// Severe because this is not an expected error and processing stops
			String d = "deleteCubeAndRelatedObjects"+"search for owned objects - "+re.toString();
			bbpMessage = new BBPMessage("BBP45705", null, d);
			_logger.severe(bbpMessage, CLASS, METHOD);
			println("Error searching for objects owned by cube: "+re.toString());
			throw new BBPException(bbpMessage);			
		}
		try {
			// A failed delete of one entry is logged and skipped, so the remaining owned entries
			// are still removed.
			while (ne.hasMore()) {
				try {
					SearchResult sr = ne.next();
					entrydn = sr.getNameInNamespace();
					connection.getDirContext().destroySubcontext(entrydn);
					println("Deleted owned entry: "+entrydn);
				}
				catch (NamingException re) {
		            String msgNum ="BBP45798";
		            String d = "delete owned objects - "+re.toString();
					_logger.severe(msgNum,d, CLASS, METHOD);
					println("Error deleting owned entry: "+re.toString());
					println("  entrydn: "+entrydn);
				}
			}
		}
		catch (NamingException re) {
			// Severe because this is not an expected error and processing stops
			String d = "deleteCubeAndRelatedObjects - hasMore() - "+re.toString();
			_logger.severe("BBP45705",d, CLASS, METHOD, re);
			throw new BBPException(new BBPMessage("BBP45705", null, d));
		}
		finally {
			if (ne != null) {
				LdapUtils.closeAndReturnNull(ne);
			}
		}
	}


	/**
	 * Method updateCubeInfo. Updates the cube's information in the repository
	 * if anything about the cube has changed.
	 */
	public static void updateCubeInfo(RepositoryConnection connection) {

		// Every failure, including an unconfigured UUID or a cube missing from LDAP, is caught
		// below and only logged. Callers never get an exception.
		try {
			
			if (_logger.isTraceEnabled())
				_logger.trace("Start updateCubeInfo",CLASS,"updateCubeInfo");

			String cubeUUID = getCubeUUID();
			// Fully qualified name, e.g. "node1" and "example.com" give "node1.example.com".
			String hostname = NetExternals.getHostname()+"."+NetExternals.getDomainName();
			String IPv4Address = NetExternals.getPrivateIpAddress().getHostAddress();
			String serialNumber = NetExternals.getSerialNumberForDisplay();
			BBPVersion bbpVersion = OSUtils.getBbpVersion();
			// The stored setup state is always forced to COMPLETE here, whatever it was before.
			com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState setupState = com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE;
			String defaultBBPAdminID = OSUtils.getDefaultBBPAdminID();
			String defaultOSAdminID = OSUtils.getDefaultOSAdminID();
			OSUtils.OSArchitecture osArch = OSUtils.getOSArchitecture();
			OSUtils.OSFamily osFamily = OSUtils.getOSFamily();
			OSUtils.OSType osType  = OSUtils.getOSType();

			CubeRepository cubeRepos = RepositoryFactory.getCubeRepository(connection);
			//
			// Modify Cube entry changed
			//
			Cube origCube = cubeRepos.getCubeByUuid(cubeUUID);

			//
			// Collect changes
			//
			Cube modCube = new Cube(cubeUUID);
			// modCube carries only the UUID plus each field whose local value differs from the
			// stored one. changeCube is called only if at least one field differs.
			boolean cubeChanged = false;
			// Serial number, hostname, IPv4 address and version are compared by equals on the
			// local value, so those local values must not be null.
			if (!serialNumber.equals(origCube.getSerialNumber())) {
				modCube.setSerialNumber(serialNumber);
				cubeChanged = true;
			}
			if (!hostname.equals(origCube.getHostname())) {
				modCube.setHostname(hostname);
				cubeChanged = true;
			}
			if (!IPv4Address.equals(origCube.getIPv4Address())) {
				modCube.setIPv4Address(IPv4Address);
				cubeChanged = true;
			}
			if (!bbpVersion.equals(origCube.getBBPVersion())) {
				modCube.setBBPVersion(bbpVersion);
				cubeChanged = true;
			}
			if (setupState != origCube.getSetupState()) {
				modCube.setSetupState(setupState);
				cubeChanged = true;
			}
			// The admin IDs may be null on either side, so the comparison is null-aware.
			if (defaultBBPAdminID == null ? origCube.getDefaultBBPAdminId() != null
					: !defaultBBPAdminID.equals(origCube.getDefaultBBPAdminId())) {
				modCube.setDefaultBBPAdminId(defaultBBPAdminID);
				cubeChanged = true;
			}
			if (defaultOSAdminID == null ? origCube.getDefaultOSAdminId() != null
					: !defaultOSAdminID.equals(origCube.getDefaultOSAdminId())) {
				modCube.setDefaultOSAdminId(defaultOSAdminID);
				cubeChanged = true;
			}
			// Enum fields are compared by identity.
			if (osArch != origCube.getOsArchitecture()) {
				modCube.setOsArchitecture(osArch);
				cubeChanged = true;
			}
			if (osFamily != origCube.getOsFamily()) {
				modCube.setOsFamily(osFamily);
				cubeChanged = true;
			}
			if (osType != origCube.getOsType()) {
				modCube.setOsType(osType);
				cubeChanged = true;
			}
			//
			// Modify cube
			//
			if (cubeChanged) {
				cubeRepos.changeCube(modCube);
				if (_logger.isTraceEnabled())
					_logger.trace("Saved cube info changes.",CLASS,"updateCubeInfo");
			} else {
				if (_logger.isTraceEnabled())
					_logger.trace("Cube info is up to date, exiting.",CLASS,"updateCubeInfo");
			}
			
		} catch (Throwable e) {
			_logger.warning("Caught exception while trying to update cube information in LDAP: "+e, CLASS, "updateCubeInfo");
			_logger.warning("Will retry at next SAF startup.", CLASS, "updateCubeInfo");
		}
		
	}



	//
	// Command line testing.
	//
	
	private static boolean _commandline = false;
	protected static boolean isCommandline() {
		return _commandline;
	}
	// Print to system.out only if commandline.
	protected static void println(String line) {
		// Output appears only after main has set _commandline. Callers that use this class as a
		// library print nothing.
		if (_commandline) System.out.println(line);
	}


		
	/**
	 * Always ends the process with exit status 1.
	 */
	private static void usage() {
		System.out.println("ldaprepo.sh --region - Work with repository region information.");
		System.out.println("");
		System.out.println("Usage:");
		System.out.println("");
		System.out.println("ldaprepo.sh --region --print");
		System.out.println("  Prints region topology as stored in LDAP.");
		System.out.println("");
		System.out.println("ldaprepo.sh --region --removecube --login adminsys adminsys-pwd --uuid uuid | --serial serial | --host host");
		System.out.println("  Removes specified cube from LDAP repository.");
		System.out.println("  Cube is identified by cubeuuid, serial number or host.");
		System.out.println("");
		System.out.println("ldaprepo.sh --region --addcube --login adminsys adminsys-pwd --uuid uuid --serial serial --host host --ip ipAddress [--version v.r.m]");
		System.out.println("  Adds dummy secondary cube to LDAP repository");
		System.out.println("  Cube is identified by cubeuuid, serial number, host AND ip address.");
		System.out.println("  version defaults to currently installed BBP product version.");
		System.out.println("");
		System.exit(1);
	}
	
	/**
	 * Matches the region's primary cube UUID without regard to case. Returns null if region or
	 * cubes is null, or if nothing matches.
	 */
	private static Cube primaryCube(Region region, Set<Cube> cubes) {
		if ((region == null) || (cubes == null))
			return null;
		Iterator<Cube> iter = cubes.iterator();
		while (iter.hasNext()) {
			Cube cube = iter.next();
			if (cube.getUuid().equalsIgnoreCase(region.getPrimaryCubeUuid())) {
				return cube;
			}
		}
		return null;
	}
	
	private static void doPrint(String[] args) {

		System.out.println("***************************");
		System.out.println("* LDAP Region Information *");
		System.out.println("***************************");

		Region gaRegion = null;
		Set<Cube> cubes = null;
		String prefx = "";
		try {

			RepositoryConnection connection = RepositoryFactory.getSystemConnection("ldaprepo");
			CubeRepository cubeRepos = RepositoryFactory.getCubeRepository(connection);
			
			
			// Region errors are caught here so that the cube list is still printed when it was
			// fetched. If getRegion throws, cubes stays null.
			try {
				gaRegion = cubeRepos.getRegion();
				cubes = cubeRepos.listCubes();
				gaRegion.print(System.out,prefx);
				
				Cube primaryCube = primaryCube(gaRegion, cubes);
				String primaryHostname = "UNKNOWN";
				if (primaryCube != null)
					primaryHostname = primaryCube.getHostname();
				System.out.println(prefx+"  primaryHostName=<"+primaryHostname+">");
				
				System.out.println(prefx+"--- This cube ---");
				String cubeUuid = CubeRepository.getCubeUUID();
				System.out.println(prefx+"  cubeUuid=<"+cubeUuid+">");
				if ((cubeUuid == null) || (gaRegion == null))
					System.out.println(prefx+"  isPrimary=<UNKNOWN>");
				else {
					boolean isPrimary = cubeUuid.equals(gaRegion.getPrimaryCubeUuid());
					System.out.println(prefx+"  isPrimary=<"+isPrimary+">");
				}

			} catch (Exception e) {
				System.out.println("LDAP Region not available: "+e.toString());
			}
			if (cubes == null)
				System.out.println("LDAP Cube list is NULL!!!");
			else {
				Iterator<Cube> iter = cubes.iterator();
				while (iter.hasNext()) {
					Cube cube = iter.next();
					cube.print(System.out,prefx);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Locate the cube in the repository and remove it and all related objects
	 * from the repository.
	 */
	private static void doRemove(String[] args) {
		String adminSys = null;
		String adminSysPwd = null;
		String uuid = null;
		String serialNumber = null;
		String hostname = null;

		//
		// Command line flag parsing
		//
		
		try {
		// Parsing starts at 1 because args[0] is the command. Each option consumes its value. A
		// value missing at the end only prints a message, and the completeness checks below then
		// report it.
		for (int i=1; i<args.length; i++) {
			if (args[i].equals("--login")) {
				// Require two more args after --login
				if (i+2 >= args.length) {
					System.out.println("--login user or password argument is missing.");
					// A --login with too few values is skipped. The following tokens are then
					// parsed as options, and the required-login check below fails.
					continue;
				}
				else {
					i++;
					adminSys = args[i];
					i++;
					adminSysPwd = args[i];
				}
			}
			else if (args[i].equals("--uuid")) {
				i++;
				if (i == args.length) {
					System.out.println("uuid argument is missing.");
				}
				else {
					uuid = args[i];
				}
			}
			else if (args[i].equals("--serial")) {
				i++;
				if (i == args.length) {
					System.out.println("serial number argument is missing.");
				}
				else {
					serialNumber = args[i];
				}
			}
			else if (args[i].equals("--host")) {
				i++;
				if (i == args.length) {
					System.out.println("host argument is missing.");
				}
				else {
					hostname = args[i];
				}
			}
			else {
				usage();
				return;
			}
		}
		
		//
		// Check parsed options for completeness.
		//
		if ((adminSys == null) || (adminSysPwd == null)) {
			System.out.println("--login user password option is required.");
			usage();
			return;
		}
		if ((uuid == null) && (serialNumber == null) && (hostname == null)) {
			System.out.println("--uuid, --serial or --host option is required.");
			usage();
			return;
		}
		
		
		System.out.println("Removing secondary cube from region...");
			
		RepositoryConnection connection = RepositoryFactory.getConnection(adminSys, 
				new Password(adminSysPwd));
		
		CubeRepository cubeRepos = RepositoryFactory.getCubeRepository(connection);

		// Find the cube from the list of cubes registered in the repository.
		Set<Cube> ldapCubes = cubeRepos.listCubes();
		Iterator<Cube> iter = ldapCubes.iterator();
		Cube foundCube = null;
		// Any of the given identifiers may match. There is no break, so when several cubes match,
		// the last one in the set's iteration order is removed.
		while (iter.hasNext()) {
			Cube cube = iter.next();
			if ((uuid != null) && uuid.equalsIgnoreCase(cube.getUuid()))
				foundCube = cube;
			if ((serialNumber != null) && serialNumber.equalsIgnoreCase(cube.getSerialNumber()))
				foundCube = cube;
			if ((hostname != null) && hostname.equalsIgnoreCase(cube.getHostname()))
				foundCube = cube;
		}
		if (foundCube != null) {
			// Delete
			CubeRepository.deleteCubeAndRelatedObjects(foundCube.getUuid(),connection);
		}
		else {
			System.out.println("Cube was not found in the repository.");
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private static void doAdd(String[] args) {
		String adminSys = null;
		String adminSysPwd = null;
		String uuid = null;
		String serialNumber = null;
		String hostname = null;
		String ipAddress = null;
		String version = null;

		//
		// Command line flag parsing
		//
		
		try {
		for (int i=1; i<args.length; i++) {
			if (args[i].equals("--login")) {
				// Require two more args after --login
				if (i+2 >= args.length) {
					System.out.println("--login user or password argument is missing.");
					continue;
				}
				else {
					i++;
					adminSys = args[i];
					i++;
					adminSysPwd = args[i];
				}
			}
			else if (args[i].equals("--uuid")) {
				i++;
				if (i == args.length) {
					System.out.println("uuid argument is missing.");
				}
				else {
					uuid = args[i];
				}
			}
			else if (args[i].equals("--serial")) {
				i++;
				if (i == args.length) {
					System.out.println("serial number argument is missing.");
				}
				else {
					serialNumber = args[i];
				}
			}
			else if (args[i].equals("--host")) {
				i++;
				if (i == args.length) {
					System.out.println("host argument is missing.");
				}
				else {
					hostname = args[i];
				}
			}
			else if (args[i].equals("--ip")) {
				i++;
				if (i == args.length) {
					System.out.println("ip argument is missing.");
				}
				else {
					ipAddress = args[i];
				}
			}
			else if (args[i].equals("--version")) {
				i++;
				if (i == args.length) {
					System.out.println("version argument is missing.");
				}
				else {
					version = args[i];
				}
			}
			else {
				usage();
				return;
			}
		}
		
		//
		// Check parsed options for completeness.
		//
		if ((adminSys == null) || (adminSysPwd == null)) {
			System.out.println("--login user password option is required.");
			usage();
			return;
		}
		// All four of uuid, serial, host and ip are required. Every missing one is reported before
		// usage exits.
		if ((uuid != null) && (serialNumber != null) && (hostname != null)
				&& (ipAddress != null)) {
			// ok
		}
		else {
			if (uuid == null)
				System.out.println("--uuid option is required.");
			if (serialNumber == null)
				System.out.println("--serial option is required.");
			if (hostname == null)
				System.out.println("--host option is required.");
			if (ipAddress == null)
				System.out.println("--ip option is required.");
			usage();
			return;
		}
		
		
		// Without --version, the currently installed BBP version is recorded.
		BBPVersion bbpVersion = null;
		if (version == null)
			bbpVersion = OSUtils.getBbpVersion();
		else
			bbpVersion = new BBPVersion(version);
		
		System.out.println("Adding dummy secondary cube to region");
			
		RepositoryConnection connection = RepositoryFactory.getConnection(adminSys, 
				new Password(adminSysPwd));
		CubeRepository cubeRepos = RepositoryFactory.getCubeRepository(connection);
		
		//
		// Gather up the cube info.
		//
		Cube cube = new Cube(uuid);
		cube.setHostname(hostname);
		cube.setSerialNumber(serialNumber);
		cube.setIPv4Address(ipAddress);
		cube.setBBPVersion(bbpVersion);
		
		cubeRepos.createCube(cube);
		System.out.println("Dummy secondary cube successfully added to repository");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * Command line interface to cube management.
	 * args[0] is the command:
	 * --print
	 * --removecube --login AdminSysID AdminSysPasswd --uuid uuid OR --serial serial OR --host hostname
	 * --addcube --login AdminSysID AdminSysPasswd --uuid uuid --serial serial --host hostname --ip ipAddress [--version v.r.m]
	 */
	public static void main(String[] args) {

		// Set before dispatch so that println in the shared static methods echoes progress to the
		// console.
		_commandline = true;
		// --print takes no further arguments. --removecube and --addcube need at least one option
		// after the command.
		if ((args.length == 1) && args[0].equals("--print")) {
			doPrint(args);
		}
		else if ((args.length > 1) && args[0].equals("--removecube")) {
			doRemove(args);
		}
		else if ((args.length > 1) && args[0].equals("--addcube")) {
			doAdd(args);
		}
		else {
			usage();
		}
	}

}
