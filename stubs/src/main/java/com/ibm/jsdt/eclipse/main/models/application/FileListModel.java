// Stand-in for the com.ibm.jsdt.eclipse.main.models.application class FileListModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.application;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.jsdt.eclipse.main.MainPlugin;

import org.w3c.dom.Element;

/**
 * A fileList of an application descriptor. The directory the files were last taken from is kept
 * in the toolkit's preferences under a key made of the application id and the list's id.
 */
public class FileListModel extends AbstractModel
{
	protected void setupModel()
	{
	}

	/**
	 * "savedPath.&lt;application id&gt;.&lt;fileList id&gt;", or "" when the list has no id.
	 */
	public String getSavedPathKey()
	{
		String id = getNode() instanceof Element ? ((Element) getNode()).getAttribute("id") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (id.length() == 0)
		{
			return ""; //$NON-NLS-1$
		}
		String applicationId = ""; //$NON-NLS-1$
		for (AbstractModel m = getParentModel(); m != null; m = m.getParentModel())
		{
			if (m instanceof ApplicationModel)
			{
				applicationId = ((ApplicationModel) m).getID();
			}
		}
		return "savedPath." + applicationId + "." + id; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The saved directory, or null when none is saved. */
	public String getSavedPath()
	{
		String key = getSavedPathKey();
		if (key.length() == 0)
		{
			return null;
		}
		String path = MainPlugin.getDefault().getPluginPreferences().getString(key);
		return path == null || path.length() == 0 ? null : path;
	}
}
