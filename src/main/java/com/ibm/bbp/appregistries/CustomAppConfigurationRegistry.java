/*
 * Supplies custom application configurations to the timestamp-checked cache in
 * AbstractConfigurationRegistry. getNewConfiguration reads a CustomAppInfo from the project's
 * state file, and getStateFile names that same file so the base class can compare its
 * last-modified time with the cached entry. One shared instance is handed out through getInstance.
 */
package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppUtils;

import java.io.File;

import org.eclipse.core.runtime.Path;

public class CustomAppConfigurationRegistry extends
		AbstractConfigurationRegistry<CustomAppInfo> {
	
    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
	
	private static CustomAppConfigurationRegistry registry;

	private CustomAppConfigurationRegistry(){
		
	}
	
	/**
	 * Creates the single instance on the first call and returns it after that; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static CustomAppConfigurationRegistry getInstance(){
		if(registry == null){
			registry = new CustomAppConfigurationRegistry();
		}
		return registry;
	}
	
	@Override
	public CustomAppInfo getNewConfiguration(String projectName) {
		CustomAppInfo config = null;
		try{
			// The project's userPrograms folder, resolved to a location on disk, is passed to
			// deserialize along with the state file.
			File userProgramsDir = BBPCoreUtilities.getProject(projectName).getFolder(new Path("userPrograms")).getLocation().toFile();
			
			return CustomAppInfo.deserialize(CustomAppUtils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile()), userProgramsDir);
		} catch (Exception e){
            // Any exception is logged and null is returned, which getComponentConfiguration passes
            // back to its caller.
            BBPCorePlugin.getDefault().logException(e);
            config = null;
		}
		return config;
	}

	@Override
	public File getStateFile(String projectName) {
		// Must name the file that getNewConfiguration reads, because its lastModified time is what
		// the cache key stores.
		return CustomAppUtils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile());
	}
}
