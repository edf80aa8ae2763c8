/*
 * Lets the user pick the diagnostic test action for a symptom definition and the target platforms
 * it should run on. The constructor decides from the editor's contexts which platforms the project
 * supports, and whether it is editing an existing effect or offering the default library's
 * actions. The combo lists only the actions that a supported platform accepts, and every change to
 * the combo or a platform checkbox rechecks that the chosen platforms are both selected and
 * supported by the action. On exit the platforms are written to the definition, a new action
 * effect is built from a deep copy of a newly chosen template, and that copy is handed to
 * whichever follow-on page, variables or results, getNextPage created.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.ActionDirective;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition.Platform;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ScriptStepTemplate;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.StepTemplate;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SymptomAutomatedTestsSelectActionPage extends EasyWizardPage {

    private static final String copyright = "(C) Copyright Example Corporation 2009.";
    private SymptomAutomatedTestsSpecifyVariablesPage variablesPage;

    private SymptomAutomatedTestsResultsRecommendationsPage resultsPage;
    private BBPModel bbpModel;
    private final BBPContextEditor contextEditor;
    private BBPComboComposite testAction;
    /**
     * Assigned on each combo fill; doExitPanelActions only builds an effect once this is non-null,
     * meaning the controls exist.
     */
    private ArrayList<ScriptStepTemplate> testActionTemplates;
    private Button slesButton;
    private Button iButton;

    private final Definition definition;

    /**
     * The library template last turned into an effect, compared by identity so that leaving the
     * page again with the same choice does not rebuild the effect.
     */
    private ScriptStepTemplate sourceTemplate;
    /**
     * The deep copy stored in the definition's effect, or in edit mode the existing effect's
     * template; this is what follow-on pages edit.
     */
    private ScriptStepTemplate scriptStepAction;

    /**
     * True when the definition already has an effect; the action combo is then disabled and no new
     * effect is built.
     */
    private boolean editMode = false;

    private boolean projectSupportsSles = false;
    private boolean projectSupportsI = false;

    /**
     * In edit mode this holds only the existing action; otherwise a shallow copy of the default
     * library's diagnostic templates, so the library's own list is not changed here.
     */
    ArrayList<ScriptStepTemplate> allActions;

    public SymptomAutomatedTestsSelectActionPage(String pageName, BBPModel bbpModel, Definition def,
            BBPContextEditor editor) {
        super(pageName, "Problem_Determination_Select_Test_Action_context");

        setBbpModel(bbpModel);
        definition = def;
        contextEditor = editor;
        List<String> supportedPlatforms = contextEditor.getAllEditorContexts();

        // A context naming "x86" enables SLES (Linux); otherwise one naming "i5" enables i
        // (OS400); a context matching both only counts as SLES.
        for (String platformString : supportedPlatforms) {
            if (platformString.contains("x86"))
                projectSupportsSles = true;
            else if (platformString.contains("i5"))
                projectSupportsI = true;
        }

        // in edit mode, only the action of the existing effect is offered
        ArrayList<Effect> effects = definition.getEffects();
        if (effects.size() > 0) {
            editMode = true;
            Effect actionEffect = effects.get(0);
            allActions = new ArrayList<ScriptStepTemplate>();
            // Only the first effect and its first step template are used; the cast assumes that
            // template is a script step.
            allActions.add((ScriptStepTemplate) actionEffect.getActionDirective().getStepTemplates().get(0));
            scriptStepAction = allActions.get(0);
        } else {
            ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();
            allActions = (ArrayList<ScriptStepTemplate>) library.getDiagnosticStepTemplates().clone();
        }

    }

    @Override
    public void doCreateControl(Composite parent) {
        createComposite(parent);

        setTitle(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionTitle")); //$NON-NLS-1$
        setDescription(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionDescription")); //$NON-NLS-1$
    }

    private void createComposite(Composite parent) {
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
        parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

        Label testActionLabel = new Label(parent, SWT.NONE);
        testActionLabel.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionTestAction")); //$NON-NLS-1$
        testActionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        // Each item's display text also serves as the key for the template attached with setData,
        // which getSelectedAction uses to look it up.
        testAction = new BBPComboComposite(parent, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true);
        testAction.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        testAction.getCombo().addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                checkForError();
            }
        });

        // The action cannot be changed once an effect exists, since exit would not rebuild it in
        // edit mode.
        if (editMode)
            testAction.setEnabled(false);

        Group targetPlatformGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        targetPlatformGroup.setLayout(new GridLayout(1, false));
        targetPlatformGroup
                .setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).align(SWT.FILL, SWT.FILL).create());
        targetPlatformGroup.setText(BBPUiPlugin.getResourceString("targetPlatforms"));

        // A checkbox is created only for a supported platform, so slesButton or iButton can stay
        // null and every later use checks for that.
        if (projectSupportsSles) {
            slesButton = new Button(targetPlatformGroup, SWT.CHECK);
            slesButton.setSelection(true);
            slesButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionSLES"));

            slesButton.addSelectionListener(new SelectionListener() {

                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent e) {
                    checkForError();
                }
            });

        }

        if (projectSupportsI) {
            iButton = new Button(targetPlatformGroup, SWT.CHECK);
            iButton.setSelection(true);
            iButton.setText(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionI"));

            iButton.addSelectionListener(new SelectionListener() {

                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent e) {
                    checkForError();
                }
            });
        }

        // With only one supported platform the group is hidden, and its single checkbox stays
        // checked so the no-platform error never shows.
        if (!(projectSupportsSles && projectSupportsI)) {
            targetPlatformGroup.setVisible(false);
        }

        // Must run before the edit-mode checkbox state and checkForError below, since both depend
        // on the combo selection.
        populateTestAction();

        // In edit mode the checkboxes mirror the definition's stored platforms; ALL checks both,
        // LINUX checks SLES, OS400 checks i.
        if (editMode) {
            if (iButton != null)
                iButton.setSelection(false);

            if (slesButton != null)
                slesButton.setSelection(false);

            Platform platforms[] = definition.getPlatforms();
            for (Platform platform : platforms) {
                if ((slesButton != null) && (platform == Platform.ALL || platform == Platform.LINUX)) {
                    slesButton.setSelection(true);
                }
                if ((iButton != null) && (platform == Platform.ALL || platform == Platform.OS400)) {
                    iButton.setSelection(true);
                }
            }
        }

        // Sets the initial error state so the Next button reflects the first selection.
        checkForError();
    }

    private ScriptStepTemplate getSelectedAction() {
        Combo combo = testAction.getCombo();
        int index = combo.getSelectionIndex();
        if (index == -1) {
            return null;
        }

        // get the item associated with this combo and get the template
        String key = combo.getItem(index);
        // Looks the template up by its display text; two templates with the same text share one
        // key, so both items return the template added last.
        ScriptStepTemplate template = (ScriptStepTemplate) combo.getData(key);
        return template;
    }

    /**
     * Rules in order: a missing test or platform is rejected, ALL is always accepted, a test
     * listing no platforms accepts any, otherwise the test must list the platform or ALL. For
     * example, a test listing only LINUX is rejected for OS400 but accepted for ALL.
     */
    public static boolean isTestPlatformSupported(StepTemplate test, Platform platform) {
        // if we have no test, reject
        if (test == null) {
            return false;
        }

        // if we have no platform, reject
        if (platform == null) {
            return false;
        }

        // if the platform is ALL, allow
        if (platform == Platform.ALL) {
            return true;
        }

        // if the test has no platform data, allow
        ArrayList<Platform> testPlatforms = test.getPlatforms();
        if (testPlatforms == null || testPlatforms.size() == 0) {
            return true;
        }

        // otherwise, test the test...
        for (Platform testPlatform : testPlatforms) {
            if (testPlatform == platform || testPlatform == Platform.ALL) {
                return true;
            }
        }
        return false;
    }

    private void populateTestAction() {
        ScriptStepTemplate oldAction = scriptStepAction;

        Locale locale = Locale.getDefault();
        Combo combo = testAction.getCombo();

        // clear and reset combo box list and associated data
        combo.removeAll();

        // an existing action that no supported platform accepts is still
        // offered so that it stays selectable
        if (oldAction != null) {
            // An existing action that no supported platform accepts is put first and selected; the
            // loop below skips it because it fails the same test.
            if (((projectSupportsSles) && ((isTestPlatformSupported(oldAction, Platform.LINUX))))
                    || ((projectSupportsI) && (isTestPlatformSupported(oldAction, Platform.OS400)))) {
            } else {
                String actionMessage = oldAction.getLocalizedMessage(locale, true);
                combo.add(actionMessage);
                combo.setData(actionMessage, oldAction);
                combo.select(0);
            }
        }

        testActionTemplates = new ArrayList<ScriptStepTemplate>();

        for (ScriptStepTemplate template : allActions) {
            if (((projectSupportsSles) && ((isTestPlatformSupported(template, Platform.LINUX))))
                    || ((projectSupportsI) && (isTestPlatformSupported(template, Platform.OS400)))) {

                String actionMessage = template.getLocalizedMessage(locale, true);
                combo.add(actionMessage);
                combo.setData(actionMessage, template);
                // if this is the template from edit mode, select it
                if (template == oldAction) {
                    combo.select(combo.getItemCount() - 1);
                }
            }
        }

        // select the first item if not selected
        if (combo.getSelectionIndex() == -1) {
            if (combo.getItemCount() > 0) {
                combo.select(0);
            }
        }
        int visibleCount = combo.getItemCount();
        if (visibleCount > 0) {
            // Shows at most 20 rows in the drop-down; for example, 35 actions give 20 visible rows
            // with scrolling.
            combo.setVisibleItemCount(Math.min(visibleCount, 20));
        }
    }

    private void checkForError() {
        ScriptStepTemplate selectedAction = getSelectedAction();

        String errorMessage = null;

        boolean linuxSelected = false;
        boolean iSelected = false;

        if (slesButton != null) {
            if (slesButton.getSelection())
                linuxSelected = true;
        }
        if (iButton != null) {
            if (iButton.getSelection())
                iSelected = true;
        }

        // At least one platform must be checked; this check runs first and stops the action checks
        // below.
        if (!(linuxSelected || iSelected)) {
            errorMessage = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionErrorNoPlatform");
        }

        // If both selected platforms are unsupported, the i message is set last and replaces the
        // SLES one.
        if (errorMessage == null && selectedAction != null) {
            boolean linuxSupported = isTestPlatformSupported(selectedAction, Platform.LINUX);
            if ((linuxSelected && !linuxSupported))
                errorMessage = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionErrorNoSuppoertSLES");

            boolean iSeriesSupported = isTestPlatformSupported(selectedAction, Platform.OS400);
            if ((iSelected && !iSeriesSupported))
                errorMessage = BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardSelectActionErrorNoSupportI");
        }

        // A non-null error makes doIsPageComplete return false, which keeps Next disabled.
        setErrorMessage(errorMessage);

        // page complete status has really been updated by the above so just call updateButtons
        updateButtons();
    }

    @Override
    public IStatus setModelValues() {
        return Status.OK_STATUS;
    }

    @Override
    public IWizardPage getNextPage() {

        // No next page while the combo has no selection.
        ScriptStepTemplate template = getSelectedAction();
        if (template == null) {
            return null;
        }

        // determine the next page based on if the test has variables or not
        ArrayList<Parameter> parms = template.getParameters();
        // Actions with parameters go to the variables page first; others go straight to the
        // results page.
        if (parms != null && parms.size() > 0) {
            if (variablesPage == null) {
                variablesPage = new SymptomAutomatedTestsSpecifyVariablesPage("SymptomAutomatedTestsSpecifyVariablesPage",
                        getBbpModel(), contextEditor, editMode);
                variablesPage.setWizard(this.getWizard());
                // The availability context is set on creation and again on every later call, so it
                // always matches the definition's current state.
                variablesPage.setAvailabilityContext(bbpModel.getProblemMonitoringModel().getCatalogsModel()
                        .getAvailabilityContextForDefinition(definition));
            } else {
                variablesPage.setAvailabilityContext(bbpModel.getProblemMonitoringModel().getCatalogsModel()
                        .getAvailabilityContextForDefinition(definition));
            }

            return variablesPage;
        } else {
            if (resultsPage == null) {
                resultsPage = new SymptomAutomatedTestsResultsRecommendationsPage("SymptomAutomatedTestsResultsRecommendationsPage",
                        getBbpModel(), contextEditor, editMode);
                resultsPage.setWizard(this.getWizard());
            }

            return resultsPage;
        }

    }

    @Override
    public boolean doExitPanelActions() {

        Platform platforms[] = null;

        // Both platforms are stored only when both checkboxes exist and are checked.
        if (iButton != null && slesButton != null && iButton.getSelection() && slesButton.getSelection()) {
            platforms = new Platform[2];
            platforms[0] = Platform.LINUX;
            platforms[1] = Platform.OS400;
        } else {
            platforms = new Platform[1];

            // Otherwise one platform is stored: LINUX if SLES is checked, else OS400, which also
            // covers the case where the only checkbox is i.
            if (slesButton != null && slesButton.getSelection())
                platforms[0] = Platform.LINUX;
            else
                platforms[0] = Platform.OS400;
        }

        definition.setPlatforms(platforms);

        if (testAction != null && testActionTemplates != null && !editMode) {
            ScriptStepTemplate template = getSelectedAction();
            // A new effect is built only when the chosen template differs from the one last
            // applied.
            if (sourceTemplate != template) {
                sourceTemplate = template;

                // The effect of the earlier copy is removed first so the definition keeps a single
                // test action effect.
                if (scriptStepAction != null) {
                    Effect oldEffect = scriptStepAction.getEffect();
                    if (oldEffect != null) {
                        definition.removeEffect(oldEffect);
                    }
                }

                // The effect works on a deep copy so edits made on later pages do not change the
                // library template.
                scriptStepAction = (ScriptStepTemplate) template.deepCopy();
                Effect testsEffect = definition.createNewActionEffect(template.getUuid());
                ActionDirective testAD = testsEffect.getActionDirective();
                ArrayList<StepTemplate> templateArray = new ArrayList<StepTemplate>();
                templateArray.add(scriptStepAction);
                testAD.setMetaDataFromTemplates(templateArray);

                try {
                    testAD.saveMetaData();
                } catch (Exception e) {
                    BBPCorePlugin.getDefault().logException(e);
                    // Clearing sourceTemplate makes the next exit retry building the effect, and
                    // returning false keeps the wizard on this page.
                    sourceTemplate = null;
                    return false;
                }
            }
        }

        // Each follow-on page that already exists gets the current action; one built later by
        // getNextPage receives it on the next exit from this page.
        if (variablesPage != null)
            variablesPage.setAction(scriptStepAction);

        if (resultsPage != null)
            resultsPage.setAction(scriptStepAction);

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
