/*
 * Builds an editor page with four collapsible sections for the status, start, stop and restart
 * server actions, each bound to its own ServerActionModel taken from the descriptor's server
 * actions model. doCreateControl measures a shared label width, creates the expand bar, then calls
 * createCommandPart once per action, with flags that choose which optional rows that section gets.
 * In each section a "custom action" checkbox attaches or detaches the model node and enables the
 * widgets, while the type combo drives updateCommandPart, which shows and hides rows, and
 * initializeCommandLabel, which relabels the path field. Validation changes on each model are
 * posted to the UI thread to refresh the section header through updateSectionTitle. The page field
 * is set in doCreateControl and used by both layout helpers, so they must not run before it.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionsModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPAbstractComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPCheckboxComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandBar;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandItem;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPSpinnerComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.DecoratedCheckboxField;
import com.ibm.bbp.sdk.ui.editor.widgets.EasyScrolledComposite;
import com.ibm.bbp.sdk.ui.widgets.BBPComponentSelectionCombo;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.jsdt.eclipse.ui.UiUtils;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Page that allows a user to edit Dashboard actions
 *
 */
public class DashboardActionPage extends BBPEditorPage {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * Column count of each section's widget grid: a label in column one and its field in column
	 * two, while rows that span 2 fill the whole width.
	 */
	private static final int NUM_COLUMNS = 2;

	private BBPSolutionModel bbpSolutionModel;

	private BBPModel bbpModel;

	/**
	 * Grandparent of the control composite, captured in doCreateControl. initializeCommandLabel
	 * and updateCommandPart call layout(Control[]) on it, which re-lays every ancestor of the
	 * changed controls up to this composite, so it must be an ancestor of every section widget.
	 */
	private Composite page;

	/**
	 * Width hint given to every label in every section so the label column lines up across the
	 * four sections. It stays 0 until initializeLabelWidth runs, which must happen before any
	 * createCommandPart call.
	 */
	private int labelWidth = 0;

