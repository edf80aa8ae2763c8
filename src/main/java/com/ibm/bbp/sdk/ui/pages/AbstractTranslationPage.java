/*
 * Builds the shared editor page where the user chooses translation languages. A master checkbox
 * attaches or detaches the languages list model. A link exports the base resource bundle, and a
 * checkbox table shows one row per language with an import link in its action cell. Subclasses
 * supply the list model, the label and content providers, the per-row setup and the import step
 * through the abstract methods, and doCreateControl wires them together. Check changes flow into
 * the models as attach or detach plus validation, model events flow back as table refreshes on the
 * UI thread, and a dispose listener removes the model listeners registered here.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPTranslationExportPage;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public abstract class AbstractTranslationPage
extends BBPEditorPage
{
    private static final String  copyright           = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
    /**
     * The outer grid has a single column, so the master checkbox sits above the translation
     * composite.
     */
    private static final int     WIDTH               = 1;
    /**
     * Column indexes are used to create the TableColumns in this order and by subclasses when
     * filling cells, so they must stay 0 to 3 in creation order.
     */
    protected static final int   LANGUAGE_COLUMN     = 0;
    protected static final int   BUNDLE_COLUMN       = 1;
    protected static final int   ACTION_COLUMN       = 2;
    protected static final int   MESSAGE_COLUMN      = 3;

    /**
     * Fixed widths of the first three columns; the resize listener subtracts their sum (440) plus
     * 5 from the table width to size the message column.
     */
    private static final int     LANGUAGE_COLUMN_WIDTH = 140;
    private static final int     BUNDLE_COLUMN_WIDTH   = 200;
    private static final int     ACTION_COLUMN_WIDTH   = 100;
    
    private Composite           translationComposite;
    /**
     * Maps each language model to the import link in its row; filled only for rows that exist when
     * the control is built, and read by the check listener, the content listener and
     * enableTableViewer.
     */
    private Map<AbstractModel, BBPHyperlink> importHyperlinksMap = new HashMap<AbstractModel, BBPHyperlink>();
    /**
     * Holds every import link so enableTableViewer can recolour all their backgrounds in one call.
     */
    private HyperlinkGroup      group;
    private Table               table;
    private Button              translationSelectionCheckbox;
    private CheckboxTableViewer viewer;
    /**
     * Keeps each listener added to a language model so the dispose listener can remove exactly
     * that instance.
     */
    private Map<AbstractModel, IValidationChangeListener> languageModelValidationListenerMap = new HashMap<AbstractModel, IValidationChangeListener>();
    private IContentChangeListener languagesModelChangeListener;

    /**
     * Holds information for Supported Languages for the BBP
     */
    public AbstractTranslationPage(
        BBPContextEditor editor,
        String helpID)
    {
        super(editor);
        this.setHelpID(helpID);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.bbp.sdk.ui.pages.BBPEditorPage#doCreateControl(org.eclipse
     * .swt.widgets.Composite)
     */
    @Override
    public void doCreateControl(Composite parent)
    {
        // Create the main container to extend the page
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(WIDTH, false);
        GridData gd = GridDataFactory.fillDefaults().grab(true, true).align(
            SWT.FILL, SWT.FILL).create();
        composite.setLayout(layout);
        composite.setLayoutData(gd);

        // The checkbox is created before translationComposite so it is laid out above it in the
        // one-column grid.
        translationSelectionCheckbox = new Button(composite, SWT.CHECK);
        translationComposite = new Composite(composite, SWT.NONE);
        translationSelectionCheckbox.setText(BBPUiPlugin.getResourceString("translationPage.translateApplication")); //$NON-NLS-1$
        translationSelectionCheckbox.setLayoutData(GridDataFactory
            .fillDefaults().create());
        // The checkbox starts checked only when the list model is both active and attached; the
        // content listener repeats this same test.
        translationSelectionCheckbox.setSelection(getTranslationLanguagesModel().isActive() && getTranslationLanguagesModel().isAttached());
        translationSelectionCheckbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                boolean selected = translationSelectionCheckbox.getSelection();
                if (selected)
                {
                    getTranslationLanguagesModel().attachNode();
                }
                else
                {
                    getTranslationLanguagesModel().detachNode();
                }
                // remember to handle changes to other components on screen
                getTranslationLanguagesModel().handleContentChange(null);
                // Validation runs after the content-change notification so it sees the new
                // attached state; enableTableViewer then greys out or restores the whole
                // translation area.
                getTranslationLanguagesModel().validate();
                enableTableViewer(selected);
            }
        });

        translationComposite.setLayout(new GridLayout(1, false));
        translationComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

        // Step labels are indented by 5, while the export link and the table use twice that (10)
        // so they nest under their step label.
        int horizontalIndent = 5;

        Label exportLabel = new Label(translationComposite, SWT.WRAP);
        exportLabel.setText(BBPUiPlugin.getResourceString("translationPage.step1")); //$NON-NLS-1$
        exportLabel.setLayoutData(GridDataFactory.fillDefaults().indent(horizontalIndent, 10).create());

        // The group must exist before enableTableViewer runs, because that method sets the group's
        // background.
        group = new HyperlinkGroup(Display.getCurrent());
        BBPHyperlink translationLink = new BBPHyperlink(translationComposite, SWT.NONE);
        translationLink.setText(BBPUiPlugin.getResourceString("translationPage.generateBundle")); //$NON-NLS-1$
        translationLink.setFont(JFaceResources.getDefaultFont());
        translationLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(horizontalIndent * 2, 0).create());
        translationLink.setUnderlined(true);
        translationLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
        translationLink.addHyperlinkListener(new HyperlinkAdapter()
        {
            @Override
            public void linkActivated(HyperlinkEvent e)
            {
                // Opens the export wizard and writes the base bundle to the chosen directory.
                exportBaseBundle();
            }

        });

        CorePlugin.setAccessibleName(translationLink, BBPUiPlugin.getResourceString("translationPage.step1AccessibleName")); //$NON-NLS-1$
        
        // add import step
        Label importLabel = new Label(translationComposite, SWT.WRAP);
        importLabel.setText(BBPUiPlugin.getResourceString("translationPage.step2")); //$NON-NLS-1$
        importLabel.setLayoutData(GridDataFactory.fillDefaults().indent(horizontalIndent, 10).create());

        // add table
        viewer = CheckboxTableViewer.newCheckList(translationComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // add the columns, this must match the internal code
        TableColumn column = new TableColumn(table, SWT.CENTER, LANGUAGE_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("translationPage.language")); //$NON-NLS-1$
        column.setWidth(LANGUAGE_COLUMN_WIDTH);

        column = new TableColumn(table, SWT.LEFT, BUNDLE_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("translationPage.bundle")); //$NON-NLS-1$
        column.setWidth(BUNDLE_COLUMN_WIDTH);

        column = new TableColumn(table, SWT.LEFT, ACTION_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("translationPage.actions")); //$NON-NLS-1$
        column.setWidth(ACTION_COLUMN_WIDTH);
        
        column = new TableColumn(table, SWT.LEFT, MESSAGE_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("translationPage.messages")); //$NON-NLS-1$
        column.setWidth(200);
        
        viewer.setLabelProvider(getTableLabelProvider());
        
        viewer.setContentProvider(getTableContentProvider());
        viewer.setComparator(getTableComparator());
        
        // Setting the input makes the content provider create the rows and the comparator sort
        // them, so table.getItems() below already returns one item per language in language order.
        viewer.setInput(getTranslationLanguagesModel());
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).align(SWT.FILL, SWT.FILL).indent(horizontalIndent * 2, 0).create());
        
        // add the import links
        TableItem[] items = table.getItems();
        
        // For each current row: create an import link over the action cell, let the subclass fill
        // the row, name the link for accessibility and listen for that language's validation
        // changes.
        for (int i = 0; i < items.length; i++)
        {   
            // Declared final so the link and validation listeners below can capture the row's
            // model.
            final AbstractModel model = (AbstractModel)items[i].getData();
            
            BBPHyperlink importLink = new BBPHyperlink(table, SWT.NONE);
            importLink.setText(BBPUiPlugin.getResourceString("translationPage.importBundle")); //$NON-NLS-1$
            importLink.addHyperlinkListener(new HyperlinkAdapter()
            {
                @Override
                public void linkActivated(HyperlinkEvent e)
                {
                    importFileForLanguage(model);
                }
            });
            
            importHyperlinksMap.put((AbstractModel)items[i].getData(), importLink);
            group.add(importLink);
            TableEditor editor = new TableEditor(table);
            editor.grabHorizontal = true;

            // The TableEditor keeps the link positioned over the ACTION_COLUMN cell
            // and, with grabHorizontal, stretched to the cell's width.
            editor.setEditor(importLink, items[i], ACTION_COLUMN);
            
            // The subclass fills the row for its model only after the link editor is in place.
            initializeTableItem(items[i], (AbstractModel)items[i].getData());
        
            // TableItem.getText() returns the first column, the language, so the accessible name
            // identifies which language the link imports.
            CorePlugin.setAccessibleName(importLink, BBPUiPlugin.getResourceString("translationPage.importLinkAccessibleName", new Object[] {items[i].getText()})); //$NON-NLS-1$
            
            IValidationChangeListener validationListener = new IValidationChangeListener() {
                public void handleValidationChange(ValidationChangeEvent event) {
                    
                    // The refresh is posted to the UI thread with asyncExec, so the notifying call
                    // does not wait for it, and it is skipped if the table has been disposed by
                    // the time it runs.
                    Display.getDefault().asyncExec(new Runnable(){
                        public void run() {
                            if (!viewer.getTable().isDisposed()) {
                                viewer.refresh();
                            }
                        }
                    });
                    
                }
            };
            
            languageModelValidationListenerMap.put(model, validationListener);
            model.addValidationChangeListener(validationListener);
        }
        
        // add the checkstate listener for the table
        viewer.addCheckStateListener(new ICheckStateListener()
        {

            // Order per toggle: attach or detach the language, match its import link to the new
            // check state, validate the list and then the language, and finally fire a content
            // change for that language.
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                AbstractModel model = (AbstractModel)event.getElement();
                boolean attach = event.getChecked();

                if (attach)
                {
                    model.attachNode();
                }
                else
                {
                    model.detachNode();
                }

                importHyperlinksMap.get(model).setEnabled(attach);
                
                getTranslationLanguagesModel().validate();
                model.validate();
                model.handleContentChange(null);
            }
        });
        
        languagesModelChangeListener = new IContentChangeListener() {

            public void handleContentChange(ContentChangeEvent event)
            {
                // syncExec makes the notifying thread wait until the table, the master checkbox
                // and every import link match the model again. Each row is re-initialised, its
                // link is enabled only if its language is attached, and the language is then
                // revalidated.
                Display.getDefault().syncExec(new Runnable(){
                    public void run() {
                       if (!viewer.getTable().isDisposed()) {
                           viewer.refresh();
                           
                           boolean selected = getTranslationLanguagesModel().isAttached() && getTranslationLanguagesModel().isActive();
                           translationSelectionCheckbox.setSelection(selected);
                           enableTableViewer(selected);
                           
                           for (TableItem item : table.getItems())
                           {
                               AbstractModel model = (AbstractModel)item.getData();
                               initializeTableItem(item, model);
                               importHyperlinksMap.get(model).setEnabled(model.isAttached());
                               model.validate();
                           }
                       }
                    }
                });
            }
            
        };
        getTranslationLanguagesModel().addContentChangeListener(languagesModelChangeListener);
        
        ControlListener controlListener = new ControlAdapter(){
            public void controlResized(ControlEvent e) {
                TableColumn messageColumn = table.getColumn(MESSAGE_COLUMN);
                // For a table 600 pixels wide, the message column gets 600 - (140 + 200 + 100 + 5)
                // = 155 pixels.
                int availableSpace = table.getSize().x - (LANGUAGE_COLUMN_WIDTH + BUNDLE_COLUMN_WIDTH + ACTION_COLUMN_WIDTH + 5);
                messageColumn.setWidth(availableSpace);
            }
        };
        table.addControlListener(controlListener);
        
        // The initial enablement is applied only after all listeners and links exist, so the links
        // start in the right state.
        enableTableViewer(translationSelectionCheckbox.getSelection());
        composite.addDisposeListener(new DisposeListener(){

            public void widgetDisposed(DisposeEvent e)
            {
                // The null check guards the listener removal; the validation listeners are removed
                // in any case.
                if (getTranslationLanguagesModel() != null)
                {
                    getTranslationLanguagesModel().removeContentChangeListener(languagesModelChangeListener);
                }
                
                for (AbstractModel model : languageModelValidationListenerMap.keySet())
                {
                    IValidationChangeListener validationListener = languageModelValidationListenerMap.get(model);
                    model.removeValidationChangeListener(validationListener);
                }                
            }
        });
    }
    
    /**
     * Enables or disables the whole translation area, aligns the link backgrounds with it,
     * re-syncs each import link with its row's check state and refreshes the table.
     */
    private void enableTableViewer(boolean enabled)
    {
        BBPCoreUtilities.enableComposite(translationComposite, enabled);
        
        if (enabled)
        {
            // The links paint their own background, so it is set to the table's when the area is
            // enabled and to the page's when it is greyed out.
            group.setBackground(table.getBackground());
        }
        else
        {
            group.setBackground(getControl().getBackground());
        }
        
        for (AbstractModel model : importHyperlinksMap.keySet())
        {
            BBPHyperlink link = importHyperlinksMap.get(model);
            // A link's state follows its row's check mark rather than the enabled flag, so an
            // unchecked language keeps a disabled link even while the area is enabled.
            link.setEnabled(viewer.getChecked(model));
            if (enabled) 
            {
                model.validate();
            }
            
        }
        
        viewer.refresh();
    }
   
    /**
     * Returns the comparator used for the checkbox table viewer.
     * 
     * @return The comparator used to sort the table entries.
     */
    public ViewerComparator getTableComparator()
    {
        // Rows are ordered by the text of their language cell using String.compareTo, which
        // compares character codes, so uppercase names sort before lowercase ones.
        return new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2) {
                return getTableLabelProvider().getColumnText(e1, LANGUAGE_COLUMN).compareTo(getTableLabelProvider().getColumnText(e2, LANGUAGE_COLUMN));
            }
        };
        
    }
    
    /**
     * Exports the baseline resource bundle.
     */
    public void exportBaseBundle()
    {
        // The wizard page collects the target directory; nothing is exported unless the wizard
        // closes with OK.
        BBPTranslationExportPage page = new BBPTranslationExportPage("exportPage", BBPUiPlugin.getResourceString("translationPage.exportTitle")); //$NON-NLS-1$ //$NON-NLS-2$
        EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("translationPage.exportTitle"), null); //$NON-NLS-1$
        
        if (wizard.open() == Window.OK)
        {
            String directory = page.getExportDirectory();
            boolean doIt = true;
            File dir = new File(directory);
            
            // For a missing directory the user must confirm its creation; if they decline, or
            // mkdirs returns false, doIt becomes false and no export is attempted.
            if (!dir.exists())
            {
                doIt = MessageDialog.openConfirm(this.getShell(), BBPUiPlugin.getResourceString("exportWizard.createDirectory"), BBPUiPlugin.getResourceString("exportWizard.createDirectoryPrompt", new String [] {directory})); //$NON-NLS-1$ //$NON-NLS-2$
                if (doIt) {
                    doIt &= dir.mkdirs();
                }
            }
            
            if(doIt) {
                // The translation manager performs the export and reports success as a boolean.
                boolean success = getBbpModel().getTranslationManager().export(directory);

                // The directory is saved as the export-location preference whenever an export was
                // attempted, even if it failed.
                BBPUiPlugin.getDefault().getPreferenceStore().setValue("bbpTranslationExportLocationPreference", directory); //$NON-NLS-1$
                
                if (success) {
                    // The success message shows the absolute path of the default resource bundle
                    // inside the chosen directory.
                    MessageDialog.openInformation(this.getShell(), BBPUiPlugin.getResourceString("translationPage.exportSuccess"), //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("translationPage.exportedTo", new String [] {new File(directory, getBbpModel().getDefaultResourceBundleName()).getAbsolutePath()})); //$NON-NLS-1$

                }
                else {
                    MessageDialog.openError(this.getShell(), BBPUiPlugin.getResourceString("translationPage.exportFailed"), BBPUiPlugin.getResourceString("translationPage.exportFailedDetails")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /*
     * Abstract methods.
     */
    
    public abstract AbstractListModel getTranslationLanguagesModel();
    protected abstract BBPModel getBbpModel();
    public abstract ITableLabelProvider getTableLabelProvider();   
    public abstract IStructuredContentProvider getTableContentProvider();
    /**
     * Called from a row's import link with that row's language model.
     */
    public abstract void importFileForLanguage(AbstractModel languageModel);
    /**
     * Called when the rows are first built and again on every list content change, so
     * implementations must tolerate repeated calls for the same item.
     */
    public abstract void initializeTableItem(TableItem item, AbstractModel model);
}
