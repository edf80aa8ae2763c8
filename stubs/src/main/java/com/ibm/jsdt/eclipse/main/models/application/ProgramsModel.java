// Stand-in for the com.ibm.jsdt.eclipse.main.models.application class ProgramsModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.models.AbstractListModel;

import org.w3c.dom.Element;

/**
 * The programs element of an application descriptor: one ProgramModel per program element, under
 * "list".
 */
public class ProgramsModel extends AbstractListModel
{
	protected void setupModel()
	{
		removeChildren(LIST);
		if (isActive())
		{
			for (Element e : ApplicationModel.getChildElements((Element) getNode(), "program")) //$NON-NLS-1$
			{
				ProgramModel program = new ProgramModel();
				addChild(LIST, program);
				program.setNodes(getNode(), e);
			}
		}
	}
}
