/*
 * Keeps a list of SolutionComponentTypeModel children, one per solutionComponentType element, each
 * recording a type and the contexts it is selected for. addType and removeType edit that list per
 * type and context, creating or dropping type elements as needed. List changes trigger validation,
 * which checks the parent solution model's current context against both the components and the
 * selected types.
 */
package com.ibm.bbp.sdk.models.solution;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model for the SolutionComponentTypesModel.
 * 
 *
 */
public class SolutionComponentTypesModel extends AbstractListModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String SOLUTION_COMPONENT_TYPE = "solutionComponentType";
	
	public SolutionComponentTypesModel() {
		super();
		
		// The check always reports valid and only sets severity. Severity is -1 when no component
		// has the current context, or when a type selected for that context has no component of
		// that type in it; otherwise it is 0. For example, with context A, types X and Y selected,
		// and only X components in A, Y sets severity to -1.
		setValidator(new Validator() {

			@Override
			protected boolean checkCustomValidation(String _nodeValue) {
				boolean valid = true;
				
				// Reset to 0 first so an earlier result does not carry over.
				setSeverity(0);
				String context = getBbpSolutionModel().getContext();
				boolean contextFound = false;
				Vector<SolutionComponentModel> components = getBbpSolutionModel().getSolutionComponentsModel().getChildren("list");
				for (SolutionComponentModel componentModel : components) {
					if (componentModel.getContexts().contains(context)) {
						contextFound = true;
						break;
					}
				}
				if (!contextFound) {
					setSeverity(-1);
					return valid;
				}
				
				Vector<SolutionComponentTypeModel> models = getChildren("list");
				for (SolutionComponentTypeModel model : models) {
					String type = model.getType();
					for (String ctx : model.getContexts()) {
						if (!ctx.equals(context)) {
							continue;
						}
						if (!getBbpSolutionModel().hasComponentOfType(type, ctx)) {
							setSeverity(-1);
						}
					}
				}
				
				return valid;
				
			}
			
		});
		
		// Revalidates whenever a list change event reaches this listener.
		addListChangeListener(new IListChangeListener() {

			public void handleListChange(ListChangeEvent event) {
				validate();
			}
			
		});
	}
	
	protected void setupModel() {
		// Rebuilt from the DOM on each setup; the cleared list stays empty while the model is
		// inactive.
		removeChildren("list");
		if (isActive()) {
			// proceed as normal
		} else {
			return;
		}
		
		NodeList nl = getNode().getChildNodes();
		Node n;
		for (int i=0; i<nl.getLength(); i++) {
			n = nl.item(i);
			if (n.getNodeName().equals(SOLUTION_COMPONENT_TYPE)) {
				SolutionComponentTypeModel cModel = new SolutionComponentTypeModel();
				cModel.setOptional(true);
				addChild("list", cModel);
				cModel.setNodes(getNode(), n);
			}
		}
	}

	/**
	 * Creates the type element when the type is new, then adds the context if it is absent. The
	 * list change fires only when something was added, so repeating the same call changes nothing.
	 */
	public void addType(String type, String contextName) {
		boolean changed = false;
		SolutionComponentTypeModel typeModel = getTypeModel(type);
		if (typeModel == null) {
			typeModel = new SolutionComponentTypeModel();
			typeModel.setOptional(true);
			addChild("list", typeModel);
			
			typeModel.setNodes(getNode(), DOMHelper.createElement((Element)getNode(), SOLUTION_COMPONENT_TYPE, true));
			typeModel.setType(type);
			changed = true;
		}
		
		if (!typeModel.hasContext(contextName)) {
			typeModel.addContext(contextName);
			changed = true;
		}
		
		if (changed) {
			handleListChange(null);
		}
	}
	
	/**
	 * Removes the context from the type and drops the whole type once it has no contexts left.
	 * Change notifications fire whenever the type exists, even when the context was not on it.
	 */
	public void removeType(String type, String contextName) {
		SolutionComponentTypeModel typeModel = getTypeModel(type);
		if (typeModel != null) {
			typeModel.removeContext(contextName);
			if (!typeModel.hasAnyContexts()) {
				handleRemove(typeModel);
				typeModel.detachNode();
				removeChild(SOLUTION_COMPONENT_TYPE, typeModel);
			}
			handleListChange(null);
			handleContentChange(null);
		}
	}
	
	public void removeContext(String contextName) {
		// The children are copied to an array first because removeType can remove children during
		// the loop.
		SolutionComponentTypeModel[] models = getChildren("list").toArray(new SolutionComponentTypeModel[]{});
		for (SolutionComponentTypeModel typeModel : models) {
			removeType(typeModel.getType(), contextName);
		}
	}
	
	public boolean isTypeSelected(String type, String contextName) {
		boolean typeSelected = false;
		SolutionComponentTypeModel typeModel = getTypeModel(type);
		if (typeModel != null) {
			typeSelected = typeModel.hasContext(contextName);
		}
		return typeSelected;
	}

	public SolutionComponentTypeModel getTypeModel(String type) {
		// Returns the first type whose text equals the given type, or null when none match.
		SolutionComponentTypeModel matchedTypeModel = null;
		Vector<SolutionComponentTypeModel> models = getChildren("list");
		for (SolutionComponentTypeModel typeModel : models) {
			if (typeModel.getType().equals(type)) {
				matchedTypeModel = typeModel;
				break;
			}
		}
		return matchedTypeModel;
	}
	
	@Override
	public void handleRemove(AbstractModel component) {
		component.detachNode();
		
		removeChild("list", component);

		handleListChange(null);
		handleContentChange(null);
	}
	
	public BBPSolutionModel getBbpSolutionModel() {
		// The validator relies on the parent being the solution model.
		return (BBPSolutionModel)getParentModel();
	}
}
