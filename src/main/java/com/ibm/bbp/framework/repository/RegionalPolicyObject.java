package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.domino.LdapUtils;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Iterator;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * This class provides a mechanism for storing configuration policy information in the
 * regional repository. It is used to store properties in key/value pairs where both key 
 * and value are strings.  These properties will be retrieved and put into the active 
 * policy for this regional server.
 *   
 * The properties are stored in a single LDAP attribute of each Policy object in the 
 * values formatted as key=value pairs. 
 * 
 * Instances of this class operate independently, making it possible to store arbitrary
 * information in repository policies.
 *
 */
class RegionalPolicyObject {
    //============================================================
    // Constants
    //============================================================
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Systems (C) COPYRIGHT 2008, 2008 "
            + "All Rights Reserved. US Government Users restricted Rights -  "
            + "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Systems.";
    
    //===========================================================
    // Inner classes
    //===========================================================
    /**
     * The names of the policies that are stored in the repository.
     */
    public enum PolicyName
    {
        /**
         * toString() of this constant becomes the cn of the entry. Renaming it changes the DN that
         * is loaded, stored and deleted.
         */
        SecurityPolicy;
    };
    
    //==========================================================
    // Constants
    //==========================================================
    private static final String CLASS = 
        RegionalPolicyObject.class.getCanonicalName();
    
    private static BBPLogger _logger = 
        BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

    /**
     * A multi-valued attribute in which each value is one "key=value" string.
     */
    private static final String POLICY_VALUE_ATTR = "ibm-bbpPolicyValue";
    
    //==========================================================
    // Variables
    //==========================================================
    private String _policyName = null;
    /**
     * Set once in the constructor. For SecurityPolicy this is "cn=SecurityPolicy," followed by the
     * repository base.
     */
    private String _entryDn = null;
    /**
     * load() and set() admit only pairs whose key and value are both non-empty.
     */
    private Properties _properties = null;
    
    //==========================================================
    // Methods
    //==========================================================
    
    /**
     * Constructor
     * 
     * @param policyName  The name of the policy which identifies the policy object
     * in the regional repository.
     * 
     * @throws BBPException
     */
    private RegionalPolicyObject(String policyName) throws BBPException
    {
        _properties = new Properties();
        _policyName = policyName;
        
        // Construct the full DN of the policy entry.
        _entryDn = "cn=" + policyName + "," + DominoRepository.getRepositoryBase();
    } // end constructor
    
    /**
     * Tests a string for being "empty", that is null or zero-length
     * @param s String to be tested
     * @return true if string is null or has zero length
     */
    private static boolean isEmpty(String s)
    {
        return (s == null) || (s.length() == 0);
    } // end isEmpty
    
    /**
     * Helper method to handle problems common to many JNDI exceptions.
     * 
     * @param ne        The exception
     * @param method    Name of method where the exception was caught
     * @throws BBPException
     */
    private void throwCommonBbpException(NamingException ne, String method)
        throws BBPException
    {
        BBPException ex = null;
        
        // First check for standard conditions.  If this is not one of the
        // standard problems, we'll fall through to the default exception.
        if (ne instanceof CommunicationException)
        {
            // The raw exception is logged first, and RepositoryFactory then builds the
            // communication-error message.
            _logger.severe(ne.toString(), CLASS, method);
            BBPMessage msg = RepositoryFactory.makeAndLogReposLdapCommErrMessage(
                _logger, CLASS, method, null);
            ex = new BBPException(msg, ne);
        }
        else if (ne instanceof NoPermissionException)
        {
            // For example, "RegionalPolicy.SecurityPolicy.store".
            String operation = "RegionalPolicy." + _policyName + "." + method;
            _logger.severe("BBP45721", operation, CLASS, method);
            BBPMessage msg = new BBPMessage("BBP45721", null, operation);
            ex = new BBPException(msg, ne);            
        }
        else
        {
            String detail = ne.toString();
            _logger.severe("BBP45705", detail, CLASS, method);
            BBPMessage msg = new BBPMessage("BBP45705", null, detail);
            ex = new BBPException(msg, ne); 
        }
        
        // This method always throws and never returns normally. Callers rely on that inside their
        // catch blocks, so no code after the call runs on failure.
        throw ex;
        
    } // end throwCommonBbpException
    
