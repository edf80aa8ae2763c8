package com.ibm.saf.ipd;

import com.ibm.saf.ipd.symptom.ScriptMetaData;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;
import com.ibm.saf.server.util.ServerUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <br>
 * LogUtils - This class provides constants and utilities related
 * to the Enterprise logging.
 */
public class LogUtils implements ILogTraceCommands{

    private static final String className = LogUtils.class.getCanonicalName();
    
		private static final String copyright0 = "Licensed Materials - Property of Example Corp";
		
		private static final String copyright1 = "5724-S81 ";
		
		private static final String copyright2 = "(C) Copyright Example Corp 2005, 2007  All Rights Reserved.";
		
		private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure " +
												 "restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/** Delimiter for log type and its Api override */
	public static final String LOG_TYPE_DELIM = ":";
	
    /** Delimiter for log patterns */
    public static final String LOG_PATTERN_DELIM = ";";
    
    /** Delimiter for middleware filename */
    public static final String MIDDLEWARE_DELIM = "^";
    
    /** log replacement field for middleware */
    public static final String LOG_REP_MIDDLEWARE = "IRU_MIDDLEWARE";
    
    /** log replacement field for polling interval */
    public static final String LOG_REP_POLLING = "IRU_POLLINGINTERVAL";
    
    /** log replacement field for dir */
    public static final String LOG_REP_DIRECTORY = "IRU_DIRECTORY";
    
    /** log replacement field for filename */
    public static final String LOG_REP_FILENAME = "IRU_FILENAME";
    
    /** log replacement field for pattern key */
    public static final String LOG_REP_PATTERNKEY = "IRU_PATTERNKEY";
    
    /** log replacement field for monitor key */
    public static final String LOG_REP_MONITORKEY = "IRU_MONITORKEY";
    
    /** log replacement field for time format*/
    public static final String LOG_REP_TIME_FORMAT = "IRU_TIMEFORMAT";

	

    public LogUtils(){
		super();
	}
	
	/**
	 * Formats a context string for an instance of WAS instance.
	 * 
	 * @param sWasPort  WAS port.
	 * @param sInstanceName  Instance name in WAS.
	 * 
	 * @return Formatted context string.
	 */
	public static String formatContextForWAS(String sWasPort, String sInstanceName) {
	    // For ("9080", "server1") this gives "9080:server1", the form the two getters below split.
	    return sWasPort+":"+sInstanceName;
	}
	
	/**
	 * Gets the profile from a WAS context string.
	 * 
	 * @param sContext  Context string returned from the WAS logging module
	 * 
	 * @return WAS profile.
	 */
	public static String getProfileFromWASContext(String sContext) {
		// Only the first colon splits, so "9080:a:b" gives port "9080" and profile "a:b". A
		// context without a colon gives null, and a null context throws NullPointerException.
		int iSplit = sContext.indexOf(":");
		if(iSplit == -1) {
			return null;
		} else {
			String sProfile = SharedUtils.trimUtil(sContext.substring(iSplit+1)); 
			return sProfile;
		}
	}
	
	/**
	 * Gets the port from a WAS context string.
	 * 
	 * @param sContext  Context string returned from the WAS logging module
	 * 
	 * @return Port of the WAS context string.
	 */
	public static String getPortFromWASContext(String sContext) {
		int iSplit = sContext.indexOf(":");
		if(iSplit == -1) {
			return null;
		} else {
			String sPort = SharedUtils.trimUtil(sContext.substring(0, iSplit));
			return sPort;
		}
	}
	
	/**
	 * Formats a context string for the Database instance.
	 * 
	 * @param sExt  Context string returned from the Logging engine for the database extension.
	 * @param sInstance  Instance name of the database.
	 * @param sDatabase Name of the database.
	 * @param sInstallPath Install path of DB2.
	 * 
	 * @return Context string for the Database.
	 */
	public static String formatContextForDatabase(String sExt, String sInstance, String sDatabase, String sInstallPath) {
		// For ("DB2", "inst1", "SAMPLE", "/opt/db2") this gives "DB2@1@inst1@2@SAMPLE@3@/opt/db2".
		// Each marker is three characters long, which is why the getters skip iSplit + 3. A part
		// that itself contains a marker text shifts the splits.
		return sExt + "@1@" +  sInstance + "@2@" + sDatabase + "@3@" + sInstallPath;
	}	

