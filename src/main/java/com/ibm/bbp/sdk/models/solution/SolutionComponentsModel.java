package com.ibm.bbp.sdk.models.solution;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for tracking the bbp file "components" tag.
 * 
 */
public class SolutionComponentsModel extends AbstractListModel {
	
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	//tag names
	public static final String SOLUTION_COMPONENT = "solutionComponent"; //$NON-NLS-1$
	
	//property changed ID
	public static final String COMPONENT_MODIFIED = "componentModified"; //$NON-NLS-1$
	
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Installs the order validator and a list listener. Both call getBbpSolutionModel(), so a
	 * parent BBPSolutionModel must be present before validation or a list change runs.
	 */
	public SolutionComponentsModel() {
		
		setValidator(new Validator() {
			// Only participants whose data map holds RESOLVED_AT_DEPLOYMENT_TIME are checked. Ids
			// absent from the component list never fail, since comesBefore returns false for them.
			protected boolean checkCustomValidation(String value) {
				// Any relationships where the consumer occurs before the provider is a problem
				boolean valid = true;
				// Reset on every run so an earlier failure does not linger. When several pairs
				// fail, each one overwrites the message, so the last pair found is the one
				// reported.
				setSeverity(0);
				Map<IBusMemberProvider, List<AttributeParticipant>> dependencyGraph = getBbpSolutionModel().getBus().getDependencyGraph();
				for (IBusMemberProvider provider : dependencyGraph.keySet()) {
					List<AttributeParticipant> providerList = dependencyGraph.get(provider);
					for (AttributeParticipant participant : providerList) {
						if (participant.getDataMap().containsKey("RESOLVED_AT_DEPLOYMENT_TIME")) { //$NON-NLS-1$
							if (comesBefore(provider.getId(), participant.getBusMemberProviderId())) {
								valid = false;
								// Cannot be -1, because comesBefore has just confirmed that both
								// ids are in the list. Descriptions share index order with ids, so
								// the same index picks the matching description.
								int providerIndex = getComponentIdList().indexOf(participant.getBusMemberProviderId());
								setSeverity(1);
								setErrorMessage(BBPModelsPlugin.getResourceString("componentOrderProblem", new String[]{ provider.getTitle(), getComponentDescriptionList().get(providerIndex) }));
							}
						}
					}
				}
				return valid;
			}
		
		});

		// Order matters here: this list is validated first, then the solution's component types
		// model.
		addListChangeListener(new IListChangeListener() {

			public void handleListChange(ListChangeEvent event) {
				validate();
				getBbpSolutionModel().getSolutionComponentTypesModel().validate();
							
			}
		});
		
	}
	
