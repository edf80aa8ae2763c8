/*
 * Supplies the BBP rules for the new fix project page: which workspace projects may serve as a
 * fix's base, which version model the fix starts from, a version ceiling, and that the fix type
 * choice is shown. isValidBaseProject first filters on project natures, then loads the project's
 * bbp/BBP.xml and requires both that descriptor and its solution model to validate and be
 * complete. getBaseProjectVersionModel reads the chosen base project's descriptor and picks the
 * fix pack version for cumulative fix projects.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.models.ModelRegistry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the BBP implementation of the new bbp fix project wizard page.
 * <p>
 * 
 */
public class BBPNewFixProjectCreationWizardPage extends AbstractNewFixProjectCreationWizardPage {

    public final static String copyright = "(C) Copyright Example Vendor 2008, 2010.";

    /**
     * Create an instance of this class.
     *
     * @param pageName the page name
     */
    public BBPNewFixProjectCreationWizardPage(String pageName) {
        super(pageName, "com.ibm.bbp.doc.New_bbp_fix_project_context");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.bbp.sdk.ui.wizards.pages.AbstractNewFixProjectCreationWizardPage#isValidBaseProject(org.eclipse.core.resources.IProject,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    protected boolean isValidBaseProject(IProject project, IProgressMonitor monitor) {
        boolean validBase = false;
        try {
            validBase = project.isAccessible();
            validBase  = validBase && !project.hasNature("com.ibm.foundations.sdk.ui.FoundationsNature");
            // Accepts a BBP project that is not an interim fix, or any BBP project that is a
            // cumulative fix; for example, BBP plus interim natures alone is rejected, while BBP
            // plus interim plus cumulative is accepted.
            validBase = validBase && ((project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature") && !project.hasNature("com.ibm.bbp.sdk.core.BBPInterimFixProjectNature"))
                        || (project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature") && project.hasNature("com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature")));

            if (validBase) {
                // Reset to false so that a missing descriptor or missing solution model leaves the
                // project rejected.
                validBase = false;
                BBPModel bbpModel = (BBPModel) ModelRegistry.getModel(
                        ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName()).getFile("bbp/BBP.xml"),
                        true, monitor);
                if (bbpModel != null) {
                    BBPSolutionModel bbpSolutionModel = bbpModel.getBbpSolutionModel();
                    if (bbpSolutionModel != null) {
                        // validate() first: an open editor's model may hold validation
                        // results older than its values (component versions written into the DOM).
                        validBase = bbpModel.validate() && bbpModel.isComplete()
                                && bbpSolutionModel.validate() && bbpSolutionModel.isComplete();
                    }
                }
            }
        } catch (CoreException e) {
            // A failed nature query or model load rejects the project and is logged instead of
            // propagating.
            BBPUiPlugin.getDefault().logException(e);
            validBase = false;
        }

        return validBase;
    }

    protected boolean showFixTypePart() {
        // Enable choice of fix type.
        return true;
    }

    protected ProductVersionModel getBaseProjectVersionModel() {
        ProductVersionModel pvm = null;
        try {
            IProject oldProject = ResourcesPlugin.getWorkspace().getRoot().getProject(getBaseProject());
            BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(oldProject.getFile("bbp/BBP.xml"));
            // A cumulative fix base takes its version from the fix pack model, so the new fix
            // continues from that fix pack level.
            if (oldProject.hasNature("com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature")) {
                // New version should match the fix pack #
                pvm = bbpModel.getFixPackModel().getProductVersionModel();
            } else {
                pvm = bbpModel.getProductVersionModel();
            }
        } catch (Exception e) {
            // Any failure while loading the descriptor or reading natures is logged and yields
            // null.
            pvm = null;
            BBPUiPlugin.getDefault().logException(e);
        }
        return pvm;
    }

    protected int getMaxVersion() {
        return 9999;
    }
}
