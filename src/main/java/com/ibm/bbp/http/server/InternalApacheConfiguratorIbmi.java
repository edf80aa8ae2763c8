package com.ibm.bbp.http.server;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

//INTERNAL
public class InternalApacheConfiguratorIbmi extends ApacheServerConfigurator
{
	
	/**
	 * path, cmd and mgr are all assigned in the constructor before checkCreateConfigIbmi runs,
	 * because that method uses all three; mgr always manages the "Int" server.
	 */
	private HttpPathResolver path = null;  
    private CommandRunner cmd = null;
    private ApacheServerManagerIbmi mgr = null;
        

	public InternalApacheConfiguratorIbmi(Hashtable configProperties) throws FileNotFoundException, BBPException{
		super();
		httpID = "Int";
		hostNameResolver = new HttpHostNameResolver();
		mgr = new ApacheServerManagerIbmi(httpID);
		path = new HttpPathResolver();
		cmd = new CommandRunner();
		// A missing install file makes this throw BBPException, which aborts construction; most
		// failed shell commands inside it are only logged.
		checkCreateConfigIbmi(); 
		
		apacheScript = null;
		origApacheScript = null;
		httpManager = HttpServerManagerFactory.createInternalApache();
		this.configProperties = configProperties;
		postNextStep = true;
		// This local manager for the "Ext" id only creates that server's config directories; it
		// shadows the field, so the field mgr still refers to the "Int" manager.
		ApacheServerManagerIbmi mgr = new ApacheServerManagerIbmi("Ext");
		mgr.createConfigDirectories();

	}
	
	/**
	 * Rewrites the Listen, ProxyPass and PidFile directives of the internal
	 * ILE and PASE configuration files and updates the SSL configuration.
	 */
	@Override
	protected void setupListenDirective() throws IOException, BBPException
	{
		
		// The ILE config file is expected to exist here, because the constructor copies it from
		// its install file when it is missing.
		String httpConfig = path.getHttpConfigFile("Int");
		this.configEditor = HttpConfigEditorFactory.createApache(httpConfig, null);
		ApacheConfigEditor configEditor = (ApacheConfigEditor)this.configEditor;
		// Include is removed along with Listen; updateSSLConfig adds the SSL Include back later in
		// this same method.
		configEditor.deleteAllDirectives("Listen");
		configEditor.deleteAllDirectives("Include");
		this.configEditor.commit();
		
		// A new editor is built after the commit so that the following edits start from the file
		// with those directives gone.
		this.configEditor = HttpConfigEditorFactory.createApache(httpConfig, null);
		
		String externalIpAddress = null;
		String internalHttpHostName = this.hostNameResolver.getInternalHttpHostName();
		// With an empty host name no lookup is done and externalIpAddress stays null.
		if (!internalHttpHostName.equals("")){
			try {
				// Colons are stripped before the DNS lookup; the setupRedirectDirective and
				// setupLDAPConfig methods use the raw name and append port text directly after it.
				externalIpAddress = InetAddress.getByName(internalHttpHostName.replaceAll(":", "")).getHostAddress();
			} catch (UnknownHostException ue) {
				myLogger.severe("An Apache configuration error occurred.", CLAS, "setupListenDirective", ue);
				throw new BBPException (new BBPMessage("BBP28014", null, ue.getMessage()));
			}
		}
		
		// Add "Listen" directive
		// <address>:<port>
	
		String port = ApacheConstants.port;
		String listenValue = externalIpAddress + ":" + port;

		myLogger.config("internal server listenValue: " + listenValue, CLAS,"setupListenDirective");
		this.configEditor.setDirective("Listen");
		myLogger.config("Add listenValue for internal apache server: " + listenValue, CLAS,"setupListenDirective");
		this.configEditor.addDirective(listenValue);
	
		// point the proxy directives at the local PASE server
		this.configEditor.setDirective("ProxyPassMatch");
		// Only the first value is replaced, so the config file must already contain a
		// ProxyPassMatch directive with at least one value; the same holds for the two directives
		// that follow.
		String value = this.configEditor.getDirectiveValue().get(0);
		this.configEditor.updateDirective(value, "^(/.*\\.php)$ http://127.0.0.1:8001");
		
		this.configEditor.setDirective("ProxyPassReverse");
		value = this.configEditor.getDirectiveValue().get(0);
		this.configEditor.updateDirective(value, "/ http://127.0.0.1:8001/");
		
		this.configEditor.setDirective("ProxyPass");
		value = this.configEditor.getDirectiveValue().get(0);
		this.configEditor.updateDirective(value, "/wiki http://127.0.0.1:8001/wiki");
		
		// The commit must happen before configEditor is pointed at the PASE file, or these ILE
		// edits would be lost.
		this.configEditor.commit();
		
		// PASE configuration file
		String httpConfigPase = path.getHttpConfigFilePaseIbmi("Int");
		// The PASE Listen is pinned to the loopback address at port 8001, which matches the proxy
		// targets just written into the ILE file.
		this.configEditor = (ApacheConfigEditor)HttpConfigEditorFactory.createApache(httpConfigPase, null); 
		// update the listen directive with the PASE port
		String pdirName = "Listen";
		this.configEditor.setDirective(pdirName);
		String pListenValueOld = this.configEditor.getDirectiveValue().get(0);
		String pListenValueNew = "127.0.0.1:8001";  

		myLogger.config("Updating Pase Apache directive " + pdirName + " from " + pListenValueOld + " to " + pListenValueNew, CLAS, "setupListenDirective");			
		this.configEditor.updateDirective(pListenValueOld, pListenValueNew);
		
		this.configEditor.setDirective("PidFile");
		String ppidFileOld = this.configEditor.getDirectiveValue().get(0);
		// PidFile in the PASE config is set to the pid file path for the "Int" server.
		String ppidFileNew = path.getHttpPidFile(httpID); 
		this.configEditor.updateDirective(ppidFileOld, ppidFileNew);
		
		this.configEditor.commit();
		
		// updateSSLConfig runs only after the PASE commit, because it reassigns configEditor.
		String httpSSLConfig = path.getHttpSSLConfigFile(httpID);
		String sslListenValue = externalIpAddress + ":" + ApacheConstants.portSsl;
		updateSSLConfig(httpSSLConfig, sslListenValue);
		
		mgr.registerApplicationName(); 
		
		// registerPorts is inherited; when it is set, the plain, PASE and SSL ports are
		// registered.
		if (registerPorts){
			// open 80, 8001, 443
			String[] portList = {ApacheConstants.port, ApacheConstants.portPaseInternalIbmi, ApacheConstants.portSsl};
			this.hostNameResolver.registerPrivatePorts(portList);
		}
			
		return;
	}


