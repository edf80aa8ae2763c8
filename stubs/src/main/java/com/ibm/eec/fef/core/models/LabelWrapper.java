// Stand-in for the forms editor framework's model label provider (not available from any registry).
package com.ibm.eec.fef.core.models;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels models by their getText(); the image is the one given, for every element.
 */
public class LabelWrapper extends LabelProvider
{
	/** No label decoration. */
	public static final int NULL = 0;

	private final AbstractModel model;
	private final Image image;
	private final int style;

	public LabelWrapper(AbstractModel model, Image image, int style)
	{
		this.model = model;
		this.image = image;
		this.style = style;
	}

	public String getText(Object element)
	{
		if (element instanceof AbstractModel)
		{
			return ((AbstractModel) element).getText();
		}
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}

	public Image getImage(Object element)
	{
		return image;
	}
}
