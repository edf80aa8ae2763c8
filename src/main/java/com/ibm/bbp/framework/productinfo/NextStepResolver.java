/*
 * Builds NextStep records for a product: loadFixNextStep makes a SETUP entry that points at one
 * given file or URL registered under Locale.ENGLISH, and loadProductNextSteps makes a README entry
 * from the .html/.htm files in the product's nextSteps directory, keyed by every supported locale
 * that has a translated copy. Both first look up the product's server application through
 * getServerApp and return null when there is none. They then stamp the entry with the product id
 * and the current time, and pass a bundle key plus the product's resolved display name as message
 * arguments. A BBPException is logged and rethrown; any other exception is logged, and the method
 * returns whatever NextStep was built so far, or null.
 */
package com.ibm.bbp.framework.productinfo;

import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.framework.util.ProductResourceResolver;
import com.ibm.bbp.framework.util.ProductUtilities;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NextStepResolver
{
   private static final String SEP = File.separator;
   /**
    * Root of the per-product resource trees; each product's files sit under this root, then the
    * product id, then nextSteps, with translations in its nl subfolder.
    */
   private static final String NEXT_STEPS_DIR =
      ProductUtilities.IMPORT_DIR + SEP + "framework" + "/resourcesExt/";
   /**
    * Bundle holding the generic next-steps messages; the key constants below name entries in it,
    * which are filled with the arguments built in each method.
    */
   private static final String RESOURCE_BUNDLE = "com.ibm.bbp.framework.productinfo.nextStepsGenericMessages";
   private static final String PRODUCT_LINK_TITLE = "linkTitleMsg";
   private static final String PRODUCT_README_TITLE = "titleOfMsg";
   private static final String FIX_SETUP_TITLE = "titleOfSetupMsg";
   private static final String FIX_SETUP_LINK_TEXT = "linkText";

   private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.advancedadmin");
   private static final String CLAS = NextStepResolver.class.getCanonicalName();

   /**
    * Creates a setup NextStep object for the given product, pointing either
    * to the given file or, if no file is given, to the given URL.
    * @throws BBPException
    */
   public static NextStep loadFixNextStep(String productId, String linkTitle,
                                          String nextStepsUrl, File nextStepsFile)
      throws BBPException
   {
      final String METHOD = "loadFixNextStep";
      // Only one of these two maps gets an entry, depending on whether a file was passed; the
      // later branch picks addUris or addFiles by which map is non-empty.
      Map<Locale, File> nextStepFiles = new HashMap<Locale, File>();
      Map<Locale, String> nextStepUrl = new HashMap<Locale, String>();
      NextStep nextSteps = null;

      try {
         // Resolved before the NextStep exists, so a product with no server application yields
         // null rather than an empty entry; its name id also supplies the display name used in the
         // link text.
         ServerApplication serverApp = getServerApp(productId);
         if (serverApp == null) {
            logger.trace("Server application does not exist for " + productId, CLAS, METHOD);
            return null;
         }

         nextSteps = new NextStep(productId);
         
         //  if nextStepFile is null, we'll assume there is a URL and use English pointing to the url
         if (nextStepsFile == null) {
            logger.trace("Registering default next steps url " + nextStepsUrl, CLAS, METHOD);
            // A null file means the URL is used, even if the URL is itself null; in both branches
            // only English is registered.
            nextStepUrl.put(Locale.ENGLISH, nextStepsUrl);
         } else {
            // getCanonicalPath can throw an IOException, which lands in the generic catch, so the
            // already created NextStep is returned without any link.
            logger.trace("Registering default next steps file " + 
                         nextStepsFile.getCanonicalPath(), CLAS, METHOD);
            nextStepFiles.put(Locale.ENGLISH, nextStepsFile);
         }

         //  Set up the status information
         nextSteps.setAppId(productId);
         // Posting time is the current time in milliseconds since the epoch.
         nextSteps.setDatePosted(new Date().getTime());

         //  add in the url or the files
         if (!nextStepUrl.isEmpty()) {
            // Message arguments are the caller's link title followed by the product display name
            // resolved from the server application's name id.
            nextSteps.addUris(nextStepUrl,
                              RESOURCE_BUNDLE,
                              FIX_SETUP_LINK_TEXT,
                              new String[]{linkTitle,ProductResourceResolver.getResourceString(productId, 
                                                                            serverApp.getNameId(), 
                                                                            null)},
                              NextStep.CATEGORY.SETUP);
         } else if (!nextStepFiles.isEmpty()) {
            nextSteps.addFiles(nextStepFiles,
                            RESOURCE_BUNDLE,
                            FIX_SETUP_LINK_TEXT,
                            new String[]{linkTitle, ProductResourceResolver.getResourceString(productId, 
                                                                            serverApp.getNameId(), 
                                                                            null)},
                            NextStep.CATEGORY.SETUP);
         }
      } catch (BBPException e) {
         logger.warning(e.getMessage(), CLAS, METHOD);
         // Rethrown so callers see repository failures; every other exception is only logged.
         throw e;
      } catch (Exception e) {
         logger.warning(e.getMessage(), CLAS, METHOD);
      }
         
      return nextSteps;
   }

   /**
    * Creates a readme NextStep object for the given product from the html
    * files found in its next steps directory.
    * @throws BBPException
    */
   public static NextStep loadProductNextSteps(String productId)
      throws BBPException
   {
      final String METHOD = "loadProductNextSteps";
      Map<Locale, File> nextStepFiles = new HashMap<Locale, File>();
      NextStep nextSteps = null;

      try {
         // Only the top level of this directory is listed, and the filter keeps names ending in
         // .html or .htm; list returns null when the directory is missing, which the check below
         // treats as no next steps.
         File nextStepsDir = 
            new File(NEXT_STEPS_DIR + productId + SEP + "nextSteps" + SEP);
         logger.trace("Directory to search for next steps for " + productId, CLAS, METHOD);
         String[] files = nextStepsDir.list(new FilenameFilter() {
            public boolean accept(File dir, String name)
            {
               return (name.endsWith(".html") || name.endsWith(".htm"));
            }
         });

         // If no next steps return null
         if (files == null || files.length == 0) {
            logger.trace("No next steps for " + productId, CLAS, METHOD);
            return null;
         }

         // Only the first matching name is used, and File.list guarantees no order, so with
         // several files the choice is not fixed; that same name is then looked up in every locale
         // folder.
         String nextStepFileName= files[0];
         logger.trace("Registering next step file " + nextStepFileName, CLAS, METHOD);
         
         for (String file : files) {
            logger.trace("Next step files " + file, CLAS, METHOD);
         }

         // Looked up after the directory scan, so a product with no next-steps files returns null
         // without a repository lookup.
         ServerApplication serverApp = getServerApp(productId);
         if (serverApp == null) {
            logger.trace("Server application does not exist for " + productId, CLAS, METHOD);
            return null;
         }

         nextSteps = new NextStep(productId);

         // Verify what locales have file
         Locale[] locales = NextStep.getSupportedLocales();
         String language, country, directory;
         boolean enFound = false;
         for (Locale l : locales) {
            language = l.getLanguage();
            country = l.getCountry();
            logger.traceFiner("Trying locale " + l.toString() + " with lang " +
                              language + " and country " + country, CLAS, METHOD);

            // A Chinese locale without a country is treated as simplified Chinese, so plain zh
            // reads from nl/zh/CN.
            if (language.equals("zh") && country.length() <= 0) {
               country = Locale.SIMPLIFIED_CHINESE.getCountry();
            }
 
            directory = language;
            if (country != null && country.length() > 0) {
               directory += SEP + country;
            }
            
            String testFile = 
               NEXT_STEPS_DIR + productId + SEP + "nextSteps" + SEP + "nl" + SEP + 
               directory + SEP + nextStepFileName;

            File f = new File(testFile);
            if (f.exists()) {
               logger.trace("putting " + f.getCanonicalPath() + " into " + 
                            l.toString(), CLAS, METHOD);
               // Any English locale that has a file, with or without a country, counts as the
               // English entry and suppresses the fallback below.
               if (l.getLanguage().equals("en")) {
                  enFound = true;
               }
               nextStepFiles.put(l, f);
            }
         }

         //  if en/US doesn't exist, we need to create one for 'Locale.ENGLISH'
         if (!enFound) {
            // The untranslated file at the top of nextSteps is registered as Locale.ENGLISH; if no
            // locale folder had the file and this one is missing too, addFiles receives an empty
            // map.
            File fDefault = 
               new File(NEXT_STEPS_DIR + productId + SEP + "nextSteps" + SEP + nextStepFileName);
            if (fDefault.exists()) {
               logger.trace("Registering default next steps file " + fDefault.getCanonicalPath(), 
                            CLAS, METHOD);
               nextStepFiles.put(Locale.ENGLISH, fDefault);
            }
         }

         //  set up "this next steps file is for the product ..."
         nextSteps.setTitle(RESOURCE_BUNDLE,
                            PRODUCT_README_TITLE,
                            new String[] { ProductResourceResolver.getResourceString(productId, 
                                                                        serverApp.getNameId(),
                                                                        null)});
         
         //  Set up the status information
         nextSteps.setAppId(productId);
         nextSteps.setDatePosted(new Date().getTime());
		
         // Unlike in loadFixNextStep, the link text here takes only the product display name, and
         // the entry is filed under README.
         nextSteps.addFiles(nextStepFiles,
                         RESOURCE_BUNDLE,
                               PRODUCT_LINK_TITLE,
                               new String[]{ProductResourceResolver.getResourceString(productId, 
                                                                        serverApp.getNameId(), 
                                                                        null)},
                               NextStep.CATEGORY.README);
         
      } catch (BBPException e) {
         logger.warning(e.getMessage(), CLAS, "loadProductNextSteps");
         throw e;
      } catch (Exception e) {
         logger.warning(e.getMessage(), CLAS, "loadProductNextSteps");
      }

      return nextSteps;
   }

   /**
    * Returns null for an unknown product; a BBPException from findProduct propagates to both
    * callers, which log it and rethrow it.
    */
   private static ServerApplication getServerApp(String productId)
      throws BBPException
   {
      ServerApplication serverApp = null;

      Product prod = Product.findProduct(productId);
      if (prod != null) {
         serverApp = prod.getServerApplication();
      }
      return serverApp;
   }
}
