/*
 * Throws a BBPException unless the organization name is 3 to 31 ASCII letters and digits.
 */
package com.ibm.bbp.util;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.regex.Pattern;

/**
 * Validates organization names: 3 to 31 characters, letters and digits only.
 *
 */
public class OrganizationNameValidator
{
    private static final String BBP_INVALID_ORG_NAME = "BBP53015";
    /**
     * The nested classes form one union, equal to [0-9A-Za-z]*, which also matches the empty
     * string; the length check rules that out.
     */
    private static Pattern alphaNumericOnly = Pattern.compile("[[0-9][A-Z][a-z]]*");


    public static void validate(String organizationName) throws BBPException
    {
        // Null is tested first so length() is never called on it; "Ab" fails on length, "my-org"
        // on the hyphen.
        if (organizationName == null || organizationName.length() < 3 ||
            organizationName.length() > 31 || !alphaNumericOnly.matcher(organizationName).matches())
        {
            throw new BBPException(new BBPMessage(BBP_INVALID_ORG_NAME, null));
        }
    }
}
