// Stand-in for the forms editor framework's image manager (not available from any registry).
package com.ibm.eec.fef.core.images;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Shared images of the framework (error.gif, warning.gif, info.gif, ok.gif and their _small
 * forms), loaded from this package's resources on first use.
 */
public class ImageManager
{
	private static ImageRegistry registry;

	public static synchronized ImageRegistry getImageRegistry()
	{
		if (registry == null)
		{
			registry = new ImageRegistry()
			{
				public Image get(String key)
				{
					if (getDescriptor(key) == null)
					{
						URL url = ImageManager.class.getResource(key);
						put(key, url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url));
					}
					return super.get(key);
				}
			};
		}
		return registry;
	}

	public static Image getImage(String name)
	{
		return getImageRegistry().get(name);
	}
}
