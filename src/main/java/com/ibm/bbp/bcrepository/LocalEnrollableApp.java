package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.repository.RegionalAppInfo;
import com.ibm.bbp.framework.repository.RegionalClientAppId;
import com.ibm.bbp.framework.repository.RegionalServerAppId;

import java.util.Objects;

/**
 * Class to encapsulate the identifying attributes of a locally enrollable application.
 * 
 * Each LocalEnrollableApp provides a description of the information required to find and
 * synchronize local enrollments with the remote server in which the application is defined.
 * This information can then be used to determine:
 * <ul>
 * <li>A. which applications are configured and subject to local enrollments</li>
 * <li>B. whether an application has been un-configured (may need to remove all of its local enrollments)</li>
 * <li>C. the set of applications that need to be synchronized with the remote enrollables repository.</li>
 * </ul>  
 */
public class LocalEnrollableApp
{
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   public static enum AppType
   {
      SERVER, CLIENT
   }

   ///////////////////////////////////////////////////////////////////////////////////////////
   private AppType _appType = null;
   private String _toolkitUuid = null;
   private String _appid = null;
   private String _modifyTimestamp = null;
   
   ///////////////////////////////////////////////////////////////////////////////////////////
   //
   // To support creating the set of locally-enrollable applications defined in the 
   // Repository (config file). Throws IllegalArgumentException for unsupported app info classes.
   //
   public static AppType appTypeFor(RegionalAppInfo rai)
   {
   	// A null rai fails both instanceof tests and then throws NullPointerException at getClass().
   	// Client is tested first.
   	if (rai instanceof RegionalClientAppId) {
   		return AppType.CLIENT;
   	} else if (rai instanceof RegionalServerAppId) {
   		return AppType.SERVER;
   	} else {
   		throw new IllegalArgumentException("Unsupported class: " + rai.getClass().getName());
   	}
   }
   

   ///////////////////////////////////////////////////////////////////////////////////////////
   //
   // public properties and methods
   //
   public LocalEnrollableApp( AppType appType, String toolkitUuid, String appid )
   {
      _appType = appType;
      _toolkitUuid = toolkitUuid;
      _appid = appid;
   }
   
   public String getAppid()
   {
   	return _appid;
   }
   
   public AppType getAppType()
   {
      return _appType;
   }
   
   public String getModifyTimestamp()
   {
   	return _modifyTimestamp;
   }

   public void setModifyTimestamp(String ts)
   {
   	_modifyTimestamp = ts;
   }
   
   public String getToolkitUuid()
   {
      return _toolkitUuid;
   }

   public String toString()
   {
   	String s = "NULLTYPE";
   	if (_appType != null) s = _appType.toString();
   	// This is for display, for example "LocalEnrollableApp(SERVER,uuid,app)". A null type prints
   	// as NULLTYPE.
   	return String.format("LocalEnrollableApp(%1$s,%2$s,%3$s)", s, _toolkitUuid, _appid);
   }
   
   public String toIdString()
   {
   	String s = "NULLTYPE";
   	if (_appType != null) s = _appType.toString();
   	// This is a compact key, for example "CLIENT+uuid+app". A null type prints as NULLTYPE.
   	return String.format("%1$s+%2$s+%3$s", s, _toolkitUuid, _appid);
   }
   
   public boolean equals(Object other)
   {
   	if (this == other) return true;
   	if (!(other instanceof LocalEnrollableApp)) return false;
   	
   	LocalEnrollableApp o = (LocalEnrollableApp)other;
   	// Identity is type, toolkit UUID and appid only. The modify timestamp is never compared, so
   	// the same app with different timestamps counts as equal.
   	return _appType.equals(o._appType) &&
   	       _toolkitUuid.equals(o._toolkitUuid) &&
   	       _appid.equals(o._appid);
   }
   
   public int hashCode()
   {
   	return Objects.hash(_appType, _toolkitUuid, _appid);
   }
}
