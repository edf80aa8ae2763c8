package com.ibm.bbp.security.common;

/**
 * One server application a person is enrolled in: the cube that hosts it, the
 * product it belongs to and the application id within that product.
 */
public class PersonServerApp
{
	private String _cubeUUID = null;
	private String _productUUID = null;
	private String _appId = null;

	public PersonServerApp(String cubeUUID, String productUUID, String appId)
	{
		_cubeUUID = cubeUUID;
		_productUUID = productUUID;
		_appId = appId;
	}

	public String getCubeUUID()
	{
		return _cubeUUID;
	}

	public String getProductUUID()
	{
		return _productUUID;
	}

	public String getAppId()
	{
		return _appId;
	}

}
