/*
 * Stores mySQL application containers in the MYSQLAPPLICATIONCONTAINERS table of the repository
 * schema and rebuilds them from it. The static lookups (by database name, by toolkit name, by key,
 * or all rows) each run a SELECT of ALL_COLUMNS and hand each positioned row to the ResultSet
 * constructor, which also loads the toolkit UUIDs that use the container. New containers are built
 * in memory in the NEW state and bound to a component, and nothing is written until commitChanges
 * or commitToRepository. Those methods choose an insert, update or delete from the object state
 * and then reset the state to UNCHANGED. Methods that check out a pooled data source check it back
 * in within finally, while fetchContainerImpl and the write helpers use the data source the caller
 * passes in.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The inherited fields map one-to-one onto the table columns. The exception is
 * _usingProductToolkitUUIds, which is read through ApplicationComponentImpl rather than from this
 * table.
 */
class MySqlApplicationContainerImpl extends MySqlApplicationContainer {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example (C) COPYRIGHT 2008, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
    
    /**
     * Canonical class name passed as the source class to every trace call and exception handler
     * below.
     */
    private static final String CLASS = MySqlApplicationContainerImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * The column order here fixes the positions that the ResultSet constructor reads: 1 key, 2 bin
     * path, 3 database name, 4 user name, 5 toolkit name. Reordering this string breaks that
     * mapping for every SELECT that uses it.
     */
    private static final String ALL_COLUMNS =
            "REPOSITORYKEY , BINPATH , DATABASENAME , USERNAME, TOOLKITNAME"; //$NON-NLS-1$          

    /**
     * Builds a container around a key that has already been allocated. createAndBindImpl then
     * fills in the names and sets the state.
     */
    protected MySqlApplicationContainerImpl(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Reads the row the cursor currently points at, so callers must already have called rs.next()
     * and got true. The object starts UNCHANGED because it matches the stored row.
     */
    MySqlApplicationContainerImpl(BcRepositoryDataSource dataSource, ResultSet rs) throws BBPException {
        try {
            _repositoryKey = rs.getInt(1);
            // String columns go through getResultString so that stored values come back trimmed.
            _binPath = getResultString(rs, 2);
            _databaseName = getResultString(rs, 3);
            _databaseUser = getResultString(rs, 4);
            _toolkitName = getResultString(rs, 5);

            setObjectState(RepositoryObjectState.UNCHANGED);
            // Runs on the caller's data source while the caller's result set is still open. If
            // this returns null, _usingProductToolkitUUIds keeps whatever value it already had.
            ArrayList<String> uuids = ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(dataSource, 
                                                                _repositoryKey);
            if (uuids != null) {
                // The array is sized exactly to the list, so an empty list gives a zero-length
                // array rather than null.
                _usingProductToolkitUUIds = new String[uuids.size()];
                uuids.toArray(_usingProductToolkitUUIds);
            }

            _logger.trace("Constructed MySqlApplicationContainerImpl from ResultSet: " + toString(),  //$NON-NLS-1$
                                CLASS, "MySqlApplicationContainerImpl"); //$NON-NLS-1$
        } catch (SQLException sx) {
            // SQL errors surface as the BBPException built by handleSQLException, which is the
            // only checked exception this constructor declares.
            throw RepositoryUtils.handleSQLException(sx, CLASS, "MySqlApplicationContainerImpl"); //$NON-NLS-1$
        }            
    }

    /**
     * Allocates a new key and returns an unsaved container bound to the component, with no bin
     * path or user name set here. The pooled data source is needed only for key allocation, and it
     * is returned in finally even if binding fails.
     */
    public static MySqlApplicationContainer createAndBindImpl(ApplicationComponent component,  
                                                String toolkitName,  String databaseName) throws BBPException {
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            int repositoryKey = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.MYSQLCONTAINER); 
            _logger.trace("Constructing mySQL ApplicationContainer for component=" + component.toString(), CLASS, "createAndBind"); //$NON-NLS-1$
            MySqlApplicationContainer container = new MySqlApplicationContainerImpl(repositoryKey);
            container._toolkitName = toolkitName;
            container._databaseName = databaseName;
            // NEW makes the next commit insert the row; until then the container exists only in
            // memory.
            container.setObjectState(RepositoryObjectState.NEW);
            component.bindApplicationContainer(container);
            _logger.trace("Constructed new mySQL ApplicationContainer: " + container.toString(), CLASS, "createAndBind"); //$NON-NLS-1$
            return container;
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }

