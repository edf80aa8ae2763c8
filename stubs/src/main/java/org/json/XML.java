// Stand-in for the org.json variant the tree was written against (no registry serves it):
// written from the tree's calls. Converts between XML text and JSONObject. The attribute
// names of an element are listed under "_reserved_attribs" and its text, when it also has
// attributes or child elements, is held under "_reserved_content".
package org.json;

import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML text to and from JSON.
 */
public class XML
{
	private static final String ATTRIBS = "_reserved_attribs";
	private static final String CONTENT = "_reserved_content";

	/**
	 * Parses XML text (one or more elements) into an object holding each top-level element
	 * under its name. Element values are strings when the element has text only, else objects.
	 */
	public static JSONObject toJSONObject(String string) throws JSONException
	{
		if (string == null)
		{
			throw new JSONException("Null XML text.");
		}
		String text = string.trim();
		// the prolog cannot stand inside the wrapper element used to allow several roots
		while (text.startsWith("<?") || text.startsWith("<!DOCTYPE") || text.startsWith("<!--"))
		{
			int end = text.startsWith("<!--") ? text.indexOf("-->") + 2 : text.indexOf('>');
			if (end < 1)
			{
				break;
			}
			text = text.substring(end + 1).trim();
		}
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setExpandEntityReferences(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			doc = b.parse(new InputSource(new StringReader("<_r>" + text + "</_r>")));
		}
		catch (Exception e)
		{
			throw new JSONException("Invalid XML: " + e.getMessage(), e);
		}
		JSONObject result = new JSONObject();
		NodeList kids = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				result.accumulate(n.getNodeName(), toValue((Element) n));
			}
		}
		return result;
	}

	private static Object toValue(Element e)
	{
		JSONObject o = new JSONObject();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node a = attrs.item(i);
			o.put(a.getNodeName(), a.getNodeValue());
			o.accumulate(ATTRIBS, a.getNodeName());
		}
		StringBuilder text = new StringBuilder();
		boolean children = false;
		NodeList kids = e.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				children = true;
				o.accumulate(n.getNodeName(), toValue((Element) n));
			}
			else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(n.getNodeValue());
			}
		}
		String t = text.toString().trim();
		if (!children && attrs.getLength() == 0)
		{
			return t;
		}
		if (t.length() > 0)
		{
			o.put(CONTENT, t);
		}
		return o;
	}

	/** Writes a JSON value as XML elements, one per key, with no enclosing element. */
	public static String toString(Object o) throws JSONException
	{
		return toString(o, null);
	}

	/** Writes a JSON value as XML, enclosed in an element named tagName when it is not null. */
	public static String toString(Object o, String tagName) throws JSONException
	{
		StringBuilder sb = new StringBuilder();
		write(sb, JSONText.wrap(o), tagName);
		return sb.toString();
	}

	private static void write(StringBuilder sb, IJSONType v, String tag)
	{
		if (v instanceof JSONArray)
		{
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++)
			{
				IJSONType item = a.get(i);
				if (item instanceof JSONArray)
				{
					// an array inside an array needs its own element
					sb.append('<').append(tag == null ? "array" : tag).append('>');
					write(sb, item, null);
					sb.append("</").append(tag == null ? "array" : tag).append('>');
				}
				else
				{
					write(sb, item, tag == null ? "array" : tag);
				}
			}
			return;
		}
		if (!(v instanceof JSONObject))
		{
			String text = v.getJSONType() == 0 ? "" : escape(v.toString());
			if (tag == null)
			{
				sb.append(text);
			}
			else if (text.length() == 0)
			{
				sb.append('<').append(tag).append("/>");
			}
			else
			{
				sb.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
			}
			return;
		}
		JSONObject o = (JSONObject) v;
		Set<String> attribs = new LinkedHashSet<String>();
		if (tag != null)
		{
			IJSONType names = o.opt(ATTRIBS);
			if (names instanceof JSONArray)
			{
				for (int i = 0; i < ((JSONArray) names).length(); i++)
				{
					attribs.add(((JSONArray) names).getString(i));
				}
			}
			else if (names != null && names.getJSONType() != 0)
			{
				attribs.add(names.toString());
			}
			sb.append('<').append(tag);
			for (String name : attribs)
			{
				IJSONType value = o.opt(name);
				if (value != null)
				{
					sb.append(' ').append(name).append("=\"").append(escape(value.getJSONType() == 0 ? "" : value.toString())).append('"');
				}
			}
		}
		StringBuilder body = new StringBuilder();
		for (Iterator<String> it = o.keys(); it.hasNext();)
		{
			String key = it.next();
			if (key.equals(ATTRIBS) || attribs.contains(key))
			{
				continue;
			}
			IJSONType value = o.get(key);
			if (key.equals(CONTENT))
			{
				if (value instanceof JSONArray)
				{
					for (int i = 0; i < ((JSONArray) value).length(); i++)
					{
						body.append(i > 0 ? "\n" : "").append(escape(((JSONArray) value).getString(i)));
					}
				}
				else if (value.getJSONType() != 0)
				{
					body.append(escape(value.toString()));
				}
			}
			else
			{
				write(body, value, key);
			}
		}
		if (tag == null)
		{
			sb.append(body);
		}
		else if (body.length() == 0)
		{
			sb.append("/>");
		}
		else
		{
			sb.append('>').append(body).append("</").append(tag).append('>');
		}
	}

	/** Replaces the five XML special characters by their entities. */
	private static String escape(String string)
	{
		StringBuilder sb = new StringBuilder(string.length() + 16);
		for (int i = 0; i < string.length(); i++)
		{
			char c = string.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
