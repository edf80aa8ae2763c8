package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;

public class ExternalApacheConfiguratorIbmi extends ApacheServerConfigurator 
{

	private HttpPathResolver path = null;
	private CommandRunner cmd = null;
	private ApacheServerManagerIbmi mgr = null;

	/**
	 * Creating an instance rebuilds the configuration on disk, because checkCreateConfigIbmi
	 * deletes the existing config first.
	 */
	public ExternalApacheConfiguratorIbmi(Hashtable configProperties) throws BBPException {
		httpID = "Ext";
		hostNameResolver = new HttpHostNameResolver();
		// mgr, path and cmd must be assigned before checkCreateConfigIbmi, which uses all three.
		mgr = new ApacheServerManagerIbmi(httpID);
		path = new HttpPathResolver();
		cmd = new CommandRunner();
		checkCreateConfigIbmi();
		
		// No service scripts are used here; auto-start goes through mgr's property file instead.
		apacheScript = null;
		origApacheScript = null;
	    httpManager = HttpServerManagerFactory.createExternalApache();   
	    this.configProperties = configProperties;
	}


	private void addListenDirective(String listenValue) {
		// Editors here are opened with a null directive, so Listen is selected on every call.
		// Nothing is deleted first, because all Listen lines were cleared earlier.
		configEditor.setDirective("Listen");
		myLogger.config("Add listenValue for external apache server: " + listenValue,CLAS,"addListenDirective");
		if (listenValue != null && ! listenValue.equals("")) {
			configEditor.addDirective(listenValue);            	    	
		}
	}

	/**
	 * Updates the Listen directive in the Apache httpd.conf file
	 * @throws IOException
	 * @throws BBPException
	 */
	protected void setupListenDirective() throws IOException, BBPException {	    

		// Get list of listen directives from the config properties
		List externalHttpListenDirectives = hostNameResolver.getExternalHttpListenDirectives(configProperties);
		List externalHttpsListenDirectives = hostNameResolver.getExternalHttpsListenDirectives(configProperties);

		//-------------------------------------------------
		//  Configure ILE Apache HTTP Server with registration
		//-------------------------------------------------
		
		// Delete Listen and Include directives
		configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(path.getHttpConfigFile(httpID),null);		
		((ApacheConfigEditor) configEditor).deleteAllDirectives("Listen");		
		((ApacheConfigEditor) configEditor).deleteAllDirectives("Include");
		// Committed before any reopen, so later editors start from a file with no Listen or
		// Include lines and reruns do not accumulate them.
		configEditor.commit();	

		
        // Add external listen directives to ILE Apache httpd.conf, if any exist.
		if (externalHttpListenDirectives != null) {	
			// Reopened on the committed file; the earlier editor's in-memory state is discarded.
			configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(path.getHttpConfigFile(httpID),null);		
			for (int i = 0; i< externalHttpListenDirectives.size(); i++) {
				String s = (String) externalHttpListenDirectives.get(i);
				String tmp[] = s.split("/");
				addListenDirective(tmp[1]);
			}
			configEditor.commit();			
		}

		// Configure HTTPS Listen directives, if any exist.
		if (externalHttpsListenDirectives != null) {
		    
			// Configure the SSL config files
			for (int i = 0; i< externalHttpsListenDirectives.size(); i++) {
				String s = (String) externalHttpsListenDirectives.get(i);
				String tmp[] = s.split("/");
				String hostname = tmp[0];
				String listenValue = tmp[1];
				String configFile = "Ext-private";
				if (!configFile.endsWith(hostname)) {
					configFile = "Ext-public";
				}			
				// "Ext-private" is kept only when hostname is a suffix of that literal, e.g.
				// "private"; any other hostname selects "Ext-public".
				updateSSLConfig(path.getHttpSSLConfigFile(configFile), listenValue);
			}
			
			// A non-null empty list reaches this point, so registration happens only when at least
			// one SSL port was configured.
			if (externalHttpsListenDirectives.size() > 0) {
				mgr.registerApplicationName();  // register the application for the SSL ports
			}
		}



		// If there are no Ext Listen directives, then configure using the resolved IP addresses.
		if (externalHttpListenDirectives == null && externalHttpsListenDirectives == null) {
			configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(path.getHttpConfigFile(httpID),null);
			String externalHttpHostName = hostNameResolver.getExternalHttpHostName();			
			if (!externalHttpHostName.equals("")) {
				try {				
					// Colons are stripped before the lookup, and the numeric address is used in
					// Listen, e.g. "addr:80".
					InetAddress fullExternalHttpHostName = InetAddress.getByName(externalHttpHostName.replaceAll(":", ""));
					externalHttpHostName = fullExternalHttpHostName.getHostAddress();
					String externalBackupHostPort = externalHttpHostName + ":" + "80";				
					// Add the Listen directive
					addListenDirective(externalBackupHostPort);	
				} catch (UnknownHostException e) {
					// An unresolvable external name is only logged. An unresolvable internal name
					// below is fatal (BBP28014).
					myLogger.warning("An unexpected exception occurred.",CLAS,"setupListenDirective", e);
				}
			}

			// Setup internal HTTP Listen directive (even though this doesn't belong here!)
			String internalHttpHostName = hostNameResolver.getInternalHttpHostName();
			String	intListenDirective = null;

			if (!internalHttpHostName.equals("")) {
				try {				
					InetAddress fullInternalHttpHostName = InetAddress.getByName(internalHttpHostName.replaceAll(":", ""));
					internalHttpHostName = fullInternalHttpHostName.getHostAddress();
					intListenDirective = internalHttpHostName + ":" + "89";
					addListenDirective(intListenDirective);
				} catch (UnknownHostException e) {
					myLogger.severe("An Apache configuration error occurred.",CLAS,"setupListenDirective", e);
					throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
				}
			}
			configEditor.commit();   
		}	
		
        // Configure so requests for PHP files go through ProxyPass to PASE Apache server
		configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(path.getHttpConfigFile(httpID),null);
		String matchDirective = "ProxyPassMatch";
		configEditor.setDirective(matchDirective);
		// get(0) throws IndexOutOfBoundsException if the template lacks ProxyPassMatch or
		// ProxyPassReverse. Port 8002 must match the PASE Listen value set below.
		String currValue = configEditor.getDirectiveValue().get(0);
		// Any path ending in ".php" is proxied to the PASE server.
		String newValue = "^(/.*\\.php)$ http://127.0.0.1:8002";
		configEditor.updateDirective(currValue, newValue);
		
		String reverseDirective = "ProxyPassReverse";
		configEditor.setDirective(reverseDirective);
		currValue = configEditor.getDirectiveValue().get(0);
		newValue = "/ http://127.0.0.1:8002/";
		configEditor.updateDirective(currValue, newValue);
		configEditor.commit();
		
		//-------------------------------------------------
		//  Configure PASE Apache HTTP Server without registration
		//-------------------------------------------------
		
		// Update Listen directive
		configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(path.getHttpConfigFilePaseIbmi(httpID),null);
		String directive = "Listen";
		configEditor.setDirective(directive);
		currValue = configEditor.getDirectiveValue().get(0);
		// Binding to loopback means the PASE server accepts only local connections, such as the
		// ILE proxy's.
		newValue = "127.0.0.1:8002";
		
		myLogger.config("Updating Pase Apache directive " + directive + " from " + currValue + " to " + newValue, CLAS,"setupListenDirective");
		configEditor.updateDirective(currValue, newValue);
		
		// Update httpd.conf file so that the PidFile directive uses the right value for the current server instance.		
		String pidDirective = "PidFile";
		configEditor.setDirective(pidDirective);
		currValue = configEditor.getDirectiveValue().get(0);
		// The PidFile path is derived from httpID, so each server instance gets its own.
		newValue = path.getHttpPidFile(httpID);		
		configEditor.updateDirective(currValue, newValue);			
		configEditor.commit();		
	}

