package com.ibm.bbp.framework.util;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads product resource bundles and keeps them in a cache of its own, which
 * can be flushed for one bundle name when a product's resources are replaced
 * (the JDK's own bundle cache cannot be flushed per name).
 */
public class ProductResourceBundle {

    /**
     * The JDK's cache is bypassed, so a flushed bundle is really read again.
     */
    private static final ResourceBundle.Control NO_CACHE_CONTROL = new ResourceBundle.Control() {
        @Override
        public long getTimeToLive(String baseName, Locale locale) {
            return TTL_DONT_CACHE;
        }
    };

    /**
     * Bundle name -> (locale asked for -> bundle found).
     */
    private static final Map<String, Map<Locale, ResourceBundle>> _cache =
        new ConcurrentHashMap<String, Map<Locale, ResourceBundle>>();

    /**
     * Returns the bundle of the given name for the locale, from the cache or
     * through the loader.
     *
     * @throws java.util.MissingResourceException when the loader finds no bundle of that name
     */
    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        Map<Locale, ResourceBundle> byLocale = _cache.computeIfAbsent(baseName,
            k -> new ConcurrentHashMap<Locale, ResourceBundle>());
        ResourceBundle bundle = byLocale.get(locale);
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(baseName, locale, loader, NO_CACHE_CONTROL);
            byLocale.put(locale, bundle);
        }
        return bundle;
    }

    /**
     * Drops every cached bundle of the given name, so the next getBundle reads it again.
     */
    public static void flushBundleCache(String baseName) {
        _cache.remove(baseName);
    }
}
