/*
 * Persists custom application containers in the CUSTOMCONTAINERS table; each container pairs a
 * repository key with a unique toolkit name. createAndBindImpl allocates a key, marks the new
 * object NEW and binds it to a component, but writes no row. commitToRepository later inserts,
 * updates or deletes the row according to the object state, bumps the change id and resets the
 * state to UNCHANGED. The lookup methods select key and toolkit name in that column order and
 * build each object through the ResultSet constructor. That constructor also loads, from the same
 * data source, the toolkit UUIDs of the products using the container.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Implementation of class CustomApplicationContainer.
 */

class CustomApplicationContainerImpl
    extends CustomApplicationContainer
{
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Sample Vendor " +
        "(C) COPYRIGHT 2008, 2009 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or " +
        "Disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    private static final String CLASS = 
        CustomApplicationContainerImpl.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    
    /**
     * Used by createAndBindImpl with a freshly allocated key; the caller sets the toolkit name and
     * the state afterwards.
     */
    protected CustomApplicationContainerImpl(int key) {
        super(key);
    }
    
    /**
     * Expects column 1 to be REPOSITORYKEY and column 2 to be TOOLKITNAME, as every SELECT in this
     * class returns them. The caller owns both the data source and the cursor position of rs.
     */
    CustomApplicationContainerImpl(
        BcRepositoryDataSource dataSource,
        ResultSet rs
        ) throws BBPException
    {
        try{
            _repositoryKey = rs.getInt(1);
            _toolkitName = getResultString(rs,2);
            // The state is UNCHANGED because the object mirrors a stored row, so committing it
            // without further changes writes nothing.
            setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);
            // Runs a further lookup on the same data source while rs is still open, so listImpl
            // costs one extra lookup per row.
            ArrayList<String> usingProductToolkitUUIds = 
                ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(
                    dataSource, _repositoryKey);
            // When the lookup returns null, the using-toolkit array is left as the superclass set
            // it.
            if (usingProductToolkitUUIds != null) {
                _usingProductToolkitUUIds = new String[usingProductToolkitUUIds.size()];
                usingProductToolkitUUIds.toArray(_usingProductToolkitUUIds);
            }
            _logger.traceFiner("Constructed CustomContainer from ResultSet: "+
                    toString(),
                    CLASS, "CustomApplicationContainerImpl");       
        } catch(java.sql.SQLException sqle) {
            throw RepositoryUtils.handleSQLException(sqle,CLASS, "CustomApplicationContainerImpl");
        }
    }
    
    @Override
    public String toString() {
	    // Formats the key and toolkit name, for example CustomApplicationContainer(7:myToolkit).
	    return "CustomApplicationContainer("+
	    		_repositoryKey+
            	":"+
            	_toolkitName+
            (")")
            ;}
    
    
    /**
     * Names the key sequence from which getNextKey allocates keys for this kind of object.
     */
    private static final RepositoryUtils.ObjectType OBJECTTYPE=RepositoryUtils.ObjectType.CUSTOMCONTAINER;
    
    static CustomApplicationContainer createAndBindImpl(
        ApplicationComponent component,
        String toolkitName
        ) 
	    throws BBPException
    { 
        // The data source is needed only to allocate the key; it is returned in finally even if
        // binding throws.
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
        try{
            // The key is taken before any row exists; the CUSTOMCONTAINERS row is inserted only
            // when the object is committed in state NEW.
            int key = RepositoryUtils.getNextKey(dataSource, OBJECTTYPE);
            _logger.trace("Create and bind CustomApplicationContainer for component="+
                    component.toString(),
                    CLASS,
                    "createAndBindImpl");
            CustomApplicationContainerImpl retvalue = new CustomApplicationContainerImpl(key);        
            retvalue._toolkitName = toolkitName;
            retvalue.setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.NEW);
        
            // The component receives the new container before the container has been stored.
            component.bindApplicationContainer(retvalue);
            _logger.trace("Constructed "+retvalue.toString(),
                    CLASS, "createAndBindImpl");
            return retvalue;
        }finally{
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }
    
    /**
     * Uses the caller's data source and does not check it in, so the caller keeps ownership; only
     * the result set is closed here.
     */
    static CustomApplicationContainer fetchContainerImpl(
        BcRepositoryDataSource dataSource,
        int key
        )
        throws BBPException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            _logger.traceFiner("Fetch Custom Container with key="+key,
                    CLASS, "fetchContainerImpl");
            String sql = 
                "SELECT "+
                    "REPOSITORYKEY, TOOLKITNAME "+
                "FROM "+RepositoryUtils.schema()+".CUSTOMCONTAINERS "+
                "WHERE REPOSITORYKEY = ?"; // param 1
                
            stmt = dataSource.prepareStatement(sql);
            stmt.setInt(1,key);
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            // When handleNoSuchRow returns instead of throwing, a missing key yields null.
            if(!rs.next()){
                RepositoryUtils.handleNoSuchRow("CustomContainer",
                    "KEY="+key,
                    null,
                    CLASS,
                    "fetchContainerImpl");
                return null;
            }
            
            return new CustomApplicationContainerImpl(dataSource, rs);
                
        }catch(java.sql.SQLException sql){
            throw RepositoryUtils.handleSQLException(sql,CLASS, "fetchContainerImpl");
        }finally{
            RepositoryUtils.closeResultSet(rs);
        }
    }
        
    //
    // Note: this method fetches the complete row from the repository
    // using a unique index (toolkitname).
    //
    public static CustomApplicationContainer findByToolkitNameImpl(
        String toolkitName
        ) throws BBPException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout(); 
        try {
            String sql = 
                "SELECT "+
                    "REPOSITORYKEY, TOOLKITNAME "+
                "FROM "+RepositoryUtils.schema()+".CUSTOMCONTAINERS "+
                "WHERE TOOLKITNAME = ?"; // param 1
            
            stmt = dataSource.prepareStatement(sql);
            stmt.setString(1,toolkitName);
            stmt.executeQuery();
                
            rs = stmt.getResultSet();
            // TOOLKITNAME is unique, so at most one row matches; no match yields null when
            // handleNoSuchRow returns.
            if(!rs.next()) {
            	RepositoryUtils.handleNoSuchRow("CustomContainer",
            			toolkitName,
                    null,
                    CLASS, 
                    "findByToolkitNameImpl");
                    return null;
            }
            
            return new CustomApplicationContainerImpl(dataSource, rs);
        } catch(java.sql.SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS, "findByToolkitNameImpl");
        } finally {
            RepositoryUtils.closeResultSet(rs);
            BcRepositoryDataSourcePool.checkin(dataSource);
        }    
    }
    
    static CustomApplicationContainer[] listImpl() 
        throws BBPException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // One data source serves the scan and every per-row constructor lookup, and it is returned
        // in finally.
        BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout(); 
        
        try {
            _logger.traceFiner("Fetch all Custom Containers",CLASS, "listImpl");
            ArrayList<CustomApplicationContainer> list = new ArrayList<CustomApplicationContainer>(); 
            String sql = 
                "SELECT "+
                    "REPOSITORYKEY, TOOLKITNAME "+
                "FROM "+RepositoryUtils.schema()+".CUSTOMCONTAINERS"; 
                
            stmt = dataSource.prepareStatement(sql);
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            // An empty table yields a zero-length array, never null.
            while(rs.next()) {
                CustomApplicationContainer container =
                	new CustomApplicationContainerImpl(dataSource, rs);
                list.add(container);
            }
            // Copies the list into a typed array, keeping the order in which the rows were read.
            CustomApplicationContainer [] retval = 
                    new CustomApplicationContainer[list.size()];
            for(int i=0;i<retval.length;i++){
                retval[i] = list.get(i);
            }
            _logger.traceFiner("Returning "+retval.length+
                    " Custom containers",CLASS, "listImpl");
            return retval;
        } catch(java.sql.SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex, CLASS, "listImpl");
        } finally {
            RepositoryUtils.closeResultSet(rs);
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }
        
    /**
     * Trims surrounding whitespace, so a stored value of "tools  " is returned as "tools"; SQL
     * NULL stays null.
     */
    private static String getResultString(ResultSet rs, int col)
        throws SQLException
    {
    	String value = rs.getString(col);
        if(value!=null){
            value = value.trim();
        }
        return value;
    }
    //
    // Inherited methods
    //
    @Override
    public ApplicationComponent.ComponentType getType() {
    	// A fixed type that marks every instance of this class as a custom container.
    	return ApplicationComponent.ComponentType.CUSTOM;
    }

    @Override
    public String getBaseProductToolkitUUId() {
        // This class reports no base product toolkit UUID.
        return null;
    }
    
    /**
     * Get container's server actions. 
     * @return null, custom containers have no server actions
     */ 
    
    @Override
        public ServerManagementAction[] getServerActions() {
        // Callers must handle a null array rather than an empty one.
        return null;
    }
    
    /* Custom container table support */
        
    private void insertIntoDatabase(BcRepositoryDataSource dataSource) 
        throws BBPException
    {
        // Runs on the data source of the commit and does not check it in.
        PreparedStatement stmt = null;
        try{
            String insertStmt = " INSERT INTO "+
                RepositoryUtils.schema()+".CUSTOMCONTAINERS"+
                " (" +
                " REPOSITORYKEY,"+
                " TOOLKITNAME)"+
                " VALUES( ?, ? )";
            stmt = dataSource.prepareStatement(insertStmt);
            stmt.setInt(1,_repositoryKey);
            stmt.setString(2,_toolkitName);
            
            stmt.executeUpdate();
            _logger.trace("Inserted "+toString()+
                " into CustomContainers table.", 
                CLASS, "insertIntoDatabase");
            
        } catch(java.sql.SQLException ex) {
            // Either unique column can cause this, a repeated key or a toolkit name already
            // stored; the report names the toolkit name in both cases.
            if(RepositoryUtils.isUniqueViolation(ex)){
           	    _logger.trace(
           		    "CustomContainer is not unique",
                    CLASS,
                    "insertIntoDatabase");
           	    _logger.trace(
           		    "-- toolkitname="+_toolkitName,
                    CLASS,
                    "insertIntoDatabase");
            throw RepositoryUtils.handleUniqueViolation(
                "CustomContainer",
                _toolkitName,
                ex,
                CLASS,
                "insertIntoDatabase");
          }else{
              throw  RepositoryUtils.handleSQLException(ex,CLASS, "insertIntoDatabase");
          }   
            
        }
    }
    
    /**
     * Writes nothing, yet commitToRepository still updates the change id for a MODIFIED object.
     */
    private void updateInDatabase(BcRepositoryDataSource dataSource) 
        throws BBPException
    {
    	//Nothing to be updated, this routine is a part of the repository API.
    }

    private void deleteFromDatabase(BcRepositoryDataSource dataSource) 
    	throws BBPException
    {
        PreparedStatement stmt = null;
        try {
            String sql = 
                "DELETE FROM "+RepositoryUtils.schema()+".CUSTOMCONTAINERS "+
                "WHERE REPOSITORYKEY = ?";
           
            stmt = dataSource.prepareStatement(sql);
            stmt.setInt(1,_repositoryKey);
            // When no row is deleted the case goes to handleNoSuchRow; if that returns, deleteKey
            // still runs for the key.
            int count = stmt.executeUpdate();
             if(count<1){
                RepositoryUtils.handleNoSuchRow(
                  "CustomContainer",
                  _toolkitName,
                  null,
                  CLASS, 
                  "deletefromDatabase");
                  }else{
              _logger.trace("Deleted "+toString()+
                      " from CustomContainers table.", 
                      CLASS, "deletefromDatabase");
            }
            RepositoryUtils.deleteKey(dataSource,
                    _repositoryKey,RepositoryUtils.ObjectType.CUSTOMCONTAINER);
        } catch(java.sql.SQLException ex) {
            throw RepositoryUtils.handleSQLException(ex,CLASS, "deletefromDatabase");
        }
    }
    
    //
    // Inherited methods
    //
    /**
     * Commit changes to the repository.
     * @throws BBPException
     */
    @Override
    public void commitChanges() throws BBPException { 
        // Checks out a data source only for this commit and returns it even when the commit
        // throws.
        BcRepositoryDataSource dataSource =
            BcRepositoryDataSourcePool.checkout();
        try{
            commitToRepository(dataSource);
        }finally{
            BcRepositoryDataSourcePool.checkin(dataSource);
        }
    }
    
    /**
     * Commit changes to the repository using an existing data source.
     * @param dataSource the data source to use
     * @throws BBPException
     */
    @Override
    void commitToRepository(BcRepositoryDataSource dataSource) 
        throws BBPException
    {
        // Runs before any write; if it throws, both the table and the object state are left
        // untouched.
        RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");
        switch(getObjectState()){
        case NEW:
            insertIntoDatabase(dataSource); 
            // Each writing branch updates the change id on the same data source right after its
            // own statement.
            RepositoryUtils.updateChangeId(dataSource);
            break;
        case MODIFIED:
            updateInDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
            break;
        // DELETED falls through into UNCHANGED, which does nothing more, so it ends the same way
        // as a break.
        case DELETED:
            deleteFromDatabase(dataSource);
            RepositoryUtils.updateChangeId(dataSource);
        case UNCHANGED:
        default:
            // do nothing
        }
        // Reached after every branch, so a deleted object is also marked UNCHANGED and a second
        // commit writes nothing.
        setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.UNCHANGED);    
    }
              
    public static void createTables(
        BcRepositoryDataSource dataSource
        ) throws BBPException
    {
        // Both columns are UNIQUE, so the table cannot hold two containers with the same toolkit
        // name; insertIntoDatabase reports that case as a unique violation.
        String tableSQL  = " CREATE TABLE "+ 
           RepositoryUtils.schema()+".CUSTOMCONTAINERS"+
           " ( " + 
           " REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +
           " TOOLKITNAME "+RepositoryUtils.utf8_char(254)+" NOT NULL UNIQUE )";
        
        RepositoryUtils.createTable(
            dataSource,
            dataSource.getSchema()+".CUSTOMCONTAINERS", 
            tableSQL);
    }
    
    public static void dropTables(
        BcRepositoryDataSource dataSource
        ) throws BBPException
    {
       RepositoryUtils.dropTable(
           dataSource, 
           dataSource.getSchema()+".CUSTOMCONTAINERS");
    }     
}
