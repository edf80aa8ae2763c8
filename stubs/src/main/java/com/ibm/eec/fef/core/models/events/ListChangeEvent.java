// Stand-in for the forms editor framework's list-change event (not available from any registry).
package com.ibm.eec.fef.core.models.events;

import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * Tells listeners which model's list changed.
 */
public class ListChangeEvent
{
	private AbstractModel model;

	public ListChangeEvent(AbstractModel model)
	{
		this.model = model;
	}

	public AbstractModel getModel()
	{
		return model;
	}
}
