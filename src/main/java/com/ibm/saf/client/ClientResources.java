package com.ibm.saf.client;

import com.ibm.saf.server.external.BaseResources;

/**
 * This provides the ability for string values to be throughout the code base.
 * The reason for this is obvious, once the strings are all centrally located,
 * there is less of a chance for error, as the values can't be misspelled in
 * code.
 */
public class ClientResources extends BaseResources {
  /**
   * Only the string value is visible outside this class. A constant may be renamed, but its value
   * must keep matching the key used where it is looked up.
   */
  public static final String COMMON_BASE_ADMIN_PAGE = "baseAdminPage";

  public static final String COMMON_NODE_NAME = "nodeName";

  public static final String COMMON_KEY_VALUE = "commonKeyValue";

  public static final String COMMON_ADD_COOKIE = "commonAddCookie";

  public static final String COMMON_STRING_BUFFER = "commonStringBuffer";

  public static final String COMMON_SETTING_COOKIES = "commonSettingCookies";


  /**
   * This is the URL format used by all SAF clients when communicating to SAF
   * agents.
   */
  public static final String SAF_RUNTIME_URL = "ihsAgentUrl";

  /**
   * This attribute is used when passing the node property in the HashTables
   * passed to the SAF agents. The type of object stored in this attribute should
   * be a String.
   */
  public static final String NODE = "ihsNode";

  /**
   * This attribute is used when passing the attributes property in the
   * HashTables passed to the SAF agents. The type of object stored in this
   * attribute should be a Vector that represents an array of Strings. This
   * array is typically the set of attributes if the SAF agent needs to know
   * that information.
   */
  public static final String ATTRIBUTES = "ihsAttributes";

  /**
   * This attribute is used when passing the DOM Document to the SAF agents.
   */
  public static final String DOM_CONTENTS = "ihsDomContents";

  /**
   * This attribute is used to indicate the file was not found, and is typically
   * used during remote copy operations.
   */
  public static final String FILE_NOT_FOUND = "udpFileNotFound";
  
  public static final String CA_REMOTE_OS = "caRemoteOs";
  
  /**
   * Holds the one instance returned by get(). It stays null until the first call.
   */
  public static BaseResources singleton = null;
  
  /**
   * This provides the name of the bundle where strings will be mapped from a
   * resource key to a human readable string.
   * 
   * @return String that contains the bundle name to load when obtaining the
   *         bundle to get the resource strings.
   */
  public String getBundleName() {
    // This is the base name of the resource bundle. It must match the location and name of the
    // string bundle, or no strings are found.
    return "com.ibm.saf.client.ClientStrings";
  }
  
  public static BaseResources get() {
    // Created lazily on the first call, then the same instance is returned every time.
    if (singleton == null) {
        singleton = new ClientResources();
    }
    return singleton;
  }
}
