/*
 * Builds the list of workstation client applications shown to a user, as WorkstationClientInfo
 * arrays, from the products in the repository. Each public entry point clears the shared static
 * clientApps list and may refresh the user's enrolled server and client apps and admin status
 * through getPersonInformation. It then calls loadClientApplications for each product, which
 * filters client apps by install state, enrollment and admin rules and fills in type, icon, OS,
 * language, browser and launch URL data. The result list, the enrollment arrays, the admin flag
 * and the lazily opened repository connection are all static state. For that reason the public
 * methods are synchronized on the class, and each returns a fresh array copied from the list.
 */
package com.ibm.bbp.framework.productinfo;

import com.ibm.bbp.bcrepository.ClientApplication;
import com.ibm.bbp.bcrepository.ClientInstallImage;
import com.ibm.bbp.bcrepository.DominoApplicationContainer;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.framework.common.repository.ApplOsGroup;
import com.ibm.bbp.framework.repository.Cube;
import com.ibm.bbp.framework.repository.RegionInfo;
import com.ibm.bbp.framework.repository.RegionalAppRepository;
import com.ibm.bbp.framework.repository.RegionalClientAppId;
import com.ibm.bbp.framework.repository.RegionalServerAppId;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.framework.util.ProductUtilities;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * ClientInfoResolver -- This class provides all the local workstation client apps for the UI. For the enrollment UI we return all client
 * applications. For the view/update/remove UI we return the enrolled client apps
 */
public class ClientInfoResolver
{
	private static final String 	SEP = File.separator; // handy shortcut
	/**
	 * The application directory
	 */
	private static final String 	USER_APP_PATH = ProductUtilities.APP_DIR;

	/**
	 * The drive mapper name
	 */
	private static final String     DIRMAPPER_NAME = "DriveMapper.bat";
	/**
	 * The download directory for client apps
	 */
	private static final String 	CLIENT_PATH = ProductUtilities.IMPORT_DIR + SEP + "applications/";
	/**
	 * The client directory
	 */
	private static final String 	CLIENT_DIR = "client/";
	/**
	 * The icon directory
	 */
	private static final String 	ICON_DIR = "icons/";
	/**
	 * Notes web client id
	 */	
	private static final String     DWA_WEB_CLIENT = "NotesClientApp4";

	/**
	 * Filter for local client applications.
	 */
	private static final String 	LOTUS_NOTES_ENGLISH_ONLY_CLIENT = "NotesClientApp1";
	/**
	 * Multi-language Notes client ids; together with the English-only id they form the common
	 * Notes clients tested by isCommonNotesClient, while the admin id is checked separately by
	 * isNotesAdminClientApp.
	 */
	private static final String 	LOTUS_NOTES_MULTI_LANG1 = "NotesClientApp3";
	private static final String 	LOTUS_NOTES_MULTI_LANG2 = "NotesClientApp7";
    private static final String     LOTUS_NOTES_MULTI_LANG3 = "NotesClientApp8";
	private static final String 	LOTUS_NOTES_MULTI_LANG_FOR_ADMINS = "NotesClientApp2";
	
	private static final String     DRIVE_MAPPER_CLIENT = "clientApp1";
	private static final String     VPN_CLIENT = "VPNClientApp1";
	
	
	/**
	 * Host placeholder that fixupLaunchURL replaces with the server app's hostname prefix, or the
	 * local hostname, joined to the local domain.
	 */
	private static final String     LOCALHOST_DEFAULT = "${local}";
    /**
     * Placeholder in a web launch URL, replaced with the requesting user id after fixupLaunchURL
     * builds the URL.
     */
    private static final String 	USER_ID_TOKEN = "${userid}";
	
