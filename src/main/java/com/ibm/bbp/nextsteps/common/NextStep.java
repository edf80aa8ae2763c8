/*
 * Wraps one next-step record held as JSON and reads and writes its fields. The outer source object
 * holds the record under the NextStepsTaskKeys.OBJ_STEP key, and every accessor works on that
 * inner data object, so changes show in what toJSON returns. Per-locale entries live under the
 * files key, each keyed by genLocaleKey, plus a default entry rebuilt from the English one;
 * getters try the requested locale first and fall back to default. The add methods fill in the
 * category and a file path, URI or help id for each supported locale, and their overloads that
 * take a bundle name call setTitle first so each entry already has its translated text. Failures
 * are logged and swallowed, so setters return normally and getters return null or a fixed default.
 */
package com.ibm.bbp.nextsteps.common;

import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.VisualMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************
 * Common Data entity 
 * 
 *
 */
public class NextStep {

    /* For logging */
    private static final String CLAS = NextStep.class.getCanonicalName();
    /**
     * Shared by every instance; each caught exception is reported through it as a severe entry
     * with a method label, and the error is not rethrown.
     */
    private static BBPLogger logger = BBPLoggerFactory.getLogger(NextStepsConstants.NS_LOG_NAME, null);
    
    /* Categories of next steps */
    public static enum CATEGORY {
        /**
         * Values are stored in the JSON with toString and read back in getCategoryAsEnum with
         * valueOf, so renaming a constant leaves stored records unreadable as enums.
         */
        README,
        SETUP,
        OPT_SETUP,
        COOL_THINGS,
        SOFTWARE,
        MARKET_PLACE,
        REFERENCE
    }

    /* JSON keys */
    protected static final String APP_ID = "appid";
    /**
     * These keys are used inside each per-locale entry of the files object, while APP_ID, UUID,
     * SERVER, DATE_POSTED and SOFT_DEL sit directly in the data object.
     */
    public static final String TEXT = "text";
    public static final String CAT = "category";    // category
    public static final String URI = "uri";
    public static final String HELP_ID = "helpid";
    private static final String UUID = "uuid";
    protected static final String FILES = "files";
    public static final String FILE_LOC = "fileLoc";
    public static final String DATE_POSTED = "datePosted";
    public static final String FS_ID = "fileSrvId";
    public static final String SOFT_DEL = "softDeleted";
    public static final String SERVER ="server";     // server that this was posted to
   
    /* Version */
    protected static final int DATA_VERSION = 1;
    
    /* Source */
    private JSONObject source = null;
    /**
     * Inner record found under NextStepsTaskKeys.OBJ_STEP in source; every getter and setter reads
     * it, so it must be non-null before any of them is called.
     */
    private JSONObject data = null;
    
    /* Message to send */
    private VisualMessage msg = null;
    
    public static final String ANONYMOUS_ID = "anonymous";
    
    public String getAppId () {
        return data.optString(APP_ID, null);
    }
    
