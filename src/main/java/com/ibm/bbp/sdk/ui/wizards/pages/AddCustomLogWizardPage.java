/*
 * Builds a wizard page that binds a custom log to a solution component through a component, a
 * relative or absolute ("fixed") path, a log adapter file and a monitoring frequency. The widget
 * listeners copy each choice into plain string fields, and the public getters expose those fields.
 * The type drives most of the page: it filters the original component list into componentList,
 * picks the path validator and decides which combo entry may stay selected. A non-null
 * CustomLogModel prefills the widgets for editing; otherwise defaults apply. doIsPageComplete
 * checks the stored values in a fixed order and reports only the first problem.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.models.IValidator;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedComboField;
import com.ibm.eec.fef.ui.decorated.DecoratedSpinnerField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class AddCustomLogWizardPage extends EasyWizardPage {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	private DecoratedTextField customPathText;

	private DecoratedTextField customGLAText;

	private DecoratedSpinnerField customMonitorFrequencySpinner;

	private DecoratedComboField customComponentCombo;

	private Button relativeButton;

	private Button absoluteButton;

	/**
	 * Only one of these two validators sits on the path field at a time; the radio buttons swap
	 * them when the type changes, and relative is the starting choice.
	 */
	private Validator absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();

	private Validator relativePathValidator = ValidatorFactory.getNewRelativePathValidator();

	/**
	 * Set from the combo's selection index, so it only ever holds the id of an entry in the
	 * current componentList.
	 */
	private String componentId;

	/**
	 * Holds "relative" or "fixed"; callers go through getType, which turns null or blank into
	 * "relative".
	 */
	private String type;

	/**
	 * Mirrors the read-only adapter field, which the browse button fills with only the file name
	 * of the chosen .adapter file.
	 */
	private String adapterURI;

	private String frequency;

	private String path;

	private Composite customComposite;

	private CustomLogModel customLogModel;

	/**
	 * The caller's unfiltered components; componentList is rebuilt from it on every type change,
	 * and the combo items follow componentList index for index.
	 */
	private List<ISolutionComponent> originalComponentList;

	private List<ISolutionComponent> componentList;

	/**
	 * Each row fills three grid cells: a label, a field and either a button or an empty filler
	 * label.
	 */
	private static final int NUM_COLUMNS = 3;

	private BBPSolutionModel bbpSolutionModel;

	private BBPModel bbpModel;

	/**
	 * 
	 * @param pageId
	 * @param bbpSolutionModel
	 * @param componentList
	 */
	public AddCustomLogWizardPage(final String pageId, final List<ISolutionComponent> componentList, final BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		// The help context id is fixed for this page, so callers supply only the page id.
		super(pageId, "Problem_Determination_Specify_Custom_Log_to_Monitor_context"); //$NON-NLS-1$
		setOriginalComponentList(componentList);
		setBbpModel(bbpModel);
		setBbpSolutionModel(bbpSolutionModel);
	}

	/**
	 * 
	 * @param pageId
	 * @param componentList
	 * @param monitoringModel
	 * @param bbpSolutionModel
	 * @param bbpModel
	 * @param customLogModel
	 */
	public AddCustomLogWizardPage(final String pageId, final List<ISolutionComponent> componentList, final ProblemMonitoringModel monitoringModel, final BBPSolutionModel bbpSolutionModel, BBPModel bbpModel,
			CustomLogModel customLogModel) {
		// Type and component id are copied before any widget exists because the component filter
		// and the initial combo selection both depend on them.
		this(pageId, componentList, bbpSolutionModel, bbpModel);
		setCustomLogModel(customLogModel);
		setType(customLogModel.getType());
		setComponentId(customLogModel.getComponentId());
	}

	/**
	 * @see EasyWizardPage#doCreateControl(Composite)
	 */
	@Override
	public void doCreateControl(final Composite parent) {
		createComposite(parent);
		setDescription(BBPUiPlugin.getResourceString("addCustomLog.description")); //$NON-NLS-1$
		setTitle(BBPUiPlugin.getResourceString("addCustomLog.title")); //$NON-NLS-1$
	}

	private void createComposite(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		customComposite = new Composite(parent, SWT.NONE);
		customComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
		customComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(500, SWT.DEFAULT).create());

		// Order matters: the combo is built while the type may still be the relative default, and
		// the path field must exist before createTypeField, which calls setValidator and validate
		// on it and then refilters the combo for the final type.
		createCustomComponentField(customComposite);
		createCustomPathField(customComposite);
		createTypeField(customComposite);
		createCustomGLAField(customComposite);
		createCustomMonitorFrequencyField(customComposite);
	}

	private void createCustomComponentField(Composite parent) {
		String labelText;
		Label label;

		label = new Label(parent, SWT.NONE);
		labelText = BBPUiPlugin.getResourceString("addCustomLog.component"); //$NON-NLS-1$
		label.setText(labelText);

		// Read-only, so a selection can only be one of the titles taken from componentList.
		customComponentCombo = new DecoratedComboField(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		customComponentCombo.setRequired(true);
		customComponentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Initialize component list, and populate the combo.
		initializeComponentCombo();

		// Force the validation state to update when the combo is modified.
		customComponentCombo.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Items were added in componentList order, so the index maps straight to a
				// component; -1 means nothing is selected and the stored id is left unchanged.
				int index = customComponentCombo.getCombo().getSelectionIndex();
				if (index != -1) {
					setComponentId(getComponentList().get(index).getId());
					getContainer().updateButtons();
				}
			}
		});
		BBPCoreUtilities.setAccessibleName(customComponentCombo.getControl(), label.getText());

		// Filler for the third column so the next row starts at the left again.
		new Label(parent, SWT.NONE);
	}

	/**
	 * Helper method for populating the component combo.
	 */
	private void initializeComponentCombo() {
		// Access the 'real' combo within the decorated field.
		Combo combo = customComponentCombo.getCombo();

		// First, remove any previously inserted items.
		combo.removeAll();

		// Filter by location capability.
		initializeComponentList(getOriginalComponentList());

		// Disable this combo if it will be empty.
		customComponentCombo.setEnabled(getComponentList().size() > 0);

		// Then insert the remaining components.
		for (ISolutionComponent component : getComponentList()) {
			// Adding titles in list order keeps combo index i pointing at componentList element i,
			// which the modify listener relies on.
			String compTitle = component.getTitle();
			combo.add(compTitle);
		}

		// No model exists, which means we are adding a new instance
		if (getCustomLogModel() == null) {
			// From the filtered list, if the value currently set is valid, select it.
			// This avoids changing the selection if it is not explicitly modified.
			if (getComponentList().size() > 0) {
				// Example: a component picked under "fixed" is kept after a switch to "relative"
				// only if it has an installation location; otherwise the index is -1 and, after
				// removeAll, no item is selected.
				int index = getIndexForComponentId(getComponentId());
				if (index != -1) {
					combo.select(index);
					setComponentId(getComponentList().get(index).getId());
				} else {
					combo.clearSelection();
				}
			}
		} // Edit an existing instance.
		else {
			int index = getIndexForComponentId(getComponentId());
			// An index of -1 means the saved component did not pass the filter for the current
			// type, so the combo is left without a selection.
			if (index != -1 && getComponentList().size() > 0) {
				// get the model from the component Id.
				ISolutionComponent component = getComponentList().get(index);

				// Absolute paths could be bound to any component, relative paths to *any* lif component.
				if (!(component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION) || getType().equals("fixed"))) { //$NON-NLS-1$
					combo.clearSelection();
				} else {
					combo.select(index);
					setComponentId(getComponentList().get(index).getId());
				}
			}
		}
	}

	/**
	 * Helper method for getting the index into the list a component id was found.
	 * 
	 * @param componentId not null
	 * @return -1 if componentId was not found
	 */
	private int getIndexForComponentId(final String componentId) {
		// Find the location at the specified ID
		int index = -1;
		// The loop never stops early, so with duplicate ids the last match wins; an id that
		// matches nothing, null included, yields -1.
		int ctr = 0;
		for (ISolutionComponent component : getComponentList()) {
			if (component.getId().equals(componentId)) {
				index = ctr;
			}
			ctr += 1;
		}

		return index;
	}

	/**
	 * 
	 * @param composite not null
	 */
	private void createTypeField(Composite composite) {
		// Two rows: an empty cell, the radio-button group spanning both rows in the middle column,
		// and an empty cell on the right; the labels below fill the other three cells.
		new Label(composite, SWT.NONE);

		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		buttonsComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonsComposite.setLayoutData(GridDataFactory.fillDefaults().span(1, 2).create());

		relativeButton = new Button(buttonsComposite, SWT.RADIO);
		relativeButton.setText(BBPUiPlugin.getResourceString("addCustomLog.relative")); //$NON-NLS-1$
		relativeButton.setLayoutData(GridDataFactory.swtDefaults().indent(DecoratedAbstractField.decorationWidth, 0).create());
		relativeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Refiltering comes before the validator swap and validation, so the combo, the
				// path check and the refreshed buttons all reflect the new type.
				setType("relative"); //$NON-NLS-1$
				initializeComponentCombo();
				customPathText.setValidator(relativePathValidator);
				customPathText.validate();
				getContainer().updateButtons();
			}
		});

		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		absoluteButton = new Button(buttonsComposite, SWT.RADIO);
		absoluteButton.setText(BBPUiPlugin.getResourceString("addCustomLog.absolute")); //$NON-NLS-1$
		absoluteButton.setLayoutData(GridDataFactory.swtDefaults().indent(DecoratedAbstractField.decorationWidth, 0).create());
		absoluteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Absolute paths accept every component, so the combo is refilled with the full
				// list before the absolute validator is applied.
				setType("fixed"); //$NON-NLS-1$
				initializeComponentCombo();
				customPathText.setValidator(absolutePathValidator);
				customPathText.validate();
				getContainer().updateButtons();
			}
		});

		new Label(composite, SWT.NONE);

		// For a known saved type, createCustomPathField has already set the matching validator;
		// only the fallback branch has to set it here.
		if (getCustomLogModel() != null) {
			String type = getCustomLogModel().getType();
			setType(type);
			if (type.equals("relative")) { //$NON-NLS-1$
				relativeButton.setSelection(true);
				customPathText.validate();
			} else if (type.equals("fixed")) { //$NON-NLS-1$
				absoluteButton.setSelection(true);
				customPathText.validate();
			} else {
				// An unrecognised saved type falls back to relative, with the relative validator
				// and radio button to match.
				setType("relative"); //$NON-NLS-1$
				customPathText.setValidator(relativePathValidator);
				relativeButton.setSelection(true);
				customPathText.validate();
			}
		} else {
			// Set up an LIF binding by default with none exist, if there are LIF components.
			if (getComponentList().size() == 0) {
				absoluteButton.setSelection(true);
				setType("fixed"); //$NON-NLS-1$
				customPathText.setValidator(absolutePathValidator);
			} else {
				relativeButton.setSelection(true);
			}
		}

		// Refilters with the type settled above so the combo matches the selected radio button.
		initializeComponentCombo();

	}

	/**
	 * 
	 * @param parent not null
	 */
	private void createCustomPathField(Composite parent) {
		final Composite composite = parent;

		String labelText;
		Label label;

		label = new Label(composite, SWT.NONE);
		labelText = BBPUiPlugin.getResourceString("addCustomLog.logPath"); //$NON-NLS-1$
		label.setText(labelText);

		customPathText = new DecoratedTextField(composite, SWT.BORDER);
		customPathText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Starts with the relative validator to match the default type; edit mode may replace it
		// just below.
		customPathText.setValidator(relativePathValidator);
		customPathText.setRequired(true);
		final Text text = customPathText.getTextField();

		// The text is set before the modify listener is added, so the path must be stored
		// explicitly here.
		if (getCustomLogModel() != null) {
			String path = getCustomLogModel().getPath();
			text.setText(path);
			setPath(path);
			if (getCustomLogModel().getType().equals("relative")) { //$NON-NLS-1$
				customPathText.setValidator(relativePathValidator);
			} else if (getCustomLogModel().getType().equals("fixed")) { //$NON-NLS-1$
				customPathText.setValidator(absolutePathValidator);
			}
		}

		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Validation runs on every keystroke so the field decoration stays current, and
				// the stored path then feeds doIsPageComplete.
				customPathText.validate();
				setPath(text.getText());
				getContainer().updateButtons();
			}
		});

		BBPCoreUtilities.setAccessibleName(customPathText.getControl(), label.getText());

		new Label(composite, SWT.NONE);
	}

	/**
	 * 
	 * @param parent not null
	 */
	private void createCustomGLAField(Composite parent) {
		final Composite composite = parent;

		String labelText;
		Label label;

		label = new Label(composite, SWT.NONE);
		labelText = BBPUiPlugin.getResourceString("addCustomLog.GLA"); //$NON-NLS-1$
		label.setText(labelText);

		// Read-only, so the text changes only through the browse button or the edit-mode prefill.
		customGLAText = new DecoratedTextField(composite, SWT.BORDER | SWT.READ_ONLY);
		customGLAText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		customGLAText.setRequired(true);
		final Text text = customGLAText.getTextField();

		if (getCustomLogModel() != null) {
			String uri = getCustomLogModel().getAdapterURI();
			text.setText(uri);
			setAdapterURI(uri);
		}

		// Also fires when the browse handler sets the text, which keeps adapterURI in step with
		// the field.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setAdapterURI(text.getText());
				getContainer().updateButtons();
			}
		});

		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText(BBPUiPlugin.getResourceString("addCustomLog.import")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fd = new FileDialog(getShell());
				// Only files with the .adapter extension are offered.
				fd.setFilterExtensions(new String[] { "*.adapter" }); //$NON-NLS-1$
				String glaFile = fd.open();
				if (glaFile != null) {
					// Only the file name is shown and stored; the chosen file itself is copied
					// into the project's bbp/logAdapters folder, overwriting being requested by
					// the last argument.
					text.setText(new File(glaFile).getName());

					// Copy the file into this project
					BBPCoreUtilities.importFileToProject(glaFile, "bbp/logAdapters", getProject(), true); //$NON-NLS-1$
				}
			}
		});

		BBPCoreUtilities.setAccessibleName(customGLAText.getControl(), label.getText());
	}

	/**
	 * 
	 * @param parent not null
	 */
	private void createCustomMonitorFrequencyField(Composite parent) {
		final Composite composite = parent;

		String labelText;
		Label label;

		label = new Label(composite, SWT.NONE);
		labelText = BBPUiPlugin.getResourceString("addCustomLog.monitorFrequency"); //$NON-NLS-1$
		label.setText(labelText);

		customMonitorFrequencySpinner = new DecoratedSpinnerField(composite, SWT.BORDER);
		customMonitorFrequencySpinner.setRequired(true);
		customMonitorFrequencySpinner.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Set default of 2
		Spinner spinner = customMonitorFrequencySpinner.getSpinner();
		// The range is 1 to Integer.MAX_VALUE with a default of 2, and frequency is read back at
		// once so a new log has a value even if the spinner is never touched.
		spinner.setMinimum(1);
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setSelection(2);
		setFrequency(customMonitorFrequencySpinner.getText());

		if (getCustomLogModel() != null) {
			// The saved frequency replaces the default; because the listener is attached
			// afterwards, it is also stored explicitly.
			String frequencey = getCustomLogModel().getFrequency();
			customMonitorFrequencySpinner.setText(frequencey);
			setFrequency(frequencey);
		}

		customMonitorFrequencySpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setFrequency(customMonitorFrequencySpinner.getText());
				getContainer().updateButtons();
			}
		});

		BBPCoreUtilities.setAccessibleName(customMonitorFrequencySpinner.getControl(), label.getText());

	}

	/**
	 * 
	 * @return null when a new custom log is being added
	 */
	private CustomLogModel getCustomLogModel() {
		return customLogModel;
	}

	/**
	 * 
	 * @param customLogModel not null
	 */
	private void setCustomLogModel(CustomLogModel customLogModel) {
		this.customLogModel = customLogModel;
	}

	/**
	 * 
	 * @return relative or absolute
	 */
	public String getType() {
		// The default is written back to the field, so getType never returns null or blank.
		if (type == null || type.trim().equals("")) { //$NON-NLS-1$
			type = "relative"; //$NON-NLS-1$
		}
		return type;
	}

	/**
	 * 
	 * @param type relative or absolute
	 */
	private void setType(String type) {
		this.type = type;
	}

	public String getAdapterURI() {
		return adapterURI;
	}

	/**
	 * 
	 * @param adapterURI not null
	 */
	public void setAdapterURI(String adapterURI) {
		this.adapterURI = adapterURI;
	}

	public String getComponentId() {
		return componentId;
	}

	/**
	 * 
	 * @param componentId not null
	 */
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getFrequency() {
		return frequency;
	}

	/**
	 * 
	 * @param frequency not null
	 */
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 
	 * @param path not null
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 
	 * @return List<ISolutionComponent> not null
	 */
	public List<ISolutionComponent> getComponentList() {
		// Ensure the list has been initialized before published
		if (componentList == null) {
			// Lazy initialisation lets callers reach the list before the combo has been built.
			initializeComponentList(getOriginalComponentList());
		}
		return componentList;
	}

	/**
	 * 
	 * @param componentList
	 */
	private void initializeComponentList(List<ISolutionComponent> componentList) {
		// Example: with A having an installation location and B not, "relative" gives [A] and
		// "fixed" gives [A, B]; any other type gives an empty list, and the original order is
		// kept.
		this.componentList = new ArrayList<ISolutionComponent>();
		for (ISolutionComponent component : componentList) {
			// Only include relative bindings for LIF components.
			if (getType().equals("relative") && component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION)) { //$NON-NLS-1$
				this.componentList.add(component);
			} // but include absolute bindings for ALL components.
			else if (getType().equals("fixed")) { //$NON-NLS-1$
				this.componentList.add(component);
			}
		}
	}

	/**
	 * 
	 * @return not null
	 */
	private List<ISolutionComponent> getOriginalComponentList() {
		return originalComponentList;
	}

	/**
	 * 
	 * @param originalComponentList not null
	 */
	private void setOriginalComponentList(List<ISolutionComponent> originalComponentList) {
		this.originalComponentList = originalComponentList;
	}

	/**
	 * @see EasyWizardPage#doIsPageComplete()
	 */
	@Override
	public boolean doIsPageComplete() {
		// Both messages are cleared first, so only the first failing check below leaves text;
		// missing input sets an informational message, while invalid input sets an error.
		setMessage(null);
		setErrorMessage(null);
		IValidator pathValidator = customPathText.getValidator();

		if (getOriginalComponentList().size() == 0) {
			setErrorMessage(BBPUiPlugin.getResourceString("noServerComponents")); //$NON-NLS-1$
		} else if (getComponentList().size() == 0 && getType() != null && !getType().equals("fixed")) { //$NON-NLS-1$
			setErrorMessage(BBPUiPlugin.getResourceString("noServerComponentsWithInstallLocations")); //$NON-NLS-1$
		} else if (customComponentCombo.getCombo().getText().equals("")) { //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("addCustomLog.noComponentId")); //$NON-NLS-1$
		} else if (getType() == null || getType().equals("")) { //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("addCustomLog.noType")); //$NON-NLS-1$
		} else if (getPath() == null || getPath().equals("")) { //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("addCustomLog.noLogPath")); //$NON-NLS-1$
		} else if (!pathValidator.validate(getPath())) {
			setErrorMessage(pathValidator.getErrorMessage());
		} else if (getAdapterURI() == null || getAdapterURI().equals("")) { //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("addCustomLog.noGLA")); //$NON-NLS-1$
		} else if (getFrequency() == null || getFrequency().equals("")) { //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("addCustomLog.noMonitorFrequency")); //$NON-NLS-1$
		}

		// The page is complete only when no check above set a message or an error.
		return getMessage() == null && getErrorMessage() == null;
	}

	/**
	 * Handler to invoke when the user presses the finish button
	 * 
	 * @return true if the wizard can be closed.
	 */
	@Override
	public boolean performFinish() {
		// Nothing is written here; the entered values remain available through the public getters.
		return true;
	}

	/**
	 * 
	 * @return IProject not null
	 */
	private IProject getProject() {
		// The project owning the descriptor file is where the browse button copies imported
		// adapter files.
		return getBbpModel().getFile().getProject();
	}

	/**
	 * 
	 * @return not null
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * 
	 * @param bbpModel not null
	 */
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * 
	 * @return not null
	 */
	public BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	/**
	 * 
	 * @param bbpSolutionModel not null
	 */
	public void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

}
