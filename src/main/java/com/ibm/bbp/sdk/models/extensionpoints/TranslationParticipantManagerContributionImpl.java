package com.ibm.bbp.sdk.models.extensionpoints;

import org.osgi.framework.Bundle;

/**
 * Implementation class of ITranslationParticipantManagerContribution: one contributed translation
 * participant manager, as read from the extension point.
 */
public class TranslationParticipantManagerContributionImpl implements ITranslationParticipantManagerContribution
{
	/** The copyright statement for this file */
	public static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$

	private String id;
	private String translationId;
	private String translationManager;
	private Bundle bundle;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTranslationId()
	{
		return translationId;
	}

	public void setTranslationId(String translationId)
	{
		this.translationId = translationId;
	}

	/**
	 * The fully qualified class name of the manager.
	 */
	public String getTranslationManager()
	{
		return translationManager;
	}

	public void setTranslationManager(String translationManager)
	{
		this.translationManager = translationManager;
	}

	public Bundle getBundle()
	{
		return bundle;
	}

	public void setBundle(Bundle bundle)
	{
		this.bundle = bundle;
	}
}
