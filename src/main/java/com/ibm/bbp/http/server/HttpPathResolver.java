package com.ibm.bbp.http.server;

import com.ibm.bbp.util.os.OSUtils;

/**
 * Maps an instance ID to its Apache paths. On IBM i, "Int" and "Ext" use fixed locations from
 * ApacheConstants and any other ID gets its own tree under rootDir. On Linux the ID is appended to
 * shared locations.
 */
public class HttpPathResolver {
	
	/**
	 * Build and return the HTTP root path (<code>ApacheConstants.rootDir</code>, called ROOT below).
	 * @return the http root path
	 */
	public String getHttpRootPath() {
		
		return ApacheConstants.rootDir;

	}

	
	/**
	 * Compute the path to the document root for a given Apache instance.
	 * @param instName the instance ID
	 * @return the document root path
	 */
	public String getHttpDocRoot(String instName){
		String path = null;
		// On IBM i instName must not be null, since it is compared with equals. The comparison is
		// case sensitive, so "int" takes the generic branch.
		if(OSUtils.isIBMi()){
			if (instName.equals("Int"))
				path = ApacheConstants.internalDocRoot; 
			else if (instName.equals("Ext"))
				path = ApacheConstants.externalDocRoot;
			else
				path = ApacheConstants.rootDir + instName + "/htdocs";
		}else{
			// The ID follows with no separator, so "Int" gives "/srv/www/htdocsInt".
			path = "/srv/www/htdocs"+instName;
		}
		return path;
	}
	
	/**
	 * Get the Apache configuration file path for the given Apache instance.
	 * <ul>
	 * <li> for Linux: <code> ROOT/httpd<instance ID>.conf </code>
	 * <li>for i5/OS:  <ul>
	 * 		<li> for internal Apache: <code> internalConfigDir/httpdInt.conf </code> 
	 * 	    <li> for external Apache: <code> externalConfigDir/httpdExt.conf </code>
	 * 		<li> for other: <code> ROOT/<instName>/conf/httpd<instName>.conf </code>
	 * 	</ul>
	 * </ul>
	 * 
	 * @param instName instance ID
	 * @return the absolute path to config file
	 */
	public String getHttpConfigFile(String instName){
		if(OSUtils.isIBMi()){
			String path = null;
			// The directory values are joined to "httpd" with no separator, so they must end with
			// a slash. For example, "Ext" gives externalConfigDir + "httpdExt.conf".
			if (instName.equals("Int"))
				path = ApacheConstants.internalConfigDir; 
			else if (instName.equals("Ext"))
				path = ApacheConstants.externalConfigDir;
			else
				path = ApacheConstants.rootDir + instName + "/conf/"; 

			return path + "httpd"+instName+".conf";
		}else
			return ApacheConstants.rootDir + "httpd"+instName+".conf";
	}
	
	
	/**
	 * This is a fixed product location with no operating system switch; "Int" gives
	 * ".../conf/httpdInt.conf".
	 */
	String getHttpInstallFileIbmi(String instName){
		return "/QIBM/ProdData/IBMb/httpDocRoot/conf/httpd"+instName+".conf";
	}
	
	
	
	String getHttpConfigFilePaseIbmi(String instName){
		return "/usr/local/Zend/apache2/conf/httpd"+instName+".conf";
	}
	
	/**
	 * Same folder as the install file, with a "-pase" suffix, e.g. "httpdInt-pase.conf".
	 */
	String getHttpInstallFilePaseIbmi(String instName){
		return "/QIBM/ProdData/IBMb/httpDocRoot/conf/httpd"+instName+"-pase.conf" ;
	}
	
	
	
