package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A simple page to allow a user to choose a directory
 */
public abstract class AbstractDirectoryBrowsePage extends EasyWizardPage {
	/**
	 * Lets the user pick a directory. The page is complete once the trimmed path is non-empty,
	 * passes path-name validation and is not an existing file. A path that does not exist yet is
	 * accepted.
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	private Text directoryText;
	private Button browseButton;
    private String exportDirectory;
	
	/**
	 * Constructor
	 * 
	 * @param pageName - The name of the page
	 * @param title - The title for the page
	 * @param helpId - The help id
	 */
	public AbstractDirectoryBrowsePage(String pageName, String title, String helpId) {
		this(pageName, title, helpId, null);
	}

	/**
	 * Constructor
	 * 
	 * @param pageName - The name of the page
	 * @param title - The title for the page
	 * @param helpId - The help id
	 * @param titleImage - The image descriptor for the image in the title area of the page
	 */
	public AbstractDirectoryBrowsePage(String pageName, String title, String helpId, ImageDescriptor titleImage) {
		super(pageName, helpId);
        
        setImageDescriptor(titleImage);
        setTitle(title);
	}

    /**
     * Supplies the initial text. A null or blank value leaves the field empty.
     */
    public abstract String getSavedLocation();
    
	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void doCreateControl(Composite parent) {
		// Setup layout first
		parent.setLayout( GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());

		//
		// BUILD DIRECTORY LOCATION
		//
		
		// Directory Label
		Label directoryLabel = new Label(parent, SWT.NONE);
		directoryLabel.setText(BBPUiPlugin.getResourceString("exportWizardPage.directory"));		//$NON-NLS-1$

		// Directory Text
		String savedLocation = getSavedLocation();
		this.exportDirectory = (savedLocation == null) ? "" : savedLocation.trim();
		directoryText = new Text(parent, SWT.BORDER);
		directoryText.setLayoutData( GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// The modify listener is added only after this, so setting the saved text does not fire
		// it. exportDirectory keeps the saved value trimmed, or empty when none is saved, until
		// the user edits the field.
		if (!exportDirectory.equals(""))
		{
			directoryText.setText(exportDirectory);
		}
		directoryText.addModifyListener( new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				// Trimmed on every edit, so "  /out  " is stored as "/out".
				exportDirectory = directoryText.getText().trim();
				updateButtons();
			}
		});
		BBPCoreUtilities.setAccessibleName( directoryText, directoryLabel.getText());
		
		// Browse Button
		browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText( BBPUiPlugin.getResourceString("browse"));		//$NON-NLS-1$
		browseButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell());
				dd.setMessage( BBPUiPlugin.getResourceString("exportWizardPage.browseTitle"));		//$NON-NLS-1$
				String directory = dd.open();
				// The dialog returns null on cancel. Setting the text fires the modify listener,
				// which stores the path and updates the buttons.
				if (directory != null) {
					directoryText.setText(directory);
				}				
			}
		});
		
		// Update buttons
		updateButtons();		
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
	 */
	@Override
	public boolean doIsPageComplete() {
		// True means everything is OK.
		boolean success = true;
		// Clears the previous messages so a stale error does not outlive the input that caused it.
		setErrorMessage(null);
		setMessage(null);
		
		// An empty path gives a plain message, not an error, so a fresh page does not open in an
		// error state.
		if (getExportDirectory().equals("")) {
			success = false;
			setMessage( BBPUiPlugin.getResourceString("exportWizardPage.noDirectory"));		//$NON-NLS-1$
		} else {				
			File exportDir = new File(getExportDirectory());
			// directory name contains only valid characters			
			success = BBPCoreUtilities.validatePathName(getExportDirectory());
			if (!success) {
				success = false;
				setErrorMessage( BBPUiPlugin.getResourceString ("exportWizardPage.invalidPath", // $NON-NLS-1$
						new String[]{getExportDirectory()}));
			}			
			// verify this is not a file
			if (success && exportDir.isFile()) {
				success = false;
				setErrorMessage( BBPUiPlugin.getResourceString ("exportWizardPage.invalidDirectory", // $NON-NLS-1$
						new String[]{exportDir.getAbsolutePath()}));
			}
		}	
		return success;
	}

	public String getExportDirectory() {
		return exportDirectory;
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
	 */
	@Override
	public boolean performFinish() {
		return true;
	}
}
