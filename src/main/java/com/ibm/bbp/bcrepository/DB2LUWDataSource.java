package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.db2.Db2LUWUtils;
import com.ibm.bbp.framework.repository.RegionInfo;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data Source implementation to manage DB2 LUW connections and other resources.
 *
 */
class DB2LUWDataSource extends BcRepositoryDataSource
{
	//------------------------------------------------------------------------
	/**
	 * Class name constant
	 */	
	private final static String CLASS = DB2LUWDataSource.class.getCanonicalName();

	//------------------------------------------------------------------------
	/**
	 * Logger
	 */	
	private final static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.bcrepository");

	//------------------------------------------------------------------------
	/**
	 * The database schema name
	 */	
	private final static String SCHEMA = "ADMINSYS";
	
	/**
	 * Database that every connection of this data source opens.
	 */
	private static final String DATABASE_NAME = "BCREPO";
	
	//------------------------------------------------------------------------
	/**
	 * Security Processing Failed error code
	 */	
	private final static int ERRORCODE_SECURITY_PROCESSING_FAILED = -30082; 

	//------------------------------------------------------------------------
	/**
	 * JDBC connection scoped to this data source object
	 */	
	private Connection _conn = null;
	
	//------------------------------------------------------------------------
	/**
	 * Ping statement scoped to this data source object
	 */
	private PreparedStatement _pingStmt = null;
	
	/**
	 * Num Connections Created sofar
	 */
	private static int _connectionsCreated = 0;
	
	/**
	 * Which Connection Number is this
	 */
	private int _connectionNumber = 0;
	
	//------------------------------------------------------------------------
	/**
	 * Default constructor.
	 * <br><br>
	 * 
	 * Get a database connection using the JDBC Driver object.
	 * 
	 * @throw BBPException  thrown for communication problems
	 */	
	DB2LUWDataSource() throws BBPException
	{
		
		// The counter is incremented before connecting, so a failed construction still uses up a
		// number. toString shows this number.
		_connectionNumber = ++_connectionsCreated;
		
		Db2LUWUtils.loadJDBCDriver();
		
		try {
			
			_conn = Db2LUWUtils.getConnection(DATABASE_NAME);
			
		}
		catch (SQLException e)
		{
			BBPMessage msg = null;					
			// The security-processing code gets its own message and IPD notification. The region
			// argument is set only when secondary cubes are configured, and is null otherwise.
			if (ERRORCODE_SECURITY_PROCESSING_FAILED==e.getErrorCode())
			{
				String region = null;
				ArrayList<?> secondaryList = RegionInfo.getSecondaryCubes();
				
				if ((secondaryList != null) && (secondaryList.isEmpty() == false))
				{
					region = "__REGION__";
				}
				
				msg = new BBPMessage("BBP46015", null, region);
				msg.setNotifyIpd(true);
				_logger.warning(e.toString(), CLASS, "constructor");
				_logger.severe(msg, CLASS, "constructor");
				throw new BBPException(msg, e);
			}
			else 
			{
				String text = e.toString();
				msg = new BBPMessage("BBP46009", null, text);
				_logger.severe(msg, CLASS, "constructor");
				throw new BBPException(msg, e);
			}
		}
		
		try
		{
			// WHERE 1 = 0 returns no rows, so the ping tests the round trip without reading data.
			// It is prepared once here and reused by isAlive.
			_pingStmt = _conn.prepareStatement("SELECT 1 FROM (VALUES 1) WHERE 1 = 0");
		} catch (SQLException e)
		{
			close();
			throw RepositoryUtils.handleSQLException(e, CLASS, "constructor");
		} catch (Throwable th)
		{
			String text = "PING_STATEMENT - " + th.toString();
			BBPMessage msg = new BBPMessage("BBP45798", null, text);
			_logger.severe(msg, CLASS, "constructor", th);
			close();
			throw new BBPException(msg);
		}
		
	} //DB2LUWDataSource

	//------------------------------------------------------------------------
	/**
	 * Closes this data source.
	 * 
	 * <br><br>
	 * 
	 * Closes all BcRepository statements, the ping statement and the connection.
	 */
	@Override
	void close()
	{
		//close out all BCR registered prepared statements
		super.closeStatements();
		
		// The ping statement is closed before the connection. Close failures are ignored so the
		// remaining resources are still released. The nulled connection makes isAlive return false
		// afterwards.
		if (_pingStmt != null)
		{
			try {
				_pingStmt.close();
			} catch (Throwable ex) {
				/* ignore */
			}
			_pingStmt = null;
		}
		
		if(_conn != null)
		{
			try {
				_conn.close();
			} catch (Throwable ex) {
				/* ignore */
			}
			_conn = null;
		}
	}
		
	//------------------------------------------------------------------------
	/**
	 * Gets the JDBC connection assigned to this data source.
	 * 
	 * @return Connection
	 */
	@Override
	Connection getConnection() { return _conn; }
	
	//------------------------------------------------------------------------
	/**
	 * Gets the database schema name.
	 * 
	 * @return schema name
	 */
	@Override
	String getSchema() { return SCHEMA; }
	
	//------------------------------------------------------------------------
	/**
	 * Checks whether the connection is usable by running the ping statement.
	 * 
	 * @return true if the connection is alive
	 */
	@Override
	boolean isAlive()
	{
		if (_conn == null) {
			return false;
		}
		
		try {
			ResultSet rs = null;
			
			// Executing without an SQLException is the liveness test. The empty result is
			// expected, and a failure to close it does not change the outcome.
			rs = _pingStmt.executeQuery();
			
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception eIgnore) {
				/* ignore */
			}
		} catch (SQLException e)
		{
			String messageId = "BBP46000";
			String detail = e.toString();
			_logger.warning(messageId, detail, CLASS, "isAlive");
			return false;
		}
		
		return true;
	}
	
	//------------------------------------------------------------------------
	/**
	 * Runs DB2 REORG on Table
	 * 
	 */
	@Override
	void reorgTable(String tableName) throws BBPException	
	{
		PreparedStatement reorgTableStmt = null;
		
		try
		{
			// REORG is a DB2 command rather than an SQL statement, so it is run through the
			// SYSPROC.ADMIN_CMD procedure. The schema is always SCHEMA, not the caller's.
			String cmd = 	"CALL SYSPROC.ADMIN_CMD('REORG TABLE " +  SCHEMA + "." + tableName + "')";
						
			_logger.trace(cmd, null, CLASS, "reorgTable");
			
			reorgTableStmt = _conn.prepareStatement(cmd);
			
			reorgTableStmt.executeUpdate();
					
			String text = "Reorganized " + tableName + " table.";
			_logger.trace(text, CLASS, "reorgTable");
			RepositoryUtils.cmdPrintln(text);
			
		} catch (SQLException e) {
			throw RepositoryUtils.handleSQLException(e, CLASS, "reorgTable");
		}
		finally
		{
			RepositoryUtils.closeStatement(reorgTableStmt);
		}
	}
	
	
	//------------------------------------------------------------------------
	/**
	 * toString: Returns identifying name
	 */
	@Override
	public String toString()
	{
		return "DB2LUWDataSource_" + _connectionNumber;
	}


	@Override
	String utf8_char(int length)
	{
		// DB2 LUW types are returned unchanged from the argument, for example utf8_char(20) gives
		// "CHAR(20)".
		return "CHAR(" + length + ")";
	}


	@Override
	String utf8_clob(String size)
	{
		return "CLOB(" + size + ")";
	}


	@Override
	String utf8_varchar(int length)
	{
		return "VARCHAR(" + length + ")";
	}
	
}
