// Stand-in for the org.json variant the tree was written against (no registry serves it):
// the reading and writing of JSON text shared by JSONObject and JSONArray.
package org.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class JSONText
{
	private final String s;
	private int pos;

	private JSONText(String s)
	{
		this.s = s;
	}

	/** Parses a whole text that must hold one value of the given type code (1 object, 2 array). */
	static IJSONType parse(String text, int expected)
	{
		if (text == null)
		{
			throw new JSONException("Null JSON text.");
		}
		JSONText t = new JSONText(text);
		t.skipSpace();
		char c = t.peek();
		if (expected == 1 && c != '{')
		{
			throw t.error("A JSONObject text must begin with '{'");
		}
		if (expected == 2 && c != '[')
		{
			throw t.error("A JSONArray text must begin with '['");
		}
		IJSONType v = t.value();
		t.skipSpace();
		if (t.pos < t.s.length())
		{
			throw t.error("Unexpected text after the value");
		}
		return v;
	}

	private JSONException error(String msg)
	{
		return new JSONException(msg + " at character " + pos + " of " + s);
	}

	private char peek()
	{
		return pos < s.length() ? s.charAt(pos) : 0;
	}

	private char next()
	{
		if (pos >= s.length())
		{
			throw error("Unterminated JSON text");
		}
		return s.charAt(pos++);
	}

	private void skipSpace()
	{
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
		{
			pos++;
		}
	}

	private IJSONType value()
	{
		skipSpace();
		char c = peek();
		switch (c)
		{
			case '{':
				return object();
			case '[':
				return array();
			case '"':
			case '\'':
				return new JSONString(string());
			default:
				return literal();
		}
	}

	private JSONObject object()
	{
		JSONObject o = new JSONObject();
		next();
		skipSpace();
		if (peek() == '}')
		{
			next();
			return o;
		}
		while (true)
		{
			skipSpace();
			String key;
			char c = peek();
			if (c == '"' || c == '\'')
			{
				key = string();
			}
			else
			{
				key = bare();
				if (key.length() == 0)
				{
					throw error("Expected a key");
				}
			}
			skipSpace();
			if (next() != ':')
			{
				throw error("Expected a ':' after a key");
			}
			if (o.contains(key))
			{
				throw error("Duplicate key \"" + key + "\"");
			}
			o.put(key, value());
			skipSpace();
			c = next();
			if (c == '}')
			{
				return o;
			}
			if (c != ',')
			{
				throw error("Expected a ',' or '}'");
			}
		}
	}

	private JSONArray array()
	{
		JSONArray a = new JSONArray();
		next();
		skipSpace();
		if (peek() == ']')
		{
			next();
			return a;
		}
		while (true)
		{
			a.put(value());
			skipSpace();
			char c = next();
			if (c == ']')
			{
				return a;
			}
			if (c != ',')
			{
				throw error("Expected a ',' or ']'");
			}
		}
	}

	private String string()
	{
		char quote = next();
		StringBuilder sb = new StringBuilder();
		while (true)
		{
			char c = next();
			if (c == quote)
			{
				return sb.toString();
			}
			if (c == '\\')
			{
				c = next();
				switch (c)
				{
					case 'b': sb.append('\b'); break;
					case 't': sb.append('\t'); break;
					case 'n': sb.append('\n'); break;
					case 'f': sb.append('\f'); break;
					case 'r': sb.append('\r'); break;
					case 'u':
						if (pos + 4 > s.length())
						{
							throw error("Illegal escape");
						}
						try
						{
							sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						}
						catch (NumberFormatException e)
						{
							throw error("Illegal escape");
						}
						pos += 4;
						break;
					default:
						sb.append(c);
				}
			}
			else if (c == '\n' || c == '\r')
			{
				throw error("Unterminated string");
			}
			else
			{
				sb.append(c);
			}
		}
	}

	private String bare()
	{
		int start = pos;
		while (pos < s.length() && ",:]}/\\\"[{;=#".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos)))
		{
			pos++;
		}
		return s.substring(start, pos);
	}

	private IJSONType literal()
	{
		String word = bare();
		if (word.length() == 0)
		{
			throw error("Missing value");
		}
		if (word.equals("true"))
		{
			return new JSONBoolean(true);
		}
		if (word.equals("false"))
		{
			return new JSONBoolean(false);
		}
		if (word.equals("null"))
		{
			return JSONObject.NULL;
		}
		char c = word.charAt(0);
		if ((c >= '0' && c <= '9') || c == '-')
		{
			try
			{
				if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0)
				{
					long l = Long.parseLong(word);
					if (l == (int) l)
					{
						return new JSONNumber((int) l);
					}
					return new JSONNumber(l);
				}
				return new JSONNumber(Double.parseDouble(word));
			}
			catch (NumberFormatException e)
			{
				// falls through to the error below
			}
		}
		throw error("Illegal value \"" + word + "\"");
	}

	/** Turns a Java value into a JSON value. */
	@SuppressWarnings("rawtypes")
	static IJSONType wrap(Object value)
	{
		if (value == null)
		{
			return JSONObject.NULL;
		}
		if (value instanceof IJSONType)
		{
			return (IJSONType) value;
		}
		if (value instanceof String || value instanceof Character)
		{
			return new JSONString(value.toString());
		}
		if (value instanceof Number)
		{
			return new JSONNumber((Number) value);
		}
		if (value instanceof Boolean)
		{
			return new JSONBoolean(((Boolean) value).booleanValue());
		}
		if (value instanceof Map)
		{
			return new JSONObject((Map) value);
		}
		if (value instanceof Collection)
		{
			return new JSONArray((Collection) value);
		}
		if (value.getClass().isArray())
		{
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
			{
				a.put(wrap(Array.get(value, i)));
			}
			return a;
		}
		return new JSONString(value.toString());
	}

	/** Writes a value as JSON text; indent &gt; 0 gives one member per line. */
	static void write(StringBuilder sb, IJSONType v, int indent, int level)
	{
		switch (v.getJSONType())
		{
			case 1:
			{
				JSONObject o = (JSONObject) v;
				sb.append('{');
				boolean first = true;
				for (Iterator<String> it = o.keys(); it.hasNext();)
				{
					String k = it.next();
					if (!first)
					{
						sb.append(',');
					}
					first = false;
					newline(sb, indent, level + 1);
					quote(sb, k);
					sb.append(indent > 0 ? ": " : ":");
					write(sb, o.get(k), indent, level + 1);
				}
				if (!first)
				{
					newline(sb, indent, level);
				}
				sb.append('}');
				break;
			}
			case 2:
			{
				JSONArray a = (JSONArray) v;
				sb.append('[');
				for (int i = 0; i < a.length(); i++)
				{
					if (i > 0)
					{
						sb.append(',');
					}
					newline(sb, indent, level + 1);
					write(sb, a.get(i), indent, level + 1);
				}
				if (a.length() > 0)
				{
					newline(sb, indent, level);
				}
				sb.append(']');
				break;
			}
			case 3:
				quote(sb, v.toString());
				break;
			default:
				sb.append(v.toString());
		}
	}

	private static void newline(StringBuilder sb, int indent, int level)
	{
		if (indent > 0)
		{
			sb.append('\n');
			for (int i = 0; i < indent * level; i++)
			{
				sb.append(' ');
			}
		}
	}

	static void quote(StringBuilder sb, String text)
	{
		sb.append('"');
		char prev = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\b': sb.append("\\b"); break;
				case '\t': sb.append("\\t"); break;
				case '\n': sb.append("\\n"); break;
				case '\f': sb.append("\\f"); break;
				case '\r': sb.append("\\r"); break;
				case '/':
					if (prev == '<')
					{
						sb.append('\\');
					}
					sb.append(c);
					break;
				default:
					if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100'))
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
			prev = c;
		}
		sb.append('"');
	}
}
