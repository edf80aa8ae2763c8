package com.ibm.bbp.core.common;

public enum SystemRole {
    UNCONFIGURED,
    PRIMARY,
    SECONDARY;

	/**
	 * Returns true or false based on if the system is currently running as unconfigured 
	 * 
	 * @return true or false
	 */	
	public boolean isUnconfigured () {
		// SystemRole.this is the constant the method is called on; enum constants are singletons,
		// so == is an exact test.
		if (SystemRole.this == UNCONFIGURED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true or false based on if the system is currently running as primary 
	 * 
	 * @return true or false
	 */	
	public boolean isPrimary () {
		if (SystemRole.this == PRIMARY)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true or false based on if the system is currently running as secondary 
	 * 
	 * @return true or false
	 */	
	public boolean isSecondary () {
		if (SystemRole.this == SECONDARY)
			return true;
		else
			return false;
	}
}
