package com.ibm.bbp.util;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.aspectj.CommonLogging;
import com.ibm.icu.text.Normalizer;

import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class is used to validate and normalize phone numbers
 *
 */
public class PhoneNumberValidator {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp " +
	"(C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights " +
	" -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	public static final String BBP_INVALID_PHONE_NORTH_AMERICA = "BBP53009";
	public static final String BBP_INVALID_PHONE_NUMBER = "BBP53010";
	public static final String BBP_INVALID_PHONE_EXTENSION = "BBP53011";
	public static final String BBP_SUCCESS = "BBP00001";
	
	/**
	 * Only hyphen, plus, parentheses and space are stripped. Dots or slashes stay in and make the
	 * number fail the digit check. A leading '+' is dropped, so "+1 (555) 123-4567" becomes 11
	 * digits and fails the 10-digit US/CA rule.
	 */
	private static String phoneSeparators="[-+() ]*";
	/**
	 * Only ASCII 0-9 pass, and the empty string also matches, so every caller must enforce its own
	 * minimum length.
	 */
	private static Pattern digitsOnly = Pattern.compile("[0-9]*");
	private static String UNITED_STATES = "US";
	private static String CANADA = "CA";
	
 
	/**
	 * This method validates the phone number for the specified country 
	 * @param phoneNumber The phone number to be validated
	 * @param countryCode The country code
	 * @return returns a {@link BBPMessage}
	 */
	public static BBPMessage validatePhoneNumber(String phoneNumber, String countryCode) {
		BBPMessage rc = null;
		String nPhoneNbr = formatPhoneNbr(phoneNumber);
		
		// The country code comparison is case-sensitive, so "us" falls under the international
		// rule. A null country code throws NullPointerException.
		if (countryCode.equals(UNITED_STATES) || countryCode.equals(CANADA)) {		
			if (digitsOnly.matcher(nPhoneNbr).matches()) {	    
				// US and Canada numbers need exactly 10 digits after conversion.
				if (nPhoneNbr.length() == 10) {
				  rc = new BBPMessage(BBP_SUCCESS);
				}
				else
					rc = new BBPMessage(BBP_INVALID_PHONE_NORTH_AMERICA);			
			} else
				rc = new BBPMessage(BBP_INVALID_PHONE_NORTH_AMERICA);
		}
		else if (digitsOnly.matcher(nPhoneNbr).matches()) {	    
			// Numbers for other countries need 5 to 30 digits inclusive.
			if (nPhoneNbr.length() < 31 && nPhoneNbr.length() > 4) {
				rc = new BBPMessage(BBP_SUCCESS);
			}
			else
				rc = new BBPMessage(BBP_INVALID_PHONE_NUMBER);
		} else 
			rc = new BBPMessage(BBP_INVALID_PHONE_NUMBER);	 
		return rc;
	}
	
