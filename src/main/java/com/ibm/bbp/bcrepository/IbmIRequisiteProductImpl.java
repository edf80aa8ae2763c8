/*
 * Persists the requisite products of a ServerApplication in the IBMIREQUISITEPRODUCTS table.
 * createImpl allocates a key from a pooled data source, builds an object in the NEW state and
 * binds it to its parent, but writes no row. Later, commitToRepository runs on the caller's data
 * source. It picks insert, update or delete from the object's state, bumps the change id and marks
 * the object UNCHANGED. fetchRequisites rebuilds objects from the rows matching a parent key. The
 * int options array round-trips through a comma-separated string, using stringFromIntArray for
 * writing and stringToIntArray for reading.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * @see IbmIRequisiteProduct
 */
class IbmIRequisiteProductImpl extends IbmIRequisiteProduct
{

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " +
        "(C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted " +
            "Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
                "Contract with Example Corp.";//$NON-NLS-1$

    
    /**
     * Class name passed to every trace, exception and check call so messages identify their
     * source.
     */
    private static final String CLASS = IbmIRequisiteProductImpl.class.getCanonicalName();
    
    /**
     * Logger shared by all instances and static methods of this class.
     */
    private static BBPLogger _logger = RepositoryUtils.getLogger();
    
    /**
     * Retrieves a string list from an array of ints in the form "int,int,int".
     */
    private static String stringFromIntArray(int[] i) {
        
        // A null array maps to a null string, which insertIntoDatabase and updateInDatabase hand
        // straight to setString for the OPTIONS column.
        if (i == null) return null;
        
        StringBuffer sb = new StringBuffer();
        
        // Commas go only between elements, so {3,7,12} gives "3,7,12" and an empty array gives "".
        for (int j=0; j < i.length; j++) {
            if (j > 0) sb.append(',');
            sb.append(String.valueOf(i[j]));
        }
        
        return sb.toString();
        
    }
    
    /**
     * Retrieves an int array from a string list in the form "int,int,int".
     */
    private static int[] stringToIntArray(String s, String sName, String method) {
        
        if (s == null) return null;
        
        // Splits on every single non-digit character, so "3,7,12" gives ["3","7","12"]. Trailing
        // empty pieces are dropped by String.split, but an empty string still yields one empty
        // piece.
        String[] sa = s.split("\\D");
        int[] ia = new int[sa.length];
        for (int i=0; i < sa.length; i++) {
            // Any empty piece discards everything parsed so far. For example, "" (stored for an
            // empty array), "3,,7" or "-3" (whose leading '-' leaves an empty first piece) all map
            // to an empty array.
            if (sa[i].length() == 0) {
               _logger.trace("Mapping " + sName + " string to empty list: " + s, CLASS, method);//$NON-NLS-1$ //$NON-NLS-2$
                return new int[0];
            }
            // parseInt is not guarded, so a digit run beyond int range such as "99999999999"
            // raises NumberFormatException out of fetchRequisites.
            ia[i] = Integer.parseInt(sa[i]);
        }
        return ia;
        
    }

    /**
     * Returns the requisite product's data as a string for debugging.
     */
    public String toString() {
        
        // Used by the trace messages. The options are shown in their stored comma form, e.g.
        // "IbmIRequisiteProductImpl(repositoryKey:5:TYPE:PID:3,7:V1R1M0)".
        return "IbmIRequisiteProductImpl" + //$NON-NLS-1$
            "(repositoryKey:" + _repositoryKey + //$NON-NLS-1$
            ":" + _requisiteType + //$NON-NLS-1$
            ":" + _productId + //$NON-NLS-1$
            ":" + stringFromIntArray(_options) + //$NON-NLS-1$
            ":" + _minimumVrm + //$NON-NLS-1$
            ")"; //$NON-NLS-1$
    }
    
    /**
     * Constructs a minimal requisite product.
     */
    protected IbmIRequisiteProductImpl(int repositoryKey)
    {
        // Leaves the other fields unset; fetchRequisites assigns them right after construction.
        super(repositoryKey);
    }

    /**
     * Constructs a requisite product with values.
     */
    protected IbmIRequisiteProductImpl(int repositoryKey,
                                       RequisiteType requisiteType,
                                       String productId,
                                       int[] options,
                                       String minimumVrm)
    {
        super(repositoryKey);
        _requisiteType = requisiteType;
        _productId = productId;
        // The caller's array is kept by reference, not copied.
        _options = options;
        _minimumVrm = minimumVrm;
    }
    
