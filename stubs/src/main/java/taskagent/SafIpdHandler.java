// Stand-in for the problem determination (IPD) tasks of the appliance's task agent, which the
// tree lacks: alerts and diagnostic steps, log monitoring settings (and their test e-mail) and
// symptom catalog import.
package taskagent;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.DiagChecklistItem;
import com.ibm.saf.ipd.IPDStore;
import com.ibm.saf.ipd.IpdResources;
import com.ibm.saf.ipd.LogUtils;
import com.ibm.saf.ipd.monitor.LogMonitor;
import com.ibm.saf.ipd.symptom.ScriptExtractor;
import com.ibm.saf.ipd.symptom.ScriptMetaData;
import com.ibm.saf.ipd.symptom.Step;
import com.ibm.saf.ipd.symptom.SymptomParser;
import com.ibm.saf.ipd.symptom.SymptomUtils;
import com.ibm.saf.server.util.ServerUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Answers:
 * <ul>
 * <li>com.ibm.saf.ipd.UserReportedProblemTask: getAlerts {solutionName, targetTime, timeWindow}
 * -&gt; {message, Alert: [...]}; getAlertDetails {alertID} -&gt; {message, Alert}; closeAlert
 * {alertID}; getSteps -&gt; the manual steps of the action directives of the alerts found, as
 * serverManualSteps; saveCustomInfo {solutionName, serverCustomInfo, clientCustomInfo}. Alerts
 * live in the IPDStore (Derby).</li>
 * <li>com.ibm.saf.ipd.ConfigureMonitoringTask: enable / disable / remove a log monitor
 * {inst_name, componentType, logFileName, pollingInterval, solutionName, ...} (LogMonitor);
 * setSystemWideSettings; getEventMonitorSettings, getSystemWideSettings, getAllMonitoringSettings;
 * clearPatterns; sendTestEmails: the test e-mail to each address of emailList (address*locale)
 * through the SMTP server smtpServerName:smtpPort (those of the request, else the system-wide
 * settings), from alertFromName -&gt; {message: success or what failed}. Settings are kept in the
 * system preferences under /com/ibm/saf/server.</li>
 * <li>com.ibm.saf.ipd.ImportSymptomCatalogTask: addCatalog {catalogImportURL}: copies the
 * catalog to docRoot/saf_symptoms/, records it under /com/ibm/saf/server/symptomCatalog/&lt;uid&gt;,
 * extracts its action directives and Ant scripts, and takes the log patterns of its rules
 * (componentType='X' with contains/matches texts) -&gt; {message, patternsKeysExtracted};
 * removeCatalog {catalogUpdateURL: the catalog's uid or file name}.</li>
 * </ul>
 */
public class SafIpdHandler implements TaskHandler
{
	private static final String ROOT = "/com/ibm/saf/server";

	private static final String[] MONITOR_KEYS = {"componentType", "logFileName", "adapterFileName", "pollingInterval", "solutionName", "middlewareIdentifier"};

	private static final String[] SYSTEM_KEYS = {"smtpServerName", "smtpPort", "emailList", "alertFromName", "consoleURI", "consoleHost", "changeSubscriptionsUrl", "consoleTargetWindow"};

	public String[] tasks()
	{
		return new String[] {"com.ibm.saf.ipd.UserReportedProblemTask", "com.ibm.saf.ipd.ConfigureMonitoringTask", "com.ibm.saf.ipd.ImportSymptomCatalogTask"};
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		if (task.endsWith("UserReportedProblemTask"))
		{
			return problems(data, user);
		}
		if (task.endsWith("ConfigureMonitoringTask"))
		{
			return monitoring(data);
		}
		return catalogs(data);
	}

	private static Preferences node(String path)
	{
		return Preferences.systemRoot().node(ROOT + "/" + path);
	}

	private static String str(String s)
	{
		return s == null ? "" : s;
	}

	// ---- alerts and steps

	private static String problems(Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		JSONObject reply = new JSONObject();
		reply.put("message", SafCoreHandler.SUCCESS);
		if ("getAlerts".equals(action))
		{
			JSONArray list = new JSONArray();
			for (BaseAlert a : findAlerts(data))
			{
				list.put(toJSON(a));
			}
			reply.put("Alert", list);
		}
		else if ("getAlertDetails".equals(action))
		{
			BaseAlert a = IPDStore.getAlert(Integer.parseInt(data.get("alertID")));
			if (a == null)
			{
				reply.put("message", "alertNotFound");
				reply.put("Alert", JSONObject.NULL);
			}
			else
			{
				reply.put("Alert", toJSON(a));
			}
		}
		else if ("closeAlert".equals(action))
		{
			if (!IPDStore.closeAlert(Integer.parseInt(data.get("alertID")), user))
			{
				reply.put("message", "AGF02066 The alert is closed already or does not exist.");
			}
		}
		else if ("getSteps".equals(action))
		{
			Locale locale = SymptomUtils.getLocale(data.get("locale"));
			JSONArray server = new JSONArray();
			int n = 0;
			for (BaseAlert a : findAlerts(data))
			{
				n++;
				DiagChecklistItem item = new DiagChecklistItem(a.getDisplayName(), str(a.getDescription()), true);
				ArrayList<String> steps = new ArrayList<String>();
				for (String directive : a.getActionDirectives() == null ? new String[0] : a.getActionDirectives())
				{
					String sub = a.getSymptomSubDirName();
					ScriptMetaData meta = sub == null ? null : LogUtils.getActionXMLMetaData(new File(LogUtils.getFullyQualifiedActionDirective(sub, directive)));
					if (meta == null)
					{
						continue;
					}
					for (ScriptMetaData.ERecommendationBlock block : meta.getRecommendationBlocks())
					{
						for (Step s : block.getSteps())
						{
							if (s.getType() == Step.MANUAL_STEP)
							{
								steps.add(s.getLocalizedMessage(locale, a));
							}
						}
					}
				}
				item.setSteps(steps);
				server.put(item.toJSON());
			}
			Preferences p = node("solution/" + str(data.get("solutionName")));
			reply.put("clientSteps", new JSONArray());
			reply.put("serverSteps", n + " alerts match the problem");
			reply.put("serverManualSteps", server);
			reply.put("serverCustomInfo", p.get("serverCustomInfo", ""));
			reply.put("clientCustomInfo", p.get("clientCustomInfo", ""));
		}
		else if ("saveCustomInfo".equals(action))
		{
			Preferences p = node("solution/" + str(data.get("solutionName")));
			if (data.containsKey("serverCustomInfo"))
			{
				p.put("serverCustomInfo", data.get("serverCustomInfo"));
			}
			if (data.containsKey("clientCustomInfo"))
			{
				p.put("clientCustomInfo", data.get("clientCustomInfo"));
			}
			p.flush();
		}
		else
		{
			throw new IllegalArgumentException("Unknown problem action " + action);
		}
		return reply.toString();
	}

	private static ArrayList<BaseAlert> findAlerts(Map<String, String> data) throws Exception
	{
		long from = 0;
		long to = Long.MAX_VALUE;
		if (data.get("targetTime") != null && data.get("timeWindow") != null)
		{
			long t = Long.parseLong(data.get("targetTime"));
			long w = Long.parseLong(data.get("timeWindow"));
			from = t - w;
			to = t + w;
		}
		String solution = data.get("solutionName");
		return IPDStore.getAlerts(solution == null || solution.length() == 0 ? null : solution, from, to);
	}

	static JSONObject toJSON(BaseAlert a)
	{
		JSONObject j = new JSONObject();
		j.put("alertID", a.getAlertUid());
		j.put("severity", a.getSeverity());
		j.put("affectedSolutions", str(a.getAffectedSolutions()));
		j.put("affectedSolutionUids", str(a.getAffectedSolutionUids()));
		j.put("affectedResources", str(a.getAffectedResources()));
		j.put("earliestOccurrence", a.getEarliestOccurrence());
		j.put("latestOccurrence", a.getLatestOccurrence());
		j.put("repeatCount", a.getRepeatCount());
		j.put("displayName", str(a.getDisplayName()));
		j.put("description", str(a.getDescription()));
		j.put("AlertType", a.getState());
		j.put("closedDate", a.getCloseDate());
		j.put("closedBy", str(a.getClosedByUserid()));
		j.put("alertLockedBy", str(a.getLockedByUserid()));
		j.put("reportableDefect", a.isReportableDefect());
		JSONArray directives = new JSONArray();
		for (String d : a.getActionDirectives() == null ? new String[0] : a.getActionDirectives())
		{
			directives.put(d);
		}
		j.put("actionDirectives", directives);
		if (a.getSolution() != null)
		{
			j.put("alertSolution", a.getSolution());
		}
		return j;
	}

	// ---- monitoring

	private static String monitoring(Map<String, String> data) throws Exception
	{
		String action = data.get("action");
		String inst = data.get("inst_name");
		JSONObject reply = new JSONObject();
		reply.put("message", SafCoreHandler.SUCCESS);
		Preferences monitors = node("logMonitors");
		if ("enable".equals(action) || "disable".equals(action))
		{
			if (inst == null)
			{
				throw new IllegalArgumentException("No instance name (inst_name) given");
			}
			Preferences m = monitors.node(inst);
			for (String key : MONITOR_KEYS)
			{
				if (data.get(key) != null)
				{
					m.put(key, data.get(key));
				}
			}
			boolean enable = "enable".equals(action);
			m.putBoolean("enabledState", enable);
			m.flush();
			if (enable)
			{
				String log = m.get("logFileName", null);
				if (log == null)
				{
					throw new IllegalArgumentException("No log file (logFileName) for " + inst);
				}
				LogMonitor.startMonitor(inst, new File(log), m.get("componentType", ""), m.get("solutionName", ""), m.getInt("pollingInterval", 60));
			}
			else
			{
				LogMonitor.stopMonitor(inst);
			}
		}
		else if ("remove".equals(action))
		{
			LogMonitor.stopMonitor(inst);
			if (inst != null && monitors.nodeExists(inst))
			{
				monitors.node(inst).removeNode();
				monitors.flush();
			}
		}
		else if ("setSystemWideSettings".equals(action))
		{
			Preferences s = node("systemWideSettings");
			for (String key : SYSTEM_KEYS)
			{
				if (data.get(key) != null)
				{
					s.put(key, data.get(key));
				}
			}
			s.putBoolean("enabledState", Boolean.parseBoolean(data.get("enabledState")));
			s.putBoolean("systemWideSettingsHaveBeenSet", true);
			s.flush();
		}
		else if ("getEventMonitorSettings".equals(action) || "getSystemWideSettings".equals(action))
		{
			Preferences s = node("systemWideSettings");
			boolean enabled = s.getBoolean("enabledState", false);
			if (inst != null && monitors.nodeExists(inst))
			{
				enabled = monitors.node(inst).getBoolean("enabledState", false);
			}
			reply.put("enabledState", enabled);
			String emails = s.get("emailList", "");
			Set<String> locales = new LinkedHashSet<String>();
			for (String e : emails.split(","))
			{
				if (e.indexOf('*') > 0)
				{
					locales.add(e.substring(e.indexOf('*') + 1));
				}
			}
			reply.put("representedLocales", String.join(",", locales));
			reply.put("serverLocale", Locale.getDefault().toString());
			reply.put("emailList", emails);
			reply.put("smtpPort", s.getInt("smtpPort", 25));
			reply.put("smtpServerName", s.get("smtpServerName", ""));
			reply.put("alertFromName", s.get("alertFromName", ""));
			reply.put("systemWideSettingsHaveBeenSet", s.getBoolean("systemWideSettingsHaveBeenSet", false));
			String[] names = monitors.childrenNames();
			reply.put("monitorList", String.join(",", names));
			for (String name : names)
			{
				JSONObject m = new JSONObject();
				for (String key : MONITOR_KEYS)
				{
					m.put(key, monitors.node(name).get(key, ""));
				}
				reply.put(name, m);
			}
		}
		else if ("getAllMonitoringSettings".equals(action))
		{
			JSONObject settings = new JSONObject();
			for (String name : monitors.childrenNames())
			{
				Preferences m = monitors.node(name);
				String solution = m.get("solutionName", name);
				JSONObject j = new JSONObject();
				j.put("inst_name", name);
				j.put("enabledState", m.getBoolean("enabledState", false));
				for (String key : MONITOR_KEYS)
				{
					j.put(key, m.get(key, ""));
				}
				settings.put(solution, j);
			}
			reply.put("settings", settings);
		}
		else if ("clearPatterns".equals(action))
		{
			LogUtils.setPatterns("", true);
		}
		else if ("sendTestEmails".equals(action))
		{
			reply.put("message", sendTestEmails(data));
		}
		else
		{
			throw new IllegalArgumentException("Unknown monitoring action " + action);
		}
		return reply.toString();
	}

	// ---- test e-mails

	/**
	 * Sends the test e-mail to each address of the e-mail list ("address*locale", comma
	 * separated), in the address's locale, through the SMTP server of the settings: those of the
	 * request, else the system-wide settings stored.
	 *
	 * @return SafCoreHandler.SUCCESS, or the text of what failed
	 */
	private static String sendTestEmails(Map<String, String> data) throws Exception
	{
		Preferences s = node("systemWideSettings");
		String server = setting(data, s, "smtpServerName");
		String port = setting(data, s, "smtpPort");
		String emails = setting(data, s, "emailList");
		String from = setting(data, s, "alertFromName");
		IpdResources text = (IpdResources) IpdResources.get();
		if (server == null || server.trim().length() == 0)
		{
			return text.getString(IpdResources.ALERT_NO_MAIL_SERVER_PROVIDVED);
		}
		int portNumber;
		try
		{
			portNumber = (port == null || port.trim().length() == 0) ? 25 : Integer.parseInt(port.trim());
		}
		catch (NumberFormatException e)
		{
			portNumber = -1;
		}
		if (portNumber <= 0 || portNumber > 65535)
		{
			return text.getString(IpdResources.ALERT_INVALID_MAIL_SERVER_PORT, new String[] {port});
		}
		if (emails == null || emails.trim().length() == 0)
		{
			return text.getString(IpdResources.ALERT_CANT_TEST_EMAILS);
		}
		String sender = address(from == null ? "" : from);
		for (String entry : emails.split(","))
		{
			if (entry.trim().length() == 0)
			{
				continue;
			}
			int star = entry.indexOf('*');
			String to = (star < 0 ? entry : entry.substring(0, star)).trim();
			Locale locale = SymptomUtils.getLocale(star < 0 ? null : entry.substring(star + 1).trim());
			if (to.indexOf('@') <= 0)
			{
				return text.getString(IpdResources.ALERT_EMAIL_ADDRESS_INVALID, new String[] {to});
			}
			String subject = text.getString(IpdResources.ALERT_TEST_EMAIL_SUBJECT, locale);
			String body = new MessageFormat(text.getString(IpdResources.ALERT_TEST_EMAIL_CONTENT, locale), locale).format(new Object[] {str(data.get("system")), server});
			Socket socket = new Socket();
			try
			{
				socket.connect(new InetSocketAddress(server.trim(), portNumber), 30000);
			}
			catch (IOException e)
			{
				socket.close();
				return text.getString(IpdResources.ALERT_MAIL_SERVER_UNREACHABLE, new String[] {server + ":" + portNumber});
			}
			try
			{
				socket.setSoTimeout(30000);
				String failed = smtp(socket, sender, from, to, subject, body);
				if (failed != null)
				{
					return text.getString(IpdResources.ALERT_ERROR_SENDING_TEST_EMAIL, new String[] {to, failed});
				}
			}
			catch (IOException e)
			{
				return text.getString(IpdResources.ALERT_ERROR_SENDING_TEST_EMAIL, new String[] {to, String.valueOf(e.getMessage())});
			}
			finally
			{
				socket.close();
			}
		}
		return SafCoreHandler.SUCCESS;
	}

	private static String setting(Map<String, String> data, Preferences stored, String key)
	{
		return data.get(key) != null ? data.get(key) : stored.get(key, null);
	}

	/** @return the mail address of "Name &lt;address&gt;" or of a plain address */
	private static String address(String name)
	{
		int lt = name.indexOf('<');
		int gt = name.indexOf('>', lt + 1);
		return (lt >= 0 && gt > lt) ? name.substring(lt + 1, gt).trim() : name.trim();
	}

	/**
	 * One SMTP (RFC 5321) mail transaction on the connected socket.
	 *
	 * @return null when the server took the message, else the reply it refused with
	 */
	private static String smtp(Socket socket, String sender, String from, String to, String subject, String body) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		String reply = smtpReply(in);
		if (!reply.startsWith("2"))
		{
			return reply;
		}
		// the client names itself by its address (RFC 5321 4.1.3), so no name lookup is needed
		String self = (socket.getLocalAddress() instanceof Inet6Address ? "IPv6:" : "") + socket.getLocalAddress().getHostAddress();
		String[][] steps = {{"EHLO [" + self + "]", "2"}, {"MAIL FROM:<" + sender + ">", "2"}, {"RCPT TO:<" + to + ">", "2"}, {"DATA", "3"}};
		for (String[] step : steps)
		{
			out.write(step[0] + "\r\n");
			out.flush();
			reply = smtpReply(in);
			if (!reply.startsWith(step[1]))
			{
				return reply;
			}
		}
		StringBuilder message = new StringBuilder();
		if (from != null && from.trim().length() > 0)
		{
			message.append("From: ").append(from.trim()).append("\r\n");
		}
		message.append("To: ").append(to).append("\r\n");
		message.append("Subject: =?UTF-8?B?").append(Base64.getEncoder().encodeToString(subject.getBytes(StandardCharsets.UTF_8))).append("?=\r\n");
		message.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())).append("\r\n");
		message.append("MIME-Version: 1.0\r\n");
		message.append("Content-Type: text/plain; charset=UTF-8\r\n");
		message.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
		for (String line : body.split("\r?\n", -1))
		{
			// a line starting with a dot gets one more (transparency, RFC 5321 4.5.2)
			message.append(line.startsWith(".") ? "." : "").append(line).append("\r\n");
		}
		message.append(".\r\n");
		out.write(message.toString());
		out.flush();
		reply = smtpReply(in);
		if (!reply.startsWith("2"))
		{
			return reply;
		}
		out.write("QUIT\r\n");
		out.flush();
		smtpReply(in);
		return null;
	}

	/** @return the last line of an SMTP reply (its lines but the last have a '-' after the code) */
	private static String smtpReply(BufferedReader in) throws IOException
	{
		String line = in.readLine();
		while (line != null && line.length() > 3 && line.charAt(3) == '-')
		{
			line = in.readLine();
		}
		if (line == null)
		{
			throw new EOFException("The mail server closed the connection");
		}
		return line;
	}

	// ---- symptom catalogs

	private static final Pattern COMPONENT = Pattern.compile("componentType\\s*=\\s*'([^']*)'");

	private static final Pattern TEXT = Pattern.compile("(?:contains|matches)\\s*\\([^,]*,\\s*'([^']*)'");

	private static String catalogs(Map<String, String> data) throws Exception
	{
		String action = data.get("action");
		JSONObject reply = new JSONObject();
		Preferences catalogs = node("symptomCatalog");
		if ("addCatalog".equals(action))
		{
			String url = data.get("catalogImportURL");
			if (url == null)
			{
				throw new IllegalArgumentException("No catalog URL (catalogImportURL) given");
			}
			URL u = url.indexOf(':') > 1 ? new URL(url) : new File(url).toURI().toURL();
			String filename = new File(u.getPath()).getName();
			File dir = new File(ServerUtils.getDocRoot(), "saf_symptoms");
			dir.mkdirs();
			File catalog = new File(dir, filename);
			InputStream in = u.openStream();
			try
			{
				Files.copy(in, catalog.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
			Node root = SymptomUtils.getSymptomCatalogNode(catalog);
			String uid = String.valueOf(Math.abs((filename + System.nanoTime()).hashCode()));
			Preferences c = catalogs.node(uid);
			c.put("filename", filename);
			c.put("version", root == null ? "" : str(SymptomUtils.getAttrib("version", root)));
			c.put("url", url);
			c.flush();
			String sub = LogUtils.getSymptomSubDirName(uid);
			new ScriptExtractor(catalog, new File(dir, sub), new File(new File(ServerUtils.getDocRoot(), "scripts"), sub), new File(dir, sub)).extract(false, true);

			ArrayList<Node> definitions = new ArrayList<Node>();
			HashMap<String, Node> effects = new HashMap<String, Node>();
			HashMap<String, String> rules = new HashMap<String, String>();
			SymptomUtils.extractMonitoringData(catalog, definitions, effects, rules);
			HashMap<String, Object> patterns = LogUtils.getPatterns();
			ArrayList<String> keys = new ArrayList<String>();
			for (String xpath : rules.values())
			{
				Matcher cm = COMPONENT.matcher(xpath);
				String key = cm.find() ? cm.group(1) : filename.replaceAll("\\.[^.]*$", "");
				Matcher tm = TEXT.matcher(xpath);
				while (tm.find())
				{
					String regex = Pattern.quote(tm.group(1));
					Object old = patterns.get(key);
					if (old == null || String.valueOf(old).length() == 0)
					{
						patterns.put(key, regex);
					}
					else if (!String.valueOf(old).contains(regex))
					{
						patterns.put(key, old + "|" + regex);
					}
					if (!keys.contains(key))
					{
						keys.add(key);
					}
				}
			}
			if (!keys.isEmpty())
			{
				LogUtils.setPatterns(patterns, null);
				LogUtils.addCatalogForKeys(uid, keys);
			}
			reply.put("message", SafCoreHandler.SUCCESS);
			reply.put("catalogUid", uid);
			reply.put("patternsKeysExtracted", String.join(",", keys));
		}
		else if ("removeCatalog".equals(action))
		{
			String which = data.get("catalogUpdateURL");
			ArrayList<Preferences> remove = new ArrayList<Preferences>();
			for (String uid : catalogs.childrenNames())
			{
				Preferences c = catalogs.node(uid);
				if (uid.equals(which) || c.get("filename", "").equals(which) || c.get("url", "").equals(which))
				{
					remove.add(c);
				}
			}
			if (remove.isEmpty())
			{
				throw new IllegalArgumentException("No imported catalog " + which);
			}
			SymptomParser.deleteCatalogs(remove);
			reply.put("message", SafCoreHandler.SUCCESS);
			reply.put("patternsKeysExtracted", "");
		}
		else
		{
			throw new IllegalArgumentException("Unknown catalog action " + action);
		}
		return reply.toString();
	}
}
