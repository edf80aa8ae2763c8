/*
 * Supplies database project configurations to the timestamp-checked cache in
 * AbstractConfigurationRegistry. getNewConfiguration builds a DatabaseProjectInfo from the
 * project's state file, and getStateFile reports the file whose modification time the base class
 * compares with its cached entry.
 */
package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.dbapp.DbAppUtils;

import java.io.File;

/**
 * This class keeps track of configurations for database Projects.
 * 
 * @see AbstractConfigurationRegistry
 */
public class DbAppConfigurationRegistry extends
		AbstractConfigurationRegistry<DatabaseProjectInfo> {

    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
	
	private static DbAppConfigurationRegistry registry;

	private DbAppConfigurationRegistry(){
		
	}
	
	/**
	 * Creates the single shared instance on the first call and reuses it afterwards.
	 */
	public static DbAppConfigurationRegistry getInstance(){
		if(registry == null){
			registry = new DbAppConfigurationRegistry();
		}
		return registry;
	}
	
	@Override
	public DatabaseProjectInfo getNewConfiguration(String projectName) {
		DatabaseProjectInfo config = null;
		try{
			// The state file is looked up here from the project itself, while getStateFile looks
			// it up from the project's location on disk.
			config = new DatabaseProjectInfo(DbAppUtils.getStateFile(BBPCoreUtilities.getProject(projectName)));
		} catch (Exception e){
            // Any failure is logged and turned into a null result.
            BBPCorePlugin.getDefault().logException(e);
            config = null;
		}
		return config;
	}

	@Override
	public File getStateFile(String projectName) {
		return DbAppUtils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile());
	}
}
