package com.ibm.bbp.framework.repository.ibmi;

import com.ibm.isc.service.security.credentialservice.ISCCredentialJaasService;
import com.ibm.isclite.service.credentialstore.CredentialService;
import com.ibm.saf.auth.IAuthenticationModule;
import com.ibm.saf.server.AgentCredential;
import com.ibm.saf.server.external.LogFactory;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This class is the JAAS login module for App Server login processing.
 * It authenticates the user through IbmIAuthModule.
 */ 
public class IbmIJaasAuthModule implements LoginModule 
{
    /**
     * Identification for this module.  Do not internationalize.
     */
    final static String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, 5722SS1 " +
        "(C) COPYRIGHT 2008 " +
        "All Rights Reserved. " +
        "US Government Users restricted Rights - " +
        "Use, Duplication or Disclosure restricted by GSA ADP Schedule " +
        "Contract with Example Corp.";

    /**
     * Logger calls in this class pass this name as the source class.
     */
    private final static String CLAS = IbmIJaasAuthModule.class.getCanonicalName();
    
    /**
     * Connector name under which commit stores the user's credential.
     */
    private final static String IBMB_CONNECTOR = "IbmBConnect";
    
    // Class members
    private Subject _subject;
    private CallbackHandler _callbackHandler;
    private Map _sharedState;
    private Map _options;

    /**
     * succeeded is set by login, commitSucceeded by commit; abort chooses its cleanup from the
     * pair.
     */
    private boolean succeeded = false;
    private boolean commitSucceeded = false;

    private String _username = "*Not Set*";
    private String _credential;
    private PersonPrincipal _userPrincipal = null;
    
    /**
     * Initialize the login module.  This sets up the properties for authentication
     * with this login module.
     * 
     * @param subject The subject to be authenticated
     * @param callbackHandler The handler used to obtain the user name and password
     * @param sharedState Contains state that is shared between login modules
     * @param options The options configured for this login module
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, 
        Map sharedState, Map options)
    {
        LogFactory.getLogger().log(500, 100, CLAS, "initialize", "Initializing LoginModule");
        
        // initialize any configured options
        _callbackHandler = callbackHandler;
        _subject = subject;
        _sharedState = sharedState;
        _options = options;
        
        LogFactory.getLogger().log(300, 100, CLAS, "initialize", "\n Subject: " + _subject.toString()+ "\n Shared State: "+_sharedState.toString()+ "\n Options: "+_options.toString()+ "\n");
    }
    
    /**
     * Needs to back out any changes to objects (such as credentials) that occurred in the Login method
     * 
     * @return true if abort succeeded 
     */
    public boolean abort() throws LoginException
    {
        // If an overall login failure
        if (succeeded == false){
            // Login already failed and cleared its state, so there is nothing to back out.
            return false;
        } 
        else if (succeeded == true && commitSucceeded == false)
        {
            // Login succeeded but the commit failed
            // cleanup user info from Login method
            succeeded = false;
            _username = null;
            _credential = null;           
            _userPrincipal = null;
            // Principal and credential were never stored, so clearing fields is enough.
            return true;
        } 
        else 
        {
            // Call logout to cleanup the login
            return logout();
        }     
    }    
    
    /**
     * Called to commit authentication, ie added Principals and persisted authentication info 
     * 
     * @return false if the login did not succeed, true otherwise
     */
    public boolean commit() throws LoginException
    {                
        if (succeeded == false)
        {
            return false;
        } 
        else 
        {
            // The principal is added and the credential stored only when the Subject does not
            // already hold this principal; otherwise commitSucceeded stays false.
            _userPrincipal  = new PersonPrincipal(_username);
            
            // Assign principals to the Subject
            if (!_subject.getPrincipals().contains(_userPrincipal))
            {
                // Add Principal
                _subject.getPrincipals().add(_userPrincipal);
                
                //Persist Credential
                CredentialService.insertUser(_username, _credential);
                // The credential is stored with both credential services before username and
                // credential are cleared below.
                ISCCredentialJaasService.insertConnectionObject(_username, IBMB_CONNECTOR, _credential);
                
                LogFactory.getLogger().log(500, 100, CLAS, "commit", "Added ["+_username+"] to Subject list of Principals");
                commitSucceeded = true;
            }
            _username = null;
            _credential = null;
            return true;
        }
    }    

    /**
     * Principal holding the name of the authenticated user.
     */
    public class PersonPrincipal implements Principal
    {
        private String name = null;
        public PersonPrincipal(String n)
        {
            name = n;
        }
        
        public String getName()
        {
            return name;
        }
    }
    