	// add a RedirectMatch directive for /dashboard
	@Override
	protected void setupRedirectDirective() throws IOException, BBPException
	{
		String internalHttpHostName = this.hostNameResolver.getInternalHttpHostName();		
		// The host name is used as returned and "1180" is appended directly after it; $1 carries
		// the captured path, so /dashboard/a/b redirects to the same path on that host.
		String redirectValue = "/dashboard/(.*) http://" + internalHttpHostName + "1180/dashboard/$1";
		myLogger.config("internal server Redirect value: " + redirectValue, CLAS,"setupListenDirective");
		addBBPDirective("RedirectMatch", redirectValue);
	}

	/**
	 * This step does nothing for the internal server and only overrides the superclass step.
	 */
	@Override
	protected void blockTraceMethod() throws IOException, BBPException
    {
        return;
    }
	
    @Override
    protected void fixupPhpIniFile() throws IOException, BBPException {
    	
    	try{  		
    		myLogger.config("Updating php.ini file", CLAS, "fixupPhpIniFile");
    		    		
    		// enable extension=ldap.so
    		String phpIniFile = ApacheConstants.phpIniFile;
    		String[] delim = {"@", "$"};
    		ConfigTextFile fileEditor = new ConfigTextFile(phpIniFile, true, 10, delim);
    		boolean modified = false;

    		String ldapSearchtext = ";extension=ldap.so";
    		// The search text is the commented-out line, so replacing it enables the extension; a
    		// line that is already enabled is left alone.
    		if (fileEditor.hasNextMatchedLine(ldapSearchtext)){
    			myLogger.info("Enabling extension=ldap.so in php.ini file", CLAS, "fixupPhpIniFile");
    			fileEditor.nextMatchedLine(ldapSearchtext);
    			fileEditor.replaceCurrentLine("extension=ldap.so");  
    			// reset lets the next search scan again from the start of the file.
    			fileEditor.reset();
    			modified = true; 
    		}
    		
    		// post_max_size = 80M
    		String postMaxSize = "post_max_size = 8M";
    		String postMaxSizeNew = "post_max_size = 80M";
    		if (fileEditor.hasNextMatchedLine(postMaxSize)){
    			fileEditor.nextMatchedLine(postMaxSize);
    			fileEditor.replaceCurrentLine(postMaxSizeNew);  
    			fileEditor.reset();
    			modified = true; 
    		}
    		
    		// upload_max_filesize = 200M
    		String uploadMaxFileSize = "upload_max_filesize = 2M";
    		String uploadMaxFileSizeNew = "upload_max_filesize = 200M";
    		if (fileEditor.hasNextMatchedLine(uploadMaxFileSize)){
    			fileEditor.nextMatchedLine(uploadMaxFileSize);
    			fileEditor.replaceCurrentLine(uploadMaxFileSizeNew);  
    			fileEditor.reset();
    			modified = true; 
    		}

    		
    		// The file is written only when at least one line changed.
    		if (modified)
    			fileEditor.save();
    		return;  
    	}  catch (Exception ee){
    		BBPMessage msg = new BBPMessage("BBP28017", null); 
    		myLogger.severe("Error updating php.ini file: " + msg, CLAS, "fixupPhpIniFile");
    		return;
    	}   		      
    }
    