	/**
	 * Gets the install path contained in a Database context string.
	 *
	 * @param sContext  Context string returned from the Logging engine for the database extension.
	 * @return Install path inside the DB2 context string.
	 */
	public static String getInstallPathFromDBContext(String sContext) {
		// The install path is everything after the final "@3@", trimmed.
		int iSplit = sContext.lastIndexOf("@3@");		
		if(iSplit == -1) {
			return null;
		} else {
			String sDatabase = SharedUtils.trimUtil(sContext.substring(iSplit + 3)); 
			return sDatabase;
		}
	}

	/**
	 * Gets the database name contained in a Database context string.
	 *
	 * @param sContext  Context string returned from the Logging engine for the database extension.
	 * @return Database name inside the DB2 context string.
	 */
	public static String getDatabaseFromDBContext(String sContext) {
		int iSplit = sContext.lastIndexOf("@2@");
		if(iSplit == -1) {
			return null;
		} else {
			int iEnd = sContext.lastIndexOf("@3@");
			// The database name is the text between the last "@2@" and the last "@3@". The context
			// must hold "@3@" after "@2@", otherwise substring throws
			// StringIndexOutOfBoundsException.
			String sDatabase = SharedUtils.trimUtil(sContext.substring(iSplit + 3, iEnd)); 
			return sDatabase;
		}
	}
	
	/**
	 * Gets the instance contained in a Database context string.
	 *
	 * @param sContext  Context string returned from the Logging engine for the database extension.
	 * @return Instance inside the DB2 context string.
	 */
	public static String getInstanceFromDBContext(String sContext) {
		int iSplit = sContext.indexOf("@1@");
		if(iSplit == -1) {
			return null;
		} else {
			int iEnd = sContext.lastIndexOf("@2@");
			// The instance is the text between the first "@1@" and the last "@2@". The context
			// must hold "@2@" after "@1@", otherwise substring throws
			// StringIndexOutOfBoundsException.
			String sInstance = SharedUtils.trimUtil(sContext.substring(iSplit + 3, iEnd)); 
			return sInstance;
		}
	}
	
	/**
	 * Gets the extension contained in a Database context string.
	 *
	 * @param sContext  Context string returned from the Logging engine for the database extension.
	 * @return Extension name inside the DB2 context string.
	 */
	public static String getExtFromDBContext(String sContext) {
		int iSplit = sContext.indexOf("@1@");
		if(iSplit == -1) {
			return null;
		} else {
			String sExt = SharedUtils.trimUtil(sContext.substring(0, iSplit)); 
			return sExt;
		}
	}

	/**
	 * Retrieves the patterns that are used to locate log patterns inside of log files.
	 * 
	 * The log types are retrieved along with the java pattern matching expressions, which are
	 * then used to search the log files for special log event strings.
	 * 
	 * @return HashMap of log types and pattern strings.
	 */
	public static HashMap<String, Object> getPatterns()
	{
        HashMap<String, Object> patternMap = new HashMap<String, Object>();
        try
        {
        	Preferences root = Preferences.systemRoot();
        	// Each child node name under this path is a log type.
        	Preferences patternNode = root.node("/com/ibm/saf/server/logPatterns");
        	String[] logTypeNodes = patternNode.childrenNames();
    		
        	for(int i = 0; i < logTypeNodes.length; i++) {
        		Preferences type = patternNode.node(logTypeNodes[i]);
                // A type node without a "pattern" value maps to "".
                patternMap.put(logTypeNodes[i], type.get("pattern", ""));
        	}
        } 
        catch(BackingStoreException e) {
            LogFactory.getLogger().log(900, 200, className, "getPatterns", 
	    			IpdResources.get().getString("commonBackingStoreException"), e);
        }
        return patternMap;
	}
	
