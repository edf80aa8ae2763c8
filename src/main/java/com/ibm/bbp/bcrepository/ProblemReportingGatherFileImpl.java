/*
 * Stores problem-reporting gather file records, each a repository key, a parent component key, a
 * path type and a path, in one repository table. Objects come either from create(), which draws a
 * new key from a pooled data source and marks the object NEW, or from a ResultSet row, which marks
 * it UNCHANGED. commitToRepository later chooses an insert, update or delete from that state,
 * updates the repository change id after the write, and resets the state to UNCHANGED. Fetch
 * methods read rows by parent key, by repository key or all at once, and createTables and
 * dropTables manage the table.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Only the parent key is kept here; the key, path type, path, parent and object state are
 * superclass fields that this class writes directly.
 */
class ProblemReportingGatherFileImpl extends ProblemReportingGatherFile {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
	/**
	 * Passed as the class-name argument to every trace and exception-handling call below.
	 */
	private static final String CLASS = ProblemReportingGatherFileImpl.class.getCanonicalName(); 
	private static BBPLogger _logger = RepositoryUtils.getLogger();
	/**
	 * The column order must match the positional reads 1 to 4 in the ResultSet constructor, so
	 * reordering this list would misread every fetched row.
	 */
	private static final String ALL_COLUMNS = "REPOSITORYKEY, PARENTKEY, PATHTYPE, PATH";
	
	/* data elements */
	int _parentKey = -1;
	
	/*
	 * Construct a new instance with the given repository key, parent key,
	 * path type and path.
	 */
	ProblemReportingGatherFileImpl(int repositoryKey, int parentTaskKey, RepositoryCommon.PathType pathType, String path) {
		super(repositoryKey, pathType, path);
		_parentKey = parentTaskKey;
	}
	
	/* Construct a new instance from the current row of a ResultSet */
	ProblemReportingGatherFileImpl(ResultSet rs, ApplicationComponent parent) throws BBPException {		
		// Reads the current row without advancing it, so the caller must already have called
		// next().
		try {
			setRepositoryKey (rs.getInt(1));
			_parentKey = rs.getInt (2);
			// valueOf needs the stored text to name a PathType constant exactly; any other text
			// raises IllegalArgumentException, which the SQLException handler below does not
			// catch.
			_pathType = RepositoryCommon.PathType.valueOf(RepositoryUtils.getResultString (rs, 3));
			_path = RepositoryUtils.getResultClob (rs, 4);
			// Marked UNCHANGED so that committing a freshly fetched, unedited object writes
			// nothing.
			setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
			_parent = parent;
			_logger.traceFiner("Constructed ProblemReportingGatherFile from ResultSet: " + this.toString(), CLASS, "ProblemReportingGatherFileImpl");
		} catch (SQLException e) {
			// handleSQLException returns the exception and the constructor throws it, so no
			// half-built object escapes.
			throw RepositoryUtils.handleSQLException(e, CLASS, "ProblemReportingGatherFileImpl");
		}
	}
	
	/* 
	 * get parent repository key, to be used by client to get parent object.
	 * May be called before the parent is fetched.
	 */
	int getParentKey(){
		return _parentKey;
	}
	
	@Override
	public String toString () {
		return "ProblemReportingGatherFile(repositoryKey:" + _repositoryKey +",path:"+_path+")";
	}

