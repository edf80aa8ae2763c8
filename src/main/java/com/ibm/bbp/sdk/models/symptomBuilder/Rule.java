/*
 * Builds and maintains the XPath match expression of one symptom rule, and keeps the string held
 * here equal to the copy stored in the wrapped SymptomRule. Every built expression starts with a
 * component-type test on a CommonBaseEvent. It may also carry extra predicates and a platform
 * clause, either as or-joined execution-environment predicates or, for diagnostic test fixes, as
 * an extended data element predicate built from platform names. Edits work on the text: a
 * predicate is found by rebuilding its exact string and replacing it, or new text is inserted
 * before the closing bracket. Other members read the expression back into platforms and monitoring
 * data.
 */
package com.ibm.bbp.sdk.models.symptomBuilder;

import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.MonitoringData;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;

import java.util.ArrayList;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.logging.core.Guid;
import org.eclipse.tptp.platform.models.symptom.SymptomCatalog;
import org.eclipse.tptp.platform.models.symptom.SymptomDefinition;
import org.eclipse.tptp.platform.models.symptom.SymptomFactory;
import org.eclipse.tptp.platform.models.symptom.SymptomRule;
import org.eclipse.tptp.platform.models.xpath.expression.ExpressionPackage;

public class Rule
{
	private static final String copyright = "(C) Copyright Sample Vendor 2009.";
	
	private static final String CLAS = Rule.class.getCanonicalName();
	
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	private static final String _OR_ = " or ";
	private static final String _AND_ = " and ";
	private static final String COMPONENT_TYPE_PART = "sourceComponentId/@componentType";
	
	/**
	 * Local copy of the expression; every method that changes it also writes it into the symptom
	 * rule's feature map when a rule exists, so both stay equal.
	 */
	private String xpathExpression = null;

	private Definition definition = null;
	
	private SymptomRule symptomRule = null;
	
	private static final String FIRST_VARIABLE = "{0}";
	private static final String XPATH_EXPRESSION_START = "/CommonBaseEvent[(" + 
		COMPONENT_TYPE_PART + 
		" = '" + FIRST_VARIABLE + "')";
	/**
	 * Every built expression ends with this bracket, and addToXPathExpression relies on it to
	 * insert text just before the end.
	 */
	private static final String XPATH_EXPRESSION_CLOSE = "]";
	
		
	public Rule(Definition definition, String componentType)
	{
		this(definition, componentType, null, null);
	}
	
	public Rule(Definition definition, String componentType, Definition.Platform[] platforms, String additionalPredicates)
	{
		this.definition = definition;
		// With no definition the rule stays empty: expression and symptom rule are both null, so
		// isComplete returns false.
		if (this.definition == null)
			return;
		
		// A null type falls back to the catalog's component type.
		if (componentType == null)
			componentType = definition.getCatalog().getComponentType();
		
		// For type X and additionalPredicates p with no platforms, the steps below yield
		// "/CommonBaseEvent[(sourceComponentId/@componentType = 'X') and p]".
		StringBuilder sb = new StringBuilder(XPATH_EXPRESSION_START.replace(FIRST_VARIABLE, componentType));
		if (additionalPredicates != null && additionalPredicates.trim().length() > 0)
			sb.append(_AND_ + additionalPredicates);
		
		// needToAddPlatform skips the clause for a null, empty or all-null array, or for any array
		// containing ALL.
		if (needToAddPlatform(platforms))
		{
			// Diagnostic test fixes encode platforms by name; a null entry becomes an empty name,
			// and the clause is added only if the built predicate is non-empty.
			if (definition.isDiagnosticTestFix())
			{
				String[] values = new String[platforms.length];
				for (int index = 0; index < platforms.length; ++index)
				{
					String name = "";
					if (platforms[index] != null)
						name = platforms[index].name();
					values[index] = name;
				}
				String platformXdePredicate = Predicate.buildExtendedDataElementPredicate(values, false);
				if (platformXdePredicate != null && platformXdePredicate.length() > 0)
				{
					sb.append(_AND_ + platformXdePredicate);
				}
			}
			else
				sb.append(getPlatformPredicate(platforms));
		}
		sb.append(XPATH_EXPRESSION_CLOSE);
		
		this.xpathExpression = sb.toString();
		// createSymptomRule also links the new rule into the definition and the catalog, and
		// returns null when either of them is missing.
		this.symptomRule = createSymptomRule(definition, xpathExpression);
	}
	