	@Override
	protected void setupLDAPConfig() throws IOException, BBPException {
		
		try{ 
			// If the property is absent, String.valueOf turns the null into the text "null".
			String organizationName = (String) configProperties.get("comIbmBbpConfig/organizationName");
			String internalLDAPHostName = this.hostNameResolver.getInternalHttpHostName();
			myLogger.config("Setting up LDAP config for wiki", CLAS, "setupLDAPConfig");
	    
			boolean modified = false; 
			
    		String localInc = ApacheConstants.wikiLDAPConf;
    		
    		String userTree = "$conf['auth']['ldap']['usertree']";
    		
    		ConfigTextFile fileEditor = new ConfigTextFile(localInc, true, 10);
    		if (fileEditor.hasNextMatchedLine(userTree)){
    			// escape for a single-quoted PHP string
    			String organizationValue = String.valueOf(organizationName).replace("\\", "\\\\").replace("'", "\\'");
    			fileEditor.nextMatchedLine(userTree);
    			fileEditor.replaceCurrentLine(userTree + " = 'o=" + organizationValue + "';");
    			fileEditor.reset();
    			modified = true; 
    		}
    		
    		String ldapServer = "$conf['auth']['ldap']['server']";
    		if (fileEditor.hasNextMatchedLine(ldapServer)){
    			fileEditor.nextMatchedLine(ldapServer);
    			// "389" is appended straight after the host name, in the same way as the redirect
    			// port.
    			fileEditor.replaceCurrentLine(ldapServer + " = 'ldap://" + internalLDAPHostName + "389';");
    			fileEditor.reset();
    			modified = true; 
    		}
    		
    		if (modified)
    			fileEditor.save();
    		
    		return;  
    	}  catch (Exception ee){
    		BBPMessage msg = new BBPMessage("BBP28017", null); 
    		myLogger.severe("Error setting up ldap configuration for wiki", CLAS, "setupLDAPConfig");
    		throw new BBPException(msg , ee);
    		
    	}   		         	
	}
		
    /**
     * There are no dependencies to configure for the internal server.
     */
    @Override
    protected void configureDependencies() 
    throws IOException, BBPException, InterruptedException
    {	
        return;
    }
    
    @Override
    protected void setupAutoStart()
    throws IOException, InterruptedException, BBPException
    {
    		// The auto-start property file is created before the server is started.
    		mgr.createAutoStartPropertyFile();
    		httpManager.start();
    }
    
    @Override
    protected void updateSSLConfig(String sslConfigPath, String listenValue) throws BBPException {

		String extApp = "Include";
		myLogger.config("Adding directive " + extApp + " with value " + sslConfigPath, CLAS,"setupListenDirective");
		// The Include is added to the ILE config before configEditor is reassigned to the SSL file
		// below.
		addBBPDirective(extApp, sslConfigPath);
		// update Listen and VirtualHost in the SSL config file
		
		configEditor = (ApacheConfigEditor)HttpConfigEditorFactory.createApache(sslConfigPath, null);
    	String dirName = "Listen";
  		configEditor.setDirective(dirName);
  		
  		// The SSL file must already contain a Listen value and a <VirtualHost value, since get(0)
  		// reads the first of each.
  		String listenValueOld = configEditor.getDirectiveValue().get(0);
  		

		String listenValueNew = listenValue;  

				
		myLogger.config("Updating SSL directive " + dirName + " from " + listenValueOld + " to " + listenValueNew, CLAS, "updateSSLConfig");			
		configEditor.updateDirective(listenValueOld, listenValueNew);

  		
		String dirNameVH = "<VirtualHost";
  		configEditor.setDirective(dirNameVH);
  		
  		String VHValueOld = configEditor.getDirectiveValue().get(0);
  		String port = listenValue.split(":")[1];
  		String VHValueNew = "_default_:" + port + ">" ;  

		myLogger.config("Updating directive " + dirNameVH + " with value " + VHValueOld + " to " + VHValueNew, CLAS,"setupListenDirective");
		configEditor.updateDirective(VHValueOld, VHValueNew);
		
        try {
			configEditor.commit();
		} catch (IOException ie) {
			myLogger.severe("An Apache configuration error occurred.", CLAS, "updateSSLConfig", ie);
	        throw new BBPException (new BBPMessage("BBP28014", null, ie.getMessage()));

		}
		return;
    }
    
