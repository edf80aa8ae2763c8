package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.CustomLogAdapter;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.dialogs.CatalogConversionDialog;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTableComposite;
import com.ibm.bbp.sdk.ui.wizards.pages.AddCustomLogWizardPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomAutomatedTestsDisplayLinkPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomAutomatedTestsRecommendationPropertiesPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomMonitorLogAddCustomLogPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomMonitorLogFixTypePage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomMonitorLogRulesPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomMonitorLogSelectLogPage;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomMonitorLogTitleDescriptionPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.images.ImageManager;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Monitor Log Files Page
 */
public class MonitorLogFilesPage extends BBPEditorPage {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	/** Horizontal indent width */
	private final int HORIZONTAL_INDENT = 5;

	/** The ProblemMonitorModel instance */
	private ProblemMonitoringModel problemMonitoringModel;

	/** Currently selected Log Model */
	private CustomLogModel selectedCustomLogModel;

	/** Currently selected Catalog Model */
	private CatalogModel selectedCatalogModel;

	/** Edit custom log button */
	private Button editLogButton;

	/** Catalog used to keep track of the last loaded catalog */
	private Catalog lastLoadedCatalog = null;

	/** Problem definitions table instance */
	private Table problemDefinitionsTable;

	/** The custom composite responsible for wrapping around the table and providing error messages for the tables */
	private BBPTableComposite problemDefinitionsTableComposite = null;

	/** Edit button to edit a problem definition */
	private Button pdEditButton;

	/** Remove button to remove a problem definition */
	private Button pdRemoveButton;

	/** Move up button to move a problem definition up within its priority group */
	private Button pdMoveUpButton;

	/** Move down button to move a problem definition down within its priority group */
	private Button pdMoveDownButton;

	/** Legacy support listener */
	private IContentChangeListener legacySupportListener;

	/** Navigation item content change listener */
	private IContentChangeListener navItemContentChangeListener;

	/** Navigation item validation change listener */
	private IValidationChangeListener navItemValidationChangeListener;

	/** The "best" width hint for all buttons on this page */
	private Integer buttonWidthHint = null;

	/** Remove catalog button */
	private Button removeCatalogButton;

	/** Remove log button */
	private Button removeLogButton;

	/**
	 * Returns an instance of MonitorLogFilesPage
	 * @param editor The editor for this page
	 * @param problemMonitoringModel
	 */
	public MonitorLogFilesPage(BBPContextEditor editor, ProblemMonitoringModel problemMonitoringModel) {
		super(editor);
		this.setHelpID("Problem_Determination_Automated_Problem_Monitoring_context"); //$NON-NLS-1$
		setProblemMonitoringModel(problemMonitoringModel);
	}

