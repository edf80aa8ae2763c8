package com.ibm.bbp.sdk.models.symptomBuilder;

import com.ibm.bbp.sdk.models.symptomBuilder.actions.LinkTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LocalizedText;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ProblemDefinition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Result;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.BuiltInLogAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.CustomLogAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.EventSource;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.MonitoringData;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Operator;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.logging.core.Guid;
import org.eclipse.tptp.platform.models.symptom.SymptomCatalog;
import org.eclipse.tptp.platform.models.symptom.SymptomDefinition;
import org.eclipse.tptp.platform.models.symptom.SymptomEffect;
import org.eclipse.tptp.platform.models.symptom.SymptomFactory;
import org.eclipse.tptp.platform.models.symptom.SymptomRule;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/**
 * This class provides extended functionality for SymptomDefinitions.
 */
public class Definition implements IVariableInfo {

    private static final String copyright =
            "(C) Copyright Example Vendor 2009."; //$NON-NLS-1$

    public static enum Platform {
        LINUX("(contains(sourceComponentId/@executionEnvironment, 'Linux'))"), //$NON-NLS-1$
        OS400("(contains(sourceComponentId/@executionEnvironment, 'OS/400'))"), //$NON-NLS-1$
        /**
         * ALL carries no predicate, so getXPathPredicate returns null for it.
         */
        ALL(null);
        
        private String xPathPredicate = null;
        
        private Platform(String xpc) {
        	this.xPathPredicate = xpc;
        }
        
        @Override
        public String toString() {
            switch (this) {
            case LINUX: {
                return "Linux"; //$NON-NLS-1$
            }
            case OS400: {
                return "OS/400"; //$NON-NLS-1$
            }
            // ALL falls back to the constant name, "ALL".
            default: {
                return super.toString();
            }
            }
        }
        
        public String getXPathPredicate() {
        	return xPathPredicate;
        }
        
        /**
         * Returns the part of the expression that holds the platform condition, or null when no
         * platform is present. With one platform, the match is widened to the "(" just before it
         * and one character after it, but only when that "(" is past index 0. With both platforms,
         * the span runs from the earlier match to the end of the later one, so whatever joins
         * them, such as " or ", is included.
         */
        public static String getPlatformPredicate(String xpathExpression) {
        	Platform[] platforms = getPlatformsFromXPathExpression(xpathExpression);
        	if (platforms == null || platforms.length == 0) {
        		return null;
        	}
        	if (platforms.length == 1) {
        		int i = xpathExpression.indexOf(platforms[0].xPathPredicate);
        		int potentialParenIndex = i - 1;
        		if (potentialParenIndex > 0 && xpathExpression.charAt(potentialParenIndex) == '(') {
        			return xpathExpression.substring(potentialParenIndex,
        					i + platforms[0].xPathPredicate.length() + 1);
        		} else {
        			return platforms[0].xPathPredicate;
        		}
        	} else {
        		//get the index of the first Platform
        		int i = xpathExpression.indexOf(platforms[0].xPathPredicate);
        		//get the index of the second Platform
        		int i2 = xpathExpression.indexOf(platforms[1].xPathPredicate);
        		int potentialStartIndex = 0;
        		int potentialEndIndex = 0;
        		// platforms is always {LINUX, OS400} here, so i is the Linux match and i2 the
        		// OS/400 one. The earlier of the two starts the span.
        		if (i < i2) {
        			potentialStartIndex = i;
        			potentialEndIndex = i2 + platforms[1].xPathPredicate.length();
        		} else {
        			potentialStartIndex = i2;
        			potentialEndIndex = i + platforms[0].xPathPredicate.length();
        		}
        		int potentialParenIndex = potentialStartIndex - 1;
        		if (potentialParenIndex > 0 && xpathExpression.charAt(potentialParenIndex) == '(') {
        			return xpathExpression.substring(potentialParenIndex,
        					potentialEndIndex + 1);
        		} else {
        			return xpathExpression.substring(potentialStartIndex, potentialEndIndex);
        		}
        	}
        }
        
        /**
         * Matches only the exact predicate strings of LINUX and OS400. The result is always
         * ordered LINUX before OS400, whatever their order in the text. It is null, never empty,
         * when neither appears, and ALL is never returned.
         */
        public static Platform[] getPlatformsFromXPathExpression(String xpathExpression) {
        	if (xpathExpression == null) {
        		return null;
        	}
        	if (xpathExpression.contains(LINUX.xPathPredicate)) {
        		if (xpathExpression.contains(OS400.xPathPredicate)) {
        			return new Platform[] { LINUX, OS400 };
        		} else {
        			return new Platform[] { LINUX };
        		}
        	} else {
        		if (xpathExpression.contains(OS400.xPathPredicate)) {
        			return new Platform[] { OS400 };
        		}
        	}
        	return null;
        }
    }
    
    private final static String XPATH_EXPRESSION_CLOSE = "]"; //$NON-NLS-1$


    // Symptom Definition Keys
    private final static String NAME_KEY = "problemName"; //$NON-NLS-1$
    private final static String DESCRIPTION_KEY = "problemDescription"; //$NON-NLS-1$

    private Catalog catalog = null;
    private SymptomDefinition symptomDefinition = null;
    private Rule rule = null;
    private ArrayList<Effect> effects = new ArrayList<Effect>();
    private ArrayList<Predicate> predicates = null;
    private Operator operator = null;
    private String componentType;
	private EventSource eventSource;
	private boolean variablesValid = true;
	private ArrayList<String> variableStrings = new ArrayList<String>();
	private ArrayList<Object> models = new ArrayList<Object>();
    
    /**
     * Priority bands are info 0 to 29, warning 30 to 49 and error 50 to 100. Each band's MIN and
     * MAX are its lowest and highest values, and adjacent bands do not overlap.
     */
    public static final short MIN_PRIORITY = 0;
    public static final short MAX_PRIORITY = 100;
    
    public static final short INFO_MIN_PRIORITY = MIN_PRIORITY;
    public static final short INFO_MAX_PRIORITY = 29;
    public static final short WARNING_MIN_PRIORITY = 30;
    public static final short WARNING_MAX_PRIORITY = 49;
    public static final short ERROR_MIN_PRIORITY = 50;
    public static final short ERROR_MAX_PRIORITY = MAX_PRIORITY;
    
