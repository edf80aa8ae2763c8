package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * The DB2ApplicationContainer is an abstract ApplicationContainer that represents
 * the state of a DB2 application container (instance, database, user and bin path).
 * 
 * Note: This class cannot be instantiated as it is abstract so you must use createAndBind
 * 
 * @see  com.ibm.bbp.bcrepository.AbstractApplicationContainer
 */

public abstract class DB2ApplicationContainer extends AbstractApplicationContainer {
	
  public static final String COPYRIGHT = 
	"Licensed Materials - Property of Example Corp (C) COPYRIGHT 2008, 2008 " +
	"All Rights Reserved. US Government Users restricted Rights -  Use, " +
	"Duplication or Disclosure restricted by GSA ADP Schedule Contract " +
	"with Example Corp.";
  
  /**
   * Defaults to "db2inst1" so a container built through createAndBind has an instance name before
   * any setter runs. A row read from the repository overwrites it, and a SQL NULL there leaves it
   * null.
   */
  String _instanceName = "db2inst1";
  
  String _binPath;
  String _databaseName;
  
  String _databaseUser;
  

  //------------------------------------------------------------------------
  /**
   * Constructor used by impl
   */
  protected DB2ApplicationContainer(int repositoryKey) {
	  
	  super(repositoryKey);
  }

  //-----------------------------------------------------------------------
  /**
   * Default constructor
   */
  protected DB2ApplicationContainer()
  {
  }

  //-----------------------------------------------------------------------
  /**
   * createAndBind
   * 
   * @param component configuration containing the ApplicationContainer
   * 
   * @return Repository's impl implementation of the ApplicationContainer
   * 
   * @throws  BBPException
   */
  
  public static DB2ApplicationContainer createAndBind(
		ApplicationComponent component, 
		String toolkitName,
		String databaseName)
		  throws BBPException
  {
	// Only the toolkit name and database name are set on the new container. Bin path and user stay
	// null until their setters run, and nothing is written until commitChanges.
	return DB2ApplicationContainerImpl.createAndBindImpl(component, toolkitName, databaseName);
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
  public static DB2ApplicationContainer findByDatabaseName(String databaseName)
  	throws BBPException
  {
  	return DB2ApplicationContainerImpl.findByDatabaseNameImpl(databaseName);
  }
  
  //------------------------------------------------------------------------
  /**
   * findByToolkitName
   * 
   * @param toolKitname
   * 
   * @return DB2ApplicationContainer
   * 
   * @throws  BBPException
   */
  public static DB2ApplicationContainer findByToolkitName(String toolKitName)
  	throws BBPException
  {
  	return DB2ApplicationContainerImpl.findByToolkitNameImpl(toolKitName);
  }

  //------------------------------------------------------------------------
  /**
   * listContainers
   * 
   * @return Array of DB2ApplicationContainers or an empty Array if none exist
   * 
   * @throws  BBPException
   */

  public static DB2ApplicationContainer []list() 
    throws BBPException
  {
  	return DB2ApplicationContainerImpl.listImpl();
  }

  //------------------------------------------------------------------------
  /**
   * Get the ServerManagementActions for this DB2 container
   * 
   * @return array of action
   */
  @Override
  abstract public ServerManagementAction[] getServerActions();

  //------------------------------------------------------------------------
  /**
   * getDatabaseName
   * 
   * @return String - databaseName
   */
  public String getDatabaseName()
  {
  	return _databaseName;
  }

  //------------------------------------------------------------------------
  /**
   * setDatabaseName
   * 
   */
  public void setDatabaseName(String databaseName)
  {
  	_databaseName = databaseName;
	// Each setter marks the container MODIFIED; a NEW container stays NEW, so it is still inserted.
	// commitToRepository maps MODIFIED to an UPDATE keyed on the repository key.
	setObjectState(RepositoryObjectState.MODIFIED);
  }

  //------------------------------------------------------------------------
  /**
   * getBinPath
   * 
   * @return String binPath
   */
  public String getBinPath()
  {
  	return _binPath;
  }

  //------------------------------------------------------------------------
  /**
   * setBinPath
   * 
   */
  public void setBinPath(String binPath)
  {
  	_binPath = binPath;
	setObjectState(RepositoryObjectState.MODIFIED);
  }
  
  //------------------------------------------------------------------------
  /**
   * getDatabaseUser
   * 
   * @return String user
   */
  public String getDatabaseUser()
  {
  	return _databaseUser;
  }

  //------------------------------------------------------------------------
  /**
   * setDatabaseUser
   * 
   */
  public void setDatabaseUser(String databaseUser)
  {
  	_databaseUser = databaseUser;
	setObjectState(RepositoryObjectState.MODIFIED);
  }
  
  //------------------------------------------------------------------------
  /**
   * getInstanceName
   * 
   * @return String instance Name
   */
  public String getInstanceName()
  {
	// Values read from the repository come back trimmed, so the trailing blanks of the fixed-width
	// CHAR column are not part of the name.
	return _instanceName;
  }
  
  //------------------------------------------------------------------------
  /**
   * setInstanceName
   * 
   */
  public void setInstanceName(String instanceName)
  {
	_instanceName = instanceName;
	setObjectState(RepositoryObjectState.MODIFIED);
  }
  

  
  //------------------------------------------------------------------------
  /**
   * printAdditional()
   */
  @Override
  protected void printAdditional(PrintStream ps, String indent)
  {
  	// Angle brackets mark where each value starts and ends, so empty or blank values stay visible
  	// in the dump. A null field prints as "null".
  	ps.println(indent + "binPath=<" + getBinPath() + ">");
    ps.println(indent + "instanceName=<" + getInstanceName() + ">");  
    ps.println(indent + "databaseName=<" + getDatabaseName() + ">");
    ps.println(indent + "databaseUser=<" + getDatabaseUser() + ">");	
  }
  
}
