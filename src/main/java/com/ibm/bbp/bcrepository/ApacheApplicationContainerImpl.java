package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

//////////////////////////////////////////////////////////////////////////////
/**
 * An  Apache Application Container
 */
//////////////////////////////////////////////////////////////////////////////
class ApacheApplicationContainerImpl extends ApacheApplicationContainer {

	/** Copyright statement */
	public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor "+
											"(C) COPYRIGHT 2008, 2009 All Rights Reserved. US Government Users " +
											"restricted Rights -  Use, Duplication or Disclosure restricted by " +
											"GSA ADP Schedule Contract with Sample Vendor.";

    // CLASS:	For tracing
	private static final String	CLASS= ApacheApplicationContainerImpl.class.getCanonicalName();

    /** Logger instance */
    private static BBPLogger _logger = RepositoryUtils.getLogger();


	/**
	 * Protected constructor
	 * @param	repositoryKey		Repository key of new object
	 */
	protected ApacheApplicationContainerImpl(int repositoryKey) {

		// Only the key is set; the other fields stay unset until assigned by the caller.
		super(repositoryKey);
	}


	/**
	 * Constructor: called by static fetch method
	 * @param	dataSource		Repository database
	 * @param	rs				Result set produced by fetch
	 * @throws	BBPException
	 */
	ApacheApplicationContainerImpl(
		BcRepositoryDataSource	dataSource,
		ResultSet				rs)
	throws BBPException {

		final  String METHOD = "ApacheApplicationContainerImpl";

		try {

			// Construct in-memory object representing one row of data
			this._repositoryKey	= rs.getInt(1);
			// Reads depend on the column order in ALL_COLUMNS (1 key, 2 toolkit name, 3 doc root,
			// 4 CGI path, 5 config path, 6 log path, 7 PID path, 8 init.d script). Editing that
			// constant means renumbering these reads.
			this._toolkitName =  getResultString(rs, 2);
			this._docRoot = getResultString(rs, 3);
			this._cgiBinPath = getResultString(rs, 4);
			this._configFilePath = getResultString(rs, 5);
			this._logFilePath = getResultString(rs, 6);
			this._pidFilePath = getResultString(rs, 7);
			this._initdScriptName = getResultString(rs, 8);

			// The state is set after all fields are loaded, so a freshly fetched object is not
			// written back on commit.
			setObjectState(RepositoryObjectState.UNCHANGED);

			// Build list of UUIds that use this object
			ArrayList<String> list = ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(
																								dataSource,
																								_repositoryKey);
			// When the lookup gives null, the array is left as it was; an empty list gives a
			// zero-length array.
			if (list != null) {

				_usingProductToolkitUUIds = new String[list.size()];
				list.toArray(_usingProductToolkitUUIds);
			}

			// Trace
			_logger.traceFiner("Constructed ApacheContainer from ResultSet: "+this.toString(),
							   CLASS, METHOD);

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		}
	}   // constructor


	////////////////////////////////////////////////////////////////////////////
	// From Object
	////////////////////////////////////////////////////////////////////////////

	public String toString() {

		// The key and toolkit name identify the container in trace messages.
		String s = "ApacheApplicationContainer("+_repositoryKey+ ":"+_toolkitName+")";
		return s;
	}


	/**
	 * Create a new Apache content root directory container in the repository
	 * @param component
	 * @param toolkitName
	 * @return ApacheApplicationContainer
	 * @throws BBPException
	 */
	static ApacheApplicationContainer createAndBindImpl(ApplicationComponent	component,
													    String					toolkitName)
	throws BBPException {

		final String METHOD = "createAndBindImpl";

		ApacheApplicationContainerImpl container = null;

		BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();

		try {

			// NB: Unique violations are handled in insertIntoDatabase

			int newKey = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.APACHECONTAINER);

			_logger.trace("Create and bind ApacheApplicationContainer for component="+component.toString(),
						  CLASS, METHOD);
			// Only a key is reserved and an object built here. The row is written later, when the
			// NEW state reaches insertIntoDatabase, and unique violations surface only then.
			container = new ApacheApplicationContainerImpl(newKey);
			container._toolkitName = toolkitName;

			container.setObjectState(RepositoryObjectState.NEW);
			component.bindApplicationContainer(container);

			// Trace
			_logger.trace("Constructed "+container.toString(), CLASS, METHOD);

		} finally {

			// The pooled source is checked in even if getNextKey or the bind throws.
			BcRepositoryDataSourcePool.checkin(dataSource);
		}

