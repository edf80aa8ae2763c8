package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.pages.MonitorLogFilesPage;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The log files monitor Symptom Checklist wizard uses one single wizard for all
 * of the wizard's pages. This page collects the title, description, severity and
 * target platforms, and is followed by the SymptomMonitorLogSelectLogPage page.
 * 
 */
@SuppressWarnings("restriction")
public class SymptomMonitorLogTitleDescriptionPage extends EasyWizardPage {
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	public  static final String PAGE_ID = "SymptomMonitorLogTitleDescriptionPage";
	private BBPModel bbpModel;
	private final BBPContextEditor contextEditor;

	private BBPTextComposite titleComposite;
	private BBPTextComposite descriptionComposite;
	private BBPComboComposite severityComposite;

	private Button                  slesButton;
	private Button                  iButton;
	private boolean                 projectSupportsSles = false;
	private boolean                 projectSupportsI    = false;

	private final Definition definition;

	/**
	 * Creates an instance.
	 *
	 * @param pageName The name of this page.
	 * @param bbpModel The Model object
	 * @param def  The workspace main definition for our symptoms checklist
	 * @param editor The context editor for contexts that appear in this page
	 * @param edtMode Whether an existing symptom is being edited
	 */
	public SymptomMonitorLogTitleDescriptionPage(final String pageName,
			final BBPModel bbpModel,
			final Definition def,
			final BBPContextEditor editor,
			final boolean edtMode) {
		super(pageName, "Problem_Determination_Define_Problem_Properties_context"); //$NON-NLS-1$

		this.setBbpModel(bbpModel);
		this.contextEditor = editor;
		this.definition = def;

		this.editMode = edtMode;

		// A platform counts as supported when any editor context contains "x86" (SLES) or "i5"
		// (i). These flags set the initial checkbox state and decide whether the platform group is
		// shown.
		final List<String> supportedPlatforms = contextEditor.getAllEditorContexts();
		for (String platformString: supportedPlatforms) {
			if (platformString.contains("x86")) {
				this.projectSupportsSles = true;
			} else if (platformString.contains("i5")) {
				this.projectSupportsI = true;
			}
		}
	}

	/**
	 * The controls are built before the title and description are set. The title and description
	 * come from plugin resource strings.
	 */
	public void doCreateControl(Composite parent) {
		createComposite(parent);
		setTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleDescriptionTitle"));
		setDescription(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleDescriptionDescription"));
	}

	/**
	 * Creates all of the visual fields in this page.
	 *
	 * @param parent is the parent composite for our new children.
	 */
	private void createComposite(final Composite parent) {
		// Two columns: labels on the left, input controls on the right. The platform group spans
		// both columns.
		parent.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.create());
		parent.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.create());

		createTitlePart(parent);
		createDescriptionPart(parent);
		createPriorityPart(parent);

