// Stand-in for the com.ibm.jsdt.fileaccess class FileAccessor of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.fileaccess;

import java.io.IOException;

/**
 * File operations on a system the SDK deploys to: paths are the target system's ("/" separated).
 */
public interface FileAccessor
{
	/** The last segment of path ("/a/b/c.zip" gives "c.zip"). */
	public String getNameFromPath(String path);

	/** path without its last segment ("/a/b/c.zip" gives "/a/b"). */
	public String getParentPath(String path);

	/** Creates the directory and its missing parents. */
	public void mkdirs(JsdtFile directory) throws IOException;

	/** Copies the local file into the target directory, keeping its name. */
	public void putFile(String localFile, String targetDirectory) throws IOException;

	/** Copies the target file into the local directory, keeping its name. */
	public void copyFile(String targetFile, String localDirectory) throws IOException;

	/** Ends the session. */
	public void dispose();
}
