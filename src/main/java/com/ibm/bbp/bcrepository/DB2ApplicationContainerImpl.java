/*
 * Stores DB2 application containers as rows of the DB2APPLICATIONCONTAINERS table and rebuilds
 * them from query rows. The static lookups run a SELECT over ALL_COLUMNS and turn each matching
 * row into an instance through the ResultSet constructor, which marks it UNCHANGED. The lookups by
 * database name, by toolkit name and over all rows check a pooled data source out and back in,
 * while fetchContainerImpl uses the caller's. createAndBindImpl draws a fresh repository key,
 * builds a NEW container and binds it to a component without touching the table. A row is written
 * only when commitChanges or commitToRepository runs, which picks insert, update or delete from
 * the object state, bumps the change id and resets the state to UNCHANGED.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The DB2ApplicationContainerImpl is a concrete implementation of the abstract class
 * DB2ApplicationContainer and it holds the state of a DB2 application container
 * stored in the repository.
 * 
 * @see  com.ibm.bbp.bcrepository.AbstractApplicationContainer
 */

class DB2ApplicationContainerImpl extends DB2ApplicationContainer {
	
  public static final String COPYRIGHT = 
	"Licensed Materials - Property of Example Corp (C) COPYRIGHT 2008, 2009 " +
	"All Rights Reserved. US Government Users restricted Rights -  Use, " +
	"Duplication or Disclosure restricted by GSA ADP Schedule Contract " +
	"with Example Corp.";
  
  /**
   * Passed as the class name to every logging and exception-handling call in this class.
   */
  private final static String CLASS = DB2ApplicationContainerImpl.class.getCanonicalName();
  
  private final static BBPLogger _logger = RepositoryUtils.getLogger();
  

  /**
   * This order fixes the read order in the ResultSet constructor (1 key, 2 bin path, 3 instance, 4
   * database, 5 user, 6 toolkit), so reordering it without changing that constructor would load
   * values into the wrong fields.
   */
  private final static String ALL_COLUMNS =
	"REPOSITORYKEY , BINPATH , INSTANCENAME, DATABASENAME , USERNAME, TOOLKITNAME";

  
  //------------------------------------------------------------------------
  /**
   * Constructor used by impl
   */
  protected DB2ApplicationContainerImpl(int repositoryKey) { 
	// Used by createAndBindImpl; only the key is set here, so the other fields keep their
	// defaults, such as the inherited instance name "db2inst1", until assigned.
	super(repositoryKey);
  }
  
  //------------------------------------------------------------------------
  /**
   * Constructor read from database
   * 
   * @param bcrds
   * @param resultSet
   * @throws BBPException
   */
  DB2ApplicationContainerImpl(BcRepositoryDataSource bcrds, 
	ResultSet resultSet) 
	  throws BBPException {
    
	final String METHOD = "DB2ApplicationContainerImpl";

	// Reads the current row by position, with i running from 1 to 6 to match ALL_COLUMNS.
	try {
      // See ALL_COLUMNS for column order
      int i = 1;
      _repositoryKey  = resultSet.getInt(i++);
      // Strings go through getResultString so the blank padding of the fixed-width CHAR columns
      // from createTables is removed, e.g. a DATABASENAME stored in CHAR(20) comes back without
      // trailing spaces.
      _binPath = getResultString(resultSet, i++);
	  // A value from the row replaces the "db2inst1" default; an SQL NULL leaves the field null.
	  _instanceName = getResultString(resultSet, i++);
      _databaseName = getResultString(resultSet, i++);
      _databaseUser = getResultString(resultSet, i++);
      _toolkitName = getResultString(resultSet, i++);

	  // Set after the fields are filled, so a freshly read container does no SQL on commit until a
	  // setter or delete changes its state.
	  setObjectState(RepositoryObjectState.UNCHANGED);
	  
	  // Fetch all using productToolKitUUids for this ApplicationContainer
	  ArrayList<String> userProductToolkitUUids = 
		ApplicationComponentImpl.fetchUsingToolkitUuidsForContainerKey(bcrds, 
			_repositoryKey);
	  // When the lookup yields null, the using-toolkit array is not assigned here.
	  if(userProductToolkitUUids != null)
	  {
	  	// toArray into an array of exactly the list's size fills it in list order.
	  	_usingProductToolkitUUIds = new String[userProductToolkitUUids.size()];
	  	userProductToolkitUUids.toArray(_usingProductToolkitUUIds);
	  }
	  
      _logger.traceFiner("Constructed DB2ApplicationContainerImpl from ResultSet: " + toString(),
		  CLASS, METHOD);

    } catch (SQLException se) {
		
      // handleSQLException returns the BBPException to throw, so the SQLException never leaves
      // this constructor unwrapped.
      throw RepositoryUtils.handleSQLException(se, CLASS, METHOD);
    }
	
  }

