/*
 * Holds two nested enums: server application implementation types and user-enrollment install
 * behaviours.
 */
package com.ibm.bbp.framework.common.repository;

public class ServerApplicationCommon {
	static public enum ImplementationType {
		SCRIPT,
		IBMI_PGM,
		IBMI_CMD
	}
	
	static public enum UserEnrollmentInstallBehavior  { 
		ALLOW,             
		DISALLOW,
		CALCULATE
	}
	
}
