/*
 * Holds the resource keys that the version migration dialog passes to
 * UnifiedEditorBridgePlugin.getResourceString for its description and title.
 */
package com.ibm.bbp.sdk.unifiedEditorBridge;

public class UnifiedEditorBridgePluginNLSKeys {
	private static final String copyright = "(C) Copyright Example Vendor 2009.";
	
	public static final String MIGRATING_FOUNDATIONS_VERSION = "migrating_foundations_version";
	public static final String MIGRATE_FOUNDATIONS_VERSION_SHELL_TEXT = "migrate_foundations_version_shell_text";

}