	private static String getPlatformPredicate(Definition.Platform[] platforms)
	{
		// Joins the non-null platforms with " or " inside one parenthesised group led by " and ",
		// e.g. [LINUX, null, OS400] gives " and (L or O)", where L and O are each platform's
		// getXPathPredicate.
		StringBuilder sb = new StringBuilder(_AND_ + OPEN_PAREN);
		boolean firstPlatform = true;
		for (Definition.Platform platform : platforms)
		{
			if (platform != null)
			{
				if (firstPlatform)
					firstPlatform = false;
				else
					sb.append(_OR_);
				sb.append(platform.getXPathPredicate());
			}
		}
		sb.append(CLOSE_PAREN);
		return sb.toString();
	}
	
	private boolean needToAddPlatform(Definition.Platform[] platforms)
	{
		// ALL anywhere wins over the other entries and means no clause; otherwise the result is
		// true only if some entry is non-null.
		if (platforms != null && platforms.length > 0)
		{
			boolean validPlatformFound = false;
			for (Definition.Platform platform : platforms)
			{
				if (platform != null)
				{
					if (platform.equals(Definition.Platform.ALL))
						return false;
					else
						validPlatformFound = true;
				}
			}
			return validPlatformFound;
		}
		else
			return false;
	}
		
	public Rule(Definition definition, SymptomRule symptomRule)
	{
		this.definition = definition;
		this.symptomRule = symptomRule;
		// Reads the expression back from the rule's feature map; a null rule leaves it null.
		this.xpathExpression = getXpathExpression(symptomRule);
	}
	
	private String getXpathExpression(SymptomRule symptomRule)
	{
		if (symptomRule != null)
			return (String)symptomRule.getAny().get(ExpressionPackage.Literals.DOCUMENT_ROOT__XPATH_EXPRESSION, true);
		else
			return null;
	}
	
	public SymptomRule getSymptomRule()
	{
		return symptomRule;
	}
	
	public void removeRuleFromCatalog()
	{
		// Detaches the rule from both the catalog's rule list and the definition's rule list, then
		// drops both references. The expression string is kept, but isComplete becomes false, and
		// a later changeCatalog does nothing because the rule is null.
		if (definition != null)
		{
			if (symptomRule != null)
			{
				SymptomCatalog symptomCatalog = definition.getSymptomCatalog();
				if (symptomCatalog != null)
				{
					EList symptomRules = symptomCatalog.getSymptomRule();
					CatalogUtils.updateEListElement(symptomRules, symptomRule, null, false);
				}
				SymptomDefinition symptomDefinition = definition.getSymptomDefinition();
				if (symptomDefinition != null)
				{
					EList rules = symptomDefinition.getRule();
					CatalogUtils.updateEListElement(rules, symptomRule, null, false);
				}
			}
			
			definition = null;
		}
		symptomRule = null;		
	}
	
	public void changeCatalog(Catalog newCatalog, SymptomDefinition symptomDefinition)
	{
		// Adds the rule to the new catalog's list, takes that catalog's engine and makes
		// symptomDefinition its only definition; the definition's own rule list is left as it is.
		if (newCatalog != null && newCatalog.getSymptomCatalog() != null && symptomRule != null)
		{
			symptomRule.setEngine(newCatalog.getEngine(true));
			EList symptomRules = newCatalog.getSymptomCatalog().getSymptomRule();
			symptomRules.add(symptomRule);
			symptomRule.getDefinition().clear();
			symptomRule.getDefinition().add(symptomDefinition);
		}
	}
	
