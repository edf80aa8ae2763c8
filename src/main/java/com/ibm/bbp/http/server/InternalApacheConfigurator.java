package com.ibm.bbp.http.server;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Configures the internal ("Int") Apache server: Listen and SSL directives, the dashboard
 * redirect, TRACE blocking, php.ini and wiki LDAP settings, files and links under the doc root,
 * and start at boot.
 */
public class InternalApacheConfigurator extends ApacheServerConfigurator {
	
	public InternalApacheConfigurator(Hashtable params) throws FileNotFoundException,
			BBPException {
		httpID = "Int";
		// Create a helper class to resolve the hostname
		hostNameResolver = new HttpHostNameResolver();
		configEditor = HttpConfigEditorFactory
				.createApache(ApacheConstants.internalBBPConfigFile,
						"Listen");
		apacheScript = ApacheConstants.internalApacheScript;
		origApacheScript = ApacheConstants.internalOrigScript;
		
		httpManager = HttpServerManagerFactory
				.createInternalApache();
		configProperties = params;
		postNextStep = true;
	}

	@Override
	protected  void setupListenDirective() throws IOException, BBPException {
		// for the internal server. Listen hostname:80, and Listen
		// hostname:443 for https
		String httpValue;
		String httpHostName = hostNameResolver.getInternalHttpHostName();

		httpValue = httpHostName + ApacheConstants.port;

		myLogger.config("internal server listenValue: " + httpValue, CLAS,
				"setupListenDirective");

		// The value is deleted before it is added, so a rerun does not leave the same Listen value
		// twice. The change is committed once, after both.
		configEditor.deleteDirective(httpValue);
		configEditor.addDirective(httpValue);
		configEditor.commit();

		// update ssl.config
		String sslConfigFile = null;
		HttpPathResolver pathResolver = new HttpPathResolver();
		sslConfigFile = pathResolver.getHttpSSLConfigFile(httpID);

		// update the SSL config file with the correct listen directive
		httpValue = httpHostName + ApacheConstants.portSsl;
		updateSSLConfig(sslConfigFile, httpValue);
		
		// Ports are registered only when registerPorts is set, and the http and https ports are
		// passed together.
		if (registerPorts == true) {
			String[] portArray = {ApacheConstants.port, ApacheConstants.portSsl};
			hostNameResolver.registerPrivatePorts(portArray);
		}

	}
	
	@Override
	protected void setupRedirectDirective() throws IOException, BBPException {
		String redirectValue;
		String httpHostName = hostNameResolver.getInternalHttpHostName();

		// The captured rest of the path is re-appended through $1, so "/dashboard/a/b" redirects
		// to the same path on port 1180 of the internal host.
		redirectValue = "/dashboard/(.*) http://" + httpHostName + 
			"1180/dashboard/$1";

		myLogger.config("internal server Redirect value: " + redirectValue, CLAS,
				"setupListenDirective");

		addBBPDirective("RedirectMatch", redirectValue);
	}
	
	@Override
	protected void blockTraceMethod() throws IOException, BBPException {
		
		myLogger.config("Add Rewrite directives to block Trace method", CLAS, "blockTraceMethod");
		// First, check if the rewrite rule is configured or not
		HttpConfigEditor colEditor = HttpConfigEditorFactory
			.createApache(ApacheConstants.internalConfigFile, null);
		
		// Each addDirective applies to the directive set most recently, so setDirective has to
		// precede every value. The rule answers TRACE and TRACK requests with 403 Forbidden.
		colEditor.setDirective("RewriteEngine");
		ArrayList values = colEditor.getDirectiveValue();
		String value = "";
		// Only RewriteEngine is checked. If it already exists, no RewriteCond or RewriteRule is
		// added.
		if (values.isEmpty()) {
			myLogger.config("Add Rewrite directives - directive not found");		
			colEditor.addDirective("on");	
			colEditor.setDirective("RewriteCond");
			colEditor.addDirective("%{REQUEST_METHOD} ^(TRACK|TRACE)");		
			colEditor.setDirective("RewriteRule");
			colEditor.addDirective(".* - [F]");
			colEditor.commit();
		} else {			
			myLogger.config("Rewrite directives - already configured");
		}
		
	}

