package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 
 * The BBP specific implementation of the BBP export wizard page.
 * 
 * @see AbstractDirectoryBrowsePage
 */
public class BBPExportWizardPage extends AbstractDirectoryBrowsePage {
    
    /**
     * Create an instance of this class.
     *
     * @param pageName The name for this page
     * @param title The title for this page
     * @param titleImage The image for the page title
     */
    public BBPExportWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        // Links the page to the export help context. The titleImage argument is not passed on.
        super(pageName, title, "com.ibm.bbp.doc.Export_Application_wizard_context");
    }

    /**
     * Get the last location the user exported to.
     *
     * Uses the bbpExportLocationPreference preference for this.
     */
    public String getSavedLocation() {
        // An unset preference reads as the empty string, the preference store default.
        return BBPUiPlugin.getDefault().getPreferenceStore().getString("bbpExportLocationPreference");
    }

}
