package com.ibm.bbp.http.server;

import com.ibm.bbp.util.os.OSUtils;

/**
 * A Java class containing all constants used in APIs and config/script files.
 *
 */
public class ApacheConstants {

	// *****************************************************************************
	// Instance related constants
	// *****************************************************************************
	
	public final static String intID = "Int";
	
	public final static String extID = "Ext";
	
	public final static String tempID = "Temp";
	
	public final static String privID = "Ext-private";
	
	public final static String pubID = "Ext-public";
	

	
	//Prefix of the Apache instance names.
	final static String instanceNamePrefix = "qibmb";

	// *****************************************************************************
	// Servers Root Directories
	// *****************************************************************************
	//THe following are the hard coded links to point to the known file system layout in 
	//IBM i
	public final static String rootDir = (OSUtils.isIBMi() ? "/www/" : 
        "/etc/apache2/");
	
	//locations 
	public final static String logDir = "/var/log/apache2/";

	//For Linux and AIX platform, the default document root is "/srv/www/".
	public final static String srvDir = "/srv/www/";
	
	public final static String pidDir = "/var/run/";
	//The following string is similar to to the one above except for PASE
	final static String rootDirPaseIbmi = "/usr/local/Zend/apache2/";
			
	//http docroots 
	public final static String internalDocRoot = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + intID + "/htdocs" : "/srv/www/htdocsInt";
	
	/**
	 * These fields call OSUtils at class load and are set in declaration order. A field that reads
	 * another must stay below it, or it sees null. On IBM i this is "/www/qibmbExt/htdocs",
	 * elsewhere "/srv/www/htdocsExt".
	 */
	public final static String externalDocRoot = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + extID + "/htdocs" : "/srv/www/htdocsExt";
	
	public final static String internalLogDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + intID + "/logs/" : logDir;
	
	/**
	 * Outside IBM i both instances share logDir, so the log file names below carry an Int or Ext
	 * suffix to stay apart.
	 */
	public final static String externalLogDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + extID + "/logs/" : logDir;
	
	//http config directory are apache instance's directory (root) 
	//the '/conf/' part is used on IBMi
	
	final static String internalConfigDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + intID + "/conf/" : rootDir;
	
	/**
	 * Outside IBM i both config dirs equal rootDir, so only the Int or Ext in each file name keeps
	 * them apart.
	 */
	final static String externalConfigDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + extID + "/conf/" : rootDir;
	
	// PASE config directory
	final static String configDirPaseIbmi = "/usr/local/Zend/apache2/conf/";
	
	// Config file in ILE
	final static String configFileILEIbmi = "/qsys.lib/qusrsys.lib/qatmhinstc.file/";
	
	// Template files from which modified config files are generated
	final static String templateConfigFilesIbmi = "/QIBM/ProdData/IBMb/httpDocRoot/conf/";
	
	//Eclipse install files from ProdData of IBMb
	final static String eclipseInstallFilesIbmi = "/QIBM/ProdData/IBMb/httpDocRoot/int/eclipse";

	//Eclipse install files location for linux and AIX platforms
	final static String eclipseInstallFilesLinux = "/var/opt/ibm/bbp/httpDocRoot/eclipse";

	//Wiki install files from ProdData of IBMb
	final static String wikiInstallFilesIbmi = "/QIBM/ProdData/IBMb/httpDocRoot/int/wiki";

	//Apache bin Directory. 
	public final static String binDir = OSUtils.isIBMi() ? 
	rootDirPaseIbmi + "bin/" : rootDir+"bin/";

	//cgi-bin directories
	public final static String cgiBinDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + intID + "/cgi-bin" : "/srv/www/cgi-binInt";
	 
	/**
	 * On IBM i this is "/www/qibmbExt/cgi-bin".
	 */
	public final static String extCgiBinDir = OSUtils.isIBMi() ? 
	rootDir + instanceNamePrefix + extID + "/cgi-bin" : "/srv/www/cgi-binExt";
	
	/**
	 * On IBM i this is the same path as internalConfigFile, "/www/qibmbInt/conf/httpdInt.conf".
	 * Elsewhere it is a separate "/etc/apache2/extra/httpdInt-bbp.conf".
	 */
	final static String internalBBPConfigFile = OSUtils.isIBMi() ?
			internalConfigDir + "httpd" + intID + ".conf" :
			internalConfigDir + "extra/" + "httpd" + intID + "-bbp.conf"; 
			
	/**
	 * Outside IBM i this gives "/etc/apache2/httpdInt.conf".
	 */
	final static String internalConfigFile = internalConfigDir + "httpd" + intID + ".conf";
	
	final static String externalConfigFile = externalConfigDir + "httpd" + extID + ".conf";
	
	final static String externalBBPConfigFile = OSUtils.isIBMi() ?
			externalConfigDir + "httpd" + extID + ".conf" :
			externalConfigDir + "extra/" + "httpd" + extID + "-bbp.conf";
	
	final static String internalSslConfigDir =  internalConfigDir + "extra/";
	
