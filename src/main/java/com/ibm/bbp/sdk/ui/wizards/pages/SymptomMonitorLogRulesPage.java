package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Operator;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizard;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

/**
 * A page of the wizard used to create a symptom for an existing <code>System Monitor Log</code> file. This
 * page lists all the <code>Predicate</code> objects associated with the current symptom, and facilitates adding, editing,
 * and removing predicates to/from the symptom.
 */
public class SymptomMonitorLogRulesPage extends EasyWizardPage {
	
	/**
	 * The 'Copyright notice.'
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	/**
	 * Identifier for this page.
	 */
	public static final String PAGE_ID = "SymptomMonitorLogRulesPage"; //$NON-NLS-1$


	/**
	 * Reference to the main model of the application.
	 */
	private BBPModel bbpModel;
	
	/**
	 * Main composite for this page.
	 */
	private Composite pageComposite; 
	
	/**
	 * Reference to the page editor for this project.
	 */
	private final BBPContextEditor contextEditor;
	
	/**
	 * 'Match all' radio button.
	 */
	private Button matchAllButton;
	
	
	/**
	 * 'Match any' radio button.
	 */
	private Button matchAnyButton;
	
	
	/**
	 * Add rule button.
	 */
	private Button addRuleButton;
	
	
	/**
	 * Remove rule button.
	 */
	private Button removeRuleButton;
	
	
	/**
	 * Edit rule button. 
	 */
	private Button editRuleButton;
	
	
	/**
	 * The definition for the symptom associated with this wizard.
	 */
	private final Definition definition;
	
	/**
	 * Rules list.
	 */
	private BBPListComposite rulesList;
	
	
	/**
	 * Creates a new instance of the <code>SymptomMonitorLogRulesPage</code>.
	 * 
	 * @param pageName
	 * @param model
	 * @param def
	 * @param editor
	 */
	public SymptomMonitorLogRulesPage(String pageName, BBPModel model, Definition def, BBPContextEditor editor) {
		// The second argument is the context help identifier for this page.
		super(pageName, "Problem_Determination_Define_Problem_Rules_context"); //$NON-NLS-1$
		
		setBbpModel(model);
		contextEditor = editor;
		definition = def;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	public void doCreateControl(Composite parent) {
		// The controls are laid out directly in the parent, and that parent is kept as
		// pageComposite so later text changes can re-run its layout.
		createComposite(parent);
		pageComposite = parent;
		
		setTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardRulesTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardRulesDescription")); //$NON-NLS-1$
		
	}
	

	/**
	 * Creates the controls for the composite.
	 * @param parent Parent composite to attach this composite to.
	 */
	private void createComposite(Composite parent) {
		
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		
		// create the composite for the operator radio buttons
		Composite buttonsGroup = new Composite(parent, SWT.NONE);
		buttonsGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		// Spanning both columns puts the radio row above the list and the button column.
		buttonsGroup.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		
		
		
		// create 'Match all' radio button
		matchAllButton = new Button(buttonsGroup, SWT.RADIO);
		matchAllButton.setSelection(true);
		matchAllButton.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardRulesMatchAll")); //$NON-NLS-1$

		
		// create 'Match any' radio button
		matchAnyButton = new Button(buttonsGroup, SWT.RADIO);
		matchAnyButton.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardRulesMatchAny")); //$NON-NLS-1$
		
		
		// set the operator radio button options based on the current operator defined in the definition
		Operator operator = definition.getPredicateOperator();
		// Any operator other than AND, including null, selects 'Match any'. performFinish maps the
		// radios back to AND or OR only.
		if (operator == Operator.AND) {
			matchAllButton.setSelection(true);
			matchAnyButton.setSelection(false);
		} else {
			matchAllButton.setSelection(false);
			matchAnyButton.setSelection(true);
		}
		
		// create a composite for the rules list
		rulesList = new BBPListComposite(parent, SWT.V_SCROLL|SWT.BORDER, true, true, true);
		// The width hint of -1 leaves the width to the layout. The height hint of 75 gives the
		// list a starting height, and grab lets it take the extra space.
		rulesList.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 75).indent(0, 10).grab(true, true).create());
		
