/*
 * Builds regional server application ids for every server application, across all products in
 * ProductCache, that has components of a given type. The single static method walks products, then
 * their server applications, and tags each match with the local cube UUID and its product's
 * toolkit UUID.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ProductCache;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;

/*
 * This class provides methods to assist in preparing data for 
 * Regional Application rendering.
 */
public class RegionalAppHelpers 
{
    public static final String COPYRIGHT =  
        "Licensed Materials - Property of IBM " +
        "(C) COPYRIGHT 2009, 2009 " +
        "All Rights Reserved. " +
        "US Government Users restricted Rights -  " +
        "Use, Duplication or Disclosure restricted by GSA ADP " +
        "Schedule Contract with IBM Corp.";
    
    
    public static RegionalServerAppId[] listRegionalServerAppIdsByComponentType(ApplicationComponent.ComponentType cType)
        throws BBPException
    {
        Product[] products = null;
        ArrayList<RegionalServerAppId> results = new ArrayList<RegionalServerAppId>();
        // Read once and stamped on every result, so all returned ids name the local cube; this
        // value may be null.
        String currentCubeUuid = CubeRepository.getCubeUUID();
        
        //Get the product list
        products = ProductCache.listProducts();
        // A null product list yields an empty array rather than null, so callers can always
        // iterate the result.
        if(products == null) return new RegionalServerAppId[0];
        
        //Process each product
        for(Product product : products)
        {
            String productToolkitUuid = product.getToolkitUUId();
        	ServerApplication[] srvApps = product.getServerApplications();
        	
            // Products without server applications are skipped.
            if(srvApps == null) continue;

        	for(ServerApplication srvApp : srvApps)
        	{
        		if(srvApp.hasComponentsOfType(cType))
        		{
        		    RegionalServerAppId regionalServerAppId = new RegionalServerAppId(currentCubeUuid, 
        		        productToolkitUuid, 
        		        srvApp.getApplicationId());
        			// Results keep product order, then application order within each product.
        			results.add(regionalServerAppId);
        		}
            }
        }
        
        //Now, build up the results array and return it.
        return results.toArray(new RegionalServerAppId[results.size()]);
    }
}
