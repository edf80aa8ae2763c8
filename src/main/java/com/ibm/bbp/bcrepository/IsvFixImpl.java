/*
 * Maps vendor fix records between Java objects and two database tables. One table holds one row
 * per fix, and a child table holds the fix ids that each fix supersedes, linked by PARENTKEY to
 * the fix's repository key. Static finder, list and query methods check out a pooled data source,
 * run a query, and build one object per row; each object's constructor then reads its superseded
 * ids on that same source. Instances track a repository object state: commitToRepository inserts,
 * updates or deletes according to that state, rewrites the superseded rows, bumps the change id
 * and then marks the object UNCHANGED. Static helpers also create and drop both tables.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Vendor fix data for a supported product
 */
class IsvFixImpl extends IsvFix
{
    public final static String COPYRIGHT =
            "Licensed Materials - Property of IBM " +
            "(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
            "US Government Users restricted Rights - " +
            " Use, Duplication or Disclosure restricted by GSA ADP " +
            "Schedule Contract with IBM Corp.";

    /**
     * Class name passed to every logger and error-handling call, so messages can be traced back to
     * this class.
     */
    private final static String CLASS = IsvFixImpl.class.getCanonicalName();

    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * The twelve columns read by the ResultSet constructor; list and query select exactly these,
     * while the find methods use SELECT *, which also works because the constructor reads columns
     * by name.
     */
    private final static String ALL_COLUMNS =
        "REPOSITORYKEY, TOOLKITUUID,  " +
        "FIXID, DESCRIPTIONID, FIXSTATE, FIXPACKAGENAME,  " + 
        "HASREADMEPOSTINSTALL, HASREADMEPREINSTALL, " +
        "INSTALLACTION,  PREREQFIXID, READMEFILE, VRLI ";
    
    /**
     * Sets only the repository key and leaves every data field at its default; createImpl uses it
     * to build an object that is not yet in the database.
     */
    protected IsvFixImpl(int repositoryKey)
    {
        super(repositoryKey);
    }
    
