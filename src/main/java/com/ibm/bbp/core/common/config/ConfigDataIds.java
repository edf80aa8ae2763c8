package com.ibm.bbp.core.common.config;

import com.ibm.bbp.core.common.DataIds;

/**
 * <br><br><b>ConfigDataIds (abstract)</b>
 * 
 * Defines data IDs for system configuration
 * 
 */
public abstract class ConfigDataIds extends	DataIds {
	
	/** 
	 * Unique ID for whole DataId set
	 */	
	public final static String UNIQUE_ID = "comIbmBbpConfig";
	
	/** 
	 * Name for overall system configuration data
	 */	
	public final static String DATA_NAME = "comIbmBbpSystemConfig";

	/** 
	 * Name for overall application configuration data
	 */	
	public final static String APP_CONFIG_DATA_NAME = "comIbmBbpApplicationConfig";

	/** 
	 * Data format for all system configuration message
	 */	
	public final static int DATA_FORMAT = 1;
	
	/** 
	 * Version of system configuration message format
	 */	
	public final static String VERSION = "1.0";

	/** 
	 * Key of the data format of system configuration message
	 */	
	public static final String DATA_FORMAT_ID = "dataFormat";

	/** 
	 * Private hostname of server
	 */	
	public static final String PRIVATE_HOSTNAME_ID = UNIQUE_ID + DELIM + "privateHostname";
	
	/** 
	 * Private IP address of server
	 */	
	public static final String PRIVATE_IP_ADDRESS_ID = UNIQUE_ID + DELIM + "privateIpAddress";

	/** 
	 * Private subnet mask of server
	 */	
	public static final String PRIVATE_SUBNET_ID = UNIQUE_ID + DELIM + "privateSubnet";
	
	/** 
	 * Private domain name of server
	 */	
	public static final String PRIVATE_DOMAIN_NAME_ID = UNIQUE_ID + DELIM + "privateDomainName";

	/** 
	 * Private gateway of server
	 */	
	public static final String PRIVATE_GATEWAY_ID = UNIQUE_ID + DELIM + "privateGateway";	

	/** 
	 * Private primary DNS address of server
	 */	
	public static final String PRIVATE_DNS_ADDRESS_1_ID = UNIQUE_ID + DELIM + "privateDnsAddress1";	

	/** 
	 * Private second DNS address of server
	 */	
	public static final String PRIVATE_DNS_ADDRESS_2_ID = UNIQUE_ID + DELIM + DELIM + "privateDnsAddress2";	

	/** 
	 * Private third DNS address of server
	 */	
	public static final String PRIVATE_DNS_ADDRESS_3_ID = UNIQUE_ID + DELIM + DELIM + "privateDnsAddress3";	
	
	
	/** 
	 * List of administrator applications that need to be configured/installed
	 */	
	public static final String APPLICATIONS_SELECTED_ID = UNIQUE_ID + DELIM + "applicationsSelected";
	
	
	/** 
	 * Prefix for all toolkit properties
	 */		
	public static final String TOOLKIT_PREFIX = "com_ibm_bbp_jsdt" + DELIM;
	
	/** 
	 * Deployment data key suffix
	 */		
	public static final String DEPLOY_DATA_KEY_SUFFIX = "_SolutionConfigurationPage" + DELIM + "deployData";
	
	/** 
	 * Application name key suffix
	 */		
	public static final String APP_NAME_KEY_SUFFIX = "_SolutionConfigurationPage" + DELIM + "applicationName";
	
	/** 
	 * Ports key suffix
	 */		
	public static final String PORTS_KEY_SUFFIX = "_ports";
	
	/** 
	 * Delimiter and key value of public hostname
	 */	
	public static final String PUBLIC_HOSTNAME_KEY_VALUE_SUFFIX = ".public.hostname";
	
	/** 
	 * Delimiter and key value of private hostname
	 */	
	public static final String PRIVATE_HOSTNAME_KEY_VALUE_SUFFIX = ".private.hostname";
	
	/** 
	 * Delimiter and key value of network identifier
	 */	
	public static final String NETWORK_KEY_VALUE_SUFFIX = ".network";
	
	/** 
	 * Delimiter and key value of access port name
	 */	
	public static final String PORTNAME_KEY_VALUE_SUFFIX = ".portname";
	
	/** 
	 * System restart is required status key suffix
	 */		
	public static final String SYSTEM_RESTART_REQUIRED_KEY_SUFFIX = "_systemRestartRequired";
	
	/** 
	 * Enroll users key suffix
	 */		
	public static final String ENROLL_USERS_KEY_SUFFIX = "_enrollAllUsers";
	
	/** 
	 * Key value to notify the toolkit that the user wants to use all users
	 */		
	public static final String ALL_USERS_VALUE = "*ALL_USERS*";
	
