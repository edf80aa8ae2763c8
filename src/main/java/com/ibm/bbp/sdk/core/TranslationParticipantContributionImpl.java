package com.ibm.bbp.sdk.core;

import org.osgi.framework.Bundle;

/**
 * Implementation class of ITranslationParticipantContribution
 */
public class TranslationParticipantContributionImpl implements ITranslationParticipantContribution{

	/** The copyright statement for this file */
	public static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$

	/**
	 * All three fields start as null and are set only through the setters. The getters return null
	 * until then.
	 */
	private Bundle bundle;
	private String translationParticipantClassName;
	private String participantId;
    
	/**
	 * {@inheritDoc}
	 */
	public Bundle getBundle() {
		return bundle;
	}
	
	/**
	 * Assign the Bundle for the participant
	 * @param bundle The Bundle for the participant
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getTranslationParticipantClassName() {
		return translationParticipantClassName;
	}
	
	/**
	 * Assign the fully qualified java class name for the particpant
	 * @param translationParticipantClassName The fully qualified java class name for the particpant
	 */
	public void setTranslationParticipantClassName(String translationParticipantClassName) {
		// The class name is stored as given. Nothing in this class loads or checks it.
		this.translationParticipantClassName = translationParticipantClassName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getParticipantId() {
		return participantId;
	}
	
	/**
	 * Assign the unique ID that identifies this participant
	 * @param participantId The unique ID that identifies this participant
	 */
	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

}
