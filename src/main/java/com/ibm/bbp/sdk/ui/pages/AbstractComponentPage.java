package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponent.IStatusChangeListener;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.eec.fef.core.CorePlugin;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * An abstract class for a BBP page that contains a list of component links.  The list is refreshed when
 * the solution components change.
 */

public abstract class AbstractComponentPage extends BBPEditorPage
{
   @SuppressWarnings("unused")
   private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010.";

   // Core links
   private BBPSolutionModel bbpSolutionModel;
   private Composite mainComposite;
   private ComponentIntegrationBus bus;
   
   // Component Status Change Listener and BBP Model Listener
   private IStatusChangeListener componentStatusChangeListener;
   private IListChangeListener solutionComponentsModelListener;
   private PropertyChangeListener propertyChangeListener;
 
   // State
   private boolean requireComponent = true;
   /**
    * This starts true so the first time the page is shown it is built.
    */
   private boolean needsRefreshing = true;
   private boolean displayEnablementOption = false;
   private Button pageEnablementButton;
  
   // abstract methods for subclasses to implement
   public abstract List<ISolutionComponent> getRelevantComponents();   /* Return the components that the abstract class should listen for status changes events on */
   public abstract String getDescription();                            /* Return the text description of this page */
   public abstract String getNewComponentLinkText();                   /* Return the text of the "New Component" link */
   public abstract ISolutionComponent createNewComponent();            /* Create the solution component */
   public abstract void buildComponentWidgets(Composite parent);       /* Build whatever detail component widgets that are subclass-specific */

   
   /**
    * Constructor
    * 
    * @param editor the BBP Context Editor
    * @param bbpSolutionModel the solution model
    * @param bus component integration bus
    * @param pageHelpId the help ID for the page
    */
   public AbstractComponentPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, ComponentIntegrationBus bus, String pageHelpId)
   {
      // This registers the page listeners and shows no enablement checkbox.
      this(editor, bbpSolutionModel, bus, pageHelpId, true /*addPageListeners*/, false /*displayEnablementOption*/);
   }
   
   public AbstractComponentPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, ComponentIntegrationBus bus, String pageHelpId, boolean addPageListeners, boolean displayEnablementOption)
   {
      super(editor);
      setBbpSolutionModel(bbpSolutionModel);
      setBus(bus);
      setHelpID(pageHelpId);
      setDisplayEnablementOption(displayEnablementOption);
      // initializePageEnablementButton runs while this constructor runs, so an override cannot
      // rely on fields that the subclass constructor sets.
      if (displayEnablementOption)
         setRequireComponent(initializePageEnablementButton());
      if (addPageListeners)
         setupPageListeners();
   }

   /**
    * Create the control
    */
   public void doCreateControl(Composite parent)
   {
      // Without the enablement option, mainComposite goes straight into the given parent.
      Composite outerComposite = parent;
      if (isDisplayEnablementOption())
      {
         
         outerComposite = new Composite(parent, SWT.NONE);
         outerComposite.setLayout(GridLayoutFactory.fillDefaults().create());
         outerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
         
         // The checkbox state comes again from initializePageEnablementButton, independently of
         // the requireComponent value set in the constructor.
         pageEnablementButton = new Button(outerComposite, SWT.CHECK);
         pageEnablementButton.setText(getPageEnablementButtonText());
         pageEnablementButton.setSelection(initializePageEnablementButton());
         pageEnablementButton.setEnabled(doEnablePageEnablementButton());
         
         pageEnablementButton.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               if (pageEnablementButton.getSelection())
               {
                  pageEnabled();
               }
               else
               {
                  pageDisabled();
               }
            }
         });
      }
      
      // Top level composite
      mainComposite = new Composite(outerComposite, SWT.NONE);
      mainComposite.setLayout(new GridLayout(1, false));
      // The content is indented 10 pixels under the enablement checkbox, and not indented when
      // there is no checkbox.
      mainComposite.setLayoutData(GridDataFactory.fillDefaults().indent(isDisplayEnablementOption() ? 10 : 0, 0).grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

      // The listeners are kept in fields so that this dispose listener can remove the same
      // instances that setupPageListeners added.
      mainComposite.addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            // If the model or its components model is gone, nothing is removed, including the
            // component status listeners.
            if (getBbpSolutionModel() == null || getBbpSolutionModel().getSolutionComponentsModel() == null)
               return;
            
            getBbpSolutionModel().getSolutionComponentsModel().removeListChangeListener(solutionComponentsModelListener);
            getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", propertyChangeListener);
            List<ISolutionComponent> relevantComponents = getRelevantComponents();
            
            for (ISolutionComponent component : relevantComponents)
               component.removeStatusChangeListener(getComponentStatusChangeListener());
         }
      });

      refreshMainComposite();   // build the actual components within the composite
   }

   private void pageEnabled()
   {
      if (doPageEnabled())
      {
         requestRefresh();
         setRequireComponent(true);
      }
      else
         pageEnablementButton.setSelection(false);
   }

   /**
    * If doPageDisabled refuses, the checkbox is set back to checked so it keeps matching the page
    * state. pageEnabled likewise sets it back to unchecked when doPageEnabled refuses.
    */
   private void pageDisabled()
   {
      if (doPageDisabled())
      {
         requestRefresh();
         setRequireComponent(false);
      }
      else
         pageEnablementButton.setSelection(true);
   }
   
   /**
    * With the default false, checking and unchecking the box are both always reverted.
    */
   protected boolean doPageEnabled()
   {
      return false;
   }
   
   protected boolean doPageDisabled()
   {
      return false;
   }
   
   protected String getPageEnablementButtonText()
   {
      return "";
   }
   
   protected boolean initializePageEnablementButton()
   {
      return false;
   }
   
   protected boolean doEnablePageEnablementButton()
   {
      return true;
   }

   private void requestRefresh()
   {
      setNeedsRefreshing(true);
      refreshMainComposite();
   }

   /**
    * Update the controls in the page to reflect current status
    */
   private void refreshMainComposite()
   {
      // The rebuild runs later on the UI thread, so it is safe to request from model or status
      // events. Several requests made before it runs collapse into one, because the first run
      // clears needsRefreshing and the queued runs then return at once.
      Display.getDefault().asyncExec(new Runnable()
      {
         public void run()
         {
            if (!needsRefreshing)
               return;
            
            // A hidden page keeps needsRefreshing set, so doPreShowPageActions rebuilds it when it
            // is shown next.
            if (!isShowing())
               return;
            
            // There are no widgets yet, or they are disposed, so only the model tracker and status
            // listeners are synced here, and only for components in the editor's context.
            if (mainComposite == null || mainComposite.isDisposed())
            {
               updateModelTracker();

               List<ISolutionComponent> relevantComponents = getRelevantComponents();
               for (ISolutionComponent component : relevantComponents)
               {
                  // check if this component applies to our context, if so register listener for
                  // status change
                  if (component.getContexts().contains(getEditor().getContext()))
                     component.addStatusChangeListener(getComponentStatusChangeListener());
               }
               
               getModelTracker().updateItemStatus();
            }
            else
            {
               // Layout is deferred while children are disposed and recreated, so the composite is
               // not laid out half-built. It must be matched by setLayoutDeferred(false) below.
               mainComposite.setLayoutDeferred(true);

               // remove all existing widgets from mainComposite, ready to re-draw them
               for (Control control : mainComposite.getChildren())
                  control.dispose();

               updateModelTracker();

               // The parent is laid out after the old children are disposed, before the new ones
               // are built.
               mainComposite.getParent().layout(true);

               // Banner composite
               Composite bannerComposite = new Composite(mainComposite, SWT.NONE);
               bannerComposite.setLayout(GridLayoutFactory.fillDefaults().create());
               bannerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

               // Description
               Label descriptionLabel = new Label(bannerComposite, SWT.WRAP);
               descriptionLabel.setText(getDescription());
               descriptionLabel.setFont(JFaceResources.getBannerFont());
               descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());

               // New Link
               createNewLink(bannerComposite);
                 
               List<ISolutionComponent> relevantComponents = getRelevantComponents();
               // Unlike the branch above, the listener is added to every relevant component,
               // whatever its context.
               for (ISolutionComponent component : relevantComponents)
                   component.addStatusChangeListener(getComponentStatusChangeListener());

               buildComponentWidgets(bannerComposite);
               getModelTracker().updateItemStatus();
               
               mainComposite.setLayoutDeferred(false);
               mainComposite.getParent().layout(true, true);
               if (isDisplayEnablementOption())
               {
                  // With the enablement option, mainComposite sits inside outerComposite, so the
                  // page parent one level further up must be laid out too.
                  mainComposite.getParent().getParent().layout(true, true);
               }
               ((Composite)getControl()).layout(true);
            }
            
            // The flag is cleared only after the work is done. The early returns above leave the
            // refresh pending.
            setNeedsRefreshing(false);
         }
      });
   }

   /**
    * Adds a link to the page for creating a new solution component
    * @param composite parent composite
    */
   private void createNewLink(Composite composite)
   {
       BBPHyperlink newLink = new BBPHyperlink(composite, SWT.NONE);
       newLink.setUnderlined(true);
       newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
       newLink.setText(getNewComponentLinkText());
       // The accessible name joins the description and the link text with no separator.
       CorePlugin.setAccessibleName ( newLink, getDescription()  + getNewComponentLinkText() );
       // When the enablement checkbox exists and is unchecked, the new-component link is disabled.
       newLink.setEnabled(pageEnablementButton == null ? true : pageEnablementButton.getSelection());
       newLink.addHyperlinkListener(new HyperlinkAdapter()
       {
           public void linkActivated(HyperlinkEvent e)
           {
               // create the solution component
               ISolutionComponent component = createNewComponent();
               if (component != null)
               {
            	   // The listener is added directly so the new component's status is tracked at
            	   // once.
            	   getBbpSolutionModel().addSolutionComponent(component);
                   //register listener for status change
            	   component.addStatusChangeListener(getComponentStatusChangeListener());
               }
           }
       });
       newLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
   }
   
   /**
    * Get the aggregated status of all of the components
    */
   public IStatus getStatus()
   {
      List<ISolutionComponent> components = getRelevantComponents();
      IStatus aggregateStatus = Status.OK_STATUS;

      for (ISolutionComponent component : components)
      {
         // check if this component applies to our context
         if (component.getContexts().contains(getContext()))
         {
            IStatus status = component.getStatus();
            // Using >= makes the highest severity win, and among equal severities the later
            // component wins. An empty or out-of-context list yields OK_STATUS.
            if (status.getSeverity() >= aggregateStatus.getSeverity())
               aggregateStatus = status;
         }
      }
      return aggregateStatus;
   }

   /**
    * Generate additional custom status
    * @param processingEmulatorStatus whether the status is computed for export; if so, a missing
    * component only raises the severity when a component is required
    */
   public Integer getCustomStatus(boolean processingEmulatorStatus)
   {
      // Severity of the worst component in this context, or OK if there is none.
      int severity = getStatus().getSeverity();
      List<ISolutionComponent> components = getRelevantComponents();
      
      boolean compFound = false;
      for (ISolutionComponent component : components)
      {
         if (component.getContexts().contains(getContext()))
         {
            compFound = true;
            break;
         }
      }
      
      // An OK page with no component in this context is raised to INFO. For example, OK (0) with
      // no components gives INFO (1) unless processing emulator status with requireComponent
      // false, which keeps 0.
      if (severity == Status.OK && compFound == false)
      {
         // for export: report info only if a component is required
         // otherwise: report info whenever no component has been added for this page
         if (processingEmulatorStatus)
         {
            if (requireComponent)
               severity = IStatus.INFO;
         }  
         else
            severity = IStatus.INFO;
      }

      return severity;
   }
   
   /**
    * Updates the Modeltracker from the Components List
    */
   public void updateModelTracker()
   {
       // clear modeltracker and repopulate
       List<ISolutionComponent> components = getRelevantComponents();
       getModelTracker().clearModels();
       for (ISolutionComponent component : components)
       {
           // Only ApplicationSolutionComponent instances in the editor's context contribute an
           // event model to the tracker.
           if (component instanceof ApplicationSolutionComponent)
       	    // check if this component applies to our context
       	    if (component.getContexts().contains(getEditor().getContext()))
       	        getModelTracker().addModel(((ApplicationSolutionComponent) component).getEventModel());
       }
   }
   
   /**
    * Initialize the navigator item, uses the ModelTracker which is reliant on the Models existing and being populated
    */
   public void initializeNavigatorItem()
   {
      getModelTracker().updateItemStatus();
   }
   
   /**
    * Get the solution model
    * @return solution model
    */
   protected BBPSolutionModel getBbpSolutionModel()
   {
      return bbpSolutionModel;
   }

   /**
    * Set the solution model
    * @param bbpSolutionModel solution model
    */
   private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel)
   {
      this.bbpSolutionModel = bbpSolutionModel;
   }

   /**
    * Get the component integration bus
    * @return component integration bus
    */
   protected ComponentIntegrationBus getBus()
   {
      return bus;
   }

   /**
    * Set the component integration bus
    * @param bus component integration bus
    */
   private void setBus(ComponentIntegrationBus bus)
   {
      this.bus = bus;
   }

   /**
    * Get the BBP model from the current context
    * @return BBP Model for current context
    */
   protected BBPModel getBbpModel()
   {
      return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
   }

   /**
    * Get the component status change listener
    * @return component status change listener
    */
   protected IStatusChangeListener getComponentStatusChangeListener()
   {
       // One listener instance is created lazily and reused, so the dispose listener removes the
       // same object that was added.
       if (componentStatusChangeListener == null)
           componentStatusChangeListener = new IStatusChangeListener()
           {
               public void statusChanged(Object source, IStatus status)
               {
            	   getModelTracker().updateItemStatus();
            	   // the page is only rebuilt when a custom application component fired the event
            	   if (source.getClass().getName().equals("com.ibm.bbp.customapp.sdk.CustomApplicationSolutionComponent"))
            	      requestRefresh();
               }
           };
       return componentStatusChangeListener;
   }
   
   // guards against registering the page listeners more than once
   private boolean pageListenersSetup = false;
   
   /**
    * Add listeners to solution component model and all relevant components
    */
   public void setupPageListeners()
   {
	   // This guards against adding the list, property and status listeners twice when this method
	   // is called again after construction.
	   if (pageListenersSetup)
		   return;
	   
	   pageListenersSetup = true;
	   
       List<ISolutionComponent> relevantComponents = getRelevantComponents();
       for (ISolutionComponent component : relevantComponents)
           component.addStatusChangeListener(getComponentStatusChangeListener());
       
       solutionComponentsModelListener = new IListChangeListener()
       {
           public void handleListChange(ListChangeEvent event)
           {
               // each time a component is added or modified, refresh the page
               requestRefresh();
           }
       };
       getBbpSolutionModel().getSolutionComponentsModel().addListChangeListener(solutionComponentsModelListener);
       
       propertyChangeListener = new PropertyChangeListener()
       {
           public void propertyChange(PropertyChangeEvent evt)
           {
               requestRefresh();
           }
       };
       // Only the "componentModified" property triggers a refresh, and the same name must be used
       // when the listener is removed.
       getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener("componentModified", propertyChangeListener);
   }

   /**
    * Action to occur prior to showing the page
    */
   public void doPreShowPageActions()
   {
      // The page is rebuilt only if a refresh is still pending.
      refreshMainComposite();
   }
   
   public void setRequireComponent(boolean require)
   {
      this.requireComponent = require;
   }

   /**
    * Get the current solution context
    * @return current solution context
    */
   protected String getContext()
   {
      return getEditor().getContext();
   }

   /**
    * Set indicator of whether the page needs refreshing
    * @param needsRefreshing whether the page needs refreshing
    */
   private void setNeedsRefreshing(boolean needsRefreshing)
   {
       this.needsRefreshing = needsRefreshing;
   }
   
   /**
    * Get the main composite for the page
    * @return main composite
    */
   protected Composite getMainComposite()
   {
       return mainComposite;
   }

   /**
   * Indicates whether the page should display an option for the
   * user to enable or disable the use of the page via a checkbox
   */
   public boolean isDisplayEnablementOption()
   {
      return displayEnablementOption;
   }

   /**
   * Use this method to set whether the page should display an option for the
   * user to enable or disable the use of the page via a checkbox.
   * @param displayEnablementOption True if the page should display an
   * enable/disable page checkbox option
   */
   public void setDisplayEnablementOption(final boolean displayEnablementOption)
   {
      this.displayEnablementOption = displayEnablementOption;
   }
}
