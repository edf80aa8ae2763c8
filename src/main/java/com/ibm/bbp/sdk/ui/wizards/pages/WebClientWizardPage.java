/*
 * Lets the user give a web client its URL in one of three ways and pick its supported browsers.
 * The URL can be typed as a static URL, chosen as a variable URL from the integration bus, or
 * built as a dynamic URL from protocol, host, port and path. The constructor picks the starting
 * URL type from the model, and doCreateControl builds controls whose listeners keep the urlType,
 * staticUrl, variableUrl and browser flags current and call updateButtons. doIsPageComplete checks
 * only the selected URL type plus the browser choice. setModelValues writes the state back,
 * attaching the chosen URL element and detaching the other two.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.BrowserModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WebClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.DynamicURLModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.UrlGroup;
import com.ibm.bbp.sdk.ui.viewers.URLViewerFilter;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusAddress;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.common.Ipv6Utils;
import com.ibm.jsdt.eclipse.ui.UiUtils;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.ComponentIntegrationBusLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a wizard page that allows the user to edit an existing web client-based or create
 * a new web client-based component.
 *
 */
public class WebClientWizardPage extends EasyWizardPage {
	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009.";

	/**
	 * Supplies the bus that variable URLs are looked up in and that the label provider and URL
	 * filter are built from.
	 */
	private BBPModel bbpModel;

	/**
	 * Grid columns of the page body; the static row fills them with radio, text field and a
	 * two-column filler label.
	 */
	private static final int NUM_COLUMNS = 4;

	/**
	 * The three mutually exclusive ways a URL can be given; exactly one is selected at a time.
	 */
	private enum URLType {STATIC, VARIABLE, DYNAMIC}

	/**
	 * Root of every model access here; getWebClientModel walks from it to the web client model, so
	 * it must be set before controls are built.
	 */
	private AbstractClientModel clientModel;
	/**
	 * When false the browser boxes start checked and availability contexts come from the client
	 * type page rather than from the client model.
	 */
	private boolean editMode;
	private boolean internetExplorerSupported;
	private boolean firefoxSupported;
	private DecoratedTextField staticText;
	private DecoratedTextField variableText;
	private Composite variableButtonComposite;
	private UrlGroup urlGroup;
	/**
	 * Holds the formatted bus address of the chosen variable, not the label shown in variableText.
	 */
	private String variableUrl;
	private String staticUrl;
	/**
	 * Stays null until set; getUrlType then treats it as STATIC.
	 */
	private URLType urlType;
	private ComponentIntegrationBusLabelProvider labelProvider;
	/**
	 * Page name given to the bus attribute selection page in the temporary URL picker wizard.
	 */
	private static final String BUS_VIEWER_PAGE_NAME = "addSharedData";

	public WebClientWizardPage(String pageName, boolean editMode, BBPModel bbpModel, AbstractClientModel clientModel) {
		super(pageName, "Add_Client_Application_Web_context");

		setBbpModel(bbpModel);
		setClientModel(clientModel);
		this.editMode = editMode;
		// The first of static, variable, dynamic that is both attached and active wins; if none
		// is, or no client model was given, the type later defaults to STATIC.
		if (clientModel != null) {
			if (getStaticURLModel().isAttached() && getStaticURLModel().isActive()) {
				setUrlType(URLType.STATIC);
			} else if (getVariableURLModel().isAttached() && getVariableURLModel().isActive()) {
				setUrlType(URLType.VARIABLE);
			} else if ((getDynamicURLModel().isAttached() && getDynamicURLModel().isActive())) {
				setUrlType(URLType.DYNAMIC);
			}
		}
		setTitle(BBPUiPlugin.getResourceString("webClientPage.title"));
		setDescription(BBPUiPlugin.getResourceString("webClientPage.description"));
	}

	/**
	 * Builds a single filling composite with the URL section above the browser group.
	 */
	public void doCreateControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Composite customComposite = new Composite(parent, SWT.NONE);
		customComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
		customComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		createUrlPart(customComposite);

		createBrowsersPart(customComposite);

