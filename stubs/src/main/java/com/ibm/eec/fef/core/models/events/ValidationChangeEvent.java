// Stand-in for the forms editor framework's validation-change event (not available from any registry).
package com.ibm.eec.fef.core.models.events;

import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * Tells listeners which model's validation changed.
 */
public class ValidationChangeEvent
{
	private AbstractModel model;

	public ValidationChangeEvent(AbstractModel model)
	{
		this.model = model;
	}
}
