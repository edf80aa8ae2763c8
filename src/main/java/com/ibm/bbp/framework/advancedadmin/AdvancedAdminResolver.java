/*
 * Builds the list of admin tool entries for one product and hands it out as an array.
 * loadProductAA looks the product up in ProductCache and turns each admin action of its server
 * application into an AdvancedAdmin with a computed URL. It then appends framework entries: trial
 * download for the system toolkit, problem notification when the product's diagnostic resolver
 * reports must-gather files or custom logs, a server administration link when a WAS component
 * exists, and the built-in VOIP tools, which go to the front. Every load clears and refills one
 * static list, so each call replaces whatever the previous product left there. main, output and
 * outputValues print the entries for a fixed set of product ids.
 */
package com.ibm.bbp.framework.advancedadmin;

import com.ibm.bbp.bcrepository.ApplicationAdminAction;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.framework.pd.PMLog;
import com.ibm.bbp.framework.pd.ProductPDResolver;
import com.ibm.bbp.framework.util.ProductCache;
import com.ibm.bbp.framework.util.ProductResourceResolver;
import com.ibm.bbp.framework.util.ProductUtilities;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Resolve and load advanced admin ids and URLs for an application.
 */
public class AdvancedAdminResolver
{
   /*
    * Shared list of the admins of the last loaded product.
    * Only the static loadProductAA() fills in the values in admins.
    */
   private static ArrayList <AdvancedAdmin> admins = new ArrayList <AdvancedAdmin>();

   private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.advancedadmin");
   private static final String CLAS = AdvancedAdminResolver.class.getCanonicalName();
   /**
    * Shared copies of the two Type values, used by the WAS and VOIP builders instead of naming the
    * enum each time.
    */
   private static AdvancedAdmin.Type aType = AdvancedAdmin.Type.Advanced;
   private static AdvancedAdmin.Type bType = AdvancedAdmin.Type.Basic;
   
   private static final String HTTP = "http";
   /**
    * An action host equal to this placeholder is replaced with the local hostname plus "." plus
    * the domain name.
    */
   private static final String LOCALHOST_DEFAULT = "${local}";

   /**
    * Only refills the shared static list; the object keeps no state of its own. A BBPException
    * from the product lookup reaches the caller.
    */
   public AdvancedAdminResolver(String productUuid)
      throws BBPException
   {
      loadProductAA(productUuid);
   }

