package com.ibm.bbp.sdk.models.extensionpoints;

import org.osgi.framework.Bundle;

/**
 * <code>ITranslationParticipantManagerContribution</code> defines the structure
 * of a contributed translation manager.
 * <p>
 */
public interface ITranslationParticipantManagerContribution
{

    /** Copyright notice */
    public static final String copyright = "(C) Copyright IBM Corporation 2008.";

    /**
     * @return Returns the id.
     */
    public String getId();

    /**
     * @return Returns the translationId.
     */
    public String getTranslationId();

    /**
     * @return Returns the translationManager.
     */
    public String getTranslationManager();

    /**
     * @return Returns the bundle.
     */
    public Bundle getBundle();
}