    /**
     * Static factory method that creates a RegionalPolicyObject instance
     * based on values retrieved from the repository.  If the repository doesn't
     * have a policy object for this type, an empty RegionalPolicyObject is returned
     * which can be populated by application code and then stored in the repository.
     * 
     * @param conn      The connection to use when reading from the repository
     * @param policy    The type of policy object to load
     * @return          A valid RegionalPolicyObject with values from the repository
     * @throws BBPException
     */
    static RegionalPolicyObject load(RepositoryConnection conn, PolicyName policy)
        throws BBPException
    {
        // The policy name is taken from the enum constant, so it always maps to one of the known
        // entries.
        _logger.trace("load called by " + conn.getUserId(), CLASS, "load");
        DirContext dc = conn.getDirContext();
        RegionalPolicyObject pobj = new RegionalPolicyObject(policy.toString());
        
        // Retrieve the LDAP attribute containing the policies from the 
        // policy object.
        try
        {
            String[] attrs = {POLICY_VALUE_ATTR};
            // Only the policy value attribute is requested.
            Attributes attributes = dc.getAttributes(pobj._entryDn, attrs);
            Attribute policyAttr = attributes.get(POLICY_VALUE_ATTR);
            
            // The entry can exist without the value attribute. That case loads as an empty policy,
            // just like a missing entry.
            int initSize = (policyAttr != null) ? policyAttr.size() : 0;
            String key = null;
            String value = null;
            int sep = 0;
            
            for (int i = 0; i < initSize; i++)
            {
                // Reset on every pass so a pair parsed in an earlier pass cannot make an
                // unparseable value look valid.
                key = null;
                value = null;
                String kvPair = (String)policyAttr.get(i);
                // The pair is split at the first '=', so later '=' characters stay in the value:
                // "a=b=c" gives key "a" and value "b=c". A value with nothing after the '=' (such
                // as "a=") leaves the key null, so it is rejected below.
                sep = kvPair.indexOf('=');
                if ((sep >= 0) && (sep < (kvPair.length()-1)))
                {
                    // Only the key is trimmed. " k = v" gives key "k" and value " v", with the
                    // leading space kept.
                    key = kvPair.substring(0, sep).trim();
                    value = kvPair.substring(sep + 1);
                }
                
                // A key of only blanks, such as "  =x", trims to empty and is rejected here. A
                // repeated key keeps the value that comes last in the attribute.
                if (isEmpty(key) || isEmpty(value))
                {
                    // Can't parse this value; ignore it
                    String warn = "Policy object " + pobj._entryDn + " contains value that " +
                        "could not be parsed: " + kvPair;
                    _logger.warning(warn, CLASS, "load");
                }
                else
                {
                    // This is a valid pair
                    pobj._properties.setProperty(key, value);
                }
            } // end for
            
            // Loaded policy successfully.
            _logger.trace("Loaded policy " + pobj._policyName + " successfully.", 
                CLASS, "load");
        } // end try
        catch (NameNotFoundException nnf)
        {
            // It is OK if we don't find this node.  We just return a new empty
            // policy object.
            _logger.trace("Policy object " + policy + " not found.  Using defaults.", CLASS, "load");
        }
        catch(NamingException ne)
        {
            // This call always throws. The return below is reached only after a successful read or
            // when the entry is missing.
            pobj.throwCommonBbpException(ne, "load");
        }
        
        // If the entry does not exist, the object is empty. Its DN is still set, so a later
        // store() creates the entry.
        return pobj;
    } // end load
    
