package com.ibm.bbp.util.resources;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * contains LOGIC
 * instance only (not static)
 * not final
 * 
*/
public class BBPCommonResourceBundleInternal extends ResourceBundle {	
    
    // hashtable of names to resource bundles
	private Hashtable<String, ResourceBundle> bundles = new Hashtable<String, ResourceBundle>();
	
	// hashtable of keys to names (for all bundles)
	private Hashtable<String, String> keyMap = new Hashtable<String, String>();
	
	/**
	 * Every message is logged with CLAS as the class name and the calling method's name.
	 */
	private BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
	
	private String CLAS = BBPCommonResourceBundleInternal.class.getCanonicalName();
	
	// hide ctor
    protected BBPCommonResourceBundleInternal() {
    	super();
    }

    
    /**
     * Looks up a resource bundle by name and adds it.
     * @param bundleName the fully qualified name of the ResourceBundle (not validated)
     */
    protected void addBundle(final String bundleName) {
    	// A null name is ignored without logging a warning. A name already registered is not
    	// replaced.
    	logger.traceFinest("adding bundle: " + bundleName, CLAS, "addBundle");
    
    	if (bundleName != null) {
	    	if (bundles.get(bundleName) == null) {
    			ResourceBundle newBundle = null;
    			
    			try { 
    				// On failure newBundle stays null and addBundle2 records nothing, so a later
    				// call with the same name tries the lookup again.
    				newBundle = ResourceBundle.getBundle(bundleName);
    			}
    			catch (MissingResourceException mre) {
    				logger.severe("caught exception looking up bundle: " + bundleName, CLAS, "addBundle", mre);
    			}
    			addBundle2(bundleName, newBundle);
    		}
	    	else {
	    		logger.warning("bundle has been previously added: " + bundleName, CLAS, "addBundle");
	    	}
    	}
    }

    /**
     * Registers a bundle the caller already has. A null bundle is skipped and its name stays
     * unregistered.
     */
    protected void addBundle(final String bundleName, final ResourceBundle bundle) {
    	logger.traceFinest("adding bundle: " + bundleName, CLAS, "addBundle");
    
    	if (bundleName != null) {
	    	if (bundles.get(bundleName) == null) {
    			addBundle2(bundleName, bundle);
    		}
	    	else {
	    		logger.warning("bundle has been previously added: " + bundleName, CLAS, "addBundle");
	    	}
    	}
    }
    
    private void addBundle2(final String bundleName, final ResourceBundle bundle) {
    	if (bundle != null) {	
	    	// Always stored together with its key mappings. Nothing is removed afterwards, so any
	    	// name in keyMap also has an entry here.
	    	bundles.put(bundleName, bundle);
	    	mapKeys(bundleName, bundle);
    	}
    }
    
