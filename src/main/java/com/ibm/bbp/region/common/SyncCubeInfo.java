package com.ibm.bbp.region.common;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of the cube synchronization: whether a user asked for it (rather
 * than the timer), and the actions the components report while it runs.
 * Every action is logged and kept, in the order reported.
 */
public class SyncCubeInfo
{
	/**
	 * What a sync did to one user.
	 */
	public enum UserAction
	{
		ADD, DEL
	}

	private BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.region");
	private boolean _userInitiated;
	private List<String> _actions = new ArrayList<String>();

	/**
	 * @param userInitiated true when a user started the sync, false when it runs on its own
	 */
	public SyncCubeInfo(boolean userInitiated)
	{
		_userInitiated = userInitiated;
	}

	public boolean isSyncUserInitiated()
	{
		return _userInitiated;
	}

	/**
	 * Reports a change that concerns no single user.
	 *
	 * @param msg what was done
	 * @param cls class of the component that did it
	 */
	public synchronized void reportGeneralAction(String msg, String cls)
	{
		_logger.info(msg, cls, "doSync");
		_actions.add(msg);
	}

	/**
	 * Reports a change made for one user.
	 *
	 * @param userId the user
	 * @param action what the change was to the user
	 * @param msg what was done
	 * @param cls class of the component that did it
	 */
	public synchronized void reportUserAction(String userId, UserAction action, String msg, String cls)
	{
		_logger.info(action + " " + userId + ": " + msg, cls, "doSync");
		_actions.add(action + " " + userId + ": " + msg);
	}

	/**
	 * @return the actions reported so far, oldest first
	 */
	public synchronized String[] getActions()
	{
		return _actions.toArray(new String[_actions.size()]);
	}
}
