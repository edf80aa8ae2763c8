// Stand-in for the remote access library's operating system kinds (not available from any registry).
package com.ibm.tivoli.remoteaccess;

/** The operating system kinds a remote host can have. */
public enum OSResourceType
{
	LINUX("Linux"), OS400("OS/400"), WINDOWS("Windows"), UNIX("Unix"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final String displayName;

	private OSResourceType(String displayName)
	{
		this.displayName = displayName;
	}

	/** The kind named by text (its name or display name, any case); LINUX when none matches. */
	public static OSResourceType fromString(String text)
	{
		for (OSResourceType type : values())
		{
			if (type.name().equalsIgnoreCase(text) || type.displayName.equalsIgnoreCase(text))
			{
				return type;
			}
		}
		return LINUX;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
