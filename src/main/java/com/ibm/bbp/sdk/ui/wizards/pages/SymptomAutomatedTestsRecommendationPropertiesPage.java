package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.pages.SymptomAutomatedTestPage;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.ide.IDE;

/* Define the Problem Determination Recommendation Properties Page */
public class SymptomAutomatedTestsRecommendationPropertiesPage extends EasyWizardPage
{
	private final static String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	public static final String PAGE_ID = "SymptomAutomatedTestsRecommendationPropertiesPage"; //$NON-NLS-1$

	private BBPModel bbpModel;
	private final BBPContextEditor contextEditor;

	private BBPTextComposite descriptionComposite;
	private BBPTextComposite launchTextComposite;

	private Button editButton;

	private Button removeButton;

	private Button moveUpButton;

	private Button moveDownButton;
	private List stepsListBox;

	private BBPListComposite stepsListComposite = null;
	
	private ArrayList<StepTemplate> fixSteps = null;

	private boolean populatedInformation = false;

	private Definition fixDefinition;

	private Definition testDefinition;

	private AvailabilityContext availabilityContext = null;

	private ScriptStepTemplate testAction = null;


	// ************************************************************
	// Constructor
	//   - just sets the model and the properties
	// ************************************************************
	public SymptomAutomatedTestsRecommendationPropertiesPage(String pageName, BBPModel bbpModel,
			BBPContextEditor editor)
	{
		super(pageName, "Problem_Determination_Recommendation_Properties_context");

		setBbpModel(bbpModel);
		contextEditor = editor;

		setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsSpecifyCorrectiveActionsTitle"));
		setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsSpecifyCorrectiveActionsDescription"));
	}

	public void doCreateControl(Composite parent)
	{
		createComposite(parent);
	}

