package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p>Impl for Management Actions.
 */
class ServerManagementActionImpl extends ServerManagementAction {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM (C) COPYRIGHT 2007"
            + ", 2009 All Rights Reserved. US Government Users restricted Rights - "
            + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract "
            + "with IBM Corp.";

    /**
     * Key for detached actions. The two-argument constructor gives it to both keys.
     * commitToRepository skips keys of 0 or below, so such an action is never written. A fetch
     * with a null parent queries PARENTKEY = 0.
     */
    static final int DEFAULT_KEY = 0;

    private static final String CLASS = ServerManagementActionImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * This order must match the index-based reads in the ResultSet constructor: REPOSITORYKEY is
     * column 1 and TIMEOUT is column 10. Reorder both together.
     */
    private static final String ALL_COLUMNS =
        "REPOSITORYKEY, "
            + "PARENTKEY, "
            + "ACTION, "
            + "IMPLEMENTATIONTYPE, "
            + "EXECUTIONORDER, "
            + "PATHTYPE, "
            + "COMMAND, "
            + "COMPONENTID, "
            + "POLLTIME, "
            + "TIMEOUT";

    /**
     * Every constructor shown overwrites this -1.
     */
    int _parentKey = -1;

    /**
     * Constructor: uses the default key for both repositoryKey and parentKey when
     * creating a new, detached ServerManagementAction.
     */
    ServerManagementActionImpl(String action, ImplementationType impl) {
        super(DEFAULT_KEY, action, impl);
        _parentKey = DEFAULT_KEY;
    }

    /**
     * Normal constructor.
     */
    ServerManagementActionImpl(int repositoryKey, int parentKey, String action,
                               ImplementationType impl) {
        super(repositoryKey, action, impl);
        _parentKey = parentKey;
    }

    /**
     * Constructor: sets fields from a ResultSet that has a SELECT using ALL_COLUMNS.
     */
    ServerManagementActionImpl(ResultSet rs, AbstractBcRepositoryObject parent)
            throws BBPException {
        // The SQLException is held and rethrown after the try, so callers see only a BBPException
        // from handleSQLException.
        SQLException cause = null;
        try {
            //Column values are fetched by index, left to right.
            int ix = 1;

            setRepositoryKey(rs.getInt(ix++));
            _parentKey = rs.getInt(ix++);
            _action = RepositoryUtils.getResultString(rs, ix++);
            String implStr = RepositoryUtils.getResultString(rs, ix++);
            // IMPLEMENTATIONTYPE is NOT NULL in the table. Enum.valueOf throws if the stored text
            // names no constant.
            _implementation = ImplementationType.valueOf(implStr);

            // EXECUTIONORDER and PATHTYPE are nullable columns. NULL maps to the defaults instead
            // of reaching valueOf.
            String value = RepositoryUtils.getResultString(rs, ix++);
            if (value != null) {
                _executionOrder = ExecutionOrder.valueOf(value);
            } else {
                _executionOrder = DEFAULT_EXECUTION_ORDER;
            }

            value = RepositoryUtils.getResultString(rs, ix++);
            if (value != null) {
                _pathType = RepositoryCommon.PathType.valueOf(value);
            } else {
                _pathType = DEFAULT_PATH_TYPE;
            }

            // COMMAND is a CLOB column, so it is read through the CLOB helper rather than as a
            // plain string.
            _command = RepositoryUtils.getResultClob(rs, ix++);
            _componentId = RepositoryUtils.getResultString(rs, ix++);

            // POLLTIME and TIMEOUT are nullable. JDBC getInt returns 0 for SQL NULL, so a missing
            // value loads as 0.
            _polltime = rs.getInt(ix++);
            _timeout = rs.getInt(ix++);

            // A row just read matches the database, so there is nothing to commit until a setter
            // changes it.
            setObjectState(RepositoryObjectState.UNCHANGED);
            _parent = parent;
            _logger.traceFiner("Constructed ServerManagementAction from ResultSet: " + toString(),
                               CLASS, "ApplicationComponentImpl");
        } catch (SQLException ex) {
            cause = ex;
        }
        if (cause != null) {
            throw RepositoryUtils.handleSQLException(cause, CLASS, "ApplicationComponentImpl");
        }
    }

    /**
     * For internal "framework-only" use: returns the parentKey (parent repositoryKey)
     * for this server management action, which is set  when the action is created.
     */
    int getParentKey() {
        return this._parentKey;
    }

