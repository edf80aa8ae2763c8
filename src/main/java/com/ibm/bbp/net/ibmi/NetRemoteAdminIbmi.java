/*
 * Supplies remote-administration data: processGet stores a localized message and then the console
 * list built by getList, reporting whether a list was produced. getList gives three screen sizes,
 * all pointing at the same logon URL on the host's domain. main runs processGet for en_US.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetRemoteAdminData;
import com.ibm.bbp.net.server.NetRemoteAdminServer;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Locale;

public class NetRemoteAdminIbmi extends NetRemoteAdminServer  
{
	
    private static final String CLASS=NetRemoteAdminIbmi.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	

	@Override
	public boolean processGet(Locale locale) {
		   BBPMessage bbpMessage = new BBPMessage("BBP10120"); 
		   String messageText = bbpMessage.getMessage(locale);
		   netLogger.traceFinest(messageText,CLASS,"processGet");
			
		  // If the message cannot be resolved, BBP10121 is logged and the local message is left
		  // unset, but the list is still built.
		  if (messageText != null) 
		  {
           	setLocalMessage(messageText);  	
		  }
		  else
		  {
		   netLogger.warning("BBP10121",CLASS, "processGet");
		  }	
		
		
		  // Returns false only when getList returns null, which happens when the host domain name
		  // is unknown.
		  vncList = getList();
		  if (vncList != null) 
		  {
		  	return true;
		  }
		  else
		  {
		  	return false;
		  }
	}

    NetRemoteAdminData getList()
	{
		 // These are parallel arrays: index i gives one size, namely 800x600, 1024x768 and
		 // 1280x1024.
		 String[] width = new String[3];
		 String[] height = new String[3];
		 String[] url = new String[3];
		 
		 NetRemoteAdminData retval = null;
		 retval = new NetRemoteAdminData();
		 String domainName = new NetPlatformServicesIbmi().getHostDomainName();

	      if (domainName != null)  
	      {	      	
	      	
	          width[0]="800";
	          width[1]="1024";
	          width[2]="1280";
	          
	          height[0]="600";
	          height[1]="768";
	          height[2]="1024";
	          
	          // All three URLs are identical and use port 2005; only the window sizes differ.
	          for (int i=0; i < 3; i++) {
	              url[i] = "https://" + domainName + ":2005/ibm/console/logon.jsp";
	              netLogger.traceFinest(url[i],CLASS,"getList");
	          }
	          
	          retval.setWidth(width);
	          retval.setHeight(height);
	          retval.setUrl(url);
	       	
	      }
	      else
	      {
	      	return null;
	      }
	      return retval;

	}


	public static void main(String[] args) 
	{
		Locale locale = new Locale("en", "US");
		new NetRemoteAdminIbmi().processGet(locale);			
	}

}
