package com.ibm.bbp.messagecenter.common;

/**
 * This class provides the constants which are needed by the Message Center and its clients.
 */
public class MessageCenterConstants {
	/** The message center RESTful resource in the Blue Business Platform Server Container. */
	public static final String MESSAGE_CENTER_RESOURCE="messages";
	
	/** The BBP message scheme header for Atom Feeds/Entries which correspond to BBP messages. */
	public static final String BBP_MSG_SCHEME="http://www.ibm.com/schemes/";
	
	/** The types of message view statistics which can be returned by a call to get the summary information for a message query for a given user. */
	public static final String DAY ="Day";
	/**
	 * MONTH and WEEK are the remaining statistic types alongside DAY; callers compare these exact
	 * capitalized strings.
	 */
	public static final String MONTH ="Month";
	public static final String WEEK ="Week";
	
	/** The link for acquiring the desktop context on the client. */
	public static final String DESKTOP_LINK = "bbp://desktop";
	/**
	 * Same bbp scheme as DESKTOP_LINK, with a "/wizard" path added.
	 */
	public static final String DESKTOP_WIZARD_LINK = "bbp://desktop/wizard";
	/**
	 * Uses the same bbp scheme as the desktop links.
	 */
	public static final String DASHBOARD_LINK = "bbp://dashboard";
	
	/** Message catalog bundle for visual message text assets. */
	public static final String MC_VMSG_BUNDLE="com.ibm.bbp.messagecenter.common.messagecenterTemplates";
	
	
	/** Constant used to determine when a message will be scraped off of the server. */
	public static final long IMMEDIATE_MSG_SRV_LIFETIME = 15*60*1000;// 15 minutes

	/** Constant used to determine when a message will be scraped off of the client. */
	public static final long IMMEDIATE_MSG_CLIENT_LIFETIME = 24*60*60*1000;// 1 day
	
	/** The message category icons */
	public static final String IMG_LINK="link.gif";
	/**
	 * The category icons are PNG files; only IMG_LINK is a GIF.
	 */
	public static final String IMG_CAT_ERR="catError.png";
	public static final String IMG_CAT_INFO="catInfo.png";
	public static final String IMG_CAT_WARNING="catWarning.png";
	
	/** The message catalog bundle */
	public static final String MC_XLATION_BUNDLE = "com.ibm.bbp.messagecenter.common.messagecenterMessages";
	
	/** Translation bundle variables */
	public static final String MC_ATOM_GEN = "atomGenerator";
	/**
	 * Another key in the translation bundle, like MC_ATOM_GEN.
	 */
	public static final String MC_MY_MSGS = "myMessages";

	/** Dojo communication errors */
	public static final String MC_INVALID_REQ = "invalidReq";
	/**
	 * A second dojo communication error key, next to MC_INVALID_REQ.
	 */
	public static final String MC_INVALID_MSGID = "invalidMsgId";
	
	/** Translation reads */
	public static final String MC_READ_DETAILS = "details";
	
	
	/** The logger name */
	public static final String MC_LOG_NAME = "com.ibm.bbp.messagecenter";
	

	/** Message IDs */
	/** No user was previously logged into the Message Center */
	public static final String MC_MSG_NOUSER = "BBP38000";
	/** The feed specified could not be found */
	public static final String MC_MSG_NO_FEED = "BBP38001";
	/** Request data was not present */
	public static final String MC_MSG_NO_REQ_DATA = "BBP38002";
	/** Invalid UUID passed in */
	public static final String MC_MSG_INVALID_UUID = "BBP38003";
	/** Unknown action code requested */
	public static final String MC_MSG_UNKNOWN_ACTION = "BBP38004";
	/** An unknown exception occurred in message center controller */
	public static final String MC_MSG_EXCEPTION = "BBP38005";
}