	private void mapKeys(final String bundleName, final ResourceBundle bundle) {
    	// ResourceBundle.getKeys includes keys inherited from parent bundles, so those are mapped
    	// to this bundle name too.
    	Enumeration<String> keys = bundle.getKeys();
    	
    	while (keys.hasMoreElements()) {
    		// set the key hashtable to map keys to bundle names (names in bundles hashtable)
    		String curKey = keys.nextElement();
    		
    		// The first bundle to register a key owns it. Later duplicates are logged and dropped,
    		// and the bundle that registered the key first answers for it.
    		if (keyMap.get(curKey) != null) {
    			logger.warning("unable to add key \"" + curKey + "\" for bundle: " + bundleName + " (already added for " + keyMap.get(curKey) + ")", CLAS, "addBundle");
    		}
    		else {
    			keyMap.put(curKey, bundleName);
    		}
    	}    	
    }

    
    /*
     * ResourceBundle overrides
     */
    @Override
    public Enumeration<String> getKeys() {
    	// Returns only keys that some added bundle registered first.
    	return keyMap.keys();
    }

    
	@Override
	protected Object handleGetObject(String key) {
        // Null means unknown here. ResourceBundle.getObject then checks the parent and throws
        // MissingResourceException if it also misses.
        String message = null;
		
        if (key != null) {
	        /*
	         * get bundle name for key
	        */
	        String bundleName = keyMap.get(key);
	        
	        if (bundleName != null) {
		        /*
		         * get bundle (find bundle)
		        */
		        ResourceBundle bundle = bundles.get(bundleName);
		        
		        if (bundle != null) {
		        	try {
			        	// get message for id key, just use string version
				        message = bundle.getString(key); 
		        	}
		        	catch(MissingResourceException e) {
		        		logger.warning("caught exception getting message (id: " + key + ", bundle: " + bundleName + ")", CLAS, "handleGetObject", e);
		        	}
		        }
	        }
        }
        
        return message; // could still be null...
	}

    
    /**
     * Gets a message for any locale (where the related resource bundle has been
     * added). If the locale of the registered resource bundle doesn't match the
     * requested locale, the bundle is looked up again for that locale.
     *
     * @param bundleKey
     *            The id of the resource to get. If null, null is returned.
     * @param locale
     *           (optional null allowed) The locale to use when searching bundles. If null,
     *           the registered bundle or the default locale is used.
     * 
     */
	protected String getString(String bundleKey, Locale locale) {
        String message = null;
		
        if (bundleKey != null) {
	        /*
	         * get bundle name for key
	        */
	        String bundleName = keyMap.get(bundleKey);
	        
	        if (bundleName != null) {
		        /*
		         * get bundle (find bundle)
		        */
	        	ResourceBundle curBundle = bundles.get(bundleName);
	        	
		        // The registered bundle is reused when no locale is asked for or its locale
		        // matches exactly. If it fell back to the root bundle, its locale never equals a
		        // specific request, so the lookup repeats.
		        if (curBundle != null && (locale == null || curBundle.getLocale().equals(locale))) {
		        	try {
			        	// get message for id key, just use string version
				        message = curBundle.getString(bundleKey); 
		        	}
		        	catch(MissingResourceException e) {
		        		logger.warning("caught exception getting message (id: " + bundleKey + ", bundle: " + bundleName + ", locale: " + locale + ")", CLAS, "getString", e);
		        	}
		        }
		        else {
		        	// try again with locale
		        	try {
		        		ResourceBundle localBundle = null;
		        		
		        		// if locale is null, use the default locale
		        		if (locale == null) {
		        			localBundle = ResourceBundle.getBundle(bundleName);
		        		}		
		        		else { // find locale bundle
		        			// ResourceBundle.getBundle caches loaded bundles, so repeat calls here
		        			// do not reread the files.
		        			localBundle = ResourceBundle.getBundle(bundleName, locale);
		        		}
		        		
		        		if (localBundle != null) {
		        			message = localBundle.getString(bundleKey);
		        		}
		        	}
	        		catch(MissingResourceException e) {
	        			logger.warning("caught exception getting message (id: " + bundleKey + ", bundle: " + bundleName + ", locale: " + locale + ")", CLAS, "getString", e);
	        		}
		        }
	        }
        }
        
        return message; // could still be null...
	}

	
	/**
	 * Keys sorted in natural String order, one line each. Keys b→n1 and a→n2 give "\n{\t[ a - n2
	 * ]\n\t[ b - n1 ]\n}\n".
	 */
	protected String getBundleInfo() {
		String bundleInfo = "\n{";
		
		Object[] keys = keyMap.keySet().toArray();
		
		Arrays.sort(keys);
		
		for (int i=0; i<keys.length; i++) {
			bundleInfo = bundleInfo + "\t[ " + keys[i] + " - " + keyMap.get(keys[i]) + " ]\n";
		}
		
		bundleInfo = bundleInfo + "}\n";
		
		return bundleInfo;
	}
}
