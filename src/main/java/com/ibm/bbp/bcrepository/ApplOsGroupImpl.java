package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplOsGroup;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This class handles the fetching, inserting, and deleting of
 * ApplOsGroup objects.
 */
class ApplOsGroupImpl {

    /**
     * Licensing text only; nothing in this class reads it.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    // class name for logging and traces
    private static final String CLASS = ApplOsGroupImpl.class.getCanonicalName();
    /**
     * The logger, the table name and the TYPE constants are shared by every static method here, so
     * the class holds no per-call state.
     */
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    // Constants for the two possible TYPE column values.

    private static final String TYPE_FAMILY = "FAM";


    /**
     * TYPE holds one of these two codes. Any other value found while reading makes fetchOsGroups
     * throw. Both codes fit the 4-character TYPE column.
     */
    private static final String TYPE_MEMBER = "MBR";


    /**
     * Combined with the repository schema to form _tableFullName, and also used to name the
     * PARENTKEY index.
     */
    private static final String _tableShortName = "APPLOSGROUPS"; //$NON-NLS-1$

    /**
     * Return a list of {@link ApplOsGroup} objects for the given
     * ApplicationResource.
     */
    static ArrayList<ApplOsGroup> fetchOsGroups(
            BcRepositoryDataSource ds,
            int key
            ) throws BBPException
    {
	
        // accumulate the groups here as we find them
        ArrayList<ApplOsGroup> groups = new ArrayList<ApplOsGroup>();
        // The list is freshly created, so it is already empty here.
        groups.clear();
	
        // the current entry
        ApplOsGroup group = null;

        // This shadows the class-level COL_GROUPKEY, which has the same value.
        final String COL_GROUPKEY = "GROUPKEY"; //$NON-NLS-1$
	
        // Get the information for the group.
        final String select_stmt =
	    "SELECT * FROM " + _tableFullName +
	    " WHERE PARENTKEY = ? ORDER BY GROUPKEY";  //$NON-NLS-1$//$NON-NLS-2$
        PreparedStatement statement = null;
        ResultSet resultSet = null;
	
        // The ORDER BY sorts only by GROUPKEY. Within one group, the FAM row and the MBR rows can
        // arrive in any order, so family and members are set independently of each other.
        try {
	    statement = ds.prepareStatement(select_stmt);
	    statement.setInt(1, key);
    
	    statement.executeQuery();
	    resultSet = statement.getResultSet();
	    
	    while (resultSet.next()) {
		int groupKey = resultSet.getInt(COL_GROUPKEY);
		String type = RepositoryUtils.getResultString(resultSet, COL_TYPE);
		String id = RepositoryUtils.getResultString(resultSet, COL_ID);
		
		group = null;
		// GROUPKEY is used as a list index, which assumes keys run 0, 1, 2... as writeOsGroups
		// writes them. A key past the end appends one new group. With keys 0 and 2 and no 1, key 2
		// becomes index 1.
		if (groups.size() > groupKey) {
		    group = groups.get(groupKey);
		}
		else {
		    // This is apparently the first time we've seen this group.
		    group = new ApplOsGroup();
		    groups.add(group);
		}
		
		// One FAM row sets the group's family. Any number of MBR rows with the same GROUPKEY add
		// members to that group.
		if (TYPE_FAMILY.equals(type)) {
		    group.setFamilyId(id);
		}
		else if (TYPE_MEMBER.equals(type)) {
		    group.addMemberId(id);
		}
		else {
		    // An unknown TYPE fails the whole fetch. Groups already built are not returned.
		    String msg = "Unrecognized TYPE <" + type + //$NON-NLS-1$
		    "> in APPLOSGROUP table."; //$NON-NLS-1$
		    BBPMessage bm = new BBPMessage("BBP45799", //$NON-NLS-1$
			    null, msg);
		    _logger.severe(bm, CLASS, "fetchOsGroups"); //$NON-NLS-1$
		    throw new BBPException(bm);
		}
	    }
		
	    if (_logger.isTraceEnabled()) {
		_logger.traceFiner(
			"fetchOsGroups found " + groups.size() + " groups.", //$NON-NLS-1$ //$NON-NLS-2$
			CLASS,
			"fetchOsGroups"); //$NON-NLS-1$
	    }
	}
	catch (SQLException ex) {
	    throw RepositoryUtils.handleSQLException(
		    ex,
		    CLASS,
		    "fetchOsGroups"); //$NON-NLS-1$
	}
	finally {
	    // Only the result set is closed here. The statement is left to the data source.
	    RepositoryUtils.closeResultSet(resultSet);
	}

	// An empty list, never null, when no rows match the key.
	return groups;
    }

