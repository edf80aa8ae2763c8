/*
 * Shows two ordered lists of manual checklist definitions, one for server checks and one for
 * workstation checks, taken from the default catalog of the problem-monitoring catalogs model, and
 * lets the user add, edit, remove, reorder and preview them. doCreateControl builds one group per
 * list through buildDefinitionEditor, which stores that list's list box and buttons in per-type
 * fields. Each handler decides which list it serves by walking up the widget tree to the server
 * group. Each definitions field mirrors its list box item for item, rebuilt from the catalog in
 * priority order, and most edits save the catalog and then repopulate. initializeNavigatorItem
 * registers catalogs-model listeners that the parent's dispose listener later removes, and
 * getCustomStatus reports a status code derived from the catalog.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomWrittenChecklistTitleDescriptionPage;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class TroubleShootingSupportPage extends BBPEditorPage {

	private final static String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	/**
	 * Prefix and suffix handed to File.createTempFile, so each preview is written to a new file in
	 * the system temp directory whose name starts with this prefix and ends with .html.
	 */
	public static final String PREVIEW_PREFIX = "ipdPreview";
	public static final String HTML_SUFFIX = ".html";
	
	/**
	 * Selects which list box, definitions list, button set, wizard title and catalog items a call
	 * works on; it is also passed to the checklist wizard page.
	 */
	public static enum WizardType {SERVER_CHECKLIST, WORKSTATION_CHECKLIST};
	
	private List serverDefinitionsListBox;
	/**
	 * Holds the server definitions in the same order as the list box items, so a list box
	 * selection index can be used directly as an index here; populateServerDefinitionsList
	 * replaces or refills it.
	 */
	private ArrayList<Definition> serverDefinitionsList;

	private List workstationDefinitionsListBox;
	private ArrayList<Definition> workstationDefinitionsList;
	
	/**
	 * The edit, remove and move buttons of each list are stored here by their add methods so
	 * updateButtonEnablement can reach them; the Add buttons are not stored.
	 */
	private Button workstationEditButton;
	private Button workstationRemoveButton;
	private Button workstationMoveUpButton;
	private Button workstationMoveDownButton;
	
	private Button serverEditButton;
	private Button serverRemoveButton;
	private Button serverMoveUpButton;
	private Button serverMoveDownButton;
	
	/**
	 * Catalog the lists were last built from; doPreShowPageActions compares it with the current
	 * default catalog to skip needless rebuilds. Both populate methods set it, null included.
	 */
	private Catalog lastLoadedCatalog = null;
	/**
	 * Root of the server widgets; isServerItem treats every control under it as server and every
	 * other control as workstation.
	 */
	private Composite serverGroup;
	
	public TroubleShootingSupportPage(BBPContextEditor editor) {
		super(editor);
		setHelpID("Problem_Determination_Checklists_context"); //$NON-NLS-1$
	}

	@Override
	public void doCreateControl(final Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		// create text widget
		Text label = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistDescription")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).align(GridData.BEGINNING, GridData.BEGINNING).create());
		
		// server checklist group
        Group serverChecklistGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        // Kept in a field so the handlers can later tell server widgets from workstation ones
        // through isServerItem.
        serverGroup = serverChecklistGroup;
        serverChecklistGroup.setLayout(new GridLayout(2, false));
        GridData gdServerChecklistGroup = GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create();
        serverChecklistGroup.setLayoutData(gdServerChecklistGroup);
        serverChecklistGroup.setText(BBPUiPlugin.getResourceString("symptomServerChecklist"));
        buildDefinitionEditor(serverChecklistGroup, WizardType.SERVER_CHECKLIST);		
        
        Group workstationChecklistGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        workstationChecklistGroup.setLayout(new GridLayout(2, false));
        GridData gdWorkStationChecklistGroup = GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create();
        workstationChecklistGroup.setLayoutData(gdWorkStationChecklistGroup);
        workstationChecklistGroup.setText(BBPUiPlugin.getResourceString("symptomWorkstationChecklist"));
        buildDefinitionEditor(workstationChecklistGroup, WizardType.WORKSTATION_CHECKLIST);		

        // Removes the same listener instances added in initializeNavigatorItem, so the catalogs
        // model stops notifying this page once its controls are gone.
        parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
				catalogsModel.removeContentChangeListener(catalogsModelContentChangeListener);
				catalogsModel.removeValidationChangeListener(catalogsModelValidationChangeListener);
			}});
	}

	@Override
	public String getTitle() {
		return BBPUiPlugin.getResourceString("symptomChecklistTitle"); //$NON-NLS-1$
	}
	
	/**
	 * Walks parent links until it reaches serverGroup (true) or runs past the top (null, false). A
	 * server Move Up button passes its button composite, whose parent is the server group, so the
	 * second step returns true; a server list box passes the group itself and matches at once.
	 */
	private boolean isServerItem(Composite comp){
		if(comp == null)
			return false;
		if(comp == serverGroup)
			return true;
		else{
			return isServerItem(comp.getParent());
		}
	}
	
	@Override
	public void doPreShowPageActions() {
		// Rebuilds when nothing is cached or the model's default catalog no longer equals the
		// cached one. While the model still has no catalog, both values are null, so every showing
		// rebuilds and empties the lists again.
		if (lastLoadedCatalog == null || !lastLoadedCatalog.equals(getDefaultCatalog())) {
			// Reload the catalog items
			populateServerDefinitionsList();
			populateWorkstationDefinitionsList();
		}
		
		super.doPreShowPageActions();
	}

	/**
	 * With no catalog both the field and the list box are emptied. Otherwise the catalog's server
	 * items are sorted into an array before the list is cleared, and that array then refills the
	 * list and the list box together, so index i in one always names the same definition as index
	 * i in the other.
	 */
	private void populateServerDefinitionsList() {
		// Repopulate the server checklist items.
		lastLoadedCatalog = getDefaultCatalog();
		if (lastLoadedCatalog == null) {
			serverDefinitionsList = new ArrayList<Definition>();
			serverDefinitionsListBox.removeAll();
			return;
		}
		
		serverDefinitionsList = lastLoadedCatalog.getServerManualChecklistItems();
		Definition[] orderedDefs = lastLoadedCatalog.sortDefinitionsByPriority(serverDefinitionsList);

		serverDefinitionsList.clear();
		serverDefinitionsListBox.removeAll();

		for (Definition def : orderedDefs) {
			serverDefinitionsList.add(def);
			serverDefinitionsListBox.add(def.getName());
		}
	}
	/**
	 * Same steps as the server version, applied to the workstation items, fields and list box.
	 */
	private void populateWorkstationDefinitionsList() {
		// Repopulate the workstation checklist items.
		lastLoadedCatalog = getDefaultCatalog();
		if (lastLoadedCatalog == null) {
			workstationDefinitionsList = new ArrayList<Definition>();
			workstationDefinitionsListBox.removeAll();
			return;
		}
		
		workstationDefinitionsList = lastLoadedCatalog.getWorkstationManualChecklistItems();
		Definition[] orderedDefs = lastLoadedCatalog.sortDefinitionsByPriority(workstationDefinitionsList);

		workstationDefinitionsList.clear();
		workstationDefinitionsListBox.removeAll();

		for (Definition def : orderedDefs) {
			workstationDefinitionsList.add(def);
			workstationDefinitionsListBox.add(def.getName());
		}
	}
	/**
	 * Lays out a two-column grid: the preview link row spans both columns, the list box fills the
	 * first column, and the button column sits beside it spanning three rows. The list box field
	 * is set before populating because populate writes into it, and updateButtonEnablement runs
	 * last because it reads the button fields set by the add methods.
	 */
	private void buildDefinitionEditor(Composite checklistGroup, final WizardType wizardType) {
		// add preview link
		Composite rowComposite = new Composite(checklistGroup, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = false;
		layout.justify = true;
		layout.fill = false;
		rowComposite.setLayout(layout);
		rowComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.BEGINNING, SWT.BEGINNING).create());	
		addPreviewChecklistItemLink(rowComposite, wizardType);
		
		// add list box
		List listBox = new List(checklistGroup, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		GridData lbData = GridDataFactory.fillDefaults().grab(true,true).align(GridData.FILL, GridData.FILL).create();
		listBox.setLayoutData(lbData);
		
		// Double-clicking an item opens the same edit wizard as the Edit button, with the list box
		// itself as the control used to find the list type.
		listBox.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				runEditChecklist((Control)e.getSource());
			}
			
			public void mouseDown(MouseEvent e) {}
	
			public void mouseUp(MouseEvent e) {}
		});
		
		if (wizardType == WizardType.SERVER_CHECKLIST) {
			this.serverDefinitionsListBox = listBox;
			populateServerDefinitionsList();
		} else {
			this.workstationDefinitionsListBox = listBox;
			populateWorkstationDefinitionsList();
		}
		
		// add buttons composite
		Composite buttonComposite = new Composite(checklistGroup, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).create());
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(GridData.BEGINNING,GridData.BEGINNING).span(1, 3).create());

		// add buttons
		addAddButton(buttonComposite, wizardType);
		addEditButton(buttonComposite, wizardType);
		addRemoveButton(buttonComposite, wizardType);
		addMoveUpButton(buttonComposite, wizardType);
		addMoveDownButton(buttonComposite, wizardType);

		// Recomputes the list type from the event source instead of using the captured wizardType,
		// matching the way the button handlers work out their list.
		listBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
				Control control = (Control) e.getSource();
				if(isServerItem(control.getParent())){
					listBoxType = WizardType.SERVER_CHECKLIST;
				}
			
				updateButtonEnablement(listBoxType);
			}
		});
		
		
		updateButtonEnablement(wizardType);
	}

	/**
	 * Hands the list box and its four buttons to the shared helper on SymptomAutomatedTestPage;
	 * the enablement rules themselves live in that helper.
	 */
	private void updateButtonEnablement(WizardType wizardType) {
		if(wizardType == WizardType.SERVER_CHECKLIST)
		SymptomAutomatedTestPage.updateButtonEnablement(serverDefinitionsListBox, serverEditButton, 
				serverRemoveButton, serverMoveUpButton, serverMoveDownButton);
		else
		SymptomAutomatedTestPage.updateButtonEnablement(workstationDefinitionsListBox, workstationEditButton, 
				workstationRemoveButton, workstationMoveUpButton, workstationMoveDownButton);
	}

	private void addMoveDownButton(Composite buttonComposite, final WizardType wizardType) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(BBPUiPlugin.getResourceString("appInstall.moveDown")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
				List listBox = workstationDefinitionsListBox;
				ArrayList<Definition> definitionsList = workstationDefinitionsList;
				
				Control control = (Control) e.getSource();
				if(isServerItem(control.getParent())){
					listBoxType = WizardType.SERVER_CHECKLIST;
					listBox = serverDefinitionsListBox;
					definitionsList = serverDefinitionsList;
				}
				
				int index = listBox.getSelectionIndex();
				// Only a selected item that is not last can move down: with three items, index 2
				// is rejected and index 1 moves to 2.
				if (index != -1 && index < definitionsList.size()-1) {
					int newIndex = index + 1;
					Catalog catalog = getDefaultCatalog();
					// After the catalog moves the definition, the list is rebuilt from the catalog
					// in priority order, so the screen shows the order the catalog now reports.
					// The selection is set after the rebuild because removeAll clears it, which
					// keeps the moved item selected and the buttons right for its new position.
					catalog.moveDefinitionUpOrDown(definitionsList, index, newIndex);
					if (listBoxType == WizardType.SERVER_CHECKLIST) {
						populateServerDefinitionsList();
					} else {
						populateWorkstationDefinitionsList();
					}

					listBox.setSelection(newIndex);
					updateButtonEnablement(listBoxType);
					// Every successful move is written out at once; nothing is kept pending.
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();

				}
			}
		});
		
		if (wizardType == WizardType.SERVER_CHECKLIST) {
			serverMoveDownButton = button;
		} else {
			workstationMoveDownButton = button;
		}
	}

	private void addMoveUpButton(Composite buttonComposite, final WizardType wizardType) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(BBPUiPlugin.getResourceString("appInstall.moveUp")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
				List listBox = workstationDefinitionsListBox;
				ArrayList<Definition> definitionsList = workstationDefinitionsList;
				
				Control control = (Control) e.getSource();
				if(isServerItem(control.getParent())){
					listBoxType = WizardType.SERVER_CHECKLIST;
					listBox = serverDefinitionsListBox;
					definitionsList = serverDefinitionsList;
				}
				
				int index = listBox.getSelectionIndex();
				// Index 0 (already at the top) and -1 (nothing selected) are both rejected; with
				// items at 0..2, index 2 moves to 1.
				if (index >= 1 && index < definitionsList.size()) {
					int newIndex = index-1;
					Catalog catalog = getDefaultCatalog();
					catalog.moveDefinitionUpOrDown(definitionsList, index, newIndex);
					if (listBoxType == WizardType.SERVER_CHECKLIST) {
						populateServerDefinitionsList();
					} else {
						populateWorkstationDefinitionsList();
					}

					listBox.setSelection(newIndex);
					updateButtonEnablement(listBoxType);
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();

				}
			}
		});
		
		if (wizardType == WizardType.SERVER_CHECKLIST) {
			serverMoveUpButton = button;
		} else {
			workstationMoveUpButton = button;
		}
	}

	private void addRemoveButton(Composite buttonComposite, final WizardType wizardType) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
				List listBox = workstationDefinitionsListBox;
				ArrayList<Definition> definitionsList = workstationDefinitionsList;
				
				Control control = (Control) e.getSource();
				if(isServerItem(control.getParent())){
					listBoxType = WizardType.SERVER_CHECKLIST;
					listBox = serverDefinitionsListBox;
					definitionsList = serverDefinitionsList;
				}
				
				int index = listBox.getSelectionIndex();
				if (index != -1 && index < definitionsList.size()) {
					// The confirmation title and prompt both show the item's display name taken
					// from the list box.
					String warningTextName = listBox.getItem(index);
					boolean delete = MessageDialog.openConfirm(Display
							.getCurrent().getActiveShell(), BBPUiPlugin.getResourceString("clientPage.removeTitle", new String[] { warningTextName }), //$NON-NLS-1$
							BBPUiPlugin.getResourceString("clientPage.removePrompt", new String[] { warningTextName })); //$NON-NLS-1$ //$NON-NLS-2$;

					if (delete) {
						Catalog catalog = getDefaultCatalog();
						// Removes the definition from the list first and passes the removed object
						// to the catalog, then drops the list box item at the same index, keeping
						// the two aligned without a full rebuild. The catalog is then saved and
						// revalidated.
						catalog.removeDefinition(definitionsList.remove(index));
						listBox.remove(index);
						updateButtonEnablement(listBoxType);
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().validate();
					}
				}
			}
		});
		
		if (wizardType == WizardType.SERVER_CHECKLIST) {
			serverRemoveButton = button;
		} else {
			workstationRemoveButton = button;
		}
	}

	/**
	 * Both the Edit button and a double-click lead to runEditChecklist, which works out the list
	 * from the control it is given.
	 */
	private void addEditButton(Composite buttonComposite, final WizardType wizardType) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(BBPUiPlugin.getResourceString("supportFiles.edit")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				runEditChecklist((Control)e.getSource());
			}
		});
		
		if (wizardType == WizardType.SERVER_CHECKLIST) {
			serverEditButton = button;
		} else {
			workstationEditButton = button;
		}
	}

	/**
	 * Opens the checklist wizard for the item selected in the list box that
	 * contains the given control.
	 */
	private void runEditChecklist(Control control) {
		// Any exception from the wizard or the model is caught and logged, so a failed edit leaves
		// the page open and usable.
		try {
			WizardType wizardType = WizardType.WORKSTATION_CHECKLIST;
			String title = BBPUiPlugin.getResourceString("symptomWorkstationChecklist");
			List listBox = workstationDefinitionsListBox;
			ArrayList<Definition> definitionsList = workstationDefinitionsList;
			
			if(isServerItem(control.getParent())){
				wizardType = WizardType.SERVER_CHECKLIST;
				title = BBPUiPlugin.getResourceString("symptomServerChecklist");
				listBox = serverDefinitionsListBox;
				definitionsList = serverDefinitionsList;
			}
			int index = listBox.getSelectionIndex();
			if (index != -1 && index < definitionsList.size()) {
				
				// The wizard page gets the definition object itself, so its changes land on the
				// catalog's definition directly; that is why cancel has to reload from disk.
				Definition def = definitionsList.get(index);
				EasyWizardPage page = new SymptomWrittenChecklistTitleDescriptionPage(
						"AddChecklistDescriptionPage", getBbpModel(), def, wizardType); //$NON-NLS-1$
				
				// The instance initializer sets the help plug-in name on the anonymous EasyWizard
				// subclass before open is called.
				EasyWizard wizard = new EasyWizard(page, title, null, true) {
					{
						setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
					}
				};
				wizard.setFinishOnLastPageOnly(true);
				wizard.setHelpAvailable(false);
				wizard.setResizable(true);

				getDefaultCatalog();
				
				final int result = wizard.open();
				// On OK the catalog is saved and only the edited list is rebuilt. On cancel the
				// catalog is reloaded from disk and both lists are rebuilt from whatever default
				// catalog the model then holds, which drops the in-memory edits.
				if (result == Window.OK) {
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
					if (wizardType == WizardType.SERVER_CHECKLIST) {
						populateServerDefinitionsList();
					} else {
						populateWorkstationDefinitionsList();
					}
				} else {
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().reloadCatalogFromDisk();
					populateServerDefinitionsList();
					populateWorkstationDefinitionsList();
				}
			}
		} catch (Exception ex) {
			BBPUiPlugin.getDefault().logException(ex);
		}
	}

	private void addAddButton(Composite buttonComposite, final WizardType wizardType) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(BBPUiPlugin.getResourceString("supportFiles.add")); //$NON-NLS-1$
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The new definition starts with placeholder title and description strings
					// that the wizard page asks the user to replace.
					Catalog catalog = getDefaultCatalog();
					Definition def = new Definition(catalog, BBPUiPlugin
							.getResourceString("symptomEnterShortTitle"), //$NON-NLS-1$ //$NON-NLS-1$
							BBPUiPlugin.getResourceString("symptomEnterDescription")); //$NON-NLS-1$

					WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
					String title  = BBPUiPlugin.getResourceString("symptomWorkstationChecklist");
					Control control = (Control) e.getSource();
					if(isServerItem(control.getParent())){
						listBoxType = WizardType.SERVER_CHECKLIST;
						title = BBPUiPlugin.getResourceString("symptomServerChecklist");
					}
					
					if (listBoxType == WizardType.SERVER_CHECKLIST) {
						// Give the new item a lower priority than the last item in the list.
						def.setServerCheck(true, ""); //$NON-NLS-1$
						// An empty list gives priority 100. Otherwise the new item takes the last
						// item's priority minus one, e.g. 37 gives 36, but it never drops below
						// zero: a last priority of 0 gives 0, a tie.
						if (serverDefinitionsList.size() == 0) {
							def.setPriority((short) 100, "");
						} else {
							Definition lastDef = serverDefinitionsList.get(serverDefinitionsList.size()-1);
							short priority = lastDef.getPriority();
							if (priority > 0) {
								priority--;
							}
							def.setPriority(priority, "");
						}
					} else {
						def.setServerCheck(false, ""); //$NON-NLS-1$
						if (workstationDefinitionsList.size() == 0) {
							def.setPriority((short) 100, "");
						} else {
							Definition lastDef = workstationDefinitionsList.get(workstationDefinitionsList.size()-1);
							short priority = lastDef.getPriority();
							if (priority > 0) {
								priority--;
							}
							def.setPriority(priority, "");
						}
					}

					// Every checklist item made here is flagged as a diagnostic test, whichever
					// list it goes to.
					def.setDiagnosticTest(true, ""); //$NON-NLS-1$

					EasyWizardPage page = new SymptomWrittenChecklistTitleDescriptionPage(
							"AddChecklistDescriptionPage", getBbpModel(), def, listBoxType); //$NON-NLS-1$
					
					EasyWizard wizard = new EasyWizard(page, title, null, true) {
						{
							setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
						}
					};
					wizard.setFinishOnLastPageOnly(true);
					wizard.setHelpAvailable(false);
					wizard.setResizable(true);

					final int result = wizard.open();
					// On OK the catalog is saved and validated and the chosen list rebuilt so the
					// new item appears; on cancel the definition is taken back out of the catalog
					// and nothing is saved.
					if (result == Window.OK) {
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().validate();
						if (listBoxType == WizardType.SERVER_CHECKLIST) {
							populateServerDefinitionsList();
						} else {
							populateWorkstationDefinitionsList();
						}
					} else {
						catalog.removeDefinition(def);
					}
				} catch (Exception ex) {
					BBPUiPlugin.getDefault().logException(ex);
				}
			}
		});
	}

	/**
	 * The link's accessible name includes the list's title, so screen readers can tell the server
	 * preview link from the workstation one.
	 */
	private void addPreviewChecklistItemLink(Composite composite,
			final WizardType wizardType) {
		BBPHyperlink newLink = new BBPHyperlink(composite, SWT.NONE);
		newLink.setText(BBPUiPlugin.getResourceString("symptomPreviewChecklist")); //$NON-NLS-1$
		newLink.setFont(JFaceResources.getDefaultFont());
		newLink.setUnderlined(true);
		newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		
		String checklistTitle = wizardType == WizardType.SERVER_CHECKLIST ? 
				BBPUiPlugin.getResourceString("symptomServerChecklist") :
				BBPUiPlugin.getResourceString("symptomWorkstationChecklist");
		CorePlugin.setAccessibleName(newLink, 
				BBPUiPlugin.getResourceString("symptomPreviewChecklistAccessibleName", new Object[]{checklistTitle}));

		newLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				Catalog catalog = getDefaultCatalog();
				// With no default catalog, or with a null preview, nothing is written or opened.
				if (catalog == null) {
					return;
				}
				
				String htmlPreviewText = null;
				try {
					WizardType listBoxType = WizardType.WORKSTATION_CHECKLIST;
					Control control = (Control) e.getSource();
					if(isServerItem(control.getParent())){
						listBoxType = WizardType.SERVER_CHECKLIST;
					}
					
					if (listBoxType == WizardType.SERVER_CHECKLIST) {
						htmlPreviewText = catalog.getServerChecklistHtmlPreview();
					} else {
						htmlPreviewText = catalog.getWorkstationChecklistHtmlPreview();
					}
					
					if (htmlPreviewText == null) {
						return;
					}
					
					// The HTML is written as UTF-8 to a fresh temp file and opened through its
					// file URL with the program the operating system has associated with it, so
					// the preview appears outside the editor.
					File tempPreviewFile = File.createTempFile(PREVIEW_PREFIX, HTML_SUFFIX);
					PrintWriter fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempPreviewFile, false), "UTF-8"));
					fileWriter.write(htmlPreviewText);
					fileWriter.flush();
					fileWriter.close();
					
					URL previewUrl = tempPreviewFile.toURI().toURL();
					Program.launch(previewUrl.toExternalForm());
				} catch (Exception ex) {
					BBPUiPlugin.getDefault().logException(ex);
				}
			}
		});
	}
	
	/**
	 * Kept in fields so the dispose listener in doCreateControl can remove the very instances
	 * registered here.
	 */
	private IContentChangeListener catalogsModelContentChangeListener;
	private IValidationChangeListener catalogsModelValidationChangeListener;
	
	/**
	 * Any content or validation change in the catalogs model makes the model tracker refresh this
	 * page's navigator item status.
	 */
	@Override
	public void initializeNavigatorItem() {
		CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();

		this.catalogsModelContentChangeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				getModelTracker().updateItemStatus();
			}};

		this.catalogsModelValidationChangeListener = new IValidationChangeListener() {
			public void handleValidationChange(ValidationChangeEvent event) {
				getModelTracker().updateItemStatus();
			}};

		catalogsModel.addContentChangeListener(catalogsModelContentChangeListener);
		catalogsModel.addValidationChangeListener(catalogsModelValidationChangeListener);
	}

	/**
	 * Looks the model up in the editor's model context by its class name and casts it; every model
	 * access on this page goes through here.
	 */
	public BBPModel getBbpModel() {
		return (BBPModel)getEditor().getModelContext().getModel(BBPModel.class.getName());
	}

	/**
	 * Returns 4 when the model has no default catalog, 1 when the catalog has no manual checklist
	 * items in either list, and null otherwise. isForExport does not change the result.
	 */
	@Override
	public Integer getCustomStatus(boolean isForExport) {
		Integer status = null;

		Catalog catalog = getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
		if (catalog == null) {
			status = 4;
		} else {
			if (catalog.getAllManualChecklistItems().size() == 0) {
				status = 1;
			}
		}

		return status;
	}

	/**
	 * Reads the default catalog from the model on every call instead of caching it, so handlers
	 * see the current catalog even after reloadCatalogFromDisk.
	 */
	private Catalog getDefaultCatalog() {
		return getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
	}
}
