/*
 * Defines the string keys for the plug-in's user-interface messages as public constants, grouped
 * by the page, wizard or dialog area named in each key. The class holds no logic, state or message
 * text, and there is no call order to keep: each constant is a fixed key value that is resolved
 * elsewhere. Many keys carry an area prefix ending in a dot, such as "clientPage." or
 * "dashboardAction.", while general keys and the symptom keys are single camelCase words. Two
 * groups, languages and operating systems, hold short codes rather than descriptive message names.
 */
package com.ibm.bbp.sdk.ui;

/**
 * Every member is a public static final String set from a literal, so each one is a compile-time
 * constant, and the Java compiler copies its value into every class that reads it. A changed key
 * value therefore reaches only classes recompiled against the new value, and classes built earlier
 * keep the old string. Renaming a constant instead breaks compilation of every reference, which
 * shows the mismatch at once.
 */
public class BBPUiPluginNLSKeys {
	
	/**
	 * Private and not one of the message keys; it only carries a notice string inside the class.
	 * Like the keys, it has a NON-NLS marker, so the Eclipse externalization check does not report
	 * it as text to translate.
	 */
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$
	
	
	/**
	 * Each trailing //$NON-NLS-1$ marker tells the Eclipse string externalization check that the
	 * first string literal on its line is not user-visible text. Every declaration here has
	 * exactly one literal, so the -1 form covers the whole line, and a second literal on the same
	 * line would need its own -2 marker. Key lookups in Java resource bundles are exact and
	 * case-sensitive, so "pagesHaveErrors" does not match an entry written "PagesHaveErrors".
	 */
	public static final String PAGES_HAVE_ERRORS = "pagesHaveErrors"; //$NON-NLS-1$
	public static final String PROJECT_HAS_ERRORS = "projectHasErrors"; //$NON-NLS-1$
	public static final String PAGES_MISSING_INFORMATION = "pagesMissingInformation"; //$NON-NLS-1$
	public static final String PROJECT_MISSING_INFORMATION = "projectMissingInformation"; //$NON-NLS-1$
	public static final String ERRORS_IN_PROJECT = "errorsInProject"; //$NON-NLS-1$
	public static final String INFORMATION_MISSING = "informationMissing"; //$NON-NLS-1$
	
	/**
	 * These four reuse the first four key values above with "TestDeployment" appended, which gives
	 * separate entries such as "pagesHaveErrors" and "pagesHaveErrorsTestDeployment".
	 * ERRORS_IN_PROJECT and INFORMATION_MISSING have no such variant, so a test-deployment form of
	 * either would need a new constant and a new entry.
	 */
	public static final String PAGES_HAVE_ERRORS_TEST_DEPLOYMENT = "pagesHaveErrorsTestDeployment"; //$NON-NLS-1$
	public static final String PROJECT_HAS_ERRORS_TEST_DEPLOYMENT = "projectHasErrorsTestDeployment"; //$NON-NLS-1$
	public static final String PAGES_MISSING_INFORMATION_TEST_DEPLOYMENT = "pagesMissingInformationTestDeployment"; //$NON-NLS-1$
	public static final String PROJECT_MISSING_INFORMATION_TEST_DEPLOYMENT = "projectMissingInformationTestDeployment"; //$NON-NLS-1$
	
	/**
	 * The bare key "newBBPProject" is a separate entry from the dotted keys starting
	 * "newBBPProject." further down. A resource bundle treats "newBBPProject" and
	 * "newBBPProject.title" as unrelated flat keys, so text set for one never fills in the other.
	 */
	public static final String NEW_BBP_PROJECT = "newBBPProject"; //$NON-NLS-1$
	
	/**
	 * Three general one-word keys with no area prefix. Dotted keys such as "supportFiles.add",
	 * "supportFiles.edit" and "supportFiles.remove" are distinct entries, so a change to the text
	 * of "add" leaves them untouched. Every use of ADD, EDIT or REMOVE resolves to the same single
	 * entry.
	 */
	public static final String ADD = "add"; //$NON-NLS-1$
	public static final String EDIT = "edit"; //$NON-NLS-1$
	public static final String REMOVE = "remove"; //$NON-NLS-1$
	
	/**
	 * Two model keys and a load-failure key, all plain camelCase values with no prefix. The words
	 * Solution and BBP are part of the key strings and must appear in the entries with the same
	 * capitals.
	 */
	public static final String BAD_SOLUTION_MODEL = "badSolutionModel"; //$NON-NLS-1$
	public static final String BAD_BBP_MODEL = "badBBPModel"; //$NON-NLS-1$
	public static final String PROJECT_LOAD_FAILURE = "projectLoadFailure"; //$NON-NLS-1$
	
	/**
	 * General error keys. A dotted key never falls back to a shorter one such as "error": Java
	 * resource bundles fall back by locale, not by trimming the key, so each dotted error key
	 * needs its own entry in every bundle.
	 */
	public static final String FATAL_LOAD_ERROR = "fatalLoadError"; //$NON-NLS-1$
	public static final String ERROR = "error"; //$NON-NLS-1$
	public static final String ERROR_OPENING_PROJECT = "errorOpeningProject"; //$NON-NLS-1$
	public static final String INCOMPATIBLE_PROJECT = "incompatibleProject"; //$NON-NLS-1$
	public static final String UNABLE_TO_OPEN_PROEJCT = "unableToOpenProject"; //$NON-NLS-1$
	
	/**
	 * Single key for a variable check; the "bus" stem is part of the value and has no related keys
	 * in this class.
	 */
	public static final String BUS_VARIABLE_DOES_NOT_EXIST = "busVariableDoesNotExist"; //$NON-NLS-1$
	
	public static final String LOADING_EDITOR = "loadingEditor"; //$NON-NLS-1$

	/**
	 * Standalone label key with no prefix, so it is shared by every caller that uses
	 * PROJECT_LABEL.
	 */
	public static final String PROJECT_LABEL = "projectLabel"; //$NON-NLS-1$
	
	/**
	 * Target-editing keys. The four REVERT_COMPONENT constants share the "revertComponent" stem
	 * and differ only in the suffixes Link, Title, Confirmation and Failure, so each piece of text
	 * has its own entry. The two noServerComponents keys differ by a suffix and are likewise
	 * independent.
	 */
	public static final String EDIT_TARGET_PLATFORMS = "editTargetPlatforms"; //$NON-NLS-1$
	public static final String EDIT_TARGETS = "editTargets"; //$NON-NLS-1$
	public static final String TARGET_PLATFORMS = "targetPlatforms"; //$NON-NLS-1$
	public static final String SELECT_TARGET_PLATFORM = "selectTargetPlatform"; //$NON-NLS-1$
	public static final String NO_SERVER_COMPONENTS = "noServerComponents"; //$NON-NLS-1$
	public static final String NO_SERVER_COMPONENTS_WITH_INSTALL_LOCATION = "noServerComponentsWithInstallLocations"; //$NON-NLS-1$
	public static final String REVERT_COMPONENT_LINK = "revertComponentLink"; //$NON-NLS-1$
	public static final String REVERT_COMPONENT_TITLE = "revertComponentTitle"; //$NON-NLS-1$
	public static final String REVERT_COMPONENT_CONFIRMATION = "revertComponentConfirmation"; //$NON-NLS-1$
	public static final String REVERT_COMPONENT_FAILURE = "revertComponentFailure"; //$NON-NLS-1$
	
	/**
	 * A project-title key, an editor key and a loading key, each a single camelCase value with no
	 * prefix. Their text is looked up independently of the similarly named keys under
	 * "newBBPProject." and "fixProject.".
	 */
	public static final String OPEN_PROJECT_TITLE = "openProjectTitle"; //$NON-NLS-1$
	
	public static final String OPEN_EDITOR = "openEditor"; //$NON-NLS-1$
	
	public static final String LOADING_PROJECT_INFO =  "loadingProjectInfo"; //$NON-NLS-1$
	
	/**
	 * Standalone restore-label key, not tied to any dotted group.
	 */
	public static final String RESTORE_EDITOR_LABEL = "restoreEditorLabel"; //$NON-NLS-1$
	
	/**
	 * Value "targetDifference" is singular and separate from "targetDifferencesTitle" and
	 * "targetDifferencesError" further down; the extra s makes them different keys, so none of the
	 * three stands in for another.
	 */
	public static final String TARGET_DIFFERENCE = "targetDifference"; //$NON-NLS-1$

	/**
	 * Five status keys: three section states (errors, incomplete, not required) and the readOnly
	 * and editable pair. All are bare camelCase words, so each is one shared entry for every
	 * caller.
	 */
	public static final String SECTION_HAS_ERRORS = "sectionHasErrors"; //$NON-NLS-1$
	public static final String SECTION_IS_INCOMPLETE = "sectionIsIncomplete"; //$NON-NLS-1$
	public static final String SECTION_NOT_REQUIRED = "sectionNotRequired"; //$NON-NLS-1$
	public static final String READ_ONLY = "readOnly"; //$NON-NLS-1$
	public static final String EDITABLE = "editable"; //$NON-NLS-1$
	
	/**
	 * Unlike the camelCase keys around it, this value separates its words with an underscore.
	 * Bundle keys are matched exactly, so the entry must be written "navigation_items" and not
	 * "navigationItems".
	 */
	public static final String NAVIGATION_ITEMS = "navigation_items"; //$NON-NLS-1$
	
	/**
	 * Operating-system and target keys. SELECT_TARGETS has the value "selectTargets", a separate
	 * entry from "externalServerPage.selectTargets" further down, because the prefix makes the two
	 * strings differ.
	 */
	public static final String ADD_OPERATING_SYSTEM = "addOperatingSystem"; //$NON-NLS-1$
	public static final String EDIT_OPERATING_SYSTEM = "editOperatingSystem"; //$NON-NLS-1$
	public static final String OPERATING_SYSTEM_PROMPT = "operatingSystemPrompt"; //$NON-NLS-1$
	public static final String SELECT_TARGETS = "selectTargets"; //$NON-NLS-1$
	/**
	 * Two input-check keys with no prefix; every page that reports a path or character problem
	 * through these constants shares the same two entries.
	 */
	public static final String SPECIFY_PATH = "specifyPath"; //$NON-NLS-1$
	public static final String INVALID_CHARACTER = "invalidCharacter"; //$NON-NLS-1$
	
	/**
	 * Two progress keys with no prefix. The second value must match its entry character for
	 * character, whatever the constant is named.
	 */
	public static final String SENDING_FILE = "sendingFile"; //$NON-NLS-1$
	public static final String PREPARING_CUBE = "prepartingCube"; //$NON-NLS-1$
	
	
	/**
	 * Six single-word keys for button-style labels. They have no prefix, so every use of BACK,
	 * NEXT and the rest resolves to one shared entry, while "translationPage.browse" is a separate
	 * key from "browse".
	 */
	public static final String BACK = "back"; //$NON-NLS-1$
	public static final String NEXT = "next"; //$NON-NLS-1$
	public static final String CLEAR = "clear"; //$NON-NLS-1$
	public static final String BROWSE = "browse"; //$NON-NLS-1$
	public static final String CANCEL = "cancel"; //$NON-NLS-1$
	public static final String HELP = "help"; //$NON-NLS-1$
	
	//Languages
	public static final String EN = "en"; //$NON-NLS-1$
	/**
	 * These values, together with EN above, follow the language or language_REGION form that
	 * Locale.toString produces, such as "pt_BR" and "zh_CN". There are 22 codes in all. PT and
	 * PT_BR, and ZH_TW and ZH_CN, are distinct strings. The region part is joined with an
	 * underscore, not with the hyphen used in BCP 47 language tags, so "pt_BR" is not equal to the
	 * string "pt-BR".
	 */
	public static final String DE = "de"; //$NON-NLS-1$
	public static final String IT = "it"; //$NON-NLS-1$
	public static final String FR = "fr"; //$NON-NLS-1$
	public static final String ES = "es"; //$NON-NLS-1$
	public static final String JA = "ja"; //$NON-NLS-1$
	/**
	 * The four values that contain an underscore carry a region part after the language code. The
	 * other 18 are bare lower-case language codes.
	 */
	public static final String PT_BR = "pt_BR"; //$NON-NLS-1$
	public static final String ZH_TW = "zh_TW"; //$NON-NLS-1$
	public static final String ZH_CN = "zh_CN"; //$NON-NLS-1$
	public static final String NO_BK = "no_BK"; //$NON-NLS-1$
	public static final String KO = "ko"; //$NON-NLS-1$
	public static final String DA = "da"; //$NON-NLS-1$
	public static final String NL = "nl"; //$NON-NLS-1$
	public static final String FI = "fi"; //$NON-NLS-1$
	public static final String SV = "sv"; //$NON-NLS-1$
	public static final String CS = "cs"; //$NON-NLS-1$
	public static final String EL = "el"; //$NON-NLS-1$
	public static final String HU = "hu"; //$NON-NLS-1$
	public static final String PL = "pl"; //$NON-NLS-1$
	public static final String PT = "pt"; //$NON-NLS-1$
	public static final String RU = "ru"; //$NON-NLS-1$
	public static final String TR = "tr"; //$NON-NLS-1$
	
