// Stand-in for the forms editor framework's DOM helper (not available from any registry).
package com.ibm.eec.fef.core.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small helpers over org.w3c.dom used by the models. A node is "attached" when it is a child of
 * its parent; a "detached" node is owned by the document but sits in no tree until attachNode.
 */
public class DOMHelper
{
	/**
	 * Returns the first direct child element of parent named name. When there is none and create
	 * is true a new element is made, appended to parent when attach is true and left detached
	 * otherwise. Without create a missing element gives null.
	 */
	public static Element getElement(Element parent, String name, boolean create, boolean attach)
	{
		if (parent == null)
		{
			return null;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
			{
				return (Element) child;
			}
		}
		return create ? createElement(parent, name, attach) : null;
	}

	/**
	 * Creates an element named name in parent's document, appended to parent when attach is true;
	 * null for a null parent, as the other helpers take a missing node.
	 */
	public static Element createElement(Element parent, String name, boolean attach)
	{
		if (parent == null)
		{
			return null;
		}
		Element element = getDocument(parent).createElement(name);
		if (attach)
		{
			parent.appendChild(element);
		}
		return element;
	}

	/**
	 * The attribute name of element; a missing one is created when create is true (set on the
	 * element when attach is true) and null otherwise.
	 */
	public static Attr getAttr(Element element, String name, boolean create, boolean attach)
	{
		if (element == null)
		{
			return null;
		}
		Attr attr = element.getAttributeNode(name);
		if (attr == null && create)
		{
			attr = createAttr(element, name, attach);
		}
		return attr;
	}

	public static Attr createAttr(Element element, String name, boolean attach)
	{
		if (element == null)
		{
			return null;
		}
		Attr attr = getDocument(element).createAttribute(name);
		attr.setValue(""); //$NON-NLS-1$
		if (attach)
		{
			element.setAttributeNode(attr);
		}
		return attr;
	}

	/**
	 * The text of an element (its text and CDATA children joined), or null for a null node.
	 */
	public static String getElementText(Node element)
	{
		if (element == null)
		{
			return null;
		}
		if (element.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			return element.getNodeValue();
		}
		StringBuilder text = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	/**
	 * Replaces the text children of an element with one text node (child elements stay).
	 */
	public static void setElementText(Node element, String text)
	{
		if (element == null)
		{
			return;
		}
		if (element.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			element.setNodeValue(text == null ? "" : text); //$NON-NLS-1$
			return;
		}
		NodeList children = element.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				element.removeChild(child);
			}
		}
		if (text != null && text.length() > 0)
		{
			element.insertBefore(getDocument(element).createTextNode(text), element.getFirstChild());
		}
	}

	/**
	 * Puts node under parent (an attribute onto its element) unless it is there already. When
	 * parent carries a PrinterHinter the element goes before the first sibling that the hinter
	 * orders after it, otherwise it is appended.
	 */
	public static void attachNode(Node parent, Node node)
	{
		if (parent == null || node == null)
		{
			return;
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			((Element) parent).setAttributeNode((Attr) node);
			return;
		}
		if (node.getParentNode() == parent)
		{
			return;
		}
		if (node.getParentNode() != null)
		{
			node.getParentNode().removeChild(node);
		}
		Node before = null;
		Object hint = parent.getUserData(PrinterHinter.USER_DATA_KEY);
		if (hint instanceof PrinterHinter && ((PrinterHinter) hint).elementOrder != null)
		{
			java.util.List<String> order = ((PrinterHinter) hint).elementOrder;
			int rank = order.indexOf(node.getNodeName());
			if (rank >= 0)
			{
				for (Node sibling = parent.getFirstChild(); sibling != null && before == null; sibling = sibling.getNextSibling())
				{
					int siblingRank = order.indexOf(sibling.getNodeName());
					if (sibling.getNodeType() == Node.ELEMENT_NODE && (siblingRank > rank || siblingRank < 0))
					{
						before = sibling;
					}
				}
			}
		}
		parent.insertBefore(node, before);
	}

	/**
	 * Takes node out of parent (an attribute off its element); the node keeps its content.
	 */
	public static void detachNode(Node parent, Node node)
	{
		if (parent == null || node == null)
		{
			return;
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			if (((Attr) node).getOwnerElement() == parent)
			{
				((Element) parent).removeAttributeNode((Attr) node);
			}
			return;
		}
		if (node.getParentNode() == parent)
		{
			parent.removeChild(node);
		}
	}

	private static Document getDocument(Node node)
	{
		return node instanceof Document ? (Document) node : node.getOwnerDocument();
	}
}
