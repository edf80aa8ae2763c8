/*
 * Models the control center section of a descriptor: a Name that follows the product name, two
 * optional icons, a required short description and a fixed product type. setupModel binds each
 * child to a same-named element under this node while active and unbinds them all otherwise. The
 * two public getters return the FileName children of the icon models rather than the icon models
 * themselves.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.controlcenter;

import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.util.Vector;

import org.w3c.dom.Element;

public class ControlCenterModel extends AbstractModel
{

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	public static final String NAME = "Name";
	public static final String ICON = "Icon";
	public static final String CONTROL_CENTER_ICON = "ControlCenterIcon";
	public static final String SHORT_DESCRIPTION = "ShortDescription";
	public static final String PRODUCT_TYPE = "ProductType";
	public static final String APPLICATION_VALUE = "Application";

	public ControlCenterModel(BBPModel bbpModel, final AbstractModel productNameModel)
	{
		final AbstractModel nameModel = new ElementModel();
		// Name is driven by the product name model: every content change there copies the text of
		// that model's DOM node into Name.
		productNameModel.addContentChangeListener(new IContentChangeListener()
		{
			public void handleContentChange(ContentChangeEvent event)
			{
				nameModel.setValue(productNameModel.getNode().getTextContent());
			}

		});
		addChild(NAME, nameModel);

		AbstractModel model = new ControlCenterIconModel();
		model.setOptional(true);
		addChild(CONTROL_CENTER_ICON, model);

		model = new IconModel();
		model.setOptional(true);
		addChild(ICON, model);

		model = new BBPPropertiesModel(bbpModel, SHORT_DESCRIPTION);
		// The short description is required and rejects any of the characters < > & ' and the
		// double quote.
		model.setValidator(new RequiredFieldValidator(model)
		{

			{
				setInvalidCharacters("<>&'\"");
			}
		});
		addChild(SHORT_DESCRIPTION, model);

		model = new ElementModel();
		addChild(PRODUCT_TYPE, model);
	}

	protected void setupModel()
	{
		if (isActive())
		{
			getChild(NAME).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), NAME, true, true));
			getChild(CONTROL_CENTER_ICON).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), CONTROL_CENTER_ICON, true, true));
			getChild(ICON).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), ICON, true, true));
			getChild(SHORT_DESCRIPTION).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), SHORT_DESCRIPTION, true, true));

			getChild(PRODUCT_TYPE).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), PRODUCT_TYPE, true, true));
			// ProductType is overwritten with "Application" on every activation, whatever text the
			// document held.
			getChild(PRODUCT_TYPE).getNode().setTextContent(APPLICATION_VALUE);
		}
		else
		{
			getChild(NAME).setNodes(null, null);
			getChild(CONTROL_CENTER_ICON).setNodes(null, null);
			getChild(ICON).setNodes(null, null);
			getChild(SHORT_DESCRIPTION).setNodes(null, null);
			getChild(PRODUCT_TYPE).setNodes(null, null);
		}
	}

	/**
	 * Only Name, ControlCenterIcon and Icon get a position in the element order; ShortDescription
	 * and ProductType are not listed.
	 */
	protected PrinterHinter getPrinterHinter()
	{
		PrinterHinter printerHinter = new PrinterHinter();
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(NAME);
		printerHinter.elementOrder.add(CONTROL_CENTER_ICON);
		printerHinter.elementOrder.add(ICON);
		return printerHinter;
	}

	/**
	 * Gives callers direct access to the file name of the large Icon.
	 */
	public AbstractModel getServerApplicationIconModel()
	{
		return getChild(ICON).getChild(AbstractIconModel.FILE_NAME);
	}

	/**
	 * Gives callers direct access to the file name of the small ControlCenterIcon.
	 */
	public AbstractModel getServerApplicationControlCenterIconModel()
	{
		return getChild(CONTROL_CENTER_ICON).getChild(AbstractIconModel.FILE_NAME);
	}
}
