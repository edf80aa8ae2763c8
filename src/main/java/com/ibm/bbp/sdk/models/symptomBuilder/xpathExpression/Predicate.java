/*
 * Holds one element, condition and value triple and converts predicates between objects and XPath
 * text. Rendering goes through Condition.getFragmentForCBE, and buildComplexPredicate joins
 * several fragments with one operator. Parsing starts at findPredicatesInExpression, which passes
 * the bracketed filter to processXPathFragment. That method splits the filter into
 * balanced-parenthesis chunks, recurses into nested groups, and sends each simple chunk to
 * handlePart, which picks the function-style or operator-style parser. Each recognized triple is
 * appended to the MonitoringData predicate list, the joining operator is stored once two
 * predicates exist, and text that is not understood goes to the caller's list of unhandled
 * fragments.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.UTF16;
import com.ibm.saf.server.external.SharedUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * A Predicate represents an element, condition and value triplet.
 */
public class Predicate
{
    public static final String FIRST_VARIABLE = "{0}"; //$NON-NLS-1$
    /**
     * Template for one extended data value test; FIRST_VARIABLE is replaced by the raw value.
     */
    public static final String EXTENDED_DE_PART = "(extendedDataElements/@values = '{0}')";  //$NON-NLS-1$
    public static final String OPEN_PAREN = "("; //$NON-NLS-1$
    public static final String CLOSE_PAREN = ")"; //$NON-NLS-1$
    public static final String NOT = "not"; //$NON-NLS-1$
    /**
     * The spaced forms separate fragments when building. The bare AND and OR below are matched
     * while scanning, where whitespace is skipped separately.
     */
    public static final String _AND_ = " and "; //$NON-NLS-1$
    public static final String _OR_ = " or "; //$NON-NLS-1$
    public static final String AND = "and"; //$NON-NLS-1$
    public static final String OR = "or"; //$NON-NLS-1$
    private static final String OPEN_SQUARE_BRACKET = "["; //$NON-NLS-1$
    private static final String CLOSE_SQUARE_BRACKET = "]"; //$NON-NLS-1$

    /**
     * Any of these three may be null, in which case getXPathFragment returns null.
     */
    private Element element;
    private Condition condition;
    private String value;

    private Operator andOrWithNextPredicate = null;

    public Predicate(Element element, Condition condition, String value)
    {
        this.element = element;
        this.condition = condition;
        this.value = value;
    }

    public String getXPathFragment()
    {
        if (element == null || condition == null || value == null)
        {
            return null;
        }

        return condition.getFragmentForCBE(element, value);
    }

