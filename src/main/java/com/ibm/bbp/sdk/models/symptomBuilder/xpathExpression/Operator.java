package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

/**
 * The operators used to join predicates.
 */
public enum Operator
{
    AND , OR;

    /**
     * The surrounding spaces let callers append the result directly between fragments.
     */
    public String getOperatorForCBE()
    {
        if (this == AND)
        {
            return " and "; //$NON-NLS-1$
        }

        return " or "; //$NON-NLS-1$
    }

    public boolean isDefault()
    {
        // this is the default
        if (this == AND)
        {
            return true;
        }

        return false;
    }
}