	@Override
	protected void fixupPhpIniFile() throws IOException, BBPException {
		try {
		
			myLogger.config("Updating php.ini file", CLAS, "fixupPhpIniFile");
			
			String targetFile = ApacheConstants.phpIniFile;
			String[] comments = new String[2];
			comments[0] = "@";
			comments[1] = "$";
			
			ConfigTextFile configFile = new ConfigTextFile(targetFile, true, 10, comments);
			
			boolean valueChanged = false;

			// Change post_max_size = 8M to 80M.

			String matchString = "post_max_size = 8M";

			// Only the exact text "post_max_size = 8M" is matched, and any other setting is left
			// as it is. The same holds for upload_max_filesize below.
			if (configFile.hasNextMatchedLine(matchString)) {
				
				configFile.nextMatchedLine(matchString);

				String string = "post_max_size = 80M";
				configFile.replaceCurrentLine(string);
				configFile.reset();
				valueChanged = true;

			}			
			
			// Change upload_max_filesize = 2M to 200M.

			matchString = "upload_max_filesize = 2M";

			if (configFile.hasNextMatchedLine(matchString)) {
				
				configFile.nextMatchedLine(matchString);

				String string = "upload_max_filesize = 200M";
				configFile.replaceCurrentLine(string);
				configFile.reset();
				valueChanged = true;

			}			
			
			// The file is written only when at least one line was replaced.
			if (valueChanged) {
				configFile.save();
			} 
			
		} catch (Exception ex){
			
			// The failure is logged and swallowed, so unlike setupLDAPConfig this step never stops
			// the configuration.
			BBPMessage msg = new BBPMessage("BBP28017", null);
			myLogger.severe("Error updating php.ini file: " + msg, CLAS, "fixupPhpIniFile");			
			// Log the error, but don't fail if a problem is encountered
			
		}
	}

	/*
	 * Overrides super class to set up LDAP config for wiki
	 */
	@Override
	protected void setupLDAPConfig() throws IOException, BBPException {
		try {
			String orgUnitCommonName = null;
			String dirInstanceName = null;
			
			// If organizationName is missing, string concatenation writes "o=null" into the
			// usertree line.
			orgUnitCommonName = (String)configProperties.get("comIbmBbpConfig/organizationName");

			dirInstanceName = hostNameResolver.getInternalHttpHostName();

			myLogger.config("Setting up LDAP config for wiki", CLAS, "setupLDAPConfig");
	
			boolean valueChanged = false;
			
			// $conf['auth']['ldap']['server']  = 'ldap://myserver:389';    // Server
			String targetFile = ApacheConstants.wikiLDAPConf;
			ConfigTextFile configFile = new ConfigTextFile(targetFile, true, 10);
				
			String matchString = "$conf['auth']['ldap']['usertree']";

			if (configFile.hasNextMatchedLine(matchString)) {
				
				configFile.nextMatchedLine(matchString);

				String string = "$conf['auth']['ldap']['usertree'] = 'o=" + orgUnitCommonName + "';";
				configFile.replaceCurrentLine(string);
				configFile.reset();
				valueChanged = true;

			}
			// Update for directory instance name
			matchString = "$conf['auth']['ldap']['server']";

			if (configFile.hasNextMatchedLine(matchString)) {
				
				configFile.nextMatchedLine(matchString);

				String string = "$conf['auth']['ldap']['server'] = 'ldap://" + dirInstanceName + "389';";
				configFile.replaceCurrentLine(string);
				configFile.reset();
				valueChanged = true;

			}
			
			if (valueChanged) {
				configFile.save();
			}
			
		} catch (Exception ex) {
			BBPMessage msg = new BBPMessage("BBP28017", null);
			myLogger.severe("Error setting up ldap configuration for wiki", CLAS, "setupLDAPConfig");
			// Any failure here is rethrown as BBP28017, so a problem with the wiki LDAP file stops
			// the configuration.
			throw new BBPException(msg, ex);
		}

	}

