/*
 * Assembles an installable application package zip from a solution model and a descriptor model.
 * buildPackage creates a unique staging directory, runs a fixed sequence of steps that each write
 * files into it, zips it into the output directory and then removes the staging tree. Each step
 * returns a boolean that is ANDed into one success flag, and later steps are skipped once that
 * flag is false or the progress monitor is cancelled. The private helpers read the two models that
 * buildPackage stores in fields, so they only work after that call has set them. plugin.xml,
 * feature.xml, MANIFEST.MF and the ISVPlugin files come from bundled templates whose placeholder
 * tokens are replaced by regular expression. Each component's deployment package is built by a
 * headless or UI-thread builder, using per-context directories from contextBuildInfoMap.
 */
package com.ibm.bbp.sdk.builder;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.appregistries.PHPConfigurationRegistry;
import com.ibm.bbp.appregistries.WebAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractTranslationLanguageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.fixpack.FixReadmeModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppVariable;
import com.ibm.jsdt.eclipse.headless.HeadlessSIDPBuilder;
import com.ibm.jsdt.eclipse.headless.HeadlessSolutionBuilder;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.OrderedProperties;
import com.ibm.jsdt.eclipse.main.bbp.ports.BBPPortHandler;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;
import com.ibm.jsdt.eclipse.main.models.ConfigurableValueImpl;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;
import com.ibm.jsdt.eclipse.main.models.solution.SolutionModel;
import com.ibm.jsdt.eclipse.phpapp.Configuration;
import com.ibm.jsdt.eclipse.ui.SIDPBuilder;
import com.ibm.jsdt.eclipse.webapp.args.ArgumentValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class BBPPackageBuilder {
	
	private static final String copyright =  "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$
	/**
	 * Placeholder tokens that the template files contain. They are compiled as regular expressions
	 * and replaced, and since they hold no metacharacters each one matches its own text literally.
	 */
	private static final String BBP_SOLUTION_ID = "BBP_SOLUTION_ID"; //$NON-NLS-1$
	private static final String LICENSE_FILE ="LICENSE_FILE"; //$NON-NLS-1$
	private static final String LICENSE_LANGUAGE="LICENSE_LANGUAGE"; //$NON-NLS-1$
	private static final String ISV_APP_VERSION = "ISV_APP_VERSION"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "PLUGIN_ID"; //$NON-NLS-1$
	private static final String FEATURE_ID = "FEATURE_ID"; //$NON-NLS-1$
	private static final String FEATURE_LABEL = "FEATURE_LABEL"; //$NON-NLS-1$
	private static final String BBP_PORT_DETAIL = "BBP_PORT_DETAIL"; //$NON-NLS-1$
	private static final String JSDT_PORT_DETAIL = "JSDT_PORT_DETAIL"; //$NON-NLS-1$
	private static final String BBP_INSTALLATION_LOCATION = "BBP_INSTALLATION_LOCATION"; //$NON-NLS-1$
	private static final String APP_SPECIFIC_HOSTNAME = "APP_SPECIFIC_HOSTNAME"; //$NON-NLS-1$
	private static final String INSTALL_TIME = "INSTALL_TIME"; //$NON-NLS-1$
	private static final String INTERFACE = "INTERFACE"; //$NON-NLS-1$
	/**
	 * Prefix removed from the descriptor UUID to give the short base name used in the outer zip
	 * name and in the inner <base>_Plugin.jar. replaceFirst treats it as a regex, so each dot
	 * matches any character.
	 */
	public static final String BASE_NAME = "com.ibm.bbp.jsdt."; //$NON-NLS-1$
	/**
	 * Starts both the staging folder name and the final zip name, for example
	 * IRUAppPackage_x86_64_<version>_<base>.zip.
	 */
	private static final String BBP_APP_PACKAGE_PREFIX = "IRUAppPackage_"; //$NON-NLS-1$
	/**
	 * An empty file with this name in the staging root marks the exported package as a test
	 * export.
	 */
	private static final String BBP_TEST_PACKAGE_MARKER_FILE = "bbpTestPackageMarker.properties"; //$NON-NLS-1$
	private static final String BBP_FIX_INFO_FILE = "fixInfo.properties"; //$NON-NLS-1$
	/**
	 * Suffix added to <componentId>_<variable> keys in fixInfo.properties. The value is "true"
	 * only when the variable's source is "deploy".
	 */
	private static final String USE_DEPLOYED_VALUE = ".useDeployedValue"; //$NON-NLS-1$
	private static final String BBP_APP_INFO_FILE = "appInfo.properties"; //$NON-NLS-1$
	/**
	 * The three values written to appInfo.properties, chosen from the data keys that the bus
	 * attribute provider carries.
	 */
	private static final String UNBOUND_PORT = "unboundPort"; //$NON-NLS-1$
	private static final String URL = "url"; //$NON-NLS-1$
	private static final String NETWORK_HOST = "networkHost"; //$NON-NLS-1$
	/**
	 * Staging subfolder that receives fixInfo.properties, appInfo.properties and every component's
	 * deployment and user-program jars.
	 */
	private static final String SERVER_PAYLOAD = "serverPayload"; //$NON-NLS-1$

	//GMT timestamp in the form yyyyMMddHHmmss, used as the plugin version qualifier
	private String exportTimeQualifier = String.format(
			"%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", //$NON-NLS-1$
			Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH)); //$NON-NLS-1$
	
	/**
	 * Model representation of fip representing information about this build
	 */
	private BBPModel bbpModel;
	/**
	 * Set by buildPackage and read by nearly every helper. A second build on the same instance
	 * overwrites it, so concurrent builds on one instance would share this state.
	 */
	private BBPSolutionModel solutionModel;
	/**
	 * Context id to build directories. getContextBuildInfoMap fills it with defaults on first use
	 * unless setContextBuildInfoMap has supplied a map first.
	 */
	private Map<String,ContextBuildInfo> contextBuildInfoMap;
	
	/**
	 * Builds a software package from a SolutionModel and a BBPModel
	 * 
	 * @param solutionModel the solution model
	 * @param bbpModel the BBP model
	 * @param outputDirectory the directory into which the package should be written
	 * @param buildTestPackage whether the package should be marked as a test package
	 * @param monitor a progress monitor
	 * 
	 * @return a status containing any error messages
	 */
	public IStatus buildPackage(BBPSolutionModel solutionModel, BBPModel bbpModel, String outputDirectory, boolean buildTestPackage, IProgressMonitor monitor){
		// Passes null location properties, so each component's deployment package is built with
		// its builder's default software image root.
		return buildPackage(solutionModel, bbpModel, outputDirectory, buildTestPackage, null, monitor);
	}

	/**
	 * Builds a software package from a SolutionModel and a BBPModel
	 * 
	 * @param solutionModel the solution model
	 * @param bbpModel the BBP model
	 * @param outputDirectory the directory into which the package should be written
	 * @param buildTestPackage whether the package should be marked as a test package
	 * @param deploymentPackageLocationProperties software image roots keyed by component id, may be null
	 * @param monitor a progress monitor
	 * 
	 * @return a status containing any error messages
	 */
	public IStatus buildPackage(BBPSolutionModel solutionModel, BBPModel bbpModel, String outputDirectory, boolean buildTestPackage, Properties deploymentPackageLocationProperties, IProgressMonitor monitor){
		
		// Running result that every step ANDs into. message stays empty unless a step or exception
		// sets it, and an empty message is replaced with a generic text near the end.
		boolean success = true;
		String message = ""; //$NON-NLS-1$
		// Both models must be stored before any helper runs, because the helpers read the fields
		// instead of taking the models as parameters.
		this.bbpModel = bbpModel;
		this.solutionModel = solutionModel;
		
		//create top level staging directory
		String baseDirectory=BBPCoreUtilities.getUniqueTempDir();
		// The staging root sits one level below a fresh unique temp dir. Cleanup removes the whole
		// baseDirectory, not just this folder.
		String tempDirectory = baseDirectory+"/"+BBP_APP_PACKAGE_PREFIX+solutionModel.getSolutionId(); //$NON-NLS-1$
		new File(tempDirectory).mkdirs();
		
		// Base name for the file names. For a UUID of BASE_NAME followed by myapp, this gives
		// myapp.
		String basePluginName = bbpModel.getUUID().replaceFirst(BASE_NAME, "");

		//determine target file name:
		String osString = getTargetExtension(); 
		// A base project takes its version from the product version model. A fix pack project
		// takes it from the product version held by its fix pack model.
		ProductVersionModel pvm = bbpModel.isBaseProject()? bbpModel.getProductVersionModel() : bbpModel.getFixPackModel().getProductVersionModel();
		String vrli = pvm.getVersionString();
		// For example, an x86 context, version string 2.0 and base name myapp give
		// IRUAppPackage_x86_64_2.0_myapp.zip.
		String bbpZipFileName = BBP_APP_PACKAGE_PREFIX + osString + "_" + vrli + "_" +basePluginName + ".zip"; 
		String outputFileLocation = BBPCoreUtilities.normalizePath(outputDirectory+"/"+bbpZipFileName, false);
		
		//Pre-test for an invalid output path so that we can fail quickly if necessary.
		try{
			// Creating and closing the target file makes an unwritable path fail before any
			// staging work starts. This leaves an empty file, which the failure branch at the end
			// deletes if the build does not succeed.
			FileOutputStream tempFos = new FileOutputStream(outputFileLocation);
			tempFos.close();
		}catch (Exception e) {
			success = false;
			message = e.getMessage();
			BBPCorePlugin.getDefault().logException(e);
		}
		
		try{
			if(success){
				// Progress uses 1000 units: 100 now, 500 spread over components in
				// exportDeploymentPackages, and 400 after the final zip.
				monitor.beginTask("", 1000);
				monitor.subTask(BuilderPlugin.getResourceString("generatingSolution"));
				monitor.worked(100);
				
				//add a marker file to mark package as an export for testing
				if(buildTestPackage) {
					try {
						// A marker failure sets success to false and keeps the IO message, so
						// every later guarded step is skipped.
						new File(tempDirectory, BBP_TEST_PACKAGE_MARKER_FILE).createNewFile();
					} catch (IOException e) {
						success = false;
						message = e.getMessage();
						BBPCorePlugin.getDefault().logException(e);
					}					
				}

				// Put the BBP Installer Build Marker on the tempDirectory.
				success &= BBPCoreUtilities.writeBuildMarker(tempDirectory);

				//make sure the solution model could be loaded
				if (success){
					// A null solution model fails the build without setting message, so the user
					// later sees the generic exportFailed text.
					if (solutionModel.getSolutionModel() == null){
						success = false;
						BBPCorePlugin.getDefault().logErrorMessage(BuilderPlugin.getResourceString("unableToLoadSolutionModel"));
					}
				}
					
				//BBP.xml
				if (success && !monitor.isCanceled()){
					// The descriptor is written first, as BBP.xml in the staging root.
					success &= copyBBPDescriptor(tempDirectory, monitor);
				}
				
				//fixInfo.properties
				if(success && !monitor.isCanceled() && !bbpModel.isBaseProject()){
					// fixInfo.properties holds component versions and install locations, so it is
					// written only for non-base (fix pack) projects.
					success &= writeFixInfoFile(tempDirectory);
				}
				
				//appInfo.properties
				if(success){
					// appInfo.properties is written for base and fix pack projects alike.
					success &= writeAppInfoFile(tempDirectory);
				}
				
				//bbpResources_<locale>.properties
				if(success && !monitor.isCanceled()){
					// Must run before createSolutionPlugin. It writes plugin_<locale>.properties
					// into solutionId/plugins/<pluginId>, the same folder that
					// createSolutionPlugin later jars, so the locale files end up inside the
					// plugin jar.
					success &= distributeResourceBundles(tempDirectory, monitor);
				}
				
				//deployment packages
				if(success && !monitor.isCanceled()){
					// Builds and copies each component's deployment jars into serverPayload. A
					// nonzero builder return code fails the export.
					success &= exportDeploymentPackages(tempDirectory, deploymentPackageLocationProperties, monitor);
				}
								
				//<solutionId>/features/<plugin id>.feature/feature.xml
				//<solution id>/plugins/<plugin id>/MANIFEST.MF
				
				String solutionIdFolder = tempDirectory+"/"+solutionModel.getSolutionId(); //$NON-NLS-1$
				// The plugin id is the full UUID plus a context suffix, either _ibmi for an i5
				// context or _x86_64 otherwise.
				String pluginId = bbpModel.getUUID()+getPluginIdContextExtension();
				if(success && !monitor.isCanceled()){
					// Produces plugins/<pluginId>_<version>.jar. The version carries the GMT
					// export timestamp as its qualifier, so each export gets a distinct plugin
					// version.
					success &= createSolutionPlugin(solutionIdFolder+"/plugins", pluginId, bbpModel.getHardcodedPluginVersion(exportTimeQualifier), monitor); //$NON-NLS-1$
				}
				
				if(success && !monitor.isCanceled()){
					// The feature jar refers to the same pluginId and uses the same timestamped
					// version, so the two stay in step.
					success &= createSolutionFeature(pluginId, solutionIdFolder+"/features", monitor); //$NON-NLS-1$
				}
				if(success && !monitor.isCanceled()){
					// Packs the solution id folder, which now holds the plugin and feature jars,
					// into <base>_Plugin.jar and deletes the folder. Later steps must not write
					// into solutionIdFolder.
					BBPCoreUtilities.createZipFile(solutionIdFolder, tempDirectory, basePluginName + "_Plugin.jar"); //$NON-NLS-1$
					BBPCoreUtilities.removeDir(solutionIdFolder);
				}
				
				//Solution.ser
				IFile solutionFile = solutionModel.getSerializedSolutionFile();
				if(success && !monitor.isCanceled()){
					// The serialized solution is copied under its workspace name and then renamed
					// to the fixed name solution.ser. The rename result is not added to success.
					success &= BBPCoreUtilities.copyFile(solutionFile.getLocation().toOSString(), tempDirectory, false, false);
					new File(tempDirectory, solutionFile.getName()).renameTo(new File(tempDirectory, "solution.ser"));
				}
				
				if(success && !monitor.isCanceled()){
					// Adds ISVPlugin.zip, built from a bundled template, to the staging root.
					success &= createISCPlugin(tempDirectory, monitor);
				}
				
				//clientPayload
				if(success && !monitor.isCanceled()){
					success &= copyClientFiles(tempDirectory);
				}
			
				//Other license files
				if(success && !monitor.isCanceled()){
					success &= copyLicenseFiles(tempDirectory);
				}
				
				//Readme and fix Readme files
				if(success && !monitor.isCanceled()){
					success &= copyReadmeFiles(tempDirectory);
				}
				
				//icon files
				if(success && !monitor.isCanceled()){
					success &= copyIconFiles(tempDirectory);
				}
				
				//bbpResources.properties
				if(success && !monitor.isCanceled()){
					// Must run after distributeResourceBundles. It writes
					// bbpResources_<defaultLocale>.properties again, so the model's resource
					// properties replace any translated bundle written earlier for the default
					// locale.
					success &= exportResourceBundle(tempDirectory);
				}
				
				//symptomCatalogs directory, if there is anything to export
				if(success && !monitor.isCanceled()){
					success &= exportSymptomCatalogs(tempDirectory);
				}
				
				//Export Log adapters
				if(success && !monitor.isCanceled()){
					success &= exportLogAdapters(tempDirectory);
				}
				
				//Zip up the staging directory into the specified output location
				if(success && !monitor.isCanceled()){
					// Final archive written to the user's output directory, replacing the empty
					// placeholder created by the pre-test.
					success &= BBPCoreUtilities.createZipFile(tempDirectory, outputDirectory, bbpZipFileName);
				}
				//cleanup the staging directory
				BBPCoreUtilities.removeDir(baseDirectory);
				monitor.worked(400);
				// A cancel at any point turns the result into a failure with the cancelled
				// message, which overrides any step message.
				if(monitor.isCanceled()){
					message = BuilderPlugin.getResourceString("exportCancelled");
					success = false;
				}
				
				//Use this message if the export succeeded
				if(success){
					message = BuilderPlugin.getResourceString("packageExported", new String[]{bbpZipFileName,  outputDirectory});
				}
				else if(message == null || message.trim().equals("")){
					message = BuilderPlugin.getResourceString("exportFailed");
				}
				
				// Deletes the empty or partial zip left by the pre-test or the final zip step, so
				// a failed build leaves no package in the output directory.
				if(!success){
					File outputFile = new File(outputFileLocation);
					if(outputFile.exists()){
						outputFile.delete();
					}
				}
				
			}
		}catch (Exception e) {
			// Any unchecked exception from a step, such as a null model lookup in a helper, ends
			// up here with the genericExportFailure message.
			success = false;
			message = BuilderPlugin.getResourceString("genericExportFailure");
			BBPCorePlugin.getDefault().logException(e);
		}
		// The status code is IStatus.OK on success and -1 on failure, and message is used in both
		// cases.
		return new Status(success ? IStatus.OK: IStatus.ERROR, "com.ibm.bbp.sdk.core", success ? IStatus.OK: -1 , message, null);
	}
	
	/**
	 * Builds serverPayload/fixInfo.properties from the components that support the current
	 * context. It writes <id>.version, any <id>_<variable>.useDeployedValue flags, and for custom
	 * apps an <id>.installationLocation.fixed or .variable entry.
	 */
	private boolean writeFixInfoFile(String tempDirectory){
		boolean success = true;
		
		//Create a properties file containing component versions, use deployed value flags and install locations
		OrderedProperties properties = new OrderedProperties();
		
		for (ISolutionComponent component : solutionModel.getComponentList()) {
			if(component.supportsCurrentOperatingContext()){
				
				if(!bbpModel.isBaseProject()){
					//store the version information for the component
					ComponentModel componentModel = bbpModel.getComponentsModel().getComponentModelById(component.getId());
					// Every component id must have a ComponentModel in the descriptor. If one is
					// missing, the NullPointerException reaches buildPackage's catch.
					properties.put(component.getId() + ".version", componentModel.getVersionModel().getVersionString());
					
					//Record which variables should use their deployed value
					if (component.getType().equals("com.ibm.bbp.customapp.CustomAppComponentFactory")) {
			
						CustomAppInfo config = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
						List<CustomAppVariable> variables = config.getCustomAppVariables();
						
						for (Iterator<CustomAppVariable> iter = variables.iterator(); iter.hasNext();) {
							CustomAppVariable variable = iter.next();
							// The source value may be null. handleUseDeployedValue then records
							// nothing for that variable.
							String useDeployedValue = (String)variable.getData().get("variable_source_value_for_bbp");
							handleUseDeployedValue(properties, component, variable.getName(), useDeployedValue);	
						}
					} else if(component.getType().equals("com.ibm.bbp.phpapp.PHPAppComponentFactory")){
						Configuration config = PHPConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
						Set<ConfigurableValueImpl> variables = config.getVariables();
						for(Iterator<ConfigurableValueImpl> iter = variables.iterator(); iter.hasNext();){
							ConfigurableValueImpl variable = iter.next();
							String useDeployedValue = (String)variable.getData().get("variable_source_value_for_bbp");
							// PHP and web variables are keyed by their variable_id data entry,
							// while custom app variables use getName().
							handleUseDeployedValue(properties, component, (String)variable.getData().get("variable_id"), useDeployedValue);	
						}						
					} else if(component.getType().equals("com.ibm.bbp.webapp.WebAppComponentFactory")){
						com.ibm.jsdt.eclipse.webapp.configuration.Configuration config = WebAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
						List<ArgumentValue> variables = config.getPreviouslyExistingVariablesList();
						for(Iterator<ArgumentValue> iter = variables.iterator(); iter.hasNext();){
							ArgumentValue variable = iter.next();
							String useDeployedValue = (String)variable.getData().get("variable_source_value_for_bbp");
							handleUseDeployedValue(properties, component, (String)variable.getData().get("variable_id"), useDeployedValue);	
						}
					}else if (component.getType().equals("com.ibm.bbp.dominoapp.dominoAppComponentFactory")){
						//nothing is recorded for Domino components
					}
				}
				
				if(component.getType().equals("com.ibm.bbp.customapp.CustomAppComponentFactory")){
					CustomAppInfo info = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
					// A non-blank fixed path wins over a variable name, and if both are blank no
					// key is written. For example, component app1 with variable INSTDIR gives
					// app1.installationLocation.variable=app1_INSTDIR.
					String key = component.getId() + ".installationLocation."; //$NON-NLS-1$
					String fixedPath = info.getInstallLocationFixedPath();
					if (fixedPath != null && !fixedPath.trim().equals("")){ //$NON-NLS-1$
						key += "fixed"; //$NON-NLS-1$
						properties.put(key, fixedPath);
					} else if (info.getInstallLocationVariableName() != null
							&& !info.getInstallLocationVariableName().trim().equals("")){ //$NON-NLS-1$
						String variablePath = component.getId() + "_" + info.getInstallLocationVariableName(); //$NON-NLS-1$
						key += "variable"; //$NON-NLS-1$
						properties.put(key, variablePath == null ? "" : variablePath); //$NON-NLS-1$
					}
				}
			}
		}
		
		try {
			// The serverPayload folder usually does not exist yet, because this runs before
			// exportDeploymentPackages, so the parent is created first.
			File fixInfofile = new File(tempDirectory + BBPCoreUtilities.SLASH + SERVER_PAYLOAD + BBPCoreUtilities.SLASH + BBP_FIX_INFO_FILE);
			fixInfofile.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(fixInfofile)) {
				properties.store(fos, null);
			}
		} catch (Exception e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		return success;
	}
	
	/**
	 * Writes serverPayload/appInfo.properties, mapping <componentId>.<variableId> for custom app
	 * components to unboundPort, url or networkHost. The choice comes from the bus attribute
	 * provider data of each component.
	 */
	private boolean writeAppInfoFile(String tempDirectory){
		boolean success = true;
		
		//Create a properties file mapping custom app variable ids to the kind of value they provide
		OrderedProperties properties = new OrderedProperties();
		
		for (ISolutionComponent component : solutionModel.getComponentList()) {
			if (component.getType().equals("com.ibm.bbp.customapp.CustomAppComponentFactory") &&
					component.supportsCurrentOperatingContext()) {
				CustomAppInfo info = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
				// Custom app components with no registered configuration add no entries.
				if(info != null){
					// The bus lists attributes for the component, but their top-level providers
					// can belong to other members, hence the provider id check below.
					List<BusMemberAttribute> attributes = bbpModel.getBus().getBusMemberAttributes(component);
					for(BusMemberAttribute attribute : attributes){
						List<AttributeParticipant> providers = attribute.getTopLevelProviders();
						for(AttributeParticipant provider : providers){
							//only include variables associated with this component as a provider
							if(provider.getBusMemberProviderId().equals(component.getId())){
								String variableId = (String)provider.getDataMap().get("SAT_VARIABLE_PROVIDER"); //$NON-NLS-1$
								String id = component.getId() + "." + variableId;
								// The checks run in a fixed order, so a provider carrying both
								// BBP_URL_PORT_TYPE and BBP_URL is written as unboundPort. A
								// provider with none of the three keys is left out.
								if(provider.getDataMap().containsKey("BBP_URL_PORT_TYPE")){
									properties.put(id, UNBOUND_PORT);
								} else if(provider.getDataMap().containsKey("BBP_URL")){
									properties.put(id, URL);									
								} else if(provider.getDataMap().containsKey("BBP_HOST_NAME")){
									properties.put(id, NETWORK_HOST);
								}
							}
						}
					}
				}
			}
			
		}
		
		try {
			File appInfofile = new File(tempDirectory + BBPCoreUtilities.SLASH + SERVER_PAYLOAD + BBPCoreUtilities.SLASH + BBP_APP_INFO_FILE);
			appInfofile.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(appInfofile)) {
				properties.store(fos, null);
			}
		} catch (Exception e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		return success;	
	}
	
	/**
	 * Adds <componentId>_<name>.useDeployedValue. The value is true for exactly "deploy", false
	 * for any other non-null value, and nothing is added for null. For example, component web1,
	 * variable PORT and value "deploy" give web1_PORT.useDeployedValue=true.
	 */
	private void handleUseDeployedValue(OrderedProperties properties, ISolutionComponent component, String name, String useDeployedValue){
		if(useDeployedValue != null){
			/*
			 * There may be a conflict here between variable names and component IDs since component IDs 
			 * can contain "_", so it is possible for the key we are building to map to other keys as well.
			 * Ex:
			 *    component: "Another_VariableName"  variableName:"TestVariable"
			 *    component: "Another"               variableName:"VariableName_TestVariable"
			 */
			String qualifiedName = component.getId() + "_" + name; //$NON-NLS-1$
			
			if(useDeployedValue.equals("deploy")){ //$NON-NLS-1$
				properties.put(qualifiedName + USE_DEPLOYED_VALUE, "true"); //$NON-NLS-1$
			} else {
				properties.put(qualifiedName + USE_DEPLOYED_VALUE, "false"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * For each supported locale whose language model exists, is attached and has its bundle file
	 * in the project root, it copies the bbp_resource_* keys without their prefix. These go to
	 * bbpResources_<locale>.properties in the staging root, and Name and Description also go to
	 * plugin_<locale>.properties in the plugin folder.
	 */
	private boolean distributeResourceBundles(String tempDirectory, IProgressMonitor monitor){
		boolean success = true;
		String[] locales = TranslationLanguagesModel.SUPPORTED_LANGUAGES;	
		TranslationLanguagesModel languagesModel = bbpModel.getTranslationLanguagesModel();
		
		for (String locale : locales) {
			IProject project = bbpModel.getProject();
			// The translated bundle name is resolved against the project's file system location,
			// not against a workspace path.
			String baseName = languagesModel.getTranslatedResourceBundle(locale).getName();
			String bundlePath = project.getLocation().toOSString() + BBPCoreUtilities.SLASH + baseName;
			File bundle = new File(bundlePath);
			AbstractTranslationLanguageModel languageModel = languagesModel.getLanguageModel(locale);
			
			if(languageModel != null && bundle.exists() && languageModel.isAttached()){
				Properties bundleProperties = new Properties();
				Properties bbpResourcesProperties = new Properties();
				try{
					try (FileInputStream bundleIn = new FileInputStream(bundle)) {
						bundleProperties.load(bundleIn);
					}
					Enumeration e = bundleProperties.keys();
					String key = ""; //$NON-NLS-1$
					while(e.hasMoreElements()){
						key = (String)e.nextElement();
						// Only prefixed keys are kept. For example, bbp_resource_Name=Shop becomes
						// Name=Shop, and unprefixed keys are dropped.
						if(key.startsWith("bbp_resource_")){
							bbpResourcesProperties.setProperty(removePrefix(key, "bbp_resource_"), bundleProperties.getProperty(key));
						}
					}
				}catch (Exception e) {
					BBPCorePlugin.getDefault().logException(e);
					success = false;
				}
				
				// A bundle with no prefixed keys produces no files for that locale. Write errors
				// in this block are logged but do not change the returned result.
				if(success && bbpResourcesProperties.size() > 0)
				try {
					//create the plugin_xx.property file
					File outputFolder = new File(tempDirectory+ "/" + solutionModel.getSolutionId() + "/plugins", bbpModel.getUUID()+getPluginIdContextExtension());
					outputFolder.mkdirs();
					File outputFile = new File(outputFolder, "plugin_"+ locale +".properties");
					// Name and Description may be missing from the bundle. createPluginProperties
					// then uses "" for the application fields.
					createPluginProperties(outputFile, bbpResourcesProperties.getProperty("Name"), bbpResourcesProperties.getProperty("Description"));
					
					//copy over the resources property file into the top level
					File resourceFile = new File(tempDirectory + BBPCoreUtilities.SLASH + "bbpResources"+"_"+locale+".properties");
					try (FileOutputStream fos = new FileOutputStream(resourceFile)) {
						bbpResourcesProperties.store(fos, null);
					}
				} catch (Exception e) {
					BBPCorePlugin.getDefault().logException(e);
				}
			}
		}
		
		return success;
		
	}
	
	/**
	 * Assumes key starts with prefix. The caller checks startsWith first, so this simply drops the
	 * first prefix.length() characters.
	 */
	private String removePrefix(String key, String prefix){
		return key.substring(prefix.length(), key.length());
	}
	
	private boolean copyBBPDescriptor(String tempDirectory, IProgressMonitor monitor) {
		boolean success = true;
		
		String text = bbpModel.getXMLForExport();
		
		// getName() reduces "bbp/BBP.xml" to "BBP.xml", so the exported XML goes to the staging
		// root. It comes from the in-memory model, not from the file on disk.
		success = BBPCoreUtilities.writeFile(tempDirectory + "/" + new File("bbp/BBP.xml").getName(),text, false); //$NON-NLS-1$
		
		return success;
	}

	/**
	 * Runs the solution build, then builds each eligible component's deployment package and copies
	 * its .xx.jar and user-programs jar into <outputDirectory>/serverPayload. For contexts other
	 * than the two _12 ones, the models are converted to a legacy version before the build and
	 * converted back afterwards.
	 */
	private boolean exportDeploymentPackages(String outputDirectory, Properties deploymentPackageLocationProperties, IProgressMonitor monitor) {
		boolean success = true;
	
		try{
			// A one-element array, so the anonymous Runnables can store the builder's return code
			// in a variable the enclosing method can read.
			final int[] rc = {0};
			String currentContext = bbpModel.getContext();
			// Only the two _12 contexts build directly. Any other context is converted with the
			// legacy version mapped to it, and the call with false applies the change, while the
			// matching call with true reverses it.
			if (!(currentContext.equals("bbp_i5_12_context") ||  //$NON-NLS-1$
					currentContext.equals("bbp_x86_12_context"))) {  //$NON-NLS-1$
				// Transform the models to the legacy SAT version of this context before building
				SolutionModel satSolutionModel = solutionModel.getSolutionModel();
				satSolutionModel.transformSolutionModel(BBPCoreUtilities.BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP.get(currentContext),false);
				
				for (SolutionComponentModel solutionComponentModel : solutionModel.getSolutionComponentModels()) {
					ApplicationModel appModel = solutionComponentModel.getApplicationModel();
					appModel.transformApplicationModel(BBPCoreUtilities.BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP.get(currentContext),false);
				}						
			}
			IProject solutionProject = this.solutionModel.getSolutionProject();
			// The solution-level build runs before any component build, on the solution project.
			HeadlessSolutionBuilder builder = new HeadlessSolutionBuilder(
					solutionProject, false);
			// set the djt jar and jre dirs from the context info map
			if (getContextBuildInfoMap().containsKey(this.bbpModel.getContext())) {
				String djtJarDir = getContextBuildInfoMap().get(this.bbpModel.getContext()).getDjtJarDir();
				String djtJreDir = getContextBuildInfoMap().get(this.bbpModel.getContext()).getDjtJreDir();
				builder.getSolutionBuildProcessor().setDjtJarDir(djtJarDir);
				builder.getSolutionBuildProcessor().setDjtJreDir(djtJreDir);				
			}
			List<ISolutionComponent> componentList = this.solutionModel.getComponentList();
			//  Make sure the deployment properties of each component reference this toolkit's UUID
			for ( int i = 0; i < componentList.size() && success && !monitor.isCanceled(); i++ ) {
				IFile propFile = componentList.get(i).getComponentDeploymentPropertiesFile();
				if (propFile != null && propFile.exists()) {
					Properties prop = new Properties();
					try (FileInputStream propIn = new FileInputStream(propFile.getLocation().toOSString())) {
						prop.load(propIn);
					}
					if (prop.containsKey("bbpToolkitUUID")) {
						String toolkitId = prop.getProperty("bbpToolkitUUID");
						if(!toolkitId.equals(bbpModel.getUUID())){
							prop.setProperty("bbpToolkitUUID", bbpModel.getUUID());
							try (FileOutputStream propOut = new FileOutputStream(propFile.getLocation().toOSString())) {
								prop.store(propOut, null);
							}
						}
					}
					String was_key = "launcher.bbp.context.bbpToolkitUUID";
					if (prop.containsKey(was_key)) {
						String toolkitId = prop.getProperty(was_key);
						if(!toolkitId.equals(bbpModel.getUUID())){
							prop.setProperty(was_key, bbpModel.getUUID());
							// prop already holds any change from the first key, so this second
							// store keeps both updates.
							try (FileOutputStream propOut = new FileOutputStream(propFile.getLocation().toOSString())) {
								prop.store(propOut, null);
							}
						}
					}
				}				
			}
			rc[0]=builder.doBuild();
			// The solution builder's return code 900 is treated as success. Any other nonzero code
			// logs an error, and the component loop does not start because its condition requires
			// success.
			if (rc[0]==900){
				rc[0]=0;
			}
			if (rc[0] != 0){
				BBPCorePlugin.getDefault().logErrorMessage(BuilderPlugin.getResourceString("applicationPackageGenerationFailure", new Object[]{solutionModel.getSolutionId(), new Integer(rc[0])}));
				success = false; //fail the export
			}
			
			// The 500 units are split by integer division. For example, 3 components get 166 each
			// (498 in total), and with no components the loop never runs, so there is no division
			// by zero.
			int totalWork = 500;
			IFolder mediaJarsFolder = solutionModel.getMediaJarsFolder();
			String deploymentPackageOutputLocation = outputDirectory + "/" + SERVER_PAYLOAD; //$NON-NLS-1$
			
			for ( int i = 0; i < componentList.size() && success && !monitor.isCanceled(); i++ ) {
				ISolutionComponent component = componentList.get(i);
				final ISolutionComponent fcomponent = component;

				/*
				 * By default we should build and export this component regardless.
				 * When incrementally building an update package, though, we should
				 * only export the component if it was not in the base project's
				 * solution or its version has changed.
				 */
				boolean buildComponent = component.supportsCurrentOperatingContext();
				// For a fix pack, a component is built only if it is new compared with the
				// original version map or its version changed. For example, with an original
				// version of 1.0, a current version of 1.1 builds and a current version of 1.0 is
				// skipped.
				if (buildComponent && !bbpModel.isBaseProject()) {
					Map<String, String> versionMap = bbpModel.getFixPackConfiguration().getOriginalComponentVersionMap();
					ComponentModel componentModel = bbpModel.getComponentsModel().getComponentModelById(component.getId());
					buildComponent = !versionMap.containsKey(component.getId()) || (versionMap.containsKey(component.getId()) && !componentModel.getVersionModel().getVersionString().equals(versionMap.get(component.getId())));
				}
				
				//Take a component and ask it for any deployment packages to export.
				
				if(buildComponent){
					// The workspace project is found by the component's project name.
					IProject applicationProject = ResourcesPlugin.getWorkspace().getRoot().getProject(component.getProject());

					String baseFileName = component.getId(); //$NON-NLS-1$
					// Only projects with the application nature are built. Others produce no jars
					// but still count toward progress.
					if(applicationProject.hasNature("com.ibm.jsdt.eclipse.main.applicationProjectNature")){
						monitor.subTask(BuilderPlugin.getResourceString("generatingApplication", new String[]{baseFileName}));
		
						// Run the SIDPBuilder in the UI thread when the workbench is running
						if(PlatformUI.isWorkbenchRunning()){
							// With the workbench running, the UI builder runs on the display
							// thread. syncExec blocks until it finishes, so rc[0] is set before it
							// is read below.
							Display.getDefault().syncExec(new Runnable() {		
								public void run() {
									SIDPBuilder builder = new SIDPBuilder(false);
									builder.setShouldOverwrite(true);
									builder.setShowInformationMessages(false);
									builder.setAppFile(MainPlugin.getDefault().getApplicationWrapperFile(applicationProject.getFolder("src")));
									// A location entry for this component id overrides the
									// software image root. Without one, the builder's default is
									// used.
									if (deploymentPackageLocationProperties!=null && deploymentPackageLocationProperties.containsKey(fcomponent.getId())) {
										String softwareImageRoot = (String)deploymentPackageLocationProperties.get(fcomponent.getId());
										builder.setSoftwareImageRoot(softwareImageRoot);
									}
									rc[0]=builder.doBuild();
								}
							});
						} else { // !isWorkbenchRunning...
							// Without a workbench, run() is called directly, so the headless
							// builder runs on the current thread.
							new Runnable() {
								public void run() {
									HeadlessSIDPBuilder builder = new HeadlessSIDPBuilder(applicationProject, false);
									builder.setForceRebuild(true);
									if (deploymentPackageLocationProperties!=null && deploymentPackageLocationProperties.containsKey(fcomponent.getId())) {
										String softwareImageRoot = (String)deploymentPackageLocationProperties.get(fcomponent.getId());
										builder.setSoftwareImageRoot(softwareImageRoot);
									}
									rc[0]=builder.doBuild();
								}
							}.run();
						}
						
						// A failed build still goes on to the jar checks for this component. The
						// loop then stops before the next component because success is false.
						if(rc[0] != 0){
							BBPCorePlugin.getDefault().logErrorMessage(BuilderPlugin.getResourceString("applicationPackageGenerationFailure", new Object[]{baseFileName, new Integer(rc[0])}));
							success = false; //fail the export
						}
						
						// Expects <componentId>.xx.jar in the solution's media jars folder. A
						// missing jar fails the export.
						IFile deploymentPackage = mediaJarsFolder.getFile(baseFileName+ ".xx.jar");
						if(deploymentPackage.exists()){

							BBPCoreUtilities.copyFile(deploymentPackage.getLocation().toOSString(), deploymentPackageOutputLocation, false, false);
						}else{
							
							BBPCorePlugin.getDefault().logErrorMessage(BuilderPlugin.getResourceString("couldNotFindDeploymentPackage", new String[]{deploymentPackage.getLocation().toOSString()}));
							success = false; //fail the export
						}
						
						// The user-programs jar is read from the application project's
						// bin/userPrograms folder and is required as well.
						IFile userProgramsJar = applicationProject.getFolder("bin").getFolder("userPrograms").getFile(baseFileName+".xx.userPrograms.jar");
						if(userProgramsJar.exists()){
							BBPCoreUtilities.copyFile(userProgramsJar.getLocation().toOSString(), deploymentPackageOutputLocation, false, false);
						}else{
							
							BBPCorePlugin.getDefault().logErrorMessage(BuilderPlugin.getResourceString("couldNotFindUserProgram", new String[]{userProgramsJar.getLocation().toOSString()}));
							success = false; //fail the export
						}
					}
				}
				monitor.worked(totalWork/componentList.size());
			}
			// The reverse conversion runs only when control reaches this point in the try block,
			// after the component loop has ended.
			if (!(currentContext.equals("bbp_i5_12_context") ||  //$NON-NLS-1$
					currentContext.equals("bbp_x86_12_context"))) {  //$NON-NLS-1$
				// now perform the transform back
				SolutionModel satSolutionModel = solutionModel.getSolutionModel();
				satSolutionModel.transformSolutionModel(BBPCoreUtilities.BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP.get(currentContext),true);

				for (SolutionComponentModel solutionComponentModel : solutionModel.getSolutionComponentModels()) {
					ApplicationModel appModel = solutionComponentModel.getApplicationModel();
					appModel.transformApplicationModel(BBPCoreUtilities.BBP_CONTEXT_TO_LEGACY_SAT_VERSION_MAP.get(currentContext),true);
				}
			}
		
		}catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Creates the plugin jar file containing META-INF/MANIFEST.MF, plugin.xml, plugin.properties,
	 * solution.ser and the license files.
	 * 
	 * @param baseFolder base folder for temp files. 
	 * @param pluginId ID for the plugin
	 * @param pluginVersion version for the plugin
	 */
	private boolean createSolutionPlugin(String baseFolder, String pluginId, String pluginVersion, IProgressMonitor monitor){
		boolean success = true;
		
		try{
			//create top level folder based on pluginId
			File outputFolder = new File(baseFolder, pluginId);
			// The folder may already exist with plugin_<locale>.properties from
			// distributeResourceBundles. mkdirs keeps those files, and they go into the jar.
			outputFolder.mkdirs();
			
			File metaInfFolder = new File(outputFolder, "META-INF");
			metaInfFolder.mkdirs();
			
			File manifestFile = new File(metaInfFolder, "MANIFEST.MF");
			success &= createManifest(manifestFile, pluginId);
			
			// Add plugin.xml
			File pluginXML = new File(outputFolder, "plugin.xml");
			success &= createPluginXML(pluginXML, pluginId, bbpModel.getLicense());
			
			File pluginProperties = new File(outputFolder, "plugin.properties");
			success &= createPluginProperties(pluginProperties, bbpModel.getProductName(), bbpModel.getProductDescription());

			//Copy the serialized solution into the output folder
			monitor.subTask(BuilderPlugin.getResourceString("copyingOutput", new Object[]{outputFolder}));			
			IFile solutionFile = solutionModel.getSerializedSolutionFile();
			
			// The plugin jar also carries its own copy of the serialized solution under the fixed
			// name solution.ser.
			success &= BBPCoreUtilities.copyFile(solutionFile.getLocation().toOSString(), outputFolder.getAbsolutePath(), false, false);
			new File(outputFolder.getAbsolutePath(), solutionFile.getName()).renameTo(new File(outputFolder.getAbsolutePath(), "solution.ser"));
			
			// Places license/server files inside the plugin jar, which is the path the license
			// attribute in plugin.xml points to. The result is not added to success.
			copyLicenseFiles(outputFolder.getAbsolutePath());
			
			//Zip up the packaging folder before writing it into the final output destination
			BBPCoreUtilities.createZipFile(outputFolder.getAbsolutePath(), baseFolder, pluginId + "_" + pluginVersion + ".jar");
			BBPCoreUtilities.removeDir(outputFolder);
		}catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}

	/**
	 * Writes feature.xml into a folder named <pluginId>.feature_<version>, jars it to that name
	 * plus .jar, and removes the folder. Only the feature.xml step affects the result.
	 */
	private boolean createSolutionFeature(String pluginId, String baseFolder, IProgressMonitor monitor){
		boolean success = true;
		
		String featureId = pluginId + ".feature"; //$NON-NLS-1$
		File outputFolder = new File(baseFolder, featureId+ "_" + bbpModel.getHardcodedPluginVersion(exportTimeQualifier));
		outputFolder.mkdirs();
		
		File featureXML = new File(outputFolder, "feature.xml");
		success &= createFeatureXML(featureXML, featureId, pluginId);

		BBPCoreUtilities.createZipFile(outputFolder.getAbsolutePath(), baseFolder, outputFolder.getName() + ".jar");
		BBPCoreUtilities.removeDir(outputFolder);
		
		return success;
		
	}
	
	/**
	 * Unpacks the bundled ISVPlugin.jar into a fresh temp dir and renames its ISV_APP_ID_1.0.0
	 * plugin and feature folders to <UUID>_<version>. It then fills the tokens in the template
	 * files, writes translated titles, and jars each folder. The whole tree goes into
	 * ISVPlugin.zip in the staging root.
	 */
	private boolean createISCPlugin(String tempDirectory, IProgressMonitor monitor){
		boolean success = true;
		try {
	    	//create temp directory
	    	String tempLocation = BBPCoreUtilities.getUniqueTempDir();
			
			BBPCoreUtilities.unpackJar(BuilderPlugin.getDefault().getBundle().getEntry("templates/ISVPlugin.jar"), tempLocation);
			
			File pluginDir = new File(tempLocation + "plugins/" + "ISV_APP_ID_1.0.0");
			File newPluginDir = new File(tempLocation + "plugins/" +  getPluginName());
			
			// A failed rename sets success to false, but processing continues. The token
			// replacements after it then fail because their files are not found at the new path.
			success &= pluginDir.renameTo(newPluginDir);
			success &= replaceISVAppIDInFile(newPluginDir, "plugin.xml");
			success &= replaceISVAppVersionInFile(newPluginDir, "plugin.xml");
			
			File featureDir = new File(tempLocation + "features/" + "ISV_APP_ID_1.0.0");
			File newFeatureDir = new File(tempLocation + "features/" + getPluginName());
			
			success &= featureDir.renameTo(newFeatureDir);
			success &= replaceISVAppIDInFile(newFeatureDir, "feature.xml");
			success &= replaceISVAppVersionInFile(newFeatureDir, "feature.xml");
			
			// Each file gets only the tokens it is known to contain. The manifest and topology
			// files get the ID and version, while the security and portlet files get the ID only.
			success &= replaceISVAppIDInFile(newPluginDir, "META-INF/MANIFEST.MF");
			success &= replaceISVAppVersionInFile(newPluginDir, "META-INF/MANIFEST.MF");
			success &= replaceISVAppIDInFile(newPluginDir, "WEB-INF/ibm-portal-security.xml");
			
			success &= replaceISVAppIDInFile(newPluginDir, "WEB-INF/ibm-portal-topology.xml");
			success &= replaceISVAppVersionInFile(newPluginDir, "WEB-INF/ibm-portal-topology.xml");
			
			success &= replaceISVAppIDInFile(newPluginDir, "WEB-INF/portlet.xml");

			File baseDirectory = new File(tempLocation);
			// site.xml receives the ID, the feature jar name <UUID>_<version>.jar and the version.
			success &= replaceISVAppIDInFile(baseDirectory, "site.xml");
			success &= replaceISVFeatureJarInFile(baseDirectory, "site.xml");
			success &= replaceISVAppVersionInFile(baseDirectory, "site.xml");
			
			// The product title goes into web.xml and the default and English resource files.
			// Other locales get their own file from the loop below.
			success &= replaceISVAppTitleInFile(newPluginDir, "WEB-INF/web.xml");
			success &= replaceISVAppTitleInFile(newPluginDir, "WEB-INF/classes/nls/IscResource.properties");
			success &= replaceISVAppTitleInFile(newPluginDir, "WEB-INF/classes/nls/IscResource_en.properties");
			
			//Write the translated product name of each attached non-English bundle to IscResource_xx.properties
			String[] locales = TranslationLanguagesModel.SUPPORTED_LANGUAGES;	
			TranslationLanguagesModel languagesModel = bbpModel.getTranslationLanguagesModel();
			IProject project = bbpModel.getProject();
			// English is skipped because IscResource_en.properties already received the title
			// above. Locales whose bundle lacks bbp_resource_Name get no file.
			for (String locale : locales) {
				String baseName = languagesModel.getTranslatedResourceBundle(locale).getName();
				String bundlePath = project.getLocation().toOSString() + BBPCoreUtilities.SLASH + baseName;
				File bundle = new File(bundlePath);
				AbstractTranslationLanguageModel languageModel = languagesModel.getLanguageModel(locale);
				if(languageModel != null && bundle.exists() && languageModel.isAttached()){
					if (!languageModel.getLocale().equals("en")) {
						Properties translatedBundle = new Properties();
						try (FileInputStream in = new FileInputStream(bundle)) {
							translatedBundle.load(in);
						}
						
						String translatedName = translatedBundle.getProperty("bbp_resource_Name");
						if(translatedName != null){
							Properties props = new Properties();
							props.put("applicationTitle",translatedName );
							try (FileOutputStream out = new FileOutputStream(newPluginDir+"/WEB-INF/classes/nls/IscResource_"+ locale+".properties")) {
								props.store(out, "");
							}
						}
					}
				}
				
			}
			
			// The plugin and feature folders are jarred in place as <name>.jar next to themselves,
			// and the folders are removed before the whole temp tree is zipped.
			BBPCoreUtilities.createZipFile(newPluginDir.getAbsolutePath(), newPluginDir.getParent(), newPluginDir.getName()+".jar");
			BBPCoreUtilities.createZipFile(newFeatureDir.getAbsolutePath(), newFeatureDir.getParent(), newFeatureDir.getName()+".jar");
			
			BBPCoreUtilities.removeDir(newPluginDir);
			BBPCoreUtilities.removeDir(newFeatureDir);
			
			//Zip up the packaging folder before writing it into the final output destination
			BBPCoreUtilities.createZipFile(tempLocation, tempDirectory, "ISVPlugin.zip");
			
			//Now nuke the temp directory
			BBPCoreUtilities.removeDir(tempLocation);
		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
		
	}
	
	private boolean replaceISVAppTitleInFile(File baseDirectory, String baseFile){
		// The product name goes through cleanString so that characters such as $ and \ are
		// inserted literally by the regex replacement.
		return replaceStringInFile(baseDirectory,baseFile,new Pattern[]{Pattern.compile("ISV_APP_TITLE")},new String[]{cleanString(bbpModel.getProductName())});
	}
	
	private boolean replaceISVAppIDInFile(File baseDirectory, String baseFile){
		return replaceStringInFile(baseDirectory,baseFile,new Pattern[]{Pattern.compile("ISV_APP_ID")},new String[]{bbpModel.getUUID()});
	}
	
	private boolean replaceISVAppVersionInFile(File baseDirectory, String baseFile){
		// The ISV template gets the version with a null qualifier, unlike the solution plugin and
		// feature, which use the export timestamp.
		return replaceStringInFile(baseDirectory, baseFile, new Pattern[]{Pattern.compile(ISV_APP_VERSION)}, new String[]{bbpModel.getHardcodedPluginVersion(null)});
	}
	
	private boolean replaceISVFeatureJarInFile(File baseDirectory, String baseFile){
		return replaceStringInFile(baseDirectory, baseFile, new Pattern[]{Pattern.compile("ISV_FEATURE_JAR")}, new String[]{getPluginName() + ".jar"});
	}
	
	private String getPluginName(){
		// Directory and jar base name for the ISV plugin and feature, <UUID>_<version> with a null
		// qualifier.
		return bbpModel.getUUID() +"_"+ bbpModel.getHardcodedPluginVersion(null);
	}
	
	private boolean replaceStringInFile(File baseFile, Pattern[] matchPatterns, String[] replacementStrings){
		// Splits a File into parent folder and name for the main overload.
		return replaceStringInFile(baseFile.getParentFile(), baseFile.getName(), matchPatterns, replacementStrings);
	}
	
	private boolean replaceStringInFile(File baseDirectory, String baseFile, Pattern[] matchPatterns, String[] replacementStrings){
		
		boolean success = true;
		try {


			File originalFile = new File(baseDirectory, baseFile);
			File newFile = new File(baseDirectory, baseFile+".new");
			
			success &= BBPCoreUtilities.replaceStringsInFile(new FileInputStream(originalFile), newFile, matchPatterns, replacementStrings);
		
			// The original is deleted first because File.renameTo does not replace an existing
			// target on every platform.
			originalFile.delete();
			success &= newFile.renameTo(originalFile);

		} catch (Exception e) {
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}
	
	
	private boolean createFeatureXML(File featureXML, String featureId, String pluginId){
		// The tokens map to the timestamped version, the feature id, the cleaned product
		// description as the label, and the plugin id.
		return createFileFromBundleTemplate(featureXML, "feature.xml_template", new Pattern[]{Pattern.compile(ISV_APP_VERSION), Pattern.compile(FEATURE_ID), Pattern.compile(FEATURE_LABEL), Pattern.compile(PLUGIN_ID)}, new String[]{bbpModel.getHardcodedPluginVersion(exportTimeQualifier), featureId, cleanString(bbpModel.getProductDescription()), pluginId});
	}
	
	private boolean createManifest(File manifestFile, String pluginId){
		// In the manifest, the BBP_SOLUTION_ID token receives the plugin id, so the bundle's
		// symbolic name matches the plugin folder and jar name.
		return createFileFromBundleTemplate(manifestFile, "MANIFEST.MF_template", new Pattern[]{Pattern.compile(ISV_APP_VERSION), Pattern.compile(BBP_SOLUTION_ID)}, new String[]{bbpModel.getHardcodedPluginVersion(exportTimeQualifier), pluginId});
	}
	
	/**
	 * Creates the plugin.xml file from its template
	 * @return true if the file was created
	 */
	private boolean createPluginXML(File pluginXML, String pluginId, String licenseFile){
		
		// Maps locale codes to display names for the licenseLanguage attribute. A default locale
		// missing from this map yields an empty language name.
		Map<String,String> localeMap = new HashMap<String, String>();
		localeMap.put("zh_TW", "Chinese (Traditional)");
		localeMap.put("zh", "Chinese (Simplified)");
		localeMap.put("cs", "Czech");
		localeMap.put("en", "English");
		localeMap.put("fr", "French");
		localeMap.put("de", "German");
		localeMap.put("it", "Italian");
		localeMap.put("ja", "Japanese");
		localeMap.put("ko", "Korean");
		localeMap.put("po", "Polish");
		localeMap.put("pt_BR", "Portuguese");
		localeMap.put("es", "Spanish");
		String defaultLocale = localeMap.get(bbpModel.getDefaultLocale());
		if(defaultLocale == null){
			defaultLocale = "";
		}
		
		String appSpecificHostname = bbpModel.getAppSpecificHostname();
		// When a dominoApp component is present for this context, the hostnamePrefix attribute is
		// left out.
		if ( solutionModel.hasComponentOfType("com.ibm.bbp.dominoapp.dominoAppComponentFactory",bbpModel.getContext()) ) {
			// clear out the value if we have a Domino component
			appSpecificHostname="";
		}
		String appInterface = getApplicationLevelInterface();
		// Both license attributes are left out when no license file is set. For example, lic.txt
		// gives license="license/server/lic.txt", which matches where copyLicenseFiles places it
		// in the plugin jar.
		String licenseReplacement=licenseFile.equals("")?"":"license=\"" + "license/server/" + licenseFile + "\"";
		String licenseLanguageReplacement=licenseFile.equals("")?"":"licenseLanguage=\""+defaultLocale+"\"";
		// The six patterns map by position to the six replacements. A blank host name becomes an
		// empty string instead of an attribute.
		boolean success = createFileFromBundleTemplate(pluginXML, "plugin.xml_template", new Pattern[]{Pattern.compile(BBP_SOLUTION_ID), Pattern.compile(LICENSE_FILE), Pattern.compile(APP_SPECIFIC_HOSTNAME), Pattern.compile(INSTALL_TIME), Pattern.compile(INTERFACE),Pattern.compile(LICENSE_LANGUAGE)}, new String[] {pluginId, licenseReplacement, appSpecificHostname.equals("")? "" : "hostnamePrefix=\""+appSpecificHostname+"\"", solutionModel.getInstallTime().toString(), appInterface,licenseLanguageReplacement});
		
		// These three passes rewrite the plugin.xml just written from the template, each filling
		// its own token. Their results are ANDed with the template step.
		success &= createCustomAppInstallationLocationInfo(pluginXML, pluginId);
		success &= createBBPPortDetail(pluginXML);
		success &= createJSDTPortDetail(pluginXML, pluginId);
		return success;
	}

	/*
	 * Suffix appended to the plugin id for the current context.
	 */
	private String getPluginIdContextExtension() {
		// Any context that is not an i5 context gets the x86_64 suffix.
		String extension = "_x86_64"; //$NON-NLS-1$
		if(BBPCoreUtilities.isBbpI5Context(bbpModel.getContext())){
			extension = "_ibmi"; //$NON-NLS-1$
		}
		return extension;
	}
	
	/**
	 * Replaces BBP_INSTALLATION_LOCATION in plugin.xml with one installLocation element per custom
	 * app component that supports the current context. location is the fixed path when it is
	 * non-null, otherwise the variable name, and fixed is "true" or "false" to match.
	 */
	private boolean createCustomAppInstallationLocationInfo(File pluginXML, String pluginId){
		String installationInfo = "";
		List<ISolutionComponent> components = solutionModel.getComponentList();
		for(ISolutionComponent component: components){
			if(component.supportsCurrentOperatingContext() && component.getType().equals("com.ibm.bbp.customapp.CustomAppComponentFactory")){
				CustomAppInfo info = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(component.getProject());
				installationInfo += "<installLocation \n";
				installationInfo += "applicationId = \""+pluginId+"\"\n";
				installationInfo += "componentId = \""+component.getId()+"\"\n";
				installationInfo += "location = \"";
				if(info.getInstallLocationFixedPath() != null){
					installationInfo += info.getInstallLocationFixedPath();
				}else{
					installationInfo += info.getInstallLocationVariableName();
				}
				installationInfo += "\"\n";
				installationInfo += "fixed = \"";
				installationInfo += info.getInstallLocationFixedPath() != null;
				installationInfo += "\" />\n";
			}
		}
		return replaceStringInFile(pluginXML, new Pattern[]{Pattern.compile(BBP_INSTALLATION_LOCATION)}, new String[]{installationInfo});
	}
	
	private boolean createBBPPortDetail(File pluginXML){
		String portDetailString= "";
		List<ISolutionComponent> components = Collections.unmodifiableList(solutionModel.getComponentList());
		
		// Keyed by the generated port id, so a port reported by more than one component is written
		// once, and the first one seen wins. HashMap order makes the order of the elements
		// unspecified.
		Map<String, IBBPPort> portMap = new HashMap<String, IBBPPort>();
		
		int numComponents = components.size();
		for ( int i = 0; i < numComponents; i++ ) {
			ISolutionComponent component = components.get(i);
			if (component.supportsCurrentOperatingContext()) {
				List<? extends IBBPPort> portList = component.getBoundPorts();
				if(portList != null){
					for(IBBPPort port: portList){
						String portId = createBBPPortId(component, port);
						if(!portMap.containsKey(portId)){
							portMap.put(portId, port);
						}
					}
				}
			}
		}
		
		for(String portId : portMap.keySet()){
			IBBPPort port = portMap.get(portId);
			portDetailString += "<portDetail  ";
			portDetailString += "id=\"" + portId +"\" ";
			portDetailString += "protocol=\""+ port.getProtocol() +"\" ";
			portDetailString += "name=\""+ port.getDisplayName() +"\" ";
			portDetailString += "fixed=\""+ port.isFixed() +"\" ";
			String preferredInterface = port.getInterface();
			portDetailString += "interface=\""+preferredInterface+"\" ";
			portDetailString += "bindAll=\""+ port.isBoundToAll()+"\" ";

			portDetailString += ">";
			// SINGLE_SELECTION_MODE writes one port using the default value, or 0 when that is
			// null or blank. Any other mode writes a portBlock from the range start to the range
			// end.
			if(port.getSelectionMode().equals("SINGLE_SELECTION_MODE")){
				portDetailString += "<port port=\"" + ((port.getDefaultValue()==null || port.getDefaultValue().trim().equals(""))? "0" : port.getDefaultValue()) + "\">";
				portDetailString += "</port>";
			} else {
				portDetailString += "<portBlock end=\""+ port.getRangeEnd() +"\" start=\""+ port.getRangeStart() +"\">";
				portDetailString += "</portBlock>";
			}
			portDetailString += "</portDetail>\n";
		}
		
		return replaceStringInFile(pluginXML, new Pattern[]{Pattern.compile(BBP_PORT_DETAIL)}, new String[]{portDetailString});
	}
	
	/**
	 * Replaces JSDT_PORT_DETAIL with one portHandler element per port id that has handlers. Each
	 * handler becomes a child element named by its handler type, with the attributes that type
	 * lists taken from its data map.
	 */
	private boolean createJSDTPortDetail(File pluginXML,String pluginUUID){
		
		String jsdtPortString= "";
		
		Map<String, List<BBPPortHandler>> handlerMap = new HashMap<String, List<BBPPortHandler>>();
		
		List<ISolutionComponent> components = solutionModel.getComponentList();
		for(ISolutionComponent component : components){
			if (component.supportsCurrentOperatingContext()) {
				List<? extends IBBPPort> portList = component.getBoundPorts();
				if (portList != null) { 
					for (IBBPPort port : portList) {
						List<BBPPortHandler> portHandlerList = port.getPortHandlers();
						if(portHandlerList != null){
							for(BBPPortHandler portHandler : portHandlerList){
								String bbpPortId = createBBPPortId(component, port);
								// Unlike createBBPPortDetail, repeated port ids are not
								// deduplicated here, so handlers from every component that reports
								// the same port are all listed.
								if(!handlerMap.containsKey(bbpPortId)){
									handlerMap.put(bbpPortId, new ArrayList<BBPPortHandler>());
								}
								handlerMap.get(bbpPortId).add(portHandler);
							}
						}
					}
				}
			}
		}
		
		for(String key : handlerMap.keySet()){
			List<BBPPortHandler> handlerList = handlerMap.get(key);
			jsdtPortString += "<portHandler portId=\"" + key + "\"" +"\n";
			jsdtPortString += "applicationId=\"" + pluginUUID + "\">";
			for(BBPPortHandler handler : handlerList){
				jsdtPortString += "<"+handler.getHandlerType().getType()+" ";
				for(String attribute : handler.getHandlerType().getAttributeList()){
					jsdtPortString += attribute + "=\"" + (String)handler.getDataMap().get(attribute) + "\" ";
				}
				jsdtPortString += "/>\n ";
			}
			jsdtPortString += "</portHandler>";
		}
		
		return replaceStringInFile(pluginXML, new Pattern[]{Pattern.compile(JSDT_PORT_DETAIL)}, new String[]{jsdtPortString});
	}
	
	private String createBBPPortId(ISolutionComponent component, IBBPPort port){
		// The port's own componentId, when non-blank, overrides the reporting component's id. For
		// example, port http on component web1 gives <UUID>.web1.http.
		String componentId = (port.getComponentId()!= null && !port.getComponentId().trim().equals(""))? port.getComponentId() : component.getId();
		return bbpModel.getUUID()+"."+componentId+"."+port.getId();
		
	}
	
	private String getTargetExtension(){
		// Tests for an x86 context and falls back to ibmi, while getPluginIdContextExtension tests
		// for an i5 context and falls back to x86_64.
		return BBPCoreUtilities.isBbpX86Context(bbpModel.getContext())?"x86_64":"ibmi" ; //$NON-NLS-1$, $NON-NLS-2$
	}
	
	
	private boolean createFileFromBundleTemplate(File outputFile, String templateFile, Pattern[] patterns, String[] replacements){

		boolean success = true;
		
		try {
			// The template is read from the templates folder of this builder's own bundle and
			// written to outputFile with the tokens replaced.
			success = BBPCoreUtilities.replaceStringsInFile(BuilderPlugin.getDefault().getBundle().getEntry("templates/"+templateFile).openStream(), outputFile, patterns, replacements);
		} catch (IOException e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return success;
	}
	
	/**
	 * Runs DOMHandler.cleanString and then escapes backslashes and dollar signs so the text is
	 * literal in a regex replacement. For example, A$B\C becomes A\$B\\C.
	 */
	private String cleanString(String input){
		String cleanString = DOMHandler.cleanString(input);
		cleanString = cleanString.replaceAll("\\\\", "\\\\\\\\");
		cleanString = cleanString.replaceAll("\\$", "\\\\\\$");
		return cleanString;
	}
	
	/**
	 * Creates a plugin.properties file
	 */
	private boolean createPluginProperties(File outputFile, String productName, String productDescription){
		boolean success = true;
		
		Properties pluginProps = new Properties();
		// The plugin title comes from the pluginTitle resource string with the product name filled
		// in. The other three values fall back to "" when null.
		pluginProps.put("pluginName", BuilderPlugin.getResourceString("pluginTitle", new String[]{productName}));
		pluginProps.put("pluginDescription", productDescription != null? productDescription : "");
		pluginProps.put("applicationName", productName != null? productName: "");
		pluginProps.put("applicationDescription", productDescription != null? productDescription: "");
		
		try{
			try (OutputStream out = new FileOutputStream(outputFile)) {
				pluginProps.store(out, "");
			}
		}catch (Exception e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return success;
	}

	/**
	 * Copies the configured license file from bbp/license/server to license/server, and each
	 * locale copy that exists to license/server/nl/<dir>. It is called for both the plugin folder
	 * and the staging root, and the license name must be non-null.
	 */
	private boolean copyLicenseFiles(String outputDirectory){
		boolean success = true;
		IFolder serverLicenseFolder = bbpModel.getProject().getFolder("bbp/license/server/");
		String license = bbpModel.getLicense();
		
		if(serverLicenseFolder.exists() && !license.equals("")){
			String baseOutputDirectory = outputDirectory + "/" + "license/server/";
			
			//First copy the root license file
			success &= BBPCoreUtilities.copyFile(serverLicenseFolder.getLocation().toOSString() + "/" + license, baseOutputDirectory, false, false);

			//Now copy over locale specific files
			for(String languageDir : BBPCoreUtilities.SUPPORTED_LICENSE_LOCALE_DIRS){
				File file = new File(serverLicenseFolder.getLocation().toOSString() + "/" + languageDir + "/" + license);
				if(file.exists()){
					success &= BBPCoreUtilities.copyFile(file.getAbsolutePath(), baseOutputDirectory + "nl/" + languageDir, false, false);
				}
			}
		}
		return success;
	}
	
	/**
	 * Copies the nextSteps readme and its locale copies from the context's readme folder. For a
	 * fix pack it also copies the named fix readme from the context's fixReadme folder into
	 * fixReadme.
	 */
	private boolean copyReadmeFiles(String outputDirectory){
		boolean success = true;
		
		//Copy user defined Readme files
		IFolder readmeFolder = bbpModel.getProject().getFolder(BBPCoreUtilities.isBbpX86Context(bbpModel.getContext())?"bbp/readme/x86/": "bbp/readme/i5/");
		String readmeFile = bbpModel.getNextSteps();
		if(readmeFolder.exists() && !readmeFile.equals("")){
			String baseOutputDirectory = outputDirectory + "/" + "nextSteps/";
			
			//First copy the root readme file
			success &= BBPCoreUtilities.copyFile(readmeFolder.getLocation().toOSString() + "/" + readmeFile, baseOutputDirectory, false, false);
			
			//Now copy over locale specific files
			for(String languageDir : BBPCoreUtilities.SUPPORTED_LICENSE_LOCALE_DIRS){
				File file = new File(readmeFolder.getLocation().toOSString() + "/" + languageDir + "/" + readmeFile);
				if(file.exists()){
					success &= BBPCoreUtilities.copyFile(file.getAbsolutePath(), baseOutputDirectory + "nl/" + languageDir, false, false);
				}
			}
		}
		
		//Copy Fix Readme files
		if(!bbpModel.isBaseProject()){
			// The fix readme folder and model are both chosen by the same x86 test, so the x86 and
			// i5 files never mix.
			IFolder fixReadmeFolder = bbpModel.getProject().getFolder(BBPCoreUtilities.isBbpX86Context(bbpModel.getContext())?"bbp/fixReadme/x86/": "bbp/fixReadme/i5/");
			FixReadmeModel readmeModel = BBPCoreUtilities.isBbpX86Context(bbpModel.getContext())? bbpModel.getFixPackModel().getX86FixReadmeModel() : bbpModel.getFixPackModel().getI5FixReadmeModel();
			readmeFile = readmeModel.getName();
			// A blank or null fix readme name copies nothing. A named file that cannot be copied
			// fails the export.
			if(readmeFile != null && !readmeFile.trim().equals("")){
				success &= BBPCoreUtilities.copyFile(fixReadmeFolder.getLocation().toOSString() + "/" + readmeFile, outputDirectory + "/fixReadme/", false, false);
			}
		}
		
		return success;
	}
	
	/**
	 * Copies the server icon and the control center icon from bbp/icons into icons. A named icon
	 * that does not exist is skipped without failing, and the second copy runs only if the first
	 * did not fail.
	 */
	private boolean copyIconFiles(String outputDirectory){
		boolean success = true;
		IProject project = bbpModel.getFile().getProject();
		
		if(!bbpModel.getServerApplicationIcon().trim().equals("")){
			File iconFile = new File(project.getFile("bbp/icons/" + bbpModel.getServerApplicationIcon()).getLocation().toOSString());
			if(iconFile.exists()){
				success = BBPCoreUtilities.copyFile(iconFile.getAbsolutePath(), outputDirectory + "/" + "icons", false, false);
			}
		}
		
		if(success && !bbpModel.getServerApplicationControlCenterIcon().trim().equals("")){
			File iconFile = new File(project.getFile("bbp/icons/" + bbpModel.getServerApplicationControlCenterIcon()).getLocation().toOSString());
			if(iconFile.exists()){
				success = BBPCoreUtilities.copyFile(iconFile.getAbsolutePath(), outputDirectory + "/" + "icons", false, false);
			}
		}

		return success;
	}
	
	private boolean copyClientFiles(String outputDirectory){
		boolean success = true;
		// The optional bbp/clientPayload folder is copied whole into clientPayload. Its absence is
		// not an error.
		IFolder clientsFolder = bbpModel.getProject().getFolder("bbp/clientPayload");
		if(clientsFolder.exists()){
			String baseOutputDirectory = outputDirectory + "/" + "clientPayload";
			
			success &= BBPCoreUtilities.copyDirectory(clientsFolder.getLocation().toOSString(), baseOutputDirectory, false, false);
		}
		return success;
	}
	
	/**
	 * Writes the model's resource properties twice, as bbpResources_<defaultLocale>.properties and
	 * as the unsuffixed bbpResources.properties.
	 */
	private boolean exportResourceBundle(String outputDirectory){
		boolean success = true;
	
		try {
			Properties resourceProperties = bbpModel.getResourceProperties();
			try (FileOutputStream fos = new FileOutputStream(outputDirectory + "/" + "bbpResources" + "_" + bbpModel.getDefaultLocale() + ".properties")) {
				resourceProperties.store(fos, "");
			}
			
			try (FileOutputStream fos = new FileOutputStream(outputDirectory + "/" + "bbpResources" + ".properties")) {
				resourceProperties.store(fos, "");
			}
		}catch (Exception e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return success;
	}
	
	/**
	 * This method checks whether a problems catalog has been built and if so will copy the contents of that catalog into the output directory
	 * 
	 * @return true if the export succeeded
	 */
	private boolean exportSymptomCatalogs(String outputDirectory){
		boolean success = true;
		CatalogsModel model = bbpModel.getProblemMonitoringModel().getCatalogsModel();
		Catalog catalog = model.getDefaultCatalog();
		
		try {
			String symptomDirectory = outputDirectory + "/" + "symptomCatalogs";
			
			if (catalog != null && ((catalog.getDefinitions() != null) && (catalog.getDefinitions().size() > 0))) { //If non-empty default catalog exists, export it.
				
				//Ensure the catalog version matches the product version and
				//that the catalog name matches the product name.
				ProductVersionModel pvm = bbpModel.getProductVersionModel();
				// The catalog version and name are synced to the product before saving.
				// saveDefaultCatalog stores these changes back to the project, not just into the
				// export.
				if(pvm != null){
					String catalogVersion = catalog.getVersion();
					String currentVersion = pvm.getVersionString();
					if(catalogVersion != null && currentVersion != null && !catalogVersion.equals(currentVersion)){
						catalog.setVersion(currentVersion);
					}
				}
				String productName = bbpModel.getProductName();
				if (productName != null && !productName.equals(catalog.getName()))
				{
					// If they don't match, update the catalog name with the product name.
					catalog.setName(productName);
				}
				
				model.saveDefaultCatalog();
				// The catalog is built straight into staging, and every file listed in that folder
				// is then post-processed to resolve variable references.
				catalog.buildCatalog(symptomDirectory);
				
				//Need to replace certain variable mappings with a resolver
				File directory = new File(symptomDirectory);
				if(directory.isDirectory()){
					String[] files = directory.list();
					for(int i=0; i < files.length; i++){
						replaceVariablesInFile(symptomDirectory + "/" +files[i]);
					}
				}
				
			} else if(model.isLegacyCatalogSupportEnabled()){ //Else if legacy catalog support enabled, export any legacy catalogs.
				
				// Legacy catalogs are found by each list child's catalog URI under
				// bbp/symptomCatalogs. Missing files are skipped.
				Vector childList = model.getChildren("list"); //$NON-NLS-1$

				for(Object child : childList){
					CatalogModel childModel = (CatalogModel) child;
					IFile catalogFile = bbpModel.getProject().getFile("bbp/symptomCatalogs/" + childModel.getCatalogURI());
					
					if(catalogFile.exists()){
						success &= BBPCoreUtilities.copyFile(catalogFile.getLocation().toOSString(), symptomDirectory, false, false);
					}
				}
			}
		} catch (Exception e) {
			success = false;
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return success;
	}
	
	/**
	 * This rewrites each &lt;variable&gt;type|instance|attribute&lt;/variable&gt; in the file with
	 * the resolver text of that bus attribute. Lines are written back with newLine(), so line
	 * endings become the platform's.
	 */
	private boolean replaceVariablesInFile(String fileName) 
			throws Exception{
		// Open input and output stream
		File fileInput = new File(fileName);
		FileInputStream fileInputStream = new FileInputStream(fileInput);
		BufferedReader in = new BufferedReader(new InputStreamReader(fileInputStream,
				"UTF-8"));
		
		File fileOutput = new File(fileName + ".edited");
		FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fileOutputStream,
				"UTF-8"));
		
		// Pattern and Matcher
		String patternString = "&lt;variable&gt;(.*?)&lt;/variable&gt;"; //$NON-NLS-1$
		// The pattern matches escaped markup, so only references already written as entities in
		// the built file are rewritten. Raw tags are left alone.
		Pattern p = Pattern.compile(patternString);
		Matcher m = p.matcher("");

		String aLine = null;
		try {
			while ((aLine = in.readLine()) != null){
				m.reset(aLine);
				while(m.find()) { 
					String variable = m.group(1);
					String replacement = convertVariableToResolver(variable);
					// quoteReplacement makes $ and \ in the resolver text literal. For example,
					// &lt;variable&gt;WebApp|web1|port&lt;/variable&gt; becomes that provider's
					// BBP_VARIABLE_RESOLVER text.
					String quotedReplacement = Matcher.quoteReplacement(replacement);
					aLine = m.replaceFirst(quotedReplacement);
					m.reset(aLine);
				}
				out.write(aLine);
				out.newLine();
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
		
		fileInput.delete();
		fileOutput.renameTo(fileInput);
		return true;
	}
	/**
	 * Expects type|instance|attribute and returns the BBP_VARIABLE_RESOLVER data of the
	 * attribute's first provider. Anything other than exactly three parts gives "". String.split
	 * drops trailing empty parts, so a|b| counts as two parts.
	 */
	private String convertVariableToResolver(String variableToReplace){
		String[] tokens = variableToReplace.split(Pattern.quote("|"));
		 if (tokens.length != 3) {
			 return "";
		 }
		 
		 String type = tokens[0];
		 String instanceID = tokens[1];
		 String attribute = tokens[2];
		 
		 
		 BusMember member = bbpModel.getBus().getBusMember(type, instanceID);
		 BusMemberAttribute baObject = member.getBusMemberAttributeById(attribute);
		 List<AttributeParticipant> attributeParticipants = baObject.getProviders();
		 // get first provider and look up BBP_VARIABLE_RESOLVER
		 AttributeParticipant participant = attributeParticipants.get(0);
		 String variableReplacementText = (String)(participant.getDataMap().get("BBP_VARIABLE_RESOLVER"));
		 
		return variableReplacementText;
		
	}
	
	private boolean exportLogAdapters(String outputDirectory) {
		boolean success = true;
		
		IFolder logAdaptersFolder = bbpModel.getProject().getFolder("bbp/logAdapters");
		// Adapters are copied only when bbp/logAdapters exists, and only those named by custom log
		// models whose files exist.
		if (logAdaptersFolder.exists()) {
			Iterator i = bbpModel.getProblemMonitoringModel().getCustomLogsModel().getChildren().iterator();
			while (i.hasNext()) {
				CustomLogModel customLogModel = (CustomLogModel) i.next();
				IFile adapterFile = bbpModel.getProject().getFile("bbp/logAdapters/" + customLogModel.getAdapterURI());
				if (adapterFile.exists()) {
					success &= BBPCoreUtilities.copyFile(adapterFile.getLocation().toOSString(), outputDirectory + "/" + "logAdapters", false, false);
				}
			}
		}
		
		return success;
	}
		
	/**
	 * Picks the application-level interface from the component types and the interfaces of bound
	 * ports. Rules are tried in order, the first match wins, and "" is returned if none match. For
	 * example, any PHP component gives privateOrBoth, and only custom apps with local and
	 * publicElsePrivate ports give publicOrPrivate through rule 7.
	 */
	private String getApplicationLevelInterface(){
		String appLevelInterface = "";
		String context = solutionModel.getContext();
		
		//1. if Domino but no Web or PHP components and all the ports are local or no ports set, use domino
		if(solutionModel.hasComponentOfType("com.ibm.bbp.dominoapp.dominoAppComponentFactory", context) && 
				!solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context) &&
				!solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)&& 
				(allPortsHaveInterfaceType("local") || !hasDefinedPorts())){
			appLevelInterface = "domino";
			
		//2.  php components. always private or both
		} else if(solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)){
			appLevelInterface = "privateOrBoth";
						
		//3. component web apps - public and private.
		} else if(solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context)){
			appLevelInterface = "publicAndPrivate";
		
		//4.  has a port with the public and private interface type
		} else if(hasPortWithInterfaceType("publicAndPrivate")){
			appLevelInterface = "publicAndPrivate";
		
		//5.  No web, php, domino.  Only local.
		} else if(!solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context) && 
				!solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)&& 
				!solutionModel.hasComponentOfType("com.ibm.bbp.dominoapp.dominoAppComponentFactory", context)&&
				(allPortsHaveInterfaceType("local") || !hasDefinedPorts())){
			appLevelInterface = "local";
	
			
		//6.  Has both public else private and private else public ports
		} else if(!solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context) && 
				!solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)&& 
				hasDefinedPorts() && !hasPortWithInterfaceType("publicAndPrivate") && 
				hasPortWithInterfaceType("publicElsePrivate") &&
				hasPortWithInterfaceType("privateElsePublic")){
			appLevelInterface = "publicAndPrivate";
			
			
		//7.  All ports are either local or public else private interface type
		} else if(!solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context) && 
				!solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)&& 
				hasDefinedPorts() && allPortsHaveInterfaceTypes(new String[] {"local", "publicElsePrivate"})){
			appLevelInterface = "publicOrPrivate";

		//8.  All ports are either local or private else public interface type			
		}else if(!solutionModel.hasComponentOfType("com.ibm.bbp.webapp.WebAppComponentFactory", context) && 
				!solutionModel.hasComponentOfType("com.ibm.bbp.phpapp.PHPAppComponentFactory", context)&& 
				hasDefinedPorts() && allPortsHaveInterfaceTypes(new String[] {"local", "privateElsePublic"})){
			appLevelInterface = "publicOrPrivate";
	
		}
		return appLevelInterface;
		
	}
	
	/**
	 * Returns true if any bound port of a component supporting the current context has the given
	 * interface. A null type matches any port, which is how hasDefinedPorts works.
	 */
	private boolean hasPortWithInterfaceType(String type){
		boolean hasPort = false;
		List<ISolutionComponent> components = solutionModel.getComponentList();
		for(ISolutionComponent component : components){
			if (component.supportsCurrentOperatingContext()) {
				List<? extends IBBPPort> portList = component.getBoundPorts();
				if (portList != null) { 
					for (IBBPPort port : portList) {
						if(type == null){
							hasPort = true;
							break;
						}
						if(port.getInterface().equals(type)){
							hasPort = true;
							break;
						}
					}
				}
			}
		}
		return hasPort;
		
	}
	
	private boolean hasDefinedPorts(){
		return hasPortWithInterfaceType(null);
	}
	
	/**
	 * Returns false as soon as one port has none of the given interfaces, otherwise the result for
	 * the last port. With no ports at all it returns false, which is why callers pair the
	 * single-type form with !hasDefinedPorts().
	 */
	private boolean allPortsHaveInterfaceTypes(String[] types){
		boolean haveSameType = false;
		List<ISolutionComponent> components = solutionModel.getComponentList();
		for(ISolutionComponent component : components){
			if (component.supportsCurrentOperatingContext()) {
				List<? extends IBBPPort> portList = component.getBoundPorts();
				if (portList != null) { 
					for (IBBPPort port : portList) {
						haveSameType = false;
						for(String type : types){
							if(port.getInterface().equals(type)){
								haveSameType = true;
								break;
							}
						}
						if(!haveSameType){
							return false;
						}
					}
				}
			}
		}
		
		return haveSameType;
	}
	
	private boolean allPortsHaveInterfaceType(String type){
		return allPortsHaveInterfaceTypes(new String []{type});
	}

	/**
	 * Per-context pair of solution build directories, applied to the solution build processor in
	 * exportDeploymentPackages. It is an inner class, so it needs a builder instance to construct.
	 */
	public class ContextBuildInfo {
		private String djtJarDir;
		private String djtJreDir;
		/**
		 * @param djtJarDir
		 * @param djtJreDir
		 */
		public ContextBuildInfo(String djtJarDir, String djtJreDir) {
			super();
			this.djtJarDir = djtJarDir;
			this.djtJreDir = djtJreDir;
		}
		/**
		 * @return the djtJarDir
		 */
		public String getDjtJarDir() {
			return djtJarDir;
		}
		/**
		 * @param djtJarDir the djtJarDir to set
		 */
		public void setDjtJarDir(String djtJarDir) {
			this.djtJarDir = djtJarDir;
		}
		/**
		 * @return the djtJreDir
		 */
		public String getDjtJreDir() {
			return djtJreDir;
		}
		/**
		 * @param djtJreDir the djtJreDir to set
		 */
		public void setDjtJreDir(String djtJreDir) {
			this.djtJreDir = djtJreDir;
		}
		
	}
	
	/**
	 * @return the contextBuildInfoMap.  
	 * 
	 */
	public Map<String, ContextBuildInfo> getContextBuildInfoMap() {
		// Builds the default map on first call. The two v1r1 contexts share one SolutionEnabler_11
		// entry and the two _12 contexts share one SolutionEnabler_12 entry, so a setter call on
		// one entry changes both contexts of the pair. The JRE directory is null in all of them.
		if ( this.contextBuildInfoMap==null ) {
			this.contextBuildInfoMap = new HashMap<String, ContextBuildInfo>();

			String solutionEnablerDir = MainPlugin.getDefault().getSolutionEnablerInstallDir();
			String v1r1InfoDir = solutionEnablerDir + "/SolutionEnabler_11";
			ContextBuildInfo v1r1Info = new ContextBuildInfo(v1r1InfoDir, null);
			
			this.contextBuildInfoMap.put("bbp_i5_context", v1r1Info);
			this.contextBuildInfoMap.put("bbp_x86_context", v1r1Info);

			String v1r2InfoDir = solutionEnablerDir + "/SolutionEnabler_12";
			ContextBuildInfo v1r2Info = new ContextBuildInfo(v1r2InfoDir, null);
			this.contextBuildInfoMap.put("bbp_i5_12_context", v1r2Info);
			this.contextBuildInfoMap.put("bbp_x86_12_context", v1r2Info);
		}
		return this.contextBuildInfoMap;
	}

	/**
	 * @param contextInfoMap the contextBuildInfoMap to set
	 */
	public void setContextBuildInfoMap(
			Map<String, ContextBuildInfo> contextInfoMap) {
		// Replaces the lazy default. Passing null makes the next getContextBuildInfoMap call
		// rebuild the defaults.
		this.contextBuildInfoMap = contextInfoMap;
	}

}
