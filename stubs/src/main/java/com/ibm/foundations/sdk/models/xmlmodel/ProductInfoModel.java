// Stand-in for the com.ibm.foundations.sdk.models.xmlmodel class ProductInfoModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.foundations.sdk.models.xmlmodel;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.w3c.dom.Element;

/**
 * The ProductInfo element of a foundations descriptor: the old free-text version, the four-part
 * ProductVersion and the DisplayVersion shown to users.
 */
public class ProductInfoModel extends AbstractModel
{
	public static final String VERSION = "version"; //$NON-NLS-1$
	public static final String PRODUCT_VERSION = "ProductVersion"; //$NON-NLS-1$
	public static final String DISPLAY_VERSION = "DisplayVersion"; //$NON-NLS-1$

	public ProductInfoModel()
	{
		ElementModel version = new ElementModel();
		version.setOptional(true);
		addChild(VERSION, version);
		addChild(PRODUCT_VERSION, new ProductVersionModel());
		ElementModel displayVersion = new ElementModel();
		displayVersion.setOptional(true);
		addChild(DISPLAY_VERSION, displayVersion);
	}

	protected void setupModel()
	{
		for (String key : new String[] { VERSION, PRODUCT_VERSION, DISPLAY_VERSION })
		{
			getChild(key).setNodes(getNode(), isActive() ? DOMHelper.getElement((Element) getNode(), key, true, !VERSION.equals(key) && !DISPLAY_VERSION.equals(key)) : null);
		}
	}

	public ProductVersionModel getProductVersionModel()
	{
		return (ProductVersionModel) getChild(PRODUCT_VERSION);
	}
}
