package com.ibm.bbp.sdk.models.bbpdescriptor.nextsteps;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Holds separate next steps for the x86 and i5 contexts, each resolving its base file under its
 * own readme folder. Export collapses them into one context agnostic Step element.
 */
public class NextStepsModel extends AbstractModel implements IModifiableForExport{
	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";

	@Deprecated
	private static final String STEP = "Step";
	
	public static final String X86_STEP = "X86Step";
	public static final String I5_STEP = "I5Step";
	
	/**
	 * Constructor
	 */
	public NextStepsModel() {
		// Each step skips validation in the other context, so only the step for the current
		// context reports a missing base file.
		AbstractModel model = new NextStepModel("bbp/readme/x86/") {
			@Override
			public boolean shouldSkipValidation() {
				return BBPCoreUtilities.isBbpI5Context(NextStepsModel.this.getContext());
			}
		};
		addChild(X86_STEP, model);
		
		model = new NextStepModel("bbp/readme/i5/") {
            @Override
            public boolean shouldSkipValidation() {
                return BBPCoreUtilities.isBbpX86Context(NextStepsModel.this.getContext());
            }
		};
		addChild(I5_STEP, model);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			// Contexts
			Element x86StepElement = DOMHelper.getElement((Element) getNode(), X86_STEP, true, true);
			getChild(X86_STEP).setNodes(getNode(), x86StepElement);
			Element i5StepElement = DOMHelper.getElement((Element) getNode(), I5_STEP, true, true);
			getChild(I5_STEP).setNodes(getNode(), i5StepElement);
			
			// Migrate a deprecated Step element's base file into both context specific steps
			// and copy the old next steps folder into the readme folders
			Element deprecatedElement = DOMHelper.getElement((Element) getNode(), STEP, false, false);
			// The deprecated Step is looked up without being created, so migration only runs for
			// descriptors that still contain one.
			if(deprecatedElement != null) {
				Element oldBaseFileElement = DOMHelper.getElement(deprecatedElement, NextStepModel.BASE_FILE, false, false);
				if(oldBaseFileElement != null) {
					String oldText = DOMHelper.getElementText(oldBaseFileElement);

                    Element baseFileElement = DOMHelper.getElement(x86StepElement, NextStepModel.BASE_FILE, true, true);
                    Element i5BaseFileElement = DOMHelper.getElement(i5StepElement, NextStepModel.BASE_FILE, true, true);
                    DOMHelper.setElementText(baseFileElement, oldText);
                    DOMHelper.setElementText(i5BaseFileElement, oldText);
				}
				// Detaching the old element makes the migration run once; later setups find no
				// Step element.
				DOMHelper.detachNode(getNode(), deprecatedElement);
				final IProject project = getFile().getProject();
				if(project.getFolder("bbp/nextSteps/").exists()) {
					File x86ReadmeDirectory = new File(project.getFolder("bbp/readme/x86/").getLocation().toOSString());
					File i5ReadmeDirectory = new File(project.getFolder("bbp/readme/i5/").getLocation().toOSString());
					String oldFolder = project.getFolder("bbp/nextSteps/").getLocation().toOSString();
					// Both copies are made before the old folder is removed, so its files survive
					// in both readme folders.
					BBPCoreUtilities.copyDirectory(oldFolder, x86ReadmeDirectory.getAbsolutePath(), false, false);
					BBPCoreUtilities.copyDirectory(oldFolder, i5ReadmeDirectory.getAbsolutePath(), false, false);
					
					// Remove the old next step directory
					BBPCoreUtilities.removeDir(oldFolder);
					
					// Refresh
                    WorkspaceJob job = new WorkspaceJob("") {
                        @Override
                        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                            // Refresh since bbp folders were added and removed
                            project.refreshLocal(IResource.DEPTH_INFINITE, null);
                            return Status.OK_STATUS;
                        }
                    };
                    // The copy and delete go through java.io rather than the workspace, so the
                    // workspace only sees the added and removed folders after this refresh.
                    job.schedule();
				}
			}		
		
		} else {
			getChild(X86_STEP).setNodes(null, null);
			getChild(I5_STEP).setNodes(null, null);
		}
	}

	/**
	 * Returns the readme model associated with this step
	 * @return the readme model associated with this step
	 */
    public AbstractModel getX86NextStepModel() {
		return getChild(X86_STEP).getChild(NextStepModel.BASE_FILE);
	}
		
	/**
     * Returns the readme model associated with this step
     * @return the readme model associated with this step
     */
    public AbstractModel getI5NextStepModel() {
        return getChild(I5_STEP).getChild(NextStepModel.BASE_FILE);
    }  
    
    /**
     * Returns this model's context
     * @return this model's context
     */
    public String getContext() {
        // Assumes the parent is a ServerApplicationModel; any other parent throws
        // ClassCastException.
        return ((ServerApplicationModel) getParentModel()).getBbpModel().getContext();
    }

    /**
     * The Step element added by modifyForExport, kept so restoreToOriginalState can remove it.
     * Null until the first export.
     */
    private Element exportStepElement = null;

    /**
     * This method sets the model to a state where it can be exported. This will be called by the export wizard. 
     */
    public void modifyForExport() {
        // The export process makes a context agnostic readme step.
        exportStepElement = DOMHelper.createElement((Element) getNode(), "Step", true);
        Element baseFileElement = DOMHelper.createElement(exportStepElement, "BaseFile", true);
        // Takes the value of the current context's step; any context that is not x86 uses the i5
        // value.
        Element copyOfBaseFile = BBPCoreUtilities.isBbpX86Context(getContext()) ? (Element) getX86NextStepModel().getNode() : (Element) getI5NextStepModel().getNode();
        DOMHelper.setElementText(baseFileElement, DOMHelper.getElementText(copyOfBaseFile));

        // The context nodes stay referenced by their child models, which lets
        // restoreToOriginalState reattach them.
        DOMHelper.detachNode(getNode(), getChild(X86_STEP).getNode());
        DOMHelper.detachNode(getNode(), getChild(I5_STEP).getNode());
    }

    /**
     * This method returns the model back to its original state. 
     */
    public void restoreToOriginalState() {
        // Only valid after modifyForExport; before that, exportStepElement is null.
        DOMHelper.attachNode(getNode(), getChild(X86_STEP).getNode());
        DOMHelper.attachNode(getNode(), getChild(I5_STEP).getNode());
        DOMHelper.detachNode(getNode(), exportStepElement);
    }
}
