/*
 * Runs a project export as an Eclipse application with no user interface: start hands the
 * command-line arguments to run, which parses them with a small state machine, checks the project
 * and export location, and then builds the package. run loads three models from fixed files in the
 * named workspace project, can switch them to a requested target context, validates them and reads
 * an optional properties file for variable substitution. Each failing check stores a localized
 * message; if one is set, it is printed and returned as an ERROR status. Otherwise a runnable
 * drives either FoundationsExportDriver or BBPPackageBuilder, depending on the model's context.
 * The plugin's preExit refresh-and-save then runs before the status is returned, unless an
 * exception escapes, in which case its text becomes the ERROR status.
 */
package com.ibm.bbp.sdk.headless;

import com.ibm.bbp.sdk.builder.BBPPackageBuilder;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.foundations.sdk.builder.FoundationsExportDriver;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This is the main class for Headless Export
 */
public class HeadlessBuilder implements IApplication {
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * Enter the specific solution project for export. 
	 */
	private static final String PROJECT_SWITCH = "-project"; //$NON-NLS-1$
	/**
	 * The pdelaunch switch; it is accepted and ignored.
	 */
	private static final String PDE_LAUNCH_SWITCH = "-pdelaunch"; //$NON-NLS-1$
	/**
	 * Enter the export/save location for the package
	 */
	private static final String EXPORT_LOCATION_SWITCH = "-exportLocation"; //$NON-NLS-1$
	/**
	 * Enter the target platform. Valid target platform is -target SMART_BUSINESS_SLES_1.1.0 
	 */
	private static final String TARGET_PLATFORM_SWITCH = "-target"; //$NON-NLS-1$
	/**
	 * Enter the deployment_package.properties file path and name 
	 */
	private static final String DEPLOYMENT_PACKAGE_LOCATION_SWITCH = "-deploymentPackageLocationFile"; //$NON-NLS-1$
	/**
	 * This option only supported by Smart Business solution via Headless Export.
	 */
	private static final String INCLUDE_MARKER_FILE_SWITCH = "-includeMarkerFile"; //$NON-NLS-1$
	/**
	 * Set by a flag switch and passed only to BBPPackageBuilder; the Foundations export path does
	 * not read it.
	 */
	private boolean includeMarkerFile = false;
	/**
	 * Setting option. TO use the existing install.cfg and not regenerate a new one
	 */
	private static final String USE_EXISTING_INSTALL_CFG_SWITCH = "-useExistingFoundationsInstallConfig"; //$NON-NLS-1$
	/**
	 * Honoured only for a Foundations start context, and only when install.cfg already exists in
	 * the project folder; otherwise the file is regenerated.
	 */
	private boolean useExistingInstallCfg = false;
	/**
	 * Setting option. TO use the existing uninstall.cfg and not regenerate a new one
	 */
	private static final String USE_EXISTING_UNINSTALL_CFG_SWITCH = "-useExistingFoundationsUninstallConfig"; //$NON-NLS-1$
	/**
	 * Same rule as the install flag, applied to uninstall.cfg.
	 */
	private boolean useExistingUninstallCfg = false;
	/**
	 * Properties for variable substitution
	 */
	private Properties deploymentPackageProperties;
	/**
	 * Deployment property file
	 */
	private String deploymentPackageLocationFile = ""; //$NON-NLS-1$
	/**
	 * Validate deploymentPackageLocation file option
	 */
	private boolean validateDeploymentPackageFile = false;
	
