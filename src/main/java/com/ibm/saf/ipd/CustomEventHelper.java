package com.ibm.saf.ipd;

import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the dynamic parts of step properties before a step is shown or run:
 * ${env.NAME} (an environment variable of the agent), ${sys.NAME} (a system property of the
 * agent), ${context.NAME} (a value of the alert's problem context) and ${extra.NAME} (a value
 * the caller passes). A part that cannot be resolved stays as it is.
 */
public class CustomEventHelper
{
	private static final Pattern DYNAMIC = Pattern.compile("\\$\\{(env|sys|context|extra)\\.([^}]+)\\}");

	/**
	 * Replaces, in place, the dynamic parts of every property value.
	 * 
	 * @param alert the alert whose problem context is used, may be null
	 * @param props the properties to resolve
	 * @param extra further values for ${extra.NAME}, may be null
	 */
	public static void resolveDynamicProperties(BaseAlert alert, Properties props, Properties extra)
	{
		if (props == null)
		{
			return;
		}
		for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			String value = props.getProperty(name);
			if (value != null && value.indexOf("${") >= 0)
			{
				props.setProperty(name, resolve(value, alert, extra));
			}
		}
	}

	private static String resolve(String value, BaseAlert alert, Properties extra)
	{
		Matcher m = DYNAMIC.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String kind = m.group(1);
			String key = m.group(2);
			String v = null;
			if (kind.equals("env"))
			{
				v = System.getenv(key);
			}
			else if (kind.equals("sys"))
			{
				v = System.getProperty(key);
			}
			else if (kind.equals("context"))
			{
				v = (alert == null || alert.getProblemContext() == null) ? null : alert.getProblemContext().getProperty(key);
			}
			else if (extra != null)
			{
				v = extra.getProperty(key);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
