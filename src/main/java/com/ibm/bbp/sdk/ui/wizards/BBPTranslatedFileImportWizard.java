package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.AbstractImportTranslatedFilesWizardPage;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import org.eclipse.core.resources.IProject;

/**
 * This wizard imports translated files into the destination directory.
 * 
 */
public class BBPTranslatedFileImportWizard extends EasyWizard {
	
	/**
	 * Copyright statement.
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
	
	/**
	 * the destination directory for the imported files
	 */
	private String destinationDirectory;
	
	/**
	 * reference to the project
	 */
	private IProject project;
	
	/**
	 * Constructs new instance
	 * @param page - the import page
	 * @param dest - the destination directory
	 * @param proj - the project
	 */
	public BBPTranslatedFileImportWizard(AbstractImportTranslatedFilesWizardPage page, String dest, IProject proj) {
		// Destination and project are stored as given. Their setters are private, so both stay
		// fixed after construction.
		super(page, BBPUiPlugin.getResourceString("importTranslatedFilesWizard.title"), null);
		setDestinationDirectory(dest);
		setProject(proj);
	}
	
	/**
	 * gets the destination directory
	 * @return the destination directory
	 */
	public String getDestinationDirectory() {
		return destinationDirectory;
	}
	
	/**
	 * sets the destination directory
	 * @param dir the path to the directory
	 */
	private void setDestinationDirectory(String dir) {
		destinationDirectory = dir;
	}
	
	/**
	 * gets a handle to the project 
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}
	
	/**
	 * sets the project
	 * @param proj - the project
	 */
	private void setProject(IProject proj) {
		project = proj;
	}
}
