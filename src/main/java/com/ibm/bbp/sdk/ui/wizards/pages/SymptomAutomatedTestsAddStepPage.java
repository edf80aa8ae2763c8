/*
 * Wizard page that defines one corrective step for an automated test, either as a free-text manual
 * step with an optional help link or as a predefined script action from the default action library
 * with parameter values. The constructor reads the test definition's platforms, and those decide
 * which library script steps fill the action combo. Choosing an action rebuilds a ParameterEditor
 * for its parameters, and each edit calls updateButtons, which re-runs doIsPageComplete on the
 * active mode. performFinish turns the controls into finishedStep, which getStep returns. The help
 * link is edited in a nested wizard, and bus variables in it are shown by attribute label.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LocalizedText;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.ParameterEditor;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPImageHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardScrollPage;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.eclipse.ui.UiUtils;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.ComponentIntegrationBusLabelProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Add recommendation page
 */
public class SymptomAutomatedTestsAddStepPage extends EasyWizardScrollPage {
	private static final String copyright =
		"(C) Copyright Example Vendor 2009."; //$NON-NLS-1$
	
	/**
	 * BBPModel used
	 */
	private BBPModel bbpModel;
	
	/**
	 * Context for context assist
	 */
	private final BBPContextEditor contextEditor;

	/**
	 * Controls for the two modes; each mode's composite is enabled only while its radio button is
	 * selected, and doIsPageComplete and performFinish branch on which radio is selected.
	 */
	private BBPTextComposite writtenDescription;
	private BBPComboComposite predefinedActionCombo;
	private Button writtenDescriptionButton;
	private Button predefinedActionButton;
	/**
	 * helpLink offers to add a link when none is set, while helpLinkGroup (text plus edit and
	 * remove links) shows an existing one; showAddHelpLink and hideAddHelpLink switch between
	 * them.
	 */
	private BBPImageHyperlink helpLink;
	private BBPImageHyperlink editHelpLink;
	private BBPImageHyperlink removeHelpLink;
	private Group helpLinkGroup;
	private Label helpLinkText;
	private Composite writtenDescriptionComposite;
	private Composite predefinedActionComposite;
	private Composite actionVariablesComposite;

	/**
	 * Step passed in for editing, or null for a new step; performFinish overwrites it with the
	 * resulting step, so after finishing it holds the page's output.
	 */
	private StepTemplate finishedStep;
	
	/**
	 * Script steps offered in the combo, in the same order as the combo items, so a combo
	 * selection index indexes straight into this list.
	 */
	private ArrayList<ScriptStepTemplate> predefinedActions;
	
	/**
	 * Outer composite kept so that handlers can re-layout the page after controls are shown,
	 * hidden, created or disposed.
	 */
	private Composite parent;

	private final Definition testDefinition;

	private final Definition fixDefinition;
	
	/**
	 * Set by setPlatformSupport from the test definition and read by validatePlatforms to filter
	 * script steps.
	 */
	private boolean testSupportsSles;
	private boolean testSupportsI;
	
	/**
	 * Created on first use by launchLinkPage and reused for later edits; set back to null when the
	 * help link is removed.
	 */
	private SymptomAutomatedTestsDisplayLinkPage displayLinkPage;
	
	private Label actionLabel;
	
	/**
	 * Editor for the parameters of the currently selected script step; disposed and rebuilt on
	 * each combo change.
	 */
	private ParameterEditor parameterEditor;
	
	/**
	 * Raw help URI, which may contain bus variables; howDoIHelpLinkDisplay holds the same text
	 * with those variables replaced by attribute labels.
	 */
	private String howDoIHelpLink = null;
	private String howDoIHelpLinkDisplay = null;
	
	/**
	 * Passed to the parameter editor, the link page and the help link check; an editor built
	 * during control creation receives whatever value is set at that moment.
	 */
	private AvailabilityContext availabilityContext;

	/**
	 * Created on demand by getLabelProvider.
	 */
	private ComponentIntegrationBusLabelProvider labelProvider;


	
	/**
	 * Constructor
	 * 
	 * @param pageName 
	 * @param bbpModel
	 * @param editor 
	 * @param testDef 
	 * @param fixDef 
	 */
	public SymptomAutomatedTestsAddStepPage(String pageName, BBPModel bbpModel, BBPContextEditor editor, Definition testDef, Definition fixDef) {
		// A null step means the page starts blank and performFinish creates a new step.
		this(pageName, bbpModel, editor, null, testDef, fixDef);
	}
	
