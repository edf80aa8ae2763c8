/*
 * Configures the product for Nitix with the same admin IDs and directory values that the Linux
 * variant uses. Construction copies the defaults into the inherited OSUtils fields and overwrites
 * each listed OSPath entry. Because the OSPath entries are reached statically, these values
 * replace any set earlier by another OSUtils subclass for all code that reads them.
 */
package com.ibm.bbp.util.os;

public class OSUtilsNitix extends OSUtils {
    
    /**
     * Readable without an instance; the constructor assigns it to the inherited defaultOSAdminID.
     */
    public static final String DEFAULT_OS_ADMIN_ID = "root";
    
    public static final String DEFAULT_BBP_ADMIN_ID = "adminsys";
    
    /**
     * Protected, so creation is limited to subclasses and this package; every call rewrites all
     * listed OSPath entries.
     */
    protected OSUtilsNitix() {
        defaultOSAdminID = DEFAULT_OS_ADMIN_ID;
        
        defaultBBPAdminID = DEFAULT_BBP_ADMIN_ID;
        
        /*
         * set the known paths / directories
        */        
        OSPath.IBMB_APPLICATIONS_DIR.setPath                ("/usr/local/ibm/bbp/applications"          );
        OSPath.IBMB_AUTOSTART_DIR.setPath                   ("/etc/init.d"                              );
        OSPath.IBMB_BIN_DIR.setPath                         ("/usr/bin"                                 );
        OSPath.IBMB_CONFIG_DATA_DIR.setPath                 ("/etc/opt/ibm/bbp"                         );
        // Same directory as IBMB_LWI_COREINSTANCE_DIR below; keep the two in step when changing
        // either.
        OSPath.IBMB_COREINSTANCE_DIR.setPath                ("/opt/ibm/bbp/lwi/coreInstance"            );
        OSPath.IBMB_FIXES_DIR.setPath                       ("/usr/local/ibm/bbp/fixes"                 );
        OSPath.IBMB_IMPORT_DIR.setPath                      ("/opt/ibm/bbp/import"                      );
        OSPath.IBMB_IMPORT_FIXES_SCRIPTS_DIR.setPath        ("/opt/ibm/bbp/import/fixes/scripts"        );
        OSPath.IBMB_LWI_COREINSTANCE_DIR.setPath            ("/opt/ibm/bbp/lwi/coreInstance"            );
        OSPath.IBMB_PD_SERVICE_DIR.setPath                  ("/etc/opt/xml/ibm/bbp/service"             );
        OSPath.IBMB_PRODUCT_DATA_DIR.setPath                ("/var/opt/ibm/bbp"                         );
        OSPath.IBMB_PRODUCT_IMAGES_DIR.setPath              ("/opt/ibm/bbp/images"                      );
        // Several entries such as images, sbin and saf are subdirectories of this path and need
        // editing if it moves.
        OSPath.IBMB_PRODUCT_INSTALL_DIR.setPath             ("/opt/ibm/bbp"                             );
        OSPath.IBMB_PRODUCT_LOG_DIR.setPath                 ("/var/opt/ibm/bbp/log"                     );
        OSPath.IBMB_PRODUCT_SBIN_DIR.setPath                ("/opt/ibm/bbp/sbin"                        );
        OSPath.IBMB_SAF_INSTALL_DIR.setPath                 ("/opt/ibm/bbp/saf"                         );
        OSPath.IBMB_SAT_INSTALL_DIR.setPath                 ("/opt/ibm/sat"                             );
        OSPath.IBMB_SBIN_DIR.setPath                        ("/usr/sbin"                                );
        OSPath.IBMB_WAS_INSTALL_DIR.setPath                 ("/opt/ibm/WebSphere/AppServer"             );
        OSPath.IBMB_WAS_PLUGINS_INSTALL_DIR.setPath         ("/opt/ibm/WebSphere/Plugins"               );
        OSPath.IBMB_WAS_PROFILES_DIR.setPath                ("/opt/ibm/WebSphere/AppServer/profiles"    );
        
    }  // ctor
        
}
