package com.ibm.bbp.sdk.models;

/**
 * Implemented by models that contribute participants to the bus through this callback.
 */
public interface IBusAttributeProvider {
	
	static final String copyright = "(C) Copyright Example Co. 2009.";
	
	/**
	 * Call back for delegates to add participants to the bus
	 */
	public void registerBusParticipants();
	
}
