// Stand-in for the forms editor framework's DOM reader/writer (not available from any registry).
package com.ibm.eec.fef.core.dom;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;

/**
 * Reads XML into a DOM and writes a DOM back as indented XML text. Element children are written
 * in the order and with the blank lines that a PrinterHinter stored on their parent asks for;
 * whitespace-only text between elements is dropped and regenerated.
 */
public class DOMHandler
{
	private static final String INDENT = "\t"; //$NON-NLS-1$
	private static final String NL = "\n"; //$NON-NLS-1$

	/**
	 * Parses a stream into a document (namespace-unaware, comments kept).
	 */
	public static Document readDOM(InputStream in, EntityResolver resolver) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (resolver != null)
		{
			builder.setEntityResolver(resolver);
		}
		return builder.parse(in);
	}

	/**
	 * Serialises the document as UTF-8 XML text with an XML declaration.
	 */
	public static String writeDOM(Document document)
	{
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(NL); //$NON-NLS-1$
		if (document != null)
		{
			for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling())
			{
				writeNode(child, out, 0);
			}
		}
		return out.toString();
	}

	/**
	 * Escapes the five XML special characters so the text can be put into XML as is.
	 */
	public static String cleanString(String input)
	{
		if (input == null)
		{
			return ""; //$NON-NLS-1$
		}
		StringBuilder out = new StringBuilder();
		for (char c : input.toCharArray())
		{
			switch (c)
			{
				case '&': out.append("&amp;"); break; //$NON-NLS-1$
				case '<': out.append("&lt;"); break; //$NON-NLS-1$
				case '>': out.append("&gt;"); break; //$NON-NLS-1$
				case '"': out.append("&quot;"); break; //$NON-NLS-1$
				case '\'': out.append("&apos;"); break; //$NON-NLS-1$
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static void writeNode(Node node, StringBuilder out, int depth)
	{
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE:
				writeElement(node, out, depth);
				break;
			case Node.COMMENT_NODE:
				indent(out, depth).append("<!--").append(node.getNodeValue()).append("-->").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				indent(out, depth).append("<?").append(node.getNodeName()).append(' ').append(node.getNodeValue()).append("?>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case Node.CDATA_SECTION_NODE:
				indent(out, depth).append("<![CDATA[").append(node.getNodeValue()).append("]]>").append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case Node.TEXT_NODE:
				String text = node.getNodeValue();
				if (text.trim().length() > 0)
				{
					indent(out, depth).append(escapeText(text.trim())).append(NL);
				}
				break;
			default:
				break;
		}
	}

	private static void writeElement(Node element, StringBuilder out, int depth)
	{
		indent(out, depth).append('<').append(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);
			out.append(' ').append(attr.getName()).append("=\"").append(cleanString(attr.getValue())).append('"'); //$NON-NLS-1$
		}
		java.util.List<Node> children = orderedChildren(element);
		if (children.isEmpty())
		{
			out.append("/>").append(NL); //$NON-NLS-1$
			return;
		}
		boolean textOnly = true;
		for (Node child : children)
		{
			textOnly &= child.getNodeType() == Node.TEXT_NODE;
		}
		if (textOnly)
		{
			out.append('>');
			for (Node child : children)
			{
				out.append(escapeText(child.getNodeValue()));
			}
			out.append("</").append(element.getNodeName()).append('>').append(NL); //$NON-NLS-1$
			return;
		}
		out.append('>').append(NL);
		Object hint = element.getUserData(PrinterHinter.USER_DATA_KEY);
		int blankLines = hint instanceof PrinterHinter ? ((PrinterHinter) hint).additionalLinesBetweenElements : 0;
		boolean first = true;
		for (Node child : children)
		{
			if (!first && child.getNodeType() == Node.ELEMENT_NODE)
			{
				for (int i = 0; i < blankLines; i++)
				{
					out.append(NL);
				}
			}
			writeNode(child, out, depth + 1);
			first = false;
		}
		indent(out, depth).append("</").append(element.getNodeName()).append('>').append(NL); //$NON-NLS-1$
	}

	/**
	 * Children without whitespace-only text, elements sorted by the hinter's order (stable).
	 */
	private static java.util.List<Node> orderedChildren(Node element)
	{
		java.util.List<Node> children = new java.util.ArrayList<Node>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.TEXT_NODE || child.getNodeValue().trim().length() > 0)
			{
				children.add(child);
			}
		}
		Object hint = element.getUserData(PrinterHinter.USER_DATA_KEY);
		if (hint instanceof PrinterHinter && ((PrinterHinter) hint).elementOrder != null)
		{
			final java.util.List<String> order = ((PrinterHinter) hint).elementOrder;
			java.util.Collections.sort(children, new java.util.Comparator<Node>()
			{
				public int compare(Node a, Node b)
				{
					return rank(a) - rank(b);
				}

				private int rank(Node n)
				{
					int r = n.getNodeType() == Node.ELEMENT_NODE ? order.indexOf(n.getNodeName()) : -1;
					return r < 0 ? order.size() : r;
				}
			});
		}
		return children;
	}

	private static String escapeText(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static StringBuilder indent(StringBuilder out, int depth)
	{
		for (int i = 0; i < depth; i++)
		{
			out.append(INDENT);
		}
		return out;
	}
}
