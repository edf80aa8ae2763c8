package com.ibm.bbp.sdk.ui.navigator;

import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * <p>
 * A list of the models associated with the navigator page. When a change event
 * occurs on any model, the status of the navigator will be recalculated. If
 * models are expected to fire and dirty the page to provide no change
 * in state, they should be added using the addModel(AbstractModel, boolean)
 * with the boolean to true.
 * </p>
 * 
 * 
 */
public class NavigatorItemModelTracker {

	/**
	 * Copyright notice
	 */
	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010.";

	/**
	 * Navigator page associated with this class
	 */
	private NavigatorItem item;

	/**
	 * List of models for the item, the boolean will indicate that the model
	 * will not be used for status
	 */
	private Map<AbstractModel, Boolean> modelMap;

	/**
	 * Validation change listener to listen to model validation changes. The
	 * updateItemStatus will be called on each occurrence of a validation
	 * change.
	 * 
	 */
	private IValidationChangeListener validationChangeListener;
	private IContentChangeListener contentChangeListener;

	/**
	 * Constructor of a Navigator Model Tracker, this will be used to update the
	 * status of the navigator.
	 * 
	 * @param item
	 *            the navigator page to associate with this item
	 */
	public NavigatorItemModelTracker(NavigatorItem item) {
		// The item must not be null, because the constructor registers a listener on it.
		setItem(item);
		validationChangeListener = new IValidationChangeListener() {
			public void handleValidationChange(ValidationChangeEvent event) {
				updateItemStatus();
			}
		};
		contentChangeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				updateItemStatus();
			}
		};
		// Descendant events bubble up to this item, but only status changes of direct children
		// trigger a recompute. The item's own STATUS_CHANGE is ignored, which stops setStatus from
		// calling back into itself.
		item.addChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(NavigatorItem.STATUS_CHANGE)) {
					// status changed on a child
					if ((event.getSource() != getItem()) && getItem().getChildren().contains(event.getSource())) {
						updateItemStatus();
					}
				} else if (event.getProperty().equals(NavigatorItem.CHILD_CHANGE)) {
					// recalculate since children changed
					updateItemStatus();
				}
			}
		});
	}

	/**
	 * Updates the navigator status using the status from the status of all
	 * the attached references
	 */
	public void updateItemStatus() {
		// setStatus always notifies, so each call relabels the item and reaches the listeners on
		// every ancestor.
		getItem().setStatus(getStatus());
	}
	
	/**
	 * @param isForExport Is the navigator item being used to 
	 * get status for export yes or no?
	 * @return The calculated status of the navigator item
	 */
	private int getStatus(boolean isForExport) {
		// 0 ok, 1 incomplete, 2 warning, 4 error
		int status = 0;
		// getPage never returns null. A null custom status leaves the starting value at 0.
		Integer customStatus = getItem().getPage().getCustomStatus(isForExport);
		if (customStatus != null) {
			status = customStatus;
		}
		// A disabled page skips both children and models.
		if (status == NavigatorItem.DISABLED_STATUS) {
			// disabling the status so don't need to do anything
			return status;
		}
		// The normal status takes the highest child status. Example: custom 0 with children at 1
		// and 2 gives 2. A disabled child (-2) never raises it.
		if (!isForExport) {
			for (NavigatorItem child : getItem().getChildren()) {
				if (child.getStatus() > status) {
					status = child.getStatus();
				}
			}
		}

		boolean hasAttachedModels = false;
		for (AbstractModel model : getModelMap().keySet()) {
			// true marks a model added with doNotUseForPageStatus, which is excluded here.
			if (getModelMap().get(model) == true) {
				// indicates that this model will not update the status
				continue;
			} else if (isForExport && model.isOptional() && model.getValue().equals("")
					&& (model.getChildren().size() == 0)) {
				// the models are optional
				continue;
			} else if (!model.isActive()) {
				// Inactive or detached models are skipped and do not count toward
				// hasAttachedModels.
				continue;
			} else if (!model.isAttached()) {
				continue;
			}
			hasAttachedModels = true;
			// An error sets 4 and stops the loop, so later models are not visited.
			if (model.getErrorModels().size() > 0) {
				// there is at least one error
				status = 4;
				// no more could be more important
				break;
			} else if (model.getWarningModels().size() > 0) {
				// there is at least one warning
				if (status < 2) {
					// A warning only raises the status, so a 4 taken from a child stays 4.
					status = 2;
				}
			} else if (model.getValidator() != null) {
				if (model.getValidator().getSeverity() == -1) {
					// the validator marks the value as incomplete
					if (status < 1) {
						// Raised to incomplete only when nothing higher is already set.
						status = 1;
					}
				}
			}
		}
		if (!isForExport && !getModelMap().isEmpty() && !hasAttachedModels && (status == 0)) {
			// it is not valid to just have the page as OK if we have models,
			// but none are active/attached
			status = 1;
		}
		return status;
	}
	
	/**
	 * For export, children are ignored and empty optional models are skipped. Having no attached
	 * models does not force incomplete.
	 */
	public int getStatusForExport() {
		return getStatus(true);
	}
	
	public int getStatus() {
		return getStatus(false);
	}

	/**
	 * Adds a model to the model list, the model will update the status of the
	 * navigator accordingly
	 * 
	 * @param model
	 *            the model to add to the list of models that will update the
	 *            status of the navigator. If null, will be ignored.
	 */
	public void addModel(AbstractModel model) {
		addModel(model, false);
	}

	/**
	 * Adds a model to the model list, the model will update the status of the
	 * navigator accordingly
	 * 
	 * @param model
	 *            the model to add to the list of models that will update the
	 *            status of the navigator. If null, will be ignored.
	 * @param doNotUseForPageStatus
	 *            whether or not the model will be considered when determining
	 *            the page status.
	 */
	public void addModel(AbstractModel model, boolean doNotUseForPageStatus) {
		// A repeated add is ignored. The first flag is kept and listeners are not registered
		// twice.
		if ((model != null) && !getModelMap().keySet().contains(model)) {
			getModelMap().put(model, doNotUseForPageStatus);
			model.addValidationChangeListener(validationChangeListener);
			model.addContentChangeListener(contentChangeListener);
			// The handler ignores its event, so a null event just recomputes the status now.
			validationChangeListener.handleValidationChange(null);
		}
	}

	/**
	 * Removes a model from the list of models that will update the status.
	 * 
	 * @param model
	 *            the model to remove
	 */
	public void removeModel(AbstractModel model) {
		// Listeners are removed and the status is recomputed even if the model was not tracked.
		if (model != null) {
			getModelMap().remove(model);
			model.removeValidationChangeListener(validationChangeListener);
			model.removeContentChangeListener(contentChangeListener);
			validationChangeListener.handleValidationChange(null);
		}
	}

	/**
	 * Clears the models from the model tracker, flushing all of the models that
	 * have been attached of the navigator
	 */
	public void clearModels() {
		for (AbstractModel model : getModelMap().keySet()) {
			model.removeValidationChangeListener(validationChangeListener);
			model.removeContentChangeListener(contentChangeListener);
		}
		// The status is not recomputed here; the item keeps its last status until the next update.
		getModelMap().clear();
	}

	/**
	 * Returns the model map, if the map has not been instantiated yet, this
	 * method will instantiate it
	 * 
	 * @return the model map
	 */
	private Map<AbstractModel, Boolean> getModelMap() {
		if (modelMap == null) {
			modelMap = new HashMap<AbstractModel, Boolean>();
		}
		return modelMap;
	}
	
	/**
	 * Detaches all models associated with the navigator
	 */
	public void detachAllModels(){
		for (AbstractModel model : getModelMap().keySet()) {
			// Only models that are currently attached are detached and sent a content change.
			if(model.isAttached()){
				model.detachNode();
				model.handleContentChange(null);
			}
		}
	}
	
	/**
	 * Attaches all models associated with the navigator
	 */
	public void attachAllModels(){
		for (AbstractModel model : getModelMap().keySet()) {
			// Only models that are currently detached are attached and sent a content change.
			if(!model.isAttached()){
				model.attachNode();
				model.handleContentChange(null);
			}
		}
	}

	/**
	 * Returns the navigator page assigned to this class
	 * 
	 * @return the navigator page assigned to this class
	 */
	public NavigatorItem getItem() {
		return item;
	}

	/**
	 * Sets the navigator page assigned to this class
	 * 
	 * @param item
	 *            the navigator page to associate with this class
	 */
	private void setItem(NavigatorItem item) {
		this.item = item;
	}

}
