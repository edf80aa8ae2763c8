/*
 * An editor page that lets the user choose which solution component types apply to the editor's
 * current context. It shows one activation button per registered component factory, in an
 * applications group and a custom group, each sorted by registry weight. Selecting a button adds
 * the type to the solution model and adds a child navigator item holding a ComponentPage. Clearing
 * a button deletes that type's components through their factory, after the user confirms when any
 * exist, then drops the type and the child item. A list-change listener on the components model
 * keeps the buttons and child items in step with components added elsewhere; it is muted while
 * this page deletes components itself.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.core.SolutionComponentFactoryRegistry;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.widgets.BBPPageActivationButton;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a page which selects solution components to use.
 * 
 */

public class ServerComponentSelectionPage extends BBPEditorPage {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	/**
	 * One child navigator item per factory whose component page has been added.
	 * addNewComponentPage and initializeNavigatorItem overwrite entries, and deselecting a type
	 * removes its entry.
	 */
	private Map<ISolutionComponentFactory, NavigatorItem> childItemsMap = new HashMap<ISolutionComponentFactory, NavigatorItem>();
	/**
	 * Constant identifying the applications component group
	 */
	public static final String APPLICATIONS_GROUP = "applications"; //$NON-NLS-1$
	/**
	 * Constant identifying component group added by custom components
	 */
	public static final String CUSTOM_GROUP = "custom"; //$NON-NLS-1$
    private BBPSolutionModel bbpSolutionModel;
    private ComponentIntegrationBus bus;
    /**
     * Help ids per factory, built on first use by getContextHelpMap; a factory with no entry
     * yields a null help id.
     */
    private Map<ISolutionComponentFactory, String> contextHelpMap;
	/**
	 * Filled by createSelectionGroup, so lookups made before the controls exist return null, and
	 * callers check for that.
	 */
	private Map <ISolutionComponentFactory, BBPPageActivationButton> factoryButtonMap;
    private IListChangeListener componentListListener = null;
    /**
     * Cleared while handleSelectionStateChange deletes components, so the listener does not
     * rebuild pages or re-tick buttons for components that are being removed.
     */
    private boolean componentListenerActive = true;

   
    /**
     * Creates the server component selection page
     * @param editor the editor to which the page will be added
     * @param model the solution model
     * @param bus the service bus
     */
    public ServerComponentSelectionPage(final BBPContextEditor editor, BBPSolutionModel model, ComponentIntegrationBus bus)
    {
    	super(editor);
    	setBbpSolutionModel(model);
    	setHelpID("Server_Components_context");
    	setBus(bus);
    	// For each component in the editor's context, the listener ticks its factory's button and
    	// adds a child page if no child carries the same title. It then refreshes the status of
    	// every child and of this page. Children are matched by displayed title, not by factory.
    	componentListListener = new IListChangeListener() {
			public void handleListChange(ListChangeEvent event) {
				if (isComponentListenerActive()) {
					SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
					List<ISolutionComponent> componentList = getBbpSolutionModel().getComponentList();
					String displayName = null;
					Iterator<NavigatorItem> navigatorItemIterator = null;
					Iterator <ISolutionComponent> iterator = componentList.iterator();
					while (iterator.hasNext()) {
						ISolutionComponent component = iterator.next();
						if (component.getContexts().contains(getEditor().getContext())) {
							ISolutionComponentFactory factory = registry.getComponentFactoryForType(component.getType());
					 		displayName = factory.getTitle(getEditor().getContext());
							BBPPageActivationButton button = getFactoryButtonMap().get(factory);
							// The button is null when the controls have not been created yet; the
							// navigator item is still added below.
							if (null != button && !button.getSelection()) {
						 		button.setSelection(true);
							}
							boolean existingItem = false;
							navigatorItemIterator = getNavigatorItem().getChildren().iterator();
							while (navigatorItemIterator.hasNext()) {
								NavigatorItem item = navigatorItemIterator.next();
								if (item.getText().equals(displayName)) {
									existingItem = true;
								}
							}
							if (!existingItem) {	
								addNewComponentPage(factory, factory.getTitle(getEditor().getContext()));
							}
							Iterator<NavigatorItem> children = getNavigatorItem().getChildren().iterator();
							while (children.hasNext()) {
								NavigatorItem item = children.next();
								item.getPage().getModelTracker().updateItemStatus();
							}
							// Runs once per matching component, after the child statuses so this
							// page's status reflects them.
							getModelTracker().updateItemStatus();
						}
					}
				}
			}
		};
		// Registered for the page's lifetime; the dispose listener in doCreateControl removes it.
		model.getSolutionComponentsModel().addListChangeListener(componentListListener);
    }

