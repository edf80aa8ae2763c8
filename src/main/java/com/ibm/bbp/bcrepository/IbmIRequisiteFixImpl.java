/*
 * Keeps the requisite-fix records of a server application in one database table, named with the
 * prefix from RepositoryUtils.schema(). createImpl borrows a pooled data source only to draw a
 * fresh key, then builds an object marked NEW and binds it to its parent. No row is written until
 * commitToRepository runs. It dispatches on the object state to insert, update or delete, bumps
 * the change id and resets the state to UNCHANGED. fetchFixes rebuilds the objects of one parent
 * from their rows, and createTables and dropTables manage the table itself.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Implementation of {@link IbmIRequisiteFix}.
 */
class IbmIRequisiteFixImpl extends IbmIRequisiteFix {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 " //$NON-NLS-1$
        + "All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure " //$NON-NLS-1$
        + "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Passed as the class argument to every trace and error-handling call, so log entries and
     * wrapped exceptions name this class as their source.
     */
    private static final String CLASS = IbmIRequisiteFixImpl.class.getCanonicalName();

    /**
     * One logger shared by all instances, taken from RepositoryUtils.
     */
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * Used in every trace message. For key 42, fix id A and product id B it yields
     * IbmIRequisiteFixImpl(repositoryKey:42:<fix type>:A:B). The fix level, option number and VRM
     * fields are left out.
     */
    public String toString() {
        return "IbmIRequisiteFixImpl(repositoryKey:" + _repositoryKey + ":" + _fixType + ":" + _fixId
                                   + ":" + _productId + ")";
    }

