package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A text of an action library: a message key resolved through the library's message bundle,
 * with the default text to use when the key does not resolve. In XML it is an element (such as
 * localizedMessage, statusMessage, hint or name) with the key in its "key" attribute and the
 * default text as its body; "token" child elements hold sample values for the message's {n}
 * placeholders.
 */
public class LocalizedText {

	private String tagName = "localizedMessage"; //$NON-NLS-1$

	private String messageKey = null;

	private String defaultMessage = null;

	private ArrayList<String> tokens = null;

	private ActionLibraryMetaData parentMetaData = null;

	/**
	 * @param element the element to read, or null for an empty localizedMessage
	 * @param parentMetaData the library whose bundle resolves the key, or null
	 */
	public LocalizedText(Element element, ActionLibraryMetaData parentMetaData) {
		this.parentMetaData = parentMetaData;
		if (element != null) {
			tagName = element.getLocalName() == null ? element.getNodeName() : element.getLocalName();
			if (element.hasAttribute("key")) { //$NON-NLS-1$
				messageKey = element.getAttribute("key"); //$NON-NLS-1$
			}
			StringBuilder text = new StringBuilder();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
					text.append(n.getNodeValue());
				} else if (n.getNodeType() == Node.ELEMENT_NODE && "token".equalsIgnoreCase(n.getLocalName())) { //$NON-NLS-1$
					if (tokens == null) {
						tokens = new ArrayList<String>();
					}
					tokens.add(n.getTextContent().trim());
				}
			}
			defaultMessage = text.toString().trim();
		}
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public void setDefaultMessage(String defaultMessage) {
		this.defaultMessage = defaultMessage;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public void setParentMetaData(ActionLibraryMetaData parentMetaData) {
		this.parentMetaData = parentMetaData;
	}

	/**
	 * The sample values of the placeholders, or null when there are none.
	 */
	public Object[] getTokens() {
		return tokens == null ? null : tokens.toArray();
	}

	/**
	 * The text of the key in the locale from the library's bundle; the default text when there is
	 * no key, no library or bundle, or the key is not in it.
	 */
	public String getLocalizedMessageText(Locale locale) {
		if (messageKey != null && parentMetaData != null) {
			try {
				String message = parentMetaData.getMessage(locale, messageKey);
				if (message != null) {
					return message;
				}
			} catch (Exception e) {
				// fall back to the default text
			}
		}
		return defaultMessage;
	}

	public LocalizedText deepCopy() {
		LocalizedText copy = new LocalizedText(null, parentMetaData);
		copy.tagName = tagName;
		copy.messageKey = messageKey;
		copy.defaultMessage = defaultMessage;
		if (tokens != null) {
			copy.tokens = new ArrayList<String>(tokens);
		}
		return copy;
	}

	/**
	 * Writes the element: with resolvePII the text in the locale alone, otherwise the key
	 * attribute, the default text and the sample tokens.
	 */
	public void toXML(StringBuilder sb, boolean resolvePII, Locale locale) {
		toXML(sb, resolvePII, locale, tagName);
	}

	/** Writes the text as an element of the given name (for texts made without an element). */
	void toXML(StringBuilder sb, boolean resolvePII, Locale locale, String tagName) {
		sb.append("\t\t\t<").append(tagName); //$NON-NLS-1$
		if (resolvePII) {
			String message = getLocalizedMessageText(locale);
			sb.append('>').append(escape(message == null ? "" : message)); //$NON-NLS-1$
		} else {
			if (messageKey != null) {
				sb.append(" key=\"").append(escape(messageKey)).append('"'); //$NON-NLS-1$
			}
			sb.append('>').append(escape(defaultMessage == null ? "" : defaultMessage)); //$NON-NLS-1$
			if (tokens != null) {
				for (String token : tokens) {
					sb.append("<token>").append(escape(token)).append("</token>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		sb.append("</").append(tagName).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
