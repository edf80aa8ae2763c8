package com.ibm.bbp.bcrepository;

/**
 * This class represents a user-supplied parameter for a UserManagementAction. An instance cannot be modified.
 */

public class UserManagementActionVariable {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * There are no setters, so id and readonly stay as constructed. The stored ID column is NOT
	 * NULL, so a null id fails when written.
	 */
	private String _id = null;
	private boolean _isReadonly = false;

	/**
	 * create a UserManagementActionVariable
	 * 
	 * @param id
	 * @param isReadonly
	 */
	public UserManagementActionVariable(String id, boolean isReadonly) {
		_id = id;
		_isReadonly = isReadonly;
	}

	/**
	 * Returns this UserManagementActionVariable's ID as defined in the constructor.
	 * 
	 * @return this UserManagementActionVariable's ID.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Returns true if this UserManagementActionVariable was created readonly, false if it was created not readonly.
	 * 
	 * @return true if this UserManagementActionVariable was created readonly.
	 */
	public boolean isReadonly() {
		return _isReadonly;
	}

	/**
	 * String rep for this object (used for tracing).
	 */
	@Override
	@SuppressWarnings("nls")
	public String toString() {
		// Trace form, e.g. an id of x that is readonly prints {x, readonly}.
		return "{" + _id + ", " + (_isReadonly ? "readonly" : "notReadonly") + "}";
	}

}