	/**
	 * The names of these constants are the client type strings stored on each result, "Web" or
	 * "Thick".
	 */
	private enum Type { Web, Thick };
	/**
	 * Shared result buffer: cleared at the start of every public method, filled by
	 * loadClientApplications and copied into the returned array, so access must stay inside the
	 * synchronized methods.
	 */
	private static ArrayList<WorkstationClientInfo> clientApps = new ArrayList<WorkstationClientInfo>();
    /**
     * Server apps the user is enrolled in, set by getPersonInformation; null when no local cube
     * was found or the lookup failed, which the enrollment checks treat as not enrolled.
     */
    private static RegionalServerAppId[] enrolledServerApps;
    /**
     * Client apps the user is enrolled in; while null, the enrollableApp match in
     * loadClientApplications is skipped.
     */
    private static RegionalClientAppId[] enrolledClientApps;
    /**
     * The repository and its connection are opened lazily by getRegionalAppRepository and released
     * by closeLdapConnection at the end of getPersonInformation.
     */
    private static RegionalAppRepository rep;
    private static RepositoryConnection conn;
    /**
     * Set only by getPersonInformation; read by the Notes, system-client and server-category
     * rules.
     */
    private static boolean userIsAdmin = false;
    
    private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.productinfo");
    /**
     * Class name passed to every logger call.
     */
    private static final String CLAS = ClientInfoResolver.class.getCanonicalName();
    
    // Prevent instanciation
    private ClientInfoResolver() throws BBPException
	{		
	}
	
    /*
     * Returns the client apps of the given product, optionally filtered by client app id.
     */
    public static synchronized WorkstationClientInfo[] getAllWorkstationClientApps(String toolkitUuid, String appFilter, String userId, Locale locale){
        try 
        {
        	// clear everything
        	clientApps.clear();
	     
        	Product p = Product.findProduct(toolkitUuid);
        	if (p != null) {
        		// Enrollment arrays are cleared instead of looked up, so with filter false every
        		// client app except server-category and system-product apps is a candidate,
        		// narrowed to appFilter when it is not null.
        		enrolledClientApps=null;
        		enrolledServerApps=null;
        		loadClientApplications(p, appFilter, clientApps, locale, false, false, userId);
        	} else {
        		logger.warning("Product doesn't exist " + toolkitUuid, CLAS, "getAllWorkstationClientApps");
        	}
        	
        }
        catch (BBPException e) {
        	logger.warning(e.getBBPMessage(), CLAS, "loadAllUserClientApplications", e);
        }
	    
        // Returns a new array copied from the shared list; it is empty when the product was not
        // found, and holds whatever was loaded before a failure.
        if(clientApps != null)
        	return clientApps.toArray(new WorkstationClientInfo[clientApps.size()]);
        else
        	return null;
    }

    
    /*
     * Returns the client apps of the given product, optionally filtered by enrollment.
     */
    public static synchronized WorkstationClientInfo[] getAllWorkstationClientApps(String toolkitUuid, boolean filter, String userId, Locale locale) {
        try 
        {
        	// clear everything
        	clientApps.clear();
	     
        	Product p = Product.findProduct(toolkitUuid);
        	if (p != null) {
        		// Refreshes enrollment and admin status first so that, when filter is true, only
        		// enrolled or always-enrollable apps are kept.
        		getPersonInformation(userId);
        		loadClientApplications(p, null, clientApps, locale, filter, false, userId);
        	} else {
        		logger.warning("Product doesn't exist " + toolkitUuid, CLAS, "getAllWorkstationClientApps");
        	}
        	
        }
        catch (BBPException e) {
        	logger.warning("Exception caught", CLAS, "getAllWorkstationClientApps", e);
        }
	    
        if(clientApps != null)
        	return clientApps.toArray(new WorkstationClientInfo[clientApps.size()]);
        else
        	return null;
    }
    /*
     * Deprecated method
     */
    @Deprecated
    public static synchronized WorkstationClientInfo[] getAllWorkstationClientApps(String userId) 
    {
        try 
        {        	
        	// clear everything
        	clientApps.clear();
        	// Enrollment arrays and userIsAdmin are refreshed for this user before the filtered load.
        	getPersonInformation(userId);
        	// Loads every imported product with enrollment filtering on; the system product's
        	// clients can only reach the list through this path.
        	loadAllClientApplications(userId);
        }
        catch (BBPException e) {
        	logger.warning(e.getBBPMessage(), CLAS, "loadAllUserClientApplications", e);
        }
	    
        if(clientApps != null)
        	return clientApps.toArray(new WorkstationClientInfo[clientApps.size()]);
        else
        	return null;
    }
    
