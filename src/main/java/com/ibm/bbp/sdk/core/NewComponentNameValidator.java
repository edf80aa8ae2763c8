package com.ibm.bbp.sdk.core;

import com.ibm.eec.fef.core.models.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances of this class are used  to determine if a Strings entered or changed in a 
 * Component Name field are valid
 */

public class NewComponentNameValidator extends Validator implements IComponentNameValidator {
	private static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	private List<ISolutionComponent> componentList;

	/**
	 * Default constructor that accepts a list of Components
	 * 
	 * @param components	The components to check against
	 */	
	public NewComponentNameValidator(List<ISolutionComponent> components){
		super();
		setComponentList(components);
	}
	
	/**
	 * Override the method from the Validator class to implement our validation logic.
	 * 
	 * @param value The String being validated
	 * @return true if the String is valid, false otherwise
	 */	
	protected boolean checkCustomValidation(String value) {
		boolean returnValue = true;
		boolean foundMatch = false;
		
		// A null, empty or whitespace-only name fails with an empty error message. It is still
		// invalid even though no text is shown.
		if(  value != null && 
		     !value.trim().equals("") ){ //$NON-NLS-1$
			
			/*
			 * Check for a too long name (maximum of 30 characters)
			 */
			if(value.trim().length() > 30){
				// The limit applies to the trimmed length. A 32-character value with one leading
				// and one trailing space trims to 30 and passes.
				returnValue = false;
				setErrorMessage(BBPCorePlugin.getResourceString("componentNameTooLong", new Object[]{Integer.valueOf(30)})); //$NON-NLS-1$
			}
			else{
				/*
				 * Check against the Component collection for a match
				 */
				Iterator iter = getComponentList().iterator();
				// The loop stops at the first duplicate, so only one error message is set.
				while(iter.hasNext() && (!foundMatch)){
					ISolutionComponent component = (ISolutionComponent)iter.next();
					// Both sides are trimmed and compared case-sensitively. "Web " duplicates
					// "Web", but "web" does not.
					if(component.getTitle().trim().equals(value.trim())){
						foundMatch=true;
						returnValue=false;
						setErrorMessage(BBPCorePlugin.getResourceString("duplicateDisplayName", new Object[]{value.trim()})); //$NON-NLS-1$
					}
				} 
			}
			
		}
		else{
			returnValue=false;
			setErrorMessage(""); //$NON-NLS-1$
		}
		
		return returnValue;
	}
	
	

	
	/**
	 * {@inheritDoc}
	 */
	public int getSeverity() {
		return super.getSeverity();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSeverity(int severity) {
		super.setSeverity( severity);
		
	}
	
	/**
	 * Given some text the validator will return the error message if that text is not valid 
	 * for the renamed field, or null if the text would be valid.
	 * 
	 * {@inheritDoc}
	 * @param newText the current text to validate
	 * @param contextList the context list to verify against (can be an empty list, but not null).
	 */
	public String isValid(String newText, List<String> contextList) {
		// The message from the previous call is cleared first, so a valid text yields null unless
		// validation sets a new message.
		setErrorMessage(null);
		/*
		 *	Use the super method to set the error message
		 */
		validate(newText);
		
		return getErrorMessage();
	}
	
	/**
	 * Get the component list, creating an empty one if none was set.
	 */
	private List<ISolutionComponent> getComponentList() {
		// A null list is treated as empty, so the duplicate check then passes every name that is
		// not blank.
		if ( componentList == null ) {
			componentList = new ArrayList<ISolutionComponent>();
		}
		return componentList;
	}

	/**
	 * Set the component list
	 * @param componentList
	 */
	private void setComponentList(List<ISolutionComponent> componentList) {
		// The caller's list is kept by reference, not copied. Later changes to that list affect
		// subsequent checks.
		this.componentList = componentList;
	}
}
