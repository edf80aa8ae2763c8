/*
 * Configures the product for Windows. Both default administrator IDs are null, so code reading the
 * inherited OSUtils fields after this constructor runs gets null rather than a user name. The
 * constructor then overwrites each listed OSPath entry with a short name, and because OSPath is
 * reached statically these values replace any set earlier by another OSUtils subclass.
 */
package com.ibm.bbp.util.os;

public class OSUtilsWindows extends OSUtils {
    
    /**
     * Null on purpose: no default administrator ID is defined for this platform, so callers must
     * handle null.
     */
    public static final String DEFAULT_OS_ADMIN_ID = null;
    
    public static final String DEFAULT_BBP_ADMIN_ID = null;
    
    /**
     * Protected like the other platform variants; the constructor only assigns fields and sets
     * paths, with no check that any directory exists.
     */
    protected OSUtilsWindows() {
        defaultOSAdminID = DEFAULT_OS_ADMIN_ID;
        
        defaultBBPAdminID = DEFAULT_BBP_ADMIN_ID;
                
        /*
         * set the known paths / directories (placeholder values)
        */        
        OSPath.IBMB_APPLICATIONS_DIR.setPath                ("\\tempApplicationsDir"                    );
        OSPath.IBMB_AUTOSTART_DIR.setPath                   ("\\tempAutostartDir"                       );
        OSPath.IBMB_BIN_DIR.setPath                         ("\\tempBinDir"                             );
        OSPath.IBMB_CONFIG_DATA_DIR.setPath                 ("\\tempConfigDataDir"                      );
        // This entry, IBMB_LWI_COREINSTANCE_DIR and IBMB_PD_SERVICE_DIR have no leading backslash,
        // unlike the rest. The first two share the same value.
        OSPath.IBMB_COREINSTANCE_DIR.setPath                ("tempLWICoreInstanceDir"                   );
        OSPath.IBMB_FIXES_DIR.setPath                       ("\\tempFixesDir"                           );
        OSPath.IBMB_IMPORT_DIR.setPath                      ("\\tempImportDir"                          );
        OSPath.IBMB_IMPORT_FIXES_SCRIPTS_DIR.setPath        ("\\tempImportFixesScriptsDir"              );
        OSPath.IBMB_LWI_COREINSTANCE_DIR.setPath            ("tempLWICoreInstanceDir"                   );
        OSPath.IBMB_PD_SERVICE_DIR.setPath                  ("tempPdServiceDir"                         );
        OSPath.IBMB_PRODUCT_DATA_DIR.setPath                ("\\tempProductDataDir"                     );
        
        OSPath.IBMB_PRODUCT_IMAGES_DIR.setPath              ("\\tempProductImagesDir"                   );
        OSPath.IBMB_PRODUCT_INSTALL_DIR.setPath             ("\\tempProductInstallDir"                  );
        OSPath.IBMB_PRODUCT_LOG_DIR.setPath                 ("\\tempProductLogDir"                      );
        OSPath.IBMB_PRODUCT_SBIN_DIR.setPath                ("\\tempProductSbinDir"                     );
        OSPath.IBMB_SAF_INSTALL_DIR.setPath                 ("\\tempSafInstallDir"                      );
        OSPath.IBMB_SAT_INSTALL_DIR.setPath                 ("\\tempSATInstallDir"                      );
        OSPath.IBMB_SBIN_DIR.setPath                        ("\\tempSbinDir"                            );
        OSPath.IBMB_WAS_INSTALL_DIR.setPath                 ("\\tempWASInstallDir"                      );
        OSPath.IBMB_WAS_PLUGINS_INSTALL_DIR.setPath         ("\\tempWASPluginsInstallDir"               );
        OSPath.IBMB_WAS_PROFILES_DIR.setPath                ("\\tempWASProfilesDir"                     );
    } // ctor
} // class
