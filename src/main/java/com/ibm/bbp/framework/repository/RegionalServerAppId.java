/*
 * Identifies a server application by a cube UUID, a product toolkit UUID and an application id,
 * and converts to and from PersonServerApp. Equality, hashing and toString all use just those
 * three values; the modify timestamp is carried along but never compared.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.security.common.PersonServerApp;

import java.util.Objects;

/**
 * Identifies a server application by cube UUID, product toolkit UUID
 * and application id.
 */
public class RegionalServerAppId implements RegionalAppInfo{


    private String _cubeUuid = null;
    private String _productToolkitUuid = null;
    private String _applicationId = null;
    /**
     * Set and read by callers only; two ids that differ only in this timestamp still compare
     * equal.
     */
    private String _modifyTimestamp = null;

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Systems (C) "
            + "COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights - "
            + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example "
            + "Systems.";
    
    public RegionalServerAppId() {
    	
    }
    
    public RegionalServerAppId(String cubeUUID, String productToolkitUUID, String appId) {
    	_cubeUuid = cubeUUID;
    	_productToolkitUuid = productToolkitUUID;
    	_applicationId = appId;
    }
    
    /**
     * The app's product UUID becomes the product toolkit UUID here.
     */
    public RegionalServerAppId(PersonServerApp app) {
    	_cubeUuid = app.getCubeUUID();
    	_productToolkitUuid = app.getProductUUID();
    	_applicationId = app.getAppId();
    }
    
	public String getCubeUuid() {
		return _cubeUuid;
	}

	public void setCubeUuid(String cubeUuid) {
		_cubeUuid = cubeUuid;
	}

	public String getProductToolkitUuid() {
		return _productToolkitUuid;
	}

	public void setProductToolkitUuid(String productToolkitUuid) {
		_productToolkitUuid = productToolkitUuid;
	}

	public String getApplicationId() {
		return _applicationId;
	}

	public void setApplicationId(String applicationId) {
		_applicationId = applicationId;
	}
	
	public void setModifyTimestamp(String modifyTimestamp) {
		_modifyTimestamp = modifyTimestamp;
	}
	
	public String getModifyimestamp() {
		return _modifyTimestamp;
		
	}
	
	public String getPrefix() {
		return "ServerApp";
	}

	/**
	 * The timestamp is dropped, so passing the result back to the PersonServerApp constructor
	 * gives an equal id with a null timestamp.
	 */
	public PersonServerApp toPersonServerApp() {
		return new PersonServerApp(_cubeUuid,_productToolkitUuid,_applicationId);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (obj instanceof RegionalServerAppId) {
			RegionalServerAppId id = (RegionalServerAppId)obj;
			return this.getCubeUuid().equals(id.getCubeUuid()) &&
			this.getProductToolkitUuid().equals(id.getProductToolkitUuid()) &&
			this.getApplicationId().equals(id.getApplicationId());
			
		}
		// A PersonServerApp with the same cube, product and app ids also counts as equal.
		if (obj instanceof PersonServerApp) {
			PersonServerApp id = (PersonServerApp)obj;
			return this.getCubeUuid().equals(id.getCubeUUID()) &&
			this.getProductToolkitUuid().equals(id.getProductUUID()) &&
			this.getApplicationId().equals(id.getAppId());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so RegionalServerAppIds that are
		// equal get the same hash code.
		return Objects.hash(_cubeUuid, _productToolkitUuid, _applicationId);
	}
	
	@Override
	public String toString() {
		return "RegionalServerAppId(" + _cubeUuid +","+_productToolkitUuid +"," + _applicationId +")";
	}
}
