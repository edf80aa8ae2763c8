package com.ibm.bbp.framework.repository.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ExtendedIllegalArgumentException;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.framework.repository.PersonAccountInfo;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.framework.repository.domino.LdapUtils;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.saf.auth.IAuthenticationModule;
import com.ibm.saf.server.AgentCredential;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * This class implements authentication for whenever a user tries to login to the
 * BBP.  Authentication is performed against the LDAP user repository if
 * configured and the user does exist, otherwise it is performed against
 * the general OS password for that userid.
 */
public class IbmIAuthModule implements IAuthenticationModule
{
    /**
     * Identification for this module.
     */
    public final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp " +
        "(C) COPYRIGHT 2007, 2007 " +
        "All Rights Reserved. " +
        "US Government Users restricted Rights -  " +
        "Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
        "Contract with Example Corp.";

    /**
     * Indicator of where authentication is done from.
     */
    public enum AuthSource
    {
        /** general (unknown) source */
        GENERAL,
        /** an LDAP repository */
        LDAP,
        /** the general OS user repository */
        OS_USER
    }
    
    /**
     * Logger calls in this class pass this name as the source class.
     */
    private final static String CLASS = IbmIAuthModule.class.getCanonicalName();
    private static BBPLogger _logger =
        BBPLoggerFactory.getLogger( "com.ibm.bbp.framework.repository" );
        
    /**
     * 24 * 60 * 60 * 1000 milliseconds.
     */
    private final static long ONE_DAY_MS = 86400000l;
    
    private final static char ESC = '\\';
    private final static char ASTERISK = '*';
    private final static char LEFTPAREN = '(';
    private final static char RIGHTPAREN = ')';
    
    private final static String MSG_LDAP_AUTH_WARNING  = "BBP45725";
    private final static String MSG_IBMI_AUTH_ERROR    = "BBP45726";
    
    
    /**
     * Per-instance and reset by every verifyUser call, so getSource reports only the most recent
     * call.
     */
    private AuthSource _source = AuthSource.GENERAL;

    /**
     * A single connection, shared between instances, for performing
     * authentication transactions.
     */
    private static RepositoryConnection _connection = null;
    /**
     * Guards reads and writes of _connection; connecting itself happens outside the lock.
     */
    private static final Object _connectionSynchronizer = new Object();

    public void start()
    {
    }

    public void stop()
    {
    }
    
    public AuthSource getSource()
    {
        return _source;
    }

    /**
     * We want to reuse this connection knowing that it could need to be
     * replaced if the network/LDAP server goes away and comes back.
     * 
     * This is synchronized to protect {@link #_connection} against
     * multithreaded access.
     * 
     * @return a repository connection to initiate queries against
     * @throws BBPException if a connection cannot be obtained
     */
    static RepositoryConnection getConnection()
    throws BBPException
    {
        RepositoryConnection conn = null;
        boolean success = false;
        
        synchronized( _connectionSynchronizer )
        {
            // Snapshot under the lock; the isConnected check below runs without holding it.
            conn = _connection;
        }
        
        if( conn != null && !conn.isConnected() )
        {
            synchronized( _connectionSynchronizer )
            {
                // Clears the shared field only if it still holds the stale connection, so a
                // replacement installed by another thread is not dropped.
                if( conn == _connection )
                    _connection = null;
                conn = null;
            }
        }
        
        // At this point, if conn is null, then we need to make a new connection
        if( conn == null )
        {
            try
            {
                conn = RepositoryFactory.getSystemConnection( "IbmIAuthModule" );
                // On failure the exception propagates and the finally block closes the partly set
                // up connection.
                conn.connect();
                
                success = true;
                
            }
            finally
            {
                // We get here on success or exception
            
                if( conn != null )
                {
                    if( !success )
                        conn.close();
                }
            }
        }
        
        // At this point, if conn is non-null then we either found an existing
        // one (which we know is good) or we constructed a brand-new one (and we
        // know it is good)
        
        synchronized( _connectionSynchronizer )
        {
            // Publishes the connection for later calls, unless another thread has already
            // published one, in which case that one is used and a newly made one is closed.
            if( _connection == null )
                _connection = conn;
            else if( _connection != conn )
            {
                if( success )
                    conn.close();
                conn = _connection;
            }
        }

        return conn;
    }

