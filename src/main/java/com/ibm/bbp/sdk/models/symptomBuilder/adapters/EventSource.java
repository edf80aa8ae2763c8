package com.ibm.bbp.sdk.models.symptomBuilder.adapters;

/**
 * Base class for built-in and custom log adapters. A new instance has no component type, is not
 * custom, and counts as GLA until these are set.
 */
public class EventSource {

	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	/**
	 * This String indentifies the type of event source to which the log adapters belong
	 */
	private String componentType = null;
	
	/**
	 * isCustom = true for all custom log adapters, false otherwise 
	 * (only built-ins, GLA only defines custom adapters)
	 */
	private boolean isCustom = false;
	
	/**
	 * isGLA = true for all log adapters defined by GLA and false 
	 * otherwise (e.g. JLA defined log adapters)
	 */
	private boolean isGLA = true;
	
	/**
	 * Creates a new event source.
	 */
	public EventSource(){
		
	}
	
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setGLA(boolean isGLA) {
		this.isGLA = isGLA;
	}

	public boolean isGLA() {
		return isGLA;
	}
}
