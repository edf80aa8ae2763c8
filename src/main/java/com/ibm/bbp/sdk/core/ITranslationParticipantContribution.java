package com.ibm.bbp.sdk.core;

import org.osgi.framework.Bundle;

/**
 * The abstraction representing a resource bundle participant
 */
public interface ITranslationParticipantContribution {

	/** The copyright statement for this file */
	public static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	
	/**
	 * The unique ID that identifies this participant
	 * @return The ID for the participant
	 */
	String getParticipantId();

	/**
	 * The {@link Bundle} for this participant
	 * @return The Bundle for the participant
	 */
	Bundle getBundle();

	/**
	 * The class name for this participant
	 * @return The fully qualified java class name for the particpant
	 */
	String getTranslationParticipantClassName();

}
