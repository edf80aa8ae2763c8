package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.wizards.pages.SymptomAutomatedTestsSelectActionPage;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class SymptomAutomatedTestPage extends BBPEditorPage
{
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	
	/** Temporary HTML preview file prefix to use where populating the HTML preview temporary file before launching in a browser. */
	protected static final String PREVIEW_PREFIX = "ipdPreview";
	
	/** HTML preview suffix file type. */
	protected static final String HTML_SUFFIX = ".html";

	/** List of automated tests. */
	private List automatedTestsListBox;
	
	/** List composite widget. */
	private BBPListComposite automatedTestsListComposite = null;

	/** List of script steps that represents the list of automated tests content. */
	private ArrayList<ScriptStepTemplate> automatedTestsList;  
	
	/** Button for editing a selected automated test. */
	private Button editButton;
	
	/** Button for removing a selected automated test. */
	private Button removeButton;
	
	/** Button to move a selected automated test up in priority. */
	private Button moveUpButton;
	
	/** Button to move a selected automated test down in priority. */
	private Button moveDownButton;

	/** Last copy of the catalog that was loaded into the automated tests list. */
	private Catalog lastLoadedCatalog = null;
	
    /** Listener interested in changes to the catalogs model */
    private IContentChangeListener catalogsModelContentChangeListener;

    /** Listener interested in validation changes to the catalogs model */
    private IValidationChangeListener catalogsModelValidationChangeListener;
		
	/**
	 * Constructor.
	 * @param editor The default editor.
	 */
	public SymptomAutomatedTestPage(BBPContextEditor editor)
	{
		super(editor);
		setHelpID("Problem_Determination_Automated_Tests_context");
	}
		
	
	/**
	 * Do create the page control for the parent control passed in.
	 * @param parent The parent control for this page.
	 */
	public void doCreateControl(Composite parent)
	{
		// A single column stacks the description, the preview link row and the list-and-buttons
		// area vertically.
		parent.setLayout(new GridLayout(1, false));
		
		Text label = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsDescription"));
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				
		buildDefinitionEditor(parent);
		
        // The listeners are added in initializeNavigatorItem and kept in fields so the same
        // instances can be removed here; otherwise catalog changes would keep calling into a page
        // whose controls are gone.
        getControl().addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // unregister all the listeners we have added on the model
                CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
                
                catalogsModel.removeContentChangeListener(catalogsModelContentChangeListener);
                catalogsModel.removeValidationChangeListener(catalogsModelValidationChangeListener);
            }
        });
	}
	
	/*
	 * Convenience method to return the default catalog.
	 */
	private Catalog getDefaultCatalog()
	{
		return getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
	}

	/**
	 * Returns the title of the page.
	 * @return The title of the page.
	 */
	public String getTitle()
	{
		return BBPUiPlugin.getResourceString("symptomAutomatedTestsTitle");
	}
	
	
	/**
	 * Populate the list of Automated Test Definitions into the widget.
	 */
	private void populateAutomatedTestsList()
	{
		if (automatedTestsList == null)
		{
			automatedTestsList = new ArrayList<ScriptStepTemplate>();
		}
		// Clear any current table contents.
		automatedTestsListBox.removeAll();
		// Remembered so doPreShowPageActions can tell whether the default catalog changed and a
		// full rebuild is needed.
		lastLoadedCatalog = getDefaultCatalog();
		
		automatedTestsList = (lastLoadedCatalog == null) ? new ArrayList<ScriptStepTemplate>()
				: lastLoadedCatalog.getAllAutomatedDiagnosticTestSteps();
		
		if (automatedTestsList != null)
		{
			// Items are added in list order, so a list-box index is also an index into
			// automatedTestsList; the button handlers rely on this.
			for (ScriptStepTemplate test : automatedTestsList)
			{
				automatedTestsListBox.add(test.getFormattedMessage(Locale.getDefault()));
			}
		}
		
		// validate any invalid variables in the list
		validateList();
	}


	/* Validate the items in the list. If there is invalid variables in test or its fix actions, add an error message. */
	private void validateList()
	{
		// Returns early when nothing has been loaded yet or the list composite has not been
		// created.
		if (automatedTestsList == null)
			return;
		
		if (automatedTestsListComposite == null)
			return;
		
		// Any old error is cleared first, so a list that is now valid shows no stale message.
		automatedTestsListComposite.setErrorMessage(null);
		automatedTestsListComposite.hideError();

		// Steps are counted from 1 for the message, so an invalid third test reports step 3. Only
		// the first failing test is reported, even if several fail.
		int step = 0;
		String firstFailure = null;
		int firstFailureStep = -1;
		for (ScriptStepTemplate test : automatedTestsList)
		{
			step++;
			String text = test.getFormattedMessage(Locale.getDefault());
			if (firstFailure == null)
			{
				// Check if one or more of a definition's variables are invalid.
				Definition definition = test.getDefinition();
				// Check the test.
				if (definition != null && !definition.areVariablesValid())
				{
					firstFailure = text;
					firstFailureStep = step;
				}
				else
				{
					// Check the test's fix actions.
					ActionDirective fixAD = test.getFixActionDirective();
					if (fixAD != null)
					{
						definition = fixAD.getDefinition();
						if (definition != null && !definition.areVariablesValid())
						{
							firstFailure = text;
							firstFailureStep = step;
						}
					}
				}
			}
		}
		
		if (firstFailure != null)
		{
			// We have a test or fix action that's missing a variable. 
			// Build the error message and add it to the table.  
			automatedTestsListComposite.setErrorMessage(BBPUiPlugin.getResourceString("symptomAutomatedTestsTestNeedsAttention", 
																	new Object[]{Integer.valueOf(firstFailureStep), firstFailure}));
			automatedTestsListComposite.showError();
		}
	}


	/**
	 * Build the editor for the page.
	 * @param checklistGroup The parent composite.
	 */
	private void buildDefinitionEditor(Composite checklistGroup)
	{	
		Composite rowComposite = new Composite(checklistGroup, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		// Keeps the preview link on one line and spreads the row rather than stretching the link.
		layout.wrap = false;
		layout.justify = true;
		layout.fill = false;
		rowComposite.setLayout(layout);
		addPreviewLink(rowComposite);

		Composite testComposite = new Composite(checklistGroup, SWT.NONE);		
		testComposite.setLayout(new GridLayout(2, false));
		testComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
			
		BBPListComposite listBox = new BBPListComposite(testComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE, true, true);
		listBox.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		
		listBox.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				// A double-click does the same as the Edit button.
				runEditAutomatedTest((Control) e.getSource());
			}

			public void mouseDown(MouseEvent e)
			{
			}

			public void mouseUp(MouseEvent e)
			{
			}
		});
		
		listBox.getList().addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				updateButtonEnablement();
			}
		});
		
		// Both fields must be set before populateAutomatedTestsList, which fills the list box and
		// validates through the composite.
		this.automatedTestsListBox = listBox.getList(); 
		this.automatedTestsListComposite = listBox;
				
		this.automatedTestsListComposite.setShowErrorMessages(true);
		
		// The list is filled before the buttons exist, and enablement is computed only after all
		// buttons are created, because updateButtonEnablement uses every button.
		populateAutomatedTestsList();
				
		Composite buttonComposite = new Composite(testComposite, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).
																	equalWidth(false).
																	margins(0, 0).create());
		
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 3).create());
		
		addAddButton(buttonComposite);
		addEditButton(buttonComposite);
		addRemoveButton(buttonComposite);
		addMoveUpButton(buttonComposite);
		addMoveDownButton(buttonComposite);
		
		updateButtonEnablement();
	}

	/**
	 * Compute the enabled state for all of the push-buttons on this class.
	 */
	private void updateButtonEnablement()
	{
		updateButtonEnablement(automatedTestsListBox, editButton, removeButton, moveUpButton, moveDownButton);
	}
	
	/**
	 * With no selection all four buttons are disabled. The first item cannot move up and the last
	 * cannot move down, so a single-item list has both move buttons disabled.
	 */
	public static void updateButtonEnablement(final List           listBox,
	                                          final Button         editButton,
	                                          final Button         removeButton,
	                                          final Button         moveUpButton,
	                                          final Button         moveDownButton)
	{
		int selectedIndex = listBox.getSelectionIndex();
		
		if (selectedIndex == -1)
		{
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			return;
		}
		
		// We know the selected index is not -1 so we can do the following:
		
		// Set edit and remove enabled since a selection has been made.
		editButton.setEnabled(true);
		removeButton.setEnabled(true);
		
		// Set the enabled values of the move up and move down buttons based on the
		// selected indices.
		if (selectedIndex == 0)
		{
			moveUpButton.setEnabled(false);
		}
		else
		{
			moveUpButton.setEnabled(true);
		}
		
		if (selectedIndex != listBox.getItemCount() - 1)
		{
			moveDownButton.setEnabled(true);
		}
		else
		{
			moveDownButton.setEnabled(false);
		}
	}


	private void addMoveDownButton(Composite buttonComposite)
	{
		moveDownButton = new Button(buttonComposite, SWT.PUSH);
		moveDownButton.setText(BBPUiPlugin.getResourceString("appInstall.moveDown"));
		moveDownButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveDownButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = automatedTestsListBox.getSelectionIndex();
				// Moving down needs an item below, so the last index is rejected as well as no
				// selection.
				if ((index == -1) || (index >= (automatedTestsList.size() - 1)))
				{
					return;
				}
				
				int newIndex = (index + 1);

				// We need to update the definition's priority, then update the list values.
				Catalog catalog = getDefaultCatalog();
				ArrayList<Definition> definitionsList = 
					catalog.getAutomatedDiagnosticTestItems();
				// The list-box index is used directly on the catalog's automated test items, so
				// that list must be in the same order as the displayed steps.
				catalog.moveDefinitionUpOrDown(definitionsList, index, newIndex);
				populateAutomatedTestsList();
				// Repopulating empties the list box, so the moved item is selected again at its
				// new position before enablement is recomputed.
				automatedTestsListBox.setSelection(newIndex);
				updateButtonEnablement();
				// Save both priorities.
				getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
			} // end of widgetSelected(SelectionEvent)
		});
	}


	private void addMoveUpButton(Composite buttonComposite)
	{
		moveUpButton = new Button(buttonComposite, SWT.PUSH);
		moveUpButton.setText(BBPUiPlugin.getResourceString("appInstall.moveUp"));
		moveUpButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveUpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = automatedTestsListBox.getSelectionIndex();
				// Moving up needs an item above, so index 0 and no selection (-1) are both
				// rejected.
				if ((index < 1) || (index >= automatedTestsList.size()))
				{
					return;
				}
				
				int newIndex = (index - 1);

				// We need to update the definition's priority, then update the list values.
				Catalog catalog = getDefaultCatalog();
				ArrayList<Definition> definitionsList = 
					catalog.getAutomatedDiagnosticTestItems();
				catalog.moveDefinitionUpOrDown(definitionsList, index, newIndex);				
				populateAutomatedTestsList();
				// Selection is restored after the rebuild so that repeated clicks keep moving the
				// same test.
				automatedTestsListBox.setSelection(newIndex);
				// Save both priorities.
				getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
				updateButtonEnablement();
			}
		});
	}

	
	private void addRemoveButton(Composite buttonComposite)
	{
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText(BBPUiPlugin.getResourceString("remove"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = automatedTestsListBox.getSelectionIndex();
				if ((index == -1) || (index >= automatedTestsList.size()))
				{
					return;
				}
				String warningTextName = automatedTestsListBox.getItem(index);
				boolean delete = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
					BBPUiPlugin.getResourceString("clientPage.removeTitle", new String[] {warningTextName}),
					BBPUiPlugin.getResourceString("clientPage.removePrompt", new String[] {warningTextName}));
				if (delete)
				{
					// We need to delete the definition.
					ScriptStepTemplate selectedTest = automatedTestsList.get(index);
					Definition def = selectedTest.getActionDirective().getEffect().getDefinition();
					// Computed before removal, while the definition and its fix definition can
					// still be checked.
					boolean hadInvalidVariables = !def.areVariablesValid();
					
					if (!hadInvalidVariables)
					{
						Definition fixDef = def.getFixDefinition();
						if (fixDef != null)
						{
							hadInvalidVariables = !fixDef.areVariablesValid();
						}
					}
					
					getDefaultCatalog().removeDefinition(def);
					// Save both priorities.
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
					// Now regenerate the list.
					populateAutomatedTestsList();
					
					// we removed a definition with invalid variables, or
					// all the definitions, clear the checklist page error
					if (hadInvalidVariables || automatedTestsList.isEmpty())
					{
						getBbpModel().getProblemMonitoringModel().getCatalogsModel().validate();
					}
					
					updateButtonEnablement();
				}
			}
		});
	}

	
	private void addEditButton(Composite buttonComposite)
	{
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit"));
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				runEditAutomatedTest((Control) e.getSource());			
			}
		});
	}
	
	
	private void runEditAutomatedTest(Control control)
	{
		int index = automatedTestsListBox.getSelectionIndex();
		if ((index == -1) || (index >= automatedTestsList.size()))
		{
			return;
		}
		
		ScriptStepTemplate selectedTest = automatedTestsList.get(index);
		Definition def = selectedTest.getActionDirective().getEffect().getDefinition();
		// Captured before the wizard runs, because the wizard edits this definition in place. The
		// catalogs model is re-validated afterwards only if an error may now be gone.
		boolean hadInvalidVariables = !def.areVariablesValid();
		
		if (!hadInvalidVariables)
		{
			Definition fixDef = def.getFixDefinition();
			if (fixDef != null)
			{
				hadInvalidVariables = !fixDef.areVariablesValid();
			}
		}
		
		String title = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardTitle");		
		
		EasyWizardPage page = new SymptomAutomatedTestsSelectActionPage("AddAutomatedTestSelectActionPage", 
								getBbpModel(), def, getEditor());
		
		// The instance initializer sets the help plugin name while the wizard is being
		// constructed.
		EasyWizard wizard = new EasyWizard(page, title, null, true)
		{
			{
				setHelpPluginName("com.ibm.bbp.doc");
			}
		};
		
		wizard.setFinishOnLastPageOnly(true);
		wizard.setHelpAvailable(false);
		
		if (wizard.open() == Dialog.OK)
		{
			CatalogsModel model = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
			model.saveDefaultCatalog();
			// Subscribed after saving, using the definition the wizard edited.
			model.subscribeVariablesForDefinition(def);
			
			populateAutomatedTestsList();
			
			if (hadInvalidVariables)
			{
				model.validate();
			}
		}
		else
		{
			// User has cancelled, restore the version from disk
			getBbpModel().getProblemMonitoringModel().getCatalogsModel().reloadCatalogFromDisk();
			// The list still holds steps from before the reload, so it is rebuilt from the
			// restored catalog.
			populateAutomatedTestsList();
		}
	}


	private void addAddButton(Composite buttonComposite)
	{
		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(BBPUiPlugin.getResourceString("supportFiles.add"));
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Create a new definition for the automated test in the default catalog.
				Catalog catalog = getDefaultCatalog();
				
				Definition def = new Definition(catalog, 
						BBPUiPlugin.getResourceString("symptomEnterShortTitle"), 
						BBPUiPlugin.getResourceString("symptomEnterDescription"));
				
				// Marks the new definition as an automated diagnostic test.
				def.setDiagnosticTest(true, "");
				
				// Set the priority of the new definition to lowest.
				ArrayList<Definition> definitions = catalog.getAutomatedDiagnosticTestItems();
				// A new test gets priority 100 when it is the first. Otherwise it gets one less
				// than the last test's priority, for example 37 becomes 36. A last priority of 0
				// is not decremented, so the new test ties at 0 instead of going negative.
				if (definitions.size() == 0)
				{
					def.setPriority((short) 100, "");
				}
				else
				{
					Definition lastDef = definitions.get(definitions.size() - 1);
					short priority = lastDef.getPriority();
					if (priority > 0)
					{
						priority--;
					}
					
					def.setPriority(priority, "");
				}
				
				String title = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardTitle");		
				
				EasyWizardPage page = new SymptomAutomatedTestsSelectActionPage("AddAutomatedTestSelectActionPage", 
										getBbpModel(), def, getEditor());
				
				EasyWizard wizard = new EasyWizard(page, title, null, true)
				{
					{
						setHelpPluginName("com.ibm.bbp.doc");
					}
				};
				
				wizard.setFinishOnLastPageOnly(true);
				wizard.setHelpAvailable(false);
				if (wizard.open() == Dialog.OK)
				{
					// Save the catalog, then load the list control.
					getBbpModel().getProblemMonitoringModel().getCatalogsModel().saveDefaultCatalog();
					populateAutomatedTestsList();
					
					CatalogsModel model = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
					model.subscribeVariablesForDefinition(def);
					// A size of 1 after saving means this was the first test.
					if (automatedTestsList.size() == 1)
					{
						// we just added the first item, remove the error on the checklist page
						model.validate();
					}
				}
				else
				{
					// On cancel the new definition is removed again, so the catalog does not keep
					// an unfinished test.
					catalog.removeDefinition(def);
				}
			}				
		});
	}
	
	/**
	 * Create and add the 'Preview Checklist' link to open the HTML preview.
	 * @param composite  the composite to add the preview link to.
	 */
	private void addPreviewLink(Composite composite)
	{
		BBPHyperlink newLink = new BBPHyperlink(composite, SWT.NONE);
		newLink.setText(BBPUiPlugin.getResourceString("symptomPreviewChecklist")); 
		newLink.setFont(JFaceResources.getDefaultFont());
		newLink.setUnderlined(true);
		newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		newLink.addHyperlinkListener(new HyperlinkAdapter()
		{
			public void linkActivated(HyperlinkEvent e)
			{
				// Launch the browser showing the HTML preview.
				String appName = "Application";
				// "Application" is used as the product name when no model is available.
				if (getBbpModel() != null)
				{
					appName = getBbpModel().getProductName();
				}
				if (getDefaultCatalog() == null)
					return;
				String htmlPreviewText = getDefaultCatalog().getUserReportedProblemsAutomatedChecksPreview(appName);				
				
				if (htmlPreviewText == null)
				{
					return;
				}
				try
				{
					// createTempFile gives a unique name for each preview. The ".html" suffix
					// makes the system open the file as a web page.
					File tempPreviewFile = File.createTempFile(PREVIEW_PREFIX, HTML_SUFFIX);
					PrintWriter fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempPreviewFile, false), "UTF-8"));
					fileWriter.write(htmlPreviewText);
					fileWriter.flush();
					// The writer is closed before launching, so the file is complete when the
					// browser reads it.
					fileWriter.close();
					
					URL previewUrl = tempPreviewFile.toURI().toURL();
					// Pass the full path of the temporary file to the launch method.
					Program.launch(previewUrl.toExternalForm());
					
				}
				catch (Exception e1)
				{
					// Any failure while writing or launching is logged, and no preview opens.
					BBPUiPlugin.getDefault().logException(e1);
				}
			}
		});
	}


    public void initializeNavigatorItem()
    {
        CatalogsModel catalogsModel = getBbpModel().getProblemMonitoringModel().getCatalogsModel();
        
        catalogsModelContentChangeListener = new IContentChangeListener()
        {
            public void handleContentChange(ContentChangeEvent event)
            {
                // Any content or validation change in the catalogs model refreshes this page's
                // navigator status.
                getModelTracker().updateItemStatus();
            }
        };
        
        catalogsModelValidationChangeListener = new IValidationChangeListener()
        {
            public void handleValidationChange(ValidationChangeEvent event)
            {
                getModelTracker().updateItemStatus();
            }
        };
        
        catalogsModel.addContentChangeListener(catalogsModelContentChangeListener);
        catalogsModel.addValidationChangeListener(catalogsModelValidationChangeListener);
    }    

    /**
     * Returns the BBPModel
     * @return the Bluehouse Build Platform model.
     */
    public BBPModel getBbpModel()
    {
        return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
    }
    
    /**
     * Determine if page has validation errors or not.
     * @return 4 if there is no catalog or validation errors exist,
     * 1 if there are no automated tests, otherwise 0.
     */
    public Integer getCustomStatus(boolean isForExport)
    {
        // check for any invalid variables in the automated tests or their fix definitions
    	Catalog catalog = getBbpModel().getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
    	// Status codes: 4 means no catalog or an invalid test or fix definition, 1 means there are
    	// no automated tests (null or empty), and 0 means all tests are valid.
    	if(catalog == null){
    		return 4;
    	}
        ArrayList<Definition> fixDefinitions = catalog.getAutomatedDiagnosticTestItems();
        if(fixDefinitions != null && fixDefinitions.size() != 0){
            for(Definition def : fixDefinitions){
                // Returns at the first invalid definition. Each test's fix definition is checked
                // as well.
                if(!def.areVariablesValid())
                    return 4;
                Definition fixDef = def.getFixDefinition();
                if(fixDef != null && !fixDef.areVariablesValid())
                    return 4;
            }
            return 0;
        }
        
        // there are no automated tests at all
        return 1;
    }
    
	/**
	 * Override the preShowPageActions to populate the automated tests checklist list control
	 * before displaying the page.
	 */
	public void doPreShowPageActions()
	{
        // if the catalog has changed, then refresh, otherwise just validate it
		if (lastLoadedCatalog != null && lastLoadedCatalog.equals(getDefaultCatalog()))
		{
		    validateList();
		}
		else
		{
			populateAutomatedTestsList();
		}
        super.doPreShowPageActions();
    } // end of doPreShowPageActions()
}
