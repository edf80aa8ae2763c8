package com.ibm.bbp.sdk.models.utils;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.models.Validator;

/**
 * Factory class that generates commonly-used validators.
 * 
 */
public class ValidatorFactory {

	private static final String copyright = "(C) Copyright Example Vendor 2008."; //$NON-NLS-1$


	/**
	 * Matched against the trimmed, upper-cased input, so "v6r1m0" passes. The last position also
	 * allows a letter, as in V5R4MA.
	 */
	public static final String I5_VRM_REGEX = "V[0-9]R[0-9]M[0-9A-Za-z]"; //$NON-NLS-1$

	/**
	 * Seven alphanumerics and no dash, the dashed form without its dash.
	 */
	public static final String I5_DASHLESS_PRODUCT_ID_PATTERN = "[0-9a-zA-Z]{7}"; //$NON-NLS-1$

	public static final String I5_CUMULATIVE_FIX_PRODUCT_ID_PATTERN = "[0-9a-zA-Z]{8}"; //$NON-NLS-1$


	/**
	 * Factory method for I5 VRM ID field validator.
	 * 
	 * @param required Whether this field is required - a red error halo versus a yellow field warning state
	 * @return A string validator
	 */
	public static Validator getI5VrmValidator(final boolean required) {
		return getI5VrmValidator(required, null);
	}


	/**
	 * Factory method for I5 VRM ID field validator.
	 * 
	 * @param required Whether this field is required - a red error halo versus a yellow field warning state
	 * @param minVersion Minimum required version (e.g. V6R1M0)
	 * @return A string validator
	 */
	public static Validator getI5VrmValidator(final boolean required, final String minVersion) {

		Validator validator = new Validator() {
			@Override
			public boolean validate(String value) {
				// The yellow halo's the default state.
				setSeverity(1);
				setErrorMessage(null);
				return super.validate(value);
			}

			protected boolean checkCustomValidation(String value) {
				boolean valid = true;
				setErrorMessage(null);
				// Blank input is valid; required only changes the severity.
				if (!value.trim().equals("")) { //$NON-NLS-1$
					String ucValue = value.toUpperCase().trim();
					valid = ucValue.matches(I5_VRM_REGEX);
					if (!valid) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5Vrm")); //$NON-NLS-1$
					}

					if (valid && minVersion != null) {
						// Removing the first V, R and M leaves three characters: "V6R1M0" becomes
						// "610". minVersion is neither upper-cased nor matched against the regex,
						// so it must already be in uppercase VnRnMn form.
						String rawVersion = ucValue.replaceFirst("V", ""); //$NON-NLS-1$ //$NON-NLS-2$
						rawVersion = rawVersion.replaceFirst("R", ""); //$NON-NLS-1$ //$NON-NLS-2$
						rawVersion = rawVersion.replaceFirst("M", ""); //$NON-NLS-1$ //$NON-NLS-2$

						String rawMinVersion = minVersion.replaceFirst("V", ""); //$NON-NLS-1$ //$NON-NLS-2$
						rawMinVersion = rawMinVersion.replaceFirst("R", ""); //$NON-NLS-1$ //$NON-NLS-2$
						rawMinVersion = rawMinVersion.replaceFirst("M", ""); //$NON-NLS-1$ //$NON-NLS-2$

						// Compare version, release and modification in order of significance
						if (rawVersion.charAt(0) != rawMinVersion.charAt(0)) {
							// Characters compare by code, so digits order numerically and a letter
							// modification ranks above any digit. Example: V6R1M0 against minimum
							// V5R4M0 passes on '6' > '5'; against V6R1M1 it fails on '0' < '1'; an
							// equal version passes.
							valid = rawVersion.charAt(0) > rawMinVersion.charAt(0);
						} else if (rawVersion.charAt(1) != rawMinVersion.charAt(1)) {
							valid = rawVersion.charAt(1) > rawMinVersion.charAt(1);
						} else if (rawVersion.charAt(2) < rawMinVersion.charAt(2)) {
							valid = false;
						}

						if (!valid) {
							setErrorMessage(BBPModelsPlugin.getResourceString("i5ReleaseTooSmall", new String[] {minVersion})); //$NON-NLS-1$
						}
					}
				} else if (required && value.trim().equals("")) {
					// -1 marks a required field left blank; the value still counts as valid.
					setSeverity(-1);
				}

				return valid;
			}
		};

