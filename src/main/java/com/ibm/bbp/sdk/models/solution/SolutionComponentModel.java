/*
 * Models one solution component element through six child models bound to its componentId,
 * componentType, componentDescription, project, contexts and creationVersion subelements.
 * setupModel binds those children and fills in defaults. It then reads the default-language
 * translation bundle from the workspace project named by project into a name-to-text map, and
 * registers a file watch on that bundle. When the watched bundle changes and its content differs,
 * the map is replaced and the grandparent solution model is notified. The project value also
 * locates the application.axml file, whose model getApplicationModel loads and saveAXMLFile writes
 * back.
 */
package com.ibm.bbp.sdk.models.solution;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.models.application.ApplicationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model for storing the solution components in the Solution Model. 
 * 
 *
 */
public class SolutionComponentModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";
	public static final String COMPONENT_ID = "componentId";
	public static final String COMPONENT_TYPE = "componentType";
	public static final String COMPONENT_DESCRIPTION = "componentDescription";
	public static final String PROJECT = "project";
	public static final String CONTEXTS = "contexts";
	public static final String CREATION_VERSION = "creationVersion";
	
	public static final String SRC = "src";
	public static final String APPLICATION_XML = "application.axml";
	
	/**
	 * Maps each top-level element name of the translation bundle to its text; it is cleared and
	 * refilled in place, so the object returned by getResourceBundleMap stays the same.
	 */
	private Map<String,String> resourceBundleMap = new HashMap<String, String>();
	/**
	 * Created on first use and reused; dispose passes it to the registry to stop the watch.
	 */
	private PropertyChangeListener resourceBundleListener;
	/**
	 * Created on the first hookup only, so it keeps the component passed to that first call.
	 */
	private PropertyChangeListener creationVersionChangedListener;

	public SolutionComponentModel() {
		super();
		AbstractModel aModel;
		
		aModel = new ElementModel();
		addChild(COMPONENT_ID, aModel);
		
		aModel = new ElementModel();
		addChild(COMPONENT_TYPE, aModel);
		
		aModel = new ElementModel();
		addChild(COMPONENT_DESCRIPTION, aModel);

		aModel = new ElementModel();
		addChild(PROJECT, aModel);
		
		aModel = new ContextsModel();
		addChild(CONTEXTS, aModel);
		
		aModel = new ElementModel();
		addChild(CREATION_VERSION, aModel);
	}
	
	protected void setupModel() {
		if (isActive()) {
			// proceed as normal
		} else {
			// When inactive, every child is unbound from any node.
			getChild(COMPONENT_ID).setNodes(null, null);
			getChild(COMPONENT_TYPE).setNodes(null, null);
			getChild(COMPONENT_DESCRIPTION).setNodes(null, null);
			getChild(PROJECT).setNodes(null, null);
			getChild(CONTEXTS).setNodes(null, null);
			getChild(CREATION_VERSION).setNodes(null, null);
			
			return;
		}
		
		getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), COMPONENT_ID, true, true));
		getChild(COMPONENT_TYPE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), COMPONENT_TYPE, true, true));
		getChild(COMPONENT_DESCRIPTION).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), COMPONENT_DESCRIPTION, true, true));
		getChild(PROJECT).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PROJECT, true, true));
		// An empty project defaults to the component id; for example, componentId "Inventory" with
		// an empty project gives project "Inventory". The project value names the workspace
		// project and folder used for the bundle and application.axml paths.
		if (DOMHelper.getElementText((Element)getChild(PROJECT).getNode()).equals("")) {
			// project is actually empty. 
			// go ahead and default it to the componentId.
			String componentId = DOMHelper.getElementText((Element)getChild(COMPONENT_ID).getNode());
			DOMHelper.setElementText((Element)getChild(PROJECT).getNode(), componentId);
		}
		getChild(CONTEXTS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), CONTEXTS, true, true));
		// A null result means the element is absent. Only then is one created and stamped with the
		// current unqualified toolkit version, so an existing creation version is kept as it is.
		Element creationVersion = DOMHelper.getElement((Element)getNode(), CREATION_VERSION, false, false);
		if (creationVersion == null) {
			creationVersion = DOMHelper.createElement((Element)getNode(), CREATION_VERSION, true);
			DOMHelper.setElementText(creationVersion, BBPCoreUtilities.getUnqualifiedToolkitVersion().toString());
		}
		getChild(CREATION_VERSION).setNodes(getNode(), creationVersion);
		// Runs last because it reads the project value settled above.
		setupApplicationResourceBundleListener();
	}

	public String getType() {
		return getChild(COMPONENT_TYPE).getValue().toString();
	}

	public String getId() {
		return getChild(COMPONENT_ID).getValue().toString();
	}

	public String getProject() {
		return getChild(PROJECT).getValue().toString();
	}
	
	public String getDescription() {
		return getChild(COMPONENT_DESCRIPTION).getValue().toString();
	}
	
	public List<String> getContexts() {
		return getContextsModel().getContextList();
	}
	
	public void removeContext(String contextName) {
		getContextsModel().removeContext(contextName);
	}
	
	public void addContext(String contextName) {
		getContextsModel().addContext(contextName);
	}
	
	public ContextsModel getContextsModel() {
		return (ContextsModel)getChild(CONTEXTS);
	}
	
	public String getCreationVersion() {
		return getChild(CREATION_VERSION).getValue().toString();
	}

	@Override
	protected PrinterHinter getPrinterHinter() {
		// Fixes the write order of the subelements, with type before id, and puts no blank lines
		// between them.
		PrinterHinter hinter = new PrinterHinter();
        hinter.additionalLinesBetweenElements = 0;
        hinter.elementOrder = new Vector<String>();
        hinter.elementOrder.add(COMPONENT_TYPE);
        hinter.elementOrder.add(COMPONENT_ID);
        hinter.elementOrder.add(COMPONENT_DESCRIPTION);
        hinter.elementOrder.add(PROJECT);
        hinter.elementOrder.add(CONTEXTS);
        hinter.elementOrder.add(CREATION_VERSION);
        return hinter;
	}
	
	public String toString() {
		// The id serves as the display text, and getText returns it as well.
		return getId();
	}
	
	public String getText() {
		return this.toString();
	}
	
	private void setupApplicationResourceBundleListener() {
		// Cleared first so that, when the bundle no longer exists, setup leaves an empty map.
		resourceBundleMap.clear();
		IProject applicationProject = ResourcesPlugin.getWorkspace().getRoot().getProject(getProject());
		// The path is src/<project>/<bundle name>; for example, project app1 with default language
		// en gives src/app1/application_en.xml.
		IFile translationBundle = applicationProject.getFile(SRC + "/" + getProject() + "/" + getDefaultResourceBundleName());
		if ((applicationProject.exists()) && (translationBundle.exists())) {
			populateBundleMap(resourceBundleMap, translationBundle);
			// The map is filled and the watch registered only when both the project and the bundle
			// file exist.
			ModelRegistry.addWatchedFile(translationBundle, getResourceBundleListener());
		}
	}
	
	public void dispose() {
		// Does nothing when no watch listener was ever created.
		if (resourceBundleListener != null) {
			resourceBundleMap.clear();
			ModelRegistry.removeWatchedFiles(resourceBundleListener);
		}
	}
	
	/**
	 * Parses the bundle from its local file-system path and puts each top-level child element's
	 * name and text into the given map. A later element with the same name replaces an earlier
	 * one.
	 */
	private void populateBundleMap(Map bundleMap, IFile translationBundle) {
		if (translationBundle.exists()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities while reading the bundle
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new File(translationBundle.getLocation().toOSString()));
				
				Node root = doc.getDocumentElement();
				NodeList nl = root.getChildNodes();
				Node node;
				int length = nl.getLength();
				for (int i=0; i<length; i++) {
					node = nl.item(i);
					// Only element children are kept; text and comment nodes between them are
					// skipped.
					if (node instanceof Element) {
						bundleMap.put(node.getNodeName(), DOMHelper.getElementText((Element)node));
					}
				}
				
			} catch (Exception e) {
				// Failures are logged, and the map keeps only what was added before the failure.
				BBPModelsPlugin.getDefault().logException(e);
			}
		}
	}
	
	private PropertyChangeListener getResourceBundleListener() {
		if (resourceBundleListener == null) {
			resourceBundleListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String applicationProjectName = getProject();
					if ((applicationProjectName == null) || (applicationProjectName.trim().equals(""))) {
						// there is no application project, so there is no reason to worry about it.
						return;
					}
					IProject applicationProject = ResourcesPlugin.getWorkspace().getRoot().getProject(applicationProjectName);
					IFile translationBundle = applicationProject.getFile(SRC + "/" + getProject() + "/" + getDefaultResourceBundleName());
					// A fresh map is built and compared with the current one, so a change that
					// leaves the content the same sends no notification.
					Map<String,String> newMap = new HashMap<String, String>();
					// When the project or the bundle no longer exists, the old map is kept
					// unchanged.
					if ((applicationProject.exists()) && (translationBundle.exists())) {
						populateBundleMap(newMap, translationBundle);
						if (!newMap.equals(resourceBundleMap)) {
							resourceBundleMap.clear();
							resourceBundleMap.putAll(newMap);
							((BBPSolutionModel)getParentModel().getParentModel()).notifyBundleChange();
						}
					}
				}
			};
		}
		return resourceBundleListener;
	}
	
	public Map<String, String> getResourceBundleMap() {
		// Returns the live map, which is refilled in place on setup and on bundle changes.
		return resourceBundleMap;
	}
	
	/**
	 * Builds application_<default language>.xml from the application model's translationLanguages
	 * default value, for example application_fr.xml. The name is empty when no application model
	 * is available.
	 */
	private String getDefaultResourceBundleName() {
		String bundleName = "";
		ApplicationModel applicationModel = getApplicationModel();
		if (applicationModel != null) {
			String defaultLanguage = applicationModel.getChild("translationLanguages").getChild("default").getValue().toString();
			bundleName = "application_" + defaultLanguage + ".xml";
		}
		return bundleName;
	}

	/**
	 * Loads the model for application.axml through the model registry, using the loading progress
	 * monitor of the grandparent solution model.
	 */
	public ApplicationModel getApplicationModel() {
		ApplicationModel am = null;
		IProject applicationProject = getApplicationProject();
		if (applicationProject != null) {
			IFile applicationFile = getProjectFile();
			BBPSolutionModel solnModel = (BBPSolutionModel)getParentModel().getParentModel();
			am = (ApplicationModel)ModelRegistry.getModel(applicationFile, true, solnModel.getLoadingProgressMonitor(), false);
		}
		return am;
	}
	
	public IProject getApplicationProject() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProject());
	}

	/**
	 * Writes the application model's DOM to application.axml as UTF-8 while the registry ignores
	 * changes to that file, so the registry does not react to this save. Returns true on success;
	 * any failure is logged and returns false.
	 */
	public boolean saveAXMLFile() {
		boolean retVal = false;
		IFile file = getProjectFile();
		try {
			String xml = DOMHandler.writeDOM((Document)getApplicationModel().getNode());
			ModelRegistry.setIgnoreChanges(file, true);
			file.setContents(new ByteArrayInputStream(xml.getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, new NullProgressMonitor());
			
			// After the write, the file is refreshed, the application model revalidated and the
			// read time recorded in the registry.
			file.refreshLocal(IResource.DEPTH_ONE, null);
			getApplicationModel().validate();
			ModelRegistry.setLastRead(file);
			retVal = true;
		} catch (Exception e) {
			BBPModelsPlugin.getDefault().logException(e);
			retVal = false;
		} finally {
			// Ignoring is turned back off even when the write fails.
			ModelRegistry.setIgnoreChanges(file, false);
		}
		
		return retVal;
	}

	public IFile getProjectFile() {
		IProject applicationProject = getApplicationProject();
		return applicationProject.getFile(SRC + "/" + getProject() + "/" + APPLICATION_XML);
	}

	/**
	 * Mirrors the component's creationVersionProperty changes into the creationVersion element.
	 * The listener is made once, so it always reads the component given on the first call, even
	 * when later calls pass another component.
	 */
	public void hookupISolutionComponentListeners(
			final ISolutionComponent component) {
		if (creationVersionChangedListener == null) {
			creationVersionChangedListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					getChild(CREATION_VERSION).setValue(component.getCreationVersion().toString());	
				}
			};
		}
		
		component.getPropertyChangeSupport().addPropertyChangeListener("creationVersionProperty", creationVersionChangedListener);
	}
	
}
