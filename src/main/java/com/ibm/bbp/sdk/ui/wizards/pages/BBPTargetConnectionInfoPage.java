/*
 * Supplies the target connection details for a deployment. The default host name and user name
 * come from the plug-in preference store, and savePreferences writes the entered values back under
 * the same two keys. The constructor sets the title, the description, the image and the model
 * being deployed.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * Target connection information page for BBP deployment.
 */
public class BBPTargetConnectionInfoPage extends AbstractTargetConnectionInfoWizardPage
{
    private static final String copyright = "(C) Copyright IBM Corporation 2008.";

    /** BBP model we're deploying */
    private BBPModel bbpModel;

    /**
     * @param pageName - page name
     */
    public BBPTargetConnectionInfoPage(String pageName, String title, ImageDescriptor titleImage, BBPModel bbpModel)
    {
        super(pageName, "com.ibm.bbp.doc.Test_Deployment_Wizard_context");
        setTitle(title);
        setDescription(BBPUiPlugin.getResourceString("testDeploymentPage.description"));
        setImageDescriptor(titleImage);
        setBbpModel(bbpModel);
    }

    @Override
    public String getDefaultHostname()
    {
        // Reads the key that savePreferences writes, so the last saved host comes back as the
        // default.
        return BBPUiPlugin.getDefault().getPreferenceStore().getString("bbpHostnamePreference");
    }

    @Override
    public String getDefaultUsername()
    {
        return BBPUiPlugin.getDefault().getPreferenceStore().getString("bbpUsernamePreference");
    }

    @Override
    public void savePreferences()
    {
        // Run on the UI thread
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                // syncExec runs this on the UI thread and blocks the caller until it finishes, so
                // the page's values are read on that thread and saved before savePreferences
                // returns.
                Preferences preferences = BBPUiPlugin.getDefault().getPluginPreferences();
                preferences.setValue("bbpUsernamePreference", getUserName());
                preferences.setValue("bbpHostnamePreference", getHostName());
                // Persists the plug-in preferences that were just set.
                BBPUiPlugin.getDefault().savePluginPreferences();
            }
        });
    }

    private BBPModel getBbpModel()
    {
        return bbpModel;
    }

    private void setBbpModel(BBPModel bbpModel)
    {
        this.bbpModel = bbpModel;
    }

}
