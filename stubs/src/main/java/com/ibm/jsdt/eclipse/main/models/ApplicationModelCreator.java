// Stand-in for a model creator of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.IModelCreator;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;

/**
 * Makes the ApplicationModel of an application descriptor (*.axml) for the model registry.
 */
public class ApplicationModelCreator implements IModelCreator
{
	public AbstractModel createEmptyModel(IFile file, IProgressMonitor monitor)
	{
		return new ApplicationModel(file);
	}

	public EntityResolver getEntityResolver()
	{
		return null;
	}
}
