/*
 * Configures the product for Linux. The constructor stores default administrator IDs in the
 * inherited OSUtils fields and writes a fixed absolute directory into each listed OSPath entry.
 * The paths are written through OSPath entries reached statically, not through this instance, so
 * creating an instance changes the paths every reader of OSPath sees. Whichever OSUtils subclass
 * is constructed last decides them.
 */
package com.ibm.bbp.util.os;

public class OSUtilsLinux extends OSUtils {
    
    /**
     * Public so callers can read the default without an instance; the constructor copies it into
     * the inherited field.
     */
    public static final String DEFAULT_OS_ADMIN_ID = "root";
    
    public static final String DEFAULT_BBP_ADMIN_ID = "adminsys";
    
    /**
     * Protected, so only subclasses and code in this package can create it; a second construction
     * repeats the same writes and leaves the paths unchanged.
     */
    protected OSUtilsLinux() {
        defaultOSAdminID = DEFAULT_OS_ADMIN_ID;
        
        defaultBBPAdminID = DEFAULT_BBP_ADMIN_ID;
        
        /*
         * set the known paths / directories
        */        
        OSPath.IBMB_APPLICATIONS_DIR.setPath                ("/usr/local/ibm/bbp/applications"          );
        OSPath.IBMB_AUTOSTART_DIR.setPath                   ("/etc/init.d"                              );
        OSPath.IBMB_BIN_DIR.setPath                         ("/usr/bin"                                 );
        OSPath.IBMB_CONFIG_DATA_DIR.setPath                 ("/etc/opt/ibm/bbp"                         );
        // This entry and IBMB_LWI_COREINSTANCE_DIR below hold the same directory; editing only one
        // of them makes the two differ.
        OSPath.IBMB_COREINSTANCE_DIR.setPath                ("/opt/ibm/bbp/lwi/coreInstance"            );
        OSPath.IBMB_FIXES_DIR.setPath                       ("/usr/local/ibm/bbp/fixes"                 );
        OSPath.IBMB_IMPORT_DIR.setPath                      ("/opt/ibm/bbp/import"                      );
        OSPath.IBMB_IMPORT_FIXES_SCRIPTS_DIR.setPath        ("/opt/ibm/bbp/import/fixes/scripts"        );
        OSPath.IBMB_LWI_COREINSTANCE_DIR.setPath            ("/opt/ibm/bbp/lwi/coreInstance"            );
        OSPath.IBMB_PD_SERVICE_DIR.setPath                  ("/etc/opt/xml/ibm/bbp/service"             );
        OSPath.IBMB_PRODUCT_DATA_DIR.setPath                ("/var/opt/ibm/bbp"                         );
        OSPath.IBMB_PRODUCT_IMAGES_DIR.setPath              ("/opt/ibm/bbp/images"                      );
        // Several other entries here sit beneath this directory, so moving it means editing those
        // entries as well.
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
