package com.ibm.bbp.sdk.ui.editor;

import com.ibm.bbp.sdk.models.binding.FEFModelBinder;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.tree.FormTreeItem;
import com.ibm.bbp.sdk.ui.editor.widgets.tree.FormTreeViewer;
import com.ibm.bbp.sdk.ui.extensionpoints.IContributedEditorPage;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageFactory;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageManager;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorTaskDelegate;
import com.ibm.bbp.sdk.ui.navigator.NavigatorContentProvider;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.navigator.NavigatorLabelProvider;
import com.ibm.bbp.sdk.ui.navigator.NavigatorSorter;
import com.ibm.bbp.sdk.ui.pages.BBPEditorPage;
import com.ibm.eec.fef.core.CorePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;

/**
 * Composite that contains BBP context editor
 */
@SuppressWarnings("nls")
public class BBPContextEditor extends Composite
{
    public static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    private AbstractTreeViewer viewer = null;
    private NavigatorItem rootItem = null;

    private NavigatorItem currentItem = null;
    private NavigatorItem nextItem = null;
    private NavigatorItem previousItem = null;

    private FontMetrics fontMetrics = null;

    private Button previousButton;
    private Button nextButton;
    private Button helpButton;

    private Composite stackComposite;
    private StackLayout stackLayout;

    private boolean valid =true;

    private IEditorTaskDelegate taskDelegate;
    private IEditorContribution editorContribution;
    private String context;
    private IEditorPageFactory pageFactory;
    private IEditorPageManager pageManager;
    private BBPEditor bbpEditor;
    private boolean created = false;  //Whether the composite has been initialized. By default it hasn't
    private FEFModelBinder binder;

    /**
     * The BBP Context Editor Constructor
     * @param parent The parent composite
     * @param bbpEditor The BBPEditor that the context editor is being embedded inside
     * @param editorContribution The editor contribution info that defines which context editor will be loaded
     * @param context The context that the editor supports (ie: RPF, etc)
     * @param showLoadingMessage boolean whether or not to display the loading message
     */
    public BBPContextEditor(Composite parent,
                            BBPEditor bbpEditor,
                            IEditorContribution editorContribution,
                            final String context,
                            boolean showLoadingMessage)
    {
        super(parent, SWT.NONE);
        // The editor must be set first because loading in setEditorContribution reads its file and
        // restart state.
        setBbpEditor(bbpEditor);
        setEditorContribution(editorContribution, showLoadingMessage);
        setContext(context);
    }

    /**
     * Create the contents of the composite
     */
    public void createComposite()
    {
        // The flag is set before the accessibility check. If the file is not accessible on the
        // first call, later calls never build the contents.
        if (!created)
        {
            created = true;
            if (valid && getBbpEditor().getFile().isAccessible())
            {
                // The sash is added to the parent composite, not to this one, which is why the
                // parent is laid out below.
                final SashForm sash = new SashForm(getParent(), SWT.HORIZONTAL);
                sash.setLayoutData(GridDataFactory.fillDefaults()
                        .grab(true, true).hint(SWT.DEFAULT, 1000).create());

                createMenu(sash);
                createBody(sash);
                // SashForm needs one weight per child: the tree from createMenu and the body from
                // createBody. The first-page selection below fires the listeners registered in
                // createContent and createFooter. It throws if no page passed shouldShowPage.
                sash.setWeights(new int[] { 25, 75 });

                // Select the first page in the list
                viewer.setSelection(new StructuredSelection(rootItem.getChildren().get(0)));

                // Force a layout of the editor so dynamically loaded widgets are shown correctly
                getParent().layout(true);
            }
        }
    }
    /**
     * Save the editor
     * @param monitor
     */
    public void doSave(IProgressMonitor monitor)
    {
        getBbpEditor().doSave(monitor);
    }

    /**
     * Create the menu items
     * @param parent The parent composite to create the menu in.
     */
    public void createMenu(Composite parent)
    {
        viewer = new FormTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL,
                BBPUiPlugin.getResourceString("navigation_items"))
        {
            public void doCustomItemUpdates(Item item, Object element)
            {
                if (element instanceof NavigatorItem)
                {
                    NavigatorItem navItem = (NavigatorItem)element;

                    // The viewer must create FormTreeItem items or this cast throws
                    // ClassCastException.
                    FormTreeItem treeItem = (FormTreeItem)item;

                    // Items with DISABLED_STATUS are shown disabled
                    if (navItem.getStatus() == NavigatorItem.DISABLED_STATUS)
                    {
                        treeItem.setEnabled(false);
                    }
                    else
                        treeItem.setEnabled(true);
                }
            }
        };

