package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.IVariableInfo;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Template of a link that a recommendation offers instead of steps: its name and description
 * texts and the URI it opens; a dynamic link's URI holds variables that are filled in when it is
 * shown. In XML: &lt;linkTemplate uuid="" uri="" dynamicLink="false"&gt; with name and
 * description children.
 */
public class LinkTemplate implements IVariableInfo {

	private String uuid = null;
	private String uri = null;
	private boolean dynamicLink = false;
	private LocalizedText name = null;
	private LocalizedText description = null;
	private ActionDirective actionDirective = null;
	private ActionLibraryMetaData parentMetaData = null;

	public LinkTemplate(ActionLibraryMetaData parentMetaData, Node node) {
		this.parentMetaData = parentMetaData;
		if (node instanceof Element) {
			uuid = SymptomUtils.getAttrib("uuid", node); //$NON-NLS-1$
			uri = SymptomUtils.getAttrib("uri", node); //$NON-NLS-1$
			dynamicLink = Boolean.parseBoolean(SymptomUtils.getAttrib("dynamicLink", node)); //$NON-NLS-1$
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					if ("name".equalsIgnoreCase(n.getLocalName())) { //$NON-NLS-1$
						name = new LocalizedText((Element) n, parentMetaData);
					} else if ("description".equalsIgnoreCase(n.getLocalName())) { //$NON-NLS-1$
						description = new LocalizedText((Element) n, parentMetaData);
					}
				}
			}
		}
	}

	public String getUuid() {
		return uuid;
	}

	public LocalizedText getName() {
		return name;
	}

	public void setName(LocalizedText name) {
		this.name = name;
	}

	/**
	 * Sets the name to text the user typed: it becomes the default text, with no message key.
	 */
	public void setName(String text) {
		LocalizedText newName = new LocalizedText(null, parentMetaData);
		newName.setDefaultMessage(text);
		this.name = newName;
	}

	public LocalizedText getDescription() {
		return description;
	}

	public void setDescription(LocalizedText description) {
		this.description = description;
	}

	/**
	 * Sets the description to text the user typed: it becomes the default text, with no message key.
	 */
	public void setDescription(String text) {
		LocalizedText newDescription = new LocalizedText(null, parentMetaData);
		newDescription.setDefaultMessage(text);
		this.description = newDescription;
	}

	/** The name in the locale, or null without a name. */
	public String getNameText(Locale locale) {
		return name == null ? null : name.getLocalizedMessageText(locale);
	}

	/** The description in the locale, or null without a description. */
	public String getDescriptionText(Locale locale) {
		return description == null ? null : description.getLocalizedMessageText(locale);
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isDynamicLink() {
		return dynamicLink;
	}

	public void setDynamicLink(boolean dynamicLink) {
		this.dynamicLink = dynamicLink;
	}

	public ActionDirective getActionDirective() {
		return actionDirective;
	}

	public void setActionDirective(ActionDirective actionDirective) {
		this.actionDirective = actionDirective;
	}

	public LinkTemplate deepCopy() {
		LinkTemplate copy = new LinkTemplate(parentMetaData, null);
		copy.uuid = uuid;
		copy.uri = uri;
		copy.dynamicLink = dynamicLink;
		copy.actionDirective = actionDirective;
		copy.name = name == null ? null : name.deepCopy();
		copy.description = description == null ? null : description.deepCopy();
		return copy;
	}

	public StringBuilder toXML(Locale locale, boolean resolvePII) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t<linkTemplate"); //$NON-NLS-1$
		if (uuid != null) {
			sb.append(" uuid=\"").append(LocalizedText.escape(uuid)).append('"'); //$NON-NLS-1$
		}
		if (uri != null) {
			sb.append(" uri=\"").append(LocalizedText.escape(uri)).append('"'); //$NON-NLS-1$
		}
		sb.append(" dynamicLink=\"").append(dynamicLink).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (name != null) {
			name.toXML(sb, resolvePII, locale, "name"); //$NON-NLS-1$
		}
		if (description != null) {
			description.toXML(sb, resolvePII, locale, "description"); //$NON-NLS-1$
		}
		sb.append("\t\t</linkTemplate>\n"); //$NON-NLS-1$
		return sb;
	}

	// --------------------------------------------[ IVariableInfo Methods ]--

	private ArrayList<Object> models = new ArrayList<Object>();

	private ArrayList<String> variableStrings = new ArrayList<String>();

	private boolean variablesValid = true;

	/** The link's URI when it is not blank (it may hold variables). */
	public ArrayList<String> getVariableStrings() {
		variableStrings.clear();
		if (uri != null && uri.trim().length() > 0) {
			variableStrings.add(uri);
		}
		return variableStrings;
	}

	public void setVariablesAreValid(boolean areValid) {
		variablesValid = areValid;
	}

	public boolean areVariablesValid() {
		return variablesValid;
	}

	public ArrayList<Object> getModels() {
		return models;
	}
}
