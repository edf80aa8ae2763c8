/*
 * Contract for a user's ID, password, session cookies and locale, each with a getter and setter.
 * It also declares notice strings, which are implicitly static and final constants available to
 * implementers.
 */
package com.ibm.saf.client;

import java.util.Hashtable;
import java.util.Locale;

public interface IAdminUser {

	public String copyright0 = "Licensed Materials - Property of Contoso";
	public String copyright1 = "5724-S81 ";
	public String copyright2 = "(C) Copyright Contoso Corporation 2005  All Rights Reserved.";
	public String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Contoso Corp.";
	
	public Hashtable<String, String> getCookies();
    public void setCookies(Hashtable<String, String> cookies);

	public String getID();
	public void setID(String username);
	public String getPassword();
	public void setPassword(String password);

	
	public void setLocale(Locale locale);
	public Locale getLocale();
	
}
