package com.ibm.saf.server.util;

/**
 * Knows which request keys hold secrets (passwords) so that they are kept out of logs.
 */
public interface ISecretInfoManager
{
	/**
	 * @return true when the values under this key are secret
	 */
	boolean isKeySecret(String sKey);
}
