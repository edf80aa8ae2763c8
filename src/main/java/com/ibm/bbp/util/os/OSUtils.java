package com.ibm.bbp.util.os;

import com.ibm.bbp.util.BBPVersion;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides abstracted Operating System constants and methods to allow write 
 * once code. At the core of this class are two enums; OSFamily and OSType
 * that are used to control method operation
 * O/S is established when the class is initialized
 */
public abstract class OSUtils {

	/**
	 * Versions as plain constants; getBbpVersion() returns BBP_VERSION_CURRENT, so changing the
	 * current version means repointing it.
	 */
	public static final BBPVersion BBP_VERSION_1_1_0 = new BBPVersion(1, 1, 0);
	public static final BBPVersion BBP_VERSION_1_2_0 = new BBPVersion(1, 2, 0);
	private static final BBPVersion BBP_VERSION_CURRENT = BBP_VERSION_1_2_0;

	private static OSUtils platform; 
	protected static String[] defaultOSAdminIdList = null; 	// Default list of OS Admin IDs
    
	static final protected String LINUX_OS_NAME_FRAGMENT 	 = "linux";
	static final protected String WINDOWS_OS_NAME_FRAGMENT 	 = "windows";
	static final protected String WINDOWS_XP_FRAGMENT 		 = "xp";
	static final protected String WINDOWS_VISTA_FRAGMENT 	 = "vista";
	static final protected String WINDOWS_SERVER_FRAGMENT 	 = "server";
    static final protected String IBMI_OS_NAME_FRAGMENT		 = "OS/400";
    static final protected String AIX_OS_NAME_FRAGMENT		 = "aix"; 
	
    static final protected String ARCH_POWER_PC				 = "powerpc";
    
    static final protected String osNameProperty     = System.getProperty("os.name");    // e.g., Linux
    static final protected String osArchProperty     = System.getProperty("os.arch");    // e.g., i386
    static final protected String osVersionProperty  = System.getProperty("os.version"); // e.g., 2.6.5-7.191-pseries64

    // Detected OS family, type and architecture
    protected static OSFamily osFamily = OSFamily.Unknown;
    protected static OSType osType = OSType.Unknown;
	protected static OSArchitecture osArchitecture = OSArchitecture.Unknown;

	// Default user IDs for OS and BBP
	protected static String defaultOSAdminID 	= null;		// Platform specific default
	protected static String defaultBBPAdminID 	= null;		// Platform specific default
	
    static {
    	// Initialize set/array of classic admin names
    	Set<String> osAdminSet = new HashSet<String>(10);	// Set of Strings that identify all known OS Administrator IDs
    	osAdminSet.add("root");
    	osAdminSet.add("QSECOFR");
    	osAdminSet.add("root");
    	// The set drops the repeated "root", so each name appears once. HashSet gives no defined
    	// order for the array.
    	defaultOSAdminIdList = osAdminSet.toArray(new String[osAdminSet.size()]);
    	
    	// Determine OS family and type from the os.name property
        
		if ( osNameProperty.toLowerCase().contains(LINUX_OS_NAME_FRAGMENT)) {
			osFamily = OSFamily.Linux;
			// Type comes from marker files checked once at class load. SLES wins if both exist,
			// and neither gives Unknown.
			if ( new File("/etc/sysconfig/suseconfig").exists()) {
				osType = OSType.Linux_SLES;
			} else if ( new File("/etc/sysconfig/redhat-config-users").exists() ) {
				osType = OSType.Linux_Redhat;
			} else {
				osType = OSType.Unknown;
			}
		} else if ( osNameProperty.toLowerCase().startsWith(WINDOWS_OS_NAME_FRAGMENT)) {
			osFamily = OSFamily.Windows;
			// First match wins, so a name containing both xp and server is Windows_XP.
			if ( osNameProperty.toLowerCase().contains(WINDOWS_XP_FRAGMENT)) {
				osType = OSType.Windows_XP;
			} else if ( osNameProperty.toLowerCase().contains(WINDOWS_VISTA_FRAGMENT)) {
				osType = OSType.Windows_Vista;
			} else if ( osNameProperty.toLowerCase().contains(WINDOWS_SERVER_FRAGMENT)) {
				osType = OSType.Windows_Server;
			} else {
				osType = OSType.Unknown;
			}
		} else if ( osNameProperty.equals(IBMI_OS_NAME_FRAGMENT)) {	
			osFamily = OSFamily.IBMi;
			osType   = OSType.IBMi;
		} else if ( osNameProperty.toLowerCase().contains(AIX_OS_NAME_FRAGMENT)) {	
			osFamily = OSFamily.AIX;
			osType   = OSType.AIX;
		} else {
			// osType keeps its Unknown initializer here.
			osFamily = OSFamily.Unknown;
		} 
		
		// Identify the architecture from the os.arch property
		String osArchPropLowercase = osArchProperty.toLowerCase();
		// Exact matches only: an os.arch value not listed below gives Unknown.
		if ( osArchPropLowercase.equals("x86") || osArchPropLowercase.equals("i386")) {
			osArchitecture = OSArchitecture.x86;
		} else if ( osArchPropLowercase.equals("x64") || osArchPropLowercase.equals("amd64")) {
			osArchitecture = OSArchitecture.x64;
		} else if ( osArchPropLowercase.equals(ARCH_POWER_PC)) {
			osArchitecture = OSArchitecture.PPC;
		} else if ( osArchPropLowercase.equals("ppc")) {
			osArchitecture = OSArchitecture.PPC32;
		} else if ( osArchPropLowercase.equals("ppc64")) {
			osArchitecture = OSArchitecture.PPC64;
		} else {
			osArchitecture = OSArchitecture.Unknown;
		}

		// We are now set so build a platform object for use
	    // Identify all default settings and paths
		switch ( osFamily ) {
		case Linux:
			platform = new OSUtilsLinux();
			break;
		case Windows: 
			platform = new OSUtilsWindows();
			break;
		case IBMi:
			platform = new OSUtilsIBMi();
			break;
		case AIX:
			platform = new OSUtilsAIX();
			break;
		case Nitix:
			platform = new OSUtilsNitix();
			break;
		default:
			// No platform object for an unrecognized family: getPlatform() returns null and every
			// OSPath path stays null, so resolve() leaves all tokens unchanged.
			platform = null;
			break;
		}
    }
    