		return container;
	}


	/**
	 * Fetch a application content container from the repository
	 * @param dataSource		Repository database
	 * @param repositoryKey		Repository key of item to fetch
	 * @return ApacheApplicationContainer
	 * @throws BBPException
	 */
	static ApacheApplicationContainer fetchContainerImpl(BcRepositoryDataSource	dataSource,
														 int					repositoryKey)
	throws BBPException {

		final String METHOD = "fetchContainerImpl";

		ApacheApplicationContainerImpl container = null;
		PreparedStatement			   ps			   = null;
		ResultSet					   rs			   = null;

		try {

			// Trace
			_logger.traceFiner("Fetch Apache Container with key="+repositoryKey, CLASS, METHOD);

			// SELECT INSTANCE INFO
			String statement = "SELECT "+ ALL_COLUMNS
							   +" FROM "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS"
							   +" WHERE REPOSITORYKEY = ?";

			// This uses the caller's data source and never checks it in; the caller owns its
			// return to the pool.
			ps = dataSource.prepareStatement(statement);
			ps.setInt(1, repositoryKey);
			ps.executeQuery();

			rs = ps.getResultSet();
			// REPOSITORYKEY is UNIQUE, so at most one row can match. A missing row yields null if
			// handleNoSuchRow returns.
			if (rs.next()) {
				container = new ApacheApplicationContainerImpl(dataSource, rs);

			} else {

				// Container row does not exist: Issue message and return null
				RepositoryUtils.handleNoSuchRow("ApacheContainer", "KEY="+repositoryKey, null, CLASS, METHOD);
				return null;
			}

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		}

		// Return
		return container;
	}


	/**
	 * Find a application content container in the repository corresponding to given config file path
	 * @param	configFilePath		Config file path to find
	 * @return ApacheApplicationContainer
	 * @throws BBPException
	 */
	static ApacheApplicationContainer findByConfigFilePathImpl(String configFilePath)
	throws BBPException {

		final String METHOD = "findByConfigFilePathImpl";

		ApacheApplicationContainerImpl container = null;
		PreparedStatement			   ps			   = null;
		ResultSet					   rs			   = null;
		BcRepositoryDataSource		   dataSource	   = BcRepositoryDataSourcePool.checkout();

		try {

			// SELECT INSTANCE INFO
			String statement = "SELECT "+ ALL_COLUMNS
							   +" FROM "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS"
							   +" WHERE CONFIGFILEPATH = ?";
			ps = dataSource.prepareStatement(statement);
			ps.setString(1, configFilePath);
			ps.executeQuery();
			rs = ps.getResultSet();

			// Construct container

			if (rs.next()) {
				container = new ApacheApplicationContainerImpl(dataSource, rs);

			} else {
				// App Container row does not exist
				RepositoryUtils.handleNoSuchRow("ApacheContainer", configFilePath, null, CLASS, METHOD);
				return null;
			}

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		} finally {

			BcRepositoryDataSourcePool.checkin(dataSource);
		}

		// Return
		return container;
	}



	/**
	 *  Find a application content container in the repository corresponding to given toolkit name
	 * @param	toolkitName		ToolkitName to find
	 * @return ApacheApplicationContainer
	 * @throws BBPException
	 */
	public static ApacheApplicationContainer findByToolkitNameImpl(String toolkitName)
	throws BBPException {

		final String METHOD = "findByToolkitNameImpl";

		ApacheApplicationContainerImpl container = null;
		PreparedStatement			   ps			   = null;
		ResultSet					   rs			   = null;
		BcRepositoryDataSource		   dataSource	   = BcRepositoryDataSourcePool.checkout();

		try {

			// SELECT INSTANCE INFO
			String statement = "SELECT "+ ALL_COLUMNS
							   +" FROM "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS"
							   +" WHERE TOOLKITNAME = ?";
			ps = dataSource.prepareStatement(statement);
			ps.setString(1, toolkitName);
			ps.executeQuery();
			rs = ps.getResultSet();

			// Construct container

			if (rs.next()) {
				container = new ApacheApplicationContainerImpl(dataSource, rs);

			} else {
				// App Container row does not exist
				RepositoryUtils.handleNoSuchRow("ApacheContainer", toolkitName, null, CLASS, METHOD);
				return null;
			}

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		} finally {

			BcRepositoryDataSourcePool.checkin(dataSource);
		}

		// Return
		return container;
	}


	/**
	 * List all Apache application containers in the repository
	 *
	 * @return  Array of all Apache application containers
	 *
	 * @throws  BBPException
	 */
	static ApacheApplicationContainer[] listImpl()
	throws BBPException {

		final String METHOD = "listImpl";

		// Get ALl instances: make a temporary list, then convert to array
		ApacheApplicationContainer[] instances = null;
		ApacheApplicationContainerImpl instance = null;
		PreparedStatement		   ps			   = null;
		ResultSet					   rs			   = null;
		BcRepositoryDataSource		   dataSource	   = BcRepositoryDataSourcePool.checkout();

		try {

			_logger.traceFiner("Fetch all Apache Containers", CLASS, METHOD);

			// SELECT INFO
			ArrayList<ApacheApplicationContainer> tmplist = new ArrayList<ApacheApplicationContainer>();

			String statement = "SELECT "+ ALL_COLUMNS
							   +" FROM "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS";
			ps = dataSource.prepareStatement(statement);

			ps.executeQuery();

			// Gather all containers in list

			rs = ps.getResultSet();
			while (rs.next()) {

				instance = new ApacheApplicationContainerImpl(dataSource, rs);

				tmplist.add(instance);
			}

			// Make output array and convert from temporary list

			instances = new ApacheApplicationContainer[tmplist.size()];
			for (int i=0; i<instances.length; i++) {

				instances[i] = tmplist.get(i);
			}

			// Trace
		    _logger.traceFiner("Returning " + instances.length + " Apache containers", CLASS, METHOD);

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		} finally {

			BcRepositoryDataSourcePool.checkin(dataSource);
		}

		// Return
		return instances;
	}


	/**
	 * Helper to simplify dealing with empty database entries
	 * @param rs
	 * @param entry
	 * @return String
	 * @throws SQLException
	 */
	private static String getResultString(ResultSet rs, int entry) throws SQLException {

		// A SQL NULL stays null. Only non-null values are trimmed, so stored surrounding blanks
		// never reach the fields.
		String value = rs.getString(entry);
		if ( value != null ) {
			value = value.trim();
		}
		return value;
	}


	////////////////////////////////////////////////////////////////////////////
	// Component type and server actions
	////////////////////////////////////////////////////////////////////////////

	
	public ApplicationComponent.ComponentType getType() {
		return ApplicationComponent.ComponentType.APACHE;
	}


	/**
	 * Get the toolkit UUID that provides this component type
	 * @return String
	 */
	@Override
	public String getBaseProductToolkitUUId() {
		// This fixed UUID is returned for every Apache container, whatever its toolkit name.
		return "com.ibm.bbp.apache";
	}


	/**
	 * @return Array of available server actions for this container
	 */
	@Override
	public ServerManagementAction[] getServerActions() {
		
		// Restart gets twice the Start and Stop value: 2 * 60 = 120. Status uses the 30-second
		// poll in both positions.
		return new ServerManagementAction[] { new BuiltinServerManagementAction("Start",   0, 60),
											  new BuiltinServerManagementAction("Stop",    0, 60),
											  new BuiltinServerManagementAction("Restart", 0, 120),
											  new BuiltinServerManagementAction("Status",  POLLTIME_30_SECS, POLLTIME_30_SECS)
											};
	}


	////////////////////////////////////////////////////////////////////////////
	// Updates
	////////////////////////////////////////////////////////////////////////////


	private void insertIntoDatabase(BcRepositoryDataSource dataSource)
	throws BBPException {

		final String METHOD = "insertIntoDatabase";

		PreparedStatement ps = null;

		try {

			// Insert my in-memory values into database
			String statement = " INSERT INTO "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS ("
							   +" REPOSITORYKEY, TOOLKITNAME, DOCROOT, CGIBINPATH, "
							   +" CONFIGFILEPATH, LOGFILEPATH, PIDFILEPATH, INITDSCRIPTNAME )"
							   +" VALUES( ?, ?, ?, ?, ?, ?, ?, ?)";

			ps = dataSource.prepareStatement(statement);
			// Parameter positions follow the column list in the INSERT, not ALL_COLUMNS. Keep the
			// two in step.
			ps.setInt(1, this._repositoryKey);
			ps.setString(2, this._toolkitName);
			ps.setString(3, this._docRoot);
			ps.setString(4, this._cgiBinPath);
			ps.setString(5, this._configFilePath);
			ps.setString(6, this._logFilePath);
			ps.setString(7, this._pidFilePath);
			ps.setString(8, this._initdScriptName);
			ps.executeUpdate();

			_logger.trace("Inserted "+ this.toString() +" into ApacheContainers table.",
						  CLASS, METHOD);

		} catch (SQLException sqle) {

			if (RepositoryUtils.isUniqueViolation(sqle)) {

				// App container is not unique
				_logger.trace("ApacheContainer is not unique", CLASS, METHOD);
				_logger.trace("-- toolkitname="+_toolkitName, CLASS, METHOD);

				// throw unique violation
				throw RepositoryUtils.handleUniqueViolation("ApacheContainer", _toolkitName, sqle, CLASS, METHOD);

			} else {		// unexpected error

				throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
			}

		}
	}   // insertIntoDatabase


	/**
	 * Post changes from this object into the database based on my state
	 * @throws	BBPException
	 */
	private void updateInDatabase(BcRepositoryDataSource dataSource)
	throws BBPException {

		final String METHOD = "updateInDatabase";

		PreparedStatement ps = null;

		try {

			// TOOLKITNAME is not in the SET list, so a changed toolkit name is never written by an
			// update. The row is found by REPOSITORYKEY alone.
			String statement = " UPDATE "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS SET "
							   +" CONFIGFILEPATH = ?, DOCROOT = ?, CGIBINPATH = ?, LOGFILEPATH = ?,"
							   +" PIDFILEPATH = ?, INITDSCRIPTNAME = ? "
							   +" WHERE REPOSITORYKEY = ?";

			ps = dataSource.prepareStatement(statement);
			ps.setString(1, this._configFilePath);
			ps.setString(2, this._docRoot);
			ps.setString(3, this._cgiBinPath);
			ps.setString(4, this._logFilePath);
			ps.setString(5, this._pidFilePath);
			ps.setString(6, this._initdScriptName);
			ps.setInt(7, this._repositoryKey);

			int rows = ps.executeUpdate();
			// Zero rows means no row has this key. handleNoSuchRow reports it under the toolkit
			// name.
			if (rows < 1) {
				// No row was updated: the container row is not in the database
				RepositoryUtils.handleNoSuchRow("Apache Container", this._toolkitName, null, CLASS, METHOD);
			} else {
				_logger.trace("Updated "+ this.toString() +" in ApacheApplicationContainers table.",
							  CLASS, METHOD);
			}

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		}
	}


	/**
	 * Delete my row
	 * @throws	BBPException
	 */
	private void deleteFromDatabase(BcRepositoryDataSource dataSource)
	throws BBPException {

		final String METHOD = "deletefromDatabase";

		PreparedStatement ps = null;

		try {

			String statement = "DELETE FROM "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS"
							   +" WHERE REPOSITORYKEY = ?";
			ps = dataSource.prepareStatement(statement);
			ps.setInt(1, this._repositoryKey);

			int rows = ps.executeUpdate();
			if (rows < 1) {
				// No row was deleted: the container row is not in the database
				RepositoryUtils.handleNoSuchRow("ApacheContainer", this._toolkitName, null, CLASS, METHOD);
			} else {
				_logger.trace("Deleted "+ this.toString() +" from ApacheContainers table.",
							  CLASS, METHOD);
			}

			// Remove container key from the key pool
			RepositoryUtils.deleteKey(dataSource, _repositoryKey, OBJECTTYPE);

		} catch (SQLException sqle) {
			throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
		}
	}


	/**
	 * Commit changes in this object container to the repository based on its state
	 * Adjusts state of the container in memory
	 * @throws	BBPException
	 * @see #commitToRepository(BcRepositoryDataSource)
	 */
	@Override
	public void commitChanges()
	throws BBPException {

		// Callers outside a component commit use their own pooled source. commitToRepository takes
		// the caller's source instead.
		BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
		try {

			commitToRepository(dataSource);

		} finally {

			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}


	/**
	 * Commit changes in this object container to the repository based on its state
	 * Internal: called from ApplicationComponent.commitToRepository
	 * @param dataSource
	 * @throws	BBPException
	 */
	void commitToRepository(BcRepositoryDataSource dataSource)
	throws BBPException {

		final String METHOD = "commitToRepository";

		// This check comes before the switch so that nothing is written when updates are not
		// allowed.
		RepositoryUtils.checkUpdatesAllowed(CLASS, METHOD);

		// Dispatch current state to the function that updates the database
		switch (getObjectState()) {
		   case NEW:
			   // TOOLKITNAME and CONFIGFILEPATH are NOT NULL, and createAndBindImpl sets only the
			   // toolkit name. The config file path must be set before a NEW container is
			   // committed, or the insert fails.
			   insertIntoDatabase(dataSource);			// NB: Handles unique constraint by throwing an exception
			   // The change id is bumped only after a successful write, and only for NEW, MODIFIED
			   // or DELETED objects.
			   RepositoryUtils.updateChangeId(dataSource);
			   break;

		   case MODIFIED:
			   updateInDatabase(dataSource);
			   RepositoryUtils.updateChangeId(dataSource);
			   break;

		   case DELETED:
			   deleteFromDatabase(dataSource);
			   RepositoryUtils.updateChangeId(dataSource);
			   break;
		   // UNCHANGED and any other state write nothing but still fall through to the state reset
		   // below.
		   default:
		}

		// Any state, including DELETED, ends as UNCHANGED. If a database step throws, this line is
		// skipped and the old state remains, so a later commit repeats the same action.
		setObjectState(RepositoryObjectState.UNCHANGED);
	}


	////////////////////////////////////////////////////////////////////////////
	// Table Management
	////////////////////////////////////////////////////////////////////////////

	// Columns for queries
	private static final String ALL_COLUMNS = "REPOSITORYKEY, TOOLKITNAME, DOCROOT, CGIBINPATH, CONFIGFILEPATH, "+
											  "LOGFILEPATH, PIDFILEPATH, INITDSCRIPTNAME";

	
	// OBJECTTYPE: For cross reference in  ObjectKeyArray
	private static final RepositoryUtils.ObjectType OBJECTTYPE = RepositoryUtils.ObjectType.APACHECONTAINER;

	
	/** Server management task:  Polling time for status checks */
	private static final int POLLTIME_30_SECS = 30;		// 30 seconds

	
	/**
	 * Create the Apache containers table
	 * @throws BBPException
	 */
	public static void createTables(BcRepositoryDataSource dataSource)
	throws BBPException {

		// The column order here differs from ALL_COLUMNS. Every query names its columns, so reads
		// do not depend on the table's physical order.
		String createString = "CREATE TABLE "+RepositoryUtils.schema()+".APACHEAPPLICATIONCONTAINERS ( "
							+" REPOSITORYKEY INTEGER NOT NULL UNIQUE, "
							+" TOOLKITNAME "+RepositoryUtils.utf8_char(254)+" NOT NULL UNIQUE, "
							+" CONFIGFILEPATH "+RepositoryUtils.utf8_char(254)+" NOT NULL UNIQUE, "
							+" DOCROOT "+RepositoryUtils.utf8_char(254)+", "
							+" CGIBINPATH "+RepositoryUtils.utf8_char(254)+", "
							+" LOGFILEPATH "+RepositoryUtils.utf8_char(254)+", "
							+" PIDFILEPATH "+RepositoryUtils.utf8_char(254)+","
							+" INITDSCRIPTNAME "+RepositoryUtils.utf8_char(254)
							+" )";

		RepositoryUtils.createTable(dataSource,
								    dataSource.getSchema()+".APACHEAPPLICATIONCONTAINERS",
								    createString);
	}


	/**
	 * Drop the Apache containers table
	 * @param dataSource
	 * @throws BBPException
	 */
	public static void dropTables(BcRepositoryDataSource dataSource)
	throws BBPException {

		RepositoryUtils.dropTable(dataSource,
							      dataSource.getSchema()+".APACHEAPPLICATIONCONTAINERS");
	}
}
