package com.ibm.bbp.util.countryinfo;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

/**
 * The state codes of the United States with their names, read from the bundle of the same name
 * (code=name), as the related information of a country in Countries.
 */
public class States extends AbstractCountryInfo {

	private static final String BBP_INVALID_STATE = "BBP53007"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public States() {
		super();
	}

	/**
	 * Constructor
	 * @param locale the Locale
	 */
	public States(Locale locale) {
		super(locale);
	}

	@Override
	protected String getResourceName() {
		return this.getClass().getCanonicalName();
	}

	@Override
	public void isValid(String code) throws BBPException {
		String twoCharCode = getTwoCharCode(code);
		if (twoCharCode != null) {
			for (String key : getKeys()) {
				if (twoCharCode.equalsIgnoreCase(key)) {
					return;
				}
			}
		}
		throw new BBPException(new BBPMessage(BBP_INVALID_STATE, null, twoCharCode));
	}

}
