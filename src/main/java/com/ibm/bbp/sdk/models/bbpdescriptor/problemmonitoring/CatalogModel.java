/*
 * Models one symptom catalog entry with a single CatalogURI element. Its validator resolves the
 * URI inside the project's bbp/symptomCatalogs folder and reports missingSymptomCatalog when no
 * file exists there. When setupModel runs on an active model, it also registers that catalog file
 * with ModelRegistry, so a later change to the file makes the parent CatalogsModel revalidate.
 * Both the file registration and the revalidation cast the parent to CatalogsModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

public class CatalogModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";

	public static final String CATALOG_URI = "CatalogURI";

	private PropertyChangeListener symptomCatalogFileChangeListener;

	/**
	 * Catalog model. Validates that the symptom catalog URI exists under the
	 * <project>/bbp/symptomCatalogs directory.
	 * 
	 */
	public CatalogModel() {
		AbstractModel model = new ElementModel();
		Validator validator = new Validator() {
			// baseFile is ignored and the name is resolved in the project of the validator's own
			// file. The method returns null when the workspace file has no local location.
			protected File getFile(IFile baseFile, String filename) {
				File file = null;
				IFile catalogFile = getFile().getProject().getFile("bbp/symptomCatalogs" + BBPCoreUtilities.SLASH + filename);
				if (catalogFile.getLocation() != null) {
					file = catalogFile.getLocation().toFile();
				}

				return file;
			}
		};
		
		validator.setCheckFileExistance(true, model, BBPModelsPlugin.getResourceString("missingSymptomCatalog", new String[] { "bbp/symptomCatalogs/{1}" })); 
		model.setValidator(validator);
		addChild(CATALOG_URI, model);
	}

	protected void setupModel() {
		if (isActive()) {
			getChild(CATALOG_URI).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), CATALOG_URI, true, true));
			// The file is registered again on each active setup, always with the one cached
			// listener.
			setupSymptomCatalogFileListener();
		} else {
			getChild(CATALOG_URI).setNodes(null, null);
		}
	}

	/**
	 * Watch the symptom catalog file in the project for changes.
	 */
	private void setupSymptomCatalogFileListener() {
		IProject project = ((CatalogsModel) getParentModel()).getBbpModel().getProject();
		IFile catalogFile = project.getFile("bbp/symptomCatalogs" + BBPCoreUtilities.SLASH + getCatalogURI());
		ModelRegistry.addWatchedFile(catalogFile, getSymptomCatalogFileChangeListener());
	}

	/**
	 * Listener for the symptom catalog file changing. Revalidates the parent catalogs model.
	 * 
	 * @return
	 */
	private PropertyChangeListener getSymptomCatalogFileChangeListener() {
		// The listener is created lazily once and then reused, so every registration passes the
		// same object.
		if (symptomCatalogFileChangeListener == null) {
			symptomCatalogFileChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					try {
						// The parent may be gone by the time the event arrives, so it is checked
						// first. Any exception is logged rather than thrown back to whoever fired
						// the change.
						if (getParentModel() != null) {
							((CatalogsModel) getParentModel()).validate(); // let parent revalidate other catalog models
						}
					} catch (Exception e) {
						BBPModelsPlugin.getDefault().logException(e);
					}
				}
			};
		}

		return symptomCatalogFileChangeListener;
	}

	public String toString() {
		return getCatalogURI();
	}
	
	public String getText() {
		return toString();
	}

	public String getCatalogURI() {
		// This throws a ClassCastException if the value is not a String.
		return (String) getChild(CATALOG_URI).getValue();
	}

	public void setCatalogURI(String uri) {
		getChild(CATALOG_URI).setValue(uri);
	}
}
