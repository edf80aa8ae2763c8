package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin.AdvancedAdminModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.widgets.BBPPageActivationButton;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Class to create the Application Management page in the BBP editor.
 */
public class ApplicationManagementPage extends BBPEditorPage {

    /** The copyright statement for the Class. */
    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    /** The width in form columns for the page contents. */
    private static final int WIDTH = 2;

    /** The model tracking the Solution info (Name, version, etc). */
    private BBPSolutionModel bbpSolutionModel;

    /** The model tracking the overall BBP info. */
    private BBPModel bbpModel;

    /** The navigation item for the dashboard actions page. */
    private NavigatorItem dashboardActionsItem;

    /** The navigation item for the advanced administration page. */
    private NavigatorItem advancedAdminItem;

    /** The navigation item for the User Management page. */
    private NavigatorItem userManagementItem;

    /** The property change listener used by children items to get changes in status, etc. */
    private IPropertyChangeListener navigationListener;

    /** The listener to get notified when the server actions model is attached. */
    private IViewChangeListener dashboardActionsAttachmentListener;

    /** The listener to get notified when the advanced admin model is attached. */
    private IViewChangeListener advancedAdminAttachmentListener;

    /** The listener to get notified when the User Management  model is attached. */
    private IViewChangeListener userManagementAttachmentListener;

    /** The button that controls activation for the Dashboard Actions page. */
    private BBPPageActivationButton dashboardActionsButton;

    /** The button that controls activation for the Advance Administration page. */
    private BBPPageActivationButton advancedButton;

    /** The button that controls activation for the User Management page. */
    private BBPPageActivationButton userManagementButton;

    /** The model tracking the Dashboard & Server Actions info. */
    private ServerActionsModel serverActionsModel;

    /** The model tracking saved User Management info. */
    private UserManagementModel userManagementModel;

    /** Used to avoid calling the Bbp12AndNewerAvailabilityContext API a bunch of times */
    private boolean isBbp12OrNewer = false;

