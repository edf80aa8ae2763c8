/*
 * Reconciles one cube's regional application registrations and user enrollments with the local
 * enrollment table, mostly treating the local side as the reference. doSync calls init, which
 * opens a system connection and loads these into fields: the existing user ids, the regional
 * client app list, the regional server app list and the local app list. It then calls
 * synchUserEnrollment, and its finally block calls close whether or not those steps throw.
 * synchUserEnrollment aligns the client and then the server registrations, each reloading its
 * regional list after changes, and then passes every local app through checkEnrollments, which
 * reads the same fields. Because this state lives in fields, an instance handles one sync at a
 * time.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.LocalEnrollableApp;
import com.ibm.bbp.bcrepository.LocalEnrollmentTable;
import com.ibm.bbp.region.common.SyncCubeComponent;
import com.ibm.bbp.region.common.SyncCubeInfo;
import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;
import java.util.Set;

/**
 * Synchronizes the regional (LDAP) view of client and server applications and
 * their user enrollments with the local enrollment table.
 */
public class RegionalAppSync extends SyncCubeComponent {

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    private static final String CLASS = RegionalAppSync.class.getCanonicalName();
    /**
     * Doubles as the initialized flag: init returns early while this is non-null, and close resets
     * it to null.
     */
    private SyncCubeInfo _syncInfo = null;

	RepositoryConnection _conn = null;
	PersonRepository _peopleRep = null;
	RegionalAppRepository _regionalAppRep = null;
	
	/**
	 * Scopes both regional list queries and becomes the first part of every regional id built from
	 * a local app.
	 */
	private String _cubeuuid = null;
	
	/**
	 * User ids that currently exist; an enrollment of any uid outside this set is deleted rather
	 * than copied.
	 */
	private Set<String> _people = null;
	private ArrayList<RegionalServerAppId> _regionServerApps = null;
	private ArrayList<RegionalClientAppId> _regionClientApps = null;
	private ArrayList<LocalEnrollableApp> _localApps = null;

	static boolean RESYNCH_ENABLED = true;
	
    
	/**
	 * Performs the regional/local application and enrollment synchronization
	 * for the current cube.
	 */
	public void doSync(SyncCubeInfo syncInfo) throws BBPException {
		try {
			// Must run before the sync step, because every check method reads the fields that init
			// fills.
			init(syncInfo);			// Setup before executing
			synchUserEnrollment(syncInfo);	// Perform region/local enrollment check
		} finally {
			// Runs even when init or the sync throws, so the connection is released and _syncInfo
			// is cleared, which makes the next doSync initialize again.
			close();
		}
	}

	/**
	 * Initialize member data for synchronization operations.
	 */
	void init(SyncCubeInfo syncInfo) throws BBPException {
		// Loads state once per sync. doSync clears it when done, so each doSync loads fresh
		// lists and uses its own syncInfo.
		if (_syncInfo != null) return;	// We are already initialized
		_syncInfo = syncInfo;
		
		_cubeuuid = CubeRepository.getCubeUUID();

		_conn = RepositoryFactory.getSystemConnection("RepositorySync");
		_peopleRep = RepositoryFactory.getPersonRepository(_conn);
		_people = _peopleRep.listUserIds();
		
		_regionalAppRep = new RegionalAppRepository(_conn);
		
		// toArrayList turns a null result into an empty list, so the loops below run zero times
		// instead of failing.
		_regionServerApps = toArrayList(_regionalAppRep.listServerAppsForCube(_cubeuuid));
		_regionClientApps = toArrayList(_regionalAppRep.listClientAppsForCube(_cubeuuid));
		
		// Loaded once and never reloaded, so every check in this sync compares against the same
		// local snapshot.
		_localApps = LocalEnrollmentTable.listApplications();
	}
	
	/**
	 * Closes the connection first, then drops references; resetting _syncInfo is what allows init
	 * to run again.
	 */
	private void close() {
		if (_conn != null) _conn.close();
		_conn = null;
		_syncInfo = null;
		_peopleRep = null;
		_people = null;
		_regionalAppRep = null;
		_regionServerApps = null;
	}
	
	@Override
	protected void finalize() {
		// Last-resort release of a connection that is still open if the object is collected
		// without close having run.
		close();
	}
	
	/**
	 * The app type comes from LocalEnrollableApp.appTypeFor, giving a key that can be looked up in
	 * _localApps.
	 */
	private LocalEnrollableApp toLocalEnrollableApp(RegionalAppInfo regionApp) {
		return new LocalEnrollableApp(
						LocalEnrollableApp.appTypeFor(regionApp), 
						regionApp.getProductToolkitUuid(), 
						regionApp.getApplicationId());
	}
	
