/*
 * Drives an external vpnCertUtils script to set up and maintain the certificates of an IPsec VPN.
 * Each method picks a script function with the -f flag and logs the script's stdout and stderr
 * line by line. Construction reads default certificate subject fields from the system's contact
 * information. Those fields, editable through the setters, are passed to the script as IPSEC_*
 * environment variables for the CA, server and client certificate steps. configVpnCerts runs the
 * init, CA, server certificate and revocation list steps in that order, but only when the isconfig
 * check reports no existing setup. Static helpers return paths printed by the script and build
 * random shared keys.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.fix.common.api.FixContactInfo;
import com.ibm.bbp.fix.common.api.FixManagementBaseTask;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Container class and methods for maintaining configuration information
 *   used to configure the certificates of an IPsec Vpn connection.
 */
public class NetVpnIPsecCertConfig {
 

	/**
	 * Class name passed with every log message as the source class.
	 */
	private static final String CLASS                                = NetVpnIPsecCertConfig.class.getName();
	private static BBPLogger netLogger                               = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	/**
	 * Directory holding the vpnCertUtils script; every command in this class is built by appending
	 * to it.
	 */
	private static String PATH                                       = "/opt/ibm/bbp/saf/lib/net";
	/**
	 * One shared generator serves every call to generateRandomSharedKey.
	 */
	private static final SecureRandom RANDOM                         = new SecureRandom();
	
	// Private instance variables
	private String _countryCode;
	private String _stateProvince;
	private String _city;
	private String _orgName;
	private String _orgUnit;
	private String _commonName;
	private String _email;
	
	//constructor
	public NetVpnIPsecCertConfig() throws BBPException{	
		// Get the default certificate field values
		initVpnCertFields();
	}
	
	// Define getter and setters

	public String get_city() {
		return _city;
	}
	public void set_city(String city) {
		this._city = city;
	}
	
	public String get_commonName() {
		return _commonName;
	}
	public void set_commonName(String commonName) {
		this._commonName = commonName;
	}
	
	public String get_countryCode() {
		return _countryCode;
	}
	public void set_countryCode(String countryCode) {
		this._countryCode = countryCode;
	}

	public String get_email() {
		return _email;
	}
	public void set_email(String email) {
		this._email = email;
	}

	public String get_orgName() {
		return _orgName;
	}
	public void set_orgName(String orgName) {
		this._orgName = orgName;
	}
	
	public String get_orgUnit() {
		return _orgUnit;
	}
	public void set_orgUnit(String orgUnit) {
		this._orgUnit = orgUnit;
	}
	
	public String get_stateProvince() {
		return _stateProvince;
	}
	public void set_stateProvince(String stateProvince) {
		this._stateProvince = stateProvince;
	}


	/**
	 * The whole sequence is skipped once isConfigured returns true, so a second call does nothing.
	 * An exception from any step leaves the later steps unrun.
	 */
	public void configVpnCerts() throws BBPException{
		if (!isConfigured()){
			//init
			initVpnconfig();
			//create CA cert
			createCAcert();
			//create server cert
			createServerCert();
			//create revocation list
			createCertRevocationList();
		}
	}
	
