// Stand-in for the toolkit's application package (SIDP) builder run from the workbench
// (com.ibm.jsdt.eclipse.ui), written from the calls of this tree. It builds like the headless
// builder, for the application whose wrapper file is set.
package com.ibm.jsdt.eclipse.ui;

import com.ibm.jsdt.eclipse.headless.HeadlessSIDPBuilder;

import org.eclipse.core.resources.IFile;

public class SIDPBuilder extends HeadlessSIDPBuilder {

	private boolean showInformationMessages;

	/**
	 * @param showMessages whether messages are shown
	 */
	public SIDPBuilder(boolean showMessages) {
		super(null, showMessages);
		showInformationMessages = showMessages;
	}

	/** True rebuilds the jars even when they are up to date. */
	public void setShouldOverwrite(boolean shouldOverwrite) {
		setForceRebuild(shouldOverwrite);
	}

	public void setShowInformationMessages(boolean show) {
		showInformationMessages = show;
	}

	/** The application wrapper (application.axml) of the application to build. */
	public void setAppFile(IFile appFile) {
		setApplication(appFile);
	}
}
