package com.ibm.bbp.util;

/**
 * The revision levels identify unique major (a), minor (b), and modification (c) revisions
 * in the form "A.B.C" where A, B, C are all integers, and can be increased,
 * with increasing functionality.
 */
public class BBPVersion implements Comparable<BBPVersion>
{
	protected int version; // a = major
	protected int release; // b = minor
	protected int modification; // c = modification
	
	@SuppressWarnings("unused")
	private BBPVersion() {}
	
	/**
	 * BBPVersion String constructor.
	 * Take string in the form "A.B.C" and parse out the version, release and modification.
	 * Missing release or modification parts default to 0.
	 * @param vrm
	 */
	public BBPVersion(String vrm)
	{
		// Split into tokens
		String[] tokens = vrm.split("\\."); //$NON-NLS-1$

		// Check if we have between one and three tokens
		int numTokens = tokens.length;
		if ((numTokens == 0) || (tokens.length > 3)) {
			throw new IllegalArgumentException("Version string syntax error on string \"" + vrm + "\"");
		}

		// Check for any empty strings
		for (String number : tokens) {
			// Catches "" and inner gaps such as "1..2"; a trailing dot, as in "1.2.", is dropped
			// by split and accepted as 1.2.0.
			if (number.length() == 0) {
				throw new IllegalArgumentException("Version string syntax error on string \"" + vrm + "\"");
			}
		}

		// Parse each token and turn a parse failure into an argument exception
		int tempVersion = 0;
		// Missing parts stay 0, so "2" equals "2.0.0".
		int tempRelease = 0;
		int tempModification = 0;

		try {
			// Out-of-range numbers fail parsing here; a leading minus parses and is rejected by
			// init.
			tempVersion = Integer.parseInt(tokens[0]);
			if (numTokens > 1)
				tempRelease = Integer.parseInt(tokens[1]);
			if (numTokens > 2)
				tempModification = Integer.parseInt(tokens[2]);

		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Error when parsing for integers in string \"" + vrm + "\"");
		} 

		// Finally set the fields
		init(tempVersion, tempRelease, tempModification);
	}
	
	/**
	 * BBPVersion integer constructor
	 * @param version 
	 * @param release 
	 * @param modification 
	 */ 
	public BBPVersion(int version, int release, int modification)
	{
		init(version, release, modification);
	}
	
	/**
	 * This method validates that the values are not negative and assigns them.
	 *
	 * @param aversion
	 * @param arelease
	 * @param amodification
	 */ 
	private void init(int aversion, int arelease, int amodification)
	{
		// Validate
		// make sure a, b and c are >= 0
		if ((aversion < 0) || (arelease < 0) || (amodification < 0))
			throw new IllegalArgumentException("Version fields must be greater than zero");
		
		// Assign values
		version = aversion;
		release = arelease;
		modification = amodification;
	}
		
	/**
	 * BBPVersion String representation (ie "A.B.C")
	 */
	@Override
	public String toString()
	{
		return version + "." + release + "." + modification;
	}
		  
	/**
	 * BBPVersion comparator
	 * @return -1, 0, or 1 based on lhs vs rhs
	 */ 
	public int compareTo(BBPVersion rhs)
	{
		// Compares numerically, major first, so 1.10.0 sorts after 1.9.0; a null rhs throws
		// NullPointerException.
		int lhs = version;
		
		// A
		if (lhs < rhs.getVersion())
			return -1;
		if (lhs > rhs.getVersion())
			return 1;
			
		// B
		lhs = release;
		if (lhs < rhs.getRelease())
			return -1;
		if (lhs > rhs.getRelease())
			return 1;
		
		// C
		lhs = modification;
		if (lhs < rhs.getModification())
			return -1;
		if (lhs > rhs.getModification())
			return 1;
			
		// OK done, they are equal
		return 0;
	}

	/**
	 * BBPVersion equality
	 * @param rhs the Object to compare to
	 */
	@Override
	public boolean equals(Object rhs)
	{
		if (this == rhs)
			return true;
		
		// Null and subtype check
		if ((rhs == null) || ((rhs instanceof BBPVersion) == false))
			return false;
		
		// Nontrivial compare
		return ((compareTo((BBPVersion)rhs) == 0) ? true : false);
	}

	@Override
	public int hashCode() 
	{
		// Equal versions hash alike, but parts above 255 overlap: 1.256.0 and 2.0.0 both give
		// 131072.
		return (version << 16) + (release << 8) + modification;
	}

	/**
	 * Getter method for version
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Getter method for release
	 * @return release
	 */
	public int getRelease() {
		return release;
	}

	/**
	 * Getter method for modification
	 * @return modification
	 */
	public int getModification() {
		return modification;
	}
}
