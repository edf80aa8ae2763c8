package com.ibm.saf.ipd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One problem alert raised by problem determination: what happened, where, how often and who
 * handles it. Text shown for an alert may hold tokens ${name} that applyTokensToString fills from
 * the alert (alertID, severity, displayName, description, affectedSolutions, affectedResources,
 * earliestOccurrence, latestOccurrence, repeatCount, solution) or from its problem context.
 */
public class BaseAlert
{
	/** separator of the list strings made by getListAsString */
	private static final String LIST_SEPARATOR = ",";

	private static final Pattern TOKEN = Pattern.compile("\\$\\{([A-Za-z0-9_.\\-]+)\\}");

	private int alertUid = -1;
	private int severity = 0;
	private String affectedSolutions = null;
	private String affectedSolutionUids = null;
	private String affectedResources = null;
	private long earliestOccurrence = 0;
	private long latestOccurrence = 0;
	private int repeatCount = 0;
	private String displayName = null;
	private String description = null;
	private int state = 0;
	private long closeDate = 0;
	private String closedByUserid = null;
	private String lockedByUserid = null;
	private boolean reportableDefect = false;
	private int recurringProblemCount = 0;
	private int recurringProblemInterval = 0;
	private String recurringProblemLastClosedBy = null;
	private String[] actionDirectives = null;
	private Properties problemContext = null;
	private String summaryUrl = null;
	private String solution = null;
	private String symptomCatalogUid = null;

	public BaseAlert()
	{
	}

	/**
	 * @param list the entries
	 * @param max the most entries to take, or -1 for all
	 * @return the entries' texts separated by commas; "" for null
	 */
	public static String getListAsString(ArrayList<?> list, int max)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
		{
			int n = (max < 0 || max > list.size()) ? list.size() : max;
			for (int i = 0; i < n; i++)
			{
				if (i > 0)
				{
					sb.append(LIST_SEPARATOR);
				}
				sb.append(String.valueOf(list.get(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * @param s entries separated by commas
	 * @return the trimmed, non-empty entries; null for null
	 */
	public static ArrayList<String> getStringAsList(String s)
	{
		if (s == null)
		{
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String entry : s.split(LIST_SEPARATOR))
		{
			if (entry.trim().length() > 0)
			{
				list.add(entry.trim());
			}
		}
		return list;
	}

	/**
	 * Replaces each token ${name} that the alert knows by its value; other text stays.
	 * 
	 * @param s the text, may be null
	 * @param locale the locale dates are written in, may be null for the default
	 * @return the text with the tokens replaced
	 */
	public String applyTokensToString(String s, Locale locale)
	{
		if (s == null || s.indexOf("${") < 0)
		{
			return s;
		}
		Matcher m = TOKEN.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String value = getTokenValue(m.group(1), locale == null ? Locale.getDefault() : locale);
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String getTokenValue(String name, Locale locale)
	{
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		if (name.equals("alertID")) return String.valueOf(alertUid);
		if (name.equals("severity")) return String.valueOf(severity);
		if (name.equals("displayName")) return displayName;
		if (name.equals("description")) return description;
		if (name.equals("affectedSolutions")) return affectedSolutions;
		if (name.equals("affectedResources")) return affectedResources;
		if (name.equals("earliestOccurrence")) return df.format(new Date(earliestOccurrence));
		if (name.equals("latestOccurrence")) return df.format(new Date(latestOccurrence));
		if (name.equals("repeatCount")) return String.valueOf(repeatCount);
		if (name.equals("solution")) return solution;
		return problemContext == null ? null : problemContext.getProperty(name);
	}

	/**
	 * @return the directory name, under the symptom folders, of the catalog that raised the
	 *         alert; null when the alert came from no catalog
	 */
	public String getSymptomSubDirName()
	{
		return symptomCatalogUid == null ? null : LogUtils.getSymptomSubDirName(symptomCatalogUid);
	}

	public String getSymptomCatalogUid()
	{
		return symptomCatalogUid;
	}

	public void setSymptomCatalogUid(String symptomCatalogUid)
	{
		this.symptomCatalogUid = symptomCatalogUid;
	}

	public int getAlertUid()
	{
		return alertUid;
	}

	public void setAlertUid(int alertUid)
	{
		this.alertUid = alertUid;
	}

	public int getSeverity()
	{
		return severity;
	}

	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	public String getAffectedSolutions()
	{
		return affectedSolutions;
	}

	public void setAffectedSolutions(String affectedSolutions)
	{
		this.affectedSolutions = affectedSolutions;
	}

	public String getAffectedSolutionUids()
	{
		return affectedSolutionUids;
	}

	public void setAffectedSolutionUids(String affectedSolutionUids)
	{
		this.affectedSolutionUids = affectedSolutionUids;
	}

	public String getAffectedResources()
	{
		return affectedResources;
	}

	public void setAffectedResources(String affectedResources)
	{
		this.affectedResources = affectedResources;
	}

	public long getEarliestOccurrence()
	{
		return earliestOccurrence;
	}

	public void setEarliestOccurrence(long earliestOccurrence)
	{
		this.earliestOccurrence = earliestOccurrence;
	}

	public long getLatestOccurrence()
	{
		return latestOccurrence;
	}

	public void setLatestOccurrence(long latestOccurrence)
	{
		this.latestOccurrence = latestOccurrence;
	}

	public int getRepeatCount()
	{
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount)
	{
		this.repeatCount = repeatCount;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public long getCloseDate()
	{
		return closeDate;
	}

	public void setCloseDate(long closeDate)
	{
		this.closeDate = closeDate;
	}

	public String getClosedByUserid()
	{
		return closedByUserid;
	}

	public void setClosedByUserid(String closedByUserid)
	{
		this.closedByUserid = closedByUserid;
	}

	public String getLockedByUserid()
	{
		return lockedByUserid;
	}

	public void setLockedByUserid(String lockedByUserid)
	{
		this.lockedByUserid = lockedByUserid;
	}

	public boolean isReportableDefect()
	{
		return reportableDefect;
	}

	public void setReportableDefect(boolean reportableDefect)
	{
		this.reportableDefect = reportableDefect;
	}

	public void setRecurringProblemCount(int recurringProblemCount)
	{
		this.recurringProblemCount = recurringProblemCount;
	}

	public void setRecurringProblemInterval(int recurringProblemInterval)
	{
		this.recurringProblemInterval = recurringProblemInterval;
	}

	public void setRecurringProblemLastClosedBy(String recurringProblemLastClosedBy)
	{
		this.recurringProblemLastClosedBy = recurringProblemLastClosedBy;
	}

	public String[] getActionDirectives()
	{
		return actionDirectives;
	}

	public void setActionDirectives(String[] actionDirectives)
	{
		this.actionDirectives = actionDirectives;
	}

	public Properties getProblemContext()
	{
		return problemContext;
	}

	public void setProblemContext(Properties problemContext)
	{
		this.problemContext = problemContext;
	}

	public void setSummaryUrl(String summaryUrl)
	{
		this.summaryUrl = summaryUrl;
	}

	public String getSolution()
	{
		return solution;
	}

	public void setSolution(String solution)
	{
		this.solution = solution;
	}
}
