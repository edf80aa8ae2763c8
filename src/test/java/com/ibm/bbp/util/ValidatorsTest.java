/*
 * Checks the phone number, postal code and organisation name validators through the message ids
 * they return or the exceptions they throw. BBP00001 marks an accepted value, and the other ids
 * name the refusal, which depends on the country code. The normalizers and organisation name
 * validation report failure by throwing BBPException.
 */
package com.ibm.bbp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.ibm.bbp.util.exception.BBPException;

class ValidatorsTest
{
	@Test
	void phoneNumbers() throws Exception
	{
		assertEquals("BBP00001", PhoneNumberValidator.validatePhoneNumber("(507) 555-1234", "US").getId());
		// A seven-digit number without an area code is refused for Canada, while the rule for DE
		// accepts "030 1234".
		assertEquals("BBP53009", PhoneNumberValidator.validatePhoneNumber("555-1234", "CA").getId());
		assertEquals("BBP00001", PhoneNumberValidator.validatePhoneNumber("030 1234", "DE").getId());
		assertEquals("BBP53010", PhoneNumberValidator.validatePhoneNumber("123", "DE").getId());
		// Normalizing strips the hyphens and keeps the ten digits.
		assertEquals("5075551234", PhoneNumberValidator.normalizePhoneNbr("507-555-1234", "US"));
		// A six-digit extension is refused with BBP53011, and an empty extension cannot be
		// normalized.
		assertEquals("BBP53011", PhoneNumberValidator.validatePhoneExtension("123456").getId());
		assertThrows(BBPException.class, () -> PhoneNumberValidator.normalizeExtension(""));
	}

	@Test
	void postalCodes() throws Exception
	{
		assertEquals("BBP00001", PostalCodeValidator.validatePostalCode("55901-1234", "US").getId());
		// Three digits are too short for US but enough for FR; ten digits are too long for FR.
		assertEquals("BBP53012", PostalCodeValidator.validatePostalCode("559", "US").getId());
		assertEquals("BBP00001", PostalCodeValidator.validatePostalCode("559", "FR").getId());
		assertEquals("BBP53013", PostalCodeValidator.validatePostalCode("1234567890", "FR").getId());
		// A '#' in a CA postal code makes normalizing throw.
		assertThrows(BBPException.class, () -> PostalCodeValidator.normalizePostalCode("K1A#0B1", "CA"));
	}

	@Test
	void organisationNames() throws Exception
	{
		OrganizationNameValidator.validate("Example9");
		// Refused: a name of two characters, a name with a space, and null; "Example9" passes
		// without throwing.
		assertThrows(BBPException.class, () -> OrganizationNameValidator.validate("ab"));
		assertThrows(BBPException.class, () -> OrganizationNameValidator.validate("Acme Inc"));
		assertThrows(BBPException.class, () -> OrganizationNameValidator.validate(null));
	}
}
