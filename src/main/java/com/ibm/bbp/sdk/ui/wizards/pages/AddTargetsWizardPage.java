package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.IBusAttributeProvider;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.WorkstationApplicationModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentTypeModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.bbp.sdk.ui.wizards.pages.surrogates.ComponentSurrogate;
import com.ibm.bbp.sdk.ui.wizards.pages.surrogates.EditorContextContributionSurrogate;
import com.ibm.bbp.sdk.ui.wizards.pages.surrogates.IObjectDisplaySurrogate;
import com.ibm.bbp.sdk.ui.wizards.pages.surrogates.WorkstationApplicationSurrogate;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.main.images.ImageManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * The Add Targets wizard page. This wizard page shows the valid targets that can
 * be added to the current BBP partial.  This wizard page also can be used to
 * add components to the targets that already exist in the partial.
 */
public class AddTargetsWizardPage extends EasyWizardPage
{
	public static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
    private final static String PAGE_NAME = "add_context_page"; //$NON-NLS-1$

    private BBPModel bbpModel;
    private CheckboxTreeViewer componentViewer;
    private Map<String, Image> imageKeyMap;
    private boolean addComponentsOnly;
    private BBPEditor bbpEditor;
    private Map<IEditorContextContribution,List<IObjectDisplaySurrogate>> selectableComponentsMap;
    private Map<IEditorContextContribution,List<IObjectDisplaySurrogate>> selectedComponentsMap;
    private TableViewer messageViewer;
    private Boolean showMessagePanel = null;
    
    /**
     * AddTargetsWizardPage constructor.
     * 
     * @param editor 
     *            The BBP editor.
     * @param bbpModel 
     *            The BBPModel represents the bbp editor model file.
     * @param addComponentsOnly 
     *            A boolean value indicate if it is an add target wizard (false)
     *            or it is an add component wizard (true)
     */
    public AddTargetsWizardPage(BBPEditor editor, BBPModel bbpModel, boolean addComponentsOnly) {
        super(PAGE_NAME, null);
        setAddComponentsOnly(addComponentsOnly);
        setBbpEditor(editor);
        setBbpModel(bbpModel);
        setDescription(BBPUiPlugin.getResourceString("addTargetsWizardPage.description")); //$NON-NLS-1$
        setTitle(BBPUiPlugin.getResourceString("addTargetsWizardPage.title")); //$NON-NLS-1$
    }

    public void doPreEnterPanelActions() {
        // The help context id follows the mode, which is fixed at construction.
        setHelp(isAddComponentsOnly() ? "Add_Component_context" : "Add_Targets_context"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void doCreateControl(Composite parent) {
        parent.setLayout(new GridLayout(1, false));

        // Text area that indicates this is adding targets to the project
        Label heading = new Label(parent, SWT.WRAP);
        heading.setText(isAddComponentsOnly()? BBPUiPlugin.getResourceString("addTargetsWizardPage.addComponents") //$NON-NLS-1$
                : BBPUiPlugin.getResourceString("addTargetsWizardPage.addTargets")); //$NON-NLS-1$
        // The width hint lets the wrapping label size itself to 300 pixels instead of its full
        // single-line width.
        heading.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).align(SWT.FILL, SWT.BEGINNING).create());

        // Create the component Viewer
        createComponentViewer(parent);
        
        // The message viewer is created only when shouldShowMessagePanel finds something to
        // report. Otherwise messageViewer stays null.
        if (shouldShowMessagePanel())
        {
	        // Create the viewer that displays the messages about certain targets. 
	        createMessageViewer(parent);
        }
        

        // initializeViewer runs after the tree exists, because it sets the tree's input and check
        // states.
        initializeViewer();
    }