    //
    //-- CONSTRUCTORS -----------------------------------------------------------------------//
    //
    
    /**
     * The Constructor will convert a SymptomDefinition to a Definition.
     * 
     * @param catalog the Catalog to which the SymptomDefinition belongs.
     * @param symptomDefinition the SymptomDefinition to be "converted" to a Definition.
     */
    public Definition(Catalog catalog, SymptomDefinition symptomDefinition) {
        this.catalog = catalog;
        this.symptomDefinition = symptomDefinition;
        importSymptomDefinition();
    }
    
    /**
     * This Constructor creates a new Symptom Definition without a conditional rule.
     * 
     * @param catalog the Catalog to which the SymptomDefinition belongs.
     * @param name the name of the symptom.
     * @param description the description of the symptom.
     */
	public Definition(Catalog catalog, String name, String description) {
		this(catalog, name, description, null, null);
	}

    /**
     *  This Constructor creates a new Symptom Definition with a conditional rule
     *  
     *   @param catalog the Catalog to which the SymptomDefinition belongs.
     *   @param name the name of the symptom.
     *   @param description the description of the symptom.
     *   @param platforms the platform(s) on which the symptom can be applied.
     *   @param predicates the predicate(s) that will apply to the rule that is associated 
     *                     with this symptom definition
     *   @param operator the operator that can be used in conjunction with the predicate(s) if
     *                   the rule is associated with a complex predicate
     *   @param eventSource the event source of this symptom; a custom one carries the
     *              log file path.
     */
    public Definition(Catalog catalog, String name, String description, Platform[] platforms, 
    		ArrayList<Predicate> predicates, Operator operator, EventSource eventSource) {
        this.catalog = catalog;
        this.predicates = predicates;
        this.operator = operator;
        this.eventSource = eventSource;
        String logfilePath = null;
        componentType = null;
        // Without a catalog nothing is created or registered: the definition has no
        // SymptomDefinition, and the name and description are dropped.
        if (catalog != null) {
        	if (eventSource != null) {
        		// An event source's component type takes precedence over the catalog's.
        		componentType = eventSource.getComponentType();
        		if (eventSource.isCustom()) {
        			logfilePath = ((CustomLogAdapter) eventSource).getLogfilePath();
        		}
        	} else {
        		componentType = catalog.getComponentType();
        	}
            SymptomCatalog symptomCatalog = catalog.getSymptomCatalog();
            if (symptomCatalog != null) {
            	String  additionalPredicates = null;
            	if (predicates != null && !predicates.isEmpty()) {
            		// AND is applied only to build the fragment. The operator field keeps the
            		// value passed in, and getPredicateOperator fills in AND when it is read.
            		if (operator == null) {
            			operator = Operator.AND;
            		}
            		additionalPredicates = Predicate.buildComplexPredicate(predicates, operator); 
            	}
            	// The SymptomDefinition must exist before setName and setDescription, which do
            	// nothing without it. It must also exist before the Rule, which is built from this
            	// definition.
            	symptomDefinition = createSymptomDefinition( symptomCatalog.getUrl() );
                this.setName(name);
                this.setDescription(description);
                EList<SymptomDefinition> sds = symptomCatalog.getSymptomDefinition();
                sds.add(symptomDefinition);
                if (logfilePath != null) {
                	CatalogUtils.setSpecialFlag(symptomDefinition, "logfilePath", logfilePath, null);
                }
                // getComponentType returns the event source's type, or the catalog's type when
                // that is null.
                rule = new Rule( this, this.getComponentType(), platforms, additionalPredicates);
                EList<SymptomRule> srs = symptomCatalog.getSymptomRule();
                srs.add(rule.getSymptomRule());
            }
            // Registration happens even when the catalog has no SymptomCatalog; in that case the
            // definition has no SymptomDefinition and no rule.
            ArrayList<Definition> definitions = catalog.getDefinitions();
            definitions.add(this);
        }
    }
    
    public Definition(Catalog catalog, String name, String description, Platform[] platforms, 
    		String additionalPredicates) {
        this.catalog = catalog;
        if (catalog != null) {
        	SymptomCatalog symptomCatalog = catalog.getSymptomCatalog();
            if (symptomCatalog != null) {
            	symptomDefinition = createSymptomDefinition( symptomCatalog.getUrl() );
                this.setName(name);
                this.setDescription(description);
                EList<SymptomDefinition> sds = symptomCatalog.getSymptomDefinition();
                sds.add(symptomDefinition);
                // This form always takes the catalog's component type and leaves the event source,
                // predicates and operator unset.
                rule = new Rule( this, catalog.getComponentType(), platforms, additionalPredicates);
                EList<SymptomRule> srs = symptomCatalog.getSymptomRule();
                srs.add(rule.getSymptomRule());
            }
            ArrayList<Definition> definitions = catalog.getDefinitions();
            definitions.add(this);
        }
    }
    
    
    /**
     * This method imports Special Flag values from the provided SymptomDefinition and
     * stores the parsed values in the corresponding class member.
     */
    private void importSymptomDefinition() {
        if (symptomDefinition == null) {
            return;
        }
        // The log file path is collected from the comments first, because the event source is only
        // chosen after the rule has been read.
        String logfilePath = null;
        
        EList<?> list = symptomDefinition.getComment();
        for (Object object : list) {
            Comment comment = (Comment) object;
            String message = comment.getMessage();
            if (message == null) {
                continue;
            }
            // Flags are stored as "key=value" comments. A value containing "=" splits into more
            // than two parts and is skipped. "key=" yields one part, because split drops trailing
            // empty strings, so it is skipped too. Unknown keys are ignored.
            String[] pair = message.split("="); //$NON-NLS-1$

            if (pair.length != 2) {
                continue;
            }
            //there is a key value pair key/value
            String key = CatalogUtils.trimUtil(pair[0]);
            String value = CatalogUtils.trimUtil(pair[1]);
            
            if (key.equals("diagnosticTest")) {
                this.diagnosticTest = Boolean.parseBoolean(value);
            } else if (key.equals("diagnosticTestFix")) {
                this.diagnosticTestFix = Boolean.parseBoolean(value);
            } else if (key.equals("priority")) {
                // A priority that is non-numeric or outside the short range makes parseShort throw
                // NumberFormatException, which leaves the constructor.
                this.priority = Short.parseShort(value);
            } else if (key.equals("serverCheck")) {
                this.serverCheck = Boolean.parseBoolean(value);
            } else if (key.equals("logfilePath")) {
            	logfilePath = value;
            }
        }
        
        //create the effect wrappers
        list = symptomDefinition.getEffect();
        for (Object object : list) {
            SymptomEffect se = (SymptomEffect) object;
            Effect effect = new Effect(this, se);
            this.effects.add(effect);
        }
        
        // Only the first rule is wrapped. The event source, predicates and operator are set only
        // when that rule yields monitoring data.
        list = symptomDefinition.getRule();
        if (!list.isEmpty()) {
            this.rule = new Rule(this, (SymptomRule) list.get(0));
            Rule rule = this.rule;
            if (rule != null) {
            	this.platforms = rule.getPlatformsFromRule();
                MonitoringData md = rule.getMonitoringDataInDefinition();
                if (md != null) {
                    this.predicates = md.getPredicates();
                    this.operator = md.getOperator();
                    componentType = md.getComponentType();
                    // This runs last because isMonitored, used for an unknown component type,
                    // reads the diagnostic flags and the effects loaded above.
                    setEventSource(componentType, logfilePath);
                }
            }
        }
    }
    