		// Runs once after all fields hold their initial model values so the wizard buttons and
		// messages match them from the start.
		updateButtons();
	}

	/**
	 * Creates the three radio rows, loads current values only for the selected type, and wires
	 * listeners so every change refreshes completion state and field enablement.
	 */
	private void createUrlPart(Composite customComposite) {
		int fieldWidth = 350;

		Button staticButton = new Button(customComposite, SWT.RADIO);
		staticButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.staticURL"));

		staticText = new DecoratedTextField(customComposite, SWT.BORDER);
		staticText.setLayoutData(GridDataFactory.fillDefaults().hint(fieldWidth, SWT.DEFAULT).create());
		staticText.setRequired(true);
		// Only the selected type is filled from the model; the other fields start empty.
		if (getUrlType().equals(URLType.STATIC)) {
			// This item is currently selected
			staticButton.setSelection(true);
			setStaticUrl((String) getStaticURLModel().getValue());
			staticText.setText(getStaticUrl());
		}

		// Empty filler spanning the last two columns so the variable row starts on a new grid
		// line.
		Label fillLabel = new Label(customComposite, SWT.NONE);
		fillLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

		// The variable URL radio button and the variable text field
		Button variableButton = new Button(customComposite, SWT.RADIO);
		variableButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.variableURL"));

		// Read-only because its text is the attribute label; the real value is set only through
		// the Set and Clear buttons.
		variableText = new DecoratedTextField(customComposite, SWT.READ_ONLY | SWT.BORDER);
		variableText.setLayoutData(GridDataFactory.fillDefaults().hint(fieldWidth, SWT.DEFAULT).create());
		variableText.setRequired(true);
		if (getUrlType().equals(URLType.VARIABLE)) {
			// This item is currently selected
			variableButton.setSelection(true);
			setVariableUrl((String) getVariableURLModel().getValue());
			// Maps the stored variable back to its bus attribute to show a readable label; if no
			// attribute matches, the field stays empty.
			BusMemberAttribute attribute =
					AbstractBusConsumerModel.getBusMemberAttributeForVariable(getVariableUrl(), getBbpModel().getBus());
			if (attribute != null) {
				variableText.setText(getLabelProvider().getText(attribute));
			}
		}

		variableButtonComposite = new Composite(customComposite, SWT.NONE);
		variableButtonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
		variableButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

		Button setVariableButton = new Button(variableButtonComposite, SWT.PUSH);
		setVariableButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.set"));
		setVariableButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Opens a one-page wizard for picking a URL attribute, but only when the external server
		// application's URLS attribute has providers in the current availability context.
		setVariableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This button brings up a Bus wizard

				// Create a simple wizard as a holder for the Bus address page
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};

				AvailabilityContext context = getAvailabilityContext();
				String memberType = "com.ibm.jsdt.eclipse.bustypes.ExternalServerApplication"; //$NON-NLS-1$
				String memberId = "defaultInstance"; //$NON-NLS-1$
				// Assumes the bus has this member and that it has a URLS attribute; both lookups
				// are dereferenced without checks.
				BusMember externalServerAppMember = getBbpModel().getBus().getBusMember(memberType, memberId);
				//	 obtain the attribute
				BusMemberAttribute attrib = externalServerAppMember.getBusMemberAttributeById("URLS"); //$NON-NLS-1$
				//	 and see if it has providers in this context
				boolean hasUrl = attrib.hasProviders(context);

				if (hasUrl) {

					// Preselects the attribute matching the variable URL stored in the model, not
					// any value chosen earlier on this page.
					BusMemberAttribute initialSelection =
							AbstractBusConsumerModel.getBusMemberAttributeForVariable((String) getVariableURLModel().getValue(),
									getBbpModel().getBus());

					BusAttributeSelectionPage basp = new BusAttributeSelectionPage(BUS_VIEWER_PAGE_NAME,
							"com.ibm.bbp.doc.Add_url_context", //$NON-NLS-1$
							BBPUiPlugin.getResourceString("selectUrl"), BBPUiPlugin.getResourceString("selectExistingUrl"),
							getBbpModel().getBus(), new URLViewerFilter(getBbpModel().getBus()), false, initialSelection);
					wizard.addPage(basp);
					wizard.setWindowTitle(BBPUiPlugin.getResourceString("urlSelection"));
					WizardDialog dialog = new WizardDialog(getShell(), wizard);
					int rc = dialog.open();

					if (rc == Window.OK) {
						String rawAddress = basp.getSelectedAddress();
						String[] addressTokens = BusAddress.splitAddressString(rawAddress);
						// Only a three-part address is applied; any other shape leaves the
						// previous choice unchanged.
						if (addressTokens.length == 3) {
							// The address is in the form memberType.memberId.attributeId
							BusMember member = getBbpModel().getBus().getBusMember(addressTokens[0], addressTokens[1]);
							BusMemberAttribute attribute = member.getBusMemberAttributeById(addressTokens[2]);

							// Store the selected address in its formatted bus address form
							// and show the attribute's label in the variable URL field
							setVariableUrl(AbstractBusConsumerModel.createFormattedBusAddress(rawAddress));
							variableText.setText(getLabelProvider().getText(attribute));
						}
					}

				} else {
					// No URL on the server!  we should tell the user
					MessageDialog.openInformation(getShell(),
							BBPUiPlugin.getResourceString("advancedAdmin.noUrlTitle"), //$NON-NLS-1$
							BBPUiPlugin.getResourceString("advancedAdmin.noUrlMessage")); //$NON-NLS-1$
				}

			}
		});

		Button clearVariableButton = new Button(variableButtonComposite, SWT.PUSH);
		clearVariableButton.setText(BBPUiPlugin.getResourceString("clear"));
		clearVariableButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Clearing both makes doIsPageComplete report a missing URL while the variable type is
		// selected.
		clearVariableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setVariableUrl("");
				variableText.setText("");
			}

		});

		Button buildButton = new Button(customComposite, SWT.RADIO);
		buildButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.dynamicURL"));
		buildButton.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS, 1).create());
		buildButton.setSelection(getUrlType().equals(URLType.DYNAMIC));

		// Collects every label text used beside the dynamic URL fields so one width hint can be
		// computed for all of them.
		List<String> labelList = new ArrayList<String>() {{
			add(BBPUiPlugin.getResourceString("advancedAdmin.variableURL"));
			add(BBPUiPlugin.getResourceString("advancedAdmin.set"));
			add(BBPUiPlugin.getResourceString("advancedAdmin.dynamicURL"));
			addAll(UrlGroup.getLabelTextList());
		}};
		// The width is measured with the filler label as the reference control and passed to
		// UrlGroup as its label width.
		int labelWidth = UiUtils.determineControlWidthHint(labelList.toArray(new String[]{}), fillLabel);

		// The dynamic fields are always filled from the model, even when another type is selected,
		// so switching to dynamic shows stored values.
		String protocol = getDynamicURLModel().getSchemaModel().getText();
		String hostname = (String) getDynamicURLModel().getAuthorityModel().getHostModel().getValue();
		String port = (String) getDynamicURLModel().getAuthorityModel().getPortModel().getValue();
		String path = getDynamicURLModel().getPathModel().getText();
		urlGroup = new UrlGroup(customComposite, SWT.NONE, protocol, hostname, port, path, getBbpModel().getBus(), false, labelWidth,
				fieldWidth);
		urlGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(15, 0).span(NUM_COLUMNS, 1).create());
		// Any change inside the URL group re-runs page validation.
		urlGroup.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateButtons();
			}
		});

		// Keeps staticUrl in step with the text field; setModelValues writes staticUrl, not the
		// widget text.
		staticText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setStaticUrl(staticText.getText());
				updateButtons();
			}
		});
		// Only revalidates; variableUrl is changed by the Set and Clear buttons, not by this
		// field.
		variableText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});

		// Prepare and add a single listener that will handle selection events from all 3 radio buttons
		SelectionAdapter radioButtonListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Find out which radio button was selected and set the url type to match
				Button sourceButton = (Button) e.getSource();
				// Radio buttons also fire for the button losing selection; acting only on the
				// newly selected one avoids a wrong type.
				if (sourceButton.getSelection()) {

					if (sourceButton == staticButton) {
						setUrlType(URLType.STATIC);
					} else if (sourceButton == variableButton) {
						setUrlType(URLType.VARIABLE);
					} else if (sourceButton == buildButton) {
						setUrlType(URLType.DYNAMIC);
					}

					// and update the completion status of the dialog
					updateUrlEnablement();
					updateButtons();

				}
			}

		};

		staticButton.addSelectionListener(radioButtonListener);
		variableButton.addSelectionListener(radioButtonListener);
		buildButton.addSelectionListener(radioButtonListener);

		// Applies the initial enablement so only the starting type's fields are editable.
		updateUrlEnablement();
	}

	/**
	 * Builds one check box per browser; each box's state is mirrored into a flag that
	 * setModelValues and doIsPageComplete read.
	 */
	private void createBrowsersPart(Composite customComposite) {
		Group group = new Group(customComposite, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS, 1).align(SWT.FILL, SWT.BEGINNING).create());
		group.setText(BBPUiPlugin.getResourceString("webClientPage.supportedBrowsers"));

		final Button internetExplorerButton = new Button(group, SWT.CHECK);
		internetExplorerButton.setLayoutData(GridDataFactory.fillDefaults().create());
		internetExplorerButton.setText(BBPUiPlugin.getResourceString("webClientPage.ie6"));
		BrowserModel internetExplorerModel = getWebClientModel().getSupportedBrowsersModel().getModelByBrowser("IE");
		// For a new component, !editMode makes the box start checked; in edit mode it is checked
		// only when the browser model is both active and attached.
		internetExplorerButton.setSelection(!editMode || (internetExplorerModel.isActive() && internetExplorerModel.isAttached()));
		setInternetExplorerSupported(internetExplorerButton.getSelection());
		internetExplorerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setInternetExplorerSupported(internetExplorerButton.getSelection());
				updateButtons();
			}
		});

		final Button firefoxButton = new Button(group, SWT.CHECK);
		firefoxButton.setLayoutData(GridDataFactory.fillDefaults().create());
		firefoxButton.setText(BBPUiPlugin.getResourceString("webClientPage.firefox2"));
		BrowserModel firefoxModel = getWebClientModel().getSupportedBrowsersModel().getModelByBrowser("Firefox");
		firefoxButton.setSelection(!editMode || (firefoxModel.isActive() && firefoxModel.isAttached()));
		setFirefoxSupported(firefoxButton.getSelection());
		firefoxButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setFirefoxSupported(firefoxButton.getSelection());
				updateButtons();
			}
		});
	}

	/**
	 * Enables the widgets of the selected type and disables the rest, including the Set and Clear
	 * buttons and the whole URL group.
	 */
	private void updateUrlEnablement() {
		boolean enableStatic = getUrlType().equals(URLType.STATIC);
		boolean enableVariable = getUrlType().equals(URLType.VARIABLE);
		boolean enableDynamic = getUrlType().equals(URLType.DYNAMIC);

		// Enable only the fields of the selected URL type
		staticText.setEnabled(enableStatic);

		variableText.setEnabled(enableVariable);
		BBPCoreUtilities.enableComposite(variableButtonComposite, enableVariable);

		BBPCoreUtilities.enableComposite(urlGroup, enableDynamic);
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	/**
	 * Writes page state into the descriptor and always returns OK; validation is left to
	 * doIsPageComplete.
	 */
	public IStatus setModelValues() {
		IStatus status = Status.OK_STATUS;

		if (getUrlType().equals(URLType.STATIC)) {

			// A URL model with no DOM node gets a new element created under its parent before it
			// can be attached.
			if (getStaticURLModel().getNode() == null) {
				getStaticURLModel().setNodes(getStaticURLModel().getParent(),
						DOMHelper.createElement((Element) getStaticURLModel().getParent(), "StaticURL", true));
			}
			// Attaching the chosen element and detaching the other two keeps only one URL form in
			// the descriptor.
			getStaticURLModel().attachNode();
			getVariableURLModel().detachNode();
			getDynamicURLModel().detachNode();

			// Finally set the static URL value
			getStaticURLModel().setValue(getStaticUrl());

		} else if (getUrlType().equals(URLType.VARIABLE)) {

			if (getVariableURLModel().getNode() == null) {
				getVariableURLModel().setNodes(getVariableURLModel().getParent(),
						DOMHelper.createElement(
								(Element) getVariableURLModel().getParent(),
								"VariableURL", true));
			}
			getVariableURLModel().attachNode();
			getStaticURLModel().detachNode();
			getDynamicURLModel().detachNode();

			// Finally set the variable URL value
			getVariableURLModel().setValue(getVariableUrl());

		} else if (getUrlType().equals(URLType.DYNAMIC)) {

			if (getDynamicURLModel().getNode() == null) {
				getDynamicURLModel().setNodes(getDynamicURLModel().getParent(),
						DOMHelper.createElement((Element) getDynamicURLModel().getParent(), "DynamicURL", true));
			}
			getDynamicURLModel().attachNode();
			getStaticURLModel().detachNode();
			getVariableURLModel().detachNode();

			// Finally set the dynamic URL values
			getDynamicURLModel().getSchemaModel().setValue(getProtocol());
			getDynamicURLModel().getAuthorityModel().getHostModel().setValue(getHost());
			getDynamicURLModel().getAuthorityModel().getPortModel().setValue(getPort());
			getDynamicURLModel().getPathModel().setValue(getPath());

		}

		// Both browser models are synced on every call, whichever URL type is selected.
		setBrowserModel(getWebClientModel().getSupportedBrowsersModel().getModelByBrowser("IE"),
				isInternetExplorerSupported());
		setBrowserModel(getWebClientModel().getSupportedBrowsersModel().getModelByBrowser("Firefox"), isFirefoxSupported());

		return status;
	}

	/**
	 * A selected browser whose model is not both attached and active gets a new Browser element
	 * with its name as text; an unselected browser's model is detached and unbound only when
	 * active.
	 */
	private void setBrowserModel(BrowserModel model, boolean selected) {
		if (selected) {
			if (!model.isAttached() || !model.isActive()) {
				Node parentNode = getWebClientModel().getSupportedBrowsersModel().getNode();
				// Create a new Browser element under the supported browsers node
				Element element = DOMHelper.createElement((Element) parentNode, "Browser", true);
				DOMHelper.setElementText(element, model.getBrowser());
				model.setNodes(parentNode, element);
			}
		} else {
			if (model.isActive()) {
				model.detachNode();
				model.setNodes(null, null);
			}
		}
	}

	/**
	 * Fixed client type identifier for this page.
	 */
	public String getType() {
		return "Web";
	}

	/**
	 * Validates only the selected URL type, then requires at least one browser; a missing URL
	 * shows an info message, while a bad URL sets an error.
	 */
	public boolean doIsPageComplete() {
		boolean isPageComplete = true;

		setErrorMessage(null);
		setMessage(null);

		if (getUrlType().equals(URLType.STATIC)) {
			staticText.setError(false);

			String url = staticText.getText();
			if (url.trim().length() == 0) {
				isPageComplete = false;
				setMessage(BBPUiPlugin.getResourceString("webClientPage.noURL"));
			} else {
				// A non-null message from the validator is the error text; null means the URL
				// passed.
				String message = Ipv6Utils.validateURL(url);

				isPageComplete = (message == null);

				if (!isPageComplete) {
					setErrorMessage(message);
					staticText.setError(true);
				}

			}
		} else if (getUrlType().equals(URLType.VARIABLE)) {
			variableText.setError(false);

			if (getVariableUrl().trim().length() == 0) {
				isPageComplete = false;
				setMessage(BBPUiPlugin.getResourceString("webClientPage.noURL"));
			} else {
				// Verify that this URL still has providers in this client context
				isPageComplete = AbstractBusConsumerModel.doesVariableHaveProviders(getVariableUrl(), getBbpModel().getBus(),
						getAvailabilityContext());

				if (!isPageComplete) {
					setErrorMessage(BBPUiPlugin.getResourceString("webClientPage.portDoesNotExist"));
					variableText.setError(true);
				}

			}

		} else if (getUrlType().equals(URLType.DYNAMIC)) {
			// Statuses are scanned in field order: the first error is shown and stops the scan,
			// and a warning is shown only if no message is set yet; for a protocol warning and a
			// host error, the message shows the protocol warning and the error shows the host
			// error.
			if (!urlGroup.isValid()) {
				IStatus[] statusList =
						new IStatus[]{urlGroup.getProtocolStatus(), urlGroup.getHostStatus(), urlGroup.getPortStatus(),
								urlGroup.getUrlPathStatus()};
				for (IStatus status : statusList) {
					if (!status.isOK()) {
						if (status.getSeverity() == IStatus.ERROR) {
							setErrorMessage(status.getMessage());
							isPageComplete = false;
							break;
						} else if (getMessage() == null) {
							setMessage(status.getMessage());
						}
						isPageComplete = false;
					}
				}
			}
		}

		// Make sure at least one browser is selected
		if (isPageComplete && !isInternetExplorerSupported() && !isFirefoxSupported()) {
			setErrorMessage(BBPUiPlugin.getResourceString("webClientPage.noBrowser"));
			isPageComplete = false;
		}

		return isPageComplete;
	}

	/**
	 * True for any non-null, non-empty string; a string of spaces counts as set.
	 */
	private boolean isVariableSet(String variable) {
		if (variable != null && !variable.equals("")) {
			return true;
		}
		return false;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}

	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Nothing to finish here; model changes are made through setModelValues.
	 */
	public boolean performFinish() {
		return true;
	}

	public AbstractClientModel getClientModel() {
		return clientModel;
	}

	public void setClientModel(AbstractClientModel clientModel) {
		this.clientModel = clientModel;
	}

	private AbstractModel getStaticURLModel() {
		return getWebClientModel().getStaticURLModel();
	}

	private AbstractModel getVariableURLModel() {
		return getWebClientModel().getVariableURLModel();
	}

	public DynamicURLModel getDynamicURLModel() {
		return getWebClientModel().getDynamicURLModel();
	}

	/**
	 * Walks client model, install images, install image to the web client model; each step is
	 * dereferenced, so none of them may be null.
	 */
	public WebClientModel getWebClientModel() {
		return getClientModel().getInstallImagesModel().getInstallImageModel().getWebClientModel();
	}

	/**
	 * Returns an empty string until the URL group exists; the same holds for the path, port and
	 * protocol getters below.
	 */
	public String getHost() {
		String host = "";
		if (urlGroup != null) {
			host = urlGroup.getHost();
		}
		return host;
	}

	public String getPath() {
		String path = "";
		if (urlGroup != null) {
			path = urlGroup.getUrlPath();
		}
		return path;
	}

	public String getPort() {
		String port = "";
		if (urlGroup != null) {
			port = urlGroup.getPort();
		}
		return port;
	}

	public String getProtocol() {
		String protocol = "";
		if (urlGroup != null) {
			protocol = urlGroup.getProtocol();
		}
		return protocol;
	}

	public boolean isFirefoxSupported() {
		return firefoxSupported;
	}

	public void setFirefoxSupported(boolean firefoxSupported) {
		this.firefoxSupported = firefoxSupported;
	}

	public boolean isInternetExplorerSupported() {
		return internetExplorerSupported;
	}

	public void setInternetExplorerSupported(boolean internetExplorerSupported) {
		this.internetExplorerSupported = internetExplorerSupported;
	}

	/**
	 * Lazily falls back to STATIC so callers never see null.
	 */
	private URLType getUrlType() {
		if (urlType == null) {
			urlType = URLType.STATIC;
		}
		return urlType;
	}

	private void setUrlType(URLType urlType) {
		this.urlType = urlType;
	}

	/**
	 * Lazily turns null into an empty string so trim and length checks in doIsPageComplete are
	 * safe.
	 */
	private String getVariableUrl() {
		if (variableUrl == null) {
			variableUrl = "";
		}
		return variableUrl;
	}

	private void setVariableUrl(String variableUrl) {
		this.variableUrl = variableUrl;
	}

	/**
	 * Same lazy empty-string default as getVariableUrl, used when filling and saving the static
	 * URL.
	 */
	private String getStaticUrl() {
		if (staticUrl == null) {
			staticUrl = "";
		}
		return staticUrl;
	}

	private void setStaticUrl(String staticUrl) {
		this.staticUrl = staticUrl;
	}

	/**
	 * Created on first use because it needs the bus from bbpModel.
	 */
	private ComponentIntegrationBusLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new ComponentIntegrationBusLabelProvider(getBbpModel().getBus());
		}
		return labelProvider;
	}

	/**
	 * In edit mode the contexts come from the client model; otherwise from the client type page,
	 * looked up in the wizard by its class name, which must therefore be present.
	 */
	private AvailabilityContext getAvailabilityContext() {
		AvailabilityContext context = null;

		if (editMode) {
			context = new AvailabilityContext(getClientModel().getContextsModel().getContextList().toArray(new String[]{}));
		} else {
			ChooseClientTypeWizardPage page =
					(ChooseClientTypeWizardPage) getWizard().getPage(ChooseClientTypeWizardPage.class.getName());
			context = new AvailabilityContext(page.getSelectedContexts().toArray(new String[]{}));
		}

		return context;
	}

}