    protected OSUtils() {
    	// only platform subclasses are instantiated
    }
   
    // Returns the current version of BBP code
    static public BBPVersion getBbpVersion() {  
			return BBP_VERSION_CURRENT;
	 }
    
    // Returns the platform object for the current O/S
    static public final OSUtils getPlatform() {
    	// Null when the family was not recognized.
    	return platform;
    }
    
	public enum OSFamily { Linux, Windows, IBMi, AIX, Nitix, Unknown }
		// Linux : SuSe, RedHat
		// Windows : XP, Vista and Server
		// IBMi : OS/400
		// AIX : UNIX from IBM
	
	/**
	 * Relates to instruction set (x86,x64, Power..) of operating system.
	 */
	public enum OSArchitecture { 
		PPC, PPC32, PPC64, x86, x64, Unknown
	}

	public enum OSType { Linux_SLES, Linux_Redhat, Windows_XP, Windows_Vista, Windows_Server, IBMi, AIX, Nitix_SLES, Unknown 
		// Linux_SLES : SUSE Linux
		// Windows_XP : Windows XP desktop
		// IBMi : OS/400
		// AIX : UNIX from IBM
	}
	
	// General properties and methods, returns constants or variables as appropriate
    static public final String getOSNameProperty() { return osNameProperty; }	// Returns O/S name
	static public final String getOSVersionProperty() { return osVersionProperty; }	// Returns O/S version
	static public final String getOSArchProperty() { return osArchProperty; }	// Returns O/S architecture
	/**
	 * IBMi is not counted as Unix.
	 */
	static public final boolean isUnix() {
		if ( (osFamily == OSFamily.Linux) || (osFamily == OSFamily.AIX)) {
			return true;
		}
		return false; }	// Returns true if Unix  
	static public final boolean isLinux() { 
		if ( (osFamily == OSFamily.Linux)) {
			return true;
		}
		return false; }	// Returns true if Linux  
    static public final boolean isSuseLinux() {
   		if ( (osType == OSType.Linux_SLES)) {
   			return true;
   		} 
   		return false;
   	}
    static public final boolean isRedHatLinux() {
        if ( (osType == OSType.Linux_Redhat)) {
            return true;
        }
        return false;
    }
    static public final boolean isIBMi() {
        if ( (osFamily == OSFamily.IBMi)) {
            return true;
        }
        return false;
    }
	static public final boolean isAIX() {
		if ( (osFamily == OSFamily.AIX)) {
			return true;
		}
		return false; 
	}
	static public final boolean isWindows() {
   		if ( (osFamily == OSFamily.Windows)) {
   			return true;
   		} 
   		return false; 
   	}
	static public final boolean isWindowsXP() {
   		if ( (osType == OSType.Windows_XP)) {
   			return true;
   		} 
   		return false;
   	}
    static public final boolean isWindowsVista() {
   		if ( (osType == OSType.Windows_Vista)) {
   			return true;
   		} 
   		return false; }
    static public final boolean isWindowsServer() {
   		if ( (osType == OSType.Windows_Server)) {
   			return true;
   		} 
   		return false; }

