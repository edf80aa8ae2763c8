/*
 * Maps server applications between Java objects and the SERVERAPPLICATION table, along with their
 * symptom catalog paths in a SYMPTOMCATALOGS table keyed by the application's repository key.
 * Static fetch methods build objects from result set rows through the ResultSet constructor, and
 * the product-level fetch also loads each application's subordinate lists with the same data
 * source. In memory, createApplication and the bind methods only build objects and lists, and
 * nothing reaches the database until commitToRepository runs. That method picks insert, update or
 * delete from the object state and orders the parent row against its subordinates so child rows
 * never outlive or precede their parent. createTables builds both tables, or adds any missing
 * columns to an existing application table.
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
import java.util.HashMap;

/**
 * A server application stored in the repository, together with its subordinates
 * (components, admin actions, IBM i requisites, user management and network actions
 * and symptom catalogs).
 * An application is always contained inside a product.
 */
class ServerApplicationImpl extends ServerApplication
{
        public static final String COPYRIGHT = 
            "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government "
            + "Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract "
            + "with IBM Corp."; //$NON-NLS-1$

    /**
     * Class name passed to every logging and exception helper call, so messages and wrapped
     * exceptions name this class as their source.
     */
    private final static String CLAS = ServerApplicationImpl.class.getCanonicalName();
    /**
     * One logger shared by all instances and static methods, obtained from RepositoryUtils rather
     * than created per class.
     */
    private static BBPLogger _logger = RepositoryUtils.getLogger();
    
    /**
     * Column names used both in the CREATE TABLE text and in the insert, update and result set
     * lookups, so renaming one changes all of these at once; the names must match the real table
     * columns exactly.
     */
    private static final String COL_REPOSITORYKEY = "REPOSITORYKEY"; //$NON-NLS-1$
    private static final String COL_PRODUCTID = "PRODUCTID"; //$NON-NLS-1$
    private static final String COL_APPLICATIONID = "APPLICATIONID"; //$NON-NLS-1$
    private static final String COL_APPLICATIONSTATE = "APPLICATIONSTATE"; //$NON-NLS-1$
    private static final String COL_ICONURI = "ICONURI"; //$NON-NLS-1$
    private static final String COL_ICONSIZE = "ICONSIZE"; //$NON-NLS-1$
    private static final String COL_ISCPAGEID = "ISCPAGEID"; //$NON-NLS-1$
    private static final String COL_NAMEID = "NAMEID"; //$NON-NLS-1$
    private static final String COL_DESCID = "DESCID"; //$NON-NLS-1$
    private static final String COL_HOSTNAMEPREFIX = "HOSTNAMEPREFIX"; //$NON-NLS-1$
    private static final String COL_PUBLICHOSTNAME = "PUBLICHOSTNAME"; //$NON-NLS-1$
    private static final String COL_PRIVATEHOSTNAME = "PRIVATEHOSTNAME"; //$NON-NLS-1$
    private static final String COL_LOCALHOSTNAME = "LOCALHOSTNAME"; //$NON-NLS-1$
    private static final String COL_MUSTGATHERSCRIPT = "MUSTGATHERSCRIPT"; //$NON-NLS-1$
    private static final String COL_GATHERFILEMASK = "GATHERFILEMASK"; //$NON-NLS-1$
    private static final String COL_NETWORK = "NETWORK"; //$NON-NLS-1$
    private static final String COL_IBMIMINVRM = "IBMIMINVRM"; //$NON-NLS-1$
    private static final String COL_CONTROLCENTERICON = "CONTROLCENTERICON"; //$NON-NLS-1$
    private static final String COL_CONTROLCENTERICONSIZE = "CONTROLCENTERICONSIZE"; //$NON-NLS-1$
    private static final String COL_USERMGTVARXML = "USERMGTVARXML"; //$NON-NLS-1$
    private static final String COL_ALLOWMULTENROLLMENT = "ALLOWMULTENROLLMENT"; //$NON-NLS-1$
    private static final String COL_STOPAPPFORBACKUP = "STOPAPPFORBACKUP"; //$NON-NLS-1$
    private static final String COL_ENROLLUSERSDURINGINSTALL = "ENROLLUSERSDURINGINSTALL"; //$NON-NLS-1$
    private static final String COL_SELECTFORENROLLMENT = "SELECTFORENROLLMENT"; //$NON-NLS-1$
    
    /**
     * Unqualified table name; the column-existence checks, ALTER and reorg calls use it without a
     * schema, while the SQL statements prefix it with the schema.
     */
    private final static String _shortTablename  = "SERVERAPPLICATION";  //$NON-NLS-1$
    
    
    /**
     * Builds an application with repository key 0 and no fields set from the database.
     */
    private ServerApplicationImpl()
    {
        super( 0 );
    }

    /**
     * Used by createApplication with a key freshly allocated from the repository; the caller fills
     * in the remaining fields.
     */
    private ServerApplicationImpl( int repositoryKey )
    {
        super( repositoryKey );
    }