	/**
	 * Nine platform keys written in lower camelCase. They line up one for one with the nine
	 * externalServerWizardPage description keys further down (windows, linux, bsd, aix, ibmI,
	 * solaris, mac, hpux, other), so a new platform here has a matching description key there if
	 * that pairing is kept. MAC_OS has the value "macOs", while its description key uses just
	 * "mac".
	 */
	public static final String WINDOWS = "windows"; //$NON-NLS-1$
	public static final String LINUX = "linux"; //$NON-NLS-1$
	public static final String BSD = "bsd"; //$NON-NLS-1$
	public static final String AIX = "aix"; //$NON-NLS-1$
	public static final String IBM_I = "ibmI"; //$NON-NLS-1$
	public static final String SOLARIS = "solaris"; //$NON-NLS-1$
	public static final String MAC_OS = "macOs"; //$NON-NLS-1$
	public static final String HPUX = "hpux"; //$NON-NLS-1$
	public static final String OTHER = "other"; //$NON-NLS-1$
	
	/**
	 * The first two keys share the "criticalUpdates" stem and differ by the suffixes Message and
	 * Title; IGNORE_UPDATES_MESSAGE uses its own stem. Each needs its own entry.
	 */
	public static final String CRITICAL_UPDATES_MESSAGES = "criticalUpdatesMessage"; //$NON-NLS-1$
	public static final String CRITICAL_UPDATES_TITLE = "criticalUpdatesTitle"; //$NON-NLS-1$
	public static final String IGNORE_UPDATES_MESSAGE = "ignoreUpdatesMessage"; //$NON-NLS-1$
	
	/**
	 * First group of dotted keys: the part before the dot names the area, "advancedAdmin", and the
	 * part after it names the item. The dot is an ordinary character in a resource-bundle key, so
	 * these are flat, unrelated keys, and no lookup ever reads a parent "advancedAdmin" entry.
	 */
	public static final String ADVANCED_ADMIN_LINK_TEXT = "advancedAdmin.linkText"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_HOVER_TEXT = "advancedAdmin.hoverText"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_POPUP_TEXT = "advancedAdmin.popupText"; //$NON-NLS-1$
	/**
	 * Four URL keys: staticURL, variableURL, URL and dynamicURL. Item names keep their own
	 * capitals, so "advancedAdmin.URL" sits beside "advancedAdmin.urlGroup" with a lower-case url,
	 * and each must be matched exactly.
	 */
	public static final String ADVANCED_ADMIN_STATIC_URL = "advancedAdmin.staticURL"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_VARIABLE_URL = "advancedAdmin.variableURL"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_URL = "advancedAdmin.URL"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_DYNAMIC_URL = "advancedAdmin.dynamicURL"; //$NON-NLS-1$
	/**
	 * protocol, hostname, port, set and path also appear under the "webClientPage." prefix further
	 * down. The prefixes keep the two sets as separate entries, so they can be translated
	 * differently, and changing one set does not alter the other.
	 */
	public static final String ADVANCED_ADMIN_PROTOCOL = "advancedAdmin.protocol"; //$NON-NLS-1$ 
	public static final String ADVANCED_ADMIN_HOSTNAME = "advancedAdmin.hostname"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_PORT = "advancedAdmin.port"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_SET = "advancedAdmin.set"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_PATH = "advancedAdmin.path"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_URL_GROUP = "advancedAdmin.urlGroup"; //$NON-NLS-1$
	/**
	 * noUrlTitle and noUrlMessage share the noUrl stem, one key for each of the two texts.
	 */
	public static final String ADVANCED_ADMIN_NO_URL_TITLE = "advancedAdmin.noUrlTitle"; //$NON-NLS-1$
	public static final String ADVANCED_ADMIN_NO_URL_MESSAGE = "advancedAdmin.noUrlMessage"; //$NON-NLS-1$
	
	/**
	 * Two keys under the appArmor prefix, one for a description and one for a profile; no other
	 * group reuses this prefix.
	 */
	public static final String APP_ARMOR_DESCRIPTION = "appArmor.description"; //$NON-NLS-1$
	public static final String APP_ARMOR_PROFILE = "appArmor.profile"; //$NON-NLS-1$
	
	/**
	 * appBasics keys. Version details are split across four item keys, version, release, level and
	 * fix, beside the separate displayVersion and productVersion keys, so each part has its own
	 * entry.
	 */
	public static final String APP_BASICS_PRODUCT_NAME = "appBasics.productName"; //$NON-NLS-1$
	public static final String APP_BASICS_DISPLAY_VERSION = "appBasics.displayVersion"; //$NON-NLS-1$
	public static final String APP_BASICS_PRODUCT_VERSION = "appBasics.productVersion"; //$NON-NLS-1$
	public static final String APP_BASICS_PRODUCT_ICON = "appBasics.productIcon"; //$NON-NLS-1$
	/**
	 * These keys have two dots: "appBasics.productIcon.small" and ".large" sit beside
	 * "appBasics.productIcon". All three are independent flat keys, so removing the base entry
	 * does not affect the .small or .large lookups, and the reverse holds as well.
	 */
	public static final String APP_BASICS_PRODUCT_ICON_SMALL = "appBasics.productIcon.small"; //$NON-NLS-1$
	public static final String APP_BASICS_PRODUCT_ICON_LARGE = "appBasics.productIcon.large"; //$NON-NLS-1$
	/**
	 * dashboardDescription and installerDescription are two description keys under appBasics, kept
	 * apart so that each text is set on its own.
	 */
	public static final String APP_BASICS_DASHBOARD_DESCRIPTION = "appBasics.dashboardDescription"; //$NON-NLS-1$
	public static final String APP_BASICS_INSTALLER_DESCRIPTION = "appBasics.installerDescription"; //$NON-NLS-1$
	public static final String APP_BASICS_VERSION = "appBasics.version"; //$NON-NLS-1$
	public static final String APP_BASICS_RELEASE = "appBasics.release"; //$NON-NLS-1$
	public static final String APP_BASICS_LEVEL = "appBasics.level"; //$NON-NLS-1$
	public static final String APP_BASICS_FIX = "appBasics.fix"; //$NON-NLS-1$
	
	/**
	 * fixPack keys. The last four, none, restart, stop and maintenance, are sibling values under
	 * one prefix, next to the installationAction key.
	 */
	public static final String FIX_PACK_NAME = "fixPack.name"; //$NON-NLS-1$
	public static final String FIX_PACK_DESCRIPTION = "fixPack.description"; //$NON-NLS-1$
	/**
	 * Readme keys split by platform: iReadme and x86Readme. The appInstall group below has the
	 * same split as "appInstall.x86readme" and "appInstall.i5readme", written with a lower-case r
	 * and a different platform stem; keys are case-sensitive, so each spelling needs its own
	 * matching entry.
	 */
	public static final String FIX_PACK_I_README = "fixPack.iReadme"; //$NON-NLS-1$
	public static final String FIX_PACK_X86_README = "fixPack.x86Readme"; //$NON-NLS-1$
	/**
	 * showReadmeBefore and showReadmeAfter are a before and after pair of separate keys.
	 */
	public static final String FIX_PACK_SHOW_README_BEFORE = "fixPack.showReadmeBefore"; //$NON-NLS-1$
	public static final String FIX_PACK_SHOW_README_AFTER = "fixPack.showReadmeAfter"; //$NON-NLS-1$
	public static final String FIX_PACK_INSTALLATION_ACTION = "fixPack.installationAction"; //$NON-NLS-1$
	public static final String FIX_PACK_NONE = "fixPack.none"; //$NON-NLS-1$
	public static final String FIX_PACK_RESTART = "fixPack.restart"; //$NON-NLS-1$
	public static final String FIX_PACK_STOP = "fixPack.stop"; //$NON-NLS-1$
	public static final String FIX_PACK_MAINTENANCE = "fixPack.maintenance"; //$NON-NLS-1$
	
	/**
	 * appInstall keys. none, relative and absolute are three sibling values. The same relative and
	 * absolute split appears under "addCustomLog." and, as relativePath and absolutePath, under
	 * "mustGatherPage."; each has its own prefix and entry.
	 */
	public static final String APP_INSTALL_INSTALL_ORDER = "appInstall.installOrder"; //$NON-NLS-1$ 
	public static final String APP_INSTALL_MOVE_UP = "appInstall.moveUp"; //$NON-NLS-1$
	public static final String APP_INSTALL_MOVE_DOWN = "appInstall.moveDown"; //$NON-NLS-1$
	/**
	 * License and readme keys each have an importTranslated key: licenseFile goes with
	 * importTranslatedLicense, and the two readme keys share importTranslatedReadme.
	 */
	public static final String APP_INSTALL_LICENSE_FILE = "appInstall.licenseFile"; //$NON-NLS-1$
	public static final String APP_INSTALL_IMPORT_TRANSLATED_LICENSE = "appInstall.importTranslatedLicense"; //$NON-NLS-1$
	public static final String APP_INSTALL_X86_README = "appInstall.x86readme"; //$NON-NLS-1$
	public static final String APP_INSTALL_I5_README = "appInstall.i5readme"; //$NON-NLS-1$
	public static final String APP_INSTALL_IMPORT_TRANSLATED_README = "appInstall.importTranslatedReadme"; //$NON-NLS-1$
	public static final String APP_INSTALL_LICENSE_KEY = "appInstall.licenseKey"; //$NON-NLS-1$
	public static final String APP_INSTALL_NONE = "appInstall.none"; //$NON-NLS-1$
	public static final String APP_INSTALL_RELATIVE = "appInstall.relative"; //$NON-NLS-1$
	public static final String APP_INSTALL_ABSOLUTE = "appInstall.absolute"; //$NON-NLS-1$
	public static final String APP_INSTALL_CANNOT_MODIFY_LICENSE = "appInstall.cannotModifyLicense"; //$NON-NLS-1$
	
	/**
	 * appManagement keys come in pairs: each of the first eight items has a counterpart with
	 * "Menu" in it, 16 keys in all. The menu form is not derived by code, since each is its own
	 * literal. In one pair the case differs, "i5DashboardActions" beside "i5dashboardActionsMenu",
	 * so each entry must carry the exact case of its own value.
	 */
	public static final String APP_MANAGEMENT_DASHBOARD_ACTIONS = "appManagement.dashboardActions"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_I5_DASHBOARD_ACTIONS = "appManagement.i5DashboardActions"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_MONITOR_LOG_FILES = "appManagement.monitorLogFiles"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_SUPPORT_FILES = "appManagement.supportFiles"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_ADVANCED_ADMIN = "appManagement.advancedAdmin"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_APP_SECURITY = "appManagement.appSecurity"; //$NON-NLS-1$ 
	public static final String APP_MANAGEMENT_USER_MANAGEMENT = "appManagement.userManagement"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_USER_MANAGEMENT_I5 = "appManagement.userManagementI5"; //$NON-NLS-1$
	/**
	 * Menu counterparts of the eight keys above. For user management the menu variant puts "Menu"
	 * before "I5", giving "userManagementMenuI5", not at the end.
	 */
	public static final String APP_MANAGEMENT_DASHBOARD_ACTIONS_MENU = "appManagement.dashboardActionsMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_I5_DASHBOARD_ACTIONS_MENU = "appManagement.i5dashboardActionsMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_MONITOR_LOG_FILES_MENU = "appManagement.monitorLogFilesMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_SUPPORT_FILES_MENU = "appManagement.supportFilesMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_ADVANCED_ADMIN_MENU = "appManagement.advancedAdminMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_APP_SECURITY_MENU = "appManagement.appSecurityMenu"; //$NON-NLS-1$ 
	public static final String APP_MANAGEMENT_USER_MANAGEMENT_MENU = "appManagement.userManagementMenu"; //$NON-NLS-1$
	public static final String APP_MANAGEMENT_USER_MANAGEMENT_MENU_I5 = "appManagement.userManagementMenuI5"; //$NON-NLS-1$
	
