package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

/**
 * <p>
 * The BuiltinServerManagementAction class represents a built-in server management action
 * which BBP consumes.
 * </p>
 */

public class BuiltinServerManagementAction extends ServerManagementAction {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

	/**
	 * Constructor.
	 * @param action Action Id
	 */
	BuiltinServerManagementAction(String action) {
		// Every built-in action passes 0 as the first superclass argument.
		super(0, action, ServerManagementAction.ImplementationType.BUILTIN);
	}

	/**
	 * Constructor.
	 * @param action Action Id
	 * @param polltime Poll time
	 */
	BuiltinServerManagementAction(String action, int polltime) {
		super(0, action, ServerManagementAction.ImplementationType.BUILTIN);
		setPolltime(polltime);
	}

	/**
	 * Constructor.
	 * @param action Action Id
	 * @param polltime Poll time
	 * @param timeout Timeout value
	 */
	BuiltinServerManagementAction(String action, int polltime, int timeout) {
		super(0, action, ServerManagementAction.ImplementationType.BUILTIN);
		setPolltime(polltime);
		setTimeout(timeout);
	}

	/**
	 * Copy Constructor.
	 */
	BuiltinServerManagementAction(BuiltinServerManagementAction action) {
		// The source's first superclass value is not copied; 0 is always used, and the type is
		// forced to BUILTIN. Only the fields set below are carried over.
		super(0, action.getAction(), ServerManagementAction.ImplementationType.BUILTIN);
		// action already set above
		setCommand(action.getCommand());
		setComponentId(action.getComponentId());
		setExecutionOrder(action.getExecutionOrder());
		setPathType(action.getPathType());
		setPolltime(action.getPolltime());
		setTimeout(action.getTimeout());
	}

	/**
	 * Built-in actions are never written to the repository by this method.
	 */
	@Override
	void commitToRepository(BcRepositoryDataSource source) throws BBPException {
		// nothing to do
	}

	@Override
	public String toString() {
		// Shows only the action ID. Poll time, timeout and the other fields are left out.
		return "BuiltinServerManagementAction(" + _action + ")";
	}

}
