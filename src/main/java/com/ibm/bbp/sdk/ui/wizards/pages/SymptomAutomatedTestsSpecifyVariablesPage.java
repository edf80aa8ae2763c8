/*
 * Lets the user fill in the parameter values of one script step template, shown in a
 * ParameterEditor. A caller passes the template to setAction, and each time the page is entered
 * doPostEnterPanelActions rebuilds the editor, but only if the template object has changed since
 * the last build. Each property change in the editor calls updateButtons, and doIsPageComplete
 * reads the editor's required-field and validity checks. On exit the template goes on to the
 * lazily created results page and the editor's values are saved. performFinish saves them as well.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.ParameterEditor;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.eec.integrationbus.AvailabilityContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SymptomAutomatedTestsSpecifyVariablesPage extends EasyWizardPage
{
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	/**
	 * Built on the first getNextPage call and reused after that. Until then doExitPanelActions has
	 * no page to pass the action to.
	 */
	private SymptomAutomatedTestsResultsRecommendationsPage nextPage;
	private BBPModel bbpModel;
	private final BBPContextEditor contextEditor;
	/**
	 * The template now being edited. It must be non-null before setAction's description lookup and
	 * before the editor is built.
	 */
	private ScriptStepTemplate testAction;
	/**
	 * The template the current editor was built for. doLayoutParameters compares it by reference
	 * to skip a rebuild.
	 */
	private ScriptStepTemplate oldTestAction;
	private Composite parametersComposite;
	/**
	 * Not used by this page except to pass it on to the results page.
	 */
	private boolean editMode = false;
	private ParameterEditor parameterEditor;
	/**
	 * May be set before or after the editor exists; setAvailabilityContext covers both cases.
	 */
	private AvailabilityContext availabilityContext;

	/**
	 * Constructor.
	 * 
	 * @param pageName identifier of the page
	 * @param bbpModel reference to the previously used model
	 */
	public SymptomAutomatedTestsSpecifyVariablesPage(String pageName,
			BBPModel bbpModel, BBPContextEditor editor, boolean editMode) {
		super(pageName,  "Problem_Determination_Specify_Variables_context");
		this.setBbpModel(bbpModel);
		this.contextEditor = editor;
		this.editMode = editMode;
	}

	public void setAction(ScriptStepTemplate scriptStepTemplate) {
		this.testAction = scriptStepTemplate;
		
		// The template's message for the default locale fills the resource string's argument.
		setDescription(BBPUiPlugin.getResourceString(
			"symptomAutomatedTestsWizardSpecifyVariablesDescription", //$NON-NLS-1$
			new String[] { 
				testAction.getLocalizedMessage(Locale.getDefault(), true)
			}
		));
	}
	
	@Override
	public void doCreateControl(Composite parent) {
		createComposite(parent);
		setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSpecifyVariablesTitle")); //$NON-NLS-1$
		// Sets the description without the action message. If setAction ran before this, its
		// description is replaced.
		setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSpecifyVariablesDescription")); //$NON-NLS-1$
	}
	
	@Override
	public void doPostEnterPanelActions() {
		super.doPostEnterPanelActions();
		
		// Runs on every entry, so an action changed between visits shows its own parameters.
		doLayoutParameters();
	}
	
	private void createComposite(Composite parent) {
		
		// The parent itself holds the editor, so the layout set here applies to the wizard's page
		// area.
		parametersComposite = parent;
		parametersComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		parametersComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private void doLayoutParameters() {
		// Same template object means the editor stays as it is and keeps any values typed in. If
		// no action was ever set, both are null and nothing is built.
		if (testAction == oldTestAction)
		{
			return;
		}
		oldTestAction = testAction;

		// The old editor is disposed first so its widgets don't stay in the shared composite
		// beside the new ones.
		if (parameterEditor != null)
		{
			parameterEditor.dispose();
		}

		Locale l = Locale.getDefault();
		ArrayList<Parameter> sourceParameters = testAction.getParameters();

		// The editor reads the availability context current at this moment. Later changes reach it
		// through setAvailabilityContext.
		parameterEditor = new ParameterEditor(parametersComposite, SWT.NONE, sourceParameters, this.getBbpModel(), this.contextEditor, l, this.availabilityContext);
		parameterEditor.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) 
			{
				updateButtons();
			}});
		// Lays out the composite again so the newly created editor widgets are sized and shown.
		parametersComposite.layout();
	}

	/**
	 * Saving happens in doExitPanelActions and performFinish, so there is nothing left to write
	 * here.
	 */
	@Override
	public IStatus setModelValues() {
		//model already set in doExitPanelActions
		return Status.OK_STATUS;
	}

	@Override
	public IWizardPage getNextPage() {
		if (nextPage == null) {
			nextPage = new SymptomAutomatedTestsResultsRecommendationsPage("SymptomAutomatedTestsResultsRecommendationsPage", //$NON-NLS-1$
					this.getBbpModel(), this.contextEditor, editMode);
			nextPage.setWizard(getWizard());
		}
		return nextPage;
	}

	@Override
	public boolean doExitPanelActions()
	{
		// nextPage is still null if the wizard has not asked for the next page yet.
		if (nextPage != null)
			nextPage.setAction(testAction);
		
		if (parameterEditor != null)
			parameterEditor.saveParameterData();
		
		return super.doExitPanelActions();
	}

	/**
	 * Both messages are cleared first, so only a message set below can remain.
	 */
	public boolean doIsPageComplete() {
		setErrorMessage(null);
		setMessage(null);
		// Missing required values make the page incomplete without showing any message.
		if (parameterEditor != null && !parameterEditor.isRequiredParametersFilled())
		{
			return false;
		}

		if (parameterEditor != null && !parameterEditor.isValid())
		{
			// Only ERROR severity shows a message. A status that is invalid but less severe still
			// blocks completion, with no text shown.
			if (parameterEditor.getParamEditorStatus().getSeverity() == IStatus.ERROR)
			{
				setErrorMessage(parameterEditor.getParamEditorStatus().getMessage());
			}
			return false;
		}

		// Both messages were cleared at the start, and the only one set later leads to a return
		// above.
		if (getMessage() == null && getErrorMessage() == null) {
			return true;
		}
		return false;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}

	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	public AvailabilityContext getAvailabilityContext() {
		return availabilityContext;
	}

	public void setAvailabilityContext(AvailabilityContext availabilityContext) {
		this.availabilityContext = availabilityContext;
		// The editor is updated in place. An editor built later takes the field's value when it is
		// constructed.
		if (parameterEditor != null) {
			parameterEditor.setAvailabilityContext(availabilityContext);
		}
	}


	/**
	 * Returns false when no editor was ever built, for example when the page was never entered
	 * with an action.
	 */
	@Override
	 public boolean performFinish() {
		//set parameter-data
		if(parameterEditor!=null) {
			parameterEditor.saveParameterData();
			return true;
		}
		return false;
	}

}
