/*
 * Supplies the fixed set of language codes and creates a TranslationLanguageModel for each
 * language. It also exposes the BBP model, the solution model and the translation checksum that
 * child validators read. doCustomSetup hooks one listener to every property change on the solution
 * model and to TRANSLATION_PROPERTY changes on the BBP model, so that either change reruns
 * validate(). The parent model must be a BBPEditorDataModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPEditorDataModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Model for the translation languages
 *
 */
public class TranslationLanguagesModel extends AbstractTranslationLanguagesModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	public static final String[] SUPPORTED_LANGUAGES = {"en", "es", "fr", "de", "ja", "it", "zh", "pt_BR"};	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * The listener is held in a field so that the same instance can later be found and removed.
	 */
	private PropertyChangeListener bundleChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			validate();
		}
	};
	
	public BBPModel getBbpModel() {
		// This cast fails if the parent is any other model type.
		return ((BBPEditorDataModel) getParentModel()).getBbpModel();
	}

	public BBPSolutionModel getBbpSolutionModel() {
		return getBbpModel().getBbpSolutionModel();
	}
	
	public String getTranslationChecksum() {
		return getBbpModel().getTranslationManager().getChecksum();
	}
	
	/**
	 * Returns all of the supported language ISO codes, as listed in
	 * SUPPORTED_LANGUAGES.
	 *  
	 * @return the supported language ISO codes
	 */
	@Override
	public String[] getSupportedLanguages() {
		return SUPPORTED_LANGUAGES;
	}		
	
	@Override
	public void doCustomSetup() {
		// Removing before adding keeps exactly one registration when setup runs more than once,
		// because PropertyChangeSupport accepts duplicate listeners.
		getBbpModel().getBbpSolutionModel().getPropertyChangeSupport().removePropertyChangeListener(bundleChangeListener);
		getBbpModel().getBbpSolutionModel().getPropertyChangeSupport().addPropertyChangeListener(bundleChangeListener);
		getBbpModel().getPropertyChangeSupport().removePropertyChangeListener("TRANSLATION_PROPERTY", bundleChangeListener); //$NON-NLS-1$
		getBbpModel().getPropertyChangeSupport().addPropertyChangeListener("TRANSLATION_PROPERTY", bundleChangeListener); //$NON-NLS-1$
	}
	
	@Override
	public AbstractTranslationLanguageModel createNewLanguageModel(String lang) {
		return new TranslationLanguageModel(lang);
	}
}