	/**
	 * This method validates and normalizes the phone number for the specified country
	 * @param phoneNumber The phone number
	 * @param countryCode The country code
	 * @return Returns the normalized phone number 
	 * @throws BBPException if the phone number is invalid 
	 */
	public static String normalizePhoneNbr(String phoneNumber, String countryCode) throws BBPException {
		
		String nPhoneNbr = formatPhoneNbr(phoneNumber);
		
		// These rules mirror validatePhoneNumber and must be kept in step with it. This method
		// throws instead of returning a message code.
		if (countryCode.equals(UNITED_STATES) || countryCode.equals(CANADA)) {		
			if (digitsOnly.matcher(nPhoneNbr).matches()) {	    
				if (!(nPhoneNbr.length() == 10))
					throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_NORTH_AMERICA));
			} else
				throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_NORTH_AMERICA));
		}
		else if (digitsOnly.matcher(nPhoneNbr).matches()) {	    
			if (!(nPhoneNbr.length() < 31 && nPhoneNbr.length() > 4)) 
				throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_NUMBER));
		} else 
			throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_NUMBER));	 
		// The result holds digits only, with letters converted and separators removed.
		return nPhoneNbr;
	}
	
	/**
	 * This method validates the phone extension
	 * @param extension The phone extension
	 * @return Returns {@link BBPMessage} 
	 */
	public static BBPMessage validatePhoneExtension(String extension) {
		BBPMessage rc = null;
		String upCaseExtension = extension.toUpperCase();
		String nExtension = convertLetters(upCaseExtension);		
		
		if (digitsOnly.matcher(nExtension).matches()) {
			// Extensions need 1 to 5 digits, so an empty extension is rejected.
			if (nExtension.length() < 6 && nExtension.length() > 0) 
				rc = new BBPMessage(BBP_SUCCESS);
			else 
			    rc = new BBPMessage(BBP_INVALID_PHONE_EXTENSION);
		} else
			rc = new BBPMessage(BBP_INVALID_PHONE_EXTENSION);	 
		return rc;
	}
	
	/**
	 * This method validates and normalizes the phone extension 
	 * @param extension The phone extension
	 * @return Returns the normalized extension 
	 * @throws BBPException If the extension is invalid
	 */
	public static String normalizeExtension(String extension) throws BBPException {
		String icuNorm = Normalizer.normalize(extension,Normalizer.DEFAULT);
		String upCaseExtension = icuNorm.toUpperCase();
		String nExtension = convertLetters(upCaseExtension);	
		
		if (digitsOnly.matcher(nExtension).matches()) {
			if (nExtension.length() < 6 && nExtension.length() > 0) 
				return nExtension;
			else 
			    throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_EXTENSION));
		} else	
			throw new BBPException(new BBPMessage(BBP_INVALID_PHONE_EXTENSION));
	}
		
	/**
	 * Normalize the phone number 
	 * @param phoneNumber The phone number
	 * @return Returns the normalized phone number 
	 */
	private static String formatPhoneNbr(String phoneNumber) {
		String icuNorm = Normalizer.normalize(phoneNumber,Normalizer.DEFAULT);
		// Upper-casing must come first because convertLetters maps only 'A' to 'Z'.
		String upCasePhoneNbr = icuNorm.toUpperCase();
		// Letters are turned into keypad digits here, so a vanity number counts toward the length
		// limits: "(555) 123-ABCD" becomes "5551232223", which passes the US/CA rule.
		String nPhoneNbr = convertLetters(upCasePhoneNbr);
		nPhoneNbr = removeSeparators(nPhoneNbr);			
		return nPhoneNbr;		
	}
	
	/**
	 * Convert letters to digits 
	 * @param upCasePhoneNbr The phone number uppercased
	 * @return Returns the phone number with all letters converted to digits 
	 */
	private static String convertLetters(String upCasePhoneNbr) {	
		char data[] = upCasePhoneNbr.toCharArray();
		StringBuffer Output = new StringBuffer();	
		String digit = null;

		for (int i = 0; i < data.length; i++) {
			// Q maps to 7 and Z to 9. Any other character passes through unchanged and is later
			// rejected by the digit check.
			switch ((int)data[i]) {
		  		case 'A': digit = "2"; break;		
		  		case 'B': digit = "2"; break;
		  		case 'C': digit = "2"; break;
		  		case 'D': digit = "3"; break;
		  		case 'E': digit = "3"; break;
		  		case 'F': digit = "3"; break;
		  		case 'G': digit = "4"; break;
		  		case 'H': digit = "4"; break;
		  		case 'I': digit = "4"; break;
		  		case 'J': digit = "5"; break;
		  		case 'K': digit = "5"; break;
		  		case 'L': digit = "5"; break;
		  		case 'M': digit = "6"; break;
		  		case 'N': digit = "6"; break;
		  		case 'O': digit = "6"; break;
		  		case 'P': digit = "7"; break;
		  		case 'Q': digit = "7"; break;
		  		case 'R': digit = "7"; break;
		  		case 'S': digit = "7"; break;
		  		case 'T': digit = "8"; break;
		  		case 'U': digit = "8"; break;
		  		case 'V': digit = "8"; break;
		  		case 'W': digit = "9"; break;
		  		case 'X': digit = "9"; break;
		  		case 'Y': digit = "9"; break;
		  		case 'Z': digit = "9"; break;		  	
		  		default:
		   		digit = String.valueOf(data[i]);
		  	}
		  	Output.append(digit);	
		}				
		return Output.toString();		
	}
	
	/**
	 * Remove unnecessary separators 
	 * @param nPhoneNbr The phone number
	 * @return Returns the phone number with all separators removed
	 */
	private static String removeSeparators(String nPhoneNbr) {
		return nPhoneNbr.replaceAll(phoneSeparators, "");
	}
	
	
}