    /**
     * A log file path always gives a custom adapter. Otherwise a known built-in type gives a
     * built-in adapter, and any other type gives a custom one with no path. A null type leaves no
     * event source.
     */
    private void setEventSource(String componentType, String logfilePath) {
		if (componentType == null) {
			eventSource = null;
		} else if (logfilePath != null) {
			eventSource = CustomLogAdapter.getCustomLogAdapter(componentType, logfilePath, null);
		} else {
			BuiltInLogAdapter.BuiltInAdapter adapter = BuiltInLogAdapter.getAdapter(componentType);
			if (adapter != null) {
				eventSource = new BuiltInLogAdapter(adapter); 
			} else {
				eventSource = CustomLogAdapter.getCustomLogAdapter(componentType, logfilePath, null, 
	    				this.isMonitored());
			}
		}		
	}

    /**
     * Diagnostic tests, their fixes and definitions without an action effect are not monitored.
     */
    public boolean isMonitored() {
		if (this.isDiagnosticTest() || this.isDiagnosticTestFix() || this.isNotActionable()) {
			return false;
		}
		return true;
	}

	//
    //-- RECOMMENDATION METHODS --------------------------------------------------------------------//
    //
    
	/**
	 * This method will create a new Recommendation effect for this definition. 
	 * Recommendation text will automatically be converted to contain the HTML that 
	 * we use to show our formatted text.  The effect is added at the end of the list.
	 * 
	 * @return the newly created Effect wrapper.
	 */
	public Effect createNewRecommendationEffect( String recommendationText ) {
		return createNewRecommendationEffect( recommendationText, true );
	}

	/**
	 * This method will create a new Recommendation effect for this definition. 
	 * Changes to Recommendation text can optionally be converted to contain 
	 * the HTML that we use to show our formatted text.  The effect is added 
	 * at the end of the list.
	 * 
	 * @return the newly created Effect wrapper.
	 */
	public Effect createNewRecommendationEffect( String recommendationText, boolean convertText ) {
		return createNewRecommendationEffect( recommendationText, convertText, -1 );
	}
	
	/**
	 * This method will create a new Recommendation effect for this definition. 
	 * Changes to Recommendation text can optionally be converted to contain 
	 * the HTML that we use to show our formatted text.  This will also add the effect 
	 * to a position based on the given index.
	 * 
	 * @return the newly created Effect wrapper.
	 */
	public Effect createNewRecommendationEffect( String recommendationText, boolean convertText, int index ) {
		if ( convertText ) {
			recommendationText = convertRecommendationToContainMarkup( recommendationText );
		}
		Effect effect = new Effect(this, recommendationText );
		this.effects.add(effect);
		// A negative index keeps the effect at the end. An index past the end is ignored by
		// moveRecommendationEffect, so the effect also stays last.
		if (index >= 0) {
			moveRecommendationEffect(effects.size() - 1, index);
		}
        
		return effect;
	}

	
	/**
	 * This method will return the Recommendation text contained in this Effect.
	 * The text returned will be converted from having HTML to containing new line
	 * and tab characters. This also currently assumes that there is no other
	 * HTML. 
	 * 
	 * @param effect
	 * @return recommendationText
	 */
	public String getRecommendationText(Effect effect) {
		return getRecommendationText(effect, true);
	}
	
	/**
	 * This method will return the Recommendation text contained in this Effect.
	 * The text returned can optionally be converted from having HTML to containing 
	 * new line and tab characters. This also currently assumes that there is no 
	 * other HTML. 
	 * 
	 * @param effect
	 * @return recommendationText
	 */
	public String getRecommendationText(Effect effect, boolean convertText) {
		// Returns null when the effect or its recommendation is missing.
		if (effect == null) return null;
		Recommendation recommendation = effect.getRecommendation();
		if (recommendation == null) return null;
		String text = recommendation.getRecommendationText();
		if (convertText) {
			text = convertRecommendationToContainNLandTabs(text);
		}
		return text;
	}
	
	/**
	 * This method will set the recommendation text within this Effect. The text
	 * provided will be converted and it is assumed that it has new line and 
	 * tab characters that need to be converted to HTML.
	 * 
	 * @param effect
	 * @param recommendationText
	 */
	public void setRecommendationText(Effect effect, String recommendationText) {
		setRecommendationText(effect, recommendationText, true);
	}
	