	/**
	 * Compute the path to the configuration file that contains the BBP specific 
	 * settings for a given Apache instance:
	 * <ul>
	 * <li> for Linux: <code> ROOT/extra/httpd<instance ID>-bbp.conf </code>
	 * <li> for i5/OS: <ul>
	 * 		<li> for internal Apache: <code> ApacheConstants.internalBBPConfigFile </code>
	 * 		<li> for external Apache: <code> ApacheConstants.externalBBPConfigFile </code>
	 * 		<li> for other: <code> ROOT/<instName>/conf/httpd<instName>.conf </code>
	 * 	</ul>
	 * </ul>
	 */
	public String getHttpBBPConfigFile(String instName){
		// For IDs other than Int and Ext on IBM i, this returns the same path as
		// getHttpConfigFile, so both names point to one file for such instances.
		if (OSUtils.isIBMi()) {
			// Different instances on i may reside in different directories!
			if (instName.equals("Int"))
				return ApacheConstants.internalBBPConfigFile;
			else if (instName.equals("Ext"))
				return ApacheConstants.externalBBPConfigFile;
			else
				return ApacheConstants.rootDir + instName + "/conf/" + "httpd" + instName + ".conf";
		}
		else
			return ApacheConstants.rootDir + 
				"extra/httpd" + instName + "-bbp.conf";
	}
	
	/**
	 * Computes the folder where all SSL configuration file of a given instance are located.
	 * <ul>
	 * <li> for Linux: <code> ROOT/extra/ </code>
	 * <li> for i5/OS: <ul>
	 * 		<li> for internal Apache: <code> internalConfigDir/extra/ </code>
	 * 		<li> for external Apache, Ext-private and Ext-public: <code> externalConfigDir/extra/ </code>
	 * 		<li> for other: <code> ROOT/<instName>/conf/extra/ </code>
	 * 	</ul>
	 * </ul>
	 * in particular: <code> httpd[instName]-ssl.conf </code>
	 */
	public String getHttpSSLConfigDir( String instName) {
		// Ext-private and Ext-public share Ext's folder. Their files stay apart through the name
		// built in getHttpSSLConfigFile, e.g. "httpdExt-private-ssl.conf".
		if (OSUtils.isIBMi()) {
			String ret = null;
			if (instName.equals("Int"))
				ret = ApacheConstants.internalConfigDir + "extra/";
			else if (instName.equals("Ext"))
				ret = ApacheConstants.externalConfigDir + "extra/";
			else if (instName.equals("Ext-private") ||
					(instName.equals("Ext-public")))
				ret = ApacheConstants.externalConfigDir + "extra/";
			else
				ret = ApacheConstants.rootDir + instName + "/conf/extra/";
			return ret;
		}else{
			// On Linux every instance uses this one folder, so the file name alone separates
			// instances.
			return ApacheConstants.rootDir + "extra/";
		}
	}
	
	/**
	 * Compute the SSL Apache configuration file path for the given Apache instance:
	 * <code> httpd<instance ID>-ssl.conf </code> in the folder given by
	 * {@link #getHttpSSLConfigDir(String)}.
	 */
	public String getHttpSSLConfigFile( String instName) {
		return getHttpSSLConfigDir(instName) + "httpd" + instName + "-ssl.conf";
	}
	
	/**
	 * Computes the file path to the source of the SSL configuration snippets:
	 * <code> /QIBM/ProdData/IBMb/httpDocRoot/conf/httpd[instName]-ssl.conf</code>
	 * @param instName the instance ID
	 * @return the install file path
	 */
	String getHttpSSLInstallFileIbmi(String instName) {
		return "/QIBM/ProdData/IBMb/httpDocRoot/conf/httpd"+instName+"-ssl.conf";
	}
	
	/**
	 * Builds and return the default Apache log file absolute path.
	 * @param instName the instance ID
	 * @return the log file path 
	 */
	public String getHttpLogFile(String instName){
		// On Linux the ID is a suffix of the file name, e.g. "/var/log/apache2/error_logInt".
		if (OSUtils.isIBMi()) {
			String ret = null;
			if (instName.equals("Int"))
				ret = ApacheConstants.internalLogDir; 
			else if (instName.equals("Ext"))
				ret = ApacheConstants.externalLogDir;
			else
				ret = ApacheConstants.rootDir + instName + "/logs/";
			return ret  + "error_log";
		}else{
			return "/var/log/apache2/error_log"+instName;
		}
	}
	
