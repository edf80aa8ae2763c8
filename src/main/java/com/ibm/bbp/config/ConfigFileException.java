/*
 * Checked exception for config file failures, carrying an optional message.
 */
package com.ibm.bbp.config;

public class ConfigFileException extends Exception {
    private static final long serialVersionUID = 1L;

	public ConfigFileException () {}
	public ConfigFileException (String str) {super(str);}
}
