// Stand-in for the forms editor framework's string validator (not available from any registry).
package com.ibm.eec.fef.core.models;

import java.io.File;

import org.eclipse.core.resources.IFile;

/**
 * Checks a string against the rules that are set (length, numeric range, characters, prefixes,
 * suffixes, substrings, listed values, file existence), then against checkCustomValidation.
 * validate returns whether the value passes and leaves the reason in getErrorMessage. The
 * severity is a status the validator and its subclasses keep: -1 incomplete (for instance a
 * required value is blank), 0 complete, 1 not yet judged; validate does not reset it.
 */
public class Validator implements IValidator
{
	/** The rules a validator can carry (for editors of validation rules). */
	public enum ValidatorRule
	{
		MINIMUM_LENGTH, MAXIMUM_LENGTH, MINIMUM_VALUE, MAXIMUM_VALUE, NUMERIC_VALUE, VALID_CHARACTERS, INVALID_CHARACTERS, VALID_PREFIXES, INVALID_PREFIXES, VALID_SUFFIXES, INVALID_SUFFIXES, VALID_SUBSTRINGS, INVALID_SUBSTRINGS, VALID_VALUES, INVALID_VALUES, IGNORE_CASE
	}

	private int severity = 0;
	private String errorMessage;
	private int minimumLength = -1;
	private int maximumLength = -1;
	private Double minimumValue;
	private Double maximumValue;
	private boolean numericValue = false;
	private String validCharacters;
	private String invalidCharacters;
	private String[] validPrefixes;
	private String[] invalidPrefixes;
	private String[] validSuffixes;
	private String[] invalidSuffixes;
	private String[] validSubstrings;
	private String[] invalidSubstrings;
	private String[] validValues;
	private String[] invalidValues;
	private boolean ignoreCase = false;
	private boolean checkFileExistance = false;
	private AbstractModel fileModel;
	private String fileMessage;
	private AbstractModel model;

