// Stand-in for the project natures of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The toolkit's solution, application and custom application project natures (declared in the
 * SDK UI plug-in's plugin.xml under their toolkit ids). They only mark the kind of project; the
 * SDK's builders and wizards ask for them with hasNature.
 */
public class ToolkitProjectNature implements IProjectNature
{
	private IProject project;

	public void configure()
	{
	}

	public void deconfigure()
	{
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
