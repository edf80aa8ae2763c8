/*
 * Stores network actions of a server application as rows of the NETWORKACTIONS table and rebuilds
 * them from it. createImpl makes an in-memory action with a fresh repository key, marks it NEW and
 * binds it to its parent; nothing reaches the table until commitToRepository runs. That method
 * inserts, updates or deletes according to the object state and then resets the state to
 * UNCHANGED. fetchActions reads every row whose parent key matches a server application. Enum
 * fields are stored as their names, with a null path type mapped to UNDEFINED both when read and
 * when written, and createTables and dropTables manage the table under the configured schema.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ServerApplicationCommon;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class NetworkActionImpl extends NetworkAction {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
    /**
     * Canonical class name passed as the source to every trace and exception helper below.
     */
    private static final String CLASS = NetworkActionImpl.class.getCanonicalName();
    /**
     * Shared by all instances and obtained once when the class loads.
     */
    private static BBPLogger _logger = RepositoryUtils.getLogger();
	
    /**
     * Column names are shared by the CREATE, SELECT, INSERT, UPDATE and DELETE statements, so a
     * rename here changes all of them together.
     */
    private static final String COL_REPOSITORYKEY = "REPOSITORYKEY";
    private static final String COL_ACTION = "ACTION";
    private static final String COL_PARENTKEY = "PARENTKEY";
    private static final String COL_IMPLEMENTATIONTYPE = "IMPLEMENTATIONTYPE";
    private static final String COL_PATHTYPE = "PATHTYPE";
    private static final String COL_COMMAND = "COMMAND";
    private static final String COL_COMPONENTID = "COMPONENTID";
    /**
     * Table name without the schema; reorgTable takes this form, while every SQL statement uses
     * the schema-qualified name.
     */
    private static final String _networkactionsShortName = "NETWORKACTIONS";

    /**
     * Converts a stored column value back to the enum; null stays null, while a name no constant
     * matches makes valueOf throw IllegalArgumentException.
     */
    private static ServerApplicationCommon.ImplementationType parseImplementationType(String string) {
        return string == null ? null : ServerApplicationCommon.ImplementationType.valueOf(string);
    }

    private static ServerApplicationCommon.ImplementationType getResultImplementationType(ResultSet rs, String columnName) throws SQLException {
        return NetworkActionImpl.parseImplementationType(RepositoryUtils.getResultString(rs, columnName));
    }

    private static String toString(ServerApplicationCommon.ImplementationType implementationType) {
        return implementationType == null ? null : implementationType.toString();
    }

    /**
     * Unlike implementation type, a missing path type is read as UNDEFINED, so a fetched row never
     * yields a null path type.
     */
    private static RepositoryCommon.PathType parsePathType(String string) {
        return string == null ? RepositoryCommon.PathType.UNDEFINED : RepositoryCommon.PathType.valueOf(string);
    }

    private static RepositoryCommon.PathType getResultPathType(ResultSet rs, String columnName) throws SQLException {
        return NetworkActionImpl.parsePathType(RepositoryUtils.getResultString(rs, columnName));
    }

    /**
     * Writes UNDEFINED for null, so insert and update never write a null PATHTYPE.
     */
    private static String toString(RepositoryCommon.PathType pathType) {
        return pathType == null ? RepositoryCommon.PathType.UNDEFINED.toString() : pathType.toString();
    }

	/**
	 * Builds a log label from the key, product UUID, application id and action; without a parent
	 * the placeholders stay, e.g. key 5 and action "start" give
	 * NetworkAction(5,nullProduct,nullServerApp,start).
	 */
	@Override
	public String toString() {
        String productId = "nullProduct";
        String applicationId = "nullServerApp";

        // Read into a local once so the null check and both later uses see the same parent.
        ServerApplication parent = _parent;
        if (parent != null) {
            applicationId = parent.getApplicationId();
            Product product = parent.getParent();
            if (product != null)
                productId = product.getToolkitUUId();
        }

        StringBuffer sb = new StringBuffer();
        sb.append("NetworkAction(");
        sb.append(_repositoryKey);
        sb.append(',');
        sb.append(productId);
        sb.append(',');
        sb.append(applicationId);
        sb.append(',');
        sb.append(_action);
        sb.append(')');
        return sb.toString();
	}

    /**
     * Used only by createImpl, which fills the remaining fields after the key is assigned.
     */
    private NetworkActionImpl(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Copies the columns of the row the cursor currently points at; the caller advances the
     * cursor, and the parent is not set here. SQL errors are wrapped as BBPException, but an
     * unknown enum name escapes as IllegalArgumentException.
     */
    private NetworkActionImpl(ResultSet rs, Connection conn) throws BBPException {
        try {
            this.setRepositoryKey(rs.getInt(COL_REPOSITORYKEY));
            this._action = RepositoryUtils.getResultString(rs, COL_ACTION);
            this._implementationType = NetworkActionImpl.getResultImplementationType(rs, COL_IMPLEMENTATIONTYPE);
            this._pathType = NetworkActionImpl.getResultPathType(rs, COL_PATHTYPE);
            this._command = RepositoryUtils.getResultString(rs, COL_COMMAND);
            this._componentId = RepositoryUtils.getResultString(rs, COL_COMPONENTID);
        }
        catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex,
                                                     CLASS,
                                                     "NetworkActionImpl(ResultSet)");
        }
        // Logged after all fields are set so the trace shows the loaded values.
        _logger.traceFiner("Constructed NetworkAction from ResultSet: "+this.toString(), CLASS, "NetworkActionImpl(ResultSet)");
    }

    /**
     * Creates an unsaved action; a pooled data source is borrowed only to draw the next
     * NETWORKACTION key and is returned in the finally block even if that draw fails.
     */
    static NetworkAction createImpl(ServerApplication ser, String action, ServerApplicationCommon.ImplementationType implementationType, String command,
                                    RepositoryCommon.PathType pathType, String componentId) throws BBPException {
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try {
            int repositoryKey = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.NETWORKACTION);

            _logger.trace("Creating NetworkAction for "+ser.toString()+" action="+action, CLASS, "createImpl");
            NetworkActionImpl na = new NetworkActionImpl(repositoryKey);

            // State NEW makes the later commitToRepository insert the row.
            na.setObjectState(RepositoryObjectState.NEW);
            na._parent = ser;
            na._action = action;
            na._implementationType = implementationType;
            na._pathType = pathType;
            na._command = command;
            na._componentId = componentId;
        
            // Registers the action with its parent; at insert time the row's PARENTKEY is taken
            // from this parent.
            ser.bindNetworkAction(na);
        
            return na;
        }
        finally {
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }

    /**
     * Returns one action per row whose PARENTKEY equals the given server application's key, in the
     * order the database returns them; no match gives an empty list.
     */
    static ArrayList<NetworkAction> fetchActions(BcRepositoryDataSource dataSource, ServerApplication ser) throws BBPException {
        ArrayList<NetworkAction> retM = new ArrayList<NetworkAction>();

        ResultSet rs = null;
        Connection conn = dataSource.getConnection();
        try {

            PreparedStatement ps = dataSource.prepareStatement("SELECT * FROM " +
                                                               _networkactionsFullName + " WHERE " +
                                                               COL_PARENTKEY +" = ? ");
            ps.setInt(1, ser._repositoryKey);
            ps.executeQuery();
            rs = ps.getResultSet();
            while (rs.next()) {
                retM.add(new NetworkActionImpl(rs,conn));
            }
            _logger.traceFiner("fetchActionsImpl found "+retM.size()+" NetworkActions.", CLASS, "fetchActions");
        } catch (SQLException e) {
            throw RepositoryUtils.handleSQLException(e, CLASS,
                                                     "fetchActions");
        }
        finally {
            // Closed in finally so the cursor is released both when the loop finishes and when an
            // SQLException is wrapped and thrown.
            RepositoryUtils.closeResultSet(rs);
        }
        return retM;
    }


    /**
     * Inserts all seven columns; _parent must be set because its key fills PARENTKEY.
     */
    private void insertIntoDatabase(BcRepositoryDataSource dataSource) throws BBPException
    {

        try {
            PreparedStatement insertNetworkAction =
                dataSource.prepareStatement("INSERT INTO " +
                                            _networkactionsFullName + " ("+
                                            " "+COL_REPOSITORYKEY+", "+
                                            COL_PARENTKEY+", "+
                                            COL_ACTION+", "+
                                            COL_IMPLEMENTATIONTYPE+","+
                                            " "+COL_PATHTYPE+", "+
                                            COL_COMMAND+", "+
                                            COL_COMPONENTID+")"+
                                            " VALUES(?,?,?,?,?,?,?)");

            // Pre-increment makes the first index 1, matching JDBC's 1-based parameters, and the
            // set calls must follow the column order in the INSERT text.
            int param = 0;
            insertNetworkAction.setInt(++param, _repositoryKey);
            insertNetworkAction.setInt(++param, _parent._repositoryKey);
            insertNetworkAction.setString(++param, _action);
            insertNetworkAction.setString(++param, toString(_implementationType));
            insertNetworkAction.setString(++param, toString(_pathType));
            insertNetworkAction.setString(++param, _command);
            insertNetworkAction.setString(++param, _componentId);

            insertNetworkAction.executeUpdate();
            _logger.trace("Inserted "+this.toString()+" into NetworkActions table.", CLASS, "insertIntoDatabase");

        }
        catch (SQLException sqlex) {
            // A unique-constraint failure is reported under the action name, separately from other
            // SQL failures.
            if (RepositoryUtils.isUniqueViolation(sqlex))
                throw RepositoryUtils.handleUniqueViolation("NetworkAction",
                                                            _action,
                                                            sqlex,
                                                            CLASS, "insertIntoDatabase");
            else
                throw RepositoryUtils.handleSQLException(sqlex, CLASS,
                                                         "insertIntoDatabase");
        }
    }


    /**
     * Rewrites only implementation type, path type, command and component id; action and parent
     * key keep their inserted values.
     */
    private void updateInDatabase(BcRepositoryDataSource dataSource) throws BBPException
    {
        try {
            final String[] updatedColumns = {COL_IMPLEMENTATIONTYPE,
                                             COL_PATHTYPE,
                                             COL_COMMAND,
                                             COL_COMPONENTID};

            PreparedStatement updateNetworkAction =
                dataSource.prepareStatement(RepositoryUtils.makeUpdateStatement(_networkactionsFullName,
                                                                                updatedColumns,
                                                                                " WHERE "+COL_REPOSITORYKEY+"=?"));
        
            // Values are bound in the order of updatedColumns, and the key for the WHERE clause is
            // bound last at index 5, so reordering the array needs the same reordering here.
            int param = 0;
            updateNetworkAction.setString(++param, toString(_implementationType));
            updateNetworkAction.setString(++param, toString(_pathType));
            updateNetworkAction.setString(++param, _command);
            updateNetworkAction.setString(++param, _componentId);
        
            updateNetworkAction.setInt(++param, _repositoryKey);

            updateNetworkAction.executeUpdate();
            _logger.trace("Updated "+this.toString()+" in NetworkActions table.", CLASS, "updateInDatabase");
        }
        catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex, CLASS,
                                                     "updateInDatabase");
        }
    }


    /**
     * Removes the row, then interim VRLI records stored under this key, then releases the key
     * itself.
     */
    private void deleteFromDatabase(BcRepositoryDataSource dataSource) throws BBPException
    {
        try {
            PreparedStatement deleteNetworkAction =
                dataSource.prepareStatement("DELETE FROM " + _networkactionsFullName+
                                            " WHERE "+COL_REPOSITORYKEY+" = ?");
            deleteNetworkAction.setInt(1, _repositoryKey);
            // Zero affected rows means no row had this key; that case goes to handleNoSuchRow
            // instead of the trace.
            if (deleteNetworkAction.executeUpdate() < 1)
                RepositoryUtils.handleNoSuchRow("NetworkAction",
                                                _action,
                                                null,
                                                CLASS, "deletefromDatabase");
            else
                _logger.trace("Deleted "+this.toString()+" from NetworkAction table.", CLASS, "deletefromDatabase");

            // Runs whether or not a row was found, as long as handleNoSuchRow returned.
            InterimVrliImpl.deleteInterimVrli(dataSource, this.getRepositoryKey());

            RepositoryUtils.deleteKey(dataSource, _repositoryKey, RepositoryUtils.ObjectType.NETWORKACTION);
            
        }
        catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex, CLASS,
                                                     "deletefromDatabase");
        }
    }


    /**
     * Commit any changes for this NetworkAction to the Repository.
     * This involves either adding a new NetworkAction, updating
     * an existing NetworkAction, or deleting an existing NetworkAction.
     */
    @Override
    void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException {
        RepositoryUtils.checkUpdatesAllowed(CLASS,"commitToRepository");
        // Each of the three changing states runs its own statement and then updates the change id;
        // any other state writes nothing.
        switch (this.getObjectState()) {
        case NEW:
            this.insertIntoDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        
        case MODIFIED:
            this.updateInDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        
        case DELETED:
            this.deleteFromDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;

        default:
            break;
        }     

        // Reached only when no step threw, so a failed write leaves the object in the state it
        // had.
        this.setObjectState(RepositoryObjectState.UNCHANGED);
    }

    /**
     * Schema-qualified table name built once at class initialization from
     * RepositoryUtils.schema(); for example, schema S gives S.NETWORKACTIONS.
     */
    private static final String _networkactionsFullName = RepositoryUtils.schema()+"."+_networkactionsShortName;
    static void createTables(BcRepositoryDataSource dataSource) throws BBPException {
        boolean reorgNeeded = false;

        String createString;

        // ACTION is required and sized 20, IMPLEMENTATIONTYPE and PATHTYPE are sized 20, COMMAND
        // is a large object sized 1M, and COMPONENTID is sized 50; REPOSITORYKEY is unique, while
        // PARENTKEY repeats for actions of one application.
        createString = "CREATE TABLE "+_networkactionsFullName+" ( "+
            COL_REPOSITORYKEY+" INTEGER NOT NULL UNIQUE, "+
            COL_PARENTKEY+" INTEGER NOT NULL, "+
            COL_ACTION+" "+RepositoryUtils.utf8_char(20)+" NOT NULL, "+
            COL_IMPLEMENTATIONTYPE+" "+RepositoryUtils.utf8_char(20)+", "+
            COL_PATHTYPE+" "+RepositoryUtils.utf8_char(20)+", "+
            COL_COMMAND+" "+RepositoryUtils.utf8_clob("1M")+", "+
            COL_COMPONENTID+" "+RepositoryUtils.utf8_char(50)+" )";

        boolean created = RepositoryUtils.createTable(dataSource,_networkactionsFullName,createString);
        if (!created && reorgNeeded)
            dataSource.reorgTable(_networkactionsShortName);
    }

    static void dropTables(BcRepositoryDataSource dataSource) throws BBPException {
        // Drops the schema-qualified table.
        RepositoryUtils.dropTable(dataSource, _networkactionsFullName);
    }
}
