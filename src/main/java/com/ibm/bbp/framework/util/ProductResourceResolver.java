package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.IsvFix;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ProductResourceResolver {
    
    private static final String RESOURCES_LOCATIION = ProductUtilities.IMPORT_DIR + "/framework/resources/";
    private static final String RESOURCES_URL_PREFIX = "file://";
    private static final String RESOURCES_FILE_BASE_NAME = "bbpResources";

    private static final String CLAS = ProductResourceResolver.class.getCanonicalName();
    
    private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.util");
    
    private Hashtable<String, ProductData> prodDatas = 
        new Hashtable<String, ProductData>();

    private ProductData prodData = null;
    private static URLClassLoader loader = null;

    /**
     * Lazy initializer of a class loader used by getProductResourceBundle
     */
    private static URLClassLoader getLoader() throws BBPException {
        
        if (loader != null) {
            return loader;
        }
        
        URL[] globalUrls;
        
        try {
            URL u1 = new URL(RESOURCES_URL_PREFIX + RESOURCES_LOCATIION);
            globalUrls = new URL[] {u1};
            // A null parent means bundles are found only under the resources directory, never on
            // the application's own class path.
            loader = new URLClassLoader(globalUrls, null);
        } catch (Exception e) {
            throw new BBPException("error creating classloader", e);
        }
        return loader;
    }

    /**
     * Resolve resource keys for all Products
     */
    public ProductResourceResolver() throws BBPException {

        loadProductData(null);

    }

    /**
     * Resolve resource keys for a single product
     * 
     * @param toolkitUUID
     */
    public ProductResourceResolver(String toolkitUUID) throws BBPException {

        loadProductData(toolkitUUID);

    }

    /**
     * Only IMPORTED and UNREGISTERED products are resolvable. Every other state is rejected.
     */
    private static boolean isOkayProductState(Product.ProductState productState) {
        
        switch(productState)
        {
        case IMPORTED:
        case UNREGISTERED:
            return true;
        }
        
        return false;
    }

    /**
     * With a toolkit UUID only prodData is set and prodDatas stays empty. Without one only
     * prodDatas is filled and prodData stays null. The per-mode accessors depend on this split.
     */
    private void loadProductData(String toolkitUUID) throws BBPException {

        // Single product when a toolkit is given, otherwise the entire product catalog
        if(toolkitUUID != null) {
            Product product = ProductCache.findProduct(toolkitUUID);
            if(product == null)
                throw new BBPException("error getting product for: " + toolkitUUID);
            if(!isOkayProductState(product.getState()))
                throw new BBPException("Product not yet imported: " + toolkitUUID);
            prodData = createProductData(product);
            return;
        }
         
        // iterate all products
        for(Product product:ProductCache.listProductsIncludingHidden()){
            if(!isOkayProductState(product.getState()))
                continue;
            // If two products share a toolkit UUID, the later one replaces the earlier. One
            // product without server applications aborts the whole catalog load.
            prodDatas.put(product.getToolkitUUId(), createProductData(product));
        }
    }
    
    private ProductData createProductData(Product product) throws BBPException {

        ProductData productData = new ProductData(product.getToolkitUUId());
        ServerApplication[] applications = product.getServerApplications();

        if(applications==null||applications.length==0)
            throw new BBPException("error getting application for: " + product.getToolkitUUId());

        // Only the first server application supplies the name and description keys.
        ServerApplication serverApp = applications[0]; 
        productData.setNameID(serverApp.getNameId());
        productData.setDescriptionID(serverApp.getDescriptionId());
        return productData;
    }

    /**
     * get all products registered, do not call if instance used with toolkitUUID!
     * 
     * @return all products registered
     */
    public String[] listProductIDs() {

        // In single-product mode this returns an empty array.
        return prodDatas.keySet()
                .toArray(new String[prodDatas.size()]);
    }
    
    /**
     * Get the Product name localized, do not call if instance used without toolkitUUID!
     * 
     * @param locale
     */
    public String getName(Locale locale) {
        // Throws when the instance was built for the whole catalog.
        if(prodData==null)
            throw new IllegalStateException();
        return getResourceString(prodData, prodData.getNameID(), locale); 
    }
    
    /**
     * Get the Product description localized, do not call if instance used without toolkitUUID!
     * @param locale
     */
    public String getDescription(Locale locale) {
        if(prodData==null)
            throw new IllegalStateException();
        return getResourceString(prodData, prodData.getDescriptionID(), locale); 
    }
    
    /**
     * Get the fix name localized, by fix ID
     * @param locale
     */
    public static String getFixName(Locale locale, IsvFix fix) {
        if(fix==null)
            throw new IllegalStateException();
        // The fix ID stands in for the toolkit UUID here, so a fix's strings come from a bundle
        // directory named after its fix ID.
        return getResourceString(fix.getFixid(), fix.getFixPackageName(), locale); 
    }
    
    /**
     * Get the fix description localized, by fixid
     */    
    public static String getFixDescription(Locale locale, IsvFix fix) {
        if(fix==null)
            throw new IllegalStateException();
        return getResourceString(fix.getFixid(), fix.getDescriptionId(), locale); 
    }
    
    /**
     * get Product name localized from Cache, by product ID
     * 
     * @param toolkitUUID
     * @param locale
     */
    public String getName(String toolkitUUID, Locale locale) throws BBPException {

        ProductData productData = getProductData(toolkitUUID);
        return getResourceString(productData, productData.getNameID(), locale);
    }

    /**
     * get Product description localized from cache by product ID
     * 
     * @param toolkitUUID
     * @param locale
     */
    public String getDescription(String toolkitUUID, Locale locale)
            throws BBPException {

        ProductData productData = getProductData(toolkitUUID);
        return getResourceString(productData, productData.getDescriptionID(), locale);
    }

    // returns productData for specific toolkitUUID if cache contains one
    // otherwise it throws exception
    private ProductData getProductData(String toolkitUUID) throws BBPException {

        // The null check is needed because Hashtable.get throws on a null key.
        if (toolkitUUID == null || prodDatas.get(toolkitUUID) == null) { throw new BBPException(new BBPMessage(
                "Product " + toolkitUUID + " is not valid")); }

        return prodDatas.get(toolkitUUID);
    }

    /**
     * this method realizes all runtime language switches
     * 
     * @param productData
     * @param resourceId
     * @param locale
     */
    private String getResourceString(ProductData productData, String resourceId, Locale locale) {

        // A null locale falls back to the JVM default.
        if (locale == null)
            locale = Locale.getDefault();

        // The cached bundle is reused only when its locale equals the requested one exactly. If
        // the loaded bundle carries a different locale, as after a fallback to a parent locale,
        // this check misses and the bundle is fetched again on every call.
        if (productData.getResourceBundle() != null
                && productData.getResourceBundle().getLocale().equals(locale))
            return getResourceString(resourceId, productData.getResourceBundle());

        ResourceBundle rBundle = getProductResourceBundle(productData
                .toolkitUUID(), locale);
        // A failed lookup stores null here, which drops the previously cached bundle.
        productData.setResourceBundle(rBundle);
        if (rBundle == null)
            return null;
        return getResourceString(resourceId, rBundle);
    }
    
    private static String getProductBundleName(String toolkitUUID) {
        // Builds a name like "a_b.bbpResources" from toolkit UUID "a.b". The dots in the UUID are
        // replaced first, so the only dot left separates the product directory from the file base
        // name.
        return new StringBuilder().append(getProductDirName(toolkitUUID)).append(".").append(RESOURCES_FILE_BASE_NAME).toString();
    }
    
    /**
     *  Get the product resource bundle, uses a private class loader
     *  
     * @param toolkitUUID
     * @param locale
     */
    private static ResourceBundle getProductResourceBundle(String toolkitUUID, Locale locale) {
                
        try {
            // bbpResources.properties in resources/<productdir>/ directory
            ResourceBundle bundle;
    
            bundle = ProductResourceBundle.getBundle(getProductBundleName(toolkitUUID), locale, getLoader());
            
            return bundle;
        } catch (MissingResourceException e) {
            logger.severe("caught exception for " + toolkitUUID, CLAS, "getProductResourceBundle", e);           
        } catch (BBPException e) {
            logger.severe("caught exception for " + toolkitUUID, CLAS, "getProductResourceBundle", e);           
        }                        
        return null;
    }

    /**
     * A utility to localize given a product and resource key
     *  
     * @param toolkitUUID
     * @param resourceKey
     * @param locale
     */
    public static String getResourceString(String toolkitUUID, String resourceKey, Locale locale) {
        
        try {
            if (locale == null)
                locale = Locale.getDefault();
                
            ResourceBundle bundle = getProductResourceBundle(toolkitUUID, locale);
            if (bundle == null) {
                return null;
            }
            return getResourceString(resourceKey, bundle);
        } catch (Exception e) {
            logger.warning("caught exception for " + toolkitUUID, CLAS, "getResourceString", e);           
            return null;
        }
    }
    
    private static String getResourceString(String resourceKey, ResourceBundle rbundle)
    {
        try{
            // A missing key yields null rather than an exception, so callers must handle null.
            return rbundle.getString(resourceKey);
        } catch (MissingResourceException e) {
            logger.warning("Caught exception trying to resolve "+resourceKey+" Exception:"+e.toString(), CLAS, "getResourceString");           
            return null;
        }        }
            
    /**
     * get name of directory unique per product
     *  
     * @param toolkitUUID
     */
    public static String getProductDirName(String toolkitUUID)
    {
        // The argument to replaceAll is a regex, so the dot must be escaped to match a literal
        // dot.
        return toolkitUUID.replaceAll("\\.", "_");
    }
    
    /**
     *  Get path of the product directory under the resources location
     *
     * @param toolkitUUID
     */
    public static String getProductDir(String toolkitUUID)
    {
        return RESOURCES_LOCATIION + getProductDirName(toolkitUUID) + File.separator;
    }
    
    /**
     * Force product resource strings to refesh
     * 
     * @param toolkitUUID
     */
    public static void refeshProductResources(String toolkitUUID) {
        
        // This must build the same bundle name as the lookup, or nothing is flushed. Bundles
        // already cached in a ProductData instance are not cleared by this call.
        ProductResourceBundle.flushBundleCache(getProductBundleName(toolkitUUID));
    }

    private class ProductData {
        private String toolkitUUID;

        // keys for searching in propertyfile 
        private String nameID;

        private String descriptionID;

        private ResourceBundle resourceBundle = null; // stores last used bundle

        ProductData(String toolkitUUID) {
            this.toolkitUUID = toolkitUUID;
        }

        public String toolkitUUID() {
            return toolkitUUID;
        }

        public String getDescriptionID() {
            return descriptionID;
        }

        public void setDescriptionID(String descriptionID) {
            this.descriptionID = descriptionID;
        }

        public String getNameID() {
            return nameID;
        }

        public void setNameID(String nameID) {
            this.nameID = nameID;
        }

        public ResourceBundle getResourceBundle() {
            return resourceBundle;
        }

        public void setResourceBundle(ResourceBundle resourceBundle) {
            this.resourceBundle = resourceBundle;
        }
    }
}
