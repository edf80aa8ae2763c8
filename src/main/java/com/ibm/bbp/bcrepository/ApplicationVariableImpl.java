/*
 * Reads and replaces the name/value variables stored for one parent key in a single repository
 * table, and creates or drops that table. fetchVariables and writeVariables both get their
 * statements from the data source passed in. The table name is built once from the repository
 * schema when the class loads. A write always deletes every existing row for the parent before
 * inserting the new list, so the stored set ends up equal to the list given.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplicationVariable;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ApplicationVariableImpl {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

	private final static String CLASS = ApplicationVariableImpl.class.getCanonicalName();

	private static BBPLogger _logger = RepositoryUtils.getLogger();
	private static final String _applicationvariablesShortName = "APPLICATIONVARIABLES";

	/**
	 * Returns a new list with one ApplicationVariable per row whose PARENTKEY matches, in the
	 * order the result set yields them. An unknown key gives an empty list, not null, and SQL
	 * errors are turned into BBPException by RepositoryUtils.
	 */
	static ArrayList<ApplicationVariable> fetchVariables(BcRepositoryDataSource source, int parentKey)
			throws BBPException {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		ArrayList<ApplicationVariable> retList = new ArrayList<ApplicationVariable>();
		retList.clear();

		try {
			ApplicationVariable variable = null;

			pstmt = source.prepareStatement("SELECT * FROM " + _applicationvariablesFullName
					+ " WHERE " + COL_PARENTKEY + " = ?");

			int argnum = 0;
			// JDBC parameter indexes start at 1, hence the pre-increment from 0.
			pstmt.setInt(++argnum, parentKey);

			pstmt.executeQuery();
			rs = pstmt.getResultSet();
			while (rs.next()) {
				String id = RepositoryUtils.getResultString(rs, ApplicationVariableImpl.COL_ID);
				String value = RepositoryUtils.getResultString(rs, ApplicationVariableImpl.COL_VALUE);
				variable = new ApplicationVariable(id, value);
				retList.add(variable);
			}

			if (_logger.isTraceEnabled()) {
				_logger.traceFiner("fetchVariables found " + retList.size() + " ApplicationVariables.",
						CLASS, "fetchVariables");
			}
		} catch (SQLException se) {
			throw RepositoryUtils.handleSQLException(se, CLASS, "fetchVariables");
		} finally {
			// the statement is cached by the data source, so only the result set is closed
			RepositoryUtils.closeResultSet(rs);
		}
		return retList;
	}

	/**
	 * Replaces the parent's variables: rows for parentKey are deleted first, then each list entry
	 * is inserted, so a null or empty list leaves the parent with none. step records which phase
	 * was running so an error reports it, and a unique-key violation is reported against
	 * ApplicationVariable with the parent key as context.
	 */
	static void writeVariables(BcRepositoryDataSource source, int parentKey,
			ArrayList<ApplicationVariable> variables) throws BBPException {
		PreparedStatement pstmt = null;
		String step = "writeVariables";
		try {
			step = "writeVariables-clear";
			pstmt = source.prepareStatement("DELETE FROM " + _applicationvariablesFullName + " WHERE "
					+ COL_PARENTKEY + " = ?");
			pstmt.setInt(1, parentKey);
			int numdeleted = pstmt.executeUpdate();
			if (_logger.isTraceEnabled()) {
				_logger.trace("Deleted " + numdeleted + " variables from ApplicationVariables table.",
						CLASS, step);
			}
			pstmt = null;

			if (variables == null || variables.size() == 0) {
				// we are done
				return;
			}

			step = "writeVariables-insert";
			// insert each variable
			pstmt = source.prepareStatement("INSERT INTO " + _applicationvariablesFullName + " ("
					+ " PARENTKEY, ID, VALUE )" + " VALUES(?,?,?)");
			for (ApplicationVariable variable : variables) {
				int argnum = 0;
				pstmt.setInt(++argnum, parentKey);
				pstmt.setString(++argnum, variable.getId());
				pstmt.setString(++argnum, variable.getValue());
				pstmt.executeUpdate();

				if (_logger.isTraceEnabled()) {
					_logger.trace("Inserted " + variable.toString() + " into ApplicationVariables table.",
							CLASS, step);
				}
			} // end for
		} catch (SQLException se) {
			if (RepositoryUtils.isUniqueViolation(se)) {
				throw RepositoryUtils.handleUniqueViolation(
						ApplicationVariable.class.getSimpleName(), "parentKey=" + parentKey, se, CLASS,
						step);
			}
			throw RepositoryUtils.handleSQLException(se, CLASS, step);
		}
	}

	/**
	 * Computed once when the class is initialised, from whatever schema RepositoryUtils reports at
	 * that moment.
	 */
	private final static String _applicationvariablesFullName = RepositoryUtils.schema() + "."
			+ _applicationvariablesShortName;
	private final static String COL_PARENTKEY = "PARENTKEY";
	private final static String COL_ID = "ID";
	private final static String COL_VALUE = "VALUE";

	static void createTables(BcRepositoryDataSource source) throws BBPException {
		boolean reorgTable = false;
		boolean alreadyExists = false;
		// ID holds up to 50 UTF-8 characters and VALUE a UTF-8 CLOB of up to 1M.
		String sql = "CREATE TABLE " + _applicationvariablesFullName + " ( " + COL_PARENTKEY
				+ " INTEGER NOT NULL, " + COL_ID + " " + RepositoryUtils.utf8_char(50) + " NOT NULL, "
				+ COL_VALUE + " " + RepositoryUtils.utf8_clob("1M") + " )";
		alreadyExists = RepositoryUtils.createTable(source, _applicationvariablesFullName, sql);
		if (!alreadyExists) {
			if (reorgTable) {
				source.reorgTable(_applicationvariablesShortName);
			}
		}
	}

	static void dropTables(BcRepositoryDataSource source) throws BBPException {
		RepositoryUtils.dropTable(source, _applicationvariablesFullName);
	}
}
