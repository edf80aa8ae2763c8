package com.ibm.bbp.customapp.sdk;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.customapp.BBPCustomAppPlugin;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppUtils;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPort;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPortProvider;
import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPortHandler;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;
import com.ibm.jsdt.eclipse.ui.wizards.customapp.CustomAppBusProvisioner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Solution component for a custom application.
 */
public class CustomApplicationSolutionComponent extends ApplicationSolutionComponent {

    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Constructor.
     *
     * @param title sets the title for this component
     * @param id sets the id for this component
     * @param project sets the project name
     * @param type sets the component type
     * @param iproject sets the resource project
     * @param contextList sets the context list
     * @param version sets the version
     */
    public CustomApplicationSolutionComponent(String title, String id, String project, String type,
            IProject iproject, List<String> contextList, Version version) {
        super(title, id, project, type, iproject, contextList, version);
    }

    /**
     * Get the bound port list
     *
     * @return bound port list for this component
     */
    public List<CustomAppBBPPort> getBoundPorts() {
        // The factory registered for this component's type must be a CustomAppComponentFactory, or
        // this cast throws ClassCastException.
        CustomAppComponentFactory customAppComponentFactory =
                (CustomAppComponentFactory) BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(
                        getType());
        CustomAppInfo customAppInfo = customAppComponentFactory.createCustomAppInfo(this);
        CustomAppBBPPortProvider portProv = customAppInfo.getPortProvider();
        // The variable port handlers get the component and task data before the bound list is
        // read, so the returned ports carry current IDs.
        populatePortHandlers(portProv);
        return portProv.getCompleteBoundPortList();
    }

    /**
     *
     * @param capability capability
     * @return true if it has the capability, false otherwise
     */
    @Override
    public boolean hasCapability(Capability capability) {
        if (capability == ISolutionComponent.Capability.INSTALLATION_LOCATION) {
            CustomAppInfo appInfo = getCustomAppInfo();
            if (appInfo == null) {
                return false;
            }

            String path = appInfo.getInstallLocationFixedPath();
            String varName = appInfo.getInstallLocationVariableName();

            // The installation location capability holds if either a fixed path or a variable name
            // is set. A value of only whitespace counts as unset.
            if ((path == null || path.trim().equals("")) //$NON-NLS-1$
                    &&
                    (varName == null || varName.trim().equals(""))) { //$NON-NLS-1$
                return false;
            }
            return true;
        }

        return super.hasCapability(capability);
    }