	/**
	 * Recreates the internal server's config directories, copies the eclipse,
	 * wiki and index.php content, creates the fix links, and copies the ILE,
	 * SSL and PASE configuration files into place where they are missing.
	 */
	void checkCreateConfigIbmi() throws BBPException
	{
		
		// Each construction first calls deleteConfig and then createConfigDirectories before any
		// content is copied.
		mgr.deleteConfig();
		
		mgr.createConfigDirectories();
		String cmdstr;

		// delete all eclipse files under htdocsInt/eclipse
   		cmdstr = ApacheConstants.internalDocRoot + "/eclipse/updates";   		
   		// rm fails when the directory is absent; any exception is only logged and setup continues.
   		cmdstr = "rm -r " + cmdstr;
   		try {
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.warning("An unexpected exception occurred.", CLAS, "checkCreateConfigIbmi", e);			
		}
		
		// copy all the eclipse files to htdocsInt/eclipse area 
		String from = "/QIBM/ProdData/IBMb/httpDocRoot/int/eclipse";

		myLogger.config("Copy eclipse files from /var/opt/ibm/bbp/httpDocRoot/eclipse", CLAS, "checkCreateConfigIbmi");				
 		cmdstr = "cp -r " + from +" " + ApacheConstants.internalDocRoot;
		try {
			// A nonzero exit code is logged as severe, but setup still continues.
			int rc = cmd.runCommand(cmdstr);
			if (rc !=0)
				myLogger.severe("An unexpected exception occurred copying eclipse files to htdocsInt." , CLAS, "checkCreateConfigIbmi");				

		} catch (Exception e) {
			myLogger.warning("An unexpected exception occurred copying eclipse files.", CLAS, "checkCreateConfigIbmi", e);
		}					
	
		// create the fixes directory
		cmdstr = "mkdir -p "  + ApacheConstants.IBMFixDir;   
		try {			
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.warning("An unexpected exception occurred creating apache IBM fix directory.", CLAS, "checkCreateConfigIbmi", e);			
		}
		
		// Authorities on the eclipse content are changed after the copy and after the fix
		// directory is created.
		mgr.chgEclipseAuthorities();   
		
		String[] cmdstrAry = {OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_SBIN_DIR) + "/ibmbupdate.sh", "-updateSystem"};		
		
		try {			
			// This command runs in array form, with the script path and its single argument as
			// separate elements.
			cmd.runCommand(cmdstrAry);			
		} catch (Exception e) {
			myLogger.severe("An unexpected exception occurred running Smart Desk script.", CLAS, "checkCreateConfigIbmi", e);			
		}

		// create a soft link of softphone and sametime under the fixes directory
		cmdstr = "ln -s /QIBM/ProdData/IBMb/import/preinstalled/com.ibm.bbp.voip.softphone/updates " + ApacheConstants.IBMFixDir + "softphone"; 
		try {			
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.severe("An unexpected exception occurred creating softphone link.", CLAS, "checkCreateConfigIbmi", e);				
		}

		cmdstr = "ln -s /QIBM/ProdData/IBMb/import/preinstalled/com.ibm.bbp.sametime/updates  " + ApacheConstants.IBMFixDir + "sametime"; 
		try {			
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.severe("An unexpected exception occurred creating sametime link.", CLAS, "checkCreateConfigIbmi", e);				
		}		
		
		// copy the wiki directory to the internal doc root
		String httpsDocRoot_int_wiki = "/QIBM/ProdData/IBMb/httpDocRoot/int/wiki";
 		cmdstr = "cp -r " + httpsDocRoot_int_wiki+" " + ApacheConstants.internalDocRoot;
		try {			
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.severe("An unexpected exception occurred copying wiki files.", CLAS, "checkCreateConfigIbmi", e);			
		}		

		// copy the index.php to the internal doc root
 		String indexphpInt = "/QIBM/ProdData/IBMb/httpDocRoot/conf/index.php";
 		cmdstr = "cp " + indexphpInt +" " + ApacheConstants.internalDocRoot;
		try {			
			cmd.runCommand(cmdstr);
		} catch (Exception e) {
			myLogger.warning("An unexpected exception occurred copying index.php file.", CLAS, "checkCreateConfigIbmi", e);			
		}
		

		
		// Wiki authorities are changed after the wiki tree and index.php have been copied.
		mgr.chgWikiAuthorities();
		
