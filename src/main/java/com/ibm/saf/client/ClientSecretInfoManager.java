package com.ibm.saf.client;

import com.ibm.saf.server.util.ISecretInfoManager;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the class that will manage and safely manipulate the SAF
 * authentication data to prevent it from being processed. This is generally for
 * debugging purposes in order to prevent sensitive data such as passwords from
 * being leaked into logs.
 * 
 */
public class ClientSecretInfoManager implements ISecretInfoManager {
  private final static String copyright0 = "Licensed Materials - Property of Acme Holdings";
  private final static String copyright1 = "5724-S81";
  private final static String copyright2 = "(C) Copyright Acme Holdings 2007 All Rights Reserved.";
  private final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

  /**
   * Static, so the keys are shared by every caller in the JVM. A key added through addSecretKey
   * stays secret until the JVM ends.
   */
  private static final Hashtable<String, String> hashKeys = new Hashtable<String, String>();

  private static ClientSecretInfoManager manager = null;

  // Keys that are always treated as secret.
  static {
    // Each key is stored as its own value because isKeySecret checks with contains, which searches
    // values rather than keys.
    hashKeys.put("pass", "pass");
    hashKeys.put("PASSWD", "PASSWD");
    hashKeys.put("dbPassword", "dbPassword");
    hashKeys.put("ihsPassword", "ihsPassword");
    hashKeys.put("osPassword", "osPassword");
    hashKeys.put("wasPassword", "wasPassword");
  }

  private ClientSecretInfoManager() {
  }

  /**
   * This will get the current instances of the ISecureInfo manager and create
   * it if required.
   * 
   * @return ClientSecretInfoManager instance.
   */
  public final static synchronized ClientSecretInfoManager getInstance() {
    // Synchronized so that concurrent first calls create only one instance.
    if (ClientSecretInfoManager.manager == null) {
      ClientSecretInfoManager.manager = new ClientSecretInfoManager();
    }
    return ClientSecretInfoManager.manager;
  }

  /**
   * This will return the status as to whether or not the key inputted is
   * considered secret data. Examples include password, etc.
   * 
   * @param sKey
   *          The String key to check as to whether it has secret data.
   * @return boolean True if it is secret data, else false.
   */
  public boolean isKeySecret(String sKey) {
    // Matching is exact and case-sensitive: "pass" is secret, but "Pass" or "password" is not. A
    // null key is never secret.
    if (sKey != null && ClientSecretInfoManager.hashKeys.contains(sKey)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * This will add a key to the secure list. This key will not be logged when
   * trying to print out all of the object's attributes via the
   * createSafeString() method.
   * 
   * @param sKey
   *          The String key to add to the secure list of keys.
   */
  public void addSecretKey(String sKey) {
    // Hashtable.put throws NullPointerException for a null key.
    ClientSecretInfoManager.hashKeys.put(sKey, sKey);
  }

  /**
   * This will create a string representation of the given Hashtable that
   * leaves out the entries whose keys are secret.
   * 
   * @param hash
   *          A Hashtable that will be iterated to create the string.
   * @return A String listing the non-secret key/value pairs, or an empty
   *         String if the Hashtable is null.
   */
  public String createSafeString(Hashtable hash) {
    if (hash != null) {
      StringBuffer sb = new StringBuffer("{");
      // Entries come out in Hashtable enumeration order, not insertion order. Each key is compared
      // through its toString().
      Enumeration keys = hash.keys();
      while (keys.hasMoreElements()) {
        String sKey = keys.nextElement().toString();
        if (!isKeySecret(sKey)) {
          if (sb.length() > 1) {
            sb.append(", ");
          }
          sb.append(sKey + "=" + hash.get(sKey));
        }
      }
      sb.append("}");
      return sb.toString();
    }
    // A null table gives "", while an empty table gives "{}".
    return "";
  }
}
