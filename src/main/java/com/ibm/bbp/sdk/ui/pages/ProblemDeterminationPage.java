/*
 * Editor page that turns four sub-pages (checklists, automated tests, log monitoring and support
 * files) on and off as children of its own navigator item, driven by check boxes.
 * initializeNavigatorItem builds the four navigator items and their pages, adding each as a child
 * only when its flag in the editor data model, or the problem reporting model's attached and
 * active state, says so. doCreateControl builds the buttons, which must find those item fields
 * already set, and then registers model listeners. Button clicks write flags, attach or detach
 * models and add or remove children, while the listeners push model changes back into buttons and
 * navigator.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPEditorDataModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.ProblemReportingModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.widgets.BBPPageActivationButton;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ProblemDeterminationPage extends BBPEditorPage {

	private final static String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	private final static int NUM_COLUMNS = 2;

	/**
	 * Source of every sub-model the page reads: problem reporting, problem monitoring with its
	 * catalogs and custom logs, and the editor data flags.
	 */
	private final BBPModel bbpModel;
	/**
	 * Created lazily by getNavigationChangeListener, so all four items share one instance.
	 */
	private IPropertyChangeListener navigationListener;

	/**
	 * Set in initializeNavigatorItem; each owns one sub-page and is added to or removed from this
	 * page's navigator item as its feature is switched on or off.
	 */
	private NavigatorItem monitorFilesItem;
	private NavigatorItem filesForSupportItem;
	private NavigatorItem troubleshootingSupportItem;
	private NavigatorItem automatedTestItem;
	
	/**
	 * Kept in fields so removeModelListeners can unregister the exact instances that
	 * setupModelAttachmentListeners registered.
	 */
	private IContentChangeListener problemMonitoringAttachmentListener;
	private IViewChangeListener problemReportingAttachmentListener;
	private IContentChangeListener troubleshootingSupportAttachmentListener;
	private IContentChangeListener automatedTestAttachmentListener;
	private IContentChangeListener legacySupportListener;

	/**
	 * Null until doCreateControl runs; addPageHelper and setLegacyVisability check for null
	 * because model events can arrive earlier.
	 */
	private BBPPageActivationButton monitorFilesButton;
	private BBPPageActivationButton filesForSupportButton;
	private BBPPageActivationButton troubleshootingSupportButton;
	private BBPPageActivationButton automatedTestButton;

	public ProblemDeterminationPage(BBPContextEditor editor, BBPModel model) {
		super(editor);
		bbpModel = model;
		setHelpID("Problem_Determination_context"); //$NON-NLS-1$
	}

	/**
	 * Registers five listeners: one on the problem reporting attachment model and four on editor
	 * data children. Each of the first four calls addPageHelper to mirror the model into its
	 * button and navigator child; the legacy one refreshes button visibility.
	 */
	private void setupModelAttachmentListeners() {
		final ProblemReportingModel problemReportingModel = getBbpModel().getProblemReportingModel();
		problemReportingAttachmentListener = new IViewChangeListener() {
			public void handleViewChange(ViewChangeEvent event) {
				// Fires on view changes and reads isAttached only. The initial button state also
				// requires isActive, so the two checks can differ.
				addPageHelper(filesForSupportButton, filesForSupportItem, problemReportingModel.isAttached());
			}
		};
		problemReportingModel.getAttachmentListenerModel().addViewChangeListener(problemReportingAttachmentListener);



		troubleshootingSupportAttachmentListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				// Flags are stored as text, and only a value equal to the string "true" counts as
				// on. A value such as "TRUE" hides the checklist page.
				addPageHelper(troubleshootingSupportButton, troubleshootingSupportItem, getTroubleshootingSupportSelectedModel().getValue().equals(Boolean.toString(true)));
			}
		};
		getTroubleshootingSupportSelectedModel().addContentChangeListener(troubleshootingSupportAttachmentListener);



		problemMonitoringAttachmentListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				addPageHelper(monitorFilesButton, monitorFilesItem, getMonitorLogFilesSelectedModel().getValue().equals(Boolean.toString(true)));
			}
		};
		getMonitorLogFilesSelectedModel().addContentChangeListener(problemMonitoringAttachmentListener);

		
		
		automatedTestAttachmentListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				addPageHelper(automatedTestButton, automatedTestItem, getAutomatedTestsModel().getValue().equals(Boolean.toString(true)));
			}
		};
		getAutomatedTestsModel().addContentChangeListener(automatedTestAttachmentListener);
		
		// A change to this flag re-runs setLegacyVisability, so the checklist and automated test
		// buttons appear or disappear while the editor is open.
		AbstractModel legacySupportModel = getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs"); //$NON-NLS-1$
		legacySupportListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				setLegacyVisability();
			}
		};
		legacySupportModel.addContentChangeListener(legacySupportListener);
	}


	@Override
	public void doCreateControl(Composite parent) {
		// One-column grid that grabs all spare space, holding the single button group.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		createManagementExtensionsPart(composite);

		// Runs after the buttons and their initial selections exist, so the status reflects the
		// children that initializeNavigatorItem added.
		getModelTracker().updateItemStatus();

		
		// Removal of listeners can therefore run both here and again from dispose.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				removeModelListeners();

			}

		});
		
		// Comes last because the handlers read the button fields. Registering earlier would let
		// events find them unset.
		setupModelAttachmentListeners();
	}
	
	/**
	 * Creates the buttons in display order: checklists, automated tests, log monitoring, support
	 * files. Visibility is applied only after both legacy-dependent buttons exist.
	 */
	private void createManagementExtensionsPart(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)
				.span(1, 1).create());

		createChecklistsButton(composite);
		createAutomatedTestsButton(composite);
		createMonitorFilesButton(composite);
		createFilesForSupportButton(composite);
		
		setLegacyVisability();
	}
	
	
	/**
	 * With legacy catalog support on, both the checklist and automated test buttons are hidden.
	 * Setting exclude as well stops GridLayout from reserving their space, and layout() makes the
	 * change show. Checking one button for null covers both, since they are created together.
	 */
	private void setLegacyVisability() {
		boolean legacySupport = getBbpModel().getProblemMonitoringModel().getCatalogsModel().isLegacyCatalogSupportEnabled();
		if (troubleshootingSupportButton != null) {
			troubleshootingSupportButton.setVisible(!legacySupport);
			((GridData)troubleshootingSupportButton.getLayoutData()).exclude = legacySupport;
			automatedTestButton.setVisible(!legacySupport);
			((GridData)automatedTestButton.getLayoutData()).exclude = legacySupport;  
			troubleshootingSupportButton.getParent().layout();
		}
	}

	private void createFilesForSupportButton(Composite composite) {
		// The item passed here must already exist, so initializeNavigatorItem has to run first.
		filesForSupportButton = new BBPPageActivationButton(composite, SWT.CHECK, getEditor(), filesForSupportItem);
		filesForSupportButton.setText(BBPUiPlugin.getResourceString("appManagement.supportFiles")); //$NON-NLS-1$
		filesForSupportButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)
				.create());

		final ProblemReportingModel problemReportingModel = getBbpModel().getProblemReportingModel();

		// Checked only when the model is both attached and active. Example: attached but inactive
		// leaves the box unchecked.
		filesForSupportButton.setSelection(problemReportingModel.isAttached()
				&& problemReportingModel.isActive());

		filesForSupportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Always passes true, so unchecking detaches every model the support files page
				// tracks.
				itemSelectedHelper(filesForSupportButton, filesForSupportItem, problemReportingModel, true);
			}
		});

	}

	private void createChecklistsButton(Composite composite) {
		troubleshootingSupportButton = new BBPPageActivationButton(composite, SWT.CHECK, getEditor(),
				troubleshootingSupportItem);
		troubleshootingSupportButton.setText(BBPUiPlugin.getResourceString("symptomMenuChecklist")); //$NON-NLS-1$
		troubleshootingSupportButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.BEGINNING).create());
		
		// Validated by itemSelectedHelper when the checklist page is added.
		final CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
		troubleshootingSupportButton.setSelection(getTroubleshootingSupportSelectedModel().getValue().equals(Boolean.toString(true)));

		troubleshootingSupportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the flag first, so the model listener also fires and calls addPageHelper
				// with the same state.
				getTroubleshootingSupportSelectedModel().setValue(troubleshootingSupportButton.getSelection());
				// The problem monitoring models are shared with the log monitoring page. Example:
				// with log monitoring checked, unchecking the checklist removes the page but
				// leaves models attached.
				boolean allowDetachment = !monitorFilesButton.getSelection();
				if ( troubleshootingSupportButton.getSelection()) {
					// Turning a catalog feature on requires the problem monitoring node, so it is
					// attached if missing.
					if (!getBbpModel().getProblemMonitoringModel().isAttached()) {
						getBbpModel().getProblemMonitoringModel().attachNode();
					}
				}
				itemSelectedHelper(troubleshootingSupportButton, troubleshootingSupportItem, catalogsModel, allowDetachment);
			}
		});
	}

	private void createAutomatedTestsButton(Composite composite) {
		automatedTestButton = new BBPPageActivationButton(composite, SWT.CHECK, getEditor(),
				automatedTestItem);
		automatedTestButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsCheckbox")); //$NON-NLS-1$
		automatedTestButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.BEGINNING).create());
		
		final CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
		// Initial state comes from the automatedTestsSelected flag, not from any model attachment.
		automatedTestButton.setSelection(getAutomatedTestsModel().getValue().equals(Boolean.toString(true)));

		automatedTestButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getAutomatedTestsModel().setValue(automatedTestButton.getSelection());
				// Only the log monitoring button is considered here; the checklist button is not.
				boolean allowDetachment = !monitorFilesButton.getSelection();
				if (automatedTestButton.getSelection()) {
					if (!getBbpModel().getProblemMonitoringModel().isAttached()) {
						getBbpModel().getProblemMonitoringModel().attachNode();
					}
				}
				itemSelectedHelper(automatedTestButton, automatedTestItem, catalogsModel, allowDetachment);
			}
		});

	}

	private void createMonitorFilesButton(Composite composite) {
		monitorFilesButton = new BBPPageActivationButton(composite, SWT.CHECK, getEditor(), monitorFilesItem);
		monitorFilesButton.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsPageButton")); //$NON-NLS-1$
		monitorFilesButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)
				.create());

		final ProblemMonitoringModel problemMonitoringModel = getBbpModel().getProblemMonitoringModel();

		monitorFilesButton.setSelection(getMonitorLogFilesSelectedModel().getValue().equals(Boolean.toString(true)));

		monitorFilesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Detachment here looks at both the checklist button and the automated test
				// button.
				boolean allowDetachment = !troubleshootingSupportButton.getSelection() && !automatedTestButton.getSelection();
				getMonitorLogFilesSelectedModel().setValue(monitorFilesButton.getSelection());
				if (monitorFilesButton.getSelection()) {
					if (!getBbpModel().getProblemMonitoringModel().isAttached()) {
						getBbpModel().getProblemMonitoringModel().attachNode();
					}
				} 
				// Custom logs follow this button alone, whatever allowDetachment is.
				if (!monitorFilesButton.getSelection()) { //just detach custom logs
					problemMonitoringModel.getCustomLogsModel().detachNode();
				} else {
					problemMonitoringModel.getCustomLogsModel().attachNode();
				}
				// The catalogs model, not the monitoring model, is what gets validated on add.
				itemSelectedHelper(monitorFilesButton, monitorFilesItem, problemMonitoringModel.getCatalogsModel(), allowDetachment);
			}
		});
	}

	/**
	 * Uses the button's selection after the click as the add or remove decision.
	 */
	private void itemSelectedHelper(BBPPageActivationButton button, NavigatorItem item, AbstractModel model, boolean changeModelAttachmentState) {
		itemSelectedHelper(button.getSelection(), item, model, changeModelAttachmentState);
	}

	/**
	 * Removing detaches the sub-page's models only when allowed, then drops the child. Adding
	 * attaches all of them, adds the child, and validates the given model so its errors show at
	 * once. Either way this page's status is refreshed.
	 */
	private void itemSelectedHelper(boolean addItem, NavigatorItem item, AbstractModel model, boolean changeModelAttachmentState) {
		if (!addItem) {
			if (changeModelAttachmentState) {
				item.getPage().getModelTracker().detachAllModels();
			}
			getNavigatorItem().removeChild(item);
		} else {
			item.getPage().getModelTracker().attachAllModels();
			getNavigatorItem().addChild(item);
			model.validate();
		}
		getModelTracker().updateItemStatus();
	}

	private BBPModel getBbpModel() {
		return bbpModel;
	}

	@Override
	public void initializeNavigatorItem() {
		// Items are created in the order checklists, automated tests, log monitoring, support
		// files. Each gets the shared listener and its page, and is added as a child only if its
		// feature is already on.
		ProblemMonitoringModel problemMonitoringModel = getBbpModel().getProblemMonitoringModel();

		// create the item for the Checklist page
		troubleshootingSupportItem = new NavigatorItem(BBPUiPlugin.getResourceString("symptomChecklistNavigatorItem"), //$NON-NLS-1$
				1);
		troubleshootingSupportItem.addChangeListener(getNavigationChangeListener());
		troubleshootingSupportItem.setPage(new TroubleShootingSupportPage(getEditor()));
		if (getTroubleshootingSupportSelectedModel().getValue().equals(Boolean.toString(true))) {
			getNavigatorItem().addChild(troubleshootingSupportItem);
		}

		// create the item for the Automated Test page
		automatedTestItem = new NavigatorItem(BBPUiPlugin.getResourceString("symptomAutomatedTestsNavigatorItem"), //$NON-NLS-1$
				2);
		automatedTestItem.addChangeListener(getNavigationChangeListener());
		automatedTestItem.setPage(new SymptomAutomatedTestPage(getEditor()));
		if (getAutomatedTestsModel().getValue().equals(Boolean.toString(true))) {
			getNavigatorItem().addChild(automatedTestItem);
		}

		// create the item for Log Monitoring page
		monitorFilesItem = new NavigatorItem(BBPUiPlugin.getResourceString("appManagement.monitorLogFilesMenu"), //$NON-NLS-1$
				3);
		monitorFilesItem.addChangeListener(getNavigationChangeListener());
		monitorFilesItem.setPage(new MonitorLogFilesPage(getEditor(), problemMonitoringModel));
		if (getMonitorLogFilesSelectedModel().getValue().equals(Boolean.toString(true))) {
			getNavigatorItem().addChild(monitorFilesItem);
		}

		// create and set up the item for Support Files page
		ProblemReportingModel problemReportingModel = getBbpModel().getProblemReportingModel();
		filesForSupportItem = new NavigatorItem(BBPUiPlugin.getResourceString("appManagement.supportFilesMenu"), //$NON-NLS-1$
				4);
		filesForSupportItem.addChangeListener(getNavigationChangeListener());
		filesForSupportItem.setPage(new SupportFilesPage(getEditor(), problemReportingModel));
		// Uses the same attached-and-active rule as the support files button's initial state, so
		// both agree when the editor opens.
		if (problemReportingModel.isAttached()
				&& problemReportingModel.isActive()) {
			getNavigatorItem().addChild(filesForSupportItem);
		}
		
	}

	/**
	 * Any property change on a child item refreshes this page's status, for example when a
	 * sub-page becomes invalid.
	 */
	private IPropertyChangeListener getNavigationChangeListener() {
		if (navigationListener == null) {
			navigationListener = new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					getModelTracker().updateItemStatus();
				}
			};
		}
		return navigationListener;
	}
	
	private BBPEditorDataModel getBbpEditorDataModel() {
		return getBbpModel().getBBPEditorDataModel();
	}
	
	/**
	 * The three feature flags are named children of the editor data model. Reads and listener
	 * registration go through these lookups, so the names must stay in step with
	 * removeModelListeners.
	 */
	private AbstractModel getTroubleshootingSupportSelectedModel() {
		return getBbpEditorDataModel().getChild("troubleshootingSupportSelected"); //$NON-NLS-1$
	}
	
	private AbstractModel getAutomatedTestsModel() {
		return getBbpEditorDataModel().getChild("automatedTestsSelected"); //$NON-NLS-1$
	}
	
	private AbstractModel getMonitorLogFilesSelectedModel() {
		return getBbpEditorDataModel().getChild("monitorLogFilesSelected"); //$NON-NLS-1$
	}

	private void addPageHelper(BBPPageActivationButton button, NavigatorItem item, AbstractModel model) {
		// Boolean.parseBoolean ignores case and yields false for null or any other text, unlike
		// the exact "true" match used elsewhere.
		addPageHelper(button, item, Boolean.parseBoolean((String)model.getValue()));
	}
	

	private void addPageHelper(BBPPageActivationButton button, NavigatorItem item, boolean add) {
		// Captured before the child is removed, so the check still sees the original selection.
		NavigatorItem currentItem = getEditor().getSelectedItem();
		boolean currentPageSelected = (currentItem == item);

		if (button != null) {
			button.setSelection(add);
		}

		// have children available before updating item status
		if (add) {
			getNavigatorItem().addChild(item);
			item.getPage().getModelTracker().updateItemStatus();
		} else {
			getNavigatorItem().removeChild(item);
			if (currentPageSelected) {
				// Moves the editor to this page so it is not left showing a page that is no longer
				// in the tree.
				getEditor().setSelectedItem(getNavigatorItem());
			}
		}
	}

	@Override
	public Integer getCustomStatus(boolean isForExport) {
		if (isForExport) {
			return IStatus.OK;
		}

		if (getNavigatorItem().getChildren().isEmpty()) {
			return IStatus.INFO;
		}

		return null;
	}

	@Override
	public void dispose() {
		// Sub-pages are disposed first. This needs all four items, so initializeNavigatorItem must
		// have run.
		monitorFilesItem.getPage().dispose();
		filesForSupportItem.getPage().dispose();
		troubleshootingSupportItem.getPage().dispose();
		automatedTestItem.getPage().dispose();

		removeModelListeners();

		super.dispose();
	}

	/**
	 * Each listener is removed from the same model it was added to, found again by the same
	 * lookups and child names used in setupModelAttachmentListeners.
	 */
	private void removeModelListeners() {
		
		// Monitor Logs Page
		getMonitorLogFilesSelectedModel().removeContentChangeListener(problemMonitoringAttachmentListener);
		
		// Support Files Page
		getBbpModel().getProblemReportingModel().getAttachmentListenerModel().removeViewChangeListener(problemReportingAttachmentListener);
		
		// Checklist Page
		getTroubleshootingSupportSelectedModel().removeContentChangeListener(troubleshootingSupportAttachmentListener);
		
		// Automated Tests Page
		getAutomatedTestsModel().removeContentChangeListener(automatedTestAttachmentListener);
		
		getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs").removeContentChangeListener(legacySupportListener); //$NON-NLS-1$
	}

}