	protected void setupRedirectDirective() throws IOException, BBPException {
	 
		// not used
	}
	protected void blockTraceMethod() throws IOException, BBPException {
         // not used    
    }

	protected void fixupPhpIniFile() throws IOException, BBPException {
		// not used
	}

	protected void setupLDAPConfig() throws IOException, BBPException {
		// not used
	}

	protected void configureDependencies() throws IOException, BBPException, InterruptedException {
		// not used
	}

	protected void setupAutoStart() throws IOException, InterruptedException, BBPException {
		// The property file is written before the start, so the started instance is already set
		// for auto-start.
		mgr.createAutoStartPropertyFile();
		myLogger.info("Starting external apache server",CLAS,"setupAutoStart");       
		httpManager.startServerExt(); 		
	}



	/**
	 * Reassigns the shared configEditor field; setupListenDirective reopens it before its next
	 * use. Both edits go through one editor and one commit.
	 */
	protected void updateSSLConfig(String configFile, String listenValue) throws BBPException {

		// Add Include directive to the BBP config file
		String incDir = "Include";
		String incVal = configFile;
		myLogger.config("Adding directive " + incDir + " with value " + incVal , CLAS,"setupListenDirective");	    
		addBBPDirective(incDir, incVal);

		// Update SSL config file
		String currValue = "";
		String newValue = "";

		// Create the SSL config file configurator
		configEditor = (ApacheConfigEditor) HttpConfigEditorFactory.createApache(configFile,null);


		// Update Listen directive
		String directive = "Listen";
		configEditor.setDirective(directive);
		// Unlike the base lookup, a missing Listen or <VirtualHost throws
		// IndexOutOfBoundsException rather than BBP28011.
		currValue = configEditor.getDirectiveValue().get(0);
		newValue = listenValue;
		myLogger.config("Updating SSL directive " + directive + " from " + currValue + " to " + newValue, CLAS,"updateSSLConfig");
		configEditor.updateDirective(currValue, newValue);

		// Update VirtualHost directive	    
		directive = "<VirtualHost";
		configEditor.setDirective(directive);
		currValue = configEditor.getDirectiveValue().get(0);
		// Need to construct the new value
		String port = listenValue.split(":")[1];
		// e.g. listenValue "addr:443" gives "_default_:443>"; listenValue must contain ':'.
		newValue = "_default_:" + port + ">";
		myLogger.config("Updating directive " + directive + " with value " + currValue + " to " + newValue, CLAS,"setupListenDirective");
		configEditor.updateDirective(currValue, newValue);


		// Commit the updates
		try {
			configEditor.commit();        
		} catch (IOException e) {
			myLogger.severe("An Apache configuration error occurred.",CLAS,"updateSSLConfig", e);
			throw new BBPException(new BBPMessage("BBP28014", null, e.getMessage()));
		}       
	}


