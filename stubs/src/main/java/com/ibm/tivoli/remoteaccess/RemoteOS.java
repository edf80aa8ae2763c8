// Stand-in for the remote access library's description of a host's operating system (not available from any registry).
package com.ibm.tivoli.remoteaccess;

/** The operating system of a connected host. */
public class RemoteOS
{
	private final OSResourceType type;

	public RemoteOS(OSResourceType type)
	{
		this.type = type;
	}

	public OSResourceType getOSResourceType()
	{
		return type;
	}

	public boolean isLinux()
	{
		return type == OSResourceType.LINUX;
	}

	public boolean isAS400()
	{
		return type == OSResourceType.OS400;
	}
}
