/*
 * Models one admin tool entry with four child models: a required description, hover text, popup
 * text and a launch URL. The first three are backed by BBP properties keys. The entry's own
 * validity comes from a SeverityValidator, and its severity is recomputed from the description and
 * launch URL children whenever this model's content or validation changes. setupModel binds each
 * child to the sub-element that shares its key while this model is active, and unbinds all of them
 * otherwise.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin;

import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.LaunchURLModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;

import org.w3c.dom.Element;

public class AdminModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Corp 2008, 2009.";

	public static final String DESCRIPTION = "Description";

	public static final String HOVERTEXT = "Hovertext";

	public static final String POPUPTEXT = "Popuptext";

	public static final String LAUNCH_URL = "LaunchURL";

	public static final String ADMIN_DESCRIPTION_KEY = "AdminDescription";

	public static final String ADMIN_HOVERTEXT_KEY = "AdminHovertext";

	public static final String ADMIN_POPUPTEXT_KEY = "AdminPopuptext";

	public AdminModel(BBPModel bbpModel) {
		AbstractModel thisModel = null;

		thisModel = new BBPPropertiesModel(bbpModel, ADMIN_DESCRIPTION_KEY);
		// Only the description gets a validator here, so hover text and popup text never block
		// validation.
		thisModel.setValidator(new RequiredFieldValidator(thisModel));
		addChild(DESCRIPTION, thisModel);

		thisModel = new BBPPropertiesModel(bbpModel, ADMIN_HOVERTEXT_KEY);
		addChild(HOVERTEXT, thisModel);

		thisModel = new BBPPropertiesModel(bbpModel, ADMIN_POPUPTEXT_KEY);
		addChild(POPUPTEXT, thisModel);

		thisModel = new AdminLaunchURLModel();
		addChild(LAUNCH_URL, thisModel);

		// setup validation against children
		this
			.addContentChangeListener(new IContentChangeListener() {
				// A content change under this model can change a child's severity, so the summary
				// severity is recomputed.
				public void handleContentChange(ContentChangeEvent event) {
					updateValidationStatus();
				}
			});

		this
			.addValidationChangeListener(new IValidationChangeListener() {
				public void handleValidationChange(ValidationChangeEvent event) {
					// This also runs when a child's validation changes, so the parent severity
					// tracks the description and launch URL without needing its own checks.
					updateValidationStatus();
				}
			});

		// Being optional, the whole tool entry may be absent from the descriptor.
		this.setOptional(true);
		this.setValidator(new SeverityValidator());
	}

	private void updateValidationStatus() {

		// It stays 0 while the model is detached, so a detached tool reports no problem.
		int highestSeverity = 0;

		if(isAttached()) {
			// get the highest severity of the children who should validate against
			highestSeverity = getDescriptionModel().getValidator().getSeverity();
			// A description severity of -1 is kept as the result. Otherwise the launch URL's
			// severity replaces it: description 0 with URL -1 gives -1, and description -1 gives
			// -1 whatever the URL holds.
			if(highestSeverity != -1) {
				highestSeverity = getLaunchURLModel().getValidator().getSeverity();
			}

		}

		// set this severity to equal to the highest severity of the children which were validated.
		((SeverityValidator) this.getValidator()).setSeverity(highestSeverity);
	}

	@Override
	protected void setupModel() {
		if(isActive()) {
			// The children are looked up by their own key as the element tag, so the model keys
			// must match the descriptor's element names.
			getChild(DESCRIPTION).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), DESCRIPTION, true, true));
			getChild(HOVERTEXT).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), HOVERTEXT, true, true));
			getChild(POPUPTEXT).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), POPUPTEXT, true, true));
			getChild(LAUNCH_URL).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), LAUNCH_URL, true, true));
		}
		else {
			// When inactive, every child is unbound so none keeps a stale DOM node.
			getChild(DESCRIPTION).setNodes(null, null);
			getChild(HOVERTEXT).setNodes(null, null);
			getChild(POPUPTEXT).setNodes(null, null);
			getChild(LAUNCH_URL).setNodes(null, null);
		}
	}

	public AbstractModel getDescriptionModel() {
		return getChild(DESCRIPTION);
	}

	public AbstractModel getHoverTextModel() {
		return getChild(HOVERTEXT);
	}

	public AbstractModel getPopupTextModel() {
		return getChild(POPUPTEXT);
	}

	public LaunchURLModel getLaunchURLModel() {
		return (LaunchURLModel) getChild(LAUNCH_URL);
	}

	public BBPModel getBbpModel() {
		// The parent must be an AdvancedAdminModel.
		return ((AdvancedAdminModel) getParentModel()).getBbpModel();
	}
}