	/**
	 * This method will set the recommendation text within this Effect. The text
	 * provided can be optionally converted and it is assumed that it has new line 
	 * and tab characters that need to be converted to HTML.
	 * 
	 * @param effect
	 * @param recommendationText
	 */
	public void setRecommendationText(Effect effect, String recommendationText, boolean convertText) {
		if (effect == null) return;
		if (convertText) {
			recommendationText = convertRecommendationToContainMarkup( recommendationText );
		}
		effect.setRecommendation(recommendationText);
	}

	
	/**
	 * This method will create a new Action effect for this definition. 
	 * 
	 * @param actionDirective the file name for this new Action Directive.
	 * @return the newly created Effect wrapper.
	 */
	public Effect createNewActionEffect( String actionDirective ) {
		Effect effect = null;
		
		if(actionDirective == null) {
			Activator.logError(Activator.getResourceString("errInvalidParam", 
					new Object[]{"createNewActionEffect", "actionDirective"}), null); 
			return effect;
		}
		// ".xml" is appended when it is missing, and the name is made unique within the catalog's
		// action folder, so the effect's file may differ from the one requested. The catalog must
		// be set.
		if ( !actionDirective.endsWith(".xml") ) {
			actionDirective = actionDirective + ".xml";
		}
        String actionFolderPath = this.catalog.getActionFolderPath();
        String uniqueName = CatalogUtils.getUniqueFilename( actionFolderPath, actionDirective );
        effect = new Effect(this, uniqueName, "xml");
        this.effects.add(effect);
        
		return effect;
	}
    
    /**
     * Removes the Effect from this Definition including 
     * its underlying EMF objects.
     * 
     * @param effect the Effect to be removed.
     */
    public void removeEffect(Effect effect) {
    	if (effect != null) {
    		// The EMF objects are removed before the wrapper leaves the list.
    		effect.removeEffectFromCatalog();
    		effects.remove(effect);
    	}
    }
    
    /**
     * This method will update the position of an Effect in relation to the other Effects associated
     * with this Definition. 
     * 
     * @param currentNumber The current position of the Effect
     * @param newNumber     The new position of the Effect
     */
    public void moveRecommendationEffect(int currentNumber, int newNumber) {
    	
    	if (this.effects == null || this.effects.isEmpty() ||
    		currentNumber < 0 || currentNumber >= this.effects.size() ||
    		newNumber < 0 || newNumber >= this.effects.size() ) {
    		
    		return;
    	}
    	
    	// Example: with effects [A, B, C], moving 0 to 2 removes A to give [B, C], then inserts it
    	// at 2 to give [B, C, A]. Both indices are checked against the list size before the
    	// removal, so newNumber may equal the last index.
    	Effect effect = this.effects.remove(currentNumber);
    	
    	if (effect == null) {
    		
    		return;
    	}
    	
    	this.effects.add(newNumber, effect);    	
    	SymptomEffect newSymptomEffect = effect.getSymptomEffect();
    	
    	if (symptomDefinition != null) {
        
	        EList<SymptomEffect> symptomEffectEList = symptomDefinition.getEffect();
	    	// The EMF list is reordered only when both indices also fit its size. The effect is
	    	// removed by identity and reinserted at newNumber, so both lists keep the same order.
	    	if (symptomEffectEList != null && 
	    		currentNumber < symptomEffectEList.size() &&
	    		newNumber < symptomEffectEList.size() ) {
	    		symptomEffectEList.remove(newSymptomEffect);
	    		symptomEffectEList.add(newNumber, newSymptomEffect); 
	    	} 
    	}
    	return;
    }    

    //
    //-- GETTERS/SETTERS ---------------------------------------------------------------------//
    //

    /**
     * This method returns the Name of the Definition.
     * 
     * @return the Name of the Definition.
     */
	public String getName() {
		// The name is stored as a catalog key and resolved to text here.
		if (symptomDefinition == null || symptomDefinition.getName() == null) return null;
		return CatalogUtils.resolveCatalogString(catalog, symptomDefinition.getName());
	}
	
	/**
	 * This method returns the Name stored as a key to the catalog.
	 * @return the catalog key stored in this name field.
	 */
	public String getNameAsKey(){		
		//TODO: This method should handle the case when a K/V pair is not in the catalog, need to return the K/V pkey if not in catalog
		return CatalogUtils.getCatalogKey( symptomDefinition.getName() );
	}

	/**
	 * Sets the name of the Definition on the catalog object and ensures it is registered with the CatalogManager
	 * @param name the name of the Definition.
	 */
	public void setName(String name) {
		if (symptomDefinition != null) {
	        
	        // update the name
        	String keyedValue = CatalogUtils.createUpdateDeleteCatalogKey
        		(
        			this.catalog, 
        			symptomDefinition.getName(),
        			name,
        			Definition.NAME_KEY
        		);      	

	        symptomDefinition.setName(keyedValue);
		}
	}



	/**
	 * Sets the description of the Definition, ensuring that a keyed string is stored on the catalog object and registered with the CatalogManager
	 * @param description the description of the Definition.
	 */
	public void setDescription(String description) {
		if (symptomDefinition != null) {
			// retrieve the old description
			String oldValue = null;
			LocalizedMessage lmDescription = symptomDefinition.getDescription();
			if (lmDescription != null) oldValue = lmDescription.getMessage();
			
			//update 
			String keyedValue = CatalogUtils.createUpdateDeleteCatalogKey
					(
						this.catalog, 
						oldValue,
						description,
						Definition.DESCRIPTION_KEY
					);      	
			
			symptomDefinition.setDescription(CatalogUtils.createLocalizedMessage(keyedValue));
		}
	}

	
	public String getDescription() {
			if (symptomDefinition != null) {
			LocalizedMessage lm = symptomDefinition.getDescription();
			if (lm == null || lm.getMessage() == null) return null;
			return CatalogUtils.resolveCatalogString(catalog, lm.getMessage());
		}
		return null;
	}

	public String getDescriptionAsKey(){
		if (symptomDefinition != null) {
			LocalizedMessage lm = symptomDefinition.getDescription();
			if (lm == null || lm.getMessage() == null) return null;
			return CatalogUtils.getCatalogKey(lm.getMessage());
		}
		return null;
	}

	public boolean isDiagnosticTest() {
		return this.diagnosticTest;
	}
	