	/** 
	 * Key value to notify the toolkit that the user wants to use no users
	 */		
	public static final String NO_USERS_VALUE = "*NO_USERS*";
	
	/** 
	 * Key value to notify the toolkit that the configuration step is not supported by the product
	 */		
	public static final String NOT_SUPPORTED_VALUE = "*NOT_SUPPORTED*";
	
	/** 
	 * Key value to notify the toolkit that the configuration step is required but requires additional input
	 */		
	public static final String ADDITIONAL_SETTING_REQUIRED_VALUE = "*ADDITIONAL_SETTING_REQUIRED*";
	
	/** 
	 * License language
	 */	
	public static final String LICENSE_LANGUAGE_ID = UNIQUE_ID + DELIM + "licenseLanguage";

	/** 
	 * User deselection of accepting admin application license 
	 */	
	public static final String LICENSE_ACCEPT_NO_ID = UNIQUE_ID + DELIM + "acceptNo";		

	/** 
	 * User selection of accepting admin application license 
	 */	
	public static final String LICENSE_ACCEPT_YES_ID = UNIQUE_ID + DELIM + "acceptYes";	

	/** 
	 * Enter Administrator First Name 
	 */	
	public static final String ADMIN_FIRST_NAME_ID = UNIQUE_ID + DELIM + "adminFirstName";

	/** 
	 * Enter Administrator Middle Name 
	 */	
	public static final String ADMIN_MIDDLE_NAME_ID = UNIQUE_ID + DELIM + "adminMiddleName";
	
	/** 
	 * Enter Administrator Last Name 
	 */	
	public static final String ADMIN_LAST_NAME_ID = UNIQUE_ID + DELIM + "adminLastName";
	
	/** 
	 * Enter Administrator Id
	 */	
	public static final String ADMIN_ID_ID = UNIQUE_ID + DELIM + "adminId";
	
	/** 
	 * Enter Initial Administrator Password
	 */	
	public static final String ADMIN_PASSWORD_ID = UNIQUE_ID + DELIM + "adminPassword";	
	
	/** 
	 * Organization Name
	 */	
	public static final String ORGANIZATION_NAME_ID = UNIQUE_ID + DELIM + "organizationName";
	
	/** 
	 * Organization Contact Name
	 */	
	public static final String CONTACT_NAME_ID = UNIQUE_ID + DELIM + "contactName";
	
	/** 
	 * Organization Contact Telephone
	 */	
	public static final String CONTACT_TELEPHONE_ID = UNIQUE_ID + DELIM + "telephone";
	
	/** 
	 * Organization Contact Telephone Extension
	 */	
	public static final String CONTACT_TELEPHONE_EXTENSION_ID = UNIQUE_ID + DELIM + "telephoneExtension";		
	
	/** 
	 * Organization Contact Email Address
	 */	
	public static final String CONTACT_EMAIL_ID = UNIQUE_ID + DELIM + "email";
	
	/** 
	 * Organization Alternate Contact Telephone
	 */	
	public static final String CONTACT_ALTERNATE_TELEPHONE_ID = UNIQUE_ID + DELIM + "alternateTelephone";

	/** 
	 * Organization Alternate Contact Telephone Extension
	 */	
	public static final String CONTACT_ALTERNATE_TELEPHONE_EXTENSION_ID = UNIQUE_ID + DELIM + "alternateTelephoneExtension";
	
	/** 
	 * Server Location Telephone
	 */	
	public static final String CONTACT_SERVER_LOCATION_TELEPHONE_ID = UNIQUE_ID + DELIM + "serverLocationTelephone";
	
	/** 
	 * Server Location Extension Telephone
	 */	
	public static final String CONTACT_SERVER_LOCATION_TELEPHONE_EXTENSION_ID = UNIQUE_ID + DELIM + "serverLocationTelephoneExtension";
	
	/** 
	 * Server Location Country
	 */	
	public static final String CONTACT_COUNTRY_ID = UNIQUE_ID + DELIM + "country";
	
	/** 
	 * Server Location State
	 */	
	public static final String CONTACT_STATE_ID = UNIQUE_ID + DELIM + "state";	
	
	/** 
	 * Server Location Email
	 */	
	public static final String CONTACT_EMAIL_IPD_ID = UNIQUE_ID + DELIM + "emailIpd";

	/** 
	 * Server Location Address Line 1
	 */	
	public static final String CONTACT_ADDRESS_LINE1_ID = UNIQUE_ID + DELIM + "address1";	

	/** 
	 * Server Location Address Line 2
	 */	
	public static final String CONTACT_ADDRESS_LINE2_ID = UNIQUE_ID + DELIM + "address2";	
	
	/** 
	 * Server Location City
	 */	
	public static final String CONTACT_CITY_ID = UNIQUE_ID + DELIM + "city";
	