    /**
     * Creates the tree viewer that lists the components that can be added to the project.
     * The viewer includes.
     * 
     * 1.  The contexts that can be added to the project.
     * 2.  The components that can be added to the project.
     * 3.  The web and rich clients that can be added to the project.
     * 
     * @param parent a <code>Composite</code> object.
     * 
     */
    private void createComponentViewer(Composite parent) {

        GridData data;
        // Grabbing both ways gives the tree the remaining space; 100 by 100 is its preferred size.
        data = GridDataFactory.fillDefaults().grab(true, true).hint(100, 100).create();

        // Create the checkbox tree of contexts and their components.
        componentViewer = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        componentViewer.getTree().setLayoutData(data);

        // Create the content provider

        componentViewer.setContentProvider(new ITreeContentProvider() {
        	
            public Object[] getChildren(Object parentElement) {

               if (parentElement instanceof IEditorContextContribution)
                {
                    IEditorContextContribution context = (IEditorContextContribution) parentElement;
                   
                    // Called only for contexts the filter kept, and each of those has an entry in
                    // the map.
                    return  selectableComponentsMap.get(context).toArray();
                }
                else
                {
                    return null;
                }

            }

            public Object getParent(Object element) {

                // Only ComponentSurrogate elements resolve to a parent; every other element
                // returns null.
                if (element instanceof ComponentSurrogate) 
                {

                    ComponentSurrogate component = (ComponentSurrogate) element;

                    for (IEditorContextContribution context : selectableComponentsMap.keySet())
                    {
                        if ( selectableComponentsMap.get(context).contains(component))
                        {
                            return context;
                        }
                    }
                }
                return null;
            }

            public boolean hasChildren(Object element) {

               if (element instanceof IEditorContextContribution)
                {
                    IEditorContextContribution context = (IEditorContextContribution) element;
                    if (selectableComponentsMap.get(context) != null && !selectableComponentsMap.get(context).isEmpty())
                    {
                        return true; 
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }

            public Object[] getElements(Object inputElement) {
               // The input is the context list set in initializeViewer.
               List<IEditorContextContribution>  contexts = (List<IEditorContextContribution>) inputElement;
               return contexts.toArray();
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });

        // Create the filter provider
        componentViewer.addFilter(new ViewerFilter() {

           public boolean select(Viewer viewer, Object parentElement, Object element) {
                
               boolean select = true;
               if(element instanceof IEditorContextContribution)
               {
                   IEditorContextContribution context = (IEditorContextContribution) element;
                   // Contexts with no entry in selectableComponentsMap are hidden. A context whose
                   // entry is an empty list is still shown, but without an expand arrow.
                   select = selectableComponentsMap.get(context) != null ? true : false;
               }
               
               return select;
            }
        });

        // Create the lable provider
        componentViewer.setLabelProvider(new ILabelProvider() {

           public Image getImage(Object element) {

              Image image = null;
              
              if(element instanceof IEditorContextContribution)
              {
                  image = getImageKeyMap().get(((IEditorContextContribution)element).getContextId());
               }
              else if (element instanceof ComponentSurrogate) 
              {
                   image = getImageKeyMap().get(((ComponentSurrogate)element).getType());
              }
              else if (element instanceof WorkstationApplicationSurrogate)
                {
                    // For client surrogates the image key is "Web" or "Thick".
                    image = getImageKeyMap().get(((WorkstationApplicationSurrogate)element).isWebClient() ? "Web" : "Thick"); //$NON-NLS-1$ //$NON-NLS-2$               
                }
              
              return image;
            }

            public String getText(Object element) {

               String  retVal = ""; //$NON-NLS-1$
               
              if(element instanceof IEditorContextContribution)
              {
                  retVal = ((IEditorContextContribution)element).getDisplayName();
               }
              else if (element instanceof IObjectDisplaySurrogate)
              {
                   retVal = ((IObjectDisplaySurrogate)element).getDisplayName();
              }
              
              return retVal;
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public void dispose() {
            }

            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {
            }
        });
        
        // Create the ICheckboxListener
        componentViewer.addCheckStateListener(new ICheckStateListener() {

            public void checkStateChanged(CheckStateChangedEvent event) {

                Object o = event.getElement();
                
                if (o instanceof IEditorContextContribution) 
                {
                   IEditorContextContribution context = (IEditorContextContribution) o;
                   
                   // Add the surrogate model to the UI components map.
                   if (event.getChecked())
                   {  
                       // Set the context and all children as being checked.  If the context is
                       // mutually exclusive show a dialog that asks the user if it is OK to
                       // deselect the other context first
                       if (handleExcludedContextChecksInViewer(context, o)) {                    
                    	   // Reached only when the user confirmed or there was nothing to
                    	   // deselect. Checking a context checks every component shown under it
                    	   // and records each one.
                    	   componentViewer.setExpandedState(context, true);
                           handleContextSelection(context, true);

                           for (IObjectDisplaySurrogate component : selectableComponentsMap.get(context))
                           {
                               componentViewer.setChecked(component, true);
                               selectedComponentsMap.get(context).add(component);
                           }
                       }                   
                   }
                   else
                   {
                       // In add-component mode an unchecked context is checked again at once. The
                       // target already belongs to the project, and its entry and checked
                       // components stay as they are.
                       if (isAddComponentsOnly())
                       {
                           // If this is an add component wizard the we don't want to remove 
                           // any contexts...  Only components.
                           componentViewer.setChecked(context, true);
                       }
                       else
                       {                 
                           componentViewer.setSubtreeChecked(context, false);
                           componentViewer.setExpandedState(context, false);
                           handleContextSelection(context, false); 
                       }
                   }                    
                } 
                else if (o instanceof ComponentSurrogate || o instanceof WorkstationApplicationSurrogate) 
                {
                   IObjectDisplaySurrogate component = (IObjectDisplaySurrogate) o;
                   IEditorContextContribution parent = null;

                   // Every context's list is scanned for this component. There is no break, so the
                   // last match in the map's key order wins.
                   for (IEditorContextContribution context : selectableComponentsMap.keySet())
                   {
                       if (selectableComponentsMap.get(context).contains(component))
                       {
                           parent = context;
                        }
                    }
                    
                    if (event.getChecked())
                    {
                        // Set the context as being checked.  If the context is
                        // mutually exclusive show a dialog that asks the user if it is OK to
                        // deselect the other context first
                        if (handleExcludedContextChecksInViewer(parent, o)) {
                            // Checking a single component also checks its context and creates the
                            // context's entry. The context is then added on finish even if it was
                            // unchecked before.
                            componentViewer.setChecked(parent, true);
                            handleContextSelection(parent, true);                       

                            selectedComponentsMap.get(parent).add(component);
                        }                        
                    }
                    else
                    {
                        // Unchecking a component leaves its context checked and in
                        // selectedComponentsMap. In add-target mode that context alone still makes
                        // the page complete.
                        selectedComponentsMap.get(parent).remove(component);
                    }
                   
                }
                // refresh re-runs the filter and the label provider over the new state.
                // updateButtons follows so the wizard buttons reflect the new selection.
                componentViewer.refresh();
                updateButtons();
            }
        });

        // Create the comparator
        componentViewer.setComparator(new ViewerComparator(String.CASE_INSENSITIVE_ORDER));

    }

    /**
     * Handle the case where we select a context that is mutually exclusive to a 
     * context that is already checked in the viewer.  Show a dialog that asks that
     * the other context be deselected.
     * 
     * @param contextToAdd 
     *              The context to add to the project.
     * @param selectedItem 
     *              The item that was checked in the viewer.
     * @return
     * 				boolean to show whether the contexts should be added to the viewer               
     */
    private boolean handleExcludedContextChecksInViewer(IEditorContextContribution contextToAdd, Object selectedItem) 
    {
    	// Returns true when there is nothing to deselect or the user agreed. On false, every
    	// context keeps its state except the item just checked, which is unchecked again.
    	boolean retVal = true;
    	boolean showDialog = true;
        Set<IEditorContextContribution> selectedContextsToUncheck = getSelectedContextsToUncheck(contextToAdd);
       
        if (!selectedContextsToUncheck.isEmpty())
        {
        	for (IEditorContextContribution context : selectedContextsToUncheck)
        	{
        		// showDialog limits the question to the first conflicting context. The dialog
        		// names all of them, and one yes applies to the whole set.
        		if (showDialog)
        		{
        			
        			// Display.getCurrent() is the UI thread's display here, because check-state
        			// events are delivered on that thread.
        			boolean confirm = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), BBPUiPlugin.getResourceString("addTargetsWizardPage.deselectTargetsTitle"),  //$NON-NLS-1$
		                    BBPUiPlugin.getResourceString("addTargetsWizardPage.deselectTargets",new String[]{ //$NON-NLS-1$
		                    		contextToAdd.getDisplayName(),getContextDisplayNamesToString(selectedContextsToUncheck)}));
        			if (!confirm)
        			{
        				componentViewer.setChecked(selectedItem, false);
        				retVal = false;
			            // The break runs on the first pass, before any context has been unchecked,
			            // so a refusal changes nothing else.
			            break;
        			}
			        showDialog = false;
        		}
        		// Each conflicting context loses its check, its components' checks, its expansion
        		// and its entry in selectedComponentsMap, so it is not added on finish.
        		componentViewer.setChecked(context, false);                       

        		for (IObjectDisplaySurrogate component : selectableComponentsMap.get(context))
        		{
        			componentViewer.setChecked(component, false);
		        }
        		componentViewer.setExpandedState(context, false);  
		        
		        handleContextSelection(context, false);     		
	        }
        }
        
        return retVal;
    }

    
    /**
     * Collects the checked contexts that conflict with the context to add, either
     * because they are mutually exclusive with it or because they belong to the same
     * family without being one of its peer contexts.
     * 
     * @param contextToAdd
     *              The context to add to the project
     *               
     * @return Set<IEditorContextContribution>
     *				The list of contexts to uncheck in the viewer.      
     */
    private Set<IEditorContextContribution> getSelectedContextsToUncheck(IEditorContextContribution contextToAdd) 
    {
        // A set is used so that a context matching both rules below is listed only once.
        Set<IEditorContextContribution> selectedContextsToUncheck = new HashSet<IEditorContextContribution>();
        
        // Compare the mutually exclusive contexts
        for (IEditorContextContribution context : getContextManager().getAllContexts())
         {    
             // The test reads each other context's excluded list for contextToAdd. The excluded
             // list of contextToAdd itself is not consulted here.
             if (context.getExcludedContexts().contains(contextToAdd.getContextId()))
             {
                 if (componentViewer.getChecked(context))
                 {
                     selectedContextsToUncheck.add(context);
                 }
             }          
         }
 
        for(IEditorContextContribution context : getContextManager().getAllContexts())
         {  
            // Within one family only contextToAdd and its peers may be checked together; any other
            // checked member of the same family conflicts. Every known context needs a non-null
            // family id, since equals is called on it.
            if (!context.getFamilyId().equals(contextToAdd.getFamilyId()) ||                    // Skip other families,
                context == contextToAdd                                         || 				// the context to add itself
                (contextToAdd.getPeerContexts().contains(context.getContextId()))) 	// and its peer contexts
            {
            	continue;
            }
            if (componentViewer.getChecked(context))
            {
                selectedContextsToUncheck.add(context);
            }            
        }
        
        return selectedContextsToUncheck;
    }



    /**
     * Creates the message viewer.  This viewer display warning messages to the 
     * user about the validity of adding the components or targets to the project.
     * 
     * @param parent a <code>Composite</code> object.
     * 
     */
    private void createMessageViewer(Composite parent)
    {

            Label messagesLabel = new Label(parent, SWT.WRAP);
            messagesLabel.setText(BBPUiPlugin.getResourceString("addTargetsWizardPage.componentMessages")); //$NON-NLS-1$

            messageViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            // Grabs width only, so the tree keeps the extra height while the message table asks
            // for 50 pixels.
            GridData data = GridDataFactory.fillDefaults().grab(true, false).hint(100, 50).create();

          
            messageViewer.getTable().setLayoutData(data);

            messageViewer.setLabelProvider(new LabelProvider() {

              public Image getImage(Object element) {
                   // The warning icon is the default for any element the two checks below do not
                   // match. A matched element whose key is missing from the map gets no image.
                   Image image = ImageManager.getImage("warning.gif"); //$NON-NLS-1$
                   if (element instanceof ISolutionComponent) 
                   {
                       image = getImageKeyMap().get(((ISolutionComponent)element).getType());
                   }
                   else if (element instanceof EditorContextContributionSurrogate)
                   {
                       image = getImageKeyMap().get(((EditorContextContributionSurrogate)element).getId());
                   }
                   
                    return image;
                }

                public String getText(Object element) {
                    String text = ""; //$NON-NLS-1$
                    if (element instanceof ISolutionComponent)
                   {
                        ISolutionComponent component = (ISolutionComponent) element;
						// A Domino component whose only supported context is foundations_context
						// gets its own message. The same test marks it non-portable in
						// getNonPortableComponents.
						if (component.getType().equals("com.ibm.bbp.dominoapp.dominoAppComponentFactory") //$NON-NLS-1$
							&& component.getSupportedContexts().size() == 1
									&& component.getSupportedContexts().get(0).equals("foundations_context")) { //$NON-NLS-1$
                            text = BBPUiPlugin.getResourceString("addTargetsWizardPage.cannotPortComponentToBBP", //$NON-NLS-1$
                                new String[]
                                              { 
                                   component.getTitle()
                                    });                    
                        }
						else
						{
							// The token is the i5 one when the component has an x86 BBP context,
							// and the x86 one otherwise.
							String contextToken = BBPCorePlugin.getResourceString("bbpOnX86"); //$NON-NLS-1$							
							if (BBPCoreUtilities.containsBbpX86Context(component.getContexts()))
							{
								 contextToken = BBPCorePlugin.getResourceString("bbpOnI5"); //$NON-NLS-1$							
							}
							text = BBPUiPlugin.getResourceString("addTargetsWizardPage.cannotPortComponent", //$NON-NLS-1$
											new String[]
											{
												component.getTitle(), contextToken});
						}
                   }
                    else if (element instanceof EditorContextContributionSurrogate)
                   {
                        EditorContextContributionSurrogate surrogate = (EditorContextContributionSurrogate) element;
                        text = surrogate.getMessage();
                   }
                    return text;
               }
            });
            messageViewer.setContentProvider(new IStructuredContentProvider() {

                public Object[] getElements(Object inputElement) {
                    
                    // Returns null when the input is not a List. The setInput call below always
                    // passes a List.
                    Object[] elements = (Object[]) null;

                    if (inputElement instanceof List<?>) {
                        // getNonPortableComponents builds a new list on every call, so adding the
                        // context surrogates to it leaves the solution model untouched. The list
                        // mixes ISolutionComponent and EditorContextContributionSurrogate
                        // elements, and the label provider tells them apart.
                        List items = getNonPortableComponents();

                        for(IEditorContextContribution context : getContextManager().getSelectedContexts())
                       {  
                            // A selected context with excluded contexts gets the exclusion
                            // message. The peer message is built only when the excluded list is
                            // empty.
                            if (!context.getExcludedContexts().isEmpty())
                           {
                                //Build a string of the list of mutually exclusive contexts
                                String contextDisplayNames = getContextDisplayNamesToString(getExcludedContributionsForContext(context));
                                items.add(new EditorContextContributionSurrogate(context, BBPUiPlugin.getResourceString(
                                    "addTargetsWizardPage.targetsCannotExistTogether", new String[]{ //$NON-NLS-1$
                                        context.getDisplayName(),
                                        contextDisplayNames}))); 
                           }
                            else if (!context.getPeerContexts().isEmpty())
                           {
                                EditorContextContributionSurrogate surrogate = new EditorContextContributionSurrogate(context, BBPUiPlugin.getResourceString(
                                      "addTargetsWizardPage.familyExclusion", new String[]{ //$NON-NLS-1$
                                          context.getPeerDisplayName(),
                                          context.getFamilyDisplayName()})); 
                                // Make sure we avoid adding the same surrogate twice
                                if (!items.contains(surrogate)) {
                                items.add(surrogate);
                                }
                           }
                        }

                        elements = items.toArray();
                    }

                    return elements;
                }

                public void dispose() {
                }

                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                }
            });

           messageViewer.setInput(getContextList());
    }

    /**
     * Return the string representation of a Set<IEditorContextContribution>
     * 
     * @param ecc Set<IEditorContextContribution> to get the string representation.
     * @return The string representation of the Set<IEditorContextContribution>
     */
    private String getContextDisplayNamesToString(Set<IEditorContextContribution> ecc) {
        // Joins the display names with ", ": contexts A and B give "A, B", one context gives "A",
        // and an empty set gives "". The order follows the set's iteration and is not fixed.
        String contextDisplayNames = ""; //$NON-NLS-1$
        boolean prependComma = false;
        for (IEditorContextContribution excludedContext : ecc) {                   
            if (prependComma)
           {
                contextDisplayNames += ", "; //$NON-NLS-1$
           }
            contextDisplayNames += excludedContext.getDisplayName();
            prependComma = true;
        }
        
        return contextDisplayNames;
    }

    private Set<IEditorContextContribution> getExcludedContributionsForContext(IEditorContextContribution context) {
       Set<IEditorContextContribution> excludedContributions = new HashSet<IEditorContextContribution>();
        for (String excludedContextId : context.getExcludedContexts())
       {
            excludedContributions.add(EditorContextContributionExtensionProcessor.getInstance().getContextContributionById(
               excludedContextId));
        }

        return excludedContributions;
    }

    /**
     * @return the web application, database application and foundations-only
     *         Domino components of the solution
     */
    private List<ISolutionComponent> getNonPortableComponents() {
        // Returns a new list on every call, so callers may add to it.
        List<ISolutionComponent> componentList = getBbpModel().getBbpSolutionModel().getComponentList();
        List<ISolutionComponent> nonPortableComponents = new ArrayList<ISolutionComponent>();

        for (ISolutionComponent component : componentList) {  
            if (component.getType().equals("com.ibm.bbp.webapp.WebAppComponentFactory") //$NON-NLS-1$
                || component.getType().equals("com.ibm.bbp.dbapp.DbAppComponentFactory") //$NON-NLS-1$
                || (component.getType().equals("com.ibm.bbp.dominoapp.dominoAppComponentFactory") //$NON-NLS-1$
                	&& component.getSupportedContexts().size() == 1
                	&& component.getSupportedContexts().get(0).equals("foundations_context"))) { //$NON-NLS-1$
                nonPortableComponents.add(component);
            }
        }
        return nonPortableComponents;
    }

    /**
     * Initializes the main viewer.
     */
    private void initializeViewer() 
    {
        List<IEditorContextContribution> selectedContexts = getContextManager().getSelectedContexts();
        List<IEditorContextContribution> contextList = new ArrayList<IEditorContextContribution>();

        if (!isAddComponentsOnly())
        {
            // This is an add targets wizard page.  Figure out if the contexts 
            // being presented to the user are valid contexts.  If the contexts
            // are mutually exclusive with a context that already exists in the 
            // bndl, we should not present those contexts.
            contextList.addAll(getContextList());

            // Collections.copy needs the destination to be at least as long as the source. The
            // addAll above makes the two lengths equal, so this overwrites each slot with the
            // matching element of a second getContextList call instead of throwing.
            Collections.copy(contextList, getContextList());
            // In add-target mode, contexts already in the project are never offered again.
            contextList.removeAll(selectedContexts);
            List<IEditorContextContribution> excludedContexts = new ArrayList<IEditorContextContribution>();

            for (IEditorContextContribution selectedContext : selectedContexts)
           {            
                for (IEditorContextContribution context : contextList)
               {
                    // This is the case that we are trying to add a mutually exclusive context.
                    // do not allow it
                    if (context.getExcludedContexts().contains(selectedContext.getContextId()))
                   {
                        excludedContexts.add(context);
                    }
                }
            }         
            contextList.removeAll(excludedContexts);
        }
        else
        {
            // This is an add component wizard page.  Therefore, no contexts are
            // valid for remove from the UI
            contextList = selectedContexts;
        }

        // Both maps must exist before the loop below, because isExcludedByFamilyMember reads the
        // keys of selectedComponentsMap. At this point that map is still empty, so only the
        // contexts already selected in the editor can exclude a family member.
        selectedComponentsMap = new HashMap<IEditorContextContribution, List<IObjectDisplaySurrogate>>();
        selectableComponentsMap = new HashMap<IEditorContextContribution, List<IObjectDisplaySurrogate>>();

        // Get the components associated to each context in the context map.
        for (IEditorContextContribution context : contextList)
       {
            if (!isExcludedByFamilyMember(context))
            {
                 // A context judged excluded gets no entry here. The viewer filter hides every
                 // context without an entry, so this is where family exclusion keeps a target out
                 // of the tree.
                 selectableComponentsMap.put(context, getValidComponentsForContext(context));
            }
        }

        if (isAddComponentsOnly())
        {            
            // This is an add component viewer.  
            List<IEditorContextContribution> removeContexts = new ArrayList<IEditorContextContribution>();

            for (IEditorContextContribution context : contextList)
           {
                List<IObjectDisplaySurrogate> componentsWithinContext = selectableComponentsMap.get(context);
                
                if (componentsWithinContext.isEmpty())
                {
                    // There are no components within this context that can be added,
                    // go ahead and remove it.
                    removeContexts.add(context);
                    continue;
               } 
                
                boolean foundComponentToAdd = false;
                List<IObjectDisplaySurrogate> componentsToRemove = new ArrayList<IObjectDisplaySurrogate>();

                // In add-component mode a component stays selectable only while it does not yet
                // list this context. One that already lists it is dropped from the context's list
                // below.
                for (IObjectDisplaySurrogate component : componentsWithinContext)
               {
                   if (component instanceof WorkstationApplicationSurrogate)
                    {
                        AbstractClientModel clientModel = getClientModelById(component.getId());
                        if (!clientModel.getContextsModel().getContextList().contains(context.getContextId()))
                       {
                            foundComponentToAdd = true;
                            continue;
                        }
                        else
                        {
                            componentsToRemove.add(component);
                        }
                   }
                    else if (component instanceof ComponentSurrogate)
                   {
                        if (!getBbpModel().getBbpSolutionModel().getComponentById(component.getId()).getContexts().contains(context.getContextId()))
                       {
                            foundComponentToAdd = true;
                            continue;
                        }
                        else
                        {
                            componentsToRemove.add(component);
                       }
                    }
                }

                selectableComponentsMap.get(context).removeAll(componentsToRemove);
                // Remove the context from the checkbox viewer
                if (!foundComponentToAdd)
               {
                    removeContexts.add(context);
                }
            }

            contextList.removeAll(removeContexts);
        }

        // The maps are filled before setInput because the content provider and the filter read
        // selectableComponentsMap while the tree is built.
        componentViewer.setInput(contextList);

        if (isAddComponentsOnly())
        {
            // Check each context and show its components
            for (IEditorContextContribution context : contextList)
           {            
                // These contexts are checked in the viewer but get no entry in
                // selectedComponentsMap until a component under them is checked. The page stays
                // incomplete until that happens.
                componentViewer.setChecked(context, true);
                // expandAll opens the whole tree, so the tree is fully open after the loop however
                // many contexts it visits.
                componentViewer.expandAll();
           }
	    }

    }

    /**
     * @param context
     * @return whether the context is excluded by a member of its family that
     *         is already selected
     */
    private boolean isExcludedByFamilyMember(IEditorContextContribution context) {
       boolean isExcluded = false;
        Set<IEditorContextContribution> contextSet = new HashSet<IEditorContextContribution>();
        contextSet.addAll(getBbpEditor().getContextManager().getSelectedContexts());
        // Contexts already in the project and contexts checked on this page both count as family
        // members that can exclude the one being tested.
        contextSet.addAll(selectedComponentsMap.keySet());
        isExcluded = EditorContextContributionExtensionProcessor.getInstance().isExcludedByFamilyMember(context, contextSet);

        return isExcluded;
    }

    private List<IEditorContextContribution> getContextList()
    {
        List<IEditorContextContribution> contextList = new ArrayList<IEditorContextContribution>();
        // Only contexts contributed to the BBP editor are candidates, further limited to those the
        // model's default locale supports. The default locale must be a key of the map; a missing
        // key gives null, and the contains call below then throws.
        IEditorContextContribution[] supportedContributions = 
                EditorContextContributionExtensionProcessor.getInstance().getContextsForEditor("com.ibm.bbp.sdk.ui.bbpEditor.editorContribution"); //$NON-NLS-1$
        
        List<String> supportedContextsForDefaultLanguage = BBPCoreUtilities.getSupportedLanguagesToContextsMap().get(getBbpModel().getDefaultLocale());
        
        for (IEditorContextContribution contribution : supportedContributions)
        {
            // Only keep the contexts supported for the default language
            if (supportedContextsForDefaultLanguage.contains(contribution.getContextId()))
            {
                contextList.add(contribution);
            }
        }
        
        return contextList;
    }

    /**
     * Handles the UI selection of a context.  We need to keep track of this context
     * so that we can add it to the project.
     * 
     * @param context
     *            the IEditorContextContribution that is being added to the project
     * @param selected
     *            A boolean that indicates if the context should be added (true) the 
     *            context should be removed (false)
     */
    private void handleContextSelection(IEditorContextContribution context, boolean selected) {  
        if (selected)
        {
            if (!selectedComponentsMap.containsKey(context))
            {
                 selectedComponentsMap.put(context, new ArrayList<IObjectDisplaySurrogate>());
            }
        }
        else 
        {

          // Remove the context from the set of selected contexts 
            selectedComponentsMap.remove(context);
        }
    }

    /**
     * Get a list of all the valid components that are associated to the target. 
     * This includes solution components and, for BBP targets, the web and rich clients.
     * 
     * @param context
     *            The target for which we wish to determine the list of components.
     * @return List<IObjectDisplaySurrogate>
     *            A list of surrogates that represents all the valid 
     *            components that can be added to the target.
     */
    private List<IObjectDisplaySurrogate> getValidComponentsForContext(IEditorContextContribution context)
    {
        List<IObjectDisplaySurrogate> components = new ArrayList<IObjectDisplaySurrogate>();
        
        // Collect the components
        if(getBbpModel() != null)
        {
            // A solution component is offered for a context when its supported contexts include
            // that context id. Whether it already has the context is checked later, and only in
            // add-component mode.
            for (ISolutionComponent solutionComponent : getBbpModel().getBbpSolutionModel().getComponentList())
           {
                if (solutionComponent.getSupportedContexts().contains(context.getContextId()))
               {
                    components.add(new ComponentSurrogate(solutionComponent.getId(), solutionComponent.getTitle(), solutionComponent.getType()));
                }
            }
        }

        // Collect the web and rich clients.
        if (BBPCoreUtilities.isBbpContext(context.getContextId()))
       {
            // Web and rich clients are offered only for BBP contexts. Workstation applications and
            // external server applications are both wrapped in WorkstationApplicationSurrogate.
            Vector<AbstractClientModel> children = new Vector<AbstractClientModel>();

            children.addAll(getBbpModel().getWorkstationApplicationsModel().getChildren("list")); //$NON-NLS-1$
            children.addAll(getBbpModel().getExternalServerApplicationsModel().getChildren("list")); //$NON-NLS-1$

            for (AbstractClientModel clientModel : children)
           {
                // Hidden clients are never offered.
                if (clientModel.isHidden()) {
                    continue;
                }

                // The surrogate is a web client exactly when the client type is "Web". The label
                // provider picks the "Web" or "Thick" icon from that flag.
                components.add(new WorkstationApplicationSurrogate(clientModel.getClientId(), clientModel.getClientName(),
                    clientModel.getClientType().equals("Web"))); //$NON-NLS-1$
            }
            return components;
        }
        
        return components;
    }

    public boolean doIsPageComplete() 
    {
        boolean complete = false;
        // Messages are cleared first so a stale prompt does not outlive the selection that caused
        // it.
        setMessage(null);
        setErrorMessage(null);
      
        // In add-component mode at least one context must hold a checked component. In add-target
        // mode a single checked context is enough, even with no components.
        if (isAddComponentsOnly())
       {
            setMessage(BBPUiPlugin.getResourceString("addTargetsWizardPage.selectComponents")); //$NON-NLS-1$
            for (IEditorContextContribution context : selectedComponentsMap.keySet())
           {
               if (!selectedComponentsMap.get(context).isEmpty())
                {
                  complete = true;
                  setMessage(null); 
               }
            }
        }
        else
       {
            // Check to see that we have at least one selection in the viewer

            if (selectedComponentsMap.keySet().size() > 0)
           {
                complete = true;
            }
            else
            {
                setMessage(BBPUiPlugin.getResourceString("addTargetsWizardPage.selectTarget")); //$NON-NLS-1$                 
            }
        }

        return complete;
    }

    public boolean performFinish()
    {
	      boolean success = true;
	      
	      IRunnableWithProgress runnable = new IRunnableWithProgress () {

	         public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		         Display.getDefault().syncExec(new Runnable() {

		            public void run() 
		            {
		                // Read before any context is added. Only contexts not yet in the project
		                // go through addContextEditor.
		                List<IEditorContextContribution> originalContexts = getContextManager().getSelectedContexts();
		                
		                for (IEditorContextContribution context : selectedComponentsMap.keySet())
		                {
		                    if (!originalContexts.contains(context))
		                    {
		                        // Because this code is constructed so that only valid targets
		                        // can be added to the project, we can assume that a target is valid to add
		                        // if it already isn't within the project. 
		                        getBbpEditor().addContextEditor(context);
		                     }
		                    
		                    // A target checked without components has an empty list here, and it
		                    // is still added to the editor.
		                    List<IObjectDisplaySurrogate> components = selectedComponentsMap.get(context);
		                    
		                    for (IObjectDisplaySurrogate component : components)
		                    {
		                        if (component instanceof WorkstationApplicationSurrogate)
		                       {
		                            AbstractClientModel model = getClientModelById(component.getId());
		                            if (model instanceof WorkstationApplicationModel)
		                           {
		                                // A workstation application turns on its context's client
		                                // flag, and an external server application turns on the
		                                // external server flag. Each flag is set only when it is
		                                // not already on.
		                                if ( !getBbpModel().wantsClients(context.getContextId()) )
		                               {
		                                    getBbpModel().setWantsClients(true, context.getContextId());
		                                }
		                            }
		                            else if (model instanceof ExternalServerApplicationModel)
		                           {
		                                if ( !getBbpModel().wantsExternalServerApplications(context.getContextId()))
		                               {
		                                    getBbpModel().setWantsExternalServerApplications(true, context.getContextId());
		                                }
		                            } 
		                            // Each context id is added only when it is absent, both here
		                            // and in the three solution models below, so running the
		                            // wizard again adds no duplicates.
		                            if (!model.getContextsModel().getContextList().contains(context.getContextId()))
		                           {
		                                model.getContextsModel().addContext(context.getContextId());
		                            }
		                            
		                            // This will cause the properties provisioned from the 
		                            // bus variables to be updated.  This is needed to get 
		                            // the provisioned runtime properties which will eventually
		                            // have values set in the property editors
		                            model.reprovisionSelf();
		                            
		                            ((AbstractClientsModel)model.getParentModel()).handleListChange(null);
		                            
		                        }
		                        else if (component instanceof ComponentSurrogate)
		                       {
		                            // Determine if the context exists in the components model
		                            ISolutionComponent iSolutionComponent = getBbpModel().getBbpSolutionModel().getComponentById(component.getId());
		                            // The context id is recorded in three places: the solution
		                            // component, its component model and its component type model.
		                            if (!iSolutionComponent.getContexts().contains(context.getContextId()))
		                           {
		                                iSolutionComponent.addContext(context.getContextId());
		                            }
		                            SolutionComponentModel solutionComponentModel = getBbpModel().getBbpSolutionModel().getSolutionComponentsModel().getSolutionComponentModelById(
		                                component.getId());
		                            if (!solutionComponentModel.getContexts().contains(context.getContextId()))
		                           {
		                               solutionComponentModel.addContext(context.getContextId());
		                            }
		
		                            // Determine if the context exists in the component types model
		                            SolutionComponentTypeModel solutionComponentTypeModel = getBbpModel().getBbpSolutionModel().getSolutionComponentTypesModel().getTypeModel(
		                               iSolutionComponent.getType());
		                            if (!solutionComponentTypeModel.getContexts().contains(context.getContextId()))
		                           {
		                                solutionComponentTypeModel.addContext(context.getContextId());
		                             }
		                            
		                            // Bus variables are provisioned only after the component has
		                            // the new context.
		                            iSolutionComponent.provisionBusVariables(getBbpModel().getBus(), getBbpModel().getBbpAppContext().getToolkitUUID());
		                        }
		                    }
		                }
		
		                // Once, all the contexts have been added to the editor, then
		                // we need to notify the components that the context have been added
		                // to the project.  This will allow the component to register for
		                // the runtime properties provisioned from the bus variable.	                
		                notifyBusProviderModelsOfContextAddition(getBbpModel());                
		                
		                
		                // Both list models are told their lists changed only after every component
		                // has been updated.
		                getBbpModel().getBbpSolutionModel().getSolutionComponentsModel().handleListChange(null);
		                getBbpModel().getWorkstationApplicationsModel().handleListChange(null);
		                
		                // The models are saved before the editor, and the editor save uses this
		                // operation's progress monitor.
		                ModelUtils.saveBBPModels(bbpModel, bbpModel.getBbpSolutionModel(), true);
	
		                // Save the BBP editor, which now has a tab for every selected target
		                getBbpEditor().doSave(monitor);
		            }
		        });
	        }
	      };
	      ProgressMonitorDialog pmd = new ProgressMonitorDialog (getShell());
	      try {
	         // fork is true, so the runnable starts off the UI thread, and cancel is false. The
	         // body is sent back to the UI thread with syncExec because it changes the editor and
	         // its models. Any exception lands in the catch below: it is logged, success becomes
	         // false, and the user sees one error dialog.
	         pmd.run(true,false,runnable);
	      } catch (Exception e) {
	         BBPUiPlugin.getDefault().logException(e);
	         success = false;			
	      }
	      if(!success) {
	         MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("error"), BBPUiPlugin.getResourceString("addTargetsWizardPage.additionError")); //$NON-NLS-1$ //$NON-NLS-2$  
	      }
	      