	/*
	 * create() will create a new object in the parent's collection,
	 * using the path type and path given as parameters.
	 */ 
	public static ProblemReportingGatherFile create(ApplicationComponent parent, RepositoryCommon.PathType pathType, String path) throws BBPException {
		// The parent's repository key becomes this object's parent key, and the new object starts
		// in the NEW state.
		ProblemReportingGatherFile gf = create(parent.getRepositoryKey(), pathType, path);
		// special case: we know the parent, so set it in the new object
		gf._parent = parent;
		// _parent is set before binding, so the parent's collection receives an object that
		// already points back to it.
		parent.bindProblemReportingGatherFile(gf);
		return gf;
	}

	
	/*
	 * Package-private create() method, with only the parent key,
	 * because sometimes we don't have the parent object
	 */
	static ProblemReportingGatherFile create(int parentKey, RepositoryCommon.PathType pathType, String path) throws BBPException {
		// The finally block checks the data source back in even if getNextKey throws, so the pool
		// is not drained.
		BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
		try {
			// Only the key is drawn here; the row itself is written when commitToRepository runs
			// on a NEW object.
			int repositoryKey = RepositoryUtils.getNextKey(ds, RepositoryUtils.ObjectType.PROBLEMREPORTINGGATHERFILE);
			_logger.trace("Creating new ProblemReportingGatherFile", CLASS, "create");
			ProblemReportingGatherFile gf = new ProblemReportingGatherFileImpl(repositoryKey, parentKey, pathType, path);
			gf.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
			_logger.trace("Created new ProblemReportingGatherFile: " + gf.toString(), CLASS, "create");
			return gf;
		} finally {
			BcRepositoryDataSourcePool.checkin(ds);
		}	
	}
	
	
	private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement st = null;
		try {
			st = ds.prepareStatement(
					"INSERT INTO " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES (" + 
						" REPOSITORYKEY, PARENTKEY," + 
						" PATHTYPE, PATH) " + 
					" VALUES(?,?,?,?)");
			// Parameter indexes follow the column list in the INSERT text, and the path type is
			// stored as its enum name.
			st.setInt    (1, _repositoryKey);
			st.setInt    (2, _parentKey);
			st.setString (3, _pathType.toString());
			st.setString (4, _path);
			st.executeUpdate();
			_logger.trace("Inserted " + this.toString() + " into ProblemReportingGatherFiles table.", CLASS, "insertIntoDatabase");
			
		} catch (SQLException e) {
			// REPOSITORYKEY is the only UNIQUE column in createTables, so a unique violation means
			// this key already has a row and is reported with the key value.
			if (RepositoryUtils.isUniqueViolation(e))
				throw RepositoryUtils.handleUniqueViolation("ProblemReportingGatherFile", String.valueOf(_repositoryKey), e, CLASS, "insertIntoDatabase");
			throw RepositoryUtils.handleSQLException(e, CLASS, "insertIntoDatabase");
		}
	}
	

