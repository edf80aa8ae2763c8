// Stand-in for the forms editor framework's validator interface (not available from any registry).
package com.ibm.eec.fef.core.models;

public interface IValidator
{
	public boolean validate(String value);

	public String getErrorMessage();

	public int getSeverity();
}
