// Stand-in for the com.ibm.jsdt.eclipse.main.models.application class ProgramModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

/**
 * A program of an application descriptor; installTime is its estimated install time in minutes.
 */
public class ProgramModel extends AbstractModel
{
	public ProgramModel()
	{
		ElementModel installTime = new ElementModel();
		installTime.setOptional(true);
		addChild("installTime", installTime); //$NON-NLS-1$
	}

	protected void setupModel()
	{
		getChild("installTime").setNodes(getNode(), isActive() ? DOMHelper.getElement((Element) getNode(), "installTime", true, false) : null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
