// Stand-in for the forms editor framework's view-change event (not available from any registry).
package com.ibm.eec.fef.core.models.events;

import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * Tells listeners which model's view changed.
 */
public class ViewChangeEvent
{
	private AbstractModel model;

	public ViewChangeEvent(AbstractModel model)
	{
		this.model = model;
	}

	public AbstractModel getModel()
	{
		return model;
	}
}
