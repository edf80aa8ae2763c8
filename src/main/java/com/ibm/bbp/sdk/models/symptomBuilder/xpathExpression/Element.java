/*
 * Names the three event fields a predicate can test and maps each one to its attribute path.
 * Condition inserts that path into generated XPath, and getElementFromCBE maps it back while
 * parsing.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

import com.ibm.bbp.sdk.models.symptomBuilder.Activator;

import java.util.Locale;

/**
 * The CBE elements a predicate can test.
 */
public enum Element
{
    MESSAGE , MESSAGE_ID , XDE_VALUE;

    /**
     * The display text follows the default locale's resources, not the constant name.
     */
    @Override
    public String toString()
    {
        return getLocalizedName(Locale.getDefault());
    }

    /**
     * MESSAGE is the only constant reported as the default.
     */
    public boolean isDefault()
    {
        // this is the default
        if (this == MESSAGE)
        {
            return true;
        }

        return false;
    }

    public String getLocalizedName(Locale l)
    {
        switch (this)
        {
            case MESSAGE:
                return Activator.getResourceString("messageName", l); //$NON-NLS-1$

            case MESSAGE_ID:
                return Activator.getResourceString("messageIdName", l); //$NON-NLS-1$

            case XDE_VALUE:
                return Activator.getResourceString("xdeName", l); //$NON-NLS-1$

            default:
                return super.toString();
        }
    }

    /**
     * Relative attribute path inserted into XPath; getElementFromCBE accepts only these exact
     * strings.
     */
    protected String getElementForCBE()
    {
        switch (this)
        {
            case MESSAGE:
                return "@msg"; //$NON-NLS-1$

            case MESSAGE_ID:
                return "msgDataElement/@msgId"; //$NON-NLS-1$

            case XDE_VALUE:
                return "extendedDataElements/@values"; //$NON-NLS-1$

            default:
                return super.toString();
        }
    }

    /**
     * Reverses getElementForCBE by exact string match, so callers must trim first. A path with
     * extra spaces, an unknown path or null input gives null.
     */
    protected static Element getElementFromCBE(String cbeElement)
    {
        if (cbeElement == null)
        {
            return null;
        }

        if (cbeElement.equals(MESSAGE.getElementForCBE()))
        {
            return MESSAGE;
        }

        if (cbeElement.equals(MESSAGE_ID.getElementForCBE()))
        {
            return MESSAGE_ID;
        }

        if (cbeElement.equals(XDE_VALUE.getElementForCBE()))
        {
            return XDE_VALUE;
        }

        // else we can't find our element
        return null;
    }
}