    /**
     * Each flag setter writes through setSpecialFlag, the counterpart of the comments parsed in
     * importSymptomDefinition.
     */
    public void setDiagnosticTest(boolean diagnosticTest, String user) {
    	this.diagnosticTest = diagnosticTest;
		CatalogUtils.setSpecialFlag(symptomDefinition, "diagnosticTest", Boolean.toString(diagnosticTest), user );
	}
	
    public boolean isDiagnosticTestFix() {
		return this.diagnosticTestFix;
	}
    
    public void setDiagnosticTestFix(boolean diagnosticTestFix, String user) {
        this.diagnosticTestFix = diagnosticTestFix;
		CatalogUtils.setSpecialFlag(symptomDefinition, "diagnosticTestFix", Boolean.toString(diagnosticTestFix), user );
    }
    
    public short getPriority() {
		return priority;
	}

	public void setPriority(short priority, String user) {
		// An unchanged priority writes no flag, so a copy with the default priority of 30 gets no
		// priority comment. The other flag setters write on every call.
		if (this.priority == priority) return;
		this.priority = priority;
		CatalogUtils.setSpecialFlag(symptomDefinition, "priority", Short.toString(priority), user );
	}
    
    public boolean isServerCheck() {
		return serverCheck;
	}

	public void setServerCheck(boolean serverCheck, String user) {
		this.serverCheck = serverCheck;
		CatalogUtils.setSpecialFlag(symptomDefinition, "serverCheck", Boolean.toString(serverCheck), user );
	}
    
    /**
     * This method will return a boolean indicating if this definition can be acted on, in this case whether there are any action
     * effects. There is a possibility of having no effects, but it is invalid.
     * 
     * @return Returns true if this definition can not be acted on, false otherwise.
     */
    public boolean isNotActionable() {
    	// True when the list is null or empty, or when no effect is an action effect.
    	if (effects != null) {
    		for (Effect effect : effects) {
    			if (effect.isActionEffect()) {
    				return false;
    			}
    		}
    		return true;
    	}
		return true;
	}

    /**
     * Field initializers run before any constructor body even though they are declared here, so
     * these defaults are in place before importSymptomDefinition overwrites them from the
     * comments. The default is WARNING_MIN_PRIORITY, the lowest warning value.
     */
    private short priority = WARNING_MIN_PRIORITY; //just the default value
    private boolean diagnosticTest = false;
    private boolean diagnosticTestFix = false;
    private boolean serverCheck = true;
    private Platform[] platforms = null;

    public void setPlatforms( Platform[] platforms){
        this.platforms = platforms;
        if ( rule != null ) {
        	// The rule's expression is updated along with the field.
        	rule.updatePlatforms( platforms );
        }
    }
    
	public Platform[] getPlatforms() {
		if (platforms == null) {
			return null;
		} else {
			// A copy is returned so callers cannot change the stored array. setPlatforms keeps the
			// caller's array as given.
			return platforms.clone();
		}
	}

	public Rule getRule() {
		return rule;
	}
	
