// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BeanUtils
{
	/** The file system roots of a Windows machine ("C:\\" ...), upper case; empty elsewhere. */
	public static List<String> getAllWindowsDrives()
	{
		List<String> drives = new ArrayList<String>();
		if (File.separatorChar == '\\')
		{
			for (File root : File.listRoots())
			{
				drives.add(root.getPath().toUpperCase());
			}
		}
		return drives;
	}
}
