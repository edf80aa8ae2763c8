package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * A MySQL application container.
 * 
 * This has information specific to MySQL applications: the databaseName, binPath, and databaseUser.
 */
public abstract class MySqlApplicationContainer extends AbstractApplicationContainer {
	@SuppressWarnings("hiding")
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /** The path to the bin directory of the MySQL install. */
    String _binPath;
    
    /** The user name to run the database under. */
    String _databaseUser;
    
    /** The name of the MySQL database */
    String _databaseName;
	
	/**
	 * Constructor (protected, for now)
	 * 
	 * @param mode mode to use
	 */
	protected MySqlApplicationContainer(int mode) {
		// The mode is passed unchanged to AbstractApplicationContainer.
		super(mode);
	}
	
	/**
	 * Protected constructor
	 */
	protected MySqlApplicationContainer() {
		// Nothing
	}

	/**
	 * Create new MySqlApplicationContainer and bind it to the provided application
	 * 
	 * @param application application, must be provided
	 * @param databaseName the database name
	 * @param databaseUser the database user
	 * @return MySqlApplicationContainer
	 * @throws BBPException if error occurred
	 */
	public static MySqlApplicationContainer createAndBind(ApplicationComponent application, String databaseName, String databaseUser)
			throws BBPException {

		// All static factory and finder methods delegate to MySqlApplicationContainerImpl, so this
		// abstract type never builds instances itself.
		return MySqlApplicationContainerImpl.createAndBindImpl(application,
				databaseName, databaseUser);
	}
	
	/**
	 * Find MySqlApplicationContainer object by database name
	 * 
	 * @param databaseName database name, must be provided
	 * @return requested MySqlApplicationContainer or <i>null</i> if not found
	 * @throws BBPException if error occurred
	 */
	public static MySqlApplicationContainer findByDatabaseName(String databaseName)	throws BBPException {

		return MySqlApplicationContainerImpl
				.findByDatabaseNameImpl(databaseName);
	}

	/**
	 * Find MySqlApplicationContainer object by toolkit name
	 * 
	 * @param toolkitName toolkit (app) name, must be provided
	 * @return requested MySqlApplicationContainer or <i>null</i> if not found
	 * @throws BBPException if error occurred
	 */
	public static MySqlApplicationContainer findByToolkitName(String toolkitName)
			throws BBPException {

		return MySqlApplicationContainerImpl
				.findByToolkitNameImpl(toolkitName);
	}
	
	 /**
	 * List all available MySqlApplicationContainer objects
	 * 
	 * @return array of MySqlApplicationContainer objects
	 * @throws BBPException if error occurred
	 */
	public static MySqlApplicationContainer[] list()	throws BBPException {
		return MySqlApplicationContainerImpl.listImpl();
	}

	/*
	 * @see
	 * com.ibm.bbp.bcrepository.ApplicationContainer#getServerActions()
	 */
	@Override
	public abstract ServerManagementAction[] getServerActions();

	// **************************************************************************
	// GETTERS AND SETTERS
	// **************************************************************************

	/**
	 * @return databaseName
	 */
	public String getDatabaseName() {
		return _databaseName;
	}

	/**
	 * @param databaseName
	 *            databaseName
	 */
	public void setDatabaseName(String databaseName) {
		// Every setter marks the object MODIFIED, even when the new value equals the old one.
		_databaseName = databaseName;
		// Set the object as modified if not already specified
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * @return binPath
	 */
	public String getBinPath() {
		return _binPath;
	}

	/**
	 * @param binPath
	 *            binPath
	 */
	public void setBinPath(String binPath) {
		_binPath = binPath;
		// Set the object as modified if not already specified
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * @return databaseUser
	 */
	public String getDatabaseUser() {
		return _databaseUser;
	}

	/**
	 * @param databaseUser
	 *            databaseUser
	 */
	public void setDatabaseUser(String databaseUser) {
		_databaseUser = databaseUser;
		// Set the object as modified if not already specified
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/*
	 * @see
	 * com.ibm.bbp.bcrepository.AbstractBcRepositoryObject#printAdditional(java.io.PrintStream,
	 * java.lang.String)
	 */
	@Override
	protected void printAdditional(PrintStream out, String tab) {
		// The angle brackets keep empty and null values apart: an empty string prints as "<>", and
		// null prints as "<null>".
		out.println(tab + "binPath=<" + getBinPath() + ">");
		out.println(tab + "databaseName=<" + getDatabaseName() + ">");
		out.println(tab + "databaseUser=<" + getDatabaseUser() + ">");
	}
}
