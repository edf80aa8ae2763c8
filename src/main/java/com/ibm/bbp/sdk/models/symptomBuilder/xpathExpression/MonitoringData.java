package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

import java.util.ArrayList;

/**
 * What Predicate parses out of a rule's XPath expression: the predicates found, the operator that
 * joins them and the component type the rule is for.
 */
public class MonitoringData
{
    private ArrayList<Predicate> predicates = null;

    /** Set once the parser has seen the operator between the first two predicates; null before. */
    private Operator operator = null;

    private String componentType = null;

    public ArrayList<Predicate> getPredicates()
    {
        return predicates;
    }

    public void setPredicates(ArrayList<Predicate> predicates)
    {
        this.predicates = predicates;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public void setOperator(Operator operator)
    {
        this.operator = operator;
    }

    /**
     * The operator fixed for this expression by setOperator, which later operators must match;
     * null while none is fixed.
     */
    public Operator getExplicitlySetOperator()
    {
        return operator;
    }

    public String getComponentType()
    {
        return componentType;
    }

    public void setComponentType(String componentType)
    {
        this.componentType = componentType;
    }
}
