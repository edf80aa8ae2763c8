/*
 * Groups seven optional network action children, one per IP, hostname and domain action element,
 * and rolls their validation into one severity for the parent NetworkModel. setupModel binds each
 * child to its same-named element under this model's node, or unbinds them all when inactive. A
 * child NetworkActionModel calls updateValidationStatus after updating its own status. That method
 * writes the combined result into this model's SeverityValidator and then asks the parent
 * NetworkModel to recompute, so the chain runs action, then actions container, then network model.
 * getPrinterHinter fixes the order in which the seven elements are written.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.network;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Container model for a collection of Network Action Models.
 *
 */
public class NetworkActionsModel extends AbstractModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	
	public static final String ADD_IP = "AddIP";
	public static final String REMOVE_IP = "RemoveIP";
	public static final String CHANGE_IP = "ChangeIP";
	public static final String ADD_HOSTNAME = "AddHostname";
	public static final String REMOVE_HOSTNAME = "RemoveHostname";
	public static final String CHANGE_HOSTNAME = "ChangeHostname";
	public static final String CHANGE_DOMAIN = "ChangeDomain";
	
	/**
	 * Constructs the Network Actions model
	 */
	public NetworkActionsModel() {
		// The SeverityValidator lets updateValidationStatus set this model's severity directly.
		// Each child is a NetworkActionModel for the BBP_12+ platform and is optional, so none of
		// the seven elements is required on its own.
		setValidator(new SeverityValidator());
		AbstractModel actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(ADD_IP, actionModel);
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(REMOVE_IP, actionModel);
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(CHANGE_IP, actionModel);
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(ADD_HOSTNAME, actionModel);
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(REMOVE_HOSTNAME, actionModel);
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(CHANGE_HOSTNAME, actionModel);	
		
		actionModel = new NetworkActionModel("BBP_12+");
		actionModel.setOptional(true);
		addChild(CHANGE_DOMAIN, actionModel);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			getChild(ADD_IP).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							ADD_IP, true, false));

			getChild(REMOVE_IP).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							REMOVE_IP, true, false));
			
			getChild(CHANGE_IP).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							CHANGE_IP, true, false));
			
			getChild(ADD_HOSTNAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							ADD_HOSTNAME, true, false));

			getChild(REMOVE_HOSTNAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							REMOVE_HOSTNAME, true, false));
			
			getChild(CHANGE_HOSTNAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							CHANGE_HOSTNAME, true, false));
			
			getChild(CHANGE_DOMAIN).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(),
							CHANGE_DOMAIN, true, false));
		} else {
			getChild(ADD_IP).setNodes(null, null);
			getChild(REMOVE_IP).setNodes(null, null);
			getChild(CHANGE_IP).setNodes(null, null);
			getChild(ADD_HOSTNAME).setNodes(null, null);
			getChild(REMOVE_HOSTNAME).setNodes(null, null);
			getChild(CHANGE_HOSTNAME).setNodes(null, null);
			getChild(CHANGE_DOMAIN).setNodes(null, null);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void updateValidationStatus() {		
		// Only a severity of -1 from an attached action is carried over; any other value leaves
		// the result at 0. Example: attached actions with severities 1 and 0 give 0, while 1
		// followed by -1 stops the loop at -1.
		int severity = 0;
		
		boolean hasOneNetworkAction = false;
		// When validation is skipped the loop does not run, so hasOneNetworkAction stays false.
		if (!shouldSkipValidation()) {
			Vector<AbstractModel> networkActionModels = getChildren();
			for (AbstractModel nextNetworkActionModel : networkActionModels) {	
				if (nextNetworkActionModel instanceof NetworkActionModel) {
					// Detached actions count neither toward the required one nor toward the
					// severity.
					if (nextNetworkActionModel.isAttached()) {
						hasOneNetworkAction = true;						
						Validator validator = nextNetworkActionModel.getValidator();
						int tempSev = validator.getSeverity();
						if (tempSev == -1) {
							// found an error, break
							severity = tempSev;
							break;
						}
					}
				}
			}
		}

		if (!hasOneNetworkAction) {
			// at least one attached network action is required
			severity = -1;
		}
		
		((SeverityValidator)getValidator()).setSeverity(severity);
		((NetworkModel)getParentModel()).updateValidationStatus();
	}
	
	@Override
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter printerHinter = new PrinterHinter();
		// No blank lines are added between the action elements, and they are written in the order
		// the constants are declared.
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(ADD_IP);
		printerHinter.elementOrder.add(REMOVE_IP);
		printerHinter.elementOrder.add(CHANGE_IP);
		printerHinter.elementOrder.add(ADD_HOSTNAME);
		printerHinter.elementOrder.add(REMOVE_HOSTNAME);
		printerHinter.elementOrder.add(CHANGE_HOSTNAME);
		printerHinter.elementOrder.add(CHANGE_DOMAIN);
		return printerHinter;
	}
	
	/**
	 * The parent must be a NetworkModel; NetworkActionModel reaches the BBP model through this
	 * call to read the context that decides whether validation is skipped.
	 */
	public BBPModel getBbpModel() {
		return ((NetworkModel)getParentModel()).getBbpModel();
	}

}
