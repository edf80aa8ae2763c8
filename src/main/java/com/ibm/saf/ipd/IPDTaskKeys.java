/*
 * Defines the shared string constants that name request actions, request and response fields, and
 * JSON keys for the alert and diagnostic tasks in this package, plus one time-span constant.
 * Because the interface extends ICoreTasksKeys, code that implements or references it sees the
 * core keys and these under one type. DiagChecklistItem writes its JSON in toJSON and reads it
 * back in its JSON constructor through SYMPTOM_NAME, SYMPTOM_DESCRIPTION, IS_SERVER and STEPS.
 * Changing one of those values therefore changes the stored format, and JSON written with the old
 * value can no longer be read.
 */
package com.ibm.saf.ipd;

import com.ibm.saf.coreTasks.ICoreTasksKeys;

/**
 * Fields in an interface are implicitly public static final, so the explicit modifiers below add
 * nothing. Each value is a compile-time constant that Java inlines into callers, so a changed
 * value only takes effect in classes that are recompiled.
 */
public interface IPDTaskKeys extends ICoreTasksKeys {

	
	// Following are post-only keys related to alert catalog settings update 
	public static final String CATALOG_IMPORT_URL_KEY = "catalogImportURL";	// When addCatalogSetting is true, this points to the catalog import url
	public static final String CATALOG_UPDATE_URL_KEY = "catalogUpdateURL";	// When updateCatalogSetting is true, this points to the catalog update url
	public static final String ADD_CATALOG = "addCatalog";					// Presence of this key means an alert catalog setting update is being performed; Value is the name of the catalog to be imported
	public static final String REMOVE_CATALOG = "removeCatalog";				// Name of catalog to be removed
    /**
     * The constant name and its value differ here ("getAlerts"), and callers exchange the value,
     * not the constant name.
     */
    public static final String QUERY_ALERTS = "getAlerts";

    public static final String QUERY_OPEN_ALERT_COUNTS = "getOpenAlertCounts";
    public static final String GET_ACTION_DIRECTIVES = "getActionDirectives";
    public static final String GET_ACTION_XML = "getActionXML";
    public static final String GET_ALERT_DETAILS = "getAlertDetails";
    public static final String GET_KNOWN_INST_NAMES = "getKnownInstNames";
    public static final String PERSIST_ALERT_SUMMARY = "persistAlertSummary";
    public static final String CLOSE_ALERT = "closeAlert";
    public static final String UPDATE_ALERT = "updateAlert";

    public static final String STATE = "alertState";
    public static final String ALERT_ID = "alertID";
    public static final String ACTION_DIRECTIVE = "actionDirective";
	public static final String ALERT_SUMMARY = "alertSummary";
	public static final String ALERT_RECURRING_PROBLEM_COUNT = "alertRecurringProblemCount";
	public static final String ALERT_RECURRING_PROBLEM_LAST_CLOSED_BY = "alertRecurringProblemLastClosedBy";
	public static final String ALERT_RECURRING_PROBLEM_INTERVAL = "alertRecurringProblemInterval";
	public static final String ALERT_CBE_CONTEXT = "alertCbeContext";
	public static final String ALERT_COUNTS = "alertCounts";
	public static final String ALERT_LOCKED_BY = "alertLockedBy";
	public static final String ALERT_TOKENS = "alertTokens";
	public static final String ALERT_SUMMARY_URL = "alertSummaryUrl";
    public static final String SET_SYSTEM_WIDE_SETTINGS = "setSystemWideSettings";
    public static final String GET_SYSTEM_WIDE_SETTINGS = "getSystemWideSettings";
    public static final String SYSTEM_WIDE_SETTINGS_HAVE_BEEN_SET = "systemWideSettingsHaveBeenSet";
    public static final String SYSTEM = "system";
    public static final String CHANGE_SUBSCRIPTIONS_URL = "changeSubscriptionsUrl";
	/**
	 * Unlike the camelCase key names around them, these three values are fixed AGF-prefixed codes.
	 * NO_NOTIFICATIONS_MSG and MONITOR_STILL_ACTIVE_MSG below share that form.
	 */
	public static final String CBE_PARSED = "AGF02013";
	public static final String NO_MATCH_FOR_CBE = "AGF02054";
	public static final String ALERT_ALREADY_CLOSED = "AGF02066";

