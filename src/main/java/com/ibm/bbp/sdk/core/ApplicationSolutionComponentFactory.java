package com.ibm.bbp.sdk.core;

import com.ibm.bbp.sdk.core.ui.ComponentRemovalContextSelectionDialog;
import com.ibm.bbp.sdk.core.ui.NewComponentInformationDialog;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

/**
 * ApplicationSolutionComponentFactory
 * Base factory for application solution components, each of which is backed by its own
 * workspace project referenced from the owning BBP project.
 */
public abstract class ApplicationSolutionComponentFactory implements IApplicationSolutionComponentFactory<ISolutionComponent>{

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

	/**
	 * Name of application model file
	 */
	public static final String APPLICATION_XML = "application.axml"; //$NON-NLS-1$
	public static final String SRC = "src"; //$NON-NLS-1$

	public abstract ApplicationSolutionComponent createNewApplicationSolutionComponent(String displayName, String handle,
			String defaultComponentName, String projectType, IProject referencedProject,
			List<String> contexts, Version version);

	public ISolutionComponent createFromHandle(String projectType, String handle, String defaultComponentName,
			String displayName, Object parent, List<String> contexts, Version creationVersion, 
			IProgressMonitor monitor) throws CoreException {
		return createNewApplicationSolutionComponent(displayName, handle, defaultComponentName, projectType, (IProject) parent, contexts, creationVersion);
	}

	public ISolutionComponent createNew(String projectType, 
			String bbpProjectName,
			ComponentIntegrationBus bus, 
			BBPApplicationContext bbpAppContext, 
			Object parent, 
			List<ISolutionComponent> otherComponents, 
			List<String> availableContexts, 
			String currentContext, 
			IProgressMonitor monitor) throws CoreException {
		// The caller's availableContexts list is modified in place, so contexts this factory does
		// not support are also gone for the caller after this call.
		ISolutionComponent component = null;
		// remove any unsupported contexts
		availableContexts.retainAll(getSupportedContexts());

		//open the NewComponentInformationDialog
		NewComponentInformationDialog projectNameDialog = 
			new NewComponentInformationDialog(Display.getDefault().getActiveShell(), // parent 
					getNewComponentMessages()[0], // title 
					getNewComponentValidator(otherComponents), // validator
					availableContexts, 
					currentContext); 

		//if they didn't cancel
		int rc = projectNameDialog.open();		
		if(rc == Window.OK) {

			String title = projectNameDialog.getDisplayName();
			String baseProjectName = createProjectName(title, bbpProjectName);

			// Create the component						
			component = createNewApplicationSolutionComponent(
					projectNameDialog.getDisplayName(),				
					baseProjectName, 
					baseProjectName, 
					projectType, 
					(IProject) parent, 
					projectNameDialog.getSelectedContexts(),
					BBPCoreUtilities.getUnqualifiedToolkitVersion());
			
			// The component context starts with the contexts picked in the dialog, not the full
			// available list.
			BBPComponentContext bbpComponentContext = 
				new BBPComponentContext(component.getId(), component.getTitle());
			bbpComponentContext.setContexts(projectNameDialog.getSelectedContexts());
			
			Wizard wizard = getNewWizard(baseProjectName, bus, component, bbpAppContext, 
					bbpComponentContext, projectNameDialog.getSelectedContexts(), currentContext);

			((ApplicationSolutionComponent) component).disableListeners();

			//launch the wizard supplied by the implementation
			WizardDialog wizardDialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// Listeners stay off for the whole wizard run and are turned back on before
			// updateStatus, so the status is computed from the state the wizard left behind.
			int returnCode = wizardDialog.open();
			
			((ApplicationSolutionComponent) component).enableListeners();

			component.updateStatus();
			
			//if cancel was pressed
			if(returnCode == Window.CANCEL){				
				// On cancel the component is dropped and null is returned, so no model update and
				// no project reference are made.
				component = null;
			}				
			else {
				IProject applicationProject = ResourcesPlugin.getWorkspace().getRoot().getProject(baseProjectName);
				// The model is read from src/<project>/application.axml inside the project named
				// baseProjectName. This is why createProjectName keeps a plain "src" out of
				// generated names.
				ApplicationModel appModel = (ApplicationModel)ModelRegistry.getPopulatedModel(applicationProject.getFile(SRC + "/" + baseProjectName + "/" + APPLICATION_XML)); //$NON-NLS-1$ //$NON-NLS-2$

				// set the name specified by the user
				appModel.getChild("applicationInformation").getChild("name").getChild("text").setValue(title); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// write the updated model back to disk
				IFile appFile = appModel.getFile();
				String domText = DOMHandler.writeDOM((Document) appModel.getNode());
				// The file is written through its operating-system path, outside the workspace
				// API.
				BBPCoreUtilities.writeFile(appFile.getLocation().toOSString(), domText, false);
				// A refresh is then needed so the workspace and ModelRegistry see the new
				// contents.
				MainPlugin.refreshLocal(appFile, IResource.DEPTH_INFINITE, null);
				component.setOperatingContext(currentContext);
				
				// Add a project reference between this application and the
				// BBP Project that it is associated with
				addReferencedProject(bbpAppContext.getBbpProjectName(), applicationProject);
			}
		}				
		return component;
	}