	/**
	 * This is a convenience API to set the patterns based on a String string.
	 * It more easily works with serially generated results that store log
	 * patterns as serialized strings, rather than maps.
	 * 
	 * @param patterns String string of patterns
	 * @param clear true means clear out the previously stored patterns
	 */
	public static void setPatterns(String patterns, boolean clear)
	{
		// Nothing happens when clear is false and the string is null or empty. When clear is true
		// and no valid entry is found, the empty map makes the other overload remove the whole
		// pattern tree.
		if(clear || (patterns != null && patterns.length() != 0))
		{
			HashMap<String, Object> patternMap = clear ? new HashMap<String, Object>() : getPatterns();
			// Entries are separated by ';', so a pattern can never contain ';'. A null string is
			// read as empty.
			StringTokenizer strtk = new StringTokenizer(patterns != null ? patterns : "", LOG_PATTERN_DELIM);
			while(strtk.hasMoreElements()) {
				String pattern = strtk.nextToken();
			   		
			   	// The limit of 2 splits only at the first colon, so "was:ERROR.*:x" gives type
			   	// "was" and pattern "ERROR.*:x". Tokens with no colon are logged and skipped.
			   	String[] typeAndPattern = pattern.split(LOG_TYPE_DELIM, 2);
			   		
			   	if (typeAndPattern.length != 2){	
		   			LogFactory.getLogger().log(900, 200, className, "setPatterns", 
								IpdResources.get().getString("alertInvalidPatternString", new String[]{pattern}));
		   			continue;
			   	}
			   		
			   	String typeStr = typeAndPattern[0];
			   	String patternStr = typeAndPattern[1];
			   		
			   	// When a type appears twice, the later entry wins.
			   	patternMap.put(typeStr, patternStr);
			}
			
			// The map replaces every stored pattern; when clear is false it already holds the
			// stored types, so only a true clear removes types absent from the string.
			setPatterns(patternMap, null);
		}
	}
	
	/**
	 * This API stores the log patterns used encoded as a hash map into protected
	 * preferences. For each Pattern entry in the protected preferences, this
 	 * routine stores the pattern's name as the preferences node name and the 
	 * pattern text as a "pattern" preference value.  If no patterns are 
	 * specified, the preferences tree is removed.
	 * @param patterns  Hashmap of patterns to monitor
	 * @param locale the locale used for NLS string lookups
	 * @return "successful" status of operation
	 */
	public static String setPatterns(HashMap patterns, Locale locale)
	{	
		try
		{
	    	// The locale is used only for the returned status text; the logged message uses the
	    	// default lookup.
	    	if (locale == null) {
	    		locale = java.util.Locale.getDefault();
	    	}
			Preferences root = Preferences.systemRoot();
			
			//Get the pattern node
			Preferences patternNode = root.node("/com/ibm/saf/server/logPatterns");
			
			//Clear the pattern
			if (patterns == null || patterns.isEmpty())
			{
				// Removing the tree also drops the "catalogs" values kept on each type node by
				// addCatalogForKeys.
				patternNode.removeNode();
			}
			else
			{
				String[] logTypeNodes = patternNode.childrenNames();
				
				for (int i = 0; i < logTypeNodes.length; i++) {
					//Get the log type
					String logType = logTypeNodes[i];
					// Stored types missing from the new map are removed first, so the tree ends up
					// holding exactly the map's keys.
					if (!patterns.containsKey(logType)) {
						patternNode.node(logType).removeNode();
					}
				}
	
				//Store each pattern
				Iterator<String> keys = patterns.keySet().iterator();
				while (keys.hasNext()) {
					//Get the log type
					String logType = keys.next();
							
					Preferences typeNode = patternNode.node(logType);
							
					String pats = null;
					Object oPatterns = patterns.get(logType);
					if (oPatterns != null) {
						// List entries are joined with a trailing comma, so ["a", "b"] is stored
						// as "a,b,".
						if (oPatterns instanceof ArrayList<?>){
							@SuppressWarnings("unchecked")
							ArrayList<String> alPatterns = (ArrayList<String>)oPatterns;
							StringBuffer sbPatterns = new StringBuffer();
							for (int j = 0; j < alPatterns.size(); j++) {
								sbPatterns.append(alPatterns.get(j));
								sbPatterns.append(",");
							}
							pats	= sbPatterns.toString();
						}
						else if (oPatterns instanceof String) {
							pats = (String)oPatterns;
						}
					}
	        		// Each map value must be a non-null String or ArrayList; otherwise pats stays
	        		// null and Preferences.put throws NullPointerException.
	        		typeNode.put("pattern", pats);
				}
			}
			
			//Force flush to backend store
			patternNode.flush();
		}
		catch(BackingStoreException e) {
			LogFactory.getLogger().log(900, 200, className, "setPatterns", 
	    			IpdResources.get().getString("commonBackingStoreException"), e);
            // The failure result is the localized "failed" text, a colon, and the localized
            // backing-store message.
            return IpdResources.get().getString("commonFailed", locale)+":"+
			   		IpdResources.get().getString("commonBackingStoreException", locale);
		}
		
		return IpdResources.get().getString("commonSuccessful", locale);
	}
	
