package com.ibm.bbp.sdk.ui.customcomposites;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.DynamicURLModel;
import com.ibm.bbp.sdk.models.validator.ExternalServerHostnamePortConflictValidator;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.viewers.HostnameViewerFilter;
import com.ibm.bbp.sdk.ui.viewers.URLPortViewerFilter;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.ComponentIntegrationBusLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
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

/**
 * A UI widget used to display a group of fields that build up a URL, including
 * protocol, host, port, and path.
 */
@SuppressWarnings("restriction")
public class UrlGroup extends Composite {
    private static final String copyright = "(C) Copyright Example Holdings 2009, 2010."; //$NON-NLS-1$
    
    /** Composite providing the UI element to specify the protocol */
    private BBPComboComposite protocolComposite;
    
    /** Composite providing the UI element to specify the host */
    private BBPTextComposite hostComposite;
    
    /** Button used to invoke a dialog allowing selection of a blocking that provides the host */
    private Button browseHostButton;
    
    /** Button used to clear the host field */
    private Button clearHostButton;
    
    /** Composite providing the UI element to specify the port */
    private BBPTextComposite portComposite;
    
    /** Button used to invoke a dialog allowing selection of a blocking that provides the port */
    private Button browsePortButton;
    
    /** Button used to clear the port field */
    private Button clearPortButton;
    
    /** Button used to invoke a dialog allowing selection of a blocking that provides part of the path */
    private Button insertVariableButton;
    
    /** Composite providing the UI element to specify the URL path */
    private BBPBusArgumentsComposite pathComposite;
    
    /**
     * These hold the raw values. Host and port hold formatted bus addresses, not the display text
     * shown in their fields.
     */
    private String protocol = "";
    private String host = "";
    private String port = "";
    private String urlPath = "";
    
    /**
     * A status stays null until it is set or read. Its getter then substitutes OK_STATUS.
     */
    private IStatus protocolStatus;
    private IStatus hostStatus;
    private IStatus portStatus;
    private IStatus urlPathStatus;
    
    /**
     * This stays true until the first validate() call, which the constructor makes.
     */
    private boolean valid = true;

	private int fieldWidth = -1;
	private int labelWidth = -1;
	
	private AvailabilityContext context = null;
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Events with these names carry the old and new String values of the matching field.
	 */
	public static final String PROTOCOL_CHANGED = "protocolChanged";
	public static final String HOST_CHANGED = "hostChanged";
	public static final String PORT_CHANGED = "portChanged";
	public static final String URL_PATH_CHANGED = "urlPathChanged";
	