    /**
     * Delete a policy object from the repository. 
     * 
     * @param conn      The repository connection
     * @param policy    The type of policy to delete
     * @throws BBPException
     */
    public static void delete(RepositoryConnection conn, PolicyName policy)
        throws BBPException
    {
        _logger.trace("Delete security policy" + policy + " called by " + 
            conn.getUserId(), CLASS, "delete");
        DirContext dc = conn.getDirContext();
        RegionalPolicyObject pobj = new RegionalPolicyObject(policy.toString());
        
        try
        {
            // A missing entry is treated as success, so deleting twice is harmless.
            dc.destroySubcontext(pobj._entryDn);
            
            _logger.trace("Deleted policy " + pobj._entryDn + " successfully.",
                CLASS, "delete");
        } // end try
        catch (NameNotFoundException nnf)
        {
            // It is OK if the policy was not found
            _logger.trace("WARNING - Policy object " + pobj._entryDn + " not found." + 
                "  Ignoring error.", CLASS, "delete");
        }
        catch(NamingException ne)
        {
            pobj.throwCommonBbpException(ne, "delete");
        }
    } // end delete

    /**
     * Create this policy object in the repository.  The entry MUST NOT 
     * exist when this operation is invoked.
     *  
     * @param dc        DirContext for repository connection
     * @throws BBPException
     */
    private void create(DirContext dc) throws BBPException
    {
        String groupName = null;
        String[] users = null;
        
        _logger.trace("Creating new policy object " + _entryDn, CLASS, "create");

        // Build the object to be created
        Attributes attrs = new BasicAttributes();
        // The cn value must match the RDN that the constructor put into _entryDn.
        Attribute objAttr = new BasicAttribute("objectclass");
        objAttr.add("top");
        objAttr.add("ibm-bbpPolicy");
        attrs.put(objAttr);
        attrs.put(new BasicAttribute("cn", _policyName));
        
        Attribute valueAttr = new BasicAttribute(POLICY_VALUE_ATTR);        
        // Properties has no defined iteration order, so the order of the stored values is not
        // stable between writes.
        Iterator propKeys = _properties.keySet().iterator();
        String key = null;
        String value = null;
        while (propKeys.hasNext())
        {
            key = (String)propKeys.next();
            value = _properties.getProperty(key);
            valueAttr.add(key + "=" + value);            
        } // end while
        attrs.put(valueAttr);
        
        // Create the new policy object in the repository
        try
        {
            // Per JNDI, createSubcontext fails if the name is already bound. That failure is
            // reported through the generic message in throwCommonBbpException.
            DirContext newGroup = dc.createSubcontext(_entryDn, attrs);
            _logger.trace("Created policy object " + _entryDn + " successfully.",
                CLASS, "create");
            // The returned context is not used. It is closed immediately, because only the
            // creation of the entry matters.
            LdapUtils.closeAndReturnNull(newGroup);
        } // end try
        catch (NamingException ne)
        {
            throwCommonBbpException(ne, "create");
        }
        
    } // end create
    
    /**
     * Modify an existing policy object in the repository
     * 
     * @param dc        JNDI directory context
     * @throws BBPException
     */
    private void modify(DirContext dc) throws BBPException
    {
        ModificationItem[] modItems = new ModificationItem[1];
        
        _logger.trace("Modifying existing policy object " + _entryDn, CLASS, "modify");
        
        // Configure the modification, which replaces all policy values.
        BasicAttribute valueAttr = new BasicAttribute(POLICY_VALUE_ATTR);        
        Iterator propKeys = _properties.keySet().iterator();
        String key = null;
        String value = null;
        while (propKeys.hasNext())
        {
            key = (String)propKeys.next();
            value = _properties.getProperty(key);
            valueAttr.add(key + "=" + value);            
        }
        
        // REPLACE_ATTRIBUTE swaps out every stored value for the in-memory set. Keys removed in
        // memory therefore vanish from the repository. An empty set removes the attribute
        // entirely.
        modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
            valueAttr);        
                       
