/*
 * Stores user management actions and their ordered variables in two database tables, each action
 * belonging to a ServerApplication parent. fetchActions runs a query and builds one instance per
 * row through the ResultSet constructor, which then loads that action's variables by the same
 * repository key. createImpl builds an unsaved instance in state NEW and binds it to its parent.
 * commitToRepository later picks insert, update or delete from the object state, rewrites the
 * variable rows with it, bumps the change id and sets the state back to UNCHANGED. Enum fields are
 * stored as their constant names in text columns and parsed back on read.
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
 * The only concrete UserManagementAction here; both constructors are private, so instances come
 * from createImpl (new, unsaved) or fetchActions (loaded from rows).
 */
@SuppressWarnings("nls")
class UserManagementActionImpl extends UserManagementAction {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Class name passed with each method name to the logger and to the SQL exception helpers so
	 * traces and errors identify their source.
	 */
	private static final String CLASS = UserManagementActionImpl.class.getCanonicalName();
	private static BBPLogger _logger = RepositoryUtils.getLogger();

	/**
	 * Column names are used by the row constructor and by createTables, but the INSERT and UPDATE
	 * statements below spell the same names literally, so renaming a column means changing both
	 * places.
	 */
	private static final String COL_REPOSITORYKEY = "REPOSITORYKEY";
	private static final String COL_ACTION = "ACTION";
	private static final String COL_PARENTKEY = "PARENTKEY";
	private static final String COL_COMMANDTYPE = "COMMANDTYPE";
	private static final String COL_COMMANDPATHTYPE = "COMMANDPATHTYPE";
	private static final String COL_COMMAND = "COMMAND";
	private static final String COL_COMMANDCOMPONENTID = "COMMANDCOMPONENTID";
	private static final String COL_PANELDESCRIPTION = "PANELDESCRIPTION";
	private static final String COL_PROPERTIESPATHTYPE = "PROPERTIESPATHTYPE";
	private static final String COL_PROPERTIESPATH = "PROPERTIESPATH";
	private static final String COL_PROPERTIESCOMPONENTID = "PROPERTIESCOMPONENTID";

	/**
	 * A null column value stays null; any other text must match a constant name exactly, or
	 * valueOf throws IllegalArgumentException, which the callers' SQLException handlers do not
	 * catch.
	 */
	private static UserManagementAction.ImplementationType parseImplementationType(String name) {
		if (name == null) {
			return null;
		} else {
			return UserManagementAction.ImplementationType.valueOf(name);
		}
	}

	private static UserManagementAction.ImplementationType getResultImplementationType(ResultSet rs, String columnName) throws SQLException {
		String columnValue = RepositoryUtils.getResultString(rs, columnName);
		return parseImplementationType(columnValue);
	}

	/**
	 * Inverse of parseImplementationType: null is written as SQL NULL, so an unset command type
	 * round-trips as null.
	 */
	private static String toString(UserManagementAction.ImplementationType it) {
		if (it == null) {
			return null;
		} else {
			return it.toString();
		}
	}

	/**
	 * Unlike the implementation type, a NULL path type column reads back as UNDEFINED, so path
	 * types loaded from the database are never null.
	 */
	private static RepositoryCommon.PathType parsePathType(String name) {
		if (name == null) {
			return RepositoryCommon.PathType.UNDEFINED;
		} else {
			return RepositoryCommon.PathType.valueOf(name);
		}
	}

	private static RepositoryCommon.PathType getResultPathType(ResultSet rs, String columnName) throws SQLException {
		String columnValue = RepositoryUtils.getResultString(rs, columnName);
		return parsePathType(columnValue);
	}

	/**
	 * Writes a null path type as the name of UNDEFINED, so both path type columns are non-null
	 * whenever this class writes them, and they read back as UNDEFINED.
	 */
	private static String toString(RepositoryCommon.PathType pt) {
		if (pt == null) {
			return RepositoryCommon.PathType.UNDEFINED.toString();
		} else {
			return pt.toString();
		}
	}