    /**
     * @return Array of all applications that match given params
     */
    public static synchronized WorkstationClientInfo[] getWorkstationClientApps(String userId)
    {
        try 
        {
        	// clear everything
        	clientApps.clear();
        	
        	// collect all deployed apps
        	loadAllUserClientApplications(userId);
        	// Must follow loadAllUserClientApplications, which refreshes the enrollment arrays and
        	// admin flag that this filtered load reads.
        	loadAllClientApplications(userId);
        	
        }
        catch (BBPException e) {
        	e.printStackTrace();
        	logger.warning(e.getBBPMessage(), CLAS, "loadAllUserClientApplications", e);
        }
	    
        if(clientApps != null)
        	return clientApps.toArray(new WorkstationClientInfo[clientApps.size()]);
        else
        	return null;
    }
	
    /////////////////////////////
    // various utility methods //
    /////////////////////////////

    /**
     * Collects the server and client apps the given user is enrolled in
     * and whether the user is an administrator.
     * 
     * @param userId
     */
    private static void getPersonInformation(String userId) {

		// lets figure out what server apps and client apps the current user has.
		try {
			// When there is no local cube or a lookup fails, both enrollment arrays stay null.
			enrolledServerApps = null;
			enrolledClientApps = null;
			// Reset so that a failed lookup leaves the user treated as a non-administrator.
			userIsAdmin = false;
			Cube localCube = RegionInfo.getInstance()._getLocalCube();
			if (localCube != null) {
				// Both lookups share the lazily opened repository connection, which the finally
				// block closes.
				enrolledServerApps = getRegionalAppRepository().listServerAppsForUser(userId, localCube.getUuid());
				enrolledClientApps = getRegionalAppRepository().listClientAppsForUser(userId, localCube.getUuid());
				logger.traceFiner("Enrolled server apps:  "+enrolledServerApps.length+"Enrolled client apps:  "+enrolledClientApps.length, CLAS, "getPersonInformation");
			}
			// A user id equal to root, or qsecofr on IBM i, after lowercasing counts as an
			// administrator whatever the person repository says; for example "ROOT" lowercases to
			// "root" and matches.
			String adminId = "root";
			if (OSUtils.isIBMi()) adminId = "qsecofr"; // O.S. specific
			userIsAdmin = RepositoryFactory.getPersonRepository(conn).
				isUserIdAnAdministrator(userId) || userId.toLowerCase().equals(adminId);
			
		} catch (BBPException e) {
        	logger.warning(e.getBBPMessage(), CLAS, "loadAllUserClientApplications");
		} finally {
			// Closing here means each call works on a fresh connection; the next
			// getRegionalAppRepository call recreates both repository and connection.
			closeLdapConnection();
		}

    }

    
    /**
     * This routine retrieves all imported (downloadable) applications, and returns them all. 
     * 
     * @param userId
     * @throws BBPException 
     */
    private static void loadAllClientApplications(String userId) throws BBPException {
        
        // Every imported product is loaded with enrollment filtering; only the system product also
        // gets fFilterSystem, without which its clients are dropped.
        for (Product p : Product.listProductsInState(Product.ProductState.IMPORTED)) {
        	if (p.getToolkitUUId().equals("com.ibm.bbp.system")) {
        		loadClientApplications(p, null, clientApps, null, true, true, userId);
        	} else
        		loadClientApplications(p, null, clientApps, null, true, false, userId);
        }
        
    	// The Softphone product is loaded separately on non-IBM i systems.
        if (!OSUtils.isIBMi()) {
        	Product p = Product.findProduct("com.ibm.bbp.voip.softphone");
        	if (p != null)
        		loadClientApplications(p, null, clientApps, null, true, false, userId);
        }
    }
    
    /**
     * Only refreshes the user's enrollment arrays and admin flag; it adds nothing to clientApps
     * itself.
     */
    private static void loadAllUserClientApplications(String uid) throws BBPException {
    	
    	getPersonInformation(uid);
    }

    /**
     * Products whose client apps are shown in filtered mode regardless of the user's enrollment:
     * system, Sametime, email and softphone.
     */
    private static boolean productAlwaysEnrollable(Product p) {
    	String pu = p.getToolkitUUId();
    	if (pu.equals("com.ibm.bbp.system") || pu.equals("com.ibm.bbp.sametime") ||
    		pu.equals("com.ibm.bbp.email") || pu.equals("com.ibm.bbp.voip.softphone"))
    		
    				return true;
    	else
    		return false;    	
    }
    
