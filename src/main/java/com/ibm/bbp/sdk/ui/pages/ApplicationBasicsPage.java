/*
 * Builds an editor page for an application descriptor's basic data: product name, display version,
 * the four-part comparable version, small and large icons, and two descriptions. doCreateControl
 * lays everything out in a three-column grid: a label, an input field, and a third cell holding
 * either an empty label or a Browse button. Each input is bound to a model in the shared BBPModel
 * through the editor's FEFModelBinder. The version fields share one validation listener that shows
 * or hides a single error row, and a dispose listener on the parent unregisters it.
 * initializeNavigatorItem hands the same set of models to the page's model tracker.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.jsdt.eclipse.ui.UiUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page showing application information.
 */
public class ApplicationBasicsPage extends BBPEditorPage {

    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

    /** Number of GridLayout Columns */
    private static final int NUM_COLUMNS = 3;

    /**
     * One listener instance registered on the product version model and on each of its version,
     * release, level and fix models. It is kept in a field so the dispose listener can remove
     * exactly this instance; it stays null until createComparableVersionPart runs.
     */
    private IValidationChangeListener versionListener;

    // width hint for the labels to be aligned
    private int labelWidthHint = 0;

    /**
     * Creates the application information page of the editor.
     * 
     * @param editor
     */
    public ApplicationBasicsPage(BBPContextEditor editor) {
        super(editor);
        // Links the page to a help context, so context help opened from this page shows that
        // topic.
        setHelpID("Application_Basics_context");
    }

    // UI

