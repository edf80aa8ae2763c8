package com.ibm.bbp.framework.common.repository;

/**
 * <p>
 * An ApplicationVariable is one named value of an application component, as
 * kept in the repository's APPLICATIONVARIABLES table.
 * <p>
 */
public class ApplicationVariable {

	protected String _id = null;
	protected String _value = null;

	public ApplicationVariable(String id, String value) {
		this._id = id;
		this._value = value;
	}

	public String getId() {
		return _id;
	}

	public String getValue() {
		return _value;
	}

	@Override
	public String toString() {
		return "ApplicationVariable(" + _id + "=" + _value + ")";
	}
}