    /**
     * Store the Application's OsGroup information into the database.
     * Write a group of {@link ApplOsGroup} objects.  The predecessor
     * rows for this resource are removed first, then the new ones
     * are written.
     *
     * @param ds	the datasource
     * @param key	the LRE key
     * @param groups	the ApplOsGroup objects
     * @throws BBPException  Something went wrong.
     */
    @SuppressWarnings("nls")
    static void writeOsGroups(
            BcRepositoryDataSource ds,
            int key,
            ArrayList<ApplOsGroup> groups
            ) throws BBPException
    {
	// methodName is updated as the method moves from clearing to inserting, so a SQL failure is
	// reported against the step that raised it.
	String methodName = "writeOsGroups";
	PreparedStatement statement = null;

	try {
		
	    // delete the current rows
	    methodName = "writeOsGroups-clear";
		
	    // All existing rows for this parent are removed before anything is inserted, so the table
	    // ends up holding exactly the groups passed in.
	    String clear_stmt =
		"DELETE FROM " + _tableFullName + //$NON-NLS-1$
		" WHERE PARENTKEY = ?"; //$NON-NLS-1$
		
	    statement = ds.prepareStatement(clear_stmt);
	    statement.setInt(1, key);
		
	    int rows = statement.executeUpdate();
		
	    if (_logger.isTraceEnabled()) {
		_logger.trace(
			"Deleted " + rows +
			" rows from ApplOsGroup table.",
			CLASS,
			methodName);
	    }
		
	    // if no groups array was specified, or if it's
	    // empty, we're done: return now.
	    if ((groups == null) || (groups.size() == 0)) {
		// With null or empty groups only the delete runs. deleteOsGroups relies on this.
		return;
	    }
		
	    // Write the new rows
	    methodName = "writeOsGroups-insert";
		
	    // These columns must stay in this order, because the setXxx calls below bind parameters 1
	    // to 4 by position.
	    String[] insert_cols = {
		    "PARENTKEY", //$NON-NLS-1$
		    "GROUPKEY", //$NON-NLS-1$
		    "TYPE", //$NON-NLS-1$
		    "ID", //$NON-NLS-1$
	    };
	    String insert_stmt =
		RepositoryUtils.makeInsertStatement(_tableFullName, insert_cols);
	    statement = ds.prepareStatement(insert_stmt);

	    int pos = 0;
	    int i = 0;

	    // Each group becomes one FAM row followed by one MBR row per member. All of these rows
	    // share GROUPKEY i, which is the group's position in the list.
	    for (ApplOsGroup group : groups)
	    {
		// pos is reset for every row so binding always starts at parameter 1. The same prepared
		// statement is reused for every insert.
		pos = 0;
		statement.setInt(++pos, key);
		statement.setInt(++pos, i);
		statement.setString(++pos, TYPE_FAMILY);
		statement.setString(++pos, group.getFamilyId());
			
		statement.executeUpdate();
			
		for (String memberId : group.getMemberIds())
		{
		    pos = 0;
		    statement.setInt(++pos, key);
		    statement.setInt(++pos, i);
		    statement.setString(++pos, TYPE_MEMBER);
		    statement.setString(++pos, memberId);
			    
		    statement.executeUpdate();
		}
			
		if (_logger.isTraceEnabled()) {
		    _logger.trace(
			    "Inserted OS family " +
			    group.getFamilyId() +
			    " into ApplOsGroups table.",
			    CLASS,
			    methodName);
		}
			
		// i increases once per group, not per row. Three groups get GROUPKEY 0, 1 and 2, however
		// many members each has.
		i++;
	    }
	}
	catch (java.sql.SQLException ex) {
	    // Duplicate keys are reported as a unique violation that names the parent key. All other
	    // SQL errors go through the generic handler.
	    if (RepositoryUtils.isUniqueViolation(ex)) {
		throw RepositoryUtils.handleUniqueViolation(
			"ApplOsGroup",
			"parentKey="+key, 
			ex,
			CLASS,
			methodName);
	    }
	    throw RepositoryUtils.handleSQLException(
		    ex,
		    CLASS,
		    methodName);
	}
    }

    /**
     * Delete OsGroup information from the Repository for an
     * Application.
     *
     * @param ds	the datasource
     * @param key	the LRE key
     * @throws BBPException  Something went wrong.
     */
    static void deleteOsGroups(
            BcRepositoryDataSource ds,
            int key) 
    throws BBPException
    {
	// Deleting is the same as writing no groups: the clear step runs and the insert step is
	// skipped.
	writeOsGroups(ds, key, null);
    }

