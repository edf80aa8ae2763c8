package com.ibm.bbp.sdk.models.symptomBuilder.adapters;

import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A class for managing a known GLA (i.e. a GLA that doesn't have
 * to be scanned to determine its component type).
 *
 */
public class CustomLogAdapter extends EventSource{
	
    private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$


	
	/** Static fields **/
	
	/** 
	 * Table containing a list of known adapters.
	 * 
	 * This table is maintained to avoid having to scan the same adapter 
	 * over-and-over again in the event a new definition needs to be added 
	 * to the catalog.
	 *
	 *	key: component type / value: ArrayList<CustomLogAdapter>
	 */
	private static Hashtable<String, ArrayList<CustomLogAdapter>> knownAdaptersByComponentType = null;
	
	/** Instance specific fields **/
	
	private File adapterTemplateFile = null;
	
	// associated log file (.log or .*~ file... Can be null if generic)
	private String logfilePath = null;
	
	/**
	 * Creates a new custom log adapter.
	 */
	protected CustomLogAdapter(String componentType, String logFilePath, File adapterTemplateFile){
		// Every adapter built here is marked custom. The constructor is protected, so callers
		// normally go through getCustomLogAdapter.
		this.adapterTemplateFile = adapterTemplateFile;
		this.logfilePath = logFilePath;
		setComponentType(componentType);
		setCustom(true);
	}
	
	/**
	 * This method is analogous to getCustomLogAdapter(component Type, log file path, adapter template file)
	 * where saveAsKnownAdapter is <code>true</code>.
	 * @param componentType
	 * @param logFilePath
	 * @param adapterTemplateFile
	 */
	public static CustomLogAdapter getCustomLogAdapter(String componentType, String logFilePath, File adapterTemplateFile){
		// Looks up and registers the adapter in the table of known adapters.
		return getCustomLogAdapter(componentType, logFilePath, adapterTemplateFile, true);
	}
	
	/**
	 * Returns a known custom adapter that matches the given adapter template 
	 * component type and match. If the adapterTemplateFile and component type 
	 * are null or do not match <em>any</em> known adapter  then a new adapter 
	 * is created.
	 * The first instance of a matching adapter is returned if no match 
	 * is found for the logFilePath. 
	 * @param componentType Component type of the log adapter - <code>null</code>
	 * if not known.
	 * @param logFilePath Log file path associated with this log adapter.
	 * @param adapterTemplateFile Template file for the log adapter
	 * @param saveAsKnownAdapter If saveAsKnownAdapter is false the adapter is 
	 * not saved as a known adapter; otherwise, it is saved as a known adapter. 
	 * @return
	 * A known CustomLogAdapter that matches the adapterTemplateFile, or it 
	 * matches the logFilePath if already defined, otherwise, the first custom 
	 * log adapter with a matching componentType is returned.
	 */
	public static CustomLogAdapter getCustomLogAdapter(String componentType, String logFilePath, File adapterTemplateFile,
			boolean saveAsKnownAdapter){
		
		// Unregistered adapters are neither looked up in nor added to the table.
		if (!saveAsKnownAdapter){
			return new CustomLogAdapter(componentType, logFilePath, adapterTemplateFile);
		}
		
		if (null==knownAdaptersByComponentType){
			knownAdaptersByComponentType = new Hashtable<String, ArrayList<CustomLogAdapter>>();
		}
		
		// table must contain a component type, or template file, or both
		if (null == componentType ){
			if (null == adapterTemplateFile) {
				return null;
			} else {
				// The component type is taken from the template file. If none is found there, the
				// method returns null below.
				componentType = SymptomUtils.lookForPatternKey(adapterTemplateFile);
			}
		}
		
		// must have a component type at this point...
		if (null == componentType){
			return null;
		}
		
		ArrayList<CustomLogAdapter> adaptersForComponentType = knownAdaptersByComponentType.get(componentType); 
		if (null == adaptersForComponentType){
			adaptersForComponentType = new ArrayList<CustomLogAdapter>(3);
			knownAdaptersByComponentType.put(componentType,adaptersForComponentType);
		}
		
		// && binds tighter than ||, so this branch runs when the path is not blank or the list is
		// empty. A blank path with a non-empty list returns the first entry.
		if (null!=logFilePath && logFilePath.trim().length()!=0 || adaptersForComponentType.isEmpty() ){
			// check to see if we have a match for the log file path
			for (CustomLogAdapter cla : adaptersForComponentType){
				// Will be looking for a generic adapter... 
				if (cla.getLogfilePath()==null && cla.getAdapterTemplateFile() == null){
					// A generic entry (no path, no template) is claimed and rebound to the
					// requested path and template. It is not copied.
					cla.logfilePath = logFilePath;
					cla.adapterTemplateFile = adapterTemplateFile;
					return cla;
				}
				
				if (cla.getLogfilePath()!=null && cla.getLogfilePath().equals(logFilePath)){
					// A matching path keeps the existing template unless a new one is given.
					if (null != adapterTemplateFile){
						cla.adapterTemplateFile = adapterTemplateFile;
					}
					return cla;
				}
			
			}
		} else {
			// return the first instance if nothing is found
			return adaptersForComponentType.get(0);
		}
		
		// no match for file...
		// A new instance is only used if a template file is given or the list is empty
		if (adapterTemplateFile != null || adaptersForComponentType.isEmpty()){ // add new instance
			
			// first see if there is an empty one in the list if it's not null
			if (null != adapterTemplateFile){
				// An entry without a template is reused and rebound before a new instance is
				// added.
				for (CustomLogAdapter cla: adaptersForComponentType){
					if (null == cla.getAdapterTemplateFile()){
						cla.adapterTemplateFile = adapterTemplateFile;
						cla.logfilePath = logFilePath;
						return cla;
					}
				}
			}	
			
			// create a new one
			CustomLogAdapter newAdapter = new CustomLogAdapter(componentType, logFilePath, adapterTemplateFile);
			adaptersForComponentType.add(newAdapter);
			return newAdapter;
		} else { // return generic.
			return adaptersForComponentType.get(0);
		}	
	}
	
	
	/**
	 * Gets the template file associated with this adapter.
	 * @return File object for the associated template file.
	 * Return will be null if adapter is generic
	 */
	public File getAdapterTemplateFile(){
		return adapterTemplateFile;
	}
	