	/**
	 * exportPage keys. The two AccessibleName keys are separate entries from the visible link keys
	 * exportLink and uploadLink, so an accessible name can be translated apart from the link text.
	 */
	public static final String EXPORT_PAGE_DESCRIPTION = "exportPage.description"; //$NON-NLS-1$ 
	public static final String EXPORT_PAGE_EXPORT_LINK = "exportPage.exportLink"; //$NON-NLS-1$
	public static final String EXPORT_PAGE_UPLOAD_DESCRIPTION = "exportPage.uploadDescription"; //$NON-NLS-1$
	public static final String EXPORT_PAGE_UPLOAD_LINK = "exportPage.uploadLink"; //$NON-NLS-1$
	public static final String EXPORT_PAGE_EXPORT_LINK_ACCESSIBLE_NAME = "exportPage.exportLinkAccessibleName"; //$NON-NLS-1$
	public static final String EXPORT_PAGE_UPLOAD_LINK_ACCESSIBLE_NAME = "exportPage.uploadLinkAccessibleName"; //$NON-NLS-1$
	
	/**
	 * clientPage keys. Adding, editing and removing each have a key ending in Title
	 * (addClientTitle, editClientTitle and removeTitle) beside their other keys.
	 */
	public static final String CLIENT_PAGE_DESCRIPTION = "clientPage.description"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_ADD_CLIENTS = "clientPage.addClients"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_REMOVE = "clientPage.remove"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_ARE_YOU_SURE = "clientPage.areYouSure"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_ADD_NEW_CLIENT = "clientPage.addNewClient"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_ADD_CLIENT_TITLE = "clientPage.addClientTitle"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_NAME = "clientPage.name"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_CLIENT_TYPE = "clientPage.clientType"; //$NON-NLS-1$
	/**
	 * richClient and webClient are two client-type keys under this prefix. The
	 * chooseClientTypePage group further down has its own rich and web keys, which are different
	 * entries.
	 */
	public static final String CLIENT_PAGE_RICH_CLIENT = "clientPage.richClient"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_WEB_CLIENT = "clientPage.webClient"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_CLIENT_ERROR = "clientPage.clientError"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_EDIT_CLIENT = "clientPage.editClient"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_EDIT_CLIENT_TITLE = "clientPage.editClientTitle"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_REMOVE_TITLE = "clientPage.removeTitle"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_REMOVE_PROMPT = "clientPage.removePrompt"; //$NON-NLS-1$
	/**
	 * clientNotCreated and problemEditingClient are the group's two failure keys, and clientError
	 * is a third; all sit under the same prefix.
	 */
	public static final String CLIENT_PAGE_CLIENT_NOT_CREATED = "clientPage.clientNotCreated"; //$NON-NLS-1$
	public static final String CLIENT_PAGE_PROBLEM_EDITING_CLIENT = "clientPage.problemEditingClient"; //$NON-NLS-1$
	
	/**
	 * i5PrereqPage keys. productWizardTitle and fixWizardTitle share item words with the two
	 * prerequisite wizard groups further down, i5ProductPrereqWizardPage and
	 * i5FixPrereqWizardPage, but they are separate entries under this page's prefix.
	 */
	public static final String I5_PREREQ_PAGE_DESCRIPTION = "i5PrereqPage.description"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_SPECIFY_PREREQS = "i5PrereqPage.specifyPrereqs"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_MIN_RELEASE = "i5PrereqPage.minRelease"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_REQUIRED_PROGRAM_PRODUCTS = "i5PrereqPage.requiredProgramProducts"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_PRODCUT_WIZARD_TITLE = "i5PrereqPage.productWizardTitle"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_REQUIRED_PTFS = "i5PrereqPage.requiredPTFs"; //$NON-NLS-1$
	public static final String I5_PREREQ_PAGE_FIX_WIZARD_TITLE = "i5PrereqPage.fixWizardTitle"; //$NON-NLS-1$
	
	/**
	 * dashboardAction keys. applicationStatus, startApplication, stopApplication,
	 * restartApplication and customAction are five sibling item keys under one prefix.
	 */
	public static final String DASHBOARD_ACTION_APPLICATION_STATUS = "dashboardAction.applicationStatus"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_START_APPLICATION = "dashboardAction.startApplication"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_STOP_APPLICATION = "dashboardAction.stopApplication"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_RESTART_APPLICATION = "dashboardAction.restartApplication"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_CUSTOM_ACTION = "dashboardAction.customAction"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_TYPE = "dashboardAction.type"; //$NON-NLS-1$
	/**
	 * initdScript, installedScript, installedPgm and installedCmd are four sibling values under
	 * the same prefix.
	 */
	public static final String DASHBOARD_ACTION_INITD_SCRIPT = "dashboardAction.initdScript"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_INSTALLED_SCRIPT = "dashboardAction.installedScript"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_INSTALLED_PGM = "dashboardAction.installedPgm"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_INSTALLED_CMD = "dashboardAction.installedCmd"; //$NON-NLS-1$
	/**
	 * Several script and path keys here have trailing spaces after the marker; only the literal
	 * between the quotes is the key, so the spacing does not change the value.
	 */
	public static final String DASHBOARD_ACTION_SCRIPT_NAME = "dashboardAction.scriptName"; //$NON-NLS-1$ 
	public static final String DASHBOARD_ACTION_IFS_PATH_NAME = "dashboardAction.ifsPathName"; //$NON-NLS-1$ 
	public static final String DASHBOARD_ACTION_USE_RELATIVE_PATH = "dashboardAction.useRelativePath"; //$NON-NLS-1$ 
	public static final String DASHBOARD_ACTION_COMPONENT = "dashboardAction.component"; //$NON-NLS-1$
	/**
	 * relativeScriptPath and scriptPath are separate keys next to useRelativePath, and each needs
	 * its own entry.
	 */
	public static final String DASHBOARD_ACTION_RELATIVE_SCRIPT_PATH = "dashboardAction.relativeScriptPath";  //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_SCRIPT_PATH = "dashboardAction.scriptPath"; //$NON-NLS-1$ 
	public static final String DASHBOARD_ACTION_LIBRARY = "dashboardAction.library"; //$NON-NLS-1$ 
	public static final String DASHBOARD_ACTION_SCRIPT_ARGUMENTS = "dashboardAction.scriptArguments"; //$NON-NLS-1$
	/**
	 * Three selectVariable keys: Title, Description and WizardTitle. The userManagement and
	 * networkResources groups have their own variable keys, which are separate entries.
	 */
	public static final String DASHBOARD_ACTION_SELECT_VARIABLE_TITLE = "dashboardAction.selectVariableTitle"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_SELECT_VARIABLE_DESCRIPTION = "dashboardAction.selectVariableDescription"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_SELECT_VARIABLE_WIZARD_TITLE = "dashboardAction.selectVariableWizardTitle"; //$NON-NLS-1$
	/**
	 * timeout and pollingInterval are two numeric-setting keys; the key values carry no units, so
	 * any units must live in the text.
	 */
	public static final String DASHBOARD_ACTION_TIMEOUT = "dashboardAction.timeout"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_POLLING_INTERVAL = "dashboardAction.pollingInterval"; //$NON-NLS-1$
	/**
	 * runBefore and the three run keys OnStartup, OnStop and BeforeBackup share the "run" stem and
	 * are independent entries.
	 */
	public static final String DASHBOARD_ACTION_RUN_BEFORE = "dashboardAction.runBefore"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_RUN_ON_STARTUP = "dashboardAction.runOnStartup"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_RUN_ON_STOP = "dashboardAction.runOnStop"; //$NON-NLS-1$
	public static final String DASHBOARD_ACTION_RUN_BEFORE_BACKUP = "dashboardAction.runBeforeBackup"; //$NON-NLS-1$
	
	/**
	 * monitorLogFiles keys. The item "ProblemDefinitions" starts with a capital P after the dot,
	 * unlike its neighbours; keys are case-sensitive, so its entry must use the same capital.
	 */
	public static final String MONITOR_LOG_FILES_CATALOG_DESCRIPTION = "monitorLogFiles.catalogDescription"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_LOGS_DESCRIPTION = "monitorLogFiles.logsDescription"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_SYMPTOM_CATALOGS = "monitorLogFiles.symptomCatalogs"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_CUSTOM_LOGS = "monitorLogFiles.customLogs"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_EDIT_LOG_TITLE = "monitorLogFiles.editLogTitle"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_ADD_LOG_TITLE = "monitorLogFiles.addLogTitle"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_PROBLEM_DEFINITIONS = "monitorLogFiles.ProblemDefinitions"; //$NON-NLS-1$
	public static final String MONITOR_LOG_FILES_CUSTOM_LOG_FILES = "monitorLogFiles.customLogs"; //$NON-NLS-1$
	
	/**
	 * userManagement keys. The six operations addUser, modifyUser, getUser, removeUser,
	 * changePassword and resetPassword each have a matching key with Description appended further
	 * down in this group.
	 */
	public static final String USER_MANAGEMENT_VARIABLE_DESCRIPTION = "userManagement.variableDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_ACTION_DESCRIPTION = "userManagement.actionDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_ADD_USER = "userManagement.addUser"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_MODIFY_USER = "userManagement.modifyUser"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_GET_USER = "userManagement.getUser"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_REMOVE_USER = "userManagement.removeUser"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_CHANGE_PASSWORD = "userManagement.changePassword"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_RESET_PASSWORD = "userManagement.resetPassword"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_SCRIPT_LOCATION = "userManagement.scriptLocation"; //$NON-NLS-1$
	/**
	 * Variable keys: selectVariable, editVariable and the removeVariable Title and Prompt pair,
	 * each its own entry under this prefix.
	 */
	public static final String USER_MANAGEMENT_SELECT_VARIABLE = "userManagement.selectVariable"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_DESCRIPTION = "userManagement.description"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_PANEL_PROPERTIES = "userManagement.panelProperties"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_EDIT_VARIABLE = "userManagement.editVariable"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_REMOVE_VARIABLE_TITLE = "userManagement.removeVariableTitle"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_REMOVE_VARIABLE_PROMPT = "userManagement.removeVariablePrompt"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_ADD_USER_DESCRIPTION = "userManagement.addUserDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_MODIFY_USER_DESCRIPTION = "userManagement.modifyUserDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_GET_USER_DESCRIPTION = "userManagement.getUserDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_REMOVE_USER_DESCRIPTION = "userManagement.removeUserDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_CHANGE_PASSWORD_DESCRIPTION = "userManagement.changePasswordDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_RESET_PASSWORD_DESCRIPTION = "userManagement.resetPasswordDescription"; //$NON-NLS-1$
	/**
	 * Keys for options and field settings. USER_MANAGEMENT_OVERRIDE_BEHAVIOR has the value
	 * "userManagement.override"; the value, not the constant's name, is what a lookup matches.
	 */
	public static final String USER_MANAGEMENT_ALLOW_ADD_TO_MULTIPLE = "userManagement.allowAddToMultiple"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_USER_INFORMATION_FILE = "userManagement.userInformationFile"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_INPUT_FIELDS = "userManagement.inputFields"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_SHOW_FIELD = "userManagement.showField"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_DISPLAY_PROPERTIES = "userManagement.displayProperties"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_PROPERTIES_FILE_LOCATION = "userManagement.propertiesFileLocation"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_PROPERTIES_FILE_PATH = "userManagement.propertiesFilePath"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_ADVANCED_OPTIONS = "userManagement.advancedOptions"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_ENROLLMENT_DESCRIPTION = "userManagement.enrollmentDescription"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_OVERRIDE_BEHAVIOR = "userManagement.override"; //$NON-NLS-1$
	/**
	 * allowEnrollment, disallowEnrollment and defaultBehavior sit beside override as four sibling
	 * keys.
	 */
	public static final String USER_MANAGEMENT_ALLOW_ENROLLMENT = "userManagement.allowEnrollment"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_DISALLOW_ENROLLMENT = "userManagement.disallowEnrollment"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_DEFAULT_BEHAVIOR = "userManagement.defaultBehavior"; //$NON-NLS-1$
	