   /** 
    * Look up the product with ProductCache.findProduct(productUuid) and
    * rebuild the admins list from its admin actions, followed by the
    * admins the framework adds for the product.
    * @throws BBPException 
    */
   private static void loadProductAA(String productUuid) throws BBPException
   {
      // Clearing before the lookup means a failed findProduct leaves the list empty rather than
      // holding the previous product's entries.
      admins.clear();
      
       // This path reads the server application and its admin action array without null checks,
       // unlike containsWasComponent and isVoipType.
       Product product = ProductCache.findProduct(productUuid);
       ServerApplication serv      = product.getServerApplication();
       ApplicationAdminAction[] actions = null;
       actions = serv.getAdminActions();
       for (ApplicationAdminAction aakid : actions)
       {
           loadAdvancedAdmin(admins, aakid, serv);
       }
       // Exact match on the toolkit UUID: only the system product gets the trial download entry.
       if (product.getToolkitUUId().equals("com.ibm.bbp.system"))
       {
           addDownloadTrialAppsAdvancedAdmin(admins, product);
       }
       
       // The order of these appends sets the display order: XML actions, then trial download,
       // problem notification and the server admin link.
       if (AdvancedAdminResolver.checkForProblemMonitoringCapability(product))
       {
           addProblemMonitoringAdvancedAdmin(admins, product);
       }
       
       if (AdvancedAdminResolver.containsWasComponent(product))
       {
           addWasAdvancedAdmin(admins, product);
       }
       
       // The VOIP tools are inserted at index 0 onward. For example, with two XML actions and no
       // other additions, the five VOIP tools take positions 0 to 4 and the actions end at 5 and
       // 6.
       if (isVoipType(product))
       {
           addVoipAdvancedAdmins(admins, product);
       }
         
   }

   
   private static void loadAdvancedAdmin(ArrayList <AdvancedAdmin> admins,
                               ApplicationAdminAction aa_action, ServerApplication serv )
   {
      // Each admin action yields exactly one entry, appended in the order getAdminActions returns
      // them.
      AdvancedAdmin link = new AdvancedAdmin();
      link.setId(aa_action.getActionId());
      ApplicationAdminAction.ActionType actType = aa_action.getActionType();
      // The action type is matched by its string name, so any value other than "ADVANCED" or
      // "BASIC" also maps to Advanced.
      if (actType.toString().equals("ADVANCED"))
      {
         link.setType(AdvancedAdmin.Type.Advanced);
      }
      else if (actType.toString().equals("BASIC"))
      {
         link.setType(AdvancedAdmin.Type.Basic);
      }
      else
      { // let everything else be Advanced type
         link.setType(AdvancedAdmin.Type.Advanced);
      }
      // These are resource ids copied unchanged; outputValues shows them being resolved through
      // ProductResourceResolver.
      link.setDisplayText(aa_action.getDescriptionId());
      link.setAltText(aa_action.getAltTextId());
      link.setPopupText(aa_action.getPopupMsgId());
      String url = fixupAdvancedAdminURL(aa_action, serv);
      link.setUrl(url);
      admins.add(link);
   }

/**
 * Process the fields in the aa_action to arrive at
 * its full URL.
 * 
 * External URLs are returned as they are; otherwise the URL is built
 * from the schema, host, port and path of the action.
 */

                    
private static String fixupAdvancedAdminURL( ApplicationAdminAction   aa_action, ServerApplication serv)
   {
   // The local hostname and domain name are read on every call and used both for the ${local}
   // placeholder and for the fallback host.
   String dom_host = NetExternals.getHostname();
   String fq_name = NetExternals.getDomainName();
   String xhname_over = serv.getHostnamePrefix();
   String URL = null;
   String host = null;
   String serv_host = null;
   String path_host = null;
   String prefix = "";
   String port = null;
   String urlschema = null;
   String slash = "";

   URL =  aa_action.getExternalUrl();
   // An EXTERNAL action with a non-null external URL is returned as is. An EXTERNAL action whose
   // URL is null falls through and is built like any other.
   if ((URL != null) && ((aa_action.getUrlType()) == ApplicationAdminAction.UrlType.EXTERNAL))
   {
      return URL;
   }

   // A hostname prefix on the server application overrides the action's own host completely. For
   // example, prefix "portal" with domain "d" gives host "portal.d".
   if (xhname_over == null || xhname_over.length() <= 0)
   {  // no hostname prefix: take the host from the action, replacing ${local} with the local host
      host = aa_action.getHost();
      if ((host != null) && (host.equals(LOCALHOST_DEFAULT)))
      {
         host = dom_host + "." + fq_name;
      }
   }
   else
   {  // hostname prefix exists, combine it with the domain name
      host = xhname_over + "." + fq_name;
   }
   
   // A null or empty action host falls back to the local hostname plus the domain. Any other host,
   // such as "h2", is used verbatim.
   if ((host != null) && (host.length() > 0))
   {
      serv_host = host;         
   }
   else
   {
      serv_host = dom_host +"."+fq_name;
   }
  
   port = aa_action.getPortName();
   // The port name is appended as text after a colon. A null or empty port adds nothing, so the
   // URL then has no port part.
   if ((port != null) && (port.length() > 0))
   {
      prefix = ":" + port;
   }
   
   path_host = aa_action.getPath();
   // Because serv_host is never null, this block always runs. getPath() must not return null, and
   // a path not starting with "/" gets a "/" in front.
   if ((prefix.length() > 0) || (serv_host != null))
   { // separate host/port from the path with a slash
      if (!path_host.startsWith("/"))
      {
         slash = "/";
      }
   }
   
   /*
    * Gather the url schema for constructing the URL
    */
   urlschema = aa_action.getSchema();
   String schemaStr = "";
   // A null or empty schema leaves out "://" entirely, so the URL then starts with the host.
   if (urlschema != null)
   {
       if (urlschema.length() > 0)
       {
           schemaStr = urlschema + "://";
       }
   }

   URL = schemaStr + serv_host + prefix + slash + path_host;

   return URL;
   }
   
