/*
 * Builds the Test Deployment editor page as one column of widgets on the parent composite: a
 * wrapped description, then, for x86 contexts only, an intro label and three indented step labels,
 * and last an underlined hyperlink that runs BBPTestDeploymentAction. The text of each label is
 * joined with spaces into a single string that becomes the hyperlink's accessible name, so a
 * screen reader focused on the link hears the whole page. The constructor sets the help context id
 * and stores the two models it is given. doCreateControl is where the editor framework has the
 * page build its controls.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.actions.BBPTestDeploymentAction;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.core.CorePlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Sets up the BBP editor custom page that represents the Test Deployment screen.
 * 
 */
public class TestDeploymentPage extends BBPEditorPage {
    
    private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";
    
    private BBPSolutionModel solutionModel;
    private BBPModel bbpModel;
    
    /**
     * Both models are stored as passed, with no null check, and no widgets are built until
     * doCreateControl runs.
     */
    public TestDeploymentPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
        super(editor);
        
        // Set the Context Help identifier for this page
        setHelpID("Test_Deployment_context");
        this.setBbpSolutionModel(bbpSolutionModel);
        this.setBbpModel(bbpModel);
    }

    @Override
    public void doCreateControl(Composite parent) {

        // Instructions on running the solution locally
        Label instructions = new Label(parent, SWT.WRAP);
        instructions.setText(BBPUiPlugin.getResourceString("testDeployment.description")); //$NON-NLS-1$
        // Grabbing horizontal but not vertical space lets the wrapped text reflow to the editor's
        // width without stretching the label downward; span(1, 1) keeps it in a single grid cell.
        instructions.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(1, 1).create());
        // The trailing space separates this text from whatever is appended next.
        String accessibilityText = instructions.getText() + " ";  //$NON-NLS-1$

        // The following steps are only shown for x86 contexts.
        if (BBPCoreUtilities.isBbpX86Context(getEditor().getContext())) {
            // The step labels are also included in the accessibility text.
            Label preSteps = new Label(parent, SWT.WRAP);
            // The appended newline leaves a gap before the steps, and it also becomes part of the
            // accessible name because that name is built from getText().
            preSteps.setText(BBPUiPlugin.getResourceString("testDeployment.instructions") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            preSteps.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(1, 1).create());
            
            Label step1 = new Label(parent, SWT.WRAP);
            step1.setText(BBPUiPlugin.getResourceString("testDeployment.step1")); //$NON-NLS-1$
            // indent(10, 0) moves each step 10 pixels to the right of the intro label, with no
            // vertical offset.
            step1.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).indent(10, 0).span(1, 1).create());
            Label step2 = new Label(parent, SWT.WRAP);
            step2.setText(BBPUiPlugin.getResourceString("testDeployment.step2")); //$NON-NLS-1$
            step2.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).indent(10, 0).span(1, 1).create());
            Label step3 = new Label(parent, SWT.WRAP);
            step3.setText(BBPUiPlugin.getResourceString("testDeployment.step3")); //$NON-NLS-1$
            step3.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).indent(10, 0).span(1, 1).create());
            
            accessibilityText += preSteps.getText() + " " + step1.getText() + " " + step2.getText() + " " + step3.getText() + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }

        // Create the link to perform the actual test deployment
        Hyperlink testDeployment = new Hyperlink(parent, SWT.NONE);
        testDeployment.setUnderlined(true);
        // Display.getCurrent() returns the display only on the UI thread, so this method must run
        // there to get a valid hyperlink colour.
        testDeployment.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
        testDeployment.setText(BBPUiPlugin.getResourceString("testDeployment.testDeployment")); //$NON-NLS-1$
        testDeployment.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                // A new action instance is created and run each time the link is activated, so no
                // action state carries over between clicks.
                new BBPTestDeploymentAction().run();
            }
        });
        // The link text goes last with no trailing space; in the non-x86 case the result is just
        // "D " followed by the link text.
        accessibilityText += testDeployment.getText();

        // Set the accessibility name
        CorePlugin.setAccessibleName(testDeployment, accessibilityText);
    }


    private BBPSolutionModel getBbpSolutionModel() {
        return solutionModel;
    }

    private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
        this.solutionModel = bbpSolutionModel;
    }

    /**
     * Left empty, so this page adds no models to the model tracker.
     */
    @Override
    public void initializeNavigatorItem() {
    }

    public BBPModel getBbpModel() {
        return bbpModel;
    }

    /**
     * Unlike the solution model setter, this one is public, so callers can replace the descriptor
     * model after construction.
     */
    public void setBbpModel(BBPModel bbpModel) {
        this.bbpModel = bbpModel;
    }
}