	/**
	 * Computes the access log file for an Apache instance.
	 * Paths:
	 * <ul>
	 * <li> for Linux:  <code> /var/log/apache2/access_log<instance ID> </code>
	 * <li> for i5/OS:  <ul>
	 * 		<li> for internal Apache: <code> internalLogDir/access_log </code>
	 * 		<li> for external Apache: <code> externalLogDir/access_log </code>
	 * 		<li> for other: <code> ROOT/<instance ID>/logs/access_log </code>
	 * 	</ul>
	 * </ul>
	 * @param instName the instance ID
	 * @return the access log file path
	 * @see #getHttpLogFile(String)
	 * @see #getHTTPSslRequestLog(String)
	 */
	public String getHttpAccessFile(String instName){
		if (OSUtils.isIBMi()) {
			String ret = null;
			if (instName.equals("Int"))
				ret = ApacheConstants.internalLogDir; 
			else if (instName.equals("Ext"))
				ret = ApacheConstants.externalLogDir;
			else
				ret = ApacheConstants.rootDir + instName + "/logs/";
			return ret  + "access_log";
		}else{
			return "/var/log/apache2/access_log"+instName;
		}
	}

	/**
	 * An HTTPS logfile path.
	 * Paths:
	 * <ul>
	 * <li> for Linux:  <code> /var/log/apache2/ssl_request_log<instance ID> </code>
	 * <li> for i5/OS:  <ul>
	 * 		<li> for internal Apache: <code> internalLogDir/ssl_request_log </code> 
	 * 		<li> for external Apache: <code> externalLogDir/ssl_request_log </code>
	 * 		<li> for other: <code> ROOT/<instance ID>/logs/ssl_request_log </code>
	 * 	</ul>
	 * </ul>
	 * @param instName the instance ID
	 * @return the SSL request log file path
	 */
	public String getHTTPSslRequestLog(String instName) {
		if (OSUtils.isIBMi()) {
			String ret = null;
			if (instName.equals("Int"))
				ret = ApacheConstants.internalLogDir; 
			else if (instName.equals("Ext"))
				ret = ApacheConstants.externalLogDir;
			else
				ret = ApacheConstants.rootDir + instName + "/logs/";
			return ret  + "ssl_request_log";
		}else
			return "/var/log/apache2/ssl_request_log"+instName;
	}
	
	/**
	 * Build and return the CGI folder's path.
	 * Paths:
	 * <ul>
	 * <li> for Linux:  <code> /srv/www/cgi-bin<instance ID> </code>
	 * <li> for i5/OS:  <ul>
	 * 		<li> for internal Apache: <code> ApacheConstants.cgiBinDir </code>
	 * 		<li> for external Apache: <code> ApacheConstants.extCgiBinDir </code>
	 * 		<li> for other: <code> ROOT/<instName>/cgi-bin </code>
	 * 	</ul>
	 * </ul>
	 * 
	 * @param instName the instance ID
	 * @return the absolute path to the CGI folder
	 */
	public String getHttpCgiBin(String instName){
		if(OSUtils.isIBMi()){
			String path = null;
			if (instName.equals("Int"))
				path = ApacheConstants.cgiBinDir; 
			else if (instName.equals("Ext"))
				path = ApacheConstants.extCgiBinDir;
			else
				path = ApacheConstants.rootDir + instName + "/cgi-bin"; 
			return path;
		}else
			return "/srv/www/cgi-bin"+instName;
	}
	
	/**
	 * Build the PID file path of a given instance. Location:
	 * <ul>
	 * <li> for Linux:  <code> /var/run/httpd<instance ID>.pid </code>
	 * <li> for i5/OS:  <code> /usr/local/Zend/apache2/logs/httpd<instance ID>.pid </code>
	 * </ul>
	 * @param instanceName the instance ID
	 * @return the pid file's full path
	 */
	public String getHttpPidFile(String instanceName){
		// There is no Int or Ext special case: every instance uses the same PID folder for the
		// operating system, e.g. ".../httpdExt.pid".
		if (OSUtils.isIBMi()) {
			return "/usr/local/Zend/apache2/logs/" +  "httpd" + instanceName + ".pid";
		} else {
			return "/var/run/" +  "httpd" + instanceName + ".pid";
		}
	}
	
