package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.ui.HostNameValidator;
import com.ibm.jsdt.eclipse.ui.UiPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page used to get information about connecting to a target environment
 * 
 */
public abstract class AbstractTargetConnectionInfoWizardPage extends EasyWizardPage {

	// Copyright notice
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$

	// Field labels
	private Label hostnameLabel;

	private Label userNameLabel;

	private Label passwordLabel;

	// Fields
	protected DecoratedTextField hostnameField;

	protected DecoratedTextField userNameField;

	protected DecoratedTextField passwordField;

	// Number of columns in this page
	protected final int NUM_COLUMNS = 2;

	// Validator for the hostname field
	private HostNameValidator hostNameValidator;

	/**
	 * Creates an instance of the wizard page
	 * 
	 * @param pageId This wizard page's unique ID
	 * @param helpID The ID used to get information for this page from the help file
	 */
	public AbstractTargetConnectionInfoWizardPage(final String pageId, final String helpID) {
		super(pageId, helpID);
	}

	/**
	 * Return value used to initialize the hostname field
	 * 
	 * @return The default hostname
	 */
	public abstract String getDefaultHostname();

	/**
	 * Return value used to initialize the username field
	 * 
	 * @return The default username
	 */
	public abstract String getDefaultUsername();

	/**
	 * Commit any changes made by the user to the values they entered into this page to the saved preferences
	 */
	public abstract void savePreferences();

	/**
	 * Creates the wizard page contents.
	 * 
	 * @param parent The UI structure's parent element.
	 */
	@Override
	public void doCreateControl(final Composite parent) {
		ModifyListener fieldListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Re-evaluates page completeness on every keystroke in any of the three fields, so
				// Next/Finish track the input live.
				AbstractTargetConnectionInfoWizardPage.this.updateButtons();
			}
		};

		// **** Overall layout ****
		GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).create();
		parent.setLayout(layout);

		// **** Hostname ****
		hostnameLabel = new Label(parent, SWT.NONE);
		hostnameLabel.setText(UiPlugin.getResourceString("dbapp_computer_name_label")); //$NON-NLS-1$
		hostnameLabel.setLayoutData(GridDataFactory.fillDefaults().create());

		this.hostnameField = new DecoratedTextField(parent, SWT.BORDER);
		hostnameField.setValidator(getHostNameValidator());
		hostnameField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).hint(500, SWT.DEFAULT).create()); // layout
		hostnameField.setRequired(true);
		hostnameField.setFieldInfoMessage(UiPlugin.getResourceString("dbapp_info_need_host_name")); //$NON-NLS-1$
		hostnameField.setEnabled(true);
		hostnameField.addModifyListener(fieldListener);
		String hostname = getDefaultHostname();
		// A null or whitespace-only default leaves the field empty rather than filling it with
		// blanks.
		if (hostname != null && !hostname.trim().equals("")) { //$NON-NLS-1$
			hostnameField.setText(hostname);
		}
		BBPCoreUtilities.setAccessibleName(hostnameField.getControl(), hostnameLabel.getText());

		// **** Username ****
		userNameLabel = new Label(parent, SWT.NONE);
		userNameLabel.setText(UiPlugin.getResourceString("dominoapp_config_osuser_label")); //$NON-NLS-1$

		userNameField = new DecoratedTextField(parent, SWT.BORDER);
		userNameField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create()); // layout
		userNameField.setRequired(true);
		userNameField.addModifyListener(fieldListener);
		String username = getDefaultUsername();
		if (username != null && !username.trim().equals("")) { //$NON-NLS-1$
			userNameField.setText(username);
		}
		BBPCoreUtilities.setAccessibleName(userNameField.getControl(), userNameLabel.getText());

		// **** Password ****
		passwordLabel = new Label(parent, SWT.NONE);
		passwordLabel.setText(UiPlugin.getResourceString("dominoapp_config_ospassword_label")); //$NON-NLS-1$

		passwordField = new DecoratedTextField(parent, SWT.PASSWORD | SWT.BORDER);
		passwordField.setFieldInfoMessage(UiPlugin.getResourceString("dbapp_info_need_password")); //$NON-NLS-1$
		passwordField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create()); // layout
		passwordField.setRequired(true);
		passwordField.addModifyListener(fieldListener);
		BBPCoreUtilities.setAccessibleName(passwordField.getControl(), passwordLabel.getText());

		// Update the enable state of buttons to reflect the data we have found
		updateButtons();
	}

	/**
	 * @see EasyWizardPage#doIsPageComplete()
	 */
	@Override
	public boolean doIsPageComplete() {
		String error = null;
		String message = null;
		boolean valid = false;

		// Checks run in field order and the first failure wins, so only one prompt shows at a
		// time. A missing value is a plain message, while a malformed hostname is an error.
		if (getHostName() == null || getHostName().trim().equals("")) { //$NON-NLS-1$
			message = BBPUiPlugin.getResourceString("testDeploymentPage.noHostname"); //$NON-NLS-1$
		} else if (!getHostNameValidator().validate(getHostName())) {
			error = getHostNameValidator().getErrorMessage();
		} else if (userNameField.getText() == null || userNameField.getText().trim().equals("")) { //$NON-NLS-1$
			message = BBPUiPlugin.getResourceString("testDeploymentPage.noUserName"); //$NON-NLS-1$
		} else if (passwordField.getText() == null || passwordField.getText().trim().equals("")) { //$NON-NLS-1$
			message = BBPUiPlugin.getResourceString("testDeploymentPage.noPassword"); //$NON-NLS-1$
		} else {
			valid = true;
		}

		// Both are set on every call, and null clears them, so a prompt disappears as soon as its
		// cause is fixed.
		setErrorMessage(error);
		setMessage(message);

		return valid;
	}

	/**
	 * Lazily creates the validator for the hostname field.
	 * 
	 * @return the hostname validator
	 */
	private HostNameValidator getHostNameValidator() {
		// One instance serves both the field decoration and this page's completeness check.
		if (hostNameValidator == null) {
			hostNameValidator = new HostNameValidator();
		}
		return hostNameValidator;
	}

	/**
	 * Handler to invoke when the user presses the finish button
	 * 
	 * @return true if the wizard can be closed
	 */
	@Override
	public boolean performFinish() {
		// Save preferences
		savePreferences();

		// Always allows the wizard to close once preferences are saved.
		return true;
	}

	/**
	 * Reads the live widget, so this is valid only after doCreateControl has run.
	 */
	public String getHostName() {
		return hostnameField.getText();
	}

	public String getUserName() {
		return userNameField.getText();
	}

	public String getUserPassword() {
		return passwordField.getText();
	}
}
