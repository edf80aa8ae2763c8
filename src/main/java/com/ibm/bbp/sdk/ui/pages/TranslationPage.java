/*
 * Backs the application translation page with a table content provider that lists the language
 * entries of the descriptor's TranslationLanguagesModel, a label provider that fills the language,
 * bundle and message columns by locale, per-row check states, and an import action for a
 * translated bundle. The TranslationLanguagesModel is looked up again from the BBPModel in the
 * editor's model context on each call instead of being cached. initializeNavigatorItem registers
 * that model with the model tracker. An import copies the chosen file into the descriptor's
 * project, distributes that locale's bundle, revalidates the row, and then reports a failed copy.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractTranslationLanguageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;

/**
 * Implements the BBP editor custom page that represents the Translation
 * wizard screen.
 * 
 */
public class TranslationPage extends AbstractTranslationPage {

    private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";
    public static final String BBP_TRANSLATION_EXPORT_LOCATION_PREFERENCE = "bbpTranslationExportLocationPreference"; //$NON-NLS-1$

    /**
     * The constructor.
     * @param editor
     */
    public TranslationPage(BBPContextEditor editor) {
        // The second argument is the context help id for this page, handed to the superclass.
        super(editor, "Application_Translation_context"); //$NON-NLS-1$
    }
    
    @Override
    public ITableLabelProvider getTableLabelProvider() {
        return new ITableLabelProvider() {

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            // Elements that are not TranslationLanguageModel get an empty locale code, and a
            // column index matching none of the three constants yields an empty string.
            public String getColumnText(Object element, int columnIndex) {
                String retval = ""; //$NON-NLS-1$
                String localeCode = ""; //$NON-NLS-1$
                if (element instanceof TranslationLanguageModel) {
                    localeCode = ((TranslationLanguageModel)element).getLocale();
                }
                if (columnIndex == LANGUAGE_COLUMN) {
                    retval = BBPUiPlugin.getLanguageLabelFromLocaleCode(localeCode);
                } else if (columnIndex == BUNDLE_COLUMN) {
                    // The bundle column shows the name of the translated resource bundle for the
                    // locale; the returned bundle is not checked for null.
                    retval = TranslationPage.this.getTranslationLanguagesModel().getTranslatedResourceBundle(localeCode).getName();
                } else if (columnIndex == MESSAGE_COLUMN) {
                    AbstractTranslationLanguageModel model = TranslationPage.this
                        .getTranslationLanguagesModel().getLanguageModel(localeCode);
                    // The message column stays blank when no language model exists for the locale;
                    // otherwise it shows the locale model's current error message.
                    if (model != null) {
                        retval = model.getLocaleModel().getErrorMessage();
                    }
                }
                return retval;
            }

            public void addListener(ILabelProviderListener listener) {}

            public void dispose() {}

            // Returning false means a property change never causes the viewer to relabel a row.
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {}
        };
    }
    
    @Override
    public IStructuredContentProvider getTableContentProvider() {
        return new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                Object[] elements = null;
                // Any other input gives null rather than an empty array.
                if (inputElement instanceof TranslationLanguagesModel) {
                    // The rows are the model's children stored under the "list" key.
                    elements = ((TranslationLanguagesModel) inputElement).getChildren("list").toArray(); //$NON-NLS-1$
                }
                return elements;
            }

            public void dispose() {}

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
        };
    }
    
    @Override
    public void initializeNavigatorItem() {        
        // Registering the translation model with the tracker ties this navigator item to that
        // model.
        this.getModelTracker().addModel(getTranslationLanguagesModel());
    }

    @Override
    public TranslationLanguagesModel getTranslationLanguagesModel() {
        return getBbpModel().getTranslationLanguagesModel();
    }
    
    /**
     * Returns the BBPModel for the current Editor.
     * 
     * @return BBPModel
     */
    @Override
    protected BBPModel getBbpModel() {
        // The model is found by its class name in the editor's model context and cast; this runs
        // again on every call.
        return (BBPModel) getEditor().getModelContext().getModel(BBPModel.class.getName());
    }

	@Override
	public void importFileForLanguage(AbstractModel model) {
		TranslationLanguageModel languageModel = (TranslationLanguageModel) model;
		FileDialog fd = new FileDialog(getShell());
		// The filter is the translated bundle's exact file name, so the dialog offers only files
		// with that name.
		fd.setFilterExtensions(new String[]{languageModel.getTranslatedBundle().getName()});
		// open() returns null when the user cancels, and then nothing is imported.
		String file = fd.open();
		if (file != null) {
			// The status is only checked after distribution and validation, so both of those steps
			// run even when the copy fails.
			IStatus status = BBPCoreUtilities.importFileToProject(file, getBbpModel().getFile().getProject(), true);
			// Distribute the imported bundle to the project's resource bundles
			getBbpModel().getTranslationManager().distributeResourceBundle(getBbpModel().getFile().getProject(), languageModel.getLocale());
			// Revalidating refreshes the error message that the message column reads for this
			// locale.
			model.validate();			
			if (! status.isOK()) {
				MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("translationPage.importFailed"), BBPUiPlugin.getResourceString("translationPage.importFailedDetails"));  //$NON-NLS-1$//$NON-NLS-2$
			}
		}
	}
	
	@Override
	public void initializeTableItem(TableItem item, AbstractModel model) {
		TranslationLanguageModel languageModel = (TranslationLanguageModel) model;
		// A row is checked only when its language is both attached and active.
		item.setChecked(languageModel.isAttached() && languageModel.isActive());
	}
}
