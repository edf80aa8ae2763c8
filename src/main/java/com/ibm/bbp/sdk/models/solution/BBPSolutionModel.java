package com.ibm.bbp.sdk.models.solution;

import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.core.SolutionComponentFactoryRegistry;
import com.ibm.bbp.sdk.core.criticalproblem.ComponentCriticalProblem;
import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblem;
import com.ibm.bbp.sdk.core.criticalproblem.CriticalProblemChecker;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.ICustomSaveDelegate;
import com.ibm.bbp.sdk.models.bus.BBPBusErrorHandler;
import com.ibm.bbp.sdk.models.bus.BBPDefaultBusContributionUtils;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;
import com.ibm.jsdt.eclipse.main.models.common.LanguageModel;
import com.ibm.jsdt.eclipse.main.models.solution.ApplicationReferenceModel;
import com.ibm.jsdt.eclipse.main.models.solution.OverriddenVariableModel;
import com.ibm.jsdt.eclipse.main.models.solution.SolutionModel;
import com.ibm.jsdt.eclipse.main.models.solution.TaskInstallModel;
import com.ibm.jsdt.eclipse.main.models.solution.TasksModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Version;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines the model of the BBP solution file in a BBP solution project.
 * 
 */
public class BBPSolutionModel extends AbstractModel implements ICustomSaveDelegate {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	// *****************************************************************************************
	//
	// Public constants.
	//
	// *****************************************************************************************

	public static final String BBP_BASE_FOLDER = "bbp/"; //$NON-NLS-1$

	public static final String SOLUTION_PROJECT = "solutionProject"; //$NON-NLS-1$

	public static final String SOLUTION_COMPONENTS = "solutionComponents"; //$NON-NLS-1$

	public static final String SOLUTION_COMPONENT_TYPES = "solutionComponentTypes"; //$NON-NLS-1$

	public static final String DEFAULT_LANGUAGE = "defaultLanguage"; //$NON-NLS-1$

	public static final String IRU_COMMON_RESOURCES = "IRU_common_resources"; //$NON-NLS-1$

	public static final String MEDIA_JARS = "mediaJars"; //$NON-NLS-1$

	public static final String SOLUTION_XML = "solution.sxml"; //$NON-NLS-1$

	public static final String SRC = "src"; //$NON-NLS-1$

	public static final String BIN = "bin"; //$NON-NLS-1$

	public static final String BUS_XML = BBP_BASE_FOLDER + "bus.xml"; //$NON-NLS-1$

	public static final String BBP_SOLUTION_XML = BBP_BASE_FOLDER + "bbpSolution.xml"; //$NON-NLS-1$

	// The property name for translation.
	public static final String TRANSLATION_PROPERTY = "TRANSLATION_PROPERTY"; //$NON-NLS-1$

	// Provide bound property support.
	private PropertyChangeSupport propertyChangeSupport = null;

	public final static String NEWLINE = "\n"; //$NON-NLS-1$

	// *****************************************************************************************
	//
	// Private variables.
	//
	// *****************************************************************************************

	// The solution components list.
	private List<ISolutionComponent> componentList;

	// The integration bus.
	private ComponentIntegrationBus bus;

	// The resource bundle map for the solution.
	private Map<String, String> solutionResourceMap = new HashMap<String, String>();

	// The active state of locale selection.
	private Set activeLocales = new HashSet<Locale>();

	// The listener for the auto update of solution resource strings.
	private PropertyChangeListener resourceBundleListener;

	// The time when this model was last modified.
	private long lastModified = 0;

	// The loading progress bar monitor.
	private IProgressMonitor loadingProgressMonitor = null;

	/**
	 * The listener to check whether this model has been changed.
	 * 
	 * Note: This listener is added to the solution components model and the solution component
	 * types model.
	 */
	private IContentChangeListener timestampModificationListener = new IContentChangeListener() {

		public void handleContentChange(ContentChangeEvent event) {
			// Any change in the components or types models stamps the current time. The initial
			// value is the file's local timestamp.
			setLastModified(System.currentTimeMillis());
		}
	};

	private SolutionModel solutionModel;
	
	private ISolutionModelComponentFilter defaultComponentFilter = new ISolutionModelComponentFilter() {		
		
		public boolean accept(ISolutionComponent component) {
			// Keeps only components that support the current operating context. getSolutionModel
			// recognizes this filter by identity.
			return component.supportsCurrentOperatingContext();
		}
	};