  //------------------------------------------------------------------------
  /**
   * createAndBind
   * 
   * @param component configuration containing the DB2ApplicationContainer
   * 
   * @return Repository's impl implementation of the DB2ApplicationContainer
   * 
   * @throws  BBPException
   */
  public static DB2ApplicationContainer createAndBindImpl(
		ApplicationComponent component, 
		String toolkitName,
		String databaseName)
		  throws BBPException
  {
  	final String METHOD = "createAndBind";

  	DB2ApplicationContainerImpl container = null;
    // The data source is needed only to draw the next key; the finally block returns it to the
    // pool even if key generation or binding throws.
    BcRepositoryDataSource bcRepositoryDataSource = BcRepositoryDataSourcePool.checkout();
    try {
	  // This key from the DB2CONTAINER sequence becomes REPOSITORYKEY in the later insert, update
	  // and delete.
	  int repositoryKey = 
		RepositoryUtils.getNextKey(bcRepositoryDataSource, 
			RepositoryUtils.ObjectType.DB2CONTAINER);
	  
      _logger.trace("Creating DB2 ApplicationContainer for component=" + component.toString(),
		  CLASS, METHOD);
      
      container = new DB2ApplicationContainerImpl(repositoryKey);
      
      // Set the immutable parameters
      
      container._toolkitName = toolkitName;
      // Assigned straight to the fields rather than through setters, so no MODIFIED marking
      // happens before the state is set.
      container._databaseName = databaseName;
  
      // NEW, so the commit inserts the container; a setter called later keeps it NEW.
      container.setObjectState(RepositoryObjectState.NEW);
      // Nothing is written to the table here; the row is inserted only when the container is later
      // committed while still NEW.
      component.bindApplicationContainer(container);
      
      
      _logger.trace("Created new DB2ApplicationContainer: " +
		container.toString(), CLASS, METHOD);
    } finally { 
	  BcRepositoryDataSourcePool.checkin(bcRepositoryDataSource);
    }
    
    // Reached only when no exception occurred, so a returned container always carries a drawn key
    // and is bound.
    return container;
	
  }
  
  //------------------------------------------------------------------------
  /**
   * findByDatabaseName
   * 
   * @param databaseName
   * 
   * @return DB2ApplicationContainer
   * 
   * @throws  BBPException
   */
  public static DB2ApplicationContainer findByDatabaseNameImpl(String databaseName)
  	throws BBPException
  {
  	final String METHOD = "findByDatabaseNameImpl";
  	  
  	// DATABASENAME is not declared unique in createTables, so several rows may match; only the
  	// first row reached by next() is turned into a container.
  	final String SQL =
  		"SELECT " +
  		ALL_COLUMNS +
  		" FROM " +
  		RepositoryUtils.schema() +
  		".DB2APPLICATIONCONTAINERS " +
  		"WHERE DATABASENAME = ? ";

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // Checked in only in the finally block, after the constructor has read the row, because that
    // constructor also queries through this same data source.
    BcRepositoryDataSource bcRepositoryDataSource = BcRepositoryDataSourcePool.checkout();

    try {

      statement = bcRepositoryDataSource.prepareStatement(SQL);
      statement.setString(1, databaseName);
      statement.executeQuery();
	  resultSet = statement.getResultSet();

	  // No matching row: handleNoSuchRow is called, and if it returns instead of throwing, the
	  // caller receives null.
	  if(!resultSet.next())
	  {
	  	RepositoryUtils.handleNoSuchRow("DB2 Container", 
			databaseName, null, CLASS, METHOD);
	  	return null;
	  }
	  
      // Built while the data source is still checked out, since the constructor also fetches the
      // using-toolkit UUIDs through it.
      return new DB2ApplicationContainerImpl(bcRepositoryDataSource, resultSet);
	  
    } catch (SQLException sqle) {
    	
  	  throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
  	  
    } finally {
    	
  	  BcRepositoryDataSourcePool.checkin(bcRepositoryDataSource);
    }

  }
  