	@Override
	public void doCreateControl(final Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		drawContents(parent);
		// Listen for changes to the legacy catalog support setting and redraw the page when it changes
		AbstractModel legacySupportModel = getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs"); //$NON-NLS-1$
		// Switching legacy catalog support changes the page structure. All children are disposed
		// and redrawn, and a layout pass is then needed because every control is new.
		legacySupportListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				// clear the controls
				for (Control control : parent.getChildren()) {
					control.dispose();
				}
				// fill in the controls
				drawContents(parent);
				// do layout since we changed everything
				parent.layout();
			}
		};
		legacySupportModel.addContentChangeListener(legacySupportListener);
		// clean up listener
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs").removeContentChangeListener(legacySupportListener);
				CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
				catalogsModel.removeContentChangeListener(navItemContentChangeListener);
				catalogsModel.removeValidationChangeListener(navItemValidationChangeListener);
				CustomLogsModel logsModel = getBbpModel().getProblemMonitoringModel().getCustomLogsModel();
				logsModel.removeContentChangeListener(navItemContentChangeListener);
				logsModel.removeValidationChangeListener(navItemValidationChangeListener);		
			}
		});
	}

	/**
	 * Draw all the page contents (before and after legacy symptom catalog upgrade)
	 * @param parent parent composite
	 */
	private void drawContents(final Composite parent) {
		// Without legacy support, the page shows the problem definitions table. With legacy
		// support, it shows a conversion link and the catalog list instead. The custom log list is
		// shown in both modes.
		boolean legacySupport = getBbpModel().getProblemMonitoringModel().getCatalogsModel().isLegacyCatalogSupportEnabled();
		// if there is no legacy support, we can use the problem definition table
		if(!legacySupport) {
			doCreateInterface(parent);
		} else {
			Composite legacyComp = new Composite(parent, SWT.NONE);
			legacyComp.setLayout(new GridLayout(2, false));
			Image image = Display.getCurrent().getSystemImage(SWT.ICON_QUESTION);
			Label label = new Label(legacyComp, SWT.NONE);
			label.setImage(image);
			Link link = new Link(legacyComp, SWT.NONE);
			link.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsLegacyWarning")); //$NON-NLS-1$
			link.setFont(JFaceResources.getDefaultFont());

			link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					CatalogConversionDialog dialog = new CatalogConversionDialog(getShell(), getBbpModel());
					if (dialog.open() == Window.OK) {
						// Clearing the supportLegacyCatalogs value fires the legacy listener
						// registered in doCreateControl, which redraws this page without the
						// catalog list. The models are then saved.
						if (!dialog.isLegacySupported()) {
							AbstractModel legacyModel = getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs"); //$NON-NLS-1$
							legacyModel.setValue(Boolean.toString(false));
							ModelUtils.saveBBPModels(getBbpModel(), getBbpSolutionModel(), true);
						}
					}
				}
			});

			// if there is legacy support, display the catalog selection list
			createListViewerWidget(parent, BBPUiPlugin.getResourceString("monitorLogFiles.catalogDescription"), BBPUiPlugin.getResourceString("monitorLogFiles.symptomCatalogs"), true); //$NON-NLS-1$ //$NON-NLS-2$
		}
		createListViewerWidget(parent, BBPUiPlugin.getResourceString("monitorLogFiles.logsDescription"), BBPUiPlugin.getResourceString("monitorLogFiles.customLogs"), false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Create the Problem Definition interface
	 * @param parent overall parent composite
	 */
	public void doCreateInterface(Composite parent) {
		// Create group for the Problem Definition table and buttons and configure its layout
		Group problemDefinitionsGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		problemDefinitionsGroup.setLayout(new GridLayout(2, false));
		problemDefinitionsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		problemDefinitionsGroup.setText(BBPUiPlugin.getResourceString("monitorLogFiles.ProblemDefinitions")); //$NON-NLS-1$

		// Create label for the overall grouping
		Label label = new Label(problemDefinitionsGroup, SWT.WRAP);
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).span(2, 1).create());
		label.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsPageDescription")); //$NON-NLS-1$

		// Create composite to hold the table
		problemDefinitionsTableComposite = new BBPTableComposite(problemDefinitionsGroup, SWT.FULL_SELECTION | SWT.BORDER, true, true, false);
		problemDefinitionsTable = problemDefinitionsTableComposite.getTable();
		problemDefinitionsTableComposite.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 75).indent(0, HORIZONTAL_INDENT).grab(true, true).create());
		problemDefinitionsTableComposite.setShowErrorMessages(true);
		problemDefinitionsTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//not needed
			}
			public void widgetSelected(SelectionEvent e) {
				updatePDButtonEnablement();
			}
		});

		problemDefinitionsTable.addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) {/**/}
			public void mouseUp(MouseEvent e) {/**/}
			public void mouseDoubleClick(MouseEvent e) {
				doEditProblemDefinition();
			}
		});

		// The table is filled before the buttons exist. This works because populatePDTable does
		// not touch the buttons, and button enablement is set at the end of this method.
		populatePDTable();

		Composite buttonComposite = new Composite(problemDefinitionsGroup, SWT.NONE);
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).indent(0, HORIZONTAL_INDENT).create());
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, HORIZONTAL_INDENT).margins(0, 0).create());
		addAddButton(buttonComposite);
		addEditButton(buttonComposite);
		addRemoveButton(buttonComposite);
		addMoveUpButton(buttonComposite);
		addMoveDownButton(buttonComposite);

		updatePDButtonEnablement();
	}

	/**
	 * Method for retrieving the default catalog from the catalogs model
	 * @return The default catalog
	 */
	private Catalog getDefaultCatalog() {
		return getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
	}

	/**
	 * Method for populating the problem definition table.
	 */
	private void populatePDTable() {
		// In legacy mode the definitions table is never created. This guard lets
		// doPreShowPageActions and the button handlers call populatePDTable safely either way.
		if(problemDefinitionsTable == null) {
			return;
		}
		problemDefinitionsTable.removeAll();

		// Recorded so doPreShowPageActions can tell whether the default catalog has changed since
		// the table was last filled.
		lastLoadedCatalog = getDefaultCatalog();
		ArrayList<Definition> monitoredProblems = lastLoadedCatalog == null ? new ArrayList<Definition>() : lastLoadedCatalog.getMonitoredDefinitions();

		for (Definition def : monitoredProblems) {
			TableItem item = new TableItem(problemDefinitionsTable, SWT.NONE);
			item.setText(def.getName());
			item.setData(def);

			// the item image shows the priority icon
			int priority = def.getPriority();
			// info
			if (priority < 30) {
				Image image = ImageManager.getImageRegistry().get("info.gif"); //$NON-NLS-1$
				item.setImage(image);
			}
			// warning
			else if (priority < 50) {
				Image image = ImageManager.getImageRegistry().get("warning.gif"); //$NON-NLS-1$
				item.setImage(image);
			}
			// error
			else {
				Image image = ImageManager.getImageRegistry().get("error.gif"); //$NON-NLS-1$
				item.setImage(image);
			}
		}

		validateList();
		problemDefinitionsTable.layout();
	}

	/**
	 * Add an add button to the button composite
	 * @param buttonComposite the button composite to which the add button will be added
	 */
	private void addAddButton(Composite buttonComposite) {
		Button b = new Button(buttonComposite, SWT.PUSH);
		b.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(b), SWT.DEFAULT).create());
		b.setText(BBPUiPlugin.getResourceString("supportFiles.add")); //$NON-NLS-1$
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				//add a monitored problem definition to the loaded catalog
				Catalog catalog = getDefaultCatalog();
				// The definition is added to the default catalog before the wizard opens, so every
				// wizard page edits this same object in place. The cancel branch below must remove
				// it, or an unfinished definition stays in the catalog.
				Definition def = catalog.createNewDefinition("", ""); //$NON-NLS-1$ //$NON-NLS-2$
				def.createNewActionEffect("monitoredProblem"); //$NON-NLS-1$

				EasyWizard wizard = createLogWizard(def, false);

				if(wizard.open() == Window.OK) {
					CatalogsModel model = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
					model.saveDefaultCatalog();
					model.subscribeVariablesForDefinition(def);
					// Validation runs again only when this is the first monitored definition. That
					// is the point where getCustomStatus stops returning INFO for an empty list,
					// so the navigator status has to be refreshed.
					if(catalog.getMonitoredDefinitions().size() == 1) {
						model.validate();
					}
					populatePDTable();
				}
				else { //remove the definition if the wizard was cancelled
					catalog.removeDefinition(def);
				}
			}
		});

	}

	/**
	 * Utility method for creating the wizard to edit/add symptoms
	 * @param def the symptom to edit if not new
	 * @param editMode true if this is edit mode
	 * @return the wizard
	 */
	private EasyWizard createLogWizard(Definition def, boolean editMode) {
		// The array holds seven pages in a fixed order: title and description, log selection,
		// adding a custom log, rules, fix type, fix link, and recommendation properties. Every
		// page that is given a definition receives the same object as def.
		EasyWizardPage[] pageArray = new EasyWizardPage[7];
		pageArray[0] = new SymptomMonitorLogTitleDescriptionPage("SymptomMonitorLogTitleDescriptionPage", getBbpModel(), def, getEditor(), editMode); //$NON-NLS-1$
		pageArray[1] = new SymptomMonitorLogSelectLogPage("SymptomMonitorLogSelectLogPage", getBbpModel(), def, getEditor()); //$NON-NLS-1$
		pageArray[2] = new SymptomMonitorLogAddCustomLogPage("SymptomMonitorLogAddCustomLogPage", getBbpModel(), def, getEditor()); //$NON-NLS-1$
		pageArray[3] = new SymptomMonitorLogRulesPage("SymptomMonitorLogRulesPage", getBbpModel(), def, getEditor()); //$NON-NLS-1$
		pageArray[4] = new SymptomMonitorLogFixTypePage("SymptomMonitorLogFixTypePage", getBbpModel(), def, getEditor()); //$NON-NLS-1$
		pageArray[5] = new SymptomAutomatedTestsDisplayLinkPage("SymptomAutomatedTestsDisplayLinkPage", getBbpModel(), getEditor()); //$NON-NLS-1$
		((SymptomAutomatedTestsDisplayLinkPage)pageArray[5]).setDefinition(def, def, null);
		((SymptomAutomatedTestsDisplayLinkPage)pageArray[5]).setTitle(BBPUiPlugin.getResourceString("SymptomMonitorLogsWizardFixLinkTitle")); //$NON-NLS-1$
		((SymptomAutomatedTestsDisplayLinkPage)pageArray[5]).setDescription(BBPUiPlugin.getResourceString("SymptomMonitorLogsWizardFixLinkDescription")); //$NON-NLS-1$
		pageArray[6] = new SymptomAutomatedTestsRecommendationPropertiesPage("SymptomAutomatedTestsRecommendationPropertiesPage", getBbpModel(), getEditor()); //$NON-NLS-1$
		((SymptomAutomatedTestsRecommendationPropertiesPage)pageArray[6]).setDefinition(def, def, null);
		((SymptomAutomatedTestsRecommendationPropertiesPage)pageArray[6]).setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsSpecifyCorrectiveActionsTitle")); //$NON-NLS-1$
		((SymptomAutomatedTestsRecommendationPropertiesPage)pageArray[6]).setDescription(BBPUiPlugin.getResourceString("SymptomMonitorLogsWizardFixRecommendationDescription")); //$NON-NLS-1$

		String title = BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleNew"); //$NON-NLS-1$
		EasyWizard wizard = new EasyWizard(pageArray, title, null, true) {
			{
				setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
			}
		};
		// Finish is enabled only on the last page, so the user has to pass through every page
		// before the definition is kept.
		wizard.setFinishOnLastPageOnly(true);
		wizard.setHelpAvailable(false);
		return wizard;
	}

	/**
	 * Add an edit button to the table composite
	 * @param buttonComposite the button composite to which the edit button will be added
	 */
	private void addEditButton(Composite buttonComposite) {
		pdEditButton = new Button(buttonComposite, SWT.PUSH);
		pdEditButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(pdEditButton), SWT.DEFAULT).create());
		pdEditButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit")); //$NON-NLS-1$
		pdEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This is the same action as double-clicking a row. Nothing happens when no row is
				// selected.
				doEditProblemDefinition();
			}
		});
	}

	/**
	 * Perform the edit problem definition operation.  Kept here for code reuse
	 */
	private void doEditProblemDefinition() {
		int indexSelected = problemDefinitionsTable.getSelectionIndex();
		if(indexSelected == -1) {
			return;
		}
		Definition def = (Definition)problemDefinitionsTable.getItem(indexSelected).getData();

		// This is captured before the wizard opens because the wizard edits the definition in
		// place. After the wizard, the old state can no longer be read. Revalidation below is
		// needed only when the definition used to be invalid.
		boolean hadInvalidVariables = !def.areVariablesValid();
		EasyWizard wizard = createLogWizard(def, true);
		// This replaces the title for new definitions that createLogWizard sets.
		wizard.setWindowTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleExisting")); //$NON-NLS-1$
		if(wizard.open() == Window.OK) {
			getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
			CatalogsModel model = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
			model.subscribeVariablesForDefinition(def);
			populatePDTable();
			if(hadInvalidVariables) {
				model.validate();
			}
		}
		else {
			//undo problem definition changes (also undoing catalog changes since they are all edited together)
			getBbpModel().getProblemMonitoringModel().getCatalogsModel().reloadCatalogFromDisk();
			populatePDTable();
		}
	}

	/**
	 * Add a remove button to the table composite
	 * @param buttonComposite the button composite to which the remove button will be added
	 */
	private void addRemoveButton(Composite buttonComposite) {
		pdRemoveButton = new Button(buttonComposite, SWT.PUSH);
		pdRemoveButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(pdRemoveButton), SWT.DEFAULT).create());
		pdRemoveButton.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
		pdRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem itemToDelete;
				TableItem[] selectedItems = problemDefinitionsTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				} else  {
					// Only the first selected row is removed, even if the table reports several
					// selected rows.
					itemToDelete = selectedItems[0];
				}
				String warningTextName = itemToDelete.getText();
				boolean delete = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), BBPUiPlugin.getResourceString("clientPage.removeTitle", new String[] { warningTextName }), BBPUiPlugin.getResourceString("clientPage.removePrompt", new String[] { warningTextName })); //$NON-NLS-1$ //$NON-NLS-2$
				if (delete) {
					Definition def = (Definition)itemToDelete.getData();
					// Captured before removal, because the definition leaves the catalog below.
					// Validation runs when an invalid definition is gone or when the list becomes
					// empty, since either changes the page status.
					boolean hadInvalidVariables = !def.areVariablesValid();
					getDefaultCatalog().removeDefinition(def);
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
					populatePDTable();
					updatePDButtonEnablement();
					if(hadInvalidVariables || getDefaultCatalog().getMonitoredDefinitions().size() == 0) {
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().validate();
					}
				}
			}
		});
	}

	/**
	 * Add a move up button to the button composite
	 * @param buttonComposite the button composite to which the move up button will be added
	 */
	private void addMoveUpButton(Composite buttonComposite) {
		pdMoveUpButton = new Button(buttonComposite, SWT.PUSH);
		pdMoveUpButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(pdMoveUpButton), SWT.DEFAULT).create());
		pdMoveUpButton.setText(BBPUiPlugin.getResourceString("appInstall.moveUp")); //$NON-NLS-1$
		pdMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				movePDUpOrDown(true);
			}
		});
	}

	/**
	 * Add a move down button to the button composite
	 * @param buttonComposite the button composite to which the move down button will be added
	 */
	private void addMoveDownButton(Composite buttonComposite) {
		pdMoveDownButton = new Button(buttonComposite, SWT.PUSH);
		pdMoveDownButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(pdMoveDownButton), SWT.DEFAULT).create());
		pdMoveDownButton.setText(BBPUiPlugin.getResourceString("appInstall.moveDown")); //$NON-NLS-1$
		pdMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				movePDUpOrDown(false);
			}
		});
	}

	/**
	 * Method for moving a problem definition up or down by a level
	 * @param moveUp whether or not to move up (true=up, false=down)
	 */
	private void movePDUpOrDown(boolean moveUp) {
		TableItem itemToMove;
		TableItem[] selectedItems = problemDefinitionsTable.getSelection();
		if (selectedItems.length == 0) {
			return;
		} else  {
			itemToMove = selectedItems[0];
		}
		Definition item = (Definition) itemToMove.getData();
		Catalog catalog = getDefaultCatalog();
		ArrayList<Definition> sortItems = new ArrayList<Definition>();
		// The group is chosen with the same bands the table uses for its icons. Anything that is
		// neither info nor warning is treated as error.
		if (MonitorLogFilesPage.isInfo(item)) {
			sortItems = MonitorLogFilesPage
					.getInfoItems(catalog);
		} else if (MonitorLogFilesPage.isWarning(item)) {
			sortItems = MonitorLogFilesPage
					.getWarningItems(catalog);
		} else {
			sortItems = MonitorLogFilesPage
					.getErrorItems(catalog);
		}
		int index = sortItems.indexOf(item);
		// Moves happen only inside the definition's priority group (info, warning or error), never
		// across groups. With items [A, B, C] in one group and B selected, moving up swaps B with
		// A. The up button is disabled at index 0 and the down button at the last index by
		// updatePDButtonEnablement.
		if (moveUp && index > 0) {
			catalog.moveDefinitionUpOrDown(sortItems,
					index, index - 1);
		} else if (index < sortItems.size() - 1) {
			catalog.moveDefinitionUpOrDown(sortItems,
					index, index + 1);
		}
		getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
		populatePDTable();
		TableItem[] items = problemDefinitionsTable.getItems();
		for (TableItem tableItem : items) {
			// Rows are rebuilt by populatePDTable, so the moved definition is found again by
			// identity (==) on the row data and reselected. This keeps the move buttons usable for
			// repeated clicks.
			if (tableItem.getData() == item) {
				problemDefinitionsTable.setSelection(tableItem);
				break;
			}
		}
		updatePDButtonEnablement();
	}

	/**
	 * Check if the definition is in the info group
	 * @param def The definition to check
	 * @return true if it is, false otherwise
	 */
	public static boolean isInfo(Definition def) {
		if (def.getPriority() < 30) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the definition is in the warning group
	 * @param def The definition to check
	 * @return true if it is, false otherwise
	 */
	public static boolean isWarning(Definition def) {
		if (30 <= def.getPriority() && def.getPriority() <= 49) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the definition is in the error group
	 * @param def The definition to check
	 * @return true if it is, false otherwise
	 */
	public static boolean isError(Definition def) {
		if (50 <= def.getPriority() && def.getPriority() <= 100) {
			return true;
		}
		return false;
	}

	/**
	 * Return the list of error items in the given catalog
	 * @param catalog The catalog to get error items for
	 * @return The list of error items in the given catalog
	 */
	public static ArrayList<Definition> getErrorItems(Catalog catalog) {
		ArrayList<Definition> monitoredProblems = catalog.getMonitoredDefinitions();
		ArrayList<Definition> items = new ArrayList<Definition>();
		for (Definition def : monitoredProblems) {
			if (isError(def)) {
				items.add(def);
			}
		}
		return items;
	}

	/**
	 * Return the list of warning items in the given catalog
	 * @param catalog The catalog to get warning items for
	 * @return The list of warning items in the given catalog
	 */
	public static ArrayList<Definition> getWarningItems(Catalog catalog) {
		ArrayList<Definition> monitoredProblems = catalog.getMonitoredDefinitions();
		ArrayList<Definition> items = new ArrayList<Definition>();
		for (Definition def : monitoredProblems) {
			if (isWarning(def)) {
				items.add(def);
			}
		}
		return items;
	}
	/**
	 * Return the list of info items in the given catalog
	 * @param catalog The catalog to get info items for
	 * @return The list of info items in the given catalog
	 */
	public static ArrayList<Definition> getInfoItems(Catalog catalog) {
		ArrayList<Definition> monitoredProblems = catalog.getMonitoredDefinitions();
		ArrayList<Definition> items = new ArrayList<Definition>();
		for (Definition def : monitoredProblems) {
			if (isInfo(def)) {
				items.add(def);
			}
		}
		return items;
	}

	private void updatePDButtonEnablement() {
		// Edit and remove only need a selection. The move buttons also depend on the row's
		// position within its priority group, not within the whole table.
		pdEditButton.setEnabled(problemDefinitionsTable.getSelectionCount() > 0);
		pdRemoveButton.setEnabled(problemDefinitionsTable.getSelectionCount() > 0);
		TableItem itemToMove;
		TableItem[] selectedItems = problemDefinitionsTable.getSelection();
		if (selectedItems.length != 0) {
			itemToMove = selectedItems[0];
			Definition item = (Definition) itemToMove.getData();
			Catalog catalog = getDefaultCatalog();
			ArrayList<Definition> sortGroup;
			if (MonitorLogFilesPage.isInfo(item)) {
				sortGroup = MonitorLogFilesPage
				.getInfoItems(catalog);
			} else if (MonitorLogFilesPage.isWarning(item)) {
				sortGroup = MonitorLogFilesPage
				.getWarningItems(catalog);
			} else {
				sortGroup = MonitorLogFilesPage
				.getErrorItems(catalog);
			}
			int index = sortGroup.indexOf(item);
			// The move buttons are disabled at the edges of the group. For example, a group of one
			// has both move buttons disabled.
			pdMoveUpButton.setEnabled(index != 0);
			pdMoveDownButton.setEnabled(index != sortGroup.size() - 1);
		} else {
			pdMoveUpButton.setEnabled(false);
			pdMoveDownButton.setEnabled(false);
		}	
	}
	
	/**
	 * Create Catalog/Log selection widgets
	 * @param composite Parent composite
	 * @param description The description label at the top
	 * @param label The label shown in the group
	 * @param isCatalog true for catalog, false for log
	 */
	public void createListViewerWidget(Composite composite, String description, String label, final boolean isCatalog) {
		// Create group, layout will change per column
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).margins(0, 5).create());
		group.setLayoutData(GridDataFactory.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true,true).create());
		group.setText(label);

		// Create the description label
		Label descriptionLabel = new Label(group, SWT.WRAP);
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(HORIZONTAL_INDENT, 0).create());
		descriptionLabel.setText(description);

		if(isCatalog) {
			createCatalogList(group);
		} else {
			createCustomLogList(group);
		}

		Composite buttonComposite = new Composite(group, SWT.NONE);
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).indent(0, 10).create());
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, HORIZONTAL_INDENT).margins(HORIZONTAL_INDENT, 0).create());

		// Add add button
		final Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setText(BBPUiPlugin.getResourceString("supportFiles.add")); //$NON-NLS-1$
		addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(addButton), SWT.DEFAULT).create());
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if(isCatalog) {
					doAddCatalog();
				} else {
					doAddLog();
				}
			}
		});

		if (!isCatalog) {
			// Add edit button
			editLogButton = new Button(buttonComposite, SWT.NONE);
			editLogButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit")); //$NON-NLS-1$
			// Edit starts disabled and is enabled by the custom log list selection listener.
			editLogButton.setEnabled(false);
			editLogButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(editLogButton), SWT.DEFAULT).create());
			editLogButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean legacySupport = getBbpModel().getProblemMonitoringModel().getCatalogsModel().isLegacyCatalogSupportEnabled();
					CustomLogModel model = getSelectedCustomLogModel();
					AddCustomLogWizardPage page = new AddCustomLogWizardPage("AddCustomLogWizardPage", getBbpSolutionModel().getComponentList(), getProblemMonitoringModel(), getBbpSolutionModel(), getBbpModel(), model); //$NON-NLS-1$
					EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("monitorLogFiles.editLogTitle"), null) { //$NON-NLS-1$
						{
							setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
						}
					};
					wizard.setHelpAvailable(false);
					String fileName = model.getAdapterURI();
					// The adapter is loaded from the adapter file named before the wizard runs, so
					// it still reflects the old settings. The comparison after the wizard depends
					// on that. No adapter is loaded in legacy mode, so the update block is
					// skipped.
					CustomLogAdapter adapter = null;
					if(!legacySupport) {
						// The adapter file is resolved under bbp/logAdapters in the project of the
						// log model's file.
						adapter = CustomLogAdapter.getCustomLogAdapter(null,model.getPath(),model.getFile().getProject().getFile("bbp/logAdapters" + BBPCoreUtilities.SLASH + fileName).getLocation().toFile()); //$NON-NLS-1$
					}
					if (wizard.open() == Window.OK) {
						getSelectedCustomLogModel().setComponentId(page.getComponentId());
						getSelectedCustomLogModel().setType(page.getType());
						getSelectedCustomLogModel().setPath(page.getPath());
						getSelectedCustomLogModel().setAdapterURI(page.getAdapterURI());
						getSelectedCustomLogModel().setFrequency(page.getFrequency());
						if(adapter != null) {
							// The wizard may have changed the adapter URI, so the file name is
							// read again to locate the adapter file now referenced.
							fileName = model.getAdapterURI();
							File adapterFile = model.getFile().getProject().getFile("bbp/logAdapters" + BBPCoreUtilities.SLASH + fileName).getLocation().toFile(); //$NON-NLS-1$
							Catalog catalog = getDefaultCatalog();
							boolean componentTypeChanged = adapter.componentTypeDifferent(adapterFile); 
							// The user is asked only when the component type differs and some
							// monitored definitions use this adapter as their event source.
							// Declining sets catalog to null, so updateAdapter leaves the
							// definitions alone and nothing is saved.
							if(componentTypeChanged && catalog != null && !catalog.getMonitoredDefinitionsForEventSource(adapter).isEmpty()) {
								boolean changeDefinitions = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), BBPUiPlugin.getResourceString("addCustomLog.updateDefinitionsTitle"), BBPUiPlugin.getResourceString("addCustomLog.updateDefinitionsDescr")); //$NON-NLS-1$ //$NON-NLS-2$
								if(!changeDefinitions) {
									catalog = null;
								}
							}
							adapter.updateAdapter(null, model.getPath(), adapterFile, catalog);
							if(catalog != null) {
								catalog.saveCatalog();
							}
						}
					}
				}
			});
		}

		// Add remove button
		if(isCatalog) {
			doRemoveCatalog(buttonComposite);
		} else {
			doRemoveLog(buttonComposite); 
		}
	}

	/**
	 * Create the custom log setup in the group composite
	 * @param group the containing group
	 */
	private void createCustomLogList(Group group) {
		BBPListComposite customLogComposite = new BBPListComposite(group, SWT.V_SCROLL | SWT.BORDER, true, true);
		customLogComposite.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 75).indent(HORIZONTAL_INDENT, 10).grab(true, true).create());

		final List customLogList = customLogComposite.getList();
		customLogList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = customLogList.getSelectionIndex();
				if(index == -1) {
					setSelectedCustomLogModel(null);
					removeLogButton.setEnabled(false);
					editLogButton.setEnabled(false);
				} else {
					// The list index is used directly as the model index. This relies on the bound
					// list showing the custom logs in model order.
					setSelectedCustomLogModel(getProblemMonitoringModel().getCustomLogsModel().getCustomLogModelAtIndex(index));
					removeLogButton.setEnabled(true);
					editLogButton.setEnabled(true);
				}
			}
		});
		getEditor().getFEFModelBinder().bind(customLogComposite, getProblemMonitoringModel().getCustomLogsModel());
		customLogComposite.setAccessibleName(BBPUiPlugin.getResourceString("monitorLogFiles.customLogs")); //$NON-NLS-1$
	}

	/**
	 * Create the symptom catalog setup in the group composite
	 * @param group the containing group
	 */
	private void createCatalogList(Group group) {
		BBPListComposite symptomCatalogComposite = new BBPListComposite(group, SWT.V_SCROLL | SWT.BORDER, true, true);
		symptomCatalogComposite.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 75).indent(HORIZONTAL_INDENT, 10).grab(true, true).create());

		final List cataloglist = symptomCatalogComposite.getList();
		cataloglist.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = cataloglist.getSelectionIndex();
				if(index == -1) {
					setSelectedCatalogModel(null);
					removeCatalogButton.setEnabled(false);

				} else {
					// The list index is used directly as the catalog model index. This relies on
					// the bound list keeping the catalogs model order.
					setSelectedCatalogModel(getProblemMonitoringModel().getCatalogsModel().getCatalogModelAtIndex(index));
					removeCatalogButton.setEnabled(true);
				}
			}
		});

		// Bind the list to the model
		getEditor().getFEFModelBinder().bind(symptomCatalogComposite, getProblemMonitoringModel().getCatalogsModel());
		symptomCatalogComposite.setAccessibleName(BBPUiPlugin.getResourceString("monitorLogFiles.symptomCatalogs")); //$NON-NLS-1$
	}

	/**
	 * Add the selected catalog file to the catalog model
	 */
	private void doAddCatalog() {
		FileDialog fd = new FileDialog(getShell());
		fd.setFilterExtensions(new String[] { "*.symptom" }); //$NON-NLS-1$
		String file = fd.open();
		if (file != null) {
			File catalogFile = new File(file);
			// The file is copied into the project before the duplicate check runs, and the copy
			// happens even when a catalog with that name is already listed.
			copyCatalogIntoProject(file);
			Vector catalogs = getProblemMonitoringModel().getCatalogsModel().getChildren();
			Iterator i = catalogs.iterator();
			boolean exists = false;
			while (i.hasNext()){
				CatalogModel catalogModel = (CatalogModel) i.next();
				// Duplicates are matched by file name only. Two files with the same name from
				// different folders map to one catalog entry.
				if(catalogModel.getCatalogURI().equals(catalogFile.getName())) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				// The DOM element is created under the catalogs node and attached to the new model
				// before its URI is set.
				Node node = DOMHelper.createElement((Element)getProblemMonitoringModel().getCatalogsModel().getNode(), "Catalog", true); //$NON-NLS-1$
				CatalogModel newModel = new CatalogModel();
				getProblemMonitoringModel().getCatalogsModel().addChild("list", newModel); //$NON-NLS-1$
				newModel.setNodes(getProblemMonitoringModel().getCatalogsModel().getNode(), node);
				newModel.setCatalogURI(catalogFile.getName());
			}
			// handleAdd runs whether or not a new entry was created.
			getProblemMonitoringModel().getCatalogsModel().handleAdd();
		}
	}

	/**
	 * Method for copying the selected catalog file into the bbp project
	 * @param file selected catalog file (absolute path)
	 * @return status
	 */
	private IStatus copyCatalogIntoProject(String file) {
		return BBPCoreUtilities.importFileToProject(file, "bbp/symptomCatalogs", getProject(), true); //$NON-NLS-1$
	}

	/**
	 * Add the custom log defined in the Add Custom Log page to the Custom logs model
	 */
	private void doAddLog() {
		AddCustomLogWizardPage page = new AddCustomLogWizardPage("AddCustomLogWizardPage", getBbpSolutionModel().getComponentList(), getBbpSolutionModel(), getBbpModel()); //$NON-NLS-1$
		EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("monitorLogFiles.addLogTitle"), null) { //$NON-NLS-1$
			{
				setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
			}
		};
		wizard.setHelpAvailable(false);
		if (wizard.open() == Window.OK) {
			// The new log model is added to the list and bound to a fresh CustomLog element before
			// its fields are copied from the wizard page.
			Node node = DOMHelper.createElement((Element)getProblemMonitoringModel().getCustomLogsModel().getNode(), "CustomLog", true); //$NON-NLS-1$
			CustomLogModel newModel = new CustomLogModel(getBbpSolutionModel().getSolutionComponentsModel());
			getProblemMonitoringModel().getCustomLogsModel().addChild("list", newModel); //$NON-NLS-1$
			newModel.setNodes(getProblemMonitoringModel().getCustomLogsModel().getNode(), node);
			newModel.setComponentId(page.getComponentId());
			newModel.setType(page.getType());
			newModel.setAdapterURI(page.getAdapterURI());
			newModel.setFrequency(page.getFrequency());
			newModel.setPath(page.getPath());
			getProblemMonitoringModel().getCustomLogsModel().handleAdd();
		}
	}

	/**
	 * Add delete catalog button
	 */
	private void doRemoveCatalog(Composite composite) {
		removeCatalogButton = new Button(composite, SWT.PUSH);
		// Remove starts disabled and is enabled when a catalog is selected in the list.
		removeCatalogButton.setEnabled(false);
		removeCatalogButton.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
		removeCatalogButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(getButtonWidthHint(removeCatalogButton), SWT.DEFAULT).create());
		removeCatalogButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(getSelectedCatalogModel() != null) {
					// remove catalog from project
					BBPCoreUtilities.deleteFileFromProject(getProject(), "bbp/symptomCatalogs" + BBPCoreUtilities.SLASH + getSelectedCatalogModel().getCatalogURI()); //$NON-NLS-1$

					// remove catalog model
					getProblemMonitoringModel().getCatalogsModel().handleRemove(getSelectedCatalogModel());
					// Listeners are notified after the removal. The button is then disabled
					// because nothing is selected any more.
					getProblemMonitoringModel().getCatalogsModel().handleContentChange(null);
					removeCatalogButton.setEnabled(false);
				}
			}
		});
	}
	/**
	 * Add delete log button
	 */
	private void doRemoveLog(Composite composite) {
		removeLogButton = new Button(composite, SWT.PUSH);
		removeLogButton.setEnabled(false);
		removeLogButton.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
		removeLogButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(0, 0).create());
		removeLogButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(getSelectedCustomLogModel() != null) {
					// Only the model entry is removed here. No file is deleted.
					getProblemMonitoringModel().getCustomLogsModel().handleRemove(getSelectedCustomLogModel());
					getProblemMonitoringModel().getCustomLogsModel().handleContentChange(null);
					removeLogButton.setEnabled(false);
					editLogButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Private method for getting the IProject for the current bbp file
	 * @return IProject for current bbp file
	 */
	private IProject getProject() {
		// This is the project of the current bbp file. Catalog files are copied into and deleted
		// from its bbp/symptomCatalogs folder.
		return getBbpModel().getFile().getProject();
	}

	/**
	 * @return the BBPSolutionModel
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		return getBbpModel().getBbpSolutionModel();
	}

	/**
	 * @return the BBPModel
	 */
	private BBPModel getBbpModel() {
		// The model is looked up from the editor context on every call instead of being held in a
		// field.
		return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
	}

	@Override
	public void initializeNavigatorItem() {
		CustomLogsModel customLogsModel = getBbpModel().getProblemMonitoringModel().getCustomLogsModel();
		CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
		
		// These listeners refresh the navigator item status whenever catalogs or custom logs
		// change in content or validity. They are removed by the dispose listener in
		// doCreateControl.
		navItemContentChangeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				getModelTracker().updateItemStatus();
			}
		};
		navItemValidationChangeListener = new IValidationChangeListener() {
			public void handleValidationChange(ValidationChangeEvent event) {
				getModelTracker().updateItemStatus();
			}
		};

		catalogsModel.addContentChangeListener(navItemContentChangeListener);
		catalogsModel.addValidationChangeListener(navItemValidationChangeListener);
		customLogsModel.addContentChangeListener(navItemContentChangeListener);
		customLogsModel.addValidationChangeListener(navItemValidationChangeListener);
	}
	
	private ProblemMonitoringModel getProblemMonitoringModel() {
		return problemMonitoringModel;
	}

	private void setProblemMonitoringModel(
			ProblemMonitoringModel problemMonitoringModel) {
		this.problemMonitoringModel = problemMonitoringModel;
	}

	/**
	 * @return the selectedCustomLogModel
	 */
	public CustomLogModel getSelectedCustomLogModel() {
		return selectedCustomLogModel;
	}

	/**
	 * @param selectedCustomLogModel the selectedCustomLogModel to set
	 */
	public void setSelectedCustomLogModel(CustomLogModel selectedCustomLogModel) {
		this.selectedCustomLogModel = selectedCustomLogModel;
	}

	/**
	 * @return the selectedCatalogModel
	 */
	public CatalogModel getSelectedCatalogModel() {
		return selectedCatalogModel;
	}

	/**
	 * @param selectedCatalogModel the selectedCatalogModel to set
	 */
	public void setSelectedCatalogModel(CatalogModel selectedCatalogModel) {
		this.selectedCatalogModel = selectedCatalogModel;
	}
	
	// return label to use for this page
	@Override
	public String getTitle() {
		return BBPUiPlugin.getResourceString("symptomMonitorLogsPageTitle");//$NON-NLS-1$
	}
	
	@Override
	public Integer getCustomStatus(boolean isForExport) {
		CatalogsModel model = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
		
		//only add validation for new catalog (not legacy)
		if(model.isLegacyCatalogSupportEnabled()) {
			return super.getCustomStatus(isForExport);
		} else {
			Catalog catalog = model.getDefaultCatalog();
			// The checks run in a fixed order and the first match wins. No catalog gives ERROR, no
			// monitored definitions gives INFO, any definition with invalid variables gives ERROR,
			// invalid custom logs give ERROR, and otherwise the result is OK.
			if(catalog == null) {
				return IStatus.ERROR; // no catalog
			}
			ArrayList<Definition> monitoredDefs = catalog.getMonitoredDefinitions();
			if(monitoredDefs == null || monitoredDefs.size() == 0) {
				return IStatus.INFO; // no monitored problem definitions
			}
			for(Definition def : monitoredDefs) {
				if(!def.areVariablesValid()) {
					return IStatus.ERROR; // this definition has invalid variables
				}
			}
			CustomLogsModel logsModel = getBbpModel().getProblemMonitoringModel().getCustomLogsModel();
			if(!logsModel.isValid()) {
				return IStatus.ERROR;
			}
			return IStatus.OK;
		}
	}
	
	@Override
	public void doPreShowPageActions() {
		//only populate the table if it's not the same catalog that was loaded last time
		if(lastLoadedCatalog == null || !lastLoadedCatalog.equals(getDefaultCatalog())) {
			populatePDTable();
		} else {
			validateList();
		}
		super.doPreShowPageActions();
	}

	/**
	 * This method is called to validate the overall state of the list if the selected catalog has not changed and
	 * would like to do some revalidation on the items in the table.
	 */
	private void validateList() {
		// Bail if the table hasn't been created yet
		if (problemDefinitionsTable == null) {
			return;
		}

		// Bail if no composite associated with the table
		if (problemDefinitionsTableComposite == null) {
			return;
		}

		// Clear all prior messages and hide
		problemDefinitionsTableComposite.setErrorMessage(null);
		problemDefinitionsTableComposite.hideError();

		// step is the 1-based row position of the first definition whose variables are invalid.
		// For example, if the third row is the first invalid one, the message receives 3 and that
		// row's text. Later rows are still counted but cannot replace the first failure.
		int step = 0;
		String firstFailure = null;
		int firstFailureStep = -1;
		TableItem[] items = problemDefinitionsTable.getItems();
		if (items == null) {
			return;
		}
		for (TableItem item : items) {
			step += 1;
			if (firstFailure == null) {
				Definition definition = (Definition)item.getData();
				if ((definition != null) && !definition.areVariablesValid()) {
					firstFailure = item.getText();
					firstFailureStep = step;
				}
			}
		}

		if (firstFailure != null) {
			problemDefinitionsTableComposite.setErrorMessage(
					BBPUiPlugin.getResourceString(
							"SymptomMonitorLogsProblemDefinitionNeedsAttention",
							new Object[] {firstFailureStep, firstFailure}));
			problemDefinitionsTableComposite.showError();
		}
	}
	
	/**
	 * Helper method for determining the best hint to use for the buttons on this page
	 * @param button Button to use as a reference (must be placed in the composite already)
	 * @return button width hint
	 */
	private int getButtonWidthHint(Button button) {
		// The width is computed once from all five button labels and cached, so every button on
		// the page gets the same width. The cache survives page redraws.
		if(buttonWidthHint == null) {
			buttonWidthHint = UiUtils.determineControlWidthHint(new String[]{
					BBPUiPlugin.getResourceString("supportFiles.add"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("supportFiles.edit"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("remove"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("appInstall.moveUp"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("appInstall.moveDown")}, button); //$NON-NLS-1$
			// The 10 pixels are added once, to the cached value.
			buttonWidthHint+=10; // add some buffer room
		}
		return buttonWidthHint;
	}
}
