/*
 * Supplies PHP application configurations to the timestamp-checked cache in
 * AbstractConfigurationRegistry, through one lazily created shared instance. The parsed
 * Configuration and the staleness check come from the same file, since getNewConfiguration reads
 * whatever getStateFile returns.
 */
package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.phpapp.Configuration;
import com.ibm.jsdt.eclipse.phpapp.util.Utils;

import java.io.File;

public class PHPConfigurationRegistry extends AbstractConfigurationRegistry<Configuration> {

    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
    
    private static PHPConfigurationRegistry registry;

    private PHPConfigurationRegistry(){
        
    }
    
    public static PHPConfigurationRegistry getInstance(){
        if(registry == null){
            registry = new PHPConfigurationRegistry();
        }
        return registry;
    }
    
    @Override
    public Configuration getNewConfiguration(String projectName) {
    	Configuration config = null;
        try{
            // Reusing getStateFile keeps the parsed file and the file whose timestamp is cached
            // the same.
            return Utils.deserialize(getStateFile(projectName));
        } catch (Exception e){
            // On any exception the error is logged and null is returned.
            BBPCorePlugin.getDefault().logException(e);
            config = null;
        }
        return config;
    }

    @Override
    public File getStateFile(String projectName) {
        // The state file is resolved from the project's location on disk.
        return Utils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile());
    }
}