    /**
     * Decides per client app whether enrollment is bypassed. Because && binds tighter than ||, an
     * email app passes if it is a common Notes client, or if it is the admin Notes client and the
     * user is an admin; every VPN or file server app passes.
     */
    private static boolean clientAlwaysEnrollable(Product p, ClientApplication ca) {
    	String pu = p.getToolkitUUId();
    	
    	// Server-category apps bypass enrollment for administrators in any product.
    	if (ca.getCategory().equals(ClientApplication.ApplicationCategory.SERVER) && userIsAdmin)
    		return true;
    			
    	if (pu.equals("com.ibm.bbp.email") &&
    			(isCommonNotesClient(ca) ||
    					isNotesAdminClientApp(ca) && userIsAdmin))
    				return true;
    		else if (pu.equals("com.ibm.bbp.net.vpn") ||
    				pu.equals("com.ibm.bbp.fileserver"))
    			return true;
    	else
    		return false;    	
    }
    
    /**
     * Appends one WorkstationClientInfo per client app of p that survives the filters, in app
     * order. filter selects enrollment mode, fFilterSystem lets system-product clients through
     * with an admin-dependent choice, and clientAppId, when not null, limits which results are
     * added while every filter still runs.
     */
    private static void loadClientApplications(Product p, String clientAppId, 
    		ArrayList<WorkstationClientInfo> clist, Locale locale, boolean filter, boolean fFilterSystem, String userId) throws BBPException 
    {
    	WorkstationClientInfo winfo;
    	
    	ServerApplication sa = p.getServerApplication();
		ClientApplication[] apps = p.getClientApplications();
		ServerApplication.InstallState is = sa.getState();
		
		// Client apps are considered only while the server app is in a deployed state, except for
		// email, Sametime and VPN, which are listed even if their server app is not deployed.
		if (isDisplayableClientApp(is) || commonBbpProduct(p)) {
			
			for (ClientApplication ca : apps) {		

				// Spacial case for Notes clients
				boolean isCommNotes = isCommonNotesClient(ca);
				
				boolean enrollable = true;
				
				if (filter) { // show all enrolled server and client apps, plus ones that are always enrollable
					enrollable = productAlwaysEnrollable(p) || 
					clientAlwaysEnrollable(p, ca) ||
						(enrolledClientApps != null && enrollableApp(p, ca));
					if (!enrollable) {
						continue;
					}
				} else if (ca.getCategory().equals(ClientApplication.ApplicationCategory.SERVER)) {
					// Without enrollment filtering, server-category apps are never listed.
					continue;
				}
				
				// system clients depend on whether the user is an administrator
				if (fFilterSystem && p.getToolkitUUId().equals("com.ibm.bbp.system")
						&& (ca.getApplicationId().equals("clientApp1") && !userIsAdmin  
								|| ca.getApplicationId().equals("clientApp2") && userIsAdmin )) {	
					// On the system product, admins get clientApp1 and non-admins get clientApp2,
					// never both.
					continue;
				}
								
				// Web clients carry extra conditions: email apps go through showNotesApp, VPN and
				// file server apps need the matching server enrollment in filtered mode, and any
				// other web app needs its server app READY, not just deployed.
				if (ca.getClientType().toString().equals("WEB")) {
					if (p.getToolkitUUId().equals("com.ibm.bbp.email")) {
						if (!showNotesApp(p, sa, ca, filter, userId)) continue;
					} else if (sa.getParent().getToolkitUUId().equals("com.ibm.bbp.net.vpn")) {
						if (filter && !enrolledInVpn()) continue;
					} else if (sa.getParent().getToolkitUUId().equals("com.ibm.bbp.fileserver")) {
						if (filter && !enrolledInFileSharing()) continue;
					} else if (!sa.getState().equals(ServerApplication.InstallState.READY))
						continue;
				}

				if (!ca.getState().equals(ClientApplication.InstallState.REGISTERED)) {
					continue;  // don't display client apps who are not ready for download
				}
				
				// check specialty cases
				if (p.getToolkitUUId().equals("com.ibm.bbp.email") && 
					isCommNotes && !showNotesApp(p, sa, ca, filter, userId)) {
					// Common Notes clients are checked with showNotesApp here as well, which also
					// covers thick Notes clients that the web-only branch above never sees.
					continue;
				}
				if (OSUtils.isIBMi()) {
					// On IBM i, Sametime clients appear only while the Sametime server app is
					// deployed.
					if (p.getToolkitUUId().equals("com.ibm.bbp.sametime") && !isSametimeInstalled(p))
						continue;
				}
				// The admin Notes client is kept only when clientAlwaysEnrollable holds, which for
				// this app in every branch requires the user to be an administrator.
				if (p.getToolkitUUId().equals("com.ibm.bbp.email") && ca.getApplicationId().equals("NotesClientApp2")) {
					if (!clientAlwaysEnrollable(p, ca)) {
						continue;
					}
				}
				
				winfo = new WorkstationClientInfo(p.getToolkitUUId(), ca.getApplicationId());
				winfo.setDescriptionTag(ca.getDescription());
				winfo.setDisplayNameTag(ca.getName());
				
				// Special handling for the Lotus Notes admin client
				if (isNotesAdminClientApp(ca)) {
					winfo.setClientForAdmins(true);
				} else {
					winfo.setClientForAdmins(false);
				}

				// System product clients are dropped unless fFilterSystem is set; those kept are
				// marked required when they are clientApp1 or clientApp2.
				if (p.getToolkitUUId().equals("com.ibm.bbp.system")) {
					if (!fFilterSystem)
						continue;

					// clientApp1 and clientApp2 are required clients
					if (p.getToolkitUUId().equals("com.ibm.bbp.system") && (winfo.getClientId().equals("clientApp2") || winfo.getClientId().equals("clientApp1")))
						winfo.setRequired(true);
					else
						winfo.setRequired(false);
				}

				// Only WEB and THICK types set a client type; any other type leaves it unset.
				if (ca.getClientType().toString().equals("WEB")) {
					winfo.setClientType(Type.Web.toString());
				}
				else if (ca.getClientType().toString().equals("THICK")) {
					winfo.setClientType(Type.Thick.toString());
				}
				
				if (ca.getCategory().equals(ClientApplication.ApplicationCategory.CLIENT))
					winfo.setDownloadableType(WorkstationClientInfo.DownloadableType.CLIENT_APPLICATION);
				else if (ca.getCategory().equals(ClientApplication.ApplicationCategory.SERVER))
					winfo.setDownloadableType(WorkstationClientInfo.DownloadableType.EXTERNAL_SERVER_APPLICATION);

				// Icon lookup tries getIconPath's result first, then the preinstall directory;
				// iconFile stays empty when neither is a regular file.
				String iconFile = "";
				File iconHost = new File(getIconPath(p, ca));
				if (!iconHost.exists() || !iconHost.isFile()) {
					// if not in IMPORT dir, check in the preinstalled dir
						iconHost = new File(getPreinstallDir() + p.getToolkitUUId() + File.separator + ICON_DIR + ca.getIconFile());
						logger.traceFiner("Preinstall icon --> "+iconHost, CLAS, "loadClientApplications");
						if (iconHost.exists() && iconHost.isFile())
							iconFile = iconHost.getAbsolutePath();
				} else iconFile = iconHost.getAbsolutePath();
				
				// Only the last path element of the configured icon file is kept as the name; for
				// example "icons/a.png" gives "a.png".
				winfo.setIconName(new File(ca.getIconFile()).getName());
				winfo.setIconFilePath(iconFile);
				winfo.setIconSize(ca.getIconSize());
				
				// Only the file server drive mapper client and the VPN client get a fixed local
				// icon path; every other app gets null.
				String localPath = null;
				if (p.getToolkitUUId().equals("com.ibm.bbp.fileserver") &&
					ca.getApplicationId().equals("clientApp1")) {
					localPath = "%PROGRAMFILES%\\IBM\\Smart Business Quick Start\\drvmpr.ico";
				} else if (p.getToolkitUUId().equals("com.ibm.bbp.net.vpn") &&
						ca.getApplicationId().equals("VPNClientApp1")) {
					localPath = "%PROGRAMFILES%\\IBM\\Smart Business Quick Start\\vpncfg.ico";
				}
				winfo.setLocalIconPath(localPath);
				
				// Get VRM of client
				winfo.setVersion(ca.getVrm());
				
				// Get install images
				ClientInstallImage[] images = ca.getInstallImages();
				// Apps without install images are logged and never added to the list.
				if (images != null) {
					
					// List all images
					for (ClientInstallImage img : images) {
						
						String[] supportedOSList = img.getSupportedOSes();
						String[] supportedLangList = img.getLanguages();
						String[] supportedBrowserList = img.getSupportedBrowsers();
						
						// image filename
						winfo.setImageName(img.getFilename());
						// Both image names come from the same filename and, like the tags below,
						// are set once per image in image order.
						winfo.setFullImageName(img.getFilename());
						
						// os group
						if (supportedOSList.length > 0) {							
							
							// A non-empty supported OS list becomes a single group with family
							// "Windows" whose members are all the listed OS ids, so three ids give
							// one group of three members; otherwise the image's own groups are
							// used.
							ApplOsGroup aOsGroup = new ApplOsGroup();
							
							ArrayList<ApplOsGroup> supportedOsGroups = new ArrayList<ApplOsGroup>();
							
							List<String> osList = new LinkedList<String>();
							aOsGroup.setFamilyId("Windows");
							for (int i = 0; i < supportedOSList.length; i++)
							{
							    winfo.setOsTag(supportedOSList[i]);
							    osList.add(supportedOSList[i]);
							}
							
							aOsGroup.setMemberIds(osList.toArray(new String[osList.size()]));
							supportedOsGroups.add(aOsGroup);
							
							winfo.setOsGroups(supportedOsGroups.toArray(new ApplOsGroup[supportedOsGroups.size()]));
							
						} else {
							winfo.setOsGroups(img.getOsGroups());
						}
						
						// supported languages
						for (int i = 0; i < supportedLangList.length; i++) {
							winfo.setLanguageTag(supportedLangList[i]);
						}
						
						// supported browsers
						for (int i = 0; i < supportedBrowserList.length; i++) {
							winfo.setBrowserTag(supportedBrowserList[i]);
						}

						// url stuff
						if (ca.getClientType().toString().equals("WEB")) {
							// The web launch URL is built per image and the user id token
							// substituted; thick clients get no launch URL.
							String url = fixupLaunchURL(p, img);
							if(url != null && url.contains(USER_ID_TOKEN)){
								url = url.replace(USER_ID_TOKEN, userId);
							}
							winfo.setLaunchUrl(url);
						}						
					}					

					// clientAppId narrows the result only here, after all filtering and building.
					if (clientAppId==null || clientAppId.equals(ca.getApplicationId()))
						clist.add(winfo);
				} else {
					logger.trace("Install images null for "+ca.getApplicationId()+" "+p.getToolkitUUId(), CLAS, "loadClientApplications");
				}
			}
		}
    }
    
