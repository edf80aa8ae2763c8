/*
 * Gives an Apache-type application component its own repository row holding only the context root.
 * Every other property, the container, logs and parent links are delegated to a wrapped
 * ApplicationComponentImpl. A component is either built new in the NEW state by createImpl, which
 * takes a fresh key and binds it to its parent, or loaded from an existing base component in the
 * UNCHANGED state. Changing the context root marks the object MODIFIED. commitToRepository then
 * writes the base and this table according to that state and resets it to UNCHANGED. createTables
 * and dropTables manage the table that the insert, update, delete and load queries use.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplicationVariable;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class ApacheApplicationComponentImpl extends ApacheApplicationComponent
{
  public static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor (C) COPYRIGHT 2008, 2009 " +
    "All Rights Reserved. US Government Users restricted Rights -  " +
    "Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
    "Contract with Example Vendor Corp.";

  /**
   * Passed as the source class name to every trace call and to the exception helpers.
   */
  private static final String CLASS = ApacheApplicationComponentImpl.class.getCanonicalName();

  private static BBPLogger _logger = RepositoryUtils.getLogger();

  /**
   * Holds all component data except the context root, so nearly every accessor here just forwards
   * to it.
   */
  private ApplicationComponentImpl _base = null;

  /**
   * Stays null when a loaded component has no row in this table or the row's column is empty.
   */
  private String _contextRoot = null;
  
  /**
   * Builds an unsaved component whose key the caller has already allocated; the NEW state makes
   * the next commit insert both the base row and this table's row.
   */
  ApacheApplicationComponentImpl(int repositoryKey, 
                                 ServerApplication parent,
                                 String id) 
  {
    _base = new ApplicationComponentImpl(repositoryKey,
                                         parent,
                                         ApplicationComponent.ComponentType.APACHE,
                                         id);
    // The base and this object share one key, so the row in this table is found by the same
    // REPOSITORYKEY as the base component.
    _repositoryKey = repositoryKey;
    setObjectState(RepositoryObjectState.NEW);
  }

  /**
   * Loads the Apache-specific part for a base component that has already been read, matching on
   * the base's key.
   */
  ApacheApplicationComponentImpl(BcRepositoryDataSource dataSource,
                                 ApplicationComponentImpl base) throws BBPException
  {
    _base = base;
    _repositoryKey = _base._repositoryKey;

    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try 
    {
      String queryString = "SELECT * FROM " + _fullTablename + 
                           " WHERE REPOSITORYKEY = ? ";

      statement = dataSource.prepareStatement(queryString);
      statement.setInt(1, _repositoryKey);

      // The result returned by executeQuery is discarded; the rows are read through getResultSet
      // instead.
      statement.executeQuery();

      resultSet = statement.getResultSet();
      // Only the first matching row is read; with no row the component is still built, with a null
      // context root and no error.
      if (resultSet.next())
      {
        _logger.traceFiner("Fetched apache specific data from " +
                           "ApacheApplicationComponents.", 
                           CLASS, "ApacheApplicationComponentImpl");

        _contextRoot = RepositoryUtils.getResultString(resultSet, COL_CONTEXTROOT);

      }
    }
    catch (SQLException e)
    {
      throw RepositoryUtils.handleSQLException(e, CLASS, "ApacheApplicationComponentImpl");
    }
    finally
    {
      // The result set is closed whether the read succeeds or an SQLException has been turned into
      // a BBPException.
      RepositoryUtils.closeResultSet(resultSet);
    }

    // Marks the freshly loaded values as matching the database, so a commit without changes does
    // not rewrite this table.
    setObjectState(RepositoryObjectState.UNCHANGED);

    _logger.traceFiner("Constructed apache application component from base component: " + this.toString(),
                       CLASS, "ApacheApplicationComponentImpl");
  }

  /**
   * Takes a key from the APPLICATIONCOMPONENT sequence, builds the component and binds it to the
   * parent. Nothing is written to the component tables until commitToRepository runs. The pooled
   * data source is checked back in even when getting the key or binding throws.
   */
  static ApacheApplicationComponent createImpl(ServerApplication parent,
                                               String id) throws BBPException
  { 
    BcRepositoryDataSource dataSource = BcRepositoryDataSourcePool.checkout();
    try
    {
      int keyValue = RepositoryUtils.getNextKey(dataSource, RepositoryUtils.ObjectType.APPLICATIONCOMPONENT);
      
      ApacheApplicationComponentImpl component = new ApacheApplicationComponentImpl(keyValue, parent, id);

      parent.bindApplicationComponent(component);

      _logger.trace("Created new ApplicationComponent: " + component.toString(), 
                    CLASS, "createImpl");

      return component;
    }
    finally
    {
      BcRepositoryDataSourcePool.checkin(dataSource);
    }
  }

  public String toString()
  {
    return "ApacheApplicationComponent(repositoryKey:" + _repositoryKey + 
           ",componentId:" + getId() +
           ")";
  }

  public ApplicationVariable[] getApplicationVariables()
  {
    return _base.getApplicationVariables();
  }
  public void setApplicationVariables(ApplicationVariable[] applicationVariables)
  {
    _base.setApplicationVariables(applicationVariables);
  }

  public String getApplicationVariablesXml()
  {
    return _base.getApplicationVariablesXml();
  }
  public void setApplicationVariablesXml(String applicationVariablesXml)
  {
    _base.setApplicationVariablesXml(applicationVariablesXml);
  }

  public boolean getAutostart()
  {
    return _base.getAutostart();
  }
  public void setAutostart(boolean autostart)
  {
    _base.setAutostart(autostart);
  }

  public boolean getAutostop()
  {
    return _base.getAutostop();
  }
  public void setAutostop(boolean autostop)
  {
    _base.setAutostop(autostop);
  }

  public String getContextRoot()
  {
    return _contextRoot;
  }
  /**
   * Only this setter changes this object's state; the forwarded setters leave it alone.
   */
  public void setContextRoot(String contextRoot)
  {
    _contextRoot = contextRoot;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  
  public String getInstallPath()
  {
    return _base.getInstallPath();
  }
  public void setInstallPath(String installPath)
  {
    _base.setInstallPath(installPath);
  }
  /**
   * True only when the bound container is an ApacheApplicationContainer whose toolkit name equals
   * "Ext" or "Int", ignoring case. For example, "int" gives true, while a null container or
   * another container type gives false.
   */
  public boolean usesBuiltinContainer()
  {
    boolean ret = false;
    
    AbstractApplicationContainer aac = getContainer();
    if (null != aac)
      if (aac instanceof ApacheApplicationContainer)
      {
        ApacheApplicationContainer apac = (ApacheApplicationContainer) aac;
        
        if (apac.getToolkitName().equalsIgnoreCase(ApacheApplicationContainer.TOOLKITNAME_APACHE_EXTERNAL) ||
            apac.getToolkitName().equalsIgnoreCase(ApacheApplicationContainer.TOOLKITNAME_APACHE_INTERNAL))
          ret = true;
      }
    
    return ret;
  }
  public AbstractApplicationContainer getContainer()
  {
    return _base.getContainer();
  }
  public String[] getInterimVrli()
  {
    return _base.getInterimVrli();
  }
  public void addInterimVrli(String vrli)
  {
    _base.addInterimVrli(vrli);
  }
  public void removeInterimVrli(String vrli)
  {
    _base.removeInterimVrli(vrli);
  }
  public void clearInterimVrli()
  {
    _base.clearInterimVrli();
  }
  public ProblemReportingGatherFile[] getGatherFiles()
  {
    return _base.getGatherFiles();
  }
  public String getId()
  {
    return _base.getId();
  }
  
  public ProblemMonitoringLog[] getLogs()
  {
    return _base.getLogs();
  }
  
  public ComponentState getState()
  {
    return _base.getState();
  }
  public void setState(ComponentState state)
  {
    _base.setState(state);
  }
  
  public String getUninstallPaths()
  {
    return _base.getUninstallPaths();
  }
  
  public void setUninstallPaths(String uninstallPaths)
  {
    _base.setUninstallPaths(uninstallPaths);
  }
  
  public String getVrli()
  {
    return _base.getVrli();
  }
  public void setVrli(String vrli)
  {
    _base.setVrli(vrli);
  }
  public ServerApplication getParent()
  {
    return _base.getParent();
  }
  String getProductToolkitUUId()
  {
    return _base.getProductToolkitUUId();
  }

  /**
   * Walks from the component to its server application and on to the product, returning false if
   * either link is null. Otherwise it compares the product's toolkit UUID with the given id.
   */
  private boolean isProduct(String toolkitId)
  {
   ServerApplication p = getParent();
   if (null == p)
     return false;
   Product product = p.getParent();
   if (null == product)
     return false;
   return toolkitId.equals(product.getToolkitUUId());
  }
  /**
   * The base's configured actions are used unless the component runs in a built-in container and
   * its product is neither Apache toolkit. For example, an "Int" container under a product with id
   * com.ibm.bbp.apache.internal gets the base actions. The same container under any other product
   * gets the fixed Start, Stop, Restart and Status array.
   */
  public ServerManagementAction[] getServerActions()
  {
    ServerManagementAction[] sma = null;
    
    if (!usesBuiltinContainer() || 
        isProduct("com.ibm.bbp.apache.external") || 
        isProduct("com.ibm.bbp.apache.internal"))
      sma = _base.getServerActions();
    else
    {
      // The two numbers for each action are passed to BuiltinServerManagementAction unchanged;
      // Status gets POLLTIME_30_SECS for both.
      sma = new ServerManagementAction[]{new BuiltinServerManagementAction("Start",
                                                                           0,
                                                                           60), 
                                         new BuiltinServerManagementAction("Stop",
                                                                           0,
                                                                           60), 
                                         new BuiltinServerManagementAction("Restart",
                                                                           0,
                                                                           120), 
                                         new BuiltinServerManagementAction("Status",
                                                                           POLLTIME_30_SECS,
                                                                           POLLTIME_30_SECS)};
    }
    
    return sma;
  }
  public void bindApplicationContainer(AbstractApplicationContainer applicationContainer) throws BBPException
  {
    // Can be any type of ApplicationContainer, so just pass onto _base
    _base.bindApplicationContainer(applicationContainer);    
  }
  void bindProblemMonitoringLog(ProblemMonitoringLog log)
  {
    _base.bindProblemMonitoringLog(log);
  }
  void bindProblemReportingGatherFile(ProblemReportingGatherFile gatherFile)
  {
    _base.bindProblemReportingGatherFile(gatherFile);
  }
  void bindServerManagementAction(ServerManagementAction serverManagementAction)
  {
    _base.bindServerManagementAction(serverManagementAction);
  }

  /**
   * Used only for the built-in Status action.
   */
  private static final int POLLTIME_30_SECS = 30;
  
  /**
   * Writes one row with the shared key and the context root. A unique violation is reported as a
   * duplicate ApplicationComponent with this id; any other SQL error goes through the generic
   * handler.
   */
  private void insertIntoDatabase(BcRepositoryDataSource dataSource) throws BBPException
  {
    PreparedStatement statement = null;

    try {
      String queryString = "INSERT INTO " + _fullTablename + 
      " (" +
      " REPOSITORYKEY, CONTEXTROOT)" +
      " VALUES(?,?)";

      statement = dataSource.prepareStatement(queryString);
      statement.setInt(1, _repositoryKey);
      statement.setString(2, _contextRoot);

      statement.executeUpdate();

      _logger.trace("Inserted " + this.toString() + " into ApacheApplicationComponents table.",
                    CLASS, "insertIntoDatabase");

    } catch (SQLException e) {
      if (RepositoryUtils.isUniqueViolation(e)) {
        throw RepositoryUtils.handleUniqueViolation("ApplicationComponent", getId(), e, CLASS, "insertIntoDatabase");
      } else {
        throw RepositoryUtils.handleSQLException(e, CLASS, "insertIntoDatabase");
      }
    }
  }

  /**
   * Rewrites the context root for this key. When no row matches, handleNoSuchRow is called with
   * the component id instead of tracing.
   */
  private void updateInDatabase(BcRepositoryDataSource dataSource) throws BBPException
  {
    PreparedStatement statement = null;

    try {
      String queryString = "UPDATE " + _fullTablename +
      " SET" +
      " CONTEXTROOT = ? " +
      " WHERE REPOSITORYKEY = ?";

      statement = dataSource.prepareStatement(queryString);
      statement.setString(1, _contextRoot);
      statement.setInt(2, _repositoryKey);

      int count = statement.executeUpdate();

      if (count < 1) {
        RepositoryUtils.handleNoSuchRow("ApplicationComponent", getId(), null, CLASS, "updateInDatabase");
      } else {
        _logger.trace("Updated " + this.toString() + " in ApacheApplicationComponents table.",
                      CLASS, "updateInDatabase");
      }
    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "updateInDatabase");
    }
  }

  /**
   * Removes this table's row by key. A count below one is passed to handleNoSuchRow under the name
   * ApacheApplicationComponent.
   */
  private void deleteFromDatabase(BcRepositoryDataSource dataSource) throws BBPException
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      String queryString = "DELETE FROM " + _fullTablename + 
      " WHERE REPOSITORYKEY = ?";

      statement = dataSource.prepareStatement(queryString);
      statement.setInt(1, _repositoryKey);

      int count = statement.executeUpdate();

      if (count < 1) {
        RepositoryUtils.handleNoSuchRow("ApacheApplicationComponent", getId(), null, CLASS, "deletefromDatabase");
      } else {
        _logger.trace("Deleted " + this.toString() + " from ApacheApplicationComponents table.",
                      CLASS, "deletefromDatabase");
      }
    } catch (SQLException e) {
      throw RepositoryUtils.handleSQLException(e, CLASS, "deletefromDatabase");
    } finally {
      RepositoryUtils.closeResultSet(resultSet);
    }
  }

  private void commitSubordinates(BcRepositoryDataSource dataSource) throws BBPException 
  {
  }

  /**
   * Fails early through checkUpdatesAllowed before touching either table. Whatever its own state,
   * the base is committed in every branch, so changes made through the forwarded setters still
   * reach the database when this object is UNCHANGED.
   */
  void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException
  {
    RepositoryUtils.checkUpdatesAllowed(CLASS, "commitToRepository");

    switch (getObjectState()) {
      // The base is committed before this row is inserted, and the change id is bumped only after
      // this table has been written.
      case NEW: {
        _base.commitToRepository(dataSource);
        insertIntoDatabase(dataSource);
        RepositoryUtils.updateChangeId(dataSource);
        commitSubordinates(dataSource);
        break;
      }
      case MODIFIED: {
        _base.commitToRepository(dataSource);
        updateInDatabase(dataSource);
        RepositoryUtils.updateChangeId(dataSource);
        commitSubordinates(dataSource);
        break;
      }
      // Runs in reverse order: this row is deleted first, and only then is the base marked deleted
      // and committed.
      case DELETED: {
        commitSubordinates(dataSource);
        deleteFromDatabase(dataSource);
        _base.delete();
        _base.commitToRepository(dataSource);
        RepositoryUtils.updateChangeId(dataSource);
        break;
      }
      case UNCHANGED: {
        _base.commitToRepository(dataSource);
        commitSubordinates(dataSource);
        break;
      }
    }

    // Reached only when no step threw; after a failure the state is kept, so a later commit
    // repeats the same branch.
    setObjectState(RepositoryObjectState.UNCHANGED);
  }

  /*-- Database table definition bits follow --*/

  private static String COL_REPOSITORYKEY = "REPOSITORYKEY";
  /**
   * Column names shared by the CREATE TABLE statement and by the loading constructor's result
   * lookup.
   */
  private static String COL_CONTEXTROOT   = "CONTEXTROOT";
  
  private static final String _shortTablename = "APACHEAPPLICATIONCOMPONENTS";

  /**
   * Schema-qualified once when the class loads; every query and the create and drop calls use this
   * name.
   */
  private static final String _fullTablename = RepositoryUtils.schema() + "." + _shortTablename;

  /**
   * Defines a unique, non-null integer key column and a context root column of RepositoryUtils'
   * UTF-8 varchar type with length 256.
   */
  static public void createTables(BcRepositoryDataSource dataSource) throws BBPException
  {
    int attempts = 0;
    int errno = 0;

    String stmt = "CREATE TABLE " + _fullTablename + " ( " +
    COL_REPOSITORYKEY + " " +
    "INTEGER NOT NULL UNIQUE, " +
    COL_CONTEXTROOT + " " + 
    RepositoryUtils.utf8_varchar(256) + 
    ")";

    if (!RepositoryUtils.createTable(dataSource, _fullTablename, stmt) && attempts != 0)
    {
      dataSource.reorgTable(_shortTablename);
    }
  }

  /**
   * Drops only this component's table; base component tables are left alone.
   */
  static public void dropTables(BcRepositoryDataSource dataSource) throws BBPException 
  {
    RepositoryUtils.dropTable(dataSource, _fullTablename);
  }
}
