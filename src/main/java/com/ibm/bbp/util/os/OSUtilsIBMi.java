package com.ibm.bbp.util.os;

public class OSUtilsIBMi extends OSUtils {

	public static final String DEFAULT_OS_ADMIN_ID = "QSECOFR";
	public static final String DEFAULT_BBP_ADMIN_ID = "ADMINSYS";
	
	// Default-- Library name includes reserved spaces (up to next 5 chars)
	protected static String PRODUCT_LIB_PADDED     = "QIBMB     ";
	/**
	 * The padded form is 10 characters: "QIBMB" (5) plus 5 spaces. Keep both forms in step if the
	 * name changes.
	 */
	protected static String PRODUCT_LIB    		   = "QIBMB";
	// Default-- Subsystem name includes reserved spaces (up to next 5 chars)
	protected static String PRODUCT_SBS_PADDED     = "QIBMB     ";
	protected static String PRODUCT_SBS    		   = "QIBMB";
	// Default-- UserID includes reserved spaces (to max IBM I 10 length)
	protected static String PRODUCT_USERID_PADDED  = "QIBMB     ";
	protected static String PRODUCT_USERID   	   = "QIBMB";
	
	// Ensure platform default IDs and paths are set 
	protected OSUtilsIBMi() {

		// Called from the OSUtils static block for the IBMi family. It overwrites the shared
		// static admin IDs and sets every OSPath token.
		OSUtils.defaultOSAdminID 	= DEFAULT_OS_ADMIN_ID;
		OSUtils.defaultBBPAdminID 	= DEFAULT_BBP_ADMIN_ID;

		OSUtils.OSPath.IBMB_APPLICATIONS_DIR.setPath("/QIBM/UserData/IBMb/applications");
		OSUtils.OSPath.IBMB_AUTOSTART_DIR.setPath("/QIBM/ProdData/IBMb/bin/autostart");
		OSUtils.OSPath.IBMB_BIN_DIR.setPath("/QIBM/ProdData/IBMb/bin");
		OSUtils.OSPath.IBMB_CONFIG_DATA_DIR.setPath("/QIBM/UserData/IBMb/config");
		// One level below IBMB_LWI_COREINSTANCE_DIR here, while AIX uses the same directory for
		// both.
		OSUtils.OSPath.IBMB_COREINSTANCE_DIR.setPath("/QIBM/UserData/IBMb/lwi/IBMBCORE/lwi");
		OSUtils.OSPath.IBMB_FIXES_DIR.setPath("/QIBM/UserData/IBMb/fixes");
		OSUtils.OSPath.IBMB_IMPORT_DIR.setPath("/QIBM/UserData/IBMb/import");
		OSUtils.OSPath.IBMB_IMPORT_FIXES_SCRIPTS_DIR.setPath("/QIBM/UserData/IBMb/import/fixes/scripts");
		OSUtils.OSPath.IBMB_LWI_COREINSTANCE_DIR.setPath("/QIBM/UserData/IBMb/lwi/IBMBCORE");
		OSUtils.OSPath.IBMB_PD_SERVICE_DIR.setPath("/QIBM/ProdData/IBMb/pd/service");
		OSUtils.OSPath.IBMB_PRODUCT_DATA_DIR.setPath("/QIBM/UserData/IBMb");
		OSUtils.OSPath.IBMB_PRODUCT_IMAGES_DIR.setPath("/QIBM/ProdData/IBMb/images");
		OSUtils.OSPath.IBMB_PRODUCT_INSTALL_DIR.setPath("/QIBM/ProdData/IBMb");
		OSUtils.OSPath.IBMB_PRODUCT_LOG_DIR.setPath("/QIBM/UserData/IBMb/log");
		// Product sbin and sbin share the bin directory on this platform.
		OSUtils.OSPath.IBMB_PRODUCT_SBIN_DIR.setPath("/QIBM/ProdData/IBMb/bin");
		OSUtils.OSPath.IBMB_SAF_INSTALL_DIR.setPath("/QIBM/ProdData/IBMb/saf");
		OSUtils.OSPath.IBMB_SAT_INSTALL_DIR.setPath("/QIBM/ProdData/sat");
		OSUtils.OSPath.IBMB_SBIN_DIR.setPath("/QIBM/ProdData/IBMb/bin");
		OSUtils.OSPath.IBMB_WAS_INSTALL_DIR.setPath("/QIBM/ProdData/WebSphere/AppServer/V61/Express");
		OSUtils.OSPath.IBMB_WAS_PLUGINS_INSTALL_DIR.setPath("/QIBM/ProdData/WebSphere/Plugins/V61/webserver");
		OSUtils.OSPath.IBMB_WAS_PROFILES_DIR.setPath("/QIBM/UserData/WebSphere/AppServer/V61/Express/profiles");

	}
	
    /**
     * Return the IBMi product library name, optionally padded with
     * spaces to 10 chars ('QIBMB' followed by 5 spaces).
     * @return String identifying the Product Library
     */
    public String getProductLibrary(boolean padValue) {
    	// The fields are not final, so this returns whatever they hold at call time.
    	return ((padValue) ? PRODUCT_LIB_PADDED : PRODUCT_LIB);
    }
    
    /**
     * Return the IBMi product subsystem name, optionally padded with
     * spaces to 10 chars ('QIBMB' followed by 5 spaces).
     * @return String identifying the Product Subsystem
     */
    public String getProductSubsystem(boolean padValue) {
    	return ((padValue) ? PRODUCT_SBS_PADDED : PRODUCT_SBS);
    }

    /**
     * Return the IBMi Product User ID, optionally padded with
     * spaces to 10 chars ('QIBMB' followed by 5 spaces).
     * @param padValue true to return the padded value
     * @return String identifying the Product User ID
     */
    public String getProductUserid(boolean padValue) {
    	return ((padValue) ? PRODUCT_USERID_PADDED : PRODUCT_USERID);
    }

}
