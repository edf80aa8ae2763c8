package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Definition of the problem that a Result solves. The rule fragment it exposes is composed from
 * the owning Result's uuid and action directive on every call.
 */
public class ProblemDefinition{

	private static final String copyright = "(C) Copyright Example Corporation 2009.";

public static final String FIX_ACTION_DIRECTIVE_NAME = "fixActionDirectiveName";
	
	/**
	 * Default priority. It stays in effect when the attribute is absent or does not parse as a
	 * short.
	 */
	private short priority = 30;
	private LocalizedText name = null;
	private LocalizedText description = null;
	private String ruleFragment = null;
	private ActionLibraryMetaData parentMetaData = null;
	private Result result = null;
	
	/**
	 * Constructor that creates the ProblemDefinition ruleFragment based on the Result and the ActionDirective (if set) that is passed in
	 * @param pdElement - XML representation of the Problem Definition
	 * @param parentMetaData - The action library metadata that this problem definition is defined in
	 * @param result - The Result that has been set as the solution and is now defining the problem that the Result solves
	 */
	public ProblemDefinition(Element pdElement, ActionLibraryMetaData parentMetaData, Result result) {
		this.parentMetaData = parentMetaData;
		this.result = result;
		buildProblemDefinition(pdElement);
	}

	private void buildProblemDefinition(Element pdElement){
		if (pdElement == null)
			return;
		
		String sPriority = SymptomUtils.getAttrib("priority", pdElement);
		if (sPriority != null){
			try{
				// A value outside the short range, such as 40000, or non-numeric text is logged
				// and the current priority is kept.
				priority = Short.parseShort(sPriority);
			}catch (NumberFormatException nfe){
				Activator.logException(nfe, null, null);
			}
		}
		
		NodeList children = pdElement.getChildNodes();
		
		// Only element children are handled; text and comment nodes are skipped. A repeated child
		// element overwrites the value set by an earlier one.
		for (int iCount = 0; iCount < children.getLength(); iCount++){
			Node child = children.item(iCount);
			if (child.getNodeType() == Node.ELEMENT_NODE){
				handleElement((Element)child);
			}
		}
	}

	/**
	 * Handles each child element of the problemDefintion XML tag
	 * @param pdChildElement - The child element that we are going to parse
	 * @return True if the child element was handled; false otherwise
	 */
	private boolean handleElement(Element pdChildElement) {
		// Assumes a namespace-aware DOM, because getLocalName is null otherwise. Tag names are
		// matched case-insensitively.
		String localName = pdChildElement.getLocalName();
		if (localName.equalsIgnoreCase("name")){
			setName(new LocalizedText(pdChildElement, parentMetaData));
			return true;
		}else if (localName.equalsIgnoreCase("description")){
			setDescription(new LocalizedText(pdChildElement, parentMetaData));
			return true;
		}else if (localName.equalsIgnoreCase("ruleFragment")){
			setRuleFragment(SymptomUtils.getNodeText(pdChildElement));			
			return true;
		}
		return false;
	}
	
	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public LocalizedText getName() {
		return name;
	}

	public void setName(LocalizedText name) {
		this.name = name;
	}

	public LocalizedText getDescription() {
		return description;
	}

	public void setDescription(LocalizedText description) {
		this.description = description;
	}

	/**
	 * Returns the RuleFragment that is used to identify this particular Problem when a Result identifies a problem.  This method will
	 * construct an automatic rule fragment that makes sure that the Result and the Fix Action Directive match the result and the ActionDirective.  
	 * It will then append the set rule fragment, if there is one.
	 * @return the full rule fragment, or the set rule fragment if there is no result
	 */
	public String getRuleFragment() {
		
		//If we were not constructed with a non null result, return whatever was set in the setter method
		if (result != null){			
			// With uuid "r1", no directive and a set fragment X, this builds
			// "((extendedDataElements/@values = 'r1') and (extendedDataElements/@values =
			// 'fixActionDirectiveName') and X)". String.replace throws on a null uuid or
			// directive, so both are replaced or defaulted first.
			StringBuilder fullRF = new StringBuilder("(");			
			fullRF.append("(extendedDataElements/@values = '{0}')".replace("{0}", result.getUuid() != null ? result.getUuid() : ""));
			
			String actionDirective = result.getActionDirective();
			if (actionDirective == null){
				actionDirective = FIX_ACTION_DIRECTIVE_NAME;
			}
			
			fullRF.append(" and ");
			fullRF.append("(extendedDataElements/@values = '{0}')".replace("{0}", actionDirective));
			
			//If the ruleFragment isn't null we append the rule fragment to the fullRF
			if (ruleFragment != null){
				fullRF.append(" and ");
				fullRF.append(ruleFragment);
			}
			fullRF.append(")");
			return fullRF.toString();
		}
		
		// Without a Result, the setter's value is returned unchanged, possibly null.
		return ruleFragment;
	}

	public void setRuleFragment(String ruleFragment) {
		this.ruleFragment = ruleFragment;
	}

	public void toXML(StringBuilder builder, boolean resolvePII, Locale locale) {
		if (builder == null) return;
		
		String indent = "\t\t\t";
		
		builder.append(indent);
		builder.append('<');
		builder.append("problemDefinition");
		
		builder.append(" priority=\"" + priority + "\"");
		
		builder.append('>');
		builder.append('\n');
			if (name != null){
				builder.append("\t");
				name.toXML(builder, resolvePII, locale);
			}
			if (description != null){
				builder.append("\t");
				description.toXML(builder, resolvePII, locale);
			}
			// Only the stored fragment is written, never the composed one. It is appended as is,
			// so it must already be valid XML content.
			if (ruleFragment != null){
				builder.append(indent + "\t");
				builder.append('<');
				builder.append("ruleFragment");
				builder.append('>');
				
				builder.append(ruleFragment);
				
				builder.append('<');
				builder.append('/');
				builder.append("ruleFragment");
				builder.append('>');
				builder.append('\n');
			}
		builder.append(indent);
		builder.append('<');
		builder.append('/');
		builder.append("problemDefinition");
		builder.append('>');
		builder.append('\n');				
	}

	public ProblemDefinition deepCopy(Result result) {
		// A null element skips parsing, so the copy starts from defaults. The Result passed in
		// drives the copy's composed rule fragment.
		ProblemDefinition newCopy = new ProblemDefinition(null, parentMetaData, result);
		
		newCopy.setPriority(priority);
		newCopy.setRuleFragment(ruleFragment);
		
		if (description != null)
			newCopy.setDescription(description.deepCopy());
		if (name != null)
			newCopy.setName(name.deepCopy());
		
		return newCopy;
	}
}