		return validator;
	}


	/**
	 * Factory method for validator of an i5 product Id that uses a dash to delimit the release/version substring:<br>
	 *   1) a 4-character product Id followed by:<br>
	 *   2) a dash followed by:<br>
	 *   3) a 3-character substring.<br>
	 * Alternatively, *OPSYS followed by an optional dash and a 3-character substring.
	 * Useful example for testing:
	 *  5761-BR1
	 *
	 * @param required Whether this field is required
	 * @return A string validator
	 */
	public static Validator getI5IdWithDashValidator(final boolean required) {
		Validator validator = new Validator() {

			@Override
			public boolean validate(String value) {
				// The yellow halo's the default.
				setSeverity(1);
				setErrorMessage(null);
				return super.validate(value);
			}

			protected boolean checkCustomValidation(String value) {
				boolean valid = true;
				setErrorMessage(null);
				if (!value.trim().equals("")) { //$NON-NLS-1$ 
					// The *OPSYS check and both patterns use the untrimmed value, so surrounding
					// spaces make the id invalid. Accepted forms: "*OPSYS-V6R", "*OPSYSV6R",
					// "5761-BR1".
					if (value.startsWith("*OPSYS")) { //$NON-NLS-1$ 
						String theRest = value.substring("*OPSYS".length()); //$NON-NLS-1$
						if (theRest.startsWith("-")) { //$NON-NLS-1$ 
							theRest = theRest.substring(1);
						}
						valid = theRest.matches("[0-9a-zA-Z]{3}"); //$NON-NLS-1$ 
					} else {
						valid = value.matches("[0-9a-zA-Z]{4}-[0-9a-zA-Z]{3}"); //$NON-NLS-1$
					}

					if (!valid) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5IdWithDash", new String[] {value})); //$NON-NLS-1$
					}
				} else if (required && value.trim().equals("")) {
					setSeverity(-1);
				}

				return valid;
			}
		};

		return validator;
	}


	/**
	 * Factory method for validator of an <i>i5 product Id</i>.
	 * 
	 * @param required Whether this field is required
	 * @return A string validator
	 */
	public static Validator getI5IdValidator(final boolean required) {
		Validator validator = new Validator() {

			@Override
			public boolean validate(String value) {
				// The yellow halo's the default.
				setSeverity(1);
				setErrorMessage(null);
				return super.validate(value);
			}

			protected boolean checkCustomValidation(String value) {
				boolean valid = true;
				setErrorMessage(null);
				if (!value.trim().equals("")) { //$NON-NLS-1$ 
					// Trimmed before matching, so surrounding spaces are accepted.
					valid = value.trim().matches(I5_DASHLESS_PRODUCT_ID_PATTERN);
					if (!valid) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5Id", new String[] {value})); //$NON-NLS-1$
					}
				} else if (required && value.trim().equals("")) {
					setSeverity(-1);
				}
				return valid;
			}
		};

		return validator;
	}


	/**
	 * Factory method for validator of an <i>i5 cumulative fix Id</i>.
	 * 
	 * @param required Whether this field is required
	 * @return A string validator
	 */
	public static Validator getI5CumulativeFixIdValidator(final boolean required) {
		Validator validator = new Validator() {

			@Override
			public boolean validate(String value) {
				// The yellow halo's the default.
				setSeverity(1);
				setErrorMessage(null);
				return super.validate(value);
			}

			protected boolean checkCustomValidation(String value) {
				boolean valid = true;
				setErrorMessage(null);
				if (!value.trim().equals("")) { //$NON-NLS-1$ 
					valid = value.trim().matches(I5_CUMULATIVE_FIX_PRODUCT_ID_PATTERN);
					if (!valid) {
						setErrorMessage(BBPModelsPlugin.getResourceString("invalidI5CumulativeFixId", new String[] {value})); //$NON-NLS-1$
					}
				} else if (required && value.trim().equals("")) {
					setSeverity(-1);
				}
				return valid;
			}
		};

		return validator;
	}


	/**
	 * Factory method for validator of a filename (relative path)
	 *
	 * @return A string validator
	 */
	public static Validator getNewRelativePathValidator() {
		return new Validator() {
			{
				// Rejects double quote, semicolon, angle brackets, question mark and pipe, and
				// anything over 4096 characters.
				setInvalidCharacters("\";<>?|"); //$NON-NLS-1$
				setMaximumLength(4096);
			}
		};
	}


	/**
	 * Factory method for validator of a required (non-empty) absolute path
	 *
	 * @return A string validator
	 */
	public static Validator getNewAbsolutePathValidator() {
		return getNewAbsolutePathValidator(true);
	}


	/**
	 * Factory method for validator of an absolute path
	 *
	 * @param required Whether an empty path is rejected
	 * @return A string validator
	 */
	public static Validator getNewAbsolutePathValidator(boolean required) {

		return new Validator() {
			{
				// A minimum length of 1 rejects an empty path only when required.
				setMinimumLength(required ? 1 : 0);
				setInvalidCharacters("\";<>?|"); //$NON-NLS-1$
				// Absolute here means starting with "/".
				setValidPrefixes(new String[] {"/"}); //$NON-NLS-1$
				setMaximumLength(4096);
			}
		};

	}

}
