// Stand-in for the toolkit's page checking a custom application's program files location (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.bbp.pages;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;

/**
 * Shows where a custom application's installation image and response file are expected and
 * whether they are there; Finish refreshes the project so files copied there are picked up.
 */
public class CustomAppImageLocationEditPage extends EasyWizardPage
{
	private final CustomAppInfo config;
	private final IProject project;

	public CustomAppImageLocationEditPage(CustomAppInfo config, IProject project)
	{
		super("customAppImageLocation", null); //$NON-NLS-1$
		this.config = config;
		this.project = project;
		setTitle("Program Files Location"); //$NON-NLS-1$
		setDescription("Check the location of the installation image and the response file."); //$NON-NLS-1$
	}

	public void doCreateControl(Composite parent)
	{
		parent.setLayout(new GridLayout(2, false));
		row(parent, "Installation image:", config == null || !config.getHasInstallationImage() ? null : config.getImageDirectoryPath()); //$NON-NLS-1$
		row(parent, "Response file:", config == null || !config.getHasResponseFile() ? null : config.getResponseFilePath()); //$NON-NLS-1$
	}

	private void row(Composite parent, String label, String path)
	{
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (path == null)
		{
			text.setText("(none)"); //$NON-NLS-1$
		}
		else
		{
			text.setText(path + (new File(path).exists() ? "" : "  (not found)")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public boolean performFinish()
	{
		try
		{
			if (project != null && project.exists())
			{
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			return true;
		}
		catch (CoreException e)
		{
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
