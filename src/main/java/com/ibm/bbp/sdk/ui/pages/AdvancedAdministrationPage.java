package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin.AdvancedAdminModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.SingleValueAbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.DynamicURLModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.HostnameModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.url.LaunchURLModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.viewers.HostnameViewerFilter;
import com.ibm.bbp.sdk.ui.viewers.URLPortViewerFilter;
import com.ibm.bbp.sdk.ui.viewers.URLViewerFilter;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;

import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

/**
 * This is the editor page that is used to create and modify advanced
 * administration contexts.
 */
public class AdvancedAdministrationPage extends BBPEditorPage {

    /** Copyright string */
    private static final String copyright = "(C) Copyright Example Corp 2008, 2009."; //$NON-NLS-1$

    /** The number of columns in the main composite */
    private static final int NUM_COLUMNS = 3;

    /** The main composite */
    private Composite mainComposite;

    /** The radio button used to add a static URL */
    private Button staticURLButton;

    /** The radio button used to add a variable URL */
    private Button variableURLButton;

    /** The radio button used to add a dynamic URL */
    private Button dynamicURLButton;

    /** Text of the static admin url */
    private BBPTextComposite adminURLTextComposite;

    /** Text of the variable admin url */
    private BBPTextComposite variableComposite;

    /** The browse button in the variable group */
    private Button browseVariableButton;

    /** The button to clear the variable URL */
    private Button clearVariableButton;

    /** The combo used for Protocols */
    private BBPComboComposite protocolComposite;

    /** Text of the host part of an admin context */
    private BBPTextComposite hostComposite;

    /** The browse button in the hostname part */
    private Button browseHostButton;

    /** The button to clear the host name */
    private Button clearHostButton;

    /** Text of the port part of an admin context */
    private BBPTextComposite portComposite;

    /** The browse button in the port part */
    private Button browsePortButton;

    /** The button to clear the port */
    private Button clearPortButton;

    /** Text of the path part of an admin context */
    private BBPBusArgumentsComposite pathComposite;

    /** The insert variable button, used to add a bus variable to the path text */
    private Button insertVariableButton;

    /** The advanced admin model */
    private AdvancedAdminModel advancedAdminModel;

    @SuppressWarnings("unused")
    private Map<String, String> hostnameMap;

    /** The name of the bus attribute selection wizard pages */
    private static final String BUS_VIEWER_PAGE_NAME = "addSharedData"; //$NON-NLS-1$

    /**
     * The constructor for the Advanced Admin editor page
     * 
     * @param editor
     *            the editor containing this page
     * @param advancedAdminModel
     *            the context model
     */
    public AdvancedAdministrationPage(BBPContextEditor editor, AdvancedAdminModel advancedAdminModel) {
        // The editor must be passed to the superclass first, since the bindings and the model
        // lookups all go through getEditor.
        super(editor);
        setHelpID("Advanced_Admin_context");

        // Store the models
        setAdvancedAdminModel(advancedAdminModel);

    }

