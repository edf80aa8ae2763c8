package com.ibm.bbp.http.server;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.nextsteps.client.NextStepsPostTask;
import com.ibm.bbp.nextsteps.common.LinkUtils;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Apache Server HTTP server configurator.
 * 
 */
public abstract class ApacheServerConfigurator  implements HttpServerCofigurator
{
	protected  HttpConfigEditor configEditor;	
	protected  String apacheScript;
	protected  String httpID;
	protected  String origApacheScript;
	protected HttpServerManager httpManager;
    protected HttpHostNameResolver hostNameResolver;
    protected Hashtable configProperties;
    // Indicates whether to register the configured HTTP ports
    protected boolean registerPorts = true;
	
    //Indicates whether to send a HTTP next step message for the configured server
    protected boolean postNextStep = false;

    /**
     * Set from the runtime class, so log entries name the concrete subclass rather than this base
     * class.
     */
    protected final String CLAS;
    
    protected BBPLogger myLogger=null;
         
    public ApacheServerConfigurator() 
    {
        // The logger is assigned before anything logs, including the call below that passes CLAS.
        myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.configEditor");
        CLAS = this.getClass().getCanonicalName();
        myLogger.config("Initalizing Logger in constructor",CLAS,"ApacheServerConfigurator");

    }

	/**
	 * Configures an Apache HTTP server for the Bbp environment.
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws BBPException
	 */
	public  void configure() throws IOException, InterruptedException, BBPException
	{
		// Subclass constructors must set httpID, configProperties and the helpers before this
		// runs; the steps below read them.
		myLogger.config("ApacheServerConfigurator-configure server ",CLAS,"configure");
		
	    // Steps run in a fixed order and stop at the first failure. Config edits come first and
	    // setupAutoStart comes after them, so the server starts on the finished configuration. The
	    // next step is posted only after the start, and only when postNextStep is set.
	    try
		{		    
			setupListenDirective();
            setupRedirectDirective();
		    setupLDAPConfig();
            fixupPhpIniFile();
            blockTraceMethod(); 
            configureDependencies();  
		    setupAutoStart();
		    if (postNextStep) {
	            sendNextStepMessage();

		    }
		}
	    catch (IOException e)
		{
			myLogger.warning("An unexpected exception occurred",CLAS,"configure", e);
			// Each failure is logged and rethrown unchanged, so callers see the original exception
			// type.
			throw e;	
		}
	    catch (InterruptedException e)
		{
			myLogger.warning("An unexpected exception occurred",CLAS,"configure", e);
			throw e;	

		}
	    catch (BBPException e)
		{
			myLogger.warning("An unexpected exception occurred",CLAS,"configure", e);
			throw e;	

		}
	}
	
    /**
     * Updates the Listen directive in the Apache config files
     * @throws IOException
     * @throws BBPException
     */
	abstract protected void setupListenDirective() throws IOException, BBPException;
	
    /**
     * Updates the Redirect directive in the Apache config file
     * @throws IOException
     * @throws BBPException
     */	
	abstract protected void setupRedirectDirective() throws IOException, BBPException;
	/**
	 * Blocks the TRACE method in the Apache config file
	 * @throws IOException
	 * @throws BBPException
	 */
	abstract protected void blockTraceMethod() throws IOException, BBPException;
	
    /**
     * Changes php.ini file server settings
     * @throws IOException
     * @throws BBPException
     */
	abstract protected void fixupPhpIniFile() throws IOException, BBPException;
	
    /**
     * Sets up the LDAP configuration for php
     * @throws IOException
     * @throws BBPException
     */
	abstract protected void setupLDAPConfig() throws IOException, BBPException;
	
    /**
     * Configures dependencies required to run this server instance
     * @throws IOException
     * @throws InterruptedException
     * @throws BBPException
     */
	abstract protected void configureDependencies() throws IOException, BBPException, InterruptedException; 	
	
	/**
	 * Sets up the Apache HTTP server to start automatically and starts it.
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws BBPException
	 */
	abstract protected void setupAutoStart() throws IOException, InterruptedException, BBPException;
	
	/**
	 * Updates SSL specific configuration in the SSL config file
	 * @param configFile		Apache SSL config file name (with path)
	 * @param listenValue	Value to set in the Listen directive (Host:port)
	 * @throws BBPException
	 */
	abstract protected void updateSSLConfig(String configFile, String listenValue) throws BBPException;
	
	/**
	 * Updates specified directive in the specified config file
	 * Assumes that only one instance of the directive exists in the config file!
	 * @param configFile		Apache config file name (with path)
	 * @param directive			Apache directive to be updated in the config file
	 * @param oldValue			Existing value set for the directive
	 * @param newValue			New value to set in the directive
	 * @throws BBPException
	 */
	protected void updateDirective(String configFile, String directive, String oldValue, String newValue) throws BBPException {
	    // Open the config file at the directive
	    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, directive);
	    
