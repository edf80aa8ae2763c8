package com.ibm.bbp.framework.repository;

import com.ibm.bbp.framework.repository.domino.DominoLdapConfiguration;
import com.ibm.bbp.util.Password;

/**
 * Access to the LDAP configuration of the repository.  Implemented by
 * subclasses per repository type, the intent is that code accessing this
 * configuration is decoupled from the details of the underlying repository.
 *
 * You get an instance of this class using the getConfiguration method so that
 * appropriate configuration for the underlying repository can be retrieved for
 * the running configuration.
 */
public abstract class RepositoryLdapConfiguration {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2007, 2007 All Rights Reserved. " +
		"US Government Users restricted Rights - " +
		" Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Retrieve a RepositoryLdapConfiguration
	 * @return
	 */
	public static RepositoryLdapConfiguration getConfiguration() {

		/**
		 * The underlying repository is Lotus Domino, so return a
		 * DominoLdapConfiguration.
		 */
		return new DominoLdapConfiguration();
	}

	/**
	 * Get the LDAP interface specification.  This should be a string that is
	 * one or more pairs of IP address and LDAP port.  Ports used after the
	 * colon, and multiple pairs are separated by commas.  For example, for
	 * localhost and LDAP port 389 the string would be "127.0.0.1:389".
	 */
	public abstract String getLdapInterface();

	/**
	 * Get the LDAP port.
	 * @return an integer representing the LDAP port number.
	 */
	public abstract int getLdapPort();

	/**
	 * Get the SSL-enabled LDAP port.
	 * @return an integer representing the SSL-enabled LDAP port number.
	 */
	public abstract int getLdapSslPort();

	/**
	 * Get the base Distinguished Name from which users and groups are based.
	 * This is typically the organization name.
	 * @return the BaseDN
	 */
	public abstract String getBaseDn();

	/**
	 * Get the organization name that will be used to add users and groups
	 * to the repository.  This will be based upon the BaseDN.
	 * @return the organization name.
	 */
	public abstract String getOrganizationName();

	/**
	 * Get the Relative Distinguished Name below which users are stored. For
	 * example, users might reside under OU=People as a Relative Distinguished 
	 * name. In this case the returned string would be "OU=People"
	 */
	public abstract String getUsersRdn();

	/**
	 * Get the Distinguished Name used as the starting point for Users.  
	 * This is typically the users RDN with the BaseDN appended.
	 * @return the Users Distinguished Name
	 */
	public abstract String getUsersDn();

	/**
	 * Get the Relative Distinguished Name below which groups are stored. For
	 * example, groups might reside under OU=GroupE as a Relative Distinguished
	 * name. In this case the returned string would be "OU=GroupE"
	 */
	public abstract String getGroupsRdn();

	/**
	 * Get the Distinguished Name used as the starting point for Groups.
	 * @return the Groups Distinguished Name
	 */
	public abstract String getGroupsDn();

	/**
	 * Get the objectclass for LDAP User objects.
	 * @return The user objectClass; for example: DominoPerson
	 */
	public abstract String getUserObjectclass();

	/**
	 * Get the UserId attribute of LDAP User object.
	 * @return The name of an attribute of the user that is strings containing
	 *    the user's ID in the LDAP or repository server.  For example in
	 *    Domino this would be cn.
	 */
	public abstract String getUseridAttribute();

	/**
	 * Get the objectclass for LDAP Group objects.
	 * @return The group objectclass; for example: "group_groups"
	 */
	public abstract String getGroupObjectclass();

	/**
	 * Get the group membership attribute of the LDAP Group object.
	 * @return The name of the attribute of the group in which the members of
	 *    the group are listed.  For example uniquemember.
	 */
	public abstract String getMembershipAttribute();

	/**
	 * Get the Distinguished Name and password of the PAM user.
	 * @return
	 */
	public abstract String getPamUserDn();
	/**
	 * This pairs with getPamUserDn, and the comment above covers both. It returns a Password
	 * object rather than a plain String, so callers decide when to read the password text.
	 */
	public abstract Password getPamUserPassword();
	
}