    /**
     * GridLayout places children in the order they are created. The label and field pairs, the
     * group label and the URL group must therefore be built in this sequence for each widget to
     * land in its row.
     */
    @Override
    public void doCreateControl(Composite parent) {

        // Create the main composite
        mainComposite = new Composite(parent, SWT.NONE);
        // Three columns: a label, then a field that spans the remaining two.
        mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).create());
        mainComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).indent(20, 0).align(SWT.FILL, SWT.BEGINNING).create());
        
        // Create the admin link text part
        createAdminLinkText(mainComposite);

        // Create the hover text part
        createHoverTextPart(mainComposite);

        // Create the popup text part
        createPopupTextPart(mainComposite);

        // Create the URL group label
        Label adminText = new Label(mainComposite, SWT.WRAP);
        adminText.setText(BBPUiPlugin.getResourceString("advancedAdmin.urlGroup")); //$NON-NLS-1$
        // The group label takes a whole row, so the URL group below starts on a fresh row.
        adminText.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS, 1).create());

        // Create the composite to hold the 3 url types
        Composite urlGroup = new Composite(mainComposite, SWT.NONE);
        urlGroup.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS, SWT.DEFAULT).grab(true, true).create());
        // Each URL row fills exactly three cells: the radio button or label, the field, and a
        // button or filler cell. The static row adds an empty Label as its third cell to keep the
        // rows aligned.
        urlGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 5).create());
        
        // Create the admin url part
        createAdminURLPart(urlGroup);

        // Enable the right widgets
        enableURLWidgets();
    }

    /**
     * Create the admin link text part of the composite
     * 
     * @param parent
     *            the composite
     */
    private void createAdminLinkText(Composite parent) {

        // Create the label
        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("advancedAdmin.linkText")); //$NON-NLS-1$

        // Create the text field
        BBPTextComposite textComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
        // Spans two columns, so the label and field fill one three-column row.
        textComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());

        // Bind
        getEditor().getFEFModelBinder().bind(textComposite, getBbpModel().getAdminDescriptionModel());
    }

    /**
     * This will construct the text part of the composite that houses the hover
     * text
     * 
     * @param parent
     *            the composite
     */
    private void createHoverTextPart(Composite parent) {

        // Create the label
        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("advancedAdmin.hoverText")); //$NON-NLS-1$

        // Create the text field
        BBPTextComposite textComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, false);
        // Spans two columns, so the label and field fill one three-column row.
        textComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());

        // Bind
        getEditor().getFEFModelBinder().bind(textComposite, getBbpModel().getHoverTextModel());
    }

    /**
     * This will create the part of the composite that houses the pop-up
     * text
     * 
     * @param parent
     *            the composite
     */
    private void createPopupTextPart(Composite parent) {

        // Create the label
        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("advancedAdmin.popupText")); //$NON-NLS-1$

        // Create the text field
        BBPTextComposite textComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, false);
        // Spans two columns, so the label and field fill one three-column row.
        textComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());

        // Bind
        getEditor().getFEFModelBinder().bind(textComposite, getBbpModel().getPopupTextModel());
    }

    /**
     * This will construct the admin URL part of the composite
     * 
     * @param parent
     *            the composite
     */
    private void createAdminURLPart(Composite parent) {

        // Create the static url part
        createStaticURLPart(parent);

        // Create the variable URL part
        createVariableURLPart(parent);

        // Create the dynamic URL part
        createDynamicURLPart(parent);

        // Disable the widgets that are not selected
        enableURLWidgets();

        // Add a selection listener to the button
        staticURLButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // SWT sends a selection event to the radio button that loses its selection as well
                // as to the one that gains it, so only the newly chosen button may act here.
                // Without this check the old choice would detach the new one.
                if (staticURLButton.getSelection()) {

                    // When the static URL model has no node yet, give it a StaticURL element under
                    // its parent first, so that the attachNode call below has a node to put back
                    // into the document.
                    if (getStaticURLModel().getNode() == null) {
                        getStaticURLModel().setNodes(getStaticURLModel().getParent(),
                                DOMHelper.getElement((Element) getStaticURLModel().getParent(),
                                        "StaticURL", true, true));
                    }
                    // Refresh the enabled state before touching the models, so the widgets for the
                    // chosen URL kind are live when the content change is reported.
                    enableURLWidgets();
                    // Attach the chosen kind, then detach the other two, so that only one URL kind
                    // stays in the document at a time.
                    getStaticURLModel().attachNode();
                    getVariableURLModel().detachNode();
                    getDynamicURLModel().detachNode();
                    // Notify last, once the attach and detach steps have settled, so listeners see
                    // only the chosen kind in place.
                    getStaticURLModel().handleContentChange(null);
                }
            }
        });

        // Add a selection listener to the button
        variableURLButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Acts only for the button gaining the selection, since the button losing it gets
                // an event too.
                if (variableURLButton.getSelection()) {


                    // Create a VariableURL element under the parent when the model has no node, so
                    // attachNode has something to attach.
                    if (getVariableURLModel().getNode() == null) {
                        getVariableURLModel().setNodes(getVariableURLModel().getParent(),
                                DOMHelper.getElement((Element) getVariableURLModel().getParent(),
                                        "VariableURL", true, true));
                    }
                    enableURLWidgets();
                    // Same order as for the static URL: attach the chosen kind, detach the others,
                    // then notify.
                    getVariableURLModel().attachNode();
                    getStaticURLModel().detachNode();
                    getDynamicURLModel().detachNode();
                    getVariableURLModel().handleContentChange(null);
                }
            }
        });

        // Add a selection listener to the button
        dynamicURLButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Acts only for the button gaining the selection, since the button losing it gets
                // an event too.
                if (dynamicURLButton.getSelection()) {
                    // Create a DynamicURL element under the parent when the model has no node, so
                    // attachNode has something to attach.
                    if (getDynamicURLModel().getNode() == null) {
                        getDynamicURLModel().setNodes(getDynamicURLModel().getParent(),
                                DOMHelper.getElement((Element) getDynamicURLModel().getParent(),
                                        "DynamicURL", true, true));
                    }
                    enableURLWidgets();
                    // Same order as for the static URL: attach the chosen kind, detach the others,
                    // then notify.
                    getDynamicURLModel().attachNode();
                    getStaticURLModel().detachNode();
                    getVariableURLModel().detachNode();
                    getDynamicURLModel().handleContentChange(null);
                }
            }
        });

        // Select the correct radio button based on the attached models
        if (getStaticURLModel().isAttached() && getStaticURLModel().isActive()) {
            // The checks run in the order static, variable, dynamic, and the first model that is
            // both attached and active wins. If none matches, no button is selected and every URL
            // widget stays disabled. The enableURLWidgets call in doCreateControl runs after this
            // point, so it reflects the selection restored here.
            staticURLButton.setSelection(true);
        } else if (getVariableURLModel().isAttached() && getVariableURLModel().isActive()) {
            variableURLButton.setSelection(true);
        } else if (getDynamicURLModel().isAttached() && getDynamicURLModel().isActive()) {
            dynamicURLButton.setSelection(true);
        }

    }

    /**
     * This will construct the static URL radio button and entry part of the
     * composite
     * 
     * @param parent
     *            the composite
     */
    private void createStaticURLPart(Composite parent) {

        // Create the radio button
        staticURLButton = new Button(parent, SWT.RADIO);
        staticURLButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.staticURL")); //$NON-NLS-1$
        // Aligned to the top, so the radio button stays beside the first line of its field when
        // the field grows taller.
        staticURLButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.BEGINNING).create());

        // Create the text field
        adminURLTextComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
        adminURLTextComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        adminURLTextComposite.setMainComposite((Composite) getControl());

        // Bind
        getEditor().getFEFModelBinder().bind(adminURLTextComposite, getStaticURLModel());

        // Fill
        new Label(parent, SWT.NONE);   
    }

    /**
     * This will construct the variable URL radio button and entry part of the
     * composite
     * 
     * @param parent
     *            the composite
     */
    private void createVariableURLPart(Composite parent) {

        // Create the radio button
        variableURLButton = new Button(parent, SWT.RADIO);
        variableURLButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.variableURL")); //$NON-NLS-1$
        variableURLButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING,SWT.BEGINNING).create());
        
        // Create the text composite
        variableComposite = new BBPTextComposite(parent, SWT.BORDER | SWT.READ_ONLY, true, false, true);
        variableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,  false).create());
        variableComposite.setMainComposite((Composite) getControl());

        // Bind
        getEditor().getFEFModelBinder().bind(variableComposite, getVariableURLModel());
        
        // Now create the variable buttons composite
        Composite variableButtonComposite = new Composite(parent, SWT.NONE);
        // Equal widths keep Set and Clear the same size.
        variableButtonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
        variableButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Now create the set variable stuff
        browseVariableButton = new Button(variableButtonComposite, SWT.PUSH);
        browseVariableButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.set")); //$NON-NLS-1$
        browseVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        // Add a selection listener to bring up wizard to select a URL from
        // the bus
        browseVariableButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Create the wizard
                Wizard wizard = new Wizard() {

                    // The wizard only collects a choice. The result is read from the page once the
                    // dialog returns OK, so finishing always succeeds.
                    @Override
                    public boolean performFinish() {

                        // Return the success status from finish
                        return true;
                    }

                };

                // Create the initial selection
                BusMemberAttribute initialSelection = getVariableURLModel().getBusMemberAttribute();

                // Verify that there are URLs to select from
                BusMember member = getBus().getBusMember("com.ibm.jsdt.eclipse.bustypes.ExternalServerApplication",
                        "defaultInstance");
                // Before opening the wizard, check whether any provider offers a URL in this
                // editor's context. If none does, an information dialog is shown instead of the
                // wizard.
                BusMemberAttribute urlAttribute = member.getBusMemberAttributeById("URLS");
                boolean hasUrl = urlAttribute.hasProviders(new AvailabilityContext(new String[] {getEditor()
                        .getContext()}));
                if (hasUrl) {
                    // Create the bus attribute selection page and pass in the
                    // URL filter
                    BusAttributeSelectionPage basp = new BusAttributeSelectionPage(BUS_VIEWER_PAGE_NAME,
                            "com.ibm.bbp.doc.Add_url_context", BBPUiPlugin.getResourceString("selectUrl"), BBPUiPlugin.getResourceString("selectExistingUrl"), getBus(), //$NON-NLS-1$ //$NON-NLS-2$
                            new URLViewerFilter(getBus()), false, initialSelection);

                    // Add the page to the wizard
                    wizard.addPage(basp);

                    // Set the title
                    wizard.setWindowTitle(BBPUiPlugin.getResourceString("urlSelection")); //$NON-NLS-1$

                    // Create the wizard dialog
                    WizardDialog dialog = new WizardDialog(getShell(), wizard);

                    int rc = dialog.open();
                    if (rc == Window.OK) {
                        // Only OK stores the chosen bus address, formatted as a bus reference.
                        // Cancel leaves the model unchanged.
                        getVariableURLModel().setValue(AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
                    }
                } else {
                    // There are no URLs to select from
                    MessageDialog.openInformation(getShell(), BBPUiPlugin.getResourceString("advancedAdmin.noUrlTitle"),  //$NON-NLS-1$
                            BBPUiPlugin.getResourceString("advancedAdmin.noUrlMessage")); //$NON-NLS-1$
                }

            }
        });

        clearVariableButton = new Button(variableButtonComposite, SWT.PUSH);
        clearVariableButton.setText(BBPUiPlugin.getResourceString("clear")); //$NON-NLS-1$
        clearVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        // Add a selection listener for a clear button
        clearVariableButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Clears the shown text. The field is read-only, so this and Set are the only ways
                // to change it on this page.
                variableComposite.getTextField().setText(""); //$NON-NLS-1$
            }
        });
    }

    /**
     * This will construct the dynamic URL radio button and entry part of the
     * composite
     * 
     * @param parent
     *            the composite
     */
    private void createDynamicURLPart(Composite parent) {

        // Create the radio button
        dynamicURLButton = new Button(parent, SWT.RADIO);
        dynamicURLButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.dynamicURL")); //$NON-NLS-1$
        // The dynamic radio button takes a whole row. Its protocol, host, port and path rows
        // follow beneath it, indented.
        dynamicURLButton.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).align(SWT.BEGINNING, SWT.BEGINNING).create());
		// Indent used by the labels of the dynamic URL sub-rows, so they sit under the dynamic
		// radio button.
		int indent = 20;
        
        // Create the protocol part label
        Label protocolLabel = new Label(parent, SWT.NONE);
        protocolLabel.setText(BBPUiPlugin.getResourceString("advancedAdmin.protocol"));  //$NON-NLS-1$
        protocolLabel.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).create());

        // Create the protocol combo part
        protocolComposite = new BBPComboComposite(parent, SWT.DROP_DOWN, true, false, true);
        protocolComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // A DROP_DOWN combo without READ_ONLY lets the user type a protocol as well as pick one of
        // the listed options.
        protocolComposite.getCombo().setItems(DynamicURLModel.PROTOCOL_OPTIONS);

        // Bind
        getEditor().getFEFModelBinder().bind(protocolComposite, getDynamicURLModel().getSchemaModel());
        protocolComposite.setMainComposite((Composite) getControl());

        // Fill
        new Label(parent, SWT.NONE);

        // Create the host part label
        Label hostLabel = new Label(parent, SWT.NONE);
        hostLabel.setText(BBPUiPlugin.getResourceString("advancedAdmin.hostname")); //$NON-NLS-1$
        hostLabel.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).create());

        // Create the host part text field
        hostComposite = new BBPTextComposite(parent, SWT.BORDER | SWT.READ_ONLY, true, false, true);
        hostComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        hostComposite.setMainComposite((Composite) getControl());

        // Bind the field
        getEditor().getFEFModelBinder().bind(hostComposite, getDynamicURLModel().getAuthorityModel().getHostModel());

        // Now create the host buttons composite
        Composite hostButtonComposite = new Composite(parent, SWT.NONE);
        hostButtonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
        // The Set and Clear buttons share one cell, so the host row still fills three columns.
        hostButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Now create the set host stuff
        browseHostButton = new Button(hostButtonComposite, SWT.PUSH);
        browseHostButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.set")); //$NON-NLS-1$
        browseHostButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Add a selection listener to bring up wizard to select a hostname from
        // the bus
        browseHostButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Create the wizard
                Wizard wizard = new Wizard() {

                    @Override
                    public boolean performFinish() {

                        // Return the success status from finish
                        return true;
                    }

                };

                // Create the initial selection
                BusMemberAttribute initialSelection = getHostnameModel().getBusMemberAttribute();

                // Create the bus attribute selection page and pass in the
                // hostname filter
                BusAttributeSelectionPage basp = new BusAttributeSelectionPage(BUS_VIEWER_PAGE_NAME,
                        "com.ibm.bbp.doc.Add_hostname_context", BBPUiPlugin.getResourceString("selectHostname"), //$NON-NLS-1$ //$NON-NLS-2$
                        BBPUiPlugin.getResourceString("selectExistingHostname"), getBus(), new HostnameViewerFilter(getBus()), initialSelection); //$NON-NLS-1$

                // Add the page to the wizard
                wizard.addPage(basp);

                // Set the title
                wizard.setWindowTitle(BBPUiPlugin.getResourceString("hostnameSelection")); //$NON-NLS-1$

                // Create the wizard dialog
                WizardDialog dialog = new WizardDialog(getShell(), wizard);

                // Unlike the variable URL, no provider check is made before this wizard opens.
                int rc = dialog.open();
                if (rc == Window.OK) {
                    // Only OK stores the chosen address. Cancel leaves the host unchanged.
                    getDynamicURLModel().getAuthorityModel().getHostModel().setValue(AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
                }

            }
        });

        clearHostButton = new Button(hostButtonComposite, SWT.PUSH);
        clearHostButton.setText(BBPUiPlugin.getResourceString("clear")); //$NON-NLS-1$
        clearHostButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        // Add a selection listener to clear the text field
        clearHostButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Clears the shown host text, which cannot be typed into.
                hostComposite.getTextField().setText(""); //$NON-NLS-1$
            }
        });

        // Create the port part label
        Label portLabel = new Label(parent, SWT.NONE);
        portLabel.setText(BBPUiPlugin.getResourceString("advancedAdmin.port")); //$NON-NLS-1$
        portLabel.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).create());

        // Create the port part text field
        portComposite = new BBPTextComposite(parent, SWT.BORDER | SWT.READ_ONLY, true, false, false);
        portComposite.setLayoutData(GridDataFactory.fillDefaults().span(0, 1).grab(true, true).create());
        portComposite.setMainComposite((Composite) getControl());

        // Bind the field
        getEditor().getFEFModelBinder().bind(portComposite, getDynamicURLModel().getDynamicPortModel());

        
        // Now create the port buttons composite
        Composite portButtonComposite = new Composite(parent, SWT.NONE);
        portButtonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
        portButtonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Now create the set port stuff
        browsePortButton = new Button(portButtonComposite, SWT.PUSH);
        browsePortButton.setText(BBPUiPlugin.getResourceString("advancedAdmin.set")); //$NON-NLS-1$
        browsePortButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Add a selection listener to bring up wizard to select a port from the
        // bus
        browsePortButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Create the wizard
                Wizard wizard = new Wizard() {

                    @Override
                    public boolean performFinish() {

                        // Return the success status from finish
                        return true;
                    }

                };

                // Create the initial selection
                BusMemberAttribute initialSelection = getDynamicURLModel().getDynamicPortModel().getBusMemberAttribute();

                // Create the bus attribute selection page and pass in the
                // port filter
                BusAttributeSelectionPage basp = new BusAttributeSelectionPage(BUS_VIEWER_PAGE_NAME,
                        "com.ibm.bbp.doc.Add_port_context", BBPUiPlugin.getResourceString("selectPort"), //$NON-NLS-1$ //$NON-NLS-2$
                        BBPUiPlugin.getResourceString("selectExistingPort"), getBus(), new URLPortViewerFilter(getBus()), initialSelection); //$NON-NLS-1$

                // Add the page to the wizard
                wizard.addPage(basp);

                // Set the title
                wizard.setWindowTitle(BBPUiPlugin.getResourceString("portSelection")); //$NON-NLS-1$

                // Create the wizard dialog
                WizardDialog dialog = new WizardDialog(getShell(), wizard);

                int rc = dialog.open();
                if (rc == Window.OK) {
                    // Only OK stores the chosen port address. Cancel leaves the port unchanged.
                    getDynamicURLModel().getDynamicPortModel().setValue(AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
                }

            }
        });

        clearPortButton = new Button(portButtonComposite, SWT.PUSH);
        clearPortButton.setText(BBPUiPlugin.getResourceString("clear")); //$NON-NLS-1$
        clearPortButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());

        // Add a selection listener to clear the text field
        clearPortButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Clears the shown port text, which cannot be typed into.
                portComposite.getTextField().setText(""); //$NON-NLS-1$
            }
        });

        // Create the path part label
        Label pathLabel = new Label(parent, SWT.NONE);
        pathLabel.setText(BBPUiPlugin.getResourceString("advancedAdmin.path")); //$NON-NLS-1$
        pathLabel.setLayoutData(GridDataFactory.fillDefaults().indent(indent, 0).create());

        // Create the path composite
        pathComposite = new BBPBusArgumentsComposite(parent, SWT.BORDER | SWT.WRAP, true, true, true);
        // A height hint of 75 pixels gives the wrapping path field room for several lines.
        pathComposite.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 75).grab(true, true).align(SWT.FILL, SWT.FILL).create());
        pathComposite.setMainComposite((Composite) getControl());

        // Bind the field
        getEditor().getFEFModelBinder().bind(pathComposite, getDynamicURLModel().getPathModel());

        // Create the insert variable button
        insertVariableButton = new Button(parent, SWT.PUSH);
        insertVariableButton.setText(BBPUiPlugin.getResourceString("insertVariableButton")); //$NON-NLS-1$
        insertVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

        // Add a selection listener to bring up wizard to select a variable from
        // the bus
        insertVariableButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Create the wizard
                Wizard wizard = new Wizard() {

                    @Override
                    public boolean performFinish() {

                        // Return the success status from finish
                        return true;
                    }

                };

                // Create the bus attribute selection page
                BusAttributeSelectionPage basp = new BusAttributeSelectionPage(BUS_VIEWER_PAGE_NAME,
                        "com.ibm.bbp.doc.Add_variable_context", BBPUiPlugin.getResourceString("selectVariable"), //$NON-NLS-1$ //$NON-NLS-2$
                        BBPUiPlugin.getResourceString("selectExistingVariable"), getBus()); //$NON-NLS-1$

                // Add the page to the wizard
                wizard.addPage(basp);

                // Set the title
                wizard.setWindowTitle(BBPUiPlugin.getResourceString("variableSelection")); //$NON-NLS-1$

                // Create the wizard dialog
                WizardDialog dialog = new WizardDialog(getShell(), wizard);

                // Set the dialog title
                dialog.setTitle(BBPUiPlugin.getResourceString("addVariable")); //$NON-NLS-1$

                // Open the wizard
                int rc = dialog.open();
                // The variable is inserted into the path only when the dialog returns OK.
                if (rc == Window.OK) {

                    // Insert the data in the text
                    pathComposite.getStyledTextField().getStyledText().insert(AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));

                } // End check for OK on finish

            } // End widgetSelected
        });
    }

    /**
     * This will enable and disable the static, variable and dynamic URL
     * controls depending on which URL radio button is selected.
     * 
     */
    private void enableURLWidgets() {

        // The static button selected
        boolean enableStaticParts = staticURLButton.getSelection();

        // Enable the static parts
        adminURLTextComposite.setEnabled(enableStaticParts);

        // Prompt for an update
        adminURLTextComposite.getField().modifyText(null);

        // The variable button selected
        boolean enableVariableParts = variableURLButton.getSelection();

        // Enable the variable parts
        variableComposite.setEnabled(enableVariableParts);

        // The buttons beneath the variable text field
        browseVariableButton.setEnabled(enableVariableParts);
        // Set and Clear follow the variable radio button, so a variable URL cannot be edited while
        // another kind is chosen.
        clearVariableButton.setEnabled(enableVariableParts);

        // The dynamic button selected
        boolean enableDynamicParts = dynamicURLButton.getSelection();

        // The host text field and buttons
        hostComposite.setEnabled(enableDynamicParts);
        // The host buttons follow the dynamic radio button, like the host field.
        browseHostButton.setEnabled(enableDynamicParts);
        clearHostButton.setEnabled(enableDynamicParts);

        // Enable the protocol composite
        protocolComposite.setEnabled(enableDynamicParts);

        // Prompt for an update
        protocolComposite.getField().modifyText(null);

        // The port text field and button
        portComposite.setEnabled(enableDynamicParts);
        // The port buttons follow the dynamic radio button, like the port field.
        browsePortButton.setEnabled(enableDynamicParts);
        clearPortButton.setEnabled(enableDynamicParts);

        // Enable the path field parts
        pathComposite.setEnabled(enableDynamicParts);

        // Prompt for an update
        pathComposite.getField().modifyText(null);

        // The Insert Variable Button
        insertVariableButton.setEnabled(enableDynamicParts);
    }

    /**
     * Registers both the advanced admin model and its admin model with the tracker, so either one
     * can be tracked for this page.
     */
    @Override
    public void initializeNavigatorItem() {

        // Add the advanced admin model
        getModelTracker().addModel(getAdvancedAdminModel());

        // Add the admin model
        getModelTracker().addModel(getAdvancedAdminModel().getAdminModel());
    }

    /**
     * This will return the BBPModel
     * 
     * @return the BBPModel.
     */
    private BBPModel getBbpModel() {
        // Looked up in the editor's model context on every call rather than cached.
        return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
    }

    /**
     * Gets the ComponentIntegrationBus
     * 
     * @return the ComponentIntegrationBus
     */
    private ComponentIntegrationBus getBus() {
        // The bus that the selection wizards and viewer filters browse.
        return getBbpModel().getBus();
    }

    /**
     * This will return the AdvancedAdminModel.
     * 
     * @return the AdvancedAdminModel.
     */
    private AdvancedAdminModel getAdvancedAdminModel() {
        return this.advancedAdminModel;
    }

    /**
     * This will set the AdvancedAdminModel.
     * 
     * @param advancedAdminModel the AdvancedAdminModel to set.
     */
    private void setAdvancedAdminModel(AdvancedAdminModel advancedAdminModel) {
        this.advancedAdminModel = advancedAdminModel;
    }

    /**
     * This will return the static URL model
     * 
     * @return AbstractModel
     */
    private AbstractModel getStaticURLModel() {
        return getLaunchURLModel().getStaticURLModel();
    }

    /**
     * This will return the variable URL model
     * 
     * @return the SingleValueAbstractBusConsumerModel
     */
    private SingleValueAbstractBusConsumerModel getVariableURLModel() {
        return getLaunchURLModel().getVariableURLModel();
    }

    /**
     * This will return the dynamic URL model
     * 
     * @return DynamicURLModel
     */
    private DynamicURLModel getDynamicURLModel() {
        return getLaunchURLModel().getDynamicURLModel();
    }

    /**
     * This will return the LaunchURLModel
     * 
     * @return the LaunchURLModel
     */
    private LaunchURLModel getLaunchURLModel() {
        // The static, variable and dynamic models all come from this one launch URL model.
        return getAdvancedAdminModel().getAdminModel().getLaunchURLModel();
    }

    /**
     * This will return the Hostname model
     * 
     * @return the hostname model
     */
    private HostnameModel getHostnameModel() {
        // The same host model that the host field is bound to.
        return getDynamicURLModel().getAuthorityModel().getHostModel();
    }
}
