// Stand-in for the model creator of the foundations toolkit (not available from any registry).
package com.ibm.foundations.sdk.models;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.IModelCreator;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;

/**
 * Makes the FoundationsModel of foundations/foundations.xml for the model registry.
 */
public class FoundationsModelCreator implements IModelCreator
{
	public AbstractModel createEmptyModel(IFile file, IProgressMonitor monitor)
	{
		return new FoundationsModel(file);
	}

	public EntityResolver getEntityResolver()
	{
		return null;
	}
}