	/**
	 * userManagementWizardPage is its own prefix, separate from "userManagement.", so the two
	 * groups share no entries even where their item names are alike.
	 */
	public static final String USER_MANAGEMENT_WIZARD_PAGE_TITLE = "userManagementWizardPage.title"; //$NON-NLS-1$
	public static final String USER_MANAGEMENT_WIZARD_PAGE_HELP_TEXT_REQUIRED = "userManagementWizardPage.helpTextRequired"; //$NON-NLS-1$
	
	/**
	 * networkResources keys. specifyHostnamePrefix and hostnamePrefix are two different entries
	 * with a shared stem.
	 */
	public static final String NETWORK_RESOURCES_SPECIFY_HOSTNAME_PREFIX = "networkResources.specifyHostnamePrefix"; //$NON-NLS-1$ 
	public static final String NETWORK_RESOURCES_HOSTNAME_PREFIX = "networkResources.hostnamePrefix"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_CANNOT_MODIFY = "networkResources.cannotModify"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_LISTEN_FOR_CHANGES = "networkResources.listenForChanges"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_CUSTOM_SCRIPTS = "networkResources.customScripts"; //$NON-NLS-1$
	/**
	 * Seven change keys: ipAdded, ipRemoved and ipChanged; hostnameAdded, hostnameRemoved and
	 * hostnameChanged; and domainChanged, which has no added or removed counterpart.
	 */
	public static final String NETWORK_RESOURCES_IP_ADDED = "networkResources.ipAdded"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_IP_REMOVED = "networkResources.ipRemoved"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_IP_CHANGED = "networkResources.ipChanged"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_HOSTNAME_ADDED = "networkResources.hostnameAdded"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_HOSTNAME_REMOVED = "networkResources.hostnameRemoved"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_HOSTNAME_CHANGED = "networkResources.hostnameChanged"; //$NON-NLS-1$
	public static final String NETWORK_RESOURCES_DOMAIN_CHANGED = "networkResources.domainChanged"; //$NON-NLS-1$ 
	public static final String NETWORK_RESOURCES_VARIABLE_TITLE = "networkResources.variableTitle"; //$NON-NLS-1$ 
	public static final String NETWORK_RESOURCES_VARIABLE_DESCRIPTION = "networkResources.variableDescription"; //$NON-NLS-1$
	
	/**
	 * serverComponents keys. The second item after the dot starts with upper-case letters, and
	 * lookups need that exact case. removeComponents and areYouSure are separate keys.
	 */
	public static final String SERVER_COMPONENTS_DESCRIPTION = "serverComponents.description"; //$NON-NLS-1$ 
	public static final String SERVER_COMPONENTS_IBM_CONTAINERS = "serverComponents.IBMContainers"; //$NON-NLS-1$ 
	public static final String SERVER_COMPONENTS_CUSTOM_COMPONENTS = "serverComponents.customComponents"; //$NON-NLS-1$ 
	public static final String SERVER_COMPONENTS_REMOVE_COMPONENTS = "serverComponents.removeComponents"; //$NON-NLS-1$ 
	public static final String SERVER_COMPONENTS_ARE_YOU_SURE = "serverComponents.areYouSure"; //$NON-NLS-1$ 
	
	/**
	 * supportFiles keys. description and description2 are two separate keys; the trailing digit is
	 * part of the key string, not an index.
	 */
	public static final String SUPPORT_FILES_DESCRIPTION = "supportFiles.description"; //$NON-NLS-1$ 
	public static final String SUPPORT_FILES_DESCRIPTION2 = "supportFiles.description2"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_ADD = "supportFiles.add"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_ADD_FILE_TITLE = "supportFiles.addFileTitle"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_EDIT = "supportFiles.edit"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_EDIT_FILE_TITLE = "supportFiles.editFileTitle"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_REMOVE = "supportFiles.remove"; //$NON-NLS-1$
	/**
	 * maskDescription and maskingExpression use different stems, mask and masking, and are
	 * independent entries.
	 */
	public static final String SUPPORT_FILES_MASK_DESCRIPTION = "supportFiles.maskDescription"; //$NON-NLS-1$
	public static final String SUPPORT_FILES_MASKING_EXPRESSION = "supportFiles.maskingExpression"; //$NON-NLS-1$
	
	/**
	 * testDeployment keys with three numbered steps, step1 to step3. testDeploymentPage and
	 * testDeploymentWizard are different prefixes further down, so keys with the same item name
	 * under them are separate entries.
	 */
	public static final String TEST_DEPLOYMENT_DESCRIPTION = "testDeployment.description"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_INSTRUCTIONS = "testDeployment.instructions"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_STEP1 = "testDeployment.step1"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_STEP2 = "testDeployment.step2"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_STEP3 = "testDeployment.step3"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_TEST_DEPLOYMENT = "testDeployment.testDeployment"; //$NON-NLS-1$
	
	/**
	 * translationPage keys. step1 and step2 mark two steps. Export and import each have a failure
	 * key and a Details key (exportFailed with exportFailedDetails, importFailed with
	 * importFailedDetails), and export also has exportSuccess and exportedTo.
	 */
	public static final String TRANSLATION_PAGE_TRANSLATE_APPLICATION = "translationPage.translateApplication"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_STEP1 = "translationPage.step1"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_GENERATE_BUNDLE = "translationPage.generateBundle"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_BROWSE = "translationPage.browse"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_EXPORT_SUCCESS = "translationPage.exportSuccess"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_EXPORTED_TO = "translationPage.exportedTo"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_EXPORT_FAILED = "translationPage.exportFailed"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_EXPORT_FAILED_DETAILS = "translationPage.exportFailedDetails"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_STEP2 = "translationPage.step2"; //$NON-NLS-1$
	/**
	 * language, bundle, actions and messages are four item keys under this prefix;
	 * "importTranslatedFilePage.language" further down is a different entry.
	 */
	public static final String TRANSLATION_PAGE_LANGUAGE = "translationPage.language"; //$NON-NLS-1$ 
	public static final String TRANSLATION_PAGE_BUNDLE = "translationPage.bundle"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_ACTIONS = "translationPage.actions"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_MESSAGES = "translationPage.messages"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_IMPORT_BUNDLE = "translationPage.importBundle"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_IMPORT_FAILED = "translationPage.importFailed"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_IMPORT_FAILED_DETAILS = "translationPage.importFailedDetails"; //$NON-NLS-1$
	/**
	 * Two AccessibleName keys, importLinkAccessibleName and step1AccessibleName, are separate from
	 * the visible-text keys, so screen-reader names translate independently.
	 */
	public static final String TRANSLATION_PAGE_IMPORT_LINK_ACCESSILBE_NAME = "translationPage.importLinkAccessibleName"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_STEP1_ACCESSIBLE_NAME = "translationPage.step1AccessibleName"; //$NON-NLS-1$
	public static final String TRANSLATION_PAGE_EXPORT_TITLE = "translationPage.exportTitle"; //$NON-NLS-1$ 
	
	/**
	 * exportWizard keys. The exportWizardPage group further down is a different prefix, and
	 * "exportWizard.pageTitle" has no link to any "exportWizardPage." key during lookup.
	 */
	public static final String EXPORT_WIZARD_TITLE = "exportWizard.title"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_PAGE_TITLE = "exportWizard.pageTitle"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_CREATE_DIRECTORY = "exportWizard.createDirectory"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_CREATE_DIRECTORY_PROMPT = "exportWizard.createDirectoryPrompt"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_EXPORT_COMPLETE = "exportWizard.exportComplete"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_EXPORT_FAILED = "exportWizard.exportFailed"; //$NON-NLS-1$
	
	/**
	 * testDeploymentWizard keys. transferComplete and transferError each have a Title-suffixed
	 * partner. fixTransferComplete and i5FixTransferComplete are further variants of
	 * transferComplete with their own entries.
	 */
	public static final String TEST_DEPLOYMENT_WIZARD_PAGE_TITLE = "testDeploymentWizard.pageTitle"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_OPERATION_CANCELED = "testDeploymentWizard.operationCanceled"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_WIZARD_TRANSFER_ERROR = "testDeploymentWizard.transferError"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_TRANSFER_ERROR_TITLE = "testDeploymentWizard.transferErrorTitle"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_WIZARD_TRANSFER_COMPLETE_TITLE = "testDeploymentWizard.transferCompleteTitle"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_TRANSFER_COMPLETE = "testDeploymentWizard.transferComplete"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_REMOVE_FAILED = "testDeploymentWizard.removeFailed"; //$NON-NLS-1$
	/**
	 * notLinux and notI5 are two platform-check keys, and scriptCreationFailure and oldCube follow
	 * as separate entries.
	 */
	public static final String TEST_DEPLOYMENT_WIZARD_NOT_LINUX = "testDeploymentWizard.notLinux"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_WIZARD_NOT_I5 = "testDeploymentWizard.notI5"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_WIZARD_SCRIPT_CREATION_FAILURE = "testDeploymentWizard.scriptCreationFailure"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_WIZARD_FIX_TRANSFER_COMPLETE = "testDeploymentWizard.fixTransferComplete"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_I5_FIX_TRANSFER_COMPLETE = "testDeploymentWizard.i5FixTransferComplete"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_WIZARD_OLD_CUBE = "testDeploymentWizard.oldCube"; //$NON-NLS-1$
	
	/**
	 * Single key under "importTranslatedFilesWizard". The page keys further down use
	 * "importTranslatedFilePage" as their prefix, so the two are separate entries.
	 */
	public static final String IMPORT_TRANSLATED_FILES_WIZARD = "importTranslatedFilesWizard.title"; //$NON-NLS-1$
	
	/**
	 * Dotted newBBPProject keys; the bare "newBBPProject" key near the top is an unrelated entry.
	 * failed and failedTitle are a key and its Title-suffixed partner.
	 */
	public static final String NEW_BBP_PROJECT_PAGE_TITLE = "newBBPProject.pageTitle"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_DESCRIPTION = "newBBPProject.description"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_TITLE = "newBBPProject.title"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_FAILED_TITLE = "newBBPProject.failedTitle"; //$NON-NLS-1$ 
	public static final String NEW_BBP_PROJECT_FAILED = "newBBPProject.failed"; //$NON-NLS-1$
	
	/**
	 * fixProject keys: pageTitle, description and title, the same three item names as in the
	 * newBBPProject group but under a separate prefix.
	 */
	public static final String FIX_PROJECT_PAGE_TITLE = "fixProject.pageTitle"; //$NON-NLS-1$
	public static final String FIX_PROJECT_DESCRIPTION = "fixProject.description"; //$NON-NLS-1$
	public static final String FIX_PROJECT_TITLE = "fixProject.title"; //$NON-NLS-1$ 
	
	/**
	 * addCustomLog keys. relative and absolute are sibling values, and the item GLA is upper-case
	 * after the dot, so its entry must match that case.
	 */
	public static final String ADD_CUSTOM_LOG_DESCRIPTION = "addCustomLog.description"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_TITLE = "addCustomLog.title"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_COMPONENT = "addCustomLog.component"; //$NON-NLS-1$
	public static final String ADD_CUSTOM_LOG_RELATIVE = "addCustomLog.relative"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_ABSOLUTE = "addCustomLog.absolute"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_LOG_PATH = "addCustomLog.logPath"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_GLA = "addCustomLog.GLA"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_IMPORT = "addCustomLog.import"; //$NON-NLS-1$
	public static final String ADD_CUSTOM_LOG_MONITOR_FREQUENCY = "addCustomLog.monitorFrequency"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_MINUTES = "addCustomLog.minutes"; //$NON-NLS-1$ 
	/**
	 * Five keys starting with "no", each naming one item: componentId, type, logPath, GLA and
	 * monitorFrequency. Each is its own entry under the addCustomLog prefix.
	 */
	public static final String ADD_CUSTOM_LOG_NO_COMPONENT_ID = "addCustomLog.noComponentId"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_NO_TYPE = "addCustomLog.noType"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_NO_LOG_PATH = "addCustomLog.noLogPath"; //$NON-NLS-1$ 
	public static final String ADD_CUSTOM_LOG_NO_GLA = "addCustomLog.noGLA"; //$NON-NLS-1$
	public static final String ADD_CUSTOM_LOG_NO_MONITOR_FREQUENCY = "addCustomLog.noMonitorFrequency"; //$NON-NLS-1$
	
