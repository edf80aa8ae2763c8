/*
 * An editor page that shows the solution's components in install order and lets the user reorder
 * them. doCreateControl builds a three-column grid: a label, a list bound to the solution's
 * components model, and a column holding Move Up and Move Down buttons. A button click finds the
 * selected component by its id, moves it in the model, then moves the list selection to the same
 * component's new row. getCustomStatus reports the page as incomplete unless some component runs
 * in the editor's current context.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractApplicationInstallPage extends BBPEditorPage {

	private static final String		copyright	= "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/**
	 * Supplies the component order and the component lookups for every list and button action on
	 * this page.
	 */
	private BBPSolutionModel 	bbpSolutionModel;
	private BBPModel					bbpModel;
	/**
	 * Created in createInstallOrderList; it stays null until doCreateControl runs.
	 */
	private BBPListComposite componentList;
	private Composite composite;

	public AbstractApplicationInstallPage(BBPContextEditor editor, BBPSolutionModel model, BBPModel bbpModel) {
		super(editor);
		this.setBbpSolutionModel(model);
		this.setBbpModel(bbpModel);
		setHelpID("Application_Installation_context"); //$NON-NLS-1$
	}

	/**
	 * Export checks always get null. Otherwise the method returns 1 when there are no components,
	 * or when no component lists the editor's context. One match is enough for null, since the
	 * flag is never set back to true.
	 */
	@Override
	public Integer getCustomStatus(boolean isForExport) {
		Integer status = null;
		if(!isForExport) {
			if(!this.getBbpSolutionModel().getComponentList().isEmpty()) {
				List<ISolutionComponent> components = this.getBbpSolutionModel().getComponentList();
				boolean incomplete = true;
				for (ISolutionComponent component : components) {
					if(component.getContexts().contains(getEditor().getContext())) {
						incomplete = false;
					}
				}
				
				if(incomplete) {
					status = 1;
				}
			} else {
				status = 1;
			}
		}
		
		return status;
	}

	// Number of columns of the page layout.
	public static final int NUM_COLUMNS = 3;

	/**
	 * The three grid columns hold, in order, the label, the component list and the button column.
	 */
	@Override
	public void doCreateControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(NUM_COLUMNS, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		this.createInstallOrderList(composite);
	}

	private void createInstallOrderList(Composite parent) {
		Label componentLabel = new Label(parent, SWT.NONE);
		componentLabel.setText(BBPUiPlugin.getResourceString("appInstall.installOrder")); //$NON-NLS-1$
		componentLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		// Both overrides map between list rows and model components by position, so they depend on
		// the list rows being in the same order as getComponentList.
		this.componentList =  new BBPListComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FILL | SWT.BORDER, true, true) {
			@Override
			public String doGetValueToStore(int selectedIndex, String currentText) {
				String retVal = ""; //$NON-NLS-1$
				// A selection index of -1 means nothing is selected, and it stores an empty string
				// instead of reading the list.
				if(selectedIndex >= 0) {
				retVal = AbstractApplicationInstallPage.this.getBbpSolutionModel().getComponentList().get(selectedIndex).getId();
				}
				return retVal;
			}
			
			// Finds the description at the id's position in the id list, then appends the
			// component's context display names. For example, contexts "a" and "b" whose names are
			// A and B give "desc (A, B)". A component with no contexts gets only a trailing space.
			public String doGetValueToDisplay(String value) {
				List<String> idList = AbstractApplicationInstallPage.this.getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList();
				int index = idList.indexOf(value);
				List<String> descriptionList = AbstractApplicationInstallPage.this.getBbpSolutionModel().getSolutionComponentsModel().getComponentDescriptionList();
				ISolutionComponent component = AbstractApplicationInstallPage.this.getBbpSolutionModel().getComponentById(value);
				List<String> contexts = component.getContexts();
				
				String contextString = " "; //$NON-NLS-1$
				
				if(contexts.size() > 0) {
				contextString += "("; //$NON-NLS-1$
					for (int i= 0; i < contexts.size(); i++) {
						contextString += BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(contexts.get(i));
						if(i < (contexts.size() - 1)) {
							contextString += ", "; //$NON-NLS-1$
						}
					}
					contextString +=  ")"; //$NON-NLS-1$
				}
				
				return descriptionList.get(index) + contextString;
			}
		};
		
		// The 75-pixel height hint keeps the list short, and it grows only horizontally.
		this.componentList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 75).align(SWT.FILL, SWT.BEGINNING).create());
		
		// Binds the list to the components model through the editor's binder, so the rows follow
		// changes to the component order.
		this.getFEFModelBinder().bind(this.componentList, this.getBbpSolutionModel().getSolutionComponentsModel());
		this.componentList.setAccessibleName(componentLabel);

		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).create());
		final Button upButton = new Button(buttonComposite, SWT.PUSH);
		upButton.setText(BBPUiPlugin.getResourceString("appInstall.moveUp")); //$NON-NLS-1$
		upButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		final Button downButton = new Button(buttonComposite, SWT.PUSH);
		downButton.setText(BBPUiPlugin.getResourceString("appInstall.moveDown")); //$NON-NLS-1$
		downButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		final org.eclipse.swt.widgets.List list= this.componentList.getList();
		// Move Up is only enabled when the index is above 0, so selectedIndex-1 is at least 0.
		// Setting that index keeps the moved component selected after it moves.
		upButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					String[] selection = list.getSelection();
					int selectedIndex;
					if (selection.length > 0) {
						selectedIndex = list.getSelectionIndex();
						String componentId = componentList.doGetValueToStore(selectedIndex, selection[0]);
						ISolutionComponent componentToMove = null;
						for (ISolutionComponent component : getBbpSolutionModel().getComponentList()) {
							if(component.getId().equals(componentId)) {
								componentToMove = component;
							}
						}
						getBbpSolutionModel().moveComponentUp(componentToMove);
            			// The selection is set by hand because the component now sits one row
            			// higher. The button states are then computed from this new index.
            			list.setSelection(selectedIndex-1);
						establishButtonSelectionState(upButton, downButton);
					}
				}
			});
		// This mirrors Move Up. Move Down is disabled on the last row, so selectedIndex+1 stays in
		// range.
		downButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					String[] selection = list.getSelection();
					int selectedIndex;
					if (selection.length > 0) {
						ISolutionComponent componentToMove = null;
						selectedIndex = list.getSelectionIndex();
						String componentId = componentList.doGetValueToStore(selectedIndex, selection[0]);
						for (ISolutionComponent component : getBbpSolutionModel().getComponentList()) {
							if(component.getId().equals(componentId)) {
								componentToMove = component;
							}
						}
						getBbpSolutionModel().moveComponentDown(componentToMove);
						list.setSelection(selectedIndex+1);
						establishButtonSelectionState(upButton, downButton);
					}
				}
			});
		
		// Any change in the list selection recomputes which move buttons are enabled.
		this.componentList.getList().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				establishButtonSelectionState(upButton, downButton);
			}
			
		});
		
		// Both buttons start disabled because the new list has no selection.
		upButton.setEnabled(false);
		downButton.setEnabled(false);
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
	}
	
	/**
	 * For example, with three components, index 0 enables only Down, index 2 enables only Up, and
	 * index 1 enables both. No selection (-1) disables both.
	 */
	private void establishButtonSelectionState(Button upButton, Button downButton) {
		int index = this.componentList.getList().getSelectionIndex();
		if(index == -1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			upButton.setEnabled(index != 0 ? true : false);
			downButton.setEnabled(index != (this.getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList().size() - 1) ? true : false);
		}
	}

	/**
	 * Registers the components model with the model tracker so this page's navigator item follows
	 * its changes.
	 */
	@Override
	public void initializeNavigatorItem() {
		this.getModelTracker().addModel(this.getBbpSolutionModel().getSolutionComponentsModel());
	}

	public BBPSolutionModel getBbpSolutionModel() {
		return this.bbpSolutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel model) {
		this.bbpSolutionModel = model;
	}
	
	/**
	 * The binder belongs to the editor, so every page of the editor uses the same one.
	 */
	public FEFModelBinder getFEFModelBinder() {
		return this.getEditor().getFEFModelBinder();
	}

	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}
	
	/**
	 * Returns null until doCreateControl has built the page.
	 */
	public Composite getComposite() {
		return this.composite;
	}
	
	public void setComposite(Composite composite) {
		this.composite = composite;
	}
}
