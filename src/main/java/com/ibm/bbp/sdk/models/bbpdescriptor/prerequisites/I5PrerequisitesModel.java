/*
 * Models the i5 prerequisites element, which has two children: a Require section holding the fix
 * and product lists, and a MinReleaseSupported element checked as a VRM. setupModel binds both
 * children to their elements while active and clears them otherwise. The printer hinter writes
 * MinReleaseSupported before Require, with one extra line between elements. The fix and product
 * list getters reach through the Require child. Validation of this model is skipped unless the
 * parent PrerequisitesModel reports an i5 context.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;

import org.w3c.dom.Element;

public class I5PrerequisitesModel extends AbstractModel {

	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";
	
	public static final String REQUIRE = "Require";
	public static final String MIN_RELEASE_SUPPORTED = "MinReleaseSupported";

	public I5PrerequisitesModel() {
		AbstractModel child;

		child = new I5RequiredPrerequisitesModel();
		addChild(REQUIRE, child);

		final AbstractModel minReleaseModel = new ElementModel();
		minReleaseModel.setValidator(new Validator() {
			// Built once per validator and reused on every check.
			Validator vrmValidator = ValidatorFactory.getI5VrmValidator(true, "V6R1M0");

			@Override
			protected boolean checkCustomValidation(String value) {
				minReleaseModel.clearValidationCache();
				
				boolean valid = vrmValidator.validate(value);
				// The delegate's message and severity are copied as they are, so this validator
				// reports exactly what the VRM check found, including a null message when it
				// passes.
				setErrorMessage(vrmValidator.getErrorMessage());
				setSeverity(vrmValidator.getSeverity());
				return valid;
			}
		});

		addChild(MIN_RELEASE_SUPPORTED, minReleaseModel);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			// Both children get this node as parent and the element DOMHelper returns for their
			// tag name.
			getChild(REQUIRE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), REQUIRE, true, true));
			getChild(MIN_RELEASE_SUPPORTED).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), MIN_RELEASE_SUPPORTED, true, true));
		} else {
			// When inactive, both children are left with no parent or node.
			getChild(REQUIRE).setNodes(null, null);
			getChild(MIN_RELEASE_SUPPORTED).setNodes(null, null);
		}
	}
	
	@Override
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements = 1;
		// The names in elementOrder set the order in which child elements are printed:
		// MinReleaseSupported first, then Require.
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(MIN_RELEASE_SUPPORTED);
		hinter.elementOrder.add(REQUIRE);
		return hinter;
	}

	public I5RequiredPrerequisitesModel getI5RequiredPrerequisitesModel() {
		return (I5RequiredPrerequisitesModel) getChild(REQUIRE);
	}

	public AbstractModel getMinReleaseSupportedModel() {
		return getChild(MIN_RELEASE_SUPPORTED);
	}

	/**
	 * Retrieves the List Model that contains all the fix prerequisites
	 * @return the model of the list containing all the fix prerequisites
	 */
	public I5FixPrerequisitesModel getFixPrerequisitesModel() {
		// The REQUIRE child is always the I5RequiredPrerequisitesModel added in the constructor,
		// so the cast in the getter holds.
		return getI5RequiredPrerequisitesModel().getFixPrerequisitesModel();
	}

	/**
	 * Retrieves the List Model that contains all the product prerequisites
	 * @return the model of the list containing all the product prerequisites
	 */
	public I5ProductPrerequisitesModel getProductPrerequisitesModel() {
		return getI5RequiredPrerequisitesModel().getProductPrerequisitesModel();
	}

	@Override
    public boolean shouldSkipValidation() {
        //Prereqs are only validated for an i5 BBP.
        PrerequisitesModel parentModel = (PrerequisitesModel) getParentModel();
        // The result is negated, so any context that is not i5 skips validation. The parent must
        // be a PrerequisitesModel, or the cast throws.
        return !(BBPCoreUtilities.isBbpI5Context(parentModel.getBbpModel().getContext()));
    }

}
