package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Abstract class for keeping track of the various Configuration objects for Projects managed by 
 * the BBP plug-in.<br><br>
 * 
 * Subclasses must implement the <code>getNewConfiguration(String projectName)</code> and
 * <code>getStateFile(String projectName)</code> methods to return the configuration Object and the 
 * location of the XML file that holds that Object's data.
 * 
 * In this way, when using a Subclass of the AbstractConfigurationRegistry, you can store the 
 * appropriate data Object.  Because we need to store the data Object in memory, we need to continually 
 * check to see if the data has changed.  Once the data file for this Project becomes obsolete, i.e. 
 * the time stamps no longer match, we re-parse the data and refresh.
 */
public abstract class AbstractConfigurationRegistry<T>{
	
    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
	
    //This maps the ComponentConfigurationRegistryEntry (combination of project and times stamp)
    //to a type once we have determined that this type represents the latest data file for the project.
    private Map<ComponentConfigurationRegistryEntry, T> configMap;
    
	/**
	 * Implemented by subclasses.
	 * They should deserialize the xml file that corresponds to this project, and return
	 * it as type T.
	 * If not possible for some reason, return null.
	 */
	public abstract T getNewConfiguration(String projectName);
	
	/**
	 * Implemented by subclasses.
	 * @return a File of the xml that represents the persisted configuration for this project
	 */
	public abstract File getStateFile(String projectName);
	
	/**
	 * Call this method passing in a projectName to get out the configuration for something of type T.
	 * This class will determine whether the state file on disk has a different time stamp than the 
	 * information held in memory.  If it has, we will call the getNewConfiguration(String projectName) 
	 * method to get the latest T.  If the project does not exist, is being deleted, or an error occurs, 
	 * null is returned.
	 * @param projectName
	 * @return an object of type T that represents the XML file for the project with name <code>projectName</code>.
	 */
	public synchronized T getComponentConfiguration(String projectName){
		
		// Stays null when the project is missing or being deleted, so callers get null without the
		// cache being touched.
		T configuration = null;
		try{
			if(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists() && 
				!BBPCoreUtilities.isProjectBeingDeleted(projectName)){
		    	// This is a live view of the map's keys. Changing the map inside the loop would
		    	// throw ConcurrentModificationException, so removals and additions are collected
		    	// and applied after the loop.
		    	Set<ComponentConfigurationRegistryEntry> keySet = getConfigMap().keySet();
		    	
		    	List<ComponentConfigurationRegistryEntry> removeEntries = new ArrayList<ComponentConfigurationRegistryEntry>();
		    	Map<ComponentConfigurationRegistryEntry, T> addEntries = new HashMap<ComponentConfigurationRegistryEntry, T>();
		    	for (ComponentConfigurationRegistryEntry entry : keySet) {
		    		// Entries for other projects are skipped; only this project's entry is checked
		    		// or replaced.
		    		if(!entry.getProjectName().equals(projectName)){
		    			continue;
		    		}
					File stateFile = getStateFile(BBPCoreUtilities.getProject(projectName).getName());
		    		// Equal time stamps mean the cached object still reflects the file. A missing
		    		// file reports 0, so an entry stored with 0 keeps matching until the file
		    		// appears.
		    		if(stateFile.lastModified() == entry.getModificationDate()){
		    			configuration = getConfigMap().get(entry); 
		    			break;
		    		}
		    		//if we get here, the File has been modified...we need to create the new T and put it in the map
		    		configuration = getNewConfiguration(projectName);
		    		
		    		//cache up these changes
		    		removeEntries.add(entry);
		    		addEntries.put(new ComponentConfigurationRegistryEntry(projectName, stateFile.lastModified()), configuration);
				}
		    	//execute the removal and additions
		    	for (ComponentConfigurationRegistryEntry entryToRemove : removeEntries) {
		    		getConfigMap().remove(entryToRemove);
				}
		    	getConfigMap().putAll(addEntries);
		    	
				// Null here means either no entry existed for this project or the reload above
				// returned null.
				if(configuration == null){
					//we didn't find anything.  Go ahead and put what we find in.
    				File stateFile = getStateFile(BBPCoreUtilities.getProject(projectName).getName());
		    		configuration = getNewConfiguration(projectName);
		    		// Null results are not cached, so the next call tries the load again.
		    		if(configuration != null){
		    			getConfigMap().put(new ComponentConfigurationRegistryEntry(projectName, stateFile.lastModified()), configuration);
		    		}
				}
			}
	    } catch (Exception e){
	    	// Any failure, including one thrown by a subclass, is logged and turned into a null
	    	// result.
	    	BBPCorePlugin.getDefault().logException(e);
	    	configuration = null;
	    }
		return configuration;
	}
	
	/**
	 * The map is created on first use.
	 */
	private Map<ComponentConfigurationRegistryEntry, T> getConfigMap() {
		if (configMap == null) {
			configMap = new HashMap<ComponentConfigurationRegistryEntry, T>();
		}
		return configMap;
	}
	
	/**
	 * Returns the matching entry seen last in the map's iteration order, or null when the project
	 * has no entry.
	 */
	public synchronized ComponentConfigurationRegistryEntry getComponentConfigurationRegistryEntry(String projectName) {
		ComponentConfigurationRegistryEntry registryEntry = null;
		for (ComponentConfigurationRegistryEntry entry : getConfigMap().keySet()) {
			if(entry.getProjectName().equals(projectName)){
				registryEntry = entry;
			}
		}
		return registryEntry;
	}
}
