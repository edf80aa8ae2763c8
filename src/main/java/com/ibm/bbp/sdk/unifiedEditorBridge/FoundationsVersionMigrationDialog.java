/*
 * Collects a new four-part version number (version, release, level, fix) for a project whose name
 * and old version appear in the description. Each field's modify listener copies its text into the
 * matching String field and reruns validateDialog. Validation marks bad fields, shows one shared
 * error message and enables OK only when all four parts pass. The first validation is posted with
 * asyncExec because the OK button does not exist yet while the dialog area is being built. The
 * entered parts are held in String fields, so the getters still return them after the widgets are
 * disposed.
 */
package com.ibm.bbp.sdk.unifiedEditorBridge;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FoundationsVersionMigrationDialog extends Dialog {

	private static final String copyright = "(C) Copyright Example Vendor 2009, 2010.";

	private String oldVersion;
	private String projectName;
	
	private DecoratedTextField versionText;
	private DecoratedTextField releaseText;
	private DecoratedTextField levelText;
	private DecoratedTextField fixText;
	private Label errorLabel;

	/**
	 * These start empty and change only through the listeners or setters, so a part the user never
	 * touched reads as "".
	 */
	private String version = ""; //$NON-NLS-1$
	private String release = ""; //$NON-NLS-1$
	private String level = ""; //$NON-NLS-1$
	private String fix = ""; //$NON-NLS-1$

	/**
	 * Together with the sign check in validateDialog, this keeps every accepted part between 0 and
	 * 99.
	 */
	private static final int MAX_VERSION = 99;

	protected FoundationsVersionMigrationDialog(Shell shell, String oldVerison, String projectName) {
		super(shell);
		setOldVersion(oldVerison);
		setProjectName(projectName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		int numColumns = 2;
		Composite versionComposite = new Composite(parent, SWT.NONE);
		versionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(numColumns).create());
		versionComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).indent(5, 5).create());

		// create the description label
		Label descriptionLabel = new Label(versionComposite, SWT.WRAP);
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).create());
		// The project name and the old version are passed as the format arguments, project name
		// first.
		descriptionLabel.setText(UnifiedEditorBridgePlugin.getResourceString(UnifiedEditorBridgePluginNLSKeys.MIGRATING_FOUNDATIONS_VERSION, new String [] {getProjectName(), getOldVersion()}));

		// create the version widgets
		Label versionLabel = new Label(versionComposite, SWT.NONE);
		versionLabel.setText(BBPUiPlugin.getResourceString("appBasics.version")); //$NON-NLS-1$

		versionText = new DecoratedTextField(versionComposite, SWT.BORDER);
		// validateDialog treats a blank field as invalid on its own, whatever this flag does.
		versionText.setRequired(true);
		versionText.setLayoutData(GridDataFactory.fillDefaults().hint(50, -1).align(SWT.BEGINNING, SWT.BEGINNING).create());
		versionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setVersion(versionText.getText());
				validateDialog();
			}
		});

		// create the release widgets
		Label releaseLabel = new Label(versionComposite, SWT.NONE);
		releaseLabel.setText(BBPUiPlugin.getResourceString("appBasics.release")); //$NON-NLS-1$

		releaseText = new DecoratedTextField(versionComposite, SWT.BORDER);
		releaseText.setRequired(true);
		releaseText.setLayoutData(GridDataFactory.fillDefaults().hint(50, -1).align(SWT.BEGINNING, SWT.BEGINNING).create());
		releaseText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setRelease(releaseText.getText());
				validateDialog();
			}
		});

		// create the level widgets
		Label levelLabel = new Label(versionComposite, SWT.NONE);
		levelLabel.setText(BBPUiPlugin.getResourceString("appBasics.level")); //$NON-NLS-1$

		levelText = new DecoratedTextField(versionComposite, SWT.BORDER);
		levelText.setRequired(true);
		levelText.setLayoutData(GridDataFactory.fillDefaults().hint(50, -1).align(SWT.BEGINNING, SWT.BEGINNING).create());
		levelText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setLevel(levelText.getText());
				validateDialog();
			}
		});

		// create the fix widgets
		Label fixLabel = new Label(versionComposite, SWT.NONE);
		fixLabel.setText(BBPUiPlugin.getResourceString("appBasics.fix")); //$NON-NLS-1$

		fixText = new DecoratedTextField(versionComposite, SWT.BORDER);
		fixText.setRequired(true);
		fixText.setLayoutData(GridDataFactory.fillDefaults().hint(50, -1).align(SWT.BEGINNING, SWT.BEGINNING).create());
		fixText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setFix(fixText.getText());
				validateDialog();
			}
		});

		// create the error message label
		errorLabel = new Label(versionComposite, SWT.WRAP);
		errorLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).create());

		// schedule an asyncexec to run the validation code which must
		// be delayed until the OK button exists after the createContents()
		// method of the Dialog API's caller finishes executing
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// If the dialog closed before the runnable ran, the OK button is null or disposed.
				// Validating would then touch disposed widgets, so the check is skipped.
				if (FoundationsVersionMigrationDialog.this.getButton(Dialog.OK) == null ||
						FoundationsVersionMigrationDialog.this.getButton(Dialog.OK).isDisposed()) {
					return;
				}
				validateDialog();
			}
		});

		return versionComposite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(UnifiedEditorBridgePlugin.getResourceString(UnifiedEditorBridgePluginNLSKeys.MIGRATE_FOUNDATIONS_VERSION_SHELL_TEXT));
	}

	private boolean validateDialog() {
		boolean isValid = true;
		String errorMessage = ""; //$NON-NLS-1$

		// Every field is visited even after one fails, so each bad field gets its own error
		// decoration.
		DecoratedTextField textFields[] = { versionText, releaseText, levelText, fixText };

		for (DecoratedTextField tField : textFields) {

			// Each pass clears the flag first, so a field corrected since the last check loses its
			// decoration.
			tField.setError(false);
			String part = tField.getText();
			// A blank field fails quietly: OK is disabled but no error flag or message is set. For
			// example, an empty fix field alone leaves the error label empty.
			if (part.trim().equals("")) { //$NON-NLS-1$
				isValid = false;
			} else {
				try {
					// The trim above is used only for the blank test, so parseInt rejects " 5" or
					// "1a" and they land in the catch below.
					int versionPart = Integer.parseInt(part);
					// "-0" parses to 0 but is caught by the minus check. "0.+" rejects a part that
					// starts with 0 and has more characters, such as "05" or "00", while "0" alone
					// passes. "7" passes and "100" fails on MAX_VERSION.
					if (versionPart > MAX_VERSION || part.startsWith("-") || part.matches("0.+")) { //$NON-NLS-1$ //$NON-NLS-2$
						isValid = false;
						tField.setError(true);
						// Every failure uses the same message, so only the field decoration shows
						// which part is wrong.
						errorMessage = BBPUiPlugin.getResourceString("newBBPFixProjectPage.versionFieldInvalid"); //$NON-NLS-1$
					}
				} catch (NumberFormatException nfe) {
					isValid = false;
					tField.setError(true);
					errorMessage = BBPUiPlugin.getResourceString("newBBPFixProjectPage.versionFieldInvalid"); //$NON-NLS-1$
				}
			}
		}

		// This runs on every pass, so an empty message clears an earlier error once every filled
		// part is valid.
		errorLabel.setText(errorMessage);

		getButton(Dialog.OK).setEnabled(isValid);
		return isValid;
	}

	// Getters/Setters
	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFix() {
		return fix;
	}

	public void setFix(String fix) {
		this.fix = fix;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
