package com.ibm.bbp.webapp.sdk;

import com.ibm.bbp.appregistries.WebAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.webapp.BBPWebAppPlugin;
import com.ibm.bbp.webapp.BBPWebAppPluginNLSKeys;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPort;
import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPortHandler;
import com.ibm.jsdt.eclipse.ui.wizards.webapp.WebAppBusProvisioner;
import com.ibm.jsdt.eclipse.webapp.args.ArgumentValue;
import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;
import com.ibm.jsdt.eclipse.webapp.util.Utils;
import com.ibm.jsdt.support.webapp.Server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Version;

/**
 * The {@link ISolutionComponent} for a WebApp.
 */
public class WebAppSolutionComponent extends ApplicationSolutionComponent {

    
    public static final String copyright = "(C) Copyright IBM Corporation 2008, 2010.";
    
    /**
     * The default constructor.
     * @param title - The component title.
     * @param id - The component id
     * @param project - The name of the associated project
     * @param templateTitle - The component type
     * @param bbpProject - the parent bbp project
     * @param contexts - The contexts that this component is valid in
     * @param projectVersion - The creation version
     */
    public WebAppSolutionComponent(String title, String id, String project, String templateTitle, 
                                   IProject bbpProject, List<String> contexts, Version projectVersion) {

        super(title, id, project, templateTitle, bbpProject, contexts, projectVersion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BBPPort> getBoundPorts() {
        List<BBPPort> ports = new ArrayList<BBPPort>();
        
        // Get the BBPSolutionModel so we can determine the task number and application id

        BBPSolutionModel bbpModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(getParentProject()
                .getFile("bbp/bbpSolution.xml"));
        int taskNumber = bbpModel.getTaskNumber(this);
        String appId = bbpModel.getApplicationId(this);
        String taskId = bbpModel.getTaskId(this);
        // -1 means the solution model has no task for this component. In that case no ports at all
        // are reported, including the WAS ports below.
        if (taskNumber == -1) {

            // return empty list
            return ports;
        }
                
        // Add in the web server ports
        if (this.getModel() != null) {
            // Web server ports are read from the project's stored state file, so they are skipped
            // when there is no model or model file.
            IFile componentFile = this.getModel().getFile();
            if (componentFile != null) {
                IProject project = componentFile.getProject();
                File projectDir = project.getLocation().toFile();
                File webAppStateFile = Utils.getStateFile(projectDir);
                try {
                    // Load the stored configuration

                    Configuration websphereConfig = Configuration.deserialize(webAppStateFile, null);
                    // Boolean.parseBoolean gives true only for "true" in any letter case. Any
                    // other value, including null, leaves the web server ports out.
                    if (Boolean.parseBoolean(websphereConfig.getWebServerSettings().getRequired().getValue())) {
                        // Host Port 

                        ArgumentValue profileHostPort = websphereConfig.getWebServerSettings().getPort();
                        List<BBPPortHandler> hostPortHandlers = null;

                        // A deferred port is tied to its bus variable through a handler. A port
                        // that is not deferred keeps a null handler list and uses its stored
                        // value.
                        if (profileHostPort.getDefer()) {
                            String variableId = (String) profileHostPort.getData().get("variable_id");
                            hostPortHandlers = getHandlers(taskId, taskNumber, appId, variableId);
                        }
                        BBPPort hostPort = new BBPPort("webserverPort", BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.HTTP_PORT), 
                                profileHostPort.getValue(), "tcp", "publicAndPrivate", 
                                false, false, true, "apache", hostPortHandlers);
                        ports.add(hostPort);

                        // SSL Port 
                        ArgumentValue profileSSLPort = websphereConfig.getWebServerSettings().getSSLPort();
                        List<BBPPortHandler> sslPortHandlers = null;

                        if (profileSSLPort.getDefer()) {
                            String variableId = (String) profileSSLPort.getData().get("variable_id");
                            sslPortHandlers = getHandlers(taskId, taskNumber, appId, variableId);
                        }
                        BBPPort sslPort = new BBPPort("webserverSSLPort", BBPWebAppPlugin.getResourceString(BBPWebAppPluginNLSKeys.SSL_PORT), 
                                profileSSLPort.getValue(), "tcp", "publicAndPrivate", 
                                false, false, true, "apache", sslPortHandlers);
                        ports.add(sslPort);
                    }
                } catch (IOException ex) {
                    // no web server ports are added
                }
            }
        }

        // WAS ports
        for (String wasPort : Server.PORTS) {
            // Each WAS port is named after its key, uses that key as the variable id, and starts
            // from the Server default. For example, a default of 9080 becomes "9080".
            List<BBPPortHandler> handlers = getHandlers(taskId, taskNumber, appId, wasPort);
            // Ports that Server reports as bound to all interfaces get publicAndPrivate. All
            // others get privateElsePublic.
            String binding = (Server.isBoundToAll(wasPort)) ? "publicAndPrivate" : "privateElsePublic";
            BBPPort port = new BBPPort(wasPort, wasPort, Integer.toString(Server.getDefaultPort(wasPort)), 
                    "tcp", binding, true, false, true, "was", handlers);
            ports.add(port);
        }

        return ports;
    }

    
    
    /**
     * Creates the {@link BBPPortHandler} within its own list
     * @param taskId the task id
     * @param taskNumber the task number
     * @param appId the application id
     * @param varId the variable id
     * @return List of handlers
     */
    private List<BBPPortHandler> getHandlers(String taskId, int taskNumber, String appId, String varId) {
        // Every port gets exactly one variable handler. Collections.singletonList returns a list
        // that cannot be modified.
        BBPPortHandler handler = new BBPPortHandler(BBPPortHandler.HandlerType.VARIABLE_PORT_HANDLER);
        handler.put("variableId", varId);
        handler.put("componentId", appId);
        handler.put("taskId", taskId);
        // The task number is stored as decimal text, so 3 becomes "3".
        handler.put("taskNumber", Integer.toString(taskNumber));

        return Collections.singletonList(handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getSupportedContexts() {
        // The x86 list is the default. The i5 list is used only when every context of this
        // component is an i5 context, and an empty context list also counts as that case.
        List<String> contextList = BBPCoreUtilities.getBbpX86Contexts();
        
        //if all of the component contexts match the i5 list
        //then we will use the i5 context list 
        if (BBPCoreUtilities.getBbpI5Contexts().containsAll(this.getContexts())){
            contextList = BBPCoreUtilities.getBbpI5Contexts();
        }
     
        return contextList;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void provisionBusVariables(ComponentIntegrationBus bus, String toolkitUID) {

        //get the configuration object
        WebAppConfigurationRegistry registry = WebAppConfigurationRegistry.getInstance();
        // The configuration is looked up by project name in the shared registry, not read from the
        // state file.
        Configuration configuration = registry.getComponentConfiguration(getProject());

        //provision the Bus Variables
        WebAppBusProvisioner webAppBusProvisioner = new WebAppBusProvisioner(bus, this, configuration, new AvailabilityContext(getContexts().toArray(new String[0])), true, toolkitUID);
        webAppBusProvisioner.provision();
    }
    

    /**
     * {@inheritDoc}
     */
    public IFile getComponentDeploymentPropertiesFile() {
        
        //get the component project
        IProject componentProject = BBPCoreUtilities.getProject(getProject());
        //get DeployWebApplications.properties in src/<projectName>/userPrograms
        StringBuilder fullPath = new StringBuilder("src/"); //$NON-NLS-1$
        // For project "Shop" the path is src/Shop/userPrograms/DeployWebApplications.properties,
        // relative to that project.
        fullPath.append(getProject());
        fullPath.append("/userPrograms/DeployWebApplications.properties"); //$NON-NLS-1$
        
        return componentProject.getFile(fullPath.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldToolkitId, String newToolkitId) {
        
        boolean success = true;
        
        //get the configuration object
        WebAppConfigurationRegistry registry = WebAppConfigurationRegistry.getInstance();
        Configuration configuration = registry.getComponentConfiguration(getProject());
        
        try {
            /*
             * dump the configuration to a string, replace all instances of the old toolkit id with the new toolkit id
             * and then re-load the configuration...store the updated config.
             */
            String configText = Utils.store(configuration);
            // replace treats oldToolkitId and newToolkitId as literal text.
            configText = configText.replace(oldToolkitId, newToolkitId);
            Configuration newConfiguration = (Configuration)Utils.load(configText);
            
            //store the new configuration
            File projectDir = new File(ResourcesPlugin.getWorkspace().getRoot().getProject(getProject()).getLocation().toOSString());
            // The rewritten configuration is saved before provisioning. A later failure still
            // leaves the new state file in place.
            newConfiguration.serialize(Utils.getStateFile(projectDir));
        
            //provision bus vars
            provisionBusVariables(bus, newToolkitId);
        }catch(Exception e) {
            // Any exception here, from storing, loading, saving or provisioning, is logged and
            // reported as false instead of being thrown.
            BBPCorePlugin.getDefault().logException(e);
            success = false;
        }
        return success;
    }
}
