package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Stores the single VoIP container as key/value rows, one row per property, and always uses
 * repository key -7.
 */
class VoipApplicationContainerImpl extends VoipApplicationContainer
{
	// ========================================
	// Class Variables

	public static final String COPYRIGHT =
	    "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String CLASS
		= VoipApplicationContainerImpl.class.getCanonicalName();

	private static BBPLogger _logger = RepositoryUtils.getLogger();

	// ========================================
	// SQL Names

	private static final String _tableShortName = "VOIPAPPLICATIONCONTAINER";
	private static final String _tableFullName =
		RepositoryUtils.schema() + "." + _tableShortName;

	private static final String COL_KEY     = "KEY";
	private static final String COL_VALUE   = "VALUE";

	// ========================================
	// IF YOU ADD FIELDS TO THIS CLASS YOU MUST HANDLE THEM IN:
	//    table definitions, updateInDatabase,
	//    constructors, setters and getters, and toString.
	//
	// ========================================
	// Fields for the Voip Container

	private static final String KEY_HAS_START_ACTION = "hasStartAction";

	// ========================================
	// Constructors

	/**
	 * Create a Voip application container instance with the given
	 * repository key.
	 *
	 * @param repositoryKey	The repository key of the container
	 */
	protected VoipApplicationContainerImpl(int repositoryKey)
	{
		super(repositoryKey);
	}

	/**
	 * Construct the container from the key/value rows of the
	 * specified result set.
	 *
	 * @param dataSource
	 * @param resultSet
	 * @throws BBPException
	 */
	VoipApplicationContainerImpl(BcRepositoryDataSource dataSource, ResultSet resultSet)
		throws BBPException
	{
		 try {
			 // Rows with keys other than hasStartAction are skipped, and an empty result leaves
			 // _hasStartAction as it was. Boolean.parseBoolean gives true only for "true" in any
			 // case, so "yes", "1" or null all read as false.
			 while (resultSet.next())
			 {
				 String theKey   = RepositoryUtils.getResultString(resultSet, COL_KEY);
				 String theValue = RepositoryUtils.getResultString(resultSet, COL_VALUE);
				 if (theKey.equals(KEY_HAS_START_ACTION)) {
					 _hasStartAction = Boolean.parseBoolean(theValue);
				 }
			 }
			 // This must match the key checked in fetchContainerImpl and used by getInstanceImpl.
			 // It is set before the toolkit UUID lookup below, which relies on it.
			 _repositoryKey = REPOSITORY_KEY; // The row id for the container.
			 _toolkitName = "com.ibm.bbp.voip";

			 // The fields were just loaded from the database, so a commit straight after this
			 // writes nothing.
			 setObjectState(RepositoryObjectState.UNCHANGED);

			 ArrayList<String> usingProductToolkitUUids =
					   ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(dataSource, _repositoryKey);
			 // A null list leaves _usingProductToolkitUUIds unchanged.
			 if (null != usingProductToolkitUUids) {
				 _usingProductToolkitUUIds = new String[usingProductToolkitUUids.size()];
				 usingProductToolkitUUids.toArray(_usingProductToolkitUUIds);
			 }

		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "VoipApplicationContainerImpl");
		}

