/*
 * Stores a list of VRLI strings for each parent key in the PRODUCTINTERIMFIXES table, one row per
 * string, with no key of its own. writeInterimVrli replaces a parent's whole list by deleting its
 * rows and then inserting each string. fetchInterimVrli reads the list back in whatever order the
 * query yields. All methods run on the caller's data source and turn SQL failures into
 * BBPException through RepositoryUtils.handleSQLException.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages interim VRLI data in the database.
 */
class InterimVrliImpl {

    private static final String CLASS = InterimVrliImpl.class.getCanonicalName();
    
    private static BBPLogger _logger = RepositoryUtils.getLogger();
    
    /**
     * Table name without schema; _interimFixesFullName adds the schema prefix.
     */
    private static final String _interimFixesShortName = "PRODUCTINTERIMFIXES"; //$NON-NLS-1$

    /**
     * Fetches a collection of interim VRLI from the repository.
     * @param ds
     * @param parentKey
     * @return the list of interim VRLI associated with the product
     * @throws BBPException 
     */
    static ArrayList<String> fetchInterimVrli (BcRepositoryDataSource ds,
                                               int parentKey) 
        throws BBPException
    {
        
        ArrayList<String> interimVrli = new ArrayList<String>();
        
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("SELECT VRLI FROM "); //$NON-NLS-1$
            buffer.append(_interimFixesFullName);
            buffer.append(" WHERE PARENTKEY = ? "); //$NON-NLS-1$
            
            String sqlString = buffer.toString();
            preparedStatement = ds.prepareStatement(sqlString);
            
            preparedStatement.setInt(1, parentKey);
            preparedStatement.executeQuery();
            
            resultSet = preparedStatement.getResultSet();
            while (resultSet.next()) {
                // Column index 1 is VRLI, the only selected column.
                interimVrli.add(RepositoryUtils.getResultString(resultSet, 1));
            }            
            _logger.traceFiner(interimVrli.size() + " interimVrli found", CLASS, "fetchInterimVrli");//$NON-NLS-1$ //$NON-NLS-2$
            
        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "fetchInterimVrli");//$NON-NLS-1$
        } finally {
            // Closes the result set on both success and failure.
            RepositoryUtils.closeResultSet(resultSet);
        }

        return interimVrli;
    }
    
    /**
     * Writes a collection of interim VRLI to the repository, replacing any
     * existing data for this parentKey.
     * @param ds
     * @throws BBPException 
     */
    static void writeInterimVrli (BcRepositoryDataSource ds,
                                  int parentKey,
                                  ArrayList<String> interimVrli)
        throws BBPException 
    {
        // The delete runs before the null/empty check, so passing null or an empty list clears
        // every row for the parent.
        deleteInterimVrli(ds, parentKey);
        if (interimVrli == null || interimVrli.size() == 0) return;
        
        PreparedStatement psInterimVrli = null;
        
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("INSERT INTO ");//$NON-NLS-1$
            buffer.append(_interimFixesFullName);
            buffer.append(" (");//$NON-NLS-1$
            buffer.append(" PARENTKEY, VRLI ) ");//$NON-NLS-1$
            buffer.append(" VALUES( ?, ? )");//$NON-NLS-1$
            String sqlString = buffer.toString();
            psInterimVrli = ds.prepareStatement(sqlString);
            
            // Every element becomes its own row, duplicates included, since the table has no
            // unique constraint.
            Iterator<String> interimVrliIt = interimVrli.iterator();
            while (interimVrliIt.hasNext()) {
                String vrli = interimVrliIt.next();
                psInterimVrli.setInt(1, parentKey);
                psInterimVrli.setString(2, vrli);
                // If an insert fails, this method does not undo the earlier inserts or the delete
                // above.
                psInterimVrli.executeUpdate();
                _logger.traceFiner("Inserted " + vrli + " into ProductInterimVrli table.", CLASS, "writeInterimVrli");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
                        
        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "writeInterimVrli");//$NON-NLS-1$
            
        } finally {
        }
    }
    
    /**
     * Deletes a collection of interim VRLI from the repository.
     * @param ds
     * @param parentKey
     * @throws BBPException 
     */
    static void deleteInterimVrli (BcRepositoryDataSource ds,
                                   int parentKey)
        throws BBPException 
    {
        PreparedStatement psInterimVrli = null;
        
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("DELETE FROM ");//$NON-NLS-1$
            buffer.append(_interimFixesFullName);
            buffer.append(" WHERE PARENTKEY = ? ");//$NON-NLS-1$
            String sqlString = buffer.toString();
            psInterimVrli = ds.prepareStatement(sqlString);
            
            psInterimVrli.setInt(1, parentKey);
            // Zero rows is normal here, e.g. for a parent that had no interim VRLI yet.
            int rows = psInterimVrli.executeUpdate();
            _logger.trace("Deleted " + rows + " items from ProductInterimVrli table.", CLASS, "deleteInterimVrli");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        
        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "deleteInterimVrli");//$NON-NLS-1$
            
        } finally {
        }
    }
    
    /**
     * Although it is declared below the methods, this field is set during class initialization,
     * before any static method runs. schema() is therefore read only once.
     */
    private static final String _interimFixesFullName = RepositoryUtils.schema() + "." + _interimFixesShortName;//$NON-NLS-1$
    
    static void createTables(BcRepositoryDataSource ds) 
        throws BBPException
    {
        
        StringBuilder sqlString = new StringBuilder();
        
        sqlString.append("CREATE TABLE ").append(_interimFixesFullName).append(" ( ");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // PARENTKEY is nullable and neither column is unique, so a parent may hold repeated VRLI
        // values; VRLI holds up to 20 characters.
        sqlString.append(" PARENTKEY INTEGER, ");//$NON-NLS-1$
        sqlString.append(" VRLI ").append(RepositoryUtils.utf8_char(20));//$NON-NLS-1$
        sqlString.append(")");//$NON-NLS-1$

        RepositoryUtils.createTable(ds, _interimFixesFullName, sqlString.toString());
        
    }
    
    static void dropTables(BcRepositoryDataSource ds)
        throws BBPException
    {

        // Drops the table using the same schema-qualified name that createTables used.
        RepositoryUtils.dropTable(ds, _interimFixesFullName);

    }
    
}
