package com.ibm.bbp.net.server;

import com.ibm.bbp.net.linux.NetNTPConfigFile;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.os.OSUtils;

import java.util.ArrayList;

/**
 * The NetNTP class provides access to network NTP and timezone information.
 * This includes network NTP information such as the time servers used,
 * time zone data, etc.
 *
 */

public abstract class NetNTP
{
	// Copyright info
	final static String COPYRIGHT = " " +
		"Licensed Materials - Property of Acme Systems, " +
		"(C) COPYRIGHT 2007 " +
		"All Rights Reserved. " +
	    "US Government Users restricted Rights - " +
	    " Use, Duplication or Disclosure restricted by GSA ADP Schedule" +
	    " Contract with Acme Systems.";
	 
	/**
	 * Default servers, kept until setNtpTimeServer is given a non-null value.
	 */
	String[] NtpTimeServer = {"0.pool.ntp.org", "1.pool.ntp.org", "2.pool.ntp.org"};
	String TimeZone = null;
	String UserId = null;
	Password Password = null;
	/**
	 * These message fields are static, so they are shared by every NetNTP instance; the last
	 * failure in any instance wins.
	 */
	protected static String messageId = null;
	protected static String messageCause = null;
	protected static Object[] messageArgs = null;

	/**
	 * Returns the arguments of the last message issued by this class.
	 *
	 * @return Message argument array.
	 */
	public Object[] getMessageArgs()
	{
		return messageArgs;
	}

	/**
	 * Returns any cause text associated with the last message.
	 *
	 * @return Message cause text.
	 */
	public String getMessageCause()
	{
		return messageCause;
	}

	/**
	 * Returns the ID of the last message issued by this class.
	 *
	 * @return Message ID.
	 */
	public String getMessageId()
	{
		return messageId;
	}
		
	/**
	 * A new instance on every call. Only Linux is supported; other families get null.
	 */
	public static NetNTP getPlatform()
	{
		switch (OSUtils.getOSFamily())
		{
		case Linux:
			return new NetNTPConfigFile();

		default:
			break;
		}

		return null;
	}

	public void setNtpTimeServer(String value)
	{
	        // null leaves the current server list unchanged.
	        if (value != null)
	        {
	    	    // indexOf > 0 ignores a comma or space at position 0. "a, b" splits on comma plus
	    	    // whitespace into ["a","b"], and "a,b" splits on the comma alone. A value with no
	    	    // comma past position 0 is kept as one server.
	    	    if (value.indexOf(",") > 0  && value.indexOf(" ") > 0)
	        		NtpTimeServer = value.split(",\\s*");
	    	    else if (value.indexOf(",") > 0)
	    	        NtpTimeServer = value.split(",");
	    	    else {
	    		NtpTimeServer = new String[1];
	    		NtpTimeServer[0] = value;    	
	    	    }
				
	    	    for (int i = 0; i < NtpTimeServer.length; i++) {
	     	        // Any element containing a single quote loses its first and last characters.
	     	        // For example, "'0.pool.ntp.org'" becomes "0.pool.ntp.org".
	     	        if (NtpTimeServer[i].contains("'")) {
	    	    	NtpTimeServer[i] = NtpTimeServer[i].substring(1, NtpTimeServer[i].length() - 1);
	    	        }
			}
	    	}

	}
	
	public String[] getNtpTimeServer()
	{
		// Returns the stored array itself, so changes a caller makes to it are seen here.
		return NtpTimeServer;
	}
	
	public abstract String[] getNtpServer();

	public void setTimeZone(String value)
	{
		TimeZone = value;
	}
	
	public String getTimeZone()
	{
		return TimeZone;
	}
	
	public void setUserid(String value)
	{
		// Only the empty string is ignored. null is stored and clears the user ID.
		if(!"".equals(value))
			UserId = value;
	}
	public void setPassword(Password value)
	{
		// null is ignored, so the password cannot be cleared through this setter.
		if(value != null)
			Password = value;
	}
	protected String getUserid()
	{
		return UserId;
	}
	protected Password getPassword()
	{
		return Password;
	}

	public abstract void configNTP();
	
	/**
	 * Gets the current timezone
	 */
	public abstract String processGetTimezone();
	
	/**
	 * Updates current ntp server with new server. 
	 */
	
	public abstract String processUpdateNtp(String[] ntpServer);
	
	
	/**
	 * Updates current time zone with new time zone. 
	 */
	
	public abstract boolean processUpdateTimezone(String timezone);
	
	/**
	 * Processes a request to start the NTP.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	public abstract boolean processStart();
	
	/**
	 * Processes a request to stop the NTP.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	
	public abstract boolean processStop();
	
	/**
	 * Processes a request to restart the NTP.
	 *
	 * @return boolean a boolean indicating whether or not this request completed successfully.
	 */
	
	public abstract boolean processRestart();

	
	/**
	 * Processes a request for getting status of NTP server.
	 *
	 * @return String a String indicating the status of the NTP server.
	 */
	
	public abstract String processGetStatus();
	
	
	/**
	 * Processes a request for getting all available timezones.
	 *
	 * @return ArrayList<String> a list of String indicating the timezones.
	 */
	public abstract ArrayList<String> processGetAllTimezone();
}
