package com.ibm.bbp.sdk.builder;

/**
 * The builder plugin NLS keys
 * 
 */
public class BuilderPluginNLSKeys {

    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009.";

    /**
     * Generating solution message
     */
    public static final String GENERATING_SOLUTION = "generatingSolution";
    
    /**
     * Unable to load solution model message
     */
    public static final String UNABLE_TO_LOAD_SOLUTION_MODEL = "unableToLoadSolutionModel";
    
    /**
     * Export cancelled message
     */
    public static final String EXPORT_CANCELLED = "exportCancelled";
    
    /**
     * Package exported message
     */
    public static final String PACKAGE_EXPORTED = "packageExported";
    
    /**
     * Export failed message
     */
    public static final String EXPORT_FAILED = "exportFailed";
    
    /**
     * Generating application message
     */
    public static final String GENERATING_APPLICATION = "generatingApplication";
    
    /**
     * Application package generation failure message
     */
    public static final String APPLICATION_PACKAGE_GENERATION_FAILURE = "applicationPackageGenerationFailure";
    
    /**
     * Could not find deployment package message
     */
    public static final String COULD_NOT_FIND_DEPLOYMENT_PACKAGE = "couldNotFindDeploymentPackage";
    
    /**
     * Could not find user program message
     */
    public static final String COULD_NOT_FIND_USER_PROGRAM = "couldNotFindUserProgram";
    
    /**
     * Copying output message
     */
    public static final String COPYING_OUTPUT = "copyingOutput";
    
    /**
     * Plugin title
     */
    public static final String PLUGIN_TITLE = "pluginTitle";
    
    /**
     * Generic export failure message
     */
    public static final String GENERIC_EXPORT_FAILURE = "genericExportFailure";
}
