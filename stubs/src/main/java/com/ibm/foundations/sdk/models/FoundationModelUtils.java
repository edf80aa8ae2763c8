// Stand-in for the com.ibm.foundations.sdk.models class FoundationModelUtils of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.foundations.sdk.models;

import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;

/**
 * Saving of foundations descriptors.
 */
public class FoundationModelUtils
{
	/**
	 * Writes the descriptor and its resource bundle when the model changed since it was read or
	 * saved, or always when force is true.
	 */
	public static void saveFoundationsModel(FoundationsModel model, boolean force)
	{
		if (!force && model.getLastModified() == 0)
		{
			return;
		}
		IFile file = model.getFile();
		try
		{
			ModelRegistry.setIgnoreChanges(file, true);
			String text = DOMHandler.writeDOM((Document) model.getNode());
			file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), IFile.FORCE, null);
			ModelRegistry.setLastRead(file);
			IFile bundle = file.getProject().getFile(FoundationsModel.RESOURCE_BUNDLE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			model.getResourceProperties().store(out, null);
			if (bundle.exists())
			{
				bundle.setContents(new ByteArrayInputStream(out.toByteArray()), IFile.FORCE, null);
			}
			else
			{
				bundle.create(new ByteArrayInputStream(out.toByteArray()), IFile.FORCE, null);
			}
			model.markSaved();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot save " + file.getFullPath(), e); //$NON-NLS-1$
		}
		finally
		{
			ModelRegistry.setIgnoreChanges(file, false);
		}
	}
}
