package com.ibm.bbp.webapp;

/**
 * The message keys used to i18n this plug-in
 */
public class BBPWebAppPluginNLSKeys {
    
    /** copyright tag */
    @SuppressWarnings("unused")
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    /** description */
    public static final String DESCRIPTION = "description";
    
    /** x86 component description */
    public static final String X86_COMPONENT_DESCRIPTION = "x86ComponentDescription";
    
    /** iSeries component description */
    public static final String I_COMPONENT_DESCRIPTION = "iComponentDescription";
    
    /** x86 title */
    public static final String X86_TITLE = "x86title";
    
    /** iSeries title */
    public static final String I_TITLE = "iTitle";
    
    /** display name message for a new component */
    public static final String DISPLAY_NAME_MESSAGE = "displayNameMessage"; 

    /** new component link text */
    public static final String NEW_COMPONENT_LINK = "newComponentLink";

    /** prompt for a new component */
    public static final String NEW_COMPONENT_PROMPT = "newComponentPrompt";

    /** Web app : profile edit action **/
    public static final String EDIT_COMPONENT_LINK = "editComponentLink";
    
    /** Web app : partial rerun action **/
	public static final String PARTIAL_RERUN_LINK = "partialRerunLink";

    /** name of the web server HTTP port */
    public static final String HTTP_PORT = "httpPort";

    /** name of the web server SSL port */
    public static final String SSL_PORT = "sslPort";
 
}