    public static String buildComplexPredicate(ArrayList<Predicate> predicates, Operator operator)
    {
        if (predicates == null || operator == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        sb.append("("); //$NON-NLS-1$

        boolean anyAdded = false;

        for (Predicate predicate : predicates)
        {
            if (predicate == null)
            {
                continue;
            }

            if (anyAdded)
            {
                sb.append(operator.getOperatorForCBE());
            }
            else
            {
                anyAdded = true;
            }

            sb.append(predicate.getXPathFragment());
        }

        sb.append(")"); //$NON-NLS-1$

        return sb.toString();
    }

    public static void findPredicatesInExpression(MonitoringData monitoringData, String xpathExpression, ArrayList<String> unhandledFragments)
    {
        if (xpathExpression == null || monitoringData == null)
        {
            return;
        }

        int currentSpot = xpathExpression.indexOf(OPEN_SQUARE_BRACKET);
        int endSpot = xpathExpression.lastIndexOf(CLOSE_SQUARE_BRACKET);

        if (currentSpot <= 0 || endSpot <= 0)
        {
            return;
        }

        String temp = xpathExpression.substring(currentSpot + 1, endSpot);

        // Trimming lets spaces come before the opening parenthesis that the next check requires.
        // Content that does not begin with "(" is dropped without being reported as unhandled.
        temp = SharedUtils.trimUtil(temp);

        // is this a chain of predicates?
        if (temp.startsWith(OPEN_PAREN) && !temp.startsWith(NOT))
        {
            processXPathFragment(monitoringData, unhandledFragments, temp, null);

            return;
        }
    }

    private static boolean handlePart(MonitoringData monitoringData, ArrayList<String> unhandledFragments, String part)
    {
        if (monitoringData == null || part == null)
        {
            return addUnhandledFragment(unhandledFragments, part);
        }

        part = stripExtraneousParenthesis(part);

        int atIndex = part.indexOf('@');

        // The value's quote is whichever kind comes first. It is single by default and double when
        // there is no single quote or a double quote appears earlier (after position 0), so a
        // value like "it's" is read with double quotes.
        char quote = '\'';
        int valueStart = part.indexOf(quote);

        if (valueStart < 0)
        {
            quote = '"';
            valueStart = part.indexOf(quote);
        }
        else
        {
            int dqIndex = part.indexOf('\"');

            if (dqIndex > 0 && dqIndex < valueStart)
            {
                valueStart = dqIndex;
                quote = '"';
            }
        }

        if (atIndex < 0 || valueStart < 0)
        {
            // not anything we recognize
            return addUnhandledFragment(unhandledFragments, part);
        }

        int openParenIndex = part.indexOf(OPEN_PAREN);

        if (openParenIndex > 0 && openParenIndex < atIndex)
        {
            return handleFunctionStylePredicate(monitoringData, unhandledFragments, part, quote);
        }
        else
        {
            return handleNonFunctionStylePredicate(monitoringData, unhandledFragments, part, quote);
        }
    }

    private static boolean handleFunctionStylePredicate(MonitoringData monitoringData, ArrayList<String> unhandledFragments, String part,
            char quote)
    {
        Condition condition = null;
        Element element = null;
        String value = null;
        boolean foundNot = false;

        int openParenIndex = part.indexOf(OPEN_PAREN);

        String conditionName = null;

        // Extended data fragments put the function inside a filter, as in
        // extendedDataElements[contains(@values, 'x')], so the condition name lies between "[" and
        // the function's "(".
        if (part.contains("extendedDataElements")) //$NON-NLS-1$
        {
            int bracketIndex = part.indexOf("["); //$NON-NLS-1$

            if (bracketIndex < 0)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            element = Element.XDE_VALUE;

            // In not(extendedDataElements[contains(...)]) the first "(" belongs to not, so the
            // name ends at the next "(" instead.
            if (part.startsWith(NOT))
            {
                int secondPartStart = openParenIndex + 1;
                openParenIndex = part.indexOf(OPEN_PAREN, secondPartStart);

                if (openParenIndex < 0)
                {
                    return addUnhandledFragment(unhandledFragments, part);
                }

                foundNot = true;
            }

            conditionName = SharedUtils.trimUtil(part.substring(bracketIndex + 1, openParenIndex));

            try
            {
                condition = Condition.conditionFor(conditionName);

                if (foundNot)
                {
                    // Only a negated contains maps to a constant; any other negated function is
                    // left unhandled.
                    if (!Condition.CONTAINS.equals(condition))
                    {
                        return addUnhandledFragment(unhandledFragments, part);
                    }

                    condition = Condition.DOESNT_CONTAIN;
                }
            }
            catch (Throwable e)
            {
                // conditionFor throws for names it cannot map, and that counts as an unrecognized
                // fragment.
                return addUnhandledFragment(unhandledFragments, part);
            }

            // The value runs from the first to the last quote of the chosen kind.
            int valueStart = part.indexOf(quote) + 1;
            int valueEnd = part.lastIndexOf(quote);

            if (valueStart <= 0 || valueStart > valueEnd)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            value = part.substring(valueStart, valueEnd);
        }
        else
        {
            // get to the first part of the fragment
            conditionName = SharedUtils.trimUtil(part.substring(0, openParenIndex));

            // For "not(contains(@msg, 'x'))" the name becomes "not(contains", the token
            // DOESNT_CONTAIN.toString returns. Any other negated function then fails in
            // conditionFor.
            if (conditionName.equals(NOT))
            {
                int secondPartStart = openParenIndex + 1;
                openParenIndex = part.indexOf(OPEN_PAREN, secondPartStart);

                if (openParenIndex < 0)
                {
                    return addUnhandledFragment(unhandledFragments, part);
                }

                String secondPart = part.substring(secondPartStart, openParenIndex);
                secondPart = SharedUtils.trimUtil(secondPart);

                conditionName = new StringBuilder(conditionName).append(OPEN_PAREN).append(secondPart).toString();

                foundNot = true;
            }

            try
            {
                condition = Condition.conditionFor(conditionName);
            }
            catch (Throwable e)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            // The attribute path lies between the function's "(" and the first comma. With no
            // comma, indexOf gives -1 and the check fails.
            int cbeElementStart = openParenIndex + 1;
            int cbeElementEnd = part.indexOf(","); //$NON-NLS-1$

            if (cbeElementStart >= cbeElementEnd)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            // the CBE element lies between the open paren and the comma
            element = Element.getElementFromCBE(SharedUtils.trimUtil(part.substring(cbeElementStart, cbeElementEnd)));

            if (element == null)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            String temp = part;

            if (foundNot)
            {
                // strip the special ")" for the not() method
                temp = part.substring(0, part.length() - 1);
            }

            // The value is the text between the first two quotes of the chosen kind after the
            // comma, e.g. x in contains(@msg, 'x').
            int valueStart = temp.indexOf(quote, cbeElementEnd) + 1;

            if (valueStart <= 0)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            int valueEnd = temp.indexOf(quote, valueStart);

            if (valueEnd <= 0)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            value = temp.substring(valueStart, valueEnd);
        }

        // The list may not exist yet. Creating it and storing it on the MonitoringData puts later
        // predicates from the same parse into the same list.
        ArrayList<Predicate> predicates = monitoringData.getPredicates();

        if (predicates == null)
        {
            predicates = new ArrayList<Predicate>();
            monitoringData.setPredicates(predicates);
        }

        Predicate predicate = new Predicate(element, condition, value);

        predicates.add(predicate);

        return true;
    }

    private static boolean handleNonFunctionStylePredicate(MonitoringData monitoringData, ArrayList<String> unhandledFragments, String part,
            char quote)
    {
        Condition condition = null;
        Element element = null;

        int cbeElementStart = 0;
        int cbeElementEnd = part.indexOf(' ');

        if (cbeElementStart < cbeElementEnd)
        {
            element = Element.getElementFromCBE(part.substring(cbeElementStart, cbeElementEnd));

            if (element == null)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            String substr = SharedUtils.trimUtil(part.substring(cbeElementEnd));

            // The condition token must be followed by a space; a token that runs straight into the
            // value fails here.
            int conditionEnd = substr.indexOf(' ');

            if (conditionEnd > 0)
            {
                String conditionName = substr.substring(0, conditionEnd);

                try
                {
                    condition = Condition.conditionFor(conditionName);
                }
                catch (Throwable e)
                {
                    return addUnhandledFragment(unhandledFragments, part);
                }
            }
            else
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            substr = SharedUtils.trimUtil(substr.substring(conditionEnd));

            if (substr.length() < 2 || substr.charAt(0) != quote || substr.charAt(substr.length() - 1) != quote)
            {
                return addUnhandledFragment(unhandledFragments, part);
            }

            String value = substr.substring(1, substr.length() - 1);

            ArrayList<Predicate> predicates = monitoringData.getPredicates();

            if (predicates == null)
            {
                predicates = new ArrayList<Predicate>();
                monitoringData.setPredicates(predicates);
            }

            Predicate predicate = new Predicate(element, condition, value);

            predicates.add(predicate);

            return true;
        }

        return addUnhandledFragment(unhandledFragments, part);
    }

    private static String stripExtraneousParenthesis(String part)
    {
        // it might be surrounded by extraneous parenthesis so strip them if so
        int countParensRemoved = 0;

        while (part.startsWith(OPEN_PAREN))
        {
            countParensRemoved++;
            part = SharedUtils.trimUtil(part.substring(1));
        }

        for (int i = 0; i < countParensRemoved; ++i)
        {
            if (part.endsWith(CLOSE_PAREN))
            {
                part = SharedUtils.trimUtil(part.substring(0, part.length() - 1));
            }
        }

        return part;
    }

    /**
     * Always returns false, so parsers can record the part and report failure in one return
     * statement. A null list or part records nothing.
     */
    private static boolean addUnhandledFragment(ArrayList<String> unhandledFragments, String part)
    {
        if (unhandledFragments != null && part != null)
        {
            unhandledFragments.add(part);
        }

        return false;
    }

    /**
     * Splits a chain of predicates into its parts and adds those it understands to the monitoring data.
     *
     * @return false if fragment or monitoringData is null, true otherwise
     */
    private static boolean processXPathFragment(MonitoringData monitoringData, ArrayList<String> unhandledFragments, String fragment,
            Operator possibleConflictingOperator)
    {
        if (fragment == null)
        {
            return false;
        }

        if (monitoringData == null)
        {
            return addUnhandledFragment(unhandledFragments, fragment);
        }

        // Walks the fragment by code point, counting parentheses outside quoted values. Each time
        // the counts balance, the chunk from startingIndex up to that point is complete.
        int fragmentLength = fragment.length();

        int openParenCount = 0;
        int closeParenCount = 0;
        int startingIndex = 0;

        // Set by each joining keyword read between chunks. When the second predicate is added, its
        // current value becomes the MonitoringData operator.
        Operator operator = Operator.AND; // default

        int openParenCp = UTF16.charAt(OPEN_PAREN, 0); // Step through the CodePoint
        int closeParenCp = UTF16.charAt(CLOSE_PAREN, 0); // Step through the CodePoint

        int singleQuote = UTF16.charAt("\'", 0); //$NON-NLS-1$
        int doubleQuote = UTF16.charAt("\"", 0); //$NON-NLS-1$
        int valueIndicator = singleQuote;

        boolean multipleParts = false;
        boolean withinValue = false;

        int ch;

        for (int i = 0; i < fragmentLength; i += UTF16.getCharCount(ch))
        {
            ch = UTF16.charAt(fragment, i);

            UCharacter.toString(ch);

            // A quote opens a value, and only the same kind of quote closes it. Parentheses and
            // the other quote kind inside values such as 'a (b)' or "it's" are therefore ignored.
            if (ch == singleQuote || ch == doubleQuote)
            {
                if (!withinValue || (withinValue && valueIndicator == ch))
                {
                    withinValue = !withinValue;
                    valueIndicator = ch;
                }

                continue;
            }

            if (withinValue)
            {
                // skip anything within the value
                continue;
            }

            if (ch == openParenCp)
            {
                openParenCount++;

                // A "(" after some ")" in the same chunk means the chunk groups several
                // predicates, as in ((@msg = 'a') or (@msg = 'b')).
                if (closeParenCount > 0)
                {
                    // this chunk holds more than one predicate
                    multipleParts = true;
                }
            }
            else if (ch != closeParenCp)
            {
                // not a parenthesis so just skip this
                continue;
            }
            else
            {
                // this is a close paren
                closeParenCount++;
            }

            if (openParenCount <= 0 || openParenCount != closeParenCount)
            {
                // we have not completed a chunk yet
                continue;
            }

            // we have a chunk. It will either be something we can understand or something
            // we can't (multipart predicate, etc)

            String part = fragment.substring(startingIndex, i + 1);

            if (multipleParts)
            {
                // A negated group is recorded whole instead of being split.
                if (part.startsWith(NOT))
                {
                    // can't handle this yet
                    addUnhandledFragment(unhandledFragments, part);
                }
                else
                {
                    // Dropping the outer pair exposes the inner chain, which the same loop parses
                    // in a recursive call; any pending conflicting operator is passed down.
                    if (part.startsWith(OPEN_PAREN))
                    {
                        part = part.substring(1, part.length() - 1);
                    }

                    processXPathFragment(monitoringData, unhandledFragments, part, possibleConflictingOperator);
                }
            }
            else if (handlePart(monitoringData, unhandledFragments, part))
            {
                // we successfully handled it. Let's make sure all operators match
                ArrayList<Predicate> predicates = monitoringData.getPredicates();

                if (predicates != null)
                {
                    // The size counts every predicate on the MonitoringData, including those from
                    // earlier chunks and from recursive calls.
                    int numPredicates = predicates.size();

                    if (numPredicates == 2)
                    {
                        // first time. Let's set the operator for our MonitoringData
                        monitoringData.setOperator(operator);
                    }
                    else if (numPredicates > 2 && operator != null)
                    {
                        // From the third predicate on, the predicate just added is removed and its
                        // text recorded as unhandled in two cases: its keyword differs from the
                        // stored operator, or a keyword in this call or a parent call clashed with
                        // the explicitly set operator. This keeps one operator for the whole list.
                        if (possibleConflictingOperator != null || !operator.equals(monitoringData.getOperator()))
                        {
                            // we now have a conflicting operator

                            // throw away whatever we just added b/c we can't handle it
                            predicates.remove(numPredicates - 1);

                            addUnhandledFragment(unhandledFragments, part);
                        }
                    }
                }
            }

            // Moves past the closing parenthesis, then skips whitespace and reads any and/or
            // keyword before the next chunk.
            i += UTF16.getCharCount(ch);

            while (i < fragmentLength)
            {
                ch = UTF16.charAt(fragment, i);

                if (UCharacter.isWhitespace(ch))
                {
                    i += UTF16.getCharCount(ch);
                    continue;
                }

                if (fragment.substring(i).startsWith(AND))
                {
                    i += AND.length();

                    Operator explicitlySetOperator = monitoringData.getExplicitlySetOperator();

                    // A keyword that contradicts the explicitly set operator leaves operator
                    // unchanged and records the conflict instead.
                    if (explicitlySetOperator != null && !explicitlySetOperator.equals(Operator.AND))
                    {
                        possibleConflictingOperator = Operator.AND;
                        continue;
                    }

                    operator = Operator.AND;
                    continue;
                }

                if (fragment.substring(i).startsWith(OR))
                {
                    i += OR.length();

                    Operator explicitlySetOperator = monitoringData.getExplicitlySetOperator();

                    if (explicitlySetOperator != null && !explicitlySetOperator.equals(Operator.OR))
                    {
                        possibleConflictingOperator = Operator.OR;
                        continue;
                    }

                    operator = Operator.OR;
                    continue;
                }

                // start of the next chunk
                startingIndex = i;
                openParenCount = 0;
                closeParenCount = 0;
                multipleParts = false;

                // The for loop's increment steps past this "(" without reading it, so it is
                // counted here; otherwise the new chunk's counts would never balance.
                if (ch == openParenCp)
                {
                    openParenCount++;
                }

                break;
            }
        }

        return true;
    }

    public Element getElement()
    {
        return element;
    }

    public void setElement(Element element)
    {
        this.element = element;
    }

    public Condition getCondition()
    {
        return condition;
    }

    public void setCondition(Condition condition)
    {
        this.condition = condition;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setAndOrWithNextPredicate(Operator andOrWithNextPredicate)
    {
        this.andOrWithNextPredicate = andOrWithNextPredicate;
    }

    public Operator getAndOrWithNextPredicate()
    {
        return andOrWithNextPredicate;
    }

    public static String buildExtendedDataElementPredicate(String[] values, boolean and)
    {
        if (values == null || values.length == 0)
        {
            return ""; //$NON-NLS-1$
        }

        String andOr = _AND_;

        if (!and)
        {
            andOr = _OR_;
        }

        StringBuilder sb = new StringBuilder();

        boolean firstElementAdded = false;

        values = values.clone();

        Arrays.sort(values, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

        for (String value : values)
        {
            if (value == null || value.equals("")) //$NON-NLS-1$
            {
                continue;
            }

            if (firstElementAdded)
            {
                sb.append(andOr);
            }
            else
            {
                firstElementAdded = true;
                sb.append(OPEN_PAREN);
            }

            sb.append(EXTENDED_DE_PART.replace(Predicate.FIRST_VARIABLE, value));
        }

        if (firstElementAdded)
        {
            sb.append(CLOSE_PAREN);
        }

        return sb.toString();
    }

    /**
     * Produces three bracketed slots for display: the element name, the condition name and the
     * double-quoted value, each localized. A null part leaves its slot empty, e.g. "[][][]" for an
     * empty predicate. A null locale falls back to the default.
     */
    public String getLocalizedText(Locale l)
    {
        if (l == null)
        {
            l = Locale.getDefault();
        }

        StringBuilder sb = new StringBuilder(OPEN_SQUARE_BRACKET);

        if (element != null)
        {
            sb.append(element.getLocalizedName(l));
        }

        sb.append(CLOSE_SQUARE_BRACKET);

        sb.append(OPEN_SQUARE_BRACKET);

        if (condition != null)
        {
            sb.append(condition.getLocalizedName(l));
        }

        sb.append(CLOSE_SQUARE_BRACKET);

        sb.append(OPEN_SQUARE_BRACKET);

        if (value != null)
        {
            sb.append(new StringBuilder("\"").append(value).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        sb.append(CLOSE_SQUARE_BRACKET);

        return sb.toString();
    }
}
