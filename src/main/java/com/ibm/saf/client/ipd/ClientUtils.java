package com.ibm.saf.client.ipd;

import com.ibm.saf.ipd.BaseAlert;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains methods for extracting alert data from JSON responses.
 */
public class ClientUtils {

    // @formatter:off
    public final static String copyright0 = "Licensed Materials - Property of IBM";
    public final static String copyright1 = "5724-S81 ";
    public final static String copyright2 = "(C) Copyright IBM Corporation 2007 All Rights Reserved.";
    public final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    // @formatter:on

    private final static String CLAS = ClientUtils.class.getCanonicalName();

    /**
     * Creates a new instance.
     */
    public ClientUtils() {
    }

    /**
     * Extract the alerts from the given response.
     * 
     * @param response
     *            the response object
     * 
     * @return the alerts list
     * 
     * @throws JSONException
     */
    public static ArrayList<BaseAlert> extractAlerts(final JSONObject response) throws JSONException {

        ArrayList<BaseAlert> alertsVector = null;

        // get the JSON array named Alert
        final JSONArray alertsJsonArray = response.getJSONArray("Alert");

        final int count = alertsJsonArray.length();
        // Both branches return a non-null list, so an empty "Alert" array gives an empty list,
        // never null.
        if (count == 0) {

            alertsVector = new ArrayList<BaseAlert>(0);
        } else {

            alertsVector = new ArrayList<BaseAlert>(count);
            // for every alert JSON object in the array
            for (int i = 0; i < count; i++) {

                // A bad element stops the whole call: the exception propagates and no partial list
                // is returned.
                final JSONObject jAlert = alertsJsonArray.getJSONObject(i);

                final BaseAlert alert = extractAlert(jAlert);

                // Alerts keep the order of the JSON array.
                alertsVector.add(alert);
            }
        }

        return alertsVector;
    }

    /**
     * Extract the alert from the given alert JSON object.
     * 
     * @param jAlert
     *            the alert JSON object
     * 
     * @return the alert set of values
     * 
     * @throws JSONException
     */
    public static BaseAlert extractAlert(final JSONObject jAlert) throws JSONException {

        // create the alert object and load the values proper
        final BaseAlert alert = new BaseAlert();

        // set the alert id
        alert.setAlertUid(jAlert.getInt("alertID"));

        // set the severity
        alert.setSeverity(jAlert.getInt("severity"));

        // set the solution name(s) where this alert occurred
        alert.setAffectedSolutions(jAlert.getString("affectedSolutions"));

        // set the solution uid(s) where this alert occurred
        alert.setAffectedSolutionUids(jAlert.getString("affectedSolutionUids"));

        // set the resource names where this alert occurred
        alert.setAffectedResources(jAlert.getString("affectedResources"));

        // set the earliest occurrence
        alert.setEarliestOccurrence(jAlert.getLong("earliestOccurrence"));

        // set the latest occurrence
        alert.setLatestOccurrence(jAlert.getLong("latestOccurrence"));

        // set the repeat count
        alert.setRepeatCount(jAlert.getInt("repeatCount"));

        // set the display name
        alert.setDisplayName(jAlert.getString("displayName"));

        // set the description
        alert.setDescription(jAlert.getString("description"));

        // set the alert type code
        alert.setState(jAlert.getInt("AlertType"));

        // set the closed date
        alert.setCloseDate(jAlert.getLong("closedDate"));

        // set the closed by userid
        alert.setClosedByUserid(jAlert.getString("closedBy"));

        // set the locked by userid
        alert.setLockedByUserid(jAlert.getString("alertLockedBy"));

        // set the reportable defect indicator
        alert.setReportableDefect(jAlert.getBoolean("reportableDefect"));

        // if we have a recurring problem
        if (jAlert.contains("alertRecurringProblemCount")) {

            // set the recurring problem count
            alert.setRecurringProblemCount(jAlert.getInt("alertRecurringProblemCount"));

            // set the recurring problem interval
            alert.setRecurringProblemInterval(jAlert.getInt("alertRecurringProblemInterval"));

            // set the recurring problem last closed by
            alert.setRecurringProblemLastClosedBy(jAlert.getString("alertRecurringProblemLastClosedBy"));
        }

        // if we have an action directives array
        if (jAlert.contains("actionDirectives")) {

            // The key is known to be present here, and the helper also maps a null array to an
            // empty one.
            final JSONArray jArray = jAlert.getJSONArray("actionDirectives");
            final String[] actionDirectives = extractActionDirectives(jArray);
            alert.setActionDirectives(actionDirectives);
        }

        // if we have a problem context section
        if (jAlert.contains("alertCbeContext")) {

            // Each entry is a "name=value" string; see extractCbeContext for which entries are
            // kept.
            final JSONArray jArray = jAlert.getJSONArray("alertCbeContext");
            final Properties problemContext = extractCbeContext(jArray);
            alert.setProblemContext(problemContext);
        }

        // if we have a url of the detailed alert
        if (jAlert.contains("alertSummaryUrl")) {

            // set the url of the detailed alert
            alert.setSummaryUrl(jAlert.getString("alertSummaryUrl"));
        }

        // if we have an alert solution
        if (jAlert.contains("alertSolution")) {

            // An empty string is stored as null, so callers see null for both. If the key is
            // absent, setSolution is never called and the alert keeps its default.
            final String solution = jAlert.getString("alertSolution");

            // if the solution is null Or it has no length
            if (solution == null || solution.length() == 0) {

                // clear out the alert solution
                alert.setSolution(null);
            } else {

                // set the alert solution
                alert.setSolution(solution);
            }
        }

        // The optional blocks above only set a value when their key is present. Only the count key
        // is checked for the recurring problem group; the interval and last-closed-by keys are
        // then read as if required.
        return alert;
    }

    /**
     * Extract the alerts action directives from the given array.
     * 
     * @param array
     *            the JSON array or null
     * 
     * @return the action directives, empty if the array is null
     * 
     * @throws JSONException
     */
    public static String[] extractActionDirectives(final JSONArray array) throws JSONException {

        String[] actionDirectives = null;

        // A null array gives a zero-length array, so callers never receive null.
        if (array != null) {

            final int count = array.length();

            // The array is sized exactly to the JSON length and keeps its order.
            actionDirectives = new String[count];

            for (int i = 0; i < count; i++) {

                final String directive = array.getString(i);
                actionDirectives[i] = directive;
            }
        } else {

            actionDirectives = new String[0];
        }

        return actionDirectives;
    }

    /**
     * Extract the problem context from the given array.
     * 
     * @param array
     *            the JSON array or null
     * 
     * @return a non-null problem context properties instance
     * 
     * @throws JSONException
     */
    public static Properties extractCbeContext(final JSONArray array) throws JSONException {

        if (array == null) {

            // A null array gives an empty Properties instance rather than null.
            return new Properties();
        }

        final int count = array.length();

        // Only entries that split into exactly two parts are stored. For example, "host=srv1"
        // gives host to srv1, and "=v" gives an empty name. "a=b=c" splits into three parts and is
        // dropped. "flag" is dropped, and so is "key=", because split discards the trailing empty
        // string. A repeated name keeps its last value.
        final Properties problemContext = new Properties();

        // for each element in the array
        for (int i = 0; i < count; i++) {

            // get the string (name=value)
            final String nameValue = array.getString(i);

            // split the name/value
            final String[] split = nameValue.split("=");

            // if we have the split
            if (split.length == 2) {

                // put the name and value
                problemContext.put(split[0], split[1]);
            }
        }

        return problemContext;
    }

}