	/**
	 * Appends the catalog UID to the "catalogs" value of every key in the patternKeys
	 * list that matches an existing pattern node. The catalog UIDs of one key are
	 * stored as a semicolon-terminated list.
	 * @param catalogUid         the unique identifier for the catalog
	 * @param patternKeys        arraylist of keys used to lookup pre-existing preference objects to map to
	 */
	public static void addCatalogForKeys(String catalogUid, ArrayList<String> patternKeys)
	{
	    if ((patternKeys == null) || (patternKeys.isEmpty()) || (catalogUid == null) || (catalogUid.trim().length() == 0)) {
	        return;
	    }

	    // Each UID is stored with a trailing ';', so adding "c1" and then "c2" to an empty value
	    // gives "c1;c2;", and an already-listed UID is not appended again.
	    String fullCat = catalogUid + ";";

		try {
            //Get the pattern node
            Preferences root = Preferences.systemRoot();
            Preferences patternNode = root.node("/com/ibm/saf/server/logPatterns");
            boolean stored = false;
            Iterator<String> keys = patternKeys.iterator();
            while (keys.hasNext()) {
                //Get the key
                String key = keys.next();
                
                // nodeExists is used so that keys without a stored pattern are skipped rather than
                // created as empty nodes.
                if (patternNode.nodeExists(key)) {
                    Preferences keyNode = patternNode.node(key);
                    String catalogList = keyNode.get("catalogs", "");
                    if ((";" + catalogList).indexOf(";" + fullCat) < 0) {
                        keyNode.put("catalogs", catalogList + fullCat);
                        stored = true;
                    }
                }
            }
            // The store is flushed only when at least one value changed.
            if (stored) {
                // Force flush to backend store
                patternNode.flush();
            }
		}
		catch(BackingStoreException e) {
		    LogFactory.getLogger().log(900, 200, className, "addCatalogForKeys", 
	    			IpdResources.get().getString("commonBackingStoreException"), e);
		}
	}

