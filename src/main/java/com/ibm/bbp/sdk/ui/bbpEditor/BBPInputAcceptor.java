/*
 * Accepts a file for the BBP editor only when its project has the BBP project nature, lacks the
 * Foundations nature, and does not have foundations_context as its only selected context.
 */
package com.ibm.bbp.sdk.ui.bbpEditor;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContributionInputAcceptor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class BBPInputAcceptor implements IEditorContributionInputAcceptor {

	/**
	 * The copyright
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorContributionInputAcceptor#accept(org.eclipse.core.resources.IFile)
	 */
	public boolean accept(IFile file) {
		boolean accept = false;
		IProject project = file.getProject();
		try {
			if (project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature") //$NON-NLS-1$
					&& !project.hasNature("com.ibm.foundations.sdk.ui.FoundationsNature")) {
				accept = true;
			} 
			
			if (accept) {
				List<String> contexts = BBPCoreUtilities.getSelectedContexts(file.getProject());
				// A project that selects foundations_context together with other contexts is still
				// accepted; only the single-context case is rejected.
				if (contexts.size() == 1) {
					if (contexts.contains("foundations_context")) { //$NON-NLS-1$
						accept = false;
					}
				}
			}
		} catch (Exception e) {
			// Returns whatever accept held when the exception occurred: false if a nature check
			// threw, true if reading the contexts threw.
			BBPUiPlugin.getDefault().logException(e);
		}
		return accept;
	}
}
