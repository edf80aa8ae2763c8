package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * EFEF wrapper for the Source Export Wizard page.
 */
public class BBPSourceExportWizardPage extends EasyWizardPage
{

    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    private Combo projectCombo;
    private Text exportText;
    private Button deploymentPackageButton;
    private IStructuredSelection selection;
    private int NUM_COLUMNS = 3;
    private boolean hasProjects = false;

    public BBPSourceExportWizardPage(String pageName, IStructuredSelection selection)
    {
        super(pageName, "com.ibm.bbp.doc.Source_Export_Wizard_context"); //$NON-NLS-1$

        setTitle(BBPUiPlugin.getResourceString("sourceExportWizardPage.title")); //$NON-NLS-1$
        setDescription(BBPUiPlugin.getResourceString("sourceExportWizardPage.description")); //$NON-NLS-1$

        this.selection = selection;
    }

    /**
     * Creates controls in the wizard page.
     * @param parent Parent composite of the wizard page.
     */
    public void doCreateControl(Composite parent)
    {
        // Layout the widgets.
        parent.setLayout(new GridLayout(NUM_COLUMNS, false));

        // Decided once, when the controls are built. When false, the combo and text box are never
        // created, so the getters below return "" instead of touching them.
        hasProjects = BBPCoreUtilities.getAccessibleProjectsWithNature(getNature()).length > 0;

        if (hasProjects)
        {
            // Create the controls for the wizard page.
            createProjectPart(parent);
            createExportPart(parent);
            createExportDeploymentPackagePart(parent);
        }
        else
        {
            Label noProjectLabel = new Label(parent, SWT.WRAP);
            noProjectLabel.setText(getNoProjectsMessage());
            noProjectLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1).create());
        }

        // Complete initialization tasks
        updateButtons();
    }

    /**
     * Determines if the page is ready to finish.
     * @return True, if the page is complete; false, otherwise.
     */
    public boolean doIsPageComplete()
    {
        boolean valid = true;

        // Messages are cleared on every evaluation so a message from an earlier state does not
        // linger.
        setErrorMessage(null);
        setMessage(null);

        if (hasProjects)
        {
            if (getProject().equals("")) //$NON-NLS-1$
            {
                // A missing project is shown as an informational message rather than an error.
                setMessage(BBPUiPlugin.getResourceString("sourceExportWizardPage.missingProject")); //$NON-NLS-1$
                valid = false;
            }
            else
            {
                File exportDir = new File(getExportDirectory());
                valid = exportDir.isDirectory();

                if (getExportDirectory().equals("")) //$NON-NLS-1$
                {
                    valid = false;
                    setMessage(BBPUiPlugin.getResourceString("exportWizardPage.noDirectory")); //$NON-NLS-1$
                }
                else
                {
                    // This result replaces the isDirectory check above.
                    valid = BBPCoreUtilities.validatePathName(getExportDirectory());
                    if (valid == false)
                    {
                        valid = false;
                        setErrorMessage(BBPUiPlugin.getResourceString("exportWizardPage.invalidPath", //$NON-NLS-1$
                                new String[]
                                { getExportDirectory() }));
                    }

                    // A path that does not exist yet passes. Only an existing regular file is
                    // rejected.
                    if (valid && exportDir.isFile())
                    {
                        valid = false;
                        setErrorMessage(BBPUiPlugin.getResourceString("exportWizardPage.invalidDirectory", //$NON-NLS-1$
                                new String[]
                                { exportDir.getAbsolutePath() }));
                    }
                }
            }
        }

        return valid;
    }

    public boolean performFinish()
    {
        // Always returns true; this page does no work of its own on finish.
        return true;
    }

    /**
     * Initialize the project combo box
     */
    private void initializeProjectCombo()
    {
        boolean projectSet = false;

        IProject[] projects = BBPCoreUtilities.getAccessibleProjectsWithNature(getNature());
        for (IProject project : projects)
        {
            projectCombo.add(project.getName());
            // The IProject is stored on the combo under its name, so it can be found again from
            // the combo text.
            projectCombo.setData(project.getName(), project);

            // Make sure one is selected
            if (projectSet == false)
            {
                // The first project is preselected so the combo is never empty when projects
                // exist.
                projectCombo.setText(project.getName());
                projectSet = true;
            }
        }

        if (selection != null)
        {
            IProject selectedProject = BBPUiPlugin.getDefault().getSelectionProject(selection, getNature(),
                    getEditorId());

            try
            {
                // The selection only overrides the default when it resolves to an accessible
                // project that has this page's nature. hasNature can throw CoreException.
                if (selectedProject != null && selectedProject.isAccessible() && selectedProject.hasNature(getNature()))
                {
                    projectCombo.setText(selectedProject.getName());
                }
            }
            catch (CoreException e)
            {
                // On failure the exception is logged and the first project stays selected.
                BBPUiPlugin.getDefault().logException(e);
            }
        }
    }

    /**
     * Creates the controls for the wizard page.
     * @param parent Parent composite of the wizard page.
     */
    private void createProjectPart(Composite parent)
    {
        // Create a label to display the item
        // Create a combo box for the project name
        // Set a layout data for a combo box.
        Label projectLabel = new Label(parent, SWT.NONE);
        projectLabel.setText(BBPUiPlugin.getResourceString("sourceExportWizardPage.project")); //$NON-NLS-1$

        projectCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        projectCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        initializeProjectCombo();
        projectCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Invoke isPageComplete and update the button enablements
                updateButtons();
            }
        });
        BBPCoreUtilities.setAccessibleName(projectCombo, projectLabel.getText());

        // Place an empty label in the next cell.
        new Label(parent, SWT.NONE);
    }

    /**
     * Creates the controls for the wizard page.
     * @param parent Parent composite of the wizard page.
     */
    private void createExportPart(Composite parent)
    {
        // Create a label to display the item
        Label exportLabel = new Label(parent, SWT.NONE);
        exportLabel.setText(BBPUiPlugin.getResourceString("exportWizardPage.directory")); //$NON-NLS-1$

        // Create a text box for the export directory
        // Set a layout data for a text box.

        exportText = new Text(parent, SWT.BORDER);
        exportText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        String exportLocation = BBPUiPlugin.getDefault().getPreferenceStore()
                .getString("bbpSourceExportLocationPreference"); //$NON-NLS-1$
        // Only a non-blank saved location prefills the field; otherwise it starts empty.
        if (exportLocation != null && !exportLocation.trim().equals("")) //$NON-NLS-1$
        {
            exportText.setText(exportLocation);
        }
        BBPCoreUtilities.setAccessibleName(exportText, exportLabel.getText());

        // Create a button to browse
        Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SINGLE);
                String dir = dialog.open();
                // open() returns null when the dialog is cancelled, so the current text is kept.
                if (dir != null)
                {
                    exportText.setText(dir);
                }
            }
        });

        // Add listener for the textfield to update the message to the user
        exportText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every edit re-runs page validation, so messages track the text as it is typed.
                updateButtons();
            }
        });
    }

    /**
     * Creates the controls for the wizard page.
     * @param parent Parent composite of the wizard page.
     */
    private void createExportDeploymentPackagePart(Composite parent)
    {
        // Place an empty label in the first cell.
        new Label(parent, SWT.NONE);
        // Create a button to show the export option
        deploymentPackageButton = new Button(parent, SWT.CHECK);
        deploymentPackageButton.setText(BBPUiPlugin.getResourceString("sourceExportWizardPage.deploymentPackage")); //$NON-NLS-1$
        deploymentPackageButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        String exportPackages = BBPUiPlugin.getDefault().getPreferenceStore()
                .getString("bbpSourceExportDeploymentPackagePreference"); //$NON-NLS-1$
        // Only the exact string "true" checks the box. An unset preference reads as empty and
        // leaves it unchecked.
        deploymentPackageButton.setSelection(exportPackages.equals("true") ? true : false); //$NON-NLS-1$
    }

    /**
     * @return the user-specified export directory
     */
    public String getExportDirectory()
    {
        String exportDirectory = ""; //$NON-NLS-1$
        if (hasProjects)
        {
            // Surrounding whitespace is trimmed, so a blank entry is treated as no directory.
            exportDirectory = exportText.getText().trim();
        }
        return exportDirectory;
    }

    /**
     * @return the user-specified project to export
     */
    public String getProject()
    {
        String project = ""; //$NON-NLS-1$
        if (hasProjects)
        {
            project = projectCombo.getText().trim();
        }
        return project;
    }

    /**
     * @return true, if the generation of deployment packages should also be performed
     */
    public boolean shouldExportDeploymentPackages()
    {
        return deploymentPackageButton.getSelection();
    }

    /**
     * @return the default export location based upon user preferences, or an empty
     *         string if the user hasn't defined one
     */
    public String getDefaultExportLocation()
    {
        return BBPUiPlugin.getDefault().getPreferenceStore()
                .getString("bbpSourceExportLocationPreference"); //$NON-NLS-1$
    }

    public String getEditorId()
    {
        return "com.ibm.bbp.sdk.ui.editor.BBPEditor"; //$NON-NLS-1$
    }

    /**
     * Return the project nature supported by this wizard page.
     * 
     * @return project nature
     */
    public String getNature()
    {
        return "com.ibm.bbp.sdk.core.BBPProjectNature"; //$NON-NLS-1$
    }

    /**
     * @return the message to show to the user if there are no projects with the required
     *         nature
     */
    public String getNoProjectsMessage()
    {
        return BBPUiPlugin.getResourceString("sourceExportWizard.noProjects"); //$NON-NLS-1$
    }

}