    /**
     * Return the current date expressed as a number of "days since the epoch".
     * @return the current date, in number of days since the epoch
     */
    private static long getCurrentDay()
    {
        // Whole UTC days since the epoch, truncated: 86,400,000 ms is day 1, 86,399,999 ms is day
        // 0.
        return System.currentTimeMillis() / ONE_DAY_MS;
    }

    /**
     * Return true if the given string contains "special characters" which need
     * escaping within a filter string.
     * @param s the unescaped string
     * @return true if the given string contains characters I really do not want
     * to process.
     */
    private static boolean containsFilterEscapeChars( String s )
    {
        // Userids containing these characters are refused before the id reaches a directory
        // lookup.
        for( char ch : s.toCharArray() )
        {
            switch( ch )
            {
                case ASTERISK:
                case LEFTPAREN:
                case RIGHTPAREN:
                case ESC:
                    return true;
                    
                default:
                    break;
            }
        }
        
        return false;
    }

    /**
     * Map an IAuthenticationModule.AUTH_* code to a string for pretty printing
     * @param rc one of the IAuthenticationModule.AUTH_* codes
     * @return a non-null string identifying the return code
     */
    private static String rcToString( int rc )
    {
        switch( rc )
        {
            case IAuthenticationModule.AUTH_ACCT_EXPIRED:
                return "AUTH_ACCT_EXPIRED";
                
            case IAuthenticationModule.AUTH_CRED_EXPIRED:
                return "AUTH_CRED_EXPIRED";
                
            case IAuthenticationModule.AUTH_CRED_INSUFFICIENT:
                return "AUTH_CRED_INSUFFICIENT";
                
            case IAuthenticationModule.AUTH_GENERAL_ERR:
                return "AUTH_GENERAL_ERR";
                
            case IAuthenticationModule.AUTH_NEW_AUTHTOK_REQD:
                return "AUTH_NEW_AUTHTOK_REQD";
                
            case IAuthenticationModule.AUTH_SUCCESS:
                return "AUTH_SUCCESS";
                
            case IAuthenticationModule.AUTH_USER_UNKNOWN:
                return "AUTH_USER_UNKNOWN";

            default:
                return "[Unknown auth code:" + rc + "]";
        }
    }

    /**
     * Test to see if the given password is a correct password for the given
     * entry name.  The naming enumeration is closed to avoid resource leakage.
     * 
     * @param conn the Repository Connection of which we want access
     * @param entryName The LDAP name of the user that we are authenticating.
     * @param password The password we want to search for
     * @return AUTH_SUCCESS if the password appears good (a match was found).
     *          AUTH_CRED_INSUFFICIENT if the userid is OK but the password
     *          is NOT OK.
     *          AUTH_GENERAL_ERR if the test could not be performed.
     */
    private int testPassword( RepositoryConnection conn, String entryName, Password password )
    {
        int result = IAuthenticationModule.AUTH_GENERAL_ERR;
        
        try
        {
            DirContext ctx = conn.getDirContext();
            SearchControls ctls = new SearchControls();
            // Empty attribute list: only whether the entry matches matters, not its contents.
            ctls.setReturningAttributes(new String[] {});
            // OBJECT_SCOPE tests just the user's own entry, so a match means that entry's
            // userpassword equals the filter value.
            ctls.setSearchScope( SearchControls.OBJECT_SCOPE );

            String passwordValue = null;
            if( password != null )
                passwordValue = password.getPassword();
            
            // Escape the password so it cannot alter the filter
            if( passwordValue != null )
                passwordValue = LdapUtils.escapeFilterStringNoWildcards( passwordValue );
            
            String passwordSearch = "(userpassword=" + passwordValue + ")";

            NamingEnumeration enm = null;

            enm = ctx.search( entryName, passwordSearch, ctls );
            
            // In order to verify the password we will do a lookup for the
            // entry that the user is trying to log in as, but we must
            // specify that the lookup only will succeed if the value of the
            // userPassword attribute matches what the user has passed in as his
            // password during the login attempt.
            if( enm.hasMoreElements() )
            {
                result = IAuthenticationModule.AUTH_SUCCESS;
            }
            else
            {
                result = IAuthenticationModule.AUTH_CRED_INSUFFICIENT;
            }
            
            try
            {
                enm.close();
            }
            catch( Throwable e )
            { }
        }
        catch( BBPException e )
        {
            // Not logged here; the caller falls back to OS authentication.
            result = IAuthenticationModule.AUTH_GENERAL_ERR;
        }
        catch( NamingException e )
        {
            result = IAuthenticationModule.AUTH_GENERAL_ERR;
        }

        return result;
    }


