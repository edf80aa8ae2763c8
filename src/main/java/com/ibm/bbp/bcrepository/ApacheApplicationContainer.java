package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Represents a {@link AbstractApplicationContainer} of type APACHE.
 */
public abstract class ApacheApplicationContainer extends AbstractApplicationContainer
{
  /**
   * Toolkit names that ApacheApplicationComponentImpl.usesBuiltinContainer compares against,
   * ignoring case.
   */
  public final static String TOOLKITNAME_APACHE_EXTERNAL = "Ext";
  public final static String TOOLKITNAME_APACHE_INTERNAL = "Int";

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of Example Vendor (C) COPYRIGHT 2007, 2007 " +
    "All Rights Reserved. US Government Users restricted Rights -  " +
    "Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
    "Contract with Example Vendor Corp.";
  
  /**
   * For a container whose repository key is already known; the no-argument form leaves the key to
   * the superclass.
   */
  protected ApacheApplicationContainer(int repositoryKey)
  {
    super(repositoryKey);
  }

  protected ApacheApplicationContainer()
  {
    super();
  }
  
   /**
    * Create an ApacheApplicationContainer and bind it to an ApplicationComponent.
    * 
    * @param component {@link ApplicationComponent} This container should be bound to.
    * @param toolkitName {@link String} ToolkitName of the  ApacheApplicationContainer
    *    type to create.
    * @return {@link ApacheApplicationContainer} Newly-created ApacheApplicationContainer
    *    of type toolkitName bound to ApplicationComponent component.  
    * @throws BBPException if there are any problems interacting with the 
    *    Component Repository.
    */
   public static ApacheApplicationContainer createAndBind(ApplicationComponent component, String toolkitName) throws BBPException
   {
     // The static factory and finders all delegate to ApacheApplicationContainerImpl.
     return ApacheApplicationContainerImpl.createAndBindImpl(component, toolkitName);
   }
   /**
   * Returning the ApacheApplicationContainer
   * that has a configFilePath of configFilePath.  
   * 
   * @param configFilePath {@link String} value of config file path 
   *   for which to search.
   * @return {@link ApacheApplicationContainer} matching the search arg.
   * @throws BBPException
   */
  public static ApacheApplicationContainer findByConfigFilePath(String configFilePath) throws BBPException
  {
    return ApacheApplicationContainerImpl.findByConfigFilePathImpl(configFilePath);
  }
  /**
   * Returning the ApacheApplicationContainer
   * that has a toolkitName of toolkitName.  
   * 
   * @param toolkitName {@link String} value of ToolkitName for 
   *    which to search.
   * @return {@link ApacheApplicationContainer} matching the search arg.
   * @throws BBPException
   */
  public static ApacheApplicationContainer findByToolkitName(String toolkitName) throws BBPException
  {
    return ApacheApplicationContainerImpl.findByToolkitNameImpl(toolkitName);
  }
  /**
   * Returning the ApacheApplicationContainers.
   * 
   * @return array of {@link ApacheApplicationContainer}.
   * @throws BBPException
   */
  public static ApacheApplicationContainer[] list() throws BBPException
  {
    return ApacheApplicationContainerImpl.listImpl();
  }

  /**
   * Each concrete container supplies its own server actions.
   */
  public abstract ServerManagementAction[] getServerActions();

  public String getCgiBinPath()
  {
    return _cgiBinPath;
  }
  /**
   * Each setter marks the container MODIFIED even when the new value equals the old one, so the
   * next commit writes it.
   */
  public void   setCgiBinPath(String cgiBinPath)
  {
    _cgiBinPath = cgiBinPath;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  public String getConfigFilePath()
  {
    return _configFilePath;
  }
  public void   setConfigFilePath(String configFilePath)
  {
    _configFilePath = configFilePath;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  public String getDocRoot()
  {
    return _docRoot;
  }
  public void   setDocRoot(String docRoot)
  {
    _docRoot = docRoot;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  public String getLogFilePath()
  {
    return _logFilePath;
  }
  public void   setLogFilePath(String logFilePath)
  {
    _logFilePath = logFilePath;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  public String getPidFilePath()
  {
    return _pidFilePath;
  }
  public void   setPidFilePath(String pidFilePath)
  {
    _pidFilePath = pidFilePath;
    setObjectState(RepositoryObjectState.MODIFIED);
  }
  public String getInitdScriptName()
  {
    return _initdScriptName;
  }
  public void   setInitdScriptName(String initdScriptName)
  {
    _initdScriptName = initdScriptName;
    setObjectState(RepositoryObjectState.MODIFIED);
  }

  /**
   * All paths are null until set or loaded.
   */
  protected String _docRoot = null;
  protected String _cgiBinPath = null;
  protected String _configFilePath = null;
  protected String _logFilePath = null;
  protected String _pidFilePath = null;
  protected String _initdScriptName = null;

  /**
   * Prints each path as name=<value>, one per line with the given indent, in alphabetical order of
   * name. An unset path prints as <null>, since concatenating a null String gives "null".
   */
  protected void printAdditional(PrintStream stream, String indent)
  {
 
    stream.println(indent + "cgiBinPath=<" + getCgiBinPath() + ">");
    stream.println(indent + "configFilePath=<" + getConfigFilePath() + ">");
    stream.println(indent + "docRoot=<" + getDocRoot() + ">");
    stream.println(indent + "initdScriptName=<" + getInitdScriptName() + ">");
    stream.println(indent + "logFilePath=<" + getLogFilePath() + ">");
    stream.println(indent + "pidFilePath=<" + getPidFilePath() + ">");

  }

}