        viewer.setLabelProvider(new NavigatorLabelProvider());
        viewer.setContentProvider(new NavigatorContentProvider());
        viewer.setSorter(new NavigatorSorter());
        // rootItem is assigned here. setupInput needs the task delegate, page factory and page
        // manager loaded in the constructor.
        viewer.setInput(rootItem = setupInput());
    }

    public void setSelectedItem(NavigatorItem item)
    {
        // Before createMenu runs the viewer is null, so nothing is selected and getSelectedItem
        // returns null.
        if (viewer != null)
        {
            viewer.setSelection(new StructuredSelection(item));
        }
    }

    public NavigatorItem getSelectedItem()
    {
        NavigatorItem item = null;

        if (viewer != null)
        {
             item = (NavigatorItem)((IStructuredSelection)viewer.getSelection()).
                                                            getFirstElement();
        }
        return item;
    }

    /**
     * Create the navigator input
     * @return The root navigator item
     */
    public NavigatorItem setupInput()
    {
        NavigatorItem root = new NavigatorItem("Root");
        NavigatorItem item = null;
        List<IContributedEditorPage> pages = new ArrayList<IContributedEditorPage>();

        pages.addAll(getEditorContribution().getPageMap().values());
        

        /*
         * Sort the pages
         */
        Collections.sort(pages, new Comparator<IContributedEditorPage>(){

            public int compare(IContributedEditorPage o1,
                                IContributedEditorPage o2)
            {
                // Sorts ascending by weight. Example: weights 10 and 30 give -20, so the weight-10
                // page comes first. Collections.sort is stable, so equal weights keep the page
                // map's order.
                return o1.getWeight()-o2.getWeight();
            }
        });

        for(IContributedEditorPage page : pages)
        {
            // Only pages the manager accepts for the current model context get an item. The page
            // object is created here, but its control is built on first display in updatePage.
            if (getPageManager().shouldShowPage(page, getModelContext()))
            {
                root.addChild(item = new NavigatorItem(page.getName()));
                item.setPage(getPageFactory().createPage(page, this));
            }
        }
        return root;
    }

    /**
     * Create the body and content
     * @param parent The parent composite
     */
    public void createBody(Composite parent)
    {
        Composite body = new Composite(parent, SWT.BORDER);

        body.setLayout(GridLayoutFactory.fillDefaults()
            .margins(10, 10).spacing(10, 10).create());

        createContent(body);
        new Label(body, SWT.SEPARATOR | SWT.HORIZONTAL)
           .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        createFooter(body);
    }

    /**
     * Create the content of a page
     * @param parent The parent composite
     */
    public void createContent(Composite parent)
    {
        stackComposite = new Composite(parent, SWT.NONE);
        stackComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        stackComposite.setLayout(stackLayout = new StackLayout());

        // This is registered before the footer's listener, so on each selection change the page is
        // switched before updateButtons recomputes the navigation.
        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updatePage();
            }
        });
    }

    /**
     * Set the layout data for a given button
     * @param button Button to set layout data on
     */
    protected void setButtonLayoutData(Button button)
    {
        if (fontMetrics == null)
        {
            // Metrics are measured once from the first button's font and reused for every later
            // button. The GC is disposed straight away because it holds a native resource.
            GC gc = new GC(button);

            gc.setFont(button.getFont());
            fontMetrics = gc.getFontMetrics();
            gc.dispose();
        }

        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);

        // The width is never less than the text needs. Example: an average char width of 7 gives
        // (7*61+4)/4 = 431/4 = 107 pixels with integer division.
        data.widthHint = Math.max(((fontMetrics.getAverageCharWidth() * 61) + 4) / 4,
                        button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(data);
    }

    /**
     * Create the footer with the back, next and help buttons
     * @param parent The parent composite
     */
    public void createFooter(Composite parent)
    {
        Composite footer = new Composite(parent, SWT.NONE);

        footer.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        footer.setLayout(GridLayoutFactory.swtDefaults()
                .numColumns(4).equalWidth(false).margins(0, 0).create());

        helpButton = new Button(footer, SWT.NONE);
        helpButton.setImage(BBPImageManager.getImage("icons/help.gif"));    //$NON-NLS-1$
        helpButton.setLayoutData(GridDataFactory.fillDefaults()
                                 .align(SWT.BEGINNING, SWT.BEGINNING).create());
        helpButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Relies on currentItem from the last updateButtons call, so a page must be
                // selected when help is pressed.
                currentItem.getPage().displayHelp();
            }
        });        
        CorePlugin.setAccessibleName(helpButton, BBPUiPlugin.getResourceString("help"));
        
        Label spacerLabel = new Label(footer, SWT.NONE);
        spacerLabel.setLayoutData(GridDataFactory.fillDefaults()
                                .grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        previousButton = new Button(footer, SWT.NONE);
        setButtonLayoutData(previousButton);
        previousButton.setText(BBPUiPlugin.getResourceString("back"));
        previousButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // The target is computed from the selection before the click. Setting the
                // selection then fires the listener that calls updateButtons again for the new
                // item.
                updateButtons();
                viewer.setSelection(new StructuredSelection(previousItem), true);
            }
        });

        nextButton = new Button(footer, SWT.NONE);
        setButtonLayoutData(nextButton);
        nextButton.setText(BBPUiPlugin.getResourceString("next"));
        nextButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // Same order as the back button: recompute, then move to nextItem, which also
                // reveals it in the tree.
                updateButtons();
                viewer.setSelection(new StructuredSelection(nextItem), true);
            }
        });

        viewer.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });
    }


    /**
     * Update the contents of a page when changing pages
     */
    public void updatePage()
    {
        // An invalid editor has no contents to update.
        if (rootItem == null)
            return;

        // Every page is marked not showing first, so after this call at most the selected page is
        // showing.
        setPagesNotShowing(rootItem);

        NavigatorItem item = (NavigatorItem)((IStructuredSelection)viewer.getSelection()).
                                                            getFirstElement();
        BBPEditorPage page = null;
        Control control = null;

        if (item != null)
        {
             page = item.getPage();
            if (page != null)
            {
                if (page.getControl() == null)
                {
                    // Controls are created in the stack the first time a page is selected and kept
                    // for later selections.
                    page.createControl(stackComposite);
                }
                control =  page.getControl();
                page.setShowing(true);
            }
        }

        //Perform actions before the page is shown
        if (page != null)
        {
            // Runs on every selection change that reaches a page, even when the same page is shown
            // again.
            page.doPreShowPageActions();
        }


        // Relayout happens only when the top control changes. With no selection or no page,
        // topControl becomes null and the stack shows nothing.
        if(control != stackLayout.topControl)
        {
            stackLayout.topControl = control;
            stackComposite.layout(true, true);
        }
    }

    private void setPagesNotShowing(NavigatorItem item)
    {
        BBPEditorPage page = item.getPage();

        if (page != null)
            page.setShowing(false);

        for (NavigatorItem child : item.getChildren())
        {
            setPagesNotShowing(child);
        }
    }

    public void setPagesNotShowing()
    {
        if (rootItem != null)
            setPagesNotShowing(rootItem);
    }

    /**
     * Adjust the buttons when changing pages
     */
    public void updateButtons()
    {
    	// Only the first selected element is used.
    	this.currentItem = (NavigatorItem)((IStructuredSelection)viewer.getSelection()).
        getFirstElement();    
        this.nextItem = null;
        this.previousItem = null;

        if (this.currentItem != null)
        {
            NavigatorItem parent = this.currentItem.getParent();
            // Every tree item descends from rootItem, so a selected item always has a parent.
            List<NavigatorItem> peers = parent.getChildren();
            List<NavigatorItem> children = this.currentItem.getChildren();
            int index = peers.indexOf(this.currentItem);

            /*
             * If current has children, then the default
             * next is the first child.
             * If no children
             *      If more peers, then next is peer
             *      else
             *      iterate backwards until we have a parent with peers
             *      nextItem = parent.peers[parent.index+1]
             */
            if (!children.isEmpty())
            {
                this.nextItem = children.get(0);
            }
            else if (index+1 < peers.size())
            {
                //Get the next peer
                this.nextItem = peers.get(index+1);
            }
            else
            {
                //Iterate backwards to see where to get next
                //If we get back to the root without finding
                //a place to go next then do not set it
                NavigatorItem tmpItem = parent;
                NavigatorItem tmpParent = null;
                List<NavigatorItem> tmpPeers = null;
                int tmpIndex =-1;

                // Climb while the item is the last of its peers. The loop stops at the first
                // ancestor that has a following sibling, or at the hidden root, whose null parent
                // leaves tmpParent null. Example: current is the last child of A, and A is the
                // second of three top-level items; the loop stops at A with tmpIndex 1, so next is
                // the third top-level item.
                while (   tmpItem != null &&
                        (tmpParent = tmpItem.getParent()) != null &&
                        (tmpPeers = tmpParent.getChildren()) != null &&
                        (tmpIndex = tmpPeers.indexOf(tmpItem)) >=0 &&
                        tmpIndex+1 >= tmpPeers.size()
                      )
                {
                    tmpItem = tmpParent;
                }
                // A non-null tmpParent with tmpIndex of 0 or more means the loop ended on the
                // last-peer test, so tmpIndex+1 is in range. Otherwise there is no next item.
                if (tmpParent != null && tmpPeers != null && tmpIndex >=0)
                    this.nextItem = tmpPeers.get(tmpIndex+1);
            }

            /*
             * If the currentItem is not the first child
             * then previousItem = currentItem.peers[index - 1]
             * else previousItem = currentItem.parent
             */
            if (index > 0)
            {
                //Get the previous peer
                this.previousItem = peers.get(index-1);

                //Go to youngest child if any
                while (!this.previousItem.getChildren().isEmpty())
                {
                    // Descend through last children so previous is the item shown just before
                    // current in a top-down walk, mirroring the next rule. Example: if the
                    // previous peer B has children B1 and B2, and B2 has B2a, previous is B2a.
                    this.previousItem = this.previousItem.getChildren().get(
                                            this.previousItem.getChildren().size()-1
                                            );
                }
            }
            else if (parent != this.viewer.getInput())
            {
                //The parent is only a valid previous item if it is not the hidden root
                this.previousItem = parent;
            }

        }

        /*
         * If there is no previousItem or nextItem
         * then disable the widget else enable it.
         */
        nextButton.setEnabled(nextItem != null);
        previousButton.setEnabled(previousItem != null);
    }

    /**
     * Pass focus to the navigator tree
     */
    public void giveViewerFocus()
    {
        if(viewer != null && !viewer.getControl().isDisposed())
        {
              viewer.getControl().setFocus();
        }
    }

    /**
     * Gets all navigator items that are in an error state
     * @return
     */
    public List<NavigatorItem> getErrorItems()
    {
        return getErrorItemsHelper(rootItem, IStatus.ERROR);
    }

    /**
     * Gets all navigator items that are in a warning  state
     * @return
     */
    public List<NavigatorItem> getWarningItems()
    {
        return getErrorItemsHelper(rootItem, IStatus.WARNING);
    }

    /**
     * Gets all navigator items that are in a incomplete state
     * @return
     */
    public List<NavigatorItem> getIncompleteItems()
    {
        return getErrorItemsHelper(rootItem, IStatus.INFO);
    }

    private List<NavigatorItem> getErrorItemsHelper(NavigatorItem item, int status)
    {
        List<NavigatorItem> errorItems = new ArrayList<NavigatorItem>();
        List<NavigatorItem> childItems = item.getChildren();

        for(NavigatorItem child : childItems)
        {
            errorItems.addAll(getErrorItemsHelper(child, status));
        }

        // Only an exact status match counts, so an item in ERROR is not returned as a warning.
        // Children come before their parent in the result. Every page must have a model tracker.
        if (item.getPage() != null && item.getPage().getModelTracker().getStatusForExport() == status)
            errorItems.add(item);

        return errorItems;
    }

    /**
     * Get the fully qualified navigator item name
     * @param item
     * @return
     */
    public String getFullNavigatorItemName(NavigatorItem item)
    {
        String name = item.getText();

        // The hidden root is left out. Example: child C under top-level P gives "P->C".
        if (item.getParent() != null && item.getParent() != rootItem)
        {
            name = getFullNavigatorItemName(item.getParent()) + "->" + name;
        }

        return name;
    }

    /**
     * Get the FEFModelBinder
     * @return
     */
    public FEFModelBinder getFEFModelBinder()
    {
        // Created on first request and shared afterwards.
        if(binder == null)
            binder = new FEFModelBinder();

        return binder;
    }

    public IEditorTaskDelegate getTaskDelegate()
    {
        return taskDelegate;
    }

    private void setTaskDelegate(IEditorTaskDelegate taskDelegate)
    {
        this.taskDelegate = taskDelegate;
    }

    public IEditorModelContext getModelContext()
    {
        return getTaskDelegate().getModelContext();
    }

    private IEditorContribution getEditorContribution()
    {
        return editorContribution;
    }

    private void setEditorContribution(IEditorContribution contribution, boolean showLoadingMessage)
    {
        this.editorContribution = contribution;

        /*
         * Start off loading the task delegate
         */
        try {

            // Every exception inside the runnable is caught and logged. A failure at any step
            // leaves the later fields null and marks the editor invalid, so the contents are not
            // built.
            final IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    try {

                        monitor.beginTask(BBPUiPlugin.getResourceString("loadingEditor"), IProgressMonitor.UNKNOWN);

                        // Class names come from the contribution and are loaded through its
                        // bundle. newInstance needs a public no-argument constructor.
                        Class editorTaskClass = editorContribution.getBundle().
                            loadClass(editorContribution.getEditorTaskDelegate());

                        IEditorTaskDelegate editorTaskDelegate = (IEditorTaskDelegate)editorTaskClass.newInstance();

                        // The editor and the delegate field are set before load so the delegate
                        // can reach this editor while it loads.
                        editorTaskDelegate.setEditor(BBPContextEditor.this);

                        setTaskDelegate(editorTaskDelegate);

                        editorTaskDelegate.load(getBbpEditor().getFile());

                        /*
                         * Load the framework loaders late as some of the frameworks
                         * depend on the task delegate being loaded prior to initialization
                         */
                        Class pageFactoryClass = editorContribution.getBundle().
                        loadClass(editorContribution.getEditorPageFactory());

                        IEditorPageFactory factory = (IEditorPageFactory)pageFactoryClass.newInstance();
                        setPageFactory(factory);

                        Class pageManagerClass = editorContribution.getBundle().
                        loadClass(editorContribution.getEditorPageManager());

                        IEditorPageManager manager = (IEditorPageManager)pageManagerClass.newInstance();
                        setPageManager(manager);
                    } catch (Exception e) {
                        valid = false;
                        BBPUiPlugin.getDefault().logException(e);
                    }

                }
            };

            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());

            try {
                // During a workbench restart, or when no loading message is wanted, load on the
                // calling thread with no dialog.
                if (getBbpEditor().isWorkbenchRestarting() || !showLoadingMessage)
                {
                    runnable.run(new NullProgressMonitor());
                }
                else
                {
                    // This runs forked and cannot be cancelled. The call returns only after the
                    // runnable finishes, so the delegate, factory and manager are set before the
                    // constructor goes on. The runnable itself runs off the UI thread.
                    dialog.run(true, false, runnable);
                }
            } catch (Exception e) {
                BBPUiPlugin.getDefault().logException(e);
            }

        } catch (Exception e) {
            BBPUiPlugin.getDefault().logException(e);
        }
    }

    private IEditorPageFactory getPageFactory()
    {
        return pageFactory;
    }

    private void setPageFactory(IEditorPageFactory pageFactory)
    {
        this.pageFactory = pageFactory;
    }

    private IEditorPageManager getPageManager()
    {
        return pageManager;
    }

    private void setPageManager(IEditorPageManager pageManager)
    {
        this.pageManager = pageManager;
    }

    public BBPEditor getBbpEditor()
    {
        return bbpEditor;
    }

    private void setBbpEditor(BBPEditor bbpEditor)
    {
        this.bbpEditor = bbpEditor;
    }

    public String getContext()
    {
    	// Never returns null; a null context becomes "" and stays so.
    	if (context == null)
    		context = "";
    	
        return context;
    }

    private void setContext(String context)
    {
        this.context = context;
    }

    public Button getHelpButton()
    {
        return helpButton;
    }

    public List<String> getAllEditorContexts()
    {
            List<String> selectedContextList = new ArrayList<String>();

        // Without a context manager the list is empty.
        if(getBbpEditor().getContextManager() !=null)
        {
            for (IEditorContextContribution context : getBbpEditor().getContextManager().getSelectedContexts())
                selectedContextList.add(context.getContextId());

            return selectedContextList;
        }
          
        return selectedContextList;
    }    

    @Override
    public void dispose()
    {
    	super.dispose();
    	
    	// Pages are disposed after the widgets, children before parents. rootItem is null if the
    	// contents were never built, and disposeHelper accepts that.
    	disposeHelper(rootItem);
    }
    
    private void disposeHelper(NavigatorItem item)
    {
    	if(item != null)
    	{
    		List<NavigatorItem> children = item.getChildren();
    		
    		for (NavigatorItem child : children)
    		{
    			disposeHelper(child);
    		}
    		
    		if(item.getPage() != null)
    			item.getPage().dispose();
    	}
    }
}
