package com.ibm.saf.server.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Publishes files through the agent's file server. A file published at location "/dir/" is kept
 * under docRoot/fileSrv/dir/ and served at /ibm/saf/fileSrv/dir/name.
 */
public class FileService
{
	/** the URI under which the agent serves published files */
	public static final String URI_ROOT = "/ibm/saf/fileSrv";

	private static FileService instance = null;

	/** expiry time (ms since 1970) of each published file that has one */
	private final Map<String, Long> expiry = new ConcurrentHashMap<String, Long>();

	public static synchronized FileService getInstance()
	{
		if (instance == null)
		{
			instance = new FileService();
		}
		return instance;
	}

	private static String clean(String location)
	{
		String loc = location == null ? "/" : location.replace('\\', '/');
		if (!loc.startsWith("/"))
		{
			loc = "/" + loc;
		}
		if (!loc.endsWith("/"))
		{
			loc = loc + "/";
		}
		if (loc.contains("/../"))
		{
			throw new IllegalArgumentException(location);
		}
		return loc;
	}

	private static File root()
	{
		return new File(ServerUtils.getDocRoot(), "fileSrv");
	}

	/**
	 * Publishes a file.
	 * 
	 * @param location the directory in the file server, e.g. "/clientCerts/"
	 * @param file the file to publish
	 * @param moveFile true to move the file there, false to copy it
	 * @param timeToLive milliseconds the file stays published, 0 for no limit
	 * @param replace true to replace a published file of the same name, false to publish under
	 *            a new name (name-1.ext, ...) in that case
	 * @return the URI of the published file
	 * @throws IOException when the file cannot be copied
	 */
	public String publishFile(String location, File file, boolean moveFile, long timeToLive, boolean replace) throws IOException
	{
		String loc = clean(location);
		File dir = new File(root(), loc.substring(1));
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("Cannot create " + dir);
		}
		String name = file.getName();
		File target = new File(dir, name);
		int n = 1;
		while (!replace && target.exists())
		{
			int dot = name.lastIndexOf('.');
			target = new File(dir, dot > 0 ? name.substring(0, dot) + "-" + n + name.substring(dot) : name + "-" + n);
			n++;
		}
		if (moveFile)
		{
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		else
		{
			Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		String uri = URI_ROOT + loc + target.getName();
		if (timeToLive > 0)
		{
			expiry.put(uri, System.currentTimeMillis() + timeToLive);
		}
		else
		{
			expiry.remove(uri);
		}
		return uri;
	}

	/**
	 * Removes a published file, or everything published under a location ending in "/".
	 */
	public void removeFile(String location)
	{
		if (location == null)
		{
			return;
		}
		String loc = location.replace('\\', '/');
		File f = new File(root(), (loc.startsWith("/") ? loc.substring(1) : loc));
		delete(f, f.isDirectory());
		String uri = URI_ROOT + (loc.startsWith("/") ? loc : "/" + loc);
		expiry.keySet().removeIf(k -> k.equals(uri) || (uri.endsWith("/") && k.startsWith(uri)));
	}

	private static void delete(File f, boolean contentsOnly)
	{
		File[] kids = f.listFiles();
		if (kids != null)
		{
			for (File k : kids)
			{
				delete(k, false);
			}
		}
		if (!contentsOnly)
		{
			f.delete();
		}
	}

	/**
	 * @param uri a URI under /ibm/saf/fileSrv
	 * @return the published file, or null when there is none or it has expired (it is then
	 *         removed)
	 */
	public File getPublishedFile(String uri)
	{
		if (uri == null || !uri.startsWith(URI_ROOT + "/") || uri.contains(".."))
		{
			return null;
		}
		Long until = expiry.get(uri);
		if (until != null && until.longValue() < System.currentTimeMillis())
		{
			removeFile(uri.substring(URI_ROOT.length()));
			return null;
		}
		File f = new File(root(), uri.substring(URI_ROOT.length() + 1));
		return f.isFile() ? f : null;
	}
}
