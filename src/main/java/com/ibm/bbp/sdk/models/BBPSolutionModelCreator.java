/*
 * Creates empty solution models for the model registry by building a BBPSolutionModel directly
 * from the given file. Unlike the descriptor creator, it looks up no other model. It declares no
 * deprecated entities and no entity resolver, and it turns source validation off.
 */
package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.IModelCreator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;

public class BBPSolutionModelCreator implements IModelCreator {
    
    /** The copyright. */
    @SuppressWarnings("unused")
    private static final String copyright =  "(C) Copyright Sample Vendor 2008, 2009.";
  
    /* (non-Javadoc)
     * @see com.ibm.eec.fef.core.models.IModelCreator#createEmptyModel(org.eclipse.core.resources.IFile, org.eclipse.core.runtime.IProgressMonitor)
     */
    public AbstractModel createEmptyModel(IFile file, IProgressMonitor monitor)  {
        BBPSolutionModel solutionModel = new BBPSolutionModel(file);
        // The monitor is kept on the model so its later loading can report progress; it may be
        // whatever the registry passed in, including null.
        solutionModel.setLoadingProgressMonitor(monitor);
        return solutionModel;
    }
    
    public List getDeprecatedEntities() {
        return null;
    }
    
    public EntityResolver getEntityResolver() {
        return null;
    }
    
    /**
     * Returning false turns source validation off for solution models built here.
     */
    public boolean shouldValidateSource() {
        return false;
    }

}