	public void initVpnconfig() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);		
			String command = PATH + "/vpnCertUtils -f init";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "initVPNconfig");
							
			cr.runCommand(command);	
			netLogger.info("initVPNconfig return code is " + cr.getReturnCode());

			logScriptOutput(cr, "initVPNconfig");
			// A nonzero exit code is raised as a plain Exception so the catch below logs it as
			// severe and rethrows it wrapped in BBPException, the same way as a failure to run the
			// command at all.
			if (0 != cr.getReturnCode()){
				throw new Exception("initVPNconfig return code is " + cr.getReturnCode());
			}
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "initVPNconfig", e);
			throw new BBPException(e);
		}
	}
	
	public void createCAcert() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			//  Set env vars used by the command
			setEnvVars(cr);
			// The subject fields were placed in the command's environment just above, so setter
			// changes made before this call reach the CA certificate.
			String command = PATH + "/vpnCertUtils -f ca";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "createCAcert");
							
			cr.runCommand(command);	
			logScriptOutput(cr, "createCAcert");
			if (0 != cr.getReturnCode()){
				throw new Exception("createCAcert return code is " + cr.getReturnCode());
			}
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "createCAcert", e);
			throw new BBPException(e);
		}
	}
	
	public void createServerCert() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			//  Set env vars used by the command
			setEnvVars(cr);
			// Uses the same subject environment as the CA step, with the sc function.
			String command = PATH + "/vpnCertUtils -f sc";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "createServerCert");
							
			cr.runCommand(command);	

			netLogger.info("createServerCert return code is " + cr.getReturnCode());

			logScriptOutput(cr, "createServerCert");
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "createServerCert", e);
			throw new BBPException(e);
		}
	}
	
	/**
	 * Adds IPSEC_USER and IPSEC_USER_PWD to the subject environment before running the uc
	 * function; bbpUserId and pwd reach the script unchanged.
	 */
	public void createClientCert(String bbpUserId, String pwd) throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			//  Set env vars used by the command
			setEnvVars(cr, bbpUserId, pwd);
			String command = PATH + "/vpnCertUtils -f uc";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "createClientCert");
							
			cr.runCommand(command);	

			netLogger.info("createClientCert return code is " + cr.getReturnCode());

			logScriptOutput(cr, "createClientCert");
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "createClientCert", e);
			throw new BBPException(e);
		}
	}

	/**
	 * Delegates with an empty string as the password, so IPSEC_USER_PWD is set but empty.
	 */
	public void createClientCert(String bbpUserId) throws BBPException {
		createClientCert(bbpUserId, "");
	}
	
	public void revokeClientCert(String bbpUserId) throws BBPException {
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			// The user id goes to the script as the -u argument rather than through the
			// environment, and no subject fields are set for this step.
			String command = PATH + "/vpnCertUtils -f rev -u " + bbpUserId;	
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "revokeClientCert");
							
			cr.runCommand(command);	

			netLogger.info("revokeClientCert return code is " + cr.getReturnCode());

			logScriptOutput(cr, "revokeClientCert");

			// now recreate CRL
			createCertRevocationList();
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "revokeClientCert", e);
			throw new BBPException(e);
		}

	}
	
	public void createCertRevocationList() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			// Runs with no subject environment; only the crl function is chosen.
			String command = PATH + "/vpnCertUtils -f crl";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "createCertRevocationList");
							
			cr.runCommand(command);	
			logScriptOutput(cr, "createCertRevocationList");
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "createCertRevocationList", e);
			throw new BBPException(e);
		}
	}


	/**
	 * Builds a string of exactly length characters drawn from digits and ASCII letters. A length
	 * of 0 gives "", and a negative length makes the StringBuffer constructor throw
	 * NegativeArraySizeException.
	 */
	public static String generateRandomSharedKey(int length) throws BBPException {
		StringBuffer buffer = new StringBuffer(length);
		int rnd0;
		int rnd1;
		int rnd2;

		for (int i = 0; i < length; i++) {
			// First picks one of three character classes with equal odds, then a member within it,
			// so each digit has a 1/30 chance and each letter 1/78. For example, nextInt(3)=1 then
			// nextInt(26)=2 appends 'a'+2 = 'c'.
			switch (RANDOM.nextInt(3)) {
				case 0:
					rnd0 = RANDOM.nextInt(10);
					buffer.append((char) ('0' + rnd0));
					break;
				case 1:
					rnd1 = RANDOM.nextInt(26);
					buffer.append((char) ('a' + rnd1));
					break;
				case 2:
					rnd2 = RANDOM.nextInt(26);
					buffer.append((char) ('A' + rnd2));
					break;
				default:
					buffer.append('A');
			}
		}
		return buffer.toString();
	}
	
	
	/**
	 * Returns the script's entire stdout as one trimmed string, so a single printed path followed
	 * by a newline comes back without surrounding whitespace.
	 */
	public static String getServerPrivateKeyPath() throws BBPException {
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);			
			String command = PATH + "/vpnCertUtils -f spk";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getServerPrivateKeyPath");
							
			cr.runCommand(command);	

			// The full output is captured as one string for the return value, while the per-line
			// lists below are used only for logging.
			String outString = cr.getOutput();
			ArrayList<String> lines = cr.getOutputList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "getServerPrivateKeyPath");
			} 	
			lines = cr.getErrorList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getServerPrivateKeyPath");
			} 	
			return outString.trim();

		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getServerPrivateKeyPath", e);
			throw new BBPException(e);
		}
	}
	
	/**
	 * Same pattern as getServerPrivateKeyPath, using the spc function.
	 */
	public static String getServerCertPath() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);				
			String command = PATH + "/vpnCertUtils -f spc";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getServerCertPath");
							
			cr.runCommand(command);	
			
			String outString = cr.getOutput();
			ArrayList<String> lines = cr.getOutputList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "getServerCertPath");
			} 	
			lines = cr.getErrorList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getServerCertPath");
			} 	
			return outString.trim();

		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getServerCertPath", e);
			throw new BBPException(e);
		}
	}
	
	/**
	 * Same pattern as getServerPrivateKeyPath, using the cpc function.
	 */
	public static String getClientCertPath() throws BBPException{
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);				
			String command = PATH + "/vpnCertUtils -f cpc";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "getClientCertPath");
							
			cr.runCommand(command);	
			
			String outString = cr.getOutput();
			ArrayList<String> lines = cr.getOutputList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "getClientCertPath");
			} 	
			lines = cr.getErrorList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "getClientCertPath");
			} 	
			return outString.trim();

		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "getClientCertPath", e);
			throw new BBPException(e);
		}
	}
	
	/**
	 * Returns true only when the isconfig function exits with code 0, and false for any other
	 * code. A failure to run the command is logged and rethrown as BBPException.
	 */
	public boolean isConfigured() throws BBPException{
		String errorMessage = null;
		try{
			// Issue the command
			CommandRunner cr = new CommandRunner(netLogger);
			String command = PATH + "/vpnCertUtils -f isconfig";			
			netLogger.info(new BBPMessage("BBP10837", null, command), CLASS, "isConfigured");
							
			cr.runCommand(command);
			ArrayList<String> lines = cr.getOutputList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, "isConfigured");
			} 	
			lines = cr.getErrorList();
			for (String line: lines) {
				netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, "isConfigured");
				// Stderr lines are joined with no separator, so "a" followed by "b" yields "ab".
				errorMessage = errorMessage==null?line:(errorMessage + line);
			} 	
			int replyCode = cr.getReturnCode();
			netLogger.info("isConfigured return code is " + replyCode);
			if (0 != replyCode){
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "isConfigured", e);
			throw new BBPException(e);
		}
	}
	//*************************************************** private methods ************************************************************
	private void initVpnCertFields() throws BBPException {
		// Create a BbpUser to use in FixContactInfo
		String bbpUserId = SystemAdminCreds.getID();
		// The system admin id and password, with the default locale, form the user under which
		// contact info is loaded from the server on localhost.
		Password bbpUserPassword = SystemAdminCreds.getPasswordObject();
		Locale locale = Locale.getDefault();
		BbpUser bbpUser = new BbpUser(bbpUserId, bbpUserPassword, locale);

		// Get contact info
		FixManagementBaseTask fixManagementBaseTask = new FixManagementBaseTask("localhost", bbpUser);
		FixContactInfo info = new FixContactInfo(fixManagementBaseTask);
		// Contact info is loaded here, before the getters below read it.
		info.loadConfigFromServer();
		
		// Load the fields from the information in the contact info
		_countryCode = info.getCountry();
		// Each value read from the contact info falls back to "" when null, so the fields copied
		// into the environment start out non-null.
		if(null == _countryCode){
			_countryCode = "";
		}
		_stateProvince = info.getState();
		if(null == _stateProvince){
			_stateProvince = "";
		}
		_orgName = info.getOrganizationName();
		if(null == _orgName){
			_orgName = "";
		}
		// The common name is hostname and domain joined by a dot, e.g. host "vpn1" and domain
		// "example.com" give "vpn1.example.com".
		_commonName = NetExternals.getHostname() + "." + NetExternals.getDomainName();
		if(null == _commonName){
			_commonName = "";
		}
		_email = info.getEMail();
		if(null == _email){
			_email = "";
		}
		// City and organizational unit have no source in the contact info and stay empty until
		// their setters are called.
		_city = "";
		_orgUnit = "";		
	}
	
	/**
	 * Logs stdout lines under message BBP10838 and stderr lines under BBP10839, tagged with the
	 * calling method's name.
	 */
	private void logScriptOutput(CommandRunner cr, String method){
		ArrayList<String> lines = cr.getOutputList();
		for (String line: lines) {
			netLogger.info(new BBPMessage("BBP10838", null, line), CLASS, method);
		} 	
		lines = cr.getErrorList();
		for (String line: lines) {
			netLogger.info(new BBPMessage("BBP10839", null, line), CLASS, method);
		} 	
	}

	/**
	 * Copies all seven subject fields into the map returned by cr.environment() under IPSEC_*
	 * names; callers invoke this before runCommand.
	 */
	private void setEnvVars(CommandRunner cr){
		Map<String,String> env = cr.environment();
		env.put("IPSEC_COUNTRY_CODE", _countryCode);
		env.put("IPSEC_STATE_OR_PROVINCE", _stateProvince);
		env.put("IPSEC_ORG_NAME", _orgName);
		env.put("IPSEC_COMMON_NAME", _commonName);
		env.put("IPSEC_EMAIL", _email);
		env.put("IPSEC_CITY", _city);
		env.put("IPSEC_ORG_UNIT", _orgUnit);
	}
		
	/**
	 * Sets the subject fields first and then adds the user id and password, so all nine variables
	 * end up in the same map.
	 */
	private void setEnvVars(CommandRunner cr, String bbpUserId, String pwd){
		setEnvVars(cr);
		Map<String,String> env = cr.environment();
		env.put("IPSEC_USER", bbpUserId);
		env.put("IPSEC_USER_PWD", pwd);

	}
		
}