  //------------------------------------------------------------------------
  /**
   * findByToolkitName
   * 
   * @param toolkitName
   * 
   * @return DB2ApplicationContainer
   * 
   * @throws  BBPException
   */
  public static DB2ApplicationContainer findByToolkitNameImpl(String toolkitName)
  	throws BBPException
  {
  	final String METHOD = "findByToolkitNameImpl";
  	  
  	// TOOLKITNAME is NOT NULL UNIQUE in createTables, so at most one row can match.
  	final String SQL =
  		"SELECT " +
  		ALL_COLUMNS +
  		" FROM " +
  		RepositoryUtils.schema() +
  		".DB2APPLICATIONCONTAINERS "  +
  		"WHERE TOOLKITNAME = ?";

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    BcRepositoryDataSource bcRepositoryDataSource = BcRepositoryDataSourcePool.checkout();

    try {

      statement = bcRepositoryDataSource.prepareStatement(SQL);
      statement.setString(1, toolkitName);
      statement.executeQuery();
	  resultSet = statement.getResultSet();

	  // Same empty-result handling as the database-name lookup: report the missing row, then
	  // return null if no exception was thrown.
	  if(!resultSet.next())
	  {
	  	RepositoryUtils.handleNoSuchRow("DB2Container", 
			toolkitName, null, CLASS, METHOD);
	  	return null;
	  }
	  
      return new DB2ApplicationContainerImpl(bcRepositoryDataSource, resultSet);
	  
    } catch (SQLException sqle) {
    	
  	  throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
  	  
    } finally {
    	
  	  BcRepositoryDataSourcePool.checkin(bcRepositoryDataSource);
    }    
  }
  

  
  //------------------------------------------------------------------------
  /**
   * listContainer
   * 
   * @return Array of DB2ApplicationContainers or an empty Array if none exist
   * 
   * @throws  BBPException
   */

   static DB2ApplicationContainer []listImpl() throws BBPException
  {
  	final String METHOD = "listImpl";
  	  
  	final String SQL =
  		"SELECT " +
  		ALL_COLUMNS +
  		" FROM " +
  		RepositoryUtils.schema() +
  		".DB2APPLICATIONCONTAINERS";

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    BcRepositoryDataSource bcRepositoryDataSource = BcRepositoryDataSourcePool.checkout();

    try {
      _logger.traceFiner("Fetch all DB2 Containers", CLASS, METHOD);
      
      // With no rows the list stays empty and a zero-length array is returned, not null.
      ArrayList<DB2ApplicationContainer> containers = new ArrayList<DB2ApplicationContainer>();
      
      statement = bcRepositoryDataSource.prepareStatement(SQL);
      statement.executeQuery();
	  resultSet = statement.getResultSet();

	  // Each constructor call runs its own query on the same data source while this result set is
	  // still open.
	  while(resultSet.next())
	  {
		containers.add(new DB2ApplicationContainerImpl(bcRepositoryDataSource, resultSet));
	  }
	  
	  // Copies the list into an array of the same length and order; e.g. three rows give an array
	  // of length 3 with indices 0 to 2.
	  DB2ApplicationContainer containerArray[] = new DB2ApplicationContainer[containers.size()];
	  for(int i = 0; i < containerArray.length; i++)
	  {
		containerArray[i] = containers.get(i);
	  }
	  
	  _logger.traceFiner("Returning " + containerArray.length + " DB2 containers",
		  CLASS, METHOD);
	  
	  return containerArray;
  	  
    } catch (SQLException sqle) {
    	
  	  throw RepositoryUtils.handleSQLException(sqle, CLASS, METHOD);
  	  
    } finally {
      // The result set is closed before the data source goes back to the pool, on both the success
      // and the exception path.
      RepositoryUtils.closeResultSet(resultSet);
  	  BcRepositoryDataSourcePool.checkin(bcRepositoryDataSource);
    }
    
  }

  //-----------------------------------------------------------------------
  // Internal Utility Methods
  //-----------------------------------------------------------------------
  
