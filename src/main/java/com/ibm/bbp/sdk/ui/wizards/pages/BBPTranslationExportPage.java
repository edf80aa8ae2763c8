package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

/**
 * A wizard page for exporting translation files.
 */
public class BBPTranslationExportPage extends AbstractDirectoryBrowsePage {

	/** Constant defining this class's copyright information */
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/**
	 * Creates a new instance of <code>BBPTranslationExportPage</code>.
	 *
	 * @param pageName
	 *            the page name
	 * @param title
	 *            the page title
	 */
	public BBPTranslationExportPage(final String pageName, final String title) {
		super(pageName, title, "com.ibm.bbp.doc.Translation_Export_wizard_context"); //$NON-NLS-1$
	}

	/**
	 * @see com.ibm.bbp.sdk.ui.wizards.pages.AbstractDirectoryBrowsePage#getSavedLocation()
	 */
	@Override
	public String getSavedLocation() {
		// This key is read under a different preference name from the template import file. An
		// unset key returns "", meaning no saved location.
		return BBPUiPlugin.getDefault().getPreferenceStore().getString("bbpTranslationExportLocationPreference"); //$NON-NLS-1$
	}

}