	public abstract Wizard getNewWizard(String owningBbpProject, ComponentIntegrationBus bus, ISolutionComponent component, 
			BBPApplicationContext bbpAppContext, BBPComponentContext context, List<String> contexts, String operatingContext);
	
	public String getHandle(ISolutionComponent component) {
		return component.getId();
	}
			
	public IStatus delete(ISolutionComponent component, ComponentIntegrationBus bus, BBPApplicationContext bbpAppContext, boolean silent, String operatingContext,
			IProgressMonitor monitor){
		boolean delete = true;
		// The status starts as success. A silent delete skips both dialogs and always proceeds.
		IStatus status = new GenericStatus(true, "", BBPCorePlugin.PLUGIN_ID); //$NON-NLS-1$
		List<String> selectedContexts = null;

		//ask if context to remove from
		if(!silent && component.getContexts().size() > 1){
			ComponentRemovalContextSelectionDialog dialog = 
				new ComponentRemovalContextSelectionDialog(
						Display.getCurrent().getActiveShell(), 
						component,
						operatingContext,
						BBPCorePlugin.getResourceString("removeComponentTitle", new String[] { component.getTitle() })); 			 //$NON-NLS-1$
			
			// With more than one context, the user chooses which contexts to remove. With one
			// context only a yes/no confirmation is shown.
			selectedContexts = dialog.getSelectedContexts();
			delete = dialog.open() == Window.OK;
			//if just one context, ask for confirmation
		} else if(!silent && Display.getDefault() != null) {			
			delete = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),  
					BBPCorePlugin.getResourceString(BBPCorePluginNLSKeys.REMOVE_COMPONENT_TITLE, 
							new String[] { component.getTitle() }),
							BBPCorePlugin.getResourceString(BBPCorePluginNLSKeys.REMOVE_COMPONENT_CONFIRMATION, 
									new String[] { component.getTitle() }));
		}		
		if (delete){

			// Analyze the other components in the system to see if there are any 
			// contexts or properties associated with this component that must be deleted			
			if(bus != null) {
				// Participants are pruned for the selected contexts, or for the operating context
				// alone when no selection dialog was shown.
				AttributeParticipant[] newParticipants = 
					removeContextSpecificParticipants(bus, component, 
							(selectedContexts != null)? selectedContexts.toArray(new String [0]): new String [] {operatingContext});
				// An empty result is passed to the bus as null.
				bus.setAttributeParticipants(component,
						newParticipants.length == 0 ? null : newParticipants);
			}
			// delete the component
			if (selectedContexts != null){
				for(String aContext: selectedContexts){
					component.removeContext(aContext);
				}
			}else{
				component.removeContext(operatingContext);
			}
			// The project itself is only removed when the component has no contexts left, or when
			// there is no operating context.
			if(component.getContexts().isEmpty() || operatingContext==null)
			{
				IProject componentProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
						component.getProject());
				try {
					// This BBP project's reference is removed first. The project is then deleted
					// only if no other referencing project has the BBP project nature.
					removeReferencedProject(bbpAppContext.getBbpProjectName(), componentProject);

					// Only delete the component's project when no other BBP project
					// still references it
					boolean referencedByOtherBbpProject = false;
					IProject[] referencingProjects = componentProject.getReferencingProjects();
					for(IProject referencingProject: referencingProjects){
						if(!referencingProject.getName().equals(bbpAppContext.getBbpProjectName())){
							// another BBP project still uses this component
							referencedByOtherBbpProject |= referencingProject.hasNature(BBPCorePlugin.PLUGIN_ID + ".BBPProjectNature") || //$NON-NLS-1$
							(referencingProject.hasNature(BBPCorePlugin.PLUGIN_ID + ".BBPProjectNature") && //$NON-NLS-1$
									referencingProject.hasNature(BBPCorePlugin.PLUGIN_ID + 
									".BBPCumulativeFixProjectNature")); //$NON-NLS-1$
						}
					}
					if (!referencedByOtherBbpProject){
						status = BBPCoreUtilities.deleteProject(component.getProject());
					}
				} catch (CoreException e) {
					// A failure here is only logged; the returned status stays as it was.
					BBPCorePlugin.getDefault().logException(e);
				}

				// remove property
				if(bus != null) {
					bus.setAttributeParticipants(component, new AttributeParticipant[0]);
				}
			}
		}
		else {
			// A declined dialog yields a CANCEL status, and the component is left untouched.
			status = new Status(IStatus.CANCEL, BBPCorePlugin.PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
		}
		return status;
	} // delete

	private AttributeParticipant[] removeContextSpecificParticipants(ComponentIntegrationBus bus, ISolutionComponent component, String[] contexts) {

		// Results are collected per attribute into one set, so a participant reached more than
		// once appears once. A participant emptied by one context is kept unchanged by the next,
		// so only those kept for every context remain.
		List<BusMemberAttribute> busMemberAttributes = bus.getBusMemberAttributes(component);
		Set<AttributeParticipant> newParticipants = new HashSet<AttributeParticipant>();
		for (int i = 0; i < contexts.length; i++) {
			Set<AttributeParticipant> contextParticipants = new HashSet<AttributeParticipant>();
			for (BusMemberAttribute busMemberAttribute : busMemberAttributes) {
				contextParticipants.addAll(removeContextSpecificParticipantsHelper(busMemberAttribute,
						component, contexts[i]));
			}
			if (i == 0) {
				newParticipants.addAll(contextParticipants);
			} else {
				newParticipants.retainAll(contextParticipants);
			}
		}
		return newParticipants.toArray(new AttributeParticipant[0]);
	}

	/**
	 * Walks the attribute tree depth first, collecting surviving participants from this attribute
	 * and every descendant.
	 */
	private Set<AttributeParticipant> removeContextSpecificParticipantsHelper(BusMemberAttribute attribute,
			ISolutionComponent component, String context) {

		Set<AttributeParticipant> newParticipants = new HashSet<AttributeParticipant>();

		// remove participants for top level
		List<AttributeParticipant> consumers = attribute.getTopLevelConsumers();
		// make sure they are all using the top level
		addCompositeAttributeToParticipants(attribute, consumers);

		List<AttributeParticipant> providers = attribute.getTopLevelProviders();
		addCompositeAttributeToParticipants(attribute, providers);

		newParticipants.addAll(pruneParticipants(consumers, component, context));
		newParticipants.addAll(pruneParticipants(providers, component, context));

		// now do any children
		for (BusMemberAttribute child : attribute.getChildAttributes()) {
			newParticipants.addAll(removeContextSpecificParticipantsHelper(child, component, context));
		}
		return newParticipants;
	}

	private void addCompositeAttributeToParticipants(BusMemberAttribute attribute,
			List<AttributeParticipant> participants) {
		for (AttributeParticipant participant : participants) {
			participant.setAttributeId(attribute.getCompositeAttributeId());
		}
	}

	private Set<AttributeParticipant> pruneParticipants(List<AttributeParticipant> participants, ISolutionComponent component,
			String context) {

		Set<AttributeParticipant> newParticipants = new HashSet<AttributeParticipant>();
		for (AttributeParticipant participant : participants) {
			// find the participant that matches the current component record,
			// and remove the given context
			if (participant.getBusMemberProviderId().equals(component.getId())) {
				AvailabilityContext availabilityContext = participant.getAvailabilityContext();
				if (availabilityContext.hasContext(context)) {
					// This mutates the participant's availability context. The participant
					// survives only if some other context remains.
					availabilityContext.removeContext(context);
					if (!availabilityContext.isEmpty()) {
						newParticipants.add(participant);
					}
				} else {
					// A participant that never had this context is kept unchanged.
					newParticipants.add(participant);
				}
			}
		}
		return newParticipants;
	}
	
	/**
	 * Create a project name from a proposed component name
	 * @param name - a suggested component name
	 * @param bbpProjectName - the owning system
	 * @return a lower case project name that does not yet exist in the workspace
	 */
	protected String createProjectName(String name, String bbpProjectName){
		String newName = name;

		// force lower case
		newName = newName.trim().toLowerCase();

		// remove anything that is not a word character
		newName = newName.replaceAll("\\W", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Example: " My App 2 " with BBP project "OrderSystemProject" becomes "myapp2", then
		// "ordersyste_myapp2", which is returned.
		newName = ConstantStrings.createAlphanumericString(newName);

		// to avoid conflict in workspace name vs. src directory
		newName = newName.replaceAll(SRC, "s_rc"); //$NON-NLS-1$

		// if the name is blank substitute a generic name
		if(newName.equals("")){ //$NON-NLS-1$
			newName = "application"; //$NON-NLS-1$
		}

		// prepend the owning bbp project name, keeping both parts short
		newName = (shortenName(bbpProjectName, 10) + "_" + shortenName(newName, 10)).toLowerCase(); //$NON-NLS-1$

		String originalName = newName;

		// append a counter until the name is not used by an existing project
		int ctr = 2;
		while(NewProjectWizardUtils.projectExists(newName, null)){
			// The counter starts at 2 and is appended to the whole name: "x", then "x2", "x3" and
			// so on.
			newName = originalName + ctr++;
		}

		return newName;
	}


	/**
	 * Truncates a non-blank word to at most the given length
	 * 
	 * @param word
	 * @param length
	 * @return the possibly shortened word
	 */
	private String shortenName(String word, int length){

		// Null or blank words, and a length of zero or less, are returned unchanged.
		if(word != null && !word.trim().equals("") && length > 0){ //$NON-NLS-1$
			if(word.length() > length){
				word = word.substring(0, length);
			}
		}
		return word;
	}
	
	/**
	 * Helper method for adding a referenced project to a BBP Project
	 */
	public static void addReferencedProject(IProject bbpProject, IProject applicationProject) {
		addReferencedProject(bbpProject.getName(), applicationProject);
	}
	
	/**
	 * Helper method for adding a referenced project to a BBP Project
	 */
	public static void addReferencedProject(String bbpProject, IProject applicationProject) {
		IProject baseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(bbpProject);
		BBPCoreUtilities.addReferencedProject(baseProject, applicationProject);
	}

	/**
	 * Helper method for removing a referenced project from a BBP Project
	 */
	public static void removeReferencedProject(IProject bbpProject, IProject applicationProject) {
		removeReferencedProject(bbpProject.getName(), applicationProject);
	}
	
	/**
	 * Helper method for removing a referenced project from a BBP Project
	 */
	public static void removeReferencedProject(String bbpProject, IProject applicationProject) {
		IProject baseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(bbpProject);
		BBPCoreUtilities.removeReferencedProject(baseProject, applicationProject);
	}

	public void createUiContribution(ComponentIntegrationBus bus, ISolutionComponent component, BBPApplicationContext applicationContext,
			Composite page, Composite group, Composite introGroup,
			Composite titleContextsGroup) {
	}

	public IComponentNameValidator getNewComponentValidator(List<ISolutionComponent> otherComponents) {
		return new NewComponentNameValidator(otherComponents);
	}
} // ApplicationSolutionComponentFactory
