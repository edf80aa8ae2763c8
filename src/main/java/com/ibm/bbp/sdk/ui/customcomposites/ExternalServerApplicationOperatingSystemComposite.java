/*
 * Shows a check box for one operating system and, below it, a wrapped description and a
 * single-selection list of strings with add, edit and remove buttons. Callers set the model, name,
 * description and layout composite first, then call createControl, which reads them once to build
 * the widgets and seed the list from the model. Each button changes only osList, refreshes the
 * viewer and fires OS_LIST_CHANGED, while the check box fires SELECTION_CHANGED and shows or hides
 * the list area, so listeners registered through getPropertyChangeSupport are how outside code
 * learns of changes.
 */
package com.ibm.bbp.sdk.ui.customcomposites;

import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationOsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.OSChildrenModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.dialogs.InputDialog;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExternalServerApplicationOperatingSystemComposite extends Composite{
	public static final String copyright = "(C) Copyright Sample Vendor 2009.";
	private ExternalServerApplicationOsModel model;
	private String osName;
	private Button osButton;
	private String description;
	private ListViewer viewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private Composite widgetComposite;
	/**
	 * Backing list for the viewer. getOsList hands out this same live list, so outside changes
	 * show after the next viewer refresh.
	 */
	private List<String> osList = new ArrayList<String>();
	/**
	 * Mirrors the check box state. It is kept here so isSelected still answers after the button is
	 * disposed.
	 */
	private boolean selected = false;
	/**
	 * Created on first use by getPropertyChangeSupport.
	 */
	private PropertyChangeSupport propertyChangeSupport;
	private Composite layoutComposite;
	public static final String SELECTION_CHANGED = "selectionChanged"; //$NON-NLS-1$
	public static final String OS_LIST_CHANGED = "listChanged"; //$NON-NLS-1$
	
	
	public ExternalServerApplicationOperatingSystemComposite(Composite parent, int style) {
		super(parent, style);
		
	}
	
	/**
	 * Must run once, after the setters, because the name, description and model are read only
	 * here. Running it again would add a second set of widgets and append the model entries to
	 * osList again.
	 */
	public void createControl(){
		
		setLayout(GridLayoutFactory.fillDefaults().create());
		setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// With no model the list starts empty. Otherwise the text of each "list" child is copied
		// in order, duplicates included.
		if (getModel() != null){
			OSChildrenModel childrenModel = getModel().getOsChildrenModel();
			Vector<BBPPropertiesModel> propModels = childrenModel.getChildren("list");
			for (BBPPropertiesModel propModel : propModels){
				osList.add(propModel.getText());
			}
		}
		
		// Check box button with label
		osButton = new Button(this, SWT.CHECK);
		// getOsName turns an unset name into "", so setText never gets null.
		osButton.setText(getOsName());
		
		// Add list and add/remove/edit buttons
		widgetComposite = new Composite(this, SWT.NONE);
		widgetComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		widgetComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// Description
		Label descriptionLabel = new Label(widgetComposite, SWT.WRAP);
		descriptionLabel.setText(getDescription());
		// Spans both columns of widgetComposite. The width hint of 100 lets the text wrap instead
		// of widening the layout.
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(100, SWT.DEFAULT).create());
		
		// List
		viewer = new ListViewer(widgetComposite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getList().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		ArrayContentProvider contentProvider = new ArrayContentProvider();
		viewer.setContentProvider(contentProvider);
		// The viewer shows the list itself, so each handler below must call refresh after changing
		// osList.
		viewer.setInput(osList);
		viewer.getList().addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				updateButtonEnablementState();
			}
		});
		
		// Buttons composite
		Composite buttonComposite = new Composite(widgetComposite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		
		// Add button
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(BBPUiPlugin.getResourceString("add"));
		addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String dialogTitle =  BBPUiPlugin.getResourceString("addOperatingSystem");
				String dialogMessage = BBPUiPlugin.getResourceString("operatingSystemPrompt");
				String initialValue = "";
				InputDialog inputDialog = new InputDialog(getShell(),dialogTitle,dialogMessage, initialValue, null);
				if(inputDialog.open() == Window.OK) {
					String addedValue = inputDialog.getValue();
					osList.add(addedValue);
					// firePropertyChange skips events whose old and new values are equal and not
					// null, so adding an empty entry (old "" and new "") fires nothing, though it
					// is still added to the list.
					getPropertyChangeSupport().firePropertyChange(ExternalServerApplicationOperatingSystemComposite.OS_LIST_CHANGED, "", addedValue);
					viewer.refresh();
				}
				
				updateButtonEnablementState();
			}
		});
		
		// Edit button
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(BBPUiPlugin.getResourceString("edit"));
		editButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		editButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				int selectedIndex = viewer.getList().getSelectionIndex();
				// getSelectionIndex gives -1 when nothing is selected, and the button is then a
				// no-op apart from the enablement update.
				if(selectedIndex != -1){ // If there is something selected
					
					StructuredSelection structuredSelection = (StructuredSelection)viewer.getSelection();
					String dialogTitle =  BBPUiPlugin.getResourceString("editOperatingSystem");
					String dialogMessage = BBPUiPlugin.getResourceString("operatingSystemPrompt");
					String initialValue = structuredSelection.getFirstElement().toString();
					InputDialog inputDialog = new InputDialog(getShell(),dialogTitle,dialogMessage, initialValue, null);
					if(inputDialog.open() == Window.OK) {
						// The old value is read before set replaces it. If the text is left
						// unchanged, old equals new and no event fires.
						String oldValue = osList.get(selectedIndex);
						String newValue = inputDialog.getValue();
						osList.set(selectedIndex, newValue);
						getPropertyChangeSupport().firePropertyChange(ExternalServerApplicationOperatingSystemComposite.OS_LIST_CHANGED, oldValue, newValue);
						viewer.refresh();
					}
				}
				updateButtonEnablementState();
			}
		});
		
		// Remove button
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText(BBPUiPlugin.getResourceString("remove"));
		removeButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				int selectedIndex = viewer.getList().getSelectionIndex();
				if(selectedIndex != -1){
					String gonner = osList.remove(selectedIndex);
					// A null new value means the event always fires and tells listeners the entry
					// was removed.
					getPropertyChangeSupport().firePropertyChange(ExternalServerApplicationOperatingSystemComposite.OS_LIST_CHANGED, gonner, null);
					viewer.refresh();
				}
				updateButtonEnablementState();
			}
		});
		
		// Show or hide the list area and notify listeners of the check box change
		osButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				boolean newValue = osButton.getSelection();
				setSelected(newValue);
				// The old value is the negation of the new one, since a click only toggles the
				// box. For example, checking it reports false to true.
				getPropertyChangeSupport().firePropertyChange(ExternalServerApplicationOperatingSystemComposite.SELECTION_CHANGED, !newValue, newValue);
			}
		});
		// Nothing is selected yet, so edit and remove start disabled.
		updateButtonEnablementState();
		
	}
	
	/**
	 * Enables edit and remove only while a list item is selected, since both act on that index.
	 */
	private void updateButtonEnablementState(){
		int selectedIndex = viewer.getList().getSelectionIndex();
		boolean status = selectedIndex != -1;
		editButton.setEnabled(status);
		removeButton.setEnabled(status);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Lets the flag be set when the check box does not exist or is already disposed. The call
		// below still needs widgetComposite, so createControl must have run.
		if((osButton != null) && (!osButton.isDisposed())){
			osButton.setSelection(selected);
		}
		updateWidgetCompositeVisibility(selected);
	}

	public boolean isSelected() {
		return selected;
	}


	private void updateWidgetCompositeVisibility(boolean expanded) {
		((GridData) widgetComposite.getLayoutData()).exclude = !expanded;
		widgetComposite.setVisible(expanded);
		// Lays out the given ancestor when one is set, so space freed or taken here can move
		// widgets beyond the direct parent. Otherwise only the parent is laid out.
		if (getLayoutComposite() != null) {
			getLayoutComposite().layout();
		} else {
			getParent().layout();
		}
	
	}
	
	
	
	public ExternalServerApplicationOsModel getModel() {
		return model;
	}

	public void setModel(ExternalServerApplicationOsModel model) {
		this.model = model;
	}
	
	public String getOsName() {
		// Defaults to "" on first read, so an unset name is stored as "" from then on.
		if (osName == null){
			osName = "";
		}
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public Composite getLayoutComposite() {
		return layoutComposite;
	}

	public void setLayoutComposite(Composite layoutComposite) {
		this.layoutComposite = layoutComposite;
	}

	public List<String> getOsList() {
		return osList;
	}

	public String getDescription() {
		if (description == null){
			description = "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Created on first call with this composite as the event source. Listeners must be added here
	 * to hear SELECTION_CHANGED and OS_LIST_CHANGED.
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null){
			propertyChangeSupport = new PropertyChangeSupport(this);
		}		
		return propertyChangeSupport;
	}



}
