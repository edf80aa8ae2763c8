// Stand-in for the forms editor framework's validation-change listener (not available from any registry).
package com.ibm.eec.fef.core.models.events;

public interface IValidationChangeListener
{
	public void handleValidationChange(ValidationChangeEvent event);
}
