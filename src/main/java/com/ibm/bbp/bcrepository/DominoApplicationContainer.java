package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Provides definition and operations for Domino Containers
 */
public abstract class DominoApplicationContainer extends AbstractApplicationContainer {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /** Domino Sametime toolkit name  */
    public static final String TOOLKITNAME_DOMINO_SAMETIME = "sametime";

    /** Domino   apps toolkit name  */
    public static final String TOOLKITNAME_DOMINO_APPS = "apps";
    
	// Directory from which to launch domino 
	protected String _programPath;
	
	// Domino data directory path
	protected String _dataPath = null;



	/**
	 * Each concrete container decides which server actions it offers.
	 */
	@Override
	public abstract ServerManagementAction[] getServerActions();

	/**
	 * Returns full path name of Domino launch program to use for the container. 
	 */
	public String getProgramPath() {
		return _programPath;
	}

	/**
	 * ProgramPath is set to new value, overwriting previous value.
	 * 
	 * @param programPath String
	 */
	protected void setProgramPath(String programPath) {
		// Marking the object MODIFIED makes the next commit issue an UPDATE instead of doing
		// nothing.
		_programPath = programPath;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * Returns full path name of data directory for domino server toolkit.
	 */
	public String getDataPath() {
		return _dataPath;
	}

	/**
	 * DataPath is set to new value, overwriting previous value.
	 * 
	 * @param dataPath String
	 */
	protected void setDataPath(String dataPath) {
		// Same as setProgramPath: the new value reaches the repository only when the object is
		// committed.
		_dataPath = dataPath;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * Creates a container with the given repository key.
	 * 
	 * @param repositoryKey int
	 */
	protected DominoApplicationContainer(int repositoryKey) {
		super(repositoryKey);
	}

	protected DominoApplicationContainer() {
	}
/////////////////////////////////////
	// Operations
/////////////////////////////////////

	// Create key and DominoContainer and bind to application component
	/**
	 * Create DominoContainer object and bind it to an ApplicationComponent
	 * 
	 * @param component ApplicationComponent to which the container is bound
	 * @param toolkitName of the domino toolkit to which the container is bound
	 * @param dataPath the domino data directory path, used only for domino toolkit.
	 * @param programPath the program path 
	 * @return new DominoApplicationContainer
	 * @throws BBPException for any errors.
	 */
	public static DominoApplicationContainer createAndBind(ApplicationComponent component, String toolkitName, 
			                                               String dataPath, String programPath) throws BBPException {
		// The returned container is in state NEW, so nothing is stored until it is committed.
		return DominoApplicationContainerImpl.createAndBindImpl(component, toolkitName, dataPath, programPath);
	}

	// Find container given the data directory, for domino 
	/**
	 * Return the DominoContainer using a particular data path.
	 *	 
	 * @param dataPath the high-qualified path of the data directory of the domino program.
	 * @return DominoContainer or null.
	 * @throws BBPException if unexpected error occurs
	 */
	public static DominoApplicationContainer findByDataPath(String dataPath) throws BBPException {
		// Returns null when no row matches, as long as the no-row handler returns rather than
		// throws.
		return DominoApplicationContainerImpl.findByDataPathImpl(dataPath);
	}

	// Find container given the toolkit name
	/**
	 * Return the DominoContainer using a particular toolkit name.
	 *	 
	 * @param toolkitName the high-qualified toolkitName of the domino toolkit.
	 * @return DominoContainer or null.
	 * @throws BBPException if unexpected error occurs
	 */
	public static DominoApplicationContainer findByToolkitName(String toolkitName) throws BBPException {
		// Toolkit names are unique in the table, so at most one container can match.
		return DominoApplicationContainerImpl.findByToolkitNameImpl(toolkitName);
	}

	/**
	 * Returns array of all DominoContainers.
	 * 
	 * @return DominoContainers or empty table.
	 * @throws BBPException if unexpected error occurs.
	 */
	public static DominoApplicationContainer[] list() throws BBPException {
		// An empty table gives an empty array, never null.
		return DominoApplicationContainerImpl.listImpl();
	}


	/////////////////////////////////////
	// Print
	/////////////////////////////////////
	@Override
	protected void printAdditional(PrintStream out, String indent) {
		// The angle brackets make leading or trailing blanks and null values visible in the
		// output.
		out.println(indent + "dataPath=<" + getDataPath() + ">");
		out.println(indent + "programPath=<" + getProgramPath() + ">");
	}
}
