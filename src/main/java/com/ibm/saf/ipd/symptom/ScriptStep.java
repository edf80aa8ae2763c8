/*
 * Holds an Ant script reference (file name, target, and name/value properties) for a Step and adds
 * them to the step's XML output through two write hooks that first call the base class. The file
 * name is prefixed with the alert's symptom sub-directory, and property values are resolved and
 * token-substituted against the alert. PII tokens are applied to the stored properties in place,
 * so later writes see the substituted values.
 */
package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.CustomEventHelper;
import com.ibm.saf.server.external.SharedUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class ScriptStep extends Step
{
   public static final String copyright0 =
      "Licensed Materials - Property of Acme";
   public static final String copyright1 = "5724-S81 ";
   public static final String copyright2 =
      "(C) Copyright Acme Corporation 2007 All Rights Reserved.";
   public static final String copyright3 =
      "US Government Users Restricted Rights - Use, duplication or disclosure "
      + "restricted by GSA ADP Schedule Contract with Acme Corp.";

   private static final String className = ScriptStep.class.getCanonicalName();

   /** The file name for the specific find location for the script */
   private String antFilename;
   
   /** The Ant target for the script */
   private String antTarget;

   /** The Properties that are in XML style <property name="" value="" />
    * section.
    */
   private Properties properties;
   
   /**
    * All three fields start null, so neither write hook emits anything for them until a setter or
    * addProperty supplies values.
    */
   public ScriptStep(ScriptMetaData meta)
   {
      super(1, meta);
      antFilename = null;
      antTarget = null;
      properties = null;
   }

   public String getAntFilename()
   {
      return antFilename;
   }

   public void setAntFilename(String antFilename)
   {
      this.antFilename = antFilename;
   }

   public String getAntTarget()
   {
      return antTarget;
   }

   public void setAntTarget(String antTarget)
   {
      this.antTarget = antTarget;
   }

   /**
    * Attributes are appended after the base class's own, each followed by a space.
    */
   @Override
   protected void writeAttribs(StringBuilder sb, BaseAlert alert, Locale locale)
   {
      super.writeAttribs(sb, alert, locale);

      String symptomSubDirName = null;
      if (alert != null)
      {
         symptomSubDirName = alert.getSymptomSubDirName();
      }

      if (this.getAntFilename() != null)
      {
         String antFilename = this.getAntFilename();
         // With a null alert or no sub-directory the bare file name is written; otherwise, e.g.
         // sub-directory s1 and file run.xml on Unix give filename="s1/run.xml".
         if (symptomSubDirName != null)
         {
            antFilename = symptomSubDirName + File.separatorChar +
               antFilename;
         }
         sb.append("filename=\"" + antFilename + "\" ");
      }

      if (this.getAntTarget() != null)
      {
         sb.append("target=\"" + this.getAntTarget() + "\" ");
      }
   }
   
   @Override
   protected void writeAdditionalElements(StringBuilder sb, BaseAlert alert, Locale locale)
   {
      super.writeAdditionalElements(sb, alert, locale);
      
      // An empty or null property set adds no child elements at all.
      if (this.properties != null && !this.properties.isEmpty())
      {
         // Resolve dynamic property values against the alert.
         Properties props = this.properties;
         if (alert != null)
         {
            // Dynamic values are resolved on a copy so that one alert's values never overwrite the
            // stored properties used for later alerts.
            props = (Properties) this.properties.clone();
            CustomEventHelper.resolveDynamicProperties(alert, props, null);
         }
         
         // propertyNames also walks any default properties, and its order follows hashing, not the
         // order in which properties were added.
         for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); )
         {
            String name = (String) e.nextElement();
            String value = props.getProperty(name);
            if (name != null && value != null)
            {
               if (alert != null)
                  value = alert.applyTokensToString(value, locale);
               
               // Escaping runs after token substitution, so characters brought in by token values
               // are also escaped.
               value = SharedUtils.substituteXmlChars(value);
               
               sb.append("\t\t\t<property ");
               sb.append("name=\"" + name + "\" ");
               sb.append("value=\"" + value + "\" ");
               sb.append("/>\n");
            }
         }
      }
   }

   public Properties getProperties()
   {
      return properties;
   }

   public void setProperties(Properties properties)
   {
      this.properties = properties;
   }

   /**
    * Creates the property set on first use; Properties rejects a null name or value with a
    * NullPointerException.
    */
   public void addProperty(String name, String value)
   {
      if (this.properties == null)
         this.properties = new Properties();
         
      this.properties.put(name, value);
   }

   /**
    * Override this method so that we can resolve
    * any PII tokens in the script properties.
    * 
    * @param locale
    *            The locale to use.
    * @param tokens
    *            The objects that contain the PII tokens.
    */
   @Override
   public void resolvePIIUsingTokens(Locale locale, Object[] tokens)
   {
      // Sub tokens from "this" object - delegated to base class.
      super.resolvePIIUsingTokens(locale, tokens);

      // Sub tokens in the properties
      Properties props = this.getProperties();
      // Unlike writeAdditionalElements, this replaces each stored value directly, so the
      // substitution lasts for every later write.
      if ( props != null )
      {
         for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); )
         {
            String name = (String) e.nextElement();
            String value = props.getProperty(name);
            if (name != null && value != null)
            {
               props.setProperty(name,applyTokens(value,tokens));
            }
         }
      }
   }

}