    static public final OSFamily getOSFamily() 		{ return osFamily; }	// Returns O/S family
    static public final OSType   getOSType()  		{ return osType; }		// Returns O/S type    
    static public final OSArchitecture getOSArchitecture() 	{ return osArchitecture; }	// Returns O/S instruction set architecture
   
	// Default is the same for all O/S
	@Override
	public String toString() {
		// Uses the static detection results, so every instance prints the same text.
		return "OS Family: " + osFamily.toString() + ", OS Type:" + osType.toString(); }

	// Values set by the platform object
	static public final String getDefaultOSAdminID() { return defaultOSAdminID; }
	static public final String getDefaultBBPAdminID() { return defaultBBPAdminID; }
	/**
	 * Null when the running platform set no path for the token, including on an unrecognized
	 * platform.
	 */
	static public final String getPath(OSPath osPath) 		{
		return osPath.getPath(); }

	// Getters accessible on all platforms
	static public final String[] getDefaultOSAdminIdList() { return defaultOSAdminIdList; }
	
	// Access to paths used by BBP to point to dynamic (BBP) and static (external such as WAS)
	// Paths are set by the platform object, so only tokens valid for the platform are resolved
	
	public enum OSPath {
		IBMB_AUTOSTART_DIR, 
		IBMB_APPLICATIONS_DIR,
		IBMB_BIN_DIR, 
		IBMB_CONFIG_DATA_DIR,
		IBMB_COREINSTANCE_DIR, 
		IBMB_FIXES_DIR,
		IBMB_IMPORT_DIR,
		IBMB_IMPORT_FIXES_SCRIPTS_DIR,
		IBMB_LWI_COREINSTANCE_DIR,
		IBMB_PD_SERVICE_DIR,
		IBMB_PRODUCT_DATA_DIR, 
		IBMB_PRODUCT_IMAGES_DIR,
		IBMB_PRODUCT_INSTALL_DIR,
		IBMB_PRODUCT_LOG_DIR,
		IBMB_PRODUCT_SBIN_DIR,
		IBMB_SAF_INSTALL_DIR, 
		IBMB_SAT_INSTALL_DIR, 
		IBMB_SBIN_DIR,
		IBMB_WAS_INSTALL_DIR,
		IBMB_WAS_PLUGINS_INSTALL_DIR,
		IBMB_WAS_PROFILES_DIR;
	
		private final Pattern pattern;
		/**
		 * Null until a platform constructor sets it. Enum constants are single instances, so this
		 * value is shared across the JVM.
		 */
		private String path = null;
		
		// Force platform to be established if it is not already 
		static {
			// Must stay after the constants. If OSPath is used first, this starts OSUtils
			// initialization, whose platform constructor calls setPath on constants that already
			// exist. If OSUtils is already initializing on this thread, the call just returns.
			OSUtils.getPlatform();
		}

		/**
		 * Built from the constant name with $ and parentheses escaped, so IBMB_BIN_DIR matches the
		 * literal text $(IBMB_BIN_DIR).
		 */
		private OSPath() {  pattern = Pattern.compile("\\$\\(" + this.toString() + "\\)"); }
		public 	Pattern getPattern() {return pattern; }	// Matches the $(TOKEN) form of this path
		public 	String getPath() {return path; }
		
		protected void setPath(String newPath) {
			path = newPath; 
		}
	} 
	
	// Resolve is used to replace $(TOKEN) with the path the token maps to per platform
	// Token may be found anywhere in the input
	static public final String resolve(String str) {
		// A null str comes back null when no path is set; otherwise matcher() throws
		// NullPointerException. Tokens whose path is null stay in the text.
		String newStr = str;
		// We have to resolve ALL OSPath tokens at once, but only replace those valid for platform
		for (OSPath token : OSPath.values()) {
			if (token.getPath()!= null) {
					// The path is quoted so backslash and $ are copied literally.
					newStr = token.getPattern().matcher(newStr).replaceAll(Matcher.quoteReplacement(token.getPath()));
			}
		}
	    return newStr;
	}

