package com.ibm.bbp.util.os.properties;

import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 * This class is used to load and retrieve properties from the OS properties file(s).
*/

public class OSProperties {

    /**
     * Lookup suffixes built once at class load. With family f, type t and architecture a they are
     * ".f", ".f.t" and ".f.t.a".
     */
    private static String                   family                 = null;
	
    private static String                   type                   = null;
    
    private static String                   architecture           = null;
    
    private static Properties               firstFound             = new Properties();
    
    private static Properties               loadedProperties       = new Properties();
    
    /**
     * Cached for keys with no match in any form. A real property whose value equals this marker
     * would also be reported as null.
     */
    private static String                   NOT_FOUND              = "**-NF-**";

    private static boolean                  loaded                 = false;

    // initialize family, type, architecture
    static
    {
        family 			 = "." + OSUtils.getOSFamily().toString();
        
        type 			 = family + "." + OSUtils.getOSType().toString();
        
        architecture 	 = type + "." + OSUtils.getOSArchitecture().toString();
    }
    
    /**
     * Retrieves an OS property.
     * 
     * The properties file is loaded on first use. The key is looked up with the
     *   architecture, type and family suffixes, then without a suffix; the first
     *   hit (or a "not found" marker) is cached.
    */   
    public static String getOSProperty( String propertyKey )
    {
        String propertyValue = null;

        // One lock guards the one-time load and both Properties tables.
        synchronized( firstFound )
        {
            if ( ! loaded )
            {
                /*
                 * load osproperties
                */
                try
                {
                    OSProperties op = new OSProperties();

                    // A relative name, so it resolves inside this class's package. When it is
                    // absent nothing loads, and every lookup then misses.
                    InputStream is  = op.getClass().getResourceAsStream("osproperties.properties");
                    
                    if (is != null) {
                        try {
                            loadedProperties.load(is);
                        } finally {
                            is.close();
                        }
                    }
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                // Set even after an IOException or a missing file, so the load is never retried.
                loaded = true;
            } // if (! loaded
            
            /*
             * initialize key & loop counter
            */
            String  key = null;
            
            // Counts passes 1 to 4. The increment happens inside the if, so the switch sees the
            // new value.
            int     loopCounter = 0;
            
            /*
             * loop until a property value is found
            */
            while ( propertyValue == null )
            {
                /*
                 * test & update loop counter
                */
            	if ( loopCounter++ < 4 )
                {
                    /*
                     * set / reset key for new loop
                    */
            		switch( loopCounter )
            		{
            		    // The cache is checked before any suffix lookup, so a cached NOT_FOUND
            		    // short-circuits. A null propertyKey is not supported, because Properties
            		    // lookups throw on null.
            		    case 1:
            	            /*
            	             * check the first-found cache first
            	            */
                            propertyValue = firstFound.getProperty( propertyKey );
            
                            if ( propertyValue != null )
                            {
                                if ( propertyValue.equals( NOT_FOUND ) )
                                {
                                    /*
                                     * not found
                                    */
                                    return null;
                                }
                                else
                                {
                                    /*
                                     * found in cache
                                    */
                                    return propertyValue;
                                }
                            }
            		        // Most specific first. For key "k" the order is "k.f.t.a", "k.f.t",
            		        // "k.f", then plain "k".
            		        key = propertyKey + architecture;
            		        break;
            		        
            		    case 2:
            		        key = propertyKey + type;
            		        break;
            		        
            		    case 3:
            		        key = propertyKey + family;
            		        break;
            		        
            		    case 4:
    		                key = propertyKey;
    		                break;
    		                
            		    default:
            		    	break;
    		        }
                	
    		        // The loop stops at the first non-null value, so a more specific key hides the
    		        // less specific ones.
    		        propertyValue = loadedProperties.getProperty( key );
                }
                else
                {
                	// All four forms missed.
                	break;
                }
                
            } // while
            
            /*
             * checkpoint and return "not found"
            */
            if ( propertyValue == null )
            {
                /*
                 * add the property key with the not_found value
                */
                firstFound.setProperty( propertyKey, NOT_FOUND );
                // Misses are cached too, so repeated lookups of an unknown key skip the four-step
                // search.
                return null;
            }
            else
            {
                /*
                 * add the property key with its value
                */
                firstFound.setProperty( propertyKey, propertyValue );
                return propertyValue;
            }
        } //synchronized
    } // getOSProperty
    
    /**
     * Manual check: the second call is answered from the firstFound cache.
     */
    public static void main( String args[])
    {
        String key   = "mykey";
        
        // get the property once
		System.out.println( "value: " + getOSProperty( key ) );
        
		// get the property twice
		System.out.println( "value: " + getOSProperty( key ) );
        
        return;
    } // main
    
}