    /**
     * Constructs IsvFixImpl from SQL ResultSet
     */
    IsvFixImpl(BcRepositoryDataSource source, ResultSet resultSet)
        throws BBPException
    {
    
    	final String METHOD = "constructor";
        try
        {
            // The key must be set before fetchSupersededIsvfix runs below, because that query
            // filters on getRepositoryKey().
            setRepositoryKey(resultSet.getInt("REPOSITORYKEY"));
            _toolkitUuid = RepositoryUtils.getResultString(resultSet, "TOOLKITUUID");
            _fixid = RepositoryUtils.getResultString(resultSet, "FIXID");
            _descriptionId =  RepositoryUtils.getResultString(resultSet, "DESCRIPTIONID");
            // Enum.valueOf needs the exact constant name; a null column value throws
            // NullPointerException and an unknown name throws IllegalArgumentException, and
            // neither is caught by the SQLException handler here.
            _fixState =  FixState.valueOf(RepositoryUtils.getResultString(resultSet, "FIXSTATE"));
            _fixPackageName =  RepositoryUtils.getResultString(resultSet, "FIXPACKAGENAME");
            // A NULL readme flag reads as false, so rows written without these columns still load.
            _hasReadmePostInstall = getResultYN(resultSet, "HASREADMEPOSTINSTALL", false);
            _hasReadmePreInstall = getResultYN(resultSet, "HASREADMEPREINSTALL", false);
            _installAction =  RepositoryUtils.getResultString(resultSet, "INSTALLACTION");
            _prerequisiteFixid =  RepositoryUtils.getResultString(resultSet, "PREREQFIXID");
            _readmeFile = RepositoryUtils.getResultString(resultSet, "READMEFILE");
            // A freshly loaded list matches the database, so nothing needs rewriting until a
            // setter raises this flag.
            _supersededIsvfixModified = false;
            _vrli = RepositoryUtils.getResultString(resultSet, "VRLI");
            
            _logger.traceFiner("Constructed IsvFix from ResultSet: " + toString(), CLASS, METHOD);
        
            // Runs a second query on the same data source while the caller may still be stepping
            // through its own ResultSet, so each loaded fix carries its superseded ids.
            fetchSupersededIsvfix(source);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
    
    /**
     * Converts boolean to DB repesentation for Y/N fields
     */
    private static String booleanToYN(boolean flag)
    {
        // Inverse of getResultYN: true is stored as "Y" and false as "N", so a value written here
        // reads back unchanged.
        return (flag ? "Y" : "N");
    }
    
    /**
     * Converts Y/N field in Resultset to boolean.  Defaults if field is NULL
     */
    private static boolean getResultYN(ResultSet rs, String fieldName, boolean defaultVal)
        throws SQLException
    {
        // Only the exact string "Y" counts as true. For example "Y" gives true, while "N", "y" and
        // "" all give false; only SQL NULL falls back to defaultVal.
        String r = rs.getString(fieldName);
        
        if (r==null)
        {
            return defaultVal;
        }
        
        if (r.equals("Y"))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Constructs a string represetation of an IsvFix object
     */
    public String toString()
    {
        // Produces a short form such as "IsvFix(42:FIX-1)" for key 42 and fix id FIX-1, used in
        // trace messages.
        return ("IsvFix("+_repositoryKey+":"+_fixid+")");
    }
    
    /**
     * Creates a new IsvFix object, not inserted into the repository.
     * It is necessary to call commitChanges() to insert the object into the
     * repository.
     */
    static IsvFix createImpl(String toolkitUuid, String vrli) throws BBPException
    {
        final String METHOD = "create";

        // The source is needed only to reserve a new key; it goes back to the pool in the finally
        // block whether key allocation succeeds or fails.
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            // Reserves a unique repository key for the ISVFIX object type; no ISVFIX row is
            // written here.
            int key = RepositoryUtils.getNextKey(source, RepositoryUtils.ObjectType.ISVFIX);
        
            _logger.trace("Creating IsvFix for vrli=" + vrli, CLASS, METHOD);
        
            IsvFixImpl impl = new IsvFixImpl(key);
        
            impl._toolkitUuid = toolkitUuid;
            impl._vrli = vrli;
 
            // Marking the object NEW makes a later commitToRepository choose the INSERT path.
            impl.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
       
            _logger.trace("Created new IsvFix: " + impl.toString(), CLASS, METHOD);
        
            return impl;
        }
        finally
        {
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Find IsvFix entry for the supplied fixid
     */
    protected static IsvFix findFixByFixIdImpl(String fixid) throws BBPException
    {
        final String METHOD = "findFixByFixIdImpl";
        
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            // FIXID is declared UNIQUE in createTables, so at most one row can match.
            String sql = "SELECT * FROM " + _isvfixFullName + " WHERE FIXID = ?";
            statement = source.prepareStatement(sql);
            
            statement.setString(1, fixid);
            statement.executeQuery();
            
            resultSet = statement.getResultSet();
            
            // Only the first row is read; the source is still checked out here, so the constructor
            // can also load the superseded ids.
            if (resultSet.next())
            {
                return new IsvFixImpl(source, resultSet);
            }
            
            // If the no-row handler returns rather than throwing, the caller gets null.
            RepositoryUtils.handleNoSuchRow("IsvFix", fixid, null, CLASS, METHOD);
            
            return null;
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Find IsvFix entry for the supplied toolkit and VRLI
     */
    protected static IsvFix findFixByToolkitIdAndVrliImpl(String toolkituuid, String vrli) throws BBPException
    {
        final String METHOD = "findByToolkitIdAndVrliImpl";
        
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            // The table does not make TOOLKITUUID and VRLI unique together, so when several rows
            // match, the one returned is whichever the database lists first.
            String sql = "SELECT * FROM " + _isvfixFullName + " WHERE TOOLKITUUID = ? AND VRLI = ?";
            statement = source.prepareStatement(sql);
            
            statement.setString(1, toolkituuid);
            statement.setString(2, vrli);
            statement.executeQuery();
            
            resultSet = statement.getResultSet();
            
            if (resultSet.next())
            {
                return new IsvFixImpl(source, resultSet);
            }
            
            // The key in the message joins the two search values with "+", matching the form used
            // in the insert and update error messages.
            RepositoryUtils.handleNoSuchRow("IsvFix", toolkituuid + "+" + vrli, null, CLASS, METHOD);
            
            return null;
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Lists all entries in the instance
     */
    public static IsvFix[] listImpl() throws BBPException
    {
        final String METHOD = "listImpl";
        
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            // No WHERE clause, so every ISVFIX row is loaded, each with its own extra query for
            // superseded ids.
            String sql = "SELECT " + ALL_COLUMNS + " FROM " + _isvfixFullName;
            statement = source.prepareStatement(sql);
            
            statement.executeQuery();
            
            resultSet = statement.getResultSet();
            
            ArrayList<IsvFix> resultList = new ArrayList<IsvFix>();
        
            while (resultSet.next())
            {
                resultList.add(new IsvFixImpl(source, resultSet));
            }
           
            _logger.traceFiner("list found " + resultList.size() + " IsvFix entries.", CLASS, METHOD);
        
            // An empty table gives an empty array rather than null; the array's runtime type is
            // IsvFixImpl[].
            return resultList.toArray(new IsvFixImpl[resultList.size()]);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Appends a "field=?" condition to the where clause and records its parameter
     */
    private static void buildQuery(StringBuffer whereStmt, int currentIndex,
            String[] params, String field, String param)
    {
         // currentIndex serves both as the parameter slot and as the first-condition test: slot 0
         // opens the clause with WHERE and each later slot adds AND.
         if (currentIndex == 0)
         {
             whereStmt.append(" WHERE ");
         }
         else
         {
             whereStmt.append(" AND ");
         }
         
         whereStmt.append(field);
         whereStmt.append("=");
         whereStmt.append("?");
         
         // The caller must pass a params array with room for currentIndex and increment its own
         // counter afterwards, since this method cannot do that for it.
         params[currentIndex] = param;
    }
    
    /**
     * List entries matching the supplied search
     */
    static IsvFix[] queryImpl(String toolkitUuid, String fixid, FixState fixState) throws BBPException
    {
        final String METHOD = "queryImpl";
        
        // Three slots, one for each optional filter, so at most three placeholders are ever bound.
        String[] queryArgs = new String[3];
        int argCount = 0;
        
        StringBuffer sb = new StringBuffer();
        
        // Each filter is added only when it is non-null. For example toolkitUuid "T", fixid null
        // and a fixState give " WHERE TOOLKITUUID=? AND FIXSTATE=?", with queryArgs ["T", state
        // text] and argCount 2; when all three are null there is no WHERE clause and every row is
        // returned.
        if (toolkitUuid != null)
        {
            buildQuery(sb, argCount, queryArgs, "TOOLKITUUID", toolkitUuid);
            ++argCount;
        }
        
        if (fixid != null)
        {
            buildQuery(sb, argCount, queryArgs, "FIXID", fixid);
            ++argCount;
        }
        
        if (fixState != null)
        {
            // The enum is compared by its toString text, the same form insertIntoDatabase and
            // updateInDatabase store in FIXSTATE.
            buildQuery(sb, argCount, queryArgs, "FIXSTATE", fixState.toString());
            ++argCount;
        }
               
        String sql = "SELECT " + ALL_COLUMNS + " FROM " + _isvfixFullName + sb.toString();
        
        _logger.traceFiner("query sql: " + sql, CLASS, METHOD);
        
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            statement = source.getConnection().prepareStatement(sql);
            
            // JDBC parameters are numbered from 1, so slot i binds to placeholder i+1 in the same
            // order the conditions were appended.
            for (int i=0; i < argCount; ++i)
            {
                statement.setString(i+1, queryArgs[i]);
            }
            
            statement.executeQuery();
            
            resultSet = statement.getResultSet();
            
            ArrayList<IsvFix> resultList = new ArrayList<IsvFix>();
            
            while (resultSet.next())
            {
                resultList.add(new IsvFixImpl(source, resultSet));
            }
            
            _logger.traceFiner("query found " + resultList.size() + " IsvFix entries.", CLASS, METHOD);
            
            return resultList.toArray(new IsvFixImpl[resultList.size()]);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
            RepositoryUtils.closeStatement(statement);
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Removes all IsvFix entries for the supplied toolkituuid
     */
    static void deleteFixesForProductImpl(String toolkituuid) throws BBPException
    {
        // The public wrapper only supplies a pooled source; callers that already hold a source
        // call deleteFixesForProduct directly so the work shares their connection.
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
           
        try
        {
            deleteFixesForProduct(source, toolkituuid);
        }
        finally
        {
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Removes all IsvFix entries for the supplied toolkituuid
     */
    static void deleteFixesForProduct(BcRepositoryDataSource source, String toolkituuid) throws BBPException
    {
        final String METHOD = "deleteFixesForProduct";

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        try
        {
            // we need to delete all the superseded fixids for the given
            // toolkituuid.  To do that we need the IsvFix repositorykey
            // first.
            
            String sql = "SELECT REPOSITORYKEY FROM " +
                _isvfixFullName + " WHERE TOOLKITUUID = ?";
            
            statement = source.prepareStatement(sql);
            statement.setString(1, toolkituuid);
            statement.executeQuery();

            // Superseded rows are keyed by the parent's REPOSITORYKEY, not by toolkit, so the
            // matching keys must be read while the ISVFIX rows still exist.
            resultSet = statement.getResultSet();
            
            int deleted = 0;
            
            while (resultSet.next())
            {
                int key = resultSet.getInt("REPOSITORYKEY");
                // For each fix, its superseded rows are removed first and then its key is released
                // with the key registry.
                deleteSupersededIsvfix(source, key);
                RepositoryUtils.deleteKey(source, key, RepositoryUtils.ObjectType.ISVFIX);
                ++deleted;
            }
            
            _logger.trace("Deleted " + deleted + " SupersededIsvFix entries.", CLASS, METHOD);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
            
            // The variables are cleared so that the second phase below starts with fresh statement
            // state.
            resultSet = null;
            statement = null;
        }
                
        try
        {
            // Only after the child rows and keys are gone are the fix rows themselves removed, in
            // one statement.
            String sql = "DELETE FROM " + _isvfixFullName + " WHERE TOOLKITUUID = ?";
            
            statement = source.prepareStatement(sql);
            statement.setString(1, toolkituuid);
            
            int deleteCount = statement.executeUpdate();
            
            // A toolkit with no fix rows is sent to the no-such-row handler instead of being
            // logged as a deletion.
            if (deleteCount < 1)
            {
                RepositoryUtils.handleNoSuchRow("IsvFix", "toolkituuid=" + toolkituuid, null, CLASS, METHOD);
            }
            else
            {
                _logger.trace("Deleted " + deleteCount + " entries from IsvFix table.", CLASS, METHOD);
            }
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
            
    /**
     * Commit changes to the repository.  This operation may not be used
     * with an IsvFixCache entry.
     */
    public void commitChanges() throws BBPException
    {
        final String METHOD = "commitChanges";
        
        // The check runs before a data source is checked out, so a rejected commit never takes a
        // connection from the pool.
        if (_ignoreChanges)
        {
            _logger.severe("Cannot chnage or commit entry from IsvFixCache.", CLASS, METHOD);
            
            throw new IllegalStateException("Cannot commit changes from IsvFixCache entry.");
        }
                
        BcRepositoryDataSource source = BcRepositoryDataSourcePool.checkout();
        
        try
        {
            // The checkin in finally returns the source even when the commit throws.
            commitToRepository(source);
        }
        finally
        {        
            BcRepositoryDataSourcePool.checkin(source);
        }
    }
    
    /**
     * Commit changes to the repository using supplied connection
     */
    void commitToRepository(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "commitToRepository";
        
        // Runs before any SQL, so no statement is issued when updates are not allowed.
        RepositoryUtils.checkUpdatesAllowed(CLASS, METHOD);
        
        AbstractBcRepositoryObject.RepositoryObjectState objectState = getObjectState();

        // Each of the three states writes its change and then updates the repository change id;
        // any other state, such as UNCHANGED, writes nothing and goes straight to the reset below.
        switch (objectState)
        {
            case NEW: // insert
                insertIntoDatabase(source);
                RepositoryUtils.updateChangeId(source);
                break;
            case MODIFIED: // update
                updateInDatabase(source);
                RepositoryUtils.updateChangeId(source);
                break;
            case DELETED: // delete
                deleteFromDatabase(source);
                RepositoryUtils.updateChangeId(source); 
                break;         
        }
        
        // Resetting the flag and then the state makes a second commit with no new edits do
        // nothing, including after a DELETED commit.
        _supersededIsvfixModified = false;
         
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
    }
    
    /**
     * Retrieves all fixids superseded by this IsvFix
     * and stores them into _supersededIsvfix;
     */
    private void fetchSupersededIsvfix(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "fetchSupersededIsvfix";
        
        // The list is created on first use and cleared on later calls, so calling again replaces
        // its contents instead of appending duplicates.
        if (_supersededIsvfix==null)
        {
            _supersededIsvfix = new ArrayList<String>();
        }
        else
        {
            _supersededIsvfix.clear();
        }
        
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        
        try
        {
            String sql = "SELECT FIXID FROM " + _supersededIsvfixFullName + " WHERE PARENTKEY = ? ";
            
            statement = source.prepareStatement(sql);
            statement.setInt(1, getRepositoryKey());
            statement.executeQuery();
            
            resultSet = statement.getResultSet();
            
            while (resultSet.next())
            {
                // Column index 1 is FIXID, since that is the only column selected.
                _supersededIsvfix.add(RepositoryUtils.getResultString(resultSet, 1));
            }
            
            _logger.traceFiner(_supersededIsvfix.size() + " superseded fixids found", CLASS, METHOD);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
        finally
        {
            RepositoryUtils.closeResultSet(resultSet);
        }
    }
    
    /**
     * Replaces entries in the SUPERSEDEDISVFIX table
     */
    private void writeSupersededIsvfix(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "writeSupersededIsvfix";
        
        // When the list has not been changed since loading or the last commit, the child rows are
        // left as they are.
        if (!_supersededIsvfixModified)
        {
            return;
        }
        
        // Rewrites by replacing: all existing rows for this key are removed first, so a null or
        // empty list leaves this fix with no superseded rows.
        deleteSupersededIsvfix(source, _repositoryKey);
        
        if (_supersededIsvfix == null || _supersededIsvfix.size() == 0)
        {
            return;
        }
        
        PreparedStatement statement = null;
        
        try
        {
            String sql = "INSERT INTO " + _supersededIsvfixFullName +
                " (" +
                " PARENTKEY, " +
                "FIXID ) " +
              " VALUES( ?, ? )";        

            statement = source.prepareStatement(sql);
            
            // One INSERT per id reuses the prepared statement, rebinding the parent key each time;
            // each id in the list becomes one row.
            for (String fixid : _supersededIsvfix)
            {
                statement.setInt(1, _repositoryKey);
                statement.setString(2, fixid);
                statement.executeUpdate();
                _logger.traceFiner("Inserted " + fixid + " into SupersededIsvfix table.", CLASS, METHOD);
            }
        }
        catch (SQLException e)
        {
            // A unique violation is reported against the child table name and this fix's toolkit
            // uuid; any other SQL error goes through the generic handler.
            if (RepositoryUtils.isUniqueViolation(e))
            {
                throw RepositoryUtils.handleUniqueViolation(_supersededIsvfixShortName,
                        _toolkitUuid, e, CLASS, METHOD);
            }
            
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
    
    /**
     * Remove superseded fixids for the supplied key
     */
    private static void deleteSupersededIsvfix(BcRepositoryDataSource source, int key) throws BBPException
    {
        final String METHOD = "deleteSupersededIsvfix";
        
        PreparedStatement statement = null;

        try
        {
            String sql = "DELETE FROM " + _supersededIsvfixFullName + " WHERE PARENTKEY = ? ";
            
            statement = source.prepareStatement(sql);
            statement.setInt(1, key);
            
            int rows = statement.executeUpdate();
            
            _logger.trace("Deleted " + rows + " items from SupersededIsvfix table.", CLASS, METHOD);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
        
    /**
     * Inserts this IsvFix into the database.
     */
    private void insertIntoDatabase(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "insertIntoDatabase";
        
        PreparedStatement statement = null;
        
        try
        {
            String sql = "INSERT INTO " + _isvfixFullName +
            " (" +
            " REPOSITORYKEY, TOOLKITUUID, " +
            " FIXID, DESCRIPTIONID, FIXSTATE, FIXPACKAGENAME, " +
            " HASREADMEPOSTINSTALL, HASREADMEPREINSTALL, INSTALLACTION, " +
            " PREREQFIXID, READMEFILE, VRLI) " +
            " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
            
            statement = source.prepareStatement(sql);
            // x walks the twelve placeholders in the same order as the column list above; adding a
            // column means adding both a name and a setter in matching positions.
            int x = 1;
            statement.setInt(x++, _repositoryKey);
            statement.setString(x++, _toolkitUuid);
            statement.setString(x++, _fixid);
            statement.setString(x++, _descriptionId);
            // _fixState must be set before an insert, because its toString is called here.
            statement.setString(x++, _fixState.toString());
            statement.setString(x++, _fixPackageName);
            statement.setString(x++, booleanToYN(_hasReadmePostInstall));
            statement.setString(x++, booleanToYN(_hasReadmePreInstall));
            statement.setString(x++, _installAction);
            statement.setString(x++, _prerequisiteFixid);
            statement.setString(x++, _readmeFile);
            statement.setString(x++, _vrli);
            statement.executeUpdate();         
            
            _logger.trace("Inserted " + toString() + " into IsvFix table.", CLASS, METHOD);
            
            // Superseded rows are written only after the parent row has been inserted.
            writeSupersededIsvfix(source);
        }
        catch (SQLException e)
        {
            if (RepositoryUtils.isUniqueViolation(e))
            {
                // The duplicate is reported as toolkit uuid plus fix id, for example "T1+FIX-1".
                throw RepositoryUtils.handleUniqueViolation("IsvFix", _toolkitUuid + "+" + _fixid, e, CLASS, METHOD);
            }
    
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
    
    /**
     * Updates the repository for modifications to an existing IsvFix
     */
    private void updateInDatabase(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "updateInDatabase";
        
        PreparedStatement statement = null;
        
        try
        {
            // REPOSITORYKEY, TOOLKITUUID and FIXID are not in the SET list, so changes to those
            // fields are not saved by an update.
            String sql = "UPDATE " + _isvfixFullName + " SET" +
            " DESCRIPTIONID = ?, FIXSTATE = ?, FIXPACKAGENAME = ?, " +
            " HASREADMEPOSTINSTALL = ?, HASREADMEPREINSTALL = ?, INSTALLACTION = ?, " +
            " PREREQFIXID = ?, READMEFILE = ?, VRLI = ? " +
            " WHERE REPOSITORYKEY = ?";
            
            statement = source.prepareStatement(sql);
            int x = 1;
            statement.setString(x++, _descriptionId);
            statement.setString(x++, _fixState.toString());
            statement.setString(x++, _fixPackageName);
            statement.setString(x++, booleanToYN(_hasReadmePostInstall));
            statement.setString(x++, booleanToYN(_hasReadmePreInstall));
            statement.setString(x++, _installAction);
            statement.setString(x++, _prerequisiteFixid);
            statement.setString(x++, _readmeFile);
            statement.setString(x++, _vrli);
            statement.setInt(x++, _repositoryKey);
            
            int rowCount = statement.executeUpdate();

            // Zero affected rows means no row has this key, and that case is passed to the
            // no-such-row handler.
            if (rowCount < 1)
            {
                RepositoryUtils.handleNoSuchRow("IsvFix", _toolkitUuid + "+" + _fixid, null, CLASS, METHOD);
            }
            else
            {
                _logger.trace("Updated " + toString() + " in IsvFix table.", CLASS, METHOD);
            }
            
            // Runs whether or not the row was found, so the superseded list is still rewritten if
            // the handler returns.
            writeSupersededIsvfix(source);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }

    /**
     * Removes this IsvFix from the repository
     */
    private void deleteFromDatabase(BcRepositoryDataSource source) throws BBPException
    {
        final String METHOD = "deletefromDatabase";
        
        PreparedStatement statement = null;
        
        try
        {
            // Child rows go first, while the parent key is still known to belong to this fix.
            deleteSupersededIsvfix(source, _repositoryKey);
            
            String sql = "DELETE FROM " + _isvfixFullName + " WHERE REPOSITORYKEY = ?";
            
            statement = source.prepareStatement(sql);
            statement.setInt(1, _repositoryKey);
            
            int rowCount = statement.executeUpdate();
            
            if (rowCount < 1)
            {
                RepositoryUtils.handleNoSuchRow("IsvFix", _fixid, null, CLASS, METHOD);
            }
            else
            {
                _logger.trace("Deleted " + toString() + " from IsvFix table.", CLASS, METHOD);
            }
            
            // The key is released only after both tables have been cleared.
            RepositoryUtils.deleteKey(source, _repositoryKey, RepositoryUtils.ObjectType.ISVFIX);
        }
        catch (SQLException e)
        {
            throw RepositoryUtils.handleSQLException(e, CLASS, METHOD);
        }
    }
    
    /**
     * Short names are used in error messages; the full names add the repository schema prefix and
     * are used in all SQL.
     */
    private final static String _isvfixShortName = "ISVFIX";
    private final static String _isvfixFullName = RepositoryUtils.schema() + "." + _isvfixShortName;
  
    private final static String _supersededIsvfixShortName = "SUPERSEDEDISVFIX"; 
    private final static String _supersededIsvfixFullName = RepositoryUtils.schema() + "." + _supersededIsvfixShortName;
    
    /**
     * Create database tables
     */
    public static void createTables(BcRepositoryDataSource source) throws BBPException
    {
        // FIXID is NOT NULL UNIQUE over the whole table, so a fix id cannot be reused across
        // toolkits. The Y/N flags are one-character columns matching booleanToYN.
        String isvFixDef = "CREATE TABLE " + _isvfixFullName + " ( " +
        " REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +
        " FIXID " + RepositoryUtils.utf8_char(200) + " NOT NULL UNIQUE, " +
        " TOOLKITUUID " + RepositoryUtils.utf8_char(100) + " NOT NULL, " + 
        " DESCRIPTIONID " + RepositoryUtils.utf8_char(50) + ", " +
        " FIXSTATE " + RepositoryUtils.utf8_char(20) + "," +
        " FIXPACKAGENAME " + RepositoryUtils.utf8_char(50)+ "," +
        " HASREADMEPOSTINSTALL " + RepositoryUtils.utf8_char(1) + "," +
        " HASREADMEPREINSTALL " + RepositoryUtils.utf8_char(1) + "," +
        " INSTALLACTION " + RepositoryUtils.utf8_char(50) + "," +
        " PREREQFIXID " + RepositoryUtils.utf8_char(200) + ", " +
        " READMEFILE " + RepositoryUtils.utf8_varchar(256) + "," +
        " VRLI " + RepositoryUtils.utf8_char(20) +
        " )";
        
        // PARENTKEY holds an ISVFIX REPOSITORYKEY; the link is kept by the code in this class, not
        // by a constraint declared here.
        String supersededIsvfixDef = "CREATE TABLE " + _supersededIsvfixFullName + 
        " ( " +
        " PARENTKEY INTEGER, " +
        " FIXID " + RepositoryUtils.utf8_char(200) +
        ")";

        RepositoryUtils.createTable(source, _isvfixFullName, isvFixDef);
        RepositoryUtils.createTable(source, _supersededIsvfixFullName, supersededIsvfixDef);
    }
    
    /**
     * Drop database tables
     */
    public static void dropTables(BcRepositoryDataSource source) throws BBPException
    {
        // The tables are dropped in the same order they were created in createTables.
        RepositoryUtils.dropTable(source, _isvfixFullName);
        RepositoryUtils.dropTable(source, _supersededIsvfixFullName);
    }
}
