package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.ICustomSaveDelegate;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin.AdvancedAdminModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WorkstationApplicationsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.FixPackModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.network.NetworkModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.I5PrerequisitesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.ProblemReportingModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementModel;
import com.ibm.bbp.sdk.models.bus.BBPDefaultBusContributionUtils;
import com.ibm.bbp.sdk.models.extensionpoints.ITranslationParticipantManager;
import com.ibm.bbp.sdk.models.extensionpoints.TranslationParticipantManagerExtensionProcessor;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.models.utils.SortedProperties;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BBPModel extends AbstractModel implements ICustomSaveDelegate, IModifiableForExport {
    private final static String copyright =
        "(C) Copyright Example Corporation 2008, 2009."; //$NON-NLS-1$

    // Constants

    public static final String BBP_BASE_FOLDER = "bbp/"; //$NON-NLS-1$

    /**
     * The path to the BBP descriptor within the Eclipse project structure.
     */
    public final static String BBP_DESCRIPTOR = BBP_BASE_FOLDER + "BBP.xml";  //$NON-NLS-1$

    /**
     * The server images directory within the installer.zip
     */
    public final static String ICON_EXPORT_DIRECOTRY = "icons"; //$NON-NLS-1$

    /**
     * The server images directory within the Eclipse project structure.
     */
    public final static String ICON_PROJECT_DIRECTORY = BBP_BASE_FOLDER + ICON_EXPORT_DIRECOTRY;

    /**
     * The icons directory for the icons included in the BBP client.
     * Relative to the clientPayload directory.
     * <p> icons
     *   <li>myIcons
     *       <li>smallIcon_16x16.gif
     *       <li>largeIcon_64x64.gif
     */
    public final static String CLIENT_ICONS_DIRECTORY = "icons"; //$NON-NLS-1$

    /**
     * The client BBP client project directory within the installer.zip
     */
    public final static String CLIENTS_EXPORT_DIRECTORY = "clientPayload"; //$NON-NLS-1$

    /**
     * The client BBP client Eclipse project structure.
     */
    public final static String CLIENTS_PROJECT_DIRECTORY = BBP_BASE_FOLDER + CLIENTS_EXPORT_DIRECTORY;

    /**
     * The project directory for all AppArmor files
     */
    public final static String APP_ARMOR_DIRECTORY = BBP_BASE_FOLDER + "appArmor"; //$NON-NLS-1$

    /**
     * The export location of symptom catalogs within the installer.zip
     */
    public final static String SYMPTOM_CATALOGS_EXPORT_DIRECTORY = "symptomCatalogs"; //$NON-NLS-1$

    /**
     * The relative location of symptom catalogs within the solution project.
     */
    public final static String SYMPTOM_CATALOGS_PROJECT_DIRECTORY = BBP_BASE_FOLDER + SYMPTOM_CATALOGS_EXPORT_DIRECTORY;

    /**
     * The export location of log adapters within the installer.zip
     */
    public final static String LOG_ADAPTERS_EXPORT_DIRECTORY = "logAdapters"; //$NON-NLS-1$

    /**
     * The relative location of log adapters within the solution project.
     */
    public final static String LOG_ADAPTERS_PROJECT_DIRECTORY = BBP_BASE_FOLDER + LOG_ADAPTERS_EXPORT_DIRECTORY;

    /**
     * The prefix which the resource bundle should start with.
     */
    public final static String RESOURCE_BUNDLE_PREFIX = "bbpResources"; //$NON-NLS-1$

    /**
     * The location of the resource bundle within the Eclipse project.
     */
    public final static String RESOURCE_BUNDLE = BBP_BASE_FOLDER + RESOURCE_BUNDLE_PREFIX + ".properties"; //$NON-NLS-1$

    /**
     * The export location of the licenses for the server.
     */
    public final static String SERVER_LICENSE_EXPORT_DIRECTORY = "license/server/"; //$NON-NLS-1$

    /**
     * The project location of the licenses for the server.
     */
    public final static String SERVER_LICENSE_PROJECT_DIRECTORY = BBP_BASE_FOLDER + SERVER_LICENSE_EXPORT_DIRECTORY;

    /**
     * The base location for the next step files.
     */
    public final static String NEXT_STEPS_EXPORT_DIRECTORY = "nextSteps/"; //$NON-NLS-1$

    /**
     * The translation participant manager for this model.
     */
    private ITranslationParticipantManager translationManager;

    /**
     * The location of the next step files within the Eclipse project.
     */
    @Deprecated
    public final static String NEXT_STEPS_PROJECT_DIRECTORY = BBP_BASE_FOLDER + NEXT_STEPS_EXPORT_DIRECTORY;

    /**
     * The location within the installer.zip of readme files.
     */
    public static final String README_FOLDER = "readme"; //$NON-NLS-1$

    /**
     * The location within the Eclipse project of readme files.
     */
    public static final String README_PROJECT_DIRECTORY = BBP_BASE_FOLDER + README_FOLDER;

    /**
     * The location within the installer.zip of fix pack readme files.
     */
    public static final String FIXPACK_README_FOLDER = "fixReadme"; //$NON-NLS-1$

    /**
     * The location within the Eclipse project of fix pack readme files.
     */
    public static final String FIXPACK_README_PROJECT_DIRECTORY = BBP_BASE_FOLDER + FIXPACK_README_FOLDER;

    /**
     * The location within the Eclipse project of fix pack readmes for x86.
     */
    public static final String X86_FIXPACK_README_PROJECT_DIRECTORY = FIXPACK_README_PROJECT_DIRECTORY + "/x86/"; //$NON-NLS-1$

    /**
     * The location within the Eclipse project of fix pack readmes for i5.
     */
    public static final String I5_FIXPACK_README_PROJECT_DIRECTORY = FIXPACK_README_PROJECT_DIRECTORY + "/i5/"; //$NON-NLS-1$

    /**
     * The location within the Eclipse project of readmes for x86.
     */
    public static final String X86_README_PROJECT_DIRECTORY = README_PROJECT_DIRECTORY + "/x86/"; //$NON-NLS-1$

    /**
     * The location within the Eclipse project of readmes for i5.
     */
    public static final String I5_README_PROJECT_DIRECTORY = README_PROJECT_DIRECTORY + "/i5/"; //$NON-NLS-1$

    /**
     * The name of the property fired when the translation resource bundle changes.
     */
    public static final String TRANSLATION_PROPERTY = "TRANSLATION_PROPERTY"; //$NON-NLS-1$

    // Child keys
    public final static String PRODUCT_INFO = "ProductInfo"; //$NON-NLS-1$
    public final static String SERVER_APPLICATION = "ServerApplication"; //$NON-NLS-1$
    public final static String WORKSTATION_APPLICATIONS = "WorkstationApplications"; //$NON-NLS-1$
    public final static String EXTERNAL_SERVER_APPLICATIONS = "ExternalServerApplications"; //$NON-NLS-1$
    public final static String OS = "OS"; //$NON-NLS-1$
    public final static String MINIMUM_CUBE_VERSION = "MinimumCubeVersion"; //$NON-NLS-1$
    public final static String FIX_PACK = "FixPack"; //$NON-NLS-1$

    // Operating systems
    public final static String SUSE_VENDOR = "suse/sles"; //$NON-NLS-1$
    /**
     * These OS values are written into the OS element by modifyForExport.
     */
    public final static String SUSE_VERSION = "10/server/x86-64"; //$NON-NLS-1$
    public final static String SUSE_FIX_LEVEL = "SP 2"; //$NON-NLS-1$
    public final static String I5_VENDOR = "IBMi"; //$NON-NLS-1$
    public final static String I5_VERSION = "V6R1M0"; //$NON-NLS-1$

    public final static String BBP_EDITOR_DATA = "bbpEditorData"; //$NON-NLS-1$

    // Member Data

    private BBPApplicationContext bbpAppContext = new BBPApplicationContext();

    /**
     * The properties to back this model.
     */
    private final SortedProperties resourceProperties = new SortedProperties();

    private PropertyChangeSupport propertyChangeSupport = null;

    private PropertyChangeListener resourceBundleListener;

    private Collection<AbstractModel> propertiesModels = new HashSet<AbstractModel>();
    private BBPSolutionModel bbpSolutionModel;

    private BBPFixPackConfiguration fixPackConfiguration;

    private long lastModified = 0;

    private IContentChangeListener timestampModificationListener = new IContentChangeListener() {
        public void handleContentChange(ContentChangeEvent event) {
            setLastModified(System.currentTimeMillis());
        }
    };

    private IContentChangeListener translationContentChangeListener = new IContentChangeListener() {
        public void handleContentChange(ContentChangeEvent event) {
            notifyBundleChange();
        }
    };

    // Construction & Destruction

    /**
     * Creates a new BBP Model
     * @param file
     * @param bbpSolutionModel
     */
    public BBPModel(IFile file, BBPSolutionModel bbpSolutionModel) {
        super(file);

        this.bbpSolutionModel = bbpSolutionModel;

        AbstractModel model = null;

        model = new ProductInfoModel(this);
        addChild(PRODUCT_INFO, model);

        // This needs the ProductInfo child to exist already, because getProductNameModel reads it
        // through getChild(PRODUCT_INFO). Keep ProductInfo added first.
        model = new ServerApplicationModel(this, getProductNameModel());
        addChild(SERVER_APPLICATION, model);

        // Optional
        model = new WorkstationApplicationsModel();
        // This child is marked optional before it is added.
        model.setOptional(true);
        addChild(WORKSTATION_APPLICATIONS, model);

        // Optional
        model = new ExternalServerApplicationsModel();
        model.setOptional(true);
        addChild(EXTERNAL_SERVER_APPLICATIONS, model);

        model = new BBPEditorDataModel();
        addChild(BBP_EDITOR_DATA, model);

        model = new BBPOperatingSystemModel();
        addChild(OS, model);

        model = new MinimumCubeVersionModel();
        addChild(MINIMUM_CUBE_VERSION, model);

        model = new FixPackModel(this);
        addChild(FIX_PACK, model);

        // The bundle is read during construction so resourceProperties is filled before the
        // translation manager and the fix pack configuration are set up.
        loadBBPResourceBundle();

        loadTranslationManager();

        // The bundle file is watched so that edits made outside this model reload the properties
        // and notify listeners.
        ModelRegistry.addWatchedFile(getProject().getFile(RESOURCE_BUNDLE), getResourceBundleListener());

        // The timestamp starts from the descriptor file and is set before the listener is added.
        // From then on, any content change restamps it with the current wall clock time.
        setLastModified(getFile().getLocalTimeStamp());
        addContentChangeListener(timestampModificationListener);

        // This loads the fix pack configuration for fix projects. Base projects keep null.
        refreshFixPackConfig();
    }

    /*
     * Reads the translation manager extension point and tries to load it
     */
    private void loadTranslationManager() {
        ITranslationParticipantManager translationManager = TranslationParticipantManagerExtensionProcessor.getInstance().createNewTranslationManager("com.ibm.bbp.sdk.unifiedEditorBridge.translationParticipantManager"); //$NON-NLS-1$

        // When no translation manager is contributed, the field stays null and
        // getTranslationManager returns null.
        if (translationManager != null) {
            setTranslationManager(translationManager);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
     */
    protected void setupModel() {
        if (isActive()) {
            // Validation on the shared bus stays off while the children are rebound to the new
            // DOM, so partial states are not validated. It is switched back on and run once after
            // all children and bus contributions are in place.
            getBus().setValidationEnabled(false);

            // The bundle is reread on every setup so the in-memory properties match the file
            // before the children are rebound.
            loadBBPResourceBundle();

            Element document = ((Document)getNode()).getDocumentElement();

            getChild(PRODUCT_INFO).setNodes(document, DOMHelper.getElement(document, PRODUCT_INFO, true, true));
            getChild(SERVER_APPLICATION).setNodes(document, DOMHelper.getElement(document, SERVER_APPLICATION, true, true));
            getChild(BBP_EDITOR_DATA).setNodes(document, DOMHelper.getElement(document, BBP_EDITOR_DATA, true, true));
            getChild(WORKSTATION_APPLICATIONS).setNodes(document, DOMHelper.getElement(document, WORKSTATION_APPLICATIONS, true, true));
            getChild(EXTERNAL_SERVER_APPLICATIONS).setNodes(document, DOMHelper.getElement(document, EXTERNAL_SERVER_APPLICATIONS, true, true));
            getChild(OS).setNodes(document, DOMHelper.getElement(document, OS, true, true));
            getChild(MINIMUM_CUBE_VERSION).setNodes(document, DOMHelper.getElement(document, MINIMUM_CUBE_VERSION, true, true));
            // FixPack is the only child whose third getElement argument depends on the project
            // type. It is true unless the project is a base project.
            getChild(FIX_PACK).setNodes(document, DOMHelper.getElement(document, FIX_PACK, !isBaseProject(), true));

            this.contributeBlueCubeInformationToBus();

            getBus().setValidationEnabled(true);
            getBus().validate();

            // The application context is filled only after the bus has validated. It reads the
            // UUID, project name and default language from the freshly bound children.
            bbpAppContext.setToolkitUUID(getUUID());
            bbpAppContext.setBbpProjectName(getFile().getProject().getName());
            bbpAppContext.setDefaultLocale((String)getDefaultLanguageModel().getValue());
            bbpAppContext.setFixPackProject(!isBaseProject());
            populateAppContextComponentMap();

            // The default language is removed from the translation languages list, so it never
            // appears as a translation of itself.
            getTranslationLanguagesModel().removeChild("list", getTranslationLanguagesModel().getLanguageModel((String)getDefaultLanguageModel().getValue())); //$NON-NLS-1$

            // Every properties model registered so far gets the translation listener, so its edits
            // fire notifyBundleChange.
            for (AbstractModel propModel : propertiesModels) {
                propModel.addContentChangeListener(translationContentChangeListener);
            }
        } else {
            // When the model is inactive, every child is unbound from the DOM with null nodes.
            getChild(PRODUCT_INFO).setNodes(null, null);
            getChild(SERVER_APPLICATION).setNodes(null, null);
            getChild(BBP_EDITOR_DATA).setNodes(null, null);
            getChild(WORKSTATION_APPLICATIONS).setNodes(null, null);
            getChild(EXTERNAL_SERVER_APPLICATIONS).setNodes(null, null);
            getChild(OS).setNodes(null, null);
            getChild(MINIMUM_CUBE_VERSION).setNodes(null, null);
            getChild(FIX_PACK).setNodes(null, null);
        }

        // Migration runs on every setup, whether the model is active or not.
        doMigration();
    }

    /*
     * Performs migration of BBP projects.
     */
    private void doMigration() {
        // Add Java builder
        ModelUtils.addJavaBuilderToProject(getProject());

        // Add src dir for bbp extensions dir structure
        if (!getProject().getFolder("src").exists()) { //$NON-NLS-1$
            // The src folder is created in a workspace job, so it happens after this call returns.
            // A failure is logged and reported as an ERROR status with an empty message.
            WorkspaceJob job = new WorkspaceJob("Adding src dir") { //$NON-NLS-1$

                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    IStatus status = Status.OK_STATUS;
                    try {
                        // The arguments are force and local, with no progress monitor.
                        getProject().getFolder("src").create(true, true, null); //$NON-NLS-1$
                    } catch (Exception e) {
                        BBPModelsPlugin.getDefault().logException(e);
                        status = new GenericStatus(IStatus.ERROR, ""); //$NON-NLS-1$
                    }
                    return status;
                }
            };
            job.schedule();
        }
    }

    /**
     * The maps and list belong to bbpAppContext and are cleared and refilled in place. Components
     * whose project is missing or being deleted are left out.
     */
    public void populateAppContextComponentMap() {
        Map<String, String> componentTitleMap = getBbpAppContext().getComponentTitleMap();
        Map<String, List<String>> componentContextMap = getBbpAppContext().getComponentContextMap();
        List<String> installationLocationList = getBbpAppContext().getProvidesInstallationLocationList();

        componentTitleMap.clear();
        componentContextMap.clear();
        installationLocationList.clear();

        // Check to make sure components exist before adding to the application context maps
        List<ISolutionComponent> components = getBbpSolutionModel().getComponentList();
        for (ISolutionComponent component : components) {
            if (ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject()).exists() &&
                    !BBPCoreUtilities.isProjectBeingDeleted(component.getProject())) {
                componentTitleMap.put(component.getId(), component.getTitle());
                componentContextMap.put(component.getId(), component.getContexts());
                // Only components with the installation location capability are listed as
                // providing one.
                if (component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION)) {
                    installationLocationList.add(component.getId());
                }
            }
        }
    }

    /**
     * Method that adds information from the BlueCube to the Bus.
     */
    public void contributeBlueCubeInformationToBus() {
        IBusMemberProvider blueCubeProvider = new IBusMemberProvider() {
            public IStatus getBusStatus() {
                return Status.OK_STATUS;
            }

            public String getId() {
                return "defaultBlueCubeProvider"; //$NON-NLS-1$
            }

            public String getTitle() {
                return BBPModelsPlugin.getResourceString("blueCubeInfo"); //$NON-NLS-1$
            }

            public void setBusStatus(IStatus status) {
            }
        };

        // This sets the bus attribute participants for the provider id "defaultBlueCubeProvider".
        getBus().setAttributeParticipants(blueCubeProvider, BBPDefaultBusContributionUtils.getDefaultParticipants(blueCubeProvider.getId(), getUUID()).toArray(new AttributeParticipant[0]));
    }

    /**
     * @return
     */
    private PropertyChangeListener getResourceBundleListener() {
        // The listener is created once and reused. removeWatchedFiles in doCustomSave has to
        // receive the exact instance given to addWatchedFile.
        if (resourceBundleListener == null) {
            resourceBundleListener = new PropertyChangeListener() {

                // This runs when the bundle file changes on disk. It reloads the properties, lets
                // every registered properties model refresh its view and revalidate, and then
                // fires TRANSLATION_PROPERTY.
                public void propertyChange(PropertyChangeEvent event) {
                    loadBBPResourceBundle();
                    for (AbstractModel model : propertiesModels) {
                        model.handleViewChange(null);
                        model.validate();
                    }

                    notifyBundleChange();
                }
            };
        }
        return resourceBundleListener;
    }

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.AbstractModel#isTopLevelModel()
     */
    public boolean isTopLevelModel() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.AbstractModel#getPrinterHinter()
     */
    protected PrinterHinter getPrinterHinter() {
        // This sets the order of the top-level elements when the descriptor is written, with one
        // blank line between elements.
        PrinterHinter hinter = new PrinterHinter();
        hinter.additionalLinesBetweenElements = 1;

        // Setup the element order
        hinter.elementOrder = new Vector<String>();
        hinter.elementOrder.add(PRODUCT_INFO);
        hinter.elementOrder.add(SERVER_APPLICATION);
        hinter.elementOrder.add(OS);
        hinter.elementOrder.add(MINIMUM_CUBE_VERSION);
        hinter.elementOrder.add(FIX_PACK);
        hinter.elementOrder.add(WORKSTATION_APPLICATIONS);
        hinter.elementOrder.add(EXTERNAL_SERVER_APPLICATIONS);

        return hinter;
    }

    // Get/Set/Is Methods

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.AbstractModel#getProject()
     */
    public IProject getProject() {
        return getFile().getProject();
    }

    /**
     * Load the resource bundle into memory.
     */
    private void loadBBPResourceBundle() {
        InputStream in = null;

        try {
            // The properties are cleared first so that keys deleted from the file disappear. If
            // the bundle is not accessible, they stay empty. A read error is logged and leaves
            // whatever was loaded before it.
            resourceProperties.clear();
            IFile bundle = getProject().getFile(RESOURCE_BUNDLE);

            if (bundle.isAccessible()) {
                in = bundle.getContents(true);
                resourceProperties.load(in);
            }
        } catch (Exception e) {
            BBPModelsPlugin.getDefault().logException(e);
        } finally {
            // Make sure the stream is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) { };
            }
        }
    }

    /**
     * @see com.ibm.bbp.sdk.models.ICustomSaveDelegate#doCustomSave(java.lang.Object)
     */
    public boolean doCustomSave(Object data) {
        boolean success = true;
        File file = new File(getProject().getFile(RESOURCE_BUNDLE).getLocation().toOSString());

        // The watch on the bundle is dropped while this model writes the file itself. Otherwise
        // the write could trigger the reload listener, which clears resourceProperties and reads
        // it back from disk. The same listener instance must be passed here as was registered,
        // which is why getResourceBundleListener caches it.
        ModelRegistry.removeWatchedFiles(getResourceBundleListener());

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            resourceProperties.store(out, ""); //$NON-NLS-1$
            // The stream is closed and nulled inside the try. A failed close then counts as a
            // failed save, and the finally block does not close the stream a second time.
            out.close();
            out = null;

            // The bundle is written through java.io and not through the workspace API, so the
            // project is refreshed so Eclipse sees the new contents.
            MainPlugin.refreshLocal(getProject(), 2, null);
        } catch (Exception e) {
            success = false;
            BBPModelsPlugin.getDefault().logException(e);
        } finally {
            // Make sure the stream is closed.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) { };
            }
        }

        // The watch is registered again whether or not the write succeeded, because this line sits
        // outside the try block.
        ModelRegistry.addWatchedFile(getProject().getFile(RESOURCE_BUNDLE), getResourceBundleListener());

        // save out any modified symptoms catalogs
        getProblemMonitoringModel().getCatalogsModel().doCustomSave();

        // The result covers only the bundle write. The symptom catalog save above does not affect
        // it.
        return success;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.models.IModifiableForExport#getXMLForExport()
     */
    public String getXMLForExport() {
        String retVal = ""; //$NON-NLS-1$

        // The export form is applied to the whole tree, the DOM is serialised, and then the tree
        // is restored. Errors in the modify and restore walks are logged and not rethrown.
        modifyModelsForExport(this);
        retVal = DOMHandler.writeDOM((Document)getNode());
        restoreModels(this);

        return retVal;
    }

    /**
     * @param model
     */
    private void modifyModelsForExport(AbstractModel model) {
        try {
            exportModelModificationHelper(model, false);
        } catch (Exception e) {
            BBPModelsPlugin.getDefault().logException(e);
        }
    }

    /**
     * @param model
     */
    private void restoreModels(AbstractModel model) {
        try {
            exportModelModificationHelper(model, true);
        } catch (Exception e) {
            BBPModelsPlugin.getDefault().logException(e);
        }

    }

    /**
     * @param model
     * @param restoreToOriginalState
     */
    private void exportModelModificationHelper(AbstractModel model, boolean restoreToOriginalState) {
        // The tree is walked depth first, and each parent is handled before its children. The root
        // BBPModel is included, since it implements IModifiableForExport itself.
        if (model instanceof IModifiableForExport) {
            if (restoreToOriginalState) {
                ((IModifiableForExport)model).restoreToOriginalState();
            } else {
                ((IModifiableForExport)model).modifyForExport();
            }
        }
        // Check the child models for items which need to be modified.
        Vector<AbstractModel> models = model.getChildren();
        if (models != null) {
            for (AbstractModel child : models) {
                exportModelModificationHelper(child, restoreToOriginalState);
            }
        }
    }

    /**
     * @param model
     */
    public void addPropertiesModel(BBPPropertiesModel model) {
        // The collection is a HashSet, so adding the same model twice keeps one entry.
        propertiesModels.add(model);
        model.addContentChangeListener(translationContentChangeListener);
    }

    /**
     * @param model
     */
    public void removePropertiesModel(BBPPropertiesModel model) {
        propertiesModels.remove(model);
        model.removeContentChangeListener(translationContentChangeListener);
        // Removing a properties model also deletes its key from the in-memory bundle. The key
        // leaves the file on the next doCustomSave.
        resourceProperties.remove(model.getPropertyKey());
    }

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.AbstractModel#isComplete()
     */
    public boolean isComplete() {
        if (isValid() && isCompleteHelper(this)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A helper method that recursively checks the children of the model for validation errors.
     * @param model
     */
    private boolean isCompleteHelper(AbstractModel model) {
        // A child whose validator reports severity -1 makes the tree incomplete. A model that is
        // detached or skips validation counts as complete, and so do all of its children.
        boolean complete = true;

        if (model.isAttached() && !model.shouldSkipValidation()) {
            // Get the validator information.
            Vector<AbstractModel> children = model.getChildren();
            for (AbstractModel child : children) {
                Validator validator = child.getValidator();
                if (validator != null && child.isAttached() && child.isActive() && !child.shouldSkipValidation()) {
                    if(validator.getSeverity() == -1) {
                        complete = false;
                    }
                }
                // Check children
                if (complete) {
                    complete &= isCompleteHelper(child);
                }
            }
            return complete;
        }
        return complete;
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.models.IModifiableForExport#modifyForExport()
     */
    public void modifyForExport() {
        // In an x86 context the OS element gets the SUSE vendor, version and fix level, with
        // FixLevel attached. In any other context, including an empty one, it gets the i5 values
        // and FixLevel is detached.
        boolean isX86 = BBPCoreUtilities.isBbpX86Context(getContext());

        DOMHelper.setElementText((Element)getChild(OS).getChild("Vendor").getNode(), isX86 ? SUSE_VENDOR : I5_VENDOR); //$NON-NLS-1$
        DOMHelper.setElementText((Element)getChild(OS).getChild("Version").getNode(), isX86 ? SUSE_VERSION : I5_VERSION); //$NON-NLS-1$

        if (isX86){
            DOMHelper.attachNode(getChild(OS).getNode(), getChild(OS).getChild("FixLevel").getNode()); //$NON-NLS-1$
            DOMHelper.setElementText((Element)getChild(OS).getChild("FixLevel").getNode(), SUSE_FIX_LEVEL); //$NON-NLS-1$
        } else {
            DOMHelper.detachNode(getChild(OS).getNode(), getChild(OS).getChild("FixLevel").getNode()); //$NON-NLS-1$
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.models.IModifiableForExport#restoreToOriginalState()
     */
    public void restoreToOriginalState() {
    }

    public ServerApplicationModel getServerApplicationModel() {
        return (ServerApplicationModel)getChild(SERVER_APPLICATION);
    }

    public WorkstationApplicationsModel getWorkstationApplicationsModel() {
        return (WorkstationApplicationsModel)getChild(WORKSTATION_APPLICATIONS);
    }

    public ExternalServerApplicationsModel getExternalServerApplicationsModel() {
        return (ExternalServerApplicationsModel)getChild(EXTERNAL_SERVER_APPLICATIONS);
    }

    /**
     * @return
     */
    public AbstractModel getControlCenterNameModel() {
        return getServerApplicationModel().getControlCenterModel().getChild("Name"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getServerApplicationIconModel() {
        return getServerApplicationModel().getServerApplicationIconModel();
    }

    /**
     * @return
     */
    public AbstractModel getServerApplicationControlCenterIconModel() {
        return getServerApplicationModel().getServerApplicationControlCenterIconModel();
    }

    /**
     * @return
     */
    public String getServerApplicationIcon() {
        return getServerApplicationIconModel().getValue().toString();
    }

    /**
     * @return
     */
    public String getServerApplicationControlCenterIcon() {
        return getServerApplicationControlCenterIconModel().getValue().toString();
    }

    public AbstractModel getProductDescriptionModel() {
        return getProductInfoModel().getChild("Description"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getShortDescriptionModel() {
        return getServerApplicationModel().getControlCenterModel().getChild("ShortDescription"); //$NON-NLS-1$
    }

    public ProductInfoModel getProductInfoModel() {
        return (ProductInfoModel)getChild(PRODUCT_INFO);
    }

    /**
     * @return
     */
    public String getProductDescription() {
        return (String)getProductDescriptionModel().getValue();
    }

    public AbstractModel getProductNameModel() {
        return getProductInfoModel().getChild("Name"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public String getProductName() {
        return (String)getProductNameModel().getValue();
    }

    /**
     * @return
     */
    public AbstractModel getProductDisplayVersionModel() {
        return getProductInfoModel().getChild("VRM"); //$NON-NLS-1$
    }


    public ProductVersionModel getProductVersionModel() {
        return getProductInfoModel().getProductVersionModel();
    }

    /**
     * Return a valid and hard-coded plugin version string. It should
     * be a return of the following patterns: 
     *   * majorVersion.minorVersion.serviceVersion.qualifier
     *   * majorVersion.minorVersion.serviceVersion
     * 
     * Both are accepted by the OSGi service.
     * 
     * Versions must have exactly three numbers to be accepted.
     * 
     * @param qualifier provided by user 
     * @return hardCodedPluginVersion
     */
    public String getHardcodedPluginVersion(String qualifier) {
        
        // For example, null or "" gives "1.0.0", "abc" gives "1.0.0.abc", and ".abc" also gives
        // "1.0.0.abc".
        if (qualifier == null || qualifier.length() == 0) {
            qualifier = ""; //$NON-NLS-1$
        } else {
            if (!qualifier.startsWith(".")) { //$NON-NLS-1$
                qualifier = "." + qualifier; //$NON-NLS-1$
            }
        }

        return "1.0.0" + qualifier; //$NON-NLS-1$
    }
    
    /**
     * Gets the problem monitoring model.
     * @return The problem monitoring model.
     */
    public ProblemMonitoringModel getProblemMonitoringModel() {
        return (ProblemMonitoringModel)getServerApplicationModel().getChild("ProblemMonitoring"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public ProblemReportingModel getProblemReportingModel() {
        return (ProblemReportingModel)getServerApplicationModel().getChild("ProblemReporting"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getMaskingExpressionModel() {
        return getProblemReportingModel().getMaskingExpressionModel();
    }

    /**
     * Return the model for the BBP Editor Data
     * @return
     */
    public BBPEditorDataModel getBBPEditorDataModel() {
        return (BBPEditorDataModel) getChild(BBP_EDITOR_DATA);
    }

    /**
     * @return
     */
    public UserManagementModel getUserManagementModel() {
        // An i5 context selects the i5 model. Every other context, including "", gets the x86
        // model.
        UserManagementModel model = getServerApplicationModel().getX86UserManagementModel();
        if (BBPCoreUtilities.isBbpI5Context(getContext())) {
            model = getServerApplicationModel().getI5UserManagementModel();
        }

        return model;
    }

    public AbstractModel getDefaultLanguageModel() {
        return getBBPEditorDataModel().getChild("defaultLanguage"); //$NON-NLS-1$
    }

    public String getDefaultLocale() {
        return (String) getDefaultLanguageModel().getValue();
    }

    /**
     * @return
     */
    public TranslationLanguagesModel getTranslationLanguagesModel() {
        return (TranslationLanguagesModel)getBBPEditorDataModel().getChild("translationLanguages"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getLicenseModel() {
        return getBBPEditorDataModel().getChild("license"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getNextStepModel() {
        // An i5 context selects the i5 next step model. Every other context gets the x86 one.
        AbstractModel model = getServerApplicationModel().getX86NextStepModel();
        if (BBPCoreUtilities.isBbpI5Context(getContext())) {
            model = getServerApplicationModel().getI5NextStepModel();
        }

        return model;
    }

    /**
     * @return
     */
    public AbstractModel getUUIDModel() {
        return getProductInfoModel().getChild("ToolkitUUID"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public AbstractModel getAppSpecificHostnameModel() {
        return getNetworkModel().getChild("appSpecificHostname"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public NetworkModel getNetworkModel() {
        return getServerApplicationModel().getNetworkModel();
    }

    /**
     * @return
     */
    public String getAppSpecificHostname() {
        return (String)getAppSpecificHostnameModel().getValue();
    }

    /**
     * @return
     */
    public String getUUID() {
        return (String)getUUIDModel().getValue();
    }

    /**
     * @return the bbpSolutionModel
     */
    public BBPSolutionModel getBbpSolutionModel() {
        return bbpSolutionModel;
    }

    public ComponentIntegrationBus getBus() {
        return getBbpSolutionModel().getBus();
    }

    public ServerActionsModel getServerActionsModel() {
        // An i5 context selects the i5 server actions. Every other context gets the default ones.
        ServerActionsModel model = getServerApplicationModel().getServerActionsModel();
        if (BBPCoreUtilities.isBbpI5Context(getContext())) {
            model = getServerApplicationModel().getI5ServerActionsModel();
        }
        return model;
    }

    /**
     * @return
     */
    public AbstractModel getAdminDescriptionModel() {
        return getAdvancedAdminModel().getAdminModel().getDescriptionModel();
    }

    /**
     * @return
     */
    public AbstractModel getHoverTextModel() {
        return getAdvancedAdminModel().getAdminModel().getHoverTextModel();
    }

    /**
     * @return
     */
    public AbstractModel getPopupTextModel() {
        return getAdvancedAdminModel().getAdminModel().getPopupTextModel();
    }

    /**
     * @return
     */
    public AdvancedAdminModel getAdvancedAdminModel() {
        return getServerApplicationModel().getAdvancedAdminModel();
    }

    /**
     * @return
     */
    public String getLicense() {
        // The license value must be a non-null String, or this throws.
        return ((String)getLicenseModel().getValue()).trim();
    }

    /**
     * @return
     */
    public String getNextSteps() {
        // The next step value must be non-null, or this throws.
        return getNextStepModel().getValue().toString().trim();
    }

    /**
     * This returns the live backing properties, so changes made through it are written by
     * doCustomSave.
     */
    public Properties getResourceProperties() {
        return resourceProperties;
    }

    /**
     * @return
     */
    public String getDefaultResourceBundleName() {
        return getTranslationLanguagesModel().getDefaultResourceBundleName();
    }

    /**
     * @param context
     * @return
     */
    public boolean wantsClients(String context) {
        return getWantsClientsModel().wantsClients(context);
    }

    /**
     * @param wantsClients
     * @param context
     */
    public void setWantsClients(boolean wantsClients, String context) {
        getWantsClientsModel().setWantsClients(wantsClients, context);
    }

    /**
     * @return
     */
    public WantsClientsModel getWantsClientsModel() {
        return (WantsClientsModel) getChild(BBP_EDITOR_DATA).getChild("wantsClients"); //$NON-NLS-1$
    }

    /**
     * @param context
     * @return
     */
    public boolean wantsExternalServerApplications(String context) {
        // External server applications reuse the wants-clients API, backed by their own
        // wantsExternalServerApplications child.
        return getWantsExternalServerApplicationsModel().wantsClients(context);
    }

    /**
     * @param wantsExternalServerApplications
     * @param context
     */
    public void setWantsExternalServerApplications(boolean wantsExternalServerApplications, String context) {
        getWantsExternalServerApplicationsModel().setWantsClients(wantsExternalServerApplications, context);
    }

    /**
     * @return
     */
    public WantsClientsModel getWantsExternalServerApplicationsModel() {
        return (WantsClientsModel) getChild(BBP_EDITOR_DATA).getChild("wantsExternalServerApplications"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public I5PrerequisitesModel getI5PrerequisitesModel() {
        return getServerApplicationModel().getPrerequisitesModel().getI5PrerequisitesModel();
    }

    /**
     * @return
     */
    public FixPackModel getFixPackModel() {
        return (FixPackModel)getChild(FIX_PACK);
    }

    /**
     * @return
     */
    public BBPPropertiesModel getFixPackageNameModel() {
        return getFixPackModel().getFixPackageNameModel();
    }

    /**
     * @return
     */
    public ComponentsModel getComponentsModel() {
        return getServerApplicationModel().getComponentsModel();
    }

    public AbstractModel getFixPackValidatorModel() {
        return getChild(BBP_EDITOR_DATA).getChild("fixPackValidator"); //$NON-NLS-1$
    }

    public AbstractModel getUniqueProjectIdModel() {
        return getChild(BBP_EDITOR_DATA).getChild("uniqueProjectId"); //$NON-NLS-1$
    }

    /**
     * @return
     */
    public String getUniqueProjectId() {
        return (String) getUniqueProjectIdModel().getValue();
    }

    /**
     * @param baseName
     * @return The baseName if it is not yet used as a resource property, otherwise the baseName concatenated with the
     *         first counter value that gives an unused property name.
     */
    public synchronized String getUniqueResourcePropertyName(String baseName) {
        // If "label" and "label1" are both taken, this returns "label2". The name is not reserved,
        // so two calls made before the key is stored return the same name.
        String retVal = baseName;
        int ctr = 1;
        while(resourceProperties.get(retVal) != null) {
            retVal = baseName + (ctr++);
        }
        return retVal;
    }

    /**
     * @return the bbpAppContext
     */
    public BBPApplicationContext getBbpAppContext() {
        return bbpAppContext;
    }

    /**
     * Get the title for the given component by looking it up in the set of solution components. Used in conjunction with
     * the application context.
     * @param componentId
     * @return
     */
    public String getComponentTitle(String componentId) {
        String title = ""; //$NON-NLS-1$
        // An unknown component id gives "".
        ISolutionComponent component = getBbpSolutionModel().getComponentById(componentId);
        if (component != null) {
            title = component.getTitle();
        }
        return title;
    }

    /**
     * @return
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        // The support object is created lazily on first use, with this model as the event source.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    /**
     * Notifies listeners that the translation resource bundle has changed.
     */
    public void notifyBundleChange() {
        // The old and new values false and true always differ, so PropertyChangeSupport never
        // suppresses this event as a no-op.
        getPropertyChangeSupport().firePropertyChange(TRANSLATION_PROPERTY, false, true);
    }

    /**
     * @return
     */
    public Collection<AbstractModel> getPropertiesModels() {
        // This returns the live collection that the listeners and the bundle reload iterate over.
        return propertiesModels;
    }

    /**
     * Returns the first context found for the bus.
     * @return
     */
    public String getContext() {
        // The result is the first element of the set, and which element comes first depends on the
        // set's iteration order. An empty set gives "".
        String context = ""; //$NON-NLS-1$
        Set<String> contextSet = getBus().getAvailabilityContext().getContextSet();
        if (contextSet.size() > 0) {
            context = contextSet.iterator().next();
        }
        return context;
    }

    /**
     * @return The BBP project represents a base project. It is neither a cumulative fix nor an interim fix.
     */
    public boolean isBaseProject() {
        boolean isBase = false;

        try {
            // A project is a base project only if it has neither fix nature. If the nature check
            // throws, the method logs and returns false, so the project is treated as a fix
            // project.
            isBase = !getFile().getProject().hasNature("com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature") && !getFile().getProject().hasNature("com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            BBPModelsPlugin.getDefault().logException(e);
        }

        return isBase;
    }

    /**
     *
     * @return True if the BBP Project represents a cumulative fix project.
     */
    public boolean isCumulativeFixProject() {
        boolean isCumulative = false;

        try {
            // This returns false if the nature check throws.
            isCumulative = getFile().getProject().hasNature("com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature"); //$NON-NLS-1$
        } catch (CoreException e) {
            BBPModelsPlugin.getDefault().logException(e);
        }

        return isCumulative;
    }

    /**
     *
     * @return True if the BBP Project represents an interim fix project.
     */
    public boolean isInterimFixProject() {
        boolean isInterim = false;

        try {
            // This returns false if the nature check throws.
            isInterim = getFile().getProject().hasNature("com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"); //$NON-NLS-1$
        } catch (CoreException e) {
            BBPModelsPlugin.getDefault().logException(e);
        }

        return isInterim;
    }

    /**
     * Attempts to return the Fix Pack Configuration for this BBP. If the configuration does not exist, a new one is not
     * created.
     *
     * @return the configuration or null if none exists
     */
    public BBPFixPackConfiguration getFixPackConfiguration() {
        // The configuration is loaded lazily and only for fix projects, so base projects always
        // get null. While the state file is missing, the result stays null and the file is checked
        // again on every call.
        if (fixPackConfiguration == null && !isBaseProject()) {
            try {
                IFile stateFile = getProject().getFile(".settings/com.ibm.bbp.sdk.core.fixpack.info"); //$NON-NLS-1$
                if (stateFile.exists()) {
                    fixPackConfiguration = (BBPFixPackConfiguration)BBPFixPackConfiguration.load(stateFile.getContents());
                }
            } catch (CoreException ce) {
                BBPModelsPlugin.getDefault().logException(ce);
            }
        }

        return fixPackConfiguration;
    }

    /**
     * Forces refreshing of the Fix Pack Configuration for this BBP. Attempt to return the new FP configuration.
     *
     * @return the configuration or null if none exists
     */
    public BBPFixPackConfiguration refreshFixPackConfig() {
        // The cached configuration is cleared so the next lookup rereads the state file.
        fixPackConfiguration = null;

        return getFixPackConfiguration();
    }

    public long getLastModified() {
        return lastModified;
    }

    private void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * @return the translationManager
     */
    public ITranslationParticipantManager getTranslationManager() {
        return translationManager;
    }

    /**
     * @param translationManager the translationManager to set
     */
    public void setTranslationManager(ITranslationParticipantManager translationManager) {
        this.translationManager = translationManager;
        // This gives the manager a back reference to this model, so the argument must not be null.
        translationManager.setBBPModel(this);
    }
}