	private RegionalServerAppId toRegionalServerAppId(LocalEnrollableApp localApp) {
		// Callers filter or switch on the type first, so this throw is reached only if a caller
		// passes an app of another type.
		if (localApp.getAppType() != LocalEnrollableApp.AppType.SERVER)
			throw new IllegalArgumentException("Application " + localApp + " is not correct type.");
		// Uses _cubeuuid, so it is valid only after init has run.
		return new RegionalServerAppId(_cubeuuid,localApp.getToolkitUuid(),localApp.getAppid());
	}
	
	private RegionalClientAppId toRegionalClientAppId(LocalEnrollableApp localApp) {
		if (localApp.getAppType() != LocalEnrollableApp.AppType.CLIENT)
			throw new IllegalArgumentException("Application " + localApp + " is not correct type.");
		return new RegionalClientAppId(_cubeuuid, localApp.getToolkitUuid(),localApp.getAppid());
	}
	
	/**
	 * Keeps element order, for example {a,b} becomes [a,b]; a null array gives an empty list.
	 */
	private static <E> ArrayList<E> toArrayList(E[] arr) {
		ArrayList<E> retVal = new ArrayList<E>();
		if (arr == null) return retVal;
		for (E elem : arr) retVal.add(elem);
		return retVal;
	}

	/**
	 * Deregisters regional SERVER apps that do not exist locally and registers
	 * local SERVER apps that are missing regionally. The regional list is
	 * reloaded if anything changed.
	 */
	void checkServerApps() throws BBPException {
		// Counts deregistrations plus registrations; any non-zero total triggers the reload at the
		// end.
		int changes = 0;

		if (logger.isTraceEnabled()) {
			logger.trace("Resynching LDAP and local lists of SERVER apps...", CLASS, "checkApps");
		}
		
		
		if (logger.isTraceEnabled())
			logger.trace("Look for regional apps that do not exist locally...", CLASS, "checkApps");
		for (RegionalServerAppId appInfo : _regionServerApps) {
			LocalEnrollableApp app = toLocalEnrollableApp(appInfo);
			if (_localApps.contains(app) == false) {
				if (logger.isTraceEnabled()) {
					logger.trace("Found app in LDAP that is not in local repository", CLASS, "checkApps");
					logger.trace("..Deleting app=" + appInfo, CLASS, "checkApps");
				}
				// Only the repository changes here; the list being iterated is the one loaded in
				// init, so the loop is not disturbed.
				_regionalAppRep.deregisterServerApp(appInfo);
				_syncInfo.reportGeneralAction("Deregistered extra application " + app 
						+ ". It was registered in LDAP, but not registered locally.",
						CLASS);
				changes++;
			}
		}
		
		if (logger.isTraceEnabled())
			logger.trace("Look for local apps that are missing from regional view...", CLASS, "checkApps");
		for (LocalEnrollableApp app : _localApps) {
			if (app.getAppType() != LocalEnrollableApp.AppType.SERVER) continue;
			RegionalServerAppId regionApp = toRegionalServerAppId(app);
			// This still compares against the list from init, but entries removed in the first
			// pass were absent locally, so no local app can match them.
			if (_regionServerApps.contains(regionApp) == false) {
				if (logger.isTraceEnabled()) {
					logger.trace("Found application in local repository that is not in LDAP", CLASS, "checkApps");
					logger.trace("  Registering application " + regionApp, CLASS, "checkApps");
				}
				_regionalAppRep.registerServerApp(regionApp);
				_syncInfo.reportGeneralAction("Registered missing application " + app 
						+ ". It was registered locally but not in LDAP.",
						CLASS);
				changes++;
			}
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace(changes + " application level SERVER app changes made.", CLASS, "checkApps");
		}
		// Reload only when something changed, for example 2 deregistered plus 1 registered gives
		// 3. With zero changes, the list from init still matches the repository.
		if (changes > 0) _regionServerApps = 
			toArrayList(_regionalAppRep.listServerAppsForCube(_cubeuuid)); // Reload
	}

