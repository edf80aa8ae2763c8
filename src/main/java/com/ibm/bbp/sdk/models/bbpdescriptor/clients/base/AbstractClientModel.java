package com.ibm.bbp.sdk.models.bbpdescriptor.clients.base;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.ClientIconModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.ClientLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.InstallImagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.solution.ContextsModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class represents the ClientInfo for a particular ClientInfo.
 * 
 */
public class AbstractClientModel extends AbstractModel implements
		IModifiableForExport {
	/**
	 * The ClientType field takes these two values.
	 */
	public static final String copyright = "(C) Copyright Example Vendor 2009.";

	public static final String ASSOCIATED_COMPONENT = "AssociatedComponent";
	public static final String HIDDEN = "Hidden";
	public static final String CONTEXTS = "contexts";
	/*
	 * Constants for the fields in the ClientInfo document.
	 */
	public static final String CLIENT_ID = "ClientId";
	public static final String CLIENT_TYPE = "ClientType";
	public static final String CLIENT_NAME = "ClientName";
	public static final String CLIENT_VRM = "ClientVRM";
	public static final String CLIENT_DESCRIPTION = "ClientDescription";
	public static final String ICON = "Icon";
	public static final String INSTALL_IMAGES = "InstallImages";

	public static final String WEB_CLIENT = "Web";
	public static final String RICH_CLIENT = "Thick";

	public static final int CLIENT_NAME_MAX_LENGTH = 100;
	public static final int CLIENT_DESCRIPTION_MAX_LENGTH = 250;
	public static final int CLIENT_MAX_VERSION_LENGTH = 20;

	/*
	 * Default constructor for the model. Describes each of the fields.
	 * The Client Name and Client Description fields require validators. The
	 * install images node is a custom model that contains the client images.
	 */
	public AbstractClientModel(BBPModel bbpModel,
			boolean externalServerApplication) {
		// Name and description are bundle-backed properties. Their bundle key is left empty here
		// and set in setupModel once the client id is known.
		AbstractModel childModel;

		childModel = new ElementModel();
		addChild(ASSOCIATED_COMPONENT, childModel);

		childModel = new ElementModel();
		addChild(HIDDEN, childModel);

		childModel = new ContextsModel();
		addChild(CONTEXTS, childModel);

		childModel = new ElementModel();
		childModel.setValidator(new RequiredFieldValidator(childModel));
		addChild(CLIENT_ID, childModel);

		childModel = new ElementModel();
		childModel.setValidator(new RequiredFieldValidator(childModel));
		addChild(CLIENT_TYPE, childModel);

		// The empty key is replaced in setupModel by "<ClientId>_ClientName".
		childModel = new BBPPropertiesModel(bbpModel, "");
		childModel.setValidator(new RequiredFieldValidator(childModel) {
			{
				setMaximumLength(CLIENT_NAME_MAX_LENGTH);
			}
		});
		addChild(CLIENT_NAME, childModel);

		childModel = new ElementModel();
		addChild(CLIENT_VRM, childModel);

		childModel = new BBPPropertiesModel(bbpModel, "");
		childModel.setValidator(new RequiredFieldValidator(childModel) {
			{
				setMaximumLength(CLIENT_DESCRIPTION_MAX_LENGTH);
			}
		});
		addChild(CLIENT_DESCRIPTION, childModel);

		// Only the icon is marked optional. All other fields are treated as required content of
		// the element.
		childModel = new ClientIconModel();
		childModel.setOptional(true);
		addChild(ICON, childModel);

		childModel = new InstallImagesModel(bbpModel,
				externalServerApplication);
		addChild(INSTALL_IMAGES, childModel);
	}

	/**
	 * If the model is active, ensure that each field is represented in the
	 * document. If any fields have blank values at this time, provision them
	 * with values. Then setup the children in the correct order.
	 */
	@Override
	protected void setupModel() {
		// Children are bound in this order because the name and description keys are built from
		// the ClientId value. The id must be bound and provisioned before them.
		String bundleKey;

		if (isActive()) {
			getChild(ASSOCIATED_COMPONENT).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(),
							ASSOCIATED_COMPONENT, true, true));
			getChild(HIDDEN).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), HIDDEN, true,
							true));

			getChild(CONTEXTS).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), CONTEXTS, true,
							true));

			getChild(CLIENT_ID).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), CLIENT_ID, true,
							true));
			Element clientAppIdElement = (Element) getChild(CLIENT_ID).getNode();
			// A missing or whitespace-only id gets the next free id from the parent list. For
			// example, with existing ids B1 and B3 it becomes B4.
			if (DOMHelper.getElementText(clientAppIdElement).trim().equals("")) {
				DOMHelper.setElementText(clientAppIdElement,
						getClientsModel().generateId());
			}

			getChild(CLIENT_TYPE).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), CLIENT_TYPE,
							true, true));

			getChild(CLIENT_NAME).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), CLIENT_NAME,
							true, true));
			Element clientAppNameElement = (Element) getChild(CLIENT_NAME)
					.getNode();
			// For a client id of B2 the key is "B2_ClientName". A blank name is filled with the
			// key itself. The property key is set even when the name already has text.
			bundleKey = getChild(CLIENT_ID).getValue() + "_" + CLIENT_NAME;
			if (DOMHelper.getElementText(clientAppNameElement).trim().equals("")) {
				DOMHelper.setElementText(clientAppNameElement, bundleKey);
			}
			((BBPPropertiesModel) getChild(CLIENT_NAME))
					.setPropertyKey(bundleKey);

			getChild(CLIENT_VRM).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), CLIENT_VRM,
							true, true));

			getChild(CLIENT_DESCRIPTION).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(),
							CLIENT_DESCRIPTION, true, true));
			Element clientAppDescriptionElement = (Element) getChild(
					CLIENT_DESCRIPTION).getNode();
			// This follows the same rule as the name, so id B2 gives "B2_ClientDescription".
			bundleKey = getChild(CLIENT_ID).getValue() + "_"
					+ CLIENT_DESCRIPTION;
			if (DOMHelper.getElementText(clientAppDescriptionElement).trim()
					.equals("")) {
				DOMHelper.setElementText(clientAppDescriptionElement,
						bundleKey);
			}
			((BBPPropertiesModel) getChild(CLIENT_DESCRIPTION))
					.setPropertyKey(bundleKey);

			getChild(ICON).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), ICON, true, true));

			getChild(INSTALL_IMAGES).setNodes(
					getNode(),
					DOMHelper.getElement((Element) getNode(), INSTALL_IMAGES,
							true, true));
		} else {
			// When the model is inactive, every child is unbound so that none keeps a node from a
			// previous document.
			getChild(ASSOCIATED_COMPONENT).setNodes(null, null);
			getChild(HIDDEN).setNodes(null, null);
			getChild(CONTEXTS).setNodes(null, null);
			getChild(CLIENT_ID).setNodes(null, null);
			getChild(CLIENT_TYPE).setNodes(null, null);
			getChild(CLIENT_NAME).setNodes(null, null);
			getChild(CLIENT_VRM).setNodes(null, null);
			getChild(CLIENT_DESCRIPTION).setNodes(null, null);
			getChild(ICON).setNodes(null, null);
			getChild(INSTALL_IMAGES).setNodes(null, null);
		}
	}

	/**
	 * Get the order of the children of the clientInfo in the XML file.
	 * 
	 * @return the printer hinter
	 */
	@Override
	protected PrinterHinter getPrinterHinter() {
		// The written order differs from the setup order. ClientType is written after
		// ClientDescription, and elements are written without blank lines between them.
		PrinterHinter hinter;

		hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements = 0;
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(ASSOCIATED_COMPONENT);
		hinter.elementOrder.add(HIDDEN);
		hinter.elementOrder.add(CONTEXTS);
		hinter.elementOrder.add(CLIENT_ID);
		hinter.elementOrder.add(CLIENT_NAME);
		hinter.elementOrder.add(CLIENT_VRM);
		hinter.elementOrder.add(CLIENT_DESCRIPTION);
		hinter.elementOrder.add(CLIENT_TYPE);
		hinter.elementOrder.add(ICON);
		hinter.elementOrder.add(INSTALL_IMAGES);

		return hinter;
	}

	/**
	 * Helper method to get the BBPModel from the parent clients model.
	 * 
	 * @return the BBPModel
	 */
	public BBPModel getBbpModel() {
		return getClientsModel().getBbpModel();
	}

	/**
	 * Returns the clients model holding this client model.
	 * 
	 * @return the clients model
	 */
	public AbstractClientsModel getClientsModel() {
		// The parent must be an AbstractClientsModel. Any other parent throws a ClassCastException
		// here and in getBbpModel.
		return (AbstractClientsModel) getParentModel();
	}

	/**
	 * Returns the ClientLanguage Model holding the install images for all
	 * languages associated with this WorkStation client app model.
	 * 
	 * @return the clientLanguages Model
	 */
	public ClientLanguagesModel getClientLanguagesModel() {
		return ((InstallImagesModel) getChild(INSTALL_IMAGES))
				.getClientLanguagesModel();
	}

	/**
	 * Returns the InstallImages Model holding the install images for this
	 * WorkStation client app.
	 * 
	 * @return the installImages Model
	 */
	public InstallImagesModel getInstallImagesModel() {
		return (InstallImagesModel) getChild(INSTALL_IMAGES);
	}

	/**
	 * Returns the Contexts Model for this WorkStation client app.
	 * 
	 * @return the contexts Model
	 */
	public ContextsModel getContextsModel() {
		return (ContextsModel) getChild(CONTEXTS);
	}

	/**
	 * Returns the Icon Model for this WorkStation client app.
	 * 
	 * @return the Icon Model
	 */
	public ClientIconModel getClientIconModel() {
		return (ClientIconModel) getChild(ICON);
	}

	/**
	 * Returns the String value stored in the ClientId field.
	 * 
	 * @return the String value of the ClientId field
	 */
	public String getClientId() {
		return (String) getChild(CLIENT_ID).getValue();
	}

	/**
	 * Sets the String value of the ClientId field to the one provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setClientId(String value) {
		getChild(CLIENT_ID).setValue(value);
	}

	/**
	 * Returns the String value stored in the ClientName field.
	 * 
	 * @return the String value of the ClientName field
	 */
	public String getClientName() {
		return (String) getChild(CLIENT_NAME).getValue();
	}

	/**
	 * Sets the String value of the ClientName field to the one provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setClientName(String value) {
		getChild(CLIENT_NAME).setValue(value);
	}

	/**
	 * Returns the String value stored in the ClientDescription field.
	 * 
	 * @return the String value of the ClientDescription field
	 */
	public String getClientDescription() {
		return (String) getChild(CLIENT_DESCRIPTION).getValue();
	}

	/**
	 * Sets the String value of the ClientDescription field to the one provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setClientDescription(String value) {
		getChild(CLIENT_DESCRIPTION).setValue(value);
	}

	/**
	 * Returns the String value stored in the ClientType field.
	 * 
	 * @return the String value of the ClientType field
	 */
	public String getClientType() {
		return (String) getChild(CLIENT_TYPE).getValue();
	}

	/**
	 * Sets the String value of the ClientType field to the one provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setClientType(String value) {
		getChild(CLIENT_TYPE).setValue(value);
	}

	/**
	 * Returns the String value stored in the ClientVRM field.
	 * 
	 * @return the String value of the ClientVRM field
	 */
	public String getClientVrm() {
		return (String) getChild(CLIENT_VRM).getValue();
	}

	/**
	 * Sets the String value of the ClientVRM field to the one provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setClientVrm(String value) {
		getChild(CLIENT_VRM).setValue(value);
	}

	/**
	 * Returns true of false to indicate whether this client app is hidden.
	 * 
	 * @return boolean to indicate whether the client app is hidden
	 */
	public boolean isHidden() {
		// Only the exact text "true" counts as hidden. Any other value, including blank or "TRUE",
		// means visible.
		return getChild(HIDDEN).getValue().equals(Boolean.toString(true));
	}

	/**
	 * Sets the value of whether the client app is hidden to the one provided.
	 * 
	 * @param true
	 *            or false
	 */
	public void setHidden(boolean hidden) {
		getChild(HIDDEN).setValue(Boolean.toString(hidden));
	}

	/**
	 * Returns the String value stored in the AssociatedComponent field.
	 * 
	 * @return the String value of the AssociatedComponent
	 */
	public String getAssociatedComponent() {
		return (String) getChild(ASSOCIATED_COMPONENT).getValue();
	}

	/**
	 * Sets the String value of the AssociatedComponent field to the one
	 * provided.
	 * 
	 * @param the
	 *            value to which the field should be set
	 */
	public void setAssociatedComponent(String value) {
		getChild(ASSOCIATED_COMPONENT).setValue(value);
	}

	/**
	 * Return the ClientName Model
	 * 
	 * @return the ClientName Model
	 */
	public BBPPropertiesModel getClientNameModel() {
		return (BBPPropertiesModel) getChild(CLIENT_NAME);
	}

	/**
	 * Return the ClientDescription Model
	 * 
	 * @return the ClientDescription Model
	 */
	public BBPPropertiesModel getClientDescriptionModel() {
		return (BBPPropertiesModel) getChild(CLIENT_DESCRIPTION);
	}

	/**
	 * Trigger a re-show of all children in the client app.
	 */
	public void reprovisionSelf() {
		reprovisionHelper(this);
	}

	/**
	 * Walks the model tree depth first, parent before children. Each bus consumer is set again to
	 * its own current value so that it registers its participants again.
	 */
	private void reprovisionHelper(AbstractModel model) {
		Vector<AbstractModel> children;

		if (model instanceof AbstractBusConsumerModel) {
			((AbstractBusConsumerModel) model).setValueAndRegisterParticipants((String) model
					.getValue());
		}

		children = model.getChildren();
		for (AbstractModel child : children) {
			reprovisionHelper(child);
		}
	}

	/**
	 * A client with no associated component is kept only if its own contexts include the export
	 * context. Otherwise the associated component's contexts decide. Either way, the contexts,
	 * Hidden and AssociatedComponent nodes are then removed from the exported element.
	 */
	@Override
	public void modifyForExport() {
		if (getAssociatedComponent().equals("")) {
			if (!getContextsModel().hasContext(getBbpModel().getContext())) {
				DOMHelper.detachNode(getParent(), getNode());
			}
		} else {
			ISolutionComponent component = getBbpModel()
					.getBbpSolutionModel().getComponentById(
							getAssociatedComponent());
			if (!component.getContexts().contains(getBbpModel().getContext())) {
				DOMHelper.detachNode(getParent(), getNode());
			}
		}

		// These three detachments happen whether or not the client node itself was detached above.
		DOMHelper.detachNode(getNode(), getContextsModel().getNode());
		DOMHelper.detachNode(getNode(), getChild(HIDDEN).getNode());
		DOMHelper.detachNode(getNode(), getChild(ASSOCIATED_COMPONENT)
				.getNode());
	}
	
	/**
	 * This reverses modifyForExport by reattaching the client node and the same three child nodes.
	 */
	@Override
	public void restoreToOriginalState() {
		DOMHelper.attachNode(getParent(), getNode());
		DOMHelper.attachNode(getNode(), getContextsModel().getNode());
		DOMHelper.attachNode(getNode(), getChild(HIDDEN).getNode());
		DOMHelper.attachNode(getNode(), getChild(ASSOCIATED_COMPONENT)
				.getNode());

	}

	@Override
	public boolean shouldSkipValidation() {
		// An inactive model always skips validation. An active one skips when its own contexts
		// lack the current context. Unlike modifyForExport, this check looks only at the client's
		// own contexts, even when an associated component is set.
		boolean skipValidation = true;

		if (isActive()) {
			skipValidation = !getContextsModel().hasContext(
					getBbpModel().getContext());
		}
		return skipValidation;
	}

}