  //------------------------------------------------------------------------
  /**
   * getResultString()
   * 
   * Retrieve the column of a result set as a trimmed string
   * 
   * @param resultSet
   * @param column
   * @return column contents
   * @throws SQLException
   */
  private static String getResultString(ResultSet resultSet, int column)
	throws SQLException
  {
  	// getString returns null for SQL NULL, so trimming happens only for non-null values; e.g.
  	// "db2inst1   " becomes "db2inst1" and null stays null.
  	String result = resultSet.getString(column);
  	
  	if(result != null)
  	  result = result.trim();
  	
  	return result; 
  }

  //-----------------------------------------------------------------------
  // ApplicationContainer Interface Methods
  //-----------------------------------------------------------------------  
   
  //------------------------------------------------------------------------
  /**
  * Get DB2 ComponentType
  * 
  * @return ComponentType
  */
  @Override
  public ApplicationComponent.ComponentType getType()
  {
  	// Every instance of this class reports the DB2 component type, whatever its stored fields.
  	return ApplicationComponent.ComponentType.DB2;
  }
  
  //------------------------------------------------------------------------
  /**
  * Get the base product toolkit UUId from which this is derived.
  * 
  * @return String UUID 
  */
  @Override
  public String getBaseProductToolkitUUId()
  {
  	// A fixed identifier shared by every DB2 container, not read from the table.
  	return "com.ibm.bbp.db2";
  }




