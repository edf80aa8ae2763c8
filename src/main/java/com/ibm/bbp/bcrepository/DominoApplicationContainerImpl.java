/*
 * Stores Domino containers as rows of a DOMINOCONTAINERS table in the repository schema and builds
 * them back into objects. The static finders check out a pooled data source and run a
 * parameterized SELECT, then build each result row into an instance through the ResultSet
 * constructor. createAndBindImpl only builds a NEW object in memory with a fresh key and binds it
 * to a component; nothing reaches the table until commitChanges or commitToRepository runs. Commit
 * chooses insert, update or delete from the object state and then resets the state to UNCHANGED.
 * Table creation and removal are separate static calls.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Details of a IBM Domino Container.
 */
class DominoApplicationContainerImpl extends DominoApplicationContainer {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Passed as the class context to every trace and error-handling call in this class.
	 */
	private static final String CLASS = DominoApplicationContainerImpl.class.getCanonicalName();

	private static BBPLogger _logger = RepositoryUtils.getLogger();

	/////////////////////////////////////
	// Member Variables
	/////////////////////////////////////
	private static final RepositoryUtils.ObjectType OBJECTTYPE = RepositoryUtils.ObjectType.DOMINOCONTAINER;

	/**
	 * The row constructor reads columns 1 to 4 by position, so this order must match it: key,
	 * toolkit name, data path, program path.
	 */
	private static final String ALL_COLUMNS = "REPOSITORYKEY, TOOLKITNAME, DATAPATH, PROGRAMPATH";

	/**
	 * Passed only as the Status action's second constructor argument; every other action passes 0
	 * there.
	 */
	private static final int POLLTIME_30_SECS = 30;

	/////////////////////////////////////
	// Repository Methods
	/////////////////////////////////////
	
	/**
	 * Construct simple object with key value only. Intended for access by other classes in this package.
	 */
	protected DominoApplicationContainerImpl(int repositoryKey) {
		// Fields other than the key stay unset here; createAndBindImpl fills them in right after
		// construction.
		super(repositoryKey);
	}

	/**
	 * Construct and initialize object from row in the database
	 */
	DominoApplicationContainerImpl(BcRepositoryDataSource datasource, ResultSet resultSet) throws BBPException {
		final String METHOD = "DominoApplicationContainerImpl";
		int key = -1;
		try {
			//REPOSITORYKEY, TOOLKITNAME, DATAPATH, PROGRAMPATH
			key = resultSet.getInt(1);
			// The key is stored first because the using-toolkit lookup below is keyed on
			// _repositoryKey.
			_repositoryKey = key;
			// String columns go through getResultString, which trims whitespace from both ends and
			// keeps SQL NULL as null.
			_toolkitName = getResultString(resultSet, 2);
			_dataPath = getResultString(resultSet, 3);
			_programPath = getResultString(resultSet, 4);
			
			// A row just loaded matches the table, so it is marked UNCHANGED and a later commit
			// writes nothing for it.
			setObjectState(RepositoryObjectState.UNCHANGED);
			// Get array of product toolkit UUIDs of using component
			ArrayList uuids = ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(datasource, _repositoryKey);
			if (uuids != null) {
				_usingProductToolkitUUIds = new String[uuids.size()];
				uuids.toArray(_usingProductToolkitUUIds);
			}
		} catch (SQLException e) {
			// Every SQLException from reading the row leaves as a BBPException built by
			// handleSQLException.
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		}
		_logger.traceFiner("Constructed DominoContainer from ResultSet: " + this.toString(), CLASS, METHOD);
	}


	@Override
	public String toString() {
		// Shows key, toolkit name and data path only; the program path is left out of traces.
		return "DominoApplicationContainer(" + _repositoryKey + ":" + _toolkitName + ":" + _dataPath + ")";
	}