	void checkClientApps() throws BBPException {
		int changes = 0;

		if (logger.isTraceEnabled()) {
			logger.trace("Resynching LDAP and local lists of CLIENT apps...", CLASS, "checkClientApps");
		}
		
		
		if (logger.isTraceEnabled())
			logger.trace("Look for regional apps that do not exist locally...", CLASS, "checkClientApps");
		for (RegionalClientAppId appInfo : _regionClientApps) {
			LocalEnrollableApp app = toLocalEnrollableApp(appInfo);
			if (_localApps.contains(app) == false) {
				// Unlike the server pass, client changes are logged at info level whether or not
				// trace is enabled.
				logger.info("Found application in LDAP that is not in local repository.", CLASS, "checkClientApps");
				logger.info("  Unregistering application " + appInfo, CLASS, "checkClientApps");
				_regionalAppRep.deregisterClientApp(appInfo);
				_syncInfo.reportGeneralAction("Deregistered extra application " + app 
						+ ". It was registered in LDAP, but not registered locally.",
						CLASS);
				changes++;
			}
		}
		
		if (logger.isTraceEnabled())
			logger.trace("Look for local apps that are missing from regional view...", CLASS, "checkClientApps");
		for (LocalEnrollableApp app : _localApps) {
			if (app.getAppType() != LocalEnrollableApp.AppType.CLIENT) continue;
			RegionalClientAppId regionApp = toRegionalClientAppId(app);
			if (_regionClientApps.contains(regionApp) == false) {
				logger.info("Found application in local repository that is not in LDAP.", CLASS, "checkClientApps");
				logger.info("  Registering app=" + regionApp, CLASS, "checkClientApps");
				_regionalAppRep.registerClientApp(regionApp);
				_syncInfo.reportGeneralAction("Registered missing application " + app 
						+ ". It was registered locally but not in LDAP.",
						CLASS);
				changes++;
			}
		}
		
		if (logger.isTraceEnabled()) {
			logger.trace(changes + " application level CLIENT application changes made.", CLASS, "checkClientApps");
		}
		// The same reload rule as the server pass, applied to the client list.
		if (changes > 0) _regionClientApps = 
			toArrayList(_regionalAppRep.listClientAppsForCube(_cubeuuid)); // Reload
	}
	
	private void unenrollRegionUser(RegionalAppInfo app, String userId) throws BBPException {
		// Picks the removeUser overload from the runtime type; any other RegionalAppInfo
		// implementation throws with its class name.
		if (app instanceof RegionalClientAppId)
			_regionalAppRep.removeUser((RegionalClientAppId)app, userId);
		else if (app instanceof RegionalServerAppId)
			_regionalAppRep.removeUser((RegionalServerAppId)app, userId);
		else throw new IllegalArgumentException(app.getClass().getName());
	}
	
	private void enrollRegionUser(RegionalAppInfo app, String userId) throws BBPException {
		// The same type dispatch as unenrollRegionUser, for adding a user.
		if (app instanceof RegionalClientAppId)
			_regionalAppRep.addUser((RegionalClientAppId)app, userId);
		else if (app instanceof RegionalServerAppId)
			_regionalAppRep.addUser((RegionalServerAppId)app, userId);
		else throw new IllegalArgumentException(app.getClass().getName());
	}
	