	/**
	 * Removes the catalog UID from the "catalogs" value of every pattern node.
	 * Pattern nodes left without any catalog are removed.
	 * @param catalogUid the unique identifier for the catalog
	 * @return names of the removed pattern nodes, or null for an empty catalog UID
	 */
	public static ArrayList<String> removeCatalogFromKeys(String catalogUid)
	{
	    if ((catalogUid == null) || (catalogUid.trim().length() == 0)) {
            return null;
        }
	    
	    ArrayList<String> removedKeys = new ArrayList<String>();
	    String fullCat = catalogUid + ";";
	    
	    try {
            //Get the pattern node
            Preferences root = Preferences.systemRoot();
            Preferences patternNode = root.node("/com/ibm/saf/server/logPatterns");
            boolean stored = false;
            String[] keys = patternNode.childrenNames();
            int ii = 0;
            while (ii < keys.length) {
                String key = keys[ii];
                Preferences keyNode = patternNode.node(key);
                String catalogList = keyNode.get("catalogs", "");
                String padded = ";" + catalogList;
                if (padded.indexOf(";" + fullCat) >= 0) {
                    // replace drops every occurrence of the UID from the list.
                    while (padded.indexOf(";" + fullCat) >= 0) {
                        padded = padded.replace(";" + fullCat, ";");
                    }
                    catalogList = padded.substring(1);
                    if (catalogList.equals("")) {
                        // The name is read before removeNode, and a node left without catalogs is
                        // removed together with its pattern.
                        removedKeys.add(keyNode.name());
                        keyNode.removeNode();
                    }
                    else {
                        keyNode.put("catalogs", catalogList);
                    }
                    
                    stored = true;
                }
                ii++;
            }
            if (stored) {
                // Force flush to backend store
                patternNode.flush();
            }
		}
		catch(BackingStoreException e) {
		    LogFactory.getLogger().log(900, 200, className, "removeCatalogFromKeys", 
	    			IpdResources.get().getString("commonBackingStoreException"), e);
		}
		
		// The list is empty when nothing matched. After a backing-store failure it holds only the
		// names removed before the failure.
		return removedKeys;
	}    


	
    /**
     * Generates a time format string usable by the <code>SimpleDateFormat</code>
     * class to get the time format for the current locale, with millisecond
     * resolution and time zone added after the seconds and a 24-hour clock.
     * Falls back to "yy.MM.dd HH:mm:ss:SSS z".
     * @return time format String 
     */
    public static String getTimeFormat() 
    { 
        String timeFormat = "yy.MM.dd HH:mm:ss:SSS z";
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
     	// The fallback pattern is kept when the locale's formatter is not a SimpleDateFormat,
     	// since only that class exposes its pattern.
     	if (df instanceof SimpleDateFormat) { 
     		SimpleDateFormat sdf = (SimpleDateFormat) df; 
     		timeFormat = sdf.toPattern();
     		// insert millisecond resolution right after seconds
     		int tlen = timeFormat.length();
     		// Millisecond and zone fields go right after the last seconds letter, and any
     		// remainder such as an AM/PM marker is kept after them. For a pattern such as "M/d/yy
     		// h:mm:ss a", sloc is 14 and the result is "M/d/yy h:mm:ss:SSS z a" before the clock
     		// changes below. With no 's' in the pattern, sloc is 0 and ":SSS z" ends up in front
     		// of the whole pattern.
     		int sloc = timeFormat.lastIndexOf('s') + 1;
     		String newFormat = timeFormat.substring(0, sloc) + ":SSS z";
     		if (sloc < tlen) newFormat += timeFormat.substring(sloc, tlen);
     	
     		// The letters h, K and k all become H so the result uses a 0-23 clock, and each 'a'
     		// becomes a blank that trim drops at the ends. The example above ends as "M/d/yy
     		// H:mm:ss:SSS z".
     		newFormat = newFormat.replace('h', 'H');
     		newFormat = newFormat.replace('K', 'H');
     		newFormat = newFormat.replace('k', 'H');
     		newFormat = newFormat.replace('a', ' ');
     		newFormat = newFormat.trim();
     		timeFormat = newFormat;
     	}
     	return timeFormat;
    }
	
	/**
	 * Get the symptom sub-dir name (ie. the relative path) for the given symptom UID.
	 * 
	 * @param symptomCatalogUid
	 * @return sub-dir name
	 */
	public static String getSymptomSubDirName(String symptomCatalogUid) {
		String relativePath = getCatalogFilename(symptomCatalogUid);
		// Only the text after the last dot is dropped: filename "catalog.xml" with UID "123" gives
		// "catalog_123". An empty filename gives "_123".
		int lastIdx = relativePath.lastIndexOf(".");
		if(lastIdx > -1) {
			relativePath = relativePath.substring(0, lastIdx);
		}
		relativePath += "_" + symptomCatalogUid;
		return relativePath;
	}
	
	/**
	 * Return the filename component of the document root absolute path of the
	 * symptom catalog for a given symptom catalog UID.
	 * @param catalogUid
	 * @return catalog filename
	 */
	public static String getCatalogFilename(String catalogUid) {
	    String catalogFilename = null;
	    // Retrieve preference object from the syptomCatalog preference node
	    Preferences root = Preferences.systemRoot();
	    Preferences symptomNode = root.node("/com/ibm/saf/server/symptomCatalog/" + catalogUid);
	    if (symptomNode == null) {
	    	LogFactory.getLogger().log(500, 300, className, "getCatalogFilename", 
			IpdResources.get().getString("commonNullValue", new String[]{"symptomNode"}));
	       return "";
	    }
	    catalogFilename = symptomNode.get("filename", "");
	    // A whitespace-only filename counts as missing, and "" is returned.
	    if(SharedUtils.trimUtil(catalogFilename).equals("")) {
	    	LogFactory.getLogger().log(500, 300, className, "getCatalogFilename", 
	    			IpdResources.get().getString("commonNullValue", new String[]{"filename"}));
	    	return "";
	    }
	    return catalogFilename;
	}
	
