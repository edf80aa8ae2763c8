/*
 * Imports a zipped template of workspace projects. A first pass over the archive reads every
 * .project entry and sorts the projects by nature string into one BBP project, one solution
 * project and any number of application projects. Each project is then extracted into the
 * workspace. The BBP project takes the chosen name; the others take free names. Afterwards the BBP
 * project gets a fresh UUID, its default symptom catalog and message bundle are moved to that
 * UUID, translation files and component references follow the renamed projects, and the models are
 * saved. The work runs on a worker thread under a progress dialog, and error dialogs are sent back
 * to the UI thread with syncExec.
 */
package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPTemplateImportWizardPage;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * BBP Template import wizard.
 */
public class BBPTemplateImportWizard extends Wizard implements IImportWizard {
	
	/**
	 * Copyright statement.
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2009, 2010."; //$NON-NLS-1$
	
	/**
	 * Created lazily by getImportPage, so addPages and performFinish work with the same page
	 * instance.
	 */
	private BBPTemplateImportWizardPage importPage;
	
	/**
	 * Used both to spot project descriptor entries and, through its length, to cut the entry name
	 * down to the project folder.
	 */
	private static final String DOT_PROJECT = ".project"; //$NON-NLS-1$
	
	/**
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean performFinish() {
		// A one-element array lets the anonymous runnables, which can only capture final locals,
		// write the result that is read after dialog.run returns.
		final boolean[] success = {true};
		Shell shell = getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		try {
			// The first true forks the runnable onto a worker thread and the second makes it
			// cancelable, which is why every dialog below goes through Display.syncExec.
			dialog.run(true, true, new IRunnableWithProgress() {

				@Override
				@SuppressWarnings("unchecked")
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Declared outside the try so the finally block can close the archive on every
					// path.
					ZipFile zipFile = null;
					try {
						// An empty string means no project of that kind was found. If several
						// descriptors carry the same nature, the last one read wins for the BBP
						// and solution names.
						String bbpProject = "";
						Set<String> applicationProjects = new HashSet<String>();
						String solutionProject = "";
						BufferedInputStream bis;
						boolean isFixProject = false;
						int entryCount = 0;
						zipFile = new ZipFile(getImportPage().getFile());
						Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
						// A total of -1 gives an indeterminate progress bar, because the number of
						// entries is not known in advance.
						monitor.beginTask(BBPUiPlugin.getResourceString("templateImportWizard.readingZipFile"), -1);
						// Cancelling stops the scan early, and the cancel check that follows the
						// loop then skips all extraction.
						while (entries.hasMoreElements() && !monitor.isCanceled()) {
							ZipEntry entry = entries.nextElement();
							entryCount++;
							String name = entry.getName();
							
							monitor.subTask(BBPUiPlugin.getResourceString("templateImportWizard.processingFile", new String[] {name}));
							if (name.endsWith(DOT_PROJECT)) {
								// The descriptor text is only searched for nature markers, so it
								// is read into one string.
								bis = new BufferedInputStream(zipFile.getInputStream(entry));
								byte[] bytes = new byte[4 * 1024];
								StringBuffer buf = new StringBuffer();
								while (bis.read(bytes)!=-1) {
									buf.append(new String(bytes));
								}
								bis.close();
								String fileContents = buf.toString();
								// For example, "MyBbp/.project" becomes "MyBbp/" after the suffix
								// is cut, and "MyBbp" once trailing slashes are removed.
								String projectName = BBPCoreUtilities.removeTrailingSlashes(name.substring(0, name.length() - DOT_PROJECT.length()));
								// The BBP nature is tested first, so a descriptor that also lists
								// an application or solution nature counts as the BBP project. The
								// fix-project natures are only looked at inside this branch.
								if(fileContents.contains("<nature>com.ibm.bbp.sdk.core.BBPProjectNature</nature>")) {
									bbpProject = projectName;
									if(fileContents.contains("<nature>com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature</nature>")
											|| fileContents.contains("<nature>com.ibm.bbp.sdk.core.BBPInterimFixProjectNature</nature>")) {
										isFixProject = true;
									}
								}
								else if(fileContents.contains("<nature>com.ibm.jsdt.eclipse.main.applicationProjectNature</nature>")) {
									applicationProjects.add(projectName);
								}
								else if(fileContents.contains("<nature>com.ibm.jsdt.eclipse.main.solutionProjectNature</nature>")) {
									solutionProject = projectName;
								}
							}
						}
						
						if(!monitor.isCanceled()) {
							// Both a BBP and a solution project are required, but zero application
							// projects is accepted.
							if((bbpProject.equals("") || solutionProject.equals(""))) {
								// we needed to see one project of each type or we have an invalid source
								/*
								 * template file
								 */
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("templateImportWizard.invalidSourceTitle"), 
												BBPUiPlugin.getResourceString("templateImportWizard.invalidSourceMessage"));
									
										success[0] = false;
									}
								});
								
							} else {
								
								/*
								 * we already read the bbp project, application projects and solution project name from the
								 * zip file so now we'll copy the project files from the zip to the local workspace with
								 * their original names if the names aren't already being used else we'll search for an
								 * unused project name and assign that...
								 */
								IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
								// An array so the error runnable can read the name even though it
								// can be replaced by the user's custom name.
								final String[] newBbpProject = {bbpProject};
								
								if (!getImportPage().getNewProjectName().equals("")) {
									// user typed a custom name in - use that instead
									newBbpProject[0] = getImportPage().getNewProjectName();
								}
								
								// The BBP project is not given a unique name like the others: if
								// the name is taken, the import stops with an error.
								if(NewProjectWizardUtils.projectExists(newBbpProject[0], null)) {
									Display.getDefault().syncExec(new Runnable() {
										@Override
										public void run() {
											MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("templateImportWizard.projectExistsTitle"), 
													BBPUiPlugin.getResourceString("templateImportWizard.projectExistsMessage", new String[] {newBbpProject[0]}));
										
											success[0] = false;
										}
									});
								} else {
									Map<String, String> applicationNameMap = new HashMap<String, String>();
									
									String newSolutionProject = solutionProject;
									if(success[0]) {
										// Extraction order is BBP project, then solution, then
										// applications, and each step runs only if the previous
										// ones succeeded. Only the BBP project is created with an
										// explicit nature; the others pass null.
										success[0] = extractProject(bbpProject, newBbpProject[0], zipFile, monitor,
												new String[]{"com.ibm.bbp.sdk.core.BBPProjectNature"});
									}
									if(success[0]) {
										// The solution project keeps its template name unless that
										// name is taken, in which case a numbered name is chosen.
										newSolutionProject = getUniqueProjectName(solutionProject);
										success[0] = extractProject(solutionProject, newSolutionProject, zipFile, monitor, null);
									}
										
									if(success[0]) {
										// Each old-to-new name pair is recorded so the component
										// update further down can retarget every application. The
										// loop stops at the first failure or on cancel.
										for (String app : applicationProjects) {
											String newAppProjectName = getUniqueProjectName(app);
											applicationNameMap.put(app, newAppProjectName);
											success[0] = extractProject(app, newAppProjectName, zipFile, monitor, null);
											
											if(success[0] && !monitor.isCanceled()) {
												// if the name changed, update the src folder name under the application project
												// to match the project name
												if(!newAppProjectName.equals(app)) {
													// The template's source folder is src/<template
													// name>. For example, if "Inst" is imported as
													// "Inst1", src/Inst is moved to src/Inst1 so the
													// folder matches the project.
													IProject newAppProject = ResourcesPlugin.getWorkspace().getRoot().getProject(newAppProjectName);
													// get the old source folder
													IFolder oldApplicationSource = newAppProject.getFolder(new StringBuilder("src/").append(app).toString());
													// move it to the new path name
													oldApplicationSource.move(newAppProject.getFolder(new StringBuilder("src/").
																							append(newAppProjectName).toString()).getFullPath(), true, null);
											
													// The refresh lets the workspace see the moved
													// folder before JDT rebuilds the classpath.
													MainPlugin.refreshLocal(root.getProject(newAppProjectName), IResource.DEPTH_INFINITE, null);
													IJavaProject javaProject = JavaCore.create(newAppProject);
													
													// reset the classpath
													IClasspathEntry[] classpathEntries = new IClasspathEntry[]{};
											        // The classpath is emptied and then rebuilt with
											        // solution and application entries under the new
											        // name, so no entry still points at the old source
											        // path.
											        javaProject.setRawClasspath(classpathEntries, null);
											        NewProjectWizardUtils.createSolutionProjectClasspathEntries(newAppProject, null);
											        NewProjectWizardUtils.createApplicationProjectClasspathEntries(newAppProject, newAppProjectName);
												}
											} else {
												break;
											}
										}
									}
									
									if(success[0]) {
										// refresh the new BBP project
										MainPlugin.refreshLocal(root.getProject(newBbpProject[0]), IResource.DEPTH_INFINITE, null);
										
										/*
										 * now we need to replace any references to the old BBP project name with the
										 * new BBP project name, update the solution project name, and change the application
										 * project name if any were changed
										 */
										BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(root.getProject(newBbpProject[0]).getFile("bbp/BBP.xml"));
										// The old UUID is kept because the old catalog, its
										// properties bundle, the messageBundle references and the
										// component toolkit ids are all looked up by it before the
										// UUID is replaced.
										String oldUuid = bbpModel.getUUID();
										// The seed is the current time plus the hash code of the
										// array that holds the name. The result has the form
										// "com.ibm.bbp.jsdt.<name>_<hex of a random long>".
										long seed = Calendar.getInstance().getTimeInMillis();
										seed += newBbpProject.hashCode();
										Random random = new Random(seed);
										String uuid = "com.ibm.bbp.jsdt." + newBbpProject[0] + "_" + Long.toHexString(random.nextLong());
										ProblemMonitoringModel problemMonitoringModel = bbpModel.getProblemMonitoringModel();
										IFolder catalogDir = bbpModel.getProject().getFolder("bbp/symptomCatalogs");
										// The default catalog file is named <UUID>.symptom under
										// bbp/symptomCatalogs.
										String oldCatalogUri = bbpModel.getUUID() + ".symptom";
										Catalog defaultCatalog = null;
										IFile oldCatalogFile = catalogDir.getFile(oldCatalogUri);
										defaultCatalog = new Catalog(oldCatalogFile.getLocation().toOSString());
										CatalogModel defaultCatalogModel = 	problemMonitoringModel.getCatalogsModel().getCatalogModelByURI(oldCatalogUri);	
										// If the catalogs model has no entry for the old catalog
										// URI, nothing is retargeted there.
										if (defaultCatalogModel != null)
										{
											defaultCatalogModel.setCatalogURI(uuid + ".symptom");
										}
										
										// The message bundle is copied under the new UUID now; the
										// old file is deleted only after the new catalog is saved.
										// Properties.store rewrites the file with its own header
										// lines.
										File oldPropertiesFile = new File(defaultCatalog.getResourcesFolderPath() + "/" + oldUuid + ".properties");
										if(oldPropertiesFile.exists()) {
											Properties oldProperties = new Properties();
											FileInputStream in = new FileInputStream(oldPropertiesFile);
											oldProperties.load(in);
											in.close();
											File newPropertiesFile = new File(defaultCatalog.getResourcesFolderPath() + "/" + uuid + ".properties");
											FileOutputStream out = new FileOutputStream(newPropertiesFile);
											oldProperties.store(out, "");
											out.close();
										}
										
										String newCatalogName = catalogDir.getFile(uuid + ".symptom").getLocation().toOSString();
										Catalog newCatalog  = new Catalog(newCatalogName);										
										// Every definition of the old catalog is moved into the
										// new catalog, which is written out by saveCatalog further
										// down.
										ArrayList<Definition> mergeDefinitions = defaultCatalog.getDefinitions();
										
										/*
										 * Move the definitions over to the new catalog
										 */
										for (Definition def : mergeDefinitions) {
											def.changeCatalog(newCatalog);
										}										
										File actionsDir = new File(newCatalog.getActionFolderPath());
										// listFiles returns null when the action folder is
										// missing, which the following null check covers.
										File[] actionXmlFiles = actionsDir.listFiles(new FileFilter() {
											
											@Override
											public boolean accept(File pathname) {
												return (pathname.getName().toLowerCase().endsWith(".xml")); //$NON-NLS-1$
											}
										});
										if(actionXmlFiles != null) {
											for(File file : actionXmlFiles) {	
												// The literal text <messageBundle filename="OLD" />
												// is replaced with the new UUID. Pattern.quote keeps
												// the dots in the UUID from acting as regex
												// wildcards.
												BBPCoreUtilities.replaceStringsInFile(new FileInputStream(file), file, 
															new Pattern[]{Pattern.compile(Pattern.quote(new StringBuilder("<messageBundle filename=\"").
																	append(oldUuid).append("\" />").toString()))}, 
																	new String[]{new StringBuilder("<messageBundle filename=\"").append(uuid).append("\" />").toString()});
											}
										}
										newCatalog.saveCatalog();
										
										if(oldPropertiesFile.exists()) {
											oldPropertiesFile.delete();
										}
										
										// The old catalog file is removed only after the new
										// catalog has been saved.
										BBPCoreUtilities.deleteFileFromProject(bbpModel.getProject(), "bbp/symptomCatalogs/" + oldCatalogUri);
										// The name taken from the archive is passed because
										// translation file stems come from the project name.
										changeTranslationFileNames(bbpModel, bbpProject);
										bbpModel.getUUIDModel().setValue(uuid);
										// The toolkit UUID in the app context is copied from the
										// model, so this call must follow setValue.
										bbpModel.getBbpAppContext().setToolkitUUID(bbpModel.getUUID());
										// Reloads the catalog so the model reflects the renamed
										// file now on disk.
										problemMonitoringModel.getCatalogsModel().reloadCatalogFromDisk();
									
										BBPSolutionModel solutionModel = bbpModel.getBbpSolutionModel();
										// Points the solution at the solution project as it was
										// named in the workspace, which may carry a numeric
										// suffix.
										solutionModel.getSolutionProjectModel().setValue(newSolutionProject);
										
										// record the changes in the bus
										solutionModel.contributeBlueCubeInformationToBus();
										bbpModel.contributeBlueCubeInformationToBus();
										
										BBPFixPackConfiguration fixPackConfig = bbpModel.getFixPackConfiguration();
										
										// Every extracted application is visited, renamed or not:
										// its component gets the new project and the new toolkit
										// id. Only renamed ones also have their project references
										// swapped.
										for(String oldName : applicationNameMap.keySet()) {
											String newName = applicationNameMap.get(oldName);
											
											ISolutionComponent component = solutionModel.getComponentByProject(oldName);
											component.setProject(newName);
											monitor.subTask(BBPUiPlugin.getResourceString("templateImportWizard.setComponentImportUpdateStatus", new String[] {component.getTitle()}));
											component.handleToolkitIdChange(bbpModel.getBus(), oldUuid, bbpModel.getUUID());
											
											if(!newName.equals(oldName)) {												
												BBPCoreUtilities.removeReferencedProject(root.getProject(newBbpProject[0]), root.getProject(oldName));
												BBPCoreUtilities.addReferencedProject(root.getProject(newBbpProject[0]), root.getProject(newName));
												// Reverse lookup in the fix pack map: the first
												// component id whose original project is the old
												// name gets the new name. An empty id means no
												// match, and the map is left unchanged.
												if(isFixProject && fixPackConfig != null) {
													String componentId = "";
													Set<Map.Entry<String, String>> entrySet = fixPackConfig.getOriginalComponentProjectMap().entrySet();
													for(Map.Entry<String, String> entry : entrySet) {
														if(entry.getValue().equals(oldName)) {
															componentId = entry.getKey();
															break;
														}
													}
													if(!componentId.equals("")) {
														fixPackConfig.getOriginalComponentProjectMap().put(componentId, newName);
													}
												}
											}
										}
										
										if(fixPackConfig != null) {
											// The fix pack configuration is written whenever it
											// exists, even if no application was renamed.
											IFile configFile = root.getProject(newBbpProject[0]).getFile(".settings/com.ibm.bbp.sdk.core.fixpack.info");
											fixPackConfig.writeToFile(configFile);
										}
										
										// Marks the solution for regeneration when the models are
										// saved.
										solutionModel.setRegenerateSolution(true);
										// make sure the solution model is created before saving
										solutionModel.getSolutionModel();
										ModelUtils.saveBBPModels(bbpModel, solutionModel);
									}
									
									// Only steps that set the flag to false reach this dialog.
									// Exceptions skip it and are only logged by the catch block.
									if (!success[0]){
										Display.getDefault().syncExec(new Runnable() {
											@Override
											public void run() {
												MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("templateImportWizard.errorCreatingProjectTitle"), 
														BBPUiPlugin.getResourceString("templateImportWizard.errorCreatingProjectMessage"));
											}
										});
									}
								}
							}
						} else {
							// A cancel during the archive scan ends the import without any dialog.
							success[0] = false;
						}
					} catch (Exception e) {
						// Projects that were already extracted stay in the workspace after an
						// exception.
						BBPUiPlugin.getDefault().logException(e);
						success[0] = false;
					} finally {
						if (zipFile != null) {
							try {
								zipFile.close();
							} catch (IOException e) {
								BBPUiPlugin.getDefault().logException(e);
							}
						}
					}
				}
			});
		} catch (Exception e) {
			// Errors from dialog.run itself are logged. The result keeps whatever value the worker
			// set.
			BBPUiPlugin.getDefault().logException(e);
		}
		
		if(success[0]) {
			// On success the archive path is stored under "bbpTemplateImportFile" in the plugin's
			// preference store.
			BBPUiPlugin.getDefault().getPreferenceStore().putValue("bbpTemplateImportFile", getImportPage().getFile());
		}
		
		return success[0];
	}
	
	/**
	 * Renames <stem>_resources_<language>.properties files from the stem of the template project
	 * name to the stem of the new project, one file per supported language. It does nothing when
	 * both stems are equal.
	 */
	private void changeTranslationFileNames(BBPModel bbpModel, String oldProjectName) {
		String oldStemName = BBPCoreUtilities.getBundleNameStem(oldProjectName);
		String newStemName = BBPCoreUtilities.getBundleNameStem(bbpModel.getProject());
		if(!oldStemName.equals(newStemName)) {
			bbpModel.getTranslationLanguagesModel();
			for(String language : TranslationLanguagesModel.SUPPORTED_LANGUAGES) {
				IFile file = bbpModel.getProject().getFile(new StringBuilder(oldStemName).append("_resources")
						.append("_").append(language).append(".properties").toString());
				// Languages without a file are skipped. The rename is done on the file system
				// through java.io.File, not through the workspace API.
				if(file.exists()) {
					file.getLocation().toFile().renameTo(bbpModel.getProject().getFile(new StringBuilder(String.valueOf(newStemName))
							.append("_resources").append("_").append(language).append(".properties").toString()).getLocation().toFile());
				}
			}
		}
	}
	
	/**
	 * Returns the first free name from the original name followed by original+1, original+2, and
	 * so on. For example, if "Sol" and "Sol1" exist, the result is "Sol2".
	 */
	private String getUniqueProjectName(String originalName) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(originalName);
		int ctr = 1;
		while(NewProjectWizardUtils.projectExists(project.getName(), null)) {
			project = root.getProject(new StringBuilder(originalName).append(ctr).toString());
			ctr++;
		}
		return project.getName();
	}
	
	/*
	 * extract the files of the source project from the zipfile into the target project
	 */
	private boolean extractProject(String sourceProject, String targetProject, ZipFile zipFile, IProgressMonitor monitor, String[] projectNatures) {
		boolean success = true;
		try {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProject);
			// If project creation fails, nothing is extracted, but the project is still refreshed.
			success = NewProjectWizardUtils.createProject(project, null, projectNatures);
			
			if(success) {
				// Each call starts a fresh enumeration, so the archive is scanned once for every
				// project extracted.
				Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
				String name;
				
				byte[] bytes = new byte[4096];
				int bytesRead = -1;
				File projectDir = project.getLocation().toFile();
				
				while(entries.hasMoreElements() && !monitor.isCanceled()) {	
					ZipEntry entry = entries.nextElement();
					// The trailing slash keeps source "App" from matching entries of "App2". The
					// remainder is the path inside the project, for example "Sol/src/a.txt"
					// becomes "src/a.txt".
					name = new StringBuilder(sourceProject).append("/").toString();
					if(entry.getName().startsWith(name)) {
						String fileName = entry.getName().substring(name.length());
						monitor.subTask(BBPUiPlugin.getResourceString("templateImportWizard.importing", new String[] {fileName}));
						File outputFile = new File(project.getFile(fileName).getLocation().toOSString());
						// Entries whose resolved path falls outside the project directory, such as
						// names containing "..", are skipped.
						if(!isInsideFolder(projectDir, outputFile)) {
							continue;
						}
						if(entry.isDirectory() && !outputFile.exists()) {
							outputFile.mkdirs();
						} else if(!entry.isDirectory()) {
							// Parent folders are created here because a file entry may come before
							// its directory entry, or the directory entry may be absent.
							outputFile.getParentFile().mkdirs();
							FileOutputStream outputStream = new FileOutputStream(outputFile);
							InputStream inputStream = zipFile.getInputStream(entry);
							while((bytesRead = inputStream.read(bytes)) != -1) {
								outputStream.write(bytes, 0, bytesRead);
							}
							inputStream.close();
							outputStream.flush();
							outputStream.close();
						} 
					}
				}
			}
			// Files were written through java.io, so the workspace must be refreshed before they
			// are visible. A cancel makes the result false even if every entry was written.
			MainPlugin.refreshLocal(project, IResource.DEPTH_INFINITE, null);
			success = success && !monitor.isCanceled();
		} catch (Exception e) {
			BBPUiPlugin.getDefault().logException(e);
			success = false;
		} 
		return success;
	}
	
	/**
	 * Compares canonical paths, so links and ".." are resolved first. The separator is appended so
	 * folder "/ws/Proj" does not accept "/ws/Proj2/x". The folder itself counts as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the window title is set; the workbench and selection are not used.
		setWindowTitle(BBPUiPlugin.getResourceString("templateImportWizard.wizardTitle"));
	}
	
	public void addPages() {
		addPage(this.getImportPage());
	}
	
	/**
	 * Created on first use and bound to this wizard with setWizard, so later calls return the same
	 * page.
	 */
	public BBPTemplateImportWizardPage getImportPage() {
		if (importPage == null) {
			importPage = new BBPTemplateImportWizardPage();
			importPage.setWizard(this);
		}
		return importPage;
	}
}
