/*
 * Stores and reads UpdateHistoryEntry rows in one repository table. Each operation checks out a
 * BcRepositoryDataSource from BcRepositoryDataSourcePool, runs SQL built from the column-name
 * constants and checks the data source back in inside a finally block. Any SQLException is turned
 * into a BBPException by RepositoryUtils.handleSQLException. Times are written and read through
 * one shared GMT calendar, so the same millisecond value comes back whatever the JVM time zone.
 * listUpdates and listTasks split the rows by whether UPDATEID differs from or equals the empty
 * string, and both delegate to selectSingleCondition.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.fix.common.api.UpdateHistoryEntry;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Database access for <code>UpdateHistoryEntry</code> records in the FIXUPDATEHISTORY table.
 * 
 * It does implement the common "entryFromResultSet" method, but does not implement AbstractBcRepositoryObject
 * 
 *
 */
public class FixUpdateHistoryImpl {

	public final static String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Passed as the class-name argument to every trace call and every handleSQLException call.
	 */
	private static final String           CLASS = FixUpdateHistoryImpl.class.getCanonicalName();
	private static BBPLogger       _logger = RepositoryUtils.getLogger();
	
	/**
	 * Given to both setTimestamp and getTimestamp, so a value is stored and read back in the same
	 * zone, and entryFromResultSet returns the millisecond value that insert wrote.
	 */
	private static final Calendar         GMT_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US); 

	
	
	private static final String _tableShortName = "FIXUPDATEHISTORY";
	/**
	 * Built once when the class loads. The schema-qualified name goes into every DML and CREATE
	 * statement. The short name is used for the column check and the ALTER in createTables.
	 */
	private static final String _tableFullName = RepositoryUtils.schema() + "." + _tableShortName;


	private static final String COL_DATETIME = "DATETIME";
	private static final String COL_HISTORYACTION = "HISTORYACTION";
	private static final String COL_HISTORYSTATUS = "HISTORYSTATUS";
	private static final String COL_MOREINFOLINK = "MOREINFOLINK";
	private static final String COL_UPDATEID= "UPDATEID";
	private static final String COL_SOFTWARENAME= "SOFTWARENAME";
	private static final String COL_STATUSDISPLAY = "STATUSDISPLAY";
	private static final String COL_VERSION = "VERSION";
	
	
	// /////////////////////////////////////////////////////////////
	
	/** insert an entry into the FIXUPDATEHISTORY table.
	 * 
	 * Note, we assume that the entry does not already exist.  This saves a lookup to see if it is there already.
	 * 
	 * @param obj the UpdateHistoryEntry to add.
	 * @throws BBPException wrapping a caught SQLException
	 */
	static void insert(UpdateHistoryEntry obj) throws BBPException {
		// This order fixes the parameter indexes below. For example, VERSION is seventh, so
		// getVersion is bound at index 7 and STATUSDISPLAY at index 8. Reordering this array means
		// renumbering the setXxx calls.
		final String[] cols = {
				COL_DATETIME,
				COL_HISTORYACTION,
				COL_HISTORYSTATUS,
				COL_MOREINFOLINK,
				COL_UPDATEID,
				COL_SOFTWARENAME,
				COL_VERSION,
				COL_STATUSDISPLAY
		};
						
		// Checked out before the try, so the finally block returns it to the pool even when
		// prepare or execute throws.
		BcRepositoryDataSource dataSource = 	BcRepositoryDataSourcePool.checkout();
		
		try {
			PreparedStatement istmt = dataSource.prepareStatement(RepositoryUtils.makeInsertStatement(_tableFullName, cols));
		
			// The entry's millisecond time is wrapped as a Timestamp and interpreted in GMT
			// through GMT_CALENDAR.
			istmt.setTimestamp(1, new Timestamp(obj.getDateTimeLong()), GMT_CALENDAR);
			istmt.setInt(2, obj.getHistoryActionInt());
			istmt.setInt(3, obj.getHistoryStatus());
			istmt.setString(4, obj.getMoreInfoLink());
			istmt.setString(5, obj.getUpdateID());
			istmt.setString(6, obj.getSoftwareName());
			istmt.setString(7, obj.getVersion());
			istmt.setString(8, obj.getStatusDisplay());
			
			
			istmt.executeUpdate();			
			_logger.trace("Inserted " + obj.toString() +" into FixUpdateHistory table.", CLASS, "insert");
		} catch (SQLException s) {
			// handleSQLException returns the BBPException, and this line throws it.
			throw RepositoryUtils.handleSQLException(s, CLASS, "insert");			
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}

	/**
	 * Removes every row with an unconditional DELETE and keeps the table itself. The trace records
	 * the number of rows executeUpdate reports.
	 */
	static void clear() throws BBPException {
		BcRepositoryDataSource dataSource = 	BcRepositoryDataSourcePool.checkout();
		
		try {
			PreparedStatement istmt = dataSource.prepareStatement("DELETE FROM " + _tableFullName);
			int i = istmt.executeUpdate();
			_logger.trace("Deleted " + i +" entries from FixUpdateHistory table.", CLASS, "insert");
		} catch (SQLException s) {
			throw RepositoryUtils.handleSQLException(s, CLASS, "insert");			
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
	}

	// /////////////////////////////////////////////////////////////
	
	/** creates an UpdateHistoryEntry from a ResultSet
	 * 
	 * @param r the result set
	 * 
	 */
	static UpdateHistoryEntry entryFromResultSet(ResultSet r) throws SQLException {
		// the date / time is stored and read as GMT
		Timestamp ts = r.getTimestamp(COL_DATETIME, GMT_CALENDAR);
		// If the DATETIME column is NULL, ts is null and this line throws NullPointerException.
		// insert always binds a non-null Timestamp.
		long dateTime = ts.getTime();
		int historyAction = r.getInt(COL_HISTORYACTION);		
		
		String statusDisplay = RepositoryUtils.getResultString(r, COL_STATUSDISPLAY);
		
		String moreInfoLink = RepositoryUtils.getResultString(r, COL_MOREINFOLINK);		
		int historyStatus = r.getInt(COL_HISTORYSTATUS);
		
		String updateId = RepositoryUtils.getResultString(r, COL_UPDATEID);
		
		String softName = RepositoryUtils.getResultString(r, COL_SOFTWARENAME);
		String version = RepositoryUtils.getResultString(r, COL_VERSION);
		
		// The constructor takes its arguments in a different order from the columns (statusDisplay
		// third, moreInfoLink fourth, historyStatus fifth). This call must stay in step with the
		// UpdateHistoryEntry constructor.
		UpdateHistoryEntry entry = new UpdateHistoryEntry(
				  dateTime
				, historyAction
				, statusDisplay
				, moreInfoLink
				, historyStatus
				, updateId
				, softName, version);
		
		return entry;
	}

	
	///////////////////////////////////////////////////////////////
	
	/** list all updates and tasks, most recent first
	 */
	static UpdateHistoryEntry[] list() throws BBPException {
		ResultSet rs = null;
		BcRepositoryDataSource dataSource = 	BcRepositoryDataSourcePool.checkout();
		
		// Returns every row with no WHERE clause, newest first by DATETIME.
		String queryStr =  "SELECT * FROM " + _tableFullName +
		" ORDER BY " + COL_DATETIME + " DESC";
		
		try {
			PreparedStatement pstmt = dataSource.prepareStatement(queryStr);
			rs = pstmt.executeQuery();
			List<UpdateHistoryEntry> pkgList = new ArrayList<UpdateHistoryEntry>();
			
			while (rs.next()) {
				pkgList.add(entryFromResultSet(rs));
			}
			_logger.trace("query found " + pkgList.size() + " UpdateHistoryEntry entries.", CLASS, "list");
			// The array is sized exactly, so an empty table gives a zero-length array rather than
			// null.
			return pkgList.toArray(new UpdateHistoryEntry[pkgList.size()]);
		} catch (SQLException s) {
			throw RepositoryUtils.handleSQLException(s, CLASS, "list");
		} finally {
			// The result set is closed before the data source goes back to the pool.
			RepositoryUtils.closeResultSet(rs);
			BcRepositoryDataSourcePool.checkin(dataSource);
		}
		
		
	}
	
	/* ///////////////////////////////////////////////////////////////
	 * Convenience method used by both listTasks and listUpdates
	 * 
	 * note: requires an active data source
	 * 
	 * if successful, will return a potentially empty array.
	 * for failure we throw an exception
	 */
	private static UpdateHistoryEntry[] selectSingleCondition(BcRepositoryDataSource dataSource, String wantCol, String haveCol) throws BBPException {	
		
		ResultSet rs = null;
		
		// wantCol is a SQL fragment spliced into the WHERE clause and must hold exactly one "?".
		// haveCol is bound to that placeholder. For example, listUpdates produces "... WHERE
		// UPDATEID <> ? ORDER BY DATETIME DESC" with "" bound.
		String queryStr =  "SELECT * FROM " + _tableFullName +
		" WHERE " + wantCol + " ORDER BY " + COL_DATETIME + " DESC";
		
		try {
			PreparedStatement pstmt = dataSource.prepareStatement(queryStr);
			pstmt.setString(1, haveCol);
			rs = pstmt.executeQuery();
			List<UpdateHistoryEntry> pkgList = new ArrayList<UpdateHistoryEntry>();
			
			while (rs.next()) {
				pkgList.add(entryFromResultSet(rs));
			}
			_logger.trace("Query found " + pkgList.size() + " UpdateHistoryEntry entries.", CLASS, "selectSingleCondition");
			return pkgList.toArray(new UpdateHistoryEntry[pkgList.size()]);
		} catch (SQLException s) {
			throw RepositoryUtils.handleSQLException(s, CLASS, "selectSingleCondition");
		} finally {
			// Only the result set is closed here. The data source belongs to the caller, who
			// checks it in.
			RepositoryUtils.closeResultSet(rs);
		}

	}

	/** list all the update history, most recent first
	 */
	static UpdateHistoryEntry[] listUpdates() throws BBPException {
		BcRepositoryDataSource dataSource = 	BcRepositoryDataSourcePool.checkout();
		
		try {
			// Returns the rows whose UPDATEID is not the empty string, newest first. Under SQL
			// comparison rules, rows with a NULL UPDATEID match neither this query nor listTasks.
			return selectSingleCondition(dataSource, COL_UPDATEID  + " <> ?", "");
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}		
	}

	
	static UpdateHistoryEntry[] listTasks() throws BBPException {
		BcRepositoryDataSource dataSource = 	BcRepositoryDataSourcePool.checkout();
		
		try {
			// Returns the rows whose UPDATEID equals the empty string, the complement of
			// listUpdates for non-NULL values.
			return selectSingleCondition(dataSource, COL_UPDATEID  + " = ?", "");
		} finally {
			BcRepositoryDataSourcePool.checkin(dataSource);
		}		
	}

	
	///////////////////////////////////////////////////////////////

	static void createTables(BcRepositoryDataSource dataSource) throws BBPException {
		
		// The same type fragment is used in CREATE TABLE and in the later ALTER, so an added
		// STATUSDISPLAY column gets the type a new table would have.
		final String notesBlock = RepositoryUtils.utf8_varchar(512);
		StringBuilder create = new StringBuilder()
			.append("CREATE TABLE "     ).append(_tableFullName).append( " ( ")
			.append(COL_DATETIME      ).append(" TIMESTAMP, ")
			.append(COL_HISTORYACTION ).append(" INTEGER, ")
			.append(COL_HISTORYSTATUS ).append(" INTEGER, ")
			.append(COL_MOREINFOLINK  ).append(" ").append(RepositoryUtils.utf8_varchar(1000)).append(", ")
			.append(COL_UPDATEID     ).append(" ").append(RepositoryUtils.utf8_varchar(512)).append(", ")
			.append(COL_SOFTWARENAME  ).append(" ").append(RepositoryUtils.utf8_varchar(256)).append(", ")
			.append(COL_VERSION       ).append(" ").append(RepositoryUtils.utf8_char(64)).append(", ")
			.append(COL_STATUSDISPLAY ).append(" ").append(notesBlock).append(" ")
			.append(")");
		boolean newTable = false;
		boolean modifiedTable = false;
		
		// Taken from the data source and not closed here; the data source owns it.
		Connection conn = dataSource.getConnection();
		// an existing table may predate the STATUSDISPLAY column
		if (!RepositoryUtils.createTable(dataSource, _tableFullName, create.toString())) {
			boolean newCol = false;
			if (!RepositoryUtils.columnExists(conn, _tableShortName, COL_STATUSDISPLAY)) {
				RepositoryUtils.alterAddColumn(conn, _tableShortName, COL_STATUSDISPLAY, notesBlock);
				newCol = true;
			}
			// The table is reorganized only after a column was actually added. On IbmIDataSource,
			// reorgTable does nothing.
			if (newCol) {
				dataSource.reorgTable(_tableShortName);
			}
		}								
	}
	
	/**
	 * Drops the table through the fully qualified name.
	 */
	static void dropTables(BcRepositoryDataSource dataSource) throws BBPException {
		RepositoryUtils.dropTable(dataSource, _tableFullName);
	}


	

	
}
