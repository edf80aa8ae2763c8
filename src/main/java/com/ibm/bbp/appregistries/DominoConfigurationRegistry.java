/*
 * Supplies Domino application configurations to the timestamp-checked cache in
 * AbstractConfigurationRegistry. getNewConfiguration deserializes a DominoConfiguration from the
 * state file in the project's location, and getStateFile returns that file so the base class can
 * tell when its cached copy has gone stale. A single instance is created on the first getInstance
 * call and reused after that.
 */
package com.ibm.bbp.appregistries;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.jsdt.eclipse.dominoapp.DominoConfiguration;
import com.ibm.jsdt.eclipse.dominoapp.utils.DominoUtils;

import java.io.File;

import org.eclipse.core.runtime.Path;

public class DominoConfigurationRegistry extends AbstractConfigurationRegistry<DominoConfiguration> {

    public static final String copyright = "(C) Copyright IBM Corporation 2008."; 
    
    private static DominoConfigurationRegistry registry;

    private DominoConfigurationRegistry(){
        
    }
    
    public static DominoConfigurationRegistry getInstance(){
        if(registry == null){
            registry = new DominoConfigurationRegistry();
        }
        return registry;
    }
    
    @Override
    public DominoConfiguration getNewConfiguration(String projectName) {
    	DominoConfiguration config = null;
        try{
            // The project's userPrograms folder, resolved to a file on disk, is handed to
            // deserialize together with the state file.
            File userProgramsDir = BBPCoreUtilities.getProject(projectName).getFolder(new Path("userPrograms")).getLocation().toFile();
            return DominoConfiguration
            		.deserialize(DominoUtils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile()), userProgramsDir);
        } catch (Exception e){
            // Any exception is logged and null is returned instead.
            BBPCorePlugin.getDefault().logException(e);
            config = null;
        }
        return config;
    }

    @Override
    public File getStateFile(String projectName) {
        // The lastModified time of this file is stored in the cache key, so it must be the same
        // file that getNewConfiguration reads.
        return DominoUtils.getStateFile(BBPCoreUtilities.getProject(projectName).getLocation().toFile());
    }
}
