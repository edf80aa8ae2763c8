package com.ibm.bbp.util.logging;

import com.ibm.bbp.util.resources.BBPCommonResources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.LogRecord;

/**
 * Simple Formatter used for logging BBP trace output.
 *
 */
public class BBPTraceFormatter extends BBPFormatter
{
    /**
     * This Formatter overrides the formatMessage method so that the
     * "message" component of the LogRecord is resolved from the record's
     * resource bundle using the root locale, falling back to the
     * BBP common resources.
     */
    @Override
    public String formatMessage(LogRecord lr)
    {   
        // A record without parameters is treated the same as one with an empty parameter array.
        Object[] params = lr.getParameters();
        if(params == null)
            params = new Object[0];

        // use java resource bundle mechanism if bundle exists
        if(lr.getResourceBundle() != null)
        {
            try
            {
                // use the root locale
                ResourceBundle resourcebundle = ResourceBundle.getBundle(lr.getResourceBundleName(), new Locale(""));
                // The bundle is loaded again by name with the root locale, so trace text comes
                // from the base bundle whatever the default locale is.
                String message = resourcebundle.getString(lr.getMessage());
                // Without parameters the text is returned unformatted, so quotes and braces in it
                // are not interpreted by MessageFormat.
                if(params.length == 0)
                    return(message);
                else
                    return(MessageFormat.format(message, params));
            }
            catch(MissingResourceException mre)
            {
                // fall back to the common resources below
            }
        }
        
        // use the root locale
        return(BBPCommonResources.getMessage(lr.getMessage(), new Locale(""), params));
    }
}