    /**
     * String representation showing object type, key, action and implementation type.
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer(1024);
        s.append(CLASS);
        s.append("(repositoryKey:");
        s.append(_repositoryKey);
        s.append(":");
        s.append(_action);
        s.append(":");
        s.append(_implementation);
        s.append(")");
        return s.toString();
    }

    /**
     * Creates a new ServerManagementAction of the specified action and
     * implementation type and pathtype, its command, and binds it to the specified
     * parent.
     */
    static ServerManagementAction createImpl(
                                             ApplicationComponent parentDevice,
                                             String action, ImplementationType impl,
                                             RepositoryCommon.PathType pathType,
                                             String command, String componentId, int polltime,
                                             int timeout) throws BBPException {
        // The action takes the parent's repository key as its PARENTKEY. It is then linked to and
        // bound on that parent object.
        ServerManagementAction sma =
            ServerManagementActionImpl.createImpl(parentDevice.getRepositoryKey(), action, impl,
                                                  pathType, command, componentId, polltime,
                                                  timeout);
        sma._parent = parentDevice;
        parentDevice.bindServerManagementAction(sma);

        return sma;
    }

    /**
     * Creates a new ServerManagementAction of the specified action and
     * implementation type and pathtype, its command, for the given parent key.
     */
    static ServerManagementAction createImpl(int parentKey, String action,
                                             ImplementationType impl,
                                             RepositoryCommon.PathType pathType,
                                             String command, String componentId, int polltime,
                                             int timeout) throws BBPException {
        // The pooled data source is needed only to allocate the next key. The finally block
        // returns it even when getNextKey fails.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            int repositoryKey =
                RepositoryUtils.getNextKey(ds,
                                           RepositoryUtils.ObjectType.SERVERMANAGEMENTACTION);

            _logger.trace("Creating ServerManagementAction for action=" + action, CLASS,
                          "create");

            ServerManagementAction sma =
                new ServerManagementActionImpl(repositoryKey, parentKey, action, impl);

            // Nothing is written here. The NEW state makes the next commitToRepository insert the
            // row.
            sma.setObjectState(RepositoryObjectState.NEW);
            sma.setPathType(pathType);
            sma.setCommand(command);
            sma.setComponentId(componentId);
            sma.setPolltime(polltime);
            sma.setTimeout(timeout);

            _logger.trace("Created new ServerManagementAction: " + sma.toString(), CLASS,
                          "create");
            return sma;
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }
    }

    //=================================================================================
    // These methods deal with committing updates to the DB.
    //=================================================================================
    /**
     * Helper: inserts "this" ServerManagementAction into the database.
     * @param ds Datasource through which database commands will be sent.
     * @throws BBPException if there was an error adding the action to the database.
     */
    private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {

        PreparedStatement stmt = null;
        SQLException cause = null;
        try {

            stmt =
                ds.prepareStatement("INSERT INTO " + RepositoryUtils.schema()
                                    + ".SERVERMANAGEMENTACTIONS (" + " REPOSITORYKEY, PARENTKEY, "
                                    + "ACTION, IMPLEMENTATIONTYPE,"
                                    + " EXECUTIONORDER, PATHTYPE, COMMAND, COMPONENTID, POLLTIME, TIMEOUT) "
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?)");

            // Pre-increment is used below: the first parameter is 1, and the ten parameters follow
            // the column list order.
            int ix = 1;
            stmt.setInt(ix, _repositoryKey);
            stmt.setInt(++ix, _parentKey);
            stmt.setString(++ix, _action);
            stmt.setString(++ix, _implementation.toString());

            // A null enum is stored as SQL NULL, which fetch maps back to the default value.
            stmt.setString(++ix, _executionOrder == null ? null : _executionOrder.toString());

            stmt.setString(++ix, _pathType == null ? null : _pathType.toString());
            stmt.setString(++ix, _command);
            stmt.setString(++ix, _componentId);

            stmt.setInt(++ix, _polltime);
            stmt.setInt(++ix, _timeout);

            stmt.executeUpdate();
            _logger.trace("Inserted " + this.toString() + " into ServerManagementActions table.",
                          CLASS, "insertIntoDatabase");
        } catch (SQLException ex) {
            // A duplicate REPOSITORYKEY is reported with the action name. All other SQL errors go
            // through handleSQLException.
            boolean violation = RepositoryUtils.isUniqueViolation(ex);
            if (violation) {
                throw RepositoryUtils.handleUniqueViolation("ServerManagementAction", _action, ex,
                                                            CLASS, "insertIntoDatabase");
            } else {
                cause = ex;
            }
        }
        if (cause != null) {
            throw RepositoryUtils.handleSQLException(cause, CLASS, "insertIntoDatabase");
        }
    }

    /**
     * Helper: updates "this" action in the database.
     * @param ds Datasource through which database commands will be sent.
     * @throws BBPException if there was an error updating the action in the database.
     */
    private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
        PreparedStatement updateStmt = null;
        SQLException cause = null;
        try {
            updateStmt =
                ds.prepareStatement("UPDATE " + RepositoryUtils.schema()
                                    + ".SERVERMANAGEMENTACTIONS SET"
                                    + " EXECUTIONORDER = ?, PATHTYPE = ?, COMMAND = ?, COMPONENTID = ?,"
                                    + " POLLTIME = ?, TIMEOUT = ? " + " WHERE REPOSITORYKEY = ?");

            // Post-increment here. Parameters 1–6 are the SET columns and 7 is the key in WHERE.
            // ACTION, IMPLEMENTATIONTYPE and PARENTKEY are never changed after the insert.
            int ix = 1;
            updateStmt.setString(ix++,
                                 _executionOrder == null ? null : _executionOrder.toString());

            updateStmt.setString(ix++, _pathType == null ? null : _pathType.toString());
            updateStmt.setString(ix++, _command);
            updateStmt.setString(ix++, _componentId);
            updateStmt.setInt(ix++, _polltime);
            updateStmt.setInt(ix++, _timeout);
            updateStmt.setInt(ix++, _repositoryKey);
            int rows = updateStmt.executeUpdate();
            // Zero rows means no row has this key.
            if (rows < 1) {
                RepositoryUtils.handleNoSuchRow("ServerManagementAction", this._action, null,
                                                CLASS, "updateInDatabase");
            } else {
                _logger.trace("Updated " + this.toString() + " in ServerManagementActions table.",
                              CLASS, "updateInDatabase");
            }
        } catch (SQLException ex) {
            cause = ex;
        }
        if (cause != null) {
            throw RepositoryUtils.handleSQLException(cause, CLASS, "updateInDatabase");
        }
    }

    /**
     * Helper: deletes "this" ServerManagementAction from the database.
     * @param ds Datasource through which database commands will be sent.
     * @throws BBPException if there was an error deleting this action.
     */
    private void deleteFromDatabase(BcRepositoryDataSource ds) throws BBPException {
        PreparedStatement deleteStmt = null;
        SQLException cause = null;
        try {
            deleteStmt =
                ds.prepareStatement("DELETE FROM " + RepositoryUtils.schema()
                                    + ".SERVERMANAGEMENTACTIONS WHERE REPOSITORYKEY = ?");
            deleteStmt.setInt(1, this._repositoryKey);
            // The repository key is released after the DELETE, in the same try. A SQLException
            // from the DELETE skips the release.
            int rows = deleteStmt.executeUpdate();
            if (rows < 1) {
                RepositoryUtils.handleNoSuchRow("ServerManagementAction", _action, null, CLASS,
                                                "deletefromDatabase");
            } else {
                _logger.trace(
                              "Deleted " + this.toString() + " from ServerManagementActions table.",
                              CLASS, "deletefromDatabase");
            }
            //Release the repository key
            RepositoryUtils.deleteKey(ds, _repositoryKey,
                                      RepositoryUtils.ObjectType.SERVERMANAGEMENTACTION);
        } catch (SQLException ex) {
            cause = ex;
        }
        if (cause != null) {
            throw RepositoryUtils.handleSQLException(cause, CLASS, "deletefromDatabase");
        }
    }

    /**
     * Commits this action's pending change (insert, update or delete) to the database.
     * @param ds Datasource through which commits will be sent.
     */
    @Override
    void commitToRepository(BcRepositoryDataSource ds) throws BBPException {

        // Detached actions (key 0 or below) return here. They skip the update check and keep their
        // current object state.
        if (this._repositoryKey <= 0) {
            return;
        }

        // Runs before any write, so no statement is sent when updates are not allowed.
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");

        // Each write also bumps the repository change id. Any other state writes nothing.
        switch (this.getObjectState()) {
        case NEW:
            this.insertIntoDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            break;
        case MODIFIED:
            this.updateInDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            break;
        case DELETED:
            this.deleteFromDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            break;
        default:
            break;
        }
        // Reset even after DELETED, so a second commit sends no statement again.
        this.setObjectState(RepositoryObjectState.UNCHANGED);
    }

    /**
     * Fetch: SQL SELECT for all ServerManagementActions of the specified parent, with no order.
     * If the parent is null, uses the key of the default SERVERMANAGEMENTACTION value (0).
     * @param ds Datasource through which fetch will be sent.
     * @param parent The object to which the management actions should be bound (may be null).
     */
    static ArrayList<ServerManagementAction> fetchActions(BcRepositoryDataSource ds,
                                                          AbstractBcRepositoryObject parent)
            throws BBPException {
        // DEFAULT_KEY applies only when parent is null. Otherwise the parent's key wins.
        return fetchActions(ds, parent, DEFAULT_KEY);
    }

    /**
     * Fetch: executes the sql to fetch, instantiates and returns the ServerManagementActions of the specified parent.
     * If the parent is null, uses the parentKey for the definition of the parent of the actions to load from the database.
     * @param ds Datasource through which fetch will be sent.
     * @param parent The object to which the management actions should be bound (may be null).
     * @param parentKey The parent key defines the parent for the management actions to be loaded from the db.
     */
    private static ArrayList<ServerManagementAction> fetchActions(BcRepositoryDataSource ds,
                                                                  AbstractBcRepositoryObject parent,
                                                                  int parentKey)
            throws BBPException {

        // A non-null parent overrides the passed parentKey. The loaded actions are then attached
        // to that parent.
        if (parent != null) {
            parentKey = parent.getRepositoryKey();
        }

        SQLException cause = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt =
                ds.prepareStatement("SELECT "
                                    + ALL_COLUMNS
                                    + " FROM "
                                    + RepositoryUtils.schema()
                                    + ".SERVERMANAGEMENTACTIONS WHERE PARENTKEY = ? ");

            int ix = 1;
            stmt.setInt(ix++, parentKey);
            stmt.executeQuery();
            rs = stmt.getResultSet();

            //Now we have to iterate over the returned rows and
            //instantiate ServerManagementAction's for each row
            ArrayList<ServerManagementAction> list = new ArrayList<ServerManagementAction>();
            while (rs.next()) {
                list.add(new ServerManagementActionImpl(rs, parent));
            }
            // No matching rows gives null, not an empty list, after handleNoSuchRow is called.
            // Callers must check for null.
            if (list.size() == 0) {
                RepositoryUtils.handleNoSuchRow("ServerManagementActions", "Parent=" + parentKey,
                                                null, CLASS, "fetchActions");
                return null;
            }
            _logger.traceFiner("fetchActions found " + list.size()
                               + " server management actions.", CLASS, "fetchActions");
            return list;
        } catch (SQLException ex) {
            cause = ex;
        } finally {
            // Closes the result set on every path, including the early returns.
            RepositoryUtils.closeResultSet(rs);
        }
        if (cause != null) {
            throw RepositoryUtils.handleSQLException(cause, CLASS, "fetchActions");
        }
        return null;
    }

    //=================================================================================
    // Create / drop tables
    //=================================================================================
    /**
     * Creates the ServerManagementAction table in the repository.
     * @param ds DataSource through which the CREATE TABLE will be sent.
     *
     */
    public static void createTables(BcRepositoryDataSource ds) throws BBPException {

        StringBuffer sql = new StringBuffer(1024);
        sql.append("CREATE TABLE ");
        sql.append(RepositoryUtils.schema());
        sql.append(".SERVERMANAGEMENTACTIONS ( ");
        // This UNIQUE constraint is what insertIntoDatabase reports as a unique violation.
        sql.append(" REPOSITORYKEY INTEGER NOT NULL UNIQUE, ");
        sql.append(" PARENTKEY INTEGER NOT NULL, ");
        sql.append(" ACTION ");
        // ACTION and COMPONENTID hold up to 50 characters. The enum columns hold 20, so enum names
        // must fit in 20. COMMAND holds up to 1M.
        sql.append(RepositoryUtils.utf8_char(50));
        sql.append(" NOT NULL, ");
        sql.append(" IMPLEMENTATIONTYPE ");
        sql.append(RepositoryUtils.utf8_char(20));
        sql.append(" NOT NULL, ");
        sql.append(" EXECUTIONORDER ");
        sql.append(RepositoryUtils.utf8_char(20));
        sql.append(", ");
        sql.append(" PATHTYPE ");
        sql.append(RepositoryUtils.utf8_char(20));
        sql.append(", ");
        sql.append(" COMMAND ");
        sql.append(RepositoryUtils.utf8_clob("1M"));
        sql.append(", ");

        sql.append(" COMPONENTID ");
        sql.append(RepositoryUtils.utf8_char(50));
        sql.append(", ");

        sql.append(" POLLTIME INTEGER, ");
        sql.append(" TIMEOUT INTEGER)");

        RepositoryUtils.createTable(ds, ds.getSchema() + ".SERVERMANAGEMENTACTIONS",
                                    sql.toString());

    }

    /**
     * Drops the ServerManagementAction table in the repository.
     * @param ds DataSource through which the DROP TABLE will be sent.
     *
     */
    public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
        RepositoryUtils.dropTable(ds, ds.getSchema() + ".SERVERMANAGEMENTACTIONS");
    }

}
