/*
 * Models a fix readme element with three child elements: a name that must match a file in the
 * project, and preinstall and postinstall values. The constructor builds the three ElementModel
 * children and gives the name a validator that resolves the typed value under baseFolder in the
 * project of this model's file. setupModel then binds each child to its element under this model's
 * node, or unbinds all three when the model is inactive. The getters read the children's current
 * values as strings.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.fixpack;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public class FixReadmeModel extends AbstractModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008.";

	public static final String NAME = "Name";

	public static final String PREINSTALL = "Preinstall";

	public static final String POSTINSTALL = "Postinstall";

	public FixReadmeModel(final String baseFolder) {
		final AbstractModel nameModel = new ElementModel();
		// Allowed characters are those of ConstantStrings.ALPHANUMERIC_ plus '.', '-' and '+'. The
		// custom check accepts a blank value without looking at the project. A non-blank value is
		// resolved as baseFolder + "/" + value: baseFolder "readmes" and value "fix1.txt" give
		// readmes/fix1.txt. A missing file gives severity 1 and a pathDoesNotExist message.
		nameModel.setValidator(new Validator() {
			{
				setValidCharacters(new StringBuilder(ConstantStrings.ALPHANUMERIC_).append(".-+").toString());
			}

			@Override
			public boolean checkCustomValidation(String value) {
				// Clears the previous message and severity so that a passing check does not keep
				// an old error.
				setErrorMessage(null);
				setSeverity(0);
				boolean retVal = true;
				if (!value.trim().equals("")) {
					// need to check the resource
					IFile file = FixReadmeModel.this.getFile().getProject().getFile(new StringBuilder(String.valueOf(baseFolder)).append("/").append(value).toString());
					retVal = file.exists();
					if (!retVal) {
						setSeverity(1);
						String name = new StringBuilder(String.valueOf(baseFolder)).append(value).toString();
						setErrorMessage(BBPModelsPlugin.getResourceString("pathDoesNotExist", new String[] { name }));
					}
					// re-register the watched file, since the file name may have changed
					ModelRegistry.removeWatchedFiles(nameModel);
					ModelRegistry.addWatchedFile(file, nameModel);
				}
				return retVal;
			}
		});

		addChild(NAME, nameModel);

		AbstractModel model = new ElementModel();
		addChild(PREINSTALL, model);

		model = new ElementModel();
		addChild(POSTINSTALL, model);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			// Name
			getChild(NAME).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), NAME, true, true));

			Element preInstallElement = DOMHelper.getElement((Element) getNode(), PREINSTALL, true, true);
			getChild(PREINSTALL).setNodes(getNode(), preInstallElement);
			// A blank preinstall element is filled with "true", so a new or empty element defaults
			// to "true". Existing text, including "false", is left as it is.
			if (DOMHelper.getElementText(preInstallElement).equals("")) {
				DOMHelper.setElementText(preInstallElement, "true");
			}

			Element postInstallElement = DOMHelper.getElement((Element) getNode(), POSTINSTALL, true, true);
			getChild(POSTINSTALL).setNodes(getNode(), postInstallElement);
			if (DOMHelper.getElementText(postInstallElement).equals("")) {
				DOMHelper.setElementText(postInstallElement, "true");
			}

		} else {
			// When inactive, each child is unbound by passing null for both parent and node.
			getChild(NAME).setNodes(null, null);
			getChild(PREINSTALL).setNodes(null, null);
			getChild(POSTINSTALL).setNodes(null, null);

		}
	}

	public AbstractModel getNameModel() {
		return getChild(NAME);
	}

	public String getName() {
		// The name is trimmed, while the preinstall and postinstall getters return their text
		// untrimmed.
		return getNameModel().getValue().toString().trim();
	}

	public AbstractModel getPreInstallModel() {
		return getChild(PREINSTALL);
	}

	public String getPreInstall() {
		return getPreInstallModel().getValue().toString();
	}

	public AbstractModel getPostInstallModel() {
		return getChild(POSTINSTALL);
	}

	public String getPostInstall() {
		return getPostInstallModel().getValue().toString();
	}

}
