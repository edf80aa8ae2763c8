/*
 * Holds a resource bundle name and a set of message ID constants for repository and LDAP
 * conditions, all as static strings in a final class.
 */
package com.ibm.bbp.framework.common;

public final class LdapRepositoryMsgIds {

	/**
	 * Only a name string; nothing in this class loads the bundle or checks that the IDs below
	 * exist in it.
	 */
	public static final String MSG_BUNDLE = "com.ibm.bbp.messages.common.fwRepositoryMessages";

	/**
	 * The IDs share the prefix BBP457 and run from BBP45701 to BBP45721, with BBP45798 and
	 * BBP45799 at the end; every value is distinct, so a new constant needs an unused number.
	 */
	public static final String MSG_UNSAFE_CHARS_IN_USRID = "BBP45701";
	public static final String MSG_NO_USRID = "BBP45702";
	public static final String MSG_DUP_USRIDS = "BBP45703";
	public static final String REPOS_LDAP_COMM_ERR = "BBP45704";
	public static final String MSG_LDAP_SERVER_ERR = "BBP45705";
	public static final String MSG_LDAP_NOT_CONFIGURED = "BBP45706"; 

	public static final String MSG_NEW_OLD_PWDS_SAME = "BBP45707";
	public static final String MSG_BAD_OLD_PWD = "BBP45708";
	public static final String MSG_PWD_RESET_NOT_ALLOWED = "BBP45709";
	public static final String MSG_USRID_IN_USE = "BBP45710";
	public static final String MSG_UNSAFE_CHARS_IN_NAME = "BBP45711";
	public static final String MSG_SELF_DEL_NOT_ALLOWED = "BBP45712";
	public static final String MSG_CUBE_NOT_FOUND = "BBP45713";      
	public static final String MSG_PERSON_ADMIN_REQUIRED = "BBP45714";
	public static final String REPOS_LDAP_COMM_ERR_WITH_INFO = "BBP45715";

	public static final String MSG_INVALID_CREDENTIALS = "BBP45716";
	public static final String MSG_CANNOT_DELETE_ADMINSYS = "BBP45717";
	public static final String MSG_CANNOT_CREATE_ROOT = "BBP45718";

	public static final String MSG_REPOSITORY_STOPPED_BY_ADMINISTRATOR = "BBP45719";     
	public static final String MSG_SMTP_NOT_CONFIGURED = "BBP45720";
	public static final String MSG_REPOSITORY_ADMIN_REQUIRED = "BBP45721";

	public static final String MSG_EXCEPTION = "BBP45798";    
	public static final String MSG_INTERNAL_ERR = "BBP45799";



}
