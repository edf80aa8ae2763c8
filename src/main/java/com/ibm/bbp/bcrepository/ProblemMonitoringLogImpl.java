/*
 * Maps problem monitoring logs to rows of the PROBLEMMONITORINGLOGS table, so each log in memory
 * matches one row keyed by REPOSITORYKEY and linked to its owning application component by
 * PARENTKEY. New logs come from the create factories, which take a fresh key and mark the object
 * NEW, while logs read back from the database are built from result rows and marked UNCHANGED.
 * commitToRepository later picks insert, update or delete from the object state that the setters
 * and delete() in the parent class record, then resets the state. Static helpers create and drop
 * the table and fetch logs by parent or by key.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class ProblemMonitoringLogImpl extends ProblemMonitoringLog {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM " + "(C) COPYRIGHT 2007, 2009 All Rights Reserved. "
	        + "US Government Users restricted Rights - " + " Use, Duplication or Disclosure restricted by " + "GSA ADP Schedule Contract with IBM Corp.";

	private static final String CLASS = ProblemMonitoringLogImpl.class.getCanonicalName();
	private static BBPLogger _logger = RepositoryUtils.getLogger();

	/**
	 * The column order here must match the indexes 1 to 6 that the ResultSet constructor reads,
	 * since every query in this class selects these columns.
	 */
	private static final String ALL_COLUMNS = "REPOSITORYKEY, PARENTKEY, PATHTYPE, PATH, ADAPTERURI, FREQUENCY";

	/**
	 * Stays -1 only until a constructor assigns it; it is written as PARENTKEY on insert and never
	 * changed by update.
	 */
	int _parentKey = -1;

	ProblemMonitoringLogImpl(int repositoryKey, int parentKey, RepositoryCommon.PathType pathType, String path, String adapterURI, int frequency) {
		super(repositoryKey, pathType, path, adapterURI, frequency);
		_parentKey = parentKey;
	}

	/**
	 * This constructor reads a log row from the database into a Java representation.
	 * 
	 * @param rs
	 *            Result set row from the SQL query.
	 * @param parent
	 *            The application component that contains this log.
	 * @throws BBPException
	 *             In case of SQL error.
	 */
	ProblemMonitoringLogImpl(ResultSet rs, ApplicationComponent parent) throws BBPException {
		final String METHOD = "ProblemMonitoringLogImpl";

		try {
			setRepositoryKey(rs.getInt(1));

			// PATHTYPE is stored as text and parsed back with valueOf, so the stored value must be
			// the name of a PathType constant or construction fails.
			_parentKey = rs.getInt(2);
			_pathType = RepositoryCommon.PathType.valueOf(RepositoryUtils.getResultString(rs, 3));
			_path = RepositoryUtils.getResultClob(rs, 4);
			_adapterURI = RepositoryUtils.getResultClob(rs, 5);
			_frequency = rs.getInt(6);
			// A row just read matches the database, so it starts UNCHANGED and a commit without
			// edits writes nothing.
			setObjectState(RepositoryObjectState.UNCHANGED);
			_parent = parent;

			_logger.traceFiner("Constructed ProblemMonitoringLog from ResultSet: " + this.toString(), CLASS, METHOD);
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		}
	}

	int getParentKey() {
		return _parentKey;
	}

	@Override
	public String toString() {
		// Parent key, path type and frequency are left out, so two logs that differ only in those
		// fields print the same.
		return CLASS + "(repositoryKey:" + _repositoryKey + ",adapterURI:" + _adapterURI + ",path:" + _path + ")";
	}

	public static ProblemMonitoringLog create(ApplicationComponent parent, RepositoryCommon.PathType pathType, String path, String adapterURI, int frequency)
	        throws BBPException {
		// The parent's repository key becomes PARENTKEY, which is the value fetchLogs later
		// searches on to find this log again.
		ProblemMonitoringLog newObject = create(parent.getRepositoryKey(), pathType, path, adapterURI, frequency);

		// bind the new log to its parent
		newObject._parent = parent;
		// Binding registers the new log with the parent after _parent is set, so the parent's
		// collection holds a log that already points back to it.
		parent.bindProblemMonitoringLog(newObject);

		return newObject;
	}

	static ProblemMonitoringLog create(int parentKey, RepositoryCommon.PathType pathType, String path, String adapterURI, int frequency) throws BBPException {
		// The pooled data source is needed only to allocate the key; the finally block returns it
		// to the pool on success and on failure, and no row is written here.
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();

		try {
			int repositoryKey = RepositoryUtils.getNextKey(ds, RepositoryUtils.ObjectType.PROBLEMMONITORINGLOG);

			_logger.trace("Creating ProblemMonitoringLog", CLASS, "create");
			ProblemMonitoringLog newObject = new ProblemMonitoringLogImpl(repositoryKey, parentKey, pathType, path, adapterURI, frequency);
			// Marking the object NEW makes the next commitToRepository insert it rather than
			// update it.
			newObject.setObjectState(RepositoryObjectState.NEW);
			_logger.trace("Created new ProblemMonitoringLog: " + newObject.toString(), CLASS, "create");

			return newObject;
		} finally {
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/*
	 * <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< DATABASE OPERATIONS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	 */

	@Override
	void commitToRepository(BcRepositoryDataSource ds) throws BBPException {
		final String METHOD = "commitToRepository";

		// Runs before the state is checked, so a refused update stops the commit before any SQL is
		// issued.
		RepositoryUtils.checkUpdatesAllowed(CLASS, METHOD);

		// Each database change is followed by updateChangeId, and the state is then reset to
		// UNCHANGED. An UNCHANGED object matches no case and issues no SQL. After a DELETED commit
		// the object also reads UNCHANGED, so committing it again does nothing.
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
		}
		setObjectState(RepositoryObjectState.UNCHANGED);
	}

	/**
	 * This function inserts a row into the repository to represent the object that this is called on.
	 * 
	 * @param ds
	 *            connection to the repository database.
	 * @throws BBPException
	 *             In case of SQL error.
	 */
	private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {
		final String METHOD = "insertIntoDatabase";
		PreparedStatement psInsert = null;

		try {
			String sql = "INSERT INTO " + RepositoryUtils.schema() + (".PROBLEMMONITORINGLOGS (") + " REPOSITORYKEY, PARENTKEY," + " PATHTYPE, PATH, ADAPTERURI, FREQUENCY) "
			        + " VALUES(?,?,?,?,?,?)";
			psInsert = ds.prepareStatement(sql);

			psInsert.setInt(1, _repositoryKey);
			psInsert.setInt(2, _parentKey);

			// The enum's toString text is stored, and the ResultSet constructor parses it back
			// with valueOf.
			psInsert.setString(3, _pathType.toString());
			psInsert.setString(4, _path);
			psInsert.setString(5, _adapterURI);
			psInsert.setInt(6, _frequency);

			psInsert.executeUpdate();

			_logger.trace("Inserted " + this.toString() + " into ProblemMonitoringLogs table.", CLASS, METHOD);
		} catch (SQLException e) {
			// A duplicate REPOSITORYKEY breaks the table's UNIQUE constraint and is reported as a
			// unique violation naming the key; all other SQL errors take the general path.
			if (RepositoryUtils.isUniqueViolation(e)) {
				throw RepositoryUtils.handleUniqueViolation("ProblemMonitoringLog", String.valueOf(_repositoryKey), e, CLASS, METHOD);
			} else {
				throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
			}
		}

	}

	/**
	 * This function updates the repository to represent the object that this is called on. Presumably the object has been changed in memory and not saved yet.
	 * 
	 * @param ds
	 *            Connection to the repository.
	 * @throws BBPException
	 *             In case of SQL error.
	 */
	private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
		final String METHOD = "updateInDatabase";
		PreparedStatement psUpdate = null;

		try {
			// PARENTKEY is not in the SET list, so an update can never move a log to another
			// parent.
			String sql = "UPDATE " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS SET" + " PATHTYPE = ?, PATH = ?, ADAPTERURI = ?, FREQUENCY = ? "
			        + " WHERE REPOSITORYKEY = ?";
			psUpdate = ds.prepareStatement(sql);

			psUpdate.setString(1, _pathType.toString());
			psUpdate.setString(2, _path);
			psUpdate.setString(3, _adapterURI);
			psUpdate.setInt(4, _frequency);
			psUpdate.setInt(5, _repositoryKey);

			// Zero rows updated means no row has this key, for example because it was deleted
			// elsewhere, and handleNoSuchRow reports it.
			if (psUpdate.executeUpdate() < 1) {
				RepositoryUtils.handleNoSuchRow("ProblemMonitoringLog", String.valueOf(_repositoryKey), null, CLASS, METHOD);
			} else {
				_logger.trace("Updated " + this.toString() + " in ProblemMonitoringLogs table.", CLASS, METHOD);
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		}

	}

	// Deletes this log's row and releases its repository key.
	private void deleteFromDatabase(BcRepositoryDataSource ds) throws BBPException {
		final String METHOD = "deletefromDatabase";
		PreparedStatement psDelete = null;

		try {
			String sql = "DELETE FROM " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS WHERE REPOSITORYKEY = ?";
			psDelete = ds.prepareStatement(sql);
			psDelete.setInt(1, _repositoryKey);

			// A delete that matches no row goes to handleNoSuchRow instead of logging success.
			if (psDelete.executeUpdate() < 1) {
				RepositoryUtils.handleNoSuchRow("ProblemMonitoringLog", String.valueOf(_repositoryKey), null, CLASS, METHOD);
			} else {
				_logger.trace("Deleted " + this.toString() + " from ProblemMonitoringLogs table.", CLASS, METHOD);
			}

			// Releasing the key runs after the row check. If handleNoSuchRow returns rather than
			// throws, the key is released even when no row was deleted.
			RepositoryUtils.deleteKey(ds, _repositoryKey, RepositoryUtils.ObjectType.PROBLEMMONITORINGLOG);
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		}

	}

	// ///////////////////////////////////////////////////////////////////
	// Search functions
	// ///////////////////////////////////////////////////////////////////

	/*
	 * Fetch all of the ProblemMonitoringLog instances belonging to the given parent.
	 */
	static ArrayList<ProblemMonitoringLog> fetchLogs(BcRepositoryDataSource ds, ApplicationComponent parent) throws BBPException {
		// Passes 0 as the key, which the private overload replaces with the parent's key; a null
		// parent here would search for PARENTKEY 0.
		return fetchLogs(ds, parent, 0);
	}

	private static ArrayList<ProblemMonitoringLog> fetchLogs(BcRepositoryDataSource ds, ApplicationComponent parent, int parentKey) throws BBPException {
		final String METHOD = "fetchLogs";

		// A non-null parent always wins over the parentKey argument, so only testFetchLogs, which
		// passes a null parent, searches by a raw key.
		if (parent != null) parentKey = parent.getRepositoryKey();
		PreparedStatement stmt = null;
		ResultSet results = null;

		try {
			// Find all of the ProblemMonitoringLogs corresponding to this parent
			String tempSearchStmt = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS WHERE PARENTKEY = ? ";

			stmt = ds.prepareStatement(tempSearchStmt);
			stmt.setInt(1, parentKey);

			stmt.executeQuery();
			results = stmt.getResultSet();

			ArrayList<ProblemMonitoringLog> collection = new ArrayList<ProblemMonitoringLog>();
			while (results.next()) {
				// Each log gets the same parent object, so logs fetched for one component share
				// that reference as their parent.
				collection.add(new ProblemMonitoringLogImpl(results, parent));
			}

			// An empty result goes to handleNoSuchRow. If that call returns, the caller gets null
			// rather than an empty list, so callers must check for null.
			if (collection.size() == 0) {
				RepositoryUtils.handleNoSuchRow("ProblemMonitoringLogs", "Parent=" + parentKey, null, CLASS, METHOD);
				return null;
			} else {
				_logger.traceFiner("fetchLogs found " + collection.size() + " PM logs.", CLASS, METHOD);
				return collection;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(results);
		}
	}

	/*
	 * Fetch all of the ProblemMonitoringLog instances for a particular parent id. This is used for testing only.
	 */
	static ArrayList<ProblemMonitoringLog> testFetchLogs(BcRepositoryDataSource ds, int parentKey) throws BBPException {
		// A null parent makes the search use parentKey directly, and the logs are built with a
		// null parent.
		return fetchLogs(ds, null, parentKey);
	}

	/*
	 * Fetch all of the ProblemMonitoringLog instances. This is used for testing only.
	 */
	static ArrayList<ProblemMonitoringLog> testFetchAllLogs(BcRepositoryDataSource ds) throws BBPException {
		final String METHOD = "fetchAllLogs";
		PreparedStatement stmt = null;
		ResultSet results = null;

		try {
			// Find all of the ProblemMonitoringLogs
			String tempSearchStmt = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS";

			stmt = ds.prepareStatement(tempSearchStmt);

			stmt.executeQuery();
			results = stmt.getResultSet();

			ArrayList<ProblemMonitoringLog> collection = new ArrayList<ProblemMonitoringLog>();
			while (results.next()) {
				// Logs fetched here have no parent attached, since a full scan cannot supply one.
				collection.add(new ProblemMonitoringLogImpl(results, null));
			}

			if (collection.size() == 0) {
				RepositoryUtils.handleNoSuchRow("ProblemMonitoringLog", "*ANY*", null, CLASS, METHOD);
				return null;
			} else {
				_logger.traceFiner("fetchAllLogs found " + collection.size() + " problem monitoring logs.", CLASS, METHOD);
				return collection;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(results);
		}
	}

	/*
	 * Fetch a single ProblemMonitoringLog by its repository key. This is used for testing only.
	 */
	static ProblemMonitoringLog testFetchLog(BcRepositoryDataSource ds, int repositoryKey) throws BBPException {
		final String METHOD = "fetchLog";
		PreparedStatement stmt = null;
		ResultSet results = null;

		try {
			// Find the ProblemMonitoringLog with this repository key
			String tempSearchStmt = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS WHERE REPOSITORYKEY = ?";

			stmt = ds.prepareStatement(tempSearchStmt);
			stmt.setInt(1, repositoryKey);

			stmt.executeQuery();
			results = stmt.getResultSet();

			ProblemMonitoringLogImpl theLog = null;
			// REPOSITORYKEY is UNIQUE in the table, so at most one row can match. No match gives
			// null without a call to handleNoSuchRow, unlike the other fetch methods.
			if (results.next()) {
				theLog = new ProblemMonitoringLogImpl(results, null);
			}
			return theLog;
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
		} finally {
			RepositoryUtils.closeResultSet(results);
		}
	}

	/*
	 * <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< REPOSITORY MANAGEMENT >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	 */

	public static void createTables(BcRepositoryDataSource ds) throws BBPException {
		// PATH and ADAPTERURI are 4K UTF-8 CLOBs, which is why the ResultSet constructor reads
		// them with getResultClob; PATHTYPE is a 20-character field that must hold the longest
		// PathType name.
		String sql = "CREATE TABLE " + RepositoryUtils.schema() + ".PROBLEMMONITORINGLOGS ( " + " REPOSITORYKEY INTEGER NOT NULL UNIQUE, "
		        + " PARENTKEY INTEGER NOT NULL, " + " PATHTYPE " + RepositoryUtils.utf8_char(20) + ", " + " PATH " + RepositoryUtils.utf8_clob("4K") + ", "
		        + " ADAPTERURI " + RepositoryUtils.utf8_clob("4K") + ", " + " FREQUENCY INTEGER)";

		// The table name is built from ds.getSchema() here, while the CREATE statement uses
		// RepositoryUtils.schema(), so both must name the same schema.
		RepositoryUtils.createTable(ds, ds.getSchema() + ".PROBLEMMONITORINGLOGS", sql);
	}

	public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
		RepositoryUtils.dropTable(ds, ds.getSchema() + ".PROBLEMMONITORINGLOGS");
	}
}
