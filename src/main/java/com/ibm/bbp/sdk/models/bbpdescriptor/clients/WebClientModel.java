/*
 * Models a web client as two children, a LaunchURL built as a ClientLaunchURLModel and a
 * SupportedBrowsers list. Each is bound to the like-named element under this node while active and
 * cleared otherwise. The URL getters forward to the launch URL model. The client id is read from
 * the third ancestor, so this model must sit below an InstallImageModel inside a client model's
 * tree.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.DynamicURLModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.LaunchURLModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;

import java.util.Vector;

import org.w3c.dom.Element;

public class WebClientModel extends AbstractModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	public static final String LAUNCH_URL = "LaunchURL"; //$NON-NLS-1$
	public static final String SUPPORTED_BROWSERS = "SupportedBrowsers"; //$NON-NLS-1$

	public WebClientModel() {
		// Stored as AbstractModel, but getLaunchURLModel casts it to LaunchURLModel, so the child
		// must be of that type.
		AbstractModel launchURLModel = new ClientLaunchURLModel();
		addChild(LAUNCH_URL, launchURLModel);

		AbstractModel supportedBrowsersModel = new SupportedBrowsersModel();
		addChild(SUPPORTED_BROWSERS, supportedBrowsersModel);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			/* LaunchURL */
			getChild(LAUNCH_URL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), LAUNCH_URL, true, true));
			/* SupportedBrowsers */
			getChild(SUPPORTED_BROWSERS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), SUPPORTED_BROWSERS, true, true));
		} else {
			getChild(LAUNCH_URL).setNodes(null, null);
			getChild(SUPPORTED_BROWSERS).setNodes(null, null);
		}
	}

	@Override
	protected PrinterHinter getPrinterHinter() {
		// Writes LaunchURL before SupportedBrowsers, with no extra blank lines between them.
		PrinterHinter hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements = 0;
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(LAUNCH_URL);
		hinter.elementOrder.add(SUPPORTED_BROWSERS);

		return hinter;
	}
	
	public DynamicURLModel getDynamicURLModel(){
		return getLaunchURLModel().getDynamicURLModel();	
	};
	
	public AbstractModel getStaticURLModel(){
		return getLaunchURLModel().getStaticURLModel();
	}; 
	
	public AbstractModel getVariableURLModel(){
		return getLaunchURLModel().getVariableURLModel();
	};
	
	public LaunchURLModel getLaunchURLModel(){
		return (LaunchURLModel) getChild(LAUNCH_URL);
	};
	
	public InstallImageModel getInstallImageModel(){
		return (InstallImageModel) getParentModel();
	}
	
	public SupportedBrowsersModel getSupportedBrowsersModel(){
		return (SupportedBrowsersModel) getChild(SUPPORTED_BROWSERS);
	};
	
	/**
	 * Walks up three parents, the first being the InstallImageModel that getInstallImageModel
	 * returns. It throws ClassCastException if the third ancestor is not an AbstractClientModel.
	 */
	public String getClientID(){
		return ((AbstractClientModel)getParentModel().getParentModel().getParentModel()).getClientId();
	};

}