	/**
	 * Rebuilds the children from the DOM. The list is cleared first so repeated calls do not
	 * duplicate entries, and an inactive model ends with an empty list. Only direct children named
	 * solutionComponent count, in document order.
	 */
	protected void setupModel() {
		removeChildren("list"); //$NON-NLS-1$
		if (isActive()) {
			NodeList nodeList = getNode().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeName().equals(SOLUTION_COMPONENT)) {
					SolutionComponentModel model = new SolutionComponentModel();
					addChild("list", model); //$NON-NLS-1$
					model.setNodes(getNode(), node);
				}
			}
		}
	}
	/**
	 * Adds a component to the list of solution components
	 * 
	 * @param component the component being added
	 */
	public void addComponent(ISolutionComponent component) {
		SolutionComponentModel newModel = new SolutionComponentModel();
		
		/* build up the new element */
		Element newComponentElement = DOMHelper.createElement((Element)getNode(), SOLUTION_COMPONENT, true);
		
		Element idElement = DOMHelper.createElement(newComponentElement, "componentId", true); //$NON-NLS-1$
		DOMHelper.setElementText(idElement, component.getId());
		
		Element typeElement = DOMHelper.createElement(newComponentElement, "componentType", true); //$NON-NLS-1$
		DOMHelper.setElementText(typeElement, component.getType());
		
		Element descriptionElement = DOMHelper.createElement(newComponentElement, "componentDescription", true); //$NON-NLS-1$
		DOMHelper.setElementText(descriptionElement, component.getTitle());
		
		Element projectElement = DOMHelper.createElement(newComponentElement, "project", true); //$NON-NLS-1$
		DOMHelper.setElementText(projectElement, component.getId());
		
		Element contextsElement = DOMHelper.createElement(newComponentElement, "contexts", true); //$NON-NLS-1$
		// The contexts element is written even when the component has no contexts.
		for (String context : component.getContexts()) {
			Element contextElement = DOMHelper.createElement(contextsElement, "context", true); //$NON-NLS-1$
			DOMHelper.setElementText(contextElement, context);
		}
		
		Element creationVersionElement = DOMHelper.createElement(newComponentElement, "creationVersion", true); //$NON-NLS-1$
		// getCreationVersion() must not be null here.
		DOMHelper.setElementText(creationVersionElement, component.getCreationVersion().toString());
		
		
		/* component model listens to its potential ISolutionComponent for changes */
		newModel.hookupISolutionComponentListeners(component);
		
		/* add the new solution component model */
		addChild("list", newModel); //$NON-NLS-1$
		
		// Same order as setupModel: the child joins the list before its nodes are bound.
		newModel.setNodes(getNode(), newComponentElement);
		
		/* fire a list change so that the tree viewer will update */
		handleListChange(null);
		handleContentChange(null);
	}
	
	/**
	 * Given a component, this method gets the corresponding solution component
	 * model. If the component has contexts, all contexts are removed from the
	 * model and the component's contexts are added back in; otherwise the
	 * model is removed.
	 * 
	 * @param component - the solution component
	 * @param notifyListeners - if false, the content and list change listeners
	 * are detached during the update and restored afterwards
	 */
	public void removeComponent(ISolutionComponent component, boolean notifyListeners) {
		
		/* get the solution component models */
		Vector<AbstractModel> solutionComponents = getChildren("list"); //$NON-NLS-1$
		
		// Both stay null when notifyListeners is true. They are only read under the same condition
		// at the end.
		IContentChangeListener [] contentChangeListeners = null;
		IListChangeListener [] listChangelisteners = null;
		
		if (!notifyListeners) {
			/* remove the listeners so that we don't get a bunch of calls back to handle list change */
			Vector<IContentChangeListener> contentListenerCopy = new Vector<IContentChangeListener>();
			Vector<IListChangeListener> listListenerCopy = new Vector<IListChangeListener>();
			// Copies are taken before the live vectors are emptied below, so the same listeners
			// can be re-added afterwards. Events fired while they are detached reach no one.
			contentListenerCopy.addAll(getContentChangeListeners());
			listListenerCopy.addAll(getListChangeListeners());
			contentChangeListeners = contentListenerCopy.toArray(new IContentChangeListener[]{});
			listChangelisteners = listListenerCopy.toArray(new IListChangeListener[]{});
	
			getContentChangeListeners().removeAllElements();
			getListChangeListeners().removeAllElements();
		}
		
		// Only the first model with a matching id is handled. With no match nothing changes and no
		// event fires, though the listeners are still restored.
		for (AbstractModel model : solutionComponents) {
			/* find the model with the correct id */
			if (model.getChild("componentId").getValue().equals(component.getId())) { //$NON-NLS-1$
                //if the the contexts of the component is not empty, we need to update the component's contexts
                //if it is empty, we will simply remove the component
                if (!component.getContexts().isEmpty()) {
                    SolutionComponentModel componentModel = (SolutionComponentModel) model;
                    // Contexts are replaced wholesale, not merged, so the model ends with exactly
                    // the component's current contexts.
                    componentModel.getContextsModel().removeAllContexts();
                    for (String context : component.getContexts()) {
                    	componentModel.getContextsModel().addContext(context);
                    }
                    handleContentChange(null);
                    handleListChange(null);
                    break;
                }
                else {
                	SolutionComponentModel componentModel = (SolutionComponentModel) model;
                	componentModel.dispose();
                	handleRemove(model);
                    break;
                }				
			}
		}
		
		if (!notifyListeners) {
			/* put all the listeners back */
			for (IContentChangeListener listener : contentChangeListeners) {
				addContentChangeListener(listener);
			}
			for (IListChangeListener listener : listChangelisteners) {
				addListChangeListener(listener);
			}
		}
	}
	
	/**
	 * The DOM node is detached before the child leaves the list. List and then content events
	 * follow.
	 */
	@Override
	public void handleRemove(AbstractModel child) {
		child.detachNode();
		removeChild("list", child); //$NON-NLS-1$
		
		handleListChange(null);
		handleContentChange(null);
		
	}
	
	/**
	 * An unknown id is ignored, and only the first match moves.
	 */
	public void moveComponentUp(String componentId) {
		Vector<AbstractModel> solutionComponents = getChildren("list"); //$NON-NLS-1$
		
		/* the model that will be moved up */
		AbstractModel toBeMoved = null;
		
		for (AbstractModel model : solutionComponents) {
			/* find the model with the correct id */
			if (model.getChild("componentId").getValue().equals(componentId)) { //$NON-NLS-1$
				toBeMoved = model;
				break;
			}			
		}
		/* if the model was found, move it up */
		if(toBeMoved != null) {
			moveUp(toBeMoved);
		}
	}
	
	public void moveComponentDown(String componentId) {
		Vector<AbstractModel> solutionComponents = getChildren("list"); //$NON-NLS-1$
		
		/* the model that will be moved down */
		AbstractModel toBeMoved = null;
		
		for (AbstractModel model : solutionComponents) {
			/* find the model with the correct id */
			if (model.getChild("componentId").getValue().equals(componentId)) { //$NON-NLS-1$
				toBeMoved = model;
				break;
			}			
		}
		/* if the model was found, move it down */
		if(toBeMoved != null) {
			moveDown(toBeMoved);
		}
		
	}
	
	/**
	 * Moves one step at a time until the component reaches the target's starting index, just above
	 * the target. targetIndex keeps its starting value while the target shifts down by one as the
	 * component passes it. Example: moving at 5, target at 2 gives three steps, ending with the
	 * component at 2 and the target at 3. If either id is missing or the component is already
	 * above, nothing moves, but both events still fire.
	 */
	public void moveComponentAbove(String componentBeingMoved, String targetComponent) {
		int movingIndex = getComponentIdList().indexOf(componentBeingMoved);
		int targetIndex = getComponentIdList().indexOf(targetComponent);
		while (movingIndex != -1 && targetIndex != -1 && movingIndex > targetIndex) {
			moveUp(getSolutionComponentModelById(componentBeingMoved), true);
			movingIndex = getComponentIdList().indexOf(componentBeingMoved);
		}
		//fire events once after all moves are done
		handleContentChange(null);
        handleListChange(null);
	}
	
	/**
	 * Mirror of moveComponentAbove. Example: moving at 1, target at 4 gives three steps, ending
	 * with the component at 4 and the target at 3, just above it.
	 */
	public void moveComponentBelow(String componentBeingMoved, String targetComponent) {
		int movingIndex = getComponentIdList().indexOf(componentBeingMoved);
		int targetIndex = getComponentIdList().indexOf(targetComponent);
		while (movingIndex != -1 && targetIndex != -1 && movingIndex < targetIndex) {
			moveDown(getSolutionComponentModelById(componentBeingMoved), true);
			movingIndex = getComponentIdList().indexOf(componentBeingMoved);
		}
		//fire events once after all moves are done
		handleContentChange(null);
        handleListChange(null);
	}
	
	/**
	 * Returns a list of the component ids for all childen of this
	 * list model.
	 * 
	 * @return List<String> - the list of component ids
	 */
	public List<String> getComponentIdList() {
		// Builds a fresh list in child order on each call. comesBefore builds it up to four times
		// per check.
		List<String> ids = new ArrayList<String>();
		Vector<SolutionComponentModel> children = getChildren("list"); //$NON-NLS-1$
		for (SolutionComponentModel child : children) {
			ids.add(child.getId());
		}
		
		return ids;
	}
	
	/**
	 * Returns a list of the component descriptions for all childen of this
	 * list model.
	 * 
	 * @return List<String> - the list of component descrptions
	 */
	public List<String> getComponentDescriptionList() {
		List<String> descriptions = new ArrayList<String>();
		Vector<SolutionComponentModel> children = getChildren("list"); //$NON-NLS-1$
		for (SolutionComponentModel child : children) {
			descriptions.add(child.getDescription());
		}
		
		return descriptions;
	}
	
	/**
	 * Determins if the first component comes before the second.
	 * 
	 * @param providerId1 - the first component's id
	 * @param providerId2 - the second component's id
	 * @return boolean - false either of provider ids are not in the list or if
	 * provider1 index is >= provider2 index, true otherwise.
	 */
	private boolean comesBefore(String providerId1, String providerId2) {
		// Equal ids give false, since neither index is less than the other.
		boolean comesBefore = false;
		if (this.getComponentIdList().indexOf(providerId1) != -1 && this.getComponentIdList().indexOf(providerId2) != -1) {
			comesBefore = this.getComponentIdList().indexOf(providerId1) < this.getComponentIdList().indexOf(providerId2);
		}
		return comesBefore;
	}
	
	/**
	 * Convenience method to get the SolutionModel, which is this countainer's
	 * parent.
	 * 
	 * @return - the SolutionModel
	 */
	public BBPSolutionModel getBbpSolutionModel() {
		return (BBPSolutionModel) getParentModel();
	}
	
	/**
	 * Convenience method to get the SolutionComponentModel that has the same 
	 * id as the specified parameter.
	 * 
	 * @param id - the id of the SolutionComponentModel being searched for.
	 * @return SolutionComponentModel, may return null if id paramter is null
	 * or does not match a SolutionComponentModel in this container.
	 */
	public SolutionComponentModel getSolutionComponentModelById(String id) {
		SolutionComponentModel model = null;
		Vector<SolutionComponentModel> children = getChildren();
		for (SolutionComponentModel child : children) {
			// Each child's componentId value must be non-null. A null id argument never matches,
			// so null is returned.
			String solutionComponentId = (String) child.getChild("componentId").getValue(); //$NON-NLS-1$
			if (solutionComponentId.equals(id)) {
				model = child;
				break;
			}
		}
		return model;
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		
		return propertyChangeSupport;
	}
	
	/**
	 * This is used by SolutionComponentModel to fire a property change event.
	 */
	public void notifyComponentModified() {
		// With old and new values both null, PropertyChangeSupport always fires, so every call
		// reaches the listeners.
		getPropertyChangeSupport().firePropertyChange(COMPONENT_MODIFIED, null, null);
	}
}