	/**
	 * On IBM i this is "/www/qibmbInt/conf/extra/httpdInt-ssl.conf", elsewhere
	 * "/etc/apache2/extra/httpdInt-ssl.conf".
	 */
	final static String internalSslConfigFile = internalConfigDir + "extra/httpd" + intID  + "-ssl.conf";
	
	final static String externalSslConfigDir =  externalConfigDir + "extra/";
		
	//PASE apache script names (for passing arguments  in): 
	final static String internalOrigScript = binDir +"apache"+intID;
	
	/**
	 * On IBM i this is "/usr/local/Zend/apache2/bin/apacheExt", since binDir uses the PASE root
	 * there.
	 */
	final static String externalOrigScript = binDir + "apache"+extID;
		
	//Log file names used in 
	//HTTP APIs for validation and existence.
	public final static String internalLogFile = OSUtils.isIBMi() ? 
	internalLogDir + "error_log" : internalLogDir + "error_log"+intID;
		
	/**
	 * On IBM i this is "/www/qibmbInt/logs/access_log", elsewhere
	 * "/var/log/apache2/access_logInt".
	 */
	final static String internalAccessLogFile = OSUtils.isIBMi() ? 
			internalLogDir + "access_log" : internalLogDir + "access_log"+intID;
	
	//for PASE
	final static String logDirPaseIbmi =  rootDirPaseIbmi+ "logs/";
		
	public final static String externalLogFile = OSUtils.isIBMi() ?
			externalLogDir + "error_log" : externalLogDir + "error_log"+extID; 
	
	final static String externalAccessLogFile = OSUtils.isIBMi() ?
			externalLogDir + "access_log" : externalLogDir + "access_log"+extID;
	
	// Zend default config files
	final static String zendDefaultIleConfigIbmi = "/www/zendcore/conf/httpd.conf";
	
	final static String zendDefaultPaseConfigIbmi = "/usr/local/Zend/apache2/conf/httpd.conf";
	
	//Init scripts of the Apache instances.
	public final static String internalApacheScript = (OSUtils.isIBMi() ? 
	"/Ibmi/no-init.d/apache"+intID : "/etc/init.d/apache"+intID);
	
	/**
	 * Outside IBM i this is "/etc/init.d/apacheExt".
	 */
	public final static String externalApacheScript = (OSUtils.isIBMi() ? 
	"/Ibmi/no-init.d/apache"+extID : "/etc/init.d/apache"+extID);
	//Autostart properties
	final static String autoStartPropBaseName ="apache_";
	final static String autoStartScript = "apache.sh";
	final static int autoStartInternalServerPriority = 5;
	final static int autoStartExternalServerPriority = 5; 
	final static int autoStartInstanceServerPriority = 15;
	//AutoStop values are hardcoded to no.
	//Note: autoStopExternalServer should have the same value as autoStopInternalServer
	final static String autoStopInternalServer = "no";
	final static String autoStopExternalServer = "no";
	final static String autoStopInstanceServer = "no";
	
	//Value of command output file for running shell command 
	final static String commandOutputFileIbmi = "/usr/local/Zend/apache2/logs/qshcmd_log";
	
	// *****************************************************************************
	// HTTP config directives
	// *****************************************************************************

	public final static String listenDirective = "Listen";
	
	public final static String redirectDirective = "RedirectMatch";
	
	public final static String rewriteEngineDirective = "RewriteEngine";

	public final static String rewriteCondDirective = "RewriteCond";
	
	public final static String rewriteRuleDirective = "RewriteRule";
	
	final static String proxyPassMatchDirective = "ProxyPassMatch";
	
	/**
	 * This is a prefix of proxyPassReverseDirective and proxyPassMatchDirective, which matters
	 * wherever matching is by prefix alone.
	 */
	final static String proxyPassDirective = "ProxyPass";
	
	final static String proxyPassReverseDirective = "ProxyPassReverse";
	
	final static String pidFileDirective = "PidFile";
	
	final static String includeDirective = "Include";

	final static String documentRootDirective = "DocumentRoot";
	
	/**
	 * This includes the module name, so as an editor directive only lines for this module match.
	 * The value is whatever follows the name.
	 */
	final static String wasLoadDirective = "LoadModule was_ap20_module";
	
	final static String wasServicePgmDirective = "/QSYS.LIB/QHTTPSVR.LIB/QSVTAP20.SRVPGM";
	
	final static String wasPluginDirective = "WebSpherePluginConfig";
	
	public final static String port = "80"; 
	
	public final static String portSsl = "443";
	
	final static String portPaseInternalIbmi =  "8001";
	
	/**
	 * This must stay equal to portPaseInternalIbmi as a number.
	 */
	final static int portPaseInternalIbmiInt = 8001;
	
	final static String portPaseExternalIbmi = "8002";
	
	public final static String adminPort = "89";
	
	public final static String adminPortSSL = "449";
	
	public final static String publicIPAddress = "PUBLICIPADD";
	
