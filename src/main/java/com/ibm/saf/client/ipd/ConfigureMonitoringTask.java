/*
 * Builds a request that configures event monitoring and email alerting, sends it through the base
 * Task with JSON encoding, and reads the server's reply back into its own fields. Callers set an
 * action and the fields they need; getRequestData copies only the set values into the inherited
 * data map, where unset strings are null and unset numbers are non-positive. setResult parses the
 * reply according to the action, filling alert and mail fields, represented locales and a
 * per-monitor Properties map, or a MonitoringSettings per solution key. The email list and locale
 * are shared state: setEmails strips "*locale" suffixes into locale and sameLocale, and
 * adjustEmails puts them back when the request is built.
 */
package com.ibm.saf.client.ipd;

import com.ibm.saf.client.IResult;
import com.ibm.saf.client.Task;
import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureMonitoringTask extends Task {
	public static final String copyright0 = "Licensed Materials - Property of Example Corp";
	public static final String copyright1 = "5724-S81 ";
	public static final String copyright2 =
		"(C) Copyright Example Corp 2007 All Rights Reserved.";
	public static final String copyright3 =
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Class name passed to the logger when setResult catches an exception.
	 */
	private static final String CLAS = ConfigureMonitoringTask.class
			.getCanonicalName();
	/**
	 * Task identifier passed, with the "/saf/xml/" path, to the base Task constructor.
	 */
	protected static String CONFIGURE_MONITORING_TASK = "com.ibm.saf.ipd.ConfigureMonitoringTask";
	/**
	 * Keys copied from each monitor's JSON object into its Properties in setMonitors; the
	 * per-monitor getters read these same keys back.
	 */
	public static final String MONITOR_SETTINGS_KEYS[] = new String[] {
			"componentType", "logFileName", "adapterFileName",
			"pollingInterval", "solutionName", "middlewareIdentifier" };

	private String action;
	private String instName;
	private String message;
	private String componentType;
	private String logFileName;
	private String adapterFileName;
	/**
	 * -1 marks "not set": getRequestData sends pollingInterval, and likewise mailPort, only when
	 * it is greater than zero.
	 */
	private int pollingInterval;
	private String solution;
	private String mailServer;
	private int mailPort;
	private String emails;
	private String emailFromAddress;
	private String consoleHost;
	private String consoleUrl;
	private String changeSubscriptionsUrl;
	private String consoleTargetWindow;
	private String locale;
	private boolean enabled;
	/**
	 * True while every email in the list carries the same "*locale" suffix; only then does
	 * adjustEmails append locale to each address.
	 */
	private boolean sameLocale;
	private String resource;
	private String system;
	private java.util.ArrayList<String> representedLocales;
	/**
	 * Monitor name to its settings; stays null when the reply has no monitorList or an empty one.
	 */
	private HashMap<String, java.util.Properties> monitors;
	private java.util.HashMap<String, MonitoringSettings> monitoringSettings;
	private boolean systemWideSettingsHaveBeenSet;
	/**
	 * Starts as the JVM default locale string and is replaced only when a settings reply contains
	 * serverLocale.
	 */
	private String serverLocale;

	public ConfigureMonitoringTask(String action, String instName) {
		super("/saf/xml/", CONFIGURE_MONITORING_TASK);
		// Field defaults are assigned first; setAction and setInstName below then overwrite action
		// and instName with the arguments as given.
		this.action = "enable";
		this.instName = null;
		this.message = null;
		this.componentType = null;
		this.logFileName = null;
		this.adapterFileName = null;
		this.pollingInterval = -1;
		this.solution = null;
		this.mailServer = null;
		this.mailPort = -1;
		this.emails = null;
		this.emailFromAddress = null;
		this.consoleHost = null;
		this.consoleUrl = null;
		this.changeSubscriptionsUrl = null;
		this.consoleTargetWindow = null;
		this.locale = null;
		this.enabled = true;
		this.sameLocale = true;
		this.resource = null;
		// Because system defaults to "localhost", getRequestData sends a system entry unless
		// setSystem(null) is called.
		this.system = "localhost";
		this.representedLocales = null;
		this.monitors = null;
		this.monitoringSettings = null;
		this.systemWideSettingsHaveBeenSet = false;
		this.serverLocale = Locale.getDefault().toString();

		setAction(action);
		setInstName(instName);

		// Only "enable" and "disable" change the enabled state; any other action leaves it at
		// true.
		if (action != null) {
			/*
			 * if the action is set as enable/disable, then set the enable state
			 * accordingly
			 */
			if (action.equals("enable")) {
				setEnabled(true);
			} else if (action.equals("disable")) {
				setEnabled(false);
			}
		}
		setEncoding(ENCODING_JSON);
	}

	public java.util.Hashtable<String, String> getRequestData() {
		/*
		 * returns a map of the data values for the ConfigureMonitoringTask
		 * since there are several actions supported, only include data values
		 * in the map when they are set
		 */
		data.put("action", getAction());
		// enabledState is sent for every action, as the string "true" or "false".
		data.put("enabledState", Boolean.toString(isEnabled()));
		if (system != null)
			data.put("system", system);
		if (instName != null)
			data.put("inst_name", instName);
		if (componentType != null)
			data.put("componentType", componentType);
		if (logFileName != null)
			data.put("logFileName", logFileName);
		if (adapterFileName != null)
			data.put("adapterFileName", adapterFileName);
		if (pollingInterval > 0)
			data.put("pollingInterval", "" + pollingInterval);
		if (solution != null)
			data.put("solutionName", solution);
		if (mailServer != null)
			data.put("smtpServerName", mailServer);
		if (mailPort > 0)
			data.put("smtpPort", "" + mailPort);
		if (emails != null) {
			// The list is sent in "address*locale" form when one locale applies to all addresses.
			String adjustedEmails = adjustEmails(emails);
			data.put("emailList", adjustedEmails);
		}
		if (consoleUrl != null)
			data.put("consoleURI", consoleUrl);
		if (changeSubscriptionsUrl != null)
			data.put("changeSubscriptionsUrl", changeSubscriptionsUrl);
		if (consoleTargetWindow != null)
			data.put("consoleTargetWindow", consoleTargetWindow);
		if (resource != null)
			data.put("middlewareIdentifier", resource);
		if (consoleHost != null)
			data.put("consoleHost", consoleHost);
		// The sender name or address travels under the key alertFromName.
		if (emailFromAddress != null)
			data.put("alertFromName", emailFromAddress);

		return super.getRequestData();
	}

	/**
	 * Example: emails "a@x,b@y" with locale "fr" and sameLocale true gives "a@x*fr,b@y*fr". With
	 * mixed locales the list is returned unchanged, since setEmails kept the suffixes in that
	 * case.
	 */
	private String adjustEmails(String emails) {
		// format is: email*locale
		String adjustedEmails = emails;
		if (sameLocale && locale != null) {
			StringBuilder sb = new StringBuilder();
			String[] array = emails.split(",");
			for (int i = 0; i < array.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(array[i]);
				sb.append("*");
				sb.append(locale);
			}
			adjustedEmails = sb.toString();
		}
		return adjustedEmails;
	}

	public void setResult(IResult r) {
		try {
			// The base class records the result before this method reads the fields it needs from
			// the JSON.
			super.setResult(r);

			JSONObject j = r.toJSON();
			if (j != null) {
				setMessage(j.getString("message"));

				// The two settings-reading actions share one reply layout; any other action only
				// updates the message.
				if (this.action.equals("getEventMonitorSettings")
						|| this.action.equals("getSystemWideSettings")) {
					setEnabled(j.getBoolean("enabledState"));

					representedLocales = BaseAlert.getStringAsList(j
							.getString("representedLocales"));
					// An empty list replaces null so callers can iterate representedLocales
					// without a null check.
					if (representedLocales == null)
						representedLocales = new java.util.ArrayList<String>();

					if (j.contains("serverLocale"))
						serverLocale = j.getString("serverLocale");

					// setEmails runs before the other fields and may set locale from the suffixes
					// in the reply's email list.
					setEmails(j.getString("emailList"));
					setMailPort(j.getInt("smtpPort"));
					setMailServer(j.getString("smtpServerName"));
					setEmailFromAddress(j.getString("alertFromName"));
					setMonitors(j);

					if (j.contains("systemWideSettingsHaveBeenSet"))
						setSystemWideSettingsHaveBeenSet(j
								.getBoolean("systemWideSettingsHaveBeenSet"));

				} else if (action.equals("getAllMonitoringSettings")) {
					// A new map is created on every such reply; if the reply has no "settings"
					// object the map stays empty rather than null.
					monitoringSettings = new HashMap<String, MonitoringSettings>();
					JSONObject settings = j.getJSONObject("settings");
					if (settings != null) {
						Iterator i = settings.keys();
						while (i.hasNext()) {
							String solutionUID = (String) i.next();
							MonitoringSettings ms = new MonitoringSettings(
									solutionUID, settings
											.getJSONObject(solutionUID));
							monitoringSettings.put(solutionUID, ms);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the reply is logged and swallowed, so fields set before
			// the failure keep their new values.
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}
	}

	/**
	 * Returns the map's key set, or null when there are no monitors, so callers must check for
	 * null.
	 */
	public Set<String> getMonitorsNames() {
		if (monitors != null && !monitors.isEmpty()) {
			Set<String> res = monitors.keySet();
			return res;
		} else
			return null;
	}

	/**
	 * monitorList is a comma-separated list of names, and each name is also the key of a JSON
	 * object in the same reply holding that monitor's settings.
	 */
	private void setMonitors(JSONObject j) throws JSONException {
		if (!j.contains("monitorList")) {
			monitors = null;
			return;
		} else {
			String strMonitorsiNames = j.getString("monitorList");
			if (strMonitorsiNames == null || strMonitorsiNames.length() == 0) {
				monitors = null;
				return;
			}

			// Example: "m1,m2" yields two entries, built from j.getJSONObject("m1") and
			// j.getJSONObject("m2").
			String[] monitorsNames = strMonitorsiNames.split(",");

			for (String monitorName : monitorsNames) {
				JSONObject jsonMonitor = j.getJSONObject(monitorName);
				Properties props = new Properties();

				for (String monitorSettingsKey : MONITOR_SETTINGS_KEYS) {
					String value = jsonMonitor.getString(monitorSettingsKey);
					// Properties is a Hashtable and rejects null values, so absent settings are
					// skipped rather than stored.
					if (value != null)
						props.put(monitorSettingsKey, value);
				}

				// The map is created lazily, on the first monitor name processed.
				if (monitors == null)
					monitors = new HashMap<String, Properties>();
				monitors.put(monitorName, props);
			}
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAdapterFileName() {
		return adapterFileName;
	}

	public void setAdapterFileName(String adapterFileName) {
		this.adapterFileName = adapterFileName;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getConsoleUrl() {
		return consoleUrl;
	}

	public void setConsoleUrl(String consoleUrl) {
		this.consoleUrl = consoleUrl;
	}

	public String getConsoleTargetWindow() {
		return consoleTargetWindow;
	}

	public void setConsoleTargetWindow(String consoleTargetWindow) {
		this.consoleTargetWindow = consoleTargetWindow;
	}

	public String getEmails() {
		return emails;
	}

	/**
	 * Trims the input and treats a blank list as null. Example: "a@x*fr,b@y*fr" stores "a@x,b@y",
	 * sets locale to "fr" if none is set, and leaves sameLocale true; "a@x*fr,b@y*de" sets
	 * sameLocale false, clears locale and keeps the raw string with its suffixes.
	 */
	public void setEmails(String emails) {
		if (emails == null) {
			this.emails = null;
		} else {
			emails = SharedUtils.trimUtil(emails);
			if (emails.length() == 0) {
				this.emails = null;
			} else {
				String locale = null;
				this.sameLocale = true;
				StringBuilder sb = new StringBuilder();
				String[] array = emails.split(",");
				for (int i = 0; i < array.length; i++) {
					// The asterisk is escaped because split takes a regular expression; an entry
					// without "*" gives one element and does not affect the locale check.
					String[] info = array[i].split("\\*");
					if (info.length == 2) {
						if (locale == null)
							locale = info[1];
						else if (!locale.equals(info[1])) {
							sameLocale = false;
							// Stopping here leaves sb incomplete, but the mixed-locale branch
							// below discards it and stores the original string.
							break;
						}
					}

					if (i > 0)
						sb.append(",");

					sb.append(info[0]);
				}

				if (sameLocale) {
					// An already set locale wins over the one taken from the suffixes; when no
					// entry had a suffix, the local locale is null and nothing changes.
					if (getLocale() == null)
						setLocale(locale);
					this.emails = sb.toString();
				} else {
					setLocale(null);
					this.emails = emails;
				}
			}
		}
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public String getMailServer() {
		return mailServer;
	}

	public void setMailServer(String mailServer) {
		this.mailServer = mailServer;
	}

	public int getPollingInterval() {
		return pollingInterval;
	}

	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public java.util.ArrayList<String> getRepresentedLocales() {
		return representedLocales;
	}

	public String getLogFileName(String monitorName) {
		return getPropertyFromMonitor(monitorName, "logFileName", "");
	}

	public String getAdapterFileName(String monitorName) {
		return getPropertyFromMonitor(monitorName, "adapterFileName", "");
	}

	public String getPollingInterval(String monitorName) {
		return getPropertyFromMonitor(monitorName, "pollingInterval", "");
	}

	public String getSolutionNames(String monitorName) {
		return getPropertyFromMonitor(monitorName, "solutionName", "");
	}

	public String getComponentTypes(String monitorName) {
		return getPropertyFromMonitor(monitorName, "componentType", "");
	}

	public String getResource(String monitorName) {
		return getPropertyFromMonitor(monitorName, "middlewareIdentifier", "");
	}

	/**
	 * Returns defaultValue when there are no monitors, when monitorName is unknown, or when that
	 * monitor lacks the property; every caller in this class passes "".
	 */
	private String getPropertyFromMonitor(String monitorName, String property,
			String defaultValue) {

		String propertyFromMonitor = defaultValue;

		if (monitors == null)
			return propertyFromMonitor;

		Properties details = monitors.get(monitorName);
		if (details == null)
			return propertyFromMonitor;

		propertyFromMonitor = details.getProperty(property, defaultValue);

		return propertyFromMonitor;
	}

	/**
	 * @param consoleHostParam
	 *            name/ip of the server where the console is running
	 */
	public void setConsoleHost(String consoleHostParam) {
		consoleHost = consoleHostParam;
	}

	/**
	 * @param emailFromAddressParam
	 *            name or/and address of the sender of the email
	 */
	public void setEmailFromAddress(String emailFromAddressParam) {
		emailFromAddress = emailFromAddressParam;
	}

	/**
	 * @return the monitoringSettings
	 */
	public java.util.HashMap<String, MonitoringSettings> getMonitoringSettings() {
		// Null until a getAllMonitoringSettings reply has been processed by setResult.
		return monitoringSettings;
	}

	public String getEmailFromAddress() {
		return emailFromAddress;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	/**
	 * @return the change subscriptions URL
	 */
	public String getChangeSubscriptionsUrl() {
		return changeSubscriptionsUrl;
	}

	/**
	 * @param changeSubscriptionsUrl
	 *            the change subscriptions URL
	 */
	public void setChangeSubscriptionsUrl(String changeSubscriptionsUrl) {
		this.changeSubscriptionsUrl = changeSubscriptionsUrl;
	}

	/**
	 * @return whether the system wide settings have been set
	 */
	public boolean isSystemWideSettingsHaveBeenSet() {
		return systemWideSettingsHaveBeenSet;
	}

	/**
	 * @param systemWideSettingsHaveBeenSet
	 *            whether the system wide settings have been set
	 */
	public void setSystemWideSettingsHaveBeenSet(
			boolean systemWideSettingsHaveBeenSet) {
		this.systemWideSettingsHaveBeenSet = systemWideSettingsHaveBeenSet;
	}

	/**
	 * @return the server locale
	 */
	public String getServerLocale() {
		return serverLocale;
	}
}
