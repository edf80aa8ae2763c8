/*
 * Maps each predicate comparison to its XPath spelling in both directions. toString gives the
 * token the parser reads back, and conditionFor turns such a token into a constant.
 * getFragmentForCBE wraps an element path and a quoted value into a parenthesized XPath test.
 * Tests on extended data element values put the function inside a bracketed filter rather than
 * comparing a plain path, so a separate builder handles them.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

import com.ibm.bbp.sdk.models.symptomBuilder.Activator;

import java.util.Locale;

/**
 * The conditions a predicate can use to compare an element with a value.
 */
public enum Condition
{
    // Note: DOESNT_CONTAIN -> not(contains()) is considered a special case. It begins
    // with not( but we treat it as a single predicate.

    EQUALS , NOT_EQUALS , STARTS_WITH , CONTAINS , DOESNT_CONTAIN;

    
    /**
     * Returns the token the parser sees where a condition begins: an operator for EQUALS and
     * NOT_EQUALS, and a function name for the others. DOESNT_CONTAIN gives "not(contains". That is
     * exactly the name handleFunctionStylePredicate assembles from "not", "(" and the inner
     * function name, so conditionFor can match it.
     */
    @Override
    public String toString()
    {
        switch (this)
        {
            case EQUALS:
                return "="; //$NON-NLS-1$            
            case NOT_EQUALS:
                return "!="; //$NON-NLS-1$          
            case STARTS_WITH:
                return "starts-with"; //$NON-NLS-1$          
            case CONTAINS:
                return "contains"; //$NON-NLS-1$         
            case DOESNT_CONTAIN:
                return "not(contains"; //$NON-NLS-1$
            default:
                return super.toString();
        }
    }

    /**
     * Resolves a token back to a constant. The three tokens that cannot become constant names are
     * matched first. Any other token is uppercased and its hyphens become underscores, so
     * "starts-with" becomes STARTS_WITH. Unknown tokens make valueOf throw
     * IllegalArgumentException, which the parser catches. A null token throws NullPointerException
     * at the first equals.
     */
    public static Condition conditionFor(String conditionName)
    {
        if (conditionName.equals(EQUALS.toString()))
        {
            return EQUALS;
        }

        if (conditionName.equals(NOT_EQUALS.toString()))
        {
            return NOT_EQUALS;
        }

        if (conditionName.equals(DOESNT_CONTAIN.toString()))
        {
            return DOESNT_CONTAIN;
        }

        // A fixed locale keeps the uppercasing independent of the default locale, where some
        // languages map "i" to a different capital letter.
        conditionName = conditionName.toUpperCase(Locale.ENGLISH).replaceAll("-", "_"); //$NON-NLS-1$ //$NON-NLS-2$

        return Condition.valueOf(conditionName);
    }

    /**
     * CONTAINS is the condition reported as the default; every other constant returns false.
     */
    public boolean isDefault()
    {
        // this is the default
        if (this == CONTAINS)
        {
            return true;
        }

        return false;
    }

    /**
     * Looks up a display name from the plugin resources, using one fixed key per constant, for the
     * given locale.
     */
    public String getLocalizedName(Locale l)
    {
        switch (this)
        {
            case EQUALS:
                return Activator.getResourceString("equals", l); //$NON-NLS-1$

            case NOT_EQUALS:
                return Activator.getResourceString("notEquals", l); //$NON-NLS-1$

            case STARTS_WITH:
                return Activator.getResourceString("startsWith", l); //$NON-NLS-1$

            case CONTAINS:
                return Activator.getResourceString("contains", l); //$NON-NLS-1$

            case DOESNT_CONTAIN:
                return Activator.getResourceString("doesntContain", l); //$NON-NLS-1$

            default:
                return super.toString();
        }
    }

    protected String getFragmentForCBE(Element element, String value)
    {
        if (element == null || value == null)
        {
            return super.toString();
        }

        // Extended data values need a filter on the extendedDataElements node, so they take the
        // separate form.
        if (element.equals(Element.XDE_VALUE))
        {
            return getXdeFragmentForCBE(value);
        }

        String quotedValue = getQuotedValue(value);
        String elementForCBE = element.getElementForCBE();

        switch (this)
        {
            case EQUALS:
                StringBuilder sb = new StringBuilder();

                sb.append("("); //$NON-NLS-1$
                sb.append(elementForCBE);
                sb.append(" = "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")"); //$NON-NLS-1$

                return sb.toString();

            case NOT_EQUALS:
                sb = new StringBuilder();

                sb.append("("); //$NON-NLS-1$
                sb.append(elementForCBE);
                sb.append(" != "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")"); //$NON-NLS-1$

                return sb.toString();

            case STARTS_WITH:
                sb = new StringBuilder();

                sb.append("(starts-with("); //$NON-NLS-1$
                sb.append(elementForCBE);
                sb.append(", "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append("))"); //$NON-NLS-1$

                return sb.toString();

            case CONTAINS:
                sb = new StringBuilder();

                sb.append("(contains("); //$NON-NLS-1$
                sb.append(elementForCBE);
                sb.append(", "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append("))"); //$NON-NLS-1$

                return sb.toString();

            case DOESNT_CONTAIN:
                sb = new StringBuilder();

                sb.append("(not(contains("); //$NON-NLS-1$
                sb.append(elementForCBE);
                sb.append(", "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")))"); //$NON-NLS-1$

                return sb.toString();

            default:
                return super.toString();
        }
    }

    /**
     * Picks the quote that does not clash with the value. A value holding an apostrophe, such as
     * O'Brien, is wrapped in double quotes; any other value is wrapped in single quotes.
     */
    private String getQuotedValue(String value)
    {
        String quotedValue = null;

        if (value.contains("'"))
        {
            quotedValue = new StringBuilder("\"").append(value).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            quotedValue = new StringBuilder("'").append(value).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return quotedValue;
    }

    private String getXdeFragmentForCBE(String value)
    {
        String quotedValue = getQuotedValue(value);

        switch (this)
        {
            case EQUALS:
                StringBuilder sb = new StringBuilder();

                sb.append("(extendedDataElements/@values = "); //$NON-NLS-1$ 
                sb.append(quotedValue);
                sb.append(")"); //$NON-NLS-1$       

                return sb.toString();

            case NOT_EQUALS:
                sb = new StringBuilder();

                sb.append("(extendedDataElements/@values != "); //$NON-NLS-1$   
                sb.append(quotedValue);
                sb.append(")"); //$NON-NLS-1$   

                return sb.toString();

            case STARTS_WITH:
                sb = new StringBuilder();

                sb.append("(extendedDataElements[starts-with(@values, "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")])"); //$NON-NLS-1$                                       

                return sb.toString();

            case CONTAINS:
                sb = new StringBuilder();

                sb.append("(extendedDataElements[contains(@values, "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")])"); //$NON-NLS-1$                                       

                return sb.toString();

            case DOESNT_CONTAIN:
                sb = new StringBuilder();

                sb.append("(not(extendedDataElements[contains(@values, "); //$NON-NLS-1$
                sb.append(quotedValue);
                sb.append(")]))"); //$NON-NLS-1$                                       

                return sb.toString();

            default:
                return super.toString();
        }
    }
}
