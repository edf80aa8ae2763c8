package com.ibm.bbp.sdk.core;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base action for editing a solution component. Subclasses implement the
 * component-specific run methods; the plain run() is not supported.
 */
public abstract class ComponentEditAction<T extends ISolutionComponent> extends Action {

	private static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

	/** Image for editing components */
	private static ImageDescriptor editDescriptor = ImageDescriptor.createFromFile(
			ComponentEditAction.class, "/icons/edit.gif"); //$NON-NLS-1$

	private String imageKey;

	public ComponentEditAction(String name){
		// Actions built with this constructor share the edit icon and the image key
		// "DEFAULT_IMAGE_KEY".
		this(name, editDescriptor, "DEFAULT_IMAGE_KEY"); //$NON-NLS-1$
	}
	
	public ComponentEditAction(String name, ImageDescriptor image, String imageKey) {
		super(name, image);

		setImageKey(imageKey);
	}

	/**
	 * Runs the action on the given component
	 * 
	 * @param component
	 * @param createNewProject   
	 * @return the resulting ComponentEditStatus
	 */
	public abstract ComponentEditStatus doRun(T component, boolean createNewProject);

	/**
	 * Whether the action on this component is enabled
	 * 
	 * @param component
	 * @return whether the action on this component is enabled
	 */
	public boolean isActionEnabled(T component) {
		return true;
	}
	
	/**
	 * Both checks default to true, so an action is shown and enabled unless a subclass overrides
	 * them.
	 */
	public boolean isActionVisible(T component){
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	final public void run() {
		// The plain JFace entry point is blocked, so callers must use run(T) or doRun with a
		// component.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Runs the action
	 * @param systemComponent the component to run the action on
	 * @return the result code of the action
	 */
	public abstract int run(T systemComponent);

	/**
	 * @return image key
	 */
	public String getImageKey() {
		return imageKey;
	}

	private void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

}