    /**
     * @param portProv portProvider
     */
    private void populatePortHandlers(CustomAppBBPPortProvider portProv) {
        BBPSolutionModel solutionModel =
                (BBPSolutionModel) ModelRegistry.getPopulatedModel(getParentProject().getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
        int taskNum = solutionModel.getTaskNumber(this);
        String componentId = solutionModel.getApplicationId(this);
        String taskId = solutionModel.getTaskId(this);
        // A task number of -1 means the component was not found as a task in the solution model.
        // In that case the handlers are left as they were.
        if (taskNum != -1) {
            createPortHandlers(taskNum, portProv, componentId, taskId);
        }
    }

    /**
     * @param taskNumber the task number
     * @param portProv portProvider
     * @param componentId the component id value
     * @param taskId the task id value
     */
    private void createPortHandlers(Integer taskNumber, CustomAppBBPPortProvider portProv, String componentId, String taskId) {
        List<? extends IBBPPort> port = portProv.getVariablePortList();
        if (port != null) {
            for (IBBPPort iBBPPort : port) {
                if (iBBPPort.getPortHandlers() != null && iBBPPort.getPortHandlers().size() > 0) {
                    for (BBPPortHandler portHandler : iBBPPort.getPortHandlers()) {
                        // Only variable port handlers receive the component and task data.
                        // Handlers of other types are skipped.
                        if (portHandler.getHandlerType().equals(BBPPortHandler.HandlerType.VARIABLE_PORT_HANDLER)) {
                            portHandler.getDataMap().put("componentId", componentId); //$NON-NLS-1$
                            portHandler.getDataMap().put("taskId", taskId); //$NON-NLS-1$
                            // The data map holds strings, so the task number is stored as text,
                            // e.g. 3 becomes "3".
                            portHandler.getDataMap().put("taskNumber", taskNumber.toString()); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the supported contexts
     *
     * @return supported contexts for this component
     */
    public List<String> getSupportedContexts() {

        // The i5 contexts are always included and come first; x86 contexts are only ever appended
        // after them.
        List<String> contexts = new ArrayList<String>();

        contexts.addAll(BBPCoreUtilities.getBbpI5Contexts());

        CustomAppInfo appInfo = getCustomAppInfo();
        // IBM i programs are limited to the i5 contexts; others also get the x86 contexts.
        if (appInfo != null && !appInfo.getMainProgram().isIbmiCommandProgram() && !appInfo.getMainProgram().isIbmiProgram()) {
            contexts.addAll(BBPCoreUtilities.getBbpX86Contexts());
        }

        return contexts;
    }

    /**
     * @return custom app configuration associated with this component
     */
    public CustomAppInfo getCustomAppInfo() {
        return CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(getProject());
    }

    /**
     *
     * @return the component status
     */
    @Override
    public IStatus getComponentStatus() {
        IStatus status = super.getComponentStatus();

        CustomAppInfo info = getCustomAppInfo();
        if (info != null) {

            if (info.getHasInstallationImage()) {
                // The image path must exist and be a directory. If not, this error replaces
                // whatever status the superclass returned, even a different error.
                File imageRootDirPath = new File(info.getImageDirectoryPath());
                if (!imageRootDirPath.exists() || !imageRootDirPath.isDirectory()) {
                    status =
                            new GenericStatus(IStatus.ERROR, BBPCustomAppPlugin.getResourceString("missingImageError", //$NON-NLS-1$
                                    new String[] { BBPCustomAppPlugin.getResourceString("editProgramFiles") })); //$NON-NLS-1$
                }
            }

            // NOTE:  do not check for missing response file if the status is already an error.
            if (status.isOK() && info.getHasResponseFile()) {
                // response file option.
                File responseFilePath = new File(info.getResponseFilePath());
                // The response file must exist and must not be a directory.
                if (!responseFilePath.exists() || responseFilePath.isDirectory()) {
                    status =
                            new GenericStatus(IStatus.ERROR, BBPCustomAppPlugin.getResourceString("missingResponseFileError", //$NON-NLS-1$
                                    new String[] { BBPCustomAppPlugin.getResourceString("editProgramFiles") })); //$NON-NLS-1$
                }
            }
        }

        return status;
    }

    /**
     * @param bus The input com.ibm.eec.integrationbus.ComponentIntegrationBus to
     *            provision variable with.
     * @param surrogateNamespaceUID The input java.lang.String to use for namespace variable.
     */
    public void provisionBusVariables(ComponentIntegrationBus bus, String surrogateNamespaceUID) {
        CustomAppConfigurationRegistry customAppConfigurationRegistry = CustomAppConfigurationRegistry.getInstance();
        CustomAppInfo moduleData =
                customAppConfigurationRegistry.getComponentConfiguration(getProject());
        // The availability context is built from this component's own contexts. In
        // handleToolkitIdChange the surrogate namespace passed in is the new toolkit ID.
        CustomAppBusProvisioner customAppBusProvisioner =
                new CustomAppBusProvisioner(bus, this, moduleData,
                        new AvailabilityContext(getContexts().toArray(new String[] {})), surrogateNamespaceUID);
        customAppBusProvisioner.provision();
    }

    /**
     * @param bus The input com.ibm.eec.integrationbus.ComponentIntegrationBus to
     *            provision variable with.
     * @param oldToolkitId toolkit id
     * @param toolkitId toolkit id
     * @return success
     */
    public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldToolkitId,
            String toolkitId) {

        // Only a caught exception clears this flag, so true means every step ran without throwing.
        boolean success = true;

        // serialize the custom app info of the component, replacing old ID w/ new ID, then reload
        // and save it to the state file.
        CustomAppConfigurationRegistry customAppConfigurationRegistry = CustomAppConfigurationRegistry.getInstance();
        CustomAppInfo moduleData =
                customAppConfigurationRegistry.getComponentConfiguration(getProject());
        // The swap is a plain text replace over the whole serialized XML, so every occurrence of
        // oldToolkitId changes, including ones inside longer values. The data is then reloaded so
        // that variables and libraries are rebuilt from the edited text.
        try {
            // serialize the config to xml
            String xmlData = CustomAppUtils.store(moduleData);

            // replace the old ID w/ the new ID throughout whole xml data
            xmlData = xmlData.replace(oldToolkitId, toolkitId);

            // reload the data to get the correct variables and libraries back
            moduleData = (CustomAppInfo) CustomAppUtils.load(xmlData);

            // save the reloaded data back out to disk.
            File file = CustomAppUtils.getStateFile(ResourcesPlugin.getWorkspace().getRoot().getProject(getProject()));
            moduleData.serialize(file);

            // update the bus variables necessary for surrogating.
            provisionBusVariables(bus, toolkitId);
        } catch (Exception e) {
            // Any exception in the chain ends up here. Steps that already ran are not undone. For
            // example, if provisioning fails, the state file has already been rewritten with the
            // new ID.
            BBPCorePlugin.getDefault().logException(e);
            success = false;
        }

        return success;
    }

}
