/*
 * String keys for this plugin's localized resources; BBPTreeComposite looks up its Edit button
 * label with EDIT.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

public class BBPWidgetsPluginNLSKeys {

	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String EDIT = "edit";
	public static final String ERROR = "error";
	public static final String RELATIVE_TO_COMPONENT = "relativeToComponent";
	public static final String ABSOLUTE_PATH = "absolutePath";
		
}