	/**
	 * updateDefinitionsTitle and updateDefinitionsDescr share the addCustomLog prefix. The second
	 * ends in Descr, not Description, and the entry must use that exact spelling.
	 */
	public static final String ADD_CUSTOM_LOG_UPDATE_DEFS_TITLE = "addCustomLog.updateDefinitionsTitle"; //$NON-NLS-1$
	public static final String ADD_CUSTOM_LOG_UPDATE_DEFS_DESCR = "addCustomLog.updateDefinitionsDescr"; //$NON-NLS-1$
	
	/**
	 * mustGatherPage keys. Three keys starting with "no" cover the component, type and path items,
	 * and relativePath and absolutePath are the two path choices.
	 */
	public static final String MUST_GATHER_PAGE_TITLE = "mustGatherPage.title"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_COMPONENT = "mustGatherPage.component"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_RELATIVE_PATH = "mustGatherPage.relativePath"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_ABSOLUTE_PATH = "mustGatherPage.absolutePath"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_PATH = "mustGatherPage.path"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_NO_COMPONENTS_SELECTED = "mustGatherPage.noComponentSelected"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_NO_TYPE_SELECTED = "mustGatherPage.noTypeSelected"; //$NON-NLS-1$
	public static final String MUST_GATHER_PAGE_NO_PATH = "mustGatherPage.noPath"; //$NON-NLS-1$

	/**
	 * importTranslatedFilePage keys. The directory checks are two keys, noExportDirectory and
	 * invalidExportDirectory, and noFilesSelected and importError follow.
	 */
	public static final String IMPORT_TRANSLATED_FILES_PAGE_TITLE = "importTranslatedFilePage.title"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_DESCRIPTION = "importTranslatedFilePage.description"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_SOURCE_DIRECTORY = "importTranslatedFilePage.sourceDirectory"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_BROWSE_PROMPT = "importTranslatedFilePage.browsePrompt"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_TRANSLATED_FILES = "importTranslatedFilePage.translatedFiles"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_LANGUAGE = "importTranslatedFilePage.language";  //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_FILE = "importTranslatedFilePage.file"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_NO_EXPORT_DIRECTORY = "importTranslatedFilePage.noExportDirectory"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_INVALID_EXPORT_DIRECTORY = "importTranslatedFilePage.invalidExportDirectory"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_NO_FILES_SELECTED = "importTranslatedFilePage.noFilesSelected"; //$NON-NLS-1$
	public static final String IMPORT_TRANSLATED_FILES_PAGE_IMPORT_ERROR = "importTranslatedFilePage.importError"; //$NON-NLS-1$ 

	/**
	 * exportWizardPage keys. noDirectory, invalidPath and invalidDirectory are three separate keys
	 * for directory input.
	 */
	public static final String EXPORT_WIZARD_PAGE_DIRECTORY = "exportWizardPage.directory"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_PAGE_BROWSE_TITLE = "exportWizardPage.browseTitle"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_PAGE_NO_DIRECTORY = "exportWizardPage.noDirectory"; //$NON-NLS-1$ 
	public static final String EXPORT_WIZARD_PAGE_INVALID_PATH = "exportWizardPage.invalidPath"; //$NON-NLS-1$
	public static final String EXPORT_WIZARD_PAGE_INVALID_DIRECTORY = "exportWizardPage.invalidDirectory"; //$NON-NLS-1$
	
	/**
	 * The first five values use the prefix "sourceExportWizardPage." and the rest use
	 * "sourceExportWizard.". The constants all begin SOURCE_EXPORT_WIZARD, but lookups match the
	 * values, which sit under two prefixes.
	 */
	public static final String SOURCE_EXPORT_WIZARD_PAGE_TITLE = "sourceExportWizardPage.title"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_PAGE_DESCRIPTION = "sourceExportWizardPage.description"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_PAGE_PROJECT = "sourceExportWizardPage.project"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_PAGE_MISSING_PROJECT = "sourceExportWizardPage.missingProject"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_PAGE_DEPLOYMENT_PACKAGE = "sourceExportWizardPage.deploymentPackage"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_EXPORTING_FILES = "sourceExportWizard.exportingFiles"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_TITLE ="sourceExportWizard.title"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_EXPORT_SUCCESS = "sourceExportWizard.exportSuccess"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_EXPORTED_TO = "sourceExportWizard.exportedTo"; //$NON-NLS-1$ 
	public static final String SOURCE_EXPORT_WIZARD_EXPORT_ERROR = "sourceExportWizard.exportError"; //$NON-NLS-1$ 
	public static final String SOURCE_EXPORT_WIZARD_COPYING_PROJECT = "sourceExportWizard.copyingProject"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_NO_PROJECTS = "sourceExportWizard.noProjects"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_EXPORT_CANCELLED = "sourceExportWizard.exportCancelled"; //$NON-NLS-1$
	public static final String SOURCE_EXPORT_WIZARD_CANNOT_FIND_PACKAGE = "sourceExportWizard.cannotFindPackage"; //$NON-NLS-1$
	
	/**
	 * i5ProductPrereqWizardPage keys. descriptionAdd and descriptionEdit give the add and edit
	 * cases separate entries. There are specify keys for productId and option but none for
	 * release.
	 */
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_TITLE = "i5ProductPrereqWizardPage.title"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_DESCRIPTION_ADD = "i5ProductPrereqWizardPage.descriptionAdd"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_DESCRIPTION_EDIT = "i5ProductPrereqWizardPage.descriptionEdit"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_PRODUCT_ID = "i5ProductPrereqWizardPage.productId"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_OPTIONS = "i5ProductPrereqWizardPage.options"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_RELEASE = "i5ProductPrereqWizardPage.release"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_SPECIFY_PRODUCT_ID = "i5ProductPrereqWizardPage.specifyProductId"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_SPECIFY_OPTION = "i5ProductPrereqWizardPage.specifyOption"; //$NON-NLS-1$
	public static final String I5_PRODUCT_PREREQ_WIZARD_PAGE_CANNOT_MODIFY = "i5ProductPrereqWizardPage.cannotModify"; //$NON-NLS-1$
	
	/**
	 * i5FixPrereqWizardPage keys. release and i5Release are distinct entries.
	 */
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_TITLE = "i5FixPrereqWizardPage.title"; //$NON-NLS-1$ 
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_DESCRIPTION = "i5FixPrereqWizardPage.description"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_RELEASE = "i5FixPrereqWizardPage.release"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_I5_RELEASE = "i5FixPrereqWizardPage.i5Release"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_FIX_TYPE = "i5FixPrereqWizardPage.fixType"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_FIX_ID = "i5FixPrereqWizardPage.fixId"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_FIX_LEVEL = "i5FixPrereqWizardPage.fixLevel"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_PRODUCT_ID = "i5FixPrereqWizardPage.productId"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_OPTION = "i5FixPrereqWizardPage.option"; //$NON-NLS-1$
	/**
	 * Six specify keys, for type, fixId, level, productId, option and release, each one
	 * independent of the matching item key above it.
	 */
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_TYPE = "i5FixPrereqWizardPage.specifyType"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_FIX_ID = "i5FixPrereqWizardPage.specifyFixId"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_LEVEL = "i5FixPrereqWizardPage.specifyLevel"; //$NON-NLS-1$ 
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_PRODUCT_ID = "i5FixPrereqWizardPage.specifyProductId"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_OPTION = "i5FixPrereqWizardPage.specifyOption"; //$NON-NLS-1$
	public static final String I5_FIX_PREREQ_WIZARD_PAGE_SPECIFY_RELEASE = "i5FixPrereqWizardPage.specifyRelease"; //$NON-NLS-1$
	
	/**
	 * newBBPProjectPage keys, under a prefix different from "newBBPProject.", so projectName here
	 * does not share an entry with any key in that group.
	 */
	public static final String NEW_BBP_PROJECT_PAGE_PROJECT_NAME = "newBBPProjectPage.projectName"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_PAGE_DEFAULT_LANGUAGE = "newBBPProjectPage.defaultLanguage"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_PAGE_DEFAULT_MESSAGE = "newBBPProjectPage.defaultMessage"; //$NON-NLS-1$
	public static final String NEW_BBP_PROJECT_PAGE_CONTEXT_UNSUPPORTED = "newBBPProjectPage.unsupportedContext"; //$NON-NLS-1$
	
	/**
	 * contextsCannotCoexist and familyExclusion are two keys. addTargetsWizardPage has its own
	 * familyExclusion key, which is a separate entry.
	 */
	public static final String NEW_BBP_PROJECT_PAGE_CONTEXTS_CANNOT_COEXIST = "newBBPProjectPage.contextsCannotCoexist"; //$NON-NLS-1$
	
	public static final String NEW_BBP_PROJECT_PAGE_FAMILY_EXCLUSION = "newBBPProjectPage.familyExclusion"; //$NON-NLS-1$
	
	/**
	 * newBBPFixProjectPage keys. cumulativeFix and hotFix are sibling values next to fixType.
	 */
	public static final String NEW_BBP_FIX_PROJECT_PAGE_PROJECT_NAME = "newBBPFixProjectPage.projectName"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_BASE_PROJECT = "newBBPFixProjectPage.baseProject"; //$NON-NLS-1$ 
	public static final String NEW_BBP_FIX_PROJECT_PAGE_FIX_VERSION = "newBBPFixProjectPage.fixVersion"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_FIX_TYPE = "newBBPFixProjectPage.fixType"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_CUMULATIVE_FIX = "newBBPFixProjectPage.cumulativeFix"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_HOT_FIX = "newBBPFixProjectPage.hotFix"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_FIXES_DO_NOT_APPLY = "newBBPFixProjectPage.fixesDoNotApply"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_CREATE_NEW = "newBBPFixProjectPage.createNew"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_SELECT_BASE_PROJECT = "newBBPFixProjectPage.selectBaseProject"; //$NON-NLS-1$
	/**
	 * Three version-field keys. Each entry must match its value character for character, whatever
	 * the constant is called.
	 */
	public static final String NEW_BBP_FIX_PROJECT_PAGE_VERSION_FIELD_INVALID = "newBBPFixProjectPage.versionFieldInvalid"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_VERSION_FIELD_NOT_INTEGER = "newBBPFixProjectPage.versionFieldNotInteger"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_VERSION_FIELD_TOO_SMALL = "newBBPFixProjectPage.verstionFieldTooSmall"; //$NON-NLS-1$
	/**
	 * availabilityMessage and filtering are two more keys under the same prefix.
	 */
	public static final String NEW_BBP_FIX_PROJECT_PAGE_AVAILABILITY_MESSAGE = "newBBPFixProjectPage.availabilityMessage"; //$NON-NLS-1$
	public static final String NEW_BBP_FIX_PROJECT_PAGE_FILTERING = "newBBPFixProjectPage.filtering"; //$NON-NLS-1$
	
	/**
	 * testDeploymentPage keys. noHostname, noUserName and noPassword are three separate
	 * input-check keys, and removeAllComponents is a fourth.
	 */
	public static final String TEST_DEPLOYMENT_PAGE_DESCRIPTION = "testDeploymentPage.description"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_PAGE_NO_HOSTNAME = "testDeploymentPage.noHostname"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_PAGE_NO_USER_NAME = "testDeploymentPage.noUserName"; //$NON-NLS-1$ 
	public static final String TEST_DEPLOYMENT_PAGE_NO_PASSWORD = "testDeploymentPage.noPassword"; //$NON-NLS-1$
	public static final String TEST_DEPLOYMENT_PAGE_REMOVE_ALL_COMPONENTS = "testDeploymentPage.removeAllComponents"; //$NON-NLS-1$
	
	/**
	 * chooseClientTypePage keys. The rich and web keys here are separate from
	 * "clientPage.richClient" and "clientPage.webClient".
	 */
	public static final String CHOOSE_CLIENT_TYPE_PAGE_DESCRIPTION = "chooseClientTypePage.description"; //$NON-NLS-1$
	public static final String CHOOSE_CLIENT_TYPE_PAGE_TITLE = "chooseClientTypePage.title"; //$NON-NLS-1$
	public static final String CHOOSE_CLIENT_TYPE_PAGE_RICH = "chooseClientTypePage.rich"; //$NON-NLS-1$
	public static final String CHOOSE_CLIENT_TYPE_PAGE_WEB = "chooseClientTypePage.web"; //$NON-NLS-1$
	
