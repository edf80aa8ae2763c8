/*
 * Holds the message keys that the headless export looks up in its resource bundle, one string
 * constant per error or result message. HeadlessBuilder passes these keys to
 * BBPHeadlessPlugin.getResourceString, some of them with arguments that fill the message's
 * placeholders.
 */
package com.ibm.bbp.sdk.headless;

/**
 * This contains the list of NLS keys for the com.ibm.bbp.sdk.headless plugin.
 */
public class BBPHeadlessPluginNLSKeys {
    private static final String copyright="(C) Copyright Example Vendor 2008."; //$NON-NLS-1$
	/**
	 * Formatted with the unrecognised switch as its single argument.
	 */
	public static final String INVALID_ARGUMENT = "invalidArgument";
	public static final String MISSING_PROJECT_NAME = "missingProjectName";
	public static final String MISSING_EXPORT_LOCATION = "missingExportLocation";
	public static final String INVALID_TARGET_PLATFORM = "invalidTargetPlatform";
	public static final String EXPORT_PATH_FAILED = "exportPathFailed";
	public static final String EXPORT_PATH_NOT_DIRECTORY = "exportPathNotDirectory";
	public static final String INVALID_PROJECT = "invalidProject";
	/**
	 * The value has a capital C, and bundle keys are case-sensitive, so the bundle entry must
	 * match it exactly.
	 */
	public static final String INCOMPLETE_PROJECT = "inCompleteProject";
	public static final String ERROR_IN_PROJECT = "errorProject";
	public static final String EXPORT_COMPLETE = "exportComplete";
	public static final String EXPORT_FAILED = "exportFailed";
	public static final String INVALID_DEPLOYMENT_PACKAGE_ARGUMENT = "invalidDeploymentPackageArgument";
	public static final String DEPLOYMENT_PACKAGE_DOES_NOT_EXIST = "deploymentPackageDoesNotExist";
	public static final String INVALID_DEPLOYMENT_PACKAGE_PROP_FILE = "invalidDeploymentPackagePropFile";
}
