package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LinkTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.UrlGroup;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.jsdt.common.Ipv6Utils;
import com.ibm.jsdt.eclipse.ui.UiUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Symptom Builder Wizard page :
 * Automated Tests - Link Page
 */
public class SymptomAutomatedTestsDisplayLinkPage extends EasyWizardPage {

    @SuppressWarnings("unused")
    private static final String copyright = "(C) Copyright Acme Software 2009.";


    /** Page Id for the page */
    public static final String PAGE_ID = "SymptomAutomatedTestsDisplayLinkPage"; //$NON-NLS-1$

    /** The model for this bbp */
    private BBPModel bbpModel;

    /** reference to the context editor */
    private final BBPContextEditor contextEditor;

    /** Pre Configured Link composite to enter the description */
    private BBPTextComposite linkDescription;
    /** Pre Configured Link composite to enter the text */
    private BBPTextComposite linkText;
    /** Pre Configured Link composite to enter the URL */
    private BBPTextComposite linkURL;

    /** label for link description composite */
    private Label descriptionLabel;
    /** label for link text composite */
    private Label textLabel;

    /** Radio button for internet page */
    private Button internetPageButton;
    /** Radio button for network page */
    private Button lanPageButton;

    /**
     * composite that holds the webPageDetails widgets
     */
    private Composite webPageDetails;

    /**
     * composite that holds the LanPageDetails widgets
     */
    private Composite lanPageDetails;

    /** The definition for the add link page */
    private Definition workingDefinition;

    /** HostNameGroup that enables the user to enter the requested information as needed */
    private UrlGroup hostNameGroup;

    /**
     * flag indicating whether it is 1.1/1.2 context
     */
    private boolean legacyMode = false;

    /**
     * flag indicating whether this page is a "How do I" help wizard or not.
     */
    private boolean howDoIHelpMode = false;

    /**
     * the "How do I" URI.
     */
    private String helpUri = null;

    /**
     * This page's availabilityContext.
     */
    private AvailabilityContext availabilityContext = null;

    /** the action directive's test definition (for diagnosticTestFix) */
    private Definition testDefinition;

    /** current test action (for diagnosticTestFix) */
    private ScriptStepTemplate testAction;

    /**
     * Constructor
     * @param pageName String: the name of this page
     * @param bbpModel BBPModel: the model for this bbp
     * @param editor The BBPContextEditor
     */
    public SymptomAutomatedTestsDisplayLinkPage(final String pageName, final BBPModel bbpModel, final BBPContextEditor editor) {
        this(pageName, bbpModel, editor, false);
    }

    /**
     * Constructor
     * @param pageName String: the name of this page
     * @param bbpModel BBPModel: the model for this bbp
     * @param editor The BBPContextEditor
     * @param howDoIHelpMode, flag indicating that this is laucnhed from "How do I" table
     */
    public SymptomAutomatedTestsDisplayLinkPage(final String pageName, final BBPModel bbpModel, final BBPContextEditor editor, final boolean howDoIHelpMode) {

        // Page title and description specific to the fields on page.
        super(pageName, "Problem_Determination_Specify_Link_context");
        
        // "How do I" mode replaces the help ID passed to the superclass.
        if (howDoIHelpMode) {
            super.setHelpID("Problem_Determination_Specify_Link_to_Additional_UA_context");
        }
        
        setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkTitle"));
        setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkDescription"));

        setBbpModel(bbpModel);

        this.contextEditor = editor;

        // Legacy mode is fixed at construction and decides which widgets createComposite builds.
        legacyMode = BBPCoreUtilities.supportsPre12Contexts(contextEditor.getAllEditorContexts());

        this.howDoIHelpMode = howDoIHelpMode;

    }

    /**
     * Initialize page
     * @param parent Composite: the parent composite of this page
     */
    @Override
    public void doCreateControl(final Composite parent) {
        createComposite(parent);
    }

