package com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.CatalogUtils;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.catalogImport.Analyzer;
import com.ibm.bbp.sdk.models.symptomBuilder.catalogImport.Importer;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This class represents the model associated with an instance of the catalogs node.<br>
 * <br>
 * The catalogs node declares a number of catalogs, each catalog contains an arbitrary number of
 * symptoms, used to define actionable situations within the system.<br>
 * <br>
 *
 */
public class CatalogsModel extends AbstractListModel implements IModifiableForExport {

    private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * The <code>Catalog</code> tag name.
     */
    public static final String CATALOG = "Catalog"; //$NON-NLS-1$

    // The symptom catalog that is associated with this BBP.
    private Catalog defaultCatalog = null;

    private ESymptomVariablesBusMemberProvider busMemberProvider = null;

    private HashMap<String, ArrayList<AvailabilityContext>> symptomVariables = null;

    /**
     * Constructs a new instance of <code>CatalogsModel</code>
     */
    public CatalogsModel() {
        // We want to know when the children are valid
        Validator listValidator = new Validator() {
            @Override
            protected boolean checkCustomValidation(String value) {
                CatalogsModel.this.clearValidationCache();
                setSeverity(1);
                // An empty catalog list lowers the severity to -1.
                if (CatalogsModel.this.getChildren("list").size() == 0) { //$NON-NLS-1$
                    setSeverity(-1);
                }
                // This check runs with resubscribe false, so validating never rewrites the bus
                // subscriptions; only loading or reloading the catalog does. A null default
                // catalog counts as valid here, so the severity set above decides.
                return setDefinitionsValid(defaultCatalog, false);
            }
        };
        setValidator(listValidator);
    }

