/*
 * Picks a locale-handling implementation for the running operating system family and supplies the
 * JVM default locale. Platform subclasses provide the supported locales and the default language.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.ibmi.NetLanguageServicesIbmi;
import com.ibm.bbp.net.linux.NetLanguageServicesLinux;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Locale;

public abstract class NetLanguageServices
{
	static final String COPYRIGHT =
		" Licensed Materials - Property of Acme Systems, (C) COPYRIGHT 2008" +
		" All Rights Reserved. US Government Users restricted Rights -" +
		"  Use, Duplication or Disclosure restricted by GSA ADP Schedule" +
		" Contract with Acme Systems.";
	
	private static final String CLASS = NetLanguageServices.class.getName();
	
	// Logger
	protected BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
		
	/**
	 * Builds a new instance on every call and caches nothing. Any OS family other than Linux or
	 * IBMi yields null, so callers must check the result before using it.
	 */
	public static NetLanguageServices getPlatformLanguageServices()
	{
		switch (OSUtils.getOSFamily()) {
			case Linux:
				return new NetLanguageServicesLinux();
	
			case IBMi:
				return new NetLanguageServicesIbmi();
			
			default:
				break;
		}

		return null;
	}
	
	/**
	 * Reads the JVM's default locale instead of asking the platform subclass.
	 */
	public Locale getDefaultLocale() {
		Locale defLocale = Locale.getDefault();
		netLogger.trace("Default Locale = " + defLocale.toString(), CLASS, "getDefaultLocale");
		return defLocale;
	}
	
	public abstract String[] getSupportedLocales();
	
	public abstract String getDefaultLanguage();
	
	public abstract boolean setDefaultLanguage(Locale locale);	

}
