package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Configures the external Apache server using symlinked service scripts, insserv registration, and
 * Listen, Rewrite and SSL edits.
 */
public class ExternalApacheConfigurator extends ApacheServerConfigurator {
	
	public ExternalApacheConfigurator(Hashtable configProperties) throws BBPException {		
		httpID = "Ext";
		hostNameResolver = new HttpHostNameResolver();
		// This editor is positioned at Listen in the external BBP config file. addListenDirective
		// only stages changes on it, and setupListenDirective commits them.
		configEditor = HttpConfigEditorFactory.createApache(ApacheConstants.externalBBPConfigFile, "Listen");
		apacheScript =  ApacheConstants.externalApacheScript;
		origApacheScript = ApacheConstants.externalOrigScript;		 
	    httpManager = HttpServerManagerFactory.createExternalApache();   
	    this.configProperties = configProperties;
	}


	/**
	 * Null or empty values are ignored. Any existing identical Listen line is removed before
	 * adding, so reruns do not duplicate it.
	 */
	private void addListenDirective(String listenValue) {
	    myLogger.config("listenValue for external apache server: " + listenValue,CLAS,"addListenDirective");
	    if (listenValue != null && ! listenValue.equals("")) {
	    	// Delete any instances of this listen directive.
	    	configEditor.deleteDirective(listenValue);
	        
	    	// Add the Listen directive
	    	configEditor.addDirective(listenValue);	    	
	    }
	}
	
	/**
	 * Updates the Listen directive in the Apache BBP config file and the SSL config files
	 * @throws IOException
	 * @throws BBPException
	 */
	protected void setupListenDirective() throws IOException, BBPException {	    
	    
		// Get list of listen directives from the config properties
		List externalHttpListenDirectives = hostNameResolver.getExternalHttpListenDirectives(configProperties);
		// Each entry is "host/listenValue". Only the part after the first "/" is used, e.g.
		// "host/addr:443" gives "addr:443". An entry without "/" throws
		// ArrayIndexOutOfBoundsException.
		List externalHttpsListenDirectives = hostNameResolver.getExternalHttpsListenDirectives(configProperties);


		// Add the Listen directive
		if (externalHttpListenDirectives != null) {	
			for (int i = 0; i< externalHttpListenDirectives.size(); i++) {
				String s = (String) externalHttpListenDirectives.get(i);
				String tmp[] = s.split("/");
				addListenDirective(tmp[1]);
			}
			// An empty but non-null list still commits, with no Listen changes.
			configEditor.commit();
		}


		// Configure HTTPS Listen directives
		if (externalHttpsListenDirectives != null) {
			for (int i = 0; i< externalHttpsListenDirectives.size(); i++) {
				String s = (String) externalHttpsListenDirectives.get(i);
				String tmp[] = s.split("/");
				String hostname = tmp[0];
				String listenValue = tmp[1];
				String configFile = "Ext-private";
				// "Ext-private" is kept only when hostname is a suffix of that literal, e.g.
				// "private". Any other hostname selects "Ext-public".
				if (!configFile.endsWith(hostname)) {
					configFile = "Ext-public";
				}
				configFile = new HttpPathResolver().getHttpSSLConfigFile(configFile);
				// Runs once per HTTPS entry. Two entries that map to the same file each overwrite
				// the first Listen value, so the last one wins.
				updateSSLConfig(configFile, listenValue);
			}
		}
		
		// If there are no Ext Listen directives, then configure using the backup listen directive.
		if (externalHttpListenDirectives == null && externalHttpsListenDirectives == null) {
			
			// Add the Listen directive
			addListenDirective(hostNameResolver.buildBackupExtListenDirective());
			
			// Setup internal HTTP Listen directive (even though this doesn't belong here!)
			String intListenDirective = hostNameResolver.getInternalHttpHostName() +  "89";
			addListenDirective(intListenDirective);			
			
		    // Commit the updates
		    configEditor.commit();					
		}
	}
	
