package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message for the message center, localized into every supported locale.
 * <p>
 * Title, from field and content are kept per locale key (see {@link #genLocaleKey(Locale)}).
 * Text taken from a resource bundle is resolved for each supported locale when it is set, so a
 * client can show the message in its own language without the bundle. The content of a locale is
 * an array of <code>{text, link?, target?}</code> items; items with a link are link rows.
 * <p>
 * The JSON form is <code>{comIbmBbpMsgCntrMessage: {dataFormat, uuid, server, category, type,
 * timeToLive, reportedTime, groups, title, from, content}}</code>. A single message is posted in
 * this form, and query results hold one such object per message.
 */
public class MessageCenterMessage
{
	private static final String CLAS = MessageCenterMessage.class.getCanonicalName();

	private static BBPLogger logger = BBPLoggerFactory.getLogger(MessageCenterConstants.MC_LOG_NAME, null);

	/** The category of a message, shown by its icon. */
	public static enum MSG_CAT
	{
		INFO,
		WARNING,
		ERROR
	}

	/** Where a link of a message opens: in the dashboard itself, or in a new browser window. */
	public static enum TARGET
	{
		DASHBOARD,
		BROWSER
	}

	/** How long a message is kept; the names match MessageCenterConstants DAY, WEEK and MONTH. */
	public static enum TIME_TO_LIVE
	{
		Day,
		Week,
		Month
	}

	/* JSON keys */
	private static final String UUID = "uuid";
	private static final String SERVER = "server";
	private static final String CATEGORY = "category";
	private static final String TYPE = "type";
	private static final String TTL = "timeToLive";
	private static final String REPORTED = "reportedTime";
	private static final String GROUPS = "groups";
	private static final String TITLE = "title";
	private static final String FROM = "from";
	private static final String CONTENT = "content";
	private static final String TEXT = "text";
	private static final String LINK = "link";
	private static final String LINK_TARGET = "target";

	private static final String DEFAULT_LOCALE_KEY = "en";

	private static final int VERSION = 1;

	/** The languages the platform is translated into. */
	private static final Locale[] SUPPORTED_LOCALES =
	{
		Locale.ENGLISH,
		Locale.GERMAN,
		new Locale("es"),
		Locale.FRENCH,
		Locale.ITALIAN,
		Locale.JAPANESE,
		Locale.KOREAN,
		new Locale("pt", "BR"),
		Locale.CHINESE,
		Locale.TRADITIONAL_CHINESE
	};

	private JSONObject source = null;

	/** Points into source under OBJ_MSG, so writes through it show up in toJSON(). */
	private JSONObject data = null;

	/**
	 * Creates an empty informational message, of the guaranteed type, reported now.
	 */
	public MessageCenterMessage()
	{
		try
		{
			createEmptyData();
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "constructor", e);
		}
	}

	/**
	 * Wraps a message in its JSON form (as made by toJSON). The object is wrapped, not copied.
	 * A wrong or newer form is logged and leaves an empty message.
	 */
	public MessageCenterMessage(JSONObject jo)
	{
		try
		{
			source = jo;
			if ((jo == null) || (null == (data = jo.optJSONObject(MessageCenterTaskKeys.OBJ_MSG))))
			{
				throw new Exception("Invalid JSON object on constructor");
			}
			if (data.optInt("dataFormat") > VERSION)
			{
				throw new Exception("Unsupported data version " + data.optInt("dataFormat"));
			}
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "constructor", e);
			try
			{
				createEmptyData();
			}
			catch (Exception e2)
			{
				logger.severe("msgCntrExp", CLAS, "constructor", e2);
			}
		}
	}

	private void createEmptyData() throws Exception
	{
		source = new JSONObject();
		data = new JSONObject();
		source.put(MessageCenterTaskKeys.OBJ_MSG, data);
		data.put("dataFormat", VERSION);
		data.put(CATEGORY, MSG_CAT.INFO.toString());
		data.put(TYPE, MessageCenterTaskKeys.GUARANTEED_MSG);
		data.put(TTL, TIME_TO_LIVE.Week.toString());
		data.put(REPORTED, System.currentTimeMillis());
	}

	/**
	 * The key a locale's text is stored under: the locale's name, such as "en" or "pt_BR".
	 */
	public static String genLocaleKey(Locale l)
	{
		if (l == null)
		{
			return DEFAULT_LOCALE_KEY;
		}
		return l.toString();
	}

	/**
	 * The locales every message is resolved into; English first.
	 */
	public static Locale[] getSupportedLocales()
	{
		return SUPPORTED_LOCALES.clone();
	}

	/**
	 * Escapes the characters that have a meaning in HTML; null gives "".
	 */
	public static String createHTMLSafeString(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	public JSONObject toJSON()
	{
		return source;
	}

	public String getUUID()
	{
		return data.optString(UUID, null);
	}

	public void setUUID(String uuid)
	{
		try
		{
			data.put(UUID, uuid);
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "setUUID", e);
		}
	}

	public String getServer()
	{
		return data.optString(SERVER, null);
	}

	public void setServer(String server)
	{
		try
		{
			data.put(SERVER, server);
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "setServer", e);
		}
	}

	public MSG_CAT getMsgCategory()
	{
		String cat = data.optString(CATEGORY, null);
		if (cat == null)
		{
			return null;
		}
		try
		{
			return MSG_CAT.valueOf(cat);
		}
		catch (IllegalArgumentException e)
		{
			logger.severe("msgCntrExp", CLAS, "getMsgCategory", e);
			return null;
		}
	}

	public void setMsgCategory(MSG_CAT cat)
	{
		try
		{
			data.put(CATEGORY, cat.toString());
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "setMsgCategory", e);
		}
	}

	/**
	 * MessageCenterTaskKeys.GUARANTEED_MSG (1) or IMMEDIATE_MSG (2).
	 */
	public int getMessageType()
	{
		return data.optInt(TYPE, MessageCenterTaskKeys.GUARANTEED_MSG);
	}

	public TIME_TO_LIVE getTimeToLive()
	{
		String ttl = data.optString(TTL, TIME_TO_LIVE.Week.toString());
		for (TIME_TO_LIVE t : TIME_TO_LIVE.values())
		{
			if (t.toString().equalsIgnoreCase(ttl))
			{
				return t;
			}
		}
		return TIME_TO_LIVE.Week;
	}

	/**
	 * When the message was reported, in milliseconds since 1970.
	 */
	public long getReportedTime()
	{
		return data.optLong(REPORTED, 0);
	}

	/**
	 * The groups the message is meant for; empty when it is meant for every user.
	 */
	public List<String> getGroups()
	{
		List<String> groups = new ArrayList<String>();
		JSONArray ja = data.optJSONArray(GROUPS);
		if (ja != null)
		{
			for (int i = 0; i < ja.length(); i++)
			{
				groups.add(ja.optString(i));
			}
		}
		return groups;
	}

	public void addGroup(String group)
	{
		try
		{
			JSONArray ja = data.optJSONArray(GROUPS);
			if (ja == null)
			{
				ja = new JSONArray();
				data.put(GROUPS, ja);
			}
			ja.put(group);
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "addGroup", e);
		}
	}

	public String getTitle()
	{
		return getTitle(Locale.getDefault());
	}

	public String getTitle(Locale l)
	{
		return getLocalized(data.optJSONObject(TITLE), l);
	}

	public void setTitle(String resourceBundleName, String key, String[] tokens)
	{
		setLocalized(TITLE, resourceBundleName, key, tokens);
	}

	public String getFromField(Locale l)
	{
		return getLocalized(data.optJSONObject(FROM), l);
	}

	/**
	 * Sets the from field of one locale; a null locale sets it for every supported locale.
	 */
	public void setFromField(String from, Locale l)
	{
		try
		{
			JSONObject jo = getOrCreate(FROM);
			if (l == null)
			{
				for (Locale sl : SUPPORTED_LOCALES)
				{
					jo.put(genLocaleKey(sl), from);
				}
			}
			else
			{
				jo.put(genLocaleKey(l), from);
			}
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "setFromField", e);
		}
	}

	public void setFromField(String resourceBundleName, String key, String[] tokens)
	{
		setLocalized(FROM, resourceBundleName, key, tokens);
	}

	/**
	 * The content items of a locale (falling back to its language, then English), or null when
	 * the message has no content.
	 */
	public JSONArray getContent(Locale l)
	{
		JSONObject content = data.optJSONObject(CONTENT);
		if (content == null)
		{
			return null;
		}
		String key = findLocaleKey(content, l);
		if (key == null)
		{
			return null;
		}
		return content.optJSONArray(key);
	}

	/**
	 * Adds a line of text, the same in every locale.
	 */
	public void addText(String text)
	{
		for (Locale l : SUPPORTED_LOCALES)
		{
			addContentItem(l, text, null, null);
		}
	}

	/**
	 * Adds a line of text taken from a resource bundle, resolved for every supported locale.
	 */
	public void addText(String resourceBundleName, String key, String[] tokens)
	{
		for (Locale l : SUPPORTED_LOCALES)
		{
			addContentItem(l, resolve(resourceBundleName, key, tokens, l), null, null);
		}
	}

	/**
	 * Adds a link whose label is taken from a resource bundle, resolved for every supported locale.
	 */
	public void addLink(String url, String resourceBundleName, String key, String[] tokens, TARGET target)
	{
		for (Locale l : SUPPORTED_LOCALES)
		{
			addContentItem(l, resolve(resourceBundleName, key, tokens, l), url, target);
		}
	}

	/**
	 * Adds a link with the same label in every locale.
	 */
	public void addLink(String url, String text, TARGET target)
	{
		for (Locale l : SUPPORTED_LOCALES)
		{
			addContentItem(l, text, url, target);
		}
	}

	private void addContentItem(Locale l, String text, String url, TARGET target)
	{
		try
		{
			JSONObject content = getOrCreate(CONTENT);
			String key = genLocaleKey(l);
			JSONArray items = content.optJSONArray(key);
			if (items == null)
			{
				items = new JSONArray();
				content.put(key, items);
			}
			JSONObject item = new JSONObject();
			item.put(TEXT, text);
			if (url != null)
			{
				item.put(LINK, url);
				if (target != null)
				{
					item.put(LINK_TARGET, target.toString());
				}
			}
			items.put(item);
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "addContent", e);
		}
	}

	private JSONObject getOrCreate(String key) throws Exception
	{
		JSONObject jo = data.optJSONObject(key);
		if (jo == null)
		{
			jo = new JSONObject();
			data.put(key, jo);
		}
		return jo;
	}

	private void setLocalized(String field, String resourceBundleName, String key, String[] tokens)
	{
		try
		{
			JSONObject jo = getOrCreate(field);
			for (Locale l : SUPPORTED_LOCALES)
			{
				jo.put(genLocaleKey(l), resolve(resourceBundleName, key, tokens, l));
			}
		}
		catch (Exception e)
		{
			logger.severe("msgCntrExp", CLAS, "setLocalized", e);
		}
	}

	private static String getLocalized(JSONObject jo, Locale l)
	{
		if (jo == null)
		{
			return null;
		}
		String key = findLocaleKey(jo, l);
		if (key == null)
		{
			return null;
		}
		return jo.optString(key, null);
	}

	/**
	 * The key present in jo for the locale: the full locale, then its language, then English.
	 */
	private static String findLocaleKey(JSONObject jo, Locale l)
	{
		if (l == null)
		{
			l = Locale.getDefault();
		}
		String[] candidates = { genLocaleKey(l), l.getLanguage(), DEFAULT_LOCALE_KEY };
		for (String key : candidates)
		{
			if (key.length() > 0 && jo.opt(key) != null)
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * The text of a bundle key in a locale, with the tokens put in by MessageFormat (null tokens
	 * become ""). A missing bundle or key gives the key itself.
	 */
	private static String resolve(String resourceBundleName, String key, String[] tokens, Locale l)
	{
		String text;
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(resourceBundleName, l);
			text = bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			logger.trace("No text for " + key + " in " + resourceBundleName + " for " + l, CLAS, "resolve");
			text = key;
		}
		if (tokens != null)
		{
			Object[] args = new Object[tokens.length];
			for (int i = 0; i < tokens.length; i++)
			{
				args[i] = (tokens[i] == null) ? "" : tokens[i];
			}
			text = MessageFormat.format(text, args);
		}
		return text;
	}
}
