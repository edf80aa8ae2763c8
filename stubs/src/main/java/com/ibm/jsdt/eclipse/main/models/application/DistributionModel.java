// Stand-in for the com.ibm.jsdt.eclipse.main.models.application class DistributionModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.models.AbstractListModel;

import org.w3c.dom.Element;

/**
 * A distribution of an application descriptor: its fileList elements, one FileListModel each
 * under "list" (getChild("list") is the first).
 */
public class DistributionModel extends AbstractListModel
{
	protected void setupModel()
	{
		removeChildren(LIST);
		if (isActive())
		{
			for (Element e : ApplicationModel.getChildElements((Element) getNode(), "fileList")) //$NON-NLS-1$
			{
				FileListModel fileList = new FileListModel();
				addChild(LIST, fileList);
				fileList.setNodes(getNode(), e);
			}
		}
	}
}
