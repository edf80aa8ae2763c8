package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigPropertiesFile;
import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.util.Locale;

/**
 * Wraps /etc/sysconfig/language, and only the RC_LANG property is read or written. Instances come
 * from openRead or openWrite, which log and return null if the file cannot be opened.
 */
class NetLanguageFile
{
    private static final String CLASS = NetLanguageFile.class.getName();
    private static final String CONFIG_FILE  = "/etc/sysconfig/language";
    
    /*
     * The property in the language file that contains the intersting language
     * 
     * Ex: RC_LANG=""
     */
    private static final String RC_LANG = "RC_LANG";
    
    private ConfigPropertiesFile propertyFile = null;
    
    BBPLogger netLogger = null;
    
    static NetLanguageFile openRead()
    {

        BBPLogger         logger        = null;
        ConfigPropertiesFile propertyFile = null;
        
        logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        
        try
        {
        	propertyFile = new ConfigPropertiesFile( CONFIG_FILE );
        } catch(ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null, CONFIG_FILE );
            logger.severe(msg, CLASS, "openRead", confE);
            
            return null;
        }
        
        NetLanguageFile nsf = new NetLanguageFile();
        nsf.propertyFile = propertyFile;
        nsf.netLogger = logger;
                
        return nsf;
       
    }
    
    /**
     * Opened with (true, 0) like the other write paths. Finish with saveFile or unlock.
     */
    static NetLanguageFile openWrite()
    {

        BBPLogger         logger        = null;
        ConfigPropertiesFile propertyFile = null;
        
        logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
        
        try
        {
        	propertyFile = new ConfigPropertiesFile( CONFIG_FILE, true, 0 );
        } catch(ConfigFileException confE)
        {
            BBPMessage msg =  new BBPMessage("BBP10170", (String)null, CONFIG_FILE );
            logger.severe(msg, CLASS, "openWrite", confE);
            
            return null;
        }
        
        NetLanguageFile nsf = new NetLanguageFile();
        nsf.propertyFile = propertyFile;
        nsf.netLogger = logger;
                
        return nsf;
       
    }
    
    // Create a backup copy of the network configuration file if one does not already exist
    void createBackup()
    {

        // "/etc/sysconfig/language" gives "<backup dir>/backup.language". An existing backup is
        // never overwritten.
        String fullBackupPath = NetPlatformServicesLinux.getBackupDirectory() + "/backup." + CONFIG_FILE.substring(CONFIG_FILE.lastIndexOf('/') + 1);
        
        File f = new File(fullBackupPath);
        if( !f.exists() )
        {
            try
            {
            	propertyFile.saveAs(fullBackupPath, 0);
            } catch(ConfigFileException confE)
            {
                BBPMessage msg = new BBPMessage("BBP10170",(String) null, CONFIG_FILE );
                netLogger.severe(msg, CLASS, "createBackup",confE);
            }
        }
    }
    
    void saveFile()
    {
        try
        {
        	propertyFile.save();                        
        } catch (ConfigFileException confE)
        {
            BBPMessage msg = new BBPMessage("BBP10170",(String) null, CONFIG_FILE );
            netLogger.severe(msg, CLASS, "saveFile",confE);
        }       
    }
    
    void unlock()
    {
        try
        {
        	propertyFile.unlock();                
        } catch (ConfigFileException confE)
        {
             BBPMessage msg = new BBPMessage("BBP10170",(String) null, CONFIG_FILE );
             netLogger.severe(msg, CLASS, "unlock",confE);
        }  
    }  
    
    /**
     * Without a variant the locale string gets ".UTF-8", so en_US gives "en_US.UTF-8" and a
     * language-only "en" gives "en.UTF-8". With a variant, the variant is dropped and the suffix
     * is ".UTF8" without a hyphen, so de_DE_EURO gives "de_DE.UTF8".
     */
    void setDefaultLanguage(Locale locale)
    {
    	String rcLang;
    	if ( locale.getVariant().equals("") ) {
    		rcLang = "\"" + locale.toString()+ ".UTF-8" + "\"";
    	} else {
    		rcLang = "\"" + locale.getLanguage() + "_" + locale.getCountry() +  ".UTF8" + "\"";
    	}
    	
    	netLogger.trace("Setting Property "+RC_LANG+" to value: "+rcLang, CLASS, "setDefaultLanguage");
    	
    	try
        {
    		propertyFile.set(RC_LANG, rcLang );
        } catch(ConfigPropertyNotFoundException confE)
        {
        	// A missing RC_LANG is logged as a warning and then added.
        	netLogger.warning(new BBPMessage("BBP10818", null, RC_LANG), CLASS, "setDefaultLanguage", confE);
        	propertyFile.add(RC_LANG, rcLang );
        }
    }
    
    /**
     * Sets this languageFile's default language.
     * @param dLang The language to set the default to.
     */
    void setDefaultLanguage(String dLang)
    {
    	// The value is written verbatim inside double quotes with no checks, so a null argument is
    	// stored as "null".
    	String rcLang = "\"" + dLang + "\"";
    	
    	netLogger.trace("Setting Property "+RC_LANG+" to value: "+rcLang, CLASS, "setDefaultLanguage");
    	
    	try
        {
    		propertyFile.set(RC_LANG, rcLang );
        } catch(ConfigPropertyNotFoundException confE)
        {
        	netLogger.warning(new BBPMessage("BBP10818", null, RC_LANG), CLASS, "setDefaultLanguage", confE);
        	propertyFile.add(RC_LANG, rcLang );
        }
    }
    
    /**
     * Returns the current default language, null if none is found.
     * @return The default language or null if the default language was missing.
     */
    String getDefaultLanguage()
    {
    	//The default language
    	String language = propertyFile.get(RC_LANG);
    	
    	/*
    	 * The property string as defined in the file should be of the 
    	 * format "value" if it exits
    	 */
    	if( language != null)
    	{
    		/*
    		 * The two quotes and the interesting value must be more
    		 * than two characters; strip the surrounding quotes.
    		 */
    		if( language.length() > 2)
    		{
    			// The outer characters are removed whether or not they are quotes.
    			// "\"de_DE.UTF8\"" gives de_DE.UTF8, and an unquoted abc gives b.
    			language = language.substring(1, language.length()-1);            
    		}
    		/*
    		 * Too short to hold a quoted value, so it is returned as null
    		 */
    		else	    		
    		{
    			// An empty quoted value "" therefore reads back as null, the same as a missing
    			// key.
    			language = null;
    		}
    	}
    	
        netLogger.trace("Language returned: "+language, CLASS, "getDefaultLanguage");
    	
    	return language;
    }
    
}