	private void createComposite(Composite parent)
	{
		// Two columns are used, with labels on the left and fields on the right; the steps
		// composite spans both.
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).
				grab(true, true).create());

		Label label;

		// Description Label
		label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesFixDescription"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		// Description Text Composite
		descriptionComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
		descriptionComposite.setLayoutData(GridDataFactory.fillDefaults().
				grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// Page completeness depends on these fields being non-blank, so every keystroke
		// re-evaluates the wizard buttons.
		descriptionComposite.getTextField().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				updateButtons();
			}
		});

		// Launch Text Label
		label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesLaunchText"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		// Launch Text Composite
		launchTextComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
		launchTextComposite.setLayoutData(GridDataFactory.fillDefaults().
				grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		launchTextComposite.getTextField().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				updateButtons();
			}
		});

		// Subcomposite for the steps
		Composite stepsComposite = new Composite(parent, SWT.NONE);
		stepsComposite.setLayout(GridLayoutFactory.fillDefaults().
				numColumns(2).equalWidth(false).create());
		stepsComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).
				align(SWT.FILL, SWT.BEGINNING).create());

		// Steps label
		label = new Label(stepsComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesSteps"));
		label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.BEGINNING, SWT.BEGINNING).
				create());

		buildDefinitionEditor(stepsComposite);

		addPreviewLink(parent);
		// Sets the initial error state and button enablement before any definition is loaded.
		checkForErrors();
	}

	@Override
	public void doPostEnterPanelActions()
	{
		super.doPostEnterPanelActions();
		
		// Now load in the information from the model
		if (fixDefinition != null)
		{
			// set the availability context
			boolean isLegacy = 
				BBPCoreUtilities.supportsPre12Contexts(contextEditor.getAllEditorContexts());
			// A diagnostic-test fix takes its availability context from the test definition rather
			// than from the fix definition. setDefinition applies the same rule.
			if(!fixDefinition.isDiagnosticTestFix()) {
				setAvailabilityContext(CatalogsModel.getAvailabilityContextForDefinition(fixDefinition, isLegacy));
			}
			else {
				setAvailabilityContext(CatalogsModel.getAvailabilityContextForDefinition(testDefinition, isLegacy));
			}
			
			// if we have not set the information into the fields yet...
			if (populatedInformation == false)
			{
				// The fields are filled only on the first entry, so text the user typed survives
				// leaving and re-entering the page. The availability context above is still
				// recomputed on every entry.
				populatedInformation = true;
				// Get the action directive for the fix
				ActionDirective fixAD = fixDefinition.getEffects().get(0).getActionDirective();
				// and populate it onto the form
				descriptionComposite.getTextField().setText(fixAD.getDescriptionText(Locale.getDefault()));
				launchTextComposite.getTextField().setText(fixAD.getNameText(Locale.getDefault()));

				// if there are steps then populate the list
				ArrayList<StepTemplate> steps = getFixSteps();
				if (steps != null)
				{
					populateAutomatedTestsList();
				}
			}
		}

		checkForErrors();
	}

	// update the button enablement based on the list selection
	private void updateButtonEnablement()
	{
		SymptomAutomatedTestPage.updateButtonEnablement(stepsListBox, editButton,
				removeButton, moveUpButton, moveDownButton);
	}

	private void addPreviewLink(Composite composite) 
	{
		BBPHyperlink newLink = new BBPHyperlink(composite, SWT.NONE);
		newLink.setText(BBPUiPlugin.getResourceString("symptomPreviewChecklist"));
		newLink.setFont(JFaceResources.getDefaultFont());
		newLink.setUnderlined(true);
		newLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		newLink.addHyperlinkListener(new HyperlinkAdapter() 
		{
			@Override
			public void linkActivated(HyperlinkEvent e) 
			{
				ActionDirective directive = null;
				if(fixDefinition != null)
				{
					ArrayList<Effect> effects = fixDefinition.getEffects();
					if(effects != null && effects.size() > 0)
					{
						Effect effect = effects.get(0);
						if(effect != null)
							directive = effect.getActionDirective();
					}
				}

				if(directive == null)
					return;

				// save the data that currently exists in the panel to the action directive
				saveFixData(false);

				// get the preview text for the recommended steps
				String htmlPreviewText = directive.getRecommendedStepsPreviewPage(testAction);
				// Two temporary pages are written in order. The recommended-steps page comes first
				// because its file URL is embedded in the investigate-problem page, and only that
				// second page is launched.
				try 
				{
					// write the html out to a file
					File tempPreviewFile = File.createTempFile("ipdPreview", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
					// UTF-8 is set explicitly so the file encoding does not depend on the platform
					// default.
					PrintWriter fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempPreviewFile, false),
							"UTF-8"));//$NON-NLS-1$
					fileWriter.write(htmlPreviewText);
					fileWriter.flush();
					fileWriter.close();

					URL previewUrl = tempPreviewFile.toURI().toURL();
					// get the preview text fo the complete investigate problem page
					htmlPreviewText = directive.getInvestigateProblemPreviewPage(previewUrl, testAction);
					// write the html out to a file
					tempPreviewFile = File.createTempFile("ipdPreview", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
					fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempPreviewFile, false),
							"UTF-8"));//$NON-NLS-1$
					fileWriter.write(htmlPreviewText);
					fileWriter.flush();
					fileWriter.close();
	
					previewUrl = tempPreviewFile.toURI().toURL();
					// launch the html page
					Program.launch(previewUrl.toExternalForm());
				} 
				catch (Exception e1) 
				{
					BBPUiPlugin.getDefault().logException(e1);
				}
			}
		});
	}

	private void buildDefinitionEditor(Composite parent)
	{
		// create a listbox to show all the fix steps
		BBPListComposite listBox = new BBPListComposite(parent, SWT.SINGLE | SWT.BORDER 
				| SWT.H_SCROLL | SWT.V_SCROLL, true, true);
		listBox.setLayoutData(GridDataFactory.fillDefaults().
				grab(true, true).align(SWT.FILL, SWT.FILL).create());
		listBox.addMouseListener(new MouseListener()
		{

			public void mouseDoubleClick(MouseEvent e)
			{
				// When the names are double clicked, the file is opened
				// normally if there is one name, or
				// a small dialog pops up for editing
				runEditAutomatedTest((Control) e.getSource());
				checkForErrors();

			}

			public void mouseDown(MouseEvent e)
			{
				// no code here. We use double click
			}

			public void mouseUp(MouseEvent e)
			{
				// no code here. We use double click
			}

		});
		listBox.getList().addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// no code here. We use double click
			}

			public void widgetSelected(SelectionEvent e)
			{
				updateButtonEnablement();
				checkForErrors();
			}

		});
		stepsListBox = listBox.getList();
		stepsListComposite = listBox;
		// Lets validateList show the first failing step directly on the list.
		stepsListComposite.setShowErrorMessages(true);
		
		// create a subcomposite of the buttons
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false)
				.margins(0, 0).create());
		// add each of the buttons
		addAddStepButton(buttonComposite);
		addEditButton(buttonComposite);
		addRemoveButton(buttonComposite);
		addMoveUpButton(buttonComposite);
		addMoveDownButton(buttonComposite);

		// Nothing is selected yet, so this disables the selection-dependent buttons.
		updateButtonEnablement();
	}

	private void populateAutomatedTestsList()
	{
		// remove all of the list items
		stepsListBox.removeAll();
		if(getFixSteps() == null)
			return;

		// add all of the step names to the listbox
		for (StepTemplate test : getFixSteps())
		{
			// type 1 is a script step
			if(test.getType() == 1)
			{
				stepsListBox.add(((ScriptStepTemplate)test).getFormattedMessage(Locale.getDefault()));
			} 
			else 
			{
				stepsListBox.add(test.getLocalizedMessage().getLocalizedMessageText(Locale.getDefault()));
			}
		}
		
		// The list error state is recomputed after every rebuild, so edits, moves and removals
		// refresh it.
		validateList();
	}
	
	private void validateList() 
	{
		if(getFixSteps() == null)
			return;

		if(stepsListComposite == null)
			return;
		
		// clear the error
		stepsListComposite.setErrorMessage(null);
		stepsListComposite.hideError();
		
		// The step counter is 1-based because it is bumped before the check. With steps A, B and C
		// where B fails, the message reports step 2 with B's text.
		int step = 0;
		String firstFailure = null;
		int firstFailureStep = -1;
		Definition.Platform[] testPlatforms = null;
		
		// get the patforms from the test definition
		if(testDefinition != null) {
			testPlatforms = testDefinition.getPlatforms();
		}
		
		// check each of the steps
		for (StepTemplate fixStep : getFixSteps()) 
		{
			step++;
			// check for the first thing which is not valid
			String text = fixStep.getFormattedMessage(Locale.getDefault());
			// if we are still valid
			if(firstFailure == null) 
			{
				// if the step is not valid
				if(!fixStep.areVariablesValid())
				{
					firstFailure = text;
					firstFailureStep = step;
				} 
				// if there are platforms to check
				else if(testPlatforms != null) 
				{
					// go through each platform and mark this list with the error
					for(Definition.Platform platform : testPlatforms) 
					{
						if(!SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(fixStep, platform)) 
						{
							firstFailure = text;
							firstFailureStep = step;
						}
					}

				}
			}
		}
		
		// if there is an error, then set it onto the list composite
		if(firstFailure != null) 
		{
			stepsListComposite.setErrorMessage(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesStepNeedsAttention", //$NON-NLS-1$
					new Object[] { firstFailureStep, firstFailure }));
			stepsListComposite.showError();
		}
	}

	private void addMoveDownButton(Composite buttonComposite)
	{
		moveDownButton = new Button(buttonComposite, SWT.PUSH);
		moveDownButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		moveDownButton.setText(BBPUiPlugin.getResourceString("appInstall.moveDown"));
		moveDownButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int index = stepsListBox.getSelectionIndex();
				ArrayList<StepTemplate> fixSteps = getFixSteps();
				// if there is no/invalid selection, do nothing
				if (index == -1 || index >= fixSteps.size() - 1)
				{
					// can't move down if the index is the last
					// or invalid
					return;
				}

				// move the step one position down
				int newIndex = index + 1;
				// Remove, then re-insert at index + 1. Moving A in [A, B, C] gives [B, C] and then
				// [B, A, C].
				StepTemplate itemToMove = fixSteps.remove(index);
				fixSteps.add(newIndex, itemToMove);

				// repopulate the list and reset the selection
				populateAutomatedTestsList();
				stepsListBox.setSelection(newIndex);
				updateButtonEnablement();
				checkForErrors();
			}
		});
	}

	private void addMoveUpButton(Composite buttonComposite)
	{
		moveUpButton = new Button(buttonComposite, SWT.PUSH);
		moveUpButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		moveUpButton.setText(BBPUiPlugin.getResourceString("appInstall.moveUp"));
		moveUpButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int index = stepsListBox.getSelectionIndex();
				ArrayList<StepTemplate> fixSteps = getFixSteps();
				// if there is no/invalid selection, do nothing
				if (index < 1 || index >= fixSteps.size())
				{
					// can't move up if the index is the first
					// or invalid
					return;
				}

				// move the step one position up
				int newIndex = index - 1;
				// Moving C in [A, B, C] up gives [A, B] after the remove and then [A, C, B] after
				// inserting at index 1.
				StepTemplate itemToMove = fixSteps.remove(index);
				fixSteps.add(newIndex, itemToMove);

				// repopulate the list and reset the selection
				populateAutomatedTestsList();
				stepsListBox.setSelection(newIndex);
				updateButtonEnablement();
				checkForErrors();

			}
		});
	}

	private void addRemoveButton(Composite buttonComposite)
	{
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		removeButton.setText(BBPUiPlugin.getResourceString("remove"));
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int index = stepsListBox.getSelectionIndex();
				ArrayList<StepTemplate> fixSteps = getFixSteps();
				// if there is no/invalid selection, do nothing
				if (index == -1 || index >= fixSteps.size())
				{
					return;
				}

				// remove the step
				fixSteps.remove(index);

				// reset the listbox
				populateAutomatedTestsList();
				updateButtonEnablement();
				checkForErrors();

			}
		});
	}

	private void addEditButton(Composite buttonComposite)
	{
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		editButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit"));
		editButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// when the edit button is pushed, the selected file is either
				// opened or a dialog
				// pops up for editing the selected file
				runEditAutomatedTest((Control) e.getSource());
				checkForErrors();

			}
		});
	}

	private void runEditAutomatedTest(Control control)
	{
		// if there isn't a valid selection, return
		int selectionIndex = stepsListBox.getSelectionIndex();
		if (selectionIndex == -1)
		{
			return;
		}
		
		String title;
		
		// get the selected name
		ArrayList<StepTemplate> fixSteps = getFixSteps();
		StepTemplate fixStep = fixSteps.get(selectionIndex);
		if(fixStep instanceof ScriptStepTemplate) 
		{
			ScriptStepTemplate scriptStep = (ScriptStepTemplate)fixStep;
			// Custom script steps are not edited in the step wizard. Each legacy file is opened
			// from bbp/symptomCatalogs in its default editor, then an informational box is shown,
			// and the step list is left unchanged.
			if(scriptStep.isCustomScriptStep())
			{
				ActionDirective ad = scriptStep.getActionDirective();
				if(ad != null)
				{
					ArrayList<String> legacyFiles = ad.getLegacyFilesForCustomScriptStep(scriptStep);
					if(legacyFiles != null && !legacyFiles.isEmpty())
					{
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IFolder catalogDir = getBbpModel().getProject().getFolder(
							"bbp/symptomCatalogs"); //$NON-NLS-1$
						for(String legacyFileName : legacyFiles) 
						{
							IFile file = catalogDir.getFile(legacyFileName);
							try {
								IDE.openEditor(page, file);
							} 
							catch (PartInitException e) {
								// A file that fails to open is logged and reported, and the loop
								// goes on to the remaining files.
								BBPCorePlugin.getDefault().logException(e);
								MessageBox mb = new MessageBox(control.getShell(), SWT.ICON_ERROR);
								mb.setMessage(BBPUiPlugin.getResourceString(
									"symptomAutomatedTestsWizardRecommendationPropertiesErrorEditor")); //$NON-NLS-1$
								mb.open();
							}
						}
					
						// display another message box saying that the user may edit more than 1 file if it pops up
						MessageBox mb = new MessageBox(control.getShell(), SWT.ICON_INFORMATION);
						mb.setMessage(BBPUiPlugin.getResourceString(
							"symptomAutomatedTestsWizardRecommendationPropertiesOpeningEditor")); //$NON-NLS-1$
						mb.open();
					}
					else 
					{
						// post a warning message box
						MessageBox mb = new MessageBox(control.getShell(), SWT.ICON_WARNING);
						mb.setMessage(BBPUiPlugin.getResourceString(
							"symptomAutomatedTestsWizardRecommendationPropertiesErrorFileNotFound")); //$NON-NLS-1$
						mb.open();
					}
				}
				else {
					// post a warning message box
					MessageBox mb = new MessageBox(control.getShell(), SWT.ICON_WARNING);
					mb.setMessage(BBPUiPlugin.getResourceString(
						"symptomAutomatedTestsWizardRecommendationPropertiesWarningUnableToDetermineFiles")); //$NON-NLS-1$
					mb.open();
				}
				
				return;
			}
		}

		// set the title
		title = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardTitle");
		SymptomAutomatedTestsAddStepPage page = new SymptomAutomatedTestsAddStepPage(
				"SymptomAutomatedTestsAddStepPage", getBbpModel(),  //$NON-NLS-1$
				contextEditor, fixStep, testDefinition, fixDefinition);
		// set the availability context from the current page
		page.setAvailabilityContext(availabilityContext);
		EasyWizard wizard = new EasyWizard(page, title, null, false, getWizard().getContainer()
				.getShell())
		{
			{
				setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
			}
		};

		wizard.setResizable(true);
		wizard.setHelpAvailable(false);

		if (wizard.open() == Window.OK)
		{
			// Get the new step template
			StepTemplate newFixStep = page.getStep();
			// Whatever the wizard returns is treated as having valid variables.
			newFixStep.setVariablesAreValid(true);
			
			// save it into the template and what we currently
			// have
			if(newFixStep != fixStep)
			{
				fixSteps.remove(selectionIndex);
				fixSteps.add(selectionIndex, newFixStep);
			}
			
			populateAutomatedTestsList();
			checkForErrors();
		}
	}

	private void addAddStepButton(Composite composite)
	{
		Button b = new Button(composite, SWT.PUSH);
		b.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		b.setText(BBPUiPlugin.getResourceString("supportFiles.add"));
		b.addSelectionListener(new SelectionAdapter()
		{
			@SuppressWarnings("serial")
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// when the add button is pushed, we open the wizard get an
				// action or a script
				String title = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardCorrectiveActionPageTitle");

				SymptomAutomatedTestsAddStepPage page = new SymptomAutomatedTestsAddStepPage(
						"SymptomAutomatedTestsAddStepPage", getBbpModel(), contextEditor, testDefinition, //$NON-NLS-1$
						fixDefinition);
				// set the availability context from the current page
				page.setAvailabilityContext(availabilityContext);
				EasyWizard wizard = new EasyWizard(page, title, null, false, getWizard()
						.getContainer().getShell())
				{
					{
						setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
					}
				};

				wizard.setResizable(true);
				wizard.setHelpAvailable(false);

				if (wizard.open() == Window.OK)
				{
					// Get the new step template
					StepTemplate fixStep = page.getStep();
					if (fixStep != null)
					{
						// New steps are appended at the end. Clearing the message removes a "no
						// steps" notice, which would otherwise keep doIsPageComplete false.
						getFixSteps().add(fixStep);
						setMessage(null);
					}
					populateAutomatedTestsList();
					checkForErrors();
				}
			}
		});
	}

	private void checkForErrors()
	{
		String errorMessage = null;
		// if we have a test definition, ensure all the steps
		// support its platforms
		if (testDefinition != null)
		{
			// get the platforms
			Definition.Platform[] platforms = testDefinition.getPlatforms();

			// check the platforms if the platforms are not null
			ArrayList<StepTemplate> fixSteps = getFixSteps();
			if(platforms != null && platforms.length > 0) {
				// go through all of the actions
				for(StepTemplate fixStep : fixSteps) 
				{
					// go through all of the platforms
					for(Definition.Platform platform : platforms) 
					{
						// if the platform of the step is not included in the list of platforms,
						// then we have an error
						if(!SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(fixStep, platform))
						{
							String fixStepString[] = new String[1];
							// type 1 is a script step
							if(fixStep.getType() == 1)
							{
								fixStepString[0] = ((ScriptStepTemplate)fixStep).getFormattedMessage(Locale.getDefault());
							}
							else {
								fixStepString[0] = fixStep.getLocalizedMessage().getLocalizedMessageText(Locale.getDefault());
							}
							
							errorMessage = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepErrorFixStepPlatform",
								fixStepString);
							break;
						}
					}
					
					// break out of the fix step loop if we found an error
					if(errorMessage != null) 
					{
						break;
					}
				}
			}
		}
		
		// set the error message and update the UI
		setErrorMessage(errorMessage);
		// The error message must be set before updateButtons, because page completeness reads
		// getErrorMessage.
		updateButtons();
	}

	// save the fix data onto the action directives, optionally persisting it to disk
	private boolean saveFixData(boolean persistToDisk)
	{
		try
		{
			// set the fix data onto the definition
			Effect effect = fixDefinition.getEffects().get(0);
			ActionDirective fix = effect.getActionDirective();
			String description = descriptionComposite.getTextField().getText();
			String launchTextContent = launchTextComposite.getTextField().getText();
			// update the name and description
			fix.setDescriptionText(description);
			fix.setNameText(launchTextContent); 
			fix.setMetaDataFromTemplates(getFixSteps());

			if (persistToDisk)
			{
				fix.saveMetaData();
			}

			// if there is a diagnostic test, save its meta data too
			ActionDirective testAD = 
				SymptomAutomatedTestsDisplayLinkPage.getActionDirectiveForDefinition(testDefinition);
			if(testAD != null) 
			{
				ArrayList<StepTemplate> testSteps = testAD.getStepTemplates();
				if (testSteps != null)
				{
					for (StepTemplate step : testSteps)
					{
						testAD.updateMetaDataFromTemplate(step);
					}
				}
				
				if (persistToDisk)
				{
					testAD.saveMetaData();
				}
			}
		} catch (Exception e)
		{
			BBPUiPlugin.getDefault().logException(e);
			return false;
		}

		return true;
	}

	public IStatus setModelValues()
	{
		// Nothing is written here; saving happens in performFinish and, for the preview, in the
		// hyperlink handler.
		return Status.OK_STATUS;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// This is the last page of the wizard.
		return null;
	}

	public boolean doIsPageComplete()
	{
		// The page is complete only when the local checks pass and no message or error message is
		// set. A leftover "no steps" message or a platform error from checkForErrors therefore
		// blocks completion even when every field is filled.
		boolean status = true;

		// Get the description field and ensure that there is text
		if (descriptionComposite.getTextField().getText().trim().length() == 0)
		{
			status = false;
		}
		// Get the launch text field and ensure that there is text
		else if (launchTextComposite.getTextField().getText().trim().length() == 0)
		{
			status = false;
		}
		// check each of the steps to see if there are string variables which
		// are not valid
		else if (getFixSteps() == null)
		{
			status = false;
			setMessage(BBPUiPlugin
					.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesNoSteps")); //$NON-NLS-1$

		} else if (getFixSteps().isEmpty())
		{
			status = false;
			setMessage(BBPUiPlugin
					.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesNoSteps")); //$NON-NLS-1$

		} else
		{
			ArrayList<StepTemplate> fixSteps = getFixSteps();
			// go through each step template to see if it is valid
			for (StepTemplate fixStep : fixSteps)
			{
				if (!fixStep.areVariablesValid())
				{
					status = false;
					break;
				}
			}

		}

		// make sure the error message is null
		if (status == false && getMessage() == null && getErrorMessage() == null)
		{
			status = false;
		} else
		{
			// make sure that the error message is null
			if (getMessage() == null && getErrorMessage() == null)
			{
				status = true;
			} else
			{
				status = false;
			}
		}
		return status;
	}

	public ArrayList<StepTemplate> getFixSteps()
	{
		// The list is fetched lazily from the first effect's action directive and then cached.
		// Every later call, and every add, remove, move and replace on this page, works on that
		// same list object, even if setDefinition is called again with another definition.
		if (fixSteps == null && fixDefinition != null)
		{
			ArrayList<Effect> effects = fixDefinition.getEffects();
			if (effects != null && effects.size() > 0)
			{
				ActionDirective ad = effects.get(0).getActionDirective();
				if (ad != null)
				{
					fixSteps = ad.getStepTemplates();
				}
			}
		}

		return fixSteps;
	}

	public BBPModel getBbpModel()
	{
		return bbpModel;
	}

	public void setBbpModel(BBPModel bbpModel)
	{
		this.bbpModel = bbpModel;
	}

	public boolean performFinish()
	{
		// save the fix data to disk when the wizard finishes
		return saveFixData(true);
	}
	
	public void setDefinition(Definition def, Definition testDef, ScriptStepTemplate action) 
	{
		fixDefinition = def;
		testDefinition = testDef;
		testAction = action;

		// Legacy contexts change how the availability context is derived for a definition.
		boolean isLegacy = 
			BBPCoreUtilities.supportsPre12Contexts(contextEditor.getAllEditorContexts());
		
		// set the availability context
		if(fixDefinition.isDiagnosticTestFix()) {
			availabilityContext = CatalogsModel.getAvailabilityContextForDefinition(testDefinition, isLegacy);
		}
		else{
			availabilityContext = CatalogsModel.getAvailabilityContextForDefinition(fixDefinition, isLegacy);
		}
		// Variables are validated before the list so that validateList sees the freshly set flags.
		validateVariables();
		validateList();
	}

	private void validateVariables() 
	{
		if(fixDefinition != null)
		{
			// Every flag is reset to valid first, so a step that was fixed since the last run no
			// longer shows as invalid. The break only skips the rest of the variables for the step
			// that just failed.
			fixDefinition.setVariablesAreValid(true);
			// get the action steps
			ArrayList<Effect> effects = fixDefinition.getEffects();
			if(effects != null && !effects.isEmpty() && effects.get(0) != null)
			{
				ActionDirective ad = effects.get(0).getActionDirective();
				if(ad == null)
					return;
				
				ComponentIntegrationBus bus = getBbpModel().getBus();
				ArrayList<StepTemplate> steps = ad.getStepTemplates();
				
				// go through all of the steps to validate them
				for (StepTemplate step : steps) 
				{
					step.setVariablesAreValid(true);
					ArrayList<String> variables = step.getVariableStrings();
					if(variables != null && !variables.isEmpty()) 
					{
						// go through each variable and check it for validity
						for(String value : variables) 
						{
							// One failing variable marks both that step and the whole fix
							// definition as invalid.
							if(!CatalogsModel.checkVariableString(value, bus, availabilityContext)) 
							{
								step.setVariablesAreValid(false);
								fixDefinition.setVariablesAreValid(false);
								break;
							}
						}
					}
				}
		
			}
		}		
	}
	

	public AvailabilityContext getAvailabilityContext()
	{
		return availabilityContext;
	}

	public void setAvailabilityContext(AvailabilityContext availabilityContext) 
	{
		// if we already have the availability context and it is the same now, just return
		if(this.availabilityContext != null && this.availabilityContext.equals(availabilityContext)) return;
		this.availabilityContext = availabilityContext; 
		validateVariables();
		validateList();
	}
}