    public void setAppId (String id) {
        try {
            // Null or empty ids become ANONYMOUS_ID, so a record built through the String
            // constructor carries an app id once this succeeds.
            if ((id == null) || (id.equals(""))) {
                id = ANONYMOUS_ID;
            }
            data.put(APP_ID, id);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "setAppID", e);
        }
    }
    
    public String getUuid() {
        return data.optString(UUID, null);
    }
    
    public String getServer () {
        // When no server was set, the record reports localhost, and correctHostname uses this
        // value as the text to replace.
        return data.optString(SERVER, "localhost");
    }
    
    public void setServer (String server) {
        try {
            data.put(SERVER, server);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "setServer", e);
        }
    }
    
    public String getTitle () {
        return getTitle(Locale.getDefault());
    }
    
    /**
     * Looks up the entry for the locale's key and falls back to the default entry; a missing text
     * key raises JSONException, which is logged and turns into null.
     */
    public String getTitle (Locale l) {
        try {
            JSONObject files = null;
            files = getFiles();
            if (files == null) return null;
            String locale = genLocaleKey(l);
            String defaultLocale = "default";
            JSONObject theData = files.optJSONObject(locale);
            if (theData == null) {
                theData = files.optJSONObject(defaultLocale);
            }
            return theData.getString(TEXT);
        } catch (JSONException e) {
            logger.severe("nxtStepExp", CLAS, "getTitle", e);
        }
        return null;
    }
    
    /**
     * Writes the translated title into each supported locale's entry, creating the files object
     * and entries as needed. Example: bundle text "Install {0}" with tokens {"Server"} becomes
     * "Install Server". Null tokens are replaced by empty strings in the caller's own array before
     * formatting, and with a null tokens array the bundle text is stored unformatted.
     */
    public void setTitle (String resourceBundleName, String key, String [] tokens) {
        try {
            JSONObject link = data.optJSONObject(FILES);
            if ( link == null) {
                link = new JSONObject();
                data.put(FILES, link);
            }
            for (Locale l : getSupportedLocales()) {
                JSONObject localeLink = link.optJSONObject(genLocaleKey(l));

                if (localeLink == null) {
                    localeLink = new JSONObject();
                    link.put(genLocaleKey(l), localeLink);
                }
                try {
                    ResourceBundle bundle = ResourceBundle.getBundle(resourceBundleName, l);
                    String text = bundle.getString(key);
                    if (tokens!=null) {
                        for (int j=0; j<tokens.length; j++) {
                            if (tokens[j]==null) {
                                tokens[j] = "";
                            }
                        }
                        text = MessageFormat.format(text, tokens);
                    }
                    localeLink.put(TEXT, text);
                    // The English text also becomes the default entry, but as a new object holding
                    // only the text, so any category or link previously copied there is dropped;
                    // the combined add overloads call setTitle before the plain add method for
                    // this reason.
                    if (l.equals(Locale.ENGLISH)) {
                        localeLink = new JSONObject();
                        link.put("default", localeLink);
                        localeLink.put(TEXT, text);
                    }
                } catch (MissingResourceException e) {
                    if (localeLink.optString(TEXT, null) == null) {
                        localeLink.put(TEXT, "No title set");
                    }
                }
            }
        } catch (JSONException e) {
            logger.severe("nxtStepExp", CLAS, "setTitle", e);
        }
    }

    
    /**
     * Reads the category from the default entry alone; without that entry getJSONObject throws,
     * which is logged and yields null.
     */
    public String getCategory() {
        try {
            JSONObject files = getFiles();
            if (files == null) return null;
            String locale = "default";
            JSONObject localeLink = files.getJSONObject(locale);
            return localeLink.getString(CAT);
        } catch (JSONException e) {
            logger.severe("nxtStepExp", CLAS, "getCategory", e);
        }
        return null;
    }
    
    public CATEGORY getCategoryAsEnum () {
        String cat = getCategory();
        // A record with no category is treated as OPT_SETUP; an unknown category string makes
        // valueOf throw IllegalArgumentException, which is not caught here.
        if (cat == null ) return CATEGORY.OPT_SETUP;
        return CATEGORY.valueOf(cat);
    }

    public String getFsId () {
        return getFsId(Locale.getDefault());
    }
    
    /**
     * Same locale-then-default lookup as getTitle, but it returns null when neither entry exists
     * or the entry has no file server id, and it logs any exception.
     */
    public String getFsId(Locale l) {
        try {
            JSONObject files = null;
            files = getFiles();
            if (files == null) return null;            
            String locale = genLocaleKey(l);
            String defaultLocale="default";
            JSONObject theData = files.optJSONObject(locale);
            if (theData == null) {
                theData = files.optJSONObject(defaultLocale);
            }
            if (theData == null) return null;
            return theData.optString(FS_ID, null);        
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "getFsId", e);
        }
        return null;
    }

    public String getUri () {
        return getUri(Locale.getDefault());
    }
    
    /**
     * Returns the URI of the locale's entry or the default one; a missing uri key, as when addUris
     * found no URL for that locale, raises JSONException, which is logged and gives null.
     */
    public String getUri (Locale l) {
        try {
            JSONObject files = null;
            files = getFiles();
            if (files == null) return null;
            String locale = genLocaleKey(l);
            String defaultLocale = "default";
            JSONObject theData = files.optJSONObject(locale);
            if (theData == null) {
                theData = files.optJSONObject(defaultLocale);
            }
            return theData.getString(URI);
        } catch (JSONException e) {
            logger.severe("nxtStepExp", CLAS, "getUri", e);
        }
        return null;
    }    
    
    
    public File getFileLocation () {
        return getFileLocation(Locale.getDefault());
    }
    
    public File getFileLocation (Locale l) {
        try {
            JSONObject files = null;
            files = getFiles();
            if (files == null) return null;
            String locale = genLocaleKey(l);
            String defaultLocale = "default";
            JSONObject theData = files.optJSONObject(locale);
            if (theData == null) {
                theData = files.optJSONObject(defaultLocale);
            }
            // getString raises JSONException when the entry has no fileLoc, which is logged and
            // returns null; an empty path also yields null rather than a File for the empty
            // string.
            String location = theData.getString(FILE_LOC);
            if ((location == null) || (location.equals(""))) return null;
            return new File(location);
        } catch (JSONException e) {
            logger.severe("nxtStepExp", CLAS, "getUri", e);
        }
        return null;
    }    
    public void setUuid (String id) {
        try {
            data.put(UUID, id);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "setAppID", e);
        }
    }
    
    /**
     * Creates and sets up the empty data entity
     */
    private void createEmptyData () throws JSONException {
        // source wraps data under OBJ_STEP, the same shape the JSONObject constructor expects, and
        // dataFormat records the version that constructor checks.
        source = new JSONObject(); 
        data = new JSONObject();
        source.put(NextStepsTaskKeys.OBJ_STEP, data);
        data.put("dataFormat", DATA_VERSION);
    }
    
    public void setMessage (VisualMessage msg) {
        this.msg = msg;
        // Stamps the given message with the current time in milliseconds as its UUID, so the
        // caller's message object is changed too.
        msg.setUUID(System.currentTimeMillis()+"");
    }
    
    public VisualMessage getMessage () {
        return msg;
    }
    
    /**
     * Wrap this data in getting from incoming data sources
     * @param jo
     */
    public NextStep (JSONObject jo) {
        // Problems are only logged and construction completes: with a null argument or no OBJ_STEP
        // key, data stays null, and a newer dataFormat is logged while the record is still
        // wrapped.
        try {
            source = jo;
            if ((jo == null) || (null == (data = jo.optJSONObject(NextStepsTaskKeys.OBJ_STEP)))) {
                throw new Exception("Invalid JSON object on constructor");
            }
            if (data.optInt("dataFormat") > DATA_VERSION) {
                throw new Exception("Unsupported data version");
            }
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "constructor", e);
        }
    }

    public NextStep (String appId) {
        try {
            // createEmptyData must run first because setAppId writes into data.
            createEmptyData();
            setAppId(appId);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "constructor", e);
        }
    }
    
    /**
     * Generates the locale key
     */
    public static String genLocaleKey (Locale l) {
        // Delegates to MessageCenterMessage so next-step entries are keyed the same way as message
        // center messages.
        return MessageCenterMessage.genLocaleKey(l);
    }
    
    /*
     * Gets the supported locales
     */
    public static Locale [] getSupportedLocales () {
        return MessageCenterMessage.getSupportedLocales();
    }
    
    /**
     * For each supported locale, records the category and the canonical path of the file to show.
     * The file is chosen by exact locale, then by language alone, then English: for a locale such
     * as fr_CA with only fr and en files in the map, the fr file is used.
     */
    public void addFiles (Map<Locale, File> files, CATEGORY cat) {
        try {
            JSONObject link = data.optJSONObject(FILES);
            if ( link == null) {
                link = new JSONObject();
                data.put(FILES, link);
            }
            for (Locale l : getSupportedLocales()) {
                JSONObject localeLink = link.optJSONObject(genLocaleKey(l));
                if (localeLink == null) {
                    localeLink = new JSONObject();
                    link.put(genLocaleKey(l), localeLink);
                }
                localeLink.put(CAT, cat.toString());
                File f = files.get(l);
                if (f==null) {
                    f = files.get(new Locale(l.getLanguage()));
                    if (f==null) {
                        f = files.get(Locale.ENGLISH);
                    }
                }
                // A missing or nonexistent file throws FileNotFoundException, caught by the outer
                // handler and logged; entries for locales already processed stay written and the
                // remaining locales are skipped.
                if ((f==null) || (!f.exists())) {
                    throw new FileNotFoundException(f == null ? genLocaleKey(l) : f.getCanonicalPath());
                }
                localeLink.put(FILE_LOC, f.getCanonicalPath());
                // Locales without a title get a placeholder so every entry written here has text.
                if (localeLink.optString(TEXT, null) == null) {
                    localeLink.put(TEXT, "No title set");
                }
                // For English the default entry is rebuilt from scratch with the path, text and
                // category, replacing whatever default held before.
                if (l.equals(Locale.ENGLISH)) {
                    String englishText = localeLink.optString(TEXT, null);
                    if (englishText == null) {
                        englishText = "No title set";
                    }
                    localeLink = new JSONObject();
                    link.put("default", localeLink);
                    localeLink.put(FILE_LOC, f.getCanonicalPath());
                    localeLink.put(TEXT, englishText);
                    localeLink.put(CAT, cat.toString());
                }
            }
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addFiles", e);
        }
    }

    public void addFiles (Map<Locale, File> files, String resourceBundleName, String key, String [] tokens, CATEGORY cat) {
        try {
            // Titles go in before the links so addFiles copies the English title into the rebuilt
            // default entry.
            setTitle(resourceBundleName, key, tokens);
            addFiles (files, cat);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addFiles", e);
        }
    }
    
    /**
     * Same locale fallback and default handling as addFiles, but it stores a URL without checking
     * it; a locale with no URL under any fallback gets a null value, which org.json's put treats
     * as removing the uri key.
     */
    public void addUris (Map<Locale, String> urls, CATEGORY cat) {
        try {
            JSONObject link = data.optJSONObject(FILES);
            if ( link == null) {
                link = new JSONObject();
                data.put(FILES, link);
            }
            for (Locale l : getSupportedLocales()) {
                JSONObject localeLink = link.optJSONObject(genLocaleKey(l));
                if (localeLink == null) {
                    localeLink = new JSONObject();
                    link.put(genLocaleKey(l), localeLink);
                }
                localeLink.put(CAT, cat.toString());
                String url = urls.get(l);
                if (url == null) {
                    url = urls.get(new Locale (l.getLanguage()));
                    if (url==null) {
                        url = urls.get(Locale.ENGLISH);
                    }
                }

                localeLink.put(URI, url);
                if (localeLink.optString(TEXT, null) == null) {
                    localeLink.put(TEXT, "No title set");
                }
                if (l.equals(Locale.ENGLISH)) {
                    String englishText = localeLink.optString(TEXT, null);
                    if (englishText == null) {
                        englishText = "No title set";
                    }
                    localeLink = new JSONObject();
                    link.put("default", localeLink);
                    localeLink.put(URI, url);
                    localeLink.put(TEXT, englishText);
                    localeLink.put(CAT, cat.toString());
                }
            }
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addURLs", e);
        }
    }
    
    public void addUris (Map<Locale, String> urls, String resourceBundleName, String key, String [] tokens, CATEGORY cat) {
        try {
            setTitle(resourceBundleName, key, tokens);
            addUris (urls, cat);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addFiles", e);
        }
    }
    
    
    
    /**
     * Mirrors addUris, storing a help id under HELP_ID instead of a URL.
     */
    public void addHelpIds (Map<Locale, String> links, CATEGORY cat) {
        try {
            JSONObject link = data.optJSONObject(FILES);
            if ( link == null) {
                link = new JSONObject();
                data.put(FILES, link);
            }
            for (Locale l : getSupportedLocales()) {
                JSONObject localeLink = link.optJSONObject(genLocaleKey(l));
                if (localeLink == null) {
                    localeLink = new JSONObject();
                    link.put(genLocaleKey(l), localeLink);
                }
                localeLink.put(CAT, cat.toString());
                String helpid = links.get(l);
                if (helpid == null) {
                    helpid = links.get(new Locale(l.getLanguage()));
                    if (helpid==null) {
                        helpid = links.get(Locale.ENGLISH);
                    }
                }

                localeLink.put(HELP_ID, helpid);
                if (localeLink.optString(TEXT, null) == null) {
                    localeLink.put(TEXT, "No title set");
                }
                if (l.equals(Locale.ENGLISH)) {
                    String englishText = localeLink.optString(TEXT, null);
                    if (englishText == null) {
                        englishText = "No title set";
                    }
                    localeLink = new JSONObject();
                    link.put("default", localeLink);
                    localeLink.put(HELP_ID, helpid);
                    localeLink.put(TEXT, englishText);
                    localeLink.put(CAT, cat.toString());
                }
            }
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addHelpIds", e);
        }
    }

    public void addHelpIds (Map<Locale, String> links, String resourceBundleName, String key, String [] tokens, CATEGORY cat) {
        try {
            setTitle(resourceBundleName, key, tokens);
            addHelpIds(links, cat);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "addHelpLinks", e);
        }
    }
    
    public String getHelpId () {
        return getHelpId(Locale.getDefault());
    }
    
    /**
     * Returns null when there is no files object or the chosen entry has no help id.
     */
    public String getHelpId (Locale l) {
            JSONObject files = null;
            files = getFiles();
            if (files == null) return null;
            String locale = genLocaleKey(l);
            String defaultLocale = "default";
            JSONObject theData = files.optJSONObject(locale);
            if (theData == null) {
                theData = files.optJSONObject(defaultLocale);
            }
            return theData.optString(HELP_ID,null);
    }
    

    
    
    /**
     * Returns the per-locale map, or null when no title or link has been added yet.
     */
    public JSONObject getFiles () {
        return data.optJSONObject(FILES);
    }
    
    /**
     * Returns the outer wrapper, not the inner record, so the result can be passed back to the
     * JSONObject constructor.
     */
    public JSONObject toJSON() {
        return source;
    }
    /**
     * Prunes out all locales that are not the client locale or the default
     * @param clientLocale
     */
    public void prune (Locale clientLocale) {
        // Keeps only the client's locale entry and the default entry, compared case-insensitively;
        // if the client key is fr and the entries are fr, de and default, only de is removed.
        String sClientLocale = genLocaleKey(clientLocale);
        String backupLocale = "default";
        JSONObject joContent = data.optJSONObject(FILES);
        if (joContent != null) {
            Iterator<String> keys = joContent.keys();
            // Keys are collected first and removed after iteration, since removing while iterating
            // the key set would disturb the iterator.
            List<String> toRemove = new ArrayList<String>();
            while (keys.hasNext()) {
                String locale = keys.next();
                if (! (locale.equalsIgnoreCase(sClientLocale) || locale.equalsIgnoreCase(backupLocale))) {
                    toRemove.add(locale);
                }
            }
            for (String lang : toRemove) {
                joContent.remove(lang);
            }
        }
    }
    
    /**
     * Replaces the recorded server name with newServer inside each entry's text and uri; category
     * and fileLoc are untouched and the SERVER field itself is not updated. Null or empty input
     * does nothing.
     */
    public void correctHostname (String newServer) {
        try {
            if ((newServer == null) || (newServer.equals(""))) {
                return ;
            }
            String orgServer = getServer();
            JSONObject joContent = data.optJSONObject(FILES);
            if (joContent != null) {
                Iterator<String> keys = joContent.keys();
                while (keys.hasNext()) {
                    String locale = keys.next();
                    // This local shadows the data field and holds one locale entry.
                    JSONObject data = joContent.optJSONObject(locale);
                    if (data != null) {
                        String text = data.optString(TEXT, null);
                        if (text != null) {
                            // replaceAll treats orgServer as a regular expression and newServer as
                            // a replacement pattern, so characters such as dots or dollar signs
                            // carry their regex meaning.
                            text = text.replaceAll(orgServer, newServer);
                            data.put(TEXT, text);
                        }
                        String link = data.optString(URI, null);
                        if (link != null) {
                            link = link.replaceAll(orgServer, newServer);
                            data.put(URI, link);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "correctHostname", e);
        }
    }
    public long getDatePosted () {
        // A result of -1 means no posting time has been stored.
        return data.optLong(DATE_POSTED, -1);
    }
    
    public void setDatePosted (long time ) {
        try {
            data.put(DATE_POSTED, time);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "setAppID", e);
        }
    }
    
    public boolean getSoftDeleted () {
        // Defaults to false when the flag was never set.
        return data.optBoolean(SOFT_DEL, false);
    }
    
    public void setSoftDeleted (boolean del) {
        try {
            data.put(SOFT_DEL, del);
        } catch (Exception e) {
            logger.severe("nxtStepExp", CLAS, "setAppID", e);
        }
    }

 }
