/*
 * Builds an editor page where the user opts one context into clients and manages the client
 * entries shown for it. A checkbox writes the wants-clients flag for the page's context;
 * unchecking while visible clients exist asks for confirmation, removes those clients from the
 * context and saves the editor. The area below is rebuilt from scratch by refreshMainComposite
 * whenever the checkbox, the client list or the wants-clients contexts change: a "new" link, then
 * one group per visible client with edit and remove links and an error row that validation events
 * show or hide. Model listeners are removed when the widgets they serve are disposed, and
 * subclasses supply the models, texts and add/edit actions.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.WantsClientsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPImageHyperlink;
import com.ibm.bbp.sdk.ui.navigator.NavigatorLabelProvider;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;

import java.util.Vector;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public abstract class AbstractClientPage extends BBPEditorPage
{
  private final static String copyright = "(C) Copyright Example Vendor 2009.";
  /**
   * Holds the link and per-client groups. It is created in doCreateControl and its children are
   * disposed and recreated on every refresh, so refreshMainComposite must not run before
   * doCreateControl.
   */
  private Composite mainComposite;
  /**
   * Context key fixed at construction and passed to every wants-clients and client-model query on
   * this page.
   */
  protected String context;
	
  // Flag to enable/disable the listeners on validation changes
  private boolean validationListenersActive = true;
  
  /**
   * These getters are called again on every use instead of being cached, so they must keep
   * returning the same instances for the dispose listeners to remove what was added.
   */
  public abstract AbstractClientsModel getClientsModel();
  public abstract WantsClientsModel getWantsClientsModel();
  public abstract String getDescriptionText();
  public abstract String getAddClientsText();
  public abstract String getNewLinkText();
  public abstract void doAddClient();
  public abstract void doEditClient(String clientId);
  public abstract String getEditLinkText();
  
  public AbstractClientPage(
      BBPContextEditor editor,
      String context)
  {
    super(editor);
    this.context = context;
  }

  /**
   * Create the page
   */
  @Override
  public void doCreateControl(Composite parent)
  {
    Text label = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
    label.setText(getDescriptionText());
    label.setFont(JFaceResources.getBannerFont());
    label.setLayoutData(GridDataFactory.fillDefaults()
        .grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
    
    // The checkbox is created before mainComposite so it comes first in the parent's layout, even
    // though its text is set afterwards.
    final Button addClientsCheckBox = new Button(parent, SWT.CHECK);
    mainComposite = new Composite(parent, SWT.NONE);
    mainComposite.setLayout(new GridLayout(1, false));
    mainComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
    
    addClientsCheckBox.setText(getAddClientsText());
    addClientsCheckBox.setLayoutData(GridDataFactory.fillDefaults().create());
    addClientsCheckBox.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        boolean selected = addClientsCheckBox.getSelection();
        // modificationsMade stays true unless the user cancels the removal; saveRequired becomes
        // true only once clients have actually been removed.
        boolean modificationsMade = true;
        boolean saveRequired = false;
        if (selected)
        {
          getWantsClientsModel().setWantsClients(true, context);
        }
        else
        {
          // The list is copied into an array first, so the removeClientModel calls in the loop
          // below do not change what is being iterated.
          AbstractClientModel[] clientModels = getClientsModel().getChildren("list").toArray(new AbstractClientModel[getClientsModel().getChildren("list").size()]);
          // Confirmation is needed only when the context has visible clients. Otherwise the flag
          // is cleared directly in the else branch.
          if (getClientsModel().hasVisibleClients(context))
          {
            boolean delete = MessageDialog.openConfirm(
                Display.getCurrent().getActiveShell(),
                BBPUiPlugin.getResourceString("clientPage.remove"),
                BBPUiPlugin.getResourceString("clientPage.areYouSure"));
  
            if (delete)
            {
              getWantsClientsModel().setWantsClients(false, context);
              for (int i = 0; i < clientModels.length; i++)
              {
                // Only clients that are in this context and not hidden are removed, the same
                // filter refreshMainComposite uses to decide which groups to show.
                if (clientModels[i].getContextsModel().hasContext(context) && !clientModels[i].isHidden()) getClientsModel().removeClientModel(clientModels[i], context);
              }
              saveRequired = true;
              refreshMainComposite();
            }
            else
            {
              // On cancel, the model is left as it was, the checkbox is set back to checked, and
              // the content change, validation and enablement below are skipped.
              selected = true;
              addClientsCheckBox.setSelection(true);
              modificationsMade = false;
            }
          }
          else
          {
            getWantsClientsModel().setWantsClients(false, context);
          }
        }
        // After a confirmed removal or a plain toggle, listeners are notified, validation is
        // rerun, and the area is enabled to match the checkbox.
        if(modificationsMade)
        {
          getClientsModel().handleContentChange(null);
          getClientsModel().validate();
          BBPCoreUtilities.enableComposite(mainComposite, selected);
        }
        // A plain check or uncheck does not save here; only a confirmed removal of clients does.
        if(saveRequired)
        {
          getEditor().doSave(null);
        }
      }
      
    });
    
    final IListChangeListener wantsClientsListener = new IListChangeListener()
    {
      public void handleListChange(ListChangeEvent event)
      {
        // Deferred to the UI thread's queue. It resyncs the checkbox from whether the contexts
        // model holds this context, then rebuilds the area.
        Display.getDefault().asyncExec(new Runnable()
        {
          public void run()
          {
            addClientsCheckBox.setSelection(getWantsClientsModel().getContextsModel().hasContext(context));
            refreshMainComposite();
          }
        });
      }
    };
    
    final IViewChangeListener viewChangeListener = new IViewChangeListener()
    {
      public void handleViewChange(ViewChangeEvent event)
      {
        // Reuses the list listener. The null event is harmless because that listener never reads
        // its event.
        wantsClientsListener.handleListChange(null);
      }
    };
    
    getWantsClientsModel().getContextsModel().addListChangeListener(wantsClientsListener);
    getWantsClientsModel().getContextsModel().addViewChangeListener(viewChangeListener);
    
    // Any change to the client list rebuilds the whole area rather than patching single groups.
    final IListChangeListener clientListChangeListener = new IListChangeListener()
    {
      public void handleListChange(ListChangeEvent event)
      {
        refreshMainComposite();
      }
    };
    getClientsModel().addListChangeListener(clientListChangeListener);
    
    // All three model listeners are tied to the checkbox's lifetime and are removed when it is
    // disposed.
    addClientsCheckBox.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        getWantsClientsModel().getContextsModel().removeListChangeListener(wantsClientsListener);
        getWantsClientsModel().getContextsModel().removeViewChangeListener(viewChangeListener);
        getClientsModel().removeListChangeListener(clientListChangeListener);        
      }
    });
    
    // Initial state comes from the model: the checkbox is set, the area is built, and then it is
    // enabled or disabled to match.
    boolean selected = getWantsClientsModel().wantsClients(context);
    addClientsCheckBox.setSelection(selected);
    refreshMainComposite();
    BBPCoreUtilities.enableComposite(mainComposite, selected);    
  }
  
  /**
   * Refresh the main composite
   */
  protected void refreshMainComposite()
  {
    // syncExec runs the rebuild on the UI thread and blocks the caller until it finishes, so
    // callers on other threads see the finished area.
    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        // Guards against model events that arrive after the page has been disposed.
        if (mainComposite.isDisposed()) return;
        
        // Layout is deferred while the children are disposed and recreated, and switched back on
        // just before the final layout calls.
        mainComposite.setLayoutDeferred(true);

        // Disposing the old groups also fires each error row's dispose listener, which removes
        // that group's validation listener, so refreshes do not pile up listeners.
        Control[] children = mainComposite.getChildren();
        for (int i = 0; i < children.length; i++)
          children[i].dispose();
        mainComposite.getParent().layout(true);

        Composite c = new Composite(mainComposite, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().create());
        c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

        createNewLink(c);
        
        Vector<AbstractClientModel> clientModels = getClientsModel().getChildren("list");
        for (AbstractClientModel clientModel : clientModels)
        {
          // Example: a client listed only under another context, or one marked hidden, gets no
          // group here.
          if (!clientModel.isHidden() && clientModel.getContextsModel().hasContext(context)) 
            createClientsComposite(c, clientModel);
        }

        getModelTracker().updateItemStatus();
        mainComposite.setLayoutDeferred(false);

        // Newly created controls start enabled, so enablement is applied again from the model's
        // wants-clients flag for this context.
        BBPCoreUtilities.enableComposite(mainComposite, getWantsClientsModel().wantsClients(context));
        
        // layout(true, true) clears cached sizes down through the descendants so the new groups
        // are measured, and then the page control is laid out.
        mainComposite.getParent().layout(true, true);
        ((Composite) getControl()).layout(true);
      }
    });
  }
  
  private void createNewLink(Composite parent)
  {
    BBPHyperlink newLink = new BBPHyperlink(parent, SWT.NONE);
    newLink.setText(getNewLinkText());
    newLink.setFont(JFaceResources.getDefaultFont());
    newLink.setLayoutData(GridDataFactory
        .fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(10, 0).create());
    newLink.setUnderlined(true);
    newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
    newLink.addHyperlinkListener(new HyperlinkAdapter()
    {
      @Override
      public void linkActivated(HyperlinkEvent e)
      {
        // doAddClient is queued instead of called, so it runs after the hyperlink event handling
        // has returned.
        Display.getDefault().asyncExec(new Runnable()
        {
          public void run()
          {
            doAddClient();
          }
        });
      }
    });
    newLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
  }
  
  private void createClientsComposite(Composite parent, AbstractClientModel workstationModel)
  {
    // Two columns: the left holds name, type and the error row; the right holds the edit and
    // remove links.
    Group group = new Group(parent, SWT.NONE);
    group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).create());
    group.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
    
    Composite leftColumn = new Composite(group, SWT.NONE);
    leftColumn.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
    // minSize(100, -1) keeps the left column at least 100 pixels wide, while -1 leaves its height
    // at the default.
    leftColumn.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).minSize(100, -1).grab(true, false).create());
    
    Composite rightColumn = new Composite(group, SWT.NONE);
    rightColumn.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).create());
    rightColumn.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
 
    createLabel(leftColumn, BBPUiPlugin.getResourceString("clientPage.name"), workstationModel.getClientName(), true);
    String clientType = workstationModel.getClientType();
    // A blank type still adds an empty caption-and-value pair, so the two-column grid stays
    // aligned. "Thick" shows the rich client text, and any other non-blank type shows the web
    // client text.
    if(!clientType.trim().equals(""))
    	createLabel(leftColumn, BBPUiPlugin.getResourceString("clientPage.clientType"), clientType.equals("Thick") ? BBPUiPlugin.getResourceString("clientPage.richClient") : BBPUiPlugin.getResourceString("clientPage.webClient"), false);
    else
    	createLabel(leftColumn, "", "", false);
    
    // The id is captured instead of the model. The listener looks the model up on each event and
    // does nothing once it is gone, because the lookup returns null.
    final String clientId = workstationModel.getClientId(); 
    final Composite errorStatusComposite = new Composite(leftColumn, SWT.NONE);
    //Add validation listener to listen for error changes.
    final IValidationChangeListener validationChangeListener = new IValidationChangeListener(){
			public void handleValidationChange(ValidationChangeEvent event)
			{
				if(!validationListenersActive)
					return;
				
				//Show the error composite if the model has errors and hide it if it doesn't
				AbstractModel model = getClientsModel().getClientModelById(clientId);
				if (model != null)
					setErrorStatusCompositeVisibility(model.getErrorModels().size() > 0, errorStatusComposite);			
			}
		};
		
		// The listener is registered on the whole clients model, so every client's error row
		// re-checks its own errors on any validation change.
		getClientsModel().addValidationChangeListener(validationChangeListener);		
		
    errorStatusComposite.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        getClientsModel().removeValidationChangeListener(validationChangeListener);
      }
    });
    
    createErrorStatusLabel(leftColumn, errorStatusComposite);
    
    // Add the Edit and Remove links.
    createActions(rightColumn, workstationModel.getClientId());
    // Sets the initial visibility. A new composite is visible by default, so passing true changes
    // nothing and passing false hides the row.
    setErrorStatusCompositeVisibility(workstationModel.getErrorModels().size() > 0 , errorStatusComposite);
  }
  
  private void createErrorStatusLabel(Composite parent, final Composite errorStatusComposite)
  {  
    errorStatusComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
    // span(2, 1) lets the error row cover both columns of the left column's grid.
    errorStatusComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
    
    // Create the error icon
    Label statusIcon = new Label(errorStatusComposite, SWT.NONE);
    statusIcon.setImage(NavigatorLabelProvider.getImage("error", NavigatorLabelProvider.SMALL));
    
    // Create the error status label
    Label errorStatusLabel = new Label(errorStatusComposite, SWT.WRAP);
    // The width hint of 100 makes the wrapping label wrap its text instead of widening the column.
    errorStatusLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).hint(100, -1).create());
    
    // Style it
    errorStatusLabel.setFont(JFaceResources.getDefaultFont());
    errorStatusLabel.setText(BBPUiPlugin.getResourceString("clientPage.clientError"));
  }
  
  /**
   * Queued on the UI thread. It skips disposed rows and rows already in the requested state, so
   * repeated validation events cause no extra layouts.
   */
  private void setErrorStatusCompositeVisibility(final boolean visible, final Composite statusComposite)
  {
  	final Composite pageComposite = (Composite) this.getControl();
  	Display.getDefault().asyncExec(new Runnable(){
			public void run() 
			{
				if(statusComposite.isDisposed())
					return;
				
				if(statusComposite.getVisible() == visible) 
					return;
				
				statusComposite.setVisible(visible);
				GridData data = (GridData) statusComposite.getLayoutData();
				// With exclude set, GridLayout reserves no space for the hidden row. Relaying out
				// just this control updates only its ancestors.
				data.exclude = !visible;
				pageComposite.layout(new Control[] { statusComposite });
			}
  	});
  }
  
  /**
   * Adds exactly two cells, a caption Label and a read-only wrapping Text, which fills one row of
   * a two-column grid.
   */
  private void createLabel(Composite parent, String label, String text, boolean makeBold)
  {
    Label nameLabel = new Label(parent, SWT.NONE);
    nameLabel.setText(label);
    Text clientNameLabel = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
    clientNameLabel.setText(text);
    if(makeBold) clientNameLabel.setFont(JFaceResources.getBannerFont());
    clientNameLabel.setLayoutData(GridDataFactory.fillDefaults().hint(100, -1).grab(true, false).create());
  }
  
  private void createActions(Composite parent, final String clientId)
  {
    BBPImageHyperlink editLink = new BBPImageHyperlink(parent, SWT.NONE);
    editLink.setText(getEditLinkText());
    editLink.setFont(JFaceResources.getDefaultFont());
    editLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING).create());
    editLink.setUnderlined(true);
    editLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
    // If the icon fails to load, the exception is logged and the link still works with its text
    // only.
    try {
      editLink.setImage(BBPImageManager.getImage("icons/edit.gif"));
    } catch (Exception e) {
      BBPUiPlugin.getDefault().logException(e);
    }
    editLink.addHyperlinkListener(new HyperlinkAdapter()
    {
      @Override
      public void linkActivated(HyperlinkEvent e)
      {
        doEditClient(clientId);
      }
    });
    
    BBPImageHyperlink removeHyperlink = new BBPImageHyperlink(parent, SWT.NONE);
    removeHyperlink.setText(BBPUiPlugin.getResourceString("remove"));
    removeHyperlink.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_TOOL_DELETE"));
    removeHyperlink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
    removeHyperlink.setFont(JFaceResources.getDefaultFont());
    removeHyperlink.setUnderlined(true);
    removeHyperlink.addHyperlinkListener(new HyperlinkAdapter()
    {
      public void linkActivated(HyperlinkEvent e)
      {
		// The job is named after the client id and is run directly on the calling thread through
		// run, not scheduled, so the confirmation dialog opens from the hyperlink's thread.
		WorkspaceJob job = new WorkspaceJob(clientId)
    	{
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
			{
				IStatus status = Status.OK_STATUS;
				final AbstractClientModel modelToRemove = getClientsModel().getClientModelById(clientId);
		        boolean delete = MessageDialog.openConfirm(
		            Display.getCurrent().getActiveShell(),
		            BBPUiPlugin.getResourceString("clientPage.removeTitle",new String[] {modelToRemove.getClientName()}),
		            BBPUiPlugin.getResourceString("clientPage.removePrompt",new String[] {modelToRemove.getClientName()}));
		        
		        if(delete)
		        {
		        	// Removal, rebuild and save are queued. The rebuild disposes the group that
		        	// holds this link, so it runs after this handler returns.
		        	Display.getDefault().asyncExec(new Runnable(){
						public void run(){
					        getClientsModel().removeClientModel(modelToRemove, context);
					        refreshMainComposite();
		      	      		getEditor().doSave(null);		      	      	
		        	}});
		        }
		        
				// OK is returned whether the user confirmed or cancelled.
				return status;
			}		    	
    	};
		NullProgressMonitor npm = new NullProgressMonitor();
    	job.run(npm);        
      }
    });
  }
  
  @Override
  public void initializeNavigatorItem()
  {
    // Both models are registered so the tracker follows changes to the client list and to the
    // wants-clients flag.
    getModelTracker().addModel(getClientsModel());
    getModelTracker().addModel(getWantsClientsModel());
  }
  
  @Override
  public Integer getCustomStatus(boolean isForExport)
  {
    // Returns 1 or null. If the model is active and attached and wantsClients is true but no
    // clients are visible, the result is 1. If wantsClients is false and this is not an export,
    // the result is 1. If wantsClients is false during an export, or the model is inactive or
    // detached, the result is null.
    Integer status = null;
    AbstractClientsModel clientsModel = getClientsModel();
    boolean wantsClients = getWantsClientsModel().wantsClients(context);
    
  	//if page contains visible content also need to check the attachment status of the model
  	if(clientsModel.isActive() && clientsModel.isAttached())
  	{
  		if(wantsClients && !clientsModel.hasVisibleClients(context))
  			status = 1;
  		else if(!isForExport && !wantsClients)
  			status = 1;
  	}
    
    return status;
  }
  
  public BBPModel getBbpModel(){
      // Looks the descriptor model up in the editor's model context, keyed by its class name, and
      // casts the result.
      return (BBPModel)getEditor().getModelContext().getModel(BBPModel.class.getName());
  }
	
	/**
	 * Activates or deactivates the validation change listeners
	 * 
	 * @param validationListenersActive
	 */
	public void setValidationListenersActive(boolean validationListenersActive){
		// Affects the validation listeners of every client group, including groups created after
		// this call.
		this.validationListenersActive = validationListenersActive;
	}

}
