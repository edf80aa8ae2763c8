/*
 * Builds the empty in-memory model for a BBP descriptor file by pairing a new BBPModel with the
 * solution model of the same project. It reports no deprecated entities and no entity resolver,
 * and it turns source validation off.
 */
package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.IModelCreator;
import com.ibm.eec.fef.core.models.ModelRegistry;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;

public class BBPModelCreator implements IModelCreator {
    
    /** The copyright. */
    private static final String copyright =  "(C) Copyright Sample Vendor 2008, 2009.";
  
    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.IModelCreator#createEmptyModel(org.eclipse.core.resources.IFile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public AbstractModel createEmptyModel(IFile file, IProgressMonitor monitor)  {
        // The solution model always comes from the fixed path bbp/bbpSolution.xml in the
        // descriptor's project, whatever the descriptor file is called. The cast throws
        // ClassCastException if the registry returns any other model type for that file.
        BBPSolutionModel solutionModel = (BBPSolutionModel)ModelRegistry.getModel(file.getProject().getFile("bbp/bbpSolution.xml"), true, monitor);
        return new BBPModel(file, solutionModel);
    }
    
    public List getDeprecatedEntities() {

    	return null;
    }
    
    public EntityResolver getEntityResolver() {

    	return null;
    }
    
    /**
     * Returning false turns source validation off for descriptor models built here.
     */
    public boolean shouldValidateSource() {
    	return false;
    }
}
