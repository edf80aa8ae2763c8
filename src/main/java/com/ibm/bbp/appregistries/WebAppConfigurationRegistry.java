/*
 * Supplies web application configurations to the timestamp-checked cache in
 * AbstractConfigurationRegistry, through one lazily created shared instance. getNewConfiguration
 * parses the file that getStateFile names, so the cached Configuration and the stored modification
 * time come from the same file.
 */
package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;
import com.ibm.jsdt.eclipse.webapp.util.Utils;

import java.io.File;

public class WebAppConfigurationRegistry extends AbstractConfigurationRegistry<Configuration> {

    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
    
    private static WebAppConfigurationRegistry registry;

    private WebAppConfigurationRegistry(){
        
    }
    
    public static WebAppConfigurationRegistry getInstance(){
        if(registry == null){
            registry = new WebAppConfigurationRegistry();
        }
        return registry;
    }
    
    @Override
    public Configuration getNewConfiguration(String projectName) {
    	Configuration config = null;
        try{
            // The second argument to deserialize is null here, where the custom and Domino
            // registries pass a userPrograms folder.
            return Configuration.deserialize(getStateFile(projectName), null);
        } catch (Exception e){
            // Any exception is logged and null is returned.
            BBPCorePlugin.getDefault().logException(e);
            config = null;
        }
        return config;
    }

    @Override
    public File getStateFile(String projectName) {
        return Utils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile());
    }
}
