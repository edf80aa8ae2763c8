package com.ibm.bbp.dominoapp.sdk;

import com.ibm.bbp.appregistries.DominoConfigurationRegistry;
import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;
import com.ibm.foundations.sdk.models.xmlmodel.GroupModel;
import com.ibm.jsdt.eclipse.dominoapp.ACLEntry;
import com.ibm.jsdt.eclipse.dominoapp.DominoApplication;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.utils.DominoUtils;
import com.ibm.jsdt.eclipse.ui.wizards.dominoapp.DominoBusProvisioner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * DominoSolutionComponent instances represent Domino applications in a Foundations
 * project. Each Domino application in a workspace corresponds to a solution
 * component.
 * 
 */
public class DominoSolutionComponent extends ApplicationSolutionComponent {
	private static final String copyright =
		"(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$


	/**
	 * Class constructor.
	 * 
	 * @param title DominoApplication solution component title
	 * @param id Toolkit UID
	 * @param project DominoApplication project name
	 * @param type DominoApplication solution component type
	 * @param parentProject Project to which the DominoApplication component belongs
	 * @param contexts Contexts in which the component will be active
	 * @param creationVersion Version of the plugin that initially created the 
	 * 						  DominoApplication deployment project that this solution 
	 * 						  component represents.
	 */
	public DominoSolutionComponent(String title,String id,String project,String type,IProject parentProject,
			List<String> contexts,Version creationVersion) {
		super(title,id,project,type,parentProject,contexts,creationVersion);
	}

	/**
	 * Reads the configuration registered under this component's project name. It passes this
	 * component's contexts to the provisioner as its availability context.
	 */
	public void provisionBusVariables(ComponentIntegrationBus bus, String toolkitUID) {
		
		DominoConfigurationRegistry registry = DominoConfigurationRegistry.getInstance();
		DominoConfiguration configuration = 
			registry.getComponentConfiguration(getProject());
		
		/* Provision the bus */
		DominoBusProvisioner dominoBusProvisioner = 
			new DominoBusProvisioner(bus,this,configuration,
					new AvailabilityContext(getContexts().toArray(new String[0])));
		dominoBusProvisioner.provision();
	}

	/**
	 * Foundations start contexts are always supported. All BBP contexts are added only when the
	 * Domino configuration is not in servlet mode.
	 */
	public List<String> getSupportedContexts() {
		List<String> supportedContexts = new ArrayList<String>();
		supportedContexts.addAll(BBPCoreUtilities.getFoundationsStartContexts());
		
		// If we are not deploying as a servlet, all BBP Contexts are supported
		if (!getDominoConfiguration().isServletMode()) {
			supportedContexts.addAll(BBPCoreUtilities.getAllBbpContexts());
		}
		
		return supportedContexts;
	}
	
	private DominoConfiguration getDominoConfiguration() {
		return DominoConfigurationRegistry.getInstance().getComponentConfiguration(getProject());
	}

	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.core.ApplicationSolutionComponent#updateStatus()
	 */
	@Override
	public IStatus updateStatus() {
		
		/* final status result */
		boolean ok = true;
		// This stays unused unless a Domino check fails, when it is replaced by the component
		// error text.
		String message = BBPCorePlugin.getResourceString("ok"); //$NON-NLS-1$
		
		/* Pull up models */
		IStatus status = getStatus();
		
		// Check to see if component supports current Operating Context
		if(supportsCurrentOperatingContext()){
			
			//See if the component has validation checks specific to it
			if(BBPCoreUtilities.isFoundationsStartContext(getOperatingContext())){
				DominoConfigurationRegistry registry = DominoConfigurationRegistry.getInstance();
				DominoConfiguration configuration = 
					registry.getComponentConfiguration(getProject());
				
				//see if there is any external files defined
				if (configuration != null && !configuration.getExternalDirFiles().isEmpty()) {
					// copy external data must be selected
					if ((configuration.getExternalFilesInstallLocation() == null) || 
						(configuration.getExternalFilesInstallLocation().getUserValue() == null) || 
						(configuration.getExternalFilesInstallLocation().getUserValue().equals(""))) { //$NON-NLS-1$ 
						ok = false;
					}
				}
				
				// The group check runs only when the external-file check passed, so at most one
				// reason marks the component invalid.
				if(ok){
					// See if any of the apps by this component have invalid  groups associated.
					List <GroupModel> invalidGroupModels = getFoundationsModel().getGroupsModel().getInvalidGroupModels();
					if(configuration != null && !invalidGroupModels.isEmpty()){
						List<DominoApplication> selectedApps = configuration.getSelectedApps();
						for(DominoApplication selectedApp : selectedApps){
							List<ACLEntry> sourceGroups = selectedApp.getAclGroupEntriesToConfigure();
							
							// If any of the groups are invalid, this component is not valid.
							for (ACLEntry entry : sourceGroups){
								for(GroupModel model : invalidGroupModels){
									// Group names match case-insensitively, so "Admins" matches an
									// invalid group "admins".
									if(entry.getName().equalsIgnoreCase(model.getGroupName())){
										ok = false;
									}
								}
							}
						}
					}
				}
				
				
			}
			
			
			/* if there are no errors then update status */
			if (ok) {		
				// get component status. Validation has a lower priority than the component
				status = super.updateStatus();
			}
			
			/* if there was an issue with Domino configuration then set the status accordingly */
			else {		
				/* create new error status */
				message = BBPCorePlugin.getResourceString("componentError"); //$NON-NLS-1$
				// The status is built with ok, which is always false in this branch.
				setComponentStatus(new GenericStatus(ok, message, "com.ibm.bbp.sdk.core")); //$NON-NLS-1$
				status = getStatus(); // update current status
			}
		}
		return status;
	}
	
	private FoundationsModel getFoundationsModel() {		
		// The path is relative to the parent Foundations project, not the Domino deployment
		// project.
		IFile foundationsXml = getParentProject().getFile("foundations/foundations.xml"); //$NON-NLS-1$
		return (FoundationsModel)ModelRegistry.getPopulatedModel(foundationsXml);
	}
	
	public IFile getComponentDeploymentPropertiesFile() {
		IProject project = BBPCoreUtilities.getProject(getProject());
		// For a project named "App", this resolves to
		// src/App/userPrograms/DeployDominoApplications.properties.
		IFile deployPropsFile = project.getFile("src/"+getProject()+"/userPrograms/DeployDominoApplications.properties"); //$NON-NLS-1$ //$NON-NLS-2$
		return deployPropsFile;
	}
	
	public boolean handleToolkitIdChange(ComponentIntegrationBus bus, String oldId, String newId) {
		
		boolean success = true;
		
		DominoConfigurationRegistry registry = DominoConfigurationRegistry.getInstance();
		DominoConfiguration configuration = 
			registry.getComponentConfiguration(getProject());
		
		try {
			// Replace old Toolkit UID with the new one
			String configString = DominoUtils.store(configuration);
			// replace treats oldId and newId as literal text.
			// Every match in the serialized text changes, not only the UID field.
			configString = configString.replace(oldId, newId);
			
			// Reconstruct the configuration object
			DominoConfiguration newConfig = (DominoConfiguration) DominoUtils.load(configString);
			
			// Store the new configuration object in the state file
			File projectDir = new File(ResourcesPlugin.getWorkspace().getRoot().getProject(getProject()).getLocation().toOSString());
			newConfig.serialize(DominoUtils.getStateFile(projectDir));

			//Re-provision the bus variables
			provisionBusVariables(bus, newId);
		}catch(Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}

}
