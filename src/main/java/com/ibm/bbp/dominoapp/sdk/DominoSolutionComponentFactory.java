package com.ibm.bbp.dominoapp.sdk;

import com.ibm.bbp.appregistries.DominoConfigurationRegistry;
import com.ibm.bbp.dominoapp.BBPDominoAppPlugin;
import com.ibm.bbp.sdk.core.ApplicationComponentEditAction;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ComponentEditAction;
import com.ibm.bbp.sdk.core.ComponentEditStatus;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.ClientIconModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.InstallImageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.SupportedBrowsersModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WorkstationApplicationModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WorkstationApplicationsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.DynamicURLModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.foundations.sdk.models.FoundationModelUtils;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;
import com.ibm.foundations.sdk.models.xmlmodel.GroupModel;
import com.ibm.jsdt.eclipse.dominoapp.ACLEntry;
import com.ibm.jsdt.eclipse.dominoapp.DominoAclObject;
import com.ibm.jsdt.eclipse.dominoapp.DominoApplication;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.DominoGroup;
import com.ibm.jsdt.eclipse.dominoapp.bbp.BBPDominoAppClientInfo;
import com.ibm.jsdt.eclipse.dominoapp.utils.DominoUtils;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.images.ImageManager;
import com.ibm.jsdt.eclipse.ui.wizards.dominoapp.DominoApplicationProjectWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DominoSolutionComponentFactory extends ApplicationSolutionComponentFactory {

  private static final String copyright = "(C) Copyright Example Software 2008, 2010.";
  public static final String NOTES_PROTOCOL = "notes";
  private static final String FORWARD_SLASH = "/";

  public DominoSolutionComponentFactory() {
    super();
  }

  /**
   * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory#getNewWizard()
   */
  public Wizard getNewWizard(String bbpProjectName, ComponentIntegrationBus bus, ISolutionComponent component, BBPApplicationContext bbpAppContext,
      BBPComponentContext bbpComponentContext, List<String> selectedContexts, String currentContext) {

    DominoApplicationProjectWizard wizard = new DominoApplicationProjectWizard(bbpProjectName, bus, component);
    // The flags come from the current context, while the foundations group import below depends on
    // all selected contexts.
    wizard.setBBP(BBPCoreUtilities.isBbpContext(currentContext));
    wizard.setFoundations(BBPCoreUtilities.isFoundationsStartContext(currentContext));
    wizard.setBbpAppContext(bbpAppContext);
    wizard.setBbpComponentContext(bbpComponentContext);
    wizard.setGenerateBBPArtifacts(true);
    // Check if Foundations...when foundations is being consumed there may be groups present in the foundation.xml model
    // that need to be configured for access as part of the application install.
    if (BBPCoreUtilities.containsFoundationsStartContext(selectedContexts)) {
      setConfigGroupsFromFoundationsModels(wizard.getOriginalConfiguration(), getFoundationsModel(bbpAppContext));
    }
    // With only the foundations start context selected, the mode page is shown and the data
    // directory browse is hidden.
    if (BBPCoreUtilities.containsFoundationsStartContextOnly(selectedContexts)) {
      wizard.setShowModePage(true);
      wizard.setIncludeNotesDataDirBrowse(false);
    }
    return wizard;
  }

  /**
   * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory#createNewApplicationSolutionComponent(java.lang.String, java.lang.String, java.lang.String, java.lang.String,
   *      org.eclipse.core.resources.IProject, java.util.List, org.osgi.framework.Version)
   */
  public ApplicationSolutionComponent createNewApplicationSolutionComponent(String id, String name, String componentType, String displayName, IProject project,
      List<String> contexts, Version version) {
    return new DominoSolutionComponent(id, name, componentType, displayName, project, contexts, version);
  }

  @Override
  public ISolutionComponent createNew(String projectName, String componentId, ComponentIntegrationBus bus, BBPApplicationContext bbpAppContext,
      Object wizard, List<ISolutionComponent> existingComponents, List<String> selectedContexts, String currentContext, IProgressMonitor monitor)
      throws CoreException {
    // If any step after the base creation throws, the exception is logged and null is returned in
    // place of the component the base call created.
    ISolutionComponent ac = super.createNew(projectName, componentId, bus, bbpAppContext, wizard,
        existingComponents, selectedContexts, currentContext, monitor);
    if (ac != null) {
      try {
        DominoConfiguration config = DominoConfigurationRegistry.getInstance().getComponentConfiguration(ac.getProject());
        // Clients are generated only when the current context is a BBP context. Group syncing
        // instead depends on the contexts stored on the new component.
        if (BBPCoreUtilities.isBbpContext(currentContext)) {
          createBBPDominoClients(config.getSelectedApps(), bus, ac, bbpAppContext);
        }
        if (BBPCoreUtilities.containsFoundationsStartContext(ac.getContexts())) {
          BBPModel bbpModel = this.getBbpModel(bbpAppContext);
          FoundationsModel model = this.getFoundationsModel(bbpAppContext);
          // Check if Foundations...when foundations is being consumed there may be groups created that need to be added to the foundation.xml model.
          setFoundationsModelGroupsFromStateFile(bbpAppContext, config, model);
          // Validate the languages models of both the foundations and the bbp model.
          validateLanguagesModel(bbpModel, model);
        }
      }
      catch (Exception e) {
        BBPCorePlugin.getDefault().logException(e);
        ac = null;
      }
    }
    return ac;
  }

  /**
   * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponentFactory#delete(com.ibm.bbp.sdk.core.ISolutionComponent, com.ibm.eec.integrationbus.ComponentIntegrationBus,
   *      com.ibm.bbp.sdk.core.BBPApplicationContext, boolean, java.lang.String)
   */
  @Override
  public IStatus delete(ISolutionComponent component, ComponentIntegrationBus bus, BBPApplicationContext bbpAppContext, boolean logException, String context,
      IProgressMonitor monitor) {
    // The configuration is read before the base delete runs, so the groups and apps used below are
    // those the component had before deletion.
    DominoConfiguration config = DominoConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
    IStatus status = super.delete(component, bus, bbpAppContext, logException, context, monitor);
    // Perform additional cleanup only if the delete was successful.
    if (IStatus.OK == status.getSeverity() && (null != context)) {
      // Get an instance of the bbp model...it will be updated.
      BBPModel bbpModel = this.getBbpModel(bbpAppContext);
      // When delete in foundations context check if other Domino appplications have a group,
      // then leave the groups model unaltered. If not, basically un-populate the groups model.
      if (BBPCoreUtilities.isFoundationsStartContext(context) && (null != config)) {
        Map<String, DominoGroup> groups = DominoUtils.getUserGroupsFromConfiguration(config);
        FoundationsModel model = this.getFoundationsModel(bbpAppContext);
        // first iterate the list of user groups from when the component was deleted
        for (String listMapGroup : groups.keySet()) {
          // check if this group even exists in the model
          if (model.getGroupModelMap().containsKey(listMapGroup)) {
            // A group still listed by another foundations Domino component stays untouched.
            if (!this.doesFoundationsGroupBelongToOtherConfigurations(bbpAppContext, listMapGroup, config)) {
              // now that we have determined that the group doesn't belong to another configuration
              // licensed groups stay and keep the ACL group property set, other groups are removed from the foundations model
              GroupModel groupModel = (GroupModel) model.getGroupModelMap().get(listMapGroup);
              // Here licensed groups keep IsAclGroup set to true, while unlicensed groups are
              // removed from the model, the DOM and the bundle.
              if (model.getLicensedGroupNames().contains(listMapGroup)) {
                groupModel.covertSetValue("IsAclGroup", Boolean.toString(true), false);
              }
              if (!model.getLicensedGroupNames().contains(listMapGroup)) {
                groupModel.detachNode();
                groupModel.getFullNameModel().removeSelfFromBundle();
                model.getGroupsModel().removeChild("list", groupModel);
              }
            }
          }
        }
        this.validateLanguagesModel(bbpModel, model);
        FoundationModelUtils.saveFoundationsModel(model, true);
      }
      // Clients are removed and the state file rewritten only when the component has neither a BBP
      // i5 nor a BBP x86 context.
      if (!BBPCoreUtilities.containsBbpI5Context(component.getContexts()) && !BBPCoreUtilities.containsBbpX86Context(component.getContexts())) {
        // Remove the application components from BBP.xml
        this.removeBBPDominoClients(component, bbpModel);
        // Save the bbp model changes.
        ModelUtils.saveBBPModels(bbpModel, bbpModel.getBbpSolutionModel(), true);
        // The state file is rewritten only if the project is not being deleted and still exists in
        // the workspace. Each selected app loses its client flag and client info first.
        if (!BBPCoreUtilities.isProjectBeingDeleted(component.getProject())) {
          if (ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject()).exists()) {
            List<DominoApplication> selectedApps = config.getSelectedApps();
            // Remove the client info from the application programatically.
            for (DominoApplication app : selectedApps) {
              app.setCreateBBPClient(false);
              app.setBbpDominoAppClientInfo(null);
            }
            config.serialize(DominoUtils.getStateFile(ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject()).getLocation()
                .toFile()));
          }
        }
      }
    }
    return status;
  }

  public String getDescription() {
    return BBPDominoAppPlugin.getResourceString("description"); //$NON-NLS-1$
  }

  public String getComponentDescription(String context) {
    return BBPDominoAppPlugin.getResourceString("componentDescription"); //$NON-NLS-1$
  }

  public String getTitle(String context) {
    return BBPDominoAppPlugin.getResourceString("title"); //$NON-NLS-1$
  }

  public String getNewComponentLinkText() {
    return BBPDominoAppPlugin.getResourceString("newComponentLink"); //$NON-NLS-1$
  }

  /**
   * Configure the edit action if applicable.
   */
  public ComponentEditAction[] getEditActions(ComponentIntegrationBus bus, final ISolutionComponent solutionComponent, final BBPApplicationContext bbpAppContext,
      final BBPComponentContext bbpComponentContext, final String currentContext) {
    // Create the edit actions for this component. Modify Domino Application and Partial Rerun.
    ComponentEditAction[] editActions = {};
    // Get the instance of the current configuration for the component.
    DominoConfiguration config = DominoConfigurationRegistry.getInstance().getComponentConfiguration(solutionComponent.getProject());
    // Only add the actions when a configuration exists.
    if (null != config) {
      // The array holds only the actions that apply: one slot in servlet mode (partial rerun
      // only), otherwise two (full edit in slot 0, partial rerun in slot 1). The index i points at
      // the next free slot, so the partial rerun always lands last.
      editActions = new ComponentEditAction[config.isServletMode() ? 1 : 2];
      int i = 0;
      // MODIFY DOMINO APP ACTION
      if (!config.isServletMode()) {
        editActions[i++] = createDominoEditAction(bus, solutionComponent, bbpAppContext, bbpComponentContext, BBPDominoAppPlugin
            .getResourceString("editComponentLink"), ImageDescriptor.createFromFile(ImageManager.class, "domino_app_full.gif"), "com.ibm.bbp.dominoapp_domino_app_full.gif",
            true, currentContext);
      }
      // PARTIAL RERUN ACTION
      editActions[i] = createDominoEditAction(bus, solutionComponent, bbpAppContext, bbpComponentContext, BBPDominoAppPlugin
          .getResourceString("partialRerunLink"), ImageDescriptor.createFromFile(ImageManager.class, "domino_app_partial.gif"), "com.ibm.bbp.dominoapp_domino_app_partial.gif",
          false, currentContext);
    }
    return editActions;
  }

  private ApplicationComponentEditAction createDominoEditAction(final ComponentIntegrationBus bus, final ISolutionComponent solutionComponent,
      final BBPApplicationContext bbpAppContext, final BBPComponentContext bbpComponentContext, String editText, ImageDescriptor imageDescriptor, String key,
      final boolean fullWizard, final String currentContext) {
    return new ApplicationComponentEditAction(editText, imageDescriptor, key) {

      /**
       * @see com.ibm.bbp.sdk.core.ComponentEditAction#run(com.ibm.bbp.sdk.core.ApplicationSolutionComponent, boolean)
       */
      public ComponentEditStatus doRun(ApplicationSolutionComponent component, boolean renameProject) {
        ComponentEditStatus status = new ComponentEditStatus();
        // If initializeRerun returns false, no dialog opens and the run is treated as cancelled,
        // so nothing is written back.
        int result = Window.CANCEL;
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());
        DominoApplicationProjectWizard wizard = null;
        String projectName = null;
        if (renameProject) {
          // Create the new project name from the component title and the parent project name
          projectName = DominoSolutionComponentFactory.this.createProjectName(component.getTitle(), component.getParentProject().getName());
          // A rename builds the new project name from the component title and the parent project
          // name, and passes the component id.
          wizard = new DominoApplicationProjectWizard(projectName, component.getId(), bus, component, true);
        } else {
          wizard = new DominoApplicationProjectWizard(project.getName(), bus, solutionComponent);
        }
        // setup some all of the context
        wizard.setBBP(BBPCoreUtilities.isBbpContext(currentContext));
        wizard.setFoundations(BBPCoreUtilities.isFoundationsStartContext(currentContext));
        wizard.setBbpAppContext(bbpAppContext);
        wizard.setBbpComponentContext(bbpComponentContext);
        wizard.setProject(project);
        // Only the full edit action offers the data directory browse; the partial rerun hides it.
        wizard.setIncludeNotesDataDirBrowse(fullWizard);
        wizard.setGenerateBBPArtifacts(true);
        // Check if Foundations...when foundations is being consumed there may be groups present in the foundation.xml model
        // that need to be configured for access as part of the application install.
        if (BBPCoreUtilities.containsFoundationsStartContext(solutionComponent.getContexts())) {
          // The foundations groups are merged into the stored configuration and written to the
          // state file before the wizard opens.
          DominoConfiguration config = DominoConfigurationRegistry.getInstance().getComponentConfiguration(project.getName());
          setConfigGroupsFromFoundationsModels(config, getFoundationsModel(bbpAppContext));
          config.serialize(DominoUtils.getStateFile(ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName()).getLocation().toFile()));
        }
        if (wizard.initializeRerun(false)) {
          Shell shell = Display.getDefault().getActiveShell();
          result = new WizardDialog(shell, wizard).open();
        }
        if (Window.OK == result) {
          if (renameProject && (null != projectName)) {
            // A new project name is reported only for a rename.
            status.setNewProject(projectName);
          }
          // Look for new client Ids in the BBP model.
          if (BBPCoreUtilities.isBbpContext(currentContext)) {
            createBBPDominoClients(wizard.getOutputConfiguration().getSelectedApps(), bus, solutionComponent, bbpAppContext);
          }
          // Check if Foundations...when foundations is being consumed there may be groups created that need to be added to the foundation.xml model.
          if (BBPCoreUtilities.containsFoundationsStartContext(solutionComponent.getContexts())) {
            FoundationsModel model = getFoundationsModel(bbpAppContext);
            BBPModel bbpModel = getBbpModel(bbpAppContext);
            // Groups are synced from the wizard's output configuration, not from the stored one.
            setFoundationsModelGroupsFromStateFile(bbpAppContext, wizard.getOutputConfiguration(), getFoundationsModel(bbpAppContext));
            // Validate the languages models of both the foundations and the bbp model.
            validateLanguagesModel(bbpModel, model);
          }
        }
        // The status code carries the dialog result, or 1 when no dialog was shown.
        status.setCode(result);
        return status;
      }
    };
  }

  public String[] getNewComponentMessages() {
    return new String[] { BBPDominoAppPlugin.getResourceString("displayNameMessage"), BBPDominoAppPlugin.getResourceString("newComponentPrompt") }; //$NON-NLS-1$ //$NON-NLS-2$
  }

  // PRIVATE METHODS
  /**
   * Create the Domino clients for the selected applications.
   *
   * @param llApps
   * @param bus
   * @param solutionComponent
   * @param bbpAppContext
   */
  private void createBBPDominoClients(List<DominoApplication> llApps, ComponentIntegrationBus bus, ISolutionComponent solutionComponent,
      BBPApplicationContext bbpAppContext) {
    // Get an instance of the bbp model...it will be updated.
    BBPModel bbpModel = this.getBbpModel(bbpAppContext);
    BBPPropertiesModel propertyModel;
    WorkstationApplicationsModel clients = bbpModel.getWorkstationApplicationsModel();
    // Remove existing clients if they exist.
    this.removeBBPDominoClients(solutionComponent, bbpModel);
    // Ids of the clients already created, so the same client isn't created twice
    List<String> clientIdsDone = new ArrayList<String>();
    // Now add the updated apps.
    for (DominoApplication app : llApps) {
      // Client ids are the component id plus the final path with every non-word character turned
      // into an underscore. For example, "comp1" and "apps/my-db.nsf" give "comp1_apps_my_db_nsf".
      // Two apps whose paths differ only in such characters get the same id, and only the first
      // becomes a client.
      String newClientId = solutionComponent.getId() + "_" + this.formatFileName(app.getFinalPath()); //$NON-NLS-1$
      // check if this client has already been created
      if (clientIdsDone.contains(newClientId)) {
        continue;
      }
      if (!app.isCreateBBPClient()) {
        continue;
      }
      clientIdsDone.add(newClientId);
      // The WorkstationApplications element may be absent from the model; it must be attached
      // before a child client can be added under it.
      if (!clients.isAttached()) {
        clients.attachNode();
      }
      WorkstationApplicationModel clientModel = new WorkstationApplicationModel(this.getBbpModel(bbpAppContext));
      clients.addChild("list", clientModel);
      Element clientElement = DOMHelper.createElement((Element) clients.getNode(), "WorkstationApplication", true);
      clientModel.setNodes(clients.getNode(), clientElement);
      InstallImageModel installImage = clientModel.getInstallImagesModel().getInstallImageModel();
      installImage.getWebClientModel().setNodes(installImage.getNode(), DOMHelper.createElement((Element) installImage.getNode(), "WebClient",
          true));
      // RETRIEVE INFO FROM CLIENT INFO OBJECT.
      BBPDominoAppClientInfo client = app.getBbpDominoAppClientInfo();
      // client id
      DOMHelper.setElementText((Element) clientModel.getChild("ClientId").getNode(), newClientId);
      // client name
      String clientIdNameProperty = newClientId + '_' + "ClientName";
      propertyModel = (BBPPropertiesModel) clientModel.getChild("ClientName");
      DOMHelper.setElementText((Element) propertyModel.getNode(), clientIdNameProperty);
      propertyModel.setPropertyKey(clientIdNameProperty);
      bbpModel.getResourceProperties().put(clientIdNameProperty, client.getName());
      // client description
      clientIdNameProperty = newClientId + '_' + "ClientDescription";
      propertyModel = (BBPPropertiesModel) clientModel.getChild("ClientDescription");
      DOMHelper.setElementText((Element) propertyModel.getNode(), clientIdNameProperty);
      propertyModel.setPropertyKey(clientIdNameProperty);
      bbpModel.getResourceProperties().put(clientIdNameProperty, client.getDescription());
      // Icon elements are written only for a non-empty icon name. The source file is copied only
      // if its path is non-empty and the file exists on disk; otherwise the model names an icon
      // that is not imported.
      if ((null != client.getIcon()) && !client.getIcon().equals("")) { //$NON-NLS-1$
        // client icon file name and size
        ClientIconModel iconModel = clientModel.getClientIconModel();
        DOMHelper.setElementText((Element) iconModel.getChild("FileName").getNode(), client.getIcon());
        DOMHelper.setElementText((Element) iconModel.getChild("Size").getNode(), client.getIconSize());
        // get the icon file name
        String iconFileName = client.getSourceIconFile();
        // if the file exists in the source system then import it into the bbp project
        if ((null != iconFileName) && !iconFileName.equals("")) { //$NON-NLS-1$
          File iconFile = new File(iconFileName);
          if (iconFile.exists()) {
            // Icons go to bbp/clientPayload/<clientId>/icons. removeBBPDominoClients deletes
            // bbp/clientPayload/<clientId>, so this prefix must match there.
            BBPCoreUtilities.importFileToProject(iconFileName, "bbp/clientPayload/" + newClientId + FORWARD_SLASH
                + "icons", bbpModel.getProject(), true);
          }
        }
      }
      // client type
      DOMHelper.setElementText((Element) clientModel.getChild("ClientType").getNode(), "Web");
      // supported browsers
      SupportedBrowsersModel browsersModel = installImage.getWebClientModel().getSupportedBrowsersModel();
      // One Browser element is written for each entry of
      // SupportedBrowsersModel.SUPPORTED_BROWSERS.
      for (String browser : SupportedBrowsersModel.SUPPORTED_BROWSERS) {
        Element supportedBrowserEl = DOMHelper.createElement((Element) browsersModel.getNode(), "Browser", true);
        DOMHelper.setElementText(supportedBrowserEl, browser);
      }
      // component id
      DOMHelper.setElementText((Element) clientModel.getChild("AssociatedComponent").getNode(), solutionComponent.getId());
      // hidden
      DOMHelper.setElementText((Element) clientModel.getChild("Hidden").getNode(), "true");
      // Get the dyanmic URL model
      DynamicURLModel urlModel = installImage.getWebClientModel().getDynamicURLModel();
      Node dynamicUrlParent = installImage.getWebClientModel().getLaunchURLModel().getNode();
      urlModel.setNodes(dynamicUrlParent, DOMHelper.createElement((Element) dynamicUrlParent, "DynamicURL", true));
      // schema
      DOMHelper.setElementText(((Element) urlModel.getSchemaModel().getNode()), NOTES_PROTOCOL);
      BusMember busMember;
      // attempt to set the authority
      busMember = bus.getBusMember("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance");
      BusMemberAttribute attr = busMember.getBusMemberAttributeById("PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME");
      if (attr.getProviders().size() > 0) {
        AttributeParticipant p = (AttributeParticipant) attr.getProviders().get(0);
        if (p.getDataMap().containsKey("BBP_VARIABLE_RESOLVER")) {
          String val = (String) (p.getDataMap().get("BBP_VARIABLE_RESOLVER"));
          DOMHelper.setElementText((Element) urlModel.getAuthorityModel().getHostModel().getNode(), val);
        }
      }
      // path
      DOMHelper.setElementText((Element) urlModel.getPathModel().getNode(), BBPCoreUtilities.normalizePath(app.getFinalPath(), false));
    }
    // Save the bbp model changes.
    ModelUtils.saveBBPModels(bbpModel, bbpModel.getBbpSolutionModel(), true);
  }

  private void validateLanguagesModel(BBPModel bbpModel, FoundationsModel foundationsModel) {
    // Both language models are validated after groups change, foundations first, then BBP.
    foundationsModel.getTranslationLanguagesModel().validate();
    bbpModel.getTranslationLanguagesModel().validate();
  }

  /**
   * Remove Domino Clients associated with this component.
   *
   * @param solutionComponent
   * @param bbpModel
   */
  private void removeBBPDominoClients(ISolutionComponent solutionComponent, BBPModel bbpModel) {
    // Remove previously defined clients, using the associated component id, if they exist.
    WorkstationApplicationsModel clients = bbpModel.getWorkstationApplicationsModel();
    Vector<WorkstationApplicationModel> models;
    WorkstationApplicationModel model;
    // An index loop is used because removing a client shrinks the list. After a removal, the next
    // model moves into index i, so i is stepped back to avoid skipping it.
    models = (Vector<WorkstationApplicationModel>) clients.<WorkstationApplicationModel>getChildren("list");
    for (int i = 0; i < models.size(); i++) {
      model = models.get(i);
      // If this client was defined by this component, then remove the client's defn.
      if (null != model.getAssociatedComponent() && model.getAssociatedComponent().equals(solutionComponent.getId())) {
        // Clear the properties from the BBP model
        String clientDescription = DOMHelper.getElementText((Element) model.getClientDescriptionModel().getNode());
        String clientName = DOMHelper.getElementText((Element) model.getClientNameModel().getNode());
        // The name and description elements hold property keys, as written in
        // createBBPDominoClients. Removing those keys drops the client's texts from the resource
        // properties.
        bbpModel.getResourceProperties().remove(clientDescription);
        bbpModel.getResourceProperties().remove(clientName);
        // Clear the associated payload
        IProject project = bbpModel.getProject();
        IFile clientDir = project.getFile("bbp/clientPayload/" + model.getClientId());
        BBPCoreUtilities.removeDir(clientDir.getLocation().toOSString());
        // Remove the client...
        DOMHelper.detachNode(model.getParent(), model.getNode());
        boolean removed = clients.removeChild("list", model);
        if (removed) {
          // 'i' must be decremented since the size of models has been reduced by 1
          --i;
        }
      }
    }
  }

  /**
   * Set the configuration's modified groups and the matching ACL entries from the groups of the foundations model. Do this only if the foundations model has groups.
   *
   * @param dominoConfig
   * @param model
   * @return true if the configuration was modified.
   */
  @SuppressWarnings("unchecked")
  private boolean setConfigGroupsFromFoundationsModels(DominoConfiguration dominoConfig, FoundationsModel model) {
    boolean modified = false;
    Map<String, DominoGroup> groups = new HashMap<String, DominoGroup>();
    // If the foundations model has no groups, nothing is changed and false is returned.
    Set<String> groupNames = model.getGroupModelMap().keySet();
    // Process only if the groups model has items in it.
    if (0 != groupNames.size()) {
      modified = true;
      for (String groupName : groupNames) {
        GroupModel groupModel = (GroupModel) model.getGroupModelMap().get(groupName);
        DominoGroup group = new DominoGroup(groupModel.getGroupName());
        // A group type that is missing or not a number falls back to 0.
        int grpType = 0;
        try {
          grpType = Integer.parseInt(groupModel.getGroupType());
        }
        catch (NumberFormatException e) {
          // Consume and continue...group type will be set to a default value
        }
        group.setType(grpType);
        group.setCategory(groupModel.getCategory());
        group.setDescription(groupModel.getFullName());
        group.setInternetAddress(groupModel.getInternetAddress());
        group.setResolveInternetAddress(groupModel.isResolveInternetAddress());
        group.setMailDomain(groupModel.getMailDomain());
        // Groups are keyed by lower-case name. The ACL lookups below lower-case the normalized
        // name to match.
        groups.put(groupName.toLowerCase(), group);
      }
      // Update the modifiedGroups with the groups from the model
      Map<String, DominoGroup> modifiedGroups = dominoConfig.getModifiedGroups();
      if (null != modifiedGroups) {
        // We want to ensure that we check modfied groups for groups
        // that are getting added and remove those values from modifiedGroups.
        List<String> removeItems = new ArrayList<String>();
        // Modified groups whose key exactly matches a foundations group are replaced by the
        // foundations version; other modified groups stay.
        for (String existingGroup : modifiedGroups.keySet()) {
          if (groups.containsKey(existingGroup)) {
            removeItems.add(existingGroup);
          }
        }
        for (String item : removeItems) {
          modifiedGroups.remove(item);
        }
        modifiedGroups.putAll(groups);
      }
      else {
        // With no existing map, the map built here becomes the configuration's modified groups.
        dominoConfig.setModifiedGroups(groups);
      }
      // In the event we have an existing group already in the domino app, reset the attribues to values as foundations have them.
      List<ACLEntry> entries;
      DominoAclObject aclObj = null;
      String objName = null;
      // Check all of the create/existing groups and update the values. The values will only be set if the groups have the same name
      // as groups defined in foundations.
      for (DominoApplication app : dominoConfig.getSelectedApps()) {
        entries = app.getAclGroupEntriesToConfigure();
        for (ACLEntry entry : entries) {
          aclObj = entry.getAclObject();
          objName = DominoUtils.getGroupNameNormalized(aclObj.getName());
          // Since there is a group (either created or referenced) that maps from foundations to domino, update the software entry
          // with the foundations values.
          if (aclObj instanceof DominoGroup && groups.containsKey(objName.toLowerCase())) {
            entry.setAclObject(groups.get(objName.toLowerCase()));
          }
        }
        entries = app.getAclGroupEntries();
        for (ACLEntry entry : entries) {
          aclObj = entry.getAclObject();
          objName = DominoUtils.getGroupNameNormalized(aclObj.getName());
          // Since there is a group (either created or referenced) that maps from foundations to domino, update the software entry
          // with the foundations values.
          if (aclObj instanceof DominoGroup && groups.containsKey(objName.toLowerCase())) {
            entry.setAclObject(groups.get(objName.toLowerCase()));
          }
        }
      }
    }
    return modified;
  }

  /**
   * Some groups could have been defined in the starter configuration, ensure that these groups are written into the foundations groups model.
   *
   * @param appContext
   * @param config
   * @param foundationsModel
   */
  @SuppressWarnings("unchecked")
  private void setFoundationsModelGroupsFromStateFile(BBPApplicationContext appContext, DominoConfiguration config, FoundationsModel foundationsModel) {
    Set<String> existingGrpModels = foundationsModel.getGroupModelMap().keySet();
    Set<String> licensedModels = foundationsModel.getLicensedGroupModelMap().keySet();
    Map<String, DominoGroup> groups = DominoUtils.getUserGroupsFromConfiguration(config);
    // 1. Update existing groups model loop the collection from the groups model.
    for (String modelKey : existingGrpModels) {
      GroupModel model = (GroupModel) foundationsModel.getGroupModelMap().get(modelKey);
      String domogrpKey = null;
      for (String key : groups.keySet()) {
        if (key.equalsIgnoreCase(modelKey)) {
          domogrpKey = key;
          break;
        }
      }
      if (null != domogrpKey) {
        DominoGroup gp = groups.get(domogrpKey);
        model.covertSetValue("IsAclGroup", Boolean.toString(true), false);
        model.covertSetValue("Fullname", gp.getDescription(), true);
        model.covertSetValue("GroupType", Integer.toString(gp.getType()), false);
        model.covertSetValue("Category", gp.getCategory(), false);
        model.covertSetValue("InternetAddress", gp.getInternetAddress(), false);
        model.covertSetValue("ResolveInternetAddress", Boolean.toString(gp.getResolveInternetAddress()), false);
        model.covertSetValue("MailDomain", gp.getMailDomain(), false);
        // Matched groups are dropped from the map, so step 2 creates models only for configuration
        // groups with no foundations counterpart.
        groups.remove(domogrpKey);
      }
      // This group has no domino group representation, remove it...unless some other foundation based component has this group.
      else {
        // Skip the removal if the configuration of another foundations Domino component has this group.
        if (!this.doesFoundationsGroupBelongToOtherConfigurations(appContext, modelKey, config)) {
          // Licensed groups always stay; only their ACL setting is removed from the model.
          if (licensedModels.contains(modelKey)) {
            // Licensed groups are never removed; they only lose the ACL group flag. Unlicensed
            // groups are removed from the resource bundle, the DOM and the groups list.
            model.covertSetValue("IsAclGroup", Boolean.toString(false), false);
          }
          // If it is not a licensed group remove it from the foundations model.
          else {
            model.getFullNameModel().removeSelfFromBundle();
            model.detachNode();
            foundationsModel.getGroupsModel().removeChild("list", model);
          }
        }
      }
    }
    // 2. Create new groups model, loop the list from the configuration.
    // At this point the list may only contain unmatched entries as these were removed from the list above.
    createGroupModels(groups.values(), foundationsModel);
  }

  /**
   * Add a group model to the foundations model for each group not yet in it, then save the foundations model.
   *
   * @param groups
   * @param foundationsModel
   */
  @SuppressWarnings("unchecked")
  public static void createGroupModels(Collection<DominoGroup> groups, FoundationsModel foundationsModel) {
    DominoGroup gp = null;
    GroupModel newModel = null;
    // A group already in the model under any letter case is skipped, so each name appears at most
    // once.
    for (Iterator<DominoGroup> it = groups.iterator(); it.hasNext();) {
      gp = it.next();
      boolean found = false;
      for (String nameInModel : foundationsModel.getGroupModelMap().keySet()) {
        if (nameInModel.equalsIgnoreCase(gp.getName())) {
          found = true;
          break;
        }
      }
      if (!found) {
        newModel = new GroupModel(foundationsModel.getPropertiesModels(), foundationsModel.getResourceProperties());
        // The Group element and its Groupname child are created before the model is bound to them,
        // so the covertSetValue calls below write into that element.
        Element groupElement = (Element) DOMHelper.createElement((Element) foundationsModel.getGroupsModel().getNode(), "Group", true);
        Element nameElement = DOMHelper.createElement(groupElement, "Groupname", true);
        DOMHelper.setElementText(nameElement, gp.getName());
        foundationsModel.getGroupsModel().addChild("list", newModel);
        newModel.setNodes(foundationsModel.getGroupsModel().getNode(), groupElement);
        newModel.covertSetValue("IsAclGroup", Boolean.toString(true), false);
        newModel.covertSetValue("Groupname", gp.getName(), false);
        newModel.covertSetValue("Fullname", gp.getDescription(), true);
        newModel.covertSetValue("GroupType", Integer.toString(gp.getType()), false);
        newModel.covertSetValue("Category", gp.getCategory(), false);
        newModel.covertSetValue("InternetAddress", gp.getInternetAddress(), false);
        newModel.covertSetValue("ResolveInternetAddress", Boolean.toString(gp.getResolveInternetAddress()), false);
        newModel.covertSetValue("MailDomain", gp.getMailDomain(), false);
      }
    }
    // The foundations model is saved even when no new group was added.
    FoundationModelUtils.saveFoundationsModel(foundationsModel, true);
  }

  /**
   * Checks to see if any of the other Domino Application configurations beloning to foundations have a ACL group defined that match the user entered one on this Domino Application
   *
   * @param appContext
   * @param modelKey
   * @param dominoConfig
   * @return true if another configuration has the group.
   */
  @SuppressWarnings("unchecked")
  private boolean doesFoundationsGroupBelongToOtherConfigurations(BBPApplicationContext appContext, String modelKey, DominoConfiguration dominoConfig) {
    boolean belongsToOther = false;
    // Grab all Domino Application Components and check each component's configuration objects to see of there are
    // groups that have the same name as the group that is in the list...
    List<ISolutionComponent> components = getBbpModel(appContext).getBbpSolutionModel().getComponentsOfType(
        "com.ibm.bbp.dominoapp.dominoAppComponentFactory", BBPCoreUtilities.getFoundationsStartContexts());
    for (ISolutionComponent component : components) {
      DominoConfiguration otherDominoConfig = DominoConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
      // Ensure that a configs aren't alike because if they are then their models for the acl groups will match and wrongfully set belongsToOther to true.
      if (dominoConfig != otherDominoConfig) {
        // The labelled break stops scanning apps at the first match, and the check after the inner
        // loop stops scanning components. Only the ACL group entries to configure are compared,
        // ignoring case.
        outerloop: for (DominoApplication app : otherDominoConfig.getSelectedApps()) {
          List<ACLEntry> entries = app.getAclGroupEntriesToConfigure();
          for (ACLEntry entry : entries) {
            if (entry.getName().equalsIgnoreCase(modelKey)) {
              belongsToOther = true;
              break outerloop;
            }
          }
        }
        if (belongsToOther) {
          break;
        }
      }
    }
    return belongsToOther;
  }

  // Method to grab the foundations model where it is saved in the Foundations start project.
  private FoundationsModel getFoundationsModel(BBPApplicationContext appContext) {
    // The foundations model is always read from foundations/foundations.xml in the project named
    // by the application context.
    IFile foundationsModelFile = ResourcesPlugin.getWorkspace().getRoot().getProject(appContext.getBbpProjectName()).getFile("foundations/foundations.xml");
    return (FoundationsModel) ModelRegistry.getPopulatedModel(foundationsModelFile);
  }

  // Method to grab the BBP model where it is saved in the BBP start project.
  private BBPModel getBbpModel(BBPApplicationContext appContext) {
    // The BBP model is always read from bbp/BBP.xml in the project named by the application
    // context.
    IFile bbpModelFile = ResourcesPlugin.getWorkspace().getRoot().getProject(appContext.getBbpProjectName()).getFile("bbp/BBP.xml");
    return (BBPModel) ModelRegistry.getPopulatedModel(bbpModelFile);
  }

  /**
   * utility method to create a file-system compatible file name.
   *
   * @param pathAndFile
   * @return the name with every non-word character replaced by an underscore
   */
  private String formatFileName(String pathAndFile) {
    // For example, "apps/my-db.nsf" becomes "apps_my_db_nsf". A null path throws
    // NullPointerException.
    return pathAndFile.replaceAll("\\W", "_");
  }

  public List<String> getSupportedContexts() {
    // Foundations start contexts are listed before all BBP contexts.
    List<String> list = new ArrayList<String>();
    list.addAll(BBPCoreUtilities.getFoundationsStartContexts());
    list.addAll(BBPCoreUtilities.getAllBbpContexts());
    return list;
  }

}
