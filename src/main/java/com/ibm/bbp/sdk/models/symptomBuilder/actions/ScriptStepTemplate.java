package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.saf.ipd.symptom.ScriptStep;
import com.ibm.saf.ipd.symptom.Step;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Template for a script step. It holds the script filename and target, its parameters, its results
 * and the highest parameter token, which sizes the message arguments.
 */
public class ScriptStepTemplate extends StepTemplate{

	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	private static final String CLAS = ScriptStepTemplate.class.getCanonicalName();
	
	private String antFilename = null;
	private String antTarget = null;
	private boolean diagnostic = false;
	private ArrayList<Parameter> parameters = null;
	private ArrayList<Result> results = null;
	/**
	 * -1 means no parameter has been added. It only ever grows, because parameters are never
	 * removed.
	 */
	private int largestToken = -1;
	private boolean customScriptStep = false;
	
	/**
	 * Constructor
	 * @param metadata The action library meta data
	 * @param step The script step element from the xml file
	 */
	public ScriptStepTemplate(ActionLibraryMetaData metadata, Node step){
		// The type passed here is the value copyLocalVariables and parameterValueChanged test
		// before casting.
		super(SCRIPT_STEP, metadata, null);
		// Parsing here runs after this class's field initializers, which would otherwise reset
		// parameters, results and largestToken to their defaults.
		buildStep(step);
	}
	
	protected void buildStep(Node xmlStep){
		if (xmlStep == null) return;
		super.buildStep(xmlStep);
		
		setAntFilename(SymptomUtils.getAttrib("filename", xmlStep));
		setAntTarget(SymptomUtils.getAttrib("target", xmlStep));
		// A missing diagnosticTest attribute gives false.
		setDiagnostic(Boolean.parseBoolean(SymptomUtils.getAttrib("diagnosticTest", xmlStep)));
	}

	@Override
	protected boolean handleElement(Element child){
		// Elements known to the base class take precedence over parameter and result.
		if (super.handleElement(child)) return true;
		
		String localName = child.getLocalName();
		
		if (localName.equalsIgnoreCase("parameter")){
			Parameter addParam = new Parameter(child, this.parentMetaData, this);
			addParameter(addParam);
			return true;
		}else if (localName.equalsIgnoreCase("result")){
			Result addResult = new Result(child, parentMetaData, this);
			addResult(addResult);
			return true;
		}
				
		return false;
	}
	
	public String getAntFilename() {
		return antFilename;
	}
	
	public void setAntFilename(String antFilename) {
		this.antFilename = antFilename;
	}
	
	public String getAntTarget() {
		return antTarget;
	}
	
	public void setAntTarget(String antTarget) {
		this.antTarget = antTarget;
	}
	
	public ArrayList<Parameter> getParameters(){
		return this.parameters;
	}
	
	public void addParameter(Parameter param){
		if (param == null) return;
		
		if (parameters == null)
			parameters = new ArrayList<Parameter>(4);
		
		// Duplicates by equals are skipped and do not change largestToken.
		if (!parameters.contains(param)){
			parameters.add(param);
			
			//Track the largest token so that the message arguments array can be sized correctly
			largestToken = Math.max(largestToken, param.getToken());
		}
		
	}
	
	/**
	 * Replaces the list as given, with no duplicate check.
	 */
	public void setResults(ArrayList<Result> results){
		this.results = results;
	}
	
	public ArrayList<Result> getResults(){
		return results;	
	}
	
	/**
	 * Returns a pointer to the fix action directive
	 * @return The fix action direction, or null if there fix action directive can't be found.
	 */
	public ActionDirective getFixActionDirective() {
		if (results == null)
			return null;
		
		Catalog catalog = getCatalog();
		
		if (catalog == null) return null;
		
		Iterator<Result> iter = results.iterator();
		Result nextResult = null;
		
		while(iter.hasNext()){
			nextResult = iter.next();
			
			// The first result with indicatesSuccess false decides; any later failure results are
			// ignored.
			if (nextResult.isIndicatesSuccess() == false){
				String fixADName = nextResult.getActionDirective();
				return catalog.findActionDirective(fixADName);
			}
			
		}
		
		return null;
	}	
	
	public void addResult(Result result){
		if (result == null) return;
		
		if (results == null)
			results = new ArrayList<Result>(4);
				
		if (results.contains(result) == false)
			results.add(result);
	}
	
	public void setDiagnostic(boolean diagnostic) {
		this.diagnostic = diagnostic;
	}

	public boolean isDiagnostic() {
		return diagnostic;
	}
	
	protected void writeAttribs(StringBuilder builder, Locale locale){
		super.writeAttribs(builder, locale);
		if (getAntFilename() != null){
			String file = getAntFilename();
			// Each attribute is followed by a space, and values are not escaped.
			builder.append("filename=\"" + file + "\" ");
		}
		if (getAntTarget() != null){
			builder.append("target=\"" + getAntTarget() + "\" ");
		}
	}
	
