package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

/**
 * This represents specific migration information. Migration information is a key-value
 * store used during migration steps.
 */
@SuppressWarnings("restriction")
public abstract class MigrationInfo {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** Constant to indicate we're done (aka "no commands left") */
	public static final String DONE = "DONE";
	/** Constant for version V1R1M0 */
	public static final String V1R1M0 = "V1R1M0";

	/**
	 * Protected constructor
	 */
	protected MigrationInfo() {
		// Nothing
	}

	/** @return new instance of MigrationInfo */
	public static MigrationInfo getInstance() {
		// Every call returns a new instance that shares no state with earlier ones.
		return new MigrationInfoImpl();
	}

	/** Migration defaults as key/value pairs. */
	private static String[][] _data = { };

	/**
	 * Stores the migration defaults.
	 *
	 * @throws BBPException if something goes wrong
	 */
	public static void populate() throws BBPException {
		MigrationInfo mi = getInstance();
		for (int x = 0; x < _data.length; ++x) {
			// set() updates keys that already exist, so populate() overwrites any stored value for
			// the listed keys.
			mi.set(_data[x][0], _data[x][1]);
		}
	}

	/**
	 * Returns a migration info value for a given key
	 *
	 * @param key key
	 * @return value or <i>null</i>
	 * @throws BBPException if something goes wrong
	 */
	public abstract String get(String key) throws BBPException;

	/**
	 * Returns a migration info value for a given key
	 *
	 * @param key key
	 * @param defaultVal default value to return if no value is found
	 * @return value or <i>defaultVal</i>
	 * @throws BBPException if something goes wrong
	 */
	public String get(String key, String defaultVal) throws BBPException {
		// set(key, null) deletes the row, so a null here means the key is absent and the default
		// applies.
		String rc = get(key);
		if (rc == null) {
			return defaultVal;
		} else {
			return rc;
		}
	}

	/**
	 * Associates a key with a value
	 *
	 * @param key key
	 * @param value value (if <i>null</i> performs a remove)
	 * @throws BBPException if something goes wrong
	 */
	public abstract void set(String key, String value) throws BBPException;
}
