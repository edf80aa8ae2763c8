/*
 * Base for objects that describe one instance of a product. It keeps a product id in toolkitUUID
 * and offers repository lookups that walk from a product id to its server application and,
 * optionally, on to a named component. Subclasses supply create. Both lookups turn a missing link,
 * or a BBPException from the repository, into a null result.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.util.exception.BBPException;

public abstract class AbstractProductInstanceInfo
{

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" +  //$NON-NLS-1$
													" (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights - " +  //$NON-NLS-1$
													" Use, Duplication or Disclosure restricted by GSA ADP " +  //$NON-NLS-1$
													"Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	private static final String CLASS = AbstractProductInstanceInfo.class.getCanonicalName();

	/**
	 * Resolves to a subdirectory of ProductUtilities.IMPORT_DIR; a base of "/x" gives
	 * "/x/instanceData".
	 */
	protected static final String INSTANCE_DIR = ProductUtilities.IMPORT_DIR + "/instanceData";
	protected static final String linuxRootPath = "/opt/ibm/";
	protected static final String ibmiRootPath = "/QIBM/ProdData/";
	/**
	 * Written only by setProductId and read only by productId; nothing else in this class sets it.
	 */
	protected String toolkitUUID;
	
	public String productId()
	{
		return toolkitUUID;
	}
	
	public void setProductId(String productId)
	{
		this.toolkitUUID = productId;
	}
	
	public abstract boolean create(String productToolkitUUID, String instanceName) throws BBPException;

	/**
	 * Returns null when the product, its server application or the component is absent, and also
	 * when the repository throws, so callers cannot tell a failure from absence.
	 */
	public ApplicationComponent getComponent(String productToolkitUUID, String instanceName)
	{
		ApplicationComponent comp = null;
		ServerApplication serverApp = null;
		
		try
		{
			Product product = Product.findProduct(productToolkitUUID);
			
			if (product != null)
			{
				serverApp = product.getServerApplication();
				
				if (serverApp != null)
				{
					comp = serverApp.getComponent(instanceName);
				}
			}
		}
		catch (BBPException e)
		{
			return(null);
		}
		
		return(comp);
	}

	/**
	 * Uses the same null rules as getComponent, but stops at the server application.
	 */
	public ServerApplication getServerApp(String productToolkitUUID)
	{
		ServerApplication serverApp = null;
		
		try
		{
			Product product = Product.findProduct(productToolkitUUID);
			
			if (product != null)
			{
				serverApp = product.getServerApplication();
			}
		}
		catch (BBPException e)
		{
			return(null);
		}
		
		return(serverApp);
	}
}
