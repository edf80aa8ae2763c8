package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * A reference from a step template to another template of an action library, such as the step
 * that by default verifies it: &lt;defaultVerificationStep templateID="library#uuid"/&gt;.
 */
public class ActionReference {

	private String tagName = "defaultVerificationStep"; //$NON-NLS-1$

	private String templateID = null;

	private ActionLibraryMetaData parentMetaData = null;

	public ActionReference(Element element, ActionLibraryMetaData parentMetaData) {
		this.parentMetaData = parentMetaData;
		if (element != null) {
			tagName = element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
			if (element.hasAttribute("templateID")) { //$NON-NLS-1$
				templateID = element.getAttribute("templateID"); //$NON-NLS-1$
			}
		}
	}

	public ActionReference deepCopy() {
		ActionReference copy = new ActionReference(null, parentMetaData);
		copy.tagName = tagName;
		copy.templateID = templateID;
		return copy;
	}

	public void toXML(StringBuilder sb, boolean resolvePII, Locale locale) {
		sb.append("\t\t\t<").append(tagName); //$NON-NLS-1$
		if (templateID != null) {
			sb.append(" templateID=\"").append(LocalizedText.escape(templateID)).append('"'); //$NON-NLS-1$
		}
		sb.append("/>\n"); //$NON-NLS-1$
	}
}
