// Stand-in for the forms editor framework's model creator contract (not available from any registry).
package com.ibm.eec.fef.core.models;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;

/**
 * Makes the (unread) model for one kind of file; ModelRegistry then reads the file into it.
 */
public interface IModelCreator
{
	public AbstractModel createEmptyModel(IFile file, IProgressMonitor monitor);

	public EntityResolver getEntityResolver();
}
