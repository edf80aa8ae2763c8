package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.WantsClientsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.InstallImageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.wizards.pages.ChooseClientTypeWizardPage;
import com.ibm.bbp.sdk.ui.wizards.pages.ClientBasicsWizardPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The page responsible for adding client applications to an editor context
 * 
 */
public class ClientPage extends AbstractClientPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

	public ClientPage(BBPContextEditor editor, String context) {
		super(editor, context);
		setHelpID("Client_Applications_context"); //$NON-NLS-1$
	}

	/**
	 * Returns the ClientsModel this page edits.
	 */
	@Override
	public AbstractClientsModel getClientsModel() {
		// This page edits the workstation application list. ExternalServerApplicationsPage edits a
		// different list through the same base class.
		return getBbpModel().getWorkstationApplicationsModel();
	}

	@Override
	public WantsClientsModel getWantsClientsModel() {
		return getBbpModel().getWantsClientsModel();
	}

	@Override
	public String getDescriptionText() {
		return BBPUiPlugin.getResourceString("clientPage.description"); //$NON-NLS-1$
	}

	@Override
	public String getNewLinkText() {
		return BBPUiPlugin.getResourceString("clientPage.addNewClient"); //$NON-NLS-1$
	}

	@Override
	public String getAddClientsText() {
		return BBPUiPlugin.getResourceString("clientPage.addClients"); //$NON-NLS-1$
	}

	@Override
	public void doAddClient() {
		try {
			// create a list of all contexts
			List<String> allEditorContexts = getEditor().getAllEditorContexts();
			// Keeps only the editor contexts that are also BBP contexts, so the wizard offers just
			// those.
			allEditorContexts.retainAll(BBPCoreUtilities.getAllBbpContexts());

			// create a new model
			AbstractClientModel clientModel = getClientsModel().createNewClientModel(getBbpModel());

			// create the wizard page to choose which type of client to create
			// also handles chooseing the context to use for the client
			ChooseClientTypeWizardPage page = new ChooseClientTypeWizardPage(getBbpModel(), clientModel, allEditorContexts, context);

			// create and open wizard
			EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("clientPage.addClientTitle"), //$NON-NLS-1$
					null, true) {
				{
					// This runs during construction, before the wizard is opened.
					setHelpPluginName("com.ibm.bbp.doc");
				}
			};
			// Finish is enabled only on the last wizard page.
			wizard.setFinishOnLastPageOnly(true);
			if (wizard.open() == Window.OK) {

				// add new node in the to the model
				Node node = DOMHelper.createElement((Element) getClientsModel().getNode(), getClientsModel().getChildElementId(), true);
				getClientsModel().addChild("list", clientModel); //$NON-NLS-1$
				// The DOM element is created and the model is added to the list before the model
				// is bound to that element.
				clientModel.setNodes(getClientsModel().getNode(), node);

				// determine how to add the appropriate install image
				InstallImageModel installImageModel = clientModel.getInstallImagesModel().getInstallImageModel();
				// Any type other than "Thick" gets a WebClient image. Exactly one install image
				// node is created either way.
				if (page.getType().equals("Thick")) { //$NON-NLS-1$
					// add the RichClient node if the user selected a thick client
					installImageModel.getRichClientModel().setNodes(installImageModel.getNode(),
							DOMHelper.createElement((Element) installImageModel.getNode(), "RichClient", true)); //$NON-NLS-1$
				} else {
					// add the WebClient node if the user selected a web client
					installImageModel.getWebClientModel().setNodes(installImageModel.getNode(),
							DOMHelper.createElement((Element) installImageModel.getNode(), "WebClient", true)); //$NON-NLS-1$
				}

				// add the contexts the user selected
				for (String context : page.getSelectedContexts()) {
					// Each selected context is recorded both on the new client and on the
					// wants-clients model.
					clientModel.getContextsModel().addContext(context);
					getWantsClientsModel().getContextsModel().addContext(context);
				}

				// set model values and handle any errors
				IStatus status = page.setModelValues();
				if (status.isOK()) {
					// tell validation to be redone on what it saw, then save
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							getClientsModel().validate();
							getClientsModel().handleListChange(null);
							getEditor().doSave(null);
						}
					});
				} else {
					// show the error and remove the new client
					MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("clientPage.clientNotCreated"), status.getMessage()); //$NON-NLS-1$
					// Removes the client added above, using this page's context.
					getClientsModel().removeClientModel(clientModel, context);
					// save the changes
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							refreshMainComposite();
							getEditor().doSave(null);
						}
					});
				}
			}
		} catch (Exception e1) {
			// Every exception is only logged. Model changes made before the failure are kept.
			BBPUiPlugin.getDefault().logException(e1);
		}
	}

	@Override
	public void doEditClient(String clientId) {
		try {
			// The wizard edits the existing client model found by its ID.
			ClientBasicsWizardPage page = new ClientBasicsWizardPage("ClientBasicsPage", true, getBbpModel(), getClientsModel() //$NON-NLS-1$
					.getClientModelById(clientId));

			EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("clientPage.editClientTitle"), null, true) { //$NON-NLS-1$
				{
					setHelpPluginName("com.ibm.bbp.doc");
				}
			};

			wizard.setFinishOnLastPageOnly(true);
			if (wizard.open() == Window.OK) {
				IStatus status = page.setModelValues();

				// The refresh and save below run whether or not the status is OK.
				if (!status.isOK()) {
					MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("clientPage.problemEditingClient"), status //$NON-NLS-1$
							.getMessage());
				}

				// save the changes
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						refreshMainComposite();
						getEditor().doSave(null);
					}
				});
			}
		} catch (Exception e1) {
			BBPUiPlugin.getDefault().logException(e1);
		}
	}

	@Override
	public String getEditLinkText() {
		return BBPUiPlugin.getResourceString("clientPage.editClient"); //$NON-NLS-1$
	}

}