    /**
     * Creates a new requisite product and binds it to the parent application.
     */
    static IbmIRequisiteProduct createImpl(ServerApplication parent,
                                           RequisiteType requisiteType,
                                           String productId,
                                           int[] options,
                                           String minimumVrm)
        throws BBPException
    {
        // A pooled data source is checked out only to allocate the key; the new row is written
        // later by commitToRepository on whatever source the caller supplies.
        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        try {
            int repositoryKey = RepositoryUtils.getNextKey(ds, RepositoryUtils.ObjectType.IBMIREQUISITEPRODUCT);
            
            _logger.trace("Creating new IbmIRequisiteProduct for " + productId, CLASS, "create");//$NON-NLS-1$ //$NON-NLS-2$
            IbmIRequisiteProduct product = new IbmIRequisiteProductImpl(repositoryKey,
                                        requisiteType, productId, options, minimumVrm);
            // NEW makes the next commitToRepository call insertIntoDatabase.
            product.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
            // Must be set before commit, because insertIntoDatabase takes PARENTKEY from _parent.
            product._parent = parent;
            
            _logger.trace("Created new IbmIRequisiteProduct: " + product.toString(), CLASS, "create");//$NON-NLS-1$ //$NON-NLS-2$
            
            parent.bindIbmIRequisiteProduct(product);
            
            return product;

        } finally {
             // In finally, so the pooled source is returned even when key allocation or binding
             // throws.
             BcRepositoryDataSourcePool.checkin(ds);
        }
    }
    
    /**
     * Applies this object's pending change using the caller's data source. If the check or any SQL
     * step throws, the state is never reset, so the object keeps its NEW, MODIFIED or DELETED
     * state.
     */
    void commitToRepository(BcRepositoryDataSource ds)
        throws BBPException
    {
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");//$NON-NLS-1$
        // Each writing branch bumps the repository change id only after its SQL step has returned.
        switch (getObjectState()) {
            case NEW:
                insertIntoDatabase(ds);
                RepositoryUtils.updateChangeId(ds);
                break;
            case MODIFIED:
                updateInDatabase(ds);
                RepositoryUtils.updateChangeId(ds);
                break;
            case DELETED:
                deleteFromDatabase(ds);
                RepositoryUtils.updateChangeId(ds);
                break;
            // Any other state, such as UNCHANGED, writes nothing and leaves the change id alone.
            default:
                break;
        }
        
        // Also applies to a DELETED object, which then reads as UNCHANGED although its row is
        // gone.
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
    }

