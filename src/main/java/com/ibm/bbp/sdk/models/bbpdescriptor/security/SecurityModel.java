/*
 * Models the security section with one optional appArmorFile element naming an AppArmor profile
 * expected under bbp/appArmor in the project. The child's validator checks that the named file
 * exists, and any content change in the child revalidates the section. The section's own validator
 * never rejects; it sets severity 1 when a profile is named and -1 when the value is blank.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.security;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public class SecurityModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Sample Works 2008."; //$NON-NLS-1$

    public static final String APP_ARMOR_FILE = "appArmorFile"; //$NON-NLS-1$

	public SecurityModel() {
		AbstractModel appArmorModel = new ElementModel();
		appArmorModel.setOptional(true);
		Validator validator = new Validator() {

			@Override
			protected File getFile(IFile baseFile, String filename) {
				// AppArmor profiles are looked up under bbp/appArmor in the project
				IFile file = getFile().getProject().getFile("bbp/appArmor" + BBPCoreUtilities.SLASH + filename); //$NON-NLS-1$
				// The workspace file is turned into a filesystem path so the existence check can
				// use java.io.File.
				return file.getLocation().toFile();
			}

		};
		validator.setCheckFileExistance(true, appArmorModel, BBPModelsPlugin.getResourceString("missingAppArmorProfile",
				new String[] { "bbp/appArmor/{1}" }));
		appArmorModel.setValidator(validator);
		appArmorModel.addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent contentChangeEvent) {
				validate();
			}
		});
		addChild(APP_ARMOR_FILE, appArmorModel);

		setValidator(new Validator() {

			@Override
			protected boolean checkCustomValidation(String value) {
				setSeverity(1);
				// Trimming treats a whitespace-only value such as "  " as blank, giving severity
				// -1.
				if (getChild(APP_ARMOR_FILE).getValue().toString().trim().equals("")) { //$NON-NLS-1$
					setSeverity(-1);
				}
				return true;
			}

		});
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			getChild(APP_ARMOR_FILE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), APP_ARMOR_FILE, true, false));
		} else {
			getChild(APP_ARMOR_FILE).setNodes(null, null);
		}
	}
}
