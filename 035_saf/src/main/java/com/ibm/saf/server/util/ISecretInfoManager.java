package com.ibm.saf.server.util;

import java.util.Hashtable;

/**
 * Knows which request keys hold secrets (passwords) so that they are kept out of logs.
 */
public interface ISecretInfoManager
{
	/**
	 * @return true when the values under this key are secret
	 */
	boolean isKeySecret(String sKey);

	/**
	 * Adds a key whose values are secret.
	 */
	void addSecretKey(String sKey);

	/**
	 * @return the entries of the table, without those under secret keys, as text for a log
	 */
	String createSafeString(Hashtable hash);
}