	/**
	 * Listener that keeps the project element in sync when a component's project changes and
	 * forwards the change.
	 */
	private PropertyChangeListener projectNameChangedListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent event) {

        	if (event.getSource() instanceof ISolutionComponent) {
        		ISolutionComponent component = (ISolutionComponent)event.getSource();
        		SolutionComponentModel componentModel = BBPSolutionModel.this.getSolutionComponentsModel().getSolutionComponentModelById(component.getId());
        		// Writes the project element only when it differs, to avoid a redundant DOM
        		// change. Assumes a component model with this id exists.
        		if (!componentModel.getProject().equals(component.getProject())) {
        			DOMHelper.setElementText((Element)componentModel.getChild("project").getNode(), component.getProject()); //$NON-NLS-1$
        		}
        		// The change is re-fired from this model's own support with the component's old
        		// and new values.
        		BBPSolutionModel.this.getPropertyChangeSupport().firePropertyChange("projectProperty", event.getOldValue(), event.getNewValue()); //$NON-NLS-1$
        	}
        }
    };

	// *****************************************************************************************
	//
	// Constructor.
	//
	// *****************************************************************************************

	/**
	 * Construct the model. It sets up the model to be aware of its child elements.
	 * 
	 * @param file
	 *            The xml file this model is based off of.
	 */
	public BBPSolutionModel(IFile file) {

		super(file);

		AbstractModel model = new ElementModel();
		addChild(SOLUTION_PROJECT, model);
		model = new SolutionComponentsModel();
		addChild(SOLUTION_COMPONENTS, model);
		model = new SolutionComponentTypesModel();
		addChild(SOLUTION_COMPONENT_TYPES, model);
		model = new ElementModel();
		addChild(DEFAULT_LANGUAGE, model);

		setValidator(new Validator() {
			
			public boolean checkCustomValidation(String value) {

				//Loop through all of the components, and if all of them are
				//not errors, return true.
				boolean valid = true;
				Iterator<ISolutionComponent> i = getComponentList().iterator();
				while (i.hasNext()) {
					ISolutionComponent component = i.next();
					// &= does not short-circuit, so updateStatus runs on every component even
					// after an error is found. An empty list is valid.
					valid &= (component.updateStatus().getSeverity() != IStatus.ERROR);
				}
				return valid;
			}
		});
		setAlwaysValidate(true);

		setLastModified(getFile().getLocalTimeStamp());
		getSolutionComponentsModel().addContentChangeListener(timestampModificationListener);
		getSolutionComponentTypesModel().addContentChangeListener(timestampModificationListener);
	}

	/**
	 * Make the model work for the BBP solution file by pointing the child models at their
	 * elements under the document root.
	 */
	protected void setupModel() {

		// Order matters: the bus is loaded and given its default web-server members before
		// components are built; configureBus needs the finished component list; critical problems
		// are attached only once the list is complete.
		if (isActive()) {
			
			//Load up the bus first.
			loadBus();
			contributeBlueCubeInformationToBus();
			
			Element pElement = ((Document)getNode()).getDocumentElement();
			getChild(SOLUTION_PROJECT).setNodes(pElement, DOMHelper.getElement(pElement, SOLUTION_PROJECT, true, true));
			getChild(SOLUTION_COMPONENTS).setNodes(pElement, DOMHelper.getElement(pElement, SOLUTION_COMPONENTS, true, true));
			getChild(SOLUTION_COMPONENT_TYPES).setNodes(pElement, DOMHelper.getElement(pElement, SOLUTION_COMPONENT_TYPES, true, true));
			getChild(DEFAULT_LANGUAGE).setNodes(pElement, DOMHelper.getElement(pElement, DEFAULT_LANGUAGE, true, true));

			//If there is no default language, create one.
			Element defaultLanguageElement = (Element)getChild(DEFAULT_LANGUAGE).getNode();
			String defaultLanguage = DOMHelper.getElementText(defaultLanguageElement);
			// A blank default language is replaced with the JVM default locale's language code,
			// for example "en".
			if (defaultLanguage.trim().equals("")) { //$NON-NLS-1$
				DOMHelper.setElementText(defaultLanguageElement, Locale.getDefault().getLanguage());
			}
			
			initializeComponentList();
			configureBus();
			getSolutionComponentsModel().validate();
			
			//Watch the default resource bundle of this solution for changes.
			setupSolutionResourceBundleListener();
			
			performDominoServerComponentLoadOperations();
			
			populateComponentsWithCriticalProblems();
			
			// After loading, callers get a NullProgressMonitor instead of the loading monitor.
			this.setLoadingProgressMonitor(new NullProgressMonitor());
		}
		else {
			getChild(SOLUTION_PROJECT).setNodes(null, null);
			getChild(SOLUTION_COMPONENTS).setNodes(null, null);
			getChild(SOLUTION_COMPONENT_TYPES).setNodes(null, null);
			getChild(DEFAULT_LANGUAGE).setNodes(null, null);
		}
	}
	
	/**
	 * Each call replaces every component's problem list. Every ComponentCriticalProblem from the
	 * checker goes to every component; other problem types are skipped.
	 */
	public void populateComponentsWithCriticalProblems() {
		List<CriticalProblem> problemsList = CriticalProblemChecker.getInstance().getCriticalProblems();
		
		for (ISolutionComponent component:this.getComponentList()) {
			
			component.getCriticalProblems().clear();
			
			for (CriticalProblem problem:problemsList) {
				if (problem instanceof ComponentCriticalProblem) {
					component.getCriticalProblems().add(problem);
				}
			}
		}
	}
	
	//Adjusts the generated java launcher of all Domino application components.
	private void performDominoServerComponentLoadOperations() {
		// replaceAll treats the pattern as a regular expression, so each "." matches any
		// character. The net effect strips ".class" after the class name, for example
		// "com.ibm.jsdt.lotus.DominoServerSession.class" becomes
		// "com.ibm.jsdt.lotus.DominoServerSession".
		String replaceStr = "com.ibm.jsdt.lotus.DominoServerSession"; //$NON-NLS-1$
		String goodString = "com.ibm.jsdt.lotus.DominoServerSession"; //$NON-NLS-1$
		
		String appSessionClass = "com.ibm.jsdt.lotus.DominoApplicationSession"; //$NON-NLS-1$
		
		final List<ISolutionComponent> dominoComponents = getComponentsOfType("com.ibm.bbp.dominoapp.dominoAppComponentFactory"); //$NON-NLS-1$
		
		for (ISolutionComponent dominoComponent : dominoComponents) {
		
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(dominoComponent.getProject() );
			// The launcher lives in src/<project name>/userPrograms of the component's project.
			IFolder folder = project.getFolder(new Path(SRC + BBPCoreUtilities.SLASH + project.getName() + BBPCoreUtilities.SLASH + "userPrograms")); //$NON-NLS-1$
			File userProgramsDir = folder.getLocation().toFile();

			final File javaLauncher = new File(userProgramsDir, "DeployDominoApplicationsBBP.java"); //$NON-NLS-1$

			// Once rewritten, the file no longer contains ".class" after either name, so later
			// loads leave it alone.
			if (javaLauncher.exists()) {
				String originalFileContents = BBPCoreUtilities.readFileLinesAsString(javaLauncher);

				//If it contains replaceString or appSessionClass, then 
				//replace it, save it, and build it.
				if ((originalFileContents.indexOf(replaceStr+".class") != -1) ||  //$NON-NLS-1$
						(originalFileContents.indexOf(appSessionClass+".class") != -1)) { //$NON-NLS-1$

					//First replace occurances of "com.ibm.jsdt.lotus.DominoServerSession.class" with "com.ibm.jsdt.lotus.DominoServerSession"
					originalFileContents = originalFileContents.replaceAll(replaceStr+".class", goodString); //$NON-NLS-1$

					//Then replace occurances of "com.ibm.jsdt.lotus.DominoApplicationSession.class" with "com.ibm.jsdt.lotus.DominoApplicationSession"
					originalFileContents = originalFileContents.replaceAll(appSessionClass+".class", appSessionClass); //$NON-NLS-1$
					
					//Start a WorkspaceJob to perform the save/build, since it takes some time
					final String replaceContents = originalFileContents;
	
					WorkspaceJob builderJob = new WorkspaceJob("") { //$NON-NLS-1$
						
						public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

							// The file is written outside the workspace API, so the project is
							// refreshed before the full build. CoreException is ignored and the
							// job always reports OK.
							try {
								BBPCoreUtilities.writeFile(javaLauncher.getAbsolutePath(), replaceContents, false);
								MainPlugin.refreshLocal(project, IResource.DEPTH_INFINITE, new NullProgressMonitor());
								project.build(IncrementalProjectBuilder.FULL_BUILD, null);
							}
							catch (CoreException e) {
								//Squash this exception.
							}
							return Status.OK_STATUS;
						}
					};
					builderJob.schedule();
				}
			}
		}
	}

	private void setupSolutionResourceBundleListener() {
		
		solutionResourceMap.clear();
		// The bundle name comes from getSolutionModel(), which may create or regenerate
		// solution.sxml. Clearing the map first leaves it empty when the bundle is missing.
		IFile translationBundle = getSolutionProject().getFile("src/" + getDefaultResourceBundleName()); //$NON-NLS-1$
		if (getSolutionProject().exists() && translationBundle.exists()) {
			populateBundleMap(solutionResourceMap, translationBundle);
			// The same lazily created listener instance is registered every time.
			ModelRegistry.addWatchedFile(translationBundle, getResourceBundleListener());
		}
	}
	
	public void contributeBlueCubeInformationToBus() {
		
		IBusMemberProvider defaultInternalWebServerProvider = new IBusMemberProvider() {

			public IStatus getBusStatus() {
				return Status.OK_STATUS;
			}

			public String getId() {
				return "defaultInternalWebServerProvider"; //$NON-NLS-1$
			}

			public String getTitle() {
				return BBPModelsPlugin.getResourceString("internalWebServerTitle"); //$NON-NLS-1$
			}

			public void setBusStatus(IStatus status) {
			}
		};
		
		// Each member is created only if the bus does not already contain it, so reloading bus.xml
		// does not duplicate it. Its participants are reset on every call.
		if (!getBus().doesBusMemberExist("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", defaultInternalWebServerProvider.getId())) { //$NON-NLS-1$
			getBus().createBusMember("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", defaultInternalWebServerProvider.getId(), defaultInternalWebServerProvider.getTitle(), null); //$NON-NLS-1$
		}
		getBus().setAttributeParticipants(defaultInternalWebServerProvider, BBPDefaultBusContributionUtils.getDefaultInternalWebServerParticipants(defaultInternalWebServerProvider.getId()).toArray(new AttributeParticipant[0]));

		IBusMemberProvider defaultExternalWebServerProvider = new IBusMemberProvider() {

            public IStatus getBusStatus() {
                return Status.OK_STATUS;
            }

            public String getId() {
                return "defaultExternalWebServerProvider"; //$NON-NLS-1$
            }

            public String getTitle() {
                return BBPModelsPlugin.getResourceString("externalWebServerTitle"); //$NON-NLS-1$
            }

            public void setBusStatus(IStatus status) {}
        };
        
        if (!getBus().doesBusMemberExist("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", defaultExternalWebServerProvider.getId())) { //$NON-NLS-1$
        	getBus().createBusMember("com.ibm.jsdt.eclipse.bustypes.WebServerInfoBusType", defaultExternalWebServerProvider.getId(), defaultExternalWebServerProvider.getTitle(), null); //$NON-NLS-1$
        }
        getBus().setAttributeParticipants(defaultExternalWebServerProvider, BBPDefaultBusContributionUtils.getDefaultExternalWebServerParticipants(defaultExternalWebServerProvider.getId()).toArray(new AttributeParticipant[0]));
		
	}

	/**
	 * Maps each direct child element of the root to its text; deeper elements are ignored, and for
	 * a repeated name the last one wins. A failure is only logged, leaving whatever entries were
	 * already added.
	 */
	private void populateBundleMap(Map bundleMap, IFile translationBundle) {
		
		if (translationBundle.exists()) {
			try {
				
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(new File(translationBundle.getLocation().toOSString()));
				
				Node rootNode = doc.getDocumentElement();
	            NodeList rootNodeChildren = rootNode.getChildNodes();
	            
	            for (int i = 0; i < rootNodeChildren.getLength(); i++) {
	            	
	            	Node node = rootNodeChildren.item(i);
	            	if (node instanceof Element) {
		            	bundleMap.put(node.getNodeName(), DOMHelper.getElementText((Element)node));
	            	}
	            }
				
			}
			catch (Exception e) {

				BBPModelsPlugin.getDefault().logException(e);
			}
		}
	}

	/**
	 * This listener is triggered when anything changes in the resource bundle xml file. When a
	 * change occurs, the bundle map is reloaded and, if it differs, the translation property is fired.
	 */
	private PropertyChangeListener getResourceBundleListener() {
		
		if (resourceBundleListener == null) {
             
            resourceBundleListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                	
                	// The reload runs as a hidden workspace job rather than inside the file-watch
                	// callback. The shared map is replaced in place, so callers holding
                	// getSolutionResourceMap() see the new entries.
                	WorkspaceJob job = new WorkspaceJob(BBPModelsPlugin.getResourceString("updatingBundle")) { //$NON-NLS-1$
                		
 						@Override
                        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
							
		                	IFile translationBundle = getSolutionProject().getFile("src/" + getDefaultResourceBundleName()); //$NON-NLS-1$
		                	Map<String, String>newMap = new HashMap<String, String>();
		                	if (getSolutionProject().exists() && translationBundle.exists()) {

				                populateBundleMap(newMap, translationBundle);
	                            // Listeners hear about the change only when the reloaded entries
	                            // differ from the current map. Rewriting the bundle with identical
	                            // entries fires nothing.
	                            if (!newMap.equals(solutionResourceMap)) {
		                            
		                            solutionResourceMap.clear();
					                solutionResourceMap.putAll(newMap);
		                            notifyBundleChange();
	                            }
                            }
		                	
                            return Status.OK_STATUS;
                        }
                        
                    };
                    
                    job.setSystem(true);
                    job.setUser(false);
                    job.schedule();
                }
            };
		}
		
		return resourceBundleListener;
	}

	/**
	 * Rebuilds the list from the "list" children. Any exception, such as a creation version that
	 * OSGi Version cannot parse, is logged and stops the remaining components. In that case
	 * handleListChange is not reached.
	 */
	private void initializeComponentList() {

		try {
			getComponentList().clear();
			Vector<SolutionComponentModel> models = getSolutionComponentsModel().getChildren("list"); //$NON-NLS-1$
			for (SolutionComponentModel model : models) {
				String type = model.getType();
				String description = model.getDescription();
				ISolutionComponentFactory componentFactory = getSolutionComponentFactoryRegistry().getComponentFactoryForType(type);
				ISolutionComponent component = componentFactory.createFromHandle(
						type,
						model.getId(),
						model.getProject(),
						description,
						getFile().getProject(),
						model.getContexts(),
						new Version(model.getCreationVersion()),
						null);
				if (component != null) {
					component.setTitle(description);
					// Listeners are hooked up before the component joins the list; the list's add then
					// attaches the project listener.
					model.hookupISolutionComponentListeners(component);
					getComponentList().add(component);
					component.updateStatus();
				}
			}

			//Knock the list change down to tell everyone.
			getSolutionComponentsModel().handleListChange(null);
		}
		catch (Exception e) {

			BBPModelsPlugin.getDefault().logException(e);
		}
	}

	public SolutionComponentsModel getSolutionComponentsModel() {

		return (SolutionComponentsModel) getChild(SOLUTION_COMPONENTS);
	}

	public SolutionComponentTypesModel getSolutionComponentTypesModel() {
		return (SolutionComponentTypesModel) getChild(SOLUTION_COMPONENT_TYPES);
	}
	
	public Vector<SolutionComponentModel> getSolutionComponentModels() {

		return getSolutionComponentsModel().getChildren("list"); //$NON-NLS-1$
	}

	/**
	 * Add a component to the solution.
	 */
	public void addSolutionComponent(ISolutionComponent component) {
		// The types model gets one entry per context of the component. Null is ignored. Critical
		// problems are recomputed for all components and a translation change is fired.
		if (component != null) {
			Iterator contexts = component.getContexts().iterator();
			while (contexts.hasNext()) {
				getSolutionComponentTypesModel().addType(component.getType(), (String) contexts.next());
			}
			getComponentList().add(component);
			getSolutionComponentsModel().addComponent(component);
			populateComponentsWithCriticalProblems();
			notifyBundleChange();
		}
	}

	/**
	 * Remove a component from the solution.
	 */
	public void removeSolutionComponent(ISolutionComponent component) {

		removeSolutionComponent(component, true);
	}

	/**
	 * Remove a component from the solution.
	 */
	public void removeSolutionComponent(ISolutionComponent component, boolean notifyListeners) {
		
		//First this component needs to be deleted from the model.
		getSolutionComponentsModel().removeComponent(component, notifyListeners);
		
		//Then it needs to be removed from the component list, but only if there
		//are no contexts left in the component.
		if (component.getContexts().isEmpty()) {
			getComponentList().remove(component);
		}
		notifyBundleChange();
	}

	/**
	 * Return the property change support, creating it on first use.
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	/**
	 * Notify the resource bundle changed by firing the Translation property.
	 */
	public void notifyBundleChange() {
		
		// PropertyChangeSupport does not fire when old and new values are equal. The fixed
		// false/true pair makes every call notify listeners.
		getPropertyChangeSupport().firePropertyChange(TRANSLATION_PROPERTY, false, true);
	}

	/**
	 * This is invoked by the model when a save request comes in.
	 */
	public boolean doCustomSave(Object data) {

		boolean successfulSave = true;
		
		activeLocales = new HashSet();
		if (data instanceof Set) {
			activeLocales.addAll((Set) data);
		}

		// Write the changes to this model's file.
		successfulSave = writeSelfToFile();
		if (getSolutionProject() != null) {
			successfulSave &= updateSolution(getSolutionProject().getFolder("src").getFile("solution.sxml"), defaultComponentFilter); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			successfulSave = false;
		}

		for (SolutionComponentModel component : getSolutionComponentModels()) {

			int defaultLocaleIndex = BBPCoreUtilities.getLocaleIndexForSatWrapper(getDefaultLanguage());
			ApplicationModel app = component.getApplicationModel();

			if (app == null) {

				String message = BBPModelsPlugin.getResourceString("missingApplicationProject", new String[] { component.getDescription() }); //$NON-NLS-1$

				BBPModelsPlugin.getDefault().logErrorMessage(message);
				throw new RuntimeException(message);
			}

			Vector<LanguageModel> languages = app.getChild("translationLanguages").getChild("languages").getChildren("list"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// An application file is rewritten only when its language selection actually changed.
			if (BBPSolutionModel.updateLanguageSelections(defaultLocaleIndex, activeLocales, app.getFile(), languages)) {

				successfulSave &= component.saveAXMLFile();
			}

			// Stops at the first failure, but the bus is still serialized below.
			if (!successfulSave) {
				break;
			}
		}

		//Write out the bus.xml file.
		File busFile = new File(getBBPProject().getFile(BUS_XML).getLocation().toOSString());
		// The right side of &= is always evaluated, so bus.xml is written even after an earlier
		// step failed.
		successfulSave &= bus.serialize(busFile);

		return successfulSave;
	}

	/**
	 * Writes the contents of this model to its associated file.
	 * 
	 * @return True if the file was written.
	 */
	private boolean writeSelfToFile() {

		boolean success = true;

		try {
			// converting the DOM of this model into a string to save to the file
			final String text = DOMHandler.writeDOM((Document) getNode());
			final InputStream bbpModelInputStream = new ByteArrayInputStream(text.getBytes("UTF-8")); //$NON-NLS-1$

			// Change tracking is switched off around the write and the read time is recorded, so
			// the registry does not treat this model's own write as an outside edit. Any exception
			// makes the method return false.
			ModelRegistry.setIgnoreChanges(getFile(), true);
			getFile().setContents(bbpModelInputStream, IResource.FORCE, null);
			ModelRegistry.setLastRead(getFile());
		}
		catch (Exception e) {
			success = false;
		}
		finally {
			ModelRegistry.setIgnoreChanges(getFile(), false);
		}
		
		return success;
	}

	/**
	 * Load the integration bus.
	 */
	private void loadBus() {
		// The bus instance is reused across reloads and refilled from bbp/bus.xml. This model is
		// stored in its data map under this class name.
		if (bus == null) {
			bus = new ComponentIntegrationBus();
		}
		bus.deserialize(new File(getBBPProject().getFile(BUS_XML).getLocation().toOSString()));
		bus.setErrorHandler(new BBPBusErrorHandler());
		bus.getDataMap().put(BBPSolutionModel.class.getName(), this);
	}
	
	/**
	 * Configure the integration bus to have all of the components in the solution.
	 */
	private void configureBus() {
		// Each component is registered under its id, and validation runs once all are added.
		for (ISolutionComponent component : this.getComponentList()) {
			bus.addBusMemberProvider(component.getId(), component);
		}
		bus.validate();
	}

	/**
	 * Check if this is a top level model. May be overridden by specific model instances.
	 * 
	 * @return True if this is a top level model.
	 */
	public boolean isTopLevelModel() {
		
		return true;
	}

	/**
	 * Return the components list.
	 */
	public List<ISolutionComponent> getComponentList() {

		// Lazily created list in which both add methods attach projectNameChangedListener.
		// Inserting through addAll or set skips that.
		if (componentList == null) {
			componentList = new ArrayList<ISolutionComponent>() {

				@Override
				public void add(int index, ISolutionComponent component) {

					 component.getPropertyChangeSupport().removePropertyChangeListener("projectProperty", projectNameChangedListener); //$NON-NLS-1$
					 component.getPropertyChangeSupport().addPropertyChangeListener("projectProperty", projectNameChangedListener); //$NON-NLS-1$
					 super.add(index, component);
				}

				@Override
				public boolean add(ISolutionComponent component) {
					
					 component.getPropertyChangeSupport().removePropertyChangeListener("projectProperty", projectNameChangedListener); //$NON-NLS-1$
					 component.getPropertyChangeSupport().addPropertyChangeListener("projectProperty", projectNameChangedListener); //$NON-NLS-1$
					 return super.add(component);
				}
			};
		}
		return componentList;
	}

	/**
	 * Find a particular component by its id.
	 * 
	 * @param id
	 *            The id.
	 * @return The component or null if the component was not found.
	 */
	public ISolutionComponent getComponentById(String id) {
		
		// Returns the first match. A null id never matches, so null is returned.
		Iterator<ISolutionComponent> componentIter = getComponentList().iterator();
		ISolutionComponent component = null;
		while (componentIter.hasNext()) {
			ISolutionComponent aComponent = componentIter.next();
			if (aComponent.getId().equals(id)) {
				component = aComponent;
				break;
			}
		}
		
		return component;
	}

	/**
	 * Find a particular component by its project.
	 * 
	 * @param projectName
	 *            The project name.
	 * @return The component or null if the component was not found.
	 */
	public ISolutionComponent getComponentByProject(String projectName) {
		
		Iterator<ISolutionComponent>componentIter = getComponentList().iterator();
		ISolutionComponent component = null;
		while (componentIter.hasNext()) {
			ISolutionComponent aComponent = componentIter.next();
			if (aComponent.getProject().equals(projectName)) {
				component = aComponent;
				break;
			}
		}
	
		return component;
	}

	/**
	 * Is a type selected in the given context.
	 */
	public boolean isTypeSelected(String type, String context) {
		return getSolutionComponentTypesModel().isTypeSelected(type, context);
	}

	/**
	 * Does the solution have a component of the specified type and context.
	 */
	public boolean hasComponentOfType(String type, String context) {
		
		//Are there any components?
		boolean hasComponent = false;
		List<ISolutionComponent> componentList = getComponentList();
		for (ISolutionComponent component : componentList) {
			// A null context matches a component of the type in any context.
			hasComponent = component.getType().equals(type) && ((context == null) || component.getContexts().contains(context));
			if (hasComponent) {
				break;
			}
		}
		return hasComponent;
	}

	/**
	 * Return a list of components of the specified type.
	 */
	private List<ISolutionComponent> getComponentsOfType(String type) {

		List<ISolutionComponent> components = new ArrayList<ISolutionComponent>();
		
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			ISolutionComponent component = iterator.next();
			if (component.getType().equals(type)) {
				components.add(component);
			}
		}
		
		return components;
	}

	/**
	 * Return a list of components of the specified type at the specified context.
	 */
	public List<ISolutionComponent> getComponentsOfType(String type, String context) {
	
		List<ISolutionComponent> components = new ArrayList<ISolutionComponent>();
		
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			ISolutionComponent component = iterator.next();
			if (component.getType().equals(type) && component.getContexts().contains(context)) {
				components.add(component);
			}
		}
		
		return components;
	}

	/**
	 * Return a list of components of the specified type at the specified context(s).
	 */
	public List<ISolutionComponent> getComponentsOfType(String type, Collection<String> contexts) {
		List<ISolutionComponent> components = new ArrayList<ISolutionComponent>();
		for (String context : contexts) {
			components.addAll(getComponentsOfType(type, context));
		}
		return components;
	}

	public void moveComponentUp(final ISolutionComponent component) {
		
		if (component != null) {
			performCovertAction(new Job(component.getId()) {
				
				protected IStatus run(IProgressMonitor monitor) {
					int currentPosition = getComponentList().indexOf(component);
					if (currentPosition > 0) {
						// The in-memory list and the DOM are moved together. The first element, or
						// a component not in the list (-1), is left unchanged.
						getComponentList().add(currentPosition-1, getComponentList().remove(currentPosition));
						getSolutionComponentsModel().moveComponentUp(component.getId());
					}
	
					return Status.OK_STATUS;
				}
			});
		}
	}

	public void moveComponentDown(final ISolutionComponent component) {
		
		if (component != null) {
			performCovertAction(new Job(component.getId()) {
				
				protected IStatus run(IProgressMonitor monitor) {
					int currentPosition = getComponentList().indexOf(component);
					if ((currentPosition+1) < getComponentList().size()) {
						// The last element, or a component not in the list, is left unchanged.
						getComponentList().add(currentPosition+1, getComponentList().remove(currentPosition));
						getSolutionComponentsModel().moveComponentDown(component.getId());
					}
	
					return Status.OK_STATUS;
				}
			});
		}
	}

	/**
	 * Runs the job with this model's content listeners removed and waits for it to finish. The
	 * intermediate list and DOM changes are not broadcast; afterwards the listeners are restored
	 * and receive a single handleContentChange(null).
	 */
	private void performCovertAction(Job job) {
		
		//backup change listeners
		Vector<IContentChangeListener> changeListeners = new Vector<IContentChangeListener>();
		changeListeners.addAll(getContentChangeListeners());
		getContentChangeListeners().removeAllElements();
		
		//Do the job
		job.setSystem(true);
		job.setUser(false);
		job.setRule(null);
		job.schedule();
		
		try {
			// join makes the move synchronous for the caller. An interruption is only logged, and
			// the listeners are restored anyway.
			job.join();
		}
		catch (Exception e) {

			BBPModelsPlugin.getDefault().logException(e);
		}
		
		//notify observers
		for (IContentChangeListener listener : changeListeners) {
			
			addContentChangeListener(listener);
		}
		handleContentChange(null);
	}

	private SolutionComponentFactoryRegistry getSolutionComponentFactoryRegistry() {
		return BBPCorePlugin.getSolutionComponentFactoryRegistry();
	}

	public ComponentIntegrationBus getBus() {
		return bus;
	}

	/**
	 * 1-based position among application components that support the current context. Example:
	 * [app A, non-app B, app C] gives C the number 2. Returns -1 if the component is not counted.
	 */
	public int getTaskNumber(ApplicationSolutionComponent aComponent) {
		
		int taskNumber = 1;
		
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			
			ISolutionComponent component = iterator.next();
			
			if (component.supportsCurrentOperatingContext() && (component instanceof ApplicationSolutionComponent)) {
			
				if (component == aComponent) {
					return taskNumber;
				}
				taskNumber++;
			}
		}
		
		return -1;
	}

	public String getTaskId(ApplicationSolutionComponent model) {
		return model.getId();
	}
	
	public String getApplicationId(ApplicationSolutionComponent model) {
		return model.getId();
	}

	/**
	 * Update the solution.xml representing this solution.
	 * 
	 * @param targetFile
	 *            The file to write the solution.xml to.
	 */
	private boolean updateSolution(IFile targetFile, ISolutionModelComponentFilter filter) {
		
		boolean success = true;

		int defaultLocaleIndex = BBPCoreUtilities.getLocaleIndexForSatWrapper(getDefaultLanguage());
		SolutionModel solutionModel = SolutionModel.createSolutionModel("temp_id", "temp solution", defaultLocaleIndex); //$NON-NLS-1$ //$NON-NLS-2$
		Vector<LanguageModel> languages = solutionModel.getChild("translationLanguages").getChild("languages") //$NON-NLS-1$ //$NON-NLS-2$
				.getChildren("list"); //$NON-NLS-1$
		updateLanguageSelections(defaultLocaleIndex, activeLocales, targetFile, languages);

		// Force the 'localhostOnly' to 'true'.
		Element solutionInformationElement = DOMHelper.getElement((Element) solutionModel.getNode().getFirstChild(), "solutionInformation", true, true); //$NON-NLS-1$
		Attr localhostOnlyAttr = DOMHelper.getAttr(solutionInformationElement, "localhostOnly", true, true); //$NON-NLS-1$
		localhostOnlyAttr.setTextContent("true"); //$NON-NLS-1$

		// Get the Tasks
		TasksModel tasksModel = (TasksModel) solutionModel.getChild("tasks"); //$NON-NLS-1$

		// Create the root of the Task element
		Element childElement = DOMHelper.createElement((Element) solutionModel.getNode().getFirstChild(), "tasks", hasComponentInCurrentContext()); //$NON-NLS-1$
		// A tasks element is attached only when at least one component supports the current
		// context. Otherwise the tasks model is detached and no task is written.
		if (hasComponentInCurrentContext()) {
			tasksModel.setNodes(solutionModel.getNode(), childElement);
		}
		else {
			tasksModel.setNodes(null, null);
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		List<IProject> referencedProjects = new ArrayList<IProject>();
		Integer taskNumber = 1;
		
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			
			ISolutionComponent component = iterator.next();
			
			// One installTask is written per accepted application component, in list order. Each
			// task holds exactly one optional application reference that stops deployment on
			// failure.
			if ((component instanceof ApplicationSolutionComponent) && filter.accept(component)) {
			
				referencedProjects.add(root.getProject(component.getProject()));
				
				// First Construct the Task
				TaskInstallModel task = new TaskInstallModel();
				tasksModel.addChild("list", task); //$NON-NLS-1$
	
				childElement = DOMHelper.createElement((Element) tasksModel.getNode(), "installTask", true); //$NON-NLS-1$
				task.setNodes(tasksModel.getNode(), childElement);
	
				// Add an id attribute
				Attr idAtt = DOMHelper.getAttr((Element) task.getNode(), "id", true, true); //$NON-NLS-1$
				idAtt.setNodeValue(getTaskId((ApplicationSolutionComponent) component));
	
				// Add a description element
				AbstractModel description = task.getChild("description"); //$NON-NLS-1$
				childElement = DOMHelper.createElement((Element) task.getNode(), "description", true); //$NON-NLS-1$
				description.setNodes(task.getNode(), childElement);
	
				// Add translatedKey
				AbstractModel translatedKey = description.getChild("translatedKey"); //$NON-NLS-1$
				Attr attribute = DOMHelper.createAttr(childElement, "translatedKey", true); //$NON-NLS-1$
				attribute.setValue(component.getId());
				translatedKey.setNodes(childElement, attribute);
	
				// Construct the ApplicationList to house the Application references for this Task
				AbstractModel applicationList = task.getChild("applications"); //$NON-NLS-1$
				childElement = DOMHelper.createElement((Element) task.getNode(), "applications", true); //$NON-NLS-1$
				applicationList.setNodes(task.getNode(), childElement);
	
				// Construct the ApplicationModel for the Application referenced by this Task
				AbstractModel application = new ApplicationReferenceModel();
				applicationList.addChild("list", application); //$NON-NLS-1$
				childElement = DOMHelper.createElement((Element) applicationList.getNode(), "application", true); //$NON-NLS-1$
				application.setNodes(applicationList.getNode(), childElement);
	
				// Add the fileName attribute
				attribute = DOMHelper.createAttr((Element) application.getNode(), "fileName", true); //$NON-NLS-1$
				// Example: a component with id "myApp" references "myApp_application.ser".
				attribute.setValue(getApplicationId((ApplicationSolutionComponent) component) + "_application.ser"); //$NON-NLS-1$
	
				// Add the isOptional attribute and make true
				attribute = DOMHelper.createAttr((Element) application.getNode(), "isOptional", true); //$NON-NLS-1$
				attribute.setValue("true"); //$NON-NLS-1$
	
				// Add the stopDeploymentOnFail attribute
				attribute = DOMHelper.createAttr((Element) application.getNode(), "stopDeploymentOnFail", true); //$NON-NLS-1$
				attribute.setValue("true"); //$NON-NLS-1$
	
				// Add the variables list
				AbstractModel variables = application.getChild("variables"); //$NON-NLS-1$
				childElement = DOMHelper.createElement((Element) application.getNode(), "variables", true); //$NON-NLS-1$
				variables.setNodes(application.getNode(), childElement);
	
				// Create the shared variables
				success &= createSharedVariablesForComponent(component, variables);
				
				taskNumber++;
			}
		}
		
		//Update the project to include all of the referenced projects.
		try {
			IProjectDescription description = getSolutionProject().getDescription();
			// This replaces the solution project's referenced projects with exactly the
			// application projects written above. Components filtered out are dropped from the
			// references.
			description.setReferencedProjects(referencedProjects.toArray(new IProject[0]));		
			getSolutionProject().setDescription(description, new NullProgressMonitor());
		}
		catch (Exception e) {

			BBPModelsPlugin.getDefault().logException(e);
			success = false;
		}
		//Save the file.
		success &= saveSXMLFile(solutionModel);
		
		return success;
	}

	private boolean hasComponentInCurrentContext() {
		boolean hasComponent = false;
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			
			ISolutionComponent component = iterator.next();
			if (component.supportsCurrentOperatingContext()) {
				hasComponent = true;
				break;
			}
		}
		return hasComponent;
	}

	/**
	 * Language i is paired with ConstantStrings.LANGUAGES[i], so the two must stay in the same
	 * order. activeLocales is checked with the boxed index i, so it must hold Integer indices.
	 */
	private static boolean updateLanguageSelections(int defaultLocaleIndex, Set activeLocales, IFile targetFile, Vector<LanguageModel> languages) {
		boolean modelChanged = false;
		
		// targetFile's name must contain a "."; otherwise lastIndexOf returns -1 and substring
		// throws. Example: "solution.sxml" looks for "solution_<code>.xml" beside it.
		String targetName = targetFile.getName().substring(0, targetFile.getName().lastIndexOf(".")); //$NON-NLS-1$
		
		for (int i = 0; i < languages.size(); i++) {
			
			LanguageModel language = languages.get(i);
			String languageSelectionString = ConstantStrings.LANGUAGES[i];
	
			IFile translationXML = targetFile.getParent().getFile(new Path(targetName + "_" + languageSelectionString + ".xml")); //$NON-NLS-1$ //$NON-NLS-2$
			// The default language is always attached. Any other language is attached only when it
			// is selected and its translation file is accessible. Returns true only if a node was
			// attached or detached.
			if ((i == defaultLocaleIndex) || (activeLocales.contains(i) && translationXML.isAccessible())) {
	
				if (!language.isAttached()) {
					modelChanged = true;
					language.attachNode();
				}
			}
			else {
				//We can only remove nodes that are attached.
				if (language.isAttached()) {
					modelChanged = true;
					language.detachNode();
				}
			}
		}
		return modelChanged;
	}

	public boolean saveSXMLFile() {
		return saveSXMLFile(solutionModel);
	}
	
	/**
	 * Write the solution xml node to disk at the given location
	 */
	private boolean saveSXMLFile(SolutionModel solutionModel) {
		
		boolean success = false;
	
		// Convert the DOM to text.
		String contents = DOMHandler.writeDOM((Document) solutionModel.getNode());
	
		// Get the solution.xml file in the current project.
		IFile targetFile = getSolutionProject().getFolder(SRC).getFile(SOLUTION_XML);
	
		try {
			// Written as UTF-8. An existing file keeps local history; a missing one is created.
			// Then the bundle is regenerated, the folder is refreshed one level deep, and the
			// registered model is revalidated.
			InputStream src = new ByteArrayInputStream(contents.getBytes("UTF-8")); //$NON-NLS-1$
			if (targetFile.exists()) {
				targetFile.setContents(src, IResource.FORCE | IResource.KEEP_HISTORY, new NullProgressMonitor());
			}
			else {
				targetFile.create(src, true, new NullProgressMonitor());
			}
	
			updateTranslationBundle(targetFile);
			targetFile.refreshLocal(1, null);
	
			// Revalidate the model registered to the solution.sxml.
			ModelRegistry.getPopulatedModel(targetFile).validate();
	
			success = true;
		}
		catch (Exception e) {

			BBPModelsPlugin.getDefault().logException(e);
			success = false;
		}
		
		return success;
	}

	/**
	 * Create the solution variables for the bus attributes of the given component.
	 * 
	 * @param component
	 * @param variables
	 * @return false if a consumed attribute has no provider.
	 */
	private boolean createSharedVariablesForComponent(ISolutionComponent component, AbstractModel variables) {
		
		boolean success = true;
		
		//List out all bus variable attributes for the component.
		List<BusMemberAttribute> attributeList = getBus().getBusMemberAttributes(component);
		for (BusMemberAttribute busMemberAttribute : attributeList) {
			
			//If this component provides the attribute, create a provider variable for it.
			boolean foundUseForComponent = false;
			List<AttributeParticipant> providers = busMemberAttribute.getProviders();
			// If the component is one of the attribute's providers, only a provider variable is
			// written. The consumer loop below is then skipped for this attribute, because it also
			// stops on foundUseForComponent.
			for (int i = 0; (i < providers.size()) && !foundUseForComponent; i++) {
				AttributeParticipant provider = providers.get(i);
				if (provider.getBusMemberProviderId().equals(component.getId())) {
					foundUseForComponent = true;
					createProviderVariable(variables, provider);
				}
			}
			
			//Otherwise create a consumer variable for each applicable consumer of this component.
			List<AttributeParticipant> consumers = busMemberAttribute.getConsumers();
			for (int i = 0; (i < consumers.size()) && !foundUseForComponent; i++) {
				AttributeParticipant consumer = consumers.get(i);
				// A consumer qualifies only if it carries a SAT_VARIABLE_CONSUMER id, belongs to
				// this component, and has either no availability context or one covering the bus's
				// whole context.
				if (consumer.getDataMap().containsKey("SAT_VARIABLE_CONSUMER") //$NON-NLS-1$
						&& (consumer.getAvailabilityContext().isEmpty()
								|| consumer.getAvailabilityContext().isSupersetOf(getBus().getAvailabilityContext()))
						&& consumer.getBusMemberProviderId().equals(component.getId())) {

					//Use the first provider for the attribute; without one the variable
					//cannot be created.
					if (providers.size() > 0) {
						createConsumerVariable(variables, consumer, providers.get(0));
					}
					else {
						success = false;
					}
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Consumer variables start hidden with overrideValue "false". The provider's data map decides
	 * the rest, first matching key wins: SAT_VARIABLE_PROVIDER shares the provider's variable;
	 * LITERAL_CONSTANT sets a fixed text; RESOLVED_AT_DEPLOYMENT_TIME and BBP_VARIABLE_RESOLVER
	 * both take their text from BBP_VARIABLE_RESOLVER, and only the last one leaves the variable
	 * visible.
	 */
	private void createConsumerVariable(AbstractModel variables, AttributeParticipant consumer, AttributeParticipant provider) {
		
		OverriddenVariableModel variable = new OverriddenVariableModel();
		
		Element childElement = DOMHelper.createElement((Element) variables.getNode(), "variable", true); //$NON-NLS-1$
		variables.addChild("list", variable); //$NON-NLS-1$
		variable.setNodes(variables.getNode(), childElement);

		// Add a hidden attribute
		Attr hiddenAtt = DOMHelper.createAttr(childElement, "hidden", true); //$NON-NLS-1$
		hiddenAtt.setValue("true"); //$NON-NLS-1$
		
		Map dataMap = consumer.getDataMap();
		if (dataMap.containsKey("SAT_VARIABLE_CONSUMER")) { //$NON-NLS-1$
			String id = (String)dataMap.get("SAT_VARIABLE_CONSUMER"); //$NON-NLS-1$
	
			Attr satVariableIdAtt = DOMHelper.createAttr(childElement, "id", true); //$NON-NLS-1$
			satVariableIdAtt.setValue(id);
		}

		Attr overrideAtt = DOMHelper.createAttr(childElement, "overrideValue", true); //$NON-NLS-1$
		overrideAtt.setValue("false"); //$NON-NLS-1$

		dataMap = provider.getDataMap();
		if (dataMap.containsKey("SAT_VARIABLE_PROVIDER")) { //$NON-NLS-1$
			
			String name = (String)dataMap.get("SAT_VARIABLE_PROVIDER"); //$NON-NLS-1$

			Attr forEachAtt = DOMHelper.createAttr(childElement, "sharedAs", true); //$NON-NLS-1$
			// Consumer-side sharedAs value. Example: "web_srv" + "_" + "PORT" becomes
			// "web_srv_PORT", then normalizes to "websrvPORT", the same name the provider variable
			// is given.
			forEachAtt.setValue(normalizeVariableName(provider.getBusMemberProviderId() + "_" + name)); //$NON-NLS-1$
		}
		else if (dataMap.containsKey("LITERAL_CONSTANT")) { //$NON-NLS-1$
			
			Attr overrideValueAtt = DOMHelper.getAttr(childElement, "overrideValue", true, true); //$NON-NLS-1$
			overrideValueAtt.setValue("true"); //$NON-NLS-1$
			((Element) variable.getNode()).setTextContent((String) dataMap.get("LITERAL_CONSTANT")); //$NON-NLS-1$
		}
		else if (dataMap.containsKey("RESOLVED_AT_DEPLOYMENT_TIME")) { //$NON-NLS-1$
			
			Attr overrideValueAtt = DOMHelper.getAttr(childElement, "overrideValue", true, true); //$NON-NLS-1$
			overrideValueAtt.setValue("true"); //$NON-NLS-1$
			String literalVar = (String)dataMap.get("BBP_VARIABLE_RESOLVER"); //$NON-NLS-1$

			((Element) variable.getNode()).setTextContent(literalVar);
		}
		else if (dataMap.containsKey("BBP_VARIABLE_RESOLVER")) { //$NON-NLS-1$

			Attr overrideValueAtt = DOMHelper.getAttr(childElement, "overrideValue", true, true); //$NON-NLS-1$
			overrideValueAtt.setValue("true"); //$NON-NLS-1$
			String fileName = (String)dataMap.get("BBP_VARIABLE_RESOLVER"); //$NON-NLS-1$

			((Element) variable.getNode()).setTextContent(fileName);
			childElement.removeAttribute("hidden"); //$NON-NLS-1$
		}
	}
	
	private void createProviderVariable(AbstractModel variables, AttributeParticipant provider) {

		Map dataMap = provider.getDataMap();
		if (dataMap.containsKey("SAT_VARIABLE_PROVIDER")) { //$NON-NLS-1$
			
			String name = (String)dataMap.get("SAT_VARIABLE_PROVIDER"); //$NON-NLS-1$
	
			OverriddenVariableModel variable = new OverriddenVariableModel();

			Element childElement = DOMHelper.createElement((Element) variables.getNode(), "variable", true); //$NON-NLS-1$
			variables.addChild("list", variable); //$NON-NLS-1$
			variable.setNodes(variables.getNode(), childElement);

			// Add an id attribute
			Attr idAtt = DOMHelper.createAttr((Element) variable.getNode(), "id", true); //$NON-NLS-1$
			idAtt.setValue(name);

			Attr overrideAtt = DOMHelper.createAttr((Element) variable.getNode(), "overrideValue", true); //$NON-NLS-1$
			overrideAtt.setValue("false"); //$NON-NLS-1$
			
			Attr forEachAtt = DOMHelper.createAttr((Element) variable.getNode(), "sharedAs", true); //$NON-NLS-1$
			// The provider's sharedAs value joins id and name with no "_", while the consumer's
			// form joins them with "_". Underscores are removed in both cases, so the two match.
			// Example: provider id "web_srv" with name "PORT" gives "websrvPORT" either way.
			forEachAtt.setValue(normalizeVariableName(provider.getBusMemberProviderId() + name));
		}
	}
	
	/**
	 * Replace all underscores in the shared name with nothing.
	 * 
	 * @param input
	 * @return the name with underscores removed.
	 */
	private String normalizeVariableName(String input) {
		
		String replacementRegex = "_"; //$NON-NLS-1$
		
		String replacement = ""; //$NON-NLS-1$
		
		//Replace all occurances of the regex with the replacement string.
		return input.replaceAll(replacementRegex, replacement);
	}

	/**
	 * Based on the selected application components, generate a resource bundle file to be used by the solution.xml.
	 * 
	 * @param solutionXml
	 */
	private void updateTranslationBundle(IFile solutionXml) {
		
		String translatedBundleText = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n\n"; //$NON-NLS-1$

		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			ISolutionComponent component = iterator.next();
			if ((component instanceof ApplicationSolutionComponent) && component.supportsCurrentOperatingContext()) {
				// Titles are escaped, but the component id is used as the element name as is. Only
				// application components in the current context get an entry.
				translatedBundleText += "  <" + component.getId() + ">" + escapeXmlText(component.getTitle()) + "</" + component.getId() + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}

		translatedBundleText += "\n</data>"; //$NON-NLS-1$

		IFile translationBundle = solutionXml.getProject().getFile("src/" + getDefaultResourceBundleName()); //$NON-NLS-1$
		
		try {
			// The whole bundle is replaced. IFile.setContents throws if the bundle does not exist;
			// that is only logged.
			translationBundle.setContents(new ByteArrayInputStream(translatedBundleText.getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, null); //$NON-NLS-1$
		}
		catch (Exception e) {

			BBPModelsPlugin.getDefault().logException(e);
		}
	}

	/**
	 * Escape the characters that are not allowed in XML element text.
	 */
	private String escapeXmlText(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so that the entities added afterwards are not escaped again.
		// Example: "A<B & C" becomes "A&lt;B &amp; C".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public IProject getSolutionProject() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Returns a project handle named by the solutionProject element, whether or not the
		// project exists.
		return root.getProject((String)getChild(SOLUTION_PROJECT).getValue());
	}
	
	public AbstractModel getSolutionProjectModel() {
		return getChild(SOLUTION_PROJECT);
	}

	public IProject getBBPProject() {
		return getFile().getProject();
	}
	
	private boolean regenerateSolution = false;
	
	public void setRegenerateSolution(boolean regenerate) {
		regenerateSolution = regenerate;
	}
	
	public SolutionModel getSolutionModel() {
		return getSolutionModel(defaultComponentFilter);
	}
	
	public SolutionModel getSolutionModel(ISolutionModelComponentFilter filter) {

		// The cached solution model is reused unless it is null, a regeneration was requested, or
		// a filter other than the default instance is passed. Filters are compared by identity, so
		// an equivalent new filter still forces a reload.
		if (((solutionModel == null) || regenerateSolution || (filter != defaultComponentFilter)) && (getSolutionProject() != null)) {
			IFile solutionFile = getSolutionProject().getFolder(SRC).getFile(SOLUTION_XML);
			// When the file exists and no regeneration is pending, the file is only reloaded,
			// whatever the filter. The flag is cleared before generating, so a failure below does
			// not retry on the next call.
			if (!solutionFile.exists() || regenerateSolution) {
				setRegenerateSolution(false);
				try {
					if (!solutionFile.exists()) {
						// A missing file is first created empty, then filled by updateSolution.
						solutionFile.create(new InputStream() {

							public int read() throws IOException {
								return -1;
							}
						}, true, new NullProgressMonitor());
					}
					updateSolution(solutionFile, filter);
					solutionModel = (SolutionModel) ModelRegistry.getPopulatedModel(solutionFile);
				}
				catch (Exception e) {

					BBPModelsPlugin.getDefault().logException(e);
				}
			}
			else {
				solutionModel = (SolutionModel) ModelRegistry.getPopulatedModel(solutionFile);
			}
		}
		
		return solutionModel;
	}
	
	public IFile getSerializedSolutionFile() {
		
		// Example: solution id "sol" gives bin/sol.ser.
		return getSolutionProject().getFile(BIN + BBPCoreUtilities.SLASH + getSolutionModel().getID() + ".ser"); //$NON-NLS-1$
	}

	public IFolder getMediaJarsFolder() {
		
		return ResourcesPlugin.getWorkspace().getRoot().getProject(IRU_COMMON_RESOURCES).getFolder(MEDIA_JARS);
	}

	public String getSolutionId() {
		return getBBPProject().getName();
	}
	
	public String getDefaultLanguage() {
		return (String)getChild(DEFAULT_LANGUAGE).getValue();
	}
	
	public Integer getInstallTime() {
		
		int totalInstallTime = 0;
		Iterator<ISolutionComponent> iterator = getComponentList().iterator();
		while (iterator.hasNext()) {
			
			ISolutionComponent component = iterator.next();
			
			if ((component.supportsCurrentOperatingContext() && (component instanceof ApplicationSolutionComponent))) {
				// Sums the install times of application components in the current context only.
				totalInstallTime += ((ApplicationSolutionComponent)component).getInstallTime();
			}
		}
		
		return totalInstallTime;
	}
	
	public Map<String, String>getSolutionResourceMap() {
		return solutionResourceMap;
	}

	/**
	 * Complete means valid, at least one component, no component whose last computed status is
	 * ERROR, and a types validator severity other than -1.
	 */
	public boolean isComplete() {

		boolean complete = isValid();
		if (complete) {
			complete = (getComponentList().size() > 0);
			if (complete) {
				Iterator<ISolutionComponent> iter = getComponentList().iterator();
				while (iter.hasNext()) {
					ISolutionComponent component = iter.next();
					IStatus status = component.getStatus();
					complete &= (status.getSeverity() != IStatus.ERROR);
				}
				complete &= (getSolutionComponentTypesModel().getValidator().getSeverity() != -1);
				
			} else {
				return complete;
			}
		} else {
			return complete;
		}
		return complete;
	}
	
	public int getIndexForComponentId(String id) {
	
		int index = -1;
		int ctr = 0;
		 
		Iterator<ISolutionComponent> componentIter = getComponentList().iterator();
		while (componentIter.hasNext()) {
			ISolutionComponent component = componentIter.next();
			// A null or empty id never matches, giving -1.
			if ((id != null) && !id.equals("") && component.getId().equals(id)) { //$NON-NLS-1$
				index = ctr;
				break;
			}
			ctr++;
		}

		return index;
	}

	private String getDefaultResourceBundleName() {

		String defaultLanguage = getSolutionModel().getChild("translationLanguages").getChild("default").getValue().toString(); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Example: default language "en" gives "solution_en.xml".
		return "solution_" + defaultLanguage + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the last modified of this model.
	 * 
	 * @return long value of the last modified.
	 */
	public long getLastModified() {
		return lastModified;
	}

	/**
	 * Set the last modified of this model.
	 * 
	 * @param lastModified The last modified.
	 */
	private void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getContext() {
		
		String context = ""; //$NON-NLS-1$
		
		// For a set with several contexts, the result is whichever comes first in iteration order.
		// An empty set gives "".
		Set<String> contextSet = getBus().getAvailabilityContext().getContextSet();
		if (contextSet.size() > 0) {
			context = contextSet.iterator().next();
		}
		
		return context;
	}

	public IProgressMonitor getLoadingProgressMonitor() {
		return loadingProgressMonitor;
	}

	public void setLoadingProgressMonitor(IProgressMonitor loadingProgressMonitor) {
		this.loadingProgressMonitor = loadingProgressMonitor;
	}
}
