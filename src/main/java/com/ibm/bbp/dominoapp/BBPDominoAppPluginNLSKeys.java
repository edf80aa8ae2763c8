package com.ibm.bbp.dominoapp;

/**
 * NLS keys for the Domino Application plugin
 * 
 */

/* Properties file key */
public class BBPDominoAppPluginNLSKeys {
	private static final String copyright =
		"(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/**
	 * Each value is a key looked up in the plugin's properties file. It must match the key spelled
	 * there, while the constant name can change freely.
	 */
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String COMPONENT_DESCRIPTION = "componentDescription"; //$NON-NLS-1$
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String NEW_COMPONENT_LINK = "newComponentLink"; //$NON-NLS-1$
	public static final String EDIT_COMPONENT_LINK = "editComponentLink"; //$NON-NLS-1$
	public static final String PARTIAL_RERUN_LINK = "partialRerunLink"; //$NON-NLS-1$
	public static final String DISPLAY_NAME_MESSAGE = "displayNameMessage"; //$NON-NLS-1$
	public static final String NEW_COMPONENT_PROMPT = "newComponentPrompt"; //$NON-NLS-1$
}
