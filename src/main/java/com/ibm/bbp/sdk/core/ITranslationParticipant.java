package com.ibm.bbp.sdk.core;

import com.ibm.jsdt.eclipse.main.OrderedProperties;

import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

/**
 * An interface that defines all the hooks to allow adopters of the translation framework to plug in to the process and
 * contribute resources to the generated resource bundle
 */
public interface ITranslationParticipant {

	/** The copyright statement for this file */
	public static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	
	/**
	 * In this method the participant should return any other resources that need to be included in the generated resource bundle.
	 * It is assumed that these resources will have been translated prior to this method being invoked. They will be returned as 
	 * an OrderedProperties object.
	 */
	OrderedProperties provideResourcesForTranslationBundle();
	
	/**
	 * In this method the participant is expected to return that data that needs to be considered when generating 
	 * the checksum value.  It is expected that at most this data should represent any resources that this participant
	 * sourced and maybe translated.  It is also expected that a TreeMap is returned to ensure that the resources
	 * are sorted predictably.
	 */
	TreeMap provideResourcesForChecksumGeneration();
	
	/**
	 * Once the resource bundle and checksums have been generated there is still residual action to be performed. This method
	 * provides the participant with this opportunity.
	 * @param identifier the identifier passed by the translation framework
	 */
	boolean distributeResourceBundle(String identifier);
	
	/**
	 * Set the IProject this participant will be working on.  This will allow the participant to
	 * react to calls to its other methods.
	 * @param project
	 */
	void setProject(IProject project); 

}