    /**
     * Matches an enrolled client app id either in the combined form applicationId_toolkitUuid, so
     * clientApp1 of com.ibm.bbp.fileserver gives "clientApp1_com.ibm.bbp.fileserver", or as a
     * plain application id whose product uuid also matches.
     */
    private static boolean enrollableApp(Product p, ClientApplication ca) {
    	boolean bFound = false;
    	if (enrolledClientApps != null) {
	    	for (RegionalClientAppId a : enrolledClientApps) {
	    		String inst = ca.getApplicationId()+"_"+p.getToolkitUUId();
	    		String caid = ca.getApplicationId();
	    		if (inst.equals(a.getApplicationId())) {
		    		bFound = true;
		    		break;
		    	} else if (caid.equals(a.getApplicationId()) && p.getToolkitUUId().equals(a.getProductToolkitUuid())) {
		    		bFound = true;
		    		break;
		    	}
	    	}
    	}
    	return bFound;
    }
    
    /**
     * Returns the icon file's absolute path when it exists as given; otherwise builds the import
     * path without checking it, so icon x.png of app clientApp1 in product P gives CLIENT_PATH +
     * "P" + SEP + "client/clientApp1" + SEP + "icons/x.png".
     */
    private static String getIconPath(Product p, ClientApplication ca) {
    	
    	// Check for a preinstalled product first
    	String path = ca.getIconFile();
    	File f = new File(path);
    	if (f.exists() && f.isFile())
    		return f.getAbsolutePath();
    	
    	// if it's not a preinstalled product, we'll check in the IMPORT dir
    	return CLIENT_PATH + p.getToolkitUUId() + SEP + CLIENT_DIR + ca.getApplicationId() + SEP + ICON_DIR + path;
    }
    
