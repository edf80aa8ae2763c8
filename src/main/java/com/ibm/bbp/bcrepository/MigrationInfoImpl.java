package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implements MigrationInfo
 *
 */
class MigrationInfoImpl extends MigrationInfo {
	@SuppressWarnings("hiding")
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /** Fully qualified class name of this class */
    private final static String CLASS = MigrationInfoImpl.class.getCanonicalName();

    /** Logger to use */
    private static BBPLogger _logger = RepositoryUtils.getLogger();

	/**
	 * Check for error of table MIGRATIONINFO not existing. If exists, just
	 * return. If we can't find indication of not-exists, return. Otherwise
	 * create the exception to throw and throw it. 
	 * 
	 * @param sqlex SQLException encountered
	 * @param methodName method name to use
	 * @throws BBPException in the case not table found
	 */
	private static void checkAndThrowTableNotFound(SQLException sqlex, String methodName) throws BBPException {
    	// If table does not exist, throw this exception
    	if ("42704".equals(sqlex.getSQLState())) {
    		// Any SQLState other than 42704 returns normally, leaving the caller to apply its
    		// generic SQL handling.
    		String s = "Migration table ("
    				+ RepositoryUtils.schema() + ".MIGRATIONINFO"
    				+ ") has not yet been created.";
    		BBPMessage msg = new BBPMessage("BBP45799", null, s);
    		_logger.severe(msg, CLASS, methodName, sqlex);
    		BBPException bbpex = new BBPException(msg);
    		throw bbpex;
    	}
	}
	
	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.MigrationInfo#get(java.lang.String)
	 */
	@Override
	public String get(String key) throws BBPException {
		PreparedStatement pstmt = null;
		ResultSet result = null;
		BcRepositoryDataSource ds = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();
			pstmt = ds.prepareStatement("SELECT VALUE FROM "
					+ RepositoryUtils.schema()
					+ ".MIGRATIONINFO WHERE KEY = ?");
			pstmt.setString(1, key);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			// A missing key returns null. The finally block still closes the result and checks in
			// the data source.
			if (result.next() == false) {
				return null;
			}
			// Index 1 is VALUE, the only column selected.
			String value = RepositoryUtils.getResultString(result, 1);
			return value;
		} catch (BBPException bex) {
			_logger.trace("Caught BBP exception. " + bex.toString(), CLASS, "get");
			throw (bex);
		} catch (SQLException sex) {
			// This throws only for a missing table. Other SQL errors are logged, and get() returns
			// null as if the key were absent.
			checkAndThrowTableNotFound(sex, "get");
			RepositoryUtils.handleSQLException(sex, CLASS, "get");
			return null;
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/*
	 * 
	 * @see
	 * com.ibm.bbp.bcrepository.MigrationInfo#set(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void set(String key, String value) throws BBPException {
		PreparedStatement pstmt = null;
		StringBuilder sb = null;
		BcRepositoryDataSource ds = null;
		ResultSet result = null;

		try {
			ds = BcRepositoryDataSourcePool.checkout();
			
			// If value == null, delete the record
			if (value == null) {
				// The delete behaves the same whether or not the key existed.
				pstmt = ds.prepareStatement("DELETE FROM "
						+ RepositoryUtils.schema()
						+ ".MIGRATIONINFO WHERE KEY = ?");
				pstmt.setString(1, key);
				pstmt.executeUpdate();
				_logger.trace("Deleted " + key + " from MigrationInfo table.", CLASS, "set");
				return;
			}
			
			// See if the value already exists
			pstmt = ds.prepareStatement("SELECT KEY FROM "
					+ RepositoryUtils.schema()
					+ ".MIGRATIONINFO WHERE KEY = ?");
			pstmt.setString(1, key);
			pstmt.executeQuery();
			result = pstmt.getResultSet();
			// This existence check picks UPDATE or INSERT, because KEY is UNIQUE and inserting a
			// duplicate is rejected.
			boolean found = result.next();
			result.close();
			result = null;

			// See if we need to do an insert or an update
			if (found) {
				sb = new StringBuilder();
				sb.append("UPDATE ");
				sb.append(RepositoryUtils.schema());
				sb.append(".MIGRATIONINFO SET ");
				sb.append(" VALUE = ? WHERE KEY = ?");
				pstmt = ds.prepareStatement(sb.toString());
				pstmt.setString(1, value);
				pstmt.setString(2, key);
				pstmt.executeUpdate();
				_logger.trace("Replaced " + key + " in MigrationInfo table.", CLASS, "set");
			} else {
				sb = new StringBuilder();
				sb.append("INSERT INTO ");
				sb.append(RepositoryUtils.schema());
				sb.append(".MIGRATIONINFO (");
				sb.append(" KEY, VALUE )");
				sb.append(" VALUES(");
				sb.append("?,?)");
				pstmt = ds.prepareStatement(sb.toString());
				pstmt.setString(1, key);
				pstmt.setString(2, value);
				pstmt.executeUpdate();
				_logger.trace("Inserted " + key + " into MigrationInfo table.", CLASS, "set");
			}
		} catch (BBPException bex) {
			_logger.trace("Caught BBP exception: " + bex.toString(), CLASS, "set");
			throw (bex);
		} catch (SQLException sex) {
			// Unlike get(), set() rethrows every SQL failure.
			checkAndThrowTableNotFound(sex, "set");
			throw (RepositoryUtils.handleSQLException(sex, CLASS, "set"));
		} finally {
			RepositoryUtils.closeResultSet(result);
			BcRepositoryDataSourcePool.checkin(ds);
		}
	}

	/**
	 * Create tables
	 * 
	 * @param ds BcRepositoryDataSource data source to use
	 * @throws BBPException if an error occurs.
	 */
	public static void createTables(BcRepositoryDataSource ds) throws BBPException {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		// The DDL uses ds.getSchema(), while get() and set() use RepositoryUtils.schema(). Both
		// must name the same schema for the queries to find the table.
		sb.append(ds.getSchema()).append(".MIGRATIONINFO");
		sb.append(" ( ");
		sb.append(" KEY ");
		sb.append(ds.utf8_char(250));
		sb.append(" NOT NULL UNIQUE, ");
		sb.append(" VALUE ");
		sb.append(ds.utf8_varchar(1000));
		sb.append(")");
		String ddl = sb.toString();
		RepositoryUtils.createTable(ds, ds.getSchema() + ".MIGRATIONINFO", ddl);	
	}

	/**
	 * Drop tables
	 * 
	 * @param ds BcRepositoryDataSource data source to use
	 * @throws BBPException if an error occurs.
	 */
	public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
		RepositoryUtils.dropTable(ds, ds.getSchema() + ".MIGRATIONINFO");
	}
}
