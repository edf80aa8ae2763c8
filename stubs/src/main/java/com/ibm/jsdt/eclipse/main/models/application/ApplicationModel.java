// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.ITransformable;
import com.ibm.jsdt.eclipse.main.models.common.LanguageBundlesModel;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of an application descriptor (.axml): the root element's id, applicationInformation
 * (name/text), translationLanguages, programs and fileLists.
 */
public class ApplicationModel extends AbstractModel implements ITransformable
{
	public ApplicationModel(IFile file)
	{
		super(file);
		SectionModel name = new SectionModel("text"); //$NON-NLS-1$
		name.addChild("text", new ElementModel()); //$NON-NLS-1$
		SectionModel information = new SectionModel("name"); //$NON-NLS-1$
		information.addChild("name", name); //$NON-NLS-1$
		addChild("applicationInformation", information); //$NON-NLS-1$
		addChild("translationLanguages", new LanguageBundlesModel()); //$NON-NLS-1$
		addChild("programs", new ProgramsModel()); //$NON-NLS-1$
		addChild("fileLists", new FileListsModel()); //$NON-NLS-1$
	}

	protected void setupModel()
	{
		Element root = getNode() instanceof Document ? ((Document) getNode()).getDocumentElement() : null;
		for (String key : new String[] { "applicationInformation", "translationLanguages", "programs", "fileLists" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			getChild(key).setNodes(root, root == null ? null : DOMHelper.getElement(root, key, true, true));
		}
	}

	/** The application id (id attribute of the root). */
	public String getID()
	{
		Element root = getNode() instanceof Document ? ((Document) getNode()).getDocumentElement() : null;
		return root == null ? null : root.getAttribute("id"); //$NON-NLS-1$
	}

	/**
	 * Puts the descriptor into the format of the given deployment tool release, or back to its own
	 * when revert is true.
	 */
	public void transformApplicationModel(ITransformable.SatVersion version, boolean revert)
	{
		if (version != null && getNode() instanceof Document)
		{
			version.transform((Document) getNode(), revert);
		}
	}

	/** An element whose children (under the given keys) are bound to the same-named child elements. */
	static class SectionModel extends AbstractModel
	{
		private final String[] keys;

		SectionModel(String... keys)
		{
			this.keys = keys;
		}

		protected void setupModel()
		{
			for (String key : keys)
			{
				getChild(key).setNodes(getNode(), isActive() ? DOMHelper.getElement((Element) getNode(), key, true, true) : null);
			}
		}
	}

	/** The elements named elementName directly under element. */
	static java.util.List<Element> getChildElements(Element element, String elementName)
	{
		java.util.List<Element> elements = new java.util.ArrayList<Element>();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && elementName.equals(n.getNodeName()))
			{
				elements.add((Element) n);
			}
		}
		return elements;
	}

	/** The distribution elements under fileLists, each a DistributionModel under "list". */
	static class FileListsModel extends com.ibm.eec.fef.core.models.AbstractListModel
	{
		protected void setupModel()
		{
			removeChildren(LIST);
			if (isActive())
			{
				for (Element e : getChildElements((Element) getNode(), "distribution")) //$NON-NLS-1$
				{
					DistributionModel distribution = new DistributionModel();
					addChild(LIST, distribution);
					distribution.setNodes(getNode(), e);
				}
			}
		}
	}
}
