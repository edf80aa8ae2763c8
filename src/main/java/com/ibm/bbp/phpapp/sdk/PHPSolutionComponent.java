/*
 * Represents a PHP application component and links it to the PHP Configuration that
 * PHPConfigurationRegistry keeps under the component's project name. When provisioning bus
 * variables, that configuration, the component's contexts and a toolkit id are handed to
 * PHPBusProvisioner. On a toolkit id change, the id inside each stored bus address is rewritten,
 * the configuration is written to the project's state file, and provisioning runs again with the
 * new id.
 */
package com.ibm.bbp.phpapp.sdk;

import com.ibm.bbp.appregistries.PHPConfigurationRegistry;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusAddress;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.phpapp.Configuration;
import com.ibm.jsdt.eclipse.phpapp.util.Utils;
import com.ibm.jsdt.eclipse.ui.wizards.phpapp.PHPBusProvisioner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Version;

public class PHPSolutionComponent extends ApplicationSolutionComponent {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010.";

	public PHPSolutionComponent(String title, String id,
			String project, String type, IProject parentProject,
			List<String> contexts, Version creationVersion) {
		super(title, id, project, type, parentProject, contexts, creationVersion);
	}

	@Override
	public void provisionBusVariables(ComponentIntegrationBus bus, String toolkitUID) {
		PHPConfigurationRegistry configRegistry = PHPConfigurationRegistry.getInstance();
		Configuration config = configRegistry.getComponentConfiguration(this.getProject());
		// The component's contexts are copied into an array to build the AvailabilityContext that
		// limits where the provisioned values apply.
		PHPBusProvisioner provisioner = new PHPBusProvisioner(bus, this, config, new AvailabilityContext(getContexts().toArray(new String[]{})), true, toolkitUID);
		provisioner.provision();
	}

	@Override
	public List<String> getSupportedContexts() {
		List<String> supportedContexts = new ArrayList<String>();
		supportedContexts.addAll(BBPCoreUtilities.getAllBbpContexts());
		return supportedContexts;
	}

	@Override
	public IFile getComponentDeploymentPropertiesFile() {
		// The file lies inside the component's own project; for a project named Shop the path is
		// src/Shop/userPrograms/DeployPHPApplications.properties.
		IFile propertiesFile = BBPCoreUtilities.getProject(getProject())
				.getFile(new StringBuilder("src/").append(getProject()).append("/userPrograms/DeployPHPApplications.properties").toString());
		return propertiesFile;
	}

	@Override
	public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldId, String newId) {
		 // Nothing in the method changes this flag, so every call that completes returns true.
		 boolean success = true;
		 
		 // Read any existing configurations
		 PHPConfigurationRegistry configRegistry = PHPConfigurationRegistry.getInstance();
		 Configuration phpConfig = configRegistry.getComponentConfiguration(this.getProject());
		 Set<ConfigurableValueImpl> variables = phpConfig.getVariables();
		
		 for (ConfigurableValueImpl variable : variables) {
			 // Only variables whose data map holds a busAddress entry are considered; the others
			 // are left unchanged.
			 Object busAddressObject = variable.getData().get("busAddress");
			 if (busAddressObject != null) {
				 String busAddress = busAddressObject.toString();
				 String[] addressParts = BusAddress.splitAddressString(busAddress);
				 // An address is rewritten only when it splits into exactly three parts and the
				 // middle part equals oldId; for example, parts a, oldId and c become
				 // createAddressString(a, newId, c), and addresses with any other shape stay as
				 // they are.
				 if (addressParts.length == 3 && oldId.equals(addressParts[1])) {
					 // Replace old toolkit id with new one
					 variable.getData().put("busAddress", BusAddress.createAddressString(addressParts[0], newId, addressParts[2]));
				 }
			 }
		 }
		 
		 // Save the state file
		 File projectDir = new File(ResourcesPlugin.getWorkspace().getRoot().getProject(this.getProject()).getLocation().toOSString());
		 Utils.serialize(Utils.getStateFile(projectDir), phpConfig);
		 // Provision the bus variables
		 provisionBusVariables(bus, newId);
		
		 return success;
	}

}
