/*
 * Collects one log-matching rule: where in a log entry to look, a condition, and a search string.
 * The two read-only combos list every value of Element and Condition under its default-locale
 * name. Each label is also stored as a setData key so the chosen item maps back to its value. A
 * caller can preset the values with the setters; they are applied when the controls are built and
 * again on each entry. performFinish copies the current choices into fields for the getters. The
 * search text is checked on each change and in doIsPageComplete, and getNextPage returns null, so
 * no page follows this one.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Condition;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Element;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SymptomMonitorLogCreateRulePage extends EasyWizardPage
{
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	public static final String PAGE_ID = "SymptomMonitorLogCreateRulePage"; //$NON-NLS-1$
	
	private BBPModel bbpModel; 
	
	/** UI Members **/
	private BBPComboComposite whereComboComposite;
	private BBPComboComposite conditionComboComposite;
	private BBPTextComposite searchStringTextComposite;
	/**
	 * Hold either the caller's preset or the choices copied by performFinish. Null until one of
	 * those sets them.
	 */
	private Element location;
	private Condition condition;
	private String searchString;

	/**
	 * Constructor.
	 * 
	 * @param pageName - name of the page
	 * @param bbpModel - application model
	 */
	public SymptomMonitorLogCreateRulePage(String pageName, BBPModel bbpModel) {
		super(pageName, "Problem_Determination_Define_Problem_Rule_context"); //$NON-NLS-1$
		this.setBbpModel(bbpModel);
	}



	@Override
    public void doCreateControl(Composite parent) {
		createComposite(parent);
		setTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardCreateRuleTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardCreateRuleDescription")); //$NON-NLS-1$
	}
	
	private void createComposite(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		// Where
		Label label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardCreateRuleWhere")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		// The extra flags are passed straight to BBPComboComposite, so their meaning is set there.
		whereComboComposite = new BBPComboComposite(parent, SWT.READ_ONLY, true, false, true);
		whereComboComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		whereComboComposite.getCombo().addModifyListener(new ModifyListener() { 	
				public void modifyText(ModifyEvent e) {
					updateButtons();
				}
			});
		
		whereComboComposite.setAccessibleName(label);
		// Make locations language-specific
		Combo combo = whereComboComposite.getCombo();
		// Each localized label is both the visible item and the key for its value. Two values with
		// the same label would share one key, and the later one would win.
		for (Element e : Element.values())
		{			
			String localized = e.getLocalizedName(Locale.getDefault());
			combo.add(localized);
			combo.setData(localized, e);	
			// The item just added sits at getItemCount() - 1. A matching preset wins. With no
			// preset, the default is chosen, and if several values are defaults the last one stays
			// selected.
			if (e.equals(this.location) || (this.location == null && e.isDefault()))
			{
				combo.select(combo.getItemCount() - 1);
			}
		}
		// Falls back to the first item when nothing matched, so performFinish always finds a
		// selection.
		if (combo.getSelectionIndex() < 0) {
			combo.select(0);
		}
		
		// Condition
		label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardCreateRuleCondition")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		conditionComboComposite = new BBPComboComposite(parent, SWT.READ_ONLY, true, false, true);
		conditionComboComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		conditionComboComposite.getCombo().addModifyListener(new ModifyListener() { 	
				public void modifyText(ModifyEvent e) {
					updateButtons();
				}
			});
		conditionComboComposite.setAccessibleName(label);
		combo = conditionComboComposite.getCombo();
		for (Condition c : Condition.values())
		{
			String localized = c.getLocalizedName(Locale.getDefault());
			combo.add(localized);
			combo.setData(localized, c);
			if (c.equals(this.condition) || (this.condition == null && c.isDefault())) {
				combo.select(combo.getItemCount() - 1);
			}
		}
		// When no condition matched, index 3 is selected. SWT's Combo.select ignores an index that
		// is out of range.
		if (combo.getSelectionIndex() < 0) {
			combo.select(3);
		}

		//Search String
		label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardCreateRuleWhat")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		// search string textbox
		searchStringTextComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, true);
		searchStringTextComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// Caps input at 75 characters.
		searchStringTextComposite.getTextField().setTextLimit(75);
		if (searchString != null)
		{
			searchStringTextComposite.getTextField().setText(searchString);
		}
		// Checks each edit, then shows or hides the error on the composite before updating the
		// wizard buttons.
		searchStringTextComposite.getTextField().addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent arg0) {

				Text textField = searchStringTextComposite.getTextField();
				String errorMessage = getErrorMessageForSearchText(textField.getText());
				if (errorMessage != null)
				{
					searchStringTextComposite.setErrorMessage(errorMessage);
					searchStringTextComposite.showError();
				}
				else
				{
					searchStringTextComposite.setErrorMessage(null);
					searchStringTextComposite.hideError();

				}
				updateButtons();
			}});
		searchStringTextComposite.setAccessibleName(label);
	}

	/**
	 * Returns the message for the first rule broken, or null. In the legacy case, any "@" or any
	 * single quote is rejected, and "@" is checked first: "a@b's" reports the "@" message.
	 * Otherwise only text holding both a single and a double quote is rejected. So "it's" passes
	 * the modern check, but `say "it's"` fails both. The legacy branch needs non-null text.
	 */
	protected String getErrorMessageForSearchText(String text) {

		// The model's single context is wrapped in a one-element list for supportsPre12Contexts.
		ArrayList<String> context = new ArrayList<String>(1);
		context.add(bbpModel.getContext());
		boolean legacySupport = BBPCoreUtilities.supportsPre12Contexts(context);
		if (legacySupport) {
			if (text.contains("@")) { //$NON-NLS-1$
				return BBPUiPlugin.getResourceString("symptomMonitorLogsRuleInvalidAt"); //$NON-NLS-1$
			} else if (text.contains("'")) { //$NON-NLS-1$
				return BBPUiPlugin.getResourceString("symptomMonitorLogsRuleInvalidQuote"); //$NON-NLS-1$
			}
		} else {
			if ((text != null) && text.contains("'") && text.contains("\"")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
				return BBPUiPlugin
						.getResourceString("symptomMonitorLogsRuleInvalid"); //$NON-NLS-1$
			}
		}
		
		return null;
	}

	public String getSearchString() {
		return searchString;
	}
	
	public Element getLocation() {
		return location;
	}
	
	public Condition getCondition() {
		return condition;	
	}
	
	@Override
	public void doPostEnterPanelActions() {
		super.doPostEnterPanelActions();
		
		// Reapplies the presets on every entry, because the setters may run after the controls
		// exist.
		if (searchString != null) {
			searchStringTextComposite.getTextField().setText(searchString);
			searchStringTextComposite.layout();
		}
		if (location != null) {
			Combo combo = whereComboComposite.getCombo();
			for (int i = 0; i < combo.getItemCount(); i++) {
				// Matches by reference against the stored value. The loop does not stop early, so
				// the last match is the one selected.
				if (combo.getData(combo.getItem(i)) == location) {
					combo.select(i);
				}
			}
			whereComboComposite.layout();
		}
		if (condition != null) {
			Combo combo = conditionComboComposite.getCombo();
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getData(combo.getItem(i)) == condition) {
					combo.select(i);
				}
			}
			conditionComboComposite.layout();
		}
	}
	
	/**
	 * Null means Next is unavailable and this page ends the wizard path.
	 */
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public boolean doExitPanelActions() {
		return true;
	}

	public boolean doIsPageComplete() {
		// Whitespace-only text counts as empty. Validation runs on the trimmed text, but
		// performFinish stores the text untrimmed.
		String searchText = searchStringTextComposite.getTextField().getText().trim();
		if(searchText.length() == 0) {
			return false;
		}
		if(getErrorMessageForSearchText(searchText) != null) {
			return false;
		}
		// Completion also depends on any message or error message set elsewhere being cleared.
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
	
	/**
	 * Needs a selection in both combos. Each selected label is turned back into its Element or
	 * Condition through getData.
	 */
	public boolean performFinish() {
		searchString = searchStringTextComposite.getTextField().getText();
		Combo combo = whereComboComposite.getCombo();
		location = (Element) combo.getData(combo.getItem(combo.getSelectionIndex()));
		combo = conditionComboComposite.getCombo();
		condition = (Condition) combo.getData(combo.getItem(combo.getSelectionIndex()));
		return true;
	}
	
	public void setLocation(Element element) {
		location = element;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
}
