// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.fileaccess;

/**
 * A file or directory on a (possibly remote) system, named by its name and parent path.
 */
public class JsdtFile
{
	private final String name;
	private final String parent;
	private final boolean directory;

	public JsdtFile(String name, String parent, boolean directory)
	{
		this.name = name;
		this.parent = parent;
		this.directory = directory;
	}

	/** parent + "/" + name, with forward slashes. */
	public String getPathName()
	{
		if (parent == null || parent.length() == 0)
		{
			return name;
		}
		String p = parent.replace('\\', '/');
		return (p.endsWith("/") ? p : p + "/") + name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The path as shown to the user (with a trailing separator for directories when asked). */
	public String getDisplayPathName(boolean trailingSeparator)
	{
		String path = getPathName();
		return trailingSeparator && directory && !path.endsWith("/") ? path + "/" : path; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