	/**
	 * Constructor
	 * 
	 * @param pageName 
	 * @param bbpModel
	 * @param editor 
	 * @param fixStep 
	 * @param testDef 
	 * @param fixDef 
	 */
	public SymptomAutomatedTestsAddStepPage(String pageName, BBPModel bbpModel,
			BBPContextEditor editor, StepTemplate fixStep, Definition testDef, Definition fixDef) {
		// The second argument is the context help identifier for this page.
		super(pageName, "Problem_Determination_Specify_Corrective_Actions_context"); //$NON-NLS-1$
		setBbpModel(bbpModel);
		this.contextEditor = editor;
		this.finishedStep = fixStep;
		this.testDefinition = testDef;
		this.fixDefinition = fixDef;
		// Must follow the assignment of testDefinition, which it reads; a null test definition
		// fails here.
		setPlatformSupport();
		
		setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardRecommendationPropertiesDescription")); //$NON-NLS-1$
		
		// Copies the existing step's help URI so the page can show and edit it; a new step starts
		// without a link.
		if (finishedStep != null) {
			this.howDoIHelpLink = this.finishedStep.getHelpURI();
		}
	}

	/**
	 * Determine whether the test properties support the Linux and/or IBM i platform
	 */
	private void setPlatformSupport() {
		// ALL sets both flags, OS400 and LINUX set one each; for example platforms [OS400] give
		// testSupportsI true and testSupportsSles false, and an empty array leaves both false.
		Definition.Platform[] platforms = testDefinition.getPlatforms();
		testSupportsI = false;
		testSupportsSles = false;
		for (Definition.Platform platform : platforms) {
			if (platform == Definition.Platform.ALL){
				testSupportsI = true;
				testSupportsSles = true;
			} else if (platform == Definition.Platform.OS400) {
				testSupportsI = true;
			} else if (platform == Definition.Platform.LINUX) {
				testSupportsSles = true;
			}
		}
	}
	
	@Override
	public void doCreateControl(Composite parent) {
		// All controls are built by createComposite.
		createComposite(parent);
	}