	/**
	 * READONLY is a SMALLINT column holding 1 for true and 0 for false.
	 */
	private static int boolToInt(boolean boolVariable) {
		if (boolVariable) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Any nonzero value counts as true, e.g. 2 gives true; JDBC getInt returns 0 for SQL NULL, so
	 * a NULL READONLY reads as false.
	 */
	private static boolean intToBool(int intVariable) {
		if (intVariable == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Trace form is UserManagementAction(key,toolkitUUID,applicationId,action). Without a parent,
	 * or with a parent whose product is null, the placeholders stay; e.g. key 12 with no parent
	 * gives UserManagementAction(12,nullProduct,nullServerApp,<action>).
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		ServerApplication app = null;
		String tkuuid = "nullProduct";
		String applicationId = "nullServerApp";
		if (_parent != null) {
			app = _parent;
			applicationId = app.getApplicationId();
			Product product = app.getParent();
			if (product != null) {
				tkuuid = product.getToolkitUUId();
			}
		}
		sb.append("UserManagementAction(");
		sb.append(_repositoryKey);
		sb.append(',');
		sb.append(tkuuid);
		sb.append(',');
		sb.append(applicationId);
		sb.append(',');
		sb.append(_action);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Construct a new UserManagementAction
	 * 
	 * @param repositoryKey
	 *            of new action
	 */
	private UserManagementActionImpl(int repositoryKey) {
		super(repositoryKey);
	}

	/**
	 * Construct a UserManagementAction from a row in the UserManagementAction table, reading the table as the result of a query.
	 * 
	 * @param rs
	 *            The ResultSet to read (no need to call rs.next()).
	 * @param dataAccess
	 *            (database connection wrapper)
	 * @throws BBPException
	 */
	private UserManagementActionImpl(ResultSet rs, BcRepositoryDataSource dataAccess) throws BBPException {
		// Method label used in the trace below and in any error built from a SQLException.
		final String sMethod = "UserManagementActionImpl(ResultSet)";
		try {
			// The key must be set before fetchVariables runs, because the variables query filters
			// on _repositoryKey.
			setRepositoryKey(rs.getInt(COL_REPOSITORYKEY));
			_action = RepositoryUtils.getResultString(rs, COL_ACTION);
			_commandType = getResultImplementationType(rs, COL_COMMANDTYPE);
			_commandPathType = getResultPathType(rs, COL_COMMANDPATHTYPE);
			_command = RepositoryUtils.getResultString(rs, COL_COMMAND);
			_commandComponentId = RepositoryUtils.getResultString(rs, COL_COMMANDCOMPONENTID);
			_panelDescription = RepositoryUtils.getResultString(rs, COL_PANELDESCRIPTION);
			_propertiesPathType = getResultPathType(rs, COL_PROPERTIESPATHTYPE);
			_propertiesPath = RepositoryUtils.getResultString(rs, COL_PROPERTIESPATH);
			_propertiesComponentId = RepositoryUtils.getResultString(rs, COL_PROPERTIESCOMPONENTID);
			// Runs a second query through the same dataAccess while the caller is still iterating
			// its own result set.
			fetchVariables(dataAccess);
			_logger.traceFiner("Constructed UserManagementAction from ResultSet: " + toString(), CLASS, sMethod);

		} catch (SQLException exc) {
			// The helper converts the SQLException into a BBPException, which is then thrown from
			// the constructor.
			BBPException bbpExc = RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			throw bbpExc;
		}
	}

	/**
	 * Creates a new UserManagementAction object and binds it to its parent. The object's ObjectState is set to NEW.
	 * 
	 * @param parent
	 * @param action
	 * @param commandType
	 * @param command
	 * @param commandPathType
	 * @param commandComponentId
	 * @return the newly created UserManagementAction.
	 * @throws BBPException
	 */
	static UserManagementAction createImpl(ServerApplication parent, String action, UserManagementAction.ImplementationType commandType,
			String command, RepositoryCommon.PathType commandPathType, String commandComponentId) throws BBPException {
		// A pooled data source is checked out only to allocate the key; the finally block returns
		// it on every path, including when binding throws.
		BcRepositoryDataSource dataAccess = BcRepositoryDataSourcePool.checkout();
		try {
			final String sMethod = "createImpl";
			// Get a new Repository Key
			int repKey = RepositoryUtils.getNextKey(dataAccess, RepositoryUtils.ObjectType.USERMANAGEMENTACTION);
			_logger.trace("Creating UserMgtAction for " + parent.toString() + " action=" + action, CLASS, sMethod);
			// Construct the new instance
			UserManagementActionImpl userMgtAction = new UserManagementActionImpl(repKey);
			// NEW makes the next commitToRepository call insertIntoDatabase; until then the object
			// exists only in memory and on its parent.
			userMgtAction.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
			// Setup relationships
			userMgtAction._parent = parent;
			// Set the required values
			userMgtAction._action = action;
			// Panel description and the properties fields are not assigned here; if a path type
			// field is null at insert time, it is written as UNDEFINED.
			userMgtAction._commandType = commandType;
			userMgtAction._commandPathType = commandPathType;
			userMgtAction._command = command;
			userMgtAction._commandComponentId = commandComponentId;
			// Bind the child
			parent.bindUserManagementAction(userMgtAction);
			// Return the new child
			return userMgtAction;
		} finally {
			BcRepositoryDataSourcePool.checkin(dataAccess);
		}
	}

	/*
	 * **************************************************************************** Generic Actions ****************************************************************************
	 */
	static ArrayList<UserManagementAction> fetchActions(BcRepositoryDataSource dataAccess, ServerApplication parent) throws BBPException {
		ArrayList<UserManagementAction> result = new ArrayList<UserManagementAction>();
		final String sMethod = "fetchActions";
		ResultSet rs = null;
		try {
			// SELECT * is enough because the row constructor reads each column by name, not by
			// position.
			PreparedStatement ps = dataAccess.prepareStatement("SELECT * FROM " + _usermgtactionsFullName + " WHERE PARENTKEY = ? ");
			// Actions are linked to their ServerApplication only through PARENTKEY, matched
			// against the parent's repository key.
			ps.setInt(1, parent._repositoryKey);
			ps.executeQuery();
			// The ResultSet returned by executeQuery is ignored; getResultSet fetches the result
			// of that same execution.
			rs = ps.getResultSet();
			// Each row gives one instance, and each instance runs its own variables query; no
			// matching rows gives an empty list, never null.
			while (rs.next()) {
				UserManagementActionImpl usermgtact = new UserManagementActionImpl(rs, dataAccess);
				result.add(usermgtact);
			}
			_logger.traceFiner("fetchActionsImpl found " + result.size() + " UserManagementActions.", CLASS, sMethod);
			return result;
		} catch (SQLException exc) {
			BBPException bbpExc = RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			throw bbpExc;
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}

	/*
	 * **************************************************************************** Variables (not inserted or updated into the database until commited to repository) ****************************************************************************
	 */

	/**
	 * Each refresh empties the list and reloads it from database.
	 * 
	 * @param dataAccess
	 * @throws BBPException
	 */
	private void fetchVariables(BcRepositoryDataSource dataAccess) throws BBPException {
		// Clearing first makes a repeated fetch replace the list rather than append duplicates to
		// it.
		_variables.clear();
		final String sMethod = "fetchVariables";
		ResultSet rs = null;
		try {
			// VARORDER restores the list order that writeVariables stored as 0, 1, 2 and so on.
			PreparedStatement ps = dataAccess.prepareStatement("SELECT * FROM " + _usermgtvariablesFullName
					+ " WHERE REPOSITORYKEY = ? ORDER BY VARORDER");
			ps.setInt(1, _repositoryKey);
			ps.executeQuery();
			rs = ps.getResultSet();
			while (rs.next()) {
				String varid = RepositoryUtils.getResultString(rs, COL_VAR_ID);
				boolean readonly = intToBool(rs.getInt(COL_VAR_READONLY));
				_variables.add(new UserManagementActionVariable(varid, readonly));
			}
			_logger.traceFiner("fetchVariables found " + _variables.size() + " UserManagementActionVariables.", CLASS, sMethod);
		} catch (SQLException exc) {
			BBPException bbpExc = RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			throw bbpExc;
		} finally {
			RepositoryUtils.closeResultSet(rs);
		}
	}

	private static final String COL_VAR_ID = "ID";
	private static final String COL_VAR_READONLY = "READONLY";
	private static final String COL_VAR_VARORDER = "VARORDER";

	/**
	 * Rewrites the whole variable list for this key: an optional delete of all stored rows, then
	 * one insert per variable with VARORDER set to its list position. For key 7 and variables [a,
	 * b], it writes rows (7, a, flag, 0) and (7, b, flag, 1). An empty list with deleteExisting
	 * true leaves no rows, which deleteFromDatabase relies on.
	 */
	private void writeVariables(BcRepositoryDataSource dataAccess, boolean deleteExisting) throws BBPException {
		String sMethod = "writeVariables";
		try {
			// First (if updating) clear the variables from the database

			if (deleteExisting) {
				// sMethod is reassigned for each phase so that an error reports whether the delete
				// or the insert step failed.
				sMethod = "writeVariables-clear";
				PreparedStatement ps = dataAccess.prepareStatement("DELETE FROM " + _usermgtvariablesFullName
						+ " WHERE REPOSITORYKEY = ?");
				ps.setInt(1, _repositoryKey);
				int rowsDeleted = ps.executeUpdate();
				_logger.trace("Deleted " + rowsDeleted + " variables" + toString() + " from UserMgtVariables table.", CLASS, sMethod);
			}

			sMethod = "writeVariables-insert";
			StringBuilder sql = new StringBuilder("INSERT INTO ");
			sql.append(_usermgtvariablesFullName);
			sql.append(" (");
			sql.append(" REPOSITORYKEY, ");
			sql.append(COL_VAR_ID);
			sql.append(", ").append(COL_VAR_READONLY);
			sql.append(", ").append(COL_VAR_VARORDER);
			sql.append(" ) VALUES(?,?,?,?)");
			PreparedStatement ps = dataAccess.prepareStatement(sql.toString());
			int i = 0;
			int varOrder = 0;
			for (UserManagementActionVariable var : _variables) {
				// The one prepared statement is reused for every variable, so the parameter index
				// restarts at 1 each time while varOrder keeps counting.
				i = 0;
				ps.setInt(++i, _repositoryKey);
				ps.setString(++i, var.getId());
				ps.setInt(++i, boolToInt(var.isReadonly()));
				ps.setInt(++i, varOrder++);
				ps.executeUpdate();
				_logger.trace("Inserted " + var.toString() + " into UserMgtVariables table.", CLASS, sMethod);
			}
		} catch (SQLException exc) {
			// Unique-key violations become a specific error naming the action; all other SQL
			// errors go through the generic handler.
			if (RepositoryUtils.isUniqueViolation(exc)) {
				throw RepositoryUtils.handleUniqueViolation("UserManagementActionVariable", _action, exc, CLASS, sMethod);
			} else {
				throw RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			}
		}
	}

	/*
	 * **************************************************************************** commitToRepository()
	 * ****************************************************************************
	 */
	private void insertIntoDatabase(BcRepositoryDataSource dataAccess) throws BBPException {
		// Inserts the action row with its 11 parameters in the same order as the column list, then
		// inserts the variables without a delete, since a NEW object has no stored variable rows.
		final String sMethod = "insertIntoDatabase";
		try {
			StringBuilder sql = new StringBuilder("INSERT INTO ");
			sql.append(_usermgtactionsFullName);
			sql.append(" (");
			sql.append(" REPOSITORYKEY, PARENTKEY, ACTION, COMMANDTYPE,");
			sql.append(" COMMANDPATHTYPE, COMMAND, COMMANDCOMPONENTID, PANELDESCRIPTION,");
			sql.append(" PROPERTIESPATHTYPE, PROPERTIESPATH, PROPERTIESCOMPONENTID)");
			sql.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?)");
			PreparedStatement ps = dataAccess.prepareStatement(sql.toString());
			int i = 0;
			ps.setInt(++i, _repositoryKey);
			// Needs a non-null _parent; createImpl assigns it before binding.
			ps.setInt(++i, _parent._repositoryKey);
			ps.setString(++i, _action);
			ps.setString(++i, toString(_commandType));
			ps.setString(++i, toString(_commandPathType));
			ps.setString(++i, _command);
			ps.setString(++i, _commandComponentId);
			ps.setString(++i, _panelDescription);
			ps.setString(++i, toString(_propertiesPathType));
			ps.setString(++i, _propertiesPath);
			ps.setString(++i, _propertiesComponentId);
			ps.executeUpdate();

			writeVariables(dataAccess, false);

			_logger.trace("Inserted " + toString() + " into UserMgtActions table.", CLASS, sMethod);
		} catch (SQLException exc) {
			if (RepositoryUtils.isUniqueViolation(exc)) {
				throw RepositoryUtils.handleUniqueViolation("UserManagementAction", _action, exc, CLASS, sMethod);
			} else {
				throw RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			}
		}
	}

	/**
	 * ACTION and PARENTKEY are not in the SET list, so they keep the values from the first insert;
	 * only the other eight columns change. The variables are then deleted and written again from
	 * the current list.
	 */
	private void updateInDatabase(BcRepositoryDataSource dataAccess) throws BBPException {
		final String sMethod = "updateInDatabase";
		try {
			StringBuilder sql = new StringBuilder("UPDATE ");
			sql.append(_usermgtactionsFullName);
			sql.append(" SET");
			sql.append(" COMMANDTYPE = ?, COMMANDPATHTYPE = ?, COMMAND = ?, COMMANDCOMPONENTID = ?,");
			sql.append(" PANELDESCRIPTION = ?, PROPERTIESPATHTYPE = ?, PROPERTIESPATH = ?, PROPERTIESCOMPONENTID =?");
			sql.append(" WHERE REPOSITORYKEY = ?");
			PreparedStatement ps = dataAccess.prepareStatement(sql.toString());
			int i = 0;
			ps.setString(++i, toString(_commandType));
			ps.setString(++i, toString(_commandPathType));
			ps.setString(++i, _command);
			ps.setString(++i, _commandComponentId);
			ps.setString(++i, _panelDescription);
			ps.setString(++i, toString(_propertiesPathType));
			ps.setString(++i, _propertiesPath);
			ps.setString(++i, _propertiesComponentId);
			ps.setInt(++i, _repositoryKey);
			ps.executeUpdate();

			writeVariables(dataAccess, true);

			_logger.trace("Updated " + toString() + " into UserMgtActions table.", CLASS, sMethod);
		} catch (SQLException exc) {
			BBPException bbpExc = RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			throw bbpExc;
		}
	}

	/**
	 * Removes the action row first, then clears the in-memory list so that writeVariables deletes
	 * every variable row and inserts none. It then deletes the interim rows tied to this key and
	 * releases the repository key.
	 */
	private void deleteFromDatabase(BcRepositoryDataSource dataAccess) throws BBPException {
		final String sMethod = "deletefromDatabase";
		try {
			PreparedStatement ps = dataAccess.prepareStatement("DELETE FROM " + _usermgtactionsFullName + " WHERE REPOSITORYKEY = ?");
			ps.setInt(1, _repositoryKey);
			int delCount = ps.executeUpdate();
			if (delCount < 1) {
				// An update count of 0 means no row had this key; the outcome is left to
				// handleNoSuchRow.
				RepositoryUtils.handleNoSuchRow("UserManagementAction", _action, null, CLASS, sMethod);
			} else {
				_logger.trace("Deleted " + toString() + " from UserManagementAction table.", CLASS, sMethod);
			}
			_variables.clear();
			writeVariables(dataAccess, true);
			InterimVrliImpl.deleteInterimVrli(dataAccess, getRepositoryKey());
			RepositoryUtils.deleteKey(dataAccess, _repositoryKey, RepositoryUtils.ObjectType.USERMANAGEMENTACTION);
		} catch (SQLException exc) {
			BBPException bbpExc = RepositoryUtils.handleSQLException(exc, CLASS, sMethod);
			throw bbpExc;
		}
	}

	/**
	 * checkUpdatesAllowed runs before any write. Each writing branch bumps the change id once,
	 * UNCHANGED writes nothing, and every branch, DELETED included, ends in state UNCHANGED. If a
	 * write throws, the state is not reset, so a later commit repeats the same branch.
	 */
	@Override
	void commitToRepository(BcRepositoryDataSource dataAccess) throws BBPException {
		final String sMethod = "commitToRepository";
		RepositoryUtils.checkUpdatesAllowed(CLASS, sMethod);
		switch (getObjectState()) {
		case UNCHANGED:
			break;
		case MODIFIED:
			updateInDatabase(dataAccess);
			RepositoryUtils.updateChangeId(dataAccess);
			break;
		case DELETED:
			deleteFromDatabase(dataAccess);
			RepositoryUtils.updateChangeId(dataAccess);
			break;
		case NEW:
			insertIntoDatabase(dataAccess);
			RepositoryUtils.updateChangeId(dataAccess);
			break;
		}
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
	}

	private static final String _usermgtactionsShortName = "USERMGTACTIONS";
	/**
	 * Qualified names are built once, when the class initializes, from the schema RepositoryUtils
	 * reports at that time.
	 */
	private static final String _usermgtactionsFullName = RepositoryUtils.schema() + "." + _usermgtactionsShortName;
	private static final String _usermgtvariablesShortName = "USERMGTVARIABLES";
	private static final String _usermgtvariablesFullName = RepositoryUtils.schema() + "." + _usermgtvariablesShortName;

	/**
	 * Create the tables used by UserManagementActionImpl; adds the VARORDER column to an existing variables table that lacks it.
	 */
	@SuppressWarnings("hiding")
	static void createTables(BcRepositoryDataSource dataAccess) throws BBPException {
		boolean didDrop = false;
		Connection conn = dataAccess.getConnection();

		// COMMAND is a 1M CLOB and PROPERTIESPATH a 1000-character varchar; the other text columns
		// are fixed-width. REPOSITORYKEY is declared UNIQUE, so a duplicate key on insert reaches
		// the unique-violation branch.
		String command = "CREATE TABLE "
				+ _usermgtactionsFullName
				+ " ( "
				+ COL_REPOSITORYKEY
				+ " INTEGER NOT NULL UNIQUE, "
				+ COL_PARENTKEY
				+ " INTEGER NOT NULL, "
				+ COL_ACTION
				+ " "
				+ RepositoryUtils.utf8_char(20)
				+ " NOT NULL, "
				+ COL_COMMANDTYPE
				+ " "
				+ RepositoryUtils.utf8_char(20)
				+ ", "
				+ COL_COMMANDPATHTYPE
				+ " "
				+ RepositoryUtils.utf8_char(20)
				+ ", "
				+ COL_COMMAND + " " + RepositoryUtils.utf8_clob("1M") + ", "

				+ COL_COMMANDCOMPONENTID + " " + RepositoryUtils.utf8_char(50) + ", "

				+ COL_PANELDESCRIPTION + " " + RepositoryUtils.utf8_char(50) + ", "

				+ COL_PROPERTIESPATHTYPE + " " + RepositoryUtils.utf8_char(20) + ", "
				+ COL_PROPERTIESPATH + " " + RepositoryUtils.utf8_varchar(1000) + ", "

				+ COL_PROPERTIESCOMPONENTID + " " + RepositoryUtils.utf8_char(50) + " )";
		// created is false when createTable did not create the table, which is when the
		// existing-table handling below applies.
		boolean created = RepositoryUtils.createTable(dataAccess, _usermgtactionsFullName, command);
		if (!created && didDrop) {
			dataAccess.reorgTable(_usermgtactionsShortName);
		}

		// The variables table has no unique constraint on REPOSITORYKEY, since each action owns
		// several variable rows.
		command = "CREATE TABLE "
				+ _usermgtvariablesFullName
				+ " ( "
				+ COL_REPOSITORYKEY
				+ " INTEGER NOT NULL, "
				+ COL_VAR_ID
				+ " "
				+ RepositoryUtils.utf8_char(50) + " NOT NULL, " + COL_VAR_READONLY + " SMALLINT, " + COL_VAR_VARORDER + " " + "INT"
				+ ")";
		created = RepositoryUtils.createTable(dataAccess, _usermgtvariablesFullName, command);
		// For an existing variables table, the VARORDER column is checked and added if absent, and
		// the table is reorganized after a schema change.
		if (!created) {
			boolean doReorg = didDrop;
			// Older tables may lack the VARORDER column
			if (!RepositoryUtils.columnExists(conn, "USERMGTVARIABLES", COL_VAR_VARORDER)) {
				// columnExists and alterAddColumn get the short table name and the raw connection,
				// while createTable gets the schema-qualified name.
				RepositoryUtils.alterAddColumn(conn, "USERMGTVARIABLES", COL_VAR_VARORDER, "INT");
				doReorg = true;
			}
			if (doReorg) {
				dataAccess.reorgTable(_usermgtvariablesShortName);
			}
		}
	}

	/**
	 * Drop both tables.
	 * 
	 * @throws BBPException
	 */
	static void dropTables(BcRepositoryDataSource dataAccess) throws BBPException {
		// Drops the actions table and then the variables table, each through RepositoryUtils with
		// its qualified name.
		RepositoryUtils.dropTable(dataAccess, _usermgtactionsFullName);
		RepositoryUtils.dropTable(dataAccess, _usermgtvariablesFullName);
	}
}