	private ComponentIntegrationBus bus;

	

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite.
	 * @param style
	 *            org.eclipse.swt style bits.
	 * @param protocol
	 *            url protocol
	 * @param host
	 *            url hostname
	 * @param port
	 *            url port
	 * @param urlPath
	 *            url path
	 * @param bus
	 *            Component Integration Bus that provides the addresses.
	 * @param showGroupBorder
	 *            <code>true</code> if group with title should be displayed.
	 * @param labelWidth
	 *            width of labels
	 * @param fieldWidth
	 *            width of fields
	 *            
	 */
	public UrlGroup(Composite parent, int style, String protocol,
			String host, String port, String urlPath, ComponentIntegrationBus bus,
			boolean showGroupBorder, int labelWidth, int fieldWidth) {
		super(parent, style);

		this.setLayout(GridLayoutFactory.fillDefaults().create());

		this.fieldWidth = fieldWidth;
		this.labelWidth = labelWidth;

		Group borderedParent = null;
		Composite nonBorderedParent = null;
		if (showGroupBorder) {
			borderedParent = new Group(this, SWT.NONE);
			// Each row has three columns: a label, a field, and a button cell.
			borderedParent.setLayout(new GridLayout(3, false));
			borderedParent.setLayoutData(GridDataFactory.fillDefaults().grab(
					true, false).align(SWT.FILL, SWT.BEGINNING).create());
			borderedParent.setText(BBPUiPlugin
					.getResourceString("webClientPage.buildURL")); //$NON-NLS-1$
		} else {
			nonBorderedParent = new Composite(this, SWT.NONE);
			nonBorderedParent.setLayout(new GridLayout(3, false));
			nonBorderedParent.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		}

		// initialize instance variables
		this.setProtocol(protocol);
		this.setHost(host);
		this.setPort(port);
		this.setUrlPath(urlPath);
		this.setBus(bus);
		
		createProtocolPart(showGroupBorder ? borderedParent : nonBorderedParent);
		createHostPart(showGroupBorder ? borderedParent : nonBorderedParent);
		createPortPart(showGroupBorder ? borderedParent : nonBorderedParent);
		createPathPart(showGroupBorder ? borderedParent : nonBorderedParent);

		// Every property change fired by this group re-runs the full validation.
		// PropertyChangeSupport does not fire when the old and new values are equal and non-null,
		// so an unchanged value does not revalidate.
		getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				validate();
			}
		});

		// The revalidating listener is registered only after the widgets are filled, so the
		// setText calls in the create methods validate nothing. This call sets the initial
		// statuses and error flags.
		validate();

	}

	/**
	 * Protocol part of url group
	 * 
	 * @param group
	 *            group
	 */
	private void createProtocolPart(Composite group) {

		final Label protocolLabel = new Label(group, SWT.NONE);
		protocolLabel.setText(BBPUiPlugin
				.getResourceString("webClientPage.protocol")); //$NON-NLS-1$
		protocolLabel.setLayoutData(GridDataFactory.fillDefaults().hint(
				labelWidth, -1).create());

		// Protocol combo
		protocolComposite = new BBPComboComposite(group, SWT.DROP_DOWN, true,
				false, true);
		protocolComposite.setLayoutData(GridDataFactory.fillDefaults().grab(
				true, true).hint(fieldWidth, -1).create());
		// The combo is an editable drop-down, so free text beyond the preset options can be typed.
		// The protocol validator checks it.
		protocolComposite.getCombo().setItems(DynamicURLModel.PROTOCOL_OPTIONS);
		protocolComposite.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String oldValue = getProtocol();
				String newValue = protocolComposite.getCombo().getText();
				setProtocol(newValue);
				firePropertyChange(PROTOCOL_CHANGED, oldValue, newValue);
			}
		});
		// The modify listener above runs here as well. Its old and new values are equal, so no
		// event is fired, and the validation listener is not registered yet anyway.
		protocolComposite.getCombo().setText(getProtocol());

		// accessibility
		protocolComposite.setAccessibleName(protocolLabel);

		// The protocol row has no buttons, so this empty label fills the third column and keeps
		// the following rows aligned.
		new Label(group, SWT.NONE); // blank to fill column
	}

	/**
	 * host part of url group
	 * 
	 * @param group
	 *            group
	 */
	private void createHostPart(Composite group) {

		final Label hostLabel = new Label(group, SWT.NONE);
		hostLabel.setText(BBPUiPlugin
				.getResourceString("webClientPage.hostname")); //$NON-NLS-1$
		hostLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth,
				-1).create());

		// Hostname text field
		hostComposite = new BBPTextComposite(group, SWT.READ_ONLY | SWT.BORDER,
				true, false, true);
		hostComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).hint(fieldWidth, -1).create());
		// The read-only field shows the bus attribute's display label. The raw formatted bus
		// address stays in the host field.
		hostComposite
				.getTextField()
				.setText(
						getBusMemberAttributeDisplayValue(getBusMemberAttribute(getHost())));

		Composite hostButtonComposite = new Composite(group, SWT.NONE);
		hostButtonComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2).equalWidth(true).create());
		hostButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).grab(false, false).create());

		browseHostButton = new Button(hostButtonComposite, SWT.PUSH);
		browseHostButton.setText(BBPUiPlugin
				.getResourceString("webClientPage.set")); //$NON-NLS-1$
		browseHostButton.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).create());
		browseHostButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};

				BusMemberAttribute initialSelection = getBusMemberAttribute(getHost());

				BusAttributeSelectionPage basp = new BusAttributeSelectionPage("Browse hostname",
						"com.ibm.bbp.doc.Add_hostname_context", BBPUiPlugin
								.getResourceString("selectHostname"), BBPUiPlugin
								.getResourceString("selectExistingHostname"),
								getBus(), new HostnameViewerFilter(getBus()),
								false, initialSelection, getContext());

				wizard.addPage(basp);
				wizard.setWindowTitle(BBPUiPlugin
						.getResourceString("hostnameSelection"));
				WizardDialog dialog = new WizardDialog(getShell(), wizard);

				int rc = dialog.open();

				if (rc == WizardDialog.OK) {
					String oldHost = getHost();
					String newHost = AbstractBusConsumerModel
							.createFormattedBusAddress(basp
									.getSelectedAddress());
					// The widget shows the label for the chosen attribute, while setHost stores
					// the formatted address. The two are kept apart in the same way at
					// construction and in refreshFieldValues.
					hostComposite
							.getTextField()
							.setText(
									getBusMemberAttributeDisplayValue(getBusMemberAttribute(newHost)));
					setHost(newHost);
					firePropertyChange(HOST_CHANGED, oldHost, newHost);
				}
			}
		});

		clearHostButton = new Button(hostButtonComposite, SWT.PUSH);
		clearHostButton.setText(BBPUiPlugin
				.getResourceString("clear")); //$NON-NLS-1$
		clearHostButton.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).grab(true, false).create());
		clearHostButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clearing leaves the host as an empty string, which validateHost then reports as
				// the INFO "no hostname" status.
				hostComposite.getTextField().setText("");
				String oldHost = getHost();
				setHost("");
				firePropertyChange(HOST_CHANGED, oldHost, "");
			}
		});
	}

	
	/**
	 * port part of url group
	 * 
	 * @param group
	 */
	private void createPortPart(Composite group) {
		final Label portLabel = new Label(group, SWT.NONE);
		portLabel.setText(BBPUiPlugin
				.getResourceString("webClientPage.port")); //$NON-NLS-1$
		portLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth,
				-1).create());

		portComposite = new BBPTextComposite(group, SWT.READ_ONLY | SWT.BORDER,
				true, false, false);
		portComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				true).hint(fieldWidth, -1).create());
		portComposite.getTextField().setText(
				getBusMemberAttributeDisplayValue(getBusMemberAttribute(getPort())));

		// accessibility
		portComposite.setAccessibleName(portLabel);

		Composite portButtonComposite = new Composite(group, SWT.NONE);
		portButtonComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2).equalWidth(true).create());
		portButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).grab(false, false).create());

		browsePortButton = new Button(portButtonComposite, SWT.PUSH);
		browsePortButton.setText(BBPUiPlugin
				.getResourceString("webClientPage.set")); //$NON-NLS-1$
		browsePortButton.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).create());
		browsePortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};

				BusMemberAttribute initialSelection = getBusMemberAttribute(getPort());

				BusAttributeSelectionPage basp = new BusAttributeSelectionPage("Browse port",
						"com.ibm.bbp.doc.Add_port_context", BBPUiPlugin
								.getResourceString("selectPort"), BBPUiPlugin
								.getResourceString("selectExistingPort"),
								getBus(), new URLPortViewerFilter(getBus()),
								false, initialSelection, getContext());

				wizard.addPage(basp);
				wizard.setWindowTitle(BBPUiPlugin
						.getResourceString("portSelection"));
				WizardDialog dialog = new WizardDialog(getShell(), wizard);

				int rc = dialog.open();

				if (rc == WizardDialog.OK) {
					String oldPort = getPort();
					String newPort = AbstractBusConsumerModel
							.createFormattedBusAddress(basp
									.getSelectedAddress());
					portComposite
							.getTextField()
							.setText(
									getBusMemberAttributeDisplayValue(getBusMemberAttribute(newPort)));
					setPort(newPort);
					firePropertyChange(PORT_CHANGED, oldPort, newPort);
				}

			}
		});

		clearPortButton = new Button(portButtonComposite, SWT.PUSH);
		clearPortButton.setText(BBPUiPlugin
				.getResourceString("clear")); //$NON-NLS-1$
		clearPortButton.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).grab(true, false).create());
		clearPortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty port is treated as valid, so clearing it removes any port error.
				portComposite.getTextField().setText("");
				String oldPort = getPort();
				setPort("");
				firePropertyChange(PORT_CHANGED, oldPort, "");
			}
		});
	}
	

	/**
	 * Path part of url group
	 * 
	 * @param group
	 *            group
	 */
	private void createPathPart(Composite group) {
		final Label pathLabel = new Label(group, SWT.NONE);
		pathLabel.setText(BBPUiPlugin
				.getResourceString("webClientPage.path")); //$NON-NLS-1$
		pathLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth,
				-1).create());

		// Path text field
		pathComposite = new BBPBusArgumentsComposite(group,
				SWT.WRAP | SWT.BORDER, true, true, true);
		// The path is a wrapping multi-line field, so it gets a fixed size hint instead of the
		// label and field widths.
		pathComposite.setLayoutData(GridDataFactory.fillDefaults().hint(100, 75)
				.grab(true, true).align(SWT.FILL, SWT.FILL).create());
		// Setting the initial text triggers the modify listener before validation is wired up in
		// the constructor.
		pathComposite.getStyledTextField().setText(getUrlPath());
		pathComposite.getStyledTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String oldPath = getUrlPath();
				setUrlPath(pathComposite.getStyledTextField().getText());
				firePropertyChange(URL_PATH_CHANGED, oldPath, getUrlPath());
			}
		});

		// accessibility
		pathComposite.setAccessibleName(pathLabel);

		insertVariableButton = new Button(group, SWT.PUSH);
		insertVariableButton.setText(BBPUiPlugin
				.getResourceString("insertVariableButton"));
		insertVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.BEGINNING).create());
		insertVariableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Wizard wizard = new Wizard() {
					public boolean performFinish() {
						return true;
					}
				};

				BusAttributeSelectionPage basp = new BusAttributeSelectionPage("Add shared data",
						"com.ibm.bbp.doc.Add_variable_context", BBPUiPlugin
								.getResourceString("selectVariable"), BBPUiPlugin
								.getResourceString("selectExistingVariable"),
								getBus(), null, false, null, getContext());

				wizard.addPage(basp);
				WizardDialog dialog = new WizardDialog(getShell(), wizard);

				wizard.setWindowTitle(BBPUiPlugin
						.getResourceString("variableSelection"));
				dialog.setTitle(BBPUiPlugin.getResourceString("addVariable"));

				int rc = dialog.open();

				if (rc == WizardDialog.OK) {
					String oldPath = getUrlPath();
					setUrlPath(pathComposite.getStyledTextField().getText());
					// StyledText.insert places the formatted bus address at the caret, replacing
					// any selected text.
					pathComposite.getStyledTextField().getStyledText().insert(
							AbstractBusConsumerModel
									.createFormattedBusAddress(basp
											.getSelectedAddress()));
					firePropertyChange(URL_PATH_CHANGED, oldPath, getUrlPath());
				}

			}
		});

	}

	
	
	
	/**
	 * Gets the Bus Member Attribute for the specified reference.
	 * 
	 * @param rawAddress
	 *            Reference to a bus member attribute
	 * 
	 * @return Bus member attribute.
	 */
	public BusMemberAttribute getBusMemberAttribute(String rawAddress) {
		return AbstractBusConsumerModel.getBusMemberAttributeForVariable(
				rawAddress, bus);
	}

	
	/**
	 * Gets the display value of the Bus Member Attribute
	 * 
	 * @param attribute
	 * 
	 * @return display value
	 */
	public String getBusMemberAttributeDisplayValue(BusMemberAttribute attribute) {
		String text = "";

		// A null attribute produces empty text.
		if (attribute != null) {
			ComponentIntegrationBusLabelProvider provider = new ComponentIntegrationBusLabelProvider(
					getBus());
			text = provider.getText(attribute);
		}

		return text;
	}

	/**
	 * Get the PropertyChangeSupport object for the URL altering events.
	 * 
	 * @return pcs
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		// The support object is created on first use, which also happens when the constructor
		// registers its validation listener.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}

		return propertyChangeSupport;
	}
	
	/**
	 * Fires the property change event, specifically containing the new and the old string values.
	 * 
	 * @param propertyName
	 *            propName
	 * @param oldValue
	 *            oldValue
	 * @param newValue
	 *            newValue
	 */
	private void firePropertyChange(String propertyName, String oldValue, String newValue) {
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	
	
	/**
	 * refreshFieldValues
	 */
	public void refreshFieldValues() {
		protocolComposite.getCombo().setText(getProtocol());
		hostComposite
				.getTextField()
				.setText(
						getBusMemberAttributeDisplayValue(getBusMemberAttribute(getHost())));
		portComposite
				.getTextField()
				.setText(
						getBusMemberAttributeDisplayValue(getBusMemberAttribute(getPort())));
		pathComposite.getStyledTextField().setText(getUrlPath());
	}

	/**
	 * Validates user provided URL elements.
	 * 
	 * @return true if the URL is valid
	 */
	public boolean validate() {
		// The &= operator does not short-circuit, so all four validators always run. Each field's
		// status and error flag is updated even after an earlier field fails.
		valid = true;

		valid &= validateProtocol();
		valid &= validateHost();
		valid &= validatePort();
		valid &= validateUrlPath();
		
		return valid;
	}

	/**
	 * isValid
	 * 
	 * @return valid
	 */
	public boolean isValid() {
		// This returns the result of the last validate() call without recomputing it.
		return valid;
	}

	private Validator protocolValidator = new Validator() {
		{
			// Only ASCII letters are allowed, so "https" passes, while "https:" or "git+ssh" fails
			// with an error.
			this
					.setValidCharacters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
		}

		protected boolean checkCustomValidation(String value) {
			// This validator instance is reused on every validation, so the severity is reset
			// first. Without the reset, a -1 left over from an earlier empty protocol would mark a
			// later non-empty one as empty.
			setSeverity(1);

			// -1 marks an empty protocol
			if (value.trim().equals("")) {
				setSeverity(-1);
			}

			return true;
		}
	};

	/**
	 * validateProtocol
	 * 
	 * @return valid
	 */
	private boolean validateProtocol() {
		boolean valid = protocolValidator.validate(getProtocol());

		if (valid) {
			// An empty protocol passes the character check but is flagged with severity -1. It is
			// reported as INFO, so the group is invalid while the combo is not marked as an error.
			if (protocolValidator.getSeverity() == -1) {
				valid = false;
				setProtocolStatus(new GenericStatus(Status.INFO, BBPUiPlugin.getResourceString("webClientPage.noProtocol"))); //$NON-NLS-1$
			}
		} else {
			setProtocolStatus(new GenericStatus(Status.ERROR, protocolValidator.getErrorMessage()));
		}

		if (valid) {
			setProtocolStatus(Status.OK_STATUS);
		}

		// Only ERROR marks the field. INFO results such as an empty value leave it unmarked but
		// still make validate() return false.
		protocolComposite.getField().setError(getProtocolStatus().getCode() == Status.ERROR);

		return valid;
	}

	/**
	 * validateHost
	 * 
	 * @return valid
	 */
	private boolean validateHost() {
		boolean valid = true;

		// The host is required. A blank host is reported as INFO rather than ERROR, so the group
		// is invalid but the field is not marked.
		if (!getHost().trim().equals("")) {
			valid = AbstractBusConsumerModel.doesVariableHaveProviders(
					getHost(), getBus(), getContext());
			if (!valid) {
				setHostStatus(new GenericStatus(Status.ERROR, BBPUiPlugin
						.getResourceString("webClientPage.hostnameDoesNotExist")));
			}
		} else {
			valid = false;
			setHostStatus(new GenericStatus(Status.INFO, BBPUiPlugin
					.getResourceString("webClientPage.noHostname"))); //$NON-NLS-1$
		}

		if (valid) {
			setHostStatus(Status.OK_STATUS);
		}

		hostComposite.getField().setError(getHostStatus().getCode() == Status.ERROR);
		
		return valid;
	}

	/**
	 * This instance is shared by every validatePort call. Its port and host attributes are
	 * overwritten each time before validating.
	 */
	private ExternalServerHostnamePortConflictValidator hostnamePortConflictValidator = new ExternalServerHostnamePortConflictValidator();
	

	/**
	 * validatePort
	 * 
	 * @return valid
	 */
	private boolean validatePort() {
		boolean valid = true;
		
		// The port is optional, so an empty port is valid. A non-empty port must have providers
		// and must also not conflict with the current host.
		if (!getPort().equals("")) {
			valid = AbstractBusConsumerModel.doesVariableHaveProviders(getPort(), getBus(), getContext());
			if (!valid) {
				setPortStatus(new GenericStatus(Status.ERROR, BBPUiPlugin.getResourceString("webClientPage.portDoesNotExist")));
			} else {
				// validate both host and port:
				BusMemberAttribute portAttribute = AbstractBusConsumerModel.getBusMemberAttributeForVariable(getPort(),
						bus);
				BusMemberAttribute hostAttribute = AbstractBusConsumerModel.getBusMemberAttributeForVariable(getHost(),
						bus);
				hostnamePortConflictValidator.setPortAttribute(portAttribute);
				hostnamePortConflictValidator.setHostAttribute(hostAttribute);
				
				// The host and port attributes set just above carry the values being checked, so
				// the string passed here is empty.
				valid = hostnamePortConflictValidator.validate("");

				if (!valid) {
					setPortStatus(new GenericStatus(Status.ERROR, hostnamePortConflictValidator.getErrorMessage()));
				}
			}
		}

		if (valid) {
			setPortStatus(Status.OK_STATUS);
		}

		portComposite.getField().setError(getPortStatus().getCode() == Status.ERROR);
		
		return valid;
	}

	
	/**
	 * validateUrlPath
	 * 
	 * @return valid
	 */
	private boolean validateUrlPath() {
		boolean valid = true;

		// Validate path
		String urlPath = getUrlPath();

		if (urlPath != null && !urlPath.trim().equals("")) {
			// Make sure the url path contains only valid characters
			for (int i = 0; i < urlPath.length(); i++) {
				char c = urlPath.charAt(i);

				// Any character at or below 0x14 or above 0x7e is rejected, which covers tab,
				// newline and every non-ASCII character. Space (0x20) is allowed. Only the first
				// offending character is reported.
				if ((c <= 0x14) || (c > 0x7e)) {
					valid = false;
					BBPUiPlugin.getDefault();
					setUrlPathStatus(new GenericStatus(Status.ERROR, BBPUiPlugin
							.getResourceString("invalidCharacter",
									new String[] { Character.valueOf(c)
											.toString() })));
					break;
				}
			}

			// now validate bus variables if present
			if (valid) {
				List<String> busVariables = getBusVariables(urlPath);
				Iterator itr = busVariables.iterator();
				// The loop stops at the first unresolved three-part variable, so only that one is
				// reported.
				while (itr.hasNext()) {
					String variable = (String) itr.next();
					valid = AbstractBusConsumerModel.doesVariableHaveProviders(variable,
							getBus(), getContext());
					if (!valid) {
						// The matched variable is unwrapped by the lengths of its surrounding
						// tags. For "<variable>a|b|c</variable>" the address is "a|b|c", and the
						// third token "c" is named in the error.
						String address = variable.substring("<variable>".length(), variable.length() - "</variable>".length());
						// Pattern.quote is needed because a bare "|" is regex alternation and
						// would split between every character.
						String[] addressTokens = address.split(Pattern.quote("|"));
						// Only a three-part address that has no providers is an error. Any other
						// shape counts as valid, and the loop moves on to the next variable.
						if (addressTokens.length == 3) {
							setUrlPathStatus(new GenericStatus(Status.ERROR, 
									BBPUiPlugin.getResourceString("busVariableDoesNotExist", new String[] { addressTokens[2] })));
							break;
						} else {
							// not a three-part bus address, so no warning is generated
							valid = true;
							setUrlPathStatus(new GenericStatus(Status.OK, ""));
						}
					}
				}
			}
		}

		// check to make sure the required url path the user's specified
		else if (pathComposite.getField().getRequired()) {
			valid = false;
			setUrlPathStatus(new GenericStatus(Status.INFO, BBPUiPlugin
					.getResourceString("specifyPath")));
		}
		
		// When the path is valid, this always replaces any status set above, including the OK
		// status from a non-three-part variable.
		if (valid) {
			setUrlPathStatus(Status.OK_STATUS);
		}

		pathComposite.getField().setError(getUrlPathStatus().getCode() == Status.ERROR);
		
		return valid;
	}

	/**
	 * Gets a list of Bus Variables in the string.
	 * 
	 * @param text string that may contain a Bus Variable
	 * 
	 * @return list of Bus Variables, empty list if no Bus Variables were found.
	 */
	private List<String> getBusVariables(final String text) {
		List<String> names = new ArrayList<String>();
		Matcher matcher = AbstractBusConsumerModel.BUS_ADDRESS_PATTERN.matcher(text);
		while (matcher.find()) {
			names.add(matcher.group());
		}
		return names;
	}
	
	/**
	 * getProtocolStatus
	 * 
	 * @return the status of the protocol field
	 */
	public IStatus getProtocolStatus() {
		if (protocolStatus == null) {
			protocolStatus = Status.OK_STATUS;
		}

		return protocolStatus;
	}

	/**
	 * setProtocolStatus
	 * 
	 * @param newProtocolStatus newProtocolStatus
	 */
	public void setProtocolStatus(IStatus newProtocolStatus) {
		protocolStatus = newProtocolStatus;
	}

	/**
	 * getHostStatus
	 * 
	 * @return the status of the host field
	 */
	public IStatus getHostStatus() {
		if (hostStatus == null) {
			hostStatus = Status.OK_STATUS;
		}

		return hostStatus;
	}

	/**
	 * setHostStatus
	 * 
	 * @param newHostStatus newHostStatus
	 */
	public void setHostStatus(IStatus newHostStatus) {
		hostStatus = newHostStatus;
	}

	/**
	 * getPortStatus
	 * 
	 * @return the status of the port field
	 */
	public IStatus getPortStatus() {
		if (portStatus == null) {
			portStatus = Status.OK_STATUS;
		}

		return portStatus;
	}

	/**
	 * setPortStatus
	 * 
	 * @param newPortStatus newPortStatus
	 */
	public void setPortStatus(IStatus newPortStatus) {
		portStatus = newPortStatus;
	}

	/**
	 * getUrlPathStatus
	 * 
	 * @return the status of the urlPath field
	 */
	public IStatus getUrlPathStatus() {
		if (urlPathStatus == null) {
			urlPathStatus = Status.OK_STATUS;
		}

		return urlPathStatus;
	}

	/**
	 * setUrlPathStatus
	 * 
	 * @param newUrlPathStatus newUrlPathStatus
	 */
	public void setUrlPathStatus(IStatus newUrlPathStatus) {
		urlPathStatus = newUrlPathStatus;
	}

	/**
	 * setPathRequired
	 * 
	 * @param isRequired isRequired
	 */
	public void setPathRequired(boolean isRequired) {
		// This does not revalidate. isValid() keeps the previous result until validate() runs
		// again.
		pathComposite.getField().setRequired(isRequired);
	}

	

	/**
	 * getBus
	 * 
	 * @return the bus
	 */
	public ComponentIntegrationBus getBus() {
		return bus;
	}

	/**
	 * setBus
	 * 
	 * @param newBus
	 *            the bus to set
	 */
	public void setBus(ComponentIntegrationBus newBus) {
		bus = newBus;
	}

	/**
	 * getPathComposite
	 * 
	 * @return the pathComposite
	 */
	public BBPBusArgumentsComposite getPathComposite() {
		return pathComposite;
	}

	/**
	 * getProtocol
	 * 
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * setProtocol
	 * 
	 * @param protocol
	 *            the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * getHost
	 * 
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * setHost
	 * 
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * getPort
	 * 
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * setPort
	 * 
	 * @param port
	 *            the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * getUrlPath
	 * 
	 * @return the urlPath
	 */
	public String getUrlPath() {
		return urlPath;
	}

	/**
	 * setUrlPath
	 * 
	 * @param urlPath
	 *            the urlPath to set
	 */
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	/**
	 * @return the context
	 */
	public AvailabilityContext getContext() {
		return context;
	}

	/**
	 * @param newContext
	 *            the context to set
	 */
	public void setContext(AvailabilityContext newContext) {
		// Validation is skipped only when the current context is non-null and equal to the new
		// one. With a null current context, every call assigns and revalidates, even when the new
		// context is also null.
		if (context != null &&  context.equals(newContext)) {
			// nothing has changed
			return;
		}
		context = newContext;
		// need to run validation again since availability context has an effect on the bus variables context
		validate();
	}

	/**
	 * The labels are built once per class, from the resource strings available at the first call.
	 */
	private static List<String> labelTextList;
	public static List<String> getLabelTextList() {
		if (labelTextList == null) {
			labelTextList = new ArrayList<String>();
			labelTextList.add(BBPUiPlugin.getResourceString("webClientPage.protocol")); //$NON-NLS-1$
			labelTextList.add(BBPUiPlugin.getResourceString("webClientPage.hostname")); //$NON-NLS-1$
			labelTextList.add(BBPUiPlugin.getResourceString("webClientPage.port")); //$NON-NLS-1$
			labelTextList.add(BBPUiPlugin.getResourceString("webClientPage.path")); //$NON-NLS-1$
		}
		// Callers get a read-only view, so the shared cached list cannot be changed through it.
		return Collections.unmodifiableList(labelTextList);
	}
}