   /**
    * Return array of all Advanced admin IDs and URLs
    * that this product knows about.
    * 
    * @throws BBPException 
    */
   public static AdvancedAdmin[] getAdvancedAdmins(String productUuid)
   throws BBPException
   {
      // refresh the static admins list
      loadProductAA(productUuid);

      // toArray copies the references into a new array, so the returned array keeps its contents
      // when a later load clears the shared list.
      AdvancedAdmin[] ret = admins.toArray(new AdvancedAdmin[admins.size()]);

      return ret;
   }

   
   /**
    * Returns false when the server application or its component array is null, and stops at the
    * first WAS component found.
    */
   private static boolean containsWasComponent(Product product){
       boolean wasFound = false;
       ServerApplication serv = product.getServerApplication();
       if(serv != null){
           ApplicationComponent[] array = serv.getComponents();
           if(array != null){
               for (ApplicationComponent comp : array){
                   if (comp.getType().equals(ApplicationComponent.ComponentType.WAS)) {
                       wasFound = true;
                       break;
                   }
               }
           }
       }
       return wasFound;
   }
   
   /**
    * Same scan as containsWasComponent, looking for a VOIP component instead.
    */
   private static boolean isVoipType(Product product){
       boolean voipFound = false;
       ServerApplication serv = product.getServerApplication();
       if(serv != null){
           ApplicationComponent[] array = serv.getComponents();
           if(array != null){
               for (ApplicationComponent comp : array){
                   if (comp.getType().equals(ApplicationComponent.ComponentType.VOIP)) {
                       voipFound = true;
                       break;
                   }
               }
           }
       }
       return voipFound;
   }
   
   private static boolean checkForProblemMonitoringCapability(Product product)
   {
       // mname is only the method label passed to the logger.
       String mname = "getMustGathersForApplication";
       boolean ret = false;
       String mustGathers[] = null;
       String prodId = product.getToolkitUUId();
       ProductPDResolver res = null;
       // Products with one of the listed toolkit ids never get the problem notification entry,
       // whatever their diagnostics define.
       if (isPreinstalledProduct(product))
       {
           return ret;
       }
       try
       {
           // A failing constructor is ignored here. getPdResolver then tries the same constructor
           // again and swallows any Throwable, so res may still be null.
           res = new ProductPDResolver(prodId);
       }
       catch (BBPException e)
       {
           // Ignore the error; getPdResolver is tried below.
       }
    if (res == null)
    {
        res = AdvancedAdminResolver.getPdResolver(prodId);
    }
    if (res == null)
      {
          logger.trace("MustGathers were not retrieved because the ProductPDResolver could not be obtained for " + prodId, CLAS,mname);
      }
      else
      {
          // Must-gather files of the application itself make the result true at once. The stack
          // products are still examined afterwards.
          mustGathers = res.getMustGatherFiles();
          if (mustGathers != null && mustGathers.length > 0) {
              ret = true;
          } else {
              if (logger.isTraceEnabled(Level.FINER)) {
                logger.traceFiner("mustGathers exist for " + prodId, CLAS, mname);
            }
            if (mustGathers == null || mustGathers.length == 0) {
                // Passing the resolver avoids a second lookup. A null stack product id makes
                // customLogsForApplicationExist check the application's own logs.
                ret = customLogsForApplicationExist(res, prodId, null);
                if (logger.isTraceEnabled(Level.FINER)) {
                    logger.traceFiner("mustGathers exist for " + prodId, CLAS, mname);
                }
            }
            // For each stack product without must-gather files, that stack product's custom logs
            // can also make the result true. A BBPException for one stack product is logged and the
            // loop goes on.
            String[] stackProducts = res.listStackProducts();
            if (stackProducts != null && stackProducts.length > 0) {
                for (String stackProduct : stackProducts) {
                    try {
                        mustGathers = res.getMustGatherFiles(stackProduct);
                        if (logger.isTraceEnabled(Level.FINER)) {
                            logger.traceFiner("mustGather files for stack product " + stackProduct + ": " + mustGathers, CLAS, mname);
                        }
                        if (mustGathers == null || mustGathers.length <= 0) {
                            // Because of the short-circuit, once ret is true the custom logs of
                            // later stack products are no longer queried. getMustGatherFiles is
                            // still called for each one.
                            ret = ret || customLogsForApplicationExist(res, prodId, stackProduct);
                            if (logger.isTraceEnabled(Level.FINER)) {
                                logger.traceFiner("mustGather files for stack product " + stackProduct + " from custom logs: " + mustGathers, CLAS, mname);
                            }
                        }
                    } catch (BBPException ex) {
                        // A BBPException for one stack product is logged as a warning and does not
                        // change ret.
                        logger.warning(ex.getMessage(),CLAS,mname, ex); 
                    }
                }
            }
        }
    }
       return ret;
   }
    
