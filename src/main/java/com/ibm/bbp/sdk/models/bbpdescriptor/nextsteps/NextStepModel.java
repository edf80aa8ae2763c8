/*
 * Models an element with one optional BaseFile child, whose text names a file under the readme
 * directory given to the constructor. The child's validator checks that this file exists in the
 * owning project and points the model registry's watch at it. setupModel binds the child to the
 * BaseFile element while active and unbinds it otherwise.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.nextsteps;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public class NextStepModel extends AbstractModel {
	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright Example Vendor 2008.";

	public static final String BASE_FILE = "BaseFile";

	/**
	 * Constructor
	 */
	public NextStepModel(final String readmeDirectory) {
		AbstractModel model = new ElementModel();
		model.setOptional(true);

		model.setValidator(new Validator() {
			@Override
			public boolean checkCustomValidation(String value) {
				setErrorMessage(null);
				setSeverity(0);

				boolean valid = true;
				// A blank or whitespace-only value skips the existence check and stays valid,
				// matching the optional child.
				if (!value.trim().equals("")) {
					// Ensure basefile exists
					IFile nextStepsFile = NextStepModel.this.getFile().getProject().getFile(readmeDirectory + "/" + value);
					valid = nextStepsFile.exists();
					if (!valid) {
						// A missing file gives severity 1 and a message naming the path. The watch
						// below is still moved to that file.
						setSeverity(1);
						setErrorMessage(BBPModelsPlugin.getResourceString("pathDoesNotExist", new String[] {
								readmeDirectory + value}));

					}

					// Watch only the current next steps file for changes
					ModelRegistry.removeWatchedFiles(model);
					ModelRegistry.addWatchedFile(nextStepsFile, model);
				}
				return valid;
			}
		});
		addChild(BASE_FILE, model);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			// The child gets this node as parent and the BaseFile element returned by DOMHelper.
			getChild(BASE_FILE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), BASE_FILE, true, true));		
		} else {
			getChild(BASE_FILE).setNodes(null, null);
		}		
	}
}