	/**
	 * Constructor
	 *
	 * @param editor BBP context editor
	 * @param bbpSolutionModel BBPSolutionModel
	 * @param bbpModel BBPModel
	 */
	public DashboardActionPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		super(editor);
		// Help context id for this page.
		setHelpID("Dashboard_Actions_context"); //$NON-NLS-1$
		setBbpSolutionModel(bbpSolutionModel);
		setBbpModel(bbpModel);
	}

	/**
	 * @see com.ibm.bbp.sdk.ui.pages.BBPEditorPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void doCreateControl(Composite parent) {
		// Stored before any section is built, because the layout helpers that run during
		// createCommandPart dereference page.
		page = parent.getParent();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// The context string decides the per-platform behaviour below: the type combo items and
		// the autostart, autostop and backup flags all come from the isBbpX86Context and
		// isBbpI5Context checks on it.
		final String context = getBbpModel().getContext();

		// Must run before the createCommandPart calls, since each of them reads labelWidth for its
		// label hints.
		initializeLabelWidth(parent);

		// Get the server actions model from the bbpModel
		ServerActionsModel model = getBbpModel().getServerActionsModel();

		// Create the ExpandBar instance for the Dashboard actions
		final BBPExpandBar bar = new BBPExpandBar(composite, SWT.NONE);
		// The bar grabs both directions so expanded sections can use the full editor area.
		bar.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		bar.setLayout(GridLayoutFactory.fillDefaults().create());

		// Set scrolled composite to allow editor's view to get scroll bars when
		// panels
		// expand past bottom
		bar.setScrolledComposite((EasyScrolledComposite) getControl());

		// Create the Status command
		createCommandPart(composite, bar, BBPUiPlugin.getResourceString("dashboardAction.applicationStatus"), //$NON-NLS-1$
                    		false, // Doesn't require order field
                    		true, // Requires Polling Time field
                    		false, // Can't autostart on start up 
                    		false, // Can't run autostop
                    		false, // Don't need run on stop for backup
				model.getApplicationStatusControllerModel(), // Use StatusModel
				context, "icons/status.png"); //$NON-NLS-1$

		// Create the Start command
		createCommandPart(composite, bar, BBPUiPlugin.getResourceString("dashboardAction.startApplication"), //$NON-NLS-1$
                    		true, // Requires order field
			                false, // Doesn't require Polling Field
								BBPCoreUtilities.isBbpI5Context(context), // Can be run on startup for i5
                    		false, // Can't run on stop
                    		false, // Don't need run on stop for backup
				model.getApplicationStartControllerModel(), // Use StartModel
				context, 
				"icons/start.gif"); //$NON-NLS-1$

		// Create the Stop command
		createCommandPart(composite, bar, BBPUiPlugin.getResourceString("dashboardAction.stopApplication"), //$NON-NLS-1$
                    		true, // Requires order field
                    		false, // Doesn't require poll time field
			                false, // Can't autostart
								BBPCoreUtilities.isBbpI5Context(context), // Can run on Stop for i5
								BBPCoreUtilities.isBbpX86Context(context), // Can run on stop for backup if x86
				model.getApplicationStopControllerModel(), // Use a StopModel to get correct model values
				context, 
				"icons/stop.gif"); //$NON-NLS-1$

		// Create the Restart command
		createCommandPart(composite, bar, BBPUiPlugin.getResourceString("dashboardAction.restartApplication"), //$NON-NLS-1$
                    		true, // Requires order field
			                false, // Doesn't require poll time
                    		false, // Can't autostart
                    		false, // Can't run on stop
                    		false, // Don't need run on stop for backup
				model.getApplicationRestartControllerModel(), // Use RestartModel
				context, "icons/restart.gif"); //$NON-NLS-1$

	}

	/**
	 * Computes the shared label width once per page from the resource keys of the labels that
	 * later receive labelWidth as their width hint.
	 */
	private void initializeLabelWidth(Composite parent) {

		final String[] keys = new String[] {
			"dashboardAction.type", //$NON-NLS-1$
			"dashboardAction.scriptName", //$NON-NLS-1$
			"dashboardAction.ifsPathName", //$NON-NLS-1$
			"dashboardAction.component", //$NON-NLS-1$
			"dashboardAction.relativeScriptPath", //$NON-NLS-1$
			"dashboardAction.scriptPath", //$NON-NLS-1$
			"dashboardAction.library", //$NON-NLS-1$
			"dashboardAction.scriptArguments", //$NON-NLS-1$
			"dashboardAction.timeout", //$NON-NLS-1$
			"dashboardAction.pollingInterval"}; //$NON-NLS-1$

		// The result goes into the field, not a return value, and is read by every label created
		// in createCommandPart.
		labelWidth = UiUtils.determineControlWidthHint(keys, parent);

	}

	/**
	 * Creates the part for all shared commands
	 * 
	 * @param parent The parent Composite
	 * @param bar The ExpandBar for the add sections
	 * @param title The name to use for the section
	 * @param includeOrderField true if the run order button is needed, false otherwise
	 * @param includePollTimeField true if the pollTime field is needed, false otherwise
	 * @param includeAutostart true if the autostart field is needed, false otherwise
	 * @param includeAutostop true if the autostop field is needed, false otherwise
	 * @param includeStopForBackup true if the run on backup field is needed, false otherwise
	 * @param serverActionModel The model the components will bind to
	 * @param context BBP context
	 * @param imageKey Key value for proper section image name
	 */
	private void createCommandPart(Composite parent, final BBPExpandBar bar, final String title, boolean includeOrderField, boolean includePollTimeField, boolean includeAutostart, boolean includeAutostop, boolean includeStopForBackup,
                final ServerActionModel serverActionModel, final String context, final String imageKey) {
		// Create a new section
		Composite sectionContent;
		// Each call adds one expand item, so the four calls in doCreateControl produce four
		// sections in call order: status, start, stop, restart.
		final BBPExpandItem item = new BBPExpandItem(bar, SWT.NONE);
		bar.addExpandItem(item);
		item.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

		// Handle status validation
		final IValidationChangeListener validationChangeListener = new IValidationChangeListener() {
			// The header refresh is posted with asyncExec, so it runs later on the UI thread
			// rather than inside the model's event dispatch. SWT widgets may only be touched from
			// the UI thread.
			public void handleValidationChange(ValidationChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						updateSectionTitle(serverActionModel, title, item, imageKey);
					}
				});
			}
		};
		// The listener holds the item and title, and is removed in the dispose listener on
		// widgetComposite. Without that removal the model would keep posting updates for a
		// disposed header.
		serverActionModel.addValidationChangeListener(validationChangeListener);

		// Composite for childern
		sectionContent = new Composite(item.getControlComposite(), SWT.NONE);
		sectionContent.setLayout(new GridLayout(1, false));
		sectionContent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.BEGINNING).indent(10, 0).create());

		// Selection of this checkbox is the section's on/off state. It is initialised from
		// isAttached and isActive, and its listener further down attaches or detaches the model
		// node.
		final Button enableGroupButton = new Button(sectionContent, SWT.CHECK);
		enableGroupButton.setText(BBPUiPlugin.getResourceString("dashboardAction.customAction")); //$NON-NLS-1$

		// Composite for widgets
		final Composite widgetComposite = new Composite(sectionContent, SWT.NONE);
		widgetComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
		widgetComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(13, 0).create());

		// Enable or disable the entire section based on model
		enableGroupButton.setSelection(serverActionModel.isAttached() && serverActionModel.isActive());

		// First row of the grid: the implementation type label and combo. Every section has this
		// row.
		Label label = new Label(widgetComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("dashboardAction.type")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).create());

		// Create type combo composite
		final BBPComboComposite implementationTypeComposite = new BBPComboComposite(widgetComposite, SWT.READ_ONLY|SWT.DROP_DOWN, true, false, true) {
			// Override getValueToDisplay
			public String doGetValueToDisplay(String value) {
				// Maps a stored implementation value to its localized combo text. Any value other
				// than the four known ones yields an empty string.
				String retVal = ""; //$NON-NLS-1$
				if (value.equals("inetd")) { //$NON-NLS-1$
					retVal = BBPUiPlugin.getResourceString("dashboardAction.initdScript"); //$NON-NLS-1$
				} else if (value.equals("script")) { //$NON-NLS-1$
					retVal = BBPUiPlugin.getResourceString("dashboardAction.installedScript"); //$NON-NLS-1$
				} else if (value.equals("cmd")) { //$NON-NLS-1$
					retVal = BBPUiPlugin.getResourceString("dashboardAction.installedCmd"); //$NON-NLS-1$
				} else if (value.equals("pgm")) { //$NON-NLS-1$
					retVal = BBPUiPlugin.getResourceString("dashboardAction.installedPgm"); //$NON-NLS-1$
				}
				return retVal;
			}

			// Override getValueToStore
			@Override
			public String doGetValueToStore(int selectedIndex, String currentText) {
				// Maps a combo index back to the stored value. The order here must match the items
				// set on the combo below. For example, index 1 gives "script" on x86 but "cmd" on
				// i5. An index outside the list, such as -1 when nothing is selected, or a context
				// that is neither x86 nor i5, gives "".
				String value = ""; //$NON-NLS-1$
				// x86 handling
				if (BBPCoreUtilities.isBbpX86Context(context)) {
					if (selectedIndex == 0) {
						value = "inetd"; //$NON-NLS-1$
					} else if (selectedIndex == 1) {
						value = "script"; //$NON-NLS-1$
					}
				}
				// i5 handling
				else if (BBPCoreUtilities.isBbpI5Context(context)) {
					if (selectedIndex == 0) {
						value = "script"; //$NON-NLS-1$
					} else if (selectedIndex == 1) {
						value = "cmd"; //$NON-NLS-1$
					} else if (selectedIndex == 2) {
						value = "pgm"; //$NON-NLS-1$
					}
				}
				return value;
			}
		};

		implementationTypeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// The items are set here rather than in the composite, because they depend on the context
		// captured by this method.
		final Combo commandTypeCombo = implementationTypeComposite.getCombo();
		// Build a command type combo for x86
		if (BBPCoreUtilities.isBbpX86Context(context)) {
			// The x86 order is initd script, then installed script, matching indexes 0 and 1 in
			// doGetValueToStore.
			commandTypeCombo.setItems(new String[] {
				BBPUiPlugin.getResourceString("dashboardAction.initdScript"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("dashboardAction.installedScript")}); //$NON-NLS-1$
		}
		// Build command type combo for i5
		else if (BBPCoreUtilities.isBbpI5Context(context)) {
			// The i5 order is script, cmd, pgm, matching indexes 0 to 2 in doGetValueToStore. It
			// has no inetd entry, so the script name row never shows on i5.
			commandTypeCombo.setItems(new String[] {
				BBPUiPlugin.getResourceString("dashboardAction.installedScript"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("dashboardAction.installedCmd"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("dashboardAction.installedPgm")}); //$NON-NLS-1$
		}
		// Binding is done after the items are set, so the current model value can be matched to an
		// existing item.
		getFEFModelBinder().bind(implementationTypeComposite, serverActionModel.getImplementationModel());
		implementationTypeComposite.setAccessibleName(label);

		final Label scriptNameLabel = new Label(widgetComposite, SWT.NONE);
		scriptNameLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptName")); //$NON-NLS-1$
		scriptNameLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).create());

		// The script name row is shown by updateCommandPart only when the type is inetd.
		final BBPTextComposite scriptNameText = new BBPTextComposite(widgetComposite, SWT.BORDER, true, false, true);
		scriptNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		getFEFModelBinder().bind(scriptNameText, serverActionModel.getScriptNameModel(), true, null);
		scriptNameText.setAccessibleName(scriptNameLabel);

		// Add spacer
		final Label spacerLabel = new Label(widgetComposite, SWT.NONE);
		// The blank spacer fills the label column, so the relative path checkbox sits in the field
		// column. It is visible only for the script type.
		spacerLabel.setLayoutData(GridDataFactory.fillDefaults().create());
		spacerLabel.setText(" "); //$NON-NLS-1$

		final Button relativePathButton = new Button(widgetComposite, SWT.CHECK);
		relativePathButton.setText(BBPUiPlugin.getResourceString("dashboardAction.useRelativePath")); //$NON-NLS-1$
		// Indented by the decoration width so the checkbox lines up with the decorated fields
		// above it.
		relativePathButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(1, 1).align(SWT.FILL, SWT.BEGINNING).indent(DecoratedAbstractField.decorationWidth, 0).create());
		// Checked only when the type model holds "relative". The listener below writes "relative"
		// or "fixed" back.
		relativePathButton.setSelection(serverActionModel.getTypeModel().getValue().equals("relative")); //$NON-NLS-1$

		final Label componentLabel = new Label(widgetComposite, SWT.NONE);
		componentLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidth, SWT.DEFAULT).create());
		componentLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.component")); //$NON-NLS-1$

		// Component chooser for relative script paths. updateCommandPart shows it only when the
		// type is script and the relative checkbox is checked.
		final BBPComponentSelectionCombo componentIdComposite = new BBPComponentSelectionCombo(widgetComposite, SWT.READ_ONLY | SWT.DROP_DOWN, true, false, true, getBbpModel().getBbpSolutionModel(),
				serverActionModel.getComponentIDModel(), getEditor().getBbpEditor(), getEditor().getContext());
		componentIdComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		getFEFModelBinder().bind(componentIdComposite, serverActionModel.getComponentIDModel(), true, null);
		componentIdComposite.setAccessibleName(componentLabel);

		// Ties the validation listener's lifetime to this section's widgets.
		widgetComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				serverActionModel.removeValidationChangeListener(validationChangeListener);
			}

		});

		// The text of this label is not fixed. It depends on the implementation and path type, and
		// initializeCommandLabel sets it now and again after each type or relative-path change.
		final Label commandLabel = new Label(widgetComposite, SWT.NONE);
		commandLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidth, SWT.DEFAULT).create());
		initializeCommandLabel(serverActionModel, commandLabel);

		// Holds the path of the command or script. It is hidden for inetd, where the script name
		// field is used instead.
		final BBPTextComposite commandText = new BBPTextComposite(widgetComposite, SWT.BORDER, true, false, true);
		commandText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		getFEFModelBinder().bind(commandText, serverActionModel.getCommandModel(), true, null);
		commandText.setAccessibleName(commandLabel);

		final Label argumentsLabel = new Label(widgetComposite, SWT.NONE);
		argumentsLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptArguments")); //$NON-NLS-1$
		// The vertical span of 5 lets the label sit beside the multi-line arguments area, which
		// spans the same five rows.
		argumentsLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 5).hint(labelWidth, SWT.DEFAULT).create());

		final Composite argsComposite = new Composite(widgetComposite, SWT.NONE);
		// A two-column inner grid places the arguments text and the insert-variable button side by
		// side.
		argsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).create());
		argsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(1, 5).create());

		final BBPBusArgumentsComposite argumentsText = new BBPBusArgumentsComposite(argsComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, true, true, false);
		argumentsText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(1, 5).hint(SWT.DEFAULT, 80).create());
		// Arguments are bound with the same binder as the other fields, using this overload's
		// extra options.
		getFEFModelBinder().bind(argumentsText, serverActionModel.getArgumentsModel(), null, true, null, 300);
		argumentsText.setAccessibleName(argumentsLabel);

		// Opens a one-page wizard for choosing a shared bus attribute, then inserts its formatted
		// address into the arguments text.
		final Button addBusAttributeButton = new Button(argsComposite, SWT.PUSH);
		addBusAttributeButton.setText(BBPUiPlugin.getResourceString("insertVariableButton"));
		addBusAttributeButton.setLayoutData(GridDataFactory.fillDefaults().create());
		addBusAttributeButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// performFinish always returns true, so Finish closes the dialog. The chosen
				// address is read from the page afterwards.
				Wizard wizard = new Wizard() {
					/**
					 * @see org.eclipse.jface.wizard.Wizard#performFinish()
					 */
					public boolean performFinish() {
						return true;
					}

				};
				// The page lists attributes from the solution model's bus.
				BusAttributeSelectionPage basp = new BusAttributeSelectionPage(
					"Add shared data",
					"com.ibm.bbp.doc.Add_variable_context",
					BBPUiPlugin.getResourceString("dashboardAction.selectVariableTitle"),
					BBPUiPlugin.getResourceString("dashboardAction.selectVariableDescription"),
					getBbpSolutionModel().getBus());
				wizard.addPage(basp);

				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				wizard.setWindowTitle(BBPUiPlugin.getResourceString("dashboardAction.selectVariableWizardTitle"));
				// The dialog is modal, so open() returns only after the user closes it.
				int rc = dialog.open();
				// Insertion happens only on OK. StyledText.insert replaces the current selection,
				// or inserts at the caret when nothing is selected.
				if (rc == Window.OK) {
					argumentsText.getStyledTextField().getStyledText().insert(AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
				}
			}
		});

		final Label timeoutLabel = new Label(widgetComposite, SWT.NONE);
		timeoutLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.timeout")); //$NON-NLS-1$
		timeoutLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).create());

		final BBPSpinnerComposite timeoutSpinner = new BBPSpinnerComposite(widgetComposite, SWT.BORDER | SWT.WRAP, true, false, true);

		// Timeout number spinner: min 1, max 300
		timeoutSpinner.getSpinner().setMaximum(300);
		// The timeout range is 1 to 300. The maximum is raised first, since Spinner ignores a
		// minimum that is not below the current maximum.
		timeoutSpinner.getSpinner().setMinimum(1);
		
		timeoutSpinner.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// The binder keeps the spinner and the timeout model in sync.
		getFEFModelBinder().bind(timeoutSpinner, serverActionModel.getTimeoutModel());
		timeoutSpinner.setAccessibleName(timeoutLabel);

		// If this section will have a pollTime field on it, add it here
		if (includePollTimeField) {

			// Only the status section passes includePollTimeField, so only it gets a polling
			// interval row.
			final Label pollTimeLabel = new Label(widgetComposite, SWT.NONE);
			pollTimeLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.pollingInterval")); //$NON-NLS-1$
			pollTimeLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth, SWT.DEFAULT).create());

			final BBPSpinnerComposite pollTimeSpinner = new BBPSpinnerComposite(widgetComposite, SWT.BORDER | SWT.WRAP, true, false, true);

			// Poll Time number spinner: min 10, max 300
			pollTimeSpinner.getSpinner().setMaximum(300);
			// The polling range is 10 to 300, so the interval can never be set below 10.
			pollTimeSpinner.getSpinner().setMinimum(10);

			pollTimeSpinner.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(1, 1).align(SWT.FILL, SWT.BEGINNING).create());
			getFEFModelBinder().bind(pollTimeSpinner, serverActionModel.getPollTimeModel());
			pollTimeSpinner.setAccessibleName(pollTimeLabel);
		}

		// If this section will have an autostart button on it, add it here
		if (includeAutostart) {
			// Only the start section in an i5 context gets this checkbox. It spans both columns,
			// and it is synced to the model by hand rather than through the binder.
			final Button autostartButton = new Button(widgetComposite, SWT.CHECK);
			autostartButton.setText(BBPUiPlugin.getResourceString("dashboardAction.runOnStartup")); //$NON-NLS-1$
			autostartButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).create());
			// The model stores the flag as a string. It is read once here, so later model changes
			// made elsewhere are not reflected in the checkbox.
			String value = (String) serverActionModel.getAutostartModel().getValue();
			// Any stored value other than "true" leaves the box unchecked.
			autostartButton.setSelection(value.equals(Boolean.toString(true)));
			autostartButton.addSelectionListener(new SelectionAdapter() {
				// Add listener
				public void widgetSelected(SelectionEvent e) {
					// Writes "true" or "false" as a string, matching the form read above.
					serverActionModel.getAutostartModel().setValue(Boolean.toString(autostartButton.getSelection()));
				}
			});

		}

		// If this section will have an autostop button on it, add it here
		if (includeAutostop) {
			// Only the stop section in an i5 context gets this checkbox. It is handled like the
			// autostart checkbox, with a one-time read and a listener that writes "true" or
			// "false".
			final Button autostopButton = new Button(widgetComposite, SWT.CHECK);
			autostopButton.setText(BBPUiPlugin.getResourceString("dashboardAction.runOnStop")); //$NON-NLS-1$
			autostopButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).create());
			String value = (String) serverActionModel.getAutostopModel().getValue();
			autostopButton.setSelection(value.equals(Boolean.toString(true)));
			autostopButton.addSelectionListener(new SelectionAdapter() {
				// Add listener
				public void widgetSelected(SelectionEvent e) {
					serverActionModel.getAutostopModel().setValue(Boolean.toString(autostopButton.getSelection()));
				}
			});

		}

		// If this section will have a run on stop for backup button on it, add it here
		if (includeStopForBackup) {
			// Only the stop section in an x86 context gets this row. It binds to the server
			// application model's stop-for-backup model, not to this action's model.
			final BBPCheckboxComposite runBeforeBackupComposite = new BBPCheckboxComposite(widgetComposite, SWT.NONE, true, false, false);
			// Set the checkbox text
			((DecoratedCheckboxField) runBeforeBackupComposite.getField()).setText(BBPUiPlugin.getResourceString("dashboardAction.runBeforeBackup"));
			// A negative indent of one decoration width shifts the checkbox left.
			runBeforeBackupComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).indent(DecoratedAbstractField.decorationWidth * -1, 0).create());

			AbstractModel backupModel = getBbpModel().getServerApplicationModel().getStopForBackupX86Model();

			getFEFModelBinder().bind(runBeforeBackupComposite, backupModel);
		}

		// The initial call makes row visibility match the combo's current selection before any
		// user event.
		updateCommandPart(implementationTypeComposite, scriptNameLabel, scriptNameText, spacerLabel, relativePathButton, componentLabel, componentIdComposite, commandLabel, commandText, argumentsLabel, argsComposite,
				addBusAttributeButton);
		// On every type change, rows are shown or hidden to match the new type.
		commandTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateCommandPart(implementationTypeComposite, scriptNameLabel, scriptNameText, spacerLabel, relativePathButton, componentLabel, componentIdComposite, commandLabel, commandText, argumentsLabel,
						argsComposite, addBusAttributeButton);
			}
		});

		// Stores the path type, relabels the command field, then re-runs the visibility update,
		// because the component row depends on this checkbox.
		relativePathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				serverActionModel.getTypeModel().setValue(relativePathButton.getSelection() ? "relative" : "fixed"); //$NON-NLS-1$ //$NON-NLS-2$
				initializeCommandLabel(serverActionModel, commandLabel);
				updateCommandPart(implementationTypeComposite, scriptNameLabel, scriptNameText, spacerLabel, relativePathButton, componentLabel, componentIdComposite, commandLabel, commandText, argumentsLabel,
						argsComposite, addBusAttributeButton);

			}
		});

		// If run type selection changes I need to attach or detach node
		implementationTypeComposite.getCombo().addSelectionListener(new SelectionAdapter() {
			// This listener reads the implementation model, so it relies on the binding having
			// stored the new selection by the time it runs. For "script" the type node is
			// attached; for every other type it is detached, so no path type is kept for them.
			public void widgetSelected(SelectionEvent e) {
				if (serverActionModel.getImplementationModel().getValue().equals("script")) //$NON-NLS-1$
					serverActionModel.getTypeModel().attachNode();
				else
					serverActionModel.getTypeModel().detachNode();
				// Switching to cmd or pgm changes the label to the IFS path name text, whatever
				// the path type.
				initializeCommandLabel(serverActionModel, commandLabel);
			}
		});

		// If this section will have a run order field to it, add it here
		if (includeOrderField) {
			// Start, stop and restart get this checkbox. Checked means "before" and unchecked
			// means "after".
			final Button orderButton = new Button(widgetComposite, SWT.CHECK);
			orderButton.setText(BBPUiPlugin.getResourceString("dashboardAction.runBefore")); //$NON-NLS-1$
			orderButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).create());
			// Initialize run order via value in model
			boolean selected = true;
			// Only an exact "after" leaves the box unchecked. Any other value, including empty,
			// shows it checked.
			if (serverActionModel.getExecutionOrderModel().getValue().equals("after")) { //$NON-NLS-1$
				selected = false;
			}
			orderButton.setSelection(selected);

			orderButton.addSelectionListener(new SelectionAdapter() {
				// Add selection listener
				public void widgetSelected(SelectionEvent e) {
					String value = orderButton.getSelection() ? "before" : "after"; //$NON-NLS-1$ //$NON-NLS-2$
					serverActionModel.getExecutionOrderModel().setValue(value);
				}
			});
		}

		// Turning the section on or off changes both the widgets and the model tree.
		enableGroupButton.addSelectionListener(new SelectionAdapter() {
			// Add selection listener
			public void widgetSelected(SelectionEvent e) {
				// Applies the new enabled state to every widget in the section.
				boolean enabled = enableGroupButton.getSelection();
				enableComposite(widgetComposite, enabled);
				if (enabled) {
					// On enable, the node is attached and validated at once, and the component
					// combo is re-initialised.
					serverActionModel.attachNode();
					// Force the validation
					serverActionModel.validate();
					componentIdComposite.initialize();
				} else {
					// On disable, the node is detached and its validation status is refreshed.
					serverActionModel.detachNode();
					serverActionModel.updateValidationStatus();
				}
				// Called in both branches, after the node is attached or detached, to report the
				// content change.
				serverActionModel.handleContentChange(null);
			}
		});

		// Sets the initial header. Later updates come only from the validation listener.
		updateSectionTitle(serverActionModel, title, item, imageKey);
		// Widgets start enabled only when the custom action checkbox is checked.
		enableComposite(widgetComposite, enableGroupButton.getSelection());
		// A section opens expanded only when its custom action is on. Inactive sections start
		// collapsed.
		item.setExpanded(enableGroupButton.getSelection());
	}

	/**
	 * Chooses the command field label. If the implementation is pgm or cmd, it uses the IFS path
	 * name text. Otherwise the type model picks the text: "relative" gives the relative script
	 * path text, and any other value gives the script path text. For example, "script" with
	 * "relative" shows the relative script path label.
	 */
	private void initializeCommandLabel(ServerActionModel serverActionModel, Label commandLabel) {
		String implementation = (String) serverActionModel.getImplementationModel().getValue();
		String commandLabelText = ""; //$NON-NLS-1$
		if (implementation.equals("pgm") || implementation.equals("cmd")) { //$NON-NLS-1$ //$NON-NLS-2$
			commandLabelText = BBPUiPlugin.getResourceString("dashboardAction.ifsPathName"); //$NON-NLS-1$
		} else {
			commandLabelText = serverActionModel.getTypeModel().getValue().equals("relative") ? BBPUiPlugin.getResourceString("dashboardAction.relativeScriptPath") : BBPUiPlugin.getResourceString("dashboardAction.scriptPath"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// New text can change the label's preferred size, so it is re-laid out through page right
		// after.
		commandLabel.setText(commandLabelText);
		page.layout(new Control[] {
			commandLabel
		});
	}

	/**
	 * Shows or hides the optional rows for the current type. inetd shows only the script name.
	 * script shows the spacer, relative checkbox, command and arguments, plus the component row
	 * when relative is checked. cmd and pgm show command and arguments. Each control gets both
	 * exclude and setVisible: with exclude alone a control would still be drawn, and with
	 * setVisible alone an empty gap would remain.
	 */
	private void updateCommandPart(BBPComboComposite implementationTypeComposite, Label scriptNameLabel, BBPTextComposite scriptNameText, Label spacerLabel, Button relativePathButton, Label componentIdLabel,
			BBPComboComposite componentIdComposite, Label commandLabel, BBPTextComposite commandText, Label argsLabel, Composite argsComposite, Button addBusAttributeButton) {
		Combo typeCombo = implementationTypeComposite.getCombo();
		// The type comes from the combo's current index through doGetValueToStore, not from the
		// model. With i5 and index 0 this gives "script". An empty result hides every optional row
		// except command and arguments.
		String type = implementationTypeComposite.doGetValueToStore(typeCombo.getSelectionIndex(), typeCombo.getText());

		boolean isCustomScript = type.equals("script"); //$NON-NLS-1$
		boolean isInetD = type.equals("inetd"); //$NON-NLS-1$
		// The relative state counts only for the script type, so a stale checked box is ignored
		// after switching to cmd or pgm.
		boolean isRelative = isCustomScript && relativePathButton.getSelection();

		((GridData) scriptNameLabel.getLayoutData()).exclude = !isInetD;
		scriptNameLabel.setVisible(isInetD);
		((GridData) scriptNameText.getLayoutData()).exclude = !isInetD;
		scriptNameText.setVisible(isInetD);

		((GridData) spacerLabel.getLayoutData()).exclude = !isCustomScript;
		spacerLabel.setVisible(isCustomScript);
		((GridData) relativePathButton.getLayoutData()).exclude = !isCustomScript;
		relativePathButton.setVisible(isCustomScript);

		((GridData) componentIdLabel.getLayoutData()).exclude = !isRelative;
		componentIdLabel.setVisible(isRelative);
		((GridData) componentIdComposite.getLayoutData()).exclude = !isRelative;
		componentIdComposite.setVisible(isRelative);

		((GridData) commandLabel.getLayoutData()).exclude = isInetD;
		commandLabel.setVisible(!isInetD);
		((GridData) commandText.getLayoutData()).exclude = isInetD;
		commandText.setVisible(!isInetD);

		((GridData) argsLabel.getLayoutData()).exclude = isInetD;
		argsLabel.setVisible(!isInetD);
		((GridData) argsComposite.getLayoutData()).exclude = isInetD;
		argsComposite.setVisible(!isInetD);
		
		((GridData) addBusAttributeButton.getLayoutData()).exclude = isInetD;
		addBusAttributeButton.setVisible(!isInetD);

		// Lists every toggled control so that all their ancestors up to page are re-laid out in
		// one pass.
		page.layout(new Control[] {
			implementationTypeComposite.getCombo(),
			scriptNameLabel,
			scriptNameText,
			spacerLabel,
			relativePathButton,
			componentIdLabel,
			componentIdComposite,
			commandLabel,
			commandText,
			argsLabel,
			argsComposite,
			addBusAttributeButton});
	}

	/**
	 * Rebuilds the header. An invalid model appends the errors text, swaps in the error variant of
	 * the image from COMPOSITE_ERROR_IMAGES_MAP, and turns the text red. A valid model whose
	 * validator severity is -1 appends the incomplete text and keeps the normal image and colour.
	 */
	private void updateSectionTitle(ServerActionModel serverActionModel, final String title, final BBPExpandItem item, final String imageKey) {
		String newTitle = title;
		Image image = BBPImageManager.getImage(imageKey);
		// The default foreground colour is used for the valid and incomplete states.
		Color textColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		if (!serverActionModel.isValid()) {
			newTitle = newTitle + " " + BBPUiPlugin.getResourceString("sectionHasErrors"); //$NON-NLS-1$ //$NON-NLS-2$
			image = BBPImageManager.getImage(BBPImageManager.COMPOSITE_ERROR_IMAGES_MAP.get(imageKey));
			textColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		} else if (serverActionModel.getValidator().getSeverity() == -1) {
			newTitle = newTitle + " " + BBPUiPlugin.getResourceString("sectionIsIncomplete"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Update the section header
		if (item.getImage() != image) {
			// The image is replaced only when a different one is chosen.
			item.setImage(image);
		}
		if (!item.getText().equals(newTitle)) {
			// The text is compared first so that repeated validation events with no real change do
			// no work. The colour is set along with the text.
			item.setText(newTitle);
			item.setHeaderColor(textColor);
		}
	}

	/**
	 * @see com.ibm.bbp.sdk.ui.pages.BBPEditorPage#initializeNavigatorItem()
	 */
	@Override
	public void initializeNavigatorItem() {
		// add specific listeners for this editor page
		getModelTracker().addModel(getBbpModel().getServerActionsModel());
	}

	/**
	 * Enables or disables the control and all of its children.
	 */
	public void enableComposite(Control c, boolean enabled) {
		// Sets the enabled state on the control and then, depth first, on all its descendants.
		c.setEnabled(enabled);
		if (c instanceof BBPAbstractComposite) {
			((BBPAbstractComposite) c).getField().modifyText(null);
		}

		if (c instanceof Composite) {
			Control children[] = ((Composite) c).getChildren();

			for (int i = 0; i < children.length; i++) {

				// Recurses into every child, so nested composites such as the arguments composite
				// are covered too.
				enableComposite(children[i], enabled);

			}
		}

	}

	private BBPModel getBbpModel() {
		return bbpModel;
	}

	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	private BBPSolutionModel getBbpSolutionModel() {
		return this.bbpSolutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

	private FEFModelBinder getFEFModelBinder() {
		// The binder belongs to the editor, so bindings made on this page go through the same
		// binder as the editor's other pages.
		return getEditor().getFEFModelBinder();
	}
}