	    // Update the directive if it exists
	    if (!(editor.getDirectiveValue().isEmpty())) {
	    	// Only reached when the directive exists at least once; a missing directive is
	    	// reported as BBP28011 with the directive and httpID.
	    	editor.updateDirective(oldValue, newValue);
	    } else {
	    	Object[] messageArgs = { directive, httpID };
	    	throw new BBPException(new BBPMessage("BBP28011", null, messageArgs));
	    }
	    
	    // Commit the updates
	    try {
	    	editor.commit();        
	    } catch (IOException e) {
	        // An IOException on write is turned into BBP28014, so callers handle a single
	        // exception type.
	        throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
	    }       
	}

    /**
     * Adds a BBP related directive to the Http server config file 
     * @param directive The directive to add
     * @param value The value of the directive
     * @throws BBPException
     */
	protected void addBBPDirective(String directive, String value) throws BBPException 
	{
		// The target file comes from httpID, so httpID must be set first. The value is deleted and
		// then added, so repeated calls leave one copy of it.
		HttpConfigEditor editor = HttpConfigEditorFactory.createApache(new HttpPathResolver().getHttpBBPConfigFile(httpID), directive);
		
		// Delete any instances of this directive
		editor.deleteDirective(value);
		
		// Add the directive.
		editor.addDirective(value);
		
		// Commit the updates
		try {
			editor.commit();        
		} catch (IOException e) {
			throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
		}
	}
	
	/**
	 * Gets the specified directive's value in the specified config file
	 * @param configFile		Apache config file name (with path)
	 * @param directive			Directive to get value
	 * @return ArrayList<String>	Value(s) of the directive.
	 * @throws BBPException
	 */
	protected ArrayList<String> getDirectiveValue(String configFile, String directive) throws BBPException {
	    HttpConfigEditor editor = HttpConfigEditorFactory.createApache(configFile, directive);
	    ArrayList<String> directiveValue =  editor.getDirectiveValue();
	    // Throwing on an empty result lets callers take element 0 without checking the list size.
	    if (directiveValue.isEmpty()) {
	    	Object[] messageArgs = { directive, httpID };
	    	throw new BBPException(new BBPMessage("BBP28011", null, messageArgs));	    	
	    } 
	    return directiveValue;
	}
	
	public void setRegisterPorts(boolean registerPorts) {
        this.registerPorts = registerPorts;
 	}
	   
	/**
	 * Sends a Next Steps message pointing to the Apache doc page
	 * @throws BBPException
	 */
	protected void sendNextStepMessage() throws BBPException {
		HttpUrlResolver urlResolver = new HttpUrlResolver();
		String nextStepID = "com.ibm.bbp.apache.dokuwiki";
		String attachments[] = {
		    urlResolver.getWikiAdminUrl(),
		    urlResolver.getWikiUrl()
		};
		
		String supportingFiles[] = { };
		
		String defaultBBPAdminID = OSUtils.getDefaultBBPAdminID();
		// Requires configProperties to be set; a null map throws NullPointerException here. A
		// missing key passes null to Password.
		Password defaultBBPAdminPassword = new Password((String)configProperties.get("defaultBbpAdminPwd"), true);
		Locale locale = Locale.getDefault();
		BbpUser bbpUser = new BbpUser(defaultBBPAdminID, defaultBBPAdminPassword, locale);
		
		String hostname = "localhost";
		NextStepsPostTask postTask = new NextStepsPostTask(hostname, bbpUser);
		String clazz = "com.ibm.bbp.http.server.HttpNextStep" ;
		// Keys carry the server id, e.g. "linkTitleExt" and "linkBodyExt" when httpID is "Ext".
		String insLabel = "linkTitle" + httpID;
		String insDescription = "linkBody" + httpID;
		
		NextStep nextStep = new NextStep(nextStepID);
        var files = LinkUtils.generateHtmlFiles(clazz, insDescription, attachments, insLabel, supportingFiles);
		nextStep.addFiles(files, clazz, insLabel, null, NextStep.CATEGORY.COOL_THINGS);
        
         // Post the NextStep request
        if (!postTask.doPost(nextStep)) {
        	// A rejected post is logged with the task's status text and then raised as BBP28019.
        	myLogger.severe("Error occurred during Apache Next Steps Post: " + postTask.getRequestStatusMessage(), CLAS, "sendNextStepMessage");
			throw new BBPException(new BBPMessage("BBP28019"));
        }		
	}
	public void setPostNextStep(boolean post) {
		// Defaults to false; configure posts a next step only after this is set to true.
		this.postNextStep = post;
	}
	
}
