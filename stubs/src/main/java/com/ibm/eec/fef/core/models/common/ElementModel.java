// Stand-in for the forms editor framework's element model (not available from any registry).
package com.ibm.eec.fef.core.models.common;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * A model whose value is the text of its element (or the value of its attribute). Setting a
 * value attaches the node; an optional model set to "" is detached instead.
 */
public class ElementModel extends AbstractModel
{
	protected void setupModel()
	{
	}

	protected Object doGetValue()
	{
		String text = DOMHelper.getElementText(getNode());
		return text == null ? "" : text; //$NON-NLS-1$
	}

	protected void doSetValue(Object value)
	{
		if (getNode() == null)
		{
			return;
		}
		String text = value.toString();
		DOMHelper.setElementText(getNode(), text);
		if (isOptional() && text.equals("")) //$NON-NLS-1$
		{
			detachNode();
		}
		else
		{
			attachNode();
		}
	}
}
