/*
 * Loads a project's solution and descriptor models when the editor opens a file, then keeps the
 * editor in step with them. load first fills both models from fixed paths under the project's bbp
 * folder, then runs the legacy catalog migration, then registers listeners. Changes to the
 * solution components save at once, while changes to the component types or the descriptor only
 * mark the editor dirty; all four listeners are removed when the editor is disposed. setEditor
 * must be called before load, because the listeners, the error dialog and save all reach the
 * editor. getModelContext should follow load, because it captures the models present at its first
 * call.
 */
package com.ibm.bbp.sdk.ui.bbpEditor;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.dialogs.CatalogConversionDialog;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorTaskDelegate;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BBPEditorTaskDelegate implements IEditorTaskDelegate {
	
	/**
	 * The model context
	 */
	private IEditorModelContext modelContext;

	/**
	 * The copyright
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * The parent editor.
	 */
	private BBPContextEditor editor;

	/**
	 * Set only by loadBBPModels and only after the model reports active; if BBP.xml fails,
	 * bbpSolutionModel can be set while this stays null.
	 */
	private BBPModel bbpModel;
	private BBPSolutionModel bbpSolutionModel;
	
	/**
	 * Returns false when either model failed to load or a later step threw; a deserialization
	 * error reported by the bus shows a dialog but still returns true.
	 */
	public boolean load(final IFile file) {

		boolean valid = true;
		try {
			loadBBPModels(file);
			if (getBbpSolutionModel() == null || getBbpModel() == null) {
				// loadBBPModels has already logged and reported the failure.
				return false;
			}
			// Migration runs before any listener is attached, so the listeners below never see the
			// model changes it makes.
			migrateProject(file.getProject());
			IContentChangeListener componentsContentChangeListener = new IContentChangeListener() {
				public void handleContentChange(ContentChangeEvent event) {
					// syncExec runs the save on the display thread and blocks the notifying thread
					// until it ends; save clears the dirty flag and then writes both models.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							save(null);
						}
					});
				}
			};
			getBbpSolutionModel().getSolutionComponentsModel().addContentChangeListener(componentsContentChangeListener);
			//sometimes the content change listener above isn't enough if the user didn't add a new
			//component, but instead modified one.  As a result we must also listen for the component
			//being modified and issue a save in that case as well.
			final PropertyChangeListener componentModifiedListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							save(null);
						}
					});
				}
			};
			// Only the "componentModified" property triggers this listener; other property changes
			// on the components model are ignored.
			getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
			final IContentChangeListener typesContentChangeListener = new IContentChangeListener() {
				public void handleContentChange(ContentChangeEvent event) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// A change to the component types only marks the editor dirty and
							// leaves the save to the user, unlike changes to the components.
							getEditor().getBbpEditor().setDirty(true);
						}
					});
				}
			};
			getBbpSolutionModel().getSolutionComponentTypesModel().addContentChangeListener(typesContentChangeListener);
			final IContentChangeListener bbpContentChangeListener = new IContentChangeListener() {

				public void handleContentChange(ContentChangeEvent event) {
					Display.getDefault().syncExec(new Runnable() {

						public void run() {
							getEditor().getBbpEditor().setDirty(true);
						}

					});
				}
			};
			getBbpModel().addContentChangeListener(bbpContentChangeListener);

			// asyncExec adds the dispose listener later on the display thread; it removes every
			// listener added above, so any new listener must also be removed here.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					editor.addDisposeListener(new DisposeListener() {

						public void widgetDisposed(DisposeEvent e) {
							getBbpModel().removeContentChangeListener(bbpContentChangeListener);
							getBbpSolutionModel().getSolutionComponentTypesModel().removeContentChangeListener(typesContentChangeListener);
							getBbpSolutionModel().getSolutionComponentsModel().removeContentChangeListener(componentsContentChangeListener);
							getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
						}
					});
				}
			});
			
			
			// Checked after setup, so the editor still opens with the loaded models and the return
			// value stays true.
			if (getBbpSolutionModel().getBus().hadDeserializationError()) {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						BBPUiPlugin.getResourceString("projectLoadFailure"),
						BBPUiPlugin.getResourceString("fatalLoadError", new Object[] {file.getProject().getName()}));
			}
		} catch (Exception e) {
			// Catches failures from migration and listener setup, since loadBBPModels handles its
			// own; the dialog uses editor.getShell(), so the editor must already be set.
			BBPUiPlugin.getDefault().logException(e);
			valid = false;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(editor.getShell(),
							BBPUiPlugin.getResourceString("error"),
							BBPUiPlugin.getResourceString("errorOpeningProject", new String[] { file.getProject().getName() }));
				}
			});
		}
		return valid;
	}

	/**
	 * Loads the BBP and BBPSolution models for the given file
	 * @param file
	 */
	public void loadBBPModels(final IFile file) {
		// The solution model loads first; if it fails or is inactive, BBP.xml is never read.
		// Exceptions are logged and shown, not thrown, and the failed model's field is left
		// unchanged.
		try {
			IFile bbpSolutionXml = file.getProject().getFile("bbp/bbpSolution.xml"); //$NON-NLS-1$
			// An inactive model is treated as a failed load by throwing, which sends it to the
			// same log-and-dialog path as any other error.
			BBPSolutionModel bbpSolutionModel = (BBPSolutionModel) ModelRegistry.getPopulatedModel(bbpSolutionXml);
			if (!bbpSolutionModel.isActive()) {
				throw new Exception(BBPUiPlugin.getResourceString("badSolutionModel")); 
			}
			setBbpSolutionModel(bbpSolutionModel);

			IFile bbpDescriptor = file.getProject().getFile("bbp/BBP.xml"); //$NON-NLS-1$
			BBPModel bbpModel = (BBPModel) ModelRegistry.getPopulatedModel(bbpDescriptor);
			if (!bbpModel.isActive()) {
				throw new Exception(BBPUiPlugin.getResourceString("badBBPModel")); 
			}
			setBbpModel(bbpModel);
		} catch (final Exception e) {
			BBPUiPlugin.getDefault().logException(e);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							BBPUiPlugin.getResourceString("error"),
							BBPUiPlugin.getResourceString("errorOpeningProject", new String[] { file.getProject().getName() }));
				}
			});
		}
	}
	
	/**
	 * Ignores the project and always returns false; load does not use the result.
	 */
	public boolean migrateProject(IProject project) {
		
		migrateSymptomCatalogs();
		
		return false;
	}
	
	
	/**
	 * Runs on the display thread because it may open a dialog. When supportLegacyCatalogs in the
	 * editor data model is blank, it stores "true" or "false" and saves, so later opens skip this
	 * step.
	 */
	private void migrateSymptomCatalogs() {
		Display.getDefault().syncExec(new Runnable() {
			
			public void run() {
				AbstractModel legacyModel = getBbpModel().getBBPEditorDataModel().getChild("supportLegacyCatalogs"); //$NON-NLS-1$
				String value = (String) legacyModel.getValue();
				// Any non-blank value, such as "true" or "false", means the choice was already
				// made, so nothing is asked or saved.
				if (value.trim().equals("")) {
					//need to ask the user what to do with the catalogs!
					Vector children = getBbpModel().getProblemMonitoringModel().getCatalogsModel().getChildren();
					if (children.size() > 0) {
						Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
						CatalogConversionDialog dialog = new CatalogConversionDialog(shell, getBbpModel());
						if (dialog.open() == Dialog.OK) {
							//they still needed to be filtered
							legacyModel.setValue(Boolean.toString(dialog.isLegacySupported()));
						} else {
							//we don't know which ones to migrate or not so we migrate them all.
							legacyModel.setValue(Boolean.toString(true));
						}
					} else {
						//no catalogs.  Set the data model's properties to false since
						//everything we create from this point forward will be a direct
						//symptom
						legacyModel.setValue(Boolean.toString(false));
					}
					// Saves with the extra true flag, and only on the pass that filled a blank
					// value.
					ModelUtils.saveBBPModels(getBbpModel(), getBbpSolutionModel(), true);
				}
			}
		});		
	}
	
	public void setEditor(BBPContextEditor editor) {
		this.editor = editor;

	}

	public BBPContextEditor getEditor() {
		return editor;
	}

	/**
	 * The monitor is ignored, and the listeners pass null; the dirty flag is cleared before the
	 * models are written.
	 */
	public void save(IProgressMonitor monitor) {
		getEditor().getBbpEditor().setDirty(false);
		ModelUtils.saveBBPModels(getBbpModel(), getBbpSolutionModel());
	}
	
	public BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}
	
	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorTaskDelegate#getModelContext()
	 */
	public IEditorModelContext getModelContext() {
		// Built on the first call from the models loaded at that moment and reused afterwards, so
		// a call before load caches a context holding null models.
		if (modelContext == null) {
			modelContext = new BBPModelContext(getBbpModel(), getBbpSolutionModel());
		}
		return modelContext;
	}

}
