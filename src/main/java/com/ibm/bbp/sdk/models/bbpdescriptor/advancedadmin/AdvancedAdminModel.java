/*
 * Holds the advanced admin section: one AdminModel stored under "Tool", plus a DummyModel child
 * that calls handleViewChange(null) whenever an ancestor is attached or detached.
 * shouldNotifyChildrenOfNodeAttachment returns true so that this child receives those
 * notifications. setupModel binds Tool to its "Tool" sub-element while active and unbinds it
 * otherwise. The BBP model is reached through the ServerApplicationModel parent.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.DummyModel;

import org.w3c.dom.Element;

public class AdvancedAdminModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Corp 2008, 2009.";

	public static final String TOOL = "Tool";

	private static final String ATTACHMENT_LISTENER = "AttachmentListener";

	public AdvancedAdminModel(BBPModel bbpModel) {
		AbstractModel thisModel = null;

		// The admin tool model
		thisModel = new AdminModel(bbpModel);
		addChild(TOOL, thisModel);

		// add a dummy model to hear about attachment events
		thisModel = new DummyModel() {
			@Override
			public void ancestorAttached(AbstractModel source) {
				handleViewChange(null);
			}

			@Override
			public void ancestorDetached(AbstractModel source) {
				handleViewChange(null);
			}
		};
		// Kept under a private key, since it is only read back through getAttachmentListenerModel.
		addChild(ATTACHMENT_LISTENER, thisModel);
	}

	@Override
	protected void setupModel() {
		if(isActive()) {
			getChild(TOOL)
				.setNodes(getNode(), DOMHelper.getElement((Element) getNode(), TOOL, true, true));
		}
		else {
			getChild(TOOL).setNodes(null, null);
		}
	}

	public AdminModel getAdminModel() {
		return (AdminModel) getChild(TOOL);
	}

	public BBPModel getBbpModel() {
		// The parent must be a ServerApplicationModel, or this cast fails.
		return ((ServerApplicationModel) getParentModel()).getBbpModel();
	}

	/**
	 * @return AbstractModel the attachment listener model
	 */
	public AbstractModel getAttachmentListenerModel() {
		return getChild(ATTACHMENT_LISTENER);
	}

	@Override
	/**
	 * We want to listen to attachments on our child models
	 */
	public boolean shouldNotifyChildrenOfNodeAttachment() {
		// Returning true lets the attachment-listener child above receive ancestorAttached and
		// ancestorDetached calls.
		return true;
	}
}