    /**
     * Verify the user given by the credential.  This is the method we
     * implement for the IAuthenticationModule interface.
     * 
     * @param cred the userid and password to verify
     * @return one of the IAuthenticationModule.AUTH_* codes
     */
    public int verifyUser( AgentCredential cred )
    {
        String userid = cred.getUserID();
        String password = cred.getPassword();
        Password pwd = new Password( password );

        // These start at -1 so the expiry test below treats an unset value as "no expiry".
        long today = -1;
        long daysDifference = -1;
        long max_pwd_age = -1;
        
        // Make this a very rare anomoly
        int result = IAuthenticationModule.AUTH_GENERAL_ERR;

        _logger.traceFiner( "Entering verifyUser() for userid [" + userid + "]", CLASS, "verifyUser");

        _source = AuthSource.GENERAL;
        
        // Checked before any other use of userid; later charAt(0) calls rely on it being
        // non-empty.
        if( userid == null || userid.equals("") )
        {
            return IAuthenticationModule.AUTH_USER_UNKNOWN;
        }

        if( containsFilterEscapeChars( userid ) )
        {
            return IAuthenticationModule.AUTH_USER_UNKNOWN;
        }

        // equalsIgnoreCase("") matches only the empty string, same as equals.
        if( password == null || password.equalsIgnoreCase("") )
        {
            return IAuthenticationModule.AUTH_CRED_INSUFFICIENT;
        }

        if ( userid.charAt(0) == ASTERISK )
        {
            return IAuthenticationModule.AUTH_USER_UNKNOWN;
        }

        // A password starting with '*' is always refused before any repository or OS check.
        if ( password.charAt(0) == ASTERISK )
        {
            return IAuthenticationModule.AUTH_CRED_INSUFFICIENT;
        }

        boolean personRepositoryConfigured = RepositoryFactory.isPersonRepositoryConfigured();
       
        // If this server has an LDAP server configured then it is like any
        // normal directory-based system.  We will attempt to find the login
        // user as a user in the directory.
        if( personRepositoryConfigured )
        {
            try
            {
                RepositoryConnection conn = getConnection();

                // Lookup failures throw and fall through to OS authentication below; _source is
                // set to LDAP only after the user is found.
                PersonAccountInfo user = RepositoryFactory.getPersonRepository( conn ).getAccountInfo( userid );
                _source = AuthSource.LDAP;
                    
                String userEntryName = user.getEntryDn();

                result = testPassword( conn, userEntryName, pwd );

                // If we successfully authorized the password then check
                // to be sure it has not expired.
                if( result == IAuthenticationModule.AUTH_SUCCESS )
                {
                    today = getCurrentDay();
                    max_pwd_age = user.getPasswordMaxAgeDays();
                    long last_pwdcng_age = user.getPasswordChangeTimeDays();
                    daysDifference = today;

                    // Any negative value disables the check. Example: last change on day 19000
                    // with max age 90 is expired from day 19091.
                    if ( daysDifference >= 0 && 
                         last_pwdcng_age >= 0 && 
                         max_pwd_age >= 0 &&
                         last_pwdcng_age + max_pwd_age < daysDifference )
                    {
                        result = IAuthenticationModule.AUTH_CRED_EXPIRED;
                    }
                }

                // Unless the LDAP test ended in a general error, its result
                // is final and no further processing is needed.
                if( result != IAuthenticationModule.AUTH_GENERAL_ERR )
                {
                    return result;
                }
            }
            // Note:
            // If there are any errors trying to do this processing then we will
            // just warn about the exception, and the generic block below
            // re-attempts this authentication operation as the OS user.
            catch( BBPException e )
            {
                // Expected repository failures log a warning; unexpected throwables below log
                // severe with a stack trace. Both continue to OS authentication.
                String msgid = MSG_LDAP_AUTH_WARNING;
                String argOne = e.toString();
                String[] args = new String[] { userid, argOne };
                BBPMessage msg = new BBPMessage( msgid, null, args );
                 
                _logger.warning( msg, CLASS, "verifyUser" ) ;
            }
            catch( Throwable e )
            {
                String msgid = MSG_LDAP_AUTH_WARNING;
                String argOne = e.toString();
                String[] args = new String[] { userid, argOne };
                BBPMessage msg = new BBPMessage( msgid, null, args );
                
                _logger.severe( msg, CLASS, "verifyUser", e );
            }
        }
        
        // At this point we got to here either because there is no LDAP
        // repository configured or because there was some failure trying to
        // use the LDAP repository.
        _source = AuthSource.OS_USER;
        
        // Use an AS400 object to try to authenticate the userID/password.
        AS400 as400 = null;
        
        try
        {
            // If getAS400 throws, as400 stays null and nothing is returned to the pool.
            as400 = SafAS400ConnectionPool.getAS400();
            as400.authenticate( userid, password );
            result = IAuthenticationModule.AUTH_SUCCESS;
        }
        catch( AS400SecurityException e )
        {
            if ( _logger.isTraceEnabled() )
                _logger.trace( "AS400SecurityException authenticating userid [" + userid + "]: " + e.getMessage(), CLASS, "verifyUser" ); 

            // Return codes not listed here map to AUTH_GENERAL_ERR.
            switch( e.getReturnCode() ) 
            {
               // Case for an expired password.
               case 7:
                  result = IAuthenticationModule.AUTH_CRED_EXPIRED;
                  break;

               // Case for the bad password signon.
               case 8:
               case 9:
                  result = IAuthenticationModule.AUTH_CRED_INSUFFICIENT;
                  break;

               // Case for a user that cannot be used for signon.
               case 30:
               case 32:
               case 63:
                  result = IAuthenticationModule.AUTH_USER_UNKNOWN;  
                  break;

               // Case for when the profile is valid, but it is expired.
               case 31:
                  result = IAuthenticationModule.AUTH_ACCT_EXPIRED;
                  break;

               default:
                  result = IAuthenticationModule.AUTH_GENERAL_ERR;   
                  break;
            }  // End of switch
        }
        catch( ExtendedIllegalArgumentException e )
        {
            // The userid is not acceptable, so report AUTH_USER_UNKNOWN
            if( _logger.isTraceEnabled() )
                _logger.trace( "ExtendedIllegalArgumentException authenticating userid [" + userid + "]: " + e.getMessage(), CLASS, "verifyUser");
            result = IAuthenticationModule.AUTH_USER_UNKNOWN;
        }
        catch( Throwable e )
        {
            String msgid = MSG_IBMI_AUTH_ERROR;
            String argOne = e.toString();
            String[] args = new String[] { userid, argOne };
            BBPMessage msg = new BBPMessage( msgid, null, args );
            _logger.severe( msg, CLASS, "verifyUser", e );    
            result = IAuthenticationModule.AUTH_GENERAL_ERR;
        }
        finally
        {
            if( as400 != null )
            {
                // Returned on success and on every failure path, so pooled objects are never held
                // past this call.
                SafAS400ConnectionPool.returnAS400( as400 );
                as400 = null;
            }
        }
        
        // At this point, result has been set to one of the AUTH_* values.  Let's
        // trace that result and finish up.
        
        _logger.traceFiner( "Authentication result = " + rcToString( result ) + " from " +
                _source + " for userid ["+ userid + "]", CLASS, "verifyUser");
        
        return result;
    }

    static final boolean DEBUG = false;
}
