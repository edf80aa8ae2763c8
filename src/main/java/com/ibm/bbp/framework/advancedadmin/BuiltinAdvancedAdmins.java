/*
 * Defines the fixed built-in admin tools for VOIP applications as a static table, which
 * AdvancedAdminResolver turns into AdvancedAdmin entries. Each definition carries a type, an id,
 * resource keys for its description, hover and popup texts, and either a static URL or the host,
 * port and path for a dynamic one. The resolver reads only the type, id, texts, URL type, port,
 * path and static URL.
 */
package com.ibm.bbp.framework.advancedadmin;

/**
 * Built-in admin tools the framework adds for VOIP applications.
 */
public class BuiltinAdvancedAdmins
{
   public final static String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Mapped one to one onto AdvancedAdmin.Type by the resolver.
    */
   protected enum AdminType { Advanced, Basic };

   protected AdminType _type = null;
   protected String _id = null;
   protected String _description = null;  /* resource key of the tool description */
   protected String _hovertext = null;   /* resource key of the tool hovertext */
   protected String _popuptext = null;
   /**
    * Tells the resolver whether to use _staticURL or to build an http URL from _port and _path.
    */
   protected UrlType _urlType = null;
   protected String _host = null;
   protected String _port = null;
   protected String _path = null;
   protected String _staticURL = null;

   protected static enum UrlType { STATIC, DYNAMIC };

   /**
    * All five definitions are Basic and STATIC with null host, port and path, so the resolver uses
    * only their static identifiers. The resolver inserts them at the front of the product's list
    * in this order.
    */
   private static final BuiltinAdvancedAdmins[] VOIP_ADMIN_CONTAINERS = new BuiltinAdvancedAdmins[]
                                         {
      new BuiltinAdvancedAdmins
      ( AdminType.Basic,
            "voip_incomingCallSettings",
            "TOOL_DESCRIPTION3",
            "ALT_DESCRIPTION3",
            "POPUP_DESCRIPTION3",
            UrlType.STATIC, 
            null, null, null, 
            "com.ibm.bbp.gui.voip.incomingCallSettings" ),

      new BuiltinAdvancedAdmins
      ( AdminType.Basic,
            "voip_manageAsteriskExtensions", 
            "TOOL_DESCRIPTION4", 
            "ALT_DESCRIPTION4",
            "POPUP_DESCRIPTION4",
            UrlType.STATIC, 
            null, null, null, 
            "com.ibm.bbp.gui.voip.manageAsteriskExtensions" ),

      new BuiltinAdvancedAdmins
      ( AdminType.Basic,
            "voip_physicalTelephone", 
            "TOOL_DESCRIPTION6", 
            "ALT_DESCRIPTION6",
            "POPUP_DESCRIPTION6",
            UrlType.STATIC, 
            null, null, null, 
            "com.ibm.bbp.gui.voip.physicaltelephone" ),

      new BuiltinAdvancedAdmins
      ( AdminType.Basic, 
            "voip_fxo", 
            "TOOL_DESCRIPTION7",
            "ALT_DESCRIPTION7", 
            "POPUP_DESCRIPTION7", 
            UrlType.STATIC, 
            null, null, null, 
            "com.ibm.bbp.gui.voip.fxo" ),

      new BuiltinAdvancedAdmins
      ( AdminType.Basic, 
            "voip_changePassword",
            "TOOL_DESCRIPTION8",
            "ALT_DESCRIPTION8", 
            "POPUP_DESCRIPTION8", UrlType.STATIC,
            null, null, 
            null, 
            "com.ibm.bbp.gui.voip.changePassword" ),
                                         };

   /**
    * Package-private; instances are defined in the static arrays.
    */
   BuiltinAdvancedAdmins( AdminType type,
         String id,
         String descriptionId,
         String hoverTextId,
         String popuptextId,
         UrlType urlType,
         String host,
         String port,
         String path,
         String staticUrl )
   {
      // The values are stored exactly as passed, with no checks. A STATIC definition needs only
      // staticUrl, and a DYNAMIC one needs port and path.
      _type = type;
      _id = id;
      _description = descriptionId;
      _hovertext = hoverTextId;
      _popuptext = popuptextId;
      _urlType = urlType;
      _host = host;
      _port = port;
      _path = path;
      _staticURL = staticUrl;
   }

   /**
    * Returns the shared static array itself rather than a copy, so writing into it would change
    * what every later caller sees.
    */
   public static BuiltinAdvancedAdmins[] getVoipTypeAdmins()
   {
      return VOIP_ADMIN_CONTAINERS;
   }


   public AdminType getType()
   {
      return _type;
   }

   public String getId()
   {
      return _id;
   }

   public String getDescription()
   {
      return _description;
   }

   public String getHovertext()
   {
      return _hovertext;
   }
   
   public String getPopuptext(){
	  return _popuptext;
   }

   public UrlType getUrlType()
   {
      return _urlType;
   }

   public String getHost()
   {
      return _host;
   }

   public String getPort()
   {
      return _port;
   }

   public String getPath()
   {
      return _path;
   }

   public String getStaticURL()
   {
      return _staticURL;
   }
}
