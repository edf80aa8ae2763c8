/*
 * String constants that name entries in the plugin's resource bundle; the factory passes them to
 * BBPDbAppPlugin.getResourceString to fetch descriptions, titles, link text and prompts.
 */
package com.ibm.bbp.dbapp;

/**
 * Holds the keys used to look up the plugin's resource strings.
 * 
 */

public class BBPDbAppPluginNLSKeys {

	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
	
	public static final String DESCRIPTION = "description";
	/**
	 * The X86_ and I_ keys come in pairs, and the factory picks one of each pair from the current
	 * context.
	 */
	public static final String X86_COMPONENT_DESCRIPTION = "x86ComponentDescription";
	public static final String I_COMPONENT_DESCRIPTION = "iComponentDescription";
	public static final String X86_TITLE = "x86Title";
	public static final String I_TITLE = "iTitle";
	public static final String NEW_COMPONENT_LINK = "newComponentLink";
	public static final String EDIT_COMPONENT_LINK = "editComponentLink";
	public static final String DISPLAY_NAME_MESSAGE = "displayNameMessage";
	public static final String NEW_COMPONENT_PROMPT = "newComponentPrompt";
	public static final String MODIFY_DEPLOYMENT_INFO = "modifyDeploymentInfo";
}