	protected void setupRedirectDirective() throws IOException, BBPException {
	 
	// not used
	}
    /**
	 * Adds Rewrite directives to the external config file to block the TRACE and TRACK methods
	 * @throws IOException
	 * @throws BBPException
	 */
    protected void blockTraceMethod() throws IOException, BBPException {
    	myLogger.info("add Rewrite directives to block Trace method",CLAS,"blockTraceMethod");
    	HttpConfigEditor aconfigEditor = HttpConfigEditorFactory.createApache(ApacheConstants.externalConfigFile, null);
    	
    	aconfigEditor.setDirective("RewriteEngine");
    	ArrayList <String> currValues = aconfigEditor.getDirectiveValue();
    	String currValue="";
    	// Rules are added only when no RewriteEngine line exists. Any existing value, on or off,
    	// leaves the file untouched and uncommitted, which keeps reruns from stacking rules.
    	if (currValues.isEmpty()) {
        	myLogger.config("add Rewrite directives - list is empty");
    		aconfigEditor.addDirective("on");
    		aconfigEditor.setDirective("RewriteCond");
    		// Matches TRACE and TRACK requests; the [F] flag on the rule below answers them with
    		// 403 Forbidden.
    		aconfigEditor.addDirective("%{REQUEST_METHOD} ^(TRACK|TRACE)");
    		aconfigEditor.setDirective("RewriteRule");
    		aconfigEditor.addDirective(".* - [F]");
			aconfigEditor.commit();
        } else {
        	myLogger.config( "do not add Rewrite directives - already configured");
        }
    	
    }
	
	/**
     * Changes php.ini file server settings
     * @throws IOException
     * @throws BBPException
     */
	protected void fixupPhpIniFile() throws IOException, BBPException {
		// Not required for this PHP implementation
	}
	
	/**
	 * Sets up the LDAP configuration for php
	 * @throws IOException
	 * @throws BBPException
	 */
	protected void setupLDAPConfig() throws IOException, BBPException {
		// Not required for this PHP implementation		
	}
	
	/**
	 * Configures dependencies required to run this server instance
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws BBPException
	 */
	protected void configureDependencies() throws IOException, BBPException, InterruptedException {
		// Not required for this PHP implementation		
	}
	
	/**
	 * Adds the Apache HTTP server to the insserv "auto-start" process.
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws BBPException
	 */
	protected void setupAutoStart() throws IOException, InterruptedException, BBPException {
	    // Link the service script to the original Apache script
	    CommandRunner apacheCmdRunner = new CommandRunner();
	    // The link must exist before insserv, which registers the script by the apacheScript path.
	    apacheCmdRunner.runCommand("ln -s " + origApacheScript + " " + apacheScript);
	    
		// Insert service into auto-start
		String command =  "insserv " + this.apacheScript;
	    myLogger.config("Inserting service "+ this.apacheScript, CLAS,"setupAutoStart");
		apacheCmdRunner.runCommand(command);

        // Start the current instance	            
		myLogger.info("Starting external apache server",CLAS,"setupAutoStart");       
		// Started after registration, so the running instance matches the auto-start setup.
		httpManager.startServerExt();   
	}
	
	
	/**
	 * Updates SSL specific configuration in the SSL config file
	 * @param configFile		Apache SSL config file name (with path)
	 * @param listenValue	Value to set in the Listen directive (Host:port)
	 * @throws BBPException
	 */
	protected void updateSSLConfig(String configFile, String listenValue) throws BBPException {
	    
	    // Add Include directive to the BBP config file
	    String incDir = "Include";
	    // The Include value is the SSL file's own path, so the BBP config loads it.
	    // Delete-then-add keeps a single Include per file.
	    String incVal = configFile;
        myLogger.config("Adding directive " + incDir + " with value " + incVal , CLAS,"setupListenDirective");	    
	    addBBPDirective(incDir, incVal);
	    
	    // Update SSL config file
	    String currValue = "";
	    String newValue = "";
	    
	    // Update Listen directive
	    currValue = getDirectiveValue(configFile, "Listen").get(0);
	    newValue = listenValue;	    
	    myLogger.config("Updating SSL directive " + "Listen" + " from " + currValue + " to " + newValue, CLAS,"updateSSLConfig");
	    updateDirective(configFile, "Listen", currValue, newValue);

	    // Update VirtualHost directive
	    currValue = getDirectiveValue(configFile, "<VirtualHost").get(0);
	    // Need to construct the new value	    
	    String port = listenValue.split(":")[1];
	    newValue = "_default_:" + port + ">";
        myLogger.config("Updating directive " + "<VirtualHost" + " with value " + currValue + " to " + newValue, CLAS,"setupListenDirective");
	    // Every updateDirective call commits separately, so a later failure leaves the earlier
	    // edits written.
	    updateDirective(configFile, "<VirtualHost", currValue, newValue);
	    
	    // Update SSLCertificateFile directive
	    currValue = getDirectiveValue(configFile, "SSLCertificateFile").get(0);	    
	    newValue = OSUtils.resolve(("$(IBMB_CONFIG_DATA_DIR)/PKCS8.cert"));
	    myLogger.config("Updating directive " + "SSLCertificateFile" + " with value " + currValue + " to " + newValue, CLAS,"setupListenDirective");
	    updateDirective(configFile, "SSLCertificateFile", currValue, newValue);
	}
	
}