	/*
	 * This method should perform any additional setup that is required by the server
	 * that is not specifically associated with the Apache http configuration.
	 */	
	@Override
	protected void configureDependencies()  throws IOException, 
	InterruptedException, BBPException {
		
		String filePath = ApacheConstants.cgiBinDir
				+ "/test-cgi";

		myLogger.config("Remove test-cgi " + filePath, CLAS,
				"configureDependencies");
		// Nuke the test-cgi file
		CommandRunner runner = new CommandRunner();
		// rm -f succeeds whether or not test-cgi exists.
		runner.runCommand("rm -f " + filePath);

		// Copy doc root

		String devCodeBase = "/var/opt/ibm/bbp/httpDocRoot/eclipse";
		
		myLogger.config("Copy eclipse files from " + devCodeBase, CLAS,
				"configureDependencies");

		// TODO: should use file copy, rather than starting a shell script
		String dashboardCommand = "cp -r " + devCodeBase + " " + ApacheConstants.internalDocRoot;
		// A failed copy, whether by return code or by exception, is only logged. The chown
		// commands below still run.
		try {
			int returnCode = runner.runCommand(dashboardCommand);
			if (returnCode != 0) {
				myLogger.severe(
					"An unexpected exception occurred copying eclipse files to htdocsInt.",
					CLAS, "configureDependencies");
			}
		} catch (Exception e) {
			myLogger.warning("An unexpected exception occurred copying eclipse files.",
				CLAS, "configureDependencies", e);
		}
		
		String chOwner = "chown wwwrun.www /srv/www/htdocsInt/eclipse";
		myLogger.config("Change owner " + "eclipse/ to wwwrun.www", CLAS,
				"configureDependencies");
		// Return codes of the chown, mkdir and ln commands in this method are not checked.
		runner.runCommand(chOwner);
		
		String eclipseUpdates = "/srv/www/htdocsInt/eclipse/updates";
		chOwner = "chown wwwrun.www " + eclipseUpdates;
		myLogger.config("Change owner " + "eclipse/updates to wwwrun.www", CLAS,
				"configureDependencies");
		runner.runCommand(chOwner);
	
		// Run the system update script
		String[] cmdLin = { OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_SBIN_DIR) +
				"/ibmbupdate.sh", "-updateSystem" };
		// A failure of the update script is logged and does not stop the remaining steps.
		try {
			runner.runCommand(cmdLin);
		} catch (Exception e) {
			myLogger.severe(
					"An unexpected exception occurred running Smart Desk script.",
							CLAS, "checkCreateConfigIbmi", e);
		}
		
		// The fix directory is created before the links are placed in it. IBMFixDir is joined
		// directly to the link names, so it has to end with a path separator.
		String createDir = "mkdir -p " + ApacheConstants.IBMFixDir;
		myLogger.config("Create IBM fix directory " + ApacheConstants.IBMFixDir, CLAS,
				"configureDependencies");
		runner.runCommand(createDir);
		
		String linkCmd = "ln -s " +
			"/opt/ibm/bbp/import/preinstalled/com.ibm.bbp.voip.softphone" +
			"/updates " + ApacheConstants.IBMFixDir + "softphone";
		myLogger.config("Create link for softphone fixes", CLAS,
				"configureDependencies");
		runner.runCommand(linkCmd);
		