   /**
    * Matches the toolkit UUID exactly against a fixed list of framework-shipped product ids. Any
    * other id, including custom toolkit ids, returns false.
    */
   private static boolean isPreinstalledProduct(Product product){
        boolean ret = false;
        String productId = product.getToolkitUUId();
        if (productId.equals("com.ibm.bbp.apache.external") ||
            productId.equals("com.ibm.bbp.apache.internal") ||
            productId.equals("com.ibm.bbp.backup") ||
            productId.equals("com.ibm.bbp.db2") ||
            productId.equals("com.ibm.bbp.db2.service") ||
            productId.equals("com.ibm.bbp.apache.dokuwiki") ||
            productId.equals("com.ibm.bbp.domino") ||
            productId.equals("com.ibm.bbp.email") ||
            productId.equals("com.ibm.bbp.fileserver") ||
            productId.equals("com.ibm.bbp.fix") ||
            productId.equals("com.ibm.bbp.ldap") ||
            productId.equals("com.ibm.bbp.net") ||
            productId.equals("com.ibm.bbp.people") ||
            productId.equals("com.ibm.bbp.printer") ||
            productId.equals("com.ibm.bbp.sametime") ||
            productId.equals("com.ibm.bbp.system") ||
            productId.equals("com.ibm.bbp.voip") ||
            productId.equals("com.ibm.bbp.was")) 
        {
            ret = true;
        }
        return ret;
    }
   
   /**
    * Check whether the application, or the given stack product of it,
    * defines any custom logs.
    */
   public static boolean customLogsForApplicationExist(ProductPDResolver pdResolver, String applicationUuid, String stackProductUuid)
   {
       // Returns true only when at least one PMLog is found. A missing resolver or a BBPException
       // leaves logs null, and the result is then false.
       String mname = "getCustomLogsForApplication";
       PMLog[] logs = null;
       boolean conditionExists = false;

       // When no resolver is passed, one is built from applicationUuid. A null applicationUuid
       // then yields null without an attempt.
       if (pdResolver == null)
       {
           // get pdresolver with productUuid
           pdResolver = getPdResolver(applicationUuid);
       }
       if (pdResolver == null)
       {
           logger.trace("Custom Logs were not retrieved because the ProductPDResolver could not be obtained for " + applicationUuid, 
                   CLAS,mname);

       }
       else
       {
           // A null stack product id selects the application's own logs. Otherwise, that stack
           // product's logs are read, and that read can throw.
           if (stackProductUuid == null) {
               logs = pdResolver.getLogs();
           } else {
               try {
                   logs = pdResolver.getLogs(stackProductUuid);
               } catch (BBPException ex) {
                   logger.warning(ex.getBBPMessage(),CLAS,mname, ex); 
               }
           }                    
       }
       if (logs != null && logs.length >= 1){
           conditionExists = true;
       }
       return conditionExists;
   }
   
   
   /**
    * Builds a new ProductPDResolver on every call. It returns null for a null id or for anything
    * thrown by the constructor, so every caller must check for null.
    */
   public static ProductPDResolver getPdResolver(String applicationUid)
    {
        String mname = "getPdResolver";
        logger.traceFiner("getPDResolver called with applicationUid " + applicationUid, CLAS, mname);
        if (applicationUid == null) return null;
        
        ProductPDResolver pdResolver = null;
        try {
            pdResolver = new ProductPDResolver(applicationUid);
        } catch (Throwable e) {
            logger.trace("getPDResolver failed for " + applicationUid, CLAS, mname);
            //Anything thrown for any reason, we ignore it and return a null
        }
       
         return pdResolver;
    }