    public static void main(String[] args) {
    	
    	// Table of values common to all Operating Systems
    	System.out.println("    BBP Version: " + OSUtils.getBbpVersion());
		System.out.println("\nO/S information:");
		System.out.println("         isUnix: " + OSUtils.isUnix());
		System.out.println("        isLinux: " + OSUtils.isLinux());
		System.out.println("    isSuseLinux: " + OSUtils.isSuseLinux());
		System.out.println("  isRedHatLinux: " + OSUtils.isRedHatLinux());
		System.out.println("         isIBMi: " + OSUtils.isIBMi());
		System.out.println("          isAIX: " + OSUtils.isAIX());
		System.out.println("      isWindows: " + OSUtils.isWindows());
		System.out.println("    isWindowsXP: " + OSUtils.isWindowsXP());
		System.out.println(" isWindowsVista: " + OSUtils.isWindowsVista());
		System.out.println("isWindowsServer: " + OSUtils.isWindowsServer());
		System.out.println("");
		System.out.println("osNameProperty:    " + OSUtils.getOSNameProperty());
		System.out.println("osVersionProperty: " + OSUtils.getOSVersionProperty());
		System.out.println("osArchProperty:    " + OSUtils.getOSArchProperty());

    	System.out.println("\nEnum summary:");
		System.out.println("osFamily: " + OSUtils.getOSFamily().toString());
		System.out.println("osType:   " + OSUtils.getOSType().toString());
		System.out.println("osArchitecture: " + OSUtils.getOSArchitecture().toString());
		System.out.println("\nPlatform common methods");
		System.out.println("platform.toString(): " + platform);
		System.out.println("defaultOSAdminID:  " + OSUtils.getDefaultOSAdminID());
		System.out.println("defaultBBPAdminID: " + OSUtils.getDefaultBBPAdminID());
		String adminList = "";
		for (String s : OSUtils.getDefaultOSAdminIdList() ) {
			adminList += s + " ";
		}
		System.out.print ("defaultOSAdminIdList: " + adminList);
		System.out.println();
		System.out.println();
		System.out.println("OSPath dump:");
		for (OSPath t : OSPath.values()) {
			System.out.println("  OSPath: " + t.toString() + "=" + OSUtils.getPath(t));
		}
		
		System.out.println("\nPlatform specific methods");
    	OSUtils platform = OSUtils.getPlatform();
		switch ( OSUtils.getOSFamily() ) {
		case IBMi:
			System.out.println("  IBMi Specific:");
			// The cast holds because the IBMi family always builds an OSUtilsIBMi in the static
			// block.
			OSUtilsIBMi ibmiPlatform = (OSUtilsIBMi) platform;
			// Column ruler so the padding of the values below can be seen
			System.out.println("                                 123456789012345");
			System.out.println("    getProductLibrary(false):   [" + ibmiPlatform.getProductLibrary(false) + "]");
			System.out.println("    getProductLibrary(true):    [" + ibmiPlatform.getProductLibrary(true) + "]");
			System.out.println("    getProductSubsystem(false): [" + ibmiPlatform.getProductSubsystem(false) + "]");
			System.out.println("    getProductSubsystem(true):  [" + ibmiPlatform.getProductSubsystem(true) + "]");
			break;
		default:
			System.out.println("  None for this platform");
			break;
		}
		
		System.out.println("\nSimple test of replacement path tokens and resolve: ");
		String s = null;
		for (OSPath r : OSPath.values() ) {
			// On AIX, for example, "$(IBMB_BIN_DIR)/atest.txt" resolves to "/usr/bin/atest.txt".
			s = "$(" + r.toString() + ")" + java.io.File.separator + "atest.txt"; 
			System.out.println("Resolve Test: " + s + " -> " + OSUtils.resolve(s));
		}
	}
    
    /**
     * Only Linux and IBMi have a root here; every other family returns null.
     */
    @Deprecated
    public String getProductRootDir() {
    	switch (OSUtils.getOSFamily()) {
    	case Linux:
    		return "/";
    	case IBMi:
    		return "/QIBM/ProdData/IBMb/";
    	default:
    		return null;
    	}
    }
    
    /**
     * Only Linux and IBMi have a root here; every other family returns null.
     */
    @Deprecated
    public String getUserDataRootDir() {
    	switch (OSUtils.getOSFamily()) {
    	case Linux:
    		return "/";
    	case IBMi:
    		return "/QIBM/UserData/IBMb/";
    	default:
    		return null;
    	}
    }
    
}