    /**
     * A null state counts as not displayable.
     */
    private static boolean isDisplayableClientApp(ServerApplication.InstallState is) {
		if (is != null && is.inDeployedStates())
			return true;
		else
			return false;
	}
    
	/**
	 * True for the English-only id and the three multi-language Notes client ids; the admin client
	 * is excluded.
	 */
	private static boolean isCommonNotesClient(ClientApplication ca) {
		String appId = ca.getApplicationId();
		return appId.equals(LOTUS_NOTES_ENGLISH_ONLY_CLIENT) ||
    		   appId.equals(LOTUS_NOTES_MULTI_LANG1) ||
    		   appId.equals(LOTUS_NOTES_MULTI_LANG2) ||
    		   appId.equals(LOTUS_NOTES_MULTI_LANG3);
	}
	
    private static boolean isNotesAdminClientApp(ClientApplication ca) {
		return ca.getApplicationId().equals(ClientInfoResolver.LOTUS_NOTES_MULTI_LANG_FOR_ADMINS); 
	}
	
	/**
	 * Products whose client apps are listed even when their server app is not deployed.
	 */
	private static boolean commonBbpProduct(Product p) {
		String pt = p.getToolkitUUId();
    	if (pt.equals("com.ibm.bbp.email") ||
    			pt.equals("com.ibm.bbp.sametime") || 
    			pt.equals("com.ibm.bbp.net.vpn")) {
    		return true;
    	} else
    		return false;
	}

