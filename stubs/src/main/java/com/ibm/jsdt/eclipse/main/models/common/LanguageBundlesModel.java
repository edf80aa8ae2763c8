// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.common;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

/**
 * The translationLanguages part of a descriptor: "default" (the default locale) and "languages",
 * one LanguageModel per toolkit locale. Translations live beside the descriptor as
 * &lt;name&gt;_&lt;Language&gt;.xml.
 */
public class LanguageBundlesModel extends AbstractModel
{
	private static final String DEFAULT = "default"; //$NON-NLS-1$
	public static final String LANGUAGES = "languages"; //$NON-NLS-1$

	public LanguageBundlesModel()
	{
		addChild(DEFAULT, new ElementModel());
		addChild(LANGUAGES, new LanguagesList());
	}

	protected void setupModel()
	{
		if (isActive())
		{
			getChild(DEFAULT).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), DEFAULT, true, true));
			getChild(LANGUAGES).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), LANGUAGES, true, true));
		}
		else
		{
			getChild(DEFAULT).setNodes(null, null);
			getChild(LANGUAGES).setNodes(null, null);
		}
	}

	/** The language entries, one per ConstantStrings.LOCALES in that order (missing ones detached). */
	static class LanguagesList extends AbstractModel
	{
		protected void setupModel()
		{
			removeChildren("list"); //$NON-NLS-1$
			if (!isActive())
			{
				return;
			}
			for (String locale : ConstantStrings.LOCALES)
			{
				Element language = null;
				for (org.w3c.dom.Node n = getNode().getFirstChild(); n != null; n = n.getNextSibling())
				{
					if (n instanceof Element && n.getNodeName().equals("language") && locale.equals(((Element) n).getAttribute("locale"))) //$NON-NLS-1$ //$NON-NLS-2$
					{
						language = (Element) n;
					}
				}
				if (language == null)
				{
					language = DOMHelper.createElement((Element) getNode(), "language", false); //$NON-NLS-1$
					language.setAttribute("locale", locale); //$NON-NLS-1$
				}
				LanguageModel model = new LanguageModel();
				addChild("list", model); //$NON-NLS-1$
				model.setNodes(getNode(), language);
			}
		}
	}

	/**
	 * Writes the translation of the descriptor file into language: the wrapper XML (translated
	 * strings) with the descriptor's id, as &lt;file name&gt;_&lt;language&gt;.xml beside file.
	 */
	public static void createTranslationDocument(String wrapperXml, String modelId, String language, IFile file) throws Exception
	{
		String name = file.getName();
		String base = name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
		IFile target = file.getParent().getFile(new Path(base + "_" + language + ".xml")); //$NON-NLS-1$ //$NON-NLS-2$
		String body = wrapperXml.replaceFirst("<\\?xml[^>]*\\?>", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<translation id=\"" + modelId + "\" language=\"" + language + "\">\n" + body + "\n</translation>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (target.exists())
		{
			target.setContents(in, true, false, null);
		}
		else
		{
			target.create(in, true, null);
		}
	}
}
