/*
 * Wizard with a single page that builds a solution package into a directory the user chooses.
 * performFinish first makes sure the directory exists, asking before creating it. It then runs the
 * package builder in a forked, cancelable operation in the wizard container. The result dialog is
 * posted to the UI thread. On success, the directory is saved as a plugin preference. The returned
 * flag tells the dialog whether the build was started and finished without an exception.
 */
package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.builder.BBPPackageBuilder;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPExportWizardPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard for exporting a project into a BBP
 * 
 */
public class BBPExportWizard extends Wizard {
	
	private static final String copyright =
		"(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
	
	private BBPExportWizardPage exportPage;
	
	private BBPSolutionModel bbpSolutionModel;
	
	private BBPModel bbpModel;
	
	private static final String EXPORT_PAGE_NAME = "BBP_EXPORT_PAGE"; //$NON-NLS-1$
	
	/**
	 * Preference key under which the directory of the last successful export is saved.
	 */
	public static final String BBP_EXPORT_LOCATION_PREFERENCE = "bbpExportLocationPreference";
	
	public BBPExportWizard(BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		
		//Set instance variables
		setBbpSolutionModel(bbpSolutionModel);
		setBbpModel(bbpModel);
		// Needed so that getContainer().run can show progress for the build.
		setNeedsProgressMonitor(true);		
		
		//Set window title
		setWindowTitle(BBPUiPlugin.getResourceString("exportWizard.title")); //$NON-NLS-1$
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		
		//Create pages
		exportPage = new BBPExportWizardPage(EXPORT_PAGE_NAME, BBPUiPlugin.getResourceString("exportWizard.title"), null); //$NON-NLS-1$
		exportPage.setTitle(BBPUiPlugin.getResourceString("exportWizard.pageTitle")); //$NON-NLS-1$
		
		
		//Add pages to wizard
		addPage(exportPage);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// A one-element array is used so the anonymous runnable can write the result, since a
		// captured local must be final.
		final boolean[] success = {true};
		
		final String directory = exportPage.getExportDirectory();
		File dir = new File(directory);
		if(!dir.exists()){
			// If the user declines creation, success becomes false, the build is skipped and false
			// is returned.
			success[0] = MessageDialog.openConfirm(getShell(),BBPUiPlugin.getResourceString("exportWizard.createDirectory"),BBPUiPlugin.getResourceString("exportWizard.createDirectoryPrompt",new String[]{directory}));
			if(success[0]){
				// mkdirs returns false if the directories cannot be created. For example, if the
				// user confirms but creation fails, then true & false gives false and the build
				// never runs.
				success[0] &= dir.mkdirs();
			}
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				success[0] = true;
				
				if (success[0]) {

					//Perform build of package
					final IStatus status = new BBPPackageBuilder()
						.buildPackage(getBbpSolutionModel(), getBbpModel(), directory, false, monitor);
					success[0] = status.isOK();
					
					// The runnable runs off the UI thread because it is forked, so the dialogs and
					// the preference save are posted to the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (status.isOK()) {
								MessageDialog.openInformation(getShell(), 
										BBPUiPlugin.getResourceString("exportWizard.exportComplete"), //$NON-NLS-1$
										status.getMessage());
								
								// The directory is remembered only after a successful build.
								BBPUiPlugin.getDefault().getPluginPreferences().setValue(BBP_EXPORT_LOCATION_PREFERENCE, directory);
								BBPUiPlugin.getDefault().savePluginPreferences();
							} else {
								MessageDialog.openError(getShell(), 
										BBPUiPlugin.getResourceString("exportWizard.exportFailed"), //$NON-NLS-1$
										status.getMessage());
							}								
						}						
					});					
				}
				
			}			
		};
		
		//Perform build
		try {
			if (success[0]) {
				// Runs forked (true) and cancelable (true). The builder receives this container's
				// progress monitor.
				getContainer().run(true, true, runnable);
			}
		} catch (Exception ex) {			
			// Failures from run(), including cancellation, are logged, and success is set to
			// false.
			success[0] = false;
			BBPUiPlugin.getDefault().logException(ex);
		} 
		
		// Returning false keeps the wizard open, which happens on a declined or failed directory
		// creation and on any exception from run.
		return success[0];
	}

	/**
	 * @return the bbpModel
	 */
	private BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * @param bbpModel the bbpModel to set
	 */
	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * @return the bbpSolutionModel
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	/**
	 * @param bbpSolutionModel the bbpSolutionModel to set
	 */
	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}
	
	

}
