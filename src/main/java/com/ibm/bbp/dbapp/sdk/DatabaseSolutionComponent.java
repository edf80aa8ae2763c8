package com.ibm.bbp.dbapp.sdk;

import com.ibm.bbp.appregistries.DbAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.ui.wizards.dbapp.DatabaseBusProvisioner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.osgi.framework.Version;

/**
 * Represents a Database build project in a BBP project.
 * 
 */
public class DatabaseSolutionComponent extends ApplicationSolutionComponent {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param title
     * @param id
     * @param project
     * @param type
     * @param parentProject
     * @param contexts
     * @param creationVersion
     */
    public DatabaseSolutionComponent(String title, String id, String project, String type, IProject parentProject, List<String> contexts,
            Version creationVersion) {
        super(title, id, project, type, parentProject, contexts, creationVersion);
    }

    /**
     * Reports whether the component supports a capability.
     * 
     * @param capability
     *            Capability to check for.
     * @return True if the Component supports the specified capability, false otherwise.
     */
    @Override
    public boolean hasCapability(ISolutionComponent.Capability capability) {
        switch (capability) {
            case INSTALLATION_LOCATION :
                // No installation location for a database.
                return false;
            default :
                return super.hasCapability(capability);
        }
    }

    public List<String> getSupportedContexts() {
        List<String> contexts = new ArrayList<String>();
        DatabaseProjectInfo projectInfo = getDatatbaseProjectInfo();
        // "db2luw" maps to the x86 contexts and "db2400" to the i5 contexts. Any other database
        // type, or no configuration, gives an empty list.
        if (projectInfo != null && projectInfo.getDatabaseType().equals("db2luw"))
        {
            contexts.addAll(BBPCoreUtilities.getBbpX86Contexts());
        }
        else if (projectInfo != null && projectInfo.getDatabaseType().equals("db2400"))
        {
            contexts.addAll(BBPCoreUtilities.getBbpI5Contexts());
        }
        return contexts;
    }

    public void provisionBusVariables(ComponentIntegrationBus bus, String runtimeToolkitId) {
        DatabaseProjectInfo projInfo = getDatatbaseProjectInfo();
        // Availability follows the contexts the component currently has, not the ones
        // getSupportedContexts allows.
        DatabaseBusProvisioner provisioner = new DatabaseBusProvisioner(bus, this, projInfo, new AvailabilityContext(getContexts().toArray(new String[0])), runtimeToolkitId);
        provisioner.provision();
    }

    /**
     * Provisions the bus variables again under the new toolkit id.
     * 
     * @param bus
     * @param oldId
     * @param newId
     * @return always true
     */
    public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldId, String newId) {
        // oldId is not used. The variables are provisioned again under newId only.
        provisionBusVariables(bus, newId);
        return true;
    }

    public IFile getComponentDeploymentPropertiesFile() {
        IProject project = BBPCoreUtilities.getProject(getProject());
        // Example: for project "Foo" this is src/Foo/userPrograms/SqlRuntime.properties inside
        // project Foo.
        return project.getFile("src/" + getProject() + "/userPrograms/SqlRuntime.properties");
    }

    private DatabaseProjectInfo getDatatbaseProjectInfo()
    {
        // Looked up again on every call, keyed by the project name. The result is cast to
        // DatabaseProjectInfo.
        DatabaseProjectInfo projInfo = DbAppConfigurationRegistry.getInstance().getComponentConfiguration(getProject());
        return projInfo;
    }
}
