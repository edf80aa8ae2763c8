/*
 * Identifies a regional client application by cube, product toolkit and application ids, and
 * carries an optional modify timestamp. It converts to and from PersonClientApp. Its equals and
 * hashCode use only the three ids, which the sync code relies on when it calls contains on lists
 * of these ids.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.security.common.PersonClientApp;

import java.util.Objects;

public class RegionalClientAppId implements RegionalAppInfo {
	
	    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	private String _cubeUuid = null;
	private String _productToolkitUuid = null;
	private String _applicationId = null;
	/**
	 * Set only through its setter, never by a constructor, and left out of equality.
	 */
	private String _modifyTimestamp = null;
	
	/**
	 * Leaves every field null; equals dereferences the three ids, so they must be set before
	 * equality is tested.
	 */
	public RegionalClientAppId() {
		
	}
	
	public RegionalClientAppId(String cubeUuid, String productToolkitUuid, String applicationId) {
		_cubeUuid = cubeUuid;
		_productToolkitUuid = productToolkitUuid;
		_applicationId = applicationId;
			}
	
	public RegionalClientAppId(PersonClientApp app) {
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
		return "ClientApp";
	}

	public PersonClientApp toPersonClientApp() {
		// Carries only the three ids; the modify timestamp is not passed on.
		return new PersonClientApp(_cubeUuid,_productToolkitUuid,_applicationId);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		
		if (this == other) return true;
		if (other instanceof RegionalClientAppId == false) return false;
		RegionalClientAppId appId = (RegionalClientAppId)other;
		// The timestamp is ignored, so ids with the same three values but different timestamps are
		// equal.
		return (getCubeUuid().equals(appId.getCubeUuid()) 
				&& getProductToolkitUuid().equals(appId.getProductToolkitUuid())
				&& getApplicationId().equals(appId.getApplicationId()));
	}
	
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal ids hash alike.
		return Objects.hash(_cubeUuid, _productToolkitUuid, _applicationId);
	}
	
	@Override
	public String toString() {
		return "RegionalClientAppId(" + _cubeUuid + "," + _productToolkitUuid + "," + _applicationId + ")";
	}

}
