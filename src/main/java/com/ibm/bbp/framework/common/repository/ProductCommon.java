package com.ibm.bbp.framework.common.repository;

public class ProductCommon {
	/*
	 *  deployment model for the product
	 */
	static public enum DeploymentModel {
		SoftwareOnPremise, // software also known as on premise
		SAAS
	}
	
	/*
	 *  possible values for entitlement type
	 */
	static public enum EntitlementType {
		/**
		 * Declaration order fixes ordinal() and compareTo(); reordering changes both.
		 */
		Unknown,
		Entitled,
		Test
	}
	
}
