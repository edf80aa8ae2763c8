/*
 * Keeps one ComponentModel child for each Component element under this node and rebuilds those
 * children whenever the solution's component list changes. setupModel reads the existing Component
 * elements. When the model is active, it also registers two listeners on the solution model stored
 * at bbp/bbpSolution.xml. On a list change, the saved version of each component is carried over by
 * id, and every child and DOM node is discarded. One Component is then created per solution
 * component, with its type, id and FixVersion, and the custom-app variables are regenerated.
 * modifyForExport detaches some component nodes and restoreToOriginalState reattaches them, so the
 * two are meant to run as a pair.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.components;

import com.ibm.bbp.appregistries.CustomAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractScriptCollectionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentModel;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.jsdt.eclipse.customapp.CustomAppInfo;
import com.ibm.jsdt.eclipse.customapp.CustomAppVariable;
import com.ibm.jsdt.eclipse.dbapp.DatabaseProjectInfo;
import com.ibm.jsdt.eclipse.dbapp.DbAppUtils;
import com.ibm.jsdt.eclipse.main.models.application.VariablesModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A model to represent the BBPDescriptor/Components element
 *
 *
 */public class ComponentsModel extends AbstractListModel implements IModifiableForExport{
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";

	/**
	 * Element name matched when reading existing children and used when creating new ones.
	 */
	public static final String COMPONENT = "Component";
	/**
	 * Type written for database components whose project reports "db2luw" or "db2400".
	 */
	private static final String DB2_TYPE = "DB2";
	private static final String MY_SQL_TYPE = "MySQL";

	/*
	 * listen to when the Solution model is modified
	 */
	private IListChangeListener solutionModelChangeListener;

	/**
	 * Created lazily and reused, so the same instance can be removed and re-added on the solution
	 * model without being registered twice.
	 */
	private PropertyChangeListener componentModificationListener;

	/**
	 * Built on first use by getComponentTypeMap and never changed after that.
	 */
	private Map<String, String> componentTypeMap;
	private BBPModel bbpModel;

	/**
	 * Only stores the owning descriptor model; the children are built later in setupModel.
	 */
	public ComponentsModel(BBPModel bbpModel) {
		super();
		this.bbpModel = bbpModel;
	}

	@Override
	protected void setupModel() {
		// Clearing first means a repeated setupModel call rebuilds the list instead of adding
		// duplicate children.
		removeChildren("list");
		if (isActive()) {
			// add whatever nodes are already in the XML
			NodeList childNodes = getNode().getChildNodes();
			// Only elements named Component become children; text and whitespace nodes are
			// skipped.
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				if (node.getNodeName().equals(COMPONENT)) {
					ComponentModel newModel = new ComponentModel(getBbpModel());
					addChild("list", newModel);
					newModel.setNodes(getNode(), node);
				}
			}

			// Listeners are only registered while the model is active.
			addBBPSolutionModelListeners();
		}
	}

	private void addBBPSolutionModelListeners() {
		// The solution model is looked up by a fixed project-relative path and cast to
		// BBPSolutionModel.
		BBPSolutionModel solutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(getBbpModel().getFile().getProject().getFile("bbp/bbpSolution.xml"));
		solutionModel.getSolutionComponentsModel().addListChangeListener(getSolutionModelChangeListener(solutionModel));
		// PropertyChangeSupport keeps duplicate registrations, so the listener is removed before
		// it is added; the list listener is added without this step.
		solutionModel.getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", getComponentModificationListener());
		solutionModel.getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener("componentModified", getComponentModificationListener());
	}

	/**
	 * The listener is created once and captures the solutionModel passed on that first call; later
	 * calls return the same listener whatever model they pass.
	 */
	private IListChangeListener getSolutionModelChangeListener(final BBPSolutionModel solutionModel) {
		if (solutionModelChangeListener == null) {
			// listen for changes to whether the components are included.
			solutionModelChangeListener = new IListChangeListener() {
				public void handleListChange(ListChangeEvent event) {
					CorePlugin.syncExec(new Runnable() {
						public void run() {
							// copy the version number before we flush the model
							Map<String, String> copyMap = new HashMap<String, String>();
							// Version strings are keyed by component id, so a component that
							// survives the rebuild keeps its version; if two children share an id,
							// the last one wins.
							Vector<ComponentModel> children = getChildren("list");
							for (ComponentModel componentModel : children) {
								copyMap.put(componentModel.getId(), componentModel.getVersionModel().getVersionString());
							}
							// flush the model
							removeChildren("list");
							// The count is taken once and item(0) is removed each time, because
							// the live NodeList shrinks after every removal; this removes every
							// child node, including text nodes.
							NodeList childNodes = getNode().getChildNodes();
							for (int i = 0, inum = childNodes.getLength(); i < inum; i++) {
								Node node = childNodes.item(0);
								getNode().removeChild(node);
							}
							// build the node list based on the existence of the components
							Vector<SolutionComponentModel> componentModels = solutionModel.getSolutionComponentModels();
							for (SolutionComponentModel solutionComponentModel : componentModels) {
								// One new Component element is created per solution component, in
								// the solution model's order.
								Element componentNode = DOMHelper.createElement((Element) getNode(), COMPONENT, true);
								ComponentModel newModel = new ComponentModel(getBbpModel());
								addChild("list", newModel);
								newModel.setNodes(getNode(), componentNode);
								// Throw away old content change listeners
								Vector<IContentChangeListener> originalListeners = (Vector<IContentChangeListener>) newModel.getContentChangeListeners().clone();
								newModel.getContentChangeListeners().clear();

								// Set the component type
								String scFactoryType = solutionComponentModel.getType();
								// For database components the type comes from the project's
								// database type: "mysql" gives MySQL, and "db2luw" or "db2400"
								// give DB2. Any other value leaves the type unset.
								if (scFactoryType.equals("com.ibm.bbp.dbapp.DbAppComponentFactory")) {
									DatabaseProjectInfo project = DbAppUtils.getDatabaseProjectInfo(ResourcesPlugin.getWorkspace().getRoot().getProject(solutionComponentModel.getProject()));
									String databaseType = project.getDatabaseType();
									if (databaseType.equals("mysql"))
										newModel.setType(MY_SQL_TYPE);
									else if (databaseType.equals("db2luw"))
										newModel.setType(DB2_TYPE);
									else if (databaseType.equals("db2400"))
										newModel.setType(DB2_TYPE);

								} else {
									// Other factory types are mapped through componentTypeMap; a
									// factory type not in the map yields null.
									newModel.setType(getComponentTypeMap().get(scFactoryType));
								}

								newModel.setId(solutionComponentModel.getId());

								// Set the version
								String oldVersion = copyMap.get(solutionComponentModel.getId());
								String versionString;

								if (oldVersion != null) {
									versionString = oldVersion;
									// Create the node
									Element fixVersionNode = DOMHelper.createElement(componentNode, "FixVersion", true);
									newModel.getVersionModel().setNodes(componentNode, fixVersionNode);

									// Populate it with the correct version
									String[] versionBreakDown = versionString.split("\\.");
									if (versionBreakDown.length == 4) {
										DOMHelper.setElementText((Element) newModel.getVersionModel().getVersionModel().getNode(), versionBreakDown[0]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getReleaseModel().getNode(), versionBreakDown[1]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getLevelModel().getNode(), versionBreakDown[2]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getFixModel().getNode(), versionBreakDown[3]);
									}
								} else {

									ProductVersionModel productVersionModel = getBbpModel().getProductVersionModel();

									// When the descriptor is not a base project, the default
									// version comes from the fix pack's product version instead of
									// the base product version.
									if (!getBbpModel().isBaseProject()) { // if it is a fix pack
										productVersionModel = getBbpModel().getFixPackModel().getProductVersionModel();
									}

									// Create the node
									Element fixVersionNode = DOMHelper.createElement(componentNode, "FixVersion", true);
									newModel.getVersionModel().setNodes(componentNode, fixVersionNode);

									// Populate it with the most recent version
									versionString = productVersionModel.getVersionString();
									String[] versionBreakDown = versionString.split("\\.");
									if (versionBreakDown.length == 4) {
										DOMHelper.setElementText((Element) newModel.getVersionModel().getVersionModel().getNode(), versionBreakDown[0]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getReleaseModel().getNode(), versionBreakDown[1]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getLevelModel().getNode(), versionBreakDown[2]);
										DOMHelper.setElementText((Element) newModel.getVersionModel().getFixModel().getNode(), versionBreakDown[3]);
									}
								}

								// These run inside the loop, once per created component, so the
								// components built earlier are processed again on each later
								// iteration.
								updateComponentVariables();
								getBbpModel().populateAppContextComponentMap();

								// add back content change listeners that have now been removed.
								newModel.getContentChangeListeners().addAll(originalListeners);
							}
						}
					});
				}
			};
		}
		return solutionModelChangeListener;
	}

	private PropertyChangeListener getComponentModificationListener() {
		if (componentModificationListener == null) {
			// Fires only for "componentModified" events on the solution components model and
			// refreshes the variables and the app-context map without rebuilding the children.
			componentModificationListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateComponentVariables();
					getBbpModel().populateAppContextComponentMap();
				}
			};
		}
		return componentModificationListener;
	}

	/**
	 * Updates the modifiable after deployment variables for the custom app components.
	 *
	 */
	private void updateComponentVariables() {
		// Only children whose type equals the CUSTOM value mapped from the custom-app factory are
		// processed; every other child is left untouched.
		Vector<ComponentModel> componentModels = getChildren("list");

		for (ComponentModel componentModel : componentModels) {
			if (getComponentTypeMap().get("com.ibm.bbp.customapp.CustomAppComponentFactory").equals(componentModel.getType())) {
				// we have a custom app
				ISolutionComponent sc = getBbpModel().getBbpSolutionModel().getComponentById(componentModel.getId());
				CustomAppInfo customAppInfo = CustomAppConfigurationRegistry.getInstance().getComponentConfiguration(sc.getProject());

				if (customAppInfo != null) {
					// get all the variables that could be input variables
					ComponentVariablesModel variablesModel = componentModel.getVariablesModel();
					Vector<AbstractVariableModel> variableModels = variablesModel.getChildren("list");

					// Display name and help text entries are taken out of their bundle before the
					// models are dropped, so stale entries do not remain.
					for (AbstractVariableModel variableModel : variableModels) {
						variableModel.getDisplayNameModel().removeSelfFromBundle();
						variableModel.getHelpTextModel().removeSelfFromBundle();
					}

					// drop the current children
					variablesModel.removeChildren("list");
					// recreate the node
					if (variablesModel.getNode() == null)
						variablesModel.setNodes(variablesModel.getParent(), DOMHelper.createElement((Element) variablesModel.getParent(), "Variables", true));

					NodeList childNodes = variablesModel.getNode().getChildNodes();
					// Always removes item(0) until the live NodeList is empty, clearing every
					// existing child node.
					while (childNodes.getLength() > 0) {
						variablesModel.getNode().removeChild(childNodes.item(0));
					}

					List<CustomAppVariable> variables = customAppInfo.getCustomAppVariables();
					boolean foundModifiableAfterDeploymentVariable = false;
					for (CustomAppVariable variable : variables) {
						// Only variables whose data holds Boolean true under
						// "bbpModifiableAfterDeployment" are written; missing, non-Boolean or
						// false values are skipped.
						Object annotation = variable.getData().get("bbpModifiableAfterDeployment");
						if (annotation != null && annotation instanceof Boolean) {
							boolean varIsModAfterDep = ((Boolean) annotation).booleanValue();
							if (varIsModAfterDep) {
								foundModifiableAfterDeploymentVariable = true;
								// The Variables node is attached only once the first matching
								// variable is found.
								if (!variablesModel.isAttached())
									variablesModel.attachNode();
								AbstractVariableModel newModel = variablesModel.addNewVariableModel(variable.getName());
								// this will create the variable node
								newModel.setNodes(variablesModel.getNode(), DOMHelper.createElement((Element) variablesModel.getNode(), "Variable", true));
								//fill in the elements on the variable
								newModel.getChild("Id").setValue(variable.getName());
								// Default value, label and help come from the "wrapper_default",
								// "variable_label" and "variable_help" data keys.
								newModel.getChild("DefaultValue").setValue(variable.getData().get("wrapper_default"));
								newModel.getChild("DisplayName").setValue(variable.getData().get("variable_label"));
								newModel.getChild("HelpText").setValue(variable.getData().get("variable_help"));
								newModel.getChild("DisplayType").setValue(getDisplayTypeForVariable(variable));
								newModel.getChild("Required").setValue(variable.getRequired());
							}
						}
					}
					// With no matching variable, the Variables node is detached and the script
					// update below is skipped for this component.
					if (!foundModifiableAfterDeploymentVariable) {
						variablesModel.detachNode();
						continue;
					}
					// now update the custom app script
					AbstractScriptCollectionModel customAppScriptModel = variablesModel.getScriptModel();
					// When the modifiable-variable script is enabled, its type, command and
					// arguments are written; the Component element is kept only for the "relative"
					// path type. When it is disabled, the whole script node is detached.
					if (customAppInfo.isModifiableVariableScriptEnabled()) {
						customAppScriptModel.attachNode();
						String pathType = customAppInfo.getModifiableVariablePathType();
						customAppScriptModel.getTypeModel().setValue(customAppInfo.getModifiableVariablePathType());
						// update the component element if needed.
						if (pathType.equals("relative")) {
							customAppScriptModel.getComponentModel().attachNode();
							customAppScriptModel.getComponentModel().setValue(customAppInfo.getModifiableVariableComponent());
						} else {
							customAppScriptModel.getComponentModel().detachNode();
						}
						customAppScriptModel.getCommandModel().setValue(customAppInfo.getModifiableVariableScriptPath());
						customAppScriptModel.getArgumentsModel().setValue(customAppInfo.getModifiableVariableArguments());
					} else {
						customAppScriptModel.detachNode();
					}
				} else {
					// With no configuration found, the component's id is logged and its variables
					// stay as they were.
					BBPModelsPlugin.getDefault().logErrorMessage(BBPModelsPlugin.getResourceString("cannotLoadConfiguration", new String[] { componentModel.getId() }));
				}
			}
		}
	}

	/**
	 * Maps a variable's abstract type to a display type: URL gives "url", PORT gives
	 * "networkPort", and STRING with the "network_host" preset gives "networkHost". Every other
	 * case, including a missing type, gives an empty string.
	 */
	private String getDisplayTypeForVariable(CustomAppVariable variable) {
		String displayType;
		displayType = "";
		String abstractVariableType = (String) variable.getData().get("abstract_variable_type");
		if (abstractVariableType != null) {
			if (abstractVariableType.equals(VariablesModel.VariableType.URL.name()))
				displayType = "url";
			else if (abstractVariableType.equals(VariablesModel.VariableType.PORT.name()))
				displayType = "networkPort";
			else if (abstractVariableType.equals(VariablesModel.VariableType.STRING.name())) {
				String abstractVariablePreset = (String) variable.getData().get("abstract_variable_preset");
				if (abstractVariablePreset != null) {
					if (abstractVariablePreset.equals("network_host"))
						displayType = "networkHost";
				}
			}
		}
		return displayType;
	}


	/**
	 * Returns an unmodifiable map that converts from the solution.xml component type to the BBPDescriptor/Components type
	 */
	public Map<String, String> getComponentTypeMap() {
		if (componentTypeMap == null) {
			componentTypeMap = new HashMap<String, String>();
			componentTypeMap.put("com.ibm.bbp.customapp.CustomAppComponentFactory", "CUSTOM");
			componentTypeMap.put("com.ibm.bbp.dbapp.DbAppComponentFactory", "DATABASE");
			componentTypeMap.put("com.ibm.bbp.dominoapp.dominoAppComponentFactory", "DOMINO");
			componentTypeMap.put("com.ibm.bbp.phpapp.PHPAppComponentFactory", "APACHE_PHP");
			componentTypeMap.put("com.ibm.bbp.webapp.WebAppComponentFactory", "WAS");
		}
		return Collections.unmodifiableMap(componentTypeMap);
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * Linear search that returns the first child whose id matches, or null when none does.
	 */
	public ComponentModel getComponentModelById(String componentId) {
		ComponentModel componentModel = null;
		Vector<ComponentModel> componentModels = getChildren("list");
		for (ComponentModel model : componentModels) {
			if (model.getId().equals(componentId)) {
				componentModel = model;
				break;
			}
		}
		return componentModel;
	}

	/**
	 * Only the DOM node is detached, so the child stays in the list and restoreToOriginalState can
	 * reattach it. Components that have no solution component are kept.
	 */
	public void modifyForExport() {
		// detach components that do not support the current operating context
		Vector<ComponentModel> componentModels = getChildren("list");
		for (ComponentModel model : componentModels) {
			ISolutionComponent solutionComponentForComponent = getBbpModel().getBbpSolutionModel().getComponentById(model.getId());
			if (solutionComponentForComponent != null && !solutionComponentForComponent.supportsCurrentOperatingContext()) {
				DOMHelper.detachNode(model.getParent(), model.getNode());
			}
		}
	}

	/**
	 * Reattaches the node of every child, not only those detached by modifyForExport.
	 */
	public void restoreToOriginalState() {
		Vector<ComponentModel> componentModels = getChildren("list");
		for (ComponentModel model : componentModels) {
			DOMHelper.attachNode(model.getParent(), model.getNode());
		}
	}

}