	@Override
	public void doCreateControl(Composite parent) {
		SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
		Text descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		descriptionLabel.setText(BBPUiPlugin.getResourceString("serverComponents.description"));
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(1, 1).create());
		// Groups are laid out in this fixed order, applications first, each with a title label
		// followed by its buttons.
		String [] groups = {APPLICATIONS_GROUP, CUSTOM_GROUP};
		Map <String, String> groupTitlesMap = new HashMap<String, String>();
		groupTitlesMap.put(APPLICATIONS_GROUP, BBPUiPlugin.getResourceString("serverComponents.IBMContainers"));
		groupTitlesMap.put(CUSTOM_GROUP, BBPUiPlugin.getResourceString("serverComponents.customComponents"));
		for (String group : groups) {
			List<ISolutionComponentFactory> list = registry.getFactoriesInGroup(group);
			// Sorts the registry's list in place, ascending by weight: factories weighted 20 and 5
			// appear as 5 then 20.
			Collections.sort(list, new Comparator<ISolutionComponentFactory>() {

				public int compare(ISolutionComponentFactory o1,
						ISolutionComponentFactory o2) {
					return registry.getWeight(o1).compareTo(registry.getWeight(o2));
				}
			});
			Text label = new Text(parent, SWT.READ_ONLY);
			label.setText(groupTitlesMap.get(group));
			label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(10, 5).create());
			// Passes the sorted list so buttons are created, and put in factoryButtonMap, in
			// weight order.
			createSelectionGroup(parent, registry, list);
		}
		// Tied to the parent's disposal so the model stops notifying a page whose widgets are
		// gone.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				getBbpSolutionModel().getSolutionComponentsModel().removeListChangeListener(componentListListener);
			}});
	}

	private void createSelectionGroup(Composite parent, final SolutionComponentFactoryRegistry registry, List<ISolutionComponentFactory> list) {
		for (final ISolutionComponentFactory factory : list) {
			final String title = factory.getTitle(getEditorContext());
			String description = factory.getComponentDescription(getEditorContext());
			// The navigator item may be null here when no page exists for the factory yet;
			// addNewComponentPage attaches it later through setNavigatorItem.
			final BBPPageActivationButton button = new BBPPageActivationButton(parent, SWT.NONE, getEditor(), childItemsMap.get(factory));
			getFactoryButtonMap().put(factory, button);
			button.setText(description);
			button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The title is captured when the button is built and reused as the child
					// item's text if the type is selected later.
					handleSelectionStateChange(factory, title, button);
				}
			});
			final String factoryType = BBPCorePlugin.getSolutionComponentFactoryRegistry().getTypeForComponentFactory(factory);
			// The initial state comes from the model's selected types for this context, not from
			// the components that exist.
			button.setSelection(getBbpSolutionModel().isTypeSelected(factoryType, getEditorContext()));
			
			// In a fix pack project, a type used by any original component in this context is
			// locked. Disabling its button keeps the user from removing a type the base project
			// relies on.
			if (!this.getBbpModel().isBaseProject()) {
				BBPFixPackConfiguration config = this.getBbpModel().getFixPackConfiguration();
				Set<String> originalIds = config.getOriginalComponentProjectMap().keySet();
				boolean componentOfSameType = false;
				Iterator<String> iterator = originalIds.iterator();
				while (iterator.hasNext()) {
					String id = iterator.next();
					ISolutionComponent component = this.getBbpSolutionModel().getComponentById(id);
					if (component.getContexts().contains(this.getEditorContext())) {
						if (factoryType.equals(component.getType())) {
							componentOfSameType = true;
							// One match is enough to lock the button, so the scan stops there.
							break;
						}
					}
				}
				if (componentOfSameType) {
					button.setEnabled(false);
				}				
			}

			button.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(20, 5).create());
		}
	}

	private void handleSelectionStateChange(final ISolutionComponentFactory factory, String title,
			final BBPPageActivationButton button) {
		// The button already shows its new state when this runs, so a true value means the user
		// just ticked it.
		if (button.getSelection()) {
			String type = BBPCorePlugin.getSolutionComponentFactoryRegistry().getTypeForComponentFactory(factory);
			getBbpSolutionModel().getSolutionComponentTypesModel().addType(type, getEditorContext());
			addNewComponentPage(factory, title); 
		} else {
			boolean remove = true;
			SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
			String type = registry.getTypeForComponentFactory(factory);
			if (getBbpSolutionModel().hasComponentOfType(type, getBbpModel().getContext())) {
				// Asks only when components of the type exist. The message names the factory and
				// the current context's display name.
				remove = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
								BBPUiPlugin.getResourceString("serverComponents.removeComponents"), 
								BBPUiPlugin.getResourceString("serverComponents.areYouSure", new String[]{registry.getFactoryName(factory),
        																							  getEditor().getBbpEditor().getContextManager().getCurrentContext(getBbpModel().getProject()).getDisplayName()}));
				if (remove) {
					// Muted so the component removals below do not fire the page's own listener
					// mid-loop.
					setComponentListenerActive(false);
					List<ISolutionComponent> gonners = getBbpSolutionModel().getComponentsOfType(type, getContext());
					Iterator<ISolutionComponent> iterator = gonners.iterator();
					while (iterator.hasNext()) {
						final ISolutionComponent gonner = iterator.next();
						// Each component is deleted through its own factory with the bus and app
						// context. A failed delete clears remove but the loop still tries the
						// rest, so the type and its child item are kept if even one deletion
						// fails.
						IStatus status = factory.delete(gonner, getBus(), getBbpModel().getBbpAppContext(), true, getBbpModel().getContext(), new NullProgressMonitor());
						if (status.isOK()) {
							getBbpSolutionModel().removeSolutionComponent(gonner, false);
						} else {
							remove = false;
						}
					}

					if (remove) {
						getBbpSolutionModel().getSolutionComponentTypesModel().removeType(type, getEditorContext());
					}
					// The listener is re-enabled before the change is signalled, so it can
					// reconcile buttons and pages against the list that remains; the editor is
					// then saved.
					setComponentListenerActive(true);
					getBbpSolutionModel().getSolutionComponentsModel().handleListChange(null);
					getBbpSolutionModel().getSolutionComponentsModel().handleContentChange(null);
					getEditor().doSave(null);
				} else {
					// On cancel, the button is ticked again to match the unchanged model.
					button.setSelection(true);
				}
			} else {
				// When no components of the type exist, the type is dropped without asking.
				getBbpSolutionModel().getSolutionComponentTypesModel().removeType(type, getEditorContext());
			}
			if (remove) {
				// childItemsMap.remove returns the mapped item, or null if the factory had none.
				getNavigatorItem().removeChild(childItemsMap.remove(factory));
			}
		}
	}

	/**
	 * Creates a fresh navigator item weighted like the factory and replaces any earlier entry for
	 * it. The item is linked to the factory's button, and its property changes refresh this page's
	 * status. It then gets a ComponentPage with the factory's help id and is added as a child.
	 */
	private void addNewComponentPage(final ISolutionComponentFactory factory,
			String title) {
		int weight = BBPCorePlugin.getSolutionComponentFactoryRegistry().getWeight(factory).intValue();
		childItemsMap.put(factory, new NavigatorItem(title, weight));
		NavigatorItem navigatorItem = childItemsMap.get(factory);
		BBPPageActivationButton button = getFactoryButtonMap().get(factory);
		if (null != button) {
			button.setNavigatorItem(navigatorItem);
		}
		navigatorItem.addChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				getModelTracker().updateItemStatus();	
			}
		});
		navigatorItem.setPage(new ComponentPage(getEditor(), factory, getBbpSolutionModel(), getBus(), getContextHelpMap().get(factory)));
		getNavigatorItem().addChild(childItemsMap.get(factory));
	}	    

	/**
     * Returns a status for this page
     * @return a status
     */
    public IStatus getStatus() {
    	// Keeps the component status with the highest severity among components in the editor's
    	// context; with >=, a later one wins ties. For INFO (1) then WARNING (2), the result is
    	// the WARNING. With no matching components, the initial GenericStatus is returned.
    	IStatus result = new GenericStatus();
    	List<ISolutionComponent> componentList = getBbpSolutionModel().getComponentList();
    	Iterator<ISolutionComponent> iterator = componentList.iterator();
    	while (iterator.hasNext()) {
    		ISolutionComponent component = iterator.next();
    		if (component.getContexts().contains(this.getEditor().getContext())) {
        		IStatus aStatus = component.getStatus();
        		if (aStatus.getSeverity() >= result.getSeverity()) {
        			result = aStatus;
        		} 
    		}
    	}
    	return result;
    }

	/**
	 * Causes the navigator page to be initialized
	 */
	@Override
	public void initializeNavigatorItem() {
		// initialize the status
		getModelTracker().updateItemStatus();
		// create pages for types that are needed
		SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
		// Same groups and weight order as doCreateControl, so child items for types that are
		// already selected are added in display order.
		String [] groups = {APPLICATIONS_GROUP, CUSTOM_GROUP};
		for (String group : groups) {
			List<ISolutionComponentFactory> list = registry.getFactoriesInGroup(group);
			Collections.sort(list, new Comparator<ISolutionComponentFactory>() {

				public int compare(ISolutionComponentFactory o1,
						ISolutionComponentFactory o2) {
					return registry.getWeight(o1).compareTo(registry.getWeight(o2));
				}
			});
			Iterator <ISolutionComponentFactory> iterator = list.iterator();
			while (iterator.hasNext()) {
				ISolutionComponentFactory factory = iterator.next();
				if (getBbpSolutionModel().isTypeSelected(BBPCorePlugin.getSolutionComponentFactoryRegistry().getTypeForComponentFactory(factory), getEditorContext())) {
					// Only types the model marks as selected for this context get a child item and
					// page at start-up.
					childItemsMap.put(factory, new NavigatorItem(factory.getTitle(this.getEditor().getContext()), BBPCorePlugin.getSolutionComponentFactoryRegistry().getWeight(factory).intValue()));
					childItemsMap.get(factory).setPage(new ComponentPage(getEditor(), factory, getBbpSolutionModel(), bus, getContextHelpMap().get(factory)));
					getNavigatorItem().addChild(childItemsMap.get(factory));
				} 
			}
		}
	}

	/**
	 * Gets a custom status
	 * @param isForExport
	 * @return an info status if no component pages exist, otherwise 0
	 */
	@Override
	public Integer getCustomStatus(boolean isForExport) {
		// Reports INFO when no component page exists yet, and 0 (OK) otherwise.
		int status = 0;
		if (getNavigatorItem().getChildren().isEmpty()) {
			status = IStatus.INFO;
		}
		return status;
	}


	private BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

	private BBPModel getBbpModel() {
		// The descriptor model is looked up from the editor's model context by its class name and
		// cast.
		return (BBPModel) getEditor().getModelContext().getModel(
				BBPModel.class.getName());
	}

	private String getEditorContext() {
		return getEditor().getContext();
	}

	private Map<ISolutionComponentFactory, String> getContextHelpMap() {
		// Built once from the registry's full factory list and never rebuilt afterwards.
		if (null == contextHelpMap) {
			contextHelpMap = new HashMap<ISolutionComponentFactory, String>();
			SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
			List<ISolutionComponentFactory> list = registry.getComponentFactoryList();
			Iterator<ISolutionComponentFactory> iterator = list.iterator();
			while (iterator.hasNext()) {
				ISolutionComponentFactory factory = iterator.next();
				contextHelpMap.put(factory, registry.getHelpId(factory));
			}
		}
		return contextHelpMap;
	}

	private Map<ISolutionComponentFactory, BBPPageActivationButton> getFactoryButtonMap() {
		if (null == factoryButtonMap) {
			factoryButtonMap = new HashMap<ISolutionComponentFactory, BBPPageActivationButton>();
		}
		return factoryButtonMap;
	}

	private ComponentIntegrationBus getBus() {
		return bus;
	}

	private void setBus(ComponentIntegrationBus bus) {
		this.bus = bus;
	}
	
	private String getContext() {
		return getEditor().getContext();
	}

	private boolean isComponentListenerActive() {
		return componentListenerActive;
	}

	private void setComponentListenerActive(boolean componentListenerActive) {
		this.componentListenerActive = componentListenerActive;
	}

}