	/**
	 * Return the version of the symptom catalog for a given symptom catalog UID.
	 * @param catalogUid
	 * @return catalog version String
	 */
	public static String getCatalogVersion(String catalogUid) {
	    // Retrieve preference object from the syptomCatalog preference node
	    Preferences root = Preferences.systemRoot();
	    Preferences symptomNode = root.node("/com/ibm/saf/server/symptomCatalog/" + catalogUid);
	    if (symptomNode == null) {
	    	LogFactory.getLogger().log(500, 300, className, "getCatalogVersion", 
			IpdResources.get().getString("commonNullValue", new String[]{"symptomNode"}));
	       return "";
	    }
	    // A missing version gives "", unlike getCatalogURL, which gives null.
	    String catalogVersion = symptomNode.get("version", "");
	    return catalogVersion;
	}
	
	/**
	 * Return the URL of the symptom catalog for a given symptom catalog UID.
	 * @param catalogUid
	 * @return catalog URL, or null if none is stored
	 */
	public static String getCatalogURL(String catalogUid) {
	    String  catalogURL = null;
	    if (catalogUid == null || catalogUid.length() == 0) {
	    	return catalogURL;
	    }
	    
	    // Retrieve preference object from the syptomCatalog preference node
	    Preferences root = Preferences.systemRoot();
	    Preferences symptomNode = root.node("/com/ibm/saf/server/symptomCatalog/" + catalogUid);
	    if (symptomNode == null) {
	    	LogFactory.getLogger().log(500, 300, className, "catalogUid", 
			IpdResources.get().getString("commonNullValue", new String[]{"symptomNode"}));
	       return catalogURL;
	    }
	    // A missing "url" value gives null.
	    catalogURL = symptomNode.get("url", null);
	    return catalogURL;
	}

	public static String getFullyQualifiedActionDirective(
			String symptomSubDirName, String actionDirective) {
		// The doc root is joined to "saf_symptoms" as it stands. The sub-dir and directive follow,
		// each after the platform separator.
		String fullActionFilePath = ServerUtils.getDocRoot() + "saf_symptoms" + 
			File.separatorChar + symptomSubDirName + File.separatorChar + actionDirective;
		return fullActionFilePath;
	}

	public static ScriptMetaData getActionXMLMetaData(
			File actionFile) throws Exception {

		ScriptMetaData sMeta = null;
		// Null is returned only for a missing file. Errors while loading propagate to the caller.
		if(actionFile.exists() == false) {
			return null;
		}
		
		// The same sub-dir name selects both the Ant script directory under "scripts" and the
		// properties directory under "saf_symptoms".
		String symptomSubDirName = getSymptomSubDirName(actionFile);
		File antScriptDir  = new File(ServerUtils.getDocRoot() + "scripts"+File.separatorChar + symptomSubDirName);
		File propsDir  = new File(ServerUtils.getDocRoot() + "saf_symptoms" + 
				File.separatorChar + symptomSubDirName);
		sMeta = new ScriptMetaData();
		sMeta.loadFromFile(actionFile, antScriptDir, propsDir);		
		return sMeta;
	}
	
	/**
	 * Retrieves the symptoms sub-directory name from the absolute
	 * path of an action xml file
	 * @param actionFile the fully qualified action file
	 * @return symptom sub-dir name
	 */
	public static String getSymptomSubDirName(File actionFile) {
		
		if(actionFile == null) {
			return "";
		}
		// The action file path must have a parent component; getParentFile returns null for a bare
		// file name.
		File parent = actionFile.getParentFile();
		return parent.getName();
	}
}