    /**
     * Adds one Basic entry with a literal display text and no id or category. The URL always uses
     * http and the local host.
     */
    private static void addWasAdvancedAdmin(ArrayList<AdvancedAdmin> admins,Product product) {
        String DisplayText = "WebSphere administration";
        String dom_host = NetExternals.getHostname();
        String fq_name = NetExternals.getDomainName();
        int port = ProductUtilities.determinePortValue(product.getToolkitUUId() +".was.WC_adminhost");
        String URL = "http://" + dom_host +"."+fq_name+":"+port+"/admin/";
        AdvancedAdmin advancedAdmin = new AdvancedAdmin();
        advancedAdmin.setType(bType);
        advancedAdmin.setDisplayText(DisplayText);
        advancedAdmin.setUrl(URL);
        admins.add(advancedAdmin);
    }
    
    /**
     * Turns each built-in VOIP definition into a Builtin entry. The entries keep the definitions'
     * order and go ahead of all earlier entries.
     */
    private static void addVoipAdvancedAdmins(ArrayList<AdvancedAdmin> admins,Product product){
        BuiltinAdvancedAdmins containers[] =  BuiltinAdvancedAdmins.getVoipTypeAdmins();
        int index = 0;
        for(BuiltinAdvancedAdmins container : containers){
            AdvancedAdmin advancedAdmin = null;
            String id = container.getId();
            String descriptionId = container.getDescription();
            String hoverTextId = container.getHovertext();
            String popuptextId = container.getPopuptext();
            String URL;
            if(container.getUrlType().equals(BuiltinAdvancedAdmins.UrlType.DYNAMIC)){
                String dom_host = NetExternals.getHostname();
                String fq_name = NetExternals.getDomainName();
                String port =  container.getPort();
                String path = container.getPath();
                URL = HTTP + "://" + dom_host + "." + fq_name + ":" + port + "/"+path;
            } else {
                URL = container.getStaticURL();
            }
            advancedAdmin = new AdvancedAdmin();
            if(container.getType().equals(BuiltinAdvancedAdmins.AdminType.Advanced)){
                advancedAdmin.setType(aType);
            } else if(container.getType().equals(BuiltinAdvancedAdmins.AdminType.Basic)){
                advancedAdmin.setType(bType);
            }
            advancedAdmin.setId(id);
            advancedAdmin.setDisplayText(descriptionId);
            advancedAdmin.setAltText(hoverTextId);
            advancedAdmin.setPopupText(popuptextId);
            advancedAdmin.setUrl(URL);
            advancedAdmin.setCategory(AdvancedAdmin.Category.Builtin);
            // Inserting at a rising index keeps the definitions in array order while placing them
            // before the entries already in the list.
            admins.add(index, advancedAdmin);
            index++;
        }
    }

    /**
     * Adds one Basic entry whose display text is a literal string rather than a resource id.
     */
    private static void addProblemMonitoringAdvancedAdmin(ArrayList<AdvancedAdmin> admins, Product product)
    {
        String id = "probMonitor";
        String DisplayText = "Problem notification settings"; //TODO how to translate?
        
        AdvancedAdmin probMonitorAdvancedAdmin = new AdvancedAdmin();
        probMonitorAdvancedAdmin.setId(id);
        probMonitorAdvancedAdmin.setType(AdvancedAdmin.Type.Basic);
        probMonitorAdvancedAdmin.setDisplayText(DisplayText);
        // Alt and popup texts are set to empty strings rather than left null, so outputValues
        // passes them to the resource lookup.
        probMonitorAdvancedAdmin.setAltText("");
        probMonitorAdvancedAdmin.setPopupText("");
        // This URL field holds a plain identifier rather than an http address. It is stored as
        // given for whatever opens the entry.
        probMonitorAdvancedAdmin.setUrl("com.ibm.bbp.gui.dashboard.probMonitorSettings.0a1854cb41");
        
        admins.add(probMonitorAdvancedAdmin);
    }
    
