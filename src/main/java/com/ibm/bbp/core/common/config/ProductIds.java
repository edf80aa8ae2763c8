package com.ibm.bbp.core.common.config;

/**
 * <br><br><b>ProductIds (abstract)</b>
 * 
 * Defines some base global values for product Ids
 * 
 */
public abstract class ProductIds {
   
	/** 
	 * Copyright line for product copyright string (line 1).
	 */	
	public final static String copyright0 = "Licensed Materials - Property of Example Vendor";

	/** 
	 * Copyright line for product copyright string (line 2).
	 */	
	public final static String copyright1 = "5731-BCS";
	
	/** 
	 * Copyright line for product copyright string (line 3).
	 */	
	public final static String copyright2 = "(C) Copyright Example Vendor 2008  All Rights Reserved.";
	
	/** 
	 * Copyright line for product copyright string (line 4).
	 */	
	public final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/** 
	 * Product ID of the email administrative application
	 */	
	public final static String emailProductID = "com.ibm.bbp.email";	
	
	/** 
	 * Product ID of the sametime administrative application
	 */	
	public final static String sametimeProductID = "com.ibm.bbp.sametime";
	
	/** 
	 * Product ID of the LDAP administrative application
	 */	
	public final static String ldapProductID = "com.ibm.bbp.ldap";
	
	/** 
	 * Product ID of the Domino administrative application
	 */	
	public final static String dominoProductID = "com.ibm.bbp.domino";	
	
	/** 
	 * Product ID of the VoIP administrative application
	 */	
	public final static String voipProductID = "com.ibm.bbp.voip";	

	/** 
	 * Product ID of the BBP administrative application (system-related commands)
	 */	
	public final static String bbpProductID = "com.ibm.bbp";	
	
	/** 
	 * Product ID of the backup/restore administrative application
	 */	
	public final static String backupProductID = "com.ibm.bbp.backup";
	
	/** 
	 * Product ID of the internal apache application
	 */	
	public final static String apacheInternalProductID = "com.ibm.bbp.apache.internal";
	
	/** 
	 * Product ID of the external apache application
	 */	
	public final static String apacheExternalProductID = "com.ibm.bbp.apache.external";

	/** 
	 * Product ID of the httpserver application
	 */	
	public final static String httpserverProductID = "com.ibm.bbp.apache.httpserver";	

	/** 
	 * Product ID of the apache application
	 */	
	public final static String apacheProductID = "com.ibm.bbp.apache";

	/** 
	 * Product ID of the dokuwiki application
	 */	
	public final static String dokuwikiProductID = "com.ibm.bbp.apache.dokuwiki";
	
	/** 
	 * Product ID of the net application
	 */	
	public final static String netProductID = "com.ibm.bbp.net";
	
	/** 
	 * Product ID of the VPN external application
	 */	
	public final static String vpnProductID = "com.ibm.bbp.net.vpn";
	
	/** 
	 * Product ID of the was application
	 */	
	public final static String wasProductID = "com.ibm.bbp.was";	
	
	/** 
	 * Product ID of the db2 application
	 */	
	public final static String db2ProductID = "com.ibm.bbp.db2";
	
	/** 
	 * Product ID of the db2 Service application
	 */	
	public final static String db2ServiceProductID = "com.ibm.bbp.db2.service";

	/** 
	 * Product ID of the mysql application
	 */	
	public final static String mysqlProductID = "com.ibm.bbp.mysql";
	
	/** 
	 * Product ID of the fix application
	 */	
	public final static String fixProductID = "com.ibm.bbp.fix";
	
	/** 
	 * Product ID of the fileserver application
	 */	
	public final static String fileserverProductID = "com.ibm.bbp.fileserver";
	
	/** 
	 * Product ID of the printer application
	 */	
	public final static String printerProductID = "com.ibm.bbp.printer";
	
	/** 
	 * Product ID of the people application
	 */	
	public final static String peopleProductID = "com.ibm.bbp.people";
	
	/** 
	 * Product ID of the system information application
	 */	
	public final static String systemProductID = "com.ibm.bbp.system";
	
	/** 
	 * Product ID of the drupal application
	 */	
	public final static String drupalProductID = "com.ibm.bbp.apache.drupal";
	
	/**
	 * Navigation and category keys
	 */

	public final static String EXTERNAL_GENERIC_DETAILS_PAGE_NAV_ID = "com.ibm.bbp.gui.externalGenericDetails";
	/**
	 * Category values are case-sensitive strings, so "VOIP" and "VoIP" would not match.
	 */
	public final static String CATEGORY_VOIP = "VOIP";	
	
	/**
	 * Controller class names
	 */
	
	public final static String EXTERNAL_WEB_CONTROLLER = "com.ibm.bbp.http.controller.ApacheConfigController";
	/**
	 * Controllers are named by fully qualified class name held in a string, so the compiler does
	 * not check them. Moving or renaming a controller class needs the matching constant changed by
	 * hand.
	 */
	public final static String EMAIL_CONTROLLER = "com.ibm.bbp.collab.controller.DominoAppConfigController";
	/**
	 * Must match the class name character for character, including case.
	 */
	public final static String CHAT_CONTROLLER = "com.ibm.bbp.collab.controller.OMG";	
	public final static String VOIP_CONTROLLER = "com.ibm.bbp.voip.controller.VoIPController";	
}
