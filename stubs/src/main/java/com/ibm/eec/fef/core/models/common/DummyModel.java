// Stand-in for the forms editor framework's node-less model (not available from any registry).
package com.ibm.eec.fef.core.models.common;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;

/**
 * A model with no DOM node of its own: it groups children or carries listeners, and keeps a value
 * in memory. Registered as a listener on other models it passes their events on to its own
 * listeners (and its ancestors').
 */
public class DummyModel extends AbstractModel implements IContentChangeListener, IValidationChangeListener, IViewChangeListener, IListChangeListener
{
	private Object value = ""; //$NON-NLS-1$

	protected void setupModel()
	{
	}

	protected Object doGetValue()
	{
		return value;
	}

	protected void doSetValue(Object value)
	{
		this.value = value;
	}
}
