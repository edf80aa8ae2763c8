package com.ibm.bbp.phpapp;

/**
 * Keys for NLS strings used by the BBPPHPAppPlugin.
 */

public class BBPPHPAppPluginNLSKeys {

	/**
	 * Each value is a lookup key passed to BBPPHPAppPlugin.getResourceString, so a value changed
	 * here alone no longer matches its string entry.
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";
	
	/**
	 * The component description
	 */

	public static final String DESCRIPTION = "description";
	
	/**
	 * The component detailed description
	 */

	public static final String COMPONENT_DESCRIPTION = "componentDescription";
	
	/**
	 * The component title
	 */

	public static final String TITLE = "title";
	
	/**
	 * The human readable new component link text
	 */

	public static final String NEW_COMPONENT_LINK = "newComponentLink";
	
	/**
	 * The human readable edit component link text
	 */

	public static final String EDIT_COMPONENT_LINK = "editComponentLink";
	
	/**
	 * The human readable partial rerun link text
	 */

	public static final String PARTIAL_RERUN_LINK = "partialRerunLink";
	
	/**
	 * The display name message for a new component
	 */

	public static final String DISPLAY_NAME_MESSAGE = "displayNameMessage";
	
	/**
	 * The message prompting the user for a new component
	 */

	public static final String NEW_COMPONENT_PROMPT = "newComponentPrompt";
}
