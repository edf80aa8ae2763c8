/*
 * Builds country data from the JDK's ISO country list. It provides a locale-specific table that
 * maps each two-letter code to "display name - code", and static lookups between two-letter and
 * three-letter ISO codes. It also validates a code and returns the subdivision list for the US and
 * Canada. getMap supplies the superclass with its table, and the inherited getters read from it.
 * The static code tables are built on first lookup and shared by all callers.
 */
package com.ibm.bbp.util.countryinfo;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class Countries extends AbstractCountryInfo {

	public static final String COPYRIGHT =
			"Licensed Materials - Property of Acme Software, 5731-UDT (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights - Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	private static final String USA = "US";
	private static final String CANADA = "CA";
	private static HashMap<String, String> twoCharToThreeCharKeyMapping = null;
	private static HashMap<String, String> threeCharToTwoCharKeyMapping = null;

	/**
	 * Constructor
	 */
	public Countries() {
		super();
	}

	/**
	 * Constructor
	 * @param locale the Locale
	 */
	public Countries(Locale locale) {
		super(locale);
	}

	@Override
	protected Hashtable<String, String> getMap() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		Locale displayLocale = this.getLocale();
		for (String twoCharCode : Locale.getISOCountries()) {
			Locale loc = new Locale("", twoCharCode); //$NON-NLS-1$
			// For code "DE" with an English display locale, this gives "Germany - DE".
			String text = new StringBuilder(loc.getDisplayCountry(displayLocale)).append(" - ").append(twoCharCode).toString();  //$NON-NLS-1$
			ht.put(twoCharCode, text);
		}
		return ht;
	}

	// Lazily builds the two-letter/three-letter country code lookup tables once.
	private static void initializeCountryMapping() {
		synchronized (USA) {
			// The null check runs inside the lock, so concurrent first calls fill the tables only
			// once. Both maps are filled together, so testing one of them is enough.
			if (twoCharToThreeCharKeyMapping == null) {
				twoCharToThreeCharKeyMapping = new HashMap<String, String>();
				threeCharToTwoCharKeyMapping = new HashMap<String, String>();
				for (String key : Locale.getISOCountries()) {
					Locale loc = new Locale("", key); //$NON-NLS-1$
					twoCharToThreeCharKeyMapping.put(key, loc.getISO3Country());
					threeCharToTwoCharKeyMapping.put(loc.getISO3Country(), key);
				}
			}
		}
	}

	@Override
	protected String getResourceName() {
		return this.getClass().getCanonicalName();
	}

	public Hashtable<String, String> getCountriesHT() {
		return this.getResource();
	}

	public String[] getCountries() {
		return this.getValues();
	}

	public AbstractCountryInfo getRelatedInformation(String forCountryKey) {
		AbstractCountryInfo result = null;

		// The match ignores case, so "us" also yields States. Any key other than the US or Canada
		// returns null.
		if (USA.equalsIgnoreCase(forCountryKey)) {
			result = new States(this.getLocale());
		} else if (CANADA.equalsIgnoreCase(forCountryKey)) {
			result = new Provinces(this.getLocale());
		}

		return result;
	}

	public static String getISO3CodeFrom2CharCode(String countryCode) {
		initializeCountryMapping();
		// HashMap lookups are case-sensitive, so lowercase or unknown codes return null.
		return twoCharToThreeCharKeyMapping.get(countryCode);
	}

	public static String get2CharCodeFromISO3Code(String countryCode) {
		initializeCountryMapping();
		return threeCharToTwoCharKeyMapping.get(countryCode);
	}

	public static String get2CharCodeFromString(String country) {
		return getTwoCharCode(country);
	}

	@Override
	public void isValid(String countryCode) throws BBPException {
		final String BBP_INVALID_COUNTRY = "BBP53016"; //$NON-NLS-1$
		String twoCharCC = getTwoCharCode(countryCode);
		for (String key : Locale.getISOCountries()) {
			// The match ignores case, so "de" counts as valid.
			if (twoCharCC.equalsIgnoreCase(key)) {
				return;
			}
		}
		// The message carries the converted code, not the raw input.
		throw new BBPException(new BBPMessage(BBP_INVALID_COUNTRY, null, twoCharCC));
	}

}
