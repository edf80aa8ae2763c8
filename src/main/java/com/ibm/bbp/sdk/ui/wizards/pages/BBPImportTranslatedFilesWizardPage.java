package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

/**
 * The BBP specific implementation of the import translated content wizard.
 * 
 * @see AbstractImportTranslatedFilesWizardPage
 */
public class BBPImportTranslatedFilesWizardPage extends AbstractImportTranslatedFilesWizardPage {
    
    /**
     * Create an instance of this class.
     *
     * @param baseFileName The base of the name of the file to import
     * @param languageDirectories The list of languages that can be imported.
     */
    public BBPImportTranslatedFilesWizardPage(String baseFileName, String[] languageDirectories) {
        super(baseFileName, languageDirectories, "com.ibm.bbp.doc.Application_Installation_context", null);
    }
    
    /**
     * Get the destination sub directory for the specified language
     *
     * @param language the language
     * @return The destination directory
     */
    public String getDestinationSubDirectory(String language) {
        // For example, "de" gives "/de".
        return "/" + language;
    }
    
    /**
     * The same key is used for reading the last location and for saving it after a successful
     * finish.
     */
    public String getDirectoryPreference() {
        return "BBP_TRANSLATED_FILE_IMPORT_DIRECTORY_PREFERENCE";
    }
    
    /**
     * Get the name of the file to import for the specified language
     *
     * @param language The language
     * @return The name of the file.
     */
    public String getLanguageFile(String language) {
        // For example, "de" with base name "x.properties" gives "de/x.properties".
        return language + "/" + getBaseFileName();
    }
    
    /**
     * Get the last importlocation.
     */
    public String getImportLocation() {
        return BBPUiPlugin.getDefault().getPreferenceStore().getString(getDirectoryPreference());
    }
    
    public boolean performFinish() {
        boolean returnValue = super.performFinish();
        // The directory is remembered only when the import succeeds, so a failed import keeps the
        // previous location.
        if (returnValue) {
            BBPUiPlugin.getDefault().getPluginPreferences().setValue(getDirectoryPreference(), getDirectory());
            BBPUiPlugin.getDefault().savePluginPreferences();
        }
        return returnValue;
    }
    
}