	public void setRule(Rule rule) {
	    this.rule = rule;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public ArrayList<Effect> getEffects(){
		return effects;
	}

	/**
	 * Returns the underlying SymptomDefinition object.
	 * 
	 * @return the underlying SymptomDefinition object.
	 */
	public SymptomDefinition getSymptomDefinition() {
		return symptomDefinition;
	}
	
	/**
	 * Removes all artifacts of this definition from within the catalog including 
	 * Rules and Effects.
	 */
	public void removeSymptomDefinitionFromCatalog(){
		//first, remove the rule and effects
		if (rule != null) {
			rule.removeRuleFromCatalog();
			rule = null;
		}
		if (effects != null) {
			for (Effect eff : effects) {
				eff.removeEffectFromCatalog();
			}
			effects.clear();
			// effects becomes null here, so getEffects returns null afterwards; the null checks
			// elsewhere cover that state.
			effects = null;
		}
		
		//now remove the symptom definition
		if (this.catalog != null) {
			if ( symptomDefinition != null ) {
				// Name and description are cleared through the key update while symptomDefinition
				// and catalog are still set, since both setters do nothing once symptomDefinition
				// is null.
				setName(null);
				setDescription(null);
				SymptomCatalog symptomCatalog = this.catalog.getSymptomCatalog();
				if (symptomCatalog != null) {
					EList<SymptomDefinition> symptomDefinitions = symptomCatalog.getSymptomDefinition();
					symptomDefinitions.remove(this.symptomDefinition);
				}
				symptomDefinition = null;
			}
			catalog = null;
		}
	}
	
	/**
	 * This method moves this symptom into the given catalog. The definition, rule and
	 * effects are added to the new catalog's symptom catalog, the catalog keys are
	 * updated and the definition is registered with the new catalog.
	 * 
	 * @param newCatalog the new Catalog this symptom is contained within.
	 */
	public void changeCatalog(Catalog newCatalog) {
		if(newCatalog == null) return;
		// The texts are read against the catalog they came from before the switch, so that they
		// arrive in the new catalog with their own texts under keys of their own.
		String name = this.getName();
		String description = this.getDescription();
		ArrayList<String> recommendationTexts = new ArrayList<String>();
		if (effects != null) {
			for (Effect effect : effects) {
				recommendationTexts.add(effect.getRecommendation() == null ? null : effect.getRecommendation().getRecommendationText());
			}
		}
		this.catalog = newCatalog;
		
		SymptomCatalog symptomCatalog = this.catalog.getSymptomCatalog();
				
		if ( symptomCatalog != null && symptomDefinition != null ) {			
			symptomDefinition.setUrl( symptomCatalog.getUrl() );
			EList<SymptomDefinition> symptomDefinitions = symptomCatalog.getSymptomDefinition();
			symptomDefinitions.add(symptomDefinition);
			
			if (rule != null ) {
				rule.changeCatalog(newCatalog, symptomDefinition);
			}
				
			if (effects != null){
				for (int i = 0; i < effects.size(); i++) {
					effects.get(i).changeCatalog(newCatalog, symptomDefinition, recommendationTexts.get(i));
				}
			}
		}
		
		//fix the catalog keys: new keys in the new catalog
		if (symptomDefinition != null) {
			symptomDefinition.setName(null);
			symptomDefinition.setDescription(null);
		}
		this.setName(name);
		this.setDescription(description);
		
		// The definition is added to the new catalog's list even when it has no SymptomCatalog or
		// SymptomDefinition.
		catalog.getDefinitions().add(this);
	}
	
	public SymptomCatalog getSymptomCatalog() {
		if (catalog != null) {
			return catalog.getSymptomCatalog();
		}
		return null;
	}

    /**
     * This method will return a new SymptomDefinition with a url and uuid assigned.
     * If the url is null, then this method will return null.
     * 
     * @return the newly created SymptomDefinition.
     */
    private static SymptomDefinition createSymptomDefinition( String url ) {
    	// A null URL yields no SymptomDefinition, and the name, description and flag setters then
    	// have nothing to write to.
    	if(url == null)
    		return null;
        SymptomDefinition symptomDefinition = SymptomFactory.eINSTANCE.createSymptomDefinition();
        // Each new definition gets a freshly generated Guid as its UUID.
        symptomDefinition.setUuid(Guid.generate());
        symptomDefinition.setUrl(url);
        return symptomDefinition;
    }

  /**
   * This method determines whether this Definition has all of the relevant data required for
   * compilation.
   * 
   *  @return true if all of the required data exists, false otherwise.
   */
    public boolean isComplete() {
    	// Complete means the name, description and rule are present, there is at least one effect,
    	// and the rule and every effect report themselves complete.
    	if (this.getName() != null &&
    		this.getDescription() != null &&
    		this.getRule() != null &&
    		this.getEffects() != null && !this.getEffects().isEmpty()){
    		
    		if(!this.getRule().isComplete()) {
    			return false;
    		}
    		
    		for (Effect effect : effects) {
				if (!effect.isComplete()){
					return false;
				}
			}
    		return true;
    	}
    	return false;
    }
    
    /**
     * This method returns the Effects of this Definition that are not complete.
     * 
     *  @return the incomplete Effects, or an empty list if there are none.
     */
    public ArrayList<Effect> getIncompleteEffects() {
    	
       	if ( effects != null && !effects.isEmpty() ) {	        		
    		ArrayList<Effect> incompleteEffects = new ArrayList<Effect>(effects.size());
    		for (Effect effect : effects) {
				if (!effect.isComplete()) {
					incompleteEffects.add(effect);
				}
			}
    		return incompleteEffects;
    	}
    	return new ArrayList<Effect>(0);
    }

   
    
    /**
     * This method will convert the text passed into a new String containing HTML that will
     * match how we represent hierarchical text in recommendations.
     * 
     * @param recommendationText
     * @return
     */
    public static String convertRecommendationToContainMarkup( String recommendationText ) {
    	// Example: "Step one\n\tsub a\n\tsub b\nStep two" becomes "Step one<ul
    	// class='li-style'><li class='li-style'>sub a</li><li class='li-style'>sub b</li></ul>Step
    	// two". Lines at depth zero are joined with no separator.
    	if(recommendationText == null || recommendationText.length() == 0 ) return recommendationText;
    	
    	if(!recommendationText.contains("\t")) return recommendationText.replaceAll("\n"," ");
    	
    	String[] lines = recommendationText.split("\n");
    	if ( lines.length > 1 ){
	    	//TODO: Implement replacing of tabs within lines with real tab characters
	    	
    		StringBuilder sb = new StringBuilder();
    		int tabLevel = 0;
    		for( String line : lines ) {
    			tabLevel = convertTextToMarkup(sb, tabLevel, line);
    		}
    		
    		//if there are any li's left to close
        	if ( tabLevel > 0){
        		// An empty line at depth zero closes every list that is still open.
        		convertTextToMarkup(sb, tabLevel, "");
        	}
        	
	    	return sb.toString();
    	} else {
    		recommendationText = recommendationText.replaceAll("\n"," ");
    		return recommendationText.replaceAll("\t"," ");
    	}
    	
    }
    
    /**
     * Writes the list markup for one line and returns that line's tab depth, which the caller
     * passes back as lastTabLevel for the next line. Going n tabs deeper opens n list-and-item
     * pairs at once. Going shallower closes one item and one list per level before the text is
     * placed. A negative level is returned unchanged and nothing is written.
     */
    private static int convertTextToMarkup( StringBuilder sb, int lastTabLevel, String thisLine ) {
    	if(thisLine == null || sb == null) return lastTabLevel;
    	
    	if (lastTabLevel < 0) return lastTabLevel;
    	int tabsForThisLine = 0;
    	String tempLine = thisLine;
    	while (tempLine.startsWith("\t")) {
    		tempLine = tempLine.substring(1);
    		tabsForThisLine++;
    	}
    	    	    	
    	if (tabsForThisLine > lastTabLevel) {//need an additional nested level
    		int delta = tabsForThisLine - lastTabLevel;
    		for ( int i = 0; i < delta; i++) {
	    		sb.append("<ul class='li-style'>");
	        	sb.append("<li class='li-style'>");
    		}
        	sb.append(tempLine);    		
    	} else {
    		while (tabsForThisLine < lastTabLevel) {//need to up one or more levels
	    		lastTabLevel--; 
        		sb.append("</li>");
        		sb.append("</ul>");
	    	}
	    	if (tabsForThisLine == lastTabLevel) {//need to close the previous line and start a new one
	    		if ( tabsForThisLine > 0) {
	    			sb.append("</li>");
		        	sb.append("<li class='li-style'>");
	    		}
	        	sb.append(tempLine);    		
	    	} 
    	} 
    	return tabsForThisLine;
    }
    
    /**
     * Reverses the list markup. Each opening list adds a tab level and each closing list removes
     * one. An item starts a new line, indented by the current level, unless it opens a nested list
     * at once. Closing item tags are dropped, and any other "<" is copied as text. For example,
     * "A<ul class='li-style'><li class='li-style'>b</li></ul>" becomes "A\n\tb".
     */
    private static void convertMarkupToTabs(StringBuilder sb, String line) {
    	if(sb == null || line == null) return;
    	
    	String tempLine = line;
    	int tagStartIndex = tempLine.indexOf("<");
    	int tabCount = 0;
    	while (tagStartIndex >= 0) {//we have an HTML tag
    		//Check what the tag is one by one.
    		if (tagStartIndex > 0) {//we have text preceeding the tag.
    			sb.append(tempLine.substring(0, tagStartIndex));
    			tempLine = tempLine.substring(tagStartIndex);
    		}
    		if (tempLine.startsWith("<ul class='li-style'>")) {
				tabCount++;
    			tempLine = tempLine.substring("<ul class='li-style'>".length());
    		} else if (tempLine.startsWith("<li class='li-style'>")) {
    			tempLine = tempLine.substring("<li class='li-style'>".length());
    			if (tempLine.startsWith("<ul class='li-style'>")) {
    				tempLine = tempLine.substring("<ul class='li-style'>".length());
    				tabCount++;
    				
    			} else {
    				sb.append("\n");
    				for ( int i = 0; i < tabCount; i++ ) {
    					sb.append("\t");
    				}
    			}
    		} else if (tempLine.startsWith("</li>")) {
    			tempLine = tempLine.substring("</li>".length());
    		} else if (tempLine.startsWith("</ul>")) {
    			tabCount--;
    			tempLine = tempLine.substring("</ul>".length());
    		} else {
    			sb.append("<");
    			tempLine = tempLine.substring(1);
    		}
    		
    		tagStartIndex = tempLine.indexOf("<");
    	}
    	sb.append(tempLine);
    }
    
    public static String convertRecommendationToContainNLandTabs(String recommendationText) {
    	if(recommendationText == null || recommendationText.length() == 0) return recommendationText;
    	
    	int firstUL = recommendationText.indexOf("<ul class='li-style'>");
    	//This should not be a list, just return space delimited (should not have \n in this case)
    	if ( firstUL < 0 ) return recommendationText;
    	StringBuilder sb = new StringBuilder();
    	//TODO: Implement replacing of tabs within lines with real tab characters
    	convertMarkupToTabs(sb, recommendationText);
    	
    	return sb.toString();
    }


    public void setPredicates(ArrayList<Predicate> predicates, Operator operator){
        // The old fragment is built from the current fields before they are replaced, so it
        // matches the text already in the rule.
        String xpathFragment = Predicate.buildComplexPredicate(this.predicates, this.operator);
        String newFragment = Predicate.buildComplexPredicate(predicates, operator);    	
        Rule rule = getRule();
        if (rule != null){
        	//if there is no previous xpathFragment, we need to make sure there is a space to separate
        	//the platform designation from the predicate value
        	if (xpathFragment == null && newFragment != null) {
        		// When the rule had no predicate fragment, the new one is appended with " and ".
        		// Any platforms parsed from the current expression are taken out around the append
        		// and put back afterwards.
        		Platform[] platforms = Platform.getPlatformsFromXPathExpression(rule.getXpathExpression());
        		if (platforms == null) {
        			rule.addToXPathExpression(" and " + newFragment);
        		} else {
            		rule.updatePlatforms(null);
        			rule.addToXPathExpression(" and " + newFragment);
        			rule.updatePlatforms(platforms);
        		}
        	} else {
        		if (newFragment == null) {
        			// An empty string, not null, is passed when the predicates are cleared.
        			newFragment = "";
        		}
        		rule.updateXPathExpression(xpathFragment, newFragment);
        	}
        }
    	this.predicates = predicates;
    	this.operator = operator;
    }
    
    public ArrayList<Predicate> getPredicates() {
    	if (predicates != null) {
	    	ArrayList<Predicate> copy = new ArrayList<Predicate>(this.predicates.size());
	    	for (Predicate predicate : predicates) {
	    		if (predicate != null) {
		    		Predicate pCopy = new Predicate(predicate.getElement(), predicate.getCondition(), predicate.getValue());
		    		copy.add(pCopy);
	    		}
	    	}
	    	return copy;
    	}
    	return predicates;
    }
    
    public Operator getPredicateOperator() {
    	// Sets the field to AND on first read, so later reads and getCopy see AND.
    	if (operator == null) {
    		operator = Operator.AND;
    	}
    	return operator;
    }

	public void setEventSource(EventSource eventSource) {
		// The current component type is read before the fields change, so the rule can replace the
		// old type with the new one.
		String currentComponentType = this.getComponentType();
		String newComponentType = null;
		// update the special flag
		if (eventSource == null) {
			if (this.getCatalog() != null) {
				// With no event source, the catalog's type is used, or null when there is no
				// catalog.
				newComponentType = this.getCatalog().getComponentType();
				// TODO: Delete the flag
			}
		} else { // the new component type is the component type of the new location
			// getLogfilePath below still reads the old event source, because the field is assigned
			// only at the end. A custom source stores its path as a flag, and a built-in source
			// clears a path flag left by an earlier custom one.
			newComponentType = eventSource.getComponentType();
			if (eventSource.isCustom()) {
				String path = ((CustomLogAdapter) eventSource).getLogfilePath();
				if (path != null && this.symptomDefinition != null) {
					CatalogUtils.setSpecialFlag(this.symptomDefinition,
							"logfilePath", path, null);
				}
			} else if (this.getLogfilePath() != null) {
				// erase the log file path because it's not custom
				CatalogUtils.setSpecialFlag(this.symptomDefinition,
						"logfilePath", null, null);
			}
			// update the rule's xpath
		}
		Rule rule = this.getRule();
		if (rule != null) {
			rule.updateComponentType(currentComponentType, newComponentType);
		}
		this.componentType = newComponentType;
		this.eventSource = eventSource;
	}
	
	/**
	 * Gets the event source associated with this definition
	 * @return the event source associated with this definition
	 */
	public EventSource getEventSource() {
		return eventSource;
	}
	
	/**
	 * This method will return a copy of this definition in the same catalog.
	 * 
	 * @return the new Definition.
	 */
	public Definition getCopy() {
		// The copy is created in the same catalog and registered there by the constructor. Its
		// flags are written with a null user.
		Definition newDef = new Definition(catalog, this.getName(), this.getDescription(), 
				this.getPlatforms(), this.getPredicates(), 
				this.getPredicateOperator(), this.getEventSource());
		newDef.setDiagnosticTest(this.isDiagnosticTest(), null);
		newDef.setDiagnosticTestFix(this.isDiagnosticTestFix(), null);
		newDef.setPriority(this.getPriority(), null);
		return newDef;
	}

	/**
	 * Falls back to the catalog's type when none was set; the result is null only when both are
	 * missing.
	 */
	public String getComponentType() {
		if (componentType == null && catalog != null) {
			return catalog.getComponentType();
		}
		return componentType;
	}

	/**
	 * @return the logfilePath
	 */
	public String getLogfilePath() {
		if (eventSource != null && eventSource.isCustom()) {
			return ((CustomLogAdapter) eventSource).getLogfilePath();
		} else {
			return null;
		}
	}
	
	/**
     * This method returns whether the Action Directive data is marked as valid. 
     * 
     * @return true if Action Directive data is valid, false otherwise.
     */
    public boolean areVariablesValid() {

		return variablesValid;
	}

	public ArrayList<Object> getModels(){
		
		return models;
	}

	/**
	 * This method will read the directive and return any variable strings that exist in any
	 * of its Templates (ie Link, Script, etc).
	 * 
	 * @return An ArrayList<String> literal representations of any variables in any of the templates.
	 *         If there are no variables present, an empty ArrayList will be returned.
	 */
	public ArrayList<String> getVariableStrings() {
		
		// The same list instance is cleared and refilled on every call, so a list returned earlier
		// changes too.
		variableStrings.clear();
		
		if(isNotActionable()) return variableStrings;
		
		ArrayList<Effect> effects = getEffects();
		if(effects != null) {

			for(Effect effect : effects) {
				
				if(effect != null && effect.isActionEffect()) {
					
					ActionDirective directive = effect.getActionDirective();
					if(directive == null) continue;
					
					// A link template takes precedence; step templates are read only when there is
					// none.
					LinkTemplate linkTemplate = directive.getLinkTemplate();
					if(linkTemplate != null) {
						
						CatalogUtils.addUniqueValues(variableStrings, linkTemplate.getVariableStrings());
						
					} else {
						// check for Steps
						ArrayList<StepTemplate> stepTemplates = directive.getStepTemplates();
						if(stepTemplates != null) {
							
							for(StepTemplate stepTemplate : stepTemplates) {
								
								CatalogUtils.addUniqueValues(variableStrings, stepTemplate.getVariableStrings());
							}
						}
					}
				}
			}
		}
		
		return variableStrings;
	}

	public void setVariablesAreValid(boolean isValid) {
		
		variablesValid = isValid;
	}
	
	/**
	 * This method will return the fix definition associated with this Definition, if one exists
	 * @return  the SDK Definition associated with the fix definition
	 */
	public Definition getFixDefinition() {
		// Only a diagnostic test with an action effect can have a fix. Only the first effect and
		// its first step template are checked, and only a script step yields a fix directive.
		if ((! isNotActionable()) && isDiagnosticTest()){
			ActionDirective ad = effects.get(0).getActionDirective();
			if (ad == null) return null;
			ArrayList<StepTemplate> stepTemplates = ad.getStepTemplates();
			if ( stepTemplates != null && ! stepTemplates.isEmpty() ) {
				// type 1 is a script step
		    	if ( stepTemplates.get(0).getType() == StepTemplate.SCRIPT_STEP) {
		    		ActionDirective fixAd = ((ScriptStepTemplate) stepTemplates.get(0)).getFixActionDirective();
					if (fixAd == null) return null;
					return fixAd.getDefinition();
		    	} else {
		    		return null;
		    	}
		    }		    
		}
	    return null;
	}

    public void updateDefinition(Result oldResult, Result newResult)
    {
        if(oldResult == null) {
    		Activator.logError(Activator.getResourceString("errInvalidParam", 
    				new Object[]{"updateDefinition", "oldResult"}), null);
            return;
        }

        if(newResult == null) {
    		Activator.logError(Activator.getResourceString("errInvalidParam", 
					new Object[]{"updateDefinition", "newResult"}), null);
            return;
        }
    	
        ProblemDefinition problemDef = newResult.getProblemDefinition(); 
        if(problemDef == null) {
    		Activator.logError(Activator.getResourceString("errInvalidParam", 
					new Object[]{"updateDefinition", "problemDef"}), null);
            return;        	
        }
        
    	LocalizedText name = problemDef.getName();
        if(name == null) {
    		Activator.logError(Activator.getResourceString("errInvalidParam", 
					new Object[]{"updateDefinition", "name"}), null);
            return;
        }

        LocalizedText description = problemDef.getDescription();
        if(description == null) {
    		Activator.logError(Activator.getResourceString("errInvalidParam", 
					new Object[]{"updateDefinition", "description"}), null);
            return;
        }

        // Use default Locale
        Locale l = Locale.getDefault();
        // Name and description are taken in the JVM's default locale.
        setName(name.getLocalizedMessageText(l));
        setDescription(description.getLocalizedMessageText(l));        
          
        // After the swap, the new result marks failure and the old one marks success.
        newResult.setIndicatesSuccess(false);
        oldResult.setIndicatesSuccess(true);

        // move the action directive of the first effect from the oldResult
        // to the newResult.
    	if ( effects != null && ! effects.isEmpty() ) {    		
    	    // Only the first effect's action directive is moved from the old result to the new
    	    // one.
    	    Effect e = effects.get(0);
    	    
    	    if(e != null) {

	    	    ActionDirective ad = e.getActionDirective();
	    		if(ad != null) {

		    	    newResult.setActionDirective(ad.getActionDirective());
		    	    ad.setFailureResult(newResult);
		    	    
		            // The old rule fragment is read before the old result loses its action
		            // directive. getRule must return a rule at this point.
		            String oldRuleFragment = oldResult.getProblemDefinition().getRuleFragment(); 
		            oldResult.setActionDirective(null);
		            
					String newRuleFragment = problemDef.getRuleFragment();
		            
		            getRule().updateXPathExpression(oldRuleFragment, newRuleFragment);
	    		}
    	    }
    	}    	   
    }
}
