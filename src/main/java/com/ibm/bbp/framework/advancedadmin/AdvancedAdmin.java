/*
 * Holds one admin tool entry: its type, category, id, the resource ids for its display, alternate
 * and popup texts, and the URL to open.
 */
package com.ibm.bbp.framework.advancedadmin;

public class AdvancedAdmin
{
   public enum Type { Advanced, Basic };

   /**
    * Builtin is used for tools the framework adds itself; Custom is
    * meant for tools defined in the application XML.
    */
   public enum Category { Builtin, Custom };

   private Type type;
   private String id;
   private String displayText;
   private String altText;
   private String popupText;
   private String url;
   
   /**
    * The constructor and most setters are protected, so only same-package code such as the
    * resolver creates and fills entries. setPopupText is public.
    */
   protected AdvancedAdmin()
   {
      
   }
    
   public String getAltText()
   {
      return altText;
   }

   protected void setAltText(String altText)
   {
      this.altText = altText;
   }

   public String getDisplayText()
   {
      return displayText;
   }

   protected void setDisplayText(String displayText)
   {
      this.displayText = displayText;
   }

   public String getUrl()
   {
      return url;
   }

   protected void setUrl(String url)
   {
      this.url = url;
   }

   public Type getType()
   {
      return this.type;
   }

   protected void setType(Type type)
   {
      this.type = type;
   }

   public Category getCategory()
   {
      return this.category;
   }

   protected void setCategory(Category category)
   {
      this.category = category;
   }

   /**
    * Stays null unless a builder sets it. In the code shown, only the built-in VOIP entries get
    * Builtin.
    */
   private Category category;

   public String getId()
   {
      return id;
   }

   protected void setId(String id)
   {
      this.id = id;
   }

public String getPopupText() {
	return popupText;
}

public void setPopupText(String popupText) {
	this.popupText = popupText;
}
}
