// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.solution;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.ITransformable;
import com.ibm.jsdt.eclipse.main.models.common.LanguageBundlesModel;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of a solution descriptor (.sxml): &lt;solution id&gt; with solutionInformation,
 * translationLanguages and tasks.
 */
public class SolutionModel extends AbstractModel implements ITransformable
{
	public SolutionModel()
	{
		this(null);
	}

	public SolutionModel(IFile file)
	{
		super(file);
		addChild("solutionInformation", new ElementModel()); //$NON-NLS-1$
		addChild("translationLanguages", new LanguageBundlesModel()); //$NON-NLS-1$
		addChild("tasks", new TasksModel()); //$NON-NLS-1$
	}

	/**
	 * A new solution document with the given id and title whose default language (attached) is
	 * ConstantStrings.LOCALES[defaultLocaleIndex].
	 */
	public static SolutionModel createSolutionModel(String id, String title, int defaultLocaleIndex)
	{
		SolutionModel model = new SolutionModel();
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("solution"); //$NON-NLS-1$
			root.setAttribute("id", id); //$NON-NLS-1$
			doc.appendChild(root);
			Element info = DOMHelper.createElement(root, "solutionInformation", true); //$NON-NLS-1$
			DOMHelper.setElementText(DOMHelper.createElement(info, "title", true), title); //$NON-NLS-1$
			Element languages = DOMHelper.createElement(root, "translationLanguages", true); //$NON-NLS-1$
			String locale = defaultLocaleIndex >= 0 && defaultLocaleIndex < ConstantStrings.LOCALES.length ? ConstantStrings.LOCALES[defaultLocaleIndex] : ConstantStrings.LOCALES[0];
			DOMHelper.setElementText(DOMHelper.createElement(languages, "default", true), locale); //$NON-NLS-1$
			Element list = DOMHelper.createElement(languages, "languages", true); //$NON-NLS-1$
			DOMHelper.createElement(list, "language", true).setAttribute("locale", locale); //$NON-NLS-1$ //$NON-NLS-2$
			model.setNodes(null, doc);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		return model;
	}

	protected void setupModel()
	{
		Element root = getNode() instanceof Document ? ((Document) getNode()).getDocumentElement() : null;
		if (root != null)
		{
			getChild("solutionInformation").setNodes(root, DOMHelper.getElement(root, "solutionInformation", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
			getChild("translationLanguages").setNodes(root, DOMHelper.getElement(root, "translationLanguages", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
			getChild("tasks").setNodes(root, DOMHelper.getElement(root, "tasks", false, true)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			getChild("solutionInformation").setNodes(null, null); //$NON-NLS-1$
			getChild("translationLanguages").setNodes(null, null); //$NON-NLS-1$
			getChild("tasks").setNodes(null, null); //$NON-NLS-1$
		}
	}

	/** The solution id (id attribute of the root). */
	public String getID()
	{
		Element root = getNode() instanceof Document ? ((Document) getNode()).getDocumentElement() : null;
		return root == null ? null : root.getAttribute("id"); //$NON-NLS-1$
	}

	/**
	 * Puts the descriptor into the format of the given deployment tool release, or back to its own
	 * when revert is true.
	 */
	public void transformSolutionModel(ITransformable.SatVersion version, boolean revert)
	{
		if (version != null && getNode() instanceof Document)
		{
			version.transform((Document) getNode(), revert);
		}
	}
}
