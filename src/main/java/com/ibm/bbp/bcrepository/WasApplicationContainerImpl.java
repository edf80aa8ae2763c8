/*
 * Stores and loads WAS application container records in the WASAPPLICATIONCONTAINERS table of the
 * repository database. Static finders check out a pooled data source, run a SELECT over
 * ALL_COLUMNS, and build each object through the ResultSet constructor, which also loads the
 * toolkit UUIDs of components that use the container. createAndBind makes an unsaved object in
 * state NEW. commitToRepository chooses insert, update or delete from the object state, bumps the
 * repository change id, and then marks the object UNCHANGED. Each method that checks out a pooled
 * data source returns it in a finally block.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Concrete container kept in the repository, in which the toolkit name is stored as the WAS
 * profile name.
 */
class WasApplicationContainerImpl extends WasApplicationContainer {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM "
			+ "(C) COPYRIGHT 2008, 2009 "
			+ "All Rights Reserved. "
			+ "US Government Users restricted Rights -  "
			+ "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";
	/**
	 * Class name passed to every logger call and error helper in this class, so traces and
	 * exceptions name their source.
	 */
	private static final String CLASS = WasApplicationContainerImpl.class
			.getCanonicalName();
	private static BBPLogger _logger = RepositoryUtils.getLogger();

	/**
	 * The constructor reads these columns by position 1 to 9, so any reordering here must be
	 * matched by the indexes in the ResultSet constructor. NODENAME is written as a quoted
	 * identifier here but unquoted in INSERT, UPDATE and CREATE TABLE.
	 */
	private static final String ALL_COLUMNS = "REPOSITORYKEY, INSTALLPATH, PLUGININSTALLPATH, PROFILE, PROFILEPATH, "
			+ "CELLNAME, \"NODENAME\", SERVERNAME, INITDSCRIPTNAME";

	/**
	 * Sets only the key, so the caller must fill in the fields and the object state, as
	 * createAndBind does.
	 */
	protected WasApplicationContainerImpl(int repositoryKey) {
		super(repositoryKey);
	}

	/**
	 * Construct a WasApplicationContainer from a result set
	 *
	 * @param repos Repository for this object
	 * @param rs Result set of a query on the WASAPPLICATIONCONTAINERS table
	 * @throws BBPException Underlying error condition in database
	 */

	WasApplicationContainerImpl(BcRepositoryDataSource repos, ResultSet rs) throws BBPException {
		try {
			// Columns are read by position in ALL_COLUMNS order. The string columns go through
			// getResultString, so surrounding whitespace is removed and SQL NULL stays null.
			_repositoryKey = rs.getInt(1); // REPOSITORYKEY
			_installPath = getResultString(rs, 2); // INSTALLPATH
			_pluginInstallPath = getResultString(rs, 3); // PLUGININSTALLPATH
			_profileName = getResultString(rs, 4); // PROFILE
			_profilePath = getResultString(rs, 5); // PROFILEPATH
			_cellName = getResultString(rs, 6); // CELLNAME
			_nodeName = getResultString(rs, 7); // NODENAME
			_serverName = getResultString(rs, 8); // SERVERNAME
			_initdScriptName = getResultString(rs, 9); // INITDSCRIPTNAME
			// A freshly read row matches the database, so committing this object writes nothing
			// until its state changes.
			setObjectState(RepositoryObjectState.UNCHANGED);

			// Issues a second query on the same data source while the caller's result set is still
			// open. If the list is null, _usingProductToolkitUUIds is not assigned here.
			ArrayList<String> uuids = ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(
				repos, _repositoryKey);
			if (uuids != null) {
				_usingProductToolkitUUIds = new String[uuids.size()];
				uuids.toArray(_usingProductToolkitUUIds);
			}
			_logger.traceFiner("Constructed WasApplicationContainerImpl from ResultSet: " + toString(), CLASS,
					"WasApplicationContainerImpl");
		} catch (SQLException ex) {
			// handleSQLException returns the BBPException to throw, so the SQL error reaches
			// callers wrapped rather than as SQLException.
			throw RepositoryUtils.handleSQLException(ex, CLASS, "WasApplicationContainerImpl");
		}
	}

