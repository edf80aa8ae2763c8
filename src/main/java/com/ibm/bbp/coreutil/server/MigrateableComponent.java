package com.ibm.bbp.coreutil.server;

import java.util.Hashtable;

/**
 * A component that moves its data forward when the system is upgraded from an earlier level.
 * The migration step of an upgrade creates each such component and calls doMigration once.
 */
public interface MigrateableComponent
{
	/**
	 * Migrates the component's data. Failures are reported by the component itself (see
	 * MigrationUtilities.sendMigrationFailedError); nothing is thrown to the caller.
	 *
	 * @param parms the settings of the earlier level, by name
	 */
	public void doMigration(Hashtable<String, String> parms);
}
