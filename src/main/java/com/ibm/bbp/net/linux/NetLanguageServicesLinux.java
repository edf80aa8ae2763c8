/*
 * Reports and changes the system language on Linux. Reading goes through the language file. A
 * change rewrites that file, runs a system configuration script to apply it, logs the script's
 * output and error lines, and then sets the JVM default locale. Only an exception while running
 * the script makes the setter return false.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.server.NetLanguageServices;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class implements NetLanguageServices for the Linux operating system.
 */
public class NetLanguageServicesLinux extends NetLanguageServices {

	static final String COPYRIGHT = " Licensed Materials - Property of Example Corp, (C) COPYRIGHT 2008 All Rights Reserved."
			+ " US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP"
			+ " Schedule Contract with Example Corp.";
	private final static String CLASS = NetLanguageServicesLinux.class
			.getName();
	
	protected BBPLogger netLogger = BBPLoggerFactory
	.getLogger("com.ibm.bbp.net");

	@Override
	public String[] getSupportedLocales() {
		// A fresh array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new String[] { "en_US", "en_UK", "en_IN", "en_AU", "en_CA",
				"pt_BR", "de_DE", "it_IT", "fr_FR", "fr_CA", "ja_JP", "zh_CN",
				"es_ES" };
	}

	@Override
	public String getDefaultLanguage() {	
		String language = NetLanguageFile.openRead().getDefaultLanguage();
		netLogger.trace("Default Language = " + language,CLASS,"getDefaultLanguage");
		return language;
	}

	@Override
	public boolean setDefaultLanguage(Locale language) {
		// Stays true when the locale is unchanged or the script runs, even if the script writes
		// error lines.
		boolean result=true;

		//  Check to see if it is the same setting, if so no work to do
		if (getDefaultLocale().equals(language))
			return result;

		//  Modify the file and save it
		NetLanguageFile rcljt = NetLanguageFile.openWrite();
		rcljt.createBackup();		
		rcljt.setDefaultLanguage(language);
		rcljt.saveFile();

		//  Force the change by running the SuSEconfig script
		String cmd = "/sbin/SuSEconfig";
		CommandRunner command = new CommandRunner(netLogger);
		try {
			command.runCommand(cmd);
			netLogger.info("BBP10817",CLASS,"setDefaultLanguage");
			for (String msg : command.getOutputList()) {
				netLogger.info(msg,CLASS,"setDefaultLanguage");
			}
			ArrayList<String> errors = command.getErrorList();
			// Error output only adds warnings and leaves the result unchanged.
			if (!errors.isEmpty()) {
				netLogger.warning(new BBPMessage("BBP10816", null, cmd),CLASS,"setDefaultLanguage");
				for (String msg : errors) {
					netLogger.warning(msg,CLASS,"setDefaultLanguage");
				}
			}

		} catch (Exception e) {
			BBPMessage msg = new BBPMessage("BBP10170", null, cmd);
			netLogger.severe(msg,CLASS,"setDefaultLanguage",e);
			result=false;
		}

		// Runs even after the script failed, so the JVM locale follows the file while false is
		// returned.
		Locale.setDefault(language);
		return result;
	}

}