		linkCmd = "ln -s " +
		"/opt/ibm/bbp/import/preinstalled/com.ibm.bbp.sametime" +
		"/updates " + ApacheConstants.IBMFixDir + "sametime";
		myLogger.config("Create link for sametime fixes", CLAS,
				"configureDependencies");
		runner.runCommand(linkCmd);
		
	}

	/*
	 * This method should: -Set the server to start automatically on system
	 * boot. -Start the server.
	 * This method may vary between SUSE and iBMi
	 */
	@Override
	protected void setupAutoStart() throws IOException,
					InterruptedException, BBPException {

		CommandRunner runRc = new CommandRunner();

		// The init script link has to exist before insserv registers it and before the server is
		// started. Return codes are only traced, so a failed link or insserv does not stop the
		// start.
		String linkCommand = "ln -s " + origApacheScript + " " + apacheScript;

		int returnCode = runRc.runCommand(linkCommand);
		myLogger.trace("Command " + linkCommand + " return code is "
				+ returnCode, CLAS, "setupAutoStart");

		String setHttpAutoStartcmd = "insserv " + apacheScript;
		myLogger.config("Inserting service " + apacheScript, CLAS,
				"setupAutoStart");

		returnCode = runRc.runCommand(setHttpAutoStartcmd);
		myLogger.trace("Command " + setHttpAutoStartcmd + " return code is "
				+ returnCode, CLAS, "setupAutoStart");

		myLogger.info("Starting internal apache server", CLAS, "setupAutoStart");
		httpManager.start();

	}

	/*
	 * This method adds the include file for the internal httpd-ssl.conf
	 * Update the Include and Listen directive
	 */
	@Override
	protected void updateSSLConfig(String configFile, String value)
					throws BBPException
	{
		/*
		 * Step 1. Add the include directive:
		 * Include /var/opt/ibm/bbp/config/httpdInt-ssl.conf
		 */

		String directive = "Include";
		String directiveValue = configFile;
		myLogger.config("Adding directive " + directive
						+ " with value " + directiveValue, CLAS,
						"updateSSLConfig");
		addBBPDirective(directive, directiveValue);
		
		
		/*
		 * Step 2: update the Listen directive with the correct port and hostname
		 */
		// Retrieve the current Listen value for internal server.
		directive = "Listen";
		String curVal = null;
		String newVal = null;
		// Each step reads the first existing value and replaces it. If the SSL file lacks the
		// directive, get(0) throws IndexOutOfBoundsException.
		ArrayList values = getDirectiveValue(configFile, directive);
		curVal = (String)values.get(0);
		newVal = value;
		// set the new value
		myLogger.config("Updating SSL directive " + directive
						+ " from " + curVal + " to " + newVal, CLAS,
						"updateSSLConfig");
		updateDirective(configFile, directive, curVal, newVal);
		
		
		/*
		 * Step 3: make sure the VirtualHost directive has the default setting 
		 * <VirtualHost _default_:443>
		 * and no other IP.
		 */
		// Retrieve the current setting
		directive = "<VirtualHost";
		curVal = null;
		newVal = null;
		values = getDirectiveValue(configFile, directive);
		curVal = (String)values.get(0);
		// construct the new value
		String[] tokens = value.split(":");
		String portVal = tokens[1];
		portVal += ">";
		newVal = "_default_:" + portVal;
		// set the new value
		myLogger.config("Updating directive " + directive
						+ " with value " + curVal + " to " + newVal, CLAS,
						"updateSSLConfig");
		updateDirective(configFile, directive, curVal, newVal);
		
		
		/*
		 * Step 4: Update the cert file to point at the public key
		 * in the config data directory
		 */
		// Retrieve the current setting
		directive = "SSLCertificateFile";
		curVal = null;
		newVal = null;
		values = getDirectiveValue(configFile, directive);

		curVal = (String)values.get(0);
		// construct the value for the new public key
		newVal = OSUtils.resolve("$(IBMB_CONFIG_DATA_DIR)/PKCS8.cert");
		// set the new value
		myLogger.config("Updating directive " + directive
				+ " with value " + curVal + " to " + newVal, CLAS,
				"updateSSLConfig");
		updateDirective(configFile, directive, curVal, newVal);

	}	
	
}
