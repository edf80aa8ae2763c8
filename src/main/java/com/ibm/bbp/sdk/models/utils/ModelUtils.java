package com.ibm.bbp.sdk.models.utils;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.appregistries.DbAppConfigurationRegistry;
import com.ibm.bbp.appregistries.DominoConfigurationRegistry;
import com.ibm.bbp.appregistries.PHPConfigurationRegistry;
import com.ibm.bbp.appregistries.WebAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentsModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.DominoStringVariable;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.phpapp.Configuration;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ModelUtils {
	
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	/**
	 * Returns true as soon as one direct child is attached. A model with no children gives false.
	 */
	public static boolean hasAttachedChild(AbstractModel model) {
		boolean attached = false;
		Vector<AbstractModel> children = model.getChildren();
		for (AbstractModel child : children) {
			attached |= child.isAttached();
			if (attached) {
				break;
			}
		}
		return attached;
	}
	
	/**
	 * Saves only when a model changed since its file was last written.
	 */
	public static void saveBBPModels(BBPModel bbpModel, BBPSolutionModel bbpSolutionModel) {
		saveBBPModels(bbpModel, bbpSolutionModel, false);
	}

	/**
	 * 
	 * @param bbpModel - the bbp model controlling the bbp.xml file being saved
	 * @param bbpSolutionModel - the bbp solution model that may have changed
	 * and need to be saved.
	 * @param forceSave - if true, the save will happen for sure. If false, save
	 * only happens when the file timestamps indicate that it has been modified.
	 */
	public static void saveBBPModels(BBPModel bbpModel, BBPSolutionModel bbpSolutionModel, boolean forceSave) {

		// A model counts as changed when its in-memory modification time is newer than its file's
		// local timestamp. The solution model saves through doCustomSave whenever either model
		// changed.
		if (forceSave ||
				bbpModel.getLastModified()        > bbpModel.getFile().getLocalTimeStamp() ||
				bbpSolutionModel.getLastModified() > bbpSolutionModel.getFile().getLocalTimeStamp()) {
			bbpSolutionModel.doCustomSave(TranslatedResourceUtils.getActiveLocaleIndices(bbpModel));
			try {
				// Change tracking for the bbp file is switched off while the DOM is written. It is
				// switched back on once the write attempt ends, whether or not it succeeded.
				ModelRegistry.setIgnoreChanges(bbpModel.getFile(), true);

				String text = DOMHandler.writeDOM((Document)bbpModel.getNode());
				// IFile.FORCE writes even when the workspace resource is out of sync with the file
				// system.
				bbpModel.getFile().setContents(new ByteArrayInputStream(text.getBytes()), IFile.FORCE, null);
				ModelRegistry.setLastRead(bbpModel.getFile());
			} catch (CoreException e) {
				BBPModelsPlugin.getDefault().logException(e);
			} finally {
				ModelRegistry.setIgnoreChanges(bbpModel.getFile(), false);
			}
			// Runs after the write attempt, even when it failed, since the CoreException is only
			// logged.
			bbpModel.doCustomSave(null);
		}
	}

	/**
	 * Given any element in the DOM such as a Node or Model, this will provide a
	 * unique name associated just with that element (nothing similar will be
	 * generated for any other element and it is hard to make this more unique)
	 * 
	 * @return String
	 */
	public static String getDOMPathAsString(Node node) {
		// Returns an empty string for a null node. Names are collected from the node upward,
		// stopping before the root node that has no parent, then joined top-down with "-".
		// Example: element b under element a under the document gives "a-b". Only names are used,
		// so two same-named siblings give the same string.
		String uniqueName = "";
		if(node != null)
		{
			Stack<String> domStack = new Stack<String>();
			while(node.getParentNode() != null) {
				domStack.push(node.getNodeName());
				node = node.getParentNode();
			}
			//if this tree is called upon again in the future where XML elements can be removed,
			//then we run into the risk of generating duplicate names 
	
			//this loop must be the reverse of the above stack to create a path
			while(!domStack.isEmpty()) {
				uniqueName += domStack.pop();
				if (!domStack.isEmpty()) {
					uniqueName += "-"; //$NON-NLS-1$
				}
			}
		}
		return uniqueName;
	}
	
	/**
	 * 
	 * @param bbpModel
	 * @return a new fix pack configuration filled with the current contents of
	 * the specified BBPModel. 
	 */
	public static BBPFixPackConfiguration createNewFixPackConfiguration(BBPModel bbpModel) {
		BBPFixPackConfiguration config = new BBPFixPackConfiguration();
		
		// A base project takes its own product version. Otherwise the version comes from the
		// product version held by its fix pack model.
		if (bbpModel.isBaseProject()) {
			config.setBaseVersion(bbpModel.getProductVersionModel().getVersionString());
		}
		else {
			config.setBaseVersion(bbpModel.getFixPackModel().getProductVersionModel().getVersionString());
		}
		
		/* process original component versions */
		if (bbpModel.isBaseProject()) {
			/* all components get the base version. */
			String versionString = bbpModel.getProductVersionModel().getVersionString();
			// For a base project, every solution component starts at the product version.
			for (ISolutionComponent solutionComponent : bbpModel.getBbpSolutionModel().getComponentList()) {
				config.getOriginalComponentVersionMap().put(solutionComponent.getId(), versionString);
			}
			config.setOriginalProject(bbpModel.getProject().getName());
		} else {
			/* keep any original component Ids that are still in the solution and assign
			 * 
			 * Note for each cycle the Original Component Id of a specific Id may change if they
			 * were not in the solution of the base BBP. We assume this will always stay in sync 
			 * with the folders on disk.
			 * */
			ComponentsModel componentsModel = bbpModel.getComponentsModel();
			Vector<ComponentModel> components = componentsModel.getChildren("list"); //$NON-NLS-1$
			for (ComponentModel model : components) {
				boolean useComponentVersion = true;
				// A component in the solution keeps its own version only when its project equals
				// the recorded one. A missing or different recorded project gives it the fix
				// pack's product version. Components not in the solution always keep their own
				// version.
				ISolutionComponent component = bbpModel.getBbpSolutionModel().getComponentById(model.getId());
				if (component != null) {
					String oldProject = (String) bbpModel.getFixPackConfiguration().getOriginalComponentProjectMap().get(model.getId());
					if (oldProject == null) {
						/* Sometimes a fix pack bbp wouldn't contain the actual component registry, which makes
						 * component to be regarded as new and its original version to be of the current fix pack
						 */
						useComponentVersion = false;
					} else {
						useComponentVersion = oldProject.equals(component.getProject());
					}
				}
				config.getOriginalComponentVersionMap().put(model.getId(), useComponentVersion ? model.getVersionModel().getVersionString() : bbpModel.getFixPackModel().getProductVersionModel().getVersionString());
			}
			
			// keep ancestor list
			for (String ancestor : bbpModel.getFixPackConfiguration().getAncestorList()) {
				// Ancestors and their id mapping are copied entry by entry into the new
				// configuration's own collections.
				config.getAncestorList().add(ancestor);			
			}
			
			// keep mapping from ancestors to their solutionIds
			for (String ancestor : bbpModel.getFixPackConfiguration().getAncestorUniqueIdMap().keySet()) {
				config.getAncestorUniqueIdMap().put(ancestor, bbpModel.getFixPackConfiguration().getAncestorUniqueIdMap().get(ancestor));
			}
			config.setOriginalProject(bbpModel.getFixPackConfiguration().getOriginalProject());
		}

		/* the map of original component id to original project must be maintained */
		for (ISolutionComponent solutionComponent : bbpModel.getBbpSolutionModel().getComponentList()) {
			// Rebuilt from the current solution in both cases, so components no longer in the
			// solution drop out of the map.
			config.getOriginalComponentProjectMap().put(solutionComponent.getId(), solutionComponent.getProject());
		}

		if (bbpModel.isBaseProject()) {
			for (ISolutionComponent solutionComponent : bbpModel.getBbpSolutionModel().getComponentList()) {
				config.getOriginalVariablesMap().put(solutionComponent.getId(), getVariableNames(solutionComponent));
			}
		}
		else {
			/* Keep the list of variables that existed previousely in a version for all components, 
			 * so that we can be aware of which variables are new 
			 */
			Map<String, List<String>> newVariablesMap = new HashMap<String, List<String>>();
			for (ISolutionComponent solutionComponent : bbpModel.getBbpSolutionModel().getComponentList()) {
				newVariablesMap.put(solutionComponent.getId(), getVariableNames(solutionComponent));
			}
	
			/* Only write the component id in the list of orginal variables if the variables that in the list 
			 * of orinal variables is still there in the user selection (the previouse answer has to be asked 
			 * if the user want to have the defaulte value)
			 * Component that are not yet part of the user selection are not in the old configuration, so in 
			 * their case all defered variables have to be asked by the user. 
			 * 
			 * If a variable has been removed from the config we dont have to care for removed variables
			 */
			BBPFixPackConfiguration oldConfig = bbpModel.getFixPackConfiguration();
			// Only components present in both the old map and the current solution are written.
			// Components new to the solution get no entry, so all their variables count as new.
			// Example: old [a, b, c] and current [b, c, d] give [b, c].
			for (String componentId : oldConfig.getOriginalVariablesMap().keySet()){
				List<String> newList = newVariablesMap.get(componentId);
				if (newList != null) {
					List<String> oldList = oldConfig.getOriginalVariablesMap().get(componentId);
					// Copied first so that retainAll does not shrink the old configuration's list.
					List<String> oldListCopy = new ArrayList<String>(oldList.size());
					/* making a copy to prevent side putting to the configuration data if the old list 
					 * has been retained without removing something.  
					 */
					for (String variable : oldList){
						oldListCopy.add(variable);
					}
					oldListCopy.retainAll(newList);
					config.getOriginalVariablesMap().put(componentId, oldListCopy);
				} 
			}
		}
		
		return config;
	}

	/**
	 * The lookup is chosen by the component's factory type string. An unknown type or a missing
	 * configuration gives an empty list.
	 */
	private static List<String> getVariableNames(ISolutionComponent component) {
		List<String> variables = new ArrayList<String>();

		if (component.getType().equals("com.ibm.bbp.customapp.CustomAppComponentFactory")) { //$NON-NLS-1$
			CustomAppInfo config = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
			
			// until the null check is done, means no model before.
			if (config != null) {
				variables = config.getCustomAppVariableNames();
			}
		}
		else if (component.getType().equals("com.ibm.bbp.phpapp.PHPAppComponentFactory")) { //$NON-NLS-1$
			Configuration config = PHPConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
			
			// until the null check is done, means no model before.
			if (config != null) {
				for (ConfigurableValueImpl variable : config.getVariables()) {
					
					// Variables without a variable_id are skipped.
					String variableName = (String)variable.getData().get("variable_id");
					if(variableName != null)
					{
						variables.add(variableName);
					}
				}
			}
		}
		else if (component.getType().equals("com.ibm.bbp.dbapp.DbAppComponentFactory")) { //$NON-NLS-1$
			DatabaseProjectInfo config = DbAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
			
			// until the null check is done, means no model before.
			if (config != null) {
				LinkedHashMap<String, ConfigurableValueImpl> variableMap = config.getDbAppStringVariables();
				for (ConfigurableValueImpl variable : variableMap.values()) {
					String variableName = (String)variable.getData().get("variable_id");
					if(variableName != null)
					{
						variables.add(variableName);
					}
				}
			}
		}
		else if (component.getType().equals("com.ibm.bbp.webapp.WebAppComponentFactory")) { //$NON-NLS-1$
			com.ibm.jsdt.eclipse.webapp.configuration.Configuration config = WebAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
			
			// until the null check is done, means no model before.
			if (config != null) {
				/* use getPreviouslyExistingVariableNamesList it actually only returns the older variables, 
				 * which is exactly what we want to have here
				 */
				variables = config.getPreviouslyExistingVariableNamesList();
			}
		}
		else if (component.getType().equals("com.ibm.bbp.dominoapp.dominoAppComponentFactory")) { //$NON-NLS-1$
                DominoConfiguration config = DominoConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
                 // we only can defer the external files install location, so if it has been deferred, then 
                 // it is easy to get to know that by only reading that  variable and its deffered property
                if (config != null) {
                        DominoStringVariable var = config.getExternalFilesInstallLocation();
                        // Only the external files install location is counted, and only when it is
                        // deferred.
                        if (var != null && var.getDefer()) {
                            variables.add(var.getName());
                        }
                }
	        }
		
		return variables;
	}
	
	/**
	 * Attempts to add the Java Builder to the specified project.
	 * @param project The project receiving the builder
	 * @return true if successful, false otherwise
	 */
	public static boolean addJavaBuilderToProject(IProject project) {
		// An existing Java builder is left untouched and the method returns true. Otherwise the
		// builder is appended after the current builders. Any exception is logged and gives false.
		boolean success = true;
		
		try {
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			boolean hasJavaBuilder = false;
			for (ICommand command : commands) {
				if (command.getBuilderName().equals("org.eclipse.jdt.core.javabuilder")) {
					hasJavaBuilder = true;
					break;
				}
			}
			if (!hasJavaBuilder) {
				// Example: two existing commands give an array of three, with the Java builder at
				// index 2.
				ICommand[] newCommands = new ICommand[commands.length + 1];
				System.arraycopy(commands, 0, newCommands, 0, commands.length);
				BuildCommand command = new BuildCommand();
				command.setBuilderName("org.eclipse.jdt.core.javabuilder");
				newCommands[commands.length] = command;
				desc.setBuildSpec(newCommands);
				project.setDescription(desc, null);
			}
		} catch (Exception e) {
			BBPModelsPlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}

}
