package com.ibm.bbp.util.countryinfo;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

/**
 * The province codes of Canada with their names, read from the bundle of the same name
 * (code=name), as the related information of a country in Countries.
 */
public class Provinces extends AbstractCountryInfo {

	private static final String BBP_INVALID_PROVINCE = "BBP53008"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public Provinces() {
		super();
	}

	/**
	 * Constructor
	 * @param locale the Locale
	 */
	public Provinces(Locale locale) {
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
		throw new BBPException(new BBPMessage(BBP_INVALID_PROVINCE, null, twoCharCode));
	}

}