	public final static String publicHttpPort = "PUBLICHTTPPORT";
	
	
	public final static String wikiRelativeUrl = "/wiki";
	
	public final static String printRelativeUrl = "/print";

	final static String eclipseRelativeUrl = "/eclipse";

	//This is an eclipse configuration directive value. 
	public final static String eclipseUpdateRelativeUrl = "/eclipse/updates";
	
	//Dir used for IBM fix repository. Note: eclipseUpdateRelativeUrl 
	//is used for Eclipse IDE only. 
	public final static String IBMFixDir = internalDocRoot + eclipseUpdateRelativeUrl + "/IBM/";
	
	public final static String blueDesktopInstallRelativeUrl = "/install/bluedesktop";
	
	public final static String wikiLDAPConf = internalDocRoot + "/wiki/conf/local.php";
	
	/**
	 * This is the literal PHP text in wikiLDAPConf, kept verbatim with the dollar sign, brackets
	 * and quotes.
	 */
	public final static String wikiOrgNameProp = "$conf['auth']['ldap']['usertree']";
	
	public final static String wikiServerNameProp = "$conf['auth']['ldap']['server']";

	// *****************************************************************************
	// PHP.ini Properties strings;
	// *****************************************************************************
	public final static String phpIniFile = (OSUtils.isIBMi() ? "/usr/local/Zend/Core/etc/php.ini" : "/etc/php5/apache2/php.ini");
	
    //Profile for restricted access from PHP programs
    public final static String phpMySQLUser = "phpAdmin";
    
	//Owner of apacheInt and apacheExt script files	
    final static String bbpAdminOwner = "ADMINSYS";

	//Saf directory for BBP/PHP APIs and Scripts & Path to ini file	
	final static String BBPphpRoot = OSUtils.isIBMi() ? "/QIBM/ProdData/Ibmb/saf/lib/php/" : "/opt/ibm/bbp/saf/lib/php/";

	public final static String Container = "server";
	
	// *****************************************************************************
	//BBP document root for installing  application scripts
	// *****************************************************************************
	
	//PASE script to test Apache status
	final static String appActionInstall = rootDir+"bin/"+  "apacheaction.sh";
	
	//Error pages to be installed to apache error dir
	final static String BBPappErrInstallDir = OSUtils.isIBMi() ?
			"/QIBM/ProdData/IBMb/httpDocRoot/error/" : rootDir+"error/" ;
	
	//.htaccess problem
	final static String BBPhtaccess = "BBPhtaccess";
	
	//.htaccess pre-modification bbp_apperr error file
	final static String BBPhtaccessFileInstall = BBPappErrInstallDir+BBPhtaccess;
	
	/**
	 * This is BBPhtaccess with a leading #, which Apache reads as a comment line.
	 */
	public final static String BBPhtaccessSearch = "#BBPhtaccess";
	
	public final static String DotHtaccessFile = ".htaccess";
	
	public final static String Htaccess = "htaccess";
	
	//Application error
	final static String BBPappErrPHP = "bbp_apperr.php";
	
	final static String BBPappErrPHPInstall = BBPappErrInstallDir+BBPappErrPHP;
	
	final static String BBPappErrCSS = "bbp_apperr_style.css";
	
	final static String BBPappErrCSSInstall = BBPappErrInstallDir+BBPappErrCSS;
	
	//for background of page
	final static String BBPappErrJpg = "bbpLoginPageSwoosh.jpg";
	
	final static String BBPappErrJpgInstall = BBPappErrInstallDir+BBPappErrJpg;
	
	// Following used as general console messaging
	
	public static final String OK = "0"; 		
	/**
	 * Status codes are strings, so compare them with equals. The values jump from 4 to 9.
	 */
	public static final String RUNNING = "1";
	public static final String STARTING = "2"; 
	public static final String STOPPING = "3";
	public static final String STOPPED  = "4";
	public static final String UNKNOWN = "9";
	public static final String RETRIEVINGSTATUS = "10";
	public static final String PARTIALLYRUNNING = "11";
	//following are used for host / port pair and Eclipse feature extension point
	public static final String publicSuffix="public";
	public static final String privateSuffix="private";
	/**
	 * Each of these IDs ends in publicSuffix or privateSuffix.
	 */
	public static final String publicHttpPortId = "com.ibm.bbp.apache.external.httppublic";
	public static final String privateHttpPortId = "com.ibm.bbp.apache.external.httpprivate";
		public static final String publicHttpsPortId = "com.ibm.bbp.apache.external.httpspublic";
		public static final String privateHttpsPortId = "com.ibm.bbp.apache.external.httpsprivate";
	
	//The start of next steps stuff
	public static final String nextStepBundle = "com.ibm.bbp.http.server.HttpNextStep";
	
	//The patterns for the property files
	public static final String nextStepTitleKey = "nextStepTitle";
	
	public static final String nextStepBodyKey = "nextStepBody";
	
	public static final String nextStepFromKey = "nextStepFrom";
	
	public static final String linkTitleKey = "linkTitle";
	
	public static final String linkBodyKey = "linkBody";
}