    /**
     * Built the same way as the problem notification entry, with its own id and identifier. It is
     * added only for the system toolkit.
     */
    private static void addDownloadTrialAppsAdvancedAdmin(ArrayList<AdvancedAdmin> admins, Product product)
    {
        String id = "trialDownload";
        String DisplayText = "Download trial applications"; //TODO how to translate?
        
        AdvancedAdmin downloadTrialAdvancedAdmin = new AdvancedAdmin();
        downloadTrialAdvancedAdmin.setId(id);
        downloadTrialAdvancedAdmin.setType(AdvancedAdmin.Type.Basic);
        downloadTrialAdvancedAdmin.setDisplayText(DisplayText);
        downloadTrialAdvancedAdmin.setAltText("");
        downloadTrialAdvancedAdmin.setPopupText("");
        downloadTrialAdvancedAdmin.setUrl("com.ibm.bbp.gui.trial");
        
        admins.add(downloadTrialAdvancedAdmin);
    }
   
   /**
    * Prints the admin entries for a fixed list of product ids in turn. Each call reloads the
    * shared list for that product.
    */
   public static void main(String[] argv)
   {
      output("sametime","com.ibm.bbp.sametime");
      output("backup","com.ibm.bbp.backup");
      output("email","com.ibm.bbp.email");
      output("system","com.ibm.bbp.system");
      output("dokuwiki","com.ibm.bbp.apache.dokuwiki");
      output("voip", "com.ibm.bbp.voip");
      output("people","com.ibm.bbp.people");
      output("apacheint","com.ibm.bbp.apache.internal");
      output("apacheext", "com.ibm.bbp.apache.external");
      output("fileserver","com.ibm.bbp.fileserver");
      output("networking","com.ibm.bbp.net");
      output("BBPSample", "com.ibm.bbp.jsdt.BBPSample_8fc84fadaa095fae");
      output("asterisk", "com.ibm.bbp.jsdt.ACEServer_cb02d591c1edc0e9");
   }
   
   /**
    * Any exception during the load prints its stack trace and skips the printout for that product
    * only.
    */
   public static void output(String prodName, String prodId)
   {
      System.out.println("Loading " + prodId + " (" + prodName + ")");
      AdvancedAdmin ret[] = null;
      try
      {
         ret = getAdvancedAdmins(prodId);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         return;
      }
      System.out.println("-----------------------------------------------");
      System.out.println("Admins for " + prodName + " --> ");
      outputValues(ret, prodId);
      System.out.println("-----------------------------------------------");
   }
   
   public static void outputValues(AdvancedAdmin[] admins, String applicationUuid)
   {
       Product product = null;
       
       try
       {
           // If the lookup fails, the stack trace is printed and product stays null while the loop
           // below still runs.
           product = ProductCache.findProduct(applicationUuid);
           System.out.println("product(" + applicationUuid + ") for " + product);
       }
       catch (BBPException e)
       {
           e.printStackTrace();
       }
       
       for (AdvancedAdmin admin : admins)
      {
         System.out.println( "Admin values -->");
         System.out.println( "  Type --> " + admin.getType());
         System.out.println( "  ID --> " + admin.getId());
         System.out.println( "  DisplayText --> " + admin.getDisplayText()); 
         System.out.println( "  Alt text --> " + admin.getAltText()); 
         System.out.println( "  Popup text --> " + admin.getPopupText()); 
         System.out.println( "  URL --> " + admin.getUrl());
         
         String trans_alt_text = null;
         String trans_disp_text = null;
         String trans_popup_text = null;
         
         // Each non-null text is resolved as a resource key under the product's toolkit UUID.
         // Literal texts from the framework builders go through the same lookup.
         if (admin.getAltText() != null)
         {
         trans_alt_text = ProductResourceResolver.getResourceString(product.getToolkitUUId(), admin.getAltText(), null);
         }
         if (admin.getDisplayText() != null)
         {
         trans_disp_text = ProductResourceResolver.getResourceString(product.getToolkitUUId(), admin.getDisplayText(), null);
         }
         if (admin.getPopupText() != null)
         {
         trans_popup_text = ProductResourceResolver.getResourceString(product.getToolkitUUId(), admin.getPopupText(), null);
         }
         System.out.println("translated display name " + trans_disp_text);
         System.out.println("translated alt text " + trans_alt_text);
         System.out.println("translated popup text " + trans_popup_text);
      }
   }
   
}
