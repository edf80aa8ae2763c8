/*
 * Holds one outcome of a script step: a uuid, a success flag, an optional action directive name,
 * localized and status messages, and an optional problem definition. These are read from a DOM
 * element or set through setters. Child objects are built with the library metadata. The problem
 * definition also gets this result as a back reference, so its rule fragment can use the uuid and
 * action directive. Formatting of the status message and parameter lookup go through the owning
 * script step template when one is set.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.CommonMarkupConstants;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Result implements CommonMarkupConstants{

	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	
	private String uuid = null;
	private LocalizedText localizedMessage = null;
	private LocalizedText statusMessage = null;
	private ProblemDefinition problemDefinition = null;
	private ActionLibraryMetaData parentMetaData = null;
	private ScriptStepTemplate scriptStepTemplate = null;
	private boolean indicatesSuccess = true;
	private String actionDirective = null;
	
	/**
	 * Constructor
	 * @param resultElement XML representation of the result
	 * @param parentMetaData The action library that the result (will be, is being, or has been) defined in
	 * @param scriptStepTemplate The script step template that this result is associated to
	 */
	public Result(Element resultElement, ActionLibraryMetaData parentMetaData, ScriptStepTemplate scriptStepTemplate) {		
		// Both fields must be set before buildResult runs, because handleElement passes
		// parentMetaData to every child it builds.
		this.parentMetaData = parentMetaData;
		this.scriptStepTemplate = scriptStepTemplate;
		buildResult(resultElement);
	}
	
	private void buildResult(Element resultElement){
		// A null element is how deepCopy builds an empty result, leaving uuid null and
		// indicatesSuccess at its default of true.
		if (resultElement == null)
			return;

		//Set the uuid
		uuid = SymptomUtils.getAttrib("uuid", resultElement);
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
		// including null, gives false.
		String indicatesSuccess1 = SymptomUtils.getAttrib("indicatesSuccess", resultElement);
		indicatesSuccess = Boolean.parseBoolean(indicatesSuccess1);
		
		//Build each of the children
		NodeList children = resultElement.getChildNodes();
		// Only element children are handled, so text and comment nodes are skipped. A repeated
		// element name replaces the earlier value, and unknown names are ignored.
		for (int iCount = 0; iCount < children.getLength(); iCount++){
			Node child = children.item(iCount);
			if (child.getNodeType() == Node.ELEMENT_NODE){
				handleElement((Element)child);
			}
		}
	}
	
	private boolean handleElement(Element child) {
		if (child.getLocalName().equalsIgnoreCase("localizedMessage")){
			setLocalizedMessage(new LocalizedText(child, parentMetaData));
			return true;
		}else if (child.getLocalName().equalsIgnoreCase("statusMessage")){
			setStatusMessage(new LocalizedText(child, parentMetaData));
			return true;
		}else if (child.getLocalName().equalsIgnoreCase("problemDefinition")){
			// Passing this lets the problem definition read the uuid and action directive each
			// time it builds its rule fragment, so later changes through setUuid or
			// setActionDirective show up there.
			setProblemDefinition(new ProblemDefinition(child, parentMetaData, this));
			return true;
		}		
		return false;
	}

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public LocalizedText getLocalizedMessage() {
		return localizedMessage;
	}
	
	public void setLocalizedMessage(LocalizedText localizedMessage) {
		this.localizedMessage = localizedMessage;
	}
	
	public LocalizedText getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * With no template, the plain localized text is returned; otherwise the template fills in its
	 * parameter values and special tokens.
	 */
	public String getFormattedStatusMessage(Locale l){
		if (statusMessage == null) return null;
		
		if (scriptStepTemplate == null)
			return statusMessage.getLocalizedMessageText(l);
		
		return scriptStepTemplate.getFormattedMessage(statusMessage, l);
	}
	
	public void setStatusMessage(LocalizedText statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public ProblemDefinition getProblemDefinition() {
		return problemDefinition;
	}
	
	public void setProblemDefinition(ProblemDefinition problemDefinition) {
		this.problemDefinition = problemDefinition;
	}

	public void setIndicatesSuccess(boolean indicatesSuccess) {
		this.indicatesSuccess = indicatesSuccess;
	}

	public boolean isIndicatesSuccess() {
		return indicatesSuccess;
	}

	public void toXML(StringBuilder rBuilder, boolean resolvePII, Locale locale) {
		if (rBuilder == null)
			return;
		
		String indent = "\t\t\t";
		
		rBuilder.append(indent);
		rBuilder.append('<');
		rBuilder.append("result");
		
		rBuilder.append(" uuid=\"" + uuid + "\"");
		
		rBuilder.append('>');
		rBuilder.append('\n');
		
		// Children are written in a fixed order: localized message, then status message, then
		// problem definition. Each child appends its own markup and line break.
		if (localizedMessage != null){
			localizedMessage.toXML(rBuilder, resolvePII, locale);
		}
		if (statusMessage != null){
			statusMessage.toXML(rBuilder, resolvePII, locale);
		}
		if (problemDefinition != null){
			problemDefinition.toXML(rBuilder, resolvePII, locale);
		}
		
		rBuilder.append(indent);
		rBuilder.append('<');
		rBuilder.append('/');
		rBuilder.append("result");
		rBuilder.append('>');
		rBuilder.append('\n');				
	}

	public Result deepCopy(ScriptStepTemplate newScriptStepTemplate) {
		
		// Nothing is parsed here; the plain fields are copied through setters before the nested
		// objects are deep copied.
		Result newCopy = new Result(null, parentMetaData, newScriptStepTemplate);
		newCopy.setIndicatesSuccess(indicatesSuccess);
		newCopy.setUuid(uuid);
		newCopy.setActionDirective(actionDirective);
		
		if  (localizedMessage != null)
			newCopy.setLocalizedMessage(localizedMessage.deepCopy());
		if (statusMessage != null)
			newCopy.setStatusMessage(statusMessage.deepCopy());
		// The problem definition is copied after newCopy exists and is handed newCopy, so its rule
		// fragment follows the copy rather than the original.
		if (problemDefinition != null)
			newCopy.setProblemDefinition(problemDefinition.deepCopy(newCopy));
		
		return newCopy;
	}

	/**
	 * Returns the collection of parameters of the script step template this result belongs to
	 * @return the parameters of the script step template (if any)
	 */
	public ArrayList<Parameter> getParameters() {
		// Returns null when the result has no template; the template's own list may also be null.
		if (scriptStepTemplate == null) return null;
		return scriptStepTemplate.getParameters();
	}

	public void setActionDirective(String directive){
		actionDirective  = directive;
	}
	
	public String getActionDirective(){
		return actionDirective;
	}
	
	public ScriptStepTemplate getScriptStepTemplate() {
		return scriptStepTemplate;
	}
}