	/**
	 * Removes an adapter's definitions from the given catalog, and removes 
	 * the adapter from the list of known adapters. 
	 * @param adapter Adapter to remove.
	 * @param catalog Catalog to search for the adapter's definitions.
	 * @return The list returned by the catalog, or an empty list.
	 */
	public static ArrayList<Definition> removeCustomLogAdapter(CustomLogAdapter adapter, Catalog catalog){
		// Returns an empty list for a null adapter or component type. The adapter leaves the table
		// before the catalog is searched.
		if (adapter == null){
			return new ArrayList<Definition>(0);
		}
		
		// First check the adapter & component type...
		String componentType = adapter.getComponentType();
		if (componentType == null){
			return new ArrayList<Definition>(0);
		}
		
		// Remove adapter from list
		removeAdapterFromList(adapter);
		
		// Remove all definitions associated with the adapter from the given memory model
		if (catalog != null){
			return catalog.removeDefinitionsForEventSource(adapter);
		} else {
			return new ArrayList<Definition>(0);
		}
			
	}
	
	
	/** 
	 * Removes an adapter from the table of known adapters.
	 */
	private static void removeAdapterFromList(CustomLogAdapter adapter) {
		// Lookup uses the current component type, so it must be called before that type changes.
		if (null == knownAdaptersByComponentType || null == adapter || null == adapter.getComponentType()) {
			return;
		}
		ArrayList<CustomLogAdapter> adaptersList = knownAdaptersByComponentType.get(adapter.getComponentType());
		if (null != adaptersList){
			adaptersList.remove(adapter);
		}
	}

	public String getLogfilePath() {
		return logfilePath;
	}

	/**
	 * Returns false when the file is null or yields no pattern key.
	 */
	public boolean componentTypeDifferent(File adapterTemplateFile) {
		if (null == adapterTemplateFile){
			return false;
		}
		String componentType = SymptomUtils.lookForPatternKey(adapterTemplateFile);
		if (null != componentType && !componentType.equals(getComponentType())){
			return true;
		}
		return false;
	}
	
	public void updateAdapter(String componentType, String path, File adapterTemplateFile, Catalog catalogToUpdate) 
	{
		boolean definitionsNeedUpdating = false;
		ArrayList<Definition> monitoredProblemDefsUsingEventSource = null;
		if (null != catalogToUpdate){
			// The monitored definitions are collected before this adapter is changed.
			monitoredProblemDefsUsingEventSource = catalogToUpdate.getMonitoredDefinitionsForEventSource(this);
		}
		if (componentType == null && adapterTemplateFile != null){
			componentType = SymptomUtils.lookForPatternKey(adapterTemplateFile);	
		}

		// Check component type
		if (componentType != null && !componentType.equals(getComponentType()) ){
			definitionsNeedUpdating = true;
			
			if (null == knownAdaptersByComponentType ){
				knownAdaptersByComponentType = new Hashtable<String, ArrayList<CustomLogAdapter>>();
			}

			// Remove the adapter for the list.
			removeAdapterFromList(this);
			
			// New Component Type...
			setComponentType(componentType);
			ArrayList<CustomLogAdapter> adaptersForComponentType = knownAdaptersByComponentType.get(componentType); 
			if (null == adaptersForComponentType){
				adaptersForComponentType = new ArrayList<CustomLogAdapter>(3);
				knownAdaptersByComponentType.put(componentType,adaptersForComponentType);
			}
			adaptersForComponentType.add(this);
			
		}

			
		// Check to see if the template has been modified
		if (adapterTemplateFile != null && !adapterTemplateFile.equals(getAdapterTemplateFile()))
			this.adapterTemplateFile = adapterTemplateFile;
			
		// Alter path of log adapter if changed
		if (path != null && !path.equals(getLogfilePath())){
			definitionsNeedUpdating = true;
			logfilePath = path;
		}
			
		// Tell any definitions which use this event source to update
		// their eventsource
		if ( definitionsNeedUpdating && null != catalogToUpdate && null != monitoredProblemDefsUsingEventSource){
			// Definitions are re-pointed to this adapter only when the component type or path
			// changed.
			for (Definition def : monitoredProblemDefsUsingEventSource){
				def.setEventSource(this);
			}
		}	
	}
}
