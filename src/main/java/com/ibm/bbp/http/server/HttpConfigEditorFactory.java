package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;

/**
 * Configuration editor factory.
 */
public class HttpConfigEditorFactory
{	
	/**
	 * Factory method to create an Apache HTTP configuration file editor
	 * @param configFile	: Apache config file (including its path)
	 * @param directive		: Apache directive to get/set in the config file
	 * @throws BBPException
	 */	
	public static HttpConfigEditor createApache(String configFile, String directive) throws BBPException {
		// Always returns a new editor; directive may be null, in which case callers pick one with
		// setDirective.
		return new ApacheConfigEditor(configFile, directive);
	}
}