    /**
     * Key-only constructor used by fetchFixes, which copies each column into the fields right
     * after construction.
     */
    protected IbmIRequisiteFixImpl(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Used by createImpl. Fix level, option number and both VRM fields keep whatever values the
     * superclass gives them until they are set elsewhere.
     */
    protected IbmIRequisiteFixImpl(int repositoryKey, FixType fixType, String fixId, String productId) {
        super(repositoryKey);
        _fixType = fixType;
        _fixId = fixId;
        _productId = productId;
    }

    /**
     * No SQL writes the fix row here. The key comes from the key generator, and the insert is
     * deferred to commitToRepository because the new object is marked NEW.
     */
    static IbmIRequisiteFix createImpl(ServerApplication parent, FixType fixType, String fixId,
                                              String productId) throws BBPException {
        // The checkout happens before the try, so the finally block hands the source back to the
        // pool even when getNextKey, construction or binding throws.
        BcRepositoryDataSource rs = BcRepositoryDataSourcePool.checkout();
        try {
            int key = RepositoryUtils.getNextKey(rs, RepositoryUtils.ObjectType.IBMIREQUISITEFIX);
            _logger.trace("Creating new IbmIRequisiteFix for " + productId, CLASS, "create"); //$NON-NLS-1$ //$NON-NLS-2$
            IbmIRequisiteFix result = new IbmIRequisiteFixImpl(key, fixType, fixId, productId);
            // The NEW state is what sends the next commitToRepository call down the insert path.
            result.setObjectState(RepositoryObjectState.NEW);
            // The parent must be set before commit, because insertIntoDatabase reads the parent's
            // key for the PARENTKEY column.
            result._parent = parent;
            _logger.trace("Created new IbmIRequisiteFix: " + result.toString(), CLASS, "create"); //$NON-NLS-1$ //$NON-NLS-2$
            parent.bindIbmIRequisiteFix(result);
            return result;
        }
        finally {
            BcRepositoryDataSourcePool.checkin(rs);
        }
    }

    /**
     * Perform changes to the database.
     *
     * @param rs
     * @throws BBPException
     */
    void commitToRepository(BcRepositoryDataSource rs) throws BBPException {
        // This runs before the switch, so it is called ahead of any statement, whatever the object
        // state is.
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository"); //$NON-NLS-1$

        // Each of the three changing branches follows its statement with updateChangeId. Any other
        // state runs no SQL and only falls through to the reset below.
        switch(getObjectState()) {
            case NEW:
                insertIntoDatabase(rs);
                RepositoryUtils.updateChangeId(rs);
                break;

            case MODIFIED:
                updateInDatabase(rs);
                RepositoryUtils.updateChangeId(rs);
                break;

            case DELETED:
                deleteFromDatabase(rs);
                RepositoryUtils.updateChangeId(rs);
                break;

            default:
                break;
        }
        // This is reached only if the branch did not throw. After a failed statement the object
        // keeps its NEW, MODIFIED or DELETED state, so a later commit attempts the same operation
        // again.
        setObjectState(RepositoryObjectState.UNCHANGED);
    }

    private void insertIntoDatabase(BcRepositoryDataSource rs) throws BBPException {
        PreparedStatement insertRequisiteFix = null;

        try {
            StringBuilder sb = new StringBuilder();
            // Nine columns match nine placeholders, and the parameter indexes below follow this
            // column order.
            sb.append("INSERT INTO ") //$NON-NLS-1$
                .append(RepositoryUtils.schema())
                .append(".IBMIREQUISITEFIXES (") //$NON-NLS-1$
                .append(" REPOSITORYKEY, PARENTKEY, FIXTYTPE, FIXID, FIXLEVEL, ") //$NON-NLS-1$
                .append(" PRODUCTID, OPTIONNUMBER, OSVRM, PRODUCTVRM )") //$NON-NLS-1$
                .append(" VALUES(?,?,?,?,?,?,?,?,?)"); //$NON-NLS-1$
            insertRequisiteFix = rs.prepareStatement(sb.toString());

            insertRequisiteFix.setInt(1, _repositoryKey);
            // PARENTKEY ties the row to its owning application. fetchFixes selects rows by this
            // column.
            insertRequisiteFix.setInt(2, _parent.getRepositoryKey());
            // The fix type is stored as its toString text. fetchFixes turns it back with
            // FixType.valueOf, so the text must be the constant's name for a reload to succeed.
            insertRequisiteFix.setString(3, _fixType.toString());
            insertRequisiteFix.setString(4, _fixId);
            insertRequisiteFix.setString(5, _fixLevel);
            insertRequisiteFix.setString(6, _productId);
            // The option number is a primitive int, so it is always written as a number and never
            // as SQL NULL.
            insertRequisiteFix.setInt(7, _optionNumber);
            insertRequisiteFix.setString(8, _osVrm);
            insertRequisiteFix.setString(9, _productVrm);
            insertRequisiteFix.executeUpdate();
            _logger.trace("Inserted " + toString() + " into IbmIRequisiteFixes table.", //$NON-NLS-1$ //$NON-NLS-2$
                CLASS,
                "insertIntoDatabase"); //$NON-NLS-1$
        }
        catch (SQLException se) {
            // REPOSITORYKEY is declared UNIQUE in createTables, so inserting an existing key gets
            // a dedicated error naming the table and key. Every other SQL error goes through the
            // generic handler.
            if (RepositoryUtils.isUniqueViolation(se))
                throw RepositoryUtils.handleUniqueViolation("IbmIRequisiteFixes", //$NON-NLS-1$
                                                            String.valueOf(_repositoryKey),
                                                            se,
                                                            CLASS,
                                                            "insertIntoDatabase"); //$NON-NLS-1$
            else
                throw RepositoryUtils.handleSQLException(se, CLASS, "insertIntoDatabase"); //$NON-NLS-1$
        }
    }

    private void updateInDatabase(BcRepositoryDataSource rs) throws BBPException {
        PreparedStatement updateRequisiteFix = null;

        try {
            StringBuilder sb = new StringBuilder();
            // Every column except REPOSITORYKEY and PARENTKEY is rewritten. An update never moves
            // a fix to another parent.
            sb.append("UPDATE ") //$NON-NLS-1$
                .append(RepositoryUtils.schema())
                .append(".IBMIREQUISITEFIXES SET") //$NON-NLS-1$
                .append(" FIXTYTPE = ?, FIXID = ?, FIXLEVEL = ?,") //$NON-NLS-1$
                .append(" PRODUCTID = ?, OPTIONNUMBER = ?, OSVRM = ?, PRODUCTVRM = ? ") //$NON-NLS-1$
                .append(" WHERE REPOSITORYKEY = ?"); //$NON-NLS-1$
            updateRequisiteFix = rs.prepareStatement(sb.toString());

            updateRequisiteFix.setString(1, _fixType.toString());
            updateRequisiteFix.setString(2, _fixId);
            updateRequisiteFix.setString(3, _fixLevel);
            updateRequisiteFix.setString(4, _productId);
            updateRequisiteFix.setInt(5, _optionNumber);
            updateRequisiteFix.setString(6, _osVrm);
            updateRequisiteFix.setString(7, _productVrm);

            // The key is the eighth placeholder, in the WHERE clause after the seven SET values.
            updateRequisiteFix.setInt(8, _repositoryKey);
            int count = updateRequisiteFix.executeUpdate();
            // A count of zero means no row carries this key, and that case goes to
            // handleNoSuchRow. The success trace is written only when a row was changed.
            if (count < 1) {
                RepositoryUtils.handleNoSuchRow("IbmIRequisiteFix", String.valueOf(_repositoryKey), //$NON-NLS-1$
                                                null,
                                                CLASS,
                                                "updateInDatabase"); //$NON-NLS-1$
            }
            else {
                _logger.trace("Updated " + toString() + " in IbmIRequisiteFixes table.", //$NON-NLS-1$ //$NON-NLS-2$
                    CLASS,
                    "updateInDatabase"); //$NON-NLS-1$
            }
        }
        catch (SQLException se) {
            throw RepositoryUtils.handleSQLException(se, CLASS, "updateInDatabase"); //$NON-NLS-1$
        }
    }

    private void deleteFromDatabase(BcRepositoryDataSource rs) throws BBPException {
        PreparedStatement deleteRequisiteFix = null;

        try {
            // The row is matched by its repository key alone.
            String s = "DELETE FROM " + RepositoryUtils.schema() + ".IBMIREQUISITEFIXES" + //$NON-NLS-1$ //$NON-NLS-2$
                " WHERE REPOSITORYKEY = ?"; //$NON-NLS-1$

            deleteRequisiteFix = rs.prepareStatement(s);
            deleteRequisiteFix.setInt(1, _repositoryKey);
            int count = deleteRequisiteFix.executeUpdate();
            if (count < 1) {
                RepositoryUtils.handleNoSuchRow("IbmIRequisiteFixes", String.valueOf(_repositoryKey), //$NON-NLS-1$
                                                null,
                                                CLASS,
                                                "deletefromDatabase"); //$NON-NLS-1$
            }
            else {
                _logger.trace("Deleted " + toString() + " from IbmIRequisiteFixes table.", //$NON-NLS-1$ //$NON-NLS-2$
                    CLASS,
                    "deletefromDatabase"); //$NON-NLS-1$
            }

            // This runs whether or not a row was deleted. It passes the key to deleteKey with the
            // same object type that getNextKey used in createImpl.
            RepositoryUtils.deleteKey(rs, _repositoryKey, RepositoryUtils.ObjectType.IBMIREQUISITEFIX);
        }
        catch (SQLException se) {
            throw RepositoryUtils.handleSQLException(se, CLASS, "deletefromDatabase"); //$NON-NLS-1$
        }
    }

    /**
     * Create the IBMIREQUISITEFIXES table
     *
     * @param rs
     *            the BcRepositoryDataSource to pass to the create.
     * @throws BBPException
     */
    public static void createTables(BcRepositoryDataSource rs) throws BBPException {
        StringBuilder sb = new StringBuilder();
        // REPOSITORYKEY is NOT NULL UNIQUE. PARENTKEY, FIXTYTPE and FIXID are NOT NULL, and the
        // other columns are nullable. Text columns use utf8_char with width 20 for the fix type
        // and 10 for the rest, and values written by insert and update must fit these widths.
        sb.append("CREATE TABLE ").append(RepositoryUtils.schema()).append(".IBMIREQUISITEFIXES ( ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" REPOSITORYKEY INTEGER NOT NULL UNIQUE, ") //$NON-NLS-1$
            .append(" PARENTKEY INTEGER NOT NULL, ") //$NON-NLS-1$
            .append(" FIXTYTPE ").append(RepositoryUtils.utf8_char(20)).append(" NOT NULL, ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" FIXID ").append(RepositoryUtils.utf8_char(10)).append(" NOT NULL, ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" FIXLEVEL ").append(RepositoryUtils.utf8_char(10)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" PRODUCTID ").append(RepositoryUtils.utf8_char(10)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" OPTIONNUMBER INTEGER, ") //$NON-NLS-1$
            .append(" OSVRM ").append(RepositoryUtils.utf8_char(10)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
            .append(" PRODUCTVRM ").append(RepositoryUtils.utf8_char(10)).append(")"); //$NON-NLS-1$ //$NON-NLS-2$

        String s = sb.toString();

        // createTable receives both the schema-qualified name and the DDL text built above.
        RepositoryUtils.createTable(rs,
                                    RepositoryUtils.schema() + ".IBMIREQUISITEFIXES", //$NON-NLS-1$
                                    s);
    }

    /**
     * Drop the IBMIREQUISITEFIXES table
     *
     * @param rs
     *            the BcRepositoryDataSource to pass to the drop.
     * @throws BBPException
     */
    public static void dropTables(BcRepositoryDataSource rs) throws BBPException {
        // Uses the same schema-qualified name that createTables uses.
        RepositoryUtils.dropTable(rs, RepositoryUtils.schema() + ".IBMIREQUISITEFIXES"); //$NON-NLS-1$
    }

    /**
     * Returns a newly built list, which is empty when the parent has no rows. The data source
     * belongs to the caller and is not checked in here.
     */
    static ArrayList<IbmIRequisiteFix> fetchFixes(BcRepositoryDataSource rs, ServerApplication parent)
                                                                                                      throws BBPException {
        ArrayList<IbmIRequisiteFix> result = new ArrayList<IbmIRequisiteFix>();
        PreparedStatement ps = null;
        ResultSet rsSelect = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT REPOSITORYKEY, FIXTYTPE, FIXID, FIXLEVEL, ") //$NON-NLS-1$
                .append(" PRODUCTID, OPTIONNUMBER, OSVRM, PRODUCTVRM ") //$NON-NLS-1$
                .append(" FROM ").append(RepositoryUtils.schema()) //$NON-NLS-1$
                .append(".IBMIREQUISITEFIXES ") //$NON-NLS-1$
                .append(" WHERE PARENTKEY = ? "); //$NON-NLS-1$
            String s = sb.toString();

            ps = rs.prepareStatement(s);
            ps.setInt(1, parent.getRepositoryKey());

            ps.executeQuery();
            rsSelect = ps.getResultSet();
            while (rsSelect.next()) {
                // Each row becomes a new object built with the key-only constructor, and its
                // columns are copied straight into the fields.
                IbmIRequisiteFix fix = new IbmIRequisiteFixImpl(rsSelect.getInt("REPOSITORYKEY")); //$NON-NLS-1$
                // If the stored text matches no FixType constant, valueOf throws
                // IllegalArgumentException. That is not an SQLException, so it passes through the
                // catch below without conversion.
                fix._fixType = FixType.valueOf(RepositoryUtils.getResultString(rsSelect, "FIXTYTPE")); //$NON-NLS-1$
                fix._fixId = RepositoryUtils.getResultString(rsSelect, "FIXID"); //$NON-NLS-1$
                fix._fixLevel = RepositoryUtils.getResultString(rsSelect, "FIXLEVEL"); //$NON-NLS-1$
                fix._productId = RepositoryUtils.getResultString(rsSelect, "PRODUCTID"); //$NON-NLS-1$
                // JDBC getInt returns 0 for SQL NULL, so a NULL option number reads back as 0.
                fix._optionNumber = rsSelect.getInt("OPTIONNUMBER"); //$NON-NLS-1$
                fix._osVrm = RepositoryUtils.getResultString(rsSelect, "OSVRM"); //$NON-NLS-1$
                fix._productVrm = RepositoryUtils.getResultString(rsSelect, "PRODUCTVRM"); //$NON-NLS-1$

                _logger.traceFiner("Requisite fix added to list: " + fix.toString(), //$NON-NLS-1$
                    CLASS,
                    "fetchFixes"); //$NON-NLS-1$

                result.add(fix);
            }
            _logger.traceFiner(result.size() + " requisite fixes found in List", CLASS, "fetchFixes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (SQLException se) {
            throw RepositoryUtils.handleSQLException(se, CLASS, "fetchFixes"); //$NON-NLS-1$
        }
        finally {
            // Runs on both the success and error paths, so the result set is closed before the
            // list is returned or the wrapped exception propagates.
            RepositoryUtils.closeResultSet(rsSelect);
        }

        return result;
    }

}