	/**
	 * In SWITCH_STATE the parser expects a switch; the next four states each expect the value that
	 * follows the switch just seen, and ERROR_STATE stops parsing.
	 */
	private static final int SWITCH_STATE = 0;
	private static final int PROJECT_NAME_STATE = 1;
	private static final int EXPORT_LOCATION_STATE = 2;
	private static final int TARGET_PLATFORM_STATE = 3;
	private static final int DEPLOYMENT_PACKAGE_STATE = 4;
	private static final int ERROR_STATE = 5;
	/**
	 * The context string mapped from -target. It is set only by validateTargetPlatform, and only
	 * when the project has that context selected; null means the models keep their own context.
	 */
	private String targetPlatform = null;
	private static String SMART_BUSINESS_FOR_SLES_1_1_0_CONTEXT = "SMART_BUSINESS_SLES_1.1.0"; //$NON-NLS-1$
	private static String SMART_BUSINESS_FOR_I_1_1_0_CONTEXT = "SMART_BUSINESS_I_1.1.0"; //$NON-NLS-1$
	private static String SMART_BUSINESS_FOR_SLES_1_2_0_CONTEXT = "SMART_BUSINESS_SLES_1.2.0"; //$NON-NLS-1$
	private static String SMART_BUSINESS_FOR_I_1_2_0_CONTEXT = "SMART_BUSINESS_I_1.2.0"; //$NON-NLS-1$
	private static String FOUNDATIONS_START_CONTEXT="FOUNDATIONS_START";//$NON-NLS-1$
	/**
	 * Maps each accepted -target value to the context identifier the project must have selected;
	 * lookups are exact and case-sensitive.
	 */
	public static final Map<String,String>TARGET_PLATFORM_MAP=new TreeMap<String,String>(){{//$NON-NLS-1$
		put(SMART_BUSINESS_FOR_SLES_1_1_0_CONTEXT, "bbp_x86_context"); //$NON-NLS-1$
		put(SMART_BUSINESS_FOR_I_1_1_0_CONTEXT, "bbp_i5_context"); //$NON-NLS-1$
		put(SMART_BUSINESS_FOR_SLES_1_2_0_CONTEXT, "bbp_x86_12_context"); //$NON-NLS-1$
		put(SMART_BUSINESS_FOR_I_1_2_0_CONTEXT, "bbp_i5_12_context"); //$NON-NLS-1$
		put(FOUNDATIONS_START_CONTEXT, "foundations_context"); //$NON-NLS-1$
	}};

