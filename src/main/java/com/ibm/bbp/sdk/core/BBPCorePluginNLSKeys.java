package com.ibm.bbp.sdk.core;

/**
 * A list of keys used for the components
 */
public class BBPCorePluginNLSKeys {

	/**
	 * Each value must match a property name in the CorePluginResources bundle exactly. Changing a
	 * value without changing the bundle entry makes the lookup fail. The one-argument
	 * getResourceString then returns the key wrapped in "#####" markers, and the locale forms
	 * return the bare key. Several of these names are also passed as string literals rather than
	 * through the constants, for example "removeComponentTitle", "migrateTitle",
	 * "migrationWarning", "newProjectTitle" and "newProjectMessage". Renaming one of those keys
	 * therefore means updating those literal uses too, not only the constant. Keys with arguments
	 * are run through BBPCorePlugin.format, so apostrophes in their bundle text are always treated
	 * as literal characters.
	 */
	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

	/** Key for OK label. */
	public static final String OK = "ok"; //$NON-NLS-1$
	
	/** Key for component error */
	public static final String COMPONENT_ERROR = "componentError"; //$NON-NLS-1$
	
	/** Key for Remove Component Name Title. */
	public static final String REMOVE_COMPONENT_TITLE = "removeComponentTitle"; //$NON-NLS-1$

	/** Key for Remove Component confirmation */
	public static final String REMOVE_COMPONENT_CONFIRMATION = "removeComponentConfirmation"; //$NON-NLS-1$
	
	/** Key for Remove Component From Target confirmation */
	public static final String REMOVE_COMPONENT_FROM_TARGET = "removeComponentFromTarget"; //$NON-NLS-1$
	
	/** Key for name too long error msg */
	public static final String COMPONENT_NAME_TOO_LONG = "componentNameTooLong"; //$NON-NLS-1$
	
	/** Key for adding to zip file label */
	public static final String ADDING_TO_ZIP_FILE = "addingToZipFile"; //$NON-NLS-1$
	
	/** Key for overwrite file title */
	public static final String OVERWRITE_FILE_TITLE = "overwriteFileTitle"; //$NON-NLS-1$

	/** Key for overwrite file */
	public static final String OVERWRITE_FILE = "overwriteFile"; //$NON-NLS-1$
	
	/** Key for the failed to import warning */
	public static final String IMPORT_FAILED = "importFailed"; //$NON-NLS-1$
	
	/** Key for the deleting label */
	public static final String DELETING = "deleting"; //$NON-NLS-1$
	
	/** Key for duplicate display name - new component dialog */
	public static final String DUPLICATE_DISPLAY_NAME = "duplicateDisplayName"; //$NON-NLS-1$
	
	/** Key for display name label text */
	public static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	
	/** Key for contexts label text */
	public static final String TARGET_PLATFORMS = "targetPlatforms"; //$NON-NLS-1$
	
	/** Key for new component dialog message description */
	public static final String SPECIFY_DISPLAY_NAME = "specifyDisplayName"; //$NON-NLS-1$

	/** Key for new contexts dialog message description */
	public static final String SELECT_TARGET = "selectTarget"; //$NON-NLS-1$
	
	/** Key for X86 platform string */
	public static final String BBP_ON_X86 = "bbpOnX86"; //$NON-NLS-1$

	/** Key for I5 platform string */
	public static final String BBP_ON_I5 = "bbpOnI5"; //$NON-NLS-1$
	
	/** Key for X86 platform string */
	public static final String BBP_ON_X86_12 = "bbpOnX8612"; //$NON-NLS-1$

	/** Key for I5 platform string */
	public static final String BBP_ON_I5_12 = "bbpOnI512"; //$NON-NLS-1$

	/** Key for foundations string */
	public static final String FOUNDATIONS = "foundations"; //$NON-NLS-1$
	
	/** Key for foundations Core string */
	public static final String FOUNDATIONS_CORE = "foundations_core"; //$NON-NLS-1$
	
	/** Key for migrate title */
	public static final String MIGRATE_TITLE = "migrateTitle"; //$NON-NLS-1$

	/** Key for migration warning message */
	public static final String MIGRATION_WARNING = "migrationWarning"; //$NON-NLS-1$
	
	/** Key for new project title */
	public static final String NEW_PROJECT_TITLE = "newProjectTitle"; //$NON-NLS-1$

	/** Key for new project message */
	public static final String NEW_PROJECT_MESSAGE = "newProjectMessage"; //$NON-NLS-1$

	/** Key for update not retrieved warning */
	public static final String UPDATE_RETRIEVAL_FAILED = "updateRetrievalFailed"; //$NON-NLS-1$
	
	//***************************
	// NewProjectNameValidator
	//***************************
	/** Key for Begin With Number */
	public static final String NEW_PROJECT_VALIDATOR_BEGINS_WITH_NUMBER = "newProjectValidator.beginWithNumber"; //$NON-NLS-1$

	/** Key for ContainsSpaces */
	public static final String NEW_PROJECT_VALIDATOR_CONTAINS_SPACES = "newProjectValidator.containsSpaces"; //$NON-NLS-1$

	/** Key for Name Too Long */
	public static final String NEW_PROJECT_VALIDATOR_NAME_TOO_LONG = "newProjectValidator.nameTooLong"; //$NON-NLS-1$

	/** Key for Project Exists */
	public static final String NEW_PROJECT_VALIDATOR_PROJECT_EXISTS = "newProjectValidator.projectExists"; //$NON-NLS-1$
}