		// add a selection event to manage button enablement when selection changes
		rulesList.getList().addSelectionListener(new SelectionListener() {public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
			public void widgetSelected(SelectionEvent e) {
				updateButtonEnablement();
			}
		});

       // add a double-click handler to support double-click to edit rule
       rulesList.getList().addMouseListener(new MouseListener() {
          // Double-clicking does the same as Edit. doEditRule returns at once when no item is
          // selected.
          public void mouseDoubleClick(MouseEvent e) {
             // invoke the edit rule handler
             doEditRule();
          }
          // IGNORE these methods
          public void mouseDown(MouseEvent e) {}
          public void mouseUp(MouseEvent e) {}
       });
		
		
		// add a new composite for the control buttons
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).indent(0, 10).create());
		buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 5).margins(5, 0).create());
		
		GridData buttonsData = new GridData(GridData.FILL_HORIZONTAL);
		
		// add 'Add Rule' button
		addRuleButton = new Button(buttonComposite, SWT.NONE);
		addRuleButton.setText(BBPUiPlugin.getResourceString("supportFiles.add")); //$NON-NLS-1$
		addRuleButton.setLayoutData(buttonsData);
		addRuleButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore
			}

			public void widgetSelected(SelectionEvent e) {
				
				// open the create rule page
				SymptomMonitorLogCreateRulePage page = new SymptomMonitorLogCreateRulePage(
						"SymptomMonitorLogCreateRulePage", bbpModel); //$NON-NLS-1$
				EasyWizard wizard = new EasyWizard(page,
						BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleNew"), null) { //$NON-NLS-1$
					{
						setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
					}
				};
				wizard.setHelpAvailable(false);
				// The list changes only when the rule dialog closes with OK; cancelling leaves the
				// list untouched.
				if (wizard.open() == Window.OK) {
					
					// create the predicate based on the inputs entered in the page
					Predicate predicate = new Predicate(page.getLocation(), page.getCondition(), page.getSearchString());
					// The text is rendered in the default locale, and that rendered string is also
					// the data key used later.
					String text = predicate.getLocalizedText(Locale.getDefault());
					
					// add the predicate to the list
					rulesList.getList().add(text); 

					// The list text is the only link from an item back to its Predicate. Edit and
					// finish look the object up by this text, and items with equal text share one
					// entry.
					rulesList.getList().setData(text, predicate);	// store the actual Predicate object as data 
					
					updateButtonEnablement();
					
					// mark the page as dirty
					rulesList.getField().modifyText(null);
				}
				
				// refresh the button enablement
				updateButtons();
			}
		});
		
		
		// add 'Edit' button
		editRuleButton = new Button(buttonComposite, SWT.NONE);
		editRuleButton.setText(BBPUiPlugin.getResourceString("supportFiles.edit")); //$NON-NLS-1$
		editRuleButton.setLayoutData(buttonsData);
		// Edit and Remove start disabled because nothing is selected yet. updateButtonEnablement
		// turns them on when a selection appears.
		editRuleButton.setEnabled(false);
		editRuleButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore
			}
			public void widgetSelected(SelectionEvent e) {
				
				// invoke edit rule handler action
				doEditRule();
				
			}
		});
		
		// add 'Remove' button
		removeRuleButton = new Button(buttonComposite, SWT.NONE);
		removeRuleButton.setText(BBPUiPlugin.getResourceString("supportFiles.remove")); //$NON-NLS-1$
		removeRuleButton.setLayoutData(buttonsData);
		removeRuleButton.setEnabled(false);
		removeRuleButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore
			}
			public void widgetSelected(SelectionEvent e) {
				
				// get the list control
				org.eclipse.swt.widgets.List list = rulesList.getList();
				
				// get the index of the selected item
				int indexSelected = list.getSelectionIndex();
				
				// return if no selection
				if (indexSelected == -1)
					return;

				// get the selected item text
				String warningTextName = list.getItem(indexSelected);
			
				// Removing an item only happens after the user confirms a dialog that names the
				// item's text.
				boolean delete = MessageDialog.openConfirm(Display.getCurrent()
						.getActiveShell(), 
						BBPUiPlugin.getResourceString("clientPage.removeTitle", new String[] { warningTextName }), //$NON-NLS-1$
						BBPUiPlugin.getResourceString("clientPage.removePrompt", new String[] { warningTextName })); //$NON-NLS-1$

				if (delete) {
					list.remove(indexSelected);
					// The data entry is cleared by the removed item's text, the same key it was
					// stored under, unless another item still shares that text.
					if (list.indexOf(warningTextName) == -1)
						list.setData(warningTextName, null);
					rulesList.getField().modifyText(null);
					updateButtonEnablement();
					updateButtons();	
				}
			}			
		});
	}
	
	/**
	 * Initializes actions to perform when a predicate in the list is edited.
	 */
	private void doEditRule() {
		
		// get the list control
		org.eclipse.swt.widgets.List list = rulesList.getList();
		
		// get the index of the selected item
		int indexSelected = list.getSelectionIndex();
		
		// return if no selection
		if (indexSelected == -1)
			return;
		
		// get the selected item data
		Predicate predicate = (Predicate)list.getData(list.getItem(indexSelected));
		
		// create and initialize and open the create rule page for editing
		SymptomMonitorLogCreateRulePage page = new SymptomMonitorLogCreateRulePage(
				"SymptomMonitorLogCreateRulePage", bbpModel); //$NON-NLS-1$
		// The rule dialog is filled from the selected Predicate, with its element shown as the
		// location and its value as the search string.
		page.setLocation(predicate.getElement());
		page.setCondition(predicate.getCondition());
		page.setSearchString(predicate.getValue());
		EasyWizard wizard = new EasyWizard(page,
				BBPUiPlugin.getResourceString("symptomMonitorLogsWizardTitleNew"), null) { //$NON-NLS-1$
			{
				setHelpPluginName("com.ibm.bbp.doc"); //$NON-NLS-1$
			}
		};
		wizard.setHelpAvailable(false);
		if (wizard.open() == Window.OK) {
			// update the item's data
			String originalText = list.getItem(indexSelected);
			
			// A new Predicate replaces the edited one rather than changing it, so a cancelled edit
			// leaves the original object and its list entry as they were.
			predicate = new Predicate(page.getLocation(), page.getCondition(), page.getSearchString());
			
			String text = predicate.getLocalizedText(Locale.getDefault());
			
			// add the new predicate to the list			
			list.remove(indexSelected);
			// The Predicate is keyed by the item's text, so the entry under the old text is
			// cleared, as on removal, unless another item shares that text. Otherwise it would
			// stay in the list's data after the item is gone.
			if (list.indexOf(originalText) == -1)
				list.setData(originalText, null);
			// Reinserting at the same index keeps the rule's position, and performFinish takes
			// predicates in list order.
			list.add(text, indexSelected);
			
			list.setData(text, predicate);	// store the actual Predicate object as data 
			
			//layout the rules list because the item very likely has new text
			rulesList.layout();
		}
		
		// refresh the button enablement
		updateButtons();
	}
	
	/**
	 * Updates the enablement of the 'Edit' and 'Remove' buttons based on whether or not an item is selected in the
	 * list, and of the 'Add' button based on the number of items in the list.
	 */
	public void updateButtonEnablement() {
		// A selection index of -1 means nothing is selected. Edit and remove both need a selected
		// item.
		if (rulesList.getList().getSelectionIndex() != -1) {
			editRuleButton.setEnabled(true);
			removeRuleButton.setEnabled(true);
		} else {
			editRuleButton.setEnabled(false);
			removeRuleButton.setEnabled(false);
		}
		
		// Adding is allowed only while the list holds fewer than three rules, so at most three can
		// be added through this button.
		if (rulesList.getList().getItemCount() >= 3) {
			addRuleButton.setEnabled(false);
		}
		else {
			addRuleButton.setEnabled(true);
		}
		
		// update the layout of the composite to accommodate any text changes
		pageComposite.layout();
	}
	
	
	
	/**
	 * Updates the list of predicate objects based on the current symptom definition on entering the page from a 
	 * preceding page.
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doPostEnterPanelActions()
	 */
	@Override
	public void doPostEnterPanelActions() {
		
		super.doPostEnterPanelActions();
		
		org.eclipse.swt.widgets.List customLogList = rulesList.getList();

		// The list is filled from the definition only while it is empty. Coming back to this page
		// then keeps the user's additions, edits and removals instead of reloading them.
		if (customLogList.getItemCount() == 0) {			
			// initialize the list with existing symptom predicates
			ArrayList<Predicate> predicates = definition.getPredicates();
			// A null predicate list leaves the page empty, and the buttons keep their initial
			// enablement.
			if (predicates != null) {
				for (Predicate predicate : predicates) {
					String text = predicate.getLocalizedText(Locale.getDefault());

					customLogList.add(text);
					customLogList.setData(text, predicate);
				}
				
				// set the text of the field to null to mark the page as clean				
				rulesList.getField().modifyText(null);
				
				// invoke layout on the page in case the item text is long and needs to be wrapped
				pageComposite.layout();
				
				// refresh the button enablement
				updateButtonEnablement();			
			}
		}
	}
	
	
	/**
	 * Returns the next page in the wizard to be displayed on invoking the Next button.
	 */
	@Override
	public IWizardPage getNextPage() {
		// Next always goes to the page registered as "SymptomMonitorLogFixTypePage", whatever this
		// page holds.
		return getWizard().getPage("SymptomMonitorLogFixTypePage"); //$NON-NLS-1$
	}
	
	@Override
	public boolean doExitPanelActions() {
		// Leaving the page is never blocked. Rules are written to the definition only in
		// performFinish.
		return true;
	}
	
	/**
	 * Returns whether or not this page is complete based on the presence of at least one predicate in the rules list, and whether
	 * there are any other error messages set.
	 * 
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
	 */
	public boolean doIsPageComplete() {
		// An empty rule list never counts as complete. Any message, not only an error message,
		// also keeps the page incomplete.
		if (rulesList.getList().getItemCount() == 0) {
			return false;
		} else if ((getMessage() == null) && (getErrorMessage() == null)){
			// return complete state as long as there isn't an error
			return true;
		} else {
			return false;
		}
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
	 * Applies changes made in the page to the associated symptom definition and returns true.
	 * 
	 * 
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
	 */
	public boolean performFinish() {
		Operator operator;
		// 'Match all' gives AND and anything else gives OR. This is the reverse of the mapping
		// used when the radios are initialised.
		if (matchAllButton.getSelection()) {
			operator = Operator.AND;
		} else {
			operator = Operator.OR;
		}
		
		org.eclipse.swt.widgets.List customLogList = rulesList.getList();
		
		ArrayList<Predicate> predicates = new ArrayList<Predicate>();
		for (int i=0; i<customLogList.getItemCount(); i++) {
			// Each item's Predicate is fetched by its text, so the result has the same order and
			// length as the visible list.
			Predicate predicate = (Predicate)customLogList.getData(customLogList.getItem(i));
			predicates.add(predicate);
		}
		
		// update the symptom definition with the set of predicates and operator
		definition.setPredicates(predicates, operator);
		
		// The definition is replaced with the listed predicates and the chosen operator each time,
		// and the page always reports success.
		return true;
	}

	
}
