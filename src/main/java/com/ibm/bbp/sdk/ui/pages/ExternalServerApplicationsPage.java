package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.WantsClientsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.InstallImageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.dialogs.TargetSelectionDialog;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.wizards.pages.ExternalServerApplicationBasicsWizardPage;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

/**
 * This page handles User Interactions with external server applications.
 * 
 */
public class ExternalServerApplicationsPage extends AbstractClientPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	public ExternalServerApplicationsPage(BBPContextEditor editor, String context) {
		super(editor, context);
		// displayHelp prefixes this ID with "com.ibm.bbp.doc.".
		setHelpID("External_Server_Applications_context"); //$NON-NLS-1$
	}

	@Override
	public AbstractClientsModel getClientsModel() {
		// Edits the external server application list, not the workstation list used by ClientPage.
		return getBbpModel().getExternalServerApplicationsModel();
	}

	@Override
	public WantsClientsModel getWantsClientsModel() {
		return getBbpModel().getWantsExternalServerApplicationsModel();
	}

	@Override
	public String getDescriptionText() {
		return BBPUiPlugin.getResourceString("externalServerPage.description"); //$NON-NLS-1$
	}

	@Override
	public String getNewLinkText() {
		return BBPUiPlugin.getResourceString("externalServerPage.newLink"); //$NON-NLS-1$
	}

	@Override
	public String getAddClientsText() {
		return BBPUiPlugin.getResourceString("externalServerPage.addApplication"); //$NON-NLS-1$
	}

	/**
	 * There is no try/catch here, so exceptions reach the caller instead of being logged.
	 */
	@Override
	public void doAddClient() {
		// create a list of all contexts
		List<String> allEditorContexts = getEditor().getAllEditorContexts();
		allEditorContexts.retainAll(BBPCoreUtilities.getAllBbpContexts());

		// create a new model
		AbstractClientModel clientModel = getClientsModel().createNewClientModel(getBbpModel());

		// The dialog is built even when the single-context check below skips opening it.
		TargetSelectionDialog dialog = new TargetSelectionDialog(getShell(), allEditorContexts, context);
		dialog.setDescription(BBPUiPlugin.getResourceString("externalServerPage.selectTargets")); //$NON-NLS-1$
		// ask for the target contexts unless there is only one
		if (allEditorContexts.size() == 1 || dialog.open() == Window.OK) {

			// create the wizard page for the basic application values
			ExternalServerApplicationBasicsWizardPage page = new ExternalServerApplicationBasicsWizardPage("clientBasics", false, //$NON-NLS-1$
					getBbpModel(), clientModel);

			// create and open wizard
			EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("externalServerWizardPage.addTitle"), null, //$NON-NLS-1$
					true) {
				{
					setHelpPluginName("com.ibm.bbp.doc");
				}
			};
			wizard.setFinishOnLastPageOnly(true);
			if (wizard.open() == Window.OK) {

				// add new node in the to the model
				getClientsModel().addChild("list", clientModel); //$NON-NLS-1$
				// Here the model is added to the list before its DOM element is created and bound.
				clientModel.setNodes(getClientsModel().getNode(), DOMHelper.createElement((Element) getClientsModel().getNode(),
						getClientsModel().getChildElementId(), true));

				// add the RichClient install image node
				InstallImageModel installImageModel = clientModel.getInstallImagesModel().getInstallImageModel();
				// External server applications always get a RichClient install image; there is no
				// web variant.
				installImageModel.getRichClientModel().setNodes(installImageModel.getNode(),
						DOMHelper.createElement((Element) installImageModel.getNode(), "RichClient", true)); //$NON-NLS-1$

				// add the contexts the user selected
				for (String context : dialog.getSelectedContexts()) {
					// Contexts are recorded only on the application, not on the wants model.
					clientModel.getContextsModel().addContext(context);
				}
				// Called after the nodes and contexts are in place.
				getClientsModel().handleAdd();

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
					// show the error and remove the new application
					MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("clientPage.clientNotCreated"), status.getMessage()); //$NON-NLS-1$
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
		}

	}

	@Override
	public void doEditClient(String clientId) {

		try {
			// Listeners are off while the wizard changes the model. They are turned back on in the
			// queued save below, when the wizard is cancelled, or in the catch.
			setValidationListenersActive(false);
			ExternalServerApplicationBasicsWizardPage page = new ExternalServerApplicationBasicsWizardPage("clientBasics", true, //$NON-NLS-1$
					getBbpModel(), getClientsModel().getClientModelById(clientId));

			EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("externalServerWizardPage.editTitle"), null, //$NON-NLS-1$
					true) {
				{
					setHelpPluginName("com.ibm.bbp.doc");
				}
			};
			wizard.setFinishOnLastPageOnly(true);
			if (wizard.open() == Window.OK) {

				IStatus status = page.setModelValues();

				if (!status.isOK()) {
					MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("clientPage.problemEditingClient"), status //$NON-NLS-1$
							.getMessage());
				}

				// save the changes
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Turned back on before the cache is cleared and validation is redone, so
						// that change is handled.
						setValidationListenersActive(true);
						refreshMainComposite();
						// Drops results cached before the edit, so handleValidationChange
						// recomputes from the edited values.
						getClientsModel().clearValidationCache();
						getClientsModel().handleValidationChange(null);
						getEditor().doSave(null);
					}
				});
			} else {
				setValidationListenersActive(true);
			}
		} catch (Exception e) {
			BBPUiPlugin.getDefault().logException(e);
			// Restored after a failure so the page keeps validating.
			setValidationListenersActive(true);
		}
	}

	@Override
	public String getEditLinkText() {
		return BBPUiPlugin.getResourceString("externalServerPage.editLink"); //$NON-NLS-1$
	}

}
