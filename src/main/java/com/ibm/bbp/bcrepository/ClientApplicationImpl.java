/*
 * Persists a product's client applications in one repository table, which is keyed by a repository
 * key and by the pair (product key, application id). createApplicationImpl allocates a key and
 * binds a NEW object to its product without writing anything. fetchApplicationsForProduct reads a
 * product's rows and attaches each application's install images. commitToRepository dispatches on
 * the object state to insert, update or delete the row, commits the install images, bumps the
 * change id and then marks the object UNCHANGED. createTables creates the table, or adds the
 * CATEGORY column when the table already exists.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A ClientApplication.
 */
class ClientApplicationImpl extends ClientApplication {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Passed as the class argument to every trace call and exception handler below.
     */
    private static final String CLAS = ClientApplicationImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    /**
     * The unqualified name goes into the DML queries and the column-existence checks; the schema
     * is prepended at each query.
     */
    private static final String _tableShortName = "CLIENTAPPLICATIONS";
    /**
     * Static final, so the schema is read once at class initialization; createTables and
     * dropTables use this qualified name.
     */
    private static final String _tableFullName = RepositoryUtils.schema() + "." + _tableShortName;

    /**
     * The column names are shared by the row reader, insert, update and CREATE TABLE, so renaming
     * one here changes all four consistently.
     */
    private static final String COL_APPLICATIONID = "APPLICATIONID";
    private static final String COL_NAME = "NAME";
    private static final String COL_DESCRIPTION = "DESCRIPTION";
    private static final String COL_VRM  = "VRM";
    private static final String COL_ICONFILE = "ICONFILE";
    private static final String COL_ICONSIZE = "ICONSIZE";
    private static final String COL_APPLICATIONSTATE = "APPLICATIONSTATE";
    private static final String COL_CLIENTTYPE = "CLIENTTYPE";
    private static final String COL_CATEGORY = "CATEGORY";

    /**
     * Constructor
     */
    private ClientApplicationImpl() {
        super(0);
    }


    /**
     * Constructor, preset the repositoryKey
     */
    private ClientApplicationImpl(int repositoryKey) {
        super(repositoryKey);
    }


    /**
     * Create a ClientApplication from a ResultSet
     * @param rs ResultSet positioned at a row with ClientApplication values
     */
    private ClientApplicationImpl(ResultSet rs) throws BBPException {
        // The key starts at 0 and is overwritten from the row on the next lines.
        super(0);

        String state = null;
        String ctype = null;
        String category = null;

        try {
            // Reads the key by position, not by name, so it relies on SELECT * returning
            // REPOSITORYKEY first, which is where createTables declares it.
            setRepositoryKey(rs.getInt(1));
            _id = RepositoryUtils.getResultString(rs,COL_APPLICATIONID);
            _name = RepositoryUtils.getResultString(rs,COL_NAME);
            _description = RepositoryUtils.getResultString(rs,COL_DESCRIPTION);
            _vrm = RepositoryUtils.getResultString(rs,COL_VRM);
            _iconFile = RepositoryUtils.getResultString(rs,COL_ICONFILE);
            _iconSize = RepositoryUtils.getResultString(rs, COL_ICONSIZE);

            state = RepositoryUtils.getResultString(rs,COL_APPLICATIONSTATE);
            // Enum.valueOf throws an unchecked exception for null or unmatched text, and the
            // SQLException handler below does not catch it.
            _state = ClientApplication.InstallState.valueOf(state);

            ctype = RepositoryUtils.getResultString(rs,COL_CLIENTTYPE);
            _clientType = ClientApplication.ClientType.valueOf(ctype);

            category = RepositoryUtils.getResultString(rs,COL_CATEGORY);
            // A row can hold null here when CATEGORY was added to an existing table by the ALTER
            // in createTables, so null is mapped to CLIENT.
            _applicationCategory = (category==null) ?
                ClientApplication.ApplicationCategory.CLIENT :
                ClientApplication.ApplicationCategory.valueOf(category);

        } catch (SQLException sqlex) {
            // handleSQLException returns the BBPException, which is thrown here so the constructor
            // never completes with half-filled fields.
            throw RepositoryUtils.handleSQLException(sqlex, CLAS, "ClientApplicationImpl");
        }

    }