		_logger.trace("Constructed VoipApplicationContainer from ResultSet: " + this.toString(), CLASS, "VoipApplicationContainerImpl");
	}

	// ========================================
	// getInstance

	/**
	 * This is a special case.  Since a Voip container can only have one
	 * component we always use the same (well-known) key to fetch it.
	 * @return Voip container
	 * @throws BBPException
	 */
	static VoipApplicationContainer getInstanceImpl()
		throws BBPException
	{
		// The data source is checked in inside finally, so it goes back to the pool even when the
		// fetch throws.
		BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
		try
		{
			return fetchContainerImpl(dataSource, REPOSITORY_KEY);
		}
		finally
		{
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}

	// ========================================
	// Other "get" methods

	@Override
	public ApplicationComponent.ComponentType getType()
	{
		return ApplicationComponent.ComponentType.VOIP;
	}

	/*
	 * @see com.ibm.bbp.bcrepository.AbstractApplicationContainer#getBaseProductToolkitUUId()
	 */
	@Override
	public String getBaseProductToolkitUUId() {
		// Must equal _toolkitName and the name accepted by findByToolkitNameImpl.
		return "com.ibm.bbp.voip";
	}


	/**
	 * This method should be called to set the DB value for a given key.
	 * <p>
	 * @param dataSource			DB data source
	 * @param key					The DB key (property name)
	 * @param value					The DB value
	 * @throws SQLException
	 */
	private void setKeyValue(
			BcRepositoryDataSource dataSource,
			String key,
			String value) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			// DELETE the existing key if it exists.
			stmt = dataSource.prepareStatement("DELETE FROM " + _tableFullName + " WHERE KEY = ?");
			stmt.setString(1, key);
			stmt.executeUpdate();
			stmt = null;
			// Insert the key and value.
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(_tableFullName).append(" (");
			// The column order here fixes the parameter order: 1 is the key, 2 is the value.
			sb.append(" " + COL_KEY + ", " + COL_VALUE + " )");
			sb.append(" VALUES(?,?)");
			stmt = dataSource.prepareStatement(sb.toString());
			stmt.setString(1, key);
			stmt.setString(2, value);
			stmt.executeUpdate();
			stmt = null;
		}
		finally
		{
			if (stmt != null) {
				stmt = null;
			}
		}
	}

	/**
	 * Update the Voip Container table with this object.
	 * @throws BBPException
	 */
	private void updateInDatabase(BcRepositoryDataSource dataSource)
			throws BBPException
	{
		try
		{
			// Insert key HAS_START_ACTION
			setKeyValue(dataSource, KEY_HAS_START_ACTION, String.valueOf(_hasStartAction));

			_logger.trace("Updated " + this.toString() + " in VoipContainers table.", CLASS, "updateInDatabase");
		}
		catch (SQLException e)
		{
			throw RepositoryUtils.handleSQLException(e, CLASS, "updateInDatabase");
		}
	}

	/**
	 * Remove this container object from the Voip Containers table.
	 * @throws BBPException
	 */
	private void deleteFromDatabase(BcRepositoryDataSource dataSource) throws BBPException
	{
		PreparedStatement stmt = null;
		try
		{
			// There is no WHERE clause, so every row is removed, meaning all properties of the one
			// container.
			stmt = dataSource.prepareStatement("DELETE FROM " + _tableFullName);
			stmt.executeUpdate();
			_logger.trace("Deleted " + this.toString() + " from VoipContainers table.", CLASS, "deleteFromDatabase");
		}
		catch (SQLException e)
		{
			throw RepositoryUtils.handleSQLException(e, CLASS, "deleteFromDatabase");
		}
	}

	// ================================================================================
	// Static fetch methods

	/**
	 * Fetch the specified Voip container from the database.
	 * <p>
	 * Returns null if the repository key is not the Voip container key.
	 * @param repositoryKey
	 * @return Voip container or null
	 * @throws BBPException
	 */
	static VoipApplicationContainer fetchContainerImpl(
			BcRepositoryDataSource dataSource,
			int repositoryKey) throws BBPException
	{
		_logger.trace("Fetch VoipContainer with key=" + repositoryKey, CLASS, "fetchContainerImpl");

		// Any key other than -7 is logged and returns null instead of throwing.
		if (repositoryKey != REPOSITORY_KEY) {
			_logger.severe("Repository key <" + repositoryKey + "> not correct for VoipContainer", CLASS, "fetchContainerImpl");
			return null;
		}

		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		try
		{
			String statement = "SELECT * FROM " + _tableFullName;
			stmt = dataSource.prepareStatement(statement);
			stmt.executeQuery();

			resultSet = stmt.getResultSet();
			// The constructor reads the result set through to its end.
			VoipApplicationContainer container =
					new VoipApplicationContainerImpl(dataSource, resultSet);

			return container;
		}
		catch (SQLException e)
		{
			throw RepositoryUtils.handleSQLException(e, CLASS, "fetchContainerImpl");
		}
		finally
		{
			RepositoryUtils.closeResultSet(resultSet);
		}

	}

	static VoipApplicationContainer findByToolkitNameImpl(String toolkitName) throws BBPException {
		_logger.trace("Fetch VoipContainer with toolkitName=" + toolkitName, CLASS, "fetchContainerImpl");
		// The name is compared exactly and case-sensitively. A null toolkitName logs and returns
		// null.
		if ("com.ibm.bbp.voip".equals(toolkitName)) {
			return getInstanceImpl();
		} else {
			_logger.severe("ToolkitName <" + toolkitName + "> not correct for VoipContainer", CLASS, "fetchContainerImpl");
			return null;
		}
	}

	// ================================================================================
	// Repository commit methods

	/**
	 * Commit pending updates to this object to the database.
	 * @throws BBPException
	 */
	@Override
	public void commitChanges() throws BBPException
	{
		BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
		try
		{
			commitToRepository(dataSource);
		}
		finally
		{
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}

	/**
	 * Commit pending updates to this object to the database.
	 * @throws BBPException
	 */
	@Override
	void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException
	{
		// This check runs before any database write.
		RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");

		switch (getObjectState()) {
		case MODIFIED:
			updateInDatabase(dataSource);
			// The change id is bumped only when a row was written or deleted.
			RepositoryUtils.updateChangeId(dataSource);
			break;
		case DELETED:
			deleteFromDatabase(dataSource);
			RepositoryUtils.updateChangeId(dataSource);
			break;
		default:
			// Nothing to do for the other states.
			break;
		}

		// Every state ends as UNCHANGED, including DELETED.
		setObjectState(RepositoryObjectState.UNCHANGED);
	}


	// ================================================================================
	//			Handle database tables...

	/**
	 * Create the Voip Containers database tables.
	 * <p>
	 * @throws BBPException
	 */
	public static void createTables(BcRepositoryDataSource dataSource) throws BBPException
	{
		StringBuilder sb = new StringBuilder();
		sb.append(" CREATE TABLE ").append(_tableFullName).append(" ( ");
		// NOT NULL UNIQUE on KEY keeps at most one row per property name.
		sb.append(" ").append(COL_KEY).append(" ").append(RepositoryUtils.utf8_char(254)).append(" NOT NULL UNIQUE, ");
		sb.append(" ").append(COL_VALUE).append(" ").append(RepositoryUtils.utf8_char(254)).append(" )");
		RepositoryUtils.createTable(dataSource, _tableFullName, sb.toString());
	}

	/**
	 * Drop the Voip Containers table.
	 * @throws BBPException
	 */
	public static void dropTables(BcRepositoryDataSource dataSource) throws BBPException
	{
		RepositoryUtils.dropTable(dataSource, _tableFullName);
	}

	// ========================================
	// Handle debugging...

	@Override
	public String toString()
	{
		return "VoipApplicationContainer(" + _repositoryKey + ":" + _toolkitName + ")";
	}
}
