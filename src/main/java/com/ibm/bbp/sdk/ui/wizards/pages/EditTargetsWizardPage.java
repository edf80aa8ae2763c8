/*
 * Offers four radio choices for changing the editor's target contexts: add targets, remove
 * targets, add components and migrate targets. Each choice is enabled only when the current model
 * allows it. doCreateControl reads the editor's context manager and the lazily found BBPModel to
 * decide which choices are enabled and which one starts selected. doIsPageComplete reports an
 * error when no choice is enabled and a prompt when none is selected. getNextPage then maps the
 * selected button to a follow-on page, creating each page at most once and reusing it later, so
 * the buttons must exist before it is called.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class EditTargetsWizardPage extends EasyWizardPage {
	public static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	private static final String PAGE_NAME = "edit_context_page"; //$NON-NLS-1++
	
	/**
	 * Holds the last page returned and is never reset, so a later call with no button selected
	 * returns the previously chosen page again.
	 */
	private IWizardPage nextPage;
	
	/**
	 * Shared by the add-target and add-component choices; the same instance is switched between
	 * modes instead of being recreated.
	 */
	private AddTargetsWizardPage addTargetsPage;
	private RemoveTargetsWizardPage removeTargetsPage;
	private MigrateTargetsWizardPage migrateTargetsPage;

	private Button addTargetButton;
	private Button removeTargetButton;
	private Button addComponentsButton;
	private Button migrateTargetsButton;

	private BBPEditor bbpEditor;
	
	/**
	 * Filled on the first getBbpModel call that finds a model; null until then.
	 */
	private BBPModel bbpModel;

	public EditTargetsWizardPage(BBPEditor bbpEditor) {
		super(PAGE_NAME, "Edit_Targets_context"); //$NON-NLS-1++
		setDescription(BBPUiPlugin.getResourceString("editTargetWizardPage.description")); //$NON-NLS-1++
		setTitle(BBPUiPlugin.getResourceString("editTargetWizardPage.title")); //$NON-NLS-1++
		setBbpEditor(bbpEditor);
	}

	public void doCreateControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		Text descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		descriptionLabel.setText(BBPUiPlugin.getResourceString("editTargetWizardPage.selectAction")); //$NON-NLS-1++
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).align(SWT.FILL, SWT.BEGINNING).create());
		
		List<IEditorContextContribution> selectedContexts = getContextManager().getSelectedContexts();
		// A model that is not a base project is treated as a fix project, where add components is
		// the only choice whose enablement ignores this flag.
		boolean isFixProject = !getBbpModel().isBaseProject();
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		buttonsComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		addTargetButton = new Button(buttonsComposite, SWT.RADIO);
		addTargetButton.setText(BBPUiPlugin.getResourceString("editTargetWizardPage.addTarget")); //$NON-NLS-1++
		addTargetButton.setLayoutData(GridDataFactory.fillDefaults().indent(10,0).create());
		// Enabled only when at least one supported context remains that is neither selected nor
		// excluded; getContextListToAdd is recomputed for each of these two calls.
		addTargetButton.setEnabled(getContextListToAdd().size() > 0 && !isFixProject);
		// Add target starts selected whenever it is available, which the remove choice below
		// checks before selecting itself.
		addTargetButton.setSelection(getContextListToAdd().size() > 0 && !isFixProject);
		
		removeTargetButton = new Button(buttonsComposite, SWT.RADIO);
		removeTargetButton.setText(BBPUiPlugin.getResourceString("editTargetWizardPage.removeTarget")); //$NON-NLS-1++
		removeTargetButton.setLayoutData(GridDataFactory.fillDefaults().indent(10,0).create());
		// Removal needs more than one selected context: with exactly one, the button stays
		// disabled.
		removeTargetButton.setEnabled(selectedContexts.size() > 1 && !isFixProject);
		// Selected at first only when add target was not, so at most one choice starts selected.
		removeTargetButton.setSelection(!addTargetButton.getSelection() && selectedContexts.size() > 1 && !isFixProject);

		addComponentsButton = new Button(buttonsComposite, SWT.RADIO);
		addComponentsButton.setText(BBPUiPlugin.getResourceString("editTargetWizardPage.addComponent")); //$NON-NLS-1++
		addComponentsButton.setLayoutData(GridDataFactory.fillDefaults().indent(10,0).create());
		addComponentsButton.setEnabled(selectedContexts.size() > 0 && componentsAvailableForSelection(selectedContexts));
		// Only add components and migrate targets get this listener, so updateButtons runs when
		// either of those is chosen.
		SelectionAdapter updateButtonsListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		};
		addComponentsButton.addSelectionListener(updateButtonsListener);

		migrateTargetsButton = new Button(buttonsComposite, SWT.RADIO);
		migrateTargetsButton.setText(BBPUiPlugin.getResourceString("editTargetWizardPage.migrateTarget")); //$NON-NLS-1++
		migrateTargetsButton.setLayoutData(GridDataFactory.fillDefaults().indent(10,0).create());
		migrateTargetsButton.setEnabled(hasMigratableTarget(selectedContexts) && !isFixProject);
		migrateTargetsButton.addSelectionListener(updateButtonsListener);
	}
	
	/**
	 * Starts from a copy of the supported IDs and strips any ID that is already selected, that a
	 * selected context lists as excluded, or that the processor reports as excluded by a family
	 * member. The loop walks a separate call to getContextList, so removals from the copy never
	 * disturb the iteration.
	 */
	private List<String> getContextListToAdd() {
		List<String> contextsToAdd = new ArrayList<String>();
		contextsToAdd.addAll(getContextList());
		
		List<IEditorContextContribution> selectedContexts = getContextManager().getSelectedContexts();
		EditorContextContributionExtensionProcessor processor = EditorContextContributionExtensionProcessor.getInstance();
		for(String context : getContextList()) {
			for(IEditorContextContribution editorContext : selectedContexts) {
				// drop the context if it is already selected or excluded by a selected context
				if(editorContext.getContextId().equals(context) || 
					editorContext.getExcludedContexts().contains(context) || 
					processor.isExcludedByFamilyMember(EditorContextContributionExtensionProcessor.getInstance().getContextContributionById(context), selectedContexts))
					contextsToAdd.remove(context);
			}
		}
		return contextsToAdd;
	}
	
	/**
	 * Keeps, in the order the extension processor returns them, the IDs of contributions
	 * registered for the BBP editor contribution whose ID also appears in the context list mapped
	 * to the model's default locale.
	 */
	private List<String> getContextList() {
		List<String> contextList = new ArrayList<String>();
		IEditorContextContribution[] supportedContributions = EditorContextContributionExtensionProcessor.getInstance().getContextsForEditor("com.ibm.bbp.sdk.ui.bbpEditor.editorContribution"); //$NON-NLS-1++
		List<String> supportedContextsForDefaultLanguage = BBPCoreUtilities.getSupportedLanguagesToContextsMap().get(getBbpModel().getDefaultLocale());
		for(IEditorContextContribution contribution : supportedContributions) {
			if(supportedContextsForDefaultLanguage.contains(contribution.getContextId()))
				contextList.add(contribution.getContextId());
		}
		return contextList;
	}
	
	/**
	 * True as soon as one selected context has either a solution component that supports it but
	 * does not yet include it, or, for BBP contexts, a visible workstation or external server
	 * application not yet assigned to it. The application check runs only when the component check
	 * found nothing. For example, a component supporting X but listing only Y gives true for X.
	 */
	private boolean componentsAvailableForSelection(List<IEditorContextContribution> selectedContexts) {
		boolean componentsAvailableForSelection = false;
		
		for(IEditorContextContribution context : selectedContexts) {
			if(getBbpModel() != null) {
				for(ISolutionComponent solutionComponent : getBbpModel().getBbpSolutionModel().getComponentList()) {
					if(solutionComponent.getSupportedContexts().contains(context.getContextId()) &&
							!solutionComponent.getContexts().contains(context.getContextId())) {
						componentsAvailableForSelection = true;
						// Leaves only the component loop; the outer loop is left by the check
						// after the application scan.
						break;
					}
				}
			}
			
			if(!componentsAvailableForSelection && BBPCoreUtilities.isBbpContext(context.getContextId())) {
				Vector<AbstractClientModel> children = new Vector<AbstractClientModel>();
				children.addAll(getBbpModel().getWorkstationApplicationsModel().getChildren("list")); //$NON-NLS-1++
				children.addAll(getBbpModel().getExternalServerApplicationsModel().getChildren("list")); //$NON-NLS-1++
				for(AbstractClientModel clientModel : children) {
					if(!clientModel.isHidden() && !clientModel.getContextsModel().getContextList().contains(context.getContextId())) {
						componentsAvailableForSelection = true;
						break;
					}
				}
			}
			
			if(componentsAvailableForSelection)
				break;
		}
		
		return componentsAvailableForSelection;
	}
	
	/**
	 * A context counts as migratable when its superseded-by value is non-empty; the loop does not
	 * stop early, but the result is the same.
	 */
	private boolean hasMigratableTarget(List<IEditorContextContribution> selectedContexts) {
		boolean hasMigratable = false;
		
		for(IEditorContextContribution context : selectedContexts) {
			if(!context.getSupersededBy().equals(""))
				hasMigratable = true;
		}
		
		return hasMigratable;
	}

	/**
	 * Messages are cleared first so text from an earlier check does not linger; the no-choices
	 * error takes precedence over the select-an-option prompt.
	 */
	public boolean doIsPageComplete() {
		boolean isComplete = true;
		setErrorMessage(null);
		setMessage(null);
		if(!(addTargetButton.isEnabled() || removeTargetButton.isEnabled() || addComponentsButton.isEnabled() || migrateTargetsButton.isEnabled())) {
			setErrorMessage(BBPUiPlugin.getResourceString("editTargetWizardPage.noTargetsToEdit")); //$NON-NLS-1++
			isComplete = false;
		}
		else {
			if(addTargetButton.getSelection() == false && removeTargetButton.getSelection() == false && addComponentsButton.getSelection() == false && migrateTargetsButton.getSelection() == false) {
				setMessage(BBPUiPlugin.getResourceString("editTargetWizardPage.selectOption")); //$NON-NLS-1++
				isComplete = false;
			}
		}
		return isComplete;
	}

	/**
	 * Does nothing at finish and always reports success.
	 */
	public boolean performFinish() {
		return true;
	}

	private IEditorContextManager getContextManager() {
		return getBbpEditor().getContextManager();
	}

	@Override
	public IWizardPage getNextPage() {
		
		// SWT radio buttons sharing a parent are mutually exclusive, so at most one of these
		// branches applies, checked in the order add target, add components, remove, migrate.
		if(addTargetButton.getSelection()) {
			if(addTargetsPage == null)
				addTargetsPage = new AddTargetsWizardPage(getBbpEditor(), getBbpModel(), false);
			else 
				addTargetsPage.setAddComponentsOnly(false);
			nextPage = addTargetsPage;
		}
		else if(addComponentsButton.getSelection()) {
			if(addTargetsPage == null)
				addTargetsPage = new AddTargetsWizardPage(getBbpEditor(), getBbpModel(), true);
			else 
				addTargetsPage.setAddComponentsOnly(true);
			nextPage = addTargetsPage;
		}
		else if(removeTargetButton.getSelection()) {
			if(removeTargetsPage == null)
				removeTargetsPage = new RemoveTargetsWizardPage(getBbpEditor(), getBbpModel());
			nextPage = removeTargetsPage;
		}
		else if(migrateTargetsButton.getSelection()) {
			if(migrateTargetsPage == null)
				migrateTargetsPage = new MigrateTargetsWizardPage(getBbpEditor());
			nextPage = migrateTargetsPage;
		}
		
		// Nothing has been selected on this or any earlier call, so the default is the add-target
		// page in full mode.
		if(nextPage == null) {
			if(addTargetsPage == null)
				addTargetsPage = new AddTargetsWizardPage(getBbpEditor(), getBbpModel(), false);
			nextPage = addTargetsPage;
		}

		// Each returned page, including one reused from an earlier call, is attached to this
		// page's wizard.
		nextPage.setWizard(getWizard());
		return nextPage;
	}

	/**
	 * Scans every context editor and keeps the last model registered under the BBPModel class name
	 * that is a BBPModel. A found model is cached, but a null result causes a fresh scan on the
	 * next call.
	 */
	public BBPModel getBbpModel() {
		if(bbpModel == null) {
			for(BBPContextEditor editor : getBbpEditor().getEditors()) {
				AbstractModel model = editor.getModelContext().getModel(BBPModel.class.getName());
				if(model instanceof BBPModel)
					bbpModel = (BBPModel) model;
			}
		}
		return bbpModel;
	}

	public BBPEditor getBbpEditor() {
		return bbpEditor;
	}

	public void setBbpEditor(BBPEditor bbpEditor) {
		this.bbpEditor = bbpEditor;
	}
}