    /**
     * Create new ClientApplication
     */
    static ClientApplication createApplicationImpl(Product product, String id, String name,
                                               ClientApplication.ApplicationCategory category)
        throws BBPException {

        // Stays null until key allocation succeeds.
        ClientApplicationImpl csi = null;
        // The data source is needed only for key allocation, and the finally block returns it to
        // the pool even if allocation or binding throws.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            int key = RepositoryUtils.getNextKey(ds, RepositoryUtils.ObjectType.CLIENTAPPLICATION);
            _logger.trace("Creating new ClientApplication for product=" + product.getToolkitUUId() +
                          ", application=" + id, CLAS, "create");
            // No row is written here; the NEW state set next makes a later commitToRepository
            // perform the insert.
            csi = new ClientApplicationImpl(key);
            csi.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
            csi._parent = product;
            csi._id = id;
            csi._name = name;
            csi._applicationCategory = category;
            _logger.trace("Created new ClientApplication: "+ csi.toString(), CLAS, "create");
            // Binding happens last, so the product receives a fully populated object.
            product.bindClientApplication(csi);
        } finally {
            BcRepositoryDataSourcePool.checkin(ds);
        }

        return csi;
    }


    /**
     *  Add a ClientInstallImage to this application's collection during
     *  late binding.
     */
    @Override
    void bindClientInstallImage(ClientInstallImage installImage) {

        // The list is created lazily, so it stays null until the first bind or fetch;
        // commitSubordinates checks for that null.
        if (_installImages == null) {
            ArrayList<ClientInstallImage> csiList = new ArrayList<ClientInstallImage>();
            _installImages = csiList;
        }

        // TODO: should look for duplicate
        _installImages.add(installImage);
    }


    /**
     * Fetch all ClientApplication associated with a Product.
     * Retrieves each row from the database individually and creates a new
     * Application for each row fetched, together with its install images.
     * @param ds Repository DataSource for connection
     * @param prod Product to which Application belongs
     * @return the fetched Applications, empty if none found
     */
    static ArrayList<ClientApplication> fetchApplicationsForProduct(BcRepositoryDataSource ds, Product prod)
        throws BBPException {

        // Returned as an empty list, not null, when the product has no rows.
        ArrayList<ClientApplication> candList = new ArrayList<ClientApplication>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            StringBuffer qry = new StringBuffer(" SELECT *  FROM ")
                .append(RepositoryUtils.schema()).append(".")
                .append(_tableShortName)
                .append(" WHERE").append(" ")
                .append("PRODUCTKEY").append(" = ")
                .append("? ");

            pstmt = ds.prepareStatement(qry.toString());

            // The product's repository key is bound as the only parameter, matching the PRODUCTKEY
            // column.
            pstmt.setInt(1, prod.getRepositoryKey());
            pstmt.executeQuery();

            // executeQuery's return value is ignored, and the rows are taken from getResultSet
            // instead.
            rs = pstmt.getResultSet();
            while (rs.next()) {
                // The constructor reads only columns, so the parent product is attached
                // afterwards.
                ClientApplicationImpl csi = new ClientApplicationImpl(rs);
                csi._parent = prod;

                _logger.traceFiner("Application added to list: "+ csi.toString(), CLAS, "fetchApplicationsForProduct");
                candList.add((ClientApplication)csi);

                // fetch mutable children
                csi._installImages = ClientInstallImageImpl.fetchInstallImages(ds, csi);
                _logger.traceFiner("Finished fetching subordinates for " + csi.toString(), CLAS, "fetchApplicationsForProduct");
            }

            _logger.traceFiner(candList.size() + " applications found in List", CLAS, "fetchApplicationsForProduct");

        } catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex, CLAS, "fetchApplicationsForProduct");
        } finally {
            // The result set is closed whether the loop finishes or throws.
            RepositoryUtils.closeResultSet(rs);
        }

        return candList;
    }


    /**
     * Insert a ClientApplication into the database.
     */
    private void insertIntoDatabase(BcRepositoryDataSource ds) throws BBPException {
        PreparedStatement pstmt = null;
        try {
            // The column order here fixes the parameter indices 1 to 11 used by the setters below,
            // so adding a column means changing both.
            StringBuffer qry = new StringBuffer("INSERT INTO ")
                .append(RepositoryUtils.schema()).append(".")
                .append(_tableShortName)

                // columns
                .append(" (").append(" ")
                .append("REPOSITORYKEY").append(", ")
                .append("PRODUCTKEY").append(", ")
                .append(COL_APPLICATIONID).append(", ")
                .append(COL_NAME).append(", ")
                .append(COL_DESCRIPTION).append(", ")
                .append(COL_VRM).append(", ")
                .append(COL_ICONFILE).append(", ")
                .append(COL_ICONSIZE).append(", ")
                .append(COL_APPLICATIONSTATE).append(", ")
                .append(COL_CLIENTTYPE).append(", ")
                .append(COL_CATEGORY).append(" ) ")

                .append(" VALUES(")
                .append(" ? ," + "? ," + "? ," + "? ,")
                .append("? ," + "? ," + "? ," + "? ,")
                .append("? ," + "? ," + "? )");

            pstmt = ds.prepareStatement(qry.toString());

            // values
            pstmt.setInt(1, _repositoryKey);
            // Requires _parent to be set, as it is by createApplicationImpl and
            // fetchApplicationsForProduct.
            pstmt.setInt(2, _parent.getRepositoryKey());
            pstmt.setString(3, _id);
            pstmt.setString(4, _name);
            pstmt.setString(5, _description);
            pstmt.setString(6, _vrm);
            pstmt.setString(7, _iconFile);
            pstmt.setString(8, _iconSize);
            // toString() is called on the state, the client type and the category, so all three
            // must be non-null when the row is inserted.
            pstmt.setString(9, _state.toString());
            pstmt.setString(10, _clientType.toString());
            pstmt.setString(11, _applicationCategory.toString());

            pstmt.executeUpdate();

            _logger.trace("Inserted "+toString()+" into ClientApplication table.",CLAS, "insertIntoDatabase");

        } catch (SQLException sqlex) {
            // A duplicate REPOSITORYKEY, or a duplicate (PRODUCTKEY, APPLICATIONID) pair, is
            // reported with the product's toolkit UUID instead of as a generic SQL error.
            if (RepositoryUtils.isUniqueViolation(sqlex)) {
                throw RepositoryUtils.handleUniqueViolation(
                    "APPLICATION",
                    _parent.getToolkitUUId(),
                    sqlex, CLAS, "insertIntoDatabase");
            } else {
                throw RepositoryUtils.handleSQLException(sqlex, CLAS, "insertIntoDatabase");
            }
        }
    }


    /**
     * Update a ClientApplication's database entry
     */
    private void updateInDatabase(BcRepositoryDataSource ds) throws BBPException {
        PreparedStatement pstmt = null;
        try {
            // Only the descriptive columns change; APPLICATIONID and PRODUCTKEY are never updated,
            // and the row is matched by REPOSITORYKEY.
            StringBuffer qry = new StringBuffer("UPDATE ")
                .append(RepositoryUtils.schema()).append(".")
                .append(_tableShortName)
                .append(" SET").append(" ")

                .append(COL_NAME).append(" = ")
                .append("?").append(", ")

                .append(COL_DESCRIPTION).append(" = ")
                .append("?").append(", ")

                .append(COL_VRM).append(" = ")
                .append("?").append(", ")

                .append(COL_ICONFILE).append(" = ")
                .append("?").append(", ")

                .append(COL_ICONSIZE).append(" = ")
                .append("?").append(", ")

                .append(COL_APPLICATIONSTATE).append(" = ")
                .append("?").append(", ")

                .append(COL_CLIENTTYPE).append(" = ")
                .append("?").append(", ")

                .append(COL_CATEGORY).append(" = ")
                .append("?").append(" ")

                .append(" WHERE").append(" ")
                .append("REPOSITORYKEY").append(" = ")
                .append("?");

            pstmt = ds.prepareStatement(qry.toString());

            // values
            pstmt.setString(1, _name);
            pstmt.setString(2, _description);
            pstmt.setString(3, _vrm);
            pstmt.setString(4, _iconFile);
            pstmt.setString(5, _iconSize);
            pstmt.setString(6, _state.toString());
            pstmt.setString(7, _clientType.toString());
            pstmt.setString(8, _applicationCategory.toString());
            // Index 9 is the WHERE parameter, after the eight SET values.
            pstmt.setInt(9, _repositoryKey);

            pstmt.executeUpdate();

            _logger.trace("Updated "+toString()+" in ClientApplications table.",CLAS, "updateInDatabase");

        } catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex, CLAS, "updateInDatabase");
        }
    }


    /**
     * Delete a ClientApplication's database entry and release its key.
     */
    private void deleteFromDatabase(BcRepositoryDataSource ds) throws BBPException {
        PreparedStatement pstmt = null;
        try {
            StringBuffer qry = new StringBuffer(" DELETE FROM ")
                .append(RepositoryUtils.schema()).append(".")
                .append(_tableShortName)
                .append(" WHERE").append(" ")
                .append("REPOSITORYKEY").append(" = ")
                .append("?");
            pstmt = ds.prepareStatement(qry.toString());

            // values
            pstmt.setInt(1, _repositoryKey);

            pstmt.executeUpdate();

            _logger.trace("Deleted "+toString()+" in ClientApplications table.",CLAS, "deleteFromDatabase");

            // Recycle this application's key
            RepositoryUtils.deleteKey(ds, _repositoryKey, RepositoryUtils.ObjectType.CLIENTAPPLICATION);

        } catch (SQLException sqlex) {
            throw RepositoryUtils.handleSQLException(sqlex, CLAS, "deleteFromDatabase");
        }
    }

    /**
     * When this application is DELETED, each image is first marked deleted so that its own commit
     * removes it; otherwise each image commits according to its own state.
     */
    private void commitSubordinates(BcRepositoryDataSource ds) throws BBPException {
        if (_installImages != null) {
            for (ClientInstallImage installImage : _installImages) {
                if (getObjectState() == AbstractBcRepositoryObject.RepositoryObjectState.DELETED) {
                    installImage.delete();
                }
                installImage.commitToRepository(ds);
            }
        }
    }

    /**
     * Update the repository to record the changes to this object
     * Called indirectly when the toolkit contents are committed to the repository
     * @param ds Repository DataSource for connection
     */
    @Override
    void commitToRepository(BcRepositoryDataSource ds) throws BBPException {

        // Checked before any write, so a disallowed commit changes neither the database nor the
        // object state.
        RepositoryUtils.checkUpdatesAllowed(CLAS, "commitToRepository");

        // For NEW and MODIFIED the application row is written before the images; for DELETED the
        // images are handled before the application row is removed.
        switch (getObjectState()) {
        case NEW:
             insertIntoDatabase(ds);
             commitSubordinates(ds);
             // The change id is bumped only in the branches that write this application's row.
             RepositoryUtils.updateChangeId(ds);
            break;
        case MODIFIED:
             updateInDatabase(ds);
             commitSubordinates(ds);
             RepositoryUtils.updateChangeId(ds);
            break;
        case DELETED:
            commitSubordinates(ds);
            deleteFromDatabase(ds);
            RepositoryUtils.updateChangeId(ds);
            break;
        // An unchanged application still commits its images, since each image may carry its own
        // pending change.
        case UNCHANGED:
            commitSubordinates(ds);
            break;
        }

        // Set the object state
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
    }

    @Override
    public String toString() {

        // For example, key 42, id "app1" and category CLIENT give
        // "ClientApplication(42,app1,CLIENT)".
        return "ClientApplication(" + _repositoryKey + ","+_id+","+_applicationCategory+")";

    }

    public static void createTables(BcRepositoryDataSource ds) throws BBPException {
        // One type string serves both CREATE TABLE and the ALTER below, so a new table and an
        // altered one declare CATEGORY alike.
        String clientapplicationsColumnTypes = RepositoryUtils.utf8_char(20);
        String qry =
            "CREATE TABLE " + _tableFullName + " ( " +
            "" + "REPOSITORYKEY" + " INTEGER NOT NULL" + " UNIQUE" + ", " +
            "" + "PRODUCTKEY" + " INTEGER NOT NULL" + ", " +
            "" + COL_APPLICATIONID + " " + RepositoryUtils.utf8_char(50) + " NOT NULL" + ", " +
            "" + COL_NAME + " " + RepositoryUtils.utf8_varchar(300) + "" + ", " +
            "" + COL_DESCRIPTION + " " + RepositoryUtils.utf8_varchar(750) + "" + ", " +
            "" + COL_VRM + " " + RepositoryUtils.utf8_char(100) + "" + ", " +
            "" + COL_ICONFILE + " " + RepositoryUtils.utf8_varchar(765) + "" + ", " +
            "" + COL_ICONSIZE + " " + RepositoryUtils.utf8_char(20) + "" + ", " +
            "" + COL_APPLICATIONSTATE + " " + RepositoryUtils.utf8_char(20) + "" + ", " +
            "" + COL_CLIENTTYPE + " " + RepositoryUtils.utf8_char(20) + "" + ", " +
            "" + COL_CATEGORY + " " + clientapplicationsColumnTypes + "" + "," +
            "" + " PRIMARY KEY" + "(" + "PRODUCTKEY" + "," + COL_APPLICATIONID + ")" + " )";

        // tableCreated is never read; columnAdded alone decides whether a reorg runs.
        int tableCreated = 0;
        int columnAdded = 0;

        // The connection is used only for the column check and the ALTER on an existing table.
        Connection con = ds.getConnection();

        try {
            // Try to create table.  If successful, then can skip alters
            if (RepositoryUtils.createTable(ds, _tableFullName, qry) == false) {
                // Table already exists
                // So, check if columns need adding

                if (!RepositoryUtils.columnExists(con, _tableShortName, COL_CATEGORY)) {
                    RepositoryUtils.alterAddColumn(con, _tableShortName, COL_CATEGORY, clientapplicationsColumnTypes);
                    columnAdded = 1;
                }
            }

            // The reorg runs only after an ALTER has added the column; a freshly created table
            // skips it.
            if (columnAdded == 1) {
                ds.reorgTable(_tableShortName);
            }
        } catch (BBPException ex) {
            // Rethrows the BBPException unchanged.
            throw ex;
        }
    }


    public static void dropTables(BcRepositoryDataSource ds) throws BBPException {
        try {
            // Drops the table by its schema-qualified name, fixed when the class was initialized.
            RepositoryUtils.dropTable(ds, _tableFullName);
        } catch (BBPException ex) {
            throw ex;
        }
    }

}