		// copy the 3 configuration files from their install files if missing
		
		// ILE config file
  		String httpConfigFile = path.getHttpConfigFile("Int");
  		File httpFile = new File(httpConfigFile);
  		// The install file is copied only when the config file is missing; an existing config file
  		// is kept.
  		if (!httpFile.exists())
  		{
  			String httpInstallFile = path.getHttpInstallFileIbmi("Int");
  			File tmpHttpInstallFile = new File(httpInstallFile);
  			// A missing install file ends the method with BBP28013 before any copy is attempted;
  			// the SSL and PASE blocks below follow the same rule.
  			if (!tmpHttpInstallFile.exists())
  			{
  				String installFileMsg = "File does not exist " + httpInstallFile;
              	myLogger.severe(installFileMsg, CLAS, "checkCreateConfigIbmi");
                throw new BBPException (new BBPMessage("BBP28013", null, installFileMsg));
  			}
  			
  			String src = httpInstallFile;
  			String tgt = httpConfigFile;
        	copyFile(src, tgt);

        	// ILE and SSL copies receive ILE authorities, while the PASE copy below receives PASE
        	// authorities.
        	mgr.setConfigFileAuthoritiesILE(tgt);
  		}     		
        // SSL config file
  		String httpSSLConfigFile = path.getHttpSSLConfigFile("Int");  
  		File sslfile = new File(httpSSLConfigFile);
  		if (!sslfile.exists())
  		{
  			String httpSSLInstallFile = path.getHttpSSLInstallFileIbmi("Int");
  			sslfile = new File(httpSSLInstallFile);
  			
  			if (!sslfile.exists())
  			{
  				String installFileMsg = "File does not exist " + httpSSLInstallFile;
              	myLogger.severe(installFileMsg, CLAS, "checkCreateConfigIbmi");
                throw new BBPException (new BBPMessage("BBP28013", null, installFileMsg));
  			}
  			String src = httpSSLInstallFile;
  			String tgt = httpSSLConfigFile;
        	copyFile(src, tgt);
			mgr.setConfigFileAuthoritiesILE(tgt); 
  		}
    		
        // PASE config file
		String httpConfigFilePase = path.getHttpConfigFilePaseIbmi("Int");
		httpFile = new File(httpConfigFilePase);
		if (!httpFile.exists()){
  			String httpInstallFilePase = path.getHttpInstallFilePaseIbmi("Int");
  			File tmpHttpInstallFile = new File(httpInstallFilePase);
  			if (!tmpHttpInstallFile.exists())
  			{
  				String installFileMsg = "File does not exist " + httpInstallFilePase;
              	myLogger.severe(installFileMsg, CLAS, "checkCreateConfigIbmi");
                throw new BBPException (new BBPMessage("BBP28013", null, installFileMsg));
  			}
  			
  			String src = httpInstallFilePase;
  			String tgt = httpConfigFilePase;
        	copyFile(src, tgt);
			mgr.setConfigFileAuthoritiesPase(tgt); 
		}

		// This runs last, after all three config files are in place.
		mgr.createConfigFileMbrForILEApache();
		
		return;
	}
	  
	
	/**
	 * Both exception types are wrapped as BBP28013. Any non-empty error text reported by the
	 * runner also counts as failure, even when the command itself completed.
	 */
	private void executeScript(String cmdstr) throws BBPException  
	{
		try {
			cmd.runCommand(cmdstr);
		} catch (IOException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "executeScript", e);
            throw new BBPException (new BBPMessage("BBP28013", null, e.getMessage()));
		} catch (InterruptedException e) {
			myLogger.severe("An Apache instance creation error occurred.", CLAS, "executeScript", e);
            throw new BBPException (new BBPMessage("BBP28013", null, e.getMessage()));
		}
		String error = cmd.getError();
		if (!error.equals("")){
			myLogger.severe(error, CLAS, "executeScript");	
			throw new BBPException (new BBPMessage("BBP28013", null, error));
		}
		
		return;
	}
	
	
    /**
     * cp -p keeps the mode, ownership and timestamps of the install file on the copy; any error
     * output makes executeScript throw.
     */
    private void copyFile(String src, String tgt)  throws BBPException {
    	
    	StringBuilder str = new StringBuilder();
		str.append("cp -p "); 
		str.append(src);  
    	str.append(" ");  
    	str.append(tgt); 
    	String cmdstr = str.toString();
    	executeScript(cmdstr);
		return;

    }


     
    
}