	private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement st = null;
		try {
			st = ds.prepareStatement(
					"UPDATE " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES SET" + 
						" PATHTYPE = ?, PATH = ? " +
					" WHERE REPOSITORYKEY = ?");
			st.setString(1, _pathType.toString());
			st.setString(2, _path);
			st.setInt(3, _repositoryKey);
			int rows = st.executeUpdate();
			// Zero rows means no row has this key; handleNoSuchRow's result is not thrown here, so
			// whether the update fails is left to that method.
			if (rows < 1) {
				RepositoryUtils.handleNoSuchRow("ProblemReportingGatherFile", String.valueOf(_repositoryKey), null, CLASS, "updateInDatabase");
			} else {
				_logger.trace("Updated " + this.toString() + " in ProblemReportingGatherFiles table.", CLASS, "updateInDatabase");
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "updateInDatabase");
		}
	}

	
	private void deleteFromDatabase (BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement st = null;
		try {
			st = ds.prepareStatement("DELETE FROM " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES WHERE REPOSITORYKEY = ?");
			st.setInt(1, _repositoryKey);
			int rows = st.executeUpdate();
			if (rows < 1)
				RepositoryUtils.handleNoSuchRow("ProblemReportingGatherFile", String.valueOf(_repositoryKey), null, CLASS, "deletefromDatabase");
			else
				_logger.trace("Deleted " + this.toString() + " from ProblemReportingGatherFiles table.", CLASS, "deletefromDatabase");
			// The key is released through deleteKey even when no row was deleted.
			RepositoryUtils.deleteKey(ds, _repositoryKey, RepositoryUtils.ObjectType.PROBLEMREPORTINGGATHERFILE);
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "deletefromDatabase");
		}
	}

	
	
	/* Commit all changes to the database. */
	@Override
	void commitToRepository (BcRepositoryDataSource ds) throws BBPException {
		// Runs before any SQL, so a refused commit leaves both the table and the object state
		// untouched.
		RepositoryUtils.checkUpdatesAllowed (CLASS, "commitToRepository");
		// The change id is updated only in the three branches that write; UNCHANGED and any other
		// state write nothing.
		switch (getObjectState()) {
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
			break;
		default:
			break;
		}
		// Not reached if a write throws, so a failed commit keeps its state and can be retried; a
		// DELETED object also ends up UNCHANGED.
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
	}

	
	/*
	 * fetchGatherFiles will fetch the ProblemReportingGatherFile collection
	 * of the given component from the database.
	 */
	static ArrayList<ProblemReportingGatherFile> fetchGatherFiles(BcRepositoryDataSource ds, ApplicationComponent task) throws BBPException{
		// The 0 is only a placeholder, because the component's key replaces the parent key in the
		// private method.
		return fetchGatherFiles(ds, task, 0);  // parent key is taken from the component
	}
	
	/*
	 * TEST ONLY: Give direct access to the Impl method passing the parent taskkey
	 */
	static ArrayList<ProblemReportingGatherFile> testFetchGatherFiles(BcRepositoryDataSource ds, int taskKey) throws BBPException{
		// With no component, each fetched object has a null parent and only the given key selects
		// rows.
		return fetchGatherFiles(ds, null, taskKey);
	}
	
	private static ArrayList<ProblemReportingGatherFile> fetchGatherFiles(BcRepositoryDataSource ds, ApplicationComponent component, int parentKey) throws BBPException {
		// A non-null component wins: with component key 42 and parentKey 0, the query runs with
		// PARENTKEY = 42.
		if (component != null) parentKey = component.getRepositoryKey();
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES WHERE PARENTKEY = ? ";
		try {
			st = ds.prepareStatement(sql);
			st.setInt(1, parentKey);
			st.executeQuery();
			rs = st.getResultSet();
			ArrayList<ProblemReportingGatherFile> list = new ArrayList<ProblemReportingGatherFile>();
			while (rs.next()) {
				list.add(new ProblemReportingGatherFileImpl(rs, component));	
			}
			// An empty result is reported through handleNoSuchRow and then returned as null, not
			// as an empty list, so callers must check for null.
			if (list.size() == 0) {
				RepositoryUtils.handleNoSuchRow("ProblemReportingGatherFiles", "Parent="+parentKey, null, CLASS, "fetchGatherFiles");
				return null;
			} else {
				_logger.traceFiner("fetchGatherFiles found " + list.size() + " PR gather files.",CLASS, "fetchGatherFiles");
				return list;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "fetchGatherFiles");
		} finally {
			// Only the ResultSet is closed here; the PreparedStatement is not closed in this
			// method.
			RepositoryUtils.closeResultSet(rs);
		}
	}
	
	/*
	 * fetchAllGatherFiles will fetch all ProblemReportingGatherFiles in the system
	 * Fetch all gather files, using ALL_COLUMNS.  Do this for testcases only.
	 */
	static ArrayList<ProblemReportingGatherFile> testFetchAllGatherFiles(BcRepositoryDataSource ds) throws BBPException {
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES";
		try {
			st = ds.prepareStatement(sql);
			st.executeQuery();
			rs = st.getResultSet();
			ArrayList<ProblemReportingGatherFile> list = new ArrayList<ProblemReportingGatherFile>();
			while (rs.next()) {
				// Fetched with a null parent, since rows here may belong to many different
				// components.
				list.add(new ProblemReportingGatherFileImpl(rs, null));	
			}
			if (list.size() == 0) {
				RepositoryUtils.handleNoSuchRow("ProblemReportingGatherFile", "*ANY*", null, CLASS, "fetchAllGatherFiles");
				return null;
			} else {
				_logger.traceFiner("fetchAllGatherFiles found " + list.size() + " problem reporting gather files.",CLASS, "fetchAllGatherFiles");
				return list;
			}
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "fetchAllGatherFiles");
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}

	/*
	 * TEST ONLY: Give direct access to the Impl method for a specific key
	 */
	@SuppressWarnings("unused") // only used in test
	static ProblemReportingGatherFile testFetchGatherFile(BcRepositoryDataSource ds, int key) throws BBPException {
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES WHERE REPOSITORYKEY = ?";
		try {
			st = ds.prepareStatement(sql);
			st.setInt(1, key);
			st.executeQuery();
			rs = st.getResultSet();
			ProblemReportingGatherFileImpl gatherFile = null;
			// At most one row is read; REPOSITORYKEY is unique, so null means no row has this key.
			if (rs.next()) {
				gatherFile = new ProblemReportingGatherFileImpl(rs, null);	
			}
			return gatherFile;
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "fetchGatherFile");
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}


	
	/**
	 * The UNIQUE constraint on REPOSITORYKEY is what the unique-violation path in
	 * insertIntoDatabase depends on, and PATH is a 4K UTF-8 CLOB read back with getResultClob.
	 */
	public static void createTables (BcRepositoryDataSource ds) throws BBPException {
		String sql = 
			"CREATE TABLE " + RepositoryUtils.schema() + ".PROBLEMREPORTINGGATHERFILES ( " +
				" REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +
				" PARENTKEY INTEGER NOT NULL, " +
				" PATHTYPE " + RepositoryUtils.utf8_char(20) + ", " +
				" PATH " + RepositoryUtils.utf8_clob("4K") + 
				")";
		RepositoryUtils.createTable (ds, ds.getSchema() + ".PROBLEMREPORTINGGATHERFILES", sql);
	}

	
	public static void dropTables (BcRepositoryDataSource ds) throws BBPException {
		// Removes the whole table and every gather file row in it, for all parents.
		RepositoryUtils.dropTable (ds, ds.getSchema() + ".PROBLEMREPORTINGGATHERFILES");
	}	

}
