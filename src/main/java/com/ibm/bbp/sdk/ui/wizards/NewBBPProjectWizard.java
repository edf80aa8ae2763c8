package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextManagerExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPNewProjectCreationWizardPage;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 *
 * Creates a new BBP project with its solution project and opens it in the BBP editor.
 */
@SuppressWarnings("restriction")
public class NewBBPProjectWizard extends Wizard implements INewWizard {

    private final static String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

    /** The wizard page */
    protected BBPNewProjectCreationWizardPage projectPage;

    /** Whether or not the BBP project was successfully created */
    private boolean projectSuccessfullyCreated = true;

    /** Default locale strings to the locales written to foundations.xml */
    private Map<String, String> languageLabelMap;

    /**
     * Creates a wizard for creating a new BBP project in the workspace.
     */
    public NewBBPProjectWizard() {
        // This shows the help button on the wizard dialog.
        setHelpAvailable(true);
    };

    @Override
    public void addPages() {

        projectPage = new BBPNewProjectCreationWizardPage("BBPWizard"); //$NON-NLS-1$
        projectPage.setTitle(BBPUiPlugin.getResourceString("newBBPProject.pageTitle")); //$NON-NLS-1$
        projectPage.setDescription(BBPUiPlugin.getResourceString("newBBPProject.description")); //$NON-NLS-1$
        setWindowTitle(BBPUiPlugin.getResourceString("newBBPProject.title")); //$NON-NLS-1$

        addPage(projectPage);
    }

