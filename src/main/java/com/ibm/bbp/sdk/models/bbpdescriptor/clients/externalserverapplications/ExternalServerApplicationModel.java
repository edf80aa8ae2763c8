package com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Model for one ExternalServerApplication element. For export its ClientId, ClientName, ClientVRM
 * and ClientDescription children are swapped for Id, Name, VRM and Description, and
 * restoreToOriginalState swaps them back.
 */
public class ExternalServerApplicationModel extends AbstractClientModel {

	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	private static final String ID = "Id";
	private static final String NAME = "Name";
	private static final String VRM = "VRM";
	private static final String DESCRIPTION = "Description";
	private Element tempIdElement;
	private Element tempNameElement;
	private Element tempVrmElement;
	private Element tempDescriptionElement;

	/**
	 * Constructor - the client type is optional and not validated
	 * 
	 * @param bbpModel
	 */
	public ExternalServerApplicationModel(BBPModel bbpModel) {
		super(bbpModel, true);

		getChild("ClientType").setOptional(true);
		getChild("ClientType").setValidator(null);
	}

	// ////////////////////////////////////////////////////////////////////////
	// FEF OVERRIDES
	// ////////////////////////////////////////////////////////////////////////
	@Override
	protected void setupModel() {
		super.setupModel();
		// While active, every run of setupModel empties the ClientType text, so any value read
		// from the document is dropped.
		if (isActive()) {
			DOMHelper.setElementText((Element) getChild("ClientType")
					.getNode(), ""); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.eec.fef.core.models.AbstractModel#getPrinterHinter()
	 */
	@Override
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter result = new PrinterHinter();
		result.additionalLinesBetweenElements = 0;
		result.elementOrder = new Vector<String>();

		// These are the child elements of ExternalServerApplication
		result.elementOrder.add("AssociatedComponent");
		result.elementOrder.add("Hidden");
		result.elementOrder.add("contexts");

		// Both the Client* names and the plain names are listed because during export the plain
		// elements take the place of the Client* ones. Listing both keeps the order right in
		// either state.
		result.elementOrder.add("ClientId");
		result.elementOrder.add("ClientName");
		result.elementOrder.add("ClientVRM");
		result.elementOrder.add("ClientDescription");

		// Add ExternalServerApplication elements to list
		result.elementOrder.add(ID);
		result.elementOrder.add(NAME);
		result.elementOrder.add(VRM);
		result.elementOrder.add(DESCRIPTION);

		result.elementOrder.add("ClientType");
		result.elementOrder.add("Icon");
		result.elementOrder.add("InstallImages");
		
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////
	// MODEL SPECIFIC
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * The node ClientId in the ExternalServerApplication needs to be changed to
	 * Id. The node ClientName in the ExternalServerApplication needs to be
	 * changed to Name. The node ClientVRM in the ExternalServerApplication
	 * needs to be changed to VRM. The node ClientDescription in the
	 * ExternalServerApplication needs to be changed to Description. The node
	 * value of ClientDescription in the ExternalServerApplication needs to be
	 * changed to the PropertyKey model value (using getClientDescriptionModel()
	 * returns a BBPPropertiesModel). The nodes ClientId, ClientName, ClientVRM
	 * and ClientDescription are detached from the ExternalServerApplication.
	 * 
	 * @see com.ibm.eec.fef.core.models.AbstractModel#modifyForExport()
	 */
	@Override
	public void modifyForExport() {
		super.modifyForExport();

		// The temp fields keep the created elements so restoreToOriginalState can detach exactly
		// these. Their values are copied at export time, so later edits to the client values are
		// not reflected in them.
		tempIdElement = DOMHelper.createElement((Element) getNode(), ID, true);
		DOMHelper.setElementText(tempIdElement, getClientId());

		tempNameElement = DOMHelper.createElement((Element) getNode(), NAME,
				true);
		DOMHelper.setElementText(tempNameElement, getClientName());

		tempVrmElement = DOMHelper.createElement((Element) getNode(), VRM, true);
		DOMHelper.setElementText(tempVrmElement, getClientVrm());

		tempDescriptionElement = DOMHelper.createElement((Element) getNode(),
				DESCRIPTION, true);
		// Description gets the property key of the description model, not its text.
		DOMHelper.setElementText(tempDescriptionElement,
				getClientDescriptionModel().getPropertyKey());

		// The Client* nodes stay held by their child models after being detached, which lets
		// restoreToOriginalState attach them again.
		DOMHelper.detachNode(getNode(), getChild("ClientId").getNode());
		DOMHelper.detachNode(getNode(), getChild("ClientName").getNode());
		DOMHelper.detachNode(getNode(), getChild("ClientVRM").getNode());
		DOMHelper.detachNode(getNode(), getChild("ClientDescription").getNode());
	}

	/**
	 * The node ClientId in the ExternalServerApplication needs to be reset to
	 * existing. The node ClientName in the ExternalServerApplication needs to
	 * be reset to existing. The node ClientVRM in the ExternalServerApplication
	 * needs to be reset to existing. The node ClientDescription in the
	 * ExternalServerApplication needs to be reset to existing from the
	 * ExternalServerApplication node. The child Id needs to be removed. The
	 * child Name needs to be removed. The child VRM needs to be removed. The
	 * child Description needs to be removed.
	 * 
	 * @see com.ibm.eec.fef.core.models.AbstractModel#restoreToOriginalState()
	 */
	@Override
	public void restoreToOriginalState() {
		super.restoreToOriginalState();

		// This relies on modifyForExport having run first. Before that the temp fields are null.
		DOMHelper.detachNode(getNode(), tempIdElement);
		DOMHelper.detachNode(getNode(), tempNameElement);
		DOMHelper.detachNode(getNode(), tempVrmElement);
		DOMHelper.detachNode(getNode(), tempDescriptionElement);

		DOMHelper.attachNode(getNode(), getChild("ClientId").getNode());
		DOMHelper.attachNode(getNode(), getChild("ClientName").getNode());
		DOMHelper.attachNode(getNode(), getChild("ClientVRM").getNode());
		DOMHelper
				.attachNode(getNode(), getChild("ClientDescription").getNode());
	}
}
