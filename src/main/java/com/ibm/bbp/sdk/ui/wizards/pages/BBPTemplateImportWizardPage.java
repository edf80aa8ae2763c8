package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * A page in the template import wizard to gather the zip to import and the new
 * project name.
 */
public class BBPTemplateImportWizardPage extends EasyWizardPage {

	/** Constant defining this class's copyright information */
	private static final String copyright = "(C) Copyright IBM Corporation 2009, 2010."; //$NON-NLS-1$

	/** The file containing the template contents */
	private String file;

	/** The new project name */
	private String newProjectName;

	/** Field capturing the template zip */
	private DecoratedTextField fileText;

	/** Field capturing the new project name */
	private DecoratedTextField renameText;

	/** Button toggling the rename enablement */
	private Button renameProjectButton;

	/** The preference for the bbp import file */
	public static final String BBP_TEMPLATE_IMPORT_FILE_PREFERENCE = "bbpTemplateImportFile"; //$NON-NLS-1$

	/**
	 * Creates a new instance of <code>BBPTemplateImportWizardPage</code>.
	 */
	public BBPTemplateImportWizardPage() {
		// The second argument is the context ID handed to EasyWizardPage. The title is set here
		// because this page does not set it again when its controls are created.
		super(BBPTemplateImportWizardPage.class.getName(),
				"com.ibm.bbp.doc.Template_Import_Wizard_context"); //$NON-NLS-1$
		setTitle(BBPUiPlugin.getResourceString("templateImportWizardPage.title")); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void doCreateControl(final Composite parent) {
		// Three columns fit the widest row: a label, the zip path field and the Browse button. The
		// rename row only fills the first two cells.
		final int numColumns = 3;
		parent.setLayout(new GridLayout(numColumns, false));

		createZipFilePart(parent);

		createRenamePart(parent);

		// This runs after both parts exist, so a prefilled zip path is checked as soon as the page
		// first shows.
		updateButtons();
	}

	/**
	 * Create the controls for the zip file part
	 *
	 * @param parent
	 *            the parent composite
	 */
	private void createZipFilePart(final Composite parent) {
		final Label zipFileLabel = new Label(parent, SWT.NONE);
		zipFileLabel.setText(BBPUiPlugin.getResourceString("templateImportWizardPage.sourceZip")); //$NON-NLS-1$

		// Text field holding the zip file location.
		fileText = new DecoratedTextField(parent, SWT.BORDER);
		fileText.setRequired(true);
		fileText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		fileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				// Order matters here. The path is stored, then validated, then the buttons are
				// updated, because doIsPageComplete reads both getFile() and the field's
				// validation message.
				setFile(fileText.getText());
				fileText.validate();
				updateButtons();
			}
		});
		fileText.setValidator(new Validator() {

			@Override
			protected boolean checkCustomValidation(final String value) {
				// Checks run in a fixed order: exists, then not a directory, then the .zip suffix.
				// Each later check runs only while the value is still valid, so only the first
				// failure's message is kept. An empty value fails the exists check.
				boolean valid = true;
				File file = new File(value);
				if (!file.exists()) {
					valid = false;
					setErrorMessage(BBPUiPlugin.getResourceString("templateImportWizardPage.fileDoesNotExist", //$NON-NLS-1$
							new String[] { value }));
				}
				if (valid && file.isDirectory()) {
					valid = false;
					setErrorMessage(BBPUiPlugin.getResourceString("templateImportWizardPage.fileIsDirectory", //$NON-NLS-1$
							new String[] { value }));
				}
				// The suffix test is case-sensitive, so "a.ZIP" is rejected even if it exists.
				if (valid && !value.endsWith(".zip")) { //$NON-NLS-1$
					valid = false;
					setErrorMessage(BBPUiPlugin.getResourceString("templateImportWizardPage.fileNotZip", //$NON-NLS-1$
							new String[] { value }));
				}
				return valid;
			}
		});

		// The field is prefilled with the last stored zip location. An unset key comes back as "",
		// which leaves the field blank.
		final String oldFile = BBPUiPlugin.getDefault().getPreferenceStore()
				.getString(BBP_TEMPLATE_IMPORT_FILE_PREFERENCE);
		if (oldFile != null && !oldFile.equals("")) { //$NON-NLS-1$
			fileText.setText(oldFile);
		}

		// Button to browse for the zip file
		final Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final FileDialog dialog = new FileDialog(getShell());
				dialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
				final String file = dialog.open();
				// FileDialog.open returns null when the dialog is cancelled, and then the field
				// keeps its current text.
				if (file != null) {
					fileText.setText(file);
					fileText.getControl().setFocus();
				}
			}
		});
	}

	/**
	 * Create the controls for the rename part
	 *
	 * @param parent
	 *            the parent composite
	 */
	private void createRenamePart(final Composite parent) {
		// Checkbox indicating whether or not to rename the project
		renameProjectButton = new Button(parent, SWT.CHECK);
		renameProjectButton.setText(BBPUiPlugin.getResourceString("templateImportWizardPage.renameProject")); //$NON-NLS-1$

		// Text field holding the project name
		renameText = new DecoratedTextField(parent, SWT.BORDER);
		renameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		renameText.setValidator(new Validator() {

			@Override
			protected boolean checkCustomValidation(final String value) {
				boolean valid = true;
				// Any message left from the previous value is cleared first, so a name that now
				// passes shows no stale error.
				setErrorMessage(null);
				// A clash with an existing project is reported before the name format is checked.
				// The format is only validated when no project has this name.
				if (NewProjectWizardUtils.projectExists(value, null)) {
					valid = false;
					setErrorMessage(BBPCorePlugin.getResourceString("newProjectValidator.projectExists")); //$NON-NLS-1$
				}
				if (valid) {
					final IStatus status = BBPCoreUtilities.validateProjectName(value);
					valid = status.isOK();
					if (!valid) {
						setErrorMessage(status.getMessage());
					}
				}
				return valid;
			}
		});
		renameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				setNewProjectName(renameText.getText());
				renameText.validate();
				updateButtons();
			}
		});
		// The name field stays disabled until the rename checkbox is ticked.
		renameText.setEnabled(false);

		// Enable the project name field only while the rename checkbox is selected
		renameProjectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				renameText.setEnabled(renameProjectButton.getSelection());
				// Unticking resets the stored name to "", so callers see no rename. Ticking again
				// picks up whatever text is still in the field.
				if (renameText.getEnabled()) {
					setNewProjectName(renameText.getText());
				} else {
					setNewProjectName(""); //$NON-NLS-1$
				}
				updateButtons();
			}
		});

	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
	 */
	@Override
	public boolean doIsPageComplete() {
		// Only the first problem found is shown. A missing input uses setMessage, while an invalid
		// input uses setErrorMessage.
		boolean complete = true;
		setMessage(null);
		setErrorMessage(null);

		// getFile never returns null, so trim is always safe here.
		if (getFile().trim().equals("")) { //$NON-NLS-1$
			complete = false;
			setMessage(BBPUiPlugin.getResourceString("templateImportWizardPage.specifySource")); //$NON-NLS-1$
		}

		if (complete) {
			// This reads the message left by the last validate() call in the modify listener, not
			// a fresh check.
			final String message = fileText.getValidationErrorMessage();
			if (message != null && !message.trim().equals("")) { //$NON-NLS-1$
				setErrorMessage(message);
				complete = false;
			}
		}

		// The project name is only required and checked while rename is ticked.
		if (complete && renameProjectButton.getSelection()) {
			if (getNewProjectName().trim().equals("")) { //$NON-NLS-1$
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("templateImportWizardPage.specifyProjectName")); //$NON-NLS-1$
			} else {
				final String message = renameText.getValidationErrorMessage();
				if (message != null && !message.trim().equals("")) { //$NON-NLS-1$
					setErrorMessage(message);
					complete = false;
				}
			}
		}

		return complete;
	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Nothing to do here.
		return true;
	}

	/**
	 * Get the file
	 *
	 * @return the file
	 */
	public String getFile() {
		// A null field becomes "" so callers can trim or compare without a null check.
		if (file == null) {
			file = ""; //$NON-NLS-1$
		}
		return file;
	}

	/**
	 * Set the file
	 *
	 * @param file
	 *            the file
	 */
	private void setFile(final String file) {
		this.file = file;
	}

	/**
	 * Get the newProjectName
	 *
	 * @return the newProjectName
	 */
	public String getNewProjectName() {
		// Same as getFile. An unset name reads as "", which doIsPageComplete treats as no name
		// given.
		if (newProjectName == null) {
			newProjectName = ""; //$NON-NLS-1$
		}
		return newProjectName;
	}

	/**
	 * Set the newProjectName
	 *
	 * @param newProjectName
	 *            the newProjectName
	 */
	private void setNewProjectName(final String newProjectName) {
		this.newProjectName = newProjectName;
	}

}
