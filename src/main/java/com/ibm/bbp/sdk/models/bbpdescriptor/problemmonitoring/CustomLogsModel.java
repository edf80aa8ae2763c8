/*
 * Holds one CustomLogModel for each CustomLog child element of its node, and rebuilds the whole
 * list from the DOM each time setupModel runs. All entries share the solution's components model.
 * This list also listens to that model, so adding, removing or modifying components revalidates
 * every entry. Its descriptor and solution models come from the parent ProblemMonitoringModel. For
 * export, modifyForExport detaches entries whose component does not support the current operating
 * context, and restoreToOriginalState reattaches all entries, so the two calls go in pairs.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentsModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a list of custom log definitions.
 */
public class CustomLogsModel extends AbstractListModel implements IModifiableForExport {

	public static final String CUSTOM_LOG = "CustomLog";
	
	
	/**
	 * Cached so that the same instances can be removed and added again on every setup.
	 */
	private IListChangeListener solutionComponentsModelChangeListener;
	private PropertyChangeListener componentModifiedListener;

	@Override
	protected void setupModel() {
		// Existing entries are dropped first, so an inactive model ends up with an empty list.
		removeChildren("list");
		if ( !isActive() )
			return;
		
		SolutionComponentsModel componentsModel = getBbpSolutionModel().getSolutionComponentsModel();
		
		NodeList nodeList = getNode().getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node.getNodeName().equals(CUSTOM_LOG)) {
				// Each entry is attached to this list before its nodes are bound, because
				// CustomLogModel's setup and validators reach the project and solution by casting
				// their parent to this class.
				CustomLogModel model = new CustomLogModel(componentsModel);
				addChild("list", model);
				model.setNodes(getNode(), node);
			}
		}
		
		// add listeners after the custom logs have been added
		addSolutionComponentsModelListeners(componentsModel);
	}

	private void addSolutionComponentsModelListeners(SolutionComponentsModel componentsModel) {
		// Removing before adding keeps a single registration of each listener, even though setup
		// runs many times.
		componentsModel.removeListChangeListener(getSolutionModelChangeListener());
		componentsModel.addListChangeListener(getSolutionModelChangeListener());
		componentsModel.getPropertyChangeSupport().removePropertyChangeListener(getComponentModifiedListener());
		componentsModel.getPropertyChangeSupport().addPropertyChangeListener(getComponentModifiedListener());
	}

	private IListChangeListener getSolutionModelChangeListener() {
		if (solutionComponentsModelChangeListener == null) {
			solutionComponentsModelChangeListener = new IListChangeListener() {
				public void handleListChange(ListChangeEvent event) {
					validate();
				}
			};
		}
		return solutionComponentsModelChangeListener;
	}

	private PropertyChangeListener getComponentModifiedListener() {
		if (componentModifiedListener == null) {
			componentModifiedListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					validate();
				}
			};
		}
		return componentModifiedListener;
	}	
	/**
	 * Casts the child at the given position of getChildren() to a custom log.
	 */
	public CustomLogModel getCustomLogModelAtIndex(int index) {
		return (CustomLogModel) getChildren().get(index);
	}

	/**
	 * Requires the parent model to be a ProblemMonitoringModel.
	 */
	public BBPModel getBbpModel() {
		return ((ProblemMonitoringModel) getParentModel()).getBbpModel();
	}
	
	public BBPSolutionModel getBbpSolutionModel() {
		return getBbpModel().getBbpSolutionModel();
	}

	@Override
	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}
	
	/**
	 * exclude any custom logs associated with solution components that are not part of the current export
	 */
	public void modifyForExport() {
		// Only the DOM node is detached and the entry stays in the list, which is what lets
		// restoreToOriginalState find it and reattach it.
		Vector<CustomLogModel> children = getChildren("list");
		for (CustomLogModel model : children) {
			ISolutionComponent component = getBbpSolutionModel().getComponentById(model.getComponentId());
			if (!component.supportsCurrentOperatingContext()) {
				DOMHelper.detachNode(model.getParent(), model.getNode());
			}
		}
	}
	
	/**
	 * must be called to undo any state change from a prior call to modifyForExport()
	 */
	public void restoreToOriginalState() {
		// Reattaches every entry, including those that were never detached.
		Vector<CustomLogModel> children = getChildren("list");
		for (CustomLogModel model : children) {
			DOMHelper.attachNode(model.getParent(), model.getNode());
		}
	}
}
