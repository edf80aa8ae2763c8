// Stand-in for the com.ibm.jsdt.eclipse.main.images class ImageManager of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.images;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the toolkit (warning.gif and the application-type icons such as db_app_full.gif),
 * read from this class's package on first use; a name with no file gives the missing-image
 * picture.
 */
public class ImageManager
{
	private static ImageRegistry registry;

	public static synchronized Image getImage(String name)
	{
		if (registry == null)
		{
			registry = new ImageRegistry();
		}
		if (registry.getDescriptor(name) == null)
		{
			URL url = ImageManager.class.getResource(name);
			registry.put(name, url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url));
		}
		return registry.get(name);
	}
}