    /**
     * ALERT and ALERT_TYPE begin with a capital letter, unlike most keys here. JSON keys are
     * case-sensitive, so "Alert" and "alert" would be two different fields.
     */
    public static final String ALERT = "Alert";
	public static final String ALERT_DISPLAY_NAME = "displayName";
    public static final String ALERT_DESCRIPTION = "description";
    public static final String ALERT_REPEAT_COUNT = "repeatCount";
    public static final String ALERT_LAST_OCCURRENCE = "latestOccurrence";
    public static final String ALERT_TYPE = "AlertType";
	public static final String ALERT_CLOSED_DATE = "closedDate";
	public static final String ALERT_CLOSED_BY = "closedBy";
	public static final String ALERT_REPORTABLE_DEFECT = "reportableDefect";
	
	/**
	 * Capitalized like ALERT, so lookups must use the exact case shown.
	 */
	public static final String CLOSED_ALERTS = "ClosedAlerts";
	public static final String ACTIVE_ALERTS = "ActiveAlerts";
	 
	public static final String SEVERITY = "severity";
 	public static final String AFFECTED_SOLUTIONS = "affectedSolutions";
 	public static final String AFFECTED_SOLUTION_UIDS = "affectedSolutionUids";
	public static final String AFFECTED_RESOURCES = "affectedResources";
	public static final String ALERT_EARLIEST_OCCURRENCE = "earliestOccurrence";
	public static final String ACTION_DIRECTIVES = "actionDirectives";
	public static final String ALERT_DETAILS = "alertDetails";
	public static final String ALERT_EXTENDED_DETAILS = "extendedAlertDetails";
	public static final String ALERT_SOLUTION = "alertSolution";
	public static final String ACTION_XML = "actionXml";
	public static final String INST_NAMES = "instNames";
	
	
	public static final String PATTERNS_KEYS_EXTRACTED = "patternsKeysExtracted";

	
	// Following is used for auto-verify delivery confirm.
	public static final String AUTOVERIFY = "autoVerify";

	public static final String NO_NOTIFICATIONS_MSG = "AGF02063";
	
	public static final String MONITOR_STILL_ACTIVE_MSG = "AGF02078";
	public static final String ALERT_NOT_FOUND = "alertNotFound";
	
	
	public static final String CLIENT_STEPS = "clientSteps";
	public static final String SERVER_STEPS = "serverSteps";
	public static final String RESOURCE_USER_REPORTED_DIAG = "userReportedDiag";
	public static final String ACTION_GET_STEPS = "getSteps";
	public static final String ACTION_SAVE_CUSTOM_INFO = "saveCustomInfo";

	// LogParserTasks
	// target time plus-or-minus the timewindow (days)
	public static final String TARGET_TIME = "targetTime";
	public static final String TIME_WINDOW = "timeWindow";
	/**
	 * The product is computed as 1000 ms × 60 s × 60 min × 24 h = 86,400,000 in int arithmetic and
	 * then widened to long. It fits below Integer.MAX_VALUE (2,147,483,647), but multiplying by a
	 * further factor such as 30 inside the parentheses gives 2,592,000,000, which overflows int
	 * before the widening.
	 */
	public static final long TWENTY_FOUR_HOURS = (1000 * 60 * 60 * 24);

	// Aspect Log Check Diagnostic Test
	public static final String DIAGNOSTIC_TEST = "iruDiagnostics";
	
	// IPDConfigServlet
	public static final String PROBLEM_DESCRIPTION = "problemDescription";
	public static final String SERVER_MANUAL_STEPS = "serverManualSteps";
	public static final String SYMPTOM_NAME = "symptomName";
	public static final String SYMPTOM_DESCRIPTION = "symptomDescription";
	/**
	 * DiagChecklistItem reads this key with getBoolean, so the stored value must be a JSON boolean
	 * (or a "true"/"false" string, which org.json also accepts).
	 */
	public static final String IS_SERVER = "isServer";
	/**
	 * DiagChecklistItem rebuilds this array in order with getString for each element. A missing
	 * key or a non-string element throws JSONException, which its constructor logs, leaving the
	 * fields read up to that point set and the steps list possibly partly filled.
	 */
	public static final String STEPS = "steps";		// Individual steps, in correct order, NOT markup (like HTML ordered list, etc.)
	public static final String SERVER_CUSTOM_INFO = "serverCustomInfo";
	public static final String CLIENT_CUSTOM_INFO = "clientCustomInfo";
    public static final String CATALOG_UID = "catalogUid";
    public static final String RESET_IPD_CONFIG = "resetIPDConfig";
    
    // method: setServerLocale
    public static final String SERVER_LOCALE = "serverLocale";
    /**
     * Holds the same value as SYSTEM, so both constants address the same field in any map or JSON
     * object they are used with.
     */
    public static final String SYSTEM_LOCALE_KEY = "system";
}
