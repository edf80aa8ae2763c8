/*
 * Holds a task version as a non-negative version and release pair, parsed from a dotted string or
 * given as ints, and compares, equates and hashes instances by those two fields only.
 */
package com.ibm.bbp.util;

public class TaskVersion implements Comparable<TaskVersion> {

	protected int version;
	protected int release;
	
	private TaskVersion()
	{}
	
	public TaskVersion(String vr)
	{
		int ver = 0;
		int rel = 0;
		
		// accepts "ver", "ver.rel" or "ver.rel.x"; a third field is ignored
		String[] splits = vr.split("\\.");
		int nums = splits.length;
		// Split drops trailing empty fields, so "1." passes as "1", while "." yields no fields and
		// is rejected here.
		if (nums == 0 || splits.length > 3)
			throw new IllegalArgumentException("Task version string syntax error on string \"" + vr + "\"");
		
		// A leading or inner empty field, as in ".1" or "1..2", fails here; the third field is
		// never parsed as a number.
		for (String s : splits)
			if (s.length() == 0)
				throw new IllegalArgumentException("Task version string syntax error on string \"" + vr + "\"");
		
		try {
			ver = Integer.parseInt(splits[0]);
			if (nums > 1)
				rel = Integer.parseInt(splits[1]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Error when parsing for integers in string \"" + vr + "\"");
		}
		
		init(ver,rel);
	}
	
	public TaskVersion(int ver, int rel)
	{
		init(ver, rel);
	}
	
	private void init(int ver, int rel)
	{		
		if (ver < 0 || rel < 0)
			throw new IllegalArgumentException("Version fields must be greater than zero");

		version = ver;
		release = rel;
	}
	
	public String toString()
	{
		return version + "." + release;
	}
	
	public int compareTo(TaskVersion rhs)
	{
		// Numeric order, so 1.10 sorts after 1.9; release decides only when versions tie.
		if (version < rhs.getVersion())
			return -1;
		else if (version > rhs.getVersion())
			return 1;
		else if (release < rhs.getRelease())
			return -1;
		else if (release > rhs.getRelease())
			return 1;
		else
			return 0;
	}
	
	public boolean equals(Object rhs)
	{
		if (this == rhs)
			return true;
		
		if ((rhs == null) || !(rhs instanceof TaskVersion))
			return false;
		
		return compareTo((TaskVersion)rhs) == 0;
	}
	public int hashCode()
	{
		// Equal pairs give equal hashes, matching equals; 2.3 gives 512+3=515.
		return (version << 8) + release;
	}
	
	public int getVersion()
	{
		return version;
	}
	public int getRelease()
	{
		return release;
	}
}