	protected static SymptomRule createSymptomRule(Definition definition, String xpathExpression)
	{
		if (definition == null)
			return null;
		
		SymptomCatalog symptomCatalog = definition.getSymptomCatalog();
		SymptomDefinition symptomDefinition = definition.getSymptomDefinition();		
		if (symptomCatalog == null || symptomDefinition == null)
			return null;
		
		// Links both ways: the rule points to the definition, and the definition's rule list is
		// cleared first so this rule becomes its only rule, then the rule joins the catalog. A
		// fresh Guid gives each rule its own uuid.
		SymptomRule symptomRule = SymptomFactory.eINSTANCE.createSymptomRule();
		symptomRule.setEngine(definition.getCatalog().getEngine(true));
		symptomRule.setUuid(Guid.generate());
		symptomRule.setName(symptomDefinition.getName());
		symptomRule.setDescription(CatalogUtils.createLocalizedMessage(symptomDefinition.getDescription().getMessage()));
		symptomRule.getAny().add(ExpressionPackage.Literals.DOCUMENT_ROOT__XPATH_EXPRESSION, xpathExpression);
		symptomRule.getDefinition().add(symptomDefinition);
		symptomDefinition.getRule().clear();
		symptomDefinition.getRule().add(symptomRule);
		symptomCatalog.getSymptomRule().add(symptomRule);
				
		return symptomRule;
	}
	
	public String getXpathExpression()
	{
		return xpathExpression;
	}
	
	public void updateComponentType(String oldComponentType, String newComponentType)
	{
		// Matches the whole opening text with the old type, so "= 'A')" becomes "= 'B')" while a
		// bare 'A' elsewhere in the expression stays untouched; nothing changes if the opening
		// does not match.
		if (xpathExpression == null || oldComponentType == null || newComponentType == null)
			return;
				
		String match = XPATH_EXPRESSION_START.replace(FIRST_VARIABLE, oldComponentType);
		if (xpathExpression.contains(match))
		{
			xpathExpression = xpathExpression.replace(match, XPATH_EXPRESSION_START.replace(FIRST_VARIABLE, newComponentType));
			if (symptomRule != null)
				symptomRule.getAny().set(ExpressionPackage.Literals.DOCUMENT_ROOT__XPATH_EXPRESSION, xpathExpression);
		}
	}
	
	
	public void updateXPathExpression(String oldValue, String newValue)
	{
		// A blank old value is rejected, since String.replace with an empty target would insert
		// the new value between every character.
		if (xpathExpression == null || oldValue == null || oldValue.trim().length() == 0 || newValue == null)
			return;
				
		// Both values pass through the same XML character conversion that addToXPathExpression
		// applies, so text inserted by one method can be found by the other.
		oldValue = CatalogUtils.resolveXmlChars(oldValue);
		newValue = CatalogUtils.resolveXmlChars(newValue);
		
		if (xpathExpression.contains(oldValue))
		{
			xpathExpression = xpathExpression.replace(oldValue, newValue);
			if (symptomRule != null)
				symptomRule.getAny().set(ExpressionPackage.Literals.DOCUMENT_ROOT__XPATH_EXPRESSION, xpathExpression);
		}
	}	

	public void addToXPathExpression(String toAdd)
	{
		// Works only on expressions ending in "]": for "...= 'X')]" and " and (P)" it yields "...=
		// 'X') and (P)]".
		if (xpathExpression == null || toAdd == null || !xpathExpression.endsWith(XPATH_EXPRESSION_CLOSE))
			return;
				
		toAdd = CatalogUtils.resolveXmlChars(toAdd);		
		xpathExpression = xpathExpression.subSequence(0, xpathExpression.length() - XPATH_EXPRESSION_CLOSE.length()) +
			toAdd + XPATH_EXPRESSION_CLOSE;
		if (symptomRule != null)
			symptomRule.getAny().set(ExpressionPackage.Literals.DOCUMENT_ROOT__XPATH_EXPRESSION, xpathExpression);
	}
	