	private void createComposite(Composite outside) {
		parent = outside;
		// Two columns at the top level; the radio grid spans both of them.
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		final Composite radioGrid = new Composite(parent, SWT.NONE);
		radioGrid.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());
		radioGrid.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		
		writtenDescriptionButton = new Button(radioGrid, SWT.RADIO);
		writtenDescriptionButton.setSelection(true);
		// Radios in radioGrid are mutually exclusive, so the listener reads the button's new state
		// and enables or disables its composite to match, then revalidates.
		writtenDescriptionButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				boolean selection = ((Button)e.getSource()).getSelection();
				BBPCoreUtilities.enableComposite(writtenDescriptionComposite, selection);
				updateButtons();
			}

			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((Button)e.getSource()).getSelection();
				BBPCoreUtilities.enableComposite(writtenDescriptionComposite, selection);
				updateButtons();
			}
		});
		writtenDescriptionButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepWrittenDescription"));
		
		writtenDescriptionComposite = new Composite(radioGrid, SWT.NONE);
		writtenDescriptionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		writtenDescriptionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(10, 0).create());
		
		writtenDescription = new BBPTextComposite(writtenDescriptionComposite, SWT.BORDER, true, false, true);
		writtenDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.FILL, SWT.FILL).create());
		// Revalidates on every keystroke, so Finish follows whether the description is blank.
		writtenDescription.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});

		// Placed between the written description and the predefined radio, so the help link
		// controls sit under the written-description option they belong to.
		createHelpLinkComponents(radioGrid);
		
		predefinedActionButton = new Button(radioGrid, SWT.RADIO);
		predefinedActionButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				boolean selection = ((Button)e.getSource()).getSelection();
				BBPCoreUtilities.enableComposite(predefinedActionComposite, selection);
				updateButtons();
			}

			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((Button)e.getSource()).getSelection();
				BBPCoreUtilities.enableComposite(predefinedActionComposite, selection);
				updateButtons();
			}
		});
		predefinedActionButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepPreDefinedAction"));
		
		predefinedActionComposite = new Composite(radioGrid, SWT.NONE);
		predefinedActionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		predefinedActionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(10, 0).create());
		
		actionLabel = new Label(predefinedActionComposite, SWT.NONE);
		actionLabel.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepActionLabel")); //$NON-NLS-1$
		actionLabel.setLayoutData(new GridData());
		
		predefinedActionCombo = new BBPComboComposite(predefinedActionComposite, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
		predefinedActionCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// A new selection rebuilds the parameter editor for that action before revalidating, so
		// validation sees the new parameters.
		predefinedActionCombo.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				populateVariables();
				updateButtons();
			}
		});
		
		actionVariablesComposite = new Composite(predefinedActionComposite, SWT.NONE);
		actionVariablesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(false).create());
		actionVariablesComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).create());
		
		// Populate possible steps based on test properties:
		populatePossibleSteps();
		// Runs after populatePossibleSteps has selected the first entry, so the editor for that
		// entry exists when the page opens.
		populateVariables();
		
		// Default mode is the written description, with the predefined-action controls disabled.
		predefinedActionButton.setSelection(false);
		BBPCoreUtilities.enableComposite(predefinedActionComposite, false);
		writtenDescriptionButton.setSelection(true);
		BBPCoreUtilities.enableComposite(writtenDescriptionComposite, true);
		
		// Now initialize if defined:
		if (finishedStep != null) {
			// type 1 is a predefined (script) step
			if (finishedStep.getType() == 1) {
				// Type 1 is a script step; populatePossibleSteps put this step first when it
				// qualified, so the combo already shows it.
				predefinedActionButton.setSelection(true);
				BBPCoreUtilities.enableComposite(predefinedActionComposite, true);
				writtenDescriptionButton.setSelection(false);
				BBPCoreUtilities.enableComposite(writtenDescriptionComposite, false);
			} else {
				predefinedActionButton.setSelection(false);
				BBPCoreUtilities.enableComposite(predefinedActionComposite, false);
				writtenDescriptionButton.setSelection(true);
				BBPCoreUtilities.enableComposite(writtenDescriptionComposite, true);
				// Restores the manual step's text; the help link group replaces the add link only
				// for a non-empty link.
				writtenDescription.getTextField().setText(finishedStep.getMessageText());
 				
				if (howDoIHelpLink != null && howDoIHelpLink.length() > 0) {
					setHowDoILinkDisplay();
 					helpLinkText.setText(howDoIHelpLinkDisplay);
 					hideAddHelpLink();
 				}
			}
		}
	}

	private void createHelpLinkComponents(final Composite radioGrid) {
		 // The add-link hyperlink and the group that shows an existing link are both created here;
		 // only one is visible at a time.
		 helpLink = new BBPImageHyperlink(radioGrid, SWT.NONE);
	     helpLink.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepAddHelpLinkButton")); //$NON-NLS-1$
	     helpLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,  SWT.BEGINNING).indent(10, 0).create());
	     helpLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
	     helpLink.setFont(JFaceResources.getDefaultFont()); 
	     helpLink.setUnderlined(true);
	     helpLink.setEnabled(true);
	     helpLink.addHyperlinkListener(new HyperlinkAdapter() {
	            public void linkActivated(HyperlinkEvent e) {
	            	launchLinkPage();
	            }
	      }); 	
		
		// Two columns: the wrapped link text on the left and the edit/remove links on the right.
		helpLinkGroup = new Group(radioGrid, SWT.SHADOW_ETCHED_IN);
		helpLinkGroup.setLayout(new GridLayout(2, false));
		helpLinkGroup.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.FILL,  SWT.BEGINNING)
				.hint(SWT.DEFAULT, SWT.DEFAULT)
				.create());
		helpLinkGroup.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepHelpSection")); //$NON-NLS-1$
		
		Composite leftColumn = new Composite(helpLinkGroup, SWT.NONE);
		leftColumn.setLayout(GridLayoutFactory.fillDefaults().create());
		leftColumn.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL,  SWT.BEGINNING)
				.minSize(100, SWT.DEFAULT)
				.grab(true, false)
				.create());
		
		// The width hint of 100 lets the label wrap long links instead of widening the page.
		helpLinkText = new Label(leftColumn, SWT.WRAP | SWT.SHADOW_OUT);
		helpLinkText.setFont(JFaceResources.getDefaultFont());
		helpLinkText.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.FILL,  SWT.BEGINNING)
				.hint(100, SWT.DEFAULT)
				.create());
	     
	     Composite rightColumn = new Composite(helpLinkGroup, SWT.NONE);
	     rightColumn.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).create());
	     rightColumn.setLayoutData(GridDataFactory.fillDefaults()
	    		 .align(SWT.FILL,  SWT.BEGINNING)
	    		 .create());
	     
	     // Edit reopens the same link dialog as the add link, prefilled with the current link.
	     editHelpLink = new BBPImageHyperlink(rightColumn, SWT.NONE);
	     editHelpLink.setText(BBPUiPlugin.getResourceString("edit")); //$NON-NLS-1$
	     editHelpLink.setImage(BBPImageManager.getImage("icons/edit.gif")); //$NON-NLS-1$
	     editHelpLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,  SWT.BEGINNING).indent(10, 0).create());
	     editHelpLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
	     editHelpLink.setFont(JFaceResources.getDefaultFont()); 
	     editHelpLink.setUnderlined(true);
	     editHelpLink.addHyperlinkListener(new HyperlinkAdapter() {
	            public void linkActivated(HyperlinkEvent e) {
	            	launchLinkPage();
	            }
	      }); 	
	     
	     removeHelpLink = new BBPImageHyperlink(rightColumn, SWT.NONE);
	     removeHelpLink.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
	     removeHelpLink.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
	     removeHelpLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL,  SWT.BEGINNING).indent(10, 0).create());
	     removeHelpLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
	     removeHelpLink.setFont(JFaceResources.getDefaultFont()); 
	     removeHelpLink.setUnderlined(true);
	     // Remove clears the link and drops the link page so the next add starts empty, then
	     // re-lays out because the exclude flags changed.
	     removeHelpLink.addHyperlinkListener(new HyperlinkAdapter() {
	            public void linkActivated(HyperlinkEvent e) {
	            	howDoIHelpLink = null;
	            	showAddHelpLink();
	            	displayLinkPage = null;
	        		parent.layout();
	        		updateButtons();
	            }
	      }); 	
	     
	     // Starts in the no-link state; createComposite switches it when an existing step has a
	     // link.
	     showAddHelpLink();
	}
	
	/**
	 * Populate variables
	 */
	private void populateVariables() {
		
		// With no selection the existing editor, if any, is left unchanged.
		int indexSelected = predefinedActionCombo.getCombo().getSelectionIndex();
		if (indexSelected == -1) {
			return;
		}
		
		// Same index as the combo, because predefinedActions and the combo items are filled in the
		// same order.
		ScriptStepTemplate activeStep = predefinedActions.get(indexSelected);
		ArrayList<Parameter> sourceParameters = activeStep.getParameters();
		
		// The old editor is disposed so its controls leave actionVariablesComposite before the new
		// one is added.
		if (parameterEditor != null) {
			parameterEditor.dispose();
			parent.layout();
		}
		Locale l = Locale.getDefault();
		if (sourceParameters != null ) {
			// Collects the action label and each visible parameter label so one width hint fits
			// all of them and the labels line up; hidden parameters take no part in the width.
			List<String> labelList = new ArrayList<String>();
			labelList.add(actionLabel.getText());
			for (Parameter parameter : sourceParameters) {
				if(!parameter.isHidden()) {
					labelList.add(parameter.getLocalizedMessage().getLocalizedMessageText(l));
				}
			}
			int labelWidth = UiUtils.determineControlWidthHint(labelList.toArray(new String[0]), actionLabel);
			((GridData) actionLabel.getLayoutData()).widthHint = labelWidth;
			// The editor receives the full parameter list, hidden ones included, and the shared
			// label width.
			parameterEditor = new ParameterEditor(actionVariablesComposite, SWT.NONE, sourceParameters ,getBbpModel(), contextEditor, l, labelWidth
			    , availabilityContext
			);
			// Parameter edits can change the editor's controls and its validity, so each change
			// re-lays out and revalidates.
			parameterEditor.getPropertyChangeSupport().addPropertyChangeListener( new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					parent.layout();
					updateButtons();
				}});
		}

		// Re-lays out even when the step has no parameters, so a disposed editor leaves no gap.
		parent.layout();
	}
	
	/**
	 * Get the parameter label for the parameter and local.
	 * This method is overwriteable.
	 * 
	 * @param parameter parameter to get label for
	 * @param l locale to get label for
	 * @return label for the parameter (might be null)
	 */
	public String getParameterLabel(Parameter parameter, Locale l) {
		// Returns null when the parameter has no localized message instead of failing on it.
		LocalizedText text = parameter.getLocalizedMessage();
		if (text == null) {
			return null;
		}
		return text.getLocalizedMessageText(l);
	}

	/**
	 * Populate the possible steps
	 */
	private void populatePossibleSteps() {
		// The list is rebuilt on every call, and the combo is cleared below to match it.
		predefinedActions = new ArrayList<ScriptStepTemplate>();
		
		// Validate current action
		ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();
		// The library's list is cloned before the loop; the clone is shallow, so entries are the
		// library's own templates, which is why performFinish deep-copies them.
		@SuppressWarnings("unchecked")
		ArrayList<ScriptStepTemplate> allScriptSteps = (ArrayList<ScriptStepTemplate>) library.getScriptStepTemplates().clone();

		// An existing script step goes first if it is a custom step or fits the test platforms, so
		// it becomes entry 0 and is selected by default.
		if (finishedStep != null && finishedStep.getType() == 1 && (finishedStep.isCustomScriptStep() || 
				validatePlatforms(finishedStep))) {
			predefinedActions.add((ScriptStepTemplate)finishedStep);
		}
		
		// Validate that step supports the correct platforms.
		for (ScriptStepTemplate template : allScriptSteps) {
			// Only library steps that fit the test's platforms are offered.
			if (validatePlatforms(template)) {
				predefinedActions.add(template);
			}
		}
		
		Locale locale = Locale.getDefault();
		Combo combo = predefinedActionCombo.getCombo();
		// Cleared so that items match the freshly built predefinedActions list.
		combo.removeAll();
		for (ScriptStepTemplate action : predefinedActions) {
			// A null message becomes an empty item rather than being skipped, which keeps combo
			// indexes aligned with predefinedActions.
			String message = action.getLocalizedMessage(locale, true);
			if (message == null) {
				message = ""; //$NON-NLS-1$
			}
			combo.add(message);
		}
		// Selects the first entry when there is one; an empty list leaves the selection at -1.
		if (combo.getSelectionIndex() == -1 && combo.getItemCount() > 0) {
			combo.select(0);
		}
		
		int visibleCount = combo.getItemCount();
		if (visibleCount > 0) {
			// Caps the drop-down at 20 rows; for example 35 actions show 20 at a time, and 4
			// actions show 4.
			combo.setVisibleItemCount(Math.min(visibleCount, 20));
		}
	}
	
	/*
	 * Validates that the actions parameter value meets the platform criteria of the test
	 * 
	 * @param stepTemplate
	 * @return
	 */
	private boolean validatePlatforms(StepTemplate stepTemplate) {
		// A test on both platforms needs a step that supports both; otherwise the step must
		// support one platform the test supports. For example a LINUX-only test accepts a step
		// supporting LINUX, and a test with no platforms accepts no step.
		if (testSupportsSles && testSupportsI) {
			if (SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(stepTemplate, Definition.Platform.LINUX) 
					&& SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(stepTemplate, Definition.Platform.OS400)) {
				return true;
			}
		} else if (testSupportsSles && SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(stepTemplate, Definition.Platform.LINUX)
				|| (testSupportsI && SymptomAutomatedTestsSelectActionPage.isTestPlatformSupported(stepTemplate, Definition.Platform.OS400))) {
			return true;
		}
		
		return false;
	}
	
	
	private void showAddHelpLink() {
		// exclude removes the hidden control from the grid layout so it takes no space; callers
		// re-layout afterwards.
		helpLink.setVisible(true);
		((GridData) helpLink.getLayoutData()).exclude = false;
		helpLinkGroup.setVisible(false);
		((GridData) helpLinkGroup.getLayoutData()).exclude = true;
	}
	
	private void hideAddHelpLink() {
		helpLink.setVisible(false);
		((GridData) helpLink.getLayoutData()).exclude = true;
		helpLinkGroup.setVisible(true);
		((GridData) helpLinkGroup.getLayoutData()).exclude = false;

	}
	
	/**
	 * Writes nothing to the model and always reports OK; the result is built in performFinish.
	 */
	public IStatus setModelValues() {
		return Status.OK_STATUS;
	}
	
	@Override
	public IWizardPage getNextPage() {
		// No page follows this one.
		return null;
	}

	@Override
	public boolean doIsPageComplete() {
		// Messages are cleared first, so a message left from an earlier check cannot keep the page
		// incomplete.
		setErrorMessage(null);
		setMessage(null);

		if (predefinedActionButton.getSelection()) {
			// Page Complete if and only if:
			// parameterEditor is empty.
			//	OR
			// parameterEditor is valid.
			if (parameterEditor != null && ! parameterEditor.isDisposed()) {
				// Missing required values keep the page incomplete without showing a message.
				if (!parameterEditor.isRequiredParametersFilled()) {
					return false;
				}
				else if (! parameterEditor.isValid()) {
					// Only an error severity is shown as an error message; other invalid states
					// just block completion.
					if (parameterEditor.getParamEditorStatus().getSeverity() == IStatus.ERROR) {
						setErrorMessage(parameterEditor.getParamEditorStatus().getMessage());
					}
					return false;
				}	
			}
			
		} else {
			// A blank or whitespace-only description makes the page incomplete.
			if (writtenDescription.getTextField().getText().trim().length() == 0) {
				return false;
			}
			// Picks up the latest link from the link page; after a removal the page is null, so
			// the cleared link stands.
			if (this.displayLinkPage != null) {
				this.howDoIHelpLink = this.displayLinkPage.getHowDoILink();
			}
			if (this.howDoIHelpLink != null) {
				// Checks the link's bus variables against the model's bus and the availability
				// context; a failure blocks completion with a message.
				boolean ok = CatalogsModel.checkVariableString(
				  this.howDoIHelpLink, 
				  this.bbpModel.getBus(),
				  this.availabilityContext
				);
				if (!ok) {
					setErrorMessage(
					  BBPUiPlugin.getResourceString(
					    "symptomAutomatedTestsWizardAddStepHelpLinkNeedsAttention"
					  ) //$NON-NLS-1$
					);
					return false;
				}
			}
		}

		// The page is complete only when no message or error message was set during the checks
		// above.
		if (getMessage() == null && getErrorMessage() == null) {
			return true;
		}
		
		return false;
	}

	/**
	 * @return the bbpModel
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * @param bbpModel the bbpModel to set
	 */
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Returns false only when the predefined mode has no action selected; otherwise finishedStep
	 * holds a copy that does not share state with the library templates.
	 */
	public boolean performFinish() {
		ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();

		if (writtenDescriptionButton.getSelection()) {
			// type 0 is a manual step
			if (finishedStep == null || finishedStep.getType() != 0) {
				// An existing manual step (type 0) is reused so its other fields survive;
				// otherwise a deep copy of the generic manual template is made so the library
				// template is not changed.
				finishedStep = ActionLibraryMetaData.getTemplate(library.getManualStepTemplates(), "genericManualStep");
				finishedStep = finishedStep.deepCopy();
			}
			String message = writtenDescription.getTextField().getText();
			finishedStep.setMessageText(message);
			finishedStep.setHelpURI(this.howDoIHelpLink);
		} else {
			// Save off the variable editor. Make sure it hasn't been set disposed.
			if (parameterEditor != null && ! parameterEditor.isDisposed()) {
				// Saves the editor's values before the selected template is deep-copied below, so
				// what is saved is present when the copy is made.
				parameterEditor.saveParameterData();
			}
			
			int indexSelected = predefinedActionCombo.getCombo().getSelectionIndex();
			// No selected action means nothing can be built, so finish fails.
			if (indexSelected == -1) {
				return false;
			}
			
			ScriptStepTemplate tempStep = predefinedActions.get(indexSelected);
			String newTemplate = tempStep.getTemplateIdentifier();
			
			// Check if old action step is same as the template you are changing to
			// If it is the same as the template of the origin action, then don't throw away the location of the step.
			if(finishedStep != null &&
					finishedStep.getTemplateIdentifier() != null &&
					finishedStep.getTemplateIdentifier().equals(newTemplate)) {
				// Same template as before: copy it but keep the old step's localized message and
				// step value, so re-saving an action does not lose them.
				tempStep = (ScriptStepTemplate)tempStep.deepCopy();
				tempStep.setLocalizedMessage(finishedStep.getLocalizedMessage());
				tempStep.setStep(finishedStep.getStep());
				finishedStep = tempStep;
			} else {
				// Create new copy. Shouldn't destroy original template!
				finishedStep = predefinedActions.get(indexSelected);
				// A different template: the chosen one is deep-copied so the shared template stays
				// unchanged.
				finishedStep = finishedStep.deepCopy();
			}
		}

		return true;
	}

	public StepTemplate getStep() {
		// Null for a new step until performFinish succeeds.
		return finishedStep;
	}
	
	private void launchLinkPage() {
		// The link page is built once and reused, so a second open starts from the previous
		// entries.
		if (displayLinkPage == null) {
			displayLinkPage = new SymptomAutomatedTestsDisplayLinkPage("SymptomAutomatedTestsDisplayLinkPage", getBbpModel(), //$NON-NLS-1$
					contextEditor, true);
			displayLinkPage.setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepHelpLinkPageTitle"));
			displayLinkPage.setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepHelpLinkPageDescription"));
			displayLinkPage.setDefinition(fixDefinition, testDefinition, null);
		}
		// The context is passed on each open, so the page gets the current value set through
		// setAvailabilityContext.
		displayLinkPage.setAvailabilityContext(availabilityContext);
		if (this.howDoIHelpLink != null) {
			displayLinkPage.setHowDoILink(this.howDoIHelpLink);
		}
		String title = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardAddStepHelpLinkDialogTitle");
		// A modal wizard on this wizard's shell; the instance initializer sets the help plugin
		// before the wizard is used.
		EasyWizard wizard = new EasyWizard(displayLinkPage, title, null, true, getWizard().getContainer().getShell()){
        	{
        		setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
        	}
        };
		wizard.setFinishOnLastPageOnly(true);
		wizard.setHelpAvailable(false);
		// Only OK applies the result; on cancel the previous link and display stay as they were.
		if (wizard.open() == Dialog.OK){
			this.howDoIHelpLink = displayLinkPage.getHowDoILink();
			// An empty result is stored but leaves the displayed group unchanged; only a non-empty
			// link is shown.
			if (this.howDoIHelpLink != null && this.howDoIHelpLink.length() > 0) {
				setHowDoILinkDisplay();
				helpLinkText.setText(howDoIHelpLinkDisplay);
				hideAddHelpLink();
				parent.layout(new Control[] { helpLinkText });
			}
			updateButtons();
		}
	}
	
	 // find bus variables in the link and replace those with three address tokens
    // by the label of the referenced bus member attribute
	private void setHowDoILinkDisplay() {
		// For each bus variable found, splits the text at its first occurrence and, when the
		// variable gives three address tokens, replaces it with the attribute label in angle
		// brackets; for example prefix + V + suffix becomes prefix + "<label>" + suffix. Variables
		// with another token count are kept as they are.
		this.howDoIHelpLinkDisplay = this.howDoIHelpLink;
		if (this.howDoIHelpLinkDisplay == null || this.howDoIHelpLinkDisplay.length() == 0) {
			return;
		}
		List<String> vars = CatalogsModel.getBusVariables(this.howDoIHelpLinkDisplay);
		if (vars == null || vars.size() == 0) {
			return;
		}
		String url = this.howDoIHelpLinkDisplay;
		for (String var: vars) {
			int i = url.indexOf(var);
			String prefix = url.substring(0, i);
			String suffix = url.substring(i + var.length());
			String[] parts = AbstractBusConsumerModel.getAddressTokens(var);
			if (parts.length == 3) {
				BusMember member = getBbpModel().getBus().getBusMember(parts[0], parts[1]);
				BusMemberAttribute attr = member.getBusMemberAttributeById(parts[2]);
				var = "<" + getLabelProvider().getText(attr) + ">";
			}
			url = prefix + var + suffix;
		}
		this.howDoIHelpLinkDisplay = url;
	}
	
	/**
	 * Built on first use from the model's bus and cached for later label lookups.
	 */
	private ComponentIntegrationBusLabelProvider getLabelProvider() {
		if (this.labelProvider == null) {
			this.labelProvider = new ComponentIntegrationBusLabelProvider(getBbpModel().getBus());
		}
		return this.labelProvider;
	}
	
	/**
	 * Context shared with the parameter editor, the link page and the help link check.
	 */
	public AvailabilityContext getAvailabilityContext() {
		return availabilityContext;
	}

	/**
	 * Set before controls are created so the first parameter editor receives it; the link page
	 * gets the current value each time it opens.
	 */
	public void setAvailabilityContext(AvailabilityContext availabilityContext) {
		this.availabilityContext = availabilityContext;
	}
}