	/**
	 * Pulls the raw argument array from the launch context; run casts it to String[].
	 */
	public Object start(IApplicationContext context) throws Exception {
		return run(context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
	}

	public void stop() {
	}

	/**
	 * The export outcome or validation error is carried in the returned IStatus rather than
	 * thrown.
	 */
	public Object run(Object args) throws Exception {
		int state = SWITCH_STATE;
		String errorMessage = ""; //$NON-NLS-1$

		// One-element arrays let the anonymous runnable below read values assigned later in this
		// method, since captured locals cannot be reassigned.
		final BBPModel[] bbpModel=new BBPModel[1];
		final BBPSolutionModel[] solutionModel=new BBPSolutionModel[1];
		final FoundationsModel[] foundationsModel=new FoundationsModel[1];
		// Starts as OK with an empty message; an exception reaching the outer catch replaces it
		// with an ERROR status.
		final IStatus[] status = new IStatus[]{new Status(IStatus.OK,
				"com.ibm.bbp.sdk.core", IStatus.OK, "", null)}; //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			// Start parsing the args
			String[] argsArray = (String[]) args;
			String projectName = ""; //$NON-NLS-1$
			String targetPlatformArg = ""; //$NON-NLS-1$
			final String[] directory = new String[] { "" }; //$NON-NLS-1$
			final IProject[] project=new IProject[1];
			// A switch that takes a value moves to a state that consumes exactly the next
			// argument, while flag switches stay in SWITCH_STATE. Example: -project P
			// -exportLocation /out moves through SWITCH, PROJECT_NAME, SWITCH, EXPORT_LOCATION and
			// back to SWITCH.
			for (int i = 0; i < argsArray.length; i++) {
				String arg = argsArray[i];
				// Checked before the current argument is handled, so the loop stops on the
				// argument after the unknown one; the message already names the bad switch.
				if (state == ERROR_STATE) {
					break;
				}
				if (state == SWITCH_STATE) {
					if (arg.equals(PROJECT_SWITCH)) {
						state = PROJECT_NAME_STATE;
					} else if (arg.equals(EXPORT_LOCATION_SWITCH)) {
						state = EXPORT_LOCATION_STATE;
					} else if (arg.equals(TARGET_PLATFORM_SWITCH)) {
						state = TARGET_PLATFORM_STATE;
					} else if (arg.equals(DEPLOYMENT_PACKAGE_LOCATION_SWITCH)) {
						state = DEPLOYMENT_PACKAGE_STATE;
						// Marks the file for checking even if no value follows, so a trailing
						// -deploymentPackageLocationFile leaves the path empty and fails the later
						// empty-path check.
						validateDeploymentPackageFile = true;
					} else if (arg.equals(USE_EXISTING_INSTALL_CFG_SWITCH)) {
						useExistingInstallCfg = true;
					} else if (arg.equals(USE_EXISTING_UNINSTALL_CFG_SWITCH)) {
						useExistingUninstallCfg = true;
					} else if (arg.equals(INCLUDE_MARKER_FILE_SWITCH)) {
						includeMarkerFile = true;
					}else if (arg.equals(PDE_LAUNCH_SWITCH)) {
						//Just drop it, we don't need it.
					}else{
						state = ERROR_STATE;
						errorMessage = BBPHeadlessPlugin.getResourceString(
								BBPHeadlessPluginNLSKeys.INVALID_ARGUMENT,
								new Object[] { arg });
					}
				} else if (state == PROJECT_NAME_STATE) {
					// A value is taken verbatim even if it looks like a switch: "-project -target"
					// makes the project name "-target".
					projectName = arg;
					state = SWITCH_STATE;
				} else if (state == EXPORT_LOCATION_STATE) {
					directory[0] = arg;
					state = SWITCH_STATE;
				} else if (state == TARGET_PLATFORM_STATE) {
					targetPlatformArg = arg;
					state = SWITCH_STATE;
				} else if (state == DEPLOYMENT_PACKAGE_STATE) 
				{
					deploymentPackageLocationFile = arg;
					state = SWITCH_STATE;
				}
			}	
			// Each post-parse check assigns errorMessage, and a later failing check replaces the
			// message of an earlier one. A non-empty message at the end switches the state to
			// ERROR_STATE.
			if (state != ERROR_STATE) {
				if (projectName.trim().equals("")) {
					// Error
					errorMessage = BBPHeadlessPlugin
							.getResourceString(BBPHeadlessPluginNLSKeys.MISSING_PROJECT_NAME);
				} else if (directory[0].trim().equals("")) {
					// Error
					errorMessage = BBPHeadlessPlugin
							.getResourceString(BBPHeadlessPluginNLSKeys.MISSING_EXPORT_LOCATION);
				} else {
					// A missing directory is created together with its parents, and an existing
					// plain file is rejected. Either error still lets the project checks below
					// run.
					File exportPath = new File(directory[0]);
					if (!exportPath.exists()) {
						if (!exportPath.mkdirs()) {
							errorMessage = BBPHeadlessPlugin
									.getResourceString(BBPHeadlessPluginNLSKeys.EXPORT_PATH_FAILED);
						}
					}
					if (exportPath.isFile()) {
						errorMessage = BBPHeadlessPlugin
								.getResourceString(BBPHeadlessPluginNLSKeys.EXPORT_PATH_NOT_DIRECTORY);
					} 
					// Assume Project name is valid by ID
					// Get the solution
					project[0] = ResourcesPlugin.getWorkspace().getRoot()
							.getProject(projectName);
					// Refreshes the whole project tree from disk before the models are read, so
					// the models see files changed outside the workspace.
					project[0].refreshLocal(IProject.DEPTH_INFINITE,null);
					// Each model comes from a fixed path inside the project; a null result for any
					// of the three makes the project invalid.
					solutionModel[0] =(BBPSolutionModel)ModelRegistry.getPopulatedModel(project[0].getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
					foundationsModel[0]=(FoundationsModel)ModelRegistry.getPopulatedModel(project[0].getFile("foundations/foundations.xml"));//$NON-NLS-1$
					bbpModel[0]=(BBPModel)ModelRegistry.getPopulatedModel(project[0].getFile("bbp/BBP.xml")); //$NON-NLS-1$

					if (solutionModel[0] == null||bbpModel[0]==null||foundationsModel[0]==null) {
						errorMessage = BBPHeadlessPlugin.getResourceString(
								BBPHeadlessPluginNLSKeys.INVALID_PROJECT);
					} else {
						// Besides returning validity, this call may set targetPlatform, which the
						// next step reads.
						if (!validateTargetPlatform(project[0],
								targetPlatformArg)) {
							errorMessage = BBPHeadlessPlugin
									.getResourceString(BBPHeadlessPluginNLSKeys.INVALID_TARGET_PLATFORM);
						} 
						else {
							// Force rebuild			    
							solutionModel[0].setRegenerateSolution(true);
							// Switches the descriptor's bus and every solution component to the
							// requested context, so that validation and export both use it.
							if (targetPlatform != null) {
								bbpModel[0].getBus().changeContext(targetPlatform);
								for(ISolutionComponent component:solutionModel[0].getComponentList()){
									component.setOperatingContext(targetPlatform);
								}
							}
							// Foundations contexts validate the solution and Foundations models;
							// all other contexts validate the descriptor and solution models.
							// Failing validation reports ERROR_IN_PROJECT; a model that validates
							// but is incomplete reports INCOMPLETE_PROJECT.
							if(BBPCoreUtilities.isFoundationsContext(bbpModel[0].getContext())){
								// Validate project
								if (solutionModel[0].validate() && foundationsModel[0].validate()){
									if (!solutionModel[0].isComplete() || !foundationsModel[0].isComplete()) {
										errorMessage = BBPHeadlessPlugin
												.getResourceString(BBPHeadlessPluginNLSKeys.INCOMPLETE_PROJECT);
									}
								}
								else {
									errorMessage = BBPHeadlessPlugin
											.getResourceString(BBPHeadlessPluginNLSKeys.ERROR_IN_PROJECT);
								}
							}
							else{
								// Validate project
								if (bbpModel[0].validate() && solutionModel[0].validate()){
									if (!bbpModel[0].isComplete() || !solutionModel[0].isComplete()) {
										errorMessage = BBPHeadlessPlugin
												.getResourceString(BBPHeadlessPluginNLSKeys.INCOMPLETE_PROJECT);
									}
								}
								else {
									errorMessage = BBPHeadlessPlugin
											.getResourceString(BBPHeadlessPluginNLSKeys.ERROR_IN_PROJECT);
								}
							}
						
						}
					}	    
				}	
				// Runs whenever the switch appeared, even if an earlier check already failed.
				if (validateDeploymentPackageFile) {
					File deploymentPackageFile = new File(deploymentPackageLocationFile);
					if (deploymentPackageLocationFile.equals("")) {
						errorMessage = BBPHeadlessPlugin
								.getResourceString(BBPHeadlessPluginNLSKeys.INVALID_DEPLOYMENT_PACKAGE_ARGUMENT, 
										new String[] {DEPLOYMENT_PACKAGE_LOCATION_SWITCH});
					} else if (!deploymentPackageFile.exists()) {
						errorMessage = BBPHeadlessPlugin
								.getResourceString(BBPHeadlessPluginNLSKeys.DEPLOYMENT_PACKAGE_DOES_NOT_EXIST, 
										new String[] {deploymentPackageFile.getAbsolutePath()});
					} else {
						FileInputStream deploymentPackageStream = null;
						// Any load failure, including an I/O error, becomes the invalid-file
						// message; the finally block closes the stream whether or not loading
						// succeeded.
						try {
							deploymentPackageProperties = new Properties();
							deploymentPackageStream = new FileInputStream(deploymentPackageFile);
							deploymentPackageProperties.load(deploymentPackageStream);
						} catch (Exception e) {
							errorMessage = BBPHeadlessPlugin
									.getResourceString(BBPHeadlessPluginNLSKeys.INVALID_DEPLOYMENT_PACKAGE_PROP_FILE);
						} finally {
							if (deploymentPackageStream != null) {
								try {
									deploymentPackageStream.close();
								} catch (Exception closeException) {
									// Nothing more can be done if closing fails.
								}
							}
						}
					}
				}
				if (!errorMessage.equals("")) {
					state = ERROR_STATE;
				} 
			}
		
			// The error text goes to standard output and into the returned ERROR status, and no
			// export is attempted.
			if (state == ERROR_STATE) {
		    	System.out.println(errorMessage); 
				status[0]=new Status(IStatus.ERROR,"com.ibm.bbp.sdk.core",IStatus.ERROR,errorMessage,null); //$NON-NLS-1$
			} else {				
			    // Run export builder
			    IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						// The model's context picks the builder: a context in the Foundations list
						// goes to FoundationsExportDriver, and any other context goes to
						// BBPPackageBuilder.
						if(BBPCoreUtilities.FOUNDATIONS_CONTEXT_LIST.contains(bbpModel[0].getContext())) {
							boolean regenerateInstallCfg = true;
							// An existing install.cfg in the project's folder is reused only when
							// the context is a Foundations start context and the switch was given.
							if(BBPCoreUtilities.isFoundationsStartContext(bbpModel[0].getContext()) 
									&& useExistingInstallCfg && (new File(project[0].getLocation().toFile(), "install.cfg")).exists()) {
								regenerateInstallCfg = false;
							}
							boolean regenerateUninstallCfg = true;
							if(BBPCoreUtilities.isFoundationsStartContext(bbpModel[0].getContext()) 
									&& useExistingUninstallCfg && (new File(project[0].getLocation().toFile(), "uninstall.cfg")).exists()) {
								regenerateUninstallCfg = false;
							}
							//build installable package
							FoundationsExportDriver driver = 
								new FoundationsExportDriver(foundationsModel[0], solutionModel[0]);
							driver.setRegenerateInstallCfg(regenerateInstallCfg);
							driver.setRegenerateUninstallCfg(regenerateUninstallCfg);
							// Null when no properties file was given.
							driver.setDeploymentPackageProperties(deploymentPackageProperties);
							// Replaces the initial OK status with the builder's result, which is
							// both printed and returned.
							status[0] = driver.exportPackage(directory[0], null, false, monitor);
						}
						else{
							status[0] = new BBPPackageBuilder().buildPackage(solutionModel[0], bbpModel[0],directory[0], 
								includeMarkerFile, deploymentPackageProperties, monitor);
						}
						if (status[0].isOK()) {
							System.out.println(BBPHeadlessPlugin.getResourceString(BBPHeadlessPluginNLSKeys.EXPORT_COMPLETE,
							        new Object[] { status[0].getMessage()}));
					    	
						} else {
							System.out.println(BBPHeadlessPlugin.getResourceString(BBPHeadlessPluginNLSKeys.EXPORT_FAILED,
					        new Object[] { status[0].getMessage()}));
						}
				    }
			    };
			    
			    // Create monitor and launch the job
			    NullProgressMonitor monitor=new NullProgressMonitor(){
					// Sub-task names are the only progress output, printed one per line; the
					// monitor's other progress calls do nothing.
					@Override
					public void subTask(String name) {
						System.out.println(name); 
					}
			    };
			    // Runs on the calling thread, so the export has finished before preExit refreshes
			    // and saves the workspace.
			    runnable.run(monitor);

		     }
			
			//wait for operations to complete.
			BBPHeadlessPlugin.preExit();
		} catch (Exception e) {
			// Any exception, including a ClassCastException when the arguments are not a String
			// array, is printed and returned as an ERROR status, and preExit is then skipped.
			e.printStackTrace(System.out);
			status[0] = new Status(IStatus.ERROR, "com.ibm.bbp.sdk.core", IStatus.ERROR, e.toString(), e); //$NON-NLS-1$
		}

		return status[0];
	}

	/**
	 * Validate TargetPlatform
	 * 
	 * @param project
	 * @param targetPlatformArg
	 * @return
	 */
	private boolean validateTargetPlatform(IProject project,
			String targetPlatformArg) {
		// An empty argument is valid and leaves targetPlatform unchanged. A known key is valid
		// only when its mapped context is among the project's selected contexts. Example:
		// SMART_BUSINESS_I_1.2.0 maps to bbp_i5_12_context and passes only if the project selected
		// that context; an unknown value returns false.
		boolean isValid = false;
		if (targetPlatformArg.equals("")) {
			isValid = true;
		} 
		if (TARGET_PLATFORM_MAP.containsKey(targetPlatformArg)) {
			String platform = TARGET_PLATFORM_MAP.get(targetPlatformArg);
			if (BBPCoreUtilities.getSelectedContexts(project).contains(platform)) {
				targetPlatform = platform;
				isValid = true;
			}
		}
		return isValid;
	}

}