	/**
	 * clientBasicsPage keys. There are four icon keys: iconDoesNotExist, iconHasInvalidType,
	 * iconWrongSize and iconInvalid.
	 */
	public static final String CLIENT_BASICS_PAGE_DESCRIPTION = "clientBasicsPage.description"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_LANGUAGES = "clientBasicsPage.languages"; //$NON-NLS-1$ 
	public static final String CLIENT_BASICS_PAGE_ICON = "clientBasicsPage.icon"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_ICON_DOES_NOT_EXIST = "clientBasicsPage.iconDoesNotExist"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_ICON_HAS_INVALID_TYPE = "clientBasicsPage.iconHasInvalidType"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_ICON_WRONG_SIZE = "clientBasicsPage.iconWrongSize"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_ICON_INVALID = "clientBasicsPage.iconInvalid"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_VERSION = "clientBasicsPage.version"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_NAME = "clientBasicsPage.name"; //$NON-NLS-1$
	/**
	 * richClientTitle and webClientTitle, and richClientDescription and webClientDescription, give
	 * each client type its own title and description key.
	 */
	public static final String CLIENT_BASICS_PAGE_RICH_CLIENT_TITLE = "clientBasicsPage.richClientTitle"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_WEB_CLIENT_TITLE = "clientBasicsPage.webClientTitle"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_RICH_CLIENT_DESCRIPTION = "clientBasicsPage.richClientDescription"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_WEB_CLIENT_DESCRIPTION = "clientBasicsPage.webClientDescription"; //$NON-NLS-1$
	/**
	 * Name, version and description each have a tooLong key and a key starting with "no", six keys
	 * for three fields.
	 */
	public static final String CLIENT_BASICS_PAGE_NAME_TOO_LONG = "clientBasicsPage.nameTooLong"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_VERSION_TOO_LONG = "clientBasicsPage.versionTooLong"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_DESCRIPTION_TOO_LONG = "clientBasicsPage.descriptionTooLong"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_NO_NAME = "clientBasicsPage.noName"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_NO_VERSION = "clientBasicsPage.noVersion"; //$NON-NLS-1$
	public static final String CLIENT_BASICS_PAGE_NO_DESCRIPTION = "clientBasicsPage.noDescription"; //$NON-NLS-1$ 
	
	/**
	 * richClientPage keys. installPath and previousInstallPath are two separate path keys.
	 */
	public static final String RICH_CLIENT_PAGE_TITLE = "richClientPage.title"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_DESCRIPTION = "richClientPage.description"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_INSTALL_PATH = "richClientPage.installPath"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_PREVIOUS_INSTALL_PATH = "richClientPage.previousInstallPath"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_EXECUTABLE_NAME = "richClientPage.executableName"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_OS = "richClientPage.os"; //$NON-NLS-1$
	/**
	 * Three Windows release keys: winXP, winVista and win7.
	 */
	public static final String RICH_CLIENT_PAGE_WIN_XP = "richClientPage.winXP"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_WIN_VISTA = "richClientPage.winVista"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_WIN_7 = "richClientPage.win7"; //$NON-NLS-1$
	/**
	 * Seven input-check keys: imagePathDoesNotExist, imagePathNotDirectory, missingExecutable,
	 * noOsSelected, noInstallImage, noExecutable and executableIsDir. creatingZip and
	 * buildCancelled follow.
	 */
	public static final String RICH_CLIENT_PAGE_IMAGE_PATH_DOES_NOT_EXIST = "richClientPage.imagePathDoesNotExist"; //$NON-NLS-1$
	public static final String RICH_CLIENT_PAGE_IMAGE_PATH_NOT_DIRECTORY = "richClientPage.imagePathNotDirectory"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_MISSING_EXECUTABLE = "richClientPage.missingExecutable"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_NO_OS_SELECTED = "richClientPage.noOsSelected"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_NO_INSTALL_IMAGE = "richClientPage.noInstallImage"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_NO_EXECUTABLE = "richClientPage.noExecutable"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_EXECUTABLE_IS_DIR = "richClientPage.executableIsDir"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_CREATING_ZIP = "richClientPage.creatingZip"; //$NON-NLS-1$ 
	public static final String RICH_CLIENT_PAGE_BUILD_CANCELLED = "richClientPage.buildCancelled"; //$NON-NLS-1$
	
	/**
	 * webClientPage keys. supportedBrowsers is followed by two browser keys under the same prefix.
	 */
	public static final String WEB_CLIENT_PAGE_TITLE = "webClientPage.title"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_DESCRIPTION = "webClientPage.description"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_SUPPORTED_BROWSERS = "webClientPage.supportedBrowsers"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_IE6 = "webClientPage.ie6"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_FIREFOX2 = "webClientPage.firefox2"; //$NON-NLS-1$
	/**
	 * buildURL comes first, then protocol, hostname, port, set and path, the same five item names
	 * as under advancedAdmin but as separate entries.
	 */
	public static final String WEB_CLIENT_PAGE_BUILD_URL = "webClientPage.buildURL"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_PROTOCOL = "webClientPage.protocol"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_HOSTNAME = "webClientPage.hostname"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_PORT = "webClientPage.port"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_SET = "webClientPage.set"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_PATH = "webClientPage.path"; //$NON-NLS-1$
	/**
	 * Keys starting with "no" cover browser, protocol, hostname, path and URL, along with
	 * hostnameDoesNotExist and portDoesNotExist; port has no such "no" key here.
	 */
	public static final String WEB_CLIENT_PAGE_NO_BROWSER = "webClientPage.noBrowser"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_NO_PROTOCOL = "webClientPage.noProtocol"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_NO_HOSTNAME = "webClientPage.noHostname"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_NO_PATH = "webClientPage.noPath"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_HOSTNAME_DOES_NOT_EXIST = "webClientPage.hostnameDoesNotExist"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_PORT_DOES_NOT_EXIST = "webClientPage.portDoesNotExist"; //$NON-NLS-1$
	public static final String WEB_CLIENT_PAGE_NO_URL = "webClientPage.noURL"; //$NON-NLS-1$
	
	/**
	 * addTargetsWizardPage keys. addTargets and addTarget differ only by the trailing s and are
	 * two separate entries.
	 */
	public static final String ADD_TARGETS_WIZARD_PAGE_DESCRIPTION = "addTargetsWizardPage.description"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_TITLE = "addTargetsWizardPage.title"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_ADD_TARGETS = "addTargetsWizardPage.addTargets"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_ADD_COMPONENTS = "addTargetsWizardPage.addComponents"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_SELECT_COMPONENTS = "addTargetsWizardPage.selectComponents"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_SELECT_TARGET = "addTargetsWizardPage.selectTarget"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_ADD_TARGET = "addTargetsWizardPage.addTarget"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_ADDITION_ERROR = "addTargetsWizardPage.additionError"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_COMPONENT_MESSAGES = "addTargetsWizardPage.componentMessages";	 //$NON-NLS-1$
	/**
	 * cannotPortComponent and cannotPortComponentToBBP are separate keys, and deselectTargets has
	 * a Title-suffixed partner.
	 */
	public static final String ADD_TARGETS_WIZARD_PAGE_CANNOT_PORT_COMPONENT = "addTargetsWizardPage.cannotPortComponent"; //$NON-NLS-1$ 
	public static final String ADD_TARGETS_WIZARD_PAGE_CANNOT_PORT_COMPONENT_TO_BBP = "addTargetsWizardPage.cannotPortComponentToBBP"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_DESELECT_TARGETS_TITLE = "addTargetsWizardPage.deselectTargetsTitle"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_DESELECT_TARGETS = "addTargetsWizardPage.deselectTargets"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_TARGETS_CAN_NOT_EXIST_TOGETHER = "addTargetsWizardPage.targetsCannotExistTogether"; //$NON-NLS-1$
	public static final String ADD_TARGETS_WIZARD_PAGE_FAMILY_EXCLUSION = "addTargetsWizardPage.familyExclusion"; //$NON-NLS-1$
	
	/**
	 * Values use the prefix "editTargetWizardPage.". addTarget and removeTarget here are separate
	 * from the addTargetsWizardPage and removeTargetWizardPage keys.
	 */
	public static final String EDIT_TARGETS_WIZARD_PAGE_DESCRIPTION = "editTargetWizardPage.description"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_TITLE = "editTargetWizardPage.title"; //$NON-NLS-1$ 
	public static final String EDIT_TARGETS_WIZARD_PAGE_SELECT_ACTION = "editTargetWizardPage.selectAction"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_ADD_TARGET = "editTargetWizardPage.addTarget"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_REMOVE_TARGET = "editTargetWizardPage.removeTarget"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_ADD_COMPONENT = "editTargetWizardPage.addComponent"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_NO_TARGETS_TO_EDIT = "editTargetWizardPage.noTargetsToEdit"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_MIGRATE_TARGET = "editTargetWizardPage.migrateTarget"; //$NON-NLS-1$
	public static final String EDIT_TARGETS_WIZARD_PAGE_SELECT_OPTION = "editTargetWizardPage.selectOption"; //$NON-NLS-1$
	
	/**
	 * removeTargetWizardPage keys. removeTargetTitle and removeTargetPrompt are a Title and Prompt
	 * pair, and jobName and removalError follow.
	 */
	public static final String REMOVE_TARGETS_WIZARD_PAGE_DESCRIPTION = "removeTargetWizardPage.description"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_TITLE = "removeTargetWizardPage.title"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_SELECT_ACTION = "removeTargetWizardPage.selectAction"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_SELECT_TARGET = "removeTargetWizardPage.selectTarget"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_MUST_HAVE_ONE_TARGET = "removeTargetWizardPage.mustHaveOneTarget"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_REMOVE_TARGET_TITLE = "removeTargetWizardPage.removeTargetTitle"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_REMOVE_TARGET_PROMPT = "removeTargetWizardPage.removeTargetPrompt"; //$NON-NLS-1$ 
	public static final String REMOVE_TARGETS_WIZARD_PAGE_JOB_NAME = "removeTargetWizardPage.jobName"; //$NON-NLS-1$
	public static final String REMOVE_TARGETS_WIZARD_PAGE_REMOVAL_ERROR = "removeTargetWizardPage.removalError"; //$NON-NLS-1$
	
	/**
	 * migrateTargetWizardPage keys. upgradeVersion and leaveAtCurrentLevel are sibling keys, and
	 * confirmMigration and areYouSure are separate entries.
	 */
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_TITLE = "migrateTargetWizardPage.title"; //$NON-NLS-1$
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_DESCRIPTION = "migrateTargetWizardPage.description"; //$NON-NLS-1$
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_UPGRADE_VERSION = "migrateTargetWizardPage.upgradeVersion"; //$NON-NLS-1$
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_LEAVE_AT_CURRENT_LEVEL = "migrateTargetWizardPage.leaveAtCurrentLevel"; //$NON-NLS-1$ 
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_SELECT_TARGET = "migrateTargetWizardPage.selectTarget"; //$NON-NLS-1$
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_CONFIRM_MIGRATION = "migrateTargetWizardPage.confirmMigration"; //$NON-NLS-1$ 
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_ARE_YOU_SURE = "migrateTargetWizardPage.areYouSure"; //$NON-NLS-1$ 
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_MIGRATION_PROGRESS = "migrateTargetWizardPage.migrationProgress"; //$NON-NLS-1$ 
	public static final String MIGRATE_TARGETS_WIZARD_PAGE_MIGRATING_TARGET = "migrateTargetWizardPage.migratingTarget"; //$NON-NLS-1$
	
