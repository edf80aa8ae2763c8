package com.ibm.bbp.sdk.models.extensionpoints;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * This interface defines the behavior for the Translation Participant Manager.
 */
public interface ITranslationParticipantManager
{

    /** Copyright notice */
    public static final String copyright = "(C) Copyright IBM Corporation 2008.";

    /**
     * Export participant data.
     * 
     * @param destinationFolder
     * @return true if the export was successful.
     */
    public boolean export(String destinationFolder);
    
    /**
     * Sets the BBP Model.
     * 
     * @param model
     */
    public void setBBPModel(BBPModel model);
    
    /**
     * Distribute the resource bundles of participants.
     * 
     * @param currentProject
     * @param locale
     * @return true if the distribution was successful.
     */
    public boolean distributeResourceBundle(IProject currentProject, String locale);
    
    /**
     * Returns the checksum of the participant data.
     * 
     * @return the checksum
     */
    public String getChecksum();
    
    /**
     * Return the participants that have translated properties.
     * 
     * @return the translated properties keys
     */
    public Set getTranslatedPropertiesKeys();
}
