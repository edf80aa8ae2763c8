/*
 * Builds an editor page where a user turns on an application-specific hostname prefix and, in
 * contexts on the BBP 1.2-and-newer list, configures scripts that run on seven network events
 * covering IP address, hostname and domain changes. Each checkbox or expand item attaches or
 * detaches a node in the network model and then validates it, so the node's presence follows the
 * UI. Listeners registered on models carry outside changes back to the widgets, and each is
 * removed when the widget that owns it is disposed. The component-selection rows for each action
 * are kept in componentControlMap and shown only for the "relative" script type. getCustomStatus
 * reports the page state from which nodes are attached.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.network.NetworkActionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.network.NetworkActionsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.network.NetworkModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandBar;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPExpandItem;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.EasyScrolledComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.specialpurpose.BBPScriptLocationCombo;
import com.ibm.bbp.sdk.ui.viewers.AbstractBusAttributeViewerFilter;
import com.ibm.bbp.sdk.ui.viewers.NetworkActionViewerComparator;
import com.ibm.bbp.sdk.ui.widgets.BBPComponentSelectionCombo;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * This class creates the text fields and selectors for network resource
 * customization.
 */
public class NetworkResourcesPage extends BBPEditorPage {

    /** Copyright statement */
    private static final String                copyright               = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    /**
     * Checkbox whose selection mirrors whether the hostname prefix model is both active and
     * attached; enableWidgets reads it to gate the prefix label and text field.
     */
    private Button                             specifyAppHostnameButton;

    private Label                              prefixLabel;

    /**
     * Text field for the prefix; it stays disabled unless the checkbox is selected and the project
     * is a base project.
     */
    private BBPTextComposite                   hostnameComposite;

    /**
     * Only created in contexts on the 1.2-and-newer availability list; in other contexts it stays
     * null and none of the action code runs.
     */
    private Button                             networkActionsButton;

    /**
     * Holds the actions title label and expand bar; it is hidden and left out of the layout while
     * the actions node is detached.
     */
    private Composite                          networkActionComposite;

    /**
     * Model for the BBP
     */
    private BBPModel                           bbpModel;

    /**
     * Lazily created by getComponentControlMap. Each value holds the label, combo and spacer of
     * one action's component row, in that order. createComponentSelectionField fills it and
     * updateComponentSelectionFieldVisibilty reads it.
     */
    private Map<AbstractModel, List<Control>>  componentControlMap;

