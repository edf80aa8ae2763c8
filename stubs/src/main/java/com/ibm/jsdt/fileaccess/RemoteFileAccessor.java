// Stand-in for the com.ibm.jsdt.fileaccess class RemoteFileAccessor of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.fileaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File access to a deployment target. The target's file system is a local directory (hostRoot)
 * standing for the remote host's root: the target path "/opt/x" is hostRoot/opt/x.
 */
public class RemoteFileAccessor implements FileAccessor
{
	private final File hostRoot;

	public RemoteFileAccessor(File hostRoot)
	{
		this.hostRoot = hostRoot;
	}

	private File toLocal(String targetPath)
	{
		String path = targetPath.replace('\\', '/');
		while (path.startsWith("/")) //$NON-NLS-1$
		{
			path = path.substring(1);
		}
		return new File(hostRoot, path);
	}

	public String getNameFromPath(String path)
	{
		String p = path.replace('\\', '/');
		while (p.length() > 1 && p.endsWith("/")) //$NON-NLS-1$
		{
			p = p.substring(0, p.length() - 1);
		}
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public String getParentPath(String path)
	{
		String p = path.replace('\\', '/');
		while (p.length() > 1 && p.endsWith("/")) //$NON-NLS-1$
		{
			p = p.substring(0, p.length() - 1);
		}
		int index = p.lastIndexOf('/');
		return index < 0 ? "" : index == 0 ? "/" : p.substring(0, index); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void mkdirs(JsdtFile directory) throws IOException
	{
		File dir = toLocal(directory.getPathName());
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Cannot create " + directory.getPathName()); //$NON-NLS-1$
		}
	}

	public void putFile(String localFile, String targetDirectory) throws IOException
	{
		File source = new File(localFile);
		File dir = toLocal(targetDirectory);
		dir.mkdirs();
		Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void copyFile(String targetFile, String localDirectory) throws IOException
	{
		File source = toLocal(targetFile);
		Files.copy(source.toPath(), new File(localDirectory, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the target file. */
	public void remove(String targetFile)
	{
		toLocal(targetFile).delete();
	}

	public void dispose()
	{
	}
}