	/**
	 * Checks value (null counts as "") against the rules and then checkCustomValidation.
	 */
	public boolean validate(String value)
	{
		if (value == null)
		{
			value = ""; //$NON-NLS-1$
		}
		String message = checkRules(value);
		if (message != null)
		{
			setErrorMessage(message);
			return false;
		}
		if (checkFileExistance && value.trim().length() > 0)
		{
			File file = getFile(getFile(), value.trim());
			if (file == null || !file.exists())
			{
				setErrorMessage(fileMessage == null ? "File " + value + " does not exist." : fileMessage.replace("{1}", value.trim())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}
		}
		return checkCustomValidation(value);
	}

	private String checkRules(String value)
	{
		String compare = ignoreCase ? value.toLowerCase() : value;
		if (minimumLength >= 0 && value.length() < minimumLength)
		{
			return minimumLength == 1 ? "A value is required." : "The value must be at least " + minimumLength + " characters long."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (maximumLength >= 0 && value.length() > maximumLength)
		{
			return "The value must be at most " + maximumLength + " characters long."; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ((numericValue || minimumValue != null || maximumValue != null) && value.length() > 0)
		{
			double number;
			try
			{
				number = Double.parseDouble(value.trim());
			}
			catch (NumberFormatException e)
			{
				return "The value must be a number."; //$NON-NLS-1$
			}
			if (minimumValue != null && number < minimumValue.doubleValue())
			{
				return "The value must be at least " + format(minimumValue) + "."; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (maximumValue != null && number > maximumValue.doubleValue())
			{
				return "The value must be at most " + format(maximumValue) + "."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (validCharacters != null && validCharacters.length() > 0)
		{
			String allowed = ignoreCase ? validCharacters.toLowerCase() : validCharacters;
			for (char c : compare.toCharArray())
			{
				if (allowed.indexOf(c) < 0)
				{
					return "The character '" + c + "' is not allowed."; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		if (invalidCharacters != null)
		{
			String denied = ignoreCase ? invalidCharacters.toLowerCase() : invalidCharacters;
			for (char c : compare.toCharArray())
			{
				if (denied.indexOf(c) >= 0)
				{
					return "The character '" + c + "' is not allowed."; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		if (value.length() > 0)
		{
			if (validPrefixes != null && validPrefixes.length > 0 && !matchesAny(compare, validPrefixes, 0))
			{
				return "The value must start with one of: " + join(validPrefixes); //$NON-NLS-1$
			}
			if (invalidPrefixes != null && matchesAny(compare, invalidPrefixes, 0))
			{
				return "The value must not start with any of: " + join(invalidPrefixes); //$NON-NLS-1$
			}
			if (validSuffixes != null && validSuffixes.length > 0 && !matchesAny(compare, validSuffixes, 1))
			{
				return "The value must end with one of: " + join(validSuffixes); //$NON-NLS-1$
			}
			if (invalidSuffixes != null && matchesAny(compare, invalidSuffixes, 1))
			{
				return "The value must not end with any of: " + join(invalidSuffixes); //$NON-NLS-1$
			}
			if (validSubstrings != null && validSubstrings.length > 0 && !matchesAny(compare, validSubstrings, 2))
			{
				return "The value must contain one of: " + join(validSubstrings); //$NON-NLS-1$
			}
			if (invalidSubstrings != null && matchesAny(compare, invalidSubstrings, 2))
			{
				return "The value must not contain any of: " + join(invalidSubstrings); //$NON-NLS-1$
			}
			if (validValues != null && validValues.length > 0 && !matchesAny(compare, validValues, 3))
			{
				return "The value must be one of: " + join(validValues); //$NON-NLS-1$
			}
			if (invalidValues != null && matchesAny(compare, invalidValues, 3))
			{
				return "The value " + value + " is not allowed."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	/** mode 0 prefix, 1 suffix, 2 substring, 3 whole value */
	private boolean matchesAny(String value, String[] candidates, int mode)
	{
		for (String candidate : candidates)
		{
			if (candidate == null)
			{
				continue;
			}
			String c = ignoreCase ? candidate.toLowerCase() : candidate;
			boolean match = mode == 0 ? value.startsWith(c) : mode == 1 ? value.endsWith(c) : mode == 2 ? value.contains(c) : value.equals(c);
			if (match)
			{
				return true;
			}
		}
		return false;
	}

	private static String join(String[] values)
	{
		return String.join(", ", values); //$NON-NLS-1$
	}

	private static String format(Double d)
	{
		return d.doubleValue() == Math.rint(d.doubleValue()) ? Long.toString(d.longValue()) : d.toString();
	}

	/**
	 * Rules beyond the standard ones; the value has passed those. Returns whether it is valid.
	 */
	protected boolean checkCustomValidation(String value)
	{
		return true;
	}

	/**
	 * The file a file-existence check looks for: filename relative to the folder of baseFile.
	 */
	protected File getFile(IFile baseFile, String filename)
	{
		File file = new File(filename);
		if (!file.isAbsolute() && baseFile != null && baseFile.getLocation() != null)
		{
			file = new File(baseFile.getLocation().toFile().getParentFile(), filename);
		}
		return file;
	}

	/**
	 * The file of the model the existence check belongs to (or of the model validated).
	 */
	public IFile getFile()
	{
		AbstractModel owner = fileModel != null ? fileModel : model;
		return owner == null ? null : owner.getFile();
	}

	/**
	 * Turns the check that the value names an existing file on or off; message may hold {1} for
	 * the file name.
	 */
	public void setCheckFileExistance(boolean check, AbstractModel model, String message)
	{
		this.checkFileExistance = check;
		this.fileModel = model;
		this.fileMessage = message;
	}

	void setModel(AbstractModel model)
	{
		this.model = model;
	}

	public void clearErrors()
	{
		errorMessage = null;
		severity = 0;
	}

	public int getSeverity()
	{
		return severity;
	}

	protected void setSeverity(int severity)
	{
		this.severity = severity;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public int getMinimumLength() { return minimumLength; }
	public void setMinimumLength(int minimumLength) { this.minimumLength = minimumLength; }
	public int getMaximumLength() { return maximumLength; }
	public void setMaximumLength(int maximumLength) { this.maximumLength = maximumLength; }
	public Double getMinimumValue() { return minimumValue; }
	public void setMinimumValue(double minimumValue) { this.minimumValue = Double.valueOf(minimumValue); }
	public Double getMaximumValue() { return maximumValue; }
	public void setMaximumValue(double maximumValue) { this.maximumValue = Double.valueOf(maximumValue); }
	public boolean isNumericValue() { return numericValue; }
	public void setNumericValue(boolean numericValue) { this.numericValue = numericValue; }
	public String getValidCharacters() { return validCharacters; }
	public void setValidCharacters(String validCharacters) { this.validCharacters = validCharacters; }
	public String getInvalidCharacters() { return invalidCharacters; }
	public void setInvalidCharacters(String invalidCharacters) { this.invalidCharacters = invalidCharacters; }
	public String[] getValidPrefixes() { return validPrefixes; }
	public void setValidPrefixes(String[] validPrefixes) { this.validPrefixes = validPrefixes; }
	public String[] getInvalidPrefixes() { return invalidPrefixes; }
	public void setInvalidPrefixes(String[] invalidPrefixes) { this.invalidPrefixes = invalidPrefixes; }
	public String[] getValidSuffixes() { return validSuffixes; }
	public void setValidSuffixes(String[] validSuffixes) { this.validSuffixes = validSuffixes; }
	public String[] getInvalidSuffixes() { return invalidSuffixes; }
	public void setInvalidSuffixes(String[] invalidSuffixes) { this.invalidSuffixes = invalidSuffixes; }
	public String[] getValidSubstrings() { return validSubstrings; }
	public void setValidSubstrings(String[] validSubstrings) { this.validSubstrings = validSubstrings; }
	public String[] getInvalidSubstrings() { return invalidSubstrings; }
	public void setInvalidSubstrings(String[] invalidSubstrings) { this.invalidSubstrings = invalidSubstrings; }
	public String[] getValidValues() { return validValues; }
	public void setValidValues(String[] validValues) { this.validValues = validValues; }
	public String[] getInvalidValues() { return invalidValues; }
	public void setInvalidValues(String[] invalidValues) { this.invalidValues = invalidValues; }
	public boolean isIgnoreCase() { return ignoreCase; }
	public void setIgnoreCase(boolean ignoreCase) { this.ignoreCase = ignoreCase; }
}
