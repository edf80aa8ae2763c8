/*
 * Asks the user for a new project name and accepts it only when
 * BBPCoreUtilities.validateProjectName returns an OK status. Each edit of the text box copies the
 * text into newProject and then revalidates. Validation puts the status message in the error label
 * and enables or disables OK. The entered name is kept in a plain String field, so getNewProject
 * still returns it after the widgets are disposed.
 */
package com.ibm.bbp.sdk.unifiedEditorBridge;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BBPFoundationsDivergenceDialog extends Dialog {
	public static final String copyright = "(C) Copyright Example Vendor 2009.";


	private Text newProjectText;
	private Label errorLabel;
	
	private String newProject;
	
	public BBPFoundationsDivergenceDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		int numColumns = 2;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(numColumns).create());
		// A width hint of 500 pixels gives the wrapping labels a width to break at; -1 leaves the
		// height at its default.
		composite.setLayoutData(GridDataFactory.fillDefaults().hint(500, -1).indent(5, 5).create());
		
		Label descriptionLabel = new Label(composite, SWT.WRAP);
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).create());
		descriptionLabel.setText(BBPUiPlugin.getResourceString("divergence.description"));
		
		Label newProjectLabel = new Label(composite, SWT.NONE);
		newProjectLabel.setText(BBPUiPlugin.getResourceString("divergence.newProjectLabel"));
		
		newProjectText = new Text(composite, SWT.BORDER);
		newProjectText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The text is copied before validating because validateDialog reads the name through
		// getNewProject, not from the widget.
		newProjectText.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setNewProject(newProjectText.getText());
				validateDialog();
			}
			
		});
		
		errorLabel = new Label(composite, SWT.WRAP);
		errorLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(numColumns, 1).create());
		
		return composite;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(BBPUiPlugin.getResourceString("divergence.migrateTitle"));
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// Validation runs here, after super has built the buttons, because getButton(OK) is null
		// until the button bar exists. JFace builds the dialog area first, so errorLabel is
		// already set. The first check runs on the empty string returned by getNewProject.
		validateDialog();
		return control;
	}
		
	private boolean validateDialog() {
		boolean isValid=true;
		
		IStatus status = BBPCoreUtilities.validateProjectName(getNewProject());
		isValid = status.isOK();
		// Whatever message the status carries, even for a passing name, replaces the previous
		// label text.
		errorLabel.setText(status.getMessage());
		
		getButton(Dialog.OK).setEnabled(isValid);
		return isValid;
	}

	public String getNewProject() {
		// A null name is turned into "" and stored, so validation and callers never receive null;
		// setNewProject(null) is undone on the next read.
		if( newProject  == null){
			newProject= "";
		}
		return newProject;
	}

	public void setNewProject(String newProject) {
		this.newProject = newProject;
	}
}