		final Group targetPlatformGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		targetPlatformGroup.setLayout(new GridLayout(1, false));
		targetPlatformGroup.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 1)
				.grab(true, true)
				.align(SWT.FILL, SWT.FILL)
				.create());
		targetPlatformGroup.setText(BBPUiPlugin.getResourceString("targetPlatforms"));

		slesButton = new Button(targetPlatformGroup, SWT.CHECK);
		slesButton.setSelection(projectSupportsSles);
		slesButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionSLES"));
		slesButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				checkForError();
			}
		});

		iButton = new Button(targetPlatformGroup, SWT.CHECK);
		iButton.setSelection(projectSupportsI);
		iButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionI"));
		iButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				checkForError();
			}
		});

		// if project doesnt support both platforms, then hide the checkboxes
		if (! projectSupportsSles || ! projectSupportsI) {
			// The checkboxes keep their initial selection while hidden, and doExitPanelActions and
			// performFinish still read them. A single-platform project therefore gets that
			// platform without being asked.
			targetPlatformGroup.setVisible(false);
		}

		// The layout is refreshed after all children are added so the hidden group and the size
		// hints take effect.
		parent.layout();
	}

	/**
	 * Creates the user input component within this wizard page that is responsible for the title
	 * selection of an Symptom Checklist definition.
	 *
	 * @param pageComposite is the parent composite for this composites children.
	 */
	private void createTitlePart(final Composite pageComposite) {
		// Setup the label...
		final Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardDefinitionTitle"));
		label.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.BEGINNING, SWT.BEGINNING)
					.create());

		this.titleComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, true);
		this.titleComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.BEGINNING)
				.create());

		// Setup the text value..
		this.titleComposite.getTextField().setText(this.definition.getName());
		// Titles are capped at 64 characters. Leading and trailing spaces are trimmed when saved,
		// and a blank title leaves the page incomplete.
		this.titleComposite.getTextField().setTextLimit(64);
		this.titleComposite.getTextField().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent arg0) {
				// Revalidation runs on every keystroke so the wizard buttons track
				// doIsPageComplete.
				updateButtons();
			}
		});

		// Set the label to be specifically associated with the text widget.
		this.titleComposite.setAccessibleName(label);
	}

	/**
	 * Creates the user input component within this wizard page that is responsible for the description
	 * selection of an Symptom Checklist definition.
	 *
	 * @param pageComposite is the parent composite for this composites children.
	 */
	private void createDescriptionPart(final Composite pageComposite) {
		// Setup the label...
		final Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardDefinitionDescription"));
		label.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.BEGINNING, SWT.BEGINNING)
					.create());

		this.descriptionComposite = new BBPTextComposite(pageComposite, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER, true, true, true);
		this.descriptionComposite.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false)
					.align(SWT.FILL, SWT.BEGINNING)
					.hint(400, 100)
					.create());

		// Setup the text value..
		this.descriptionComposite.getTextField().setText(this.definition.getDescription());
		// Descriptions are capped at 512 characters and trimmed when saved. A blank description
		// leaves the page incomplete.
		this.descriptionComposite.getTextField().setTextLimit(512);
		this.descriptionComposite.getTextField().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent arg0) {
				updateButtons();
			}
		});

		// Set the label to be specifically associated with the text widget.
		this.descriptionComposite.setAccessibleName(label);
	}

	/**
	 * Creates the user selection for the priority of the Symptom Checklist.
	 *
	 * @param pageComposite is the parent composite for this composites children.
	 */
	private void createPriorityPart(final Composite pageComposite) {
		// Setup the label...
		final Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsSeverity"));
		label.setLayoutData(GridDataFactory.fillDefaults()
					.align(SWT.BEGINNING, SWT.BEGINNING)
					.create());

		this.severityComposite = new BBPComboComposite(pageComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
		this.severityComposite.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.create());

		// Adds a selection for warning and select it by default.
		final Combo combo = this.severityComposite.getCombo();

		// Add the 3 severity levels
		String  text;

		// error
		text = BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleDescriptionError");
		combo.add(text);
		combo.setData(text, "symptomMonitorLogsWizardTitleDescriptionError");
		if (MonitorLogFilesPage.isError(this.definition)) {
			// This selects the item just added. If more than one severity test matches the
			// definition, the last one added wins.
			combo.select(combo.getItemCount() - 1);
		}

		// warning
		text = BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleDescriptionWarning");
		combo.add(text);
		combo.setData(text, "symptomMonitorLogsWizardTitleDescriptionWarning");
		if (MonitorLogFilesPage.isWarning(this.definition)) {
			combo.select(combo.getItemCount() - 1);
		}

		// info
		text = BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleDescriptionInfo");
		combo.add(text);
		combo.setData(text, "symptomMonitorLogsWizardTitleDescriptionInfo");
		if (MonitorLogFilesPage.isInfo(this.definition)) {
			combo.select(combo.getItemCount() - 1);
		}


		// Index 1 is the warning entry, added second above.
		if (combo.getSelectionIndex() == -1) {
			// none selected?
			combo.select(1);
		}

		this.severityComposite.getCombo().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				checkForError();
			}
		});

		// Set the label to be specifically associated with the combo widget.
		this.severityComposite.setAccessibleName(label);
	}

	@Override
	public void doPostEnterPanelActions() {
		final Definition.Platform[] platforms = this.definition.getPlatforms();

		// Without stored platforms, the checkboxes keep the defaults derived from the project's
		// contexts.
		if ((platforms == null) || (platforms.length < 1)) {
			return;
		}

		// Clear platform selections
		slesButton.setSelection(false);
		iButton.setSelection(false);
		for (final Definition.Platform platform: platforms) {
			if ((slesButton != null)
					&& ((platform == Definition.Platform.ALL) || (platform == Definition.Platform.LINUX))) {
				slesButton.setSelection(true);
			}
			if ((iButton != null)
					&& ((platform == Definition.Platform.ALL) || (platform == Definition.Platform.OS400))) {
				iButton.setSelection(true);
			}
		}

		return;
	}

	private void checkForError() {
		/**
		 * This method checks to ensure that this
		 * platform selection is valid and
		 * displays the appropriate error.
		 */
		String errorMessage = null;
		boolean linuxSelected = false;
		boolean iSelected = false;

		if (slesButton != null) {
			if (slesButton.getSelection()) linuxSelected = true;
		}

		if (iButton != null) {
			if (iButton.getSelection()) iSelected = true;
		}

		if (! (linuxSelected || iSelected)) {
			errorMessage = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionErrorNoPlatform"); //$NON-NLS-1$
		}

		// A null message clears any earlier no-platform error once a box is selected again.
		setErrorMessage(errorMessage);

		updateButtons();
	}

	/**
	 * Nothing is written here. Name, description and platforms are written in doExitPanelActions,
	 * and priority is written in performFinish.
	 */
	public IStatus setModelValues() {
		return Status.OK_STATUS;
	}

	/*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    @Override
	public IWizardPage getNextPage() {
        // Navigation is fixed: the log selection page always follows, looked up by its page name
        // in the shared wizard.
        return getWizard().getPage("SymptomMonitorLogSelectLogPage");
    }

	@Override
	public boolean doExitPanelActions() {
		final Definition.Platform[] platforms;

		if ((iButton != null)
				&& (slesButton != null)
				&& iButton.getSelection()
				&& slesButton.getSelection()) {

			// Both platforms selected.
			platforms = new Definition.Platform[2];
			platforms[0] = Definition.Platform.LINUX;
			platforms[1] = Definition.Platform.OS400;

		} else {
			// Just one is selected
			platforms = new Definition.Platform[1];

			// The null checks let this run even if the controls were never created.
			if ((slesButton != null) && (slesButton.getSelection())) {
				platforms[0] = Definition.Platform.LINUX;
			} else {
				platforms[0] = Definition.Platform.OS400;
			}
		}
		this.definition.setPlatforms(platforms);

		this.definition.setName(this.titleComposite.getTextField().getText().trim());
		this.definition.setDescription(this.descriptionComposite.getTextField().getText().trim());

		return true;
	}

	public boolean doIsPageComplete() {
		// Ensure that the model has been fully defined.
		if (this.titleComposite.getTextField().getText().trim().length() == 0) {
			return false;
		}

		if (this.descriptionComposite.getTextField().getText().trim().length() == 0) {
			return false;
		}

		if (this.severityComposite.getCombo().getSelectionIndex() == -1) {
			return false;
		}

		// no pending messages or errors?
		if ((getMessage() != null) ||
			(getErrorMessage() != null)) {
			return false;
		}

		return true;
	}

	/**
	 *
	 * @return the BBPModel
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 *
	 * @param bbpModel the BBPModel
	 */
	public void setBbpModel(final BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	public boolean performFinish() {
		// Name and description are written again here, and so are the platforms below. This
		// ensures finishing from this page saves current values even if doExitPanelActions did not
		// run.
		this.definition.setName(this.titleComposite.getTextField().getText().trim());
		this.definition.setDescription(this.descriptionComposite.getTextField().getText().trim());

		// Re-set the priority based upon the combo selection
		// If in edit mode, then we must not alter the priority, however, if
		//      user changes the priority, then we need to reset based on the
		//      requested level chosen.

		final Combo    combo;
		combo = this.severityComposite.getCombo();
		// getSelectionIndex cannot be -1 here, because createPriorityPart always selects an item,
		// falling back to index 1.
		final String warningLevel = (String) combo.getData(combo.getItem(combo.getSelectionIndex()));

		// Each severity owns a priority band: error 50 to 100, warning 30 to 49, info 0 to 29. A
		// definition placed in a band starts at the band's top, or one below the last listed
		// definition.
		short  maxPriority = 49;
		short  minPriority = 30;
		ArrayList<Definition> priorityList;
		// The comparison is by reference. It matches only because the combo data were stored from
		// these same string literals in createPriorityPart, so those setData values must stay the
		// identical constants.
		if (warningLevel == "symptomMonitorLogsWizardTitleDescriptionError") {
			priorityList = MonitorLogFilesPage.getErrorItems(this.definition.getCatalog());
			maxPriority = 100;
			minPriority = 50;
		} else if (warningLevel == "symptomMonitorLogsWizardTitleDescriptionWarning") {
			priorityList = MonitorLogFilesPage.getWarningItems(this.definition.getCatalog());
			maxPriority = 49;
			minPriority = 30;
		} else {
			priorityList = MonitorLogFilesPage.getInfoItems(this.definition.getCatalog());
			maxPriority = 29;
			minPriority = 0;
		}

		final boolean  defInList;
		// The definition is removed so it is not counted as its own predecessor. The result also
		// tells whether it was already in the chosen severity band.
		defInList = priorityList.remove(this.definition);

		// In edit mode, a definition still in the same band keeps its priority. Changing the
		// severity, or creating a new definition, reassigns it.
		if (defInList && this.editMode) {
			// leave the priority alone, unless user changed severity level
		} else {
			// reset the priority based on the new selected severity level
			if (priorityList.size() == 0) {
				// With no other definitions of this severity, the band maximum is used, for
				// example 100 for error.
				this.definition.setPriority(maxPriority, "");
			} else {
				final Definition lastDef = priorityList.get(priorityList.size() - 1);

				short priority = lastDef.getPriority();
				// The priority never drops below the band minimum. For example, if the last
				// warning is at 35, this one gets 34; if the last is already at 30, this one also
				// gets 30.
				if (priority > minPriority) priority--;

				this.definition.setPriority(priority, "");
			}
		}

		// Set the test machines, based on which are selected
		final Definition.Platform[] platforms;

		if ((iButton != null)
				&& (slesButton != null)
				&& iButton.getSelection()
				&& slesButton.getSelection()) {

			// Both platforms selected.
			platforms = new Definition.Platform[2];
			platforms[0] = Definition.Platform.LINUX;
			platforms[1] = Definition.Platform.OS400;

		} else {
			// Just one is selected
			platforms = new Definition.Platform[1];

			if ((slesButton != null) && (slesButton.getSelection())) {
				platforms[0] = Definition.Platform.LINUX;
			} else {
				platforms[0] = Definition.Platform.OS400;
			}
		}
		this.definition.setPlatforms(platforms);

		return true;
	}


	/** Whether this page edits an existing symptom (true) or creates a new one (false). */
	private boolean editMode = false;
	public boolean isEditMode() {
		return editMode;
	}
	public void setEditMode(final boolean editMode) {
		this.editMode = editMode;
	}
}
