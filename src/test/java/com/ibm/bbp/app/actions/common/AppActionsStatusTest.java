/*
 * Checks how rollUpAppState combines several service states into one: mixed running and stopped,
 * unknown or unlisted states, and the single, empty and null cases.
 */
package com.ibm.bbp.app.actions.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.bbp.app.actions.common.AppActionsStatus.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The roll-up of the states of an application's services into one state. */
class AppActionsStatusTest
{
	/**
	 * Wraps each state in its own AppActionsStatus so that only the roll-up is under test.
	 */
	private static AppState rollUp(AppState... states)
	{
		List<AppActionsStatus> list = new ArrayList<AppActionsStatus>();
		for (AppState s : states)
		{
			list.add(new AppActionsStatus(s));
		}
		return AppActionsStatus.rollUpAppState(list);
	}

	@Test
	void rollUpOfSeveralStates()
	{
		assertEquals(AppState.RUNNING, rollUp(AppState.RUNNING, AppState.RUNNING));
		assertEquals(AppState.PARTIALLYRUNNING, rollUp(AppState.RUNNING, AppState.STOPPED));
		// One service still STARTING while the others run rolls up to STARTING, not RUNNING.
		assertEquals(AppState.STARTING, rollUp(AppState.RUNNING, AppState.STARTING));
		assertEquals(AppState.PARTIALLYRUNNING, rollUp(AppState.STARTING, AppState.RUNNING, AppState.STOPPED));
		// STARTING with STOPPING still rolls up to PARTIALLYRUNNING.
		assertEquals(AppState.PARTIALLYRUNNING, rollUp(AppState.STARTING, AppState.STOPPING));
	}

	@Test
	void unknownAndUnlistedStatesWin()
	{
		assertEquals(AppState.UNKNOWN, rollUp(AppState.RETRIEVINGSTATUS, AppState.UNKNOWN));
		assertEquals(AppState.RETRIEVINGSTATUS, rollUp(AppState.RUNNING, AppState.RETRIEVINGSTATUS));
		// A state not otherwise covered, such as UPDATING, turns the result into UNKNOWN even
		// beside RUNNING.
		assertEquals(AppState.UNKNOWN, rollUp(AppState.RUNNING, AppState.UPDATING));
	}

	@Test
	void singleOrNoState()
	{
		assertEquals(AppState.UNINSTALLING, rollUp(AppState.UNINSTALLING));
		// An empty list and a null array both give null rather than a state.
		assertNull(AppActionsStatus.rollUpAppState(new ArrayList<AppActionsStatus>()));
		assertNull(AppActionsStatus.rollUpAppState((AppState[]) null));
		// The array overload gives the shared state when every entry agrees.
		assertEquals(AppState.STOPPED, AppActionsStatus.rollUpAppState(Arrays.asList(new AppActionsStatus(AppState.STOPPED),
			new AppActionsStatus(AppState.STOPPED)).toArray(new AppActionsStatus[0])));
	}
}