    @Override
    public boolean performFinish() {
        // This is reset on each attempt so a failure from an earlier finish does not carry over.
        // If run throws, false is returned.
        projectSuccessfullyCreated = true;
        try {
            // With fork set to false the runnable runs on the UI thread, so the syncExec below
            // runs at once. The dialog only shows a busy cursor and cannot be cancelled.
            new ProgressMonitorDialog(getShell()).run(false, false, new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                            projectSuccessfullyCreated = doPerformFinish();
                        }
                    });
                }
            });
        }
        catch (Exception e) {
            BBPUiPlugin.getDefault().logException(e);
            projectSuccessfullyCreated = false;
        }
        // Returning false keeps the wizard open.
        return projectSuccessfullyCreated;
    }

    protected boolean doPerformFinish() {

        boolean retVal = true;

        // get a project handle
        IProject newProject = projectPage.getProjectHandle();

        IPath projectLocation = null;
        // The same location value is passed to the solution project below, so both projects are
        // placed alike.
        retVal &= NewProjectWizardUtils.createProject(newProject, projectLocation, getProjectNatures());

        if (retVal) {

            // now get a project handle for the solution project
            try {

                IProject solutionProject = BBPCoreUtilities.createSolutionProject(newProject.getName(), projectLocation);

                // now that the project has been created, create the folders
                newProject.getFolder("bbp/").create(true, true, null); //$NON-NLS-1$
                newProject.getFolder("foundations/").create(true, true, null); //$NON-NLS-1$

                // Create the descriptor files
                retVal &= createSmartBusinessDescriptor(newProject);
                retVal &= createBBPDescriptor(newProject, solutionProject);
                retVal &= createFoundationsDescriptor(newProject);
                retVal &= createEmptyResourceBundle(newProject);
                // This file is written through java.io rather than the workspace API, so the
                // workspace sees it only after the refresh below.
                retVal &= createDefaultBusXML(newProject.getFile("bbp/bus.xml")); //$NON-NLS-1$
                retVal &= createBBPSourceFolders(newProject);

                // The solution file stores the default locale as an index rather than as the
                // locale string.
                int localeIndex = BBPCoreUtilities.getLocaleIndexForSatWrapper(projectPage.getDefaultLocaleString());
                NewProjectWizardUtils.createSolutionXML(solutionProject, "solution.sxml", BBPCoreUtilities //$NON-NLS-1$
                        .normalizeProjectName(newProject.getName()), newProject.getName(), localeIndex);
                NewProjectWizardUtils.createSolutionProjectClasspathEntries(newProject, new NullProgressMonitor());

                // Switch to the BBP perspective if not already there
                PlatformUI.getWorkbench().showPerspective("com.ibm.bbp.sdk.ui.perspectives.BBPPerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow()); //$NON-NLS-1$

                // Initialize the new project to be at this version
                initializeProjectVersion(newProject);

                // Add the Java builder
                ModelUtils.addJavaBuilderToProject(newProject);

                // refresh the project
                MainPlugin.refreshLocal(solutionProject, IResource.DEPTH_INFINITE, null);
                // The refresh makes the workspace pick up files written outside its API, such as
                // bus.xml, in both projects.
                MainPlugin.refreshLocal(newProject, IResource.DEPTH_INFINITE, null);
            }
            catch (Exception e) {
                // Any exception, including from the folder or classpath steps, fails the whole
                // run. Resources created so far are not removed here.
                retVal = false;
                BBPUiPlugin.getDefault().logException(e);

            }
        }
        if (retVal) {
            // This is deferred until after performFinish returns, so the editor opens after the
            // progress dialog has closed. Failures here cannot change the wizard's result.
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    try {
                        // Set the context for the project (sets the modes correctly)
                        IEditorContextManager contextManager = EditorContextManagerExtensionProcessor.getInstance()
                                .createNewContextManager("com.ibm.bbp.sdk.ui.bbpEditor.editorContribution"); //$NON-NLS-1$
                        contextManager.setContextsForProject(projectPage.getContextList(), newProject);
                        // The first entry of the page's context list becomes the current context,
                        // so the list must hold at least one entry.
                        contextManager.setCurrentContext(projectPage.getContextList().get(0), newProject);
                        // Set the models as needing to be read
                        ModelRegistry.setNeedsReading(newProject.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
                        ModelRegistry.setNeedsReading(newProject.getFile("bbp/BBP.xml")); //$NON-NLS-1$
                        ModelRegistry.setNeedsReading(newProject.getFile("foundations/foundations.xml")); //$NON-NLS-1$

                        // Open the document
                        PlatformUI
                                .getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getActivePage()
                                .openEditor(new FileEditorInput(newProject.getFile("IBM_Smart_Business.xml")), //$NON-NLS-1$
                                        "com.ibm.bbp.sdk.ui.editor.BBPEditor", true); //$NON-NLS-1$
                        // The intro is closed only when it is shown full size, not when it is in
                        // standby.
                        if (!PlatformUI.getWorkbench().getIntroManager().isIntroStandby(
                                PlatformUI.getWorkbench().getIntroManager().getIntro())) {
                            PlatformUI.getWorkbench().getIntroManager().closeIntro(
                                    PlatformUI.getWorkbench().getIntroManager().getIntro());
                        }
                    }
                    catch (PartInitException e) {
                        // Only PartInitException is caught. Any other exception propagates into
                        // the UI event loop.
                        BBPUiPlugin.getDefault().logException(e);
                    }
                }

            });
        }
        else {
            // This runs on the UI thread inside the progress dialog, so the error dialog can use
            // the wizard shell directly.
            MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("newBBPProject.failedTitle"), //$NON-NLS-1$
                    BBPUiPlugin.getResourceString("newBBPProject.failed")); //$NON-NLS-1$
        }

        return retVal;
    }

    /**
     * Subclasses may override this. The BBP nature and the Java nature are both applied when the
     * project is created.
     */
    protected String[] getProjectNatures() {
        return new String[] { "com.ibm.bbp.sdk.core.BBPProjectNature", "org.eclipse.jdt.core.javanature" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Create the IBM_Smart_Business.xml file
     * 
     * @param newProject
     * @return true if it could be created, false otherwise
     */
    private boolean createSmartBusinessDescriptor(IProject newProject) {
        boolean success = true;
        IFile smartBusinessDescriptor = newProject.getFile("IBM_Smart_Business.xml"); //$NON-NLS-1$
        try {
            // The descriptor is created empty with force set. Only its direct level is refreshed.
            smartBusinessDescriptor.create(new ByteArrayInputStream(new byte[0]), true, null);
            smartBusinessDescriptor.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
        catch (CoreException e) {
            BBPUiPlugin.getDefault().logException(e);
            success = false;
        }
        return success;
    }

    /**
     * Create the Foundations XML file
     * 
     * @param newProject
     * @return true if it could be created, false otherwise
     */
    private boolean createFoundationsDescriptor(IProject newProject) {
        boolean success = true;
        try {
            IFile foundationsDescriptor = newProject.getFile("foundations/foundations.xml"); //$NON-NLS-1$

            // The default language is looked up in the label map, so "zh" is written as "zh_CN"
            // and "en" stays "en". A locale missing from the map makes get return null, and the
            // text "null" is written.
            String fileContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
                    + "<foundations>\n" + "<ProductInfo>\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                    + "defaultLanguage" + ">" //$NON-NLS-1$
                    + this.getLanguageLabelMap().get(projectPage.getDefaultLocaleString()) + "</" //$NON-NLS-1$
                    + "defaultLanguage" + ">\n" //$NON-NLS-1$
                    + "</ProductInfo>\n" + "<Parts />\n" + "</foundations>"; //$NON-NLS-1$ //$NON-NLS-2$

            foundationsDescriptor.create(new ByteArrayInputStream(fileContents.getBytes("UTF-8")), true, null); //$NON-NLS-1$
        }
        catch (Exception e) {
            success = false;
            BBPUiPlugin.getDefault().logException(e);
        }
        return success;
    }

    private boolean createBBPDescriptor(IProject newProject, IProject solutionProject) {
        boolean success = true;
        try {
            IFile bbpSolutionDescriptor = newProject.getFile("bbp/bbpSolution.xml"); //$NON-NLS-1$

            // Unlike foundations.xml, this file stores the page's locale string without mapping it
            // through the label map.
            String bbpSolutionContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
                    + "<bbpSolution>\n" + "<" + "solutionProject" + ">" + solutionProject.getName() //$NON-NLS-1$ //$NON-NLS-2$
                    + "</" + "solutionProject" + ">" + "\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                    + "defaultLanguage" + ">" + projectPage.getDefaultLocaleString() + "</" //$NON-NLS-1$
                    + "defaultLanguage" + ">" + "\n</bbpSolution>"; //$NON-NLS-1$
            bbpSolutionDescriptor.create(new ByteArrayInputStream(bbpSolutionContents.getBytes("UTF-8")), true, null); //$NON-NLS-1$

            IFile bbpFile = newProject.getFile("bbp/BBP.xml"); //$NON-NLS-1$
            // build a toolkit uuid from a random value seeded with the current time and the project name
            long seed = Calendar.getInstance().getTimeInMillis();
            seed += newProject.getName().hashCode();
            Random random = new Random(seed);
            // Long.toHexString drops leading zeros and writes negatives in two's complement. For
            // example, -1 becomes "ffffffffffffffff", so the id is 1 to 16 hex digits.
            String uuid = Long.toHexString(random.nextLong());
            String bbpFileContents = createNewBbpFileContents("com.ibm.bbp.jsdt." + newProject.getName() + "_" + uuid, //$NON-NLS-1$ //$NON-NLS-2$
                    projectPage.getDefaultLocaleString());
            bbpFile.create(new ByteArrayInputStream(bbpFileContents.getBytes("UTF-8")), true, null); //$NON-NLS-1$
        }
        catch (Exception e) {
            success = false;
            BBPUiPlugin.getDefault().logException(e);
        }
        return success;
    }

    /**
     * Create new BBP.xml contents
     * 
     * @param toolkitUuid
     *            - toolkit UUID
     * @param defaultLocale
     *            - default locale
     * @return new BBP.xml contents
     */
    public static String createNewBbpFileContents(String toolkitUuid, String defaultLocale) {
        // Public and static so BBP.xml contents can be built without a wizard instance.
        // uniqueProjectId is the current time in milliseconds when this is called, separate from
        // the toolkit id seed.
        String bbpFileContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                + "BBP_Package" + ">\n" + "<" + "ProductInfo" + ">\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "ToolkitUUID" + ">" + toolkitUuid //$NON-NLS-1$
                + "</" + "ToolkitUUID" + ">\n" + getProductVersionString() + "</" //$NON-NLS-1$ //$NON-NLS-2$
                + "ProductInfo" + ">\n" + "<" + "OS" + ">\n" + "</" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "OS" + ">\n" + "<" + "bbpEditorData" + ">\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "defaultLanguage" + ">" + defaultLocale + "</" //$NON-NLS-1$ //$NON-NLS-2$
                + "defaultLanguage" + ">\n" + "<" + "wantsClients" + ">" + "</" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "wantsClients" + ">" + "<" + "minimumSupportedI5Release" + ">" //$NON-NLS-1$ //$NON-NLS-2$
                + "V6R1M0" + "</" + "minimumSupportedI5Release" + ">" + "<" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "uniqueProjectId" + ">" //$NON-NLS-1$
                + new Long(System.currentTimeMillis()).toString() + "</" + "uniqueProjectId" + ">" //$NON-NLS-1$ //$NON-NLS-2$
                + "<" + "supportLegacyCatalogs" + ">" //$NON-NLS-1$ //$NON-NLS-2$
                + Boolean.toString(false) + "</" + "supportLegacyCatalogs" + ">" + "</" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "bbpEditorData" + ">" + "</BBP_Package>"; //$NON-NLS-1$ 
        return bbpFileContents;
    }

    /**
     * Gets the product version information XML string
     * 
     * @return String
     */
    private static String getProductVersionString() {
        // This writes version 1, release 0, level 0 and interim fix 0, in that element order.
        return "<" + "ProductVersion" + ">\n" + "<" + "Version" //$NON-NLS-1$ //$NON-NLS-2$
                + ">1</" + "Version" + ">\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                + "Release" + ">0</" + "Release" + ">\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                + "Level" + ">0</" + "Level" + ">\n" + "<" //$NON-NLS-1$ //$NON-NLS-2$
                + "InterimFix" + ">0</" + "InterimFix" + ">\n" + "</" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "ProductVersion" + ">\n"; //$NON-NLS-1$ 
    }

    /**
     * Create an empty resource bundle
     * 
     * @param newProject
     * @return true if it could be created, false otherwise
     */
    private boolean createEmptyResourceBundle(IProject newProject) {
        boolean success = true;
        IFile resourceBundle = newProject.getFile("bbp/bbpResources.properties"); //$NON-NLS-1$
        try {
            resourceBundle.create(new ByteArrayInputStream(new byte[0]), true, null);
            resourceBundle.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
        catch (CoreException e) {
            BBPUiPlugin.getDefault().logException(e);
            success = false;
        }
        return success;
    }

    /**
     * Invoke the serialization utility to write a component_integrationbus xml file.
     * 
     * @param file
     * @return true if the serialization was successful
     */
    private boolean createDefaultBusXML(IFile file) {
        // The serializer's own result is returned. It writes to the file's local file system path.
        return new ComponentIntegrationBus().serialize(new File(file.getLocation().toOSString()));
    }

    /**
     * Create the source folder
     * 
     * @param project
     *            The new project
     * @return true if the folder was created, false otherwise
     */
    private boolean createBBPSourceFolders(IProject project) {
        boolean success = true;
        try {
            project.getFolder("src").create(true, true, new NullProgressMonitor()); //$NON-NLS-1$
        }
        catch (CoreException e) {
            success = false;
            BBPUiPlugin.getDefault().logException(e);
        }
        return success;
    }

    /**
     * Initialize the version of the project
     * 
     * @param project
     * @return true if the project version was initialized to the current version, false otherwise
     */
    private boolean initializeProjectVersion(IProject project) {
        boolean initialized = true;
        try {
            // The version is stored as a project property. The caller ignores the result, so a
            // failure here is only logged.
            MainPlugin.getDefault().setProjectProperty(project, "version", //$NON-NLS-1$
                    BBPCorePlugin.getDefault().getUnqualifiedVersion());
        }
        catch (CoreException e) {
            BBPUiPlugin.getDefault().logException(e);
            initialized = false;
        }
        return initialized;
    }

    public Map<String, String> getLanguageLabelMap() {
        // The map is built once per wizard instance. Keys are the page's locale strings and values
        // are written into foundations.xml. Every entry maps to itself except "zh", which maps to
        // "zh_CN".
        if (languageLabelMap == null) {
            languageLabelMap = new TreeMap<String, String>();
            languageLabelMap.put("en", "en");// English //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("de", "de");// German //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("it", "it");// Italian //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("fr", "fr");// French //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("es", "es");// Spanish //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("ja", "ja");// Japanese //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("pt_BR", "pt_BR");// Brazilian-Portuguese //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("zh", "zh_CN");//$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("ko", "ko");// Korean //$NON-NLS-1$ //$NON-NLS-2$        
            languageLabelMap.put("zh_TW", "zh_TW");// Chinese - Traditional //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("da", "da");// Danish //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("nl", "nl");// Dutch //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("fi", "fi");// Finnish //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("no", "no");// Norwegian //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("sv", "sv");// Swedish //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("cs", "cs");// Czech //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("el", "el");// Greek //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("hu", "hu");// Hungarian //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("pl", "pl");// Polish //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("pt", "pt");// Portuguese //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("ru", "ru");// Russian //$NON-NLS-1$ //$NON-NLS-2$
            languageLabelMap.put("tr", "tr");// Turkish //$NON-NLS-1$ //$NON-NLS-2$
        }
        return languageLabelMap;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // we don't need the workbench or selection information
    }
}
