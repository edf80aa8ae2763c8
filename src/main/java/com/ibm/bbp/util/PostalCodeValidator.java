package com.ibm.bbp.util;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.icu.text.Normalizer;

import java.util.regex.Pattern;

public class PostalCodeValidator {

	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.";
	/**
	 * The NA code is returned or thrown for US and CA; any other country gets the code below.
	 */
	public static final String BBP_INVALID_POSTAL_CODE_NA = "BBP53012";
	public static final String BBP_INVALID_POSTAL_CODE = "BBP53013";
	public static final String BBP_SUCCESS = "BBP00001";
	
	/**
	 * The pattern also matches the empty string, which replaceAll swaps for "" and so leaves the
	 * string alone. Only hyphens and spaces are removed; tabs and other whitespace stay and then
	 * fail the alphanumeric check.
	 */
	private static String postalSeparators = "[- ]*";
	
	/**
	 * Allows only digits and uppercase ASCII letters, so input must be uppercased before matching.
	 * The star also accepts an empty string, which only the length checks reject.
	 */
	private static Pattern alphaNumericOnly = Pattern.compile("[[0-9][A-Z]]*");
	
	/**
	 * The country code is compared exactly as given: it is not trimmed or uppercased, so "us"
	 * falls into the other-country rules. A null country code throws NullPointerException.
	 */
	private static String UNITED_STATES = "US";
	private static String CANADA = "CA";
	
	/**
	 * All members are static, so an instance is never needed.
	 */
	public PostalCodeValidator(){};

	/**
	 * Validates the postal code
	 * 	rules:
	 * 		case is ignored
	 * 		separators removed [-, ]
	 * 
	 * A valid status is returned if:
	 * 	postal code is alphanumeric only
	 * 		and the length is > 4 && < 10 (CA or US) or > 0 && < 10 (other countries)
	 * An error status code code is returned if the following conditions are met
	 * 	Country Code is  CA or US (either one)
	 * 		and postal code is not alphanumeric only
	 * 		or postal code is length < 5 || > 9 
	 * An error status code is returned if the following conditions are met
	 * 	Country Code is not CA nor US
	 * 		and postal code is not alphanumeric only
	 * 		or postal code is length 0 || > 9 
	 * @param postalCode the postal code to validate
	 * @param countryCode the country code for the postal code validation
	 * @return a BBPMessage with the success or error code
	 */
	public static BBPMessage validatePostalCode(String postalCode, String countryCode)
	{
		// format input parameters
		postalCode = formatPostalCode(postalCode);
		// if country code is US or CA
		if(countryCode.equals(UNITED_STATES) || countryCode.equals(CANADA))
		{
			// if postal code matches pattern
			if(alphaNumericOnly.matcher(postalCode).matches())
			{
				// if postal code is following length 
				if(postalCode.length() < 10 && postalCode.length() > 4) return new BBPMessage(BBP_SUCCESS);
				else return new BBPMessage(BBP_INVALID_POSTAL_CODE_NA);
			}
			else return new BBPMessage(BBP_INVALID_POSTAL_CODE_NA);
		}
		else
		{
			// if postal code matches pattern
			if(alphaNumericOnly.matcher(postalCode).matches())
			{
				// if postal code is following length 
				if(postalCode.length() < 10 && postalCode.length() > 0) return new BBPMessage(BBP_SUCCESS);
				else return new BBPMessage(BBP_INVALID_POSTAL_CODE);
			}
			else return new BBPMessage(BBP_INVALID_POSTAL_CODE);
		}
		
	}

	/**
	 * NormalizePostalCode
	 * Normalizes the postal code
	 * 	rules:
	 * 		case is ignored
	 * 		separators removed [-, ]
	 * 
	 * The normalized postal code is returned if:
	 * 	postal code is alphanumeric only
	 * 		and the length is > 4 && < 10 (CA or US) or > 0 && < 10 (other countries)
	 * An error status code code is thrown if the following conditions are met
	 * 	Country Code is  CA or US (either one)
	 * 		and postal code is not alphanumeric only
	 * 		or postal code is length < 5 || > 9 
	 * An error status code is thrown if the following conditions are met
	 * 	Country Code is not CA nor US
	 * 		and postal code is not alphanumeric only
	 * 		or postal code is length 0 || > 9 
	 * 
	 * @param postalCode the postal code to get normalized
	 * @param countryCode the country code used for the normalization
	 * @return the normalized postal code
	 * @throws BBPException if the postal code is not valid
	 */
	public static String normalizePostalCode(String postalCode, String countryCode)
		throws BBPException
	{
		// format input parameters
		postalCode = formatPostalCode(postalCode);
		// if country code is US or CA
		if(countryCode.equals(UNITED_STATES) || countryCode.equals(CANADA))
		{
			// if postal code matches pattern
			if(alphaNumericOnly.matcher(postalCode).matches())
			{
				// if postal code is following length 
				if(postalCode.length() < 10 && postalCode.length() > 4) return postalCode;
				else throw new BBPException(new BBPMessage(BBP_INVALID_POSTAL_CODE_NA));
			}
			else throw new BBPException(new BBPMessage(BBP_INVALID_POSTAL_CODE_NA));
		}
		else
		{
			// if postal code matches pattern
			if(alphaNumericOnly.matcher(postalCode).matches())
			{
				// if postal code is following length 
				if(postalCode.length() < 10 && postalCode.length() > 0) return postalCode;
				else throw new BBPException(new BBPMessage(BBP_INVALID_POSTAL_CODE));
			}
			else throw new BBPException(new BBPMessage(BBP_INVALID_POSTAL_CODE));
		}
		
	}
	
	/**
	 * formatPostalCode
	 * 		normalizes the postal code and then removes the separators
	 * 
	 * 	- Normalize to unicode for multi-byte characters
	 *	- convert the string to all uppercase
	 *	- remove separators (ex: -, [space])
	 * 
	 * @param postalCode the postal code to format
	 * @return the formatted postal code
	 */
	private static String formatPostalCode(String postalCode)
	{
		// Normalize to unicode for multi-byte characters
		postalCode = Normalizer.normalize(postalCode, Normalizer.DEFAULT);
		// convert the string to all uppercase
		postalCode = postalCode.toUpperCase();
		// remove separators (ex: -, [space])
		postalCode = removeSeparators(postalCode);
		// Length limits apply to this result, after separators are gone. For example, "k1a 0b1"
		// becomes "K1A0B1" (6 characters, valid for CA), and "12345-6789" becomes "123456789" (9
		// characters, the longest allowed).
		return postalCode;
	}
	/**
	 * removeSeparators
	 * 	
	 * 		this removes any of the separators 
	 * 				[- ]*
	 * 
	 * @param nPostalCode a normalized postal code
	 * @return a postal code with all separators removed
	 */
	private static String removeSeparators(String nPostalCode)
	{
		return nPostalCode.replaceAll(postalSeparators, "");
	}
}