	/**
	 * Four sets of three keys (select, selectExisting and Selection) for port, variable, hostname
	 * and URL. Variable also has addVariable and insertVariableButton.
	 */
	public static final String SELECT_PORT = "selectPort"; //$NON-NLS-1$
	public static final String SELECT_EXISITNG_PORT = "selectExistingPort"; //$NON-NLS-1$
	public static final String PORT_SELECTION = "portSelection"; //$NON-NLS-1$
	public static final String SELECT_VARIABLE = "selectVariable"; //$NON-NLS-1$
	public static final String SELECT_EXISTING_VARIABLE = "selectExistingVariable"; //$NON-NLS-1$
	public static final String VARIABLE_SELECTION = "variableSelection"; //$NON-NLS-1$
	public static final String ADD_VARIABLE = "addVariable"; //$NON-NLS-1$
	public static final String INSERT_VARIABLE_BUTTON = "insertVariableButton"; //$NON-NLS-1$
	public static final String SELECT_HOSTNAME = "selectHostname"; //$NON-NLS-1$
	public static final String SELECT_EXISTING_HOSTNAME = "selectExistingHostname"; //$NON-NLS-1$ 
	public static final String HOSTNAME_SELECTION = "hostnameSelection"; //$NON-NLS-1$
	public static final String SELECT_URL = "selectUrl"; //$NON-NLS-1$
	public static final String SELECT_EXISTING_URL = "selectExistingUrl"; //$NON-NLS-1$
	public static final String URL_SELECTION = "urlSelection"; //$NON-NLS-1$
	
	/**
	 * Single key with no prefix.
	 */
	public static final String CYCLE_DETECTED = "cycleDetected"; //$NON-NLS-1$
	
	/**
	 * Editor setup keys: two starting with missing, three starting with duplicate, and a generic
	 * one.
	 */
	public static final String MISSING_EDITOR_PARENT = "missingEditorParent"; //$NON-NLS-1$
	public static final String GENERIC_EDITOR_ERROR = "genericEditorError";	 //$NON-NLS-1$
	public static final String DUPLICATE_EDITOR_ID = "duplicateEditorId"; //$NON-NLS-1$
	public static final String DUPLICATE_CONTEXT_MANAGER_ID = "duplicateContextManagerId"; //$NON-NLS-1$
	public static final String DUPLICATE_CONTEXT_CONTRIBUTION_ID = "duplicateContextContributionId"; //$NON-NLS-1$
	public static final String MISSING_EDITOR_ID = "missingEditorId"; //$NON-NLS-1$
	
	/**
	 * Title and Error pair with the plural stem "targetDifferences", distinct from the singular
	 * "targetDifference" near the top.
	 */
	public static final String TARGET_DIFFERENCES_TITLE = "targetDifferencesTitle";  //$NON-NLS-1$
	public static final String TARGET_DIFFERENCES_ERROR = "targetDifferencesError";		 //$NON-NLS-1$
	
	/**
	 * Symptom keys have no dot: "symptom" is part of one camelCase word, so there is no prefix
	 * boundary and each value is a single token.
	 */
	public static final String SYMPTOM_SERVER_CHECKLIST = "symptomServerChecklist"; //$NON-NLS-1$
	public static final String SYMPTOM_WORKSTATION_CHECKLIST = "symptomWorkstationChecklist";		 //$NON-NLS-1$
	public static final String SYMPTOM_EDIT_CHECKLIST_ITEM = "symptomEditCheclistItem";		 //$NON-NLS-1$
	public static final String SYMPTOM_ENTER_SHORT_TITLE = "symptomEnterShortTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_ENTER_DESCRIPTION = "symptomEnterDescription";		 //$NON-NLS-1$
	public static final String SYMPTOM_ADD_CHECKLIST_ITEM = "symptomAddChecklistItem";	 //$NON-NLS-1$
	public static final String SYMPTOM_PREVIEW_CHECKLIST = "symptomPreviewChecklist"; //$NON-NLS-1$
	/**
	 * AccessibleName variants of symptomAddChecklistItem and symptomPreviewChecklist, each with
	 * its own entry.
	 */
	public static final String SYMPTOM_ADD_CHECKLIST_ITEM_ACCESSIBLE_NAME = "symptomAddChecklistItemAccessibleName";  //$NON-NLS-1$ 
	public static final String SYMPTOM_PREVIEW_CHECKLIST_ACCESSIBLE_NAME = "symptomPreviewChecklistAccessibleName";  //$NON-NLS-1$ 
	public static final String SYMPTOM_CHECKLIST_WIZARD_TITLE = "symptomChecklistWizardTitle";	 //$NON-NLS-1$
	public static final String SYMPTOM_CHECKLIST_WIZARD_DESCRIPTION_TITLE = "symptomChecklistWizardDescriptionTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_CHECKLIST_WIZARD_DESCRIPTION = "symptomChecklistWizardDescription";  //$NON-NLS-1$ 
	public static final String SYMPTOM_CHECKLIST_WIZARD_DEFINITION_TITLE = "symptomChecklistWizardDefinitionTitle";  //$NON-NLS-1$
	public static final String SYMPTOM_CHECKLIST_WIZARD_DEFINITION_DESCRIPTION = "symptomChecklistWizardDefinitionDescription";  //$NON-NLS-1$
	/**
	 * The three DEFINITION_DETAILS constants map to values that contain "ChecklistInstructions";
	 * lookups use these values.
	 */
	public static final String SYMPTOM_CHECKLIST_WIZARD_DEFINITION_DETAILS_TITLE = "symptomChecklistWizardChecklistInstructionsTitle";  //$NON-NLS-1$ 
	public static final String SYMPTOM_CHECKLIST_WIZARD_DEFINITION_DETAILS_SECONDARY_TITLE = "symptomChecklistWizardChecklistInstructionsSecondaryTitle"; //$NON-NLS-1$ 	 
	public static final String SYMPTOM_CHECKLIST_WIZARD_DEFINITION_DETAILS_HELP = "symptomChecklistWizardChecklistInstructionsHelp";  //$NON-NLS-1$
	
	/**
	 * Checklist and automated-tests keys each have Title, Description and NavigatorItem entries,
	 * three per area.
	 */
	public static final String SYMPTOM_CHECKLIST_TITLE = "symptomChecklistTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_CHECKLIST_DESCRIPTION = "symptomChecklistDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_CHECKLIST_NAVIGATOR_ITEM = "symptomChecklistNavigatorItem"; //$NON-NLS-1$
	public static final String SYMPTOM_MENU_CHECKLIST = "symptomMenuChecklist"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_TITLE = "symptomAutomatedTestsTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_DESCRIPTION = "symptomAutomatedTestsDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_NAVIGATOR_ITEM = "symptomAutomatedTestsNavigatorItem"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_ADD_TEST = "symptomAutomatedTestsAddTest"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_TEST_NEEDS_ATTENTION = "symptomAutomatedTestsTestNeedsAttention"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_CHECKBOX = "symptomAutomatedTestsCheckbox"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_TITLE = "symptomAutomatedTestsWizardTitle"; //$NON-NLS-1$
	/**
	 * SelectAction keys. Two platform items each have an ErrorNo key, alongside ErrorNoPlatform.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_TITLE = "symptomAutomatedTestsWizardSelectActionTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_DESCRIPTION = "symptomAutomatedTestsWizardSelectActionDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_TEST_ACTION = "symptomAutomatedTestsWizardSelectActionTestAction"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_SLES = "symptomAutomatedTestsWizardSelectActionSLES"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_I = "symptomAutomatedTestsWizardSelectActionI"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_ERROR_NO_PLATFORM = "symptomAutomatedTestsWizardSelectActionErrorNoPlatform"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_ERROR_NO_SLES_SUPPORT = "symptomAutomatedTestsWizardSelectActionErrorNoSuppoertSLES"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SELECT_ACTION_ERROR_NO_I_SUPPORT = "symptomAutomatedTestsWizardSelectActionErrorNoSupportI"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_VARIABLES_TITLE = "symptomAutomatedTestsWizardSpecifyVariablesTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_VARIABLES_DESCRIPTION = "symptomAutomatedTestsWizardSpecifyVariablesDescription"; //$NON-NLS-1$
	/**
	 * ResultsRecommendations keys: Success, Failure and three FailureChoice keys, plain, Web and
	 * Fix.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_TITLE = "symptomAutomatedTestsWizardResultsRecommendationsTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_DESCRIPTION = "symptomAutomatedTestsWizardResultsRecommendationsDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_SUCCESS = "symptomAutomatedTestsWizardResultsRecommendationsSuccess"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_FAILURE = "symptomAutomatedTestsWizardResultsRecommendationsFailure"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_FAILURE_CHOICE = "symptomAutomatedTestsWizardResultsRecommendationsFailureChoice"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_FAILURE_CHOICE_WEB = "symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceWeb"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_RESULTS_RECOMMENDATIONS_FAILURE_CHOICE_FIX = "symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceFix"; //$NON-NLS-1$ 
	/**
	 * DisplayLink keys. LinkDescription and LinkText both sit under DisplayLinkLink, so the word
	 * Link appears twice in those values.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_TITLE = "symptomAutomatedTestsWizardDisplayLinkTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_DESCRIPTION = "symptomAutomatedTestsWizardDisplayLinkDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_LINK_DESCRIPTION = "symptomAutomatedTestsWizardDisplayLinkLinkDescription"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_LINK_TEXT = "symptomAutomatedTestsWizardDisplayLinkLinkText"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_WEB_PAGE = "symptomAutomatedTestsWizardDisplayLinkWebPage"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_URL = "symptomAutomatedTestsWizardDisplayLinkURL"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_LOCAL_NETWORK = "symptomAutomatedTestsWizardDisplayLinkLocalNetwork"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_DISPLAY_LINK_PATH_TO_PAGE = "symptomAutomatedTestsWizardDisplayLinkPathToPage"; //$NON-NLS-1$
	/**
	 * Recommendation-properties keys: a title, a description, setup keys, three Error or Warning
	 * keys, NoSteps and StepNeedsAttention.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_TITLE = "symptomAutomatedTestsWizardRecommendationPropertiesTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_DESCRIPTION = "symptomAutomatedTestsWizardRecommendationPropertiesDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_FIX_DESCRIPTION = "symptomAutomatedTestsWizardRecommendationPropertiesFixDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_LAUNCH_TEXT = "symptomAutomatedTestsWizardRecommendationPropertiesLaunchText"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_STEPS = "symptomAutomatedTestsWizardRecommendationPropertiesSteps"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_ADD_STEPS = "symptomAutomatedTestsWizardRecommendationPropertiesAddSteps"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_OPENING_EDITOR = "symptomAutomatedTestsWizardRecommendationPropertiesOpeningEditor"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_ERROR_OPENING_EDITOR = "symptomAutomatedTestsWizardRecommendationPropertiesErrorEditor"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_ERROR_FILE_NOT_FOUND = "symptomAutomatedTestsWizardRecommendationPropertiesErrorFileNotFound"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_WARNING_UNABLE_TO_DETERMINE_FILES = "symptomAutomatedTestsWizardRecommendationPropertiesWarningUnableToDetermineFiles"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_NO_STEPS = "symptomAutomatedTestsWizardRecommendationPropertiesNoSteps"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_SPECIFY_RECOMMENDATION_PROPERTIES_STEP_NEEDS_ATTENTION = "symptomAutomatedTestsWizardRecommendationPropertiesStepNeedsAttention"; //$NON-NLS-1$ 
	/**
	 * These two values use the stem "symptomAutomatedTests" without "Wizard", unlike their
	 * neighbours, and must be matched that way.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_SPECIFY_CORRECTIVE_ACTIONS_TITLE = "symptomAutomatedTestsSpecifyCorrectiveActionsTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_SPECIFY_CORRECTIVE_ACTIONS_DESCRIPTION = "symptomAutomatedTestsSpecifyCorrectiveActionsDescription"; //$NON-NLS-1$ 
	/**
	 * AddStep keys. The HelpLink keys cover Button, Section, DialogTitle, PageTitle,
	 * PageDescription and NeedsAttention.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_TITLE = "symptomAutomatedTestsWizardAddStepTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_CORRECTIVE_ACTION_PAGE_TITLE = "symptomAutomatedTestsWizardCorrectiveActionPageTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_WRITTEN_DESCRIPTION = "symptomAutomatedTestsWizardAddStepWrittenDescription"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_BUTTON = "symptomAutomatedTestsWizardAddStepAddHelpLinkButton"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_SECTION = "symptomAutomatedTestsWizardAddStepHelpSection"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_DIALOG_TITLE = "symptomAutomatedTestsWizardAddStepHelpLinkDialogTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_PAGE_TITLE = "symptomAutomatedTestsWizardAddStepHelpLinkPageTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_PAGE_DESCRITPION = "symptomAutomatedTestsWizardAddStepHelpLinkPageDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_HELP_LINK_NEEDS_ATTENTION = "symptomAutomatedTestsWizardAddStepHelpLinkNeedsAttention"; //$NON-NLS-1$
	/**
	 * PreDefinedAction keeps an upper-case D, and the script keys cover file, path and
	 * description; each value is matched exactly.
	 */
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_PREDEFINED_ACTION = "symptomAutomatedTestsWizardAddStepPreDefinedAction"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_ACTION_LABEL = "symptomAutomatedTestsWizardAddStepActionLabel"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_SCRIPT_FILE = "symptomAutomatedTestsWizardAddStepScriptFile"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_SCRIPT_PATH = "symptomAutomatedTestsWizardAddStepPathToScript"; //$NON-NLS-1$
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_SCRIPT_DESCRIPTION = "symptomAutomatedTestsWizardAddStepScriptDescription"; //$NON-NLS-1$ 
	public static final String SYMPTOM_AUTOMATED_TESTS_WIZARD_ADD_STEP_ERROR_PLATFORM = "symptomAutomatedTestsWizardAddStepErrorFixStepPlatform"; //$NON-NLS-1$ 
	
