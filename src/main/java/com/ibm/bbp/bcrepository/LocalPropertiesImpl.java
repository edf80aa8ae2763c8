package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A database table implementation of local properties.
 * 
 * This basically models a map with UTF8 key name encoding
 * and a UTF8 value encoding, limited to just String/String key/value pairs.
 * Long values are stored in a CLOB column, short ones in a varchar column.
 */
class LocalPropertiesImpl extends LocalProperties {
	@SuppressWarnings("hiding")
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** Fully qualified class name of this class. */
	private static final String CLASS = LocalPropertiesImpl.class.getCanonicalName();

	/** Logger to use */
	private static BBPLogger _logger = RepositoryUtils.getLogger();

	/** Table name */
	private static String _tableShortName = "LOCALPROPERTIES";

	/** table name */
	private static String _tableLongName = RepositoryUtils.schema() + "."
			+ _tableShortName;

	/** Return the table long name */
	private final static String tablename() {
		return _tableLongName;
	}

	/** Column name for VALUE */
	private static final String COL_VALUE = "VALUE";

	/** Column name for SHORTVALUE */
	private static final String COL_SHORTVALUE = "SHORTVALUE";

	/** Value length threshold indicating to use the CLOB for storage */
	private static int SHORTVALUE_UTF8_LENGTH = 2000;

