package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A page of the new client application wizard on which the user selects the
 * type of client application to create.
 */
public class ChooseClientTypeWizardPage extends EasyWizardPage {

	/** Constant defining this class's copyright information */
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/** The rich button */
	private Button richClientButton;

	/** The web button */
	private Button webClientButton;

	/** Holds the type selected via the radio buttons */
	private String type;

	/** The next page */
	private ClientBasicsWizardPage nextPage;

	/** The BBP model */
	private BBPModel bbpModel;

	/** Model for the current client */
	private AbstractClientModel clientModel;

	/** Holds the available contexts */
	private List<String> availableContexts;

	/** Holds the context the page is being shown for */
	private String currentContext;

	/** Holds the selected contexts */
	private List<String> selectedContexts;

	/**
	 * Creates a new instance of <code>ChooseClientTypeWizardPage</code>.
	 *
	 * @param bbpModel
	 *            the BBP Model
	 * @param clientModel
	 *            model representing the current client
	 * @param availableContexts
	 *            The available clients for this BBP
	 * @param currentContext
	 *            The current context that the client is being created for
	 */
	public ChooseClientTypeWizardPage(final BBPModel bbpModel, final AbstractClientModel clientModel,
			final List<String> availableContexts, final String currentContext) {
		// The constructor only stores its inputs. No widgets or selected contexts exist until
		// doCreateControl runs.
		super(ChooseClientTypeWizardPage.class.getName(), "Add_Client_Application_context"); //$NON-NLS-1$
		setBbpModel(bbpModel);
		setClientModel(clientModel);
		setAvailableContexts(availableContexts);
		setCurrentContext(currentContext);
	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void doCreateControl(final Composite parent) {
		createComposite(parent);
		setDescription(BBPUiPlugin.getResourceString("chooseClientTypePage.description")); //$NON-NLS-1$
		setTitle(BBPUiPlugin.getResourceString("chooseClientTypePage.title")); //$NON-NLS-1$
	}

	/**
	 * This method initializes the composite for this panel
	 *
	 * @param parent
	 *            the parent
	 */
	private void createComposite(final Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		richClientButton = new Button(parent, SWT.RADIO);
		richClientButton.setText(BBPUiPlugin.getResourceString("chooseClientTypePage.rich")); //$NON-NLS-1$
		richClientButton.setLayoutData(GridDataFactory.fillDefaults().create());
		richClientButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// "Thick" and "Web" are the values setModelValues writes to the client model as
				// its client type.
				setType("Thick"); //$NON-NLS-1$
				getContainer().updateButtons();
			}
		});

		webClientButton = new Button(parent, SWT.RADIO);
		webClientButton.setText(BBPUiPlugin.getResourceString("chooseClientTypePage.web")); //$NON-NLS-1$
		webClientButton.setLayoutData(GridDataFactory.fillDefaults().create());
		webClientButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setType("Web"); //$NON-NLS-1$
				getContainer().updateButtons();
			}
		});

		// Set default radio button selection
		richClientButton.setSelection(true);
		// setSelection does not fire a selection event, so the default type has to be set here to
		// match the ticked button.
		setType("Thick"); //$NON-NLS-1$

		// When more than one context is available, the user chooses the target
		// platforms; the current context is always selected.
		if (getAvailableContexts().size() > 1) {
			final Group targetGroup = new Group(parent, SWT.NONE);
			targetGroup.setText(BBPUiPlugin.getResourceString("targetPlatforms")); //$NON-NLS-1$
			targetGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).create());
			targetGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).margins(5, 5).create());

			// One checkbox is made per available context, in the same order. Each listener
			// captures its index so the button maps back to its context.
			final Button[] targetButtons = new Button[getAvailableContexts().size()];

			for (int i = 0; i < getAvailableContexts().size(); i++) {
				final int index = i;
				targetButtons[i] = new Button(targetGroup, SWT.CHECK);
				targetButtons[i].setText(BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(getAvailableContexts().get(
						i)));
				targetButtons[i].setLayoutData(GridDataFactory.fillDefaults().create());

				// The current context's box is ticked and disabled, and it is added once so it can
				// never be removed. The other boxes start unticked and are added or removed only
				// as they are toggled.
				if (!getAvailableContexts().get(i).equals(getCurrentContext())) {
					targetButtons[i].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent e) {
							if (targetButtons[index].getSelection()) {
								getSelectedContexts().add(getAvailableContexts().get(index));
							} else {
								// List.remove(Object) drops the first matching entry, which is the
								// one added when the box was ticked.
								getSelectedContexts().remove(getAvailableContexts().get(index));
							}
						}
					});
				} else {
					targetButtons[i].setEnabled(false);
					targetButtons[i].setSelection(true);
					getSelectedContexts().add(getCurrentContext());
				}
			}
		} else {
			getSelectedContexts().add(getCurrentContext());
		}
	}

	/**
	 * Sets the values of this page and of the next page on the client model.
	 *
	 * @return IStatus indicating success or failure
	 */
	public IStatus setModelValues() {
		getClientModel().setClientType(getType());
		// getNextPage is called here rather than the field, so the basics page exists even if the
		// user never visited it. Its status is returned as this page's result.
		return ((ClientBasicsWizardPage) getNextPage()).setModelValues();
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		// The next page is built once and reused, so values entered on it survive moving back and
		// forward.
		if (nextPage == null) {
			nextPage = new ClientBasicsWizardPage("ClientBasicsPage", false, getBbpModel(), //$NON-NLS-1$
					getClientModel());
			nextPage.setWizard(getWizard());
		}
		return nextPage;
	}

	/**
	 * Get the type
	 *
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the type
	 *
	 * @param type
	 *            the type
	 */
	private void setType(final String type) {
		this.type = type;
	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
	 */
	@Override
	public boolean doIsPageComplete() {
		boolean complete = false;
		// The page is complete only while no message and no error message is showing. The type
		// always has a default, so nothing else is required.
		if (getMessage() == null && getErrorMessage() == null) {
			complete = true;
		}
		return complete;
	}

	/**
	 * Get the bbpModel
	 *
	 * @return the bbpModel
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * Set the bbpModel
	 *
	 * @param bbpModel
	 *            the bbpModel
	 */
	public void setBbpModel(final BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Nothing to do.
		return true;
	}

	/**
	 * Get the clientModel
	 *
	 * @return the clientModel
	 */
	public AbstractClientModel getClientModel() {
		return clientModel;
	}

	/**
	 * Set the clientModel
	 *
	 * @param clientModel
	 *            the clientModel
	 */
	public void setClientModel(final AbstractClientModel clientModel) {
		this.clientModel = clientModel;
	}

	/**
	 * @return the availableContexts
	 */
	private List<String> getAvailableContexts() {
		return availableContexts;
	}

	/**
	 * @param availableContexts
	 *            the availableContexts to set
	 */
	private void setAvailableContexts(final List<String> availableContexts) {
		this.availableContexts = availableContexts;
	}

	/**
	 * @return the currentContext
	 */
	private String getCurrentContext() {
		return currentContext;
	}

	/**
	 * @param currentContext
	 *            the currentContext to set
	 */
	private void setCurrentContext(final String currentContext) {
		this.currentContext = currentContext;
	}

	/**
	 * @return the selectedContexts
	 */
	public List<String> getSelectedContexts() {
		// The list is created on first use, so createComposite and the checkbox listeners can add
		// to it before anything else touches it.
		if (selectedContexts == null) {
			selectedContexts = new ArrayList<String>();
		}
		return selectedContexts;
	}
}