    /**
     * Fills every mapped field from the current row of rs, so the caller must already have moved
     * the cursor onto a row with next(). The parent is always left null here, and the fetch
     * methods that know the product set it afterwards. A SQLException from any column read is
     * wrapped by handleSQLException, but an enum conversion failure is not a SQLException and
     * escapes unchecked.
     */
    private ServerApplicationImpl( final ResultSet rs ) throws BBPException
    {
        super( 0 );
        try
        {
            setRepositoryKey( rs.getInt( COL_REPOSITORYKEY ) );
            _parent =  null;
            _id = RepositoryUtils.getResultString( rs, COL_APPLICATIONID );
            String stateName  = RepositoryUtils.getResultString( rs, COL_APPLICATIONSTATE );
            // Enum.valueOf needs the exact constant name: a null column throws
            // NullPointerException and any unknown text throws IllegalArgumentException, neither
            // of which the catch below handles.
            _state = InstallState.valueOf( stateName );
            _iconUri =  RepositoryUtils.getResultString( rs, COL_ICONURI );
            _iconSize = RepositoryUtils.getResultString( rs, COL_ICONSIZE );
            _iscPageId =  RepositoryUtils.getResultString( rs, COL_ISCPAGEID );
            _nameId =  RepositoryUtils.getResultString( rs, COL_NAMEID );
            _descriptionId = RepositoryUtils.getResultString(rs,  COL_DESCID );
            _hostnamePrefix = RepositoryUtils.getResultString(rs, COL_HOSTNAMEPREFIX );
            _publicHostname =  RepositoryUtils.getResultString( rs, COL_PUBLICHOSTNAME );
            _privateHostname = RepositoryUtils.getResultString( rs, COL_PRIVATEHOSTNAME );
            _localHostname = RepositoryUtils.getResultString( rs, COL_LOCALHOSTNAME );
            _mustGatherScript = RepositoryUtils.getResultString( rs, COL_MUSTGATHERSCRIPT );
            _gatherFileMask = RepositoryUtils.getResultString( rs,  COL_GATHERFILEMASK );
            String network =  RepositoryUtils.getResultString( rs, COL_NETWORK );
            // A null NETWORK, as in rows written before that column was added by createTables,
            // falls back to DEFAULT_NETWORK instead of failing in valueOf.
            if ( network == null )
            {
                _network = DEFAULT_NETWORK; 
            }
            else
            {
                // Must be a constant name, matching how insertApp and updateApp store _network
                // with toString().
                _network = Network.valueOf( network );
            }
            _ibmiMinVrm =RepositoryUtils.getResultString(rs, COL_IBMIMINVRM );
            _controlCenterIcon = RepositoryUtils.getResultString( rs,  COL_CONTROLCENTERICON );
            _controlCenterIconSize = RepositoryUtils.getResultString( rs, COL_CONTROLCENTERICONSIZE );
            // USERMGTVARXML is a CLOB column, so it is read through getResultClob rather than
            // getResultString.
            _userManagementVariablesXml = RepositoryUtils.getResultClob( rs, COL_USERMGTVARXML );
            // JDBC getInt returns 0 for SQL NULL, so a null flag column reads as false here; any
            // non-zero value reads as true.
            _allowMultipleEnrollment = intToBool( rs.getInt( COL_ALLOWMULTENROLLMENT ) );
            _stopApplicationForBackup = intToBool( rs.getInt( COL_STOPAPPFORBACKUP ) );
            String enrollmentInstall = RepositoryUtils.getResultString( rs, COL_ENROLLUSERSDURINGINSTALL );
            // Only a non-null column is converted; otherwise the field keeps the value it already
            // had after construction.
            if ( enrollmentInstall != null )
            {
                _enrollUsersDuringInstall = ServerApplicationCommon.UserEnrollmentInstallBehavior.valueOf(enrollmentInstall);
            }
            _selectForEnrollment = intToBool( rs.getInt( COL_SELECTFORENROLLMENT ) );
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "ServerAplicationImpl" ); //$NON-NLS-1$
        }
   }
    
    /**
     * Encodes a flag for the SMALLINT columns: true becomes 1 and false becomes 0, the inverse of
     * intToBool.
     */
    private static int boolToInt( boolean val )
    {
        return (val ? 1 : 0);
    }
    
    /**
     * Any non-zero value counts as true, so 1, 2 and -1 all decode to true and only 0 decodes to
     * false.
     */
    private static boolean intToBool( int val )
    {
        return val != 0 ;
    }
    
  
    /** 
     * Creates a new application for a product. 
     * @param product the Product to which this application is added as a subordinate
     * @param id : must be unique to the parent product.
     * @param nameId can be any value, it's not checked for uniqueness
     * @param descriptionId can be any value, it's not checked for uniqueness
     * @param iconSize the icon size
     * @param iconUri can be any value, it's not checked for uniqueness
     * @return the new ServerApplication, or null if it could not be created
     */
    public static ServerApplication createApplication(
                        Product product,
                        String id,
                        String nameId, 
                        String descriptionId,
                        String iconSize,
                        String iconUri
                        )
    {
        // Builds a new application in memory and attaches it to product; no database row is
        // written until the object is committed, since its state is NEW.
        ServerApplicationImpl app = null;
        BcRepositoryDataSource dataSource = null;
        try
        {
            // The data source is checked out only to allocate a repository key, and the finally
            // block returns it to the pool on every path, including the early null return.
            dataSource = BcRepositoryDataSourcePool.checkout();
            // The key comes from the repository's SERVERAPPLICATION key sequence, so the new
            // object's key is fixed before it is ever inserted.
            int repositoryKey = RepositoryUtils.getNextKey( dataSource , RepositoryUtils.ObjectType.SERVERAPPLICATION );
            
            _logger.trace( "Creating ServerApplication for product toolkitUID=" + product.getToolkitUUId(), //$NON-NLS-1$
                       CLAS, "create" ); //$NON-NLS-1$
            
            app = new ServerApplicationImpl( repositoryKey );
            // Marking the object NEW makes commitToRepository choose insertApp for it later.
            app.setObjectState( RepositoryObjectState.NEW );
            app._parent = product;
            app._id = id;
            app._nameId = nameId;
            app._descriptionId = descriptionId;
            app._iconSize = iconSize;
            app._iconUri = iconUri;
            // New applications start UNDEFINED; network and other fields keep their
            // construction-time values until set elsewhere.
            app._state = InstallState.UNDEFINED;
            
            _logger.trace( "Created new Application: " + app.toString(), CLAS, "create" ); //$NON-NLS-1$ //$NON-NLS-2$
            // Binding is the last step, so the product only sees a fully initialised application;
            // a BBPException thrown here is handled by the catch like one from key allocation.
            product.bindServerApplication(app);
        }
        catch( BBPException ex )
        {
            // Failures are reported only at trace level and the caller gets null instead of an
            // exception, so callers must test the result.
            _logger.trace( "Could not create ServerApplication " + id + ": " + ex.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
                       CLAS, "create" ); //$NON-NLS-1$
            return null;
        }
        finally
        {
            BcRepositoryDataSourcePool.checkin(  dataSource );
        }
        return app;
    }

 

    /**
     * Fetches all application objects for a product in the database, with their subordinates. 
     * Not generally supported to be called externally.
     * @param dataSource the datasource to use
     * @param product the parent product
     * @return an ArrayList of ServerApplication
     * @throws BBPException
     */

    static ArrayList<ServerApplication> fetchApplicationsForProduct(
                        BcRepositoryDataSource dataSource,
                        Product product
                        )
                        throws BBPException
    {
        // Loads every application row for the product and then, for each one, all of its
        // subordinate lists, so the result is a fully populated tree for that product.
        ArrayList<ServerApplication> appList = new ArrayList<ServerApplication>();
        
        // Filters on PRODUCTID, which the table stores as the owning product's repository key.
        String sql = "SELECT *  FROM " //$NON-NLS-1$
                + RepositoryUtils.schema() + ".ServerApplication " //$NON-NLS-1$
                + " WHERE productId = ? " ;     //$NON-NLS-1$

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.setInt( 1,  product.getRepositoryKey() );
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            while ( rs.next() )
            {
                ServerApplicationImpl app = new ServerApplicationImpl( rs );
                // The ResultSet constructor always leaves _parent null, so it is set here before
                // toString or any subordinate fetch runs.
                app._parent = product;
                
                _logger.traceFiner("Application added to list: " + app.toString(), //$NON-NLS-1$
                        CLAS, "fetchApplicationsForProduct" ); //$NON-NLS-1$
                appList.add( app );
                
                // Each subordinate fetch receives the application itself, which carries the
                // repository key the subordinate rows point to; all fetches share the caller's
                // data source while the outer result set is still open.
                app._components  = ApplicationComponentImpl.fetchComponents( dataSource, app );
                app._adminActions = ApplicationAdminActionImpl.fetchActions( dataSource, app );
                // Fills _symptomCatalogs from the SYMPTOMCATALOGS table; it always leaves a list,
                // empty when no rows exist.
                app.fetchSymptomCatalogs( dataSource );
                app._ibmiRequisiteProducts = IbmIRequisiteProductImpl.fetchRequisites( dataSource, app );
                app._ibmiRequisiteFixes = IbmIRequisiteFixImpl.fetchFixes( dataSource, app );
                app._userManagementActions = UserManagementActionImpl.fetchActions( dataSource, app );
                app._networkActions =  NetworkActionImpl.fetchActions( dataSource, app );
                
                _logger.traceFiner("Finished fetching subordinates for " + app.toString(), //$NON-NLS-1$
                                    CLAS, "fetchApplicationsForProduct" ); //$NON-NLS-1$
 
            }
            
            _logger.traceFiner( appList.size() + " applications found in List", //$NON-NLS-1$
                    CLAS, "fetchApplicationsForProduct" ); //$NON-NLS-1$
            
            // An empty list, not null, is returned when the product has no applications.
            return appList;
        }
        catch( SQLException e )
        {
            // Any SQL failure, including one raised while fetching subordinates, discards the
            // partly built list and surfaces as a BBPException.
            throw RepositoryUtils.handleSQLException( e, CLAS, "fetchApplicationsForProduct" ); //$NON-NLS-1$
        }
        finally
        {
            // Only the result set is closed here; the statement was prepared through the data
            // source that the caller owns.
            RepositoryUtils.closeResultSet( rs );
        }

    }

    /**
     * Fetches all application objects in the database, without their subordinates. 
     * These are indexed in a HashMap by their repository keys.
     * Not generally supported to be called externally.
     * @param dataSource the datasource to use
     * @return a HashMap of ServerApplication keyed by repository key
     * @throws BBPException
     */
    
    static HashMap<Number, ServerApplication> fetchApplicationsOnlyImpl(
                        BcRepositoryDataSource dataSource
                        )
                        throws BBPException
    {
        // Loads every application row in the schema without subordinates and without a parent, so
        // toString for these objects shows nullProduct.
        HashMap<Number, ServerApplication> appsMap = new HashMap<Number, ServerApplication>();
        
        String sql = "SELECT *  FROM " //$NON-NLS-1$
                + RepositoryUtils.schema() + ".ServerApplication" ; //$NON-NLS-1$

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            while ( rs.next() )
            {
                ServerApplicationImpl app = new ServerApplicationImpl( rs );
                
                _logger.traceFiner("Application added to list: " + app.toString(), //$NON-NLS-1$
                        CLAS, "fetchApplicationsOnlyImpl" ); //$NON-NLS-1$
                // Keyed by an Integer of the repository key; because the REPOSITORYKEY column is
                // declared UNIQUE, no two rows collide in the map.
                appsMap.put( Integer.valueOf( app.getRepositoryKey() ), app );
            }
            
            _logger.traceFiner( appsMap.size() + " applications found in list", //$NON-NLS-1$
                    CLAS, "fetchApplicationsOnlyImpl" ); //$NON-NLS-1$
            
            return appsMap;
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "fetchApplicationsOnlyImpl" ); //$NON-NLS-1$
        }
        finally
        {
            RepositoryUtils.closeResultSet( rs );
        }

    }

    /**
     * Fetches a single application by its repository key, without its subordinates.
     * Not generally supported to be called externally. 
     * @param dataSource the datasource to use
     * @param repositoryKey the repositoryKey of the desired application
     * @return the ServerApplication that was found or null if not found.
     * @throws BBPException
     */

    static ServerApplication fetchSingleApplicationImpl(
                        BcRepositoryDataSource dataSource,
                        int repositoryKey
                        )
                        throws BBPException
    {
         // Stays null when no row matches, which is what the method returns in that case.
         ServerApplicationImpl app = null;
        String sql = "SELECT *  FROM " //$NON-NLS-1$
                + RepositoryUtils.schema() + ".ServerApplication " //$NON-NLS-1$
                + " WHERE REPOSITORYKEY = ? " ;     //$NON-NLS-1$

        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.setInt( 1,  repositoryKey );
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            // REPOSITORYKEY is UNIQUE, so at most one row can match and only the first is read.
            if (rs.next() )
            {
                app = new ServerApplicationImpl( rs );
                
                _logger.traceFiner("Fetched application: " + app.toString(), CLAS, "fetchSingleApplicationImpl" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            return app;
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "fetchSingleApplicationImpl" ); //$NON-NLS-1$
        }
        finally
        {
            RepositoryUtils.closeResultSet( rs );
        }

    }

    
    /**
     * Replaces _symptomCatalogs with the PATH values stored under this application's repository
     * key, so the key must already be set.
     */
    private void fetchSymptomCatalogs(
                    BcRepositoryDataSource dataSource
                    )
                    throws BBPException
    {
        // A fresh list is assigned before querying, so even with no rows the field is an empty
        // list rather than null.
        _symptomCatalogs = new ArrayList<String>();

        String sql  = "SELECT PATH FROM " //$NON-NLS-1$
                    + RepositoryUtils.schema() + ".SYMPTOMCATALOGS " //$NON-NLS-1$
                    + " WHERE PARENTKEY = ? "; //$NON-NLS-1$

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.setInt( 1,  getRepositoryKey() );
            stmt.executeQuery();
            rs = stmt.getResultSet();
            
            while ( rs.next() )
            {
                // Column 1 is PATH, the only column selected.
                _symptomCatalogs.add( RepositoryUtils.getResultString( rs, 1 ) );
            }
            
            _logger.traceFiner( _symptomCatalogs.size() + " symptom catalogs found",  CLAS, "fetchSymptomCatalogs" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "fetchSymptomCatalogs" ); //$NON-NLS-1$
        }
        finally
        {
            RepositoryUtils.closeResultSet( rs );
        }

    }
    
    /**
     * Reports whether an equivalent admin action is already bound: a match is either the same
     * repository key, or the same descriptionId together with the same urlType.
     */
    private boolean containsAdminAction( ApplicationAdminAction action  )
    {
        // With no list yet nothing can be a duplicate.
        if ( _adminActions == null )
        {
            return false;
        }
        
       
        for ( ApplicationAdminAction other : _adminActions )
        {
            // If we have a repository key, use that. For brand new, compare descriptionId and urlType
            if ( other.getRepositoryKey() == action.getRepositoryKey() )
            {
                return true;
            }
            // Example: an action with descriptionId "d1" and urlType "u1" matches an existing one
            // with the same two values even when their repository keys differ.
            if ( ( other.getDescriptionId().equals( action.getDescriptionId() )
                        && ( other.getUrlType().equals(  action.getUrlType() ) ) ) )
            {
                return true;
            }
 
        }

        return false;

    }
    
    
    /**
     * Reports whether an equivalent component is already bound: a match is either the same
     * repository key or the same component id.
     */
    private boolean containsComponent( ApplicationComponent comp )
    {
         if ( _components == null )
         {
             return false;
         }
         
        
         for ( ApplicationComponent other : _components )
         {
             if ( other.getRepositoryKey() == comp.getRepositoryKey() )
             {
                 return true;
             }
             if ( other.getId().equals( comp.getId() ) )
             {
                 return true;
             }
  
         }

         return false;
    }
    
    
    /**
     * Rejects a component that containsComponent finds equivalent to one already bound, otherwise
     * appends it, creating the list on first use.
     */
    @Override
    void bindApplicationComponent( ApplicationComponent comp )
                    throws BBPException
    {
        if ( containsComponent( comp ) )
        {
            // handleUniqueViolation builds the exception that is thrown, naming the object type
            // and the clashing id; no SQL exception is involved, hence the null cause.
            throw RepositoryUtils.handleUniqueViolation( 
                    "ApplicationComponent", //$NON-NLS-1$
                    comp.getId(), 
                    null,  
                    CLAS, 
                    "bindApplicationComponent" ); //$NON-NLS-1$
        }
        
        if ( _components == null )
        {
            _components =  new ArrayList<ApplicationComponent>();
        }
        
        _components.add( comp );
    }
    
    /**
     * Rejects an admin action equivalent to one already bound, by key or by descriptionId and
     * urlType, otherwise appends it, creating the list on first use.
     */
    @Override
    void bindApplicationAdminAction( ApplicationAdminAction act )
                    throws BBPException
    {
        if ( containsAdminAction( act  ) )
        {
            // The report names the action by its action type, although the duplicate test itself
            // compares key, descriptionId and urlType.
            throw RepositoryUtils.handleUniqueViolation( 
                    "ApplicationAdminAction", //$NON-NLS-1$
                    act.getActionType().toString(), 
                    null,  
                    CLAS, 
                    "bindApplicationAdminAction" ); //$NON-NLS-1$
        }
        if ( _adminActions == null )
        {
            _adminActions = new ArrayList<ApplicationAdminAction>();
        }
        
        _adminActions.add( act );
    }
    
    /**
     * Requisite products, requisite fixes, network actions and user management actions are
     * appended with no duplicate check; each list is created on first use.
     */
    @Override
    void bindIbmIRequisiteProduct( IbmIRequisiteProduct req )
            throws BBPException
    {
        if ( _ibmiRequisiteProducts == null )
        {
            _ibmiRequisiteProducts =  new ArrayList<IbmIRequisiteProduct>();
        }

        _ibmiRequisiteProducts.add( req );
    }
    
    @Override
    void bindIbmIRequisiteFix( IbmIRequisiteFix req ) 
            throws BBPException
    {
        if ( _ibmiRequisiteFixes == null )
        {
             _ibmiRequisiteFixes = new ArrayList<IbmIRequisiteFix>();
        }

        _ibmiRequisiteFixes.add( req );
    }
    
    @Override
    void bindNetworkAction( NetworkAction action )
                throws BBPException
    {
        if ( _networkActions == null )
        {
            _networkActions = new ArrayList<NetworkAction>();
        }
            
        _networkActions.add( action );
    }
    
    @Override
    void bindUserManagementAction( UserManagementAction action ) 
                throws BBPException
    {
        if ( _userManagementActions == null )
        {
            _userManagementActions =  new ArrayList<UserManagementAction>();
        }

        _userManagementActions.add( action );
    }
  
 
    /**
     * Brings the SYMPTOMCATALOGS rows for this application in line with _symptomCatalogs by
     * deleting all existing rows and inserting one row per path, but only when
     * _symptomCatalogsModified is set.
     */
    private void writeSymptomCatalogs( BcRepositoryDataSource dataSource ) 
                    throws BBPException
    {

        // When the list has not been changed, the stored rows are left as they are and no SQL
        // runs.
        if ( !_symptomCatalogsModified  )
        {
            return;
        }
        
        // The delete comes first, so a modified list that is now null or empty leaves no rows at
        // all for this application.
        deleteSymptomCatalogs( dataSource );
        
        if ( ( _symptomCatalogs == null  ) ||   (_symptomCatalogs.size() == 0 ) )
        {
            return;
        }
        
        String sql = "INSERT INTO " //$NON-NLS-1$
                + RepositoryUtils.schema()
                + ".SYMPTOMCATALOGS (" //$NON-NLS-1$
                + " PARENTKEY, PATH ) " //$NON-NLS-1$
                + " VALUES( ?, ? )"; //$NON-NLS-1$
        
        
        PreparedStatement stmt = null;
        
        try
        {
            stmt = dataSource.prepareStatement( sql );
                        
            // The same prepared statement is reused for every path; for a list of three paths this
            // runs three inserts, each with this application's key as PARENTKEY.
            for ( String aPath : _symptomCatalogs )
            {
                stmt.setInt( 1,  _repositoryKey );
                stmt.setString( 2,  aPath );
                stmt.executeUpdate();
                _logger.traceFiner("Inserted " + aPath + " into SymptomCatalogs table.", //$NON-NLS-1$ //$NON-NLS-2$
                        CLAS, "writeSymptomCatalogs" ); //$NON-NLS-1$
            }
        }
        catch( SQLException e )
        {
            // A unique violation is reported against the parent product's toolkit UUID; every
            // other SQL failure is wrapped generically.
            if ( RepositoryUtils.isUniqueViolation(e) )
            {
                throw RepositoryUtils.handleUniqueViolation( "SYMPTOMCATALOG",  //$NON-NLS-1$
                                                _parent.getToolkitUUId(), 
                                                e, 
                                                CLAS, 
                                                "writeSymptomCatalogs" ); //$NON-NLS-1$
             }
            throw RepositoryUtils.handleSQLException( e, CLAS, "writeSymptomCatalogs" ); //$NON-NLS-1$
        }
    }
    
    /**
     * Removes every SYMPTOMCATALOGS row whose PARENTKEY is this application's repository key; the
     * number removed is only logged.
     */
    private void deleteSymptomCatalogs( BcRepositoryDataSource dataSource ) 
                    throws BBPException
    {
                
        String sql = "DELETE FROM " //$NON-NLS-1$
                   + RepositoryUtils.schema() + ".SYMPTOMCATALOGS " //$NON-NLS-1$
                   + " WHERE PARENTKEY = ? "; //$NON-NLS-1$
        
        PreparedStatement stmt = null;
        
        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.setInt( 1, _repositoryKey );
            int rc = stmt.executeUpdate();
            _logger.trace("Deleted " + rc + " paths from SymptomCatalogs table.", CLAS, "deleteSymptomCatalogs" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "deleteSymptomCatalogs" ); //$NON-NLS-1$
        }
        
    }
    
    /**
     * Writes this object as a new SERVERAPPLICATION row and then writes its symptom catalogs, so
     * the application row exists before any catalog rows refer to its key.
     */
    private void insertApp( BcRepositoryDataSource dataSource )
            throws BBPException
    {
        PreparedStatement stmt = null;

        
        try
        {
            // The order of this array fixes the placeholder order of the generated INSERT, so the
            // parameter indexes below must follow it one for one; adding a column means adding it
            // here and renumbering the setters after it.
            String[] COLUMNS = 
            {
                    COL_REPOSITORYKEY ,
                    COL_PRODUCTID,
                    COL_APPLICATIONID,
                    COL_APPLICATIONSTATE,
                    COL_ICONURI,
                    COL_ICONSIZE,
                    COL_ISCPAGEID,
                    COL_NAMEID,
                    COL_DESCID,
                    COL_HOSTNAMEPREFIX,
                    COL_PUBLICHOSTNAME,
                    COL_PRIVATEHOSTNAME,
                    COL_LOCALHOSTNAME,
                    COL_MUSTGATHERSCRIPT,
                    COL_GATHERFILEMASK,
                    COL_NETWORK,
                    COL_IBMIMINVRM,
                    COL_CONTROLCENTERICON,
                    COL_CONTROLCENTERICONSIZE,
                    COL_USERMGTVARXML,
                    COL_ALLOWMULTENROLLMENT,
                    COL_STOPAPPFORBACKUP,
                    COL_ENROLLUSERSDURINGINSTALL,
                    COL_SELECTFORENROLLMENT
                    
           };
            
            // _fullTablename is the schema-qualified table name computed once when the class is
            // initialised.
            String statementStr = RepositoryUtils.makeInsertStatement( _fullTablename, COLUMNS);
            stmt = dataSource.prepareStatement( statementStr );
            stmt.setInt( 1,  _repositoryKey );                     // REPOSITORYKEY
            // The parent must be set, since its repository key is stored as PRODUCTID.
            stmt.setInt( 2,  _parent.getRepositoryKey() ); 	       // PRODUCTID
            stmt.setString( 3, _id );                               // APPLICATIONID
            // Enum values are stored as text and read back with valueOf in the ResultSet
            // constructor, so the stored text must be the constant's name.
            stmt.setString( 4, _state.toString() );        // APPLICATIONSTATE
            stmt.setString( 5,   _iconUri );                       // ICONURI
            stmt.setString( 6,  _iconSize );                        // ICONSIZE
            stmt.setString( 7, _iscPageId );                        // ISCPAGEID
            stmt.setString( 8,  _nameId );                        // NAMEID
            stmt.setString( 9,  _descriptionId );                 // DESCID
            stmt.setString( 10,  _hostnamePrefix );	                // HOSTNAMEPREFIX
            stmt.setString( 11,  _publicHostname );	                // PUBLICHOSTNAME
            stmt.setString( 12,  _privateHostname );	                // PRIVATEHOSTNAME
            stmt.setString( 13,  _localHostname );	                    // LOCALHOSTNAME
            stmt.setString( 14,  _mustGatherScript );	                // MUSTGATHERSCRIPT
            stmt.setString( 15,  _gatherFileMask );	                    // GATHERFILEMASK
            stmt.setString( 16,  _network.toString() );	        // NETWORK
            stmt.setString( 17,  _ibmiMinVrm ); 		// IBMIMINVRM
            stmt.setString( 18,  _controlCenterIcon );	                        // CONTROLCENTERICON
            stmt.setString( 19,  _controlCenterIconSize );	                        // CONTROLCENTERICONSIZE
            // The CLOB column is bound with setString here, while reading uses getResultClob.
            stmt.setString( 20,  _userManagementVariablesXml );  		// USERMGTVARXML
            stmt.setInt( 21,  boolToInt(_allowMultipleEnrollment ) );          // ALLOWMULTENROLLMENT
            stmt.setInt( 22,  boolToInt( _stopApplicationForBackup ) );    // STOPAPPFORBACKUP
            stmt.setString( 23,  _enrollUsersDuringInstall.toString() );    // ENROLLUSERSDURINGINSTALL
            stmt.setInt( 24,  boolToInt( _selectForEnrollment ) );     // SELECTFORENROLLMENT
            
            stmt.executeUpdate();

            _logger.trace("Inserted " + this.toString() +  " into ServerApplication table.", CLAS, "insertApp" ); //$NON-NLS-1$ //$NON-NLS-2$
            // The symptom catalogs are written only when _symptomCatalogsModified is set, the same
            // as on update.
            writeSymptomCatalogs( dataSource );
        }
        catch( SQLException e )
        {
            // A duplicate REPOSITORYKEY or a duplicate (PRODUCTID, APPLICATIONID) primary key both
            // raise a unique violation, reported here against the parent product's toolkit UUID.
            if ( RepositoryUtils.isUniqueViolation(e) )
            {
                throw RepositoryUtils.handleUniqueViolation( "APPLICATION",  _parent.getToolkitUUId(), e, CLAS, "insertApp" ); //$NON-NLS-1$ //$NON-NLS-2$

            }
            throw RepositoryUtils.handleSQLException( e, CLAS, "insertApp" );  //$NON-NLS-1$
        }
    }
    
    /**
     * Rewrites every mutable column of this application's row, found by repository key, and then
     * writes its symptom catalogs.
     */
    private void updateApp( BcRepositoryDataSource dataSource )
            throws BBPException
    {
        PreparedStatement stmt = null;
        
        
        try
        {
            
            // REPOSITORYKEY, PRODUCTID and APPLICATIONID are absent, so an application's key,
            // owning product and id never change after insert. The order here fixes the SET
            // placeholder order for the setters below.
            String[] COLUMNS = 
            {
                    COL_APPLICATIONSTATE,
                    COL_ICONURI,
                    COL_ICONSIZE,
                    COL_ISCPAGEID,
                    COL_NAMEID,
                    COL_DESCID,
                    COL_HOSTNAMEPREFIX,
                    COL_PUBLICHOSTNAME,
                    COL_PRIVATEHOSTNAME,
                    COL_LOCALHOSTNAME,
                    COL_MUSTGATHERSCRIPT,
                    COL_GATHERFILEMASK,
                    COL_NETWORK,
                    COL_IBMIMINVRM,
                    COL_CONTROLCENTERICON,
                    COL_CONTROLCENTERICONSIZE,
                    COL_USERMGTVARXML,
                    COL_ALLOWMULTENROLLMENT,
                    COL_STOPAPPFORBACKUP,
                    COL_ENROLLUSERSDURINGINSTALL,
                    COL_SELECTFORENROLLMENT
           };
            
            String statementStr = RepositoryUtils.makeUpdateStatement( _fullTablename, COLUMNS, "WHERE REPOSITORYKEY=?" );
            stmt = dataSource.prepareStatement( statementStr );

            stmt.setString( 1, _state.toString());              // APPLICATIONSTATE
            stmt.setString( 2, _iconUri);	                 	// ICONURI
            stmt.setString( 3, _iconSize);                         // ICONSIZE
            stmt.setString( 4,  _iscPageId ); 	                    // ISCPAGEID
            stmt.setString( 5, _nameId );	                        // NAMEID
            stmt.setString( 6, _descriptionId );	                // DESCID
            stmt.setString( 7, _hostnamePrefix );	 	            // HOSTNAMEPREFIX
            stmt.setString( 8, _publicHostname );	                // PUBLICHOSTNAME
            stmt.setString( 9, _privateHostname );	                // PRIVATEHOSTNAME
            stmt.setString( 10, _localHostname );	                // LOCALHOSTNAME
            stmt.setString( 11, _mustGatherScript );	     // MUSTGATHERSCRIPT
            stmt.setString( 12, _gatherFileMask );	         // GATHERFILEMASK
            stmt.setString( 13, _network.toString() ); 		// NETWORK
            stmt.setString( 14, _ibmiMinVrm );	             	// IBMIMINVRM
            stmt.setString( 15, _controlCenterIcon );	     // CONTROLCENTERICON
            stmt.setString( 16, _controlCenterIconSize );	    // CONTROLCENTERICONSIZE
            stmt.setString( 17, _userManagementVariablesXml );  // USERMGTVARXML
            stmt.setInt(  18, boolToInt( _allowMultipleEnrollment ) );     // ALLOWMULTENROLLMENT
            stmt.setInt(  19, boolToInt( _stopApplicationForBackup ) );   // STOPAPPFORBACKUP
            stmt.setString( 20, _enrollUsersDuringInstall.toString()  ); // ENROLLUSERSDURINGINSTALL
            stmt.setInt(  21, boolToInt( _selectForEnrollment ) );  //  SELECTFORENROLLMENT


            // The WHERE placeholder comes after all 21 SET placeholders, so it is parameter 22.
            stmt.setInt( 22, _repositoryKey );

            stmt.executeUpdate();
 
            _logger.trace("Updated " + this.toString() +  " in ServerApplication table.", CLAS, "updateApp" ); //$NON-NLS-1$ //$NON-NLS-2$
            // As with insert, the symptom catalogs are rewritten only when
            // _symptomCatalogsModified is set.
            writeSymptomCatalogs( dataSource );
        }
        catch( SQLException e )
        {
            // Every SQL failure on update, unique violations included, is wrapped the same generic
            // way.
            throw RepositoryUtils.handleSQLException( e, CLAS, "updateApp" );  //$NON-NLS-1$
        }

    }
    
    /**
     * Deletes this application's row, then its symptom catalog rows, then releases its repository
     * key through deleteKey. commitToRepository calls it only after the subordinates have been
     * committed.
     */
    private void deleteApp( BcRepositoryDataSource dataSource )
            throws BBPException
    {
               
        String sql = " DELETE FROM " //$NON-NLS-1$
                    + RepositoryUtils.schema() + "." + _shortTablename + " " //$NON-NLS-1$ //$NON-NLS-2$
                    + " WHERE REPOSITORYKEY = ? "; //$NON-NLS-1$
        
        PreparedStatement stmt = null;
        
        try
        {
            stmt = dataSource.prepareStatement( sql );
            stmt.setInt( 1, _repositoryKey );
            stmt.executeUpdate();
            _logger.trace("Deleted " + this.toString() +  " in ServerApplication table.", CLAS, "deleteApp" ); //$NON-NLS-1$ //$NON-NLS-2$
            deleteSymptomCatalogs( dataSource );
            
            RepositoryUtils.deleteKey(dataSource,  _repositoryKey, RepositoryUtils.ObjectType.SERVERAPPLICATION );
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "deleteApp" );  //$NON-NLS-1$
        }

    }
    
    /**
     * Commits every bound subordinate list in turn with the caller's data source. When this
     * application is DELETED, each child is first marked deleted so that its own commit removes
     * its rows; otherwise each child commits according to its own state.
     */
    private void commitSubordinates( BcRepositoryDataSource dataSource ) 
                    throws BBPException
    {
        if ( _components != null )
        {
            for ( ApplicationComponent item : _components )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        if ( _adminActions != null )
        {
            for ( ApplicationAdminAction item : _adminActions )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        if ( _ibmiRequisiteProducts != null )
        {
            for ( IbmIRequisiteProduct item : _ibmiRequisiteProducts )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        if ( _ibmiRequisiteFixes != null )
        {
            for ( IbmIRequisiteFix item : _ibmiRequisiteFixes )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        if ( _userManagementActions != null )
        {
            for ( UserManagementAction item : _userManagementActions )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        if ( _networkActions != null )
        {
            for ( NetworkAction item : _networkActions )
            {
                if ( this.getObjectState() == RepositoryObjectState.DELETED )
                {
                    item.delete();
                }
                item.commitToRepository( dataSource );
            }
        }
        
        // implicit deletion of objects in other part of the repository
        if ( this.getObjectState() == RepositoryObjectState.DELETED )
        {
            ServerAppPortImpl.deletePortsForApplication( dataSource, this );
        }
    }
    
  

    /**
     * Writes this application and its subordinates to the repository according to the object
     * state, then marks the object UNCHANGED. If any step throws, the state and the symptom
     * catalog flag are left unchanged, so the same commit can be attempted again.
     */
    @Override
    void commitToRepository( BcRepositoryDataSource dataSource ) 
                    throws BBPException
    {
        // Runs before any SQL, so when updates are not allowed nothing is written at all.
        RepositoryUtils.checkUpdatesAllowed( CLAS, "commitToRepository" );  //$NON-NLS-1$

        
        switch ( getObjectState() )
        {
        // The parent row is inserted before the subordinates so their rows can refer to its
        // repository key.
        case NEW:
            insertApp( dataSource );
            // The repository change id is bumped for NEW, MODIFIED and DELETED, but not when only
            // subordinates of an UNCHANGED application are committed.
            RepositoryUtils.updateChangeId( dataSource );
            commitSubordinates( dataSource );
            break;
            
        case MODIFIED:
            updateApp( dataSource );
            RepositoryUtils.updateChangeId( dataSource );
            commitSubordinates( dataSource );
            break;
            
        // The order is reversed for deletion: subordinates and ports are removed first, then the
        // application row, its symptom catalogs and its key.
        case DELETED:
            commitSubordinates( dataSource );
            deleteApp( dataSource );

            RepositoryUtils.updateChangeId( dataSource );
            break;
            
        // The application row is not touched, but subordinates may still carry their own changes
        // and are committed.
        case UNCHANGED:
            commitSubordinates( dataSource );
            break;
        }
        
        // After a successful commit the flag is cleared, so the next commit does not rewrite the
        // same catalog paths.
        _symptomCatalogsModified = false;
        // A deleted application also ends up UNCHANGED, so committing it again will not issue a
        // second delete.
        setObjectState( RepositoryObjectState.UNCHANGED );
    }
    
    /**
     * Clears an app state from UPDATE_INSTALLING to READY.
     * @return the number of applications that were updated
     */
    static int clearUpdateInstallingState() throws BBPException
    {
        // Sets every application whose stored state is UPDATE_INSTALLING to READY in a single
        // UPDATE and returns how many rows changed. It uses its own pooled data source and works
        // only on stored rows, so application objects already loaded in memory keep their old
        // _state.
        PreparedStatement stmt = null;

        BcRepositoryDataSource ds = BcRepositoryDataSourcePool.checkout();
        int rc = 0;
        
        try
        {
            String sql = "UPDATE " //$NON-NLS-1$
                            + RepositoryUtils.schema() + "." + _shortTablename + " SET " //$NON-NLS-1$ //$NON-NLS-2$
                            + " APPLICATIONSTATE = ? " //$NON-NLS-1$
                            + " WHERE APPLICATIONSTATE = ? "; //$NON-NLS-1$
                        
     
            stmt = ds.prepareStatement( sql  );
            // Parameter 1 is the new state and parameter 2 the state being matched; for example,
            // three rows in UPDATE_INSTALLING give rc 3, and rows in any other state are left
            // untouched.
            stmt.setString( 1, InstallState.READY.toString() );
            stmt.setString( 2, InstallState.UPDATE_INSTALLING.toString() );
 
            rc = stmt.executeUpdate();
            
            _logger.trace("Updated " + rc +  " rows in ServerApplication table.", CLAS, "clearUpdateInstallingState" ); //$NON-NLS-1$ //$NON-NLS-2$
        
            if (rc > 0)  // record a repository change only when any application was updated
            {
                RepositoryUtils.updateChangeId( ds );
            }
        }
        catch( SQLException e )
        {
            throw RepositoryUtils.handleSQLException( e, CLAS, "clearUpdateInstallingState" );  //$NON-NLS-1$
        }
        finally
        {
            // The pooled data source is returned even when the update fails.
            BcRepositoryDataSourcePool.checkin(  ds );
        }
        return rc;
    }

    /**
     * Produces the form ServerApplication(key,toolkitUUID,id); for example an application loaded
     * by fetchApplicationsOnlyImpl with key 42 and id app1 prints
     * ServerApplication(42,nullProduct,app1), since it has no parent.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "ServerApplication(" ); //$NON-NLS-1$
        sb.append( _repositoryKey );
        sb.append( ',' );
        if ( _parent != null )
         {
            sb.append( _parent.getToolkitUUId());
        }
        else
        {
            sb.append( "nullProduct" ); //$NON-NLS-1$
        }
        sb.append( ',' );
        sb.append( _id );
        sb.append( ')' );
        return sb.toString();
    }
    



    /**
     * Computed once during class initialisation from the schema RepositoryUtils.schema() reports
     * at that moment; the insert, update and create statements all use this value.
     */
    private static final String _fullTablename = RepositoryUtils.schema() + "." + _shortTablename; //$NON-NLS-1$

    /**
     * Creates the application table and the symptom catalog table, or brings an existing
     * application table up to date by adding any missing columns. It can run against a schema that
     * already has either table.
     */
    @SuppressWarnings("nls")
    public static void createTables(BcRepositoryDataSource dataSource) throws BBPException
    {
        // Column types are held in variables so that the CREATE TABLE text and the ALTER
        // statements below use identical definitions.
        final String networkType = RepositoryUtils.utf8_char(20);
        final String ibmiMinVrmType = RepositoryUtils.utf8_char( 10 );
        final String controlCenterIconType = RepositoryUtils.utf8_varchar(765);
        final String controlCenterIconSizeType = RepositoryUtils.utf8_char(20);
        final String userMgtVarXmlType = RepositoryUtils.utf8_clob("1M");
        final String enrollType = RepositoryUtils.utf8_char(20);
        
        // The primary key on (PRODUCTID, APPLICATIONID) makes an application id unique within one
        // product, while REPOSITORYKEY is separately UNIQUE across all rows. The enrollment flags
        // default to 1 and the selection flag to 0 when a row omits them.
        final String CREATE_APP_SQL =
            "CREATE TABLE " + _fullTablename + " ( "
                + " REPOSITORYKEY INTEGER NOT NULL UNIQUE, "
                + " PRODUCTID INTEGER NOT NULL, "
                + " APPLICATIONID " + RepositoryUtils.utf8_char(50) + " NOT NULL, "
                + " APPLICATIONSTATE " +  RepositoryUtils.utf8_char(20) + ", "
                + " ICONURI " + RepositoryUtils.utf8_varchar(765) + ", "
                + " ICONSIZE " + RepositoryUtils.utf8_char(20) + ", "
                + " NAMEID " + RepositoryUtils.utf8_char(50) + ", "
                + " DESCID " + RepositoryUtils.utf8_char(50) + ", "
                + " HOSTNAMEPREFIX " + RepositoryUtils.utf8_char(63) + ", "
                + " INTERFACES INTEGER, " // not read or written by this class
                + " ISCPAGEID " + RepositoryUtils.utf8_varchar(256) + ", "
                + " PUBLICHOSTNAME " + RepositoryUtils.utf8_varchar(256) + ", "
                + " PRIVATEHOSTNAME " + RepositoryUtils.utf8_varchar(256) + ", "
                + " LOCALHOSTNAME " + RepositoryUtils.utf8_varchar(256) + ", "
                + " MUSTGATHERSCRIPT " + RepositoryUtils.utf8_varchar(1000) + ", "
                + " GATHERFILEMASK " + RepositoryUtils.utf8_varchar(512) + ", "
                + " " + COL_NETWORK + " " + networkType + ", "
                + " " + COL_IBMIMINVRM + " " + ibmiMinVrmType + ", "
                + " " + COL_CONTROLCENTERICON + " " + controlCenterIconType + ", "
                + " " + COL_CONTROLCENTERICONSIZE + " " + controlCenterIconSizeType + ", "
                + " " + COL_USERMGTVARXML + " " + userMgtVarXmlType + ", "
                + " " + COL_ALLOWMULTENROLLMENT + " " + "SMALLINT WITH DEFAULT 1" + ", "
                + " " + COL_STOPAPPFORBACKUP + " " + "SMALLINT WITH DEFAULT 1" + ", "
                + " " + COL_ENROLLUSERSDURINGINSTALL + " " + enrollType + ", "
                + " " + COL_SELECTFORENROLLMENT + " " + "SMALLINT WITH DEFAULT 0" + ", "
                + " PRIMARY KEY(PRODUCTID,APPLICATIONID) )";
        
        // The symptom catalog table has no key or constraint besides NOT NULL, so the same path
        // can be stored twice under one parent.
        final String CREATE_SYMPTOM_SQL =
            "CREATE TABLE " + RepositoryUtils.schema() + ".SYMPTOMCATALOGS ( "
                + " PARENTKEY INTEGER NOT NULL, "
                + " PATH " + RepositoryUtils.utf8_varchar(1000) + " NOT NULL )";
        
        boolean tableAlreadyExists = false;
        
        final Connection connection = dataSource.getConnection();
        // A false result from createTable is taken to mean the table already exists, which
        // triggers the column upgrade below.
        tableAlreadyExists = !(RepositoryUtils.createTable(dataSource,  _fullTablename, CREATE_APP_SQL ) );
        if ( tableAlreadyExists )
        {
            // add the columns missing from tables created by earlier versions
            boolean modsMade = false;
            // Each column is checked and added on its own, so a table missing only some columns
            // gets just those, with the same types and defaults a fresh table would have.
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_NETWORK) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_NETWORK, networkType);
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_IBMIMINVRM) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_IBMIMINVRM, ibmiMinVrmType);
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_CONTROLCENTERICON) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_CONTROLCENTERICON, controlCenterIconType);
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_CONTROLCENTERICONSIZE) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_CONTROLCENTERICONSIZE, controlCenterIconSizeType);
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_USERMGTVARXML) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_USERMGTVARXML, userMgtVarXmlType);
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_ALLOWMULTENROLLMENT) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_ALLOWMULTENROLLMENT,  "SMALLINT WITH DEFAULT 1");
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_STOPAPPFORBACKUP) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_STOPAPPFORBACKUP, "SMALLINT WITH DEFAULT 1");
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_ENROLLUSERSDURINGINSTALL) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_ENROLLUSERSDURINGINSTALL, enrollType );
                modsMade = true;
            }
            if ( !RepositoryUtils.columnExists(connection, _shortTablename, COL_SELECTFORENROLLMENT) )
            {
                RepositoryUtils.alterAddColumn( connection, _shortTablename,  COL_SELECTFORENROLLMENT,  "SMALLINT WITH DEFAULT 0");
                modsMade = true;
            }
            
            // The table is reorganised only when at least one column was added; an up-to-date
            // table is left alone.
            if ( modsMade )
            {
                dataSource.reorgTable( _shortTablename );
            }
        }
        // The symptom catalog table is created whether or not the application table already
        // existed; its name is built from the data source's schema.
        RepositoryUtils.createTable( dataSource, dataSource.getSchema() + ".SYMPTOMCATALOGS",  CREATE_SYMPTOM_SQL );
    }

    /**
     * Drops the application table and then the symptom catalog table, both named with the data
     * source's schema.
     */
    public static void dropTables(BcRepositoryDataSource dataSource ) throws BBPException
    {
        RepositoryUtils.dropTable( dataSource, dataSource.getSchema() + "." + _shortTablename ); //$NON-NLS-1$
        RepositoryUtils.dropTable( dataSource, dataSource.getSchema() + ".SYMPTOMCATALOGS" ); //$NON-NLS-1$
    }


}
