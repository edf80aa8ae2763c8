package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.logging.BBPLogger;

/**
 * An LdapRepositoryCache uses a level to determine whether
 * or not its cached data is current.
 * 
 * <p>The LDAP repository code must synchronize properly to ensure
 * that accesses to an LdapRepositoryCache are safe.
 */
public abstract class LdapRepositoryCache {
    
    public static final String COPYRIGHT = "Licensed Materials - Property " +
    "of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government " +
    "Users restricted Rights -  Use, Duplication or Disclosure restricted " +
    "by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * A String indicating the current level of the cache
     */
    protected String _cacheLevel = null;

    // Loggers
    private static final String CLASS = LdapRepositoryCache.class.getCanonicalName();
    /**
     * May be null, in which case setCacheLevel skips tracing.
     */
    protected BBPLogger _logger = null;
    
    // The subclass calls these from its constructor.
    protected LdapRepositoryCache (BBPLogger logger) {
        _logger = logger;
    }
    
    // Lets subclasses set the logger after construction.
    protected void setLogger(BBPLogger logger) {
        _logger = logger;
    }
    
    /**
     * Returns a boolean value indicating whether or not the current
     * cache matches a given level.
     * @param cacheCompareLevel
     * @return boolean value which indicates whether or not the current
     * cache is at the same level is that indicated by cacheCompareLevel
     */
    public boolean isCurrent(String cacheCompareLevel) {
        // A null cached level is never current, even when compared with null. Otherwise the two
        // levels must be equal strings.
        boolean isCurrent = false;
        if (_cacheLevel != null && _cacheLevel.equals(cacheCompareLevel)) {
            isCurrent = true;
        }
        return isCurrent;
    }
    
    /**
     * Get cached level.
     * 
     * @return the current level of the cache
     */
    public String getCacheLevel() {
        return _cacheLevel;
    }

    /**
     * The subclass needs to implement how to determine the current level.
     * 
     * @return String containing the current level
     */
    public abstract String getCurrentLevel();
    
    /**
     * Method for subclass to use to set the cache level.
     * @param cacheLevel
     */
    public void setCacheLevel(String cacheLevel) {
        // Any string is accepted, including null. A null level makes isCurrent return false until
        // a level is set again.
        _cacheLevel = cacheLevel;
        if (_logger != null && _logger.isTraceEnabled()) {
            _logger.trace("Setting _cacheLevel to "+_cacheLevel, CLASS,"setCacheLevel");
        }
    }
}