	      return success;
	   }

			
		/**
		 * Recursively asks every bus attribute provider in the model tree to
		 * register its bus participants.
		 * 
		 * @param busProviderModel the root of the model tree
		 */
		private void notifyBusProviderModelsOfContextAddition(AbstractModel busProviderModel) 
		{
	        // Depth first: a model registers its bus participants before any of its children are
	        // visited.
	        if (busProviderModel instanceof IBusAttributeProvider)
	        {
	            ((IBusAttributeProvider)busProviderModel).registerBusParticipants();
	        }
	        
	        Vector<AbstractModel> children = busProviderModel.getChildren();
	        for (AbstractModel model : children)
	        {
	            notifyBusProviderModelsOfContextAddition(model);
	        }
		}


    /**
     * @return whether the message panel is needed, computed once
     */
    private boolean shouldShowMessagePanel()
    {
        // The answer is computed once and cached in a Boolean, where null means not yet computed.
        // It uses the same tests as the message viewer content: any non-portable component, or a
        // selected context with excluded or peer contexts.
        if (showMessagePanel == null)
       {
	    	showMessagePanel = getNonPortableComponents().size() > 0 ? true
	            : false; 
	        
	        if (!showMessagePanel)
	       {
	            for (IEditorContextContribution context : getContextManager().getSelectedContexts())
	           {
	                if (!context.getExcludedContexts().isEmpty())
	               {
	                	showMessagePanel = true;
	                	break;
	                }
	                else if (context.getPeerContexts().size() > 0)
	                {
	                	showMessagePanel = true;
	                    break;
	                }
	            }
	        }
        }
        return showMessagePanel;
    }
    
    public AbstractClientModel getClientModelById(String id) 
    {
        AbstractClientModel clientModel = null;
        
        // Workstation applications are searched first, then external server applications. Returns
        // null when neither has the id.
        clientModel = getBbpModel().getWorkstationApplicationsModel().getClientModelById(id);

       if (clientModel == null)
       {
            // Not Found, so try the external Server Applications model
           clientModel = getBbpModel().getExternalServerApplicationsModel().getClientModelById(id);
        }
       
        return clientModel;
    }   
    
    
	public IWizardPage getNextPage() {
		
		return super.getNextPage();
	}

	/**
	 * @return the addComponentsOnly
	 */
	public boolean isAddComponentsOnly() {
		return addComponentsOnly;
	}

	/**
	 * @param addComponentsOnly
	 *            the addComponentsOnly to set
	 */
	public void setAddComponentsOnly(boolean addComponentsOnly) {
		this.addComponentsOnly = addComponentsOnly;
	}

	/**
	 * @return the bbpEditor
	 */
	public BBPEditor getBbpEditor() {
		return bbpEditor;
	}

	/**
	 * @param bbpEditor
	 *            the bbpEditor to set
	 */
	public void setBbpEditor(BBPEditor bbpEditor) {
		this.bbpEditor = bbpEditor;
	}

 
    private IEditorContextManager getContextManager() 
    {
        return getBbpEditor().getContextManager();
    }    
 
    /**
     * @return the bbpModel
     */
    private BBPModel getBbpModel() {
        return bbpModel;
    }

    /**
     * @param bbpModel the bbpModel to set
     */
    private void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }   
    

    private Map<String, Image> getImageKeyMap()
    {
        // Built once, on first use. Keys are component factory types, context ids and the client
        // kinds "Thick" and "Web", and all four BBP contexts share one icon. An element whose key
        // is absent gets no image.
        if (imageKeyMap == null)
       {
            imageKeyMap = new HashMap<String, Image>();
            imageKeyMap.put("com.ibm.bbp.phpapp.PHPAppComponentFactory",ImageManager.getImage("php_app_partial.gif")); //$NON-NLS-1$ //$NON-NLS-2$
            imageKeyMap.put("com.ibm.bbp.webapp.WebAppComponentFactory",ImageManager.getImage("web_app_partial.gif")); //$NON-NLS-1$ //$NON-NLS-2$
            imageKeyMap.put("com.ibm.bbp.dbapp.DbAppComponentFactory",ImageManager.getImage("db_app_full.gif")); //$NON-NLS-1$ //$NON-NLS-2$
            imageKeyMap.put("com.ibm.bbp.dominoapp.dominoAppComponentFactory", ImageManager.getImage("domino_app_partial.gif")); //$NON-NLS-1$ //$NON-NLS-2$
            imageKeyMap.put("com.ibm.bbp.customapp.CustomAppComponentFactory", BBPImageManager.getImage("icons/custom.png")); //$NON-NLS-1$ //$NON-NLS-2$
        
        imageKeyMap.put("bbp_i5_context", BBPImageManager.getImage("icons/ibm-b.png"));			//$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("bbp_x86_context", BBPImageManager.getImage("icons/ibm-b.png"));			//$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("bbp_i5_12_context", BBPImageManager.getImage("icons/ibm-b.png"));		//$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("bbp_x86_12_context", BBPImageManager.getImage("icons/ibm-b.png"));		//$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("foundations_context", BBPImageManager.getImage("icons/foundations-icon.png"));	  //$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("Thick", BBPImageManager.getImage("icons/rich-client.png")); //$NON-NLS-1$ //$NON-NLS-2$
        imageKeyMap.put("Web", BBPImageManager.getImage("icons/web-client.png")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return imageKeyMap;
    }

    

}
