/*
 * Wraps one JDBC connection to the IBM i database and a prepared probe query used to test it. The
 * constructor loads the driver, opens the connection and prepares the probe. If preparing the
 * probe fails, the connection is closed before the exception is rethrown. isAlive runs the probe,
 * and close releases the statements, the probe and the connection, after which getConnection
 * returns null. The class also supplies the fixed schema name and the column-type fragments tagged
 * with CCSID_TAG that table definitions use.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.db2.IbmiDatabaseUtils;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Returns and manages a connection to a i5/OS
 */

public class IbmIDataSource extends BcRepositoryDataSource {

	private static final String CLASS = IbmIDataSource.class.getCanonicalName();

	private static BBPLogger _logger = BBPLoggerFactory
			.getLogger("com.ibm.bbp.bcrepository");

	private static final String SCHEMA = "QIBMBREPO";
	private static final String CCSID_TAG       = "CCSID 1208";

	private Connection _conn = null;

	private PreparedStatement _pingStmt = null;

	/**
	 * A count shared by all instances and incremented once per constructor call. It numbers each
	 * instance for toString; for example, the third instance created prints as "IbmIDataSource_3".
	 */
	private static int _connectionsCreated = 0;
	private int _connectionNumber = 0;

	IbmIDataSource() throws BBPException {
		_connectionNumber = ++_connectionsCreated;

		IbmiDatabaseUtils.loadJDBCDriver();

		try {
			_conn =                IbmiDatabaseUtils.getConnection();

		} catch (SQLException s) {
			// Connection failure is logged and wrapped. Nothing is open yet, so nothing needs
			// closing.
			final String sqs = s.toString();
			final BBPMessage bbps = new BBPMessage("BBP46009", null, sqs );
			_logger.severe(bbps,  CLASS, "constructor", s);
			throw new BBPException(bbps, s );
		}
		try {
			// The probe selects a constant from an inline one-row VALUES table, so it reads no
			// repository table.
			_pingStmt = _conn.prepareStatement("SELECT 1 FROM (VALUES 1) AS P(C)");
		} catch (SQLException s) {
			// Releases the connection opened above before the failure is reported.
			close();
			throw RepositoryUtils.handleSQLException(s, CLASS, "constructor");
		} catch (Throwable t) {	
			close();
			final String arg0 =  "PING_STATEMENT - " + t.toString();		
			final BBPMessage msg = new BBPMessage("BBP45798",  null,  arg0);
			_logger.severe(msg, CLASS, "constructor", t);
			throw new BBPException(msg);
		}
		
	}


	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	void close() {
		// Statements held by the superclass are closed first, then the probe, then the connection.
		// Close errors are ignored so that each later resource still gets closed.
		super.closeStatements();
		if (_pingStmt != null) {
			try {
				_pingStmt.close();		
			} catch (Throwable t) {
				// swallow
			}
			_pingStmt = null;
		}
		if (_conn != null) {
			try {
				_conn.close();
			} catch (Throwable t) {
				// swallow, we are closing
			}
		}
		// Setting _conn to null makes any later isAlive call return false without touching the
		// database.
		_conn = null;
	}

	@Override
	Connection getConnection() {
		return _conn;
	}


	@Override
	String getSchema() {
		return SCHEMA;
	}

	@Override
	boolean isAlive() {

		if (_conn == null) {
			return false;  // we have already been closed
		}

		try {
			// Executing the probe successfully is enough to count as alive; its rows are not read.
			// Any SQLException logs a warning and returns false.
			ResultSet r = _pingStmt.executeQuery();
			try {
				if (r != null) {
					r.close();
				}
			} catch (Exception e) {
				// swallow
			}
			return true;
		} catch (SQLException s) {
			final String key = "BBP46000";
			final String s1 = s.toString();
			_logger.warning(key , s1,  CLASS, "isAlive" );
			return false;
		}
	}


	/**
	 * This makes the reorg that FixUpdateHistoryImpl.createTables runs after adding a column a
	 * no-op on this platform.
	 */
	@Override
	void reorgTable(String tableName) throws BBPException {
		// nothing to do on this platform
	}

	

	@Override
	public String toString() {
		return "IbmIDataSource_" + _connectionNumber;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	
	// shortcuts, just to get good clean SQL 
	@Override
	String utf8_char(int nChars) {    
		// For example, utf8_char(64) returns "CHAR(64) CCSID 1208". The varchar and clob variants
		// follow the same pattern, as in "VARCHAR(512) CCSID 1208".
		return new StringBuilder().append("CHAR(").append(nChars).append(") ").append(CCSID_TAG).toString();
	}

	@Override
	String utf8_clob(String nChars) {
		return new StringBuilder().append("CLOB(").append(nChars).append(") ").append(CCSID_TAG).toString();
	}
	
	@Override
	String utf8_varchar(int nChars) {
		return new StringBuilder().append("VARCHAR(").append(nChars).append(") ").append(CCSID_TAG).toString();
	}
		

	
	// //////////////////////////////////////////////////////////////////////////////////////////
	
	

}
