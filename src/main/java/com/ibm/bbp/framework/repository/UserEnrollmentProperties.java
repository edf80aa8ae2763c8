package com.ibm.bbp.framework.repository;

/**
 * UserEnrollmentProperties is designed as an API for updating/removing individual
 * attributes from the UserEnrollmentProperties vector of the user's LDAP entry.
 */

public class UserEnrollmentProperties {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2009, 2009 All Rights Reserved. " +
		"US Government Users restricted Rights - " +
		" Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Boolean rather than boolean, so null can mean the property is absent.
	 */
	private Boolean _needsPassword = null;
	private boolean _isNeedsPasswordModified = false;
	
	public Boolean getNeedsPassword() {
		return _needsPassword;
	}

	/**
	 * Use if modifying existing UserEnrollmentProperties
	 * already retrieved via RepositoryFactory.
	 * @param needsPassword
	 */
	public void modifyNeedsPassword(Boolean needsPassword) {
		_needsPassword = needsPassword;
		_isNeedsPasswordModified = true;
	}
	
	/**
	 * Use if removing NeedsPassword from existing UserEnrollmentProperties
	 * already retrieved via RepositoryFactory.
	 */
	public void removeNeedsPassword() {
		// Unlike setNeedsPassword(null), this raises the modified flag, so a null value with the
		// flag set is the removal case.
		_needsPassword = null;
		_isNeedsPasswordModified = true;
	}

	
	/**
	 * Sets the value without marking it modified.  Callers changing existing
	 * properties should use modifyNeedsPassword instead.
	 * @param needsPassword
	 */
	public void setNeedsPassword(Boolean needsPassword) {
		// This leaves the modified flag untouched, so it suits filling in values just read from
		// the repository.
		_needsPassword = needsPassword;
	}
	
	public boolean isNeedsPasswordModifed() {
		return _isNeedsPasswordModified;
	}


}
