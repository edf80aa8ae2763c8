package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPSourceExportWizardPage;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class BBPSourceExportWizard extends Wizard implements IExportWizard
{
	
	private static final String              copyright                                = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
	
	public static final String				 BBP_SOURCE_EXPORT_LOCATION_PREFERENCE    = "bbpSourceExportLocationPreference";
	public static final String				 BBP_SOURCE_EXPORT_DEPLOYMENT_PACKAGE_PREFERENCE = "bbpSourceExportDeploymentPackagePreference";
	public static final String				 DEPLOYMENT_PACKAGE_LOCATION_PROPERTIES   = "deploymentPackageLocations.properties";
	/**
	 * The export wizard page
	 * <p>
	 * <strong>WARNING:</strong> DO NOT DO ANYTHING REFERENCING THIS IN THE getExportPage method without
	 *  having a call to lazy-loading ensuring that this export page exists prior. 
	 * </p>
	 *
	 */
	private BBPSourceExportWizardPage         exportPage;

	/**
	 * The initial workbench selection
	 */
	private IStructuredSelection             selection;
	
	private static final String              SOURCE_ZIP_EXTENSION           = "_source.zip";

	public BBPSourceExportWizard()
	{
		super();
		setWindowTitle(BBPUiPlugin.getResourceString("sourceExportWizard.title"));
		setHelpAvailable(true);
	}

	@Override
	public void addPages()
	{
		exportPage = getExportPage(selection);
		exportPage.setWizard(this);

		addPage(exportPage);
	}

	/**
	 * Copies the selected project and its related projects into a temporary directory and zips them
	 * into the export directory.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// These are one-element arrays so the anonymous runnable below can set the outcome.
		// Captured locals must stay effectively final.
		final boolean[] success = {true};
		final String[] errorMessage = new String[1];

		// Create the destination directory to export into
		final File exportDirectory = new File(exportPage.getExportDirectory());
		if (!exportDirectory.exists())
		{
			// The user must confirm before a missing export directory is created.
			success[0] = MessageDialog.openConfirm(getShell(), BBPUiPlugin.getResourceString("exportWizard.createDirectory"),
			        BBPUiPlugin.getResourceString("exportWizard.createDirectoryPrompt", new String[] { exportDirectory.getAbsolutePath() })); //$NON-NLS-1$ //$NON-NLS-2$
			if (success[0])
			{
				success[0] &= exportDirectory.mkdirs();
			}
		}

		if (success[0])
		{
			final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			final IProject project = root.getProject(exportPage.getProject());
			
			// All projects are staged in a fresh temporary directory and zipped as one tree.
			final File tempDir = new File(BBPCoreUtilities.getUniqueTempDir());
			final boolean exportPackages = exportPage.shouldExportDeploymentPackages();
			
			tempDir.mkdirs();
			
			// Examining if the file is actually writable
			try
			{				
				// Opening the target zip for writing is a writability probe: it creates or
				// truncates the file and leaves it empty. If a later step fails, the empty file is
				// deleted again.
				FileOutputStream tempFos = new FileOutputStream(exportDirectory.getAbsolutePath() + "/" + project.getName() + SOURCE_ZIP_EXTENSION);
				tempFos.close();
			}
			catch (Exception e)
			{
				success[0] = false;
				errorMessage[0] = e.getMessage();
			}
		
			if (success[0] && !exportDirectory.exists())
			{
				success[0] = MessageDialog.openConfirm(getShell(), BBPUiPlugin.getResourceString("exportWizard.createDirectory"),
			        BBPUiPlugin.getResourceString("exportWizard.createDirectoryPrompt", new String[] { exportDirectory.getAbsolutePath() })); //$NON-NLS-1$ //$NON-NLS-2$
				if (success[0])
				{
					success[0] &= exportDirectory.mkdirs();
				}
			}
			
			try
			{
				if (success[0])
				{			
					//Consider the copying operation to have a maximum of "100" units of work
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
					// The runnable is forked and cancelable. It runs off the UI thread and reports
					// back only through success and errorMessage.
					dialog.run(true, true, new IRunnableWithProgress() 
					{							
						@SuppressWarnings("restriction")
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
						{
							try
							{
								Properties deploymentPackageLocationProperites = new Properties();
								
								int totalWork = 100;
								monitor.beginTask(BBPUiPlugin.getResourceString("sourceExportWizard.exportingFiles"), totalWork);
		
								// Save this for next time we export
								savePreferences(exportDirectory.getAbsolutePath(), Boolean.toString(exportPackages));
									
								// Map of selected project names to the sizes of their directories
								Map<String, Long> projectSizeMap = new HashMap<String, Long>();
								// Gets the sizes of all the selected projects
								IProject[] projects = getProjects(project);
								long totalBytes = 0;
								for ( IProject aProject : projects )
								{
									long bytes = BBPCoreUtilities.getDirectorySize(new File(aProject.getLocation().toOSString()));
									projectSizeMap.put(aProject.getName(), bytes);
									totalBytes += bytes;
								}
								
								// Only one half of the operation is the file copying, the rest is the zipping operation
								int copyWork = totalWork / 2;
								
								BBPSolutionModel solutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(project.getFile("bbp/bbpSolution.xml"));
								String missingPackageString = "";
								
								for ( IProject aProject : projects )
								{									
									monitor.subTask(BBPUiPlugin.getResourceString("sourceExportWizard.copyingProject", new String[] { aProject.getName() }));
									// The non-short-circuit & keeps copying the remaining projects
									// after one copy fails. The final zip is still skipped later.
									success[0] = success[0] & BBPCoreUtilities.copyDirectory(aProject.getLocation().toOSString(), tempDir.getAbsolutePath() + "/" + aProject.getName(), false, false);
									
									// For custom application projects, the matching solution
									// component is found by project name. If none matches, no
									// location is recorded and the package zip is named after the
									// project.
									if ( aProject.hasNature("com.ibm.jsdt.eclipse.main.customApplicationProjectNature") )
									{
										ISolutionComponent component = null;
										for ( ISolutionComponent comp : solutionModel.getComponentList() )
										{
											if ( comp.getProject().equals(aProject.getName()))
											{
												component = comp;
												break;
											}
										}										
										
										CustomAppInfo info = CustomAppConfigurationRegistry.getInstance().getNewConfiguration(aProject.getName());
										String path = info.getImageDirectoryPath();									
										
										// Add the properties
										if ( component != null && path != null )
										{
											deploymentPackageLocationProperites.put(component.getId(), path);
										}										
										
										if ( exportPackages && path != null && !path.trim().equals("") )
										{	
											String zipFileName = component == null ? aProject.getName() : component.getTitle();
											// Assume the zip location is rather the directory itself
											File imagePath = new File(path);

											if ( imagePath.exists() && imagePath.isDirectory() )
											{
												// Package zips are placed under productImages in the
												// staging directory, so they end up inside the final
												// source zip.
												success[0] &= BBPCoreUtilities.createZipFile(imagePath.getAbsolutePath(), tempDir.getAbsolutePath() + "/productImages/", zipFileName + ".zip", monitor);
											}
											else
											{												
												// Add the missing file the list of missing packages
												if ( !missingPackageString.equals("") )
												{
													missingPackageString += ", ";  
												}												
												missingPackageString += zipFileName;
												
												errorMessage[0] = BBPUiPlugin.getResourceString("sourceExportWizard.cannotFindPackage", new String[]{missingPackageString, project.getName() + SOURCE_ZIP_EXTENSION, exportDirectory.getAbsolutePath() });
												BBPUiPlugin.getDefault().logErrorMessage(errorMessage[0]);											
											}											
										}
									}
									
									// Factor in the proportion of bytes for this project
									double percentageOfBytes = (double)projectSizeMap.get(aProject.getName()) / (double) totalBytes;
									// The copy phase gets half of the work units, split by each
									// project's share of the total bytes. For example, 100 of 400
									// bytes gives (int)(50 * 0.25) = 12 units. If totalBytes is 0,
									// the division yields NaN and the cast gives 0.
									monitor.worked((int)((double)copyWork * percentageOfBytes));
									// Cancelling stops copying further projects and marks the
									// export as failed, so the zip is not written and the cancel
									// notice shows as an error dialog.
									if ( monitor.isCanceled() )
									{
										success[0] = false;
										errorMessage[0] = BBPUiPlugin.getResourceString("sourceExportWizard.exportCancelled");
										break;
									}
								}				
								
								/**
								 * Put all deployment package locations into the properties file
								 */
								File deploymentPackagePropertiesFile = new File(tempDir.getAbsolutePath(), DEPLOYMENT_PACKAGE_LOCATION_PROPERTIES);
								// The properties file is written at the root of the staging
								// directory, so the zip carries the component id to image
								// directory mapping.
								FileOutputStream fos = new FileOutputStream(deploymentPackagePropertiesFile);
								deploymentPackageLocationProperites.store(fos, null);
								fos.close();
								
								// Zip up all the files
								if (success[0]) {								
									success[0] = success[0] & BBPCoreUtilities.createZipFile(tempDir.getAbsolutePath(), exportDirectory.getAbsolutePath(), project.getName() + SOURCE_ZIP_EXTENSION, monitor);
								}
								
								int zipWork = totalWork / 2;
								monitor.worked(zipWork);							
							}
							catch (Exception ce)
							{
								BBPUiPlugin.getDefault().logException(ce);
								success[0] = false;
							}				
						}
					});

					if ( success[0] )
					{
						if ( errorMessage[0] == null )
						{
							MessageDialog.openInformation(
									getShell(), 
									BBPUiPlugin.getResourceString("sourceExportWizard.exportSuccess"), 
									BBPUiPlugin.getResourceString("sourceExportWizard.exportedTo", new String[] { project.getName() + SOURCE_ZIP_EXTENSION, exportDirectory.getAbsolutePath() }));
						}
						else
						{							
							MessageDialog.openInformation(
									getShell(), 
									BBPUiPlugin.getResourceString("sourceExportWizard.exportSuccess"), 
									errorMessage[0]);
						}
					}
					else
					{
						if ( errorMessage[0] == null )
						{
							MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("error"), BBPUiPlugin.getResourceString("sourceExportWizard.exportError"));
						}
						else
						{
							MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("error"), errorMessage[0]);
						}
						// On failure, any partial or empty zip left at the target is removed.
						new File(exportDirectory.getAbsolutePath(), project.getName() + SOURCE_ZIP_EXTENSION).delete();
					}
				}
				else if (errorMessage != null)
				{
					new File(exportDirectory.getAbsolutePath(), project.getName() + SOURCE_ZIP_EXTENSION).delete();
					MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("error"), errorMessage[0]);
				}
			}
			catch (Exception ex)
			{
				BBPUiPlugin.getDefault().logException(ex);
				success[0] = false;
			}
			// Once created, the staging directory is removed on every path. A failed removal also
			// makes finish return false.
			success[0] = success[0] & BBPCoreUtilities.removeDir(tempDir);
		}
		// Returning false keeps the wizard open. This happens when the user declines to create the
		// directory, mkdirs fails, or the export fails.
		return success[0];
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.selection = selection;
	}
	
	/*
	 * WARNING: DO NOT DO ANYTHING REFERENCING THIS IN THE getExportPage method without
	 *  having a call to lazy-loading ensuring that this export page exists prior. 
	 */
	public BBPSourceExportWizardPage getExportPage(IStructuredSelection selection)
	{
		// The page is created lazily with the selection passed in, so it must not be used before
		// this first call.
		if ( this.exportPage == null )
		{
			this.exportPage = new BBPSourceExportWizardPage("exportPage", selection);
		}
		return this.exportPage;
	}
	
	/**
	 * Gets all of the projects that should be exported
	 * 
	 * @return The root project itself, its base solution project and the accessible
	 * application projects referenced by the root project
	 */
	public IProject[] getProjects(IProject rootProject)
	{
		// The order is the root project, then the solution project from bbp/bbpSolution.xml, then
		// referenced application projects.
		List<IProject> projects = new ArrayList<IProject>();
		
		// Workspace root used to look up the solution project
		IWorkspaceRoot root = rootProject.getWorkspace().getRoot();
		
		// Add the root project that this wizard was opened from
		projects.add(rootProject);
		
		// Add the base OOTB solution project
		BBPSolutionModel solutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(rootProject.getFile("bbp/bbpSolution.xml"));
		projects.add(root.getProject(solutionModel.getSolutionProject().getName()));
		
		try
		{
			// Find all of the application projects referenced by the root project
			for ( IProject project : rootProject.getReferencedProjects() )
			{				
				// isAccessible is checked first because hasNature throws for a project that is
				// closed or missing.
				if (project.isAccessible() && project.hasNature("com.ibm.jsdt.eclipse.main.applicationProjectNature") )
				{
					projects.add(project);
				}
			}
		}
		catch (CoreException e)
		{
			BBPUiPlugin.getDefault().logException(e);
		}
		return projects.toArray(new IProject[]{});
	}
	
	/**
	 * Persist the new preferences
	 * @param location where the zip file will reside
	 * @param exportDeploymentPackages true or false to denote if the deployment packages should be exported
	 */
	public void savePreferences(String location, String exportDeploymentPackages)
	{		
		// The package choice is stored as the string form of a boolean.
		BBPUiPlugin.getDefault().getPreferenceStore().setValue(BBP_SOURCE_EXPORT_LOCATION_PREFERENCE, location);
		BBPUiPlugin.getDefault().getPreferenceStore().setValue(BBP_SOURCE_EXPORT_DEPLOYMENT_PACKAGE_PREFERENCE, exportDeploymentPackages);
		BBPUiPlugin.getDefault().savePluginPreferences();
	}
	
}