	/**
	 * Outside enrollment mode every Notes client is shown. Otherwise an admin sees every client
	 * except DWA; DWA shows for user adminsys, and any client shows for a user enrolled in the
	 * email server app, while that server app is deployed. DWA is hidden in all remaining cases,
	 * while other clients still show when the user is enrolled in a deployed product using the
	 * Domino container named apps.
	 */
	private static boolean showNotesApp(Product p, ServerApplication sa, ClientApplication ca, boolean fEnrolled, String userId) {
		
    	if (!fEnrolled)
    		return true;
		if (userIsAdmin && !ca.getApplicationId().equals(DWA_WEB_CLIENT)) {
    		return true;
    	} else if (userId.equals("adminsys") && ca.getApplicationId().equals(DWA_WEB_CLIENT)
    			&& sa.getState().inDeployedStates()) {
    		return true;
    	} else if (sa.getState().inDeployedStates() && userIsEnrolled("com.ibm.bbp.email")) {
    		return true;
	    } else if (ca.getApplicationId().equals(DWA_WEB_CLIENT)) {
			return false;
		} else try {
			DominoApplicationContainer a = DominoApplicationContainer.findByToolkitName("apps");				
			if (a != null && a.getUsingProductToolkitUUIds().length > 0) {
				for (String s : a.getUsingProductToolkitUUIds()) {					
					Product p1 = Product.findProduct(s);
					if (p1 != null) {
						ServerApplication sa1 = p1.getServerApplication();
						if (sa1 != null && isDisplayableClientApp(sa1.getState()) &&
								userIsEnrolled(p1.getToolkitUUId())) {
							return true;
						}
					}
				}
			}
		} catch (BBPException e) {
			// A lookup failure is printed and the client is hidden.
			e.printStackTrace();
		}
    	return false;
	}
	
    /**
     * Scans the server app enrollments by product uuid; a null array, as after a failed or
     * cube-less lookup, gives false.
     */
    private static boolean enrolledInVpn() {
    	if (enrolledServerApps != null) {
        	for (RegionalServerAppId a : enrolledServerApps) {
        		if (a.getProductToolkitUuid().equals("com.ibm.bbp.net.vpn")) {
        			return true;
        		}
        	}
        }
    	return false;    	
    }
    
    /**
     * Same scan as enrolledInVpn, for the file server product.
     */
    private static boolean enrolledInFileSharing() {
    	if (enrolledServerApps != null) {
        	for (RegionalServerAppId a : enrolledServerApps) {
        		if (a.getProductToolkitUuid().equals("com.ibm.bbp.fileserver")) {
        			return true;
        		}
        	}
        }
    	return false;    	
    }
    
