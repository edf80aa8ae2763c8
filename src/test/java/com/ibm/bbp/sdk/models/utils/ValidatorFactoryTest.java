/*
 * Exercises the validators ValidatorFactory returns for VnRnMn release levels, product IDs with
 * and without a dash, cumulative fix IDs and relative or absolute paths. Both the validate results
 * and, for releases, the error message set by the last failing call are checked. The plug-in is
 * installed once before any test runs.
 */
package com.ibm.bbp.sdk.models.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.eec.fef.core.models.Validator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValidatorFactoryTest
{
	@BeforeAll
	static void plugin() throws Exception
	{
		// Static because @BeforeAll runs it once for the whole class, before the first test.
		PluginSingletons.install(BBPModelsPlugin.class, "plugin", "com.ibm.bbp.sdk.models.ModelsPluginResources");
	}

	@Test
	void vrmValidatorChecksFormAndMinimumRelease()
	{
		// V6R1M0 is the lowest release accepted; the lowercase v7r1m0 passing shows the form check
		// ignores case.
		Validator v = ValidatorFactory.getI5VrmValidator(true, "V6R1M0");
		assertTrue(v.validate("v7r1m0"));
		assertFalse(v.validate("V6R1"));
		assertEquals("The release must have the form VnRnMn, for example V6R1M0.", v.getErrorMessage());
		// V5R4M0 has the right form but lies below V6R1M0, so the error message switches from the
		// form text to the minimum text.
		assertFalse(v.validate("V5R4M0"));
		assertEquals("The release must be V6R1M0 or later.", v.getErrorMessage());
		// a letter modification ranks above any digit
		assertTrue(v.validate("V6R1MA"));
		// blank is valid but marked as missing when required
		assertTrue(v.validate(" "));
		// After a blank passes, the severity the validator reports is -1.
		assertEquals(-1, v.getSeverity());
	}

	@Test
	void productAndFixIdValidators()
	{
		// The dashed and the undashed product-ID validators each reject the other's form of the
		// same ID.
		assertTrue(ValidatorFactory.getI5IdWithDashValidator(true).validate("5761-BR1"));
		assertFalse(ValidatorFactory.getI5IdWithDashValidator(true).validate("5761BR1"));
		assertTrue(ValidatorFactory.getI5IdValidator(true).validate("5761BR1"));
		assertFalse(ValidatorFactory.getI5IdValidator(true).validate("5761-BR1"));
		// The eight-character fix ID passes and the same ID one digit short fails.
		assertTrue(ValidatorFactory.getI5CumulativeFixIdValidator(true).validate("SF991234"));
		assertFalse(ValidatorFactory.getI5CumulativeFixIdValidator(true).validate("SF99123"));
	}

	@Test
	void pathValidators()
	{
		assertTrue(ValidatorFactory.getNewRelativePathValidator().validate("bin/start.sh"));
		assertFalse(ValidatorFactory.getNewRelativePathValidator().validate("a|b"));
		assertTrue(ValidatorFactory.getNewAbsolutePathValidator().validate("/opt/app"));
		assertFalse(ValidatorFactory.getNewAbsolutePathValidator().validate("opt/app"));
		// The no-argument absolute-path validator rejects an empty path; passing false makes it
		// accept one.
		assertFalse(ValidatorFactory.getNewAbsolutePathValidator().validate(""));
		assertTrue(ValidatorFactory.getNewAbsolutePathValidator(false).validate(""));
	}
}