    /**
     * Inserts a new row into the repository for this requisite product.
     */
    private void insertIntoDatabase(BcRepositoryDataSource ds)
        throws BBPException
    {
        PreparedStatement preparedStatement = null;
        
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("INSERT INTO ");//$NON-NLS-1$
            buffer.append(RepositoryUtils.schema());
            buffer.append(".IBMIREQUISITEPRODUCTS (");//$NON-NLS-1$
            buffer.append(" REPOSITORYKEY, PARENTKEY, REQUISITETYPE, PRODUCTID,");//$NON-NLS-1$
            buffer.append(" OPTIONS, MINIMUMVRM  )");//$NON-NLS-1$
            buffer.append(" VALUES(?,?,?,?,?,?)");//$NON-NLS-1$
            String sqlString = buffer.toString();
            preparedStatement = ds.prepareStatement(sqlString);
            
            // Placeholder order must match the column list above: key, parent key, type, product
            // id, options, minimum VRM.
            preparedStatement.setInt(1, _repositoryKey);
            preparedStatement.setInt(2, _parent.getRepositoryKey());
            // The enum is stored by its toString text; fetchRequisites reads it back with valueOf,
            // so the two must agree.
            preparedStatement.setString(3, _requisiteType.toString());
            preparedStatement.setString(4, _productId);
            preparedStatement.setString(5, stringFromIntArray(_options));
            preparedStatement.setString(6, _minimumVrm);
            preparedStatement.executeUpdate();
            
            _logger.trace("Inserted " + this.toString() + " into IbmIRequisiteProducts table.", CLASS, "insertIntoDatabase");//$NON-NLS-1$ //$NON-NLS-2$
    
        } catch (SQLException x) {
            // REPOSITORYKEY is declared UNIQUE, so inserting a key that already has a row is
            // reported as a unique violation naming the table and key.
            if (RepositoryUtils.isUniqueViolation(x)) {
                throw RepositoryUtils.handleUniqueViolation("IbmIRequisiteProducts", String.valueOf(_repositoryKey), x, CLASS, "insertIntoDatabase"); //$NON-NLS-1$ //$NON-NLS-2$
                
            }
            throw RepositoryUtils.handleSQLException(x, CLASS, "insertIntoDatabase");//$NON-NLS-1$

        } finally {
        }
    }
    
    /**
     * Updates a row in the repository for this requisite product.
     */
    private void updateInDatabase(BcRepositoryDataSource ds)
        throws BBPException 
    {
        PreparedStatement preparedStatement = null;

        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("UPDATE ");//$NON-NLS-1$
            buffer.append(RepositoryUtils.schema());
            buffer.append(".IBMIREQUISITEPRODUCTS SET");//$NON-NLS-1$
            // PARENTKEY is not in the SET list, so an update never moves a product to a different
            // parent.
            buffer.append(" REQUISITETYPE = ?, PRODUCTID = ?, OPTIONS = ?, MINIMUMVRM = ? ");//$NON-NLS-1$
            buffer.append(" WHERE REPOSITORYKEY = ?");//$NON-NLS-1$
            
            String sqlString = buffer.toString();
            preparedStatement = ds.prepareStatement(sqlString);
            
            preparedStatement.setString(1, _requisiteType.toString());
            preparedStatement.setString(2, _productId);
            preparedStatement.setString(3, stringFromIntArray(_options));
            preparedStatement.setString(4, _minimumVrm);
            preparedStatement.setInt(5, _repositoryKey);
            
            int i = preparedStatement.executeUpdate();
            
            // An update count of zero means no row has this key; that case goes to handleNoSuchRow
            // instead of the success trace.
            if (i < 1) {
                RepositoryUtils.handleNoSuchRow("IbmIRequisiteProduct",//$NON-NLS-1$ 
                                                String.valueOf(_repositoryKey),
                                                null,
                                                CLASS,
                                                "updateInDatabase");//$NON-NLS-1$
            } else {
                _logger.trace("Updated " + this.toString() + " in IbmIRequisiteProducts table.", CLASS, "updateInDatabase");//$NON-NLS-1$ //$NON-NLS-2$
            }
            
        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "updateInDatabase");//$NON-NLS-1$

        } finally {
        }
    }
    
    /**
     * Deletes a row from the repository for this requisite product.
     */
    private void deleteFromDatabase(BcRepositoryDataSource ds)
        throws BBPException
    {
        PreparedStatement preparedStatement = null;

        try {
            
            // Delete from requisite product table
            StringBuilder buffer = new StringBuilder();
            buffer.append("DELETE FROM ");//$NON-NLS-1$
            buffer.append(RepositoryUtils.schema());
            buffer.append(".IBMIREQUISITEPRODUCTS WHERE REPOSITORYKEY = ?");//$NON-NLS-1$
            String sqlString = buffer.toString();
            preparedStatement = ds.prepareStatement(sqlString);
            preparedStatement.setInt(1, _repositoryKey);
            
            int i = preparedStatement.executeUpdate();
            // Zero deleted rows means no row had this key; the key release below still follows the
            // check.
            if (i < 1) {
                RepositoryUtils.handleNoSuchRow("IbmIRequisiteProducts",//$NON-NLS-1$ 
                                                String.valueOf(_repositoryKey),
                                                null,
                                                CLASS,
                                                "deletefromDatabase");//$NON-NLS-1$
            } else {
                _logger.trace("Deleted " + this.toString() + " from IbmIRequisiteProducts table.", CLASS, "deletefromDatabase");//$NON-NLS-1$ //$NON-NLS-2$
            }
            
            // Releases this object's repository key once its row has been deleted.
            RepositoryUtils.deleteKey(ds, _repositoryKey, RepositoryUtils.ObjectType.IBMIREQUISITEPRODUCT);

        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "deletefromDatabase");//$NON-NLS-1$
        } finally {
        }
    }
    
    /**
     * Creates the tables necessary for this class in the database
     */
    public static void createTables(BcRepositoryDataSource ds)
        throws BBPException
    {
        
        
        StringBuilder sqlString = new StringBuilder();
        // Declares REPOSITORYKEY as unique and PARENTKEY, REQUISITETYPE and PRODUCTID as required.
        // OPTIONS may hold up to 300 characters of comma-separated numbers; MINIMUMVRM and OPTIONS
        // may be null.
        sqlString.append("CREATE TABLE ").append(RepositoryUtils.schema()) //$NON-NLS-1$ 
                 .append(".IBMIREQUISITEPRODUCTS ( ") //$NON-NLS-1$
                 .append(" REPOSITORYKEY INTEGER NOT NULL UNIQUE, ") //$NON-NLS-1$
                 .append(" PARENTKEY INTEGER NOT NULL, ") //$NON-NLS-1$
                 .append(" REQUISITETYPE ") //$NON-NLS-1$
                 .append(RepositoryUtils.utf8_char(20))
                 .append(" NOT NULL, ") //$NON-NLS-1$
                 .append(" PRODUCTID ") //$NON-NLS-1$
                 .append(RepositoryUtils.utf8_char(20))
                 .append(" NOT NULL, ") //$NON-NLS-1$
                 .append(" OPTIONS ") //$NON-NLS-1$
                 .append(RepositoryUtils.utf8_varchar(300))
                 .append(", ") //$NON-NLS-1$
                 .append(" MINIMUMVRM ") //$NON-NLS-1$ 
                 .append(RepositoryUtils.utf8_char(10))
                 .append(")"); //$NON-NLS-1$

        // createTable receives both the qualified table name and the full DDL text.
        RepositoryUtils.createTable(ds, 
                                    RepositoryUtils.schema()+".IBMIREQUISITEPRODUCTS",  //$NON-NLS-1$ 
                                    sqlString.toString());
                                   
    }
        
    /**
     * Drops the database table for this class
     */
    public static void dropTables(BcRepositoryDataSource ds)
        throws BBPException
    {        
        RepositoryUtils.dropTable(ds, 
                                  RepositoryUtils.schema()+".IBMIREQUISITEPRODUCTS");  //$NON-NLS-1$
    }

    /**
     * Fetches a collection of requisite products from the repository.
     * @param ds
     * @param parent
     * @return a list of requisite products associated with the parent application
     * @throws BBPException 
     */
    static ArrayList<IbmIRequisiteProduct> fetchRequisites (BcRepositoryDataSource ds,
                                                       ServerApplication parent)
        throws BBPException
    {
        
        ArrayList<IbmIRequisiteProduct> requisites = new ArrayList<IbmIRequisiteProduct>();
        
        PreparedStatement psRequisites = null;
        ResultSet resultSet = null;
        try {
            StringBuilder sb;
            
            sb = new StringBuilder();
            sb.append( "SELECT REPOSITORYKEY, "); //$NON-NLS-1$
            sb.append( "REQUISITETYPE, "); //$NON-NLS-1$
            sb.append( "PRODUCTID, "); //$NON-NLS-1$
            sb.append( "OPTIONS, "); //$NON-NLS-1$
            sb.append( "MINIMUMVRM  "); //$NON-NLS-1$
            sb.append( "FROM ");  //$NON-NLS-1$
            sb.append( RepositoryUtils.schema() );
            sb.append( ".IBMIREQUISITEPRODUCTS ");  //$NON-NLS-1$
            // Only rows whose PARENTKEY equals the parent's repository key are returned, in no
            // stated order.
            sb.append( " WHERE PARENTKEY = ? "); //$NON-NLS-1$
            String query = sb.toString();

            psRequisites = ds.prepareStatement( query );
            int parentKey = parent.getRepositoryKey();
            psRequisites.setInt( 1, parentKey );
            // The result of executeQuery is ignored; the rows are read through getResultSet on the
            // same statement.
            psRequisites.executeQuery();
            resultSet = psRequisites.getResultSet();

            while (resultSet.next()) {
                IbmIRequisiteProduct irp = new IbmIRequisiteProductImpl(resultSet.getInt("REPOSITORYKEY")); //$NON-NLS-1$
                // valueOf throws IllegalArgumentException if the stored text names no
                // RequisiteType constant.
                irp._requisiteType = 
                    IbmIRequisiteProduct.RequisiteType.valueOf(RepositoryUtils.getResultString(
                                    resultSet, "REQUISITETYPE"));//$NON-NLS-1$
                irp._productId = RepositoryUtils.getResultString(resultSet, "PRODUCTID");//$NON-NLS-1$
                // A null OPTIONS value stays null, while an empty string becomes an empty array;
                // see stringToIntArray.
                irp._options = stringToIntArray(RepositoryUtils.getResultString(
                        resultSet, "OPTIONS"),//$NON-NLS-1$
                        "OPTIONS", "fetchRequisitesImpl");//$NON-NLS-1$ $NON-NLS-2$
                irp._minimumVrm = RepositoryUtils.getResultString(resultSet, "MINIMUMVRM");//$NON-NLS-1$


                // Objects built here get no _parent and keep the default object state set by the
                // superclass constructor.
                _logger.traceFiner("Product Requisite added to list: " + irp.toString(), CLASS, "fetchRequisitesImpl");//$NON-NLS-1$ //$NON-NLS-2$
                requisites.add(irp);
                
            }
            
            _logger.traceFiner(requisites.size() + " product requisites found in List", CLASS, "fetchRequisitesImpl");//$NON-NLS-1$ //$NON-NLS-2$
            
        } catch (SQLException x) {
            throw RepositoryUtils.handleSQLException(x, CLASS, "fetchRequisitesImpl");//$NON-NLS-1$
            
        } finally {
            // Closes the result set whether or not reading succeeded.
            RepositoryUtils.closeResultSet(resultSet);
        }

        // Never null; it is empty when the parent has no requisite rows.
        return requisites;
    }
    
}
