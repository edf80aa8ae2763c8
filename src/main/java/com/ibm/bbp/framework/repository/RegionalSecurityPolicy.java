package com.ibm.bbp.framework.repository;

import com.ibm.bbp.security.common.SecurityPolicy;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * This class provides a mechanism for storing and retrieving the Security
 * Policy from the regional repository.  The device uses a pull model to get
 * the policy, and its value is cached for 10 minutes after the first read.
 * This avoids a repository  transaction every time the device manager evaluates
 * security, but results in up to a 10 minute lag between policy update and 
 * its enforcement.
 * 
 * Storing a policy forces an immediate reread on this server.
 */
public class RegionalSecurityPolicy extends SecurityPolicy 
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Systems (C) COPYRIGHT 2008, 2008 All Rights Reserved. "
            + "US Government Users restricted Rights -  Use, Duplication or Disclosure restricted "
            + "by GSA ADP Schedule Contract with Example Systems.";

    //==========================================================
    // Constants
    //==========================================================
    private static final String CLASS = 
        RegionalSecurityPolicy.class.getCanonicalName();
    
    private static BBPLogger _logger = 
        BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");
    
    /**
     * Selects the entry "cn=SecurityPolicy" under the repository base.
     */
    static final RegionalPolicyObject.PolicyName POLICY_NAME = RegionalPolicyObject.PolicyName.SecurityPolicy;
    
    //============================================================
    // Variables
    //============================================================
    private static SecurityPolicy _cachedPolicy = null;
    /**
     * Guards _cachedPolicy and _nextRefresh.
     */
    private static Object _synchronizer = new Object();
    /**
     * 0 forces a repository read on the first call. store() sets it back to 0 to force a reread.
     */
    private static long _nextRefresh = 0;
    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private static long REFRESH_PERIOD = 10 * 60 * 1000; // 10 min (ms)
    
    //============================================================
    // Methods
    //============================================================
    
    /** 
     * Sets the refresh period for unit testing  
     */
    static void setRefreshPeriod(long minutes) 
    {
    	// For example, 1 minute gives 60000 ms.
    	REFRESH_PERIOD = minutes * 60 * 1000; 
    }
    
    /**
     * Static factory method that loads a populated SecurityPolicy
     * object from the repository
     * 
     * @param conn  The database connection to use for the read
     * @return      A SecurityPolicy object, which is empty if no data is stored
     * @throws BBPException
     */
    public static SecurityPolicy load(RepositoryConnection conn) throws BBPException
    {
        _logger.trace("Loading SecurityPolicy from repository...",
            CLASS, "load");
        
        RegionalSecurityPolicy sp = new RegionalSecurityPolicy();
        RegionalPolicyObject pobj = RegionalPolicyObject.load(conn, POLICY_NAME);
        
        // Keys are decimal indexes. Indexes of 25 or more are skipped, but a single non-numeric
        // key aborts the whole load with BBP45798.
        int spSize = getSecurityPolicySize();
        String[] keys = pobj.getKeys();
        int keyIndex = 0;
        String msg = null;
        BBPException ex = null;
        
        for (String key : keys)
        {
            try
            {
                keyIndex = Integer.parseInt(key);
                
                // If the index is larger than this code supports, skip it.
                if (keyIndex < spSize)
                    sp.setProperty(keyIndex, pobj.get(key));
            } // try
            catch (NumberFormatException nf)
            {
                // If the key didn't parse, there is something wrong.
                msg = "BBP45798";
                String detail = "NumberFormatException parsing security policy key=" + key;
                _logger.severe(msg, detail, CLASS, "load");
                BBPMessage bm = new BBPMessage(msg, null, detail);
                ex = new BBPException(bm);
                throw ex;                    
            } // catch NumberFormatException
        } // end for
        
        _logger.trace("Done loading SecurityPolicy from repository.",
            CLASS, "load");

        return sp;
    } // end load
    
    /**
     * Returns the currently active SecurityPolicy  
     * 
     * @return      The active SecurityPolicy
     */
    public static SecurityPolicy getCachedPolicy()
    {
        synchronized (_synchronizer)
        {
            long now = System.currentTimeMillis();
        
            // Cache hit: no repository access until the refresh time passes.
            if (now < _nextRefresh)
                return _cachedPolicy;
        
            // Read the policy from repository, make it active and reset
            // our refresh time.
            RepositoryConnection conn = null;
            boolean loaded = false;
            try
            {
                conn = RepositoryFactory.getSystemConnection(
                    "getCachedSecurityPolicy");
                _cachedPolicy = RegionalSecurityPolicy.load(conn);
                loaded = true;
            } // end try
            catch(Exception ex)
            {
                _logger.trace("Caught exception while loading SecurityPolicy: " + ex,
                    CLASS, "getCachedPolicy");
                _logger.trace("Keeping previous Security policy until the next successful read"
                    + " after catching exception.", CLASS, "getCachedPolicy");
                // Any failure, including BBP45798 from load(), keeps the last policy read (or an
                // empty one if none was ever read) and retries on the next call. The caller never
                // sees an exception.
                if (_cachedPolicy == null)
                    _cachedPolicy = new RegionalSecurityPolicy();
            }
            finally
            {
                if (conn != null)
                    conn.close();
            } // end finally
        
            // Reset the timer
            if (loaded)
                _nextRefresh = now + REFRESH_PERIOD; 
    
            return _cachedPolicy;
        }
    } // end getCachedPolicy
    
    /**
     * Tests for null or "empty" string
     * 
     * @param value    The String to check
     * @return         Returns true if value is null or has zero length.
     */
    private static boolean isEmpty(String value)
    {
        return (value == null) || (value.length() == 0);            
    } // end isEmpty
    
    /**
     * Writes the policy to the repository.
     * 
     * @param policy        The policy object to store
     * @param conn          Repository connection
     * @throws BBPException
     */
    public static void store(SecurityPolicy policy, RepositoryConnection conn)
        throws BBPException
    {
        _logger.trace("Writing SecurityPolicy to repository...",
            CLASS, "store");
        
        // Existing values are loaded first. Indexes left empty in the new policy keep their stored
        // value, and stored keys outside 0..24 survive.
        RegionalPolicyObject pobj = RegionalPolicyObject.load(conn, POLICY_NAME);

        // Loop through all of the possible set values in the policy and pick out
        // the ones that actually have some data.
        int spSize = getSecurityPolicySize();
        for (int i = 0; i < spSize; i++)
        {
            String value = policy.getProperty(i);
            if (!isEmpty(value))
                pobj.set(String.valueOf(i), value);            
        } // end for
        
        // Written before the cache is reset, so the forced reread sees the new data.
        pobj.store(conn);
        
        // Force the cached policy on this server to re-read the policy
        // so the effects are immediate.  Other servers will have a
        // delay while their caches time out.
        synchronized(_synchronizer)
        {
            _nextRefresh = 0;
        } // end synchronized

        _logger.trace("Done writing SecurityPolicy to repository.",
            CLASS, "store");
    } // end store
    
    /**
     * Delete the repository object corresponding to the security policy.
     * 
     * @param conn  The repository connection
     * @throws BBPException
     */
    public static void delete(RepositoryConnection conn) throws BBPException
    {
      RegionalPolicyObject.delete(conn, RegionalPolicyObject.PolicyName.SecurityPolicy);
    } // end delete
    
    /**
     * Private constructor, so instances only come from this class.
     */
    private RegionalSecurityPolicy() 
    {
        // Instances are created by load() and getCachedPolicy().
    }
    
    /**
     * Return the number of possible properties in our security policy on this
     * level of code.
     * 
     * @return  The number of securty policy entries that the current release
     *          supports.
     */
    static int getSecurityPolicySize() 
    {
    	// Valid indexes are 0..24.
    	return 25;
    }
} // end RegionalSecurityPolicy