    /**
     * Create the instance of the page and the set the model.
     * 
     * @param editor the context editor to which this page will be added
     * @param bbpSolutionModel the solution model connected to the page
     * @param bbpModel the BBP model connected to the page
     */
    public ApplicationManagementPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
        super(editor);
        setHelpID("Application_Management_context"); //$NON-NLS-1$
        setBbpSolutionModel(bbpSolutionModel);
        setBbpModel(bbpModel);
        // This flag must be set before setupModelAttachmentListeners runs, because that method
        // reads it to decide whether to register the User Management listener. Reordering these
        // two lines would silently skip that listener.
        isBbp12OrNewer = BBPCoreUtilities.getBbp12AndNewerAvailabilityContext().hasContext(editor.getContext());
        setupModelAttachmentListeners();
    }

    /**
     * Attach view change listeners to the models to determine whether the children pages should be in the editor
     * navigation.
     */
    private void setupModelAttachmentListeners() {

        // The page needs to know if server actions changed attachment state
        serverActionsModel = getBbpModel().getServerActionsModel();
        dashboardActionsAttachmentListener = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent event) {
                // The button and item fields are read when the event fires, not when the listener
                // is created. Both are still null here and are filled in later by
                // initializeNavigatorItem and doCreateControl. modelAttachmentHelper skips the
                // button while it is null.
                modelAttachmentHelper(dashboardActionsButton, dashboardActionsItem, serverActionsModel);
            }
        };
        // The model is kept in a field so removeModelListeners can take the listener off the same
        // instance it was added to.
        serverActionsModel.getAttachmentListenerModel().addViewChangeListener(dashboardActionsAttachmentListener);

        // The page needs to know if advanced administration changed attachment state
        final AdvancedAdminModel advancedAdminModel = getBbpModel().getAdvancedAdminModel();
        advancedAdminAttachmentListener = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent event) {
                modelAttachmentHelper(advancedButton, advancedAdminItem, advancedAdminModel);
            }
        };
        advancedAdminModel.getAttachmentListenerModel().addViewChangeListener(advancedAdminAttachmentListener);

        // Set up the User Management logic only for BBP 1.2 and newer.
        if (isBbp12OrNewer) {
            userManagementModel = getBbpModel().getUserManagementModel();
            userManagementAttachmentListener = new IViewChangeListener() {
                public void handleViewChange(ViewChangeEvent event) {
                    modelAttachmentHelper(userManagementButton, userManagementItem, userManagementModel);
                }
            };
            // userManagementModel and its listener exist only when isBbp12OrNewer is true, so
            // every later use must check the same flag.
            userManagementModel.getAttachmentListenerModel().addViewChangeListener(userManagementAttachmentListener);
        }
    }

    /**
     * Create the overall panel for the page.
     * 
     * @param parent the parent in which this composite will be created
     */
    @Override
    public void doCreateControl(Composite parent) {

        // Create the composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // Create the sections in the composite
        createManagementExtensionsPart(composite);

        // Use the Model Tracker to update the item status which sets the Page Complete status

        getModelTracker().updateItemStatus();

        // Remove any model listeners when the parent is disposed
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // The listeners are removed when the parent is disposed and again in dispose, so
                // removal can run more than once.
                removeModelListeners();
            }
        });
    }

    /**
     * Create the section for the available management extensions.
     * 
     * @param parent the parent composite in which to create the area
     */
    private void createManagementExtensionsPart(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).span(1,
                1).create());

        String context = getBbpModel().getContext();

        // Create the button which may activate the dashboard actions page
        dashboardActionsButton = new BBPPageActivationButton(composite, SWT.NONE, getEditor(), dashboardActionsItem);
        // text is different for System i and x86.
        dashboardActionsButton.setText(BBPCoreUtilities.isBbpX86Context(context) ? BBPUiPlugin
                .getResourceString("appManagement.dashboardActions") : BBPUiPlugin //$NON-NLS-1$
                .getResourceString("appManagement.i5DashboardActions")); //$NON-NLS-1$
        dashboardActionsButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,
                SWT.BEGINNING).create());
        // This local shadows the field of the same name, and the selection listener below uses the
        // local.
        final ServerActionsModel serverActionsModel = getBbpModel().getServerActionsModel();
        // The box starts checked only when the model is both attached and active. Later attachment
        // events set it from attachment alone.
        dashboardActionsButton.setSelection(serverActionsModel.isAttached() && serverActionsModel.isActive());
        dashboardActionsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                itemSelectedHelper(dashboardActionsButton, dashboardActionsItem, serverActionsModel);
                // Only the dashboard toggle revalidates its model afterwards. The other two
                // buttons rely on itemSelectedHelper, which validates only on attach.
                serverActionsModel.updateValidationStatus();
            }
        });

        // Create the button which may activate the advanced administration page
        advancedButton = new BBPPageActivationButton(composite, SWT.NONE, getEditor(), advancedAdminItem);
        advancedButton.setText(BBPUiPlugin.getResourceString("appManagement.advancedAdmin")); //$NON-NLS-1$
        advancedButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)
                .create());
        final AdvancedAdminModel advancedAdminModel = getBbpModel().getAdvancedAdminModel();
        advancedButton.setSelection(advancedAdminModel.isAttached() && advancedAdminModel.isActive());
        advancedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                itemSelectedHelper(advancedButton, advancedAdminItem, advancedAdminModel);
            }
        });

        // Now add the User Management check box only for 1.2 and newer
        if (isBbp12OrNewer) {

            // Create the button which may activate the User Management page
            userManagementButton = new BBPPageActivationButton(composite, SWT.NONE, getEditor(), userManagementItem);
            // text is different for System i and x86.
            userManagementButton.setText(BBPCoreUtilities.isBbpX86Context(context) ? BBPUiPlugin
                    .getResourceString("appManagement.userManagement") : BBPUiPlugin //$NON-NLS-1$
                    .getResourceString("appManagement.userManagementI5")); //$NON-NLS-1$
            userManagementButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,
                    SWT.BEGINNING).create());
            final UserManagementModel userManagementModel = getBbpModel().getUserManagementModel();
            userManagementButton.setSelection(userManagementModel.isAttached() && userManagementModel.isActive());
            userManagementButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    itemSelectedHelper(userManagementButton, userManagementItem, userManagementModel);
                }
            });
        }
    }

    /**
     * Helper to deal with a management extensions button selection.
     * 
     * @param button the button that was selected
     * @param item the navigator item associated with the button
     * @param model the model that might be attached when the button is selected
     */
    private void itemSelectedHelper(BBPPageActivationButton button, NavigatorItem item, AbstractModel model) {
        itemSelectedHelper(button.getSelection(), item, model);
    }

    /**
     * Helper to deal with a management extensions button selection.
     * 
     * @param attach indicates if we are attaching
     * @param item the navigator item associated with the button
     * @param model the model that might be attached when the button is selected
     */
    private void itemSelectedHelper(boolean attach, NavigatorItem item, AbstractModel model) {
        // Attach the model if the button is selected, detach it if it is unselected
        if (!attach) {
            // Detaching the child page's models comes before removing its item, so the page leaves
            // the navigation with no models still attached.
            item.getPage().getModelTracker().detachAllModels();
            getNavigatorItem().removeChild(item);
        } else {
            // The models are attached before the item is added and validated, so validation runs
            // against attached models.
            item.getPage().getModelTracker().attachAllModels();
            getNavigatorItem().addChild(item);
            model.validate();
        }

        // Regardless of whether the model was handled, set the page status
        getModelTracker().updateItemStatus();
    }

    /**
     * A method to determine how to change the UI based on a change in model attachment status.
     * 
     * @param button the button to update
     * @param item the navigation item to add or remove
     * @param model the model being listened to
     */
    private void modelAttachmentHelper(BBPPageActivationButton button, NavigatorItem item, AbstractModel model) {

        // See if we were the selected item
        NavigatorItem currentItem = getEditor().getSelectedItem();
        // This is an identity check: it is true only if the editor is showing this exact item.
        boolean currentPageSelected = currentItem == item;

        // See if the page was attached
        boolean attached = model.isAttached();

        // Update the button status
        if (button != null) button.setSelection(attached);

        // Add or remove the page depending on attachment status
        if (attached) {
            getNavigatorItem().addChild(item);
        } else {
            getNavigatorItem().removeChild(item);
            // If the page being removed is the one on screen, selection moves to this parent page
            // so the editor does not stay on an item that is no longer in the navigation.
            if (currentPageSelected) {
                getEditor().setSelectedItem(getNavigatorItem());
            }
        }
    }

    /**
     * Create the child navigator items and their pages.
     * 
     * @see com.ibm.bbp.sdk.ui.pages.BBPEditorPage#initializeNavigatorItem()
     */
    @Override
    public void initializeNavigatorItem() {

        // Create the dashboard actions page and navigator item
        String context = getBbpModel().getContext();
        dashboardActionsItem = new NavigatorItem(BBPCoreUtilities.isBbpX86Context(context) ? BBPUiPlugin
                .getResourceString("appManagement.dashboardActionsMenu") : BBPUiPlugin //$NON-NLS-1$
                .getResourceString("appManagement.i5dashboardActionsMenu") //$NON-NLS-1$
        , 0);
        // All child items share one lazily built listener, so any change in a child refreshes this
        // page's status.
        dashboardActionsItem.addChangeListener(getNavigationChangeListener());
        dashboardActionsItem.setPage(new DashboardActionPage(getEditor(), getBbpSolutionModel(), getBbpModel()));

        // Add the dashboard actions item as a child if the model is not disabled
        ServerActionsModel serverActionsModel = getBbpModel().getServerActionsModel();
        // A child item is listed at start only when its model is both attached and active.
        // Otherwise the page exists but stays out of the navigation until its box is checked.
        if (serverActionsModel.isAttached() && serverActionsModel.isActive()) {
            getNavigatorItem().addChild(dashboardActionsItem);
        }

        // Create the advanced administration page and navigator item
        final AdvancedAdminModel advancedAdminModel = getBbpModel().getAdvancedAdminModel();
        advancedAdminItem = new NavigatorItem(BBPUiPlugin.getResourceString("appManagement.advancedAdminMenu") //$NON-NLS-1$
        , 3);
        advancedAdminItem.addChangeListener(getNavigationChangeListener());
        advancedAdminItem.setPage(new AdvancedAdministrationPage(getEditor(), advancedAdminModel));

        // Add the advanced administration item as a child if the model is not disabled
        if (advancedAdminModel.isAttached() && advancedAdminModel.isActive()) {
            getNavigatorItem().addChild(advancedAdminItem);
        }

        // Create the User Management page and navigator item
        if (isBbp12OrNewer) {

            // This block must stay under the same flag as the listener setup, or
            // userManagementItem would be created while no attachment listener tracks its model.
            final UserManagementModel userManagementModel = getBbpModel().getUserManagementModel();

            // text is different for System i and x86.
            String itemLabel = BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? BBPUiPlugin
                    .getResourceString("appManagement.userManagementMenu") : BBPUiPlugin //$NON-NLS-1$
                    .getResourceString("appManagement.userManagementMenuI5");

            userManagementItem = new NavigatorItem(itemLabel, 4);
            userManagementItem.addChangeListener(getNavigationChangeListener());
            userManagementItem.setPage(new UserManagementPage(getEditor(), getBbpModel()));

            // Add the User Management item as a child if the model is not disabled
            if (userManagementModel.isAttached() && userManagementModel.isActive()) {
                getNavigatorItem().addChild(userManagementItem);
            }
        }
        // Use the Model Tracker to update the item status which sets the Page Complete status
        getModelTracker().updateItemStatus();
    }

    /**
     * @see com.ibm.bbp.sdk.ui.pages.BBPEditorPage#getCustomStatus(boolean)
     */
    @Override
    public Integer getCustomStatus(boolean isForExport) {

        // Always OK if this is an export situation, since everything should go
        if (isForExport) return 0;

        // If we are here and there are no selected children then mark as a warning
        if (getNavigatorItem().getChildren().isEmpty()) {
            // The children are only the items whose boxes are checked or whose models are
            // attached, so unchecking all of them gives this warning.
            return 1;
        }

        // Continue with the default validation
        return null;
    }

    /**
     * Creates a property change listener to be notified when navigation changes.
     * 
     * @return the property change listener for navigation visibility change
     */
    private IPropertyChangeListener getNavigationChangeListener() {

        // Create the change listener if one has not yet been created
        if (navigationListener == null) {
            // The listener is created once and reused, so repeated calls return the same instance.
            navigationListener = new IPropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    getModelTracker().updateItemStatus();
                }
            };
        }
        return navigationListener;
    }

    /** The getter for the bbpSolutionModel attribute. */
    private BBPSolutionModel getBbpSolutionModel() {
        return bbpSolutionModel;
    }

    /**
     * The setter for the bbpSolutionModel attribute.
     * 
     * @param bbpSolutionModel the model associated with this page instance
     */
    private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
        this.bbpSolutionModel = bbpSolutionModel;
    }

    /** The getter for the bbpModel attribute. */
    private BBPModel getBbpModel() {
        return bbpModel;
    }

    /**
     * The setter for the bbpModel attribute.
     * 
     * @param bbpModel the model associated with this page instance
     */
    private void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

    /**
     * This assumes initializeNavigatorItem has run. The dashboard and advanced items are used
     * without null checks, while the User Management item exists only for 1.2 and newer.
     */
    @Override
    public void dispose() {
        // Dispose the child pages
        dashboardActionsItem.getPage().dispose();
        advancedAdminItem.getPage().dispose();

        if (userManagementItem != null) {
            userManagementItem.getPage().dispose();
        }
        // Child pages are disposed before the listeners are removed and before the base class
        // disposes this page.
        removeModelListeners();
        super.dispose();
    }

    /**
     * Removes any listeners on the models.
     */
    private void removeModelListeners() {
        // The server actions listener is removed from the stored field. The advanced admin model
        // is fetched again from bbpModel.
        serverActionsModel.getAttachmentListenerModel().removeViewChangeListener(dashboardActionsAttachmentListener);
        getBbpModel().getAdvancedAdminModel().getAttachmentListenerModel().removeViewChangeListener(
                advancedAdminAttachmentListener);
        // This guard matches the one in setupModelAttachmentListeners. Without it,
        // userManagementModel would be null on older releases.
        if (isBbp12OrNewer) {
            userManagementModel.getAttachmentListenerModel().removeViewChangeListener(userManagementAttachmentListener);
        }
    }
}