	protected void writeAdditionalElements(StringBuilder mbuilder, boolean resolvePII, Locale locale){
		super.writeAdditionalElements(mbuilder, resolvePII, locale);
		
		//Write out any parameter instructions
		if (parameters != null && !parameters.isEmpty()){			
			for (Parameter param : parameters){
				param.toXML(mbuilder, resolvePII, locale);
			}
		}
		
		//Write out the results
		if (results != null && !results.isEmpty()){
			for (Result result : results){
				result.toXML(mbuilder, resolvePII, locale);
			}
		}
	}
	protected void copyLocalVariables(StepTemplate newCopy){
		super.copyLocalVariables(newCopy);
		
		if (newCopy.getType() == SCRIPT_STEP){
			ScriptStepTemplate newScriptStep = (ScriptStepTemplate)newCopy;
			newScriptStep.setAntFilename(antFilename);
			newScriptStep.setAntTarget(antTarget);
			newScriptStep.setDiagnostic(diagnostic);
			// Copied before the parameters are re-added; addParameter's max keeps the value
			// consistent.
			newScriptStep.largestToken = largestToken;
			
			if (results != null){
				for (Result result : results){
					// Results and parameters are deep-copied against the new template, so
					// formatting and parameter lookup use the copy.
					newScriptStep.addResult(result.deepCopy(newScriptStep));
				}
			}
			
			if (parameters != null){
				for (Parameter parm : parameters){
					newScriptStep.addParameter(parm.deepCopy(newScriptStep));
				}
			}
			
			newScriptStep.setCustomScriptStep(this.isCustomScriptStep());
		}
	}

	@Override
	public StepTemplate deepCopy(){	
	
		// A null node skips parsing; all state comes from copyLocalVariables.
		ScriptStepTemplate newCopy = new ScriptStepTemplate(parentMetaData, null);
		copyLocalVariables(newCopy);
		
		return newCopy;
	}

	@Override
	public String getFormattedMessage(Locale l){
		LocalizedText message = getLocalizedMessage();
		
		return getFormattedMessage(message, l);
	}
	
	/**
	 * Given a localized message and a locale, return the formatted message by replacing any parameter markers and
	 * resolving special tokens
	 * @param message - the message to format 
	 * @param l - The locale of the current environment
	 * @return the formatted string, with special tokens replaced and parameters updated
	 */
	public String getFormattedMessage(LocalizedText message, Locale l){
		if (message == null) return null;
		
		return formatMessage(message.getLocalizedMessageText(l), l);
	}
	
	public String getFormattedMessage(String message){
		return formatMessage(message, Locale.getDefault());
	}
	
	private String formatMessage(String message, Locale l){
		if (message == null) return null;

		//Replace the application list token with a generic application name placeholder
		String newMsg = message;
		
		newMsg = newMsg.replace("APPLICATION_LIST", "[application name]");
		
		//See if there are any paramaters set
		if (parameters == null || parameters.isEmpty() || largestToken < 0)
			return newMsg;
		
		//Create an array of strings that will be formatted into the message passed
		Object rArgs[] = new Object[largestToken+1];
		Arrays.fill(rArgs, "");
		
		short tokenNumber;
		
		for (Parameter parm : parameters){
			tokenNumber = parm.getToken();
			
			// Negative tokens are ignored.
			if (tokenNumber >= 0 && tokenNumber < rArgs.length){
				rArgs[tokenNumber] = parm.getValue();
			}
		}
		
		//If the first argument is not set then set it to Application
		if (rArgs.length > 0 && (rArgs[0] == null || rArgs[0].equals(""))){
			//First bit of text is blank so set it to Application
			rArgs[0] = Activator.getResourceString("application", l);
		}
				
		// MessageFormat treats single quotes as quoting, so a literal apostrophe in the message
		// must be doubled.
		return MessageFormat.format(newMsg, rArgs);
	}
	
	/**
	 * Returns the parameter that matches the name that is passed in as an argument
	 * @param name The name of the parameter to be returned 
	 * @return The parameter that matches the name that is passed in, or null if there is no parameter with that name.
	 */
	public Parameter getParameter(String name){
		if (name == null || parameters == null || parameters.isEmpty())
			return null;
		
		for (Parameter parm : parameters){
			// Exact, case-sensitive match; the first matching parameter wins.
			if (parm.getName().equals(name))
				return parm;
		}
		
		return null;
	}
	protected void parameterValueChanged(String parmName, String oldValue, String newValue){
		if (parmName == null)
			return;
		
		// Two null values do not return here, so the property is removed.
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
			return;
		
		Step step = this.getStep();
		// Only script steps carry properties. A null new value removes the property instead of
		// setting it.
		if (step != null && step.getType() == Step.SCRIPT_STEP){
			ScriptStep sStep = (ScriptStep)step;
			if (newValue != null){
				sStep.addProperty(parmName, newValue);
			}else{
				//Means that the newValue was null so remove it
				Properties props = sStep.getProperties();
				if (props != null){
					props.remove(parmName);
				}
			}
		}
	}
	
	public void setCustomScriptStep(boolean customScriptStep) {
		this.customScriptStep = customScriptStep;
	}
	
	public boolean isCustomScriptStep(){
		return customScriptStep;
	}
	
	public String getScriptMessageBundle(){
		
		if (parentMetaData != null)
			return parentMetaData.getScriptMsgBundleName();		
		
		return null;
	}
	
	@Override
	public ArrayList<String> getVariableStrings() {
		// Values of variable-type parameters are appended to the base list when non-blank and not
		// already present.
		ArrayList<String> rString = super.getVariableStrings();

		//See if any of the parameters reference variables
		ArrayList<Parameter> parms = getParameters();
		String currentVal = null;
		
		if (parms != null){
			for (Parameter parm : parms){
				if (parm.getType() == Parameter.ParameterType.VARIABLE){
					//It is a variable
					currentVal = parm.getValue();
					if (currentVal != null && currentVal.trim().length() > 0){
						if (!rString.contains(currentVal))
							rString.add(currentVal);
					}
				}
			}
		}
		return rString;
	}
}
