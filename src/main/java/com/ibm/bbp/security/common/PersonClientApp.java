package com.ibm.bbp.security.common;

/**
 * One client application a person is enrolled in: the cube that hosts it, the
 * product it belongs to and the application id within that product.
 */
public class PersonClientApp
{
	private String _cubeUUID = null;
	private String _productUUID = null;
	private String _appId = null;

	public PersonClientApp(String cubeUUID, String productUUID, String appId)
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
