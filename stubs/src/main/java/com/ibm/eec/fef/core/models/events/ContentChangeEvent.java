// Stand-in for the forms editor framework's content-change event (not available from any registry).
package com.ibm.eec.fef.core.models.events;

import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * Tells listeners which model's content changed.
 */
public class ContentChangeEvent
{
	private AbstractModel model;

	public ContentChangeEvent(AbstractModel model)
	{
		this.model = model;
	}

	public AbstractModel getModel()
	{
		return model;
	}
}