 //-----------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public ServerManagementAction[] getServerActions() {
	  // Returns null rather than an empty array, so callers must check for null before iterating.
	  return null;
  }
  
          
 //-----------------------------------------------------------------------
  // Data Source Interface Methods
  //-----------------------------------------------------------------------
  
  //------------------------------------------------------------------------
  /**
   * insertIntoDatabase
   * 
   * @param bcds
   * @throws BBPException
   */
 
  private void insertIntoDatabase(BcRepositoryDataSource bcrds) 
  	throws BBPException 
	{
  	final String METHOD = "insertIntoDatabase";
 	
  	// The column list order must match the bind order below: key first, then the five string
  	// fields.
  	final String SQL =
  		" INSERT INTO " +
		RepositoryUtils.schema() +
		".DB2APPLICATIONCONTAINERS (" +
		" REPOSITORYKEY , BINPATH , INSTANCENAME, DATABASENAME , USERNAME , TOOLKITNAME )" + 
		" VALUES( ?, ?, ?, ?, ?, ? )";

    PreparedStatement statement = null;
    try 
	{
      statement = bcrds.prepareStatement(SQL);

      // i counts JDBC parameter positions from 1 to 6.
      int i = 1;
      statement.setInt(i++, _repositoryKey);
      statement.setString(i++, _binPath);
	  statement.setString(i++, _instanceName); 
      statement.setString(i++, _databaseName);
      statement.setString(i++, _databaseUser);
	  statement.setString(i++, _toolkitName);

      statement.executeUpdate();
      
      _logger.trace("Inserted " + toString() + " into DB2 Application Containers table.", 
		CLASS, METHOD);
      
    } catch (SQLException se) {
	
      // A unique violation (REPOSITORYKEY and TOOLKITNAME are both UNIQUE in createTables) is
      // reported with the repository key as identifier; any other error goes through
      // handleSQLException.
      if(RepositoryUtils.isUniqueViolation(se))
        throw RepositoryUtils.handleUniqueViolation("DB2COntainer",
			Integer.toString(_repositoryKey), se, CLASS, METHOD);
      else
		throw RepositoryUtils.handleSQLException(se, CLASS, METHOD);
		
    }
    
  }

  //------------------------------------------------------------------------
  /**
   * updateInDatabase
   * 
   * @param bcds
   * @throws BBPException
   */

  private void updateInDatabase(BcRepositoryDataSource bcrds) 
  	throws BBPException 
  {
  	final String METHOD = "updateInDatabase";

  	// Every non-key column is rewritten from the current fields, so one setter call still writes
  	// all five values; the key is bound last as parameter 6.
  	final String SQL =
  		" UPDATE " +
		RepositoryUtils.schema() +
		".DB2APPLICATIONCONTAINERS SET " +
		" BINPATH = ? , INSTANCENAME = ?, DATABASENAME = ?, USERNAME = ?, TOOLKITNAME = ? " +
		" WHERE REPOSITORYKEY = ?";

    PreparedStatement statement = null;

    try 
	{
      statement = bcrds.prepareStatement(SQL);
	  int i = 1;
      statement.setString(i++, _binPath);
	  statement.setString(i++, _instanceName);
      statement.setString(i++, _databaseName);
      statement.setString(i++, _databaseUser);
	  statement.setString(i++, _toolkitName);
	  statement.setInt(i++, _repositoryKey);
      
      // executeUpdate returns the number of rows changed; zero means no row carries this
      // repository key.
      if(statement.executeUpdate() < 1)
        RepositoryUtils.handleNoSuchRow("DB2 Container",
			null, null, CLASS, METHOD);
      else
        _logger.trace("Updated " + toString() + " in DB2ApplicationContainers table.",
			CLASS, METHOD);
			
    } catch (SQLException se) {
		
      throw RepositoryUtils.handleSQLException(se, CLASS, METHOD);
	  
    }
    
  }

  //------------------------------------------------------------------------
  /**
   * deleteFromDatabase
   * 
   * @param bcds
   * @throws BBPException
   */
  private void deleteFromDatabase(BcRepositoryDataSource bcrds) 
  	throws BBPException 
  {

  	final String METHOD = "deletefromDatabase";
  	
  	final String SQL =
  		"DELETE FROM " +
		RepositoryUtils.schema() +
		".DB2APPLICATIONCONTAINERS " +
		"WHERE REPOSITORYKEY = ?";


    PreparedStatement statement = null;

    try 
	{
	  statement = bcrds.prepareStatement(SQL);
	  statement.setInt(1, _repositoryKey);
	  
      // Zero rows deleted means the key was not in the table; the result is reported but execution
      // continues to deleteKey if no exception is thrown.
      if(statement.executeUpdate() < 1)
        RepositoryUtils.handleNoSuchRow("DB2 Container",
			Integer.toString(_repositoryKey), null, CLASS, METHOD);
      else
        _logger.trace("Deleted " + toString() + " from DB2ApplicationContainers table.",
			CLASS, METHOD);
			
	  // After the row delete, the repository key is passed to deleteKey under DB2CONTAINER, the
	  // same type used to draw it in createAndBindImpl.
	  RepositoryUtils.deleteKey(bcrds, _repositoryKey, RepositoryUtils.ObjectType.DB2CONTAINER);

    } catch (SQLException se) {
	  
      throw RepositoryUtils.handleSQLException(se, CLASS, METHOD);
	  
    }
    
  }


  //------------------------------------------------------------------------
  /**
  * Read in a single DB2ApplicationContainer from DataSource
  * 
  * @param bcds
  * @param containerRepositoryKey
  * @throws BBPException
  */
  
  static DB2ApplicationContainer fetchContainerImpl(
		BcRepositoryDataSource bcds, 
		int containerRepositoryKey) 
	  throws BBPException 
  	{
  	final String METHOD = "fetchContainerImpl";
    	  	
  	// Unlike the public lookups, this uses the caller's data source and neither checks it out nor
  	// in; the caller owns it for the whole call.
  	final String SQL =
  		"SELECT " +
  		ALL_COLUMNS +
  		" FROM " +
  		RepositoryUtils.schema() +
  		".DB2APPLICATIONCONTAINERS " +
  		"WHERE REPOSITORYKEY = ?";

    PreparedStatement statement = null;
    ResultSet resultSet = null;
    
    try{
      _logger.traceFiner("Fetch Was Container with key=" + containerRepositoryKey, CLASS, METHOD);

      statement = bcds.prepareStatement(SQL);
      statement.setInt(1, containerRepositoryKey);
      
      statement.executeQuery();
      resultSet = statement.getResultSet();
		
      if(!resultSet.next()) {
	  	
        RepositoryUtils.handleNoSuchRow("DB2Container",
			"KEY=" + containerRepositoryKey, null, CLASS, METHOD);
			
	  	return null;
		
      } else {
	  	
	    return new DB2ApplicationContainerImpl(bcds, resultSet);
      }
      
    } catch (SQLException se) {
    	
      throw RepositoryUtils.handleSQLException(se, CLASS, METHOD);
      
    } finally {
      // The constructor has consumed the row before this runs, so closing the result set here is
      // safe on every path.
      RepositoryUtils.closeResultSet(resultSet);
    }

  }

  //------------------------------------------------------------------------
  /**
   * commitChanges
   */
  @Override
  public void commitChanges()
  	throws BBPException
  {
	// Checks out a data source only for the commit and returns it in finally even when the commit
	// throws.
	BcRepositoryDataSource bcrds = BcRepositoryDataSourcePool.checkout();
	try
	{
	  commitToRepository(bcrds);
	}
	finally
	{
	  BcRepositoryDataSourcePool.checkin(bcrds);
	}		
  }

  //------------------------------------------------------------------------
  /**
   * commitToRepository
   */
  @Override
  void commitToRepository(BcRepositoryDataSource bcrds)
  	throws BBPException
  {
	final String METHOD = "commitToRepository";
	
	// Runs before the state is read, so when it throws, no SQL runs and the state is left
	// unchanged.
	RepositoryUtils.checkUpdatesAllowed(CLASS, METHOD);
	
    RepositoryObjectState objectState = getObjectState();

	// NEW inserts, MODIFIED updates, DELETED deletes and then each bumps the change id; any other
	// state such as UNCHANGED runs no SQL.
	switch(objectState)
	{
		case NEW:
		    insertIntoDatabase(bcrds);
		    RepositoryUtils.updateChangeId(bcrds);
			break;
		
	    case MODIFIED:
		    updateInDatabase(bcrds);
		    RepositoryUtils.updateChangeId(bcrds);
			break;
			
		case DELETED:
		    deleteFromDatabase(bcrds);
      	    RepositoryUtils.updateChangeId(bcrds);
			break;
			
		default:
			break;
	}
		
	// Reached only if the chosen action did not throw; e.g. a NEW container committed twice is
	// inserted once, and the second commit does nothing.
	setObjectState(RepositoryObjectState.UNCHANGED);
  }

  //-----------------------------------------------------------------------
  /**
   * createTables
   * 
   * @param bcrds
   * @throws BBPException
   */
  public static void createTables(BcRepositoryDataSource bcrds)
  	throws BBPException
  {
   	// REPOSITORYKEY and TOOLKITNAME are unique, which the insert relies on for its
   	// unique-violation check; CHAR columns are fixed-width, hence the trimming on read.
   	final String SQL = 
   	  " CREATE TABLE " +
	  RepositoryUtils.schema() +
	  ".DB2APPLICATIONCONTAINERS ( " +
	  " REPOSITORYKEY INTEGER NOT NULL UNIQUE, " +
	  " TOOLKITNAME " + RepositoryUtils.utf8_char( 254 ) + " NOT NULL UNIQUE, " +
	  " BINPATH " + RepositoryUtils.utf8_varchar(1000) +", " +
	  " INSTANCENAME " + RepositoryUtils.utf8_char( 20 ) + ", " +
	  " DATABASENAME " + RepositoryUtils.utf8_char( 20 ) + ", " +
	  " USERNAME " + RepositoryUtils.utf8_char( 30 ) +
	  " )";
	
	RepositoryUtils.createTable(bcrds, 
		bcrds.getSchema() + ".DB2APPLICATIONCONTAINERS",
		SQL);
	
  }
  
  //-----------------------------------------------------------------------
  /**
   * dropTables
   * 
   * @param bcrds
   * @throws BBPException
   */
  public static void dropTables(BcRepositoryDataSource bcrds)
  	throws BBPException
  {
	RepositoryUtils.dropTable(bcrds, 
		bcrds.getSchema() + ".DB2APPLICATIONCONTAINERS");
	
  }
  
  //-----------------------------------------------------------------------
  // Abstract Object methods
  //-----------------------------------------------------------------------
  
  //------------------------------------------------------------------------
  /**
   * toString()
   * 
   * @return String description
   */

  @Override
  public String toString()
  {
  	// Used in the trace messages; e.g. key 7, toolkit "kit" and database "SAMPLE" give
  	// "DB2ApplicationContainer(7:kit:SAMPLE)".
  	return
	  "DB2ApplicationContainer(" +
	  _repositoryKey +
	  ":" +
      _toolkitName +
	  ":" +
	  _databaseName +
	   ")";
  }
  
}