	/**
	 * Sets up a brand new environment and/or configuration for the HTTP server
	 * @throws BBPException
	 */
	void checkCreateConfigIbmi() throws BBPException {

		// The existing config is deleted and its directories recreated before the templates are
		// copied. Each copy below happens only when its target is missing.
		mgr.deleteConfig();
		mgr.createConfigDirectories();
		
		String targetFile = path.getHttpConfigFile(httpID);
		if (! new File(targetFile).exists()) {
			String sourceFile = path.getHttpInstallFileIbmi(httpID);
			if (! new File(sourceFile).exists() ) {
				
				String msg = "File does not exist " + sourceFile;
				myLogger.severe(msg,CLAS,"checkCreateConfigIbmi");
				// A missing install template is fatal (BBP28013), and no later file is created.
				throw new BBPException(new BBPMessage("BBP28013", null, msg));
			}
			copyFile(sourceFile,targetFile);
			// ILE files get ILE authorities and the PASE file below gets PASE authorities;
			// swapping these calls changes who can read each file.
			mgr.setConfigFileAuthoritiesILE(targetFile);
		}
		
		
		// SSL private
		targetFile = path.getHttpSSLConfigFile("Ext-private");
		if (! new File(targetFile).exists()) {
			String sourceFile = path.getHttpSSLInstallFileIbmi("Ext-private");
			if (! new File(sourceFile).exists() ) {
				
				String msg = "File does not exist " + sourceFile;
				myLogger.severe(msg,CLAS,"checkCreateConfigIbmi");
				throw new BBPException(new BBPMessage("BBP28013", null, msg));
			}
			copyFile(sourceFile,targetFile);
			mgr.setConfigFileAuthoritiesILE(targetFile);
		}

		// SSL public
		targetFile = path.getHttpSSLConfigFile("Ext-public");
		if (! new File(targetFile).exists()) {
			String sourceFile = path.getHttpSSLInstallFileIbmi("Ext-public");
			if (! new File(sourceFile).exists() ) {
				
				String msg = "File does not exist " + sourceFile;
				myLogger.severe(msg,CLAS,"checkCreateConfigIbmi");
				throw new BBPException(new BBPMessage("BBP28013", null, msg));
			}
			copyFile(sourceFile,targetFile);
			mgr.setConfigFileAuthoritiesILE(targetFile);
		}
	

		// Pase Apache conf file
		 targetFile = path.getHttpConfigFilePaseIbmi(httpID);				
		if (! new File(targetFile).exists()) {
			String sourceFile = path.getHttpInstallFilePaseIbmi(httpID);
			if (! new File(sourceFile).exists() ) {
				
				String msg = "File does not exist " + sourceFile;
				myLogger.severe(msg,CLAS,"checkCreateConfigIbmi");
				throw new BBPException(new BBPMessage("BBP28013", null, msg));
			}
			copyFile(sourceFile,targetFile);
			mgr.setConfigFileAuthoritiesPase(targetFile);
		}	
		
		// Runs last, after every config file is in place.
		mgr.createConfigFileMbrForILEApache();
	}
	/**
	 * Executes the specified command
	 * @param command Command to run 
	 * @throws BBPException
	 */

	private void executeScript(String command) throws BBPException { 

		String error;
		try {
			// A failure to run the command and any non-empty error output are both reported as
			// BBP28013.
			cmd.runCommand(command);
		} catch (IOException e) {
			myLogger.severe("An Apache instance creation error occurred.",CLAS,"executeScript", e);
			throw new BBPException(new BBPMessage("BBP28013", null, e.getMessage()));

		} catch (InterruptedException e) {
			myLogger.severe("An Apache instance creation error occurred.",CLAS,"executeScript", e);
			throw new BBPException(new BBPMessage("BBP28013", null, e.getMessage()));
		}
		error = cmd.getError();
		if (!error.equals("")) {
			myLogger.severe(error,CLAS,"executeScript");
			throw new BBPException(new BBPMessage("BBP28013", null, error));
		}
	}

	/**
	 * Copies file from source to target.
	 * @param source The source file name with path specified.
	 * @param target The target file name with path specified.
	 * @throws BBPException
	 */
	private void copyFile(String source, String target) throws BBPException {

		// -p keeps the template's mode, ownership and timestamps on the copy.
		String command = "cp -p " + source + " " + target;
		executeScript(command);	

	}
}