	/**
	 * Handle the situation where the table doesn't exist.
	 * 
	 * @param sqlex
	 *            the SQL exception
	 * @param methName
	 *            method name to use
	 * @return BBPException indicating the table has not been created, or <i>null</i>
	 */
	private static BBPException handleTableNotFound(SQLException sqlex,
			String methName) {
		// Only SQLState 42704 (undefined name) is turned into a BBPException. Any other state
		// returns null, so the caller falls back to its generic SQL handling.
		if ("42704".equals(sqlex.getSQLState())) {
			String s = "LocalProperties table (" + tablename()
					+ ") has not yet been created.";
			BBPMessage msg = new BBPMessage("BBP45799", null, s);
			_logger.severe(msg, CLASS, methName, sqlex);
			BBPException bbpex = new BBPException(msg);
			return bbpex;
		} else {
			return null;
		}
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.LocalProperties#get(java.lang.String)
	 */
	@Override
	public String get(String key) throws BBPException {
		BcRepositoryDataSource ds = null;

		// See if the value already exists
		PreparedStatement pstmt = null;
		ResultSet result = null;
		String value = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			sb.append(tablename());
			sb.append(" WHERE KEY = ?");
			String sql = sb.toString();
			pstmt = ds.prepareStatement(sql);
			pstmt.setString(1, key);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			// KEY is declared UNIQUE, so at most one row matches. No row leaves value null, the
			// same result as a key that was never set.
			if (result.next()) {
				Clob clobValue = null;
				// SHORTVALUE takes precedence, and the CLOB is read only when the short column is
				// null. A row written by set() has at most one of the two columns filled.
				value = RepositoryUtils.getResultString(result, COL_SHORTVALUE);
				if (value == null) {
					clobValue = result.getClob(COL_VALUE);
				}
				if (clobValue != null) {
					// Clob positions start at 1. The int cast limits a read to Integer.MAX_VALUE
					// characters, well above the 1M column size.
					value = clobValue.getSubString(1L, (int) clobValue.length());
				}
			}
		} catch (BBPException bbpex) {
			_logger.trace("Caught BBP exception. " + bbpex.toString(), CLASS,
					"get");
			throw bbpex;
		} catch (SQLException sqlex) {
			// A missing table is the only SQL failure that propagates. Other SQL errors are
			// logged, and get() returns null as if the key were absent.
			BBPException bbpex = handleTableNotFound(sqlex, "get");
			if (bbpex != null) {
				throw bbpex;
			}
			// Log it and move on
			RepositoryUtils.handleSQLException(sqlex, CLASS, "get");
		} finally {
			RepositoryUtils.closeResultSet(result);
			// Runs on every path, so the pooled data source is always handed back. It is still
			// null here if checkout() itself failed.
			BcRepositoryDataSourcePool.checkin(ds);
		}
		return value;
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.LocalProperties#remove(java.lang.String)
	 */
	@Override
	public void remove(String key) {
		BcRepositoryDataSource ds = null;

		PreparedStatement pstmt = null;
		ResultSet result = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ");
			sb.append(tablename());
			sb.append(" WHERE KEY = ?");
			String sql = sb.toString();
			pstmt = ds.prepareStatement(sql);
			pstmt.setString(1, key);
			int rc = pstmt.executeUpdate();
			// The row count is zero when the key was absent, which is traced but not treated as an
			// error.
			if (rc > 0) {
				_logger.trace("Deleted <" + key + "> from LocalProperties table.",
						CLASS, "remove");
			} else {
				_logger.trace("Request to delete non-existant key <" + key + "> from LocalProperties table.",
						CLASS, "remove");
			}
		} catch (BBPException bbpex) {
			_logger.trace("Caught BBP exception: " + bbpex.toString(), CLASS,
					"remove");
		} catch (SQLException sqlex) {
			BBPException bbpex = handleTableNotFound(sqlex, "remove");
			if (bbpex != null) {
				// remove() never throws. A missing table has already been logged inside
				// handleTableNotFound and is otherwise ignored.
				return;
			}
			// Log it and move on
			RepositoryUtils.handleSQLException(sqlex, CLASS, "remove");
			_logger.trace("  Key=" + key, CLASS, "remove");
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}
		return;
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.LocalProperties#set(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void set(String key, String value) throws BBPException {
		// If "value" is null, just do a remove
		if (value == null) {
			// A null value deletes the key, so a later get() returns null. Because remove()
			// swallows its errors, this path never throws.
			remove(key);
			return;
		}

		BcRepositoryDataSource ds = null;

		// See if the value already exists
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("\"KEY\"");
			sb.append(" FROM ");
			sb.append(tablename());
			sb.append(" WHERE KEY = ?");
			pstmt = ds.prepareStatement(sb.toString());
			pstmt.setString(1, key);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			// This existence check picks UPDATE or INSERT, because KEY is UNIQUE and inserting an
			// existing key is rejected. The check and the write are separate statements.
			boolean found = result.next();
			// The result set is closed before pstmt is reassigned to the write statement.
			result.close();
			result = null;

			// Values for the CLOB column and the short column
			String clobVal = null;
			String valueVal = null;

			// Determine the path based on the length of value
			try {
				// The threshold counts UTF-8 bytes, not characters, to match the byte-sized
				// SHORTVALUE column. For example, 2000 ASCII characters are 2000 bytes and stay in
				// SHORTVALUE, while 1000 three-byte characters are 3000 bytes and go to the CLOB.
				if (value.getBytes("UTF-8").length > SHORTVALUE_UTF8_LENGTH) {
					clobVal = value;
				} else {
					valueVal = value;
				}
			} catch (UnsupportedEncodingException ueex) {
				_logger.severe("Exception getting value length", CLASS, "set", ueex);
			}

			// See if we need to do an insert or an update
			if (found) {
				sb = new StringBuilder();
				sb.append("UPDATE ");
				sb.append(tablename());
				sb.append(" SET ");
				// Both columns are always written, and the unused one is set to null. If a value
				// moved from short to long, a leftover SHORTVALUE would shadow the new CLOB in
				// get().
				sb.append(" " + COL_VALUE + " = ?, " + COL_SHORTVALUE + " = ?");
				sb.append(" WHERE KEY = ?");
				String sql = sb.toString();
				pstmt = ds.prepareStatement(sql);
				pstmt.setString(1, clobVal);
				pstmt.setString(2, valueVal);
				pstmt.setString(3, key);
				pstmt.executeUpdate();
				_logger.trace("Replaced <" + key + "> in LocalProperties table.",
						CLASS, "set");
			} else {
				sb = new StringBuilder();
				sb.append("INSERT INTO ");
				sb.append(tablename());
				sb.append(" (");
				sb.append(" KEY, " + COL_VALUE + ", " + COL_SHORTVALUE + " )");
				sb.append(" VALUES(?,?,?)");
				String sql = sb.toString();
				pstmt = ds.prepareStatement(sql);
				pstmt.setString(1, key);
				pstmt.setString(2, clobVal);
				pstmt.setString(3, valueVal);
				pstmt.executeUpdate();
				_logger.trace("Inserted <" + key + "> into LocalProperties table.",
						CLASS, "set");
			}
		} catch (BBPException bbpex) {
			_logger.trace("Caught BBP exception: " + bbpex.toString(), CLASS,
					"set");
			throw bbpex;
		} catch (SQLException sqlex) {
			// Unlike get(), set() rethrows every SQL failure, not only a missing table.
			BBPException bbpex = handleTableNotFound(sqlex, "set");
			if (bbpex != null) {
				_logger.trace("  Key= " + key, CLASS, "set");
				_logger.trace("  Value=" + value, CLASS, "set");
				throw bbpex;
			}
			// Log it and move on
			bbpex = RepositoryUtils.handleSQLException(sqlex, CLASS, "set");
			_logger.trace("  Key= " + key, CLASS, "set");
			_logger.trace("  Value=" + value, CLASS, "set");
			throw bbpex;
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.LocalProperties#list()
	 */
	@Override
	public String[] list() throws BBPException {
		BcRepositoryDataSource ds = null;

		PreparedStatement pstmt = null;
		ResultSet result = null;

		ArrayList<String> keys = new ArrayList<String>();
		try {
			ds = BcRepositoryDataSourcePool.checkout();

			// Construct the query
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("\"KEY\"");
			sb.append(" FROM ");
			sb.append(tablename());
			// Keys come back sorted by KEY. An empty table yields an empty array, never null.
			sb.append(" ORDER BY KEY");
			String sql = sb.toString();
			
			// Execute the query
			pstmt = ds.prepareStatement(sql);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			while (result.next()) {
				String key = RepositoryUtils.getResultString(result, "KEY");
				keys.add(key);
			}
		} catch (BBPException bbpex) {
			_logger.trace("Caught BBP exception. " + bbpex.toString(), CLASS,
					"list");
			throw bbpex;
		} catch (SQLException sqlex) {
			BBPException bbpex = handleTableNotFound(sqlex, "list");
			if (bbpex != null) {
				throw bbpex;
			}
			// Log it and move on
			RepositoryUtils.handleSQLException(sqlex, CLASS, "list");
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}

		// Return the key list
		String[] keyArray = keys.toArray(new String[keys.size()]);
		return keyArray;
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.LocalProperties#dump(java.io.PrintStream)
	 */
	@Override
	public void dump(PrintStream out) throws BBPException {
		BcRepositoryDataSource ds = null;

		PreparedStatement pstmt = null;
		ResultSet result = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();

			// Construct the query
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("*");
			sb.append(" FROM ");
			sb.append(tablename());
			sb.append(" ORDER BY KEY");
			String sql = sb.toString();
			
			// Execute the query
			pstmt = ds.prepareStatement(sql);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			while (result.next()) {
				Clob clobValue = null;
				String value = null;
				String key = RepositoryUtils.getResultString(result, "KEY");
				value = RepositoryUtils.getResultString(result, COL_SHORTVALUE);
				if (value == null) {
					clobValue = result.getClob(COL_VALUE);
				}
				if (clobValue != null) {
					// This follows the same rule as get(): SHORTVALUE first, and the CLOB only
					// when SHORTVALUE is null.
					value = clobValue.getSubString(1L, (int) clobValue.length());
				}
				out.println(key + "=" + value);
			}
		} catch (BBPException bbpex) {
			_logger.trace("Caught BBP exception. " + bbpex.toString(), CLASS,
					"dump");
			throw bbpex;
		} catch (SQLException sqlex) {
			BBPException bbpex = handleTableNotFound(sqlex, "dump");
			if (bbpex != null) {
				throw bbpex;
			}
			// Log it and move on
			RepositoryUtils.handleSQLException(sqlex, CLASS, "dump");
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/**
	 * Create tables.
	 * 
	 * @param ds
	 *            BcRepositoryDataSource to use
	 * @throws BBPException
	 *             if an error occurs
	 */
	static void createTables(BcRepositoryDataSource ds) throws BBPException {
		boolean tableWasAltered = false;

		// The column width and the threshold in set() share SHORTVALUE_UTF8_LENGTH, so changing
		// the constant moves both together.
		String shortValueColType = ds.utf8_varchar(SHORTVALUE_UTF8_LENGTH);
		// Values longer than the 2000-byte threshold are limited by this 1M CLOB size.
		String valueColType = ds.utf8_clob("1M");

		StringBuilder sb2 = new StringBuilder();
		sb2.append("CREATE TABLE ");
		sb2.append(tablename());
		sb2.append(" ( ");
		sb2.append(" KEY ");
		// Keys are limited to 250, and the UNIQUE constraint is what the existence check in set()
		// relies on.
		sb2.append(RepositoryUtils.utf8_char(250));
		sb2.append(" NOT NULL UNIQUE, ");
		sb2.append(COL_VALUE);
		sb2.append(" ");
		sb2.append(valueColType);
		sb2.append(", ");
		sb2.append(COL_SHORTVALUE);
		sb2.append(" ");
		sb2.append(shortValueColType);
		sb2.append(")");

		String ddl = sb2.toString();

		Connection connection = ds.getConnection();
		boolean made = RepositoryUtils.createTable(ds, tablename(), ddl);
		// A false result means the table already exists. An older layout without SHORTVALUE is
		// then upgraded in place.
		if (made == false) {
			// Table already exists, look for a column that determines a level
			boolean exists;

			// See if column "SHORTVALUE" is missing. 
			exists = RepositoryUtils.columnExists(connection, _tableShortName,
					COL_SHORTVALUE);
			// columnExists and alterAddColumn take the unqualified table name, while createTable
			// and every query use the schema-qualified one.
			if (exists == false) {
				// Indicate the table was altered
				tableWasAltered = true;
				// Add the missing column
				RepositoryUtils.alterAddColumn(connection, _tableShortName,
						COL_SHORTVALUE, shortValueColType);
			}

			// Reogranize the table (if altered)
			if (tableWasAltered == true) {
				// The reorganization runs only after a column was added, not on every call.
				ds.reorgTable(_tableShortName);
			}
		}
	}

	/**
	 * Drop tables.
	 * 
	 * @param ds
	 *            BcRepositoryDataSource to use
	 * @throws BBPException
	 *             if an error occurs
	 */
	static void dropTables(BcRepositoryDataSource ds) throws BBPException {
		RepositoryUtils.dropTable(ds, tablename());
	}
}
