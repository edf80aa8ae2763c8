/*
 * Static helpers, one per product type, that each construct an instance-info object for the given
 * IDs and then call its create with the same IDs. Construction runs before create, and for
 * PHPInstanceInfo it already loads the repository data. In the PHP case, create returns false when
 * the component already has a container, and that result is discarded here.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.util.exception.BBPException;

public class ProductInstanceInfo
{
	public static void createWASInstance(String productId, String componentId) throws BBPException
	{
		WASInstanceInfo wSInfo = new WASInstanceInfo(productId, componentId);
		wSInfo.create(productId, componentId);
	}
	
	public static void createDB2Instance(String productId, String componentId) throws BBPException
	{
		DB2InstanceInfo dBInfo = new DB2InstanceInfo(productId, componentId);
		dBInfo.create(productId, componentId);
	}
	
	public static void createMySQLInstance(String productId, String componentId) throws BBPException
	{
		MySQLInstanceInfo mysqlInfo = new MySQLInstanceInfo(productId, componentId);
		mysqlInfo.create(productId, componentId);
	}
	
	public static void createPHPInstance(String productId, String componentId) throws BBPException
	{
		PHPInstanceInfo  phpInfo = new PHPInstanceInfo(productId, componentId);
		phpInfo.create(productId, componentId);
	}
	
	public static void createApacheInstance(String productId, String componentId) throws BBPException
	{
		ApacheInstanceInfo  apacheInfo = new ApacheInstanceInfo(productId, componentId);
		apacheInfo.create(productId, componentId);
	}
	
	public static void createCustomInstance(String productId, String componentId) throws BBPException
	{
		CustomInstanceInfo ciInfo = new CustomInstanceInfo(productId, componentId);
		ciInfo.create(productId, componentId);
	}
}
