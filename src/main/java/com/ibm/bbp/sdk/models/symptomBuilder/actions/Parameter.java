package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A parameter of a script step template: the Ant property (name) the script reads, the {n}
 * placeholder (token) of the step's messages it fills, its kind, whether it must be given or is
 * hidden from the user, its label (localizedMessage), help (hint) and value. In XML:
 * &lt;parameter name="" token="0" type="STRING" required="true" hidden="false" value=""&gt; with
 * localizedMessage and hint children.
 */
public class Parameter {

	/** The kinds of parameter values. */
	public enum ParameterType {
		BOOLEAN, NUMBER, STRING, VARIABLE
	}

	private String name = null;
	private short token = -1;
	private ParameterType type = ParameterType.STRING;
	private boolean required = false;
	private boolean hidden = false;
	private String value = null;
	private LocalizedText localizedMessage = null;
	private LocalizedText hint = null;
	private ActionLibraryMetaData parentMetaData = null;
	private ScriptStepTemplate scriptStepTemplate = null;

	public Parameter(Node node, ActionLibraryMetaData parentMetaData, ScriptStepTemplate scriptStepTemplate) {
		this.parentMetaData = parentMetaData;
		this.scriptStepTemplate = scriptStepTemplate;
		if (node instanceof Element) {
			Element element = (Element) node;
			name = element.hasAttribute("name") ? element.getAttribute("name") : null; //$NON-NLS-1$ //$NON-NLS-2$
			if (element.hasAttribute("token")) { //$NON-NLS-1$
				token = Short.parseShort(element.getAttribute("token").trim()); //$NON-NLS-1$
			}
			if (element.hasAttribute("type")) { //$NON-NLS-1$
				type = ParameterType.valueOf(element.getAttribute("type").trim().toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$
			}
			required = Boolean.parseBoolean(element.getAttribute("required")); //$NON-NLS-1$
			hidden = Boolean.parseBoolean(element.getAttribute("hidden")); //$NON-NLS-1$
			value = element.hasAttribute("value") ? element.getAttribute("value") : null; //$NON-NLS-1$ //$NON-NLS-2$
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					String local = n.getLocalName();
					if ("localizedMessage".equalsIgnoreCase(local)) { //$NON-NLS-1$
						localizedMessage = new LocalizedText((Element) n, parentMetaData);
					} else if ("hint".equalsIgnoreCase(local)) { //$NON-NLS-1$
						hint = new LocalizedText((Element) n, parentMetaData);
					}
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public short getToken() {
		return token;
	}

	public ParameterType getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isHidden() {
		return hidden;
	}

	public LocalizedText getLocalizedMessage() {
		return localizedMessage;
	}

	public LocalizedText getHint() {
		return hint;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Sets the value and tells the step template, which keeps the step's properties in line.
	 */
	public void setValue(String value) {
		String oldValue = this.value;
		this.value = value;
		if (scriptStepTemplate != null) {
			scriptStepTemplate.parameterValueChanged(name, oldValue, value);
		}
	}

	public Parameter deepCopy(ScriptStepTemplate newScriptStepTemplate) {
		Parameter copy = new Parameter(null, parentMetaData, newScriptStepTemplate);
		copy.name = name;
		copy.token = token;
		copy.type = type;
		copy.required = required;
		copy.hidden = hidden;
		copy.value = value;
		copy.localizedMessage = localizedMessage == null ? null : localizedMessage.deepCopy();
		copy.hint = hint == null ? null : hint.deepCopy();
		return copy;
	}

	public void toXML(StringBuilder sb, boolean resolvePII, Locale locale) {
		sb.append("\t\t\t<parameter"); //$NON-NLS-1$
		if (name != null) {
			sb.append(" name=\"").append(LocalizedText.escape(name)).append('"'); //$NON-NLS-1$
		}
		sb.append(" token=\"").append(token).append('"'); //$NON-NLS-1$
		sb.append(" type=\"").append(type.name()).append('"'); //$NON-NLS-1$
		sb.append(" required=\"").append(required).append('"'); //$NON-NLS-1$
		sb.append(" hidden=\"").append(hidden).append('"'); //$NON-NLS-1$
		if (value != null) {
			sb.append(" value=\"").append(LocalizedText.escape(value)).append('"'); //$NON-NLS-1$
		}
		sb.append(">\n"); //$NON-NLS-1$
		if (localizedMessage != null) {
			localizedMessage.toXML(sb, resolvePII, locale, "localizedMessage"); //$NON-NLS-1$
		}
		if (hint != null) {
			hint.toXML(sb, resolvePII, locale, "hint"); //$NON-NLS-1$
		}
		sb.append("\t\t\t</parameter>\n"); //$NON-NLS-1$
	}
}