    /***********************/
    /* LOCAL METHODS       */
    /***********************/

    /* table name */
    @SuppressWarnings("nls")
    private static final String _tableFullName = RepositoryUtils.schema() + "." + _tableShortName;

    /* The column names. */
    private static final String COL_PARENTKEY =	    "PARENTKEY"; //$NON-NLS-1$
    /**
     * These column names must match both the CREATE TABLE below and the strings used in the read
     * and write SQL.
     */
    private static final String COL_GROUPKEY =	    "GROUPKEY"; //$NON-NLS-1$
    private static final String COL_TYPE =	    "TYPE"; //$NON-NLS-1$
    private static final String COL_ID =	    "ID"; //$NON-NLS-1$

    /**
     * Create the database table and indexes for OsGroup
     * information for an Application.
     *
     * @param ds the datasource
     * @throws BBPException
     */
    @SuppressWarnings("nls")
    static void createTables(BcRepositoryDataSource ds)
    throws BBPException
    {
    	// forceReorg becomes true when createTable returns false. A reorg runs only when dumpSql
    	// is also true.
    	boolean forceReorg = false;
    	boolean dumpSql = false;
    	final Connection conn = ds.getConnection();

    	// CREATE TABLE SQL
    	String table_sql =

    		"CREATE TABLE " + _tableFullName + " ( " +

    		COL_PARENTKEY + " INTEGER NOT NULL, " + //$NON-NLS-1$
    		COL_GROUPKEY + " INTEGER NOT NULL, " + //$NON-NLS-1$
    		COL_TYPE +
    		" " + RepositoryUtils.utf8_char(4) + ", " + //$NON-NLS-1$
    		COL_ID +
    		" " + RepositoryUtils.utf8_char(50) + //$NON-NLS-1$
    		" )";

    	// CREATE INDEX SQL

    		String index_sql =
    		"CREATE INDEX " + RepositoryUtils.schema() + "." // index name
    		+ "I_" +
    		_tableShortName + "_PARENTKEY" + //$NON-NLS-1$
    		" ON " + _tableFullName +
    		" ( " + COL_PARENTKEY + " )";

    	// Create the table, then its index

    		forceReorg =
    			!RepositoryUtils.createTable(ds, _tableFullName, table_sql);

    		if (forceReorg && dumpSql) {
    			ds.reorgTable(_tableShortName);
    		}

    		// The index on PARENTKEY backs the WHERE PARENTKEY = ? lookups in fetchOsGroups and
    		// writeOsGroups.
    		RepositoryUtils.createIndex(conn, index_sql);
    }

    /**
     * Drop the database table and indexes for OsGroup
     * information for an Application.
     *
     * @param ds the datasource
     * @throws BBPException
     */
    static void dropTables(BcRepositoryDataSource ds)
    throws BBPException
    {
	// Only the table is dropped here. No separate drop is issued for the PARENTKEY index.
	RepositoryUtils.dropTable(ds, _tableFullName);
    }

    /*******************************
     * PRINT METHODS FOR DEBUGGING *
     *******************************/

    @SuppressWarnings("nls")
    public static void print(PrintStream os, String indent, ApplOsGroup i) {

	// i must not be null: its family and member IDs are read without a check.
	os.println(indent + "---ApplOsGroup---");
	indent += "  ";

	os.println(indent + "familyId=<" + i.getFamilyId() + ">");
	for (String member : i.getMemberIds()) {
	    os.println(indent + "memberId=<" + member + ">");
	}
    }

    /**
     * This convenience form of print iterates through the given array
     * and calls the "print" method above passing each element of the
     * array.
     *
     * @param os output stream
     * @param indent padding for each line
     * @param label string used to label the array's collective name,
     * and to announce the number (count) in the array.  This label is
     * part of the thing being printed, i.e. it follows the indent.
     * @param array the array of the data being printed.
     */
    @SuppressWarnings("nls")
    public static void print(PrintStream os, String indent, String label, ApplOsGroup[] array) {
	// A null array prints a single "=<null>" line. A null element inside the array is passed on to
	// the single-object print.
	if (array == null)
	    os.println(indent + label + "=<null>");
	else {
	    os.println(indent + label + " <count = " + array.length + ">");
	    String indent2 = indent + "  ";
	    for (ApplOsGroup x : array)
		print(os, indent2, x);
	}
    }

}
