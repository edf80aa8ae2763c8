package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.integrationbus.AvailabilityContext;

/**
 * This model should be attached directly under the Arguments element of the BBP.xml script definition. 
 */
public abstract class ArgumentsModel extends AbstractBusConsumerModel {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";
	
	/**
	 * Constant for the tag corresponding to this model.
	 */
	public	static final String	ARGUMENT = "Argument";


	public ArgumentsModel() {
	}
	
	/**
	 * Override for what kind of element this model represents
	 */
	@Override
	public String getElement() {
		// Each list entry is an "Argument" element.
		return ARGUMENT;
	}
	
	@Override
	public abstract AvailabilityContext getAvailabilityContext();
	
	/**
	 * Attaches this model whenever an ancestor is attached and refreshes its content
	 */
	@Override
	public void ancestorAttached(AbstractModel source) {
		
		// this model is always attached, when the parent is attached
		if (!isAttached()) {
			// Attached whenever an ancestor is attached, even if the document had no content here.
			attachNode();
		}
				
		// initial handling once attached
		setValueAndRegisterParticipants((String)getValue());
		// triggers the content change handler
		handleContentChange(null);
		
	}
	

	
}
