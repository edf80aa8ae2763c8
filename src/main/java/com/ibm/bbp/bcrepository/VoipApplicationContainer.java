package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

public abstract class VoipApplicationContainer extends AbstractApplicationContainer {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public static final int REPOSITORY_KEY = -7;
	public static final String TOOLKIT_NAME = "com.ibm.bbp.voip";

	/**
	 * Defaults to true, so a container has a start action unless it is turned off.
	 */
	protected boolean _hasStartAction = true;

	/**
	 * Constructor for new application container.
	 */
	protected VoipApplicationContainer(int repositoryKey) {
		super(repositoryKey);
	}

	protected VoipApplicationContainer() {
		super();
	}

	public static VoipApplicationContainer getInstance() throws BBPException {
		return VoipApplicationContainerImpl.getInstanceImpl();
	}

	public static VoipApplicationContainer findByToolkitName(String toolkitName) throws BBPException {
		return VoipApplicationContainerImpl.findByToolkitNameImpl(toolkitName);
	}

	/**
	 * Always a one-element array holding the single instance from getInstance.
	 */
	public static VoipApplicationContainer[] list() throws BBPException {
		VoipApplicationContainer[] result = new VoipApplicationContainer[1];
		result[0] = getInstance();
		return result;
	}

	/**
	 * Returns the built-in stop, restart and status actions, preceded by a start action if this container has one.
	 * 
	 * @return An array of server management actions.
	 */
	@Override
	public ServerManagementAction[] getServerActions() {
		// Stop, Restart and Status are always present. A start action adds one at the front,
		// giving 4. A new array is built on every call.
		final int COUNT_ALWAYS = 3;
		int count = 0;
		ServerManagementAction[] actions = null;
		if (getHasStartAction()) {
			count += COUNT_ALWAYS + 1;
			actions = new ServerManagementAction[count];
			int index = 0;
			actions[index++] = new BuiltinServerManagementAction("Start", 0, 60); //$NON-NLS-1$
			actions[index++] = new BuiltinServerManagementAction("Stop", 0, 60); //$NON-NLS-1$
			actions[index++] = new BuiltinServerManagementAction("Restart", 0, 120); //$NON-NLS-1$
			actions[index++] = new BuiltinServerManagementAction("Status", 30, 30); //$NON-NLS-1$
		} else {
			count += COUNT_ALWAYS;
			actions = new ServerManagementAction[count];
			int index = 0;
			actions[index++] = new BuiltinServerManagementAction("Stop", 0, 60); //$NON-NLS-1$
			actions[index++] = new BuiltinServerManagementAction("Restart", 0, 120); //$NON-NLS-1$
			actions[index++] = new BuiltinServerManagementAction("Status", 30, 30); //$NON-NLS-1$
		}
		return actions;
	}

	/**
	 * Returns true if this applications container has a start action
	 * 
	 * @return true if a start action exists
	 */
	public boolean getHasStartAction() {
		return _hasStartAction;
	}

	/**
	 * Sets the hasStartAction to true/false
	 * 
	 * @param hasStartAction
	 */
	public void setHasStartAction(boolean hasStartAction) {
		// Marks the object MODIFIED even when the value is unchanged, so the next commit writes
		// it.
		_hasStartAction = hasStartAction;
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED);
	}

	@Override
	protected void printAdditional(PrintStream out, String prefix) {
		out.println(prefix + "hasStartAction=<" + getHasStartAction() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