    /**
     * Creates the widgets of this page.
     * @param parent Composite: the parent composite of this page
     */
    private void createComposite(final Composite parent) {

        // Set up the parent for this page.
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).
                equalWidth(false).create());

        // our parent should grab both the vertical and horizontal space available
        // so that our scrolled form will resize with the wizard
        parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, true).create());

        final int fieldWidth = 350;
        // labelWidth stays -1 in legacy mode, and the labels there get no width hint.
        int labelWidth = -1;
        int groupIndent = 10;

        List<String> labelTextList = new ArrayList<String>();
        labelTextList.addAll(UrlGroup.getLabelTextList());

        if (!howDoIHelpMode) {

            // link description text
            descriptionLabel = new Label(parent, SWT.NONE);
            descriptionLabel.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkLinkDescription"));

            linkDescription = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
            linkDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

            linkDescription.getTextField().addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    updateButtons();
                }
            });

            // link text
            textLabel = new Label(parent, SWT.NONE);
            textLabel.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkLinkText"));

            linkText = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
            linkText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

            linkText.getTextField().addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    updateButtons();
                }
            });
            labelTextList.add(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkLinkDescription"));
            labelTextList.add(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkLinkText"));
        }

        if (legacyMode) {

            final Label label = new Label(parent, SWT.NONE);
            label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkURL"));
            // for v1.1 keep the field as is. It is normal BBPTextComposite
            linkURL = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
            linkURL.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

            linkURL.getTextField().addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    updateButtons();
                }
            });

        } else {

            // else v1.2 and above. In this case add three more composites,
            // radio button Internet Page
            // and Additional Text field for URL (see above)
            // radio button for specific network page

            final Composite radioGrid = new Composite(parent, SWT.NONE);
            radioGrid.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());
            radioGrid.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

            internetPageButton = new Button(radioGrid, SWT.RADIO);
            internetPageButton.setSelection(true);

            // SWT sends a selection event to the radio being deselected as well as the one being
            // selected. So each listener enables or disables only its own details composite,
            // according to its own state, and exactly one composite stays enabled.
            internetPageButton.addSelectionListener(new SelectionListener() {

                public void widgetDefaultSelected(final SelectionEvent e) {

                    final boolean selection = ((Button) e.getSource()).getSelection();
                    BBPCoreUtilities.enableComposite(webPageDetails, selection);
                    updateButtons();
                }

                public void widgetSelected(final SelectionEvent e) {

                    final boolean selection = ((Button) e.getSource()).getSelection();
                    BBPCoreUtilities.enableComposite(webPageDetails, selection);
                    updateButtons();
                }
            });

            internetPageButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkWebPage"));

            webPageDetails = new Composite(radioGrid, SWT.NONE);
            webPageDetails.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
            webPageDetails.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(groupIndent + 5, 0).create());

            final Label urlLabel = new Label(webPageDetails, SWT.NONE);
            urlLabel.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkURL"));
            labelTextList.add(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkURL"));

            linkURL = new BBPTextComposite(webPageDetails, SWT.BORDER, true, false, true);
            linkURL.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

            linkURL.getTextField().addModifyListener(new ModifyListener() {
                public void modifyText(final ModifyEvent e) {
                    updateButtons();
                }
            });

            // radio button for specific network page

            lanPageButton = new Button(radioGrid, SWT.RADIO);

            lanPageButton.addSelectionListener(new SelectionListener() {

                public void widgetDefaultSelected(final SelectionEvent e) {

                    final boolean selection = ((Button) e.getSource()).getSelection();
                    BBPCoreUtilities.enableComposite(lanPageDetails, selection);
                    updateButtons();
                }

                public void widgetSelected(final SelectionEvent e) {

                    final boolean selection = ((Button) e.getSource()).getSelection();
                    BBPCoreUtilities.enableComposite(lanPageDetails, selection);
                    updateButtons();
                }
            });

            lanPageButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardDisplayLinkLocalNetwork"));

            lanPageDetails = new Composite(radioGrid, SWT.NONE);
            lanPageDetails.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
            lanPageDetails.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(groupIndent, 0).create());

            // now set the label widths
            labelWidth = UiUtils.determineControlWidthHint(labelTextList.toArray(new String[0]), lanPageButton);

            if (descriptionLabel != null) {
                // Labels outside the radio group get labelWidth + groupIndent + 5, the same
                // 15-pixel indent given to webPageDetails. Their fields then line up with the URL
                // field. For example, labelWidth 120 gives 135 here and 120 for the URL label.
                descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth + groupIndent + 5, -1).create());
                textLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth + groupIndent + 5, -1).create());
            }

            urlLabel.setLayoutData(GridDataFactory.fillDefaults().hint(labelWidth, -1).create());

            // add the LanPageDetails widgets here!
            hostNameGroup = new UrlGroup(lanPageDetails, SWT.NONE, "", //$NON-NLS-1$
                    "", //$NON-NLS-1$
                    "", //$NON-NLS-1$
                    "", //$NON-NLS-1$
                    getBbpModel().getBus(),
                    false, labelWidth, fieldWidth);
            // The group is created after any context set through setDefinition, so the stored
            // context is passed on here. Later changes reach it through setAvailabilityContext.
            hostNameGroup.setContext(availabilityContext);
            // An empty path is accepted for a network page.
            hostNameGroup.setPathRequired(false);

            hostNameGroup.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(final PropertyChangeEvent evt) {

                    updateButtons();

                }
            });

            // Setting a selection in code sends no selection event, so the matching composites are
            // enabled and disabled by hand here and in setupLinkData.
            lanPageButton.setSelection(false);
            BBPCoreUtilities.enableComposite(lanPageDetails, false);

            internetPageButton.setSelection(true);
            BBPCoreUtilities.enableComposite(webPageDetails, true);
        }

        if (!howDoIHelpMode) {
            addPreviewLink(parent);
        }
    }

    /**
     * Loads the current link data into the widgets when the page is entered.
     */
    @Override
    public void doPostEnterPanelActions() {
        super.doPostEnterPanelActions();

        // ensure we know our definition and context (so we can update the rest of the UI when it changes)
        setDefinition(workingDefinition, testDefinition, testAction);

        if (howDoIHelpMode) {

            if (helpUri != null && helpUri.length() > 0) {

                boolean isLinkDynamic = false;
                // A help URI containing "<variable>" is treated as a network page built from host,
                // port and path fields.
                if (helpUri.contains("<variable>")) { //$NON-NLS-1$
                    isLinkDynamic = true;
                }

                setupLinkData(helpUri, isLinkDynamic);
            }

        } else {

            if (workingDefinition != null) {

                LinkTemplate link;

                // The first effect is assumed to exist and to carry an action directive, whereas
                // the preview link checks both.
                link = workingDefinition.getEffects().get(0).getActionDirective().getLinkTemplate();

                if (link == null) {

                    // this is a new link, get the template from the default library
                    final ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();
                    link = ActionLibraryMetaData.getLinkTemplate(library.getLinkTemplates(), "genericLink"); //$NON-NLS-1$

                    // default the link text and description but not the urls
                    linkDescription.getTextField().setText(link.getDescriptionText(Locale.getDefault()));
                    linkText.getTextField().setText(link.getNameText(Locale.getDefault()));

                } else {

                    linkDescription.getTextField().setText(link.getDescription().getDefaultMessage());
                    linkText.getTextField().setText(link.getName().getDefaultMessage());

                    setupLinkData(link.getUri(), link.isDynamicLink());
                }
            }
        }
    }

    private void setupLinkData(final String linkUri, final boolean isLinkDynamic) {

        if (isLinkDynamic) {

            // As at page creation, setting the radios in code fires no listener, so the details
            // composites are switched explicitly.
            lanPageButton.setSelection(true);
            BBPCoreUtilities.enableComposite(lanPageDetails, true);

            internetPageButton.setSelection(false);
            BBPCoreUtilities.enableComposite(webPageDetails, false);

            final String linkText = linkUri;
            final String variableMatcher = "(<variable>.+?</variable>)"; //$NON-NLS-1$

            // format is <scheme>://<host>:<port>/<path>
            final String protocolExpression = "(.+)://" + variableMatcher + "??(:" + variableMatcher + ")?(/(.++))?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

            final Pattern schemePattern = Pattern.compile(protocolExpression);
            final Matcher matcher = schemePattern.matcher(linkText);

            final boolean valid = matcher.matches();

            if (valid) {

                // Group numbers follow the expression: 1 protocol, 2 host, 3 ":" plus port, 4
                // port, 5 "/" plus path, 6 path. Changing the expression shifts these numbers.
                final String protocol = matcher.group(1);
                final String server = matcher.group(2);
                final String port = matcher.group(4);
                final String path = matcher.group(6);

                // Optional groups are null when absent, so only the parts that are present
                // overwrite the group's fields.
                if (protocol != null) {
                    hostNameGroup.setProtocol(protocol);
                }

                if (server != null) {
                    hostNameGroup.setHost(server);
                }

                if (port != null) {
                    hostNameGroup.setPort(port);
                }

                if (path != null) {
                    hostNameGroup.setUrlPath(path);
                }

                hostNameGroup.refreshFieldValues();
                hostNameGroup.validate();

            } else {
                // A dynamic URI that does not match is only logged. The LAN radio stays selected
                // and the fields keep their previous values.
                BBPCorePlugin.getDefault().logErrorMessage("Error Parsing String: " + linkText); //$NON-NLS-1$
            }

        } else {

            if (!legacyMode) {

                lanPageButton.setSelection(false);
                BBPCoreUtilities.enableComposite(lanPageDetails, false);

                internetPageButton.setSelection(true);
                BBPCoreUtilities.enableComposite(webPageDetails, true);

            }

            linkURL.getTextField().setText(linkUri);

        }
    }

    private void addPreviewLink(final Composite composite) {
        final BBPHyperlink newLink = new BBPHyperlink(composite, SWT.NONE);
        newLink.setText(BBPUiPlugin.getResourceString("symptomPreviewChecklist")); //$NON-NLS-1$
        newLink.setFont(JFaceResources.getDefaultFont());
        newLink.setUnderlined(true);
        newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
        newLink.addHyperlinkListener(new HyperlinkAdapter() {

            @Override
            public void linkActivated(final HyperlinkEvent e) {
                ActionDirective directive = null;
                if (workingDefinition != null) {
                    final ArrayList<Effect> effects = workingDefinition.getEffects();
                    if (effects != null && effects.size() > 0) {
                        final Effect effect = effects.get(0);
                        if (effect != null) {
                            directive = effect.getActionDirective();
                        }
                    }
                }
                if (directive == null) {
                    return;
                }
                // The UI values are copied into the in-memory directive so the preview reflects
                // unsaved edits. Nothing is written to the metadata files.
                saveLinkData(false); // don't persist to disk

                final String htmlPreviewText = directive.getInvestigateProblemPreviewPage(null, testAction);
                try {
                    final File tempPreviewFile = File.createTempFile("ipdPreview", ".html"); //$NON-NLS-1$ //$NON-NLS-2$

                    // The preview is written as UTF-8 and the writer is closed before the browser
                    // is launched on the file URL.
                    final PrintWriter fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempPreviewFile, false), "UTF-8")); //$NON-NLS-1$
                    fileWriter.write(htmlPreviewText);
                    fileWriter.flush();
                    fileWriter.close();

                    final URL previewUrl = tempPreviewFile.toURI().toURL();
                    Program.launch(previewUrl.toExternalForm());

                } catch (final Exception ex) {
                    // A failure to write or open the preview is only logged.
                    BBPUiPlugin.getDefault().logException(ex);
                }
            }
        });
    }

    /**
     * Nothing is stored here; always returns an OK status.
     */
    public IStatus setModelValues() {
        return Status.OK_STATUS;
    }

    /**
     * Returns the next page
     */
    @Override
    public IWizardPage getNextPage() {
        // Always null, so the wizard offers no page after this one.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
     */
    @Override
    public boolean doIsPageComplete() {

        // clear the error message
        setErrorMessage(null);
        // Messages are cleared on every check so that a problem that has been corrected does not
        // linger.
        setMessage(null);

        if (!howDoIHelpMode) {

            // In "How do I" mode these composites are never created, so they are read only outside
            // that mode. Empty description or link text blocks completion without showing a
            // message.
            if (linkDescription.getTextField().getText().trim().length() == 0) {
                return false;
            }

            if (linkText.getTextField().getText().trim().length() == 0) {
                return false;
            }
        }

        // Short-circuit order matters: in legacy mode the radio buttons are never created, so
        // internetPageButton is read only when legacyMode is false. saveLinkData relies on the
        // same order.
        if (legacyMode || internetPageButton.getSelection()) {

            final String url = linkURL.getTextField().getText().trim();

            if (url.length() == 0) {
                setMessage(BBPUiPlugin.getResourceString("webClientPage.noURL")); //$NON-NLS-1$
                return false;
            } else {

                final String message = Ipv6Utils.validateURL(url);

                if (message != null) {

                    setErrorMessage(message);

                    return false;
                }
            }
        } else {
            if (!hostNameGroup.isValid()) {

                // Statuses are checked in field order, and the first non-OK one decides. An ERROR
                // becomes the error message. Any other status becomes the message only if none is
                // set yet. Either way the page is incomplete.
                for (final IStatus status : Arrays.asList(hostNameGroup.getProtocolStatus(), hostNameGroup.getHostStatus(), hostNameGroup.getPortStatus(),
                        hostNameGroup.getUrlPathStatus())) {
                    if (!status.isOK()) {
                        if (status.getSeverity() == IStatus.ERROR) {
                            setErrorMessage(status.getMessage());
                            return false;
                        } else if (getMessage() == null) {
                            setMessage(status.getMessage());
                        }

                        return false;
                    }
                }
            }
        }

        // Any message left set, including a warning, keeps the page incomplete.
        return getMessage() == null && getErrorMessage() == null;
    }

    /**
     * Returns the model for this bbp
     * @return BBPModel
     */
    public BBPModel getBbpModel() {
        return bbpModel;
    }

    /**
     * Sets the model for this bbp
     * @param bbpModel BBPModel: the model
     */
    public void setBbpModel(final BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
     */
    @Override
    public boolean performFinish() {
        // Finishing saves the directives to disk, whereas the preview only updates them in memory.
        return saveLinkData(true); // persist to disk!
    }

    private boolean saveLinkData(final boolean persistToDisk) {

        try {

            String url = null;

            // In "How do I" mode no model is touched; the URL is kept in helpUri, where
            // getHowDoILink returns it.
            if (howDoIHelpMode) {

                if (legacyMode || internetPageButton.getSelection()) {
                    url = linkURL.getTextField().getText();
                } else {
                    url = buildDynameicUrl();
                }

                helpUri = url;

            } else {

                final Effect effect = workingDefinition.getEffects().get(0);
                final ActionDirective fix = effect.getActionDirective();

                LinkTemplate link = fix.getLinkTemplate();

                if (link == null) {
                    // create the generic link
                    final ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();
                    link = ActionLibraryMetaData.getLinkTemplate(library.getLinkTemplates(), "genericLink"); //$NON-NLS-1$

                    // this is a copy so we can change its value without affecting the actual default
                    link = link.deepCopy();
                }

                final String description = linkDescription.getTextField().getText();
                final String linkTextContent = linkText.getTextField().getText();

                if (legacyMode || internetPageButton.getSelection()) {

                    url = linkURL.getTextField().getText();
                    link.setDynamicLink(false);
                } else {
                    link.setDynamicLink(true);
                    url = buildDynameicUrl();
                }

                // set the values from the UI. Note: there are no translated names, the user just edits the text.
                link.setDescription(description);
                link.setName(linkTextContent);
                link.setUri(url);

                // now update the AD
                fix.setMetaDataFromLinkTemplate(link);

                if (persistToDisk) {
                    fix.saveMetaData();
                }

                // now the AD for the test
                final ActionDirective testAD = getActionDirectiveForDefinition(testDefinition);
                if (testAD != null) {
                    final ArrayList<StepTemplate> testSteps = testAD.getStepTemplates();
                    if (testSteps != null) {
                        for (final StepTemplate step : testSteps) {
                            testAD.updateMetaDataFromTemplate(step);
                        }
                    }
                    if (persistToDisk) {
                        testAD.saveMetaData();
                    }
                }

            }
            return true;
        } catch (final Exception ex) {
            BBPUiPlugin.getDefault().logException(ex);
            return false;
        }
    }

    private String buildDynameicUrl() {
        String url = null;

        final String protocol = hostNameGroup.getProtocol();
        final String hostname = hostNameGroup.getHost();
        final String port = hostNameGroup.getPort();
        final String path = hostNameGroup.getUrlPath();

        url = protocol;
        url += "://"; //$NON-NLS-1$
        url += hostname;

        if (port != null && port.length() > 0) {
            url += ":"; //$NON-NLS-1$
            url += port;
        }

        if (path != null && path.length() > 0) {
            if (!path.startsWith("/")) { //$NON-NLS-1$
                url += "/"; //$NON-NLS-1$
            }
            url += path;
        }

        return url;
    }

    /**
     * Returns null for a null definition, null or empty effects, or a null first effect. Only the
     * first effect is used.
     */
    public static ActionDirective getActionDirectiveForDefinition(final Definition definition) {
        ActionDirective actionDirective = null;

        if (definition != null && definition.getEffects() != null && !definition.getEffects().isEmpty()) {
            final Effect testEffect = definition.getEffects().get(0);
            if (testEffect != null) {
                actionDirective = testEffect.getActionDirective();
            }
        }

        return actionDirective;

    }

    /**
     * @param def
     *            the Definition being targeted
     * @param testDef
     *            the diag test definition (may be null)
     * @param testAction
     *            the diag test task
     */
    public void setDefinition(final Definition def, final Definition testDef, final ScriptStepTemplate testAction) {

        this.workingDefinition = def;
        this.testDefinition = testDef;
        this.testAction = testAction;

        if (workingDefinition == null) {
            return;
        }

        // update the availability context from the new definition (if it has changed, hostNameGroup is updated)
        final boolean isLegacy = BBPCoreUtilities.supportsPre12Contexts(this.contextEditor.getAllEditorContexts());
        // For a diagnostic test fix the context comes from the test definition, otherwise from the
        // working definition. The legacy flag is computed again here rather than taken from the
        // field.
        if (workingDefinition.isDiagnosticTestFix()) {
            setAvailabilityContext(CatalogsModel.getAvailabilityContextForDefinition(this.testDefinition, isLegacy));
        } else {
            setAvailabilityContext(CatalogsModel.getAvailabilityContextForDefinition(this.workingDefinition, isLegacy));
        }
    }

    /**
     * Sets the helpUri
     * @param helpUri String: helpUri to set
     */
    public void setHowDoILink(final String helpUri) {

        this.helpUri = helpUri;
    }

    /**
     * Returns the helpUri
     * @return helpUri
     */
    public String getHowDoILink() {
        return this.helpUri;
    }

    /**
     * Returns the availabilityContext
     * @return availabilityContext
     */
    public AvailabilityContext getAvailabilityContext() {
        return availabilityContext;
    }

    /**
     * Sets the availabilityContext
     * @param availabilityContext AvailabilityContext: availabilityContext to set
     */
    public void setAvailabilityContext(final AvailabilityContext availabilityContext) {
        // An equal context is ignored. When none is stored yet, any value, including null, is
        // stored.
        if (this.availabilityContext != null && this.availabilityContext.equals(availabilityContext)) {
            return; // no change
        }

        this.availabilityContext = availabilityContext;

        // The group does not exist before the controls are created, or at all in legacy mode.
        if (hostNameGroup != null) {
            hostNameGroup.setContext(availabilityContext);
        }
    }

}
