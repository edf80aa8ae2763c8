/*
 * Abstract base for WAS-type containers that holds their shared server and profile attributes. The
 * static create, find and list methods hand their work to WasApplicationContainerImpl, so callers
 * go through this type without naming the implementation. Every setter stores its value and flags
 * the object as MODIFIED through setObjectState, which is how later commit logic can tell the
 * object needs writing. Getters return the fields with no side effects, and printAdditional dumps
 * the WAS fields for debugging.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * WasApplicationContainer is base class for all "WAS" container types. This
 * base class defines attributes that are common to all WAS derivatives.
 */
public abstract class WasApplicationContainer extends
		AbstractApplicationContainer {

	// ========================================
	// Fields for the application container

	protected String _profileName;
	protected String _installPath;
	protected String _componentId;
	/**
	 * Every instance starts as WAS until a subclass or caller assigns another type.
	 */
	protected ApplicationComponent.ComponentType _componentType = ApplicationComponent.ComponentType.WAS;
	/**
	 * These optional attributes stay null until a setter or subclass fills them, so callers must
	 * allow for null.
	 */
	protected String _pluginInstallPath = null;
	protected String _profilePath = null;
	protected String _cellName = null;
	protected String _nodeName = null;
	protected String _serverName = null;
	protected String _initdScriptName = null;
	/**
	 * Starts empty, never null; getServerActions is abstract, so each subclass chooses how this
	 * list is exposed.
	 */
	protected ArrayList<ServerManagementAction> _serverActions =  new ArrayList<ServerManagementAction>();

	// ========================================
	// Constructors
	protected WasApplicationContainer(int repositoryKey) {
		super(repositoryKey);
	}
	protected WasApplicationContainer() {
		super();
	}

	// ========================================
	// Create and bind container to a component.
	public static WasApplicationContainer createAndBind(
			ApplicationComponent component, String profilePath, String toolkitName)
					throws BBPException {
		// Delegates to the implementation class, which owns the binding and database work.
		return WasApplicationContainerImpl.createAndBind(component, profilePath, toolkitName);
	}

	// ========================================
	// Static fetch methods

	public static WasApplicationContainer findByProfilePath(String profilePath)
			throws BBPException {
		// Each finder forwards its argument unchanged; what counts as not found is up to
		// WasApplicationContainerImpl.
		return WasApplicationContainerImpl.findByProfilePathImpl(profilePath);
	}
	public static WasApplicationContainer findByToolkitName(String toolkitName)
			throws BBPException {
		return WasApplicationContainerImpl.findByToolkitNameImpl(toolkitName);
	}

	/**
	 * Returns whatever array listImpl builds.
	 */
	public static WasApplicationContainer[] list() throws BBPException {
		return WasApplicationContainerImpl.listImpl();
	}

	// ================================================================================
	// Getter methods

	/**
	 * @return server actions supported by a container.
	 */
	@Override
	abstract public ServerManagementAction[] getServerActions();

	public String getInstallPath() {
		return _installPath;
	}

	public String getProfileName() {
		return _profileName;
	}

	// ================================================================================
	// Setter methods

	public void setProfileName(String profileName) {
		_profileName = profileName;
		// Marks the object MODIFIED on every call, even if the new value equals the old one, so a
		// commit may write unchanged data.
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getInitdScriptName() {
		return _initdScriptName;
	}

	public void setInitdScriptName(String initdScriptName) {
		_initdScriptName = initdScriptName;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getNodeName() {
		return _nodeName;
	}

	public void setNodeName(String nodeName) {
		_nodeName = nodeName;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getCellName() {
		return _cellName;
	}

	public void setCellName(String cellName) {
		_cellName = cellName;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public void setInstallPath(String installPath) {
		_installPath = installPath;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getPluginInstallPath() {
		return _pluginInstallPath;
	}

	public void setPluginInstallPath(String pluginInstallPath) {
		_pluginInstallPath = pluginInstallPath;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getProfilePath() {
		return _profilePath;
	}

	public void setProfilePath(String profilePath) {
		_profilePath = profilePath;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	public String getServerName() {
		return _serverName;
	}

	public void setServerName(String serverName) {
		_serverName = serverName;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ========================================
	// Handle debugging...
	/**
	 * Method to print WAS specific fields;
	 */
	@Override
	protected void printAdditional(PrintStream out, String indent) {
		// Reads through the getters rather than the fields, so a subclass that overrides a getter
		// shows its value here; a null field prints as "<null>", e.g. cellName=<null>.
		out.println(indent + "cellName=<" + getCellName() + ">");
		out.println(indent + "initdScriptName=<" + getInitdScriptName() + ">");
		out.println(indent + "installPath=<" + getInstallPath() + ">");
		out.println(indent + "nodeName=<" + getNodeName() + ">");
		out.println(indent + "pluginInstallPath=<" + getPluginInstallPath() + ">");
		out.println(indent + "profileName=<" + getProfileName() + ">");
		out.println(indent + "profilePath=<" + getProfilePath() + ">");
		out.println(indent + "serverName=<" + getServerName() + ">");
	}
}
