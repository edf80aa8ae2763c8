package com.ibm.bbp.sdk.models.bbpdescriptor.clients.base;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.models.AbstractListModel;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a list of client models which is represented within
 * the BBP descriptor as a Clients element.
 * 
 */
public abstract class AbstractClientsModel extends AbstractListModel {
	public static final String copyright = "(C) Copyright Example Vendor 2009.";

	public abstract String getChildElementId();
	public abstract String getBaseId();
	public abstract AbstractClientModel createNewClientModel(BBPModel bbpModel);

	/*
	 * Add a new client model for each client contained in the BBP descriptor
	 * file.
	 */
	@Override
	protected void setupModel() {
		AbstractClientModel clientModel;
		// The list is emptied first so that a repeated setup does not add duplicate client models.
		removeChildren("list");

		if (isActive()) {
			NodeList nodeList = getNode().getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);

				// Only child elements with the client element name become models. Text and other
				// nodes are skipped.
				if (node.getNodeName().equals(getChildElementId())) {
					clientModel = createNewClientModel(getBbpModel());
					// The model is added before its nodes are set, so that its setup can reach
					// this list through getParentModel when it generates an id.
					addChild("list", clientModel);
					clientModel.setNodes(getNode(), node);
				}
			}
		}
	}

	public BBPModel getBbpModel() {
		return (BBPModel) getParentModel();
	}
	
	/**
	 * Every occurrence of the base id is stripped, treated as a regular expression, and the rest
	 * is parsed. The result is one more than the highest number found, or 1 when none parse. For
	 * example, B1, B3 and Bx give B4.
	 */
	public String generateId() {
		String TAG = getBaseId();
		int largestClientNumber = 1;

		Vector<AbstractClientModel> children = getChildren("list");
		for (AbstractClientModel child : children) {
			String clientNumber = child.getClientId().replaceAll(TAG, "");
			try {
				int num = Integer.parseInt(clientNumber);
				if (num >= largestClientNumber) {
					largestClientNumber = num + 1;
				}
			} catch (NumberFormatException e) {
				/*
				 * If the current Id cannot be parsed, it is ignored.
				 */
			}
		}
		return TAG + largestClientNumber;
	}

	/**
	 * Given that the IDs are always provisioned with this pattern, we can be
	 * assured that there will be only one workstation client with this ID in
	 * the descriptor. Returns the Client Model with the current Id.
	 * 
	 * @param id
	 *            of the client
	 * @return Client model with the specified id.
	 */
	public AbstractClientModel getClientModelById(String id) {
		// Returns the first match, or null when no client has the id.
		AbstractClientModel model = null;

		Vector<AbstractClientModel> children = getChildren();
		for (AbstractClientModel child : children) {
			String workstationId = (String) child.getChild(AbstractClientModel.CLIENT_ID).getValue();
			if (workstationId.equals(id)) {
				model = child;
				break;
			}
		}
		return model;
	}

	/**
	 * This method is responsible for removing the client model from the
	 * descriptor. In addition to removing the model, the client's folder in the
	 * clientPayload directory of the BBP project is also removed. The
	 * corresponding Bundle strings are also removed from the bundle.
	 * 
	 * @param clientModel
	 *            the client model that is to be removed from the descriptor
	 * @param context
	 *            the context to remove from the client model
	 */
	public void removeClientModel(AbstractClientModel clientModel, String context) {
		// Only the given context is removed. The folder, bundle strings and node are deleted only
		// once the client has no contexts left.
		clientModel.getContextsModel().removeContext(context);
		clientModel.reprovisionSelf();

		if (!clientModel.getContextsModel().hasAnyContexts()) {
			IProject project = getBbpModel().getProject();
			String osLocation = project
					.getFile("bbp/clientPayload/" + clientModel.getClientId())
					.getLocation().toOSString();
			BBPCoreUtilities.removeDir(osLocation);

			clientModel.getClientNameModel().removeSelfFromBundle();
			clientModel.getClientDescriptionModel().removeSelfFromBundle();
			clientModel.detachNode();
			removeChild("list", clientModel);
			BBPCoreUtilities.refreshProject(project);
		}

		// Validation and change notification run even when the client is kept.
		validate();
		handleContentChange(null);
		handleListChange(null);
	}
	
	/**
	 * Determines if any client model in the given context is not hidden.
	 * 
	 * @return
	 */
	public boolean hasVisibleClients(String context) {
		// Returns false when no client has the context.
		boolean hasVisibleClients = false;

		Vector<AbstractClientModel> children = getChildren("list");
		for (AbstractClientModel child : children) {
			if (child.getContextsModel().hasContext(context)) {
				hasVisibleClients |= !child.isHidden();
			}
		}
		return hasVisibleClients;
	}

}