    @Override
    public void doCreateControl(Composite parent) {

        // initialize composite
        Composite pageComposite = new Composite(parent, SWT.NONE);
        // Every row must fill exactly NUM_COLUMNS cells (label, field, trailing cell), or the
        // following widgets shift into the wrong columns.
        pageComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).equalWidth(false).margins(0, 3).create());
        pageComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        // initialize label widths
        initializeWidthHint(pageComposite);

        // create product name part
        createNamePart(pageComposite);

        // create display version part
        createDisplayVersionPart(pageComposite);

        // create comparable version part
        createComparableVersionPart(pageComposite);

        // create icons part
        createIconPart(pageComposite);

        // create dashboard description
        createDashboardDescription(pageComposite);

        // create description part
        createInstallerDescriptionPart(pageComposite);

        // remove the version listener from the models when the page goes away
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ProductVersionModel pvm = getProductVersionModel();
                pvm.getVersionModel().removeValidationChangeListener(versionListener);
                pvm.getReleaseModel().removeValidationChangeListener(versionListener);
                pvm.getLevelModel().removeValidationChangeListener(versionListener);
                pvm.getFixModel().removeValidationChangeListener(versionListener);
                pvm.removeValidationChangeListener(versionListener);
            }

        });

    }

    /**
     * Initialize label width.  
     * @param pageComposite
     */
    private void initializeWidthHint(Composite pageComposite) {
        // Create array of labels to be aligned
        String[] labels = new String[] {
            BBPUiPlugin.getResourceString("appBasics.productIcon.small"), 
            BBPUiPlugin.getResourceString("appBasics.productIcon.large"), 
            BBPUiPlugin.getResourceString("appBasics.version") };
        // The width is measured from the texts of the small-icon, large-icon and version labels.
        // Those three labels all use this hint, so their fields start at the same x position even
        // though they sit in different nested composites.
        labelWidthHint = UiUtils.determineControlWidthHint(labels, pageComposite);
    }

    /**
     * Create Product Name part
     * 
     * @param pageComposite
     */
    private void createNamePart(Composite pageComposite) {
        // Creates one three-cell row: caption, bound text field, and an empty filler label in the
        // third column.
        Label label = new Label(pageComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.productName")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        BBPTextComposite nameComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, true);
        nameComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        new Label(pageComposite, SWT.NONE);
        // Binding connects the field to the product name model, so typed text updates the model
        // and validation results can be shown on the field.
        getFEFModelBinder().bind(nameComposite, getBbpModel().getProductNameModel());

        // Screen readers announce the field using the caption label's text.
        nameComposite.setAccessibleName(label);
    }

    /**
     * Create Display Version part
     * 
     * @param pageComposite
     */
    private void createDisplayVersionPart(Composite pageComposite) {
        Label label = new Label(pageComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.displayVersion")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        BBPTextComposite versionComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, true);
        versionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        new Label(pageComposite, SWT.NONE); // Empty space
        // The display version is a free-text model, kept apart from the comparable version fields
        // built in createComparableVersionPart.
        getFEFModelBinder().bind(versionComposite, getBbpModel().getProductDisplayVersionModel());

        versionComposite.setAccessibleName(label);
    }

    /**
     * Create Comparable Version part
     * 
     * @param pageComposite
     */
    private void createComparableVersionPart(Composite pageComposite) {
        Label label = new Label(pageComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.productVersion")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        Composite container = new Composite(pageComposite, SWT.NONE);
        // Eight columns hold four label/field pairs (version, release, level, fix) on a single
        // line, all inside the middle cell of the page grid.
        container.setLayout(GridLayoutFactory.fillDefaults().numColumns(8).equalWidth(false).create());
        // The indent of 7 matches the indent used for the error row and the icon composites, so
        // those middle-column contents line up.
        container.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(7, 0).grab(true, false).hint(SWT.DEFAULT, 25).create());

        // Get the product version model.
        ProductVersionModel pvm = getProductVersionModel();

        // Create composites.
        int defaultWidth = 50;
        Label versionLabel = new Label(container, SWT.NONE);
        // Only this first label gets labelWidthHint; it lines up with the icon labels in the rows
        // below. The release, level and fix labels size to their own text.
        versionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).hint(labelWidthHint, SWT.DEFAULT).create());
        versionLabel.setText(BBPUiPlugin.getResourceString("appBasics.version")); //$NON-NLS-1$

        BBPTextComposite versionComposite = new BBPTextComposite(container, SWT.BORDER, true, false, true);
        versionComposite.setAccessibleName(versionLabel);
        // Which parts are editable depends on the project kind. Version is editable only in a base
        // project, release in a base or cumulative fix project, level only in a cumulative fix
        // project, and fix only in an interim fix project.
        versionComposite.setEnabled(getBbpModel().isBaseProject());
        // Per-field error display is turned off for all four parts. Their errors appear once, in
        // the shared error row built below.
        versionComposite.setShowErrorMessages(false);
        versionComposite.setLayoutData(GridDataFactory.fillDefaults().hint(defaultWidth, SWT.DEFAULT).grab(true, true).create());
        getFEFModelBinder().bind(versionComposite, pvm.getVersionModel());

        Label releaseLabel = new Label(container, SWT.NONE);
        releaseLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).create());
        releaseLabel.setText(BBPUiPlugin.getResourceString("appBasics.release")); //$NON-NLS-1$

        BBPTextComposite releaseComposite = new BBPTextComposite(container, SWT.BORDER, true, false, true);
        releaseComposite.setAccessibleName(releaseLabel);
        releaseComposite.setEnabled(getBbpModel().isBaseProject() || getBbpModel().isCumulativeFixProject());
        releaseComposite.setShowErrorMessages(false);
        releaseComposite.setLayoutData(GridDataFactory.fillDefaults().hint(defaultWidth, SWT.DEFAULT).grab(true, true).create());
        getFEFModelBinder().bind(releaseComposite, pvm.getReleaseModel());

        Label levelLabel = new Label(container, SWT.NONE);
        levelLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).create());
        levelLabel.setText(BBPUiPlugin.getResourceString("appBasics.level")); //$NON-NLS-1$ 

        BBPTextComposite levelComposite = new BBPTextComposite(container, SWT.BORDER, true, false, true);
        levelComposite.setAccessibleName(levelLabel);
        levelComposite.setEnabled(getBbpModel().isCumulativeFixProject());
        levelComposite.setShowErrorMessages(false);
        levelComposite.setLayoutData(GridDataFactory.fillDefaults().hint(defaultWidth, SWT.DEFAULT).grab(true, true).create());
        getFEFModelBinder().bind(levelComposite, pvm.getLevelModel());

        Label fixLabel = new Label(container, SWT.NONE);
        fixLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).create());
        fixLabel.setText(BBPUiPlugin.getResourceString("appBasics.fix")); //$NON-NLS-1$

        BBPTextComposite fixComposite = new BBPTextComposite(container, SWT.BORDER, true, false, true);
        fixComposite.setAccessibleName(fixLabel);
        fixComposite.setEnabled(getBbpModel().isInterimFixProject());
        fixComposite.setShowErrorMessages(false);
        fixComposite.setLayoutData(GridDataFactory.fillDefaults().hint(defaultWidth, SWT.DEFAULT).grab(true, true).create());
        getFEFModelBinder().bind(fixComposite, pvm.getFixModel());

        // Fills the third page column of the version row.
        new Label(pageComposite, SWT.NONE); // Empty space

        // Create composite for the error message.
        Label spacer1 = new Label(pageComposite, SWT.NONE);
        Composite errorComposite = new Composite(pageComposite, SWT.NONE);
        errorComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).margins(0, -1).create());
        errorComposite.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(7, 0).grab(true, false).create());

        // A read-only Text is used instead of a Label, so the error message can receive focus and
        // be read and selected.
        Text errorLabel = new Text(errorComposite, SWT.READ_ONLY);
        BBPCoreUtilities.setAccessibleName(errorLabel, BBPUiPlugin.getResourceString("error")); //$NON-NLS-1$
        errorLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Label spacer2 = new Label(pageComposite, SWT.NONE);

        // The listener needs the three row cells and the message field, so it is created only
        // after they exist. Registering it on both the parent model and each part reports
        // validation changes from either level.
        versionListener = createVersionPartValidationListener(errorComposite, errorLabel, spacer1, spacer2);
        pvm.addValidationChangeListener(versionListener);
        pvm.getVersionModel().addValidationChangeListener(versionListener);
        pvm.getReleaseModel().addValidationChangeListener(versionListener);
        pvm.getLevelModel().addValidationChangeListener(versionListener);
        pvm.getFixModel().addValidationChangeListener(versionListener);

    }

    /**
     * Create Version part validation listener
     * 
     * @param errorComposite
     * @param errorLabel
     * @param spacer1
     * @param spacer2
     * @return The resultant validation listener
     */
    private IValidationChangeListener createVersionPartValidationListener(final Composite errorComposite, final Text errorLabel, final Label spacer1,
                                                                          final Label spacer2) {
        return new IValidationChangeListener() {

            @Override
            public void handleValidationChange(ValidationChangeEvent event) {
                // Validation events can arrive on any thread. asyncExec defers the widget updates
                // to the UI thread, which SWT requires. Because the runnable runs later, it first
                // checks that the page has not been disposed in the meantime.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!errorComposite.isDisposed()) {
                            // The combined ProductVersionModel validity decides the outcome, not
                            // the single model that fired the event. If fix is valid but release
                            // is not, the error row still shows.
                            boolean showError = !getProductVersionModel().isValid();
                            // Setting GridData.exclude along with visibility removes the hidden
                            // cells from the grid computation. Visibility alone would leave an
                            // empty gap the height of the row.
                            if (!showError) {
                                ((GridData) errorComposite.getLayoutData()).exclude = !showError;
                                errorComposite.setVisible(showError);

                                ((GridData) spacer1.getLayoutData()).exclude = !showError;
                                spacer1.setVisible(showError);

                                ((GridData) spacer2.getLayoutData()).exclude = !showError;
                                spacer2.setVisible(showError);
                            } else {
                                ((GridData) errorComposite.getLayoutData()).exclude = !showError;
                                errorComposite.setVisible(showError);

                                ((GridData) errorLabel.getLayoutData()).exclude = !showError;
                                errorLabel.setVisible(showError);

                                ((GridData) spacer1.getLayoutData()).exclude = !showError;
                                spacer1.setVisible(showError);

                                ((GridData) spacer2.getLayoutData()).exclude = !showError;
                                spacer2.setVisible(showError);

                                // Only one message is shown: the one from the first model returned
                                // by getErrorModels' iterator. If several parts are invalid at
                                // once, the others appear only after that one is fixed.
                                AbstractModel model = (AbstractModel) getProductVersionModel().getErrorModels().iterator().next();
                                errorLabel.setText(model.getErrorMessage());
                            }
                            // The parent must be laid out again with changed=true so the new
                            // exclude flags and message text take effect. Without this, the grid
                            // keeps the previous row heights.
                            errorComposite.getParent().layout(true);
                        }
                    }
                });
            }

        };
    }

    /**
     * Create Icon part
     * 
     * @param pageComposite
     */
    private void createIconPart(Composite pageComposite) {
        Label label = new Label(pageComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.productIcon")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // The small-icon label and field share a nested two-column composite in the middle cell,
        // so the Browse button can occupy the third page column.
        Composite smallComposite = new Composite(pageComposite, SWT.NONE);
        smallComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        smallComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(7, 0).create());

        label = new Label(smallComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.productIcon.small")); //$NON-NLS-1$
        // The same labelWidthHint as the large-icon label and the version label keeps the three
        // field edges aligned.
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidthHint, SWT.DEFAULT).create());

        final BBPTextComposite smallIconComposite = new BBPTextComposite(smallComposite, SWT.BORDER, true, false, false);
        smallIconComposite.setMainComposite((Composite) getControl());
        smallIconComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        // The button is parented to pageComposite, not smallComposite, which places it in the
        // third page column of the same row.
        Button iconBrowseButton = new Button(pageComposite, SWT.PUSH);
        iconBrowseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        iconBrowseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$

        iconBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(getShell());
                // Filter extensions are joined with semicolons in one entry, so the dialog offers
                // JPG, GIF and PNG together as a single filter.
                fd.setFilterExtensions(new String[] { "*.jpg;*.gif;*.png" }); //$NON-NLS-1$
                // open returns null when the dialog is cancelled, and then nothing is changed.
                String file = fd.open();
                if (file != null) {
                    // The chosen file is imported into the project's bbp/icons folder. Only the
                    // bare file name is written to the field, so the model stores a name relative
                    // to that folder. For example, choosing /tmp/logo.png stores logo.png.
                    BBPCoreUtilities.importFileToProject(file, "bbp/icons", getProject(), true); //$NON-NLS-1$
                    smallIconComposite.getTextField().setText(new File(file).getName());
                    // validate is called explicitly so the model's validation state is refreshed
                    // at once for the name that was just set.
                    getBbpModel().getServerApplicationControlCenterIconModel().validate();
                }
            }
        });

        getFEFModelBinder().bind(smallIconComposite, getBbpModel().getServerApplicationControlCenterIconModel());
        smallIconComposite.setAccessibleName(label);

        // The large-icon row has no caption of its own, so an empty label fills its first column
        // under the "product icon" caption.
        new Label(pageComposite, SWT.NONE); // Empty space

        Composite largeComposite = new Composite(pageComposite, SWT.NONE);
        largeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        largeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(7, 0).create());

        label = new Label(largeComposite, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.productIcon.large")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidthHint, SWT.DEFAULT).create());

        final BBPTextComposite largeIconComposite = new BBPTextComposite(largeComposite, SWT.BORDER, true, false, false);
        largeIconComposite.setMainComposite((Composite) getControl());
        largeIconComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        // Repeats the small-icon Browse behavior, but updates the large-icon field and validates
        // the server application icon model.
        Button iconBrowseButton2 = new Button(pageComposite, SWT.PUSH);
        iconBrowseButton2.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        iconBrowseButton2.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$

        iconBrowseButton2.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(getShell());
                fd.setFilterExtensions(new String[] { "*.jpg;*.gif;*.png" }); //$NON-NLS-1$
                String file = fd.open();
                if (file != null) {
                    BBPCoreUtilities.importFileToProject(file, "bbp/icons", getProject(), true); //$NON-NLS-1$
                    largeIconComposite.getTextField().setText(new File(file).getName());
                    getBbpModel().getServerApplicationIconModel().validate();
                }
            }
        });

        getFEFModelBinder().bind(largeIconComposite, getBbpModel().getServerApplicationIconModel());
        largeIconComposite.setAccessibleName(label);

    }

    /**
     * Create Dashboard Description part
     * 
     * @param parent
     */
    private void createDashboardDescription(Composite parent) {
        // This label gets no layout data, unlike the other captions, so it uses the grid's default
        // alignment within its cell.
        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.dashboardDescription")); //$NON-NLS-1$

        BBPTextComposite dashboardComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
        dashboardComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        new Label(parent, SWT.NONE); // Empty space
        // This row is bound to the short description model. The multi-line installer text below
        // uses the product description model.
        getFEFModelBinder().bind(dashboardComposite, getBbpModel().getShortDescriptionModel());

        dashboardComposite.setAccessibleName(label);
    }

    /**
     * Create Installer Description part
     * 
     * @param parent
     */
    private void createInstallerDescriptionPart(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("appBasics.installerDescription")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // WRAP, MULTI and V_SCROLL make this the only multi-line field on the page. Long text
        // wraps and scrolls inside the fixed 100-pixel height hint instead of growing the row.
        BBPTextComposite descriptionComposite = new BBPTextComposite(parent, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL, true, true, true);
        descriptionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).hint(SWT.DEFAULT, 100).create());
        new Label(parent, SWT.NONE); // Empty space
        getFEFModelBinder().bind(descriptionComposite, getBbpModel().getProductDescriptionModel());

        descriptionComposite.setAccessibleName(label);
    }

    /**
     * @return Project for the BBP descriptor file
     */
    private IProject getProject() {
        // Icons are imported into the project that contains the descriptor file behind the BBP
        // model.
        return getBbpModel().getFile().getProject();
    }

    /**
     * @return The bbp model
     */
    private BBPModel getBbpModel() {
        // The editor's model context holds models under string keys. The BBP model is stored under
        // its class name, and the result is cast back to BBPModel.
        return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
    }

    /**
     * @return Model associated with the product version
     */
    private ProductVersionModel getProductVersionModel() {
        // A base project edits its own product version. Any other project kind edits the version
        // under its fix pack model. The version fields, the validation listener, the dispose
        // cleanup and the navigator all go through this method, so they all use the same model.
        ProductVersionModel pvm = getBbpModel().getProductVersionModel();
        if (!getBbpModel().isBaseProject()) {
            pvm = getBbpModel().getFixPackModel().getProductVersionModel();
        }
        return pvm;
    }

    // navigation

    @Override
    public void initializeNavigatorItem() {
        // The tracker gets the same models the page binds: name, display version, the four version
        // parts plus their parent model, both icons, and both descriptions. This lets the
        // navigator item follow changes and validation state across the whole page.
        getModelTracker().addModel(getBbpModel().getProductNameModel());
        getModelTracker().addModel(getBbpModel().getProductDisplayVersionModel());
        getModelTracker().addModel(getProductVersionModel().getVersionModel());
        getModelTracker().addModel(getProductVersionModel().getReleaseModel());
        getModelTracker().addModel(getProductVersionModel().getLevelModel());
        getModelTracker().addModel(getProductVersionModel().getFixModel());
        getModelTracker().addModel(getProductVersionModel());
        getModelTracker().addModel(getBbpModel().getServerApplicationIconModel());
        getModelTracker().addModel(getBbpModel().getServerApplicationControlCenterIconModel());
        getModelTracker().addModel(getBbpModel().getProductDescriptionModel());
        getModelTracker().addModel(getBbpModel().getShortDescriptionModel());
    }

    /**
     * @return The model binder for this page
     */
    private FEFModelBinder getFEFModelBinder() {
        // One binder is shared through the editor, not created per page.
        return getEditor().getFEFModelBinder();
    }

}