    /**
     * Maps an action node name to the bus attribute IDs that the insert-variable dialog offers for
     * that action. The keys are the same child names that createNetworkActionsPart passes to
     * getChild. For example, an action whose node is "AddHostname" offers only FQDN and
     * NETWORK_TYPE. The map is built with anonymous subclasses whose instance initializers add the
     * entries.
     */
    private Map<String, List<String>>          actionAttributeMap      = new HashMap<String, List<String>>() {
                                                                           {
                                                                               put(
                                                                                   "AddIP", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("IP_ADDRESS"); //$NON-NLS-1$
                                                                                           add("SUBNET_MASK"); //$NON-NLS-1$
                                                                                           add("FQDN"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               // Unlike AddIP, removal offers FQDN_LIST in place of
                                                                               // FQDN.
                                                                               put(
                                                                                   "RemoveIP", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("IP_ADDRESS"); //$NON-NLS-1$
                                                                                           add("SUBNET_MASK"); //$NON-NLS-1$
                                                                                           add("FQDN_LIST"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               // Change actions offer the previous values (OLD_IP,
                                                                               // OLD_SUBNET_MASK) alongside the new ones.
                                                                               put(
                                                                                   "ChangeIP", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("IP_ADDRESS"); //$NON-NLS-1$
                                                                                           add("OLD_IP"); //$NON-NLS-1$
                                                                                           add("SUBNET_MASK"); //$NON-NLS-1$
                                                                                           add("OLD_SUBNET_MASK"); //$NON-NLS-1$
                                                                                           add("FQDN_LIST"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               put(
                                                                                   "AddHostname", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("FQDN"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               put(
                                                                                   "RemoveHostname", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("FQDN"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               put(
                                                                                   "ChangeHostname", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("FQDN"); //$NON-NLS-1$
                                                                                           add("OLD_FQDN"); //$NON-NLS-1$
                                                                                           add("NETWORK_TYPE"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                               // Domain change is the only action that does not
                                                                               // offer NETWORK_TYPE.
                                                                               put(
                                                                                   "ChangeDomain", new ArrayList<String>() { //$NON-NLS-1$
                                                                                       {
                                                                                           add("DOMAIN"); //$NON-NLS-1$
                                                                                           add("OLD_DOMAIN"); //$NON-NLS-1$
                                                                                       }
                                                                                   });
                                                                           }
                                                                       };

    /** Number of columns for this page layout. */
    private static final int                   NUM_COLUMNS             = 2;

    /**
     * Creates the editor page
     * 
     * @param editor the BBP editor
     * @param bbpModel the BBP model
     */
    public NetworkResourcesPage(BBPContextEditor editor, BBPModel bbpModel) {
        super(editor);
        // Links the page to its context help topic.
        setHelpID("Network_Resources_context"); //$NON-NLS-1$
        // The model must be stored here, before any controls are built, because every create
        // method reads it through getBbpModel.
        setBbpModel(bbpModel);
    }

    /**
     * Create the form.
     * 
     * @param parent Composite to which controls will be added.
     */
    @Override
    public void doCreateControl( Composite parent) {
        // Two columns: labels sit in the first and fields in the second, and full-width rows such
        // as the checkboxes span both.
        final Composite pageComposite = new Composite(parent, SWT.NONE);
        pageComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).equalWidth(false).create());
        pageComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // application specific hostname
        createAppSpecificHostnamePart(pageComposite);

        // network actions.
        if (BBPCoreUtilities.getBbp12AndNewerAvailabilityContext().getContextSet().contains(getEditor().getContext())) {
            // Only contexts on the 1.2-and-newer availability list get the network actions part;
            // for any other context the page shows just the hostname prefix part.
            createNetworkActionsPart(pageComposite);
        }

        // Enable/disable widgets
        enableWidgets();
    }

    /**
     * Create the app specific hostname part of the form.
     * 
     * @param pageComposite
     */
    private void createAppSpecificHostnamePart( final Composite pageComposite) {
        // A project that is not a base project gets a wrapped notice across both columns. The
        // width hint of 100 makes the label wrap instead of widening the page.
        if (isFixProject()) {
            final Label notAllowedLabel = new Label(pageComposite, SWT.WRAP);
            notAllowedLabel.setText(BBPUiPlugin.getResourceString("networkResources.cannotModify")); //$NON-NLS-1$
            notAllowedLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).indent( 10, 10).span(NUM_COLUMNS, 1).create());
        }

        // App specific hostname checkbox
        specifyAppHostnameButton = new Button(pageComposite, SWT.CHECK);
        specifyAppHostnameButton.setText(BBPUiPlugin.getResourceString("networkResources.specifyHostnamePrefix")); //$NON-NLS-1$
        // The top indent drops to 0 when the notice above already adds the spacing.
        specifyAppHostnameButton.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS, 1).indent( 10, isFixProject() ? 0 : 10).create());
        final AbstractModel prefixModel = getBbpModel().getNetworkModel().getAppSpecificHostnameModel();
        // Checked only when the node is both active and attached, the same test the view-change
        // listener reapplies later.
        specifyAppHostnameButton.setSelection(prefixModel.isActive() && prefixModel.isAttached());
        // In a fix project the checkbox still shows the state but cannot be changed.
        specifyAppHostnameButton.setEnabled(!isFixProject());
        specifyAppHostnameButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected( SelectionEvent e) {
                if (specifyAppHostnameButton.getSelection()) {
                    // Attaching or detaching is followed by validate so the validation state
                    // matches the new presence of the node. handleContentChange(null) then
                    // notifies content listeners, and enableWidgets updates the field.
                    prefixModel.attachNode();    
	                prefixModel.validate();                
                } else {
                    prefixModel.detachNode();
	                prefixModel.validate();                
                }
                // Notifies the model's content listeners once, after the attach or detach and its
                // validation.
                prefixModel.handleContentChange( null);
                enableWidgets();
            }
        });

        // keep the selection in sync with prefixModel
        IViewChangeListener viewChangeListener = new IViewChangeListener() {

            public void handleViewChange( ViewChangeEvent event) {
                // Re-syncs the checkbox when the prefix model reports a view change, and
                // re-applies the enabled state of the field.
                specifyAppHostnameButton.setSelection(prefixModel.isActive() && prefixModel.isAttached());
                enableWidgets();
            }
        };
        prefixModel.addViewChangeListener(viewChangeListener);

        // Remove the view change listener when disposed
        specifyAppHostnameButton.addDisposeListener(new DisposeListener() {

            public void widgetDisposed( DisposeEvent e) {
                // Ties the listener's lifetime to the checkbox, so the model stops calling into
                // the page once its widgets are gone.
                prefixModel.removeViewChangeListener(viewChangeListener);
            }
        });

        // hostname prefix field
        prefixLabel = new Label(pageComposite, SWT.NONE);
        prefixLabel.setText(BBPUiPlugin.getResourceString("networkResources.hostnamePrefix")); //$NON-NLS-1$
        // An indent of 30 nests the label visually under the checkbox.
        prefixLabel.setLayoutData(GridDataFactory.fillDefaults().indent(30, 5).create());

        // Create the hostname text field
        hostnameComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, false);
        // Grabs the spare width of the second column and aligns to the top so it lines up with the
        // label.
        hostnameComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent( 0, 5).align(SWT.FILL, SWT.BEGINNING).create());

        // Bind "hostnameComposite" to the model
        getFEFModelBinder().bind(hostnameComposite, getBbpModel().getAppSpecificHostnameModel());
        // The label's text becomes the field's accessible name.
        hostnameComposite.setAccessibleName(prefixLabel);
    }

    /**
     * Create the network actions part of the form.
     * 
     * @param pageComposite
     */
    private void createNetworkActionsPart( final Composite pageComposite) {
        // The context decides which actions model, i5 or x86, this whole part works on.
        final String context = getEditor().getContext();
        final NetworkModel networkModel = getBbpModel().getNetworkModel();

        networkActionsButton = new Button(pageComposite, SWT.CHECK | SWT.WRAP);
        networkActionsButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span( NUM_COLUMNS, 1).indent(10, 0).create());
        // The checkbox text includes the context's display name taken from the core display-name
        // map.
        networkActionsButton.setText(BBPUiPlugin.getResourceString("networkResources.listenForChanges", //$NON-NLS-1$
                new String[] { BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context) }));

        // The x86 model is the default and is replaced by the i5 model in an i5 context.
        NetworkActionsModel actionsModel = networkModel.getX86NetworkActionsModel();
        if (BBPCoreUtilities.isBbpI5Context(context)) {
            actionsModel = networkModel.getI5NetworkActionsModel();
        }
        networkActionsButton.setSelection(actionsModel.isActive() && actionsModel.isAttached());
        networkActionsButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected( SelectionEvent e) {
                // The model is resolved again at click time because the outer local is reassigned
                // and so cannot be captured by the anonymous class.
                NetworkActionsModel actionsModel = networkModel.getX86NetworkActionsModel();
                if (BBPCoreUtilities.isBbpI5Context(context)) {
                    actionsModel = networkModel.getI5NetworkActionsModel();
                }
                final boolean selected = networkActionsButton.getSelection();
                if (selected) {
                    actionsModel.attachNode();
                    actionsModel.validate();
                } else {
                    actionsModel.detachNode();
                    actionsModel.validate();
                }
                // The composite is shown or hidden before content listeners are notified.
                showNetworkActionComposite(selected);
                actionsModel.handleContentChange(null);
            }
        });

        networkActionComposite = new Composite(pageComposite, SWT.NONE);
        networkActionComposite.setLayout(GridLayoutFactory.fillDefaults().create());
        // An indent of 25 nests the actions area under its checkbox; it grabs spare space in both
        // directions.
        networkActionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(NUM_COLUMNS, -1).indent(25, 0).create());

        // Start network action items
        final Label networkActionsTitle = new Label(networkActionComposite, SWT.WRAP);
        networkActionsTitle.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).create());
        networkActionsTitle.setText(BBPUiPlugin.getResourceString("networkResources.customScripts")); //$NON-NLS-1$

        final BBPExpandBar bar = new BBPExpandBar(networkActionComposite, SWT.NONE);
        bar.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        bar.setLayout(GridLayoutFactory.fillDefaults().create());
        // The expand bar is given the page's scrolled composite; getControl must return an
        // EasyScrolledComposite here, or the cast throws ClassCastException.
        bar.setScrolledComposite((EasyScrolledComposite) getControl());
        // Tabbing forward from the bar moves to the editor's help button.
        bar.setForwardTabControl(getEditor().getHelpButton());

        // Seven items are created in a fixed order. Each child name passed to getChild is also a
        // key in actionAttributeMap, and the child is cast to NetworkActionModel.
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.ipAdded"), (NetworkActionModel) actionsModel.getChild("AddIP")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.ipRemoved"), (NetworkActionModel) actionsModel.getChild("RemoveIP")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.ipChanged"), (NetworkActionModel) actionsModel.getChild("ChangeIP")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.hostnameAdded"), (NetworkActionModel) actionsModel.getChild("AddHostname")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.hostnameRemoved"), (NetworkActionModel) actionsModel.getChild("RemoveHostname")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.hostnameChanged"), (NetworkActionModel) actionsModel.getChild("ChangeHostname")); //$NON-NLS-1$ //$NON-NLS-2$
        createNetworkActionItem(bar, BBPUiPlugin.getResourceString("networkResources.domainChanged"), (NetworkActionModel) actionsModel.getChild("ChangeDomain")); //$NON-NLS-1$ //$NON-NLS-2$
        // Initial visibility follows whether the actions node is attached.
        showNetworkActionComposite(actionsModel.isAttached());
    }

    /**
     * Shows or hides the network action composite. The composite's visible
     * bit is toggled right away, and on the next layout pass it is excluded
     * from or included in the layout.
     * 
     * @param visible true to show the composite, false to hide it.
     */
    private void showNetworkActionComposite( boolean visible) {
        final boolean show = visible;
        // The visible flag changes at once. Leaving the composite out of the layout is deferred
        // with asyncExec to a later turn of the event loop, and then the page is laid out again.
        // For example, hiding sets visible to false now; later exclude becomes true, so the grid
        // gives the composite no space.
        networkActionComposite.setVisible(show);
        Display.getDefault().asyncExec(new Runnable() {

            // Uses the captured value, not the current state, so two quick toggles run in order
            // and the last one decides the final layout.
            public void run() {
                ((GridData) networkActionComposite.getLayoutData()).exclude = !show;
                ((Composite) getControl()).layout();
            }
        });
    }

    /**
     * Create a expandable item to handle network action configuration.
     * 
     * @param bar Expand bar that will contain the item.
     * @param title Title to be displayed in the item
     * @param model NetworkActionModel that will be bound to this item
     */
    private void createNetworkActionItem( final BBPExpandBar bar, final String title, final NetworkActionModel model) {

        // Each item is created and also registered with the bar so the bar manages it.
        final BBPExpandItem item = new BBPExpandItem(bar, SWT.NONE, true);
        bar.addExpandItem(item);
        item.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        item.setText(title);
        // When the item's enabledProperty changes, the action node is attached if the item is
        // enabled or detached if not. The node is then validated and the title refreshed with its
        // new state.
        item.getPropertyChangeSupport().addPropertyChangeListener("enabledProperty", new PropertyChangeListener() { //$NON-NLS-1$
            public void propertyChange( PropertyChangeEvent event) {
                if (item.isItemEnabled()) {
                    model.attachNode();
                } else {
                    model.detachNode();
                }
                model.validate();
                updateItemTitle(model, item, title);
            }
        });
        // Both the initial enabled state and the expanded state follow whether the action node is
        // attached.
        item.setItemEnabled(model.isAttached());
        item.setExpanded(model.isAttached());
        // Shows the validation suffix for the current state before any listener has fired.
        updateItemTitle(model, item, title);

        final Composite widgetComposite = new Composite(item.getControlComposite(), SWT.NONE);
        // Three columns: a label, the field, and a trailing cell that holds a spacer or the
        // insert-variable button.
        widgetComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        widgetComposite.setLayoutData(GridDataFactory.fillDefaults().indent(20, 0).grab(true, false).create());

        // script location
        createScriptLocationField(widgetComposite, model);

        // component selection
        createComponentSelectionField(widgetComposite, model);

        // command
        createScriptPathField(widgetComposite, model);

        // arguments
        createScriptArgumentsField(widgetComposite, model);

        // Must run after createComponentSelectionField has registered this action's row; otherwise
        // the lookup finds nothing and the method returns early.
        updateComponentSelectionFieldVisibilty(model);

        // update the item title when validation changes
        IValidationChangeListener changeListener = new IValidationChangeListener() {

            public void handleValidationChange( ValidationChangeEvent event) {
                updateItemTitle(model, item, title);
            }
        };
        // Keeps the title's error or incomplete suffix current as validation changes.
        model.addValidationChangeListener(changeListener);

        // Removing the listener on disposal stops the model from updating a disposed item.
        widgetComposite.addDisposeListener(new DisposeListener() {

            public void widgetDisposed( DisposeEvent e) {
                model.removeValidationChangeListener(changeListener);
            }
        });
    }

    /**
     * Create the script location field.
     * 
     * @param composite Composite the field will be created on.
     * @param model Model that the field will be bound to.
     */
    private void createScriptLocationField( final Composite composite, final NetworkActionModel model) {
        final Label relativeLabel = new Label(composite, SWT.NONE);
        relativeLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        relativeLabel.setText(BBPUiPlugin.getResourceString("userManagement.scriptLocation")); //$NON-NLS-1$
        // Read-only drop-down for the script location, bound to the action's type model.
        BBPScriptLocationCombo scriptLocationCombo = new BBPScriptLocationCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
        scriptLocationCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        getEditor().getFEFModelBinder().bind(scriptLocationCombo, model.getTypeModel());

        IContentChangeListener changeListener = new IContentChangeListener() {

            public void handleContentChange( ContentChangeEvent event) {
                updateComponentSelectionFieldVisibilty(model);
            }
        };
        // Each change of the type re-evaluates whether the component row is shown.
        model.getTypeModel().addContentChangeListener(changeListener);

        // Remove the content change listener when disposed
        scriptLocationCombo.addDisposeListener(new DisposeListener() {

            public void widgetDisposed( DisposeEvent e) {
                model.getTypeModel().removeContentChangeListener(changeListener);
            }
        });
        // An empty label fills the third column so the next field starts on a new row.
        new Label(composite, SWT.NONE);
    }

    /**
     * Create the component selection field.
     * 
     * @param composite Composite the field will be created on.
     * @param actionModel Network action model this field will be bound to.
     */
    private void createComponentSelectionField( final Composite composite, final NetworkActionModel actionModel) {
        final Label componentLabel = new Label(composite, SWT.NONE);
        componentLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.component")); //$NON-NLS-1$
        componentLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // Create the component combo control
        final BBPComponentSelectionCombo componentCombo = new BBPComponentSelectionCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true,
                getBbpModel().getBbpSolutionModel(), actionModel.getComponentModel(), getEditor().getBbpEditor(), getEditor().getContext());
        // Fills the field column and aligns to the top so it lines up with its label.
        componentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        // Bind the combo to the model
        getFEFModelBinder().bind(componentCombo, actionModel.getComponentModel());
        // The spacer keeps the three-column grid aligned and is hidden together with the row.
        Label spacer = new Label(composite, SWT.NONE);
        spacer.setLayoutData(GridDataFactory.fillDefaults().create());

        List<Control> controlList = new ArrayList<Control>();
        controlList.add(componentLabel);
        controlList.add(componentCombo);
        controlList.add(spacer);

        // Registers the row for this action; put replaces any list registered earlier for the same
        // model.
        getComponentControlMap().put(actionModel, controlList);
    }

    /**
     * Create the script path field.
     * 
     * @param composite Composite the field will be created on.
     * @param model Network action model this field will be bound to.
     */
    private void createScriptPathField( final Composite composite, final NetworkActionModel model) {
        final Label commandLabel = new Label(composite, SWT.NONE);
        commandLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        commandLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptPath")); //$NON-NLS-1$

        // Text field for the script path, bound to the action's command model.
        final BBPTextComposite pathText = new BBPTextComposite(composite, SWT.BORDER, true, false, true);
        pathText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        getEditor().getFEFModelBinder().bind(pathText, model.getCommandModel());

        // An empty label fills the third column and closes the row.
        new Label(composite, SWT.NONE);
    }

    /**
     * Create the script arguments field.
     * 
     * @param composite Composite the field will be created on.
     * @param model Network action model this field will be bound to.
     */
    private void createScriptArgumentsField( final Composite composite, final NetworkActionModel model) {

        // The label, the argument box and the button each span five rows, so the button stays
        // beside the top of the multi-line box.
        final int verticalSpan = 5;

        // create the label
        final Label argumentsLabel = new Label(composite, SWT.NONE);
        argumentsLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptArguments")); //$NON-NLS-1$
        argumentsLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, verticalSpan).create());

        // create the text box
        final BBPBusArgumentsComposite argumentsText = new BBPBusArgumentsComposite(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, true, true, false);
        // set the layout data
        argumentsText.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 80).span(1, verticalSpan).grab(true, true).create());

        // bind the fields
        getEditor().getFEFModelBinder().bind(argumentsText, model.getArgumentsModel(), 300);

        // create the button
        final Button addVariableButton = new Button(composite, SWT.PUSH);
        // Opens a dialog for picking a bus attribute to insert into the arguments.
        addVariableButton.setText(BBPUiPlugin.getResourceString("insertVariableButton")); //$NON-NLS-1$
        // set the layout data
        addVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, verticalSpan).create());
        // add the listener
        addVariableButton.addSelectionListener(new SelectionAdapter() {

            // Builds a one-page wizard; performFinish returns true, so finishing just closes the
            // dialog.
            public void widgetSelected( SelectionEvent e) {
                Wizard wizard = new Wizard() {

                    public boolean performFinish() {
                        return true;
                    }
                };

                // Accept only network action attributes that apply to this action
                ViewerFilter filter = new AbstractBusAttributeViewerFilter(getBbpModel().getBus()) {

                    @Override
                    public boolean isAcceptableAttribute( BusMemberAttribute attribute) {
                        // An attribute is accepted only if its first provider's data map contains
                        // NETWORK_ACTION_TYPE and its ID is listed for this action's node name.
                        // For example, for the node "ChangeDomain", OLD_DOMAIN is accepted and
                        // IP_ADDRESS is rejected. Only the first provider is read.
                        boolean accept = false;
                        if (((AttributeParticipant) attribute.getProviders().get( 0)).getDataMap().containsKey( "NETWORK_ACTION_TYPE")) { //$NON-NLS-1$
                            List<String> acceptableAttributes = actionAttributeMap.get(model.getNode().getNodeName());
                            accept = acceptableAttributes.contains(attribute.getAttributeId());
                        }
                        return accept;
                    }
                };
                // The page shows the bus attributes that pass the filter.
                BusAttributeSelectionPage basp = new BusAttributeSelectionPage("Add shared data", //$NON-NLS-1$
                        "com.ibm.bbp.doc.Add_variable_context", //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("networkResources.variableTitle"), //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("networkResources.variableDescription"), //$NON-NLS-1$
                        getBbpModel().getBus(), filter, true, null);
                // Orders the attributes with the network action comparator and expands the whole
                // tree.
                basp.setComparator(new NetworkActionViewerComparator());
                basp.setExpandAll(true);
                wizard.addPage(basp);

                // Fixes the dialog's initial size at 400 by 500 pixels.
                WizardDialog dialog = new WizardDialog(getShell(), wizard) {

                    protected Point getInitialSize() {
                        return new Point(400, 500);
                    }
                };
                wizard.setWindowTitle(BBPUiPlugin.getResourceString("dashboardAction.selectVariableWizardTitle")); //$NON-NLS-1$

                // On OK, the selected bus address is formatted and inserted into the arguments
                // text; cancelling leaves the text unchanged.
                int rc = dialog.open();
                if (rc == Window.OK) {
                    argumentsText.getStyledTextField().getStyledText().insert(
                            AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress()));
                }
            }
        });
    }

    /**
     * Toggle visibility of the action item component combo so that it is only
     * displayed when the currently selected script type is "relative".
     * 
     * @param actionModel Network action model used to control the visibility.
     */
    private void updateComponentSelectionFieldVisibilty( final NetworkActionModel actionModel) {

        // Returns null when no row has been registered for this model, which the guard below
        // handles.
        final List<Control> controlList = getComponentControlMap().get(actionModel);
        if (controlList == null) {
            // no controls registered for this model
            return;
        }

        // show if type is relative
        final boolean showFields = actionModel.getType().equals("relative"); //$NON-NLS-1$

        // show it now
        for (Control control : controlList) {
            // Visibility changes at once, while leaving the controls out of the layout waits for
            // the deferred task.
            control.setVisible(showFields);
        }
        // show on reflow
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                // The type is read again when the task runs, so a change made after scheduling
                // still decides the layout. For example, "relative" keeps the row in the layout;
                // any other value leaves it out.
                boolean showFields = actionModel.getType().equals("relative"); //$NON-NLS-1$
                for (Control control : controlList) {
                    ((GridData) control.getLayoutData()).exclude = !showFields;
                }
                ((Composite) getControl()).layout();
            }
        });
    }

    /**
     * Update an expand item title to reflect the validation state of the
     * related model.
     * 
     * @param model Model to use for the valdidator
     * @param item Expandable item to update.
     * @param baseTitle The base title String to be displayed
     */
    private void updateItemTitle( final NetworkActionModel model, final BBPExpandItem item, final String baseTitle) {
        // Starts from the default widget foreground color.
        Color textColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        String newTitle = baseTitle;
        // An invalid model gets the errors suffix and a red header. Otherwise a validator severity
        // of -1 gets the incomplete suffix with the default color. For example, an invalid item
        // titled with the ipAdded text becomes that text, a space, and the sectionHasErrors text.
        if (!model.isValid()) {
            newTitle += " " + BBPUiPlugin.getResourceString("sectionHasErrors"); //$NON-NLS-1$ //$NON-NLS-2$
            textColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
        } else if (model.getValidator().getSeverity() == -1) {
            newTitle += " " + BBPUiPlugin.getResourceString("sectionIsIncomplete"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // avoid reflow if nothing has changed.
        if (!item.getText().equals(newTitle)) {
            // The header color is updated together with the text, and only when the text differs.
            item.setText(newTitle);
            item.setHeaderColor(textColor);
        }
    }

    /**
     * Enable or disable widgets
     */
    private void enableWidgets() {
        // The prefix field and label are enabled only when the checkbox is selected and the
        // project is a base project.
        boolean enabled = specifyAppHostnameButton.getSelection() && !isFixProject();
        hostnameComposite.setEnabled(enabled);
        prefixLabel.setEnabled(enabled);
    }

    /**
     * Registers the network model with the model tracker.
     */
    @Override
    public void initializeNavigatorItem() {
        // Only the network model is registered with the tracker.
        getModelTracker().addModel(getBbpModel().getNetworkModel());
    }

    /**
     * Returns -2 for fix projects in the i5 and x86 contexts, 1 when neither
     * the hostname prefix nor the network actions are in use, and null
     * otherwise. Export always gets null.
     */
    @Override
    public Integer getCustomStatus( boolean isForExport) {

        Integer status = null;
        
        // skip this for export
		if (!isForExport) {

            // The raw context string is compared against the i5 and x86 context IDs.
            String context = getEditor().getContext();

            // handle product-specific restrictions
            if (isFixProject() && (context.equals("bbp_i5_context") || context.equals("bbp_x86_context"))) { //$NON-NLS-1$ //$NON-NLS-2$
                // Once the status is -2, the check below is skipped because the status is no
                // longer null.
                status = -2;
            }
    
            // check whether any network settings are in use
            if (status == null) {
                // Uses the same i5/x86 choice as createNetworkActionsPart. For example, with
                // neither the prefix node nor the actions node attached, the status is 1; if
                // either is attached, it stays null.
                AbstractModel appHostnameModel = getBbpModel().getNetworkModel().getAppSpecificHostnameModel();
                NetworkModel networkModel = getBbpModel().getNetworkModel();
                NetworkActionsModel actionsModel = networkModel.getX86NetworkActionsModel();
                if (BBPCoreUtilities.isBbpI5Context(getEditor().getContext())) {
                    actionsModel = networkModel.getI5NetworkActionsModel();
                }
                if (!appHostnameModel.isAttached() && !actionsModel.isAttached()) {
                    status = 1;
                }
            }
		}

        // Returns null for export, and also when some network setting is attached.
        return status;
    }

    /**
     * Returns this page's FEF model binder
     * 
     * @return The model binder to use for this page
     */
    private FEFModelBinder getFEFModelBinder() {
        // Delegates to the editor, so all fields on this page share the editor's binder.
        return getEditor().getFEFModelBinder();
    }

    private BBPModel getBbpModel() {
        // Set once by the constructor.
        return bbpModel;
    }

    private void setBbpModel( BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

    private boolean isFixProject() {
        // Any model that is not a base project counts as a fix project.
        return !getBbpModel().isBaseProject();
    }

    /**
     * Returns a map that links an {@link AbstractModel} with a list of all its
     * associated controls.
     * 
     * @return a map that links an {@link AbstractModel} with a list of all its
     * associated {@link Control}s.
     */
    public Map<AbstractModel, List<Control>> getComponentControlMap() {
        // Created on first use, normally by createComponentSelectionField; lookups made before
        // that get the empty map.
        if (componentControlMap == null) {
            componentControlMap = new HashMap<AbstractModel, List<Control>>();
        }
        return componentControlMap;
    }
}