	/**
	 * Monitor-logs keys. The first three values end in PageButton, PageTitle and PageDescription.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_BUTTON = "symptomMonitorLogsPageButton"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_TITLE = "symptomMonitorLogsPageTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_DESCRIPTION = "symptomMonitorLogsPageDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_LEGACY_WARNING = "symptomMonitorLogsLegacyWarning"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_SEVERITY = "symptomMonitorLogsSeverity"; //$NON-NLS-1$
	/**
	 * WizardTitle keys: New and Existing, then the TitleDescription keys Title, Description,
	 * Error, Warning and Info.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_NEW = "symptomMonitorLogsWizardTitleNew"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_EXISTING = "symptomMonitorLogsWizardTitleExisting"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_TITLE = "symptomMonitorLogsWizardTitleDescriptionTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_DESCRIPTION = "symptomMonitorLogsWizardTitleDescriptionDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_ERROR = "symptomMonitorLogsWizardTitleDescriptionError"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_WARNING = "symptomMonitorLogsWizardTitleDescriptionWarning"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_TITLE_INFO = "symptomMonitorLogsWizardTitleDescriptionInfo"; //$NON-NLS-1$
	/**
	 * SelectLog keys: a title and description, then StandardLog, CustomLog and AddLog.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_SELECT_LOG_TITLE = "symptomMonitorLogsWizardSelectLogTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_SELECT_LOG_DESCRIPTION = "symptomMonitorLogsWizardSelectLogDescription"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_SELECT_LOG_STANDARD_LOG = "symptomMonitorLogsWizardSelectLogStandardLog"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_SELECT_LOG_CUSTOM_LOG = "symptomMonitorLogsWizardSelectLogCustomLog"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_SELECT_LOG_ADD_LOG = "symptomMonitorLogsWizardSelectLogAddLog"; //$NON-NLS-1$
	/**
	 * Rules keys, with MatchAll and MatchAny as a pair of siblings.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_RULES_TITLE = "symptomMonitorLogsWizardRulesTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_RULES_DESCRIPTION = "symptomMonitorLogsWizardRulesDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_RULES_MATCH_ALL = "symptomMonitorLogsWizardRulesMatchAll"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_RULES_MATCH_ANY = "symptomMonitorLogsWizardRulesMatchAny"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_CREATE_RULE_TITLE = "symptomMonitorLogsWizardCreateRuleTitle"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_CREATE_RULE_DESCRIPTION = "symptomMonitorLogsWizardCreateRuleDescription"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_CREATE_RULE_WHERE = "symptomMonitorLogsWizardCreateRuleWhere"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_CREATE_RULE_WHAT = "symptomMonitorLogsWizardCreateRuleWhat"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_CREATE_RULE_CONDITION = "symptomMonitorLogsWizardCreateRuleCondition"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_FIX_TYPE_TITLE = "symptomMonitorLogsWizardFixTypeTitle"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_FIX_TYPE_DESCRIPTION = "symptomMonitorLogsWizardFixTypeDescription"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_NO_STANDARD_LOGS_TEXT = "symptomMonitorLogsWizardNoStandardLogsText";  //$NON-NLS-1$ 
	/**
	 * These three values, and the one for SYMPTOM_MONITOR_LOGS_PROBLEM_DEFINITION_NEEDS_ATTENTION
	 * below, begin with an upper-case S, unlike the symptom keys above. Lookups are
	 * case-sensitive, so the entries need the same capital.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_FIX_LINK_TITLE = "SymptomMonitorLogsWizardFixLinkTitle";  //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_FIX_LINK_DESCRIPTION = "SymptomMonitorLogsWizardFixLinkDescription";  //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_WIZARD_LOG_FIX_RECOMMENDATION_DESCRIPTION = "SymptomMonitorLogsWizardFixRecommendationDescription"; //$NON-NLS-1$ 
	
	public static final String SYMPTOM_MONITOR_LOGS_PROBLEM_DEFINITION_NEEDS_ATTENTION = "SymptomMonitorLogsProblemDefinitionNeedsAttention"; //$NON-NLS-1$ 
	
	/**
	 * RuleInvalid keys: a plain one, At and Quote.
	 */
	public static final String SYMPTOM_MONITOR_LOGS_RULE_INVALID = "symptomMonitorLogsRuleInvalid"; //$NON-NLS-1$ 
	public static final String SYMPTOM_MONITOR_LOGS_RULE_INVALID_AT = "symptomMonitorLogsRuleInvalidAt"; //$NON-NLS-1$
	public static final String SYMPTOM_MONITOR_LOGS_RULE_INVALID_QOUTE = "symptomMonitorLogsRuleInvalidQuote"; //$NON-NLS-1$ 
	
	/**
	 * SymptomConvert values also start with an upper-case S. Lossless and Lossy, and Convert and
	 * NoConvert, are two pairs, plus a note key.
	 */
	public static final String SYMPTOM_CONVERT_TITLE = "SymptomConvertTitle";  //$NON-NLS-1$
	public static final String SYMPTOM_CONVERT_LOSSLESS = "SymptomConvertCatalogLossless"; //$NON-NLS-1$
	public static final String SYMPTOM_CONVERT_LOSSY = "SymptomConvertCatalogLossy"; //$NON-NLS-1$
	public static final String SYMPTOM_CONVERT_DO_CONVERSION = "SymptomConvertCatalogConvert"; //$NON-NLS-1$
	public static final String SYMPTOM_CONVERT_NO_CONVERSION = "SymptomConvertCatalogNoConvert"; //$NON-NLS-1$
	public static final String SYMPTOM_CONVERT_NOTE = "SymptomConvertNote"; //$NON-NLS-1$
	
	/**
	 * externalServerPage keys. newLink and editLink are separate entries.
	 */
	public static final String EXTERNAL_SERVER_PAGE_DESCRIPTION = "externalServerPage.description"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_PAGE_NEW_LINK = "externalServerPage.newLink"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_PAGE_ADD_APPLICATION = "externalServerPage.addApplication"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_PAGE_SELECT_TARGETS = "externalServerPage.selectTargets"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_PAGE_EDIT_LINK = "externalServerPage.editLink"; //$NON-NLS-1$
	
	/**
	 * Nine platform description keys, one for each key in the operating-system group above.
	 */
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_WINDOWS_DESCRIPTION = "externalServerWizardPage.windowsDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_LINUX_DESCRIPTION = "externalServerWizardPage.linuxDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_BSD_DESCRIPTION = "externalServerWizardPage.bsdDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_AIX_DESCRIPTION = "externalServerWizardPage.aixDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_IBM_I_DESCRIPTION = "externalServerWizardPage.ibmIDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_SOLARIS_DESCRIPTION = "externalServerWizardPage.solarisDescription";  //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_MAC_DESCRIPTION = "externalServerWizardPage.macDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_HPUX_DESCRIPTION = "externalServerWizardPage.hpuxDescription"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_OTHER_DESCRIPTION = "externalServerWizardPage.otherDescription"; //$NON-NLS-1$
	/**
	 * addTitle and editTitle give adding and editing separate titles. emptyOsList and selectOs are
	 * two more input-check keys.
	 */
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_ADD_TITLE = "externalServerWizardPage.addTitle"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_EDIT_TITLE = "externalServerWizardPage.editTitle"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_DESCRIPTION = "externalServerWizardPage.description"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_CREATE_EXE = "externalServerWizardPage.createExe"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_SUPPORTED_OS = "externalServerWizardPage.supportedOs"; //$NON-NLS-1$ 
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_EMPTY_OS_LIST = "externalServerWizardPage.emptyOsList"; //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_WIZARD_PAGE_SELECT_OS = "externalServerWizardPage.selectOs";  //$NON-NLS-1$
	
	/**
	 * externalServerBasicsWizardPage keys, a prefix separate from "externalServerWizardPage.".
	 */
	public static final String EXTERNAL_SERVER_BASICS_WIZARD_PAGE_TITLE = "externalServerBasicsWizardPage.title";  //$NON-NLS-1$
	public static final String EXTERNAL_SERVER_BASICS_WIZARD_PAGE_DESCRIPTION = "externalServerBasicsWizardPage.description";  //$NON-NLS-1$
	
	/**
	 * divergence keys: creatingNewProjects, separatingProjects and savingProjects, then
	 * description, newProjectLabel and migrateTitle.
	 */
	public static final String DIVERGENCE_CREATING_NEW_PROJECTS = "divergence.creatingNewProjects"; //$NON-NLS-1$
	public static final String DIVERGENCE_SEPARATING_PROJECTS = "divergence.separatingProjects"; //$NON-NLS-1$
	public static final String DIVERGENCE_SAVING_PROJECTS = "divergence.savingProjects"; //$NON-NLS-1$
	public static final String DIVERGENCE_DESCRIPTION = "divergence.description"; //$NON-NLS-1$
	public static final String DIVERGENCE_NEW_PROJECT_LABEL = "divergence.newProjectLabel"; //$NON-NLS-1$
	public static final String DIVERGENCE_MIGRATE_TITLE = "divergence.migrateTitle"; //$NON-NLS-1$
	
	/**
	 * templateImportWizard keys. projectExists, errorCreatingProject and invalidSource each come
	 * as a Title and Message pair.
	 */
	public static final String TEMPLATE_IMPORT_WIZARD_READING_ZIP_FILE = "templateImportWizard.readingZipFile"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_PROCESSING_FILE = "templateImportWizard.processingFile"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PROJECT_EXISTS_TITLE = "templateImportWizard.projectExistsTitle"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PROJECT_EXISTS_MESSAGE = "templateImportWizard.projectExistsMessage"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_ERROR_CREATING_PROJECT_TITLE = "templateImportWizard.errorCreatingProjectTitle"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_ERROR_CREATING_PROJECT_MESSAGE = "templateImportWizard.errorCreatingProjectMessage"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_INVALID_SOURCE_TITLE = "templateImportWizard.invalidSourceTitle"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_INVALID_SOURCE_MESSAGE = "templateImportWizard.invalidSourceMessage"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_IMPORTING = "templateImportWizard.importing"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_WIZARD_TITLE = "templateImportWizard.wizardTitle"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_SET_COMPONENT_IMPORT_UPDATE_STATUS = "templateImportWizard.setComponentImportUpdateStatus"; //$NON-NLS-1$ 
	
	/**
	 * templateImportWizardPage keys: three file checks (fileDoesNotExist, fileIsDirectory and
	 * fileNotZip), renameProject, and two specify keys.
	 */
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_TITLE = "templateImportWizardPage.title"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_SOURCE_ZIP = "templateImportWizardPage.sourceZip"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_FILE_DOES_NOT_EXIST = "templateImportWizardPage.fileDoesNotExist"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_FILE_IS_DIRECTORY = "templateImportWizardPage.fileIsDirectory"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_FILE_NOT_ZIP = "templateImportWizardPage.fileNotZip"; //$NON-NLS-1$ 
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_RENAME_PROJECT = "templateImportWizardPage.renameProject"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_SPECIFY_SOURCE = "templateImportWizardPage.specifySource"; //$NON-NLS-1$
	public static final String TEMPLATE_IMPORT_WIZARD_PAGE_SPECIFY_PROJECT_NAME = "templateImportWizardPage.specifyProjectName"; //$NON-NLS-1$
	
	
}