	/**
	 * Compares the regional and local user enrollments of one application when
	 * the timestamps differ or a manual resynch was requested. Enrollments of
	 * users that no longer exist are removed on both sides, regional enrollments
	 * missing locally are removed, and local enrollments missing regionally are
	 * added to the region. Each change is reported to the sync info.
	 */
	void checkEnrollments(LocalEnrollableApp app) throws BBPException {
		ArrayList<String> localList = LocalEnrollmentTable.listUsers(app);
		ArrayList<String> regionList = null;
		String appName = null;
		RegionalAppInfo regionApp = null;
		
		String localTimestamp = null;
		String regionTimestamp = null;
		
		// A user-initiated sync forces the full comparison even when the timestamps match.
		boolean manualResynch = _syncInfo.isSyncUserInitiated();
		
		localTimestamp = app.getModifyTimestamp();
		// The placeholder keeps the equals calls below from being made on null.
		if (localTimestamp == null) localTimestamp = "localnull";
		
		switch(app.getAppType()) {
		case CLIENT:
			appName = "ClientApp(" + app.getToolkitUuid() + "," + app.getAppid() + ")";
			regionApp = toRegionalClientAppId(app);
			regionTimestamp = _regionalAppRep.getModifyTimestamp(regionApp);
			// equals returns false for a null regional timestamp, so the lists are compared. For
			// example, local "A" with region "A" and no manual request returns early, while region
			// null proceeds.
			if (localTimestamp.equals(regionTimestamp) && !manualResynch) {
				if (logger.isTraceEnabled())
					logger.trace("Application timestamps match. App=" + appName 
							+ ", timestamps=" + localTimestamp, CLASS, "checkEnrollments");
				return; // No update needs to be done
			}
			// The cast selects the client overload, because regionApp is declared only as
			// RegionalAppInfo.
			regionList = toArrayList(_regionalAppRep.listEnrolledUsers((RegionalClientAppId)regionApp));
			break;
		case SERVER:
			appName = "ServerApp(" + app.getToolkitUuid() + "," + app.getAppid() + ")";
			regionApp = toRegionalServerAppId(app);
			regionTimestamp = _regionalAppRep.getModifyTimestamp(regionApp);
			if (localTimestamp.equals(regionTimestamp) && !manualResynch) {
				if (logger.isTraceEnabled())
					logger.trace("Application timestamps match. App=" + appName 
							+ ", timestamps=" + localTimestamp, CLASS, "checkEnrollments");
				return; // No update needs to be done
			}

			regionList = toArrayList(_regionalAppRep.listEnrolledUsers((RegionalServerAppId)regionApp));				
			break;
		// Any type other than CLIENT or SERVER stops the whole sync with this exception.
		default:
			throw new IllegalArgumentException("Unsupported AppType <" 
					+ app.getAppType() + "> in " + app);
		}
		logger.info("Manual resynch or enrollment timestamps do not match for application " + appName, CLASS, "checkEnrollments");
		logger.info("  Local timestamp: " + localTimestamp, CLASS, "checkEnrollments");
		logger.info("  Region timestamp: " + regionTimestamp, CLASS, "checkEnrollments");

		logger.info("  Comparing user enrollment for this application...", CLASS, "checkEnrollments");
			
		// Find all users that current region list believes are enrolled in this application
		for (String uid : regionList) {
			// A missing user is checked before local enrollment. For example, with region [u1,u2],
			// local [u2] and people {u2}, u1 is removed as nonexistent and u2 is kept.
			if (_people.contains(uid) == false) {
				logger.info("Found enrolled user in LDAP that no exists as a user", CLASS, "checkEnrollments");
				logger.info("  Unenrolling user " + uid, CLASS, "checkEnrollments");
				unenrollRegionUser(regionApp, uid);
				_syncInfo.reportUserAction(uid, SyncCubeInfo.UserAction.DEL, "Deleted region enrollment for userId=" 
						+ uid + " from " + appName 
						+ " because user no longer exists.",
						CLASS);
			} else if (localList.contains(uid) == false) {
				logger.info("Found enrolled user in LDAP that is not in local repository", CLASS, "checkEnrollments");
				logger.info("  Unenrolling user " + uid, CLASS, "checkEnrollments");
				unenrollRegionUser(regionApp, uid);
				_syncInfo.reportUserAction(uid, SyncCubeInfo.UserAction.DEL, "Unenrolled userId=" 
						+ uid + " from " + appName 
						+ " because user is not enrolled locally.",
						CLASS);
			}				
		}
		
		// Find all users that the local DB believes are enrolled in this application.
		for (String uid : localList) {
			// Continuing the example, with local [u2,u3] and people {u2,u3}, u3 is enrolled
			// regionally. regionList is not reloaded, but the first loop removed only users that
			// were absent locally or no longer exist.
			if (_people.contains(uid) == false) {
				logger.info("Found local enrolled user that no longer exists as a user.", CLASS, "checkEnrollments");
				logger.info("  Unenrolling user " + uid, CLASS, "checkEnrollments");
				LocalEnrollmentTable.unenrollUser(app, uid,null);
				_syncInfo.reportUserAction(uid, SyncCubeInfo.UserAction.DEL, "Deleted local enrollment for userId=" 
						+ uid + " from " + appName 
						+ " because user no longer exists.",
						CLASS);
			} else if (regionList.contains(uid) == false) {
				logger.info("Found local enrolled user that is not in LDAP repository", CLASS, "checkEnrollments");
				logger.info("  Enrolling user " + uid, CLASS, "checkEnrollments");
				enrollRegionUser(regionApp, uid);				
				_syncInfo.reportUserAction(uid, SyncCubeInfo.UserAction.ADD, "Enrolled userId=" 
						+ uid + " in " + appName 
						+ " because user is enrolled locally.",
						CLASS);
			}
		}
	}

	/**
	 * Synchronizes the client and server application lists, then compares the
	 * regional and local user enrollments of every local application.
	 */
	void synchUserEnrollment(SyncCubeInfo syncInfo) throws BBPException {

		// Registrations are aligned first, so each local CLIENT or SERVER app has a regional entry
		// before its users are compared.
		checkClientApps();
		checkServerApps();

		if (logger.isTraceEnabled())
			logger.trace("Comparing region and local user enrollment lists...", CLASS, "synchUserEnrollment");
		
		for (LocalEnrollableApp app : _localApps) {
			// Every local app is passed in, so an app of a type other than CLIENT or SERVER makes
			// checkEnrollments throw.
			checkEnrollments(app);
		}
	}
}