	public boolean isComplete()
	{
		// Complete means a backing rule exists and the component-type test is still in the
		// expression.
		if (symptomRule == null || xpathExpression == null || 
			!xpathExpression.contains(COMPONENT_TYPE_PART))
			return false;
		return true;
	}

	public void updatePlatforms(Definition.Platform[] platforms)
	{
		// Diagnostic test fixes keep platforms as extended data element predicates and take a
		// separate path.
		if (definition != null && definition.isDiagnosticTestFix())
		{
			updatePlatformsAsXdes(platforms);
			return;
		}
		
		
		boolean validPlatforms = needToAddPlatform(platforms);
		// Null means no execution-environment clause was found in the current expression.
		String platformPredicate = Definition.Platform.getPlatformPredicate(xpathExpression);
		String newPredicate = null;
		if (validPlatforms)
			newPredicate = getPlatformPredicate(platforms);

		if (platformPredicate == null)
		{
			if (validPlatforms)
			{
				if (xpathExpression == null)
				{
					Activator.logError(Activator.getResourceString(SymptomBuilderKeys.ERR_INVALID_PARAM,
						new Object[] { "updatePlatforms", "xpathExpression" }), null);
					return;
				}
				
				addToXPathExpression(newPredicate);
			}
		}
		
		else 
		{
			// The found predicate may lack the leading " and " that getPlatformPredicate adds;
			// when the expression has " and " in front of it, the connector is included in the
			// match, so replacing it neither doubles the connector nor, on removal, leaves one
			// dangling.
			if (!platformPredicate.startsWith(_AND_))
			{
				String plusAnd = _AND_ + platformPredicate;
				if (xpathExpression.contains(plusAnd))
					platformPredicate = plusAnd;
			}
			
			if (validPlatforms)
				updateXPathExpression(platformPredicate, newPredicate);
			else
				updateXPathExpression(platformPredicate, "");
		}
	}

	private void updatePlatformsAsXdes(Definition.Platform[] platforms)
	{
		if (xpathExpression == null)
		{
			Activator.logError(Activator.getResourceString(SymptomBuilderKeys.ERR_INVALID_PARAM,
				new Object[] { "updatePlatformsAsXdes", "xpathExpression" }), null);
			return;
		}
		
		String currentPlatformPredicate = null;
		// The current clause is rebuilt from the platforms parsed out of the expression, so it
		// matches only if Predicate.buildExtendedDataElementPredicate gives the same text for the
		// same names in the same order.
		Definition.Platform[] currentPlatforms = getPlatformsFromRule();
		if (currentPlatforms != null && currentPlatforms.length > 0)
		{
			String[] values = new String[currentPlatforms.length];
			for (int index = 0; index < currentPlatforms.length; ++index)
			{
				String name = "";
				if (currentPlatforms[index] != null)
					name = currentPlatforms[index].name();
				values[index] = name;
			}
			
			currentPlatformPredicate = Predicate.buildExtendedDataElementPredicate(values, false);
			if (!currentPlatformPredicate.startsWith(_AND_))
			{
				String plusAnd = _AND_ + currentPlatformPredicate;
				if (xpathExpression.contains(plusAnd))
					currentPlatformPredicate = plusAnd;
			}
		}
		
		// No new platforms (null, empty, all null or containing ALL) means removing any existing
		// clause.
		if (!needToAddPlatform(platforms))
		{
			if (currentPlatformPredicate == null)
				return;
			else
			{
				updateXPathExpression(currentPlatformPredicate, "");
				return;
			}
		}
		
		
		String[] values = new String[platforms.length];
		for (int index = 0; index < platforms.length; ++index)
		{
			String name = "";
			if (platforms[index] != null)
				name = platforms[index].name();
			values[index] = name;
		}
		String newPlatformPredicate = Predicate.buildExtendedDataElementPredicate(values, false);
		// The new clause always carries a leading " and ", so it can be appended or swapped for
		// the widened current clause.
		if (!newPlatformPredicate.startsWith(_AND_))
			newPlatformPredicate = _AND_ + newPlatformPredicate;
		
		if (currentPlatformPredicate == null)
			addToXPathExpression(newPlatformPredicate);
		else
			updateXPathExpression(currentPlatformPredicate, newPlatformPredicate);			
	}