	/** 
	 * Server Location Postal Code
	 */	
	public static final String CONTACT_POSTAL_CODE_ID = UNIQUE_ID + DELIM + "postal";	
	
	/** 
	 * Server Location TimeZone
	 */	
	public static final String TIMEZONE_ID = UNIQUE_ID + DELIM + "timeZone";	
	
	/** 
	 * Server Locale
	 */	
	public static final String LOCALE_ID = UNIQUE_ID + DELIM + "locale";		
	
	/** 
	 * Central Website ID
	 */	
	public static final String CENTRAL_WEBSITE_ID_ID = UNIQUE_ID + DELIM + "centralWebsiteId";
	
	/** 
	 * Central Website Password
	 */	
	public static final String CENTRAL_WEBSITE_PASSWORD_ID = UNIQUE_ID + DELIM + "centralWebsitePassword";
	
	/** 
	 * Central Profile Name
	 */	
	public static final String PROFILE_NAME_ID = UNIQUE_ID + DELIM + "profileName";
	
	/** 
	 * Central Site ID
	 */	
	public static final String SITE_ID_ID = UNIQUE_ID + DELIM + "siteId";
	
	/** 
	 * Locale Array
	 */	
	public static final String LOCALE_ARRAY = "locales";
	
	/** 
	 * SMTP Server Name/IP
	 */	
	public static final String SMTP_SERVER_NAME_ID = UNIQUE_ID + DELIM + "smtpServerName";
	
	/** 
	 * SMTP Server Port
	 */	
	public static final String SMTP_SERVER_PORT_ID = UNIQUE_ID + DELIM + "smtpServerPort";

	/** 
	 * SMTP Server User ID
	 */	
	public static final String SMTP_USER_ID_ID = UNIQUE_ID + DELIM + "smtpUserId";
	
	/** 
	 * SMTP Server Password
	 */	
	public static final String SMTP_PASSWORD_ID = UNIQUE_ID + DELIM + "smtpPassword";
	
	/** 
	 * SMTP Server Authentication
	 */	
	public static final String SMTP_AUTH_SET = UNIQUE_ID + DELIM + "smtpAuthSet";

	/** 
	 * SMTP Server SMTP Relay is set
	 */	
	public static final String SMTP_RELAY_SET = UNIQUE_ID + DELIM + "smtpRelaySet";
	
	/** 
	 * SMTP Server Ignore Password Error is set
	 */	
	public static final String SMTP_IGNORE_PWD = UNIQUE_ID + DELIM + "smtpIgnorePwd";
	
	/** 
	 * SMTP Server is enabled
	 */	
	public static final String SMTP_ENABLED = UNIQUE_ID + DELIM + "smtpEnabled";
	
	/** 
	 * Overall region name
	 */	
	public static final String REGION_NAME_ID = UNIQUE_ID + DELIM + "regionName";	

	/** 
	 * Indicator of whether the current system is the primary system of a high-availability pair or not
	 */	
	public static final String IS_PRIMARY_SYSTEM_ID = UNIQUE_ID + DELIM + "isPrimarySystem";	

	/** 
	 * IP Address of the primary system of a high-availability pair
	 */	
	public static final String PRIMARY_IP_ADDRESS_ID = UNIQUE_ID + DELIM + "primaryIpAddress";	

	/** 
	 * Host name of the primary system of a high-availability pair
	 */	
	public static final String PRIMARY_HOST_NAME_ID = UNIQUE_ID + DELIM + "primaryHostName";	
	
	/**
	 * Progress Information Id 
	 */	
	
	public static final String PROGRESS_INFORMATION_ID = UNIQUE_ID + DELIM +"progressInformation"; 
	
	/**
	 * Progress Steps Id 
	 */	
	
	public static final String PROGRESS_STEPS_ID = UNIQUE_ID + DELIM +"progressSteps"; 
	
	/**
	 * Progress Times Id 
	 */	
	
	public static final String PROGRESS_TIMES_ID = UNIQUE_ID + DELIM +"progressTimes"; 	
	
	/**
	 * BBP administrator UID Id 
	 */	
	
	public static final String BBP_ADMIN_UID_ID = "BbpAdminUID";		
	
	/**
	 * LDAP BIND DN Id 
	 */	
	
	public static final String LDAP_BIND_DN_ID = "ldapBindDN"; 
	
	/**
	 * LDAP bind password Id 
	 */	
	
	public static final String LDAP_BIND_PWD_ID = "ldapBindPwd"; 
	
	/**
	 * Default BBP administrator password Id 
	 */	
	
	public static final String DEFAULT_BBP_ADMIN_PWD_ID = "defaultBbpAdminPwd"; 
	
	/**
	 * Authentication Id 
	 */	
	
	public static final String AUTHENTICATION_ID_ID = "authenticationId"; 	
}
