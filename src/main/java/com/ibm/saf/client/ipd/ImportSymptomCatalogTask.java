/*
 * Builds a client request that asks the server to import or update a symptom catalog, then holds
 * what the server sends back. The constructor fixes the request path and task name, sets the
 * action and selects JSON encoding. getRequestData copies the action and any catalog URLs into the
 * inherited data map before handing off to the base class. setResult stores the result through the
 * base class, then reads a message and a pattern-key string from the JSON reply, logging rather
 * than throwing on failure.
 */
package com.ibm.saf.client.ipd;

import com.ibm.saf.client.IResult;
import com.ibm.saf.client.Task;
import com.ibm.saf.server.external.LogFactory;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Task that requests an import of a symptom catalog.
 */
public class ImportSymptomCatalogTask extends Task {

    // @formatter:off
    public final static String copyright0 = "Licensed Materials - Property of IBM";
    public final static String copyright1 = "5724-S81 ";
    public final static String copyright2 = "(C) Copyright IBM Corporation 2007 All Rights Reserved.";
    public final static String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    // @formatter:on

    private static final String CLAS = ImportSymptomCatalogTask.class.getCanonicalName();

    private String action;
    private String catalogImportUrl;
    private String catalogUpdateUrl;
    private String message;
    private String patternKeysExtracted;

    /**
     * Task name given to the base constructor; it is not final, so reassigning it changes only
     * tasks built afterwards.
     */
    protected static String IMPORT_SYMPTOM_CATALOG_TASK = "com.ibm.saf.ipd.ImportSymptomCatalogTask";

    /**
     * Instantiates a new import symptom catalog task.
     * 
     * @param action
     *            the action to perform
     */
    public ImportSymptomCatalogTask(final String action) {

        super("/saf/xml/", ImportSymptomCatalogTask.IMPORT_SYMPTOM_CATALOG_TASK);

        // This default is overwritten at once by setAction(action), so the constructor argument
        // always wins, even when it is null.
        this.action = "addCatalog";
        this.catalogImportUrl = null;
        this.catalogUpdateUrl = null;
        this.message = null;
        this.patternKeysExtracted = null;

        setAction(action);
        setEncoding(ENCODING_JSON);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.saf.client.Task#getRequestData()
     */
    @Override
    public Hashtable<String, String> getRequestData() {

        // Action is written on every call, while each URL entry below is added only when its field
        // is non-null.
        this.data.put("action", this.action);

        if (getCatalogImportUrl() != null) {
            this.data.put("catalogImportURL", getCatalogImportUrl());
        }

        if (getCatalogUpdateUrl() != null) {
            this.data.put("catalogUpdateURL", getCatalogUpdateUrl());
        }

        return super.getRequestData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.saf.client.Task#setResult(com.ibm.saf.client.IResult)
     */
    @Override
    public void setResult(final IResult result) {

        final String METHOD = "setResult";

        try {

            // The base class records the result first, so even if reading the JSON fails below,
            // the raw result is kept.
            super.setResult(result);
            final JSONObject response = result.toJSON();
            if (response != null) {

                // Message is set before the pattern keys, so if the second lookup throws, the new
                // message stays and the pattern keys keep their old value.
                setMessage(response.getString("message"));
                // The reply key is spelled "patternsKeysExtracted", unlike the field name; a
                // missing key makes org.json throw JSONException, which the catch below handles.
                setPatternKeysExtracted(response.getString("patternsKeysExtracted"));
            }
        } catch (final Exception e) {

            // The exception is logged with class and method name and then swallowed, so callers
            // see no failure from setResult.
            LogFactory.getLogger().exception(ImportSymptomCatalogTask.CLAS, METHOD, e);
        }
    }

    /**
     * @param patternKeysExtracted
     *            the patternKeysExtracted to set
     */
    private void setPatternKeysExtracted(final String patternKeysExtracted) {
        this.patternKeysExtracted = patternKeysExtracted;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return this.action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(final String action) {
        this.action = action;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * @return the catalogImportUrl
     */
    public String getCatalogImportUrl() {
        return this.catalogImportUrl;
    }

    /**
     * @param catalogImportUrl
     *            the catalogImportUrl to set
     */
    public void setCatalogImportUrl(final String catalogImportUrl) {
        this.catalogImportUrl = catalogImportUrl;
    }

    /**
     * @return the catalogUpdateUrl
     */
    public String getCatalogUpdateUrl() {
        return this.catalogUpdateUrl;
    }

    /**
     * @param catalogUpdateUrl
     *            the catalogUpdateUrl to set
     */
    public void setCatalogUpdateUrl(final String catalogUpdateUrl) {
        this.catalogUpdateUrl = catalogUpdateUrl;
    }

    /**
     * @return the patternKeysExtracted
     */
    public String getPatternKeysExtracted() {
        return this.patternKeysExtracted;
    }
}