    /**
     * General form of the two checks above for any product uuid; used by showNotesApp.
     */
    private static boolean userIsEnrolled(String toolkitUuid) {
    	if (enrolledServerApps != null) {
        	for (RegionalServerAppId a : enrolledServerApps) {
        		if (a.getProductToolkitUuid().equals(toolkitUuid)) {
        			return true;
        		}
        	}
        }
    	return false;    	
    }
    
	/**
	 * Result ends in "preinstalled/", so callers append the toolkit uuid directly; on IBM i every
	 * "UserData" in the import dir becomes "ProdData".
	 */
	private static String getPreinstallDir()
    {
		String dir="";
		
    	if (OSUtils.isIBMi()) {
    		// preinstalled products live under ProdData instead of UserData
    		dir = ProductUtilities.IMPORT_DIR.replace("UserData", "ProdData")+SEP+"preinstalled/";
    	}
    	else
    		dir = ProductUtilities.IMPORT_DIR+SEP+"preinstalled/";
    	return dir;
    }

	private static String fixupLaunchURL(Product p, ClientInstallImage img) {
		if (img.getUrlType().equals(ClientInstallImage.UrlType.STATIC)) {
			return img.getUrl();
		}
		ServerApplication sa = p.getServerApplication();
		String urlHost = null;
		String urlPort = null;
		String urlPath = null;
		String urlSchema = null;
		String schemaPrefix = null;
		String spath = "";
		
		String lHost = NetExternals.getHostname();
		String lDomain = NetExternals.getDomainName();
		String lPrefix = sa.getHostnamePrefix();
		
		urlHost = img.getUrlHost();
		// Host ${local} becomes the server app's hostname prefix plus the local domain, or the
		// local hostname plus domain when no prefix is set; prefix mail and domain D give mail.D.
		if (urlHost != null && urlHost.equals(LOCALHOST_DEFAULT)) {
			if (lPrefix!=null && lPrefix.length()>0)
				urlHost = lPrefix + "." + lDomain;
			else
				urlHost = lHost + "." + lDomain;			
		}
			
		// A null or empty host also falls back to the local hostname and domain, so urlHost is
		// never null below.
		if (urlHost == null || urlHost.length() <= 0) {
			urlHost = lHost + "." + lDomain;
		}
		
		urlPort = img.getUrlPort();		
		// The port gets its leading colon here, or becomes empty.
		if (urlPort != null && urlPort.length() > 0) {
			urlPort = ":"+urlPort;
		} else
			urlPort = "";
		
		urlPath = img.getUrlPath();
		
		// Since urlHost is set by now, this branch always runs: a null path becomes empty, and a
		// path without a leading slash gets one inserted.
		if ((urlPort!=null && urlPort.length()>0) || urlHost != null) {
			if (urlPath == null)
				urlPath = "";
			else if (!urlPath.startsWith("/")) {
				spath = "/";
			}
		} 
		
		urlSchema = img.getUrlSchema();
		// An empty or absent schema adds no prefix, giving host:port/path.
		if (urlSchema != null && urlSchema.length() > 0 && !urlSchema.equals("file")) {
			schemaPrefix = urlSchema + "://";
		} else
			schemaPrefix = "";
		
		if (urlSchema != null && urlSchema.length() > 0 && urlSchema.equals("file")) {
			return urlPath;
		}
		
		return  schemaPrefix+urlHost+urlPort+spath+urlPath; 		
	}

	/**
	 * True only when the product's server app exists and is in a deployed state.
	 */
	private static boolean isSametimeInstalled(Product p) {
		if (p != null) {
			ServerApplication sa = p.getServerApplication();
			if (sa != null && sa.getState().inDeployedStates()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Creates the connection and repository on first use and reuses them until closeLdapConnection
	 * clears them; failures propagate to the caller.
	 */
	private static RegionalAppRepository getRegionalAppRepository() throws BBPException {
		try {
			if (rep==null) {
				if (conn==null)
					conn = RepositoryFactory.getSystemConnection("ClientInfoResolver");
				rep = new RegionalAppRepository(conn);
			}
		} catch (BBPException e) {
			throw e;
		}
		return rep;
	}

	/**
	 * Drops the repository and closes the connection so that the next getRegionalAppRepository
	 * call opens new ones.
	 */
	private static void closeLdapConnection() {
		if (rep!=null) {
			rep = null;
		}
		if (conn!=null) {
			conn.close();
			conn = null;
		}
	}
	
}