	/**
	 * Create a new WAS Container and bind it to an Application Component instance.
	 * @param component An instance of an Application Component
	 * @param profileName Profile name for the WAS install
	 * @param profilePath Fully qualified profile path for the WAS install
	 * @return A new instance of a WAS Container
	 * @throws BBPException Underlying error condition in database
	 */
	public static WasApplicationContainer createAndBind(
			ApplicationComponent component, String profileName,
			String profilePath) throws BBPException {
		// The pooled data source is needed only to obtain the new key, and it is checked back in
		// even if binding the component fails.
		BcRepositoryDataSource repository = BcRepositoryDataSourcePool
				.checkout();
		try {
			// Takes the next key for the WASCONTAINER object type. This key becomes REPOSITORYKEY
			// when the object is later inserted.
			int repositoryKey = RepositoryUtils.getNextKey(repository,
					RepositoryUtils.ObjectType.WASCONTAINER);

			_logger.trace("Creating WasApplicationContainer for component="
					+ component.toString(), CLASS, "createAndBind");
			WasApplicationContainerImpl ac = new WasApplicationContainerImpl(
					repositoryKey);
			ac._profileName = profileName;
			ac._profilePath = profilePath;

			// No row exists yet. State NEW makes the next commitToRepository call insert the row.
			// Because PROFILEPATH is NOT NULL in the table definition, a null profilePath fails at
			// that insert, not here.
			ac.setObjectState(RepositoryObjectState.NEW);
			// Links the new container to the component before it is returned.
			component.bindApplicationContainer(ac);
			_logger.trace("Created new WasApplicationContainer: "
					+ ac.toString(), CLASS, "createAndBind");
			return ac;
		} finally {
			BcRepositoryDataSourcePool.checkin(repository);
		}
	}

