/*
 * Lets the user choose which result of a test action counts as failure, and whether that failure
 * should lead to a web link or to fix recommendations. The previous page hands over the action
 * through setAction, which picks up any failure result and recommendation definition already
 * present. On entry the radio buttons and the failure combo are filled from that state. On exit
 * the chosen result becomes the only non-success result, the recommendation definition is created
 * or retargeted, and it is passed to the link page or the fix page that getNextPage built for the
 * selected radio button.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LinkTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Result;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SymptomAutomatedTestsResultsRecommendationsPage extends EasyWizardPage {

    private static final String copyright = "(C) Copyright Example Corporation 2009.";
    /**
     * Created lazily by getNextPage when the web radio button is selected, then reused on later
     * visits.
     */
    private SymptomAutomatedTestsDisplayLinkPage displayLinkPage;

    /**
     * Created lazily by getNextPage when the fix radio button is selected, then reused on later
     * visits.
     */
    private SymptomAutomatedTestsRecommendationPropertiesPage specifyFixRecommendationsPage;
    private BBPModel bbpModel;
    private final BBPContextEditor contextEditor;
    private BBPComboComposite failureResult;
    private Button webButton;
    private Button fixButton;
    private ScriptStepTemplate testAction;
    /**
     * Rebuilt on each entry in the same order as the combo items, so a combo index is also an
     * index into this list.
     */
    private ArrayList<Result> possibleFailureResults;

    /**
     * The result currently marked as failure and tied to the recommendation definition; compared
     * by identity to detect a changed choice.
     */
    private Result selectedResult;
    private Definition resultRecommendationDef;
    /**
     * Remembers the last radio choice made on exit, so the web option stays selected on a later
     * visit even if the definition has no link yet.
     */
    private boolean linkSelected = false;

    public SymptomAutomatedTestsResultsRecommendationsPage(String pageName, BBPModel bbpModel, BBPContextEditor editor,
            boolean edit) {
        super(pageName, "Problem_Determination_Results_Recommendations_context");
        setBbpModel(bbpModel);

        contextEditor = editor;
    }

    /**
     * Must be called before the page is entered, because doPostEnterPanelActions and
     * populateFailureOptions read testAction without a null check.
     */
    public void setAction(ScriptStepTemplate action) {
        testAction = action;
        ArrayList<Result> results = testAction.getResults();

        Result existingFailureResult = null;
        // Only the first result carrying an action directive is treated as the existing failure;
        // any later ones are ignored here.
        for (Result result : results) {
            if (result.getActionDirective() != null) {
                existingFailureResult = result;
                break;
            }
        }

        // With no such result, selectedResult and resultRecommendationDef are left untouched, so a
        // definition from an earlier action remains.
        if (existingFailureResult != null) {
            existingFailureResult.setIndicatesSuccess(false);
            ActionDirective fixAD = testAction.getFixActionDirective();
            selectedResult = existingFailureResult;
            if (fixAD != null)
                resultRecommendationDef = fixAD.getDefinition();
        }
    }

    @Override
    public void doCreateControl(Composite parent) {
        createComposite(parent);

        setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsTitle")); //$NON-NLS-1$
        setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsDescription")); //$NON-NLS-1$
    }

    private void createComposite(Composite parent) {
        // Two columns: the label on the left and the combo on the right, with the radio group
        // below spanning both.
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
        parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label label = new Label(parent, SWT.NONE);
        label.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailure")); //$NON-NLS-1$
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        failureResult = new BBPComboComposite(parent, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
        failureResult.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        Group failureChoiceGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        failureChoiceGroup.setLayout(new GridLayout(1, false));
        failureChoiceGroup.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).align(SWT.FILL, SWT.FILL).create());
        failureChoiceGroup.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoice"));

        webButton = new Button(failureChoiceGroup, SWT.RADIO);
        // Web is the default choice until doPostEnterPanelActions finds an existing fix definition
        // without a link.
        webButton.setSelection(true);
        webButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceWeb"));

        fixButton = new Button(failureChoiceGroup, SWT.RADIO);
        fixButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceFix"));
    }

    @Override
    public void doPostEnterPanelActions() {
        super.doPostEnterPanelActions();

        ActionDirective fixAD = testAction.getFixActionDirective();
        // Without an existing fix definition the radio buttons keep whatever they showed before.
        if (fixAD != null && resultRecommendationDef != null) {
            // Only the first effect's directive is checked; if it has a link template, or the user
            // last chose web, web stays selected.
            LinkTemplate link = resultRecommendationDef.getEffects().get(0).getActionDirective().getLinkTemplate();
            if (link == null && (!linkSelected)) {
                webButton.setSelection(false);
                fixButton.setSelection(true);
            } else {
                webButton.setSelection(true);
                fixButton.setSelection(false);
            }
        }

        populateFailureOptions();
    }

    private void populateFailureOptions() {
        ArrayList<Result> results = testAction.getResults();
        possibleFailureResults = new ArrayList<Result>();

        // Ends up as the index of the last result not marked as success; for example, with results
        // success, failure, failure and nothing selected yet, index 2 is chosen.
        int defaultSelection = -1;
        if (results != null) {
            for (int i = 0; i < results.size(); ++i) {
                Result result = results.get(i);
                possibleFailureResults.add(result);

                if (!result.isIndicatesSuccess()) {
                    defaultSelection = i;
                }
            }
        }

        Locale locale = Locale.getDefault();
        // Cleared before refilling, because this runs on every entry to the page.
        failureResult.getCombo().removeAll();

        for (Result result : possibleFailureResults) {
            String displayName = result.getLocalizedMessage().getLocalizedMessageText(locale);
            failureResult.getCombo().add(displayName);
            // Identity match, so the result chosen on an earlier visit is selected again at its
            // new position.
            if (selectedResult == result) {
                failureResult.getCombo().select(failureResult.getCombo().getItemCount() - 1);
            }
        }

        // Fallback when no stored result matched: the last failure result, otherwise the first
        // item; an empty list leaves nothing selected.
        if ((failureResult.getCombo().getSelectionIndex()) == -1) {
            if (failureResult.getCombo().getItemCount() > 0) {
                if (defaultSelection != -1)
                    failureResult.getCombo().select(defaultSelection);
                else
                    failureResult.getCombo().select(0);
            }
        }

    }

    @Override
    public IStatus setModelValues() {
        return Status.OK_STATUS;
    }

    @Override
    public IWizardPage getNextPage() {

        // Controls not created yet, so there is no choice to route on.
        if (failureResult == null)
            return null;

        if (webButton.getSelection()) {
            if (displayLinkPage == null) {
                displayLinkPage = new SymptomAutomatedTestsDisplayLinkPage("SymptomAutomatedTestsDisplayLinkPage",
                        getBbpModel(), contextEditor);
                displayLinkPage.setWizard(this.getWizard());
            }
            return displayLinkPage;
        } else {
            if (specifyFixRecommendationsPage == null) {
                specifyFixRecommendationsPage = new SymptomAutomatedTestsRecommendationPropertiesPage("SymptomAutomatedTestsRecommendationPropertiesPage",
                        getBbpModel(), contextEditor);
                specifyFixRecommendationsPage.setWizard(this.getWizard());
            }
            return specifyFixRecommendationsPage;
        }

    }

    @Override
    public boolean doExitPanelActions() {
        // Returning false keeps the wizard on this page when there are no controls or no selected
        // result.
        if (failureResult == null) {
            return false;
        }

        int resultIndex = failureResult.getCombo().getSelectionIndex();
        if (resultIndex == -1) {
            return false;
        }

        // Marks every result as success first so that exactly one result, the chosen one,
        // indicates failure afterwards.
        for (Result result : possibleFailureResults) {
            result.setIndicatesSuccess(true);
        }

        Result newResult = possibleFailureResults.get(resultIndex);
        newResult.setIndicatesSuccess(false);

        // The definition is only changed when the failure result differs from the one already
        // linked, so revisiting the page with the same choice keeps earlier edits.
        if (selectedResult == null || (newResult != selectedResult)) {
            Catalog catalog = bbpModel.getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
            // An existing definition is moved from the old result to the new one; otherwise a new
            // definition is created in the default catalog for the new result.
            if (resultRecommendationDef != null)
                resultRecommendationDef.updateDefinition(selectedResult, newResult);
            else
                resultRecommendationDef = catalog.createNewDefinition(newResult);

            selectedResult = newResult;
        }

        // Relies on getNextPage having already built the page for the chosen radio button; the
        // definition, the test action's own definition and the action are passed on together.
        if (webButton.getSelection()) {
            linkSelected = true;
            displayLinkPage.setDefinition(resultRecommendationDef, testAction.getDefinition(), testAction);
        } else {
            linkSelected = false;
            specifyFixRecommendationsPage.setDefinition(resultRecommendationDef, testAction.getDefinition(),
                    testAction);
        }

        return true;
    }

    @Override
    public boolean doIsPageComplete() {
        // check the messages and report an error if there is one
        if (getMessage() == null && getErrorMessage() == null) {
            return true;
        }

        return false;
    }

    /**
     * @return Returns the bbpModel.
     */
    public BBPModel getBbpModel() {
        return bbpModel;
    }

    /**
     * @param bbpModel
     *            The bbpModel to set.
     */
    public void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }

    /**
     * @return Always returns true.
     */
    public boolean performFinish() {
        return true;
    }
}
