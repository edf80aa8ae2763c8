package com.ibm.saf.client;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Basic <code>IAdminUser</code> implementation that holds the user id, the
 * password, the locale and the cookies to send with each request.
 */
public class BaseUser implements IAdminUser {

  private final static String copyright0 = "Licensed Materials - Property of Acme Holdings";
  private final static String copyright1 = "5724-S81 ";
  private final static String copyright2 = "(C) Copyright Acme Holdings 2004, 2007  All Rights Reserved.";
  private final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";
  

  private static final String CLAS = BaseUser.class.getCanonicalName();
 
  /**
   * This Hashtable contains the cookie key/cookie value pairs to send.
   */
  private Hashtable<String, String> hashCookies;

  /**
   * This is the subrogation ID of the user.
   */
  private String id;

  /**
   * This is the password used when logging into the Subrogate system.
   */
  private String pass;

  /**
   * This is the locale specified by the client.
   */
  private Locale locale;

  /**
   * Creates a user with the given id and password and an empty cookie
   * hashtable.
   * 
   * @param userId
   *            The userid to be passed
   * @param password
   *            The password to be passed
   */
  public BaseUser(String userId, String password) {
    // The cookie table is created here and never replaced, so every caller of getCookies sees the
    // same table for the life of this user.
    hashCookies = new Hashtable<String, String>();
    id = null;
    pass = null;
    locale = null;

    // Id and password are stored as given. Nothing here checks them, so null is kept and returned
    // by the getters.
    id = userId;
    pass = password;
  }

  /**
   * This provides the functionality to get all the cookies that should be sent
   * to a specific Subrogate system.
   * 
   * @return <code>Hashtable<String, String></code>: Contains the map of cookies
   *         to send when connecting to the Subrogate system.
   */
  public synchronized Hashtable<String, String> getCookies() {
    // This returns the live table, not a copy. Changes made by the caller are sent with later
    // requests for this user.
    return hashCookies;
  }

  /**
   * This provides the functionality to add cookies that should be sent to a
   * specific Subrogate system. For those cookies with the same key, this will
   * overwrite them.
   * 
   * @param hash
   *            This is all of the cookies to add to this user.
   */
  public void setCookies(Hashtable<String, String> hash) {
    // Hashtable rejects null keys and values, so a null table or any null entry throws
    // NullPointerException. An entry with an existing key replaces the old value.
    hashCookies.putAll(hash);
  }

  /**
   * This method provides the functionality to retrieve the subrogation ID (ie:
   * Platform) that the client is logging into.
   * 
   * @return String that represents the subrogation ID.
   * 
   * @see com.ibm.saf.client.BaseUser#setID(String)
   * 
   */
  public String getID() {
    return id;
  }

  /**
   * This sets the subrogation ID.
   * 
   * @param sID
   *          The ID to be set.
   */
  public void setID(String sID) {
    id = sID;
  }

  /**
   * This provides the ability to get the password for the system.
   * 
   * @return String that represents the password to log into the system that
   *         subroutine <code>getID</code> returns.
   *         
   * @see com.ibm.saf.client.BaseUser#getID()
   */
  public String getPassword() {
    return pass;
  }

  /**
   * This provides the functionality to set the current password that should be
   * used to log into the subrogation ID.
   * 
   * @param sPassword
   *          The password to be used.
   */
  public void setPassword(String sPassword) {
    pass = sPassword;
  }

  /**
   * Returns the locale, falling back to the default locale when none is set.
   */
  public Locale getLocale() {
    // The default is copied into the field on first use, so a later change to the JVM default
    // locale is not seen. Calling setLocale(null) makes the next call resolve the default again.
    if (this.locale == null)
      this.locale = Locale.getDefault();
    return this.locale;
  }

  public void setLocale(Locale newLocale) {
    this.locale = newLocale;
  }
}
