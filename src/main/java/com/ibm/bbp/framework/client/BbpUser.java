package com.ibm.bbp.framework.client;

import com.ibm.bbp.util.Password;
import com.ibm.saf.client.IAdminUser;

import java.util.Hashtable;
import java.util.Locale;

/**
 * BBP representation of a user for use with Security
 */
public class BbpUser implements IAdminUser
{
    /**
     * The fields are public, so callers can change the id, password, locale and cookie table
     * without going through the setters.
     */
    public Hashtable<String, String> hashCookies = new Hashtable<String, String>();
    public String id = null;
    public Password pass = null;
    public Locale locale = null;

  // ----------------------------------------------------------------------------	
    /**
     * Create a BBP-Java user object. This object wraps the user id, the password and locale
     * in a object for use with various security APIs
     *
     * @param user user id
     * @param pass password
     * @param l locale
     */
    public BbpUser(String user, Password pass, Locale l)
    {
        this.id = user;
        this.pass = pass;
        this.locale = l;
    }

  // ----------------------------------------------------------------------------	
    /**
     * Create a BBP-Java user object. This object wraps the user id, the password and locale
     * in a object for use with various security APIs
     *
     * @param user the user id
     * @param pass the password
     * @param l the locale
     * @deprecated
     */
    @Deprecated
    public BbpUser(String user, String pass, Locale l)
    {
        this.id = user;
        this.pass = new Password(pass);
        this.locale = l;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @return cookie list assigned to this user
     */
    public Hashtable<String, String> getCookies()
    {
        // This returns the live table. Changes made by the caller are seen by this user.
        return hashCookies;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @return the user id 
     */
    public String getID()
    {
        return id;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @return the locale 
     */	
    public Locale getLocale()
    {
        if (locale == null)
        {
            // The JVM default locale is captured on the first read and then kept. Later changes to
            // the default do not affect this user.
            locale = Locale.getDefault();
        }
        return locale;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @return the password string 
     */	
    public String getPassword()
    {
        // This requires a non-null Password object.
        return pass.getPassword();
    }

  // ----------------------------------------------------------------------------	
    /**
     * @return the password object
     */
    public Password getPasswordObject()
    {
        return pass;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @param cookies the cookies to add
     */
    public void setCookies(Hashtable<String, String> cookies)
    {
        // This merges into the current table. Entries with the same key are overwritten and the
        // others are kept.
        this.hashCookies.putAll(cookies);
    }

  // ----------------------------------------------------------------------------	
    /**
     * Replace the existing cookies with these.
     * @param cookies
     */
    public void replaceCookies( Hashtable<String, String> cookies )
    {
        // The given table itself is stored. Later changes to it by the caller are seen here.
        hashCookies = cookies;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @param id the id to set
     */
    public void setID(String id)
    {
        this.id = id;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @param locale the locale to set
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

  // ----------------------------------------------------------------------------	
    /**
     * @param password the password to set
     * @deprecated
     */
    @Deprecated
    public void setPassword(String password)
    {
        setPassword(new Password(password));
    }

  // ----------------------------------------------------------------------------	
    /**
     * @param password the password to set
     */	
    public void setPassword(Password password)
    {
        this.pass = password;
    }
}