	/**
	 * Return the Apache start script for the given instance.
	 * <ul>
	 * <li> for Linux:  <code> ApacheConstants.binDir + apache<instance ID> </code>
	 * <li> for i5/OS:  <code> <instance ID> </code>
	 * </ul>
	 * @param instName the instance ID
	 * @return the absolute path the script 
	 */
	public String getHttpScript(String instName) {
		// On IBM i the ID itself is returned, because the IBM i server manager is created from the
		// instance ID rather than a script (see HttpServerManagerFactory.createApache(String)).
		if (OSUtils.isIBMi()) {
			return instName;
		} else {
			return ApacheConstants.binDir+"apache"+instName;
		}
	}
	
	public String getHttpInitScript(String instName) {
		// Same split as getHttpScript; on Linux "Int" gives "/etc/init.d/apacheInt".
		if (OSUtils.isIBMi()) {
			return instName;
		} else {
			return "/etc/init.d/apache" + instName;
		}
	}

	/**
	 * Return the default (internal) Apache document root directory.
	 */
 	public String getInternalHttpDocRoot() {
		return ApacheConstants.internalDocRoot;
	}

	 	/**
	 	 * Return the default (external) Apache document root directory.
	 	 */
	public String getExternalHttpDocRoot() {
		return ApacheConstants.externalDocRoot;
	}

	
	/**
	 * Compute the path to the log files of a given instance.
	 * Paths:
	 * <ul>
	 * <li> for Linux:  <code> /var/log/apache2/ </code> (omitting the <instance ID>)
	 * <li> for i5/OS:  <ul>
	 * 		<li> for internal Apache: <code> ApacheConstants.internalLogDir </code>
	 * 		<li> for external Apache: <code> ApacheConstants.externalLogDir </code>
	 * 		<li> for other: <code> ROOT/<instance ID>/logs/ </code>
	 * 	</ul>
	 * </ul>
	 * @param instName the instance ID
	 * @return the path to the log folder
	 */
	public String getHttpLogPath(String instName) {
		// On Linux instName is ignored. All instances share this folder and differ by file-name
		// suffix, as in getHttpLogFile.
		if (OSUtils.isIBMi()) {
			String path = null;
			if (instName.equals("Int"))
				path = ApacheConstants.internalLogDir; 
			else if (instName.equals("Ext"))
				path = ApacheConstants.externalLogDir;
			else
				path = ApacheConstants.rootDir + instName + "/logs/"; 
			return path;
		}else{
			return "/var/log/apache2/";
		}
	}

	 	public String getInternalHttpLogFile() {
		return ApacheConstants.internalLogFile;
	}


	public String getExternalHttpLogFile() {
		return ApacheConstants.externalLogFile;
	}

	public String getInternalHttpAccessFile() {
		// This goes through the operating system switch, so on Linux it gives
		// "/var/log/apache2/access_logInt".
		return getHttpAccessFile("Int");
	}

	public String getExternalHttpAccessFile() {
		return getHttpAccessFile("Ext");
	}

	public String getInternalHttpPidFile() {
		return getHttpPidFile("Int");
	}

	public String getExternalHttpPidFile() {
		return getHttpPidFile("Ext");
	}

	public String getInternalConfigFile() {
		return getHttpConfigFile("Int");
	}

	public String getExternalConfigFile() {
		return getHttpConfigFile("Ext");
	}


	 	public String getInternalBBPConfigFile() {

		return ApacheConstants.internalBBPConfigFile;
	}

	public String getExternalBBPConfigFile() {

		return ApacheConstants.externalBBPConfigFile;
	}



	public String getInternalCgiBin() {
		return ApacheConstants.cgiBinDir;
	}
	
	public String getExternalCgiBin() {
		return ApacheConstants.extCgiBinDir;
	}

	public String getWikiPath() {

		// These sub-paths hang off the internal document root on both operating systems.
		return ApacheConstants.internalDocRoot+"/wiki";
	}

	
	public String getPrintPath() {
		return ApacheConstants.internalDocRoot+"/print";
	}

	
	public String getEclipseUpdatesPath() {
		return ApacheConstants.internalDocRoot+"/eclipse/updates";
	}


	
}