	/**
	 * Find the WAS Container with a matching profile path.
	 * @param profilePath A fully qualified WAS profile path
	 * @return An instance of a WAS Container or 'null' if no match is found.
	 * @throws BBPException Underlying error condition in database
	 */
	public static WasApplicationContainer findByProfilePathImpl(String profilePath)
			throws BBPException {
		PreparedStatement findWasContainerPS = null;
		ResultSet rs = null;
		BcRepositoryDataSource repository = BcRepositoryDataSourcePool
				.checkout();
		try {
			// PROFILEPATH is declared UNIQUE in createTables, so at most one row can match.
			findWasContainerPS = repository.prepareStatement("SELECT "
					+ ALL_COLUMNS + " FROM " + RepositoryUtils.schema()
					+ ".WASAPPLICATIONCONTAINERS " + "WHERE PROFILEPATH = ? ");
			findWasContainerPS.setString(1, profilePath);
			findWasContainerPS.executeQuery();
			rs = findWasContainerPS.getResultSet();
			// When no row matches, handleNoSuchRow is called with no exception and the method
			// returns null.
			if (!rs.next()) {
				RepositoryUtils.handleNoSuchRow("WASContainer",
						"PROFILE PATH: " + profilePath, null, CLASS,
						"findByProfilePathImpl");
				return null;
			}
			// Built before the finally block checks the data source back in, because the
			// constructor runs its own query on the same data source.
			return new WasApplicationContainerImpl(repository, rs);

		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS,
					"findByProfilePathImpl");
		} finally {
			BcRepositoryDataSourcePool.checkin(repository);
		}
	}

	/**
	 * Searches the PROFILE column, because getToolkitName returns the profile name. PROFILE has no
	 * unique constraint, so if several rows match, only the first row the database returns is
	 * used.
	 */
	public static WasApplicationContainer findByToolkitNameImpl(String toolkitName)
			throws BBPException {
		PreparedStatement findWasContainerPS = null;
		ResultSet rs = null;
		BcRepositoryDataSource repository = BcRepositoryDataSourcePool
				.checkout();
		try {
			findWasContainerPS = repository.prepareStatement("SELECT "
					+ ALL_COLUMNS + " FROM " + RepositoryUtils.schema()
					+ ".WASAPPLICATIONCONTAINERS " + "WHERE PROFILE = ?");
			findWasContainerPS.setString(1, toolkitName);
			findWasContainerPS.executeQuery();
			rs = findWasContainerPS.getResultSet();
			if (!rs.next()) {
				RepositoryUtils.handleNoSuchRow("WasContainer", toolkitName,
						null, CLASS, "findByToolkitNameImpl");
				return null;
			}
			return new WasApplicationContainerImpl(repository, rs);

		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS,
					"findByToolkitNameImpl");
		} finally {
			BcRepositoryDataSourcePool.checkin(repository);
		}
	}

	/**
	 * Returns every row as a container. An empty table gives a zero-length array rather than null.
	 */
	static WasApplicationContainer[] listImpl() throws BBPException {
		PreparedStatement fetchAllWasContainersPS = null;
		ResultSet rs = null;
		BcRepositoryDataSource repos = BcRepositoryDataSourcePool.checkout();

		try {
			_logger.traceFiner("Fetch all WAS Containers", CLASS, "listImpl");
			ArrayList<WasApplicationContainer> wasContainersList = new ArrayList<WasApplicationContainer>();
			fetchAllWasContainersPS = repos
					.prepareStatement("SELECT " + ALL_COLUMNS
							+ " FROM " + RepositoryUtils.schema()
							+ ".WASAPPLICATIONCONTAINERS");
			fetchAllWasContainersPS.executeQuery();
			rs = fetchAllWasContainersPS.getResultSet();
			// Each row is built through the constructor, which runs one extra UUID query per
			// container.
			while (rs.next()) {
				wasContainersList.add(new WasApplicationContainerImpl(repos, rs));
			}
			// Copies the list into an array sized exactly to the number of rows read.
			WasApplicationContainer[] ret = new WasApplicationContainer[wasContainersList
					.size()];
			for (int index = 0; index < ret.length; index++) {
				ret[index] = wasContainersList.get(index);
			}

			// Return the array of results
			_logger.traceFiner("Returning " + ret.length
					+ " Was containers", CLASS, "listImpl");
			return ret;
		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS, "listImpl");
		} finally {
			BcRepositoryDataSourcePool.checkin(repos);
		}
	}

	/**
	 * Get a string from the result set, trimmed of surrounding whitespace
	 *
	 * @param rs Result set
	 * @param column Overall column number in the result set
	 * @return String value or <code>null</code>
	 * @throws SQLException
	 */
	private static String getResultString(ResultSet rs, int column)
			throws SQLException {
		// SQL NULL comes back as null and is returned unchanged, so only non-null values are
		// trimmed.
		String entry = rs.getString(column);
		if (entry != null) {
			entry = entry.trim();
		}
		return entry;
	}

	@Override
	public ApplicationComponent.ComponentType getType() {
		// Returns the component type field held by the superclass, which this class never sets.
		return _componentType;
	}

	@Override
	public String getBaseProductToolkitUUId() {
		// The same fixed base toolkit UUID is returned for every WAS container, whatever its
		// profile.
		return "com.ibm.bbp.was";
	}

	@Override
	public ServerManagementAction[] getServerActions() {
		// A new four-element array is built on each call, so a caller that changes it does not
		// affect other callers. Status is created with the two-argument constructor and the others
		// with three arguments.
		ServerManagementAction[] actions = new ServerManagementAction[] {
			new BuiltinServerManagementAction("Start", 0,60),
			new BuiltinServerManagementAction("Stop", 0,60),
			new BuiltinServerManagementAction("Restart", 0, 120),
			new BuiltinServerManagementAction("Status", 30)
		};
		return actions;
	}

	@Override
	public String getToolkitName() {
		// The toolkit name and the profile name are the same field, so setToolkitName also changes
		// the PROFILE column written on the next commit.
		return getProfileName();
	}

	@Override
	protected void setToolkitName(String toolkitName) {
		setProfileName(toolkitName);
	}

	/**************************************************************************
	 * Data methods; insertIntoDatabase, updateInDatabase, deleteFromDatabase
	 **************************************************************************/

	/**
	 * Insert this WAS Container into the database
	 *
	 * @param repos
	 * @throws BBPException Underlying error condition in database
	 */
	private void insertIntoDatabase(BcRepositoryDataSource repos) throws BBPException {
		PreparedStatement insertWasContainerPS = null;

		try {
			// The parameter indexes below follow the column list of this INSERT statement, with
			// REPOSITORYKEY first.
			insertWasContainerPS = repos.prepareStatement(" INSERT INTO "
					+ RepositoryUtils.schema()
					+ ".WASAPPLICATIONCONTAINERS ("
					+ " REPOSITORYKEY , INSTALLPATH, PLUGININSTALLPATH, PROFILE, PROFILEPATH, "
					+ " CELLNAME, NODENAME, SERVERNAME, INITDSCRIPTNAME )" + " VALUES( ?, ?, ?, ?, ?,"
					+ " ?, ?, ?, ? )");

			// Set the column parameters
			insertWasContainerPS.setInt(1, _repositoryKey); // REPOSITORYKEY
			insertWasContainerPS.setString(2, _installPath); // INSTALLPATH
			insertWasContainerPS.setString(3, _pluginInstallPath); // PLUGININSTALLPATH
			insertWasContainerPS.setString(4, _profileName); // PROFILE
			insertWasContainerPS.setString(5, _profilePath); // PROFILEPATH
			insertWasContainerPS.setString(6, _cellName); // CELLNAME
			insertWasContainerPS.setString(7, _nodeName); // NODENAME
			insertWasContainerPS.setString(8, _serverName); // SERVERNAME
			insertWasContainerPS.setString(9, _initdScriptName); // INITDSCRIPTNAME

			// Execute the insert
			insertWasContainerPS.executeUpdate();

			_logger.trace("Inserted " + toString() + " into Application Containers table.",
					CLASS, "insertIntoDatabase");

		} catch (SQLException ex) {
			// Both REPOSITORYKEY and PROFILEPATH are UNIQUE, so a duplicate key or a duplicate
			// profile path both land here. The profile details are logged, and the error is
			// reported against the repository key. Any other SQL error goes to handleSQLException.
			if (RepositoryUtils.isUniqueViolation(ex)) {
				_logger.trace("WasContainer is not unique", CLASS,
						"insertIntoDatabase");
				_logger.trace("-- profileName=" + _profileName, CLASS,
						"insertIntoDatabase");
				_logger.trace("-- profilepath=" + _profilePath, CLASS,
						"insertIntoDatabase");
				throw RepositoryUtils.handleUniqueViolation(
					"WASApplicationContainer", Integer.toString(_repositoryKey),
						ex, CLASS, "insertIntoDatabase");
			}
			throw RepositoryUtils.handleSQLException(ex, CLASS,
					"insertIntoDatabase");
		}
	}

	/**
	 * Update this Was Container object in the database.
	 *
	 * @param repos
	 * @throws BBPException Underlying error condition in database
	 */
	private void updateInDatabase(BcRepositoryDataSource repos) throws BBPException {
		PreparedStatement updateWasContainerPS = null;
		try {
			// Every column except REPOSITORYKEY is rewritten. The key is bound last, as parameter
			// 9, and only selects the row.
			updateWasContainerPS = repos
					.prepareStatement(" UPDATE "
							+ RepositoryUtils.schema()
							+ ".WASAPPLICATIONCONTAINERS SET "
							+ " INSTALLPATH = ?, PLUGININSTALLPATH = ?, PROFILE = ?, "
							+ " PROFILEPATH = ?, CELLNAME = ?, NODENAME = ?, "
							+ " SERVERNAME = ?, INITDSCRIPTNAME = ? "
							+ " WHERE REPOSITORYKEY = ?");
			updateWasContainerPS.setString(1, _installPath); // INSTALLPATH
			updateWasContainerPS.setString(2, _pluginInstallPath); // PLUGININSTALLPATH
			updateWasContainerPS.setString(3, _profileName); // PROFILE
			updateWasContainerPS.setString(4, _profilePath); // PROFILEPATH
			updateWasContainerPS.setString(5, _cellName); // CELLNAME
			updateWasContainerPS.setString(6, _nodeName); // NODENAME
			updateWasContainerPS.setString(7, _serverName); // SERVERNAME
			updateWasContainerPS.setString(8, _initdScriptName); // INITDSCRIPTNAME
			updateWasContainerPS.setInt(9, _repositoryKey); // KEY
			int rc = updateWasContainerPS.executeUpdate();
			// An update count below 1 means no row has this key, which is reported through
			// handleNoSuchRow instead of the trace message.
			if (rc < 1) {
				RepositoryUtils.handleNoSuchRow("WASApplicationContainer", null,
						null, CLASS, "updateInDatabase");
			} else {
				_logger.trace("Updated " + toString()
						+ " in WasApplicationContainers table.", CLASS,
						"updateInDatabase");
			}
		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS, "updateInDatabase");
		}
	}

	/**
	 * Delete this WAS Container object from the database.
	 *
	 * @param repos
	 * @throws BBPException Underlying error condition in database
	 */
	private void deleteFromDatabase(BcRepositoryDataSource repos) throws BBPException {
		PreparedStatement deleteAppContainerPS = null;
		try {
			deleteAppContainerPS = repos.prepareStatement("DELETE FROM "
					+ RepositoryUtils.schema()
					+ ".WASAPPLICATIONCONTAINERS WHERE REPOSITORYKEY = ?");
			deleteAppContainerPS.setInt(1, _repositoryKey); // REPOSITORYKEY
			// The row is looked up by key alone, so profile fields changed in memory do not affect
			// which row is removed.
			int rc = deleteAppContainerPS.executeUpdate();
			if (rc < 1) {
				RepositoryUtils.handleNoSuchRow("ApplicationComponent", null, null, CLASS,
						"deletefromDatabase");
			} else {
				_logger.trace("Deleted " + toString()
						+ " from WasApplicationContainers table.", CLASS,
						"deletefromDatabase");
			}
			// Runs after the row check in both branches. It releases the WASCONTAINER key taken in
			// createAndBind.
			RepositoryUtils.deleteKey(repos, _repositoryKey,
					RepositoryUtils.ObjectType.WASCONTAINER);
		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS, "deletefromDatabase");
		}
	}

	/**
	 * Uses the caller's data source and does not check it in, so the caller keeps ownership. A
	 * missing key returns null after handleNoSuchRow.
	 */
	static WasApplicationContainer fetchContainerImpl(BcRepositoryDataSource repos, int repositoryKey)
			throws BBPException {
		PreparedStatement fetchWasContainerPS = null;
		ResultSet rs = null;

		try {
			_logger.traceFiner("Fetch Was Container with key=" + repositoryKey, CLASS, "fetchContainerImpl");
			fetchWasContainerPS = repos.prepareStatement("SELECT " + ALL_COLUMNS + " FROM " + RepositoryUtils.schema()
					+ ".WASAPPLICATIONCONTAINERS " + "WHERE REPOSITORYKEY = ?");
			fetchWasContainerPS.setInt(1, repositoryKey);
			fetchWasContainerPS.executeQuery();
			rs = fetchWasContainerPS.getResultSet();
			if (!rs.next()) {
				RepositoryUtils.handleNoSuchRow("WasContainer", "KEY=" + repositoryKey, null, CLASS, "fetchContainerImpl");
				return null;
			}
			return new WasApplicationContainerImpl(repos, rs);

		} catch (SQLException ex) {
			throw RepositoryUtils.handleSQLException(ex, CLASS, "fetchContainerImpl");
		}
	}


	@Override
	public void commitChanges() throws BBPException {
		// Uses its own pooled data source for the whole commit and returns it even if the commit
		// throws.
		BcRepositoryDataSource repos = BcRepositoryDataSourcePool
			.checkout();
		try {
			commitToRepository(repos);
		} finally {
			BcRepositoryDataSourcePool.checkin(repos);
		}
	}

	@Override
	void commitToRepository(BcRepositoryDataSource repos) throws BBPException {
		// Checked before any write, so no SQL runs for any state when updates are not allowed.
		RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");
		switch (getObjectState()) {
		case NEW:
			insertIntoDatabase(repos);
			// The change id is bumped only after the insert, update or delete has returned without
			// an exception.
			RepositoryUtils.updateChangeId(repos);
			break;
		case MODIFIED:
			updateInDatabase(repos);
			RepositoryUtils.updateChangeId(repos);
			break;
		case DELETED:
			deleteFromDatabase(repos);
			RepositoryUtils.updateChangeId(repos);
			break;
		// UNCHANGED and any other state write nothing and leave the change id alone.
		default:
			break;
		}
		// Reached only when no exception was thrown, whatever the state was. For example, a
		// DELETED object ends up UNCHANGED, so committing it again does nothing.
		this.setObjectState(RepositoryObjectState.UNCHANGED);
	}

	/**************************************************************************
	 * Table creation method ( create tables )
	 **************************************************************************/

	/**
	 * Create the table for storing WAS Container information
	 *
	 * @param repos
	 *            Database in which to create table
	 * @throws BBPException
	 */
	public static void createTables(BcRepositoryDataSource repos)
			throws BBPException {
		String tablename = RepositoryUtils.schema() + "." + "WASAPPLICATIONCONTAINERS";
		// REPOSITORYKEY and PROFILEPATH are the unique columns. PROFILE, CELLNAME, NODENAME and
		// SERVERNAME are 50 wide, and the path and script columns are 254 wide.
		String tabledef = "CREATE TABLE " + tablename + " ( "
						 + " REPOSITORYKEY INTEGER NOT NULL UNIQUE, "
						 + " PROFILEPATH " + RepositoryUtils.utf8_char(254) + " NOT NULL UNIQUE, "
						 + " INSTALLPATH " + RepositoryUtils.utf8_char(254) + ", "
						 + " PLUGININSTALLPATH " + RepositoryUtils.utf8_char(254) + ", "
						 + " PROFILE " + RepositoryUtils.utf8_char(50) + ",  "
						 + " CELLNAME " + RepositoryUtils.utf8_char(50) + ", "
						 + " NODENAME " + RepositoryUtils.utf8_char(50) + ", "
						 + " SERVERNAME " + RepositoryUtils.utf8_char(50) + ", "
						 + " INITDSCRIPTNAME " + RepositoryUtils.utf8_char(254) + " )";
		boolean needsReorg = false;
		Connection conn = repos.getConnection();
		// When the table is not newly created, the existing table is checked for the TOOLKITNAME
		// column.
		boolean created = RepositoryUtils.createTable(repos, tablename, tabledef);
		if (!created) {
			// An existing table may still carry the obsolete TOOLKITNAME column
			if (RepositoryUtils.columnExists(conn, "WASAPPLICATIONCONTAINERS", "TOOLKITNAME")) {
				RepositoryUtils.alterDropColumn(conn, "WASAPPLICATIONCONTAINERS", "TOOLKITNAME");
				needsReorg = true;
			}
		}
		// A reorg is requested only after a column has been dropped. It is skipped both for a new
		// table and for a table that did not have TOOLKITNAME.
		if (needsReorg) {
			repos.reorgTable("WASAPPLICATIONCONTAINERS");
		}
	}

	/**
	 * Drop all of the tables associated with WAS Containers
	 *
	 * @param repos Repository from which table is to be dropped
	 * @throws BBPException
	 */
	public static void dropTables(BcRepositoryDataSource repos)
			throws BBPException {
		// Builds the table name from the data source's own schema, while the other statements here
		// use RepositoryUtils.schema().
		RepositoryUtils.dropTable(repos, repos.getSchema() + ".WASAPPLICATIONCONTAINERS");
	}

	@Override
	public String toString() {
		// Used in trace messages. It shows the key, profile name and profile path, for example
		// WasApplicationContainer(5:prof1:/opt/prof1).
		return "WasApplicationContainer(" + _repositoryKey + ":" + _profileName + ":" + _profilePath + ")";
	}
}