    /**
     * Returns the container whose DATABASENAME equals the argument. createTables declares that
     * column UNIQUE, so at most one row can match.
     */
    public static MySqlApplicationContainer findByDatabaseNameImpl(String databaseName) throws BBPException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            stmt = dataSource.prepareStatement(
                    "SELECT " +  ALL_COLUMNS +   //$NON-NLS-1$
                    " FROM " +  RepositoryUtils.schema() +  ".MYSQLAPPLICATIONCONTAINERS " +  //$NON-NLS-1$ //$NON-NLS-2$
                    "WHERE DATABASENAME = ? " ); //$NON-NLS-1$
            stmt.setString(1, databaseName);
            stmt.executeQuery();
            rs = stmt.getResultSet();
            // When there is no row, handleNoSuchRow is called to report it; if that call returns
            // normally, the caller gets null.
            if (!rs.next()) { 
                RepositoryUtils.handleNoSuchRow("mySQL Container", databaseName, null, CLASS, "findByDatabaseNameImpl"); //$NON-NLS-1$
                return null;
            }
            // The cursor is on the matching row, and the constructor reads it before finally
            // checks the data source back in.
            return new MySqlApplicationContainerImpl(dataSource, rs);

        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "findByDatabaseNameImpl"); //$NON-NLS-1$
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }

    /**
     * Same lookup as findByDatabaseNameImpl, but keyed on TOOLKITNAME, which is also UNIQUE in the
     * table definition.
     */
    public static MySqlApplicationContainer findByToolkitNameImpl(String toolkitName) throws BBPException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {

            stmt = dataSource.prepareStatement("SELECT " +  ALL_COLUMNS +   //$NON-NLS-1$
                                    " FROM "  + RepositoryUtils.schema() + ".MYSQLAPPLICATIONCONTAINERS " +  //$NON-NLS-1$ //$NON-NLS-2$
                                    "WHERE TOOLKITNAME = ?"); //$NON-NLS-1$
            stmt.setString(1, toolkitName);
            stmt.executeQuery();
            rs = stmt.getResultSet();
            if (!rs.next()) { 
                RepositoryUtils.handleNoSuchRow("mySQLContainer", toolkitName, null, CLASS, "findByToolkitNameImpl"); //$NON-NLS-1$
                return null;
            }
            return new MySqlApplicationContainerImpl(dataSource, rs);

        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "findByToolkitNameImpl"); //$NON-NLS-1$
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }


    /**
     * Builds one container per row in whatever order the query returns them, since there is no
     * ORDER BY. An empty table gives an empty array, never null.
     */
    static MySqlApplicationContainer[] listImpl() throws BBPException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            _logger.trace("Fetch all MySql Containers", CLASS, "listImpl"); //$NON-NLS-1$ //$NON-NLS-2$
            ArrayList<MySqlApplicationContainer> list = new ArrayList<MySqlApplicationContainer>();
            stmt = dataSource.prepareStatement("SELECT " +  ALL_COLUMNS +   //$NON-NLS-1$
                    " FROM " +  RepositoryUtils.schema() +  ".MYSQLAPPLICATIONCONTAINERS"); //$NON-NLS-1$ //$NON-NLS-2$
            stmt.executeQuery();
            rs = stmt.getResultSet();            
            while (rs.next()) {
               list.add(new MySqlApplicationContainerImpl(dataSource, rs));
            }
            // Copies the list into a typed array; with three rows, containers has length 3 and
            // index i holds the i-th row read.
            MySqlApplicationContainer[] containers = new MySqlApplicationContainer[list.size()];
            for (int i=0;i<containers.length;i++) {
                containers[i] = list.get(i);
            }
            _logger.trace("Returning " + containers.length + " MySql containers", CLASS, "listImpl"); //$NON-NLS-1$
            return containers;

        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "listImpl"); //$NON-NLS-1$
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }

    /**
     * Returns the column value with leading and trailing whitespace removed, or null for SQL NULL;
     * for example "db1   " becomes "db1".
     */
    private static String getResultString(ResultSet rs, int col) throws SQLException {
        String value = rs.getString(col);
        if (value != null) value = value.trim();
        return value;
    }

    public void unbindComponent(ApplicationComponent component) {
        // no-op
    }

    @Override
    public ApplicationComponent.ComponentType getType() {
        return ApplicationComponent.ComponentType.MYSQL;
    }

    /**
     * Fixed identifier returned for every mySQL container, independent of the stored row.
     */
    @Override
    public String getBaseProductToolkitUUId() {
        return "com.ibm.bbp.mysql"; //$NON-NLS-1$
    }

    /**
     * Builds a new array of four BUILTIN actions on each call, so changes a caller makes to one
     * returned array do not show up in later calls.
     */
    @Override
    public ServerManagementAction[] getServerActions() {
        return new ServerManagementAction[] {
                new ServerManagementActionImpl("Start", ServerManagementAction.ImplementationType.BUILTIN), //$NON-NLS-1$ 
                new ServerManagementActionImpl("Stop",  ServerManagementAction.ImplementationType.BUILTIN), //$NON-NLS-1$
                new ServerManagementActionImpl("Status", ServerManagementAction.ImplementationType.BUILTIN), //$NON-NLS-1$
                new ServerManagementActionImpl("Restart", ServerManagementAction.ImplementationType.BUILTIN)  //$NON-NLS-1$ 
        };
    }    
    
    /**
     * Writes all five columns for this container; commitToRepository calls this only in the NEW
     * state.
     */
    private void insertIntoDatabase(BcRepositoryDataSource repositoryDb) throws BBPException {
        PreparedStatement stmt = null;
        try {
            stmt = repositoryDb.prepareStatement(
            " INSERT INTO "  +   //$NON-NLS-1$ 
                    RepositoryUtils.schema() +                                       
            ".MYSQLAPPLICATIONCONTAINERS (" +
                    " REPOSITORYKEY , BINPATH , DATABASENAME , USERNAME, " +  
                    " TOOLKITNAME" +   //$NON-NLS-1$ 
            " )" +   //$NON-NLS-1$ 
            " VALUES( ?, ?, ?, ? ,?)"); //$NON-NLS-1$ 
            
            stmt.setInt(1, _repositoryKey);
            stmt.setString(2, _binPath);            
            stmt.setString(3,  _databaseName);
            stmt.setString(4,  _databaseUser);
            stmt.setString(5,  _toolkitName);
            stmt.executeUpdate();
            _logger.trace("Inserted " + toString() + " into mySQL Application Containers table.", CLASS, "insertIntoDatabase"); //$NON-NLS-1$
        } catch (SQLException sx) {
            // A unique violation is reported through handleUniqueViolation with the repository key
            // as the identifier. Under the constraints in createTables, such a violation can come
            // from the key, the toolkit name or the database name. Any other SQL error goes
            // through handleSQLException.
            if (RepositoryUtils.isUniqueViolation(sx)) {
                throw RepositoryUtils.handleUniqueViolation("ApplicationComponent", String.valueOf(_repositoryKey), sx, CLASS, "insertIntoDatabase"); //$NON-NLS-1$
            } else {
                throw RepositoryUtils.handleSQLException(sx, CLASS, "insertIntoDatabase"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes the bin path, database name and user name to the row with this key. The toolkit name
     * and key columns keep their stored values.
     */
    private void updateInDatabase(BcRepositoryDataSource dataSource) throws BBPException {
        PreparedStatement stmt = null;
        try {
            stmt = dataSource.prepareStatement(
            " UPDATE "  +  RepositoryUtils.schema()  + ".MYSQLAPPLICATIONCONTAINERS SET " +  //$NON-NLS-1$ //$NON-NLS-2$
                    " BINPATH = ? , DATABASENAME = ?, USERNAME = ? " + //$NON-NLS-1$  
                    " WHERE REPOSITORYKEY = ?"); //$NON-NLS-1$
            
            stmt.setString(1, _binPath);
            stmt.setString(2, _databaseName);
            stmt.setString(3, _databaseUser);            
            stmt.setInt(4,  _repositoryKey);
            int i = stmt.executeUpdate();
            // Zero rows updated means no row carries this key, so handleNoSuchRow is called and
            // the success trace is skipped.
            if ( i < 1 ) {
                RepositoryUtils.handleNoSuchRow("mySQLApplicationContainers" , null, null, CLASS, "updateInDatabase"); //$NON-NLS-1$
            } else {
                _logger.trace("Updated " + toString() + " in mySQLApplicationContainers table.", CLASS, "updateInDatabase" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "updateInDatabase"); //$NON-NLS-1$
        }
    }

    /**
     * Removes this container's row, then passes its key to RepositoryUtils.deleteKey for the
     * MYSQLCONTAINER type.
     */
    private void deleteFromDatabase(BcRepositoryDataSource dataSource) throws BBPException {
        PreparedStatement stmt = null;
        try {
            stmt = dataSource.prepareStatement(
            "DELETE FROM " + RepositoryUtils.schema() + ".MYSQLAPPLICATIONCONTAINERS " + //$NON-NLS-1$ //$NON-NLS-2$
                    "WHERE REPOSITORYKEY = ?"); //$NON-NLS-1$
            stmt.setInt(1, _repositoryKey);
            int i = stmt.executeUpdate();
            if ( i < 1 ) {
                RepositoryUtils.handleNoSuchRow("mySQL Container", String.valueOf(_repositoryKey), null, CLASS, "deletefromDatabase"); //$NON-NLS-1$
            } else {
                _logger.trace("Deleted " + toString() + " from mySQLApplicationContainers table.", CLASS, "deletefromDatabase"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Runs after the delete whether one row or none was removed, provided handleNoSuchRow
            // returned normally.
            RepositoryUtils.deleteKey(dataSource, _repositoryKey, RepositoryUtils.ObjectType.MYSQLCONTAINER);
        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "deletefromDatabase"); //$NON-NLS-1$
        }
    }

    /**
     * Looks a container up by key on a data source the caller already holds, and never checks that
     * data source in. The caller owns its lifetime.
     */
    static MySqlApplicationContainer fetchContainerImpl(BcRepositoryDataSource dataSource, int repositoryKey) throws BBPException {
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        try {
            _logger.trace("Fetch Was Container with key=" + repositoryKey, CLASS, "fetchContainerImpl"); //$NON-NLS-1$ //$NON-NLS-2$
            stmt = dataSource.prepareStatement(
                    "SELECT " +  ALL_COLUMNS +   //$NON-NLS-1$
                    " FROM " +  RepositoryUtils.schema() + ".MYSQLAPPLICATIONCONTAINERS " +  //$NON-NLS-1$ //$NON-NLS-2$
                    "WHERE REPOSITORYKEY = ?"); //$NON-NLS-1$
            stmt.setInt(1, repositoryKey);
            stmt.executeQuery();
            rs = stmt.getResultSet();
            if ( !rs.next() ) {
                // A missing key is labelled in the form KEY=<n>, for example KEY=42. Null is
                // returned if handleNoSuchRow does not throw.
                RepositoryUtils.handleNoSuchRow("mySQLContainer" , "KEY=" + repositoryKey, null, CLASS, "fetchContainerImpl" ); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            return new MySqlApplicationContainerImpl(dataSource, rs);
        } catch (SQLException sx) {
            throw RepositoryUtils.handleSQLException(sx, CLASS, "fetchContainerImpl");   //$NON-NLS-1$
        }
    }

    /**
     * Public entry point that borrows a pooled data source for one commit and always returns it,
     * even when the commit throws.
     */
    @Override
    public void commitChanges() throws BBPException {
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            commitToRepository(dataSource);
        } finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }    

    @Override
    void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException {
        // Runs before the state is inspected, so if it throws, nothing is written and the state is
        // kept.
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository"); //$NON-NLS-1$
        
        // The state picks the SQL: NEW inserts, MODIFIED updates and DELETED deletes, each
        // followed by updateChangeId on the same data source. UNCHANGED writes nothing.
        switch (getObjectState()) {
        case UNCHANGED:
            break;
        case NEW:
            insertIntoDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        case MODIFIED:
            updateInDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        case DELETED:
            deleteFromDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        default:
            break;
        }
        // Reached only when no write threw, so a failed commit leaves the state unchanged for
        // another attempt. A deleted container also ends up UNCHANGED here.
        setObjectState(RepositoryObjectState.UNCHANGED);
    }

    /**
     * Makes the key, toolkit name and database name NOT NULL UNIQUE, which is what limits the find
     * methods to one matching row. Column widths come from RepositoryUtils.utf8_char.
     */
    public static void createTables(BcRepositoryDataSource datadourcePool) throws BBPException {
        String statement =
        " CREATE TABLE " + RepositoryUtils.schema() + ".MYSQLAPPLICATIONCONTAINERS ( " +  //$NON-NLS-1$ 
                " REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +  //$NON-NLS-1$ 
                " TOOLKITNAME " +  RepositoryUtils.utf8_char(254) + " NOT NULL UNIQUE, " + //$NON-NLS-1$ 
                " DATABASENAME " + RepositoryUtils.utf8_char(100) + " NOT NULL UNIQUE, " +  //$NON-NLS-1$ 
                " BINPATH "  +  RepositoryUtils.utf8_char(254) + ", " +  //$NON-NLS-1$ 
                " USERNAME " +  RepositoryUtils.utf8_char(30) + " )"  ; //$NON-NLS-1$ 
        
        RepositoryUtils.createTable(datadourcePool, datadourcePool.getSchema() + ".MYSQLAPPLICATIONCONTAINERS", statement); //$NON-NLS-1$ 
    }
    
    /**
     * Drops the table by the same schema-qualified name that createTables passes to createTable.
     */
    public static void dropTables(BcRepositoryDataSource dataSource) throws BBPException {
        RepositoryUtils.dropTable(dataSource, dataSource.getSchema() + ".MYSQLAPPLICATIONCONTAINERS"); //$NON-NLS-1$
    }    
    
    /**
     * Joins the key, toolkit name and database name with colons; key 7, toolkit tk1 and database
     * db1 give MySqlApplicationContainer(7:tk1:db1).
     */
    @Override
    public String toString() {
        return "MySqlApplicationContainer(" + //$NON-NLS-1$
                _repositoryKey + ":" +  _toolkitName + ":" + _databaseName + ")";  //$NON-NLS-1$
    }    
}