    @Override
    protected void setupModel() {
        // Children are rebuilt from the DOM each time, so any previously loaded default catalog is
        // discarded first.
        removeChildren("list"); //$NON-NLS-1$
        defaultCatalog = null;
        if (isActive()) {
            NodeList nodeList = getNode().getChildNodes();
            for (int i=0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equals(CATALOG)) {
                    CatalogModel model = new CatalogModel();
                    addChild("list", model); //$NON-NLS-1$
                    model.setNodes(getNode(), node);
                }
            }

            // Load the default symptom catalog, if it exists.
            String defaultCatalogURI = new StringBuilder(String.valueOf(getBbpModel().getUUID()))
                                                        .append(".symptom").toString(); //$NON-NLS-1$
            IFolder catalogDir = getBbpModel().getProject().getFolder("bbp/symptomCatalogs"); //$NON-NLS-1$

            // Search for the symptom catalog and load it if it exists.
            Vector<CatalogModel> childNodes = getChildren();
            for (int i = 0; i < childNodes.size(); i++)
            {
                CatalogModel currentModel = childNodes.get(i);
                String catalogURI = currentModel.getCatalogURI();

                // The default catalog is recognised only by its fixed URI, the BBP UUID followed
                // by ".symptom". Only the first matching node is loaded.
                if (catalogURI.equals(defaultCatalogURI))
                {
                    IFile catalogFile = catalogDir.getFile(defaultCatalogURI);
                    String fullPath = catalogFile.getRawLocationURI().getPath();
                    defaultCatalog = new Catalog(fullPath);

                    setDefinitionsValid(defaultCatalog, true);
                    break;
                }
            }

            // There is no default catalog but legacy catalogs are not supported, so create the
            // default catalog now.
            if (defaultCatalog == null && !isLegacyCatalogSupportEnabled())
            {
                createDefaultCatalog();
            }
        }
    }

    /**
     * Migrates all legacy catalogs specified by the <code>CatalogModel</code> into the single
     * default catalog.
     */
    public void migrateCatalogs()
    {
        String defaultCatalogURI = new StringBuilder(String.valueOf(getBbpModel().getUUID()))
                                                            .append(".symptom").toString(); //$NON-NLS-1$

        // Make sure a default catalog is created, if one does not yet exist.
        if (getCatalogModelByURI(defaultCatalogURI) == null)
        {
            createDefaultCatalog();
        }

        Catalog defaultCatalog = getDefaultCatalog();
        Vector<CatalogModel> children = getChildren();

        ArrayList<String> catalogs = new ArrayList<String>();

        // Only do migration of catalogs if there are > 1 children.  If the one child is the
        // default catalog, then nothing to migrate so just update the editor data model.
        if (children.size() > 1)
        {
            IFolder catalogDir = getBbpModel().getProject().getFolder("bbp/symptomCatalogs"); //$NON-NLS-1$

            for (int i = 0; i < children.size(); i++)
            {
                CatalogModel currentModel = children.get(i);
                String catalogURI = currentModel.getCatalogURI();

                if (!catalogURI.equals(defaultCatalogURI))
                {
                    IFile catalogFile = catalogDir.getFile(catalogURI);
                    String fullPath = catalogFile.getRawLocationURI().getPath();
                    catalogs.add(fullPath);

                    // Remove the catalog from the BBP descriptor.
                    handleRemove(currentModel);
                }
            }

            // Paths are collected before the import so that it reads every non-default catalog
            // file in one call.
            Importer.importCatalogs(catalogs, defaultCatalog);

            // Check which editors must be selected.  This information is used to set the BBP
            // editor data model.
            ArrayList<Definition> items = defaultCatalog.getAutomatedDiagnosticTestItems();
            if (items != null && items.size() > 0)
            {
                getBbpModel().getBBPEditorDataModel().getChild(
                        "automatedTestsSelected").setValue( //$NON-NLS-1$
                                                                        Boolean.toString(true));
            }
            items = defaultCatalog.getWorkstationManualChecklistItems();
            if (items != null && items.size() > 0)
            {
                getBbpModel().getBBPEditorDataModel().getChild(
                        "troubleshootingSupportSelected").setValue( //$NON-NLS-1$
                                                                        Boolean.toString(true));
            }
            items = defaultCatalog.getServerManualChecklistItems();
            if (items != null && items.size() > 0)
            {
                getBbpModel().getBBPEditorDataModel().getChild(
                        "troubleshootingSupportSelected").setValue( //$NON-NLS-1$
                                                                        Boolean.toString(true));
            }
        }

        // Now that all of the catalogs have been migrated, indicate that legacy catalogs are no
        // longer supported.
        getBbpModel().getBBPEditorDataModel().getChild(
                                    "supportLegacyCatalogs").setValue( //$NON-NLS-1$
                                                                    Boolean.toString(false));
    }

    /**
     * @return <code>true</code> if catalogs should be migrated (based on many factors), in which
     *  case the wizard should force the catalog migration; otherwise <code>false</code> if the
     *  wizard should not force the migration but should let the user choose.
     */
    public boolean recommendCatalogsForImport()
    {
        ArrayList<String> filenames = new ArrayList<String>();
        Vector<CatalogModel> children = getChildren();

        // Collect the file paths of all declared catalogs for the analysis.
        if (children.size() > 0)
        {
            IFolder catalogDir = getBbpModel().getProject().getFolder("bbp/symptomCatalogs"); //$NON-NLS-1$

            for (int i = 0; i < children.size(); i++) {
                CatalogModel currentModel = children.get(i);
                String catalogURI = currentModel.getCatalogURI();
                IFile catalogFile = catalogDir.getFile(catalogURI);
                String fullPath = catalogFile.getRawLocationURI().getPath();
                filenames.add(fullPath);
            }
        }

        // When no catalogs are declared, an empty list is analysed. Only a MIGRATE result forces
        // the migration.
        Analyzer.AnalysisResult result = Analyzer.recommendCatalogsForImport(filenames);
        if (result == Analyzer.AnalysisResult.MIGRATE) {
            return true;
        }

        return false;
    }

    /**
     * Loads the default symptom catalog, creating its file first if it does not exist, and
     * adds a catalog node for it to the descriptor.
     */
    protected void createDefaultCatalog() {

        BBPModel model = getBbpModel();
        IFolder catalogDir = model.getProject().getFolder("bbp/symptomCatalogs"); //$NON-NLS-1$
        String catalogURI = new StringBuilder(String.valueOf(model.getUUID())).append(".symptom").toString(); //$NON-NLS-1$
        IFile catalogFile = catalogDir.getFile(catalogURI);
        String fullPath = catalogFile.getRawLocationURI().getPath();
        // An existing file is loaded and its variables resubscribed. A new catalog is seeded with
        // the product name, version and project name, and saved at once so its file exists.
        if (catalogFile.exists())
        {
            defaultCatalog = new Catalog(fullPath);
            setDefinitionsValid(defaultCatalog, true);
        }
        else
        {
            defaultCatalog = new Catalog(fullPath,
                                         model.getProductName(),
                                         model.getProductVersionModel().getVersionString(),
                                         model.getProject().getName());

            // Saving it now creates it.
            defaultCatalog.saveCatalog();

            // Also, now, create any folders for action scripts if they do not exist.
            new File(defaultCatalog.getActionFolderPath()).mkdir();
            new File(defaultCatalog.getAntScriptsFolderPath()).mkdir();
            new File(defaultCatalog.getResourcesFolderPath()).mkdir();
            new File(defaultCatalog.getAntScriptsFolderPath()).mkdir();
        }
        
        // create the catalog node in the bbp descriptor
        Node node = DOMHelper.createElement((Element) getNode(), CATALOG, true);
        CatalogModel newModel = new CatalogModel();
        addChild("list", newModel); //$NON-NLS-1$ 
        newModel.setNodes(getNode(), node);
        // default catalog uri is fixed
        newModel.setCatalogURI(catalogURI);
        
        // force resources to be updated in the bbp project based on updated descriptor
        WorkspaceJob job = new WorkspaceJob("") { //$NON-NLS-1$
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                getBbpModel().getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
                return Status.OK_STATUS;
            }
        };
        // The rule on the workspace root keeps this refresh from running at the same time as other
        // workspace changes. The refresh is needed because the catalog file and folders above are
        // written through java.io, so the workspace would not see them otherwise.
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();
    }

    /**
     * Checks the variables of every actionable definition in the catalog (and of its fix
     * definition), skipping diagnostic test fixes.  When <code>resubscribe</code> is set, the
     * variables are also subscribed on the bus again.
     *
     * @return <code>true</code> if all checked variables have providers
     */
    private boolean setDefinitionsValid(Catalog catalog, boolean resubscribe)
    {
        // A resubscribe rebuilds the map from the current catalog, so variables of removed
        // definitions drop out of the bus subscriptions.
        if (resubscribe && symptomVariables != null)
        {
            symptomVariables.clear();
        }

        boolean valid = true;

        // Without a catalog the map stays empty, and updateSubscriptions then clears every
        // participant of this provider from the bus.
        if (catalog == null)
        {
            if (resubscribe)
            {
                updateSubscriptions();
            }

            return true;
        }

        ArrayList<Definition> definitions = catalog.getDefinitions();
        if (definitions != null && !definitions.isEmpty())
        {
            ComponentIntegrationBus bus = getBbpModel().getBus();
            String context = getBbpModel().getContext();
            // Every descriptor context other than the 1.2 i5 and x86 contexts is treated as
            // legacy. This decides which family of availability contexts is used.
            boolean isLegacy = !"bbp_i5_12_context".equals(context) && //$NON-NLS-1$
                               !"bbp_x86_12_context".equals(context); //$NON-NLS-1$

            for (Iterator iterator = definitions.iterator(); iterator.hasNext();)
            {
                Definition def = (Definition) iterator.next();

                if (!(def.isNotActionable() || def.isDiagnosticTestFix()))
                {
                    ArrayList<String> variables = def.getVariableStrings();
                    AvailabilityContext definitionContext =
                                                getAvailabilityContextForDefinition(def, isLegacy);
                    valid &= checkDefinitionVariables(resubscribe, bus, def, variables,
                                                                                definitionContext);

                    Definition fixDef = def.getFixDefinition();
                    if (fixDef != null)
                    {
                        valid &= checkDefinitionVariables(resubscribe, bus, fixDef,
                                                    fixDef.getVariableStrings(), definitionContext);
                    }
                }
            }
        }

        if (resubscribe)
        {
            updateSubscriptions();
        }

        return valid;
    }

    /**
     * Marks the definition valid or invalid depending on whether all of its variables have
     * providers.  Without <code>resubscribe</code> the check stops at the first invalid variable.
     */
    private boolean checkDefinitionVariables(boolean resubscribe, ComponentIntegrationBus bus,
                                Definition def, ArrayList<String> variables, AvailabilityContext context) {

        if (def == null)
        {
            return true;
        }

        boolean valid = true;

        def.setVariablesAreValid(true);

        if (variables != null && !variables.isEmpty())
        {
            String value = null;
            for (Iterator iterator = variables.iterator(); iterator.hasNext();)
            {
                value = (String) iterator.next();

                if (!checkVariableString(value, bus, context))
                {
                    def.setVariablesAreValid(false);
                    valid = false;

                    // Break out of the loop.
                    if (!resubscribe)
                    {
                        break;
                    }
                }
                // With resubscribe, even variables that have no provider yet are subscribed.
                // setBusStatus can then revalidate the model once a provider appears.
                if (resubscribe)
                {
                    addSymptomVariable(value, context);
                }
            }
        }

        return valid;
    }

    /**
     * This only adds subscriptions and never removes stale ones. The bus is updated only when a
     * new variable or context was added. Both validity flags are reset to true without checking
     * providers. A definition that is not actionable is left untouched.
     */
    public void subscribeVariablesForDefinition(Definition def) {

        if (def == null || def.isNotActionable())
        {
            return;
        }

        def.setVariablesAreValid(true);

        ArrayList<String> variables = def.getVariableStrings();

        Definition fixDef = def.getFixDefinition();
        if (fixDef != null)
        {
            fixDef.setVariablesAreValid(true);
            CatalogUtils.addUniqueValues(variables, fixDef.getVariableStrings());
        }

        if (variables == null || variables.isEmpty())
        {
            return;
        }

        // Every descriptor context other than the 1.2 i5 and x86 contexts is treated as legacy.
        String context = getBbpModel().getContext();
        boolean isLegacy = !"bbp_i5_12_context".equals(context) && //$NON-NLS-1$
                           !"bbp_x86_12_context".equals(context); //$NON-NLS-1$

        AvailabilityContext availabilityContext = getAvailabilityContextForDefinition(def,
                                                                                      isLegacy);
        String value = null;
        boolean updateNeeded = false;
        for (Iterator iterator = variables.iterator(); iterator.hasNext();)
        {
            value = (String) iterator.next();

            updateNeeded |= addSymptomVariable(value, availabilityContext);
        }

        if (updateNeeded)
        {
            updateSubscriptions();
        }
    }

    private void updateSubscriptions()
    {
        ComponentIntegrationBus bus = getBbpModel().getBus();

        if (symptomVariables == null || symptomVariables.isEmpty())
        {
            // Passing null participants removes everything this provider had registered.
            bus.setAttributeParticipants(getBusMemberProvider(), null, true);
            return;
        }

        List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();
        // Loop over all of the variables in the variables map.
        String variable = null;
        // One consumer participant is built for each pair of variable and context. For example, a
        // variable mapped to two contexts yields two participants. Variables whose address does
        // not split into exactly three tokens are left out.
        for (Iterator i = symptomVariables.keySet().iterator(); i.hasNext();)
        {
            variable = (String) i.next();

            ArrayList<AvailabilityContext> contexts = symptomVariables.get(variable);

            // Get the tokens for this variable.
            String[] addressTokens = AbstractBusConsumerModel.getAddressTokens(variable);

            for (AvailabilityContext context : contexts)
            {
                Map<String, String> dataMap = new HashMap<String, String>();

                // Create an AttributeParticipant from all the data known to the model
                if (addressTokens.length == 3)
                {
                    AttributeParticipant participant =
                        new AttributeParticipant(addressTokens[0],
                                                 addressTokens[1],
                                                 addressTokens[2],
                                                 getBusMemberProvider().getId(), dataMap,
                                                 AttributeParticipant.ParticipantType.CONSUMER,
                                                 AvailabilityContext.newInstance(context));
                    participantList.add(participant);
                }
            }
        }

        // Update the Bus with all of the new information
        bus.setAttributeParticipants(getBusMemberProvider(),
                                     participantList.toArray(new AttributeParticipant[0]),
                                     true);
    }

    /**
     * Adds the bus variables found in the given value to the map of all variable subscriptions.
     * @param value
     *        The symptom variable string.
     * @param context
     *        The availability context to map the variables to.
     * @return <code>true</code> if a variable or a context was added
     */
    private boolean addSymptomVariable(String value, AvailabilityContext context)
    {
        boolean variableAdded = false;

        if (value == null)
        {
            return variableAdded;
        }

        List<String> busVariables = getBusVariables(value);

        if (busVariables == null || busVariables.isEmpty())
        {
            return variableAdded;
        }

        if (symptomVariables == null)
        {
            symptomVariables = new HashMap<String, ArrayList<AvailabilityContext>>();
        }

        // The result is true if any variable is new, or any variable gains a context it did not
        // have. For example, a value holding two addresses, where the first is already mapped to
        // an identical context and the second is new, returns true. A context matching one already
        // listed via identicalTo is not added twice.
        for (String variable : busVariables)
        {
            ArrayList<AvailabilityContext> contexts = symptomVariables.get(variable);

            if (contexts == null)
            {
                contexts = new ArrayList<AvailabilityContext>();
                symptomVariables.put(variable, contexts);
                variableAdded = true;
            }

            boolean contextAlreadyMapped = false;

            for (AvailabilityContext c : contexts)
            {
                if (c != null && c.identicalTo(context))
                {
                    contextAlreadyMapped = true;
                    break;
                }
            }
            if (!contextAlreadyMapped)
            {
                contexts.add(context);
                variableAdded = true;
            }
        }

        return variableAdded;
    }

    public AvailabilityContext getAvailabilityContextForDefinition(Definition definition)
    {
        String currentContext = getBbpModel().getContext();
        boolean isLegacy = !"bbp_i5_12_context".equals(currentContext) && //$NON-NLS-1$
                           !"bbp_x86_12_context".equals(currentContext); //$NON-NLS-1$
        return getAvailabilityContextForDefinition(definition, isLegacy);
    }

    /**
     * Returns the availability context matching the platforms of the given definition.
     */
    @SuppressWarnings("nls")
    public static AvailabilityContext getAvailabilityContextForDefinition(Definition def,
                                                                          boolean isLegacy) {
        if (def == null) {
            return null;
        }

        AvailabilityContext definitionContext = null;
        boolean i5 = false;
        boolean x86 = false;

        Definition.Platform[] platforms = def.getPlatforms();
        // A definition with no platforms is available on every platform of the descriptor's
        // context.
        if (platforms == null || platforms.length == 0) {
            if (isLegacy) {
                definitionContext = BBPCoreUtilities.getBbpAvailabilityContext();
            } else {
                definitionContext = BBPCoreUtilities.getBbp12AndNewerAvailabilityContext();
            }
            return definitionContext;
        }
        // ALL returns at once, whatever else is listed. LINUX maps to x86 and OS400 to i5. For
        // example, LINUX together with OS400 in a 1.2 context gives the 1.2-and-newer context that
        // covers both platforms.
        for (Definition.Platform platform : platforms) {
            if (platform != null)
            {
                if (platform == Definition.Platform.ALL)
                {
                    if (isLegacy) {
                        definitionContext = BBPCoreUtilities.getBbpAvailabilityContext();
                    } else {
                        definitionContext = BBPCoreUtilities.getBbp12AndNewerAvailabilityContext();
                    }
                    return definitionContext;
                }
                else if (platform == Definition.Platform.LINUX)
                {
                    x86 = true;
                }
                else if (platform == Definition.Platform.OS400)
                {
                    i5 = true;
                }
            }
        }

        if (i5 && x86)
        {
            if (isLegacy) {
                definitionContext = BBPCoreUtilities.getBbpAvailabilityContext();
            } else {
                definitionContext = BBPCoreUtilities.getBbp12AndNewerAvailabilityContext();
            }
        }
        else if (i5)
        {
            if (isLegacy) {
                // It must be i5 context.
                definitionContext = BBPCoreUtilities.getBbpI5AvailabilityContext();
            } else {
                definitionContext = BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext();
            }
        }
        else
        {
            if (isLegacy && x86) {
                // It must be x86 context.
                definitionContext = BBPCoreUtilities.getBbpX86AvailabilityContext();
            } else {
                definitionContext = BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext();
            }
        }

        return definitionContext;
    }

    /**
     * Convenience method that calls <code>checkVariableString(String value, bus, null)</code>
     * (without an availability context).
     */
    public static boolean checkVariableString(String value, ComponentIntegrationBus bus)
    {
        return checkVariableString(value, bus, null);
    }

    /**
     * @return <code>true</code> if every bus variable in the value has a provider
     */
    public static boolean checkVariableString(String value, ComponentIntegrationBus bus,
                                               AvailabilityContext availabilityContext)
    {
        // A null or blank value, or one with no bus addresses, counts as valid.
        if (value == null || value.trim().equals(""))
        {
            return true;
        }

        List<String> busVariables = getBusVariables(value);

        String variable = null;
        for (Iterator i = busVariables.iterator(); i.hasNext();)
        {
            variable = (String) i.next();

            if (!AbstractBusConsumerModel.doesVariableHaveProviders(variable, bus,
                                                                    availabilityContext))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * @return the bus addresses found in the given text
     */
    public static List<String> getBusVariables(String text)
    {
        // The text must not be null, since the matcher cannot be built from null; the callers
        // check this first. Matches come back in order, and duplicates are kept.
        List<String> names = new ArrayList<String>();

        Matcher matcher = AbstractBusConsumerModel.BUS_ADDRESS_PATTERN.matcher(text);
        while (matcher.find())
        {
            names.add(matcher.group());
        }

        return names;
    }

    public boolean isLegacyCatalogSupportEnabled()
    {
        String value = (String) getBbpModel().getBBPEditorDataModel().getChild(
                            "supportLegacyCatalogs").getValue(); //$NON-NLS-1$

        if (value == null || value.trim().length() == 0)
        {
            // Default
            return true;
        }
        // The comparison is exact and case-sensitive. "true" or a missing or blank value enables
        // legacy support, while "TRUE" or "false" disables it.
        if (value.equals(Boolean.toString(true)))
        {
            // True
            return true;
        }
        // False
        return false;
    }

    /**
     * The in-memory default catalog is replaced by the file contents, whether or not the
     * descriptor declares it. Its variables are resubscribed on the bus.
     */
    public Catalog reloadCatalogFromDisk() {

        String defaultCatalogURI = new StringBuilder(String.valueOf(getBbpModel().getUUID()))
                                                            .append(".symptom").toString(); //$NON-NLS-1$

        IFolder catalogDir = getBbpModel().getProject().getFolder("bbp/symptomCatalogs"); //$NON-NLS-1$

        IFile catalogFile = catalogDir.getFile(defaultCatalogURI);
        String fullPath = catalogFile.getRawLocationURI().getPath();
        defaultCatalog = new Catalog(fullPath);

        setDefinitionsValid(defaultCatalog, true);
        return defaultCatalog;
    }

    /**
     * Returns the default catalog, creating it first when legacy catalogs are not supported.
     */
    public Catalog getDefaultCatalog()
    {
        // This can still return null while legacy support is enabled and no default catalog is
        // declared.
        if (defaultCatalog == null && !isLegacyCatalogSupportEnabled())
        {
            createDefaultCatalog();
        }
        return defaultCatalog;
    }

    /**
     *
     * @return
     *     The <code>BBPModel</code> associated with this model.
     */
    public BBPModel getBbpModel() {
        return ((ProblemMonitoringModel) getParentModel()).getBbpModel();
    }

    public CatalogModel getCatalogModelAtIndex(int index)
    {
        return (CatalogModel) getChildren().get(index);
    }

    public CatalogModel getCatalogModelByURI(String uri) {
        CatalogModel model = null;
        Vector<CatalogModel> children = getChildren("list"); //$NON-NLS-1$
        // The first child with this URI wins. The result is null when none matches.
        for (CatalogModel child : children) {
            if (child.getCatalogURI().equals(uri)) {
                model = child;
                break;
            }
        }
        return model;
    }

    @Override
    public void attachNode() {
        super.attachNode();
        handleViewChange(null);
    }

    @Override
    public void detachNode() {
        super.detachNode();
        handleViewChange(null);
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.models.IModifiableForExport#modifyForExport()
     */
    public void modifyForExport() {

        // If there are no definitions in the default catalog, then remove its node.
        boolean noDefinitions = false;
        if (defaultCatalog == null)
        {
            noDefinitions = true;
        }
        else if (defaultCatalog.getDefinitions() == null ||
            defaultCatalog.getDefinitions().size() == 0)
        {
            noDefinitions = true;
        }

        // The whole catalogs node leaves the descriptor only if the default catalog has no
        // definitions and legacy support is off. restoreToOriginalState must follow the export to
        // put it back.
        if (noDefinitions && !isLegacyCatalogSupportEnabled())
        {
            DOMHelper.detachNode(getParent(), getNode());
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.bbp.sdk.models.IModifiableForExport#restoreToOriginalState()
     */
    public void restoreToOriginalState() {
        DOMHelper.attachNode(getParent(), getNode());
    }

    /**
     * @return the symptom properties of the default catalog, or empty properties
     */
    public Properties getCatalogProperties() {

        // The result is never null. It is empty while legacy support is enabled or no catalog
        // exists.
        Catalog catalog = getDefaultCatalog();
        Properties catalogProperties = null;
        if (catalog != null && !isLegacyCatalogSupportEnabled())
        {
            catalogProperties = catalog.getSymptomProperties();
        }

        if (catalogProperties == null)
        {
            catalogProperties = new Properties();
        }

        return catalogProperties;
    }

    /**
     * @param symptomProperties
     * @param locale 
     */
    public boolean updateSymptomProperties(Properties symptomProperties, String locale) {

        Catalog catalog = getDefaultCatalog();
        // Symptom properties are only kept in the default catalog, so with legacy support on
        // nothing is updated and false is returned.
        if (catalog == null || isLegacyCatalogSupportEnabled())
        {
            return false;
        }

        catalog.updateSymptomProperties(symptomProperties, locale);
        return true;
    }

    public ESymptomVariablesBusMemberProvider getBusMemberProvider()
    {
        // The provider is created once, so all subscriptions of this model go through the same
        // identifier.
        if (busMemberProvider == null) {
            busMemberProvider = new ESymptomVariablesBusMemberProvider();
        }
        return busMemberProvider;
    }

    /**
     * Precondition: symptomVariables is not null; the only caller checks this first. A variable
     * with no mapped contexts is checked without a context. Any variable lacking a provider makes
     * the result false.
     */
    private boolean verifySubscribedVariables() {

        boolean valid = true;

        ComponentIntegrationBus bus = getBbpModel().getBus();

        String variable = null;
        ArrayList<AvailabilityContext> contexts = null;
        for (Iterator i = symptomVariables.keySet().iterator(); i.hasNext();) {
            variable = (String) i.next();

            contexts = symptomVariables.get(variable);

            if (contexts == null || contexts.isEmpty())
            {
                if (!AbstractBusConsumerModel.doesVariableHaveProviders(variable, bus, null))
                {
                    valid = false;
                    break;
                }
            }
            else
            {
                valid = true;
                for (AvailabilityContext context : contexts)
                {
                    if (!AbstractBusConsumerModel.doesVariableHaveProviders(variable, bus, context))
                    {
                        valid = false;
                        break;
                    }
                }

                if (!valid)
                {
                    break;
                }
            }
        }

        return valid;
    }

    /**
     *
     * This class represents the bus member provider for .symptom variables
     *
     */
    public class ESymptomVariablesBusMemberProvider implements IBusMemberProvider {

        /**
         * The unique identifier for this provider.
         */
        private String id = null;

        /**
         * The current bus status of this provider.
         */
        private IStatus status = null;

        /**
         * Builds the identifier from the class name and the BBP UUID.
         */
        public ESymptomVariablesBusMemberProvider() {
            // The BBP UUID in the identifier gives each BBP its own provider on the bus.
            id = new StringBuilder(String.valueOf(ESymptomVariablesBusMemberProvider.class.
                    getCanonicalName())).append("_").append(getBbpModel().getUUID()).toString();
        }

        public IStatus getBusStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return "";
        }

        public void setBusStatus(IStatus status) {

            this.status = status;

            // Nothing to do when no variables are subscribed.
            if (symptomVariables == null || symptomVariables.isEmpty())
            {
                return;
            }

            // Revalidate if the model is still valid but the status is not OK.
            if (!status.isOK()) {
                if (CatalogsModel.this.isValid()) {
                    validate();
                }
            }
            // Revalidate if the model is invalid but all subscribed variables have providers.
            else if (!CatalogsModel.this.isValid() && verifySubscribedVariables()) {
                validate();
            }
        }
    }

    /**
     * @param catalog
     */
    public void saveCatalog(Catalog catalog) {

        // A null catalog is ignored. The bundle is only notified after a save.
        if (catalog == null)
        {
            return;
        }

        catalog.saveCatalog();

        // Notify the bundle change so it knows the catalog files have been updated
        getBbpModel().notifyBundleChange();
    }

    public void saveDefaultCatalog() {
        saveCatalog(defaultCatalog);
    }

    /**
     * Removes the definitions whose editor is not selected and saves the default catalog.
     */
    public void doCustomSave() {

        // A failure while pruning, such as a missing editor flag value, is logged, and the default
        // catalog is still saved afterwards.
        try
        {
            Catalog catalog = getDefaultCatalog();

            // Remove the definitions of every type whose editor is not selected in the BBP
            // editor data model.
            boolean checklistSelected = getBbpModel().getBBPEditorDataModel().getChild(
                "troubleshootingSupportSelected").getValue().equals( //$NON-NLS-1$
                Boolean.toString(true));
            if (!checklistSelected)
            {
                removeDefinitions(catalog, catalog.getAllManualChecklistItems());
            }
            boolean automatedTestSelected = getBbpModel().getBBPEditorDataModel().getChild(
                "automatedTestsSelected").getValue().equals( //$NON-NLS-1$
                Boolean.toString(true));
            if (!automatedTestSelected)
            {
                removeDefinitions(catalog, catalog.getAutomatedDiagnosticTestItems());
            }
            boolean monitoredProblemsSelected = getBbpModel().getBBPEditorDataModel().getChild(
                "monitorLogFilesSelected").getValue().equals( //$NON-NLS-1$
                 Boolean.toString(true));
            if (!monitoredProblemsSelected)
            {
                removeDefinitions(catalog, catalog.getMonitoredDefinitions());
            }
        }
        catch (Throwable t)
        {
            BBPModelsPlugin.getDefault().logException(t);
        }

        saveDefaultCatalog();
    }

    /**
     * @param definitions
     */
    private void removeDefinitions(Catalog catalog, ArrayList<Definition> definitions) {

        // Null or empty input leaves the catalog unchanged.
        if (catalog == null || definitions == null || definitions.isEmpty())
        {
            return;
        }

        for (Definition def : definitions)
        {
            catalog.removeDefinition(def);
        }
    }
}