        // Make the directory modification              
        try
        {
            dc.modifyAttributes(_entryDn, modItems);
            _logger.trace("Updated policy entry " + _entryDn + " successfully.",
                CLASS, "modify");
        }
        catch (NamingException ne)
        {
            throwCommonBbpException(ne, "modify");
        }
        
    } // end modify
    
    /**
     * Write the policy from memory to the repository.  This method
     * will issue separate LDAP operations depending on whether the policy
     * object already exists.  If the entry does not exist, an add is attempted.
     * If the entry exists already, a modify operation is attempted.
     * 
     * @param conn  The repository connection to use to store the repository
     * @throws BBPException
     */
    public void store(RepositoryConnection conn) throws BBPException
    {
        _logger.trace("Store called by " + conn.getUserId(), CLASS, "store");
        DirContext dc = conn.getDirContext();

        try
        {
            // Check whether the entry exists; "1.1" requests no attributes
            String[] attrs = {"1.1"};
            // A NameNotFoundException from this check selects create(). BBPExceptions thrown by
            // modify() or create() are not NamingExceptions, so they pass through the catch below
            // unchanged.
            dc.getAttributes(_entryDn, attrs);
            
            // Update the existing policy object
            modify(dc);
        } // end try
        catch (NameNotFoundException nnf)
        {
            // The object doesn't exist yet.  We create the policy object.
            create(dc);
        }
        catch (NamingException ne)
        {
            throwCommonBbpException(ne, "store");
        }        
        
    } // end store
     
    /**
     * Add or update the value associated with the given key in this
     * policy object.
     * 
     * @param key       The key that identifies this value in this policy
     * @param value     The value to store
     */
    public void set(String key, String value)
    {
        // A null or empty value removes the key rather than storing an empty value, which load()
        // would reject anyway.
        if (isEmpty(key))
            throw new IllegalArgumentException("key is null or empty.");
        
        if (isEmpty(value))
            _properties.remove(key);
        else
            _properties.setProperty(key, value);
        
    } // end set
    
    /**
     * Removes the value for this key in this policy object.
     * 
     * @param key       The key that identifies this value in this policy
     */
    public void remove(String key)
    {
        // Properties is a Hashtable, so a null key here throws NullPointerException.
        _properties.remove(key);
    } // end remove()
    
    /**
     * Retrieve the value corresponding to this key from the local policy
     * object. This method returns the value retrieved from the repository when
     * the policy object was loaded.
     * 
     * @param key       Identifies the policy value
     * @return          The policy value corresponding to the key, or null if
     *                  the key does not exist in the policy.
     */
    public String get(String key)
    {
        // Reads only the in-memory copy. Changes in the repository are not seen until the next
        // load().
        return _properties.getProperty(key);        
    } // end get() which returns null
    
    /**
     * Retrieve a value from this policy object if it exists; otherwise
     * return the provided default value.  The value can be used as a default
     * value when reading from this RegionalPolicyObject and it allows the
     * data retrieval methods on this class to adhere more closely to the
     * java.util.Properties method signatures.
     * 
     * @param key         The key that identifies this value in this policy
     * @param defaultVal  The value to be returned if the key is not found
     * @return    The value associated with the key as a string, or 
     *            defaultVal if no such key in this policy exists.
     */
    public String get(String key, String defaultVal)
    {
        return _properties.getProperty(key, defaultVal);        
    } // end get() with default
    
    /**
     * Returns all keys in this policy object
     * 
     * @return  Array of the keys as Strings.
     */
    public String[] getKeys()
    {
        // The array is a snapshot of the current keys, in no particular order.
        String[] keys = new String[_properties.size()];
        Iterator entries = _properties.keySet().iterator();
        int i = 0;
        while (entries.hasNext())
        {
            keys[i] = (String)entries.next();
            i++;
        } // end while
        return keys;        
    } // end getKeys
    
    
    
} // end RegionalPolicyObject