	public Definition.Platform[] getPlatformsFromRule()
	{
		// Execution-environment predicates are parsed first; the name search below runs only if
		// that yields null.
		Definition.Platform[] platforms = Definition.Platform.getPlatformsFromXPathExpression(xpathExpression);
		// diagnostic test fixes store platforms as quoted names in extended data element predicates
		if (platforms == null && definition != null && definition.isDiagnosticTestFix())
		{
			// Index 0 cannot hold a quoted name because the expression starts with "/", so a value
			// above 0 counts as found; the result lists LINUX before OS400 whatever their order in
			// the expression.
			boolean linux = xpathExpression.indexOf("'" + Definition.Platform.LINUX.name() + "'") > 0; 
			boolean os400 = xpathExpression.indexOf("'" + Definition.Platform.OS400.name() + "'") > 0;
			if (linux || os400)
			{
				if (linux && os400)
					return new Definition.Platform[] { Definition.Platform.LINUX,
						Definition.Platform.OS400 };
				else if (linux)
					return new Definition.Platform[] { Definition.Platform.LINUX } ;
				else
					return new Definition.Platform[] { Definition.Platform.OS400 } ;
			}
		}
		return platforms;
	}
	
	public MonitoringData getMonitoringDataInDefinition()
	{
		MonitoringData data = new MonitoringData();
		ArrayList<String> unhandledFragments = new ArrayList<String>();
		// The parser fills data with the predicates it recognises and lists the rest; the
		// component type is taken from those leftovers.
		Predicate.findPredicatesInExpression(data, xpathExpression, unhandledFragments);
		
		String componentType = null;
		for (String fragment : unhandledFragments)
		{
			int componentTypeIndex = fragment.indexOf(COMPONENT_TYPE_PART);
			if (componentTypeIndex >= 0)
			{
				// The value is the text between the first two single quotes after the
				// component-type path, e.g. "(sourceComponentId/@componentType = 'X')" gives X; if
				// several fragments match, the last one wins.
				int start = fragment.indexOf("'", componentTypeIndex);
				if (start > 0)
				{
					int end = fragment.indexOf("'", start + 1);
					if (end > 0)
					{
						componentType = fragment.substring(start + 1, end);
					}
				}
			}
		}
		// Falls back to the catalog's component type when no fragment names one.
		if (componentType == null && definition != null && definition.getCatalog() != null)
			componentType = definition.getCatalog().getComponentType();
		data.setComponentType(componentType);

		return data;
	}

	public static boolean isComponentTypeFragment(String fragment)
	{
		// Same quote test as getMonitoringDataInDefinition: true when a quoted value, even an
		// empty one, follows the component-type path.
		int componentTypeIndex = fragment.indexOf(COMPONENT_TYPE_PART);
		if (componentTypeIndex >= 0)
		{
			int start = fragment.indexOf("'", componentTypeIndex);
			if (start > 0)
			{
				int end = fragment.indexOf("'", start + 1);
				if (end > 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isPlatformFragment(String fragment)
	{
		// Accepts a fragment equal to one platform's predicate, or any substring of the combined
		// LINUX-or-OS400 clause such as "L or O", but only if it mentions the
		// execution-environment attribute.
		if (fragment != null && fragment.contains("sourceComponentId/@executionEnvironment"))
		{
			if (fragment.equals(Definition.Platform.LINUX.getXPathPredicate()))
				return true;
			if (fragment.equals(Definition.Platform.OS400.getXPathPredicate()))
				return true;
			
			String combo = getPlatformPredicate(new Definition.Platform[] { Definition.Platform.LINUX, Definition.Platform.OS400} );
			if (combo.contains(fragment))
				return true;
		}
		return false;
	}

}
