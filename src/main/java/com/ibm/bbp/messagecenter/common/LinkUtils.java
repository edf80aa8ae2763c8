package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * This class provides convenience methods to create URIs which link to certain tasks within the Blue Business Platform, 
 * such as the resource dashboard, or the messages and alerts dojo.
 * 
 *
 */
public class LinkUtils {
	/** The class for the internal log file. */
	private static final String CLAS = LinkUtils.class.getCanonicalName();
	
	/** The logger for this class. */
	private static BBPLogger logger=BBPLoggerFactory.getLogger(MessageCenterConstants.MC_LOG_NAME,null);
	
	/**
	 * Generates the correct URI to get to the messages and alerts dojo, given the input parameters.
	 * @param server The real hostname of the server to take the user to where the dojo can be run. Must not be null.
	 * @param port The port on the server. Must not be null.
	 * @param user The user's username that is to be used for auto-login. If null, an empty user name is used.
	 * @param pass The user's password that is to be used for auto-login.
	 * @return a string which can be used as a URL to get to the dojo specified from a web browser. If the input is invalid, then this will return null.
	 */
	public static String generateDojoURI(String server, String port, String user, String pass){
		try{
			// Uses the JVM default locale.
			return generateDojoURI(server, port, user,pass,Locale.getDefault());
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "generateDojoURI",e);
		}
		return null;
	}
	
	/**
	 * Generates the correct URI to get to the messages and alerts dojo, given the input parameters.
	 * @param server The real hostname of the server to take the user to where the dojo can be run. Must not be null.
	 * @param port The port on the server. Must not be null.
	 * @param user The user's username that is to be used for auto-login. If null, an empty user name is used.
	 * @param pass The user's password that is to be used for auto-login.
	 * @param l The locale to use for the login screen.
	 * @return a string which can be used as a URL to get to the dojo specified from a web browser. If the input is invalid, then this will return null.
	 */	
	public static String generateDojoURI(String server, String port, String user, String pass, Locale l){
		// Unlike the other overloads, exceptions from this overload propagate to the caller.
		return generateDojoURI(server, port, user,new Password(pass),l);
	}
	
	/**
	 * Generates the correct URI to get to the messages and alerts dojo, given the input parameters.
	 * @param server The real hostname of the server to take the user to where the dojo can be run. Must not be null.
	 * @param port The port on the server. Must not be null.
	 * @param user The user's username that is to be used for auto-login. If null, an empty user name is used.
	 * @param pass The user's password that is to be used for auto-login. If null, an empty password is used.
	 * @param l The locale to use for the login screen. If null, the default locale is used.
	 * @return a string which can be used as a URL to get to the dojo specified from a web browser. If the input is invalid, then this will return null.
	 */
	public static String generateDojoURI(String server, String port, String user, Password pass, Locale l){
		try{
			// Null locale, password and user get defaults before the server and port check, so
			// only a null server or port returns null.
			if( l == null ){
				l = Locale.getDefault();
			}
			
			if( pass == null ){
				pass = new Password();
			}
			
			if( user == null ){
				user = "";
			}
			
			if( server == null || port == null )
				return null;
			
			// User and encoded password are URL-encoded as UTF-8, so '&' or '=' cannot split the
			// query string; a space becomes "+".
			user = java.net.URLEncoder.encode(user,"UTF-8");
			String encodedPass = java.net.URLEncoder.encode(pass.getEncodedPassword(), "UTF-8");
			
			String sLocale = l.toString();
			// Locale uses hyphens, e.g. en_US becomes "en-US".
			sLocale = sLocale.replaceAll("_", "-");
			StringBuilder sb = new StringBuilder();
			// Server, port and locale are inserted without encoding.
			sb.append("https://").append(server).append(":").append(port).append("/ibm/saf/fileSrv/msgCntr/MsgCntr.html?locale=").append(sLocale).append("&user=").append(user).append("&encryptedPass=").append(encodedPass);
			return sb.toString();
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "generateDojoURI",e);
		}
		return null;
	}
	
	/**
	 * Generates the correct URI to get to an instance of an active task in a dashboard, given the correct taskId, and server information.
	 * 
	 * @param server The real hostname of the server to go to. Must not be null.
	 * @param port The port on the server.  If null, then port 1143 will be used.
	 * @param taskid  The ID of the task to be displayed to the user. Must not be null.
	 * @return A string which can be used as a link to take a user to a certain task dashboard.
	 */
	public static String generateDashboardTaskURI(String server, String port, String taskid){
		try{
			if( server == null )
				return null;
			// A null port falls back to "1143". The taskid is appended without URL encoding.
			if( port == null )
				port = "1143";
			if( taskid == null )
				return null;
			StringBuilder sb = new StringBuilder();
			sb.append("https://").append(server).append(":").append(port).append("/dashboard/login?taskid=").append(taskid);
			return sb.toString();
		} catch(Exception e) {
			logger.severe("msgCntrExp", CLAS, "generateDashboardTaskURI",e);
		}
		return null;
	}
}
