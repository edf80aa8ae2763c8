package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * One install image: optional name, ID, web client and rich client, plus the client language list.
 */
public class InstallImageModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Corp 2008, 2009.";

	/**
	 * Name of the install image
	 */
	public static final String NAME = "Name";

	/**
	 * ID of the install image
	 */
	public static final String ID = "ID";

	/**
	 * Web Client model
	 */
	public static final String WEB_CLIENT = "WebClient";

	/**
	 * Rich Client model
	 */
	public static final String RICH_CLIENT = "RichClient";

	/**
	 * Languages model
	 */
	public static final String LANGUAGES = "Languages";

	/**
	 * Create a new install image model
	 * 
	 * @param bbpModel - The BBPModel object passed to the rich client model
	 * @param externalServerApplication - passed to the rich client model
	 */
	public InstallImageModel(BBPModel bbpModel, boolean externalServerApplication) {
		AbstractModel thisModel = null;

		// Name
		thisModel = new ElementModel();
		thisModel.setOptional(true);
		addChild(NAME, thisModel);

		// ID
		thisModel = new ElementModel();
		thisModel.setOptional(true);
		addChild(ID, thisModel);

		// Web Client
		thisModel = new WebClientModel();
		thisModel.setOptional(true);
		addChild(WEB_CLIENT, thisModel);

		// Rich Client
		thisModel = new RichClientModel(bbpModel, externalServerApplication);
		thisModel.setOptional(true);
		addChild(RICH_CLIENT, thisModel);

		// Languages
		thisModel = new ClientLanguagesModel();
		// Languages is the only child not marked optional.
		addChild(LANGUAGES, thisModel);
	}

	protected void setupModel() {
		if(isActive()) {
			getChild(NAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), NAME, true, true));
			getChild(ID).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), ID, true, true));
			// The web and rich client pass false as the third getElement argument, where the other
			// children pass true. Keep these flags as they are, per child.
			getChild(WEB_CLIENT).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), WEB_CLIENT, false, true));
			getChild(RICH_CLIENT).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), RICH_CLIENT, false, true));
			// ClientLanguagesModel.setupModel reads the default locale through getBbpModel, so
			// this model must already sit under an InstallImagesModel.
			getChild(LANGUAGES).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), LANGUAGES, true, true));
		}
		else {
			getChild(NAME).setNodes(null, null);
			getChild(ID).setNodes(null, null);
			getChild(WEB_CLIENT).setNodes(null, null);
			getChild(RICH_CLIENT).setNodes(null, null);
			getChild(LANGUAGES).setNodes(null, null);
		}
	}

	/**
	 * Elements are printed in this order; keep the list in step with the children added in the
	 * constructor.
	 */
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter printerHinter = new PrinterHinter();
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(NAME);
		printerHinter.elementOrder.add(ID);
		printerHinter.elementOrder.add(WEB_CLIENT);
		printerHinter.elementOrder.add(RICH_CLIENT);
		printerHinter.elementOrder.add(LANGUAGES);
		return printerHinter;
	}

	/**
	 * Retrieves the client languages model
	 * 
	 * @return The client languages model
	 */
	public ClientLanguagesModel getClientLanguagesModel() {
		return (ClientLanguagesModel) getChild(LANGUAGES);
	}

	public RichClientModel getRichClientModel() {
		return (RichClientModel) getChild(RICH_CLIENT);
	}

	public WebClientModel getWebClientModel() {
		return (WebClientModel) getChild(WEB_CLIENT);
	}

	/**
	 * Return the Install Id
	 * 
	 * @return {@link String} - the Install Id
	 */
	public String getInstallId() {
		return (String) getChild(ID).getValue();
	}

	/**
	 * Sets the Install Id for this {@link InstallImageModel} by setting the value of the ID child
	 * model.
	 * 
	 * @param iId - the id for the install image
	 */
	public void setInstallId(String iId) {
		getChild(ID).setValue(iId);
	}

	/**
	 * Return the Install Name
	 * 
	 * @return {@link String} - the Name of the Install
	 */
	public String getInstallName() {
		return (String) getChild(NAME).getValue();
	}

	/**
	 * Sets the Install Name for this {@link InstallImageModel} by setting the value of the Name
	 * child model.
	 * 
	 * @param iName - the Name of the Install
	 */
	public void setInstallName(String iName) {
		getChild(NAME).setValue(iName);
	}

	/**
	 * @return BBPModel - the parent BBPModel for this model
	 */
	public BBPModel getBbpModel() {
		// Requires the parent to be an InstallImagesModel; under any other parent the cast throws
		// a ClassCastException.
		return ((InstallImagesModel) getParentModel()).getBbpModel();
	}

	/**
	 * @return the parent install images model
	 */
	public InstallImagesModel getInstallImagesModel() {
		return (InstallImagesModel) getParentModel();
	}

	/**
	 * @return the client model of the parent install images model
	 */
	public AbstractClientModel getClientModel() {
		return getInstallImagesModel().getClientModel();
	}

}
