/*
 * Models network settings: an optional application-specific hostname and separate x86 and i5
 * network action containers, each bound to its same-named child element. Validation flows upward.
 * The hostname's validator and the action containers both call updateValidationStatus. That method
 * merges the hostname severity with the severity of whichever action container applies and stores
 * the result in this model's SeverityValidator. Which container applies is decided by their
 * shouldSkipValidation overrides, which compare the bus availability context with the i5-only and
 * x86-only contexts from BBPCoreUtilities.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.network;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This is the model for the network settings: the application specific hostname
 * and the x86 and i5 network actions.
 *
 */
public class NetworkModel extends AbstractModel {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";
	public static final String APP_SPECIFIC_HOSTNAME = "appSpecificHostname";
	public static final String X86_NETWORK_ACTIONS = "x86NetworkActions";
	public static final String I5_NETWORK_ACTIONS = "i5NetworkActions";
	
	public NetworkModel() {
		setValidator(new SeverityValidator());
		AbstractModel model = new ElementModel() {
			@Override
			protected void doSetValue(Object value) {
				// Writes the value's string form straight into the element text.
				DOMHelper.setElementText((Element) getNode(), value.toString());
			}
			
			@Override
			public void attachNode() {
				super.attachNode();
				// Raising a view change after attaching mirrors detachNode, so views also refresh
				// when the hostname element appears.
				handleViewChange(null);
			}
			
			@Override
			public void detachNode() {
				super.detachNode();
				// when we detach, notify that our value has changed
				// so views can update their validation decorations
				handleViewChange(null);
			}
		};
		final AbstractModel hostnameModel = model;
		model.setAlwaysValidate(true);
		// Hostnames may use ConstantStrings.ALPHANUMERIC characters plus '-', may not start or end
		// with '-', and are limited to 50 characters. For example, "-app" fails the prefix rule.
		model.setValidator(new Validator() {			
			{
				setValidCharacters(new StringBuilder(ConstantStrings.ALPHANUMERIC).append("-").toString());
				setInvalidPrefixes(new String[] {"-"});
				setInvalidSuffixes(new String[] {"-"});
				setMaximumLength(50);
			}
			
			@Override
			public boolean validate(String value) {
				// reset any earlier errors before the base class validation runs
				setErrorMessage(null);
				setSeverity(1);
				return super.validate(value);
			}
			
			@Override
			protected boolean checkCustomValidation(String value) {
				// The custom check never rejects; it returns true and only sets a severity: -1 for
				// a blank hostname and 0 otherwise. It then clears the cached result, notifies
				// listeners and recomputes this model's severity, so a blank hostname shows up as
				// an error in the rolled-up status.
				hostnameModel.clearValidationCache();
				if (value.trim().equals("")) {
					setSeverity(-1);
				} else {
					setSeverity(0);
				}
				hostnameModel.handleValidationChange(null);
				NetworkModel.this.updateValidationStatus();
				return true;
			}			
		});
		model.setOptional(true);
		
		addChild(APP_SPECIFIC_HOSTNAME, model);
		
		// x86 network actions are skipped when the bus is i5 only
		model = new NetworkActionsModel() {
			@Override
			public boolean shouldSkipValidation() {
				// Validation is skipped when the i5-only context covers the bus context, so an
				// i5-only bus skips x86 actions while a bus that also includes x86 does not.
				return BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext().isSupersetOf(
						getBbpModel().getBus().getAvailabilityContext());
			}
		};
		
		model.setOptional(true);
		addChild(X86_NETWORK_ACTIONS, model);
		
		// i5 network actions are skipped when the bus is x86 only
		model = new NetworkActionsModel() {
			@Override
			public boolean shouldSkipValidation() {
				return BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext().isSupersetOf(
						getBbpModel().getBus().getAvailabilityContext());
			}
		};
		
		model.setOptional(true);
		addChild(I5_NETWORK_ACTIONS, model);
	}
		
	@Override
	protected void setupModel() {
		if (isActive()) {
			getChild(APP_SPECIFIC_HOSTNAME)
					.setNodes(getNode(), DOMHelper.getElement((Element) getNode(), APP_SPECIFIC_HOSTNAME, true, false));				
			
			getChild(X86_NETWORK_ACTIONS)
					.setNodes(getNode(), DOMHelper.getElement((Element) getNode(), X86_NETWORK_ACTIONS, true, false));			
			getChild(I5_NETWORK_ACTIONS)
					.setNodes(getNode(), DOMHelper.getElement((Element) getNode(), I5_NETWORK_ACTIONS, true, false));			
		} else {	
			getChild(APP_SPECIFIC_HOSTNAME).setNodes(null, null);
			
			getChild(X86_NETWORK_ACTIONS).setNodes(null, null);
			getChild(I5_NETWORK_ACTIONS).setNodes(null, null);
		}
	}
	
	/**
	 * Recomputes this model's severity from the hostname model and the
	 * network actions models.
	 */
	public void updateValidationStatus() {		
		// The hostname severity is kept only if it is -1; otherwise the applicable container's
		// severity replaces it. Example: hostname 0 and an attached, non-skipped i5 container at
		// -1 give -1, and x86 is not consulted. Hostname 1 with i5 at 0 gives 0. With no hostname
		// attached and no container applicable, the result is 0.
		int severity = 0;
		
		if (getAppSpecificHostnameModel().isAttached()) {
			severity = getAppSpecificHostnameModel().getValidator().getSeverity();
		}
		
		if (severity != -1) {
			if (!getI5NetworkActionsModel().shouldSkipValidation() && getI5NetworkActionsModel().isAttached()) {
				severity = getI5NetworkActionsModel().getValidator().getSeverity();
			} else if (!getX86NetworkActionsModel().shouldSkipValidation() && getX86NetworkActionsModel().isAttached()) {
				severity = getX86NetworkActionsModel().getValidator().getSeverity();
			}
		}
		
		((SeverityValidator)getValidator()).setSeverity(severity);
		// Cached validation is cleared before listeners are notified of the change.
		clearValidationCache();
		handleValidationChange(null);
	}
	
	protected PrinterHinter getPrinterHinter() {
		// Only the hostname element has a set position; the two action containers are not named in
		// the element order.
		PrinterHinter printerHinter = new PrinterHinter();
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(APP_SPECIFIC_HOSTNAME);
		return printerHinter;
	}
	
	public AbstractModel getAppSpecificHostnameModel() {
		return getChild(APP_SPECIFIC_HOSTNAME);
	}
	
	public NetworkActionsModel getI5NetworkActionsModel() {
		return (NetworkActionsModel)getChild(I5_NETWORK_ACTIONS);
	}
	
	public NetworkActionsModel getX86NetworkActionsModel() {
		return (NetworkActionsModel)getChild(X86_NETWORK_ACTIONS);
	}

	@Override
	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}

	public BBPModel getBbpModel() {
		// The parent must be a ServerApplicationModel; both action containers reach the bus
		// through this call.
		return ((ServerApplicationModel)getParentModel()).getBbpModel();
	}
	
}
