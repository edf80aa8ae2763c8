package com.ibm.bbp.customapp;

/**
 * Constants used to look up strings in the NLS files.
 * 
 */
public class BBPCustomAppPluginNLSKeys {

    /**
     * Each constant's value is a lookup key into the plugin's NLS resource files, not display
     * text. A value must match its key in those files exactly, so renaming either side alone
     * breaks the lookup. Callers must pass these constants rather than literal strings, so that a
     * key can be renamed in one place. The constant names may differ from their keys, as with
     * I5_CONTEXT_WARNING, whose value is "i5ContextWarning".
     */
    private final static String copyright = "(C) Copyright Sample Works 2008."; //$NON-NLS-1$

    /**
     * The description of the extension point.
     */
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    /**
     * The description of a custom application component.
     */
    public static final String COMPONENT_DESCRIPTION = "componentDescription"; //$NON-NLS-1$
    /**
     * The title of the extension point.
     */
    public static final String TITLE = "title"; //$NON-NLS-1$
    /**
     * The label to use for the action to edit the custom application itself.
     */
    public static final String EDIT_COMPONENT = "editComponent"; //$NON-NLS-1$
    /**
     * The label to use for the action to edit the ports attached to the custom application.
     */
    public static final String EDIT_PORTS = "editPorts"; //$NON-NLS-1$
    /**
     * The label to use for the action to edit the location of the program files.
     */
    public static final String EDIT_PROGRAM_FILES = "editProgramFiles"; //$NON-NLS-1$
    /**
     * The label used for the port settings wizard.
     */
    public static final String PORT_SETTINGS = "portSettings"; //$NON-NLS-1$
    /**
     * The label used to add a new custom application.
     */
    public static final String NEW_COMPONENT_LINK = "newComponentLink"; //$NON-NLS-1$
    /**
     * The message shown for the display name of a new component.
     */
    public static final String DISPLAY_NAME_MESSAGE = "displayNameMessage"; //$NON-NLS-1$
    /**
     * The prompt shown when creating a new component.
     */
    public static final String NEW_COMPONENT_PROMPT = "newComponentPrompt"; //$NON-NLS-1$
    /**
     * Resource identifier for a warning that a custom application is being configured to be installed on both an x86 and System i LPAR.
     */
    public static final String I5_CONTEXT_WARNING = "i5ContextWarning"; //$NON-NLS-1$
    /**
     * Resource identifier for the title of a wizard used to update the locations of files involved in building.
     */
    public static final String UPDATE_PROGRAM_FILES_LOCATION = "updateProgramFilesLocation"; //$NON-NLS-1$
    /**
     * Resource identifier for a message that indicates that either the installation image or response file for a script could not be found.
     */
    public static final String MISSING_IMAGE_ERROR = "missingImageError"; //$NON-NLS-1$
    /**
     * Resource identifier for a message that indicates that a scripted installation needs a response file, but one is not defined.
     */
    public static final String MISSING_RESPONSE_FILE_ERROR = "missingResponseFileError"; //$NON-NLS-1$
}