	// Create key and ApplicationContainer and bind to application component
	/**
	 * Create DominoApplicationContainer object and bind it to an ApplicationComponent
	 * @param component ApplicationComponent to which the container is bound
	 * @param toolkitName String toolkit name to which the container is bound
	 * @param dataPath String domino data directory path for domino container
	 * @param programPath String program file path
	 * @return new DominoApplicationContainer
	 * @throws BBPException for any errors.
	 */
	static DominoApplicationContainer createAndBindImpl(ApplicationComponent component, String toolkitName,
											            String dataPath, String programPath) throws BBPException {
		final String METHOD = "createAndBindImpl";
		// The pooled data source is needed only to allocate the key, and the finally block returns
		// it to the pool even if binding throws.
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();		
		try {
			// The key is taken from the repository's key source for the DOMINOCONTAINER type
			// before the object exists, so the object never has a temporary key.
			int key = RepositoryUtils.getNextKey(ds, OBJECTTYPE);
			_logger.trace("Create and bind DominoApplicationContainer for component=" + component.toString(), CLASS, METHOD);
			DominoApplicationContainerImpl application = new DominoApplicationContainerImpl(key);
			application._toolkitName = toolkitName;
			application._dataPath = dataPath;
			application._programPath = programPath;

			// NEW makes the first commitToRepository run an INSERT; until then the container
			// exists only in memory and in the component it is bound to.
			application.setObjectState(RepositoryObjectState.NEW);
			component.bindApplicationContainer(application);
			_logger.trace("Constructed " + application.toString(), CLASS, METHOD);
			
			return application;
		} finally {
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}


	/**
	 * Works on a data source the caller already holds and never checks it in. If no row has this
	 * key, the miss is reported through handleNoSuchRow, and null is returned if that call comes
	 * back.
	 */
	static DominoApplicationContainer fetchContainerImpl(BcRepositoryDataSource ds, int repositoryKey) throws BBPException {
		final String METHOD = "fetchContainerImpl";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			_logger.traceFiner("Fetch Domino Container with key=" + repositoryKey, CLASS, METHOD);
			String sql = "SELECT " + ALL_COLUMNS + 
					     " FROM " + RepositoryUtils.schema() + ".DOMINOCONTAINERS " + 
					     "WHERE REPOSITORYKEY = ?";
			ps = ds.prepareStatement(sql);
			ps.setInt(1, repositoryKey);
			// The return value of executeQuery is ignored; the rows are read back through
			// getResultSet.
			ps.executeQuery();
			resultSet = ps.getResultSet();
			// REPOSITORYKEY is declared UNIQUE, so at most one row can match and only the first is
			// read.
			if (resultSet.next()) {
				return new DominoApplicationContainerImpl(ds, resultSet);
			} else {
				RepositoryUtils.handleNoSuchRow("DominoContainer", "KEY=" + repositoryKey, null, CLASS, METHOD);
				return null;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			// The result set is closed on every path; the data source stays with the caller.
			RepositoryUtils.closeResultSet(resultSet);
		}
	}

	/**
	 * Return DominoApplicationContainer with specified dataPath.
	 * 
	 * @param dataPath String data directory path to match
	 * @return DominoApplicationContainer matching data path
	 * @throws BBPException if unexpected error occurs
	 */
	static DominoApplicationContainer findByDataPathImpl(String dataPath) throws BBPException {
		// Same steps as fetchContainerImpl but matched on DATAPATH, which is also UNIQUE, and this
		// method checks out and returns its own pooled data source.
		final String METHOD = "findByDataPathImpl";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			String sql = "SELECT " + ALL_COLUMNS + 
					     " FROM " + RepositoryUtils.schema() + ".DOMINOCONTAINERS " + 
					     "WHERE DATAPATH = ?";
			ps = ds.prepareStatement(sql);
			ps.setString(1, dataPath);
			ps.executeQuery();
			resultSet = ps.getResultSet();
			if (resultSet.next()) {
				return new DominoApplicationContainerImpl(ds, resultSet);
			} else {
				// The data path string itself is passed to handleNoSuchRow as the missing row's
				// identifier.
				RepositoryUtils.handleNoSuchRow("DominoContainer", dataPath, null, CLASS, METHOD);
				return null;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(resultSet);
			// The result set is closed before the data source goes back to the pool, so the pool
			// never gets a connection with an open cursor from this query.
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}


	/**
	 * Return DominoApplicationContainer with specified toolkitName.
	 * 
	 * @param toolkitName String toolkit name
	 * @return DominoContainer matching component toolkitName
	 * @throws BBPException if unexpected error occurs
	 */
	public static DominoApplicationContainer findByToolkitNameImpl(String toolkitName) throws BBPException {
		// Matches on TOOLKITNAME, which is declared UNIQUE, so at most one container comes back
		// for a toolkit name.
		final String METHOD = "findByToolkitNameImpl";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			String sql = "SELECT " + ALL_COLUMNS + 
				          " FROM " + RepositoryUtils.schema() + ".DOMINOCONTAINERS " + 
				          "WHERE TOOLKITNAME = ?";
			ps = ds.prepareStatement(sql);
			ps.setString(1, toolkitName);
			ps.executeQuery();
			resultSet = ps.getResultSet();
			if (resultSet.next()) {
				return new DominoApplicationContainerImpl(ds, resultSet);
			} else {
				RepositoryUtils.handleNoSuchRow("DominoContainer", toolkitName, null, CLASS, METHOD);
				return null;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(resultSet);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/**
	 * Return all Repository DominoContainers.
	 * 
	 * @return DominoContainers or empty array
	 * @throws BBPException if unexpected error occurs
	 */
	// Get array of all Domino Containers
	static DominoApplicationContainer[] listImpl() throws BBPException {
		// Returns a zero-length array, never null, when the table is empty.
		final String METHOD = "listImpl";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();		
		try {
			_logger.traceFiner("Fetch all Domino Containers", CLASS, METHOD);
			ArrayList list = new ArrayList();
			String sql = "SELECT " + ALL_COLUMNS + 
					     " FROM " + RepositoryUtils.schema() + ".DOMINOCONTAINERS";
			ps = ds.prepareStatement(sql);
			ps.executeQuery();
			resultSet = ps.getResultSet();

			// Each row's constructor also runs the using-toolkit query on the same data source
			// while this result set is still being read.
			while (resultSet.next()) {
				list.add(new DominoApplicationContainerImpl(ds, resultSet));
			}
			// The raw ArrayList is copied element by element into a typed array by casting; for
			// example, three rows give an array of length 3.
			DominoApplicationContainer[] dominoContainers = new DominoApplicationContainer[list.size()];
			for (int i=0; i<dominoContainers.length; i++) {
				dominoContainers[i] = (DominoApplicationContainer)list.get(i);
			}
			_logger.traceFiner("Returning " + dominoContainers.length + " Domino containers", CLASS, METHOD);
			return dominoContainers;
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(resultSet);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	// read and trim any returned value 
	private static String getResultString(ResultSet resultSet, int index) throws SQLException {
		// Trimming applies only to non-null values.
		String rv = resultSet.getString(index);
		if (rv != null) {
			rv = rv.trim();
		}
		return rv;
	}
	
	/////////////////////////////////////
	// Abstract Definition Methods
	/////////////////////////////////////
	@Override
	public ApplicationComponent.ComponentType getType() {
		return ApplicationComponent.ComponentType.DOMINO;
	}

	@Override
	public String getBaseProductToolkitUUId() {
		// Every Domino container reports the same base product toolkit UUID, whatever its toolkit
		// name.
		return "com.ibm.bbp.domino";
	}


	@Override
	public ServerManagementAction[] getServerActions() {
		// _toolkitName must not be null or equals throws. Both branches return the same four
		// actions: Start (0, 300), Stop (0, 300), Restart (0, 600) and Status (POLLTIME_30_SECS,
		// 60).
		if (_toolkitName.equals(TOOLKITNAME_DOMINO_APPS)) {
			return new ServerManagementAction[] { new BuiltinServerManagementAction("Start", 0,
					300),
					new BuiltinServerManagementAction("Stop", 0, 300),
					new BuiltinServerManagementAction("Restart", 0, 600),
					new BuiltinServerManagementAction("Status", POLLTIME_30_SECS, 60) };		
		} else {
			return new ServerManagementAction[] { new BuiltinServerManagementAction("Start", 0,
		    		300),
		            new BuiltinServerManagementAction("Stop", 0, 300),
		            new BuiltinServerManagementAction("Restart", 0, 600),
		            new BuiltinServerManagementAction("Status", POLLTIME_30_SECS, 60) };
		}			
	}


	/////////////////////////////////////
	// Required Repository Methods
	/////////////////////////////////////
	private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {
		// Writes all four columns. Key, toolkit name and data path are UNIQUE in the table, so a
		// second container with the same toolkit name or data path fails here.
		final String CONTEXT_METHOD = "insertIntoDatabase";
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" INSERT INTO ")
					.append(RepositoryUtils.schema())
					.append(".DOMINOCONTAINERS (")
					.append(" REPOSITORYKEY, TOOLKITNAME, DATAPATH, PROGRAMPATH )")
					.append(" VALUES( ?, ?, ?, ?)");
			ps = ds.prepareStatement(sql.toString());
			ps.setInt(1, _repositoryKey);
			ps.setString(2, _toolkitName);
			ps.setString(3, _dataPath);
			ps.setString(4, _programPath);
			ps.executeUpdate();
			_logger.trace("Inserted " + this.toString() + " into DominoContainers table.", CLASS, CONTEXT_METHOD);
		} catch (SQLException e) {
			// On a unique violation the toolkit name and data path are traced, then the error is
			// rebuilt by handleUniqueViolation with the toolkit name as the identifier; any other
			// SQL error goes to handleSQLException.
			if (RepositoryUtils.isUniqueViolation(e)) {
				_logger.trace("DominoContainer is not unique", CLASS, CONTEXT_METHOD);
				_logger.trace("-- toolkitname=" + _toolkitName, CLASS, CONTEXT_METHOD);
				_logger.trace("-- datapath=" + _dataPath, CLASS, CONTEXT_METHOD);
				throw RepositoryUtils.handleUniqueViolation("DominoContainer", _toolkitName, e, CLASS, CONTEXT_METHOD);
			} else {
				throw RepositoryUtils.handleSQLException(e, CLASS, CONTEXT_METHOD);
			}
		}
	}


	/**
	 * Only DATAPATH and PROGRAMPATH are rewritten. The row is found by key, so a changed
	 * _toolkitName is never written by a commit.
	 */
	private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
		final String CONTEXT_METHOD = "updateInDatabase";
		PreparedStatement ps = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE ").append(RepositoryUtils.schema())
					.append(".DOMINOCONTAINERS SET ")
					.append(" DATAPATH = ?, PROGRAMPATH = ? ")
					.append(" WHERE REPOSITORYKEY = ?");
			ps = ds.prepareStatement(sql.toString());
			ps.setString(1, _dataPath);
			ps.setString(2, _programPath);
			ps.setInt(3, _repositoryKey);
			// Zero rows updated means no row has this key; the miss goes to handleNoSuchRow with
			// the toolkit name as the identifier.
			if (ps.executeUpdate() < 1) {
				RepositoryUtils.handleNoSuchRow("Domino Container", _toolkitName, null, CLASS, CONTEXT_METHOD);
			} else {
				_logger.trace("Updated " + this.toString() + " in DominoApplicationContainers table.", CLASS, CONTEXT_METHOD);
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, CONTEXT_METHOD);
		}
	}


	/**
	 * Deletes the row, then the key entry for this object type. The key deletion runs even when no
	 * row matched, as long as handleNoSuchRow returns.
	 */
	private void deleteFromDatabase(BcRepositoryDataSource ds) throws BBPException {
		final String CONTEXT_METHOD = "deletefromDatabase";
		PreparedStatement ps = null;
		try {
			String sql = "DELETE FROM " + RepositoryUtils.schema() + ".DOMINOCONTAINERS " +
					     "WHERE REPOSITORYKEY = ?";
			ps = ds.prepareStatement(sql);
			ps.setInt(1, _repositoryKey);
			if (ps.executeUpdate() < 1) {
				RepositoryUtils.handleNoSuchRow("DominoContainer", _toolkitName, null, CLASS, CONTEXT_METHOD);
			} else {
				_logger.trace("Deleted " + this.toString() + " from DominoContainers table.", CLASS, CONTEXT_METHOD);
			}
			// delete corresponding key
			RepositoryUtils.deleteKey(ds, _repositoryKey, OBJECTTYPE);
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, CONTEXT_METHOD);
		}
	}

	// Commit the changes in this object to the database. 
	@Override
	public void commitChanges() throws BBPException {
		// Checks out its own data source. commitToRepository takes one from the caller, so a
		// caller can commit several objects on one data source.
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			commitToRepository(ds);		
		} finally {
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	@Override
	void commitToRepository(BcRepositoryDataSource ds) throws BBPException {
		// Checked before any SQL runs, so when updates are not allowed nothing is written and the
		// object state stays as it was.
		RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");

		// Each write branch updates the repository change id only after its own SQL succeeded;
		// UNCHANGED and any other state write nothing.
		switch (this.getObjectState()) {
		case NEW:
			insertIntoDatabase(ds);
			RepositoryUtils.updateChangeId(ds);
			break;
		case MODIFIED:
			updateInDatabase(ds);
			RepositoryUtils.updateChangeId(ds);
			break;
		case DELETED:
			deleteFromDatabase(ds);
			RepositoryUtils.updateChangeId(ds);
			break;
		case UNCHANGED:
		default:
			break;
		}
		// Reached only if no call above threw. After a failed write the state is kept, so the next
		// commit tries the same operation again.
		setObjectState(RepositoryObjectState.UNCHANGED);
	}

	/////////////////////////////////////
	// Table Maintenance
	/////////////////////////////////////
	/**
	 * Create database tables required for DominoApplicationContainerImpl object
	 * @throws BBPException for any error
	 */	
	public static void createTables(BcRepositoryDataSource ds) throws BBPException {
		// Key, toolkit name and data path are NOT NULL UNIQUE, and program path may be null. A
		// container created with a null data path therefore fails when it is inserted, not when it
		// is created.
		StringBuffer sql = new StringBuffer();
		sql.append(" CREATE TABLE ")
				.append(RepositoryUtils.schema())
				.append(".DOMINOCONTAINERS ( ")
		        .append(" REPOSITORYKEY INTEGER NOT NULL UNIQUE, ")
		        .append(" TOOLKITNAME ").append(RepositoryUtils.utf8_char(254)).append(" NOT NULL UNIQUE, ")
		        .append(" DATAPATH ").append(RepositoryUtils.utf8_char(254)).append(" NOT NULL UNIQUE, ")
		        .append(" PROGRAMPATH ").append(RepositoryUtils.utf8_varchar(1000))
		        .append(" )");

		RepositoryUtils.createTable(ds, ds.getSchema() + ".DOMINOCONTAINERS", sql.toString());
	}

	/**
	 * Drops database tables corresponding to DominoApplicationContainerImpl object.
	 * @throws BBPException for any error
	 */	
	public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
		// Drops the table named from the data source's own schema, the same name createTables
		// passes to createTable.
		RepositoryUtils.dropTable(ds, ds.getSchema() + ".DOMINOCONTAINERS");
	}
}