    /**
     * Login to IBM i and authenticate the user and password.
     * 
     * @return true if the authentication succeeded
     * @throws LoginException if the authentication failed
     */
    public boolean login() throws LoginException
    {
        // Starts at AUTH_USER_UNKNOWN, so any exception before verifyUser returns ends in
        // FailedLoginException.
        int rc = IAuthenticationModule.AUTH_USER_UNKNOWN;
        
        try 
        {
            Callback[] callbacks = new Callback[2];
            callbacks[0] = new NameCallback("User name: ");
            callbacks[1] = new PasswordCallback("Password: ", false);

            // Call the CallbackHandler
            _callbackHandler.handle(callbacks);
            // The handler fills both callbacks; a null password array makes new String throw,
            // which the catch below turns into a failed login.
            _username = ((NameCallback)callbacks[0]).getName();
            
            String args = "JAAS authentication userid ["+_username+"]";
            
            LogFactory.getLogger().log(500, 100, CLAS, "login", args);
                
            char[] tmpPassword = ((PasswordCallback)callbacks[1]).getPassword();
            
            _credential = new String(tmpPassword);

            LogFactory.getLogger().log(500, 100, CLAS, "login", "JAAS authentication got password");

            // Use our internal login module
            IbmIAuthModule _module = new IbmIAuthModule();

            LogFactory.getLogger().log(300, 100, CLAS, "login", "Constructed IbmIAuthModule object");
            
            AgentCredential ac = new AgentCredential();
            LogFactory.getLogger().log(300, 100, CLAS, "login", "Constructed AgentCredential object");
            
            ac.setUserID(_username);
            LogFactory.getLogger().log(300, 100, CLAS, "login", "Set AgentCredential userID");
            
            ac.setPassword(_credential);
            LogFactory.getLogger().log(300, 100, CLAS, "login", "Set AgentCredential password");
            
            LogFactory.getLogger().log(300, 100, CLAS, "login", "Before calling verifyUser");
            
            // Runs the full LDAP-then-OS sequence of IbmIAuthModule.
            rc = _module.verifyUser(ac);
            
            LogFactory.getLogger().log(300, 100, CLAS, "login", "After calling verifyUser");
        }
        catch (Exception e)
        {
            // Only the message is logged; rc keeps its last value and is mapped below.
            LogFactory.getLogger().log(500, 100, CLAS, "login", "Exception:"+e.getLocalizedMessage());
        }

        if (rc == IAuthenticationModule.AUTH_SUCCESS)
        {
            // *** if we made it here, it means we have logged in successfully ***
            LogFactory.getLogger().log(500, 100, CLAS, "login", "Successful authentication as "+_username);
            
            succeeded = true;
            boolean returnValue = true;
            LogFactory.getLogger().log(500, 100, CLAS, "login", "Returning login value "+returnValue);
            return returnValue;
        } 
        else 
        {
            String failedUser = _username;
            succeeded = false;
            // Cleared on every failure so abort or a later commit cannot reuse them.
            _username = null;
            _credential = null;
            
            // if we made it here, it means we failed authentication
            if (rc == IAuthenticationModule.AUTH_USER_UNKNOWN)
            {
                LogFactory.getLogger().log(500, 100, CLAS, "login", "Failed authentication - unknown user: " + failedUser);
                // Unknown user and wrong password both raise FailedLoginException, so callers
                // cannot tell them apart.
                throw new FailedLoginException();
            }
            else if (rc == IAuthenticationModule.AUTH_ACCT_EXPIRED)
            {
                LogFactory.getLogger().log(500, 100, CLAS, "login", "Failed authentication - account expired for user: " + failedUser);
                throw new AccountExpiredException();
            }            
            else if (rc == IAuthenticationModule.AUTH_CRED_EXPIRED)
            {
                LogFactory.getLogger().log(500, 100, CLAS, "login", "Failed authentication - password expired for user: " + failedUser);
                throw new CredentialExpiredException();
            }
            else if (rc == IAuthenticationModule.AUTH_CRED_INSUFFICIENT)
            {
                LogFactory.getLogger().log(500, 100, CLAS, "login", "Failed authentication - incorrect password for user: " + failedUser);
                throw new FailedLoginException();
            }
            else
            {
                // General failure
                throw new LoginException();
            }
        }
    } 

    /**
     * Called to handle the logout of this user.  Clears all the connector objects that were acquired
     * during the life of this user login.
     * 
     * @return true if logout was successful
     */
    public boolean logout() throws LoginException
    {
        CredentialService.clearUserConnections(_userPrincipal != null ? _userPrincipal.getName() : _username);
        
        // Remove the Principal
        _subject.getPrincipals().remove(_userPrincipal);
        
        _username = null;
        _credential = null;
        _userPrincipal = null;
        
        succeeded = false;
        commitSucceeded = false;
        return true;
    }   
}
