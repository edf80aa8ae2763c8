package com.ibm.bbp.util.countryinfo;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.aspectj.CommonLogging;
import com.ibm.icu.util.StringTokenizer;

import java.text.Collator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class AbstractCountryInfo {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5731-UDT (C) "
			+ "COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted "
			+ "Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	
	private Locale locale = null;
	private Hashtable<String, String> resource = new Hashtable<String, String>();
	private String[] keys = null;
	private String[] values = null;
	
	protected abstract String getResourceName();

/**
 * This method is used in the View validation to check the code
 * passed in against a data source that is relevant to the code.
 * @param code
 *
 * @ibm-spi-impl
 */
public abstract void isValid(String code)
	throws BBPException;

/**
 * Default constructor
 *
 * @ibm-private
 */
public AbstractCountryInfo() {
	this(Locale.getDefault());
}

/**
 * Constructor
 *
 * @ibm-private
 */
public AbstractCountryInfo(Locale locale) {
	this.locale = locale;
	// This runs the abstract getResourceName from the superclass constructor, so subclass instance
	// fields are not yet initialized when it is called.
	loadResource();
}

/**
 *
 *
 * @ibm-private
 */
private void loadResource() {

	// Load country list based on locale, store in resource
	resource = getMap();

	// Sort with locale being used
	Collator collator = Collator.getInstance(locale);

	// Handles storing the keys
	String[] stringArr = new String[resource.size()];
	stringArr = resource.keySet().toArray(stringArr);
	Arrays.sort(stringArr, collator);
	this.keys = stringArr;

	// Handles storing the values
	stringArr = new String[resource.size()];
	// Values are sorted on their own, so values[i] generally does not pair with keys[i]; use
	// getValueForKey to match them.
	stringArr = resource.values().toArray(stringArr);
	Arrays.sort(stringArr, collator);
	this.values = stringArr;

}

/**
 *
 *
 * @ibm-private
 */
protected Hashtable<String, String> getMap() {

	// Get the countries from properties file
	ResourceBundle countriesResource = ResourceBundle.getBundle(getResourceName(), locale);

	// Initialize the base structure
	Hashtable<String, String> base = new Hashtable<String, String>();

	// Build the Hashtable using the properties file
	Enumeration<String> countriesEnum = countriesResource.getKeys();
	String key;
	String value;
	while (countriesEnum.hasMoreElements()) {
		key = countriesEnum.nextElement();
		value = countriesResource.getString(key);
		// Each value ends with its key, e.g. "France - FR", which is what getKeyFromValue relies
		// on, so keys must not contain whitespace.
		value = value + " - " + key;
		base.put(key, value);
	}

	// Return the resource for the country picklist
	return base;
}


/**
 * Trims the input and keeps only its last two characters, e.g. " en_US" gives "US"; null and empty
 * input are returned unchanged.
 */
protected static String getTwoCharCode(String twoCharCode) {

	String result = null;
	if ( twoCharCode != null && twoCharCode.length() != 0 ) {
		twoCharCode = twoCharCode.trim();
		int maxcharlen = 2; 
		if (maxcharlen >= twoCharCode.length())
			twoCharCode = twoCharCode;
		else
			twoCharCode = twoCharCode.substring((twoCharCode.length() - maxcharlen)); 
		result = twoCharCode;
	} else
		result = twoCharCode;
	return result;
}


/**
 * Returns the keys that are valid
 *
 * @return
 *
 * @ibm-private
 */
public String[] getKeys() {
	// Returns the internal array, so changes by callers affect this instance.
	return keys;
}


/**
 * Returns the resource available. 
 *
 * @return
 *
 * @ibm-private
 */
public Hashtable<String, String> getResource() {
	return resource;
}


/**
 * Returns the locale which is being used. 
 *
 * @return
 *
 * @ ibm-private
 */
public Locale getLocale() {
	return locale;
}


/**
 * Given a value from the map, find the key.
 *
 * @param value
 *
 * @return
 *
 * @ ibm-private
 */
public static String getKeyFromValue(String value) {

	// Tokenize the value passed in
	StringTokenizer st = new StringTokenizer(value);

	// The key should be the last token
	String returnToken = null;
	// The key is the last whitespace-separated token; a value with no tokens yields null.
	while (st.hasMoreTokens()) {
		returnToken = st.nextToken();
	}

	// Value is: Country Name - Key
	return returnToken;

}

/**
 * Given a key, return the valid value
 *
 * @param key
 *
 * @return
 *
 * @ ibm-private
 */

public String getValueForKey(String key) {

	String result = null;
	for ( String value : values ) {
		// A null key throws here; the first matching value is returned, or null when none matches.
		if ( key.equals( getKeyFromValue( value ) ) ) {
			result = value;
			break;
		}
	}
	return result;
}


/**
 * Returns the valid values
 *
 * @return
 *
 * @ ibm-private
 */
public String[] getValues() {
	return values;
}

}
